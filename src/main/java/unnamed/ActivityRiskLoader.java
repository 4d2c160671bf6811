/*
 * Turns each row of a positional SQL query into a RiscActivity for the activities of one process.
 * readColumn builds that query by joining tActivity, vActivityRisc and six per-language text
 * views, all filtered to one language id. mapRow then reads the result by column index, so the
 * column order in readColumn and the indexes in mapRow must change together. Where a joined text
 * is null, mapRow runs a separate lookup per id against a translation table in getLanguageId(),
 * and it finally attaches the responsible participant's text.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ActivityRiskLoader extends AbstractDbObjectStore {

    public ActivityRiskLoader(LanguageSettings languageSettings) {
        super(languageSettings);
    }

    /**
     * Column numbers follow the SELECT list in readColumn. Column 1, tActivity.fID, is not read.
     * The id/text pairs sit at 12/13, 14/15, 18/19, 21/22 and 29/30, and columns 31 to 34 are the
     * deleted flags of type, attribute, unit and currency.
     */
    public final Object mapRow(DatabaseConnection dbc, ResultSet rs, boolean lastRecord, boolean autocomplete, boolean printError) throws SQLException {
        // The row's own language is used for the participant lookup below, while the text
        // fallbacks use getLanguageId().
        final int language_ID = rs.getInt(28);
        // For type, attribute, unit, period and currency the constructor gets only the ids; their
        // texts and deleted flags are set afterwards through the setters, once any fallback lookup
        // has run.
        RiscActivity act = new RiscActivity(rs.getInt(2), rs.getInt(3), readString(rs, 4, false), rs.getByte(5), readString(rs, 6, false), readString(rs, 7, true),
            readString(rs, 8, false), readString(rs, 9, true), readString(rs, 10, false), readString(rs, 11, true), rs.getInt(12), rs.getInt(14),
            rs.getDouble(16), rs.getDouble(17), rs.getInt(18), rs.getDouble(20), rs.getInt(21), readString(rs, 23, false),
            rs.getInt(24), readString(rs, 25, false), rs.getDouble(26), rs.getDouble(27), rs.getInt(29));
        // Texts missing in the joined views are looked up in the translation tables
        if (act.getIms() > 0 && act.getImsText() == null) {
            act.setIms(act.getIms(), StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tIMS_T WHERE fID=" + act.getIms() + " AND fLanguage_ID=" + getLanguageId()).firstValue()));
        }
        // Because the query uses inner joins, a row only arrives here when each lookup view had a
        // matching row, so these fallbacks run when that row's text is null; ids of zero or below
        // skip the query.
        String typeText = readString(rs, 13, false);
        if (act.getTypeId() > 0 && typeText == null) {
            typeText = StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tActivityRiscType_T WHERE fID=" + act.getTypeId() + " AND fLanguage_ID=" + getLanguageId()).firstValue());
        }
        // A flag counts as deleted only when it equals 1, so 0 or NULL (which getInt reads as 0)
        // both give false.
        act.setType(act.getTypeId(), typeText, rs.getInt(31) == 1);
        typeText = readString(rs, 15, false);
        if (act.getAttributeId() > 0 && typeText == null) {
            typeText = StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tActivityRiscAttribute_T WHERE fID=" + act.getAttributeId() + " AND fLanguage_ID=" + getLanguageId()).firstValue());
        }
        act.setAttribute(act.getAttributeId(), typeText, rs.getInt(32) == 1);
        typeText = readString(rs, 19, false);
        if (act.getUnitId() > 0 && typeText == null) {
            typeText = StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tUnit_T WHERE fID=" + act.getUnitId() + " AND fLanguage_ID=" + getLanguageId()).firstValue());
        }
        act.setUnit(act.getUnitId(), typeText, rs.getInt(33) == 1);
        typeText = readString(rs, 22, false);
        if (act.getPeriodId() > 0 && typeText == null) {
            typeText = StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tPeriod_T WHERE fID=" + act.getPeriodId() + " AND fLanguage_ID=" + getLanguageId()).firstValue());
        }
        // Period has no deleted-flag column in the SELECT list, so it gets only id and text.
        act.setPeriod(act.getPeriodId(), typeText);

        typeText = readString(rs, 30, false);
        if (act.getCurrencyId() > 0 && typeText == null) {
            typeText = StringUtils.toStringOrEmpty(dbc.queryList("SELECT fShortText FROM tCurrency_T WHERE fID=" + act.getCurrencyId() + " AND fLanguage_ID=" + getLanguageId()).firstValue());
        }
        act.setCurrency(act.getCurrencyId(), typeText, rs.getInt(34) == 1);

        // The values from getCount and getName are passed with the row's language; when a
        // participant comes back, its text becomes the title and its complete flag is stored as
        // responsible-deleted, otherwise neither is set here.
        ValueHolder participant = getParticipant(dbc, act.getCount(), act.getName(), language_ID);
        if (participant != null) {
            act.setTitle(participant.text);
            act.setResponsibleDeleted(participant.complete);
        }

        return act;
    }

    /**
     * Builds the query read by mapRow for one process and one language; both ids are appended as
     * numbers, and the same language_ID filters vActivityRisc and every text view.
     */
    protected final String readColumn(int language_ID, int process_ID) {
        StringBuffer s = new StringBuffer("SELECT tActivity.fID,");
        s.append("vActivityRisc.fID,");
        s.append("vActivityRisc.fIMS_ID,");
        s.append("vIMS.fShortText,");
        s.append("vActivityRisc.fActivityRiscGrade_ID,");
        s.append("vActivityRisc.fRisc,");
        s.append("vActivityRisc.fRiscLong,");
        s.append("vActivityRisc.fPreventionMeasure,");
        s.append("vActivityRisc.fPreventionMeasureLong,");
        s.append("vActivityRisc.fAdjustmentMeasure,");
        s.append("vActivityRisc.fAdjustmentMeasureLong,");
        s.append("vActivityRisc.fActivityRiscType_ID,");
        s.append("vActivityRiscType.fShortText,");
        s.append("vActivityRisc.fActivityRiscAttribute_ID,");
        s.append("vActivityRiscAttribute.fShortText,");
        s.append("vActivityRisc.fCriticalValueLow,");
        s.append("vActivityRisc.fCriticalValueHigh,");

        s.append("vActivityRisc.fUnit_ID,");
        s.append("vUnit.fShortText,");

        s.append("vActivityRisc.fControlInterval,");
        s.append("vActivityRisc.fPeriod_ID,");
        s.append("vPeriod.fShortText,");

        s.append("vActivityRisc.fResponsible,");
        s.append("vActivityRisc.fResponsibleParticipant_ID,");
        s.append("vActivityRisc.fResponsibleUser,");
        s.append("vActivityRisc.fOccurrenceProbability,");
        s.append("vActivityRisc.fMaximumLoss,");
        s.append("vActivityRisc.fLanguage_ID,");
        s.append("vActivityRisc.fCurrency_ID,");

        s.append("vCurrency.fShortText,");
        s.append("vActivityRiscType.fIsDeleted,");
        s.append("vActivityRiscAttribute.fIsDeleted,");
        s.append("vUnit.fIsDeleted,");
        s.append("vCurrency.fIsDeleted ");

        // Comma-joined tables with the join conditions in WHERE act as inner joins, so an activity
        // risk whose IMS, period, type, attribute, unit or currency has no row in that language is
        // left out of the result.
        s.append("FROM tActivity,vActivityRisc,vIMS,vPeriod,vActivityRiscType,vActivityRiscAttribute,vUnit,vCurrency WHERE ");
        s.append("tActivity.fProcess_ID=").append(process_ID);

        s.append(" AND tActivity.fID=vActivityRisc.fActivity_ID AND vActivityRisc.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fIMS_ID=vIMS.fID AND vIMS.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fPeriod_ID=vPeriod.fID AND vPeriod.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fActivityRiscType_ID=vActivityRiscType.fID AND vActivityRiscType.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fActivityRiscAttribute_ID=").append("vActivityRiscAttribute.fID AND vActivityRiscAttribute.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fUnit_ID=vUnit.fID AND vUnit.fLanguage_ID=").append(language_ID);
        s.append(" AND vActivityRisc.fCurrency_ID=vCurrency.fID AND vCurrency.fLanguage_ID=").append(language_ID);

        return s.toString();
    }

    protected final String getEntityName() {
        return "ActivityRisc";
    }
}
