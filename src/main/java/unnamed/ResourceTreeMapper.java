/*
 * Maps resource-tree rows to labelled tree entries, builds the query that lists them, and moves or
 * locks tree rows through BaseDao helpers. buildListQuery selects fourteen columns in the order
 * mapRow reads them. Rows come sorted by parent and then by position, so siblings arrive together
 * in tree order. updateDndData shifts sibling positions around a drag-and-drop move on
 * tResourceTree. Both lock methods pass the same table and key column to the base class.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ResourceTreeMapper
	extends	BaseDao
{
	public ResourceTreeMapper(LanguageSettings settings)
	{
		super(settings);
	}

	/**
	 * Builds a TypedLabel from the current row. Column 1 is the id and column 6 the parent. The
	 * label is column 3, or column 5 when column 3 is null, followed by a suffix of code and name.
	 * The flag passed after the type is true only when column 3 was null.
	 */
	public final Object mapRow(DatabaseConnection connection,ResultSet rs,boolean includeRes,boolean inclHist,boolean filterAlien) throws SQLException
	{
		final String treeLabel = super.readString(rs,3,false);
		int             type      = 0;
		String          title     = null;
		// With includeRes the type is 34 and no title is read. Otherwise a value of 1 in column 7
		// gives 36, and any other value gives 15. The title is then column 12, else column 13,
		// prefixed with a tab when column 14 is 1. Rows from buildListQuery carry 0 and NULL in
		// those columns, so without includeRes they get type 15 and no title.
		if(includeRes) {
			type  = 34;
			title = null;
		}
		else {
			type  = (rs.getByte(7)==1) ? 36 : 15;
			title = super.readString(rs,12,false);
			if(title==null) {
				title = super.readString(rs,13,false);
			}
			if(title!=null && rs.getInt(14)==1) {
				title = new StringBuffer().append('\t').append(title).toString();
			}
		}
		String code = super.readString(rs,8,false);
		if(code==null) {
			code = super.readString(rs,9,false);
		}
		String name = super.readString(rs,10,false);
		if(name==null) {
			name = super.readString(rs,11,false);
		}
		// Code comes from column 8 or 9 and name from column 10 or 11. Example: code "A1" with
		// name "Pump" gives " (A1, Pump)". Code "A1" with no name gives " (A1)". With neither, the
		// suffix is empty.
		String suffix;
		if(name==null) {
			suffix = (code==null) ? "" : new StringBuffer().append(" (").append(code).append(')').toString();
		}
		else {
			suffix = new StringBuffer()
				.append(" (")
				.append(StringUtils.toStringOrEmpty((Object)code)).append(", ")
				.append(name)
				.append(')').toString();
		}
		return new TypedLabel(rs.getInt(1),
		                new StringBuffer()
		                	.append((treeLabel==null) ? StringUtils.toStringOrEmpty((Object)super.readString(rs,5,false)) : treeLabel)
		                	.append(suffix).toString(),
		                rs.getInt(6),
		                (byte)type,
		                treeLabel==null,
		                title,null);
	}

	public final Result updateDndData(
		DatabaseConnection connection, int groupId,
		int oldParentId,int oldPosition,int newPosition,
		int newParentId,String messageKey)
	{
		// The three updates are passed on only when the old parent group exists. Example: moving
		// the entry at position 1 out of a parent with positions 0–3 lowers positions 2 and 3 to 1
		// and 2. In the new parent, positions at or above newPosition rise by one, freeing that
		// slot for the moved row.
		Result result =super.checkParentExists(connection,"tResourceGroup", oldParentId);
		if(!result.hasMessages()) {
			final String qryUpOld = 
				"UPDATE tResourceTree SET fPosition=fPosition-1 WHERE fParentResourceGroup_ID=? AND fPosition>?";
			final String qryUpNew =
				"UPDATE tResourceTree SET fPosition=fPosition+1 WHERE fParentResourceGroup_ID=? AND fPosition>=?";
			final String qryNew =
				"UPDATE tResourceTree SET fParentResourceGroup_ID=?,fPosition=? WHERE fResourceGroup_ID=?";
			result = super.fetchOrCreate(
				connection,qryUpOld,qryUpNew,qryNew,groupId,oldParentId,oldPosition,newPosition,newParentId);
		}
		return result;
	}

	public final Result checkLockedObject(
		DatabaseConnection connection,int resourceGroupId,String messageKey)
	{
		return super.getLockInfo(connection,
			"tResourceTree","fResourceGroup_ID",resourceGroupId,messageKey,false);
	}

	protected final String buildListQuery(int languageId,int treeType)
	{
		// The languageId argument filters vResourceGroup, while tResourceGroup_T is joined in the
		// language from getLanguageId(). Deleted groups are left out.
		return new StringBuffer()
			.append("SELECT tResourceTree.fResourceGroup_ID,")
				.append("vResourceGroup.fLanguage_ID,")
				.append("vResourceGroup.fShortText,")
				.append("tResourceGroup_T.")
				.append("fLanguage_ID,")
				.append("tResourceGroup_T.")
				.append("fShortText,")
				.append("tResourceTree.fParentResourceGroup_ID,")
				.append("0,NULL,NULL,NULL,NULL,NULL,NULL,0")
			.append(" FROM tResourceTree,")
				.append("vResourceGroup,tResourceGroup_T")
			.append(" WHERE tResourceTree.fResourceGroup_ID=")
				.append("vResourceGroup.fID")
			.append(" AND vResourceGroup.fLanguage_ID=")
				.append(languageId)
			.append(" AND vResourceGroup.fID=")
				.append("tResourceGroup_T.fID")
			.append(" AND tResourceGroup_T.fLanguage_ID=")
				.append(super.getLanguageId())
			.append(" AND vResourceGroup.fIsDeleted=0")
			.append(" ORDER BY tResourceTree.")
				.append("fParentResourceGroup_ID,tResourceTree.")
				.append("fPosition")
			.toString();
	}

	protected final String readColumn(int languageId,int treeType)
	{
		return buildListQuery(languageId,treeType);
	}

	protected final String getEntityName()
	{
		return "ResourceTree";
	}

	public final Result lockObject(
		DatabaseConnection connection, int id, String messageKey,
		boolean root,boolean filterAlien)
	{
		return super.lockRow(connection,
			"tResourceTree","fResourceGroup_ID",id,messageKey,root,filterAlien);
	}
}
