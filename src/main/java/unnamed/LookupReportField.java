/*
 * Report field node whose value is its lookup ID, boxed when positive and null otherwise.
 */
package unnamed;

public final class LookupReportField extends TreeNode4 {
	
	private final int lookupId;
	
	public LookupReportField(int id, String name, int position, boolean div, LookupReportField[] fields, boolean isInt, int lookupId) {
		super(id, name, position, div, null);
		// Flags are set only for a non-negative position, and isInt chooses between the two
		// values.
		if (position > -1)
			flags = (byte) (isInt ? 35 : 16);
		
		this.lookupId = lookupId;
	}
	
	public final Object getValue() {
		return lookupId > 0 ? ExceptionFactory.getInstance().box(lookupId) : null;
	}
}
