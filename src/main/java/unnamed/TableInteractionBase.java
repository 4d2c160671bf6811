package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * Basisklasse für Tabellenansichten, die Maus- und Tastatureingaben auswertet und
 * wahlweise eine eigene Namensauswahl am linken Rand anzeigt.
 */
public abstract class TableInteractionBase extends TableWindow
{
	/**
	 * Zwischengespeicherter Subtyp oder -1, solange er nicht bestimmt ist.
	 */
	private byte cachedIndex = -1;

	/**
	 * Spalte und Zeile, an der ein Ziehvorgang mit der Maus begonnen hat, sonst 0.
	 */
	private int anchorColumn = 0, anchorRow = 0;

	/**
	 * Startindex des momentan gezogenen Bereichs, sonst 0.
	 */
	private int selectFromRow = 0, selectFromColumn = 0;
	
	/**
	 * Die eigene Namensauswahl am linken Rand oder null.
	 */
	private SelectionTable panel = null;
	
	/**
	 * Die beste Größe eines Cursors.
	 */
	public static final Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
	
	/**
	 * Erzeugt eine leere Komponente.
	 * @param parent	Die umgebende Komponente
	 */
	public TableInteractionBase(AppWindow parent)
	{
		super(parent);
	}
	
	/**
	 * Fordert zum Einfügen vor dem Index auf.
	 * @param index	Die Position
	 */
	protected abstract void insertAt(int index);

	/**
	 * Löscht die markierten Zeilen bzw. Spalten.
	 */
	protected abstract void deleteMarked();

	/**
	 * Löscht die aktuelle Zeile bzw. Spalte.
	 */
	protected abstract void deleteCurrent();
	

	/**
	 * Liefert den Subtyp der Komponente. Sind Steuerelemente verbunden, ist das der Index des
	 * ersten Steuerelements in der Auswahltabelle des Fensters (-1, falls es dort fehlt).
	 * Das Ergebnis wird zwischengespeichert.
	 * @return	Der Subtyp
	 */
	public final byte getSubtype()
	{
		// -1 means not yet determined. A failed search also stores -1, so the search runs again on
		// the next call.
		if (cachedIndex > -1) return cachedIndex;	//Bereits berechnet

		if (host.getSelectionTable() != null && getCount() > 0)
		{
			SelectionTable layoutTable = host.getSelectionTable();
			FormControl column = getItem(0);
			byte selIndex = -1;
			
			// Without a first control there is nothing to compare, so the loop is skipped and -1
			// results.
			int count = column == null ? 0 : layoutTable.getRowCount();
	
			for (int j = 0; j < count; j++)
				if (column.equals(layoutTable.rows[j]))
				{
					selIndex = (byte) j;
					break;
				}
	
			cachedIndex = selIndex;
			return cachedIndex;
		}
		else
			return super.getSubtype();
	}
	
	/**
	 * Setzt den Subtyp. Ohne verbundene Steuerelemente übernimmt das die Oberklasse.
	 * @param colrow	Subtyp
	 */
	public final void setSubtype(byte colrow)
	{
		if (getCount() == 0)
			super.setSubtype(colrow);
		else
		{
			// A value set here is returned by getSubtype without searching; a negative value makes
			// the next call search again.
			cachedIndex = colrow;
			super.getSheet().refreshView();
		}
	}
	
	/**
	 * Führt die entsprechende Kommandofunktion aus.
	 * @param command	Der Typ der Funktion
	 */
	public void handleAction(int command)
	{
		switch (command)
		{
			// Types 0 and 11 do nothing here; onMouseClick handles 11 itself as an anchor.
			case 0:
			case 11:
			break;

			case 1:
				this.insertAt(super.getSheet().getSelectedColumn());
			break;
			case 2:
				this.deleteMarked();
			break;
			case 3:
			{
				int col = super.getSheet().getSelectedRow(), anchor = super.getSheet().getSelectedColumn();
				// The range grows one column to the right, so the current column must lie past the
				// fixed columns and below the last one. With 5 columns and 1 fixed, columns 2 to 4
				// qualify.
				if (anchor > super.getSheet().table.getFixedColumns() && anchor < super.getSheet().getColumnCount())
					this.extendSheetRange(col, anchor, col, anchor + 1);
			}
			break;

			case 4:
				this.deleteCurrent();
			break;
			case 5:
				if (!super.getSheet().setColumnVisible(super.getSheet().getSelectedColumn(), false))
					XmlDialogs.showError(this.host.getProject(), "DtError05", Resources.getString("DlVisib01"));
			break;
			case 6:
				this.searchColumns(true);
			break;
			case 7:
				if (!super.getSheet().setRowVisible(super.getSheet().getSelectedRow(), false))
					XmlDialogs.showError(this.host.getProject(), "DtError05", Resources.getString("DlVisib00"));
			break;
			case 8:
				this.searchRows(true);
			break;
			case 9:
				this.loadRowDialog(false);
			break;
			case 10:
				this.loadColumnDialog(false);
			break;
			case 21:
				this.searchColumns(false);
			break;
			case 22:
				this.searchRows(false);
			break;
			case 18:
			{
				// Create connection: the cell of the selected shape (else the selected cell) becomes
				// the anchor, as a click of type 11 sets it in onMouseClick; onMouseClicked draws the
				// connection to the cell clicked next.
				StyledComponent shape = super.getSheet().getSelectedElement();
				int row = shape instanceof ImageShape ? super.getSheet().getShapeColumn((ImageShape) shape) : super.getSheet().getSelectedRow();
				int column = shape instanceof ImageShape ? super.getSheet().getShapeRow((ImageShape) shape) : super.getSheet().getSelectedColumn();
				if (column > super.getSheet().table.getFixedColumns())
				{
					this.setTableCursor(this.cursorAt(11, 2));
					anchorColumn = column;
					anchorRow = row;
				}
			}
			break;
			default:
				// Unknown types report the command number.
				XmlDialogs.showError(this.host.getProject(), "DtError03", Resources.getStringOrDefault("DlErrUn02", String.valueOf(command)));
		}		
	}

	
	//=================================================== sonstige Aktionen ====================================


