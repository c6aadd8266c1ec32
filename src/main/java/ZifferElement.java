import java.awt.Color;

/**
 * Ein Objekt der Klasse ZifferElement erbt von allen Eingeschaften des Elementes
 */
public class ZifferElement extends Element {

	/**
	 * Konstruktor fuer ein ZifferElement
	 */
	public ZifferElement() {
		super.setText("#");
	}
	
	
	/**
	 * Veraendert den Text nicht
	 */
	@Override
	public void setText(String t) {
		super.setText("#");
	}

	/**
	 * Liefert eine dem Element zugeordnete Farbe zurueck. Ein ZifferElement
	 * sendet die Farbe Blau zurueck.
	 * 
	 * @return Farbe des Elementes
	 */
	@Override
	public Color getColor() {
		return Color.blue;
	}

	/**
	 * Liefert eine Kopie dieses ZifferElementes zurueck.
	 */
	@Override
	public Element getCopy() {
		return new ZifferElement();
	}

	/**
	 * Liefert den XML Identifizierer, der fuer dieses Element steht, zurueck.
	 */
	@Override
	public String getXMLIdentifier() {
		return "ziffer";
	}

}
