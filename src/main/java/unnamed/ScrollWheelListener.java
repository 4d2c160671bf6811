package unnamed;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Makes a {@code JScrollBar} handling mouse wheel events.
 *
 * @see  MouseWheelEvent
 * @see  MouseWheelListener
 */
public final class ScrollWheelListener implements MouseWheelListener
{
   // INSTANCE VARIABLES

   private final ComponentProvider source;

   // PUBLIC METHODS

   // CONSTRUCTOR

   /**
    * Creates a new instance of ScrollWheelListener.
    *
    * @param  source  the component provider
    */
   public ScrollWheelListener(final ComponentProvider source)
   {
      super();

      this.source = source;
   }

   // MOUSE WHEEL LISTENER

   /**
    * Invoked when the mouse wheel has been rotated.
    */
   public void mouseWheelMoved(final MouseWheelEvent event)
   {
      // Holding Shift asks the provider for its alternative view. Without a provider, nothing
      // happens.
      final Component view = (this.source == null)?null
         :this.source.getView(event.isShiftDown());

      if (view instanceof JScrollBar && view.isShowing()) {
         // Only a showing scroll bar is adjusted. The wheel rotation is passed with its sign
         // flipped.
         new ScrollAdjuster((JScrollBar)view, -event.getWheelRotation());
      }
   }
}
