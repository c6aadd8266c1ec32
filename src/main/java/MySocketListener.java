/**
 * Wird von MySocket ueber empfangene Zeilen und das Ende der Verbindung
 * benachrichtigt.
 */
public interface MySocketListener {

    /**
     * Called on the reader thread once per line. The line is fetched with holeNachricht.
     */
    void nachrichtEmpfangen(MySocket socket);

    void verbindungBeendet(MySocket socket);
}
