/*
 * Loads audit-status records that have a color, and saves them. It joins the vAuditStatus view
 * with the tAuditStatus_T text table for one language pair, and turns each row into a ColoredItem.
 * It can also return the item's translations instead of the item. Saving writes the color first
 * and only then the texts.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class AuditStatusLoader extends TextRecordSource
{
	public AuditStatusLoader(LanguageSettings applicationContext)
	{
		super(applicationContext, "tAuditStatus_T");
	}

	public final Object mapRow(DatabaseConnection batchInsertBuilder, ResultSet records,
		boolean isAdd, boolean isCommuter, boolean isTranslation)
		throws SQLException
	{
		// When this column-4 read gives null, the row's other language columns are used instead:
		// columns 3, 5 and 7 rather than 2, 4 and 6. A missing short text then becomes an empty
		// string.
		String string = super.readString(records, 4, false);
		LocalizedEntity localizedEntity = new ColoredItem(
			records.getInt(1),
			super.getColumnName(records.getInt(string == null ? 3 : 2)),
			string == null ? StringUtils.toStringOrEmpty((Object)super.readString(records, 5, false)) : string,
			super.readString(records, string == null ? 7 : 6, false),
			isAdd,
			false,
			records.getInt(8));
		// If isTranslation is set, the caller gets the result of readTranslations for this entity,
		// not the entity itself.
		return isTranslation ? (Object)super.readTranslations(batchInsertBuilder, localizedEntity, "tAuditStatus_T") : (Object)localizedEntity;
	}

	protected final String readColumn(int what, int where)
	{
		String ret = "SELECT " + "vAuditStatus.fID,vAuditStatus.fLanguage_ID," + "tAuditStatus_T.fLanguage_ID,vAuditStatus.fShortText," + "tAuditStatus_T.fShortText,vAuditStatus.fLongText," + "tAuditStatus_T.fLongText,vAuditStatus.fColor FROM vAuditStatus," + "tAuditStatus_T WHERE vAuditStatus.fLanguage_ID=" + what + " AND vAuditStatus.fID=" + "tAuditStatus_T.fID AND tAuditStatus_T.fLanguage_ID=" + super.getLanguageId();

		// A where of -1 or below selects every id, ordered by id. A where of 5 instead appends "
		// AND vAuditStatus.fID=5" and adds no ORDER BY.
		return (
			where > -1
			?
			ret + " AND vAuditStatus.fID=" + where
			:
			ret + " ORDER BY vAuditStatus.fID"
		);
	}

	protected final String getEntityName()
	{
		return "AuditStatus";
	}

	protected final Result saveTexts(DatabaseConnection bib, LocalizedEntity data)
	{
		Result ret;
		// The texts are updated only when the color UPDATE reports no messages. Otherwise the
		// UPDATE's own result is returned.
		if (
			!(ret = bib.execute2(
				"UPDATE tAuditStatus SET " + "fColor=" + ((ColoredItem)data).color + " " +
				"WHERE fID=" + data.id,
				true
			)).hasMessages())
		{
			ret = super.updateTexts(bib, data, "tAuditStatus");
		}
		return ret;
	}
}
