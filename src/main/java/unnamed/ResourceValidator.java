package unnamed;

/**
 * Checks the input of the resource dialog when it is confirmed (action 1): the short text must
 * not be empty, and the certificate validity and the amounts must be numbers.
 */
public final class ResourceValidator implements InputHandler {

	/** The session of the dialog; cleared by reset. */
	Session2 session;

	private static final String[] NUMBER_KEYS = {"DlCertV00", "_R201", "_R206", "_R211"};

	public ResourceValidator(Session2 session) {
		super();
		this.session = session;
	}

	public final void reset() {
		this.session = null;
	}

	/**
	 * Only action 1 is checked; every other action passes. A failed check shows a message and puts
	 * the focus on the field.
	 */
	public final boolean dispatch(int action, ComponentNode dialog) {
		if (action != 1 || dialog == null) {
			return true;
		}
		ComponentNode name = dialog.findByKey("DlShort00");
		// the verifier runs before the fields are read back: read the typed text first
		if (name != null) {
			name.isValid();
		}
		if (name != null && StringUtils.isBlank(StringUtils.toStringOrEmpty(name.getValue()))) {
			name.hide();
			XmlDialogs.showInformation(dialog, "DtInfo00", Resources.getString("DlNoNam00"));
			return false;
		}
		for (int i = 0; i < NUMBER_KEYS.length; i++) {
			ComponentNode field = dialog.findByKey(NUMBER_KEYS[i]);
			if (field != null) {
				field.isValid();
			}
			String text = field == null ? "" : StringUtils.toStringOrEmpty(field.getValue()).trim();
			if (text.length() > 0 && !isNumber(text)) {
				field.hide();
				XmlDialogs.showInformation(dialog, "DtInfo00", Resources.getString("DlNumbe00"));
				return false;
			}
		}
		return true;
	}

	private static boolean isNumber(String text) {
		try {
			Double.parseDouble(text.replace(',', '.'));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
