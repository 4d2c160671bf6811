package unnamed;

import java.sql.ResultSet;

/**
 * Loads and locks participant trees in tParticipantTree, keyed by fParticipant_ID.
 */
public final class ParticipantTreeDao extends AbstractDbObjectStore
{
    private final ParticipantTreeStore treeStore;

    /**
     * Creates a new ParticipantTreeDao object.
     * 
     * @param settings the language settings
     */
    public ParticipantTreeDao(LanguageSettings settings)
    {
        super(settings);
        this.treeStore = new ParticipantTreeStore(settings);
    }

    /**
     * Maps a row; not supported here.
     * 
     * @param conn the database connection
     * @param rs the result set
     * @param key the key
     * @param obj the object
     * @param checkNull the check null flag
     * @return the <code>Object</code>
     */
    public final Object mapRow(DatabaseConnection conn, ResultSet rs, boolean key, boolean obj, boolean checkNull)
    {
        // Rows are never mapped here; it always returns null.
        return null;
    }

    /**
     * Checks object object.
     * 
     * @param conn the database connection
     * @param object the object
     * @return the <code>Result</code>
     */
    public final Result checkObject(DatabaseConnection conn, Persistable object)
    {
        // A position list is stored by updating fPosition for each participant id; any other
        // object goes to the base check.
        return object instanceof IntShortPairList
               ? super.saveSortOrder(conn, (IntShortPairList)object, 
                                     "UPDATE tParticipantTree SET fPosition=? WHERE fParticipant_ID=?", 
                                     null)
               : super.checkObject(conn, object);
    }

    /**
     * Checks locked object object.
     * 
     * @param conn the database connection
     * @param _new the new object
     * @param currentObject the current object
     * @return the <code>Result</code>
     */
    public final Result checkLockedObject(DatabaseConnection conn, int _new, String currentObject)
    {
        // The int argument is ignored; the lock is looked up by the participant id string.
        return super.getLockInfo(conn, "tParticipantTree", "fParticipant_ID", 1, currentObject, false);
    }

    /**
     * Retrieves view object object.
     * 
     * @param conn the database connection
     * @param key the key
     * @param obj the object
     * @param excluded the excluded flag
     * @param checkNull the check null flag
     * @param start the start flag
     * @param end the end flag
     * @param emptyOnly the participant id
     * @param active whether the row is locked first
     * @return the <code>Result</code>
     */
    public final Result getViewObject(DatabaseConnection conn, int key, int obj, boolean excluded, boolean checkNull, boolean start, boolean end, String emptyOnly, final boolean active)
    {
        String owner = null;
        Result result;

        // When active, the row is locked first and the lock's user is kept as owner; a failed lock
        // skips loading.
        if (active)
        {
            if (!(result = super.lockRow(conn, "tParticipantTree", 
                                             "fParticipant_ID", 1, emptyOnly, false, false)).hasMessages())
            {
                owner = result.user;
            }
        }
        else
        {
            result = null;
        }

        if ((result == null) || !result.hasMessages())
        {
            boolean canLoadDateRef = true;
            Result treeResult;

            if (!(treeResult = super.lookupUser(conn, emptyOnly, false, false)).hasMessages())
            {
                String code;

                // True when the looked-up value is null, shorter than 2 characters, or has a
                // second character below '2'. Example: "A1" gives true, "A3" gives false. A failed
                // lookup also leaves it true.
                canLoadDateRef = (!((code = StringUtils.toTrimmedString(treeResult.firstValue())) != null) 
                                 || (((code.length() < 2) || (code.charAt(1) < '2'))));
            }

            // Only key reaches the query, with -1 as its second argument; the other flags and obj
            // are unused.
            if (!(result = conn.executeQueryWithMode(treeStore.readColumn(key, -1), 
                                                    treeStore, false, false, false))
                              .hasMessages())
            {
                TreeBuilder.buildTree(result, null, (byte)0x0, 
                                      canLoadDateRef ? (byte)35 : 
                                      (byte)0);
            }
        }

        // On success the owner from the lock replaces the user, and stays null when no lock was
        // taken.
        if (!result.hasMessages())
        {
            result.user = owner;
        }

        return result;
    }

    /**
     * Locks object object.
     * 
     * @param conn the database connection
     * @param key the key
     * @param obj the object
     * @param excluded the excluded flag
     * @param checkNull the check null flag
     * @return the <code>Result</code>
     */
    public final Result lockObject(DatabaseConnection conn, int key, String obj, boolean excluded, boolean checkNull)
    {
        return super.lockRow(conn, "tParticipantTree", "fParticipant_ID", 1, obj, excluded, checkNull);
    }

    /**
     * Builds select sql string.
     * 
     * @param key the key
     * @param obj the object
     * @return the <code>String</code>
     */
    protected final String readColumn(int key, int obj)
    {
        // Always null; the select statement comes from the tree store in getViewObject.
        return null;
    }

    /**
     * Retrieves entity name name.
     * 
     * @return the <code>String</code>
     */
    protected final String getEntityName()
    {
        return "Participant";
    }
}
