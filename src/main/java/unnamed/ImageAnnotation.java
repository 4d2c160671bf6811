package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Annotation based on an image.
 */
public final class ImageAnnotation extends StyledComponent {

    /**
     * Image bytes, received by constructor.
     */
    private byte[] imageData;

    /**
     * Hover image bytes.
     */
    private byte[] hoverImageData;

    /**
     * Shape's type. Only valid if different from <code>-1</code>.
     */
    private byte shapeType = -1;

    /**
     * Proportional left offset relative to the holder's width, used when
     * <code>offsetX</code> is <code>0</code>.
     */
    private double xRatio;

    /**
     * Proportional top offset relative to the holder's height, used when
     * <code>offsetY</code> is <code>0</code>.
     */
    private double yRatio;

    /**
     * Scaled image height, or <code>0</code> to use the image's own height.
     */
    private int scaledHeight = 0;

    /**
     * Scaled image width, or <code>0</code> to use the image's own width.
     */
    private int scaledWidth = 0;

    /**
     * Annotation's horizontal offset in pixels; negative values count from the right edge.
     * Only valid if different from <code>0</code>.
     */
    private int offsetX;

    /**
     * Annotation's vertical offset in pixels; negative values count from the bottom edge.
     * Only valid if different from <code>0</code>.
     */
    private int offsetY;

    /**
     * Automatic fit mode (<code>0</code> forces fixed size).
     */
    public int fitMode;

    /**
     * Annotation's display resource.
     */
    private transient Image image;

    /**
     * Annotation's hover display resource.
     */
    private transient Image hoverImage;

    /**
     * Annotation's display resource, keeping the aspect ratio and scaled at current zoom.
     */
    private transient Image scaledImage;

    /**
     * Annotation's hover display resource, keeping the aspect ratio and scaled at current zoom.
     */
    private transient Image scaledHoverImage;

    /**
     * The cached position.
     */
    private transient Point lastPoint;

    /**
     * Annotation's bounds.
     */
    private transient Rectangle bounds;

    /**
     * Unique identifier of this Annotation.
     */
    transient int key;

    /**
     * <code>false</code> means fixed scales, similarly as <code>fitMode</code>
     */
    private transient boolean autoFit;

    /**
     * Creates a new <code>ImageAnnotation</code> instance.
     *
     * @param id the annotation identifier
     * @param l a <code>double</code> value
     * @param t a <code>double</code> value
     * @param img a <code>byte[]</code> value
     * @param pressedImg not used; no hover image is loaded
     * @param fnt a <code>Font</code> value
     * @exception InstantiationException if the image could not be decoded
     */
    public ImageAnnotation(final int id,
                           final double l, final double t,
                           final byte[] img, final byte[] pressedImg, final Font fnt)
        throws InstantiationException
    {
        super(null, fnt);

        offsetX = 0;
        offsetY = 0;
        fitMode = 0; // None
        autoFit = true;
        key = id;
        // Ratios are clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        xRatio = Math.max(0, Math.min(1, l));
        yRatio = Math.max(0, Math.min(1, t));

        if (img == null) {
            image = null;
            if (shapeType == 0) {
                peer.setBackground(null);
            }

        // Load bytes into the image
        } else {
            image = KernResources.decodeImage(img);

            // Undecodable bytes make construction fail rather than leave an annotation with data
            // but no image.
            if (image == null) {
                throw new InstantiationException(KernResources.getProperty("tabExc024"));
            }
        }

        hoverImage = null;

        imageData = img;
        hoverImageData = null;
        bounds = new Rectangle();
        lastPoint = null;

        // Builds scaledImage only while shapeType is -1 and an image exists.
        rescaleImages();
    }

    /**
     * Sets right inset of this image annotation.
     *
     * @param inset not used
     */
    public final void setRightInset(final int inset) {
        // Offset -5 places the anchor 5 pixels in from the right edge: with a holder width of 400,
        // left becomes 395.
        if (-5 != offsetX) {
            offsetX = -5;
            dirty = true;
        }
    }

    /**
     * Sets proportional left inset.
     *
     * @param l the proportional left offset value, if any.
     */
    public final void setXRatio(final double l) {
        // Values outside 0..1 are ignored, and an unchanged value does not mark the annotation
        // dirty.
        if (l >= 0 && l <= 1 && !StringUtils.isNearlyEqual(l, xRatio)) {
            xRatio = l;
            dirty = true;
        }
    }

    /**
     * Sets proportional top inset.
     *
     * @param t the proportional top offset value.
     */
    public final void setYRatio(final double t) {
        if (t >= 0 && t <= 1 && !StringUtils.isNearlyEqual(t, yRatio)) {
            yRatio = t;
            dirty = true;
        }
    }

