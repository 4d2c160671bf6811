/*
 * Tests the user import from Excel sheets by driving the real dialogs. Each import test builds an
 * .xls file, shows the list dialog in a visible frame and queues the import action with
 * invokeLater, so its modal dialogs block the event thread. Meanwhile the test thread finds those
 * dialogs with waitForDialog, fills them through invokeAndWait and clicks their buttons. A
 * FutureTask tells when the action has ended, and then the records that AdminSession stored are
 * checked. The frame field is shared between a test and tearDown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

/**
 * Users imported from an Excel sheet (UserImportHandler, diaUserImport.xml), the way the
 * administrator does it: button, file name, OK.
 */
public class UserImportTest {

	/**
	 * Set by a test on the event thread; tearDown disposes it so the frame does not outlive its
	 * test.
	 */
	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		// Still null when a test failed before building its frame.
		if (frame != null) {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** A sheet in the default layout: login, state, salutation, first and last name, phone, mail,
	 * password, language, rights profile; the first row holds the headings. */
	private static File sheet(String profile, String[]... users) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Benutzer");
		String[] heading = {"Login", "Status", "Anrede", "Vorname", "Nachname", "Telefon", "E-Mail", "Passwort",
				"Sprache", "Profil"};
		// Row 0 holds the headings and row r holds users[r - 1], so the loop runs users.length + 1
		// times; for two users it writes rows 0, 1 and 2.
		for (int r = 0; r <= users.length; r++) {
			HSSFRow row = sheet.createRow(r);
			String[] values = r == 0 ? heading : users[r - 1];
			for (int c = 0; c < values.length; c++) {
				row.createCell(c).setCellValue(values[c]);
			}
			// The profile always goes to column 9 of a user row, after the nine values that each
			// user array in these tests fills (columns 0 to 8).
			if (r > 0) {
				row.createCell(9).setCellValue(profile);
			}
		}
		// deleteOnExit removes the temporary file only when the JVM exits, not when the test ends.
		File file = File.createTempFile("users", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
		return file;
	}

	@Test
	public void usersOfTheSheetAreStored() throws Exception {
		AdminSession data = new AdminSession();
		// Item 26 holds the rights profiles, and "Verwalter" has id 5, which a stored user must
		// carry in alignment; item 22, the user list, starts empty.
		data.lists.put(26, new ChildList(new Object[] {new ItemEntry(1, "DE", "Kunde", null, false, false, "0"),
				new ItemEntry(5, "DE", "Verwalter", null, false, false, "2")}));
		data.lists.put(22, new ChildList(new Object[0]));
		Session2 session = data.session;
		String profile = "Verwalter";
		File file = sheet(profile, new String[] {"imp.otto", "", "Herr", "Otto", "Import", "0711 1", "otto@example.com", "geheim", "DE"},
				new String[] {"imp.rosa", Resources.getString("DlLock12"), "Frau", "Rosa", "Import", "", "", "", "EN"});

		ComponentNode list = XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("users");
			frame.getContentPane().add(list.getComponent2());
			frame.pack();
			frame.setVisible(true);
		});
		UserImportHandler handler = new UserImportHandler(list, session);
		// the button's action runs on the event thread, as in the program; its modal dialog blocks there
		FutureTask<Object> done = new FutureTask<>(() -> handler.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "DbImpor00")), null);
		// The FutureTask lets done.get wait for the action and rethrow what it threw;
		// invokeAndWait would instead block here until the modal dialog closed.
		SwingUtilities.invokeLater(done);

		// Waits until the import dialog, titled with the DtUser05 text, is showing.
		JDialog dialog = waitForDialog(Resources.getString("DtUser05"));
		// find gives the first enabled text component in depth-first order, which this test uses
		// as the file name field.
		JTextComponent name = find(dialog, JTextComponent.class);
		SwingUtilities.invokeAndWait(() -> name.setText(file.getPath()));
		AbstractButton ok = findButton(dialog, Resources.getString("DbOk00"));
		SwingUtilities.invokeAndWait(ok::doClick);
		// Waits at most 20 seconds for the action to end after OK; a timeout fails the test.
		done.get(20, TimeUnit.SECONDS);

		// both rows are stored as new users (item 22) with the profile named in the sheet
		assertEquals(2, data.stored.size());
		TableDefinition otto = (TableDefinition) data.stored.get(0);
		assertEquals("imp.otto", otto.title);
		assertEquals("Import", otto.format);
		assertEquals("0711 1", otto.pattern);
		assertEquals("otto@example.com", otto.header);
		// 5 is the id of "Verwalter", the profile named in column 9 of the sheet.
		assertEquals(5, otto.alignment);
		assertFalse(otto.enabled);
		// the stored password is the hash of login and password, never the password itself
		assertEquals(Sha1Hex.sha1Hex("imp.ottogeheim".getBytes()), otto.footer);
		TableDefinition rosa = (TableDefinition) data.stored.get(1);
		// Rosa's language cell, "EN", is expected in the tooltip field.
		assertEquals("EN", rosa.tooltip);
		assertTrue(rosa.enabled);
		handler.release();
	}

	@Test
	public void importDialogShowsTheColumnsOfTheChosenLayout() throws Exception {
		// Adds the texts of kern/process/resources/process to Resources before the dialog reads
		// its labels.
		Resources.addLanguage("kern/process/resources/process");
		// An AdminSession without lists is enough, since this test only opens the dialog and
		// cancels it.
		Session2 session = new AdminSession().session;
		// the dialogs' listeners come from the program's listener factory, as after the program's start
		ComponentNode.setCreatorRegistry(new ProcessListenerFactory((AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
				new Class[] {AppContext.class}, (proxy, method, args) -> "getStrings".equals(method.getName()) ? session : null)));
		ComponentNode list = XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("users");
			frame.getContentPane().add(list.getComponent2());
			frame.pack();
			frame.setVisible(true);
		});
		UserImportHandler handler = new UserImportHandler(list, session);
		FutureTask<Object> done = new FutureTask<>(() -> handler.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "DbImpor00")), null);
		SwingUtilities.invokeLater(done);

		JDialog dialog = waitForDialog(Resources.getString("DtUser05"));
		// under the layout choice (DlSchem00) stand the texts of the columns the sheet needs
		JList<?> columns = find(dialog, JList.class);
		// With the first layout, the first two column texts are those of DlCon04 and DlState00.
		assertEquals(Resources.getString("DlCon04"), columns.getModel().getElementAt(0));
		assertEquals(Resources.getString("DlState00"), columns.getModel().getElementAt(1));
		JComboBox<?> layout = find(dialog, JComboBox.class);
		// The column list is read only after this call returns on the event thread, so the change
		// of layout has already refilled it and its third entry is the KrTitle02 text.
		SwingUtilities.invokeAndWait(() -> layout.setSelectedIndex(1));
		assertEquals(Resources.getString("KrTitle02"), columns.getModel().getElementAt(2));
		// Cancel closes the dialog, which lets the queued action end so that done.get returns.
		SwingUtilities.invokeAndWait(findButton(dialog, Resources.getString("DbCance00"))::doClick);
		done.get(20, TimeUnit.SECONDS);
		handler.release();
	}

	@Test
	public void groupsOfTheSheetAreMappedToTheChosenRightsProfile() throws Exception {
		AdminSession data = new AdminSession();
		data.lists.put(26, new ChildList(new Object[] {new ItemEntry(1, "DE", "Kunde", null, false, false, "0"),
				new ItemEntry(5, "DE", "Verwalter", null, false, false, "2")}));
		data.lists.put(22, new ChildList(new Object[0]));
		// layout 2: login, name, title, group, language, ..., phone, mail, ..., password
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Benutzer");
		// Row 0 holds the headings; both users are in the group "Staff" and no column names a
		// profile, so the profile has to come from the group dialog.
		String[][] rows = {{"Login", "Name", "Titel", "Gruppe", "Sprache", "", "Telefon", "E-Mail", "", "", "", "Passwort"},
				{"dhahn", "Dora Hahn", "", "Staff", "2", "", "0711 1", "dora.hahn@example.com", "", "", "", "geheim"},
				{"eroth", "Emil Roth", "", "Staff", "1", "", "0711 2", "emil.roth@example.com", "", "", "", "geheim"}};
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		File file = File.createTempFile("users", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();

		ComponentNode list = XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("users");
			frame.getContentPane().add(list.getComponent2());
			frame.pack();
			frame.setVisible(true);
		});
		UserImportHandler handler = new UserImportHandler(list, data.session);
		FutureTask<Object> done = new FutureTask<>(() -> handler.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "DbImpor00")), null);
		SwingUtilities.invokeLater(done);

		JDialog dialog = waitForDialog(Resources.getString("DtUser05"));
		JTextComponent name = find(dialog, JTextComponent.class);
		JComboBox<?> layout = find(dialog, JComboBox.class);
		SwingUtilities.invokeAndWait(() -> {
			name.setText(file.getPath());
			// Layout index 1 is the one whose columns the rows above follow.
			layout.setSelectedIndex(1);
		});
		SwingUtilities.invokeAndWait(findButton(dialog, Resources.getString("DbOk00"))::doClick);

		// the group of the sheet stands in a row with its combo box of rights profiles
		JDialog groups = waitForDialog(Resources.getString("DtUser04"));
		// The first enabled label of the group dialog shows the group name read from the sheet.
		javax.swing.JLabel group = find(groups, javax.swing.JLabel.class);
		assertEquals("Staff", group.getText());
		JComboBox<?> profile = find(groups, JComboBox.class);
		SwingUtilities.invokeAndWait(() -> {
			// Matches each item by String.valueOf, so the test does not depend on the type of the
			// combo's items.
			for (int i = 0; i < profile.getItemCount(); i++) {
				if ("Verwalter".equals(String.valueOf(profile.getItemAt(i)))) {
					profile.setSelectedIndex(i);
				}
			}
		});
		SwingUtilities.invokeAndWait(findButton(groups, Resources.getString("DbOk00"))::doClick);
		done.get(20, TimeUnit.SECONDS);

		// both users are stored with the chosen profile
		assertEquals(2, data.stored.size());
		assertEquals("dhahn", ((TableDefinition) data.stored.get(0)).title);
		// Both users get id 5, the id of "Verwalter", because the one group they share was mapped
		// to that profile.
		assertEquals(5, ((TableDefinition) data.stored.get(0)).alignment);
		assertEquals("eroth", ((TableDefinition) data.stored.get(1)).title);
		assertEquals(5, ((TableDefinition) data.stored.get(1)).alignment);
		handler.release();
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 seconds, for a showing JDialog with exactly this
	 * title; after finding it, it waits another 200 ms before returning it.
	 */
	private static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					Thread.sleep(200);
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		// Reached when no dialog with the title appeared within about 10 seconds.
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Depth-first search that returns the first enabled component of the type; a disabled match is
	 * passed over, but its children are still searched, and null comes back when nothing matches.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && c.isEnabled()) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The same depth-first search, matching buttons by text and ignoring whether they are enabled;
	 * when it returns null, the caller's doClick throws NullPointerException.
	 */
	private static AbstractButton findButton(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = findButton((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
