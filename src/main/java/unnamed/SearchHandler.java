/*
 * Opens a search dialog for the "search" table of node d, either from a button action or from a
 * typed letter or digit, and filters that table's rows. The first search stores a copy of the
 * unfiltered rows on the table under ORIGINAL_DATA_KEY. Every later search filters that copy, so
 * searches do not narrow one another, and an empty search text restores every row. The exact-match
 * choice is static, so it is shared by all instances and kept between dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

public final class SearchHandler implements ActionListener, KeyListener, ActionHandler2
{
	private static final AttributeKey ORIGINAL_DATA_KEY;

	private static boolean exactMatch = false;

	private ComponentNode d;

	public static boolean getExactMatch()
	{
		return exactMatch;
	}

	public static void setExactMatch(boolean i)
	{
		exactMatch = i;
	}

	public SearchHandler()
	{
		super();
		d = null;
	}

	public SearchHandler(ComponentNode h)
	{
		super();
		d = h;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (d != null)
		{
			runSearch('\0');
		}
	}

	public final void release()
	{
		d = null;
	}

	public final void keyPressed(KeyEvent e)
	{
		if (
			e != null
			&& !e.isControlDown()
			&& !e.isAltDown()
			&& d != null
			&& e.getKeyChar() != '\uffff'
			&& e.getKeyCode() != KeyEvent.VK_ALT
			&& e.getKeyCode() != KeyEvent.VK_CONTROL
			&& e.getKeyCode() != KeyEvent.VK_ALT_GRAPH
			&& (
				Character.isLetter(e.getKeyChar())
				|| Character.isDigit(e.getKeyChar())
			)
		)
		{
			ComponentNode h;
			if ((h = d.getRoot().getRoot()) != null)
			{
				// Typing searches only when the root's root contains the DbSearc00 entry. The
				// typed character then prefills the search field.
				if (h.findByKey("DbSearc00") != null)
				{
					runSearch(e.getKeyChar());
				}
			}
		}
	}

	public final void keyReleased(KeyEvent e) { /* ignore */ }
	public final void keyTyped(KeyEvent e) { /* ignore */ }

	@SuppressWarnings("unchecked")
	private void applyFilter(ComponentNode node, int columnIndex, List data, String value)
	{
		// A null data argument marks the first search: the current rows become the snapshot that
		// later searches start from.
		if (data == null)
		{
			data = (List)node.getVecData();
			node.setAttributeByKey(SearchHandler.ORIGINAL_DATA_KEY, new Vector(data));
		}
		int n = data == null ? 0 : data.size();

		if (value.length() > 0)
		{
			List newData = new Vector();
			// The exact-match flag picks which kind of condition is built. The search text arrives
			// lowercased.
			Condition filter = new Condition(SearchHandler.exactMatch ? (byte)9 : (byte)6, value, false);

			// Column 0 means any cell. The break keeps a row from being added twice when several
			// of its cells match.
			if (columnIndex == 0)
			{
				for (int i = 0; i < n; i++)
				{
					List row = (List)data.get(i);
					for (int j = 0; j < row.size(); j++)
					{
						if (filter.matches(row.get(j)))
						{
							newData.add(row);
							break;
						}
					}
				}
			}
			else
			{
				// Other column indexes are 1-based, so 2 tests row.get(1).
				for (int i = 0; i < n; i++)
				{
					List row = (List)data.get(i);
					if (filter.matches(row.get(columnIndex - 1)))
					{
						newData.add(row);
					}
				}
			}
			data = newData;
			n = data.size();
		}

		// When nothing matches, the table keeps its current rows and only an information message
		// is shown.
		if (n > 0)
		{
			node.setValueOrArray(data);
			ComponentNode statusField;
			if ((statusField = this.d.findByKey("_TS002")) != null)
			{
				// One row gets the singular text, and any other count is formatted into the plural
				// text.
				statusField.setStringValue(
					n == 1
					?
					ComponentNode.translate("DlResul05")
					:
					ComponentNode.translateFormat("DlResul06", String.valueOf(n))
				);
				statusField.isEditable();
			}
			node.setAttributeByKey(AttributeKey.filterObjects, this.d.getAttributeByKey(AttributeKey.filterObjects));
			node.isEditable();
		}
		else
		{
			XmlDialogs.showInformation(this.d, "DtInfo00", ComponentNode.translate("DlFound00"));
		}
	}

	private void runSearch(char initialChar)
	{
		if (d != null)
		{
			ComponentNode h = d.findByKey("search");
			// This local d shadows the field, so the field is reached as this.d from here on.
			ComponentNode d = XmlDialogs.loadFromPath("util/xml/resources/diaSearchNow.xml");

			String key;
			ComponentNode mainDb = this.d.getRoot();
			if (mainDb != null)
			{
				mainDb = mainDb.findByKey("DbSearc00");
			}

			if (
				(key = mainDb == null ? null : mainDb.getAttribute(PropertyKey.label)) != null)
			{
				d.setKey(key);
			}

			ComponentNode txtFind = d.findByKey("DlCycle01");
			ComponentNode selColumns = null;
			// Selector index to applyFilter column index, since hidden columns are left out.
			int[] colMap = null;

			ComponentNode btExact = d.findByKey("DlExact01");

			String colNames;
			// The column selector is shown only when the column names hold a '/', meaning more
			// than one column.
			if (
				(colNames = h.getAttribute(PropertyKey.vecColumnNames)) == null
				||
				colNames.indexOf('/') == -1
			)
			{
				// Simple search
				d.removeChild("M2Colum00");
			}
			else
			{
				// Multiple columns
				int defaultOffset = 0;
				selColumns = d.findByKey("M2Colum00");
				// Entry 0 is the "all columns" choice, so selector index i maps through colMap to
				// applyFilter's column index.
				String[] names = ComponentNode.splitPath("DlVerre00/" + colNames, true);
				int n = names == null ? 0 : names.length;
				if (n > 0)
				{
					int ignore = 0;
					colMap = new int[n];
					for (int i = 0; i < n; i++)
					{
						colMap[i] = i;
					}
					// Hidden names, which start with '_', are removed from the end backward while
					// colMap is shifted in step. Example: [all, A, _B, C] becomes [all, A, C] with
					// colMap [0, 1, 3, -1], so selector entry 2 maps to column 3, which is C.
					for (int i = n - 1; i > 0; i--)
					{
						if (!StringUtils.isBlank(names[i]) && names[i].charAt(0) == '_')
						{
							System.arraycopy(names, i + 1, names, i, n - i - 1);
							System.arraycopy(colMap, i + 1, colMap, i, n - i - 1);
							ignore++;
							names[n - ignore] = null;
							colMap[n - ignore] = -1;
						}
					}
					if (ignore > 0)
					{
						String[] tmp = new String[n - ignore];
						System.arraycopy(names, 0, tmp, 0, n - ignore);
						names = tmp;
					}
					selColumns.setValues(names);
					// The default is the selector entry of the first shown "String" column. For
					// example, "Integer/String" gives 2. With none it stays 0, meaning all columns.
					if ((n = (names = ComponentNode.splitPath(h.getAttribute(PropertyKey.columnClass), false)) == null ? 0 : names.length) > 0)
					{
						for (int i = 0; i < n; i++)
						{
							int pos = -1;
							// Finds the selector entry that shows column i+1. Entry 0 is excluded
							// by pos > 0, so "all columns" is never the default.
							for (int k = 0; k < colMap.length; k++)
							{
								if (colMap[k] == i + 1)
								{
									pos = k;
									break;
								}
							}
							if ("String".equals(names[i]) && pos > 0)
							{
								defaultOffset = pos;
								break;
							}
						}
					}
				}
				Integer dummy = ExceptionFactory.getInstance().box(defaultOffset);
				selColumns.setValueObject(dummy);
			}

			// A nonzero character means a key started the search: it fills the field and puts the
			// caret after it.
			if (initialChar > '\0')
			{
				txtFind.setStringValue(String.valueOf(initialChar));
				txtFind.setAttribute(PropertyKey.caretPosition, "1");
			}

			btExact.setBooleanValue(SearchHandler.exactMatch);

			if (d.handleEvent(this.d, null) == 1)
			{
				SearchHandler.exactMatch = StringUtils.toBoolean(btExact.getValue());
				// Without a selector the first column is searched. Selector entry 0 is left
				// unmapped and means all columns.
				int column = selColumns == null ? 1 : StringUtils.toInt(selColumns.getValue());
				if (colMap != null && column > 0 && column < colMap.length)
				{
					column = colMap[column];
				}
				applyFilter(
					h,
					column,
					(List)h.getAttributeByKey(SearchHandler.ORIGINAL_DATA_KEY),
					StringUtils.toStringOrEmpty(txtFind.getValue()).toLowerCase(StringUtils.getLocale())
				);
			}

			// The dialog is destroyed and h hidden whether or not a search ran.
			d.destroy();
			h.hide();
		}
	}

	static
	{
		ORIGINAL_DATA_KEY = new AttributeKey("originaldata");
	}
}
