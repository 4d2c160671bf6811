/*
 * Draws one diagram element as a lightweight AWT component, showing either an image or a set of
 * shapes (main shape, inner background shape, highlight shape and optional 3D gradient shapes)
 * with text from an HtmlTextLayout. The field bounds is the drawing rectangle inside the
 * component, and paint translates by its origin. Moving and resizing use shared state in a set
 * order. setActive(true) records originLocation and enlarges the component; hitTestHandle or
 * startResize choose resizeMode and record dragOffset; setOffset then shifts bounds;
 * setActive(false) puts the bounds back onto the component and clears that state. Connectors read
 * and write gluePoints, which holds twelve corners of four ints each.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;

public final class TableObject extends Component {
  /**
   * Stroke object taken from GuiPlatform; paint uses it to outline the shape when a foreground
   * colour is set.
   */
  transient Object overlay;
  /**
   * True while the object is active; getDisplayBounds then returns bounds instead of the component
   * bounds.
   */
  transient boolean useCustomBounds;
  transient boolean sized;
  private transient boolean highlighted;
  transient boolean visible;
  /**
   * 0 means no resize. hitTestHandle sets 2 for the top polygon and 5 for the bottom one.
   * setActive and applyBounds handle the modes in groups: 1, 2 and 5; 3 and 6; 4 and 7.
   */
  transient byte resizeMode;
  transient Color fillColor;
  transient Color foreColor;
  private transient Color textColor;
  transient Color shadowColor;
  transient Color selectedColor;
  transient Color hoverColor;
  transient Color gridColor;
  transient Image image;
  public transient DiagramElement table;
  transient HtmlTextLayout textLayout;
  /**
   * Pointer position at the start of a drag, in parent coordinates. Only the first press sets it,
   * and deactivation clears it.
   */
  transient Point dragOffset;
  /**
   * Four ints per corner for corners 1 to 12: x, y, and the distances last moved along x and y.
   */
  transient int[] gluePoints;
  transient Point savedCenter;
  /**
   * Component location when activation or a resize began; null when inactive. getOffset and
   * setOffset measure against it.
   */
  transient Point originLocation;
  transient Point anchor;
  transient Polygon topPolygon;
  transient Polygon bottomPolygon;
  /**
   * Drawing rectangle relative to the component. Its x and y are non-zero only while the component
   * has been widened to cover the movement area.
   */
  transient Rectangle bounds;
  transient Shape shape;
  transient Shape highlightShape;
  transient Shape innerShape;
  transient Shape[] threeDShapes;
  transient Color threeDLight;
  transient Color threeDDark;
  transient Image backImage;
  transient boolean drawBackdrop;
  public transient boolean initialized;
  /**
   * A negative width makes paint rotate the text rectangle, as described there.
   */
  transient Rectangle clipArea;
  
  public TableObject(final DiagramElement table, final Font font) {
    super();
    
    this.table = table;
    this.userObject = table;
    useCustomBounds = false;
    sized = true;
    highlighted = false;
    drawBackdrop = true;
    visible = true;
    
    this.resizeMode = 0;
    threeDShapes = null;
    fillColor = null;
    foreColor = Color.black;
    textColor = Color.black;
    shadowColor = null;
    selectedColor = null;
    hoverColor = null;
    gridColor = null;
    threeDLight = null;
    threeDDark = null;
    image = null;
    backImage = null;
    dragOffset = null;
    // Room for 12 corners of 4 ints each.
    gluePoints = new int[12 * 4];
    savedCenter = null;
    originLocation = null;
    anchor = null;
    topPolygon = null;
    bottomPolygon = null;
    bounds = new Rectangle(0, 0, 100, 100);
    shape = null;
    innerShape = null;
    highlightShape = null;
    overlay = GuiPlatform.getInstance().getStroke(0);
    // Without a font the component's own font is used, and a message is logged.
    if (font == null) {
      Logger2.getInstance().logMessage("No font while creating the component for table-object " + table, 2);
      textLayout = new HtmlTextLayout(super.getFont());
    }
    else {
      textLayout = new HtmlTextLayout(font);
    }
    initialized = true;
    clipArea = null;
  }
  
  /**
   * Returns this when p lies in the top or bottom handle polygon, otherwise null. resizeMode is
   * reset to 0 first, so a miss leaves no mode set. With p (5,7) and the component at (100,40),
   * dragOffset becomes (105,47), unless a drag has already recorded one.
   */
  public final TableObject hitTestHandle(final Point p) {
    TableObject handle = null;
    resizeMode = 0;
    if ((topPolygon != null) && topPolygon.contains(p)) {
      resizeMode = 2;
      if (dragOffset == null) {
        final Point loc = super.getLocation();
        dragOffset = new Point(p.x + loc.x, p.y + loc.y);
      }
      
      handle = this;
    }
    else if ((bottomPolygon != null) && bottomPolygon.contains(p)) {
      resizeMode = 5;
      if (dragOffset == null) {
        final Point loc = super.getLocation();
        dragOffset = new Point(p.x + loc.x, p.y + loc.y);
      }
      
      handle = this;
    }
    
    return handle;
  }
  
  /**
   * Distance the bounds have moved since activation. With bounds.x 130 and originLocation.x 100
   * the x offset is 30. Before activation it is (0,0).
   */
  public final Point getOffset() {
    if (originLocation == null) {
      return new Point(0, 0);
    }
    else {
      return new Point(bounds.x - originLocation.x, bounds.y - originLocation.y);
    }
  }
  
  /**
   * Pointer movement since the drag began. With the component at (100,40), dragOffset (105,47) and
   * p (15,10), the result is (10,3). Before a drag it returns (0,0).
   */
  public final Point toLocal(final Point p) {
    final Point loc = super.getLocation();
    if (dragOffset == null) {
      return new Point(0, 0);
    }
    else {
      return new Point(p.x + loc.x - dragOffset.x, p.y + loc.y - dragOffset.y);
    }
  }
  
  /**
   * Builds an HTML image-map area for this object. It returns null when both texts are blank or no
   * shape exists. With the component at (50,20), offsets (10,5) and shape bounds (2,3,40,30), the
   * coords are 42,18,82,48. The inner shape's bounds take precedence over the main shape's.
   */
  public final String buildAreaTag(final String altText, final String href, final int offsetX, final int offsetY) {
    String area = null;
    if ((StringUtils.isBlank(altText) && StringUtils.isBlank(href)) || (innerShape == null && shape == null)) {
      area = null;
    }
    else {
      final Point point = super.getLocation();
      final Rectangle ba = (innerShape == null ? shape.getBounds() : innerShape.getBounds());
      final StringBuffer m = new StringBuffer(256);
      m.append("<area shape=\"rect\" coords=\"");
      m.append(point.x - offsetX + ba.x);
      m.append(',');
      m.append(point.y - offsetY + ba.y);
      m.append(',');
      m.append(point.x - offsetX + ba.x + ba.width);
      m.append(',');
      m.append(point.y - offsetY + ba.y + ba.height);
      m.append("\" ");
      if (href != null) {
        m.append("href=\"");
        // File separators become forward slashes, so local paths work as URL paths.
        m.append(href.replace(File.separatorChar, '/'));
        m.append("\" ");
      }
      
      if (altText != null) {
        String wa = altText;
        if (wa.indexOf('<') > -1) {
          final StringBuffer temp = new StringBuffer(altText);
          // collapse each "<br><b>" sequence into a single space
          for (int a = 0; a < (temp.length() - 7); a++) {
            final char c = temp.charAt(a);
            char d;
            char e;
            char f;
            if ((c == '<')
            && (((d = temp.charAt(a + 1)) == 'b') || (d =='B'))
            && (((e = temp.charAt(a + 2)) == 'r') || (e == 'R'))
            && (temp.charAt(a + 3) == '>')
            && (temp.charAt(a + 4) == '<')
            && (((f = temp.charAt(a + 5)) == 'b') || (f == 'B'))
            && (temp.charAt(a + 6) == '>')) {
              temp.setCharAt(a, ' ');
              // Deletes the six characters after the new space, so the loop continues with
              // whatever followed the matched sequence.
              temp.delete(a + 1, a + 7);
            }
          }
          
          wa = temp.toString();
        }
        
        // The alt and title attributes receive the same escaped text.
        final String converted = StringUtils.escapeHtml(StringUtils.brToSpace(wa));
        m.append("alt=\"");
        m.append(converted);
        m.append("\" title=\"");
        m.append(converted);
        m.append("\" ");
      }
      
      m.append("/>");
      area = m.toString();
    }
    
    return area;
  }
  
  /**
   * Only sized objects with a positive height hand the component's graphics to the layout before
   * measuring. Unsized objects report 0x0.
   */
  public final Dimension computeSize(final int width, final int height) {
    if (sized && (height > 0)) {
      textLayout.setGraphics(super.getGraphics());
    }
    
    Dimension computed;
    if (sized) {
      computed = textLayout.getPreferredSize(width, height, height > 0);
    }
    else {
      computed = new Dimension();
    }
    
    return computed;
  }
  
  public final void drawContent(final Graphics g) {
    textLayout.setGraphics(g);
  }
  
  public final Rectangle getDisplayBounds() {
    if (useCustomBounds) {
      return bounds;
    }
    else {
      return super.getBounds();
    }
  }
  
  public final boolean intersectsRect(final Rectangle r) {
    // The query rectangle is moved into component coordinates by subtracting the component
    // location, to match the shape.
    if ((shape != null) && GuiPlatform.getInstance().intersects(shape, new Rectangle(r.x - (super.getLocation().x), r.y - (super.getLocation().y), r.width, r.height))) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Tests whether p lies within visionRange pixels of the shape's screen bounds, stepping the
   * range toward zero. A range of 3 tests offsets 3, 2 and 1 but not 0. A range of 0 tests 0 and
   * then -1. In the vertical case p.x must lie strictly inside the bounds.
   */
  public final boolean isPointOnLine(final Point p, int visionRange, final boolean vertical) {
    boolean onLine = false;
    if (shape != null) {
      final int tx = originLocation == null ? 0 : originLocation.x;
      final int ty = originLocation == null ? 0 : originLocation.y;
      final Point offsetToCenter = getOffset();
      final Rectangle bnds = shape.getBounds();
      final Point cp = super.getLocation();
      // Screen rectangle of the shape: its bounds plus the component location, originLocation and
      // the current drag offset.
      final Rectangle sb = new Rectangle(bnds.x + cp.x + tx + offsetToCenter.x, bnds.y + cp.y + ty + offsetToCenter.y, bnds.width, bnds.height);
      if (vertical && (p.x > sb.x) && (p.x < (sb.x + sb.width))) {
        do {
          if ((p.y + visionRange > sb.y) && (p.y + visionRange < (sb.y + sb.height))) {
            onLine = true;
            break;
          }
          
          visionRange = (visionRange < 0) ? visionRange + 1 : visionRange - 1;
        }
        while (visionRange != 0);
        
        return onLine;
      }
      else if ((!vertical) && (p.y > sb.y) && (p.y < (sb.y + sb.height))) {
        do {
          if ((p.x + visionRange > sb.x) && (p.x + visionRange < (sb.x + sb.width))) {
            onLine = true;
            break;
          }
          
          visionRange = (visionRange < 0) ? (visionRange + 1) : (visionRange - 1);
        }
        while (visionRange != 0);
        
        return onLine;
      }
    }
    
    return onLine;
  }
  
  /**
   * Moves bounds by the pointer travel since the press, then grows the component to reach the far
   * corner of bounds. With originLocation (100,40), dragOffset (105,47) and pos (125,57), bounds
   * moves to (120,50). It has no effect when inactive.
   */
  public final void setOffset(final Point pos) {
    if (originLocation != null) {
      bounds.setLocation(originLocation.x + pos.x - dragOffset.x, originLocation.y + pos.y - dragOffset.y);
      setSize(bounds.x + bounds.width, bounds.y + bounds.height);
    }
  }
  
  public final int getShapeCount() {
    if (threeDShapes == null) {
      return 0;
    }
    else {
      return threeDShapes.length;
    }
  }
  
  /**
   * A length below 1 turns the 3D effect off. A null dark colour becomes white.
   */
  public final void init3D(final int arrayLen, final Color light, final Color dark) {
    if (arrayLen < 1) {
      threeDShapes = null;
    }
    else {
      threeDShapes = new Shape[arrayLen];
    }
    
    threeDLight = light;
    threeDDark  = (dark == null ? Color.white : dark);
  }
  
  /**
   * Rejects with a reported error, and without storing, when 3D is off or pos is outside 0 to
   * length-1.
   */
  public final void setShape3D(final Shape s, final int pos) {
    if (threeDShapes == null) {
      Logger2.getInstance().reportError("internal 3D-Array is NULL, may be 3D-effect isn't initialized or disabled.", 4);
      return;
    }
    
    if ((pos < 0) || (pos >= threeDShapes.length)) {
      Logger2.getInstance().reportError("3D-Index " + pos + " doesn't fits the internal array-size " + threeDShapes.length, 4);
      return;
    }
    
    threeDShapes[pos] = s;
  }
  
  /**
   * Colours are updated on every call. Geometry changes only when the active state flips.
   */
  public final void setActive(final boolean newActive, final boolean h, final Color baseBg) {
    updateColors(h, baseBg);
    if (useCustomBounds != newActive) {
      useCustomBounds = newActive;
      if (useCustomBounds && (table != null)) {
        savedCenter = table.getLocation();
        originLocation = new Point(super.getLocation());
        anchor = table.getOrigin();
        // Modes 1, 2 and 5 put the component at 0,0 so bounds can move on both axes. Modes 3 and 6
        // keep the component's x and let bounds move vertically. Modes 4 and 7 keep its y and let
        // bounds move horizontally.
        switch (resizeMode) {
          case 1:
          case 2:
          case 5: {
            bounds = new Rectangle(originLocation.x, originLocation.y, bounds.width, bounds.height);
            super.setBounds(0, 0, bounds.x + bounds.width, bounds.y + bounds.height);
          } break;
          
          case 3:
          case 6: {
            bounds = new Rectangle(0, originLocation.y, bounds.width, bounds.height);
            super.setBounds(originLocation.x, 0, bounds.width, bounds.y + bounds.height);
          } break;
          
          case 4:
          case 7: {
            bounds = new Rectangle(originLocation.x, 0, bounds.width, bounds.height);
            super.setBounds(0, originLocation.y, bounds.x + bounds.width, bounds.height);
          } break;
          
          default: {
            super.setSize(bounds.width, bounds.height);
          } break;
        }
      }
      else {
        // Moves the dragged bounds back onto the component, keeping from originLocation the axis
        // the mode held fixed.
        switch (resizeMode) {
          case 1:
          case 2:
          case 5: {
            super.setBounds(bounds);
          } break;
          
          case 3:
          case 6: {
            super.setBounds(originLocation.x, bounds.y, bounds.width, bounds.height);
          } break;
          
          case 4:
          case 7: {
            super.setBounds(bounds.x, originLocation.y, bounds.width, bounds.height);
          } break;
          
          default: {
            super.setSize(bounds.width, bounds.height);
          } break;
        }
        
        // The origin is reset and all drag state is cleared, so the next activation starts fresh.
        bounds = new Rectangle(0, 0, bounds.width, bounds.height);
        dragOffset = null;
        savedCenter = null;
        originLocation = null;
        anchor = null;
        resizeMode = 0;
      }
    }
  }
  
  public final void setAlignment(final byte align) {
    textLayout.setMode(align);
  }
  
  /**
   * Corners run from 1 to 12, and corner 3 reads indices 8 and 9. For resizeMode 0 or 1 the
   * current drag offset is added; higher modes return the stored point as is. Any other corner
   * yields (0,0) and reports an error.
   */
  public final Point getGluePoint(final int corner) {
    Point gluePoint = null;
    if ((corner > 0) && (corner < 13)) {
      final int mod = ((corner - 1) << 2);
      if (resizeMode > 1) {
        gluePoint = new Point(gluePoints[mod], gluePoints[mod + 1]);
      }
      else {
        final Point offset = getOffset();
        gluePoint = new Point(gluePoints[mod] + offset.x, gluePoints[mod + 1] + offset.y);
      }
    }
    else {
      gluePoint = new Point(0, 0);
      Logger2.getInstance().reportError("Irregular glue-point-corner: " + corner, 4);
    }
    
    return gluePoint;
  }
  
  /**
   * Sum of the x and y distances recorded the last time setGluePoint was called with addLength.
   */
  public final int getGlueLength(final int corner) {
    int glueLength = 0;
    if ((corner > 0) && (corner < 13)) {
      final int mod = ((corner - 1) << 2);
      glueLength = gluePoints[mod + 2] + gluePoints[mod + 3];
    }
    else {
      Logger2.getInstance().reportError("Irregular glue-point-corner: " + corner, 4);
    }
    
    return glueLength;
  }
  
  public final void setGluePoint(final int corner, final int x, final int y, final boolean addLength) {
    if ((corner > 0) && (corner < 13)) {
      // each corner holds four ints: x, y and the distances moved along x and y
      final int mod = ((corner - 1) << 2);
      // The distances are measured against the old point, so they must be stored before x and y
      // are overwritten.
      gluePoints[mod + 2] = addLength ? Math.abs(gluePoints[mod] - x) : 0;
      gluePoints[mod + 3] = addLength ? Math.abs(gluePoints[mod + 1] - y) : 0;
      gluePoints[mod]     = x;
      gluePoints[mod + 1] = y;
      // Setting corners 1 to 4 without addLength also sets corners 4 and 8 higher (corner 2 sets 6
      // and 10). Those calls stop recursing because their corner is 5 or more.
      if ((corner < 5) && !addLength) {
        this.setGluePoint(4 + corner, x, y, addLength);
        this.setGluePoint(8 + corner, x, y, addLength);
      }
    }
    else {
      Logger2.getInstance().reportError("Irregular glue-point-corner: " + corner, 4);
    }
  }
  
  public final void setPolygons(final Polygon bottom, final Polygon top) {
    topPolygon = top;
    bottomPolygon = bottom;
  }
  
  /**
   * Sizes the object from the image, or from the text layout when there is no image, and centres
   * it on (x,y). A 40x20 image at (100,50) gives bounds (80,40,40,20). AWT reports -1 for an image
   * whose size is not yet known.
   */
  public final void setImage(final Image im, final Image bik, final int x, final int y) {
    final int h = (im == null ? textLayout.getSize().height : im.getHeight(this));
    final int w = (im == null ? textLayout.getSize().width : im.getWidth(this));
    final Rectangle b = new Rectangle(x - (w / 2), y - (h / 2), w, h);
    if (im != null) {
      // A rectangular polygon covering the image becomes the hit and outline shape. Without an
      // image the previous shape stays.
      shape = new Polygon(new int[] { 0, 0, b.width, b.width }, new int[] { 0, b.height, b.height, 0 }, 4);
    }
    
    innerShape = null;
    image      = im;
    backImage  = bik;
    applyBounds(b);
    super.setVisible(visible);
  }
  
  /**
   * Sets the mode on every call, but records the origin and press point only once per drag.
   */
  public final void startResize(final Point p, final byte tMode) {
    resizeMode = tMode;
    if (dragOffset == null) {
      originLocation = super.getLocation();
      dragOffset = new Point(p.x + originLocation.x, p.y + originLocation.y);
    }
  }
  
  /**
   * Replaces the image with shapes. A null enclosing rectangle is reported and leaves everything
   * unchanged.
   */
  public final void setShapes(final Shape main, final Shape bg, final Rectangle enc) {
    if (enc == null) {
      Logger2.getInstance().reportError("Enclosing bounding-rectangle may not be NULL", 4);
      return;
    }
    
    applyBounds(enc);
    shape      = main;
    innerShape = bg;
    image      = null;
    backImage  = null;
    super.setVisible(visible);
    // image was just cleared. Objects with a top polygon and an inner shape use the fill colour as
    // their foreground.
    if ((topPolygon != null) && (innerShape != null) && (image == null) && (fillColor != null) && (foreColor != fillColor)) {
      foreColor = fillColor;
    }
  }
  
  public final void setShown(final boolean newVisible) {
    visible = newVisible;
    super.setVisible(visible);
  }
  
  public final void setForeColor(final Color newForeColor) {
    foreColor = newForeColor;
    super.repaint();
  }
  
  public final void setTextColor(final Color color) {
    textColor = color;
    super.repaint();
  }
  
  public final void setText(final String newText) {
    textLayout.setText(newText);
  }
  
  public final void setVAlignment(final byte align) {
    textLayout.setUnderlineStyle(align);
  }
  
  public final void setHAlignment(final byte align) {
    textLayout.setOverflowMode(align);
  }
  
  /**
   * A null table is ignored, so the previous element is kept.
   */
  final void setTable(final DiagramElement newTable) {
    if (newTable != null) {
      table = newTable;
    }
  }
  
  /**
   * Applies the same mode groups as setActive. In the moving modes the component grows to contain
   * enc at its offset. In the default case the component takes enc itself, and bounds starts at
   * the local origin.
   */
  private void applyBounds(final Rectangle enc) {
    switch (resizeMode) {
      case 1:
      case 2:
      case 5: {
        super.setSize(enc.x + enc.width, enc.y + enc.height);
        bounds = enc;
      } break;
      
      case 3:
      case 6: {
        super.setSize(enc.width, enc.y + enc.height);
        bounds = new Rectangle(0, enc.y, enc.width, enc.height);
      } break;
      
      case 4:
      case 7: {
        super.setSize(enc.x + enc.width, enc.height);
        bounds = new Rectangle(enc.x, 0, enc.width, enc.height);
      } break;
      
      default: {
        super.setBounds(enc.x, enc.y, enc.width, enc.height);
        bounds = new Rectangle(0, 0, enc.width, enc.height);
      } break;
    }
  }
  
  /**
   * Hit-tests the inner shape if present, otherwise the main shape. When the component is visible
   * the point is first shifted by the bounds origin.
   */
  public final boolean contains(final int x, final int y) {
    final boolean b = super.isVisible() && (bounds != null);
    if (((innerShape == null) && (shape == null))) {
      return false;
    }
    return GuiPlatform.getInstance().containsPoint((innerShape == null) ? shape : innerShape, b ? x - bounds.x : x, b ? y - bounds.y : y);
  }
  
  /**
   * Painting order is selection or hover fill, 3D gradients, highlight shape, main fill, outline,
   * then text. All of it is drawn in coordinates translated by the bounds origin, and the
   * translation is undone at the end.
   */
  public final void paint(final Graphics baseG) {
    if (baseG != null) {
      super.paint(baseG);
      baseG.translate(bounds.x, bounds.y);
      if (drawBackdrop) {
        GuiPlatform.getInstance().setAntialiasing(baseG, 0, true);
      }
      
      if (image == null) {
        if (shape != null) {
          if ((innerShape != null) && (selectedColor != null) && highlighted) {
            baseG.setColor(selectedColor);
            GuiPlatform.getInstance().drawShape(baseG, true, innerShape);
          }
          
          if ((innerShape != null) && (hoverColor != null) && !highlighted) {
            baseG.setColor(hoverColor);
            GuiPlatform.getInstance().drawShape(baseG, true, innerShape);
          }
          
          if ((innerShape != null) && (threeDShapes != null)) {
            GuiPlatform.getInstance().drawGradientShapes(baseG, threeDDark, threeDLight, fillColor, threeDShapes, highlighted);
          }
          
          if (highlightShape != null) {
            baseG.setColor(foreColor);
            GuiPlatform.getInstance().drawShape(baseG, true, highlightShape);
          }
          
          // Without a fill colour the shape is filled only when there is also no foreground colour
          // and no text, so the object stays visible.
          if (fillColor == null) {
            if ((foreColor == null) && (textLayout.getText().length() == 0)) {
              baseG.setColor(new Color(192, 192, 0));
              GuiPlatform.getInstance().drawShape(baseG, true, shape);
            }
          }
          else {
            baseG.setColor(fillColor);
            // With both a top polygon and an inner shape, the main shape is not filled.
            if ((topPolygon == null) || (innerShape == null)) {
              GuiPlatform.getInstance().drawShape(baseG, true, shape);
            }
          }
          
          if ((foreColor != null) && (overlay != null)) {
            baseG.setColor(foreColor);
            GuiPlatform.getInstance().setStroke2(baseG, overlay);
            if ((threeDShapes != null) && (innerShape == null)) {
              GuiPlatform.getInstance().drawGradientShapes(baseG, threeDDark, threeDLight, fillColor, threeDShapes, highlighted);
            }
            else {
              GuiPlatform.getInstance().drawShape(baseG, false, shape);
            }
          }
        } 
      }
      else {
        if ((backImage != null) && highlighted) {
          baseG.drawImage(backImage, 0, 0, bounds.width, bounds.height, this);
        }
        else {
          baseG.drawImage(image, 0, 0, bounds.width, bounds.height, this);
        }
      }
      
      baseG.setColor(textColor);
      // The default stroke is restored so the outline stroke does not affect the text.
      GuiPlatform.getInstance().setStroke2(baseG, GuiPlatform.getInstance().getStroke(0));
      if (drawBackdrop) {
        GuiPlatform.getInstance().setAntialiasing(baseG, 0, false);
      }
      
      if (sized) {
        if (clipArea == null) {
          textLayout.paint(baseG, bounds, false);
        }
        else if (clipArea.width < 0) {
          final Graphics g2 = GuiPlatform.getInstance().copyGraphics(baseG);
          textLayout.paint(g2, new Rectangle(-clipArea.y - clipArea.height, clipArea.x, clipArea.height, -clipArea.width), true);
          g2.dispose();
        }
        else {
          textLayout.paint(baseG, clipArea, true);
        }
      }
      
      baseG.translate(-bounds.x, -bounds.y);
    }
  }
  
  /**
   * While highlighted with 3D shapes, the existing fill colour is kept so the gradients stay
   * intact.
   */
  public final void updateColors(final boolean h, final Color baseBg) {
    highlighted = h;
    if (!highlighted || (threeDShapes == null)) {
      fillColor = baseBg;
      super.setBackground(fillColor);
    }
    
    // The foreground follows the fill unless the object is highlighted with distinct selection and
    // hover colours.
    if ((topPolygon != null) && (innerShape != null) && (image == null) && (!highlighted || (selectedColor == null) || (hoverColor == null) || selectedColor.equals(hoverColor))) {
      foreColor = fillColor;
    }
    
    repaint();
  }
  
  public final void setFont(final Font font) {
    textLayout.setFont(font);
  }

  /**
   * Reports the current size, so a layout keeps the size already set through applyBounds or
   * setActive.
   */
  public final Dimension getPreferredSize() {
    return super.getSize();
  }


  /** The element this object draws (the same as table), as the process chart reads it. */
  public transient Object userObject;
}
