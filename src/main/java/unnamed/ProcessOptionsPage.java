/*
 * Moves the process module's options between the local configuration and an options dialog tree,
 * in both directions. detach fills the dialog from Settings; on its first run below "_I000" it
 * also grafts in two option pages loaded from XML, moving the mail-related fields into the "_I002"
 * node. attach reads the same fields back into Settings and then hands on to the base class.
 * Several values are transformed, and each direction undoes the other: inverted check boxes, a
 * reordered cell index, column counts stored as odd numbers, and shapes stored as "type,index". A
 * field is disabled whenever its setting is overridden. The module set supplies the default-module
 * choices until reset() drops it.
 */
package unnamed;

import java.awt.Font;
import java.util.List;
import java.util.Vector;

public final class ProcessOptionsPage extends ExtensionOptions
{
	/**
	 * When true, detach clears the addToParent attribute of the language field in the grafted
	 * tree.
	 */
	private final boolean resetLanguage;
	/**
	 * When false, detach removes the "DlTabIM00" field from the grafted process page.
	 */
	private final boolean includeTabIm;

	/**
	 * Source of the default-module entries; null after reset(), in which case detach offers a
	 * fixed list of six.
	 */
	private ComponentSet modules;

	/**
	 * Creates a new instance of ProcessOptionsPage.
	 */
	public ProcessOptionsPage(AppWindow controller, ComponentSet modules, boolean includeTabIm, boolean resetLanguage)
	{
		super(controller);
		this.resetLanguage = resetLanguage;
		this.includeTabIm = includeTabIm;

		this.modules = modules;
	}

	/**
	 * Releases the module reference.
	 */
	public final void reset()
	{
		modules = null;
	}

