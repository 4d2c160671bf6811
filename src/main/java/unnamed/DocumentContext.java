package unnamed;

import java.awt.Image;
import java.io.IOException;

/**
 * Kontext-Informationen zur Anzeige von Dokumenten.
 */
public interface DocumentContext {

	/** Setzt den Kontext zurück. */
	void reset();

	/**
	 * Liefert das Bild zum gegebenen Namen.
	 * @param name Name des Bildes
	 * @return Image
	 * @throws IOException wenn das Bild nicht geladen werden kann
	 */
	Image getImage(String name) throws IOException;

	/**
	 * Liefert die Namen der Einträge.
	 * @return String[]
	 */
	String[] getKeys();
} // DocumentContext
