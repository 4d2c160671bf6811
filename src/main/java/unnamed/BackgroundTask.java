/*
 * Base thread for work that reports back to an ErrorReporter. Subclasses implement doWork and call
 * reportStatus, reportMessage and finishWithResult, which forward to whichever listener is set at
 * that moment. awaitCompletion sets joinRequested before joining. finishWithResult reads that
 * flag, so when a caller is already waiting the listener is told a joiner exists and is never
 * passed success. finishWithResult also sets done, which is what awaitCompletion returns.
 */
package unnamed;

public abstract class BackgroundTask extends Thread {

	/**
	 * Not volatile; awaitCompletion reads it only after join returns, and a completed Thread.join
	 * makes the thread's writes visible.
	 */
	private boolean done = false;
	public volatile boolean joinRequested = false;
	public int errorCode = -1, messageCode = -1;
	public volatile ErrorReporter listener;

	public BackgroundTask(ErrorReporter listener) {
		this.listener = listener;
	}

	public abstract String doWork();
	
	public void clearListener() {
	  listener = null;
	}
	
	/**
	 * Waits for the background thread to finish, at most 10 sec. unless block is set.
	 * @return true if the task has finished with a result, otherwise false.
	 */
	public final boolean awaitCompletion(boolean block) {
		final boolean result;
		joinRequested = true;
		try {
			if (block)
			  super.join();
			else
			  super.join(10000);
			// After the timed join this is still false if the thread has not reached
			// finishWithResult within 10 seconds.
			result = done;
		}
		catch (InterruptedException e) {
			Logger2.getInstance().logThrowable(e, 4);
			return false;
		}
		return result;
	}
	
	public final boolean isJoinRequested() {
	  return joinRequested;
	}
	
	public final void finishWithResult(String s, boolean success) {
		// Both fields are read once, so a concurrent clearListener or awaitCompletion cannot
		// change them between the null check and the call.
		final boolean haveJoin = this.joinRequested;
		final ErrorReporter l = listener;
	  if (l != null)
      l.reportFromThread(s, this, !haveJoin && success, haveJoin);
	  
		done = true;
    // Both codes are reset to -1, so a finished task no longer shows the last status or message it
    // reported.
    errorCode = -1;
    messageCode = -1;
	}

  public final void reportStatus(int what, String s, boolean stopPolling) {
    errorCode = what;
    if (listener != null)
      listener.reportWithFlag(errorCode, s, this, stopPolling);
  }

  public final void reportMessage(int what, String s) {
    messageCode = what;
    if (listener != null)
      listener.report(messageCode, s, this);
  }

}
