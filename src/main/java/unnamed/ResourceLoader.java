/*
 * Maps resource rows from the database into TableRow objects, and creates, updates, moves, deletes
 * and restores those resources through the helpers inherited from AbstractDbObjectStore. mapRow
 * reads a 38-column row in the layout built by readColumn or getSpecificData. When rowInfo is set,
 * it also loads user, participant and inventory certificates, documents, texts in other languages
 * and a process title. insertObject and saveTexts both finish in updateTranslations, which writes
 * the texts, the base columns and the new child rows. updateDndData and deleteObject switch
 * auto-commit off and run their position updates inside a synchronized block, then commit or roll
 * back them together. Almost every step runs only while the previous Result carries no messages.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Failures travel as messages in the returned Result; mapRow is the exception, since it turns such
 * messages into an SQLException so it can serve as a row mapper.
 */
public final class ResourceLoader extends AbstractDbObjectStore {

  /**
   * The document loader.
   */
  private final ActivityDocumentLoader readResource;

  /**
   * The user information loader.
   */
  private final SkillReferenceTable userLoader;

  /**
   * Runs the where-used queries assembled in getWhereUsed.
   */
  private final SearchResultMapper processQuery;

  /**
   * Only the certificate loader is created here; the document loader and the search mapper come
   * from the caller.
   */
  public ResourceLoader(final LanguageSettings settings,
                 final ActivityDocumentLoader documentLoader,
                 final SearchResultMapper mapper) {
    super(settings);
    this.readResource = documentLoader;
    this.userLoader = new SkillReferenceTable(settings);
    this.processQuery = mapper;
  }

