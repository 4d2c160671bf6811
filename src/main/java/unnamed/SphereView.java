/*
 * Animates a flat spiral of small shaded sphere sprites inside an AWT component and lets the user
 * tilt it with the mouse. The constructor builds one shared 80 by 80 shade bitmap, fills in the
 * sphere positions and sprites, picks a scale from the spiral's extent, and starts a
 * minimum-priority thread that runs run(). That thread spins the view one degree per pass while it
 * is unfrozen; a mouse press freezes it, and drags rotate it through handleMouse. Both writers
 * change the same 3 by 4 transform under this object's lock, and paint projects every sphere
 * through it. m_Dirty holds back further repaint requests until paint has run.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public final class
 SphereView implements MouseListener, MouseMotionListener, Runnable {
    private transient int m_SphereCount;
    /**
     * The run loop keeps going while this flag is set or while m_Runner points at this object;
     * stop clears both.
     */
    private transient volatile boolean m_Running;
    private transient Component m_Component;
    public transient int m_Width;
    public transient int m_Height;
    /**
     * paint sets this, and run and handleMouse clear it when they request a repaint, so a new
     * frame is asked for only after the previous one was drawn.
     */
    private transient boolean m_Dirty;
    /**
     * While this is true, run neither rotates the view nor writes m_LastX. A press, click or drag
     * sets it and a release clears it.
     */
    private transient volatile boolean m_Frozen;
    /**
     * Per-pixel color index for every sprite, 80 by 80 in row-major order. 0 marks pixels outside
     * the disc, and 1 to m_ShadeLevels mark the shading.
     */
    private transient byte[] m_ShadedBitmap;
    private transient int m_ShadeLevels;
    /**
     * Last pointer position, used as the base for drag deltas. While the view is unfrozen, run
     * also writes its bouncing counter into m_LastX.
     */
    private transient int m_LastX;
    private transient int m_LastY;
    private transient Image[] m_Images;
    /**
     * Model coordinates, three doubles per sphere starting at index i*3. m_ScreenPositions holds
     * the projected screen x, screen y and depth at the same indices.
     */
    private transient double[] m_Positions;
    private transient int[] m_ScreenPositions;
    private transient double m_Scale;
    private transient volatile Object m_Runner;

    /**
     * Rows of the view transform: A gives screen x, B gives screen y and C gives depth. Each row
     * holds X, Y and Z weights plus a W offset in model units.
     */
    private transient double m_RotAX, m_RotAY, m_RotAZ, m_RotAW;
    private transient double m_RotBX, m_RotBY, m_RotBZ, m_RotBW;
    private transient double m_RotCX, m_RotCY, m_RotCZ, m_RotCW;

    private transient boolean m_CacheValid;

    /**
     * Defaults to 150 spheres in a 100 by 100 view that is not initially running.
     */
    public
    SphereView(Component comp) {
        this(comp, 150, 100, 100, false);
    }

    /**
     * Throws for a null component or a sphere count of 0 or less. maxX and maxY give the view size
     * used for centering and scaling, and isInitial seeds m_Running.
     */
    public
    SphereView(Component comp, int so, int maxX, int maxY, boolean isInitial) {
        super();
        if (comp == null) throw new IllegalArgumentException("need a valid component");
        if (so <= 0) throw new IllegalArgumentException("need a spherecount > 0, not " + so);

        int halfSphereSize = 40;

        m_ShadedBitmap = new byte[(halfSphereSize * 2) * (halfSphereSize * 2)];

        m_ShadeLevels = 0;

        // shade index per pixel: distance from a point offset toward the upper left
        for (int y = 0; y < (halfSphereSize * 2); y++) {
            // Half the chord of a circle of radius 40 at row y, so each row covers only the disc:
            // y = 0 gives no pixels, and y = 40 gives halfWidth 40, spanning the whole 80-pixel
            // row.
            int halfWidth = (int)(java.lang.Math.sqrt(((halfSphereSize * 2) - y) * y) + 0.5);
            int ind0 = (y * (halfSphereSize * 2)) + halfSphereSize - halfWidth;

            for (int x = -halfWidth; x < halfWidth; x++) {
                int shade = (int)(java.lang.Math.sqrt((x + 15) * (x + 15) + (y - halfSphereSize + 15) * (y - halfSphereSize + 15)) + 0.5);

                // m_ShadeLevels ends up as the largest shade, which later sizes each sprite's
                // color map.
                m_ShadeLevels = java.lang.Math.max(m_ShadeLevels, shade);

                // A shade of 0 is raised to 1 because index 0 is the transparent color in
                // createShadedImage; without this, the pixel at the highlight point would vanish.
                m_ShadedBitmap[ind0] = (shade > 0) ? (byte)shade : (byte)0x01;

                ind0++;
            }

        }

        m_Running = isInitial;
        m_Component = comp;
        m_Width     = maxX;
        m_Height    = maxY;

        m_Dirty = true;

        // Sets the identity rotation; every other transform entry keeps its default of 0.
        m_RotAX           = m_RotBY           = m_RotCZ           = 1.0;

        m_Frozen = false;

        m_SphereCount = so;
        m_Positions = new double[m_SphereCount * 3];
        m_ScreenPositions = new int[m_SphereCount * 3];
        m_Images = new Image[m_SphereCount];

        // Must run after the bitmap, the shade count and the arrays exist, since it builds sprites
        // from the first two and fills m_Positions and m_Images.
        initSpheres(null);

        double xmin = m_Positions[0];
        double ymin = m_Positions[1];
        double zmin = m_Positions[2];
        double xmax = m_Positions[0];
        double ymax = m_Positions[1];
        double zmax = m_Positions[2];

        // Index 0 already seeded the bounds above, so the loop walks the remaining spheres from
        // the last one down to index 3.
        for (int i = (m_SphereCount - 1) * 3; i > 0; i -= 3) {
            xmax = java.lang.Math.max(xmax, m_Positions[i]);
            xmin = java.lang.Math.min(xmin, m_Positions[i]);
            ymax = java.lang.Math.max(ymax, m_Positions[i + 1]);
            ymin = java.lang.Math.min(ymin, m_Positions[i + 1]);
            zmax = java.lang.Math.max(zmax, m_Positions[i + 2]);
            zmin = java.lang.Math.min(zmin, m_Positions[i + 2]);
        }

        double subPartsVal = java.lang.Math.max(java.lang.Math.max(xmax - xmin, ymax - ymin), zmax - zmin);
        // A single sphere gives an extent of zero; using 1 instead avoids dividing by zero.
        if (subPartsVal <= 0D) subPartsVal = 1D;

        // Fits the largest extent into 90 percent of the larger view side: an extent of 2 in a 100
        // by 100 view gives 0.9 * 50 = 45 pixels per unit.
        m_Scale = 0.9D * java.lang.Math.max(m_Width / subPartsVal, m_Height / subPartsVal);

        Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Creates the sprite images and lays the spheres out again. With a color, every sprite uses
     * that color; otherwise a fixed palette is used. Positions are reset, but the transform is
     * not.
     */
    public final void
    initSpheres(Color color) {
        Image[] images;

        if (color == null) {
            images = new Image[] {
                createShadedImage(255, 0, 0), createShadedImage(128, 0, 0), createShadedImage(128, 0, 0),
                createShadedImage(0, 255, 0), createShadedImage(0, 128, 0), createShadedImage(0, 0, 255),
                createShadedImage(0, 0, 128), createShadedImage(0, 128, 128), createShadedImage(0, 255, 255),
                createShadedImage(255, 255, 0), createShadedImage(128, 128, 0), createShadedImage(255, 0, 128),
                createShadedImage(128, 0, 255), createShadedImage(128, 0, 128), createShadedImage(255, 0, 255),
                createShadedImage(255, 128, 128), createShadedImage(255, 0, 128), createShadedImage(0x00, 0x00, 0x00),
                createShadedImage(0x80, 0x80, 0x80), createShadedImage(0xff, 0xff, 0xff), createShadedImage(128, 128, 192),
                createShadedImage(192, 0, 0)
            };
        } else {
            images = new Image[22];
            for (int i = 0; i < images.length; i++) images[i] = createShadedImage(color.getRed(), color.getGreen(), color.getBlue());
        }

        double xp = 0.0D;
        double yp = 0.035D;

        // spheres are laid out along a spiral, cycling through the first 16 images
        for (int i = 0; i < m_SphereCount; i++) {
            m_Images      [i]     = images[i % 16];
            // The radius yp grows by 0.1/28 per sphere, starting at 0.035. The angle xp*PI grows
            // by about 22.03 degrees, just under a sixteenth of a turn, so spheres sharing a color
            // drift around the spiral: sphere 16 sits 7.5 degrees behind sphere 0.
            m_Positions [i * 3]   = yp * java.lang.Math.sin(xp * java.lang.Math.PI);
            m_Positions [i * 3 + 1] = yp * java.lang.Math.cos(xp * java.lang.Math.PI);
            // Every sphere starts in the z = 0 plane; depth only appears once the transform tilts
            // that plane.
            m_Positions [i * 3 + 2] = 0.0;

            yp += 0.1 / 28d;

            xp += (2d / 16) - (3d / 1152);
        }
    }

    /**
     * Ends the run loop after its current pass by clearing both conditions that keep it alive.
     */
    public final void
    stop() {
        m_Running = false;
        m_Runner = null;
    }

    /**
     * Projects every sphere through the transform into m_ScreenPositions, draws its sprite
     * centered there, and then marks the frame as drawn.
     */
    public final void
    paint(Graphics g) {
        m_CacheValid = false;

        int size;

        if ((m_Positions != null) && (m_ScreenPositions != null)) {
            if (!m_CacheValid) {
                // Screen x is the scale times (row A dotted with the position, plus A's offset),
                // plus half the view width; screen y does the same with row B and half the height.
                final double wxc = m_RotAW * m_Scale + (m_Width  / 2D);
                final double wxx = m_RotAX * m_Scale;
                final double wxy = m_RotAY * m_Scale;
                final double wxz = m_RotAZ * m_Scale;

                final double wyc = m_RotBW * m_Scale + (m_Height / 2D);
                final double wyx = m_RotBX * m_Scale;
                final double wyy = m_RotBY * m_Scale;
                final double wyz = m_RotBZ * m_Scale;

                // Depth gets a fixed bias of 8, so an untilted spiral with z = 0 projects to depth
                // 8.
                final double wzc = m_RotCW * m_Scale + (8D);
                final double wzx = m_RotCX * m_Scale;
                final double wzy = m_RotCY * m_Scale;
                final double wzz = m_RotCZ * m_Scale;

                for (int i = 0; i < (m_SphereCount * 3); i += 3) {
                    final double x = m_Positions[i];
                    final double y = m_Positions[i + 1];
                    final double z = m_Positions[i + 2];

                    m_ScreenPositions[i]     = (int)((x * wxx) + (y * wxy) + (z * wxz) + wxc);
                    m_ScreenPositions[i + 1] = (int)((x * wyx) + (y * wyy) + (z * wyz) + wyc);
                    m_ScreenPositions[i + 2] = (int)((x * wzx) + (y * wzy) + (z * wzz) + wzc);
                }

                m_CacheValid = true;
            }

            for (int i = 0; i < m_SphereCount; i++) {
                // Depth is clamped to the range 0 to 3 and added to 6, so sprites are 6 to 9
                // pixels wide: depth 8 gives 9, and any negative depth gives 6.
                size = 6 + java.lang.Math.min(java.lang.Math.max(m_ScreenPositions[(i * 3) + 2], 0), 3);

                // Spheres are drawn in index order with no depth sorting, so later spheres cover
                // earlier ones; each 80-pixel sprite is scaled down to size.
                g.drawImage(m_Images[i], m_ScreenPositions[i * 3] - (size >> 1), m_ScreenPositions[(i * 3) + 1] - (size >> 1), size, size, m_Component);
            }
        }

        m_Dirty = true;
    }

    /**
     * Animation loop for the thread the constructor starts. Each unfrozen pass spins the view by
     * one degree, requests a repaint once the last frame has been drawn, and stores a counter xp,
     * bouncing between 1 and 200, in m_LastX.
     */
    public final void
    run() {
        int xp = 1;
        int ch = 1;

        // When the view does not start as running, the thread marks itself as the runner, so the
        // loop condition still holds until stop clears it.
        if (!m_Running) m_Runner = this;
        m_Component.repaint();

        while (true) {
            if (!m_Frozen) {
                // Mouse handling also writes m_LastX, so a press or drag moves xp to the pointer's
                // x, held at most 200.
                xp = java.lang.Math.min(m_LastX, (360 / 180) * 100) + ch;
                double q = 1D;

                double ang = (java.lang.Math.PI / 180D) * q;

                // Cosine and sine of the step angle; q = 1 makes each step one degree.
                double m_RotAW2 = java.lang.Math.cos(ang);
                double m_RotBW2 = java.lang.Math.sin(ang);

                // Mixing rows A and B turns the picture about the viewing axis. The lock keeps
                // handleMouse from changing the same entries partway through this update.
                synchronized (this) {
                // New values go into temporaries first because each new row needs the old values
                // of both rows.
                double m_RotBW3 = m_RotBW * m_RotAW2 + m_RotAW * m_RotBW2;
                double m_RotBX3 = m_RotBX * m_RotAW2 + m_RotAX * m_RotBW2;
                double m_RotBY3 = m_RotBY * m_RotAW2 + m_RotAY * m_RotBW2;
                double m_RotBZ3 = m_RotBZ * m_RotAW2 + m_RotAZ * m_RotBW2;

                double m_RotAW3 = m_RotAW * m_RotAW2 - m_RotBW * m_RotBW2;
                double m_RotAX3 = m_RotAX * m_RotAW2 - m_RotBX * m_RotBW2;
                double m_RotAY3 = m_RotAY * m_RotAW2 - m_RotBY * m_RotBW2;
                double m_RotAZ3 = m_RotAZ * m_RotAW2 - m_RotBZ * m_RotBW2;

                m_RotBW = m_RotBW3;
                m_RotBX = m_RotBX3;
                m_RotBY = m_RotBY3;
                m_RotBZ = m_RotBZ3;

                m_RotAW = m_RotAW3;
                m_RotAX = m_RotAX3;
                m_RotAY = m_RotAY3;
                m_RotAZ = m_RotAZ3;
                }

                if (m_Dirty) {
                    m_Dirty = false;
                    m_Component.repaint();

                    // The 100 ms pause follows each repaint request, which limits requests to
                    // about ten per second.
                    try { Thread.sleep(100L); } catch (InterruptedException e) {
                        // An interruption is logged and the loop carries on.
                        Logger2.getInstance().logThrowable(e, 4);
                    }
                }

                synchronized (this) {
                    // The flag is checked again under the lock, so a press that arrived during
                    // this pass keeps the pointer position that handleMouse stored.
                    if (!m_Frozen) m_LastX = xp;
                }
            }

            // Reverses direction at the ends: reaching 200 sets ch to -1, and reaching 1 or less
            // sets it back to 1.
            if (xp >= ((360 / 180) * 100)) ch = -1;
            else if (xp <= 1) ch = 1;

            // Because of the min above, xp stays at or below 201, so in practice the loop ends
            // only when m_Running is false and m_Runner is no longer this object.
            if ((xp < 2000) && (m_Running || (m_Runner == this))) {
                continue;
            }

            break;
        }
    }

    /**
     * AWT delivers a click after the release, so a plain click leaves the animation frozen until
     * the next release.
     */
    public final void
    mouseClicked(MouseEvent e) {
        m_Frozen = true;
        e.consume();
    }

    /**
     * Rotates the view by how far the pointer moved since the last press or drag event.
     */
    public final void
    mouseDragged(MouseEvent e) {
        handleMouse(false, e.getX(), e.getY());
        e.consume();
    }

    public final void
    mouseEntered(MouseEvent e) {
    }

    public final void
    mouseExited(MouseEvent e) {
    }

    public final void
    mouseMoved(MouseEvent e) {
    }

    /**
     * Freezes the view before storing the pointer position, so run cannot overwrite m_LastX with
     * its counter in between. Passing true makes handleMouse only record the position.
     */
    public final void
    mousePressed(MouseEvent e) {
        m_Frozen = true;
        handleMouse(true, e.getX(), e.getY());
        e.consume();
    }

    /**
     * Resumes the automatic spin.
     */
    public final void
    mouseReleased(MouseEvent e) {
        m_Frozen = false;
        e.consume();
    }

    /**
     * Blends linearly: a weight of 1 gives fromC and 0 gives toC; interpolate(0, 255, 0.5) gives
     * 127 after truncation.
     */
    private static int
    interpolate(int fromC, int toC, double interpolation) {
        return (int)(toC + (fromC - toC) * interpolation);
    }

    /**
     * Builds an 80 by 80 sprite from the shared bitmap with one color per shade level. Shade 1,
     * next to the highlight, is nearly white and the outermost level is the given color; each
     * color is then blended halfway toward 230.
     */
    private Image
    createShadedImage(final int r, final int g, final int b) {
        final byte[] rBytes = new byte[256];
        final byte[] gBytes = new byte[256];
        final byte[] bBytes = new byte[256];

        final double bv = 0.5D;

        for (int i = m_ShadeLevels; i > 0; i--) {
            final double sl    = (double)i / (double)m_ShadeLevels;
            final int interpR1 = interpolate(r, 255, sl);
            // For pure red at the outermost level, red 255 becomes 242 and green and blue 0 become
            // 115, so even the darkest edge stays light.
            final int interpR2 = interpolate(interpR1, 230, bv);

            rBytes[i] = (byte)interpR2;

            final int interpG1 = interpolate(g, 255, sl);
            final int interpG2 = interpolate(interpG1, 230, bv);

            gBytes[i] = (byte)interpG2;

            final int interpB1 = interpolate(b, 255, sl);
            final int interpB2 = interpolate(interpB1, 230, bv);

            bBytes[i] = (byte)interpB2;
        }

        // Index 0 gets a neutral gray, but it is also the transparent pixel of the color model
        // below, so pixels outside the disc are not drawn.
        rBytes[0] = gBytes[0] = bBytes[0] = (byte)230;

        // A color map of size m_ShadeLevels + 1 covers index 0 and every shade. The byte arrays
        // hold 256 entries, so m_ShadeLevels must stay below 256.
        final MemoryImageSource mim1 = new MemoryImageSource(80, 80, new IndexColorModel(8, m_ShadeLevels + 1, rBytes, gBytes, bBytes, 0), m_ShadedBitmap, 0, 80);
        final Image dest = m_Component.createImage(mim1);

        return dest;
    }

    /**
     * A drag (isEnter false) applies two rotations to the transform and then requests a repaint if
     * the last frame has been drawn. Every call, a press included, stores x and y as the base for
     * the next drag delta.
     */
    private synchronized void
    handleMouse(boolean isEnter, int x, int y) {
        if (!isEnter) {
            m_Frozen = true;

            // Vertical motion tilts the view about the screen x axis by mixing rows B and C.
            // Moving the pointer by the full view width turns 360 degrees, so dragging 10 pixels
            // up in a view 100 wide turns 36 degrees.
            final double q = (double)(m_LastY - y) * (360D / (double)m_Width);
            final double ang = q * java.lang.Math.PI / 180D;
            final double m_RotBW2 = java.lang.Math.cos(ang);
            final double m_RotCW2 = java.lang.Math.sin(ang);

            final double m_RotBW3 = m_RotBW * m_RotBW2 + m_RotCW * m_RotCW2;
            final double m_RotBX3 = m_RotBX * m_RotBW2 + m_RotCX * m_RotCW2;
            final double m_RotBY3 = m_RotBY * m_RotBW2 + m_RotCY * m_RotCW2;
            final double m_RotBZ3 = m_RotBZ * m_RotBW2 + m_RotCZ * m_RotCW2;

            final double m_RotCW3 = m_RotCW * m_RotBW2 - m_RotBW * m_RotCW2;
            final double m_RotCX3 = m_RotCX * m_RotBW2 - m_RotBX * m_RotCW2;
            final double m_RotCY3 = m_RotCY * m_RotBW2 - m_RotBY * m_RotCW2;
            final double m_RotCZ3 = m_RotCZ * m_RotBW2 - m_RotBZ * m_RotCW2;

            m_RotBW = m_RotBW3;
            m_RotBX = m_RotBX3;
            m_RotBY = m_RotBY3;
            m_RotBZ = m_RotBZ3;

            m_RotCW = m_RotCW3;
            m_RotCX = m_RotCX3;
            m_RotCY = m_RotCY3;
            m_RotCZ = m_RotCZ3;

            // Horizontal motion then mixes row A with the just-updated row C, at 360 degrees per
            // view height.
            final double r2 = (double)(x - m_LastX) * (360D / (double)m_Height);
            final double ang2 = r2 * java.lang.Math.PI / 180D;
            final double m_RotAW2 = java.lang.Math.cos(ang2);
            final double m_RotCW4 = java.lang.Math.sin(ang2);

            final double m_RotAW3 = m_RotAW * m_RotAW2 + m_RotCW * m_RotCW4;
            final double m_RotAX3 = m_RotAX * m_RotAW2 + m_RotCX * m_RotCW4;
            final double m_RotAY3 = m_RotAY * m_RotAW2 + m_RotCY * m_RotCW4;
            final double m_RotAZ3 = m_RotAZ * m_RotAW2 + m_RotCZ * m_RotCW4;

            final double rcw3 = m_RotCW * m_RotAW2 - m_RotAW * m_RotCW4;
            final double rcx3 = m_RotCX * m_RotAW2 - m_RotAX * m_RotCW4;
            final double rcy3 = m_RotCY * m_RotAW2 - m_RotAY * m_RotCW4;
            final double rcz3 = m_RotCZ * m_RotAW2 - m_RotAZ * m_RotCW4;

            m_RotAW = m_RotAW3;
            m_RotAX = m_RotAX3;
            m_RotAY = m_RotAY3;
            m_RotAZ = m_RotAZ3;

            m_RotCW = rcw3;
            m_RotCX = rcx3;
            m_RotCY = rcy3;
            m_RotCZ = rcz3;

            if (m_Dirty) {
                m_Dirty = false;
                m_Component.repaint();
            }
        }

        m_LastX = x;
        m_LastY = y;
    }
}