    /**
     * Transfers the appearance from <code>model</code> assuming it has the same type.
     *
     * @param model the annotation from where to copy appearance properties applied by user
     */
    public final void copyFrom(final ImageAnnotation model) {
        if (model != null) {
            boolean rescale;

            shapeType = model.shapeType;
            xRatio = model.xRatio;
            yRatio = model.yRatio;
            scaledHeight = model.scaledHeight;
            scaledWidth = model.scaledWidth;
            offsetX = model.offsetX;
            offsetY = model.offsetY;
            rescale = false;

            // With no model image the scaled image is dropped too, so draw falls back to drawing
            // shapes.
            if (model.image == null) {
                imageData = null;
                image = null;
                scaledImage = null;
            } else {
                // Image data and decoded images are shared with the model, not decoded again.
                imageData = model.imageData;
                image = model.image;
                rescale = true;
            }

            if (model.hoverImage == null) {
                hoverImageData = null;
                hoverImage = null;
                scaledHoverImage = null;
            } else {
                hoverImageData = model.hoverImageData;
                hoverImage = model.hoverImage;
                rescale = true;
            }

            if (rescale) {
                rescaleImages();
            }

            super.shareFrom(model);
        }
    }

    /**
     * Lays out the annotation inside the holder area and updates its peer.
     */
    public final void draw(final int x, final int w, final int y, final int h,
                           final int borderOffx, final int borderOffy)
    {
        // A zero-sized holder hides the annotation instead of laying it out.
        if (h == 0 || w == 0) {
            peer.setVisible(false);

        } else {
            int top;
            int left;

            peer.setVisible(true);

            // Compute the new location dynamically
            if (offsetX == 0) {
                // Ratio placement, e.g. w 400 and xRatio 0.25 give left 100; negative offsets
                // count back from the far edge.
                left = (int)(w * xRatio);
            } else if (offsetX < 0) {
                left = w + offsetX;
            } else {
                left = offsetX;
            }

            if (offsetY == 0) {
                top = (int)(h * yRatio);
            } else if (offsetY < 0) {
                top = h + offsetY;
            } else {
                top = offsetY;
            }

            Point newPoint = new Point(x + left + borderOffx,
                                       y + top + borderOffy);

            // Check if the location should be modified
            if (dirty || !newPoint.equals(lastPoint)) {
                int sw;
                int sh;
                Dimension prferredSize;

                // Fit the image into a share of the holder
                if (autoFit && fitMode != 0 && image != null) {
                    // Example with h 100, w 300, fitMode > 0 and a 200x50 image: limits 90 and 100
                    // give min(90/50, 100/200) = 0.5, so the image becomes 100x25; a ratio of 1 or
                    // more keeps the natural size, never enlarging.
                    sw = (fitMode > 0? h * 9 / 10: h / 3);
                    sh = (fitMode > 0? w / 3: w * 9 / 10);
                    double ratio = Math.min((double)sw / (double)image.getHeight(null),
                                            (double)sh / (double)image.getWidth(null));
                    if (ratio >= 1.0d) {
                        scaledHeight = 0;
                        scaledWidth = 0;
                    } else {
                        scaledHeight = (int)(ratio * image.getHeight(null));
                        scaledWidth = (int)(ratio * image.getWidth(null));
                    }
                }

                lastPoint = newPoint;
                // From here on, sw and sh are the zoomed pixel size of the drawn image.
                sw = (int)(zoomX * (scaledWidth <= 0 && image != null? image.getWidth(null): scaledWidth));
                sh = (int)(zoomY * (scaledHeight <= 0 && image != null? image.getHeight(null): scaledHeight));
                // Rescale image if needed
                if (scaledImage != null && (sw != scaledImage.getWidth(null) ||
                                            sh != scaledImage.getHeight(null)))
                {
                    rescaleImages();
                }

                // Set location
                if (offsetX != 0) {
                    // Together with the half-size subtraction below, a negative offset puts the
                    // image's far edge on the anchor, a positive one its near edge; ratio
                    // placement centres the image on the anchor.
                    newPoint.x += (offsetX > 0? sw / 2: -sw / 2);
                }
                if (offsetY != 0) {
                    newPoint.y += (offsetY > 0? sh / 2: -sh / 2);
                }

                // Clamped at 0 so the box never starts left of or above the holder's origin.
                left = Math.max(0, newPoint.x - sw / 2);
                top = Math.max(0, newPoint.y - sh / 2);
                // One pixel smaller than the image so the outline fits inside sw by sh.
                int shapeWidth = sw - 1;
                int shapeHeight = sh - 1;
                int radius = Math.min(shapeWidth, shapeHeight) / 2;

                // For these shape codes the area shrinks around the centre: with sw = sh = 41,
                // radius is 20, left moves 10, and the area is 22x21 (22x42 for code 20).
                if (shapeType == 18 || shapeType == 9 ||
                    shapeType == 10 || shapeType == 11 ||
                    shapeType == 20 || shapeType == 27)
                {
                    // Reduce the drawing area for these shape types
                    left += shapeWidth / 2 - radius / 2;
                    top += shapeHeight / 2 - radius / (shapeType == 20? 1: 2);
                    shapeWidth = radius + 2;
                    shapeHeight = ((radius + 1) * (shapeType == 20? 2: 1));

                }

                // The preferred size may exceed the image; any excess is split evenly on both
                // sides, e.g. preferred height 50 and sh 40 give bounds.y = top - 5 and height 50.
                prferredSize = peer.computeSize(sw, -1);

                // Round edges help
                int extraHeight = prferredSize.height - sh;
                int extraWidth = prferredSize.width - sw;

                // Drop shape centered on the image
                bounds.y = (extraHeight > 0? top - extraHeight / 2: top);
                bounds.height = (extraHeight > 0? sh + extraHeight: sh);
                bounds.x = (extraWidth > 0? left - extraWidth / 2: left);
                bounds.width = (extraWidth > 0? sw + extraWidth: sw);

                // Set glue points
                peer.setGluePoint(1, left + sw - 1, top + (sh - 1) / 2, false);
                peer.setGluePoint(2, left + (sw - 1) / 2, top, false);
                peer.setGluePoint(3, left, top + (sh - 1) / 2, false);
                peer.setGluePoint(4, left + (sw - 1) / 2, top + sh - 1, false);

                // Assign drawables themselves
                if (scaledImage == null) {
                    if (shapeType == 0) {
                        // None
                        peer.setForeColor((Color)null);
                    }

                    // Draw shapes
                    Shape[] res = GuiPlatform.getInstance().
                        createSymbolShapes(shapeType, left, top, shapeWidth, shapeHeight, peer, bounds,
                                      radius, (byte)0);
                    peer.setShapes(res[0], res[1], bounds);
                    peer.highlightShape = res[2];

                } else {
                    //Setup the image style.
                    peer.setImage(scaledImage, scaledHoverImage, newPoint.x, newPoint.y);
                }

                // Cleared so a later draw at the same point does no layout.
                dirty = false;
            }
        }
    }

