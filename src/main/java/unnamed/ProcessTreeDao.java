package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The nodes of the process tree (tProcessTree): maps the tree rows read by ProcessTreeLoader into
 * ProcessTreeNode, and locks and moves single nodes (item 24).
 */
public final class ProcessTreeDao extends BaseDao
{
	public ProcessTreeDao(LanguageSettings context)
	{
		super(context);
	}

	/**
	 * Columns: 1 node ID, 2 language, 3 title, 4 second language, 5 title in the second language,
	 * 6 parent node (the process for activities), 7 document status (254 for activities), 8 process
	 * ID (0 or NULL for groups and the root), 9 number or NULL.
	 */
	public Object mapRow(DatabaseConnection session, ResultSet rs, boolean returnList,
		boolean identify, boolean readFullList) throws SQLException
	{
		final String title=super.readString(rs,3,false);
		final int status=rs.getInt(7);
		final int objectId=rs.getInt(8);
		byte kind;
		// Activities carry status 254; a row without a process is a group. The process kinds follow
		// the status as the client maps it: 1 released, 3 changed, 4 archived, else created.
		if(status==254)
			kind=32;
		else if(objectId<=0)
			kind=1;
		else if(status==1)
			kind=4;
		else if(status==3)
			kind=3;
		else if(status==4)
			kind=5;
		else
			kind=2;
		return new ProcessTreeNode(rs.getInt(1),
			title==null ? StringUtils.toStringOrEmpty(super.readString(rs,5,false)) : title,
			rs.getInt(6),objectId,status,kind,super.readString(rs,9,false),null);
	}

	/**
	 * Moves a node below newParentId to position newPos, closing the gap at its old place.
	 */
	public Result updateDndData(DatabaseConnection session, int nodeId, int newParentId,
		int newPos, int oldParentId, int oldPos, String rootName)
	{
		final Result result=super.checkParentExists(session,"tProcessNode",newParentId);
		if(!result.hasMessages())
		{
			return super.fetchOrCreate(session,
				"UPDATE tProcessTree SET fPosition=fPosition-1 WHERE fParentProcessNode_ID=? AND fPosition>?",
				"UPDATE tProcessTree SET fPosition=fPosition+1 WHERE fParentProcessNode_ID=? AND fPosition>=?",
				"UPDATE tProcessTree SET fParentProcessNode_ID=?,fPosition=? WHERE fProcessNode_ID=?",
				nodeId,newParentId,newPos,oldParentId,oldPos);
		}
		return result;
	}

	public Result checkLockedObject(DatabaseConnection session, int id, String rootName)
	{
		return super.getLockInfo(session,"tProcessTree","fProcessNode_ID",id,rootName,false);
	}

	/**
	 * The root row of the tree (node 1, or the given node when nodeId is positive) in the columns
	 * mapRow reads; its title comes from tProcessNode_T when there is one.
	 */
	protected String readColumn(int languageId, int nodeId)
	{
		return new StringBuffer()
			.append("SELECT tProcessTree.fProcessNode_ID,").append(languageId)
			.append(",tProcessNode_T.fShortText,").append(languageId)
			.append(",NULL,tProcessTree.fParentProcessNode_ID,0,0,NULL")
			.append(" FROM tProcessTree LEFT OUTER JOIN tProcessNode_T")
			.append(" ON tProcessNode_T.fID=tProcessTree.fProcessNode_ID")
			.append(" AND tProcessNode_T.fLanguage_ID=").append(languageId)
			.append(" WHERE tProcessTree.fProcessNode_ID=").append(nodeId>0 ? nodeId : 1)
			.toString();
	}

	protected String getEntityName()
	{
		return "ProcessTree";
	}

	/**
	 * Locks (or, with unlock, releases) one node of the process tree.
	 */
	public Result lockObject(DatabaseConnection session, int id, String rootName,
		boolean unlock, boolean relock)
	{
		return super.lockRow(session,"tProcessTree","fProcessNode_ID",id,rootName,unlock,relock);
	}
}
