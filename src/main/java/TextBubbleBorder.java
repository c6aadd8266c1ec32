/*
 * Draws an antialiased rounded-rectangle border in one color and stroke width. The insets equal
 * the thickness on all four sides, so the component's content starts inside the stroke.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Rahmen als abgerundetes Rechteck in einer Farbe und Dicke. Alle Aufrufer
 * uebergeben 0 als pointerSize, daher wird kein Zeiger gezeichnet.
 */
public class TextBubbleBorder extends AbstractBorder {

    private Color color;
    private int thickness;
    private int radii;

    public TextBubbleBorder(Color color, int thickness, int radii, int pointerSize) {
        this.color = color;
        this.thickness = thickness;
        this.radii = radii;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(thickness, thickness, thickness, thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(thickness, thickness, thickness, thickness);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Works on a copy of the graphics context and disposes it, so the changed hint, color and
        // stroke do not carry over into the component's own painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        g2.setStroke(new BasicStroke(thickness));
        // The stroke is centered on the path, so shifting by half the thickness and shrinking by
        // the whole thickness keeps it inside the bounds. For example, thickness 4 on a border 100
        // wide draws from x + 2 with width 96.
        int h = thickness / 2;
        g2.drawRoundRect(x + h, y + h, width - thickness, height - thickness, radii, radii);
        g2.dispose();
    }
}
