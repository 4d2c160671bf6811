/*
 * Loads key figure groups as a tree. The latest non-deleted version of every key figure is read
 * with its unit, then the group tree is read through the tree loader, and the key figure rows are
 * added to it before the tree is built. Locks, lock checks and sort-order saves work on
 * tKeyFigureTree under group key 0. mapRow and readColumn return null here, so rows are mapped
 * through keyFigureLoader.
 */
package unnamed;

import java.sql.ResultSet;

public final class KeyFigureGroupStore extends AbstractDbObjectStore implements QueryExecutor {
	
	private final KeyFigureTreeDao keyFigureLoader;
	
	public KeyFigureGroupStore(LanguageSettings settings) {
		super(settings);
		keyFigureLoader = new KeyFigureTreeDao(settings);
	}
	
	public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean keepConnected, boolean remote, boolean flag) {
		return null;
	}
	
	protected final String getEntityName() {
		return "KeyFigureGroup";
	}
	
	protected final String readColumn(int idx, int objectKind) {
		return null;
	}
	
	/**
	 * With emptyIfNull, the tree is locked first and the lock owner is kept, and a failed lock is
	 * returned as it is. Otherwise res starts as null, so the load always runs. The key figure
	 * query runs before the tree query, and a failed key figure query is returned in place of the
	 * tree. The owner is copied only onto a result without messages.
	 */
	public final Result getViewObject(DatabaseConnection connection, int languageId, int groupId, boolean flag, boolean readLock, boolean writeLock, boolean fetchAll, String queue, boolean emptyIfNull) {
		String user = null;
		Result res;
		if (emptyIfNull) {
			if (!(res = super.lockRow(connection, "tKeyFigureTree", "fKeyFigureGroup_ID", 0, queue, false, false)).hasMessages())
				user = res.user;
		} else
			res = null;
		// load the key figures and the group tree, then hang the key figures into the tree
		Result figures;
		if ((res == null || !res.hasMessages())
			&& !(res = (figures = execute(connection, languageId, true, false, emptyIfNull)).hasMessages() ? figures
				: connection.executeQueryWithMode(keyFigureLoader.readColumn(languageId, -1), keyFigureLoader, false, true, emptyIfNull)).hasMessages()) {
			res.addAll(figures.getRows());
			// The tree is built from the tree rows and the appended key figure rows together.
			TreeBuilder.buildTree(res, null, (byte) 0, (byte) 0);
		}
		
		if (!res.hasMessages())
			res.user = user;
		return res;
	}
	
	/**
	 * Names and unit short texts are joined twice, once in languageId and once in the default
	 * language from the settings. Only rows whose version equals the highest version of their
	 * abstract key figure are kept, ordered by position. writeLock is passed to the query as its
	 * last flag.
	 */
	public final Result execute(DatabaseConnection connection, int languageId, boolean readLock, boolean tx, boolean writeLock) {
		int defaultLanguageId = super.getLanguageId();
		return connection.executeQueryWithMode(new StringBuffer()
			.append("SELECT qKeyFigure.fAbstractKeyFigure_ID,qKeyFigure.fLanguage_ID,qKeyFigure.fName,tKeyFigure_T.fLanguage_ID,tKeyFigure_T.fName,qKeyFigure.fKeyFigureGroup_ID,vUnit.fShortText,tUnit_T.fShortText,vUnit.fIsDeleted FROM qKeyFigure,qMaxKeyFigureVersion,tKeyFigure_T,vUnit,tUnit_T WHERE qKeyFigure.fIsDeleted=0 AND qKeyFigure.fVersion=qMaxKeyFigureVersion.fVersion AND qKeyFigure.fAbstractKeyFigure_ID=qMaxKeyFigureVersion.fAbstractKeyFigure_ID AND qKeyFigure.fLanguage_ID=")
			.append(languageId)
			.append(" AND qKeyFigure.fID=tKeyFigure_T.fID").append(" AND tKeyFigure_T.fLanguage_ID=").append(defaultLanguageId)
			.append(" AND qKeyFigure.fUnit_ID=vUnit.fID AND vUnit.fLanguage_ID=").append(languageId)
			.append(" AND vUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=").append(defaultLanguageId)
			.append(" ORDER BY qKeyFigure.fPosition").toString(),
			keyFigureLoader, false, false, writeLock);
	}
	
	public final Result lockObject(DatabaseConnection connection, int groupId, String queue, boolean remote, boolean exclusive) {
		return super.lockRow(connection, "tKeyFigureTree", "fKeyFigureGroup_ID", 0, queue, remote, exclusive);
	}
	
	public final Result checkLockedObject(DatabaseConnection connection, int groupId, String queue) {
		return super.getLockInfo(connection, "tKeyFigureTree", "fKeyFigureGroup_ID", 0, queue, false);
	}
	
	/**
	 * A list of ID and position pairs is saved as a sort order, with one statement for tree
	 * positions by group and one for key figure positions by ID; any other object goes to the base
	 * check.
	 */
	public final Result checkObject(DatabaseConnection connection, Persistable p) {
		if (p instanceof IntShortPairList)
			return super.saveSortOrder(connection,
				(IntShortPairList) p,
				"UPDATE tKeyFigureTree SET fPosition=? WHERE fKeyFigureGroup_ID=?",
				"UPDATE tAbstractKeyFigure SET fPosition=? WHERE fID=?");
		else
			return super.checkObject(connection, p);
	}
}