  /**
   * Builds one TableRow from the current result-set row, whose columns must follow readColumn's
   * order: 1 ID, 2 language ID, 3-4 texts, 5 deleted flag, 6 parent group, 7-9 unit, 10-12 type,
   * 13-15 category, 16-20 skill and period, 21-32 currency and two values with units, 33-38
   * additional texts, process node and responsible fields. whereUsed goes straight into the row,
   * and rowInfo decides whether the dependent lists are loaded. drop is only forwarded to the
   * nested queries.
   */
  public final Object mapRow(final DatabaseConnection db,
                                final ResultSet rs,
                                final boolean whereUsed,
                                final boolean rowInfo,
                                final boolean drop)
    throws SQLException {
    final int id = rs.getInt(1);
    final int rL = rs.getInt(2);
    // Language used for every text fallback below whenever column 2's language differs from it.
    final int cL = super.getLanguageId();
    final int unit = rs.getInt(7);
    final String unitName = super.getShortTextFor(db,
        super.readString(rs, 8, false),
        "tUnit_T",
        unit,
                    rL);
    final TableRow row = new TableRow(
            id,
            super.getColumnName(rL),
            super.readString(rs, 3, false),
            super.readString(rs, 4, false),
            unit,
            unitName,
            rs.getInt(9) == 1,
            whereUsed,
        rs.getInt(5) == 1, rs.getInt(6));

        // rType is reused in turn for the type, category, currency, first-unit and second-unit
        // IDs, each followed by its text and flag columns.
        int rType = rs.getInt(10);
        row.setRowInfo(rType,
                super.getShortTextFor(db, super.readString(rs, 11, false),
                        "tResourceType_T", rType, rL),
                rs.getInt(12) == 1);
        rType = rs.getInt(13);
        row.setColumnInfo(rType,
                super.getShortTextFor(db, super.readString(rs, 14, false),
                        "tResourceCategory_T", rType, rL),
                rs.getInt(15) == 1);
        boolean skill = rs.getInt(16) == 1;
        // The skill flag from column 16 becomes row.locked. updateTranslations writes it back as
        // fIsSkill and inserts certificates only when it is set, and saveTexts keeps existing
        // certificates only when it is set.
        row.locked = skill;
        final double validity = rs.getDouble(17);
        // Chooses which period text is read. For example, a validity of 1.0 reads column 19 and,
        // in the fallback, fShortText, while a validity of 2.5 reads column 20 and fLongText.
        final boolean dFlag = StringUtils.isNearlyEqual(validity, 1.0);
        row.weight = validity;
        final int period = rs.getInt(18);
        String text = super.readString(rs, dFlag ? 19 : 20, false);
        // Fall back to the period text in the current language:
        if(text == null && rL != cL) {
          // Runs only when the text is null and the two language IDs differ. toStringOrEmpty then
          // turns a missing translation into an empty string, but when the languages are equal a
          // null text stays null.
          final Result tmp = db.queryList(
              new StringBuffer().append(
                  dFlag ? "SELECT fShortText FROM tPeriod_T WHERE fID=" :
                    "SELECT fLongText FROM tPeriod_T WHERE fID=").append(period
                ).append(" AND fLanguage_ID=").append(cL).toString());
          text = StringUtils.toStringOrEmpty(tmp.firstValue());
        }
        row.setPriority(period, text);

        // Columns 21-24 hold the currency amount, currency ID, its text and its flag, which
        // readColumn selects as vCurrency.fIsDeleted.
        double val = rs.getDouble(21);
        row.scale = val;
        rType = rs.getInt(22);
        text = super.readString(rs, 23, false);
        if(text == null && rL != cL) {
          final Result row2 = db.queryList(
              new StringBuffer().append(
                  "SELECT fShortText FROM tCurrency_T WHERE fID=").append(rType
                ).append(" AND fLanguage_ID=").append(cL).toString());
          text = StringUtils.toStringOrEmpty(row2.firstValue());
        }
        final boolean cFlag = rs.getInt(24) == 1;
        row.valueIndex = rType;
        row.valueText = text;
        row.valueFlag = cFlag;

        // Columns 25-28 are the first value and its unit, with the same fallback to the unit's
        // short text in the current language.
        val = rs.getDouble(25);
        row.offset = val;
        rType = rs.getInt(26);
        text = super.readString(rs, 27, false);
        if(text == null && rL != cL) {
          final Result tmpRow = db.queryList(
              new StringBuffer().append(
                  "SELECT fShortText FROM tUnit_T WHERE fID=").append(rType
                ).append(" AND fLanguage_ID=").append(cL).toString());
          text = StringUtils.toStringOrEmpty(tmpRow.firstValue());
        }
        final boolean val1IsOwnUnit = rs.getInt(28) == 1;
        row.kindIndex = rType;
        row.kindText = text;
        row.kindFlag = val1IsOwnUnit;

        // Columns 29-32 are the second value and its unit. readColumn reads their text from
        // tUnit_T and the flag from tUnit.
        val = rs.getDouble(29);
        row.ratio = val;
        rType = rs.getInt(30);
        text = super.readString(rs, 31, false);
        if(text == null && rL != cL) {
          final Result tmpRow = db.queryList(
              new StringBuffer().append(
                  "SELECT fShortText FROM tUnit_T WHERE fID=").append(rType
                ).append(" AND fLanguage_ID=").append(cL).toString());
          text = StringUtils.toStringOrEmpty(tmpRow.firstValue());
        }
        final boolean val2IsOwnUnit = rs.getInt(32) == 1;
        row.altIndex = rType;
        row.altText = text;
        row.altFlag = val2IsOwnUnit;

        // fAdditional1 and fAdditional2. updateTranslations writes hint and footer back into those
        // tResource_T columns.
        row.hint = super.readString(rs, 33, false);
        row.footer = super.readString(rs, 34, false);

        // Column 35 is the process node ID in readColumn's select. The process-title lookup below
        // runs only when it is above 0.
        row.setDepth(rs.getInt(35));
        // Columns 36-38 are the responsible text, responsible participant ID and responsible user.
        // The participant lookup below uses rank and format.
        final String param = super.readString(rs, 36, false);
        row.filter = param;
        final int vt = rs.getInt(37);
        row.rank = vt;
        final String value = super.readString(rs, 38, false);
        row.format = value;

        // Each stage in this block runs only if the previous query left no messages in user, which
        // is reused for every stage. Whatever messages remain at the end are thrown as one
        // SQLException.
        if(rowInfo) {
          final TableRow row2 = row;
          ValueHolder dv = super.getParticipant(db, row2.rank, row2.format, rL);

          // When getParticipant finds nothing, pattern and hidden keep their defaults.
          if(dv != null) {
            row.pattern = dv.text;
            row.hidden = dv.complete;
          }

          // User certificates. The select is shaped into the 12-column layout that userLoader
          // maps, with constants in the unused positions. The resource's validity is embedded as a
          // literal column so each certificate carries it. The participant and inventory queries
          // reuse the same layout.
          Result user = db.executeQueryWithMode(
              new StringBuffer().append(
                  "SELECT tUserResource.fResource_ID,").append(
                  "tUserResource.fUser_ID,tUser.fName,tUser.fName,0,").append(
                  "tUserResource.fCertificationDate,").append(validity).append(
                  ",0,NULL,NULL,NULL,").append("tUserResource.fID ").append(
                  "FROM tUserResource,tUser WHERE tUserResource.fResource_ID=").append(
                  row.id).append(" AND tUserResource.fUser_ID=tUser.fID"
              ).toString(), this.userLoader, false, true, drop);

          if(!user.hasMessages()) {
            final Vector data = user.getRows();
            // A null row list counts as zero items, so the arrays are allocated with the exact
            // size before they are filled.
            final int sz = data == null ? 0 : data.size();
            row.allocatePrimaryItems(sz);

            for(int idx = 0; idx < sz; idx++) {
              final ColumnSpec ref = (ColumnSpec)data.elementAt(idx);
              // Each certificate takes the resource's period ID as its width.
              ref.width = period;
              row.setPrimaryItem(idx, ref);
            }
            // Participant certificates. The participant text comes from vParticipant in the row's
            // language and from tParticipant_T in the current language, and a second text column
            // goes where the user query repeats the name.
            user = db.executeQueryWithMode(
                new StringBuffer().append(
                    "SELECT tParticipantResource.fResource_ID,").append(
                    "tParticipantResource.fParticipant_ID,").append(
                    "vParticipant.fShortText,").append(
                    "tParticipant_T.fShortText,vParticipant.fIsDeleted,").append(
                    "tParticipantResource.fCertificationDate,").append(
                    validity).append(",0,NULL,NULL,tParticipantResource.fName,").append(
                    "tParticipantResource.fID ").append(
                    "FROM tParticipantResource,vParticipant,").append(
                    "tParticipant_T ").append(
                    "WHERE tParticipantResource.fResource_ID=").append(row.id
                ).append(" AND tParticipantResource.fParticipant_ID=vParticipant.fID").append(
                    " AND vParticipant.fLanguage_ID=").append(rL).append(
                    " AND tParticipantResource.fParticipant_ID=tParticipant_T.fID").append(
                    " AND tParticipant_T.fLanguage_ID=").append(super.getLanguageId()
                ).toString(), this.userLoader, false, true, drop);
          }

          // Skipped when the participant query failed. Otherwise it fills the secondary list and
          // then queries the inventory entries, which have no user or participant and so carry -1
          // in the second column.
          if(!user.hasMessages()) {
            final Vector entries = user.getRows();
            final int sz = entries == null ? 0 : entries.size();
            row.allocateSecondaryItems(sz);

            for(int idx = 0; idx < sz; idx++) {
              final ColumnSpec ref =
                  (ColumnSpec)entries.elementAt(idx);
              ref.width = period;
              row.setSecondaryItem(idx, ref);
            }
            user = db.executeQueryWithMode(
                new StringBuffer().append(
                    "SELECT fResource_ID,-1,NULL,NULL,0,fCertificationDate,").append(
                    validity).append(",0,NULL,NULL,fName,fID ").append(
                    "FROM tInventoryResource WHERE fResource_ID=").append(row.id
                ).toString(), this.userLoader, false, true, drop);
          }

          if (!user.hasMessages()) {
            final Vector entries2 = user.getRows();
            final int sz2 = entries2 == null ? 0 : entries2.size();
            row.allocateTertiaryItems(sz2);

            for(int idx = 0; idx < sz2; idx++) {
              final ColumnSpec ref =
                  (ColumnSpec)entries2.elementAt(idx);
              ref.width = period;
              row.setTertiaryItem(idx, ref);
            }
            // Loads document references for this resource from vResourceDocument, keyed by
            // fResource_ID, in the row's language.
            user = this.readResource.loadDocuments(db, row, "vResourceDocument",
                "fResource_ID", row.id, rL, true,
                drop, 1, false);
          }

          // The texts in other languages are loaded only when the superclass reports multiple
          // columns. The second check reads them only when this query succeeded.
          if(!user.hasMessages() && super.hasMultiColumns()) {
            user = db.query("SELECT fLanguage_ID,fShortText,fLongText," +
                "fAdditional1,fAdditional2 FROM tResource_T WHERE fID=" +
                row.id +
                " AND fLanguage_ID<>" + rL);
          }
          if(!user.hasMessages() && super.hasMultiColumns()) {
            // Result columns 1-4 are fShortText, fLongText, fAdditional1 and fAdditional2, with
            // column 0 the language. updateTranslations writes these sets back per language.
            row.shortTextBinaryData = super.readTranslationSet(user, 1);
            row.longTextBinaryData = super.readTranslationSet(user, 2);
            row.leftBorder = super.readTranslationSet(user, 3);
            row.rightBorder = super.readTranslationSet(user, 4);
          }
          // Title and status of the process at the process node:
          if(!user.hasMessages()) {
            // The process lookup applies only to a positive process node ID. With no node, user
            // keeps the previous stage's result.
            rType = row.depth;
            if (rType > 0) {
              // Versions of the node's process come newest first, so row 0 is the latest version.
              final Result list = db.query(
                  new StringBuffer().append(
                    "SELECT vProcess.fTitle,tProcess_T.fTitle,").append(
                    "tProcessNode.fIsDeleted,").append(
                    "vProcess.fDocumentStatus_ID ").append(

                    "FROM vProcess,tProcess_T,tProcessNode WHERE ").append(

                    "tProcessNode.fID=").append(rType).append(
                    " AND vProcess.fProcessNode_ID=").append(rType).append(
                    " AND vProcess.fLanguage_ID=").append(rL).append(

                    " AND vProcess.fID=tProcess_T.fID AND tProcess_T.fLanguage_ID=").append(
                    super.getLanguageId()).append(

                    " ORDER BY vProcess.fVersion DESC").toString()
              );

              boolean statusChanged = false;
              final Vector rows = list.hasMessages() ? null : list.getRows();
              // firstRow is null when the query failed, returned nothing or its first row is not a
              // Vector.
              Vector firstRow = rows == null || rows.isEmpty() ||
                !(rows.elementAt(0) instanceof Vector) ?
                null :
                  (Vector)rows.elementAt(0);

              // Only a deleted node changes the choice. For example, with IsDeleted 1, status 3
              // and two versions, statusChanged stays false and the second version supplies the
              // title. With status 2 or a single version, the latest row is kept and focusable
              // becomes true. A node that is not deleted always leaves focusable false.
              if (firstRow != null && StringUtils.toInt(
                    firstRow.elementAt(2)/*third = IsDeleted*/) == 1) {
                statusChanged = StringUtils.toInt(
                    firstRow.elementAt(3)/*fourth = DocumentStatus*/ ) == 2 ||
                    rows.size() < 2;
                // Deleted node: use the second version unless the latest
                // version has status 2 or is the only one:
                if (!statusChanged) {
                  firstRow = (Vector)rows.elementAt(1);
                }
              }

              if (firstRow != null && !firstRow.isEmpty()) {
                String pTitle = StringUtils.toStringOrEmpty(firstRow.elementAt(0));
                // No title in the row's language, use the one in the current language:
                if (pTitle.length() == 0) {
                  pTitle = StringUtils.toStringOrEmpty(firstRow.elementAt(1));
                }
                row.tooltip = pTitle;
              }
              row.focusable = statusChanged;
              // Handing list to user makes the final check throw its messages as well.
              user = list;
            }
          }
          if (user.hasMessages()) {
            throw new SQLException(StringUtils.joinWithBr(user.messages));
          }
        }
        return row;
  }

