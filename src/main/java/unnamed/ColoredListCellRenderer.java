package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Cells are coloured red for a Validatable whose isFlagged() is true and blue for a dirty
 * LocalizedEntity. Other cells get the selection foreground when selected, otherwise the default
 * colour.
 */
public final class ColoredListCellRenderer extends DefaultListCellRenderer {

    public ColoredListCellRenderer(boolean flag) {
        super();
        selected = false;
        // A true flag uses the theme text colour instead of black.
        defaultColor = flag ? UiTheme.colorText : Color.black;
    }

    public final Component getListCellRendererComponent(JList jlist, Object obj, int i, boolean flag, boolean flag1) {
        // This must be cleared before the super call. Otherwise the previous cell's highlight
        // would swallow the foreground that super sets.
        selected = false;
        Component component = super.getListCellRendererComponent(jlist, obj, i, flag, flag1);
        if(obj instanceof Selectable)
            component.setFont(component.getFont().deriveFont(((Selectable)obj).isSelected() ? 2 : 0));
        if((obj instanceof Validatable) && ((Validatable)obj).isFlagged())
        {
            component.setForeground(Color.red);
            selected = true;
        } else
        if(obj instanceof LocalizedEntity && ((LocalizedEntity)obj).dirty) {
            component.setForeground(Color.blue);
            selected = true;
        } else {
            component.setForeground(flag ? jlist.getSelectionForeground() : defaultColor);
        }
        return component;
    }

    // ignores foreground changes once a highlight colour has been set for the current cell
    public final void setForeground(Color color) {
        if(!selected)
            super.setForeground(color);
    }

    private transient boolean selected;
    private final transient Color defaultColor;
}
