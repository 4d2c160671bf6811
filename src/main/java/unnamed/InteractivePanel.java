package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel of a "Logo" element: it shows an image, scaled into the panel, on a background colour.
 */
public final class InteractivePanel extends JPanel {

    /** Paints the image and the background colour. */
    final ScaledImagePanel mouseHandler = new ScaledImagePanel(null, null, (byte) 0, (byte) 0, (byte) 0);

    public InteractivePanel() {
        super(new BorderLayout());
        add(mouseHandler, BorderLayout.CENTER);
    }

    /**
     * Drops the image so the panel holds nothing once its dialog is closed.
     */
    public void detach() {
        mouseHandler.setImage(null);
        remove(mouseHandler);
    }
}
