package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
*  Objects of this class are used to store business objects that are
* 	modeled by the Measure class in the database.
*/

public final class MeasureDao extends AbstractDbObjectStore {


  /**
	*  Creates a new measure store, using the given language settings
	*
	*	@param  language_settings  language settings to be used
	*/

  public MeasureDao(LanguageSettings language_settings) {
  	super(language_settings);
  }


  /**
   * Reads a single row of a measure query.
   *
   * 	@throws  SQLException if an error occurs when accessing the database
   */

  public final Object mapRow(DatabaseConnection db, ResultSet rs, boolean ignored, boolean process, boolean next_part_available) throws SQLException {
    CloneableBase object;

		// process selects the Record layout built by readColumn, which reads 35 columns by
		// position. Otherwise the row is one of the 16-column list rows from readAll or
		// queryMeasures and becomes a FileEntry.
		if (process) {
			Result subresult;
			Record record;
			String nodeid, name, firstname, lastname;
			int id, lang_id,
			    owner_kind = 0;

		  /*
		   * the first positive owner ID column determines the owner kind:
		   * 0 audit, 1 user, 2 participant, 3 process, 5 document, 4 inspection only
		  */

			id      = rs.getInt(2);
			// Column 34 is tUnit_T.fLanguage_ID, which readColumn restricts to the requested
			// language, so the lookups below use the same language as the main row.
			lang_id = rs.getInt(34);

			// JDBC getInt returns 0 for SQL NULL, so an unset owner column fails the "> 0" test
			// and the next column is tried. If no column is positive, the kind is 4 and id keeps
			// the document column's value of 0 or below.
			if (id < 1) {
			  if ((id = rs.getInt(3)) > 0)
		  	  owner_kind = 1;
			}
	
			if (id < 1) {
			  if ((id = rs.getInt(4)) > 0)
		  	  owner_kind = 2;
			}
	
			if (id < 1) {
			  if ((id = rs.getInt(5)) > 0)
		  	  owner_kind = 3;
			  else {
			    if ((id = rs.getInt(6)) > 0)
			      owner_kind = 5;
			    else
			      owner_kind = 4;
			  }
			}

			record = new Record(rs.getInt(1), id, (byte) owner_kind);

			if (owner_kind == 1) {
		    StringBuffer buffer;

        buffer = new StringBuffer();

		    buffer.append("SELECT tResource_T.fShortText,tUser.fSalutation,tUser.fFirstName,tUser.fFamilyName");
		    buffer.append(" FROM tUserResource,tResource,tResource_T,tUser");
		    buffer.append(" WHERE tUserResource.fID=");
		    buffer.append(id);
		    buffer.append(" AND tUserResource.fResource_ID=tResource.fID");
		    buffer.append(" AND tResource.fID=tResource_T.fID");
		    buffer.append(" AND tResource_T.fLanguage_ID=");
		    buffer.append(lang_id);
		    buffer.append(" AND tUserResource.fUser_ID=tUser.fID");
		    
				subresult = db.query(buffer.toString());
				
				// A failed lookup aborts the whole row instead of leaving the names empty.
				if (subresult.hasMessages())
			    throw new SQLException(StringUtils.joinWithBr(subresult.messages));

				// Only the first row is used; with no row, fontName and iconName stay unset.
				if (subresult.hasData(true)) {
					Vector v;

			    v = (Vector) subresult.getRows().elementAt(0);
			
			    record.fontName = StringUtils.toTrimmedString(v.elementAt(0));

 		    	name = StringUtils.toStringOrEmpty(v.elementAt(1));
					firstname = StringUtils.toTrimmedString(v.elementAt(2));
					lastname = StringUtils.toTrimmedString(v.elementAt(3));

					// Salutation, first name and family name are joined with single spaces,
					// skipping null parts: "S", null, "L" gives "S L" and "S", "F", null gives "S
					// F".
					if (lastname == null)
						if (firstname == null)
							record.iconName = name;
						else
							record.iconName = new StringBuffer().append(name).append(' ').append(firstname).toString();
					else
						record.iconName = new StringBuffer().append(name).append(firstname == null ? "" : new StringBuffer().append(' ').append(firstname).toString()).append(' ').append(lastname).toString();
				}
	    }
			else if (owner_kind == 2) {
		    StringBuffer buffer;

        buffer = new StringBuffer();

		    buffer.append("SELECT tResource_T.fShortText,tParticipant_T.fShortText,tParticipantResource.fName");
		    buffer.append(" FROM tParticipantResource,tResource,tResource_T,tParticipant,tParticipant_T");
		    buffer.append(" WHERE tParticipantResource.fID=");
		    buffer.append(id);
		    buffer.append(" AND tParticipantResource.fResource_ID=tResource.fID");
		    buffer.append(" AND tResource.fID=tResource_T.fID");
		    buffer.append(" AND tResource_T.fLanguage_ID=");
		    buffer.append(lang_id);
		    buffer.append(" AND tParticipantResource.fParticipant_ID=tParticipant.fID");
		    buffer.append(" AND tParticipant.fID=tParticipant_T.fID");
		    buffer.append(" AND tParticipant_T.fLanguage_ID=");
		    buffer.append(lang_id);
		    
				subresult = db.query(buffer.toString());
				
				if (subresult.hasMessages())
			    throw new SQLException(StringUtils.joinWithBr(subresult.messages));

				if (subresult.hasData(true)) {
					Vector v;

			    v = (Vector) subresult.getRows().elementAt(0);
			
			    record.fontName = StringUtils.toTrimmedString(v.elementAt(0));

 		    	name = StringUtils.toStringOrEmpty(v.elementAt(1));
					nodeid = StringUtils.toTrimmedString(v.elementAt(2));

					// Name "P" and node "N" give "P (N)"; without a node name the result is just
					// "P". The list rows below build the same form.
					record.iconName = nodeid == null ?
		       			     name :
          			     new StringBuffer().append(name).append(" (").append(nodeid).append(')').toString();
				}
			}
			else if (owner_kind == 3) {
			  name = StringUtils.toTrimmedString(db.queryList(
			    new StringBuffer().append("SELECT fTitle FROM tProcess_T WHERE fID=").append(id).append(" AND fLanguage_ID=").append(lang_id).toString()
			  ).firstValue());

			  record.fontName = name;
			}

			else if (owner_kind == 5) {
			  name = StringUtils.toTrimmedString(db.queryList(new StringBuffer().append("SELECT fTitle FROM tDocument_T WHERE fID=").append(id).append(" AND fLanguage_ID=").append(lang_id).toString()).firstValue());

			  record.fontName = name;
			}

			record.note = super.readString(rs, 7, false);
			record.ratio = rs.getDouble(8);
			record.source = super.readString(rs, 9, false);
			record.mode = rs.getByte(10);
			record.stamp = readLong(rs, 11, false);
			record.locked = rs.getInt(12) == 1;
			record.label = super.readString(rs, 13, false);
			record.level = rs.getInt(14);
			record.visible = rs.getInt(15) == 1;
			record.weight = rs.getInt(16);
			// Audit-owned rows show the status short text from column 17; all other owners show
			// the long text from column 18, matching readAll.
			record.hint = super.readString(rs, owner_kind == 0 ? 17 : 18, false);
			record.title = super.readString(rs, 19, false);
			record.priority = rs.getInt(20);
			
			record.alias = super.readString(rs, 21, false);

			// When the participant text in column 21 is null, it is looked up by the responsible
			// participant ID from column 20. The lookup uses the store's own language, not the
			// row's.
			if (record.alias == null)
			  record.alias = StringUtils.toTrimmedString(db.queryList(new StringBuffer().append("SELECT fShortText FROM tParticipant_T WHERE fID=").append(record.priority).append(" AND fLanguage_ID=").append(super.getLanguageId()).toString()).firstValue());

			record.active = rs.getInt(22) == 1;
			record.tag = super.readString(rs, 23, false);
			record.comment = super.readString(rs, 24, false);
			record.path = super.readString(rs, 25, false);
			record.displayText = super.readString(rs, 26, false);
			record.size = readLong(rs, 27, false);
			record.refKind = rs.getInt(28);
			record.refName = super.readString(rs, 29, false);
			record.refLocked = rs.getInt(30) == 1;
			record.minValue = rs.getDouble(31);
			record.maxValue = rs.getDouble(32);
			record.tooltip = super.readString(rs, 33, false);
			record.color = super.readString(rs, 35, false);

			//  Mark the record active if the responsible user is not a known user name

			if (record.tag != null)
			  if (!db.queryList(new StringBuffer().append("SELECT fName FROM tUser WHERE fName=").append(StringUtils.toSqlString(record.tag)).toString()).hasData(true))
				  record.active = true;

			object = record;
		}
		else {
 			String responsible, values_string;
			
			// In list rows, column 14 is a salutation or participant name, 15 a first name or
			// resource name and 16 a family name or NULL. Examples: "S", "F", "L" gives "S F L";
			// "S", "F", null gives "S (F)"; "P", "N", null gives "P (N)"; both null gives "S".
			responsible = super.readString(rs, 15, false);
			values_string = super.readString(rs, 16, false);
			
			// The responsible text is columns 5, 6 and 7 run together without separators.
			object = new FileEntry(rs.getInt(1),
				               rs.getInt(12),
				               rs.getByte(11),
 		    	           super.readString(rs, 13, false),
				               super.readString(rs, 2, false),
				               super.readString(rs, 3, false),
				               (short) rs.getInt(4),
				               new StringBuffer().append(StringUtils.toStringOrEmpty((Object) super.readString(rs, 14, false))).
				               append(values_string == null ?
				                        (responsible == null ? "" : new StringBuffer().append(" (").append(responsible).append(')').toString()) :
				                          (responsible == null ? new StringBuffer().append(' ').append(values_string).toString() : new StringBuffer().append(' ').append(responsible).append(' ').append(values_string).toString())
				                        ).toString(),
				               new StringBuffer().append(StringUtils.toStringOrEmpty((Object) super.readString(rs, 5, false))).
				               append(StringUtils.toStringOrEmpty((Object) super.readString(rs, 6, false))).
				               append(StringUtils.toStringOrEmpty((Object) super.readString(rs, 7, false))).toString(),
				               readLong(rs, 8, false),
				               rs.getInt(9),
				               super.readString(rs, 10, false));
		}

    return(object);
  }


