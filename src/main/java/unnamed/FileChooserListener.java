/*
 * Handles the open and search buttons of a document path field held in node "_DM214". Search lets
 * the user pick a file or directory starting in the base directory and stores its absolute path in
 * the node; open resolves the entry to a full path and passes it to the application context.
 * resolveFileName joins relative entries to the base, checks existence when file links are on,
 * asks before accepting paths outside the base and, when recording changes, writes the
 * base-relative part back. The mode from getFileMode decides whether a value is treated as a web
 * address instead.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Handler zur Verknüpfung von Datendatei - Buttons mit InputFields
 */
public final class FileChooserListener implements ActionListener,
		ActionHandler2 {

	/**
	 * ermittelt richtige angezeigte Dateibezeichnung
	 *
	 * @param cp
	 *            Äste
	 * @param data
	 *            Datenzugriff
	 * @param bchg
	 *            Kennzeichen für Änderungen
	 * @return Pfad
	 */
	public static String resolveFileName(final ComponentNode cp,
			final AppContext data, boolean bchg) {

		String mat = null;
		final ComponentNode dn = cp == null ? null : cp.findByKey("_DM214");
		if (dn != null) {

			dn.isValid();
			final DocumentLink md = (DocumentLink) cp
					.getAttributeByKey(ParamKey.document);
			// The name starts from the stored value, passed through SelectionUpdater.renameEntry
			// with the "_DM611" node and the document's linked setting.
			mat = SelectionUpdater.renameEntry(cp.findByKey("_DM611"), md.linked,
					StringUtils.toStringOrEmpty(dn.getValue()));
		}

		// In mode 1 the name is returned untouched; actionPerformed then treats it as a web
		// address.
		if (!(StringUtils.isBlank(mat) || (getFileMode(cp) == 1))) {

			final String pat = data.getStrings().getDescription2();
			// bereits im Basisverzeichnis?
			final boolean bin = mat.startsWith(pat)
					|| (StringUtils.isWindows() && mat
							.toLowerCase(StringUtils.getLocale())
							.startsWith(pat.toLowerCase(StringUtils.getLocale())));
			// With base "/data/", "docs/a.pdf" is relative and becomes "/data/docs/a.pdf", while
			// "/data/docs/a.pdf" is already inside the base and is kept.
			final boolean bref = bin || StringUtils.isAbsolutePath(mat);
			final String full = bref ? mat : pat + mat;
			if (StringUtils.toBoolean(Settings.getProperty("filelinks")) && !StringUtils.fileExists(full)) {
				XmlDialogs.showError(data.getProject(), "DtError05",
						Resources.getStringOrDefault("DlError06", pat));
				mat = null;
			} else if (!bin && bref && bchg) {
				if (XmlDialogs.askOkCancel(data.getProject(),
						"DtWarni00", Resources.getString("DlDocRo00")) != 1)
					mat = null;
			} else if (bchg) {
				// Here full always starts with the base, matched case-insensitively on Windows, so
				// cutting its length leaves the relative part, e.g. "docs/a.pdf", which is written
				// back only if it differs.
				final String rel = full.substring(pat.length());
				if (!rel.equals(dn.getValue())) {
					dn.setStringValue(rel);
					dn.isEditable();
				}
				mat = full;
			} else
				mat = full;
		}
		return mat;
	}

	private static int getFileMode(final ComponentNode ka) {

		// Stays -1 when there is no node, no integer selection and no document link.
		int it = -1;

		final Persistable obj = ka == null ? null : MaskForms.getSelectedItem(ka
				.findByKey("_DM304"));
		// A selected integer column in "_DM304" takes precedence over the document's system type.
		if (obj instanceof IntColumn)
			it = ((IntColumn) obj).columnIndex;
		else {
			final Object md = ka == null ? null : ka
					.getAttributeByKey(ParamKey.document);
			if (md instanceof DocumentLink) {
				DocumentLink mo = (DocumentLink) md;
				it = mo.systemType;
			}
		}

		return it;
	}

	/**
	 * Konstruktor
	 *
	 * @param cp
	 *            Datenbankäste
	 * @param container
	 *            Pfadkomponente
	 */
	public FileChooserListener(final ComponentNode cp,
			final AppContext container) {

		context = cp;
		data = container;
	}

	/**
	 * bearbeitet Events
	 *
	 * @param ev
	 *            Event
	 */
	public final void actionPerformed(final ActionEvent ev) {

		String mat;
		final String cmd = (context != null) && (ev != null) ? ev
				.getActionCommand() : null;
		if (cmd != null) {

			if ("DbOpen00".equals(cmd)) {

				data.showWaitStatus(null, "");
				boolean bwl = false;

				bwl = StringUtils
						.toBoolean(context
								.getAttributeByKey(ParamKey.changed));
				mat = resolveFileName(context, data, false);
				// If the node was not flagged as changed beforehand, the flag is cleared again, so
				// resolving for opening leaves it unflagged.
				if (!bwl)
					context.setAttributeByKey(ParamKey.changed, null);
				if (!StringUtils.isBlank(mat)) {

					if ((getFileMode(context) == 1)
							&& (mat.indexOf("://") == -1))
						mat = "http://" + mat.replace('\\', '/');
					else
						mat = mat.replace('\\', '/');
					data.removeValue(mat);
				}

				data.setStatus(null, "");

			} else if ("DbSearc01".equals(cmd)) {

				// Such-Button

				final ComponentNode dn = context.findByKey("_DM214");
				if ((dn != null) && (context != null) && (data != null)
						&& dn.isValid()) {

					// The chooser is a shared instance, so the wider selection mode set here is
					// put back to files only after the dialog.
					final DirectoryChooser fd = DirectoryChooser.getInstance();
					final String path = data.getStrings().getDescription2();

					fd.changeDirectory(path); // zunächst neues Verzeichnis
					fd.setDialogType(JFileChooser.OPEN_DIALOG);
					fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					mat = StringUtils.toStringOrEmpty(dn
							.getValue());

					// An empty value becomes a single space, so the preselected file still lies
					// inside the base directory.
					fd.setSelectedFile(new File(StringUtils.ensureTrailingSeparator(path)
							+ ((mat.length() == 0 ? " " : mat))));
					if (fd.showOpenDialog(data.getProject()
							.getComponent2()) == JFileChooser.APPROVE_OPTION) {

						dn.setStringValue(fd.getSelectedFile()
								.getAbsolutePath());
						dn.isEditable();
					}

					fd.setFileSelectionMode(JFileChooser.FILES_ONLY); // wieder
																		// zurück
				}
			}
		}
	}

	/**
	 * beendet Handler
	 */
	public final void release() {
		// Afterwards actionPerformed ignores every event, because it checks the node first.
		context = null;
		data = null;
	}

	private ComponentNode context;
	private AppContext data;
}
