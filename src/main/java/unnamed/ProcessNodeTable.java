/*
 * Stores process nodes, whose texts are kept per language and whose place in the tree is a
 * tProcessTree row holding the parent node id and a position among its siblings. Inserting appends
 * a node after its last sibling. Deleting flags the node, sets its position to -1 and moves later
 * siblings down, and undeleting either appends the node or opens a gap for it. These
 * multi-statement tree changes run inside synchronized(this) with auto-commit off and end in a
 * commit or a rollback. Reads can first check access rights and lock the tProcessNode row.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database access for the process nodes and their positions in the process tree.
 *
 */
public final class ProcessNodeTable extends AbstractDbObjectStore
{

  public ProcessNodeTable(final LanguageSettings lang)
  {
    super(lang);
  }

  /**
   * Extracts the read data from the <CODE>ResultSet</CODE>.
   */
  public final Object mapRow(final DatabaseConnection db, final ResultSet rs,
      final boolean hasAllFields, final boolean needsTranslations, final boolean needsTexts)
      throws SQLException
  {
    // Column 5 equal to 1 is the deleted flag and column 6 is the parent id from tProcessTree;
    // translations from tProcessNode_T are read for every row, whatever needsTexts says.
    final ProcessNodeRecord procnode = new ProcessNodeRecord(rs.getInt(1),
        super.getColumnName(rs.getInt(2)), super.readString(rs,3, false),
        super.readString(rs,4,false), hasAllFields, rs.getInt(5)==1, rs.getInt(6));
    return super.readTranslations(db, procnode,"tProcessNode_T" );
  }

  protected final String readColumn(final int lang, final int id)
  {
    // Both tables are filtered by the same id, so only that node and its tree link are read;
    // deleted nodes are not filtered out.
    return "SELECT vProcessNode.fID,vProcessNode.fLanguage_ID,vProcessNode.fShortText,"
        +"vProcessNode.fLongText,vProcessNode.fIsDeleted,tProcessTree.fParentProcessNode_ID"
        +" FROM vProcessNode,tProcessTree WHERE tProcessTree.fProcessNode_ID="+id
        +" AND vProcessNode.fID="+id+" AND vProcessNode.fLanguage_ID="+lang;
  }

  protected final String getEntityName()
  {
    return "ProcessNode";
  }

  protected final Result insertObject(final DatabaseConnection db, final LocalizedEntity entity)
  {
    final ProcessNodeRecord newNode = (ProcessNodeRecord)entity;
    Result dbData;
    // The entity's index carries the parent node id; the insert only goes on once that parent
    // exists and the highest position among its children is known.
    dbData = super.checkParentExists(db,"tProcessNode", newNode.index);
    if (!dbData.hasMessages()) dbData = db.queryList("SELECT MAX(fPosition) FROM tProcessTree"
        +" WHERE fParentProcessNode_ID="+newNode.index);
    if (!dbData.hasMessages())
    {
      // The new node goes after the last sibling: a highest position of 4 gives 5, and any value
      // below -1 is raised to 0.
      final int position = Math.max(0,StringUtils.toInt(dbData.firstValue())+1);

      // enter general data for the new node
      String sql = "INSERT INTO tProcessNode (fID,fIsDeleted,fHasOwnACL) VALUES (?,0,0)";
      PreparedStatement statement = null;
      Result state;
      try
      {
        statement = db.prepareStatement(sql);
        // No parameters are bound for this insert; the table name goes to executeStatement, and
        // the translations are saved only when this insert reported no messages.
        Result nodeState = AbstractDbObjectStore.executeStatement(db,"tProcessNode", statement, sql,null);
        if (!nodeState.hasMessages()) nodeState = super.saveTranslatedObject(db,nodeState,entity,"tProcessNode");

        // enter the links to the parent node
        if (!(state = AbstractDbObjectStore.closeStatement(statement, nodeState)).hasMessages())
        {
          // The first statement has already been closed at this point; the new node's id is taken
          // from that result's first value and bound to placeholder 2.
          sql = "INSERT INTO tProcessTree (fID,fProcessNode_ID,fParentProcessNode_ID,fPosition)"
              +" VALUES (?,?,?,?)";
          statement = db.prepareStatement(sql);
          statement.setInt(2, StringUtils.toInt(state.firstValue()));
          statement.setInt(3, newNode.index);
          statement.setInt(4, position);
          state = AbstractDbObjectStore.executeStatement(db,"tProcessTree", statement, sql,null);
        }
      }
      catch (SQLException e) {state = DatabaseConnection.errorResult(0L,sql,e);} // prepared statement
      // Closes whichever statement the variable holds at this point and returns the resulting
      // state.
      dbData = AbstractDbObjectStore.closeStatement(statement, state);
    } // if
    return dbData;
  } // insertObject

