/*
 * Stores a user's favorites in table tFavorite. Rows are read with the SELECT built by readColumn
 * and turned into entries by mapRow. A single entry is updated or inserted, and a list led by an
 * entry replaces the user's stored favorites of each type it holds. Both save paths and
 * deleteObject run under the instance lock, and each save path turns off auto-commit, commits or
 * rolls back depending on whether the final Result has messages, then turns auto-commit back on.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

@SuppressWarnings({"unchecked"})
public final class FavoriteDao extends AbstractDbObjectStore {
    public FavoriteDao(LanguageSettings context) {
		super(context);
	}
    // Column positions follow the SELECT order in readColumn: type, reference ID, row ID, user ID,
    // then text.
    public final Object mapRow(DatabaseConnection session, ResultSet row, boolean localText, boolean multiple, boolean canNullToEmpty) throws SQLException {
        return new ListEntry(row.getByte(1), row.getInt(2), row.getInt(3), row.getInt(4), super.readString(row, 5, false));
    }

	// Removes the one row whose fID equals code, under the same lock the save paths take.
	public final Result deleteObject(DatabaseConnection session, int code, String entityName) {
		synchronized (this) {
            return session.execute2("DELETE FROM tFavorite WHERE fID=" + code, true); //NOI18N
        }
	}

	public final Result saveObject(DatabaseConnection session, Persistable instance) {
		Result result = null;

		if (instance instanceof ChildList) {
			ChildList items = (ChildList) instance;
            ListEntry backupObj;
            int len = items.childCount();
            // An empty list gives a null first item, which falls through to the inherited save
            // below.
            Persistable firstItem = len > 0 ? items.children[0] : null;

            if (firstItem instanceof ListEntry) {
                synchronized (this) {
                    session.setAutoCommit(false);
                    // Type and user come from the first entry, and that user ID is used for every
                    // row deleted and inserted.
                    byte typeCode = ((ListEntry) firstItem).typeCode;
                    int userId = ((ListEntry) firstItem).ownerId;
                    result = session.execute2("DELETE FROM tFavorite WHERE fFavoriteType_ID=" + typeCode + " AND fUser_ID=" + userId, false); //NOI18N

                    if (!result.hasMessages()) {
                        for (int i = 1; i < len; i++) {
                            backupObj = (ListEntry) items.children[i];

                            // A delete runs only when the type differs from the previous entry's,
                            // so a list grouped by type clears each type once; e.g. types 3,3,5
                            // delete for 3 and then for 5.
                            if (backupObj.typeCode != typeCode) {
                                typeCode = backupObj.typeCode;
                                result = session.execute2("DELETE FROM tFavorite WHERE fFavoriteType_ID=" + typeCode + " AND fUser_ID=" + userId, false); //NOI18N

                                if (result.hasMessages()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!result.hasMessages()) {
                        String SQL = "INSERT INTO tFavorite (fID,fUser_ID,fFavoriteType_ID,fReferenceID,fText) VALUES (?,?,?,?,?)"; //NOI18N

                        PreparedStatement instance2 = null;
                        try {
                            instance2 = session.prepareStatement(SQL);
                            backupObj = (ListEntry) firstItem;
                            // The user parameter is set once and kept for every run of the reused
                            // statement; only type, reference and text are reset for each entry.
                            instance2.setInt(2, userId);
                            instance2.setInt(3, backupObj.typeCode);
                            instance2.setInt(4, backupObj.objectId);
                            AbstractDbObjectStore.setStringParam(instance2, backupObj.toString(), 5);

                            result = AbstractDbObjectStore.executeStatement(session, "tFavorite", instance2, SQL, null); //NOI18N

                            if (!result.hasMessages()) {
                                for (int i = 1; i < len; i++) {
                                    backupObj = (ListEntry) items.children[i];
                                    instance2.setInt(3, backupObj.typeCode);
                                    instance2.setInt(4, backupObj.objectId);
                                    AbstractDbObjectStore.setStringParam(instance2, backupObj.toString(), 5);

                                    // Each later run is handed the previous Result, and the loop
                                    // stops at the first one that reports messages.
                                    result = AbstractDbObjectStore.executeStatement(session, "tFavorite", instance2, SQL, result); //NOI18N
                                    if (result.hasMessages()) {
                                        break;
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            result = DatabaseConnection.errorResult(0L, SQL, ex);
                        }
                        // Runs after both success and SQLException, and the Result it returns
                        // decides the commit or rollback below.
                        result = AbstractDbObjectStore.closeStatement(instance2, result);
                    }
                    if (result.hasMessages()) {
                        session.rollback();
                    } else {
                        session.commit();
                    }
                    session.setAutoCommit(true);
                }
            } else {
                result = super.saveObject(session, instance);
            }
        } else if (instance instanceof ListEntry) {
            ListEntry item = (ListEntry) instance;
			PreparedStatement instance2 = null;
			String SQL;
			// A positive kind is the existing row ID and updates the text only; zero or less means
			// a new row.
			int id = instance.getKind();

			if (id > 0) {
				SQL = "UPDATE tFavorite SET fText=? WHERE fID=?"; //NOI18N
			} else {
				SQL = "INSERT INTO tFavorite (fID,fUser_ID,fFavoriteType_ID,fReferenceID,fText) VALUES (?,?,?,?,?)"; //NOI18N
			}
			synchronized (this) {
				session.setAutoCommit(false);
                if (id < 1) {
                    // Before inserting, any row with the same user, type and reference is deleted,
                    // and the statement's data, read as an int, becomes has.
                    int has = StringUtils.toInt(session.execute2("DELETE FROM tFavorite WHERE fUser_ID=" + item.ownerId + " AND fFavoriteType_ID=" + item.typeCode + " AND fReferenceID=" + item.objectId, false).data); //NOI18N

                    // When nothing was deleted and the type is above 10, that user's rows of the
                    // type are trimmed to the 10 with the highest fID. E.g. 13 rows give has = 3
                    // and delete the first three IDs, and the insert below then makes 11. Fewer
                    // than 10 rows make has negative, so nothing is deleted.
                    if ((has < 1) && (item.typeCode > 10)) {
                        Result rows = session.queryList("SELECT fID FROM tFavorite WHERE fFavoriteType_ID=" + item.typeCode + " AND fUser_ID=" + item.ownerId + " ORDER BY fID"); //NOI18N
                        Vector<?> keys = rows.hasMessages() ? null : rows.getRows();
                        has = keys == null ? 0 : keys.size() - 10;
                        for (int i = 0; i < has; i++) {
                            session.execute2("DELETE FROM tFavorite WHERE fID=" + keys.elementAt(i), true); //NOI18N
                        }
                    }
                }
                try {
					instance2 = session.prepareStatement(SQL);
					if (id > 0) {
						AbstractDbObjectStore.setStringParam(instance2, instance.toString(), 1);
						instance2.setInt(2, instance.getKind());
						result = session.executeUpdateStatement(instance2, SQL, true);
					} else {
						instance2.setInt(2, item.ownerId);
						instance2.setInt(3, item.typeCode);
						instance2.setInt(4, item.objectId);
						AbstractDbObjectStore.setStringParam(instance2, instance.toString(), 5);

						result = AbstractDbObjectStore.executeStatement(session, "tFavorite", instance2, SQL, null); //NOI18N

						if (!result.hasMessages()) {
							// For an insert, the new row ID is taken from the statement's result
							// data.
							id = StringUtils.toInt(result.data);
						}
					}
				} catch (SQLException ex) {
					result = DatabaseConnection.errorResult(0L, SQL, ex);
				}
				result = AbstractDbObjectStore.closeStatement(instance2, result);
				if (result.hasMessages()) {
					session.rollback();
				} else {
					session.commit();
					// On commit the caller gets the row ID in result.data: the updated one or the
					// newly inserted one.
					result.data = ExceptionFactory.getInstance().box(id);
				}
				session.setAutoCommit(true);
			}
		} else {
			result = super.saveObject(session, instance);
		}
		return result;
	}
	
	@Override
	protected final String readColumn(int key, int ownerCode) {
		StringBuffer buffer = new StringBuffer("SELECT fFavoriteType_ID,fReferenceID,fID,fUser_ID,fText FROM "); //NOI18N
		buffer.append("tFavorite").append(ownerCode > -1 ? " WHERE fUser_ID=" + ownerCode : ""); //NOI18N
		buffer.append(" ORDER BY fUser_ID,fFavoriteType_ID,fID"); //NOI18N
		return buffer.toString();
	}
    
    @Override
	protected final String getEntityName() {
		return "Favorite";//NOI18N
	}
}
