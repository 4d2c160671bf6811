package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Users (item 22) and the logon. A user row of tUser is a TableDefinition: kind = fID, title =
 * fName (login), enabled = fIsLocked, caption = fSalutation, description = fFirstName, format =
 * fFamilyName, pattern = fPhone, header = fEMail, footer = fPassword, tooltip = fLanguage,
 * alignment = fAuthority_ID, query = the hash of the old password when the user changes it. The
 * stored password is the SHA-1 hex of login and password; an empty one lets the user log on
 * without a password. Passwords are never read back to the client. A logged-on user's row holds
 * a lock (fLockUser, fLockDate, fLockTime, renewed by the session like any other lock).
 */
public final class UserStore extends UserCountCheck {

   private final String version;

   private final GlobalStore globals;

   private final FavoriteDao favorites;

   private final boolean currentData;

   private final SearchResultMapper entries;

   public UserStore(LanguageSettings settings, int maxUsers, int maxOtherUsers, int usedUsers, int usedOtherUsers,
         String version, GlobalStore globals, SearchResultMapper entries, FavoriteDao favorites, boolean currentData) {
      super(settings, maxUsers, maxOtherUsers, usedUsers, usedOtherUsers);
      this.version = version;
      this.entries = entries;
      this.globals = globals;
      this.favorites = favorites;
      this.currentData = currentData;
   }

   /**
    * Logs a user on. Checks the licensed user count, the user, the password and the lock flag,
    * then reads the logon data: a PathModel with the user id (segmentCount), login (label), full
    * name (tooltip), data version (description), the merged authorization (property
    * "authorization"), the languages (segments), the management systems (items), the periods
    * (children) and, as owner, the options record with the user's favourites.
    *
    * @param host     the client's host, only logged
    * @param unused   not used
    * @param language code of the logon language; an unknown code logs on in the default language
    */
   public final Result connect(DatabaseConnection connection, String user, String password, String host,
         String unused, String language) {
      Result result = super.checkAccess(connection, "X1Licen01", "X6User01");
      if (result.hasMessages()) {
         return result;
      }
      String sql = "SELECT fID,fPassword,fIsLocked,fFirstName,fFamilyName FROM tUser WHERE fName=?";
      PreparedStatement ps = null;
      Vector row = null;
      try {
         ps = connection.prepareStatement(sql);
         setStringParam(ps, user, 1);
         ResultSet rs = ps.executeQuery();
         if (rs.next()) {
            row = new Vector();
            for (int i = 1; i <= 5; i++) {
               row.addElement(rs.getString(i));
            }
         }
         rs.close();
      } catch (SQLException e) {
         result = DatabaseConnection.errorResult(0L, sql, e);
      }
      result = closeStatement(ps, result);
      if (result.hasMessages()) {
         return result;
      }
      String stored = row == null ? null : (String) row.elementAt(1);
      if (row == null || StringUtils.toInt(row.elementAt(2)) == 1
            || (stored != null && stored.trim().length() > 0 && !stored.trim().equalsIgnoreCase(hash(user, password)))) {
         // unknown user, locked user and wrong password get the same answer
         result = new Result();
         assignColumn(result, "X1WUser00");
         result.type = 11;
         return result;
      }
      result = super.lookupUser(connection, user, true, true);
      if (result.hasMessages()) {
         return result;
      }
      String[] auth = (String[]) result.data;
      int languageId = super.getColumnIndex(language);
      result = markLogon(connection, StringUtils.toInt(row.elementAt(0)), user, host);
      if (result.hasMessages()) {
         return result;
      }

      PathModel info = new PathModel();
      info.segmentCount = StringUtils.toInt(auth[0]);
      info.label = user;
      info.tooltip = fullName(row);
      info.description = version;
      info.enabled = currentData;
      info.putProperty("authorization", auth[1]);
      info.putProperty("host", host);

      result = new LanguageDao(source, null).getAllObjects(connection, languageId, user, false, -1);
      if (!result.hasMessages()) {
         info.setSegments(Arrays.asList(((ChildList) result.data).getChildren()));
         result = new ImsTable(source).getAllObjects(connection, languageId, user, false, -1);
      }
      if (!result.hasMessages()) {
         info.setItems(Arrays.asList(((ChildList) result.data).getChildren()));
         result = new PeriodDao(source).getAllObjects(connection, languageId, user, false, -1);
      }
      if (!result.hasMessages()) {
         Persistable[] periods = ((ChildList) result.data).getChildren();
         info.children = new FlaggedItem[periods == null ? 0 : periods.length];
         for (int i = 0; i < info.children.length; i++) {
            info.children[i] = (FlaggedItem) periods[i];
         }
         result = globals.getObjectFor(connection, 0, languageId);
      }
      if (!result.hasMessages()) {
         info.owner = result.data instanceof ServerRecord ? (ServerRecord) result.data : new ServerRecord("");
         info.owner.user = user;
         result = connection.executeQueryWithMode(favorites.readColumn(languageId, info.segmentCount), favorites,
               false, false, false);
      }
      if (!result.hasMessages()) {
         Object[] rows = result.getRowsArray();
         for (int i = 0, n = rows == null ? 0 : rows.length; i < n; i++) {
            if (rows[i] instanceof ListEntry) {
               info.owner.putEntry((ListEntry) rows[i]);
            }
         }
         Logger2.getInstance().logMessage("logon of " + user + " from " + host, 0);
         result = new Result(info);
      }
      return result;
   }