  /** 
   * Reads all measures together with their owners. The rows of all owner
   * kinds are collected and provided by means of a child list.
   * 
   * @param db database interface
   * @param lang_id ID of the language to be used
   * 
   * @return status
   */

	public final Result getAllObjects(DatabaseConnection db, int lang_id, String ignored, boolean lang_queried, int ignored_id) {
	  String base_query, statement;
	  StringBuffer buffer;
	  Result result, subresult1;
	  
	  // Every query built from base_query returns 16 columns in the same order: nine shared
	  // columns, the status text, a literal owner kind and five owner columns. The FileEntry
	  // branch of mapRow reads exactly this layout, so all queries must change together.
	  base_query = "SELECT tMeasure.fID,tMeasure.fMeasureToTake,tInspection.fProcessText,tInspection.fInspectionPriority_ID,tMeasure.fResponsible,tParticipant_T.fShortText,tMeasure.fResponsibleUser,tMeasure.fCompletionDate,tInspection.fAuditStatus_ID,";
    statement = " FROM tMeasure,tInspection,tParticipant,tParticipant_T,tAuditStatus,tAuditStatus_T,";

    buffer = new StringBuffer(1024);

    buffer.append(base_query);
    buffer.append("tAuditStatus_T.fShortText,");
    buffer.append(0);

    /* append audit id and description */

    buffer.append(",tInspection.fAudit_ID,tAudit.fDescription,NULL,NULL,NULL ");
    buffer.append(statement);
    buffer.append("tAudit WHERE tMeasure.fInspection_ID=tInspection.fID");

    append_measure_conditions(buffer, lang_id, false);
    
    buffer.append(" AND tInspection.fAudit_ID=tAudit.fID");

    // Audit-owned measures are linked through tInspection.fAudit_ID without joining the inspection
    // reference, and show the status short text.
    result = db.executeQueryWithMode(buffer.toString(), this, false, true, false);
    	    
    // All owner-referenced queries below show the status long text instead.
    base_query = new StringBuffer().append(base_query).append("tAuditStatus_T.fLongText,").toString();

    if (!result.hasMessages()) {	      
	    //  Get all associated individual users
	    
      buffer = new StringBuffer(1024);

      buffer.append(base_query);
      buffer.append(1);

      /* append owner id, resource name, salutation, firstname, lastname */

      buffer.append(",tInspectionReference.fUserResource_ID,tResource_T.fShortText,tUser.fSalutation,tUser.fFirstName,tUser.fFamilyName ");
      buffer.append(statement);
      buffer.append("tInspectionReference,tUserResource,tResource,tResource_T,tUser WHERE tMeasure.fInspection_ID=tInspection.fID");

	    append_measure_conditions(buffer, lang_id, true);
    
      buffer.append(" AND tInspectionReference.fUserResource_ID IS NOT NULL AND tInspectionReference.fUserResource_ID=tUserResource.fID AND tUserResource.fResource_ID=tResource.fID AND tResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=");
      buffer.append(lang_id);
      buffer.append(" AND tUserResource.fUser_ID=tUser.fID");

      subresult1 = db.executeQueryWithMode(buffer.toString(), this, false, true, false);

      // A failing query replaces the collected result, so rows already read are dropped and the
      // later queries are skipped.
      if (subresult1.hasMessages())
        result = subresult1;
      else
        result.addAll(subresult1.getRows());
    }      

    /* get all associated participant resources */

    if (!result.hasMessages()) {	      
      buffer = new StringBuffer(1024);

      buffer.append(base_query);
      buffer.append(2);

      /* append owner id, resource name, participant name, resource name */

      buffer.append(",tInspectionReference.fParticipantResource_ID,tResource_T.fShortText,vParticipant.fShortText,tParticipantResource.fName,NULL ");
      buffer.append(statement);
      buffer.append("tInspectionReference,tParticipantResource,tResource,tResource_T,vParticipant WHERE tMeasure.fInspection_ID=tInspection.fID");

	    append_measure_conditions(buffer, lang_id, true);
    
      buffer.append(" AND tInspectionReference.fParticipantResource_ID IS NOT NULL AND tInspectionReference.fParticipantResource_ID=tParticipantResource.fID AND tParticipantResource.fResource_ID=tResource.fID AND tResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=");
      buffer.append(lang_id);
      buffer.append(" AND tParticipantResource.fParticipant_ID=vParticipant.fID AND vParticipant.fLanguage_ID=");
      buffer.append(lang_id);

      subresult1 = db.executeQueryWithMode(buffer.toString(), this, false, true, false);

      if (subresult1.hasMessages())
        result = subresult1;
      else
        result.addAll(subresult1.getRows());
    }



    /* add all process descriptions */

    if (!result.hasMessages()) {
      buffer = new StringBuffer(1024);

      buffer.append(base_query);
      buffer.append(3);

      /* append owner id, name, NULL, NULL, NULL */

      buffer.append(",tInspectionReference.fProcess_ID,tProcess_T.fTitle,NULL,NULL,NULL ");
      buffer.append(statement);
      buffer.append("tInspectionReference,tProcess,tProcess_T WHERE tMeasure.fInspection_ID=tInspection.fID");

	    append_measure_conditions(buffer, lang_id, true);
    
      buffer.append(" AND tInspectionReference.fProcess_ID IS NOT NULL AND tInspectionReference.fProcess_ID=tProcess.fID AND tProcess.fID=tProcess_T.fID AND tProcess_T.fLanguage_ID=");
      buffer.append(lang_id);

      subresult1 = db.executeQueryWithMode(buffer.toString(), this, false, true, false);

      if (subresult1.hasMessages())
        result = subresult1;
      else
        result.addAll(subresult1.getRows());									 
    }

    
    /* add all document descriptions */

    if (!result.hasMessages()) {
      buffer = new StringBuffer(1024);

      buffer.append(base_query);
      buffer.append(5);

      /* append owner id, name, NULL, NULL, NULL */

      buffer.append(",tInspectionReference.fDocument_ID,tDocument_T.fTitle,NULL,NULL,NULL ");
      buffer.append(statement);
      buffer.append("tInspectionReference,tDocument,tDocument_T WHERE tMeasure.fInspection_ID=tInspection.fID");

	    append_measure_conditions(buffer, lang_id, true);
    
      buffer.append(" AND tInspectionReference.fDocument_ID IS NOT NULL AND tInspectionReference.fDocument_ID=tDocument.fID AND tDocument.fID=tDocument_T.fID AND tDocument_T.fLanguage_ID=");
      buffer.append(lang_id);

      subresult1 = db.executeQueryWithMode(buffer.toString(), this, false, true, false);

      if (subresult1.hasMessages())
        result = subresult1;
      else
        result.addAll(subresult1.getRows());									 						 
    }
    
    /* add all measures whose inspection references no owner */

    if (!result.hasMessages()) {
      buffer = new StringBuffer(1024);

      buffer.append(base_query);
      // Kind 4 rows carry -1 as owner ID. They are inspections whose reference exists but names no
      // user, participant, process or document.
      buffer.append(4);
      buffer.append(",-1,NULL,NULL,NULL,NULL ");
      buffer.append(statement);
      buffer.append("tInspectionReference WHERE tMeasure.fInspection_ID=tInspection.fID");

	    append_measure_conditions(buffer, lang_id, true);
    
      buffer.append(" AND tInspection.fInspectionReference_ID<>0 AND tInspectionReference.fDocument_ID IS NULL AND tInspectionReference.fProcess_ID IS NULL AND tInspectionReference.fUserResource_ID IS NULL AND tInspectionReference.fParticipantResource_ID IS NULL");

      subresult1 = db.executeQueryWithMode(buffer.toString(), this, false, true, false);

      if (subresult1.hasMessages())
        result = subresult1;
      else
        result.addAll(subresult1.getRows());									 
    }

    // Rows stay in query order: audit, user, participant, process, document, then unowned.
    if (!result.hasMessages())
      result.data = new ChildList(result.getRowsArray());

    return(result);
    }

    
  /** 
   * Queries the database for measures, either of the audit inspections, or
   * of the inspections that reference the given user or participant resource.
   * 
   * @param db database interface
   * @param object_props language, object ID and, if given, the resource kind flag
   * 
   * @return status containing a child list of the measures
   */

