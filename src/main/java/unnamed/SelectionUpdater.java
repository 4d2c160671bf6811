package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The translations of a text in a dialog. applySelection puts a working copy of the translations
 * on the translation node of the dialog and gives the text for the text field; the listener of
 * the node lets the user edit the translations; renameEntry takes the edited translations back
 * into the set after the dialog was confirmed and gives the text.
 */
public final class SelectionUpdater implements ActionListener, ActionHandler2 {

	/** The working copy of the translations on the translation node. */
	private static final AttributeKey TRANSLATIONS = new AttributeKey("translations");

	/** The language of the text itself, on the translation node. */
	private static final AttributeKey LANGUAGE = new AttributeKey("translationlanguage");

	private ComponentNode node;

	private Session2 strings;

	/**
	 * The listener of a translation node: opens the editor of its translations.
	 */
	public SelectionUpdater(ComponentNode node, Session2 strings) {
		this.node = node;
		this.strings = strings;
	}

	/**
	 * Puts a copy of the translations of text (written in language) on the node and returns the
	 * text to show in the text field. The set itself is changed only by renameEntry.
	 */
	public static String applySelection(ComponentNode node, TranslationSet set, String text, String language,
			Session2 session) {
		if (node != null) {
			node.setAttributeByKey(TRANSLATIONS, set == null ? new TranslationSet(0) : set.copy());
			node.setAttributeByKey(LANGUAGE, language);
		}
		return text == null ? "" : text;
	}

	/**
	 * Takes the translations edited on the node into set (changed texts are marked modified, new
	 * languages are added) and returns the text.
	 */
	public static String renameEntry(ComponentNode node, TranslationSet set, String text) {
		Object value = node == null ? null : node.getAttributeByKey(TRANSLATIONS);
		if (set != null && value instanceof TranslationSet) {
			TranslationSet edited = (TranslationSet) value;
			for (int i = 0; i < edited.getSize(); i++) {
				TranslationEntry entry = edited.entries[i];
				if (entry == null)
					continue;
				int j = indexOf(set, entry.language);
				if (j >= 0) {
					set.entries[j].setText(entry.text);
				} else if (!StringUtils.isBlank(entry.text)) {
					TranslationEntry[] entries = new TranslationEntry[set.getSize() + 1];
					if (set.entries != null)
						System.arraycopy(set.entries, 0, entries, 0, set.entries.length);
					TranslationEntry added = new TranslationEntry(entry.text, entry.language);
					added.modified = true;
					entries[entries.length - 1] = added;
					set.entries = entries;
				}
			}
		}
		return text;
	}

	private static int indexOf(TranslationSet set, String language) {
		for (int i = 0; i < set.getSize(); i++)
			if (set.entries[i] != null && set.entries[i].language.equals(language))
				return i;
		return -1;
	}

	/**
	 * Shows the translations of the node (except the text's own language) in a table; on OK the
	 * edited texts are kept on the node.
	 */
	public final void actionPerformed(ActionEvent event) {
		// the dialog has one listener for all its translation nodes: the command names the node
		ComponentNode button = node == null || event == null ? null : node.findByKey(event.getActionCommand());
		ComponentNode node = button != null ? button : this.node;
		Object value = node == null ? null : node.getAttributeByKey(TRANSLATIONS);
		if (!(value instanceof TranslationSet))
			return;
		TranslationSet set = (TranslationSet) value;
		Object language = node.getAttributeByKey(LANGUAGE);
		DefaultTableModel model = new DefaultTableModel(new Object[] { "", "" }, 0) {
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		for (int i = 0; i < set.getSize(); i++) {
			TranslationEntry entry = set.entries[i];
			if (entry != null && !entry.language.equals(language))
				model.addRow(new Object[] { entry.language, entry.text });
		}
		JTable table = new JTable(model);
		table.setTableHeader(null);
		JScrollPane pane = new JScrollPane(table);
		pane.setPreferredSize(new Dimension(400, 150));
		Component parent = event == null || !(event.getSource() instanceof Component) ? null
				: (Component) event.getSource();
		boolean editable = strings == null || strings.isEditable();
		table.setEnabled(editable);
		if (JOptionPane.showConfirmDialog(parent, pane, ComponentNode.translate(node.getLabel()),
				editable ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && editable) {
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			for (int r = 0; r < model.getRowCount(); r++) {
				int i = indexOf(set, (String) model.getValueAt(r, 0));
				if (i >= 0)
					set.entries[i].setText(StringUtils.toStringOrEmpty(model.getValueAt(r, 1)));
			}
		}
	}

	public final void release() {
		node = null;
		strings = null;
	}
}
