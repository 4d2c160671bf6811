/*
 * Implements the GuiPlatform hooks with Swing and Java2D. It creates buttons, scroll bars, temp
 * files, cursors and images. It also builds geometry: connector shapes, polylines with arrowheads,
 * and symbol outlines that register glue points on a TableObject. The shape methods return arrays
 * of Shape objects, which drawShape and drawGradientShapes then paint. Where an argument is not
 * the Swing or Java2D type a method handles, the method either calls the GuiPlatform version or
 * does nothing. The only shared state is the static transform and stroke table, plus the depth
 * that the constructor sets once.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Wherever an argument is not an AbstractButton, JComponent, JScrollPane, BufferedImage or
 * Graphics2D, a method either falls back to super or does nothing, so check each method before
 * passing a different type.
 */
public class SwingRenderer extends GuiPlatform {

  /**
   * Matrix arguments run m00, m10, m01, m11, so a point (x, y) maps to (y, -x); for example (10,
   * 0) becomes (0, -10), which turns drawing along +x into drawing upward on screen.
   */
  private static final AffineTransform QUARTER_TURN = new AffineTransform(-0.0,-1.0,1.0,0.0,0.0,0.0);
  /**
   * Index 0 is the default solid stroke. The others are 1-pixel strokes with square caps and round
   * joins, built from dash arrays that alternate on and off lengths; zero-length dashes with
   * square caps show as single dots. getStroke hands these out by index and drawDashedLine uses
   * entries 1 and 0.
   */
  private static final BasicStroke[] DASH_STROKES = new BasicStroke[] {
  new BasicStroke(),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{3f},0.0f),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{0f,4f},0.0f),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{3f,3f,0f,3f},0.0f),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{3f,3f,0f,2f,0f,3f},0.0f),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{3f,3f,3f,3f,0f,3f},0.0f),
  new BasicStroke(1.0f,2,1,0.0f,new float[]{0f,2f},0.0f)
  };

  public SwingRenderer() {
    // Depth is the look and feel's scroll bar width; UIManager.getInt yields 0 if that key holds
    // no Integer.
    super.setDepth(UIManager.getInt("ScrollBar.width"));
  }

  public final boolean handleKeyPress(KeyEvent source) {
    // A null event counts as not pressed; otherwise the result is the AltGraph modifier state at
    // the time of the event.
    return source== null ? false : source.isAltGraphDown();
  }

  public final boolean handleKeyCode(int keyCode) {
    // True for key code 65406 only, false for every other code.
    return keyCode==65406 ?  true : false;
  }

  public final File createTempFile(String prefix, String suffix, File directory) {
    File result = null;
    try {
      // File.createTempFile either returns a new file or throws, so result stays null only after
      // an IOException, which is logged before the fallback below runs.
      result = File.createTempFile(prefix, suffix, directory);
    }
    catch (IOException ex) {
      Logger2.getInstance().logThrowable(ex,2);
    }
    if (result==null)
      result = super.createTempFile(prefix, suffix, directory);
    return result;
  }

  public final String toDllName(String name) {
    // Adds the platform's library prefix and suffix, so "foo" becomes "foo.dll" on Windows and
    // "libfoo.so" on Linux.
    return System.mapLibraryName(name);
  }

  public final Cursor createCursor(Image custom, String name, String letters, Component target) {
    Cursor result;
    // No source image means no cursor. With letters null, the image is used as is, with the
    // hotspot at its top-left corner.
    if (custom == null)
      result = null;
    else if (letters==null)
      result = Toolkit.getDefaultToolkit().createCustomCursor(custom,new Point(),name);
    else {
      // Asks for a 32x32 canvas, but the toolkit may return another size; all placement below is
      // relative to the returned size.
      Dimension dim = Toolkit.getDefaultToolkit().getBestCursorSize(32,32);
      Image img = new BufferedImage(dim.width,dim.height,BufferedImage.TYPE_4BYTE_ABGR);
      Graphics g = img.getGraphics();
      int customWidth = custom.getWidth(target);
      int customHeight = custom.getHeight(target);
      // Centres the source image. For example, a 32x32 canvas with a 24x24 image gives customX =
      // customY = 4.
      int customX = dim.width / 2 - customWidth / 2;
      int customY = dim.height / 2 - customHeight / 2;
      g.setColor(Color.white);
      // Fills a white patch 3 pixels inside the image edges, behind the image, so letters drawn
      // later sit on white; the 24x24 example fills (7, 7) to (25, 25).
      g.fillRect(customX+3,customY+3,customWidth-6,customHeight-6);
      g.drawImage(custom,customX,customY,target);
      // An empty string keeps the image and white patch but draws no text. Non-empty letters need
      // a non-null target, because its font is read.
      if (letters.length()>0) {
        g.setColor(Color.black);
        // Text that is exactly two letters is nudged 1 pixel right; the text box otherwise matches
        // the image bounds.
        new HtmlTextLayout(letters,target.getFont()).paint(
          g, new Rectangle(customX+(letters.length()==2 ? 1 : 0),customY,customWidth,customHeight), true);
      }
      // The cursor is built from the composed canvas before the canvas's Graphics is disposed and
      // its resources flushed.
      result = Toolkit.getDefaultToolkit().createCustomCursor(img,new Point(),name);
      g.dispose();
      img.flush();
    }
    return result;
  }

  public final Image createImage(Component target, int width, int height) {
    Image result = super.createImage(target, width, height);
    // If the superclass cannot supply an image, a BufferedImage with no alpha channel and the
    // requested size is used instead.
    return result==null ? new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR) : result;
  }

  /**
   * With x and y both at most 0, the result comes from getSubimage, which shares pixels with src,
   * so drawing on it changes src. Any positive offset makes an independent copy of the same type,
   * or of TYPE_INT_ARGB when src has a custom type.
   */
  public final Image cropImage(Image src, int x, int y, int w, int h) {
    Image result;
    if (src instanceof BufferedImage) {
      if (x > 0 || y > 0) {
        result = new BufferedImage(w,h,((BufferedImage)src).getType()==BufferedImage.TYPE_CUSTOM ?
          BufferedImage.TYPE_INT_ARGB : ((BufferedImage)src).getType());
        Graphics g = result.getGraphics();
        // Copies the source rectangle (x, y)-(x+w, y+h) onto (0, 0)-(w, h) at 1:1 scale.
        g.drawImage(src,0,0,w,h,x,y,x+w,y+h,null);
        g.dispose();
      }
      else
        result = ((BufferedImage)src).getSubimage(x,y,w,h);
    }
    else
      result = super.cropImage(src, x, y, w, h);
    return result;
  }

  public final String[] getImageCodecs() {
    return PlatformHooks.getInstance().getEncoderNames();
  }

  public final void writeImage(String fileName, Image img) throws IOException {
    if (fileName != null && img instanceof BufferedImage) {
      // The format passed to the encoder is the text after the last dot, trimmed, so "out. png"
      // gives "png"; a name with no dot passes null.
      int pos = fileName.lastIndexOf('.');
      FileOutputStream fos = null;
      try {
        // The file is opened, and so created or truncated, before encoding starts. A null name or
        // an image that is not a BufferedImage writes nothing and raises no error.
        fos = new FileOutputStream(fileName);
        PlatformHooks.getInstance().saveImage((BufferedImage)img,pos==-1 ? null : fileName.substring(pos+1).trim(),fos);
      }
      finally {
        // Closes the stream whether or not saving threw; a close failure propagates as
        // IOException.
        if (fos != null)
          fos.close();
      }
    }
  }

  public final Layoutable createModelPeer(TableContext model) {
    return new DelegatingPanel(model);
  }

  public final ChoiceControl createLayout(ComboField field, String[] items) {
    return new ListComboBox(field,items);
  }

  public final java.awt.Component createScrollbar(boolean horizontal, AdjustmentListener handler) {
    // A null handler leaves the scroll bar with no adjustment listener.
    JScrollBar sb = new JScrollBar(horizontal ? JScrollBar.HORIZONTAL : JScrollBar.VERTICAL);
    if (handler != null)
      sb.addAdjustmentListener(handler);
    return sb;
  }

  public final ComponentCell createTable() {
    return new FloatingTextArea();
  }

  public final java.awt.Component createButton(String text, boolean toggle) {
    if (toggle)
      return new JToggleButton(text);
    else
      return new JButton(text);
  }

  public final void configureButton(java.awt.Component button, ActionListener listener, boolean defaultChoice, boolean shrink) {
    if (button instanceof AbstractButton) {
      // A null listener is skipped, so the same button can be configured again without adding
      // listeners.
      if (listener != null)
        ((AbstractButton)button).addActionListener(listener);
      // Only a JButton has the default-capable flag; toggle buttons from createButton keep their
      // own setting.
      if (button instanceof JButton)
        ((JButton)button).setDefaultCapable(defaultChoice);
      // Margins are cleared when shrink is false and left at the look-and-feel default when it is
      // true.
      if (!shrink)
        ((AbstractButton)button).setMargin(new Insets(0,0,0,0));
    }
    else
      super.configureButton(button,listener,defaultChoice,shrink);
  }

  public final void setMnemonic2(java.awt.Component selectLabel, char value) {
    // This setter and the next two ignore any component that is not an AbstractButton; unlike
    // configureButton, they do not call super.
    if (selectLabel instanceof AbstractButton)
      ((AbstractButton)selectLabel).setMnemonic(value);
  }

  public final void setSelected3(java.awt.Component button, boolean selected) {
    if (button instanceof AbstractButton)
      ((AbstractButton)button).setSelected(selected);
  }

  public final void setButtonLabel(java.awt.Component button, String label) {
    if (button instanceof AbstractButton)
      ((AbstractButton)button).setText(label);
  }

  public final java.awt.Component getScrollPaneView(java.awt.Component pane) {
    // For a JScrollPane, returns the component in its viewport, which may be null if none was set.
    return pane instanceof JScrollPane ?
           ((JScrollPane)pane).getViewport().getView() : super.getScrollPaneView(pane);
  }

  public final boolean isMotifLookAndFeel() {
    // Compares the ID of the current look and feel, so the answer changes if the look and feel is
    // switched at runtime.
    return "Motif".equals(UIManager.getLookAndFeel().getID());
  }

  public final void markClean(java.awt.Component target) {
    if (target instanceof JComponent) {
      // Marks the component clean in its RepaintManager, which drops its pending dirty region, so
      // queued repaints for it are not painted.
      RepaintManager current = RepaintManager.currentManager(target);
      if (current != null)
        current.markCompletelyClean((JComponent)target);
    }
  }

  public final void paintImmediately2(java.awt.Component source, Rectangle region) {
    if (source instanceof JComponent)
      ((JComponent)source).paintImmediately(region);
    else {
      // For a plain AWT component, walks up the parent chain and paints the region on the first
      // JComponent ancestor, passing the rectangle unchanged.
      java.awt.Component walk = source;
      boolean fulfilled = false;
      while (walk != null && !fulfilled) {
        walk = walk.getParent();
        if (walk instanceof JComponent) {
          ((JComponent)walk).paintImmediately(region);
          fulfilled = true;
        }
      }
      // Only when no ancestor is a JComponent does the superclass handle the request.
      if (!fulfilled)
        super.paintImmediately2(source,region);
    }
  }

  public final void removeActionListener(java.awt.Component button, ActionListener listener) {
    if (button instanceof AbstractButton)
      ((AbstractButton)button).removeActionListener(listener);
    else
      super.removeActionListener(button,listener);
  }

  public final void updateComponentTree(java.awt.Component source) {
    if (source != null) {
      // Reapplies the current look and feel to the component and all its descendants; null is
      // ignored.
      SwingUtilities.updateComponentTreeUI(source);
    }
  }

  public final void updateUI2(java.awt.Component target) {
    if (target instanceof JComponent) {
      ((JComponent)target).updateUI();
    }
  }

  public final Shape[] createConnector(Point p1, Point p2, Point p3, Point p4, byte fullSize, byte halfSize) {
    // The first leg runs from p1 to p2, or, when p2 is null, to the midpoint of p3-p4. p1, p3 and
    // p4 must all be non-null.
    int newX = p2==null ? (p3.x+p4.x)/2 : p2.x;
    int newY = p2==null ? (p3.y+p4.y)/2 : p2.y;
    // Padding is 5 along an axis where the leg has no extent, else fullSize+halfSize. Example: p1
    // (10, 10) to (100, 60) with sizes 6 and 3 pads both axes by 9.
    int xOffset = newX==p1.x ? 5 : fullSize + halfSize;
    int yOffset = newY==p1.y ? 5 : fullSize + halfSize;
    int baseX = (p1.x > newX ? newX : p1.x);
    int baseY = (p1.y > newY ? newY : p1.y);
    GeneralPath gp = new GeneralPath();
    // Bounding box of the first leg, grown by the padding on every side; the example gives (1, 1,
    // 108, 68).
    Rectangle bounds = new Rectangle(baseX-xOffset,baseY-yOffset,
      (baseX==newX ? p1.x : newX)-baseX+2*xOffset, (baseY==newY ? p1.y : newY)-baseY+2*yOffset);
    Area region = new Area(bounds);
    // The clip is the same box as a four-point polygon, so it covers the first leg only, not the
    // p3-p4 segment.
    Polygon clip = new Polygon(new int[]{bounds.x,bounds.x+bounds.width,
      bounds.x+bounds.width,bounds.x},
      new int[]{bounds.y,bounds.y,bounds.y+bounds.height,
      bounds.y+bounds.height},4);
    // From here on, newX and newY are the p3-p4 midpoint, which is where the drawn leg ends even
    // when p2 was used.
    newX = (p3.x + p4.x)/2;
    newY = (p3.y + p4.y)/2;
    gp.moveTo(p1.x,p1.y);
    if (p2 != null) {
      gp.lineTo(p2.x,p2.y);
      // Adds a padded box for the bend-to-midpoint leg. The vertical padding is fixed at 5 and the
      // horizontal padding is fullSize+halfSize.
      region.add(new Area(new Rectangle(p2.x-(fullSize+halfSize),p2.y-5,newX-p2.x+2*(fullSize+halfSize),newY-p2.y+10)));
    }
    gp.lineTo(newX,newY);
    gp.moveTo(p3.x,p3.y);
    gp.lineTo(p4.x,p4.y);
    // Padded box around the p3-p4 segment. With p3 (100, 50), p4 (100, 70) and sizes 6 and 3, the
    // box is (95, 41, 10, 38).
    baseX = p3.x > p4.x ? p4.x  : p3.x;
    baseY = p3.y > p4.y ? p4.y : p3.y;
    xOffset = p3.x==p4.x ? 5 : fullSize + halfSize;
    yOffset = p3.y==p4.y ? 5 : fullSize + halfSize;
    region.add(new Area(new Rectangle(baseX-xOffset,baseY-yOffset,
      (baseX==p3.x ? p4.x : p3.x)-baseX+2*xOffset, (baseY==p3.y ? p4.y : p3.y)-baseY+2*yOffset)));
    // Order: the line path (the leg plus the separate p3-p4 stroke), the hit region (the union of
    // the padded boxes), and the clip polygon.
    return new Shape[] {gp,region,clip};
  }

   public final Shape[] createPolylineShapes(Point[] polyline, byte startDirection, byte endDirection,
      byte fullSize, byte halfSize, byte startStyle, byte endStyle, byte lineWidth, byte startOffset, byte endOffset) {
    // A null entry later in the array ends the polyline there; points after it are ignored in
    // every loop below.
    if (polyline == null || polyline.length==0)
      return null;
    Rectangle work = new Rectangle();
    GeneralPath arrows = new GeneralPath();
    GeneralPath path = new GeneralPath();
    Polygon topRefresh = null;
    Area clip = new Area();
    // Each segment is treated as axis-aligned: equal x means vertical, and anything else is drawn
    // horizontal at p1's y.
    for (int i=1; i<polyline.length; i++) {
      if (polyline[i]==null)
        break;
      Point p1 = polyline[i-1];
      Point p2 = polyline[i];
      // Every segment except the final one is stretched by half the line width past its end point,
      // so the rectangles overlap at the corners.
      byte extra = (byte) (i==polyline.length-1 || polyline[i+1]==null ? 0 : lineWidth/2);
      // Example, vertical: lineWidth 4, p1 (10, 0), p2 (10, 50), not last, gives work (8, 0, 4,
      // 52).
      if (p1.x == p2.x) {
        work.x = p1.x - lineWidth/2;
        work.y = p2.y > p1.y ? p1.y : p2.y - extra;
        work.width = lineWidth;
        work.height = p2.y > p1.y ? p2.y - p1.y : p1.y - p2.y;
        work.height += extra;
      }
      else {
        work.x = p2.x > p1.x ? p1.x : p2.x - extra;
        work.y = p1.y - lineWidth/2;
        work.width = p2.x > p1.x ? p2.x - p1.x : p1.x - p2.x;
        work.width += extra;
        work.height = lineWidth;
      }
      // clip collects the union of all segment rectangles as the area the line occupies.
      clip.add(new Area(work));
      // topRefresh holds the first segment's rectangle. It stays null when there are fewer than
      // two usable points.
      if (i==1)
        topRefresh = new Polygon(new int[]{work.x,work.x,
          work.x+work.width,work.x+work.width},new int[]{
          work.y,work.y+work.height,work.y+work.height,work.y},4);
    }
    // refresh is the last rectangle computed. With a single point, work is still the empty
    // rectangle at the origin.
    Polygon refresh = new Polygon(new int[]{work.x,work.x,
      work.x+work.width,work.x+work.width},new int[]{
      work.y,work.y+work.height,work.y+work.height,work.y},4);
    // last is the caller's Point, not a copy, so the offsets below change polyline[0] and the end
    // point in the caller's array.
    Point last = polyline[0];
    // Moves the start by startOffset+endOffset along the direction: 0 (and any negative remainder)
    // is +y, 1 is +x, 2 is -y, 3 is -x.
    if (startOffset > 1) {
      switch (startDirection%4) {
        default:
          last.y += startOffset + endOffset;
          break;
        case 1:
          last.x += startOffset + endOffset;
          break;
        case 2:
          last.y -= startOffset + endOffset;
          break;
        case 3:
          last.x -= startOffset + endOffset;
          break;
      }
    }
    path.moveTo(last.x,last.y);
    appendArrowHead(arrows,last,startDirection,true,fullSize,halfSize,startStyle,endStyle);
    // polylineLen becomes the index of the first null entry, or the array length if there is none.
    int polylineLen = polyline.length;
    for (int i=1; i<polyline.length; i++) {
      if (polyline[i]==null) {
        polylineLen = i;
        break;
      }
    }
    for (int i=1; i<polylineLen; i++) {
      if (i==polylineLen-1) {
        // The last segment stops 3*fullSize short of the end point, which is the height of the end
        // arrowhead, so the line meets the arrow's base instead of its tip.
        int space = 3*fullSize;
        if (polyline[i].x==last.x) {
          // If the final segment is not longer than that gap, no line is added for it at all.
          // Example: fullSize 5 and an end 100 below gives a line to 85 below.
          if (space < Math.abs(last.y-polyline[i].y)) {
            path.lineTo(polyline[i].x,last.y > polyline[i].y ? polyline[i].y+space : polyline[i].y-space);
          }
        }
        else
          if (space < Math.abs(last.x-polyline[i].x)) {
            path.lineTo(last.x > polyline[i].x ? polyline[i].x+space : polyline[i].x-space,polyline[i].y);
          }
        last = polyline[i];
      }
      else {
        last = polyline[i];
        path.lineTo(last.x,last.y);
      }
    }
    // Shifts the end point by endOffset with the same direction mapping as the start, then places
    // the end arrowhead at it.
    if (endOffset > 0) {
      switch (endDirection%4) {
        default:
          last.y += endOffset;
          break;
        case 1:
          last.x += endOffset;
          break;
        case 2:
          last.y -= endOffset;
          break;
        case 3:
          last.x -= endOffset;
          break;
      }
    }
    // With one usable point, last is still polyline[0], so both arrowheads land at the start
    // point.
    appendArrowHead(arrows,last,endDirection,false,fullSize,halfSize,startStyle,endStyle);
    // Order: the line path, the occupied area, the arrowheads, the first-segment refresh polygon
    // and the last-segment refresh polygon.
    return new Shape[]{path,clip,arrows,topRefresh,refresh};
  }

  private static void appendArrowHead(GeneralPath arrows, Point last,
      byte direction, boolean start, byte fullSize, byte halfSize,
      byte startStyle, byte endStyle) {
    // Style 0 means no head at that end; any other value draws the same triangle.
    byte style = start ? startStyle : endStyle;
    if (style != 0) {
      // Start heads use halfSize and end heads use fullSize. The triangle is 2*size wide and
      // 3*size long, with its tip at last.
      byte size = start ? halfSize : fullSize;
      byte bound = (byte) (size*3);
      // Direction 0 puts the base below the tip, 1 to the right, 2 above and 3 to the left.
      // Example: size 4, direction 0, tip (x, y) gives a base from (x-4, y+12) to (x+4, y+12).
      switch (direction%4) {
        default:
          arrows.append(new Polygon(new int[]{last.x,last.x-size,last.x+size},
            new int[]{last.y,last.y+bound,last.y+bound},3),false);
          break;
        case 1:
          arrows.append(new Polygon(new int[]{last.x,last.x+bound,last.x+bound},
            new int[]{last.y,last.y-size,last.y+size},3),false);
          break;
        case 2:
          arrows.append(new Polygon(new int[]{last.x,last.x-size,last.x+size},
            new int[]{last.y,last.y-bound,last.y-bound},3),false);
          break;
        case 3:
          arrows.append(new Polygon(new int[]{last.x,last.x-bound,last.x-bound},
            new int[]{last.y,last.y-size,last.y+size},3),false);
          break;
      }
    }
  }

  public final Shape[] createSymbolShapes(byte shapeId, int x, int y, int width, int height,
      TableObject object, Rectangle initial, int lineDepth, byte editStates) {
    // Outline coordinates are relative to initial's origin, while glue points use the absolute x
    // and y; the two systems differ by initial.x and initial.y.
    int qx = x-initial.x;
    int qy = y-initial.y;
    // x2 and y2 are the relative right and bottom edges.
    final int x2 = width+qx;
    final int y2 = height+qy;
    GeneralPath gp = null;
    Polygon clip = null;
    Shape figure = null;
    // Each case sets exactly one of gp or figure, and some also register glue points. The default
    // branch sits among the cases but still covers only shapeIds that no case names.
    switch (shapeId) {
      // A box whose bottom edge is a cubic curve ending at 9/10 of the height.
      case 3:
        gp = new GeneralPath();
        gp.moveTo(x2,qy+height*9/10-1);
        gp.lineTo(x2,qy);
        gp.lineTo(qx,qy);
        gp.lineTo(qx,qy+height*9/10-1);
        gp.curveTo(qx+width*3/10,qy+height*6/5,qx+width*3/5,qy+height/2,x2,qy+height*9/10-1);
        gp.closePath();
        object.setGluePoint(4,x+width/2,y+height*17/20,true);
        object.setGluePoint(8,x+width/4,y+height*39/40,false);
        object.setGluePoint(12,x+3*width/4,y+height*31/40,false);
        break;
      // Plain rectangle covering the whole box, with no glue points.
      case 0:
      case 2:
        figure = new Polygon(new int[]{qx,x2,x2,qx},
          new int[]{qy,qy,y2,y2},4);
        break;
      // Hexagon with vertical points at mid-left and mid-right, and top and bottom edges inset by
      // width/5.
      case 4:
        figure = new Polygon(new int[]{qx+width/5,x2-width/5,x2,x2-width/5,qx+width/5,qx},
          new int[]{qy,qy,qy+height/2,y2,y2,qy+height/2},6);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        object.setGluePoint(11,x+width/10,y+height*3/4,false);
        object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(9,x+width*9/10,y+height/4,false);
        break;
      case 5:
      case 6:
        // Because max/2 is never less than min/2, arc always equals min(height, width)/2 - 1; a
        // 100x40 box gives 19.
        final int arc = Math.min(Math.max(height,width)/2,Math.min(height,width)/2)-1;
        if (shapeId==6) {
          // Rounded rectangle at 85% size, plus a hexagon clip, which is the only clip this method
          // returns.
          figure = new RoundRectangle2D.Double(qx,qy,width*0.85d,height*0.85d,arc,arc);
          clip = new Polygon(new int[]{qx+width/5,x2-width/5,x2,x2-width/5,qx+width/5,qx},
            new int[]{qy,qy,qy+height/2,y2,y2,qy+height/2},6);
          object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
          object.setGluePoint(9,x+width*9/10,y+height/4,false);
        }
        else
          figure = new RoundRectangle2D.Double(qx,qy,width-1,height,arc,arc);
        break;
      case 7:
        // Ellipse of height min(width/2, height), centred vertically, plus a vertical stroke at
        // width/6. Example: 100x80 gives an ellipse 50 high starting 15 below the top.
        gp = new GeneralPath(new Ellipse2D.Double(qx,qy+height/2-Math.min(width/2,height)/2,width-1,Math.min(width/2,height)));
        gp.moveTo(qx+width/6,qy+height/2-Math.min(width/2,height)/2+Math.min(width/2,height)*13/15);
        gp.lineTo(qx+width/6,qy+height/2-Math.min(width/2,height)/2+Math.min(width/2,height)*2/15);
        gp.closePath();
        object.setGluePoint(2,x+width/2,y+height/2-Math.min(width/2,height)/2,false);
        object.setGluePoint(6,x+3*width/4,y+height/2-Math.min(width/2,height)*9/20,false);
        object.setGluePoint(9,x+width*19/20,y+height/2-Math.min(width/2,height)/4,false);
        object.setGluePoint(10,x+width/4,y+height/2-Math.min(width/2,height)*9/20,false);
        object.setGluePoint(7,x+width/20,y+height/2-Math.min(width/2,height)/4,false);
        object.setGluePoint(4,x+width/2,y+height/2+Math.min(width/2,height)/2,false);
        object.setGluePoint(8,x+width/4,y+height/2+Math.min(width/2,height)*9/20,false);
        object.setGluePoint(11,x+width/20,y+height/2+Math.min(width/2,height)/4,false);
        object.setGluePoint(12,x+3*width/4,y+height/2+Math.min(width/2,height)*9/20,false);
        object.setGluePoint(5,x+width*19/20,y+height/2+Math.min(width/2,height)/4,false);
        break;
      // The same ellipse as a filled figure, with the same ten glue points.
      case 8:
        figure = new Ellipse2D.Double(qx,qy+height/2-Math.min(width/2,height)/2,
          width-1,Math.min(width/2,height));
        object.setGluePoint(2,x+width/2,y+height/2-Math.min(width/2,height)/2,false);
        object.setGluePoint(6,x+3*width/4,y+height/2-Math.min(width/2,height)*9/20,false);
        object.setGluePoint(9,x+width*19/20,y+height/2-Math.min(width/2,height)/4,false);
        object.setGluePoint(10,x+width/4,y+height/2-Math.min(width/2,height)*9/20,false);
        object.setGluePoint(7,x+width/20,y+height/2-Math.min(width/2,height)/4,false);
        object.setGluePoint(4,x+width/2,y+height/2+Math.min(width/2,height)/2,false);
        object.setGluePoint(8,x+width/4,y+height/2+Math.min(width/2,height)*9/20,false);
        object.setGluePoint(11,x+width/20,y+height/2+Math.min(width/2,height)/4,false);
        object.setGluePoint(12,x+3*width/4,y+height/2+Math.min(width/2,height)*9/20,false);
        object.setGluePoint(5,x+width*19/20,y+height/2+Math.min(width/2,height)/4,false);
        break;
      // Two closed subpaths: a body with curved top and bottom edges, then a lens-shaped cap over
      // its top edge.
      case 19:
        gp = new GeneralPath();
        gp.moveTo(qx+width/4,qy+height/5);
        gp.curveTo(qx+width*0.375d,qy+height*2/5,qx+width*0.625d,qy+height*2/5,x2-width/4,qy+height/5);
        gp.lineTo(x2-width/4,qy+height*4/5);
        gp.curveTo(qx+width*0.625d,y2,qx+width*0.375d,y2,qx+width/4,qy+height*4/5);
        gp.lineTo(qx+width/4,qy+height/5);
        gp.closePath();
        gp.moveTo(qx+width/4,qy+height/5);
        gp.curveTo(qx+width*0.375d,qy,qx+width*0.625d,qy,x2-width/4,qy+height/5);
        gp.curveTo(qx+width*0.625d,qy+height*2/5,qx+width*0.375d,qy+height*2/5,qx+width/4,qy+height/5);
        gp.closePath();
        object.setGluePoint(1,x+width*3/4,y+height/2,false);
        object.setGluePoint(5,x+width*3/4,y+height*3/4,false);
        object.setGluePoint(9,x+width*3/4,y+height/4,false);
        object.setGluePoint(2,x+width/2,y+height/20,false);
        object.setGluePoint(6,x+width*5/8,y+height*3/40,false);
        object.setGluePoint(10,x+width*3/8,y+height*3/40,false);
        object.setGluePoint(3,x+width/4,y+height/2,false);
        object.setGluePoint(7,x+width/4,y+height/4,false);
        object.setGluePoint(11,x+width/4,y+height*3/4,false);
        object.setGluePoint(4,x+width/2,y+height*19/20,false);
        object.setGluePoint(8,x+width*3/8,y+height*37/40,false);
        object.setGluePoint(12,x+width*5/8,y+height*37/40,false);
        break;
      // Hexagon with its point on the right and a notch cut into the left side at width/5.
      case 21:
        figure = new Polygon(new int[]{qx,x2-width/5,x2,x2-width/5,qx,qx+width/5},
          new int[]{qy,qy,qy+height/2,y2,y2,qy+height/2},6);
        object.setGluePoint(3,x+width/5+1,y+height/2,true);
        object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(9,x+width*9/10,y+height/4,false);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        object.setGluePoint(11,x+width/10,y+height*3/4,false);
        break;
      // Pentagon pointed to the right.
      case 23:
        figure = new Polygon(new int[]{qx,x2-width/5,x2,x2-width/5,qx},
          new int[]{qy,qy,qy+height/2,y2,y2},5);
        object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(9,x+width*9/10,y+height/4,false);
        break;
      // Pentagon pointed to the left.
      case 24:
        figure = new Polygon(new int[]{qx+width/5,x2,x2,qx+width/5,qx},
          new int[]{qy,qy,y2,y2,qy+height/2},5);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        object.setGluePoint(11,x+width/10,y+height*3/4,false);
        break;
      // Pentagon with a peak centred on the top edge, with the sides starting height/5 down.
      case 25:
        figure = new Polygon(new int[]{qx,qx+width/2,x2,x2,qx},
          new int[]{qy+height/5,qy,qy+height/5,y2,y2},5);
        object.setGluePoint(6,x+width*3/4,y+height/10,false);
        object.setGluePoint(10,x+width/4,y+height/10,false);
        break;
      // Pentagon with its point at the bottom centre.
      case 26:
        figure = new Polygon(new int[]{qx,x2,x2,qx+width/2,qx},
          new int[]{qy,qy,y2-height/5,y2,y2-height/5},5);
        object.setGluePoint(8,x+width/4,y+height*9/10,false);
        object.setGluePoint(12,x+width*3/4,y+height*9/10,false);
        break;
      // Parallelogram slanted by width/5.
      case 28:
        figure = new Polygon(new int[]{qx+width/5,x2,x2-width/5,qx},
          new int[]{qy,qy,y2,y2},4);
        object.setGluePoint(1,x+width*9/10,y+height/2,false);
        object.setGluePoint(5,x+width*17/20,y+height*3/4,false);
        object.setGluePoint(9,x+width*19/20,y+height/4,false);
        object.setGluePoint(3,x+width/10,y+height/2,false);
        object.setGluePoint(7,x+width*3/20,y+height/4,false);
        object.setGluePoint(11,x+width/20,y+height*3/4,false);
        break;
      // Diamond touching the midpoint of each edge of the box.
      case 29:
        figure = new Polygon(new int[]{qx+width/2,x2,qx+width/2, qx},
          new int[]{qy,qy+height/2,y2,qy+height/2},4);
        object.setGluePoint(5,x+width*3/4,y+height*3/4,false);
        object.setGluePoint(12,x+width*3/4,y+height*3/4,false);
        object.setGluePoint(9,x+width*3/4,y+height/4,false);
        object.setGluePoint(6,x+width*3/4,y+height/4,false);
        object.setGluePoint(10,x+width/4,y+height/4,false);
        object.setGluePoint(7,x+width/4,y+height/4,false);
        object.setGluePoint(11,x+width/4,y+height*3/4,false);
        object.setGluePoint(8,x+width/4,y+height*3/4,false);
        break;
      // Skewed quadrilateral. Its left point uses (height-1)/2, so for odd heights it sits half a
      // pixel above the right point.
      default:
        figure = new Polygon(new int[]{width/5+qx,x2,(width<<2)/5+qx,qx},
          new int[]{qy,height/2+qy,y2,(height-1)/2+qy},4);
        object.setGluePoint(2,x+width/5,y,false);
        object.setGluePoint(4,x+2*(width<<1)/5,y+height,false);
        object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(12,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(9,x+3*width/5,y+height/4,false);
        object.setGluePoint(6,x+3*width/5,y+height/4,false);
        object.setGluePoint(10,x+width/10,y+height/4,false);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        object.setGluePoint(11,x+2*width/5,y+height*3/4,false);
        object.setGluePoint(8,x+2*width/5,y+height*3/4,false);
        break;
      // Hexagon with its notch on the right and its point on the left.
      case 22:
        figure = new Polygon(new int[]{qx+width/5,x2,x2-width/5,x2,qx+width/5,qx},
          new int[]{qy,qy,qy+height/2,y2,y2,qy+height/2},6);
        object.setGluePoint(1,x+width*4/5+1,y+height/2,true);
        object.setGluePoint(5,x+width*9/10,y+height*3/4,false);
        object.setGluePoint(9,x+width*9/10,y+height/4,false);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        object.setGluePoint(11,x+width/10,y+height*3/4,false);
        break;
      case 15:
        // Corner cut size: min(max/5, min/2), so a 100x40 box gives min(20, 20) = 20.
        final int sz = Math.min(Math.max(height,width)/5,Math.min(height,width)/2);
        figure = new Polygon(new int[]{qx+sz,x2,x2,qx,qx},
          new int[]{qy,qy,y2,y2,qy+sz},5);
        break;
      // Hexagon with slanted upper corners and a flat bottom.
      case 12:
        figure = new Polygon(new int[]{qx+width/5,x2-width/5,x2,x2,qx,qx},
          new int[]{qy,qy,qy+height/2,y2,y2,qy+height/2},6);
        object.setGluePoint(9,x+width*9/10,y+height/4,false);
        object.setGluePoint(7,x+width/10,y+height/4,false);
        break;
      // Both side edges curve leftward: the right edge is concave and the left is convex.
      case 13:
        gp = new GeneralPath();
        gp.moveTo(qx+width/5,qy);
        gp.lineTo(x2,qy);
        gp.curveTo(x2-width/5,qy+height/2,x2-width/5,qy+height/2,x2,y2);
        gp.lineTo(qx+width/5,y2);
        gp.curveTo(qx,qy+height/2,qx,qy+height/2,qx+width/5,qy);
        gp.closePath();
        object.setGluePoint(1,(int)(x+width*0.85d),y+height/2,true);
        object.setGluePoint(5,(int)(x+width*0.92d),y+height*3/4,true);
        object.setGluePoint(9,(int)(x+width*0.92d),y+height/4,true);
        object.setGluePoint(3,(int)(x+width*0.06d),y+height/2,false);
        object.setGluePoint(7,(int)(x+width*0.1d),y+height/4,false);
        object.setGluePoint(11,(int)(x+width*0.1d),y+height*3/4,false);
        break;
      // Mirror of the previous case: both side edges curve rightward.
      case 14:
        gp = new GeneralPath();
        gp.moveTo(qx,qy);
        gp.lineTo(x2-width/5,qy);
        gp.curveTo(x2,qy+height/2,x2,qy+height/2,x2-width/5,y2);
        gp.lineTo(qx,y2);
        gp.curveTo(qx+width/5,qy+height/2,qx+width/5,qy+height/2,qx,qy);
        gp.closePath();
        object.setGluePoint(1,(int)(x+width*0.93d),y+height/2,false);
        object.setGluePoint(7,(int)(x+width*0.9d),y+height/4,false);
        object.setGluePoint(11,(int)(x+width*0.9d),y+height*3/4,false);
        object.setGluePoint(3,(int)(x+width*0.19d),y+height/2,true);
        object.setGluePoint(5,(int)(x+width*0.15d),y+height/4,true);
        object.setGluePoint(9,(int)(x+width*0.15d),y+height*3/4,true);
        break;
      // Rectangle with two vertical lines inset width/6 from each side.
      case 16:
        gp = new GeneralPath();
        gp.moveTo(qx,qy);
        gp.lineTo(x2,qy);
        gp.lineTo(x2,y2);
        gp.lineTo(qx,y2);
        gp.closePath();
        gp.moveTo(qx+width/6,qy);
        gp.lineTo(qx+width/6,y2);
        gp.moveTo(x2-width/6,qy);
        gp.lineTo(x2-width/6,y2);
        gp.closePath();
        break;
      // Rectangle with two horizontal lines inset height/6 from top and bottom.
      case 17:
        gp = new GeneralPath();
        gp.moveTo(qx,qy);
        gp.lineTo(x2,qy);
        gp.lineTo(x2,y2);
        gp.lineTo(qx,y2);
        gp.closePath();
        gp.moveTo(qx,qy+height/6);
        gp.lineTo(x2,qy+height/6);
        gp.moveTo(qx,y2-height/6);
        gp.lineTo(x2,y2-height/6);
        gp.closePath();
        break;
      // A circle with diameter lineDepth at the top-left, ignoring width and height. Its glue
      // points come from the circle's bounds shifted by (x+1, y).
      case 18:
        figure = new Ellipse2D.Double(qx,qy,lineDepth,lineDepth);
        Rectangle area = figure.getBounds();
        area.x += x+1;
        area.y += y;
        object.setGluePoint(1,area.x+area.width,area.y+area.height/2+1,false);
        object.setGluePoint(2,area.x+area.width/2,area.y,false);
        object.setGluePoint(3,area.x,area.y+area.height/2+1,false);
        object.setGluePoint(4,area.x+area.width/2,area.y+area.height+1,false);
        object.setGluePoint(5,area.x+area.width*7/8,area.y+area.height*7/8+1,false);
        object.setGluePoint(12,area.x+area.width*7/8,area.y+area.height*7/8+1,false);
        object.setGluePoint(9,area.x+area.width*7/8,area.y+area.height/8+1,false);
        object.setGluePoint(6,area.x+area.width*7/8,area.y+area.height/8+1,false);
        object.setGluePoint(10,area.x+area.width/8,area.y+area.height/8+1,false);
        object.setGluePoint(7,area.x+area.width/8,area.y+area.height/8+1,false);
        object.setGluePoint(11,area.x+area.width/8,area.y+area.height*7/8+1,false);
        object.setGluePoint(8,area.x+area.width/8,area.y+area.height*7/8+1,false);
        // The shift by one also moves the edit marks drawn below one pixel right for this shape.
        qx += 1;
        break;
    }
    // Every case set gp or figure, so a non-zero editStates always leaves gp non-null for the
    // marks and stem below.
    if (editStates!=0 && gp==null)
      gp = new GeneralPath(figure);
    // The low seven bits choose a mark drawn around the centre and scaled by lineDepth. Zero, or
    // any value other than 1 to 4, adds none.
    switch (editStates&0x7f) {
      // A chevron pointing up. Example: qx=qy=0, width 60, height 30, lineDepth 12 gives strokes
      // (24, 19) to (28, 12) to (32, 19).
      case 1:
        gp.moveTo(qx+width/2-lineDepth/3-2,qy+height/2+lineDepth/4+1);
        float temp1 = qx+width/2-2;
        float temp2 = qy+height/2-lineDepth/4;
        gp.lineTo(temp1,temp2);
        gp.moveTo(temp1,temp2);
        gp.lineTo(qx+width/2+lineDepth/3-2,qy+height/2+lineDepth/4+1);
        gp.closePath();
        break;
      // The inverted chevron: strokes meet below the centre.
      case 2:
        gp.moveTo(qx+width/2-lineDepth/3-2,qy+height/2-lineDepth/4-1);
        temp1 = qx+width/2-2;
        temp2 = qy+height/2+lineDepth/4+1;
        gp.lineTo(temp1,temp2);
        gp.moveTo(temp1,temp2);
        gp.lineTo(qx+width/2+lineDepth/3-2,qy+height/2-lineDepth/4-1);
        gp.closePath();
        break;
      // A small glyph made of separate strokes: a cross on the left, a box in the middle and
      // angled strokes on the right.
      case 3:
        gp.moveTo(qx+width/2-2*lineDepth/5,qy+height/2-lineDepth/5);
        gp.lineTo(qx+width/2-lineDepth/5,qy+height/2+lineDepth/5);

        gp.moveTo(qx+width/2-2*lineDepth/5,qy+height/2+lineDepth/5);
        gp.lineTo(qx+width/2-lineDepth/5,qy+height/2-lineDepth/5);

        gp.moveTo(qx+width/2-lineDepth/10,qy+height/2-lineDepth/5);
        gp.lineTo(qx+width/2+lineDepth/10,qy+height/2-lineDepth/5);
        gp.moveTo(qx+width/2+lineDepth/10,qy+height/2-lineDepth/5);
        gp.lineTo(qx+width/2+lineDepth/10,qy+height/2+lineDepth/5);
        gp.moveTo(qx+width/2+lineDepth/10,qy+height/2+lineDepth/5);
        gp.lineTo(qx+width/2-lineDepth/10,qy+height/2+lineDepth/5);
        gp.moveTo(qx+width/2-lineDepth/10,qy+height/2+lineDepth/5);
        gp.lineTo(qx+width/2-lineDepth/10,qy+height/2-lineDepth/5);

        gp.moveTo(qx+width/2+lineDepth/5,qy+height/2-lineDepth/5);
        gp.lineTo(qx+width/2+2*lineDepth/5,qy+height/2-lineDepth/10);
        gp.moveTo(qx+width/2+2*lineDepth/5,qy+height/2-lineDepth/10);
        gp.lineTo(qx+width/2+lineDepth/5,qy+height/2);

        gp.moveTo(qx+width/2+lineDepth/5,qy+height/2);
        gp.lineTo(qx+width/2+2*lineDepth/5,qy+height/2+lineDepth/5);
        gp.moveTo(qx+width/2+lineDepth/5,qy+height/2+lineDepth/5);
        gp.lineTo(qx+width/2+lineDepth/5,qy+height/2-lineDepth/5);
        gp.closePath();
        break;
      // The inverted chevron with a horizontal line under it.
      case 4:
        gp.moveTo(qx+width/2-lineDepth/3-2,qy+height/2-lineDepth/4-1);
        temp1 = qx+width/2-2;
        temp2 = qy+height/2+lineDepth/4+1;
        gp.lineTo(temp1,temp2);
        gp.moveTo(temp1,temp2);
        gp.lineTo(qx+width/2+lineDepth/3-2,qy+height/2-lineDepth/4-1);
        gp.moveTo(qx+width/2-lineDepth/3-2,qy+height/2+lineDepth/4+1);
        gp.lineTo(qx+width/2+lineDepth/3-1,qy+height/2+lineDepth/4+1);
        gp.closePath();
        break;
    }
    // the high bit adds a stem and base below the figure plus a hit area for them
    Area widen = null;
    // editStates is a byte, so the sign bit is sign-extended and any negative value passes this
    // test.
    if ((editStates&~0x7f) != 0) {
      int preY = qy+height*3/2-1;
      gp.moveTo(qx+width/2-2,qy+lineDepth);
      gp.lineTo(qx+width/2-2,preY);
      gp.moveTo(qx,preY);
      gp.lineTo(qx+lineDepth-2,preY);
      gp.closePath();
      // The hit area starts from the whole path and adds a box at twice the height for the base
      // and one along the stem.
      widen = new Area(gp);
      widen.add(new Area(new Rectangle(qx,qy+(height<<1)-10,lineDepth,10)));
      widen.add(new Area(new Rectangle(qx+width/2-5,qy+lineDepth+lineDepth/2,10,lineDepth/2)));
    }
    // Order: the outline (gp when built, otherwise the figure), then the stem hit area and the
    // clip, either of which may be null.
    return new Shape[]{gp==null ? figure : gp,widen,clip};
  }

  public final void drawShape(Graphics canvas, boolean filled, Shape shape) {
    // A Graphics that is not a Graphics2D is left untouched, so the shape is not drawn.
    if (canvas instanceof Graphics2D) {
      if (filled)
        ((Graphics2D)canvas).fill(shape);
      else
        ((Graphics2D)canvas).draw(shape);
    }
  }

  public final void drawGradientShapes(Graphics canvas, Color unselected, Color edge,
      Color selected, Shape[] shapes, boolean filled) {
    // A null canvas or an empty array draws nothing, and null entries are skipped.
    if (canvas != null && shapes != null && shapes.length>0) {
      double[] coords = new double[6];
      int lastX;
      int lastY;
      int firstX;
      int firstY;
      for (int i=0; i<shapes.length; i++) {
        if (shapes[i]==null)
          continue;
        // The first pass only checks whether the path contains curves; curved shapes are drawn as
        // a single outline with no per-edge colours.
        boolean simple = true;
        PathIterator pi = shapes[i].getPathIterator(null);
        while (!pi.isDone()) {
          int code = pi.currentSegment(coords);
          if (code==PathIterator.SEG_CUBICTO || code==PathIterator.SEG_QUADTO) {
            simple = false;
            break;
          }
          pi.next();
        }
        // Curved shapes get unselected when filled is true and edge otherwise, with no blend
        // toward selected.
        if (!simple) {
          canvas.setColor(filled ? unselected : edge);
          drawShape(canvas,false,shapes[i]);
          continue;
        }
        // A fresh iterator starts again; the first segment is taken to be the moveTo that gives
        // the start point.
        pi = shapes[i].getPathIterator(null);
        pi.currentSegment(coords);
        pi.next();
        // The blend factor passed on is 1 - i/n, so three shapes get 1, 2/3 and 1/3.
        double progression = (double)i/shapes.length;
        lastX = firstX = (int) coords[0];
        lastY = firstY = (int) coords[1];
        boolean caught = false;
        while (!pi.isDone()) {
          int code = pi.currentSegment(coords);
          // Only the first close draws a closing line, and it goes back to the shape's first
          // point; firstX and firstY are never updated by later moveTo segments.
          if (code==PathIterator.SEG_CLOSE) {
            if (!caught)
              paintSegmentGradient(canvas,unselected,edge,selected,filled,lastX,lastY,
                 firstX,firstY,progression,shapes[i]);
            caught = true;
            pi.next();
          }
          else if (code==PathIterator.SEG_MOVETO) {
            lastX = (int) coords[0];
            lastY = (int) coords[1];
            pi.next();
          }
          else if (code==PathIterator.SEG_LINETO) {
            int newX = (int) coords[0];
            int newY = (int) coords[1];
            paintSegmentGradient(canvas,unselected,edge,selected,filled,
              lastX,lastY,newX,newY,progression,shapes[i]);
            lastX = newX;
            lastY = newY;
            pi.next();
          }
          else
            pi.next();
        }
        // With no close segment, the last point is still joined back to the first. An open
        // triangle A-B-C therefore gets the lines AB, BC and CA.
        if (!caught)
          paintSegmentGradient(canvas,unselected,edge,selected,filled,
            lastX,lastY,firstX,firstY,progression,shapes[i]);
      }
    }
  }

  private void paintSegmentGradient(Graphics canvas, Color unselected, Color edge,
      Color selected, boolean filled, int lastX, int lastY, int newX, int newY,
      double progression, Shape shape) {
    // Probes 1 pixel right of, or below, the midpoint of the segment. Under Shape's insideness
    // rule, a point on a top or left edge counts as inside and one on a bottom or right edge does
    // not, so opposite sides get swapped colours.
    Color paint = (lastX!=newX && shape.contains((lastX+newX)/2.0+1d,(lastY+newY)/2.0)) ||
                  (lastY!=newY && shape.contains((lastX+newX)/2.0,(lastY+newY)/2.0+1d)) ? (filled ? edge : unselected) :
                  (filled ? unselected : edge);
    // The chosen colour is blended toward selected by the shape's factor before the single line is
    // drawn.
    canvas.setColor(GuiPlatform.blendColors(paint,selected,1d-progression));
    canvas.drawLine(lastX,lastY,newX,newY);
  }

  public final boolean containsPoint(Shape shape, int x, int y) {
    return shape.contains(x,y);
  }

  public final boolean intersects(Shape shape, Rectangle rect) {
    return shape.intersects(rect);
  }

  public final Graphics copyGraphics(Graphics source) {
    // The caller owns the copy and must dispose it. The source is not transformed, and drawing on
    // the copy is rotated so that +x runs upward.
    Graphics2D graph = (Graphics2D) source.create();
    graph.transform(QUARTER_TURN);
    return graph;
  }

  public final void drawDashedLine(Graphics canvas, int x1, int y1, int x2, int y2,
      Color cache) {
    if (cache==null) {
      // A null colour uses dash stroke 1 and then sets the solid stroke, whatever stroke was set
      // before. Only a Graphics2D changes stroke; others draw a solid line.
      setStroke2(canvas,DASH_STROKES[1]);
      canvas.drawLine(x1,y1,x2,y2);
      setStroke2(canvas,DASH_STROKES[0]);
    }
    else
      super.drawDashedLine(canvas, x1, y1, x2, y2, cache);
  }

  public final Object getStroke(int index) {
    // Valid indexes are 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
    return DASH_STROKES[index];
  }

  public final Object createGradientPaint(float x1, float y1, Color c1,
      float x2, float y2, Color c2) {
    return new GradientPaint(x1,y1,c1,x2,y2,c2);
  }

  public final Object createDashStroke(Object base, float width, float[] dashPhases) {
    // When base is given, its dash array is used and dashPhases is ignored. A null dash array
    // gives a solid stroke of the given width.
    return new BasicStroke(width,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,0.0f,
      base==null ? dashPhases : ((BasicStroke) base).getDashArray(),0.0f);
  }

  public final void setPaint2(Graphics canvas, Object paint) {
    // Only a GradientPaint on a Graphics2D is applied; any other paint object is ignored.
    if (canvas instanceof Graphics2D && paint instanceof GradientPaint)
      ((Graphics2D)canvas).setPaint((GradientPaint)paint);
  }

  public final void setStroke2(Graphics canvas, Object stroke) {
    // Only a BasicStroke on a Graphics2D is applied; values such as those from getStroke and
    // createDashStroke qualify.
    if (canvas instanceof Graphics2D && stroke instanceof BasicStroke)
      ((Graphics2D)canvas).setStroke((BasicStroke)stroke);
  }

  public final void setAntialiasing(Graphics canvas, int type, boolean enabled) {
    if (canvas instanceof Graphics2D) {
      // 0: shapes, 1: text
      if (type==0)
        ((Graphics2D)canvas).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
         enabled ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
      else if (type==1)
        ((Graphics2D)canvas).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        enabled ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
  }

}
