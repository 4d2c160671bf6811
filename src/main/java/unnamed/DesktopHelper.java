/*
 * Opens files and browses URLs through the platform Desktop, serving itself as the DocumentOpener;
 * an action the desktop does not support is skipped without error.
 */
package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class DesktopHelper extends AppUiBase implements DocumentOpener {
	
	
	private final transient Desktop desktop;
	

	protected DesktopHelper() throws ClassNotFoundException {
		Class.forName("java.awt.Desktop");	// fails where java.awt.Desktop is unavailable
		desktop = Desktop.getDesktop();
	}
	
	
	/**
	 * Overrides the SwingHelper version, which builds a separate DesktopLauncher.
	 */
	public final DocumentOpener createCallbacks() {
		return this;
	}
	
	
	public final void loadFile(File resourceFile) throws IOException {
		if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
			desktop.open(resourceFile);
		}
	}
	
	
	public final void loadUrl(URL target) throws IOException {
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				desktop.browse(target.toURI());
			} catch (URISyntaxException throwable) {
				// URL-to-URI syntax errors are rethrown as IOException to fit the method
				// signature.
				throw ExceptionFactory.getInstance().wrapIO(throwable);
			}
		}
	}

}