    /**
     * Flushes and drops every image; draw must not run afterwards, since it writes into bounds.
     */
    final void release() {
        super.release();
        imageData = null;
        hoverImageData = null;
        if (image != null) {
            image.flush();
            image = null;
        }
        if (scaledImage != null) {
            scaledImage.flush();
            scaledImage = null;
        }
        if (hoverImage != null) {
            hoverImage.flush();
            hoverImage = null;
        }
        if (scaledHoverImage != null) {
            scaledHoverImage.flush();
            scaledHoverImage = null;
        }
        lastPoint = null;
        bounds = null;
    }

    /**
     * Rebuilds the zoomed images from the original ones.
     */
    private void rescaleImages() {
        // A size of 0 means factor 1 times zoom, e.g. width 200, scaledWidth 100 and zoomX 2 give
        // factor 1.0.
        scaledImage = (shapeType == -1 && image != null? KernResources.scaleImage(image,
          (double)((scaledWidth <= 0? 1: (double)scaledWidth / image.getWidth(null))) * zoomX,
          (double)((scaledHeight <= 0? 1: (double)scaledHeight / image.getHeight(null))) * zoomY):
          null);

        if (shapeType == -1 && hoverImage != null) {
            scaledHoverImage =
              KernResources.scaleImage(hoverImage, scaledWidth * zoomX / hoverImage.getWidth(null),
                                                   scaledHeight * zoomY / hoverImage.getHeight(null));
        }
    }

    /**
     * Never reports a hit.
     */
    public final TableObject hitTest(final Point loc, final boolean edgesAllowed) {
        return null;
    }

    /**
     * Sets annotation's border frame location.
     *
     * @param loc the border frame NW corner
     */
    public final void setLocation(final Point loc) {
        peer.setOffset(loc);
    }

    /**
     * Returns <code>null</code> since annotations belong to an object but are not positioned
     * relative to their container.
     *
     * @return always <code>null</code>
     */
    public final Point getLocation() {
        return null;
    }

    /**
     * Returns <code>null</code> since annotations belong to an object but are not positioned
     * relative to their container.
     *
     * @return always <code>null</code>
     */
    public final Point getOrigin() {
        return null;
    }

    /**
     * Returns a replica of this annotation that can be added to separated canvas.
     *
     * @return a clone for this annotation
     * @see TableObject
     */
    public final Duplicable getModel() {
        ImageAnnotation dupe;

        dupe = (ImageAnnotation)super.getModel();
        if (shapeType == -1 && imageData != null) {
            // The copy gets its own bytes and its own decoded image, so releasing one annotation
            // does not flush the other's image.
            dupe.imageData = (byte[])imageData.clone();
            dupe.image = KernResources.decodeImage(dupe.imageData);
            dupe.rescaleImages();
        }

        return dupe;
    }

    /**
     * Annotations are equal when they share the same identifier.
     *
     * @param obj an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public final boolean equals(final Object obj) {
        // Equality depends only on key; image, position and shape are ignored, matching hashCode.
        if (obj instanceof ImageAnnotation) {
            return ((ImageAnnotation)obj).key == key;
        } else {
            return false;
        }
    }

    /**
     * Returns a hash code derived from the annotation's identifier.
     *
     * @return a hashcode value
     */
    public final int hashCode() {
        return 2048 + key;
    }
}
