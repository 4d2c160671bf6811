/*
 * Fills a DocumentRecord from one wide result set row by fixed column positions, and leaves
 * countLinks to subclasses. Scope and status texts missing in the requested language are looked up
 * in the default language through extra queries. The responsible participant is resolved through
 * the superclass, and the version flags are derived from the status and from count queries.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class RowMapper extends AbstractDbObjectStore {

	public RowMapper(LanguageSettings languages) {
		super(languages);
	}

	/**
	 * Counts the links of a document; populate treats a result above one as a sign that versions
	 * exist.
	 */
	protected abstract int countLinks(DatabaseConnection conn, int documentId);

	/**
	 * Populates the document object with the current row from the given result set.
	 */
	protected final void populate(DocumentRecord doc, int language, DatabaseConnection conn, ResultSet rs, boolean checkModifiable) throws SQLException {
		// doc.id must already be set by the caller, because populate never assigns it but passes
		// it to countLinks and countSets.
		doc.topic = super.readString(rs, 4, false);
		doc.number = super.readString(rs, 5, false);
		doc.docVersion = rs.getInt(6);
		doc.status = rs.getInt(7);
		doc.validUntil = readLong(rs, 8, false);
		doc.changes = super.readString(rs, 9, true);
		doc.keywords = super.readString(rs, 10, false);
		doc.creator = super.readString(rs, 13, false);
		doc.created = readLong(rs, 14, false);
		doc.lastEditor = super.readString(rs, 15, false);
		doc.lastChanged = readLong(rs, 16, false);
		doc.auditor = super.readString(rs, 17, false);
		doc.audited = readLong(rs, 18, false);
		doc.releaser = super.readString(rs, 19, false);
		doc.released = readLong(rs, 20, false);
		doc.responsible = super.readString(rs, 21, false);
		doc.publisher = super.readString(rs, 22, false);
		// The scope code is read before the scope text because the fallback query below needs it.
		doc.scopeCode = rs.getInt(58);
		String scope = super.readString(rs, 23, false);
		if (scope == null && language != super.getLanguageId()) {
			// fall back to the scope text in the default language
			scope = StringUtils.toTrimmedString(conn.queryList("SELECT fShortText FROM tScope_T WHERE fID=" + doc.scopeCode + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
		}
		doc.scopeText = scope;
		doc.archivedUntil = readLong(rs, 24, false);
		doc.parent = rs.getInt(25);
		doc.documentId = rs.getInt(26);
		doc.responsibleUser = super.readString(rs, 27, false);
		doc.responsibleParticipantId = rs.getInt(28);
		String statusText = super.readString(rs, 39, false);
		if (statusText == null && language != super.getLanguageId()) {
			// fall back to the status text in the default language
			statusText = StringUtils.toTrimmedString(conn.queryList("SELECT fShortText FROM tDocumentStatus_T WHERE fID=" + doc.status + " AND fLanguage_ID=" + super.getLanguageId()).firstValue());
		}
		doc.statusText = statusText;
		ValueHolder participant;
		// When no participant is found, responsibleParticipant and responsibleDeleted keep their
		// previous values.
		participant = super.getParticipant(conn, doc.responsibleParticipantId, doc.responsibleUser, language);
		if (participant != null) {
			doc.responsibleParticipant = participant.text;
			doc.responsibleDeleted = participant.complete;
		}
		// Status 2 never has versions and skips the count query; status 1 with a count of 2 gives
		// true.
		doc.hasVersions = (doc.status != 2 && this.countLinks(conn, doc.id) > 1);
		Result q;
		// The count query runs only when checking is requested and the status is 1 or 4; every
		// other case forbids a new version.
		if (checkModifiable && (doc.status == 1 || doc.status == 4)) {
			// a new version may be created only if the count query returns zero
			q = countSets(conn, doc.id, 3);
			doc.createNewVersion = StringUtils.toInt(q.firstValue()) == 0;
		} else {
			doc.createNewVersion = false;
		}
		doc.createUser = super.readString(rs, 51, false);
		doc.lastChangeUser = super.readString(rs, 52, false);
		doc.auditUser = super.readString(rs, 53, false);
		doc.releaseUser = super.readString(rs, 54, false);
		doc.archived = readLong(rs, 55, false);
		doc.archivator = super.readString(rs, 56, false);
		doc.archiveUser = super.readString(rs, 57, false);
		// Cleared last so the record starts out unmodified once loading is done.
		doc.setModified(false);
	}
}
