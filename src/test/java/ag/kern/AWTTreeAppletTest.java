/*
 * Checks the tree applet end to end. Each test writes a tree file and two icons into a temporary
 * folder and starts the applet through AppletHost with parameters naming them. It then paints the
 * applet into a 200x100 image and reads pixels, or sends it mouse clicks. The expected layout puts
 * one node on each 15-pixel line, indented 15 pixels per level, with the icon first and the text
 * 12 pixels to its right. Documents the host is asked to show are read back from the stream it
 * prints to.
 */
package ag.kern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tree applet run through the example host, painted into an image. Needs a display (Xvfb). */
public class AWTTreeAppletTest {

    /**
     * Three nodes sit under the root: Chapter, with the child Section, and Page, which has a path
     * and a target. The root's name holds an escaped b element, which the first test expects drawn
     * bold.
     */
    private static final String TREE = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<root>\n"
        + "<r name=\"&lt;b&gt;Manual&lt;/b&gt;\">\n"
        + "  <r name=\"Chapter\">\n    <r name=\"Section\" path=\"section.html\" />\n  </r>\n"
        + "  <r name=\"Page\" path=\"page.html\" target=\"Main\" />\n</r>\n</root>\n";
    /**
     * These must match the colour parameters given in applet, so that pixels can be compared
     * exactly.
     */
    private static final Color BACKGROUND = new Color(0xEEEEEE), LINK = new Color(0x0f1cab);
    private static final Color CLOSE = Color.red, OPEN = Color.green;
    private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects what the host prints, such as its showDocument line; the print stream flushes on
     * each line.
     */
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

    /** Hosts the applet on a folder holding the content file and two 9x9 icons. */
    private AWTTreeApplet applet(String content) throws IOException {
        File dir = folder.getRoot();
        // The content is written in ISO-8859-1, the encoding its own declaration names.
        Files.write(new File(dir, "tree.xml").toPath(), content.getBytes("ISO-8859-1"));
        icon(new File(dir, "close.png"), CLOSE);
        icon(new File(dir, "open.png"), OPEN);
        // Colours are given as six hex digits with no prefix, matching BACKGROUND and LINK.
        Properties params = new Properties();
        params.setProperty("content-file", "tree.xml");
        params.setProperty("background", "EEEEEE");
        params.setProperty("linkcolor", "0f1cab");
        params.setProperty("closeicon", "close.png");
        params.setProperty("openicon", "open.png");
        AWTTreeApplet applet = (AWTTreeApplet) new AppletHost(dir, params, new PrintStream(shown, true)).start(new AWTTreeApplet());
        // This is the same size as the image that shot paints into.
        applet.setSize(200, 100);
        return applet;
    }

    private static void icon(File file, Color color) throws IOException {
        // The icon is filled solidly, so any pixel inside it has the icon's colour.
        BufferedImage image = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 9, 9);
        ImageIO.write(image, "png", file);
    }

    /** Paints as the frame would: the background, then the applet. */
    private static BufferedImage shot(AWTTreeApplet applet) {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        g.setColor(applet.getBackground());
        g.fillRect(0, 0, 200, 100);
        // The expected images are drawn with this same font, so the text pixels can match exactly.
        g.setFont(FONT);
        applet.paint(g);
        return image;
    }

    private static void click(AWTTreeApplet applet, int x, int y) {
        applet.mouseClicked(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0L, 0, x, y, 1, false));
    }

    /** Whether the 15-pixel line of the tree shows anything (its top rows are left to descenders). */
    private static boolean painted(BufferedImage image, int line) {
        for (int y = line * 15 + 4; y < line * 15 + 15; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != BACKGROUND.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheNodesBoldWhereTheNameIsInB() throws IOException {
        BufferedImage image = shot(applet(TREE));
        // the root is open: its icon, then its name bold; its children 15 pixels in below it
        BufferedImage expected = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = expected.createGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, 200, 100);
        g.setColor(OPEN);
        // The open root icon takes y 6 to 14. The closed Chapter icon is one line down and 15
        // pixels to the right.
        g.fillRect(0, 6, 9, 9);
        g.setColor(CLOSE);
        g.fillRect(15, 21, 9, 9);
        g.setColor(Color.black);
        g.setFont(FONT.deriveFont(Font.BOLD));
        g.drawString("Manual", 12, 15);
        g.setFont(FONT);
        g.drawString("Chapter", 27, 30);
        g.setColor(LINK);
        // Page has a path, so its text is expected in the link colour, and no icon is drawn for
        // it.
        g.drawString("Page", 27, 45);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // The comparison is pixel-exact over the whole image, so any shift in indent,
                // baseline or colour fails it.
                assertEquals("pixel " + x + "," + y, expected.getRGB(x, y), image.getRGB(x, y));
            }
        }
    }

    @Test
    public void aClickOpensAndClosesANode() throws IOException {
        AWTTreeApplet applet = applet(TREE);
        assertTrue(painted(shot(applet), 2) && !painted(shot(applet), 3));
        // The click lands inside the Chapter icon, which covers x 15 to 23 and y 21 to 29.
        click(applet, 20, 22); // "Chapter"
        assertTrue(painted(shot(applet), 3)); // "Section" now below it
        click(applet, 20, 22);
        assertTrue(!painted(shot(applet), 3));
    }

    @Test
    public void aClickOnANodeWithAPathShowsThePageInItsTarget() throws IOException {
        AWTTreeApplet applet = applet(TREE);
        // The applet is painted once before the click, as a frame would be before a user can
        // click.
        shot(applet);
        click(applet, 45, 37); // the text of "Page"
        // The host resolves the path against the folder and prints the URL followed by the target.
        assertEquals("showDocument " + new File(folder.getRoot(), "page.html").toURI().toURL() + " Main",
            shown.toString().trim());
    }

    @Test
    public void coloursAndIconsFollowTheParameters() throws IOException {
        AWTTreeApplet applet = applet(TREE);
        BufferedImage image = shot(applet);
        assertEquals(BACKGROUND, applet.getBackground());
        // This pixel is inside the open icon at x 0 to 8, y 6 to 14; the next one is inside the
        // Chapter icon at x 15 to 23, y 21 to 29.
        assertEquals(OPEN.getRGB(), image.getRGB(4, 10)); // the open root
        assertEquals(CLOSE.getRGB(), image.getRGB(19, 25)); // the closed "Chapter"
        boolean link = false;
        for (int x = 27; x < 60; x++) {
            for (int y = 33; y < 45; y++) {
                link |= image.getRGB(x, y) == LINK.getRGB(); // the text of "Page"
            }
        }
        assertTrue(link);
    }

    @Test
    public void aContentFileThatIsNotXmlIsReported() throws IOException {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // The parse error is written to System.err, so it is captured here; the finally restores
        // the old stream even if the start throws.
        System.setErr(new PrintStream(err, true));
        AWTTreeApplet applet;
        try {
            applet = applet("<html><body>no tree</body></html>");
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString(), err.toString().contains("not a valid xml-file"));
        for (int line = 0; line < 6; line++) {
            assertTrue(!painted(shot(applet), line));
        }
    }

    @Test
    public void aTagBrokenOverTwoLinesIsRead() throws IOException {
        // the attributes of "Chapter" stand on the line below its tag name
        AWTTreeApplet applet = applet(TREE.replace("<r name=\"Chapter\">", "<r\n    name=\"Chapter\">"));
        assertTrue(painted(shot(applet), 1) && painted(shot(applet), 2));
    }
}
