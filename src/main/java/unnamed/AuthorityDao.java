/*
 * Loads, checks, saves and deletes authority records. Each record has a row in tAuthority and one
 * name per language in tAuthority_T, and the code can also list the users that point at an
 * authority. Reads run the query from readColumn and turn each row into an ItemEntry in mapRow.
 * Translations are filled either by a query per row or through the onVisit and onVisitPair
 * callbacks of the loader that getChild returns. saveObject runs checkObject first and writes only
 * when it passes, and deleteObject first counts users through countSets. Both writers lock this
 * instance and, when checkAutoCommit returns non-null, run their statements in one transaction.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class AuthorityDao extends UserCountCheck {
    /**
     * Loader for the other-language names in tAuthority_T; getChild hands out this same instance
     * for every index.
     */
    private final FlaggedColumnLoader authorityQuery;
    /**
     * Mapper that runs the user listing built in getWhereUsed.
     */
    private final SearchResultMapper userQuery;

    public AuthorityDao(LanguageSettings context, int firstInt, int secondInt, int thirdInt, int fourthInt, SearchResultMapper userQuery) {
        super(context, firstInt, secondInt, thirdInt, fourthInt);
        // The query ends in an open inequality on the language, so the loader must append the
        // language to exclude before it runs.
        authorityQuery = new FlaggedColumnLoader(context, null, "SELECT fID,fLanguage_ID,fName FROM tAuthority_T WHERE fLanguage_ID<>");
        this.userQuery = userQuery;
    }

    /**
     * Rejects a name that another authority already has; entities that are not ItemEntry go to the
     * superclass check.
     */
    public final Result checkObject(DatabaseConnection connection, Persistable entity) {
        Result result;
        if (entity instanceof ItemEntry) {
            ItemEntry authorityEntry;
            ItemEntry authorityCopy1 = authorityEntry = (ItemEntry) entity;
            // Counts other view rows with the same name, leaving out this id so re-saving an entry
            // never clashes with itself. Example: saving id 4 named "Admin" while id 9 is also
            // "Admin" gives 1. If the count query reports messages, the count is taken as 0 and
            // those messages go back in the result.
            int count = (result = connection.queryList(new StringBuffer().append("SELECT COUNT(*) FROM vAuthority WHERE fName=").append(StringUtils.toSqlString(authorityEntry.shortText)).append(" AND fID<>").append(authorityEntry.id).toString())).hasMessages() ? 0 : StringUtils.toInt(result.firstValue());
            // Clears the count value so the result carries only messages back to the caller.
            result.data = null;
            if (count > 0) {
                super.assignColumn(result, "X1AuthE00");
                ItemEntry authorityCopy2 = authorityEntry;
                result.addMessageWithFirstArg(authorityEntry.shortText);
                // Type 11 marks a refusal; deleteObject sets the same type when users still
                // reference the authority.
                result.type = 11;
            }
        } else {
            result = super.checkObject(connection, entity);
        }
        return result;
    }

    /**
     * Counts users whose fAuthority_ID is this authority; the index argument is not read, and
     * deleteObject takes the count from result.data.
     */
    public final Result countSets(DatabaseConnection connection, int authorityId, int index) {
        return connection.queryWithCount(new StringBuffer().append("SELECT COUNT(*) FROM tUser WHERE fAuthority_ID=").append(authorityId).toString());
    }

    /**
     * Appends a filter on the authority to the user select that buildSelect makes for the given
     * type and kind, and runs it through the user mapper.
     */
    public final Result getWhereUsed(DatabaseConnection connection, int authorityId, int typeId, int kindId) {
        return userQuery.getQuery(connection,
            new StringBuffer().append(SearchResultMapper.buildSelect(typeId, kindId, "", "0")).append(" WHERE tUser.fAuthority_ID=").append(authorityId).toString());
    }

    /**
     * Columns follow readColumn: 1 id, 2 the view row's language, 3 the tAuthority_T row's
     * language, 4 and 5 the view and table names, 6 authorization, 7 process map id, 8 manual id.
     */
    public final Object mapRow(DatabaseConnection connection, ResultSet set, boolean enabled, boolean unusedFlag, boolean withTranslations) throws SQLException {
        String shortName = super.readString(set, 4, false);
        int languageId = set.getInt(2);
        // When the view name (column 4) is null, the language comes from column 3 and the text
        // from column 5, or is empty. Otherwise the view row's language and name are used.
        ItemEntry item = new ItemEntry(set.getInt(1), super.getColumnName(shortName == null ? set.getInt(3) : languageId),
            shortName == null ? StringUtils.toStringOrEmpty((Object) super.readString(set, 5, false)) : shortName, null, enabled, false, super.readString(set, 6, false));
        int processMapId = set.getInt(7);
        int indexValue = processMapId;
        ItemEntry itemCopy2 = item;
        // The process map id rides in item.index; saveObject writes it back, turning 0 into -1.
        item.index = indexValue;
        Result result;
        // A positive process map id is looked up in the view row's language. A lookup that reports
        // messages becomes an SQLException with the messages joined, which aborts mapping of the
        // whole row; the manual lookup below behaves the same way.
        if (processMapId > 0) {
            if ((result = connection.queryList(
                new StringBuffer().append("SELECT fName FROM tProcessMap_T WHERE fID=").append(processMapId).append(" AND fLanguage_ID=").append(languageId).toString()))
                .hasMessages()) {
                throw new SQLException(StringUtils.joinWithBr(result.messages));
            }
            StringUtils.toStringOrEmpty(result.firstValue());
        }
        int manualId;
        if ((manualId = set.getInt(8)) > 0) {
            if ((result = connection.queryList(
                new StringBuffer().append("SELECT fShortText FROM tManual_T WHERE fID=").append(manualId).append(" AND fLanguage_ID=").append(languageId).toString()))
                .hasMessages()) {
                throw new SQLException(StringUtils.joinWithBr(result.messages));
            }
            StringUtils.toStringOrEmpty(result.firstValue());
        }
        // Translations are read here only when requested and more than one language column exists.
        // Every language of this id except the row's own goes into shortTextBinaryData.
        if (withTranslations && super.hasMultiColumns()) {
            TranslationSet translations = super.readTranslationSet(
                connection.query(new StringBuffer().append("SELECT fLanguage_ID,fName FROM tAuthority_T WHERE fID=").append(item.id).append(" AND fLanguage_ID<>")
                    .append(languageId).toString()), 1);
            ItemEntry itemCopy3 = item;
            item.shortTextBinaryData = translations;
        }
        return item;
    }

    /**
     * An id below zero means a new entry. The steps are: insert a row with authorization '0' to
     * obtain the id, insert translation rows, update authorization and process map, run the access
     * check, update the name in the item's language, then save the other languages. Each step runs
     * only while the result has no messages, so the first failure skips the rest and, in a managed
     * transaction, leads to a rollback.
     */
    public final Result saveObject(DatabaseConnection connection, Persistable entity) {
        Result result;
        if (entity instanceof ItemEntry) {
            ItemEntry itemCast = (ItemEntry) entity;
            ItemEntry item = itemCast;
            ItemEntry itemCopy1 = item;
            int id = item.id;
            if (!(result = checkObject(connection, item)).hasMessages()) {
                // A non-null checkAutoCommit means this method opens the transaction itself;
                // autocommit is set back to true afterwards either way.
                boolean hasTransaction = connection.checkAutoCommit() != null;
                synchronized (this) {
                    if (hasTransaction) {
                        connection.setAutoCommit(false);
                    }
                    boolean needsInsert;
                    if ((needsInsert = id < 0) && !(result = super.runStatement(connection, "tAuthority",
                        "INSERT INTO tAuthority (fID,fAuthorization) VALUES (?,'0')")).hasMessages()) {
                        // The new key is taken from the insert's result data and used by every
                        // later statement.
                        id = StringUtils.toInt(result.data);
                        result = super.insertTranslations(connection, id, "tAuthority_T");
                    }
                    if (!result.hasMessages()) {
                        String updateAuthority = "UPDATE tAuthority SET fAuthorization=?,fProcessMap_ID=? WHERE fID=?";
                        String updateAuthorityText = "UPDATE tAuthority_T SET fName=? WHERE fID=? AND fLanguage_ID=?";
                        PreparedStatement statement = null;
                        try {
                            ItemEntry itemCopy2 = item;
                            if (item.enabled) {
                                ItemEntry itemCopy3 = item;
                                // Authorization and process map are written only for enabled
                                // entries; for disabled ones the stored values stay as they are.
                                AbstractDbObjectStore.setStringParam(statement = connection.prepareStatement(updateAuthority), item.value, 1);
                                ItemEntry itemCopy4 = item;
                                // Example: index 0 is stored as -1, and index 7 is stored as 7.
                                AbstractDbObjectStore.setIntParam(statement, item.index == 0 ? -1 : item.index, 2);
                                statement.setInt(3, id);
                                result = AbstractDbObjectStore.closeStatement(statement, connection.executeUpdateStatement(statement, updateAuthority, true));
                            }
                            ItemEntry itemCopy5 = item;
                            if (item.enabled && !needsInsert && !result.hasMessages()) {
                                // Only enabled entries that already existed go through this check.
                                // A freshly inserted one skips it, and a failure here stops the
                                // name update.
                                result = super.checkAccess(connection, "X1Licen01", "X6User01");
                            }
                            if (!result.hasMessages()) {
                                ItemEntry itemCopy6 = item;
                                AbstractDbObjectStore.setStringParam(statement = connection.prepareStatement(updateAuthorityText), item.shortText, 1);
                                statement.setInt(2, id);
                                ItemEntry itemCopy7 = item;
                                // The item's language is turned into the column index that is
                                // stored as fLanguage_ID.
                                statement.setInt(3, super.getColumnIndex(item.language));
                                result = connection.executeUpdateStatement(statement, updateAuthorityText, true);
                            }
                            if (!result.hasMessages()) {
                                ItemEntry itemCopy8 = item;
                                // The name-update statement and SQL are handed over so that the
                                // other languages are written with the same update.
                                result = super.saveTranslationSet(connection, result, item.shortTextBinaryData, statement, updateAuthorityText);
                            }
                        } catch (SQLException e) {
                            // An SQLException becomes an error result, so the rollback branch
                            // below still runs.
                            result = DatabaseConnection.errorResult(0L, "", e);
                        }
                        // Closes the most recently prepared statement whether the steps succeeded
                        // or threw.
                        result = AbstractDbObjectStore.closeStatement(statement, result);
                    }
                    if (hasTransaction) {
                        if (result.hasMessages()) {
                            connection.rollback();
                        } else {
                            connection.commit();
                            Integer boxedId = ExceptionFactory.getInstance().box(id);
                            result.data = boxedId;
                        }
                        connection.setAutoCommit(true);
                    }
                }
            }
            // Outside a managed transaction the id is returned here; inside one it was already set
            // after the commit.
            if (!result.hasMessages()) {
                Integer boxedId = ExceptionFactory.getInstance().box(id);
                result.data = boxedId;
            }
        } else {
            result = super.saveObject(connection, entity);
        }
        return result;
    }

    /**
     * Refuses the delete when countSets succeeds and finds at least one user: the result gets key
     * X1UseAu00 and type 11, and nothing is removed.
     */
    public final Result deleteObject(DatabaseConnection connection, int id, String entityName) {
        Result result;
        if (!(result = countSets(connection, id, -1)).hasMessages() && StringUtils.toInt(result.data) > 0) {
            result.data = null;
            super.assignColumn(result, "X1UseAu00");
            result.type = 11;
            return result;
        }
        boolean hasTransaction = connection.checkAutoCommit() != null;
        synchronized (this) {
            if (hasTransaction) {
                connection.setAutoCommit(false);
            }
            // The delete is committed, or rolled back when it reports messages, only when this
            // method opened the transaction.
            result = UserCountCheck.deleteRecord(connection, "tAuthority", id);
            if (hasTransaction) {
                if (result.hasMessages()) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
            }
        }
        return result;
    }

    /**
     * Reports one child set (the translations) only when translation is asked for and several
     * language columns exist; otherwise none.
     */
    @Override
    protected final int getSetCount(boolean checkTranslated) {
        if (checkTranslated && super.hasMultiColumns()) {
            return 1;
        }
        return 0;
    }

    @Override
    protected final AbstractRowMapper getChild(int index) {
        return authorityQuery;
    }

    /**
     * Joins each view row in languageId with its tAuthority_T row in the superclass's language. An
     * authorityId of -1 or below lists all authorities sorted by name; otherwise only that id is
     * returned, e.g. 12 adds " AND vAuthority.fID=12".
     */
    @Override
    protected final String readColumn(int languageId, int authorityId) {
        return "SELECT vAuthority.fID,vAuthority.fLanguage_ID,tAuthority_T.fLanguage_ID,vAuthority.fName,"
            + "tAuthority_T.fName,vAuthority.fAuthorization,vAuthority.fProcessMap_ID,vAuthority.fManual_ID"
            + " FROM vAuthority,tAuthority_T WHERE vAuthority.fLanguage_ID=" + languageId
            + " AND vAuthority.fID=tAuthority_T.fID AND tAuthority_T.fLanguage_ID=" + super.getLanguageId()
            + (authorityId > -1 ? new StringBuffer().append(" AND vAuthority.fID=").append(authorityId).toString()
                : " ORDER BY vAuthority.fName");
    }

    @Override
    protected final String getEntityName() {
        return "Authority";
    }

    /**
     * Gives the owner an empty translation set with count slots; it must run before onVisitPair
     * fills them.
     */
    @Override
    protected final void onVisit(Object owner, int unusedIndex, int count) {
        ItemEntry itemEntry1;
        ItemEntry itemCopy1 = itemEntry1 = (ItemEntry) owner;
        TranslationSet translations = new TranslationSet(count);
        ItemEntry itemCopy2 = itemEntry1;
        itemEntry1.shortTextBinaryData = translations;
    }

    /**
     * Puts the entry at the given slot of the set that onVisit created; the index must be below
     * that set's size.
     */
    @Override
    protected final void onVisitPair(Object owner, Object value, int depth, int index) {
        ItemEntry itemRef;
        TranslationSet translations = (itemRef = (ItemEntry) owner).shortTextBinaryData;
        TranslationEntry translation = (TranslationEntry) value;
        int entryIndex = index;
        TranslationSet copy = translations;
        translations.entries[entryIndex] = translation;
    }
}
