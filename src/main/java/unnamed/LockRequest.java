/*
 * Holds one table-and-row lock through a DataAccess and renews it. acquire makes no call on the
 * DataAccess; it records the table, row and a description and starts a watchdog thread. Nine
 * minutes later that thread calls fetchFormatted and starts a successor, repeating until the
 * request is finished. release marks the request finished and calls fetchNamed. requestCancel only
 * marks it finished with a pending cancel, and retry then calls fetchFormatted and restarts the
 * watchdog. The volatile flags are shared with the watchdog threads, and a watchdog that is no
 * longer the stored one exits, so only the newest renews.
 */
package unnamed;

public final class LockRequest implements Runnable {

    /**
     * True whenever no lock is held or renewal must stop; it starts true.
     */
    public volatile boolean finished;

    private final DataAccess lockClient;

    private final HostContext lockListener;

    private int table;

    private int row;

    private volatile boolean pendingCancel;

    private volatile Thread watchdog;

    private String lockDescription;

    /**
     * Created in the constructor, so its stack trace shows where the request was built. It is
     * logged instead of the caught ServiceException.
     */
    private final IllegalArgumentException trace;


    public LockRequest(DataAccess bh, HostContext msgLstnr) {

	super();

	// A null client is only reported; later methods check lockClient before using it.
	if(bh == null)
	    Logger2.getInstance().reportError("Keine NULL-Werte in Parameter\u00fcbergabe erlaubt!", 4);

	finished = true;
	pendingCancel = false;

	row     = -1; 
	table = -1;
	lockClient = bh;
	lockListener = msgLstnr;

	trace = new IllegalArgumentException();
	lockDescription = null;

    }


    public final boolean release() {
	boolean success = true;
	// An already finished request returns true without any call. finished is set before fetchNamed
	// so a watchdog will not renew even if the call fails.
	if(lockClient != null && !finished) {

	    finished = true;

	    try {
		lockClient.fetchNamed(table, row);
	    } catch(RuntimeException re) {
		Logger2.getInstance().logThrowable(re, 5);
		success = false;
	    } catch(ServiceException rue) {
		Logger2.getInstance().logThrowable(trace, 3); 
		success = false;
	    }

	}

	return success;

    }


    public final void acquire(int view, int idx, Object descr) throws ServiceException {

	// A different table or row releases the current lock first. Invalid arguments are checked
	// after that, so a failing call still gives up the old lock. The same pair is re-armed, and
	// its old watchdog exits because watchdog then names the new thread.
	if(!finished)
	    if(table != view || row != idx)
		release();

	if(view < 0 || idx < 0 || lockClient == null)
	    throw new ServiceException(Resources.getString("X1Lock02"));

	table = view;
	row = idx;

	// Example: descr "Order" with idx 7 gives "Order (7)"; a null descr gives "[7]".
	if(descr == null)
	    lockDescription = new StringBuffer().append('[').append(idx).append(']').toString();
	else
	    lockDescription = new StringBuffer().append(descr.toString()).append(" (").append(idx)
	    .append(')').toString();

	finished = false;
	pendingCancel = false;

	startWatchdog();


    }


    private void startWatchdog() {

	final Thread refresher = new Thread(this);
	try {
	    // A non-daemon thread keeps the JVM running while it sleeps. A SecurityException here is
	    // only logged and the thread still starts.
	    refresher.setDaemon(false);
	    refresher.setPriority(Thread.MAX_PRIORITY);
	} catch(SecurityException se) {
	    Logger2.getInstance().logThrowable(se, 3);
	}

	watchdog = refresher;
	refresher.start();

    }


    public final void requestCancel() {

	if(!finished) {
	    // No call reaches the client. pendingCancel tells retry that this request was cancelled
	    // rather than released.
	    pendingCancel = true;
	    finished = true;
	}

    }


    public final String retry() {
	String msg = null;

	// Returns null on success or when nothing is pending. On failure it returns a message and
	// leaves both flags set, so retry can be called again.
	if(finished && pendingCancel && lockClient != null) {
	    try {
		lockClient.fetchFormatted(table, row);

		finished = false;
		pendingCancel = false;

		startWatchdog();

	    } catch(ServiceException rue) {
		Logger2.getInstance().logThrowable(trace, 3); 

		msg = new StringBuffer().append(Resources.getStringOrDefault("DlTimeE00", describeLockError())).append(StringUtils.joinWithBr(rue.messages)).toString(); 
	    }
	}

	return msg;

    }