	/**
	 * Lädt den Spaltendialog und zeigt ihn an.
	 * @param print	wird nicht ausgewertet
	 */
	protected void loadColumnDialog(boolean print)
	{
		ComponentNode column = XmlDialogs.loadFromPath("kern/resources/diaColumn.xml");
        // The dialog opens on the column colour entry, which attach(ComponentNode) reads back.
        column.setChildActive("M3Color03", true);
		this.runExportDialog(column);
	}

	/**
	 * Lädt den Zeilendialog und zeigt ihn an.
	 * @param print	wird nicht ausgewertet
	 */
	protected void loadRowDialog(boolean print)
	{
		ComponentNode row = XmlDialogs.loadFromPath("kern/resources/diaRow.xml");
		// The dialog opens on the row colour entry, which attach(ComponentNode) reads back.
		row.setChildActive("M3Color02", true);
		this.runExportDialog(row);
	}

	/**
	 * Verbindet die Komponente mit den angegebenen Steuerelementen. Ist im Fenster eine
	 * gemeinsame Auswahltabelle vorgesehen, wird nur diese benutzt, sonst wird eine eigene
	 * Namensauswahl am linken Rand angelegt.
	 * @param names	Die einzufügenden Steuerelemente
	 */
	public final void attach(FormControl[] names)
	{
		// Any earlier registration, with the shared table or with the own panel, is dropped before
		// connecting.
		if (panel == null)
		{
			if (host.getSelectionTable() != null)
				host.getSelectionTable().removeListener(this);
		}
		else
			this.detach();
		
		// With a shared table no own panel is built, and the controls passed in are not used.
		if (host.getSelectionTable() != null)
		{
			host.getSelectionTable().addListener(this);
			return;
		}
		
		this.panel = new SelectionTable();
		for (int i = 0; i < names.length; i++)
		{
			FormControl column = names[i].copy();
			this.panel.addRow(column);
			if (column.createComponent() != null)
			{
				Component c;
				// For a scroll pane, the listeners go to the view inside it.
				if ((c = column.createComponent()) instanceof JScrollPane)
					c = ((JScrollPane) c).getViewport().getView();
				// Listeners are added only when this class implements both mouse interfaces;
				// detach() removes them under the same condition.
				if (this instanceof MouseListener && this instanceof MouseMotionListener)
				{
					c.addMouseListener((MouseListener) this);
					c.addMouseMotionListener((MouseMotionListener) this);
				}
			}
		}
		// The first row is preselected and the panel sized to its content before it is placed at
		// West.
		this.panel.selectRow((byte) 0, false, false);
		this.panel.setPreferredSize(this.panel.computeContentSize());
		this.panel.addListener(this);
		super.setComponentText(this.panel, "West");
	}
	
	/**
	 * Trennt die verbundene Namensauswahl wieder ab.
	 */
	public final void detach()
	{
		if (this.panel == null)
		{
			if (host.getSelectionTable() != null)
				host.getSelectionTable().removeListener(this);
		}
		else
		{
			this.panel.removeListener(this);
			if (this instanceof MouseListener && this instanceof MouseMotionListener)
				for (int i = 0; i < this.panel.getRowCount(); i++)
				{
					Component column;
					if ((column = this.panel.getRow(i).createComponent()) != null)
					{
						column.removeMouseListener((MouseListener) this);
						column.removeMouseMotionListener((MouseMotionListener) this);
					}
			    }
			if (this.panel.getParent() != null) this.panel.getParent().remove(this.panel);
			this.panel = null;
		}
	}
	/**
	 * Liefert den Cursor für die angegebene Art aus der Namensauswahl.
	 */
	public final Cursor cursorAt(int x, int y)
	{
		if (this.panel == null)
			return host.getSelectionTable().getItemCursor(x, y);
		else
			return this.panel.getItemCursor(x, y);
	}
	
