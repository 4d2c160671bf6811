package unnamed;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stores the process tree. The process tree nodes are read together with their
 * activities, resources, key figures and documents and are filtered by the
 * responsibilities and the ACL of the requesting user.
 */

public final class ProcessTreeLoader extends AbstractDbObjectStore {

	private final DocumentGroupQuery documentResolver;
	private final KeyFigureGroupStore keyFigureResolver;
	private final ResourceGroupLoader resourceResolver;

	private final ProcessTreeDao lookupHelper;

	public ProcessTreeLoader(final LanguageSettings b) {
		super(b);
		this.lookupHelper = new ProcessTreeDao(b);
		this.documentResolver = new DocumentGroupQuery(b);
		this.keyFigureResolver = new KeyFigureGroupStore(b);
		this.resourceResolver = new ResourceGroupLoader(b);
	}

    /**
     * Stores a changed sort order directly, everything else is checked by the
     * super class.
     */
    @Override
    public final Result checkObject(final DatabaseConnection con, final Persistable key2) {
        // A sort-order change arrives as an IntShortPairList and is written straight to fPosition
        // without the super class checks.
        if (key2 instanceof IntShortPairList) {
            return (super.saveSortOrder(con, (IntShortPairList) key2,
                    "UPDATE tProcessTree SET fPosition=? WHERE fProcessNode_ID=?", null));
        }
        return super.checkObject(con, key2);
    }

	
    /**
     * depth is ignored; the row with node ID 1 is always released.
     */
    public final Result checkLockedObject(final DatabaseConnection conn, final int depth, final String userId) {
        return super.getLockInfo(conn, "tProcessTree", "fProcessNode_ID", 1, userId, false);
    }

