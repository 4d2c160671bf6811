package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractButton;

/**
 * A table window of the program: a document view bound to the application context. It inserts
 * and deletes columns and rows of its table with undo, and it can show a table read from a file
 * written by TableWindow.writeStream.
 */
public class TableViewBase extends TableInteractionBase {

	/** The menu of the window (table commands and the export submenu), built by getChild. */
	private final ComponentRegistry tableEntries = new ComponentRegistry();

	/** The application the window belongs to. */
	protected final AppContext context;

	public TableViewBase(AppContext context) {
		super(context);
		this.context = context;
		super.setRecording(true);
	}

	/**
	 * Builds the tool menu of a table window: the table commands (save, undo, rows and columns,
	 * rulers, cell position, 3D effect, full screen) with the export submenu at the end.
	 */
	public static ComponentNode createNode(AppContext context) {
		ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuTableView.xml");
		ComponentNode export = TableWindow.loadExportMenu(context);
		if (menu == null)
			return export;
		// the entries send the command their XML gives (the "_TV_" keys, see handleUnknownCommand)
		for (int i = 0; i < menu.childCount(); i++) {
			ComponentNode item = menu.getChild(i);
			String command = item == null ? null : item.getAttribute(PropertyKey.actionCommand);
			if (command != null && item.getComponent2() instanceof AbstractButton)
				((AbstractButton) item.getComponent2()).setActionCommand(command);
		}
		if (export != null)
			menu.insertChild(export, menu.childCount());
		return menu;
	}

	/**
	 * Opens a table file written by writeStream in a new window.
	 * 
	 * @return the window, or null when the file holds no table (an error is shown)
	 * @throws IOException when the file cannot be read
	 */
	public static TableViewBase openFile(String path, AppContext context) throws IOException {
		InputStream in = new FileInputStream(path);
		TableStyle model;
		try {
			model = TableWindow.readStream(in);
		} finally {
			in.close();
		}
		if (model == null) {
			XmlDialogs.showError(context.getProject(), "DtError02", Resources.getStringOrDefault("DlErrFi02", path));
			return null;
		}
		TableViewBase view = new TableViewBase(context);
		try {
			view.setSheet(new DocumentTabs(model, (byte) 2));
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}
		view.setTitle(path);
		view.setDirty(false);
		return view;
	}

	/**
	 * A file window.
	 */
	public byte getTypeCode() {
		return 1;
	}

	protected ComponentRegistry getToolMenu() {
		return tableEntries;
	}

	/**
	 * The one menu of a table window, built anew each time the window is activated.
	 */
	protected ComponentNode getChild(int index) {
		tableEntries.clear();
		ComponentNode menu = createNode(this.context);
		tableEntries.register(menu);
		return menu;
	}

	protected int getState() {
		return 1;
	}

	/** The extension of the table files that save as writes and openFile reads. */
	public static final String FILE_EXTENSION = "ktab";

	/**
	 * Save as offers the table file.
	 */
	protected ExtensionFilter[] getFileFilters() {
		return new ExtensionFilter[] { new ExtensionFilter(FILE_EXTENSION,
				Resources.getStringOrDefault("KmFiles00", FILE_EXTENSION.toUpperCase(StringUtils.getLocale()))) };
	}

	/**
	 * Table windows also export as an image file (M3Image00).
	 */
	protected boolean isExportEnabled(int type) {
		return type == 4 || super.isExportEnabled(type);
	}

	/**
	 * Menu commands of the table menu that open the column and row dialogs and the show/hide
	 * searches; the others go to the base. The table menu sends its keys with the prefix "_TV_",
	 * so that the navigator view, which gets each command first, does not take the window's
	 * commands (undo, delete, save) for its own.
	 */
	public void handleUnknownCommand(String command) {
		if (command != null && command.startsWith("_TV_"))
			command = command.substring(4);
		if ("M3Width00".equals(command))
			super.loadColumnDialog(false);
		else if ("M3Heigh00".equals(command))
			super.loadRowDialog(false);
		else if ("DtSich00".equals(command))
			super.handleAction(6);
		else if ("DtSich02".equals(command))
			super.handleAction(21);
		else if ("DtSich01".equals(command))
			super.handleAction(8);
		else if ("DtSich03".equals(command))
			super.handleAction(22);
		else
			super.handleUnknownCommand(command);
	}

	protected ComponentRegistry getEditMenu() {
		return null;
	}

	protected void onCellClicked(int column, int row) {
	}

	/**
	 * Inserts an empty column before the given one (M1Ins00); a position outside the table
	 * appends.
	 */
	protected void insertAt(int index) {
		TableContext sheet = super.getSheet();
		if (sheet != null) {
			int where = index < 1 || index > sheet.getColumnCount() ? sheet.getColumnCount() + 1 : index;
			sheet.insertColumn(Math.max(where, sheet.table.getFixedColumns() + 1));
		}
	}

	/**
	 * Deletes the marked columns and rows as one undo step (M2Dele01): the lines marked in the
	 * headers, or without such marks the lines of the marked cell range (its rows when it is one
	 * column wide and several rows high, otherwise its columns). Header lines and the last column
	 * or row are kept.
	 */
	protected void deleteMarked() {
		TableContext sheet = super.getSheet();
		if (sheet == null)
			return;
		int fixedColumns = sheet.table.getFixedColumns(), fixedRows = sheet.table.getFixedRows();
		boolean[] columns = new boolean[sheet.getColumnCount() + 1];
		boolean[] rows = new boolean[sheet.getRowCount() + 1];
		boolean marked = false;
		for (int c = fixedColumns + 1; c < columns.length; c++)
			marked |= columns[c] = sheet.getColumn(c).selected;
		for (int r = fixedRows + 1; r < rows.length; r++)
			marked |= rows[r] = sheet.getRow(r).selected;
		if (!marked && sheet.getSelectedRow() > 0 && sheet.getSelectedColumn() > 0) {
			TableSelection range = sheet.selection;
			int firstRow = Math.min(range.anchorColumn, range.lastColumn), lastRow = Math.max(range.anchorColumn, range.lastColumn);
			int firstColumn = Math.min(range.anchorRow, range.lastRow), lastColumn = Math.max(range.anchorRow, range.lastRow);
			if (firstColumn == lastColumn && lastRow > firstRow) {
				for (int r = Math.max(firstRow, fixedRows + 1); r <= lastRow && r < rows.length; r++)
					rows[r] = true;
			} else {
				for (int c = Math.max(firstColumn, fixedColumns + 1); c <= lastColumn && c < columns.length; c++)
					columns[c] = true;
			}
		}
		CommandNode group = sheet.history.newEntry(sheet.history.localize("tabUnd207"));
		boolean changed = false;
		for (int c = columns.length - 1; c > fixedColumns; c--) {
			if (columns[c] && sheet.getColumnCount() > fixedColumns + 1) {
				if (group != null)
					group.addChild(sheet.getColumnCommand(c));
				sheet.removeColumn(c);
				changed = true;
			}
		}
		for (int r = rows.length - 1; r > fixedRows; r--) {
			if (rows[r] && sheet.getRowCount() > fixedRows + 1) {
				if (group != null)
					group.addChild(sheet.getRowCommand(r));
				sheet.removeRow(r);
				changed = true;
			}
		}
		if (changed) {
			sheet.history.flush(group);
			super.setDirty(true);
		}
	}

	/**
	 * Deletes the column of the focused cell (M1Dele00).
	 */
	protected void deleteCurrent() {
		super.removeRowWithUndo();
	}
}
