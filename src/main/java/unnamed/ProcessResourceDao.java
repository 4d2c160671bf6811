/*
 * Reads and writes the resources attached to a process: each process resource links a process
 * version to an abstract process resource (a resource on a process node, flagged as input or
 * output), and relation rows link it to abstract resources of other nodes or mark it as external.
 * loadForProcess runs its queries with this object as row mapper, so mapRow turns every row into
 * an Attribute, fills its references from linked and still-unlinked opposite-side nodes and sets
 * its extern flag. saveForProcess writes a Document2's Attributes back, inserting missing abstract
 * and process resources and rebuilding relations in both directions. It then deletes resources no
 * longer assigned and abstract resources left without users. Most steps stop at the first Result
 * carrying messages and return that Result.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class ProcessResourceDao extends AbstractDbObjectStore
{
	/**
	 * Row mapper built from the same language settings; mapRow uses it for queryProcesses and as
	 * mapper for the unlinked-resource query, whose rows are then cast to ProcessParam.
	 */
	private final ProcessResourceQuery abstractResourceQuery;
	/**
	 * Supplied by the caller and used only by getWhereUsed to run its query.
	 */
	private final SearchResultMapper queryRunner;

	public ProcessResourceDao(final LanguageSettings languageSettings, final SearchResultMapper queryRunner)
	{
		super(languageSettings);
		this.abstractResourceQuery = new ProcessResourceQuery(languageSettings);
		this.queryRunner = queryRunner;
	}

	/**
	 * For a Document2, result.data becomes an int[] of the process node IDs whose relation rows
	 * point at abstract resources of that document's node that are used by the latest version of
	 * its process; any other object is checked by the base class.
	 */
	@Override
	public Result checkObject(final DatabaseConnection connection, final Persistable object)
	{
		Result result;
		if (object instanceof Document2)
		{
			result = connection.queryList("SELECT tAbstractProcessResource.fProcessNode_ID FROM tProcessResourceAbstractPR,tProcessResource,tAbstractProcessResource WHERE tProcessResourceAbstractPR.fProcessResource_ID=tProcessResource.fID AND tProcessResource.fAbstractProcessResource_ID=tAbstractProcessResource.fID AND tProcessResourceAbstractPR.fAbstractProcessResource_ID IN (SELECT tAbstractProcessResource.fID FROM tAbstractProcessResource,tProcessResource,tProcess,qMaxProcessVersion WHERE tAbstractProcessResource.fProcessNode_ID=" + ((Document2)object).id + " AND tAbstractProcessResource.fID=" + "tProcessResource.fAbstractProcessResource_ID" + " AND tProcessResource.fProcess_ID=tProcess.fID" + " AND tProcess.fVersion=qMaxProcessVersion.fVersion" + " AND qMaxProcessVersion.fProcessNode_ID=tProcess.fProcessNode_ID)");
			int[] nodeIds = null;
			final Vector rows = result.hasMessages() ? null : result.getRows();
			final int count = (rows != null) ? rows.size() : 0;
			// With no rows nodeIds stays null, so data is set to null rather than an empty array;
			// on query messages data is left as the query set it.
			if (count > 0)
			{
				nodeIds = new int[count];
				for (int i = 0; i < count; ++i)
				{
					nodeIds[i] = StringUtils.toInt(rows.elementAt(i));
				}
			}
			if (!result.hasMessages())
			{
				result.data = nodeIds;
			}
		}
		else
		{
			result = super.checkObject(connection, object);
		}
		return result;
	}

	/**
	 * Builds one Attribute from a row shaped like the loadForProcess queries: column 1 is the
	 * process resource ID, and columns 5, 7 and 13 become booleans by comparing with 1. Any
	 * failing lookup below is rethrown as an SQLException whose text is the messages joined by
	 * StringUtils.joinWithBr.
	 */
	@Override
	public Object mapRow(final DatabaseConnection connection, final ResultSet resultSet, final boolean firstOption, final boolean secondOption, final boolean queryMode) throws SQLException
	{
		final Attribute attr = new Attribute(resultSet.getInt(1), resultSet.getInt(6), super.readString(resultSet, 8, false), resultSet.getInt(7) == 1, resultSet.getInt(5) == 1, resultSet.getDouble(2), super.readString(resultSet, 9, false), super.readString(resultSet, 10, false), super.readString(resultSet, 11, false), resultSet.getInt(13) == 1);
		// Column 12 is the unit's language, which equals the load language because loadForProcess
		// filters every joined view to it.
		final int language_ID = resultSet.getInt(12);
		// Passes the negated output flag, matching the unlinked query below, which selects the
		// opposite fIsOutput value.
		final Result linked = this.abstractResourceQuery.queryProcesses(connection, language_ID, attr.resourceId, !attr.output, attr.id, queryMode);
		if (linked.hasMessages())
		{
			throw new SQLException(StringUtils.joinWithBr(linked.messages));
		}
		Vector rows = linked.getRows();
		// abstract resources of the other side that have no process resource yet
		final StringBuffer query = new StringBuffer().append("SELECT qMaxProcessVersion.fProcessNode_ID,tAbstractProcessResource.fID,vProcess.fTitle,0.0 FROM qMaxProcessVersion,vProcess,tAbstractProcessResource WHERE tAbstractProcessResource.fResource_ID=").append(attr.resourceId).append(" AND tAbstractProcessResource.fIsOutput=").append(attr.output ? 0 : 1).append(" AND qMaxProcessVersion.fProcessNode_ID=").append("tAbstractProcessResource.fProcessNode_ID").append(" AND qMaxProcessVersion.fProcessNode_ID=vProcess.fProcessNode_ID").append(" AND qMaxProcessVersion.fVersion=vProcess.fVersion").append(" AND vProcess.fLanguage_ID=").append(language_ID).append(" AND tAbstractProcessResource.fID NOT IN ").append("(SELECT fAbstractProcessResource_ID FROM tProcessResource)");
		// These rows carry node ID, abstract resource ID, title and a 0.0 quantity and are mapped
		// by abstractResourceQuery, so they can be cast to ProcessParam like the linked rows.
		final Result unlinked = connection.executeQueryWithMode(query.toString(), this.abstractResourceQuery, false, true, queryMode);
		if (unlinked.hasMessages())
		{
			throw new SQLException(StringUtils.joinWithBr(unlinked.messages));
		}
		final Vector unlinkedRows = unlinked.getRows();
		if (unlinkedRows != null)
		{
			// Either Vector may be null; addAll appends into the linked Vector itself, so linked
			// rows come first in references.
			if (rows == null)
			{
				rows = unlinkedRows;
			}
			else
			{
				rows.addAll(unlinkedRows);
			}
		}
		final int count = (rows != null) ? rows.size() : 0;
		// Called before the loop that writes attr.references by index; e.g. 2 linked and 1
		// unlinked row give a count of 3 and indexes 0 to 2.
		attr.setReferenceCount(count);
		for (int i = 0; i < count; ++i)
		{
			final ProcessParam rel = (ProcessParam)rows.elementAt(i);
			attr.references[i] = rel;
		}
		// A relation row with fIsExtern=1 marks the process resource as external; placeholder rows
		// from loadForProcess reach this with an ID of -1.
		final Result externalResult = connection.queryList("SELECT fID FROM tProcessResourceAbstractPR WHERE fProcessResource_ID=" + attr.id + " AND fIsExtern=1");
		if (externalResult.hasMessages())
		{
			throw new SQLException(StringUtils.joinWithBr(externalResult.messages));
		}
		attr.setExtern(externalResult.hasData(true));
		return attr;
	}

	/**
	 * Expects params[0] as language, mapped through getColumnIndex, and params[1] as resource ID;
	 * lists the process resources of that resource in the latest version of each process as
	 * TreeNodeDescriptor nodes wrapped in a ChildList. Fewer than two params fail with code
	 * X6Param01.
	 */
	public Result getSpecificData(final DatabaseConnection connection, final String[] params, final boolean queryMode)
	{
		Result specificResult;
		if (params != null && params.length > 1)
		{
			final String sql = new StringBuffer().append("SELECT 13,tProcessResource.fID,vProcess.fTitle,tProcessResource.fQuantity,0,NULL,tProcessResource.fIsDeleted,NULL,0,tAbstractProcessResource.fIsOutput FROM tProcessResource,tAbstractProcessResource,vProcess,qMaxProcessVersion WHERE tAbstractProcessResource.fResource_ID=").append(StringUtils.toInt((Object)params[1])).append(" AND tProcessResource.fAbstractProcessResource_ID=").append("tAbstractProcessResource.fID").append(" AND tProcessResource.fProcess_ID=").append("vProcess.fID").append(" AND vProcess.fVersion=qMaxProcessVersion.fVersion").append(" AND qMaxProcessVersion.fProcessNode_ID=vProcess.fProcessNode_ID").append(" AND vProcess.fLanguage_ID=").append(super.getColumnIndex(params[0])).toString();
			final SearchResultMapper mapper = new SearchResultMapper(this.source);
			Result result = connection.executeQueryWithMode(sql, mapper, false, false, queryMode);
			final Vector rows = result.hasMessages() ? null : result.getRows();
			final int count = (rows != null) ? rows.size() : 0;
			for (int i = 0; i < count; ++i)
			{
				final TreeNodeDescriptor node = (TreeNodeDescriptor)rows.elementAt(i);
				// result is reused per node, so on success the returned Result is the last extern
				// lookup, or the search itself when there are no nodes, with data replaced by the
				// ChildList.
				result = connection.queryList("SELECT fID FROM tProcessResourceAbstractPR WHERE fProcessResource_ID=" + node.id + " AND fIsExtern=1");
				if (result.hasMessages())
				{
					// A failed lookup ends the loop, and its messages are returned without a
					// ChildList.
					break;
				}
				// count serves as a 0/1 flag: 1 when the process resource has a relation row with
				// fIsExtern=1.
				node.count = (result.hasData(true) ? 1 : 0);
			}
			if (!result.hasMessages())
			{
				result.data = new ChildList(rows.toArray(new Object[count]));
			}
			specificResult = result;
		}
		else
		{
			specificResult = super.failWithCode("X6Param01");
		}
		return specificResult;
	}

	@Override
	protected String readColumn(final int column, final int row)
	{
		return null;
	}

	@Override
	protected String getEntityName()
	{
		return "ProcessResource";
	}

	/**
	 * Lists, through queryRunner, the processes using process resource id, each with title,
	 * quantity and the short text of its document status, rows and status text both limited to
	 * languageId.
	 */
	public Result getWhereUsed(final DatabaseConnection connection, final int id, final int languageId, final int option)
	{
		final String sql = new StringBuffer().append("SELECT 10,qProcessResource.fProcess_ID,qProcessResource.fTitle,qProcessResource.fQuantity,0,NULL,qProcessResource.fDocumentStatus_ID,tDocumentStatus_T.fShortText,0,0 FROM qProcessResource,tDocumentStatus_T WHERE qProcessResource.fID=").append(id).append(" AND qProcessResource.fLanguage_ID=").append(languageId).append(" AND qProcessResource.fDocumentStatus_ID=tDocumentStatus_T.fID").append(" AND tDocumentStatus_T.fLanguage_ID=").append(languageId).toString();
		return this.queryRunner.getQuery(connection, sql);
	}

	/**
	 * Fills document.processResources with one Attribute per process resource of process
	 * document.documentId, followed by one placeholder per abstract resource of its process node
	 * that this process does not use yet; both queries map rows through mapRow.
	 */
	final Result loadForProcess(final DatabaseConnection connection, final Document2 document, final int languageId, final boolean queryMode)
	{
		final StringBuffer query = new StringBuffer(1024);
		query.append("SELECT tProcessResource.fID,tProcessResource.fQuantity,tProcessResource.fProcess_ID,vProcess.fTitle,tAbstractProcessResource.fIsOutput,vResource.fID,vResource.fIsDeleted,vResource.fShortText,vResourceCategory.fShortText,vResourceType.fShortText,vUnit.fShortText,vUnit.fLanguage_ID,tProcessResource.fIsDeleted FROM tProcessResource,vProcess,tAbstractProcessResource,vResource,vResourceCategory,vResourceType,vUnit WHERE tProcessResource.fProcess_ID=").append(document.documentId).append(" AND tProcessResource.fAbstractProcessResource_ID=tAbstractProcessResource.fID AND vProcess.fID=").append(document.documentId).append(" AND vProcess.fLanguage_ID=").append(languageId).append(" AND tAbstractProcessResource.fResource_ID=vResource.fID AND vResource.fLanguage_ID=").append(languageId).append(" AND vResource.fResourceType_ID=vResourceType.fID AND vResourceType.fLanguage_ID=").append(languageId).append(" AND vResource.fResourceCategory_ID=vResourceCategory.fID AND vResourceCategory.fLanguage_ID=").append(languageId).append(" AND vResource.fUnit_ID=vUnit.fID AND vUnit.fLanguage_ID=").append(languageId);
		Result result = connection.executeQueryWithMode(query.toString(), this, false, false, queryMode);
		// Rows are read before the message check; if the first query fails the second is skipped
		// and that failure is returned.
		Vector rows = result.getRows();
		if (!result.hasMessages())
		{
			// abstract resources of the process node that are not yet used by this process
			final StringBuffer missingQuery = new StringBuffer(512);
			// Placeholder rows use -1 as process resource and process ID, 0.0 as quantity, a null
			// title, and 1 in the column that holds tProcessResource.fIsDeleted for real rows.
			missingQuery.append("SELECT -1,0.0,-1,NULL,tAbstractProcessResource.fIsOutput,vResource.fID,vResource.fIsDeleted,vResource.fShortText,vResourceCategory.fShortText,vResourceType.fShortText,vUnit.fShortText,vUnit.fLanguage_ID,1 FROM tProcess,tAbstractProcessResource,vResource,vResourceCategory,vResourceType,vUnit WHERE tProcess.fID=").append(document.documentId).append(" AND tProcess.fProcessNode_ID=tAbstractProcessResource.fProcessNode_ID AND tAbstractProcessResource.fResource_ID=vResource.fID AND tAbstractProcessResource.fID NOT IN (SELECT fAbstractProcessResource_ID FROM tProcessResource WHERE fProcess_ID=").append(document.documentId).append(") AND vResource.fLanguage_ID=").append(languageId).append(" AND vResource.fResourceType_ID=vResourceType.fID AND vResourceType.fLanguage_ID=").append(languageId).append(" AND vResource.fResourceCategory_ID=vResourceCategory.fID AND vResourceCategory.fLanguage_ID=").append(languageId).append(" AND vResource.fUnit_ID=vUnit.fID AND vUnit.fLanguage_ID=").append(languageId);
			result = connection.executeQueryWithMode(missingQuery.toString(), this, false, false, queryMode);
		}
		if (!result.hasMessages())
		{
			final Vector missingRows = result.getRows();
			if (missingRows != null)
			{
				if (rows == null)
				{
					rows = missingRows;
				}
				else
				{
					rows.addAll(missingRows);
				}
			}
			// With no rows at all the document is left untouched; e.g. 3 used and 2 unused
			// resources give a count of 5, real rows first.
			if (rows != null)
			{
				document.setProcessResourceCount(rows.size());
				for (int i = 0; i < rows.size(); ++i)
				{
					final Attribute a = (Attribute)rows.elementAt(i);
					document.processResources[i] = a;
				}
				// data is cleared, so the caller receives only success or messages while the
				// Attributes live on the document.
				result.data = null;
			}
		}
		return result;
	}

	/**
	 * Writes document's Attributes as the process resources of processId on node processNodeId; a
	 * null document yields an empty Result without touching the database.
	 */
	final Result saveForProcess(final DatabaseConnection connection, final Document2 document, final int processNodeId, final int processId)
	{
		Result result;
		if (document == null)
		{
			result = new Result();
		}
		else
		{
			// Resources this process used before saving; each one found again in the document is
			// removed from the Vector, so what remains is deleted further down. E.g. previous {4,
			// 7} and document resources 4 and 9: 4 is kept and updated, 9 is added, 7 is removed.
			result = connection.queryList("SELECT fResource_ID FROM tAbstractProcessResource WHERE fProcessNode_ID=" + processNodeId + " AND fID IN (SELECT fAbstractProcessResource_ID " + "FROM tProcessResource WHERE fProcess_ID=" + processId + ")");
			final Vector previousResourceIds = result.getRows();
			if (!result.hasMessages())
			{
				final String insertAbstractSql = "INSERT INTO tAbstractProcessResource (fID,fProcessNode_ID,fResource_ID,fIsOutput) VALUES (?,?,?,?)";
				PreparedStatement insertAbstract = null;
				final String insertResourceSql = "INSERT INTO tProcessResource (fID,fAbstractProcessResource_ID,fProcess_ID,fQuantity,fIsDeleted) VALUES (?,?,?,?,0)";
				PreparedStatement insertResource = null;
				final String insertRelationSql = "INSERT INTO tProcessResourceAbstractPR (fID,fProcessResource_ID,fAbstractProcessResource_ID,fIsExtern) VALUES (?,?,?,?)";
				PreparedStatement insertRelation = null;
				// Statements are prepared on first use, reused for every resource and reference,
				// and all closed after the loop.
				try
				{
					for (int i = 0; i < document.countProcessResources(); ++i)
					{
						final Attribute resource = document.processResources[i];
						final StringBuffer abstractQuery = new StringBuffer(128);
						abstractQuery.append("SELECT fID FROM tAbstractProcessResource WHERE fProcessNode_ID=");
						abstractQuery.append(processNodeId);
						abstractQuery.append(" AND fResource_ID=");
						abstractQuery.append(resource.resourceId);
						result = connection.queryList(abstractQuery.toString());
						if (result.hasMessages())
						{
							break;
						}
						int abstractId = StringUtils.toInt(result.firstValue());
						// remove is evaluated first so it runs for every resource, and it succeeds
						// only if the row values equal the decimal string; an abstract resource is
						// inserted only when the resource was not used before and abstractId is
						// below zero.
						if (!previousResourceIds.remove(String.valueOf(resource.resourceId)) && abstractId < 0)
						{
							if (insertAbstract == null)
							{
								insertAbstract = connection.prepareStatement(insertAbstractSql);
							}
							insertAbstract.setInt(2, processNodeId);
							insertAbstract.setInt(3, resource.resourceId);
							insertAbstract.setByte(4, (byte)(resource.output ? 1 : 0));
							result = AbstractDbObjectStore.executeStatement(connection, "tAbstractProcessResource", insertAbstract, insertAbstractSql, null);
							if (result.hasMessages())
							{
								break;
							}
							// The new abstract resource key is read from result.data of the
							// insert.
							abstractId = StringUtils.toInt(result.data);
						}
						final StringBuffer resourceQuery = new StringBuffer(128);
						resourceQuery.append("SELECT fID FROM tProcessResource WHERE fProcess_ID=");
						resourceQuery.append(processId);
						resourceQuery.append(" AND fAbstractProcessResource_ID=");
						resourceQuery.append(abstractId);
						result = connection.queryList(resourceQuery.toString());
						if (result.hasMessages())
						{
							break;
						}
						int processResourceId = StringUtils.toInt(result.firstValue());
						// hasData(true), not processResourceId, decides between updating and
						// inserting.
						if (result.hasData(true))
						{
							final StringBuffer good = new StringBuffer(128);
							good.append("UPDATE tProcessResource SET fQuantity=");
							good.append(resource.quantity);
							good.append(" WHERE fID=");
							good.append(processResourceId);
							final Result updateResult = connection.execute2(good.toString(), true);
							if (updateResult.hasMessages())
							{
								result = updateResult;
								break;
							}
							// An existing process resource keeps its ID but loses its own relation
							// rows and, via qProcessResource.fRelationsID in the document's
							// language, the related ones, so the reference loop below can recreate
							// them.
							result = connection.execute2("DELETE FROM tProcessResourceAbstractPR WHERE fProcessResource_ID=" + processResourceId, false);
							if (result.hasMessages())
							{
								break;
							}
							final StringBuffer deleteRelations = new StringBuffer().append("DELETE FROM tProcessResourceAbstractPR WHERE fID IN (SELECT fRelationsID FROM qProcessResource WHERE fID=").append(processResourceId).append(" AND fLanguage_ID=");
							result = connection.execute2(deleteRelations.append(super.getColumnIndex(document.language)).append(')').toString(), false);
							if (result.hasMessages())
							{
								break;
							}
						}
						else
						{
							if (insertResource == null)
							{
								insertResource = connection.prepareStatement(insertResourceSql);
							}
							insertResource.setInt(2, abstractId);
							insertResource.setInt(3, processId);
							insertResource.setDouble(4, resource.quantity);
							result = AbstractDbObjectStore.executeStatement(connection, "tProcessResource", insertResource, insertResourceSql, null);
							if (result.hasMessages())
							{
								break;
							}
							processResourceId = StringUtils.toInt(result.data);
						}
						// For each reference: ensure the related node has an abstract resource for
						// this resource with the opposite output flag, link this process resource
						// to it, and add the reverse link from the related node's latest-version
						// process resource. A break here only leaves this inner loop; the check
						// after the extern step ends the outer one.
						for (int j = 0; j < resource.getReferenceCount(); ++j)
						{
							final ProcessParam relation = resource.references[j];
							final int relatedNodeId = relation.relatedDocumentId;
							result = connection.queryList("SELECT fID FROM tAbstractProcessResource WHERE fProcessNode_ID=" + relatedNodeId + " AND fResource_ID=" + resource.resourceId);
							if (result.hasMessages())
							{
								break;
							}
							if (!result.hasData(true))
							{
								if (insertAbstract == null)
								{
									insertAbstract = connection.prepareStatement(insertAbstractSql);
								}
								insertAbstract.setInt(2, relatedNodeId);
								insertAbstract.setInt(3, resource.resourceId);
								insertAbstract.setByte(4, (byte)(resource.output ? 0 : 1));
								result = AbstractDbObjectStore.executeStatement(connection, "tAbstractProcessResource", insertAbstract, insertAbstractSql, null);
							}
							if (result.hasMessages())
							{
								break;
							}
							final Object relatedAbstractId = result.firstValue();
							if (insertRelation == null)
							{
								insertRelation = connection.prepareStatement(insertRelationSql);
							}
							insertRelation.setInt(2, processResourceId);
							insertRelation.setInt(3, StringUtils.toInt(relatedAbstractId));
							insertRelation.setByte(4, (byte)0);
							result = AbstractDbObjectStore.executeStatement(connection, "tProcessResourceAbstractPR", insertRelation, insertRelationSql, null);
							if (result.hasMessages())
							{
								break;
							}
							// link back from the related process resource of the latest version
							final StringBuffer relatedQuery = new StringBuffer().append("SELECT tProcessResource.fID FROM tProcessResource,qMaxProcessVersion,vProcess WHERE tProcessResource.fAbstractProcessResource_ID=").append(relatedAbstractId).append(" AND qMaxProcessVersion.fProcessNode_ID=").append(relatedNodeId).append(" AND vProcess.fProcessNode_ID=").append(relatedNodeId).append(" AND vProcess.fVersion=qMaxProcessVersion.fVersion ").append("AND tProcessResource.fProcess_ID=vProcess.fID ").append("AND vProcess.fLanguage_ID=");
							final int relatedProcessResourceId = StringUtils.toInt(connection.queryList(relatedQuery.append(super.getColumnIndex(document.language)).toString()).firstValue());
							final int relationCount = StringUtils.toInt(connection.queryList("SELECT COUNT(*) FROM tProcessResourceAbstractPR WHERE fAbstractProcessResource_ID=" + abstractId + " AND fProcessResource_ID=" + relatedProcessResourceId).firstValue());
							// Skipping when a reverse row already exists keeps at most one reverse
							// link per pair.
							if (relationCount < 1)
							{
								insertRelation.setInt(2, relatedProcessResourceId);
								insertRelation.setInt(3, abstractId);
								insertRelation.setByte(4, (byte)0);
								result = AbstractDbObjectStore.executeStatement(connection, "tProcessResourceAbstractPR", insertRelation, insertRelationSql, null);
							}
						}
						// External resources get one relation row with fIsExtern=1, with -1 passed
						// to setIntParam for the abstract resource column.
						if (!result.hasMessages() && resource.extern)
						{
							if (insertRelation == null)
							{
								insertRelation = connection.prepareStatement(insertRelationSql);
							}
							insertRelation.setInt(2, processResourceId);
							AbstractDbObjectStore.setIntParam(insertRelation, -1, 3);
							insertRelation.setByte(4, (byte)1);
							result = AbstractDbObjectStore.executeStatement(connection, "tProcessResourceAbstractPR", insertRelation, insertRelationSql, null);
						}
						if (result.hasMessages())
						{
							break;
						}
					}
				}
				catch (SQLException exc)
				{
					// An SQLException from preparing or binding statements becomes an error
					// Result.
					result = DatabaseConnection.errorResult(0L, "", exc);
				}
				// All three statements are closed whether or not the loop failed, each
				// closeStatement taking and returning the running Result, innermost first.
				result = AbstractDbObjectStore.closeStatement(insertRelation, AbstractDbObjectStore.closeStatement(insertResource, AbstractDbObjectStore.closeStatement(insertAbstract, result)));
			}
			if (!result.hasMessages())
			{
				// remove process resources whose resource is no longer assigned
				for (int i = 0; i < previousResourceIds.size(); ++i)
				{
					final StringBuffer lookup = new StringBuffer(256);
					lookup.append("SELECT tProcessResource.fID FROM tProcessResource,tAbstractProcessResource WHERE tAbstractProcessResource.fResource_ID=");
					lookup.append(previousResourceIds.elementAt(i));
					lookup.append(" AND tProcessResource.fProcess_ID=");
					lookup.append(processId);
					lookup.append(" AND tAbstractProcessResource.fID=tProcessResource.fAbstractProcessResource_ID");
					result = connection.queryList(lookup.toString());
					if (result.hasMessages())
					{
						break;
					}
					// Each leftover resource's process resource loses both directions of its
					// relations before the tProcessResource row itself is deleted.
					final int obsoleteId = StringUtils.toInt(result.firstValue());
					result = connection.execute2(new StringBuffer().append("DELETE FROM tProcessResourceAbstractPR WHERE fProcessResource_ID=").append(obsoleteId).toString(), false);
					if (result.hasMessages())
					{
						break;
					}
					final StringBuffer deleteRelations = new StringBuffer().append("DELETE FROM tProcessResourceAbstractPR WHERE fID IN (SELECT fRelationsID FROM qProcessResource WHERE fID=").append(obsoleteId).append(" AND fLanguage_ID=");
					result = connection.execute2(deleteRelations.append(super.getColumnIndex(document.language)).append(')').toString(), false);
					if (result.hasMessages() || (result = connection.execute2(new StringBuffer().append("DELETE FROM tProcessResource WHERE fID=").append(obsoleteId).toString(), true)).hasMessages())
					{
						break;
					}
				}
			}
			if (!result.hasMessages())
			{
				// Orphan cleanup starts with abstract resources that no process resource points
				// to.
				result = connection.queryList("SELECT fID FROM tAbstractProcessResource WHERE fID NOT IN (SELECT fAbstractProcessResource_ID FROM tProcessResource)");
			}
			// getRows is taken even after a failure; the hasMessages checks keep it unused then.
			final Vector orphanIds = result.getRows();
			if (!result.hasMessages() && orphanIds != null)
			{
				// The IS NOT NULL filter matters because in SQL a NOT IN against a subquery
				// containing NULL matches no rows.
				result = connection.queryList("SELECT fID FROM tAbstractProcessResource WHERE fID NOT IN (SELECT fAbstractProcessResource_ID FROM tProcessResourceAbstractPR WHERE fAbstractProcessResource_ID IS NOT NULL)");
				if (!result.hasMessages())
				{
					// retainAll keeps only IDs found by both queries, so an abstract resource is
					// deleted only when neither a process resource nor a relation row points at
					// it.
					orphanIds.retainAll(result.getRows());
				}
			}
			if (!result.hasMessages() && orphanIds != null)
			{
				for (int i = 0; i < orphanIds.size(); ++i)
				{
					result = connection.execute2(new StringBuffer().append("DELETE FROM tAbstractProcessResource WHERE fID=").append(orphanIds.elementAt(i)).toString(), true);
					if (result.hasMessages())
					{
						break;
					}
				}
			}
		}
		return result;
	}
}
