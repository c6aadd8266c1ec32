import javax.swing.JTextField;

/**
 * Textfeld fuer eine Zahl. Eingaben ausser Ziffern werden nicht angenommen;
 * das geschieht hier und nicht im Dokument, weil der ChatClient das Dokument
 * ersetzt.
 */
public class JNumberField extends JTextField {

    @Override
    public void replaceSelection(String content) {
        // null and the empty string pass. A single non-digit rejects the whole insertion, e.g. a
        // pasted "4a".
        if (content == null || content.chars().allMatch(c -> c >= '0' && c <= '9'))
            super.replaceSelection(content);
    }
}
