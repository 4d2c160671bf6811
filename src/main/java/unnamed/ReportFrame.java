/*
 * Shows a report dialog, loaded from an XML resource, inside a scroll pane in a menu-item window.
 * createReport gives the dialog value-to-text maps for report columns, a list of date columns,
 * enabled states for export and save, and a query tree built from two session item lists. The
 * constructor and each onStart call it, so the view is rebuilt on every start. getChild builds the
 * popup menu and links it to the tree controller stored on the view, and that controller's
 * canClose also decides tryClose. release destroys the view and tryClose the popup.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;

public final class ReportFrame extends BaseMenuItem {
	private JScrollPane scrollPane;
	private ComponentNode view;
	private ComponentNode popupMenu;
	
	public ReportFrame(AppContext context) throws ServiceException {
		super(Resources.getString("M2Repor00"), context);
		this.view = createReport();
		scrollPane = new JScrollPane(view.getComponent2());
		setComponentText(scrollPane, "Center"); //NOI18N
	} 
	
	public final boolean tryClose() {
		// A missing view always allows closing; otherwise the tree controller on the view decides,
		// and super.tryClose is asked only when it agrees.
		boolean canClose = (view == null || ((ProcessTreeController) view.getAttributeByKey(ParamKey.listener)).canClose());
		
		if (canClose) {
			// The popup is destroyed once closing is allowed, before super.tryClose is asked.
			if (popupMenu != null) popupMenu.destroy();
		}
		return canClose && super.tryClose();
	}
	
	public final void release() {
		super.release();
		scrollPane = null;
		if (view != null) {
			view.destroy();
			view = null;
		}
	}
	
	public final String getHelpId() {
		return "ReportFrame"; //NOI18N
	}
    
	public final void onDataChanged(Object oldParam) {        
        if (view != null) {
            // Hides the query tree whenever the data changes.
            view.findByKey("_R100").hide(); //NOI18N
        }
    }

	/**
	 * Each call loads a fresh popup and returns it, or returns null when there is no view.
	 */
	protected final ComponentNode getChild(int index) {	
		if (view == null) {
			popupMenu = null;
		} else {
			ProcessTreeController treeController = (ProcessTreeController) view.getAttributeByKey(ParamKey.listener);
			popupMenu = XmlDialogs.loadFromPath("kern/process/resources/menus/popReport.xml"); //NOI18N
			// Below access level 2, the MpInfo00 entry is drawn bold.
			if (treeController.accessLevel < 2) {
				popupMenu.setChildAttributeFlag("MpInfo00", PropertyKey.bold, true);
			}
			popupMenu.setClassName("Menu"); //NOI18N
			popupMenu.setAttributeByKey(ParamKey.actionListener, treeController);
			popupMenu.removeChild("M2Expan00"); //NOI18N
			popupMenu.removeChild("M2Colla00"); //NOI18N
			
			// Clearing before registering leaves the controller tracking only this newest popup.
			treeController.menuState.clear();
			treeController.menuState.register(popupMenu);
		}
		return popupMenu;
	}
	protected final int getState() {
		return view == null ? 0 : 1;
	}
	public final void recreateWindow() {
		super.recreateWindow();
		// The scroll pane is added back after the window is rebuilt, then the window is packed to
		// fit it.
		if (scrollPane != null) {
			setComponentText(scrollPane, "Center"); //NOI18N
		}
		packWindow();
	}
	public final void onStart() {
		super.onStart();
		setTitle(Resources.getString("M2Repor00"));
		if (scrollPane != null) {
			try {
				// gives the try block a possible throw so that the checked catch below is allowed
				if (false) {
					throw (ServiceException) null;
				}
				// Each start builds a fresh report view and swaps it into the existing viewport;
				// on failure the error messages are joined and shown in a dialog.
				view = createReport();
				scrollPane.setViewportView(view.getComponent2());
			} catch (ServiceException ex) {
				XmlDialogs.showError(host.getProject(), "DtError00", StringUtils.joinWithBr(ex.messages));
			}
		}
	}

	/**
	 * Each mask is read one character per position. A non-zero digit at position i in mask is a
	 * bit mask that must overlap getStatusCode(i), and a non-zero digit at i in rightMask needs
	 * hasRight(i). Zeros, non-digits and null masks add no condition. E.g. mask "03" skips
	 * position 0 and needs getStatusCode(1) & 3 to be non-zero.
	 */
	private boolean matchesMask(String mask, String rightMask) {
		boolean matches = true;

		Session2 bd = this.getOwnerData();
		if (mask != null) {
			for (int i=0; i<mask.length(); i++) {
				if (Character.isDigit(mask.charAt(i)) && (mask.charAt(i) != '0') && ((bd.getStatusCode(i) & StringUtils.toInt(mask.substring(i, i + 1))) == 0)) {
					matches = false;
					break;
				}
			}
		}
		if (matches && (rightMask != null)) {
			for (int i=0; i<rightMask.length(); i++) {
				if (Character.isDigit(rightMask.charAt(i)) && (rightMask.charAt(i) != '0') && (! bd.hasRight(i))) {
					matches = false;
					break;
				}
			}
		}
		return matches;
	}  
	
	@SuppressWarnings({"unchecked"}) 
	private ComponentNode createReport() throws ServiceException {
		Map<String,String> maxLength = null; 
		ComponentNode node = XmlDialogs.loadFromPath("kern/process/resources/diaReport.xml"); //NOI18N
		Persistable first; 
		Map<String,Object> notLabelled = new HashMap<String,Object>();
		Map<String,String> intv = new HashMap<String,String>();
		Session2 bd = this.getOwnerData();
		String str = null, with = null;
		
		// Keys 1 to 4 map to the State01 to State04 names, and one map serves all three status
		// columns.
		for (int i = 1; i < 5; i++) {
			with = bd.formatName("State0" + i);
			intv.put(String.valueOf(i), StringUtils.escapeHtml(with, false));
		}
		notLabelled.put("replace_fDocumentStatus_ID", intv); //NOI18N
		notLabelled.put("replace_fProcessStatus", intv); //NOI18N
		notLabelled.put("replace_fStatus", intv); //NOI18N 
		
		intv = new HashMap<String,String>();
		intv.put("A", StringUtils.escapeHtml(bd.formatName("Relev00"), false)); 
		intv.put("B", StringUtils.escapeHtml(bd.formatName("Relev01"), false)); 
		intv.put("C", StringUtils.escapeHtml(bd.formatName("Relev02"), false)); 
		notLabelled.put("replace_fRelevance", intv); //NOI18N
		
		intv = new HashMap<String,String>();
		// With paintMode the function map gets keys 1 to 7, otherwise keys 1 to 6.
		int max = this.owner.focusTemplateBar().paintMode ? 8 : 7;
		for (int i = 1; i < max; i++) {
			with = bd.formatName("Funct0" + i);
			intv.put(String.valueOf(i), StringUtils.escapeHtml(with, false));
		}
		notLabelled.put("replace_fFunction", intv); //NOI18N 
		
		intv = new HashMap<String,String>();
		// Keys 0 and 1 map to the labels for false and true, and the columns registered below all
		// share this one map.
		intv.put("0", StringUtils.escapeHtml(bd.getLabel(false), false)); 
		intv.put("1", StringUtils.escapeHtml(bd.getLabel(true), false)); 
		 
		notLabelled.put("replace_fOutput", intv); //NOI18N
		notLabelled.put("replace_fParticipantDeleted", intv); //NOI18N
		notLabelled.put("replace_fResourceDeleted", intv); //NOI18N
		notLabelled.put("replace_fSubProcessDeleted", intv); //NOI18N
		notLabelled.put("replace_fProcessDeleted", intv); //NOI18N
		notLabelled.put("replace_fDocAbstractIsDeleted", intv); //NOI18N
		notLabelled.put("replace_fIsDeleted", intv); //NOI18N
		notLabelled.put("replace_fIsRepeatAudit", intv); //NOI18N
		notLabelled.put("replace_fRepeatAuditRelevance", intv); //NOI18N
		notLabelled.put("replace_fIsDeputy", intv); //NOI18N
		notLabelled.put("replace_fIsInfo", intv); //NOI18N
		notLabelled.put("replace_fIsSkill", intv); //NOI18N
		notLabelled.put("replace_fResourceCategoryDeleted", intv); //NOI18N
		notLabelled.put("replace_fResourceTypeDeleted", intv); //NOI18N
		notLabelled.put("replace_fUnitDeleted", intv); //NOI18N
		notLabelled.put("replace_fIsReader", intv); //NOI18N
		notLabelled.put("replace_fIsEditor", intv); //NOI18N
		notLabelled.put("replace_fIsChangeACL", intv); //NOI18N
		notLabelled.put("replace_fIsReleaser", intv); //NOI18N
		    
		intv = new HashMap<String,String>();
		intv.put("0", StringUtils.escapeHtml(bd.formatName("Input00"), false)); 
		intv.put("1", StringUtils.escapeHtml(bd.formatName("Outpu00"), false)); 
		 
		notLabelled.put("replace_fInOut", intv); //NOI18N
		notLabelled.put("replace_fIsOutput", intv); //NOI18N
		intv = new HashMap<String,String>();
		intv.put("0", StringUtils.escapeHtml(bd.formatName("NotOk00"), false)); 
		intv.put("1", StringUtils.escapeHtml(bd.formatName("Ok00"), false)); 
		notLabelled.put("replace_fResult", intv); //NOI18N 

		intv = new HashMap<String,String>();
		// Rule names for keys 0 to 3 come from getNameAt.
		for (int i = 0; i < 4; i++) {
			str = bd.getNameAt(i);
			intv.put(String.valueOf(i), str);
		}
		notLabelled.put("replace_fRule", intv); //NOI18N 

		// Item list 42 maps each entry's kind to its text for the max and min status columns;
		// without that list neither column gets a map.
		ChildList levels = bd.getItem(42, false);
		maxLength = levels == null ? null : new HashMap<String,String>();
		if (maxLength != null) {
			for (int i = 0; i < levels.childCount(); i++) {
				first = levels.children[i];
				maxLength.put(String.valueOf(first.getKind()), first.toString());
			}
			notLabelled.put("replace_fMaxStatus", maxLength); //NOI18N
			notLabelled.put("replace_fMinStatus", maxLength); //NOI18N
		}
		
		List<String> prevChild = new ArrayList<String>();
		prevChild.add("fArchieved_Until"); //NOI18N
		prevChild.add("fAudited"); //NOI18N
		prevChild.add("fCreated"); //NOI18N
		prevChild.add("fLast_Changed"); //NOI18N
		prevChild.add("fReleased"); //NOI18N
		prevChild.add("fValid_From"); //NOI18N
		prevChild.add("fValid_Until"); //NOI18N
		prevChild.add("fTargetDate"); //NOI18N
		prevChild.add("fActualStartDate"); //NOI18N
		prevChild.add("fActualEndDate"); //NOI18N
		prevChild.add("fKickOffDate"); //NOI18N
		prevChild.add("fCloseMeetingDate"); //NOI18N
		prevChild.add("fCreationDate"); //NOI18N
		prevChild.add("fReleaseDate"); //NOI18N
		prevChild.add("fFinalAuditDate"); //NOI18N
		prevChild.add("fCompletionDate"); //NOI18N
		prevChild.add("fInternalCompletionDate"); //NOI18N
		prevChild.add("fValidFrom"); //NOI18N
		prevChild.add("fValidTo"); //NOI18N
		prevChild.add("fDate"); //NOI18N
		 
		// The date-column list travels with the replacement maps in the single restrictions
		// attribute.
		notLabelled.put("date-fields", prevChild); //NOI18N
		node.setAttributeByKey(ParamKey.restrictions, notLabelled);
		
		// Export is disabled when the host is not editable or bit 2 of status code 5 is clear;
		// save is disabled when bit 2 of status code 12 is clear.
		node.setChildAttributeFlag("M1Expor00", PropertyKey.fullDisabled, (!host.isEditable() || ((bd.getStatusCode(5) & 2) == 0))); //NOI18N
		node.setChildAttributeFlag("M2Save00", PropertyKey.fullDisabled, (bd.getStatusCode(12) & 2) == 0); //NOI18N
		
		ComponentNode tree =  node.findByKey("_R100"); //NOI18N
		if (tree != null) {
			MenuTreeNode root = new MenuTreeNode(Resources.getString("DlQuery00"), -1, (byte) 0, false);
			// Lists 19 and 23 are each read before being cleared in the session.
			ChildList keys = bd.getItem(19, false);
			bd.setValues(19, null, false);
			int maxKeys = keys == null ? 0 : keys.childCount();
			ChildList indexes = bd.getItem(23, false);
			bd.setValues(23, null, false);
			int maxIndexes = indexes == null ? 0 : indexes.childCount();
			String version = StringUtils.toStringOrEmpty(bd.getVersion()); 

			MenuTreeNode tn2;
			Persistable item;
			for (int i = 0; i < maxKeys; i++) {
				first = keys.children[i];
				// An entry from list 19 is shown only if its key and name pass matchesMask as the
				// status mask and the rights mask.
				if ((first != null) && matchesMask(((LabeledNode) first).key, ((LabeledNode) first).name)) {
					// Entries whose description differs from the session version are forced
					// enabled; an entry that matches keeps its own flag.
					if (! version.equals(((LabeledNode) first).description)) {
						((LabeledNode) first).enabled = true;
					}
					int parentKind = ((LabeledNode) first).kind;
					MenuTreeNode parent = new MenuTreeNode((LabeledNode) first, ((LabeledNode) first).kind, (byte) 21, ((LabeledNode) first).enabled);
					root.add(parent);
					for (int j = 0; j < maxIndexes; j++) {
						item = indexes.children[j];
						// A list 23 entry is attached under each shown parent whose kind equals
						// its index, so every parent scans the whole list.
						if ((item != null) && (parentKind == ((LabeledNode) item).index)) {
							if (! version.equals(((LabeledNode) item).description)) {
								((LabeledNode) item).enabled = true;
							}
							tn2 = new MenuTreeNode((LabeledNode) item, ((LabeledNode) item).kind, (byte) 38, ((LabeledNode) item).enabled);
							parent.add(tn2);
						}
					}
				}
			}
			tree.setValueObject(root);
		}
		
		str = Resources.getString("M2Repor00");
		// Both remaining trees start with a placeholder root titled like the window.
		node.setChildValue("_R101", new MenuTreeNode(str, -1, (byte) 0, false)); //NOI18N
		node.setChildValue("_R102", new MenuTreeNode(str, -1, (byte) 0, false)); //NOI18N
		
		if (this.host.isEditable()) {
			node.setFlag(PropertyKey.tabbedComponentListener, true);
		}
		return node;
	}
	 
	public final void applyCursor(Cursor cursor) {
		// The cursor is set on the view component as well as passed to the frame.
		Component tree = view == null ? null : view.getComponent2();
		if (tree != null) {
			tree.setCursor(cursor);
		}
		super.applyCursor(cursor);
	} 
}
