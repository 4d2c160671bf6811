package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The risk analysis of an activity on the demo database: its five categories (the management
 * systems 1 to 5), the risk types of a category (item 60) and the risk attributes (item 61).
 */
public class RiskTest {

	private static DemoLogonProcess logon() throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/** The entry of the item list, read anew (the list editors clear the cached list the same way). */
	private static LocalizedEntity find(Session2 session, int item, int id) throws ServiceException {
		session.setValues(item, null, false);
		ChildList list = session.getItem(item, false);
		for (int i = 0; i < list.childCount(); i++) {
			if (list.children[i].getKind() == id) {
				return (LocalizedEntity) list.children[i];
			}
		}
		return null;
	}

	@Test
	public void theRiskTabHasFiveCategoriesWithTheirOwnRiskTypes() throws ServiceException {
		DemoLogonProcess session = logon();
		String[] categories = session.getRiskNames();
		assertEquals(RiscActivity.getCodeCount(), categories.length);
		assertEquals("Arbeitssicherheit", categories[0]);
		assertEquals("Umwelt", categories[4]);

		int fall = StringUtils.toInt(session.replaceRecord(60, new LabelledEntry(-1, "DE", "Absturz", null, false, false, 3, null)).data);
		int error = StringUtils.toInt(session.replaceRecord(60, new LabelledEntry(-1, "DE", "Fehlteil", null, false, false, 1, null)).data);
		LabelledEntry type = (LabelledEntry) find(session, 60, fall);
		assertEquals(3, type.ordinal);
		assertEquals("Qualit\u00e4t", type.label);
		assertEquals(1, ((LabelledEntry) find(session, 60, error)).ordinal);

		// a risk takes the type's texts; the category stays the risk's own system
		RiscActivity risk = new RiscActivity(-1, 3, categories[2], (byte) 2, "Sturz", null, null, null, null, null, 0, 0,
				0.0, 10.0, 0, 1.0, 0, null, 0, null, 0.1, 5000.0, 0);
		risk.setTypeFrom(type);
		assertEquals(fall, risk.getTypeId());
		assertEquals("Absturz", risk.getType());
		assertTrue(risk.hasContent());

		// risk attributes (item 61): new, listed, deleted
		int attribute = StringUtils.toInt(session.replaceRecord(61, new ReportItem(-1, "DE", "hoch", null, false, false)).data);
		assertEquals("hoch", find(session, 61, attribute).shortText);
		session.deleteRange(61, attribute);
		session.deleteRange(60, fall);
		session.deleteRange(60, error);
		assertNull(find(session, 61, attribute));
		assertNull(find(session, 60, fall));
	}

	@Test
	public void aBlankFmeaValueShowsAsAnEmptyCell() {
		// a blank FMEA field is read as -1
		RiscActivity risk = new RiscActivity(-1, 3, "Arbeitssicherheit", (byte) -1, "Sturz", null, null, null, null, null, 0, 0,
				0.0, 10.0, 0, 1.0, 0, null, 0, null, 0.1, 5000.0, 0);
		assertNull(ActivityDialogController.toRow(risk).get(1));
		risk.setFmea((byte) 4);
		assertEquals(Byte.valueOf((byte) 4), ActivityDialogController.toRow(risk).get(1));
	}
}
