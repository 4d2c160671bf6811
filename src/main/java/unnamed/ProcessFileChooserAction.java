/*
 * Handles a button action that lets the user pick a file or folder for a dialog field and writes
 * the chosen path back into that field. The action command names the target field, which is looked
 * up from the root of the held node. The chooser opens on the field's current path, with an
 * optional title and an optional extension filter, as a save or an open dialog depending on the
 * field's attributes. The node reference lives until release() clears it, after which every action
 * is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

public final class ProcessFileChooserAction implements ActionListener, ActionHandler2
{
	// Keep reference to dialog
	private ComponentNode currentNode;

	/**
	 * Creates a new instance of ProcessFileChooserAction.
	 */
	public ProcessFileChooserAction(ComponentNode root)
	{
		currentNode = root;
	}

	/**
	 * @see	java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public final void actionPerformed(ActionEvent e)
	{
		// If release() has already cleared the node, or the event is null, root stays null and
		// nothing happens.
		ComponentNode root = (currentNode == null || e == null) ? null : currentNode.getRoot();
		ComponentNode node = (root == null) ? null : root.findByKey(e.getActionCommand());

		if (node != null)
		{
			node.isValid();

			String defFolder = StringUtils.toStringOrEmpty(node.getValue());
			File currentFolder = (StringUtils.isBlank(defFolder)) ? null : new File(defFolder);
			DirectoryChooser fc = DirectoryChooser.getInstance();

			if (currentFolder != null)
			{
				// A folder value opens the chooser in that folder; a value naming a file opens it
				// in the file's parent folder and preselects the file.
				fc.changeDirectory((currentFolder.isDirectory()) ? currentFolder.toString() : currentFolder.getParent());
			}

			if (currentFolder != null && !currentFolder.isDirectory())
			{
				fc.setSelectedFile(currentFolder);
			}

			String title = node.getAttribute(PropertyKey.title);

			if (title != null)
			{
				fc.setDialogTitle(Resources.getString(title));
			}

			// The extension attribute must hold exactly two comma-separated tokens, the extension
			// and a resource key for its description; "xml,key" adds an xml filter, while "xml"
			// alone or three tokens add no filter.
			StringTokenizer st = new StringTokenizer(StringUtils.toStringOrEmpty(node.getAttribute(PropertyKey.extension)), ",");
			ExtensionFilter filter = null;

			if (st.countTokens() == 2)
			{
				filter = new ExtensionFilter(st.nextToken(), Resources.getString(st.nextToken()));
				fc.addChoosableFileFilter(filter);
				fc.setFileFilter(filter);
			}

			int success;

			if (StringUtils.toBoolean(node.getAttribute(PropertyKey.save)))
			{
				fc.setDialogType(DirectoryChooser.SAVE_DIALOG);
				success = fc.showSaveDialog(root.getComponent2());
			}
			else
			{
				fc.setDialogType(DirectoryChooser.OPEN_DIALOG);
				success = fc.showOpenDialog(root.getComponent2());
			}

			if (success == DirectoryChooser.APPROVE_OPTION)
			{
				node.setStringValue(fc.getSelectedFile().getAbsolutePath());
				node.isEditable();
			}

			// The filter is removed after the dialog closes so that later uses of the chooser
			// returned by getInstance do not keep it.
			if (filter != null)
			{
				fc.removeChoosableFileFilter(filter);
			}
		}
	}

	/**
	 * @see	DialogLifecycle#release()
	 */
	public final void release()
	{
		// Once this is cleared, actionPerformed finds no root and does nothing.
		currentNode = null;
	}
}
