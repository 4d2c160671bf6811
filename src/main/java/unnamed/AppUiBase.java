/*
 * Hooks Swing start-up and global error handling: the Metal look and feel gets the Ocean theme,
 * and once onEvent registers a MainApplet, this object becomes the JVM-wide uncaught-exception
 * handler that logs each throwable and forwards those thrown from the application's own packages.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

public class AppUiBase extends SwingHelper implements Thread.UncaughtExceptionHandler {
	
	
	private MainApplet errorListener;
	

	protected AppUiBase() throws ClassNotFoundException {
		Class.forName("java.lang.Enum");	// fails on runtimes without enum support
		errorListener = null;
	}

	
	public final void onStartup() {
		// Re-setting the current Metal instance is what applies the new theme; other look and
		// feels are left alone.
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			MetalLookAndFeel.setCurrentTheme(new OceanTheme());
			try {
				UIManager.setLookAndFeel(UIManager.getLookAndFeel());
			} catch (UnsupportedLookAndFeelException throwable) {
				Logger2.getInstance().logThrowable(throwable, 4);
			}
		}
	}
	
	
	public final boolean isAltCharKey(KeyEvent event) {
		// Shift is required only for F10; the context-menu key matches with any modifiers.
		return event != null
		&& (event.getKeyCode() == KeyEvent.VK_CONTEXT_MENU
		|| event.getKeyCode() == KeyEvent.VK_F10
		&& event.isShiftDown());
	}
	
	
	public final void onEvent(MainApplet listener) {
		errorListener = listener;
		try {
			// Passing null clears the default handler; a SecurityException leaves the listener
			// stored but the handler unchanged.
			Thread.setDefaultUncaughtExceptionHandler(errorListener == null ? null : this);
		} catch (SecurityException throwable) {
			Logger2.getInstance().logThrowable(throwable, 0);
		}
	}
	
	
	public final void uncaughtException(Thread thread, Throwable throwable) {
		boolean unknownError = false;
		if (throwable != null) {
			final StackTraceElement[] trace = throwable.getStackTrace();
			for (int i = 0, leng = trace == null ? 0 : trace.length; i < leng; i++) {
				final StackTraceElement traceEntry = trace[i];
				final String traceName = traceEntry == null ? ""
										: StringUtils.toStringOrEmpty(traceEntry.getClassName());
				if (traceName.startsWith("de.garrivik.") || traceName.startsWith("ag.kern.")) {
					unknownError = true;
					break;
				}
			}
			Logger2.getInstance().logThrowable(throwable, 6);
		}
		if (errorListener != null && unknownError) {
			errorListener.reportError(throwable);
		}
	}
	
}