	/**
	 * Liefert ein Fontobjekt mit den Eigenschaften aus den Einstellungen.
	 * @param form	Die Einstellungen
	 */
	public static Font fontFromSettings(ComponentNode form)
	{
		if (form == null) return null;
		// The keys pair with saveFont: DlSchrA00 holds the family, DlSchS00 the style and DlSchG00
		// the size, in the name, style, size order of the Font constructor.
		return new Font(	StringUtils.toStringOrEmpty(form.getChildValue("DlSchrA00")),
									StringUtils.toInt(form.getChildValue("DlSchS00")),
									StringUtils.toInt(form.getChildValue("DlSchG00")));
	}
	
	/**
	 * Liefert die eigene Namensauswahl oder <b>null</b>.
	 * @return	Die Namensauswahl
	 */	
	public final SelectionTable getPanel()
	{
		return this.panel;
	}
	
	/**
	 * Schreibt den Font in die Einstellungen.
	 * @param form	Die Einstellungen
	 */
	public static void saveFont(ComponentNode form, Font font)
	{
		if (form == null || font == null) return;
		// These are written under the same keys that fontFromSettings reads.
		form.setChildValue("DlSchrA00", (Object) font.getFamily());
		form.setChildValue("DlSchG00", (Object) String.valueOf(font.getSize()));
		form.setChildValue("DlSchS00", ExceptionFactory.getInstance().box(font.getStyle()));
	}
	
	/**
	 * Setzt den Cursor; ohne eigene Namensauswahl geschieht das über das Fenster.
	 * @param cursor	Der neue Cursor
	 */
	public final void setTableCursor(Cursor cursor)
	{
		if (this.panel == null)
			host.setNodeCursor(this, cursor, "");
		else
			super.applyCursor(cursor);
	}
	
	/**
	 * Sucht nach versteckten bzw. sichtbaren Spalten und fragt nach oder öffnet den Suchdialog.
	 * @param hidden	true = versteckte Spalten einblenden
	 */
	private void searchColumns(boolean hidden)
	{
		// Columns are numbered from 1. The array collects those whose visibility equals !hidden,
		// and p counts them.
		int[] result = new int[super.getSheet().getColumnCount()];
		
		int p = 0;
		for (int c = 1; c <= result.length; c++)
			if (super.getSheet().getColumn(c).resizable == !hidden)
				result[p++] = c;
		
		String message;
		if (p == 0)
		{
			XmlDialogs.showInformation(this.host.getProject(), "DtSich00", Resources.getString("DlSich02"));
			return;
		}
		else if (p == 1)
		{
			// When a single visible column remains it cannot be hidden, so an error is shown
			// instead.
			if (!hidden)
			{
				XmlDialogs.showError(this.host.getProject(), "DtError05", Resources.getString("DlVisib01"));
				return;
			}
			message = Resources.getStringOrDefault("DlSich00", String.valueOf(result[0]));
			// Only an answer of 2 shows the column; other answers leave it hidden.
			if (XmlDialogs.askYesNoCancel(this.host.getProject(), "DtSich00", message, false) == 2)
				super.getSheet().setColumnVisible(result[0], true);
		}
		else
		{
			// With several candidates the search dialog opens under DtSich00 (show) or DtSich02
			// (hide), and attach(ComponentNode) applies the chosen columns.
			ComponentNode search = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
			search.setKey(hidden ? "DtSich00" : "DtSich02");
			search.setButtonsText("kern/resources/butSearchUndo.xml");
			this.runExportDialog(search);
		}
	}
	
	/**
	 * Sucht nach versteckten bzw. sichtbaren Zeilen und fragt nach oder öffnet den Suchdialog.
	 * @param hidden	true = versteckte Zeilen einblenden
	 */
	private void searchRows(boolean hidden)
	{
		int[] result = new int[super.getSheet().getRowCount()];
		
		int p = 0;
		for (int r = 1; r <= result.length; r++)
			if (super.getSheet().getRow(r).resizable == !hidden)
				result[p++] = r;
		
		String message;
		if (p == 0)
		{
			XmlDialogs.showInformation(this.host.getProject(), "DtSich01", Resources.getString("DlSich03"));
			return;
		}
		else if (p == 1)
		{
			if (!hidden)
			{
				XmlDialogs.showError(this.host.getProject(), "DtError05", Resources.getString("DlVisib00"));
				return;
			}
			message = Resources.getStringOrDefault("DlSich01", String.valueOf(result[0]));
			if (XmlDialogs.askYesNoCancel(this.host.getProject(), "DtSich01", message, false) == 2)
				super.getSheet().setRowVisible(result[0], true);
		}
		else
		{
			ComponentNode search = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
			search.setKey(hidden ? "DtSich01" : "DtSich03");
			search.setButtonsText("kern/resources/butSearchUndo.xml");
			this.runExportDialog(search);
		}
	}

