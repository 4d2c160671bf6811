/*
 * Reads one line from an input stream on a separate thread and hands it over afterwards. start
 * launches the thread, and getOutput waits for it, rethrows any read error and returns the
 * collected text.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class StreamCollector implements Runnable {
	private final InputStream stream;
	private StringBuffer output;
	private IOException error;
	private Thread thread;

	public StreamCollector(InputStream input) {
		stream = input;
		output = null;
		error = null;
		thread = null;
	}

	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Without start the text is empty. After a successful join the thread is cleared, so later
	 * calls return the same text at once.
	 */
	public final String getOutput() throws IOException {
		if (thread != null) {
			try { thread.join(); } catch (InterruptedException e) { throw ExceptionFactory.getInstance().wrapIO(e); }
			if (error != null) { throw error; }
			thread = null;
		}

		return output == null ? "" : output.toString();
	}

	// collects the characters up to the first line feed or the end of the stream
	public final void run() {
		this.output = new StringBuffer();

		try {
			int read;
			// A carriage return before the line feed stays in the output.
			while(stream != null && (read = stream.read()) != 10 && read != -1) {
				output.append((char)read);
			}
		} catch (IOException e) {
			error = e;
		}

	}
}
