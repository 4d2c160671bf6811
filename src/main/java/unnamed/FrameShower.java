/*
 * Constructing it queues the frame to be made visible on the AWT event thread, and run then drops
 * the reference.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.Frame;

public final class FrameShower implements Runnable {
    private transient Frame window;

    public FrameShower(Frame win) {
        window = win;
        EventQueue.invokeLater(this);
    }

    public final void run() {
        window.setVisible(true);
        window = null;
    }
}
