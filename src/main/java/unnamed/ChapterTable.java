/*
 * Persists chapters across tChapter, its per-language text table tChapter_T and the ordering table
 * tChapterTree, where each tree row gives a chapter its parent, manual and position among
 * siblings. readColumn builds the join whose column positions mapRow reads, and mapRow can also
 * load the other languages into translation sets. insertObject writes the chapter, its texts and
 * then a tree row, shifting siblings when a position is requested. deleteObject refuses chapters
 * with children and otherwise closes the position gap before removing the tree and chapter rows in
 * one transaction.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public final class ChapterTable extends AbstractDbObjectStore
{
	public ChapterTable(LanguageSettings languageSettings__p)
	{
		super(languageSettings__p);
	}

	/**
	 * Column positions follow the SELECT from readColumn: 2, 4 and 6 are the view's language, text
	 * and path, and 3, 5 and 7 are the tChapter_T ones. Columns 8 to 15 are parent, position, the
	 * four linked ids, manual and the text flag, which is true only for the value 1. When the view
	 * has no text (column 4 is null), the language, text and path all come from tChapter_T
	 * instead.
	 */
	public final Object mapRow(DatabaseConnection connection__p, ResultSet resultSet__p, boolean readOnly__p, boolean keyPropertiesOnly__p, boolean byColumnIndex__p) throws SQLException
	{
		Object objInstance__L;
		Result translations__L;
		TranslationSet translationText__L;

		String text__L = readString(resultSet__p, 4, false);
		//text

		int languageId__L = resultSet__p.getInt(text__L == null ? 3 : 2);
		//language of the text read

		objInstance__L = new KeyDefinition(resultSet__p.getInt(1),
				getColumnName(languageId__L),
			text__L == null ? StringUtils.toStringOrEmpty(readString(resultSet__p, 5, false)) : text__L,
			readString(resultSet__p, text__L == null ? 7 : 6, false),
			readOnly__p,
			false,
			 resultSet__p.getInt(8),
			 (short)resultSet__p.getInt(9),
			 resultSet__p.getInt(10),
			 resultSet__p.getInt(11),
			 resultSet__p.getInt(12),
			 resultSet__p.getInt(13),
			 resultSet__p.getInt(14),
			 resultSet__p.getInt(15) == 1);

		// Other languages are loaded only when byColumnIndex is set and the store has several
		// language columns; otherwise the object carries only the one text read above.
		if(byColumnIndex__p == false || hasMultiColumns() == false)
			return objInstance__L;

		// Reads every language row of this chapter except the one already mapped. Both
		// readTranslationSet calls read the same result, with indexes 1 and 2, to fill the short
		// and long sets that updateTranslations writes back to fText and fPath.
		translations__L = connection__p.query("SELECT fLanguage_ID,fText,fPath FROM tChapter_T WHERE fID=" + ((KeyDefinition)objInstance__L).id + " AND fLanguage_ID<>" + languageId__L);

		translationText__L = readTranslationSet(translations__L, 1);

		((KeyDefinition)objInstance__L).shortTextBinaryData = translationText__L;

		translationText__L = readTranslationSet(translations__L, 2);

		((KeyDefinition)objInstance__L).longTextBinaryData = translationText__L;

		return objInstance__L;
	}

	/**
	 * A chapter with children fails with a message code and nothing is changed. Otherwise the
	 * sibling shift and both deletes run with auto-commit off and stop at the first step that
	 * reports messages. They are then rolled back together, or committed with data cleared, and
	 * auto-commit is switched back on either way.
	 */
	public final Result deleteObject(DatabaseConnection connection__p, int id__p, String name__p)
	{
		Result result__L;
		//query-result

		Vector set__L;
		//row-set

		// a chapter that still has child chapters cannot be deleted
		if ((result__L = connection__p.queryList("SELECT COUNT(*) FROM tChapterTree WHERE fParentChapter_ID=" + id__p)).hasMessages() == false)
			if(StringUtils.toInt(result__L.firstValue()) > 0)
			{
				result__L.data = null;
				super.assignColumn(result__L, "X3Empty00");
				super.failActualize(result__L);
			}

		if (result__L.hasMessages() == false)
		{
			synchronized (this)
			{
				connection__p.setAutoCommit(false);

				// close the gap the chapter leaves among its siblings
				set__L = (result__L = connection__p.query("SELECT fParentChapter_ID,fPosition,fManual_ID FROM tChapterTree WHERE fChapter_ID=" + id__p)).getRows();
				// Example: deleting the chapter at position 3 among siblings 1 to 5 shifts
				// positions 3 to 5 down by one, leaving 1 to 4 once its own row is gone. A chapter
				// without a tree row skips the shift, and the deletes still run.
				if (result__L.hasMessages() == false && set__L != null && set__L.isEmpty() == false && set__L.elementAt(0) instanceof Vector)
				{
					set__L = (Vector) set__L.elementAt(0);
					result__L = connection__p.execute2("UPDATE tChapterTree SET fPosition=fPosition-1 WHERE fParentChapter_ID=" + set__L.elementAt(0) + " AND fPosition>=" + set__L.elementAt(1) + " AND fManual_ID=" + set__L.elementAt(2), false);
				}

				if (result__L.hasMessages() == false)
					result__L = connection__p.execute2("DELETE FROM tChapterTree WHERE fChapter_ID=" + id__p, true);

				if (result__L.hasMessages() == false)
					result__L = deleteRecord(connection__p, "tChapter", id__p);

				if (result__L.hasMessages())
					connection__p.rollback();
				else
				{
					result__L.data = null;
					connection__p.commit();
				}
				connection__p.setAutoCommit(true);
			}
		}

		return result__L;
	}

	/**
	 * languageIdx picks the vChapter language, while tChapter_T is joined on the store's own
	 * language, so each row carries both texts for mapRow's fallback. A back value of -1 or less
	 * lists every chapter, while 42, for example, appends vChapter.fID=42.
	 */
	protected final String readColumn(int languageIdx__p, int back__p)
	{
		return
		//JOIN-statement

			"SELECT vChapter.fID,vChapter.fLanguage_ID,tChapter_T.fLanguage_ID,vChapter.fText,tChapter_T.fText,vChapter.fPath,tChapter_T.fPath,tChapterTree.fParentChapter_ID,tChapterTree.fPosition,vChapter.fAbstractDocument_ID,vChapter.fSubreport_ID,vChapter.fProcessMap_ID,vChapter.fProcessNode_ID,tChapterTree.fManual_ID,vChapter.fIsText FROM vChapter,tChapterTree,tChapter_T WHERE vChapter.fLanguage_ID=" + languageIdx__p + " AND vChapter.fID=tChapterTree.fChapter_ID AND vChapter.fID=tChapter_T.fID AND tChapter_T.fLanguage_ID=" + getLanguageId() + ( back__p > -1 ? " AND vChapter.fID=" + back__p : "");
	}

	protected final String getEntityName()
	{
		return "Chapter";
	}

	/**
	 * Writes tChapter, then the translation rows, then the texts, then the tree row; each step
	 * runs only if the previous Result has no messages, and the entity's id is set only when all
	 * succeed. On the entity, order is the parent chapter id, size is the manual id and precision
	 * is the requested position, with a negative precision meaning append.
	 */
	protected final Result insertObject(DatabaseConnection newRecordPs__p, LocalizedEntity language__p)
	{
		Object sql__L = null;
		//new-record

		PreparedStatement statement__L = null;
		//precompiled

		int chapterId__L;
		//id-ref

		int position__L = -1;
		//pos

		sql__L = "INSERT INTO tChapter (fID,fProcessNode_ID,fAbstractDocument_ID,fSubreport_ID,fProcessMap_ID,fIsText) VALUES (?,?,?,?,?,?)";

		try
		{
			statement__L = newRecordPs__p.prepareStatement((String)sql__L);
			// keyType picks which of the four link columns receives keyValue, and the other three
			// get -1: type 2 fills fProcessNode_ID, 1 fAbstractDocument_ID, 3 fSubreport_ID and 4
			// fProcessMap_ID.
			AbstractDbObjectStore.setIntParam(statement__L, ((KeyDefinition)language__p).keyType == 2 ? ((KeyDefinition)language__p).keyValue : -1, 2);
			AbstractDbObjectStore.setIntParam(statement__L, ((KeyDefinition)language__p).keyType == 1 ? ((KeyDefinition)language__p).keyValue : -1, 3);
			AbstractDbObjectStore.setIntParam(statement__L, ((KeyDefinition)language__p).keyType == 3 ? ((KeyDefinition)language__p).keyValue : -1, 4);
			AbstractDbObjectStore.setIntParam(statement__L, ((KeyDefinition)language__p).keyType == 4 ? ((KeyDefinition)language__p).keyValue : -1, 5);
			statement__L.setByte(6, ((KeyDefinition)language__p).required ? (byte)1 : (byte)0);
			sql__L = executeStatement(newRecordPs__p, "tChapter", statement__L, (String)sql__L, null);

			chapterId__L = StringUtils.toInt(((Result)sql__L).data);
			if(((Result)sql__L).hasMessages() == false)
				sql__L = super.insertTranslations(newRecordPs__p, chapterId__L, "tChapter_T");

			if(((Result)sql__L).hasMessages() == false)
			{
				sql__L = updateTranslations(newRecordPs__p, language__p, chapterId__L);
			}

			if (((Result)sql__L).hasMessages() == false)
				if (((KeyDefinition)language__p).precision > -1)
				{
					// make room at the requested position if it is taken
					if (((Result)(sql__L = newRecordPs__p.queryList("SELECT fPosition FROM tChapterTree WHERE fParentChapter_ID=" + ((KeyDefinition)language__p).order + " AND fPosition=" + ((KeyDefinition)language__p).precision)))
							.hasMessages() == false && ((Result)sql__L).hasData(true))
					{
						// The occupancy check ignores the manual, but the shift is limited to
						// parent and manual. Example: requesting position 2 with siblings at 0 to
						// 3 moves 2 and 3 to 3 and 4, freeing 2.
						sql__L = newRecordPs__p.execute2("UPDATE tChapterTree SET fPosition=fPosition+1 WHERE fParentChapter_ID=" + ((KeyDefinition)language__p).order + " AND fPosition>=" + Math.max(0,StringUtils.toInt(((Result)sql__L).firstValue())) + " AND fManual_ID=" + ((KeyDefinition)language__p).size, false);
					}
					position__L = ((KeyDefinition)language__p).precision;
				}
				// otherwise append after the last sibling
				else if (((Result)(sql__L = newRecordPs__p.queryList("SELECT MAX(fPosition) FROM tChapterTree WHERE fParentChapter_ID=" + ((KeyDefinition)language__p).order + " AND fManual_ID=" + ((KeyDefinition)language__p).size))).hasMessages() == false)
					position__L = Math.max(0,StringUtils.toInt(((Result)sql__L).firstValue()) + 1);

			// Appending after siblings at 0 to 2 gives MAX 2 and position 3. The first statement
			// is closed here before statement__L is reused for the tree insert, so the final close
			// handles the second. If an earlier step fails, position stays -1 and both this close
			// and the insert are skipped.
			if(position__L > -1)
				sql__L = AbstractDbObjectStore.closeStatement(statement__L, (Result)sql__L);

			if (position__L > -1 && ((Result)sql__L).hasMessages() == false)
			{
				sql__L = "INSERT INTO tChapterTree (fID,fChapter_ID,fParentChapter_ID,fManual_ID,fPosition) VALUES (?,?,?,?,?)";
				statement__L = newRecordPs__p.prepareStatement((String)sql__L);
				statement__L.setInt(2, chapterId__L);
				statement__L.setInt(3, ((KeyDefinition)language__p).order);
				statement__L.setInt(4, ((KeyDefinition)language__p).size);
				statement__L.setInt(5, position__L);
				sql__L = executeStatement(newRecordPs__p, "tChapterTree", statement__L, (String)sql__L, null);
			}

			if(((Result)sql__L).hasMessages() == false)
				((KeyDefinition)language__p).id = chapterId__L;
		}
		catch (SQLException sqlEx__p)
		{
			sql__L = DatabaseConnection.errorResult(0, (String)sql__L, sqlEx__p);
		}

		return AbstractDbObjectStore.closeStatement(statement__L, (Result)sql__L);
	}

	protected final Result saveTexts(DatabaseConnection languageIdx__p, LocalizedEntity capitel__p)
	{
		return updateTranslations(languageIdx__p, capitel__p, capitel__p.id);
	}

	/**
	 * One prepared UPDATE is reused: the id in parameter 3 is bound once, while text, path and
	 * language are reset for each run. It saves the entity's own language first, then each
	 * short-text entry whose language resolves to an index other than -1. Each entry is paired
	 * with the long-text entry at the same index, or null if that set is absent or shorter. The
	 * loop stops at the first failing update, and the statement is closed whether or not an
	 * exception occurred.
	 */
	private Result updateTranslations(DatabaseConnection savePs__p, LocalizedEntity capitel__p, int id__p)
	{
		Object objInstance__L = null;
		//query-result

		PreparedStatement saveTranslation__L = null;
		//save-translation

		TranslationSet translationSet__L;
		//chapter-translations

		TranslationSet longTranslations__L;
		//path-translations

		int idx__L;
		//index

		int languageId__L;
		//language of the translation

		String table__L = "tChapter_T";

		final String updateRecordSql__L = "UPDATE " + table__L + " SET fText=?,fPath=? WHERE fID=? AND fLanguage_ID=?";

		try
		{
			saveTranslation__L = savePs__p.prepareStatement(updateRecordSql__L);
			saveTranslation__L.setInt(3, id__p);
			AbstractDbObjectStore.setStringParam(saveTranslation__L, capitel__p.shortText, 1);
			AbstractDbObjectStore.setTextParam(saveTranslation__L, capitel__p.longText, 2);
			saveTranslation__L.setInt(4, super.getColumnIndex(capitel__p.language));

			objInstance__L = savePs__p.executeUpdateStatement(saveTranslation__L, updateRecordSql__L, true);

			translationSet__L = capitel__p.shortTextBinaryData;
			if (((Result)objInstance__L).hasMessages() == false && translationSet__L != null)
			{
				longTranslations__L = capitel__p.longTextBinaryData;
				for (idx__L = 0; idx__L < translationSet__L.getSize(); ++idx__L)
				{
					if ((languageId__L = super.getRequiredColumnIndex(translationSet__L.entries[idx__L].language, true)) == -1)
						continue;

					AbstractDbObjectStore.setStringParam(saveTranslation__L, translationSet__L.entries[idx__L].text, 1);
					AbstractDbObjectStore.setTextParam(saveTranslation__L, (longTranslations__L != null && idx__L < longTranslations__L.getSize() ? longTranslations__L.entries[idx__L].text : null), 2);
					saveTranslation__L.setInt(4, languageId__L);

					if (((Result)(objInstance__L = savePs__p.executeUpdateStatement(saveTranslation__L, updateRecordSql__L, true))).hasMessages())
						break;
				}
			}
		}
		catch (SQLException saveTranslationsEx__p)
		{
			objInstance__L = DatabaseConnection.errorResult(0, updateRecordSql__L, saveTranslationsEx__p);
		}

		objInstance__L = AbstractDbObjectStore.closeStatement(saveTranslation__L, (Result)objInstance__L);

		return (Result)objInstance__L;
	}
}
