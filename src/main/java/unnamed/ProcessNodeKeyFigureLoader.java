package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Loader for the key figures of process nodes.
 */
public final class ProcessNodeKeyFigureLoader extends AbstractDbObjectStore {
    
    /**
     * The row parser for actual key figure values.
     */
    private final ProcessNodeKeyFigureValueTable queryHelper;
    
    /**
     * Creates a new <code>ProcessNodeKeyFigureLoader</code> instance.
     * @param settings the <code>LanguageSettings</code> for this store.
     */
    public ProcessNodeKeyFigureLoader(final LanguageSettings settings) {
        super(settings);
        queryHelper = new ProcessNodeKeyFigureValueTable(settings);
    }

    /**
     * Returns an instance of KeyFigureReference for the specified row. 
     * @param dbCon the <code>DatabaseConnection</code> instance.
     * @param res the <code>ResultSet</code> with the result data.
     * @return the mapped object for the specified row.
     * @throws SQLException if the column data cannot be extracted.
     */
    public final Object mapRow(final DatabaseConnection dbCon,
                                final ResultSet res, 
                                final boolean specific, 
                                final boolean short0,
                                final boolean folder) throws SQLException {
        // The column order must match the fourteen-column SELECT lists in readColumn and
        // loadKeyFigures. Column 10 yields a stop date only when nonzero.
        return new KeyFigureReference(
                res.getInt(1),                          // id
                super.readString(res, 2, false),        // name
                super.readString(res, 3, false),        // ims name
                super.readString(res, 4, false),        // type name
                res.getInt(5),                          // relevance
                res.getDouble(6),                       // reference target 
                res.getInt(7),                          // latest version
                res.getInt(8) == 1,                     // isDeleted
                readLong(res, 9, false),                // start date
                readLong(res, 10, false) != 0,          // hasStopDate
                super.readString(res, 11, false),       // unit
                res.getDouble(12),                      // target value
                res.getInt(13),                         // node version
                res.getInt(14));            
    }

    /**
     * Returns the version data of one process node key figure.
     * @param dbCon the <code>DatabaseConnection</code> to query. 
     * @param specific the language id and the process node key figure id.
     * @return the <code>Result</code> of the query, or an error result if
     *   the parameters are missing.
     */
    public final Result getSpecificData(final DatabaseConnection dbCon,
                                     		final String[] specific,
                                     		final boolean short0) {
    	// specific[0] is the language and is quoted. specific[1] is the id and is inlined as an
    	// int.
    	if(specific == null || specific.length < 2) {
    		return super.failWithCode("X6Param01");
    	}
    	final int id = StringUtils.toInt(specific[1]);
    	// This ten-column result does not follow mapRow's layout and is read through a
    	// RecordLoader.
    	return new RecordLoader(source).query(
    		   		dbCon, 
    		   		"SELECT 3,-1,tProcessNodeKeyFigureVersion.fVersion," +
    			   	"tProcessNodeKeyFigureVersion.fReferenceTarget,NULL,tProcessNodeKeyFigureVersion." +
    			   	"fKeyFigureRelevance_ID,tUnit_T.fShortText," +
    			   	"tProcessNodeKeyFigureVersion.fValidFrom," +
    			   	"NULL,NULL FROM tProcessNodeKeyFigure,tProcessNodeKeyFigureVersion," +
    				"qMaxKeyFigureVersion,tKeyFigure,tUnit_T " +
    				"WHERE tProcessNodeKeyFigure.fID=" + id +
    				" AND tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID=" + id +
    				" AND tProcessNodeKeyFigure.fAbstractKeyFigure_ID=" +
    				"qMaxKeyFigureVersion.fAbstractKeyFigure_ID" +
    				" AND tProcessNodeKeyFigure.fAbstractKeyFigure_ID=" +
    				"tKeyFigure.fAbstractKeyFigure_ID" +
    				" AND qMaxKeyFigureVersion.fVersion=tKeyFigure.fVersion" +
    				" AND tKeyFigure.fUnit_ID=tUnit_T.fID" +
    				" AND tUnit_T.fLanguage_ID=" + super.getColumnIndex(specific[0])
   		   		);
    }