    // Renews the lock after nine minutes unless it has been released meanwhile.
    public final void run() {

	final int timeout;
	timeout = 9 * 60;
	try{
	    Thread.sleep(timeout * 1000L);
	} catch(InterruptedException ie) {
	    Logger2.getInstance().logThrowable(ie, 4);
	}

	// An interrupt is only logged and the checks below still run. A finished request or a
	// superseded watchdog does nothing more.
	if(finished || Thread.currentThread() != watchdog)
	    return;

	if(lockClient == null || table < 0 || row < 0) {
	    finished = true;
	    return;
	}

	try {
	    lockClient.fetchFormatted(table, row);

	    startWatchdog();

	} catch(ServiceException se) {
	    Logger2.getInstance().logThrowable(trace, 3);

	    // A failed renewal is treated like a cancel, so retry can try again, and the listener is
	    // sent the timeout message.
	    finished = true;
	    pendingCancel = true;

	    if(lockListener != null)
		lockListener.loadClass(new StringBuffer().append(Resources.getStringOrDefault("DlTimeE01", describeLockError())).append(Resources.getString("DlTimeE02")).toString());

	}
    }


    /**
     * Maps the table number to a resource key, most of them filled with the lock description.
     * Table 78 picks its key by whether the row is 16. An unknown table is logged and gives an
     * empty key. The chosen text is looked up once more through Resources.getString.
     */
    private String describeLockError() {
	String strObject;

	switch(table) {
	case 0:  strObject = Resources.getStringOrDefault("DlTimeE07", lockDescription);
	break;
	case 1:  strObject = Resources.getString("DlTimeE08");
	break;
	case 2:  strObject = Resources.getStringOrDefault("DlTimeE10", lockDescription);
	break;
	case 3:  strObject = Resources.getString("DlTimeE09");
	break;
	case 6:  strObject = Resources.getStringOrDefault("DlTimeE05", lockDescription);
	break;
	case 65: strObject = Resources.getStringOrDefault("DlTimeE04", lockDescription);
	break;
	case 68: strObject = Resources.getString("DlTimeE06");
	break;
	case 69: strObject = Resources.getString("DlTimeE12");
	break;
	case 71: strObject = Resources.getStringOrDefault("DlTimeE22", lockDescription);
	break;
	case 13: strObject = Resources.getStringOrDefault("DlTimeE18", lockDescription);
	break;
	case 10: strObject = Resources.getStringOrDefault("DlTimeE19", lockDescription);
	break;
	case 21: strObject = Resources.getStringOrDefault("DlTimeE13", lockDescription);
	break;
	case 19:
	case 23: strObject = Resources.getStringOrDefault("DlTimeE15", lockDescription);
	break;
	case 78: strObject = Resources.getString(row == 16 ? "DlTimeE26" : "DlTimeE27");
	break;
	case 75:
	case 24:
	case 76:
	case 25:
	case 33: strObject = Resources.getStringOrDefault("DlTimeE14", lockDescription);
	break;
	case 30: strObject = Resources.getStringOrDefault("DlTimeE17", lockDescription);
	break;
	case 31: strObject = Resources.getStringOrDefault("DlTimeE23", lockDescription);
	break;
	case 35: strObject = Resources.getString("DlTimeE11");
	break;
	case 39: strObject = Resources.getStringOrDefault("DlTimeE16", lockDescription);
	break;
	case 46: strObject = Resources.getStringOrDefault("DlTimeE21", lockDescription);
	break;
	case 47:
	case 50: strObject = Resources.getStringOrDefault("DlTimeE20", lockDescription);
	break;
	case 63: strObject = Resources.getStringOrDefault("DlTimeE24", lockDescription);
	break;
	case 72: strObject = Resources.getStringOrDefault("DlTimeE25", lockDescription);
	break;
	default: strObject = "";
	Logger2.getInstance().logMessage(new StringBuffer().append("invalid table for locking: ").append(table).toString(), 4); 
	}
	return Resources.getString(strObject);

    }

}
