/*
 * Loads the documents linked to one object in one language by building a joined SQL query, and
 * turns each row into an ActivityDocument through mapRow. Rows are ordered so that all versions of
 * a document sit together, newest first, and a single loop keeps at most one version of each. The
 * kept documents are placed on a TreeSource in order. When all languages are requested and at
 * least one kept document is an output, a second query through the FlaggedColumnLoader runs and
 * its rows are passed to forEachGroup. onVisit sizes a TranslationSet on a document and
 * onVisitPair fills its entries by index.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;


public final class ActivityDocumentLoader extends AbstractDbObjectStore {

	/**
	 * Runs the second, cross-language query; its SQL begins by selecting archive information for
	 * rows whose language differs from a given one.
	 */
	private final FlaggedColumnLoader loader;

	public ActivityDocumentLoader(LanguageSettings settings) {
		super(settings);
		loader = new FlaggedColumnLoader(settings, null, "SELECT fID,fLanguage_ID,fArchiveInformation FROM vProcessDocument WHERE fLanguage_ID<>");
	}


	public final Object mapRow(DatabaseConnection database, ResultSet resultSet, boolean safe, boolean booleanValue, boolean useAllLanguages) throws SQLException {
		String actReadStr;

		// Column indexes are 1-based and follow the SELECT list built in loadDocuments: 2 is the
		// link row's ID, 3 the abstract document ID, 4 the title. Column 1 is never read. Each
		// text falls back to a second column when the first reads null. In loadDocuments' query,
		// fallback columns 17 to 20 are selected as NULL.
		ActivityDocument activityDocument = new ActivityDocument(resultSet.getInt(2), resultSet.getInt(3), (actReadStr = super.readString(resultSet, 4, false)) == null?super.readString(resultSet, 17, false):actReadStr);
		activityDocument.setIms(resultSet.getInt(5), (actReadStr = super.readString(resultSet, 6, false)) == null?super.readString(resultSet, 18, false):actReadStr);
		// Columns 24 and 25 are the type's and action's fIsDeleted flags; only the value 1 counts
		// as true.
		activityDocument.setType(resultSet.getInt(7), (actReadStr = super.readString(resultSet, 8, false)) == null?super.readString(resultSet, 19, false):actReadStr, resultSet.getInt(24) == 1);
		activityDocument.setAction(resultSet.getInt(9), (actReadStr = super.readString(resultSet, 10, false)) == null?super.readString(resultSet, 20, false):actReadStr, resultSet.getInt(25) == 1);
		activityDocument.setOutput(resultSet.getInt(11) == 1);
		activityDocument.setArchive(super.readString(resultSet, 12, false));
		// Column 13 is the path and column 14 the system type ID. The system text comes from 22,
		// or 23 if 22 is null; loadDocuments selects both as NULL.
		activityDocument.setPathAndSystem(super.readString(resultSet, 13, true), (actReadStr = super.readString(resultSet, 22, false)) == null?super.readString(resultSet, 23, false):actReadStr, resultSet.getInt(14), false);
		// released is true only when fDocumentStatus_ID (column 15) is 1. deleted comes from
		// tAbstractDocument.fIsDeleted (column 16).
		activityDocument.released = resultSet.getInt(15) == 1;
		activityDocument.deleted = resultSet.getInt(16) == 1;
		
		return activityDocument;
	}

	protected final String readColumn(int id, int rowId) {
		return null;
	}

	protected final String getEntityName() {
		return "ActivityDocument";
	}


	protected final void onVisit(Object object, int rowId, int entryCount) {
		ActivityDocument activityDocument = ((ActivityDocument) object);
		// This must run before onVisitPair for the same object, because onVisitPair writes into
		// the entries array allocated here.
		activityDocument.translation = new TranslationSet(entryCount);
	}

	protected final void onVisitPair(Object object1, Object object2, int rowId, int entryId) {
		((ActivityDocument) object1).translation.entries[entryId] = (TranslationEntry) object2;
	}


	/**
	 * prefix names the link table and column names its key column; both, like the numbers, are
	 * written straight into the SQL text. Every joined view is always limited to languageId.
	 * filterByLanguage adds the same limit on the link table. The returned Result is the last
	 * query that ran.
	 */
	final Result loadDocuments(DatabaseConnection database, TreeSource treeSource, String prefix, String column, int objectId, int languageId, boolean filterByLanguage, boolean useAllLanguages, int multiPosition, boolean releasedOnly) {
		boolean filterByLanguageOriginal = filterByLanguage;
		int languageIdOriginal = languageId;
		int objectIdOriginal = objectId;
		String columnOriginal = column;
		String prefixOriginal = prefix;

		StringBuffer buf = new StringBuffer(1536);
        buf.append("SELECT vDocument.fID,");
		buf.append(prefixOriginal);
		buf.append(".fID,tAbstractDocument.fID,vDocument.fTitle,vDocument.fIMS_ID,");
        buf.append("vIMS.fShortText,vDocument.fDocumentType_ID,vDocumentType.fShortText,");
		buf.append(prefixOriginal);
		buf.append(".fDocumentAction_ID,");
        buf.append("vDocumentAction.fShortText,");
		buf.append(prefixOriginal);
		buf.append(".fIsOutput,");
		buf.append(prefixOriginal);
		buf.append(".fArchiveInformation,");
        buf.append("vDocument.fPath,vDocumentSystem.fDocumentSystemType_ID,vDocument.fDocumentStatus_ID,");
        // These NULL placeholders keep positions 17 to 20, 22 and 23 where mapRow reads its
        // fallbacks. Column 21, fVersion, is selected only for the ordering and is not read by
        // mapRow.
        buf.append("tAbstractDocument.fIsDeleted,NULL,NULL,NULL,NULL,vDocument.fVersion,NULL,NULL,vDocumentType.fIsDeleted,vDocumentAction.fIsDeleted ");
        buf.append("FROM ");
        buf.append(prefixOriginal);
		buf.append(',');
        buf.append("vDocument,tAbstractDocument,vIMS,");
        buf.append("vDocumentType,vDocumentAction,vDocumentSystem WHERE ");
		buf.append(prefixOriginal);
		buf.append('.');
		buf.append(columnOriginal);
		buf.append('=');
		buf.append(objectIdOriginal);

		if (filterByLanguageOriginal) {
			buf.append(" AND ");
			buf.append(prefixOriginal);
			buf.append(".fLanguage_ID=");
			buf.append(languageIdOriginal);
		}

		buf.append(" AND ");
		buf.append(prefixOriginal);
		buf.append(".fAbstractDocument_ID=tAbstractDocument.fID AND ");
        buf.append("vDocument.fLanguage_ID=");
		buf.append(languageIdOriginal);
        buf.append(" AND tAbstractDocument.fID=vDocument.fAbstractDocument_ID AND vDocument.fIMS_ID=vIMS.fID AND vIMS.fLanguage_ID=");
		buf.append(languageIdOriginal);
		buf.append(" AND vDocument.fDocumentType_ID=vDocumentType.fID AND vDocumentType.fLanguage_ID=");
		buf.append(languageIdOriginal);
		buf.append(" AND ");
		buf.append(prefixOriginal);
        buf.append(".fDocumentAction_ID=vDocumentAction.fID AND vDocumentAction.fLanguage_ID=");
		buf.append(languageIdOriginal);
        buf.append(" AND vDocument.fDocumentSystem_ID=vDocumentSystem.fID AND vDocumentSystem.fLanguage_ID=");
		buf.append(languageIdOriginal);
		// This ordering groups rows by link ID with the highest version first. The loop below
		// depends on that adjacency.
		buf.append(" ORDER BY ");
		buf.append(prefixOriginal);
        buf.append(".fID ASC,vDocument.fVersion DESC");
		
		Result dbResult = database.executeQueryWithMode(buf.toString(), this, false, false, useAllLanguages);
		// If the query reports messages, no rows are used and the tree gets no items.
		Vector documents = dbResult.hasMessages()?null:dbResult.getRows();
		int documentCount = documents == null?0:documents.size();
		final ActivityDocument myActiviyDocuments[];
		boolean isVisible = false;
		
		if (documentCount > 0) {
			myActiviyDocuments = new ActivityDocument[documentCount];
			int position, lastDocumentId;
			boolean isInvisible, addObject;
			ActivityDocument activityDocument;
			
			// -1 can never equal a document ID, so the first row always starts a new group.
			lastDocumentId = -1;
			isInvisible = false;
			position = 0;
			for (int i = 0; i < documentCount; i++) {
				activityDocument = (ActivityDocument) documents.elementAt(i);
				addObject = true;
				
				// a later version of the same document replaces the previous entry
				if (lastDocumentId == activityDocument.documentId) {
					// A later version replaces the kept one, by stepping position back and
					// overwriting that slot, in two cases: the group's first row was unreleased
					// and deleted, or releasedOnly is set and this row is released. Otherwise it
					// is dropped. For example, v3 is unreleased and deleted and v2 is released. v3
					// goes to slot 0. v2 then overwrites slot 0 with deleted cleared, and
					// isInvisible resets so v1 replaces it only under the releasedOnly rule.
					if (isInvisible || releasedOnly && activityDocument.released) {
						isInvisible = false;
						activityDocument.deleted = false;
						position--;
					} else {
						addObject = false;
					}
				} else {
					// Only the first row of a group decides isInvisible.
					isInvisible = !activityDocument.released && activityDocument.deleted;
					lastDocumentId = activityDocument.documentId;
				}
				if (addObject) {
					myActiviyDocuments[position++] = activityDocument;
				}
			}
			
			// position is now the number of kept documents, one per group at most.
			treeSource.setLevel(position);
			for (int i = 0; i < position; i++) {
				activityDocument = (ActivityDocument) myActiviyDocuments[i];
				// One kept output document is enough to allow the cross-language query below.
				isVisible |= activityDocument.output;
				treeSource.attachItem(i, activityDocument);
			}
		}

		// The assignment replaces dbResult whenever the second query actually runs. So the caller
		// receives that query's Result, messages included, instead of the first one's.
		if (useAllLanguages && super.hasMultiColumns() && isVisible && multiPosition > -1 && !(dbResult = database.executeQueryWithMode(loader.readColumn(languageId, -1), loader, false, false, useAllLanguages)).hasMessages()) {
			super.forEachGroup(dbResult, treeSource, multiPosition);
		}
		
		return dbResult;
	}
}