  /**
   * Loads all skill resources that are not deleted.
   *
   * @param db A valid db connection.
   * @param params The first value is the language code.
   * @param flag Not used.
   */
  public final Result getSpecificData(final DatabaseConnection db, final String[] params,
      final boolean flag) {
    // A missing or empty params array fails with the given code before any query runs.
    Result result = null;
    if(params == null || params.length <= 0) {
      result = super.failWithCode("X6Param01");
    }
    else {
      // The language code in params[0] is turned into the language ID that both views are filtered
      // by.
      final int rL = super.getColumnIndex(params[0]);
      // Fills readColumn's 38 positions, using constants wherever mapRow expects data that skills
      // do not need here. Column 16 is fixed to 1, so every mapped row comes back with locked set.
      // Only skills that are not deleted and have a period text in the language are returned,
      // sorted by short text.
      final String query = new StringBuffer().append(
            "SELECT vResource.fID,vResource.fLanguage_ID,vResource.fShortText,vResource.fLongText,vResource.fIsDeleted,").append(
            "vResource.fParentResourceGroup_ID,0,NULL,0,0,NULL,").append(
            "0,0,NULL,0,1,vResource.fCertificateValidity,vResource.fCertificatePeriod_ID,vPeriod.fShortText,vPeriod.fLongText,").append(
            "0.0,0,NULL,0,0.0,0,").append(
            "NULL,0,0.0,0,NULL,0,NULL,NULL,").append(
            "vResource.fProcessNode_ID,vResource.fResponsible,vResource.fResponsibleParticipant_ID,vResource.fResponsibleUser ").append(
            
            "FROM vResource,vPeriod ").append(

            " WHERE vResource.fIsSkill=1 AND vResource.fIsDeleted=0 AND "
            ).append("vResource.fLanguage_ID=").append(rL).append(
            " AND vResource.fCertificatePeriod_ID=vPeriod.fID AND vPeriod.fLanguage_ID=").append(rL).append(
            " ORDER BY vResource.fShortText").toString();
      // Passes this store as the row mapper, so every row goes through mapRow.
      result = db.executeQueryWithMode(query, this, false, false, false);
      if(!result.hasMessages()) {
        // Only on success are the mapped rows wrapped in a ChildList as the result data.
        result.data = new ChildList(result.getRowsArray());
      }
    }
    return result;
  }

  public final Result getObject(final DatabaseConnection db,
                                    int rL,
                                    final int oid,
                                    final String param, final String user, final boolean lock) {
    // With lock set, the row is locked first and loaded only if locking succeeded. The lock
    // result's user is copied onto the freshly loaded result. A failed lock returns its own
    // messages without loading the object.
    Result result = null;
    if(lock) {
      result = super.lockRowById(db, "tResource", oid, user, false, false);
      if(!result.hasMessages()) {
        final String locker = result.user;
        result = super.getObjectFor(db, oid, rL);
        result.user = locker;
      }
    }
    else {
      result = super.getObjectFor(db, oid, rL);
    }
    return result;
  }

