/*
 * Lists risk activities in a table and edits them through a second dialog loaded from XML. The
 * static helpers fill an editor tree in a fixed order, and openEditor calls them in that order:
 * fillSelectedItems loads the choice lists, applyFieldStates picks which fields are shown, and
 * fillFields copies one RiscActivity into the fields. After the editor returns, openEditor writes
 * the field values back into the activity, rebuilds its row with toRow, and replaces or appends
 * that row in the table. The controller holds the session, the dialog and its table node, and
 * every handler checks dialog or table for null, so after release each handler does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance serves as the action, key, mouse and list-selection listener for a single dialog.
 * Action handlers dispatch on the action command string, while key and mouse handlers react only
 * when the event comes from the table node.
 */
public final class ActivityDialogController implements ActionListener, KeyListener, MouseListener, ListSelectionListener, ActionHandler2 {
    
    /**
     * Set while valueChanged validates the table, so that any selection event raised during that
     * validation is ignored rather than handled re-entrantly.
     */
    private boolean adjusting;
    
    private Session2 session;
    private ComponentNode dialog;
    /**
     * Looked up under _AI100 in the constructor. Its data is a List of rows shaped by toRow, and
     * its value is a List whose first element is the selected row.
     */
    private ComponentNode table;
  
    /**
     * Builds a five-column row: IMS text, FMEA or null, type, the activity itself at index 3, and
     * a deletion flag at index 4 that starts false. Other methods read the activity from index 3
     * and the flag from index 4, so this order must be kept.
     */
    public static List toRow(RiscActivity ra) {
    	List row = new Vector(5);
    	
    	row.add(ra.getImsText());
    	// a blank FMEA value (stored as -1) shows as an empty cell
    	row.add(ra.getFmea() < 0 ? null : ExceptionFactory.getInstance().box(ra.getFmea()));
    	row.add(ra.getType());
    	row.add(ra);
    	row.add(Boolean.FALSE);
    	
    	return row;
    }
    
