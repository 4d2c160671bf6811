/*
 * Changes one state of an internal frame on the Swing event thread: the constructor queues itself
 * with invokeLater, and run applies the action code, logging any veto.
 */
package unnamed;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public final class FrameStateUpdater
implements Runnable {

	private transient JInternalFrame frame;
	private final transient int action;

	public FrameStateUpdater(final JInternalFrame obj, final int action) {
		frame = obj;
		this.action = action;
		SwingUtilities.invokeLater(this);
	}

	public final void run() {
		if (frame != null) {
			try  {
				// Codes 1, 3 and 5 turn selection, icon and maximum on; 2, 4 and 6 turn them off.
				switch (action) {
					case 1:
					case 2:
						if (frame.getParent() != null) {
							frame.setSelected(action == 1);
						}
						break;
					case 3:
					case 4:
						frame.setIcon(action == 3);
						break;
					case 5:
					case 6:
						if (frame.getParent() != null) {
							frame.setMaximum(action == 5);
						}
						break;
					default:
						break;
				}

			} catch (PropertyVetoException  ve) {
				Logger2.getInstance().logThrowable(ve, 4);
			}
			frame = null;
		}
	}

}
