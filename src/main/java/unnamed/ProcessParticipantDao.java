/*
 * Loads the participants of one process as DiagramItem objects: readColumn builds the query and
 * mapRow turns each result row into an item, so the column numbers in mapRow follow the SELECT
 * list order.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ProcessParticipantDao extends AbstractDbObjectStore {

	
	public ProcessParticipantDao(LanguageSettings context) {
		super(context);
	}
	
	
	protected final String getEntityName() {
		return "ProcessParticipant";
	}
	
	
	public final Object mapRow(DatabaseConnection connection, ResultSet record,
							boolean verbose, boolean loduCached, boolean isProfiled)
							throws SQLException {
		// Short and long texts prefer the language view's value and fall back to the translation
		// table's column when it is null.
		String name = super.readString(record, 4, false);
		final DiagramItem tgtNode = new DiagramItem(record.getInt(1),
				name == null ? super.readString(record, 5, false) : name, record.getInt(2));
		tgtNode.setScaleFactor(record.getDouble(3));
		// Only the stored value 1 counts as deleted.
		final boolean isDeleted = record.getInt(6) == 1;
		tgtNode.isDeleted = isDeleted;
		final int textColor = record.getInt(7);
		// Text color, font and color raise changed only when the stored value differs from what
		// the new item already holds.
		if (tgtNode.textColor != textColor) {
			tgtNode.textColor = textColor;
			tgtNode.changed = true;
		}
		name = super.readString(record, 8, false);
		if (!StringUtils.isSameOrEmpty(tgtNode.font, name)) {
			tgtNode.font = name;
			tgtNode.changed = true;
		}
		name = super.readString(record, 9, false);
		tgtNode.setLongText(name == null ? super.readString(record, 10, false) : name);
		final int color = record.getInt(11);
		if (tgtNode.color != color) {
			tgtNode.color = color;
			tgtNode.changed = true;
		}
		return tgtNode;
	}
	
	
	protected final String readColumn(int from, int into) {
		// into is the process id and from the language applied to vParticipant, while the
		// translation table uses the store's own language id; rows come back ordered by fPosition.
		return "SELECT vParticipant.fID," +
				"tProcessParticipant.fPosition," +
				"tProcessParticipant.fScaleFactor," +
				"vParticipant.fShortText," +
				"tParticipant_T.fShortText," +
				"vParticipant.fIsDeleted," +
				"tProcessParticipant.fTextColor," +
				"tProcessParticipant.fFont," +
				"vParticipant.fLongText," +
				"tParticipant_T.fLongText," +
				"vParticipant.fColor FROM " +
				"tProcessParticipant,vParticipant,tParticipant_T WHERE " +
				"tProcessParticipant.fProcess_ID=" + into + " AND " +
				"tProcessParticipant.fParticipant_ID=vParticipant.fID AND " +
				"vParticipant.fLanguage_ID=" + from + " AND " +
				"vParticipant.fID=tParticipant_T.fID AND " +
				"tParticipant_T.fLanguage_ID=" + super.getLanguageId() + " ORDER BY " +
				"tProcessParticipant.fPosition";
	}

}
