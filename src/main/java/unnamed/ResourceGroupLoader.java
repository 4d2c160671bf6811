/*
 * Loads resources with their category, type and unit texts, merges them with the resource group
 * rows, and builds a tree with TreeBuilder. It also locks tResourceTree, checks that lock and
 * saves sort orders. getViewObject can lock first, then calls execute, and then runs the group
 * list query built by ResourceTreeMapper. mapRow and readColumn return null; the queries pass
 * queryHelper as their row mapper instead.
 */
package unnamed;

import java.sql.ResultSet;

public final class ResourceGroupLoader
    extends AbstractDbObjectStore
    implements
      QueryExecutor {
  /**
   * queryHelper maps the rows of both queries and builds the group list query.
   */
  private final ResourceTreeMapper queryHelper;

  public ResourceGroupLoader(LanguageSettings langSettings) {
    super(langSettings);
    queryHelper=new ResourceTreeMapper(langSettings);
  }

  @Override
  public Object mapRow(
        DatabaseConnection connection,
        ResultSet rs,
        boolean slow,
        boolean wantJoin,
        boolean omitNoLangEntries)
  {
    return null;
  }

  @Override
  public Result execute(
        DatabaseConnection connection,
        int xLangId,
        boolean doRollbackOnException,
        boolean slowConnection,
        boolean noWantUndeleted)
  {
    // The v views are read in xLangId and the _T tables in the settings language. Only undeleted
    // resources are selected, ordered by position. Type, category and unit are inner joins, so a
    // resource that lacks any of them in either language is left out.
    final int langId=getLanguageId();
    final StringBuffer b=new StringBuffer();
    b.append("SELECT vResource.fID,vResource.fLanguage_ID,vResource.fShortText,")
      .append("tResource_T.fLanguage_ID,tResource_T.fShortText,")
      .append("vResource.fParentResourceGroup_ID,vResource.fIsSkill,")
      .append("vResourceCategory.fShortText,tResourceCategory_T.fShortText,")
      .append("vResourceType.fShortText,tResourceType_T.fShortText,")
      .append("tUnit_T.fShortText,vUnit.fShortText,vUnit.fIsDeleted")
      .append(" FROM vResource,tResource_T,vResourceCategory,")
      .append("tResourceCategory_T,vResourceType,tResourceType_T,")
      .append("vUnit,tUnit_T")
      .append(" WHERE vResource.fIsDeleted=0")
      .append(" AND vResource.fLanguage_ID=").append(xLangId)
      .append(" AND vResource.fID=tResource_T.fID")
      .append(" AND tResource_T.fLanguage_ID=").append(langId)
      .append(" AND vResource.fResourceType_ID=vResourceType.fID")
      .append(" AND vResourceType.fLanguage_ID=").append(xLangId)
      .append(" AND vResourceType.fID=tResourceType_T.fID ")
      .append(" AND tResourceType_T.fLanguage_ID=").append(langId)
      .append(" AND vResource.fResourceCategory_ID=vResourceCategory.fID")
      .append(" AND vResourceCategory.fLanguage_ID=").append(xLangId)
      .append(" AND vResourceCategory.fID=tResourceCategory_T.fID ")
      .append(" AND tResourceCategory_T.fLanguage_ID=").append(langId)
      .append(" AND vResource.fUnit_ID=vUnit.fID")
      .append(" AND vUnit.fLanguage_ID=").append(xLangId)
      .append(" AND vUnit.fID=tUnit_T.fID ")
      .append(" AND tUnit_T.fLanguage_ID=").append(langId)
      .append(" ORDER BY vResource.fPosition");
    return connection.executeQueryWithMode(
          b.toString(),
          queryHelper,
          false,
          false,
          noWantUndeleted);
  }

  @Override
  public Result
      checkObject(
        DatabaseConnection connection,
        Persistable objectToUpdate)
  {
    // A list of id and position pairs is saved with two statements, one for the tree table and one
    // for the resource table. Every other object goes to the superclass.
    if (objectToUpdate instanceof IntShortPairList) {
      return saveSortOrder(
            connection,
            (IntShortPairList) objectToUpdate,
            "UPDATE tResourceTree SET fPosition=? WHERE fResourceGroup_ID=?",
            "UPDATE tResource SET fPosition=? WHERE fID=?");
    }
    return super.checkObject(connection, objectToUpdate);
  }

  @Override
  public Result getViewObject(
        DatabaseConnection connection,
        int groupId,
        int xLangId,
        boolean doRollbackOnException,
        boolean cleanClose,
        boolean alternateJdbcUrl,
        boolean closeOnError,
        String user,
        boolean hideErrors)
  {
    Result result=null;
    String lockingUser=null;
    // Only when hideErrors is set is the lock taken first. The locking user is kept only if the
    // lock returned no messages.
    if (hideErrors) {
      result=lockRow(
            connection,
            "tResourceTree",
            "fResourceGroup_ID",
            0,
            user,
            false,
            false);
      if (!result.hasMessages()) {
        lockingUser=result.user;
      }
    }
    if (result==null||!result.hasMessages()) {
      // Resource rows are loaded first. Only if that succeeds are the group rows loaded, and the
      // resource rows are then appended to the group result before the tree is built.
      result=execute(
            connection,
            groupId,
            true,
            doRollbackOnException,
            hideErrors);
      if (!result.hasMessages()) {
        Result r=connection.executeQueryWithMode(
              queryHelper.buildListQuery(groupId,xLangId),
              queryHelper,
              false,
              true,
              hideErrors);
        if (!r.hasMessages()) {
          r.addAll(result.getRows());
          TreeBuilder.buildTree(r,null,(byte) 0,(byte) 0);
        }
        // r replaces result even when it carries messages, so an error from the group query is
        // what the caller receives.
        result=r;
      }
    }
    // When no lock was requested, lockingUser is still null and is stored as such.
    if (!result.hasMessages()) {
      result.user=lockingUser;
    }
    return result;
  }

  @Override
  public Result checkLockedObject(
        DatabaseConnection connection,
        int groupId,
        String user)
  {
    // As in lockObject and in the lock taken by getViewObject, the key value passed is 0 whatever
    // groupId is.
    return getLockInfo(
          connection,
          "tResourceTree",
          "fResourceGroup_ID",
          0,
          user,
          false);
  }

  @Override
  protected String getEntityName() {
    return "ResourceGroup";
  }

  @Override
  protected String readColumn(
      int ignored1,
      int ignored2) {
    return null;
  }

  @Override
  public Result lockObject(
        DatabaseConnection connection,
        int groupId,
        String user,
        boolean doRollbackOnException,
        boolean slowConnection)
  {
    return lockRow(
          connection,
          "tResourceTree",
          "fResourceGroup_ID",
          0,
          user,
          doRollbackOnException,
        slowConnection);
  }
}