   /**
    * One row of readColumn: fID, fName, fIsLocked, fSalutation, fFirstName, fFamilyName, fPhone,
    * fEMail, fLanguage, fAuthority_ID.
    */
   public final Object mapRow(DatabaseConnection connection, ResultSet rs, boolean list, boolean unused, boolean all) throws SQLException {
      return new TableDefinition(rs.getInt(1), super.readString(rs, 2, false), rs.getInt(3) == 1,
            super.readString(rs, 4, false), super.readString(rs, 5, false), super.readString(rs, 6, false),
            super.readString(rs, 7, false), super.readString(rs, 8, false), null, super.readString(rs, 9, false),
            rs.getInt(10), false);
   }

   /**
    * An id above -1 selects that user, otherwise all users by login.
    */
   protected final String readColumn(int languageId, int id) {
      return "SELECT fID,fName,fIsLocked,fSalutation,fFirstName,fFamilyName,fPhone,fEMail,fLanguage,fAuthority_ID FROM tUser"
            + (id > -1 ? " WHERE fID=" + id : " ORDER BY fName");
   }

   protected final String getEntityName() {
      return "User";
   }

   /**
    * All users, each with its participants (items), skills (columns) and user groups (links).
    */
   public final Result getAllObjects(DatabaseConnection connection, int languageId, String user, boolean checkRights, int lockId) {
      Result result = super.getAllObjects(connection, languageId, user, checkRights, lockId);
      Object[] users = result.hasMessages() || !(result.data instanceof ChildList) ? null : ((ChildList) result.data).getChildren();
      for (int i = 0; users != null && i < users.length && !result.hasMessages(); i++) {
         if (users[i] instanceof TableDefinition) {
            Result details = readDetails(connection, (TableDefinition) users[i], languageId);
            if (details.hasMessages()) {
               result = details;
            }
         }
      }
      return result;
   }

   /**
    * One user with its participants, skills and user groups.
    */
   public final Result getObjectFor(DatabaseConnection connection, int id, int languageId) {
      Result result = super.getObjectFor(connection, id, languageId);
      Vector rows = result.hasMessages() ? null : result.getRows();
      if (rows != null && !rows.isEmpty() && rows.elementAt(0) instanceof TableDefinition) {
         Result details = readDetails(connection, (TableDefinition) rows.elementAt(0), languageId);
         if (details.hasMessages()) {
            result = details;
         }
      }
      return result;
   }

