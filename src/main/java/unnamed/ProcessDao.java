/*
 * Loads, saves, deletes and locks process diagrams kept in tProcess, tProcess_T and many child
 * tables. mapRow turns one vProcess row into a Process, then runs follow-up queries for
 * participants, binary data links, activities, sequences, process parts and, for master rows, the
 * linked resource; getObject and getSpecificData build the vProcess query that feeds it.
 * saveObject either updates only the language-dependent texts or rewrites the whole diagram,
 * deleting the activity graph and inserting it again. Each write method turns autocommit off
 * inside a block synchronized on this DAO, then commits or rolls back depending on whether the
 * chained Result gathered messages.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class ProcessDao extends AbstractDbObjectStore {

   /**
    * Loads, updates and saves the activities of a process; mapRow and both branches of saveObject
    * delegate the activity graph to it.
    */
   private final ActivityStore participantSaver;

   /**
    * Loads the resource linked to a process, and only when mapRow is called with master set.
    */
   private final AbstractDbObjectStore nodeDao;

   /**
    * Row mapper shared by the two multi-language queries in mapRow, the sequence criteria query
    * and the part name query, whose rows forEachGroup then hands to onVisit and onVisitPair.
    */
   private final FlaggedColumnLoader sequenceLoader;

   /**
    * Both builds the participant query for a process and maps its rows into DiagramItem objects in
    * mapRow.
    */
   private final ProcessParticipantDao responsibilityLoader;

   public ProcessDao(LanguageSettings pContext, AbstractDbObjectStore pResources,
         ActivityStore pActivities) {
      super(pContext);
      this.nodeDao = pResources;
      this.participantSaver = pActivities;
      this.responsibilityLoader = new ProcessParticipantDao(pContext);
      this.sequenceLoader = new FlaggedColumnLoader(pContext, null, "");
   }

   protected String readColumn(int pVersionId, int pProcessId) {
      return null;
   }

   protected String getEntityName() {
      return "Process";
   }

   /**
    * Maps one row of the query built by getObject, reading the columns strictly in SELECT order
    * through the running counter col, so adding or moving a column in that SELECT shifts every
    * later read. Each follow-up step runs only while lst holds no messages, and any message left
    * at the end becomes an SQLException. Steps skipped because of an earlier message leave the
    * affected arrays empty or null.
    */
   public Object mapRow(DatabaseConnection db, ResultSet entry, boolean master, boolean backup,
         boolean user) throws SQLException {
      int col = 1;
      int processId = entry.getInt(col++);
      // Despite its name, versionId holds column 2, fLanguage_ID; it selects the language of the
      // participant, sequence and part queries and is excluded from the translation queries.
      int versionId = entry.getInt(col++);
      String name = super.readString(entry, col++, false);
      // A missing title falls back to the tProcess_T title in this DAO's language, and to an empty
      // string when that query finds none.
      if (name == null) {
         name = StringUtils.toStringOrEmpty(db.queryList("SELECT fTitle FROM tProcess_T" + " WHERE fID=" + processId
               + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
      }

      Process rslt = new Process(processId, name);
      rslt.defaultLanguage = super.getLanguageCode();
      rslt.language = super.getColumnName(versionId);

      // Column 4 holds the responsible participant's id; it is matched against the loaded
      // participants further down.
      int responsibleId = entry.getInt(col++);
      rslt.setResponsibleText(super.readString(entry, col++, false));
      // With several language columns, the responsibility texts of every other language are loaded
      // into the translation set; the language of column 2 is left out because its text was read
      // just above.
      if (super.hasMultiColumns()) {
         rslt.translation = super.readTranslationSet(db.query("SELECT fLanguage_ID"
               + ",fResponsibility FROM tProcess_T WHERE fID=" + processId
               + " AND fLanguage_ID<>" + versionId), 1);
      }

      // Columns 6 to 20 are the view flags, the zoom and the thirteen scale factors, in the order
      // the SELECT lists them.
      rslt.setView(entry.getInt(col++));
      rslt.setZoom(entry.getInt(col++));
      rslt.setScaleFlow(entry.getDouble(col++));
      rslt.setScalePop(entry.getDouble(col++));
      rslt.setScaleNumber(entry.getDouble(col++));
      rslt.setScaleActivity(entry.getDouble(col++));
      rslt.setScaleDocument(entry.getDouble(col++));
      rslt.setScaleSystem(entry.getDouble(col++));
      rslt.setScaleResource(entry.getDouble(col++));
      rslt.setScaleParticipant(entry.getDouble(col++));
      rslt.setScaleHeader(entry.getDouble(col++));
      rslt.setScaleTitle(entry.getDouble(col++));
      rslt.setScaleParticipants(entry.getDouble(col++));
      rslt.setScaleActivities(entry.getDouble(col++));
      rslt.setScaleKeyFigure(entry.getDouble(col++));

      // Column 21; after this read col points at 22, where the master branch further down
      // continues.
      rslt.exportPath = super.readString(entry, col++, true);

      // The participant loader supplies both the SQL and the row mapping, so rows come back as
      // DiagramItem objects.
      Result lst = db.executeQueryWithMode(this.responsibilityLoader.readColumn(
            versionId, processId), this.responsibilityLoader, false, true, user);
      Vector rows = lst.getRows();
      if (!lst.hasMessages()) {
         int ii = 0;
         int jj = rows == null ? 0 : rows.size();
         // The participant array is sized to the row count first, so each row can be stored by its
         // index.
         rslt.allocateParticipants(jj);
         while (ii < jj) {
            DiagramItem participant = (DiagramItem) rows.elementAt(ii);
            rslt.participants[ii] = participant;
            // The responsible participant is set only when one loaded participant has the id from
            // column 4; with no match, responsible stays unset.
            if (participant.id == responsibleId) {
               rslt.setResponsible(participant);
            }

            ii++;
         }

         // The binary data query replaces lst, so the next block checks its messages, not those of
         // the participant query.
         lst = db.queryList("SELECT fBinaryData_ID" + " FROM tProcessBinaryData"
               + " WHERE fProcess_ID=" + processId);
      }

      if (!lst.hasMessages()) {
         int ii = 0;
         rows = lst.getRows();
         int jj = rows == null ? 0 : rows.size();
         // Sizes binaryIds to the row count before the loop fills it by index.
         rslt.resetIds(jj);
         while (ii < jj) {
            int binaryId = StringUtils.toInt(rows.elementAt(ii));
            rslt.binaryIds[ii] = binaryId;
            ii++;
         }

         // column 26 is fDocumentStatus_ID
         boolean indepth = entry.getInt(26) == 1;
         // The activity loader is told to load in depth only when column 26 equals 1.
         lst = this.participantSaver.loadActivities(db, rslt, user, indepth);
      }

      if (!lst.hasMessages()) {
         // The sequence loader gets the process under construction, so the Transition rows it maps
         // can be tied to the activities already loaded.
         ActivitySequenceLoader loader = new ActivitySequenceLoader(source, rslt);
         lst = db.executeQueryWithMode(loader.readColumn(versionId, processId), loader, false,
               false, user);
         loader.portMap = null;
      }

      // When an earlier step left messages, rows is null here and sequences stays null; the
      // exception at the end still reports the failure.
      rows = lst.hasMessages() ? null : lst.getRows();
      int ii = rows == null ? 0 : rows.size();
      // Sequences is null, not an empty array, when there are no rows; saveObject reads its length
      // through sequenceCount().
      rslt.sequences = ii > 0 ? new Transition[ii] : null;
      int jj = 0;
      while (jj < ii) {
         Transition transition = (Transition) rows.elementAt(jj);
         rslt.sequences[jj] = transition;
         jj++;
      }

      // Criteria texts of the other languages are fetched only when at least one sequence exists
      // and several language columns are in use. forEachGroup is given type 3, which onVisit and
      // onVisitPair route to Transition.condition.
      if (ii > 0 && super.hasMultiColumns()) {
         String sql2 = "SELECT vActivitySequence.fID"
               + ",vActivitySequence.fLanguage_ID"
               + ",vActivitySequence.fCriteria"
               + " FROM vActivitySequence,tActivity"
               + " WHERE tActivity.fProcess_ID=" + processId
               + " AND tActivity.fID=vActivitySequence.fFromActivity_ID"
               + " AND vActivitySequence.fLanguage_ID<>" + versionId;
         lst = db.executeQueryWithMode(sql2, this.sequenceLoader, false, false,
               user);
         if (!lst.hasMessages()) {
            // If this translation query fails, lst keeps its messages, the parts query below is
            // skipped and the call ends in an SQLException.
            super.forEachGroup(lst, rslt, 3);
         }
      }

      if (!lst.hasMessages()) {
         // Builds FlowLink parts linked to the activities of rslt, just as the sequence loader
         // does for transitions.
         PartOfProcessLoader loader = new PartOfProcessLoader(source, rslt);
         lst = db.executeQueryWithMode(loader.readColumn(versionId, processId), loader, false,
               false, user);
         loader.lookup = null;
      }

      rows = lst.hasMessages() ? null : lst.getRows();
      ii = rows == null ? 0 : rows.size();
      // Unlike sequences, parts are always allocated here, even with zero rows.
      rslt.allocateParts(ii);
      jj = 0;
      while (jj < ii) {
         FlowLink part = (FlowLink) rows.elementAt(jj);
         rslt.parts[jj] = part;
         jj++;
      }

      // Same scheme as for sequences, but with type 4, which routes part names in the other
      // languages to FlowLink.attachment.
      if (ii > 0 && super.hasMultiColumns()) {
         String sql2 = "SELECT vPartOfProcess.fID"
               + ",vPartOfProcess.fLanguage_ID" + ",vPartOfProcess.fName"
               + " FROM vPartOfProcess,tActivity"
               + " WHERE tActivity.fProcess_ID=" + processId
               + " AND tActivity.fID=vPartOfProcess.fFirstActivity_ID"
               + " AND vPartOfProcess.fLanguage_ID<>" + versionId;
         lst = db.executeQueryWithMode(sql2, this.sequenceLoader, false, false,
               user);
         if (!lst.hasMessages()) {
            super.forEachGroup(lst, rslt, 4);
         }
      }

      // Only master rows load the linked resource. The four reads continue at column 22:
      // fLanguage_ID, fProcessNode_ID, fVersion passed as a string, and the criteria column.
      if (!lst.hasMessages() && master) {
         lst = this.nodeDao.getObject(db, entry.getInt(col++),
               entry.getInt(col++), entry.getInt(col++) + "", super
                     .readString(entry, col++, false), user);
         if (!lst.hasMessages()) {
            Document2 resource = (Document2) lst.data;
            rslt.resource = resource;
         }
      }

      // Any message left by any step aborts the mapping; the messages are joined into the
      // exception text.
      if (lst.hasMessages()) {
         throw new SQLException(StringUtils.joinWithBr(lst.messages));
      }

      // Marks the freshly loaded process unchanged, so the setter calls above don't count as
      // edits.
      rslt.resetChanged();
      return rslt;
   }

   /**
    * Builds the vProcess query that mapRow reads by position. The versionId argument is compared
    * with fID and the processId argument with fLanguage_ID. The criteria string is inserted as a
    * literal select column at position 25, which the master branch of mapRow reads as text. This
    * DAO serves as the row mapper, together with true, the parsed resourceBeginsWith flag and
    * backup.
    */
   public Result getObject(DatabaseConnection database, int processId,
         int versionId, String resourceBeginsWith, String criteria,
         boolean backup) {
      String sql = "SELECT fID,fLanguage_ID" + ",fTitle"
            + ",fProResponsibleParticipant_ID" + ",fResponsibility,fView"
            + ",fZoom,fScaleFlow" + ",fScalePoP,fScaleNumber"
            + ",fScaleActivity,fScaleDocument" + ",fScaleSystem"
            + ",fScaleResource" + ",fScaleParticipant,fScaleHeader"
            + ",fScaleTitle" + ",fScaleParticipants,fScaleActivities"
            + ",fScaleKeyFigure" + ",fExportPath"
            + ",fLanguage_ID,fProcessNode_ID,fVersion,"
            + StringUtils.toSqlString(criteria) + ",fDocumentStatus_ID"
            + " FROM vProcess " + "WHERE fID=" + versionId
            + " AND fLanguage_ID=" + processId;
      return database.executeQueryWithMode(sql, this, true, StringUtils
            .toBoolean(resourceBeginsWith), backup);
   }

   /**
    * Reads a process from a string array of at least five entries: [0] names a language column,
    * [1] the process or node id, [2] a flag passed on to getObject, [3] a selection mode, and the
    * last entry the criteria. Fewer than five entries yields the X6Param01 failure. Example:
    * {lang, "17", "true", "1", user} looks up the released process of node 17 and, if there is
    * none, the newest version in that node.
    */
   public Result getSpecificData(DatabaseConnection database, String[] columns,
         boolean backup) {
      String criteria = null;
      Result q = null;
      int kk = columns == null ? 0 : columns.length;
      if (kk > 4) {
         int processId = super.getColumnIndex(columns[0]);
         int versionId = StringUtils.toInt((Object) columns[1]);
         criteria = columns[kk - 1];
         // In backup mode, [1] is a process id; its node row in tProcessNode is locked under the
         // criteria value before loading.
         if (backup) {
            String sql = "SELECT fProcessNode_ID FROM tProcess" + " WHERE fID="
                  + versionId;
            kk = StringUtils.toInt(database.queryList(sql).firstValue());
            q = super.lockRowById(database, "tProcessNode", kk, criteria, false,
                  false);
            if (!q.hasMessages()) {
               // The user recorded on the lock result is put back on the load result; the load
               // runs with its last flag true only when that user is null.
               String wd = q.user;
               q = this.getObject(database, processId, versionId, columns[2],
                     criteria, wd == null);
               q.user = wd;
            }
         }
         else if (columns[3] == null) {
            q = this.getObject(database, processId, versionId, columns[2],
                  criteria, false);
         }
         else {
            kk = StringUtils.toInt((Object) columns[3]);
            // Mode 2 skips the released-version query: an empty Result makes the no-data test
            // below pass, so the newest version is always used.
            if (kk == 2) {
               q = new Result();
            }
            else {
               // Otherwise [1] is a node id and the query looks for a process with
               // fDocumentStatus_ID 1 in that node.
               String sql = "SELECT fID FROM tProcess" + " WHERE fProcessNode_ID="
                     + versionId + " AND fDocumentStatus_ID=1";
               q = database.queryList(sql);
            }

            // Only modes 1 and 2 fall back to the process whose fVersion equals the
            // qMaxProcessVersion value for the node; other modes keep the result of the status
            // query as it is.
            if ((kk == 2 || kk == 1)
                  && !q.hasMessages() && !q.hasData(true)) {
               String sql = "SELECT tProcess.fID" + " FROM qMaxProcessVersion"
                     + ",tProcess" + " WHERE qMaxProcessVersion.fProcessNode_ID="
                     + versionId + " AND tProcess.fProcessNode_ID=" + versionId
                     + " AND tProcess.fVersion=qMaxProcessVersion.fVersion";
               q = database.queryList(sql);
            }

            if (!q.hasMessages()) {
               // The first value of the chosen query becomes the process id that is finally
               // loaded.
               kk = StringUtils.toInt(q.firstValue());
               q = this.getObject(database, processId, kk, columns[2],
                     criteria, false);
            }

         }
      }
      else {
         q = super.failWithCode("X6Param01");
      }

      return q;
   }

   /**
    * Saves a process in one of two ways. When textChange is set, only the language-dependent texts
    * of the existing rows are updated. Otherwise the whole diagram is rewritten: the activity
    * graph is deleted and inserted again, and participants and binary links are reconciled. Any
    * other Persistable goes to the superclass. Each branch runs as one transaction, and the first
    * message stops the remaining steps and rolls everything back.
    */
   public Result saveObject(DatabaseConnection database, Persistable info) {
      PreparedStatement stmt = null;
      Result q = null;
      Process pr;
      if (info instanceof Process && (pr = (Process) info).textChange) {
         // The language of the process selects which tProcess_T, tActivitySequence_T and
         // tPartOfProcess_T rows get the texts.
         int languageId = super.getColumnIndex(pr.language);
         // Serializes these transactions across threads sharing this DAO; autocommit is off for
         // the whole block and turned back on at its end.
         synchronized (this) {
            database.setAutoCommit(false);
            String sql = "UPDATE tProcess_T SET fResponsibility=? WHERE fID=? AND fLanguage_ID=?";
            try {
               stmt = database.prepareStatement(sql);
               super.setStringParam(stmt, pr.responsibleText, 1);
               stmt.setInt(2, pr.id);
               stmt.setInt(3, languageId);
               q = database.executeUpdateStatement(stmt, sql, true);
               // The first statement is closed before the sequence statement is prepared, so only
               // one statement is open at a time.
               q = super.closeStatement(stmt, q);
               if (!q.hasMessages()) {
                  q = this.participantSaver.updateActivities(database, pr);
               }

               if (!q.hasMessages()) {
                  sql = "UPDATE tActivitySequence_T SET fCriteria=?"
                        + " WHERE fID=? AND fLanguage_ID=?";
                  stmt = database.prepareStatement(sql);
                  int ii = 0;
                  // One prepared statement is reused for each transition; the first failing update
                  // breaks out and keeps its messages for the rollback.
                  while (ii < pr.sequenceCount()) {
                     Transition sq = pr.sequences[ii];
                     super.setStringParam(stmt, StringUtils.toTrimmedString((Object) sq.criteria), 1);
                     stmt.setInt(2, sq.sequenceId);
                     stmt.setInt(3, languageId);
                     q = database.executeUpdateStatement(stmt, sql, true);
                     if (q.hasMessages()) {
                        break;
                     }

                     ii++;
                  }
               }

               if (!q.hasMessages()) {
                  q = super.closeStatement(stmt, q);
                  sql = "UPDATE tPartOfProcess_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
                  stmt = database.prepareStatement(sql);
                  // Parameter 3 is set once before the loop, because JDBC keeps a parameter value
                  // until it is overwritten, while name and id change for each part.
                  stmt.setInt(3, languageId);
                  int ii = 0;
                  while (ii < pr.partCount()) {
                     FlowLink sq = pr.parts[ii];
                     super.setStringParam(stmt, sq.name, 1);
                     stmt.setInt(2, sq.id);
                     q = database.executeUpdateStatement(stmt, sql, true);
                     if (q.hasMessages()) {
                        break;
                     }

                     ii++;
                  }
               }
            }
            catch (SQLException exc) {
               // Any JDBC failure becomes an error Result, so the rollback below runs instead of
               // the exception escaping with autocommit still off.
               q = DatabaseConnection.errorResult(0, sql, exc);
            }

            q = super.closeStatement(stmt, q);
            if (q.hasMessages()) {
               database.rollback();
            }
            else {
               database.commit();
            }

            database.setAutoCommit(true);
         }
      }
      else if (info instanceof Process) {
         pr = (Process) info;
         // When dirty is set, the last-editor update below is skipped.
         boolean delayedNotification = pr.dirty;
         int languageId = super.getColumnIndex(pr.language);
         // The full save requires an existing tProcess_T row for this id and language; without it
         // the result gets message X6Mapp02 with the id and type 21, and nothing is written.
         q = database.queryList("SELECT fID FROM tProcess_T" + " WHERE fID="
               + pr.id + " AND fLanguage_ID=" + languageId);
         if (!q.hasMessages() && !q.hasData(true)) {
            q.addMessageAndPlaceholder("Process with id: %1 "
                  + "doesn't exist in the database!", "X6Mapp02");
            q.addMessageWithFirstArg(pr.id + "");
            q.type = 21;
         }

         if (!q.hasMessages()) {
            PreparedStatement stmt1 = null;
            String responsibilitySql = "UPDATE tProcess_T"
                  + " SET fResponsibility=?" + " WHERE fID=?"
                  + " AND fLanguage_ID=?";
            String sql;
            // ov[n] stays true while participant n has no matching tProcessParticipant row and
            // must be inserted; kept counts the matched ones and resetEditor is the participant
            // count.
            boolean[] ov = new boolean[pr.participantCount()];
            int kept = 0;
            int resetEditor = ov.length;
            for (int nn = 0; nn < resetEditor; nn++) {
               ov[nn] = true;
            }

            // Receives, by participant index, the tProcessParticipant row id of each participant,
            // whether updated or newly inserted, and is passed on to saveActivities.
            int[] newParticipantIds = new int[resetEditor];

            synchronized (this) {
               database.setAutoCommit(false);
               try {
                  if (!delayedNotification) {
                     sql = "UPDATE tProcess_T"
                           + " SET fLastEditor=?,fLastChanged=?"
                           + ",fLastChangeUser=? WHERE fID=?";
                     stmt1 = database.prepareStatement(sql);
                     super.setStringParam(stmt1, pr.lastEditor, 1);
                     super.setDateParamInternal(stmt1, pr.lastChanged, 2, false);
                     super.setStringParam(stmt1, pr.lastChangeUser, 3);
                     stmt1.setInt(4, pr.id);
                     q = database.executeUpdateStatement(stmt1, sql, true);
                     q = super.closeStatement(stmt1, q);
                  }

                  if (!q.hasMessages()) {
                     sql = "UPDATE tProcess" + " SET fProResponsibleParticipant_ID=?"
                           + ",fView=?,fZoom=?" + ",fScaleFlow=?,fScalePoP=?"
                           + ",fScaleNumber=?,fScaleActivity=?"
                           + ",fScaleDocument=?" + ",fScaleSystem=?"
                           + ",fScaleResource=?" + ",fScaleParticipant=?"
                           + ",fScaleHeader=?" + ",fScaleTitle=?"
                           + ",fScaleParticipants=?" + ",fScaleActivities=?"
                           + ",fScaleKeyFigure=?" + " WHERE fID=?";
                     stmt1 = database.prepareStatement(sql);
                     // A missing responsible participant is stored as id 0.
                     stmt1.setInt(1, pr.responsibleParticipant == null ? 0 : pr.responsibleParticipant.id);
                     stmt1.setInt(2, pr.viewFlags);
                     stmt1.setDouble(3, pr.zoom);
                     stmt1.setDouble(4, pr.scaleFlow);
                     stmt1.setDouble(5, pr.scalePop);
                     stmt1.setDouble(6, pr.scaleNumber);
                     stmt1.setDouble(7, pr.scaleActivity);
                     stmt1.setDouble(8, pr.scaleDocument);
                     stmt1.setDouble(9, pr.scaleSystem);
                     stmt1.setDouble(10, pr.scaleResource);
                     stmt1.setDouble(11, pr.scaleParticipant);
                     stmt1.setDouble(12, pr.scaleHeader);
                     stmt1.setDouble(13, pr.scaleTitle);
                     stmt1.setDouble(14, pr.scaleParticipants);
                     stmt1.setDouble(15, pr.scaleActivities);
                     stmt1.setDouble(16, pr.scaleKeyFigure);
                     stmt1.setInt(17, pr.id);
                     q = database.executeUpdateStatement(stmt1, sql, true);
                     q = super.closeStatement(stmt1, q);
                  }

                  if (!q.hasMessages()) {
                     stmt1 = database.prepareStatement(responsibilitySql);
                     super.setStringParam(stmt1, pr.responsibleText, 1);
                     stmt1.setInt(2, pr.id);
                     stmt1.setInt(3, languageId);
                     q = database.executeUpdateStatement(stmt1, responsibilitySql, true);
                  }

                  if (!q.hasMessages()) {
                     // After the text for the current language, the same prepared statement writes
                     // the responsibility texts of the other languages from pr.translation.
                     q = super.saveTranslationSet(database, q, pr.translation, stmt1,
                           responsibilitySql);
                  }

                  q = super.closeStatement(stmt1, q);
                  if (!q.hasMessages()) {
                     // The old activities and their dependent rows are removed before anything is
                     // inserted again, so the sequences and parts inserted further down can't sit
                     // beside stale ones.
                     q = this.deleteActivities(database, pr.id);
                  }

                  if (!q.hasMessages()) {
                     q = database.query("SELECT fParticipant_ID"
                           + ",fID FROM tProcessParticipant WHERE fProcess_ID="
                           + pr.id);
                  }

                  Vector rows = q.getRows();
                  int kk = rows == null ? 0 : rows.size();
                  // Reconciles stored participant rows with the in-memory list. Example: in memory
                  // [5, 8], stored rows for 5 and 9: row 5 matches, gets updated, ov[0] becomes
                  // false and kept 1; row 9 has no match and is deleted; since 2 > 1, participant
                  // 8 is inserted in the next block.
                  if (!q.hasMessages() && kk > 0) {
                     sql = "UPDATE tProcessParticipant"
                           + " SET fPosition=?,fScaleFactor=?"
                           + ",fTextColor=?,fFont=?" + " WHERE fID=?";
                     stmt1 = database.prepareStatement(sql);
                     int ii = 0;
                     while (ii < kk) {
                        Vector lst = (Vector) rows.elementAt(ii);
                        int pid = StringUtils.toInt(lst.elementAt(0));
                        int jj = 0;
                        while (jj < resetEditor) {
                           DiagramItem participant = pr.participants[jj];
                           if (pid == participant.id) {
                              newParticipantIds[jj] = StringUtils.toInt(lst
                                    .elementAt(1));
                              stmt1.setInt(1, participant.position);
                              stmt1.setDouble(2, participant.scaleFactor);
                              stmt1.setInt(3, participant.textColor);
                              super.setStringParam(stmt1, participant.font, 4);
                              stmt1.setInt(5, newParticipantIds[jj]);
                              q = database.executeUpdateStatement(stmt1, sql, true);
                              ov[jj] = false;
                              kept++;
                              // -1 marks the row as matched
                              pid = -1;
                              break;
                           }

                           jj++;
                        }

                        // pid still differs from -1 only when no in-memory participant matched, so
                        // that row is deleted by its own fID from column 2.
                        if (pid != -1) {
                           q = database.execute2("DELETE FROM tProcessParticipant WHERE fID="
                                 + lst.elementAt(1), false);
                        }

                        if (q.hasMessages()) {
                           break;
                        }

                        ii++;
                     }

                     q = super.closeStatement(stmt1, q);
                  }

                  // Inserts only when some participant stayed unmatched.
                  if (!q.hasMessages() && resetEditor > kept) {
                     sql = "INSERT INTO tProcessParticipant"
                           + " (fID,fProcess_ID,fParticipant_ID"
                           + ",fPosition,fScaleFactor" + ",fTextColor"
                           + ",fFont)" + " VALUES (?,?,?,?,?,?,?)";
                     stmt = database.prepareStatement(sql);
                     stmt.setInt(2, pr.id);
                     boolean pp = true;
                     int jj = 0;
                     while (jj < resetEditor) {
                        if (ov[jj]) {
                           DiagramItem participant = pr.participants[jj];
                           stmt.setInt(3, participant.id);
                           stmt.setInt(4, participant.position);
                           stmt.setDouble(5, participant.scaleFactor);
                           stmt.setInt(6, participant.textColor);
                           super.setStringParam(stmt, participant.font, 7);
                           // The first insert passes null as the previous result and later ones
                           // pass the last result; the returned data is stored as that
                           // participant's new row id.
                           q = super.executeStatement(database,
                                 "tProcessParticipant", stmt, sql,
                                 pp ? null : q);
                           if (q.hasMessages()) {
                              break;
                           }

                           newParticipantIds[jj] = StringUtils.toInt(q.data);
                           pp = false;
                        }

                        jj++;
                     }

                     super.closeStatement(stmt, q);
                  }

                  if (!q.hasMessages()) {
                     // Activities are saved after the participant ids are known, since
                     // newParticipantIds maps each participant index to its row.
                     q = this.participantSaver.saveActivities(database, pr,
                           newParticipantIds);
                  }

                  // Sequences point to activity ids, so they are inserted only after
                  // saveActivities has run.
                  if (!q.hasMessages() && pr.sequenceCount() > 0) {
                     String sql2 = "INSERT INTO tActivitySequence"
                           + " (fID,fFromActivity_ID,fToActivity_ID"
                           + ",fFromPosition,fToPosition"
                           + ",fDistance,fColor,fWidth"
                           + ",fFont,fTextColor,fProbability,fIsEnd,fIsStart)"
                           + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                     String ut = "UPDATE tActivitySequence_T" + " SET fCriteria=?"
                           + " WHERE fID=? AND fLanguage_ID=?";
                     stmt = database.prepareStatement(sql2);
                     stmt1 = database.prepareStatement(ut);
                     Result outcome = null;
                     int ii = 0;
                     // For each transition: insert the row, create its translation rows, write the
                     // trimmed criteria for the current language, then the other languages from
                     // condition; the first failure breaks out of the loop.
                     while (ii < pr.sequenceCount()) {
                        Transition sq = pr.sequences[ii];
                        stmt.setInt(2, sq.fromActivity.getId());
                        stmt.setInt(3, sq.toActivity.getId());
                        stmt.setInt(4, sq.fromPosition);
                        stmt.setInt(5, sq.toPosition);
                        stmt.setInt(6, sq.distance);
                        stmt.setInt(7, sq.color);
                        stmt.setInt(8, sq.width);
                        super.setStringParam(stmt, sq.font, 9);
                        stmt.setInt(10, sq.textColor);
                        stmt.setDouble(11, sq.probability);
                        stmt.setByte(12, (byte) (sq.end ? 1 : 0));
                        stmt.setByte(13, (byte) (sq.start ? 1 : 0));
                        q = super.executeStatement(database, "tActivitySequence",
                              stmt, sql2, outcome);
                        if (q.hasMessages()) {
                           break;
                        }

                        // Keeps the last successful insert result to pass to the next insert, as
                        // with the participants.
                        outcome = q;
                        int tranId = StringUtils.toInt(q.data);
                        q = super.insertTranslations(database, tranId,
                              "tActivitySequence_T");
                        if (q.hasMessages()) {
                           break;
                        }

                        super.setStringParam(stmt1, StringUtils.toTrimmedString((Object) sq.criteria), 1);
                        stmt1.setInt(2, tranId);
                        stmt1.setInt(3, languageId);
                        q = database.executeUpdateStatement(stmt1, ut, true);
                        if (q.hasMessages()) {
                           break;
                        }

                        q = super.saveTranslationSet(database, q, sq.condition,
                              stmt1, ut);
                        if (q.hasMessages()) {
                           break;
                        }

                        ii++;
                     }

                     q = super.closeStatement(stmt, super.closeStatement(stmt1, q));
                  }

                  // Parts get the same four steps as sequences, using their name and the
                  // attachment translation set.
                  if (!q.hasMessages() && pr.partCount() > 0) {
                     String sql2 = "INSERT INTO tPartOfProcess"
                           + " (fID,fFirstActivity_ID" + ",fLastActivity_ID"
                           + ",fTextColor,fFont,fRulePosition,fScaleFactor)"
                           + " VALUES (?,?,?,?,?,?,?)";
                     String ut = "UPDATE tPartOfProcess_T"
                           + " SET fName=? WHERE fID=? AND" + " fLanguage_ID=?";
                     stmt = database.prepareStatement(sql2);
                     stmt1 = database.prepareStatement(ut);
                     Result outcome = null;
                     int ii = 0;
                     while (ii < pr.partCount()) {
                        FlowLink sq = pr.parts[ii];
                        stmt.setInt(2, sq.start.getId());
                        stmt.setInt(3, sq.end.getId());
                        stmt.setInt(4, sq.textColor);
                        super.setStringParam(stmt, sq.font, 5);
                        stmt.setShort(6, (short) sq.rulePosition);
                        stmt.setDouble(7, sq.scaleFactor);
                        q = super.executeStatement(database, "tPartOfProcess",
                              stmt, sql2, outcome);
                        if (q.hasMessages()) {
                           break;
                        }

                        outcome = q;
                        int tranId = StringUtils.toInt(q.data);
                        q = super.insertTranslations(database, tranId,
                              "tPartOfProcess_T");
                        if (q.hasMessages()) {
                           break;
                        }

                        super.setStringParam(stmt1, sq.name, 1);
                        stmt1.setInt(2, tranId);
                        stmt1.setInt(3, languageId);
                        q = database.executeUpdateStatement(stmt1, ut, true);
                        if (q.hasMessages()) {
                           break;
                        }

                        q = super.saveTranslationSet(database, q, sq.attachment,
                              stmt1, ut);
                        if (q.hasMessages()) {
                           break;
                        }

                        ii++;
                     }

                     q = super.closeStatement(stmt, q);
                  }

                  if (!q.hasMessages()) {
                     // Binary links are replaced wholesale; the first value of the delete result
                     // decides whether orphans are purged below, and a failed delete skips the
                     // insert loop because kk is 0.
                     q = database.execute2("DELETE FROM tProcessBinaryData"
                           + " WHERE fProcess_ID=" + pr.id, false);
                     int clenseTableData = q.hasMessages() ? 0 : StringUtils
                           .toInt(q.firstValue());
                     sql = "INSERT INTO tProcessBinaryData"
                           + " (fID,fProcess_ID,fBinaryData_ID)"
                           + " VALUES (?,?,?)";
                     stmt = database.prepareStatement(sql);
                     stmt.setInt(2, pr.id);
                     kk = q.hasMessages() ? 0 : pr.binaryIdCount();
                     int ii = 0;
                     while (ii < kk) {
                        stmt.setInt(3, pr.binaryIds[ii]);
                        q = super.executeStatement(database,
                              "tProcessBinaryData", stmt, sql, ii == 0 ? null
                                    : q);
                        if (q.hasMessages()) {
                           break;
                        }

                        ii++;
                     }

                     // Purges tBinaryData rows with fID above 9 that none of the four referencing
                     // tables still uses, and only when the link delete above reported a value
                     // above zero.
                     if (!q.hasMessages() && clenseTableData > 0) {
                        q = database.execute2("DELETE FROM tBinaryData"
                              + " WHERE (fID>9)"
                              + " AND (fID NOT IN ("
                              + "SELECT fBinaryData_ID FROM tDocument_T))"
                              + " AND (fID NOT IN "
                              + "(SELECT fBinaryData_ID FROM tExportSchema))"
                              + " AND (fID NOT IN ("
                              + "SELECT fBinaryData_ID FROM tOrganizationUnit))"
                              + " AND (fID NOT IN ("
                              + "SELECT fBinaryData_ID FROM tProcessBinaryData))",
                              false);
                     }
                  }
               }
               catch (SQLException exc) {
                  // A JDBC failure anywhere in the full save becomes an error Result so the
                  // rollback path runs.
                  q = DatabaseConnection.errorResult(0, "", exc);
               }

               q = super.closeStatement(stmt, super.closeStatement(stmt1, q));
               if (q.hasMessages()) {
                  database.rollback();
               }
               else {
                  database.commit();
                  // On commit, the result data carries the process id, boxed through
                  // ExceptionFactory.
                  q.data = ExceptionFactory.getInstance().box(
                        pr.id);
               }

               database.setAutoCommit(true);
            }
         }
      }
      else {
         q = super.saveObject(database, info);
      }

      return q;
   }

   /**
    * Deletes a process and its dependent rows in one transaction. Child tables go first, and
    * process document translations before tProcessDocument, because their subquery selects by
    * tProcessDocument.fProcess_ID. The tProcess row is removed last, and the first message rolls
    * back everything. The user argument is not read.
    */
   public Result deleteObject(DatabaseConnection database, int processId,
         String user) {
      Result q;
      synchronized (this) {
         database.setAutoCommit(false);
         q = database.execute2("DELETE FROM tMail WHERE fProcess_ID="
               + processId, false);
         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessReleaseUser WHERE fProcess_ID="
                  + processId, false);
         }

         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessDocument_T WHERE fID IN (SELECT fID FROM tProcessDocument WHERE fProcess_ID="
                  + processId + ")", false);
         }

         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessDocument WHERE fProcess_ID="
                  + processId, false);
         }

         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessResource WHERE fProcess_ID="
                  + processId, false);
         }

         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessMailingList WHERE fProcess_ID="
                  + processId, false);
         }

         if (!q.hasMessages()) {
            // Removes activities with their sequences, parts, links and figures before the
            // participants they may refer to.
            q = this.deleteActivities(database, processId);
         }

         if (!q.hasMessages()) {
            q = database.execute2("DELETE FROM tProcessParticipant WHERE fProcess_ID="
                  + processId, false);
         }

         if (!q.hasMessages()) {
            q = super.deleteRecord(database, "tProcess", processId);
         }

         if (q.hasMessages()) {
            database.rollback();
         }
         else {
            database.commit();
         }

         database.setAutoCommit(true);
      }

      return q;
   }

   /**
    * Locks a process by locking its node: the process id is first resolved to fProcessNode_ID, and
    * the tProcessNode row is then locked with the lock and override flags passed through.
    */
   public Result lockObject(DatabaseConnection database, int processId,
         String user, boolean lock, boolean override) {
      String sql = "SELECT fProcessNode_ID" + " FROM tProcess" + " WHERE fID="
            + processId;
      Result q = database.queryList(sql);
      if (q.hasMessages()) {
         return q;
      }

      // processId is reused to hold the node id read from the query.
      processId = StringUtils.toInt(q.firstValue());
      return super.lockRowById(database, "tProcessNode", processId, user, lock,
            override);
   }

   /**
    * Deletes every activity of a process with all rows that refer to it. A failed activity query
    * leaves kk at 0 and returns that failure. With no activities, the empty query result comes
    * back without any delete. Each later step runs only while no messages are present.
    */
   private Result deleteActivities(DatabaseConnection database, int processId) {
      String sql = "SELECT fID FROM tActivity" + " WHERE fProcess_ID="
            + processId;
      Result q = database.queryList(sql);
      Vector rows = q.getRows();
      int ii = 0;
      int kk = q.hasMessages() || rows == null ? 0 : rows.size();
      if (kk > 0) {
         String[] tableNames = new String[] { "tActivitySequence",
               "tActivityParticipant", "tActivityRisc", "tPartOfProcess",
               "tActivityDocument" };
         int nn = tableNames.length;
         while (ii < kk && !q.hasMessages()) {
            int activityId = StringUtils.toInt(rows.elementAt(ii));
            ii++;
            // Ids below 1 are skipped and not deleted.
            if (activityId < 1) {
               continue;
            }

            // reference condition per entry of tableNames
            String[] refs = new String[] { "fFromActivity_ID=" + activityId
                  + " OR fToActivity_ID=" + activityId,
                  "fActivity_ID=" + activityId, "fActivity_ID=" + activityId,
                  "fFirstActivity_ID=" + activityId + " OR fLastActivity_ID="
                        + activityId, "fActivity_ID=" + activityId };
            int jj = 0;
            while (jj < nn && !q.hasMessages()) {
               sql = "SELECT fID FROM " + tableNames[jj] + " WHERE "
                     + refs[jj];
               q = database.queryList(sql);
               if (q.hasMessages()) {
                  break;
               }

               // Children are deleted one by one through deleteRecord, by their fID; the first
               // failure stops both loops.
               Vector childList = q.getRows();
               if (childList != null) {
                  int childRow = 0;
                  while (childRow < childList.size()) {
                     int childId = StringUtils.toInt(childList.elementAt(childRow));
                     q = super.deleteRecord(database, tableNames[jj], childId);
                     if (q.hasMessages()) {
                        break;
                     }

                     childRow++;
                  }
               }

               jj++;
            }

            if (!q.hasMessages()) {
               // tActivityResource and tActivityKeyFigure rows are removed with direct DELETE
               // statements instead of record by record.
               sql = "DELETE FROM tActivityResource" + " WHERE fActivity_ID="
                     + activityId;
               q = database.execute2(sql, false);
            }

            if (!q.hasMessages()) {
               sql = "DELETE FROM tActivityKeyFigure" + " WHERE fActivity_ID="
                     + activityId;
               q = database.execute2(sql, false);
            }

            if (!q.hasMessages()) {
               // The activity row itself goes last, once nothing found above still refers to it.
               q = super.deleteRecord(database, "tActivity", activityId);
            }

         }

      }

      return q;
   }

   /**
    * Callback from forEachGroup: type 3 is the group type mapRow passes for sequence criteria and
    * type 4 for part names, and each starts a new TranslationSet built from groupId.
    */
   protected void onVisit(Object visited, int type, int groupId) {
      if (type == 3) {
         Transition obj = (Transition) visited;
         obj.condition = new TranslationSet(groupId);
      }
      else if (type == 4) {
         FlowLink obj = (FlowLink) visited;
         obj.attachment = new TranslationSet(groupId);
      }

   }

   /**
    * Stores a translation entry at index ii of the set that onVisit created, so onVisit must have
    * run for the same object first; other type values are ignored.
    */
   protected void onVisitPair(Object visited, Object child, int type, int ii) {
      if (type == 3) {
         Transition ff = (Transition) visited;
         TranslationEntry t = (TranslationEntry) child;
         ff.condition.entries[ii] = t;
      }
      else if (type == 4) {
         FlowLink ff = (FlowLink) visited;
         TranslationEntry t = (TranslationEntry) child;
         ff.attachment.entries[ii] = t;
      }

   }
}
