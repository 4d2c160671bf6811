package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A table window of the program: a document view bound to the application context. It inserts
 * and deletes columns and rows of its table with undo, and it can show a table read from a file
 * written by DocumentView2.writeStream.
 */
public class TableViewBase extends TableInteractionBase {

	/** Menu entries of the export submenu of plain table windows. */
	private static final ComponentRegistry exportEntries = new ComponentRegistry();

	/** The application the window belongs to. */
	protected final AppContext context;

	public TableViewBase(AppContext context) {
		super(context);
		this.context = context;
		super.setRecording(true);
	}

	/**
	 * Builds the tool menu of a table window: the export submenu.
	 */
	public static ComponentNode createNode(AppContext context) {
		return DocumentView2.loadExportMenu(context);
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
			model = DocumentView2.readStream(in);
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
		if (exportEntries.components.isEmpty())
			exportEntries.register(createNode(this.context));
		return exportEntries;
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
	 * Deletes the marked columns and rows as one undo step (M2Dele01). Header lines and the
	 * last column or row are kept.
	 */
	protected void deleteMarked() {
		TableContext sheet = super.getSheet();
		if (sheet == null)
			return;
		CommandNode group = sheet.history.newEntry(sheet.history.localize("tabUnd207"));
		boolean changed = false;
		for (int c = sheet.getColumnCount(); c > sheet.table.getFixedColumns(); c--) {
			if (sheet.getColumn(c).selected && sheet.getColumnCount() > sheet.table.getFixedColumns() + 1) {
				if (group != null)
					group.addChild(sheet.getColumnCommand(c));
				sheet.removeColumn(c);
				changed = true;
			}
		}
		for (int r = sheet.getRowCount(); r > sheet.table.getFixedRows(); r--) {
			if (sheet.getRow(r).selected && sheet.getRowCount() > sheet.table.getFixedRows() + 1) {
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
