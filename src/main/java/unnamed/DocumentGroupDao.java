/*
 * Stores document groups in tDocumentGroup, with each group's parent and sibling position in
 * tDocumentTree. Inserting appends the group under its parent. Deleting sets fIsDeleted, moves the
 * group to position -1 and closes the gap, and undeleting reopens a gap and puts it back. Every
 * step runs only while the Result carries no messages. Updates that touch several rows run in one
 * transaction, inside synchronized(this), with auto-commit switched off and restored afterwards.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class DocumentGroupDao extends AbstractDbObjectStore {
   public DocumentGroupDao(LanguageSettings settings) {
      super(settings);
   }

   /**
    * The six columns are read in the order selected by readColumn. The sixth, the parent group id
    * from tDocumentTree, goes into the last constructor argument, which insertObject reads back as
    * record.color. Column five equal to 1 marks the record deleted.
    */
   public final Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean flag, boolean secondFlag, boolean thirdFlag) throws SQLException {
      ColoredRecord record = new ColoredRecord(resultSet.getInt(1), this.getColumnName(resultSet.getInt(2)), this.readString(resultSet, 3, false), this.readString(resultSet, 4, false), flag, resultSet.getInt(5) == 1, resultSet.getInt(6));
      return this.readTranslations(connection, record, "tDocumentGroup_T");
   }

   /**
    * With lock set, the row is locked first, and a lock result that carries messages is returned
    * without reading the group.
    */
   public final Result getObject(DatabaseConnection connection, int languageId, int id, String key, String user, boolean lock) {
      String tableName = "tDocumentGroup";
      if (lock) {
         Result result;
         if ((result = super.lockRowById(connection, tableName, id, user, false, false)).hasMessages()) {
            return result;
         }

         // keep the lock owner reported by the lock call
         String lockUser = result.user;
         result = super.getObjectFor(connection, id, languageId);
         result.user = lockUser;
         return result;
      } else {
         return super.getObjectFor(connection, id, languageId);
      }
   }

   public final Result checkLockedObject(DatabaseConnection connection, int id, String user) {
      return super.getLockInfo(connection, "tDocumentGroup", id, user, false);
   }

   /**
    * For example, a group holding 3 live documents fails at the first count, and the subgroup
    * query is skipped. With 0 documents, the count of live subgroups decides instead.
    */
   public final Result deleteObject(DatabaseConnection connection, int id, String user) {
      Result result;
      if (!(result = super.deleteElement(connection, "tDocumentGroup", id, true)).hasMessages()) {
         // a group may only be deleted when it holds no documents and no subgroups
         if (!(result = connection.queryList((new StringBuffer()).append("SELECT COUNT(*) FROM tAbstractDocument WHERE fParentDocumentGroup_ID=").append(id).append(" AND fIsDeleted=0").toString())).hasMessages() && StringUtils.toInt(result.firstValue()) < 1) {
            result = connection.queryList((new StringBuffer()).append("SELECT COUNT(*) FROM tDocumentTree,tDocumentGroup WHERE tDocumentTree.fParentDocumentGroup_ID=").append(id).append(" AND tDocumentTree.fDocumentGroup_ID=tDocumentGroup.fID").append(" AND tDocumentGroup.fIsDeleted=0").toString());
         }

         if (!result.hasMessages() && StringUtils.toInt(result.firstValue()) > 0) {
            result.data = null;
            super.assignColumn(result, "X3Empty00");
            super.failActualize(result);
         }
      }

      if (!result.hasMessages()) {
         // Reads the group's parent and position before the update, because its position is about
         // to be overwritten with -1.
         result = connection.query((new StringBuffer()).append("SELECT fParentDocumentGroup_ID,fPosition FROM tDocumentTree WHERE fDocumentGroup_ID=").append(id).toString());
      }

      if (!result.hasMessages()) {
         Vector rows = result.getRows();
         synchronized(this) {
            connection.setAutoCommit(false);
            // The group is moved to -1 before the siblings shift, so it is not shifted with them.
            // With siblings at 0, 1, 2 and 3 and the group at 1, the former 2 and 3 become 1 and
            // 2. The shift runs only when the parent row was found.
            if (!(result = connection.execute2((new StringBuffer()).append("UPDATE tDocumentGroup SET fIsDeleted=1 WHERE fID=").append(id).toString(), true)).hasMessages() && !(result = connection.execute2((new StringBuffer()).append("UPDATE tDocumentTree SET fPosition=-1 WHERE fDocumentGroup_ID=").append(id).toString(), true)).hasMessages() && rows != null && !rows.isEmpty() && rows.elementAt(0) instanceof Vector) {
               Vector treeRow = (Vector)rows.elementAt(0);
               result = connection.execute2((new StringBuffer()).append("UPDATE tDocumentTree SET fPosition=fPosition-1 WHERE fParentDocumentGroup_ID=").append(treeRow.elementAt(0)).append(" AND fPosition>=").append(treeRow.elementAt(1)).toString(), false);
            }

            // On any message, all statements of the transaction are rolled back together;
            // otherwise they are committed together.
            if (result.hasMessages()) {
               connection.rollback();
            } else {
               connection.commit();
            }

            connection.setAutoCommit(true);
         }
      }

      return result;
   }

   /**
    * Joins the translated view with the tree row of the same group to pick up the parent id,
    * limited to one language.
    */
   protected final String readColumn(int languageId, int id) {
      return (new StringBuffer()).append("SELECT vDocumentGroup.fID,vDocumentGroup.fLanguage_ID,vDocumentGroup.fShortText,vDocumentGroup.fLongText,vDocumentGroup.fIsDeleted,tDocumentTree.fParentDocumentGroup_ID FROM vDocumentGroup,tDocumentTree WHERE vDocumentGroup.fID=").append(id).append(" AND vDocumentGroup.fLanguage_ID=").append(languageId).append(" AND tDocumentTree.fDocumentGroup_ID=").append(id).toString();
   }

   protected final String getEntityName() {
      return "DocumentGroup";
   }

   /**
    * The new group goes after its last sibling: siblings at 0 to 4 give a MAX of 4 and a position
    * of 5. Math.max keeps the position at zero or above.
    */
   protected final Result insertObject(DatabaseConnection connection, LocalizedEntity entity) {
      ColoredRecord record = (ColoredRecord)entity;
      Result result;
      if (!(result = super.checkParentExists(connection, "tDocumentGroup", record.color)).hasMessages()) {
         result = connection.queryList((new StringBuffer()).append("SELECT MAX(fPosition) FROM tDocumentTree WHERE fParentDocumentGroup_ID=").append(record.color).toString());
      }

      if (!result.hasMessages()) {
         int position = Math.max(0, StringUtils.toInt(result.firstValue()) + 1);
         String sql = "INSERT INTO tDocumentGroup (fID,fIsDeleted) VALUES (?,0)";
         PreparedStatement statement = null;
         Result insertResult;

         try {
            statement = connection.prepareStatement(sql);
            Result groupResult;
            if (!(groupResult = AbstractDbObjectStore.executeStatement(connection, "tDocumentGroup", statement, sql, (Result)null)).hasMessages()) {
               // Translations are saved only when the group row was inserted without messages.
               groupResult = super.saveTranslatedObject(connection, groupResult, entity, "tDocumentGroup");
            }

            if (!(insertResult = AbstractDbObjectStore.closeStatement(statement, groupResult)).hasMessages()) {
               sql = "INSERT INTO tDocumentTree (fID,fDocumentGroup_ID,fParentDocumentGroup_ID,fPosition) VALUES (?,?,?,?)";
               statement = connection.prepareStatement(sql);
               // The new group id is read from the result of the first insert and linked into the
               // tree with its parent and position.
               statement.setInt(2, StringUtils.toInt(insertResult.firstValue()));
               statement.setInt(3, record.color);
               statement.setInt(4, position);
               insertResult = AbstractDbObjectStore.executeStatement(connection, "tDocumentTree", statement, sql, (Result)null);
            }
         } catch (SQLException e) {
            // Any SQLException from preparing or binding is turned into an error Result naming the
            // statement text.
            insertResult = DatabaseConnection.errorResult(0L, sql, e);
         }

         // Closes whichever statement was prepared last and returns the result that closeStatement
         // produces.
         result = AbstractDbObjectStore.closeStatement(statement, insertResult);
      }

      return result;
   }

   public final Result lockObject(DatabaseConnection connection, int id, String user, boolean flag, boolean secondFlag) {
      return super.lockRowById(connection, "tDocumentGroup", id, user, flag, secondFlag);
   }

   /**
    * A negative position appends the group. Otherwise siblings at or after the position move up
    * one to make room.
    */
   public final Result undeleteObject(DatabaseConnection connection, int id, short position) {
      Result result;
      String parentId = null;
      // A tree row locked by a user blocks undeleting, and that user's name is added to the
      // message.
      if (!(result = super.getLockInfo(connection, "tDocumentTree", "fDocumentGroup_ID", id, (String)null, true)).hasMessages() && result.user != null) {
         result.data = null;
         super.assignColumn(result, "X1Lock03");
         super.assignColumn(result, "X1Undel00");
         result.addMessageWithFirstArg(result.user);
         result.type = 11;
      }

      if (!result.hasMessages()) {
         result = connection.queryList((new StringBuffer()).append("SELECT fParentDocumentGroup_ID FROM tDocumentTree WHERE fDocumentGroup_ID=").append(id).toString());
      }

      // A missing tree row or an empty parent id ends the undelete with type 21.
      if (!result.hasMessages() && (parentId = StringUtils.toTrimmedString(result.firstValue())) == null) {
         result = new Result();
         result.addMessageAndPlaceholder("The deleted element doesn't exist any more!", "X6Mapp34");
         result.type = 21;
      }

      // the parent group must not be deleted itself
      if (!result.hasMessages() && !(result = connection.queryList((new StringBuffer()).append("SELECT fIsDeleted FROM tDocumentGroup WHERE fID=").append(parentId).toString())).hasMessages() && StringUtils.toInt(result.firstValue()) == 1) {
         result.data = null;
         super.assignColumn(result, "X3DelPa01");
         super.failActualize(result);
      }

      if (!result.hasMessages()) {
         short newPosition = position;
         synchronized(this) {
            connection.setAutoCommit(false);
            // a negative position appends the group at the end of its parent
            if (newPosition < 0) {
               result = connection.queryList((new StringBuffer()).append("SELECT MAX(fPosition) FROM tDocumentTree WHERE fParentDocumentGroup_ID=").append(parentId).toString());
               // For example, siblings at 0 to 3 put the group at 4.
               newPosition = (short)(StringUtils.toInt(result.firstValue()) + 1);
            } else {
               // For example, position 2 with siblings at 0 to 3 moves the former 2 and 3 to 3 and
               // 4 and leaves slot 2 free.
               result = connection.execute2((new StringBuffer()).append("UPDATE tDocumentTree SET fPosition=fPosition+1 WHERE fParentDocumentGroup_ID=").append(parentId).append(" AND fPosition>=").append(newPosition).toString(), false);
            }

            if (!result.hasMessages()) {
               result = connection.execute2((new StringBuffer()).append("UPDATE tDocumentTree SET fPosition=").append(newPosition).append(" WHERE fDocumentGroup_ID=").append(id).toString(), true);
            }

            if (!result.hasMessages()) {
               // The group is undeleted only after its position is set, so both changes commit or
               // roll back together.
               result = super.undeleteElement(connection, "tDocumentGroup", id, "X0UndoD15");
            }

            if (result.hasMessages()) {
               connection.rollback();
            } else {
               connection.commit();
            }

            connection.setAutoCommit(true);
         }
      }

      return result;
   }
}