   /**
    * Items are the user's participants (tUserParticipant: locked = deputy, hidden = info, start
    * and end = validity), columns the skills (tUserResource), links the user groups
    * (tUserGroupUser).
    */
   private Result readDetails(DatabaseConnection connection, TableDefinition user, int languageId) {
      UserParticipantQuery participants = new UserParticipantQuery(source, true);
      Result result = connection.executeQueryWithMode(participants.readColumn(languageId, user.kind), participants, false, false, false);
      Vector rows = result.hasMessages() ? null : result.getRows();
      for (int i = rows == null ? -1 : rows.size() - 1; i >= 0; i--) {
         // the query's enabled flag holds vParticipant.fIsDeleted: a deleted role is no role of the user
         if (((NodeItem) rows.elementAt(i)).isFlagged()) {
            rows.removeElementAt(i);
         }
      }
      user.setItemCount(rows == null ? 0 : rows.size());
      for (int i = 0; i < user.getItemCount(); i++) {
         user.items[i] = (NodeItem) rows.elementAt(i);
      }
      if (!result.hasMessages()) {
         SkillReferenceTable skills = new SkillReferenceTable(source);
         result = connection.executeQueryWithMode(skills.readColumn(languageId, user.kind), skills, false, false, false);
         rows = result.hasMessages() ? null : result.getRows();
         user.setColumnCount(rows == null ? 0 : rows.size());
         for (int i = 0; i < user.getColumnCount(); i++) {
            user.columns[i] = (ColumnSpec) rows.elementAt(i);
         }
      }
      if (!result.hasMessages()) {
         result = connection.query("SELECT tUserGroupUser.fUserGroup_ID,vUserGroup.fShortText FROM tUserGroupUser,vUserGroup"
               + " WHERE tUserGroupUser.fUser_ID=" + user.kind + " AND tUserGroupUser.fUserGroup_ID=vUserGroup.fID"
               + " AND vUserGroup.fLanguage_ID=" + languageId + " ORDER BY vUserGroup.fShortText");
         rows = result.hasMessages() ? null : result.getRows();
         user.setLinkCount(rows == null ? 0 : rows.size());
         for (int i = 0; i < user.getLinkCount(); i++) {
            Vector row = (Vector) rows.elementAt(i);
            user.links[i] = new UserOrGroupKey(false, StringUtils.toInt(row.elementAt(0)), StringUtils.toStringOrEmpty(row.elementAt(1)));
         }
      }
      return result;
   }

   /**
    * Writes the user's participants, skills and user groups anew; the caller owns the transaction.
    */
   private Result saveDetails(DatabaseConnection connection, TableDefinition user) {
      Result result = new Result();
      String[] tables = {"tUserParticipant", "tUserResource", "tUserGroupUser"};
      for (int i = 0; i < tables.length && !result.hasMessages(); i++) {
         result = connection.execute2("DELETE FROM " + tables[i] + " WHERE fUser_ID=" + user.kind, false);
      }
      String sql = null;
      PreparedStatement ps = null;
      try {
         if (!result.hasMessages() && user.getItemCount() > 0) {
            sql = "INSERT INTO tUserParticipant (fID,fParticipant_ID,fUser_ID,fIsDeputy,fIsInfo,fValidFrom,fValidTo) VALUES (?,?,?,?,?,?,?)";
            ps = connection.prepareStatement(sql);
            Result last = null;
            for (int i = 0; i < user.getItemCount() && !result.hasMessages(); i++) {
               NodeItem item = user.getItem(i);
               ps.setInt(2, item.id);
               ps.setInt(3, user.kind);
               ps.setInt(4, item.locked ? 1 : 0);
               ps.setInt(5, item.hidden ? 1 : 0);
               setDateParamInternal(ps, item.startTime, 6, false);
               setDateParamInternal(ps, item.endTime, 7, false);
               last = result = executeStatement(connection, "tUserParticipant", ps, sql, last);
            }
            result = closeStatement(ps, result);
         }
         if (!result.hasMessages() && user.getColumnCount() > 0) {
            sql = "INSERT INTO tUserResource (fID,fResource_ID,fUser_ID,fCertificationDate) VALUES (?,?,?,?)";
            ps = connection.prepareStatement(sql);
            Result last = null;
            for (int i = 0; i < user.getColumnCount() && !result.hasMessages(); i++) {
               ColumnSpec skill = user.getColumn(i);
               ps.setInt(2, skill.rank);
               ps.setInt(3, user.kind);
               setDateParamInternal(ps, skill.size, 4, false);
               last = result = executeStatement(connection, "tUserResource", ps, sql, last);
            }
            result = closeStatement(ps, result);
         }
         if (!result.hasMessages() && user.getLinkCount() > 0) {
            sql = "INSERT INTO tUserGroupUser (fID,fUserGroup_ID,fUser_ID) VALUES (?,?,?)";
            ps = connection.prepareStatement(sql);
            Result last = null;
            for (int i = 0; i < user.getLinkCount() && !result.hasMessages(); i++) {
               ps.setInt(2, user.getLink(i).key);
               ps.setInt(3, user.kind);
               last = result = executeStatement(connection, "tUserGroupUser", ps, sql, last);
            }
            result = closeStatement(ps, result);
         }
      } catch (SQLException e) {
         result = closeStatement(ps, DatabaseConnection.errorResult(0L, sql, e));
      }
      return result;
   }

