package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel showing one image. With fitToWidth or fitToHeight the image is scaled to the panel's
 * width or height, keeping its proportions; otherwise it is drawn at its own size. Its preferred
 * size is the image's size.
 */
public final class PicturePanel extends JPanel {

    public boolean fitToHeight = false;

    public boolean fitToWidth = false;

    private transient Image image;

    /**
     * @param image the image shown first, may be null
     * @param gap the empty border around the image, in pixels
     */
    public PicturePanel(Image image, byte gap) {
        super(null);
        setOpaque(false);
        setBorder(javax.swing.BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        setImage(image);
    }

    /**
     * Shows the image in data (GIF, JPEG or PNG); no data clears the image.
     */
    public void loadImage(byte[] data) {
        setImage(data == null || data.length == 0 ? null
            : new ImageIcon(Toolkit.getDefaultToolkit().createImage(data)).getImage());
    }

    public void setImage(Image image) {
        this.image = image;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || image == null) {
            return super.getPreferredSize();
        }
        java.awt.Insets insets = getInsets();
        return new Dimension(Math.max(0, image.getWidth(this)) + insets.left + insets.right,
            Math.max(0, image.getHeight(this)) + insets.top + insets.bottom);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = image == null ? -1 : image.getWidth(this);
        int h = image == null ? -1 : image.getHeight(this);
        if (w > 0 && h > 0) {
            java.awt.Insets insets = getInsets();
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;
            double scale = 1.0;
            if (fitToWidth && fitToHeight) {
                scale = Math.min((double) width / w, (double) height / h);
            } else if (fitToWidth) {
                scale = (double) width / w;
            } else if (fitToHeight) {
                scale = (double) height / h;
            }
            g.drawImage(image, insets.left, insets.top, (int) (w * scale), (int) (h * scale), this);
        }
    }
}
