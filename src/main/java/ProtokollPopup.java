import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Klasse fuer ein Kontextmenue (Kontextmenue = Popupmenü)
 */
public class ProtokollPopup extends JPopupMenu implements ActionListener {

	private JMenuItem dmi1;
	private JMenuItem dmi2;
	private JMenuItem dmi3;

	private ProtokollErstellen parent;
	private JPanel messagePanel;

	/**
	 * ermöglicht es fuer das ProtokollErstellen ( Parent) ein Kontextmenue
	 * anzuzeigen. Wenn ein Panel existiert, wird auf dieses Panel reagiert.
	 * 
	 */
	public ProtokollPopup(MouseEvent event, ProtokollErstellen parent, JPanel messagePanel) {
		this.parent = parent;
		this.messagePanel = messagePanel;
		// Kontextmenue aufbauen
		dmi1 = new JMenuItem("Neue Nachricht");
		dmi1.addActionListener(this);
		add(dmi1);
		// "Nachricht löschen" exists only for a click on a message. Otherwise dmi3 stays null and
		// can never match an event source.
		if (messagePanel != null) {
			dmi3 = new JMenuItem("Nachricht löschen");
			dmi3.addActionListener(this);
			add(dmi3);
		}
		dmi2 = new JMenuItem("Alle Nachrichten löschen");
		dmi2.addActionListener(this);
		add(dmi2);
		// Kontextmenue anzeigen
		show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Wenn ein Item im Menue gewaehlt wird, wird hier bestimmt, was passiert
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == dmi1) {
			parent.newMessage();
		}
		if (ae.getSource() == dmi2) {
			parent.deleteAllMessages();
		}
		if (ae.getSource() == dmi3) {
			// Removes the panel whose right click opened this menu.
			parent.delete(messagePanel);
		}
	}
}
