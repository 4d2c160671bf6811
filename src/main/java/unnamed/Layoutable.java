package unnamed;

import java.awt.Container;
import java.awt.Graphics;

/**
 * Layout-Element mit Position, Größe und eigenem Zeichnen.
 */
public interface Layoutable
{

  /**
   * Zeichnet die Elemente auf die übergebene Grafik.
   */
  void paint2(Graphics ikonen);

  /**
   * Gibt die Ansicht frei; danach zeichnet das Element nichts mehr.
   */
  void release();

  /**
   * Liefert den zugehörigen Container.
   */
  Container getContainer();

  int getHeight();

  int getWidth();

  int getX();

  int getY();

  void refresh();
  
  
}
