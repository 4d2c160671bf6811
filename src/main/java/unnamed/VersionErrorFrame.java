/*
 * Shows a centred frame telling the user that the installed Java runtime is too old, and blocks
 * the thread that shows it until the user closes it. setVisible(true) waits on the frame's own
 * monitor until closed is set. The OK button and the window's close box each hide and dispose the
 * frame, then set closed and wake the waiting thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public final class VersionErrorFrame extends Frame implements ActionListener,
		WindowListener {

	/**
	 * Guarded by the frame's monitor; cleared on each show and set by either close path.
	 */
	private boolean closed;

	public VersionErrorFrame(String v) {

		super("Falsche JAVA-Version");

		super.addWindowListener(this);

		Panel mitte = new Panel(), bu = new Panel();
		Panel txt = new Panel(new GridLayout(5, 1));
		txt.add(new Label("Die installierte JAVA-Laufzeitumgebung",
				Label.CENTER));
		txt.add(new Label("(Version : " + v + ") ist zu alt !", Label.CENTER));
		txt.add(new Label("Benötigt wird mindestens Version 1.3.0 !",
				Label.CENTER));
		txt.add(new Label("Bitte installieren sie eine neuere",
				Label.CENTER));
		txt.add(new Label("Laufzeitumgebung von http://java.sun.com",
				Label.CENTER));
		mitte.add(txt);
		super.add(mitte, BorderLayout.CENTER);

		Button ok = new Button("Ok");
		ok.addActionListener(this);
		bu.add(ok);
		super.add(bu, BorderLayout.SOUTH);

		super.pack();

		// Centres on the screen: a 1280 pixel wide screen and a 400 pixel wide frame give x = 440.
		super.setLocation(
				(super.getToolkit().getScreenSize().width - super.getSize().width) / 2,
				(super.getToolkit().getScreenSize().height - super.getSize().height) / 2);
	}

	public final void setVisible(boolean vis) {

		if (vis) {
			// Cleared before showing, so a frame shown again waits again instead of returning at
			// once.
			synchronized (this) {
				closed = false;
			}
		}
		super.setVisible(vis);

		if (vis) {
			try {
				// bis zum Schließen des Fensters warten
				synchronized (this) {
					// The loop re-checks after every wakeup. The caller must not be on the AWT
					// event thread, since the handlers that set closed run there.
					while (!closed) {
						super.wait();
					}
				}
				return;
			} catch (InterruptedException err) {
				// An interrupt ends the wait early and is only logged.
				Logger2.getInstance().logThrowable(err, 4);
			}
		}
	}

	public final void actionPerformed(ActionEvent ev) {

		// The listener is removed first so a later close event cannot repeat this, and
		// super.setVisible bypasses the waiting override.
		super.removeWindowListener(this);
		super.setVisible(false);
		super.dispose();
		synchronized (this) {
			closed = true;
			super.notifyAll();
		}
	}

	public final void windowClosed(WindowEvent arg0) {
	}

	public final void windowClosing(WindowEvent arg0) {

		super.removeWindowListener(this);
		super.setVisible(false);
		super.dispose();
		synchronized (this) {
			closed = true;
			super.notifyAll();
		}
	}

	public final void windowDeactivated(WindowEvent arg0) {
	}

	public final void windowDeiconified(WindowEvent arg0) {
	}

	public final void windowIconified(WindowEvent arg0) {
	}

	public final void windowActivated(WindowEvent arg0) {
	}

	public final void windowOpened(WindowEvent arg0) {
	}

}