    /**
     * @param con
     * @param language
     *            The wanted representation language
     * @param version
     *            unused
     * @param latestVersion
     *            to read the latest version instead of the minimal status
     * @param includeNumbers
     *            to include the hierarchical numbers
     * @param includeActivities
     *            to include the activities of the process
     * @param includeResources
     *            to include the resources, key figures and documents of the process
     * @param userId
     * @param lock
     *            if a row lock is wanted
     * @return The needed object as tree
     */
    public final Result getViewObject(
        final DatabaseConnection con, 
        final int language,
        final int version,
        final boolean latestVersion,
        final boolean includeNumbers,
        final boolean includeActivities,
        final boolean includeResources,
        final String userId,
        final boolean lock) {

        Result result = null;

        String user = null;

        // Sperre die Zeile
        if (lock) {
            result = super.lockRow(con, "tProcessTree", "fProcessNode_ID", 1, userId, false, false);
            if (result.hasMessages())
                return result;
            user = result.user;
        }

        // result is still null here when no lock was requested.
        if (result == null || !result.hasMessages())
            result = super.lookupUser(con, userId, true, false);

        if (!result.hasMessages()) {

            // Index 0 holds the numeric user ID and index 1 the privilege string. Without a user
            // row both stay at -1 and null.
            final String[] userValues = (String[]) result.data;

            // Check for privileges of this user

            int userId2 = userValues == null ? -1 : StringUtils.toInt((Object) userValues[0]);
            final String privilege = userValues == null ? null : StringUtils.toTrimmedString((Object) userValues[1]);

            boolean constrain = true;
            boolean addKeyFigures = false;

            // select the root process node
            final Result treeResult = con.executeQueryWithMode(lookupHelper.readColumn(language, -1), lookupHelper,
                    false, false, lock);
            if (treeResult.hasMessages()) {
                result = treeResult;
            }
            else {
                final int privilegeLength = privilege == null ? 0 : privilege.length();

                // Filtering by responsibility applies only when the settings ask for it and the
                // privilege string is empty or its first character is below '2'.
                constrain = this.source.showHeaders
                        && (privilegeLength < 1 || privilege.charAt(0) < '2');
                // Key figures are read only when the privilege string has a character at index 14
                // above '0'.
                addKeyFigures = privilegeLength > 14 && privilege.charAt(14) > '0';
                // users allowed to see all processes are not filtered by the ACL
                if (privilegeLength > 22 && privilege.charAt(22) > '1') {
                    // userId2 <= 0 switches off the ACL filter below.
                    userId2 = -1;
                }
            }

            // Initialize list of responsible processes
            List userProcesses = null;

            // constrain responsible persons
            if (constrain && !result.hasMessages()) {
                // Participant responsible for process
                final Map participantIds = new HashMap();

                result = con.queryList("SELECT fID FROM tProcess WHERE fResponsibleUser=" + StringUtils.toSqlString(userId));
                if (!result.hasMessages()) {
                    userProcesses = result.getRows();
                    // Find processes where the participants of the user are
                    // responsible
                    result = con.queryList("SELECT tProcess.fID FROM tProcess,tUserParticipant,tUser "
                        + "WHERE tProcess.fResponsibleParticipant_ID>0 AND "
                        + "tProcess.fResponsibleParticipant_ID=tUserParticipant.fParticipant_ID AND "
                        + "tUserParticipant.fUser_ID=tUser.fID AND " + "tUser.fName=" + StringUtils.toSqlString(userId));
                }

                // find the participants of the user
                if (!result.hasMessages()) {

                    userProcesses.addAll(result.getRows());

                    // Get the participant IDs of the user
                    final String today = StringUtils.toSqlDate(System.currentTimeMillis());
                    result = con.queryList("SELECT tUserParticipant.fParticipant_ID "
                        + "FROM tUserParticipant,tUser " + "WHERE "
                        + "tUserParticipant.fUser_ID=tUser.fID AND " + "tUser.fName="
                        + StringUtils.toSqlString(userId) + " AND " + "(tUserParticipant.fValidFrom IS NULL "
                        + "OR tUserParticipant.fValidFrom<=" + today + ") AND "
                        + "(tUserParticipant.fValidTo IS NULL " + "OR tUserParticipant.fValidTo>="
                        + today + ')');
                }

                final Vector users = result.getRows();

                if (!result.hasMessages()) {
                    // Get participant tree nodes
                    result = con
                            .query("SELECT tParticipantTree.fParentParticipant_ID,tParticipantTree.fParticipant_ID "
                                   +
                                   "FROM tParticipantTree,tParticipant " +
                                   "WHERE tParticipantTree.fParticipant_ID=tParticipant.fID AND " +
                                   "tParticipant.fIsDeleted=0 " +
                                   "ORDER BY tParticipantTree.fParentParticipant_ID,tParticipantTree.fParticipant_ID");
                }

                if (!result.hasMessages()) {
                    // get all participant IDs where the user is superior
                    Collections.sort(users, new IntComparator());
                    groupParticipants(users, participantIds, result.getRows());
                }

                // Selektiere alle untergeordneten Participants:
                // find all processes, which the user participates to
                if (!participantIds.isEmpty()) {

                    Iterator participants = participantIds.keySet().iterator();

                    // append all participant IDs
                    final StringBuffer query = new StringBuffer(512);
                    query.append("SELECT fProcess_ID FROM tProcessParticipant " +
                        "WHERE tProcessParticipant.fParticipant_ID IN (");
                    // The first next() cannot fail because the map was checked as non-empty.
                    query.append(participants.next());
                    while (participants.hasNext()) {
                        query.append(',');
                        query.append(participants.next());
                    }
                    query.append(')');

                    result = con.queryList(query.toString());
                    if (!result.hasMessages())
                        userProcesses.addAll(result.getRows());
                }
            }

            final int languageId = super.getLanguageId();
            final boolean sameLanguage = language == languageId;

            if (!result.hasMessages()) {

                // Select the nodes of the whole process tree
                final StringBuffer query = new StringBuffer(512);

                // Column order must match what lookupHelper maps: node ID, language, title, second
                // language, second title or NULL, parent, status, object ID, number or NULL.
                query.append("SELECT qProcessTree.fProcessNode_ID,");
                query.append(language);
                query.append(",qProcessTree.fTitle,");
                // With the same language the second title is NULL; otherwise the title in the
                // default language is joined through tProcess_T.
                if (sameLanguage) {
    
                    query.append(language);
                    query.append(",NULL");
                }
                else {
                    query.append(languageId);
                    query.append(",tProcess_T.fTitle");
                }
                query.append(",qProcessTree.fParentProcessNode_ID,qProcessTree.fDocumentStatus_ID,qProcessTree.fID,");
                query.append(includeNumbers ? "qProcessTree.fNumber" : "NULL");
                query.append(" FROM qProcessTree");
                if (!sameLanguage) {
                    // outer join: process groups have no process text in the default language
                    query.append(" LEFT OUTER JOIN tProcess_T ON qProcessTree.fID=tProcess_T.fID AND tProcess_T.fLanguage_ID=").append(languageId);
                }
                query.append(',');
				query.append(latestVersion ? "qMaxProcessVersion"
						: "qMinProcessStatus");
				if (latestVersion) {
					query
							.append(" WHERE qProcessTree.fProcessNode_ID=qMaxProcessVersion.fProcessNode_ID AND qProcessTree.fVersion=qMaxProcessVersion.fVersion");
				}
				else {
					query
							.append(" WHERE qProcessTree.fProcessNode_ID=qMinProcessStatus.fProcessNode_ID AND qProcessTree.fDocumentStatus_ID=qMinProcessStatus.fDocumentStatus_ID");
				}
                query.append(" AND qProcessTree.fLanguage_ID=");
                query.append(language);
                // Rows of one parent come out adjacent and in fPosition order.
                query.append(" ORDER BY qProcessTree.fParentProcessNode_ID,qProcessTree.fPosition,qProcessTree.fProcessNode_ID");
                
                result = con.executeQueryWithMode(query.toString(), lookupHelper, false, false, lock);
            }

            //	build the tree structure
            if (!result.hasMessages()) {
                // The root row read first stays at the head of the rows handed to buildTree.
                treeResult.addAll(result.getRows());
                TreeBuilder.buildTree(treeResult, userProcesses, (byte) 27, (byte) 0);
                final ProcessTreeNode tree = (ProcessTreeNode) treeResult.data;
                result = treeResult;

                // Constrain result to permitted process nodes
                if (super.isLenient() && userId2 > 0) {

                    // collect the top node IDs from the ACL entries
                    final String today = StringUtils.toSqlDate(System.currentTimeMillis());
                    final Vector userACLEntries = con
                            .query("SELECT fID,fIsReader,fIsEditor,fIsChangeACL,fIsReleaser FROM qProcessNodeUserACL "
                                  + "WHERE fUser_ID="
                                  + userId2
                                  + " AND "
                                  + "(fValidFrom IS NULL OR fValidFrom<="
                                  + today + ") AND "
                                  + "(fValidTo IS NULL OR fValidTo>=" + today + ") AND fLanguage_ID=" + language + " ORDER BY fID")
                            .getRows();

                    // ACL rows arrive ordered by fID, so all rows of one node are adjacent. Their
                    // bits are ORed together and applied once the next fID starts.
                    int flags = 0;
                    final int entries = userACLEntries == null ? 0 : userACLEntries.size();
                    // lastId starts at 1. If the first entry belongs to another node,
                    // removeById(1) is called with zero flags. With no entries at all, the call
                    // after the loop does the same.
                    int lastId = 1;
                    Vector aclValues;
                    int id;
                    for (int i = 0; i < entries; i++) {
                        aclValues = (Vector) userACLEntries.elementAt(i);

                        // if this is a new section, process the finalized node ID
                        if ((id = StringUtils.toInt(aclValues.elementAt(0))) != lastId) {
                            // A node none of whose rows grants any bit is removed from the tree.
                            if (flags == 0)
                                tree.removeById(lastId);
                            else {
                                // Bit 0x40 marks a node whose ACL was evaluated. Example: reader
                                // and releaser give 1 + 8 = 9, stored as 0x49. Only node 1 gets
                                // true as the third argument.
                                tree.applyFlags(lastId, (byte) (flags | 0x40), lastId == 1);
                                flags = 0;
                            }
                        }
                        // reader, editor, ACL changer and releaser bits
                        flags |= StringUtils.toInt(aclValues.elementAt(1), 0)
                            + (StringUtils.toInt(aclValues.elementAt(2), 0) << 1)
                            + (StringUtils.toInt(aclValues.elementAt(3), 0) << 2)
                            + (StringUtils.toInt(aclValues.elementAt(4), 0) << 3);

                        lastId = id;
                    }
                    // process the last header ID
                    if (flags == 0)
                        tree.removeById(lastId);
                    else
                        tree.applyFlags(lastId, (byte) (flags | 0x40), lastId == 1);
                }

                // Lettzter Arbeitsgang: Zeige, ob Freigaben bestehen

                final Map nodeMap = new HashMap();

                final Vector releasesTemp = con
                        .query("SELECT COUNT(*),tProcess.fID FROM tProcessReleaseUser,tProcess "
                              +
                              "WHERE tProcessReleaseUser.fProcess_ID=tProcess.fID AND (tProcess.fDocumentStatus_ID=2"
                              + " OR " +
                              "tProcess.fDocumentStatus_ID=3"
                              + ") GROUP BY tProcess.fID")
                        .getRows();
                final int releases = releasesTemp == null ? 0 : releasesTemp.size();

                // The node index is built only when something will be attached or flagged.
                if (includeActivities || includeResources || releases > 0) {

                    // The root itself is not indexed; only its descendants with node type above 1
                    // are.
                    for (int i = 0; i < tree.childCount(); i++)
                        indexNodes(tree.children[i], nodeMap);

                }

                // Process the release states
                Object resultObject;
                Vector rowValues;
                ProcessTreeNode node;
                for (int i = 0; i < releases; i++) {
                    rowValues = (Vector) releasesTemp.elementAt(i);
                    if ((resultObject = nodeMap.get(ExceptionFactory.getInstance()
                            .box(StringUtils.toInt(rowValues.elementAt(1))))) instanceof ProcessTreeNode) {
                        node = (ProcessTreeNode) resultObject;
                        // Processes with release users in status 2 or 3 get bit 16 when their
                        // count is positive, otherwise 32.
                        node.flags = (byte) (node.flags | (StringUtils.toInt(rowValues.elementAt(0)) > 0 ? 16 : 32));
                    }
                }

                // Process the activities and resources
                if (!nodeMap.isEmpty()) {

                    Iterator processIds = nodeMap.keySet().iterator();
                    final StringBuffer localBuilder = new StringBuffer(128);

                    // nodeMap is non-empty here, so the list of process IDs has at least one
                    // entry, for example "12,15,40".
                    localBuilder.append(processIds.next());
                    while (processIds.hasNext()) {
                        localBuilder.append(',');
                        localBuilder.append(processIds.next());
                    }
                    final String expression = localBuilder.toString();

                    Result subResult;

                    if (includeActivities) {
                        // select all activities below this process nodes
                        final StringBuffer query = new StringBuffer(256);
                        query.append("SELECT tActivity.fID,");
                        query.append(language);
                        query.append(",tActivity_T.fName,");
                        if (sameLanguage) {
                            query.append(language);
                            query.append(",NULL,");
                        }
                        else {
                            query.append(languageId);
                            query.append(",vActivity.fName,");
                        }
                        // Activities put the process ID in the parent column and the fixed status
                        // 254. They then attach to the process nodes indexed by object ID.
                        query.append("tActivity.fProcess_ID,254,tActivity.fID," + "NULL FROM tActivity,tActivity_T");
                        if (!sameLanguage) {
                            query.append(",vActivity");
                        }
                        query.append(" WHERE tActivity.fProcess_ID IN (");
                        query.append(expression);
                        query.append(")");
                        query.append(" AND tActivity.fID=tActivity_T.fID AND tActivity_T.fLanguage_ID=");
                        query.append(language);
                        if (!sameLanguage) {
                            query.append(" AND tActivity.fID=vActivity.fID AND vActivity.fLanguage_ID=");
                            query.append(languageId);
                        }
                        query.append(" ORDER BY tActivity.fProcess_ID,tActivity.fPosition");

                        subResult = con.executeQueryWithMode(query.toString(), lookupHelper, false, false, lock);

                        if (subResult.hasMessages())
                            result = subResult;
                        else
                            attachChildren(nodeMap, subResult.getRows());
                    }

                    // follow all process resources, and collect all resource IDs
                    if (!result.hasMessages() && includeResources) {

                        final StringBuffer query = new StringBuffer(256);

                        query
                                .append("SELECT tAbstractProcessResource.fResource_ID,tProcessResource.fProcess_ID FROM tAbstractProcessResource,tProcessResource WHERE ");
                        query
                                .append("tAbstractProcessResource.fID=tProcessResource.fAbstractProcessResource_ID AND tProcessResource.fProcess_ID IN (");
                        query.append(expression);
                        query.append(") ORDER BY tProcessResource.fProcess_ID");

                        subResult = con.query(query.toString());

                        if (subResult.hasMessages()) {
                            result = subResult;
                        }
                        else {
                            // fill the database resultset into local tree nodes
                            final Vector vLocal2 = subResult.getRows();
                            fillMissingNodes(con, this.resourceResolver, vLocal2, language, latestVersion);
                            attachChildren(nodeMap, vLocal2);
                        }
                    }

                    // Key figures are read only for users whose privilege allows them.
                    if (!result.hasMessages() && includeResources && addKeyFigures) {

                        final StringBuffer query = new StringBuffer(256);

                        query
                                .append("SELECT tProcessNodeKeyFigure.fAbstractKeyFigure_ID,tProcess.fID FROM tProcessNodeKeyFigure,tProcess WHERE tProcessNodeKeyFigure.fProcessNode_ID=tProcess.fProcessNode_ID AND tProcessNodeKeyFigure.fDeletedDate IS NULL AND "
                                        + "tProcess.fID IN (");
                        query.append(expression);
                        query.append(") ORDER BY tProcess.fID");

                        subResult = con.query(query.toString());

                        if (subResult.hasMessages()) {
                            result = subResult;
                        }
                        else {
                            // fill the database resultset into local tree nodes
                            final Vector vLocal2 = subResult.getRows();
                            fillMissingNodes(con, this.keyFigureResolver, vLocal2, language, latestVersion);
                            attachChildren(nodeMap, vLocal2);
                        }
                    }
                    if (!result.hasMessages() && includeResources) {

                        final StringBuffer query = new StringBuffer(256);

                        query.append("SELECT fAbstractDocument_ID,fProcess_ID FROM tProcessDocument WHERE ");
                        query.append("fProcess_ID IN (");
                        query.append(expression);
                        query.append(") ORDER BY fProcess_ID");

                        subResult = con.query(query.toString());

                        if (subResult.hasMessages()) {
                            result = subResult;
                        }
                        else {
                            // fill the database resultset into local tree nodes
                            final Vector vLocal2 = subResult.getRows();
                            fillMissingNodes(con, this.documentResolver, vLocal2, language, latestVersion);
                            attachChildren(nodeMap, vLocal2);
                        }
                    }

                }
            }
        }

        // The locking user is handed back only on success.
        if (!result.hasMessages()) result.user = user;

        return result;
    }

