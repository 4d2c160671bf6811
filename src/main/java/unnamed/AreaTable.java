/*
 * Loads and saves the areas of a grid section, each with its name translations and its shapes,
 * through the shared DB-object store base. loadAreas runs the vArea query for one process map and
 * language and maps each row to an AreaElement in mapRow. Only when areas were found does it load
 * name translations and shape rows, which onVisit and onVisitPair attach. saveAreas inserts each
 * area, its translation rows and its shapes in turn with four prepared statements, and stops at
 * the first result carrying messages. The withAbstractDocument flag, fixed at construction,
 * decides whether shape inserts carry two extra columns.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * DAO for {@link AreaElement}s.
 */
public final class AreaTable extends AbstractDbObjectStore {

  /**
   * DAO for translations.
   */
  private final FlaggedColumnLoader languageQuery;
  /**
   * DAO for shapes.
   */
  private final IdValueRowMapper shapeTable;
  /**
   * Whether shapes also store an abstract document and a hyperlink.
   */
  private final boolean withAbstractDocument;

  /**
   * Constructor.
   * 
   * @param settings language settings
   * @param withAbstractDoc whether shapes also store an abstract document and a hyperlink
   */
  public AreaTable(LanguageSettings settings, boolean withAbstractDoc) {
    super(settings);

    // Read by saveAreas, which adds fAbstractDocument_ID and fHyperlink to the shape insert when
    // set; the same flag is also handed to AreaShapeDao for reading shapes.
    this.withAbstractDocument = withAbstractDoc;
    this.shapeTable = new IdValueRowMapper(new AreaShapeDao(settings,
        withAbstractDoc));

    this.languageQuery = new FlaggedColumnLoader(settings, null,
        "SELECT fID,fLanguage_ID,fName FROM tArea_T WHERE fLanguage_ID<>");
  }

