package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for object stores working on database tables. It provides
 * default implementations of the object operations and helpers for locking,
 * text tables and statement parameters.
 */
public abstract class AbstractDbObjectStore extends AbstractRowMapper {

/***********************************************************************
  Protected constructor
 ***********************************************************************/

    /**
     * Creates a new AbstractDbObjectStore with the specified language
     * settings.
     *
     * @param  source  the settings
     */
    protected AbstractDbObjectStore (LanguageSettings source)
    {
        super (source);
    } //AbstractDbObjectStore()


/***********************************************************************
  Overridable methods
 ***********************************************************************/

    /**
     * Returns the name of the kind of objects stored by this object store. The
     * string is put into error messages as the first argument.
     *
     * @return  the kind of objects
     */
    protected abstract String getEntityName ();


/***********************************************************************
  Object operations
 ***********************************************************************/

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result getObject (DatabaseConnection connection, int objectId, int version, String userName, String userPassword, boolean needEditMode)
    {
        logError ("Could not get an object");
        return failWithCode ("X6Mapp49");
    } //getObject()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result getViewObject (DatabaseConnection connection, int objectId, int version, boolean getImages, boolean noData, boolean compare, boolean noHistory, String userName, boolean needEditMode)
    {
        logError ("Could not get a view-object");
        return failWithCode ("X6Mapp49");
    } //getViewObject()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result updateDndData (DatabaseConnection connection, int requestLanguage, int sessionLanguage, int baseVersion, int offset, int recursive, String objects)
    {
        logError ("Could not update dnd-data");
        return failWithCode ("X6Mapp52");
    } //updateDndData()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result getSpecificData (DatabaseConnection connection, String[] userData, boolean allLanguages)
    {
        logError ("Could not get specific data");
        return failWithCode ("X6Mapp14");
    } //getSpecificData()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result checkObject (DatabaseConnection connection, Persistable object)
    {
        logError ("Could not check object " + (object));
        return failWithCode ("X6Mapp46");
    } //checkObject()

    /**
     * Saves the specified LocalizedEntity. If its ID is negative, the object
     * is inserted, otherwise its texts are saved. On success the result's data
     * property holds the object's ID.
     * <p>
     * If the object is not a LocalizedEntity, a failure result is returned.
     *
     * @param  connection   the database connection
     * @param  object       the object to save
     * @return              the result of the operation
     */
    public Result saveObject (DatabaseConnection connection, Persistable object)
    {
        Result result;
        if (object instanceof LocalizedEntity) {
            LocalizedEntity localized = (LocalizedEntity)object;
            // save within a transaction
            synchronized (this) {
                // The insert or text save and its commit or rollback form one transaction.
                // synchronized serializes them for this store instance, and auto-commit is
                // switched back on afterwards.
                connection.setAutoCommit (false);
                // A negative ID marks an object that is not yet in the database.
                if (localized.id < 0)
                    result = insertObject (connection, localized);
                else
                    result = saveTexts (connection, localized);
                // Any message counts as failure and rolls back every statement of the insert or
                // save.
                if (result.hasMessages())
                    connection.rollback();
                else {
                    connection.commit();
                    // The ID is read after the operation, so a newly inserted object reports the
                    // ID it received during the insert.
                    result.data = ExceptionFactory.getInstance().box (localized.id);
                }
                connection.setAutoCommit (true);
            }
        } else {
            logError ("Could not save object " + object);
            result = new Result();
            assignColumn (result, "X6SaveP00");
            result.addMessageWithFirstArg (String.valueOf (object));
            result.type = (byte)21;
        }
        return result;
    } // saveObject()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result checkLockedObject (DatabaseConnection connection, int objectId, String userName)
    {
        logError ("Could not check locked object");
        return failWithCode ("X6Mapp47");
    } //checkLockedObject()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result countSets (DatabaseConnection connection, int objectId, int noSets)
    {
        logError ("Could not count sets");
        return failWithCode ("X6Mapp00");
    } //countSets

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result deleteObject (DatabaseConnection connection, int objectId, String userName)
    {
        logError ("Could not delete object " + objectId);
        return failWithCode ("X6Mapp26");
    } //deleteObject()

    /**
     * Returns all objects in the database. On success the result's data
     * property holds a ChildList with the rows read, completed by the data of
     * the second level entities. If rights are checked and a lock ID is given,
     * the result's user property receives the lock information of the
     * tLockTable row with that ID.
     */
    public Result getAllObjects (DatabaseConnection connection, int sessionLanguage, String userName, boolean checkRights, int lockId)
    {
        Result result;

        // read all objects in the session language
        String query = readColumn (sessionLanguage, -1);
        if (query == null) {
            logError ("Could not get all objects");
            result = failWithCode ("X6Mapp12");
        } else {
            int noSets = getSetCount (checkRights);
            // Read rights are checked on the main query only when there are no second level
            // entities; otherwise checkRights is passed to each child query instead.
            boolean checkRead = (noSets == 0) && checkRights;
            result = connection.executeQueryWithMode (query, this, false, false, checkRead);

            if (!result.hasMessages()) {
                ChildList returnedData = new ChildList (result.getRowsArray());

                // mark the entries returned by the status query as selected
                query = returnedData.childCount() < 1 ? null : getOwnerName();
                // The status query runs only when rows were returned.
                if (query != null) {
                    Result status = connection.queryList (query);
                    // A failed status query becomes the result and no child is read; since it
                    // holds messages, data is not set below.
                    if (status.hasMessages()) {
                        result = status;
                        noSets = 0;
                    }
                    Vector<?> list = status.getRows();
                    int rows = list == null ? 0 : list.size();
                    for (int i = 0; i < rows; i++) {
                        // Each status row holds an object ID. The entry found under it with offset
                        // 0 is marked selected when it is Selectable; other values are ignored.
                        Object set = returnedData.getValue (StringUtils.toInt (list.elementAt (i)), 0);
                        if (set instanceof LocalizedEntity)
                            ((LocalizedEntity)set).setSelected (true);
                    }
                }

                if (returnedData.childCount() < 1)
                    noSets = 0;

                for (int i = 0; i < noSets; i++) {
                    // A null reader skips that index without an error.
                    AbstractRowMapper reader = getChild (i);
                    if (reader == null)
                        continue;

                    query = reader.readColumn (sessionLanguage, -1);
                    Result childResult = connection.executeQueryWithMode (query, reader, false, false, checkRights);
                    // The first failing child query ends the loop and becomes the result.
                    // Otherwise the child rows are grouped and handed to the objects that
                    // returnedData holds for their keys, with i as the entity index.
                    if (childResult.hasMessages()) {
                        result = childResult;
                        break;
                    } else
                        forEachGroup (childResult, returnedData, i);
                }

                if (!result.hasMessages())
                    result.data = returnedData;
            }

            // read the lock information, if everything went well
            if (!result.hasMessages() && checkRights && lockId > -1) {
                // This goes through lockRow without unlock or relock, so it takes the lock on the
                // tLockTable row for userName when the row is free. tmp.user is set only when a
                // live lock already exists, and it then names the holder.
                Result tmp = lockRowById (connection, "tLockTable", lockId, userName, false, false);
                if (tmp.hasMessages())
                    result = tmp;
                else
                    result.user = tmp.user;
            }
        }
        return result;
    } //getAllObjects()

    /**
     * Reads the specified object in the specified language.
     */
    public Result getObjectFor (DatabaseConnection connection, int objectId, int languageId)
    {
        String query = readColumn (languageId, objectId);
        if (query == null) {
            logError ("Could not get object " + objectId + " for " + getColumnName (languageId));
            return failWithCode ("X6Mapp42");
        } else {
            return connection.executeQueryWithMode (query, this, true, false, true);
        }
    } //getObjectFor()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result getWhereUsed (DatabaseConnection connection, int objectId, int version, int maxRows)
    {
        logError ("Could not get where-used for " + objectId);
        return failWithCode ("X6Mapp50");
    } //getWhereUsed()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result lockObject (DatabaseConnection connection, int objectId, String userName, boolean flag, boolean updateState)
    {
        logError ("Could not lock object");
        return failWithCode ("X6Mapp48");
    } //lockObject()

    /**
     * Not implemented: logs an error and returns a failure result.
     */
    public Result undeleteObject (DatabaseConnection connection, int objectId, short objectType)
    {
        logError ("Could not undelete object");
        return failWithCode ("X6Mapp51");
    } //undeleteObject()


/***********************************************************************
  Helper methods
 ***********************************************************************/

