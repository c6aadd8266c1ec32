/*
 * A plain text document that cuts each insertion down to the remaining room, so the content stays
 * within max characters. For example, with max 2 and an empty document, inserting "XYZ" stores
 * "XY".
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Textdokument, das hoechstens max Zeichen aufnimmt.
 */
public class MyTextFieldDocument extends PlainDocument {

    private int max;

    public MyTextFieldDocument(int max) {
        this.max = max;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;
        // nur so viel, wie noch hineinpasst
        int platz = max - getLength();
        if (platz > 0)
            super.insertString(offs, str.substring(0, Math.min(platz, str.length())), a);
    }
}
