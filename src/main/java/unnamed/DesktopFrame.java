/*
 * Hosts a dialog window's content in a Swing internal frame and routes its keys, focus and
 * selection to the host window and the dialog window. The frame, its content pane and each added
 * component share this object as key listener, so keyReleased handles popup closing and Ctrl+Tab
 * itself and passes other keys to the host's handleKey. The dialog window listener hears of focus,
 * selection, bounds and UI changes, and setLayer can lift one component into a screen-sized window
 * until it is toggled back.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class DesktopFrame extends JInternalFrame implements InternalFrame, FocusListener, KeyListener {
	/**
	 * Guards against re-entry while this class calls setSelected, which may itself move focus and
	 * call back into focusGained or requestFocus.
	 */
	private transient boolean selecting;
	/**
	 * Last shift state seen in a key event; it picks the direction of Ctrl+Tab traversal.
	 */
	private transient boolean shiftDown;
	/**
	 * False only while setIcon runs, so focus traversal during iconifying gets no next component.
	 */
	private transient boolean nextFocusEnabled;
	/**
	 * Non-null while setLayer shows a component in a screen-sized window; it also tells
	 * keyReleased which keys apply.
	 */
	private transient JWindow popupWindow;
	
	transient DialogWindow listener;
	private transient WindowManager frameListener;
	private transient AppWindow host;

	public DesktopFrame(String title, boolean maximizable, DialogWindow adapter, WindowManager doclistener, AppWindow mainform) {
		// Arguments are title, resizable, closable, maximizable, iconifiable: closable and
		// iconifiable follow maximizable, while resizing and maximizing also need an unlocked
		// host. mainform is read only when maximizable is true, so it may be null otherwise.
		super(title, maximizable && !mainform.isLocked() ? true : false, maximizable, maximizable ? !mainform.isLocked() :
				false, maximizable);
		
		if(!maximizable) {
			super.getContentPane().setLayout(null);
		}
		
		super.addFocusListener(this);
		super.getContentPane().addFocusListener(this);
		super.addKeyListener(this);
		super.getContentPane().addKeyListener(this);
		super.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK, false), "repaint");
		listener = adapter;
		selecting = false;
		shiftDown = false;
		nextFocusEnabled = true;
		popupWindow = null;
		frameListener = doclistener;
		host = mainform;
	}
	
	/**
	 * A null layout places the component in BorderLayout.CENTER; the key listener lets its
	 * released keys reach keyReleased.
	 */
	public final void addComponent(Object aComponent, String layout) {
		if(aComponent instanceof Component) {
			final Component c = (Component)aComponent;
			
			super.getContentPane().add(c, layout == null ? BorderLayout.CENTER : layout);
			c.addKeyListener(this);
			ComponentUtils.register(c, true);
		}
	}
	
	public final Point locationOf(Component aComponent) {
		return new Point();
	}

	public final void addItem(Object aComponent) {
		if(aComponent instanceof Component) {
			final Component c = (Component)aComponent;
			
			ComponentUtils.unregister(c, true);
			c.removeKeyListener(this);
			super.getContentPane().remove(c);
		}
	}
	
	public final Component getNextFocusableComponent() {
		if(nextFocusEnabled) {
			return host == null ? null : host.getFocusComponent(shiftDown);
		}
		
		return null;
	}
	
	public final void setIcon2(boolean flag) {
		new FrameStateUpdater(this, flag ? 3 : 4);
	}
	
	public final void setMaximized(boolean flag) {
		new FrameStateUpdater(this, flag ? 5 : 6);
	}
	
    public final void setSelected2(boolean flag) {
		new FrameStateUpdater(this, flag ? 1 : 2);
        
        if(frameListener != null) {
            frameListener.fitIntoView(listener);
        }
        
        super.toFront();
    }

	public final void focusGained(FocusEvent aFocusEvent) {
		// Selects the frame on focus only when getJavaAtLeast14 returns false and no selection is
		// already under way.
		if(!selecting && !super.isSelected() && !StringUtils.getJavaAtLeast14()) {
			selecting = true;
		
			try {
				super.setSelected(true);
			} catch(PropertyVetoException pve) {
				Logger2.getInstance().logThrowable(pve, 3);
			}
			
			selecting = false;
		}
		
		if(listener != null) {
			listener.onDataChanged(aFocusEvent == null ? null : aFocusEvent.getSource());
		}
	}

	public final void focusLost(FocusEvent aFocusEvent) {}
	
	public final void keyPressed(KeyEvent aKeyEvent) {
		if(aKeyEvent != null) {
			shiftDown = aKeyEvent.isShiftDown();
		}
	}

	public final void keyReleased(KeyEvent aKeyEvent) {
		if(aKeyEvent != null) {
			shiftDown = aKeyEvent.isShiftDown();
		}
		
		if(aKeyEvent == null || aKeyEvent.isConsumed()) {
			return;
		}
		
		shiftDown = aKeyEvent.isShiftDown();
		
		// While a component is lifted into the popup window, F11 or Escape puts it back and
		// nothing else is done with the key.
		if(popupWindow != null && (aKeyEvent.getKeyCode() == KeyEvent.VK_F11 || aKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)) {
			hidePopupWindow();
            
			aKeyEvent.consume();
            
			return;
		}
		
		// Ctrl+Tab moves focus to the host's next component, or the previous one with shift held,
		// and is not passed to the host.
		if(aKeyEvent.getKeyCode() == KeyEvent.VK_TAB && aKeyEvent.isControlDown() && popupWindow == null) {
			aKeyEvent.consume();
			
			final Component next = getNextFocusableComponent();
			
			if(next != null) {
				next.requestFocus();
			}
			
			return;
		}
		
		boolean consumed = aKeyEvent == null || host == null ? false : host.handleKey(aKeyEvent.getKeyCode(), 
				aKeyEvent.isAltDown(), aKeyEvent.isShiftDown(), aKeyEvent.isControlDown(), aKeyEvent.isConsumed());
		
		if(consumed) {
			aKeyEvent.consume();
		}
		
		// Alt+minus opens the frame's system menu
		if(consumed && aKeyEvent.isAltDown() && aKeyEvent.getKeyCode() == KeyEvent.VK_MINUS && !super.isIcon()) {
			Object o = UIManager.getLookAndFeelDefaults().get("InternalFrame.actionMap");
			final ActionMap map = o instanceof ActionMap ? (ActionMap)o : null;
			final Action a = map == null ? null : map.get("showSystemMenu");
			
			if(a != null) {
				a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "showSystemMenu"));
			}
		}
	}

	public final void keyTyped(KeyEvent aKeyEvent) {}
	
	public final void dispose() {
		for(int count = 0; count < super.getComponentCount(); count++) {
			ComponentUtils.unregister(super.getComponent(count), true);
			super.getComponent(count).removeKeyListener(this);
		}
		
		super.removeAll();
		super.getContentPane().removeKeyListener(this);
		super.removeKeyListener(this);
		super.getContentPane().removeFocusListener(this);
		super.removeFocusListener(this);
		
		popupWindow = null;
		frameListener = null;
		host = null;
		
		super.dispose();
	}
	
	// shows the given component in a screen-sized window, or puts it back if already shown
	public final void setLayer(Object o) {
		// Toggles: with no popup, a Component argument is moved out of the content pane into a new
		// screen-sized window owned by the host frame; with a popup open, any argument puts the
		// component back.
		if(popupWindow == null) {
			if(o instanceof Component) {
				popupWindow = new JWindow(host == null ? null : host.getFrame());
				popupWindow.setSize(super.getToolkit().getScreenSize());
				
				super.getContentPane().remove((Component)o);
				popupWindow.getContentPane().add((Component)o);
				popupWindow.addKeyListener(this);
				popupWindow.getContentPane().addKeyListener(this);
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
			popupWindow.getContentPane().removeKeyListener(this);
			
			popupWindow.setVisible(false);
			popupWindow.getContentPane().removeAll();
			popupWindow.removeNotify();
			
			try {
				popupWindow.dispose();
			} catch(IllegalStateException ise) {
				Logger2.getInstance().logThrowable(ise, 3);
			}
			
			popupWindow = null;
			
			// The component returns to BorderLayout.CENTER whatever constraint it had before;
			// toggling its visibility and laying out the content pane show it again in place.
			super.getContentPane().add(c, BorderLayout.CENTER);
			
			c.setVisible(false);
			c.setVisible(true);
			
			super.getContentPane().doLayout();
		}
	}
	
	public final void requestFocus() {
		super.requestFocus();
		
		if(!selecting && !isSelected()) {
			selecting = true;
			
			try {
				super.setSelected(true);
			} catch(PropertyVetoException pve) {
				Logger2.getInstance().logThrowable(pve, 3);
			}
			
			selecting = false;
		}
	}

	public final void setIcon(boolean b) throws PropertyVetoException {
		nextFocusEnabled = false;
		super.setIcon(b);
		nextFocusEnabled = true;
	}
	
	public final Container getContentPane() {
		return super.getContentPane();
	}
	
	public final void setBounds(int x, int y, int width, int height) {
		// When the dialog window rejects the requested size, the current size is kept (clipped to
		// the request) and centred on the requested rectangle, never left of or above zero.
		// Example: request (100, 50, 400, 300) with current size 200x100 gives x 100+200-100 =
		// 200, y 50+150-50 = 150 and size 200x100.
		if(listener == null || listener.acceptsDrop(super.getParent(), width, height)) {
			super.setBounds(x, y, width, height);
		} else {
			super.setBounds(Math.max(0, x + width / 2 - super.getWidth() / 2), Math.max(0, y + height / 2 - super.getHeight() / 2),
					Math.min(width, super.getWidth()), Math.min(height, super.getHeight()));
		}
	}
	
	public final void setSelected(boolean selected) throws PropertyVetoException {
		// The listener hears of the change before super.setSelected, and so even when the change
		// is then vetoed.
		if(listener != null) {
			listener.onVisibilityChanged(selected);
		}
		
		super.setSelected(selected);
	}
    
    public final void updateUI() {
        // The null check matters because the JInternalFrame constructor calls updateUI before
        // listener is assigned.
        if(listener != null) {
            listener.onResume();
        }
        
        super.updateUI();
    }
    
    public final void setContentSize(int width, int height) {
        // Width gets the left and right border insets, height the whole preferred height of the
        // frame; with insets 5 and 5 and a preferred height of 30, setContentSize(200, 100) gives
        // 210x130.
        final Insets i = super.getBorder().getBorderInsets(this);
        super.setSize(width + i.left + i.right, height + (int)super.getPreferredSize().getHeight());
    }
    
    public final void setColor(Color color) {
        super.getContentPane().setBackground(color);
    }
    
    public final void setCursor2(Cursor cursor) {
        super.getContentPane().setCursor(cursor);
    }
    
    public final void stackAbove(Component lower, Component upper) {
        if(lower != null) {
            ComponentUtils.unregister(lower, true);
        }
        
        if(upper != null) {
            ComponentUtils.register(upper, true);
        }
    }
}