    /**
     * Inserts one row per language of the tLanguage table into the specified
     * text table, using the statement
     * <pre>
     *     INSERT INTO <i>tablename</i> (fID,fLanguage_ID,fLID) VALUES (?,?,?)</pre>
     *
     * @param  connection  the database connection to use for the operation
     * @param  objectId    the object ID
     * @param  tableName   the table name
     * @return             the result of the operation
     * @see                #insertLanguageRows
     */
    public final Result insertTranslations (DatabaseConnection connection, int objectId, String tableName)
    {
        return insertLanguageRows (connection, objectId, tableName,
            "INSERT INTO " + tableName + " (fID,fLanguage_ID,fLID) VALUES (?,?,?)");
    } //insertTranslations()

    /**
     * Executes the specified statement once for every language of the
     * tLanguage table. The statement's parameters are the object ID, the
     * language ID and the next free fLID value of the table. If the execution
     * fails, it is retried with a newly read fLID value, up to five attempts
     * per language.
     *
     * @param  connection  the database connection to use for the operation
     * @param  objectId    the object ID
     * @param  tableName   the table name
     * @param  statement   the SQL statement to execute
     * @return             the result of the operation
     * @see                #insertTranslations
     */
    protected final Result insertLanguageRows (DatabaseConnection connection, int objectId, String tableName, String statement)
    {
        // retrieve active languages
        Result result = connection.queryList ("SELECT fID FROM tLanguage");
        if (!result.hasMessages()) {
            String query = "SELECT MAX(fLID) FROM " + tableName;
            PreparedStatement ins = null;
            Vector<?> list = result.getRows();
            // An empty language list inserts nothing and returns the successful language query.
            int rows = list == null ? 0 : list.size();

            try {
                ins = connection.prepareStatement (statement);
                // The object ID is bound once. Bound parameters stay in effect across executions,
                // so only the language and fLID change per row.
                ins.setInt (1, objectId);
                for (int i = 0; i < rows; i++) {
                    int session = StringUtils.toInt (list.elementAt (i));
                    ins.setInt (2, session);

                    // insert the row for the language, retrying with a new
                    // letter ID if the insert fails
                    for (int j = 4; j >= 0; j--) {
                        // Up to five attempts per language. MAX(fLID) is read again before each
                        // attempt, so a value taken by another insert in the meantime is not tried
                        // twice.
                        result = connection.queryList (query);
                        // A failed MAX query ends the attempts for this language, and the check
                        // after the inner loop then stops the whole loop with that result.
                        if (result.hasMessages())
                            break;

                        // execute a statement
                        ins.setInt (3, Math.max (1, StringUtils.toInt (result.firstValue()) + 1));
                        result = connection.executeUpdateStatement (ins, statement, true);

                        if (!result.hasMessages()) // update OK
                            break;
                    } // for j

                    // stop if the insert failed
                    if (result.hasMessages())
                        break;
                } // for i

            } catch (SQLException e) {
                result = DatabaseConnection.errorResult (0L, statement, e);
            }
            // The statement is closed on every path, including after an exception. A close failure
            // replaces only a result that holds no error yet.
            result = closeStatement (ins, result);
        }
        return result;
    }//insertLanguageRows()

    /**
     * Creates and returns a failure Result by assigning a message with the
     * specified error code and the entity name as its first argument.
     *
     * @param  errorId  the error code
     * @return          the created Result
     */
    public final Result failWithCode (String errorId)
    {
        Result result = new Result();
        assignColumn (result, errorId);
        result.addMessageWithFirstArg (getEntityName());
        result.type = (byte)21;
        return result;
    } //failWithCode()


/***********************************************************************
  Methods for use by derived classes
 ***********************************************************************/

    /**
     * Returns the count of second level entities associated with the objects
     * of this store. This implementation returns <code>0</code>.
     *
     * @param  checkRights  whether the access rights should be checked (not
     *                      used in this implementation)
     * @return              the number of second level entities
     */
    protected int getSetCount (boolean checkRights)
    {
        return 0;
    } //getSetCount()

    /**
     * Returns the reader for the n-th second level entities. This
     * implementation returns <code>null</code>.
     *
     * @param  index  the zero-based index into the set of second level
     *                entities
     * @return        the reader for the second level entities, or
     *                <code>null</code>
     */
    protected AbstractRowMapper getChild (int index)
    {
        return null; // object store has no children
    } //getChild()

    /**
     * Called once per group of rows read for a second level entity. This
     * implementation does nothing.
     */
    protected void onVisit (Object set, int setIndex, int setSize)
    {
    } //onVisit()

    /**
     * Called after onVisit for each single value of the group. This
     * implementation does nothing.
     */
    protected void onVisitPair (Object set, Object value, int setIndex,
                                int itemIndex)
    {
    } //onVisitPair()

    /**
     * Returns a query whose rows hold the IDs of the objects to be marked as
     * selected in getAllObjects. This implementation returns
     * <code>null</code>.
     *
     * @return    an SQL statement, or <code>null</code>
     */
    protected String getOwnerName ()
    {
        return null;
    } //getOwnerName()

    /**
     * Inserts the specified object into the database. This implementation
     * logs an error and returns a failure result; derived classes override it
     * because it is called by the saveObject method.
     *
     * @param  connection  the database connection to use for the operation
     * @param  obj         the object to insert
     * @return             the result of the operation
     */
    protected Result insertObject (DatabaseConnection connection, LocalizedEntity obj)
    {
        logError ("Could not insert object " + obj);
        return failWithCode ("X6Inser00");
    } //insertObject()

    /**
     * Saves the texts associated with the specified object into the table
     * named &quot;t&quot; followed by the entity name, after checking that the
     * object has not been deleted.
     *
     * @param  connection  the database connection to use for the operation
     * @param  obj         the object to save
     * @return             the result of the operation
     */
    protected Result saveTexts (DatabaseConnection connection,
                                LocalizedEntity obj)
    {
        String tableName = "t" + getEntityName();

        // fail if the object has been deleted
        Result result = deleteElement (connection, tableName, obj.id, false);
        // deleteElement only checks the row. It assigns a message when the row is marked deleted
        // or missing and changes nothing, so texts are written only for a live row.
        return result.hasMessages() ? result :
            updateTexts (connection, obj, "t" + getEntityName());
    } //saveTexts()

    /**
     * Returns the specified text or, if it is null and the language ID
     * differs from the base language, the short text of the base language
     * read from the specified table.
     *
     * @param  connection  the database connection to use for the operation
     * @param  text        the original text
     * @param  tableName   the table from which a default text is read
     * @param  objectId    the ID of the object
     * @param  languageId  the ID of the requested language
     * @return             the text, or a default text
     */
    protected final String getShortTextFor (DatabaseConnection connection, String text, String tableName, int objectId, int languageId)
    {
        String result = text;
        // A fallback is read only for a null text in a language other than the base language; any
        // other text is returned as given.
        if (result == null) {
            int base = getLanguageId();
            if (languageId != base) {
                String query = "SELECT fShortText FROM " + tableName +
                               " WHERE fID=" + objectId + " AND fLanguage_ID=" + base;
                result = StringUtils.toTrimmedString (connection.queryList (query).firstValue());
            }
        }
        return result;
    } //getShortTextFor()

