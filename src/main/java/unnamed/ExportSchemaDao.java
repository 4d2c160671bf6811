/*
 * Reads and writes documentation export schemes. readColumn builds a SELECT that joins a scheme
 * with its translated name, its layout, the layout's translated text and the stored logo bytes.
 * mapRow turns one row of that SELECT into an ExportConfig, then loads the scheme's option keys
 * from tExportProperty and, on request, its names in other languages. saveObject writes an
 * ExportConfig in one transaction: logo data, record, name, translations, option changes and the
 * document's export path, then commits or rolls back. It updates export paths for a ChildList of
 * ExportPath items, and hands any other object to the superclass.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * All save and get methods for documentation output schemes.
 */
public final class ExportSchemaDao extends AbstractDbObjectStore {
	public ExportSchemaDao(LanguageSettings languageSettings) {
		super(languageSettings);
	}

	/**
	 * orderNo filters the scheme and layout views by language, while getLanguageId() picks which
	 * translation rows supply the names. The tables are joined by WHERE equalities, so a scheme
	 * with no matching tBinaryData, translation or layout row is not returned. For example,
	 * entityID 7 appends " AND vExportSchema.fID=7", and entityID -1 returns all schemes ordered
	 * by fID.
	 */
	protected final String readColumn(int orderNo, int entityID) {
		int	language3 = getLanguageId();
		return "SELECT vExportSchema.fID,vExportSchema.fLanguage_ID,tExportSchema_T.fLanguage_ID,vExportSchema.fName,tExportSchema_T.fName,"+
						"vExportSchema.fLogoPath,tBinaryData.fData,vExportSchema.fLogoLink,vExportSchema.fExportPath,vExportSchema.fType,vExportSchema.fExportLayout_ID,"+
						"vExportLayout.fShortText,tExportLayout_T.fShortText,vExportLayout.fXSL,vExportSchema.fWidth,vExportSchema.fHeight,"+
						"vExportSchema.fFontHead1,vExportSchema.fFontHead2,vExportSchema.fFontHead3,"+
						"vExportSchema.fLeftFeed,vExportSchema.fRightFeed,vExportSchema.fTopDistance,vExportSchema.fBottomDistance,vExportSchema.fAlignment,"+
						"vExportSchema.fFrameHeight,vExportSchema.fBinaryData_ID "+
					"FROM vExportSchema,tExportSchema_T,vExportLayout,tExportLayout_T,tBinaryData "+
					"WHERE vExportSchema.fLanguage_ID="+orderNo+" AND "+
						"vExportLayout.fID=vExportSchema.fExportLayout_ID AND vExportLayout.fLanguage_ID="+orderNo+" AND "+
						"vExportSchema.fID=tExportSchema_T.fID AND tExportSchema_T.fLanguage_ID="+language3+" AND "+
						"vExportLayout.fID=tExportLayout_T.fID AND tExportLayout_T.fLanguage_ID="+language3+" AND "+
						"vExportSchema.fBinaryData_ID=tBinaryData.fID"+
					(entityID > -1 ? " AND vExportSchema.fID="+entityID : " ORDER BY vExportSchema.fID");
	}

