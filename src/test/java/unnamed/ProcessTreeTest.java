/*
 * Tests the process tree on the demo database: creating and deleting groups, turning tree rows
 * into nodes, node locks, access entries, transport files, and the tree view's commands in a
 * running program window. Tests without a window log on through logon and, where a context is
 * needed, wrap the session in the context proxy. Window tests either share the static window
 * opened once in start or open a HostContext of their own and close it in finally, and each is
 * skipped when no display exists. Dialogs opened by the code under test are handled by daemon
 * watcher threads that poll Window.getWindows every 200 ms and click OK or set a JOptionPane
 * value, while the test body waits inside invokeAndWait.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process tree on the demo database: groups (item 63), the tree rows (ProcessTreeDao, item
 * 24), the node lock, the access rights of a node (item 80) and the transport file.
 */
public class ProcessTreeTest {

	/**
	 * The program window of the tests of the process view and its details, opened first: a window
	 * logged on later, once a document with a path is stored, reads an applet code base it lacks.
	 */
	private static HostContext window;

	/**
	 * In a headless run nothing is opened and window stays null; the tests that use it skip
	 * themselves through Assume. The window is built on the event thread. Then the test thread
	 * polls getSession up to 300 times, 100 ms apart (about 30 seconds). If the session never
	 * arrives, the loop simply ends without failing.
	 */
	@BeforeClass
	public static void start() throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		for (int i = 0; i < 300 && window.getSession() == null; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Cleanup runs only when start opened a window: first all frames are closed, then the main
	 * frame is disposed, both on the event thread.
	 */
	@AfterClass
	public static void stop() throws Exception {
		if (window != null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window.closeAllFrames();
					window.getFrame().dispose();
				}
			});
		}
	}

	/**
	 * logon returns null on success, so any message fails the test at once. Only the user name
	 * differs between calls.
	 */
	private static DemoLogonProcess logon(String user) throws ServiceException {
		DemoLogonProcess session = new DemoLogonProcess();
		assertNull(session.logon(new ConnectionProfile("demo", user, null, "de", null, 0, 0, null), null, true));
		return session;
	}

	/** A window context whose strings are the session; it answers false or null to all else. */
	private static AppContext context(final DemoLogonProcess session) {
		return (AppContext) java.lang.reflect.Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				(proxy, method, args) -> "getStrings".equals(method.getName()) ? session : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
	}

	/**
	 * A group is written as record type 63 with id -1, under the given parent. The new id comes
	 * back as text in data and is turned into an int. Parent 1 is the root node, as
	 * treeRowsBecomeNodesOfTheirKind checks.
	 */
	private static int createGroup(Session2 session, String title, int parent) throws ServiceException {
		ProcessNodeRecord group = new ProcessNodeRecord(-1, session.getLanguage2(), title, "", false, false, parent);
		return StringUtils.toInt(session.replaceRecord(63, group).data);
	}

	@Test
	public void groupsAreCreatedEditedAndDeletedOnlyWhenEmpty() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		int outer = createGroup(session, "Einkauf", 1);
		int inner = createGroup(session, "Bestellung", outer);
		// The new ids are expected to grow: the outer group gets an id above the root's 1, and the
		// inner group an id above the outer's.
		assertTrue(outer > 1 && inner > outer);

		ProcessNodeRecord read = (ProcessNodeRecord) session.update(63, outer, null).data;
		read.shortText = "Beschaffung";
		session.replaceRecord(63, read);
		assertEquals("Beschaffung", ((ProcessNodeRecord) session.update(63, outer, null).data).shortText);

		try {
			// Deleting a group that still holds a group must throw ServiceException, and reaching
			// fail means it did not. The inner group is then deleted first, so the outer one is
			// empty when it goes.
			session.deleteRange(63, outer);
			fail("a group that holds a group is not deleted");
		} catch (ServiceException expected) {
			// refused: the group is not empty
		}
		session.deleteRange(63, inner);
		session.deleteRange(63, outer);
	}

	@Test
	public void treeRowsBecomeNodesOfTheirKind() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		// Item 24 is the handler for tree rows. The SQL below feeds it hand-made rows, so the
		// conversion from row to node is checked without stored nodes.
		AbstractDbObjectStore rows = session.registry.getHandler(24);
		// node, language, title, second language, second title, parent, status, process, number
		String none = "CAST(NULL AS VARCHAR(40))";
		// Each SELECT reads the tLanguage row with fID 0 to yield one literal row, five in all as
		// asserted below. The NULL casts give the empty text columns a type, so the UNION ALL
		// columns line up, and ORDER BY 1 returns the nodes 7 to 11 in order.
		String sql = "SELECT 7,0,'Gruppe',0," + none + ",1,0,0," + none + " FROM tLanguage WHERE fID=0"
				+ " UNION ALL SELECT 8,0," + none + ",0,'Prozess',7,1,40,'1.2' FROM tLanguage WHERE fID=0"
				+ " UNION ALL SELECT 9,0,'Entwurf',0," + none + ",7,2,41," + none + " FROM tLanguage WHERE fID=0"
				+ " UNION ALL SELECT 10,0,'Alt',0," + none + ",7,4,42," + none + " FROM tLanguage WHERE fID=0"
				+ " UNION ALL SELECT 11,0,'Schritt',0," + none + ",40,254,11," + none + " FROM tLanguage WHERE fID=0 ORDER BY 1";
		Result result = session.session.executeQueryWithMode(sql, rows, false, false, false);
		assertTrue(!result.hasMessages());
		List nodes = result.getRows();
		assertEquals(5, nodes.size());
		ProcessTreeNode group = (ProcessTreeNode) nodes.get(0);
		ProcessTreeNode released = (ProcessTreeNode) nodes.get(1);
		// The seventh column, the status, decides the flags, as the checks trace row by row:
		// status 0 gives 1, 1 gives 4, 2 gives 2, 4 gives 5 and 254 gives 32.
		assertEquals(1, ((TreeNode4) group).flags);
		assertEquals(4, ((TreeNode4) released).flags);
		// Node 8 has no title in the first language, so it shows the second title, Prozess. Its
		// number column 1.2 becomes the description, and its process column 40 becomes its kind.
		assertEquals("Prozess", released.toString());
		assertEquals("1.2", released.getDescription());
		assertEquals(40, released.getKind2());
		assertEquals(2, ((TreeNode4) nodes.get(2)).flags);
		assertEquals(5, ((TreeNode4) nodes.get(3)).flags);
		assertEquals(32, ((TreeNode4) nodes.get(4)).flags);

		// readColumn(0, -1) gives the SQL for the root row, whose node id is 1, the parent
		// createGroup uses for top-level groups.
		Result root = session.session.executeQueryWithMode(((ProcessTreeDao) rows).readColumn(0, -1), rows, false,
				false, false);
		assertEquals(1, ((TreeNode4) root.getRows().get(0)).id);
	}

	@Test
	public void aNodeLockedByOneUserIsRefusedToAnother() throws ServiceException {
		DemoLogonProcess first = logon("Customizer");
		// The user Third is written as record 22 only when openDatabase finds no such user, so the
		// test can run again on the same database.
		TableDefinition user = new TableDefinition(-1, "Third", false, null, "Tom", "Third", null, null, null, "DE", 1, false);
		if (first.openDatabase("Third", false) == null) {
			first.replaceRecord(22, user);
		}
		DemoLogonProcess second = logon("Third");
		int group = createGroup(first, "Gesperrt", 1);
		LockRequest lock = first.getSession();
		// buildText on item 24 takes the node lock for the caller: null means the first session
		// holds it. The second session gets a text that starts with the holder's name, Customizer.
		// The lock is released before the group is deleted, so the cleanup is not refused.
		assertNull(first.buildText(24, group, "Gesperrt", lock));
		assertTrue(second.buildText(24, group, "Gesperrt", second.getSession()).startsWith("Customizer"));
		lock.release();
		first.deleteRange(63, group);
	}

	@Test
	public void anAccessEntryIsStoredWithTheNode() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		int group = createGroup(session, "Qualit\u00e4t", 1);
		ProcessNodeAcl acl = (ProcessNodeAcl) session.getRecord(80, group);
		// The list is marked as the node's own, and setChildCount(1) sizes children before the
		// single entry is put in.
		acl.hasOwnAcl = true;
		acl.setChildCount(1);
		acl.children[0] = new CacheKey(1, false, "Customizer", true, true, false, false, false, 0, 0);
		session.replaceRecord(80, acl);

		ProcessNodeAcl read = (ProcessNodeAcl) session.getRecord(80, group);
		assertTrue(read.hasOwnAcl);
		assertEquals(1, read.getChildCount());
		// The entry read back must show primary and secondary set and ready not set, matching the
		// flags passed when the entry was built.
		assertTrue(read.getChild(0).primary && read.getChild(0).secondary && !read.getChild(0).ready);
		session.deleteRange(63, group);
	}

	@Test
	public void aStoredProcessIsReadForItsTransportFile() throws ServiceException {
		DemoLogonProcess session = logon("Customizer");
		int group = createGroup(session, "Versand", 1);
		Document2 doc = new Document2(-1, "Versand planen", session.getVersion());
		doc.docVersion = 1;
		doc.status = 2;
		doc.parent = group;
		doc.creator = session.getUserName();
		// The process node is written as record 65. search returns it with documentId filled in,
		// and the process is looked up by that id, not by the node id.
		int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
		Document2 read = (Document2) session.search(node, -1, true, null).data;
		// _P011 writes the process read by its id beside its document
		Process process = session.getTitle(read.documentId);
		assertNotNull(process);
		// getTitle takes the document id, and the process it returns carries that same id as its
		// kind.
		assertEquals(read.documentId, process.getKind());
		session.deleteRange(65, node);
		session.deleteRange(63, group);
	}

	@Test
	public void aGroupTakesOneNewProcessAfterAnother() throws Exception {
		// Opens its own window and waits up to about 30 seconds for its session, as start does.
		// The finally block closes it and sets window[0] to null, which is what ends the watcher
		// loop.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		final HostContext[] window = new HostContext[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		for (int i = 0; i < 300 && window[0].getSession() == null; i++) {
			Thread.sleep(100);
		}
		// a refusal (DlLockN00) would come as a dialog: it is counted and closed
		final int[] refused = new int[1];
		// The watcher counts every showing JDialog as a refusal and disposes it on the event
		// thread. It polls every 200 ms until window[0] is null or the thread is interrupted.
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				while (window[0] != null) {
					Window[] all = Window.getWindows();
					for (int i = 0; i < all.length; i++) {
						if (all[i] instanceof JDialog && all[i].isShowing()) {
							refused[0]++;
							final Window dialog = all[i];
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dialog.dispose();
								}
							});
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// All tree work runs in one invokeAndWait call, and a ServiceException is
						// rethrown as AssertionError because Runnable cannot throw it.
						int group = createGroup(window[0].getStrings(), "Lager", 1);
						ProcessTreeView tree = window[0].getSession().tableView;
						// refresh reloads the tree, so the group just written is there when
						// findById looks for it.
						tree.refresh();
						MenuTreeNode node = tree.getRootNode().findById(group, new byte[] {1});
						// New process (M2Proce06) runs twice on the same group. Each time a mask
						// must exist whose document names the group as parent, so the second run
						// must not be refused.
						for (int i = 0; i < 2; i++) {
							tree.selectNode(node, false);
							tree.handleAction("M2Proce06");
							ComponentNode mask = tree.getMask();
							assertNotNull(mask);
							assertEquals(group, ((Document2) mask.getAttributeByKey(ParamKey.document)).parent);
						}
					} catch (ServiceException e) {
						throw new AssertionError(e);
					}
				}
			});
			// The half-second pause gives the watcher about two polls to catch a dialog that opens
			// late. refused must still be 0 afterwards.
			Thread.sleep(500);
			assertEquals(0, refused[0]);
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window[0].closeAllFrames();
					window[0].getFrame().dispose();
					window[0] = null;
				}
			});
		}
	}

	@Test
	public void aCutProcessIsPastedIntoAnotherGroup() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// Runs on the shared window from start, all on the event thread.
					Session2 session = window.getStrings();
					int source = createGroup(session, "Quelle", 1);
					int target = createGroup(session, "Ziel", 1);
					// two groups first, so the process node and its process (tProcess) differ in id
					Document2 doc = new Document2(-1, "Einlagern", session.getLanguage2());
					doc.docVersion = 1;
					doc.status = 2;
					doc.parent = source;
					doc.creator = session.getUserName();
					int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
					ProcessTreeView tree = window.getSession().tableView;
					tree.refresh();
					// Cut (M2Proce12) on the process, Paste (M2Proce13) on the other group
					tree.selectNode(tree.getRootNode().findById(node, new byte[] {2}), false);
					tree.handleAction("M2Proce12");
					tree.selectNode(tree.getRootNode().findById(target, new byte[] {1}), false);
					tree.handleAction("M2Proce13");
					MenuTreeNode pasted = tree.getRootNode().findById(target, new byte[] {1});
					// After the paste the target holds exactly one child. That child, read back,
					// has the target as parent and a title ending in Einlagern; endsWith lets the
					// pasted title carry text before the name. The source group is expected to
					// keep one child.
					assertEquals(1, pasted.getChildCount());
					Document2 copy = (Document2) session.search(((MenuTreeNode) pasted.getChildAt(0)).id, -1, true, null).data;
					assertEquals(target, copy.parent);
					assertTrue(copy.title, copy.title.endsWith("Einlagern"));
					assertEquals(1, tree.getRootNode().findById(source, new byte[] {1}).getChildCount());
				} catch (ServiceException e) {
					throw new AssertionError(e);
				}
			}
		});
	}

	@Test
	public void newProcessFromTheMenuBarReachesTheTree() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		final HostContext[] window = new HostContext[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		for (int i = 0; i < 300 && window[0].getSession() == null; i++) {
			Thread.sleep(100);
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ProcessTreeView tree = window[0].getSession().tableView;
					try {
						// The tree view is made current through select before its root node is
						// selected.
						window[0].getSession().select(tree.getTitle());
					} catch (ServiceException e) {
						throw new AssertionError(e);
					}
					tree.selectNode(tree.getRootNode(), false);
					// Processes > New process... in the menu bar: the command carries the view's hash code
					javax.swing.JMenuItem item = null;
					javax.swing.JMenuBar bar = window[0].getJMenuBar();
					// Items are matched by action command, which is the view's hash code followed
					// by M2Proce06. Menus and items that are null are skipped, and when several
					// items match the last one found is kept. Only the direct items of each top
					// menu are searched.
					for (int m = 0; m < bar.getMenuCount(); m++) {
						for (int i = 0; bar.getMenu(m) != null && i < bar.getMenu(m).getItemCount(); i++) {
							if (bar.getMenu(m).getItem(i) != null
									&& (tree.hashCode() + "M2Proce06").equals(bar.getMenu(m).getItem(i).getActionCommand())) {
								item = bar.getMenu(m).getItem(i);
							}
						}
					}
					assertNotNull(item);
					// doClick fires the item's action listeners before it returns, so the mask is
					// already set when it is checked.
					item.doClick();
					assertNotNull(tree.getMask());
				}
			});
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window[0].closeAllFrames();
					window[0].getFrame().dispose();
				}
			});
		}
	}

	@Test
	public void aProcessResourceIsTakenWithoutRelatedOutputs() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final boolean[] valid = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// DbInput00: the input side, as ProcessListController leaves it, with no row picked
				ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaProcessResource.xml");
				// Without _PR001 the form lacks the related outputs, and validateTree must still
				// accept it. The form is built, validated and destroyed on the event thread, and
				// the result is passed out through the array.
				dialog.removeChild("_PR001");
				dialog.getComponent2();
				valid[0] = dialog.validateTree();
				dialog.destroy();
			}
		});
		assertTrue(valid[0]);
	}

	@Test
	public void aResourceAssignmentIsDeletedFromTheDetails() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final JDialog[] asked = new JDialog[1];
		// the question DlDelPR00 is answered with Yes
		Thread watcher = answering(asked, Integer.valueOf(javax.swing.JOptionPane.YES_OPTION));
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Document2 doc = new Document2(-1, "Einkauf", window.getStrings().getLanguage2());
					doc.setProcessResourceCount(1);
					doc.processResources[0] = new Attribute(-1, 1, "Stahl", false, false, 1, null, null, null, false);
					// The form is built with one process resource, Stahl, so its table has a
					// single row to select.
					ComponentNode mask = details(window, doc);
					javax.swing.JTable table = (javax.swing.JTable) find(mask.findByKey("_DM115").getComponent2(), javax.swing.JTable.class);
					table.setRowSelectionInterval(0, 0);
					// Delete (M1Dele00) of the process resources
					((javax.swing.AbstractButton) mask.findByKey("M1Dele00").getComponent2()).doClick();
					// asked shows the question was put and answered Yes. The row leaves the table,
					// and the resource is marked deleted instead of being removed from the array.
					assertNotNull(asked[0]);
					assertEquals(0, table.getRowCount());
					assertTrue(doc.processResources[0].deleted);
				}
			});
		} finally {
			close(watcher);
		}
	}

	@Test
	public void anInputWithoutAResourceIsRefusedWithAText() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final JDialog[] asked = new JDialog[1];
		// the resource chooser (diaProcessResource.xml) is confirmed with OK, no resource chosen
		Thread watcher = answering(asked, null);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					ComponentNode mask = details(window, new Document2(-1, "Einkauf", window.getStrings().getLanguage2()));
					((javax.swing.AbstractButton) mask.findByKey("DbInput00").getComponent2()).doClick();
					assertNotNull(asked[0]);
					javax.swing.JOptionPane refusal = (javax.swing.JOptionPane) find(asked[0], javax.swing.JOptionPane.class);
					assertEquals(Resources.getString("DlChRes00"), refusal.getMessage());
					assertTrue(!"DlChRes00".equals(refusal.getMessage()));
				}
			});
		} finally {
			close(watcher);
		}
	}

	@Test
	public void deleteVersionFollowsTheSelectionAndUndoesANewVersion() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final JDialog[] asked = new JDialog[1];
		// the question of M2Proce10 is answered with Yes
		Thread watcher = answering(asked, Integer.valueOf(javax.swing.JOptionPane.YES_OPTION));
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						Session2 session = window.getStrings();
						int group = createGroup(session, "Versionen", 1);
						Document2 doc = new Document2(-1, "Versand", session.getLanguage2());
						doc.docVersion = 1;
						doc.status = 1;
						doc.parent = group;
						doc.creator = session.getUserName();
						// The stored process has status 1 and version 1. The copy read back is
						// turned into a new version with markDeleted and written again, as the
						// comment below describes.
						int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
						// a new version of the released process, as New version (DbVersi00) makes it
						Document2 next = (Document2) session.search(node, -1, true, null).data;
						next.markDeleted(2, session.formatName("State03"));
						session.replaceRecord(65, next);
						ProcessTreeView tree = window.getSession().tableView;
						window.getSession().select(tree.getTitle());
						tree.refresh();
						// The menu item is found once. Its enabled state is then read after each
						// selection change without the menu ever being opened.
						javax.swing.JMenuItem delete = menuItem(window, tree.hashCode() + "M2Proce10");
						// Processes > Delete version follows the selection without the menu being opened
						tree.selectNode(tree.getRootNode().findById(group, new byte[] {1}), false);
						assertTrue(!delete.isEnabled());
						tree.selectNode(tree.getRootNode().findById(node, null), false);
						assertTrue(delete.isEnabled());
						delete.doClick();
						assertNotNull(asked[0]);
						// After the deletion, which the watcher confirms with Yes, the node reads
						// back as version 1, so the new version was undone.
						assertEquals(1, ((Document2) session.search(node, -1, true, null).data).docVersion);
					} catch (ServiceException e) {
						throw new AssertionError(e);
					}
				}
			});
		} finally {
			close(watcher);
		}
	}

	/**
	 * Returns the first item whose action command matches and stops there. Only the direct items
	 * of each top menu are searched, and AssertionError is thrown when nothing matches.
	 */
	private static javax.swing.JMenuItem menuItem(HostContext window, String command) {
		javax.swing.JMenuBar bar = window.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			for (int i = 0; bar.getMenu(m) != null && i < bar.getMenu(m).getItemCount(); i++) {
				if (bar.getMenu(m).getItem(i) != null && command.equals(bar.getMenu(m).getItem(i).getActionCommand())) {
					return bar.getMenu(m).getItem(i);
				}
			}
		}
		throw new AssertionError("no menu item " + command);
	}

	/** The details form of a process (diaDocumentMask.xml) as the process view builds it, editable. */
	private static ComponentNode details(HostContext window, Document2 doc) {
		// The status is forced to 2, whatever the caller set. The form is realized with
		// getComponent2 so its Swing parts exist for findByKey, and a ServiceException is rethrown
		// as AssertionError.
		doc.status = 2;
		try {
			ComponentNode mask = new ProcessTreeView(null, null, window).buildForm(doc, true, false, true, null, true);
			mask.getComponent2();
			return mask;
		} catch (ServiceException e) {
			throw new AssertionError(e);
		}
	}

	/** Confirms the program's dialogs with OK (command 1) once they have the focus, as a user does (a chooser tree selects its first row then); answers each question or message (JOptionPane) with answer and keeps it in asked. */
	private static Thread answering(final JDialog[] asked, final Object answer) {
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				// The watcher stops after 100 polls of 200 ms (about 20 seconds), or sooner when
				// interrupted.
				for (int n = 0; n < 100; n++) {
					for (Window w : Window.getWindows()) {
						// Only a showing dialog that holds the focus and has a button with action
						// command 1 counts as an OK dialog. Dialogs without such a button are
						// searched for a JOptionPane, which is answered only while its value is
						// still UNINITIALIZED_VALUE, so each question is answered once.
						final JButton ok = w instanceof JDialog && w.isShowing() && w.getFocusOwner() != null ? okButton(w) : null;
						final javax.swing.JOptionPane question = w instanceof JDialog && w.isShowing() && ok == null ? (javax.swing.JOptionPane) find(w, javax.swing.JOptionPane.class) : null;
						if (question != null && question.getValue() == javax.swing.JOptionPane.UNINITIALIZED_VALUE) {
							asked[0] = (JDialog) w;
							question.setValue(answer == null ? Integer.valueOf(javax.swing.JOptionPane.OK_OPTION) : answer);
						} else if (ok != null) {
							// The click is posted to the event thread. While a modal dialog is
							// open, its own event loop runs posted tasks, so the click goes
							// through even though the test body is waiting in invokeAndWait.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									ok.doClick();
								}
							});
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		return watcher;
	}

	/**
	 * Stops the watcher and closes every frame of the shared window. The window itself stays open
	 * for the next test, and start's counterpart stop disposes it at the end.
	 */
	private static void close(Thread watcher) throws Exception {
		watcher.interrupt();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.closeAllFrames();
			}
		});
	}

	@Test
	public void releaseListsTheProcessDocumentThatIsNotReleased() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		final HostContext[] window = new HostContext[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		for (int i = 0; i < 300 && window[0].getSession() == null; i++) {
			Thread.sleep(100);
		}
		Session2 session = window[0].getStrings();
		// a document in work, taken into the process documents of a process with a chart
		DocumentLink link = new DocumentLink(-1, "Formular", session.getVersion());
		link.path = "formular.pdf";
		link.docVersion = 1;
		link.status = 2;
		link.contentFirst = session.getConnection();
		for (int i = 0; i < link.contentFirst.getSize(); i++) {
			if (session.getVersion().equals(link.contentFirst.entries[i].language)) {
				link.contentFirst.entries[i].text = "Formular";
			}
		}
		int document = StringUtils.toInt(session.replaceRecord(6, link).data);
		Document2 doc = new Document2(-1, "Verkauf", session.getLanguage2());
		doc.docVersion = 1;
		doc.status = 2;
		doc.parent = 1;
		doc.creator = session.getUserName();
		doc.setLevel(1);
		// The first process step is filled only after setLevel(1), the same order newProcess uses.
		// It links the stored document by its id.
		doc.processSteps[0] = new ActivityDocument(-1, document, "Formular");
		int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
		Document2 stored = (Document2) session.search(node, -1, true, null).data;
		// A process stored as record 2 under the node's document id gives the node a chart, which
		// withProcessTable then reports as true.
		session.replaceRecord(2, new Process(stored.documentId, "Verkauf"));
		final Document2 read = (Document2) session.search(node, -1, true, null).data;
		assertTrue(read.withProcessTable);
		// the release question (diaSubRelease.xml) lists the warning; it is cancelled
		final String[] listed = new String[1];
		// The watcher takes the first row of the first list in any showing dialog, or the empty
		// string when there is none, then disposes the dialog. It stops as soon as listed[0] is
		// set or after 100 polls.
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				for (int n = 0; n < 100 && listed[0] == null; n++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							JList list = (JList) find(w, JList.class);
							listed[0] = list == null || list.getModel().getSize() == 0 ? "" : String.valueOf(list.getModel().getElementAt(0));
							final Window dialog = w;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dialog.dispose();
								}
							});
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The call gets null as its third argument. Its result is not checked; only
					// the warning the watcher saw listed is.
					window[0].getSession().tableView.canOpenDocument(read, window[0].getStrings().getSession(), null);
				}
			});
			// The expected row is DlProDo02 filled in with the document title Formular.
			assertEquals(Resources.getLocalizedString("DlProDo02", "Formular", null), listed[0]);
		} finally {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window[0].closeAllFrames();
					window[0].getFrame().dispose();
				}
			});
		}
	}

	@Test
	public void releaseTakesTheListedDocumentAndSubProcessAlong() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final AppLauncher launcher = new AppLauncher();
		AppLauncher.parseArguments(new String[] {"-nosplash"});
		final HostContext[] window = new HostContext[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer"));
			}
		});
		for (int i = 0; i < 300 && window[0].getSession() == null; i++) {
			Thread.sleep(100);
		}
		final Session2 session = window[0].getStrings();
		DocumentLink link = new DocumentLink(-1, "Formular", session.getVersion());
		link.docVersion = 1;
		link.status = 2;
		link.contentFirst = session.getConnection();
		for (int i = 0; i < link.contentFirst.getSize(); i++) {
			if (session.getVersion().equals(link.contentFirst.entries[i].language)) {
				link.contentFirst.entries[i].text = "Formular";
			}
		}
		final int document = StringUtils.toInt(session.replaceRecord(6, link).data);
		// a sub-process in work, linked from the activity of a process with a chart and the document
		final int sub = newProcess(session, "Einkauf", null, 0);
		final int node = newProcess(session, "Verkauf", new ActivityDocument(-1, document, "Formular"), sub);
		final Document2 read = (Document2) session.search(node, -1, true, null).data;
		// releaseSubprocess on the template bar settings is switched on before the release starts.
		window[0].focusTemplateBar().releaseSubprocess = true;
		final java.util.Set<String> listed = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
		// every question (the cascade list, the release comments) is answered with OK
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				// For up to 150 polls, every showing dialog with an OK button adds its list rows
				// to listed, gets the text Freigabe in its first text area if it has one, and is
				// confirmed on the event thread. Any JOptionPane found is answered Yes.
				for (int n = 0; n < 150; n++) {
					for (Window w : Window.getWindows()) {
						final JButton ok = w instanceof JDialog && w.isShowing() ? okButton(w) : null;
						if (ok != null) {
							addListed(w, listed);
						}
						final javax.swing.JTextArea changes = ok == null ? null : (javax.swing.JTextArea) find(w, javax.swing.JTextArea.class);
						final javax.swing.JOptionPane question = w instanceof JDialog && w.isShowing() ? (javax.swing.JOptionPane) find(w, javax.swing.JOptionPane.class) : null;
						if (question != null) {
							question.setValue(Integer.valueOf(javax.swing.JOptionPane.YES_OPTION));
						}
						if (ok != null) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (changes != null) {
										changes.setText("Freigabe");
									}
									ok.doClick();
								}
							});
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		try {
			final boolean[] valid = new boolean[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The listener built from diaSubRelease.xml is passed to canOpenDocument,
					// which must return true.
					DocumentActionListener release = new DocumentActionListener(XmlDialogs.loadFromPath("kern/process/resources/diaSubRelease.xml"), window[0]);
					valid[0] = window[0].getSession().tableView.canOpenDocument(read, session.getSession(), release);
				}
			});
			assertTrue(valid[0]);
			// the cascade list (diaSubRelease.xml) names the sub-process
			assertTrue(listed.toString(), listed.contains("Einkauf"));
			// After the release, both the document read with false and the sub-process read with
			// true have status 1.
			assertEquals(1, ((DocumentRecord) session.search(document, -1, false, null).data).status);
			assertEquals(1, ((Document2) session.search(sub, -1, true, null).data).status);
		} finally {
			watcher.interrupt();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window[0].closeAllFrames();
					window[0].getFrame().dispose();
				}
			});
		}
	}

	@Test
	public void aProcessOfTheExportTreeIsWrittenAsItsPage() throws Exception {
		// No window is opened here: the context proxy over the logged-on session is all
		// HtmlExporter gets.
		final DemoLogonProcess session = logon("Customizer");
		final int node = newProcess(session, "Wareneingang", null, 0);
		AppContext window = context(session);
		// the HTML export of a map or manual (diaMapExport.xml) of the released, else the last versions (DlState03)
		File dir = java.nio.file.Files.createTempDirectory("site").toFile();
		DialogStateInfo settings = new DialogStateInfo(XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml"));
		settings.state = 1;
		settings.text1 = new File(dir, "Contents.html").getPath();
		// text6 is the base name of the pages, so the single process in the tree is written as
		// page0.html.
		settings.text6 = new File(dir, "page").getPath();
		MenuTreeNode root = new MenuTreeNode("Prozesse", 1, (byte) 0, false);
		root.add(new MenuTreeNode("Wareneingang", node, (byte) 2, false));
		HtmlExporter site = new HtmlExporter(window, true);
		site.validate(root, new java.util.ArrayList(), false, 0);
		ExportConfig options = new ExportConfig(1, "Prozesse", "Prozesse");
		options.setExtension(ExportConfig.htmlType.getKey());
		options.setOutputDir(dir.getPath() + File.separator);
		site.prepare(settings, options, new java.awt.image.BufferedImage(80, 60, 5), null);
		site.run();
		String page = new String(java.nio.file.Files.readAllBytes(new File(dir, "page0.html").toPath()), "ISO-8859-1");
		// The page must show the process title as its heading and the name of its one activity,
		// Bestellen, which newProcess gives every process.
		assertTrue(page, page.contains("<h1>Wareneingang</h1>") && page.contains("Bestellen"));
	}

	@Test
	public void aDeletedProcessIsReportedAsDeleted() throws Exception {
		// The process language file is added so that X1PrDel00 resolves to text. The check that
		// the message does not start with the key shows it did.
		Resources.addLanguage("kern/process/resources/process");
		DemoLogonProcess session = logon("Customizer");
		int node = newProcess(session, "Altbestand", null, 0);
		session.deleteRange(65, node);
		try {
			session.search(node, -1, true, null);
			fail("a deleted process is not read");
		} catch (ServiceException expected) {
			String text = String.valueOf(expected.messages.get(0));
			assertTrue(text, !text.startsWith("X1PrDel00"));
			// The placeholder %1 in the text is replaced by the deleted node's id.
			assertEquals(Resources.getString("X1PrDel00").replace("%1", String.valueOf(node)), text);
		}
	}

	/** A process node in work in the first group, with its process (one activity, linking sub when not 0). */
	private static int newProcess(Session2 session, String title, ActivityDocument step, int sub) throws Exception {
		// Writes the node as record 65, reads it back to learn its documentId, then stores a
		// Process as record 2 under that id with one activity, Bestellen. With a step given,
		// setLevel(1) comes before processSteps[0] is filled. A sub of 0 leaves the activity
		// without a sub-process name; any other value links it under the name Einkauf, whatever
		// that process's title.
		Document2 doc = new Document2(-1, title, session.getLanguage2());
		doc.docVersion = 1;
		doc.status = 2;
		doc.parent = 1;
		doc.creator = session.getUserName();
		doc.setLevel(step == null ? 0 : 1);
		if (step != null) {
			doc.processSteps[0] = step;
		}
		int node = StringUtils.toInt(session.replaceRecord(65, doc).data);
		Process process = new Process(((Document2) session.search(node, -1, true, null).data).documentId, title);
		Activity activity = new Activity(-1, "Bestellen", 0);
		activity.setSubprocess(sub, sub == 0 ? null : "Einkauf", false);
		process.addChild(activity);
		session.replaceRecord(2, process);
		return node;
	}

	/**
	 * Depth-first search, starting with c itself, for the first JButton whose action command is 1.
	 * Returns null when there is none.
	 */
	private static JButton okButton(java.awt.Component c) {
		if (c instanceof JButton && "1".equals(((JButton) c).getActionCommand())) {
			return (JButton) c;
		}
		for (java.awt.Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new java.awt.Component[0]) {
			JButton found = okButton(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows the lists of a dialog show. */
	private static void addListed(java.awt.Component c, java.util.Set<String> listed) {
		// Adds every row of every JList in the whole component tree under c, c included, converted
		// with String.valueOf.
		for (int i = 0; c instanceof JList && i < ((JList) c).getModel().getSize(); i++) {
			listed.add(String.valueOf(((JList) c).getModel().getElementAt(i)));
		}
		for (java.awt.Component child : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new java.awt.Component[0]) {
			addListed(child, listed);
		}
	}

	/**
	 * Returns the first component that is an instance of type, searching depth-first from c
	 * itself, or null when none is found.
	 */
	private static java.awt.Component find(java.awt.Component c, Class type) {
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				java.awt.Component found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aTransportFileIsReadBack() throws Exception {
		// The temporary file is removed when the JVM exits.
		File file = File.createTempFile("transport", ".xml");
		file.deleteOnExit();
		Process process = new Process(-1, "Wareneingang");
		Document2 master = new Document2(-1, "Wareneingang pr\u00fcfen", "DE");
		final String[] written = new String[1];
		MessageSink sink = new MessageSink() {
			public void removeValue(String path) {
				written[0] = path;
			}

			public void showErrorMessage(String title, String message) {
				fail(title + ": " + message);
			}
		};
		// run is called directly, so the export finishes on this thread before the assertions. The
		// sink fails the test on any error message.
		new XmlExportTask(process, master, file.getPath(), sink, null).run();
		// the transport file is not handed on to be shown (the program opens no such file)
		assertNull(written[0]);

		// An ObjectCreatorFactory is created before parseStream. The file then reads back as a
		// list of two objects: the master document first, the process second.
		new ObjectCreatorFactory();
		Object read = XmlDialogs.parseStream(null, file.getPath(), false);
		assertTrue(read instanceof List);
		List items = (List) read;
		assertEquals(2, items.size());
		assertEquals("Wareneingang pr\u00fcfen", ((Document2) items.get(0)).title);
		assertNotNull(items.get(1));
		assertEquals("Wareneingang", ((Process) items.get(1)).name);
	}

	@Test
	public void aFailedLookupOfTheChosenResourceKeepsTheEditedOne() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final DemoLogonProcess session = logon("Customizer");
		AppContext app = context(session);
		// the activity's resources (DlRess01) with one resource, changed to one the database lacks
		MenuTreeNode root = new MenuTreeNode("Ressourcen", 0, (byte) 0, false), edited = new MenuTreeNode("Bohrer", 1, (byte) 15, false);
		edited.setUserObject(new Attribute(1, 1, "Bohrer", false, false, 1.0, null, null, null, false));
		root.add(edited);
		DialogElement tree = new DialogElement(null), editor = new DialogElement(null), chooser = new DialogElement(editor);
		tree.setValueObject(root);
		tree.setAttributeByKey(AttributeKey.select, edited);
		editor.setKey("DlRess01");
		editor.setAttributeByKey(ParamKey.parentComponent, tree);
		// The chooser selects node 987654, one the comment above says the database lacks, so the
		// lookup of the chosen resource fails.
		MenuTreeNode all = new MenuTreeNode("Ressourcen", 0, (byte) 0, false), missing = new MenuTreeNode("Fehlt", 987654, (byte) 15, false);
		all.add(missing);
		chooser.setAttributeByKey(AttributeKey.select, missing);
		chooser.setAttributeByKey(ParamKey.change, Boolean.TRUE);
		JDialog[] asked = new JDialog[1];
		Thread watcher = answering(asked, null);
		// attach runs on the test thread while the watcher answers any message it shows. asked
		// proves a message came, and the original node must still be root's only child.
		new TreeEditController(new DialogElement(null), app).attach(editor);
		watcher.interrupt();
		assertNotNull(asked[0]);
		assertEquals(1, root.getChildCount());
		assertTrue(root.getChildAt(0) == edited);
	}
}