    /**
     * Returns the authorization string of the specified user, merged with the
     * authorizations of all of the user's groups. Results are cached.
     * <p>
     * If reqUserId is <code>true</code>, the data property holds an array
     * with the user ID at [0] and the authorization string at [1]; otherwise
     * it holds the authorization string.
     *
     * @param  connection   the database connection to use for the operation
     * @param  userName     a user name
     * @param  reqUserId    whether the user ID should be returned along with
     *                      the authorization
     * @param  clearBuffer  whether the cached authorization should be
     *                      discarded
     * @return              a Result containing the authorization data
     */
    protected final Result lookupUser (DatabaseConnection connection, String userName, boolean reqUserId, boolean clearBuffer)
    {
        Result result;
        Serializable data;	// the result data
        String auth = null;		// the authorization string

        // With clearBuffer the cached entry is removed and the cache is not consulted, so the
        // authorization is read again and cached anew.
        if (clearBuffer)
            source.setTranslation (userName, null, -1);
        else
            auth = source.translations.getProperty (userName);

        if (auth == null) {
            // not cached: read from the database and cache the result
            String query = "SELECT tUser.fID,tAuthority.fAuthorization FROM tUser,tAuthority WHERE tUser.fName=" +
                           StringUtils.toSqlString (userName) + " AND tUser.fAuthority_ID=tAuthority.fID";
            result = connection.query (query);
            if (!result.hasMessages()) {
                Vector<?> list = result.getRows();
                // An unknown user name yields no rows; the result gets a message and type 11 and
                // carries no authorization.
                if (list == null || list.isEmpty()) {
                    assignColumn (result, "X1WUser00");
                    result.type = 11;
                } else {
                    Vector<?> row = (Vector<?>)list.elementAt (0);
                    int userId = StringUtils.toInt (row.elementAt (0));

                    // merge the authorizations of all groups of the user
                    // character by character, keeping the higher character
                    query = "SELECT tAuthority.fAuthorization FROM tAuthority,tUserGroup,tUserGroupUser WHERE tAuthority.fID=tUserGroup.fAuthority_ID " +
                            "AND tUserGroup.fIsDeleted=0 AND tUserGroup.fID=tUserGroupUser.fUserGroup_ID " +
                            "AND tUserGroupUser.fUser_ID=" + userId;
                    Result groups = connection.queryList (query);
                    // If reading the groups fails, that result is returned and nothing is cached.
                    if (groups.hasMessages()) {
                        result = groups;
                    } else {
                        // The user's own authority string is the starting value, and each group
                        // string is merged into it position by position.
                        StringBuffer authBuf = new StringBuffer (StringUtils.toStringOrEmpty (row.elementAt (1)));
                        list = groups.getRows();
                        int auths = list == null ? 0 : list.size();
                        for (int i = 0; i < auths; i++) {
                            String add = StringUtils.toStringOrEmpty (list.elementAt (i));
                            // A longer group string first extends the buffer with its extra
                            // characters, so every position of add exists in authBuf before the
                            // comparison.
                            if (add.length() > authBuf.length())
                                authBuf.append (add.substring (authBuf.length()));
                            // Each position keeps the higher character. Example: the user's "1020"
                            // merged with a group's "00031" becomes "10201" after extending and
                            // "10231" after taking the maximum; a shorter group string "21" would
                            // instead give "2120".
                            for (int j = 0; j < add.length(); j++)
                                authBuf.setCharAt (j, (char)Math.max (authBuf.charAt (j), add.charAt (j)));
                        } // for i

                        auth = authBuf.toString();
                        // Caches the merged string together with the user ID under the user name;
                        // the cache-hit branch below reads both back without a query.
                        source.setTranslation (userName, auth, userId);
                        data = reqUserId ? new String[] {String.valueOf (userId), auth} : auth;
                        result.data = data;
                    }
                }
            }
            return result;
        } else {
            // retrieve the userId and auth from the cache
            if (reqUserId) {
                // On a cache hit the user ID comes from translationIndexes, as stored by
                // setTranslation.
                data = new String[2];
                ((String[])data)[0] = String.valueOf (StringUtils.toInt ((Object)source.translationIndexes.getProperty (userName)));
                ((String[])data)[1] = auth;
            } else
                data = auth;
            return new Result (data);
        }
    } //lookupUser()

