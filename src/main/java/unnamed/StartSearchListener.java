/*
 * Handles search form actions. A "_SS11" command refills the _SS15 choice list to match the aim
 * value read from _SS11. A "_SS13" command reads the chosen index and the _SS16 keyword, queries
 * the session and adds the rows to the context. Other commands go to the view's checkName. The
 * node tree and context set in the constructor serve every event until release clears them.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class StartSearchListener implements ActionListener, ActionHandler2 {

  private AppContext context;
  private ComponentNode node;

  public StartSearchListener(final ComponentNode _sh, final AppContext _context) {
    super();
    context = _context;
    node = _sh;
  }

  /**
   * Process an action event for the component. If actionCommand is of the right word, check
   * searching parameters, execute query, and show result in the datagrid.
   */
  public final void actionPerformed(final ActionEvent e) {
    // If the node, event, context or command is null, handling stops, so events after release do
    // nothing.
    String evName = node != null && e != null && context != null ? e.getActionCommand() : null;
	  if (evName == null) {
          return;
      }

	  ComponentNode k = node.findByKey("_SS11");
	  if (k == null) {
            return;
      }

	  k.isValid();
	  int aimValue = StringUtils.toInt(k.getValue());
	  // An aim value of 0 selects the longer choice list, the table view and query 65 or 38; any
	  // other value selects the shorter list, the data view and query 6.
	  boolean objectAim = aimValue == 0;
	  k = node.findByKey("_SS15");

	  if ("_SS11".equals(evName)) {
		if (k == null) {
                            return;
                     }
	    // Example: with objectAim false, dd is 6, indexes 0 to 4 are filled and the last key goes
	    // to 5; with it true, dd is 8, 0 to 6 are filled and the last key goes to 7.
	    int dd = objectAim ? 8 : 6;
	    NamedKey[] nki = new NamedKey[dd];
	    nki[0] = new NamedKey(Resources.getString("DlTitle00"), "DlTitle00");
	    nki[1] = new NamedKey(Resources.getString("DlTopic00"), "DlTopic00");
	    nki[2] = new NamedKey(Resources.getString("DlKeyWo00"), "DlKeyWo00");
	    nki[3] = new NamedKey(Resources.getString("DlArea00"), "DlArea00");
	    if (objectAim) {
	      nki[4] = new NamedKey(Resources.getString("DlAim00"), "DlAim00");
	      nki[5] = new NamedKey(Resources.getString("DlDescr01"), "DlDescr01");
	      nki[6] = new NamedKey(Resources.getString("KrTitle03"), "KrTitle03");
	    } else {
	      nki[4] = new NamedKey(Resources.getString("DlDocuT00"), "DlDocuT00");
	    }
	    nki[dd - 1] = new NamedKey(Resources.getString("DlRespo05"), "DlRespo05");
	    k.setValues(nki);
	    k.setValueObject(ExceptionFactory.getInstance().box(0));
	    k.isEditable();
	  } else {
	    EditorView sc = objectAim ? this.context.getSession().tableView : this.context.getSession().dataView;
	    // The keyword field is fetched only for the _SS13 command, on a view whose flags are
	    // positive.
	    ComponentNode keyword = sc == null || k == null || sc.getFlags() <= 0 || !"_SS13"
	        .equals(evName) ? null : node.findByKey("_SS16");

	    if (keyword == null) {
                if (sc != null && sc.getFlags() > 0) {
                    sc.checkName(evName);
                }
                return;
            }

	    k.isValid();
	    final int coso = StringUtils.toInt(k.getValue());
	    keyword.isValid();

	    this.context.showWaitStatus((DialogWindow) null, "");
	    final Session2 session = this.context.getStrings();
	    // The keyword goes to paV[coso + 3], so coso must stay between 0 and 8 to fit the twelve
	    // slots; for example, coso 2 writes paV[5].
	    final String[] paV = new String[12];
	    paV[0] = session.getVersion();

	    // Mode is 1 when bit 2 of the view flags is set or the status code 20 or 21 is positive,
	    // otherwise 2.
	    if ((sc.getFlags() & 2) > 0 || session.getStatusCode(objectAim ? 20 : 21) > 0) {
                paV[1] = "1";
            } else {
                paV[1] = "2";
            }

	    paV[coso + 3] = StringUtils.toStringOrEmpty(keyword.getValue());

	    try {
	    	String triptohell = null;
	    	ValueType trip = null;
	      ChildList rs;
	      if (objectAim && (coso == 4 || coso == 5 || coso == 6)) {
	        rs = session.getValues(38, paV);

	        triptohell = "DtSearc01";
	        trip = ValueType.KIND_C;
	      } else {
	    	  rs = session.getValues(objectAim ? 65 : 6, paV);
	          triptohell = objectAim ? "DtSearc03" : "DtSearc02";
	          trip = objectAim ? ValueType.KIND_B : ValueType.KIND_E;
	      }

	      if (rs == null  || rs.childCount() == 0) {
                              this.context.setStatus((DialogWindow) null, "");
                              XmlDialogs.showInformation(this.context.getProject(), "DtInfo00", Resources.getString("DlFound00"));
                        return;
                  }

	      Object cv = k.getVecData();
	      final AppContext context;
	      context = this.context;
	      // The filter is null for index 0 or 6; otherwise it holds the key of entry coso, taken
	      // from the NamedKey list or from the split path string.
	      context.addElement(triptohell, rs,
	      		coso == 0 || coso == 6 ? null : new String[]{
	      			cv instanceof List ?
	      			((NamedKey) ((List) cv).get(coso)).getKey()
	      					: ComponentNode.splitPath(StringUtils.toStringOrEmpty(cv), false)[coso]
                }, trip, false,
	          null);
	     } catch (ServiceException ex) {
	    	 	this.context.setStatus((DialogWindow) null, "");
		    	XmlDialogs.showError(this.context.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
		    	return;
	    }
	  }
  }

  /**
   * Disposing, just assign null to closable references, informal.
   */
  public final void release() {
    // Once these are null, later actionPerformed calls return at the first check.
    this.context = null;
    node = null;
  }
}
