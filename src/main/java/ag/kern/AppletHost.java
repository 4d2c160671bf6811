package ag.kern;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
example host of the tree applet, standing in for a browser's applet plug-in (not had here):
shows {@link AWTTreeApplet} in a frame, gives it the applet-parameters, lets it read its files
(content-file, icons) from a folder and prints each page it asks to show (showDocument). no more.
<p>start: <code>java -cp target/classes ag.kern.AppletHost folder [name=value ...]</code>,
e.g. <code>content-file=manual.xml background=EEEEEE linkcolor=0f1cab</code>.</p>
*/
public final class
	AppletHost
implements AppletStub, AppletContext
{
	/** the folder the applet reads its files from, as its document base */
	private final URL			urlBase;

	/** the applet-parameters */
	private final Properties	propParams;

	/** showDocument is reported here */
	private final PrintStream	out;

	/** the applet hosted */
	private Applet				applet;

	public
		AppletHost(final File FOLDER, final Properties PARAMS, final PrintStream OUT) throws MalformedURLException
	{
		this.urlBase	= FOLDER.getAbsoluteFile().toURI().toURL();
		this.propParams	= PARAMS;
		this.out		= OUT;
	}

	/** gives the applet this host as stub and runs its init and start. */
	public Applet
		start(final Applet APPLET)
	{
		this.applet = APPLET;
		APPLET.setStub(this);
		APPLET.init();
		APPLET.start();
		return APPLET;
	}

	/** args: the folder, then the applet-parameters as name=value. */
	public static void
		main(final String[] ARGS) throws MalformedURLException
	{
		Properties params = new Properties();
		for(int i = 1; i < ARGS.length; i++)
			params.setProperty(ARGS[i].substring(0, ARGS[i].indexOf('=')), ARGS[i].substring(ARGS[i].indexOf('=') + 1));
		AppletHost host = new AppletHost(new File(ARGS.length > 0 ? ARGS[0] : "."), params, System.out);
		final Frame frame = new Frame("AWTTreeApplet");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent WE) { frame.dispose(); }
		});
		frame.add(host.start(new AWTTreeApplet()));
		frame.setSize(300, 400);
		frame.setVisible(true);
	}

	public boolean isActive() { return true; }

	public URL getDocumentBase() { return this.urlBase; }

	public URL getCodeBase() { return this.urlBase; }

	public String getParameter(final String SNAME) { return this.propParams.getProperty(SNAME); }

	public AppletContext getAppletContext() { return this; }

	public void appletResize(final int IWIDTH, final int IHEIGHT) { this.applet.setSize(IWIDTH, IHEIGHT); }

	public AudioClip getAudioClip(final URL URL) { return null; }

	/** loads the image completely before it is returned, as the applet paints at once. */
	public Image
		getImage(final URL URL)
	{
		Image img = Toolkit.getDefaultToolkit().getImage(URL);
		MediaTracker tracker = new MediaTracker(this.applet);
		tracker.addImage(img, 0);
		try
		{
			tracker.waitForID(0);
		}catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return img;
	}

	public Applet getApplet(final String SNAME) { return null; }

	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(this.applet)); }

	public void showDocument(final URL URL) { this.showDocument(URL, "_self"); }

	public void showDocument(final URL URL, final String STARGET) { this.out.println("showDocument " + URL + " " + STARGET); }

	public void showStatus(final String SSTATUS) { }

	public void setStream(final String SKEY, final InputStream STREAM) { }

	public InputStream getStream(final String SKEY) { return null; }

	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
