/*
 * Creates an HtmlClipboardPane for text-pane nodes; during configuration it links the pane to a
 * toolbar listener passed as local context, before the superclass applies the node's attributes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

public final class TextPaneFactory
    extends EditorPaneHandler
{

    public final Component createComponent(ComponentNode attributes)
    {
        return new HtmlClipboardPane();
    }

    public final String getComponentClassName()
    {
        return "javax.swing.JTextPane";
    }

    public final String getSuperClassName()
    {
        return "TextPane";
    }

    public final Container configureComponent(Component c, ComponentNode attributes, Container form, HelpEventListener l, Object localContext)
    {
        // The toolbar callback is set only when the local context is an EditorToolbarListener.
        if((c instanceof HtmlClipboardPane) && (localContext instanceof EditorToolbarListener))
            ((HtmlClipboardPane)c).setCallback((EditorToolbarListener)localContext);
        // The superclass call runs for every component, whether or not a callback was set above.
        return super.configureComponent(c, attributes, form, l, localContext);
    }
}
