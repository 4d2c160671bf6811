package unnamed;

/**
 * This listener looks up the message describing the expected values of a document
 * 
 * @see ResultListener
 */
public final class ValueReporter implements ResultListener {
	/**
	 * Filled on first use; a concurrent first call only repeats the lookup and caches the same
	 * class.
	 */
	private static Class stringType;
	private static Class dateType;

	public ValueReporter() {
		super();
	}

	/**
	 * Looks up the message for the value class of the document.
	 * 
	 * @see unnamed.ResultListener#onResult(String, FormattedDocument)
	 */
	public final void onResult(String text, FormattedDocument source) {
		if (source != null) {
			String message;
			// Compared by identity, so a subclass of Date or another type falls through to the
			// range branch.
			if (source.valueClass == (stringType == null ? (stringType = classForName("java.lang.String")) : stringType))
				message = Resources.getStringOrDefault("DlMaskE00", String.valueOf(source.maxLength));
			else if (source.valueClass == (dateType == null ? (dateType = classForName("java.util.Date")) : dateType))
				message = Resources.getString("DlMaskE01");
			else
				message = Resources.getStringOrDefault("DlMaskE02", new StringBuffer().append(source.getMinimum()).append(" - ")
						.append(source.getMaximum()).toString());
			// shown as the rejecting text field's own handler (TextRejectHandler) shows it
			XmlDialogs.showError((ComponentNode) null, "DtError05", message);
		}

	}

	/**
	 * Tries to return the class for a name 
	 * 
	 * @return the class of that name
	 * @throws NoClassDefFoundError if the class is not available
	 */
	private static Class classForName(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException exc) {
			// Only the message of the ClassNotFoundException is carried over, not the exception
			// itself as cause.
			NoClassDefFoundError noClassDefFound = new NoClassDefFoundError(exc.getMessage());
			throw noClassDefFound;
		}
	}
}
