package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Interface which details object to load resources.
 */
public interface DocumentOpener {
	
	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

		/**
		 * Loads the document contained in the file stored on the user's local
		 * system.
		 * 
		 * @param	flFile	The local document file
		 * @throws	IOException	if anything goes wrong reading the file
		 */
		public void loadFile(File flFile)
		throws IOException;

		/**
		 * Loads the document specified by the <code>URL</code>.
		 * 
		 * @param	urlDocument	The document <code>URL</code>
		 * @throws	IOException	if anything goes wrong reading the URL.
		 */
		public void loadUrl(URL urlDocument)
		throws IOException;
	
} // DocumentOpener
