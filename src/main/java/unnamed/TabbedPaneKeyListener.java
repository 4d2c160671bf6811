package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Forwards key strokes to the actions of the enclosing tabbed pane,
 * as bound in the look and feel's ancestor input map.
 */
public final class TabbedPaneKeyListener implements KeyListener {

  /**
   * Default constructor
   */
  public TabbedPaneKeyListener() {
    super();
    // nothing to do here...
  }

  /**
   * Called on releasing the key.
   *
   * @param _keyEvent the key event
   */
  public void keyReleased(final KeyEvent _keyEvent) {
    // do nothing
  }

  /**
   * Runs the tabbed pane action bound to the pressed key stroke.
   *
   * @param _keyEvent the key event
   */
  public void keyPressed(final KeyEvent _keyEvent) {
    // Null or already consumed events are ignored.
    Component comp = _keyEvent != null && !_keyEvent.isConsumed() ? _keyEvent.getComponent() : null;
    JTabbedPane tabbedPane = null;
    // Climbs the parents to the nearest enclosing tabbed pane. Nothing happens when there is none.
    while (comp != null) {
      if (comp instanceof JTabbedPane) {
        tabbedPane = (JTabbedPane) comp;
        break;
      }
      comp = comp.getParent();
    }
    if (tabbedPane != null) {
      final UIDefaults def = UIManager.getLookAndFeelDefaults();
      final Object obj = def.get("TabbedPane.ancestorInputMap");
      // The binding comes from the look and feel's ancestor input map, so the key works from child
      // components that have no binding of their own.
      final Object name = obj instanceof InputMap ? ((InputMap) obj).get(KeyStroke.getKeyStrokeForEvent(_keyEvent)) : null;
      final ActionMap actionMap = name == null ? null : tabbedPane.getActionMap();
      final Action action = actionMap == null ? null : actionMap.get(name.toString());
      if (action != null) {
        action.actionPerformed(new ActionEvent(tabbedPane, ActionEvent.ACTION_PERFORMED, name.toString(), 0));
        // The event is consumed only when an action ran, so unbound keys keep propagating.
        _keyEvent.consume();
      }
    }
  }

  public void keyTyped(final KeyEvent _keyEvent) {
    // do nothing
  }
}