	/**
	 * Column numbers follow the SELECT order in readColumn. If the view's name in column 4 is
	 * null, the translated name in column 5 is used, along with the language from column 3.
	 * Otherwise the view's language in column 2 is used. The layout text in columns 12 and 13
	 * falls back in the same way, and null becomes an empty string.
	 */
	public final Object mapRow(DatabaseConnection databaseConnection, ResultSet cursor, boolean strict, boolean includeText, boolean includeCounts) throws SQLException {
		int language1 = cursor.getInt(2);
		String title = readString(cursor, 4, false);
		ExportConfig item =
			new ExportConfig(
					cursor.getInt(1), // ID
					getColumnName(title == null ? cursor.getInt(3) : language1),
					title == null ? StringUtils.toStringOrEmpty((Object) readString(cursor, 5, false)) : title);
		item.setLogoPath(readString(cursor,6,true)); // logo path
		item.setLogoData(cursor.getBytes(7)); // logo image data
		item.setLogoLink(readString(cursor,8,true)); // link on the image
		item.setOutputDir(readString(cursor,9,true)); // export path
		item.setExtension(readString(cursor,10,false)); // export type
		item.setLayout(cursor.getInt(11)); // ID of the layout
		title = readString(cursor,12,false); // short text of the layout
		item.setFrameTitle(title == null ? StringUtils.toStringOrEmpty((Object) readString(cursor,13,false)) : title);
		item.setFrameName(readString(cursor,14,true)); // XSL of the layout
		item.setWidth(cursor.getShort(15)); // width
		item.setHeight(cursor.getShort(16)); // height
		item.setPrimaryFont(readString(cursor,17,false)); // fFontHead1
		item.setSecondaryFont(readString(cursor,18,false)); // fFontHead2
		item.setTertiaryFont(readString(cursor,19,false)); // fFontHead3
		item.setSpacingOne(cursor.getShort(20)); // left feed
		item.setSpacingTwo(cursor.getShort(21)); // right feed
		item.setSpacingThree(cursor.getShort(22)); // top distance
		item.setSpacingFour(cursor.getShort(23)); // bottom distance
		item.setWordStyle(cursor.getByte(24)); // alignment
		item.setFrameHeight(cursor.getShort(25)); // frame height
		item.setPageCount(cursor.getShort(26)); // fBinaryData_ID
		// getKind() serves as the scheme's fID here, as it does in saveObject. Any query messages
		// are turned into an SQLException, so a half-filled item is never returned.
		Result result = databaseConnection.queryList("SELECT fKey FROM tExportProperty WHERE fExportSchema_ID="+item.getKind());
		if (result.hasMessages()) {
			throw new SQLException(StringUtils.joinWithBr(result.messages));
		}
		Vector selection = result.getRows();
		// If the query returns no row vector, the scheme is treated as having no selected options.
		int length = selection == null ? 0 : selection.size();
		for (int current = 0; current < length; ++current) {
			item.addSelectedOption(StringUtils.toStringOrEmpty(selection.elementAt(current)));
		}
		// Names in the other languages are loaded only when includeCounts is set and
		// hasMultiColumns() is true. The language of the mapped row, from column 2, is left out.
		if (includeCounts && hasMultiColumns()) {
			item.setTarget(readTranslationSet(databaseConnection.query("SELECT fLanguage_ID,fName FROM tExportSchema_T WHERE fID="+item.getKind()+" AND fLanguage_ID<>"+language1),1));
		}
		return item;
	}

