/*
 * Handles commands and the Delete key for a logo field ("_CD004") and a background field
 * ("DlBackG01") in a component tree. actionPerformed resolves the node to search, picks the target
 * field by command, then either clears it or opens a file chooser limited to gif, jpeg and png
 * images and stores the chosen path, plus the file bytes for logo commands. After release drops
 * the owner, both handlers do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Action and key listener for choosing or removing the logo and background
 * images.
 *
 */
public final class LogoEditorListener implements ActionListener, KeyListener, ActionHandler2 {

	private ComponentNode owner;

	public LogoEditorListener(ComponentNode component) {
		this.owner = component;
	}

	public final void actionPerformed(ActionEvent event) {
		// The command is null when the owner or the event is missing, and then the owner itself
		// stays the node to search.
		String command = this.owner != null && event != null ? event.getActionCommand() : null;
		ComponentNode node = this.owner;
		Object parentNode = command == null ? null : this.owner.getAttributeByKey(AttributeKey.componentParent);
		// A component parent stored on the owner, when present, is searched instead of the owner.
		if (parentNode instanceof ComponentNode) {
			node = (ComponentNode) parentNode;
		}
		ComponentNode parent;
		if (node == null) {
			parent = null;
		} else if ("MpCLogo00".equals(command) || "MpDLogo00".equals(command) || "_CD004".equals(command)) {
			parent = node.findByKey("_CD004");
		} else {
			parent = node.findByKey("DlBackG01");
		}
		if (parent != null) {
			if ("MpDLogo00".equals(command)) {
				// Removing the logo stores an empty byte array and then resets the searched node.
				parent.setValueObject(new byte[0]);
				parent.isEditable();
				node.reset();
			} else if ("MpDBack00".equals(command)) {
				// Removing the background only clears its stored path.
				parent.setAttribute(PropertyKey.target, null);
			} else {
				String path;
				DirectoryChooser chooser = DirectoryChooser.getInstance();
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser.setDialogTitle(Resources.getString("MpCLogo00"));
				// Without the accept-all filter, only the three image filters remain, and gif is
				// preselected.
				chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
				ExtensionFilter gif = new ExtensionFilter(new String[] { "gif" }, Resources.getString("KmFile12"));
				chooser.addChoosableFileFilter(gif);
				chooser.addChoosableFileFilter(
						new ExtensionFilter(new String[] { "jpg", "jpeg" }, Resources.getString("KmFile11")));
				chooser.addChoosableFileFilter(
						new ExtensionFilter(new String[] { "png" }, Resources.getString("KmFile13")));
				chooser.setFileFilter(gif);
				if ((path = parent.getAttribute(PropertyKey.target)) != null) {
					chooser.setSelectedFile(new File(path));
				}
				if (chooser.showOpenDialog(node.getComponent2()) == JFileChooser.APPROVE_OPTION) {
					path = chooser.getSelectedFile().getAbsolutePath();
					// The path is stored before the file is read, so if reading fails the new path
					// stays set while the error is shown.
					if (StringUtils.fileExists(path)) {
						try {
							parent.setAttribute(PropertyKey.target, path);
							// For the background only the path is kept; no bytes are read.
							if ("MpCLogo00".equals(command) || "_CD004".equals(command)) {
								parent.setValueObject(StringUtils.readFileBytes(path));
								parent.isEditable();
								node.reset();
							}
						} catch (IOException exc) {
							Logger2.getInstance().logThrowable(exc, 2);
							XmlDialogs.showError(this.owner, "DtError02", exc.getMessage());
						}
					} else {
						XmlDialogs.showError(this.owner, "DtError02",
								Resources.getStringOrDefault("DlErrFi01", path));
					}
				}
			}
		}
	}

	public final void release() {
		this.owner = null;
	}

	public final void keyTyped(KeyEvent keyEvent) {
	}

	public final void keyPressed(KeyEvent keyEvent) {
	}

	public final void keyReleased(KeyEvent keyEvent) {
		// Removes the logo, if the delete key was released.
		ComponentNode value;
		if (this.owner == null || keyEvent == null || keyEvent.isConsumed()) {
			return;
		}
		// Only a Delete release whose source maps to the "_CD004" node clears the logo; consumed
		// events are skipped above.
		if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE && (value = this.owner.findByValue(keyEvent.getSource())) != null
				&& "_CD004".equals(value.getKey())) {
			value.setValueObject(new byte[0]);
			value.isEditable();
			this.owner.reset();
		}
	}
}
