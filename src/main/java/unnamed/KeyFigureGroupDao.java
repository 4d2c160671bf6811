/*
 * Loads, inserts and soft-deletes key figure groups, which form a tree through tKeyFigureTree rows
 * holding a parent group id and a position among siblings. Reading goes through readColumn and
 * mapRow, which join the group with its tree row and then add translations; getObject takes a row
 * lock first when directHandle is set. deleteObject refuses a group that still has active key
 * figures or active subgroups. Otherwise it marks the group deleted and closes the gap in its
 * siblings' positions, inside one transaction. insertObject places a new group after the last
 * existing sibling under its parent.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads in data about categories of key figures from the database.
 */
public final class KeyFigureGroupDao extends AbstractDbObjectStore
{
   // PUBLIC METHODS

   // CONSTRUCTOR

   /**
    * Creates a new instance that selects all language-dependent attributes according to a given
    * language.
    *
    * @param  languageSettings  the language-dependent attribute valences
    */
   public KeyFigureGroupDao(final LanguageSettings languageSettings)
   {
      super(languageSettings);
   }
   
   // ACCESSING

   protected String readColumn(final int id, final int index)
   {
      // id is the language, and index filters both the group and its tree row; column 6 is the
      // parent group id, which mapRow passes on as the object's index.
      return "SELECT vKeyFigureGroup.fID,vKeyFigureGroup.fLanguage_ID,vKeyFigureGroup.fShortText,vKeyFigureGroup.fLongText,vKeyFigureGroup.fIsDeleted,tKeyFigureTree.fParentKeyFigureGroup_ID"
         +" FROM vKeyFigureGroup,tKeyFigureTree"
         +" WHERE vKeyFigureGroup.fID="+index
         +" AND vKeyFigureGroup.fLanguage_ID="+id
         +" AND tKeyFigureTree.fKeyFigureGroup_ID="+index;
   }

   public Object mapRow(final DatabaseConnection connection, final ResultSet resultSet, final boolean directHandle, final boolean fallbackAllowed, final boolean forFile) throws SQLException
   {
      // Column 2 holds a language id that getColumnName maps to a value for the object; isDeleted
      // is true only when the stored value is exactly 1.
      IndexedProcessObject entity = new IndexedProcessObject(resultSet.getInt(1), //ID
         getColumnName(resultSet.getInt(2)), readString(resultSet, 3, false), //language and shortText
         readString(resultSet, 4, false), //longText
         directHandle,
         (resultSet.getInt(5) == 1), //isDeleted
         resultSet.getInt(6)); //index to parent

      // Translations from tKeyFigureGroup_T are added to the entity before it is returned.
      return readTranslations(connection, entity, "tKeyFigureGroup_T");
   }

   public Result getObject(final DatabaseConnection connection, final int languageId, final int elementId, final String userName, final String user, final boolean directHandle)
   {
      Result result;

      if (directHandle) {
         // The object is read only if the lock produced no messages. The user value from the lock
         // result is copied into the read result, because getObjectFor returns a new Result.
         result = lockRowById(connection, "tKeyFigureGroup", elementId, user, false, false);
         if (!result.hasMessages()) {
            final String db = result.user;
            result = getObjectFor(connection, elementId, languageId);
            result.user = db;
         }
      }
      else {
         result = getObjectFor(connection, elementId, languageId);
      }

      return result;
   }

   public Result checkLockedObject(final DatabaseConnection connection, final int elementId, final String accessKey)
   {
      return getLockInfo(connection, "tKeyFigureGroup", elementId, accessKey, false);
   }

   public Result lockObject(final DatabaseConnection connection, final int elementId, final String accessKey, final boolean forDelete, final boolean fake)
   {
      return lockRowById(connection, "tKeyFigureGroup", elementId, accessKey, forDelete, fake);
   }

   public Result undeleteObject(final DatabaseConnection connection, final int elementId, final short flag)
   {
      // Delegates to undeleteElement for tKeyFigureGroup with a fixed message code.
      return undeleteElement(connection, "tKeyFigureGroup", elementId, "X0UndoD14");
   }

