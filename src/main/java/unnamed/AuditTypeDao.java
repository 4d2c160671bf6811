/*
 * Builds the SQL for audit types, whose texts are stored per language in tAuditType_T, and turns
 * the result rows into PositionedRecord objects whose position is stored as the color column.
 * readColumn selects one type or every type not marked deleted, in a fixed column order that
 * mapRow reads by index. Inserts, text saves and deletes each run a chain of steps that stops at
 * the first Result carrying messages. Deletion marks a row as deleted instead of removing it.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class AuditTypeDao extends TextRecordSource
{

    public AuditTypeDao(LanguageSettings language)
    {
        super(language, "tAuditType_T");
    }

    /**
     * Selects nine columns in a fixed order (1 id, 2 and 3 the two language ids, 4 and 5 the short
     * texts, 6 and 7 the long texts, 8 the deleted flag, 9 the color); mapRow depends on these
     * positions.
     */
    protected java.lang.String readColumn(int languageId, int id)
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT vAuditType.fID,");
        query.append("vAuditType.fLanguage_ID,");
        query.append("tAuditType_T.fLanguage_ID,");
        query.append("vAuditType.fShortText,");
        query.append("tAuditType_T.fShortText,");
        query.append("vAuditType.fLongText,");
        query.append("tAuditType_T.fLongText,");
        query.append("vAuditType.fIsDeleted,");
        query.append("vAuditType.fColor ");
        query.append("FROM vAuditType,tAuditType_T ");
        query.append("WHERE vAuditType.fLanguage_ID=");
        query.append(languageId);
        query.append(" AND vAuditType.fID=tAuditType_T.fID");
        query.append(" AND tAuditType_T.fLanguage_ID=");
        query.append(super.getLanguageId());
        // A non-negative id selects that single type even if it is marked deleted; -1 lists only
        // non-deleted types, sorted by short text.
        if(id > -1)
        {
            query.append(" AND vAuditType.fID=");
            query.append(id);
        } else
        {
            query.append(" AND vAuditType.fIsDeleted=0 ORDER BY vAuditType.fShortText");
        }
        return query.toString();
    }

    /**
     * Query for the type ids used by audits whose minimum status is below 80.
     */
    protected java.lang.String getOwnerName()
    {
        return "SELECT fAuditType_ID FROM tAudit WHERE fMinAuditStatus_ID<80";
    }


    /**
     * Inserts the base row with the deleted flag fixed at 0, then saves the translations only if
     * the insert reported no messages; an SQLException becomes an error Result, and the statement
     * is closed through closeStatement in every case.
     */
    protected Result insertObject(DatabaseConnection ctx, LocalizedEntity obj)
    {
        PreparedStatement pstmt = null;
        String query = "INSERT INTO tAuditType (fID,fColor,fIsDeleted) VALUES (?,?,0)";
        Result retm = null;
        try
        {
            pstmt = ctx.prepareStatement(query);
            // The record's position is written into the fColor column.
            pstmt.setInt(2, ((PositionedRecord)obj).position);
            retm = TextRecordSource.executeStatement(ctx, "tAuditType", pstmt, query, null);
            if(!retm.hasMessages())
            {
                retm = super.saveTranslatedObject(ctx, retm, obj, "tAuditType");
            }
        }
        catch(SQLException sex)
        {
            retm = DatabaseConnection.errorResult(0L, query, sex);
        }
        return TextRecordSource.closeStatement(pstmt, retm);
    }

    /**
     * Runs three steps in order, each only if the previous one returned no messages: the
     * non-marking deleteElement call, the color update and the text update.
     */
    protected Result saveTexts(DatabaseConnection ctx, LocalizedEntity obj)
    {
        Result retm = super.deleteElement(ctx, "tAuditType", obj.id, false);
        if(!retm.hasMessages())
        {
            StringBuffer query = new StringBuffer();
            query.append("UPDATE tAuditType SET fColor=");
            query.append(((PositionedRecord)obj).position);
            query.append(" WHERE fID=");
            query.append(obj.id);
            retm = ctx.execute2(query.toString(), true);
        }
        return retm.hasMessages() ? retm : super.updateTexts(ctx, obj, "tAuditType");
    }


    /**
     * Counts the audits of type mmid whose minimum status is below 80, the same limit used by
     * getOwnerName.
     */
    public Result countSets(DatabaseConnection ctx, int mmid, int trid)
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT COUNT(*) FROM tAudit WHERE fAuditType_ID=");
        query.append(mmid);
        query.append(" AND fMinAuditStatus_ID<");
        query.append(80);
        return ctx.queryWithCount(query.toString());
    }


    protected java.lang.String getEntityName()
    {
        return "AuditType";
    }

    public Object mapRow(DatabaseConnection ctx, ResultSet values, boolean usePosition, boolean useExtra, boolean complete)
        throws SQLException
    {
        String longText = super.readString(values, 4, false);
        // If column 4 holds a text, the columns 2, 4 and 6 are used; otherwise 3, 5 (with null
        // becoming an empty string) and 7; column 8 equal to 1 sets the deleted flag, and column 9
        // gives the position.
        PositionedRecord retData = new PositionedRecord(values.getInt(1), super.getColumnName(values.getInt(longText != null ? 2 : 3)), longText != null ? longText : StringUtils.toStringOrEmpty((Object) super.readString(values, 5, false)), super.readString(values, longText != null ? 6 : 7, false), usePosition, values.getInt(8) == 1, values.getInt(9));
        // Translations are loaded only when a complete record is requested.
        return complete ? super.readTranslations(ctx, retData, "tAuditType_T") : retData;
    }

    public Result deleteObject(DatabaseConnection ctx, int id, String kindName)
    {
        // audit types are only marked as deleted
        Result retm = super.deleteElement(ctx, "tAuditType", id, true);
        if(retm.hasMessages())
            return retm;
        else
            return ctx.execute2((new StringBuffer()).append("UPDATE tAuditType SET fIsDeleted=1 WHERE fID=").append(id).toString(), true);
    }
}
