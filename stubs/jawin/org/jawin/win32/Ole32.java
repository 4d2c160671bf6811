/*
 * STAND-IN for org.jawin.win32.Ole32 of the Jawin COM bridge: COM start and end for the calling
 * thread; nothing to do without COM. See org.jawin.DispatchPtr.
 */
package org.jawin.win32;

import org.jawin.COMException;

public final class Ole32 {

	private Ole32() {
	}

	public static void CoInitialize() throws COMException {
	}

	public static void CoUninitialize() throws COMException {
	}
}