	public final Result getSpecificData(DatabaseConnection db, String[] object_props, boolean user_possible) {
    int lang_id, object_id, value_count;
	  String statement;
	  StringBuffer base_query;
	  Result result;

    base_query = new StringBuffer(1024);

	  // A null or empty array fails with X6Param01. One value lists all audit measures, and two
	  // values restrict them to the inspection ID in the second value. Three or more values list
	  // the measures of one user or participant resource.
	  value_count = object_props == null ? 0 : object_props.length;


	  //  Set-up the query

    if (value_count < 1)
      result = super.failWithCode("X6Param01");
    else {
    	if (value_count < 3) {
        /* all measures of the audit inspections */
        	
        object_id = (value_count == 1) ? -1 : StringUtils.toInt((Object) object_props[1]);
 
        base_query.append("SELECT tMeasure.fID,tMeasure.fMeasureToTake,tInspection.fProcessText,tInspection.fInspectionPriority_ID,tMeasure.fResponsible,tParticipant_T.fShortText,tMeasure.fResponsibleUser,tMeasure.fCompletionDate,tInspection.fAuditStatus_ID,tAuditStatus_T.fShortText,");
        base_query.append(0);
        base_query.append(",tInspection.fAudit_ID,tAudit.fDescription,NULL,NULL,NULL FROM tInspection,tMeasure,tAudit,tAuditStatus,tAuditStatus_T,tParticipant,tParticipant_T WHERE tInspection.fAudit_ID IS NOT NULL AND tInspection.fAudit_ID=tAudit.fID");
           	
      	// A negative inspection ID lists the measures of every audit inspection. The two equal
      	// conditions below also join the measure to its inspection.
      	if (object_id > -1) {
      	  //  Get all measures that are associated to the given inspection
      	  
      	  base_query.append(" AND tMeasure.fInspection_ID=");
	 			  base_query.append(object_id);
      	  base_query.append(" AND tInspection.fID=");
	 			  base_query.append(object_id);
        }
       	else
       	  //  Get all measures of any audit inspection
       	  
       	  base_query.append(" AND tInspection.fID=tMeasure.fInspection_ID");

      	append_measure_conditions(base_query, super.getColumnIndex(object_props[0]), false);
      }
      else {
        /* all measures of the specified user or participant resource */
          	
        lang_id = super.getColumnIndex(object_props[0]);

        object_id = StringUtils.toInt((Object) object_props[1]);
          	
        // The third value decides the resource kind and overrides the user_possible argument.
        user_possible = StringUtils.toBoolean(object_props[2]);

        base_query.append("SELECT tMeasure.fID,tMeasure.fMeasureToTake,tInspection.fProcessText,tInspection.fInspectionPriority_ID,tMeasure.fResponsible,tParticipant_T.fShortText,tMeasure.fResponsibleUser,tMeasure.fCompletionDate,tInspection.fAuditStatus_ID,tAuditStatus_T.fLongText,");
        // Owner kind 1 or 2 matches the resource kind. The owner ID column is -1, and the owner
        // name is the resource short text.
        base_query.append(user_possible ? 1 : 2);
        base_query.append(",-1,tResource_T.fShortText,NULL,NULL,NULL FROM tInspection,tMeasure,tInspectionReference,tAuditStatus,tAuditStatus_T,tParticipant,tParticipant_T,tResource,tResource_T,");
        base_query.append(user_possible ? "tUserResource" : "tParticipantResource");
        base_query.append(" WHERE tMeasure.fInspection_ID=tInspection.fID AND tInspection.fInspectionReference_ID<>0 AND tInspection.fInspectionReference_ID=tInspectionReference.fID");

       	if (user_possible) {
        	base_query.append(" AND tInspectionReference.fUserResource_ID=");
				base_query.append(object_id);
     		base_query.append(" AND tInspectionReference.fUserResource_ID=tUserResource.fID AND tUserResource.fResource_ID=tResource.fID");
     	}
     	else {
        	base_query.append(" AND tInspectionReference.fParticipantResource_ID=");
				base_query.append(object_id);
     		base_query.append(" AND tInspectionReference.fParticipantResource_ID=tParticipantResource.fID AND tParticipantResource.fResource_ID=tResource.fID");
     	}
        	
       	base_query.append(" AND tResource.fID=tResource_T.fID AND tResource_T.fLanguage_ID=");
        base_query.append(lang_id);
          	
      	// false, because the inspection reference is already joined above.
      	append_measure_conditions(base_query, lang_id, false);
      }

      statement = base_query.toString();

      result = db.executeQueryWithMode(statement, this, false, true, false);
    	    
			if (!result.hasMessages())
	    	result.data = new ChildList(result.getRowsArray());
   	} 

		return(result);
	}


