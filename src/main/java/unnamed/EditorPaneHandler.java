package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Handler for JEditorPane. HTML content gets its own reading and writing of text.
 */
public class EditorPaneHandler extends TextComponentHandler {
    public Component createComponent(ComponentNode node) {
        return new JEditorPane();
    }

    public String getComponentClassName() {
        return "javax.swing.JEditorPane";
    }

    public String getSuperClassName() {
        return "EditorPane";
    }

    /**
     * HTML panes return their markup through HtmlClipboardPane; other content types return plain
     * text.
     */
    public final String getTextContent(JTextComponent tc, ComponentNode node) {
        return tc instanceof JEditorPane &&
                "text/html".equals(((JEditorPane)tc).getContentType()) ?
                HtmlClipboardPane.extractHtml(tc, true) :
                super.getTextContent(tc, node);
    }

    public Container configureComponent(Component comp, ComponentNode node, Container container, HelpEventListener buttonHandler, Object toolTip) {
        if (comp instanceof JEditorPane) {
            final JEditorPane htmlPane = (JEditorPane)comp;
            final Object p = node.getAttributeByKey(AttributeKey.path);
            if (p instanceof DocumentContext) {
                // The editor kit and content type must be set before the super call below, which
                // sets the text and checks the content type.
                htmlPane.setEditorKit(new ImageAwareEditorKit((DocumentContext)p));
            }
            // Read the blink rate before replacing the caret, so the new caret keeps it.
            final int blinkRate = htmlPane.getCaret().getBlinkRate();
            htmlPane.setCaret(new AlwaysVisibleCaret());
            htmlPane.getCaret().setBlinkRate(blinkRate);
            if (applyFont(comp, node) == false) {
                comp.setFont(UIManager.getFont("TextField.font"));
            }
            final String ct = node.getAttribute(PropertyKey.contentType);
            if (ct != null) htmlPane.setContentType(ct);
            // Wrapped in a JScrollPane unless noScrollPane is true.
            container = super.configureComponent(comp, node, StringUtils.toBoolean(node.getAttribute(PropertyKey.noScrollPane)) ? htmlPane : new JScrollPane(comp), buttonHandler, toolTip);
            if (htmlPane.isEditable()) {
                final EditorKit ek = htmlPane.getEditorKit();
                if (ek instanceof HTMLEditorKit) {
                    // text cursor while the pane is editable
                    ((HTMLEditorKit)ek).setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
                htmlPane.setCaretColor(comp.getForeground()); // set the caret color as the same color as the foreground
            }
            // Runs after the text was set, so the view starts at the top.
            htmlPane.setCaretPosition(0); // move the caret to the start location
            htmlPane.moveCaretPosition(0); // ensure also that it is not selected
            // The toolTip object doubles as the hyperlink listener when it implements the
            // interface.
            if (toolTip instanceof HyperlinkListener) htmlPane.addHyperlinkListener((HyperlinkListener)toolTip);
        } else {
            container = super.configureComponent(comp, node, container, buttonHandler, toolTip);
        }
        return container;
    }

    public final void setTextContent(JTextComponent tc, ComponentNode node) {
        if (tc instanceof JEditorPane && "text/html".equals(((JEditorPane)tc).getContentType())) {
            // Text that already contains "<html><body>" is not wrapped again.
            String text = StringUtils.toStringOrEmpty(node.getValue());
            final Document doc = tc.getDocument();
            // replace double spaces with a space and a non-breaking space
            for (int i=text.indexOf("  "); i > -1; i=text.indexOf("  ", ++i)) {
                // Each pair of spaces becomes a space plus &nbsp;, e.g. "a  b" becomes "a
                // &nbsp;b".
                text = text.substring(0, i) + " &nbsp;" + text.substring(i+2);
            }
            // convert tabulators to unused character
            final char unused = (doc == null) ? 0 : findUnusedChar(text + parsedText(tc, text, doc));
            // Tabs are swapped for a character absent from the text and from its parsed form, and restored from the document
            // afterwards. No swap happens when the document is null or no free character exists.
            if (unused > 0) text = text.replace('\t', unused);
            // convert the string to html
            tc.setText(text.indexOf("<html><body>") == -1 ? "<html><body>" + StringUtils.newlinesToBr(text) + "</body></html>" : StringUtils.newlinesToBr(text));
            // convert unused character back to tabulators
            if (unused > 0) {
                try {
                    text = doc.getText(0, doc.getLength());
                    for (int i=text.indexOf(unused); i > -1; i=text.indexOf(unused, i+1)) {
                        // Remove plus insert keeps the length, so the indices found in the copied
                        // text stay valid.
                        doc.remove(i,1);
                        doc.insertString(i, "\t", null);
                    }
                } catch (BadLocationException ex) {
                    Logger2.getInstance().logThrowable(ex, 4);
                }
            }
            if (doc instanceof HTMLDocument) {
                // Makes the HTML body use the component's font, e.g. "body { font: 12pt Dialog }".
                try {
                    ((HTMLDocument)doc).getStyleSheet().loadRules(new StringReader("body { font: " + tc.getFont().getSize() + "pt " + tc.getFont().getFamily() + " }"), null);
                } catch (IOException ex) {
                    Logger2.getInstance().logThrowable(ex, 3);
                }
            }
        } else {
            super.setTextContent(tc, node);
        }
    }

    // sets the text as html and returns the resulting document text
    private static String parsedText(JTextComponent tc, String text, Document doc) {
        tc.setText(text.indexOf("<html><body>") == -1 ? "<html><body>" + StringUtils.newlinesToBr(text) + "</body></html>" : StringUtils.newlinesToBr(text));
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            Logger2.getInstance().logThrowable(ex, 4);
            return "";
        }
    }

    // searches a char that is between space char and 255, not in the string
    private static char findUnusedChar(String text) {
        // Returns 0 when every char from 33 to 255, except 127, occurs in the text.
        char unused = 0;
        for (char i=33; i < 256; ++i) {
            if (i != 127 && text.indexOf(i) == -1) {
                unused = i;
                break;
            }
        }
        return unused;
    }
}
