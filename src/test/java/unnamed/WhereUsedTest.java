package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Where-used lists on the demo database, as the tree views (getRecordRange with the item code of
 * the selected object) and the list popups (ReportActionListener, with the item code of the list)
 * ask for them: every answer is a list of entries the usage window can show.
 */
public class WhereUsedTest {

    private static boolean lists(ChildList entries, String label) {
        for (int i = 0; i < entries.childCount(); i++) {
            if (entries.children[i] instanceof TreeNodeDescriptor && label.equals(entries.children[i].toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void documentUsedByAProcessAndDocumentsOfAnImsAndADocumentType() throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        DocumentLink link = new DocumentLink(-1, "Pruefplan", session.getVersion());
        link.parent = 0;
        link.docVersion = 1;
        link.status = 2;
        link.imsCode = 2;
        link.typeCode = 1;
        link.contentFirst = session.getConnection();
        for (int i = 0; i < link.contentFirst.getSize(); i++) {
            link.contentFirst.entries[i].text = "Pruefplan";
        }
        int document = StringUtils.toInt(session.replaceRecord(6, link).data);

        // a process that lists the document (process details, tab process documents)
        Document2 process = new Document2(-1, "Wareneingang", session.getLanguage2());
        process.status = 2;
        process.docVersion = 1;
        process.parent = 1;
        process.creator = session.getUserName();
        Document2 stored = (Document2) session.search(StringUtils.toInt(session.replaceRecord(65, process).data), -1, true, null).data;
        stored.setLevel(1);
        stored.attachItem(0, new ActivityDocument(-1, document, "Pruefplan"));
        session.replaceRecord(65, stored);

        // documents view, M3Where03: the processes that use the document
        assertTrue(lists(session.getRecordRange(6, document, 65), "Wareneingang"));
        // management systems list, "in documents" (M3Where05) and "in processes" (M3Where03)
        ChildList ofIms = session.getRecordRange(4, 2, 6);
        assertTrue(lists(ofIms, "Pruefplan"));
        assertEquals(0, session.getRecordRange(4, 2, 65).childCount());
        // document types list: its plain rows become entries as well
        assertTrue(lists(session.getRecordRange(5, 1, 6), "Pruefplan"));
        // roles view, M3Where03: processes the role is responsible for (none)
        assertEquals(0, session.getRecordRange(0, 1, 65).childCount());
    }

    @Test
    public void userListsTheProcessItOwns() throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        Document2 process = new Document2(-1, "Wareneingang", session.getLanguage2());
        process.status = 2;
        process.docVersion = 1;
        process.parent = 1;
        process.creator = session.getUserName();
        Document2 stored = (Document2) session.search(StringUtils.toInt(session.replaceRecord(65, process).data), -1, true, null).data;
        // process details, tab process: the process owner of kind user
        stored.processOwnerUser = "Customizer";
        session.replaceRecord(65, stored);

        // users list (item 22), Used in > in processes (M3Where03) of the user Customizer (id 1)
        assertTrue(lists(session.getRecordRange(22, 1, 65), "Wareneingang"));
    }

    @Test
    public void userListsTheAuditorThatNamesIt() throws ServiceException {
        DemoLogonProcess session = new DemoLogonProcess();
        assertNull(session.logon(new ConnectionProfile("demo", "Customizer", null, "de", null, 0, 0, null), null, true));
        // Audits > Auditors, New: field User names Customizer (as EntryListController.saveAuditor stores it)
        session.replaceRecord(44, new ContactEntry(-1, "Anna", "Pruefer", "QS", false, false, false, "Customizer", null));

        // users list (item 22), Used in > in auditors (M3Where12) of the user Customizer (id 1)
        assertTrue(lists(session.getRecordRange(22, 1, 44), "Anna Pruefer"));
    }

    @Test
    public void keyFigureRowHasOneCellPerColumn() {
        // a key figure as the where-used select of kind 30 lists it: position 2, version 1
        TreeNodeDescriptor figure = new TreeNodeDescriptor((byte) 7, 5, "Umsatz", null, 0, null, 2, null, 1, false);
        java.util.Vector row = (java.util.Vector) figure.getRowData(null, false);
        assertEquals(figure.getColumnTypes(null, false).split("/").length, row.size());
        assertEquals(1, ((Number) row.elementAt(1)).intValue()); // the version column
    }
}
