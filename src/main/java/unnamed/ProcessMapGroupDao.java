package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for ProcessMapGroup.
 */
public final class ProcessMapGroupDao extends BaseDao {

  /**
   * Creates the DAO
   * @param ls language settings
   */
  public ProcessMapGroupDao(final LanguageSettings ls) {
    super(ls);
  }

  /**
   * Creates a gLocalizedRecord dependant on the result set row.
   * Fetches additionally the parent node id.
   *
   * @param con the database connection
   * @param rs the result set
   * @param hasEntities if the result set has entities columns
   * @param isActive if the result set has isActive column
   * @param hasRank if the result set has rank column
   * @return record the localized record the record dependant to the result set row
   * @throws SQLException forwarded from the server
   */
  public Object mapRow(final DatabaseConnection con, final ResultSet rs, final boolean hasEntities,
      final boolean isActive, final boolean hasRank) throws SQLException {
    // Columns follow buildSelectQuery: 1 id, 2 language, 3 short text, 4 long text, 5 deleted flag
    // (1 means set), 6 parent group id.
    final RankedEntry entry = new RankedEntry(rs.getInt(1), super.getColumnName(rs.getInt(2)), super.readString(rs, 3,
        false), super.readString(rs, 4, false), hasEntities, rs.getInt(5) == 1, rs.getInt(6));
    return readTranslations(con, entry, "tProcessMapGroup_T");
  }

  /**
   * Read the chosen action group, optionally locking it first
   * @param con the database connection to use
   * @param langId the language identifier
   * @param id the action group id
   * @param pwd the user sessions key (not used)
   * @param user the user requesting the lock
   * @param lock whether the group is locked before reading
   * @return Result result object with non-null data if there was no database error
   */
  public Result getObject(final DatabaseConnection con, final int langId, final int id, final String pwd, final String user, final boolean lock) {
	  Result rs;
	  if (lock) {
		  // The group is read only when the lock succeeded. Otherwise the lock result and its
		  // messages are returned.
		  if (!(rs = super.lockRowById(con, "tProcessMapGroup", id, user, false, false)).hasMessages()) {
			  // keep the lock holder of the lock result on the read result
			  final String lockUser = rs.user;
			  rs = super.getObjectFor(con, id, langId);
			  rs.user = lockUser;
		  }
	  } else {
		  // Reads without taking or checking any lock.
		  rs = super.getObjectFor(con, id, langId);
	  }
    return rs;
  }

  /**
   * Read the chosen action group with sessions locking
   * @param con the database connection to use
   * @param id the action group id
   * @param pwd the user sessions key
   * @return Result result object with non-null data if there was no database error
   */
  public Result checkLockedObject(final DatabaseConnection con, final int id, final String pwd) {
    // The lock is taken with the session key instead of a user name.
    return super.getLockInfo(con, "tProcessMapGroup", id, pwd, false);
  }

  /**
   * Load and lock single group
   * @param con the database connection to use
   * @param id the group identifier
   * @return Result result object with non-null data if there was no database error
   */
  public Result lockObject(final DatabaseConnection con, final int id, final String user,
          final boolean attach, final boolean unique) {
    return super.lockRowById(con, "tProcessMapGroup", id, user, attach, unique);
  }

