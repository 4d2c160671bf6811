package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

/**
 * This listener opens a dialog to select the columns shown in a view.
 */
public final class ViewSearchListener implements ActionListener, ActionHandler2 {
	/**
	 * The <code>ProcessContext</code> instance used to check the rights.
	 */
	private Session2 handler;
	
	/**
	 * This is the actual form.
	 */
	private ComponentNode form;
	
	/**
	 * Opens the dialog to select the shown columns. The bits 10 to 18 of
	 * the mask stand for the columns in table order.
	 * @param caller the calling component.
	 * @param key the key to be used to maintain the dialog.
	 * @param bitMask the mask to be set to the dialog.
	 * @param handler the <code>ProcessContext</code> to check the rights.
	 * @return the new mask, or -1 if the dialog was cancelled.
	 */
	public static int showSearchDialog(
			final ComponentNode caller, 
			final String key, 
			final int bitMask,
			final Session2 handler
		) {
		final ComponentNode search = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
		search.setKey(key);
		final ComponentNode table = search.findByKey("search");
		final List data = new Vector();
		List row = null;
		// the key figure column is only offered with right 3
		final int limit = handler.hasRight(3) ? 19 : 18;
		for(int i=10;i<limit;i++) {
			row = new Vector();
			String colName = null;
			switch(i) {
				case 10:
					colName = Resources.getString("M2View01");
					break;
				case 11: 
					colName = Resources.getString("DlNumbe00");
					break;
				case 12: 
					colName = Resources.getString("M2Activ03");
					break;
				case 13: 
					colName = Resources.getString("M2View02");
					break;
				case 14: 
					colName = Resources.getString("M2Risk00");
					break;
				case 15: 
					colName = Resources.getString("M2View12");
					break;
				case 16: 
					colName = Resources.getString("DbCon01");
					break;
				case 17: 
					colName = Resources.getString("DlRess00");
					break;
				case 18: 
					colName = Resources.getString("M2KeyFi00");
					break;
				default:
					colName = "";
			}
			row.add(colName);
			// Bit i sets row i - 10. For example, a mask of 1024 (bit 10) checks only the first
			// row.
			row.add(((bitMask & (1 << i)) == 0) ? Boolean.FALSE : Boolean.TRUE);
			data.add(row);
		}
		table.setAttribute(PropertyKey.colEditable, "last");
		table.setAttribute(PropertyKey.columnClass, "String/Boolean");
		table.setAttribute(PropertyKey.vecColumnNames, "M2Colum00/DbShow00");
		table.setAttributeByKey(AttributeKey.sizeData, data);
		table.setValueOrArray(data);
		search.setButtonsText("util/xml/resources/butOkCancel.xml");
		int retval = -1;
		// Only a result of 1 accepts. Any other result returns -1.
		if(search.handleEvent(caller, null) == 1) {
			// run through the table and select all...
			retval = 0;
			final List vec = (List)table.getVecData();
			final int size = (vec == null) ? 0 : vec.size();
			for(int i=0;i<size;i++) {
				// Row index i maps back to bit i + 10, and the result is built from 0, so bits
				// outside the rows are dropped. For example, with rows 0 and 2 checked the result
				// is 1024 + 4096 = 5120.
				retval |= (StringUtils.toBoolean(((List)vec.get(i)).get(1)))
						  ? (1 << (i + 10))
						  : 0;
			}
		}

		// The dialog is destroyed whether it was accepted or not.
		search.destroy();
		return retval;
	}
	
	/**
	 * Builds a new <code>ViewSearchListener</code> instance.
	 * @param form the form that became searched.
	 * @param handler the <code>ProcessContext</code> instance used to check
	 *   the rights.
	 */
	public ViewSearchListener(final ComponentNode form, 
						  	  final Session2 handler) {
		this.handler = handler;
		this.form = form;
	}
    
    /**
     * Opens the column dialog for the component named by the action command.
     * @param e the <code>ActionEvent</code> instance.
     */
    public final void actionPerformed(final ActionEvent e) {
        // A null event, form or handler, or an unknown action command, does nothing.
        final ComponentNode comp = (e == null || form == null || handler == null)
                                   ? null
                                   : form.findByKey(e.getActionCommand());
        if(comp != null) {
        	final int retval = ViewSearchListener.showSearchDialog(
									form, 
									"DlDefVi00", 
									StringUtils.toInt(
											comp.getAttributeByKey(ParamKey.object)), 
									handler);
                // store the new search mask
				if(retval > -1) {
					comp.setAttributeByKey(ParamKey.object, 
										   ExceptionFactory.getInstance().box(retval));
				}
        }
    }
    
    /**
     * Clears this listener.
     */
    public final void release() {
        handler = null;
        form = null;
    }
}
