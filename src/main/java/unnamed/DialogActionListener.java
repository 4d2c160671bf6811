/*
 * Handles button commands from a key-figure dialog mask by forwarding them to the
 * KeyFigureController stored on the mask under ParamKey.processModule. Finish and OK end editing,
 * and save and create apply the dialog. The version command lists the available versions in a
 * table-search dialog and opens the one chosen. The actual-values command shows a dialog of
 * recorded values and copies the newest score and date back into the mask. release drops the mask
 * and context.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public final class DialogActionListener implements ActionListener, ActionHandler2
{
	private AppContext context;
	private ComponentNode mask;

	public DialogActionListener(ComponentNode mask, AppContext context)
	{
		super();
		this.context = context;
		this.mask = mask;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Object tmp;
		String command = mask == null || e == null ? null : e.getActionCommand();
		// The controller is taken only when there is a command and the stored attribute really is
		// a KeyFigureController; otherwise it is null.
		KeyFigureController controller = (tmp = command == null ? null : mask.getAttributeByKey(ParamKey.processModule)) instanceof KeyFigureController ? (KeyFigureController)tmp : null;
		if ("DlEnd00".equals(command) || "DbOk00".equals(command))
		{
			controller.finishEdit(mask);
		}
		else if ("M2Save00".equals(command))
		{
			controller.applyDialog(mask, false);
		}
		else if ("DbCreat00".equals(command))
		{
			controller.applyDialog(mask, true);
		}
		else if ("DbVersi01".equals(command))
		{
			KeyFigureData k;
			if ((k = KeyFigureController.loadKeyFigure(mask)) == null)
			{
				Logger2.getInstance().logMessage("no keyfigure from mask available", 4);
			}
			else
			{
				Session2 connection = context.getStrings();
				ChildList bv = null;
				try
				{
					// Query 30 is keyed by the session version and the key figure's type id.
					bv = connection.getValues(
						30,
						new String[]
						{
							connection.getVersion(),
							String.valueOf(k.typeId),
						}
					);
				}
				catch (ServiceException ex)
				{
					// After a service error bv stays null, so n becomes 0 and only "Nothing there"
					// is logged.
					XmlDialogs.showError(context.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
				}
				int n = bv == null ? 0 : bv.childCount();
				if (n == 0)
				{
					Logger2.getInstance().logMessage("Nothing there", 3);
				}
				else
				{
					CatalogEntry ent;
					ComponentNode diaCheck = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
					diaCheck.setKey("DtVersi00");
					ComponentNode h = diaCheck.findByKey("search");
					// The table's column names and classes come from the first child alone.
					h.setAttribute(
						PropertyKey.vecColumnNames,
						(ent = (CatalogEntry)bv.children[0]).resolveText(null, false)
					);
					h.setAttribute(
						PropertyKey.columnClass,
						ent.resolve(null, false)
					);
					Object value;
					List data = new Vector();
					// Each child becomes one row, and the row whose kind equals the key figure's
					// rank is preselected.
					for (int i = 0; i < n; i++)
					{
						ent = (CatalogEntry)bv.children[i];
						data.add(value = ent.resolveObject(null, false));
						if (k.rank == ent.getKind())
						{
							h.setValueObject(value);
						}
					}
					h.setValueOrArray(data);
					diaCheck.setButtonsText("kern/process/resources/butVersion.xml");
					// Only a dialog result of 1 opens a version. The dialog is destroyed in either
					// case.
					if (diaCheck.handleEvent(context.getProject(), null) == 1)
					{
						int version = -1;
						List vec;
						n = (vec = (List)h.getValue()) == null ? 0 : vec.size();
						// The first cell of each selected row is read, so the last selected row
						// wins. With no selection, the version stays -1 and openKeyFigure still
						// gets -1.
						for (int i = 0; i < n; i++)
						{
							version = StringUtils.toInt(((List)vec.get(i)).get(0));
						}
						controller.openKeyFigure(k.typeId, version);
					}
					diaCheck.destroy();
				}
			}
		}
		else if ("DbActua00".equals(command))
		{
			KeyFigureData keyFigureData;
			if ((keyFigureData = KeyFigureController.loadKeyFigure(mask)) != null)
			{
				// Only a key figure with a type id of 0 or more gets the actual-values dialog.
				if (keyFigureData.typeId > -1)
				{
					ComponentNode inputDlg;
					(inputDlg = XmlDialogs.loadFromPath("kern/process/resources/diaKeyFigureActual.xml")
					).setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(27));
					ComponentNode m1,
							m2,
							m3,
							m4,
							m5 = inputDlg.findByKey("_KA001");

					if ((m1 = inputDlg.findByKey("_KA010")) != null)
					{
						m1.setStringValue(Resources.getStringOrDefault("KrKeyFi00", keyFigureData.display));
					}
					if ((m2 = inputDlg.findByKey("_KA011")) != null)
					{
						m2.setStringValue(Resources.getString("DlTarge02") + ": " + keyFigureData.ratio);
					}
					if ((m3 = inputDlg.findByKey("_KA012")) != null)
					{
						m3.setStringValue(Resources.getString("DlEinh00") + ": " + keyFigureData.description);
					}
					inputDlg.setAttributeByKey(ParamKey.keyFigureId, ExceptionFactory.getInstance().box(keyFigureData.typeId));
					if (m5 != null)
					{
						try
						{
							Session2 connection = context.getStrings();
							// Query 27 is keyed by the type id alone. Each DateValue's values
							// become one row of the _KA001 table.
							ChildList bv = connection.getValues(27,
								new String[]
								{
									String.valueOf(keyFigureData.typeId)
								}
							);
							int n = bv == null ? 0 : bv.childCount();
							List vec = new Vector();
							for (int i = 0; i < n; i++)
							{
								vec.add(((DateValue)bv.children[i]).getValues());
							}
							m5.setValueOrArray(vec);
						}
						catch (ServiceException ex)
						{
							XmlDialogs.showError(context.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
						}
					}

					List items;
					int n;

					inputDlg.handleEvent(mask, null);
					// The row read after the dialog closes is always the last one in the table.
					// With three rows that is index 2: cell 0 is parsed as the score and cell 1 as
					// the time.
					if (
						(n= (items = m5 == null ? null : (List)m5.getVecData()) == null ? 0 : items.size())
						>
						0
					)
					{
						items = (List)items.get(n - 1);
						keyFigureData.setScoreAt(StringUtils.toDouble(items.get(0)), StringUtils.toMillis(items.get(1), true));

						// The new score and date are written back into the calling mask's fields,
						// not into the dialog's.
						if ((m4 = mask.findByKey("_KFM119")) != null)
						{
							m4.setStringValue(StringUtils.formatNumber(keyFigureData.score));
							m4.isEditable();
						}
						if ((m3 = mask.findByKey("_KFM121")) != null)
						{
							m3.setStringValue(StringUtils.formatGermanDate(keyFigureData.updated));
							m3.isEditable();
						}
					}
					inputDlg.destroy();
				}
			}
		}
	}

	public final void release()
	{
		mask = null;
		context = null;
	}
}
