package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;

/**
 * Handles the toolbar actions of an HTML editor and updates the toolbar when the caret moves.
 */
public final class EditorToolbarListener implements ActionListener, CaretListener, ActionHandler2 {
	/** True while the toolbar is updated, so its actions are ignored */
	private boolean updating = false;

	private HtmlClipboardPane editor;

	private ComponentNode context;

	private ComponentNode formatNode;

	/** The loader of binary data */
	private Session2 binder;

	/**
	 * Creates a new EditorToolbarListener object.
	 * 
	 * @param theDatabase Used to load binary records
	 */

	public EditorToolbarListener(ComponentNode theNode, Session2 theDatabase) {
		ComponentNode tNode = theNode == null ? null : theNode.findByKey("_toolbar");
		// The target attribute of the "_toolbar" child names the format node, which is looked up
		// from theNode, not from the toolbar.
		formatNode = tNode == null ? null : theNode.findByKey(tNode.getAttribute(PropertyKey.target));
		updating = false;
		// If either lookup fails, editor stays null and actionPerformed ignores every event.
		editor = formatNode == null ? null : (HtmlClipboardPane) formatNode.getComponent2();
		context = theNode;
		binder = theDatabase;
	}

	public final void actionPerformed(ActionEvent anEvent) {
		// While updating is set, events fired by refreshing the toolbar are dropped, so a refresh
		// never applies a format again.
		String cmd = (updating || anEvent == null || context == null || editor == null) ? null : anEvent.getActionCommand();
		// Commands without a child node of that key in the context are ignored.
		ComponentNode oNode = (cmd == null) ? null : context.findByKey(cmd);
		if (oNode != null) {
			if ("M2Cut00".equals(cmd))
				editor.cut();
			else if ("M2Copy00".equals(cmd))
				editor.copy();
			else if ("M2Paste00".equals(cmd))
				editor.paste();
			// insert an image into document
			else if ("KrGraph00".equals(cmd)) {
				String fileName;
				// filter the image file types in the open dialog
				ExtensionFilter exFilter;
				DirectoryChooser fChssr = DirectoryChooser.getInstance();
				fChssr.setDialogType(JFileChooser.OPEN_DIALOG);
				fChssr.addChoosableFileFilter(exFilter = new ExtensionFilter(new String[] { "gif", "jpg", "jpeg", "png" }, Resources
						.getString("KmTree06")));
				fChssr.setFileFilter(exFilter);
				if (fChssr.showOpenDialog(context.getWindow()) == JFileChooser.APPROVE_OPTION) {

					File theFile = fChssr.getSelectedFile();
					fileName = theFile == null ? null : theFile.getAbsolutePath();
					if (fileName == null)
						XmlDialogs.showError(context, "DtError02", Resources.getString("DlErrFi06"));
					else if (theFile.length() == 0)
						XmlDialogs.showError(context, "DtError02", StringUtils.wrapText(Resources.getStringOrDefault("DlFileE01",
								fileName)));
					else if (theFile.length() > (2 * 1024 * 1024))
						XmlDialogs.showError(context, "DtError02", StringUtils.wrapText(Resources.getLocalizedString("DlErrFi06",
								fileName, String.valueOf((theFile.length() * 100l / (1024 * 1024)) / 100.0))));
					else {
						// Load the image here and give the path to the editor.
						try {
							// Under a Process, a non-numeric path is copied to a temporary file;
							// otherwise the path reaches the editor unchanged.
							// The editor takes it as a file URL, as an img source is a URL.
							editor.insertImage(new File(resolveImage(StringUtils.toTrimmedString(fileName))).toURI().toString());
						} catch (IOException exc) {
							Logger2.getInstance().logThrowable(exc, 3);
							XmlDialogs.showError(context, "DtError02", exc.getMessage());
						}
					}
				}
			}
			// ends load image
			else if ("MtFont00".equals(cmd)) { // Fontfamily
				oNode.isValid();
				StyledEditorKit.FontFamilyAction fA = new StyledEditorKit.FontFamilyAction("font-face", StringUtils.toStringOrEmpty(oNode
						.getValue()));
				// With the editor as event source and a null command, the action keeps the family
				// given to its constructor; a non-null command would replace it.
				fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));
			} else if ("MtFont01".equals(cmd)) { // Fontsize
				oNode.isValid();
				StyledEditorKit.FontSizeAction fA = new StyledEditorKit.FontSizeAction("font-size", StringUtils.toInt(oNode.getValue()));
				// A null command keeps the size given to the constructor.
				fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));
			} else if ("DlFont03".equals(cmd)) { // Font-Bold
				// Bold, italic and underline toggle from the current attributes; the command
				// string does not matter.
				StyledEditorKit.BoldAction fA = new StyledEditorKit.BoldAction();
				fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "font-bold"));
			} else if ("DlFont04".equals(cmd)) { // Font-italic
				StyledEditorKit.ItalicAction fA = new StyledEditorKit.ItalicAction();
				fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "font-italic"));
			} else if ("MtFont02".equals(cmd)) { // Font-underline
				StyledEditorKit.UnderlineAction fA = new StyledEditorKit.UnderlineAction();
				fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "font-underline"));
			} else if ("KrColor00".equals(cmd)) { // Font-Color
				Color fColor;
				if ((fColor = HelpEventListener.pickColor(context, StyleConstants.getForeground(editor.getCharacterAttributes()), cmd,
						null)) != null) {
					StyledEditorKit.ForegroundAction fA = new StyledEditorKit.ForegroundAction("font-color", fColor);
					// ForegroundAction decodes a non-null command with Color.decode; the decimal
					// getRGB string yields the picked color with alpha dropped.
					fA.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, String.valueOf(fColor.getRGB())));
				}
			} else if ("MtFont03".equals(cmd)) { // Font Align Left
				setAlignment(StyleConstants.ALIGN_LEFT);
			}

			else if ("MtFont04".equals(cmd)) { // Font Align Center
				setAlignment(StyleConstants.ALIGN_CENTER);
			}

			else if ("MtFont05".equals(cmd)) { // Font Align Right
				setAlignment(StyleConstants.ALIGN_RIGHT);
			}
			// Focus goes back to the editor after each handled command; caretUpdate refreshes the
			// toolbar only while the editor has focus.
			editor.requestFocus();
		}
	}

	/**
	 * Adjusts italic, bold,.. when moving the cursor.
	 */
	public final void caretUpdate(CaretEvent ce) {

		int olFlags = 0; // flags found at the caret position
		String c = null;
		int cSiz = 0;

		final int BIT_BOLD = 0x1;
		final int BIT_ITALIC = 0x2;
		final int BIT_UNDERLINE = 0x4;
		final int BIT_LEFT = 0x8;
		final int BIT_CENTER = 0x10;
		final int BIT_RIGHT = 0x20;
		// -1 when the editor is disabled, read-only or unfocused; the toolbar is then left as it
		// is.
		int pos = (editor == null || !editor.isEnabled() || !editor.isEditable() || !editor.hasFocus() || ce == null) ? -1 : ce
				.getDot();
		if (pos > -1) {
			AttributeSet aS;
			Element c0l;
			Enumeration keyE;
			Object keyO;
			String key;
			HTMLDocument myDoc = (HTMLDocument) editor.getDocument();
			aS = (c0l = myDoc.getCharacterElement(pos)).getAttributes();
			keyE = aS.getAttributeNames(); // Get a set of registered keys
			while (keyE.hasMoreElements()) {
				keyO = keyE.nextElement();
				key = StringUtils.toStringOrEmpty(keyO).trim();
				// Attribute names are compared by string form; "b", "i" and "u" are the HTML tag
				// names found on the run at the caret.
				if ("font-face".equals(key) || "font-family".equals(key))
					c = StyleConstants.getFontFamily(aS);
				else if ("font-size".equals(key))
					cSiz = StyleConstants.getFontSize(aS);
				else if ("b".equals(key))
					olFlags |= BIT_BOLD;
				else if ("i".equals(key))
					olFlags |= BIT_ITALIC;
				else if ("u".equals(key))
					olFlags |= BIT_UNDERLINE;
			}
			if (StyleConstants.isBold(aS))
				olFlags |= BIT_BOLD;
			if (StyleConstants.isItalic(aS))
				olFlags |= BIT_ITALIC;
			if (StyleConstants.isUnderline(aS))
				olFlags |= BIT_UNDERLINE;

			// Now we must find the alignment of the paragraphs
			aS = editor.getParagraphAttributes();
			keyE = aS.getAttributeNames();
			while (keyE.hasMoreElements()) {
				keyO = keyE.nextElement();
				key = StringUtils.toStringOrEmpty(keyO).trim();
				// The first "align" attribute decides; any value other than center or right counts
				// as left.
				if ("align".equals(key)) {
					key = StringUtils.toStringOrEmpty(aS.getAttribute(keyO));
					if ("center".equals(key))
						olFlags |= BIT_CENTER;
					else if ("right".equals(key))
						olFlags |= BIT_RIGHT;
					else
						olFlags |= BIT_LEFT;
					break;
				}
			}
			// update the toolbar nodes
			boolean hasSelection = Math.abs(editor.getSelectionEnd() - (editor.getSelectionStart())) > 0;
			context.setChildActive("M2Cut00", hasSelection);
			context.setChildActive("M2Copy00", hasSelection);
			try {
				// Paste is enabled whenever the clipboard has any contents, not only text.
				context.setChildActive("M2Paste00", editor.getToolkit().getSystemClipboard().getContents(editor) != null);
			} catch (SecurityException exc) {
				// access to the system clipboard denied
				Logger2.getInstance().logThrowable(exc, 0);
			}
			// Without an explicit family or size at the caret, the editor font is shown.
			context.setChildValue("MtFont00", c == null ? (Object) editor.getFont().getFamily() : (Object) c);
			context.setChildValue("MtFont01", String.valueOf(cSiz > 0 ? cSiz : editor.getFont().getSize()));

			context.setChildFlag("DlFont03", (olFlags & BIT_BOLD) != 0); // bold
			context.setChildFlag("DlFont04", (olFlags & BIT_ITALIC) != 0); // italic
			context.setChildFlag("MtFont02", (olFlags & BIT_UNDERLINE) != 0); // underline
			// Left is derived as neither center nor right, so BIT_LEFT is never read.
			context.setChildFlag("MtFont03", (olFlags & BIT_CENTER) == 0 && (olFlags & BIT_RIGHT) == 0); // left
			context.setChildFlag("MtFont04", (olFlags & BIT_CENTER) != 0); // center
			context.setChildFlag("MtFont05", (olFlags & BIT_RIGHT) != 0); // right
			// updating suppresses the action events fired while allValid refreshes the toolbar.
			updating = true;
			context.findByKey("_toolbar").allValid();
			updating = false;
		}
	}

	/**
	 * After clear, actionPerformed and caretUpdate ignore every event.
	 */
	public final void release() {
		editor = null;
		context = null;
		formatNode = null;
		binder = null;
	}

	/**
	 * Returns the id of the new BinaryData as a string, or null when the bytes are empty, larger
	 * than 2 MiB, or the current object is not a Process.
	 */
	public final String storeImage(byte[] imageBytes) {
		String pathName = null;
		int byteLen = imageBytes == null ? 0 : imageBytes.length;
		Object io;
		// Same 2 MiB limit and two-decimal MiB display as for image files.
		if (byteLen > (2 * 1024 * 1024))
			XmlDialogs.showError(context, "DtError02", StringUtils.wrapText(Resources.getStringOrDefault("DlErrIm00",
					String.valueOf((byteLen * 100L / (1024 * 1024)) / 100.0))));
		else if (byteLen > 0 && (io = context == null ? null : context.getAttributeByKey(ContextKeys.PROCESS)) instanceof Process) {
			// insert new binary data into the process
			Process p = (Process) io;
			pathName = String.valueOf(p.addSubProcess(new BinaryData(p.nextSubProcessId(), imageBytes)));
		}
		return pathName;
	}

	/**
	 * Resolves an image: a numeric name is loaded from the process or the data base, any other name is copied from the
	 * file system into a temporary file.
	 * 
	 * @return The file name to the image written to file system.
	 * @throws IOException If the image cannot be saved
	 */
	public final String resolveImage(String fileName) throws IOException {
		String path = fileName;
		Object currentObject = context == null ? null : context.getAttributeByKey(ContextKeys.PROCESS);
		// When the current object is not a Process, the name is returned unchanged.
		if (currentObject instanceof Process)
			try {
				BinaryData dat;
				int imageKey;
				// Negative keys are looked up in the process, all others through binder.
				if ((imageKey = Integer.parseInt(fileName)) < 0) // negative keys belong to the process
					dat = ((Process) currentObject).findSubProcess(imageKey);
				else // Data base path
					dat = (BinaryData) binder.getRecord(90, imageKey);
				File myFile;
				if ((myFile = GuiPlatform.getInstance().saveImageBytes(dat.getBytes(), new StringBuffer().append("image").append(
						fileName).toString(), null, true)) == null)
					throw new IOException(new StringBuffer().append("Binary data ").append(fileName).append(
							" is not saveable as image!").toString());

				path = myFile.getAbsolutePath();
			} catch (ServiceException exc) { // server exception
				Logger2.getInstance().logThrowable(exc, 3);
				throw ExceptionFactory.getInstance().wrapIO(exc);
			} catch (NumberFormatException exc) { // local file system
				Logger2.getInstance().logThrowable(exc, 0);
				int org;
				StringBuffer diskName = new StringBuffer();
				// The base name follows the last '/', else the last separator; with neither,
				// lastIndexOf gives -1 and the whole name is kept.
				if ((org = fileName.lastIndexOf('/')) > -1)
					diskName.append(fileName.substring(org + 1));
				else {
					diskName.append(fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1));
				}
				// The extension, dot included, becomes the temp file suffix: "photo.png" gives
				// prefix "photo" and suffix ".png". File.createTempFile rejects prefixes shorter
				// than three characters.
				if ((org = diskName.lastIndexOf(".")) > -1)
					path = File.createTempFile(tempPrefix(diskName.substring(0, org)), diskName.substring(org)).getAbsolutePath();
				else
					path = File.createTempFile(tempPrefix(diskName.toString()), "").getAbsolutePath();
				// copy to the temp file
				StringUtils.copyFile(StringUtils.toLocalPath(fileName), path, true);
			}
		return path;
	}

	public final void showError(String aMsg) {
		XmlDialogs.showError(context, "DtError00", aMsg);
	}

	/**
	 * Pads a temp file prefix to the three characters File.createTempFile requires.
	 */
	private static String tempPrefix(String aPrefix) {
		return aPrefix.length() < 3 ? aPrefix + "___".substring(aPrefix.length()) : aPrefix;
	}

	/**
	 * Sets the alignment of the selected paragraphs.
	 * 
	 * @param newAlignment one of StyleConstants.ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
	 */
	public final void setAlignment(int newAlignment) {
		// The selection is saved first so the same range can be restored after the text and
		// attributes change.
		int myStart = editor.getSelectionStart();
		int myEnd = editor.getSelectionEnd();

		String text = editor.getText();
		// Text with line breaks but no paragraphs is rebuilt as one paragraph per line, so the
		// alignment applies line by line.
		if (text.indexOf("<br>") > -1 && text.indexOf("</p>") == -1) {
			formatNode.isValid();
			text = "<p style=\"margin-top: 0\">" + StringUtils.toStringOrEmpty(formatNode.getValue());
			// wrap each line into its own paragraph
			for (int myLast = text.indexOf('\n');
					myLast > -1; myLast = text.indexOf('\n', myLast)) {
				// The search resumes at myLast because the newline there has just been replaced;
				// "a\nb" ends as "…a</p><p …>b".
				text = text.substring(0, myLast) + "</p><p style=\"margin-top: 0\">" + text.substring(myLast + 1);
			}
			formatNode.setStringValue(text);
			formatNode.isEditable();
		}

		SimpleAttributeSet sAS = new SimpleAttributeSet();
		sAS.addAttribute(StyleConstants.Alignment, ExceptionFactory.getInstance().box(newAlignment));
		// false merges the alignment into the existing paragraph attributes instead of replacing
		// them.
		final boolean flag = false;
		((HTMLDocument) editor.getDocument()).setParagraphAttributes(myStart, myEnd - myStart, sAS, flag);
		// restore the selection
		editor.setSelectionStart(myStart);
		editor.setSelectionEnd(myEnd);
		// set the buttons
		context.setChildFlag("MtFont03", newAlignment == StyleConstants.ALIGN_LEFT);
		context.setChildFlag("MtFont04", newAlignment == StyleConstants.ALIGN_CENTER);
		context.setChildFlag("MtFont05", newAlignment == StyleConstants.ALIGN_RIGHT);
		// updating suppresses the action events fired while allValid refreshes the toolbar.
		updating = true;
		context.findByKey("_toolbar").allValid();
		updating = false;
	}
}
