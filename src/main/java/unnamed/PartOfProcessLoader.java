package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Auslesen der Daten aus der View '<code>vPartOfProcess</code>'.
 * @see AbstractDbObjectStore */
public final class PartOfProcessLoader extends AbstractDbObjectStore {
	/** Schlüsseldaten. Dient zum Auffinden/Zuordnen der Ports anhand ihrer Schlüssel-IDs. */
	PortAccess lookup = null;


	/** Erzeugt und initialisiert das Objekt. */
	public PartOfProcessLoader(LanguageSettings lang, PortAccess target) {
		super(lang);

		this.lookup = target;
	}


	//***********************
	// Database-Handling
	//***********************

	/** Erzeugt ein Datenobjekt für einen Datenbanksatz.
	 * @return das neue Objekt
	 * @see FlowLink */
	public final Object mapRow(DatabaseConnection rs, ResultSet row, boolean isMSAccess, boolean japaneseJet, boolean embeddedMode) throws SQLException {
		// The column order must match the SELECT in buildQuery. Columns 3 and 4 hold the first and
		// last activity ids, resolved into ports through lookup.
		return new FlowLink(
			row.getInt(1),
			super.readString(row, 2, false),
			this.lookup.getOutPort(row.getInt(3)),
			this.lookup.getOutPort(row.getInt(4)),
			row.getInt(5),
			super.readString(row, 6, false),
			row.getByte(7),
			row.getDouble(8)
		);
	}

	/** Erzeugt einen Suchbefehl für die Datenbanksuche auf Basis der vorgegebenen Parameter.
	 * @return der Abfragebefehl */
	protected final String readColumn(int langId, int procId) {
		// Both ids are inserted as integers. The join keeps only parts whose first activity
		// belongs to the given process, in the given language.
		return "SELECT vPartOfProcess.fID,vPartOfProcess.fName,vPartOfProcess.fFirstActivity_ID,vPartOfProcess.fLastActivity_ID,vPartOfProcess.fTextColor,vPartOfProcess.fFont,vPartOfProcess.fRulePosition,vPartOfProcess.fScaleFactor"
			+" FROM vPartOfProcess,tActivity "+ " WHERE tActivity.fProcess_ID="+procId+" AND tActivity.fID=vPartOfProcess.fFirstActivity_ID"
			+" AND vPartOfProcess.fLanguage_ID="+langId;
	}


	//**************************
	// Transformations
	//**************************

	/** Interne Bezeichnung des Ladelementes.
	 * @see String */
	protected final String getEntityName() {
		return "PartOfProcess";
	}
}
