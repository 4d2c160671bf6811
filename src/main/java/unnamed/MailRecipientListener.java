package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This listener inserts selected addresses into mail recipient text fields.
 */
public final class MailRecipientListener
	implements InputHandler, FocusListener, KeyListener, MouseListener,
	DocumentListener, ActionHandler2 {
	
	/**
	 * Reference to current destination field, or null when no field is
	 * associated.
	 */
	private JTextComponent activeField = null;

	// provides texts of the current form
	private Session2 formContext;
	// reference to a control tree
	private ComponentNode controlNode;


	/**
	 * Constructs listener with default settings.
	 * 
	 * @param controlNode top-level node of a control tree
	 * @param formContext context of a form
	 */
	public MailRecipientListener(ComponentNode controlNode, Session2 formContext) {
		super();
		this.formContext = formContext;
		this.controlNode = controlNode;
    }// </init>


	/**
	 * @see javax.swing.event.DocumentListener
	 */
	public final void changedUpdate(DocumentEvent e) {
		// A null event passes a null document, which makes updateItemFlags do nothing.
		this.updateItemFlags(e == null? null: e.getDocument());

		return;
    }// </changedUpdate>


	/**
	 * Frees references to memorized context data.
	 * 
	 * @see unnamed.DialogLifecycle
	 */
	public final void release() {
		// After this call, document events and insert requests are ignored, because both need
		// controlNode and activeField.
		this.activeField = null;
		this.formContext = null;
		this.controlNode = null;

		return;
    }// </release>


	/**
	 * Frees the references after a check, as release does.
	 * 
	 * @see unnamed.InputHandler
	 */
	public final void reset() {
		release();
	}


	/**
	 * @see java.awt.event.FocusListener
	 */
	public final void focusGained(FocusEvent e) {
		ComponentNode selected;
		String selectedKey;
		
		// Only text components are looked up in the control tree. Focus on any other source leaves
		// the destination field unchanged.
		selected = e != null && this.controlNode != null
				&& (e.getSource() instanceof JTextComponent)
			? this.controlNode.findByValue(e.getSource())
			: null;
		selectedKey = selected == null? null: selected.getKey();
		
		// Only these three field keys become the destination. Focus on any other text field keeps
		// the previous one, so an address still goes to the last recipient field that had focus.
		if (selectedKey != null && ("_MF021".equals(selectedKey)
				|| "_MF031".equals(selectedKey) || "_MF100".equals(selectedKey))) {
			this.activeField = (JTextComponent)e.getSource();
		}

		return;
    }// </focusGained>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.FocusListener
	 */
	public final void focusLost(FocusEvent e) {
		;

		return;
    }// </focusLost>


	/**
	 * @see javax.swing.event.DocumentListener
	 */
	public final void insertUpdate(DocumentEvent e) {
		this.updateItemFlags(e == null? null: e.getDocument());

		return;
    }// </insertUpdate>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.KeyListener
	 */
	public final void keyPressed(KeyEvent e) {
		;

		return;
    }// </keyPressed>


	/**
	 * Inserts selected address.
	 * 
	 * @see java.awt.event.KeyListener
	 */
	public final void keyReleased(KeyEvent e) {
		// Enter inserts only if no earlier listener consumed the event. Consuming it after a
		// successful insert keeps later listeners from handling the same key.
		if (e != null && !e.isConsumed() && e.getKeyCode() == KeyEvent.VK_ENTER
				&& this.insertSelectedAddress(e.getSource())) {
			e.consume();
		}
		
		return;
    }// </keyReleased>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.KeyListener
	 */
	public final void keyTyped(KeyEvent e) {
		;

		return;
    }// </keyTyped>


	/**
	 * @see java.awt.event.MouseListener
	 */
	public final void mouseClicked(MouseEvent e) {
		// Only a double click inserts. Single clicks are left to other listeners.
		if (e != null && !e.isConsumed() && e.getClickCount() == 2
				&& this.insertSelectedAddress(e.getSource())) {
			e.consume();
		}
		
		return;
    }// </mouseClicked>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.MouseListener
	 */
	public final void mouseEntered(MouseEvent e) {
		;

		return;
    }// </mouseEntered>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.MouseListener
	 */
	public final void mouseExited(MouseEvent e) {
		;

		return;
    }// </mouseExited>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.MouseListener
	 */
	public final void mousePressed(MouseEvent e) {
		;

		return;
    }// </mousePressed>


	/**
	 * Does nothing.
	 * 
	 * @see java.awt.event.MouseListener
	 */
	public final void mouseReleased(MouseEvent e) {
		;

		return;
    }// </mouseReleased>


	/**
	 * @see javax.swing.event.DocumentListener
	 */
	public final void removeUpdate(DocumentEvent e) {
		this.updateItemFlags(e == null? null: e.getDocument());

		return;
    }// </removeUpdate>


	/**
	 * @see unnamed.InputHandler
	 */
	public final boolean dispatch(int eventType, ComponentNode node1) {
		boolean result;
		List recpList, item;
		boolean justOne, isDisabled;
		int recpType;
		FlaggedItem s;
		Object schedule;
		String event, text;
		int counter, capacity, itemOrdinal;
		String item1;
		MailFormController form;

		result = true;		
		// The duplicate check runs only for event type 1, and only when the node holds a list
		// under dateMailList.
		if (eventType == 1 && node1 != null
				&& ((node1.getAttributeByKey(ContextKeys.dateMailList)) instanceof List)) {
			// validate input data
			node1.validateTree();
			recpList = (List)node1.getAttributeByKey(ContextKeys.dateMailList);
			isDisabled = StringUtils.toInt(node1.getChildValue("_MT012")) == 0;
			justOne = true;

			recpType = StringUtils.toInt(node1.getChildValue("_MT010"));
			s = (FlaggedItem)node1.getChildValue("_MT011");
			schedule = node1.getAttributeByKey(ContextKeys.scheduledMail);
			// The event name depends on the "_MT012" flag and is later compared with column 4 of
			// existing rows.
			event = this.formContext.formatName(isDisabled? "Befor00": "After00");
			text = StringUtils.toStringOrEmpty(node1.getChildValue("_MT013"));
			
			// a scheduled entry with the same settings makes the duplicate
			// check unnecessary
			if (schedule instanceof ScheduledMail
					&& Math.abs(((ScheduledMail)schedule).periodCount) == recpType
					&& (((ScheduledMail)schedule).periodId == s.id)
					&& isDisabled != (((ScheduledMail)schedule).periodCount >= 0)) {
				justOne = false;
			}
			
			// stop at the first existing entry with the same settings
			for (counter = 0, capacity = !justOne || recpList == null?
					0: recpList.size(); counter < capacity; counter++) {
				item = (List)recpList.get(counter);

				// Rows with fewer than six columns are never compared. Column 2 holds the type, 3
				// the skill text, 4 the event and 5 the text.
				if (item.size() >= 6) {
					item1 = StringUtils.toStringOrEmpty(item.get(3));
					// && binds tighter than ||, so the skill column differs only if it equals
					// neither the short nor the long text. result becomes false only when all four
					// columns match.
					result = StringUtils.toInt(item.get(2)) != recpType
							|| !item1.equals(s.shortText)
							&& !item1.equals(s.longText)
							|| (!StringUtils.toStringOrEmpty(item.get(4)).equals(event))
							|| (!StringUtils.toStringOrEmpty(item.get(5)).equals(text));

					if (!result) {
						break;
					}
				}
			}
			
			// A false result here also skips the recipient check below, and dispatch returns
			// false.
			if (!result) {
				XmlDialogs.showError(node1, "DtError05", Resources.getString("DlMail05"));
			}
		}
		
		// action is apply and there is extended viewer
		if (result && eventType == 1 && node1 != null
				&& (node1.getAttributeByKey(ContextKeys.formular) instanceof MailFormController)) {
			form = (MailFormController)node1.getAttributeByKey(ContextKeys.formular);
			form.readForm();
			// The count starts at all parameters and drops each group member that has an e-mail and a user
			// name but no participant, variable or address book link. For example, 3 parameters
			// that are all of that kind leave 0.
			itemOrdinal = form.model.getParameterCount();
			
			for (counter = 0; counter < form.model.getParameterCount(); counter++) {
				item1 = form.model.getParameter(counter).email;
				
				if (StringUtils.hasText(item1)
						&& form.model.getParameter(counter).participantId < 1
						&& form.model.getParameter(counter).variable < 0
						&& form.model.getParameter(counter).addressBookId < 0
						&& form.model.getParameter(counter).additional
						&& StringUtils.hasText(form.model
						.getParameter(counter).userName)) {
					itemOrdinal--;
				}
			}
			
			// there are no recipients
			if (itemOrdinal == 0) {
				XmlDialogs.showInformation(this.controlNode, "DtInfo00", Resources
					.getString("DlRecip01"));
				result = false;
			}
		}

		return result;
    }// </dispatch>


	/**
	 * Tests entered number and updates state of list item.
	 * 
	 * @param doc
	 *            reference to a document of a text field
	 */
	private void updateItemFlags(Document doc) {
		ComponentNode fieldNode;

		int modeValue;
		List itemList;
		FlaggedItem item;
		int ordinal, counter;
		boolean isFormatted;

		// This does nothing after release() or when no "_MT011" node exists.
		if (this.controlNode != null && doc != null
				&& ((fieldNode = this.controlNode.findByKey("_MT011"))
				!= null)) {
			try {
				// convert text to number
				modeValue = StringUtils.toInt((Object)doc.getText(0, doc.getLength()));
			} catch (BadLocationException error) {
				Logger2.getInstance().logThrowable(error, 4);
				modeValue = 0;
			}

			// get whole list of items
			itemList = (List)fieldNode.getVecData();
			ordinal = itemList == null? 0: itemList.size();

			for (counter = 0; counter < ordinal; counter++) {
				item = (FlaggedItem)itemList.get(counter);
				// Every item gets the same flag: set for values above 1 (e.g. "2"), cleared for
				// "1" or "0".
				isFormatted = modeValue > 1;
				item.formatted = isFormatted;
			}// </for:counter>
		}// </if>

		return;
	}// </updateItemFlags>


	/**
	 * Inserts item selected in pop-up menu into active text field and
	 * returns status of command.
	 * 
	 * @param source
	 *            event source
	 * @return true if command was processed
	 */
	private boolean insertSelectedAddress(Object source) {
		boolean modeValue = false;
		ComponentNode node;
		List itemList;

		// Nothing is inserted until one of the recipient fields has had focus, or after release().
		node = (this.controlNode != null && this.activeField != null
				&& source != null)? this.controlNode.findByValue(
				source)
				: null;

		// Only events from the "_MT014" node insert text.
		if (node != null && "_MT014".equals(node.getKey())) {
			node.isValid();
			// get selection of the source node
			itemList = node.getValue()instanceof List? (List)node.getValue(): null;
			// Only the first selected element is used, and only when it is a Setting.
			if (itemList != null && !itemList.isEmpty()
					&& (itemList.get(0)instanceof Setting)) {
				// insert text into active field
				int offset;
				int oldLength;
				offset = this.activeField.getCaretPosition();
				// The text is split at the caret. "ab|cd" with entry text "XY" becomes "abXYcd".
				oldLength = this.activeField.getText().length();
				
				try {
					Setting entry;
					
					// insert selected entry at caret position
					this.activeField.setText(new StringBuffer().append(
						this.activeField.getText(0, offset)).append(
						(entry = (Setting)itemList.get(0)).shortText).append
							(this.activeField.getText(offset, oldLength - offset)
							).toString());

					modeValue = true;
				} catch (BadLocationException error) {
					Logger2.getInstance().logThrowable(error, 4);
				}
			}
		}

		return modeValue;
    }// </insertSelectedAddress>
}
