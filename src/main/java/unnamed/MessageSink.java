package unnamed;

/**
 * Receives what a background job (an export, a transport, the applet navigator) has to tell the
 * window that started it: a finished file to show, or an error message.
 */
public interface MessageSink {

	/**
	 * Hands over the path of a finished file (or a page to show).
	 */
	public void removeValue(String path);

	/**
	 * Shows an error: title is a message key such as "DtError00", message the details.
	 */
	public void showErrorMessage(String title, String message);
}
