package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A View implementation that supports loading images either from files, from
 * URLs or through a document context.
 * <p>
 * The main improvement of this implementation is its loader method to find an
 * image by its name.
 *
 */
public final class ImageView extends View {

  /**
   * Vertical alignment for the image.  Ranges from 0 to 1.
   */
  private float alignment;

  /**
   * Height component of the image.
   */
  private int height;

  /**
   * Width component of the image.
   */
  private int width;

  /**
   * The image to render.
   */
  private final Image image;

  /**
   * Creates this component for an <code>Element</code>.
   *
   * @param element The object's definition.
   * @param context The current loader's context, or <code>null</code> if the
   * image is only to be loaded from a file or URL.
   */
  public ImageView(Element element, DocumentContext context) {
    super(element);
    // get the image's path from the image's markup and normalize it to lower case for comparison
    String path = StringUtils.toStringOrEmpty(getAttribute(HTML.Attribute.SRC));
    // The lower-case copy is used only for the prefix tests; the loaders get the original path,
    // with its case intact.
    String lower = path.toLowerCase(StringUtils.getLocale());
    Image source = null;
    if (lower.startsWith("file://")) {
      // build and load image
      source = Toolkit.getDefaultToolkit().getImage(path.substring(7));
      // load image
      MediaTracker tracker = new MediaTracker(new Panel());
      tracker.addImage(source, 0);
      try {
        // A timeout of 0 blocks until the file image is loaded, so loadSizeAttributes can read its
        // real size. URL images are not waited for, and their sizes may still be -1.
        tracker.waitForID(0, 0);
      } catch (InterruptedException ex) {
        // nothing to recover - handle it in the logger
        Logger2.getInstance().logThrowable(ex, 0x04);
      }
      tracker.removeImage(source, 0);
    } else if (lower.startsWith("file") || lower.startsWith("http")) {
      try {
        // look for an URL
        source = Toolkit.getDefaultToolkit().getImage(new URL(path));
      } catch (MalformedURLException ex) {
        // handle and recover
        Logger2.getInstance().logThrowable(ex, 0x03);
      }
    } else {
      // All remaining paths are resolved by the document context. Without a context the image
      // stays null, and only the size and border are rendered.
      try {
        // try to load the image
        source = context == null ? null : context.getImage(path);
      } catch (IOException ex) {
        // handle and recover
        Logger2.getInstance().logThrowable(ex, 0x03);
      }
    }
    // retain image
    image = source;
    // initialise additional values
    loadSizeAttributes();
  }

