/*
 * Copies one activity of a process table into a dialog's component tree and writes the dialog's
 * edits back into that activity. Both directions find the activity from the sheet's selected row
 * through renderer.countSteps. detach fills the tabs, the input and output trees, the risk panels,
 * a rendered excerpt of the table, the editors page, the transitions, the participants and the key
 * figures. attach reads the same fields back into the model and redraws the row, its icons, arrows
 * and connectors, then lays out the affected flow links. When a node is set, attach ends by
 * refilling that node through detach and showing it. All methods share the six fields set by the
 * constructors, and attach, detach and updateLabel read sheet directly, so they need an instance
 * built with a sheet and a renderer.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Fills the activity dialog from the selected activity and writes the
 * dialog's edits back to the activity.
 */
public final class FormFiller implements ListSelector {

	/** The keys of the participant fields, in the order of the participant data */
	final static String[] tagNames = { "DlRespo00", "M3Conne09", "M3Conne07", "M3Conne06", "M3Conne10", "DlAddFi04", "DlAddFi05" };
	
	/**
	 * The context
	 */
	private AppContext context;
	
	/**
	 * The table
	 */
	private Process table;
	
	/**
	 * The sheet being edited
	 */
	private DocumentTabs sheet;
	
	/**
	 * The renderer
	 */
	private ProcessDocumentWriter renderer;	
	
	/**
	 * The application config
	 */
	private Session2 config;
	
	/**
	 * The dialog node or null
	 */
	private ComponentNode node;
	
	/**
	 * Constructor.
	 * @param context The context
	 * @param table The table
	 * @param sheet The sheet
	 * @param renderer The renderer
	 * @param config The config
	 * @param node The dialog node or null
	 */
	public FormFiller(AppContext context, Process table, DocumentTabs sheet, ProcessDocumentWriter renderer, Session2 config, ComponentNode node) {
		// node may be null; attach only refills and shows the node when one is set.
		this.context = context;
		this.table = table;
		this.sheet = sheet;
		this.renderer = renderer;
		this.config = config;
		this.node = node;
	}
	
	/**
	 * Creates a filler without a sheet and renderer; they come with the full constructor.
	 * @param config The config
	 * @param table The table
	 * @param context The context
	 */
	public FormFiller(Session2 config, Process table, AppContext context) {
		// sheet, renderer and node stay null here, while attach, detach and updateLabel
		// dereference sheet at once, so those methods need the full constructor.
		this(context, table, null, null, config, null);
	}
	
	/**
	 * Clears every reference and nothing sets them again, so after this call attach and detach on
	 * this instance dereference null fields.
	 */
	public final void release() {
		
		context = null;
		table = null;
		sheet = null;
		renderer = null;
		config = null;
		node = null;
		
	}
	
	/**
	 * Sets the node
	 * @param node The node
	 */
	public final void setNode(ComponentNode node) {
		// This is the node that attach refills through detach and shows at its end; passing null
		// turns that step off.
		this.node = node;
	}

