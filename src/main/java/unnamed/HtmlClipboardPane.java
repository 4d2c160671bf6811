package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

// subclass of JTextPane with the ability to copy and paste to and from the clipboard, handling text and image content
public final class HtmlClipboardPane extends JTextPane implements Transferable {
    // keys for getting and setting the clipboard
    private static final DataFlavor htmlFlavor = new DataFlavor("text/html; class=java.lang.String", "Hyper Text");
    /**
     * The representation class is InputStream, so data fetched under this flavor arrives as a
     * stream, which paste checks with instanceof before giving it to the RTF kit.
     */
    private static final DataFlavor rtfFlavor = new DataFlavor("text/rtf; class=java.io.InputStream", "Formatted Text");
    private static final DataFlavor plainFlavor = new DataFlavor("text/plain; class=java.lang.String", "Plain Text");
    /**
     * Uses the Java image MIME type, under which clipboard data comes as an Image object; paste
     * only uses it when that object is a BufferedImage.
     */
    private static final DataFlavor imageFlavor = new DataFlavor("image/x-java-image; class=java.awt.Image", "Image");

    // receiver for storing images, resolving image paths, showing errors and changing the alignment
    private transient EditorToolbarListener callback;

    // clipboard content: one single image or text (plain or html)
    private transient Image image;
    /**
     * Selected text of the last rich copy, or null when the selection was blank; while null,
     * getTransferDataFlavors offers at most the image flavor.
     */
    private transient String plainText;
    private transient String htmlText;

    /**
     * Starts without a callback, so paste falls back to the inherited text paste until setCallback
     * is called.
     */
    public HtmlClipboardPane() {
        super();
        callback = null;
    }

    // copy styled document content to the clipboard
    public final void copy() {
        // The current cursor is kept so it can be put back once the wait cursor shown during the
        // copy is no longer needed.
        final Cursor oldCursor = super.getCursor();
        super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // attempt a rich text copy operation
        boolean isFirstImage = true;
        // Only the selected range is converted; the rich copy runs only when that HTML holds an
        // img tag, otherwise the inherited copy handles the selection.
        String html = extractHtml(this, false);
        if (html.indexOf("<img ") > -1) {
            int startOffset = StringUtils.indexOfImageSrc(html, 0);
            // endOffset is the next double quote after startOffset, so html.substring(startOffset,
            // endOffset) is the source text given to resolveImage; the loop stops once no further
            // source or closing quote is found.
            int endOffset = (startOffset > -1) ? html.indexOf('"', startOffset + 1) : -1;

            try {
                // save binary resource to a temporary image file, establish absolute path to binary image
                while (endOffset > -1) {
                    // The callback turns the source into a file path; a null result leaves that
                    // source unchanged in the HTML and only reports an error.
                    final String realPath = callback.resolveImage(html.substring(startOffset, endOffset));
                    if (realPath == null) {
                        final String message = "Binary data " + html.substring(startOffset, endOffset) + " is not saveable as image!";
                        Logger2.getInstance().reportError(message, 4);
                    } else {
                        // The resolved file is marked for deletion when the JVM exits, so it lasts
                        // only as long as the running session.
                        new File(realPath).deleteOnExit();

                        // keep the first image as image content of the clipboard
                        if (isFirstImage) {
                            isFirstImage = false;
                            image = super.getToolkit().createImage(realPath);
                        }

                        html = new StringBuffer()
                                .append(html.substring(0, startOffset))
                                .append("file://")
                                .append(realPath)
                                .append(html.substring(endOffset))
                                .toString();
                    }

                    startOffset = StringUtils.indexOfImageSrc(html, endOffset + 1);
                    endOffset = (startOffset > -1) ? html.indexOf('"', startOffset + 1) : -1;
                }

                // save only plain text from selection, if any
                plainText = super.getSelectedText();
                // A blank selection stores null, which drops the plain and HTML flavors from
                // getTransferDataFlavors and leaves only the image, if one was resolved.
                if (StringUtils.isBlank(plainText)) {
                    plainText = null;
                }

                // save rich content in html format
                htmlText = new StringBuffer()
                    .append("<html><body>")
                    .append(html)
                    .append("</body></html>")
                    .toString();

                // register this component as system-wide content
                super.getToolkit().getSystemClipboard().setContents(this, null);
            } catch (IOException ioe) {
                // An IOException while resolving images skips the remaining steps, including
                // setContents, so the clipboard keeps its previous contents.
                Logger2.getInstance().logThrowable(ioe, 4);
            }
        } else {
            // copy fragment with the default behaviour
            super.copy();
        }

        super.setCursor(oldCursor);
    }

