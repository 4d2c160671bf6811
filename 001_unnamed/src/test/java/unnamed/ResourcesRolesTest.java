package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
    public void roleInAnOrganisationUnit() throws ServiceException {
        DemoLogonProcess session = logon();
        // M2OUnit00 first: the role mask offers only existing organisation units
        BinaryResource unit = new BinaryResource(-1, session.getVersion(), "Vertrieb", null, false, false, 0);
        int unitId = store(session, 74, unit);
        assertTrue(unitId > 0);
        assertEquals("Vertrieb", session.getItem(74, false).getValue(unitId, 0).toString());

        // M2Role00 below the root of the role tree, as ParticipantView.buildRole fills it
        DocumentBlock role = new DocumentBlock(-1, session.getVersion(), "Vertriebsleiter", null, null, 0, 0, null,
                false, false, false, 0, false, 0, 0, 0, 0, 0);
        role.shortTextBinaryData = session.getConnection();
        int roleId = store(session, 0, role);
        assertTrue(roleId > 0);
        // M2Role01 reads it back (without a lock: read-only)
        DocumentBlock read = (DocumentBlock) session.update(0, roleId, null).data;
        assertEquals("Vertriebsleiter", read.shortText);
    }
}
