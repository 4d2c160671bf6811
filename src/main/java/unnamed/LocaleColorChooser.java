/*
 * Swing color chooser whose getLocale always returns the JVM default locale.
 */
package unnamed;

import java.util.Locale;

import javax.swing.JColorChooser;

public final class LocaleColorChooser extends JColorChooser {

	public final Locale getLocale() {
		return Locale.getDefault();
	}
}
