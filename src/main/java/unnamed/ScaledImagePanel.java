/*
 * AWT component that draws one image at a size set by a scale factor and a scale mode. The image
 * is placed by horizontal and vertical alignment over an optional background fill. setImage caches
 * the image's width and height, which paint and getPreferredSize multiply by scale. Only in mode 0
 * does the preferred size follow the image, which is why setImage relays out the parent in that
 * mode; the setters repaint so changes show at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ScaledImagePanel extends Component
{
    private transient byte horizontalAlign;

    private transient byte verticalAlign;

    private transient byte scaleMode;

    private transient int imageWidth;

    private transient int imageHeight;

    private transient Color backgroundColor;

    public transient Image image;

    private transient Dimension preferredSize;

    /**
     * Multiplier on the cached image size; setScale ignores zero and negative values, so it stays
     * positive.
     */
    transient double scale;

    public ScaledImagePanel(final Image imageRef, final Color backColor,
                            final byte scaleMode, final byte hAlign, final byte vAlign)
    {
        this.backgroundColor = backColor;
        this.scaleMode = scaleMode;
        this.horizontalAlign = hAlign;
        this.verticalAlign = vAlign;
        this.preferredSize = null;
        this.scale = 1.0;
        this.setImage(imageRef);
    }

    public final void setBackgroundColor(final Color clr)
    {
        this.backgroundColor = clr;
        super.repaint();
    }

    public final void setScale(final double scale)
    {
        if (scale > 0.0)
        {
            this.scale = scale;
            super.repaint();
        }
    }

    public final void setScaleMode(final byte mode)
    {
        this.scaleMode = mode;
        super.repaint();
    }

    public final boolean hasImage()
    {
        int result = 0;

        if (this.image != null)
        {
            result = 1;
        }

        return result != 0;
    }

    /**
     * Width and height are read with this component as observer and can be -1 while the image is
     * still loading; a null image keeps the previous dimensions, and hasImage then reports false.
     */
    public final void setImage(final Image img)
    {
        this.image = img;

        if (this.image != null)
        {
            this.imageWidth = this.image.getWidth(this);
            this.imageHeight = this.image.getHeight(this);
        }

        if (this.scaleMode == 0 && super.getParent() != null)
        {
            super.getParent().doLayout();
        }

        super.repaint();
    }

    public void setPreferredSize(final Dimension dim)
    {
        this.preferredSize = dim;
    }

    /**
     * Mode 0 gives the scaled image size, e.g. 200×100 at scale 1.5 gives 300×150; other modes
     * return the size set by setPreferredSize or, failing that, the current size.
     */
    public Dimension getPreferredSize()
    {
        Dimension result;
        if (this.scaleMode == 0)
        {
            result = new Dimension((int) (this.imageWidth * this.scale),
                (int) (this.imageHeight * this.scale));
        }
        else if (this.preferredSize == null)
        {
            result = super.getSize();
        }
        else
        {
            result = this.preferredSize;
        }

        return result;
    }

    public void paint(final Graphics g)
    {
        int sp;
        int sq;
        int bp0;
        int bp1;

        // Nothing is drawn, not even the background, while there is no image.
        if (g != null && this.image != null)
        {
            sp = (int) (this.imageWidth * this.scale);
            sq = (int) (this.imageHeight * this.scale);
            // Mode 1 fits the image inside the component keeping its aspect ratio, mode 2
            // stretches it to the full size, mode 3 fits only when the scaled image is too large,
            // and any other mode keeps the scaled size.
            switch (this.scaleMode)
            {
                case 3:
                    // only shrink when the image does not fit; otherwise fall through to fitting
                    if (sp <= super.getSize().width && sq <= super.getSize().height)
                    {
                        break;
                    }
                case 1:
                    // The smaller ratio decides: a 200×100 image in a 400×300 component gives 2
                    // against 3, so the width limits it and the result is 400×200.
                    if ((double) super.getSize().width / sp >
                            (double) super.getSize().height / sq)
                    {
                        sp = sp * super.getSize().height / sq;
                        sq = super.getSize().height;
                    }
                    else
                    {
                        sq = sq * super.getSize().width / sp;
                        sp = super.getSize().width;
                    }
                    break;
                case 2:
                    sp = super.getSize().width;
                    sq = super.getSize().height;
                    break;
                default:
                    break;
            }

            // Value 1 aligns right, 2 left, anything else centres; an image wider than the
            // component gets a negative offset and is clipped.
            switch (this.horizontalAlign)
            {
                case 1:
                    bp0 = super.getSize().width - sp;
                    break;
                case 2:
                    bp0 = 0;
                    break;
                default:
                    bp0 = (super.getSize().width - sp) / 2;
                    break;
            }

            // Value 1 aligns top, 2 bottom, anything else centres.
            switch (this.verticalAlign)
            {
                case 1:
                    bp1 = 0;
                    break;
                case 2:
                    bp1 = super.getSize().height - sq;
                    break;
                default:
                    bp1 = (super.getSize().height - sq) / 2;
                    break;
            }

            // The whole component is filled first, so any area the image leaves uncovered shows
            // the background colour.
            if (this.backgroundColor != null)
            {
                g.setColor(this.backgroundColor);
                g.fillRect(0, 0, super.getSize().width, super.getSize().height);
            }

            g.drawImage(this.image, bp0, bp1, sp, sq, this);
        }
    }
}
