package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database access for resource groups and their positions in the resource tree.
 */
public final class ResourceGroupDao extends AbstractDbObjectStore {
    /**
     * Creates the store.
     *
     * @param manager application context passed to the base class.
     */
    public ResourceGroupDao(LanguageSettings manager) {
        super(manager);
    }

    /**
     * Maps the current row of a query built by {@link #readColumn} to a
     * resource group and loads its language dependent texts.
     */
    public final Object mapRow(
        DatabaseConnection dmi,
        ResultSet crs,
        boolean readonly,
        boolean internal,
        boolean dependent)
        throws SQLException
    {
        // The column positions must match the select list of readColumn: id, language, short text,
        // long text, deleted flag and parent group. A deleted flag of 1 means deleted.
        return super.readTranslations(
            dmi,
            new IndexedEntry(
                crs.getInt(1),
                super.getColumnName(crs.getInt(2)),
                super.readString(crs, 3, false),// short text
                super.readString(crs, 4, false),// long text
                readonly,
                crs.getInt(5) == 1,
                crs.getInt(6)
                ),
            "tResourceGroup_T");
    }

    /**
     * Reads a resource group, optionally locking it first.
     *
     * @param dmi persistence service must be active.
     * @param context language passed to the read.
     * @param index identifier of the object.
     * @param abbreviation unused.
     * @param name name used for the lock.
     * @param lock whether the object should be locked for modification.
     * @return result of the read, or of the lock if locking failed.
     */
    public final Result getObject(
        DatabaseConnection dmi,
        int context,
        int index,
        String abbreviation,
        String name,
        boolean lock)
    {
        Result r;
        if (lock) {
            // If locking fails, the lock result is returned and the group is not read.
            if (!(r = super.lockRowById(dmi, "tResourceGroup", index, name, false, false)).hasMessages()) {
                // keep the lock owner reported by the lock
                final String user = r.user;
                // The read result replaces the lock result, so the user reported by the lock must
                // be copied over, or it would be lost.
                r = super.getObjectFor(dmi, index, context);
                r.user = user;
            }
        } else {
            r = super.getObjectFor(dmi, index, context);
        }
        return r;
    }

    /**
     * Locks a row of the resource group table.
     *
     * @param dmi persistence service must be active.
     * @param index identifier of the object.
     * @param abbreviation name used for the lock.
     * @return result of the lock.
     */
    public final Result checkLockedObject(
        DatabaseConnection dmi,
        int index,
        String abbreviation)
    {
        return super.getLockInfo(dmi, "tResourceGroup", index, abbreviation, false);
    }

    /**
     * Marks a resource group as deleted, if it has no undeleted subgroups or
     * resources, and closes the gap in the positions of its siblings.
     *
     * @param dmi persistence service must be active.
     * @param index identifier of the object.
     * @param abbreviation unused.
     * @return result of the deletion.
     */
    public final Result deleteObject(
        DatabaseConnection dmi,
        int index,
        String abbreviation)
    {
        final String QUERY_TARGET_PARENT =
            "SELECT fParentResourceGroup_ID,fPosition FROM tResourceTree WHERE fResourceGroup_ID=";

        Result r = super.deleteElement(dmi, "tResourceGroup", index, true);
        if (!r.hasMessages()) {
            // undeleted subgroups?
            r = dmi.queryList(new StringBuffer()
              .append("SELECT COUNT(*) FROM tResourceTree,tResourceGroup WHERE tResourceTree.fParentResourceGroup_ID=")
              .append(index)
              .append(" AND tResourceTree.fResourceGroup_ID=tResourceGroup.fID ")
              .append("AND tResourceGroup.fIsDeleted=0").toString());
            // The resource count is read only when there are no undeleted subgroups. If there are
            // subgroups, the check below sees the subgroup count, so either kind of child blocks
            // the deletion.
            if (!r.hasMessages() && StringUtils.toInt(r.firstValue()) < 1) {
                // no subgroups: undeleted resources?
                r = dmi.queryList(new StringBuffer()
                    .append("SELECT COUNT(*) FROM tResource WHERE tResource.fIsDeleted=0 AND tResource.fParentResourceGroup_ID=")
                    .append(index).toString());
            }
            if (!r.hasMessages() && StringUtils.toInt(r.firstValue()) > 0) {
                r.data = null;
                super.assignColumn(r, "X3Empty00");
                super.failActualize(r);
            }
        }
        if (!r.hasMessages()) {
            // Determine parent and position
            r = dmi.queryList(QUERY_TARGET_PARENT.concat(index + ""));
        }
        if (!r.hasMessages()) {
            final Vector z2 = r.getRows();

            // The lock only orders callers on this store instance. Auto-commit is off so that the
            // three updates are committed or rolled back together.
            synchronized (this) {
                dmi.setAutoCommit(false);
                if (!(r = dmi.execute2(
                        "UPDATE tResourceGroup SET fIsDeleted=1 WHERE fID=".concat(index + ""), true)).hasMessages()
                    && !(r = dmi.execute2(
                        "UPDATE tResourceTree SET fPosition=-1 WHERE fResourceGroup_ID=".concat(index + ""), true)).hasMessages()
                    && z2 != null && !z2.isEmpty() && z2.elementAt(0) instanceof Vector)
                {
                    // Parent and old position are the first row of the earlier query. Without a
                    // tree row there is no shift, and the flag update is still committed.
                    final Vector p = (Vector) z2.elementAt(0);
                    // shift the following siblings
                    r = dmi.execute2(new StringBuffer()
                        .append("UPDATE tResourceTree SET fPosition=fPosition-1 WHERE fParentResourceGroup_ID=")
                        .append(p.elementAt(0)).append(" AND fPosition>=").append(p.elementAt(1))
                        .toString(), false);
                }
                if (r.hasMessages()) {
                    dmi.rollback();
                } else {
                    dmi.commit();
                }
                // Auto-commit is restored after both commit and rollback.
                dmi.setAutoCommit(true);
            }
        }
        return r;
    }

