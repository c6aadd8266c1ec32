/*
 * An Element whose text is always "A": the constructor and the overridden setText both force it.
 * It is drawn blue, copied as a new instance and tagged "buchstabe" in XML.
 */
import java.awt.Color;

public class BuchstabeElement extends Element {
    
    public BuchstabeElement() {
        super();
        super.setText("A");
    }

    @Override
    public void setText(String t) {
        super.setText("A");
    }
    
    @Override
    public Color getColor() {
        return Color.blue;
    }
    
    @Override
    public Element getCopy() {
        return new BuchstabeElement();
    }
    
    @Override
    public String getXMLIdentifier() {
        return "buchstabe";
    }
}
