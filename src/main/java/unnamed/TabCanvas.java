/*
 * Paints one pane of a TableSelection table by mapping its clip to a block of cell indices,
 * drawing a background, then letting the owning table draw headers and cells. Panes 0 and 1 both
 * take position and offsets from panes[0], while pane n above 1 uses panes[n - 1]. The clip is
 * moved by that pane's location so that cell lookups work in table coordinates. When the context
 * enables patterns, the background is the pane's own colour, a positioned image or a dot spiral;
 * otherwise it is the style colour. Panes 0 and 1 also get the style image in the table's
 * bottom-right corner when the context asks for it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public final class TabCanvas extends Component
{
    /**
     * Pane number, kept within 0 to 4 by the constructor; it picks the reference pane, whether
     * headers are drawn, and the pane 4 whole-grid case.
     */
    private final transient byte tabType;

    transient TableSelection view;

    /**
     * Added to the graphics translation when this canvas serves as the reference pane for a paint.
     */
    transient int offsetX;

    transient int offsetY;

    public TabCanvas(final TableSelection parent, byte tabType)
            throws InstantiationException
    {
        // A null parent is refused with InstantiationException, since paint reads the table on
        // every call; an out-of-range type silently becomes 0.
        if (parent == null)
        {
            throw new InstantiationException(KernResources.getProperty(
                    "tabExc012"));
        }

        if (tabType < 0 || tabType >= 5)
        {
            tabType = 0;
        }

        this.tabType = tabType;
        this.offsetX = 0;
        this.offsetY = 0;
        this.view = parent;
    }

    public final void paint(final Graphics g)
    {
        final TableSelection canvas;
        final byte pane;
        final Graphics graphics;
        final Rectangle clip;
        final Rectangle r;
        final TabCanvas tab;
        final Point location;
        final Dimension tabSize;
        Color backColor;

        canvas = this.view;
        pane = this.tabType;
        graphics = g;

        // Nothing is painted until the table has column start positions.
        if (canvas.columnStarts != null)
        {
            graphics.setFont(canvas.sheet.style.font);
            clip = graphics.getClip().getBounds();
            tab = canvas.panes[Math.max(pane - 1, 0)];
            location = tab.getLocation();
            clip.translate(location.x, location.y);
            // r holds indices rather than a size: x is the first column, y the first row, width
            // the last column and height the last row under the clip.
            r = new Rectangle(canvas.columnAtX(clip.x),
                    canvas.rowAtY(clip.y), canvas.columnAtX(clip.x +
                    clip.width - 1), canvas.rowAtY(clip.y +
                    clip.height - 1));

            // A zero from columnAtX or rowAtY at the far edge is replaced by the column or row
            // count, so the range runs to the end of the table.
            if (r.width == 0)
            {
                r.width = canvas.sheet.columns.length;
            }

            if (r.height == 0)
            {
                r.height = canvas.sheet.rows.length;
            }

            if (canvas.context != null && canvas.context.patternEnabled)
            {
                if (canvas.sheet.style.patternKind() == 0)
                {
                    tabSize = tab.getSize();

                    backColor = tab.getBackground();

                    graphics.setColor(backColor);
                    graphics.fillRect(0, 0, tabSize.width, tabSize.height);
                }
                else if (canvas.sheet.style.patternKind() == 2)
                {
                    final Image image = canvas.sheet.style.cachedImage;
                    final int execX;
                    final int startX;
                    final byte horiz;

                    horiz = canvas.context.imagePosition;

                    // imagePosition picks a vertical band: below 4 top, 4 to 6 centred, 7 and up
                    // bottom, with startX holding that vertical coordinate; position 5, for
                    // example, centres vertically, and 5 % 3 = 2 also centres it horizontally.
                    if (horiz < 4)
                    {
                        startX = 1;
                    }
                    else if (horiz < 7)
                    {
                        // rowEnds at index rows.length is the bottom of the last row, i.e. the
                        // table's full height, just as columnEnds at columns.length is its full
                        // width.
                        startX = (canvas.rowEnds[canvas.sheet.rows.length] -
                            image.getHeight(canvas)) / 2;
                    }
                    else
                    {
                        startX = canvas.rowEnds[canvas.sheet.rows.length] -
                            image.getHeight(canvas) - 1;
                    }

                    // Remainder 0 puts the image at the right edge, 1 at the left, 2 in the
                    // middle.
                    if (horiz % 3 == 0)
                    {
                        execX = canvas.columnEnds[canvas.sheet.columns.length] -
                            image.getWidth(canvas) - 1;
                    }
                    else if (horiz % 3 == 1)
                    {
                        execX = 1;
                    }
                    else
                    {
                        execX = (canvas.columnEnds[canvas.sheet.columns.length] -
                            image.getWidth(canvas)) / 2;
                    }

                    graphics.drawImage(image, execX, startX,
                        image.getWidth(canvas), image.getHeight(canvas),
                        canvas);
                }
                else
                {
                    final Color[] colors = {
                        Color.black, Color.blue, Color.green, Color.cyan,
                        Color.red, Color.magenta, Color.yellow,
                        Color.lightGray, Color.gray, new Color(128, 128, 255),
                        new Color(128, 255, 128), new Color(128, 255, 255),
                        new Color(255, 128, 128), new Color(255, 128, 255),
                        new Color(255, 255, 128), Color.white
                    };
                    double width;
                    double height;
                    double radius;
                    double step;

                    // Starts with a 5-pixel dot 5 pixels from the table centre; each of the 301
                    // dots turns the angle by 141/1152 of π, grows the dot by 0.5% and pushes the
                    // radius out by a 28th of the dot width, and the 16 colours cycle so the 17th
                    // dot is black again.
                    step = 0.0;
                    width = 5.0;
                    height = 5.0;
                    radius = 5.0;

                    // spiral of growing coloured dots around the centre
                    for (int currentStep = 0; currentStep <= 300;
                         ++currentStep)
                    {
                        final int dotX;
                        final int dotY;

                        dotX = canvas.columnEnds[canvas.sheet.columns.length] / 2 +
                            (int) (Math.sin(step * Math.PI) * radius);
                        dotY = canvas.rowEnds[canvas.sheet.rows.length] / 2 +
                            (int) (Math.cos(step * Math.PI) * radius);
                        g.setColor(colors[currentStep % colors.length]);
                        g.fillOval(dotX, dotY, (int) width,
                            (int) height);
                        g.setColor(Color.black);
                        g.drawOval(dotX, dotY, (int) width,
                            (int) height);
                        width *= 1.005;
                        height *= 1.005;
                        radius += width / 28;
                        step += 2.0 / 16 - 3.0 / 1152;
                    }
                }
            }
            else if (canvas.sheet.style.backgroundColor != null &&
                    canvas.fixedAreaSize == 0)
            {
                // Without patterns, the style colour fills the pane only when the table has no
                // fixed area.
                tabSize = tab.getSize();
                graphics.setColor(canvas.sheet.style.backgroundColor);
                graphics.fillRect(0, 0, tabSize.width, tabSize.height);
            }

            // Shifts the origin by the reference pane's offsets minus its location, undoing the
            // earlier clip shift so that cells placed in table coordinates land inside this pane.
            graphics.translate(tab.offsetX - location.x, tab.offsetY - location.y);

            // Every pane except 1 paints the headers.
            if (pane != 1)
            {
                canvas.paintHeaders(graphics);
            }

            if (pane == 4)
            {
                // When all rows and columns are fixed, pane 4 paints the whole grid, marked
                // selected only if painting is enabled and the full range from row 1, column 1 to
                // the last row and column is selected; otherwise it paints just the clipped range,
                // like the other panes.
                if (canvas.sheet.getFixedRows() == canvas.sheet.layout.getRowCount() &&
                        canvas.sheet.getFixedColumns() == canvas.sheet.layout.getColumnCount())
                {
                    canvas.paintGrid(graphics,
                        canvas.paintEnabled && canvas.isRangeSelected(1,
                        canvas.sheet.layout.getRowCount(), 1,
                        canvas.sheet.layout.getColumnCount()));
                }
                else
                {
                    canvas.paintRange(graphics, r.y, r.x, r.height,
                        r.width, false);
                }
            }
            else
            {
                canvas.paintRange(graphics, r.y, r.x, r.height, r.width,
                    false);
            }

            if ((pane == 0 ||
                    pane == 1) && canvas.context != null && canvas.context.showCornerImage &&
                    canvas.sheet.style.cachedImage != null)
            {
                final Image image = canvas.sheet.style.cachedImage;
                // g and graphics are the same object, so the corner image is drawn in the
                // translated space at the bottom-right corner of the table.
                g.drawImage(image,
                    canvas.columnEnds[canvas.sheet.columns.length] -
                        image.getWidth(canvas),
                    canvas.rowEnds[canvas.sheet.rows.length] -
                        image.getHeight(canvas), image.getWidth(canvas),
                    image.getHeight(canvas), canvas);
            }
        }
    }
}