	public final Object mapRow(final DatabaseConnection con, final ResultSet result, final boolean isNew,
			final boolean mayInsert, final boolean mayUpdate) {
		return null;
	}

	protected final String readColumn(int index, int count) {
		return null;
	}

	protected final String getEntityName() {
		return "ProcessNode";
	}

	/**
	 * 
	 * @param con
	 * @param id
	 *            unused
	 * @param userId
	 * @param allowInexistent
	 * @param ownerOnly
	 * @return
	 */
	public final Result lockObject(final DatabaseConnection con, final int id, final String userId,
			final boolean allowInexistent, final boolean ownerOnly) {
		// The row with node ID 1 is always locked, whatever id is passed.
		return super.lockRow(con, "tProcessTree", "fProcessNode_ID", 1, userId, allowInexistent,
				ownerOnly);
	}

	/**
	 * Adds all nodes, which are children of a known node, which might be
	 * activities or resources of a process, to their parent node. The parent
	 * nodes must be available in the map <code>idMap</code> and are indexed by
	 * their ID.
	 * <p>
	 * This method assumes that the entries of vData are already tree nodes.
	 * 
	 * @param idMap
	 *            The map of all node of the tree which expect its
	 *            subnodes indexed by the ID
	 * @param vData
	 *            The list with the subnodes to add
	 */
	private static void attachChildren(final Map idMap, final List vData) {

		int lastParentId = -1;

		// start from behind

		ProcessTreeNode parentNode = null;
		final int nodes = vData == null ? 0 : vData.size();

		// The list is walked backwards and each node is inserted at position 0. Siblings therefore
		// end up in list order, which the callers sort by process and position.
		for (int i = nodes - 1; i >= 0; i--) {
			// get the current node
			final TreeNode4 m = (ProcessTreeNode) vData.get(i);
			// check for next parent id
			if (lastParentId != m.position) {
				lastParentId = m.position;
				parentNode = (ProcessTreeNode) idMap.get(ExceptionFactory.getInstance().box(lastParentId));
			}

			// A row whose parent is not in the map is logged and dropped, so nodes outside the
			// permitted tree get no children.
			if (parentNode == null) {
				Logger2.getInstance().logMessage(
						"Do not found a parent with ID: " + lastParentId, 4);
			}
			else {
				parentNode.insertChild(m, 0);
			}
		}

	}

