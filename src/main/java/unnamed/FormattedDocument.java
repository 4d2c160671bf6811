/*
 * Filters every edit of a Swing text model so that its text always fits one value type chosen by
 * valueClass: a day.month.year date, a length-limited string, or a number of a wrapper or
 * big-number class, with optional text bounds and a default text. insertString first reshapes
 * incoming text for the floating-point types, then builds the whole text the edit would produce,
 * offers it to the veto listeners, checks it against the type and bounds, and either commits it
 * through PlainDocument or passes the rejected input to valueListener. remove runs the matching
 * vetoes and date or range checks before deleting. getText shows the default text when the model
 * is empty and turns decimal commas into dots. The type classes are loaded once into static fields
 * and compared to valueClass by identity. The bound and default setters validate against the
 * valueClass current at the time of the call.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class FormattedDocument extends PlainDocument {

    /**
     * Selects which rules apply; null leaves only the veto listeners and the default-text
     * behaviour, and the field may be reassigned at any time.
     */
    public transient Class valueClass;
    /**
     * Checked only when valueClass is String; zero or less means no length limit.
     */
    public transient int maxLength;

    /**
     * Shown by getText while the model is empty, inserted by setDefaultText into an empty model,
     * and consulted by the date checks to decide whether an empty text is acceptable.
     */
    private transient String defaultText;
    /**
     * Upper bound kept as text; it is exclusive in isInRange and isWithinLimits, and null makes
     * the getters and isInRange fall back to limits of the value type.
     */
    private transient String maximum;
    /**
     * Lower bound kept as text; it is inclusive, and null falls back to type limits like the
     * maximum.
     */
    private transient String minimum;

    /**
     * Paired with removedText in insertString; the constructor sets it to -1.
     */
    private transient int removedOffset;
    /**
     * Set by remove to the characters it deleted and cleared by insertString.
     */
    private transient String removedText;

    /**
     * When true, numbers are typed with ',' and converted to '.' for parsing and for getText; the
     * constructor sets it only when the language of StringUtils.getLocale() is "de".
     */
    private transient boolean decimalComma;
    /**
     * Separates the day, month and year fields of date text; the constructor sets it to '.' and no
     * method here changes it.
     */
    private transient char decimalSeparator;
    /**
     * Maximum digits kept after the decimal separator when typing a number; insertString cuts
     * extra digits from the inserted text, and zero or less turns the cut off.
     */
    public transient int decimalPlaces;

    /**
     * Grows by copying on each add; null means no listeners, and the same listener may appear more
     * than once.
     */
    private transient VetoableChangeListener[] vetoListeners;

    /**
     * True only while this class hands text to PlainDocument.insertString, so getText can tell
     * those calls apart from outside reads.
     */
    private transient boolean inserting;
    private transient boolean pending;

    /**
     * When true, a number with a fraction is accepted only with a quarter-step ending such as
     * ",25" or ",75".
     */
    public transient boolean allowFraction;

    /**
     * When true, each newline in String text lowers the length limit by 3.
     */
    public transient boolean multiline;

    /**
     * Told about each rejected insertion with the text that was offered, except for vetoed inserts
     * and the dropped "0.0".
     */
    public transient ResultListener valueListener;

    /**
     * Class objects loaded on first use through classForName and then reused; each check compares
     * valueClass to them by identity, so a subclass of a listed class matches none of them.
     */
    private static Class dateClass;
    private static Class stringClass;
    private static Class byteClass;
    private static Class shortClass;
    private static Class integerClass;
    private static Class longClass;
    private static Class bigIntegerClass;
    private static Class floatClass;
    private static Class doubleClass;
    private static Class bigDecimalClass;
    private static Class numberClass;

    /**
     * Creates an untyped document with no length limit.
     */
    public FormattedDocument() {
        this(null);
    }

    /**
     * Creates a document for the given value class with no length limit.
     */
    public FormattedDocument(Class valueClass) {
        this(valueClass, 0);
    }

    /**
     * maxLength applies only when valueClass is String.
     */
    public FormattedDocument(Class valueClass, int maxLength) {
        this(valueClass, null, null, null, maxLength, null);
    }

    /**
     * valueClass is assigned before the setter calls because they read it; the null arguments only
     * clear the bounds and the default, and inserting a null default changes nothing.
     */
    private FormattedDocument(Class valueClass, String dftValue, String maximum, String minimum, int maxLength, String lang) {
        this.valueClass = valueClass;
        this.maxLength = maxLength;
        this.setMaximum(null);
        this.setMinimum(null);
        this.setDefaultText(null);
        decimalPlaces = 3;
        decimalComma = StringUtils.getLocale().getLanguage().toLowerCase(StringUtils.getLocale()).equals("de");
        multiline = false;
        removedText = null;
        removedOffset = -1;
        vetoListeners = null;
        decimalSeparator = '.';
        inserting = false;
        pending = false;
        allowFraction = false;
        valueListener = null;
    }

    /**
     * Null is ignored; each add builds a one-longer array, so listeners are called in the order
     * they were added.
     */
    public final void addVetoableChangeListener(VetoableChangeListener l) {
        if (l != null) {
            if (vetoListeners == null) {
                vetoListeners = new VetoableChangeListener[]{l};
            }
            else {
                VetoableChangeListener[] newList = new VetoableChangeListener[vetoListeners.length + 1];
                System.arraycopy(vetoListeners, 0, newList, 0, vetoListeners.length);
                newList[vetoListeners.length] = l;
                vetoListeners = newList;
            }
        }
    }

    /**
     * Validates before storing: a Date type needs a full date (year 100 or later), and a numeric
     * type must parse, so bad text throws NumberFormatException and leaves the old default in
     * place. Blank text passes the numeric check because parseNumber maps it to 0.
     */
    public final void setDefaultText(String defaultText) {
        if (defaultText != null) {
            if (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) {
                if (isValidDate(defaultText, true) == false) {
                    throw new NumberFormatException("default is not a valid date");
                }
            }
            else {
                if (valueClass != (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) &&
                    (valueClass != null)) {
                    parseNumber(defaultText);
                }
            }
        }
        this.defaultText = defaultText;
        // The default goes through the overridden insertString, so it meets the same vetoes and
        // type rules as typed text; a rejected default leaves the model empty and may reach
        // valueListener.
        if ((this.defaultText != null) && (super.getLength() == 0)) {
            try {
                insertString(0, this.defaultText, null);
            }
            catch (BadLocationException ex2) {
                Logger2.getInstance().logThrowable(ex2, 3);
            }
        }
    }

    /**
     * Returns the stored maximum or, when none is set, the largest value of the type as text; Long
     * and BigInteger share Long.MAX_VALUE, Double and BigDecimal share Double.MAX_VALUE, and
     * String, null or other classes give null.
     */
    public final String getMaximum() {
        if (maximum == null) {
            return
                (valueClass == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte")))) ?
                        String.valueOf(Byte.MAX_VALUE) :
                    (valueClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short")))) ?
                        String.valueOf(Short.MAX_VALUE) :
                    (valueClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))) ?
                        String.valueOf(Integer.MAX_VALUE) :
                    (valueClass == (longClass != null ? longClass : (longClass = classForName("java.lang.Long")))) ||
                    (valueClass == (bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger")))) ?
                        String.valueOf(Long.MAX_VALUE) :
                    (valueClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float")))) ?
                        String.valueOf(Float.MAX_VALUE) :
                    (valueClass == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) ||
                    (valueClass == (bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")))) ?
                        String.valueOf(Double.MAX_VALUE) :
                    (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) ?
                        "31.12.9999" :
                /* else */
                        null;
        }
        else {
            return maximum;
        }
    }

    /**
     * Checked the same way as the default text, but only stored; nothing compares it with the
     * minimum.
     */
    public final void setMaximum(String maximum) {
        if (maximum != null) {
            if (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) {
                if (isValidDate(maximum, true) == false) {
                    throw new NumberFormatException("maximum is not a valid date : " + maximum);
                }
            }
            else {
                if (valueClass != (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) &&
                    (valueClass != null)) {
                    parseNumber(maximum);
                }
            }
        }
        this.maximum = maximum;
    }

    /**
     * Returns the stored minimum or String.valueOf of the matching MIN_VALUE constant, grouped by
     * type exactly as in getMaximum; Date gives "01.01.0001".
     */
    public final String getMinimum() {
        if (minimum == null) {
            return
                (valueClass == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte")))) ?
                        String.valueOf(Byte.MIN_VALUE) :
                    (valueClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short")))) ?
                        String.valueOf(Short.MIN_VALUE) :
                    (valueClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))) ?
                        String.valueOf(Integer.MIN_VALUE) :
                    (valueClass == (longClass != null ? longClass : (longClass = classForName("java.lang.Long")))) ||
                    (valueClass == (bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger")))) ?
                        String.valueOf(Long.MIN_VALUE) :
                    (valueClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float")))) ?
                        String.valueOf(Float.MIN_VALUE) :
                    (valueClass == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) ||
                    (valueClass == (bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")))) ?
                        String.valueOf(Double.MIN_VALUE) :
                    (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) ?
                        "01.01.0001" :
                /* else */
                        null;
        }
        else {
            return minimum;
        }
    }

    /**
     * Validated like setMaximum; an invalid date throws NumberFormatException that names the
     * rejected text.
     */
    public final void setMinimum(String minimum) {
        if (minimum != null) {
            if (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) {
                if (isValidDate(minimum, true) == false) {
                    throw new NumberFormatException("minimum is not a valid date : " + minimum);
                }
            }
            else {
                if (valueClass != (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) &&
                    (valueClass != null)) {
                    parseNumber(minimum);
                }
            }
        }
        this.minimum = minimum;
    }

    /**
     * Checks the whole current text, read through super.getText so the default text is not
     * substituted. Date: empty text is valid only without a default, otherwise it must be a full
     * date within the bounds. With allowFraction on a numeric type, for instance Double with
     * decimal comma, "2,5" parses to 2.5, which is not whole, and passes through its ",5" ending.
     * Every other case returns true, and so does any case whose parse or read failed after being
     * logged.
     */
    public final boolean isValid() {
        if (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) {
            try {
                String sVal;
                if ((sVal = StringUtils.toStringOrEmpty((Object)super.getText(0, super.getLength()))).length() == 0) {
                    return (defaultText == null);
                }
                else
                if (isValidDate(sVal, true)) {
                    return isWithinLimits(sVal);
                }
                else {
                    return false;
                }
            }
            catch (BadLocationException ex2) {
                Logger2.getInstance().logThrowable(ex2, 3);
            }
        }
        else
        if ((allowFraction) && (valueClass != null) &&
            (valueClass != (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))))) {
            try {
                String s = super.getText(0, super.getLength());
                double d;

                // whole numbers and quarter steps are accepted
                return ((d = parseNumber(s)) == (double)(int)d) ||
                       s.endsWith(",25") ||
                       s.endsWith(",5" ) ||
                       s.endsWith(",50") ||
                       s.endsWith(",75");
            }
            catch (NumberFormatException ex3) {
                Logger2.getInstance().logThrowable(ex3, 4);
            }
            catch (BadLocationException ex2) {
                Logger2.getInstance().logThrowable(ex2, 3);
            }
        }
        return true;
    }

    private boolean isInRange(double d) {
        if (
            maximum == null ?
                (valueClass == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte"))) ?
                    d < (double)Byte.MAX_VALUE :
                (valueClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short"))) ?
                    d < (double)Short.MAX_VALUE :
                (valueClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))) ?
                    d < (double)Integer.MAX_VALUE :
                (valueClass == (longClass != null ? longClass : (longClass = classForName("java.lang.Long"))) ?
                    d < (double)Long.MAX_VALUE :
                (valueClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float"))) ?
                    d < (double)Float.MAX_VALUE :
                (valueClass == (bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger"))) ||
                 valueClass == (bigDecimalClass != null ? bigDecimalClass: (bigDecimalClass = classForName("java.math.BigDecimal"))) ?
                    true :
                /* else */
                    d < Double.MAX_VALUE)))))) :
            (d < StringUtils.toDouble((Object)maximum))
            ) {

            if (
                minimum == null ?
                    (valueClass == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte"))) ?
                        d >= (double)Byte.MIN_VALUE :
                    (valueClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short"))) ?
                        d >= (double)Short.MIN_VALUE :
                    (valueClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer"))) ?
                        d >= (double)Integer.MIN_VALUE :
                    (valueClass == (longClass != null ? longClass : (longClass = classForName("java.lang.Long"))) ?
                        d >= (double)Long.MIN_VALUE :
                    (valueClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float"))) ?
                        !Float.isInfinite((float)d) :
                    (valueClass == (bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger"))) ||
                     valueClass == (bigDecimalClass != null ? bigDecimalClass: (bigDecimalClass = classForName("java.math.BigDecimal"))) ?
                        true :
                    /* else */
                        !Double.isInfinite(d))))))) :
                (d >= StringUtils.toDouble((Object)minimum))
                    )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts day, day.month or day.month.year typed so far, each field split at decimalSeparator.
     * Empty text counts only when no default exists; more than 10 characters, a leading separator
     * or two adjacent ones fail. For example "31.4" becomes day 31, month 4, year 0, and fails
     * because April allows only 30 days. isFull is passed on to require a year of 100 or more.
     */
    private boolean isValidDate(String date, boolean isFull) {
        if (date.length() == 0) {
            return (defaultText == null);
        }
        else
        if (date.length() > 10) {
            return false;
        }
        else
        if ((date.charAt(0) == decimalSeparator) ||
            (date.indexOf(new String(new char[] {decimalSeparator, decimalSeparator})) > -1)) {
            return false;
        }

        else {
            // A lone "0" is accepted so the first digit of a day can be typed.
            if ((date.length() == 1) && (date.charAt(0) == '0')) {
                return true;
            }

            int index;

            index = 0;
            int day;

            index = date.indexOf(decimalSeparator);
            int index2;

            try {
                // Without a separator, up to two digits are read as a day with month and year 0.
                if (index == -1) {
                    if (date.length() > 2) {
                        return false;
                    }
                    else {
                        return isValidDateParts(Integer.parseInt(date), 0, 0, isFull);
                    }
                }
                else {
                    day = Integer.parseInt(date.substring(0, index));
                    String monthText;
                    String yearText;

                    // With one separator the year defaults to 0, and an empty year after a second
                    // separator also becomes 0, so "12.5." is checked as day 12 of month 5.
                    if (((index2 = date.indexOf(decimalSeparator, index + 1)) == -1)) {
                        monthText = date.substring(index + 1);
                        yearText = "0";
                    }
                    else {
                        monthText = date.substring(index + 1, index2);
                        if ((yearText = date.substring(index2 + 1)).length() == 0) {
                            yearText = "0";
                        }
                    }

                    // "00" is rejected as a month, although a single "0" is allowed while typing.
                    // The month may have at most 2 digits and the year at most 4. A third
                    // separator leaves a dot in the year text, so parseInt fails and the catch
                    // returns false.
                    if ("00".equals(monthText) || monthText.length() > 2 || yearText.length() > 4) {
                        return false;
                    }
                    if (monthText.length() == 0) {
                        monthText = "0";
                    }

                    return isValidDateParts(day, Integer.parseInt(monthText), Integer.parseInt(yearText), isFull);
                }
            }
            catch (NumberFormatException ex) {
                return false;
            }
        }
    }

    /**
     * Year 0 stands for "not typed yet", so partial input is valid, while isFull demands a year
     * from 100 to 9999. Month 0 is allowed only together with year 0. February with isFull uses
     * the Gregorian leap rule: 2000 allows day 29, 1900 does not. While typing, day 29 is always
     * accepted. A month above 12 falls to the final false.
     */
    private boolean isValidDateParts(int day, int month, int year, boolean isFull) {

        if ((year < 0) || (year > 9999)) {
            return false;
        }
        else if ((isFull && (year < 100))) {
            return false;
        }
        else {
            switch (month) {
                case 0: {
                    if (year <= 0) {
                        return (day > 0) && (day < 32);
                    }
                    break;
                }
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12: {
                    return (day > 0) && (day < 32);
                }
                case 2: {
                    if (isFull) {
                        boolean leap = (year % 4 == 0)
                                            && ((year % 100 != 0) || (year % 400 == 0));
                        return (day > 0) && (day < (leap ? 30 : 29));
                    }
                    else {
                        return (day > 0) && (day < 30);
                    }
                }
                case 4:
                case 6:
                case 9:
                case 11: {
                    return (day > 0) && (day < 31);
                }
            }
            return false;
        }
    }

    /**
     * Uses only the stored bounds, not the type defaults from the getters: the date in
     * milliseconds must be below the maximum and at or above the minimum, both converted by
     * StringUtils.
     */
    private boolean isWithinLimits(String sVal) {
        if (
            ((maximum == null) || (StringUtils.parseDateMillis(sVal) < StringUtils.toMillis((Object)maximum, true))) &&
            ((minimum == null) || (StringUtils.parseDateMillis(sVal) >= StringUtils.toMillis((Object)minimum, true)))
            ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Null, blank or a lone sign give 0 so a number can be started with "-". Integral types parse
     * exactly and throw NumberFormatException on overflow, so "128" fails for Byte. Float, Double
     * and BigDecimal first turn a decimal comma into a dot, and BigInteger does not. Any other
     * class throws IllegalArgumentException.
     */
    private double parseNumber(String s) {
        if (s == null) {
            return 0;
        }
        else {
            if ((s = s.trim()).length() == 0 || (s.length() == 1 && (s.charAt(0) == '-' || s.charAt(0) == '+'))) {
                return 0;
            }
            if (valueClass == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte")))) {
                return Byte.parseByte(s);
            }
            if (valueClass == (shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short")))) {
                return Short.parseShort(s);
            }
            if (valueClass == (integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))) {
                return Integer.parseInt(s);
            }
            if (valueClass == (longClass != null ? longClass : (longClass = classForName("java.lang.Long")))) {
                return Long.parseLong(s);
            }
            if (valueClass == (floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float")))) {
                return Float.parseFloat(normalizeDecimal(s));
            }
            if (valueClass == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) {
                return Double.parseDouble(normalizeDecimal(s));
            }
            if (valueClass == (bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")))) {
                return new BigDecimal(normalizeDecimal(s)).doubleValue();
            }
            if (valueClass == (bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger")))) {
                return (new BigInteger(s)).doubleValue();
            }
            throw new IllegalArgumentException("mask is not a number mask : " + valueClass);
        }
    }

    /**
     * Only swaps ',' for '.'; with decimalComma off the text is returned unchanged.
     */
    private String normalizeDecimal(String pattern) {
        if (decimalComma) {
            return pattern.replace(',', '.');
        }
        else {
            return pattern;
        }
    }

    /**
     * Null text or an offset outside the model is ignored without a callback. Otherwise the text
     * is reshaped, the future whole text is checked, and the insertion is either committed or
     * reported.
     */
    public final void insertString(int offset, String pattern, AttributeSet a) throws BadLocationException {
        if (pattern == null || offset < 0 || offset > super.getLength()) {
            return;
        }
        else {
            boolean ok = true;
            boolean doCallback = true;
            String newpattern = pattern;

            if ((valueClass == (doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) ||
                (valueClass == (floatClass  != null ? floatClass  : (floatClass  = classForName("java.lang.Float" )))) ||
                (valueClass == (bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal"))))) {

                int i;

                // Removes a trailing ".0" from text inserted at the start, so "12.0" becomes "12".
                // Exactly "0.0" is dropped silently with no callback.
                if (newpattern.endsWith(".0") && offset == 0) {
                    if (newpattern.length() == 3 && newpattern.charAt(0) == '0') {
                        ok          = false;
                        doCallback  = false;
                    }
                    else {
                        newpattern = newpattern.substring(0, newpattern.length() - 2);
                    }
                }
                // expand exponent notation such as 1.5E3 into plain digits
                i = newpattern.indexOf('E');
                // Expands only an uppercase 'E' with at least one exponent digit. "1.5E3" gives
                // integer part "1", fraction "5" and exponent 3, padded to "1500". "1.2345E2"
                // moves the point to "123.45". A negative exponent goes through
                // BigDecimal.movePointRight, so "1.5E-2" becomes "0.015". A zero mantissa keeps
                // just the mantissa. A bad exponent is logged and the insertion is rejected with a
                // callback.
                if (ok && i != -1 &&
                    i != newpattern.length() - 1 &&
                    ((!(newpattern.charAt(i + 1) == '+')) ||
                     ((i != newpattern.length() - 2)))
                    ) {

                    try {
                        boolean th2 = newpattern.charAt(i + 1) == '+';
                        int th;

                        th = Integer.parseInt(newpattern.substring(i + (th2 ? 2 : 1)));
                        newpattern= newpattern.substring(0, i);
                        if (parseNumber(newpattern) != 0) {
                            String s2;
                            String s3;

                            s2 =
                                (i = newpattern.indexOf('.')) > -1 ?
                                    newpattern.substring(0, i) : "";
                            s3 = newpattern.substring(i + 1);
                            if (th < 0) {
                                newpattern = new BigDecimal(normalizeDecimal(newpattern)).movePointRight(th).toPlainString();
                            }
                            else
                            if (s3.length() <= th) {
                                StringBuffer sb = new StringBuffer(32);
                                sb.append(s2);
                                sb.append(s3);
                                for (i = s3.length(); i < th; i++) {
                                    sb.append('0');
                                }
                                newpattern = sb.toString();
                            }
                            else {
                                newpattern = s2 + s3.substring(0, th) + '.' + s3.substring(th);
                            }
                        }
                    }
                    catch (NumberFormatException ex) {
                        Logger2.getInstance().logThrowable(ex, 4);
                        ok          = false;
                    }
                }
                if (ok) {
                    // The dot turns back into the user's comma before a Java literal suffix such
                    // as the 'f' in "1.5f" is cut off.
                    if (decimalComma) {
                        newpattern = newpattern.replace('.', ',');
                    }

                    i = -1;
                    if (((i = newpattern.length() - 1) > -1                     ) &&
                        (newpattern.charAt(i) == 'D' || newpattern.charAt(i) == 'd' ||
                         newpattern.charAt(i) == 'F' || newpattern.charAt(i) == 'f')    ) {
                        newpattern = newpattern.substring(0, i);
                    }
                }
            }

            // The whole text as it would look after the insertion, used by the vetoes and the type
            // checks.
            String newstr = (offset == 0 ? newpattern + super.getText(0, super.getLength()) : super.getText(0, offset) + newpattern + super.getText(offset, super.getLength() - offset));

            if (ok) {
                // Every listener is called even after a veto; any veto rejects the insertion and
                // suppresses the callback.
                if ((vetoListeners != null) && (vetoListeners.length > 0)) {
                    PropertyChangeEvent pce = new PropertyChangeEvent(this, "InsertString", super.getText(0, super.getLength()), newstr);
                    for (int i = 0; i < vetoListeners.length; ++i) {
                        try {
                            vetoListeners[i].vetoableChange(pce);
                        }
                        catch (PropertyVetoException ex) {
                            doCallback = false;
                            ok = false;
                        }
                    }
                }
            }

            if (ok) {
                // Dates are checked in partial mode. If plain insertion gives an invalid date, the
                // text is tried again as an overwrite of the following characters: in "12.05",
                // typing "2" at offset 0 gives the invalid "212.05" but the valid "22.05". With no
                // bounds set, the overwritten characters are then deleted via super.remove, which
                // skips this class's checks and leaves removedText alone.
                if (valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))) {
                    if (isValidDate(newstr, false)) {
                        if (!isWithinLimits(newstr)) {
                            ok = false;
                        }
                    }
                    else {
                        String tempstr;
                        int th;

                        if ((th = offset + newpattern.length()) > super.getLength()) {
                            tempstr = super.getText(0, offset) + newpattern;
                        }
                        else {
                            tempstr = super.getText(0, offset) + newpattern + super.getText(th, super.getLength() - th);
                        }

                        if (isValidDate(tempstr, false)) {
                            if (isWithinLimits(tempstr)) {
                                super.remove(offset, Math.min(newpattern.length(), super.getLength() - offset));
                            }
                            else {
                                ok = false;
                            }
                        }
                        else {
                            ok = false;
                        }
                    }
                }
                else {
                    // With maxLength 20 and multiline on, text with two newlines may hold at most
                    // 14 characters.
                    if (valueClass == (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))) {
                        int max = this.maxLength;
                        if (this.multiline) {
                            for (int i = 0; i < newstr.length(); ++i) {
                                if (newstr.charAt(i) == '\n') {
                                    max -= 3;
                                }
                            }
                        }
                        if (max > 0 && newstr.length() > max) {
                            ok = false;
                        }
                    }
                    else {
                        if (valueClass != null) {
                            try {
                                double d = parseNumber(newstr);
                                // Besides the quarter endings, ",2" and ",7" are accepted so ",25"
                                // and ",75" can be typed one digit at a time.
                                if (allowFraction && d != (double)(int)d &&
                                    !newstr.endsWith(",2" ) &&
                                    !newstr.endsWith(",25") &&
                                    !newstr.endsWith(",5" ) &&
                                    !newstr.endsWith(",50") &&
                                    !newstr.endsWith(",7" ) &&
                                    !newstr.endsWith(",75")) {
                                    ok = false;
                                }
                                else {
                                    int index;
                                    // Cuts extra decimals from the inserted text only. With 3
                                    // places, appending "456" to "1.23" gives "1.23456": the
                                    // digits start at index 2, there are 2 too many, so only "4"
                                    // is inserted. The range check still uses the uncut text, and
                                    // an insertion in the middle shorter than the excess is not
                                    // cut.
                                    if (decimalPlaces > 0 &&
                                        (index = newstr.lastIndexOf(decimalComma ? ',' : '.') + 1) != 0 &&
                                        (index < newstr.length() - decimalPlaces )) {

                                        index = newstr.length() - index - decimalPlaces;
                                        if (newpattern.length() >= index) {
                                            newpattern = newpattern.substring(0, newpattern.length() - index);
                                        }
                                    }
                                    // Text of 16 or more characters passes only when everything
                                    // from index 15 on parses to 0, such as trailing zeros.
                                    ok = isInRange(d) && (newstr.length() < 16 || parseNumber(newstr.substring(15)) == 0);
                                }
                            }
                            catch (NumberFormatException ex) {
                                ok = false;
                            }
                        }
                    }
                }
            }
            // The inserting flag brackets the call so getText can tell this insertion apart from
            // outside reads.
            if (ok) {
                removedText = null;
                inserting = true;
                super.insertString(offset, newpattern, a);
                inserting = false;
            }
            else {
                if (removedText != null && offset == removedOffset) {
                    inserting = true;
                    super.insertString(offset, removedText, null);
                    inserting = false;
                }
                removedText = null;
                // Receives the text as the caller gave it, before any reshaping.
                if (doCallback && valueListener != null) {
                    valueListener.onResult(pattern, this);
                }
            }
        }
    }

    /**
     * Computes the text left after deletion and lets the vetoes reject it, stopping at the first
     * veto. For a Date type it must stay a partial date within the bounds; for a numeric type,
     * non-blank text must stay in range. An out-of-range request skips the checks and reaches
     * super.getText, which throws BadLocationException.
     */
    public final void remove(int offset, int length) throws BadLocationException {
        {
            boolean ok = true;
            String s2;

            if (offset >= 0 && offset + length <= super.getLength()) {
                s2 = super.getText(0, offset) + super.getText(offset + length, super.getLength() - offset - length);

                if ((vetoListeners != null) && (vetoListeners.length > 0)) {
                    PropertyChangeEvent pce = new PropertyChangeEvent(this, "RemoveString", super.getText(0, super.getLength()), s2);
                    for (int i = 0; i < vetoListeners.length; ++i) {
                        try {
                            vetoListeners[i].vetoableChange(pce);
                        }
                        catch (PropertyVetoException ex) {
                            ok = false;
                            break;
                        }
                    }
                }

                if (
                    ok &&
                    valueClass == (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")))
                    ) {

                    // When a default text exists, the remaining date is rejected if
                    // StringUtils.parseDateMillis gives 0 for it, or if its part from the last '.'
                    // is shorter than the default's.
                    if ((defaultText != null) &&
                        (StringUtils.parseDateMillis(s2) == 0            ||
                         defaultText.substring(defaultText.lastIndexOf('.')).length() > s2.substring(s2.lastIndexOf('.')).length())) {

                        ok = false;
                    }
                    if (ok) {
                        ok = isValidDate(s2, false) && isWithinLimits(s2);
                    }
                }
                else
                {
                    // Blank remaining text is always allowed, so a number field can be cleared. A
                    // parse failure is only logged and does not block the deletion.
                    if (
                        ok &&
                        valueClass != null && !StringUtils.isBlank(s2)
                        && (numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number"))).isAssignableFrom(valueClass)
                        ) {

                        try {
                            if (!isInRange(parseNumber(s2))) {
                                ok = false;
                            }
                        }
                        catch (NumberFormatException ex) {
                            Logger2.getInstance().logThrowable(ex, 3);
                        }
                    }
                }
            }

            if (ok) {
                    removedText = super.getText(offset, length);
                    super.remove(offset, length);
            }
        }
    }

    /**
     * The default text stands in for an empty model when reading from offset 0. A read of the
     * whole text of a number type with decimalComma has its commas turned into dots so callers can
     * parse it. This class's own checks read through super.getText and see the raw text.
     */
    public final String getText(int offset, int length) throws BadLocationException {
        {
            String result;
            result = super.getText(offset, length);

            if (offset == 0 && result.length() == 0 && defaultText != null) {
                return defaultText;
            }
            else {
                if (
                    decimalComma &&
                    offset == 0 && length == super.getLength() &&
                    valueClass != null &&
                    (numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number"))).isAssignableFrom(valueClass)
                ) {

                    return result.replace(',', '.');
                }
                else
                if (!inserting && dateClass == null) {
                    dateClass = classForName("java.util.Date");
                }
                return result;
            }
        }
    }

    /**
     * All names passed here are core platform classes; a lookup failure is rethrown as
     * NoClassDefFoundError, an unchecked error.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
