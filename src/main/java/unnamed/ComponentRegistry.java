/*
 * Keeps a key-to-component map, filled by walking a ComponentNode tree, and lets callers read or
 * change Swing components by key. register must run before the lookup methods can find anything. A
 * language change reported by the tracker clears the map at the next register call. Lookups with
 * an unknown key, or that find a component of the wrong type, change nothing and return false, 0
 * or null. fireShortcut scans the registered menu items and clicks the first one whose accelerator
 * matches a key press.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Maps the keys of a ComponentNode tree to their Swing components.
 */
public final class ComponentRegistry {

	public final void register(final ComponentNode cn) {
		String key = null;
		Component child;
		ComponentNode childNode;
		if (cn != null) {
			// The tracker is asked on every call, recursive ones included, so a change seen
			// partway through a walk also drops entries already registered in that walk.
			if (this.dirty.hasLanguageChanged())
				components.clear();
			key = cn.getKey();
			child = cn.getComponent2();
			if (key != null) {
				// A node with a key but no component removes that key's entry; a node with a
				// component replaces any earlier entry, after the duplicate is logged at level 4.
				if (child == null)
					child = (Component)components.remove(key);
				else {
					if (components.containsKey(key))
						Logger2.getInstance().reportError("Key " + key +
							" occured twice.", 4);
					components.put(key, child);
				}
			}
			// Children are registered depth-first in index order.
			for (int i = 0; i < cn.childCount(); i++)
				if ((childNode = cn.getChild(i)) != null)
					register(childNode);
		}
	}

	public final void clear() {
		components.clear();
	}

	public final void fireShortcut(
	final int keyCode, final boolean isCtrl) {
		// Iteration runs over a HashMap, so when several items match, which one is clicked depends
		// on map order; only the first match runs.
		for (final Iterator it = components.values().iterator();
			it.hasNext();) {
			Object menuItem;
			final JMenuItem mi;
			final KeyStroke ks;
			if (!((menuItem = it.next()) instanceof JMenuItem))
				continue;
			// Disabled or hidden items are treated as having no accelerator.
			ks = (mi = (JMenuItem)menuItem).isEnabled() && mi.isVisible() ?
				mi.getAccelerator() : null;
			// A match needs the same key code, CTRL in the accelerator, no ALT, and SHIFT present
			// exactly when isCtrl is true; for example, a Ctrl+Shift+S accelerator fires for key
			// code S only when isCtrl is true.
			if (ks != null && ks.getKeyCode() == keyCode &&
				// CTRL must be held
				(ks.getModifiers() & InputEvent.CTRL_MASK) > 0 &&
				// a key pressed with CTRL and ALT
				// is not considered a shortcut
				(ks.getModifiers() & InputEvent.ALT_MASK) == 0 &&
				((ks.getModifiers() & InputEvent.SHIFT_MASK) > 0) == isCtrl) {
				mi.doClick();
				break;
			}
		}
	}

	/** Enable a component only if it is visible.
	 */
	public final void setEnabled2(final String name,
		final boolean enable) {
		Component dn;
		if ((dn = (Component)components.get(name)) != null) {
			dn.setEnabled(enable && dn.isVisible());
		}
	}

	public final void setEnabledVisible(final String name,
		final boolean enable, final boolean isVisible) {
		Component dn;
		if ((dn = (Component)components.get(name)) != null) {
			dn.setEnabled(enable);
			dn.setVisible(isVisible);
		}
	}

	public final void setEnabledVisibleIf(final String name, final boolean active,
		final boolean enable, final boolean isEditable) {
		// active always sets the enabled state; visibility is enable && active when isEditable is
		// true, otherwise just enable.
		setEnabledVisible(name, active, isEditable? enable && active : enable);
	}

	public final boolean isShown(final String key) {
		final Component dn;
		if ((dn = (Component)components.get(key)) != null) {
			return dn.isVisible();
		}
		return false;
	}

	public final void setEnabledAndVisible(final String name,
		final boolean enable) {
		Object dn;
		if ((dn = components.get(name)) instanceof Component) {
			((Component)dn).setEnabled(enable);
			((Component)dn).setVisible(enable);
		}
	}

	public final void setText2(final String name,
		final String text) {
		Object dn;
		if ((dn = components.get(name)) instanceof AbstractButton) {
			final AbstractButton mi;
			(mi = (AbstractButton)dn).setText(text);
			// Clearing the preferred size lets the button compute a new one from the new text
			// before it is laid out again.
			mi.setPreferredSize(null);
			mi.doLayout();
		}
	}

	public final void setSelected4(final String key, final boolean value) {
		Object elem;
		if ((elem = components.get(key)) instanceof AbstractButton)
			((AbstractButton)elem).setSelected(value);
	}

	public final boolean isChecked(final String key) {
		boolean checked = false;
		Object elem;
		if ((elem = components.get(key)) instanceof JCheckBoxMenuItem) {
			checked = ((JCheckBoxMenuItem)elem).getState();
		}
		return checked;
	}

	/**
	 * For a JMenu, getItem gives null for entries that are not menu items, such as separators, so
	 * those are not counted.
	 */
	public final int countVisibleItems(final String key) {
		Object elem;
		final Container c;
		int count;
		if ((elem = components.get(key)) instanceof JMenu) {
			count = 0;
			final JMenu menu;
			for (int i = 0, iLen = (menu = (JMenu)elem).getItemCount();
				i < iLen; i++)
				if (menu.getItem(i) != null && menu.getItem(i).isVisible())
					count += 1;
		} else if (elem instanceof Container) {
			count = 0;
			for (int i = 0, iLen = (c = (Container)elem).getComponentCount();
				i < iLen; i++)
				if (c.getComponent(i).isVisible())
					count += 1;
		} else
			count = 0;
		return count;
	}

	public final Object getSelectedItem2(final String name) {
		Object dn, selected;
		selected = (dn = components.get(name)) instanceof JComboBox ?
			((JComboBox)dn).getSelectedItem() : null;
		return selected;
	}

	/**
	 * Nothing changes when sel is null, when the combo has no current selection, or when sel
	 * already equals it. An editable combo gets its editor text set as well as its model
	 * selection.
	 */
	public final void setSelectedItem2(final String name, final Object sel) {
		if (sel != null) {
			Object dn;
			JComboBox cbo;
			final Object selItem;
			if ((dn = components.get(name)) instanceof JComboBox &&
				(selItem = (cbo = (JComboBox)dn).getSelectedItem()) != null &&
				!selItem.equals(sel)) {
				if (cbo.isEditable())
					cbo.getEditor().setItem(sel);
				cbo.getModel().setSelectedItem(sel);
			}
		}
	}

	public final void setState(final String name, final boolean state) {
		final Object selected;

		if ((selected = components.get(name)) instanceof RolloverButton)
			((RolloverButton)selected).updateSelection(state);
	}

	/**
	 * Keys are the ComponentNode keys and values are their components; the map is public, so other
	 * code can change it directly.
	 */
	public final Map components = new HashMap();
	private final LocaleLookTracker dirty = new LocaleLookTracker();
}
