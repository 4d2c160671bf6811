package unnamed;

import java.awt.Image;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the ability to procure references to queried images and manage a cache with loaded images.
 */
public final class ImageCache implements DocumentContext {

	/**
	 * Maps the requested ID string to its decoded image. Fallback images are stored too, so a
	 * failed ID is not fetched again until the cache is cleared.
	 */
	Map cache;

	Session2 resolver;

	Process store;

	MessageSink errorLog;

	/**
	 * Creates a new instance and initializes the internal cache.
	 */
	public ImageCache(Session2 resolver, Process store, MessageSink errorLog) {
		super();
		cache = new HashMap();
		entries = cache;
		this.errorLog = errorLog;
		this.resolver = resolver;
		this.store = store;
	}

	/**
	 * Does nothing; the cache is only emptied by replaceStore with unique set.
	 */
	public final void reset() {
	}

	/**
	 * Sets the data store of this instance and optionally resets the cache.
	 * 
	 * @param store  The new parent data store of this instance.
	 * @param unique Indicates whether the cache of this instance should be cleared.
	 */
	public final void replaceStore(Process store, boolean unique) {
		this.store = store;
		if (unique)
			cache.clear();
	}

	/**
	 * Attains a reference to a requested image using its ID.
	 * 
	 * @return The specified image found by the provided ID.
	 * @throws IOException If the image scheme is invalid or the data cannot be procured.
	 */
	public final Image getImage(String directory) throws IOException {
		// A cached value that is not an Image counts as a miss.
		Object value = cache.get(directory);
		Image image;
		if (value instanceof Image)
			image = (Image) value;
		else {
			final int key = StringUtils.toInt((Object) directory);
			// The store is asked first. The resolver is asked for record type 90 only when the
			// store has nothing for the key.
			BinaryData data = store.findSubProcess(key);
			try {
				if (data == null)
					data = (BinaryData) resolver.getRecord(90, key);
				image = KernResources.decodeImage(data.getBytes());
				cache.put(directory, image);
			} catch (ServiceException serviceException) {
				// On a service failure the delete icon is cached and returned in place of the
				// image. The error is logged and recorded under "DtError00". Only an unreadable
				// fallback resource raises an IOException.
				try {
					// Load replacement through a delete icon.
					byte[] bytes = StringUtils.readResource(StringUtils.resourcePath("kern/resources/delete"),
							"kern/resources/delete", true);
					image = KernResources.decodeImage(bytes);
					cache.put(directory, image);
					// Log the error and report it.
					Logger2.getInstance().logThrowable(serviceException, 3);
					errorLog.showErrorMessage("DtError00", StringUtils.joinWithBr(serviceException.messages));
				} catch (IOException ioException) {
					throw ExceptionFactory.getInstance().wrapIO(ioException);
				}
			}
		}
		previous = current;
		current = image;
		target = directory;
		return image;
	}

	public final String[] getKeys() {
		return new String[0];
	}

	/**
	 * Stores the given ID at the given index of the array and returns the array. If there is no array, it is newly allocated; if the index
	 * is outside the array, a larger copy is made.
	 * 
	 * @param array  The current array.
	 * @param index  The index to store the code at.
	 * @param code   The code to store.
	 * @return The newly allocated or copied array, with the new element.
	 */
	static int[] appendId(int[] array, int index, int code) {
		// Grows in steps of 10 slots: a 10-element array and index 10 give a 20-element copy with
		// slots 0 to 9 kept. A null or empty array gets 10 fresh slots. The index must be below
		// the resulting length.
		int[] result;
		int count = (array == null) ? 0 : array.length;
		if (count == 0) {
			result = new int[10];
		} else if (index < count)
			result = array;
		else {
			Logger2.getInstance().logMessage("ID " + code + " does not fit the data-size!", 4);
			result = new int[count + 10];
			System.arraycopy(array, 0, result, 0, count);
		}
		result[index] = code;
		return result;
	}

	// Members the process chart (ActivityDialog) uses.

	/** The cache map (the same map as cache), released with the chart. */
	Map entries;

	/** The image returned last and the one before, and the id asked for last. */
	Image current, previous;
	String target;

	/**
	 * Makes the cache the image source of the description editor (KtTitle15) of a dialog.
	 */
	public final void attach(ComponentNode dialog) {
		ComponentNode editor = dialog == null ? null : dialog.findByKey("KtTitle15");
		if (editor != null)
			editor.setAttributeByKey(AttributeKey.path, this);
	}

	/**
	 * Same as replaceStore.
	 */
	public final void setModel(Process store, boolean unique) {
		replaceStore(store, unique);
	}
}