	/**
	 * Shows or hides editor fields by setting their addToParent flag. Each key looked up here is
	 * dereferenced directly, so the tree must contain it. When newEntry is false, each even key
	 * from _AI300 to _AI310 is hidden and the odd key after it is shown. With full access, three
	 * nodes are removed and the listed fields are shown; fillFields later reads the flags on
	 * _AI401, _AI404 and _AI407.
	 */
	public static void applyFieldStates(ComponentNode parent, boolean newEntry, boolean fullAccess) {
		if(parent != null) {
			if(!newEntry) {
				parent.findByKey("_AI300").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI301").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
				parent.findByKey("_AI302").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI303").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
				parent.findByKey("_AI304").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI305").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
				parent.findByKey("_AI306").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI307").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
				parent.findByKey("_AI308").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI309").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
				parent.findByKey("_AI310").setFlag(PropertyKey.addToParent, false);
				parent.findByKey("_AI311").setFlag(PropertyKey.addToParent, true); // Anzeigen anstelle
			}
			
			if(fullAccess) {
				parent.removeChild("_AI210");
				parent.removeChild("_AI217");
				parent.removeChild("_AI224");
				parent.findByKey("_AI400").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI401").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI502").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI402").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI403").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI404").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI506").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI405").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI406").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI407").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI510").setFlag(PropertyKey.addToParent, true);
				parent.findByKey("_AI408").setFlag(PropertyKey.addToParent, true);
			}
		}
	}
	
	/**
	 * Fills the _AI230 choice whenever parent exists. The other lists are filled only for newState
	 * false, fullState true and a non-null parent. Each path item whose id, as a string, maps in
	 * ims to a value StringUtils.toBoolean accepts is collected as checked. Example: with ims
	 * mapping "7" to such a value and path items with ids 7 and 9 at indexes 1 and 2, only the
	 * item with id 7 is set on _AI300.
	 */
	public static void fillSelectedItems(ComponentNode parent, Map ims, boolean newState, boolean fullState, Session2 ctx) throws ServiceException {
		
		if(parent != null) {
			MaskForms.fillDlTypes(parent.findByKey("_AI230"));
		}
		
		if(!newState && fullState && parent != null) {
			List checked = new Vector();
			PathModel path = ctx.getDialogModel();
			String id;
			// count stays 0 when either ims or the path model is null, so the loop is skipped and
			// _AI300 receives an empty list.
			int count = ims == null || path == null ? 0 : path.getItemCount();
			ColorItem pe;
			
			// Starting at 1 means the path item at index 0 is never collected.
			for(int i = 1; i < count; i++) {
				pe = (ColorItem)path.getItem(i);
				id = String.valueOf(pe.id);
				
				if(StringUtils.toBoolean(ims.get(id))) {
					checked.add(pe);
				}
			}
			
			parent.findByKey("_AI300").setValueOrArray(checked);
			
			if(path != null) {
				parent.findByKey("_AI310").setValues(path.trimmedChildren(false, true).getChildren());
			}
			
			ChildList allTypes = ctx.getItem(60, false);
			ComponentNode t4;
			
			(t4 = parent.findByKey("_AI304")).setValues(allTypes.getChildren());
			
			
			// The full type list is also stored on _AI304, because selectOrAddRow rebuilds that
			// node's items from this stored list, filtered by IMS.
			t4.setAttributeByKey(ParamKey.allActivityRiscTypes, allTypes);
		}
	}
  
	/**
	 * Copies an activity into the fields of parent, treating a null ra as an empty form. Texts
	 * with a long variant go to the long field when it is shown (addToParent true) and otherwise
	 * into the short field's tooltip. valueChanged calls this with adding true, while openEditor
	 * passes adding false and its text-change flag as fullState.
	 */
	public static void fillFields(ComponentNode parent, RiscActivity ra, boolean adding, boolean fullState){
		ComponentNode tmp, tmp2;
		String text;
		boolean editable;
		
		if(parent != null) {
			// Example: valueChanged passes adding true, so editable is false and the listing
			// fields are read-only. openEditor with fullState false and a non-null ra gives true.
			editable = ra != null && !fullState && !adding;
			
			setSelectedValue(parent.findByKey("_AI200"), editable, ra == null ? -1 : ra.getIms(), ra == null ? null : ra.getImsText());
			setSelectedValue(parent.findByKey("_AI201"), editable, ra == null ? -1 : ra.getFmea(), ra == null || ra.getFmea() < 0 ? null : String.valueOf(ra.getFmea()));
			
			// When adding, or when _AI304 is absent, the type is written as plain text into _AI305
			// instead of being selected in a list.
			tmp = adding ? null : parent.findByKey("_AI304");
			
			if(tmp == null) {
				if((tmp2 = parent.findByKey("_AI305")) != null) {
					tmp2.setStringValue(ra == null ? "" : ra.getType());
				}
			}
			else {
				if(ra == null) {
					tmp.updateEnabled(editable);
					selectOrAddRow(tmp, -1, -1, null);
				}
				else{
					tmp.updateEnabled(editable);
					// The type id is passed as the fmea argument, which selectOrAddRow matches
					// against entry ids.
					selectOrAddRow(tmp, ra.getIms(), ra.getTypeId(), ra.getType());
				}
			}
			
			if(adding && (tmp2 = parent.findByKey("_AI307")) != null) {
				tmp2.setStringValue(ra == null ? "" : ra.getAttribute());
			}
			
			tmp = parent.findByKey("M2Risc00");
			tmp2 = parent.findByKey("_AI401");
			text = ra == null ? null : ra.getRisc();
			
			if(tmp != null) {
				tmp.setStringValue(text);
				text = ra == null ? null : ra.getRiscLong();
				
				// The long text goes into _AI401 only when that field is shown. Otherwise it
				// becomes the short field's tooltip, which is where openEditor and the _AI210
				// action read it back from.
				if(tmp2 != null && StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent))) {
					tmp2.updateEnabled(editable || fullState);
					tmp2.setStringValue(text);
				}
				else {
					tmp.setAttribute(PropertyKey.toolTipText, text);
				}
				
				tmp.updateEnabled(editable || fullState);
			}
			
			// The long-text button is enabled only when there is a non-blank long text to show.
			if((tmp = parent.findByKey("_AI210")) != null) {
				tmp.updateEnabled(ra != null && !StringUtils.isBlank(ra.getRiscLong()));
			}
			
			tmp = parent.findByKey("DlMeasu07");
			tmp2 = parent.findByKey("_AI404");
			text = ra == null ? null : ra.getMeasure();
			
			if(tmp != null) {
				tmp.setStringValue(text);
				text = ra == null ? null : ra.getMeasureLong();
				
				if(tmp2 != null && StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent))) {
					tmp2.updateEnabled(editable || fullState);
					tmp2.setStringValue(text);
				}
				else {
					tmp.setAttribute(PropertyKey.toolTipText, text);
				}
				
				tmp.updateEnabled(editable || fullState);
			}
			
			if((tmp = parent.findByKey("_AI217")) != null) {
				tmp.updateEnabled(ra != null && !StringUtils.isBlank(ra.getMeasureLong()));
			}
			
			tmp = parent.findByKey("DlMeasu08");
			tmp2 = parent.findByKey("_AI407");
			text = ra == null ? null : ra.getAdjustmentMeasure();
			
			if(tmp != null) {
				tmp.setStringValue(text);
				text = ra == null ? null : ra.getAdjustmentMeasureLong();
				
				if(tmp2 != null && StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent))) {
					tmp2.updateEnabled(editable || fullState);
					tmp2.setStringValue(text);
				}
				else {
					tmp.setAttribute(PropertyKey.toolTipText, text);
				}
				
				tmp.updateEnabled(editable || fullState);
			}
			
			if((tmp = parent.findByKey("_AI224")) != null) {
				tmp.updateEnabled(ra != null && !StringUtils.isBlank(ra.getAdjustmentMeasureLong()));
			}
			
			MaskForms.fillOptionChoice(parent, ra,"_AI226", "_AI228", "_AI229", "_AI230", !fullState && editable);
			
			if((tmp = parent.findByKey("DlLimit00")) != null) {
				tmp.setStringValue(ra == null ? "" : StringUtils.formatNumber(ra.getLimitLow()));
				tmp.updateEnabled(editable);
			}
			
			if((tmp = parent.findByKey("DlMaxim02")) != null) {
				tmp.setStringValue(ra == null ? "" : StringUtils.formatNumber(ra.getLimitHigh()));
				tmp.updateEnabled(editable);
			}
			
			if(adding && (tmp = parent.findByKey("_AI309")) != null) {
				tmp.setStringValue(ra == null ? "" : ra.getUnit());
			}
			
			if((tmp = parent.findByKey("DlFrequ02")) != null) {
				tmp.setStringValue(ra == null ? "" : StringUtils.formatNumber(ra.getControlInterval()));
				tmp.updateEnabled(editable);
			}
			
			setSelectedValue(parent.findByKey("_AI239"), editable, ra == null ? -1 : ra.getPeriodId(), ra == null ? null : ra.getPeriod());
			
			if((tmp = parent.findByKey("DlProba00")) != null) {
				tmp.setStringValue(ra == null ? "" : StringUtils.formatNumber(ra.getOccurrenceProbability()));
				tmp.updateEnabled(editable);
			}
			
			if((tmp = parent.findByKey("DlMaxPL00")) != null) {
				tmp.setStringValue(ra == null ? "" : StringUtils.formatNumber(ra.getPossibleMaximumLoss()));
				tmp.updateEnabled(editable);
			}
			
			if(adding && (tmp = parent.findByKey("_AI515")) != null) {
				tmp.setStringValue(ra == null ? "" : ra.getCurrency());
			}
			
			// From here editable means an activity is given and the tree has an _AI002 node. It
			// alone gates the copy, edit and delete buttons, whatever the earlier value was.
			editable = ra != null && parent.findByKey("_AI002") != null;
			
			if((tmp = parent.findByKey("MpCopy00")) != null) {
				tmp.updateEnabled(editable);
			}
			
			if((tmp = parent.findByKey("M3Docum01")) != null) {
				tmp.updateEnabled(editable);
			}
			
			if((tmp = parent.findByKey("_Delet00")) != null) {
				tmp.updateEnabled(editable);
			}
			
			// Validation of _AI101 runs last so that it sees every value set above. This lookup is
			// dereferenced without a check, so the node must exist.
			parent.findByKey("_AI101").allValid();
		}
	}
	
	/**
	 * Acts only when scb has at least two children: a selection box at 0 and a text field at 1.
	 * When id is above -1 and the box is shown, the list entry with that id is selected, or the
	 * text is set if the box data is not a List. Otherwise, including id -1 for a null activity,
	 * only the text field gets the text.
	 */
	private static void setSelectedValue(ComponentNode scb, boolean enabled, int id, String text) {
		ComponentNode box, textField;
		List items;
		Object o;
		if(scb != null && scb.childCount() > 1) {
    		box = scb.getChild(0);
    		o = box.getVecData();
    		
    		if(id > -1 && StringUtils.toBoolean(box.getAttribute(PropertyKey.addToParent))) {
    			if(o instanceof List) {
    		    	LocalizedEntity le;
	    			items = (List)o;
	    			
	    			for(int i = 0; i < items.size(); i++) {
	    				le = (LocalizedEntity)items.get(i);
	    				
	    				// The first matching entry wins. If none matches, the box keeps its
	    				// previous value but is still enabled or disabled.
	    				if(le.id == id) {
	    					box.setValueObject(items.get(i));
	    					break;
	    				}
	    			}
	    			
	    			box.updateEnabled(enabled);
	    		}
    			else {
    				box.setStringValue(text);
    				box.updateEnabled(enabled);
    			}
    		}
    		else {
    			textField = scb.getChild(1);
    			textField.setStringValue(text);
    		}
		}
	}
  
	/**
	 * Rebuilds the items of scb from the type list stored by fillSelectedItems and selects the
	 * entry whose id equals fmea. It does nothing when that stored list is missing or empty. Entry
	 * 0 is always kept. With ims above 0, later entries are kept only if their ordinal is below 1
	 * or equals ims; for example, ims 3 keeps ordinals 0 and 3 and drops ordinal 5.
	 */
	private static void selectOrAddRow(ComponentNode scb, int ims, int fmea, String text) {
		List items;
		
		ChildList types = scb == null ? null : (ChildList)scb.getAttributeByKey(ParamKey.allActivityRiscTypes);
		
		if(types != null && types.childCount() > 0) {
			items = new Vector();
			
			items.add(types.getChildren()[0]);
			
			for(int i = 1; i < types.childCount(); i++) {
				if(ims > 0) {
					// keep only entries without an ordinal or with the requested one
					LabelledEntry entry = (LabelledEntry)types.getChildren()[i];
					
					if(entry.ordinal < 1 || entry.ordinal == ims) {
						items.add(types.getChildren()[i]);
					}
				}
				else {
					items.add(types.getChildren()[i]);
				}
			}
			
			LabelledEntry le = null;
			
			for(int i = 0; i < items.size(); i++) {
				if(((LabelledEntry)items.get(i)).id == fmea) {
					le = (LabelledEntry)items.get(i);
					break;
				}
			}
			
			// An id missing from the filtered list is kept selectable by appending an entry that
			// carries the given text. With null text, as from the _AI300 action, le stays null and
			// null is set as the value.
			if(le == null && text != null) {
				le = new LabelledEntry(fmea, "", text, null, true, true, ims, "");
				
				items.add(le);
			}
			
			scb.setValueObject(le);
			
			scb.setValueOrArray(items);
		}
	}
  
	/**
	 * Creates a controller for the given dialog.
	 */
	public ActivityDialogController(ComponentNode dialog, Session2 session) {
		this.session = session;
		this.dialog = dialog;
		// If the dialog has no _AI100 node, table stays null and copy, delete and the editor do
		// nothing.
		table = this.dialog.findByKey("_AI100");
		adjusting = false;
	}
	
	/** Called when an action occurs. */
	public final void actionPerformed(ActionEvent ae) {
		ComponentNode tmp;
		// A null dialog or event leaves ac null, so no branch runs. _Add00 opens the editor for a
		// new activity and M3Docum01 for the selected one.
		String ac = dialog == null || ae == null ? null : ae.getActionCommand();
		
		if(ac != null) {
			if("_Add00".equals(ac)) {
				openEditor(false);
			}
			else if("M3Docum01".equals(ac)) {
				openEditor(true);
			}
			
			else if("MpCopy00".equals(ac)) {
				if(table != null) {
					// Copy duplicates the selected activity, gives it the table's current
					// minimumRiscId, then stores that id minus one. Example: a stored -1 gives the
					// copy id -1 and leaves -2 for the next new activity.
					RiscActivity ra = (RiscActivity)((List)((List)table.getValue()).get(0)).get(3);
					ra = ra.deepCopy();
					ra.setId(StringUtils.toInt(table.getAttributeByKey(ParamKey.minimumRiscId)));
					((List)table.getVecData()).add(toRow(ra));
					table.setAttributeByKey(ParamKey.minimumRiscId, ExceptionFactory.getInstance().box(ra.getId() - 1));
					table.isEditable();
				}
			}
			
			else if("_Delet00".equals(ac)) {
				if(table != null) {
					// Delete only marks the row, setting its index-4 flag, and installs a
					// Condition against TRUE in the fifth filter slot. The row stays in the data
					// list.
					List allRows = (List)table.getVecData(), row = (List)((List)table.getValue()).get(0);
					row.set(4, Boolean.TRUE);
					table.setAttributeByKey(AttributeKey.filterObjects, new Condition[]{null, null, null, null, new Condition((byte) 5, Boolean.TRUE, true)});
					
					int pos = allRows.indexOf(row);
					
					// Moves the selection to a row that is not marked: first forward, then
					// backward from where the forward search stopped. Example: with rows A, B* and
					// C* and B selected, the search reaches C and then goes back to A. If every
					// row is marked, it ends on the first row still marked, and the button is
					// deactivated below.
					while(pos < allRows.size() - 1 && StringUtils.toBoolean(row.get(4))) {
						pos++;
						row = (List)allRows.get(pos);
					}
					
					while(pos > 0 && StringUtils.toBoolean(row.get(4))) {
						pos--;
						row = (List)allRows.get(pos);
					}
					
					table.setValueObject(row);
					table.isEditable();
					dialog.setChildActive(ac, !StringUtils.toBoolean(row.get(4)));
				}
			}
		
			else if("_AI210".equals(ac) || "_AI217".equals(ac) || "_AI224".equals(ac)) {
				// The three long-text buttons show the short field's tooltip, wrapped at 80
				// columns, in a support dialog titled with the button's label.
				String key;
				
				if("_AI210".equals(ac)) {
					key = "M2Risc00";
				}
				else if("_AI217".equals(ac)) {
					key = "DlMeasu07";
				}
				else{
					key = "DlMeasu08";
				}
				
				if((tmp = dialog.findByKey(key)) != null) {
					key = StringUtils.wrapLines(tmp.getAttribute(PropertyKey.toolTipText), 80, null);
				}
				
				tmp = dialog.findByKey(ac);
				ComponentNode dlg = XmlDialogs.loadFromPath("kern/resources/diaSupport.xml");
				dlg.setKey(StringUtils.toStringOrEmpty((Object)tmp.getAttribute(PropertyKey.label)));
				
				dlg.findByKey("_S001").setStringValue(key);
				
				Object parent = dialog.getAttributeByKey(AttributeKey.componentParent);
				
				// The support dialog opens over the dialog's componentParent when that is a
				// ComponentNode, else over the dialog itself. It is destroyed once handleEvent
				// returns.
				dlg.handleEvent(parent instanceof ComponentNode ? (ComponentNode)parent : dialog, null);
				dlg.destroy();
			}
			
			else if("_AI300".equals(ac)) {
				// A new IMS choice re-filters the _AI304 type list for that IMS while trying to
				// keep the selected type id, or 0 if no type is selected.
				if((tmp = dialog.findByKey(ac)) != null) {
					tmp.isValid();
					
					if(tmp.getValue() instanceof LocalizedEntity) {
						ComponentNode scb = dialog.findByKey("_AI304");
						scb.isValid();
						
						LocalizedEntity le = (LocalizedEntity)tmp.getValue();
						int ims = le.id;
						int fmea = 0;
						
						if(scb.getValue() instanceof LocalizedEntity) {
							fmea = ((LocalizedEntity)scb.getValue()).id;
						}
						
						selectOrAddRow(scb, ims, fmea, null);
						scb.isEditable();
					}
				}
			}
		}
	}
	
	/**
	 * After this, each handler falls through its null checks.
	 */
	public final void release() {
		session = null;
		dialog = null;
		table = null;
	}
	
	/** Invoked when a key has been pressed. */
	public final void keyPressed(KeyEvent ke) {
	}
	
	/** Invoked when a key has been released. */
	public final void keyReleased(KeyEvent ke) {
		// Enter opens the editor only if the dialog has the M3Docum01 button and the table has a
		// non-empty selection. Consuming the event keeps it from being handled again.
		if(dialog != null && ke != null && !ke.isConsumed()) {
			if(ke.getKeyCode() == KeyEvent.VK_ENTER && dialog.findByKey("M3Docum01") != null) {
				ComponentNode tmp;
				
				if((tmp = dialog.findByValue(ke.getSource())) == table && table.getValue() instanceof List && !((List)table.getValue()).isEmpty()) {
					openEditor(true);
					ke.consume();
				}
			}
		}
	}
	
	/** Invoked when a key has been typed. */
	public final void keyTyped(KeyEvent ke) {}
	
	/** Invoked when the mouse button has been clicked (pressed and released) on a component. */
	public final void mouseClicked(MouseEvent me) {
		// A double click follows the same conditions as Enter in keyReleased.
		if(dialog != null && me != null && !me.isConsumed()) {
			if(me.getClickCount() == 2 && dialog.findByKey("M3Docum01") != null) {
				ComponentNode tmp;
				
				if((tmp = dialog.findByValue(me.getSource())) == table && table.getValue() instanceof List && !((List)table.getValue()).isEmpty()) {
					openEditor(true);
					me.consume();
				}
			}
		}
	}
	public final void mouseEntered(MouseEvent me) {}
	public final void mouseExited(MouseEvent me) {}
	public final void mousePressed(MouseEvent me) {}
	public final void mouseReleased(MouseEvent me) {}
	
	public final void valueChanged(ListSelectionEvent lse) {
		// Handles only the final event of a selection change, and skips events raised while
		// adjusting is set.
		if(!adjusting && table != null && lse != null && !lse.getValueIsAdjusting()) {
			Object tmp = table.getVecData(); 
			
			if(tmp instanceof List && ((List)tmp).size() > 0) {
				adjusting = true;
				table.isValid();
				adjusting = false;
				
				tmp = table.getValue();
		
				if(tmp instanceof List && ((List)tmp).size() > 0) {
					tmp = ((List)tmp).get(0);
				}
				
				// The activity is read from index 3 of the first selected row, as laid out by
				// toRow. Any other value leaves the fields untouched.
				if(tmp instanceof List && ((List)tmp).size() > 3) {
					tmp = ((List)tmp).get(3);
				}
				
				if(tmp instanceof RiscActivity) {
					fillFields(dialog, (RiscActivity)tmp, true, false);
				}
			}
		}
	}
  
	/**
	 * Builds the editor for the selected activity (cont true) or a new one, prepares it through
	 * the static helpers, and shows it with handleEvent. Only return code 1 writes the fields back
	 * and puts the row in the table. When editing, the activity object already held by the row is
	 * changed in place before its row is replaced.
	 */
	private void openEditor(boolean cont){
		if(dialog != null && table != null) {
			dialog.setPosition(1);
			RiscActivity ra;
			ComponentNode dlg = XmlDialogs.loadFromPath("kern/process/resources/diaActivityIMSNew.xml");
			dlg.setAttributeByKey(ParamKey.textChange, dialog.getAttributeByKey(ParamKey.textChange));
			dlg.setButtonsText("util/xml/resources/butOkCancel.xml");
			
			if(cont) {
				ra = (RiscActivity)((List)((List)table.getValue()).get(0)).get(3);
				dlg.setKey("DtRiscC01");
			}
			else{
				// A new activity takes minimumRiscId as its id. The stored minimum is lowered only
				// after the activity is confirmed and added.
				ra = new RiscActivity(StringUtils.toInt(table.getAttributeByKey(ParamKey.minimumRiscId)), 0, null, (byte) 1, null, null, null, null, null, null, 0, 0, 0.0, 0.0, 0, 0.0, 0, null, 0, null, 0.0, 0.0, 1);
				
				// If a new activity is created, then use the default translation set if available
				TranslationSet ts = session.getConnection();
				
				if(ts != null){
					// Each of the six fields gets its own copy of ts.
					ra.setRiscTranslation(ts.copy());
					ra.setRiscLongTranslation(ts.copy());
					
					ra.setPreventionMeasureTranslation(ts.copy());
					ra.setPreventionMeasureLongTranslation(ts.copy());
					
					ra.setAdjustmentMeasureTranslation(ts.copy());
					ra.setAdjustmentMeasureLongTranslation(ts.copy());
				}
			}
			
			// When textChange is true, the lists and non-text fields are neither filled nor
			// written back, so only texts are edited. The same flag was copied onto the editor
			// when it was created.
			boolean newState = StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.textChange));
			
			try{
				fillSelectedItems(dlg, (Map)dialog.getAttributeByKey(ParamKey.enabledImsMap), newState, true, session);
				
				if(!newState) {
					ComponentNode t7, t8;
					
					t7 = dlg.findByKey("_AI308");
					
					if(t7 != null) {
						t7.updateEnabled(true);
						
						MaskForms.fillSelection(
								session,
								11,
								true,
								ra.toUnit(), t7, null,
								true, "DlUnit03", null
						);
					}
					
					t8 = dlg.findByKey("_AI306");
					
					if(t8 != null) {
						t8.updateEnabled(true);
						
						MaskForms.fillSelection(
								session,
								61,
								false,
								ra.toAttribute(), t8, null,
								true, null, null
						);
					}
					
					MaskForms.fillSelection(session, 70, false, ra.toCurrency(), dlg.findByKey("_AI514"), dlg.findByKey("_AI515"), true, "DlCurre01", null);
				}
			}
			catch(ServiceException ex) {
				// After a service failure the error is shown, but the editor still opens with
				// whatever was filled before the exception.
				dialog.setPosition(0);
				XmlDialogs.showError(dialog, "DtError05", StringUtils.joinWithBr(ex.messages));
			}
			
			ComponentNode tmp;
			// For a new activity, the first _AI300 entry becomes its IMS. When editing, the
			// activity's IMS is left alone.
			List ims = (tmp = cont ? null : dlg.findByKey("_AI300")) == null ? null : (List)tmp.getVecData();
			
			if(ims != null && !ims.isEmpty() && ims.get(0) instanceof ColorItem) {
				ra.setIms(((ColorItem)ims.get(0)).id, ims.get(0).toString());
			}
			
			// Field states must be set before fillFields, which reads the long-text flags set
			// here. Passing !newState as newEntry shows the odd-keyed fields when newState is
			// true.
			applyFieldStates(dlg, !newState, true);
			
			String language = StringUtils.toStringOrEmpty(dialog.getAttributeByKey(ParamKey.language));
			
			// Each translatable text is paired with its translation set and current text for the
			// dialog's language.
			SelectionUpdater.applySelection(dlg.findByKey("_AI501"), ra.getRiscTranslation(), ra.getRisc(), language, session);
			SelectionUpdater.applySelection(dlg.findByKey("_AI503"), ra.getRiscLongTranslation(), ra.getRiscLong(), language, session);
			SelectionUpdater.applySelection(dlg.findByKey("_AI505"), ra.getPreventionMeasureTranslation(), ra.getMeasure(), language, session);
			SelectionUpdater.applySelection(dlg.findByKey("_AI507"), ra.getPreventionMeasureLongTranslation(), ra.getMeasureLong(), language, session);
			SelectionUpdater.applySelection(dlg.findByKey("_AI509"), ra.getAdjustmentMeasureTranslation(), ra.getAdjustmentMeasure(), language, session);
			SelectionUpdater.applySelection(dlg.findByKey("_AI511"), ra.getAdjustmentMeasureLongTranslation(), ra.getAdjustmentMeasureLong(), language, session);
			
			fillFields(dlg, ra, false, newState);
			
			dialog.setPosition(0);
			
			int code = dlg.handleEvent(dialog, null);

			if(code == 1) {
				ComponentNode ret;
				
				if((ret = dlg.findByKey("_AI101")) != null){
					
					ret.findByKey("_AI101").validateTree();
					
					tmp = ret.findByKey("M2Risc00");
					ComponentNode tmp2 = ret.findByKey("_AI401");
					
					if(tmp != null) {
						ra.setRisc(SelectionUpdater.renameEntry(ret.findByKey("_AI501"), ra.getRiscTranslation(), StringUtils.toStringOrEmpty(tmp.getValue())));
						// The long text comes from the long field when it is shown, otherwise from
						// the short field's tooltip, mirroring how fillFields placed it.
						ra.setRiscLong(tmp2 == null || !StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent)) ? tmp.getAttribute(PropertyKey.toolTipText) : SelectionUpdater.renameEntry(ret.findByKey("_AI503"), ra.getRiscLongTranslation(), StringUtils.toStringOrEmpty(tmp2.getValue())));
					}
					
					tmp = ret.findByKey("DlMeasu07");
					tmp2 = ret.findByKey("_AI404");
					
					if(tmp != null) {
						ra.setMeasure(SelectionUpdater.renameEntry(ret.findByKey("_AI505"), ra.getPreventionMeasureTranslation(), StringUtils.toStringOrEmpty(tmp.getValue())));
						ra.setMeasureLong(tmp2 == null || !StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent)) ? tmp.getAttribute(PropertyKey.toolTipText) : SelectionUpdater.renameEntry(ret.findByKey("_AI507"), ra.getPreventionMeasureLongTranslation(), StringUtils.toStringOrEmpty(tmp2.getValue())));
					}
					
					tmp = ret.findByKey("DlMeasu08");
					tmp2 = ret.findByKey("_AI407");
					
					if(tmp != null) {
						ra.setAdjustmentMeasure(SelectionUpdater.renameEntry(ret.findByKey("_AI509"), ra.getAdjustmentMeasureTranslation(), StringUtils.toStringOrEmpty(tmp.getValue())));
						ra.setAdjustmentMeasureLong(tmp2 == null || !StringUtils.toBoolean(tmp2.getAttribute(PropertyKey.addToParent)) ? tmp.getAttribute(PropertyKey.toolTipText) : SelectionUpdater.renameEntry(ret.findByKey("_AI511"), ra.getAdjustmentMeasureLongTranslation(), StringUtils.toStringOrEmpty(tmp2.getValue())));
					}
					
					// This is the same text-change flag checked through the editor's root:
					// non-text fields are copied back only when it is false.
					if(!StringUtils.toBoolean(ret.getRoot().getAttributeByKey(ParamKey.textChange))) {
						ra.setImsFrom((Persistable)ret.getChildValue("_AI300"));
						// The FMEA number is cast to a byte, so values outside the byte range wrap
						// around.
						ra.setFmea((byte)StringUtils.toInt(ret.findByKey("_AI302").getValue()));
						ra.setTypeFrom((Persistable)ret.getChildValue("_AI304"));
						ra.setAttributeFrom((Persistable)ret.getChildValue("_AI306"));
						
						MaskForms.applyOptionChoice(ret, ra,"_AI226", "_AI230");
						
						tmp = ret.findByKey("DlLimit00");
						if(tmp != null) {
							ra.setLimitLow(StringUtils.toDouble(tmp.getValue()));
						}
						
						tmp = ret.findByKey("DlMaxim02");
						if(tmp != null) {
							ra.setLimitHigh(StringUtils.toDouble(tmp.getValue()));
						}
						
						ra.setUnitFrom((Persistable)ret.getChildValue("_AI308"));
						
						tmp = ret.findByKey("DlFrequ02");
						if(tmp != null) {
							ra.setControlInterval(StringUtils.toDouble(tmp.getValue()));
						}
						
						ra.setPeriodFrom((Persistable)ret.getChildValue("_AI310"));
						
						tmp = ret.findByKey("DlProba00");
						if(tmp != null) {
							ra.setOccurrenceProbability(StringUtils.toDouble(tmp.getValue()));
						}
						
						tmp = ret.findByKey("DlMaxPL00");
						if(tmp != null) {
							ra.setPossibleMaximumLoss(StringUtils.toDouble(tmp.getValue()));
						}
						
						ra.setCurrencyFrom((Persistable)ret.getChildValue("_AI514"));
					}
					
				}

				List row = toRow(ra), allItems = (List)table.getVecData();
				
				if(cont) {
					// Editing swaps the new row in at the index of the selected one. Adding
					// appends it and then lowers minimumRiscId so the next new activity gets a
					// different id.
					allItems.set(allItems.indexOf(((List)table.getValue()).get(0)), row);
				}
				else{
					allItems.add(row);
					
					table.setAttributeByKey(ParamKey.minimumRiscId, ExceptionFactory.getInstance().box(ra.getId() - 1));
				}
				
				// The new or replaced row becomes the table's selection.
				table.setValueObject(row);
				table.isEditable();
			}
			
			// The editor is destroyed whatever the return code was.
			dlg.destroy();
			table.hide();
		}
  }
}