  /**
   * Moves resource rel from group tLevel at position tPos to group rId at position rPos, closing
   * the gap in the source group and opening one in the target inside one transaction. The target
   * group must exist.
   */
  public final Result updateDndData(final DatabaseConnection db,
      final int rel, final int rId, final int rPos,
      final int tLevel, final int tPos, final String user) {

    Result result = super.checkParentExists(db, "tResourceGroup", rId);

    if(!result.hasMessages()) {
      // Reads the highest tree position per parent group for the target (rId) and the source
      // (tLevel). When both are the same group, its one row sets maxPos and maxProc.
      result = db.query(new StringBuffer().append(
        "SELECT MAX(fPosition),fParentResourceGroup_ID ").append(
        "FROM tResourceTree WHERE fParentResourceGroup_ID=").append(
        rId).append(" OR fParentResourceGroup_ID=").append(tLevel).append(
        " GROUP BY fParentResourceGroup_ID").toString());
    }

    if(!result.hasMessages()) {
      // Each stays 0 when its group has no tree rows. Otherwise it is that group's highest tree
      // position plus 1, and it is subtracted from the incoming positions. For example, a target
      // max of 4 gives maxPos 5, so rPos 7 becomes resource position 2. When tLevel equals rId,
      // the single row sets both.
      int maxPos = 0, maxProc = 0;
      final Vector rows = result.getRows();
      final int sz = rows == null ? 0 : rows.size();
      for(int idx = 0; idx < sz; idx++) {
        final Vector row = (Vector)rows.elementAt(idx);
        if(StringUtils.toInt(row.elementAt(1)) == rId) {
          maxPos = StringUtils.toInt(row.elementAt(0)) + 1;
        }
        if(StringUtils.toInt(row.elementAt(1)) == tLevel) {
          maxProc = StringUtils.toInt(row.elementAt(0)) + 1;
        }
      }
      // Synchronizing on this store keeps the three updates of concurrent moves through it from
      // interleaving on the positions. The gap is closed in the source first, then opened in the
      // target, and the row is moved last.
      synchronized (this) {
        db.setAutoCommit(false);
        PreparedStatement stmt = null;
        String select = "UPDATE tResource SET fPosition=fPosition-1 WHERE "+
                                    "fParentResourceGroup_ID=? AND fPosition>?";
        try {
          stmt = db.prepareStatement(select);
          stmt.setInt(1, tLevel);
          stmt.setInt(2, tPos-maxProc);
          result = AbstractDbObjectStore.closeStatement(
              stmt, db.executeUpdateStatement(stmt, select, false));
          if(!result.hasMessages()) {
            select = "UPDATE tResource SET fPosition=fPosition+1 WHERE "+
                                    "fParentResourceGroup_ID=? AND fPosition>=?";
            stmt = db.prepareStatement(select);
            stmt.setInt(1, rId);
            stmt.setInt(2, rPos-maxPos);
            result = AbstractDbObjectStore.closeStatement(
                stmt, db.executeUpdateStatement(stmt, select, false));
          }
          if(!result.hasMessages()) {
            select = "UPDATE tResource SET fParentResourceGroup_ID=?,"+
              "fPosition=? WHERE fID=?";
            stmt = db.prepareStatement(select);
            stmt.setInt(1, rId);
            stmt.setInt(2, rPos-maxPos);
            stmt.setInt(3, rel);
            result = db.executeUpdateStatement(stmt, select, true);
          }
        }
        catch(final SQLException ex) {
          // An SQLException from any of the three statements becomes an error Result naming the
          // statement that was running.
          result = DatabaseConnection.errorResult(0, select, ex);
        }
        result = AbstractDbObjectStore.closeStatement(stmt, result);
        // commit changes:
        if(result.hasMessages()) {
          db.rollback();
        }
        else {
          db.commit();
        }
        db.setAutoCommit(true);
      }
    }
    return result;
  }

  /**
   * Deletes the resource with the given ID.
   *
   * @param db The db connection to be used.
   * @param oid The oid of the element to be deleted.
   */
  public final Result checkLockedObject(final DatabaseConnection db,
                                                final int oid,
                                                final String user) {
    // Delegates to getLockInfo for the tResource row with this ID and user.
    return super.getLockInfo(db, "tResource", oid, user, false);
  }

  /**
   * Count sets or document references for this object.
   *
   * @param db A valid db connection.
   * @param id The id to count.
   * @param type The type of references to count.
   */
  public final Result countSets(final DatabaseConnection db,
                                  final int id, final int type) {
    Result result;
    // Type 46 counts inspection references made through user certificates, then through
    // participant certificates when the first count is below 1. For example, 0 user references and
    // 3 participant references return a result holding 3.
    if(type == 46) {
        result = db.queryWithCount(
            new StringBuffer().append(
                "SELECT COUNT(*) FROM tInspectionReference,tUserResource WHERE tInspectionReference.fUserResource_ID=tUserResource.fID").append(
                " AND tUserResource.fResource_ID=").append(id
            ).toString());
        if(!result.hasMessages()) {
          
        if(StringUtils.toInt(result.firstValue()) < 1) {
          result = db.queryWithCount(
            new StringBuffer().append(
                "SELECT COUNT(*) FROM tInspectionReference,tParticipantResource WHERE tInspectionReference.fParticipantResource_ID=tParticipantResource.fID").append(
                " AND tParticipantResource.fResource_ID=").append(id
            ).toString());
        }
        }
    }
    else {
      // Other types count activity references first and fall back to abstract process references
      // when none are found.
      result = db.queryWithCount(
              new StringBuffer().append(
                  "SELECT COUNT(*) FROM qActivityResource WHERE fResource_ID="
                ).append(id).toString());
      final int sz = StringUtils.toInt(result.firstValue());
      if (!result.hasMessages() && sz < 1) {
          result = db.queryWithCount(
              new StringBuffer().append(
                  "SELECT COUNT(*) FROM tAbstractProcessResource WHERE fResource_ID="
                ).append(id).toString());
      }
    }
    return result;
  }

/**
 * Marks the resource as deleted and closes the gap in its parent group.
 *
 * @param db The db connection to be used.
 * @param ref The ID of the object that will be deleted.
 */

public final Result deleteObject(final DatabaseConnection db, final int ref,
    final String user) {
  // deleteElement runs first. Only if it reports no messages are the parent group and position
  // read for the gap update.
  Result result = super.deleteElement(db, "tResource", ref, true);
  if(!result.hasMessages()) {
    // query position and parent group:
    result = db.query("SELECT fParentResourceGroup_ID,fPosition " +
        "FROM tResource WHERE fID=" + ref);
  }
  if(!result.hasMessages()) {
    final Vector row = result.getRows();
    // Now update position in the parent group:
    synchronized (this) {
      // Synchronized and run with auto-commit off, so flagging the row and shifting its siblings
      // commit or roll back together.
      db.setAutoCommit(false);
      result = db.execute2(
          "UPDATE tResource SET fIsDeleted=1,fPosition=-1 " +
          "WHERE fID=" + ref, true);
      // If no row is found for the resource, only the delete flag is set.
      if(!result.hasMessages() && row != null && !row.isEmpty() &&
          row.elementAt(0) instanceof Vector) {
        final Vector pRow = (Vector)row.elementAt(0);
        result = db.execute2(
            "UPDATE tResource " +
            "SET fPosition=fPosition-1 WHERE " +
            "fParentResourceGroup_ID=" + pRow.elementAt(0) + " " +
            "AND fPosition>=" + pRow.elementAt(1), false);
      }
      // commit changes:
      if(result.hasMessages()) {
        db.rollback();
      }
      else {
        db.commit();
      }
      db.setAutoCommit(true);
    }// End sync
  }
  return result;
}