	/**
	 * Writes the dialog into the activity in a fixed order: tab texts, input and output, a redraw
	 * of descriptions and inputs, participants, icons and arrows, key figures, status flags, the
	 * editors page, then transitions and their layout.
	 */
	public final void attach(ComponentNode dialog) {
		
		int r = sheet.getSelectedRow();
		// The activity index comes from the renderer, not from the row itself; a negative or too
		// large index skips the whole write-back, including the final sheet.refresh.
		int index = renderer.countSteps(sheet, r);
		if (index >= 0 && index < table.size()) {
			Activity a = table.getPart(index);
			ComponentNode tab = dialog.findByKey("DlTab00");
			ComponentNode ziel = tab == null 
				? null 
				: tab.findByKey("DlZiel00");
			if (ziel != null) {
				// The new aim is the result of renameEntry, given the translation selector _A108,
				// the stored aim translation and the field text, with a null value turned into
				// text by toStringOrEmpty.
				a.setAim(SelectionUpdater.renameEntry(tab.findByKey("_A108"), 
					a.getAimTranslation(), StringUtils.toStringOrEmpty(ziel.getValue())));
			}
			ComponentNode title = tab == null
				? null
				: tab.findByKey("KtTitle15");
			if (title != null) {
				String newTitle = SelectionUpdater.renameEntry(tab.findByKey("_A112"), 
					a.getDescriptionTranslation(), StringUtils.toStringOrEmpty(title.getValue()));
				a.setDescription(newTitle);
				// The number cell of the row is framed while the title is set, as the chart
				// draws it (ProcessDocumentWriter.writeActivity).
				sheet.findCell(r, sheet.table.getFixedColumns() - 1)
					.bordered = !StringUtils.isBlank(newTitle);
			}
			// Input
			ComponentNode dlInput = dialog.findByKey("DlInput00");
			// Blocks are applied before marks, and each applier returns at once when its tree node
			// is missing.
			if (dlInput != null) {
				// With output false this replaces the activity's whole document list with the
				// copies that detach stored in the tree's ITEMS, so the output pass below then
				// works on those copies.
				applyBlocks(a, false, dlInput.findByKey("_A306"));
				applyMarks(a, false, dlInput.findByKey("_A305"));
			}
			// Output
			ComponentNode dlOutput = dialog.findByKey("DtOut00");
			if (dlOutput != null) {
				// The output pass edits existing output documents in place; it runs after the
				// input pass, whose list replacement would otherwise discard those edits.
				applyBlocks(a, true, dlOutput.findByKey("_A308"));
				applyMarks(a, true, dlOutput.findByKey("_A307"));
			}
			// An IOException while writing the descriptions is only logged, so the rest of the
			// write-back still runs.
			try {
				renderer.writeDescriptions(sheet, a, r, 
					false, null, false, false);
			}
			catch (IOException ex) {
				Logger2.getInstance().logThrowable(ex, 6);
			}
			renderer.writeInputs(sheet, a, r, false);
			
			// Responsibles and executed by
			ComponentNode participants = dialog.findByKey("_A100");
			// Each dialog row carries a participant id in its reference attribute; a row whose id
			// matches no table participant is skipped without error.
			int count = participants == null ? 0 : participants.childCount();
			int sc = table.participantCount();
			int l = tagNames.length;
			for (int i = 0; i < count; i++) {
				ComponentNode row = participants.getChild(i);
				int code = StringUtils.toInt(row
						.getAttribute(PropertyKey.reference));
				for (int j = 0; j < sc; j++) {
					DiagramItem info = table.participants[j];
					if (info.id == code) {
						// Looked up with true here, while the icon and arrow code below passes
						// false for the same kind of lookup.
						ActivityParticipant p = a.findOrAddParticipant(info, true);						
						// Field k of tagNames maps to data slot k + 1, so index 0 writes slot 1
						// and index 6 writes slot 7; a field missing from the row leaves its slot
						// unchanged.
						for (int k = 0; k < l; k++) {
							String key = tagNames[k];
							ComponentNode node = row.findByKey(key);
							if (node == null)
								continue;
							String name = SelectionUpdater.renameEntry(row.findByKey(key + "_1"), 
								p.getBinaryData(k + 1), 
								StringUtils.toStringOrEmpty(node.getValue()));
							p.setData(k + 1, StringUtils.toStringOrEmpty((Object) name));
						}
						
						// Check if we are updating the responsible
						ComponentNode respo = row.findByKey("DlRespo02");
						if (respo != null) {
							// The responsible text belongs to the table, not to the participant,
							// so if several rows carry DlRespo02 the last matching row processed
							// sets it.
							table.setResponsibleText(SelectionUpdater.renameEntry(row.findByKey("DlRespo02_1"), 
								table.translation, StringUtils.toStringOrEmpty(respo.getValue())));
						}
						
					}
				}
			}
			
			// Arrows and icons
			Object[] shapes = count > 0
				? sheet.table.collectRowItems(r)
				: null;
			int c = shapes == null ? 0 : shapes.length;
			for (int i = 0; i < c; i++) {
				Object o = shapes[i];
				if (o instanceof ImageShape) {
					// Image						
					// Participant
					ImageShape icon = (ImageShape) o;
					int col = sheet.getShapeRow(icon);
					// getShapeRow yields the icon's column here, and participants start one column
					// after the fixed ones: with 4 fixed columns, column 6 maps to
					// participants[1]; columns at or left of the fixed count give no participant
					// and are skipped.
					ActivityParticipant p = col > sheet.table.getFixedColumns() 
						? a.findOrAddParticipant(table.participants[col
								- sheet.table.getFixedColumns() - 1], false)
						: null;
					if (p == null) {
						continue;
					}														
					// userData 0, 2 and 3 select the responsible, assistance and information text;
					// any other value, 1 included, leaves the icon text as it is.
					switch(StringUtils.toInt(icon.userData)) {
						case 0:
							icon.text = StringUtils.toStringOrEmpty(p.responsible);
							break;
						case 2:
							icon.text = StringUtils.toStringOrEmpty(p.assistance);
							break;
						case 3:
							icon.text = StringUtils.toStringOrEmpty(p.information);
							break;					
					}
				}
				else if (o instanceof ArrowConnector) {
					// Connector							
					// Participants
					ArrowConnector arrow = (ArrowConnector) o;
					int[] coords = sheet.getLinkCells(arrow);
					// coords[1] and coords[3] are the columns of the two link ends, mapped to
					// participants the same way as the icons; a null first participant leaves the
					// caption unchanged.
					ActivityParticipant p1 = a
							.findOrAddParticipant(table.participants[coords[1]
									- sheet.table.getFixedColumns() - 1], false);
					if (p1 != null) {					
						ActivityParticipant p2 = a.findOrAddParticipant(
								table.participants[coords[3]
										- sheet.table.getFixedColumns() - 1], true);
						// The caption combines the execution text of the first end with the
						// customer text of the second end.
						arrow.caption = renderer.appendFunctionText(null, p1.execution, p2.customer);
					}
				}
			}
			
			// KeyFigure list
			ComponentNode list = dialog.findByKey("_KF010");
			Object rows = list == null
				? null
				: list.getVecData();
			// Vector data that is not a List counts as an empty key figure list.
			if (!(rows instanceof List)) {
				rows = null;
			}
			
			// Filter the list
			count = rows == null
				? 0
				: ((List) rows).size();
			KeyFigureReference[] keyFigures = count > 0
				? new KeyFigureReference[count]
				: null;
			int countKF = 0;
			for (int i = 0; i < count; i++) {
				// Rows that are not lists, or whose first cell is not a KeyFigureReference, are
				// skipped; cells 3 and 4 give the relevance key and the target value.
				if (!(((List) rows).get(i) instanceof List)) {
					continue;
				}
				List<Object> line = (List<Object>) ((List) rows)
						.get(i);
				if (!(line.get(0) instanceof KeyFigureReference)) {
					continue;
				}
				keyFigures[countKF] = (KeyFigureReference) line.get(0);
				keyFigures[countKF].relevance = StringUtils
						.toInt((Object) ((NamedKey) line
								.get(3)).getKey());
				keyFigures[countKF].targetValue = StringUtils
						.toDouble(line.get(4));				
				// countKF only advances for entries that are not deleted, so the next entry
				// overwrites a deleted one: rows A, B (deleted), C give keyFigures A, C and
				// countKF 2, although B still received its relevance and target.
				if (!keyFigures[countKF].deleted) {
					countKF++;
				}
			}
			// Notes are only rewritten when the _KF010 list exists; an existing but empty list
			// sets the note count to 0.
			if (list != null) {
				// Write back
				a.setNoteCount(countKF);
				for (int i = 0; i < countKF; i++) {
					a.setNote(i, keyFigures[i]);
				}
				renderer.writeOutputs(sheet, a, r, false);
			}
			
			// Status Flags		
			ComponentNode flags = dialog.findByKey("M2Risk00");
			ComponentNode check = flags == null ? null : 
				flags.findByKey("_AI100");
			// Two layouts exist: without the _AI100 risk table, the five fixed category panels are
			// read against the level fields under DlBewer00; with it, the table rows rebuild the
			// event list.
			if (check == null) {
				ComponentNode general = flags == null ? null :
					flags.findByKey("DlBewer00");
				if (general != null) {
					// Category numbers 3, 5, 1, 4, 2 pair with level field indices 0 to 4, the
					// same pairs that detach uses for applyRiskRow.
					applyRiskItem(flags, "DlQuali00", 3, a, 0, general);
					applyRiskItem(flags, "DlEnvir00", 5, a, 1, general);
					applyRiskItem(flags, "DlSafet00", 1, a, 2, general);
					applyRiskItem(flags, "DlRisk00", 4, a, 3, general);
					applyRiskItem(flags, "DlProfi00", 2, a, 4, general);
				}
			}
			else {
				// Apply all the risks						
				List<Object> riskRows = (List<Object>) check.getVecData();
				l = riskRows == null ? 0 : riskRows.size();
				List<RiscActivity> refreshed = riskRows == null 
					? null
					: new ArrayList<RiscActivity>();
				int t = riskRows == null
					? 0
					: a.getEventCount();
				// First pass over the existing events: a matching table row (same id, RiscActivity
				// in cell 3) whose cell 4 flag is false copies its data into the event and keeps
				// it; a true flag drops the event; an event with no row is kept unchanged.
				for (int i = 0; i < t; i++) {
					boolean flag = false;
					RiscActivity r1 = a.getEvent(i);
					RiscActivity r2 = null;
					int m1 = 0;
					for (; m1 < l; m1++) {
						List<Object> o = (List<Object>) riskRows
								.get(m1);
						r2 = (RiscActivity) o.get(3);
						if (r1.getId() == r2.getId()) {
							flag = StringUtils.toBoolean(o
									.get(4));
							if (!flag) {
								r1.copyFrom(r2);
							}
							break;
						}
					}
					if (!flag) {
						refreshed.add(r1);
					}
				}
				// Second pass appends table rows whose id matches no existing event and whose flag
				// is false. Example: events 1, 2 and rows (2, true), (3, false) give events 1 and
				// 3.
				for (int i = 0; i < l; i++) {
					RiscActivity r1 = null;
					List<Object> o = (List<Object>) riskRows
							.get(i);
					r1 = (RiscActivity) o.get(3);
					boolean exists = false;
					for (int j = 0; j < t; j++) {
						if (a.getEvent(j).getId() == r1.getId()) {
							exists = true;
							break;
						}
					}
					if (!exists 
						&& !StringUtils.toBoolean(o.get(4))) {
						refreshed.add(r1);
					}
				}
				// refreshed is only null when the table has no vector data, and then the event
				// list is left alone.
				if (refreshed != null) {
					t = refreshed.size();
					a.setEventCount(t);
					for (int i = 0; i < t; i++) {
						a.setEvent(i, refreshed.get(i));
					}
				}
			}
			// Status flags are redrawn whenever the M2Risk00 panel exists, whichever layout was
			// read.
			if (flags != null) {
				renderer.writeStatusFlags(sheet, a, r, 
						false, config.getPropertyNames());
			}
			
			// Editors page
			ReportSettings cfg = config.getSelection().context;
			// Each editors field pair is gated by the same isActive2 check that detach uses to
			// fill it, so the two sides must change together.
			if (cfg.isActive2(5)) {
				a.setCurrencyValue(StringUtils.toDouble(dialog.getChildValue("_A201")));
				a.setCurrency(MaskForms.getSelectedItem(dialog.findByKey("_A203")));
			}
			if (cfg.isActive2(6)) {
				a.setValue1(StringUtils.toDouble(dialog.getChildValue("_A206")));
				a.setUnit1(MaskForms.getSelectedItem(dialog.findByKey("_A208")));
			}
			if (cfg.isActive2(7)) {
				a.setValue2(StringUtils.toDouble(dialog.getChildValue("_A211")));
				a.setUnit2(MaskForms.getSelectedItem(dialog.findByKey("_A213")));
			}
			if (cfg.isActive2(8)) {
				a.setAdditional1(SelectionUpdater.renameEntry(dialog.findByKey("_A217"), 
					a.getAdditional1Translation(), StringUtils.toStringOrEmpty(
						dialog.getChildValue("_A218"))));
			}
			if (cfg.isActive2(9)) {
				a.setAdditional2(SelectionUpdater.renameEntry(dialog.findByKey("_A222"), 
					a.getAdditional2Translation(), StringUtils.toStringOrEmpty(
						dialog.getChildValue("_A223"))));
			}
			
			// Transitions	
			ComponentNode transLeft = dialog.findByKey("DlPreAc00");
			// Predecessor rows hold a Transition in cell 0 and its criteria text in cell 1, the
			// shape detach writes.
			rows = transLeft == null ? null : 
				transLeft.getVecData();
			if (!(rows instanceof List)) {
				rows = null;
			}
			l = rows == null ? 0 : 
				((List) rows).size();
			// section is this activity's own flow link; it is laid out separately at the end, so
			// it is kept out of refreshed.
			FlowLink section = table.getFlowLink(index);
			List<FlowLink> refreshed = new ArrayList<FlowLink>();
			for (int i = 0; i < l; i++) {
				List<Object> row = (List<Object>) ((List) rows).get(i);
				if (!(row.get(0) instanceof Transition)) {
					continue;
				}
				Transition info = (Transition) row.get(0);
				info.setCriteria(StringUtils.toStringOrEmpty(row.get(1)));
				int col = table.getRecordAt(info.fromActivity);
				// The source icon is child 0 of column 1 in the predecessor's row, and the target
				// icon sits in the same column of the edited row.
				ImageShape sourceIcon = sheet.findCell(
					renderer.computeRowIndex(sheet, col), 1).getChild(0);
				ImageShape targetIcon = sheet.findCell(r, 1).getChild(0);
				// A connection that cannot be drawn is logged, and the transition is still written.
				try {
				Relationship d = 
					sheet.addConnector(sourceIcon,
							targetIcon, 
							(byte) info.fromPosition, 
							(byte) info.toPosition, info.distance);
				d.caption = StringUtils.toStringOrEmpty((Object) info.criteria);
				// The criteria always go into the caption, but are only shown as connector text
				// when the template bar has showCriteria set.
				if (context.focusTemplateBar().showCriteria) {
					d.setText(StringUtils.toStringOrEmpty((Object) info.criteria));
					d.rebuild();
				}
				}
				catch (InstantiationException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				}
				// Each flow link other than section is collected at most once, so a link touched
				// by several transitions is laid out once.
				FlowLink s = table.getFlowLink(col);
				if (s != null && s != section
					&& refreshed.indexOf(s) == -1) {
					refreshed.add(s);
				}
			}
			// Successors mirror the predecessors: the edited row is the source and the row of the
			// transition's target activity holds the target icon.
			ComponentNode transRight = dialog.findByKey("DlSubAc00");
			rows = transRight == null ? null : 
				transRight.getVecData();
			if (!(rows instanceof List)) {
				rows = null;
			}
			l = rows == null ? 0 : 
				((List) rows).size();
			for (int i = 0; i < l; i++) {
				List<Object> row = (List<Object>) ((List) rows)
						.get(i);
				if (!(row.get(0) instanceof Transition)) {
					continue;
				}
				Transition info = (Transition) row.get(0);
				info.setCriteria(StringUtils.toStringOrEmpty(row.get(1)));
				int col = table.getRecordAt(info.toActivity);
				ImageShape sourceIcon = sheet.findCell(r, 1).getChild(0);
				ImageShape targetIcon = sheet.findCell(
					renderer.computeRowIndex(sheet, col), 1).getChild(0);
				// A connection that cannot be drawn is logged, and the transition is still written.
				try {
				Relationship d = 
					sheet.addConnector(sourceIcon,
							targetIcon, 
							(byte) info.fromPosition, 
							(byte) info.toPosition, info.distance);
				d.caption = StringUtils.toStringOrEmpty((Object) info.criteria);
				if (context.focusTemplateBar().showCriteria) {
					d.setText(StringUtils.toStringOrEmpty((Object) info.criteria));
					d.rebuild();
				}
				}
				catch (InstantiationException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				}
				FlowLink s = table.getFlowLink(col);
				if (s != null && s != section
					&& refreshed.indexOf(s) == -1) {
					refreshed.add(s);
				}
			}
			
			// Layout all modified relationships
			count = refreshed.size();
			for (int i = 0; i < count; i++) {
				renderer.layoutConnections(sheet, 
					(BaseRecord) table, 
					refreshed.get(i));
			}
			
			if (section != null) {
				renderer.layoutConnections(sheet, (BaseRecord) table, section);
				renderer.layoutTextRows(sheet, table, section);
			}
			
			// The node is refilled from the edited activity before the sheet is refreshed, so it
			// shows the values just written.
			if (node != null) {
				detach(node);
				node.show2();
			}
			sheet.refresh();
		}

	}

