package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Tee'd Print stream
 *
 * Print output will be outputted both to the specified Print stream and to the os OutputStream passed to super constructor
 */

public final class TeePrintStream extends PrintStream {

    private final PrintStream secondary;

    public TeePrintStream(OutputStream os, PrintStream secondary) {
        super(os);
        this.secondary = secondary;
    }

    /**
     * Bytes reach secondary before the primary stream. A null secondary makes this behave as a
     * plain PrintStream.
     */
    public final void write(byte[] buf, int off, int len) {
        if (secondary != null) {
            secondary.write(buf, off, len);
        }
        super.write(buf, off, len);
    }
}
