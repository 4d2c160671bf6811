/*
 * Builds a Session2 on its own thread: a DemoLogonProcess, wrapped in an AutoLoginConnection when
 * a non-blank user name was given. start also launches a WelcomeThread, and getContext blocks
 * until run ends, returning null if construction threw.
 */
package unnamed;

public final class AsyncLoader extends Thread implements ThreadProvider {
	
	
	private Session2 result;

	private String sourceName;
	
	
	public AsyncLoader(String prefilledUserName) {
		result = null;
		sourceName = prefilledUserName;
	}
	
	
	public final void run() {
		try {
			result = (StringUtils.isBlank(sourceName) ? new DemoLogonProcess() :
								(new AutoLoginConnection(new DemoLogonProcess(), sourceName)));
		} catch (ServiceException throwable) {
			Logger2.getInstance().logThrowable(throwable, 3);
		}
		sourceName = null;
	}


	public final void start() {
		super.start();
		(new WelcomeThread()).start();
	}


	public final Session2 getContext() {
		try {
			super.join();
		} catch (InterruptedException throwable) {
			Logger2.getInstance().logThrowable(throwable, 3);
		}
		return result;
	}


	public final Thread getThread() {
		return this;
	}

}