  public final Result getObject(final DatabaseConnection db, final int lang,
      final int id, final String condition, final String user, final boolean lock)
  {
    Result result;
    if (lock)
    {
      // A null result from the rights check counts as success; after locking, the user field holds
      // the value that is copied onto the freshly read object.
      result = super.getAccessRights(db, id, lang, user, true);
      if ((result==null) || !result.hasMessages()) result
          = super.lockRowById(db, "tProcessNode", id, user, false, false);
      if (!result.hasMessages())
      {
        // getObjectFor returns a new result, so the user value is saved first and put back on it
        // afterwards.
        final String rights = result.user;
        result = super.getObjectFor(db, id, lang);
        result.user = rights;
      }
    } // if..else
    else result = super.getObjectFor(db, id, lang);
    return result;
  } // getObject

  public final Result checkLockedObject(final DatabaseConnection db, final int id, final String user)
  {
    return super.getLockInfo(db, "tProcessNode", id, user, false);
  }

  public final Result lockObject(final DatabaseConnection db, final int id, final String user,
      final boolean passiv, final boolean acl)
  {
    return super.lockRowById(db, "tProcessNode", id, user, passiv, acl);
  }

  protected final Result saveTexts(final DatabaseConnection db, final LocalizedEntity system)
  {
    // failActualize is applied to a deletion failure before it is returned; the texts are only
    // updated when deleteElement reported no messages.
    Result result = super.deleteElement(db, "tProcessNode", system.id, false);
    if (result.hasMessages()) super.failActualize(result);
    if (result.hasMessages()) return result;
    else return super.updateTexts(db, system, "tProcessNode");
  }

  public final Result undeleteObject(final DatabaseConnection db, final int id, final short position)
  {
    String parent = null;
    // The tree row survives the deletion, so its parent id shows where the node is restored; with
    // no parent value the result gets message X6Mapp34 and type 21.
    Result result = db.queryList("SELECT fParentProcessNode_ID FROM tProcessTree"
      +" WHERE fProcessNode_ID="+id);
    if (!result.hasMessages()
        && ((parent=StringUtils.toTrimmedString(result.firstValue()))==null))
    {
      (result=new Result()).addMessageAndPlaceholder("The deleted element doesn't exist any more!",
        "X6Mapp34");
      result.type = (byte) 21;
    } // if
    if (!result.hasMessages())
    {
      // A node can't be restored under a deleted parent; in that case the result's data is dropped
      // and it carries X3DelPa01.
      result = db.queryList("SELECT fIsDeleted FROM tProcessNode WHERE fID="+parent);
      if (!result.hasMessages() && (StringUtils.toInt(result.firstValue())==1))
      {
        result.data = null;
        super.assignColumn(result, "X3DelPa01");
        super.failActualize(result);
      }
    }
    if (!result.hasMessages())
    {
      // refresh the ordering of the siblings
      boolean ok;
      synchronized(this)
      {
        // Auto-commit stays off until the three updates either all succeed and are committed, or
        // one fails and the whole set is rolled back. The synchronized block only serializes calls
        // on this same instance.
        db.setAutoCommit(false);
        short pos = position;
        // A negative position appends the node after the last sibling. Otherwise siblings at or
        // after the position move up one; for example, restoring at 2 among positions 0 to 3 moves
        // 2 and 3 to 3 and 4.
        if (pos<0)
        {
          pos = (short)(StringUtils.toInt((result=db.queryList(
              "SELECT MAX(fPosition) FROM tProcessTree WHERE fParentProcessNode_ID="+parent))
              .firstValue())+1);
          ok = !result.hasMessages();
        }
        else
        {
          ok = !(result=db.execute2("UPDATE tProcessTree SET fPosition=fPosition+1"
              +" WHERE fParentProcessNode_ID="+parent+" AND fPosition>="+pos, false)).hasMessages();
        } // if..else

        // register entity at new position
        ok = ok && !(result=db.execute2("UPDATE tProcessTree SET fPosition="+pos
           +" WHERE fProcessNode_ID="+id, true)).hasMessages();

        // unmark entity as deleted
        ok = ok && !(result=super.undeleteElement(db, "tProcessNode", id, "X0UndoD12")).hasMessages();

        if (!ok) db.rollback(); else db.commit();
        db.setAutoCommit(true);
      } // sync
    } // if
    return result;
  } // undeleteObject

