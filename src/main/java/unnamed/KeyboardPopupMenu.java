/*
 * Adds keyboard navigation and edge-aware placement to a Swing popup menu. show registers this
 * object as key listener on the popup and as popup listener on every nested JMenu, keyPressed
 * moves the armed item, opens submenus and clicks items, and hiding through setVisible or
 * closeAndClick removes those listeners again. When getJavaAtLeast14 returns true, show and
 * setVisible fall back to the plain popup behaviour and only items added as JMenuItem get the key
 * listener.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class KeyboardPopupMenu extends JPopupMenu implements KeyListener, PopupMenuListener {
    private final transient boolean disabled = StringUtils.getJavaAtLeast14();
    
	public final JMenuItem add(JMenuItem anIMenuItem) {
		anIMenuItem.addKeyListener(this);
		
		return super.add(anIMenuItem);
	}

	public final Component add(String aStr, Component aComponent) {
		if(!disabled) {
			aComponent.addKeyListener(this);
		}
		
		return super.add(aStr, aComponent);
	}

	public final Component add(Component aComponent) {
		if(!disabled) {
			aComponent.addKeyListener(this);
		}
		
		return super.add(aComponent);
	}

	public final void setVisible(boolean flag) {
		if(!flag && super.getInvoker() != null) {
			super.getInvoker().repaint();
		}
		
		if(disabled) {
			super.setVisible(flag);
            
			return;
		}
		
		// The own key listener goes before hiding and the nested listeners after it; the invoker
		// must be set here, as it gets focus back.
		if(!flag) {
			super.removeKeyListener(this);
		}
		
		super.setVisible(flag);
		
		if(!flag) {
			Component c = null;
			
			for(int count = 0; count < super.getComponentCount(); count++) {
				if((c = super.getComponent(count)) instanceof JMenu) {
					removeMenuListeners((JMenu)c);
				}
			}
			
			super.getInvoker().requestFocus();
		}
	}

	public final void show(Component invoker, int aX, int aY) {
		if(super.getComponentCount() > 0) {
			Dimension d = null;
			
			if(disabled) {
				super.show(invoker, aX, aY);
                
				return;
			}
		
			super.addKeyListener(this);
			
			Component c = null;
			
			for(int count = 0; count < super.getComponentCount(); count++) {
				if((c = super.getComponent(count)) instanceof JMenu) {
					addMenuListeners((JMenu)c);
				}
			}
			
			int height = 0;
			int width = 0;
			
			for(int count = 0; count < super.getComponentCount(); count++) {
				d = getComponent(count).getPreferredSize();
				height = height + d.height;
				width = Math.max(d.width, width);
			}
			
			Component parent = invoker;
			int addX = aX + width;
			int addY = aY + height;
			
			// Adds the offsets of the invoker and each visible ancestor, so addX and addY are the
			// popup's far corner in the outermost visible ancestor's coordinates. Example:
			// outermost width 800, aX 700, width 150 and zero offsets give addX 850, so the popup
			// goes to 700-10-850+800 = 640 and ends at 790, ten pixels inside.
			while(parent.getParent() != null && parent.getParent().isVisible()) {
				addX = addX + parent.getLocation().x;
				addY = addY + parent.getLocation().y;
				parent = parent.getParent();
			}
			
			// shift the popup so that it stays inside the outermost visible parent
			super.show(invoker, addX > parent.getWidth() - 10 ? aX - 10 - addX + parent.getWidth(): aX, 
					addY > parent.getHeight() - 10 ? aY - 10 - addY + parent.getHeight() : aY);
			// Keyboard focus starts on a first item that is a JMenu, otherwise on the popup
			// itself, where keyPressed listens.
			if((c = super.getComponent(0)) instanceof JMenu) {
				c.requestFocus();
			} else {
				super.requestFocus();
			}
		}
	}

	public final void keyPressed(KeyEvent aKeyEvent) {
		int arm = -1;
		JMenuItem armed = null;
		Component c = null;
		
		// Finds the first focused or armed item and disarms it; arm stays -1 when there is none,
		// so a following down arrow starts at index 0.
		for(int count = 0; count < super.getComponentCount(); count++) {
			if((c = super.getComponent(count)) instanceof JMenuItem && (c.hasFocus() || ((JMenuItem)c).isArmed())) {
				((JMenuItem)c).setArmed(false);
				armed = (JMenuItem)c;
				arm = count;
                
				break;
			}
		}
		
		// Left closes the whole popup unless it comes from a JMenu whose submenu is open.
		if(aKeyEvent.getKeyCode() == KeyEvent.VK_LEFT && (!(aKeyEvent.getSource() instanceof JMenu) || !((JMenu)aKeyEvent.getSource()).isPopupMenuVisible())) {
			closeAndClick(null);
			aKeyEvent.consume();
            
			return;
		}
		
		if(aKeyEvent.getSource() instanceof JMenu) {
			boolean doConsume = true;
			
			if((aKeyEvent.getKeyCode() == KeyEvent.VK_DOWN) || (aKeyEvent.getKeyCode() == KeyEvent.VK_UP)) {
				// With the submenu open, up and down are left unconsumed for the submenu's own
				// handling; otherwise the next item is armed only if it is not a JMenu.
				if(((JMenu)aKeyEvent.getSource()).isPopupMenuVisible()) {
					doConsume = false;
				} else {
					JMenuItem next = null;
					
					next = findNextItem(arm, aKeyEvent.getKeyCode() == KeyEvent.VK_DOWN);
					
					if(!(next instanceof JMenu) && armed != null) {
						armed.setSelected(false);
						armItem(next, -1, false);
					}
				}
			} else if(aKeyEvent.getKeyCode() == KeyEvent.VK_RIGHT) {
				final JMenu m = (JMenu)aKeyEvent.getSource();
				if(!m.isPopupMenuVisible()) {
					m.setPopupMenuVisible(true);
				}
				
				m.getPopupMenu().requestFocus();
			}
			
			if(doConsume) {
				aKeyEvent.consume();
			}
            
			return;
		}
		
		aKeyEvent.consume();
		
		switch(aKeyEvent.getKeyCode()) {
			case KeyEvent.VK_UP:
				armItem(findNextItem(arm, false), arm, false);
                
				break;
			
			case KeyEvent.VK_DOWN:
				armItem(findNextItem(arm, true), arm, true);
                
				break;
			
			case KeyEvent.VK_ESCAPE:
				closeAndClick(null);
                
				break;
			
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				// Enter or Space clicks an armed plain item, or just closes the popup when nothing
				// is armed; an armed JMenu does nothing.
				if(!(armed instanceof JMenu)) {
					closeAndClick(armed);
                    
					break;
				}
				
				break;
			
			default:
	            // look for an item whose mnemonic matches the pressed key
	            boolean handled = false;
	            
	            // Matches the key code against each item's mnemonic: a JMenu opens its submenu and
	            // takes focus, any other item is clicked.
	            for(int count = 0; count < super.getComponentCount(); count++) {
					if((c = super.getComponent(count)) instanceof JMenuItem && ((JMenuItem)c).getMnemonic() == aKeyEvent.getKeyCode()) {
	                    if(c instanceof JMenu) {
	                        armItem((JMenu)c, count, false);
	                        ((JMenu)c).setPopupMenuVisible(true);
	                        ((JMenu)c).getPopupMenu().requestFocus();
	                    } else {
	                        closeAndClick((JMenuItem)c);
	                    }
	                    
	                    handled = true;
	                    
	                    break;
	                }
	            }
	            
	            // With no match, the item disarmed at the start is armed again.
	            if(!handled && armed != null) {
	                armed.setArmed(true);
	            }
			break;
		}
	}

	public final void keyReleased(KeyEvent aKeyEvent) {}

	public final void keyTyped(KeyEvent aKeyEvent) {}

	public final void popupMenuCanceled(PopupMenuEvent aPopupMenuEvent) {}

	public final void popupMenuWillBecomeInvisible(PopupMenuEvent aPopupMenuEvent) {}

	public final void popupMenuWillBecomeVisible(PopupMenuEvent aPopupMenuEvent) {
		// Places an opening submenu popup: x and y start at the invoker's right edge and top,
		// summed over all ancestors including the outermost one's own location.
		final JPopupMenu source = (JPopupMenu)aPopupMenuEvent.getSource();
		Component parent = source.getInvoker();
		final Dimension d = source.getPreferredSize();
		int x = parent.getWidth();
		int y = 0;
		
		while(parent.getParent() != null) {
			x = x + parent.getLocation().x;
			y = y + parent.getLocation().y;
			parent = parent.getParent();
		}
		
		x = x + parent.getLocation().x;
		y = y + parent.getLocation().y;
		
		// open the submenu on the other side if it would leave the window
		if(x + d.width > parent.getWidth() - 10) {
			// Example: outermost at 0 and 800 wide, invoker at 600 and 150 wide, popup 200 wide: x
			// 750 plus 200 passes 790, so x becomes 750-150-200 = 400 and the popup ends at the
			// invoker's left edge.
			x = x - source.getInvoker().getWidth() - d.width;
		}
		
		if(y + d.height > parent.getHeight() - 10) {
			y = y + source.getInvoker().getHeight() - d.height;
		}
		
		source.setLocation(x, y);
	}
	
	private void addMenuListeners(JMenu aMenu) {
		aMenu.getPopupMenu().addPopupMenuListener(this);
		
		JMenuItem item = null;
		
		for(int count = 0; count < aMenu.getItemCount(); count++) {
			if((item = aMenu.getItem(count)) instanceof JMenu) {
				addMenuListeners((JMenu)item);
			}
		}
	}
	
	private void removeMenuListeners(JMenu aMenu) {
		aMenu.getPopupMenu().removePopupMenuListener(this);
		
		JMenuItem item = null;
		
		for(int count = 0; count < aMenu.getItemCount(); count++) {
			if((item = aMenu.getItem(count)) instanceof JMenu) {
				removeMenuListeners((JMenu)item);
			}
		}
		
		if(aMenu.isPopupMenuVisible()) {
			aMenu.setPopupMenuVisible(false);
		}
	}
	
	/**
	 * Steps cyclically from anIndex, skipping disabled and non-JMenuItem components; -1 forward
	 * starts at 0, and with five items index 4 forward wraps to 0. At least one enabled JMenuItem
	 * is needed for the loop to end, and a lone one returns itself.
	 */
	private JMenuItem findNextItem(final int anIndex, final boolean aForward) {
		final int index = anIndex;
		int next = index;
		
		if(aForward) {
			do {
				next = next == super.getComponentCount() - 1 ? 0 : next + 1;
			} while(!super.getComponent(next).isEnabled() || !(super.getComponent(next) instanceof JMenuItem));
		} else {
			do {
				next = next <= 0 ? super.getComponentCount() - 1 : next - 1;
			} while(!super.getComponent(next).isEnabled() || !(super.getComponent(next) instanceof JMenuItem));
		}
		
		return(JMenuItem)super.getComponent(next);
	}
	
	/**
	 * Uses super.setVisible, so the invoker repaint in setVisible does not run here. The own
	 * listener is removed here before hiding. The click fires only after the popup is hidden.
	 */
	private void closeAndClick(JMenuItem aToSelect) {
		super.removeKeyListener(this);
		super.setVisible(false);
		
		Component c = null;
		
		for(int count = 0; count < super.getComponentCount(); count++) {
			if((c = super.getComponent(count)) instanceof JMenu) {
				removeMenuListeners((JMenu)c);
			}
		}
		
		if(aToSelect != null) {
			aToSelect.doClick();
		}
        super.getInvoker().requestFocus();
	}
	
	private void armItem(JMenuItem aToSelect, final int anIndex, final boolean aForward) {
		aToSelect.setArmed(true);
		if(aToSelect instanceof JMenu) {
			aToSelect.setSelected(true);
			aToSelect.requestFocus();
			// For a JMenu reached by an arrow key, num arrow presses are replayed with aToSelect
			// as source. Forward, num comes from the lowest JMenu between index 1 and anIndex-2:
			// anIndex 5 with JMenus at 2 and 4 gives 5-2-1 = 2; backward, from the highest JMenu
			// after anIndex, as count-anIndex+1.
			if(anIndex != -1) {
				int num = 0;
				
				if(aForward) {
					for(int count = anIndex - 2; count >= 1; count--) {
						if(super.getComponent(count) instanceof JMenu) {
							num = anIndex - count - 1;
						}
					}
				} else {
					for(int count = anIndex + 1; count < super.getComponentCount(); count++) {
						if(super.getComponent(count) instanceof JMenu) {
							num = count - anIndex + 1;
						}
					}
				}
				
				// replay arrow key presses to move the selection onward
				for(int count = 0; count < num; count++) {
					super.processKeyEvent(new KeyEvent(aToSelect, KeyEvent.KEY_PRESSED, 0l, 0, aForward ? KeyEvent.VK_DOWN : KeyEvent.VK_UP));
				}
			}
		} else {
			super.requestFocus();
		}
	}
}
