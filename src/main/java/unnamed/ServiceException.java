package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Exception that carries a list of messages and may wrap a cause.
 */
public final class ServiceException extends InvocationTargetException {
    /**
     * The Vector constructor stores the caller's list itself, so later changes by the caller show
     * up here.
     */
    public final transient Vector messages;
    /**
     * No constructor sets this, so it stays 0 until assigned.
     */
    public transient byte severity;


    /**
     * Creates an exception without messages.
     */
    public ServiceException() {
        super();
        this.messages = new Vector();
    }

    /**
     * Construct a new exception with a short explanatory message
     * only.
     * @param message a short explanatory message
     */
    public ServiceException(final String message) {
        super();
        messages = new Vector();
        messages.addElement(message);
    }

    public ServiceException(final Vector messageList) {
        super();
        this.messages = messageList;
    }

    /**
     * Wraps a cause together with a short explanatory message.
     * @param cause the wrapped exception
     * @param message short explanatory message
     */
    public ServiceException(final Exception cause, final String message) {
        super(cause);
        this.messages = new Vector();
        messages.addElement(message);
    }

    /**
     * @return the collected messages joined into one text, or an empty
     * string when there are none
     */
    public String getMessage() {
        String result = "";
        if (!messages.isEmpty()) {
            // Only the collected messages are used; the wrapped cause's message is not included.
            result = StringUtils.brToNewline(StringUtils.joinWithBr(messages));
        }

        return result;
    }
}
