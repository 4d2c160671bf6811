/*
 * Switches a resource field between free text and a value picked in a search window. A type
 * chooser ("DlType04") toggles which controls are enabled and opens the search for a non-zero
 * type, while a select button ("DlRespo01") reopens it for types 1 and 2. loadSearchDialog shows a
 * tree search for type 1 and a table search otherwise, then writes the chosen NamedKey into the
 * target node. After release, every event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public final class ResourceDialogListener implements ActionListener
, ActionHandler2{
	/** Bezugs-Basis für das Objekt. */
	private AppContext application = null;

	/** Formular-Knoten des Dialogs. */
	private ComponentNode form = null;


	/** Initialisiert das Objekt. */
	public ResourceDialogListener(ComponentNode form, AppContext application) {
		super();

		this.application = application;
		this.form = form;
	}

	/**
	 * Clearing form makes actionPerformed derive a null command, and clearing application makes
	 * loadSearchDialog return at once.
	 */
	public final void release() {
		this.application = null;
		this.form = null;
	}


	//*******************************
	// Implementation of interface ActionListener
	//*******************************

	public final void actionPerformed(ActionEvent e) {
		String act = ((this.form == null) || (e == null))? null: e.getActionCommand();
		ComponentNode nd = (act == null)? null: this.form.findByValue(e.getSource());

		if((nd != null) && "DlType04".equals(act)) {
			Object oldV = nd.getValue();

			// isValid runs between the two reads so that newV reflects the edit, and the block
			// below runs only when the value really changed.
			nd.isValid();

			Object newV = nd.getValue();

			if((oldV == null) || !oldV.equals(newV)) {
				String trg = nd.getAttribute(PropertyKey.target);
				ComponentNode selN = this.form.findByKey(nd.getAttribute(PropertyKey.selectButton));
				ComponentNode trgN = this.form.findByKey(trg);
				// Example: a chosen key "1" gives type 1, so activ is true. The select button is
				// enabled, the target is disabled with mask length 100, and the tree search opens.
				int type = StringUtils.toInt((Object)((NamedKey)newV).getKey());
				boolean activ = (type != 0);

				if(selN != null)
					selN.updateEnabled(activ);

				if(trgN != null) {
					trgN.updateEnabled(!activ);
					trgN.setAttribute(PropertyKey.maskLength, activ? "100": "40");

					// When a search follows, the target must hold a NamedKey, because
					// loadSearchDialog casts its object attribute to NamedKey to read the
					// preselection key.
					newV = activ? new NamedKey(null, ""): "";
					trgN.setValueObject(newV);
					trgN.setAttributeByKey(ParamKey.object, newV);
					trgN.isEditable();
				}

				if(activ)
					this.loadSearchDialog(trgN, type);
			}
		}
		else if((nd != null) && "DlRespo01".equals(act)) {
			ComponentNode typN = nd;

			// Here nd is the select button, and its source attribute names the type chooser whose
			// value decides the search.
			nd = this.form.findByKey(nd.getAttribute(PropertyKey.source));
			nd.isValid();

			int type = StringUtils.toInt((Object)((NamedKey)nd.getValue()).getKey());

			if((type == 1) || (type == 2))
				this.loadSearchDialog(this.form.findByKey(typN.getAttribute(PropertyKey.target)), type);
		}
	}


	//*************************
	// Helpers
	//*************************

	/** Erzeugt ein neues Fenster zur Element-Auswahl und wertet dessen Eingaben aus. */
	private final void loadSearchDialog(ComponentNode trgN, int type) {
		if((trgN == null) || (this.application == null))
			return;

		String key = ((NamedKey)trgN.getAttributeByKey(ParamKey.object)).getKey();
		ComponentNode form = null, selN = null;

		if(type == 1) {  // Elementauswahl : Kontrollbaumsuche
			form = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
			selN = form.findByKey("_TS000");

			if(selN != null) {
				try {
					ComponentSet aldat = this.application.getSession();
					MenuTreeNode selV = aldat.gridView.getVecData();

					selN.setValueObject(selV);
					selN.setAttributeByKey(AttributeKey.select, selV.findById(StringUtils.toInt((Object)key), null));
					form.removeChild("DlDescr00");
				}
				catch(ServiceException ex) {
					XmlDialogs.showError(this.form, "DtError00", StringUtils.joinWithBr(ex.messages));
					// Nulling selN keeps the dialog from being shown, but the form is still
					// destroyed at the end.
					selN = null;
				}
			}
		}
		else {  // Elementauswahl : Tabellensuche
			ChildList info = null;
			int len = 0;

			form = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
			form.setKey("DlType07");

			selN = form.findByKey("search");

			try {
				info = this.application.getStrings().getItem(22, false);
				len = (info == null)? 0: info.childCount();
			}
			catch(ServiceException ex) {
				XmlDialogs.showError(this.form, "DtError00", StringUtils.joinWithBr(ex.messages));
			}

			List tblV = null, defV = new Vector();

			for(int i = 0; i < len; i++) {
				TableDefinition data = (TableDefinition)info.children[i];
				List rowV = tblV = new Vector();

				rowV.add(data.title);
				rowV.add(data.description);
				rowV.add(data.format);

				defV.add(tblV);

				// The row whose title matches the current key becomes the preselection.
				if(key.equals(data.title))
					selN.setValueObject(tblV);
			}

			selN.setValueOrArray(defV);
			selN.setAttribute(PropertyKey.vecColumnNames, "DlType07/DlVName00/DlNName00");
			selN.setAttribute(PropertyKey.columnClass, "String/String/String");
		}

		// Kontrollfenster für Elementauswahl anzeigen
		if((selN != null) && (form.handleEvent(this.form, null) == 1)) {
			// Reached only when handleEvent returns 1. In the table case, result stays null on an
			// empty selection, which then clears the target.
			NamedKey result = null;

			if(type == 1) {
				MenuTreeNode selV = (MenuTreeNode)selN.getAttributeByKey(AttributeKey.select);

				key = selV.toString();
				result = new NamedKey(key, String.valueOf(selV.id));
			}
			else {
				Object obj = selN.getValue();

				if(obj instanceof List) {
					if(((List)obj).size() > 0) {
						// The first column of the first selected row, trimmed, serves as both text
						// and key.
						key = StringUtils.toTrimmedString(((List)((List)obj).get(0)).get(0));
						result = new NamedKey(key, key);
					}
				}
			}

			trgN.setValueObject(result);
			trgN.setAttributeByKey(ParamKey.object, result);

			trgN.setAttribute(PropertyKey.foreground, this.application.focusTemplateBar().modernLayout? "333333": "000000");
			trgN.isEditable();
		}

		// Runs on every path past the early return, including failed lookups.
		form.destroy();
	}
}
