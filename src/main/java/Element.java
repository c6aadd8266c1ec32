import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Ein Baustein einer Nachricht (Text, Buchstabe oder Ziffer). Er wird als
 * farbiges Kaestchen mit weisser Schrift gezeichnet.
 */
public abstract class Element {

	/** Schrift, mit der die Elemente in den Panels gezeichnet werden */
	public static final Font SCHRIFT = new Font("SansSerif", Font.BOLD, 12);
	/** Hoehe eines Kaestchens; passt in die Palette (33) und den Mauszeiger (35) */
	public static final int HOEHE = 22;

	private String text = "";

	public void setText(String t) {
		text = t;
	}

	public String getText() {
		return text;
	}

	public abstract Color getColor();

	public abstract Element getCopy();

	public abstract String getXMLIdentifier();

	/**
	 * Breite des Kaestchens: der Text mit 3 Pixel Rand je Seite, mindestens 20.
	 */
	public int getBreite(FontMetrics fm) {
		// Example: a text 40 pixels wide gives 46, and an empty text still gives 20.
		return Math.max(20, fm.stringWidth(getText()) + 6);
	}

	/**
	 * Zeichnet das Element mit der linken oberen Ecke an (x, y).
	 */
	public void paint(Graphics2D g, int x, int y, Font f) {
		// The font is set first so that the metrics for width and centering match what is drawn.
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		int breite = getBreite(fm);
		g.setColor(getColor());
		g.fillRoundRect(x, y, breite, HOEHE, 6, 6);
		g.setColor(Color.white);
		// The text is centered in the box. With height 22 and font height 16, the baseline is at y
		// + 3 + ascent.
		g.drawString(getText(), x + (breite - fm.stringWidth(getText())) / 2,
				y + (HOEHE - fm.getHeight()) / 2 + fm.getAscent());
	}
}
