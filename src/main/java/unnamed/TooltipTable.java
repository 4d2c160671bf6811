/*
 * A table whose tooltips can be built from the hovered cell's value when richTooltips is set,
 * falling back to the default tooltip otherwise. While a selection change is running,
 * changingSelection tells whether it moves to a new row and column.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TooltipTable
    extends ColumnAwareTable
{

    public TooltipTable()
    {
        changingSelection = false;
        richTooltips = false;
    }

    public TooltipTable(Vector vBody, Vector vColumns)
    {
        super(vBody, vColumns);
        changingSelection = false;
        richTooltips = false;
    }

    public TooltipTable(TableModel dm)
    {
        super(dm);
        changingSelection = false;
        richTooltips = false;
    }

    public final void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        // The flag is true only when both the row and the column differ from the current
        // selection, and it is cleared again after the superclass call. Code that runs during that
        // call can read it.
        changingSelection = rowIndex != super.getSelectedRow() && columnIndex != super.getSelectedColumn();
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
        changingSelection = false;
    }

    public String getToolTipText(MouseEvent e)
    {
        String tip = null;
        if(richTooltips)
        {
            int row = super.rowAtPoint(e.getPoint());
            int col = super.columnAtPoint(e.getPoint());
            Object value = null;
            if(row >= 0 && col >= 0)
                value = super.getValueAt(row, col);
            if(value != null)
            {
                String s = null;
                // A NamedKey shows its description. A Date is passed through the cell renderer, so
                // the tip matches the shown text when the renderer is a JLabel.
                if(value instanceof NamedKey)
                    s = ((NamedKey)value).getDescription();
                else
                if(value instanceof Date)
                {
                    TableCellRenderer tcr = super.getCellRenderer(row, col);
                    Component c = tcr == null ? ((Component) (null)) : tcr.getTableCellRendererComponent(this, value, false, false, row, col);
                    s = c instanceof JLabel ? ((JLabel)c).getText() : value.toString();
                } else
                {
                    s = value.toString();
                }
                // A blank value gives an empty tip, and the check below then replaces it with the
                // default tooltip.
                if(StringUtils.isBlank(s))
                    tip = "";
                else
                if(s.indexOf('\n') == -1)
                {
                    // Single-line text is wrapped in HTML only when it contains, in any case,
                    // <br>, </br>, <p> or </p>. For example, "a<BR>b" becomes
                    // "<HTML><BODY>a<BR>b</BODY></HTML>".
                    String ls = s.indexOf('<') <= -1 ? null : s.toLowerCase(StringUtils.getLocale());
                    if(ls != null && (ls.indexOf("<br>") > -1 || ls.indexOf("</br>") > -1 || ls.indexOf("<p>") > -1 || ls.indexOf("</p>") > -1))
                        tip = new StringBuffer().append("<HTML><BODY>").append(s).append("</BODY></HTML>").toString();
                    else
                        tip = s;
                } else
                {
                    // Multi-line text always has its line breaks converted by newlinesToBr and is
                    // wrapped in HTML.
                    tip = new StringBuffer().append("<HTML><BODY>").append(StringUtils.newlinesToBr(s)).append("</BODY></HTML>").toString();
                }
            }
        }
        if(StringUtils.isBlank(tip))
            tip = super.getToolTipText(e);
        return tip;
    }

    public transient boolean changingSelection;
    public transient boolean richTooltips;
}
