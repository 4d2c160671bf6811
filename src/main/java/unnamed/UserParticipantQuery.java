package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database mapper to retrieve a list of relations between users and
 * process participants.
 */
public final class UserParticipantQuery extends AbstractDbObjectStore {
	/**
	 * <code>true</code> if the participants of a user are to be listed;
	 * <code>false</code> if the users of a participant are to be listed.
	 */
	private final boolean forParticipant;

	public UserParticipantQuery(final LanguageSettings l, final boolean forParticipant) {
		super(l);
		this.forParticipant = forParticipant;
	}

	public Object mapRow(final DatabaseConnection mainConnection, final ResultSet rs, final boolean doEncrypt,
			final boolean privileged, final boolean preview)
			throws SQLException {
		if (forParticipant) {
			final NodeItem N;
			int I = -1;
			String S;

			// Columns follow readColumn. 2 is the participant ID. 3 is the short text, falling
			// back to the translated text in 4 when null. 5 to 7 are flags and 8 to 9 the validity
			// dates. Columns 1 and 10 are not read.
			N = new NodeItem(I = rs.getInt(2),
					((S = super.readString(rs, 3, false)) == null ? super.readString(rs, 4, false) : S),
					(rs.getInt(5) == 1), (rs.getInt(6) == 1), (rs.getInt(7) == 1),
					AbstractDbObjectStore.readLong(rs, 8, false),
					AbstractDbObjectStore.readLong(rs, 9, false),
					false);
			/* Mark participants that have child participants. */
			N.marked = (StringUtils.toInt(mainConnection.queryList(
					"SELECT COUNT(*) FROM tParticipantTree WHERE fParentParticipant_ID=" + I).firstValue()) > 0);
			return N;
		} else {
			// Columns: 2 is the user ID, 3 the name, 4 the address, 5 and 6 the flags, 7 and 8 the
			// validity dates.
			return new ParticipantUser(rs.getInt(2), super.readString(rs, 3, false), super.readString(rs, 4, false),
					(rs.getInt(5) == 1), (rs.getInt(6) == 1),
					AbstractDbObjectStore.readLong(rs, 7, false),
					AbstractDbObjectStore.readLong(rs, 8, false));
		}
	}

	/**
	 * Retrieves the main-<code>SQL</code>-element of the query.
	 * 
	 * @param languageID
	 *            The language of the participants to be selected <i>(only
	 *            used when listing the participants of a user)</i>.
	 * @param ownerID
	 *            The ID of the user whose participants are to be selected <i>(a
	 *            negative value selects all users)</i>, or the ID of the
	 *            participant whose users are to be selected.
	 * @return The resulting query.
	 */
	protected String readColumn(final int languageID, final int ownerID) {
		final StringBuffer b = new StringBuffer(512);

		if (forParticipant) {
			b.append("SELECT tUserParticipant.fUser_ID,vParticipant.fID,vParticipant.fShortText,tParticipant_T.fShortText,vParticipant.fIsDeleted,tUserParticipant.fIsDeputy,tUserParticipant.fIsInfo,tUserParticipant.fValidFrom,tUserParticipant.fValidTo,vParticipant.fLanguage_ID FROM tUserParticipant,vParticipant,tParticipant_T WHERE ");
			// A negative owner ID omits the user filter, so every user is listed.
			if (ownerID > -1) {
				b.append("tUserParticipant.fUser_ID=" + ownerID + " AND ");
			}
			// The view is filtered by the given language, the translation by the session's user
			// language.
			b.append("tUserParticipant.fParticipant_ID=vParticipant.fID AND vParticipant.fLanguage_ID=" + languageID
					+ " AND tUserParticipant.fParticipant_ID=tParticipant_T.fID AND tParticipant_T.fLanguage_ID="
					+ super.getLanguageId());
		} else {
			// The language ID is not used in this branch.
			b.append("SELECT tUserParticipant.fParticipant_ID,tUser.fID,tUser.fName,tUser.fEMail,tUserParticipant.fIsDeputy,tUserParticipant.fIsInfo,tUserParticipant.fValidFrom,tUserParticipant.fValidTo FROM tUser,tUserParticipant WHERE tUserParticipant.fParticipant_ID="
					+ ownerID + " AND tUserParticipant.fUser_ID=tUser.fID");
		}
		return b.toString();
	}

	protected String getEntityName() {
		return "UserParticipant";
	}
}
