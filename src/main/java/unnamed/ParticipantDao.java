/*
 * Loads, saves, deletes and restores one participant together with its user assignments, resource
 * certifications, document assignments and role attributes. mapRow turns one row of the readColumn
 * query into a DocumentBlock and then fills its detail lists with further queries. Each step runs
 * only if the one before reported no messages. insertObject and saveTexts both finish through
 * writeParticipant, which writes the base columns and inserts all detail rows. deleteObject and
 * undeleteObject keep the sibling positions in tParticipantTree gap-free inside one transaction.
 * countSets and getWhereUsed report where a participant is still referenced.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Retrieves, saves, undeletes and deletes one participant.
 */
public final class ParticipantDao extends AbstractDbObjectStore
{
	/**
	 * Used twice for user assignments: it builds the query text (readColumn) and it is also the
	 * row mapper passed to executeQueryWithMode, so its rows come back as ParticipantUser objects.
	 */
	private final UserParticipantQuery lookupHelper;
	/**
	 * Row mapper for the participant-resource query in mapRow; the rows it returns are stored as
	 * ColumnSpec frames of the block.
	 */
	private final SkillReferenceTable  resultMapper;
	/**
	 * Supplied by the caller; loads the document assignments into the block at the end of the
	 * mapRow chain.
	 */
	private final ActivityDocumentLoader documentDao;
	/**
	 * Supplied by the caller; runs the where-used search statement that getWhereUsed assembles.
	 */
	private final SearchResultMapper   sqlBuilder;

	/** Creates an object with the specified settings.
	 * @param settings The language settings.
	 * @param documentDao The DAO that can process connected documents.
	 * @param sqlBuilder The object that runs where-used searches.
	 */
	public ParticipantDao(final LanguageSettings settings, final ActivityDocumentLoader documentDao,
        final SearchResultMapper sqlBuilder)
	{
		super(settings);
		lookupHelper = new UserParticipantQuery(settings, false);
		resultMapper = new SkillReferenceTable(settings);
		this.documentDao = documentDao;
		this.sqlBuilder  = sqlBuilder;
	}

