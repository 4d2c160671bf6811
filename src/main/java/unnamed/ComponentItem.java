/*
 * Wraps an already-built AWT component as a form control, so the form returns that same component
 * instead of building one, and provides no model. The component is dropped in clearFrom and hidden
 * in setVisible before the superclass handles those calls. In copy, a clone gets its own component
 * when one can be made.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTree;

public final class ComponentItem
    extends FormControl
{

    public ComponentItem(String id, int diff, Component c)
    {
        super(id, diff);
        component = c;
    }

    public final Component createComponent()
    {
        return component;
    }

    public final BevelCellPanel createModel()
    {
        return null;
    }

    public final FormControl copy()
    {
        ComponentItem c = (ComponentItem)super.copy();
        // A scroll pane showing a JTree gets a new JTree that shares the original's model and cell
        // renderer. Any other component is deep-copied, and if deepCopy returns null the clone
        // keeps the same instance as the original.
        if(component instanceof JScrollPane && ((JScrollPane)component).getViewport().getView() instanceof JTree)
        {
            JTree tree = (JTree)((JScrollPane)component).getViewport().getView();
            JTree toAdd = new JTree(tree.getModel());
            toAdd.setCellRenderer(tree.getCellRenderer());
            c.component = new JScrollPane(toAdd);
        } else
        {
            c.component = (Component)StringUtils.deepCopy(component);
            if(c.component == null)
                c.component = component;
        }
        return c;
    }

    public final void detach()
    {
        GuiPlatform.getInstance().markClean(component);
    }

    protected final void clearFrom(Container c, ActionListener al, KeyListener kl)
    {
        // The reference is cleared before the superclass runs, so this item no longer holds the
        // component once it is removed.
        component = null;
        super.clearFrom(c, al, kl);
    }

    protected final void setVisible(boolean visible)
    {
        // Only hiding is passed on to the component. Showing is left to the superclass.
        if(component != null && !visible)
            component.setVisible(false);
        super.setVisible(visible);
    }

    private Component component;
}
