/*
 * A spinner for numbers or dates that places an inner text field and a vertical scroll bar inside
 * this JTextField subclass and forwards most text-field calls to the inner field. Text and bar are
 * kept in step both ways: adjustmentValueChanged writes the text, and the document listener
 * methods set the bar value. The textUpdating and scrollUpdating flags stop each update from
 * echoing back. setDocument takes a FormattedDocument whose value class picks integer or date mode
 * and whose bounds set the bar's range; arrow and page keys move the bar.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.InputVerifier;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class SpinnerTextField extends JTextField implements AdjustmentListener, KeyListener, DocumentListener {
    /**
     * Holds the visible text. It is still null while the JTextField superclass constructor calls
     * the overridden setDocument and updateUI, which is why most overrides check it.
     */
    private transient JTextField textField;
    private transient JScrollBar scrollBar;
    /**
     * True while adjustmentValueChanged rewrites the text, so the document events that causes are
     * ignored.
     */
    private transient boolean textUpdating;
    /**
     * True while insertUpdate moves the bar, so the adjustment that causes does not rewrite the
     * text.
     */
    private transient boolean scrollUpdating;
    /**
     * In date mode the bar counts whole days since the epoch instead of plain numbers.
     */
    private transient boolean dateMode;
    /**
     * Cached Class objects, resolved on first use and compared with the document's value class.
     */
    private static Class integerClass;
    private static Class byteClass;
    private static Class shortClass;
    private static Class dateClass;

    public SpinnerTextField() {
        this(null);
    }

    private SpinnerTextField(FormattedDocument format) {
        super.setLayout(new BorderLayout());
        textUpdating = false;
        scrollUpdating = false;
        textField = new JTextField();
        textField.addKeyListener(this);
        // Orientation 1 is vertical.
        scrollBar = new JScrollBar(1);
        int index = 0;
        PlatformHooks.getInstance().onComponentChanged(scrollBar, false);
        scrollBar.addAdjustmentListener(this);
        // Gives the bar the same height as the text field.
        scrollBar.setPreferredSize(
            new Dimension(scrollBar.getPreferredSize().width, textField.getPreferredSize().height));
        // Installs an Integer document only after the bar exists, because setDocument sets the
        // bar's range.
        setDocument(new FormattedDocument(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass));
        super.add(textField, "Center");
        super.add(scrollBar, "East");
    }

    // The scroll bar holds the negated value (in days when in date mode), so scrolling up increases it.
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        // Ignored while insertUpdate moves the bar. Example: a bar value of -42 shows "42"; in
        // date mode the negated value is multiplied by the milliseconds of one day and formatted
        // as a date. The caret position is kept, clamped to the new text length.
        if (event != null && !scrollUpdating) {
            textUpdating = true;
            int caretPosition = textField.getCaretPosition();
            textField.setText(dateMode ? StringUtils.formatDate(-event.getValue() * 86400000L, true) : String.valueOf(-event.getValue()));
            textField.setCaretPosition(Math.min(caretPosition, textField.getText().length()));
            textUpdating = false;
        }
    }

    public final void changedUpdate(DocumentEvent event) {
        insertUpdate(event);
    }

    /**
     * changedUpdate and removeUpdate also route here. The text is converted to a negated bar
     * value, e.g. "42" gives -42. Empty text resets the bar to 0, and a date that parses to 0
     * leaves the bar where it is.
     */
    public final void insertUpdate(DocumentEvent event) {
        if (!textUpdating) {
            scrollUpdating = true;
            if (textField.getText() != null && textField.getText().length() != 0) {
                if (dateMode) {
                    long millis;
                    if ((millis = StringUtils.parseDateMillis(textField.getText())) != 0L) {
                        scrollBar.setValue(-(int) (millis / 86400000L));
                    }
                } else {
                    scrollBar.setValue(-StringUtils.toInt((Object) textField.getText()));
                }
            } else {
                scrollBar.setValue(0);
            }
            scrollUpdating = false;
        }
    }

    public final void removeUpdate(DocumentEvent event) {
        insertUpdate(event);
    }

    /**
     * Up lowers the bar value by 1, so the shown number grows; Down does the opposite. The page
     * keys move by the block increment, or in date mode by one month (one year with Shift).
     * Handled keys are consumed, and other keys are left alone.
     */
    public final void keyPressed(KeyEvent event) {
        if (event != null && !event.isConsumed()) {
            JScrollBar bar;
            int value;
            switch (event.getKeyCode()) {
                case KeyEvent.VK_PAGE_UP:
                    scrollBar.setValue(dateMode ? computeDateOffset(true, event.isShiftDown()) : scrollBar.getValue() - scrollBar.getBlockIncrement());
                    event.consume();
                    return;
                case KeyEvent.VK_PAGE_DOWN:
                    bar = scrollBar;
                    value = dateMode ? computeDateOffset(false, event.isShiftDown()) : scrollBar.getValue() + scrollBar.getBlockIncrement();
                    break;
                case KeyEvent.VK_UP:
                    bar = scrollBar;
                    value = scrollBar.getValue() - 1;
                    break;
                case KeyEvent.VK_DOWN:
                    bar = scrollBar;
                    value = scrollBar.getValue() + 1;
                    break;
                default:
                    return;
            }
            bar.setValue(value);
            event.consume();
        }
    }

    public final void keyReleased(KeyEvent event) {
    }

    public final void keyTyped(KeyEvent event) {
    }

    /**
     * Listeners reach only the inner field; any call made while the superclass constructor runs is
     * dropped.
     */
    public final void addKeyListener(KeyListener listener) {
        if (textField != null && listener != null) {
            textField.addKeyListener(listener);
        }
    }

    public final Document getDocument() {
        if (textField == null) {
            return null;
        }
        return textField.getDocument();
    }

    public final String getText() {
        return textField.getText();
    }

    public final void moveCaretPosition(int position) {
        if (textField != null) {
            textField.moveCaretPosition(position);
        }
    }

    /**
     * Removes the listener from both the inner field and this component.
     */
    public final void removeKeyListener(KeyListener listener) {
        if (textField != null && listener != null) {
            textField.removeKeyListener(listener);
        }
        super.removeKeyListener(listener);
    }

    public final void requestFocus() {
        if (textField != null) {
            textField.requestFocus();
        }
    }

    public final void setCaretPosition(int position) {
        if (textField != null) {
            textField.setCaretPosition(position);
        }
    }

    public final void setColumns(int columns) {
        if (textField != null) {
            textField.setColumns(columns);
        }
    }

    /**
     * Hands the document to the inner field first, then configures the bar for a
     * FormattedDocument. Byte, Short and Integer share integer mode, Date uses day numbers, and
     * any other value class throws IllegalArgumentException after the inner field has already
     * taken the document.
     */
    public final void setDocument(Document document) {
        if (textField != null) {
            textField.setDocument(document);
        }
        if (document instanceof FormattedDocument) {
            FormattedDocument mask = (FormattedDocument) document;
            SpinnerTextField owner = this;
            FormattedDocument maskCopy = mask;
            l1: {
                if (mask.valueClass != (byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)) {
                    FormattedDocument maskCopy2 = mask;
                    if (mask.valueClass != (shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass)) {
                        FormattedDocument maskCopy3 = mask;
                        if (mask.valueClass != (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)) {
                            FormattedDocument maskCopy4 = mask;
                            if (mask.valueClass == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)) {
                                owner.dateMode = true;
                                String dateText;
                                if ((dateText = mask.getMaximum()) != null) {
                                    // Date bounds become whole days since the epoch, negated and
                                    // swapped like the integer bounds.
                                    owner.scrollBar.setMinimum(-(int) (StringUtils.toMillis((Object) dateText, true) / 86400000L));
                                }
                                if ((dateText = mask.getMinimum()) != null) {
                                    owner.scrollBar.setMaximum(-(int) (StringUtils.toMillis((Object) dateText, true) / 86400000L));
                                }
                                break l1;
                            }
                            StringBuffer buffer = new StringBuffer().append("this mask class is not supported : ");
                            FormattedDocument maskCopy5 = mask;
                            throw new IllegalArgumentException(buffer.append(mask.valueClass).toString());
                        }
                    }
                }
                owner.dateMode = false;
                String bound = mask.getMaximum();
                // The listener is detached while the range changes, so a value clamped by the new
                // range does not rewrite the text.
                owner.scrollBar.removeAdjustmentListener(owner);
                if (bound != null) {
                    // Negation swaps the bounds. Example: minimum "1" and maximum "100" give a bar
                    // range of -100 to -1.
                    owner.scrollBar.setMinimum(-StringUtils.toInt((Object) bound));
                }
                if ((bound = mask.getMinimum()) != null) {
                    // Negating Integer.MIN_VALUE overflows back to itself, so Integer.MAX_VALUE is
                    // used instead.
                    if (bound.equals(String.valueOf(Integer.MIN_VALUE))) {
                        owner.scrollBar.setMaximum(Integer.MAX_VALUE);
                    } else {
                        owner.scrollBar.setMaximum(-StringUtils.toInt((Object) bound));
                    }
                }
                owner.scrollBar.addAdjustmentListener(owner);
            }
            // The bar is reset to 0 and only then starts listening to the document, so the bar
            // follows every later text change.
            scrollBar.setValue(0);
            document.addDocumentListener(this);
        }
    }

    public final void setEnabled(boolean enabled) {
        textField.setEnabled(enabled);
        scrollBar.setEnabled(enabled);
    }

    public final boolean isEnabled() {
        // Falls back to the superclass state until the inner field exists.
        if (textField == null) {
            return super.isEnabled();
        }
        return textField.isEnabled();
    }

    public final void setInputVerifier(InputVerifier verifier) {
        if (textField != null && verifier != null) {
            textField.setInputVerifier(verifier);
        }
    }

    public final void setText(String text) {
        textField.setText(text);
    }

    public final Color getForeground() {
        Color foreground;
        // Uses this component's foreground and falls back to the inner field's only when this one
        // is null.
        if ((foreground = super.getForeground()) == null && textField != null) {
            return textField.getForeground();
        }
        return foreground;
    }

    public final void setDisabledTextColor(Color color) {
        super.setDisabledTextColor(color);
        if (textField != null) {
            textField.setDisabledTextColor(color);
        }
    }

    public final void setBackground(Color color) {
        super.setBackground(color);
        if (textField != null) {
            textField.setBackground(color);
        }
    }

    /**
     * Refreshes both children and gives the outer component the default cursor.
     */
    public final void updateUI() {
        if (textField != null) {
            textField.updateUI();
        }
        if (scrollBar != null) {
            scrollBar.updateUI();
        }
        super.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Computes the bar value for a date jump of one month or one year from today.
     */
    private int computeDateOffset(boolean forward, boolean byYear) {
        int value = scrollBar.getValue();
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long textMillis = StringUtils.toMillis((Object) textField.getText(), true);
        instance.setTime(new Date());
        // Field 1 is Calendar.YEAR and field 2 is Calendar.MONTH.
        instance.add(byYear ? 1 : 2, forward ? 1 : -1);
        // While the bar equals the negated day of the shown date, that date cancels out. The
        // result is about the negated day number of today plus or minus one month or year, so a
        // jump is counted from today, not from the shown date.
        return value - (int) ((instance.getTime().getTime() - textMillis) / 86400000L);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the original message.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