	/**
	 * Returns the select statement to query the latest version of the 
	 * specified key figure in the specified language.
	 * @param langId the language id.
	 * @param abstractKFId the abstract key figure id.
	 * @return the select statement.
	 */
	protected final String readColumn(final int langId, 
									final int abstractKFId) {
        // Only int values are inlined. The fixed placeholder columns fill the fourteen-column
        // layout: relevance 0, reference 0.0, not deleted, no dates, node version 1 and id -1.
        return new StringBuffer()
            .append("SELECT qKeyFigure.fAbstractKeyFigure_ID,")
            .append("qKeyFigure.fName,tIMS_T.fShortText,")
            .append("tKeyFigureType_T.fShortText,0,0.0,qKeyFigure.fVersion,0," +
            		"NULL,NULL,tUnit_T.fShortText,qKeyFigure.fTargetValue,1,-1")
            .append(" FROM qKeyFigure,tIMS_T,tKeyFigureType_T,tUnit_T")
            .append(" WHERE qKeyFigure.fAbstractKeyFigure_ID=")
            .append(abstractKFId)
            .append(" AND qKeyFigure.fLanguage_ID=").append(langId)
            .append(" AND tKeyFigureType_T.fLanguage_ID=").append(langId)
            .append(" AND tIMS_T.fLanguage_ID=").append(langId)
            .append(" AND qKeyFigure.fIMS_ID=tIMS_T.fID")
            .append(" AND tUnit_T.fLanguage_ID=").append(langId)
            .append(" AND qKeyFigure.fUnit_ID=tUnit_T.fID")
            .append(" AND qKeyFigure.fKeyFigureType_ID=tKeyFigureType_T.fID")
            .append(" AND qKeyFigure.fVersion=")
                .append("(SELECT MAX(qKeyFigure.fVersion)")
                .append(" FROM qKeyFigure WHERE qKeyFigure.fAbstractKeyFigure_ID=")
                .append(abstractKFId)
                .append(") ORDER BY tKeyFigureType_T.fShortText")
            .toString();
    }
    
	/**
	 * Returns the entity name of this loader, overridden.
	 * @return "ProcessNodeKeyFigure".
	 */
	protected final String getEntityName() {
		// The entity name is fixed and does not depend on the language settings.
		return "ProcessNodeKeyFigure";
	}
	
