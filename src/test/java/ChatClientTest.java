/*
 * Drives the chat client window through its fields and buttons against a fake server that accepts
 * one connection on loopback port 44444. Each test starts the window via main, and most first
 * connect through verbinden, which expects the login line "user:<name>:alle". The tests then check
 * the protocol lines sent, the history list and the recipient box. Chat messages travel as
 * "mess:sender:recipient:text", with the text in Base64, and the tests decode the fourth field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Die Aufgaben des ChatClients, gegen eine Gegenstelle auf loopback, Port 44444. */
public class ChatClientTest {

    /** nimmt eine Verbindung des Clients an, liest und schreibt Zeilen */
    static class Gegenstelle implements Closeable {
        /**
         * Bound when the object is created, before the client is told to connect, so the client's
         * connect in verbinden finds a listener. It accepts only on loopback, with a backlog of 5.
         */
        ServerSocket server = new ServerSocket(44444, 5, InetAddress.getLoopbackAddress());
        Socket socket;
        BufferedReader ein;
        PrintWriter aus;

        Gegenstelle() throws IOException {
        }

        /**
         * Accepts the connection on the first read, so a test can trigger the client's connect
         * first. Both the accept and each read give up after 5 seconds instead of hanging. Returns
         * null once the client has closed its side.
         */
        String zeile() throws IOException {
            if (socket == null) {
                server.setSoTimeout(5000);
                socket = server.accept();
                socket.setSoTimeout(5000);
                ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                aus = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            }
            return ein.readLine();
        }

        /**
         * Works only after zeile has accepted the connection, because aus is created there.
         */
        void sende(String zeile) {
            aus.print(zeile + "\n");
            aus.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the server socket as well frees port 44444 for the next test's Gegenstelle.
            server.close();
            if (socket != null)
                socket.close();
        }
    }

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private ChatClient cc;
    private Gegenstelle peer;

    @Before
    public void starten() throws Exception {
        // Gui.starte runs main on the event thread and returns the ChatClient frame it opened.
        cc = Gui.starte(() -> ChatClient.main(new String[0]), ChatClient.class);
    }

    @After
    public void schliessen() throws Exception {
        // The window is disposed on the event thread. The peer is closed afterwards, so the fixed
        // port is free again.
        Gui.edt(cc::dispose);
        if (peer != null)
            peer.close();
    }

    private void klick(String button) throws Exception {
        Gui.edt(((JButton) Gui.feld(cc, button))::doClick);
    }

