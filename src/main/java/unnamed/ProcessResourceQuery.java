/*
 * Finds processes linked to a resource with one SQL query and turns each row into a ProcessParam.
 * getSpecificData unpacks the options, calls queryProcesses, and on success wraps the rows in a
 * ChildList stored as the result's data. The connection runs the query with this object as row
 * mapper.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ProcessResourceQuery extends AbstractDbObjectStore {

   public ProcessResourceQuery(LanguageSettings useLanguage) {
      super(useLanguage);
   }

   /**
    * Columns 1 to 4 follow the SELECT order: process node id, resource node id, title, quantity;
    * the boolean flags are not read here.
    */
   public Object mapRow(DatabaseConnection con, ResultSet rs, boolean withResource, boolean withStaff, boolean withOptionalJobs) throws SQLException {
      return new ProcessParam(rs.getInt(1), rs.getInt(2), super.readString(rs,3, false), rs.getDouble(4));
   }

   public Result getSpecificData(DatabaseConnection con, String[] options, boolean readOnly) {
      
      Result result;
      // At least three entries are needed; a null or shorter array gives the failure-code result
      // and runs no query.
      if (options != null && options.length > 2) {
         // language id, resource id, output flag
         result = queryProcesses(con, super.getColumnIndex(options[0]), StringUtils.toInt((Object) options[1]), StringUtils.toBoolean(options[2]), -1, readOnly);
         if (!result.hasMessages()) {
            ChildList rows = new ChildList(result.getRowsArray());  
            result.data = rows;
         }
      } else {
         // Programmfehler Parameter
         result = super.failWithCode("X6Param01");
      }
      return result;
   }

   protected String readColumn(int columnNr, int strLen) {
      return null;
   }

   protected String getEntityName() {
      return "ProcessResourceAbstractPR";
   }

   Result queryProcesses(DatabaseConnection con, int resourceType, int resourceId, boolean getOutput, int requirementId, boolean readOnly) {

      StringBuffer command = new StringBuffer(1024);

      command.append("SELECT qMaxProcessVersion.fProcessNode_ID,tAbstractProcessResource.fProcessNode_ID,vProcess.fTitle,tProcessResource.fQuantity FROM qMaxProcessVersion,vProcess,tAbstractProcessResource,tProcessResource");

      // A requirement id of zero or more joins through tProcessResourceAbstractPR and ignores
      // resourceId and getOutput; getSpecificData passes -1, so resourceId 5 with getOutput true
      // gives fResource_ID=5 AND fIsOutput=1.
      if (requirementId > -1) {
         command.append(",tProcessResourceAbstractPR WHERE tProcessResourceAbstractPR.fProcessResource_ID=");
         command.append(requirementId);
         command.append(" AND tProcessResourceAbstractPR.fAbstractProcessResource_ID=tAbstractProcessResource.fID");
      } else {
         command.append(" WHERE tAbstractProcessResource.fResource_ID=");
         command.append(resourceId);
         command.append(" AND tAbstractProcessResource.fIsOutput=");
         command.append(getOutput ? '1' : '0');
      }

      // Only rows whose node and version match qMaxProcessVersion are kept, and resourceType is
      // compared as the language id.
      command.append(" AND tProcessResource.fProcess_ID=vProcess.fID AND tProcessResource.fAbstractProcessResource_ID=tAbstractProcessResource.fID AND qMaxProcessVersion.fProcessNode_ID=tAbstractProcessResource.fProcessNode_ID AND qMaxProcessVersion.fProcessNode_ID=vProcess.fProcessNode_ID AND qMaxProcessVersion.fVersion=vProcess.fVersion AND vProcess.fLanguage_ID=");
      command.append(resourceType);

      return con.executeQueryWithMode(command.toString(), this, false, false, readOnly);
   }
}
