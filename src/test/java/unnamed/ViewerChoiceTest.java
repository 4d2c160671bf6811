/*
 * Checks that MainMenuBase.openDocument returns the matching viewer component for text, rtf,
 * picture and picture-list extensions. It returns null for an unknown extension and throws an
 * IOException for an empty page or media that cannot be played. The host window is built from
 * dynamic proxies. Further tests read the support level of a picture extension and load a
 * slideshow list holding one wildcard line. Each test deletes the temporary files it creates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** MainMenuBase.openDocument picks the viewer by the file's extension. */
public class ViewerChoiceTest {

    /** A main window without a desktop: its document handler gives no frame. */
    private static Object stand(Class type, final Object answer) {
        // Each proxy method answers by its return type: the given answer when it fits, false for
        // boolean, 0 for int and byte, and null for anything else.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                Class r = method.getReturnType();
                if (answer != null && r.isInstance(answer))
                    return answer;
                if (r == boolean.class)
                    return Boolean.FALSE;
                if (r == int.class)
                    return Integer.valueOf(0);
                return r == byte.class ? (Object) Byte.valueOf((byte) 0) : null;
            }
        });
    }

    @Test
    public void viewerPickedByExtension() throws IOException {
        // The outer proxy hands the inner WindowManager proxy to any method whose return type
        // accepts it. The inner proxy has no answer, so its methods give only null, false or 0.
        AppWindow host = (AppWindow) stand(AppWindow.class, stand(WindowManager.class, null));
        ImageFileFilter[] filters = {new ImageFileFilter(host)};
        MainMenuBase module = new MainMenuBase();
        File text = File.createTempFile("notiz", ".txt");
        Files.write(text.toPath(), "Hallo".getBytes());
        File picture = File.createTempFile("bild", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);

        // The extension argument, not the file name, picks the viewer: the next-but-one call opens
        // the same png file as "xyz" and gets null.
        assertTrue(module.openDocument(text.getPath(), "txt", filters, host) instanceof DocumentViewer);
        assertTrue(module.openDocument(picture.getPath(), "png", filters, host) instanceof ImagePanel);
        assertNull(module.openDocument(picture.getPath(), "xyz", filters, host));
        // an empty page is refused rather than shown blank
        File empty = File.createTempFile("leer", ".html");
        try {
            // createTempFile leaves the html file with zero bytes, so this open must throw an
            // IOException before fail is reached.
            module.openDocument(empty.getPath(), "html", filters, host);
            fail("empty page shown");
        } catch (IOException expected) {
        }
        // picture is kept, since the slideshow list below names it twice.
        text.delete();
        empty.delete();

        // rtf goes to the text viewer; an .mpic list of pictures (one delay each) to the
        // picture viewer as a slideshow
        File rtf = File.createTempFile("brief", ".rtf");
        Files.write(rtf.toPath(), "{\\rtf1\\ansi Hallo}".getBytes());
        assertTrue(module.openDocument(rtf.getPath(), "rtf", filters, host) instanceof DocumentViewer);
        File show = File.createTempFile("schau", ".mpic");
        // Each list line is a picture path followed by a bar and its delay, here 10 and then 5.
        Files.write(show.toPath(), (picture.getPath() + "|10\n" + picture.getPath() + "|5\n").getBytes());
        assertTrue(module.openDocument(show.getPath(), "mpic", filters, host) instanceof ImagePanel);
        // media go to the player through JMF, which refuses a file it cannot play
        File sound = File.createTempFile("ton", ".mp3");
        // The mp3 file holds plain text, so the player cannot open it.
        Files.write(sound.toPath(), "kein Ton".getBytes());
        try {
            module.openDocument(sound.getPath(), "mp3", filters, host);
            fail("unplayable media shown");
        } catch (IOException expected) {
        }
        rtf.delete();
        show.delete();
        sound.delete();
        picture.delete();
    }

    /** The plain module supports an ordinary extension such as a picture's. */
    @Test
    public void pictureExtensionIsSupported() {
        // With a null second argument the plain module is expected to report level 1 for "png".
        assertEquals(1, new MainMenuBase().getSupportLevel("png", null));
    }

    /** A list line "folder/*.png" with an absolute folder shows every matching picture. */
    @Test
    public void slideshowListExpandsWildcardInAbsoluteFolder() throws IOException {
        File folder = Files.createTempDirectory("bilder").toFile();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "b.png"));
        File show = File.createTempFile("schau", ".mpic");
        Files.write(show.toPath(), (folder.getAbsolutePath() + File.separator + "*.png\n").getBytes());
        // The context hands out a 4 by 4 image for any name and offers only the "png" key.
        SlideshowViewer viewer = new SlideshowViewer(new DocumentContext() {
            public void reset() {
            }
            public java.awt.Image getImage(String name) {
                return new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            }
            public String[] getKeys() {
                return new String[] {"png"};
            }
        });
        viewer.loadImage(show.getPath());
        // A next picture is expected once the list is loaded, so the single wildcard line must
        // have turned into pictures to show.
        assertTrue(viewer.hasNext());
        // The viewer is disposed before its files go, and File.delete removes a directory only
        // when it is empty, hence the folder is deleted last.
        viewer.dispose();
        new File(folder, "a.png").delete();
        new File(folder, "b.png").delete();
        folder.delete();
        show.delete();
    }
}
