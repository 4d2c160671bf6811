package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Transparent panel that paints an image (GIF, JPEG or PNG bytes) behind its children, at its own
 * size. The position bits place it: 1 left, 2 right (else centred across), 4 top, 8 bottom (else
 * centred down). The start page shows its welcome picture bottom left with 9.
 */
public final class BackgroundPanel extends JPanel {

    private transient Image image;

    private final byte position;

    /**
     * @param data the image bytes; null or unreadable bytes show no image
     * @param position the position bits
     */
    public BackgroundPanel(byte[] data, byte position) {
        super(null);
        this.position = position;
        setOpaque(false);
        ImageIcon icon = data == null || data.length == 0 ? null : new ImageIcon(data);
        image = icon == null || icon.getIconWidth() < 1 ? null : icon.getImage();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = image == null ? -1 : image.getWidth(this);
        int h = image == null ? -1 : image.getHeight(this);
        if (w > 0 && h > 0) {
            Insets insets = getInsets();
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;
            int x = (position & 1) != 0 ? 0 : (position & 2) != 0 ? width - w : (width - w) / 2;
            int y = (position & 4) != 0 ? 0 : (position & 8) != 0 ? height - h : (height - h) / 2;
            g.drawImage(image, insets.left + x, insets.top + y, this);
        }
    }
}
