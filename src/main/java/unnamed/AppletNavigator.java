/*
 * Implements the applet context so that a document request reaches the message sink as the path of
 * its URL, while every other context service returns null or does nothing.
 */
package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public final class AppletNavigator implements AppletContext {

	/**
	 * May be null, in which case showDocument ignores every request.
	 */
	private final MessageSink owner;

	public AppletNavigator(final MessageSink owner) {
		this.owner = owner;
	}

	public final Applet getApplet(String name) {
		return null;
	}

	public final Enumeration getApplets() {
		return null;
	}

	public final AudioClip getAudioClip(URL url) {
		return null;
	}

	public final Image getImage(URL url) {
		return null;
	}

	public final InputStream getStream(String key) {
		return null;
	}

	public final Iterator getStreamKeys() {
		return null;
	}

	public final void setStream(String key, InputStream stream) {
	}

	public final void showDocument(URL url) {
		// Only the path part of the URL is passed on, so for "/docs/a.html?x=1" the owner gets
		// "/docs/a.html".
		if ((owner != null) && (url != null)) {
			owner.removeValue(url.getPath());
		}
	}

	public final void showDocument(URL url, String target) {
		// The target name is ignored, so every target behaves like the one-argument form.
		showDocument(url);
	}

	public final void showStatus(String status) {
	}

}
