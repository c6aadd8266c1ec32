/*
 * Opens a line-based UTF-8 TCP connection in the constructor and starts a daemon reader thread.
 * The reader queues each incoming line and then notifies the listener, which can fetch the lines
 * in arrival order with holeNachricht. The aktiv flag is shared between the caller's thread and
 * the reader. A failed connect leaves the object inactive, so later sends do nothing.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Zeilenweise TCP-Verbindung (UTF-8). Ein Lesethread merkt sich jede
 * empfangene Zeile und meldet sie dem Listener.
 */
public class MySocket {

    private Socket socket;
    private PrintWriter aus;
    /**
     * volatile because the reader thread and the calling thread both read and write it.
     */
    private volatile boolean aktiv = false;
    private ConcurrentLinkedQueue<String> empfangen = new ConcurrentLinkedQueue<>();
    private MySocketListener listener;

    public MySocket(String host, int port, MySocketListener listener) {
        this.listener = listener;
        try {
            socket = new Socket(host, port);
            aus = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            BufferedReader ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Set before the reader starts, so even an immediate end of stream is reported as a
            // close by the other side.
            aktiv = true;
            Thread leser = new Thread(() -> lesen(ein), "MySocket-Leser");
            leser.setDaemon(true);
            leser.start();
        } catch (IOException e) {
            // Verbindung nicht moeglich: bleibt inaktiv
            System.out.println(e.getMessage());
        }
    }

    private void lesen(BufferedReader ein) {
        try {
            String zeile;
            while ((zeile = ein.readLine()) != null) {
                empfangen.add(zeile);
                // The line is queued before the listener runs, so a listener that calls
                // holeNachricht finds it.
                listener.nachrichtEmpfangen(this);
            }
        } catch (IOException e) {
            // Verbindung wurde getrennt
        }
        // nur melden, wenn die andere Seite die Verbindung beendet hat
        if (aktiv) {
            aktiv = false;
            listener.verbindungBeendet(this);
        }
    }

    public boolean isAktiv() {
        return aktiv;
    }

    /** sendet eine Zeile; ohne Verbindung passiert nichts */
    public void sendeNachricht(String nachricht) {
        if (aktiv) {
            aus.print(nachricht + "\n");
            aus.flush();
        }
    }

    /** liefert die aelteste empfangene Zeile */
    public String holeNachricht() {
        return empfangen.poll();
    }

    public void trenneVerbindung() {
        // Clearing the flag before closing makes the reader, which stops when the socket closes,
        // skip verbindungBeendet for a local disconnect.
        aktiv = false;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
}
