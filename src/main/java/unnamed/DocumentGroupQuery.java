/*
 * Loads and locks the tree of document groups and their documents. execute builds the document
 * query. getViewObject optionally locks the tree, runs that query, reads the group rows with
 * DocumentTreeDao, merges both lists and hands them to TreeBuilder. checkObject saves a new sort
 * order for groups and documents.
 */
package unnamed;

import java.sql.ResultSet;

public final class DocumentGroupQuery extends AbstractDbObjectStore implements QueryExecutor {
   private final DocumentTreeDao treeDao;

   public DocumentGroupQuery(LanguageSettings f) {
      super(f);
      this.treeDao = new DocumentTreeDao(f);
   }

   /**
    * Both variants select the same eight columns; withNumber only swaps NULL for
    * qDocument.fNumber, so treeDao reads one layout either way.
    */
   public final Result execute(DatabaseConnection s, int languageId, boolean onlyReleasedDocuments, boolean withNumber, boolean b) {
      String v = withNumber ? "qDocument.fNumber" : "NULL";
      Result e;
      // languageId filters the qDocument rows, while the superclass getLanguageId() picks the
      // tDocument_T title. With onlyReleasedDocuments the newest version of each document is
      // joined; otherwise only documents with status 1 in both qDocument and qMinDocumentStatus
      // are joined.
      if (onlyReleasedDocuments) {
         e = s.executeQueryWithMode((new StringBuffer()).append("SELECT qDocument.fAbstractDocument_ID,qDocument.fLanguage_ID,qDocument.fTitle,tDocument_T.fLanguage_ID,tDocument_T.fTitle,qDocument.fParentDocumentGroup_ID,qDocument.fDocumentStatus_ID,").append(v).append(" FROM qDocument,qMaxDocumentVersion,tDocument_T ").append("WHERE qDocument.fVersion=qMaxDocumentVersion.fVersion ").append("AND qDocument.fAbstractDocument_ID=").append("qMaxDocumentVersion.fAbstractDocument_ID ").append("AND qDocument.fLanguage_ID=").append(languageId).append(" AND qDocument.fID=tDocument_T.fID").append(" AND tDocument_T.fLanguage_ID=").append(super.getLanguageId()).append(" ORDER BY qDocument.fPosition").toString(), this.treeDao, false, false, b);
      } else {
         e = s.executeQueryWithMode((new StringBuffer()).append("SELECT qDocument.fAbstractDocument_ID,qDocument.fLanguage_ID,qDocument.fTitle,tDocument_T.fLanguage_ID,tDocument_T.fTitle,qDocument.fParentDocumentGroup_ID,qDocument.fDocumentStatus_ID,").append(v).append(" FROM qDocument,qMinDocumentStatus,tDocument_T ").append("WHERE qMinDocumentStatus.fDocumentStatus_ID=1 ").append("AND qDocument.fAbstractDocument_ID=").append("qMinDocumentStatus.fAbstractDocument_ID ").append("AND qDocument.fDocumentStatus_ID=1 ").append("AND qDocument.fLanguage_ID=").append(languageId).append(" AND qDocument.fID=tDocument_T.fID").append(" AND tDocument_T.fLanguage_ID=").append(super.getLanguageId()).append(" ORDER BY qDocument.fPosition").toString(), this.treeDao, false, false, b);
      }

      return e;
   }

   public final Object mapRow(DatabaseConnection s, ResultSet rs, boolean f1, boolean f2, boolean readOnly) {
      return null;
   }

   public final Result checkObject(DatabaseConnection s, Persistable item) {
      // A sort order list writes positions with two updates, one for tDocumentTree groups and one
      // for tAbstractDocument rows; any other item goes to the superclass check.
      return item instanceof IntShortPairList ? super.saveSortOrder(s, (IntShortPairList)item, "UPDATE tDocumentTree SET fPosition=? WHERE fDocumentGroup_ID=?", "UPDATE tAbstractDocument SET fPosition=? WHERE fID=?") : super.checkObject(s, item);
   }

   public final Result getViewObject(DatabaseConnection con, int languageId, int id, boolean onlyReleasedDocuments, boolean h, boolean k, boolean c, String user, boolean b) {
      Result ls = null;
      String userOfGroup = null;
      // With b set, the group tree is locked first; a lock failure is returned as it is, and the
      // lock's user is later copied onto the result.
      if (b) {
         ls = super.lockRow(con, "tDocumentTree", "fDocumentGroup_ID", 0, user, false, false);
         if (!ls.hasMessages()) {
            userOfGroup = ls.user;
         }
      }

      if (ls == null || !ls.hasMessages()) {
         // The document rows are loaded first, so a failing query is returned before the group
         // query runs.
         Result documents = this.execute(con, languageId, onlyReleasedDocuments, h, b);
         if (documents.hasMessages()) {
            ls = documents;
         } else {
            // The groups are read with treeDao's query, the documents are appended after them, and
            // the combined list goes to TreeBuilder.
            ls = con.executeQueryWithMode(this.treeDao.readColumn(languageId, id), this.treeDao, false, true, b);
            if (!ls.hasMessages()) {
               ls.addAll(documents.getRows());
               TreeBuilder.buildTree(ls, (java.util.List)null, (byte)0, (byte)0);
            }
         }

         if (!ls.hasMessages()) {
            ls.user = userOfGroup;
         }
      }

      return ls;
   }

   public final Result checkLockedObject(DatabaseConnection conn, int id, String user) {
      return super.getLockInfo(conn, "tDocumentTree", "fDocumentGroup_ID", 0, user, false);
   }

   protected final String readColumn(int languageId, int id) {
      // For languageId 2 and id 7 this gives "...WHERE vDocumentGroup.fLanguage_ID=2 ... AND
      // vDocumentGroup.fID=7", with translations taken in the superclass language.
      return (new StringBuffer()).append("SELECT vDocumentGroup.fID,vDocumentGroup.fLanguage_ID,tDocumentGroup_T.fLanguage_ID,vDocumentGroup.fShortText,tDocumentGroup_T.fShortText,vDocumentGroup.fLongText,tDocumentGroup_T.fLongText FROM vDocumentGroup,tDocumentGroup_T WHERE vDocumentGroup.fLanguage_ID=").append(languageId).append(" AND vDocumentGroup.fID=tDocumentGroup_T.fID").append(" AND tDocumentGroup_T.fLanguage_ID=").append(super.getLanguageId()).append(" AND vDocumentGroup.fID=").append(id).toString();
   }

   protected final String getEntityName() {
      return "DocumentGroup";
   }

   public final Result lockObject(DatabaseConnection s, int languageId, String user, boolean b2, boolean b3) {
       return super.lockRow(s, "tDocumentTree", "fDocumentGroup_ID", 0, user, b2, b3);
   }
}