	/** 
	 * Locks the measure record with the given ID, if requested, and
	 * returns the actual state of the record.
	 * 
	 * @param db database interface
	 * @param inspection_id ID of the inspection
	 * @param measure_id ID of the measure
	 * @param result_text text passed on to the lock
	 * @param locking flag stating if the record is to be locked
	 * 
	 * @return the actual state of the measure
	 */
		
	public final Result getObject(DatabaseConnection db,
	    										 int inspection_id,
	    										 int measure_id,
	    								 		 String user_name,
	    								 		 String result_text,
	    							 		   boolean locking) {
	  Result result;

	  if (locking) {
    	// Reading the state replaces the lock result, so the lock holder is copied across. If
    	// locking fails, that failure is returned and nothing is read.
    	if (!(result = super.lockRowById(db, "tMeasure", measure_id, result_text, false, false)).hasMessages()) {
 		    String user;

 		    //  Keep the user of the lock in the returned state

		    user = result.user;

	      result = super.getObjectFor(db, measure_id, inspection_id);

	      result.user = user;
	    }
    }
    else {
      /* returns the actual state of the record */

	    result = super.getObjectFor(db, measure_id, inspection_id);
    }

    return(result);
	}


	/** 
	 * Locks the measure record with the given ID.
	 * 
	 * @param db database interface
	 * @param measure_id ID of the measure
	 * 
	 * @return status
	 */

