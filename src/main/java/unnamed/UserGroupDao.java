/*
 * Loads and saves user groups, pairing each row of the view vUserGroup with its tUserGroup_T
 * translation in the session language. readColumn builds the query, and mapRow turns each row into
 * a ListItemNode, looking up manual, process-map and authority names with extra queries and, when
 * asked, loading member users through the inner mapper. insertObject and saveTexts write the group
 * row and its texts, then pass the result to insertUserLinks, which adds tUserGroupUser rows.
 * Child set 0 is the member list; higher sets come from the superclass.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** DAO für Anwendergruppen
 */
public final class UserGroupDao extends TextRecordSource
{
	/**
	 * Its inner row mapper reads a group's members; getChild also returns it as child set 0.
	 */
	private final IdValueRowMapper mapper;

	public UserGroupDao(LanguageSettings languageSettings)
	{
		super(languageSettings, "tUserGroup_T");
		mapper = new IdValueRowMapper(new CachingLoader(languageSettings, true));
	}

	public final Object mapRow(DatabaseConnection stmt, ResultSet rs, boolean fillInnerData, boolean fillFiles, boolean fillTextResources) throws SQLException
	{
		// Column numbers follow readColumn: the view text wins, and the tUserGroup_T text in
		// columns 4 and 6 is used only when the view value is null.
		String dbText = readString(rs, 3, false); // vUserGroup.fShortText
		String longText = readString(rs, 5, false);
		int idManual=StringUtils.toInt(rs.getObject(8)); // vUserGroup.fMaual_ID;
		int idProcessMap=StringUtils.toInt(rs.getObject(9)); // vUserGroup.fProcessMap_ID;
		int idAuthority=StringUtils.toInt(rs.getObject(10)); // vUserGroup.fAuthority_ID;
		int languageId=rs.getInt(2);

		// Both the row language and the session language may match, and this ordering puts the row
		// language first: row 2 with session 5 sorts ASC (2, 5), row 7 with session 5 sorts DESC
		// (7, 5). extractString relies on that order.
		String where=" ORDER BY fLanguage_ID "+(languageId<getLanguageId()? "ASC" : "DESC");

		// A negative manual, process-map or authority id skips its lookup and stores null as the
		// name.
		ListItemNode df=new ListItemNode(rs.getInt(1), getColumnName(languageId),
				// prefer database column Short Text
				dbText==null ? readString(rs, 4, false) : dbText, // vUserGroup.fShortText, else tUserGroup_T.fShortText
				// long text
				longText==null ? readString(rs, 6, false) : longText, // vUserGroup.fLongText, else tUserGroup_T.fLongText
				fillInnerData,
				rs.getInt(7)==1, // get delete icon
				// dropdown info, pre-buffered data
				idManual, // manual ID
				idManual<0 ? null :extractString(stmt.queryList("SELECT fShortText FROM tManual_T WHERE fID="+idManual+" AND (fLanguage_ID="+languageId+" OR fLanguage_ID="+getLanguageId()+")"+where)),
				idProcessMap, // process-map ID
				idProcessMap<0 ? null :extractString(stmt.queryList("SELECT fName FROM tProcessMap_T WHERE fID="+idProcessMap+" AND (fLanguage_ID="+languageId+" OR fLanguage_ID="+getLanguageId()+")"+where)),
				idAuthority, // authority ID
				idAuthority<0 ? null :extractString(stmt.queryList("SELECT fName FROM tAuthority_T WHERE fID="+idAuthority+" AND (fLanguage_ID="+languageId+" OR fLanguage_ID="+getLanguageId()+")"+where)));
		if (fillFiles)
		{ // load the group's users
			AbstractRowMapper reader=mapper.inner;
			Result r;
			// The group id selects its members; any message from the query is raised as an
			// SQLException, so a failed member load fails the whole row.
			if ((r=stmt.executeQueryWithMode(reader.readColumn(-1, df.id), reader, false, false, fillTextResources)).hasMessages())
				throw new SQLException(StringUtils.joinWithBr(r.messages));
			Vector users;
			if ((users=r.getRows())!=null)
			{
				// The children array is sized to the row count before each row is cast into its
				// slot.
				df.setChildren(users.size());
				for (int i=0;i<users.size();++i)
					df.children[i] = (UserOrGroupKey)users.elementAt(i);
			}
		}
		// With text resources, the result of readTranslations is returned instead of df.
		if (fillTextResources)
			return readTranslations(stmt, df, "tUserGroup_T");
		return df;
	}

