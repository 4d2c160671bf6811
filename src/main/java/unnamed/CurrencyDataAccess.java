/*
 * Reads and writes currency records, whose short and long texts are kept per language in
 * tCurrency_T and which carry an exchange rate and an exchange currency. readColumn builds the
 * select whose column order mapRow depends on, and mapRow turns each row into a NumericEntry,
 * running a second query to fetch the label of the exchange currency. countSets looks for records
 * that still use a currency. deleteObject marks it deleted, and insertObject and saveTexts write
 * the exchange columns before the translated texts are stored.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class CurrencyDataAccess extends TextRecordSource {


  public CurrencyDataAccess(LanguageSettings languages) {
    super(languages, "tCurrency_T");
  } // constructor


  /**
   * Runs up to five counts in order: activity risks, activities, processes, undeleted resources
   * and global settings. It stops at the first count that reports messages or finds at least one
   * row. The returned Result is the last query run, so its data holds the first non-zero count or
   * 0. For example, if activity risks count 0 and activities count 2, it returns 2 and skips the
   * last three queries.
   */
  public final Result countSets(DatabaseConnection connection, int id, int language) {
		Result ref = connection.queryWithCount("SELECT COUNT(*) FROM tActivityRisc,tActivity,qActiveProcess WHERE tActivityRisc.fCurrency_ID="+id+" AND tActivityRisc.fActivity_ID=tActivity.fID AND tActivity.fProcess_ID=qActiveProcess.fID");
		int count = StringUtils.toInt(ref.data);
    if (!ref.hasMessages() && count<1) {
		  ref = connection.queryWithCount("SELECT COUNT(*) FROM tActivity,qActiveProcess WHERE tActivity.fCurrency_ID="+id+" AND tActivity.fProcess_ID=qActiveProcess.fID");
      count = StringUtils.toInt(ref.data);
    } // if !hasMessages && count<1
    if (!ref.hasMessages() && count<1) {
      ref = connection.queryWithCount("SELECT COUNT(*) FROM tProcess,qActiveProcess WHERE tProcess.fCurrency_ID="+id+" AND tProcess.fID=qActiveProcess.fID");
      count = StringUtils.toInt(ref.data);
    } // if !hasMessages && count<1
    if (!ref.hasMessages() && count<1) {
      ref = connection.queryWithCount("SELECT COUNT(*) FROM tResource WHERE fCurrency_ID="+id+" AND fIsDeleted=0");
      count = StringUtils.toInt(ref.data);
    } // if !hasMessages && count<1
    // Last check: tGlobal rows with fID 30, 35 or 40 whose fText is 'true' and whose fValue equals
    // the currency id.
    if (!ref.hasMessages() && count<1)
      ref = connection.queryWithCount("SELECT COUNT(*) FROM tGlobal WHERE (fID=30 OR fID=35 OR fID=40) AND fText='true' AND fValue="+id);
		return ref;
	} // countSets


  /**
   * The row is not removed; it is flagged with fIsDeleted=1, and only when the base deleteElement
   * call reports no messages.
   */
  public final Result deleteObject(DatabaseConnection connection, int id, String text) {
    Result result = super.deleteElement(connection, "tCurrency", id, true);
    if (!result.hasMessages())
      result = connection.execute2("UPDATE tCurrency SET fIsDeleted=1 WHERE fID="+id, true);
    return result;
  } // deleteObject


  protected final String getEntityName() { return "Currency"; }
  protected final String getOwnerName() { return "SELECT fCurrency_ID FROM tActivityRisc"; }

  /**
   * Column order is fixed for mapRow: 1 id, 2/3 view and translation language, 4/5 short texts,
   * 6/7 long texts, 8 deleted flag, 9 rate, 10 exchange currency. With an id of 0 or more it
   * selects that one currency even if deleted. Otherwise it lists only undeleted currencies sorted
   * by short text.
   */
  protected final String readColumn(int language, int id) {
    return "SELECT vCurrency.fID"
                  +",vCurrency.fLanguage_ID"
                  +",tCurrency_T.fLanguage_ID"
                  +",vCurrency.fShortText"
                  +",tCurrency_T.fShortText"
                  +",vCurrency.fLongText"
                  +",tCurrency_T.fLongText"
                  +",vCurrency.fIsDeleted"
                  +",vCurrency.fExchangeRate"
                  +",vCurrency.fExchangeCurrency_ID"
           +" FROM vCurrency,tCurrency_T WHERE vCurrency.fLanguage_ID="+language
           +" AND vCurrency.fID=tCurrency_T.fID AND tCurrency_T.fLanguage_ID="+super.getLanguageId()
           + (id>-1 ? " AND vCurrency.fID="+id
                    : " AND vCurrency.fIsDeleted=0 ORDER BY vCurrency.fShortText");
  } // buildQuery 


  /**
   * The variable longtext holds column 4, the view's short text. When that is not null, the view's
   * language, short text and long text (column 6) are used. Otherwise it uses the translation's
   * language (column 3), short text (column 5, empty if null) and long text (column 7).
   */
  public final Object mapRow(DatabaseConnection connection, ResultSet resultSet, boolean sorted, boolean loaded, boolean textVersion) throws SQLException {
    String longtext = super.readString(resultSet, 4, false);
    int localLanguage = resultSet.getInt(2);
		NumericEntry    currency = new NumericEntry(resultSet.getInt(1), super.getColumnName(longtext!=null ? localLanguage : resultSet.getInt(3))
                                      ,(longtext!=null ? longtext : StringUtils.toStringOrEmpty((Object)super.readString(resultSet, 5, false))), super.readString(resultSet, longtext!=null ? 6 : 7, false)
                                      ,sorted, resultSet.getInt(8)==1
                                      ,resultSet.getDouble(9), resultSet.getInt(10)
                                     );
    // rank comes from column 10. getInt yields 0 for SQL NULL, so only a set exchange currency
    // triggers the label lookup.
    if (currency.rank>0) {
      // Abruf der Währungsbezeichnungen in Ursprungssprache und aktuell gewählter Sprache
			Result refer = connection.query("SELECT vCurrency.fShortText,tCurrency_T.fShortText FROM vCurrency,tCurrency_T"
                                            + " WHERE vCurrency.fID="+currency.rank
                                            + " AND vCurrency.fLanguage_ID="+localLanguage
                                            + " AND tCurrency_T.fID="+currency.rank
                                            + " AND tCurrency_T.fLanguage_ID="+super.getLanguageId());
			// Query messages are joined and rethrown as an SQLException, so the row is not
			// returned with a missing label.
			if (refer.hasMessages())
        throw new SQLException(StringUtils.joinWithBr(refer.messages));
      Vector rows = refer.getRows();
			Vector row=null;
      if (rows!=null && !rows.isEmpty() && rows.elementAt(0) instanceof Vector)
        row = (Vector)rows.elementAt(0);
      // Prefers the label in the row's own language. If that is null it takes the label in the
      // current language, and it stays null when no row came back.
      String localLabel = row==null || row.isEmpty() || row.elementAt(0)==null ? null : StringUtils.toStringOrEmpty(row.elementAt(0));
      if (localLabel==null && row!=null && row.size()>1)
        localLabel = StringUtils.toStringOrEmpty(row.elementAt(1));
      currency.exchangeName = localLabel;
    }
    // textVersion makes readTranslations return the entry with its translations instead of the
    // bare entry.
    return (textVersion ? super.readTranslations(connection, currency, "tCurrency_T") : currency);
  } // mapRow


  /**
   * Only a NumericEntry gets its rate (parameter 2) and exchange currency (parameter 3) bound
   * here; other objects go to the base insert.
   */
  protected final Result insertObject(DatabaseConnection connection, LocalizedEntity object) {
    Result result;
    if (object instanceof NumericEntry) {
      NumericEntry numeric = (NumericEntry)object;
      String s = "INSERT INTO tCurrency (fID,fExchangeRate,fExchangeCurrency_ID,fIsDeleted) VALUES (?,?,?,0)";
      PreparedStatement statement = null;
      try {
        statement = connection.prepareStatement(s);
        statement.setDouble(2, numeric.weight);
        TextRecordSource.setIntParam(statement, numeric.rank, 3);
        result = super.saveTranslatedObject(connection, TextRecordSource.executeStatement(connection, "tCurrency", statement, s, null), object, "tCurrency");
      } catch (SQLException se) {
        result = DatabaseConnection.errorResult(0L, s, se);
      }
      // Runs after both the success and the SQLException path, so the statement is closed either
      // way.
      result = TextRecordSource.closeStatement(statement, result);
    } else
      result = super.insertObject(connection, object);
    return result;
  } // insertObject


  /**
   * Steps run in order, and each runs only if the previous one left no messages: base
   * deleteElement with false, then the exchange update, then updateTexts. For a rank of 0, a
   * weight of 1.5 and an id of 7 the update is "UPDATE tCurrency SET
   * fExchangeCurrency_ID=NULL,fExchangeRate=1.5 WHERE fID=7".
   */
  protected final Result saveTexts(DatabaseConnection connection, LocalizedEntity object) {
    Result result = super.deleteElement(connection, "tCurrency", object.id, false);
    if (!result.hasMessages()) {
      if (object instanceof NumericEntry) {
        NumericEntry numeric = (NumericEntry)object;
        String statement = "UPDATE tCurrency SET fExchangeCurrency_ID="+(numeric.rank<1 ? "NULL" : String.valueOf(numeric.rank))+",fExchangeRate="+numeric.weight+" WHERE fID="+object.id;
        result = connection.execute2(statement, true);
      } else
        result = super.saveTexts(connection, object );
    }
    if (!result.hasMessages())
      result = super.updateTexts(connection, object, "tCurrency");
    return result;
  } // saveTexts

}