	/**
	* Saves a DocumentExportOptions object and updates the export path
	* of the exported document, or updates the export paths of a list of items.
	*/
	public final Result saveObject(DatabaseConnection databaseConnection, Persistable object) {
		Result result;
		if (object instanceof ExportConfig) {
			ExportConfig scheme = (ExportConfig)object;
			int entityID = scheme.getKind();
			PreparedStatement statement = null;
			String nameSQL = "UPDATE tExportSchema_T SET fName=? WHERE fID=? AND fLanguage_ID=?",
					 recordSQL = "UPDATE tExportSchema SET fLogoPath=?,fLogoLink=?,fExportPath=?,fType=?,fExportLayout_ID=?,fWidth=?,fHeight=?,fFontHead1=?,fFontHead2=?,fFontHead3=?,fLeftFeed=?,fRightFeed=?,fTopDistance=?,fBottomDistance=?,fAlignment=?,fFrameHeight=?,fBinaryData_ID=? WHERE fID=?";
			// Auto-commit is turned off so that every write below commits or rolls back together.
			// Each step runs only if the steps before it produced no messages.
			synchronized (this) {
				databaseConnection.setAutoCommit(false);
				// saveBinaryData returns null or a result whose data holds a binary-data ID. That
				// ID is parsed for fBinaryData_ID below.
				result = saveBinaryData(databaseConnection,(ImageSource)scheme);
				// write the record fields and the binding field fBinaryData_ID
				if (result == null || !result.hasMessages()) {
					// getWidth() is used here as the scheme's current binary-data ID, which may
					// have to be kept or deleted below.
					int blobID = scheme.getWidth();
					try {
						statement = databaseConnection.prepareStatement(recordSQL);
						setTextParam(statement,scheme.getLogoPath(),1); // fLogoPath
						setTextParam(statement,scheme.getLogoLink(),2); // fLogoLink
						setTextParam(statement,scheme.getOutputDir(),3); // fExportPath=?
						setStringParam(statement,scheme.getExtension(),4); // fType
						statement.setInt(5,scheme.getLayout()); // fExportLayout_ID
						statement.setShort(6,scheme.getWidth2());
						statement.setShort(7,scheme.getHeight2());
						setStringParam(statement,scheme.getPrimaryFont(),8); // fFontHead1
						setStringParam(statement,scheme.getSecondaryFont(),9); // fFontHead2
						setStringParam(statement,scheme.getTertiaryFont(),10); // fFontHead3
						statement.setShort(11,scheme.getSpacingOne());
						statement.setShort(12,scheme.getSpacingTwo());
						statement.setShort(13,scheme.getSpacingThree());
						statement.setShort(14,scheme.getSpacingFour());
						statement.setByte(15,scheme.getWordStyle());
						statement.setShort(16,scheme.getFrameHeight());
						// If saveBinaryData returned null, the old ID is kept, unless getHeight()
						// is 0, in which case 0 is written. Otherwise the new ID from result.data
						// is used. Example: null result, getHeight() 0 and blobID 12 write 0, and
						// row 12 is then deleted below.
						statement.setInt(17,result == null ? (scheme.getHeight() == 0 ? 0 : blobID) : StringUtils.toInt(result.data));
						statement.setInt(18,entityID);
						result = databaseConnection.executeUpdateStatement(statement,recordSQL,true);
						// Delete BLOB if it isn't referenced any longer.
						if (!result.hasMessages() && scheme.getHeight() == 0 && blobID > 0)	{
							result = databaseConnection.execute2("DELETE FROM tBinaryData WHERE fID="+blobID,true);
						}
					}
					catch (SQLException exception) {
						result = DatabaseConnection.errorResult(0,recordSQL,exception);
					}
					// The statement is closed on both the success path and the exception path, and
					// the current result is passed through.
					result = closeStatement(statement,result);
				}
				if (!result.hasMessages()) {
					try {
						// Store the localized name
						statement = databaseConnection.prepareStatement(nameSQL);
						setStringParam(statement,scheme.toString(),1); // fName=?
						statement.setInt(2,entityID); // fID=?
						// The scheme's name is stored under the language that getColumnIndex finds
						// for getTitle().
						statement.setInt(3,getColumnIndex(scheme.getTitle())); // fLanguage_ID=?
						result = databaseConnection.executeUpdateStatement(statement,nameSQL,true);
					}
					catch (SQLException exception) {
						result = DatabaseConnection.errorResult(0,nameSQL,exception);
					}
					// saveTranslationSet gets the same statement and SQL to write the names in
					// other languages. The statement is closed only afterwards.
					if (!result.hasMessages()) result = saveTranslationSet(databaseConnection,result,scheme.getTarget(),statement,nameSQL);
					result = closeStatement(statement,result);
				}
				// ----------------------------
				// Write all selected options.
				// ----------------------------
				statement = null;
				if (!result.hasMessages()) {
					result = databaseConnection.queryList("SELECT fKey FROM tExportProperty WHERE fExportSchema_ID="+entityID);
				}
				// A failed query leaves existing null, so count is 0 and no deletions are built.
				Vector existing = result.hasMessages() ? null : result.getRows();
				int count = existing == null ? 0 : existing.size();
				// Delete options which were deselected.
				if (!result.hasMessages()) {
					StringBuffer buffer = new StringBuffer(128);
					// Stored keys that the scheme no longer has are collected as a comma-separated
					// list of SQL string literals. The closing parenthesis is added afterwards.
					// For keys A and B this gives "fKey IN ('A','B')".
					for (int current = 0; current < count; ++current) {
						String tempOption = StringUtils.toStringOrEmpty(existing.elementAt(current));
						if (!scheme.hasOption(tempOption)) {
							if (buffer.length() > 0) buffer.append(',');
							buffer.append(StringUtils.toSqlString(tempOption)); // '...'
						}
					}
					if (buffer.length() > 0) {
						buffer.append(')');
						result = databaseConnection.execute2("DELETE FROM tExportProperty WHERE fExportSchema_ID="+entityID+" AND fKey IN ("+buffer.toString(),false);
					}
				}
				if (!result.hasMessages()) {
					// Insert only options which are not stored yet.
					// fID,fExportSchema_ID,fKey
					try {
						// Parameter 2 is set once and reused for every insert. Only the key
						// changes from row to row.
						statement = databaseConnection.prepareStatement("INSERT INTO tExportProperty (fID,fExportSchema_ID,fKey) VALUES (?,?,?)");
						statement.setInt(2,entityID); // fExportSchema_ID
						for (int current = 0; current < scheme.getSelectedOptionCount(); ++current) {
							// A key is inserted only when indexOf does not find it among the
							// stored keys. The loop stops at the first insert that fails.
							if (existing == null || existing.indexOf(scheme.getSelectedOption(current)) <= (-1)) {
								setStringParam(statement,scheme.getSelectedOption(current),3); // fKey
								result = executeStatement(databaseConnection,"tExportProperty",statement,"INSERT INTO tExportProperty (fID,fExportSchema_ID,fKey) VALUES (?,?,?)",current == 0 ? null : result);
								if (result.hasMessages()) break;
							}
						}
					}
					catch (SQLException exception) {
						result = DatabaseConnection.errorResult(0,"INSERT INTO tExportProperty (fID,fExportSchema_ID,fKey) VALUES (?,?,?)",exception);
					}
					result = closeStatement(statement,result);
				}

				// update the file path (fExportPath) of the document
				if (!result.hasMessages() && scheme.getSelectedIndex() > 0 && scheme.getFileName() != null) {
					statement = null;
					String pathSQL;
					switch (scheme.getKind3()) {
					case 1:
						pathSQL = "UPDATE tManual_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?";
						break;
					case 2:
						pathSQL = "UPDATE tProcessMap_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?";
						break;
					default:
						pathSQL = "UPDATE tProcess_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?";
						break;
					}
					try {
						statement = databaseConnection.prepareStatement(pathSQL);
						setTextParam(statement,scheme.getOutputDir()+scheme.getFileName(),1); // fExportPath=?
						statement.setInt(2,scheme.getSelectedIndex()); // fID=?
						statement.setInt(3,getColumnIndex(scheme.getTitle())); // fLanguage_ID=?
						result = databaseConnection.executeUpdateStatement(statement,pathSQL,false);
					}
					catch (SQLException exception) {
						result = DatabaseConnection.errorResult(0,pathSQL,exception);
					}
					result = closeStatement(statement,result);
				}

				// On any message, everything this call wrote is rolled back. On success,
				// result.data is set to the boxed scheme ID.
				if (result.hasMessages()) databaseConnection.rollback();
				else {
					databaseConnection.commit();
					result.data = ExceptionFactory.getInstance().box(entityID);
				}
				databaseConnection.setAutoCommit(true);
			} // synchronized
		} // instanceof DocumentExportOptions
		else if (object instanceof ChildList) {
			result = new Result();
			ChildList list = (ChildList)object;
			PreparedStatement processStatement, mapStatement, manualStatement;
			processStatement = mapStatement = manualStatement = null;
			String processSQL = "UPDATE tProcess_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?",
					 mapSQL = "UPDATE tProcessMap_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?",
					 manualSQL = "UPDATE tManual_T SET fExportPath=? WHERE fID=? AND fLanguage_ID=?",
					 sql;
			PreparedStatement statement;
			try {
				for (int current = 0; current < list.childCount(); ++current) {
					ExportPath item = (ExportPath)list.children[current];
					if (item == null) continue;
					if (item.kind == 0) {
						if (processStatement == null) {
							processStatement = databaseConnection.prepareStatement(processSQL);
						}
						statement = processStatement;
						sql = processSQL;
					}
					else if (item.kind == 1) {
						if (mapStatement == null) {
							mapStatement = databaseConnection.prepareStatement(mapSQL);
						}
						statement = mapStatement;
						sql = mapSQL;
					}
					else {
						if (manualStatement == null) {
							manualStatement = databaseConnection.prepareStatement(manualSQL);
						}
						statement = manualStatement;
						sql = manualSQL;
					}
					setTextParam(statement,item.text,1); // fExportPath=?
					statement.setInt(2,item.id); // fID=?
					statement.setInt(3,getColumnIndex(item.languageName)); // fLanguage_ID=?
					result = databaseConnection.executeUpdateStatement(statement,sql,true);
					if (result.hasMessages()) break;
				} // for all process items
			}
			catch (SQLException exception) {
				result = DatabaseConnection.errorResult(0,"",exception);
			}
			result = closeStatement(manualStatement,result);
			result = closeStatement(mapStatement,result);
			result = closeStatement(processStatement,result);
		} // instanceof ItemList
		else result = super.saveObject(databaseConnection,object);
		return result;
	}

	protected final String getEntityName() {
		return "ExportSchema";
	}
} // ExportSchemaDao
