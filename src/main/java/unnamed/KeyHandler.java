package unnamed;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets a key move the focus out of a component such as a table, which would otherwise use the key
 * itself (a table moves between its cells on Tab). Shift with the key moves the focus back.
 */
public final class KeyHandler extends KeyAdapter {

    private final int keyCode;

    private final boolean keepInside;

    /**
     * @param keyCode the key that moves the focus on; -1 for Tab
     * @param keepInside true leaves the key to the component, so nothing happens
     */
    public KeyHandler(int keyCode, boolean keepInside) {
        this.keyCode = keyCode == -1 ? KeyEvent.VK_TAB : keyCode;
        this.keepInside = keepInside;
    }

    public void keyPressed(KeyEvent e) {
        if (!keepInside && e.getKeyCode() == keyCode && !e.isControlDown() && !e.isAltDown()
            && e.getSource() instanceof Component) {
            Component source = (Component) e.getSource();
            if (e.isShiftDown()) {
                source.transferFocusBackward();
            } else {
                source.transferFocus();
            }
            e.consume();
        }
    }
}