 /**
  * Create a single line query to load all necessary data for a single
  * object.
  *
  * @param lId The language id.
  * @param oId The object id.
  */
  protected final String readColumn(final int lId, final int oId) {
    // The 38 columns match mapRow's indexes. Every lookup is an inner join in language lId, so a
    // resource whose unit, type, category, period, currency or either value unit lacks a row in
    // that language yields no row at all.
    return new StringBuffer().append(
      "SELECT vResource.fID,vResource.fLanguage_ID,vResource.fShortText,vResource.fLongText,vResource.fIsDeleted,").append(
      "vResource.fParentResourceGroup_ID,vResource.fUnit_ID,qUnit.fShortText,qUnit.fIsDeleted,").append(
      "vResource.fResourceType_ID,vResourceType.fShortText,vResourceType.fIsDeleted,").append(
      "vResource.fResourceCategory_ID,vResourceCategory.fShortText,vResourceCategory.fIsDeleted,").append(
      "vResource.fIsSkill,vResource.fCertificateValidity,vResource.fCertificatePeriod_ID,vPeriod.fShortText,vPeriod.fLongText,").append(
      "vResource.fCurrency,vResource.fCurrency_ID,vCurrency.fShortText,vCurrency.fIsDeleted,").append(
      "vResource.fValue1,vResource.fUnit1_ID,vUnit.fShortText,vUnit.fIsDeleted,").append(
      "vResource.fValue2,vResource.fUnit2_ID,tUnit_T.fShortText,tUnit.fIsDeleted,").append(
      "vResource.fAdditional1,vResource.fAdditional2,").append(
      "vResource.fProcessNode_ID,vResource.fResponsible,vResource.fResponsibleParticipant_ID,vResource.fResponsibleUser ").append(

      "FROM ").append("vResource,qUnit,vResourceType,vResourceCategory,vPeriod,vCurrency,vUnit,tUnit,tUnit_T").append(

      " WHERE vResource.fID="
      ).append(oId).append(
      " AND vResource.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fUnit_ID=qUnit.fID").append(
      " AND qUnit.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fResourceType_ID=vResourceType.fID").append(
      " AND vResourceType.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fResourceCategory_ID=vResourceCategory.fID").append(
      " AND vResourceCategory.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fCertificatePeriod_ID=vPeriod.fID").append(
      " AND vPeriod.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fCurrency_ID=vCurrency.fID").append(
      " AND vCurrency.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fUnit1_ID=vUnit.fID"
      ).append(" AND vUnit.fLanguage_ID="
      ).append(lId).append(
      " AND vResource.fUnit2_ID=tUnit_T.fID AND tUnit.fID=tUnit_T.fID").append(
      " AND tUnit_T.fLanguage_ID="
      ).append(lId).toString();
  }

  /**
   * Answer a meaningful name for the entity.
   */
  protected final String getEntityName() {
    return "Resource";
  }

  /** Create the "where used list".
   * @param db A valid db connection.
   * @param parent The resource id.
   * @param lID The language id.
   * @param oTID The object type.
   * @return The result of the query.
   */
  public final Result getWhereUsed(final DatabaseConnection db,
                           final int parent, final int lID,
                           final int oTID) {
    // Build the query for the object type:
    final String where;
    // Type 65 reaches vProcess through tProcessResource and tAbstractProcessResource. Every other
    // type reaches tActivity through tActivityResource, and buildSelect supplies the base select
    // plus the output-flag column.
    if(oTID == 65) {
      where = new StringBuffer().append(SearchResultMapper.buildSelect(
        lID, oTID, ",tAbstractProcessResource,tProcessResource",
        "tAbstractProcessResource.fIsOutput")
      ).append(" AND vProcess.fID=tProcessResource.fProcess_ID").append(" AND tProcessResource.fAbstractProcessResource_ID=").append(
          "tAbstractProcessResource.fID").append(" AND tAbstractProcessResource.fResource_ID=").append(parent).toString();
    }
    else {
      where = new StringBuffer().append(SearchResultMapper.buildSelect(
          lID, oTID, ",tActivityResource", "tActivityResource.fIsOutput")).append(
          " AND tActivity.fID=tActivityResource.fActivity_ID").append(" AND tActivityResource.fResource_ID=").append(parent).toString();
    }
    return this.processQuery.getQuery(db, where);
  }

  /**
   * Create an entry in the database for the given object.
   *
   * <p>
   * - Get last pos in the target group.
   * - insert object and its texts; on success the new ID is set on the
   *   object.
   * </p>
   *
   * @param db A valid db connection.
   * @param obj The object that should be written.
   * @return Result that describes success or failure.
   */
  protected final Result insertObject(final DatabaseConnection db,
                    final LocalizedEntity obj) {
    Result result;
    // Only a TableRow is inserted here; any other entity goes to the superclass insert.
    if (obj instanceof TableRow) {
      // Most columns get literal zero defaults. Parameters 2-4 take the parent group (row.width),
      // the unit (row.index) and the position, and updateTranslations then overwrites the base
      // columns.
      final String insert = "INSERT INTO tResource (fID,fParentResourceGroup_ID,fResourceType_ID," +
              "fUnit_ID,fIsDeleted,fIsSkill,fCertificateValidity," +
              "fCertificatePeriod_ID,fCurrency_ID,fUnit1_ID,fUnit2_ID," +
              "fPosition,fResponsibleParticipant_ID,fResourceCategory_ID) " +
          "VALUES (?,?,0,?,0,0,0.0,0,0,0,0,?,0,0)";
      PreparedStatement stmt = null;
      final TableRow row = (TableRow)obj;
      // The parent group must exist before its highest position is read.
      result = super.checkParentExists(db, "tResourceGroup", row.width);
      if(!result.hasMessages()) {
        result = db.queryList("SELECT MAX(fPosition) " +
          "FROM tResource WHERE fParentResourceGroup_ID=" + row.width);
      }
      if(!result.hasMessages()) {
        try {
          stmt = db.prepareStatement(insert);
          stmt.setInt(2, row.width);
          stmt.setInt(3, row.index);
          // New pos (Max+1 or 0) if no elements.
          stmt.setInt(4, Math.max(0, StringUtils.toInt(
              result.firstValue()) + 1));
          result = AbstractDbObjectStore.executeStatement(db, "tResource", stmt, insert, null);
          final int nId = StringUtils.toInt(result.firstValue());
          if(!result.hasMessages()) {
            // The tResource_T rows must exist first, because updateTranslations only updates them
            // by ID and language and would otherwise match nothing.
            result = super.insertTranslations(db, nId, "tResource_T");
          }
          if(!result.hasMessages()) {
            result = updateTranslations(db, row, nId);
          }
          if(!result.hasMessages()) {
            // The new ID is stored on the object only after the texts and base data were written.
            row.id = nId;
          }
        }
        catch(final SQLException ex2) {
          result = DatabaseConnection.errorResult(0, "", ex2);
        }
        // Runs on success and after an SQLException alike. stmt may still be null if preparing it
        // failed.
        result = AbstractDbObjectStore.closeStatement(stmt, result);
      }
    }
    else {
       result = super.insertObject(db, obj);
    }
    return result;
  }

