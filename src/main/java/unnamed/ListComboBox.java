/*
 * A combo box serving a ComboField, whose enabled flag and selectedIndex it reads and writes.
 * Arrow keys in an open popup set enabled to true. Enter, Space and Escape at any time, or F4
 * while the popup shows, clear it. Escape restores the field's stored index, and the other keys
 * fire an action event. Under a Windows look and feel, setEnabledState swaps the box's colours
 * into a selection-style highlight and restores them later. Key and mouse listeners are also
 * attached to child components so that events on them reach the same handlers.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventListener;

import javax.accessibility.Accessible;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

public final class ListComboBox extends JComboBox
implements ChoiceControl, KeyListener, MouseListener {

	/**
	 * The field this box serves; it is null after dispose.
	 */
	private transient ComboField model;

	/**
	 * Non-null only while the colours are swapped, between setEnabledState(false) and the next
	 * setEnabledState(true) under a Windows look and feel.
	 */
	private transient Color savedForeground;
	
	/**
	 * Cached on first use in the constructor.
	 */
	private static Class listenerClass;


	public ListComboBox(ComboField cf, String[] items) {

		// A null item array becomes an empty one. A null field is rejected only after the
		// superclass is built.
		super(items == null ? new String[0] : items);


		if (cf == null)
			throw new ArgumentException(KernResources.getProperty("tabExc002"));


		// Only children present at construction get this key listener.
		super.addKeyListener(this);
		for (int i = 0; i < super.getComponentCount(); i++)
			super.getComponent(i).addKeyListener(this);

		model = cf;

		savedForeground = null;
		
		final BasicComboBoxUI cUI;
		JList optionList;
		Accessible child;
		
		final ComboBoxUI boxUI = super.getUI();
		// This branch applies only on Java 1.4 or later with a basic UI whose first accessible
		// child is the popup. In that case the popup's list also reports mouse events to this box.
		if(StringUtils.getJavaAtLeast14() && boxUI instanceof BasicComboBoxUI
				&& (child = (cUI = (BasicComboBoxUI)boxUI).getAccessibleChildrenCount(this) > 0? cUI.getAccessibleChild(this, 0) : null) instanceof BasicComboPopup) {

			optionList = ((BasicComboPopup)child).getList();
			
			final EventListener l, listener[];
			// The last element of the array is taken as the list's last mouse listener. An empty
			// or null array gives null, and this box is then simply added.
			l = (listener = optionList.getListeners(listenerClass == null? (listenerClass = loadClass("java.awt.event.MouseListener")) : listenerClass)) != null && listener.length >= 1 ? listener[listener.length - 1] : null;

			// Register this listener before the list's last mouse listener
			if(l instanceof MouseListener) {
				
				optionList.removeMouseListener((MouseListener)l);
				optionList.addMouseListener(this);
				optionList.addMouseListener((MouseListener)l);
				
				return;
			}
		
			optionList.addMouseListener(this);

		}

	}


	public final Component getComponent() {

		return this;

	}


	public final ComboField getComboField() {

		return model;

	}


	/**
	 * Colours are set for the state being entered before the popup toggles: opening swaps them,
	 * closing restores them.
	 */
	public final void refresh() {

		setEnabledState(!super.isPopupVisible());

		if (super.isPopupVisible()) {

			super.hidePopup();
		}

		else
			super.showPopup();

	}


	public final void setEnabledState(boolean enable) {

		if(UIManager.getLookAndFeel().getID().startsWith("Windows"))

			if(enable) {

				if(savedForeground != null) {

					// Restores the colours: the background takes the foreground, which held the
					// editor's background, and the foreground gets the saved value. The first
					// child's background is kept as it was.
					final Color v;
					v = super.getComponent(0).getBackground();
					super.setBackground(super.getForeground());
					super.setForeground(savedForeground);
					if(super.getComponentCount() > 0) {
						super.getComponent(0).setBackground(v);
					}
					savedForeground = null;

				}
			} else {

				final Color c;
				c = super.getComponent(0).getBackground();

				// The editor component must be a JTextField, or these casts fail. The foreground
				// takes the editor's background and the background its selection colour.
				savedForeground = ((JTextField) super.getEditor()
						.getEditorComponent()).getForeground();
				super.setForeground(((JTextField) super.getEditor()
						.getEditorComponent()).getBackground());
				super.setBackground(((JTextField) super.getEditor()
						.getEditorComponent()).getSelectionColor());

				if(super.getComponentCount() > 0)
					super.getComponent(0).setBackground(c);

			}

	}


	public final void setSelectedIndex(int index) {

		super.setSelectedIndex(index);

		// Every index change through this method clears the field's enabled flag.
		model.enabled = false;
	}


	public final void dispose() {

		// After dispose the field is null, so key releases and setSelectedIndex calls would fail.
		model = null;
		savedForeground = null;

	}


	public final void keyPressed(KeyEvent e) {

	}


	public final void keyReleased(KeyEvent e) {

		if ((e.getKeyCode() == KeyEvent.VK_DOWN ||
		e.getKeyCode() == KeyEvent.VK_UP)
		&& super.isPopupVisible()) {

			setEnabledState(true);
			model.enabled = true;

		}
		
		if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE
				|| e.getKeyCode() == KeyEvent.VK_ESCAPE ||
		e.getKeyCode() == KeyEvent.VK_F4 && super.isPopupVisible()) {
			
			setEnabledState(false);

			if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Goes through the override above, so the field's flag is cleared as well.
				setSelectedIndex(model.selectedIndex);

				model.enabled = false;
				super.hidePopup();
				
				return;
				
			}

			model.enabled = false;
			super.fireActionEvent();

		}
	}


	public final void keyTyped(KeyEvent e) {

	}


	public final void addMouseListener(MouseListener l) {

		if (l != null) {

			// Also registers on current children, such as the arrow button, so clicks on them
			// reach l; removeMouseListener mirrors this.
			super.addMouseListener(l);
			
			for (int i = 0; i < super.getComponentCount(); i++)

				super.getComponent(i).addMouseListener(l);
		}

	}


	public final boolean hasFocus() {

		// Reports focus when the box or any child, such as the editor, has it.
		boolean has = super.hasFocus();
		if (!has)
			for (int i = 0; i < super.getComponentCount(); i++)

				has |= super.getComponent(i).hasFocus();

		return has;

	}


	public final boolean isManagingFocus() {

		return true;

	}


	public final void removeMouseListener(MouseListener l) {

		if (l != null) {

			super.removeMouseListener(l);

			for (int i = 0; i < super.getComponentCount(); i++)

				super.getComponent(i).removeMouseListener(l);
		}

	}


	public final void mouseClicked(MouseEvent e) {

	}


	public final void mouseEntered(MouseEvent e) {

	}


	public final void mouseExited(MouseEvent e) {

	}


	public final void mousePressed(MouseEvent e) {

	}


	public final void mouseReleased(MouseEvent e) {
		
		Object cause;
		int selected;
		
		// Handles only unconsumed releases from the popup list, and only when the box has items.
		if(e != null && !e.isConsumed() &&
				(cause = e.getSource()) instanceof JList) {

			if (super.getItemCount() > 0)
				
				if ((selected = ((JList) cause).getSelectedIndex()) == super
				.getSelectedIndex()) {

					// When the released row is already selected, it is selected again through
					// super, which leaves the field's enabled flag untouched.
					super.setSelectedIndex(selected);

				}
		}
	}
	
	private static Class loadClass (String className) {

		try {
			// A missing class is rethrown as NoClassDefFoundError, so callers need no checked
			// handling.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}

}
