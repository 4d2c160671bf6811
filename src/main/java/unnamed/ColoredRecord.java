/*
 * Extends LocalizedEntity with an integer color that is fixed at construction, next to the
 * inherited id and text fields.
 */
package unnamed;

public final class ColoredRecord extends LocalizedEntity
{
	public final int color;

	public ColoredRecord(int id, String languageId, String shortText, String longText,
		boolean browserList, boolean textComplete, int color)
	{
		super(id, languageId, shortText, longText, browserList, textComplete);
		this.color = color;
	}
}
