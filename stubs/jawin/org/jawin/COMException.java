/*
 * STAND-IN for org.jawin.COMException of the Jawin COM bridge (not on Maven Central): the error of
 * a COM call. Only the members the program uses. See DispatchPtr.
 */
package org.jawin;

public class COMException extends RuntimeException {

	public COMException(String message) {
		super(message);
	}
}
