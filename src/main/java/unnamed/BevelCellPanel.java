/*
 * Holds a fixed array of ItemCell entries and paints each one as a framed, filled box with an icon
 * and optional label onto the off-screen image in canvas. Each call picks one of three five-colour
 * palettes. computePreferredSize reads each icon's dimensions into its cell and caches the overall
 * panel size. Cell positions are set elsewhere and must be in place before findCellAt or drawCell
 * give useful results. findCellAt and findByPrefix map a point or a two-character mark pair to a
 * cell index, returned as a byte, with -1 for no match.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public final class BevelCellPanel implements ImageObserver {
    /**
     * drawCell reads each palette as 0 fill, 1 inner top-left edge, 2 outer top-left edge, 3 inner
     * bottom-right edge and 4 outer bottom-right edge, so every palette needs at least five
     * entries.
     */
    private java.awt.Color[] redPalette;
    private java.awt.Color[] yellowPalette;
    private java.awt.Color[] darkPalette;
    /**
     * Null until the first computePreferredSize call; from then on the size is not recomputed.
     */
    java.awt.Dimension cachedSize;
    final java.awt.Font labelFont;

    java.awt.Image canvas;
    public java.awt.Color background;
    int originX, originY;
    byte selectedIndex;
    java.awt.Color foreground;
    ItemCell[] cells;

    public BevelCellPanel(int totalCells, java.awt.Color bgColor, java.awt.Color fgColor) {
        // A negative count gives an empty array rather than an exception; slots stay null until
        // setCell fills them.
        cells = new ItemCell[Math.max(0, totalCells)];
        background = bgColor;
        foreground = fgColor;
        selectedIndex = 0;
        redPalette = new Color[]{
            new java.awt.Color(255, 0, 0),
            new java.awt.Color(255, 128, 128),
            java.awt.Color.white,
            new java.awt.Color(128, 0, 0),
            java.awt.Color.black
        };
        yellowPalette = new Color[]{
            new java.awt.Color(255, 255, 0),
            new java.awt.Color(255, 255, 128),
            java.awt.Color.white,
            new java.awt.Color(128, 128, 0),
            java.awt.Color.black
        };
        // The dark palette swaps the light and shadow colours of the other two, so its bevel is
        // shaded the opposite way.
        darkPalette = new Color[]{
            new java.awt.Color(255, 0, 0),
            new java.awt.Color(128, 0, 0),
            java.awt.Color.black,
            new java.awt.Color(255, 128, 128),
            java.awt.Color.white
        };
        cachedSize = null;
        labelFont = new Font("Arial", Font.PLAIN, 11);
        canvas = null;
        originX = 0;
        originY = 0;
    }

    public final ItemCell setCell(int index, byte type) {
        // Replaces any earlier cell in that slot and returns the new one so the caller can fill in
        // its fields.
        cells[index] = new ItemCell(type);
        return cells[index];
    }

    public final void setPalettes(java.awt.Color[] yellow, java.awt.Color[] red, java.awt.Color[] dark) {
        // The clones keep later changes to the caller's arrays from altering what drawCell uses.
        yellowPalette = (java.awt.Color[]) yellow.clone();
        redPalette = (java.awt.Color[]) red.clone();
        darkPalette = (java.awt.Color[]) dark.clone();
    }

    final byte findCellAt(int x, int y) {
        byte found = -1;

        for (int it = 0; it < cells.length; it++) {
            ItemCell cell = cells[it];
            int dx = x - cell.x, dy = y - cell.y;
            // Edges are inclusive: a cell at (10,20) sized 32x32 matches the point (42,52), since
            // dx = 32 and dy = 32 are not larger than the size. The first matching cell in array
            // order wins.
            if (dx >= 0 && dy >= 0 && cell.width >= dx && cell.height >= dy) {
                found = (byte) it;
                break;
            }
        }

        return found;
    }

    /**
     * Returns the first cell whose two marks are the given characters, ignoring case; -1 if none.
     */
    final byte findByPrefix(char first, char second) {
        // Only the arguments are lowercased; the cell marks are compared as stored.
        first = Character.toLowerCase(first);
        second = Character.toLowerCase(second);
        for (int it = 0; it < cells.length; it++) {
            if (cells[it] != null && cells[it].firstMark == first && cells[it].secondMark == second)
                return (byte) it;
        }
        return -1;
    }

    public final String getCellLabel(int index) {
        return cells[index].label;
    }

    public final byte getCellType(int index) {
        return cells[index].code;
    }

    final void drawCell(int index, byte type) {
        // Render a cell (output)
        if (canvas != null) {
            String url = cells[index].text;
            java.awt.Image icon = KernResources.loadImage(url, (String) null);
            java.awt.Graphics g = canvas.getGraphics();

            java.awt.Color[] pal;
            // Type 1 picks red, type 2 picks dark, and every other value picks yellow.
            switch (type) {
                default:
                    pal = yellowPalette;
                    break;
                case 1:
                    pal = redPalette;
                    break;
                case 2:
                    pal = darkPalette;
                    break;
            }

            int x = cells[index].x, y = cells[index].y;
            int cx = x + cells[index].width, cy = y + cells[index].height;

            // A null at index 2 drops the whole outer ring, including the bottom-right lines drawn
            // with index 4.
            if (pal[2] != null) {
                g.setColor(pal[2]);

                // The outer ring lies two pixels outside the cell and the inner ring one pixel
                // outside, so each cell needs two free pixels around it.
                g.drawLine(cx + 2, y - 2, x - 2, y - 2);
                g.drawLine(x - 2, y - 2, x - 2, cy + 2);
                g.setColor(pal[4]);
                g.drawLine(x - 2, cy + 2, cx + 2, cy + 2);
                g.drawLine(cx + 2, cy + 2, cx + 2, y - 2);
            }

            g.setColor(pal[1]);
            g.drawLine(cx + 1, y - 1, x - 1, y - 1);
            g.drawLine(x - 1, y - 1, x - 1, cy + 1);
            g.setColor(pal[3]);
            g.drawLine(x - 1, cy + 1, cx + 1, cy + 1);
            g.drawLine(cx + 1, cy + 1, cx + 1, y - 1);

            g.setColor(pal[0]);
            // Adding one makes the fill cover the right and bottom edges, which findCellAt also
            // counts as inside.
            g.fillRect(x, y, cells[index].width + 1, cells[index].height + 1);
            // The icon is offset by one pixel inside the fill; this panel is the image observer.
            g.drawImage(icon, x + 1, y + 1, this);

            String text = cells[index].label;
            if (text != null && text.length() > 0) {

                g.setColor(java.awt.Color.black);

                HtmlTextLayout html = new HtmlTextLayout(text, labelFont);

                // Zweistellige Texte etwas weiter einrücken
                int indent = text.length() == 2 ? 2 : 1;
                // Labels of exactly two characters are indented 2 pixels, and labels of any other
                // length 1 pixel.
                html.paint(g, new Rectangle(x + indent, y + 1, cells[index].width, cells[index].height), true);
            }
            // Releases the Graphics obtained from canvas for this one cell.
            g.dispose();
        }
    }

    public final String getCellTooltip(int index) {
        // An out-of-range index yields null instead of an exception.
        return (index >= 0 && index < cells.length) ? cells[index].hint : null;
    }

    final java.awt.Dimension computePreferredSize(Graphics g) {
        // Calculate panel size
        if (cachedSize == null) {
            // Width starts at 0 and height at a 10-pixel top margin.
            int x = 0, y = 10;

            // Suche Breite und Höhe der Icons
            HtmlTextLayout helpLayout = labelFont == null ? null : new HtmlTextLayout("", labelFont);
            if (helpLayout != null) {
                helpLayout.setOverflowMode((byte) 3);
            }

            // Größe berechnen
            for (int it = 0, count = cells.length; it < count; it++) {
                String url = cells[it].text;
                java.awt.Image icon = KernResources.loadImage(url, (String) null);

                // A cell whose icon fails to load adds nothing and keeps its previous width and
                // height.
                if (icon != null) {
                    // The icon size becomes the cell size used by findCellAt and drawCell.
                    cells[it].width = icon.getWidth(this);
                    cells[it].height = icon.getHeight(this);

                    // Width is the largest icon or tooltip width seen. Height stacks every icon
                    // and its tooltip, each followed by 3 pixels: two 32x32 icons with 20-pixel
                    // tooltips give 10 + 2*(32+3+20+3) = 126.
                    x = cells[it].width > x ? cells[it].width : x;

                    // Addiere einen Rand
                    y += cells[it].height + 3;

                    if (helpLayout != null) {
                        helpLayout.setText(getCellTooltip(it));
                        java.awt.Dimension help = helpLayout.measure(g);

                        // Addiere einen Rand
                        x = Math.max(x, help.width);
                        y += help.height + 3;
                    }
                }
            }
            cachedSize = new java.awt.Dimension(x, y);
        }

        // A copy is returned so callers cannot change the cached size.
        return new java.awt.Dimension(cachedSize.width, cachedSize.height);
    }

    public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Returning true asks AWT to keep sending updates for the image; nothing is done with them
        // here.
        return true;
    }
}