	/**
	 * Rechnet die Koordinaten des Events von der Namensauswahl auf die Tabellenansicht um.
	 * @param event	Das Mausevent
	 * @param c	wird nicht ausgewertet
	 */
	public final MouseEvent translateEvent(MouseEvent event, Component c)
	{
		if (event == null) return event;
		
		//Erst vom Panel auf den umgebenden Container übertragen
		c = this.panel == null ? this.host.getSelectionTable() : this.panel;
		// The walk goes from the name panel up to the MainApplet ancestor, adding each offset. The
		// next walk subtracts the offsets of the sheet view's chain, so the point ends up relative
		// to the sheet view. The event is changed in place and returned, and the parameter c is
		// overwritten before use. Without a MainApplet ancestor, each walk stops at the top of its
		// hierarchy.
		event.translatePoint(c.getX(), c.getY());
		do
		{
			c = c.getParent();
			if (c == null) break;
			event.translatePoint(c.getX(), c.getY());
		}
		while (!(c instanceof MainApplet));
		
		//Jetzt den DocView aus der Gleichung nehmen
		c = super.getSheet().view;
		// Containers above both views add and then remove their own offsets, so only the
		// difference between the two positions remains.
		event.translatePoint(-c.getX(), -c.getY());
		do
		{
			c = c.getParent();
			if (c == null) break;
			event.translatePoint(-c.getX(), -c.getY());
		}
		while (!(c instanceof MainApplet));
		
		return event;
	}
	
	/**
	 * Behandelt das Kommando, das nicht den Standardarbeiten entspricht.
	 * @param command 	Das nicht öffentliche Kommando
	 */
	public void handleUnknownCommand(String command)
	{
		if ("M1Ins00".equals(command))
			this.insertAt(super.getSheet().getSelectedColumn());
		else if ("M2Dele01".equals(command))
			this.deleteMarked();
		else if ("M1Dele00".equals(command))
			this.deleteCurrent();
		else if ("M23D00".equals(command))
		{
			String tableXMLPath = "kern/resources/dia3DEffect.xml";
			this.runExportDialog(XmlDialogs.loadFromPath(tableXMLPath));
		}
		else if ("M2Ruler00".equals(command))
		{
			super.getSheet().setRulerIndex(this.getToolMenu().isChecked(command) ? 0 : -1);
		}
		else if ("M2Ruler01".equals(command))
		{
			super.getSheet().setRulerEnabled(this.getToolMenu().isChecked(command));
		}
		else if ("M2Posit00".equals(command))
		{
			String tableXMLPath = "kern/resources/diaCellPosition.xml";
			this.runExportDialog(XmlDialogs.loadFromPath(tableXMLPath));
		}
		else
			super.handleUnknownCommand(command);
	}
	
