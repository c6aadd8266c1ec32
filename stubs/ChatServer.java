/*
 * Stand-in for the chat server, which is not part of this project: a small line-based TCP chat
 * server on port 44444 that speaks what ChatClient sends and expects. Start it by hand with
 * "java stubs/ChatServer.java".
 *   user:<name>:alle          remembers the name, announces "user:<name>" to every other client
 *                             and tells the newcomer "user:<other>" for each name already known
 *   mess:<from>:<to>:<base64> relayed unchanged to every other client when <to> is "alle",
 *                             else to the client of that name
 *   exit, or a closed line    drops the client
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChatServer {

    static final int PORT = 44444;

    /** one connected client; name stays null until its "user:" line */
    static class Client {
        final Socket socket;
        final PrintWriter aus;
        volatile String name;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            aus = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        synchronized void sende(String zeile) {
            aus.print(zeile + "\n");
            aus.flush();
        }
    }

    static final List<Client> clients = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(PORT)) {
            System.out.println("Chat server stand-in listening on port " + PORT);
            while (true) {
                Client c = new Client(server.accept());
                synchronized (clients) {
                    clients.add(c);
                }
                new Thread(() -> bediene(c)).start();
            }
        }
    }

    static void bediene(Client c) {
        try (BufferedReader ein = new BufferedReader(
                new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String zeile;
            while ((zeile = ein.readLine()) != null && !zeile.equals("exit")) {
                String[] teile = zeile.split(":");
                if (teile[0].equals("user") && teile.length > 1) {
                    synchronized (clients) {
                        for (Client andere : clients) {
                            if (andere == c)
                                continue;
                            andere.sende("user:" + teile[1]);
                            if (andere.name != null)
                                c.sende("user:" + andere.name);
                        }
                        c.name = teile[1];
                    }
                } else if (teile[0].equals("mess") && teile.length > 2) {
                    synchronized (clients) {
                        for (Client andere : clients)
                            if (andere != c && (teile[2].equals("alle") || teile[2].equals(andere.name)))
                                andere.sende(zeile);
                    }
                }
            }
        } catch (IOException e) {
            // connection lost: drop the client below
        }
        synchronized (clients) {
            clients.remove(c);
        }
        try {
            c.socket.close();
        } catch (IOException e) {
            // already closed
        }
        System.out.println("Client left: " + c.name);
    }
}
