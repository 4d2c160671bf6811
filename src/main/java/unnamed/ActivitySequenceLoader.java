/*
 * Builds Transition objects from the rows of a language-specific activity sequence query.
 * readColumn yields SQL for every sequence whose source activity belongs to the given process.
 * mapRow turns each row into a Transition, resolving both ends through the PortAccess given at
 * construction. The column order in the query and the getter indexes in mapRow must stay in step.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ActivitySequenceLoader extends AbstractDbObjectStore {

	public ActivitySequenceLoader(final LanguageSettings langs,
	final PortAccess portMap) {
		super(langs);
		this.portMap = portMap;
	}

	@Override
	public final Object mapRow(final DatabaseConnection conn, final ResultSet currResult,
	final boolean isTemplate, final boolean isSpecial, final boolean setTimeStamp)
	throws SQLException {
		// Columns 2 and 3 are activity ids turned into ports by portMap, while columns 4 and 5 are
		// passed on as plain ints.
		final Transition as;
		(as = new Transition(currResult.getInt(1),
			this.portMap.getOutPort(currResult.getInt(2)),
			this.portMap.getOutPort(currResult.getInt(3)),
			currResult.getInt(4), currResult.getInt(5))).setDistance(
				currResult.getByte(6));
		as.setColor(currResult.getInt(7));
		as.setWidth(currResult.getByte(8));
		as.setFont(super.readString(currResult, 9, false));
		as.setTextColor(currResult.getInt(10));
		as.setProbability(currResult.getDouble(11));
		// Only a stored value of 1 counts as true; any other byte gives false.
		as.setEnd(currResult.getByte(12) == 1);
		as.setStart(currResult.getByte(13) == 1);
		as.setCriteria(super.readString(currResult, 14, false));
		return as;
	}

	@Override
	protected final String readColumn(final int langID, final int mainID) {
		return new StringBuffer().
		append("SELECT vActivitySequence.fID,vActivitySequence.fFromActivity_ID," +
		"vActivitySequence.fToActivity_ID,vActivitySequence.fFromPosition," +
		"vActivitySequence.fToPosition,vActivitySequence.fDistance," +
		"vActivitySequence.fColor,vActivitySequence.fWidth," +
		"vActivitySequence.fFont,vActivitySequence.fTextColor," +
		"vActivitySequence.fProbability,vActivitySequence.fIsEnd," +
		"vActivitySequence.fIsStart,vActivitySequence.fCriteria " +
		"FROM vActivitySequence,tActivity " +
		"WHERE tActivity.fProcess_ID=").append(mainID).
		append(" AND tActivity.fID=vActivitySequence.fFromActivity_ID").
		append(" AND vActivitySequence.fLanguage_ID=").append(langID).
		toString();
	}

	@Override
	protected final String getEntityName() {
		return "ActivitySequence";
	}

	PortAccess portMap;
}