    /**
     * Builds the query for a resource group with its parent.
     *
     * @param language language of the texts.
     * @param index identifier of the group.
     * @return constructed query.
     */
    protected final String readColumn(int language, int index) {
        // The select order must match the column positions read in mapRow.
        return "SELECT vResourceGroup.fID,vResourceGroup.fLanguage_ID,vResourceGroup.fShortText,vResourceGroup.fLongText,vResourceGroup.fIsDeleted,tResourceTree.fParentResourceGroup_ID".concat(
            " FROM vResourceGroup,tResourceTree WHERE vResourceGroup.fID=").concat(index
                + "").concat(" AND vResourceGroup.fLanguage_ID=").concat(language
                + "").concat(
            " AND tResourceTree.fResourceGroup_ID=").concat(index + "");
    }

    /**
     * Returns the singular base name of the supported data type for use in
     * message texts.
     */
    protected final String getEntityName() {
        return "ResourceGroup";
    }

    /**
     * Inserts a new resource group and appends it as last child of its parent
     * group.
     *
     * @param adapter access to the persistence service.
     * @param object group to be saved.
     * @return result of the insertion.
     */
    protected final Result insertObject(
        DatabaseConnection adapter,
        LocalizedEntity object)
    {
        final IndexedEntry entry = (IndexedEntry) object;
        // entry.index is the parent group; it must exist and not be deleted before a child is
        // added.
        Result r = super.checkParentExists(
            adapter,
            "tResourceGroup",
            entry.index);

        // Determine the next position below the parent
        if (!r.hasMessages()) {
            final StringBuffer buffer = new StringBuffer();
            r = adapter.queryList(
                  buffer
                    .append(
                        "SELECT MAX(fPosition) FROM tResourceTree WHERE fParentResourceGroup_ID=")
                    .append(entry.index)
                    .toString());
        }
        if (!r.hasMessages()) {
            // The new group goes after the highest sibling position; for example, siblings at 0 to
            // 4 give 5. Math.max keeps the position at 0 or above.
            final int p = Math.max(0, StringUtils.toInt(r.firstValue()) + 1);

            // Create new resource group
            String sql = "INSERT INTO tResourceGroup (fID,fIsDeleted) VALUES (?,0)";
            PreparedStatement pst = null;
            Result result;

            try {
                pst = adapter.prepareStatement(sql);

                Result inserted = AbstractDbObjectStore.executeStatement(adapter, "tResourceGroup", pst, sql, null);
                if (!inserted.hasMessages()) {
                    inserted = super.saveTranslatedObject(adapter, inserted, object, "tResourceGroup");
                }

                // Assign it to parent group
                if (!(result = AbstractDbObjectStore.closeStatement(pst, inserted)).hasMessages()) {
                    sql =
                        "INSERT INTO tResourceTree (fID,fResourceGroup_ID,fParentResourceGroup_ID,fPosition) VALUES (?,?,?,?)";
                    pst = adapter.prepareStatement(sql);
                    // The first value of the group insert result is the new group's id.
                    pst.setInt(2, StringUtils.toInt(result.firstValue()));
                    pst.setInt(3, entry.index);
                    pst.setInt(4, p);
                    result =
                        AbstractDbObjectStore.executeStatement(
                            adapter,
                            "tResourceTree",
                            pst,
                            sql,
                            null);
                }
            } catch (SQLException e) {
                result = DatabaseConnection.errorResult(0L, sql, e);
            }
            // Closes whichever statement pst last refers to and merges the outcome into the
            // result.
            r = AbstractDbObjectStore.closeStatement(pst, result);
        }
        return r;
    }