	/** Keine Sets
	 * @return leeres Ergebnis
	 */
	public final Result countSets(DatabaseConnection stmt, int idParent, int idUserCompetence)
	{
		return new Result();
	}

	/** löscht eine  Datenbank-Zeile
	 */
	public final Result deleteObject(DatabaseConnection stmt, int languageId, String whereClause)
	{
		Result r;
		// The update runs only when deleteElement reported no messages; it sets fIsDeleted=1, and
		// the list query in readColumn filters on fIsDeleted=0.
		if ((r=deleteElement(stmt,"tUserGroup", languageId, true)).hasMessages());
		else r=stmt.execute2("UPDATE tUserGroup SET fIsDeleted=1 WHERE fID="+languageId, true);
		return r;
	}

	protected final int getSetCount(boolean inner)
	{
		// Adds the member set in front of the superclass's sets.
		return 1+super.getSetCount(inner);
	}

	protected final AbstractRowMapper getChild(int i)
	{
		// Index 0 is the member mapper; every other index goes unchanged to the superclass.
		return i==0 ? mapper : super.getChild(i);
	}

	protected final void onVisit(Object df, int i, int count)
	{
		// For set 0, onVisit must size the children array before onVisitPair fills its slots.
		if (i==0)
			((ListItemNode)df).setChildren(count);
		else
			super.onVisit(df, i, count);
	}

	protected final void onVisitPair(Object df, Object child, int i, int index)
	{
		if (i==0)
			((ListItemNode)df).children[index] = (UserOrGroupKey)child;
		else
			super.onVisitPair(df, child, i, index);
	}

	protected final String readColumn(int languageId, int branchId)
	{
		// A branchId of 0 or more returns that one group, even if it is flagged deleted; -1
		// returns every group not deleted, sorted by the view's short text.
		return "SELECT "+
		// 	1= ID,	  2=Language_ID, 3. TextEn, 		4. Text,		5. Beschreibung_EN 6. Beschreibung_T 7.fIsDeleted
		"vUserGroup.fID,vUserGroup.fLanguage_ID,vUserGroup.fShortText,tUserGroup_T.fShortText,vUserGroup.fLongText,tUserGroup_T.fLongText,vUserGroup.fIsDeleted,"+
		// fManual_ID, fProcessMap_ID, fAuthority_ID
		"vUserGroup.fManual_ID,vUserGroup.fProcessMap_ID,vUserGroup.fAuthority_ID FROM vUserGroup,tUserGroup_T"+
		" WHERE vUserGroup.fLanguage_ID="+languageId+" AND vUserGroup.fID=tUserGroup_T.fID AND tUserGroup_T.fLanguage_ID="+getLanguageId()+
		(branchId>-1 ? " AND vUserGroup.fID="+branchId : " AND vUserGroup.fIsDeleted=0 ORDER BY vUserGroup.fShortText") ;
	}

	protected final String getEntityName()
	{
		return "UserGroup";
	}

	/** neue Datenbank-Zeile
	 */
	protected final Result insertObject(DatabaseConnection stmt, LocalizedEntity df)
	{
		Result r;
		if (df instanceof ListItemNode)
		{
			ListItemNode df2=(ListItemNode)df;
			r=null;
			final String sql="INSERT INTO tUserGroup (fID,fProcessMap_ID,fManual_ID,fAuthority_ID,fIsDeleted) VALUES (?,?,?,?,0)";
			PreparedStatement insert = null;
			try
			{
				insert=stmt.prepareStatement(sql);
				// columnIndex holds the process-map id, rowIndex the manual id and level the
				// authority id, the same mapping saveTexts uses.
				setIntParam(insert, df2.columnIndex, 2);
				setIntParam(insert, df2.rowIndex, 3);
				setIntParam(insert, df2.level, 4);
				r=executeStatement(stmt,"tUserGroup",insert,sql,null);
				r=saveTranslatedObject(stmt, r, df, "tUserGroup");
			}
			catch (SQLException e)
			{
				// On failure the error Result replaces r, and the statement is still closed below.
				r=DatabaseConnection.errorResult(0L, sql, e);
			}
			r=closeStatement(insert, r);
			// insertUserLinks does nothing when r already carries messages.
			r = insertUserLinks(stmt, df2, r);
		}
		else
			r=super.insertObject(stmt, df);

		return r;
	}



