package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import de.garrivik.util.mail.MailConnector;

/**
 * The address books of a mail program through MailConnector and the native stand-in
 * (stubs/mailconnector), which answers from the file that MAILCONNECTOR_BOOK names.
 */
public class MailConnectorStandInTest {

    @Test
    public void addressBookOfTheMailProgram() throws Exception {
        String book = System.getenv("MAILCONNECTOR_BOOK");
        assumeTrue("the build sets MAILCONNECTOR_BOOK for the tests", book != null && new File(book).isFile());
        MailConnector outlook = new MailConnector(0);

        assertTrue(outlook.isAvailable());
        assertTrue(outlook.isLoaded());
        assertArrayEquals(new String[] { "Kontakte", "Lieferanten" }, outlook.listNames());
        OptionGroup[] entries = outlook.getEntries2(0);
        assertEquals(3, entries.length);
        assertEquals("Anna Berg", entries[0].toString());
        assertEquals("anna.berg@example.com", entries[0].getLabelList());
        assertEquals(2, entries[2].getCount());
        assertEquals("anna.berg@example.com,ben.kurz@example.com", entries[2].getLabelList());
        assertNull(outlook.getEntries2(5));
        // a group resolves to its members, a person to its address
        assertArrayEquals(new String[] { "Team Einkauf", "", "Anna Berg", "anna.berg@example.com", "Ben Kurz",
                "ben.kurz@example.com" }, outlook.findNames("Team Einkauf"));
        assertArrayEquals(new String[] { "Carla Dorn", "carla.dorn@lieferant.example" }, outlook.findNames("Carla Dorn"));
        assertNull(outlook.findNames("Niemand"));
        outlook.close();

        // Lotus Notes has no book in the file: not available
        assertFalse(new MailConnector(2).isAvailable());

        // the recipient dialog offers the enabled programs that are there, and the Exchange directory
        ResourceSource[] sources = ConnectorRegistry.getConnectors(null);
        assertEquals(3, sources.length);
        assertEquals("Microsoft Outlook", sources[0].toString());
        assertEquals("Microsoft Outlook Express", sources[1].toString());
        assertEquals(4, sources[2].size());
        ConnectorRegistry.setConnectorEnabled(1, false);
        assertEquals(2, ConnectorRegistry.getConnectors(null).length);
        ConnectorRegistry.setConnectorEnabled(1, true);
    }
}
