package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The applet base of the tutorial player (AppletPanel through PlainComponent): plays the tutorial
 * named by the parameter ProjectFile, a picture loaded through getImage(getCodeBase(), name), on
 * the background colour LB with the text colour TC. Until the picture is there it shows
 * LoadingMsg, and CorruptedMsg when it cannot be read.
 */
public class BaseComponent extends Applet {

    private transient Image picture;

    private transient String message;

    public void init() {
        setBackground(parseColor(getParameter("LB"), Color.white));
        setForeground(parseColor(getParameter("TC"), Color.black));
        message = getParameter("LoadingMsg");
        picture = null;
    }

    public void start() {
        String project = getParameter("ProjectFile");
        picture = StringUtils.isBlank(project) ? null : getImage(getCodeBase(), project);
        message = picture == null ? getParameter("CorruptedMsg") : getParameter("LoadingMsg");
        repaint();
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
        if (img == picture && (infoflags & ERROR) != 0) {
            message = getParameter("CorruptedMsg");
            repaint();
        }
        return super.imageUpdate(img, infoflags, x, y, w, h);
    }

    public void destroy() {
        if (picture != null) {
            picture.flush();
            picture = null;
        }
    }

    public void paint(Graphics g) {
        if (picture != null && g.drawImage(picture, 0, 0, this)) {
            return;
        }
        if (message != null) {
            FontMetrics fm = g.getFontMetrics();
            g.drawString(message, Math.max(4, (getWidth() - fm.stringWidth(message)) / 2), getHeight() / 2);
        }
    }

    /** "0xRRGGBB" as the player's colour parameters give it. */
    private static Color parseColor(String value, Color fallback) {
        try {
            return value == null ? fallback : Color.decode(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
