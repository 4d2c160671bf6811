/*
 * Drives a file-extension settings dialog held in a ComponentNode tree. Action commands flag file
 * deletion, pick a directory, and edit, delete or add NamedKey entries in the list node "_I041". A
 * list selection shows the chosen entry's description in "_I044", and dispatch checks the
 * directory field when event 1 arrives. Every lookup starts from the node given to the
 * constructor. After reset or release that node is null, so actionPerformed and valueChanged do
 * nothing. Edits use the dialog loaded from "kern/resources/diaExtension.xml", and the list data
 * is sorted with a collator afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class FileActionHandler implements InputHandler, ActionListener, ListSelectionListener, ActionHandler2 {

    private ComponentNode context;



    public FileActionHandler(ComponentNode eh) {

	super();

	context = eh;

    }


    public final void actionPerformed(ActionEvent event) {

	// A null context or event gives an empty command, which matches no branch, so the call has no
	// effect.
	final String strAction = (context == null || event == null ? "" : StringUtils.toStringOrEmpty((Object)event.getActionCommand()));

	if("DbFiles00".equals(strAction)) {

	    context.setAttributeByKey(ProcessOption.deleteFiles, Boolean.TRUE);

	} else if("DlFiles04".equals(strAction)) {

	    final ComponentNode v;
	    // The chooser starts in the base directory with the field's current text preselected. The
	    // field changes only when the user approves and the chosen path exists.
	    if((v = context.findByKey(strAction)) != null) {
		v.isValid();

		String strLocalFile = null;

		final DirectoryChooser dlg = DirectoryChooser.getInstance();
		dlg.changeDirectory(Settings.getBaseDir());
		dlg.setDialogType(DirectoryChooser.OPEN_DIALOG);
		dlg.setSelectedFile(new File(StringUtils.toStringOrEmpty(v.getValue())));
		dlg.setDialogTitle(Resources.getString("DtChoos03"));
		if(dlg.showOpenDialog(context.getComponent2()) == DirectoryChooser.APPROVE_OPTION)
		    strLocalFile = dlg.getSelectedFile().getAbsolutePath();

		if(strLocalFile != null && StringUtils.fileExists(strLocalFile)) {
		    v.setStringValue(strLocalFile);
		    v.isEditable();
		}
	    }
	} else if("DbFiles01".equals(strAction)) {

	    final ComponentNode x;
	    if((x = context.findByKey("DlFiles04")) != null) {
		x.setStringValue("*");
		x.isEditable();
	    }
	} else if("M2Chang00".equals(strAction)) {

	    Object o2 = null;
	    List lstOld;
	    ComponentNode nd;
	    if((nd = context.findByKey("_I041")) != null) {
		nd.isValid();
		o2 = nd.getValue();
	    }
	    // Without a List value in "_I041" the edit stops before any dialog is loaded.
	    if(!(o2 instanceof List))
		return;
	    lstOld = (List)o2;

	    final ComponentNode dia;
	    dia = XmlDialogs.loadFromPath("kern/resources/diaExtension.xml");
	    final ComponentNode ext = dia.findByKey("DlFileE00");
	    // The extension field gets updateEnabled(false) here; the loop below never changes an
	    // entry's key.
	    ext.updateEnabled(false);

	    final ComponentNode kern = dia.findByKey("DlFileD00");
	    final ComponentNode info = dia.findByKey("_E002");
	    String strExt;
	    NamedKey vecSingle;

	    // Let the user edit each extension entry in turn
	    for(int i = 0; i < lstOld.size(); i++) {

		vecSingle = (NamedKey)lstOld.get(i);
		ext.setStringValue(vecSingle.getKey());

		String strName = vecSingle.getName();
		// Names are stored as "name (*.ext)" and the suffix is cut off for editing. For "Text
		// (*.txt)", the last '*' is at index 6, so substring(0, 4) gives "Text". A name whose last
		// '*' is at index 0 or 1 is shown whole.
		kern.setStringValue(strName.lastIndexOf('*') > 1 ? strName.substring(0, strName.lastIndexOf('*') - 2) : strName);
		info.setStringValue(vecSingle.getDescription());

		// A result of 1 is treated as acceptance. The entry object is then changed in place, using
		// resource "KmFiles00" with the extension when the name field is null.
		if(dia.handleEvent(context, null) == 1) {

		    final Object name = kern.getValue();
		    strExt = vecSingle.getKey();
		    vecSingle.setName(new StringBuffer().append(name == null ? Resources.getStringOrDefault("KmFiles00", strExt) : name).append(" (*.").append(strExt).append(")").toString());
		    vecSingle.setDescription(StringUtils.toTrimmedString(info.getValue()));

		}
	    }

	    dia.destroy();

	    // nd is non-null here because o2 could only be a List after a lookup succeeded. The data
	    // list is re-sorted since edited names may change the order.
	    if(nd.getVecData() instanceof List) {
		Collections.sort((List) nd.getVecData(), new CollatorComparator(null));
		nd.isEditable();
		nd.hide();
	    }

	} else if("DbDelet00".equals(strAction)) {

	    final ComponentNode nd;
	    final Object data;
	    // Each selected item is removed from the list data with List.remove(Object). The
	    // description field is then cleared because its entry may be gone.
	    if((data = ((nd = context.findByKey("_I041")) == null ? null : nd.getVecData())) instanceof List) {

		final List lstOld = (List)data;

		nd.isValid();
		final Object value = nd.getValue();

		List lstToRemove = null;
		if(value instanceof List)
		    lstToRemove = (List)value;

		final int valLen = (lstToRemove == null ? 0 : lstToRemove.size());
		for(int i = 0; i < valLen; i++) {
		    lstOld.remove(lstToRemove.get(i));
		}

		nd.isEditable();

		final ComponentNode info;
		if((info = context.findByKey("_I044")) != null) {
		    info.setStringValue("");
		    info.isEditable();
		}

	    }
	} else if("DbAdd00".equals(strAction)) {

	    addOrReplaceFile(context.findByKey("_I041"));

	}
    }


    public final void reset() {
	context = null;
    }

    public final void release() {
	reset();
    }


    /**
     * Events still marked as adjusting are skipped. When the node's value is a list, its first
     * element is used. An empty list stays the selected value, and since it is no NamedKey,
     * nothing is shown.
     */
    public final void valueChanged(ListSelectionEvent e) {

	if(context != null && e != null)
	    if(!e.getValueIsAdjusting()) {

		final ComponentNode nd;
		nd = context.findByValue(e.getSource());

		Object selected = null;
		if(nd != null) {
		    nd.isValid();
		    selected = nd.getValue();
		}

		List lst;
		{
		    final Object value = selected;
		    lst = (value instanceof List ? (List)value : null);
		}

		if(lst != null && !lst.isEmpty())
		    selected = lst.get(0);

		final ComponentNode n0;
		if((n0 = (selected instanceof NamedKey ? context.findByKey("_I044") : null)) != null) {
		    n0.setStringValue(((NamedKey)selected).getDescription());
		    n0.isEditable();
		}
	    }

    }


    /**
     * Returns false only when the expanded directory does not exist and the confirmation dialog
     * answers 3; every other case returns true. A SecurityException while reading user.home leaves
     * strDir null, which skips the check.
     */
    public final boolean dispatch(int event, ComponentNode dest) {

	if(dest != null && event == 1) {

	    final ComponentNode dir;
	    if((dir = dest.findByKey("DlFiles03")) != null) {

		dir.isValid();
		String strDir = StringUtils.toStringOrEmpty(dir.getValue());

		// A leading '*' stands for the user's home directory
		if(strDir.length() > 0 && strDir.charAt(0) == '*')
		    try {
			strDir = new StringBuffer().append(System.getProperty("user.home")).append(strDir.substring(1)).toString();
		    } catch(SecurityException se) {
			strDir = null;
		    }
		else if(!StringUtils.fileExists(strDir))
		    strDir = new StringBuffer().append(Settings.getBaseDir()).append(strDir).toString();

		// The check uses the expanded or base-directory-prefixed path; the field itself keeps the
		// text as typed.
		if(strDir != null && !StringUtils.fileExists(strDir)) {
		    if(XmlDialogs.askOkCancel(dest, "DtDirec00", Resources.getStringOrDefault("DlDirec00", strDir)) == 3) {

			dir.hide();

			return false;
		    }
		}
	    }
	}

	return true;

    }


    /**
     * Edits or creates the list held as the node's data; a null node does nothing and missing data
     * starts a new Vector. The dialog is destroyed whether or not it was accepted.
     */
    private void addOrReplaceFile(ComponentNode nd) {

	if(nd == null)
	    return;

	List lstOld = null;
	final Object value = nd.getVecData();
	if(value instanceof List)
	    lstOld = (List)value;
	else
	    lstOld = new Vector();

	final ComponentNode dia;
	dia = XmlDialogs.loadFromPath("kern/resources/diaExtension.xml");

	if(dia.handleEvent(context, null) == 1) {

	    String strExt = StringUtils.toStringOrEmpty(dia.getChildValue("DlFileE00"));
	    // Only the text after the last '.' is kept, so "*.txt" and "a.b.txt" both become "txt".
	    if(strExt.lastIndexOf('.') != -1)
		strExt = strExt.substring(strExt.lastIndexOf('.') + 1);

	    String strName;
	    {
		final Object value2 = dia.getChildValue("DlFileD00");
		strName = StringUtils.toTrimmedString(value2);
	    }
	    if(strName == null)
		strName = Resources.getStringOrDefault("KmFiles00", strExt);

	    // An existing entry with the same extension is replaced
	    for(int i = 0; i < lstOld.size(); i++) {
		final Object value3;
		// Only the first entry with the same key is removed; break stops the loop right after the
		// list shrinks.
		if(!((value3 = lstOld.get(i)) instanceof NamedKey)
			|| !strExt.equals(((NamedKey)value3).getKey()))
		    continue;
		lstOld.remove(value3);
		break;
	    }

	    final NamedKey vecSingle = new NamedKey(new StringBuffer().append(strName).append(" (*.").append(strExt).append(")").toString(), strExt, StringUtils.toTrimmedString(dia.getChildValue("_E002")));
	    lstOld.add(vecSingle);

	    // The new entry becomes the node's selected value, and the sorted list its data.
	    Collections.sort(lstOld, new CollatorComparator(null));
	    nd.setValueObject(vecSingle);
	    nd.setValueOrArray(lstOld);
	    nd.isEditable();
	    nd.hide();
	}

	dia.destroy();

    }

}
