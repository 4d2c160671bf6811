package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;

/**
 * Tab page of TabManager, the panel counterpart of DesktopFrame: its title and selection are
 * those of its tab. It passes unhandled key releases to the AppWindow and can move one component
 * into a screen-sized JWindow. Disposing it removes its tab through the manager.
 */
public final class TabFrame extends JPanel implements InternalFrame, KeyListener {
	public transient DialogWindow dialog;
	private transient WindowManager frameListener;
	private transient AppWindow host;
	private transient JWindow popupWindow;
	private String title;
	private boolean resizable;
	private boolean closed;

	public TabFrame(String title, boolean maximizable, DialogWindow adapter, WindowManager doclistener, AppWindow mainform) {
		// Without maximizable the layout is null, as in DesktopFrame: added components keep their
		// own bounds.
		super(maximizable ? new BorderLayout() : null);
		this.title = title;
		resizable = maximizable && !mainform.isLocked();
		super.addKeyListener(this);
		dialog = adapter;
		frameListener = doclistener;
		host = mainform;
	}

	private JTabbedPane getTabs() {
		return super.getParent() instanceof JTabbedPane ? (JTabbedPane)super.getParent() : null;
	}

	private void selectTab() {
		JTabbedPane tabs = getTabs();
		if(tabs != null && tabs.getSelectedComponent() != this) {
			tabs.setSelectedComponent(this);
		}
	}

	public final void addComponent(Object aComponent, String layout) {
		if(aComponent instanceof Component) {
			final Component c = (Component)aComponent;
			super.add(c, layout == null ? BorderLayout.CENTER : layout);
			c.addKeyListener(this);
			ComponentUtils.register(c, true);
		}
	}

	/**
	 * Undoes addComponent in reverse order.
	 */
	public final void addItem(Object aComponent) {
		if(aComponent instanceof Component) {
			final Component c = (Component)aComponent;
			ComponentUtils.unregister(c, true);
			c.removeKeyListener(this);
			super.remove(c);
		}
	}

	/**
	 * Removes the tab (the manager reports the dialog closed to the AppWindow) and drops the
	 * references. A second call does nothing.
	 */
	public final void dispose() {
		if(closed) {
			return;
		}
		closed = true;
		hidePopupWindow();
		for(int count = 0; count < super.getComponentCount(); count++) {
			ComponentUtils.unregister(super.getComponent(count), true);
			super.getComponent(count).removeKeyListener(this);
		}
		super.removeAll();
		super.removeKeyListener(this);
		WindowManager manager = frameListener;
		frameListener = null;
		host = null;
		if(manager != null) {
			manager.removeDocument(dialog);
		}
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String text) {
		title = text;
		JTabbedPane tabs = getTabs();
		int index = tabs == null ? -1 : tabs.indexOfComponent(this);
		if(index != -1) {
			tabs.setTitleAt(index, text);
		}
	}

	/**
	 * Selects the tab first, so the window menu and Ctrl+Tab bring this page to the front.
	 */
	public final void requestFocus() {
		selectTab();
		super.requestFocus();
	}

	public final Point locationOf(Component aComponent) {
		return new Point();
	}

	/**
	 * Moves Ctrl+Tab registration from lower to upper. Either argument may be null.
	 */
	public final void stackAbove(Component lower, Component upper) {
		if(lower != null) {
			ComponentUtils.unregister(lower, true);
		}
		if(upper != null) {
			ComponentUtils.register(upper, true);
		}
	}

	public final void setCursor2(Cursor cursor) {
		super.setCursor(cursor);
	}

	public final void setColor(Color color) {
		super.setBackground(color);
	}

	// shows the given component in a screen-sized window, or puts it back if already shown
	public final void setLayer(Object o) {
		if(popupWindow == null) {
			if(o instanceof Component) {
				popupWindow = new JWindow(host == null ? null : host.getFrame());
				popupWindow.setSize(super.getToolkit().getScreenSize());
				super.remove((Component)o);
				popupWindow.getContentPane().add((Component)o);
				popupWindow.addKeyListener(this);
				popupWindow.setVisible(true);
			}
		} else {
			hidePopupWindow();
		}
	}

	private void hidePopupWindow() {
		if(popupWindow != null) {
			final Component c = popupWindow.getContentPane().getComponent(0);
			popupWindow.removeKeyListener(this);
			popupWindow.setVisible(false);
			popupWindow.getContentPane().removeAll();
			popupWindow.dispose();
			popupWindow = null;
			super.add(c, BorderLayout.CENTER);
			super.revalidate();
		}
	}

	public final Container getContentPane() {
		return this;
	}

	/**
	 * A tab has no icon state (DesktopFrame iconifies here).
	 */
	public final void setIcon2(boolean flag) {}

	/**
	 * A tab always fills the tabbed pane.
	 */
	public final void setMaximized(boolean flag) {}

	/**
	 * Brings the tab to the front, as DesktopFrame selects its frame.
	 */
	public final void setSelected2(boolean flag) {
		if(flag) {
			selectTab();
		}
	}

	public final boolean isClosed() {
		return closed;
	}

	public final boolean isIcon() {
		return false;
	}

	public final boolean isMaximum() {
		return true;
	}

	public final boolean isResizable() {
		return resizable;
	}

	public final boolean isSelected() {
		JTabbedPane tabs = getTabs();
		return tabs != null && tabs.getSelectedComponent() == this;
	}

	public final void setResizable(boolean flag) {
		resizable = flag;
	}

	public final void pack() {
		super.revalidate();
	}

	public final void keyPressed(KeyEvent aKeyEvent) {}

	public final void keyReleased(KeyEvent aKeyEvent) {
		if(aKeyEvent == null || aKeyEvent.isConsumed()) {
			return;
		}
		// F11 or Escape only restores the screen-sized window, when one is open.
		if(popupWindow != null && (aKeyEvent.getKeyCode() == KeyEvent.VK_F11 || aKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)) {
			hidePopupWindow();
			aKeyEvent.consume();
		} else if(host != null && host.handleKey(aKeyEvent.getKeyCode(), aKeyEvent.isAltDown(), aKeyEvent.isShiftDown(),
				aKeyEvent.isControlDown(), aKeyEvent.isConsumed())) {
			aKeyEvent.consume();
		}
	}

	public final void keyTyped(KeyEvent aKeyEvent) {}
}
