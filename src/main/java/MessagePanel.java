import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Eine Zeile (529 x 40), die die Elemente einer Nachricht von links nach
 * rechts zeichnet.
 */
public class MessagePanel extends JPanel {

	private static final int LINKS = 6;
	/**
	 * This centers the box vertically in the 40-pixel row: (40 - 22) / 2 = 9.
	 */
	private static final int OBEN = (40 - Element.HOEHE) / 2;
	private static final int ABSTAND = 3;

	private Message message;

	public MessagePanel(Message message) {
		this.message = message;
		setBackground(Color.white);
		setBorder(BorderFactory.createEtchedBorder());
	}

	public Message getMessage() {
		return message;
	}

	/**
	 * Liefert das Element unter dem Punkt, oder null neben den Elementen.
	 */
	public Element getElement(Point p) {
		FontMetrics fm = getFontMetrics(Element.SCHRIFT);
		int x = LINKS;
		for (int i = 0; i < message.size(); i++) {
			Element e = message.get(i);
			int breite = e.getBreite(fm);
			// The ranges are half-open. The ABSTAND gap between boxes and the margins give null.
			if (p.x >= x && p.x < x + breite && p.y >= OBEN && p.y < OBEN + Element.HOEHE)
				return e;
			// This must advance exactly as paintComponent does, or hit areas and drawn boxes drift
			// apart.
			x += breite + ABSTAND;
		}
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// gleiche Geometrie wie getElement
		FontMetrics fm = getFontMetrics(Element.SCHRIFT);
		int x = LINKS;
		for (int i = 0; i < message.size(); i++) {
			message.get(i).paint((Graphics2D) g, x, OBEN, Element.SCHRIFT);
			x += message.get(i).getBreite(fm) + ABSTAND;
		}
	}
}