    /**
     * Locks a row of the resource group table.
     *
     * @param dmi persistence service must be active.
     * @param language identifier of the group.
     * @param name name used for the lock.
     * @param deleted passed to the lock.
     * @param fast passed to the lock.
     * @return result of the lock.
     */
    public final Result lockObject(
        DatabaseConnection dmi,
        int language,
        String name,
        boolean deleted ,
        boolean fast)
    {
        return super.lockRowById(dmi, "tResourceGroup", language, name, deleted, fast);
    }

    /**
     * Undeletes a resource group and puts it back into its parent group.
     *
     * @param dmi service connection must be active.
     * @param language database ID of the group.
     * @param locale new position in the parent group; negative to append it at the end.
     * @return result of the undeletion.
     */
    public final Result undeleteObject(
        DatabaseConnection dmi,
        int language,
        short locale)
    {
        Result r =
            super.getLockInfo(dmi, "tResourceTree", "fResourceGroup_ID", language, null, true);
        // Another user holding the tree row makes the undelete fail with type 11. The user is
        // added as the first message argument.
        if (!r.hasMessages() && r.user != null) {
            r.data = null;
            super.assignColumn(r, "X1Lock06");
            super.assignColumn(r, "X1Undel02");
            r.addMessageWithFirstArg(r.user);
            r.type = 11;
        }
        if (!r.hasMessages()) {
            r = dmi.queryList(new StringBuffer()
                .append("SELECT fParentResourceGroup_ID FROM tResourceTree WHERE fResourceGroup_ID=").append(language)
                .toString());
        }
        String id = null;
        // Without a tree row the parent cannot be found, and the undelete fails with type 21.
        if (!r.hasMessages() && (id = StringUtils.toTrimmedString(r.firstValue())) == null) {
            r = new Result();
            r.addMessageAndPlaceholder("The deleted element doesn't exist any more!", "X6Mapp34");
            r.type = 21;
        }
        // A group cannot be restored under a deleted parent.
        if (!r.hasMessages() && !(r = dmi.queryList(new StringBuffer()
                .append("SELECT fIsDeleted FROM tResourceGroup WHERE fID=").append(id).toString())).hasMessages()
            && StringUtils.toInt(r.firstValue()) == 1) {
            // parent group is deleted
            r.data = null;
            super.assignColumn(r, "X3DelPa01");
            super.failActualize(r);
        }
        if (!r.hasMessages()) {
            short position = locale;
            synchronized (this) {
                dmi.setAutoCommit(false);
                if (position < 0) {
                    // A negative position appends the group; for example, a highest sibling
                    // position of 4 gives 5. The short cast wraps, so 32767 would give -32768.
                    position = (short) (StringUtils.toInt((r = dmi.queryList(new StringBuffer()
                        .append("SELECT MAX(fPosition) FROM tResourceTree WHERE fParentResourceGroup_ID=")
                        .append(id).toString())).firstValue()) + 1);
                } else {
                    // make room at the given position
                    r = dmi.execute2(new StringBuffer()
                        .append("UPDATE tResourceTree SET fPosition=fPosition+1 WHERE fParentResourceGroup_ID=")
                        .append(id).append(" AND fPosition>=").append(position).toString(), false);
                }
                if (!r.hasMessages()) {
                    // The position is set before the deleted flag is cleared, and all three steps
                    // are rolled back together if one of them fails.
                    r = dmi.execute2(new StringBuffer().append("UPDATE tResourceTree SET fPosition=").append(position)
                        .append(" WHERE fResourceGroup_ID=").append(language).toString(), true);
                }
                if (!r.hasMessages()) {
                    r = super.undeleteElement(dmi, "tResourceGroup", language, "X0UndoD16");
                }
                if (r.hasMessages()) {
                    dmi.rollback();
                } else {
                    dmi.commit();
                }
                dmi.setAutoCommit(true);
            }
        }
        return r;
    }
} // class ResourceGroupDao
