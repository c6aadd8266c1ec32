import java.awt.Color;

/**
 * Ein Objekt der Klasse TextElement erbt von allen Eingeschaften des Elementes
 */
public class TextElement extends Element {

	/**
	 * Konstruktor fuer ein TextElement
	 */
	public TextElement() {
		super.setText("TEXT");
	}

	/**
	 * Liefert eine dem Element zugeordnete Farbe zurueck. Ein Textelement sendet
	 * die Farbe Rot zurueck.
	 * 
	 * @return Farbe des Elementes
	 */
	@Override
	public Color getColor() {
		return new Color(200,50,50);
	}

	/**
	 * Liefert eine Kopie dieses TextElementes zurueck. Der Text des Textelementes
	 * wird mitkopiert
	 */
	@Override
	public Element getCopy() {
		TextElement e = new TextElement();
		e.setText(getText());
		return e;
	}

	/**
	 * Liefert den XML Identifizierer, der fuer dieses Element steht, zurueck.
	 */
	@Override
	public String getXMLIdentifier() {
		return "text";
	}

}