	public final Result lockObject(DatabaseConnection db, int measure_id, String text, boolean first_flag, boolean second_flag) {
	  return super.lockRowById(db, "tMeasure", measure_id, text, first_flag, second_flag);
	}


	/** 
	 * Assign a new measure or update an existing measure.
	 * Update a measure and check if the audit status needs
	 * to be updated, too.
	 * 
	 * @param db database interface
	 * @param new_object new measure data
	 * 
	 * @return status containing the measure ID
	 */
		
	public final Result saveObject(DatabaseConnection db, final Persistable new_object) {
    Result result;    

	  if (new_object instanceof Record) {
      Record new_measure;
	    int max_status, min_status, measure_id, inspection_id, inspection_count;

			inspection_count = 0;
			new_measure = (Record) new_object;
	    
			measure_id     = new_measure.kind;
		 
	    if (new_measure instanceof NamedNode) {
	      //  The given ID is the inspection's; find the measure assigned to it
				
				StringBuffer buffer;

				// For a NamedNode the slot holds the inspection ID, and only the first measure
				// found for that inspection is used.
				inspection_id = measure_id;
				
				buffer = new StringBuffer();

	      buffer.append("SELECT fID FROM tMeasure WHERE fInspection_ID=");
			
	      result = db.queryList(buffer.append(measure_id).toString());
	    	    
				measure_id = StringUtils.toInt(result.firstValue());
	    }
			else if (measure_id == -1) {
				//  Create a new inspection and reference it by the new measure

				result = insertInspection(db, new_measure);
				// insertInspection commits the inspection and measure in its own transaction; -1
				// skips the audit update that follows.
				inspection_id = -1;
			}
		  else {
	    	//  Use the inspection of the existing measure
         
        StringBuffer buffer;

         buffer = new StringBuffer();

	      buffer.append("SELECT fInspection_ID FROM tMeasure WHERE fID=");
    	    
	      result = db.queryList(buffer.append(measure_id).toString());

				// When no inspection ID can be read for the measure, the measure ID itself is used
				// as the inspection ID.
				if ((inspection_id = StringUtils.toInt(result.firstValue())) < 0)
					inspection_id = measure_id;

				// A nonzero category saves the measure in a transaction of its own. inspection_id
				// is then set to -1, so the audit sums and states are left unchanged.
				if (new_measure.category != 0) {
		      //  Save the measure without updating the audit
		      
		      synchronized (this) {
		  	    db.setAutoCommit(false);
		  
						try {
	    	      result = saveMeasureRecord(db, new_measure, measure_id, inspection_id);
						}
						catch (SQLException e) {
		  				result = DatabaseConnection.errorResult(0L, "", e);
						}
			  
				   	//  Rollback update, if there were any errors
		
				    if (result.hasMessages())
			        db.rollback();
				    else {
							//  If every statement was executed successfully commit the changes and return the measure ID
				      db.commit();
			  
			  	  	result.data = ExceptionFactory.getInstance().box(measure_id);
					  }
					
			  		db.setAutoCommit(true);
	      	}

					inspection_id = -1;
				}
	    }

	   	//  Get the actual maximal status of the audit
	   	
      if ((inspection_id > -1) && (!result.hasMessages()))
		  	result = db.queryList(
		      new StringBuffer().append("SELECT tAudit.fMaxAuditStatus_ID FROM tAudit,tInspection WHERE tInspection.fID=").append(inspection_id).append(" AND tAudit.fID=tInspection.fAudit_ID").toString());
				
			if ((inspection_id > -1) && (!result.hasMessages())) {
		   	//  Update the audit status
			   	
		    max_status = StringUtils.toInt(result.firstValue());
			   	
		  	// A missing or negative stored maximum counts as 0, so the new maximum becomes the
		  	// measure's weight.
		  	if (max_status < 0)
		  		max_status = 0;
		  
		    // Holding the lock with auto-commit off makes the measure save and both audit updates
		    // one transaction; any message rolls all of them back.
		    synchronized (this) {
			    PreparedStatement stmnt = null;
			    
		  	  db.setAutoCommit(false);

					try {
					  //  Update the measure and check if the audit status needs to be
					  //  updated, too
					  
	    	    result = saveMeasureRecord(db, new_measure, measure_id, inspection_id);
					  // saveMeasureRecord returns the measure ID in result.data, which matters
					  // when a new measure was inserted.
					  measure_id = StringUtils.toInt(result.data);

					  // The sum covers every measure of every inspection of the audit named by
					  // ownerId, not only this measure's inspection.
					  if (!result.hasMessages())
					  	//  Retrieve the sum of the actual input values for that audit

					  	result = db.queryList(
									new StringBuffer().
									append("SELECT SUM(tMeasure.fActualInput) FROM tMeasure,tInspection").
							  	    	append(" WHERE tMeasure.fInspection_ID=tInspection.fID AND tInspection.fAudit_ID=").
							  	    	append(new_measure.slot).toString());
	    	    				
					  if (!result.hasMessages()) {
					  	//  Update the measure sum in the audit record

		   	     	final String statement_text = "UPDATE tAudit SET fActualMeasureInput=? WHERE fID=?";

        	  	stmnt = db.prepareStatement(statement_text);

        	  	stmnt.setDouble(1, StringUtils.toDouble(result.firstValue()));        	  	
		  			  stmnt.setInt(2, new_measure.slot);

		  			  result = db.executeUpdateStatement(stmnt, statement_text, true);
		  	  	}

    	 			if (!result.hasMessages()) {
    	 			  Result status_result;

				  		min_status = -1;

					  	status_result = db.queryList(
									new StringBuffer().
									append("SELECT fMinAuditStatus_ID FROM tAudit WHERE fID=").
									append(new_measure.slot).toString());

					  	if (!status_result.hasMessages())
					  		min_status = StringUtils.toInt(status_result.firstValue());
	    	 		
	    	 			// Only a stored minimum above 20 is recomputed from the inspections. A
	    	 			// lower value, or the -1 left by a failed read, is kept as is.
	    	 			if (min_status > 20) {
								//  Obtain the actual minimum status
								
							  status_result = db.queryList(
											new StringBuffer().
				  							append("SELECT fAuditStatus_ID FROM tInspection WHERE fAudit_ID=").
									  		append(new_measure.slot).toString());

							  if (!status_result.hasMessages()) {
							  	Vector inspection_list;

						   		// The recomputed minimum starts at 80: inspection states 50, 30
						   		// and 70 give 30, and an audit without inspections gives 80.
						   		min_status = 80;
						   		
						     	inspection_list = status_result.getRows();
						  
					   			inspection_count = inspection_list == null ? 0 : inspection_list.size();

					   			//  Minimum audit status is the least status of its inspections
					   			
					   			for (int m = 0;m < inspection_count;m++)
					   				min_status = Math.min(min_status, StringUtils.toInt(inspection_list.elementAt(m)));					    	
			  			  }
		  			    else
		  			    	min_status = -1;
	    	 			}

							//  Update the maximal status value
    	    			
    	    			StringBuffer update_query;
    	    			
    	    			update_query = new StringBuffer(128);
    	    			
	  			  	// The maximum only grows: a stored 40 with weight 60 gives 60, and a stored 60
	  			  	// with weight 40 keeps 60.
	  			  	update_query.
		  			  	append("UPDATE tAudit SET ").
		  			  	append("fMaxAuditStatus_ID=").append(Math.max(max_status, new_measure.weight));

					  	// The test uses the stored maximum read before this update, not the raised
					  	// value. A minimum of -1 means it could not be read and is not written.
					  	if ((min_status != -1) && (max_status < 80))
					  	  update_query.append(",fMinAuditStatus_ID=").append(min_status);

					  	update_query.append(" WHERE fID=").append(new_measure.slot);
					  	
					  	result = db.execute2(update_query.toString(), true);
	    			}
	      	}
	      	catch (SQLException e) {
	      		result = DatabaseConnection.errorResult(0L, "", e);
	      	}
	      
	      	result = AbstractDbObjectStore.closeStatement(stmnt, result);

         	//  Rollback update, if there were any errors
 
         	if (result.hasMessages())
	      		db.rollback();
			    else {
	   				//  If every statement was executed successfully commit the changes

	      		db.commit();

					  // On commit, the result data becomes the measure ID instead of the audit
					  // update's data.
					  result.data = ExceptionFactory.getInstance().box(measure_id);
			    }
	       
          db.setAutoCommit(true);
      	}
      }
	  }
		else
	    result = super.saveObject(db, new_object);

    return(result);
	}

	
	/** 
	 * Construct the query reading a single measure.
	 * 
	 * @param language ID of the language to be used
	 * @param id ID of the measure
	 * 
	 * @return the query string
	 */
		