    /**
     * Saves binary data into the tBinaryData table. If the image has an ID,
     * the existing record is updated; otherwise a new record is inserted.
     *
     * @param  connection  the database connection to use for the operation
     * @param  image       the ImageSource from which data should be written
     * @return             the result of the operation, or <code>null</code>
     *                     if there is nothing to write
     */
    protected final Result saveBinaryData (DatabaseConnection connection, ImageSource image)
    {
        Result result = null;
        // A null connection or image, or a height of 0 or less, writes nothing and returns null.
        int size = connection == null || image == null ? 0 :
                   image.getHeight();
        if (size > 0) {
            byte inserting;
            int imageId = image.getWidth();
            String query;
            // A positive value from getWidth is used as the ID of an existing row to update;
            // otherwise a new row is inserted.
            if (imageId > 0) {
                inserting = 1;
                query = "UPDATE tBinaryData SET fSize=?,fData=? WHERE fID=?";
            } else {
                inserting = 0;
                query = "INSERT INTO tBinaryData (fID,fSize,fData) VALUES (?,?,?)";
            }
            PreparedStatement statement = null;
            InputStream stream = null;
            try {
                statement = connection.prepareStatement (query);
                if (inserting == 1) {
                    statement.setInt (1, size);
                    stream = image.openStream();
                    statement.setBinaryStream (2, stream, size);
                    statement.setInt (3, imageId);
                    // The update result carries the existing ID, as the insert path carries its
                    // new one.
                    result = connection.executeUpdateStatement (statement, query, true);
                    if (!result.hasMessages())
                        result.data = ExceptionFactory.getInstance().box (imageId);
                } else {
                    statement.setInt (2, size);
                    stream = image.openStream();
                    statement.setBinaryStream (3, stream, size);
                    // Parameter 1 of the insert is left to executeStatement, which binds a new ID
                    // derived from the maximum fID of tBinaryData.
                    result = executeStatement (connection, "tBinaryData",
                                               statement, query, null);
                }
            } catch (SQLException e) {
                result = DatabaseConnection.errorResult (0L, query, e);
            }
            result = closeStatement (statement, result);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger2.getInstance().logThrowable (e, 4);
                }
            }
        }
        return result;
    } //saveBinaryData()

    /**
     * Locks, unlocks or relocks a row of the specified database table. When
     * locking, the lock information is read first; if the row is locked, that
     * result is returned. A lock is taken only if the row is not locked or
     * its lock is older than ten minutes.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  keyName     the name of the ID field
     * @param  keyValue    the ID of the row
     * @param  userName    the name of the user
     * @param  unlock      whether the lock should be released
     * @param  relock      whether the user's lock should be renewed
     * @return             the result of the operation
     */
    protected final Result lockRow (DatabaseConnection connection, String tableName, String keyName, int keyValue, String userName, boolean unlock, boolean relock)
    {
        Result result;
        // Unlock and relock skip the lock check. Their UPDATE matches only rows whose fLockUser is
        // this user, so only the holder can release or renew a lock.
        if (unlock || relock)
            result = null;
        else {
            // When locking, any live lock counts, including one held by the same user, because
            // anyUser is true. A second lock call by the holder therefore returns the lock
            // information instead of renewing it; renewing goes through relock.
            result = getLockInfo (connection, tableName, keyName, keyValue,
                                  userName, true);
            if (result != null && result.user != null)
                return result; // object is locked
        }

        int today = currentDay ();
        int now = currentSecondOfDay ();
        StringBuffer buf = new StringBuffer (256);
        buf.append ("UPDATE ");
        buf.append (tableName);
        buf.append (" SET fLockUser=?,fLockDate=?,fLockTime=? WHERE ");
        buf.append (keyName);
        if (unlock || relock) {
            buf.append ("=? AND fLockUser=?");
        } else {
            // lock only if the row is unlocked or its lock has expired
            buf.append ("=? AND (fLockUser IS NULL OR fLockDate IS NULL OR fLockTime IS NULL OR (fLockDate*86400+fLockTime)<");
            // Lock times are compared as seconds, in long arithmetic so that the day times 86400
            // cannot overflow an int. Example: day 20000 at second 3600 gives 20000*86400+3600-600
            // = 1728003000; the row is taken over only when its own fLockDate*86400+fLockTime is
            // below that, that is, when the lock is older than 600 seconds (ten minutes).
            buf.append (today * 86400L + now - 600L);
            buf.append (')');
        }
        String query = buf.toString();

        PreparedStatement statement = null;
        // Serializes the lock updates issued through this store instance. The statement is closed
        // inside the block on every path, including after an exception.
        synchronized (this) {
            try {
                statement = connection.prepareStatement (query);
                setStringParam (statement, userName, 1);
                statement.setInt (2, today);
                // Unlocking writes a null lock time. The user and date are still written, and the
                // lock condition of the UPDATE treats a null time as unlocked.
                if (unlock)
                    statement.setNull (3, Types.INTEGER);
                else
                    statement.setInt (3, now);
                statement.setInt (4, keyValue);
                // Parameter 5 exists only in the unlock and relock form of the statement, which
                // adds the fLockUser=? condition.
                if (unlock || relock)
                    setStringParam (statement, userName, 5);
                result = connection.executeUpdateStatement (statement, query, true);

                if (result.hasMessages())
                    Logger2.getInstance().logMessage ((unlock ? "Unlock for " : relock ? "Relock for " : "Lock for ") + tableName + ", id " + keyValue + " and user " + userName + " failed", 3);
            } catch (SQLException e) {
                result = DatabaseConnection.errorResult (0L, query, e);
            }

            // close statement and return
            return closeStatement (statement, result);
        }
    } //lockRow()

    /**
     * Locks, unlocks or relocks a row identified by its fID field.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  keyValue    the ID of the row
     * @param  userName    the name of the user
     * @param  unlock      whether the lock should be released
     * @param  relock      whether the user's lock should be renewed
     * @return             the result of the operation
     * @see                #lockRow
     */
    protected final Result lockRowById (DatabaseConnection connection, String tableName, int keyValue, String userName, boolean unlock, boolean relock)
    {
        return lockRow (connection, tableName, "fID", keyValue, userName,
                        unlock, relock);
    } //lockRowById()

    /**
     * Updates the sort order of the specified entities. The statement is
     * executed with a short value as first and an int value as second
     * parameter for each pair of the list. The value pairs of the list are
     * executed with moreSql if it is given, otherwise with statement.
     *
     * @param  connection  the database connection to use for the operation
     * @param  ids         the pairs to write
     * @param  statement   the SQL statement to execute
     * @param  moreSql     the SQL statement for the value pairs, or
     *                     <code>null</code>
     * @return             the execution's response
     */
    public final Result saveSortOrder (DatabaseConnection connection, IntShortPairList ids, String statement, String moreSql)
    {
        Result result;
        if (ids == null) {
            logError ("Got no object to sort");
            result = failWithCode ("X6Mapp46");
        } else {
            result = new Result();
            PreparedStatement update = null;
            try {
                // The aux pairs always use statement. With both lists empty, an empty Result
                // without messages is returned.
                int count = ids.auxCount;
                if (count > 0) {
                    update = connection.prepareStatement (statement);
                    for (int i = 0; i < count; i++) {
                        update.setShort (1, ids.auxShorts[i]);
                        update.setInt (2, ids.auxInts[i]);
                        result = connection.executeUpdateStatement (update, statement, true);
                        if (result.hasMessages())
                            break;
                    } // for i
                }

                // update the value pairs
                count = ids.valueCount;
                if (!result.hasMessages() && count > 0) {

                    // use moreSql if given, otherwise statement
                    if (moreSql == null) {
                        // Without moreSql, the value pairs reuse statement, which is prepared here
                        // only if no aux pair prepared it.
                        if (update == null)
                            update = connection.prepareStatement (statement);
                    } else {
                        // With moreSql, the aux statement is closed first. A close failure on a
                        // result without errors becomes the result, and the loop below then still
                        // runs.
                        result = closeStatement (update, result);
                        update = connection.prepareStatement (moreSql);
                    }
                    for (int i = 0; i < count; i++) {
                        update.setShort (1, ids.shortValues[i]);
                        update.setInt (2, ids.intValues[i]);
                        result = connection.executeUpdateStatement (update, moreSql == null ? statement : moreSql, true);
                        if (result.hasMessages())
                            break;
                    } // for i
                } // if

            } catch (SQLException e) {
                result = DatabaseConnection.errorResult (0L, "", e);
            } // catch

            // close statement and return
            result = closeStatement (update, result);
        } // else
        return result;
    } //saveSortOrder()

    /**
     * Groups the rows of the specified result by their group key and passes
     * each group to the object that the reader returns for the key, using
     * onVisit and onVisitPair.
     *
     * @param  result      the result holding the rows
     * @param  reader      the lookup from which the objects are obtained
     * @param  offset      the index of the second level entity
     */
    protected final void forEachGroup (Result result, ValueLookup reader, int offset)
    {
        // group the set of rows in result by the fID field
        Vector<?> rows = result == null ? null : result.getRows();
        int rows1 = rows == null ? 0 : rows.size();
        // Rows must be ordered by groupKey: a group ends whenever the key changes, so equal keys
        // that are not adjacent are passed on as separate groups. id starts at -1, so the first
        // row only opens a group and nothing is flushed yet. The last group has no following key
        // change and is flushed after the loop; with no rows nothing is flushed. Example: keys
        // 5,5,7 give applyGroup for 5 over rows 0 to 2 and for 7 over rows 2 to 3.
        int id = -1;
        int pairStart = 0;
        for (int i = 0; i < rows1; i++) {
            int id2 = ((IndexedRow)rows.elementAt (i)).index;

            // group finished - perform operation
            if (id2 != id) {

                // flush data - if there is a group
                if (id > -1)
                    applyGroup (reader, id, offset, rows, pairStart, i);

                // prepare for new group
                id = id2;
                pairStart = i;
            }
        } //for(resultSet.next)

        // flush data
        if (rows1 > 0)
            applyGroup (reader, id, offset, rows, pairStart, rows1);
    } //forEachGroup()

    /**
     * Restores a deleted row by setting its fIsDeleted field to 0. If the row
     * is not deleted, the specified message is assigned to the result.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  id          the ID of the row
     * @param  errorId     the message to assign if the row is not deleted
     * @return             the result of the operation
     */
    protected final Result undeleteElement (DatabaseConnection connection, String tableName, int id, String errorId)
    {
        // The query returns a row only when the row exists and is not deleted, which is the case
        // that gets errorId.
        Result result = connection.queryList ("SELECT fIsDeleted FROM " + tableName + " WHERE fID=" + id +
                                              " AND fIsDeleted=0");
        if (!result.hasMessages()) {
            if (result.hasData (true)) {
                result.data = null;
                assignColumn (result, errorId);
                result.type = 11;
            } else {
                StringBuffer buf = new StringBuffer (128);
                buf.append ("UPDATE ");
                buf.append (tableName);
                buf.append (" SET fIsDeleted=0 WHERE fID=");
                buf.append (id);
                // This is also reached when no row with this ID exists; the UPDATE then changes
                // nothing.
                result = connection.execute2 (buf.toString(), true);
            }
        }
        return result;
    } //undeleteElement()

    /**
     * Checks whether the specified row exists and is not deleted. If it is
     * deleted, the deletion state, the actualization message and the error
     * type are assigned to the result.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  id          the ID of the row
     * @param  deleteRow   selects the message assigned for a deleted row
     * @return             the Result returned by the operation
     */
    protected final Result deleteElement (DatabaseConnection connection, String tableName, int id, boolean deleteRow)
    {
        StringBuffer buf = new StringBuffer (256);

        // check whether the object has been deleted yet
        buf.append ("SELECT fIsDeleted FROM ");
        buf.append (tableName);
        buf.append (" WHERE fID=");
        buf.append (id);
        Result result = connection.queryList (buf.toString());

        // Type 31 is the type closeStatement gives to a close failure. Such a result is returned
        // as it is, without reading a value from it.
        if (result.type == 31)
            return result; // error, returned directly to caller

        int isDeleted = StringUtils.toInt (result.firstValue());
        // A flag of 1 marks a deleted row; deleteRow only selects which of two messages is
        // assigned. A row with flag 0 returns the query result unchanged.
        if (isDeleted == 1) {
            result.data = null;
            assignColumn (result, deleteRow ? "X3DelEl00" : "X3DelEl01");
            failActualize (result);
        } else if (!result.hasData (true)) {
            assignColumn (result, "X1Eleme00");
            result.addMessageWithFirstArg (String.valueOf (id));
            result.addMessageWithSecondArg (tableName);
            result.type = (byte)21;
        }
        return result;
    } //deleteElement()

    /**
     * Deletes a record from the specified database table together with its
     * texts.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table without the _T suffix
     * @param  id          the ID of the row to delete
     */
    protected static Result deleteRecord (DatabaseConnection connection, String tableName, int id)
    {
        // The text rows in tableName_T go first; the main row is deleted only if that step
        // succeeded.
        Result result = connection.execute2 ("DELETE FROM " + tableName +
                                             "_T WHERE fID=" + id, true);
        if (!result.hasMessages()) {
            String query = "DELETE FROM " + tableName + " WHERE fID=" + id;
            result = connection.execute2 (query, true);
        }
        return result;
    } //deleteRecord()

    /**
     * Assigns the X3Actua00 message and the corresponding error type to the
     * specified result, if it is not <code>null</code>.
     *
     * @param  result  the result to mark
     */
    protected final void failActualize (Result result)
    {
        if (result != null) {
            assignColumn (result, "X3Actua00");
            result.type = 12;
        }
    } //failActualize()

    /**
     * Prepares and executes the specified insert statement, using a new ID
     * of the specified table as first parameter.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the table to which the statement applies
     * @param  statement   the SQL statement to execute
     * @return             the result of the operation
     * @see                #executeStatement
     */
    protected final Result runStatement (DatabaseConnection connection, String tableName, String statement)
    {
        PreparedStatement ins = null;
        Result result;
        try {
            ins = connection.prepareStatement (statement);
            result = executeStatement (connection, tableName, ins, statement, null);

        } catch (SQLException e) {
            result = DatabaseConnection.errorResult (0L, statement, e);
        } // catch

        // close statement and return
        return closeStatement (ins, result);
    } //runStatement()

    /**
     * Executes the specified statement with a new ID as its first parameter.
     * If a previous result with an ID is given, the next ID is tried first;
     * otherwise, or if that fails, the ID is computed from the maximum fID of
     * the table, up to five attempts. On success the data property of the
     * returned result, and of the previous result if given, holds the ID.
     *
     * @param  connection  the database connection to use for the operation
     * @param  table       the table to which the statement applies
     * @param  statement   a prepared statement that is about to be executed
     * @param  query       the SQL text of the statement
     * @param  update      a previous result holding the last ID, or
     *                     <code>null</code>
     * @return             the result of the operation
     * @throws SQLException  if a parameter could not be set
     */
    protected static Result executeStatement (DatabaseConnection connection, String table, PreparedStatement statement, String query, Result update) throws SQLException
    {
        Result result = null;
        // The previous ID is taken from update.data.
        int id = update == null ? -1 : StringUtils.toInt (update.data);
        // A non-positive previous ID, or no previous result, skips the quick attempt. Otherwise
        // the ID after the last one is tried first, so a series of inserts sharing update needs no
        // MAX query while those IDs stay free. Example: update.data 41 tries 42.
        if (id > 0) {
            // try the next ID first
            statement.setInt (1, ++id);
            result = connection.executeUpdateStatement (statement, query, true);
        }

        // Fallback when there was no quick attempt or it failed: up to five attempts, each with a
        // freshly read MAX(fID)+1 that is at least 1.
        if (result == null || result.hasMessages()) {
            for (int i = 4; i >= 0; i--) {
                result = connection.queryList ("SELECT MAX(fID) FROM " + table);
                if (!result.hasMessages()) {
                    id = Math.max (1, StringUtils.toInt (result.firstValue()) + 1);
                    statement.setInt (1, id);
                    result = connection.executeUpdateStatement (statement, query, true);
                }
                if (!result.hasMessages())
                    break;
            } // for
            if (result == null)
                result = new Result();
        } // if

        if (!result.hasMessages()) {
            result.data = ExceptionFactory.getInstance().box (id);
            // update.data is advanced to the ID just used, so the next call with the same update
            // starts from it.
            if (update != null)
                update.data = result.data;
        }
        return result;
    } //executeStatement()

    /**
     * Completes an insert: takes the new ID from the result's data, inserts
     * the language rows into the text table and saves the texts. On failure
     * the object's ID is reset to -1.
     *
     * @param  connection  the database connection to use for the operation
     * @param  result      the result of the insert
     * @param  obj         the inserted object
     * @param  tableName   the name of the table without the _T suffix
     * @return             the result of the operation
     */
    protected final Result saveTranslatedObject (DatabaseConnection connection, Result result, LocalizedEntity obj, String tableName)
    {
        if (!result.hasMessages()) {
            // The insert result's data holds the new ID. One text row per language is created
            // next, before updateTexts runs, because updateTexts only updates existing rows.
            obj.id = StringUtils.toInt (result.data);

            // insert translations
            result = insertTranslations (connection, obj.id, tableName + "_T");
            // Texts are written only when every language row was inserted. If either step fails,
            // the ID is reset to -1 so that the object again counts as not inserted.
            if (!result.hasMessages())
                result = updateTexts (connection, obj, tableName);

            // clear the id in case of error
            if (result.hasMessages())
                obj.id = -1;
        }
        return result;
    } //saveTranslatedObject()

    /**
     * Updates the short and long texts of an object in its text table
     * (the table name followed by _T), first for the object's language, then
     * for each of its translations with a known language. On success the
     * result's data property holds the object's ID.
     *
     * @param  connection  the database connection to use for the operation
     * @param  obj         the object whose texts are saved
     * @param  tableName   the name of the table to update (without _T)
     * @return             the result of the operation
     */
    protected final Result updateTexts (DatabaseConnection connection, LocalizedEntity obj,
                                        String tableName)
    {
        Result result = null;
        StringBuffer statement = new StringBuffer (128);
        statement.append ("UPDATE ");
        statement.append (tableName);
        statement.append ("_T SET fShortText=?,fLongText=? WHERE fID=? AND fLanguage_ID=?");
        String query = statement.toString();
        PreparedStatement ins = null;
        try {
            ins = connection.prepareStatement (query);
            setStringParam (ins, obj.shortText, 1);
            setStringParam (ins, obj.longText, 2);
            ins.setInt (3, obj.id);
            ins.setInt (4, getColumnIndex (obj.language));
            result = connection.executeUpdateStatement (ins, query, true);

            // update the rows of the translations with a known language
            TranslationSet texts = obj.shortTextBinaryData;
            TranslationSet longTexts = obj.longTextBinaryData;

            if (!result.hasMessages() && texts != null) {
                for (int i = 0; i < texts.getSize(); i++) {
                    TranslationEntry text = texts.entries[i];
                    // Translations whose language has no column index are skipped, not treated as
                    // errors.
                    int col = getRequiredColumnIndex (text.language, true);
                    if (col != -1) {
                        setStringParam (ins, text.text, 1);
                        // Long texts are paired with short texts by position; a missing long text
                        // at that position is written as null.
                        setStringParam (ins, longTexts != null &&
                                        i < longTexts.getSize() ? longTexts.entries[i].text : null, 2);
                        // Parameter 3, the object ID, keeps the value bound for the first update.
                        ins.setInt (4, col);
                        result = connection.executeUpdateStatement (ins, query, true);
                        if (result.hasMessages())
                            break;
                    }
                } // for
            } // if

        } catch (SQLException e) {
            result = DatabaseConnection.errorResult (0L, query, e);
        } // catch

        // close statement and return
        result = closeStatement (ins, result);
        // The ID is set only after closing, so a close failure also withholds it.
        if (!result.hasMessages())
            result.data = ExceptionFactory.getInstance().box (obj.id);
        return result;
    } // updateTexts()

    /**
     * Checks that the specified row exists and is not deleted. Otherwise the
     * X3DelPa00 message and the actualization failure are assigned.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  id          the ID of the row
     * @return             the result of the check
     */
    protected final Result checkParentExists (DatabaseConnection connection, String tableName, int id)
    {
        Result result = connection.queryList ("SELECT fID FROM " + tableName + " WHERE fID=" + id +
                                              " AND fIsDeleted=0");
        // A failed query keeps its own messages; only a successful query without rows gets the
        // X3DelPa00 message.
        if (!result.hasMessages() && !result.hasData (true)) {
            assignColumn (result, "X3DelPa00");
            failActualize (result);
        }
        return result;
    } //checkParentExists()

    /**
     * Reads the name and deletion state of a participant. For a positive
     * participant ID, the participant's short text in the specified language
     * (or else in the base language) and its deletion flag are read. Otherwise,
     * if a user name is given, the state is set if no such user exists.
     *
     * @param  connection     the database connection to use for the operation
     * @param  participantId  the participant ID
     * @param  userName       the user name
     * @param  languageId     the language ID
     * @return                the participant information, or
     *                        <code>null</code>
     * @throws SQLException   if a query fails
     */
    protected final ValueHolder getParticipant (DatabaseConnection connection, int participantId, String userName, int languageId) throws SQLException
    {
        ValueHolder info = null;
        // A positive ID reads the participant, and no matching row returns null. Otherwise only
        // the existence of the user name is checked; with neither an ID nor a name, null is
        // returned.
        if (participantId > 0) {
            Result result = connection.query ("SELECT vParticipant.fShortText,tParticipant_T.fShortText,vParticipant.fIsDeleted FROM vParticipant,tParticipant_T WHERE vParticipant.fID=" +
                                              participantId + " AND vParticipant.fLanguage_ID=" + languageId +
                                              " AND vParticipant.fID=tParticipant_T.fID" + " AND tParticipant_T.fLanguage_ID=" +
                                              getLanguageId());
            if (result.hasMessages())
                throw new SQLException (StringUtils.joinWithBr (result.messages));
            Vector<?> list = result.getRows();
            if (list != null && !list.isEmpty()) {
                Vector<?> row = (Vector<?>)list.elementAt (0);
                String text = StringUtils.toTrimmedString ((Object)row.elementAt (0));
                info = new ValueHolder (null, participantId, userName);
                // The text in the requested language wins; when it is null, the base-language
                // short text is used.
                info.text = text == null ? StringUtils.toTrimmedString (row.elementAt (1)) : text;
                info.complete = StringUtils.toInt (row.elementAt (2)) == 1;
            }
        } else if (userName != null) {
            Result result = connection.queryList ("SELECT COUNT(*) FROM tUser WHERE fName=" + StringUtils.toSqlString (userName));
            if (result.hasMessages())
                throw new SQLException (StringUtils.joinWithBr (result.messages));
            info = new ValueHolder (null, participantId, userName);
            // A user name without a tUser row marks the participant as deleted.
            info.complete = StringUtils.toInt (result.firstValue()) < 1;
        }
        return info;
    } //getParticipant()

    /**
     * Reads the lock information of a row identified by its fID field.
     *
     * @see  #getLockInfo(DatabaseConnection, String, String, int, String, boolean)
     */
    protected final Result getLockInfo (DatabaseConnection connection, String tableName, int keyValue, String userName, boolean anyUser)
    {
        return getLockInfo (connection, tableName, "fID", keyValue, userName, anyUser);
    } //getLockInfo()

    /**
     * Reads the lock information of the specified row. If the row holds a
     * lock younger than ten minutes that belongs to another user (or to any
     * user, if anyUser is set), the result's user property receives the
     * locking user's name, with the full name if known.
     *
     * @param  connection  the database connection to use for the operation
     * @param  tableName   the name of the table
     * @param  keyName     the name of the ID field
     * @param  keyValue    the ID of the row
     * @param  userName    the name of the requesting user
     * @param  anyUser     whether a lock of the requesting user counts too
     * @return             the result of the operation
     */
    protected final Result getLockInfo (DatabaseConnection connection, String tableName, String keyName, int keyValue, String userName, boolean anyUser)
    {
        Result result = connection.query ("SELECT fLockUser,fLockDate,fLockTime FROM " + tableName +
                                          " WHERE " + keyName + "=" + keyValue);
        if (!result.hasMessages()) {
            Vector<?> list = result.getRows();
            Vector<?> row = list != null && !list.isEmpty() ? (Vector<?>)list.elementAt (0) : null;
            int lockTime = row != null && row.size() > 2 ? StringUtils.toInt (row.elementAt (2)) : -1;
            String lockUser;
            // A lock is reported only when the time is positive, the user and date are not null,
            // the user name is not empty, and the lock is still inside the ten-minute window. The
            // window is the same one lockRow uses, seen from the other side: a lock exactly 600
            // seconds old still counts here, and lockRow's strict less-than does not take it over
            // either. A lock of the requesting user counts only when anyUser is set.
            if (lockTime > 0 && row.elementAt (0) != null && row.elementAt (1) != null
                    && (lockUser = StringUtils.toStringOrEmpty (row.elementAt (0))).length() > 0
                    && currentDay() * 86400L + currentSecondOfDay() - 600L <= StringUtils.toInt (row.elementAt (1)) * 86400L + lockTime
                    && (anyUser || !lockUser.equals (userName))) {
                String fullName = null;
                Vector<?> users = connection.query ("SELECT fFirstName,fFamilyName FROM tUser WHERE fName=" +
                                                    StringUtils.toSqlString (lockUser)).getRows();
                Vector<?> user;
                if (users != null && !users.isEmpty() && users.elementAt (0) instanceof Vector
                        && (user = (Vector<?>)users.elementAt (0)) != null && user.size() > 1) {
                    String firstName = StringUtils.toTrimmedString (user.elementAt (0));
                    fullName = lockUser + " (" + (firstName != null && firstName.length() > 0 ? firstName + " " : "") +
                               user.elementAt (1) + ")";
                }
                result.user = fullName == null ? lockUser : fullName;
            }
            // The query rows are dropped so that callers read only the user property; an unlocked
            // row leaves user unset.
            result.data = null;
        }
        return result;
    } //getLockInfo()

    /**
     * Reads the texts of the other languages of the specified object into
     * its translation sets.
     *
     * @param  connection  the database connection to use for the operation
     * @param  obj         the object
     * @param  tableName   the text table
     * @return             the object
     * @throws SQLException  if the query fails
     */
    protected final LocalizedEntity readTranslations (DatabaseConnection connection, LocalizedEntity obj, String tableName) throws SQLException
    {
        if (hasMultiColumns()) {
            // The object's own language is excluded, so only the other languages are read into the
            // translation sets.
            Result result = connection.query ("SELECT fLanguage_ID,fShortText,fLongText FROM " + tableName +
                                              " WHERE fID=" + obj.id + " AND fLanguage_ID<>" + getColumnIndex (obj.language));
            if (result.hasMessages())
                throw new SQLException (StringUtils.joinWithBr (result.messages));
            obj.shortTextBinaryData = readTranslationSet (result, 1);
            obj.longTextBinaryData = readTranslationSet (result, 2);
        }
        return obj;
    } //readTranslations()

    /**
     * Builds a translation set from the rows of the specified result, taking
     * the language ID from column 0 and the text from the specified column.
     * Rows of unknown languages are skipped.
     *
     * @param  result  the result holding the rows
     * @param  column  the column of the text
     * @return         the translation set, or <code>null</code> if there are
     *                 no texts
     * @throws SQLException  if the result holds an error
     */
    protected final TranslationSet readTranslationSet (Result result, int column) throws SQLException
    {
        if (result != null && result.hasMessages())
            throw new SQLException (StringUtils.joinWithBr (result.messages));
        TranslationSet set = null;
        if (hasMultiColumns()) {
            Vector<?> rows = result == null ? null : result.getRows();
            int rowCount = rows == null ? 0 : rows.size();
            int count = rowCount;
            // The first pass counts the rows with a known language so that the set is created with
            // exactly that size. The second pass skips the same rows, so index never goes past
            // count. Example: three rows, one of them in an unknown language, give a set of two.
            for (int i = 0; i < rowCount; i++) {
                if (getColumnName (StringUtils.toInt (((Vector<?>)rows.elementAt (i)).elementAt (0))) == null)
                    count--;
            }
            // When no row has a known language, null is returned rather than an empty set.
            if (count > 0) {
                set = new TranslationSet (count);
                int size = rows.size();
                int index = 0;
                for (int i = 0; i < size; i++) {
                    Vector<?> row = (Vector<?>)rows.elementAt (i);
                    String language = getColumnName (StringUtils.toInt (row.elementAt (0)));
                    if (language != null) {
                        set.entries[index] = new TranslationEntry (StringUtils.toStringOrEmpty (row.elementAt (column)), language);
                        index++;
                    }
                }
            }
        }
        return set;
    } //readTranslationSet()

    /**
     * Executes the specified statement for each translation with a known
     * language, setting the text as parameter 1 and the language as
     * parameter 3. Stops at the first failure.
     *
     * @param  connection  the database connection to use for the operation
     * @param  result      the result returned if nothing is executed
     * @param  texts       the translations, or <code>null</code>
     * @param  statement   the prepared statement
     * @param  query       the SQL text of the statement
     * @return             the result of the last execution
     */
    protected final Result saveTranslationSet (DatabaseConnection connection, Result result, TranslationSet texts, PreparedStatement statement, String query)
    {
        // Returning the given result when texts is null, or holds no known language, lets callers
        // chain this call after an earlier update.
        Result current = result;
        if (texts != null) {
            for (int i = 0; i < texts.getSize(); i++) {
                TranslationEntry text = texts.entries[i];
                int col = getRequiredColumnIndex (text.language, true);
                if (col != -1) {
                    try {
                        setStringParam (statement, text.text, 1);
                        // Parameter 3 is the language. Parameter 2 and any others must already be
                        // bound by the caller and are reused for every execution.
                        statement.setInt (3, col);
                        current = connection.executeUpdateStatement (statement, query, true);
                    } catch (SQLException e) {
                        current = DatabaseConnection.errorResult (0L, query, e);
                    }
                    if (current.hasMessages())
                        return current;
                }
            }
        }
        return current;
    } //saveTranslationSet()

    /**
     * Closes the specified statement. If closing fails, the exception is
     * logged and, unless the result already holds an error, an error result
     * is returned.
     *
     * @param  statement  the statement to close, or <code>null</code>
     * @param  result     the current result
     * @return            the result
     */
    protected static Result closeStatement (PreparedStatement statement, Result result)
    {
        Result current = result;
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                Logger2.getInstance().logThrowable (e, 4);
                // An earlier error is kept rather than replaced by the close failure; a null or
                // error-free result becomes an error result of type 31.
                if (current == null || !current.hasMessages())
                    current = new Result (e.getMessage(), (byte)31);
            }
        }
        return current;
    } //closeStatement()


