/*
 * Contract for a placed diagram element: its model, hit testing at a point, label, tooltip, text,
 * colour, font and alignment, and a position with separate horizontal and vertical scaling.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

public interface DiagramElement {

    public Duplicable getModel();

    public TableObject hitTest(Point p, boolean b);

    public byte getAlignment();

    public Color getColor();

    public Font getFont();

    public Point getLocation();

    public Point getOrigin();

    public String getLabel();

    public String getTooltip();

    public String getText();

    public void setLocation(Point p);

    public void setScaleX(double d);

    public void setScaleY(double d);

}
