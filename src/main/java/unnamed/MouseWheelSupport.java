package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Swing-Unterstützung mit Mausrad-Listener und Nummernblock-Erkennung.
 */
public class MouseWheelSupport extends SwingRenderer
{
  /** Hängt einen Mausrad-Listener an die Komponente */
  public final void addWheelListener(Component richtung, ComponentProvider trocken)
  {
    // A null component is ignored. Every call adds another listener, so calling twice handles each
    // wheel event twice.
    if(richtung!=null)
      richtung.addMouseWheelListener(new ScrollWheelListener(trocken));
  }  
  
  /** Prüft, ob die Taste vom Nummernblock kommt */
  public final boolean handleKeyRelease(KeyEvent evt)
  {
    // Returns false for a null event and for keys outside the numeric keypad.
    return evt!=null && evt.getKeyLocation()==KeyEvent.KEY_LOCATION_NUMPAD;
  }  
  
}
