/*
 * Stores manual groups, each kept as a translated row in tManualGroup and as a node in tManualTree
 * that holds its parent and sibling position. Inserting appends a group as the last child of its
 * parent. Deleting marks the group deleted, sets its position to -1 and moves later siblings down.
 * Undeleting puts it back at a given or last position and moves siblings up. Drag and drop moves a
 * node between parents. The position changes of delete and undelete run in one transaction,
 * synchronized on the store, so two of them through the same instance do not interleave.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class ManualGroupStore extends BaseDao {
	
	public ManualGroupStore(LanguageSettings settings) {
		super(settings);
	}
	
	/**
	 * Selects one group in one language together with its parent, read from the tree row of the
	 * same ID.
	 */
	protected final String readColumn(int languageId, int objectId) {
		return new StringBuffer()
			.append("SELECT vManualGroup.fID,vManualGroup.fLanguage_ID,vManualGroup.fShortText,vManualGroup.fLongText,vManualGroup.fIsDeleted,tManualTree.fParentManualGroup_ID FROM vManualGroup,tManualTree WHERE tManualTree.fManualGroup_ID=").append(objectId)
			.append(" AND vManualGroup.fID=").append(objectId)
			.append(" AND vManualGroup.fLanguage_ID=").append(languageId)
			.toString();
	}
	
	protected final String getEntityName() {
		return "ManualGroup";
	}
	
	/**
	 * With refresh, the row is locked first and the lock owner is copied onto the loaded result;
	 * if locking fails, the lock result is returned instead of the object.
	 */
	public final Result getObject(DatabaseConnection connection, int languageId, int objectId, String group, String queue, boolean refresh) {
		Result temp;
		if (refresh) {
			// keep the lock owner of the row for the loaded object
			if (!(temp = super.lockRowById(connection, "tManualGroup", objectId, queue, false, false)).hasMessages()) {
				String queue2 = temp.user;
				temp = super.getObjectFor(connection, objectId, languageId);
				temp.user = queue2;
			}
		} else
			temp = super.getObjectFor(connection, objectId, languageId);
		return temp;
	}
	
	public final Result lockObject(DatabaseConnection connection, int groupId, String queue, boolean remote, boolean exclusive) {
		return super.lockRowById(connection, "tManualGroup", groupId, queue, remote, exclusive);
	}
	
	public final Result checkLockedObject(DatabaseConnection connection, int groupId, String queue) {
		return super.getLockInfo(connection, "tManualGroup", groupId, queue, false);
	}
	
	protected final Result insertObject(DatabaseConnection connection, LocalizedEntity record)
	{
		// The entry's priority holds the parent group ID, both for the parent check and for the
		// tree row.
		PrioritizedEntry entry = (PrioritizedEntry) record;
		Result outcome;
		if ((outcome = super.checkParentExists(connection, "tManualGroup", entry.priority)).hasMessages())
			return outcome;
		outcome = connection.queryList(new StringBuffer("SELECT MAX(fPosition) FROM tManualTree WHERE fParentManualGroup_ID=").append(entry.priority).toString());
		if (outcome.hasMessages())
			return outcome;
		int refId = StringUtils.toInt(outcome.firstValue());
		// The new position is one past the highest sibling position and never below 0; for
		// example, a highest sibling at 3 gives 4.
		int pos = Math.max(0, refId + 1);
		String sql = "INSERT INTO tManualGroup (fID,fIsDeleted) VALUES (?,0)";
		
		PreparedStatement pst = null;
		Result inserted;
		try {
			pst = connection.prepareStatement(sql);
			Result created;
			if (!(created = BaseDao.executeStatement(connection, "tManualGroup", pst, sql, null)).hasMessages())
				created = super.saveTranslatedObject(connection, created, record, "tManualGroup");
			// the new group is appended as last child of its parent
			if (!(inserted = BaseDao.closeStatement(pst, created)).hasMessages()) {
				sql = "INSERT INTO tManualTree (fID,fManualGroup_ID,fParentManualGroup_ID,fPosition) VALUES (?,?,?,?)";
				(pst = connection.prepareStatement(sql)).setInt(2, StringUtils.toInt(inserted.firstValue()));
				pst.setInt(3, entry.priority);
				pst.setInt(4, pos);
				inserted = BaseDao.executeStatement(connection, "tManualTree", pst, sql, null);
			}
		} catch (SQLException ex) {
			// A statement failure becomes an error result that carries the SQL, and the statement
			// is closed on return either way.
			inserted = DatabaseConnection.errorResult(0L, sql, ex);
		}
		return BaseDao.closeStatement(pst, inserted);
	}
	
	/**
	 * The checks run in order, each only when the previous one gave no messages: the base delete
	 * check, no undeleted children, no foreign lock on the tree node, and then reading the parent
	 * and position needed to close the gap.
	 */
	public final Result deleteObject(DatabaseConnection connection, int refId, String queue) {
		Result temp;
		// a group with undeleted children cannot be deleted
		if (!(temp = super.deleteElement(connection, "tManualGroup", refId, true)).hasMessages()
			&& !(temp = connection.queryList(new StringBuffer("SELECT COUNT(*) FROM tManualTree,tManualGroup WHERE tManualTree.fParentManualGroup_ID=").append(refId)
				.append(" AND tManualTree.fManualGroup_ID=tManualGroup.fID")
				.append(" AND tManualGroup.fIsDeleted=0").toString())).hasMessages()
			&& StringUtils.toInt(temp.firstValue()) > 0) {
			// When undeleted children remain, the result's data is cleared and the result is
			// turned into an error.
			temp.data = null;
			super.assignColumn(temp, "X3Empty00");
			super.failActualize(temp);
		}
		// a tree node locked by another user cannot be deleted
		if (!temp.hasMessages() && !(temp = super.getLockInfo(connection, "tManualTree", "fManualGroup_ID", refId, queue, false)).hasMessages()
			&& temp.user != null) {
			// The lock owner becomes the message argument, and the result type is set to 11.
			temp.data = null;
			super.assignColumn(temp, "X3NodeL00");
			temp.addMessageWithFirstArg(temp.user);
			temp.type = (byte) 11;
		}
		if (!temp.hasMessages())
			temp = connection.query(new StringBuffer("SELECT fParentManualGroup_ID,fPosition FROM tManualTree WHERE fManualGroup_ID=").append(refId).toString());
		if (!temp.hasMessages()) {
			Vector finPos = temp.getRows();
			synchronized (this) {
				connection.setAutoCommit(false);
				// mark as deleted, take it out of the order and close the gap among the siblings
				if (!(temp = connection.execute2(new StringBuffer("UPDATE tManualGroup SET fIsDeleted=1 WHERE fID=").append(refId).toString(), true)).hasMessages()
					&& !(temp = connection.execute2(new StringBuffer("UPDATE tManualTree SET fPosition=-1 WHERE fManualGroup_ID=").append(refId).toString(), true)).hasMessages()
					&& finPos != null && !finPos.isEmpty() && finPos.elementAt(0) instanceof Vector) {
					// The gap is closed only if the parent and position row was found. For
					// example, deleting the child at position 2 among positions 0 to 4 moves 3 and
					// 4 to 2 and 3; the deleted node already sits at -1 and is not matched.
					Vector finPos2 = (Vector) finPos.elementAt(0);
					temp = connection.execute2(new StringBuffer("UPDATE tManualTree SET fPosition=fPosition-1 WHERE fParentManualGroup_ID=").append(finPos2.elementAt(0))
						.append(" AND fPosition>=").append(finPos2.elementAt(1))
						.toString(), false);
				}
				// Any failure rolls back all three updates, and autocommit is switched back on in
				// both cases.
				if (temp.hasMessages())
					connection.rollback();
				else
					connection.commit();
				connection.setAutoCommit(true);
			}
		}
		return temp;
	}
	
	public final Result checkObject(DatabaseConnection connection, Persistable p) {
		if (p instanceof IntShortPairList)
			return super.saveSortOrder(
				connection,
				(IntShortPairList) p,
				"UPDATE tManualTree SET fPosition=? WHERE fManualGroup_ID=?",
				"UPDATE tManual SET fPosition=? WHERE fID=?");
		else
			return super.checkObject(connection, p);
	}
	/**
	 * The columns map to ID, language, short text, long text, deleted flag and parent ID, and
	 * translations from tManualGroup_T are then added.
	 */
	public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean keepConnected, boolean remote, boolean flag) throws SQLException {
		return super.readTranslations(connection, new PrioritizedEntry(
				rs.getInt(1),
				super.getColumnName(rs.getInt(2)),
				super.readString(rs, 3, false),
				super.readString(rs, 4, false),
				keepConnected, rs.getInt(5) == 1,
				rs.getInt(6)
			),
			"tManualGroup_T");
	}
	
	/**
	 * The parent is read first, and a missing tree row yields an error of type 21. The parent must
	 * not be deleted itself. The repositioning and the undelete then run in one transaction.
	 */
	public final Result undeleteObject(DatabaseConnection connection, int refId, short pos) {
		Result result;
		String refId3 = null;
		if (!(result = connection.queryList(new StringBuffer("SELECT fParentManualGroup_ID FROM tManualTree WHERE fManualGroup_ID=").append(refId).toString())).hasMessages()
			&& (refId3 = StringUtils.toTrimmedString(result.firstValue())) == null) {
			result = new Result();
			result.addMessageAndPlaceholder("The deleted element doesn't exist any more!", "X6Mapp34");
			result.type = (byte) 21;
		}
		// the parent must not be deleted itself
		if (!result.hasMessages() && !(result = connection.queryList(
			new StringBuffer("SELECT fIsDeleted FROM tManualGroup WHERE fID=").append(refId3).toString())).hasMessages()
			&& StringUtils.toInt(result.firstValue()) == 1) {
			result.data = null;
		    super.assignColumn(result, "X3DelPa01");
		    super.failActualize(result);
		}
		if (!result.hasMessages()) {
			String refId2 = refId3;
			int refId4 = refId;
			short pos2 = pos;
			synchronized (this) {
				connection.setAutoCommit(false);
				// a negative position appends the group at the end
				if (pos2 < 0) {
					result = connection.queryList(
							new StringBuffer("SELECT MAX(fPosition) FROM tManualTree WHERE fParentManualGroup_ID=").append(refId2).toString());
					// For example, a highest sibling at 4 gives the group position 5.
					pos2 = (short) (StringUtils.toInt(result.firstValue()) + 1);
				} else
					result =
						connection.execute2(
							new StringBuffer("UPDATE tManualTree SET fPosition=fPosition+1 WHERE fParentManualGroup_ID=").append(refId2).append(" AND fPosition>=").append(pos2).toString(),
							false);
				if (!result.hasMessages())
					result = connection.execute2(
							new StringBuffer("UPDATE tManualTree SET fPosition=").append(pos2).append(" WHERE fManualGroup_ID=").append(refId4).toString(), true);
				if (!result.hasMessages())
					result = super.undeleteElement(connection, "tManualGroup", refId4, "X0UndoD12");
				if (result.hasMessages())
					connection.rollback();
				else
					connection.commit();
				connection.setAutoCommit(true);
			}
		}
		return result;
	}
	
	/**
	 * The target parent must exist. The three statements close the gap after the old position
	 * under the old parent, open a gap at the new position under the new parent, and move the node
	 * there.
	 */
	public final Result updateDndData(DatabaseConnection connection, int groupId, int parentId, int position, int previousParentId, int previousPosition, String queue) {
		Result result;
		if (!(result = super.checkParentExists(connection, "tManualGroup", parentId)).hasMessages())
			result = super.fetchOrCreate(connection,
				"UPDATE tManualTree SET fPosition=fPosition-1 WHERE fParentManualGroup_ID=? AND fPosition>?",
				"UPDATE tManualTree SET fPosition=fPosition+1 WHERE fParentManualGroup_ID=? AND fPosition>=?",
				"UPDATE tManualTree SET fParentManualGroup_ID=?,fPosition=? WHERE fManualGroup_ID=?",
				groupId, parentId, position, previousParentId, previousPosition);
		return result;
	}
	
	/**
	 * The base delete check runs with false before the texts are updated; if it fails, it is
	 * turned into an error and no texts are written.
	 */
	protected final Result saveTexts(DatabaseConnection connection, LocalizedEntity record) {
		Result result;
		if ((result = super.deleteElement(connection, "tManualGroup", record.id, false)).hasMessages())
			super.failActualize(result);
		if (result.hasMessages())
			return result;
		return super.updateTexts(connection, record, "tManualGroup");
	}
}