   public Result deleteObject(final DatabaseConnection connection, final int elementId, final String accessKey)
   {
      // The generic delete checks run first; the dependency counts below run only when they report
      // no messages.
      Result result = deleteElement(connection, "tKeyFigureGroup", elementId, true);

      if (!result.hasMessages()) {
         // no active key figures
         result = connection.queryList("SELECT COUNT(*) FROM qKeyFigure,tAbstractKeyFigure"
            +" WHERE qKeyFigure.fIsDeleted=0"
            +" AND qKeyFigure.fAbstractKeyFigure_ID=tAbstractKeyFigure.fID"
            +" AND tAbstractKeyFigure.fKeyFigureGroup_ID="+elementId);
         // The subgroup count is queried only when no active key figure was found. Otherwise the
         // nonzero key figure count reaches the test below, so either count above zero blocks the
         // delete; e.g. 3 active key figures skip the second query and fail with 3 > 0.
         if (!result.hasMessages() && StringUtils.toInt(result.firstValue()) < 1) {

            // no active subgroups
            result = connection.queryList("SELECT COUNT(*)"
               +" FROM tKeyFigureTree,tKeyFigureGroup"
               +" WHERE tKeyFigureTree.fParentKeyFigureGroup_ID="+elementId
               +" AND tKeyFigureTree.fKeyFigureGroup_ID=tKeyFigureGroup.fID"
               +" AND tKeyFigureGroup.fIsDeleted=0");
         }
         if (!result.hasMessages() && StringUtils.toInt(result.firstValue()) > 0) {
            // The count result becomes the error result returned to the caller: its data is
            // dropped and a message code is attached.
            result.data = null;
            assignColumn(result, "X3Empty00");
            failActualize(result);
         }
      }

      if (!result.hasMessages()) {
         // The old parent and position are read before the updates, because the position is
         // overwritten with -1 below and the old value is needed to shift the siblings.
         result = connection.query("SELECT fParentKeyFigureGroup_ID,fPosition FROM tKeyFigureTree WHERE fKeyFigureGroup_ID="+elementId);
      }

      if (!result.hasMessages()) {
         final Vector data = result.getRows();
         // The monitor on this instance lets only one thread at a time run this transaction
         // through it. Turning auto-commit off makes the three updates commit or roll back
         // together.
         synchronized (this) {
            connection.setAutoCommit(false);

            result = connection.execute2("UPDATE tKeyFigureGroup SET fIsDeleted=1 WHERE fID="+elementId, true);
            if (!result.hasMessages()) {
               // A position of -1 takes the deleted group out of its siblings' numbering.
               result = connection.execute2("UPDATE tKeyFigureTree SET fPosition=-1 WHERE fKeyFigureGroup_ID="+elementId, true);
               if (!result.hasMessages() && data != null && !data.isEmpty()) {
                  final Object current = data.elementAt(0);
                  if (current instanceof Vector) {
                     final Vector vector = (Vector)current;
                     // Siblings under the same parent at or after the old position move up by one;
                     // e.g. deleting the group at position 2 turns siblings at 3 and 4 into 2 and
                     // 3.
                     result = connection.execute2("UPDATE tKeyFigureTree SET fPosition=fPosition-1"
                        +" WHERE fParentKeyFigureGroup_ID="+vector.elementAt(0)
                        +" AND fPosition>="+vector.elementAt(1), false);
                  }
               }
            }

            if (result.hasMessages()) {
               connection.rollback();
            }
            else {
               connection.commit();
            }

            // Auto-commit is switched back on after commit and after rollback alike.
            connection.setAutoCommit(true);
         }
      }

      return result;
   }

   // SPECIALIZATIONS

   protected String getEntityName()
   {
      return "KeyFigureGroup";
   }

   protected Result insertObject(final DatabaseConnection connection, final LocalizedEntity element)
   {
      final IndexedProcessObject object = (IndexedProcessObject)element;

      // object.index holds the parent group id, and that parent must exist before a child is
      // placed under it.
      Result result = checkParentExists(connection, "tKeyFigureGroup", object.index);
      if (!result.hasMessages()) {
         result = connection.queryList("SELECT MAX(fPosition) FROM tKeyFigureTree WHERE fParentKeyFigureGroup_ID="+object.index);
      }
      if (!result.hasMessages()) {
         // The new group goes one past the current highest sibling position, never below 0; e.g. a
         // maximum of 4 gives 5, and a converted value of -1 or less gives 0.
         final int add = Math.max(0, StringUtils.toInt(result.firstValue()) + 1);

         String insert = "INSERT INTO tKeyFigureGroup (fID,fIsDeleted) VALUES (?,0)";
         PreparedStatement statement = null;

         try {
            statement = connection.prepareStatement(insert);
            result = executeStatement(connection, "tKeyFigureGroup", statement, insert, null);
            if (!result.hasMessages()) {
               // The id of the new group is later taken from result.firstValue(), so the result
               // passed on from these calls must still carry it.
               result = super.saveTranslatedObject(connection, result, element, "tKeyFigureGroup");
            }

            // The first statement is closed before the same variable is reused for the tree
            // insert.
            result = closeStatement(statement, result);
            if (!result.hasMessages()) {
               insert = "INSERT INTO tKeyFigureTree (fID,fKeyFigureGroup_ID,fParentKeyFigureGroup_ID,fPosition) VALUES (?,?,?,?)";
               statement = connection.prepareStatement(insert);
               // Parameters 2 to 4 link the new group id to its parent and to the position
               // computed above.
               statement.setInt(2, StringUtils.toInt(result.firstValue()));
               statement.setInt(3, object.index);
               statement.setInt(4, add);

               result = executeStatement(connection, "tKeyFigureTree", statement, insert, null);

            }
         }
         catch (SQLException sqlException) {
            // A SQL failure in either insert becomes an error result naming the statement text
            // last assigned to insert.
            result = DatabaseConnection.errorResult(0L, insert, sqlException);
         }

         // Closes whichever statement the variable holds at this point.
         result = closeStatement(statement, result);
      }

      return result;
   }
}
