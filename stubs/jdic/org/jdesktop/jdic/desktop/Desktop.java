/*
 * Stand-in for JDIC (JDesktop Integration Components), org.jdesktop.jdic.desktop.Desktop, which no
 * Maven repository serves. Only the members DesktopLauncher calls; the work goes to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.net.URL;

public final class Desktop {

    private Desktop() {
    }

    /** Opens the file with the program the system associates with it. */
    public static void open(File file) throws DesktopException {
        try {
            java.awt.Desktop.getDesktop().open(file);
        } catch (Exception e) {
            throw new DesktopException(String.valueOf(e.getMessage()));
        }
    }

    /** Shows the URL in the system browser. */
    public static void browse(URL url) throws DesktopException {
        try {
            java.awt.Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            throw new DesktopException(String.valueOf(e.getMessage()));
        }
    }
}
