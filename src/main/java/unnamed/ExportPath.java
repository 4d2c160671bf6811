package unnamed;

/**
 * The export path of one exported document in one language, as ExportSchemaDao stores it when a
 * ChildList of these is saved as item 66: kind 0 is a process, 1 a process map, any other kind a
 * manual.
 */
public final class ExportPath extends CloneableBase implements Persistable {

	public final byte kind;
	public final int id;
	public final String text;
	public final String languageName;

	/**
	 * @param text the export path
	 * @param languageName the language the path belongs to
	 */
	public ExportPath(byte kind, int id, String text, String languageName) {
		this.kind = kind;
		this.id = id;
		this.text = text;
		this.languageName = languageName;
	}

	public final int getKind() {
		return id;
	}
}