	/**
	 * Replaces the rows (node ID, parent ID) of <code>vList</code> by nodes
	 * resolved through the resolver. Rows without a matching node are removed.
	 * If the resolver finds no nodes at all, the list is cleared.
	 * 
	 * @param port
	 * @param resolver the resolver, if any available
	 * @param vList the list of rows to resolve
	 * @param language
	 * @param latestVersion
	 */
	private static void fillMissingNodes(final DatabaseConnection port, final QueryExecutor resolver, final List vList,
			final int language, final boolean latestVersion) {

		final int size = vList == null ? 0 : vList.size();

		if (size > 0 && resolver != null) {
			final List available = resolver.execute(port, language, latestVersion, false, false).getRows();
			final int count = available == null ? 0 : available.size();

			if (count > 0) {
				List resources;
				TreeNode4 tn, tn2;
				boolean hasChild;
				int j;

				// The walk runs backwards so that remove(i) never shifts an entry not yet visited.
				for (int i = size - 1; i >= 0; i--) {
					// try to find the matching node
					resources = (List) vList.get(i);
					j = StringUtils.toInt(resources.get(0));
					hasChild = false;
					for (int k = 0; k < count; k++) {
						tn = (TreeNode4) available.get(k);
						if ((hasChild = tn.id == j)) {
							final byte nodeType = tn.flags;
							// The new node takes its parent ID from column 1 of the row, the
							// process ID, so attachChildren can hang it below that process.
							tn2 = new ProcessTreeNode(tn.id, tn.toString(), StringUtils.toInt(resources.get(1)), 0,
									1, tn.flags, tn.getDescription(), null);
							tn2.flags = nodeType;
							vList.set(i, (ProcessTreeNode) tn2);
							break;
						}
					}
					if (!hasChild)
						vList.remove(i);
				}
				return;
			}
			// If the resolver returns no nodes at all, every row is dropped. A null resolver or an
			// empty list leaves vList untouched.
			vList.clear();
		}
	}