	/**
	 * Übernimmt die Werte aus dem Dialogbaum in die Tabelle.
	 * Folgende Einträge werden ausgewertet:
	 * <ul>
	 * <li>M1Chang00 - Kopfzeile und Lineal</li>
	 * <li>M4Color00 - Farben</li>
	 * <li>M23D00 - 3D-Darstellung</li>
	 * <li>M3Heigh00 - Zeilenhöhe und -farbe</li>
	 * <li>M3Width00 - Spaltenbreite und -farbe</li>
	 * <li>DtSich01, DtSich03 - Zeilen ein- bzw. ausblenden</li>
	 * <li>DtSich00, DtSich02 - Spalten ein- bzw. ausblenden</li>
	 * </ul>
	 * @param node	Der Dialogbaum
	 */
	public void attach(ComponentNode node)
	{
        boolean horizontal;

		super.attach(node);

		//Kopfzeile und Lineal übernehmen
		if (node.findByKey("M1Chang00") != null)
		{
			// This style snapshot is committed only at the end of the block, after the header
			// commit and both ruler calls.
			super.getSheet().history.setPending(super.getSheet().getStyle());
			horizontal = StringUtils.toBoolean(node.getChildValue("M2Head00"));
			super.getSheet().history.setPending(super.getSheet().table.layout);
			super.getSheet().table.layout.visible = horizontal;
			super.getSheet().history.writeText(super.getSheet().table.layout, super.getSheet().history.localize(horizontal ? "tabUnd036" : "tabUnd037"));
			super.getSheet().refresh();

			super.getSheet().setRulerIndex(StringUtils.toBoolean(node.getChildValue("M2Ruler00")) ? 0 : -1);
			super.getSheet().setRulerEnabled(StringUtils.toBoolean(node.getChildValue("M2Ruler01")));

			super.getSheet().history.writeText(super.getSheet().getStyle(), Resources.getString("M1Chang00"));
		}

		//Farben übernehmen
		if (node.findByKey("M4Color00") != null)
		{
			TableContext sheet = super.getSheet();
			Color lineColor = KernResources.parseColor(node.getChildValue("M4Color05"));
			Color textColor = KernResources.parseColor(node.getChildValue("M4Color06"));
			Color infoColor = KernResources.parseColor(node.getChildValue("M4Color07"));
			Color headerColor = KernResources.parseColor(node.getChildValue("M4Color04"));
			// Style and header changes go into one undo group, so a single undo restores all
			// colours together.
			CommandNode group = sheet.history.newEntry(sheet.history.localize("tabUnd030"));
			sheet.history.setPending(sheet.table.style);
			ReportStyle style = sheet.table.style;
			// Line, text and info colours change only when they parse to a value. The header
			// colour is set to the parsed result even when that is null.
			if (lineColor != null)
				style.gridColor = lineColor;
			if (textColor != null)
				style.colorBlack = textColor;
			if (infoColor != null)
				style.colorCream = infoColor;
			sheet.history.writeUpdate(group, sheet.table.style);
			sheet.history.setPending(sheet.table.layout);
			sheet.table.layout.color = headerColor;
			sheet.history.writeUpdate(group, sheet.table.layout);
			sheet.history.flush(group);
			sheet.refresh();
		}

		//3D-Darstellung übernehmen
		if (node.findByKey("M23D00") != null)
		{
			super.getSheet().history.setPending(super.getSheet().getStyle());
			super.getSheet().getStyle().setVersion((byte) StringUtils.toInt(node.getChildValue("Dl3DLev00")), StringUtils.toBoolean(node.getChildValue("Dl3DLev01")));
			super.getSheet().history.writeText(super.getSheet().getStyle(), Resources.getString("M23D00"));
			super.getSheet().refresh();
		}

		//Zeilenhöhe einlesen
		ComponentNode entry = node.findByKey("M3Heigh00");
		String text;
		if (entry != null)
		{
			// An empty height leaves the row height unchanged. The colour below is set only when
			// the entry holds a Color.
			if ((text = StringUtils.toStringOrEmpty(entry.getValue())) != null && text.length() > 0)
				super.getSheet().setRowHeight(super.getSheet().getSelectedRow(), StringUtils.toInt((Object) text));

			//Farbe einstellen
			entry = node.findByKey("M3Color02");
			if (entry != null && entry.getValue() instanceof Color)
			{
				TableLine row = super.getSheet().getRow(super.getSheet().getSelectedRow());
				super.getSheet().history.setPending(row);
				Color c = (Color) entry.getValue();
				row.background = c;
				super.getSheet().history.writeText(row, Resources.getStringOrDefault("KpRowCo00", String.valueOf(super.getSheet().getSelectedRow())));
			}
		}

		//Spaltenbreite einlesen
		entry = node.findByKey("M3Width00");
		if (entry != null)
		{
			if ((text = StringUtils.toStringOrEmpty(entry.getValue())) != null && text.length() > 0)
				super.getSheet().setColumnWidth(super.getSheet().getSelectedColumn(), StringUtils.toInt((Object) text));

			//Farbe einstellen
			entry = node.findByKey("M3Color03");
			if (entry != null && entry.getValue() instanceof Color)
			{
				TableLine row = super.getSheet().getColumn(super.getSheet().getSelectedColumn());
				super.getSheet().history.setPending(row);
				Color c = (Color) entry.getValue();
				row.background = c;
				super.getSheet().history.writeText(row, Resources.getString("M3Color03"));
			}
		}
		//Zeilen ein- bzw. ausblenden
		int count;
		entry = node.findByKey("DtSich01");
		if (entry != null || node.findByKey("DtSich03") != null)
		{
			List<List<NamedKey>> result;
			count = (result = (List<List<NamedKey>>) node.getChildValue("search")) == null ? 0 : result.size();

			if (count > 0)
			{
				horizontal = entry != null;
				int[] list = new int[count];
				// Each record's first key holds the 1-based row number that detach(ComponentNode)
				// wrote with String.valueOf, so it parses back to an int here.
				for (int i = 0; i < count; i++)
					list[i] = StringUtils.toInt((Object) result.get(i).get(0).getKey());

				TableContext sheet = super.getSheet();
				int length = list.length;
				// Hiding is refused when it would cover every row. With 5 rows, hiding 5 fails
				// while hiding 4 goes ahead; showing rows has no such limit. Any refusal ends in
				// the error below.
				boolean changed = length > 0 && (horizontal || sheet.table.countRows() > length);
				if (changed)
				{
					CommandNode group = sheet.history.newEntry(sheet.history.formatInts(horizontal ? "tabUnd215" : "tabUnd216", list));
					boolean currentAffected = false;
					for (int i = 0; i < length; i++)
					{
						// Note whether the current row is among the chosen ones, so the cursor can
						// move off it once the group is closed.
						if (list[i] == sheet.getSelectedRow())
							currentAffected = true;
						FontSetList row = sheet.table.getRow(list[i]);
						sheet.history.setPending(row);
						row.setResizable(horizontal);
						sheet.history.writeUpdate(group, row);
					}
					sheet.history.flush(group);
					//Wurde die aktuelle Zeile ausgeblendet, den Cursor eine Zeile weiter bewegen
					if (currentAffected && !horizontal)
						sheet.controller.handleKeyAction(sheet.view, KeyEvent.VK_DOWN, '\0', false, false, false, false, false);
					sheet.refresh();
				}
				if (!changed)
					XmlDialogs.showError(this.host.getProject(), "DtError00", Resources.getString("DlVisib03"));
			}
		}

		//Spalten ein- bzw. ausblenden
		entry = node.findByKey("DtSich00");
		if (entry != null || node.findByKey("DtSich02") != null)
		{
			List result;
			count = (result = (List) node.getChildValue("search")) == null ? 0 : result.size();
			if (count > 0)
			{
				horizontal = entry != null;
				int[] list = new int[count];
				for (int i = 0; i < count; i++)
					list[i] = StringUtils.toInt((Object) ((NamedKey) ((List) result.get(i)).get(0)).getKey());

				if (!super.getSheet().setColumnsVisible(list, horizontal))
					XmlDialogs.showError(this.host.getProject(), "DtError00", Resources.getString("DlVisib04"));
			}
		}
	}