	/**
	 * Always reports no pending changes.
	 */
	public final boolean isModified() {
		return false;
	}
	
	/**
	 * Chooses the tab that the _A009 node opens on, from the selected sheet column; a node that
	 * already has a selectedIndex attribute is left alone, so a tab chosen once stays.
	 */
	public final void updateLabel(Activity a, ComponentNode diagramTitle) {
		ComponentNode dialog = a == null || diagramTitle == null
			? null
			: diagramTitle.findByKey("_A009");
		if (dialog == null || dialog.getAttribute(
			PropertyKey.selectedIndex) != null) {
			return;
		}
		String tagName = null;
		int id = sheet.getSelectedColumn();
		// Column 1 maps to KrTitle01, the last column to M2KeyFi00 and the column four from the
		// end to M2Risk00; columns between these leave tagName null.
		if (id == 1) {
			tagName = "KrTitle01";
		}
		else if (id == sheet.getColumnCount()) {
			tagName = "M2KeyFi00";
		}
		else if (id == sheet.getColumnCount() - 4) {
			tagName = "M2Risk00";
		}
		else if (id > sheet.getColumnCount() - 4) {
			// Parameters are counted when the column is the last fixed one, documents otherwise.
			int l = id == sheet.table.getFixedColumns() - 1
				? a.getParameterCount()
				: a.getTransitionCount();
			boolean output = true;
			for (int i = 0; i < l; i++) {
				if (id == sheet.table.getFixedColumns() - 1) {
					Attribute mark = a.getParameter(i);
					output &= mark.output;
				}
				else {
					ActivityDocument dcs = a.getTransition(i);
					output &= dcs.output;							
				}
			}
			// DtOut00 is chosen only when every counted item has output set: three output
			// documents give DtOut00, one input among them gives DlInput00, and no items give
			// null.
			tagName = l == 0
				? null
				: output
					? "DtOut00"
					: "DlInput00";
		}
		// The chosen tab is only applied when the filter allows it; a null tagName checks
		// M3Conne09 and selects DlTab00.
		if (config.getFilter().isSet(tagName == null
			? "M3Conne09"
			: tagName)) {
			dialog.setAttribute(PropertyKey.selectedIndex, null);
			dialog.setAttribute(PropertyKey.selectedKey, tagName == null ? "DlTab00" : tagName);
			dialog.isEditable();
		}
	}