  public final Result deleteObject(final DatabaseConnection db, final int id, final String user)
  {
    // The checks and changes that follow happen only if deleteElement reported no messages.
    Result dbData = super.deleteElement(db,"tProcessNode", id, true);
    if (!dbData.hasMessages())
    {
      // are children declared?
      dbData = db.queryList("SELECT tProcessNode.fID FROM tProcessNode,tProcessTree"
          +" WHERE tProcessTree.fParentProcessNode_ID="+id+" AND tProcessNode.fIsDeleted=0"
          +" AND tProcessNode.fID=tProcessTree.fProcessNode_ID");
      // children, but all deleted?
      if (!dbData.hasMessages() && !dbData.hasData(true)) dbData = db.queryList("SELECT tProcessTree.fProcessNode_ID"
          +" FROM tProcessTree,qUndeletedProcess WHERE tProcessTree.fParentProcessNode_ID="+id
          +" AND tProcessTree.fProcessNode_ID=qUndeletedProcess.fProcessNode_ID");
      // A node with undeleted children, found by either query, can't be deleted; the result's data
      // is cleared and it gets X3Empty00.
      if (dbData.hasData(true))
      {
        dbData.data = null;
        super.assignColumn(dbData,"X3Empty00");
        super.failActualize(dbData);
      }
      else if (!dbData.hasMessages()) // no children: check the lock on the tree entry
      {
        // Without children, the node's tree row is checked for a lock; a lock held by a user
        // yields X3NodeL00 naming that user, with result type 11.
        dbData =  super.getLockInfo(db,"tProcessTree","fProcessNode_ID",id,user,false);
        if (!dbData.hasMessages() && (dbData.user!=null))
        {
          dbData.data = null;
          super.assignColumn(dbData,"X3NodeL00");
          dbData.addMessageWithFirstArg(dbData.user);
          dbData.type = (byte) 11;
        }
      }
    }
    // Parent id and position are read before the updates, because the position is overwritten with
    // -1 below.
    if (!dbData.hasMessages()) dbData = db.query("SELECT fParentProcessNode_ID,"
        +"fPosition FROM tProcessTree WHERE fProcessNode_ID="+id);
    if (!dbData.hasMessages())
    {
      // get the data that describes the location in the tree before deleting
      final Vector<?> data = dbData.getRows();

      synchronized(this)
      {
        db.setAutoCommit(false);

        // mark node as deleted
        boolean ok = !(dbData=db.execute2("UPDATE tProcessNode SET fIsDeleted=1 WHERE"
          +" fID="+id, true)).hasMessages();

        // mark the links to parent as deleted, if the node is deleted
        ok = ok && !(dbData=db.execute2("UPDATE tProcessTree SET fPosition=-1"
          +" WHERE fProcessNode_ID="+id, true)).hasMessages();

        // adjust position tags in the table for all siblings that had a higher position
        // than the deleted one
        if (ok && (data!=null) && !data.isEmpty() && (data.elementAt(0) instanceof Vector<?>))
        {
          final Vector<?> vals = (Vector<?>)data.elementAt(0);
          // Siblings at or after the old position move down one, and the node itself is skipped
          // because it is already at -1. For example, deleting position 2 among 0 to 4 turns 3 and
          // 4 into 2 and 3.
          dbData = db.execute2("UPDATE tProcessTree SET fPosition=fPosition-1 WHERE"
           +" fParentProcessNode_ID="+vals.elementAt(0)+" AND fPosition>="+vals.elementAt(1),
           false);
        }
        // The decision rests on the last result: when an earlier update failed, the chain stopped
        // and dbData holds that failure's messages, so everything is rolled back.
        if (dbData.hasMessages()) db.rollback(); else db.commit();
        db.setAutoCommit(true);
      } // sync
    } // if
    return dbData;
  } // deleteObject

  /**
   * The count is the number of tAreaShape rows whose fProcessNode_ID points at this node.
   */
  public final Result countSets(final DatabaseConnection db, final int id, final int lang)
  {
    // fetch tAreas from db that have parent equal to given id
      return db.queryWithCount("SELECT COUNT(*) FROM tAreaShape WHERE fProcessNode_ID="+id);
  }
} // ProcessNodeTable