	protected final String readColumn(int language, int id) {
	  StringBuffer query;

    query = new StringBuffer(1536);

	  // The Record branch of mapRow reads these columns by position, so inserting or moving one
	  // shifts every later index.
	  query.append("SELECT tMeasure.fID,tInspection.fAudit_ID,tInspectionReference.fUserResource_ID,tInspectionReference.fParticipantResource_ID,tInspectionReference.fProcess_ID,tInspectionReference.fDocument_ID,tInspection.fDiscrepancyText,tInspection.fDiscrepancyKeyFigure,tInspection.fCallForAction,tInspection.fInspectionPriority_ID,tInspection.fCompletionDate,tInspection.fIsRepeatAuditRelevance,tInspection.fProcessText,tInspection.fActivityPosition,tInspection.fIsResultOK,tInspection.fAuditStatus_ID,tAuditStatus_T.fShortText,tAuditStatus_T.fLongText,tMeasure.fResponsible,tMeasure.fResponsibleParticipant_ID,tParticipant_T.fShortText,tParticipant.fIsDeleted,tMeasure.fResponsibleUser,tMeasure.fEMail,tMeasure.fInfoTo,tMeasure.fMeasureToTake,tMeasure.fCompletionDate,tMeasure.fInputUnit_ID,tUnit_T.fShortText,tUnit.fIsDeleted,tMeasure.fTargetInput,tMeasure.fActualInput,tMeasure.fComments,tUnit_T.fLanguage_ID,tMeasure.fCreateUser");

	  query.append(" FROM tInspection,tInspectionReference,tMeasure,tUnit,tUnit_T,tAuditStatus,tAuditStatus_T,tParticipant,tParticipant_T WHERE tMeasure.fID=");
	  query.append(id);
	  // All joins are inner joins, so a measure without a unit, status or participant text in this
	  // language returns no row.
	  query.append(" AND tMeasure.fInspection_ID=tInspection.fID AND tInspection.fInspectionReference_ID=tInspectionReference.fID AND tMeasure.fInputUnit_ID=tUnit.fID AND tUnit.fID=tUnit_T.fID AND tUnit_T.fLanguage_ID=");
	  query.append(language);

		// false, because the inspection reference is joined above.
		append_measure_conditions(query, language, false);
			
	  return(query.toString());
	}

	
	/** 
	 * The entity name.
	 * 
	 * @return "Measure"
	 */
	