/***********************************************************************
  Protected functions to bind arguments to PreparedStatements
 ***********************************************************************/

    /**
     * Sets a date value to a parameter of a PreparedStatement. Dates before
     * the cutoff are set as formatted strings, others with the calendar of
     * the language settings.
     *
     * @param  statement  the PreparedStatement, or <code>null</code>
     * @param  millis     the time in milliseconds
     * @param  parameter  the parameter index
     * @param  dummy      whether <code>Long.MIN_VALUE</code> instead of
     *                    <code>0</code> denotes an empty date
     * @throws SQLException  if the parameter cannot be set
     */
    protected final void setDateParamInternal (PreparedStatement statement, long millis, int parameter, boolean dummy) throws SQLException
    {
        if (statement != null) {
            // The empty marker is 0 by default and Long.MIN_VALUE when dummy is set; with dummy, 0
            // is an ordinary date.
            if (millis == (dummy ? Long.MIN_VALUE : 0L)) {
                statement.setNull (parameter, Types.DATE);
            } else if (millis < -6847804800000L) {
                statement.setString (parameter, StringUtils.formatDate (millis, false));
            } else {
                Date date = new Date (millis);
                // Later dates are bound with the calendar of the language settings.
                statement.setDate (parameter, date, source.gmtCalendar);
            }
        }
    } //setDateParamInternal()

    /**
     * Sets parameter 5 of the statement to the formatted time, or to SQL NULL
     * if <code>millis</code> is <code>Long.MIN_VALUE</code>.
     *
     * @param  statement  the PreparedStatement, or <code>null</code>
     * @param  millis     the time in milliseconds
     */
    protected static void setTimestampParam (PreparedStatement statement, long millis, int param) throws SQLException
    {
        if (statement != null) {
            if (millis == Long.MIN_VALUE) {
                statement.setNull (5, Types.TIME);
            } else {
                Date date = new Date (millis);
                statement.setString (5, StringUtils.getTimeFormat().format (date));
            }
        }
    } //setTimestampParam()

    /**
     * Sets an integer parameter, or SQL NULL if the value is negative.
     *
     * @param  statement  the PreparedStatement, or <code>null</code>
     * @param  number     the integer to insert
     * @param  param      the parameter index
     */
    protected static void setIntParam (PreparedStatement statement, int number, int param) throws SQLException
    {
        if (statement != null) {
            // Negative numbers mean no value, while 0 is written as 0.
            if (number < 0)
                statement.setObject (param, null, Types.INTEGER);
            else
                statement.setInt (param, number);
        }
    } //setIntParam()

    /**
     * Sets a string parameter, cut to 255 characters. An empty value is set
     * as SQL NULL.
     *
     * @param  statement  the PreparedStatement, or <code>null</code>
     * @param  text       the string to insert
     * @param  param      the parameter index
     */
    protected static void setStringParam (PreparedStatement statement, String text, int param) throws SQLException
    {
        if (statement != null) {
            // Empty text is stored as NULL, not as an empty string. Longer text is cut without
            // notice; for example, a 300-character text stores its first 255 characters.
            if (StringUtils.isBlank (text))
                statement.setObject (param, null, Types.VARCHAR);
            else if (text.length() > 255)
                statement.setString (param, text.substring (0, 255));
            else
                statement.setString (param, text);
        }
    } //setStringParam()

    /**
     * Sets a long text parameter without truncation, as a character stream
     * if supported. A null or empty value is set as SQL NULL.
     *
     * @param  statement  the PreparedStatement, or <code>null</code>
     * @param  text       the string to insert
     * @param  param      the parameter index
     */
    protected static void setTextParam (PreparedStatement statement, String text, int param) throws SQLException
    {
        if (statement != null) {
            // Null and empty text both become NULL. The length passed with the reader is the
            // text's character count.
            if (text == null || text.length() == 0)
                statement.setObject (param, null, Types.LONGVARCHAR); // setNull
            else if (StringUtils.getJavaAtLeast14())
                statement.setCharacterStream (param, new StringReader (text), text.length());
            else
                statement.setObject (param, text, Types.LONGVARCHAR); // setString
        }
    } //setTextParam()


