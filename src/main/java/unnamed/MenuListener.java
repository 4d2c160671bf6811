/*
 * Connects Swing menus to an EventHandler. Menu actions go to the handler's own actionPerformed
 * when it is an ActionListener, otherwise its command text goes to handleText. A key press is
 * consumed when handleKey reports it handled. Escape typed on a top-level menu closes that menu's
 * popup and either returns focus to the handler's context window or, when there is none, sends F12
 * to the handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;


public final class MenuListener implements ActionListener, KeyListener {
	private final transient EventHandler controller;


	public MenuListener(EventHandler handler) {
		controller = handler;
	}


	public final void actionPerformed(ActionEvent e) {
		// a window that takes the items of its own menus (MainApplet) sees the item first
		if (e != null && controller instanceof ActionListener) {
			((ActionListener) controller).actionPerformed(e);
		} else if (e != null && controller != null) {
			controller.handleText(e.getActionCommand());
		}
	}


	public final void keyPressed(KeyEvent e) {
		if (controller.handleKey(e.getKeyCode(), e.isAltDown(), e.isShiftDown(), e.isControlDown(), e.isConsumed())) {
			e.consume();
		}
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
		// Only menus placed directly in a menu bar qualify; submenus are left to Swing.
		if (e != null && e.getKeyChar() == KeyEvent.VK_ESCAPE && controller != null && e.getSource() instanceof JMenu && ((JMenu) e.getSource()).getParent() instanceof JMenuBar) {
			((JMenu) e.getSource()).setPopupMenuVisible(false);
			final DialogWindow context = controller.getContext();
			if (context == null) {
				controller.handleKey(KeyEvent.VK_F12, false, false, false, false);
				return;
			} else {
				context.requestWindowFocus();
			}
		}
	}
}
