/*
 * Draws a fixed 15x15 arrow into its own pixels when it is constructed, pointing up, down, left or
 * right depending on the direction code. The constructor turns on antialiasing and quality
 * rendering, then takes one of four branches. Each branch builds a GeneralPath for the arrow body,
 * fills it with a gradient between system control colors, and then strokes chosen edges in dark,
 * light or blue colors so the shape looks shaded. All coordinates are fixed on the 15-pixel grid,
 * with 14 as the last pixel row or column.
 */
package unnamed;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

/**
 * Small 15x15 arrow image.
 */
public final class ArrowImage extends java.awt.image.BufferedImage  {

/** width and height are ignored; resourceOverload: 0 - up, 1 - down, 2 - left, otherwise right */
public ArrowImage(int width, int height, int resourceOverload)
{
  // The width and height arguments are never passed on, so the image is always 15x15 with
  // premultiplied ARGB pixels, and any pixel outside the arrow stays fully transparent.
  super(15,15,BufferedImage.TYPE_INT_ARGB_PRE);
  RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
  rh.add(new RenderingHints(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY));
  GeneralPath path = new GeneralPath();
  Graphics2D g_2d = super.createGraphics();
  g_2d.setRenderingHints(rh);
  if (resourceOverload == 0)
  {
    // Up arrow: the path starts at the center (7.5, 7.5), goes to the apex (7.5, 0) and then to
    // the bottom corners on row 14. Three strokes follow, a dark one along the bottom, a shadow
    // one on the right slope and a highlight on the left slope.
    path.moveTo(15 / 2f,15 / 2f);
    path.lineTo(15 / 2f,(float)0);
    path.lineTo((float)15,15 - 1f);
    path.lineTo((float)0,15 - 1f);
    path.closePath();
    g_2d.setPaint(new GradientPaint(15 / 3f,15 / 3f,SystemColor.controlLtHighlight,(float)15,(float)(15 - 1f),SystemColor.controlShadow));
    g_2d.fill(path);
    g_2d.setColor(SystemColor.controlDkShadow);
    g_2d.draw(new Line2D.Float(0,15 - 1f,(float)15,15 - 1f));
    g_2d.setColor(SystemColor.controlShadow);
    g_2d.draw(new Line2D.Float(15 / 2f,0,(float)15,(float)(15 - 1f)));
    g_2d.setColor(SystemColor.controlLtHighlight);
    g_2d.draw(new Line2D.Float(0,15 - 1f,15 / 2f,0));
  }
  else if (resourceOverload == 1)
  {
    // Down arrow: the three strokes below trace the triangle (0,0), (15,0), (7.5,14), with the
    // highlight along the top edge and darker colors on the two slanted sides.
    path.moveTo(15 / 2f,15 / 2f);
    path.lineTo((float)15,0);
    path.lineTo(15 / 2f,(float)(15 - 1f));
    path.closePath();
    g_2d.setPaint(new GradientPaint(0,0,SystemColor.controlLtHighlight,30f / 3f,30f / 3f,SystemColor.controlShadow));
    g_2d.fill(path);
    g_2d.setColor(SystemColor.controlDkShadow);
    g_2d.draw(new Line2D.Float((float)15,0,15 / 2f,(float)(15 - 1f)));
    g_2d.setColor(SystemColor.controlShadow);
    g_2d.draw(new Line2D.Float(15 / 2f,(float)(15 - 1f),0,0));
    g_2d.setColor(SystemColor.controlLtHighlight);
    g_2d.draw(new Line2D.Float(0,0,(float)15,0));
  }
  else if (resourceOverload == 2)
  {
    // Left arrow: 15 / 3f is 5.0 and 30f / 3f is 10.0, so these seven points form a shaft from
    // x=14 to x=5 between y=5 and y=10, and a head from x=5 to the tip at (0, 7.5).
    path.moveTo((float)(15 - 1f),15 / 3f);
    path.lineTo(15 / 3f,15 / 3f);
    path.lineTo(15 / 3f,(float)0);
    path.lineTo((float)0,15 / 2f);
    path.lineTo(15 / 3f,(float)(15 - 1f));
    path.lineTo(15 / 3f,(float)(30f / 3f));
    path.lineTo((float)(15 - 1f),30f / 3f);
    path.closePath();
    g_2d.setPaint(new GradientPaint((float)0,(float)0,Color.white,(float)0,(float)15,SystemColor.controlShadow));
    g_2d.fill(path);
    // The path is cleared before reuse so the outline strokes do not redraw the filled body. Each
    // moveTo starts a separate, unconnected segment inside the same path.
    path.reset();
    path.moveTo(15 / 3f,(float)0);
    path.lineTo(15 / 3f,(float)(15 / 3f));
    path.moveTo((float)(15 - 1f),15 / 3f);
    path.lineTo((float)(15 - 1f),(float)(30f / 3f));
    path.lineTo(15 / 3f,(float)(30f / 3f));
    path.lineTo(15 / 3f,(float)(15 - 1f));
    g_2d.setColor(SystemColor.controlDkShadow);
    g_2d.draw(path);
    g_2d.setColor(SystemColor.blue);
    g_2d.draw(new Line2D.Float(0,15 / 2f,(float)(15 / 3f),(float)(15 - 1f)));
    path.reset();
    path.moveTo((float)0,15 / 2f);
    path.lineTo(15 / 3f,(float)0);
    path.moveTo(15 / 3f,15 / 3f);
    path.lineTo((float)(15 - 1f),15 / 3f);
    g_2d.setColor(SystemColor.blue);
    g_2d.draw(path);
  }
  else
  {
    // Right arrow: mirrors the left case, with the shaft from x=0 to x=10 and the tip at (14,
    // 7.5).
    path.moveTo((float)0,15 / 3f);
    path.lineTo((float)(30f / 3f),15 / 3f);
    path.lineTo((float)(30f / 3f),(float)0);
    path.lineTo((float)(15 - 1f),15 / 2f);
    path.lineTo((float)(30f / 3f),(float)(15 - 1f));
    path.lineTo((float)(30f / 3f),(float)(30f / 3f));
    path.lineTo((float)0,(float)(30f / 3f));
    path.closePath();
    g_2d.setPaint(new GradientPaint((float)0,(float)0,Color.white,(float)0,(float)15,SystemColor.controlShadow));
    g_2d.fill(path);
    path.reset();
    path.moveTo((float)0,(float)(30f / 3f));
    path.lineTo((float)(30f / 3f),(float)(30f / 3f));
    path.moveTo((float)(30f / 3f),(float)(15 - 1f));
    path.lineTo((float)(15 - 1f),15 / 2f);
    g_2d.setColor(SystemColor.controlDkShadow);
    g_2d.draw(path);
    g_2d.setColor(SystemColor.blue);
    g_2d.draw(new Line2D.Float((float)(15 - 1f),15 / 2f,(float)(30f / 3f),(float)0));
    path.reset();
    path.moveTo((float)(30f / 3f),(float)0);
    path.lineTo((float)(30f / 3f),(float)(15 / 3f));
    path.lineTo((float)0,(float)(15 / 3f));
    path.lineTo((float)0,(float)(30f / 3f));
    path.moveTo((float)(30f / 3f),(float)(30f / 3f));
    path.lineTo((float)(30f / 3f),(float)(15 - 1f));
    g_2d.setColor(SystemColor.blue);
    g_2d.draw(path);
  }
  // Releases the drawing context; the pixels already drawn stay in the image.
  g_2d.dispose();
}
}