/***********************************************************************
  Miscellaneous protected methods
 ***********************************************************************/

    /**
     * Returns the access rights of the specified user for the specified
     * process node, read from qProcessNodeUserACL. The rights are a bit set:
     * 1 reader, 2 editor, 8 releaser. If the node itself has no entry, the
     * rights of the nearest ancestor with an entry are used.
     * <p>
     * If edit rights are requested but missing, or there are no rights, a
     * failure result is returned; otherwise the data property holds the
     * rights.
     *
     * @param  connection  the database connection to use for the operation
     * @param  treeId      the ID of the process node
     * @param  languageId  the language ID
     * @param  userName    a user name
     * @param  reqEdit     whether edit rights are required
     * @return             the result of the operation, or <code>null</code>
     *                     if rights are not checked
     */
    protected final Result getAccessRights (DatabaseConnection connection, int treeId, int languageId, String userName, boolean reqEdit)
    {
        Result result = null;
        if (isLenient()) {
            String now = StringUtils.toSqlDate (System.currentTimeMillis());
            String query = "SELECT qProcessNodeUserACL.fID,qProcessNodeUserACL.fIsReader,qProcessNodeUserACL.fIsEditor,qProcessNodeUserACL.fIsChangeACL,qProcessNodeUserACL.fIsReleaser " +
                           "FROM qProcessNodeUserACL,tUser WHERE qProcessNodeUserACL.fUser_ID=tUser.fID AND tUser.fName=" + StringUtils.toSqlString (userName) +
                           " AND (qProcessNodeUserACL.fValidFrom IS NULL OR qProcessNodeUserACL.fValidFrom<=" + now +
                           ") AND (qProcessNodeUserACL.fValidTo IS NULL OR qProcessNodeUserACL.fValidTo>=" + now + ") AND qProcessNodeUserACL.fLanguage_ID=" + languageId;
            result = connection.query (query);
            Vector<?> list = result.getRows();
            Hashtable<Integer, Integer> rights = new Hashtable<Integer, Integer>();
            int row = list == null ? 0 : list.size();
            int currRights = -1;
            for (int i = 0; i < row; i++) {
                Vector<?> item = (Vector<?>)list.elementAt (i);
                int acl = StringUtils.toInt (item.elementAt (0));
                // Bit 8 is the releaser flag, bit 2 editor, bit 1 reader; column 3 does not
                // contribute. Example: reader and releaser flags set give 9.
                int newRights = 8 * StringUtils.toInt (item.elementAt (4), 0) + 2 * StringUtils.toInt (item.elementAt (2), 0)
                                + 1 * StringUtils.toInt (item.elementAt (1), 0);
                // Only rows for treeId itself form currRights, and several such rows are ORed
                // together.
                if (treeId == acl)
                    currRights = currRights == -1 ? newRights : (currRights |
                                 newRights);

                // merge the rights per node
                Integer key = ExceptionFactory.getInstance().box (acl);
                // The rights of every node are collected for the ancestor walk below. Whatever a
                // missing entry converts to, a negative value is clamped to 0 before the OR so it
                // cannot set bits.
                rights.put (key, ExceptionFactory.getInstance().box (Math.max (0, StringUtils.toInt (rights.get (key))) |
                                                                     newRights));
            } //for(rs.i)

            // The node itself has no entry, so the rights are taken from an ancestor found through
            // tProcessTree.
            if (currRights == -1)
            {
                // no entry for the node: use the nearest ancestor's rights
                query = "SELECT fProcessNode_ID,fParentProcessNode_ID FROM tProcessTree";
                result = connection.query (query);
                list = result.getRows();
                row = list == null ? 0 : list.size();
                Hashtable<Integer, Integer> tree = new Hashtable<Integer, Integer>(row);
                for (int i = 0; i < row; i++) {
                    Vector<?> next = (Vector<?>)list.elementAt (i);
                    tree.put (ExceptionFactory.getInstance().box (StringUtils.toInt (next.elementAt (0))),
                              ExceptionFactory.getInstance().box (StringUtils.toInt (next.elementAt (1))));
                }

                Integer next = ExceptionFactory.getInstance().box (treeId);
                // The walk starts at the parent, since the node itself has already been looked up.
                treeId = StringUtils.toInt (tree.get (next));
                // Stops at the first ancestor whose entry converts to 0 or more, or when the ID
                // drops to 1 or below; node 1 itself is never looked up.
                while (treeId > 1) {
                    next = ExceptionFactory.getInstance().box (treeId);
                    currRights = StringUtils.toInt (rights.get (next));
                    if (currRights > -1)
                        break;
                    treeId = StringUtils.toInt (tree.get (next));
                } //while(nodeId > 1)
            }

            result.data = null;
            // The edit check comes first, so a caller that needs edit rights gets the missing-edit
            // message even when other rights exist.
            if (reqEdit && (currRights & 2) == 0) {
                assignColumn (result, "X1Acces01");
                result.type = 11;
            } else if (currRights <= 0) {
                assignColumn (result, "X1Acces00");
                result.type = 11;
            } else
                result.data = ExceptionFactory.getInstance().box (currRights);
        }
        return result;
    } //getAccessRights()

    /**
     * Returns the name of the first field whose search value (starting at
     * index 3 of the search fields) is set and whose name is not
     * <code>null</code>, or &quot;NULL&quot; if there is none.
     *
     * @param  fieldIds  the field names
     * @param  fields    the search fields
     * @return           the name of the first field set, or &quot;NULL&quot;
     */
    protected static String findFirstMatch (String[] fieldIds, String[] fields)
    {
        String fieldName = null;
        // Values start at index 3, so at most fields.length - 3 names are paired, and the shorter
        // array bounds the loop. Fewer than four fields give "NULL".
        int count = Math.min (fieldIds.length, fields.length - 3);
        for (int i = 0; i < count; i++) {
            if (fields[i + 3] == null)
                continue;

            // A set value whose name is null does not end the search. Example: values null at 3
            // and "abc" at 4 with names {"A","B"} give "B".
            fieldName = fieldIds[i];
            if (fieldName != null)
                break;
        } // for i
        if (fieldName == null)
            fieldName = "NULL";
        return fieldName;
    } //findFirstMatch()

    /**
     * Builds a WHERE clause for the specified search fields. The search
     * fields hold the language at [0], the version criterion at [1], a value
     * at [2] that disables the wildcard conversion when set, and the values of
     * the fields from [3] on. Each set field is matched with LIKE as a whole
     * word; an empty value is matched with IS NULL. The joins for the process
     * or document views are appended, and the clause is prefixed by whereAttr.
     *
     * @param  ephemeralField  <code>true</code> for processes,
     *                         <code>false</code> for documents
     * @param  fieldNames      the field names
     * @param  searchFields    the search fields
     * @param  whereAttr       the prefix of the clause
     * @return                 the compiled WHERE clause
     */
    protected final String buildWhereClause (boolean ephemeralField,
            String[] fieldNames, String[] searchFields, String whereAttr)
    {
        // convert wildcards only if the third search field is not set
        boolean ephemeralWildcard = searchFields[2] == null;
        StringBuffer whereClause = null;
        String[] likeFields = new String[9];
        int count = Math.min (fieldNames.length, searchFields.length -
                              3);
        for (int i = 0; i < count; i++) {
            String field = searchFields[i + 3];
            // Null values and unnamed fields add no condition; an empty value is matched with IS
            // NULL.
            if (field == null || fieldNames[i] == null)
                continue;
            if (whereClause == null)
                whereClause = new StringBuffer (256);
            else
                whereClause.append (" AND ");


            if (StringUtils.isBlank (field)) {
                // append a check for null
                whereClause.append (fieldNames[i]);
                whereClause.append (" IS NULL");

            } else {
                // convert the wildcards into SQL wildcards
                boolean starTrim = ephemeralWildcard && field.length() > 0 &&
                                   field.charAt (0) == '*';
                // A leading or trailing '*' is recognised only when wildcard conversion is on.
                // Without it, '*' and '?' stay literal and the value is matched as a word.
                boolean firstTrim = ephemeralWildcard && field.length() > 0 &&
                                    field.charAt (field.length() - 1) == '*';
                // The whole-word patterns are used only when neither end of the value has a star.
                boolean word = !(starTrim || firstTrim);
                if (ephemeralWildcard)
                    field = field.replace ('*', '%').replace ('?', '_');

                // match the value as a word separated by blanks or newlines
                likeFields[0] = field;
                // Pattern 0 matches the whole value, 1 and 2 the value at the end after a blank or
                // newline, 3 and 4 the value at the start before a blank or newline, and 5 to 8
                // the value in the middle. Example: "foo" gives "foo", "% foo", "%\nfoo", "foo %",
                // "foo\n%" and the four middle forms. "*foo" becomes "%foo" and keeps only
                // patterns 0, 3 and 4; "foo*" becomes "foo%" and keeps 0, 1 and 2.
                likeFields[1] = starTrim ? null : "% " + field;
                likeFields[2] = starTrim ? null : "%\n" + field;
                likeFields[3] = firstTrim ? null : field + " %";
                likeFields[4] = firstTrim ? null : field + "\n%";
                likeFields[5] = word ? "% " + field + " %" : null;
                likeFields[6] = word ? "%\n" + field + " %" : null;
                likeFields[7] = word ? "% " + field + "\n%" : null;
                likeFields[8] = word ? "%\n" + field + "\n%" : null;

                whereClause.append ('(');
                boolean first = true;
                // All nine slots are rewritten for each field, so no pattern carries over from a
                // previous field.
                for (int k = 0; k < 9; k++) {
                    if (likeFields[k] == null)
                        continue;
                    if (!first)
                        whereClause.append (" OR ");
                    whereClause.append (fieldNames[i]);
                    whereClause.append (" LIKE ");
                    whereClause.append (StringUtils.toSqlString (likeFields[k]));
                    first = false;
                }
                whereClause.append      (')');
            } // else
        } // for i

        // Without any field condition, the clause starts directly with the language condition.
        if (whereClause == null)
            whereClause = new StringBuffer (256);
        else
            whereClause.append (" AND ");

        // language ID
        int lId = getColumnIndex (searchFields[0]);

            if (ephemeralField) {
                // append process search clause
                whereClause.append ("vProcess.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vProcess.");

                // Version criterion: 1 compares equal, 2 also requires fDocumentStatus_ID=1 and
                // compares less or equal, and any other value compares less or equal. The operand
                // is the maximum version appended below.
                int stat = StringUtils.toInt ((Object)searchFields[1]);
                switch(stat) {
                    case 1:
                        whereClause.append ("fVersion=");
                        break;
                    case 2:
                        whereClause.append ("fDocumentStatus_ID=1 AND vProcess.fVersion<=");
                        break;
                    default:
                        whereClause.append ("fVersion<=");
                        break;
                } // switch(stat)

                whereClause.append ("qMaxProcessVersion.fVersion AND vProcess.fProcessNode_ID=qMaxProcessVersion.fProcessNode_ID AND vProcess.fDocumentStatus_ID=tDocumentStatus_T.fID AND tDocumentStatus_T.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vProcess.fScope_ID=tScope_T.fID AND tScope_T.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vProcess.fID=qProcessResponsible.fID AND qProcessResponsible.fLanguage_ID=");
                whereClause.append (lId);
            } else {
                // append document search clause
                whereClause.append ("vDocument.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vDocument.");

                int stat = StringUtils.toInt ((Object)searchFields[1]);
                switch(stat) {
                    case 1:
                        whereClause.append ("fVersion=");
                        break;
                    case 2:
                        whereClause.append ("fDocumentStatus_ID=1 AND vDocument.fVersion<=");
                        break;
                    default:
                        whereClause.append ("fVersion<=");
                        break;
                } // switch(stat)

                whereClause.append ("qMaxDocumentVersion.fVersion AND vDocument.fAbstractDocument_ID=qMaxDocumentVersion.fAbstractDocument_ID AND vDocument.fDocumentStatus_ID=tDocumentStatus_T.fID AND tDocumentStatus_T.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vDocument.fScope_ID=tScope_T.fID AND tScope_T.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vDocument.fDocumentType_ID=tDocumentType_T.fID AND tDocumentType_T.fLanguage_ID=");
                whereClause.append (lId);
                whereClause.append (" AND vDocument.fID=qDocumentResponsible.fID AND qDocumentResponsible.fLanguage_ID=");
                whereClause.append (lId);
            } // else

        return (new StringBuffer().append (whereAttr).append (whereClause.toString())).toString();
    } //buildWhereClause()


