/*
 * Maps the unit entity onto the generic text-record base: it supplies the SQL for reading units
 * joined with their translation rows, for counting and listing the non-deleted resources that use
 * a unit, and for inserting, soft-deleting and undeleting units, and turns each row into a
 * Descriptor.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class UnitTable extends TextRecordSource {
   
   public UnitTable( final LanguageSettings languageSettings ) {
      super( languageSettings, "tUnit_T" );
   }
   
   public final Object mapRow( final DatabaseConnection databaseConnection, final ResultSet set, final boolean b, final boolean b2, final boolean b3 ) throws SQLException {
      // falls back to the translation columns when the own short text is missing
      final String string = super.readString( set, 4, false );
      final Descriptor descriptor = new Descriptor( set.getInt( 1 ), super.getColumnName( set.getInt( ( string == null ) ? 3 : 2 ) ), ( string == null ) ? StringUtils.toStringOrEmpty( super.readString( set, 5, false) ) : string, super.readString( set, ( string == null ) ? 7 : 6, false ), b, set.getInt( 8 ) == 1 );
      // With b3 the descriptor is passed to readTranslations and that result is returned instead.
      if ( b3 ) {
         return super.readTranslations( databaseConnection, descriptor, "tUnit_T" );
      }
      return descriptor;
   }
   
   public final Result countSets( final DatabaseConnection databaseConnection, final int i, final int n ) {
      return databaseConnection.queryWithCount( new StringBuffer( "SELECT COUNT(*) FROM tResource WHERE fUnit_ID=" ).append( i ).append( " AND fIsDeleted=0" ).toString() );
   }
   
   public final Result deleteObject( final DatabaseConnection databaseConnection, final int n, final String s ) {
      final Result deleteElement;
      // deleteElement runs first and any messages it reports stop the delete; otherwise the row is
      // only flagged deleted, not removed.
      if ( ( deleteElement = super.deleteElement( databaseConnection, "tUnit", n , true ) ).hasMessages() ) {
         return deleteElement;
      }
      return databaseConnection.execute2( new StringBuffer( "UPDATE tUnit SET fIsDeleted=1 WHERE fID=" ).append( n ).toString(), true );
   }
   
   protected final String readColumn( final int n, final int i ) {
      // An id of -1 or less lists every non-deleted unit ordered by short text; otherwise only
      // that id is read, deleted or not, with n as the language of the vUnit row.
      return new StringBuffer( "SELECT vUnit.fID,vUnit.fLanguage_ID,tUnit_T.fLanguage_ID,vUnit.fShortText,tUnit_T.fShortText,vUnit.fLongText,tUnit_T.fLongText,vUnit.fIsDeleted FROM vUnit,tUnit_T WHERE vUnit.fLanguage_ID=" ).append( n ).append( " AND vUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=" ).append( super.getLanguageId() ).append( ( i > -1) ? new StringBuffer( " AND vUnit.fID=" ).append( i ).toString() : " AND vUnit.fIsDeleted=0 ORDER BY vUnit.fShortText" ).toString();
   }
   
   protected final String getOwnerName() {
      return "SELECT fUnit_ID FROM tResource WHERE fIsDeleted=0";
   }
   
   protected final String getEntityName() {
      return "Unit";
   }
   
   public final Result getWhereUsed( final DatabaseConnection databaseConnection, final int i, final int j, final int n ) {
      return SearchResultMapper.toEntries( databaseConnection.query( new StringBuffer( "SELECT fID,fShortText FROM vResource WHERE fIsDeleted=0 AND fUnit_ID=" ).append(i).append(" AND fLanguage_ID=").append(j).toString() ), (byte) 5 );
   }
   
   protected final Result insertObject( final DatabaseConnection databaseConnection, final LocalizedEntity localizedEntity ) {
      return super.saveTranslatedObject( databaseConnection, super.runStatement( databaseConnection, "tUnit", "INSERT INTO tUnit (fIsDeleted,fID) VALUES (0,?)" ), localizedEntity, "tUnit" );
   }
   
   public final Result undeleteObject( final DatabaseConnection databaseConnection, final int n, final short n2 ) {
      return super.undeleteElement( databaseConnection, "tUnit", n, "X0UndoD10" );
   }
}