  /**
   * This method will lock the resource with the given ID.
   * @param db A valid connection to the database.
   * @param oID The ID (key) of the record to be locked.
   */
  public final Result lockObject(final DatabaseConnection db,
                            final int oID, final String user, final boolean hasItems, final boolean hasBusinessStructure) {
    return super.lockRowById(db, "tResource", oID, user, hasItems, hasBusinessStructure);
  }

  /**
   * Undelete the previously deleted element.
   *
   * @param db The connection to use.
   * @param oid The ID of the element to be undeleted.
   */
  public final Result undeleteObject(final DatabaseConnection db,
                                              final int oid,
                                              final short ref) {
    // Undeletion is refused when the resource row is gone or its resource type is flagged deleted.
    Result result = db.queryList(new StringBuffer().append(
        "SELECT fResourceType_ID FROM tResource WHERE fID=").append(
        oid).toString());

    if(!result.hasMessages()) {
      // A missing resource row yields a message with its code and result type 21.
      if(result.hasData(true)) {
        result = db.queryList(new StringBuffer().append(
            "SELECT fIsDeleted FROM tResourceType WHERE fID=").append(
            result.firstValue()).toString());
      }
      else {
        result = new Result();
        result.addMessageAndPlaceholder(
            "The deleted element doesn't exist any more!", "X6Mapp34");
        result.type = (byte) 21;
      }
    }
    // A deleted resource type clears the data and marks the result through assignColumn and
    // failActualize.
    if(!result.hasMessages() && StringUtils.toInt(
          result.firstValue()) == 1) {
      result.data = null; // No undeletion possible.
      super.assignColumn(result, "X3DelPa01");
      super.failActualize(result);
    }
    if(!result.hasMessages()) {
      // undeleteElement runs only when no message was recorded.
      result = super.undeleteElement(db, "tResource", oid, "X0UndoD05");
    }
    return result;
  }

  /**
   * Write the object including its certificates, documents and texts.
   *
   * <p>
   * Removed certificates and all inventory entries and document references
   * are deleted, existing certificates are updated and new entries are
   * inserted again.</p>
   *
   * @param db The db connection used to save the object.
   * @param obj The object that should be updated.
   */
  protected final Result saveTexts(final DatabaseConnection db,
                    final LocalizedEntity obj) {
    // Saves an existing resource. Certificates not kept are removed, every inventory entry and
    // document reference is deleted, and updateTranslations then writes the texts and base data
    // and inserts the new entries.
    final int parent = obj.id;

    // deleteElement with false runs first. Its failure is passed to failActualize and nothing else
    // is written.
    Result result = super.deleteElement(db, "tResource", parent, false);
    if(result.hasMessages()) {
      super.failActualize(result);
    }
    else {
      final TableRow row = (TableRow)obj;
      // Collect the user certificates that are kept; references to all
      // others are removed before they are deleted:
      final StringBuffer buf = new StringBuffer(64);
      // When locked is false, the count is 0, the kept list stays empty and every user certificate
      // of the resource is removed.
      final int sz = row.locked ? row.getPrimaryCount() : 0, cSz = sz;
      boolean first = true;
      for(int idx = 0; idx < cSz; idx++) {
        final ColumnSpec ref = row.getPrimaryItem(idx);
        // Negative id: item is new.
        if(ref.code >= 0) {
          if(!first) {
            buf.append(',');
          }
          buf.append(ref.code);
          first = false;
        }
      }
      String add;
      // For example, items with codes 5, -1 and 8 give " AND fID NOT IN (5,8)". The new item with
      // -1 is inserted later by updateTranslations.
      if(buf.length() > 0) {
        add = new StringBuffer().append(" AND fID NOT IN (").append(
          buf.toString()).append(')').toString();
      }
      else {
        add = "";
      }
      // References are cleared before the delete so that no inspection reference still points to a
      // user certificate removed in the next step.
      result = db.execute2(
          new StringBuffer().append(
              "UPDATE tInspectionReference SET fUserResource_ID=NULL ").append(
              "WHERE fUserResource_ID IN (SELECT fID FROM tUserResource ").append(
              "WHERE fResource_ID="
              ).append(parent).append(add).append(')').toString(),
          false);
      if (!result.hasMessages()) {
        result = db.execute2(
            new StringBuffer().append(
                "DELETE FROM tUserResource WHERE fResource_ID="
              ).append(parent).append(add).toString(), false);
      }
      if(!result.hasMessages()) {
        // The kept certificates get their dates rewritten from ref.size. The loop stops at the
        // first failure.
        for(int idx = 0; idx < sz; idx++) {
          final ColumnSpec ref = row.getPrimaryItem(idx);
          if(ref.code >= 0) {
            result = db.execute2(
                new StringBuffer().append(
                    "UPDATE tUserResource SET fCertificationDate="
                  ).append(
                    StringUtils.toSqlDate(ref.size)
                  ).append(" WHERE fID="
                  ).append(ref.code).toString(), true);
            if(result.hasMessages()) {break;}
          }
        }
      }
      // Delete from tParticipantResource (resp. remove reference from
      // tInspectionReference)
      buf.setLength(0);
      first = true;
      // Participant certificates follow the same rules: kept ones need locked and a code of 0 or
      // more, and new ones are inserted later.
      final int sz1 = row.locked ? row.getSecondaryCount() : 0;
      for(int idx = 0; idx < sz1; idx++) {
        final ColumnSpec ref = row.getSecondaryItem(idx);
        // Negative id: item is new.
        if(ref.code >= 0) {
          if(!first) {
            buf.append(',');
          }
          buf.append(ref.code);
          first = false;
        }
      }
      if(!result.hasMessages()) {
        if(buf.length() > 0) {
          add = new StringBuffer().append(" AND fID NOT IN (").append(
            buf.toString()).append(')').toString();
        }
        else {
          add = "";
        }
        result = db.execute2(
            new StringBuffer().append(
                "UPDATE tInspectionReference SET fParticipantResource_ID=NULL ").append(
                "WHERE fParticipantResource_ID IN (SELECT fID FROM tParticipantResource ").append(
                "WHERE fResource_ID="
                ).append(parent).append(add).append(')').toString(),
            false);
      }
      if(!result.hasMessages()) {
        result = db.execute2(
            new StringBuffer().append(
                "DELETE FROM tParticipantResource WHERE fResource_ID="
              ).append(parent).append(add).toString(), false);
      }
      if(!result.hasMessages() && sz1 > 0) {
        for(int idx = 0; idx < sz1; idx++) {
          final ColumnSpec ref = row.getSecondaryItem(idx);
          if(ref.code >= 0) {
            // Kept participant certificates also get their name rewritten.
            result = db.execute2(new StringBuffer().append(
                "UPDATE tParticipantResource SET fCertificationDate="
              ).append(
                StringUtils.toSqlDate(ref.size)
              ).append(",fName=").append(
                StringUtils.toSqlString(ref.name)
              ).append(" WHERE fID=").append(ref.code).toString(), true);
            if(result.hasMessages()) {break;}
          }
        }
      }
      if(!result.hasMessages()) {
        // All inventory entries go, because updateTranslations re-inserts every tertiary item, but
        // only for a locked row.
        result = db.execute2(
            new StringBuffer().append(
                "DELETE FROM tInventoryResource WHERE fResource_ID="
              ).append(parent).toString(), false);
      }

      // Delete documents.
      if(!result.hasMessages()) {
        // Document translations are deleted before their parent rows, since the subselect finds
        // them through the tResourceDocument rows.
        result = db.execute2(
            new StringBuffer().append(
                "DELETE FROM tResourceDocument_T ").append("WHERE fID IN (SELECT fID FROM ").append(
                    "tResourceDocument WHERE fResource_ID="
                ).append(parent).append(")").toString(), false);
      }

      if(!result.hasMessages()) {
        result = db.execute2(
            new StringBuffer().append(
                "DELETE FROM tResourceDocument WHERE fResource_ID="
              ).append(parent).toString(), false);
      }

      if(!result.hasMessages()) {
        try {
          // updateTranslations can throw from prepareStatement in its second part, and that
          // exception is turned into an error Result here.
          result = updateTranslations(db, row, parent);
        }
        catch(final SQLException ex) {
          result = DatabaseConnection.errorResult(0, "", ex);
        }
      }
    }
    return result;
  }

