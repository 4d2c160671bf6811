/*
 * Turns Ctrl+Tab into a jump of focus between windows, using one key listener shared across a
 * component tree. register and unregister walk containers recursively, so children are reached
 * even when a container is not focusable. keyPressed only consumes the Ctrl+Tab press. keyReleased
 * climbs from the source's parent towards the nearest Dialog, and at the first AppWindow asks it
 * for a target based on the shift state, then focuses or selects that target.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

public final class ComponentUtils implements KeyListener {
  /**
   * A single instance lets unregister remove exactly the listener object that register added.
   */
  private final static ComponentUtils instance = new ComponentUtils();

  public static void register(Component component, boolean deep) {
    if (component != null) {
      // Only focusable components get the listener and the container hook. The recursion below
      // still visits the children of non-focusable containers.
      if (PlatformHooks.getInstance().isFocusable(component)) {
        if (component instanceof Container) {
          PlatformHooks.getInstance().onContainerAttached((Container)component);
        }
        component.addKeyListener(instance);
      }
      // Register all child components of the container
      if (component instanceof Container) {
        Container container = (Container)component;
        for (int i = 0; i < container.getComponentCount(); i++) {
          register(container.getComponent(i), true);
        }
      }
    }
  }

  public static void unregister(Component component, boolean deep) {
    if (component != null && PlatformHooks.getInstance().isFocusable(component)) {
      component.removeKeyListener(instance);
    }
    if (component instanceof Container) {
      Container container = (Container)component;
      for (int i = 0; i < container.getComponentCount(); i++) {
        unregister(container.getComponent(i), true);
      }
    }
  }

  private ComponentUtils() {
  }

  /**
   * Consuming the press keeps other listeners from acting on it. The focus move itself happens on
   * release.
   */
  public final void keyPressed(KeyEvent keyEvent) {
    if (keyEvent != null && keyEvent.getComponent() != null && keyEvent.getKeyCode() == KeyEvent.VK_TAB &&
        keyEvent.isControlDown() && !keyEvent.isConsumed()) {
      keyEvent.consume();
    }
  }

  public final void keyReleased(KeyEvent keyEvent) {
    if (keyEvent != null && keyEvent.getComponent() != null && keyEvent.getKeyCode() == KeyEvent.VK_TAB &&
        keyEvent.isControlDown() && !keyEvent.isConsumed()) {
      // Walks up the parents until a Dialog is reached. The first AppWindow found picks the
      // target and receives the shift state.
      Component component = keyEvent.getComponent().getParent();
      while (component != null && !(component instanceof Dialog)) {
        // firstTry records that an AppWindow was reached. Once it is set, the loop ends whether or
        // not a target came back.
        boolean firstTry = false;
        if (component instanceof AppWindow) {
          component = ((AppWindow)component).getFocusComponent(keyEvent.isShiftDown());
          firstTry = true;
        }
        // Internal frames are selected rather than focused. A veto is logged at level 3, and the
        // event stays consumed.
        if (firstTry && component instanceof JInternalFrame) {
          keyEvent.consume();
          try {
            ((JInternalFrame)component).setSelected(true); // gain focus
          } catch (PropertyVetoException strangeError) {
            Logger2.getInstance().logThrowable(strangeError, 3);
          }
        } else if (firstTry && component != null) {
          keyEvent.consume();
          component.requestFocus();
        }
        if (firstTry || component == null) {
          break;
        }
        // Neither an AppWindow nor a Dialog, so the walk climbs one level.
        component = component.getParent();
      }
    }
  }

  public final void keyTyped(KeyEvent keyEvent) {
  }
}
