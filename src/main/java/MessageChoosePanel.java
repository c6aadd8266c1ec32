import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Listet die geladenen Nachrichten, eine Zeile (MessagePanel) je Nachricht.
 */
public class MessageChoosePanel extends JPanel {

    public MessageChoosePanel() {
        // Null layout, so each row is placed by setBounds.
        super(null, true);
        setOpaque(false);
    }

    public void add(Message m) {
        MessagePanel zeile = new MessagePanel(m);
        // Rows are stacked 40 pixels apart from y 5, so the third row starts at 85.
        zeile.setBounds(5, 5 + getComponentCount() * 40, 529, 40);
        add(zeile);
        groesseAnpassen();
    }

    public void deleteAllMessages() {
        removeAll();
        groesseAnpassen();
    }

    /** liefert die Nachricht der angeklickten Zeile oder null */
    public Message getMessage(MouseEvent evt) {
        // Outside all rows, getComponentAt returns this panel itself, so the result is null.
        Component c = getComponentAt(evt.getPoint());
        if (c instanceof MessagePanel)
            return ((MessagePanel) c).getMessage();
        return null;
    }

    // Die Hoehe waechst mit den Zeilen, damit der Rollbereich rollt.
    private void groesseAnpassen() {
        setPreferredSize(new Dimension(540, 5 + getComponentCount() * 40));
        revalidate();
        repaint();
    }
}
