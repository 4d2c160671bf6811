/*
 * Loads and saves the inspections of one audit in tInspection and its six detail tables, and keeps
 * the audit's min and max status columns in tAudit in step. getSpecificData runs the query built
 * by readColumn and turns each row into a NamedNode through mapRow. It then runs six detail
 * queries and passes each to forEachGroup with its kind, while onVisit and onVisitPair size and
 * fill node arrays for visit types 0 to 5. saveObject syncs a whole ChildList by deleting,
 * updating and inserting rows, or, for an AuditData, recomputes the status range and creates
 * missing measures. Both saveObject branches and deleteObject turn autocommit off under a lock on
 * this instance and end in commit or rollback.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class InspectionDao extends AbstractDbObjectStore {

	public InspectionDao(LanguageSettings context) {
		super(context);
	}

	/**
	 * Column numbers follow the select list of readColumn: 1 is the id, 2 the audit id, 9 the
	 * position, 12 the activity short text, 15 the status id and 16 its language text, with 21 and
	 * 22 the process responsible and responsibility. Only column 18, the activity description, is
	 * read with true as the last readString argument.
	 */
	public final Object mapRow(DatabaseConnection database, ResultSet currentRow, boolean addSystem,
		boolean setAssigned, boolean setStatusTime) throws SQLException {
		NamedNode node = new NamedNode(currentRow.getInt(1), currentRow.getInt(2),
			(byte) 0, currentRow.getInt(9), super.readString(currentRow, 12, false));
		node.discrepancyText = super.readString(currentRow, 3, false);
		node.discrepancyKeyFigure = currentRow.getDouble(4);
		node.callForAction = super.readString(currentRow, 5, false);
		node.priorityId = currentRow.getByte(6);
		node.completionDate = readLong(currentRow, 7, false);
		// Flags are stored as integers and only exactly 1 counts as true, so 2, or a NULL that
		// getInt reads as 0, maps to false.
		node.repeatAuditRelevant = (currentRow.getInt(8) == 1);
		node.processText = super.readString(currentRow, 10, false);
		node.activityPosition = currentRow.getInt(11);
		node.resultOk = (currentRow.getInt(13) == 1);
		node.gradeId = currentRow.getByte(14);
		node.status = currentRow.getInt(15);
		node.auditStatusText = super.readString(currentRow, 16, false);
		node.activityAim = super.readString(currentRow, 17, false);
		node.activityDescription = super.readString(currentRow, 18, true);
		node.ruleTypeId = currentRow.getByte(19);
		node.comments = super.readString(currentRow, 20, false);
		node.setNames(super.readString(currentRow, 21, false),
			super.readString(currentRow, 22, false));
		return node;
	}

	/**
	 * params[0] is turned by getColumnIndex into the value matched against fLanguage_ID, and
	 * params[1] into the audit id. With fewer than two entries it fails with code X6Param01 before
	 * any query runs.
	 */
	public final Result getSpecificData(DatabaseConnection database, String[] params, boolean objID) {
		Result result;
		int langID;
		if (params == null || params.length <= 1) {
			result = super.failWithCode("X6Param01");
		} else {
			langID = StringUtils.toInt((Object) params[1]);
			// This store is passed as the row mapper, so the rows come back as NamedNode objects
			// built by mapRow.
			result = database.executeQueryWithMode(this.readColumn(super.getColumnIndex(params[0]), langID),
				this, false, false, objID);
			if (!result.hasMessages()) {
				ChildList children = new ChildList(result.getRowsArray());
				// Each of the six detail kinds is queried on its own, and the same index goes to
				// forEachGroup, matching the visit types that onVisit and onVisitPair dispatch on.
				// The loop stops at the first failing query, whose result is then returned.
				for (int i = 0; i < 6; ++i) {
					InspectionDetailSql sql = new InspectionDetailSql(
						super.source, (byte) i);
					result = database.executeQueryWithMode(sql.readColumn(-1, langID), sql, false, true, objID);
					if (result.hasMessages()) {
						break;
					}
					super.forEachGroup(result, children, i);
				}
				// Only a fully successful load replaces the result data with the node list.
				if (!result.hasMessages()) {
					result.data = children;
				}
			}
		}
		return result;
	}

	/**
	 * Sizes one array of a node before its children are stored. A count of 0 leaves attributes and
	 * handles null, and the other four kinds are left to the node's init methods. Parents that are
	 * not NamedNode are ignored.
	 */
	protected final void onVisit(Object parent, int visitType, int count) {
		if (!(parent instanceof NamedNode)) {
			return;
		}
		if (visitType == 0) {
			((NamedNode) parent).attributes = ((count > 0) ? new LabeledValue[count] : null);
		} else if (visitType == 1) {
			((NamedNode) parent).handles = ((count > 0) ? new RiscActivity[count] : null);
		} else if (visitType == 2) {
			((NamedNode) parent).initSlots(count);
		} else if (visitType == 3) {
			((NamedNode) parent).initBindings(count);
		} else if (visitType == 4) {
			((NamedNode) parent).initChildren(count);
		} else if (visitType == 5) {
			((NamedNode) parent).initLinks(count);
		}
	}

	/**
	 * Stores child at index count in the array that onVisit sized for the same visit type, so
	 * count must stay below that size.
	 */
	protected final void onVisitPair(Object parent, Object child, int visitType, int count) {
		if (!(parent instanceof NamedNode)) {
			return;
		}
		if (visitType == 0) {
			((NamedNode) parent).attributes[count] = (LabeledValue) child;
		} else if (visitType == 1) {
			((NamedNode) parent).handles[count] = (RiscActivity) child;
		} else if (visitType == 2) {
			((NamedNode) parent).slots[count] = (LabeledValue) child;
			// A slot with level -1 moves slotBoundary to just after it; with such slots at 2 and 5
			// the later call wins and the boundary is 6.
			if (((LabeledValue) child).level == -1) {
				((NamedNode) parent).slotBoundary = count + 1;
			}
		} else if (visitType == 3) {
			((NamedNode) parent).setBinding(count, (ActivityDocument) child);
		} else if (visitType == 4) {
			((NamedNode) parent).setChild(count, (Attribute) child);
		} else if (visitType == 5) {
			((NamedNode) parent).setLink(count, (KeyFigureReference) child);
		}
	}

	/**
	 * Dispatches on the object type: a ChildList is written as the complete, ordered inspection
	 * list of one audit, and an AuditData recomputes that audit's status range.
	 */
	public final Result saveObject(DatabaseConnection database, Persistable object) {
		Result result;
		int childCount;
		if (object instanceof ChildList) {
			int auditID;
			ChildList children = (ChildList) object;
			childCount = children.childCount();
			// An empty list returns an empty Result and changes nothing, since no audit id can be
			// known.
			if (childCount < 1) {
				result = new Result();
			} else {
				Object child = children.children[0];
				boolean isRepeatAudit = false;
				int maxPosition = -1;
				auditID = -1;
				// The audit id is taken from the first node only, and every node is then written
				// under that id.
				if (child instanceof NamedNode) {
					auditID = ((NamedNode) child).slot;
					result = database
						.query("SELECT fMinAuditStatus_ID,fMaxAuditStatus_ID FROM tAudit WHERE fID=" + auditID);
				} else {
					result = new Result();
					result.addMessageAndPlaceholder("Invalid objects in %2 of type %1.", "X6Objec00");
					result.addMessageWithFirstArg((child == null) ? "NULL" : child.getClass().getName());
					result.addMessageWithSecondArg("KInspectionCreator.saveObject()");
					result.type = 11;
				}
				if (!result.hasMessages()) {
					// Column 1 is the stored max status, which seeds maxPosition; a stored min
					// below 20 marks the audit as a repeat audit.
					Vector row = (Vector) result.getRows().elementAt(0);
					maxPosition = StringUtils.toInt(row.elementAt(1));
					isRepeatAudit = (StringUtils.toInt(row.elementAt(0)) < 20);
					result = database.queryList("SELECT fID FROM tInspection WHERE fAudit_ID=" + auditID);
				}
				if (!result.hasMessages()) {
					// Ids of rows still in the list are removed from oldIds by the string form of
					// each node's kind, and nodes with kind -1 are skipped. Each removal also
					// lowers childCount, so it ends equal to the number of ids left.
					Vector oldIds = result.getRows();
					childCount = ((oldIds == null) ? 0 : oldIds.size());
					if (childCount > 0) {
						for (int i = 0; i < children.childCount(); ++i) {
							int value = children.children[i].getKind();
							if (value > -1 && oldIds.remove(String.valueOf(value))) {
								--childCount;
							}
						}
					}
					// ids of stored inspections that are no longer in the list
					String toDelete = null;
					// Joins the leftover ids for the IN clauses, e.g. 4 and 9 give 4,9.
					if (childCount > 0) {
						StringBuffer sb = new StringBuffer(64);
						sb.append(oldIds.elementAt(0));
						for (int j = 1; j < childCount; ++j) {
							sb.append(',');
							sb.append(oldIds.elementAt(j));
						}
						toDelete = sb.toString();
					}
					// Serializes saves and deletes made through this instance while autocommit is
					// off.
					synchronized (this) {
						database.setAutoCommit(false);
						// Detail rows that point at a stale inspection are deleted first, then the
						// inspection rows themselves. Each step runs only if the previous one left
						// no messages.
						if (toDelete != null) {
							result = database.execute2("DELETE FROM tMeasure WHERE fInspection_ID IN (" + toDelete
								+ ')', false);
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspectionDocument WHERE fInspection_ID IN ("
									+ toDelete + ')', false);
							}
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspectionKeyFigure WHERE fInspection_ID IN ("
									+ toDelete + ')', false);
							}
							if (!result.hasMessages()) {
								result = database.execute2(
									"DELETE FROM tInspectionParticipant WHERE fInspection_ID IN (" + toDelete + ')',
									false);
							}
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspectionResource WHERE fInspection_ID IN ("
									+ toDelete + ')', false);
							}
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspectionRisc WHERE fInspection_ID IN ("
									+ toDelete + ')', false);
							}
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspectionSequence WHERE fInspection_ID IN ("
									+ toDelete + ')', false);
							}
							if (!result.hasMessages()) {
								result = database.execute2("DELETE FROM tInspection WHERE fID IN (" + toDelete + ')',
									true);
							}
						}
						// Shifts every position of the audit by the list size plus one, e.g. 3
						// nodes add 4. Positions of 0 or more then lie above the range 1 to n that
						// the loop below assigns.
						if (!result.hasMessages()) {
							result = database.execute2("UPDATE tInspection SET fPosition=fPosition+"
								+ (children.childCount() + 1) + " WHERE fAudit_ID=" + auditID, false);
						}
						if (!result.hasMessages()) {
							PreparedStatement update = null;
							PreparedStatement insert = null;
							String insSQL = "INSERT INTO tInspection (fID,fAudit_ID,fDiscrepancyText,fDiscrepancyKeyfigure,fCallForAction,fInspectionPriority_ID,fCompletionDate,fIsRepeatAuditRelevance,fPosition,fProcessText,fActivityPosition,fActivityShortText,fIsResultOK,fInspectionGrade_ID,fAuditStatus_ID,fActivityAim,fRuleType_ID,fActivityDescription,fComments,fProcessResponsible,fProcessResponsibility,fInspectionReference_ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)";
							String upSQL = "UPDATE tInspection SET fDiscrepancyText=?,fDiscrepancyKeyfigure=?,fCallForAction=?,fInspectionPriority_ID=?,fCompletionDate=?,fIsRepeatAuditRelevance=?,fIsResultOK=?,fInspectionGrade_ID=?,fAuditStatus_ID=?,fPosition=?,fComments=? WHERE fID=?";

							try {
								update = database.prepareStatement(upSQL);
								insert = database.prepareStatement(insSQL);
								// The audit id is the same for every insert, so it is bound once
								// outside the loop.
								insert.setInt(2, auditID);
								Result lastInsert = null;
								PreparedStatement[] dStatements = new PreparedStatement[6];
								// ind is 1-based and becomes each node's fPosition, so the list
								// order is the stored order.
								for (int ind = 1; ind <= children.childCount(); ++ind) {
									NamedNode node = (NamedNode) children.children[ind - 1];
									// maxPosition collects the highest node status, starting from
									// the audit's stored max.
									maxPosition = Math.max(maxPosition, node.status);
									int nodeID = node.kind;
									if (nodeID > -1) {
										setStringParam(update, node.discrepancyText, 1);
										update.setDouble(2, node.discrepancyKeyFigure);
										setStringParam(update, node.callForAction, 3);
										// Negative priority and grade ids are stored as 0 and
										// statuses below 15 as 15, e.g. 10 becomes 15; inserts use
										// the same clamps.
										update.setInt(4, Math.max(0, node.priorityId));
										super.setDateParamInternal(update, node.completionDate, 5, false);
										update.setByte(6, (byte) (node.repeatAuditRelevant ? 1 : 0));
										update.setByte(7, (byte) (node.resultOk ? 1 : 0));
										update.setInt(8, Math.max(0, node.gradeId));
										update.setInt(9, Math.max(15, node.status));
										update.setInt(10, ind);
										setStringParam(update, node.comments, 11);
										update.setInt(12, nodeID);
										result = database.executeUpdateStatement(update, upSQL, true);
										if (result.hasMessages()) {
											break;
										}
										// inspections with a status below 30 or of 70 keep no measures
										if (node.status < 30 || node.status == 70) {
											// The test uses the node's raw status, not the value
											// clamped to 15 or more.
											result = database.execute2("DELETE FROM tMeasure WHERE fInspection_ID="
												+ nodeID, false);
										}
										if (result.hasMessages()) {
											break;
										}
									} else {
										// Nodes with kind -1 or less are new and get every column,
										// including the process and activity fields that the
										// update leaves alone.
										setStringParam(insert, node.discrepancyText, 3);
										insert.setDouble(4, node.discrepancyKeyFigure);
										setStringParam(insert, node.callForAction, 5);
										insert.setInt(6, Math.max(0, node.priorityId));
										super.setDateParamInternal(insert, node.completionDate, 7, false);
										insert.setByte(8, (byte) (node.repeatAuditRelevant ? 1 : 0));
										insert.setInt(9, ind);
										setStringParam(insert, node.processText, 10);
										insert.setInt(11, node.activityPosition);
										setStringParam(insert, node.label2, 12);
										insert.setByte(13, (byte) (node.resultOk ? 1 : 0));
										insert.setInt(14, Math.max(0, node.gradeId));
										insert.setInt(15, Math.max(15, node.status));
										setStringParam(insert, node.activityAim, 16);
										insert.setInt(17, node.ruleTypeId);
										setTextParam(insert, node.activityDescription, 18);
										setStringParam(insert, node.comments, 19);
										setStringParam(insert, node.primaryName, 20);
										setStringParam(insert, node.secondaryName, 21);
										// fID is not bound here. executeStatement gets the table
										// name and the previous insert result, and its result data
										// is read as the new row id.
										result = executeStatement(database, "tInspection", insert, insSQL,
											lastInsert);
										if (result.hasMessages()) {
											break;
										}
										lastInsert = result;
										int childID = StringUtils.toInt(result.data);
										// Each detail kind reuses its statement across nodes.
										// bindInsertRows gets the previous statement, and its
										// return value is kept for the next node, so the six are
										// closed only after the loop.
										for (int kind = 0; kind < 6; ++kind) {
											dStatements[kind] = new InspectionDetailSql(
												super.source, (byte) kind)
												.bindInsertRows(database, dStatements[kind], node, childID);
										}
									}
								}
								for (int d = 0; d < 6; ++d) {
									result = closeStatement(dStatements[d], result);
								}
								result = closeStatement(update, result);
								if (!result.hasMessages()) {
									String auditSQL = "UPDATE tAudit SET fMaxAuditStatus_ID=?,fMinAuditStatus_ID=? WHERE fID=?";
									update = database.prepareStatement(auditSQL);
									// fMaxAuditStatus_ID becomes the highest status seen. The min
									// is 15 for a repeat audit and equals the max once that
									// reaches 80; otherwise it is the stored min, recomputed when
									// above 20.
									update.setInt(1, maxPosition);
									if (isRepeatAudit) {
										update.setInt(2, 15);
									} else if (maxPosition >= 80) {
										update.setInt(2, maxPosition);
									} else {
										int minValue = StringUtils
											.toInt(database.queryList("SELECT fMinAuditStatus_ID FROM tAudit WHERE fID="
												+ auditID).firstValue());
										// The recompute starts at 80 and takes the lowest
										// inspection status, e.g. statuses 40 and 30 give 30; with
										// no rows the stored min stays. The query runs inside the
										// open transaction, so it reads the statuses just written.
										if (minValue > 20) {
											Vector statuses = database
												.queryList("SELECT fAuditStatus_ID FROM tInspection WHERE fAudit_ID="
													+ auditID)
												.getRows();
											int count = ((statuses == null) ? 0 : statuses.size());
											if (count > 0) {
												minValue = 80;
											}
											for (int s = 0; s < count; ++s) {
												minValue = Math.min(minValue,
													StringUtils.toInt(statuses.elementAt(s)));
											}
										}
										update.setInt(2, minValue);
									}
									update.setInt(3, auditID);
									result = database.executeUpdateStatement(update, auditSQL, true);
								}
							} catch (SQLException ex) {
								// Any JDBC failure becomes an error result, which leads to the
								// rollback below.
								result = DatabaseConnection.errorResult(0x0L, "", ex);
							}
							// insert is closed on both paths. By now update holds the audit
							// statement if it was prepared, since the first update statement was
							// closed before.
							result = closeStatement(insert, closeStatement(update, result));
						}
						if (result.hasMessages()) {
							database.rollback();
						} else {
							database.commit();
							// On success data holds the min hint, 15 for a repeat audit or -1
							// otherwise, and the new max status.
							result.data = new int[] { (isRepeatAudit ? 15 : -1), maxPosition };
						}
						// Autocommit is restored after commit or rollback, so later calls on the
						// connection run outside a transaction.
						database.setAutoCommit(true);
					}
				}
			}
		} else if (object instanceof AuditData) {
			AuditData audit = (AuditData) object;
			// The audit's kind is used as its id.
			int auditID = audit.kind;
			result = database.queryList("SELECT fAuditStatus_ID FROM tInspection WHERE fAudit_ID=" + auditID);
			// With no inspections, min and max both stay 30. Otherwise min starts at 99 and max at
			// 0, e.g. statuses 30 and 50 give min 30 and max 50.
			int maxPosition = 30;
			int maxValue = 30;
			if (!result.hasMessages()) {
				Vector statuses = result.getRows();
				int count = ((statuses == null) ? 0 : statuses.size());
				if (count > 0) {
					maxPosition = 99;
					maxValue = 0;
					for (int m = 0; m < count; ++m) {
						int d = StringUtils.toInt(statuses.elementAt(m));
						maxPosition = Math.min(maxPosition, d);
						maxValue = Math.max(maxValue, d);
					}
				}
				// inspections with status 30 that have no measure yet
				result = database.queryList("SELECT fID FROM tInspection WHERE fAudit_ID=" + auditID
					+ " AND fAuditStatus_ID=30 AND fID NOT IN " + "(SELECT fInspection_ID FROM tMeasure)");
			}
			if (!result.hasMessages()) {
				Vector ids = result.getRows();
				// childCount here is the number of status-30 inspections that lack a measure.
				childCount = ((ids == null) ? 0 : ids.size());
				synchronized (this) {
					database.setAutoCommit(false);
					PreparedStatement update = null;
					String upSQL = "UPDATE tAudit SET fMinAuditStatus_ID=?,fMaxAuditStatus_ID=? WHERE fID=?";
					try {
						update = database.prepareStatement(upSQL);
						update.setInt(1, maxPosition);
						update.setInt(2, maxValue);
						update.setInt(3, auditID);
						result = database.executeUpdateStatement(update, upSQL, true);
						if (!result.hasMessages()) {
							// Reads the audit's input unit, which every new measure receives.
							result = database.queryList("SELECT fInputUnit_ID FROM tAudit WHERE fID=" + auditID);
						}
						if (!result.hasMessages() && childCount > 0) {
							// The audit update statement is closed before the same variable is
							// reused for the measure insert.
							result = closeStatement(update, result);
							String insSQL = "INSERT INTO tMeasure (fID,fInspection_ID,fInputUnit_ID,fResponsibleParticipant_ID) VALUES (?,?,?,0)";
							update = database.prepareStatement(insSQL);
							update.setInt(3, StringUtils.toInt(result.firstValue()));
							// Inserts one measure per id with responsible participant 0. The first
							// insert passes null as its previous result, and each later one passes
							// the result before it.
							for (int i = 0; i < childCount; ++i) {
								update.setInt(2, StringUtils.toInt(ids.elementAt(i)));
								result = executeStatement(database, "tMeasure", update, insSQL,
									(i == 0) ? null : result);
								if (result.hasMessages()) {
									break;
								}
							}
						}
					} catch (SQLException ex) {
						result = DatabaseConnection.errorResult(0x0L, "", ex);
					}
					// Commit or rollback is decided on the result after the last statement is
					// closed; on success data holds the new min and max.
					if ((result = closeStatement(update, result)).hasMessages()) {
						database.rollback();
					} else {
						database.commit();
						result.data = new int[] { maxPosition, maxValue };
					}
					database.setAutoCommit(true);
				}
			}
		} else {
			// Other types go to the base store unchanged.
			result = super.saveObject(database, object);
		}
		return result;
	}

	/**
	 * A kind above 45 counts only inspections flagged as repeat-audit relevant; e.g. 50 does,
	 * while 45 counts all.
	 */
	public final Result countSets(DatabaseConnection database, int auditID, int kind) {
		return database.queryWithCount("SELECT COUNT(*) FROM tInspection WHERE fAudit_ID=" + auditID
			+ ((kind > 45) ? " AND fIsRepeatAuditRelevance=1" : ""));
	}

	/**
	 * Removes every inspection of the audit. If its stored min status is below 20, the audit's min
	 * and max are first reset to 10 in the same transaction.
	 */
	public final Result deleteObject(DatabaseConnection database, int auditID, String optionalSecond) {
		Result result = database
			.queryList("SELECT fMinAuditStatus_ID FROM tAudit WHERE fID=" + auditID);
		if (!result.hasMessages()) {
			synchronized (this) {
				database.setAutoCommit(false);
				if (StringUtils.toInt(result.firstValue()) < 20) {
					result = database.execute2(
						"UPDATE tAudit SET fMinAuditStatus_ID=10,fMaxAuditStatus_ID=10 WHERE fID=" + auditID, true);
				}
				if (!result.hasMessages()) {
					result = database.execute2("DELETE FROM tInspection WHERE fAudit_ID=" + auditID, false);
				}
				if (result.hasMessages()) {
					database.rollback();
				} else {
					database.commit();
					// data reports 10 and 10 even when the reset was skipped.
					result.data = new int[] { 10, 10 };
				}
				database.setAutoCommit(true);
			}
		}
		return result;
	}

	/**
	 * langCol is matched against tAuditStatus_T.fLanguage_ID and langID against
	 * tInspection.fAudit_ID. The joins are inner, so an inspection whose status has no text in
	 * that language is not returned. Rows are ordered by fPosition, the order saveObject writes.
	 */
	protected final String readColumn(int langCol, int langID) {
		StringBuffer sb = new StringBuffer()
			.append("SELECT tInspection.fID,tInspection.fAudit_ID,tInspection.fDiscrepancyText,tInspection.fDiscrepancyKeyfigure,tInspection.fCallForAction,tInspection.fInspectionPriority_ID,tInspection.fCompletionDate,tInspection.fIsRepeatAuditRelevance,tInspection.fPosition,tInspection.fProcessText,tInspection.fActivityPosition,tInspection.fActivityShortText,tInspection.fIsResultOK,tInspection.fInspectionGrade_ID,tInspection.fAuditStatus_ID,tAuditStatus_T.fShortText,tInspection.fActivityAim,tInspection.fActivityDescription,tInspection.fRuleType_ID,tInspection.fComments,tInspection.fProcessResponsible,tInspection.fProcessResponsibility FROM tInspection,tAuditStatus,tAuditStatus_T WHERE tInspection.fAudit_ID=")
			.append(langID).append(" AND tInspection.fAuditStatus_ID=tAuditStatus.fID")
			.append(" AND tAuditStatus.fID=tAuditStatus_T.fID").append(" AND tAuditStatus_T.fLanguage_ID=")
			.append(langCol).append(" ORDER BY tInspection.fPosition");
		return sb.toString();
	}

	protected final String getEntityName() {
		return "Inspection";
	}
}
