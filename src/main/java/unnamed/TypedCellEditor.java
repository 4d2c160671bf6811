package unnamed;

import java.math.BigDecimal;
import java.sql.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Cell editor that converts the edited text to the value class of the field's FormattedDocument.
 */
public final class TypedCellEditor
	extends DefaultCellEditor {

	/** Indicates whether blank input yields a null value. */
	private final transient boolean allowNull;

	/** Contains the reference to the value type's class. */
	private final transient Class valueType;

	/**
	 * Creates a new type aware default editor.
	 * @param component the swing component
	 * @param valueClass the value class
	 * @param nullable <code>true</code> to allow nullable values
	 */
	public TypedCellEditor(JTextField component, Class valueClass,
		boolean nullable) {
		super(component);
		allowNull = nullable;
		// Without a FormattedDocument the value type stays null and values are returned
		// unconverted, apart from the blank check.
		valueType = (component == null || !(component.getDocument()
			instanceof FormattedDocument)) ? null : ((FormattedDocument)
				component.getDocument()).valueClass;
	}

	public final Object getCellEditorValue() {
		Object result = super.getCellEditorValue();
		// Blank input becomes null only for nullable editors; otherwise it is passed to the
		// converters below.
		if (allowNull && StringUtils.isBlank(StringUtils.toStringOrEmpty(result))) {
			result = null;
		} else if (valueType != null) {
			// Each class is loaded once and cached in the static fields. java.sql.Date must be
			// tested before java.util.Date, because the util test would also match the SQL
			// subclass.
			if (sqlDateClass == null ? ((sqlDateClass =
				loadClass("java.sql.Date")).isAssignableFrom(valueType)) :
				sqlDateClass.isAssignableFrom(valueType)) {
				result = new Date(StringUtils.toMillis(result, true));
			} else if (utilDateClass == null ? ((utilDateClass =
				loadClass("java.util.Date")).isAssignableFrom(valueType)) :
				utilDateClass.isAssignableFrom(valueType)) {
				result = new java.util.Date(StringUtils.toMillis(
					result, true));
			} else if (byteClass == null ? ((byteClass =
				loadClass("java.lang.Byte")).isAssignableFrom(valueType)) :
				byteClass.isAssignableFrom(valueType)) {
				result = ExceptionFactory.getInstance().box(
					StringUtils.toByte(result));
			} else if (shortClass == null ? ((shortClass =
				loadClass("java.lang.Short")).isAssignableFrom(valueType)) :
				shortClass.isAssignableFrom(valueType)) {
				result = ExceptionFactory.getInstance().box(
					StringUtils.toShort(result));
			} else if (integerClass == null ? ((integerClass =
				loadClass("java.lang.Integer")).isAssignableFrom(valueType)) :
				integerClass.isAssignableFrom(valueType)) {
				result = ExceptionFactory.getInstance().box(
					StringUtils.toInt(result));
			} else if (longClass == null ? ((longClass =
				loadClass("java.lang.Long")).isAssignableFrom(valueType)) :
				longClass.isAssignableFrom(valueType)) {
				result = ExceptionFactory.getInstance().box(
					StringUtils.toLong(result));
			} else if (doubleClass == null ? ((doubleClass =
				loadClass("java.lang.Double")).isAssignableFrom(valueType)) :
				doubleClass.isAssignableFrom(valueType)) {
				result = new Double(StringUtils.toDouble(result));
			} else if (floatClass == null ? ((floatClass =
				loadClass("java.lang.Float")).isAssignableFrom(valueType)) :
				floatClass.isAssignableFrom(valueType)) {
				result = new Float(StringUtils.toFloat(result));
			} else if (bigDecimalClass == null ? ((bigDecimalClass =
				loadClass("java.math.BigDecimal")).isAssignableFrom(valueType))
				: bigDecimalClass.isAssignableFrom(valueType)) {
				// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
				result = new BigDecimal(StringUtils.toStringOrEmpty(result));
			} else if (stringClass == null ? ((stringClass =
				loadClass("java.lang.String")).isAssignableFrom(valueType)) :
				stringClass.isAssignableFrom(valueType)) {
				// Strings are trimmed; types matching none of the branches are returned as the
				// editor gave them.
				result = StringUtils.toStringOrEmpty(result).trim();
			}
		}
		return result;
	}

	/** Contains the reference to the SQL date class. */
	private static Class sqlDateClass;

	/** Contains the reference to the utility date class. */
	private static Class utilDateClass;

	/** Contains the reference to the byte class. */
	private static Class byteClass;

	/** Contains the reference to the short class. */
	private static Class shortClass;

	/** Contains the reference to the integer class. */
	private static Class integerClass;

	/** Contains the reference to the long class. */
	private static Class longClass;

	/** Contains the reference to the double class. */
	private static Class doubleClass;

	/** Contains the reference to the float class. */
	private static Class floatClass;

	/** Contains the reference to the big decimal class. */
	private static Class bigDecimalClass;

	/** Contains the reference to the string class. */
	private static Class stringClass;

	/**
	 * A ClassNotFoundException is rethrown as NoClassDefFoundError, so the caller never has to
	 * handle the checked exception.
	 */
	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException error) {
			throw new NoClassDefFoundError(error.getMessage());
		}
	}
}
