/*
 * Reads and writes resource types, which are rows in tResourceType with per-language texts in
 * tResourceType_T. They are read through the vResourceType view. readColumn builds the select, and
 * mapRow turns each row into an IndexedRecord whose index is the resource category, loading
 * translations on request. Deletion is soft and only follows a passing base check. Undelete
 * refuses when the owning category is itself deleted. Insert requires that the category exists.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access object for resource types.
 */
public final class ResourceTypeDao extends TextRecordSource {
  /**
   * Creates a new instance of this class.
   * 
   * @param context Application context.
   */
  public ResourceTypeDao(LanguageSettings context) {
    super(context, "tResourceType_T");
  } // constructor

  public final Object mapRow(DatabaseConnection reader, ResultSet relation, boolean paged, boolean relocate, boolean complete) throws SQLException {
    // The column positions follow readColumn's select: id, language, short text, long text,
    // deleted flag, category. The flag is true only for the value 1.
    IndexedRecord result = new IndexedRecord(
        relation.getInt(1), super.getColumnName(relation.getInt(2)), super.readString(relation, 3, false), // id, language, short text
            super.readString(relation, 4, false), paged, relation.getInt(5) == 1, relation.getInt(6)); // long text, flag, deleted, category
    // When complete is set, the translations from tResourceType_T are added to the record.
    return complete ? super.readTranslations(reader, result, "tResourceType_T") : result;
  } // mapRow(DbSession, ResultSet, boolean, boolean, boolean)

  public final Result countSets(DatabaseConnection reader, int id, int dummy) {
    StringBuffer result = new StringBuffer(128);
    // Counts the live resources of this type. For example, three undeleted resources give a count
    // of 3.
    result.append("SELECT COUNT(*) FROM tResource WHERE fResourceType_ID=").append(id).append(" AND fIsDeleted=0");
    return reader.queryWithCount(result.toString());
  } // countSets(DbSession, int, int)

  public final Result deleteObject(DatabaseConnection writer, int id, String filter) {
    // The row is only marked deleted when the base deleteElement call leaves no messages.
    Result result = super.deleteElement(writer, "tResourceType", id, true);
    if (!result.hasMessages()) {
      result = writer.execute2("UPDATE tResourceType SET fIsDeleted=1 WHERE fID=" + id, true);
    }
    return result;
  } // deleteObject(DbSession, int, String)

  protected final String readColumn(int tongue, int id) {
    StringBuffer result = new StringBuffer(256);
    result.append("SELECT fID,fLanguage_ID,fShortText,fLongText,fIsDeleted,fResourceCategory_ID FROM vResourceType WHERE fLanguage_ID=").append(tongue);
    // read full row set or just one row of the resource type table
    if (id > -1) {
      result.append(" AND fID=").append(id);
    } else {
      result.append(" AND fIsDeleted=0 ORDER BY fShortText");
    }
    return result.toString();
  } // readColumn(int, int)

  protected final String getOwnerName() {
    // Lists the type ids still used by undeleted resources.
    return "SELECT fResourceType_ID FROM tResource WHERE fIsDeleted=0";
  } // getOwnerName()

  protected final String getEntityName() {
    return "ResourceType";
  } // getEntityName()

  protected final Result insertObject(DatabaseConnection writer, LocalizedEntity record) {
    IndexedRecord object = (IndexedRecord)record;
    int category = object.index; // resource category ID
    // The category must exist in tResourceCategory, or no insert is attempted.
    Result result = super.checkParentExists(writer, "tResourceCategory", category);
    if (!result.hasMessages()) {
      PreparedStatement ps = null;
      String sql = "INSERT INTO tResourceType (fID,fResourceCategory_ID,fIsDeleted) VALUES (?,?,0)";
      try {
        ps = writer.prepareStatement(sql);
        // The category goes to the second placeholder, and fIsDeleted is a literal 0.
        ps.setInt(2, category);
        result = TextRecordSource.executeStatement(writer, "tResourceType", ps, sql, null);
        result = super.saveTranslatedObject(writer, result, record, "tResourceType");
      } catch (SQLException sqlex) {
        result = DatabaseConnection.errorResult(0L, sql, sqlex);
      } // try
      // Runs after both the success path and the SQLException path. ps is still null if
      // prepareStatement failed.
      result = TextRecordSource.closeStatement(ps, result);
    }
    return result;
  } // insertObject(DbSession, DbRecord)

  public final Result undeleteObject(DatabaseConnection writer, int id, short category) {
    // Two steps: first the type's category id, then that category's fIsDeleted value.
    Result result = writer.queryList("SELECT fResourceCategory_ID FROM tResourceType WHERE fID=" + id);
    if (!result.hasMessages()) {
      if (result.hasData(true)) {
        result = writer.queryList("SELECT fIsDeleted FROM tResourceCategory WHERE fID=" + result.firstValue());
      } else {
        // No row means the type is gone, which is reported as a message of type 21.
        result = new Result();
        result.addMessageAndPlaceholder("The deleted element doesn't exist any more!", "X6Mapp34");
        result.type = (byte)21;
      } // if
    }
    // A category flag of 1 clears the data and turns the result into an error, so a type cannot be
    // restored under a deleted category.
    if (!result.hasMessages() && StringUtils.toInt(result.firstValue()) == 1) {
      result.data = null;
      super.assignColumn(result, "X3DelPa01");
      super.failActualize(result);
    }
    if (!result.hasMessages()) {
      result = super.undeleteElement(writer, "tResourceType", id, "X0UndoD07");
    }
    return result;
  } // undeleteObject(DbSession, int, short)

  protected final Result saveTexts(DatabaseConnection writer, LocalizedEntity record) {
    // The base deleteElement call with false must pass before the texts are written. The category
    // is updated only for IndexedRecord input.
    Result result = super.deleteElement(writer, "tResourceType", record.id, false);
    if (!result.hasMessages()) {
      result = super.updateTexts(writer, record, "tResourceType");
    }
    if (!result.hasMessages() && (record instanceof IndexedRecord)) {
      int category = ((IndexedRecord)record).index;
      result = writer.execute2("UPDATE tResourceType SET fResourceCategory_ID=" + category + " WHERE fID=" + record.id, true);
    }
    return result;
  } // saveTexts(DbSession, DbRecord)

} // class ResourceTypeDao
