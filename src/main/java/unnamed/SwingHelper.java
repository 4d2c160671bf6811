/*
 * Wrappers over Swing and AWT for focus-traversal setup, listener cleanup when containers are
 * removed, clipboard copy, frame maximizing and image encoding, plus a factory for the
 * DocumentOpener. Most methods ignore a null component or return false for it. The two key sets
 * built in the constructor are shared by every container passed to onContainerAttached.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public class SwingHelper extends PlatformHooks {
	
	
	/**
	 * Hold only plain Tab and Shift+Tab on key press; onContainerAttached installs them as a
	 * container's complete traversal key sets.
	 */
	private final transient Set backwardKeys;
	
	private final transient Set forwardKeys;

	protected SwingHelper() throws ClassNotFoundException {
		Class.forName("java.awt.event.MouseWheelListener");	// fails without mouse wheel support
		backwardKeys = new HashSet();
		forwardKeys = new HashSet();
		(forwardKeys).add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false));
		(backwardKeys).add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK, false));
	}
	
	
	public final void onComponentChanged(JComponent component, boolean enabled) {
		if (component != null) {
			component.setFocusable(enabled);
		}
	}
	
	
	public final void onComponentDetached(Component component) {
		if (component != null) {
			// Focus moves to the previous component so it does not stay on one being removed.
			component.transferFocusBackward();
		}
	}
	
	
	public final void onContainerAttached(Container container) {
		if (container != null) {
			container.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			container.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
		}
	}
	
	
	public final void onContainerChanged(Container container, boolean accept) {
		if (container != null) {
			// true installs an empty set, so Tab and Shift+Tab reach the container's components as
			// ordinary keys; false passes null, which makes the container inherit the keys from
			// its parent again.
			final Set nullOrEmpty = (accept ? Collections.EMPTY_SET : null);
			container.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, nullOrEmpty);
			container.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, nullOrEmpty);
		}
	}
	
	
	public final void onContainerDetached(Container container) {
		if (container != null) {
			// Recurses through every nested container and strips all mouse wheel listeners from
			// each JScrollPane below the given container; the container itself is not checked.
			for (int i = 0, leng = container.getComponentCount(); i < leng; i++) {
				Component nextComponent;
				if (!((nextComponent = container.getComponent(i)) instanceof Container)) {
					continue;
				}
				if (nextComponent instanceof JScrollPane) {
					final MouseWheelListener[] listener = nextComponent.getMouseWheelListeners();
					for (int k = 0, lenk = listener == null ? 0 : listener.length; k < lenk; k++) {
						nextComponent.removeMouseWheelListener(listener[k]);
					}
				}
				onContainerDetached((Container) nextComponent);
			}
		}
	}
	
	
	public final void onButtonChanged(AbstractButton button, int horizontalTextPosition) {
		if (button != null) {
			// The int is applied as the icon-to-text gap in pixels.
			button.setIconTextGap(horizontalTextPosition);
		}
	}
	
	
	public final void onProgressChanged(JProgressBar progressBar, boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		}
	}
	
	
	public final boolean isFocusable(Component component) {
		return component != null && component.isFocusable();
	}
	
	
	public final void copySelection(JTextComponent component) {
		if (component != null) {
			TransferHandler transferable;
			// The transfer handler writes to the system clipboard directly; with no handler, or
			// when clipboard access is denied, the component's own copy is used.
			if ((transferable = component.getTransferHandler()) == null) {
				component.copy();
			} else {
				try {
					transferable.exportToClipboard(component, component.getToolkit().getSystemClipboard(),
							TransferHandler.COPY);
				} catch (SecurityException throwable) {
					Logger2.getInstance().logThrowable(throwable, 0);
					component.copy();
				}
			}
		}
	}
	
	
	public final boolean isMaximized(JFrame frame) {
		// Exact comparison: a frame maximized in one direction only, or with other state bits set,
		// counts as not maximized.
		return frame != null && frame.getExtendedState() == JFrame.MAXIMIZED_BOTH;
	}
	
	
	public final void maximizeFrame(JFrame frame) {
		if (frame != null) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
	}
	
	
	public final String[] getEncoderNames() {
		final String[] sourceList = ImageIO.getWriterFormatNames();
		int targetLeng = 0;
		// Compacts the ImageIO list in place: names are lowercased, those over three characters
		// dropped and repeats skipped by comparing against the kept prefix. Example: JPG, jpg,
		// jpeg, PNG gives jpg, png. The write index never passes the read index, so no unread name
		// is overwritten.
		for (int i = 0, leng = sourceList == null ? 0 : sourceList.length; i < leng; i++) {
			final String format = StringUtils.toStringOrEmpty(sourceList[i]).toLowerCase(StringUtils.getLocale());
			if (format.length() > 3) {		// keep only short format names
				continue;
			}
			boolean isDuplicate = false;
			for (int k = 0; k < targetLeng && !(isDuplicate = format.equals(sourceList[k])); k++);
			if (!isDuplicate) {
				sourceList[targetLeng++] = format;
			}
		}
		final String[] targetList = new String[targetLeng];
		System.arraycopy(sourceList, 0, targetList, 0, targetLeng);
		return targetList;
	}
	
	
	public final boolean isNumpadKey(KeyEvent event) {
		return event != null && event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD;
	}
	
	
	public final void saveImage(BufferedImage image, String imageFormatName, OutputStream targetFile)
							throws IOException {
		ImageIO.write(image, imageFormatName, targetFile);
	}
	
	
	public DocumentOpener createCallbacks() {
		DocumentOpener instance = null;
		try {
			// If DesktopLauncher cannot be loaded at runtime, the error is logged and null
			// returned, so callers must allow for no opener.
			instance = new DesktopLauncher();
		} catch (NoClassDefFoundError throwable) {
			Logger2.getInstance().logThrowable(throwable, 0);
		}
		return instance;
	}

}