	/**
	 * Gibt die Ressourcen der Komponente frei.
	 * Ruft <code>detach()</code> und <code>super.release()</code> auf.
	 */
	public void release()
	{
		//Panel must be detached explicitly
		detach();
		super.release();
	}
	
	//============================ Tastatureingabe ============================

	/**
	 * Reagiert auf einen Tastendruck.
	 * Mit <code>F12</code> (ohne Strg und Umschalt) erhält die eigene Namensauswahl den Fokus.
	 * @param event	Das Tastendruckereignis
	 */
	public void onKeyPressed(Dimension2 event)
	{
		KeyEvent evt = event == null ? null : event.keyEvent;
		// Only a plain F12 with an own panel moves focus; every other key, and a null event, goes
		// to the superclass.
		if (evt != null && evt.getKeyCode() == KeyEvent.VK_F12 && !evt.isControlDown() && !evt.isShiftDown() && this.panel != null)
			this.panel.requestFocus();
		else
			super.onKeyPressed(event);
	}

	/**
	 * Wertet Mausereignisse für das Markieren von Zeilen und Spalten aus und reicht sie dann
	 * an die Oberklasse weiter.
	 * @param event	Das Ereignis
	 */
	public void onMouseClicked(Dimension2 event)
	{
		// While no line move is pending, an event of type 0 with Shift held may start one; an
		// event of type 1 finishes it below.
		if (selectFromColumn == 0 && selectFromRow == 0 && event.level == 0)
		{
			if (event.mouseEvent.isShiftDown())
			{
				// Shift on a header row past the fixed columns marks that column. Its number goes
				// into selectFromRow, which the type 1 branch reads as a column.
				if (event.x <= super.getSheet().table.getFixedRows() && event.y > super.getSheet().table.getFixedColumns())
				{
					selectFromRow = event.y;
					selectFromColumn = 0;
					super.getSheet().markLine(selectFromRow, true, false);
					this.setTableCursor(cursorAt(1, 1));
					super.onMouseClicked(event);
					return;
				}
				// Shift on a fixed column below the fixed rows marks that row. Its number goes
				// into selectFromColumn.
				if (event.y <= super.getSheet().table.getFixedColumns() && event.x > super.getSheet().table.getFixedRows())
				{
					selectFromRow = 0;
					selectFromColumn = event.x;
					super.getSheet().markLine(selectFromColumn, false, false);
					this.setTableCursor(cursorAt(18, 0));
				}
				super.onMouseClicked(event);
				return;
			}
			// The cell under the pointer, shifted by a full cursor width and half its height,
			// becomes the far corner of the range. Events from another component first add that
			// component's position. The anchors then reset and the event is consumed.
			if (anchorRow != 0)
			{
				if (event.target == super.getSheet())
					super.getSheet().selectCellAt(event.mouseEvent.getX() + bestCursorSize.width, event.mouseEvent.getY() + bestCursorSize.height / 2);
				else
					super.getSheet().selectCellAt(	event.mouseEvent.getX() + ((Component) event.target).getX() + bestCursorSize.width,
											event.mouseEvent.getY() + bestCursorSize.height / 2 + ((Component) event.target).getY());
				this.extendSheetRange(anchorRow, anchorColumn, super.getSheet().getSelectedRow(), super.getSheet().getSelectedColumn());
				anchorColumn = 0;
				anchorRow = 0;
				this.setTableCursor(null);
				event.mouseEvent.consume();
			}
			super.onMouseClicked(event);
			return;
		}
		
		// The line is unmarked in any case and moved only when the target differs and lies past
		// the fixed lines. Both fields return to 0, meaning nothing is pending.
		if ((selectFromColumn != 0 || selectFromRow != 0) && event.level == 1)
		{
			super.applyCursor(null);
			if (selectFromColumn == 0)
			{
				super.getSheet().markLine(selectFromRow, true, true);
				if (selectFromRow != event.y && event.y > super.getSheet().table.getFixedColumns())
					super.getSheet().moveColumn(selectFromRow, event.y);
			}
			else
			{
				super.getSheet().markLine(selectFromColumn, false, true);
				if (selectFromColumn != event.x && event.x > super.getSheet().table.getFixedRows())
					super.getSheet().moveRow(selectFromColumn, event.x);
			}
			selectFromRow = selectFromColumn = 0;
		}
		super.onMouseClicked(event);
	}
	
