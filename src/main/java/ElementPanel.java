import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Ein Element der Palette, von dem beim Ziehen eine Kopie erzeugt wird.
 */
public class ElementPanel extends JPanel {

	private Element element;

	public ElementPanel(Element element) {
		this.element = element;
		// The panel is not opaque, so the container shows around the rounded corners of the box.
		setOpaque(false);
	}

	public Element getElement() {
		return element;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		element.paint((Graphics2D) g, 0, 0, Element.SCHRIFT);
	}
}
