/*
 * Holds one image, either painted from a component or given directly, and sends it to the system
 * clipboard as a Java Image flavor or to a file through the PlatformHooks encoders. The flavor
 * stays null until copyToClipboard sets it, so before that call the Transferable methods offer no
 * flavor and no data. Losing clipboard ownership or saving to a file flushes and drops the image.
 * After that, saveToFile throws and getTransferData returns null.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageTransferable implements ClipboardOwner, Transferable {

    /**
     * Probed once at class load: true only if getting the system clipboard raised neither a
     * security error nor a headless error.
     */
    private static final boolean clipboardAvailable;

    private Image image;
    private DataFlavor flavor;

    static {
        boolean available = false;
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard();
            available = true;
        } catch (SecurityException error) {
            Logger2.getInstance().logThrowable(error, 0);
        } catch (HeadlessException error) {
            Logger2.getInstance().logThrowable(error, 0);
        }
        clipboardAvailable = available;
    }

    public static String[] getFormatNames() {
        return PlatformHooks.getInstance().getEncoderNames();
    }

    public static boolean isClipboardAvailable() {
        return clipboardAvailable;
    }

    public ImageTransferable(Component source) {
       // createImage returns null when the component is not displayable, which leaves no image and
       // skips the paint below.
       this.image = (source == null) ? null : source.createImage(source.getWidth(), source.getHeight());
       if (image != null) {
           Graphics graphics = image.getGraphics();
           source.paint(graphics);
           graphics.dispose();
       }
       flavor = null;
    }

    public ImageTransferable(BufferedImage image) {
        this.image = image;
        flavor = null;
    }

    public final boolean copyToClipboard() {
        boolean success;
        try {
            flavor = new DataFlavor("image/x-java-image; class=java.awt.Image", "Image");
            // The object registers itself as both contents and owner, so the clipboard later calls
            // lostOwnership on it.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(this, this);
            success = true;
        } catch (RuntimeException error) {
            Logger2.getInstance().logThrowable(error, 3);
            success = false;
        }
        return success;
    }

    public final String saveToFile(String fileName, String formatName, boolean ignored) throws IOException {
        if (image == null) {
            throw new IOException("Nothing to save!");
        }
        FileOutputStream output = new FileOutputStream(fileName);
        try {
            PlatformHooks.getInstance().saveImage((BufferedImage) image, formatName, output);
            output.flush();
        } finally {
            output.close();
        }
        image.flush();
        image = null;
        return fileName;
    }

    public final Object getTransferData(DataFlavor flavor) {
        return isDataFlavorSupported(flavor) ? image : null;
    }

    public final DataFlavor[] getTransferDataFlavors() {
        return (flavor == null) ? new DataFlavor[0] : new DataFlavor[]{flavor};
    }

    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        return (this.flavor != null && this.flavor.equals(flavor));
    }

    public final void lostOwnership(Clipboard clipboard, Transferable owner) {
        if (image != null) {
            image.flush();
            image = null;
        }
        flavor = null;
    }
}