	/**
	 * Schreibt die aktuellen Werte der Tabelle in den Dialogbaum.
	 * @param node	Der Dialogbaum
	 */
	public void detach(ComponentNode node)
	{
		super.detach(node);
	
		//Kopfzeile und Lineal
		if (node.findByKey("M1Chang00") != null)
		{
			node.setChildValue("M2Head00", super.getSheet().table.layout.visible ? Boolean.TRUE : Boolean.FALSE);
			node.setChildValue("M2Ruler00", super.getSheet().rulerIndex >= 0 ? Boolean.TRUE : Boolean.FALSE);
			node.setChildValue("M2Ruler01", super.getSheet().rulerEnabled ? Boolean.TRUE : Boolean.FALSE);
		}

		//Farben auslesen
		if (node.findByKey("M4Color00") != null)
		{
			ReportStyle style = super.getSheet().table.style;
			node.setChildValue("M4Color04", super.getSheet().table.layout.color);
			node.setChildValue("M4Color05", style.gridColor);
			node.setChildValue("M4Color06", style.colorBlack);
			node.setChildValue("M4Color07", style.colorCream);
		}
		
		//Tiefe auslesen
		if (node.findByKey("M23D00") != null)
		{
			node.setChildValue("Dl3DLev01", super.getSheet().getStyle().versionFlag ? Boolean.TRUE : Boolean.FALSE);
			node.setChildValue("Dl3DLev00", (Object) String.valueOf(super.getSheet().getStyle().version));
		}

		//Zeilenhöhe auslesen
		ComponentNode entry = node.findByKey("M3Heigh00");
		if (entry != null)
		{
			entry.setStringValue(StringUtils.formatNumber(super.getSheet().getRowHeight(super.getSheet().getSelectedRow())));
			node.setChildValue("M3Color02", super.getSheet().getRow(super.getSheet().getSelectedRow()).getColor());
		}

		//Spaltenbreite auslesen
		entry = node.findByKey("M3Width00");
		if (entry != null)
		{
			entry.setStringValue(StringUtils.formatNumber(super.getSheet().getColumnWidth(super.getSheet().getSelectedColumn())));
			node.setChildValue("M3Color03", super.getSheet().getColumn(super.getSheet().getSelectedColumn()).getColor());
		}

		//Zeilen für den Suchdialog bestimmen
		entry = node.findByKey("DtSich01");
		if (entry != null || node.findByKey("DtSich03") != null)
		{
			ComponentNode command = node.findByKey("search");
			command.setAttribute(PropertyKey.vecColumnNames, "DlRow00");
			List<List<NamedKey>> content = new Vector<List<NamedKey>>();
			String name;
			// For DtSich01 the list offers the hidden rows to show, for DtSich03 the visible rows
			// to hide. Each record carries the 1-based row number as the key read back by
			// attach(ComponentNode).
			boolean hidden = entry == null;
			
			List<NamedKey> record;
			for (int i = 1; i <= super.getSheet().getRowCount(); i++)
				if (super.getSheet().getRow(i).resizable == hidden)
				{
					record = new Vector<NamedKey>();
					name = String.valueOf(i);
					record.add(new NamedKey(Resources.getStringOrDefault("DlRow04", name), name));
					content.add(record);
				}
			command.setValueOrArray(content);
		}
		
		//Spalten für den Suchdialog bestimmen
		entry = node.findByKey("DtSich00");
		if (entry != null || node.findByKey("DtSich02") != null)
		{
			ComponentNode command = node.findByKey("search");
			command.setAttribute(PropertyKey.vecColumnNames, "DlSpalt00");
			List<List<NamedKey>> content = new Vector<List<NamedKey>>();
			String name;
			// For DtSich00 the list offers the hidden columns, for DtSich02 the visible ones,
			// keyed by 1-based column number.
			boolean hidden = entry == null;
			
			List<NamedKey> record;
			for (int i = 1; i <= super.getSheet().getColumnCount(); i++)
				if (super.getSheet().getColumn(i).resizable == hidden)
				{
					record = new Vector<NamedKey>();
					name = String.valueOf(i);
					record.add(new NamedKey(Resources.getStringOrDefault("DlColum02", name), name));
					content.add(record);
				}
			command.setValueOrArray(content);
		}
	}
	