   /**
    * keys[1] is a login; the data is its user, or null when there is none.
    */
   public final Result getSpecificData(DatabaseConnection connection, String[] keys, boolean all) {
      if (keys == null || keys.length < 2) {
         return super.failWithCode("X6Param01");
      }
      String sql = "SELECT fID FROM tUser WHERE fName=?";
      PreparedStatement ps = null;
      int id = -1;
      Result result = new Result();
      try {
         ps = connection.prepareStatement(sql);
         setStringParam(ps, keys[1], 1);
         ResultSet rs = ps.executeQuery();
         if (rs.next()) {
            id = rs.getInt(1);
         }
         rs.close();
      } catch (SQLException e) {
         result = DatabaseConnection.errorResult(0L, sql, e);
      }
      result = closeStatement(ps, result);
      if (!result.hasMessages() && id > -1) {
         result = super.getObjectFor(connection, id, super.getColumnIndex(keys[0]));
      }
      return result;
   }

   /**
    * Rejects a login that another user already has. The start page asks here with a FileEntry
    * (the open tasks of a user: code = user id, path = login, title = language code) and with an
    * ExportRecord (the user's mails not sent yet: rowId = user id, title = login, shortText =
    * language code); the data is then a ChildList of those.
    */
   public final Result checkObject(DatabaseConnection connection, Persistable entity) {
      if (entity instanceof FileEntry) {
         FileEntry request = (FileEntry) entity;
         // a new request shows its title (column 0)
         return openTasks(connection, request.code, request.path, super.getColumnIndex(request.toString()));
      }
      if (entity instanceof ExportRecord) {
         ExportRecord request = (ExportRecord) entity;
         // a new request is in the short layout, where toString is shortText
         return unsentMails(connection, request.title, super.getColumnIndex(request.toString()));
      }
      if (!(entity instanceof TableDefinition)) {
         return super.checkObject(connection, entity);
      }
      TableDefinition user = (TableDefinition) entity;
      String sql = "SELECT COUNT(*) FROM tUser WHERE fName=? AND fID<>?";
      PreparedStatement ps = null;
      Result result = new Result();
      int count = 0;
      try {
         ps = connection.prepareStatement(sql);
         setStringParam(ps, user.title, 1);
         ps.setInt(2, user.kind);
         ResultSet rs = ps.executeQuery();
         count = rs.next() ? rs.getInt(1) : 0;
         rs.close();
      } catch (SQLException e) {
         result = DatabaseConnection.errorResult(0L, sql, e);
      }
      result = closeStatement(ps, result);
      if (!result.hasMessages() && count > 0) {
         assignColumn(result, "X1UserE00");
         result.addMessageWithFirstArg(user.title);
         result.type = 11;
      }
      return result;
   }