  /**
   * Reloads the alignment and size attributes and notifies the parent view if
   * any of them changed.
   *
   * @param event {@inheritDoc}
   * @param shape {@inheritDoc}
   * @param factory {@inheritDoc}
   */
  @Override
  public final void changedUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
    super.changedUpdate(event, shape, factory);
    // update the changed parts of the model
    float oldAlignment = alignment;
    int oHeight = height;
    int oWidth = width;
    // reload basic attributes
    loadSizeAttributes();
    // check the value of height parameter
    boolean repaint = height != oHeight;
    // check the value of width parameter
    boolean resized = width != oWidth;
    // The width change goes in the width flag and the height change in the height flag. An
    // alignment-only change still notifies the parent, with both flags false.
    if (repaint || resized || !StringUtils.isNearlyEqual(alignment, oldAlignment)) {
      // tell the parents that the view is changed
      super.getParent().preferenceChanged(this, resized, repaint);
    }
  }

  /**
   * Returns the alignment of this view along an axis.
   *
   * @param axis {@inheritDoc}
   * @return The vertical alignment for the y axis, otherwise the default.
   */
  @Override
  public final float getAlignment(int axis) {
    return axis == View.Y_AXIS ? alignment : super.getAlignment(axis);
  }

  /**
   * Determines the preferred span for this view along an axis.
   *
   * @param axis {@inheritDoc}
   * @return The height for the y axis or the width otherwise, including the
   * border width and padding values.
   */
  @Override
  public final float getPreferredSpan(final int axis) {
    // Example: height 40, border 1, vspace 3 gives 40 + 2 * (1 + 3) = 48.
    float result = axis == View.Y_AXIS ? height : width;
    // add frame width and padding on both sides
    return result + 2 * (getBorderWidth() + getSpace(axis));
  }

  /**
   * Provides a mapping from the document model coordinate space to the
   * coordinate space of the view mapped to it.
   *
   * @param pos The position to convert.
   * @param shape The allocated region to render into.
   * @param bias A bias value of either <code>Position.Bias.Forward</code> or
   * <code>Position.Bias.Backward</code>.
   * @return the bounding box of the given position.
   */
  @Override
  public final Shape modelToView(int pos, Shape shape, Position.Bias bias) {
    Rectangle r = null;
    int p1 = super.getEndOffset();
    int p0 = super.getStartOffset();
    // A position outside the element returns null. The end offset maps to the right edge and any
    // other inside position to the left edge, always as a zero-width box.
    if (pos >= p0 && pos <= p1) {
      r = shape.getBounds();
      if (pos == p1) {
        r.x += r.width;
      }
      r.width = 0;
    }
    return r;
  }

  /**
   * Renders this object using the provided allocation, including the border
   * and, for a selected image in an editable pane, a marker in the lower right
   * corner.
   *
   * @param graphics {@inheritDoc}
   * @param shape {@inheritDoc}
   */
  @Override
  public final void paint(Graphics graphics, Shape shape) {
    if (graphics != null && shape != null) {
      // save the graphic's original color.
      Color previous = graphics.getColor();
      // determine the new size of the object's visual region
      Rectangle bounds = shape.getBounds();
      // get current frame size
      int border = getBorderWidth();
      // calculate image area based on border / spacing values
      int x = bounds.x + border + getSpace(X_AXIS);
      int y = bounds.y + border + getSpace(Y_AXIS);
      int w = width;
      int h = height;
      // paint the image using the currently available resources
      Container c = super.getContainer();
      if (image != null) {
        graphics.drawImage(image, x, y, w, h, c);
      }
      Document doc = super.getDocument();
      // try to get the document's foreground color
      Color color = doc instanceof HTMLDocument ? ((HTMLDocument) doc).getForeground(((HTMLDocument) doc).getStyleSheet().getViewAttributes(this)) : null;
      JEditorPane editor = c instanceof JEditorPane ? (JEditorPane) c : null;
      if (editor != null && editor.isEditable() && editor.getSelectionStart() == super.getStartOffset() && editor.getSelectionEnd() == super.getEndOffset()) {
        // In a selected, editable pane the frame is at least 2 pixels wide. The image area is
        // inset to make room. Example: border 0 gives k = 2, so x and y move by 2 and w and h
        // shrink by 4.
        int k = 2 - border;
        if (k > 0) {
          x += k;
          y += k;
          w -= k * 2;
          h -= k * 2;
          border = 2;
        }
        // paint black area in lower right corner of image ...
        graphics.setColor(Color.black);
        graphics.fillRect(x + w - 5, y + h - 5, 5, 5);
        // ... and ensure that default frame color is used
        color = null;
      }
      // show frame (if required)
      if (border > 0) {
        if (color != null) {
          graphics.setColor(color);
        }
        for (int k = 0; k < border; k++) {
          // Each further ring k is drawn one pixel further out, so the rings join into a solid
          // frame of border pixels.
          graphics.drawRect(x - k - 1, y - k - 1, w + k + k + 1, h + k + k + 1);
        }
      }
      // restore the graphic's original color.
      graphics.setColor(previous);
    }
  }

  /**
   * Provides a mapping from the view coordinate space to the logical coordinate
   * space of the model.
   *
   * @param x The X coordinate of the viewed location.
   * @param y The Y coordinate of the viewed location.
   * @param shape The allocated region in which to render.
   * @param bias Receives the bias of the returned position.
   * @return The location within the model that best represents the given point
   * of view.
   */
  @Override
  public final int viewToModel(float x, float y, Shape shape, Position.Bias[] bias) {
    Rectangle alloc = shape.getBounds();
    // The caller must pass a bias array of at least one element. Points left of the right edge
    // give the start offset with Forward bias; all others give the end offset with Backward bias.
    bias[0] = x < (alloc.x + alloc.width) ? Position.Bias.Forward : Position.Bias.Backward;
    return bias[0] == Position.Bias.Forward ? super.getStartOffset() : super.getEndOffset();
  }

  /**
   * Initialises the alignment, height and width values, based on the element's
   * attributes and the image.
   */
  private void loadSizeAttributes() {
    // retrieve the normalized image alignment
    String align = StringUtils.toStringOrEmpty(getAttribute(HTML.Attribute.ALIGN)).toLowerCase(StringUtils.getLocale());
    // A missing or unknown alignment falls back to bottom (1).
    if ("top".equals(align) || "texttop".equals(align)) {
      // top alignment
      alignment = 0f;
    } else if ("center".equals(align) || "middle".equals(align) || "absmiddle".equals(align)) {
      // center alignment
      alignment = 0.5f;
    } else {
      // bottom alignment
      alignment = 1f;
    }
    // get image height
    height = StringUtils.toInt(getAttribute(HTML.Attribute.HEIGHT), -1);
    // A missing, unparsable or non-positive height falls back to the image's height. Without an
    // image it stays -1.
    if (height < 1 && image != null) {
      // get image height
      height = image.getHeight(null);
    }
    // get image width
    width = StringUtils.toInt(getAttribute(HTML.Attribute.WIDTH), -1);
    if (width < 1 && image != null) {
      // get image width
      width = image.getWidth(null);
    }
  }

  /**
   * Returns this object's border width. The border width controls the size of
   * the border around the image.
   *
   * @return The frame width or <code>0</code>, if no visual border is to be
   * displayed.
   */
  private int getBorderWidth() {
    // search for the attributes of an underlying A tag
    Object hyperRef = getAttribute(HTML.Tag.A);
    AttributeSet attrib = hyperRef instanceof AttributeSet ? (AttributeSet) hyperRef : null;
    // evaluate the resulting border width
    return StringUtils.toInt(getAttribute(HTML.Attribute.BORDER), attrib != null && attrib.isDefined(HTML.Attribute.HREF) ? 1 : 0);
  }

  /**
   * Returns the padding value for the requested axis.
   *
   * @param axis The dimension, e.g. <code>View.X_AXIS</code> or
   * <code>View.Y_AXIS</code>.
   * @return The padding or <code>0</code>.
   */
  private int getSpace(int axis) {
    return StringUtils.toInt(getAttribute(axis == View.Y_AXIS ? HTML.Attribute.VSPACE : HTML.Attribute.HSPACE), 0);
  }

  /**
   * Gets an attribute assigned to this view's element.
   *
   * @param key The key in the collection.
   * @return The value in the attribute set or <code>null</code>, if not
   * defined or if the element has no attributes.
   */
  private Object getAttribute(Object key) {
    AttributeSet attr = super.getElement().getAttributes();
    // An element without attributes yields null for every key.
    return attr == null ? null : attr.getAttribute(key);
  }
}
