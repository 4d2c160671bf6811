/*
 * Builds the query that loads the area shapes of one process map in one language, and turns each
 * row into a DataItem. readColumn supplies the SQL text, and mapRow reads that query's columns by
 * position, so the column order in the two methods must stay in step. The constructor flag is the
 * only state. It decides whether the query selects two extra columns and whether mapRow reads
 * columns 18 and 19.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads in the area shapes of a process map from the database.
 */
public final class AreaShapeDao extends AbstractDbObjectStore
{
   /**
    * When true, the query also selects fAbstractDocument_ID and fHyperlink as columns 18 and 19;
    * when false those columns are absent and mapRow does not touch them.
    */
   private final boolean withDocumentLinks;

   // PUBLIC METHODS

   public AreaShapeDao(final LanguageSettings languageSettings, final boolean documentLinks)
   {
      super(languageSettings);
      this.withDocumentLinks = documentLinks;
   }
   
   // ACCESSING

   protected String readColumn(final int id, final int index)
   {
      // The parameter named id filters the language and index filters the process map. Column 1 is
      // tArea.fID, which mapRow does not read; the shape's own id is column 2.
      return "SELECT tArea.fID,vAreaShape.fID,vAreaShape.fProcessNode_ID,vAreaShape.fColumn,vAreaShape.fColor,vAreaShape.fFont,vAreaShape.fText,vAreaShape.fProcessMap_ID,vAreaShape.fShapeType,vAreaShape.fTextColor,vAreaShape.fTextAlignment_ID,vAreaShape.fScaleHorizontal,vAreaShape.fScaleVertical,vAreaShape.fShapeBoundType_ID,vAreaShape.fColumnSpan,vAreaShape.fRowSpan,vAreaShape.fManual_ID"
         +(withDocumentLinks?",vAreaShape.fAbstractDocument_ID,vAreaShape.fHyperlink":"")
         +" FROM vAreaShape,tArea WHERE vAreaShape.fArea_ID=tArea.fID"
         +" AND tArea.fProcessMap_ID="+index
         +" AND vAreaShape.fLanguage_ID="+id;
   }

   public Object mapRow(final DatabaseConnection connection, final ResultSet resultSet, final boolean directHandle, final boolean fallbackAllowed, final boolean forFile) throws SQLException
   {
      // Ids are read as strings and converted; the chain below treats any value below zero as no
      // link.
      final int pairId = StringUtils.toInt((Object)resultSet.getString(3));//fProcessNode_ID
      final int childId = StringUtils.toInt((Object)resultSet.getString(8));//fProcessMap_ID
      final int documentFileId = StringUtils.toInt((Object)resultSet.getString(17));//fManual_ID
      // Without document links the document id is fixed at -1, so target kind 5 can never be
      // chosen.
      final int documentId = withDocumentLinks?StringUtils.toInt((Object)resultSet.getString(18)):-1;//fAbstractDocument_ID

      int targetKind;
      int targetId;

      // the first existing link decides the kind of target
      if (pairId > -1) {
         targetKind = 1;
         targetId = pairId;
      }
      else if (childId > -1) {
         targetKind = 3;
         targetId = childId;
      }
      else if (documentFileId > -1) {
         targetKind = 4;
         targetId = documentFileId;
      }
      else if (documentId > -1) {
         targetKind = 5;
         targetId = documentId;
      }
      else {
         // A shape with no link gets kind 0 and target -1.
         targetKind = 0;
         targetId = -1;
      }

      final DataItem entity = new DataItem(resultSet.getInt(2), //fID
         readString(resultSet, 7, false), targetId, (byte)targetKind); //fText

      // Columns go into setters whose names differ from the source columns; e.g. fColumn becomes
      // the min width and fColor the max width.
      entity.setMinWidth(resultSet.getInt(4)); //fColumn
      entity.setMaxWidth(resultSet.getInt(5)); //fColor
      entity.setLabel(readString(resultSet, 6, false)); //fFont
      entity.setAlign(StringUtils.toByte((Object)resultSet.getString(9))); //fShapeType

      entity.setCount(resultSet.getInt(10)); //fTextColor

      final byte align = resultSet.getByte(11); //fTextAlignment_ID
      // Text alignment and bound type are written straight into the fields, and dirty is set only
      // when the stored value differs from what the new DataItem already holds.
      if (entity.mode != align) {
         entity.mode = align;
         entity.dirty = true;
      }
      entity.setRatio(resultSet.getDouble(12)); //fScaleHorizontal
      entity.setOffset(resultSet.getDouble(13)); //fScaleVertical

      final byte mask = resultSet.getByte(14); //fShapeBoundType_ID
      if (entity.style != mask) {
         entity.style = mask;
         entity.dirty = true;
      }
      entity.setSpan(resultSet.getInt(15)); //fColumnSpan
      entity.setStep(resultSet.getInt(16)); //fRowSpan

      // Column 19 exists only in the query variant built with document links.
      if (withDocumentLinks) {
         entity.setCaption(readString(resultSet, 19, false)); //fHyperlink
      }

      return entity;
   }

   // SPECIALIZATIONS

   protected String getEntityName()
   {
      return "AreaShape";
   }
}
