package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Resources, roles, organisation units and user groups on the demo database, stored with the
 * records and item codes the resource manager, the role manager and the list dialogs of the
 * administration menu use.
 */
public class ResourcesRolesTest {

    private static DemoLogonProcess logon() throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        return session;
    }

    private static int store(Session2 session, int code, Persistable record) throws ServiceException {
        return StringUtils.toInt(session.replaceRecord(code, record).firstValue());
    }

    @Test
    public void resourceGroupAndResourceBelowTheRoot() throws ServiceException {
        DemoLogonProcess session = logon();
        // M2ResGr00 below the root group (0), as Observer.addGroup stores it
        int group = store(session, 72, new IndexedEntry(-1, session.getVersion(), "Maschinen", null, false, false, 0));
        assertTrue(group > 0);
        // M2Resou00: a new resource in that group, as ResourceManagerView builds it
        TableRow resource = new TableRow(-1, session.getBuildInfo(), "Bohrmaschine", null, 0, null, false, false, false, group);
        resource.shortTextBinaryData = session.getConnection();
        int id = store(session, 10, resource);
        assertTrue(id > 0);
        // M2Resou01 opens it (without a lock: read-only)
        TableRow read = (TableRow) session.update(10, id, null).data;
        assertEquals("Bohrmaschine", read.shortText);

        // a group below a group that does not exist is refused
        try {
            store(session, 72, new IndexedEntry(-1, session.getVersion(), "Verloren", null, false, false, 4711));
            fail("stored below a missing group");
        } catch (ServiceException expected) {
            assertTrue(expected.messages.size() > 0);
        }
    }

    @Test
    public void resourceGroupIsDeletedUnderItsLock() throws ServiceException {
        DemoLogonProcess session = logon();
        int group = store(session, 72, new IndexedEntry(-1, session.getVersion(), "Werkzeuge", null, false, false, 0));
        // M2ResGr02 as Observer.deleteSelected runs it: lock through 76, then delete through 72
        LockRequest request = session.getSession();
        assertNull(session.buildText(76, group, "Werkzeuge", request));
        session.deleteRange(72, group);
        request.release();
        // a resource can no longer be stored in the deleted group
        TableRow resource = new TableRow(-1, session.getBuildInfo(), "Zange", null, 0, null, false, false, false, group);
        resource.shortTextBinaryData = session.getConnection();
        try {
            store(session, 10, resource);
            fail("stored in a deleted group");
        } catch (ServiceException expected) {
            assertTrue(expected.messages.size() > 0);
        }
    }

    @Test
    public void inventoryEntryOfAResource() throws Exception {
        // M2Resou01, tab inventory: "Add" opens the entry mask with a name and an expiry date
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaResource.xml");
        UserListController inventory = new UserListController(dialog);
        Method mask = UserListController.class.getDeclaredMethod("createEditDialog", String.class);
        mask.setAccessible(true);
        ComponentNode entry = (ComponentNode) mask.invoke(null, (String) null);
        // the mask is titled with a text, not with its key
        assertFalse(entry.getKey().equals(ComponentNode.translate(entry.getKey())));
        entry.setChildValue("DlValid04", "31.12.2027");
        entry.setChildValue("DlUntil01", "Hammer 1");
        inventory.attach(entry);
        List rows = (List) dialog.findByKey("_R103").getVecData();
        assertEquals(1, rows.size());
        ColumnSpec item = (ColumnSpec) ((List) rows.get(0)).get(0);
        assertEquals("Hammer 1", item.name);
        assertTrue(item.size > 0);
        // the name field is captioned as a name, not with the caption of an expiry date
        final List<String> captions = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> captions(entry.getComponent2(), captions));
        assertTrue(captions.toString(), captions.contains(Resources.getString("DlName00")));
        assertFalse(captions.toString(), captions.toString().contains(Resources.getString("DlUntil01")));
    }

    private static void captions(Component c, List<String> texts) {
        if (c instanceof JLabel) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                captions(child, texts);
            }
        }
    }

    @Test
    public void roleInAnOrganisationUnit() throws ServiceException {
        DemoLogonProcess session = logon();
        // M2OUnit00 first: the role mask offers only existing organisation units
        BinaryResource unit = new BinaryResource(-1, session.getVersion(), "Vertrieb", null, false, false, 0);
        int unitId = store(session, 74, unit);
        assertTrue(unitId > 0);
        assertEquals("Vertrieb", session.getItem(74, false).getValue(unitId, 0).toString());

        // M2Role00 below the root of the role tree, as ParticipantView.buildRole fills it
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Vertriebsleiter", null, "leitung@example.com",
                0, unitId, "Vertrieb", false, false, false, 0, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        int roleId = store(session, 0, role);
        assertTrue(roleId > 0);
        // M2Role01 reads it back (without a lock: read-only), with its mail address and unit
        DocumentBlock read = (DocumentBlock) session.update(0, roleId, null).data;
        assertEquals("Vertriebsleiter", read.shortText);
        assertEquals("leitung@example.com", read.title);
        assertEquals("Vertrieb", read.caption);
    }

    @Test
    public void roleTreeKeepsItsRootAboveANewRole() throws ServiceException {
        DemoLogonProcess session = logon();
        TreeNode4 root = (TreeNode4) session.execute(1, 0, null, false, false, false, false).data;
        // M2Role00 on the root of the role tree, as ParticipantView.buildRole fills it
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Schweisser", null, null, 0, 0, null,
                false, false, false, root.id, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        int roleId = store(session, 0, role);
        // the tree read again (the view reads it when it is shown again) has the same root
        TreeNode4 again = (TreeNode4) session.execute(1, 0, null, false, false, false, false).data;
        assertEquals(root.id, again.id);
        assertEquals(roleId, again.children[again.children.length - 1].id);
    }

    @Test
    public void whereUsedListsOfARole() throws ServiceException {
        DemoLogonProcess session = logon();
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Pruefer", null, null, 0, 0, null,
                false, false, false, 1, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        int roleId = store(session, 0, role);
        // the search types of "Used in" (M3Where00/04/03/09/05/10/11) of the role menu
        for (int type : new int[] {2, 30, 65, 59, 6, 46, 10}) {
            assertEquals("search type " + type, 0, session.getRecordRange(0, roleId, type).childCount());
        }
    }

    @Test
    public void rolesOfAUserAreStoredWithTheUser() throws ServiceException {
        DemoLogonProcess session = logon();
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Einkauf", null, null, 0, 0, null,
                false, false, false, 0, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        int roleId = store(session, 0, role);
        // _UC020 of the user dialog: the user is the role's deputy; saved with save(22)
        TableDefinition user = customizer(session);
        user.setItemCount(1);
        user.items[0] = new NodeItem(roleId, "Einkauf", false, true, false, 0L, 0L, false);
        session.replaceRecord(22, user);

        // the role mask lists the user as deputy, and the user list shows the role again
        DocumentBlock read = (DocumentBlock) session.update(0, roleId, null).data;
        assertEquals(1, read.getLineCount());
        assertTrue(read.getLine(0).directory);
        TableDefinition again = customizer(session);
        assertEquals(1, again.getItemCount());
        assertEquals(roleId, again.getItem(0).id);
        assertTrue(again.getItem(0).locked);
    }

    @Test
    public void userGroupListReadAgainHoldsTheMembersOfEachGroup() throws ServiceException {
        DemoLogonProcess session = logon();
        if (session.openDatabase("Mitglied", false) == null) {
            store(session, 22, new TableDefinition(-1, "Mitglied", false, null, null, "Mitglied", null, null, null, "DE", 1, false));
        }
        UserOrGroupKey customizer = new UserOrGroupKey(true, session.getDialogModel().segmentCount, "Customizer");
        UserOrGroupKey member = new UserOrGroupKey(true, session.openDatabase("Mitglied", false).kind, "Mitglied");
        // M2UserG00, New: two groups that share a member, as EntryListController.editUserGroup stores them
        int both = store(session, 77, userGroup(session, "Einkauf", customizer, member));
        int one = store(session, 77, userGroup(session, "Vertrieb", customizer));
        // M2UserG00 opened again reads the list anew (MenuActionHandler.loadList)
        ChildList groups = (ChildList) session.fetch(77, true).data;
        session.fetchNamed(78, 77);
        assertEquals(2, ((ListItemNode) groups.getValue(both, 0)).getChildCount());
        assertEquals(1, ((ListItemNode) groups.getValue(one, 0)).getChildCount());
    }

    private static ListItemNode userGroup(Session2 session, String name, UserOrGroupKey... members) {
        ListItemNode group = new ListItemNode(-1, session.getVersion(), name, null, false, false, -1, null, -1, null, -1, null);
        group.shortTextBinaryData = session.getConnection();
        group.setChildren(members.length);
        System.arraycopy(members, 0, group.children, 0, members.length);
        return group;
    }

    @Test
    public void copyRolesOffersTheRolesTheRoleMaskGaveAUser() throws ServiceException {
        DemoLogonProcess session = logon();
        // the user picker of the role mask (AccessUserPanel) reads the user list first
        session.getItem(22, true);
        // M2Role00 with Customizer on the tab "User / role", saved with save(0)
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Kasse", null, null, 0, 0, null,
                false, false, false, 0, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        role.setLineCount(1);
        role.lines[0] = new ParticipantUser(session.getDialogModel().segmentCount, "Customizer", null, false, false, 0L, 0L);
        int roleId = store(session, 0, role);
        // "Copy roles..." of the user dialog (ParticipantListController) takes them from the user list
        boolean copied = false;
        for (Persistable entry : session.getItem(22, true).getChildren()) {
            TableDefinition user = (TableDefinition) entry;
            for (int i = 0; "Customizer".equals(user.title) && i < user.getItemCount(); i++) {
                copied |= user.getItem(i).id == roleId;
            }
        }
        assertTrue(copied);
    }

    private static TableDefinition customizer(DemoLogonProcess session) throws ServiceException {
        for (Persistable entry : session.getItem(22, false).getChildren()) {
            if ("Customizer".equals(((TableDefinition) entry).title)) {
                return (TableDefinition) entry;
            }
        }
        throw new AssertionError("no user Customizer");
    }

    @Test
    public void passRoleOnGivesTheRoleNameToItsLaneInTheOpenChart() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the program logged on to the demo database, as StartProcess starts it
        final AppLauncher launcher = new AppLauncher();
        AppLauncher.parseArguments(new String[] {"-nosplash"});
        final HostContext[] window = new HostContext[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new HostContext(launcher, true, null, new AsyncLoader("Customizer")));
        for (int i = 0; i < 300 && window[0].getSession() == null; i++) {
            Thread.sleep(100);
        }
        final Exception[] failure = new Exception[1];
        final Process[] process = new Process[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Session2 session = window[0].getStrings();
                DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Disponent", null, "dispo@example.com",
                        0, 0, null, false, false, false, 1, false, 0, 0, 0, 0, 0);
                role.shortTextBinaryData = session.getConnection();
                int roleId = store(session, 0, role);
                // an open chart (DbCreat01) whose lane holds the role under an older name
                Document2 document = new Document2(-1, "Bestellung", session.getLanguage2());
                document.status = 2;
                document.docVersion = 1;
                document.parent = 1;
                document.creator = session.getUserName();
                int id = StringUtils.toInt(session.replaceRecord(65, document).data);
                Document2 stored = (Document2) session.search(id, -1, true, null).data;
                LockRequest lock = session.getSession();
                lock.acquire(2, stored.documentId, "Bestellung");
                ActivityDialog chart = new ActivityDialog(stored, stored.documentId, "Bestellung", 2, 1, window[0], lock);
                window[0].addFrame(chart);
                window[0].showFrame(chart, true);
                process[0] = (Process) chart.record;
                process[0].participants[0].setId(roleId);
                process[0].participants[0].setTitle("Lager");
                // M2Role02 on the role in the role tree
                ParticipantView roles = window[0].getSession().gridView;
                roles.setActive(true);
                MenuTreeNode node = roles.getRootNode().findById(roleId, null);
                roles.selectNode(node, true);
                // the role dragged over the chart (the chart draws the drag image, no endless loop)
                chart.showMenu(node, chart.getTable().view, new java.awt.Point(5, 5));
                roles.handleAction("M2Role02");
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        assertEquals("Disponent", process[0].participants[0].name);
        SwingUtilities.invokeAndWait(() -> window[0].getFrame().dispose());
    }
}