    /**
     * The file is picked through the real file chooser that the load button opens.
     */
    private void protokollLaden(String xml) throws Exception {
        File datei = ordner.newFile();
        Files.write(datei.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Gui.dateiWaehlen(Gui.feld(cc, "jBProtokollLaden"), datei);
    }

    private static final String PROTOKOLL = "<protokoll name=\"kfz\"><nachricht><text>Auto</text>"
            + "<buchstabe/><ziffer/></nachricht><nachricht><text>Hallo</text></nachricht></protokoll>";

    /** laedt PROTOKOLL und waehlt seine erste Nachricht; liefert ihre Teile */
    private Component[] ersteNachrichtWaehlen() throws Exception {
        protokollLaden(PROTOKOLL);
        // A left click at (20, 20) lands in the first row, because rows start at y 5 and are 40
        // high.
        Gui.maus(Gui.feld(cc, "messageChoosePanel1"), MouseEvent.MOUSE_CLICKED, new Point(20, 20), MouseEvent.BUTTON1);
        // The first child of jPNachricht holds the chosen message's parts in order: a label for
        // the text, then one field per letter or digit element.
        return ((JPanel) ((JPanel) Gui.feld(cc, "jPNachricht")).getComponent(0)).getComponents();
    }

    private void verbinden(String name) throws Exception {
        peer = new Gegenstelle();
        Gui.edt(() -> cc.jTFName.setText(name));
        klick("jBVerbinden");
        // The first line the client sends after connecting must be its login, with alle as
        // recipient.
        assertEquals("user:" + name + ":alle", peer.zeile());
    }

    /** Text und Empfaenger der neuesten Zeile im Verlauf */
    private String verlaufOben() throws Exception {
        // Index 0 holds the newest entry, so this reads the most recent history line, or an empty
        // string when there is none.
        return Gui.wert(() -> cc.nachrichten.isEmpty() ? "" : cc.nachrichten.get(0).getAbsender() + ": "
                + cc.nachrichten.get(0).getInhalt() + " an " + cc.nachrichten.get(0).getEmpfaenger());
    }

    @Test
    public void fensterOeffnet() throws Exception {
        assertTrue(cc.isShowing());
        assertEquals("Verbinden", cc.jBVerbinden.getText());
        assertEquals("alle", ((JComboBox<?>) Gui.feld(cc, "jCBEmpfaenger")).getSelectedItem());
    }

    @Test
    public void protokollLaden() throws Exception {
        protokollLaden(PROTOKOLL);
        MessageChoosePanel liste = Gui.feld(cc, "messageChoosePanel1");
        assertEquals(2, liste.getComponentCount());
        assertTrue(liste.getPreferredSize().height > 80);
        assertTrue(cc.jLabel5.getText().contains("kfz"));
        // A file whose root is not protokoll must leave both the row list and the label unchanged.
        protokollLaden("<liste name=\"x\"><nachricht><text>X</text></nachricht></liste>");
        assertEquals(2, liste.getComponentCount());
        assertTrue(cc.jLabel5.getText().contains("kfz"));
    }

    @Test
    public void nachrichtWaehlen() throws Exception {
        Component[] teile = ersteNachrichtWaehlen();
        assertEquals("Auto", ((JLabel) teile[0]).getText());
        JTextField buchstabe = (JTextField) teile[1];
        JNumberField ziffer = (JNumberField) teile[2];
        assertFalse(buchstabe instanceof JNumberField);
        assertEquals("", buchstabe.getText());
        assertEquals("0", ziffer.getText());
        // hoechstens zwei Zeichen, im Zahlenfeld nur Ziffern
        Gui.edt(() -> {
            buchstabe.replaceSelection("XYZ");
            // Clearing the digit field first means only the two replaceSelection calls decide its
            // content: "a" is refused and "7" is kept.
            ziffer.setText("");
            ziffer.replaceSelection("a");
            ziffer.replaceSelection("7");
        });
        assertEquals("XY", buchstabe.getText());
        assertEquals("7", ziffer.getText());
    }

    @Test
    public void verbindenUndTrennen() throws Exception {
        verbinden("anna");
        assertEquals("Trennen", cc.jBVerbinden.getText());
        peer.sende("user:bob");
        JComboBox<?> empfaenger = Gui.feld(cc, "jCBEmpfaenger");
        // The user list is updated asynchronously from the reader thread, so the test polls until
        // bob appears after alle at index 0.
        Gui.warte(() -> "bob".equals(empfaenger.getItemAt(1)));
        assertEquals("Server: Neuer User: bob an alle", verlaufOben());
        klick("jBVerbinden");
        // Disconnecting must send exit and then close, so the next read sees end of stream.
        assertEquals("exit", peer.zeile());
        assertNull(peer.zeile());
        assertEquals("Verbinden", cc.jBVerbinden.getText());
        // ohne Server bleibt der Client getrennt
        peer.close();
        klick("jBVerbinden");
        assertEquals("Verbinden", cc.jBVerbinden.getText());
        assertFalse(cc.client.isAktiv());
    }

    @Test
    public void abschickenUndEmpfangen() throws Exception {
        verbinden("anna");
        klick("jBSend"); // noch keine Nachricht gewaehlt: nichts wird gesendet
        Component[] teile = ersteNachrichtWaehlen();
        Gui.edt(() -> {
            ((JTextField) teile[1]).setText("KA");
            ((JTextField) teile[2]).setText("42");
        });
        klick("jBSend");
        // Splitting on the colon works because Base64 text never contains one. For example,
        // "mess:anna:alle:<base64>" gives exactly four parts.
        String[] zeile = peer.zeile().split(":");
        assertEquals("mess anna alle", zeile[0] + " " + zeile[1] + " " + zeile[2]);
        // The expected sent text is the label and both field values joined by single spaces,
        // followed by two more spaces.
        assertEquals("Auto KA 42  ", Base64.decode(zeile[3]));
        assertEquals("anna: Auto KA 42   an alle", verlaufOben());
        // The incoming text contains a colon, "<" and umlauts, to check that decoding restores it
        // unchanged.
        peer.sende("mess:bob:anna:" + Base64.encode("Grüße: a<b"));
        Gui.warte(() -> cc.nachrichten.get(0).getAbsender().equals("bob"));
        assertEquals("bob: Grüße: a<b an anna", verlaufOben());
    }

    /** sendet n-mal auf der Stufe, dann eine Marke auf Stufe 0; liefert die angekommenen Texte */
    private List<String> sende(int stufe, int n, Component[] teile) throws Exception {
        JComboBox<?> level = Gui.feld(cc, "jCBLevel");
        Gui.edt(() -> level.setSelectedIndex(stufe));
        for (int i = 0; i < n; i++)
            klick("jBSend");
        // The marker goes out at level 0 and is expected to arrive unchanged. Reading until a line
        // containing ZZ therefore collects exactly the lines that arrived at the chosen level.
        Gui.edt(() -> level.setSelectedIndex(0));
        String vorher = ((JTextField) teile[1]).getText();
        Gui.edt(() -> ((JTextField) teile[1]).setText("ZZ"));
        klick("jBSend");
        // Restores the letter field so that later calls send the same original text.
        Gui.edt(() -> ((JTextField) teile[1]).setText(vorher));
        List<String> angekommen = new ArrayList<>();
        // Each read blocks for at most 5 seconds, so a lost marker makes the test fail instead of
        // wait forever.
        for (String t; !(t = Base64.decode(peer.zeile().split(":")[3])).contains("ZZ");)
            angekommen.add(t);
        return angekommen;
    }

    @Test
    public void stufenVerlierenUndVerfaelschen() throws Exception {
        verbinden("anna");
        Component[] teile = ersteNachrichtWaehlen();
        Gui.edt(() -> ((JTextField) teile[1]).setText("Kb"));
        String original = "Auto Kb 0  ";
        // Stufe 1: manche gehen verloren, im Verlauf stehen alle
        List<String> angekommen = sende(1, 60, teile);
        // Level 1 must drop some but not all of the 60 sends, and every line that does arrive must
        // match the original exactly.
        assertTrue(angekommen.size() > 0 && angekommen.size() < 60);
        assertEquals(Collections.nCopies(angekommen.size(), original), angekommen);
        // 61 is the 60 sends plus the marker: the history records every send, whether it arrives
        // or not.
        assertEquals(61, (int) Gui.wert(() -> cc.nachrichten.size()));
        // Stufe 2: auch verloren, und hoechstens ein Zeichen anders, dann von derselben Art
        angekommen = sende(2, 60, teile);
        assertTrue(angekommen.size() < 60);
        int veraendert = 0;
        for (String t : angekommen) {
            // A changed line keeps its length, and any replaced character keeps its Unicode
            // category; a letter stays a letter and a digit stays a digit.
            assertEquals(original.length(), t.length());
            int anders = 0;
            for (int p = 0; p < t.length(); p++) {
                if (original.charAt(p) != t.charAt(p)) {
                    anders++;
                    assertEquals(Character.getType(original.charAt(p)), Character.getType(t.charAt(p)));
                }
            }
            assertTrue(anders <= 1);
            veraendert += anders;
        }
        // At least one changed character across all arrivals is required, so level 2 must actually
        // alter something.
        assertTrue(veraendert > 0);
    }

    @Test
    public void schliessenSendetExit() throws Exception {
        verbinden("anna");
        // Dispatching WINDOW_CLOSING acts like the close button; the client must then send exit
        // and close the connection.
        Gui.edt(() -> cc.dispatchEvent(new WindowEvent(cc, WindowEvent.WINDOW_CLOSING)));
        assertEquals("exit", peer.zeile());
        assertNull(peer.zeile());
    }
}
