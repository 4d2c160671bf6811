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
		this.context = context;
		this.table = table;
		this.sheet = sheet;
		this.renderer = renderer;
		this.config = config;
		this.node = node;
	}
	
	public final void release() {
		
		// Every method that uses these fields fails after release.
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
		this.node = node;
	}

	/**
	 * Writes the dialog's values back into the selected activity and redraws its row, connectors
	 * and sections.
	 */
	public final void attach(ComponentNode dialog) {
		
		int r = sheet.getSelectedRow();
		int index = renderer.computeRowIndex((Sheet) sheet, r);
		// Nothing is written, not even a refresh, when the selected row maps to no activity in the
		// table.
		if (index >= 0 && index < table.size()) {
			Activity a = table.getPart(index);
			ComponentNode tab = dialog.findByKey("DlTab00");
			ComponentNode ziel = tab == null 
				? null 
				: tab.findByKey("DlZiel00");
			if (ziel != null) {
				a.setResponsible(SelectionUpdater.renameEntry(tab.findByKey("_A108"), 
					a.getResponsibleTranslations(), StringUtils.toStringOrEmpty(ziel.getValue())));
			}
			ComponentNode title = tab == null
				? null
				: tab.findByKey("KtTitle15");
			if (title != null) {
				String newTitle = SelectionUpdater.renameEntry(tab.findByKey("_A112"), 
					a.getTitleTranslations(), StringUtils.toStringOrEmpty(title.getValue()));
				a.setTitle(newTitle);
				// The last fixed column of the row shows whether the title is set.
				sheet.getCell(r, sheet.grid.getFixedColumns() - 1)
					.filled = !StringUtils.isBlank(newTitle);
			}
			// Input
			ComponentNode dlInput = dialog.findByKey("DlInput00");
			if (dlInput != null) {
				applyBlocks(a, false, dlInput.findByKey("_A306"));
				applyMarks(a, false, dlInput.findByKey("_A305"));
			}
			// Output
			ComponentNode dlOutput = dialog.findByKey("DtOut00");
			if (dlOutput != null) {
				applyBlocks(a, true, dlOutput.findByKey("_A308"));
				applyMarks(a, true, dlOutput.findByKey("_A307"));
			}
			// A failure writing the activity is logged, and the remaining writes still run.
			try {
				renderer.writeActivity(sheet, a, r, 
					false, null, false, false);
			}
			catch (IOException ex) {
				Logger2.getInstance().log(ex, 6);
			}
			renderer.writeInputs(sheet, a, r, false);
			
			// Responsibles and executed by
			ComponentNode participants = dialog.findByKey("_A100");
			int count = participants == null ? 0 : participants.childCount();
			int sc = table.participantCount();
			int l = tagNames.length;
			for (int i = 0; i < count; i++) {
				ComponentNode row = participants.getChild(i);
				int code = StringUtils.toInt(row
						.getAttribute(ParamKey.CODE));
				for (int j = 0; j < sc; j++) {
					DiagramItem info = table.participants[j];
					if (info.id == code) {
						ActivityParticipant p = a.addParticipant(info, true);						
						// tagNames[k] fills data slot k + 1, so the order of tagNames is the order
						// of the participant data. The translation node has the same key plus
						// "_1".
						for (int k = 0; k < l; k++) {
							String key = tagNames[k];
							ComponentNode node = row.findByKey(key);
							if (node == null)
								continue;
							String name = SelectionUpdater.renameEntry(row.findByKey(key + "_1"), 
								p.getDataTranslations(k + 1), 
								StringUtils.toStringOrEmpty(node.getValue()));
							p.setData(k + 1, StringUtils.toStringOrEmpty((Object) name));
						}
						
						// Check if we are updating the responsible
						ComponentNode respo = row.findByKey("DlRespo02");
						// Every matching row overwrites the table's responsible, so the last such
						// row wins.
						if (respo != null) {
							table.setResponsible(SelectionUpdater.renameEntry(row.findByKey("DlRespo02_1"), 
								table.responsibleTranslations, StringUtils.toStringOrEmpty(respo.getValue())));
						}
						
					}
				}
			}
			
			// Arrows and icons
			Object[] shapes = count > 0
				? sheet.getShapesInRow(r)
				: null;
			// Shapes of the row are relabeled only when the dialog had at least one participant
			// row.
			int c = shapes == null ? 0 : shapes.length;
			for (int i = 0; i < c; i++) {
				Object o = shapes[i];
				if (o instanceof ImageShape) {
					// Image						
					// Participant
					ImageShape icon = (ImageShape) o;
					int col = sheet.getColumnOf(icon);
					// Participant columns start right after the fixed columns, so with 4 fixed
					// columns an icon in column 6 maps to items[1]. Icons at or left of the last
					// fixed column are skipped.
					ActivityParticipant p = col > sheet.grid.getFixedColumns() 
						? a.addParticipant(table.participants[col
								- sheet.grid.getFixedColumns() - 1], false)
						: null;
					if (p == null) {
						continue;
					}														
					// Icon types 0, 2 and 3 take the primary, secondary and tertiary mark. Icons
					// of any other type keep their text.
					switch(StringUtils.toInt(icon.type)) {
						case 0:
							icon.text = StringUtils.toStringOrEmpty(p.primaryMark);
							break;
						case 2:
							icon.text = StringUtils.toStringOrEmpty(p.secondaryMark);
							break;
						case 3:
							icon.text = StringUtils.toStringOrEmpty(p.tertiaryMark);
							break;					
					}
				}
				else if (o instanceof ArrowConnector) {
					// Connector							
					// Participants
					ArrowConnector arrow = (ArrowConnector) o;
					// Indices 1 and 3 are the columns of the connector's two ends, mapped to items
					// the same way as icons.
					int[] coords = sheet.getConnectorCoordinates(arrow);
					ActivityParticipant p1 = a
							.addParticipant(table.participants[coords[1]
									- sheet.grid.getFixedColumns() - 1], false);
					if (p1 != null) {					
						ActivityParticipant p2 = a.addParticipant(
								table.participants[coords[3]
										- sheet.grid.getFixedColumns() - 1], true);
						arrow.text = renderer.connectorLabel(null, p1.outgoingText, p2.incomingText);
					}
				}
			}
			
			// KeyFigure list
			ComponentNode list = dialog.findByKey("_KF010");
			Object rows = list == null
				? null
				: list.getVecData();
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
			// Rows that are not lists, or that lack a KeyFigureReference in column 0, are skipped.
			for (int i = 0; i < count; i++) {
				if (!(((List) rows).get(i) instanceof List)) {
					continue;
				}
				List<Object> line = (List<Object>) ((List) rows)
						.get(i);
				if (!(line.get(0) instanceof KeyFigureReference)) {
					continue;
				}
				// Entries are compacted in place. The counter only advances past entries not
				// marked deleted, so the next kept entry overwrites a deleted one. Unit and
				// estimate are still written into every reference, deleted or not.
				keyFigures[countKF] = (KeyFigureReference) line.get(0);
				keyFigures[countKF].unit = StringUtils
						.toInt((Object) ((NamedKey) line
								.get(3)).getKey());
				keyFigures[countKF].estimate = StringUtils
						.toDouble(line.get(4));				
				if (!keyFigures[countKF].deleted) {
					countKF++;
				}
			}
			// Only with a list node present is the key figure count reset. An empty list then
			// leaves the activity with zero key figures.
			if (list != null) {
				// Write back
				a.setSubprocess(countKF);
				for (int i = 0; i < countKF; i++) {
					a.setKeyFigure(i, keyFigures[i]);
				}
				renderer.writeOutputs(sheet, a, r, false);
			}
			
			// Status Flags		
			ComponentNode flags = dialog.findByKey("M2Risk00");
			ComponentNode check = flags == null ? null : 
				flags.findByKey("_AI100");
			if (check == null) {
				ComponentNode general = flags == null ? null :
					flags.findByKey("DlBewer00");
				if (general != null) {
					// Each panel tag is paired with a category number and a slot index. These
					// pairs must match the ones given to applyRiskRow in detach, or edits land in
					// another category.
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
					: a.getRiskCount();
				// Existing risks keep their order. A risk whose row has column 4 set is dropped,
				// and one whose row has it unset takes over the row's values. One with no matching
				// row is kept unchanged.
				for (int i = 0; i < t; i++) {
					boolean flag = false;
					RiscActivity r1 = a.getRisk(i);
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
				// Rows whose id matches no existing risk are appended after the kept ones, unless
				// column 4 is set.
				for (int i = 0; i < l; i++) {
					RiscActivity r1 = null;
					List<Object> o = (List<Object>) riskRows
							.get(i);
					r1 = (RiscActivity) o.get(3);
					boolean exists = false;
					for (int j = 0; j < t; j++) {
						if (a.getRisk(j).getId() == r1.getId()) {
							exists = true;
							break;
						}
					}
					if (!exists 
						&& !StringUtils.toBoolean(o.get(4))) {
						refreshed.add(r1);
					}
				}
				// refreshed is null only when the table has no data, and then the activity's risks
				// are left as they are.
				if (refreshed != null) {
					t = refreshed.size();
					a.setRiskCount(t);
					for (int i = 0; i < t; i++) {
						a.setRisk(i, refreshed.get(i));
					}
				}
			}
			if (flags != null) {
				renderer.writeStatusFlags(sheet, a, r, 
						false, config.getStatusOptions());
			}
			
			// Editors page
			ReportSettings cfg = config.getReport().settings;
			// Editor pages are read only when enabled in the report settings, matching the pages
			// filled in detach.
			if (cfg.isEnabled(5)) {
				a.setFirstEditorValue(StringUtils.toDouble(dialog.getChildValue("_A201")));
				a.setFirstEditor(MaskForms.readSelection(dialog.findByKey("_A203")));
			}
			if (cfg.isEnabled(6)) {
				a.setSecondEditorValue(StringUtils.toDouble(dialog.getChildValue("_A206")));
				a.setSecondEditor(MaskForms.readSelection(dialog.findByKey("_A208")));
			}
			if (cfg.isEnabled(7)) {
				a.setThirdEditorValue(StringUtils.toDouble(dialog.getChildValue("_A211")));
				a.setThirdEditor(MaskForms.readSelection(dialog.findByKey("_A213")));
			}
			if (cfg.isEnabled(8)) {
				a.setFirstNote(SelectionUpdater.renameEntry(dialog.findByKey("_A217"), 
					a.getFirstNoteTranslations(), StringUtils.toStringOrEmpty(
						dialog.getChildValue("_A218"))));
			}
			if (cfg.isEnabled(9)) {
				a.setSecondNote(SelectionUpdater.renameEntry(dialog.findByKey("_A222"), 
					a.getSecondNoteTranslations(), StringUtils.toStringOrEmpty(
						dialog.getChildValue("_A223"))));
			}
			
			// Transitions	
			ComponentNode transLeft = dialog.findByKey("DlPreAc00");
			rows = transLeft == null ? null : 
				transLeft.getVecData();
			if (!(rows instanceof List)) {
				rows = null;
			}
			l = rows == null ? 0 : 
				((List) rows).size();
			Section section = table.getSection(index);
			List<Section> refreshed = new ArrayList<Section>();
			for (int i = 0; i < l; i++) {
				List<Object> row = (List<Object>) ((List) rows).get(i);
				if (!(row.get(0) instanceof Transition)) {
					continue;
				}
				Transition info = (Transition) row.get(0);
				// Column 1 is filled with the label in detach and read back here as the condition.
				info.setCondition(StringUtils.toStringOrEmpty(row.get(1)));
				int col = table.indexOf(info.source);
				// The connection runs from the source part's icon, shape 0 in column 1 of that
				// part's row, to this activity's icon. Outgoing rows below reverse the ends.
				ImageShape sourceIcon = sheet.getCell(
					renderer.getPartRow(sheet, col), 1).getShape(0);
				ImageShape targetIcon = sheet.getCell(r, 1).getShape(0);
				Relationship d = 
					sheet.connect(sourceIcon,
							targetIcon, 
							(byte) info.sourceSide, 
							(byte) info.targetSide);
				d.text = StringUtils.toStringOrEmpty((Object) info.label);
				if (context.getOptions().showLabels) {
					d.setLabel(StringUtils.toStringOrEmpty((Object) info.label));
					d.update();
				}
				Section s = table.getSection(col);
				// Each other section touched by a transition is collected once for re-layout. The
				// activity's own section is laid out afterwards, together with its section layout.
				if (s != null && s != section
					&& refreshed.indexOf(s) == -1) {
					refreshed.add(s);
				}
			}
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
				info.setCondition(StringUtils.toStringOrEmpty(row.get(1)));
				int col = table.indexOf(info.target);
				ImageShape sourceIcon = sheet.getCell(r, 1).getShape(0);
				ImageShape targetIcon = sheet.getCell(
					renderer.getPartRow(sheet, col), 1).getShape(0);
				Relationship d = 
					sheet.connect(sourceIcon,
							targetIcon, 
							(byte) info.sourceSide, 
							(byte) info.targetSide);
				d.text = StringUtils.toStringOrEmpty((Object) info.label);
				if (context.getOptions().showLabels) {
					d.setLabel(StringUtils.toStringOrEmpty((Object) info.label));
					d.update();
				}
				Section s = table.getSection(col);
				if (s != null && s != section
					&& refreshed.indexOf(s) == -1) {
					refreshed.add(s);
				}
			}
			
			// Layout all modified relationships
			count = refreshed.size();
			for (int i = 0; i < count; i++) {
				renderer.layoutConnections(sheet, 
					(ElementNameHolder) table, 
					refreshed.get(i));
			}
			
			if (section != null) {
				renderer.layoutConnections(sheet, (ElementNameHolder) table, section);
				renderer.layoutSection(sheet, table, section);
			}
			
			// With a dialog node set, the node is refilled from the updated activity and editing
			// restarts before the sheet is repainted.
			if (node != null) {
				detach(node);
				node.beginEdit();
			}
			sheet.refresh();
		}

	}

	public final boolean isBlocking() {
		return false;
	}
	
	/**
	 * Selects the dialog tab matching the sheet's selected tab, unless one is already active.
	 */
	public final void updateLabel(Activity a, ComponentNode diagramTitle) {
		ComponentNode dialog = a == null || diagramTitle == null
			? null
			: diagramTitle.findByKey("_A009");
		if (dialog == null || dialog.getAttribute(
			ParamKey2.ACTIVE_TAB) != null) {
			return;
		}
		String tagName = null;
		// The last tab is checked before the range test, so it always selects the key figures.
		// With 10 tabs, tab 10 selects key figures, tab 6 the risk flags, and tabs 7 to 9 input or
		// output.
		int id = sheet.getSelectedTab();
		if (id == 1) {
			tagName = "KrTitle01";
		}
		else if (id == sheet.getTabCount()) {
			tagName = "M2KeyFi00";
		}
		else if (id == sheet.getTabCount() - 4) {
			tagName = "M2Risk00";
		}
		else if (id > sheet.getTabCount() - 4) {
			// Marks are checked when the tab equals the last fixed column index, and documents
			// otherwise. The tab opens on output only if every checked entry is an output; with
			// none it falls back to the general tab.
			int l = id == sheet.grid.getFixedColumns() - 1
				? a.getMarkCount()
				: a.getDocumentCount();
			boolean output = true;
			for (int i = 0; i < l; i++) {
				if (id == sheet.grid.getFixedColumns() - 1) {
					Attribute mark = a.getMark(i);
					output &= mark.output;
				}
				else {
					ActivityDocument dcs = a.getDocument(i);
					output &= dcs.output;							
				}
			}
			tagName = l == 0
				? null
				: output
					? "DtOut00"
					: "DlInput00";
		}
		// The general tab is checked under the key "M3Conne09".
		if (config.getPermissions().isAllowed(tagName == null
			? "M3Conne09"
			: tagName)) {
			dialog.setParam(ParamKey2.ACTIVE_TAB, null);
			dialog.setParam(ParamKey2.SELECTED_TAB, tagName == null ? "DlTab00" : tagName);
			dialog.isEditable();
		}
	}

	public final void detach(ComponentNode dialog) {
		
		int index = renderer.computeRowIndex((Sheet) sheet, sheet.getSelectedRow());
		Activity a = table.getPart(index);
		// Without an activity, a blank one with id -1 fills the fields and the tab choice is left
		// alone.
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
				ziel.setStringValue(a.getResponsible());
				SelectionUpdater.applySelection(tab.findByKey("_A108"), 
					a.getResponsibleTranslations(), a.getResponsible(), 
					table.languages, 
					config);
			}
			ComponentNode title = tab.findByKey("KtTitle15");
			if (title != null) {
				title.setStringValue(a.getTitle());
				SelectionUpdater.applySelection(tab.findByKey("_A112"), 
					a.getTitleTranslations(), a.getTitle(), 
					table.languages, 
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
				// The previous selection is looked up by id and type in the rebuilt tree, so it
				// survives the refill when the item still exists. The expanded paths are reset.
				Object root = tree.getAttribute(AttributeKey.SELECTED_NODE);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.SELECTED_NODE, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).type }));
				}
				tree.setValueObject(inputTree);
				// ITEMS holds the copies that applyBlocks and applyMarks write back to the
				// activity on attach.
				tree.setAttributeByKey(ParamKey.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.EXPANDED_PATHS, null);
			}
			tree = dlInput.findByKey("_A305");
			if (tree != null) {
				List<Object> marks = new ArrayList<Object>();
				MenuTreeNode inputTree = buildMarkTree(
					a, false, marks);
				Object root = tree.getAttribute(AttributeKey.SELECTED_NODE);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.SELECTED_NODE, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).type }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(ParamKey.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.EXPANDED_PATHS, null);
			}
		}
		
		ComponentNode dtOutput = dialog.findByKey("DtOut00");
		if (dtOutput != null) {
			// Output
			ComponentNode tree = dtOutput.findByKey("_A308");
			if (tree != null) {
				MenuTreeNode inputTree = buildBlockTree(
					a, true, null);
				Object root = tree.getAttribute(AttributeKey.SELECTED_NODE);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.SELECTED_NODE, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).type }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(AttributeKey.EXPANDED_PATHS, null);
			}
			tree = dtOutput.findByKey("_A307");
			if (tree != null) {
				List<Object> marks = new ArrayList<Object>();
				MenuTreeNode inputTree = buildMarkTree(
					a, true, marks);
				Object root = tree.getAttribute(AttributeKey.SELECTED_NODE);
				if (root instanceof MenuTreeNode) {
					tree.setAttributeByKey(AttributeKey.SELECTED_NODE, 
						inputTree.findById(((MenuTreeNode) root).id,
							new byte[] { ((MenuTreeNode) root).type }));
				}
				tree.setValueObject(inputTree);
				tree.setAttributeByKey(ParamKey.ITEMS, marks);
				tree.setAttributeByKey(AttributeKey.EXPANDED_PATHS, null);
			}
		}
		
		ComponentNode statusFlags = dialog.findByKey("M2Risk00");
		if (statusFlags != null) {
			// General
			ComponentNode general = statusFlags.findByKey("DlBewer00");
			if (general != null) {
				
				// Each of the five slots gets exactly one true field when its level is 1 to 10,
				// and none otherwise. applyRiskItem reads these fields back with the same naming.
				for (int i = 0; i < 5; i++) {
					byte risks = a.getRiskLevel(Activity.riskCategory(i));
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
				risks.setAttributeByKey(ParamKey.STATE, 
					ExceptionFactory.getInstance().wrapInternal(a.getSelectedRisk() - 1));
				
				List<Object> refreshed = new Vector<Object>(a.getRiskCount());
				Object selection = risks.getValue();
				// This keeps the index of the first selected row in the current data, or 0 when
				// nothing is selected. The same position is selected in the rebuilt list.
				int selected = selection instanceof List && !((List) selection).isEmpty()
					? ((List) risks.getVecData()).indexOf(((List) selection).get(0))
					: 0;
				PermissionFlags flags = config.getPermissions();
				// Rows are grouped by category in categoryAt order. Categories without permission
				// and risks that are missing or inactive are left out.
				for (int i = 0; i < RiscActivity.categoryCount(); i++) {
					if (!flags.isAllowed(RiscActivity.permissionKey(i))) {
						continue;
					}
					for (int j = 0; j < a.getRiskCount(); j++) {
						RiscActivity r1 = a.getRisk(j);
						if (r1 == null || !r1.isActive() ||
							r1.getCategory() != RiscActivity.categoryAt(i)) {
							continue;
						}
						refreshed.add(ActivityDialogController.toRow(r1.getRowData()));
					}
				}
				risks.setValueOrArray(refreshed);
				risks.setAttributeByKey(AttributeKey.CONDITIONS, new Condition[] { 
					null, null, null, null, 
					new Condition((byte) 5, Boolean.TRUE, true) });
				// When the list got shorter than the old position, the detail fields are cleared.
				if (refreshed.size() > selected) {
					Object row = refreshed.get(selected);
					risks.setValues(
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
			dialog.setChildValue("M2Activ03", (Object) shorten(StringUtils.stripHtmlTags(a.name)));
			// The part field is only kept with 4 fixed columns; otherwise it is removed from the
			// dialog.
			if (sheet.grid.getFixedColumns() == 4) {
				// Part
				Section pa = table.getSection(table.getRecordAt((Labeled) a));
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
					tableSheet = new DocumentTabs(sheet, 
						(byte) 2);
					tableSheet.getStyle().setCellLayout(1, 1000, 50, 50);
					tableSheet.getStyle().setScale(1.0, 1.0, true);							
					boolean header = tableSheet.getStyle().header;
					boolean translations = context.getOptions().translations;
					int r = sheet.grid.getLastRow() - (header ? 1 : 0);
					int nameRow = translations 
						? 3 
						: 2;	
					int selfRow = sheet.getSelectedRow();
					if (!translations) {
						tableSheet.setCondensed(true);
					}
					// Rows below the name row are removed from the bottom up, together with any
					// image in the first data column. r and selfRow drop by one per removed row,
					// so with r = 8 and nameRow = 2, six rows go and selfRow drops by 6.
					if (r > nameRow) {
						for (int i = r; i > nameRow; i--) {
							ImageShape image = tableSheet.findShape(i,
								tableSheet.grid.getFixedColumns(), (byte) 50, (byte) 50);
							if (image != null) {
								tableSheet.removeShape(image, false);
							}
							tableSheet.removeRow(i);
							r--;
							selfRow--;
						}
						ImageShape image = tableSheet.findShape(
							nameRow, 
							tableSheet.grid.getFixedColumns(), 
							(byte) 50, (byte) 50);
						if (image != null) {
							tableSheet.removeShape(image, false);
						}
						tableSheet.getRow(nameRow).emphasized = false;
						if (!translations) {
							tableSheet.setHeaderText(false, 2, config.getText("Title04"));
						}
						renderer.writeActivityNames(
							(Sheet) tableSheet, table);
						tableSheet.refresh();
					}
					// Only the name row, the selected row and, with a header, the last row stay
					// visible.
					for (int i = 1; i <= tableSheet.getRowCount(); i++) {
						boolean selfColumn = i == nameRow || i == selfRow;
						if (!selfColumn && header) {
							selfColumn = i == tableSheet.grid.getLastRow();
						}
						tableSheet.setRowVisible(i, selfColumn);
					}
					if (translations) {
						tableSheet.setRowVisible(2, true);
						tableSheet.panel.setBackground(
							UiTheme.PANEL_BACKGROUND);
						for (int i = 0; i 
							< table.participantCount(); i++) {
							renderer.styleCell(
								tableSheet.getCell(r,
								tableSheet.grid.getFixedColumns() + i + 1), false);
						}
						tableSheet.getRow(nameRow).indent = 0;
					}
					// The image height is the summed height of visible rows up to the selected
					// row, times 50. Two visible rows of 0.4 and 0.6 give 50 pixels.
					double h = 0;
					for (int i = 1; i <= selfRow; i++) {
						if (tableSheet.getRow(i).visible) {
							h += tableSheet.getRow(i).height;
						}
					}
					BufferedImage img = new BufferedImage(
						tableSheet.getContentSize().width,
						(int) (h * 50), 
						BufferedImage.TYPE_3BYTE_BGR);
					tableSheet.paint(img.createGraphics(), 
						null, 0);
					tableSheet.dispose();
					annex.setValueObject(img);
				} catch (InstantiationException ex) {
					// Without a table copy the annex keeps its previous image.
					Logger2.getInstance().log(ex, 4);
				}
			}
		}
		
		if (dialog.findByKey("KrTitle01") != null) {
			// Rule name
			Session2 processContext = context.getProcessContext();
			String rule = processContext.getRuleName(a.rule);
			// An empty rule name is shown as a single space.
			dialog.setValue("DlRule00", 
				StringUtils.isBlank(rule) ? " " : (Object) rule);
			
			// Editors page
			ReportSettings cfg = config.getReport().settings;
			if (cfg.isEnabled(5)) {
				dialog.setChildValue("_A201", (Object) StringUtils.formatNumber(a.getFirstEditorValue()));
				selectListEntry(dialog.findByKey("_A203"), dialog.findByKey("_A204"), 70, false, a.getFirstEditorId(), 
					a.getFirstEditorName());
			}
			if (cfg.isEnabled(6)) {
				dialog.setChildValue("_A206", (Object) StringUtils.formatNumber(a.getSecondEditorValue()));
				selectListEntry(dialog.findByKey("_A208"), dialog.findByKey("_A209"), 11, false, a.getSecondEditorId(), 
					a.getSecondEditorName());
			}
			if (cfg.isEnabled(7)) {
				dialog.setChildValue("_A211", (Object) StringUtils.formatNumber(a.getThirdEditorValue()));
				selectListEntry(dialog.findByKey("_A213"), dialog.findByKey("_A214"), 11, false, a.getThirdEditorId(), 
					a.getThirdEditorName());
			}
			if (cfg.isEnabled(8)) {
				dialog.setChildValue("_A218", (Object) a.getFirstNote());
				SelectionUpdater.applySelection(dialog.findByKey("_A217"), 
						a.getFirstNoteTranslations(), a.getFirstNote(), 
						config.getLanguages(), config);
			}
			if (cfg.isEnabled(9)) {
				dialog.setChildValue("_A223", (Object) a.getSecondNote());
				SelectionUpdater.applySelection(dialog.findByKey("_A222"), 
					a.getSecondNoteTranslations(), a.getSecondNote(), 
					config.getLanguages(), config);
			}
			
			// Transitions
			ComponentNode transLeft = dialog.findByKey("DlPreAc00");
			if (transLeft != null) {
				Transition[] array = table.getIncoming(index);
				int l = array.length;
				List<Object> refreshed = new Vector<Object>();
				for (int i = 0; i < l; i++) {
					Transition info = array[i];
					// Incoming end transitions and outgoing start transitions are not listed. Each
					// row holds the transition and its cleaned label.
					if (info.end) {
						continue;
					}
					List<Object> row = new Vector<Object>();
					labelTransition(array[i], true, false);
					row.add(array[i]);
					row.add(StringUtils.toStringOrEmpty((Object) 
							StringUtils.toStringOrEmpty((Object) array[i].label)));
					refreshed.add(row);
				}
				transLeft.setValueOrArray(refreshed);
			}
			ComponentNode transRight = dialog.findByKey("DlSubAc00");
			if (transRight != null) {
				Transition[] array = table.getOutgoing(index);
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
							StringUtils.toStringOrEmpty((Object) array[i].label)));
					refreshed.add(row);
				}
				transRight.setValueOrArray(refreshed);
			}
		}

		// Participants and responsibles
		ComponentNode participants = dialog.findByKey("_A100");
		if (participants != null) {
			// How many participant fields are filled depends on the config version and the header.
			// From "2.6.0" on it is all 7 with a header and 6 without one; older versions get 5.
			// attach still reads every tag that is present.
			int countTable = tagNames.length;
			if (config.containsUser("2.6.0")) {
				ReportStyle test = sheet.getStyle();
				if (!test.header) {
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
						.getAttribute(ParamKey.CODE));
				for (int companyIndex = 0; companyIndex < companyCount; companyIndex++) {
					DiagramItem info = table.participants[companyIndex];
					if (info.id == code) {
						ActivityParticipant p = a.addParticipant(info, false);
						if (p == null) {
							continue;
						}
						for (int i = 0; i < countTable; i++) {
							String s = p.getData(i + 1);
							// A null data slot leaves the field's current text untouched.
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
										.getDataTranslations(i + 1), 
										s, config.getLanguages(), config);
								n1.isEditable();
								if (n2 != null) {
									n2.isEditable();
								}
							}
						}
						ComponentNode n1 = row.findByKey("DlRespo02");
						ComponentNode n2 = row.findByKey("DlRespo02_1");
						if (n1 != null) {
							String r = table.responsible;
							n1.setStringValue(r);
							SelectionUpdater.applySelection(n2, table.responsibleTranslations, table.responsible, 
								config.getLanguages(), config);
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
			for (int i = 0; i < a.getKeyFigureCount(); i++) {
				refreshed.add(KeyFigureListener
						.createRow(a.getKeyFigure(i), config));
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

		// Longer texts are cut to 57 characters plus "...", 60 in all, so a 75-character name
		// becomes 60.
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
		
		List<Object> rows = selection == null 
			? null
			: (List<Object>) selection.getVecData();
		if (rows != null) {
			Object row = null;
			int l = rows.size();
			for (int i = 0; i < l; i++) {
				RecordEntry rf = (RecordEntry) rows.get(i);
				if (rf.id == id) {
					row = rows.get(i);
					break;
				}
			}
			// An id missing from the list is loaded and appended. If loading fails, an error is
			// shown and the selection is cleared.
			if (row == null) {
				try {
					row = config.getRecord(recordType, 
						id);
					rows.add(row);
				}
				catch (ServiceException ex) {
					XmlDialogs.showError(context.getProject(), 
							"DtError09", StringUtils
									.formatNumber(ex.messages));
				}
			}
			selection.setValueObject(row);
			return;
		}
		// Without a list node the name goes into the label instead, with both colors set.
		if (label != null && name != null) {
			label.setParam(ParamKey2.FOREGROUND, "333333");
			label.setParam(ParamKey2.BACKGROUND, "333333");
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
		
		ComponentSet references = context.getComponents();
		DocumentView treeService = references.documents;
		MenuTreeNode root = null;
		try {
			root = treeService.getTree();
		} catch (ServiceException ex) {
			XmlDialogs.showError(context.getProject(), 
				"DtError09", StringUtils
					.formatNumber(ex.messages));
			root = treeService.getDefaultTree();
		}
		byte[] userRights = treeService.getUserRights();
		MenuTreeNode outputTree = root.cloneEmpty();
		// Input trees list every document, while output trees list only output documents. The
		// input ITEMS list therefore holds all documents, and applyBlocks replaces the whole list
		// from it.
		for (int i = 0; i < a.getDocumentCount(); i++) {
			ActivityDocument doc = a.getDocument(i);
			if (output && !doc.output) {
				continue;
			}
			MenuTreeNode row = root.findById(doc.id, userRights);
			ActivityDocument copy = doc.copy();
			if (attributes != null) {
				attributes.add(copy);
			}
			copy.asOutput = output;
			// Documents not found in the service tree are added at the top level with flag 2 set.
			// Found ones are inserted along their path, and flag 2 follows the document's enabled
			// state.
			if (row == null) {								
				row = new MenuTreeNode(
					doc.name, 
					doc.id, 
					(byte) 7, false);
				row.setFlag(2, true);
				outputTree.add(row);
			}
			else {
				row = TreeEditController.insertPath(
					outputTree, row.getPath(), 1, null);
				row.setFlag(2, doc.enabled);
			}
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
		
		ComponentSet references = context.getComponents();
		Observer markService = references.marks;
		MenuTreeNode root = null;
		try {
			root = markService.getTree();
		} catch (ServiceException ex) {
			XmlDialogs.showError(context.getProject(), 
				"DtError09", StringUtils
					.formatNumber(ex.messages));
			root = markService.getDefaultTree();
		}
		MenuTreeNode outputTree = root.cloneEmpty();
		byte[] r = {(byte) 15, (byte) 36};
		for (int i = 0; i < a.getMarkCount(); i++) {		
			Attribute m = a.getMark(i);
			// Marks are filtered on an exact output match, unlike documents. attributes must not
			// be null here.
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
				row = TreeEditController.insertPath(
					outputTree, row.getPath(), 1, null);
				row.setFlag(2, m.enabled);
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
			: a.getRiskByCategory(categoryReportN);
		if (row != null && r != null) {
			ComponentNode n = row.findByKey("M2Risc00");
			if (n != null) {
				n.setStringValue(r.getRiskText());
				SelectionUpdater.applySelection(row.findByKey("_SI04"), 
					r.getRiskTranslations(), r.getRiskText(), 
					table.languages, config);
			}
			n = row.findByKey("KtTitle15");
			if (n != null) {
				n.setStringValue(r.getTitle());
				SelectionUpdater.applySelection(row.findByKey("_SI08"), 
					r.getTitleTranslations(), r.getTitle(), 
					table.languages, config);
			}
			n = row.findByKey("DlMass00");
			if (n != null) {
				n.setStringValue(r.getMeasure());
				SelectionUpdater.applySelection(row.findByKey("_SI14"), 
					r.getMeasureTranslations(), r.getMeasure(), 
					table.languages, config);
			}
			n = row.findByKey("DlDesc15");
			if (n != null) {
				n.setStringValue(r.getDescription());
				SelectionUpdater.applySelection(row.findByKey("_SI18"), 
					r.getDescriptionTranslations(), r.getDescription(), 
					table.languages, config);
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
		if (output) {
			MenuTreeNode inputTree = (MenuTreeNode) tree.getValue();
			byte[] r = {7, 9, 8, 10};
			for (int i = 0; i < a.getDocumentCount(); i++) {
				ActivityDocument doc = a.getDocument(i);
				if (!doc.output) {
					continue;
				}
				// Only the first output document found in the tree takes over the edited
				// reference, state and translations, because the loop stops there.
				MenuTreeNode row = inputTree.findById(doc.id, r);						
				if (row != null) {
					ActivityDocument selected = (ActivityDocument) row.getUserObject();
					doc.setReference(selected.refId, selected.refName, selected.refInfo);
					doc.setState(selected.state);
					doc.translations = selected.translations;
					break;
				}
			}
		}
		else {
			Object obj = tree.getAttribute(ParamKey.ITEMS);
			if (!(obj instanceof List)) {
				return;
			}
			List<Object> marks = (List<Object>) obj;
			int l = marks.size();
			a.setDocumentCount(l);
			for (int i = 0; i < l; i++) {
				ActivityDocument doc = (ActivityDocument) marks.get(i);
				a.setDocument(i, doc);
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
				: tree.getAttribute(ParamKey.ITEMS);
		if (a == null || !(obj instanceof List)) {
			return;
		}
		List<Attribute> marks = (List<Attribute>) obj;
		int l = marks.size();
		Attribute[] array = new Attribute[l];
		for (int i = 0; i < l; i++) {
			array[i] = (Attribute) marks.get(i);
		}
		// Output marks are replaced as a whole. Input marks replace the mark list slot by slot
		// after it is resized.
		if (output) {
			a.setOutputMarks(array);
		}
		else {
			a.setMarkCount(l);
			for (int i = 0; i < l; i++) {
				a.setMark(i, array[i]);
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
		// Slots without permission leave the activity's risk untouched.
		if (!config.getPermissions().isAllowed(RiscActivity.permissionKey(index))) {
			return;
		}				
		// The level fields of slot index are "_AI7" plus the index, with suffix 'A' for level 10
		// and '1' to '9' for levels 1 to 9. For index 2 at level 3, only "_AI723" is true. A set
		// 'A' field wins, and with no field set the level is 0.
		String colorField = "_AI7" + index;
		byte flags = 0;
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
		RiscActivity r = a.getRiskByCategory(category);
		if (r == null) {
			// A category without a risk gets a new one with id -1, which is added to the activity.
			r = new RiscActivity(-1, category, null, 
					(byte) 0, null, null, null, null, null, null, 
					0, 0, 0.0, 0.0, 0, 0.0, 0, null, 0, null, 0.0, 0.0, 1);
			// Each text of a new risk gets its own copy of the translation set.
			TranslationSet t = config.getTranslationSet();
			if (t != null) {
				r.setTranslationSet(t);
				r.setNameTranslations(t.copy());
				r.setRiskTranslations(t.copy());
				r.setTitleTranslations(t.copy());
				r.setMeasureTranslations(t.copy());
				r.setDescriptionTranslations(t.copy());
			}
			a.addRisk(r);
		}
		r.setLevel(flags);
		ComponentNode n = col.findByKey("M2Risc00");
		if (n != null) {
			r.setRiskText(SelectionUpdater.renameEntry(col.findByKey("_SI04"), 
				r.getRiskTranslations(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("KtTitle15");
		if (n != null) {
			r.setTitle(SelectionUpdater.renameEntry(col.findByKey("_SI08"), 
				r.getTitleTranslations(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("DlMass00");
		if (n != null) {
			r.setMeasure(SelectionUpdater.renameEntry(col.findByKey("_SI14"), 
				r.getMeasureTranslations(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		n = col.findByKey("DlDesc15");
		if (n != null) {
			r.setDescription(SelectionUpdater.renameEntry(col.findByKey("_SI18"), 
				r.getDescriptionTranslations(), 
				StringUtils.toStringOrEmpty(n.getValue())));
		}
		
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
			if (info.end) {
				name = 
					new StringBuffer().append("").append(config.getText("End00")).toString();
			}
			else if (info.start) {
				name = 
					new StringBuffer().append("").append(config.getText("Start00")).toString();
			}
			else {
				// Other transitions show the text of the part's row in the last fixed column, then
				// ": " and the label of the source or target part.
				Labeled holder = sourceOrTarget ? info.source : info.target;
				name = new StringBuffer().append(
						sheet.getCellText(renderer.getPartRow(sheet, 
						table.getRecordAt(holder)), sheet.grid.getFixedColumns() - 1)).append(": ")
							.append(StringUtils.stripHtmlTags(holder.getLabel()))
								.toString();
			}
			info.displayName = name;
		}
		
	}

}
