package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Access to document type table.
 */
public final class DocumentTypeTable extends TextRecordSource {

  /**
   * Creates the table access.
   * @param settings Language settings.
   */
  public DocumentTypeTable(LanguageSettings settings) {
    super(settings, "tDocumentType_T");
  }
  
  /**
   * Reads a document type from the current row.
   * Texts missing in the view are taken from the translation table.
   */
  public final Object mapRow(DatabaseConnection con, ResultSet record, boolean writable, boolean hasJoinable, 
                       boolean loadFull) throws SQLException {
    // A null view short text (column 4) switches to the translation columns. The text comes from
    // columns 3, 5 and 7 instead of 2, 4 and 6.
    String shortText = super.readString(record, 4, false);
  	AuditTypeRecord entity = new AuditTypeRecord(
  		record.getInt(1),
  		super.getColumnName(record.getInt(shortText == null ? 3 : 2)),
  		// short text
  		shortText == null ? StringUtils.toStringOrEmpty((Object) super.readString(record, 5, false)) : shortText,
	    // long text
	    super.readString(record, shortText == null ? 7 : 6, false),
	    writable,
      // deleted flag
      record.getInt(8) == 1
	  );
    // With loadFull the texts are also loaded from tDocumentType_T.
    return loadFull ? super.readTranslations(con, entity, "tDocumentType_T") : entity;
  }
  
  /**
   * Counts the active documents of a document type.
   * @param con Active database connection.
   * @param objId Id of the document type.
   * @param languageId Not used.
   * @return Result data: Number of active documents.
   */
  public final Result countSets(DatabaseConnection con, int objId, int languageId) {
    // languageId is not used in the count.
    return con.queryWithCount("SELECT COUNT(*) FROM qActiveDocument WHERE fDocumentType_ID=" + objId);
  }
  
  /**
   * Marks this document type as deleted.
   */
  public final Result deleteObject(DatabaseConnection con, int id, String deletionNote) {
    Result messages;
    
    // fIsDeleted is set only when deleteElement reports no messages.
    if ((messages = super.deleteElement(con, "tDocumentType", id, true)).hasMessages()) {
      return messages;
      
    } else {
      return con.execute2("UPDATE tDocumentType SET fIsDeleted=1 WHERE fID=" + id, true);
    }
  }
  
  protected final String readColumn(int languageId, int objId) {
    // The column order must match the indexes in mapRow. An id selects that row even if deleted.
    // -1 lists undeleted types sorted by short text.
    return "SELECT vDocumentType.fID,vDocumentType.fLanguage_ID,tDocumentType_T.fLanguage_ID,vDocumentType.fShortText," +
                   "tDocumentType_T.fShortText,vDocumentType.fLongText,tDocumentType_T.fLongText,vDocumentType.fIsDeleted" +
                   " FROM vDocumentType,tDocumentType_T WHERE vDocumentType.fLanguage_ID=" + languageId +  
                   " AND vDocumentType.fID=tDocumentType_T.fID AND tDocumentType_T.fLanguage_ID=" + super.getLanguageId() +
                    (objId > -1 ? " AND vDocumentType.fID=" + objId : " AND vDocumentType.fIsDeleted=0 ORDER BY vDocumentType.fShortText");
  }

  protected final String getOwnerName() {
    return "SELECT fDocumentType_ID FROM qActiveDocument";
  }

  protected final String getEntityName() {
    return "DocumentType";
  }


	/**
	 * Retrieves the latest versions of the active documents of a given type.
	 * @param con Database connection.
	 * @param docTypeId Type of the documents to search for.
	 * @param languageId ID of the language.
	 * @param hideStatus Not used.
	 * @return Result data: rows with abstract document ID, title, version and status.
	 */
	public final Result getWhereUsed(DatabaseConnection con, int docTypeId, int languageId, int hideStatus) {
		// The join with qMaxDocumentVersion keeps only the highest version of each document.
		// hideStatus is not used.
		return SearchResultMapper.toEntries(con.query("SELECT vDocument.fAbstractDocument_ID,vDocument.fTitle,vDocument.fVersion,vDocument.fDocumentStatus_ID" +
                     " FROM vDocument,qActiveDocument,qMaxDocumentVersion" + 
                     " WHERE qActiveDocument.fID=vDocument.fID" +
                     " AND vDocument.fAbstractDocument_ID=qMaxDocumentVersion.fAbstractDocument_ID" +
                     " AND vDocument.fVersion=qMaxDocumentVersion.fVersion" +
                     " AND vDocument.fDocumentType_ID=" + docTypeId +
                     " AND vDocument.fLanguage_ID=" + languageId), (byte) 3);
  }

  protected final Result insertObject(DatabaseConnection con, LocalizedEntity dO) {
		// The row is inserted with fIsDeleted 0 and a generated id, and then its texts are stored.
		return super.saveTranslatedObject(con,
		    super.runStatement(con, "tDocumentType",
		    		  /*insert default data*/"INSERT INTO tDocumentType (fIsDeleted,fID) VALUES (0,?)"),
		    	/*store texts*/             dO, "tDocumentType");
  }

  public final Result undeleteObject(DatabaseConnection con, int id, short tC) {
    // X0UndoD08 is the message key passed to the base undelete.
    return super.undeleteElement(con, "tDocumentType", id, "X0UndoD08");
  }
}