  /**
   * Delete direct group
   *
   * @param con the database connection to use
   * @param id the group identifier
   * @param user group user
   * @return Result object without data if there was no database error, and non-null error info otherwise
   */
  public Result deleteObject(final DatabaseConnection con, final int id, final String user) {
    Result rs = null;
    // Deletion is refused when the lock check fails or when the group still has children that are
    // not deleted. The join skips children already marked deleted.
    if (!(rs = super.deleteElement(con, "tProcessMapGroup", id, true)).hasMessages() &&
        !(rs = con.queryList("SELECT COUNT(*) FROM tProcessMapTree,tProcessMapGroup WHERE tProcessMapTree." +
            "fParentProcessMapGroup_ID=" + id + " AND tProcessMapTree.fProcessMapGroup_ID=tProcessMapGroup.fID" +
            " AND tProcessMapGroup.fIsDeleted=0")).hasMessages() && StringUtils.toInt(rs.firstValue()) > 0) {
      rs.data = null;
      super.assignColumn(rs, "X3Empty00");
      super.failActualize(rs);
    }
    // Deletion is next refused when another user holds the tree node. The holder's name is added
    // to the messages and the type is set to 11.
    if (!rs.hasMessages() && !(rs = super.getLockInfo(con, "tProcessMapTree", "fProcessMapGroup_ID", id, user, false)).
      hasMessages() && rs.user != null) {
      rs.data = null;
      super.assignColumn(rs, "X3NodeL00");
      rs.addMessage(rs.user);
      rs.type = (byte) 11;
    }
    if (!rs.hasMessages()) {
      // The parent and the old position are read now, because the update below overwrites the
      // position with -1.
      rs = con.query("SELECT fParentProcessMapGroup_ID,fPosition FROM tProcessMapTree WHERE fProcessMapGroup_ID=" + id);
    }
    if (!rs.hasMessages()) {
      final Vector rows = rs.getRows();
      // Synchronizing on this DAO keeps its delete and undelete transactions from interleaving
      // while auto-commit is off.
      synchronized (this) {
        con.setAutoCommit(false);
        // The group is marked deleted, then its position is set to -1 to take it out of the
        // sibling order. Finally, siblings at or after the old position move down, e.g. removing
        // position 2 of 0..4 turns 3 and 4 into 2 and 3.
        if (!(rs = con.execute2("UPDATE tProcessMapGroup SET fIsDeleted=1 WHERE fID=" + id, true)).hasMessages()) {
          if (!(rs = con.execute2("UPDATE tProcessMapTree SET fPosition=-1 WHERE fProcessMapGroup_ID=" + id, true)).
              hasMessages() && rows != null && !rows.isEmpty() && rows.elementAt(0) instanceof Vector) {
            final Vector pair = (Vector) rows.elementAt(0);
            rs = con.execute2("UPDATE tProcessMapTree SET fPosition=fPosition-1 WHERE fParentProcessMapGroup_ID=" +
                pair.elementAt(0) + " AND fPosition>=" + pair.elementAt(1), false);
          }
        }
        // Any failed step rolls back all the updates together.
        if (rs.hasMessages()) {
          con.rollback();
        } else {
          con.commit();
        }
        con.setAutoCommit(true);
      }
    }
    return rs;
  }

  /**
   * Get the SQL string reading one group with its parent
   *
   * @param languageId language identifier
   * @param code the group identifier
   * @return String the SQL string
   */
  protected String readColumn(final int languageId, final int code) {
    // The tree row is joined by group id to supply the parent id. The column order must match
    // mapRow.
    return "SELECT vProcessMapGroup.fID,vProcessMapGroup.fLanguage_ID,vProcessMapGroup.fShortText," +
        "vProcessMapGroup.fLongText,vProcessMapGroup.fIsDeleted,tProcessMapTree.fParentProcessMapGroup_ID" +
        " FROM vProcessMapGroup,tProcessMapTree WHERE tProcessMapTree.fProcessMapGroup_ID=" + code +
        " AND vProcessMapGroup.fID=" + code + " AND vProcessMapGroup.fLanguage_ID=" + languageId;
  }

  /**
   * Gets the name of entity
   *
   * @return String the name of entity
   */
  protected String getEntityName() {
    return "ProcessMapGroup";
  }

  /**
   * Inserts new record to database.
   * Appends the group as last child of its parent group in the tree.
   *
   * @param con the database connection to use
   * @param item data object which should be inserted
   * @return Result object with the generated id if there was no database error, error info otherwise
   */
  protected Result insertObject(final DatabaseConnection con, final LocalizedEntity item) {
    // rank carries the parent group id.
    final RankedEntry re = (RankedEntry) item;
    Result rs;
    // The parent must not be deleted. The new group goes after the highest existing sibling
    // position.
    if (!(rs = super.checkParentExists(con, "tProcessMapGroup", re.rank)).hasMessages() &&
        !(rs = con.queryList("SELECT MAX(fPosition) FROM tProcessMapTree WHERE fParentProcessMapGroup_ID=" + re.rank)).hasMessages()) {
      // Clamped to at least 0, e.g. siblings at 0..3 give position 4.
      final int toInt = Math.max(0, StringUtils.toInt(rs.firstValue()) + 1);
      String sql = "INSERT INTO tProcessMapGroup (fID,fIsDeleted) VALUES (?,0)";
      PreparedStatement ps = null;
      try {
        ps = con.prepareStatement(sql);
    	  // The group row and its texts come first, because the tree row needs the new group id
    	  // from this result.
    	  if (!(rs = BaseDao.executeStatement(con, "tProcessMapGroup", ps, sql, null)).hasMessages()) {
              rs = super.saveTranslatedObject(con, rs, item, "tProcessMapGroup");
          }
        // The first statement is closed before ps is reused for the tree insert.
        if (!(rs = BaseDao.closeStatement(ps, rs)).hasMessages()) {
          sql = "INSERT INTO tProcessMapTree (fID,fProcessMapGroup_ID,fParentProcessMapGroup_ID,fPosition) VALUES (?,?,?,?)";
          ps = con.prepareStatement(sql);
          ps.setInt(2, StringUtils.toInt(rs.firstValue()));
          ps.setInt(3, re.rank);
          ps.setInt(4, toInt);
          rs = BaseDao.executeStatement(con, "tProcessMapTree", ps, sql, null);
        }
      } catch (final SQLException se) {
        rs = DatabaseConnection.errorResult(0, sql, se);
      }
      // The last statement is closed on success and after an SQL error alike.
      rs = BaseDao.closeStatement(ps, rs);
    }
    return rs;
  }

