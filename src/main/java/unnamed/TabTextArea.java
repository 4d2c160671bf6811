/*
 * Multi-line text area with word wrapping and the default text-field font. Tab inserts nothing,
 * and Ctrl+T inserts a tab character at the caret; the area listens to its own keys to catch
 * Ctrl+T.
 */
package unnamed;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class TabTextArea extends JTextArea implements KeyListener {
    private static Font defaultFont = new JTextField().getFont();
    public TabTextArea() {
        super();
        super.setFont(defaultFont);
        super.setWrapStyleWord(true);
        super.setLineWrap(true);
        super.addKeyListener(this);
        PlatformHooks.getInstance().onContainerChanged((Container) this, false);
    }

    @Override
    protected final void processKeyEvent(KeyEvent evt) {
        // Every Tab key event is dropped here, so it neither edits the text nor reaches key
        // listeners; other keys, Ctrl+T included, pass through.
        if (evt.getKeyCode() != KeyEvent.VK_TAB) {
            super.processKeyEvent(evt);
        }
    }
    public final void keyPressed(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.VK_T) && event.isControlDown()) {
            super.insert("\t", super.getCaretPosition()); //NOI18N
        }
    }
    public final void keyReleased(KeyEvent event) {
    }
    public final void keyTyped(KeyEvent event) {
    }   

    
	public final boolean isManagingFocus() { 
		return false;
	}
}