  /**
   * {@inheritDoc}
   * <p>
   * Reads only basic area data columns from a row.
   * <p>
   * Statement returns columns in the following order:
   * 
   * 1. fLanguage_ID
   * 2. fID
   * 3. fName
   * 4. fProcessMap_ID
   * 5. fPosition
   * 6. fRulePosition
   * 7. fRuleType_ID
   * 8. fScaleFactor
   * 9. fFont
   * 10. fTextColor
   */
  public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean noTranslation, boolean distinctTranslation, boolean changeMode) throws SQLException {
    // Column 4 (fProcessMap_ID) is not read and the three boolean flags are ignored; the element
    // is built from ID, name and position (columns 2, 3 and 5) and the rest is set afterwards.
    AreaElement area = new AreaElement(rs.getInt(2), super.readString(rs, 3, false), rs.getInt(5));
    area.setRuleType(rs.getInt(7));
    area.setRulePosition(rs.getInt(6));
    area.setScaleFactor(rs.getDouble(8));
    area.setFont(super.readString(rs, 9, false));
    area.setTextColor(rs.getInt(10));
    return area;
  }

  /**
   * Get the fetch column statement.
   * 
   * @param languageId language ID
   * @param recordId process map ID
   * 
   * @return String
   */
  protected final String readColumn(int languageId, int recordId) {
    StringBuffer buf = new StringBuffer();
    // Both IDs are plain ints appended to the text, so languageId 2 and recordId 17 give "...
    // WHERE fProcessMap_ID=17 AND fLanguage_ID=2 ORDER BY fPosition"; the column order must match
    // the indexes mapRow reads.
    buf.append("SELECT fLanguage_ID,fID,fName,fProcessMap_ID,fPosition,fRulePosition,fRuleType_ID,fScaleFactor,fFont,fTextColor FROM vArea WHERE fProcessMap_ID=");
    buf.append(recordId);
    buf.append(" AND fLanguage_ID=");
    buf.append(languageId);
    buf.append(" ORDER BY fPosition");

    return buf.toString();
  }

  /** {@inheritDoc} */
  protected final String getEntityName() {
    return "Area";
  }

  /**
   * Load all areas of the specified grid section.
   * 
   * @param conn DB connection
   * @param areas areas of group
   * 
   * @return DAO result
   */
  final Result loadAreas(DatabaseConnection conn, GridSection areas, boolean tree) {
    Result qr = null;
    Vector data = null;
    int languageId = getColumnIndex(areas.language);
    int count = 0;

    qr = conn.executeQueryWithMode(readColumn(languageId, areas.id), this, false, true, tree);
    // A result with messages yields no rows, so count stays 0, both follow-up queries are skipped
    // and the failing result is returned as is.
    data = qr.hasMessages() ? null : qr.getRows();
    count = data != null ? data.size() : 0;

    for (int i = 0; i < count; i++) {
      areas.addChild((AreaElement) data.elementAt(i));
    }

    // Name translations are fetched only when areas exist and hasMultiColumns() holds; group index
    // 0 is the one onVisit and onVisitPair treat as translations, giving each area a
    // TranslationSet and filling its entries.
    if (count > 0 && hasMultiColumns() && !(qr = conn.executeQueryWithMode(languageQuery.readColumn(languageId, -1), languageQuery, false, false, tree)).hasMessages()) {
      forEachGroup(qr, areas, 0);
    }

    // Here qr is either the area result, which has no messages since rows were read, or the
    // translation result; a failed translation query therefore skips the shape load and is
    // returned. Group index 1 sends each shape row to AreaElement.addShape through onVisitPair.
    if (count > 0 && !qr.hasMessages() && !(qr = conn.executeQueryWithMode(shapeTable.readColumn(languageId, areas.id), shapeTable, false, false, tree)).hasMessages()) {
      forEachGroup(qr, areas, 1);
    }

    return qr;
  }

  /**
   * Save all grid areas.
   * 
   * @param conn DB connection
   * @param areas areas of group
   * @param groupId group ID
   * @return DAO result
   */
  final Result saveAreas(DatabaseConnection conn, GridSection areas, int groupId) {
    Result qr = null;
    // last insert results, handed on to the next insert into the same table
    Result areaRes = null;
    Result res = null;
    Result result = null;
    PreparedStatement ston = null;
    PreparedStatement string = null;
    PreparedStatement scipton = null;
    PreparedStatement scstring = null;
    AreaElement item = null;
    DataItem di = null;
    int size = areas.size();
    int languageId = 0;
    int index = 0;
    int shapeIdx = 0;
    String sqlon = "INSERT INTO tArea (fID,fProcessMap_ID,fPosition,fRulePosition,fRuleType_ID,fScaleFactor,fFont,fTextColor) VALUES (?,?,?,?,?,?,?,?)";
    String sqlstring = "UPDATE tArea_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
    StringBuffer buf = new StringBuffer();
    // The shape insert has 16 placeholders, or 18 when withAbstractDocument is set; the parameter
    // indexes set below must stay in step with this count.
    buf.append("INSERT INTO tAreaShape (fID,fArea_ID,fColumn,fColor,fFont,fShapeType,fProcessNode_ID,fProcessMap_ID,fTextColor,fTextAlignment_ID,fScaleHorizontal,fScaleVertical,fShapeBoundType_ID,fColumnSpan,fRowSpan,fManual_ID");
    if (withAbstractDocument) {
      buf.append(",fAbstractDocument_ID,fHyperlink");
    }
    buf.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
    if (withAbstractDocument) {
      buf.append(",?,?");
    }
    buf.append(')');
    String sqlscipton = buf.toString();
    String sqlscstring = "UPDATE tAreaShape_T SET fText=? WHERE fID=? AND fLanguage_ID=?";

    // With no areas, no statement is prepared and a fresh empty Result is returned.
    if (size > 0) {
      languageId = getColumnIndex(areas.language);

      try {
        ston = conn.prepareStatement(sqlon);
        string = conn.prepareStatement(sqlstring);
        scipton = conn.prepareStatement(sqlscipton);
        scstring = conn.prepareStatement(sqlscstring);
        // fProcessMap_ID is the same for every area, so it is set once; parameter 1, fID, is not
        // set here, and executeStatement receives the previous tArea result together with the
        // statement.
        ston.setInt(2, groupId);
        for (int i = 0; i < size; i++) {
          item = areas.itemAt(i);
          ston.setShort(3, (short) item.position);
          ston.setShort(4, (short) item.rulePosition);
          ston.setInt(5, item.ruleType);
          ston.setDouble(6, item.scaleFactor);
          setStringParam(ston, item.font, 7);
          ston.setInt(8, item.textColor);
          qr = executeStatement(conn, "tArea", ston, sqlon, areaRes);

          if (qr.hasMessages()) {
            break;
          }
          else {
            areaRes = qr;
            // The new area ID is parsed from the insert result's data and used for the translation
            // rows, the name update and each shape's fArea_ID.
            index = StringUtils.toInt(qr.data);
          }
          // Per area the order is: insert the tArea_T rows for the new ID, update the name in the
          // current language, then save the other languages from nameTranslation; any result with
          // messages ends the whole save.
          qr = insertTranslations(conn, index, "tArea_T");
          if (qr.hasMessages()) {
            break;
          }
          setStringParam(string, item.name, 1);
          string.setInt(2, index);
          string.setInt(3, languageId);

          qr = conn.executeUpdateStatement(string, sqlstring, true);

          if (qr.hasMessages()) {
            break;
          }

          qr = super.saveTranslationSet(conn, qr, item.nameTranslation, string, sqlstring);

          if (qr.hasMessages()) {
            break;
          }
          item.setId(index);
          // Set once per area, so every shape inserted in the inner loop points to this area.
          scipton.setInt(2, index);
          for (int j = 0; j < item.getShapeCount(); j++) {
            di = item.shapes[j];
            // referenced records must exist before the shape is stored
            if (di.type == 3) {
              buf = new StringBuffer();
              buf.append("SELECT COUNT(*) FROM tProcessMap WHERE fID=");
              buf.append(di.width);

              shapeIdx = StringUtils.toInt(conn.queryList(buf.toString()).firstValue());

              // '\001' is the char value 1, so this fires when COUNT(*) is 0; the message with the
              // shape's name and type 11 leave qr failed, which ends the shape loop and then the
              // area loop.
              if (shapeIdx < '\001') {
                qr.data = null;
                assignColumn(qr, "X3PrMap00");
                di = item.shapes[j];
                qr.addMessageWithFirstArg(di.name);
                qr.type = 11;
                break;
              }
            }
            else if (di.type == 4) {
              buf = new StringBuffer();
              buf.append("SELECT COUNT(*) FROM tManual WHERE fID=");
              buf.append(di.width);

              shapeIdx = StringUtils.toInt(conn.queryList(buf.toString()).firstValue());

              if (shapeIdx < '\001') {
                qr.data = null;
                assignColumn(qr, "X3PrMap01");
                di = item.shapes[j];
                qr.addMessageWithFirstArg(di.name);
                qr.type = 11;
                break;
              }
            }
            else if (di.type == 5) {
              buf = new StringBuffer();
              buf.append("SELECT COUNT(*) FROM tAbstractDocument WHERE fID=");
              buf.append(di.width);

              shapeIdx = StringUtils.toInt(conn.queryList(buf.toString()).firstValue());

              if (shapeIdx < '\001') {
                qr.data = null;
                assignColumn(qr, "X3PrMap01");
                di = item.shapes[j];
                qr.addMessageWithFirstArg(di.name);
                qr.type = 11;
                break;
              }
            }
            di = item.shapes[j];
            // Shape fields map by position: minWidth to fColumn, maxWidth to fColor, label to
            // fFont and align to fShapeType.
            scipton.setInt(3, di.minWidth);

            scipton.setInt(4, di.maxWidth);

            di = item.shapes[j];
            setStringParam(scipton, di.label, 5);

            di = item.shapes[j];
            setIntParam(scipton, di.align, 6);
            // The width goes to at most one reference column chosen by type: types 1 and 2 to
            // fProcessNode_ID, 3 to fProcessMap_ID, 4 to fManual_ID and 5 to fAbstractDocument_ID,
            // the others getting -1. For example type 3 with width 42 sets parameter 8 to 42 and
            // parameters 7 and 16 to -1.
            setIntParam(scipton, di.type != 1 && di.type != 2 ? -1 : di.width, 7);

            setIntParam(scipton, di.type == 3 ? di.width : -1, 8);

            scipton.setInt(9, di.count);
            // Negative mode and style are clamped to 0, and span or step of 0 or less become 1, so
            // a span of -3 is stored as fColumnSpan 1.
            scipton.setInt(10, Math.max(0, di.mode));

            scipton.setDouble(11, di.ratio);

            scipton.setDouble(12, di.offset);
            scipton.setInt(13, Math.max(0, di.style));
            scipton.setInt(14, di.span > 0 ? di.span : 1);
            scipton.setInt(15, di.step > 0 ? di.step : 1);
            setIntParam(scipton, di.type != 4 ? -1 : di.width, 16);

            if (withAbstractDocument) {
              setIntParam(scipton, di.type != 5 ? -1 : di.width, 17);
              setStringParam(scipton, di.caption, 18);
            }

            // The shape result is kept in res and handed to the next tAreaShape insert, the same
            // way areaRes is for tArea.
            res = qr = executeStatement(conn, "tAreaShape", scipton, sqlscipton, res);

            if (!qr.hasMessages()) {
              // Each step runs only if the previous one left no messages: store the new shape ID
              // on the item, insert its tAreaShape_T rows, update the current-language text from
              // name, then save the other translations.
              di.setId(StringUtils.toInt(qr.data));
              qr = super.insertTranslations(conn, di.id, "tAreaShape_T");
            }

            if (!qr.hasMessages()) {
              setStringParam(scstring, di.name, 1);
              scstring.setInt(2, di.id);
              scstring.setInt(3, languageId);
              qr = conn.executeUpdateStatement(scstring, sqlscstring, true);
            }

            if (!qr.hasMessages()) {
              qr = super.saveTranslationSet(conn, qr, di.translations, scstring, sqlscstring);
            }

            if (qr.hasMessages()) {
              break;
            }

          }

          if (qr.hasMessages()) {
            break;
          }
        }

      }
      catch (SQLException exc) {
        // Any SQL error ends the save with an error result, and the statements are still closed
        // below.
        qr = DatabaseConnection.errorResult(0L, "", exc);
      }

      // Each close receives the result so far, so the outcome of the save is threaded through all
      // four closes.
      result = closeStatement(ston, qr);
      result = closeStatement(string, result);
      result = closeStatement(scipton, result);
      result = closeStatement(scstring, result);
    }
    else {
      result = new Result();
    }

    return result;
  }

  protected final void onVisit(Object obj, int index, int avail) {
    AreaElement item = null;
    TranslationSet set = null;
    // Only group 0 builds a TranslationSet, sized by avail, for the area name; other indexes do
    // nothing here.
    if (index == 0) {
      item = (AreaElement) obj;
      set = new TranslationSet(avail);
      item.nameTranslation = set;
    }
  }

  protected final void onVisitPair(Object parent, Object child, int tableIdx, int itemIdx) {
    // Table 0 puts the entry at itemIdx into the set made by onVisit, so onVisit must already have
    // run for that area; any other table index treats the child as a shape.
    if (tableIdx == 0) {
      AreaElement parentElem = (AreaElement) parent;
      TranslationEntry childTrans = (TranslationEntry) child;
      parentElem.nameTranslation.entries[itemIdx] = childTrans;
    }
    else {
      AreaElement p = (AreaElement) parent;
      DataItem item = (DataItem) child;
      p.addShape(item);
    }
  }
}