  /**
   * Move the given group to a position below a potentially different parent.
   *
   * @param con the database connection to use
   * @param langId the current language identifier
   * @param id identifier of group to move
   * @param currentParent old parent identifier
   * @param newParent new parent identifier
   * @param position new position
   * @param tmpl not used
   * @return result object with true if there was no database error and operation succeedes, false otherwise
   */
  public Result updateDndData(final DatabaseConnection con, final int langId, final int id, final int currentParent,
	      final int newParent, final int position, final String tmpl) {
	    Result rs;
	    if (!(rs = super.checkParentExists(con, "tProcessMapGroup", id)).hasMessages()) {
	      // The three statements are: close the gap after a position, open a gap at a position,
	      // then set the new parent and position of the group.
	      return super.fetchOrCreate(con, "UPDATE tProcessMapTree SET fPosition=fPosition-1 WHERE " +
	          "fParentProcessMapGroup_ID=? AND fPosition>?", "UPDATE tProcessMapTree SET fPosition=fPosition+1 WHERE " +
	          "fParentProcessMapGroup_ID=? AND fPosition>=?", "UPDATE tProcessMapTree SET fParentProcessMapGroup_ID=?,fPosition=? " +
	          "WHERE fProcessMapGroup_ID=?", langId, id, currentParent, newParent, position);
	    }
	    return rs;
	  }

  /**
   * Updates current group.
   * Obtains lock as first.
   *
   * @param con the database connection to use
   * @param item data object for insertion
   * @return Result Object with data true if insertion was successful, false if there was no database error
   */
  protected Result saveTexts(final DatabaseConnection con, final LocalizedEntity item) {
    // obtaining lock for session
    Result rs;
    // The texts are updated only when the lock check passes.
    if ((rs = super.deleteElement(con, "tProcessMapGroup", item.id, false)).hasMessages()) {
      super.failActualize(rs);
    }
    if (!rs.hasMessages()) {
      rs = super.updateTexts(con, item, "tProcessMapGroup");
    }
    return rs;
  }

  /**
   * Undeletes the group with passed position
   * Stores group back to main grid.
   *
   * @param con the database connection to use
   * @param id identifier of undeleted element
   * @param position new position, -1 for last sibling component
   * @return result object with true if there was no database error and operation succeedes, false otherwise
   */
  public Result undeleteObject(final DatabaseConnection con, final int id, final short position) {
    String row = null;
    Result rs;
    short pos = position;
    // A missing tree row means the group is gone and yields type 21.
    if (!(rs = con.queryList("SELECT fParentProcessMapGroup_ID FROM tProcessMapTree WHERE fProcessMapGroup_ID=" + id)).
        hasMessages() && (row = StringUtils.toTrimmedString(rs.firstValue())) == null) {
      (rs = new Result()).addMessageAndPlaceholder("The deleted element doesn't exist any more!", "X6Mapp34");
      rs.type = (byte) 21;
    }

    // Undelete is refused while the parent group is still marked deleted.
    if (!rs.hasMessages() && !(rs = con.queryList("SELECT fIsDeleted FROM tProcessMapGroup WHERE fID=" + row)).
        hasMessages() && StringUtils.toInt(rs.firstValue()) == 1) {
      rs.data = null;
      super.assignColumn(rs, "X3DelPa01");
      super.failActualize(rs);
    }
    if (!rs.hasMessages()) {
      synchronized (this) {
        con.setAutoCommit(false);
        // A negative position appends after the last sibling as max + 1. Otherwise siblings at or
        // after pos move up, e.g. pos 1 among 0..2 turns 1 and 2 into 2 and 3.
        if (pos < 0) {
          rs = con.queryList("SELECT MAX(fPosition) FROM tProcessMapTree WHERE fParentProcessMapGroup_ID=" + row);
          pos = (short) (StringUtils.toShort(rs.firstValue()) + 1);
        } else {
          rs = con.execute2("UPDATE tProcessMapTree SET fPosition=fPosition+1 WHERE fParentProcessMapGroup_ID=" + row +
              " AND fPosition>=" + pos, false);
        }
        if (!rs.hasMessages()) {
          rs = con.execute2("UPDATE tProcessMapTree SET fPosition=" + pos + " WHERE fProcessMapGroup_ID=" + id, true);
        }
        if (!rs.hasMessages()) {
          // The deleted flag is cleared last, inside the same transaction as the position changes.
          rs = super.undeleteElement(con, "tProcessMapGroup", id, "X0UndoD12");
        }
        if (rs.hasMessages()) {
          con.rollback();
        } else {
          con.commit();
        }
        con.setAutoCommit(true);
      }
    }
    return rs;
  }
}
