/*
 * Keeps role attributes and their per-language texts in tRoleAttribute and tRoleAttribute_T, on
 * top of TextRecordSource. readColumn supplies the query that mapRow turns into RoleAttribute
 * objects, while insertObject and saveTexts write the type ID alongside the inherited text
 * handling. countSets and getWhereUsed look for participants that reference an attribute in any of
 * their five role-attribute columns.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class RoleAttributeStore extends TextRecordSource
{
	public RoleAttributeStore(LanguageSettings context)
	{
		super(context,"tRoleAttribute_T");
	}

	public Object mapRow(DatabaseConnection session, ResultSet rs, boolean returnList,
		boolean identify, boolean variant) throws SQLException
	{
		// Column 4 is the short text from the requested-language view. When it is null, the
		// language column (3 instead of 2), the short text (5) and the long text (7 instead of 6)
		// all come from the translation row. Column 8 is the deleted flag and column 9 the type
		// ID.
		final String text=super.readString(rs,4,false);
		final RoleAttribute result=new RoleAttribute(rs.getInt(
			1),
			super.getColumnName(rs.getInt(text==null ? 3 : 2)),text!=null ? text
				: StringUtils.toStringOrEmpty(super.readString(rs,5,false)),
			super.readString(rs,text==null ? 7 : 6,false),returnList,
			rs.getInt(8)==1,rs.getInt(9));
		// With variant set, the record is returned through readTranslations instead of directly.
		if(variant)
		{
			return super.readTranslations(session,result,"tRoleAttribute_T");
		}
		else
		{
			return result;
		}
	}

	public Result countSets(DatabaseConnection session, int typeId, int allowEmpty)
	{
		final StringBuffer buffer=new StringBuffer();
		// Participant
		buffer.append("SELECT COUNT(*) FROM tParticipant WHERE fRoleAttribute1_ID=")
			.append(typeId).append(" OR fRoleAttribute2_ID=").append(typeId)
			.append(" OR fRoleAttribute3_ID=").append(typeId)
			.append(" OR fRoleAttribute4_ID=").append(typeId)
			.append(" OR fRoleAttribute5_ID=").append(typeId);

		// The count covers participants that hold typeId in any one of their five role-attribute
		// slots.
		return session.queryWithCount(buffer.toString());
	}

	public Result deleteObject(DatabaseConnection session, int id, String rootName)
	{
		// The inherited delete runs first, and the row is flagged with fIsDeleted=1 only when that
		// delete reports no messages.
		Result result=super.deleteElement(session,"tRoleAttribute",id,true);
		if(result.hasMessages())
		{
			return result;
		}
		result=session.execute2(
			"UPDATE tRoleAttribute SET fIsDeleted=1 WHERE fID=" + id,true);
		return result;
	}

	protected String readColumn(int languageId, int id)
	{
		final StringBuffer buffer=new StringBuffer();

		// A non-negative id selects that single row whatever its deleted flag. A negative id, for
		// example -1, selects every row with fIsDeleted=0, ordered by short text. The column order
		// must match the indices read in mapRow.
		buffer.append("SELECT vRoleAttribute.fID,vRoleAttribute.fLanguage_ID,")
			.append("tRoleAttribute_T.fLanguage_ID,vRoleAttribute.fShortText,")
			.append("tRoleAttribute_T.fShortText,vRoleAttribute.fLongText,")
			.append("tRoleAttribute_T.fLongText,vRoleAttribute.fIsDeleted,")
			.append("vRoleAttribute.fRoleAttributeType_ID ")
			.append("FROM vRoleAttribute,tRoleAttribute_T ")
			.append("WHERE vRoleAttribute.fLanguage_ID=").append(languageId)
			.append(" AND vRoleAttribute.fID=tRoleAttribute_T.fID")
			.append(" AND tRoleAttribute_T.fLanguage_ID=")
			.append(super.getLanguageId())


			.append((id>-1 ? (" AND vRoleAttribute.fID=" + id)
				: " AND vRoleAttribute.fIsDeleted=0 ORDER BY vRoleAttribute.fShortText"));

		return buffer.toString();
	}

	protected String getOwnerName()
	{
		return "SELECT fRoleAttribute1_ID+fRoleAttribute2_ID+fRoleAttribute3_ID+"
			+"fRoleAttribute4_ID+fRoleAttribute5_ID FROM tParticipant";
	}

	protected String getEntityName()
	{
		return "RoleAttribute";
	}

	public Result getWhereUsed(DatabaseConnection session, int roleAttributeId,
		int languageId, int userId)
	{
		// Participant
		return SearchResultMapper.toEntries(session.query("SELECT fID,fShortText FROM vParticipant WHERE "+"(fRoleAttribute1_ID="+roleAttributeId+" OR "+"fRoleAttribute2_ID="+roleAttributeId+" OR "+"fRoleAttribute3_ID="+roleAttributeId+" OR "+"fRoleAttribute4_ID="+roleAttributeId+" OR "+"fRoleAttribute5_ID="+roleAttributeId+") AND "+"fLanguage_ID="+languageId), (byte) 11);
	}

	protected Result insertObject(DatabaseConnection session, LocalizedEntity entity)
	{
		final String queryString="INSERT INTO tRoleAttribute (fID,fRoleAttributeType_ID,fIsDeleted) VALUES (?,?,0)";

		PreparedStatement ps=null;
		Result result=null;

		try
		{
			ps=session.prepareStatement(queryString);
			// Here only the type ID parameter is bound, from the entity's index field; fIsDeleted
			// is fixed at 0 in the SQL itself.
			ps.setInt(2,((RoleAttribute)entity).index);
			result=executeStatement(session,"tRoleAttribute",ps,queryString,null);
			if(!result.hasMessages())
			{
				// Translations are saved only after the insert reports no messages.
				result=super.saveTranslatedObject(session,result,entity,
					"tRoleAttribute");
			}
		}
		catch(final SQLException e)
		{
			// An SQLException from preparing or binding becomes an error result. closeStatement
			// then receives the statement, which is still null if prepareStatement threw.
			result=DatabaseConnection.errorResult(0L,queryString,e);
		}
		return closeStatement(ps,result);
	}

	public Result undeleteObject(DatabaseConnection session, int roleAttributeId,
		short activity)
	{
		return super.undeleteElement(session,"tRoleAttribute",roleAttributeId,"X0UndoD09");
	}

	/***************************************************************************
	 * Speichert die Texte eines Attributs
	 **************************************************************************/
	protected Result saveTexts(DatabaseConnection session, LocalizedEntity entity)
	{
		Result result=super.saveTexts(session,entity);
		if(!result.hasMessages())
		{
			// The type ID is rewritten only when the inherited text save succeeded and the entity
			// is a RoleAttribute. Any other entity keeps the base result.
			if(entity instanceof RoleAttribute)
			{
				result=session.execute2("UPDATE tRoleAttribute SET fRoleAttributeType_ID="
					+((RoleAttribute)entity).index+" WHERE fID="+entity.id,true);
			}
		}
		return result;
	}
}
