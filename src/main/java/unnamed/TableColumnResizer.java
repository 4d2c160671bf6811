/*
 * Spreads a scroll pane's viewport width over its table's columns when the pane is resized, so it
 * must be registered on the JScrollPane itself. Columns whose maximum width is Integer.MAX_VALUE
 * count as stretchable; the rest keep their preferred width.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class TableColumnResizer extends ComponentAdapter {
	public final void componentResized(ComponentEvent evt) {
		if(evt!=null){
			Object source = evt.getSource();
			JViewport viewport = source instanceof JScrollPane ? ((JScrollPane)source).getViewport() : null;
			if(viewport!=null){
				if(viewport.getView() instanceof JTable){
					TableColumnModel columnModel = ((JTable)viewport.getView()).getColumnModel();
					int resizeCount = 0,availableSpace = viewport.getWidth();
					for (int index = 0;index<columnModel.getColumnCount();index++){
						TableColumn column = columnModel.getColumn(index);
						column.setWidth(column.getPreferredWidth());
						if(column.getMaxWidth()==Integer.MAX_VALUE){
							availableSpace -= column.getMinWidth();
							resizeCount++;
						}
						else{
							availableSpace -= column.getPreferredWidth();
						}
					}
					// Leftover space is split evenly over the stretchable columns on top of their
					// minimums: a 500-wide viewport, one fixed column of 100 and two stretchable
					// columns of minimum 50 leave 300, so each becomes 200. Integer division drops
					// any remainder.
					if(availableSpace>0 && resizeCount>0){
						for (int index = 0;index<columnModel.getColumnCount();index++){
							TableColumn column = columnModel.getColumn(index);
							if(column.getMaxWidth()==Integer.MAX_VALUE){
								column.setWidth(column.getMinWidth()+(availableSpace/resizeCount));
								column.setPreferredWidth(column.getWidth());
							}
						}
					}
				}
			}
		}
	}
}