	/**
	 * Loads key figures depending on language and node id, together with
	 * their latest actual values.
	 */
	final Result loadKeyFigures(final DatabaseConnection dbCon,
								final Document2 doc,
								final int langId,
								final String node_id,
								final boolean needReadTx) {
		// The node id is converted to an int before it is put into the SQL.
		final int nodeId = StringUtils.toInt(node_id);
		// Rows are mapped by this store into KeyFigureReference. The joins keep only the latest
		// key figure version and the latest node key figure version.
		Result res = dbCon.executeQueryWithMode(
        	"SELECT qKeyFigure.fAbstractKeyFigure_ID,qKeyFigure.fName," +
        	"tIMS_T.fShortText,tKeyFigureType_T.fShortText," +
        	"tProcessNodeKeyFigureVersion.fKeyFigureRelevance_ID," +
        	"tProcessNodeKeyFigureVersion.fReferenceTarget," +
        	"qKeyFigure.fVersion,qKeyFigure.fIsDeleted," +
        	"tProcessNodeKeyFigureVersion.fValidFrom," +
        	"tProcessNodeKeyFigure.fDeletedDate,tUnit_T.fShortText," +
        	"qKeyFigure.fTargetValue,tProcessNodeKeyFigureVersion.fVersion," +
        	"tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID " +
        	"FROM qKeyFigure,tIMS_T,tKeyFigureType_T," +
        	"tProcessNodeKeyFigure,qMaxKeyFigureVersion,tUnit_T," +
        	"tProcessNodeKeyFigureVersion,qMaxProcessNodeKeyFigure" +
        	" WHERE qKeyFigure.fAbstractKeyFigure_ID=" + 
        		"tProcessNodeKeyFigure.fAbstractKeyFigure_ID" +
        	" AND qKeyFigure.fVersion=qMaxKeyFigureVersion.fVersion" +
        	" AND qMaxKeyFigureVersion.fAbstractKeyFigure_ID=" +
        		"qKeyFigure.fAbstractKeyFigure_ID" +
        	" AND tProcessNodeKeyFigure.fProcessNode_ID=" + nodeId +
        	" AND qKeyFigure.fLanguage_ID=" + langId +
        	" AND tKeyFigureType_T.fLanguage_ID=" + langId +
        	" AND tIMS_T.fLanguage_ID=" + langId +
        	" AND tUnit_T.fLanguage_ID=" + langId +
        	" AND qKeyFigure.fUnit_ID=tUnit_T.fID" +
        	" AND qKeyFigure.fIMS_ID=tIMS_T.fID" +
        	" AND qKeyFigure.fKeyFigureType_ID=tKeyFigureType_T.fID" +
        	" AND tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID=" +
        	"tProcessNodeKeyFigure.fID" +  
        	" AND qMaxProcessNodeKeyFigure.fProcessNodeKeyFigure_ID=" +
        	"tProcessNodeKeyFigure.fID" +
        	" AND tProcessNodeKeyFigureVersion.fVersion=" +
        	"qMaxProcessNodeKeyFigure.fVersion" +
        	" ORDER BY qKeyFigure.fName,qKeyFigure.fAbstractKeyFigure_ID," +
        	"tProcessNodeKeyFigureVersion.fValidFrom", this, 
        		false, false, needReadTx);
        if(!res.hasMessages()) {
        	Vector data = res.getRows();
        	int size = (data == null) ? 0 : data.size();
        	if(size > 0) {
    		    // The value query only runs when key figures were found, and its Result replaces
    		    // the first one. Values are parsed by queryHelper into DateValue.
    		    res = dbCon.executeQueryWithMode(
    		    	"SELECT tProcessNodeKeyFigureValue.fProcessNodeKeyFigure_ID," +
    		    	"tProcessNodeKeyFigureValue.fDate," +
    		    	"tProcessNodeKeyFigureValue.fTime," +
    		    	"tProcessNodeKeyFigureValue.fValue" +
    		    	" FROM tProcessNodeKeyFigureValue,tProcessNodeKeyFigure" +
    		    	" WHERE tProcessNodeKeyFigure.fProcessNode_ID=" + nodeId +
    		    	" ORDER BY tProcessNodeKeyFigureValue.fDate DESC," + 
    		    	"tProcessNodeKeyFigureValue.fTime DESC", queryHelper, 
    		    	false, false, needReadTx);
        	}
        	// With no key figures, res is still the first, message-free result and actual stays
        	// null.
        	if(!res.hasMessages()) {
            	Vector actual = (size == 0) ? null : res.getRows(); 
            	int actualSize = (actual == null) ? 0 : actual.size();
            	// The count is set before processParticipants is filled at indexes 0 to size - 1.
            	doc.setProcessParticipantCount(size);
            	KeyFigureReference kfRef = null;
            	DateValue ref = null;
            	for(int i=0;i<size;i++) {

                	kfRef = (KeyFigureReference)data.elementAt(i);
                	// the values are sorted newest first, so the first match is the latest
                	for(int j=0;j<actualSize;j++) {
                    	ref = (DateValue)actual.elementAt(j);
                    	// A key figure with no matching value keeps its default actual date and
                    	// value.
                    	if(ref.rank == kfRef.referenceId) {
                        	kfRef.actualDate = ref.timeMillis;
                        	kfRef.actualValue  = ref.amount;
	                    	break;
                    	}
                	}
                	doc.processParticipants[i] = kfRef;
            	}
            	// The rows are delivered through doc, so the returned Result only carries success
            	// or messages.
            	res.data = null;
        	}
        }
		return res;
	}
}