	/**
	 * Stores the values of the dialog in the local configuration.
	 */
	public final void attach(ComponentNode root)
	{
		// A null root stores nothing, and super.attach is not called.
		if (root != null)
		{
			ComponentNode child = null;

			if ((child = root.findByKey("DlSwLan00")) != null)
			{
				Settings.setProperty("switchlanguage", String.valueOf(child.getValue()));
			}

			if ((child = root.findByKey("DlLayou03")) != null)
			{
				// Layout index 1 is stored as "modern" and any other index as "default"; detach
				// maps "modern" back to 1, ignoring case.
				Settings.setProperty("processlayout", (StringUtils.toInt(child.getValue()) == 1) ? "modern" : "default");
			}

			if ((child = root.findByKey("DlColSt00")) != null)
			{
				Settings.setProperty("StandardColumnWidth", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlRowSt00")) != null)
			{
				Settings.setProperty("StandardRowHeight", StringUtils.toStringOrEmpty(child.getValue()));
			}

			// Stays 3 if the column field is missing, so the rule below is still capped.
			int cols = 3;

			if ((child = root.findByKey("DlDefau00")) != null)
			{
				// Index i stores 3 + 2i columns, so 0 stores 3, 1 stores 5 and 2 stores 7; detach
				// turns the count back into an index with (cols - 3) / 2.
				cols = 3 + 2 * StringUtils.toInt(child.getValue(), 0);
				Settings.setProperty("FlowColumns", String.valueOf(cols));
			}

			if ((child = root.findByKey("DlDefau01")) != null)
			{
				// The rule cannot exceed the column count: with 5 columns, a selected 7 is stored
				// as 5.
				Settings.setProperty("StandardRule", String.valueOf(Math.min(cols, StringUtils.toInt(child.getValue()))));
			}

			if ((child = root.findByKey("DlPPart03")) != null)
			{
				Settings.setProperty("poptype", (StringUtils.toBoolean(child.getValue())) ? "1" : "0");
			}

			if ((child = root.findByKey("DlPPart07")) != null)
			{
				Settings.setProperty("popexpand", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlIRisc00")) != null)
			{
				int cell;

				// Maps the list index to the stored cell value: 1 becomes 4, 2 becomes 3, 3
				// becomes 1, 4 becomes 2, and anything else becomes 0. The table in detach is its
				// exact inverse.
				switch (StringUtils.toInt(child.getValue()))
				{
					case 1:
						cell = 4;
						break;

					case 2:
						cell = 3;
						break;

					case 3:
						cell = 1;
						break;

					case 4:
						cell = 2;
						break;

					default:
						cell = 0;
						break;
				}

				Settings.setProperty("imscell", String.valueOf(cell));
			}

			if ((child = root.findByKey("DlPaint00")) != null)
			{
				Settings.setProperty("mode", (StringUtils.toInt(child.getValue()) == 1) ? "paint" : "default");
			}

			if ((child = root.findByKey("DlTabIM00")) != null)
			{
				Settings.setProperty("oldims", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("M2View18")) != null)
			{
				Settings.setProperty("OpenBySelection", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("M2View19")) != null)
			{
				Settings.setProperty("openmaskreader", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlIniPr00")) != null)
			{
				// Stored inverted: a checked box writes "false" to NoInsertDialogs.
				Settings.setProperty("NoInsertDialogs", String.valueOf(!StringUtils.toBoolean(child.getValue())));
			}

			if ((child = root.findByKey("DlManFr00")) != null)
			{
				Settings.setProperty("UseTreeFrame", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("M2Activ05")) != null)
			{
				Settings.setProperty("disablemanager", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlActMa00")) != null)
			{
				Settings.setProperty("actualizemanager", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlDocuS00")) != null)
			{
				Settings.setProperty("documentsymbol", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlOpenD00")) != null)
			{
				Settings.setProperty("opendocumentmask", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlVAPar00")) != null)
			{
				Settings.setProperty("participantvisibility", StringUtils.toStringOrEmpty(child.getValue()));
			}

			// Each shape type is saved as "key,index" from a pair of fields; see saveShapeNames.
			saveShapeNames(root, "shapetypeprocess", "_IM100", "_IM101");
			saveShapeNames(root, "shapetypeprocessgroup", "_IM102", "_IM103");
			saveShapeNames(root, "shapetypeprocessmap", "_IM104", "_IM105");
			saveShapeNames(root, "shapetypesimple", "_IM106", "_IM107");
			saveShapeNames(root, "shapetypemanual", "_IM108", "_IM109");

			if ((child = root.findByKey("DlPRule00")) != null)
			{
				// The value is cast to NamedKey, so this field must hold one; a negative key is
				// stored as an empty string instead of the number.
				NamedKey cls = (NamedKey) child.getValue();
				int id = StringUtils.toInt(cls.getKey());

				if (id < 0)
				{
					Settings.setProperty("popruleshape", "");
				}
				else
				{
					Settings.setProperty("popruleshape", String.valueOf(id));
				}
			}

			if ((child = root.findByKey("DlRuleT00")) != null)
			{
				NamedKey cls = (NamedKey) child.getValue();
				Settings.setProperty("ruleshape", cls.getKey());
			}

			if ((child = root.findByKey("DlRuleT01")) != null)
			{
				NamedKey cls = (NamedKey) child.getValue();
				Settings.setProperty("ruleshapeand", cls.getKey());
			}

			if ((child = root.findByKey("DlRuleT02")) != null)
			{
				NamedKey cls = (NamedKey) child.getValue();
				Settings.setProperty("ruleshapeor", cls.getKey());
			}

			if ((child = root.findByKey("DlRuleT03")) != null)
			{
				NamedKey cls = (NamedKey) child.getValue();
				Settings.setProperty("ruleshapexor", cls.getKey());
			}

			if ((child = root.findByKey("DlShowA00")) != null)
			{
				Settings.setProperty("showassistant", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlDefMo00")) != null)
			{
				NamedKey cls = (NamedKey) child.getValue();
				Settings.setProperty("defaultmodule", cls.getKey());
			}

			if ((child = root.findByKey("DlPMAct00")) != null)
			{
				Settings.setProperty("activityvisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlPMAct01")) != null)
			{
				Settings.setProperty("archivedvisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlNumbe02")) != null)
			{
				Settings.setProperty("numbervisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlRefer01")) != null)
			{
				Settings.setProperty("referencevisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("M2ShowR00")) != null)
			{
				Settings.setProperty("releasevisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlActDe00")) != null)
			{
				Settings.setProperty("DetailVisible", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlStrCo00")) != null)
			{
				Settings.setProperty("strongcolor", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlCache00")) != null)
			{
				Settings.setProperty("cachedata", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlOpenD04")) != null)
			{
				Settings.setProperty("directopen", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlCover00")) != null)
			{
				Settings.setProperty("coverinmap", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlExtMa01")) != null)
			{
				// Inverted: a checked box stores "false" for disableoutlook.
				Settings.setProperty("disableoutlook", String.valueOf(!StringUtils.toBoolean(child.getValue())));
			}

			if ((child = root.findByKey("DlExtMa02")) != null)
			{
				// A checked box stores null here and an unchecked one stores "true"; the exchange
				// setting below follows the same rule.
				Settings.setProperty("disableexpress", (StringUtils.toBoolean(child.getValue()) ? null : "true"));
			}

			if ((child = root.findByKey("DlExtMa03")) != null)
			{
				Settings.setProperty("disableexchange", (StringUtils.toBoolean(child.getValue())) ? null : "true");
			}

			if ((child = root.findByKey("DlExcha02")) != null)
			{
				Settings.setProperty("exchangeserver", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlExcha03")) != null)
			{
				Settings.setProperty("exchangedomain", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlChExp00")) != null)
			{
				Settings.setProperty("replacespecial", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlGIFFo00")) != null)
			{
				// The reverse pattern: checked stores "true", unchecked stores null.
				Settings.setProperty("usegif", StringUtils.toBoolean(child.getValue()) ? "true" : null);
			}

			if ((child = root.findByKey("DlRecRe00")) != null)
			{
				Settings.setProperty("releasesubprocess", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlProFo00")) != null)
			{
				// Stored as "family,size,style" from three fields; detach parses it back with
				// KernResources.parseFont.
				Settings.setProperty("processfont", child.getValue() + "," + root.getChildValue("DlSchG00") + "," + root.getChildValue("DlSchS00"));
			}

			if ((child = root.findByKey("M2Info00")) != null)
			{
				Settings.setProperty("showtooltip", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("DlCrite02")) != null)
			{
				Settings.setProperty("showcriteria", StringUtils.toStringOrEmpty(child.getValue()));
			}

			if ((child = root.findByKey("_IP011")) != null)
			{
				// The default view is taken from the field's VIEW_MASK attribute, not from its
				// value.
				Settings.setProperty("defaultview", StringUtils.toStringOrEmpty(child.getAttribute(ContextKeys.VIEW_MASK)));
			}

			if ((child = root.findByKey("M3Heads00")) != null)
			{
				Settings.setProperty("fixheader", StringUtils.toStringOrEmpty(child.getValue()));
			}

			// The base class runs only after all of these settings have been written.
			super.attach(root);
		}
	}

	/**
	 * Fills the dialog with the values of the local configuration.
	 */
	public final void detach(ComponentNode root)
	{
		// A null root skips both the page grafting and the value loading.
		ComponentNode importMode = (root == null) ? null : root.findByKey("_I000");

		// Inserts the option pages of the process module
		if (importMode != null && importMode.findByKey("KmTree07") == null)
		{
			// Runs only while no "KmTree07" node exists below "_I000", so pages are grafted only
			// under that condition.
			if (resetLanguage)
			{
				importMode.setChildAttribute("DlSwLan00", PropertyKey.addToParent, null);
			}

			ComponentNode managerNode = root.findByKey("_I002");
			// The manager page is loaded even when there is no "_I002" node; in that case its mail
			// fields are left in place.
			ComponentNode childContainer = XmlDialogs.loadFromPath("kern/process/resources/comIniManager.xml");

			if (managerNode != null)
			{
				managerNode.setAttribute(PropertyKey.border, "KrMailE00");
				
				// Move the mail options of the manager page into the mail group
				managerNode.insertChild(childContainer.removeChild("DlExtMa01"), -1);
				// Each field is removed from the loaded page and appended at the end (-1) of the
				// manager node, keeping this order.
				managerNode.insertChild(childContainer.removeChild("DlExtMa02"), -1);
				managerNode.insertChild(childContainer.removeChild("DlExtMa03"), -1);
				managerNode.insertChild(childContainer.removeChild("_IM005"), -1);
				managerNode.insertChild(childContainer.removeChild("DlChExp00"), -1);
				managerNode.insertChild(childContainer.removeChild("DlGIFFo00"), -1);
			}

			// The manager page goes in at position 1 and the process page at position 2 under
			// "_I000".
			importMode.insertChild(childContainer, 1);
			childContainer = XmlDialogs.loadFromPath("kern/process/resources/comIniProcess.xml");

			importMode.insertChild(childContainer, 2);

			if (!includeTabIm)
			{
				// The tab field is removed after insertion, so it disappears from the grafted page
				// itself.
				childContainer.removeChild("DlTabIM00");
			}
		}

		if (root != null)
		{
			syncBooleanSetting(root, "DlSwLan00", "switchlanguage");

			ComponentNode child = null;

			if ((child = root.findByKey("DlLayou03")) != null)
			{
				String value = Settings.getProperty("processlayout");
				// Only "modern", in any case, selects index 1; a missing value selects 0.
				child.setValueObject(ExceptionFactory.getInstance().box((value != null && value.toLowerCase(StringUtils.getLocale()).equals("modern")) ? 1 : 0));
				child.updateEnabled(!Settings.isOverridden("processlayout"));
			}

			if ((child = root.findByKey("DlPaint00")) != null)
			{
				// A missing mode counts as empty and selects 0; "paint" in any case selects 1.
				child.setValueObject(ExceptionFactory.getInstance().box((StringUtils.toStringOrEmpty(Settings.getProperty("mode")).toLowerCase(StringUtils.getLocale()).equals("paint")) ? 1 : 0));
				child.updateEnabled(!Settings.isOverridden("mode"));
			}

			if ((child = root.findByKey("DlIRisc00")) != null)
			{
				int cell;

				// Inverse of the mapping in attach: stored 1 gives index 3, 2 gives 4, 3 gives 2,
				// 4 gives 1, and anything else gives 0.
				switch (StringUtils.toInt(Settings.getProperty("imscell")))
				{
					case 1:
						cell = 3;
						break;

					case 2:
						cell = 4;
						break;

					case 3:
						cell = 2;
						break;

					case 4:
						cell = 1;
						break;

					default:
						cell = 0;
						break;
				}

				child.setValueObject(ExceptionFactory.getInstance().box(cell));
				child.updateEnabled(!Settings.isOverridden("imscell"));
			}

			if ((child = root.findByKey("DlColSt00")) != null)
			{
				double width = StringUtils.toDouble(Settings.getProperty("StandardColumnWidth"));

				// A non-positive width falls back to 1.0 before it is formatted; the row height
				// below is handled the same way.
				if (width <= 0)
				{
					width = 1.0;
				}

				child.setStringValue(StringUtils.formatNumber(width));
				child.updateEnabled(!Settings.isOverridden("StandardColumnWidth"));
			}

			if ((child = root.findByKey("DlRowSt00")) != null)
			{
				double height = StringUtils.toDouble(Settings.getProperty("StandardRowHeight"));

				if (height <= 0)
				{
					height = 1.0;
				}

				child.setStringValue(StringUtils.formatNumber(height));
				child.updateEnabled(!Settings.isOverridden("StandardRowHeight"));
			}

			child = root.findByKey("DlDefau00");
			int cols = StringUtils.toInt(Settings.getProperty("FlowColumns"));

			// A non-positive count falls back to 3 columns; a stored 7 shows as index (7 - 3) / 2
			// = 2.
			if (cols <= 0)
			{
				cols = 3;
			}

			if (child != null)
			{
				child.setValueObject(ExceptionFactory.getInstance().box((cols - 3) / 2));
				child.updateEnabled(!Settings.isOverridden("FlowColumns"));
			}

			if ((child = root.findByKey("DlDefau01")) != null)
			{
				// Three columns get named choices (standard, left, middle, right); any other count
				// gets "standard" followed by the numbers 1..cols, so 5 columns give standard, 1,
				// 2, 3, 4, 5.
				if (cols == 3)
				{
					child.setValues(new String[]
						{
							Resources.getString("DlStand01"),
							Resources.getString("KrLeft00"),
							Resources.getString("KrMiddl00"),
							Resources.getString("KrRight00")
					});
				}
				else
				{
					String[] values = new String[cols + 1];
					values[0] = Resources.getString("DlStand01");

					for (int i = 1; i < values.length; i++)
					{
						values[i] = String.valueOf(i);
					}

					child.setValues(values);
				}

				// The stored rule is clamped to 0..cols so it always names an existing entry; with
				// 3 columns a stored 9 selects 3.
				int rule = Math.min(cols, Math.max(0, StringUtils.toInt(Settings.getProperty("StandardRule"))));
				child.setValueObject(ExceptionFactory.getInstance().box(rule));
				child.updateEnabled(!Settings.isOverridden("StandardRule"));
			}

			if ((child = root.findByKey("DlPPart03")) != null)
			{
				// Checked only when the stored poptype parses to exactly 1, matching the "1"/"0"
				// written by attach.
				child.setBooleanValue(StringUtils.toInt(Settings.getProperty("poptype")) == 1);
				child.updateEnabled(!Settings.isOverridden("poptype"));
			}

			syncBooleanSetting(root, "DlPPart07", "popexpand");
			syncBooleanSetting(root, "DlTabIM00", "oldims");
			syncBooleanSetting(root, "M2View18", "OpenBySelection");
			syncBooleanSetting(root, "M2View19", "openmaskreader");

			if ((child = root.findByKey("DlIniPr00")) != null)
			{
				// Inverted, as in attach: NoInsertDialogs "true" unchecks the box.
				child.setBooleanValue(!StringUtils.toBoolean(Settings.getProperty("NoInsertDialogs")));
				child.updateEnabled(!Settings.isOverridden("NoInsertDialogs"));
			}

			syncBooleanSetting(root, "DlManFr00", "UseTreeFrame");
			syncBooleanSetting(root, "M2Activ05", "disablemanager");
			syncBooleanSetting(root, "DlActMa00", "actualizemanager");

			if ((child = root.findByKey("DlDocuS00")) != null)
			{
				// Negative ids are raised to 0; the next two fields are handled the same way.
				int id = Math.max(0, StringUtils.toInt(Settings.getProperty("documentsymbol")));
				child.setValueObject(ExceptionFactory.getInstance().box(id));
				child.updateEnabled(!Settings.isOverridden("documentsymbol"));
			}

			if ((child = root.findByKey("DlOpenD00")) != null)
			{
				int id = Math.max(0, StringUtils.toInt(Settings.getProperty("opendocumentmask")));
				child.setValueObject(ExceptionFactory.getInstance().box(id));
				child.updateEnabled(!Settings.isOverridden("opendocumentmask"));
			}

			if ((child = root.findByKey("DlVAPar00")) != null)
			{
				int id = Math.max(0, StringUtils.toInt(Settings.getProperty("participantvisibility")));
				child.setValueObject(ExceptionFactory.getInstance().box(id));
				child.updateEnabled(!Settings.isOverridden("participantvisibility"));
			}

			// The two trailing numbers are the fallback type and index; for example, a missing
			// "shapetypeprocessgroup" gives type 5 and index 3.
			applyShapeDefaults(root, "shapetypeprocess", "_IM100", "_IM101", 5, 1);
			applyShapeDefaults(root, "shapetypeprocessgroup", "_IM102", "_IM103", 5, 3);
			applyShapeDefaults(root, "shapetypeprocessmap", "_IM104", "_IM105", 2, 1);
			applyShapeDefaults(root, "shapetypesimple", "_IM106", "_IM107", 5, 1);
			applyShapeDefaults(root, "shapetypemanual", "_IM108", "_IM109", 3, 1);

			if ((child = root.findByKey("DlPRule00")) != null)
			{
				// Ids below -1 are raised to -1. This field is filled with the flag set to true,
				// and its first entry is then relabelled with the resource string "DlNone00".
				int id = Math.max(-1, StringUtils.toInt(Settings.getProperty("popruleshape")));
				DiagramBase.applyRule(child, id, true);
				NamedKey cls = (NamedKey) ((List) child.getVecData()).get(0);
				cls.setName(Resources.getString("DlNone00"));

				child.updateEnabled(!Settings.isOverridden("popruleshape"));
			}

			if ((child = root.findByKey("DlRuleT00")) != null)
			{
				int id = StringUtils.toInt(Settings.getProperty("ruleshape"));

				if (id < 0)
				{
					// A negative rule shape falls back to 18; the three logical rule fields below
					// do the same.
					id = 18;
				}

				DiagramBase.applyRule(child, id, false);
				child.updateEnabled(!Settings.isOverridden("ruleshape"));
			}

			if ((child = root.findByKey("DlRuleT01")) != null)
			{
				int id = StringUtils.toInt(Settings.getProperty("ruleshapeand"));

				if (id < 0)
				{
					id = 18;
				}

				DiagramBase.applyRule(child, id, false);
				child.updateEnabled(!Settings.isOverridden("ruleshapeand"));
			}

			if ((child = root.findByKey("DlRuleT02")) != null)
			{
				int id = StringUtils.toInt(Settings.getProperty("ruleshapeor"));

				if (id < 0)
				{
					id = 18;
				}

				DiagramBase.applyRule(child, id, false);
				child.updateEnabled(!Settings.isOverridden("ruleshapeor"));
			}

			if ((child = root.findByKey("DlRuleT03")) != null)
			{
				int id = StringUtils.toInt(Settings.getProperty("ruleshapexor"));

				if (id < 0)
				{
					id = 18;
				}

				DiagramBase.applyRule(child, id, false);
				child.updateEnabled(!Settings.isOverridden("ruleshapexor"));
			}

			syncBooleanSetting(root, "DlShowA00", "showassistant");

			if ((child = root.findByKey("DlDefMo00")) != null)
			{
				// Without modules, the fixed list is offered and its third entry,
				// "ProcessManager", is selected.
				if (modules == null)
				{
					NamedKey[] values = new NamedKey[]
						{
							new NamedKey(Resources.getString("M2Manua00"), "ManualManager"),
							new NamedKey(Resources.getString("M2PrMap00"), "ProcessMapManager"),
							new NamedKey(Resources.getString("M2View11"), "ProcessManager"),
							new NamedKey(Resources.getString("M2View14"), "ParticipantManager"),
							new NamedKey(Resources.getString("M2View12"), "DocumentManager"),
							new NamedKey(Resources.getString("M2View15"), "ResourceManager")
					};

					child.setValues(values);
					child.setValueObject(values[2]);
				}
				else
				{
					String id = Settings.getProperty("defaultmodule");

					// A blank setting selects "ProcessManager".
					if (StringUtils.isBlank(id))
					{
						ProcessTreeView state = modules.tableView;
						id = "ProcessManager";
					}

					List values = new Vector();

					// One entry per module, keyed by the view text; the entry whose text matches
					// id is selected, and if none matches, no selection is set here.
					for (int i = 0; i < modules.getCount(); i++)
					{
						EditorView view = modules.items[i];
						NamedKey cls = new NamedKey(Resources.getString(view.getTitle()), view.getText());
						values.add(cls);

						if (id.equals(view.getText()))
						{
							child.setValueObject(cls);
						}
					}

					child.setValueOrArray(values);
				}

				child.updateEnabled(!Settings.isOverridden("defaultmodule"));
			}

			// These four are copied as raw strings, and their enabled state is not touched.
			root.setChildValue("DlPMAct00", Settings.getProperty("activityvisible"));
			root.setChildValue("DlPMAct01", Settings.getProperty("archivedvisible"));
			root.setChildValue("DlNumbe02", Settings.getProperty("numbervisible"));
			root.setChildValue("DlRefer01", Settings.getProperty("referencevisible"));

			String value = Settings.getProperty("releasevisible");
			// A missing releasevisible counts as shown; DetailVisible below follows the same rule.
			root.setChildFlag("M2ShowR00", value == null || StringUtils.toBoolean(value));

			value = Settings.getProperty("DetailVisible");
			root.setChildFlag("DlActDe00", value == null || StringUtils.toBoolean(value));

			syncBooleanSetting(root, "DlStrCo00", "strongcolor");

			if ((child = root.findByKey("DlCache00")) != null)
			{
				value = Settings.getProperty("cachedata");
				// A missing cachedata setting checks the box.
				child.setBooleanValue(value == null || StringUtils.toBoolean(value));
				child.updateEnabled(!Settings.isOverridden("cachedata"));
			}

			syncBooleanSetting(root, "DlOpenD04", "directopen");
			syncBooleanSetting(root, "DlCover00", "coverinmap");
			syncBooleanSetting(root, "DlRecRe00", "releasesubprocess");
			syncBooleanSetting(root, "", "releasesubprocess");

			if ((child = root.findByKey("DlExtMa01")) != null)
			{
				// The mail check boxes are inverted: a true disable setting unchecks them.
				child.setBooleanValue(!StringUtils.toBoolean(Settings.getProperty("disableoutlook")));
				child.updateEnabled(!Settings.isOverridden("disableoutlook"));
			}

			if ((child = root.findByKey("DlExtMa02")) != null)
			{
				child.setBooleanValue(!StringUtils.toBoolean(Settings.getProperty("disableexpress")));
				child.updateEnabled(!Settings.isOverridden("disableexpress"));
			}

			child = root.findByKey("DlExtMa03");
			// Computed outside the field check so that the server and domain fields below share
			// the exchange override state.
			boolean isEnabled = !Settings.isOverridden("disableexchange");

			if (child != null)
			{
				child.setBooleanValue(!StringUtils.toBoolean(Settings.getProperty("disableexchange")));
				child.updateEnabled(isEnabled);
			}

			if ((child = root.findByKey("DlExcha02")) != null)
			{
				child.setStringValue(Settings.getProperty("exchangeserver"));
				// Server and domain are fully disabled while disableexchange is overridden.
				child.setFlag(PropertyKey.fullDisabled, !isEnabled);
			}

			if ((child = root.findByKey("DlExcha03")) != null)
			{
				child.setStringValue(Settings.getProperty("exchangedomain"));
				child.setFlag(PropertyKey.fullDisabled, !isEnabled);
			}

			syncBooleanSetting(root, "DlChExp00", "replacespecial");
			syncBooleanSetting(root, "DlGIFFo00", "usegif");

			if ((child = root.findByKey("DlProFo00")) != null)
			{
				// Here isEnabled holds the override state itself, so the three font fields are
				// enabled only when it is false.
				isEnabled = Settings.isOverridden("processfont");
				Font font = KernResources.parseFont(Settings.getProperty("processfont"), (byte[]) null);

				if (font == null)
				{
					// An unparsable or missing font setting falls back to the theme's process
					// font.
					font = UiTheme.getProcessFont();
				}

				child.setStringValue(font.getFamily());
				child.updateEnabled(!isEnabled);

				if ((child = root.findByKey("DlSchG00")) != null)
				{
					child.setStringValue(String.valueOf(font.getSize()));
					child.updateEnabled(!isEnabled);
				}

				if ((child = root.findByKey("DlSchS00")) != null)
				{
					child.setValueObject(ExceptionFactory.getInstance().box(font.getStyle()));
					child.updateEnabled(!isEnabled);
				}
			}

			if ((child = root.findByKey("M2Info00")) != null)
			{
				value = Settings.getProperty("showtooltip");
				// A missing showtooltip setting checks the box.
				child.setBooleanValue(value == null || StringUtils.toBoolean(value));
				child.updateEnabled(!Settings.isOverridden("showtooltip"));
			}

			syncBooleanSetting(root, "DlCrite02", "showcriteria");

			if ((child = root.findByKey("_IP011")) != null)
			{
				int view = StringUtils.toInt(Settings.getProperty("defaultview"));
				// A view that is not positive falls back to a fixed mask value.
				int openView = (view > 0) ? view : 130048;

				child.setAttributeAll(ContextKeys.VIEW_MASK, String.valueOf(openView));
				isEnabled = !Settings.isOverridden("defaultview");
				child.updateEnabled(isEnabled);
				// "DlDefVi00" is made active only while the default view is not overridden.
				root.setChildActive("DlDefVi00", isEnabled);
			}

			syncBooleanSetting(root, "M3Heads00", "fixheader");

			// "_I001" is dropped from the tree before the base class sees it.
			root.removeChild("_I001");

			super.detach(root);
		}
	}

	/**
	 * Loads a shape setting of the form "type,index" into its two dialog
	 * fields, using the given defaults for missing parts.
	 */
	private static void applyShapeDefaults(ComponentNode root, String key, String typeKey, String indexKey, int defaultType, int defaultIndex)
	{
		if (root != null)
		{
			int id = -1;
			ComponentNode child = root.findByKey(typeKey);
			String value = Settings.getProperty(key);
			// The comma position is -1 when the setting is missing or has no comma.
			int index = (value == null) ? -1 : value.indexOf(',');

			if (child != null)
			{
				// The text before the comma is the type, or the whole value when there is no
				// comma; "5,3" gives type 5, and "7" gives type 7 with the default index.
				id = StringUtils.toInt((index > -1) ? value.substring(0, index) : value);

				if (id < 0)
				{
					id = defaultType;
				}

				DiagramBase.applyRule(child, id, false);
				child.updateEnabled(!Settings.isOverridden(key));
			}

			child = root.findByKey(indexKey);

			if (child != null)
			{
				// The text after the comma is the index; with no comma it is -1, so the default
				// applies.
				id = (index > -1) ? StringUtils.toInt(value.substring(index + 1)) : -1;

				if (id < 0)
				{
					id = defaultIndex;
				}

				child.setStringValue(String.valueOf(id));
				// Both fields follow the override state of the one shared setting key.
				child.updateEnabled(!Settings.isOverridden(key));
			}
		}
	}

	/**
	 * Saves the current shape settings to the local configuration.
	 */
	private static void saveShapeNames(ComponentNode root, String key, String typeKey, String indexKey)
	{
		if (root != null)
		{
			Object value = root.getChildValue(typeKey);

			// Nothing is saved unless the type field holds a NamedKey, so the old setting stays.
			if (value instanceof NamedKey)
			{
				NamedKey cls = (NamedKey) value;
				Settings.setProperty(key, cls.getKey() + "," + root.getChildValue(indexKey));
			}
		}
	}

	/**
	 * Helper method to synchronize a check box with a boolean value in the
	 * local configuration.
	 */
	private static void syncBooleanSetting(ComponentNode root, String key, String updateKey)
	{
		// root must be non-null; every caller in detach runs inside its null check.
		ComponentNode child = root.findByKey(key);

		if (child != null)
		{
			// The box is checked only when the setting parses as true; a missing value unchecks
			// it.
			child.setBooleanValue(StringUtils.toBoolean(Settings.getProperty(updateKey)));
			child.updateEnabled(!Settings.isOverridden(updateKey));
		}
	}
}
