/*
 * Turns one result-set row into an ExportRecord, working out its kind and its series code and text
 * from several columns before building the record; readColumn supplies no query text.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;




public final class TreeNodeMapper
	extends	AbstractRowMapper
{
	public TreeNodeMapper(LanguageSettings settings)
	{
		super(settings);
	}

	public final Object mapRow(DatabaseConnection connection,ResultSet rs,boolean isCheckedOut,boolean parallel,boolean checkReactivation) throws SQLException
	{
		// The cast keeps only the low eight bits of column 1, so a value such as 300 becomes 44.
		byte kind                    = (byte)rs.getInt(1);
		final int seriesId           = rs.getInt(14);
		int            seriesCode    = seriesId;
		String         seriesText    = super.readString(rs,9,false);
		// A negative kind is replaced by the kind of the first positive column among 15 to 19, in
		// that order. If none of them is positive, the kind stays negative.
		if(kind<0) {
			kind = (rs.getInt(15)>0) ? 0 :
				   (rs.getInt(16)>0) ? 1 :
				   (rs.getInt(17)>0) ? 5 :
				   (rs.getInt(18)>0) ? 2 :
				   (rs.getInt(19)>0) ? 4 : kind;
		}
		else if(kind==4 && seriesId>0) {
			// For kind 4 with a positive series id, the code becomes 0 and the text comes from
			// column 15 instead of column 9; seriesId 12 yields code 0.
			seriesCode = 0;
			seriesText = super.readString(rs,15,false);
		}
		// Columns 4 and 6 become true only when they equal exactly 1.
		return new ExportRecord(kind,
		                        rs.getInt(2),
		                        AbstractRowMapper.readLong(rs, 3,false),
		                        rs.getInt(4)==1,
		                        AbstractRowMapper.readLong(rs, 5,false),
		                        rs.getInt(6)==1,
		                        super.readString(rs,7,false),
		                        super.readString(rs,8,false),
								seriesText,
		                        super.readString(rs,10,false),
								super.readString(rs,11,false),
								super.readString(rs,12,false),
		                        rs.getInt(13),
		                        seriesCode);
	}

	protected final String readColumn(int colId,int type)
	{
		// Always returns null.
		return null;
	}
}