   /**
    * Inserts a user with a negative kind, otherwise updates it. The password is written only when
    * footer holds one. A new user must fit the licensed user count. The data is the user's id.
    */
   public final Result saveObject(DatabaseConnection connection, Persistable entity) {
      if (!(entity instanceof TableDefinition)) {
         return super.saveObject(connection, entity);
      }
      TableDefinition user = (TableDefinition) entity;
      Result result = checkObject(connection, user);
      if (result.hasMessages()) {
         return result;
      }
      boolean insert = user.kind < 0;
      if (!insert && user.query != null && (result = checkOldPassword(connection, user)).hasMessages()) {
         return result;
      }
      String sql = insert
            ? "INSERT INTO tUser (fID,fName,fIsLocked,fSalutation,fFirstName,fFamilyName,fPhone,fEMail,fLanguage,fAuthority_ID,fPassword) VALUES (?,?,?,?,?,?,?,?,?,?,?)"
            : "UPDATE tUser SET fName=?,fIsLocked=?,fSalutation=?,fFirstName=?,fFamilyName=?,fPhone=?,fEMail=?,fLanguage=?,fAuthority_ID=?"
                  + (user.footer != null ? ",fPassword=?" : "") + " WHERE fID=?";
      PreparedStatement ps = null;
      synchronized (this) {
         connection.setAutoCommit(false);
         try {
            ps = connection.prepareStatement(sql);
            int p = insert ? 2 : 1;
            setStringParam(ps, user.title, p++);
            ps.setInt(p++, user.enabled ? 1 : 0);
            setStringParam(ps, user.caption, p++);
            setStringParam(ps, user.description, p++);
            setStringParam(ps, user.format, p++);
            setStringParam(ps, user.pattern, p++);
            setStringParam(ps, user.header, p++);
            setStringParam(ps, user.tooltip, p++);
            ps.setInt(p++, user.alignment);
            if (insert) {
               setStringParam(ps, user.footer, p);
               result = executeStatement(connection, "tUser", ps, sql, null);
               if (!result.hasMessages()) {
                  user.kind = StringUtils.toInt(result.data);
                  result = super.checkAccess(connection, "X1Licen01", "X6User01");
               }
            } else {
               if (user.footer != null) {
                  setStringParam(ps, user.footer, p++);
               }
               ps.setInt(p, user.kind);
               result = connection.executeUpdateStatement(ps, sql, true);
            }
         } catch (SQLException e) {
            result = DatabaseConnection.errorResult(0L, sql, e);
         }
         result = closeStatement(ps, result);
         if (!result.hasMessages()) {
            result = saveDetails(connection, user);
         }
         if (result.hasMessages()) {
            connection.rollback();
            if (insert) {
               user.kind = -1;
            }
         } else {
            connection.commit();
            result.data = ExceptionFactory.getInstance().box(user.kind);
            // the cached authorization of the login is read again at its next use
            source.setTranslation(user.title, null, -1);
         }
         connection.setAutoCommit(true);
      }
      return result;
   }

   /**
    * Removes the user with its group memberships, favourites, access rights, participant links and
    * skills.
    */
   public final Result deleteObject(DatabaseConnection connection, int id, String user) {
      Result result;
      synchronized (this) {
         connection.setAutoCommit(false);
         result = connection.execute2("DELETE FROM tUserGroupUser WHERE fUser_ID=" + id, false);
         String[] links = {"tFavorite", "tProcessNodeACL", "tUserParticipant", "tUserResource"};
         for (int i = 0; i < links.length && !result.hasMessages(); i++) {
            result = connection.execute2("DELETE FROM " + links[i] + " WHERE fUser_ID=" + id, false);
         }
         if (!result.hasMessages()) {
            result = connection.execute2("DELETE FROM tUser WHERE fID=" + id, true);
         }
         if (result.hasMessages()) {
            connection.rollback();
         } else {
            connection.commit();
         }
         connection.setAutoCommit(true);
      }
      return result;
   }

   /**
    * Refuses a password change whose old password (query, hashed like the password) does not match
    * the stored one; a user without a password needs none.
    */
   private Result checkOldPassword(DatabaseConnection connection, TableDefinition user) {
      String sql = "SELECT fPassword FROM tUser WHERE fID=?";
      PreparedStatement ps = null;
      Result result = new Result();
      String stored = null;
      try {
         ps = connection.prepareStatement(sql);
         ps.setInt(1, user.kind);
         ResultSet rs = ps.executeQuery();
         stored = rs.next() ? StringUtils.toTrimmedString(rs.getString(1)) : null;
         rs.close();
      } catch (SQLException e) {
         result = DatabaseConnection.errorResult(0L, sql, e);
      }
      result = closeStatement(ps, result);
      if (!result.hasMessages() && stored != null && stored.length() > 0 && !stored.equalsIgnoreCase(user.query.trim())) {
         assignColumn(result, "X6User02");
         result.type = 11;
      }
      return result;
   }

