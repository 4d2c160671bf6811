package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Dateiendungsfilter. Filter akzeptiert alle Dateien, welche durch den/die Filter hindurchgehen.
 *  Gleichzeitig werden Directories immer angenommen.
 * @see FileFilter */
public final class ExtensionFilter extends FileFilter {
	/** Filter-Endung(en). Die Filterfall-Attribute müssen danach ausdrücklich enden. */
	private transient String[] extensions = null;

	/** Kennzeichnung für korrekt aufgebaute Beschreibung, <code>true</code>, wenn die Beschreibung aufgebaut wurde, sonst <code>false</code>. */
	private transient boolean descriptionBuilt = false;

	/** Bezeichnung. */
	private transient String description;


	/** Initialisiert das Objekt.
	 * @param target <b>{@code String}</b> Endung der auszuwählenden Zieldateien (ohne Punkt bzw. Platzhalter, z.B. "<code>txt</code>")
	 * @param descr <b>{@code String}</b> Bezeichnung für die Filterdateien */
	public ExtensionFilter(String target, String descr) {
		super();

		this.description = descr;

		if(target == null)
			this.extensions = null;
		else {
			// The single-target form is lowercased and kept from its first dot, including the dot. For
			// example, "*.txt" is stored as ".txt".
			String tmp = target.toLowerCase(StringUtils.getLocale());
			int ndx = tmp.indexOf('.');

			this.extensions = new String[] { (ndx > -1)? tmp.substring(ndx): "."+tmp };
			this.buildDescription(true);
		}
	}

	/** Initialisiert das Objekt.
	 * @param targets <b>{@code String[]}</b> Endungen der auszuwählenden Zieldateien (ohne Punkt bzw. Platzhalter, z.B. "<code>txt</code>")
	 * @param descr <b>{@code String}</b> Bezeichnung für die Filterdateien */
	public ExtensionFilter(String[] targets, String descr) {
		super();

		this.description = descr;

		// targets must not be null. An empty array leaves no extensions, so every file is accepted
		// and the description stays unchanged.
		int i, num = targets.length;

		if(num > 0) {
			String tmp;
			int ndx;

			this.extensions = new String[num];

			for(i = 0; i < num; i++) {
				tmp = StringUtils.toStringOrEmpty((Object)targets[i]).toLowerCase(StringUtils.getLocale());
				ndx = tmp.lastIndexOf('.');

				// The extension is lowercased and kept from its last dot, including the dot. For
				// example, "*.TXT" becomes ".txt" and "xml" becomes ".xml".
				this.extensions[i] = (ndx > -1)? tmp.substring(ndx): "."+tmp;
			}

			// Without a description the first extension is used. For example, ".xml-files" is then
			// built into ".xml-files (.xml)".
			if(this.description == null)
				this.description = this.extensions[0]+"-files";

			this.buildDescription(true);
		}
		else {
			this.extensions = null;
		}
	}


	//**********************************
	// Implementation of Handling(-ext-ensions)
	//**********************************

	/** Ermittelt, ob dieser Filter für die jeweiligen Verzeichniseinträge zutrifft. Verzeichnisse werden immer angenommen.
	 * @return <b>{@code true}</b>, wenn die Auswahl den jeweiligen Filterwerten entsprochen hat oder ein Verzeichnis ist
	 * @see File */
	public final boolean accept(File file) {
		String tmp;
		// Directories are always accepted, and so is every file when there are no extensions. A
		// null file is rejected unless there are no extensions.
		boolean valid = (file != null) && file.isDirectory() || (this.extensions == null);

		if((file != null) && !valid) {
			// The file name is lowercased with the same locale as the extensions.
			tmp = file.getName().toLowerCase(StringUtils.getLocale());

			for(int i = 0, num = this.extensions.length; i < num; i++) {
				if(tmp.endsWith(this.extensions[i])) {
					valid = true;
					break;
				}
			}
		}

		return valid;
	}

	/** Ermittelt die Beschreibung des/der angewendeten Filter-Suffixe.
	 * @return die Beschreibung
	 * @see String */
	public final String getDescription() {
		return this.description;
	}

	/** Der Filter wird mit seiner Beschreibung benannt, wie ihn die Dateiauswahl anzeigt.
	 * @return die Beschreibung
	 * @see #getDescription() */
	public final String toString() {
		return this.getDescription();
	}


	//****************************
	// Own Implementation
	//****************************

	/** Ermittelt die Bezeichnung des Dateisuffixes.
	 * @return die zu untersuchende Dateinamenssuffix-Klausel oder <b>{@code null}</b>, wenn keine solche gehalten wird.
	 * @see String */
	public final String getExtension() {
		return (this.extensions == null)? null: this.extensions[0].substring(1);
	}


	//************************
	// Helpers
	//************************

	/** Ergänzt die Bezeichnung des Filters einmalig um die Liste der Endungen. */
	private void buildDescription(boolean init) {
		// This runs only once. For example, "Text" with ".txt" and ".log" gives "Text (.txt,
		// .log)", and a null description gives "(.txt)".
		if(true != this.descriptionBuilt) {
			StringBuffer buf = new StringBuffer((this.description == null)? "(": this.description);

			if(this.description != null)
				buf.append(" (");

			int i, len = (this.extensions == null)? 0: this.extensions.length;

			for(i = 0; i < len; i++) {
				buf.append(this.extensions[i]);

				if(i < len-1)
					buf.append(", ");
			}

			buf.append(')');

			this.description = buf.toString();
			this.descriptionBuilt = true;
		}
	}
}