  /**
   * Write the translations and the base data of the object, then insert
   * the new certificates, inventory entries and documents.
   */
  private Result updateTranslations(final DatabaseConnection db,
      final TableRow row, final int parent) throws SQLException {
    PreparedStatement stmt = null;
    // One statement serves every language. Parameter 5, the ID, is set once and reused, and the
    // loop changes only the texts and parameter 6.
    final String query = "UPDATE tResource_T SET fShortText=?,fLongText=?," +
        "fAdditional1=?,fAdditional2=? WHERE fID=? AND fLanguage_ID=?";
    Result res = null;
    // Texts in the object's language:
    try {
      stmt = db.prepareStatement(query);
      AbstractDbObjectStore.setStringParam(stmt, row.shortText, 1);
      AbstractDbObjectStore.setStringParam(stmt, row.longText, 2);
      AbstractDbObjectStore.setStringParam(stmt, row.hint, 3);
      AbstractDbObjectStore.setStringParam(stmt, row.footer, 4);
      stmt.setInt(5, parent);
      stmt.setInt(6, super.getColumnIndex(row.language));
      res = db.executeUpdateStatement(stmt, query, true);
      // Texts in the other languages:
      final TranslationSet values = row.shortTextBinaryData;
      if(!res.hasMessages() && values != null) {
        final TranslationSet longText = row.longTextBinaryData,
          add1 = row.leftBorder, add2 = row.rightBorder;
        // The short-text set drives the loop, and the other sets are matched to it by index. For
        // example, 3 short texts with 2 long texts write a null long text for the third language.
        // Languages whose ID resolves to -1 are skipped.
        for(int idx = 0; idx < values.getSize(); idx++) {
          final TranslationEntry elem = values.entries[idx];
          final int lId = super.getRequiredColumnIndex(elem.language, true);
          if(lId != -1) {
            AbstractDbObjectStore.setStringParam(stmt, elem.text, 1);
            AbstractDbObjectStore.setStringParam(stmt,
              longText == null || idx >= longText.getSize() ?
                  null : longText.entries[idx].text, 2);
            AbstractDbObjectStore.setStringParam(stmt,
              add1 == null || idx >= add1.getSize() ?
                  null : add1.entries[idx].text, 3);
            AbstractDbObjectStore.setStringParam(stmt,
              add2 == null || idx >= add2.getSize() ?
                  null : add2.entries[idx].text, 4);
            stmt.setInt(6, lId);
            res = db.executeUpdateStatement(stmt, query, true);
            if(res.hasMessages()) {break;}
          }
        }
      }
    }
    catch(final SQLException ex2) {
      res = DatabaseConnection.errorResult(0, query, ex2);
    }
    res = AbstractDbObjectStore.closeStatement(stmt, res);

    if(!res.hasMessages()) {
      // The object's language ID, used for the archive information of each new document.
      final int cId = super.getColumnIndex(row.language);
      final String where = "UPDATE tResource SET fUnit_ID=?,fResourceType_ID=?,"+
          "fResourceCategory_ID=?,fIsSkill=?,fCertificateValidity=?,"+
          "fCertificatePeriod_ID=?,fCurrency=?,fCurrency_ID=?,fValue1=?,"+
          "fUnit1_ID=?,fValue2=?,fUnit2_ID=?,fProcessNode_ID=?,fResponsible=?,"+
          "fResponsibleParticipant_ID=?,fResponsibleUser=? WHERE fID=?";
      PreparedStatement add1 = null, add2 = null;
      try {
        add1 = db.prepareStatement(where);

        add1.setInt(1, row.index);
        add1.setInt(2, row.row);
        add1.setInt(3, row.column);
        add1.setByte(4, row.locked ? (byte)1 : (byte)0);
        add1.setDouble(5, row.weight);
        // A negative priority, for example -1, is written as 0. Rank is clamped the same way at
        // 15.
        add1.setInt(6, Math.max(0, row.priority));
        add1.setDouble(7, row.scale);
        add1.setInt(8, row.valueIndex);
        add1.setDouble(9, row.offset);
        add1.setInt(10, row.kindIndex);
        add1.setDouble(11, row.ratio);
        add1.setInt(12, row.altIndex);
        AbstractDbObjectStore.setIntParam(add1, row.depth, 13);
        AbstractDbObjectStore.setStringParam(add1, row.filter,
                                          14);
        add1.setInt(15, Math.max(0, row.rank));
        AbstractDbObjectStore.setStringParam(add1, row.format,
                                          16);
        add1.setInt(17, parent);// Where clause on base table.
        // The base update's statement is closed at once, because add1 is reassigned to each insert
        // statement below.
        res = AbstractDbObjectStore.closeStatement(add1, db.executeUpdateStatement(add1, where, true));
        // Certificates and inventory entries are inserted only for a locked row.
        if(!res.hasMessages() && row.locked) {
          final String query1 = "INSERT INTO tUserResource (fID,fUser_ID,fResource_ID," +
            "fCertificationDate) VALUES (?,?,?,?)";
          add1 = db.prepareStatement(query1);
          boolean first = true;
          final int sz = row.getPrimaryCount();
          for(int idx = 0; idx < sz; idx++) {
            final ColumnSpec ref = row.getPrimaryItem(idx);
            // ref.rank is written as the user ID and ref.size as the certification date.
            if(ref.code <= -1) {// -1: item is new.
              add1.setInt(2, ref.rank);
              add1.setInt(3, parent);
              super.setDateParamInternal(add1, ref.size, 4, false);
              res = AbstractDbObjectStore.executeStatement(
                  db, "tUserResource", add1, query1,
                  first ? null : res);
              if(res.hasMessages()) {break;}
              first = false;
            }
          }
          res = AbstractDbObjectStore.closeStatement(add1, res);

          if (!res.hasMessages()) {
            // Secondary entries: participant resources:
            final String query2 = "INSERT INTO tParticipantResource (fID,fParticipant_ID,fResource_ID," +
              "fCertificationDate,fName) VALUES (?,?,?,?,?)";
            add1 = db.prepareStatement(query2);
            final int sz2 = row.getSecondaryCount();
            first = true;
            for(int idx = 0; idx < sz2; idx++) {
              final ColumnSpec ref = row.getSecondaryItem(idx);
              if(ref.code <= -1) {// -1: item is new.
                add1.setInt(2, ref.rank);
                add1.setInt(3, parent);
                super.setDateParamInternal(add1, ref.size,
                                                              4, false);
                AbstractDbObjectStore.setStringParam(add1, ref.name, 5);
                res = AbstractDbObjectStore.executeStatement(
                    db, "tParticipantResource", add1, query2,
                    first ? null : res);
                if(res.hasMessages()) {break;}
                first = false;
              }
            }
          }
          res = AbstractDbObjectStore.closeStatement(add1, res);

          if (!res.hasMessages()) {
            // Create tertiary entries: Inventory resources:
            final String query3 = "INSERT INTO tInventoryResource (fID,fResource_ID," +
              "fCertificationDate,fName) VALUES (?,?,?,?)";
            add1 = db.prepareStatement(query3);
            final int sz2 = row.getTertiaryCount();
            // Every tertiary item is inserted without a code check, matching saveTexts, which
            // deleted all inventory rows first.
            for(int idx = 0; idx < sz2; idx++) {
              final ColumnSpec ref = row.getTertiaryItem(idx);
              add1.setInt(2, parent);
              super.setDateParamInternal(add1, ref.size, 3, false);
              AbstractDbObjectStore.setStringParam(add1, ref.name, 4);
              res = AbstractDbObjectStore.executeStatement(db, "tInventoryResource",
                  add1, query3, idx == 0 ? null : res);
              if(res.hasMessages()) {break;}
            }
          }
          res = AbstractDbObjectStore.closeStatement(add1, res);
        }

        if(!res.hasMessages()) {
          final String addDoc = "INSERT INTO tResourceDocument (fID,fResource_ID,fAbstractDocument_ID," +
                       "fDocumentAction_ID,fIsOutput) " +
            "VALUES (?,?,?,?,?)",
            addDocT = "UPDATE tResourceDocument_T SET fArchiveInformation=? " +
            "WHERE fID=? AND fLanguage_ID=?";
          add1 = db.prepareStatement(addDoc);
          add2 = db.prepareStatement(addDocT);
          Result lastInsert = null;
          final int sz3 = row.getMarkerCount();
          // Each document reference is inserted, its tResourceDocument_T rows are created with the
          // new ID from res.data, the archive text is set in the object's language, and
          // saveTranslationSet writes the other languages through add2. The first failure ends the
          // loop.
          for(int idx = 0; idx < sz3; idx++) {
            final ActivityDocument ref = row.getMarker(idx);
            add1.setInt(2, parent);
            add1.setInt(3, ref.documentId);
            add1.setInt(4, ref.actionId);
            add1.setByte(5, ref.output ? (byte)1 : (byte)0);
            res = AbstractDbObjectStore.executeStatement(db,
                "tResourceDocument", add1, addDoc, lastInsert);
            if(res.hasMessages()) {break;}
            // Holds the last successful insert result, which is passed to the next insert.
            lastInsert = res;
            // Insert translations and archive information:
            final int relationID = StringUtils.toInt(res.data);
            res = super.insertTranslations(db,
                relationID, "tResourceDocument_T");
            if(res.hasMessages()) {break;}
            AbstractDbObjectStore.setStringParam(add2, ref.archive, 1);
            add2.setInt(2, relationID);
            add2.setInt(3, cId);// Object's language.
            res = db.executeUpdateStatement(add2, addDocT, true);
            if(res.hasMessages()) {break;}
            res = super.saveTranslationSet(db, res,
              ref.translation, add2, addDocT);
            if(res.hasMessages()) {
              break;
            }
          }
        }
        res = AbstractDbObjectStore.closeStatement(add2, AbstractDbObjectStore.closeStatement(add1, res));
      }
      finally {
        // The finally block closes both statements again, so they are also closed when an
        // SQLException leaves this method.
        AbstractDbObjectStore.closeStatement(add2, res);
        AbstractDbObjectStore.closeStatement(add1, res);
      }
    }
    return res;
  }

}
