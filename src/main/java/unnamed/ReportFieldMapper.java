/*
 * Builds the SQL that lists the fields of a report, or of a subreport when the flag is set,
 * ordered by position. Each row it returns becomes a ColumnDescriptor. Both queries select 13
 * columns in the order mapRow reads them.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ReportFieldMapper extends AbstractDbObjectStore
{
    public ReportFieldMapper(LanguageSettings cli, boolean sub)
    {
        super(cli);
        subreport = sub;
    }

    public final Object mapRow(DatabaseConnection session, ResultSet rs, boolean cached, boolean local, boolean result)
        throws SQLException
    {
        // Column 3 is the name from the view. When it is null, the translated name in column 4 is
        // used, and the header == null argument tells the descriptor that the fallback was taken.
        String header = super.readString(rs, 3, false);
        // Sort type (8) and hyperlink type (11) are narrowed to bytes. Shown (10) is true only for
        // the value 1, and the last flag is true when column 12 is below 1.
        ColumnDescriptor rf = new ColumnDescriptor(rs.getInt(1), rs.getInt(2), header == null ? super.readString(rs, 4, false) : header, super.readString(rs, 5, false), super.readString(rs, 6, false), rs.getInt(7), (byte)rs.getInt(8), rs.getDouble(9), rs.getInt(10) == 1, (byte)rs.getInt(11), header == null, rs.getInt(12) < 1);
        // Column 13 is read, but its value is not used.
        super.readString(rs, 13, false);
        return rf;
    }

    protected final String readColumn(int languageID, int parentID)
    {
        // Ids are appended as ints. The view rows are filtered by the languageID argument, while
        // the translation rows are filtered by getLanguageId(). In the subreport query, column 2
        // is the underlying tReportField id.
        if(subreport)
            return (new StringBuffer()).append("SELECT vSubreportField.fID,tReportField.fID,vSubreportField.fName,tSubreportField_T.fName,tReportField.fColumnName,tReportField.fType,vSubreportField.fPosition,vSubreportField.fReportFieldSortType_ID,vSubreportField.fSize,vSubreportField.fIsShown,vSubreportField.fReportFieldHyperlinkType_ID,tReportField.fGlobal_ID,tReportField.fView FROM vSubreportField,tReportField,tSubreportField_T WHERE vSubreportField.fSubreport_ID=").append(parentID).append(" AND vSubreportField.fLanguage_ID=").append(languageID).append(" AND vSubreportField.fReportField_ID=tReportField.fID").append(" AND vSubreportField.fID=tSubreportField_T.fID").append(" AND tSubreportField_T.fLanguage_ID=").append(super.getLanguageId()).append(" ORDER BY vSubreportField.fPosition").toString();
        else
            return (new StringBuffer()).append("SELECT vReportField.fID,vReportField.fID,vReportField.fName,tReportField_T.fName,vReportField.fColumnName,vReportField.fType,vReportField.fPosition,vReportField.fReportFieldSortType_ID,vReportField.fSize,vReportField.fIsShown,vReportField.fReportFieldHyperlinkType_ID,vReportField.fGlobal_ID,vReportField.fView FROM vReportField,tReportField_T WHERE vReportField.fReport_ID=").append(parentID).append(" AND vReportField.fLanguage_ID=").append(languageID).append(" AND vReportField.fID=tReportField_T.fID").append(" AND tReportField_T.fLanguage_ID=").append(super.getLanguageId()).append(" ORDER BY vReportField.fPosition").toString();
    }

    protected final String getEntityName()
    {
        return "ReportField";
    }

    private final boolean subreport;
}
