/*
 * Opens a calendar dialog for a date field picked by the action command, fills it from the field's
 * German-format date, and writes the chosen date back when the dialog returns 1. actionPerformed
 * loads the dialog and gives the year chooser's text field a bounded integer document. It also
 * adds key and property listeners to the calendar. The dialog reference is held only while
 * actionPerformed runs, so keyPressed acts only in that window. release drops every held
 * reference.
 */
package unnamed;

import com.toedter.calendar.JCalendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public final class CalendarYearListener implements ActionListener,
		KeyListener, PropertyChangeListener, ActionHandler2 {

	private JTextComponent textComponent;
	private ComponentNode dialog;
	private ComponentNode ownerNode;

	/**
	 * Throws ClassNotFoundException when the JCalendar library is not on the classpath, before any
	 * dialog can be built.
	 */
	public CalendarYearListener(ComponentNode componentnode)
			throws ClassNotFoundException {
		Class.forName("com.toedter.calendar.JCalendar"); //$NON-NLS-1$
		textComponent = null;
		dialog = null;
		ownerNode = componentnode;
	}

	public final void actionPerformed(ActionEvent actionevent) {
		if (ownerNode != null && actionevent != null
				&& actionevent.getActionCommand() != null) {
			dialog = XmlDialogs.loadFromPath("util/xml/resources/diaCalendar.xml"); //$NON-NLS-1$
			JCalendar jcalendar;
			int i = (jcalendar = (JCalendar) dialog.findByKey("DlCalen00")
					.getComponent2()).getYearChooser().getYear();
			FormattedDocument formatteddocument;
			(formatteddocument = new FormattedDocument(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)).setMaximum("9999"); //$NON-NLS-1$ //$NON-NLS-2$
			formatteddocument.setMinimum("-1"); //$NON-NLS-1$
			try {
				// The current year is inserted before the document is installed. If insertion
				// throws, the catch skips the install and the chooser keeps its own document.
				formatteddocument.insertString(0, String.valueOf(i), null);
				if (jcalendar.getYearChooser().getComponentCount() > 0
						&& (jcalendar.getYearChooser().getComponent(0) instanceof JTextComponent)) {
					((JTextComponent) jcalendar.getYearChooser().getComponent(
							0)).addPropertyChangeListener(this);
					((JTextComponent) jcalendar.getYearChooser().getComponent(
							0)).setDocument(formatteddocument);
				}
			} catch (BadLocationException badlocationexception) {
				Logger2.getInstance().logThrowable(badlocationexception, 4);
			}
			// Every nested component gets this key listener, so Enter anywhere inside the calendar
			// reaches keyPressed.
			addKeyListenerRecursively(jcalendar);
			ComponentNode componentnode = ownerNode == null ? null
					: ownerNode
							.findByKey(
									actionevent.getActionCommand());
			Calendar calendar;
			(calendar = jcalendar.getCalendar()).setTimeZone(TimeZone
					.getTimeZone("GMT")); //$NON-NLS-1$
			try {
				String s;
				if (componentnode == null) {
					s = null;
				} else {
					componentnode.isValid();
					s = StringUtils.toStringOrEmpty(componentnode.getValue());
				}
				// A blank or missing field value leaves the calendar at its current date. An
				// unparsable one is logged and setCalendar is skipped.
				if (!StringUtils.isBlank(s)) {
					calendar.setTime(StringUtils.parseGermanDate(s));
				}
				jcalendar.setCalendar(calendar);
			} catch (ParseException parseexception) {
				Logger2.getInstance().logThrowable(parseexception, 4);
			}
			// Only a result of 1 writes the date back. Any other result leaves the field
			// untouched.
			if (dialog.handleEvent(
					ownerNode == null ? new UnsupportedDecoratorDialog(null) : ownerNode,
							null) == 1) {
				Calendar calendar1;
				(calendar1 = jcalendar.getCalendar())
				.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
				String s1 = StringUtils.formatGermanDate(calendar1.getTime());
				if (componentnode != null) {
					componentnode.setStringValue(s1);
					componentnode.isEditable();
				}
			}
			// The dialog is destroyed and cleared on every path, including a cancel.
			dialog.destroy();
			dialog = null;
		}
	}

	public final void keyPressed(KeyEvent keyevent) {
		// Enter is consumed and the dialog index is set to 1, the same value actionPerformed
		// compares handleEvent's result against.
		if (dialog != null && keyevent != null && keyevent.getKeyCode() == KeyEvent.VK_ENTER) {
			keyevent.consume();
			dialog.setIndex(1);
		}
	}

	public final void keyReleased(KeyEvent keyevent) {
	}

	public final void keyTyped(KeyEvent keyevent) {
	}

	public final void propertyChange(PropertyChangeEvent propertychangeevent) {
		// Any foreground other than the Color.black instance is reset to black, so the year
		// field's text stays black.
		if (propertychangeevent != null
				&& "foreground".equals(propertychangeevent.getPropertyName()) //$NON-NLS-1$
				&& (propertychangeevent.getSource() instanceof Component)
				&& ((Component) propertychangeevent.getSource())
				.getForeground() != Color.black) {
			((Component) propertychangeevent.getSource())
			.setForeground(Color.black);
		}
	}

	public final void release() {
		textComponent = null;
		ownerNode = null;
		dialog = null;
	}

	private void addKeyListenerRecursively(Container container) {
		if (container != null) {
			for (int i = 0; i < container.getComponentCount(); i++) {
				container.getComponent(i).addKeyListener(this);
				if (container.getComponent(i) instanceof Container) {
					addKeyListenerRecursively((Container) container
							.getComponent(i));
				}
			}

		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the lazy Integer lookup needs no checked
	 * exception.
	 */
	private static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	private static Class integerClass;
}
