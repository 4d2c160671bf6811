/*
 * Table cell backed by an AWT component, with its text, text painting, value and reset.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

public interface ComponentCell
{
 abstract Component getComponent();

 abstract String getText();

 abstract void paintText(byte align, String text, Rectangle clipRegion, Color foreground);

 abstract void setValue(Object format);

 abstract void reset();
}
