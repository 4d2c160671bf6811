package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  This class is responsible for data access
 *  operations on the database objects that store the periods
 *  and their translations.
 */
public final class PeriodDao extends TextRecordSource {
  /**
   *  Class constructor that takes a <code>LanguageSettings</code> object
   */
  public PeriodDao(LanguageSettings settings) {
    super(settings, "tPeriod_T");
  }
  
  
  public final Object mapRow(DatabaseConnection db, ResultSet r, boolean flag, boolean secondFlag, boolean withTranslations) throws SQLException {
    // Column 4 is the period's own short text. When it is null, the translation columns are used:
    // language 3, short text 5, long text 7. Otherwise the own columns are used: language 2, long
    // text 6.
    String s = super.readString(r, 4, false);
    // without an own short text the translated columns are used
    FlaggedItem f = new FlaggedItem(r.getInt(1),super.getColumnName(r.getInt(s==null?3:2)),s==null?StringUtils.toStringOrEmpty((Object)super.readString(r, 5, false)):s,super.readString(r, s==null?7:6, false),flag,false);
    return withTranslations?super.readTranslations(db, f, "tPeriod_T"):f;
  } 
  

  /**
   *  Builds the query reading the periods of a language, or a single period
   *  if <code>kind</code> is not negative.
   *
   *@return    the SQL query
   */
  protected final String readColumn(int language, int kind) {
    // The column positions must match the indexes read in mapRow.
    return new StringBuffer().append("SELECT vPeriod.fID,vPeriod.fLanguage_ID,tPeriod_T.fLanguage_ID")
          .append(",vPeriod.fShortText,tPeriod_T.fShortText,vPeriod.fLongText,tPeriod_T.fLongText FROM vPeriod,tPeriod_T WHERE vPeriod.fLanguage_ID=")
          .append(language).append(" AND vPeriod.fID=tPeriod_T.fID AND tPeriod_T.fLanguage_ID=")
          .append(super.getLanguageId())
          .append(kind>-1?new StringBuffer().append(" AND vPeriod.fID=").append(kind).toString():" ORDER BY vPeriod.fID")
          .toString();
  }

  
  protected final String getEntityName() {
    return "Period";
  }
  

  
}