	/**
	 * Populates the map <code>participantIds</code> with the IDs of the participants
	 * unter the participants of <code>parentUser</code>.
	 * <code>parentUser</code> should contain the sorted IDs of the affected
	 * participants, and <code>participantTree</code> should always contain the
	 * whole participant tree, sorted by the parent ID.
	 * 
	 * @param parentUser
	 * @param participantIds
	 * @param participantTree
	 */
	private void groupParticipants(final List parentUser, final Map participantIds,
			final List participantTree) {

		final int srcNodes = parentUser == null? 0: parentUser.size();
		final int maxId = participantTree == null? 0: participantTree.size();

		// recursively get the participants
		Object parentNode;
		List childNodes;
        String currentId;
		int srcPtr, lastPtr = 0;

		// for all participant nodes
		for (int i = 0; i < srcNodes; i++) {
			// add the participant IDs
			parentNode = parentUser.get(i);
			// The map is used as a set, so a participant reached along several paths is stored
			// once.
			participantIds.put(parentNode, "");

			// continue behind the last found parent
			for (currentId = StringUtils.toStringOrEmpty(parentNode), srcPtr = lastPtr; srcPtr < maxId; srcPtr++) {

				// Index the current child node
				childNodes = (List) participantTree.get(srcPtr);

				// If we found the node
				if (currentId.equals(childNodes.get(0))) {

					// The children of currentId are adjacent rows because the tree is ordered by
					// parent and then participant ID. The collected child list is therefore
					// already sorted for the recursive call.
					parentNode = new Vector();
					// collect all child nodes
					((List) parentNode).add(childNodes.get(1));
					// try to find further
					if (srcPtr != maxId - 1) {

						childNodes = (List) participantTree.get(srcPtr + 1);
						while (currentId.equals(childNodes.get(0))) {
							srcPtr++;
							((List) parentNode).add(childNodes.get(1));
							if (srcPtr == (maxId - 1))
								break;
							childNodes = (List) participantTree.get(srcPtr + 1);
						}
					}

					groupParticipants((List) parentNode, participantIds, participantTree);
					// Only the top-level scan moves lastPtr; the recursion keeps its own pointer
					// starting at 0.
					lastPtr = srcPtr + 1;
					break;
				}
			}
		}
	}

	/**
	 * Populates the map <code>indexByType</code> with the nodes whose node type
	 * is greater than 1, keyed by their object ID.
	 * 
	 * @param toExplore
	 *            the node to be explored, with all children
	 * @param indexByType
	 *            the index to collect the found nodes
	 */
    private void indexNodes( final TreeNode4 toExplore, final Map indexByType ) {

        // Only nodes with node type above 1 are indexed, but the walk still descends through every
        // node.
        if (toExplore != null && indexByType != null ) {
            if ( toExplore.flags > 1 )
                indexByType.put( ExceptionFactory.getInstance().box(toExplore.getKind2()), toExplore );
            for (int i = 0; i < toExplore.childCount(); i++)
                indexNodes( toExplore.children[i], indexByType );
        }
    }

}