	/** Converter method.
	 * @param db The database accessor instance.
	 * @param result The database cursor object.
	 * @param isCurrent The language is the current one.
	 * @param includeDown Not used.
	 * @param readOnly Passed to the detail queries.
	 * @return The converted data object.
	 * @throws SQLException if a conversion error occurs.
	 */
	public Object mapRow(final DatabaseConnection db, final ResultSet result, final boolean isCurrent,
		final boolean includeDown, final boolean readOnly)
		throws SQLException
	{
		// The row's language is read first because it selects the column name and filters the
		// resource, period and role-attribute queries below, while their texts use
		// getLanguageId().
		final int language = result.getInt(2);
		// Column positions follow the SELECT list in readColumn: 1 id, 3 to 5 short text, long
		// text and e-mail, 6 deleted flag, 7 color, 8 and 9 organization unit id and text, 10 unit
		// deleted flag, 11 hidden flag, 12 parent id, 13 to 17 the five role attribute ids. Flags
		// arrive as 0 or 1 and are turned into booleans by comparing with 1.
		final DocumentBlock block =
        		new DocumentBlock(result.getInt(1), getColumnName(language),
				readString(result, 3, false),
				readString(result, 4, false),
				readString(result, 5, false),
				result.getInt(7), result.getInt(8), readString(result, 9, false),
				result.getInt(10) == 1, isCurrent, result.getInt(6) == 1,
				result.getInt(12), result.getInt(11) == 1,
				result.getInt(13), result.getInt(14), result.getInt(15),
				result.getInt(16), result.getInt(17));
		readTranslations(db, block, "tParticipant_T");
		Result subResult;
		// The detail reads form a chain that all share subResult: each later step runs only if
		// this one returned no messages, and any message left at the end is turned into an
		// SQLException below.
		if (!(subResult = db.executeQueryWithMode(lookupHelper.readColumn(-1, block.id), lookupHelper,
			false, false, readOnly)).hasMessages())
		{
			final Vector data = subResult.getRows();
			final int count;
			// A null row list counts as zero, so setLineCount(0) is called and the loop is
			// skipped; the lines array is sized here before it is filled by index.
			block.setLineCount(count = (data == null? 0 : data.size()));
			for (int ii = 0; ii < count; ++ii)
			{
				block.lines[ii] = (ParticipantUser)data.elementAt(ii);
			}
			// Reads every resource certification of this participant. Resource and period texts
			// come in both the row language and the current language, and the last column is the
			// tParticipantResource key that saveTexts later uses as ColumnSpec.code.
			final StringBuffer query = new StringBuffer()
					.append("SELECT tParticipantResource.fParticipant_ID,")
                    .append("tParticipantResource.fResource_ID,")
					.append("vResource.fShortText,")
                    .append("tResource_T.fShortText,")
                    .append("vResource.fIsDeleted,")
					.append("tParticipantResource.fCertificationDate,")
                    .append("vResource.fCertificateValidity,")
					.append("vPeriod.fID,")
                    .append("vPeriod.fShortText,")
                    .append("tPeriod_T.fShortText,")
                    .append("tParticipantResource.fName,")
					.append("tParticipantResource.fID")
					.append(" FROM tParticipantResource,vResource,tResource_t")
                    .append(",vPeriod,tPeriod_T")
					.append(" WHERE tParticipantResource.fParticipant_ID=")
					.append(block.id)
					.append(" AND tParticipantResource.fResource_ID")
                    .append("=vResource.fID")
					.append(" AND vResource.fLanguage_ID=")
					.append(language)
					.append(" AND vResource.fID=")
                    .append("tResource_T.fID")
					.append(" AND tResource_T.fLanguage_ID=")
					.append(getLanguageId())
					.append(" AND vResource.fCertificatePeriod_ID")
                    .append("=vPeriod.fID")
					.append(" AND vPeriod.fLanguage_ID=")
					.append(language)
					.append(" AND vPeriod.fID=")
                    .append("tPeriod_T.fID")
					.append(" AND tPeriod_T.fLanguage_ID=")
					.append(getLanguageId());
			subResult = db.executeQueryWithMode(query.toString(),
				resultMapper, false, true, true);
		}
		// This check also covers a failed user query, since subResult still holds that result when
		// the resource query was skipped.
		if (!subResult.hasMessages())
		{
			final Vector data = subResult.getRows();
			final int count;
			// Same pattern as the user lines: the frame count is set before the frames array is
			// filled, and a null list gives zero frames.
			block.setFrameCount(count = (data == null? 0 : data.size()));
			for (int ii = 0; ii < count; ++ii)
			{
				block.frames[ii] = (ColumnSpec)data.elementAt(ii);
			}
			// The document loader result replaces subResult, so a failure there stops the
			// role-attribute step and ends in the exception below.
			subResult = documentDao.loadDocuments(db, block,
				"vParticipantDocument", "fParticipant_ID", block.id, language, true,
				readOnly, 2, false);
		}
		// Role texts are fetched only when at least one of the five role attribute fields is
		// positive; otherwise the IN list built below would be empty.
		if (!subResult.hasMessages() && (block.valueOne > 0
			|| block.valueTwo > 0 || block.valueThree > 0
			|| block.valueFour > 0 || block.valueFive > 0))
		{
			// read the configured role attributes with their texts
			final StringBuffer query = new StringBuffer(256);
			query.append("SELECT vRoleAttribute.fID,vRoleAttribute.fLanguage_ID,")
                .append("tRoleAttribute_T.fLanguage_ID,")
				.append("vRoleAttribute.fShortText,tRoleAttribute_T.fShortText,")
				.append("NULL,NULL,vRoleAttribute.fIsDeleted,0 FROM vRoleAttribute,")
				.append("tRoleAttribute_T WHERE vRoleAttribute.fID IN (");
			boolean added = false;
			// Appends each of getIntValue(1) to getIntValue(5) that is at least 1, separated by
			// commas. For example, values 4, 0, 7, 0, 0 give "IN (4,7)".
			for (int ii = 1, value; ii < 6; ++ii)
			{
				if ((value = block.getIntValue(ii)) >= 1)
				{
					if (added) query.append(',');
					query.append(value);
					added = true;
				}
			}
			// The attribute row is matched in the participant's language and its text in the
			// current language, which matches how the participant texts are read.
			query.append(") AND vRoleAttribute.fID=tRoleAttribute_T.fID")
				.append(" AND vRoleAttribute.fLanguage_ID=").append(language)
				.append(" AND tRoleAttribute_T.fLanguage_ID=").append(getLanguageId());
			// The loaded attributes become part of the returned result; their rows are mapped by a
			// new RoleAttributeStore.
			subResult = db.executeQueryWithMode(query.toString(),
				new RoleAttributeStore(source), false, true, false);
			// On failure the data is treated as empty so the loop is skipped; the messages still
			// remain in subResult and are thrown at the end.
			final Vector data = subResult.hasMessages()? null
				: subResult.getRows();
			final int count = data == null? 0 : data.size();
			for (int ii = 0; ii < count; ++ii)
			{
				// Each loaded attribute is handed to the block with index -1; the block decides
				// where it goes.
				block.copyFrom(-1, (RoleAttribute)data.elementAt(ii));
			}
		}
		// A failure in any step aborts the conversion. All messages are joined into one
		// SQLException instead of returning a partly filled block.
		if (subResult.hasMessages())
		{
			throw new SQLException(StringUtils.joinWithBr(subResult.messages));
		}
		return block;
	}

	/** {@inheritDoc} */
	public Result getObject(final DatabaseConnection db, final int languageID,
		final int objectID, @SuppressWarnings("unused") final String owner, final String since,
		final boolean readOnly)
	{
		Result ret;
		// With readOnly set, the row is first passed through lockRowById, with since passed as its
		// object name argument. A lock result with messages is returned as it is, and nothing is
		// read.
		if (readOnly)
		{
			if ((ret = lockRowById(db, "tParticipant", objectID, since, false, false))
				.hasMessages()) return ret;
			// getObjectFor returns a new Result, so the user reported by the lock call is saved
			// and copied onto it for the caller.
			final String user = ret.user;
			ret = getObjectFor(db, objectID, languageID);
			ret.user = user;
			return ret;
		}
		else
		{
			return getObjectFor(db, objectID, languageID);
		}
	}

	/** {@inheritDoc} */
	public Result checkLockedObject(final DatabaseConnection db, final int objectID, final String objectName)
	{
		// Reports the lock state of the tParticipant row for objectID without changing it.
		return getLockInfo(db, "tParticipant", objectID, objectName, false);
	}