	/** Write Object's Text
	 */
	protected final Result saveTexts(DatabaseConnection stmt, LocalizedEntity df)
	{
		Result r;
		if (df instanceof ListItemNode)
		{
			final ListItemNode df2=(ListItemNode)df;
			// Text
			if ((r=super.updateTexts(stmt, df, "tUserGroup")).hasMessages());
			// Adjust IDs
			else r=stmt.execute2("UPDATE tUserGroup SET "
					+"fProcessMap_ID="+(df2.columnIndex<0 ? "NULL" : String.valueOf(df2.columnIndex))
					+",fManual_ID="+(df2.rowIndex<0 ? "NULL" : String.valueOf(df2.rowIndex))
					+",fAuthority_ID="+(df2.level<0 ? "NULL" : String.valueOf(df2.level))
					+" WHERE fID="+df.id, false);
			// Existing links are deleted and the current children reinserted, so the saved list
			// replaces the old membership.
			if (!r.hasMessages())
				r=stmt.execute2("DELETE FROM tUserGroupUser WHERE fUserGroup_ID="+df.id, false);
			r =insertUserLinks(stmt, df2, r);
		}
		else
			r=super.saveTexts(stmt, df);
		return r;
	}

	private Result insertUserLinks(DatabaseConnection stmt, ListItemNode df, Result previous)
	{
		Result r=previous;
		// With a failed previous result or no children, previous is returned unchanged.
		if ((previous==null || !previous.hasMessages()) && df!=null && df.getChildCount()>0)
		{ // insert Child User Links
			final String sql="INSERT INTO tUserGroupUser (fID,fUserGroup_ID,fUser_ID) VALUES (?,?,?)";
			PreparedStatement insert=null;
			Result previousInsert=null;
			try
			{
				insert=stmt.prepareStatement(sql);
				// The group id is bound once; only parameter 3 changes for each user.
				insert.setInt(2, df.id);
				for (int i=0;i<df.getChildCount();++i)
				{
					UserOrGroupKey dfUser=df.getChild(i);

					// Each user must exist in tUser before its link is inserted; a missing user
					// ends the loop with a type-11 result naming that user.
					if ((r=stmt.queryList("SELECT COUNT(*) FROM tUser WHERE fID="+dfUser.key)).hasMessages())
						break;
					else if (StringUtils.toInt(r.firstValue())<1)
					{
						// die Benutzerkennung existiert nicht in der Datenbank
						r.data=null;
						assignColumn(r, "X3UserD00");
						r.addMessageWithFirstArg(dfUser.toString());
						r.type=(byte)11;
						break;
					}
					insert.setInt(3, dfUser.key);
					if ((r=executeStatement(stmt,"tUserGroupUser",insert,sql,previousInsert)).hasMessages())
						break;
					// The last successful insert result is passed on to the next executeStatement
					// call.
					previousInsert=r;
				}
			}
			catch (SQLException e)
			{
				r=DatabaseConnection.errorResult(0L, sql, e);
			}
			r=closeStatement(insert, r);
		}
		return r;
	}

	private static String extractString(Result r) throws SQLException
	{
		if (r.hasMessages())
			throw new SQLException(StringUtils.joinWithBr(r.messages));
		String s=StringUtils.toTrimmedString(r.firstValue());
		// If the first value is null and a second row exists, that row's value is used, which is
		// the session-language name under the ordering set in mapRow.
		return s==null && r.getRows()!=null && r.getRows().size()>1 ? StringUtils.toTrimmedString(r.getRows().elementAt(1)) : s;
	}
}
