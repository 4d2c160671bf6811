/*
 * Loads the rows of a chapter tree and turns each row into a TypedNode. It also moves a chapter to
 * a new place in the tree after a drag and drop. readColumn builds the SELECT whose column order
 * mapRow relies on: column 2 is the chapter id, 3 and 4 are the texts in the two languages, 5 is
 * the parent, 6 to 9 are the linked object ids, 10 is the path and 11 is the text flag.
 * updateDndData passes three UPDATE statements and the move's positions to the inherited
 * fetchOrCreate.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ChapterTreeLoader extends BaseDao {

  public ChapterTreeLoader(LanguageSettings settings) {
    super(settings);
  }

  @Override
  public Object mapRow(
        DatabaseConnection connection,
        ResultSet rs,
        boolean omitChapterText,
        boolean wantEnriched,
        boolean omitCovered)
    throws SQLException
  {
    // The first positive id among columns 6 to 9 sets both chapterId and a type from 1 to 4. For
    // example, docId 0 and nodeId 17 give type 2 with id 17. If none of them is positive, the type
    // is 40 when omitChapterText is set, otherwise 43 when column 11 is 1, otherwise 0. In all
    // three of these cases chapterId stays 0.
    int docId = rs.getInt(6);
    int nodeId = rs.getInt(7);
    int subreportId = rs.getInt(8);
    int processMapId = rs.getInt(9);
    int chapterId = 0;
    int chapterType = 0;
    if (docId > 0) {
      chapterId = docId;
      chapterType = 1;
    } else if (nodeId > 0) {
      chapterId = nodeId;
      chapterType = 2;
    } else if (subreportId > 0) {
      chapterId = subreportId;
      chapterType = 3;
    } else if (processMapId > 0) {
      chapterId = processMapId;
      chapterType = 4;
    } else if (omitChapterText) {
      chapterType = 40;
    } else if (rs.getInt(11) == 1) {
      chapterType = 43;
    }
    String chapterTitle = readString(rs, 3, false);
    if (chapterTitle == null) {
      // Without a title, fall back to the text in the second language column.
      return new TypedNode(
          rs.getInt(2),
          StringUtils.toStringOrEmpty(
              (Object) readString(rs, 4, false)),
          rs.getInt(5),
          (byte) chapterType,
          chapterId,
          readString(rs, 10, true),
          (chapterTitle == null),
          null);
    }
    // In this branch the title is present, so the flag argument is always false; in the branch
    // above it is always true.
    return new TypedNode(
        rs.getInt(2),
        chapterTitle,
        rs.getInt(5),
        (byte) chapterType,
        chapterId,
        readString(rs, 10, true),
        (chapterTitle == null),
        null);
  }

  public Result updateDndData(
        DatabaseConnection connection,
        int sourceParentId,
        int sourcePosition,
        int destParentId,
        int destPosition,
        int chapterId,
        String path)
  {
    // The statements are listed in this order. The first closes the gap under the source parent by
    // shifting later siblings down one place. The second opens a slot under the destination parent
    // by shifting siblings at or after destPosition up one place. The third attaches the chapter
    // to its new parent and position. For example, moving out of position 2 turns source siblings
    // 3 and 4 into 2 and 3.
    return fetchOrCreate(
          connection,
        "UPDATE tChapterTree SET fPosition=fPosition-1"
          + " WHERE fParentChapter_ID=? AND fPosition>?",
        "UPDATE tChapterTree SET fPosition=fPosition+1"
          + " WHERE fParentChapter_ID=? AND fPosition>=?",
        "UPDATE tChapterTree SET fParentChapter_ID=?,fPosition=?"
          + " WHERE fChapter_ID=?",
        sourceParentId,
        sourcePosition,
        destParentId,
        destPosition,
        chapterId);
  }

  @Override
  protected String getEntityName() {
    return "ChapterTree";
  }

  @Override
  protected String readColumn(int xLangId, int manualId) {
    // The chapter view is read in language xLangId and tChapter_T in the loader's own language. A
    // manualId of -1 or lower drops the manual filter, so every manual is loaded. The ordering by
    // manual, parent, position and id puts siblings in their stored order.
    return new StringBuffer()
      .append("SELECT")
      .append(" tChapterTree.fManual_ID,tChapterTree.fChapter_ID,")
      .append("vChapter.fText,tChapter_T.fText,tChapterTree.fParentChapter_ID,")
      .append("vChapter.fAbstractDocument_ID,vChapter.fProcessNode_ID,")
      .append("vChapter.fSubreport_ID,")
      .append("vChapter.fProcessMap_ID,")
      .append("vChapter.fPath,")
      .append("vChapter.fIsText")
      .append(" FROM vChapter,tChapterTree,tChapter_T WHERE")
      .append(" vChapter.fID=tChapterTree.fChapter_ID")
      .append(" AND vChapter.fLanguage_ID=")
      .append(xLangId)
      .append((manualId > -1
          ? (" AND tChapterTree.fManual_ID="
            + manualId)
          : ""))
      .append(" AND vChapter.fID=tChapter_T.fID")
      .append(" AND tChapter_T.fLanguage_ID=").append(getLanguageId())
      .append(" ORDER BY tChapterTree.fManual_ID,")
      .append("tChapterTree.fParentChapter_ID,tChapterTree.fPosition,")
      .append("tChapterTree.fID")
      .toString();
  }
}
