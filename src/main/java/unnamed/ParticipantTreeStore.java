/*
 * Reads and rearranges the participant tree. readColumn builds the query whose columns mapRow
 * turns into tree records, and updateDndData moves a participant under a new parent at a new
 * position. The two lock methods hand tParticipantTree and its fParticipant_ID key to the
 * inherited lock helpers.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ParticipantTreeStore extends BaseDao
{
	public ParticipantTreeStore(LanguageSettings context)
	{
		super(context);
	}

	public Object mapRow(DatabaseConnection session, ResultSet rs, boolean returnList,
		boolean identify, boolean readFullList) throws SQLException
	{
		// Column 3 is the short text from the view in the requested language. When it is null, the
		// short text from the translation table (column 5) is used instead, turned to an empty
		// string if that is also null, and the null is passed on as a flag to the record.
		final String value=super.readString(rs,3,false);
		final TreeNode4 record=new LookupReportField(rs.getInt(1),
			value==null ? StringUtils.toStringOrEmpty(super.readString(rs,5,false)) : value,rs.getInt(6),
			value==null,null,rs.getInt(8)==1,rs.getInt(9));

		// Column 7 is the joined organization unit ID, and any positive value gives the record
		// flags 33.
		if(rs.getInt(7)>0)
		{
			// Organisationseinheit: Knoten-Flags setzen
			record.flags=(byte)33;
		}
		return record;
	}

	public Result updateDndData(DatabaseConnection session, int participantId, int currentPos,
		int newParentId, int newPos, int languageId, String rootName)
	{
		final Result result=super.checkParentExists(session,"tParticipant",currentPos);
		if(!result.hasMessages())
		{
			// The three statements renumber siblings. First, rows behind a position move down by
			// one; then rows at or after the target position move up by one; last, the participant
			// gets its new parent and position. For example, leaving position 2 turns siblings 3,4
			// into 2,3, and inserting at 0 turns 0,1 into 1,2.
			return super.fetchOrCreate(session,"UPDATE tParticipantTree SET fPosition=fPosition-1 WHERE fParentParticipant_ID=? AND fPosition>?","UPDATE tParticipantTree SET fPosition=fPosition+1 WHERE fParentParticipant_ID=? AND fPosition>=?","UPDATE tParticipantTree SET fParentParticipant_ID=?,fPosition=? WHERE fParticipant_ID=?",participantId,currentPos,newParentId,newPos,languageId);
		}
		return result;
	}

	public Result checkLockedObject(DatabaseConnection session, int id, String rootName)
	{
		return super.getLockInfo(session,"tParticipantTree","fParticipant_ID",id,
			rootName,false);
	}

	protected String readColumn(int languageId, int entityId)
	{
		final StringBuffer buffer=new StringBuffer();

		// The select list order must match the column indices read in mapRow. The ORDER BY returns
		// children grouped by parent, in position order.
		buffer.append("SELECT vParticipant.fID,vParticipant.fLanguage_ID,")
			.append("vParticipant.fShortText,tParticipant_T.fLanguage_ID,")
			.append("tParticipant_T.fShortText,tParticipantTree.fParentParticipant_ID,")
			.append("tOrganizationUnit.fID,vParticipant.fIsHidden,")
			.append("tOrganizationUnit.fBinaryData_ID ")
			.append("FROM vParticipant,tParticipant_T,tParticipantTree,tOrganizationUnit ")
			.append("WHERE vParticipant.fIsDeleted=0 AND ")
			.append("vParticipant.fLanguage_ID=").append(languageId)
			.append(" AND vParticipant.fID>0 AND ")

			// Beschreibungen
			.append("vParticipant.fID=tParticipant_T.fID")
			.append(" AND tParticipant_T.fLanguage_ID=").append(super.getLanguageId())
			.append(" AND vParticipant.fID=tParticipantTree.fParticipant_ID")
			.append(" AND vParticipant.fOrganizationUnit_ID=tOrganizationUnit.fID")
			// Sortierung
			.append(" ORDER BY tParticipantTree.fParentParticipant_ID,")
			.append("tParticipantTree.fPosition");

		return buffer.toString();
	}

	protected String getEntityName()
	{
		return "ParticipantTree";
	}

	/****************************************************************************
	 * Liest (sperrt) einen besimmten Benutzer im Baum
	 ***************************************************************************/
	public Result lockObject(DatabaseConnection session, int id, String rootName,
		boolean forUpdate, boolean lockIt)
	{
		return lockRow(session,"tParticipantTree","fParticipant_ID",id,rootName,forUpdate,
			lockIt);
	}
}
