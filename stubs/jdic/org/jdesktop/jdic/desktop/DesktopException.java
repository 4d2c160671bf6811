/*
 * Stand-in for JDIC's org.jdesktop.jdic.desktop.DesktopException (see Desktop.java here).
 */
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {

    public DesktopException(String message) {
        super(message);
    }
}
