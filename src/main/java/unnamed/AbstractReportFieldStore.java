/*
 * Maps one report or subreport row into a LabeledNode and, depending on the flags, adds its field
 * descriptors, subreport conditions, per-language field names and fallback texts from global
 * labels. Each of these parts is loaded by its own query through the connection. A query result
 * that carries messages is turned into an SQLException whose text is the messages joined with line
 * breaks. forEachGroup is called with mode 0 for the per-language names and with mode 1 for the
 * global texts, which are the two cases onVisitPair tests.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractReportFieldStore extends AbstractDbObjectStore {
	
	private final ReportFieldMapper fieldDetailStore;
	private final FlaggedColumnLoader fieldNameStore;
	private final SubreportConditionLoader subReportStore;
	
	public AbstractReportFieldStore(LanguageSettings settings, boolean hasConditions) {
		super(settings);
		// The condition loader exists only when hasConditions is set, and mapRow skips the
		// condition query while it is null.
		subReportStore = hasConditions ? new SubreportConditionLoader(settings) : null;
		fieldDetailStore = new ReportFieldMapper(settings, hasConditions);
		// With conditions, the name query selects from the subreport field view keyed by subreport
		// ID; otherwise it selects from the report field view keyed by report ID.
		fieldNameStore = new FlaggedColumnLoader(settings, null,
			hasConditions
			? "SELECT fID,fLanguage_ID,fName FROM vSubreportField WHERE fSubReport_ID=" : "SELECT fID,fLanguage_ID,fName FROM vReportField WHERE fReport_ID=");
	}
	
	public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean keepConnected, boolean remote, boolean flag) throws SQLException {
		String name = super.readString(rs, 3, false);
		// When column 3 holds no name, the language ID is read from column 6 instead of 4, and the
		// name falls back to column 5 or to an empty string.
		int objectKind = rs.getInt(name == null ? 6 : 4);
		LabeledNode labeled = new LabeledNode(rs.getInt(1), rs.getInt(2), name == null ? StringUtils.toStringOrEmpty((Object) super.readString(rs, 5, false)) : name, super.getColumnName(objectKind), StringUtils.toStringOrEmpty((Object) super.readString(rs, 7, false)), super.readString(rs, 8, false), super.readString(rs, 9, false), rs.getInt(10) == 1);
		
		// Extra translations are loaded only when flag is set and several columns are in use, with
		// a query that the subclass builds.
		if (flag && super.hasMultiColumns()) {
			Result res = connection.query(buildFieldQuery(labeled.kind, objectKind));
			labeled.extra = super.readTranslationSet(res, 1);
		}
		
		int nullFlag = 0;
		int fieldsCount = 0;
		if (remote) {
			// nullFlag becomes nonzero as soon as one descriptor is not required, and that
			// triggers the global-label query below.
			Result res = connection.executeQueryWithMode(fieldDetailStore.readColumn(objectKind, labeled.kind), fieldDetailStore, false, keepConnected, flag);
			if (res.hasMessages())
				throw new SQLException(StringUtils.joinWithBr(res.messages));
			Vector fields = res.getRows();
			fieldsCount = fields == null ? 0 : fields.size();
			labeled.createEntries(fieldsCount);
			for (int i = 0; i < fieldsCount; i++) {
				ColumnDescriptor descr = (ColumnDescriptor) fields.elementAt(i);
				labeled.entries[i] = descr;
				nullFlag |= descr.required ? 0 : 1;
			}
		}
		
		// Conditions are loaded only for subreports in remote mode, and the links array is created
		// only when at least one condition came back.
		if (remote && subReportStore != null) {
			Result res = connection.executeQueryWithMode(subReportStore.readColumn(objectKind, labeled.kind), subReportStore, false, keepConnected, flag);
			if (res.hasMessages())
				throw new SQLException(StringUtils.joinWithBr(res.messages));
			Vector conds = res.getRows();
			int condCount = conds == null ? 0 : conds.size();
			if (condCount > 0) {
				labeled.createLinks(condCount);
				for (int i = 0; i < condCount; i++)
					labeled.links[i] = (FilterCondition) conds.elementAt(i);
			}
		}
		
		if (remote && flag && super.hasMultiColumns()) {
			Result res = connection.executeQueryWithMode(fieldNameStore.readColumn(objectKind, labeled.kind), fieldNameStore, false, false, flag);
			if (res.hasMessages())
				throw new SQLException(StringUtils.joinWithBr(res.messages));
			super.forEachGroup(res, labeled, 0);
		}
		
		// fields that are not required take their texts from the global labels
		if (nullFlag != 0) {
			StringBuffer buf = new StringBuffer(256);
			buf.append("SELECT tReportField.fID,vGlobal.fText,vGlobal.fShortText FROM tReportField,vGlobal WHERE tReportField.fID IN (");
			// nullFlag is reused here as a first-item marker: it is still nonzero before the first
			// optional field, so no comma is written, and it is zero afterwards. For example,
			// descriptors with lengths 5 (optional), 7 (required) and 9 (optional) give "IN
			// (5,9)".
			for (int i = 0; i < fieldsCount; i++) {
				ColumnDescriptor descr = labeled.entries[i];
				if (!descr.required) {
					if (nullFlag == 0)
						buf.append(',');
					nullFlag = 0;
					buf.append(descr.length);
				}
			}
			buf.append(") AND tReportField.fGlobal_ID=vGlobal.fID AND vGlobal.fLanguage_ID=");
			// Global texts are read in the same language as the row itself.
			buf.append(objectKind);
			Result res = connection.executeQueryWithMode(buf.toString(), new ResultEntryFactory(), false, false, false);
			if (res.hasMessages())
				throw new SQLException(StringUtils.joinWithBr(res.messages));
			super.forEachGroup(res, labeled, 1);
		}
		
		return labeled;
	}
	
	/**
	 * @param id <code>int</code>
	 * @param objectKind <code>int</code>
	 * @return <code>String</code>
	 */
	protected abstract String buildFieldQuery(int id, int objectKind);
	
	/**
	 * With code 0, the descriptor gets a new TranslationSet built from mode, which replaces any
	 * earlier one; other codes do nothing.
	 */
	protected final void onVisit(Object obj, int code, int mode) {
		if (code == 0) {
			ColumnDescriptor desc = (ColumnDescriptor) obj;
			TranslationSet set = new TranslationSet(mode);
			desc.editor = set;
		}
	}
	
	/**
	 * In mode 0, obj2 is stored as the translation entry at pos, so the editor must already have
	 * been set by onVisit. In any other mode, a non-null obj2 marks the descriptor required and
	 * supplies its trimmed fallback title, and a null obj2 changes nothing.
	 */
	protected final void onVisitPair(Object obj, Object obj2, int mode, int pos) {
		ColumnDescriptor desc = (ColumnDescriptor) obj;
		if (mode == 0) {
			desc.editor.entries[pos] = (TranslationEntry) obj2;
		} else if (obj2 != null) {
			desc.required = true;
			desc.fallbackTitle = StringUtils.toTrimmedString(obj2);
		}
	}
}
