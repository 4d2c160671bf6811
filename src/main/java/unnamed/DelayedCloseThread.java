package unnamed;

/**
 * Waits briefly, then reactivates the views of the session that are not busy.
 */
public final class DelayedCloseThread extends Thread {

  /**
   * Session whose views are reactivated
   */
  private ComponentSet session;

  /**
   * Constructs the delayed close thread object
   *
   * @param _session the session whose views are reactivated
   */
  public DelayedCloseThread(final ComponentSet _session) {
    super();
    try {
      // The thread is non-daemon, so the JVM waits for it to finish. If the security check refuses
      // either setting, the error is logged and the thread keeps its default settings.
      super.setDaemon(false);
      super.setPriority(Thread.MIN_PRIORITY);
    } catch (SecurityException ex) {
      Logger2.getInstance().logThrowable(ex, 3);
    }
    session = _session;
  }

  /**
   * Waits, then activates each view that is not busy.
   *
   */
  public void run() {
    try {
      // An interrupted wait is logged, and the activation still proceeds.
      Thread.sleep(500);
    } catch (InterruptedException ex) {
      Logger2.getInstance().logThrowable(ex, 4);
    }

    final ComponentSet ev = session;
    final Observer sc = ev.gridView;
    // Busy views are skipped, not retried. A failure in one view does not stop the others.
    if (!sc.isBusy()) {
      try {
        sc.setActive(true);
      } catch (ServiceException ex) {
    	  Logger2.getInstance().logThrowable(ex, 3);
      }
    }
    final Observer dv = ev.dataView;
    if (!dv.isBusy()) {
      try {
        dv.setActive(true);
      } catch (ServiceException ex) {
    	  Logger2.getInstance().logThrowable(ex, 3);
      }
    }
    final Observer en = ev.treeView;
    if (!en.isBusy()) {
      try {
        en.setActive(true);
      } catch (ServiceException ex) {
    	  Logger2.getInstance().logThrowable(ex, 3);
      }
    }
    // Releases the session once all three views are handled.
    session = null;
  }
}
