package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Loads a collection of subreport conditions. */
public final class SubreportConditionLoader extends AbstractDbObjectStore
{
	// methods
	// ************************************************************************

	/** Creates a new loader with the given <code>context</code>. */
	public SubreportConditionLoader(LanguageSettings context)
	{
		super(context);
	}


	// ************************************************************************
	// AbstractDbObjectStore class implementation
	// ************************************************************************

	/** (Re-)creates a <code>FilterCondition</code> object from a result set row. */
	public final Object mapRow(DatabaseConnection session, ResultSet rs
			, boolean subset, boolean doInfo, boolean doLock) throws SQLException
	{
		// Column 1, fSubreport_ID, is not used. The parent ID is read through getObject because
		// getInt would turn SQL NULL into 0. The (byte) casts keep only the low eight bits.
		return new FilterCondition(rs.getInt(2), StringUtils.toInt(rs.getObject(3))
				, rs.getInt(4), (byte) rs.getInt(5), (byte) rs.getInt(6)
				, super.readString(rs, 7, false));
	}

	/** Returns the &quot;SELECT < columns > FROM tSubreportCondition&quot; part
	 * of a query used for querying one or more <code>SubreportCondition</code>
	 * objects from a database. If <code>orderNo</code> is greater than -1,
	 * the &quot; WHERE fSubreport_ID= <code>orderNo</code>&quot; part is included.
	 * No order clause is set. */
	protected final String readColumn(int unused1, int orderNo)
	{
		// The column order must match the indices read in mapRow. A negative orderNo selects the
		// conditions of all subreports.
		return "SELECT fSubreport_ID,fID,fParentSubreportCondition_ID"
				+ ",fSubreportField_ID,fConditionRelationType_ID,fConditionType_ID"
				+ ",fValue FROM tSubreportCondition"
				+ (orderNo > -1 ? " WHERE fSubreport_ID=" + orderNo : "");
	}

	/** Retrieves a constant designator for <code>SubreportConditionLoader</code> objects. */
	protected final String getEntityName()
	{
		return "SubreportCondition";
	}
}
