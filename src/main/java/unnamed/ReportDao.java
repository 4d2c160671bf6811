package unnamed;

import java.util.Vector;

/**
 *  This class is responsible for data access
 *  operations on the database objects that store the reports
 *  and their translations.
 */
public final class ReportDao extends AbstractReportFieldStore {
  /**
   *  Class constructor that takes a <code>LanguageSettings</code> object
   */
  public ReportDao(LanguageSettings settings) {
    super(settings, false);
  }


  /**
   * With lock set, the row in tReport is locked first. If locking reports messages, that lock
   * result is returned and nothing is read.
   */
  public final Result getObject(DatabaseConnection db, int language, int id, String text, String user, boolean lock) {
    Result result;
    if (lock) {
      result = super.lockRowById(db, "tReport",id,user,false,false);
      if (!result.hasMessages()) {
        // The read replaces the lock result, so the user taken from the lock is copied onto the
        // new result.
        String cn = result.user;
        result = db.executeQueryWithMode(this.readColumn(language,id),this,true,false,true);
        result.user = cn;
      }
    } else result = db.executeQueryWithMode(this.readColumn(language,id),this,true,false,true);
    return result;
  }
  

  public final Result checkObject(DatabaseConnection db , Persistable o) {
    Result result;
    if (o instanceof LabeledNode) {
      LabeledNode l = (LabeledNode)o;
      // Only a node with at least one entry is queried here, since entries[0] supplies the column.
      // Other objects go to the superclass.
      if (l.getEntryCount()>0) {
        StringBuffer q = new StringBuffer();
        // column of the first entry, restricted to the node's language
        result = db.queryDistinct(q.append(l.entries[0].dbName).append(" FROM ").append(l.tag).append(" WHERE fLanguage_ID=").append(super.getColumnIndex(l.description)).toString());
        if (!result.hasMessages()) {
          Vector rows = result.getRows();
          // Null rows count as zero. With no rows, data stays null rather than an empty array.
          int count = rows==null?0:rows.size();
          String[] names = count>0?new String[count]:null;
          for (int row=0;row<count;row++) names[row] = StringUtils.toStringOrEmpty(((Vector)rows.elementAt(row)).elementAt(0));
          result.data = names;
        }
      } else result = super.checkObject(db,o);
    } else result = super.checkObject(db,o);
    return result;
  }


  /**
   *  Builds the query reading the reports of a language, or a single report
   *  if <code>kind</code> is not negative.
   *
   *@return    the SQL query
   */
  protected final String readColumn(int language, int kind) {
    return new StringBuffer().append("SELECT vReport.fID,-1,vReport.fName,vReport.fLanguage_ID")
          .append(",tReport_T.fName,tReport_T.fLanguage_ID,vReport.fViewName")
          .append(",vReport.fRights,vReport.fOptions,0 FROM vReport,tReport_T")
          .append(" WHERE vReport.fLanguage_ID=").append(language)
          .append(" AND vReport.fID=tReport_T.fID AND tReport_T.fLanguage_ID=")
          .append(super.getLanguageId())
          .append(kind>-1?new StringBuffer().append(" AND vReport.fID=").append(kind).toString():" ORDER BY vReport.fPosition")
          .toString();
  }


  protected final String getEntityName() {
    return "Report";
  }
  
  
  protected final String buildFieldQuery(int k, int l) {
    // Reads the names of report k in every language except l.
    return new StringBuffer().append("SELECT fLanguage_ID,fName FROM tReport_T WHERE fID=").append(k).append(" AND fLanguage_ID<>").append(l).toString();
  }
  

  
  public final Result lockObject(DatabaseConnection db, int i, String c, boolean r, boolean i2) {
    return super.lockRowById(db,"tReport",i,c,r,i2);
  }


}
