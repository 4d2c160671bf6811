/*
 * Declares three variants for reporting a message tied to a thread, taking a type code or flags.
 */
package unnamed;

public interface ErrorReporter {
    void reportFromThread(String message, Thread t,
                          boolean animateSelections, boolean exitWhenCanceled);

    void reportWithFlag(int type, String mesg,
                        Thread t, boolean animateSelections);

    void report(int type, String msg, Thread t);
}