	protected final String getEntityName() {
		return "Measure";
	}
	
	/** 
	 * Appends SQL for linking the measure record to its status and
	 * responsible participant.
	 * 
	 * @param buffer character buffer
	 * @param lang_id ID of the language to be used
	 * @param joined flag stating if the inspection reference is to be joined
	 */
	
	private static void append_measure_conditions(StringBuffer buffer, int lang_id, boolean joined) {
    buffer.append(" AND tInspection.fAuditStatus_ID=tAuditStatus.fID AND tAuditStatus.fID=tAuditStatus_T.fID AND tAuditStatus_T.fLanguage_ID=");
    buffer.append(lang_id);
    buffer.append(" AND tMeasure.fResponsibleParticipant_ID=tParticipant.fID AND tParticipant.fID=tParticipant_T.fID AND tParticipant_T.fLanguage_ID=");
    buffer.append(lang_id);
    
    // Callers pass true only when tInspectionReference is in the FROM list but not yet joined.
    if (joined)
    	buffer.append(" AND tInspection.fInspectionReference_ID=tInspectionReference.fID");
	}

	private Result saveMeasureRecord(DatabaseConnection db, final Record new_measure, int measure_id, final int inspection_id) throws SQLException {
  	PreparedStatement stmnt;
  	String statement_text;
  	Result result;
  	  	
  	stmnt = null;
  	
		result = null;

		try {
  	// A new measure first gets a minimal row; parameter 1 is left for insertWithNewId. The update
  	// that follows writes the full values.
  	if (measure_id < 0) {
  		//  Insert the measure if it does not have an ID yet

   	  statement_text ="INSERT INTO tMeasure (fID,fInspection_ID,fInputUnit_ID,fResponsibleParticipant_ID) VALUES (?,?,?,0)";

      stmnt = db.prepareStatement(statement_text);
          		        
	  	stmnt.setInt(2, inspection_id);
	  	stmnt.setInt(3, new_measure.refKind);
	          		        
      result = AbstractDbObjectStore.closeStatement(stmnt, AbstractDbObjectStore.executeStatement(db, "tMeasure", stmnt, statement_text, null));

      measure_id = StringUtils.toInt(result.data);
    }
      
    // result is still null when an existing measure ID was passed in.
    if (result == null || (!result.hasMessages())) {
	  	//  Update the measure record
	  	
   	  statement_text = "UPDATE tMeasure SET fResponsible=?,fResponsibleParticipant_ID=?,fResponsibleUser=?,fEMail=?,fInfoTo=?,fMeasureToTake=?,fCompletionDate=?,fInputUnit_ID=?,fTargetInput=?,fActualInput=?,fComments=?,fCreateUser=? WHERE fID=?";

      stmnt = db.prepareStatement(statement_text);

	  	// Fields map back to the columns mapRow reads them from: title to fResponsible, priority
	  	// to the responsible participant, tag to the responsible user, minValue and maxValue to
	  	// target and actual input.
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.title, 1);
	  	// Negative participant IDs are stored as 0.
	  	stmnt.setInt(2, Math.max(0, new_measure.priority));
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.tag, 3);
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.comment, 4);
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.path, 5);
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.displayText, 6);
	  	super.setDateParamInternal(stmnt, new_measure.size, 7, false);
	  	stmnt.setInt(8, new_measure.refKind);
	  	stmnt.setDouble(9, new_measure.minValue);
	  	stmnt.setDouble(10, new_measure.maxValue);
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.tooltip, 11);
	  	AbstractDbObjectStore.setStringParam(stmnt, new_measure.color, 12);
	  	stmnt.setInt(13, measure_id);

	  	result = AbstractDbObjectStore.closeStatement(stmnt, db.executeUpdateStatement(stmnt, statement_text, true));
    }

    if (!result.hasMessages()) {
 	  	boolean percolate;

 	  	// A nonzero category also writes mode as the inspection priority, and the ID parameter
 	  	// then moves from position 2 to 3.
 	  	percolate = new_measure.category != 0;
 	  	
   	  statement_text =
   	   	percolate ? "UPDATE tInspection SET fAuditStatus_ID=?,fInspectionPriority_ID=? WHERE fID=?" : "UPDATE tInspection SET fAuditStatus_ID=? WHERE fID=?";

      stmnt = db.prepareStatement(statement_text);

	  	stmnt.setInt(1, new_measure.weight);

	  	if (percolate)
	  	  stmnt.setInt(2, new_measure.mode);

	  	stmnt.setInt(percolate ? 3 : 2, inspection_id);

	  	result = AbstractDbObjectStore.closeStatement(stmnt, db.executeUpdateStatement(stmnt, statement_text, true));    
		}
		
		// After an insert this is the new ID, which callers read back from result.data.
		result.data = ExceptionFactory.getInstance().box(measure_id);

	  return(result);
		}
		finally {
		  AbstractDbObjectStore.closeStatement(stmnt, result);
		}
	}

	private Result insertInspection(DatabaseConnection db, final Record new_measure) {
	  byte category;
	  int measure_id;
  	PreparedStatement stmnt;
  	String i_statement,m_statement;
  	Result result;

	  i_statement = "INSERT INTO tInspectionReference (fID,fUserResource_ID,fParticipantResource_ID,fProcess_ID,fDocument_ID) VALUES (?,?,?,?,?)";      
	  m_statement = "INSERT INTO tInspection (fID,fPosition,fActivityPosition,fIsResultOK,fInspectionGrade_ID,fInspectionPriority_ID,fIsRepeatAuditRelevance,fAuditStatus_ID,fRuleType_ID,fInspectionReference_ID) VALUES (?,1,1,0,0,?,0,?,0,?)";
	  category = new_measure.category;
	  measure_id = new_measure.slot;
	        
	  stmnt = null;

	  // Holding the lock with auto-commit off makes the reference, inspection and measure inserts
	  // one transaction; any message rolls all three back.
	  synchronized (this) {	      
  	  db.setAutoCommit(false);

      try {
      //  Create an inspection reference record

      stmnt = db.prepareStatement(i_statement);

	  	// Only the reference column matching the category gets the owner ID: 1 user, 2
	  	// participant, 3 process, 5 document. Any other category leaves all four at -1.
	  	AbstractDbObjectStore.setIntParam(stmnt, category == 1 ? new_measure.slot : -1, 2);
	  	AbstractDbObjectStore.setIntParam(stmnt, category == 2 ? new_measure.slot : -1, 3);
	  	AbstractDbObjectStore.setIntParam(stmnt, category == 3 ? new_measure.slot : -1, 4);
	  	AbstractDbObjectStore.setIntParam(stmnt, category == 5 ? new_measure.slot : -1, 5);

      result = AbstractDbObjectStore.executeStatement(db, "tInspectionReference", stmnt, i_statement, null);

      if (!result.hasMessages())
        result = AbstractDbObjectStore.closeStatement(stmnt, result);

			if (!result.hasMessages()) {
	      //  Create an inspection record
	            		        
	      stmnt = db.prepareStatement(m_statement);
		  	stmnt.setInt(2, new_measure.mode);
		  	stmnt.setInt(3, new_measure.weight);
		  	// The new reference ID comes from result.data of the first insert.
		  	stmnt.setInt(4, StringUtils.toInt(result.data));

	      result = AbstractDbObjectStore.executeStatement(db, "tInspection", stmnt, m_statement, null);
	    }
	    
			if (!result.hasMessages()) {
		  	//  Assign a new measure to the newly created inspection

	      result = saveMeasureRecord(db, new_measure, -1, StringUtils.toInt(result.data));

	      measure_id = StringUtils.toInt(result.data);
			}
     	}
     	catch (SQLException e) {
     		result = DatabaseConnection.errorResult(0L, "", e);
     	}
     
     	result = AbstractDbObjectStore.closeStatement(stmnt, result);

     	//  Rollback update, if there were any errors

     	if (result.hasMessages())
      	db.rollback();
	    else {
	   		//  If every statement was executed successfully commit the changes
	      db.commit();
			 
			 	result.data = ExceptionFactory.getInstance().box(measure_id);
	    }
			
			db.setAutoCommit(true);
		}

	  return(result);
	}
}
