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
  void paintItems(Graphics ikonen);

  /**
   * Takes no arguments, so arranging relies on the element's own state.
   */
  void layoutItems();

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