    // paste document content from the clipboard
    public final void paste() {
        // Without a callback the inherited paste runs; the steps below need the callback to report
        // errors and to store pasted images.
        if (callback == null) {
            super.paste();
            return;
        }

        final Cursor oldCursor = super.getCursor();
        super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // obtain system-wide clipboard content
            final Clipboard clipboard = super.getToolkit().getSystemClipboard();
            // When content is null, every flavor check below is false, so neither the text branch
            // nor the image branch runs.
            final Transferable content = clipboard.getContents(null);

            // determine the availability of text data in the clipboard
            boolean hasPlainText = (content != null) && content.isDataFlavorSupported(plainFlavor);

            // RTF content is only considered besides plain text
            boolean hasRichText = hasPlainText && content.isDataFlavorSupported(rtfFlavor);

            // it should not be necessary to fetch the HTML clipboard flavor, when rtf and plain are both available
            boolean isOnlyHtml = hasPlainText && !hasRichText && content.isDataFlavorSupported(htmlFlavor);

            // list flavors supported in clipboard
            if ((content != null) && (Logger2.getInstance().getLevel() == 0)) {
                // At logging level 0 each offered flavor is logged together with its data, which
                // means the data of every flavor is fetched.
                final DataFlavor[] flavors = content.getTransferDataFlavors();
                final int fc = (flavors == null) ? 0 : flavors.length;

                for (int i = 0; i < fc; i++) {
                    Logger2.getInstance().logMessage(StringUtils.toStringOrEmpty(flavors[i]), 0);
                    Logger2.getInstance().logMessage(StringUtils.toStringOrEmpty(content.getTransferData(flavors[i])), 0);
                }
            }

            // paste document fragment
            if (hasPlainText) {
                // Caret position before the insert; RTF element offsets are added to it, e.g. an
                // element spanning 0 to 5 selects startOffset to startOffset + 5.
                final int startOffset = super.getCaretPosition();

                // complete any input method composition in progress
                final InputContext inputContext = super.getInputContext();
                if (inputContext != null) {
                    inputContext.endComposition();
                }

                // HTML is parsed only when plain text is present, RTF is absent and HTML is
                // offered; when RTF is present the plain text is inserted and then styled from the
                // RTF.
                if (isOnlyHtml) {
                    final String html = StringUtils.toStringOrEmpty(content.getTransferData(htmlFlavor));
                    try {
                        // Comments, style blocks and script blocks are removed before the editor
                        // kit parses the markup into the document at the caret.
                        super.getEditorKit().read(new StringReader(stripComments(html)), super.getDocument(), super.getCaretPosition());
                    } catch (BadLocationException e) {
                        Logger2.getInstance().logThrowable(e, 4);
                    }
                } else {
                    // replaceSelection overwrites any selected text with the plain clipboard
                    // string.
                    super.replaceSelection(StringUtils.toStringOrEmpty(content.getTransferData(plainFlavor)));
                }

                // apply the formatting of the RTF content to the pasted text
                final Object richText = hasRichText ? content.getTransferData(rtfFlavor) : null;
                // Any object other than a stream skips the restyling.
                if (richText instanceof InputStream) {
                    if (hasRichText) {
                        final DefaultStyledDocument doc = new DefaultStyledDocument();
                        try {
                            // The RTF is parsed into a separate empty document from offset 0, so
                            // its element offsets are relative to the start of the pasted text.
                            new RTFEditorKit().read(((InputStream) richText), doc, 0);

                            final ElementIterator iterator = new ElementIterator(doc.getDefaultRootElement());
                            // ElementIterator visits the root and every nested element in turn;
                            // each visit selects that element's range and applies its attributes,
                            // so inner elements restyle ranges already set by their parents.
                            for (Element element = iterator.next(); element != null; element = iterator.next()) {
                                // apply the attributes of each element to the matching pasted range
                                int elementEnd = element.getEndOffset();
                                super.setSelectionStart(startOffset + element.getStartOffset());
                                super.setSelectionEnd(startOffset + elementEnd);
                                applyAttributes(element.getAttributes());
                            }
                        } catch (IOException ioe) {
                            Logger2.getInstance().logThrowable(ioe, 3);
                            // RTF read errors are logged and also shown through the callback.
                            callback.showError(ioe.getMessage());
                        } catch (BadLocationException ble) {
                            Logger2.getInstance().logThrowable(ble, 4);
                        }
                    }
                }
            } else if ((content != null) && content.isDataFlavorSupported(imageFlavor)) {
                // Reached only when no plain text is offered; the image is encoded in the format
                // chosen by GuiPlatform, stored by the callback, and the returned path is inserted
                // as an img tag.
                final Object imag = content.getTransferData(imageFlavor);
                if (imag instanceof BufferedImage) {
                    final ByteArrayOutputStream data = new ByteArrayOutputStream();
                    PlatformHooks.getInstance().saveImage((BufferedImage) imag, GuiPlatform.getInstance().chooseImageFormat((BufferedImage) imag), data);
                    // insertImage inserts nothing and returns false when storeImage yields null.
                    insertImage(callback.storeImage(data.toByteArray()));
                }
            }
        } catch (SecurityException se) {
            // access to the system clipboard may be denied
            Logger2.getInstance().logThrowable(se, 0);
        } catch (UnsupportedFlavorException ufe) {
            // Flavor and I/O failures are logged and shown through the callback, while a
            // SecurityException is only logged at level 0.
            Logger2.getInstance().logThrowable(ufe, 3);
            callback.showError(ufe.getMessage());
        } catch (IOException ioe) {
            Logger2.getInstance().logThrowable(ioe, 3);
            callback.showError(ioe.getMessage());
        } finally {
            // Restores the cursor on every path out of the try block, including the exceptions
            // caught above.
            super.setCursor(oldCursor);
        }
    }

    /**
     * Converts the selection, or the whole document when wholeDocument is true, to HTML; the
     * component's document must be an HTMLDocument or the cast throws ClassCastException, and a
     * writer error makes the result null.
     */
    public static String extractHtml(JTextComponent area, boolean wholeDocument) {
        String extract = null;
        try {
            final StringWriter out = new StringWriter();
            final HTMLDocument doc = (HTMLDocument) area.getDocument();

            if (wholeDocument) {
                new CompactHtmlWriter(out, doc, 0, doc.getLength()).write();
            } else {
                new CompactHtmlWriter(out, doc, area.getSelectionStart(), area.getSelectionEnd()).write();
            }

            String html = out.toString();
            if (html != null) {
                // optionally disregard prologue to body element
                int bodyStart = html.indexOf("<body>");
                final int bodyEnd = (bodyStart > -1) ? html.lastIndexOf("</body>") : -1;
                // The 6 skips the "<body>" tag, e.g. "<html><body> <p>x</p> </body></html>" gives
                // "<p>x</p>" after trim; without both tags, or with the closing tag first, the
                // text stays whole.
                html = (bodyStart > -1) && (bodyStart < bodyEnd) ?
                         html.substring(bodyStart + 6, bodyEnd).trim() :
                         html;

                // lose newline symbols from block-structured HTML code; e.g. relevant for copy and paste of tables
                if ((html.indexOf("</p>") > -1) || (html.indexOf("</div>") > -1) ||
                    (html.indexOf("<br>\n") > -1)) {
                    // Once any block tag is found, every newline in the text is removed; the
                    // search restarts at the same index because the following text has moved left
                    // by one.
                    int lineBreak = html.indexOf('\n');
                    while (lineBreak > -1) {
                        html = new StringBuffer()
                               .append(html.substring(0, lineBreak))
                               .append(html.substring(lineBreak + 1))
                               .toString();
                        lineBreak = html.indexOf('\n', lineBreak);
                    }
                }

                // resolve numeric HTML entities
                extract = StringUtils.unescapeHtml(html);
                // Numeric entities still present after unescapeHtml are decoded from left to
                // right.
                int numberStart = extract.indexOf("&#");
                int numberEnd = (numberStart > -1) ? extract.indexOf(';', numberStart + 1) : -1;

                while (numberEnd > -1) {
                    // The 2 skips "&#", e.g. "&#65;" yields code 65 and is replaced by 'A'. Codes
                    // that do not parse to a positive number stay as written.
                    final int code = StringUtils.toInt(extract.substring(numberStart + 2, numberEnd));
                    if (code > 0) {
                        extract = new StringBuffer()
                                .append(extract.substring(0, numberStart))
                                .append((char) code)
                                .append(extract.substring(numberEnd + 1))
                                .toString();
                    }

                    // The next search starts one past the current entity start, which after a
                    // replacement is just after the inserted character.
                    numberStart = extract.indexOf("&#", numberStart + 1);
                    numberEnd = (numberStart > -1) ? extract.indexOf(';', numberStart + 1) : -1;
                }
            }
        } catch (BadLocationException ble) {
            Logger2.getInstance().logThrowable(ble, 4);
        } catch (IOException ioe) {
            Logger2.getInstance().logThrowable(ioe, 3);
        }

        return extract;
    }

    // add graphical content to this document
    public final boolean insertImage(final String localPath) throws IOException {
        // A null path, e.g. when storeImage returns null, inserts nothing and returns false.
        boolean isInserted = (localPath != null);
        if (isInserted) {
            // insert image at the caret position
            final int caret = super.getCaretPosition();
            try {
                // A placeholder space gives insertHTML a position after the caret; the img tag
                // goes in at caret + 1 and the space at caret is then removed, leaving the image
                // where the caret was.
                super.getDocument().insertString(caret, " ", null);

                ((HTMLEditorKit) super.getEditorKit())
                        .insertHTML((HTMLDocument) super.getDocument(),
                                caret + 1,
                                new StringBuffer().append("<img src=\"").append(localPath).append("\">").toString(),
                                0,
                                0,
                                HTML.Tag.IMG);

                // remove the placeholder space
                super.getDocument().remove(caret, 1);

                // move an image placed before the body element into the body
                final String html = super.getText();
                // Looks for the last img tag that begins at or before the body start tag, meaning
                // the insert placed it ahead of the body.
                final int headEnd = (html != null) ? html.indexOf("<body>") : -1;
                final int imgStart = (headEnd > -1) ? html.lastIndexOf("<img src", headEnd) : -1;
                if (imgStart > -1) {
                    final int imgEnd = html.indexOf("\">", imgStart);
                    // Joins the text before the tag, the text after the tag up to and including
                    // "<body>" (headEnd + 6), the tag itself, then the rest, so the image becomes
                    // the first body content; setText replaces the whole document.
                    super.setText(new StringBuffer()
                        .append(html.substring(0, imgStart))
                        .append(html.substring(imgEnd + 2, headEnd + 6))
                        .append(html.substring(imgStart, imgEnd + 2))
                        .append(html.substring(headEnd + 6))
                        .toString());
                }

                // caret + 1 lies just after the image inserted at the original caret.
                super.setCaretPosition(caret + 1);
                super.repaint();
            } catch (BadLocationException ble) {
                Logger2.getInstance().logThrowable(ble, 4);
                // A location error is logged and reported to the caller as a failed insert.
                isInserted = false;
            }
        }

        return isInserted;
    }

    /**
     * Without a callback, paste uses the inherited behaviour and applyAttributes ignores the
     * Alignment attribute.
     */
    public final void setCallback(final EditorToolbarListener source) {
        callback = source;
    }

    // implement interface Transferable

    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The image flavor returns the stored image and the HTML flavor the wrapped HTML; the only
        // other supported flavor is plain text, which returns plainText.
        if (isDataFlavorSupported(flavor)) {
            return (flavor.equals(imageFlavor)) ? image :
                    flavor.equals(htmlFlavor) ? htmlText : plainText;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public final DataFlavor[] getTransferDataFlavors() {
        // Order is plain, HTML, image; with no plain text only the image flavor is offered, or
        // null when there is no image either, even if htmlText is set; e.g. text and an image
        // without HTML give plain and image.
        return (plainText == null) ?
                (image == null) ? null : new DataFlavor[]{imageFlavor} :
                (image == null) ?
                        (htmlText == null) ? new DataFlavor[]{plainFlavor} : new DataFlavor[]{plainFlavor, htmlFlavor} :
                        (htmlText == null) ? new DataFlavor[]{plainFlavor, imageFlavor} :
                                new DataFlavor[]{plainFlavor, htmlFlavor, imageFlavor};
    }

    public final boolean isDataFlavorSupported(DataFlavor test) {
        // Each flavor is supported only while its matching field is non-null, and a null flavor is
        // never supported.
        return (test != null) &&
                (((plainText != null) && test.equals(plainFlavor)) ||
                ((htmlText != null) && test.equals(htmlFlavor)) ||
                ((image != null) && test.equals(imageFlavor)));
    }

    // helper methods

    // remove comments, style blocks and script blocks before pasting
    private static String stripComments(final String html) {
        // Null input becomes an empty string; each pass scans from the end backwards, so deleting
        // a block never shifts the offsets of blocks still to be found earlier in the text.
        final String xml = StringUtils.toStringOrEmpty(html);
        final StringBuffer markup = new StringBuffer(xml);

        // remove comments
        int elementClose = xml.lastIndexOf("-->");
        // Offsets are found in the unchanged string while deletions go to the buffer; e.g. with
        // comments at 10 to 20 and 40 to 55, the later one goes first, so 10 to 20 still points at
        // the earlier one. The 3 covers "-->".
        int elementStart = (elementClose > -1) ? html.lastIndexOf("<!--", elementClose) : -1;
        while (elementStart > -1) {
            // delete comment
            markup.delete(elementStart, elementClose + 3);

            // step upwards in document
            elementClose = xml.lastIndexOf("-->", elementStart);
            elementStart = (elementClose > -1) ? xml.lastIndexOf("<!--", elementClose) : -1;
        }

        // clean up document
        String cleaned = (markup.length() < xml.length()) ? markup.toString() : xml;

        // remove style blocks
        elementClose = cleaned.lastIndexOf("</style>");
        // After the comment pass, markup and cleaned hold the same text, so offsets found in
        // cleaned are valid in markup; only opening tags written as "<style " with a following
        // space match, and the 8 covers "</style>".
        elementStart = (elementClose > -1) ? cleaned.lastIndexOf("<style ", elementClose) : -1;
        while (elementStart > -1) {
            // delete style tags
            markup.delete(elementStart, elementClose + 8);

            // step upwards in document
            elementClose = cleaned.lastIndexOf("</style>", elementStart);
            elementStart = (elementClose > -1) ? cleaned.lastIndexOf("<style ", elementClose) : -1;
        }

        // clean up document
        cleaned = (markup.length() < cleaned.length()) ? markup.toString() : cleaned;

        // disregard remaining script blocks
        elementClose = cleaned.lastIndexOf("</script>");
        // Same backward scheme for script blocks, where the 9 covers "</script>"; in each pass a
        // closing marker with no opening marker before it ends the pass.
        elementStart = (elementClose > -1) ? cleaned.lastIndexOf("<script ", elementClose) : -1;
        while (elementStart > -1) {
            // delete script tags
            markup.delete(elementStart, elementClose + 9);

            // step upwards in document
            elementClose = cleaned.lastIndexOf("</script>", elementStart);
            elementStart = (elementClose > -1) ? cleaned.lastIndexOf("<script ", elementClose) : -1;
        }

        // clean up document
        return (markup.length() < cleaned.length()) ? markup.toString() : cleaned;
    }

    /**
     * Maps attributes of one RTF element onto the current selection by their trimmed names, firing
     * Swing styled-editor actions with this pane as source; attributes with other names are
     * ignored.
     */
    private void applyAttributes(final AttributeSet attributes) {
        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
            final Object attributeObject = e.nextElement();
            final String attribute = StringUtils.toStringOrEmpty(attributeObject).trim();

            if ("bold".equals(attribute)) {
                // Bold, italic and underline act only when the value reads as true; a false value
                // leaves the selection unchanged.
                if (StringUtils.toBoolean(attributes.getAttribute(attributeObject))) {
                    (new StyledEditorKit.BoldAction())
                            .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "font-bold"));
                }
            } else if ("italic".equals(attribute)) {
                if (StringUtils.toBoolean(attributes.getAttribute(attributeObject))) {
                    (new StyledEditorKit.ItalicAction())
                            .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "font-italic"));
                }
            } else if ("underline".equals(attribute)) {
                if (StringUtils.toBoolean(attributes.getAttribute(attributeObject))) {
                    (new StyledEditorKit.UnderlineAction())
                            .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "font-underline"));
                }
            } else if ("family".equals(attribute)) {
                (new StyledEditorKit.FontFamilyAction("font-face", StringUtils.toStringOrEmpty(attributes.getAttribute(attributeObject))))
                    .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            } else if ("size".equals(attribute)) {
                (new StyledEditorKit.FontSizeAction(
                        "font-size",
                        StringUtils.toInt(attributes.getAttribute(attributeObject)))).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
            } else if ("foreground".equals(attribute)) {
                final Object colorObject = attributes.getAttribute(attributeObject);
                // Black is skipped, so text that is black in the RTF keeps the pane's current
                // color.
                if ((colorObject instanceof Color) && !Color.black.equals(colorObject)) {
                    final Color color = (Color) colorObject;
                    (new StyledEditorKit.ForegroundAction("font-color", color))
                        .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(color.getRGB())));
                }
            } else if ("Alignment".equals(attribute) && (callback != null)) {
                // Swing alignment values are 0 left, 1 center, 2 right and 3 justified; without a
                // paragraph align attribute a left value makes no change.
                final int alignment = StringUtils.toInt(attributes.getAttribute(attributeObject));
                boolean changeAlignment = alignment > 0;

                // only change the alignment when it differs from the current paragraph alignment;
                // the paragraph attribute names are enumerated separately
                final AttributeSet paragraphAttributes = super.getParagraphAttributes();
                for (Enumeration p = paragraphAttributes.getAttributeNames(); p.hasMoreElements();) {
                    final Object key = p.nextElement();
                    if ("align".equals(StringUtils.toStringOrEmpty(key).trim())) {
                        final String align = StringUtils.toStringOrEmpty(paragraphAttributes.getAttribute(key));

                        // Example: RTF alignment 2 with paragraph align "center" gives 2 != 1, so
                        // setAlignment(2) runs; with "right" nothing changes; with "center" even
                        // left 0 is applied; with any other align value any non-left alignment is
                        // applied.
                        changeAlignment = "center".equals(align) ?
                                alignment != StyleConstants.ALIGN_CENTER :
                                "right".equals(align) ? alignment != StyleConstants.ALIGN_RIGHT : alignment != StyleConstants.ALIGN_LEFT;
                        break;
                    }
                }

                if (changeAlignment) {
                    callback.setAlignment(alignment);
                }
            }
        }
    }
}
