/*
 * Builds a ServerRecord from a result set laid out as one property per row, with the value mostly
 * in column 3, and reads the rows in a fixed order by stepping the cursor. After these fixed rows,
 * rows with an ID up to 99 become field entries of a ReportSettings. Each selected field looks up
 * a unit or currency symbol with a further query. The remaining rows go to the superclass mapRow,
 * whose result is kept as the owner only when it is a ToolOptions.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class UnitLoader extends PropertiesReader {

    private final int languageId;
    private final String unitCode;
    private final AbstractDbObjectStore context;

    public UnitLoader(int i, String l, AbstractDbObjectStore d) {
        languageId = i;
        unitCode = l;
        context = d;
    }

    /**
     * The cursor must already be on the first property row. Each next() moves to the following
     * fixed property, so the order of the assignments below mirrors the row order and cannot be
     * rearranged.
     */
    public final Object mapRow(DatabaseConnection c, ResultSet row, boolean useConfig, boolean encrypt, boolean doSave) throws SQLException {
        String type = context.getColumnName(languageId);
        ServerRecord result;
        result = new ServerRecord(type);
        (result).locked = (languageId != -1);
        (result).password = unitCode;
        (result).label = row.getString(3);
        row.next();
        (result).kind = row.getInt(4);
        row.next();
        (result).user = row.getString(3);
        row.next();
        (result).active = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).comment = row.getString(3);
        row.next();
        (result).enabled = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).visible = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).editable = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).dirty = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).readonly = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).modified = StringUtils.toBoolean(row.getString(3));
        row.next();
        (result).host = row.getString(3);
        row.next();
        (result).title = row.getString(3);
        (result).setRawData(row.getBytes(7));
        row.next();
        (result).count = StringUtils.toInt((Object) row.getString(3));
        (result).setImageData(row.getBytes(7));
        // Field rows are collected into settings named with the same type as the record.
        ReportSettings settings = new ReportSettings(type);
        int fieldId;
        // Rows up to ID 99 describe the fields; every fifth one refers to a currency, the others to a unit
        while (row.next() && (fieldId = row.getInt(1)) <= 99) {
            // Each field is passed to the settings as fieldId - 30, so field 35 is passed as 5.
            boolean selected = StringUtils.toBoolean(row.getString(3));
            String longText = row.getString(5);
            // An unselected field keeps unit 0, and a negative ID is clamped to 0, so only a
            // selected field with a positive ID triggers a lookup.
            int unitId = selected ? Math.max(0, row.getInt(4)) : 0;
            // Column 5 text is used as is; trimmed column 6 text is used only when column 5 is
            // null.
            String shortText = (longText != null) ? longText : StringUtils.toTrimmedString((Object) row.getString(6));
            boolean currency = fieldId % 5 == 0;
            String translation;
            if (selected && unitId >= 1) {
                // The translation language ID is appended after whichever query was chosen,
                // completing its final language condition.
                Result queryResult = c.query((currency
                        ? ("SELECT vCurrency.fShortText,tCurrency_T.fShortText FROM vCurrency,tCurrency_T WHERE vCurrency.fID=" + unitId + " AND vCurrency.fLanguage_ID=" + languageId + " AND tCurrency_T.fID=" + unitId + " AND tCurrency_T.fLanguage_ID=")
                        : ("SELECT vUnit.fShortText,tUnit_T.fShortText FROM vUnit,tUnit_T WHERE vUnit.fID=" + unitId + " AND vUnit.fLanguage_ID=" + languageId + " AND tUnit_T.fID=" + unitId + " AND tUnit_T.fLanguage_ID="))
                        + context.getLanguageId());
                List rows = queryResult.getRows();
                // If the query reports messages, they are joined with line breaks and stored as
                // the translation instead of a symbol.
                if (queryResult.hasMessages()) {
                    translation = StringUtils.joinWithBr(queryResult.messages);
                } else {
                    List firstRow = (rows != null && !rows.isEmpty()) ? (List) rows.get(0) : null;
                    String symbol = (firstRow != null && firstRow.size() > 1) ? StringUtils.toStringOrEmpty(firstRow.get(0)) : null;
                    // The view's short text is preferred, and a blank one falls back to the
                    // translated short text. For example, the row [" ", "kg"] gives "kg". A
                    // missing row, or one with fewer than two columns, passes null to be trimmed.
                    translation = StringUtils.toTrimmedString((symbol != null && symbol.trim().isEmpty()) ? firstRow.get(1) : symbol);
                }
            } else {
                translation = null;
            }
            (settings).setData2(fieldId - 30, selected, shortText, unitId, translation);
        }
        (result).context = settings;
        // The loop leaves the cursor on the first row with an ID above 99, or past the last row,
        // and the superclass mapRow receives it there.
        Object owner = super.mapRow(c, row, useConfig, encrypt, doSave);
        (result).owner = (owner instanceof ToolOptions ? (ToolOptions) owner : null);
        return result;
    }

}
