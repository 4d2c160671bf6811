/*
 * Database access for the release users of a process. getSpecificData climbs the process tree from
 * the process's node to the nearest node with its own access list, then returns that node's
 * currently valid releasers with duplicates removed. saveObject stamps one user's release with the
 * current time and answers with the number of users still pending. deleteObject clears every
 * release row of a process, and mapRow turns six-column rows, such as those of the releaser query,
 * into ReleaseEntry objects.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class ProcessReleaseUserTable extends AbstractDbObjectStore {

	/**
   * Creates the table access.
   * @param settings Language settings.
   */
  public ProcessReleaseUserTable(LanguageSettings settings) {
    super(settings);
  }

  /**
   * Reads a release entry from the current row.
   */
  public final Object mapRow(DatabaseConnection con, ResultSet result, boolean readBlobs, boolean includeDeleted,
      boolean fullList) throws SQLException {
    // Columns: 1 is an id, 2 and 3 are strings, 4 is a nullable long, 5 is a flag that is true for
    // any positive value, and 6 is a string. The releaser query fills them with -1, name, email,
    // NULL, 0 and NULL.
    return new ReleaseEntry(result.getInt(1), super.readString(result, 2, false),
                         super.readString(result, 3, false), AbstractDbObjectStore.readLong(result, 4, false),
                         result.getInt(5) > 0, super.readString(result, 6, false));
  }

  public final Result getSpecificData(DatabaseConnection con, String[] params, boolean fullList) {
  	Result result;
  	
  	// params[0] holds the process id, and params[1] is resolved through getColumnIndex for the
  	// language filter. With fewer than two entries the call fails with X6Param01.
  	if (params != null && params.length > 1) {
      List<?> dataRow;
  	    
  	  if ((dataRow = (result = con.query( 
    		// get parent node id
  			"SELECT tProcessTree.fParentProcessNode_ID," +
  													"tProcessTree.fProcessNode_ID," +
  													"tProcessNode.fHasOwnACL FROM tProcessTree,tProcessNode,tProcess " +
  													"WHERE tProcess.fID=" + StringUtils.toInt((Object) params[0]) + 
  												  " AND tProcess.fProcessNode_ID=tProcessNode.fID " +
  												  "AND tProcessNode.fID=tProcessTree.fProcessNode_ID")).hasMessages() ?
  	  																											 			null : result.getRows()
  	  	) != null && !dataRow.isEmpty() && dataRow.get(0) instanceof List<?>) {
  	  	// Only the first row is kept, shaped as [parent node id, node id, own-ACL flag].
  	  	dataRow = (List<?>) dataRow.get(0);
  	  }
  	  // walk up as long as the node has no own access rights
  	  while (dataRow != null && dataRow.size() > 2 && 
  	  	                 StringUtils.toInt(dataRow.get(2)) == 0 &&
  	  	                 !(result = con.query(
  	  	                 	  "SELECT tProcessTree.fParentProcessNode_ID," +
  	                    			     "tProcessTree.fProcessNode_ID," +
  	                    			     "tProcessNode.fHasOwnACL FROM tProcessTree,tProcessNode " +
  	                    			     "WHERE tProcessNode.fID=" + dataRow.get(0) +
  	  	                              " AND tProcessNode.fID=tProcessTree.fProcessNode_ID")).hasMessages()) {
  	  	// Each pass replaces the row with that of the parent node, so a node with flag 0 takes the
  	  	// rights of its nearest ancestor with flag 1. The climb stops when a query reports
  	  	// messages, no row comes back, or the flag is not 0.
  	  	if ((dataRow = result.getRows()) != null && !dataRow.isEmpty() && dataRow.get(0) instanceof List<?>) {
  	  		dataRow = (List<?>) dataRow.get(0);
  	    }
  	  }
  	  
  	  // run only if a node with own access rights was found
  	  if (dataRow != null && dataRow.size() > 2 && StringUtils.toInt(dataRow.get(2)) == 1) {
  	    // Releasers are read for the node that has its own rights, which may be an ancestor of the
  	    // process's node.
  	    int processNodeId = StringUtils.toInt(dataRow.get(1));
  	  	// Today's date sets the validity window: an ACL entry counts when fValidFrom and fValidTo
  	  	// are null or enclose it.
  	  	String dateSql = StringUtils.toSqlDate(System.currentTimeMillis());
  	    // calculate number of rows
  	    int resultSize = (dataRow = (result = con.executeQueryWithMode(
  	      // get all users who can release on node
  	      "SELECT -1,tUser.fName,tUser.fEMail,NULL,0,NULL FROM tUser,qProcessNodeACL " +
  	      "WHERE qProcessNodeACL.fIsReleaser=1 AND (qProcessNodeACL.fUserGroup_ID IS NULL OR qProcessNodeACL.fUserGroup_ID<>0)" +
  	      " AND qProcessNodeACL.fProcessNode_ID=" + processNodeId + 
  	      " AND qProcessNodeACL.fUser_ID=tUser.fID" +
  	      " AND (qProcessNodeACL.fValidFrom IS NULL OR qProcessNodeACL.fValidFrom<=" + dateSql + ") AND" +
  	      " (qProcessNodeACL.fValidTo IS NULL OR qProcessNodeACL.fValidTo>=" + dateSql + ")" +
  	      " AND qProcessNodeACL.fLanguage_ID=" + super.getColumnIndex(params[1]) +
  	      " ORDER BY tUser.fName", 
  	      this, false, false, fullList)).getRows()) == null ? 0 : dataRow.size();
  	    // remove double users
  	    String lastUser = resultSize < 1 ? null : StringUtils.toStringOrEmpty(dataRow.get(resultSize - 1));
  	    	
  	    // Rows are ordered by user name, so duplicates sit next to each other. Walking backwards,
  	    // each row equal in string form to the one after it is removed. E.g. rows A, A, B:
  	    // lastUser starts as B, index 1 sets it to A, and index 0 matches and is removed, leaving
  	    // A, B. With no rows the loop does not run.
  	    for (int index = resultSize - 2; index >= 0; index--) {
  	      if (lastUser.equals(StringUtils.toStringOrEmpty(dataRow.get(index)))) {
  	        dataRow.remove(index);
  	      } else {
  	      	lastUser = StringUtils.toStringOrEmpty(dataRow.get(index));
  	      }
  	    }
  	    // update rows only if no error
  	    if (!result.hasMessages()) {
  	      // The result data is rebuilt from its rows only when the query reported no messages.
  	      result.data = new ChildList(result.getRowsArray());
  	    }
  	  }
  	} else {
  		result = super.failWithCode("X6Param01");
  	}
  	// If no node with its own rights was found, this is the result of the last tree query,
  	// returned as it is.
  	return result;
  }
  
  /** Save process release user object. */
  public final Result saveObject(DatabaseConnection con, Persistable dataObject) {
    Result result;
    
    // After a successful update and close, the answer is the number of this process's users whose
    // release date is still null, so zero means everyone has released.
    if (dataObject instanceof ReleaseEntry) {
      ReleaseEntry processReleaseUser = (ReleaseEntry) dataObject;
      // Starts as null so that closeStatement receives null when prepareStatement fails.
      PreparedStatement statement = null;
      // Only the open entry of this process and user, the one whose fReleaseDate is still null, is
      // stamped, so an earlier release date is never overwritten.
      String selectDataSql = "UPDATE tProcessReleaseUser SET fReleaseDate=?,fComment=? WHERE" +
                             " fProcess_ID=? AND fUser=? AND fReleaseDate IS NULL";
    
      // update tProcessReleaseUser
      try {
        // Parameter 1 takes the current time, 2 the comment, 3 the process id and 4 the entry's
        // toString value as the user.
        statement = con.prepareStatement(selectDataSql);
        // set release date
        super.setDateParamInternal(statement, System.currentTimeMillis(), 1, false);
        // set release comment
        AbstractDbObjectStore.setStringParam(statement, processReleaseUser.comment, 2);
        // set process ID
        statement.setInt(3, processReleaseUser.processId);
        // set user
        AbstractDbObjectStore.setStringParam(statement, processReleaseUser.toString(), 4);
        // execute data
        result = con.executeUpdateStatement(statement, selectDataSql, true);
      } catch (SQLException ex) {
        // An SQL failure becomes an error result, and closeStatement still runs with it.
        result = DatabaseConnection.errorResult(0L, selectDataSql, ex);
      }
    	// close statement
    	if (!(result = AbstractDbObjectStore.closeStatement(statement, result)).hasMessages()) {
    		// count users who have not released yet
    	  result = con.queryWithCount("SELECT COUNT(*) FROM tProcessReleaseUser WHERE fProcess_ID=" + 
    		                              processReleaseUser.processId + " AND fReleaseDate IS NULL");
    	}
    } else {
      // Any other object is saved by the inherited logic.
      result = super.saveObject(con, dataObject);
    }
    return result;
  }

  /**
   * Returns no standard read query; releasers come from getSpecificData.
   */
  protected final String readColumn(int languageId, int processUserId) {
    return null;
  }

  protected final String getEntityName() {
    return "ProcessReleaseUser";
  }

  /**
   * Deletes process release user object.
   */
  public final Result deleteObject(DatabaseConnection con, int processIdToDelete, String rejectionComment) {
    // Removes every release row of the process, whether it has been released or not.
    return con.execute2("DELETE FROM tProcessReleaseUser WHERE fProcess_ID=" + processIdToDelete, true);
  }
}
