package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database access object for the user group target structure.
 */
public final class CachingLoader extends AbstractDbObjectStore {
  /**
   * True lists the users of groups; false lists the groups of users.
   */
  private final boolean groupMode;

  /**
   * Creates a new instance of this class.
   * 
   * @param context Application context.
   * @param groupMode Main mode of operation.
   */
  public CachingLoader(LanguageSettings context, boolean groupMode) {
    super(context);
    this.groupMode = groupMode;
  } // constructor

  /**
   * A column 2 value of -1 marks a user row, whose id is then read from column 3; otherwise column
   * 2 is the group id. The text from column 4 falls back to column 5 when null.
   */
  public final Object mapRow(DatabaseConnection reader, ResultSet relation, boolean paged, boolean relocate, boolean complete) throws SQLException {
    int ordinal = relation.getInt(2);
    String postText = super.readString(relation, 4, false);
    return new UserOrGroupKey(ordinal == -1, ordinal == -1 ? relation.getInt(3) : ordinal,
            postText == null ? super.readString(relation, 5, false) : postText);
  } // mapRow(DbSession, ResultSet, boolean, boolean, boolean)

  /**
   * With id -1 all links are read and column 1 carries the owner id. Otherwise column 1 is -1 and
   * both sides are filtered by id, e.g. id 7 gives "tUserGroup.fID=7 AND
   * tUserGroupUser.fUserGroup_ID=7". The group text uses language, while the translation uses the
   * context language.
   */
  protected final String readColumn(int language, int id) {
    StringBuffer result = new StringBuffer(256);
    result.append("SELECT ");
    if (id == -1) {
      result.append(this.groupMode ? "tUserGroup.fID," : "tUser.fID,"); // object ID
    } else {
      result.append("-1,");
    }
    if (this.groupMode) {
      result.append("-1,tUser.fID,tUser.fName,tUser.fName,0 FROM tUser,tUserGroup,tUserGroupUser WHERE tUserGroup.fID=");
      if (id == -1) {
        result.append("tUserGroupUser.fUserGroup_ID");
      } else {
        result.append(id).append(" AND tUserGroupUser.fUserGroup_ID=").append(id);
      }
      result.append(" AND tUserGroupUser.fUser_ID=tUser.fID");
    } else {
      result.append("vUserGroup.fID,-1,vUserGroup.fShortText,tUserGroup_T.fShortText FROM tUserGroupUser,vUserGroup,tUser,tUserGroup_T WHERE tUser.fID=");
      if (id == -1) {
        result.append("tUserGroupUser.fUser_ID");
      } else {
        result.append(id).append(" AND tUserGroupUser.fUser_ID=").append(id);
      }
      result.append(" AND tUserGroupUser.fUserGroup_ID=vUserGroup.fID AND vUserGroup.fIsDeleted=0 AND vUserGroup.fLanguage_ID=").
              append(language).append(" AND tUserGroupUser.fUserGroup_ID=tUserGroup_T.fID AND tUserGroup_T.fLanguage_ID=").append(super.getLanguageId());
    }
    if (id == -1) {
      // forEachGroup hands the rows to their owners in runs of equal owner id
      result.append(this.groupMode ? " ORDER BY tUserGroup.fID" : " ORDER BY tUser.fID");
    }
    return result.toString();
  } // readColumn(int, int)

  protected final String getEntityName() {
    return "UserGroupUser";
  } // getEntityName()

} // class CachingLoader
