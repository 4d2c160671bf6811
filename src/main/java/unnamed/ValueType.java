package unnamed;

/**
 * Closed set of fifteen constants; the constructor is private so no other codes exist.
 */
public final class ValueType {

	/**
	 * statische Aliases
	 */
	public static final ValueType KIND_A = new ValueType(0), KIND_B = new ValueType(
			1), KIND_C = new ValueType(2), KIND_D = new ValueType(3), KIND_E = new ValueType(
			4), KIND_F = new ValueType(5), KIND_G = new ValueType(6), KIND_H = new ValueType(
			7), KIND_I = new ValueType(8), KIND_J = new ValueType(9), KIND_K = new ValueType(
			10), KIND_L = new ValueType(11), KIND_M = new ValueType(12), KIND_N = new ValueType(
			13), KIND_O = new ValueType(14);

	/**
	 * übersetzt interne Schlüssel in Status-Indizes des Kontexts
	 * 
	 * @param data
	 *            der Userkontext (kann auch „null“ sein)
	 * @return Statuswert, 0 ohne Kontext
	 */
	public final int lookup(final Session2 data) {

		final int ret;
		switch (code) {
		case 0:
			ret = 0;
			break;
		case 1:
			ret = 0;
			break;
		case 2:
			ret = 0;
			break;
		case 3:
			ret = 0;
			break;
		case 4:
			ret = 2;
			break;
		case 5:
			ret = 13;
			break;
		case 6:
			ret = 15;
			break;
		case 7:
			ret = 4;
			break;
		case 8:
			ret = 14;
			break;
		case 9:
			ret = 17;
			break;
		case 10:
			ret = 1;
			break;
		case 11:
			ret = 3;
			break;
		case 12:
			ret = 9;
			break;
		case 13:
			ret = 1;
			break;
		case 14:
			ret = 4;
			break;
		default:
			ret = -1;
			break;
		}

		// Without a context the result is always 0. Otherwise the mapped index goes to
		// getStatusCode, e.g. KIND_F (code 5) asks for 13. Codes 0–3 all map to 0, 10 and 13 to 1,
		// and 7 and 14 to 4.
		return data == null ? 0 : data.getStatusCode(ret);
	}

	public final boolean equals(Object obj) {
		return (obj instanceof ValueType)
				&& (((ValueType) obj).code == code);
	}

	public final int hashCode() {
		// Distinct for every code and consistent with equals, e.g. code 3 gives 49152.
		return code * 0x4000;
	}

	private final int code; // interner Index

	/**
	 * nur gültige Konstruktion durch Aliases, daher privat
	 * 
	 * @param t
	 *            Index
	 */
	private ValueType(int t) {
		code = t;
	}

}
