/*
 * Localized entity that also carries an integer ordinal and a label, both taken from the
 * constructor's last two arguments.
 */
package unnamed;

public final class LabelledEntry extends LocalizedEntity {
	public int ordinal;
	public String label; 
	
	public LabelledEntry(int id, String code, String name, String description, boolean managesRights, boolean modifiable, int intv, String inlineLabel) {
		super(id, code, name, description, managesRights, modifiable);
		this.ordinal = intv;
		this.label = inlineLabel;
	}
}