	/**
	 * Baut die Komponente neu auf und fügt dabei die eigene Namensauswahl wieder ein.
	 */
	public final void recreateWindow()
	{
		super.recreateWindow();
		// The panel goes back to West, where attach placed it.
		if (this.panel != null)
			super.setComponentText(this.panel, "West");
		super.packWindow();
	}

	/**
	 * Aktiviert die eigene Namensauswahl, falls vorhanden.
	 */
	public void onStart()
	{
		if (panel != null)
			panel.requestFocus();
	}
	
	/**
	 * Verarbeitet einen Mausklick, sofern diese Komponente aktiv ist.
	 * @param event	Das Ereignis
	 */
	public void onMouseClick(Dimension2 event)
	{
		if (this != host.getContext())
			return;

		this.setTableCursor(null);
		MouseEvent mouseEvent = translateEvent(event.mouseEvent, null);
		// A negative x means the point lies left of the sheet view, for example over the name
		// panel, and the click is ignored.
		if (mouseEvent.getX() < 0) return;

		int type = event.level;
		// These types shift the point by half the cursor size. With a 32x32 best cursor size, x
		// grows by 16 here and y by 16 in the next step.
		if (type == 1 || type == 2 || type == 5 || type == 10 || type > 11)	//um eine halbe Cursorbreite verschieben
				mouseEvent.translatePoint(bestCursorSize.width / 2, 0);
		if (type == 3 || type == 4 || type == 7 || type == 9 || type > 10 && type != 18 && type != 19 && type != 24)	//um eine halbe Cursorhöhe verschieben
				mouseEvent.translatePoint(0, bestCursorSize.height / 2);

		super.getSheet().selectCellAt(mouseEvent.getX(), mouseEvent.getY());
		// A row or column of 0 or less means no cell was hit, so neither an anchor nor an action
		// applies.
		if (super.getSheet().getSelectedRow() <= 0 || super.getSheet().getSelectedColumn() <= 0) return;
		// Types 11 and 59 only set an anchor, and onMouseClicked later extends the range from it.
		// Because the row here is at least 1, a non-zero anchorRow always marks a pending anchor.
		if (type == 11 || type == 59)
		{
			if (super.getSheet().getSelectedColumn() > super.getSheet().table.getFixedColumns())
			{	//Setzt die Anker für die gedrückte Maustaste
				this.setTableCursor(this.cursorAt(type, 2));
				anchorColumn = super.getSheet().getSelectedColumn();
				anchorRow = super.getSheet().getSelectedRow();
			}
		}
		else handleAction(type);	//Aktion ausführen
	}
	
	/**
	 * Mausbewegungen werden hier nicht ausgewertet.
	 * @param event	Das Ereignis
	 */
	public void onMouseMove(Dimension2 event)	{ }
	
	/**
	 * Setzt Hervorhebung und Anker zurück und wählt den passenden Cursor,
	 * sofern diese Komponente aktiv ist.
	 * @param event	Das Ereignis
	 */
	public final void onMouseEnter(Dimension2 event)
	{
		if (this == host.getContext())
		{
			super.getSheet().resetHover();
			if (anchorRow != 0)
				anchorColumn = anchorRow = 0;

			int type = StringUtils.toInt((Object) event.text);
			// A negative value from detail falls back to the event type as the cursor kind.
			if (type < 0) type = event.level;

			setTableCursor(cursorAt(type, 1));
		}
	}
	
	/**
	 * Führt die zum Ereignis gehörende Aktion aus, sofern diese Komponente aktiv ist.
	 * @param event	Das Ereignis
	 */
	public final void onMouseDragged(Dimension2 event)
	{
		if (this == host.getContext())
			handleAction(event.level);
	}
	
	/**
	 * Setzt die Hervorhebung der Tabelle zurück, sofern diese Komponente aktiv ist.
	 */
	public final void updateUndoMenu()
	{
		if (this == host.getContext())
			super.getSheet().resetHover();
	}
}