   /**
    * Marks the user's row as logged on: it is locked for the user (renewed and released through
    * lockObject) and holds the time and client of the logon.
    */
   private Result markLogon(DatabaseConnection connection, int id, String user, String host) {
      String sql = "UPDATE tUser SET fLockUser=?,fLockDate=?,fLockTime=?,fLastLogon=?,fLogonTime=?,fClientIP=?,fClientName=? WHERE fID=?";
      PreparedStatement ps = null;
      Result result;
      long now = System.currentTimeMillis();
      try {
         ps = connection.prepareStatement(sql);
         setStringParam(ps, user, 1);
         ps.setInt(2, super.currentDay());
         ps.setInt(3, super.currentSecondOfDay());
         setDateParamInternal(ps, now, 4, false);
         setStringParam(ps, new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(now)), 5);
         setStringParam(ps, host, 6);
         setStringParam(ps, host, 7);
         ps.setInt(8, id);
         result = connection.executeUpdateStatement(ps, sql, true);
      } catch (SQLException e) {
         result = DatabaseConnection.errorResult(0L, sql, e);
      }
      return closeStatement(ps, result);
   }

   /**
    * The logon lock of a user's row: only its own user renews (relock) or releases (unlock) it.
    */
   public final Result lockObject(DatabaseConnection connection, int id, String user, boolean unlock, boolean relock) {
      return super.lockRowById(connection, "tUser", id, user, unlock, relock);
   }

   /**
    * The user is logged on when the lock of its row is live; the user of the result is then set.
    */
   public final Result checkLockedObject(DatabaseConnection connection, int id, String user) {
      return super.getLockInfo(connection, "tUser", id, user, true);
   }

   /**
    * Counts what refers to a user: 46 the measures the user is responsible for, directly or
    * through one of the user's participants; 86 the user's skills; any other value all references
    * (access rights, participants, groups, skills, measures, auditors, mailing lists).
    */
   public final Result countSets(DatabaseConnection connection, int id, int item) {
      String measures = "(SELECT COUNT(*) FROM tMeasure WHERE tMeasure.fResponsibleUser=tUser.fName"
            + " OR tMeasure.fResponsibleParticipant_ID IN (SELECT fParticipant_ID FROM tUserParticipant WHERE fUser_ID=tUser.fID))";
      String count;
      if (item == 46) {
         count = measures;
      } else if (item == 86) {
         count = "(SELECT COUNT(*) FROM tUserResource WHERE fUser_ID=tUser.fID)";
      } else {
         StringBuffer all = new StringBuffer(measures);
         String[] byId = {"tProcessNodeACL", "tUserParticipant", "tUserGroupUser", "tUserResource"};
         String[] byLogin = {"tAuditor", "tProcessMailingList", "tDocumentMailingList", "tProcessReleaseUser"};
         for (int i = 0; i < byId.length; i++) {
            all.append("+(SELECT COUNT(*) FROM ").append(byId[i]).append(" WHERE fUser_ID=tUser.fID)");
         }
         for (int i = 0; i < byLogin.length; i++) {
            all.append("+(SELECT COUNT(*) FROM ").append(byLogin[i]).append(" WHERE fUser=tUser.fName)");
         }
         count = all.toString();
      }
      return connection.queryWithCount("SELECT " + count + " FROM tUser WHERE fID=" + id);
   }

   /**
    * Where a user is named (by login) as responsible: 65 the processes (also as their owner or
    * customer), 30 the key figures, 6 the documents, 59 the activities (through their risks), 46
    * the measures, 10 the resources, 44 the auditors; other kinds give an empty list.
    */
   public final Result getWhereUsed(DatabaseConnection connection, int id, int languageId, int kind) {
      String user = "AND tUser.fID=? AND tUser.fName=";
      if (kind == 65) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, 65, ",tProcess,tUser", "0") + "AND tProcess.fID=vProcess.fID "
               + "AND tUser.fID=? AND tUser.fName IN (tProcess.fResponsibleUser,tProcess.fProcessOwnerUser,tProcess.fProcessCustomerUser)", id);
      }
      if (kind == 30) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, 30, ",tKeyFigure,tUser", "0") + "AND tKeyFigure.fID=qKeyFigure.fID " + user + "tKeyFigure.fResponsibleUser", id);
      }
      if (kind == 6) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, 6, ",tDocument,tUser", "0") + "AND tDocument.fID=vDocument.fID " + user + "tDocument.fResponsibleUser", id);
      }
      if (kind == 59) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, 59, ",tActivityRisc,tUser", "0") + "AND tActivity.fID=tActivityRisc.fActivity_ID " + user + "tActivityRisc.fResponsibleUser", id);
      }
      if (kind == 44) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, 44, ",tUser", "0") + "WHERE tUser.fID=? AND tUser.fName=tAuditor.fUser", id);
      }
      if (kind == 46 || kind == 10) {
         return entries.getQuery(connection, SearchResultMapper.buildSelect(languageId, kind, ",tUser", "0") + user + (kind == 46 ? "tMeasure" : "tResource") + ".fResponsibleUser", id);
      }
      return new Result(new ChildList(null));
   }

   /**
    * The open tasks of the start page: the measures of the user and of the user's participants.
    */
   private Result openTasks(DatabaseConnection connection, int id, String user, int languageId) {
      Result result = connection.queryList("SELECT fParticipant_ID FROM tUserParticipant WHERE fUser_ID=" + id);
      if (!result.hasMessages()) {
         StringBuffer groups = new StringBuffer();
         Vector rows = result.getRows();
         for (int i = 0, n = rows == null ? 0 : rows.size(); i < n; i++) {
            groups.append(i > 0 ? "," : "").append(StringUtils.toInt(rows.elementAt(i)));
         }
         result = new MeasureQuery(source).queryMeasures(connection, languageId, user, groups.toString());
      }
      if (!result.hasMessages()) {
         result.data = new ChildList(result.getRowsArray());
      }
      return result;
   }

   /**
    * The mails of the start page: those not sent yet that the user sends or receives, in the
    * columns of the mail history (TreeNodeMapper; the kind follows from the object of the mail).
    */
   private Result unsentMails(DatabaseConnection connection, String user, int languageId) {
      String login = StringUtils.toSqlString(user);
      Result result = connection.executeQueryWithMode("SELECT -1,tMail.fID,tMail.fSendDate,tMail.fIsSent,tMail.fReSendDate,"
            + "tMail.fIsReSent,tMail.fSenderName,tMail.fSubject,tMonitoringObject_T.fShortText,tTargetDateType_T.fShortText,"
            + "tUserAction_T.fShortText,NULL,0,0,tMail.fProcess_ID,tMail.fDocument_ID,tMail.fKeyFigure_ID,tMail.fAudit_ID,"
            + "tMail.fMeasure_ID FROM tMail,tMonitoringObject,tMonitoringObject_T,tTargetDateType,tTargetDateType_T,tUserAction,"
            + "tUserAction_T WHERE tMonitoringObject.fID=tUserAction.fMonitoringObject_ID+tTargetDateType.fMonitoringObject_ID"
            + " AND tMonitoringObject.fID=tMonitoringObject_T.fID AND tMonitoringObject_T.fLanguage_ID=" + languageId
            + " AND tTargetDateType.fID=tMail.fTargetDateType_ID AND tTargetDateType.fID=tTargetDateType_T.fID"
            + " AND tTargetDateType_T.fLanguage_ID=" + languageId + " AND tUserAction.fID=tMail.fUserAction_ID"
            + " AND tUserAction.fID=tUserAction_T.fID AND tUserAction_T.fLanguage_ID=" + languageId + " AND tMail.fIsSent=0"
            + " AND (tMail.fSenderUser=" + login + " OR tMail.fID IN (SELECT fMail_ID FROM tMailRecipient WHERE fUser=" + login
            + ")) ORDER BY fSendDate", new TreeNodeMapper(source), false, false, false);
      if (!result.hasMessages()) {
         result.data = new ChildList(result.getRowsArray());
      }
      return result;
   }

   /**
    * SHA-1 hex of login and password, as the user import stores it.
    */
   static String hash(String user, String password) {
      try {
         return Sha1Hex.sha1Hex((StringUtils.toStringOrEmpty(user) + StringUtils.toStringOrEmpty(password)).getBytes());
      } catch (java.security.NoSuchAlgorithmException e) {
         Logger2.getInstance().logThrowable(e, 4);
         return "";
      }
   }

   private static String fullName(Vector row) {
      String first = (String) row.elementAt(3), last = (String) row.elementAt(4);
      StringBuffer name = new StringBuffer();
      if (first != null) {
         name.append(first.trim());
      }
      if (last != null && last.trim().length() > 0) {
         name.append(name.length() > 0 ? " " : "").append(last.trim());
      }
      return name.toString();
   }
}
