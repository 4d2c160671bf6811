/*
 * Supplies the SQL and row mapping that load the resources attached to every activity of one
 * process, with their category, type and unit texts. readColumn builds a 13-column query whose
 * column order matches what mapRow reads, so each row becomes one Attribute. Texts come in pairs,
 * one in the requested language and one in the default language, so that mapRow can fall back when
 * the requested translation is null. The default language comes from the superclass settings
 * passed to the constructor.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ActivityResourceReader extends AbstractDbObjectStore {

	public ActivityResourceReader(LanguageSettings languages) {
		super(languages);
	}

	// builds the query for the resources of all activities of a process
	protected final String readColumn(int language, int processId) {
		// When the requested language is the default one, only base tables are joined and the
		// second column of each text pair is NULL, since there is nothing to fall back to.
		int defaultLanguage = super.getLanguageId();
		String sql;
		if (language == defaultLanguage) {
			sql = "SELECT tActivity.fID,tResource.fID,tResource_T.fShortText,NULL,tActivityResource.fIsOutput,tActivityResource.fQuantity,tResource.fIsDeleted,tResourceCategory_T.fShortText,NULL,tResourceType_T.fShortText,NULL,tUnit_T.fShortText,NULL" +
					" FROM tResource,tResource_T,tActivityResource,tActivity,tResourceCategory,tResourceCategory_T,tResourceType,tResourceType_T,tUnit,tUnit_T" +
					" WHERE tActivity.fProcess_ID=" + processId +
					" AND tActivity.fID=tActivityResource.fActivity_ID" + 
					" AND tActivityResource.fResource_ID=tResource.fID" +
					" AND tResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=" + language +
					" AND tResource.fResourceType_ID=tResourceType.fID" +
					" AND tResourceType.fID=tResourceType_T.fID AND tResourceType_T.fLanguage_ID=" + language +
					" AND tResource.fResourceCategory_ID=tResourceCategory.fID" +
					" AND tResourceCategory.fID=tResourceCategory_T.fID AND tResourceCategory_T.fLanguage_ID=" + language +
					" AND tResource.fUnit_ID=tUnit.fID AND tUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=" + language;
		} else {
			// Otherwise the v views are filtered on the requested language and the _T tables on
			// the default one; with language 2 and default 1, vResource.fLanguage_ID=2 and
			// tResource_T.fLanguage_ID=1, so column 3 holds the requested text and column 4 the
			// default text.
			sql = "SELECT tActivity.fID,vResource.fID,vResource.fShortText,tResource_T.fShortText,tActivityResource.fIsOutput,tActivityResource.fQuantity,vResource.fIsDeleted,vResourceCategory.fShortText,tResourceCategory_T.fShortText,vResourceType.fShortText,tResourceType_T.fShortText,vUnit.fShortText,tUnit_T.fShortText" +
					" FROM vResource,tResource_T,tActivityResource,tActivity,vResourceCategory,tResourceCategory_T,vResourceType,tResourceType_T,vUnit,tUnit_T" +
					" WHERE tActivity.fProcess_ID=" + processId +
					" AND tActivity.fID=tActivityResource.fActivity_ID" +
					" AND tActivityResource.fResource_ID=vResource.fID" +
					" AND vResource.fLanguage_ID=" + language + 
					" AND vResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=" + defaultLanguage + 
					" AND vResource.fResourceType_ID=vResourceType.fID" +
					" AND vResourceType.fLanguage_ID=" + language +
					" AND vResourceType.fID=tResourceType_T.fID AND tResourceType_T.fLanguage_ID=" + defaultLanguage + 
					" AND vResource.fResourceCategory_ID=vResourceCategory.fID" +
					" AND vResourceCategory.fLanguage_ID=" + language +
					" AND vResourceCategory.fID=tResourceCategory_T.fID AND tResourceCategory_T.fLanguage_ID=" + defaultLanguage + 
					" AND vResource.fUnit_ID=vUnit.fID AND vUnit.fLanguage_ID=" + language +
					" AND vUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=" + defaultLanguage;
		}
		return sql;
	}

	/**
	 * Creates an activity resource entry from the current row of the given result set.
	 * Texts missing in the requested language fall back to the default language.
	 */
	public final Object mapRow(DatabaseConnection conn, ResultSet rs, boolean isFirst, boolean hasNext, boolean fromTable) throws SQLException {
		// Column numbers are JDBC positions in the select list built by readColumn, so changing
		// the column order there breaks this mapping.
		String resourceName = this.readString(rs, 3, false); // resource short text
		String categoryName = this.readString(rs, 8, false); // category short text
		String typeName = this.readString(rs, 10, false); // type short text
		String unitName = this.readString(rs, 12, false); // unit short text
		// Each name uses the requested-language text and reads its default-language partner only
		// when that text is null; the flags are true only for a stored value of exactly 1.
		Attribute att = new Attribute(
			-1, // id
			rs.getInt(2), // resourceId
			(resourceName != null) ? resourceName : this.readString(rs, 4, false), // name
			rs.getInt(7) == 1, // deleted (fIsDeleted)
			rs.getInt(5) == 1, // isOutput (tActivityResource.fIsOutput)
			rs.getDouble(6), // quantity
			(categoryName != null) ? categoryName : this.readString(rs, 9, false), // category
			(typeName != null) ? typeName : this.readString(rs, 11, false), // type
			(unitName != null) ? unitName : this.readString(rs, 13, false), // unit
			false);
		return att;
	}

	protected final String getEntityName() {
		return "ActivityResource";
	}
}
