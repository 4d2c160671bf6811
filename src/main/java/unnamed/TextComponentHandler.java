/*
 * Sets up Swing text components from component nodes and reads their text back. configureComponent
 * installs an optional input verifier and a FormattedDocument built from the node's mask
 * attributes. applyAppearance then writes the node value in through setTextContent, after which
 * shared documents, listeners and undo support are attached. canHandle goes the other way: it
 * stores the caret and text in the node and reports whether the field is filled and valid.
 * removeAllListeners detaches caret, document and undo listeners.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.VetoableChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.UIManager;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextComponentHandler extends SwingComponentBuilder {
    /**
     * US symbols keep the decimal point as '.' whatever the default locale, so a format of 0.00
     * renders 3.5 as 3.50.
     */
    private final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

    /**
     * These listener types are loaded on first use by removeAllListeners and then cached in these
     * static fields.
     */
    private static Class caretListenerClass, documentListenerClass, undoableEditListenerClass;

    /**
     * Installs the document at a text component, optionally assigns a number formatter and change listener
     * @param tc the TextComponent whose document to set
     * @param document the target class for the document to set
     * @param node the node that represents the TextComponent
     */
    public static final void installDocument(JTextComponent tc, Class document, ComponentNode node) {
        // Nothing happens when either tc or document is null; otherwise node must be non-null. All
        // settings go onto the new document before it is set on the component.
        if ((tc != null) && (document != null)) {
            final FormattedDocument doc = new FormattedDocument(document);
            final String language = ComponentNode.getDefaultLanguage();
            // With no default language, no value listener is set. An empty language gives a
            // TextRejectHandler. Otherwise the object created from the language is used if it is a
            // ResultListener, with TextRejectHandler as the fallback.
            if (language != null) {
                Object resultHandler = (language.length() == 0) ? null : node.createObject(language);
                doc.valueListener = resultHandler instanceof ResultListener ? (ResultListener)resultHandler : new TextRejectHandler(node);
            }
            doc.maxLength = StringUtils.toInt((Object)node.getAttribute(PropertyKey.maskLength));
            String v = node.getAttribute(PropertyKey.maskMax);
            if (v != null) doc.setMaximum(v);
            v = node.getAttribute(PropertyKey.maskMin);
            // An empty maskMin becomes the string of -Double.MAX_VALUE, meaning no lower bound.
            if (v != null) doc.setMinimum((v.length() == 0) ? String.valueOf(-Double.MAX_VALUE) : v);
            v = node.getAttribute(PropertyKey.maskDefault);
            if (v != null) doc.setDefaultText(v);
            v = node.getAttribute(PropertyKey.maskDecimals);
            // A non-numeric maskDecimals value makes Integer.parseInt throw NumberFormatException
            // out of this method.
            if (v != null) doc.decimalPlaces = Integer.parseInt(v);
            v = node.getAttribute(PropertyKey.quarterDecimals);
            if (v != null) doc.allowFraction = StringUtils.toBoolean(v);
            v = node.getAttribute(PropertyKey.htmlRowSeparator);
            if (v != null) doc.multiline = StringUtils.toBoolean(v);
            // The shared handler is added as a vetoable change listener only when it implements
            // that interface.
            final Object handler = node.resolveShared(node);
            if (handler instanceof VetoableChangeListener) {
                doc.addVetoableChangeListener((VetoableChangeListener)handler);
            }
            tc.setDocument(doc);
        }
    }

    /**
     * Stores the caret position and the current text into the node. Returns true when the text is
     * non-blank or notNecessary is true, and then only if any input verifier accepts the
     * component. An enabled component that fails gets a light red background.
     */
    public final boolean canHandle(Component comp, ComponentNode node) {
        boolean b = true;
        if (comp instanceof JTextComponent) {
            final JTextComponent tc = (JTextComponent)comp;
            final Caret c = tc.getCaret();
            if (c != null) node.setAttribute(PropertyKey.caretPosition, String.valueOf(c.getDot()));
            final String textContent = getTextContent(tc, node);
            node.setStringValue(textContent);
            b = StringUtils.isBlank(textContent) == false || StringUtils.toBoolean(node.getAttribute(PropertyKey.notNecessary));
            if (tc.getInputVerifier() != null) {
                b &= tc.getInputVerifier().verify(tc);
            }
            if (b == false && comp.isEnabled()) {
                new TextBackgroundHighlighter(tc, new Color(255, 220, 220));
            }
        }
        return b;
    }

    /**
     * Removes the caret, document and undo listeners from this Component
     * @param component the target component
     */
    public final void removeAllListeners(Component component) {
        Document document = null;
        if (component instanceof JTextComponent) {
            // Every caret listener found is removed, and the document is then fetched for the next
            // steps.
            final EventListener[] listeners = component.getListeners(caretListenerClass == null ? (caretListenerClass = loadClass("javax.swing.event.CaretListener")) : caretListenerClass);
            for (int i=0, n=(listeners == null ? 0 : listeners.length); i < n; ++i) {
                ((JTextComponent)component).removeCaretListener((CaretListener)listeners[i]);
            }
            document = ((JTextComponent)component).getDocument();
        }
        // Only an AbstractDocument exposes getListeners, so other document types keep their
        // listeners.
        if (document instanceof AbstractDocument) {
            final EventListener[] listeners = ((AbstractDocument)document).getListeners(documentListenerClass == null ? (documentListenerClass = loadClass("javax.swing.event.DocumentListener")) : documentListenerClass);
            for (int i=0, n=(listeners == null ? 0 : listeners.length); i < n; ++i) {
                document.removeDocumentListener((DocumentListener)listeners[i]);
            }
            final EventListener[] undoListeners = ((AbstractDocument)document).getListeners(undoableEditListenerClass == null ? (undoableEditListenerClass = loadClass("javax.swing.event.UndoableEditListener")) : undoableEditListenerClass);
            for (int i=0, n=(undoListeners == null ? 0 : undoListeners.length); i < n; ++i) {
                // release the edit history held by undo handlers
                if (undoListeners[i] instanceof UndoHandler) {
                    final UndoHandler undoHandler = (UndoHandler)undoListeners[i];
                    if (undoHandler.undoManager != null) {
                        undoHandler.undoManager.discardAllEdits();
                    }
                    undoHandler.undoManager = null;
                }
                document.removeUndoableEditListener((UndoableEditListener)undoListeners[i]);
            }
        }
        super.removeAllListeners(component);
    }

    public String getComponentClassName() {
        return "javax.swing.text.JTextComponent";
    }

    /**
     * Order matters here. The mask document goes in before applyAppearance so the node value
     * passes through it. Listeners are added after any document swap so they attach to the
     * document the component ends up with.
     */
    public Container configureComponent(Component comp, ComponentNode node, Container container, HelpEventListener buttonHandler, Object toolTip) {
        if (comp instanceof JTextComponent) {
            final JTextComponent tc = (JTextComponent)comp;
            String s = node.getAttribute(PropertyKey.inputVerifierClass);
            if (s != null) {
                final Object o = node.createObject(s);
                if (o instanceof InputVerifier) {
                    tc.setInputVerifier((InputVerifier)o);
                }
            }
            s = node.getAttribute(PropertyKey.maskClass);
            if (s != null) {
                try {
                    installDocument(tc, ComponentNode.resolveClass(s), node);
                } catch (ClassNotFoundException ex) {
                    Logger2.getInstance().logThrowable(ex, 4);
                }
            }
            // When ComponentNode is locked, disabled text keeps the normal foreground on a white
            // background.
            if (ComponentNode.isLocked()) {
                tc.setDisabledTextColor(comp.getForeground());
                tc.setBackground(Color.white);
            }
            applyAppearance(comp, node);
            s = node.getAttribute(PropertyKey.changePath);
            if (s != null) {
                // changePath makes this component share another text component's document and take
                // its value. The attribute is cleared on success so the share happens once.
                final ComponentNode other = node.getRoot().findByPath(s);
                if (other != null && other.getComponent2() instanceof JTextComponent) {
                    tc.setDocument(((JTextComponent)other.getComponent2()).getDocument());
                    node.setValueObject(other.getValue());
                    node.setAttribute(PropertyKey.changePath, null);
                }
            }
            s = node.getAttribute(PropertyKey.setDisabled);
            // buttonHandler listens to the document only when the key named by setDisabled exists
            // under the root.
            if (s != null && node.getRoot().findByKey(s) != null) tc.getDocument().addDocumentListener(buttonHandler);
            container = super.configureComponent(comp, node, (container == null) ? tc : container, buttonHandler, toolTip);
            if (toolTip instanceof CaretListener) tc.addCaretListener((CaretListener)toolTip);
            if (toolTip instanceof DocumentListener) tc.getDocument().addDocumentListener((DocumentListener)toolTip);
            // In mode 2, a field without a stored caret position gets a SelectAllOnFocus focus
            // listener.
            if (ComponentNode.getMode() == 2 && node.getAttribute(PropertyKey.caretPosition) == null) tc.addFocusListener(new SelectAllOnFocus());
            // A toolTip that is an UndoableEditListener takes over undo tracking; otherwise the
            // component gets its own UndoHandler.
            if (toolTip instanceof UndoableEditListener) {
                tc.getDocument().addUndoableEditListener((UndoableEditListener)toolTip);
            } else {
                new UndoHandler(tc);
            }
        } else {
            container = super.configureComponent(comp, node, container, buttonHandler, toolTip);
        }
        return container;
    }

    public boolean applyAppearance(Component comp, ComponentNode node) {
        final boolean b = super.applyAppearance(comp, node);
        // A null node value is replaced by an empty string before the text is written.
        if (node.getValue() == null) node.setStringValue("");
        if (comp instanceof JTextComponent) {
            final JTextComponent tc = (JTextComponent)comp;
            setTextContent(tc, node);
            // end is 0 when the component is disabled or in mode 0, and the text length otherwise.
            // The caret goes to min(current, max(end, stored)). In mode 0, with the caret at 7 and
            // 4 stored, it lands on 4. In mode 1 with a text length of 10 it stays at 7.
            if (ComponentNode.getMode() != 2) {
                int position;
                if (tc.getCaret() == null) {
                    position = 0;
                } else {
                    final int end = tc.isEnabled() ? (ComponentNode.getMode() == 0 ? 0 : tc.getText().length()) : 0;
                    position = Math.min(tc.getCaretPosition(), Math.max(end, StringUtils.toInt((Object)node.getAttribute(PropertyKey.caretPosition))));
                }
                tc.setCaretPosition(position);
            }
            String s = node.getAttribute(PropertyKey.changeColor);
            if (s != null) {
                // An empty changeColor restores a default disabled color: the foreground when
                // locked, or TextField.inactiveForeground otherwise. Any other value is parsed as
                // a color.
                tc.setDisabledTextColor((s.length() == 0) ? (ComponentNode.isLocked() ? tc.getForeground() : UIManager.getColor("TextField.inactiveForeground")) : parseColor(s));
            }
            s = node.getAttribute(PropertyKey.editable);
            // Components stay editable unless the editable attribute is present and false.
            tc.setEditable((s == null) || StringUtils.toBoolean(s));
        }
        return b;
    }

    /**
     * Retrieves the text content of the text component
     * @param tc the text component
     * @param node the node that represents that component
     * @return the text content
     */
    protected String getTextContent(JTextComponent tc, ComponentNode node) {
        // With convertString set, the text is HTML-escaped before it is returned.
        return StringUtils.toBoolean(node.getAttribute(PropertyKey.convertString)) ? StringUtils.escapeHtml(tc.getText()) : tc.getText();
    }

    protected final boolean hasLabelColon() {
        return true;
    }

    protected final void applyProperties(Component comp, ComponentNode node) {
    }

    protected void setTextContent(JTextComponent tc, ComponentNode node) {
        final String format = node.getAttribute(PropertyKey.format);
        // Formatting applies only to FormattedDocument components. An invalid pattern throws
        // IllegalArgumentException, which is logged, and the raw value is shown instead.
        if (format != null && tc.getDocument() instanceof FormattedDocument) {
            try {
                tc.setText(new DecimalFormat(format, symbols).format(StringUtils.toDouble(node.getValue())));
            } catch (IllegalArgumentException ex) {
                Logger2.getInstance().logThrowable(ex, 4);
                tc.setText(StringUtils.toStringOrEmpty(node.getValue()));
            }
        } else {
            if (StringUtils.toBoolean(node.getAttribute(PropertyKey.convertString))) {
                tc.setText(StringUtils.brToNewline(StringUtils.toStringOrEmpty(node.getValue())));
            } else {
                tc.setText(StringUtils.toStringOrEmpty(node.getValue()));
            }
        }
        final String maskLengthAttribute = node.getAttribute(PropertyKey.changeMaskLength);
        // changeMaskLength resets the document's maximum length once and is then cleared, so later
        // refreshes keep that length.
        if (maskLengthAttribute != null && tc.getDocument() instanceof FormattedDocument) {
            final FormattedDocument doc = (FormattedDocument)tc.getDocument();
            doc.maxLength = StringUtils.toInt((Object)maskLengthAttribute);
            node.setAttribute(PropertyKey.changeMaskLength, null);
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception
     * handling.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
