/*
 * Builds a context menu for one element of a message and shows it at the mouse position inside the
 * constructor. Choosing an item either edits the element's text through an input dialog or removes
 * the element from its message. Either way the row is repainted afterwards.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Kontextmenue fuer ein Element einer Nachricht
 */
public class MessagePopup extends JPopupMenu implements ActionListener {

	private JMenuItem dmi1;
	private JMenuItem dmi2;

	private Message message;
	private Element element;
	private MessagePanel messagePanel;
	private ProtokollErstellen parent;

	public MessagePopup(MouseEvent event, Message message, Element element, MessagePanel messagePanel,
			ProtokollErstellen parent) {
		this.message = message;
		this.element = element;
		this.messagePanel = messagePanel;
		this.parent = parent;
		// Nur ein Textelement hat einen aenderbaren Text
		if (element instanceof TextElement) {
			dmi1 = new JMenuItem("Text ändern");
			dmi1.addActionListener(this);
			add(dmi1);
		}
		dmi2 = new JMenuItem("Element löschen");
		dmi2.addActionListener(this);
		add(dmi2);
		show(event.getComponent(), event.getX(), event.getY());
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// dmi1 stays null when the element is not a TextElement, so this comparison is then simply
		// false.
		if (ae.getSource() == dmi1) {
			String text = JOptionPane.showInputDialog(parent, "Neuer Text:", element.getText());
			// Abbrechen laesst den alten Text stehen
			if (text != null)
				element.setText(text);
		}
		if (ae.getSource() == dmi2) {
			message.delete(element);
		}
		// Repaint runs after either item, since both change what the row draws.
		messagePanel.repaint();
	}
}
