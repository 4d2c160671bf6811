/*
 * Unit tests for the static StringUtils helpers, with no display or database: number and boolean
 * parsing, dates in GMT, text escaping and wrapping, path conversion, and reading a gzip'ed
 * serialized resource. Tests share no state; only the resource test writes files, and it removes
 * them in finally.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * Calendar months count from 0, hence month - 1; clear() zeroes every field first, so the
     * result is midnight GMT, e.g. gmt(2004, 3, 1) is 1 March 2004.
     */
    private static long gmt(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Settings hand back trimmed or untrimmed text, the database numbers, Booleans or null. */
    @Test
    public void toIntAndToBooleanOnSettingAndDatabaseValues() {
        assertEquals(12, StringUtils.toInt(" 12 "));
        assertEquals(7, StringUtils.toInt("7.9"));            // decimals are cut off
        assertEquals(3, StringUtils.toInt(new BigDecimal("3.6")));
        assertEquals(-1, StringUtils.toInt(null));            // e.g. MAX(fPosition) of no rows
        assertEquals(-1, StringUtils.toInt("abc"));
        // The two-argument form returns the given default instead of -1 for empty or unreadable
        // text.
        assertEquals(0, StringUtils.toInt("", 0));
        assertEquals(4, StringUtils.toInt("x", 4));

        assertTrue(StringUtils.toBoolean(Boolean.TRUE));
        // Only a Boolean true or the text TRUE, trimmed, counts; "yes", "1" and the Integer 1 all
        // give false.
        assertTrue(StringUtils.toBoolean(" TRUE "));
        assertFalse(StringUtils.toBoolean("yes"));
        assertFalse(StringUtils.toBoolean("1"));
        assertFalse(StringUtils.toBoolean(null));
        assertFalse(StringUtils.toBoolean(Integer.valueOf(1)));
    }

    /** Lists show dates as dd.MM.yyyy and whole numbers without ".0"; XML keeps ISO dates. */
    @Test
    public void dateAndNumberFormattingOfLists() {
        long march1 = gmt(2004, 3, 1);
        assertEquals("01.03.2004", StringUtils.formatGermanDate(march1));
        // 0 means "no date": it formats as "" and "" parses back to 0, and it gives NULL in SQL
        // below.
        assertEquals("", StringUtils.formatGermanDate(0L));
        assertEquals("2004-03-01", StringUtils.formatDate(march1, false));
        assertEquals(march1, StringUtils.toMillis("2004-03-01"));
        // With true, dd.MM.yyyy text with surrounding spaces is accepted.
        assertEquals(march1, StringUtils.toMillis(" 01.03.2004 ", true));
        assertEquals(0L, StringUtils.toMillis("", true));
        assertEquals("01.03.2004", StringUtils.convertDateFormat("2004-03-01", true));
        assertEquals("2004-03-01", StringUtils.convertDateFormat("01.03.2004", false));
        assertEquals(0L, StringUtils.parseDateMillis(" "));
        assertEquals("{d '2004-03-01'}", StringUtils.toSqlDate(march1));
        assertEquals("NULL", StringUtils.toSqlDate(0L));

        assertEquals("3", StringUtils.formatNumber(3.0));
        assertEquals("2.5", StringUtils.formatNumber(2.5));
        // 1e10 is written out in full, not in exponent form.
        assertEquals("10000000000", StringUtils.formatNumber(1e10));
        assertEquals(1.5, StringUtils.toDouble(" 1.5 "), 0.0);
        // In double arithmetic 0.1 + 0.2 is 0.30000000000000004, so an exact comparison would
        // fail.
        assertTrue(StringUtils.isNearlyEqual(0.1 + 0.2, 0.3));
    }

    /** data.ser-style resources are gzip'ed serialized objects read from the classpath by path. */
    @Test
    public void readsGzippedSerializedResourceFromClasspath() throws Exception {
        // Writing next to the loaded test classes puts the file on the classpath, so it can be
        // read as a resource.
        File root = new File(StringUtilsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File file = new File(root, "stringutilstest/data.ser");
        file.getParentFile().mkdirs();
        String[] statements = { "CREATE TABLE t (i INT)", "INSERT INTO t VALUES (1)" };
        // Gzip around an object stream, the same layering that deserialize with true is expected
        // to undo.
        ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
        out.writeObject(statements);
        out.close();
        try {
            String path = "stringutilstest/data.ser";
            assertEquals("/stringutilstest/data.ser", StringUtils.resourcePath(path));
            Object read = StringUtils.deserialize(StringUtils.readResource(StringUtils.resourcePath(path), path, true), true);
            assertArrayEquals(statements, (String[]) read);
            try {
                StringUtils.readResource(StringUtils.resourcePath("stringutilstest/missing.ser"), "missing.ser", true);
                fail("a missing resource must fail");
            } catch (IOException expected) {
                // The error message must name the missing file.
                assertTrue(expected.getMessage().indexOf("missing.ser") > -1);
            }
        } finally {
            // The file is deleted first, so its directory is empty when it is deleted.
            file.delete();
            file.getParentFile().delete();
        }
    }

    /** Text conversions the stores and dialogs rely on. */
    @Test
    public void textConversions() {
        assertEquals("", StringUtils.toStringOrEmpty(null));
        assertNull(StringUtils.toTrimmedString("   "));
        assertEquals("a b", StringUtils.toTrimmedString(" a b "));
        assertTrue(StringUtils.isBlank((Object) null));
        assertFalse(StringUtils.hasText(" \t"));
        assertTrue(StringUtils.isSameOrEmpty(null, ""));
        assertFalse(StringUtils.isSameOrEmpty("a", null));
        assertTrue(StringUtils.differ("a", "b"));

        Vector messages = new Vector();
        messages.add("first");
        messages.add("second");
        assertEquals("first<br>second", StringUtils.joinWithBr(messages));

        // long texts are stored in XML attributes with <br> for newlines, escaped
        String text = "a < b & \"c\"\nnext";
        String stored = StringUtils.escapeHtml(StringUtils.newlinesToBr(text));
        // Because newlines become <br> before escaping, the tag itself is stored as &lt;br&gt;;
        // reading back undoes the two steps in reverse order.
        assertEquals("a &lt; b &amp; &quot;c&quot;&lt;br&gt;next", stored);
        assertEquals(text, StringUtils.brToNewline(StringUtils.unescapeHtml(stored)));

        assertEquals("'O''Neil'", StringUtils.toSqlString("O'Neil"));
        assertEquals("NULL", StringUtils.toSqlString(" "));
        // With width 8, "one two" (7 characters) fits on one line, but adding " three" would not,
        // so the break comes there.
        assertEquals("one two<br>three", StringUtils.wrapLines("one two three", 8, null));
    }

    /** Dialog texts are wrapped for display; a long word without spaces keeps every letter. */
    @Test
    public void wrappedLongPathKeepsEveryCharacter() {
        // Without spaces, the text is cut every 8 characters: "C:\daten", "\bericht", "e\jahr.d",
        // then "oc".
        assertEquals("C:\\daten<br>\\bericht<br>e\\jahr.d<br>oc", StringUtils.wrapLines("C:\\daten\\berichte\\jahr.doc", 8, null));
    }

    /** Characters outside Latin-1 are written as numeric entities that read back to the text. */
    @Test
    public void escapedNonLatinTextReadsBack() {
        String text = "Preis \u20ac 5";
        assertEquals(text, StringUtils.unescapeHtml(StringUtils.escapeHtml(text, true)));
    }

    @Test
    public void pathsAndLinks() {
        char s = File.separatorChar;
        assertEquals(s + "a" + s + "b", StringUtils.ensureLeadingSeparator("a/b"));
        assertEquals("x" + s, StringUtils.ensureTrailingSeparator("x"));
        assertEquals(s + "tmp" + s + "x.htm", StringUtils.toLocalPath("file:///tmp/x.htm"));
        assertEquals("http://host/x", StringUtils.toLocalPath("http://host/x"));
        assertEquals("file:/out/", StringUtils.toFileUrl("/out"));
        // Both / and : become _.
        assertEquals("a_b_c", StringUtils.sanitizeFileName("a/b:c"));
    }
}
