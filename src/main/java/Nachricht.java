/**
 * Eine Chatnachricht mit Absender, Empfaenger und Text.
 */
public class Nachricht {

    /**
     * Holds the sender, recipient and text of one chat message, each set once in the constructor,
     * plus a sent flag that has only a setter.
     */
    private String absender;
    private String empfaenger;
    private String inhalt;
    private boolean sended = false;

    public Nachricht(String absender, String empfaenger, String inhalt) {
        this.absender = absender;
        this.empfaenger = empfaenger;
        this.inhalt = inhalt;
    }

    public String getAbsender() {
        return absender;
    }

    public String getEmpfaenger() {
        return empfaenger;
    }

    public String getInhalt() {
        return inhalt;
    }

    /**
     * Returns the same text as getInhalt.
     */
    public String getInhaltString() {
        return inhalt;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }
}