	/**
	 * Fills the dialog from the model, section by section; each section is skipped when its node
	 * is missing from the dialog.
	 */
	public final void detach(ComponentNode dialog) {
		
		int index = renderer.countSteps(sheet, sheet.getSelectedRow());
		Activity a = table.getPart(index);
		// When getPart yields null, a blank activity fills the fields with empty values, and
		// updateLabel is skipped.
		if (a == null) {
			a = new Activity(-1, "", 0);
		}
		else {
			updateLabel(a, dialog);
		}
		
		// Tab
		ComponentNode tab = dialog.findByKey("DlTab00");
		if (tab != null) {
			ComponentNode ziel = tab.findByKey("DlZiel00");
			if (ziel != null) {
				ziel.setStringValue(a.getAim());
				SelectionUpdater.applySelection(tab.findByKey("_A108"), 
					a.getAimTranslation(), a.getAim(), 
					table.language, 
					config);
			}
			ComponentNode title = tab.findByKey("KtTitle15");
			if (title != null) {
				title.setStringValue(a.getDescription());
				SelectionUpdater.applySelection(tab.findByKey("_A112"), 
					a.getDescriptionTranslation(), a.getDescription(), 
					table.language, 
					config);
			}
		}
		
		// Input and output
		ComponentNode dlInput = dialog.findByKey("DlInput00");
		if (dlInput != null) {
			// Input
			ComponentNode tree = dlInput.findByKey("_A306");
			if (tree != null) {
				List<Object> marks = new ArrayList<Object>();
				MenuTreeNode inputTree = buildBlockTree(
					a, false, marks);
				Object root = tree.getAttributeByKey(AttributeKey.select);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.select, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).kind }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(ContextKeys.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.paths, null);
			}
			tree = dlInput.findByKey("_A305");
			if (tree != null) {
				List<Object> marks = new ArrayList<Object>();
				MenuTreeNode inputTree = buildMarkTree(
					a, false, marks);
				Object root = tree.getAttributeByKey(AttributeKey.select);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.select, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).kind }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(ContextKeys.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.paths, null);
			}
		}
		
		ComponentNode dtOutput = dialog.findByKey("DtOut00");
		if (dtOutput != null) {
			// Output
			ComponentNode tree = dtOutput.findByKey("_A308");
			if (tree != null) {
				// The output block tree gets no copy list and no ITEMS reset, because attach reads
				// output documents from the tree's user objects instead.
				MenuTreeNode inputTree = buildBlockTree(
					a, true, null);
				Object root = tree.getAttributeByKey(AttributeKey.select);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.select, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).kind }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(AttributeKey.paths, null);
			}
			tree = dtOutput.findByKey("_A307");
			if (tree != null) {
				List<Object> marks = new ArrayList<Object>();
				MenuTreeNode inputTree = buildMarkTree(
					a, true, marks);
				Object root = tree.getAttributeByKey(AttributeKey.select);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.select, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).kind }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(ContextKeys.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.paths, null);
			}
		}
		
		ComponentNode statusFlags = dialog.findByKey("M2Risk00");
		if (statusFlags != null) {
			// General
			ComponentNode general = statusFlags.findByKey("DlBewer00");
			if (general != null) {
				
				// For each of the five categories the highest event level checks exactly one
				// field: level 10 checks the 'A' field, levels 1 to 9 the numbered field, level 0
				// none. Example: category 2 at level 4 checks _AI724.
				for (int i = 0; i < 5; i++) {
					byte risks = a.getMaxEventLevel(Activity.codeAt(i));
					String key = "_AI7" + i;
					general.setChildFlag(key + 'A', risks == 10);
					for (byte n = 1; n < 10; n++) {
						general.setChildFlag(key + n, risks == n);
					}
				}
				
				applyRiskRow(statusFlags.findByKey("DlQuali00"), 3, a);
				applyRiskRow(statusFlags.findByKey("DlEnvir00"), 5, a);
				applyRiskRow(statusFlags.findByKey("DlSafet00"), 1, a);
				applyRiskRow(statusFlags.findByKey("DlRisk00"), 4, a);				
				applyRiskRow(statusFlags.findByKey("DlProfi00"), 2, a);
			}
			
			ComponentNode risks = statusFlags.findByKey("_AI100");
			if (risks != null) {
				// The minimum risk id is stored as one below the activity's smallest event value.
				risks.setAttributeByKey(ParamKey.minimumRiscId, 
					ExceptionFactory.getInstance().box(a.getMinEventValue() - 1));
				
				List<Object> refreshed = new Vector<Object>(a.getEventCount());
				Object selection = risks.getValue();
				// The selected row is remembered by its position in the current table data and
				// selected again at that position after the rebuild; if the new list is shorter,
				// the fields are filled with null.
				int selected = selection instanceof List && !((List) selection).isEmpty()
					? ((List) risks.getVecData()).indexOf(((List) selection).get(0))
					: 0;
				PermissionFlags flags = config.getFilter();
				// Rows are grouped by code in code order, skipping codes the filter does not allow
				// and events that are null or without content.
				for (int i = 0; i < RiscActivity.getCodeCount(); i++) {
					if (!flags.isSet(RiscActivity.getCodeName(i))) {
						continue;
					}
					for (int j = 0; j < a.getEventCount(); j++) {
						RiscActivity r1 = a.getEvent(j);
						if (r1 == null || !r1.hasContent() ||
							r1.getIms() != RiscActivity.getCodeOrder(i)) {
							continue;
						}
						refreshed.add(ActivityDialogController.toRow(r1));
					}
				}
				risks.setValueOrArray(refreshed);
				// The filter has one condition, on column 5, and null for the first four columns.
				risks.setAttributeByKey(AttributeKey.filterObjects, new Condition[] { 
					null, null, null, null, 
					new Condition((byte) 5, Boolean.TRUE, true) });
				if (refreshed.size() > selected) {
					Object row = refreshed.get(selected);
					risks.setValueObject(
						new Object[] { row });
					ActivityDialogController.fillFields(
						statusFlags, (RiscActivity) ((List) row).get(3), true, false);
				}
				else {
					ActivityDialogController.fillFields(
						statusFlags, null, true, false);
				}
			}
		}
		
		if (dialog.findByKey("KrTitle03") != null) {
			// The activity name loses its HTML tags and is cut to 60 characters by shorten.
			dialog.setChildValue("M2Activ03", (Object) shorten(StringUtils.stripHtmlTags(a.name)));
			// The part name is only shown when the sheet has 4 fixed columns; otherwise its field
			// is removed from the dialog.
			if (sheet.table.getFixedColumns() == 4) {
				// Part
				FlowLink pa = table.getFlowLink(table.getRecordAt((Labeled) a));
				dialog.setChildValue("M2PPart00", 
					(Object) (pa == null 
						? "" 
						: shorten(StringUtils.toStringOrEmpty((Object) pa.name))));
			}
			else {
				dialog.removeChild("M2PPart00");
			}
			dialog.setChildValue("KrTitle00", (Object) shorten(StringUtils.toStringOrEmpty((Object) table.name)));
			// Table
			ComponentNode annex = dialog.findByKey("_A008");
			if (annex != null) {
				DocumentTabs tableSheet = null;
				try {
					// A second DocumentTabs built from the sheet is trimmed and painted into the
					// annex image, without changing the sheet itself.
					tableSheet = new DocumentTabs(sheet, 
						(byte) 2);
					tableSheet.getStyle().setTableSize(1, 1000, 50, 50);
					tableSheet.getStyle().setScale(1.0, 1.0, true);							
					boolean header = tableSheet.getStyle().printHeader;
					boolean translations = context.focusTemplateBar().modernLayout;
					// r counts the rows without the header row, and nameRow is 3 with the modern
					// layout and 2 otherwise.
					int r = sheet.table.countRows() - (header ? 1 : 0);
					int nameRow = translations 
						? 3 
						: 2;	
					int selfRow = sheet.getSelectedRow();
					if (!translations) {
						tableSheet.splitCells = false;
					}
					if (r > nameRow) {
						// Rows above nameRow are removed from the bottom up, each with its shape,
						// and every removal lowers r and selfRow by one.
						for (int i = r; i > nameRow; i--) {
							ImageShape image = tableSheet.getShape(i,
								tableSheet.table.getFixedColumns(), (byte) 50, (byte) 50);
							if (image != null) {
								tableSheet.removeShape(image, false);
							}
							tableSheet.removeRow(i);
							r--;
							selfRow--;
						}
						ImageShape image = tableSheet.getShape(
							nameRow, 
							tableSheet.table.getFixedColumns(), 
							(byte) 50, (byte) 50);
						if (image != null) {
							tableSheet.removeShape(image, false);
						}
						tableSheet.getRow(nameRow).selected = false;
						if (!translations) {
							LineStyle labels = tableSheet.table.layout;
							if (labels.rowLabels.length > 1) {
								labels.rowLabels[1] = config.formatName("Title04");
								labels.rowCells = null;
								labels.dirty = true;
							}
						}
						renderer.writeActivityNames(
							(TableContext) tableSheet, table);
						tableSheet.refresh();
					}
					// Only the name row and the selected row stay visible, plus the last row when
					// a header is printed.
					for (int i = 1; i <= tableSheet.getRowCount(); i++) {
						boolean selfColumn = i == nameRow || i == selfRow;
						if (!selfColumn && header) {
							selfColumn = i == tableSheet.table.countRows();
						}
						tableSheet.setRowVisible(i, selfColumn);
					}
					if (translations) {
						tableSheet.setRowVisible(2, true);
						tableSheet.view.setBackground(
							UiTheme.colorPanel);
						for (int i = 0; i 
							< table.participantCount(); i++) {
							renderer.styleCell(
								tableSheet.findCell(r,
								tableSheet.table.getFixedColumns() + i + 1), false);
						}
						tableSheet.getRow(nameRow).column = 0;
					}
					double h = 0;
					// The image height is 50 pixels per unit of scale, summed over resizable rows
					// up to selfRow: rows with scales 1, 1 and 1.5 give a 175 pixel tall image.
					for (int i = 1; i <= selfRow; i++) {
						if (tableSheet.getRow(i).resizable) {
							h += tableSheet.getRow(i).scale;
						}
					}
					BufferedImage img = new BufferedImage(
						tableSheet.getPageSize().width,
						(int) (h * 50), 
						BufferedImage.TYPE_3BYTE_BGR);
					tableSheet.paintTo(img.createGraphics(), 
						null, 0);
					tableSheet.dispose();
					annex.setValueObject(img);
				} catch (InstantiationException ex) {
					Logger2.getInstance().logThrowable(ex, 4);
				}
			}
		}
		
		if (dialog.findByKey("KrTitle01") != null) {
			// Rule name
			Session2 processContext = context.getStrings();
			String rule = processContext.getNameAt(a.ruleType);
			dialog.setChildValue("DlRule00", 
				StringUtils.isBlank(rule) ? " " : (Object) rule);
			
			// Editors page
			ReportSettings cfg = config.getSelection().context;
			if (cfg.isActive2(5)) {
				dialog.setChildValue("_A201", (Object) StringUtils.formatNumber(a.getCurrencyValue()));
				// Record types 70, 11 and 11 are handed to selectListEntry to load an entry
				// missing from the list.
				selectListEntry(dialog.findByKey("_A203"), dialog.findByKey("_A204"), 70, false, a.getCurrencyId(), 
					a.getCurrency());
			}
			if (cfg.isActive2(6)) {
				dialog.setChildValue("_A206", (Object) StringUtils.formatNumber(a.getValue1()));
				selectListEntry(dialog.findByKey("_A208"), dialog.findByKey("_A209"), 11, false, a.getUnit1Id(), 
					a.getUnit1());
			}
			if (cfg.isActive2(7)) {
				dialog.setChildValue("_A211", (Object) StringUtils.formatNumber(a.getValue2()));
				selectListEntry(dialog.findByKey("_A213"), dialog.findByKey("_A214"), 11, false, a.getUnit2Id(), 
					a.getUnit2());
			}
			if (cfg.isActive2(8)) {
				dialog.setChildValue("_A218", (Object) a.getAdditional1());
				SelectionUpdater.applySelection(dialog.findByKey("_A217"), 
						a.getAdditional1Translation(), a.getAdditional1(), 
						config.getLanguage2(), config);
			}
			if (cfg.isActive2(9)) {
				dialog.setChildValue("_A223", (Object) a.getAdditional2());
				SelectionUpdater.applySelection(dialog.findByKey("_A222"), 
					a.getAdditional2Translation(), a.getAdditional2(), 
					config.getLanguage2(), config);
			}
			
			// Transitions
			ComponentNode transLeft = dialog.findByKey("DlPreAc00");
			if (transLeft != null) {
				// Predecessors are the transitions that end at this activity; end transitions are
				// skipped, and each row is labelled from its source activity.
				Transition[] array = getTransitions(index, false);
				int l = array.length;
				List<Object> refreshed = new Vector<Object>();
				for (int i = 0; i < l; i++) {
					Transition info = array[i];
					if (info.end) {
						continue;
					}
					List<Object> row = new Vector<Object>();
					labelTransition(array[i], true, false);
					row.add(array[i]);
					// Each row holds the Transition and its criteria text, the two cells attach
					// reads back.
					row.add(StringUtils.toStringOrEmpty((Object) 
							StringUtils.toStringOrEmpty((Object) array[i].criteria)));
					refreshed.add(row);
				}
				transLeft.setValueOrArray(refreshed);
			}
			ComponentNode transRight = dialog.findByKey("DlSubAc00");
			if (transRight != null) {
				// Successors are the transitions that start here; start transitions are skipped,
				// and labels come from the target activity.
				Transition[] array = getTransitions(index, true);
				int l = array == null ? 0 : array.length;
				List<Object> refreshed = new Vector<Object>();
				for (int i = 0; i < l; i++) {
					Transition info = array[i];
					if (info.start) {
						continue;
					}
					List<Object> row = new Vector<Object>();
					labelTransition(array[i], false, false);
					row.add(array[i]);
					row.add(StringUtils.toStringOrEmpty((Object) 
							StringUtils.toStringOrEmpty((Object) array[i].criteria)));
					refreshed.add(row);
				}
				transRight.setValueOrArray(refreshed);
			}
		}

		// Participants and responsibles
		ComponentNode participants = dialog.findByKey("_A100");
		if (participants != null) {
			// The participant fields shown are a prefix of tagNames: when containsUser matches,
			// one field fewer without a printed header, otherwise two fewer, so 7 becomes 6 or 5.
			// attach still writes all seven slots when their fields exist.
			int countTable = tagNames.length;
			if (config.containsUser("2.6.0")) {
				ReportStyle test = sheet.getStyle();
				if (!test.printHeader) {
					countTable--;
				}
			}
			else {
				countTable -= 2;
			}
			int companyCount = table.participantCount();
			int codeCount = participants.childCount();
			for (int codeIndex = 0; codeIndex < codeCount; codeIndex++) {
				ComponentNode row = participants.getChild(codeIndex);
				int code = StringUtils.toInt(row
						.getAttribute(PropertyKey.reference));
				for (int companyIndex = 0; companyIndex < companyCount; companyIndex++) {
					DiagramItem info = table.participants[companyIndex];
					if (info.id == code) {
						ActivityParticipant p = a.findOrAddParticipant(info, false);
						if (p == null) {
							continue;
						}
						for (int i = 0; i < countTable; i++) {
							String s = p.getData(i + 1);
							// A null slot leaves its field with whatever value it already had.
							if (s == null) {
								continue;
							}
							String key = tagNames[i];
							ComponentNode n1 = row.findByKey(key);
							if (n1 != null) {
								n1.setStringValue(s);
								ComponentNode n2 = row
										.findByKey(key + "_1");
								SelectionUpdater.applySelection(n2, p
										.getBinaryData(i + 1), 
										s, config.getLanguage2(), config);
								n1.isEditable();
								if (n2 != null) {
									n2.isEditable();
								}
							}
						}
						ComponentNode n1 = row.findByKey("DlRespo02");
						ComponentNode n2 = row.findByKey("DlRespo02_1");
						if (n1 != null) {
							// Every matching participant row shows the same table-wide responsible
							// text.
							String r = table.responsibleText;
							n1.setStringValue(r);
							SelectionUpdater.applySelection(n2, table.translation, table.responsibleText, 
								config.getLanguage2(), config);
							n1.isEditable();
						}
						if (n2 != null) {
							n2.isEditable();
						}
					}
				}
			}
		}
		
		// Key figures
		ComponentNode list = dialog.findByKey("_KF010");
		if (list != null) {
			List<Object> refreshed = new Vector<Object>();
			// Rows are rebuilt from the notes; attach reads them back expecting the reference in
			// cell 0, a NamedKey in cell 3 and the target value in cell 4.
			for (int i = 0; i < a.getNoteCount(); i++) {
				refreshed.add(KeyFigureListener
						.toRowValues(a.getNote(i), config));
			}
			list.setValueOrArray(refreshed);
		}
	}

	public final void beginEdit() {}
	
	/**
	 * Shortens the activity or title
	 *
	 * @param s <code>String</code>
	 * @return <code>String</code>
	 */
	private static String shorten(final String s) {

		// Texts over 60 characters become the first 57 plus "...", exactly 60 characters, so a 75
		// character name becomes 60; null passes through.
		if (s == null || s.length() <= 60) {
			return s;
		}

		return new StringBuffer().append(s.substring(0, 57)).append("...").toString();

	}
	
	/**
	 * Selects the entry with the given id in the list, loading and adding it
	 * when missing. Without a list the name is shown in the label instead.
	 * @param selection The list node
	 * @param label The label node
	 * @param recordType The type of the record to load
	 * @param editable Not used
	 * @param id The id of the entry
	 * @param name The name shown in the label
	 */
	private void selectListEntry(ComponentNode selection, ComponentNode label, 
			int recordType, boolean editable, int id, String name) {
		
		// Rows are matched by their LocalizedEntity id; a missing entry is loaded with getRecord
		// and appended to the list itself.
		List<Object> rows = selection == null 
			? null
			: (List<Object>) selection.getVecData();
		if (rows != null) {
			Object row = null;
			int l = rows.size();
			for (int i = 0; i < l; i++) {
				LocalizedEntity rf = (LocalizedEntity) rows.get(i);
				if (rf.id == id) {
					row = rows.get(i);
					break;
				}
			}
			if (row == null) {
				try {
					row = config.getRecord(recordType, 
						id);
					rows.add(row);
				}
				catch (ServiceException ex) {
					// After a failed load the error is shown and the selection is set to null.
					XmlDialogs.showError(context.getProject(), 
							"DtError09", StringUtils
									.joinWithBr(ex.messages));
				}
			}
			selection.setValueObject(row);
			return;
		}
		if (label != null && name != null) {
			// Without a list, the name is shown as plain text in the label, with foreground and
			// background both set to the same value.
			label.setAttribute(PropertyKey.foreground, "333333");
			label.setAttribute(PropertyKey.background, "333333");
			label.setStringValue(name);
		}
		
	}
	
	/**
	 * Fills the tree by all documents of the activity
	 * @param a The activity
	 * @param output The output doc or input?
	 * @param attributes The list to fill with copies or null
	 * @return MenuTreeNode The input/output tree
	 */
	private MenuTreeNode buildBlockTree(Activity a, 
			boolean output, List<Object> attributes) {
		
		ComponentSet references = context.getSession();
		DocumentView treeService = references.dataView;
		MenuTreeNode root = null;
		try {
			// If loading the tree fails, the error is shown and the service's root node is used
			// instead.
			root = treeService.getVecData();
		} catch (ServiceException ex) {
			XmlDialogs.showError(context.getProject(), 
				"DtError09", StringUtils
					.joinWithBr(ex.messages));
			root = treeService.getRootNode();
		}
		byte[] userRights = treeService.getAllowedTypes();
		MenuTreeNode outputTree = root.cloneEmpty();
		for (int i = 0; i < a.getTransitionCount(); i++) {
			ActivityDocument doc = a.getTransition(i);
			// The output tree takes only output documents, but the input tree takes every
			// document, so the input ITEMS list holds copies of all of them.
			if (output && !doc.output) {
				continue;
			}
			MenuTreeNode row = root.findById(doc.id, userRights);
			ActivityDocument copy = doc.copy();
			if (attributes != null) {
				attributes.add(copy);
			}
			copy.showAction = output;
			// A document missing from the source tree is added at the top level with flag 2 set; a
			// found one gets its path rebuilt under the empty clone, and flag 2 follows its
			// deleted state.
			if (row == null) {								
				row = new MenuTreeNode(
					doc.title, 
					doc.id, 
					(byte) 7, false);
				row.setFlag(2, true);
				outputTree.add(row);
			}
			else {
				row = TreeEditController.ensureNodePath(
					outputTree, row.getPath(), 1, null);
				row.setFlag(2, doc.deleted);
			}
			// Nodes carry copies, so dialog edits do not touch the activity until attach writes
			// them back.
			row.setUserObject(copy);
		}
		return outputTree;
		
	}
	
	/**
	 * Fills the tree by all document attributes of the activity
	 * @param a The activity
	 * @param output The output marks or input?
	 * @param attributes The list to fill with copies
	 * @return MenuTreeNode The input/output tree
	 */
	private MenuTreeNode buildMarkTree(Activity a, 
			boolean output, List<Object> attributes) {
		
		ComponentSet references = context.getSession();
		Observer markService = references.treeView;
		MenuTreeNode root = null;
		try {
			root = markService.getVecData();
		} catch (ServiceException ex) {
			XmlDialogs.showError(context.getProject(), 
				"DtError09", StringUtils
					.joinWithBr(ex.messages));
			root = markService.getRootNode();
		}
		MenuTreeNode outputTree = root.cloneEmpty();
		// Unlike the block tree, the allowed kinds are fixed here and attributes must not be null.
		byte[] r = {(byte) 15, (byte) 36};
		for (int i = 0; i < a.getParameterCount(); i++) {		
			Attribute m = a.getParameter(i);
			// Marks are split strictly by their output flag, so the input and output trees never
			// share a mark.
			if (m.output != output) {
				continue;
			}
			MenuTreeNode row = root.findById(m.id, r);
			Attribute copy = m.copy();
			attributes.add(copy);
			if (row == null) {								
				row = new MenuTreeNode(
					m.resource, 
					m.id, 
					(byte) 15, false);
				row.setFlag(2, true);
				outputTree.add(row);
			}
			else {
				row = TreeEditController.ensureNodePath(
					outputTree, row.getPath(), 1, null);
				row.setFlag(2, m.deleted);
			}
			row.setUserObject(copy);
		}
		return outputTree;
		
	}

	
	/**
	 * Fills the risk dialog risk category by data
	 * @param row The panel of the risk category
	 * @param categoryReportN The risk category
	 * @param a The activity
	 */
	private void applyRiskRow(ComponentNode row, 
			int categoryReportN, Activity a) {
		
		RiscActivity r = a == null
			? null
			: a.findEvent(categoryReportN);
		// Nothing is filled when the activity has no event of that category, so the panel keeps
		// its previous text.
		if (row != null && r != null) {
			ComponentNode n = row.findByKey("M2Risc00");
			if (n != null) {
				n.setStringValue(r.getRisc());
				SelectionUpdater.applySelection(row.findByKey("_SI04"), 
					r.getRiscTranslation(), r.getRisc(), 
					table.language, config);
			}
			n = row.findByKey("KtTitle15");
			if (n != null) {
				n.setStringValue(r.getRiscLong());
				SelectionUpdater.applySelection(row.findByKey("_SI08"), 
					r.getRiscLongTranslation(), r.getRiscLong(), 
					table.language, config);
			}
			n = row.findByKey("DlMass00");
			if (n != null) {
				n.setStringValue(r.getMeasure());
				SelectionUpdater.applySelection(row.findByKey("_SI14"), 
					r.getPreventionMeasureTranslation(), r.getMeasure(), 
					table.language, config);
			}
			n = row.findByKey("DlDesc15");
			if (n != null) {
				n.setStringValue(r.getMeasureLong());
				SelectionUpdater.applySelection(row.findByKey("_SI18"), 
					r.getPreventionMeasureLongTranslation(), r.getMeasureLong(), 
					table.language, config);
			}
		}
		
	}
	
	/**
	 * Checks the mark or block and adds the copy to the activity
	 * @param a The activity
	 * @param output The output marks or input?
	 * @param tree The marks tree
	 */
	private static void applyBlocks(Activity a, 
			boolean output, ComponentNode tree) {
		
		if (tree == null || a == null) {
			return;
		}
		// The output branch only updates documents still in the activity and found in the tree
		// with kinds 7, 9, 8 or 10; documents missing from the tree stay unchanged.
		if (output) {
			MenuTreeNode inputTree = (MenuTreeNode) tree.getValue();
			byte[] r = {7, 9, 8, 10};
			for (int i = 0; i < a.getTransitionCount(); i++) {
				ActivityDocument doc = a.getTransition(i);
				if (!doc.output) {
					continue;
				}
				// Every output document found in the tree takes over the edited
				// reference, state and translations.
				MenuTreeNode row = inputTree.findById(doc.id, r);						
				if (row != null) {
					ActivityDocument selected = (ActivityDocument) row.getUserObject();
					doc.setAction(selected.actionId, selected.action, selected.actionDeleted);
					doc.setArchive(selected.archive);
					doc.translation = selected.translation;
					continue;
				}
			}
		}
		else {
			Object obj = tree.getAttributeByKey(ContextKeys.ITEMS);
			if (!(obj instanceof List)) {
				return;
			}
			List<Object> marks = (List<Object>) obj;
			int l = marks.size();
			// The input branch replaces the whole document list with the ITEMS copies in their
			// list order.
			a.setTransitionCount(l);
			for (int i = 0; i < l; i++) {
				ActivityDocument doc = (ActivityDocument) marks.get(i);
				a.setTransition(i, doc);
			}				
		}
		
	}

	
	/**
	 * Checks the mark or block and adds the copy to the activity
	 * @param a The activity
	 * @param output The output marks or input?
	 * @param tree The marks tree
	 */
	private static void applyMarks(Activity a, 
			boolean output, ComponentNode tree) {
		
		Object obj = tree == null 
				? null 
				: tree.getAttributeByKey(ContextKeys.ITEMS);
		if (a == null || !(obj instanceof List)) {
			return;
		}
		List<Attribute> marks = (List<Attribute>) obj;
		int l = marks.size();
		Attribute[] array = new Attribute[l];
		for (int i = 0; i < l; i++) {
			array[i] = (Attribute) marks.get(i);
		}
		// Output marks are handed to addParameters, while input marks replace the whole parameter
		// list; attach runs the input pass first.
		if (output) {
			a.addParameters(array);
		}
		else {
			a.setParameterCount(l);
			for (int i = 0; i < l; i++) {
				a.setParameter(i, array[i]);
			}			
		}
		
	}
	
	/**
	 * Applies the data of the risk category panel to the activity
	 * @param dialog The risk flags dialog
	 * @param tagName The tag of the risk category panel
	 * @param category The risk category
	 * @param a The activity
	 * @param index The index of the risk level fields
	 * @param colors The node with the risk level fields
	 */
	private void applyRiskItem(ComponentNode dialog, 
			String tagName, int category, Activity a, int index, ComponentNode colors) {
		
		ComponentNode col = dialog == null 
				? null 
				: dialog.findByKey(tagName);
		if (col == null || a == null || colors == null
				|| config == null) {
			return;
		}
		// A category the filter does not allow is left unchanged.
		if (!config.getFilter().isSet(RiscActivity.getCodeName(index))) {
			return;
		}				
		String colorField = "_AI7" + index;
		byte flags = 0;
		// The 'A' field gives level 10; otherwise the first checked field from 1 to 9 sets the
		// level, and none leaves 0. Example: _AI73A unchecked and _AI735 checked give level 5.
		if (!StringUtils
				.toBoolean(colors.getChildValue(colorField + 'A'))) {
			for (byte i = 1; i < 10; i++) {
				if (StringUtils.toBoolean(colors.getChildValue(colorField + i))) {
					flags = i;
					break;
				}
			}					
		}
		else {
			flags = 10;
		}
		RiscActivity r = a.findEvent(category);
		// A missing event is created for the category, and each of its six translations gets its
		// own copy of the connection set, when there is one.
		if (r == null) {
			r = new RiscActivity(-1, category, null, 
					(byte) 0, null, null, null, null, null, null, 
					0, 0, 0.0, 0.0, 0, 0.0, 0, null, 0, null, 0.0, 0.0, 1);
			TranslationSet t = config.getConnection();
			if (t != null) {
				r.setAdjustmentMeasureLongTranslation(t.copy());
				r.setAdjustmentMeasureTranslation(t.copy());
				r.setRiscTranslation(t.copy());
				r.setRiscLongTranslation(t.copy());
				r.setPreventionMeasureTranslation(t.copy());
				r.setPreventionMeasureLongTranslation(t.copy());
			}
			a.addEvent(r);
		}
		r.setFmea(flags);
		ComponentNode n = col.findByKey("M2Risc00");
		if (n != null) {
			r.setRisc(SelectionUpdater.renameEntry(col.findByKey("_SI04"), 
				r.getRiscTranslation(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("KtTitle15");
		if (n != null) {
			r.setRiscLong(SelectionUpdater.renameEntry(col.findByKey("_SI08"), 
				r.getRiscLongTranslation(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("DlMass00");
		if (n != null) {
			r.setMeasure(SelectionUpdater.renameEntry(col.findByKey("_SI14"), 
				r.getPreventionMeasureTranslation(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("DlDesc15");
		if (n != null) {
			r.setMeasureLong(SelectionUpdater.renameEntry(col.findByKey("_SI18"), 
				r.getPreventionMeasureLongTranslation(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		
	}	

	/**
	 * The transitions of the table that end at the activity at the index, or with outgoing those
	 * that start there; never null.
	 * @param index The index of the activity
	 * @param outgoing Those that start there?
	 * @return Transition[] The transitions in table order
	 */
	private Transition[] getTransitions(int index, boolean outgoing) {
		
		List<Transition> found = new ArrayList<Transition>();
		for (int i = 0; i < table.sequenceCount(); i++) {
			Transition info = table.sequences[i];
			// The endpoint is mapped to a table index with getRecordAt; the result keeps the
			// table's sequence order and is empty, never null, when nothing matches.
			if (table.getRecordAt(outgoing ? info.fromActivity : info.toActivity) == index) {
				found.add(info);
			}
		}
		return found.toArray(new Transition[found.size()]);
		
	}

	/**
	 * Sets the display name of the transition from its source or target part
	 * @param info The transition
	 * @param sourceOrTarget Use the source part or the target part?
	 * @param application Not used
	 */
	private void labelTransition(Transition info, boolean sourceOrTarget,
			boolean application) {
		
		if (info != null) {
			String name = null;
			// End and start transitions get a fixed name; any other one is labelled with the
			// number cell of the other activity's row, a colon and that activity's text without
			// HTML, as in "3: Check order".
			if (info.end) {
				name = 
					new StringBuffer().append("").append(config.formatName("End00")).toString();
			}
			else if (info.start) {
				name = 
					new StringBuffer().append("").append(config.formatName("Start00")).toString();
			}
			else {
				Labeled holder = sourceOrTarget ? info.fromActivity : info.toActivity;
				name = new StringBuffer().append(
						sheet.getCellText(renderer.computeRowIndex(sheet, 
						table.getRecordAt(holder)), sheet.table.getFixedColumns() - 1)).append(": ")
							.append(StringUtils.stripHtmlTags(holder.getText()))
								.toString();
			}
			info.label = name;
		}
		
	}


	// Names the process chart (ActivityDialog) calls.

	/** The reference types of the participant panels, in the order of the data slots 1 to 7. */
	public static final String[] REFERENCE_TYPES = tagNames;

	/** Same as detach: fills the dialog from the model. */
	public final void add(ComponentNode dialog) {
		// add and reset both refill the whole dialog, because detach rebuilds every section from
		// the model.
		detach(dialog);
	}

	/** Same as detach: fills the dialog from the model again. */
	public final void reset(ComponentNode dialog) {
		detach(dialog);
	}

	/** Same as updateLabel. */
	public final void fill(Activity activity, ComponentNode dialog) {
		updateLabel(activity, dialog);
	}

	/** Same as setNode. */
	public final void setSource(ComponentNode node) {
		setNode(node);
	}

	/** Same as release. */
	public final void dispose() {
		release();
	}
}
