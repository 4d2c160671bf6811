/*
 * Drives a search condition row made of an operator node "DlOper00" and a value node "_W003". The
 * choose command requests a list of strings for the current field from the session, shows them in
 * a one-column table dialog and copies the picked value into the value node. The operator command
 * and componentShown hide the value node when the operator is one of two null tests, and dispatch
 * validates the value only for other operators. Everything needs the node and session from the
 * constructor and stops after release or reset.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handler zur Verknüpfung von „Suchen“ - Buttons mit InputFields
 */

public final class WhereConditionListener implements InputHandler,
		ActionListener, ComponentListener, ActionHandler2 {

	public WhereConditionListener(ComponentNode cp, Session2 sp) {

		data = sp;
		context = cp;
	}

	public final void actionPerformed(final ActionEvent ev) {

		final String cmd = (context != null) && (ev != null) ? ev
				.getActionCommand() : null;
		if (cmd != null) {

			if ("DbChoos00".equals(cmd)) {

				final Object obj = context.getAttributeByKey(ParamKey.object);
				if (obj instanceof LabeledNode) {

					// Position 1 is held while the request runs and is set back to 0 before any
					// message or dialog is shown.
					context.setPosition(1);
					LabeledNode vgl = (LabeledNode) obj;

					try {

						Result br = data.saveRecord(19, vgl);
						String[] res = br.data instanceof String[] ? (String[]) br.data
								: null;

						// An empty or non-string result ends with a warning and no dialog.
						if ((res == null) || (res.length == 0)) {

							context.setPosition(0);
							XmlDialogs
									.showWarning(context, "DtInfo00",
											Resources.getString("DlField00"));
							return;
						}

						Object rest = context
								.getAttributeByKey(ParamKey.restrictions);
						rest = (rest instanceof Map) ? ((Map) rest).get("date-fields")
								: null;

						// Values are date-converted only when the field's first entry has its
						// dbName listed under "date-fields" in the restrictions map; null values
						// are passed through unchanged.
						final boolean bDateQuery = (vgl.getEntryCount() > 0)
								&& (rest instanceof List)
								&& (((List) rest).indexOf(vgl.entries[0].dbName) != -1);

						final ComponentNode cnu = XmlDialogs
								.loadFromPath("util/xml/resources/diaTableSearch.xml"), //
								ckt = cnu.findByKey("search"); // Tablenode

						int nor = res == null ? 0 : res.length;
						List<List<String>> rows = new Vector<List<String>>(
								nor);

						// Each value becomes a single-cell row of the search table.
						for (int i = 0; i < nor; i++) {
							Vector<String> row = new Vector<String>(1);
							row.add(bDateQuery && (res[i] != null) ? StringUtils
									.convertDateFormat(res[i], true) : res[i]);
							rows.add(row);
						}

						ckt.setValueOrArray(rows); // Suchergebnisse übergeben
						ckt.setAttribute(PropertyKey.vecColumnNames,
								"KpShape05"); // Spaltennamen setzen
						context.setPosition(0);
						// Result 1 counts as a confirmed choice; only the first cell of the first
						// selected row is used.
						if (cnu.handleEvent(context, null) == 1) {

							final Object sel = ckt.getValue();
							final List selRows = sel instanceof List ? (List) sel
									: null;
							final Object first = (selRows != null)
									&& !selRows.isEmpty() ? selRows.get(0) : null;
							final List row = first instanceof List ? (List) first
									: null;
							if ((row != null) && !row.isEmpty()) {

								final Object obj1 = row.get(0);
								// Eintragen in zu bearbeitendes Feld
								final ComponentNode bfe = context
										.findByKey("_W003");
								bfe.setValueObject(obj1);
								bfe.isEditable();

								final ComponentNode cn1 = context
										.findByKey("DlOper00");
								// A picked null sets the operator to IS NULL when that node
								// exists.
								if ((cn1 != null) && (obj1 == null)) {

									cn1.setStringValue("IS NULL");
									cn1.isEditable();
								}
							}
						}

						cnu.destroy(); // Fenster löschen

					} catch (ServiceException err) {

						context.setPosition(0);
						XmlDialogs.showError(context, "DtError00",
								StringUtils.joinWithBr(err.messages));
					}
				}
			} else if ("DlOper00".equals(cmd))
				componentShown(null);
		}
	}

	public final void componentHidden(ComponentEvent ev) {
	}

	public final void componentMoved(ComponentEvent ev) {
	}

	public final void componentResized(ComponentEvent ev) {

	}

	public final void componentShown(ComponentEvent ev) {

		if (context != null) {

			ComponentNode cn = context.findByKey("DlOper00");
			String op = null;
			if (cn != null) {

				cn.isValid();
				op = StringUtils.toStringOrEmpty(cn.getValue());
				cn = op == null ? null : context.findByKey("_W003");
			}

			// The value node is shown for every operator except the two named by DlNNull00 and
			// DlNull00.
			if ((op != null) && (cn != null))
				cn.setVisible(!(op.equals(Resources
						.getString("DlNNull00")) || op
						.equals(Resources.getString("DlNull00"))));
		}

	}

	public final boolean dispatch(int type, ComponentNode cp) {

		boolean ok = true;

		// Only type 1 is checked; any other type or a null node passes with true.
		if ((cp != null) && (type == 1)) {

			final ComponentNode wi = cp.findByKey("_W003");
			// Validierung nur bei zulässigem Operator, sonst freistellen
			final boolean dync = (wi != null)
					&& "TextInputVerifier"
					.equals(wi
							.getAttribute(PropertyKey.inputVerifierClass));
			// Checking needs the value node to use TextInputVerifier; if the operator node is
			// missing, the check still runs.
			boolean doit = dync;
			final ComponentNode op = dync ? cp.findByKey("DlOper00") : null;
			if (op != null) {

				op.isValid();
				final String opv = StringUtils.toStringOrEmpty(op.getValue());
				doit = (opv != null)
						&& !(opv.equals(Resources.getString("DlNNull00")) || opv
						.equals(Resources.getString("DlNull00")));
			}

			if (doit) {

				// An invalid value is shown in an error and its node hidden; a valid but blank
				// value copies focusOnError into the focus attribute, shows an error and fails.
				if ((ok = wi.isValid())) {

					if (!(ok = !StringUtils.isBlank(StringUtils.toStringOrEmpty(wi
							.getValue())))) {

						cp.setAttribute(PropertyKey.focus,
								cp.getAttribute(PropertyKey.focusOnError));
						XmlDialogs.showError(cp, "DtError00",
								Resources.getString("DlCheck00"));
					}
				} else {

					XmlDialogs
							.showError(cp, "DtError00",
									Resources.getStringOrDefault("DlInvVa00",
											StringUtils.toStringOrEmpty(wi.getValue())));
					wi.hide();
				}
			}
		}

		return ok;
	}

	public final void release() {
		data = null;
		context = null;
	}

	public final void reset() {
		// Drops the node and session just as release does.
		release();
	}

	private Session2 data;
	private ComponentNode context;
}