	/** {@inheritDoc} */
	public Result countSets(final DatabaseConnection db, final int objectID, final int type)
	{
		Result ret;
		// Type 46 counts inspection references through all resources of the participant. Type 86
		// takes objectID as one tParticipantResource key instead of a participant id.
		if (type == 46)
		{
			// Count the inspection references of this participant's resources
			final StringBuffer stmt = new StringBuffer()
				.append("SELECT COUNT(*) FROM tInspectionReference,tParticipantResource")
				.append(" WHERE tInspectionReference.fParticipantResource_ID")
				.append("=tParticipantResource.fID AND tParticipantResource.fParticipant_ID=")
				.append(objectID);
			ret = db.queryWithCount(stmt.toString());
		}
		else if (type == 86)
		{
			// Count the inspection references of one participant resource
			final StringBuffer stmt = new StringBuffer()
				.append("SELECT COUNT(*) FROM tInspectionReference WHERE fParticipantResource_ID=")
				.append(objectID);
			ret = db.queryWithCount(stmt.toString());
		}
		else
		{
			// Otherwise count the usages one after another until one is found
			final StringBuffer stmt = new StringBuffer()
				.append("SELECT COUNT(*) FROM qProcessParticipant WHERE fParticipant_ID=")
				.append(objectID);
			ret = db.queryWithCount(stmt.toString());
			// Any other type runs the usage checks in a fixed order and stops at the first query
			// that fails or counts one or more rows. The returned result is that query's result,
			// so the caller sees its count; for example, three process links end the search here
			// and return 3.
			int count = StringUtils.toInt(ret.firstValue());
			// A count of 0 moves on to the next table; an error ends the search and its result is
			// returned.
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of a key figure
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tKeyFigure WHERE fResponsibleParticipant_ID=")
					.append(objectID);
				ret = db.queryWithCount(stmt.toString());
				count = StringUtils.toInt(ret.firstValue());
			}
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of an active process or process owner/customer
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tProcess,qActiveProcess WHERE ")
					.append("(tProcess.fResponsibleParticipant_ID=").append(objectID)
					.append(" OR tProcess.fProcessOwnerParticipant_ID=").append(objectID)
					.append(" OR tProcess.fProcessCustomerParticipant_ID=").append(objectID)
					.append(") AND tProcess.fID=qActiveProcess.fID");
				ret = db.queryWithCount(stmt.toString());
				count = StringUtils.toInt(ret.firstValue());
			}
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of a risc in an active process
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tActivityRisc,tActivity,qActiveProcess ")
					.append("WHERE tActivityRisc.fResponsibleParticipant_ID=").append(objectID)
					.append(" AND tActivityRisc.fActivity_ID=tActivity.fID")
					.append(" AND tActivity.fProcess_ID=qActiveProcess.fID");
				ret = db.queryWithCount(stmt.toString());
				count = StringUtils.toInt(ret.firstValue());
			}
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of an active document
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tDocument,qActiveDocument")
					.append(" WHERE tDocument.fResponsibleParticipant_ID=").append(objectID)
					.append(" AND tDocument.fID=qActiveDocument.fID");
				ret = db.queryWithCount(stmt.toString());
				count = StringUtils.toInt(ret.firstValue());
			}
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of a measure in an inspection with audit status below 71
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tMeasure,tInspection WHERE ")
					.append("tMeasure.fResponsibleParticipant_ID=").append(objectID)
					.append(" AND tMeasure.fInspection_ID=tInspection.fID")
					.append(" AND tInspection.fAuditStatus_ID<71");
				ret = db.queryWithCount(stmt.toString());
				count = StringUtils.toInt(ret.firstValue());
			}
			if (!ret.hasMessages() && count < 1)
			{
				// Search for this participant as a responsible person of a resource
				stmt.setLength(0);
				stmt.append("SELECT COUNT(*) FROM tResource WHERE ")
					.append("tResource.fResponsibleParticipant_ID=").append(objectID)
					.append(" AND tResource.fIsDeleted=0");
				// Last check: its count is not parsed here, because ret is returned directly
				// whatever it holds.
				ret = db.queryWithCount(stmt.toString());
			}
		}
		return ret;
	}

	/** {@inheritDoc} */
	public Result deleteObject(final DatabaseConnection db, final int objectID, final String owner)
	{
		Result ret;
		// deleteElement runs on tParticipant first. Only if it succeeds is the tree node's lock
		// state read, and ret.user then tells whether another user holds the node.
		if (!(ret = deleteElement(db, "tParticipant", objectID, true))
			.hasMessages())
		{
			ret = getLockInfo(db, "tParticipantTree", "fParticipant_ID",
				objectID, owner, false);
		}
		if (!ret.hasMessages())
		{
			// If no other user holds the node: check that it is empty, read its position,
			// mark it deleted and re-rank the following positions in the parent node
			if (ret.user == null)
			{
				// Check if empty, i.e. has no/only deleted child elements
				final StringBuffer stmt = new StringBuffer()
						.append("SELECT COUNT(*) FROM tParticipantTree,tParticipant")
						.append(" WHERE tParticipantTree.fParentParticipant_ID=").append(objectID)
						.append(" AND tParticipantTree.fParticipant_ID=tParticipant.fID ")
						.append("AND tParticipant.fIsDeleted=0");
				// The node may be deleted only when none of its children is still undeleted;
				// children already flagged deleted do not block it.
				if (!(ret = db.queryList(stmt.toString())).hasMessages())
				{
					// One or more live children turn the result into an error with the X3Empty00
					// text and stop the deletion before anything is written.
					if (StringUtils.toInt(ret.firstValue()) > 0)
					{
						ret.data = null;
						assignColumn(ret, "X3Empty00");
						failActualize(ret);
					}
				}
				if (!ret.hasMessages())
				{
					// Only the first result row is used
					ret = db.query(new StringBuffer()
						.append("SELECT fParentParticipant_ID,fPosition FROM tParticipantTree WHERE fParticipant_ID=")
						.append(objectID).toString());
				}
				// The parent id and old position read above are needed after the node's own
				// position has been set to -1, so they are kept in results.
				if (!ret.hasMessages())
				{
					final Vector results = ret.getRows();
					// Locks on this DAO instance so that two deletions or restores through it
					// cannot interleave their position updates; auto-commit is off so all three
					// updates commit or roll back together.
					synchronized (this)
					{
						db.setAutoCommit(false);
						// Mark deleted and move the node to position -1
						if (!(ret = db.execute2(new StringBuffer().append(
							"UPDATE tParticipant SET fIsDeleted=1 WHERE fID=")
							.append(objectID).toString(), true)).hasMessages())
						{
							ret = db.execute2(new StringBuffer()
								.append("UPDATE tParticipantTree SET fPosition=-1 WHERE fParticipant_ID=")
								.append(objectID).toString(), true);
						}
						// The sibling shift runs only if the node row was found and its first row
						// is a column vector; otherwise the gap is left as it is.
						if (!ret.hasMessages() && results != null && !results.isEmpty()
							&& results.elementAt(0) instanceof Vector)
						{
							// Close the gap in the positions of the parent node
							final Vector node = (Vector)(results.elementAt(0));
							// Moves every sibling at or after the old position one step up. For
							// example, with siblings at 0 to 4 and the node at 2, positions 3 and
							// 4 become 2 and 3; the node itself is already at -1, so it is not
							// matched.
							ret = db.execute2(new StringBuffer()
								.append("UPDATE tParticipantTree SET fPosition=fPosition-1 WHERE fParentParticipant_ID=")
								.append(node.elementAt(0))
								.append(" AND fPosition>=")
								.append(node.elementAt(1)).toString(), false);
						}
						// Any failed update undoes all of them; auto-commit is restored in both
						// cases so later calls on the connection are not left inside this
						// transaction.
						if (ret.hasMessages())
						{
							db.rollback();
						}
						else
						{
							db.commit();
						}
						db.setAutoCommit(true);
					}
				}
			}
			else
			{
				// Another user holds the node: the deletion is refused with a message naming that
				// user and result type 11.
				ret.data = null;
				assignColumn(ret, "X3NodeL01");
				ret.addMessageWithFirstArg(ret.user);
				ret.type = (byte) 11;
			}
		}
		return ret;
	}

	/** {@inheritDoc} */
	protected String readColumn(final int language, final int objectID)
	{
		// The column order here is the contract that mapRow reads by index, so adding or moving a
		// column means changing both. The inner joins return no row for a participant that lacks
		// an organization unit or a tParticipantTree row.
		final StringBuffer stmt = new StringBuffer()
				.append("SELECT vParticipant.fID,vParticipant.fLanguage_ID,")
				.append("vParticipant.fShortText,vParticipant.fLongText,")
				.append("vParticipant.fEMail,vParticipant.fIsDeleted,")
				.append("vParticipant.fColor,")
				.append("vParticipant.fOrganizationUnit_ID,")
				.append("tOrganizationUnit_T.fShortText,tOrganizationUnit.fIsDeleted,")
				.append("vParticipant.fIsHidden,tParticipantTree.fParentParticipant_ID,")
				.append("vParticipant.fRoleAttribute1_ID,")
				.append("vParticipant.fRoleAttribute2_ID,")
				.append("vParticipant.fRoleAttribute3_ID,")
				.append("vParticipant.fRoleAttribute4_ID,")
				.append("vParticipant.fRoleAttribute5_ID")
				.append(" FROM vParticipant,tOrganizationUnit,tOrganizationUnit_T,tParticipantTree")
				.append(" WHERE vParticipant.fID=").append(objectID)
				.append(" AND vParticipant.fLanguage_ID=").append(language)
				.append(" AND vParticipant.fOrganizationUnit_ID=tOrganizationUnit.fID")
				.append(" AND tOrganizationUnit.fID=tOrganizationUnit_T.fID")
				// Organization unit texts in the same language
				.append(" AND tOrganizationUnit_T.fLanguage_ID=").append(language)
				.append(" AND tParticipantTree.fParticipant_ID=").append(objectID);
		return stmt.toString();
	}

    /** {@inheritDoc} */
    protected String getEntityName()
    {
        // Entity name that the base class uses for this store.
        return "Participant";
    }

	/** {@inheritDoc} */
	public Result getWhereUsed(final DatabaseConnection db, final int objectID, final int language,
		final int searchType)
	{
		// The search is built by SearchResultMapper.buildSelect from the language, the search
		// type, an extra table string and this table value. The filter chosen below is appended to
		// its output.
		final String table = "0";
		final String searchSelect;
		final String searchJoin;
		// Each search type adds a filter on a different responsible-participant column: 6
		// documents, 65 processes in any of three roles, 59 activity risks (which also adds
		// tActivityRisc), 46 measures, 30 key figures and 10 resources.
		if (searchType == 6)
		{
			searchSelect = "";
			searchJoin = new StringBuffer()
				.append(" AND vDocument.fResponsibleParticipant_ID=").append(objectID).toString();
		}
		else if (searchType == 65)
		{
			searchSelect = "";
			searchJoin = new StringBuffer()
				.append(" AND (vProcess.fResponsibleParticipant_ID=").append(objectID)
				.append(" OR vProcess.fProcessOwnerParticipant_ID=").append(objectID)
				.append(" OR vProcess.fProcessCustomerParticipant_ID=").append(objectID).append(")")
				.toString();
		}
		else if (searchType == 59)
		{
			searchSelect = ",tActivityRisc";
			searchJoin = "AND tActivity.fID=tActivityRisc.fActivity_ID AND " +
					"tActivityRisc.fResponsibleParticipant_ID=" + objectID;
		}
		else if (searchType == 46)
		{
			searchSelect = "";
			searchJoin = new StringBuffer()
				.append(" AND tMeasure.fResponsibleParticipant_ID=").append(objectID).toString();
		}
		else if (searchType == 30)
		{
			searchSelect = "";
			searchJoin = new StringBuffer()
				.append(" AND qKeyFigure.fResponsibleParticipant_ID=").append(objectID).toString();
		}
		else if (searchType == 10)
		{
			searchSelect = "";
			searchJoin = new StringBuffer()
				.append(" AND vResource.fResponsibleParticipant_ID=").append(objectID).toString();
		}
		else
		{
			// Process search is the default
			searchSelect = ",qProcessParticipant";
			searchJoin = new StringBuffer()
				.append(" AND vProcess.fID=qProcessParticipant.fProcess_ID AND ")
				.append("qProcessParticipant.fParticipant_ID=").append(objectID).toString();
		}
		// The filter is plain text appended to the built select, so each one begins with AND and
		// ends with no trailing space.
		final String search = SearchResultMapper.buildSelect(language, searchType,
        		searchSelect, table) + searchJoin;
		return sqlBuilder.getQuery(db, search);
	}

	/** {@inheritDoc} */
	protected Result insertObject(final DatabaseConnection db, final LocalizedEntity object)
	{
		Result ret;
		// Only a DocumentBlock gets the tree and detail handling; any other object goes to the
		// base implementation.
		if (object instanceof DocumentBlock)
		{
			final DocumentBlock block = (DocumentBlock)object;
			int position = -1;
			// The parent given in block.key must exist before a position under it is computed.
			if (!(ret = checkParentExists(db, "tParticipant", block.key))
				.hasMessages())
			{
				// Append the new node after the last position of its parent
				if (!(ret = db.queryList(new StringBuffer()
					.append("SELECT MAX(fPosition) FROM tParticipantTree")
					.append(" WHERE fParentParticipant_ID=")
					.append(block.key).toString())).hasMessages())
				{
					// The new node goes after the last sibling: a maximum of 4 gives position 5.
					// Math.max keeps the position from going below 0.
					position = Math.max(0, StringUtils.toInt(ret.firstValue())+1);
				}
			}
			if (!ret.hasMessages())
			{
				// Insert the base row with default values
				final String baseInsert = "INSERT INTO tParticipant " +
					"(fID,fOrganizationUnit_ID,fColor,fIsDeleted,fIsHidden," +
					"fRoleAttribute1_ID,fRoleAttribute2_ID,fRoleAttribute3_ID," +
					"fRoleAttribute4_ID,fRoleAttribute5_ID) VALUES (?,0,0,0,0,0,0,0,0,0)";
				// The base row is inserted with zeros for every data column. saveTranslatedObject
				// writes the texts, and the real values are set afterwards by writeParticipant
				// through an UPDATE.
				ret = saveTranslatedObject(db, runStatement(db,
					"tParticipant", baseInsert), object, "tParticipant");
			}
			if (!ret.hasMessages())
			{
				// Write a new node row
				final String nodeInsert = "INSERT INTO tParticipantTree " +
					"(fID,fParticipant_ID,fParentParticipant_ID,fPosition) VALUES (?,?,?,?)";
				PreparedStatement stmt = null;
				Result extResult;
				try
				{
					stmt = db.prepareStatement(nodeInsert);
					// The first value of the result from the base insert is taken as the new
					// participant id; it links the tree row and is the key that writeParticipant
					// updates.
					final int id = StringUtils.toInt(ret.firstValue());
					stmt.setInt(2, id);
					stmt.setInt(3, block.key);
					stmt.setInt(4, position);
					// The tree row links the new id to its parent at the computed position; the
					// participant data and details are written only if this insert succeeds.
					if (!(extResult = AbstractDbObjectStore.executeStatement(db,
						"tParticipantTree", stmt, nodeInsert, null)).hasMessages())
					{
						extResult = writeParticipant(db, block, id);
					}
					// block.id is set only when every write succeeded, so after a failure the
					// block still carries its previous id.
					if (!extResult.hasMessages()) block.id = id;
				}
				catch (final SQLException sex)
				{
					extResult = DatabaseConnection.errorResult(0L, "", sex);
				}
				// Closes the tree statement and returns the result that closeStatement gives from
				// extResult, so a failure from any of the steps above is the one that is returned.
				ret = AbstractDbObjectStore.closeStatement(stmt, extResult);
			}
		}
		else
		{
			ret = super.insertObject(db, object);
		}
		return ret;
	}

	/** {@inheritDoc} */
	public Result lockObject(final DatabaseConnection db, final int objectID, final String objectName,
		final boolean notify, final boolean release)
	{
		// Locks or releases the tParticipant row, depending on release; notify is passed on to
		// lockRowById unchanged.
		return lockRowById(db, "tParticipant", objectID, objectName, notify, release);
	}

	/** {@inheritDoc} */
	public Result undeleteObject(final DatabaseConnection db, final int objectID, final short position)
	{
        Result ret;
		// Read the parent node and check that it is not deleted, then
		// - shift the following positions and place the node
		// - remove the deletion flag
		String parentID = null;
		short newPos = position;
		// A restore needs the node's tree row. If it has no parent id, the result gets the
		// X6Mapp34 message and type 21, and nothing is changed.
		if (!(ret = db.queryList(new StringBuffer()
			.append("SELECT fParentParticipant_ID FROM tParticipantTree WHERE fParticipant_ID=")
			.append(objectID).toString())).hasMessages() &&
			(parentID = StringUtils.toTrimmedString(ret.firstValue())) == null)
		{
			// The node has no parent row any more
			ret.data = null;
			ret.addMessageAndPlaceholder(
				"The deleted element doesn't exist any more!", "X6Mapp34");
			ret.type = (byte) 21;
		}
		if (!ret.hasMessages())
		{
			// Check if parent group is currently deleted
			if (!(ret = db.queryList(new StringBuffer()
				.append("SELECT fIsDeleted FROM tParticipant WHERE fID=")
				.append(parentID).toString())).hasMessages() &&
				StringUtils.toInt(ret.firstValue()) == 1)
			{
				ret.data = null;
				assignColumn(ret, "X3DelPa01");
				failActualize(ret);
			}
			// A negative position means "append": the node goes after the last sibling, so a
			// maximum of 3 gives position 4. A position of 0 or more is used as it is.
			if (!ret.hasMessages() && position < 0 &&
				!(ret = db.queryList(new StringBuffer()
				.append("SELECT MAX(fPosition) FROM tParticipantTree WHERE fParentParticipant_ID=")
				.append(parentID).toString())).hasMessages())
			{
				newPos = (short)(StringUtils.toShort(ret.firstValue())+1);
			}
		}
		if (!ret.hasMessages())
		{
			// Same locking and transaction pattern as deleteObject: shift, place and undelete
			// either all commit or all roll back.
			synchronized (this)
			{
				db.setAutoCommit(false);
				// When a position is given, siblings at or after it move one step down first to
				// make room. For example, with position 2 and siblings 0 to 3, positions 2 and 3
				// become 3 and 4, and the node then takes position 2.
				if (position >= 0)
				{
					ret = db.execute2(new StringBuffer()
						.append("UPDATE tParticipantTree SET fPosition=fPosition+1 WHERE fParentParticipant_ID=")
						.append(parentID).append(" AND fPosition>=").append(position).toString(), false);
				}
				if (!ret.hasMessages())
				{
					// Put the node at its position
					ret = db.execute2(new StringBuffer().append(
						"UPDATE tParticipantTree SET fPosition=").append(newPos)
						.append(" WHERE fParticipant_ID=").append(objectID).toString(), true);
				}
				if (!ret.hasMessages())
				{
					// Remove the deletion flag
					ret = undeleteElement(db, "tParticipant", objectID, "X0UndoD04");
				}
				// Any failure undoes the position changes as well as the undelete; auto-commit is
				// switched back on after either commit or rollback.
				if (ret.hasMessages())
				{
					db.rollback();
				}
				else
				{
					db.commit();
				}
				db.setAutoCommit(true);
			}
		}
		return ret;
	}

	/** {@inheritDoc} */
	protected Result saveTexts(final DatabaseConnection db, final LocalizedEntity data)
	{
		final LocalizedEntity object = data;		// shortcut
		final int objectID = object.id;
		Result ret;
		// deleteElement with false must succeed before anything is saved; if it fails, the save is
		// aborted through failActualize with no rows changed.
		if ((ret = deleteElement(db, "tParticipant", objectID, false))
			.hasMessages())
		{
			failActualize(ret);
		}
		else
		{
			final DocumentBlock block = (DocumentBlock)object;
			// Update base object
			if (!(ret = updateTexts(db, block, "tParticipant")).hasMessages())
			{
				// Delete the user assignments of this participant
				ret = db.execute2(new StringBuffer()
					.append("DELETE FROM tUserParticipant")
					.append(" WHERE fParticipant_ID=").append(objectID).toString(), false);
			}
			// Frames with a code of 0 or more are existing tParticipantResource rows and are kept;
			// frames with a negative code are new and are inserted later by writeParticipant.
			if (!ret.hasMessages())
			{
				// Clear the inspection references to the participant resources that are removed
				final int count = block.getFrameCount();
				final StringBuffer exception = new StringBuffer(64);
				boolean empty = true;
				for (int ii = 0; ii < count; ++ii)
				{
					final ColumnSpec project = block.getFrame(ii);
					if (project.code >= 0)
					{
						if (!empty) exception.append(',');
						exception.append(project.code);
						empty = false;
					}
				}
				if (exception.length() > 0) empty = false;
				// With codes 12, -1 and 15 the filter is " AND fID NOT IN (12,15)". With no
				// existing codes the filter is empty, so every resource row of the participant is
				// removed.
				final String exceptionSet = empty? ""
					: new StringBuffer().append(" AND fID NOT IN (")
					.append(exception.toString()).append(')').toString();
				// Inspection references to resource rows that are about to be deleted are first
				// set to NULL, so that the DELETE below leaves no reference pointing at a missing
				// row.
				ret = db.execute2(new StringBuffer().append(
					"UPDATE tInspectionReference SET fParticipantResource_ID=NULL WHERE ")
					.append("fParticipantResource_ID IN (SELECT fID FROM tParticipantResource ")
					.append("WHERE fParticipant_ID=").append(objectID)
					.append(exceptionSet).append(')').toString(), false);
				if (!ret.hasMessages())
				{
					// Removes the participant resources that no longer appear in the block, using
					// the same exception list.
					ret = db.execute2(new StringBuffer().append(
						"DELETE FROM tParticipantResource WHERE fParticipant_ID=")
						.append(objectID).append(exceptionSet).toString(), false);
				}
				// Now update the certification data
				if (!ret.hasMessages() && count > 0)
				{
					// Kept rows are updated one at a time with their certification date and name.
					// The first failing update stops the loop, and its messages skip all later
					// steps.
					for (int ii = 0; ii < count; ++ii)
					{
						final ColumnSpec project = block.getFrame(ii);
						if (project.code >= 0)
						{
							if ((ret = db.execute2(new StringBuffer()
								.append("UPDATE tParticipantResource SET fCertificationDate=")
								.append(StringUtils.toSqlDate(project.size))
								.append(",fName=").append(StringUtils.toSqlString(project.name)).append(" ")
								.append("WHERE fID=").append(project.code).toString(), true))
								.hasMessages()) break;
						}
					}
				}
			}
			if (!ret.hasMessages())
			{
				// Delete the document translations; they are written again below
				ret = db.execute2(new StringBuffer()
					.append("DELETE FROM tParticipantDocument_T WHERE fID IN (SELECT fID FROM ")
					.append("tParticipantDocument WHERE fParticipant_ID=")
					.append(objectID).append(")").toString(), false);
			}
			if (!ret.hasMessages())
			{
				// Delete the document assignments of this participant.
				ret = db.execute2(new StringBuffer().append(
					"DELETE FROM tParticipantDocument WHERE fParticipant_ID=")
					.append(objectID).toString(), false);
			}
			// User assignments, documents and their translations were all deleted above, so
			// writeParticipant rebuilds them from the block together with the base columns and the
			// new certifications.
			if (!ret.hasMessages())
			{
				// Write the participant data and its details
				try
				{
					ret = writeParticipant(db, block, block.id);
				}
				catch (final SQLException sex)
				{
					ret = DatabaseConnection.errorResult(0L, "", sex);
				}
			}
		}
		return ret;
	}

	/** Writes the participant data.
	 * @param db The connection object.
	 * @param block The object to save.
	 * @param objectID The new or updated key.
	 * @return The result of the writing.
	 * @throws SQLException for SQL access problems.
	 */
	private Result writeParticipant(final DatabaseConnection db, final DocumentBlock block,
        final int objectID)
		throws SQLException
	{
		// ret starts as null and is set by each step; the finally block closes both statements
		// whether the method returns or throws.
		Result ret = null;
		PreparedStatement stmt = null;
		PreparedStatement pStmt = null;
		final String statement = "UPDATE tParticipant SET " +
			"fOrganizationUnit_ID=?,fEMail=?,fColor=?,fIsHidden=?," +
			"fRoleAttribute1_ID=?,fRoleAttribute2_ID=?,fRoleAttribute3_ID=?," +
			"fRoleAttribute4_ID=?,fRoleAttribute5_ID=? WHERE fID=?";
		try
		{
			stmt = db.prepareStatement(statement);
			// Maps block fields onto columns: endIndex to the organization unit, title to the
			// e-mail, startIndex to the color and enabled to the hidden flag, stored as 1 or 0.
			stmt.setInt(1, block.endIndex);
			AbstractDbObjectStore.setStringParam(stmt, block.title, 2);
			stmt.setInt(3, block.startIndex);
			stmt.setByte(4, block.enabled? (byte)1 : (byte)0);
			// Role attribute IDs
			stmt.setInt(5, Math.max(0, block.getIntValue(1)));
			// Each role attribute id is kept at 0 or above: -1 is stored as 0, so negative values
			// never reach the table.
			stmt.setInt(6, Math.max(0, block.getIntValue(2)));
			stmt.setInt(7, Math.max(0, block.getIntValue(3)));
			stmt.setInt(8, Math.max(0, block.getIntValue(4)));
			stmt.setInt(9, Math.max(0, block.getIntValue(5)));
			stmt.setInt(10, objectID);
			// The UPDATE statement is closed at once so that stmt can be reused for the detail
			// inserts below.
			ret = db.executeUpdateStatement(stmt, statement, true);
			ret = AbstractDbObjectStore.closeStatement(stmt, ret);
			// Now insert the users assigned to this participant
			if (!ret.hasMessages() && block.getLineCount() > 0)
			{
				// One prepared insert serves all user lines. The participant id is bound once and
				// the other parameters are rebound for each line.
				final String lineSQL = "INSERT INTO tUserParticipant " +
					"(fID,fParticipant_ID,fUser_ID,fIsDeputy,fIsInfo," +
					"fValidFrom,fValidTo) VALUES (?,?,?,?,?,?,?)";
				stmt = db.prepareStatement(lineSQL);
				stmt.setInt(2, objectID);
				for (int ii = 0; ii < block.getLineCount(); ++ii)
				{
					final ParticipantUser entry = block.getLine(ii);
					stmt.setInt(3, entry.index);
					stmt.setByte(4, entry.directory? (byte)1 : (byte)0);
					stmt.setByte(5, entry.hidden? (byte)1 : (byte)0);
					setDateParamInternal(stmt, entry.size, 6, false);
					setDateParamInternal(stmt, entry.lastModified, 7, false);
					// The result of the previous insert is passed on, and null is passed for the
					// first line. The first failing insert stops the loop, and closeStatement
					// keeps its messages.
					if ((ret = AbstractDbObjectStore.executeStatement(db,
						"tUserParticipant", stmt, lineSQL,
						ii == 0? null : ret)).hasMessages()) break;
				}
				ret = AbstractDbObjectStore.closeStatement(stmt, ret);
			}
			// Fill the second detail table for certifications
			if (!ret.hasMessages() && block.getFrameCount() > 0)
			{
				// Only frames with a code of -1 or below are inserted here; existing rows were
				// already updated by saveTexts.
				final String certSQL = "INSERT INTO tParticipantResource " +
					"(fID,fParticipant_ID,fResource_ID,fCertificationDate,fName) VALUES (?,?,?,?,?)";
				stmt = db.prepareStatement(certSQL);
				stmt.setInt(2, objectID);
				boolean empty = true;
				for (int ii = 0; ii < block.getFrameCount(); ++ii)
				{
					final ColumnSpec project = block.getFrame(ii);
					if (project.code <= -1)
					{
						stmt.setInt(3, project.rank);
						setDateParamInternal(stmt, project.size, 4, false);
						AbstractDbObjectStore.setStringParam(stmt, project.name, 5);
						// empty stays true until the first insert succeeds, so the first executed
						// row gets null as its previous result even when earlier frames were
						// skipped.
						if ((ret = AbstractDbObjectStore.executeStatement(db,
							"tParticipantResource", stmt, certSQL, 
							empty? null : ret)).hasMessages()) break;
						empty = false;
					}
				}
				ret = AbstractDbObjectStore.closeStatement(stmt, ret);
			}
			// Write each document assignment together with its translations
			if (!ret.hasMessages() && block.getCellCount() > 0)
			{
				// Each document assignment is inserted and its new key is read from ret.data.
				// Translation rows are created for that key, then the archive text is written for
				// the block's language and, through saveTranslationSet, for the other languages.
				final String documentSQL = "INSERT INTO tParticipantDocument " +
					"(fID,fParticipant_ID,fAbstractDocument_ID,fDocumentAction_ID,fIsOutput) " +
					"VALUES (?,?,?,?,?)";
				final String translationSQL = "UPDATE tParticipantDocument_T " +
					"SET fArchiveInformation=? WHERE fID=? AND fLanguage_ID=?";
				stmt = db.prepareStatement(documentSQL);
				pStmt = db.prepareStatement(translationSQL);
				stmt.setInt(2, objectID);
				Result extResult = null;
				// The block's language is turned into the language id used when the archive text
				// of each document is written.
				final int language = getColumnIndex(block.language); 
				for (int ii = 0; ii < block.getCellCount(); ++ii)
				{
					final ActivityDocument doc = block.getCell(ii);
					stmt.setInt(3, doc.documentId);
					stmt.setInt(4, doc.actionId);
					stmt.setByte(5, doc.output? (byte)1 : (byte)0);
					if ((ret = AbstractDbObjectStore.executeStatement(db,
						"tParticipantDocument", stmt, documentSQL,
						extResult)).hasMessages()) break;
					// Get the new ID for the insert of translations
					extResult = ret;
					// The new key comes from ret.data of the insert just run; extResult keeps that
					// result and is passed to the next executeStatement call.
					final int newID = StringUtils.toInt(ret.data);
					// Insert the translation rows
					if ((ret = insertTranslations(db, newID,
						"tParticipantDocument_T")).hasMessages()) break;
					// Write the archive information in the language of the block, then the translations
					AbstractDbObjectStore.setStringParam(pStmt, doc.archive, 1);
					pStmt.setInt(2, newID);
					pStmt.setInt(3, language);
					// Any failing step ends the loop; the failed result is what both
					// closeStatement calls below carry back.
					if ((ret = db.executeUpdateStatement(pStmt, translationSQL, true)).hasMessages()) break;
					if ((ret = saveTranslationSet(db, ret, doc.translation, pStmt,
						translationSQL)).hasMessages()) break;
				}
			}
			// Closes the detail statement and then the translation statement, passing the result
			// through both so that an error from writing or closing is returned.
			return AbstractDbObjectStore.closeStatement(pStmt,
				AbstractDbObjectStore.closeStatement(stmt, ret));
		}
		finally
		{
			// Runs also when an SQLException escapes from one of the prepare or set calls, so both
			// statements are closed on that path too.
			AbstractDbObjectStore.closeStatement(pStmt, ret);
			AbstractDbObjectStore.closeStatement(stmt, ret);
		}
	}
}