/***********************************************************************
  Private methods
 ***********************************************************************/

    /**
     * Logs the specified error message together with the class name.
     *
     * @param  message  the message to log
     */
    private void logError (String message)
    {
        Logger2.getInstance().reportError (message + " in " + getClass(), 2);
    } //logError()

    /**
     * Passes one group of rows to the object that the reader returns for the
     * group's key, then clears the values of the rows.
     *
     * @param  reader      the lookup from which the object is obtained
     * @param  objectId    the group key
     * @param  offset      the index of the second level entity
     * @param  rows        the rows
     * @param  groupstart  the index of the group's first row
     * @param  grouped     the index after the group's last row
     */
    private void applyGroup (ValueLookup reader, int objectId, int offset, Vector<?> rows, int groupstart, int grouped)
    {
        Object set;

        // A key for which the reader returns null is skipped, and its rows keep their values.
        if ((set = reader.getValue (objectId, offset)) != null) {
            onVisit (set, offset, grouped - groupstart);
            for (int i = groupstart; i < grouped; i++) {
                IndexedRow item = (IndexedRow)rows.elementAt (i);
                onVisitPair (set, item.value, offset, i - groupstart);
                // The value is released once it has been handed to onVisitPair; itemIndex counts
                // from 0 within the group.
                item.value = null;
            }
        }
    } //applyGroup()

} // class AbstractDbObjectStore
