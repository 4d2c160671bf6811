package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Implements an extended version of the {@code DefaultListCellRenderer} that shows for each
 * element the icon named by the respective {@code NamedKey}'s {@code description} property.
 *
 * @see  DefaultListCellRenderer
 * @see  NamedKey
 */
public final class IconListCellRenderer extends DefaultListCellRenderer
{
   // PUBLIC METHODS

   // ACCESSING

   /**
    * Gets a component representing each element that is contained in a {@code JList}.
    *
    * @param   list          the {@code JList} we're painting
    * @param   value         the value returned by {@code list.getModel().
    *                        getElementAt(index)}
    * @param   index         the cells index
    * @param   isSelected    whether the specified object is selected
    * @param   cellHasFocus  whether the cell has focus
    *
    * @return  a component whose {@code paint()} method will render the specified value
    */
   public Component getListCellRendererComponent(final JList list, final Object value,
      final int index, final boolean isSelected, final boolean cellHasFocus)
   {
      // DefaultListCellRenderer returns itself, so setting the icon below changes the component
      // that is returned.
      final Component result = super.getListCellRendererComponent(list, value, index,
         isSelected, cellHasFocus);

      // The icon is reset on every call because the renderer is reused for all cells. Even an Icon
      // value shown by the superclass is replaced, and an element that is not a NamedKey gets no
      // icon.
      final String icon = (value instanceof NamedKey)?
         ((NamedKey)value).getDescription():null;
      // no icon for a blank icon name
      super.setIcon(StringUtils.isBlank(icon)?null:IconLoader.loadIcon(icon, 16, 16));

      return result;
   }
}
