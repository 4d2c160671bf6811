/*
 * Supplies one process-wide platform object for AWT widgets, image saving and shape drawing. The
 * static initializer tries two named subclasses by reflection and keeps the first one that is a
 * GuiPlatform. Otherwise it falls back to this class, whose hooks mostly return defaults, do
 * nothing or use plain AWT Button and Scrollbar. The final methods chooseImageFormat and
 * saveImageBytes build on the overridable getImageCodecs and createTempFile. Instance state is
 * limited to preferPng, depth and a Random created on first use.
 */
package unnamed;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class GuiPlatform {
	
	/**
	 * Assigned once in the static block and never null afterwards.
	 */
	private static final GuiPlatform instance;
	static {
		Object platformInstance = null;
		// A missing class, and any Error such as a linkage failure, is dropped silently.
		// Instantiation and access failures are logged, and the next candidate is then tried.
		try {
			platformInstance = Class.forName("unnamed.MouseWheelSupport").newInstance();
		} catch (ClassNotFoundException e) {
			// Platform class not present:
		} catch (InstantiationException e) {
			Logger2.getInstance().logThrowable(e, 4);
		} catch (IllegalAccessException e) {
			Logger2.getInstance().logThrowable(e, 4);
		} catch (Error e) {
			// Platform class not present:
		}
		// The second candidate is tried only when the first is absent or is not a GuiPlatform.
		if (!(platformInstance instanceof GuiPlatform)) {
			try {
				platformInstance = Class.forName("unnamed.SwingRenderer").newInstance();
			} catch (ClassNotFoundException e) {
				// Platform class not present:
			} catch (InstantiationException e) {
				Logger2.getInstance().logThrowable(e, 4);
			} catch (IllegalAccessException e) {
				Logger2.getInstance().logThrowable(e, 4);
			} catch (Error e) {
				// Platform class not present:
			}
		}
		// Falling back to the base class means getInstance never returns null.
		instance = platformInstance instanceof GuiPlatform
			? (GuiPlatform) platformInstance
			: new GuiPlatform();
	}

	public static final GuiPlatform getInstance() {
		return instance;
	}

	private boolean preferPng;

	private int depth;

	private Random random;

	/**
	 * Package-private, so instances come only from this package, such as the reflective
	 * subclasses. Colour depth defaults to 16.
	 */
	GuiPlatform() {
		super();
		this.preferPng = false;
		this.depth = 16;
		this.random = null;
	}

	public boolean handleKeyPress(KeyEvent e) {
		return false;
	}

	public boolean handleKeyCode(int keyCode) {
		return false;
	}

	public boolean handleKeyRelease(KeyEvent e) {
		return false;
	}

	public File createTempFile(String prefix, String suffix, File directory) {
		// The name is prefix, then a number from 0 to 99999, then suffix. For example "img", 4217
		// and ".png" give "img4217.png". Only a File object is built; nothing is created on disk.
		if (random == null) random = new Random();
		String name = new StringBuffer().append(prefix).append(random.nextInt(100000)).append(suffix).toString();
		// When directory is null, the path is relative to the working directory.
		return directory == null ? new File(name) : new File(directory, name);
	}

	/**
	 * Example: "core" becomes "core.dll".
	 */
	public String toDllName(String dllBaseName) {
		return new StringBuffer().append(dllBaseName).append(".dll").toString();
	}

	public Cursor createCursor(Image image, String name, String oldName, Component comp) {
		return Cursor.getDefaultCursor();
	}

	public Image createImage(Component comp, int w, int h) {
		// A null component gives null. Otherwise the result is whatever Component.createImage
		// returns, which is null while the component is not displayable.
		if (comp == null) return null;
		return comp.createImage(w, h);

	}

	public Image cropImage(Image image, int x, int y, int w, int h) {
		// The base version ignores the rectangle and returns the same image.
		return image;
	}

	public final void setPreferPng(boolean value) {
		preferPng = value;
	}

	/**
	 * Scans the codec names in order. "jpg" is taken only if nothing has been chosen yet, pref3
	 * overwrites any earlier pick, and pref2 is taken and ends the scan. With preferPng false,
	 * {"jpg","png","gif"} gives jpg and then png, stopping there. With preferPng true, the same
	 * list gives jpg, then png, then gif, which is the result.
	 */
	public final String chooseImageFormat(Image image) throws IOException {

		String fileExt = null;
		//getImageCodecs should return supported formats as "gif", "bmp", etc.

		String[] codecs = getImageCodecs();
		int count = codecs == null ? 0 : codecs.length;

		String pref2 = preferPng ? "gif" : "png";
		String pref3 = preferPng ? "png" : "gif";
		String temp;

		for (int n = 0; n < count; n++) {
			temp = codecs[n];

			if ("jpg".equals(temp) && fileExt == null) fileExt = temp;
			else if (pref3.equals(temp)) fileExt = temp;
			else if (pref2.equals(temp)) {
				fileExt = temp;
				break;
			}

		}

		// If no preferred name matched, the first codec is used. A null or empty list throws
		// IOException, which is what always happens with the base getImageCodecs.
		if (fileExt == null) {
			if (count == 0) throw new IOException("Cannot save images, cause no codec is available.");
			fileExt = codecs[0];
		}

		return fileExt;

	}

	/**
	 * The base version reports no codecs.
	 */
	public String[] getImageCodecs() {
		return new String[0];
	}

	public void writeImage(String format, Image image) throws IOException {
	}

	/**
	 * Returns null for null or empty bytes and for an unrecognised first byte, and writes nothing
	 * in those cases.
	 */
	public final File saveImageBytes(byte[] pictureBytes, String path, File temp, boolean seperate) throws IOException {
		File newFile = null;
		if (pictureBytes == null || pictureBytes.length <= 0) return null;
		String extension;
		// The first byte selects the extension: 'G' gives .gif, -1 (0xFF as a signed byte) gives
		// .jpg, and -119 (0x89) gives .png.
		if (pictureBytes[0] == 'G') extension = ".gif";
		else if (pictureBytes[0] == -1) extension = ".jpg";
		else if (pictureBytes[0] == -119) extension = ".png";
		else {
			extension = null;
		}

		if (extension != null) {
			FileOutputStream os = null;
			try {
				// When seperate is true, path becomes the prefix of a random temp name. Otherwise
				// the file is path plus extension, placed inside temp when temp is given.
				if (seperate) newFile = createTempFile(path, extension, temp);
				else newFile = temp == null ? new File(new StringBuffer().append(path).append(extension).toString())
					: new File(temp, new StringBuffer().append(path).append(extension).toString());
				// FileOutputStream truncates an existing file of the same name.
				os = new FileOutputStream(newFile.getAbsolutePath());
				os.write(pictureBytes);
				os.flush();
			} finally {
				// The stream is closed even when write or flush throws, and the IOException still
				// propagates.
				if (os != null) os.close();
			}
		}

		return newFile;
	}

	public void addWheelListener(Component component, ComponentProvider view) {}

	/**
	 * The base factories return fixed implementation classes; subclasses can substitute others.
	 */
	public Layoutable createModelPeer(TableContext model) {
		return new EmbeddedViewPanel(model);
	}

	public ChoiceControl createLayout(ComboField comboBox, String[] editors) {
		return new SelectionChoice(comboBox, editors);
	}

	public Component createScrollbar(boolean horizontal, AdjustmentListener listener) {
		// Orientation follows the flag, and the listener is optional.
		Scrollbar bar = new Scrollbar(horizontal ? java.awt.Scrollbar.HORIZONTAL: java.awt.Scrollbar.VERTICAL);
		if (listener != null) bar.addAdjustmentListener(listener);
		return bar;
	}

	public ComponentCell createTable() {
		return new MessageTextArea();
	}

	public Component createButton(String text, boolean isIcon) {
		return new Button(text);
	}

	/**
	 * Only AWT Buttons get the listener; the base class ignores hasFocus and set.
	 */
	public void configureButton(Component butt, ActionListener listener, boolean hasFocus, boolean set) {
		if (listener != null && butt instanceof Button) {
			((Button) butt).addActionListener(listener);
		}
	}

	public void setMnemonic2(Component component, char c) {
	}

	public void setSelected3(Component c, boolean value) {
	}

	public void setButtonLabel(Component button, String text) {
		if (button instanceof Button) ((Button) button).setLabel(text);
	}

	public final int getDepth() {
		return this.depth;
	}

	public Component getScrollPaneView(Component component) {
		return component;
	}

	public boolean isMotifLookAndFeel() {
		return false;
	}

	public void markClean(Component component) {}

	/**
	 * Paints synchronously with a Graphics obtained from the component. A null component, or a
	 * null Graphics, means nothing is painted.
	 */
	public void paintImmediately2(Component component, Rectangle clip) {
		Graphics g;
		// A null clip falls back to the component's bounds.
		if (component != null && (g = component.getGraphics()) != null) {
			try {
				g.setClip(clip == null ? component.getBounds() : clip);
				component.paint(g);
			} finally {
				// getGraphics hands back a new context, so it is disposed here even if paint
				// throws.
				g.dispose();
			}
		}
	}

	public void removeActionListener(Component component, ActionListener listener) {
		if (listener != null && component instanceof Button) {
			((Button) component).removeActionListener(listener);
		}
	}

	public final void setDepth(int value) {
		// Zero and negative values are ignored, so depth stays positive.
		if (value > 0) this.depth = value;
	}

	public void updateComponentTree(Component component) {}

	public void updateUI2(Component component) {}

	/**
	 * The base shape builders return arrays of fixed length (3, 5 and 3) filled with nulls, so
	 * callers must allow null entries.
	 */
	public Shape[] createConnector(Point from, Point fromOffset, Point toOffset, Point to, byte decor, byte fromNeighbors) {
		return new Shape[] {null, null, null};
	}

	public Shape[] createPolylineShapes(Point[] points, byte type, byte startStyle, byte endStyle, byte groupStyle, byte fromNeighbors, byte toNeighbors, byte startContraction, byte endContraction, byte midContraction) {
		return new Shape[] {null, null, null, null, null};
	}

	public Shape[] createSymbolShapes(byte type, int x, int y, int width, int height, TableObject objNamed, Rectangle hatchBorder, int thickness, byte hatchStyle) {
		return new Shape[] {null, null, null};
	}

	public void drawShape(Graphics g, boolean filled, Shape shape) {
		// Only Polygon shapes are drawn; any other Shape is skipped.
		if (g == null || !(shape instanceof Polygon)) return;
		if (filled) {
			g.fillPolygon((Polygon)shape);
		} else {
			g.drawPolygon((Polygon)shape);
		}
	}

	/**
	 * Draws each polygon edge by edge, colouring each edge by which side of a diagonal its
	 * midpoint lies on. Each colour is then blended toward frameColor according to the shape's
	 * position in the array. The original colour is restored afterwards.
	 */
	public void drawGradientShapes(Graphics g, Color color1, Color color2, Color frameColor, Shape[] shapes, boolean horz) {
		if (g == null || shapes == null || shapes.length <= 0) return;
		final Color oldColor = g.getColor();

		for (int s = 0; s < shapes.length; s++) {
			if (shapes[s] instanceof Polygon) {
				Polygon shape = (Polygon) shapes[s];
				// The dividing line is y = K*x + B, with K = -2/width and B = 1 + top + height/2,
				// using absolute x. For bounds (0,0,10,10), K is -0.2 and B is 6. The top-edge
				// midpoint (5,0) gives 5 >= 0, so it is on the color2 side when horz is true. The
				// bottom midpoint (5,10) gives 5 < 10, so it gets color1.
				Rectangle bounds = shape.getBounds();
				// diagonal through the shape's bounds separates the two colors
				double K = -2.0/bounds.width;
				int B = 1 + bounds.y + bounds.height/2;
				int[] xpoints = shape.xpoints;
				int[] ypoints = shape.ypoints;
				int npoints = shape.npoints;
				for (int n = 0; n < npoints; n++) {
					// Each coordinate is halved before adding, with integer division, so x values
					// 3 and 5 give 1+2=3 rather than 4. The modulo wraps the last point back to
					// the first.
					int intersX = xpoints[n]/2 + xpoints[(n+1)%npoints]/2;
					int intersY = ypoints[n]/2 + ypoints[(n+1)%npoints]/2;
					final Color grColor;
					// horz only decides which side of the line gets color2.
					if (horz) {
						if (K*intersX + B >= intersY) grColor = color2;
						else grColor = color1;
					} else {
						if (K*intersX + B < intersY) grColor = color2;
						else grColor = color1;
					}
					// The weight of the gradient colour is 1 - s/length. With four shapes it is
					// 1.0, 0.75, 0.5 and 0.25, so later shapes move toward frameColor.
					g.setColor(blendColors(grColor, frameColor, 1.0-(double)(s)/(double)(shapes.length)));
					g.drawLine(xpoints[n], ypoints[n], xpoints[(n+1)%npoints], ypoints[(n+1)%npoints]);
				}
			}
		}
		g.setColor(oldColor);

	}

	/**
	 * prop weights c1 and 1-prop weights c2. For example, reds of 200 and 100 with prop 0.25 give
	 * 50+75=125. The result is always opaque.
	 */
	public static Color blendColors(Color c1, Color c2, double prop) {
		// The negated range test also rejects NaN.
		if (c1 == null || c2 == null || !(prop >= 0.0 && prop <= 1.0)) return null;
		return new Color(
			(int)(prop*c1.getRed()+(1.0-prop)*c2.getRed()),
			(int)(prop*c1.getGreen()+(1.0-prop)*c2.getGreen()),
			(int)(prop*c1.getBlue()+(1.0-prop)*c2.getBlue()));
	}

	/**
	 * Only Polygons can be hit; any other Shape reports false.
	 */
	public boolean containsPoint(Shape shape, int x, int y) {
		if (shape instanceof Polygon) {
			return ((Polygon) shape).contains(x, y);
		}
		return false;
	}

	public boolean intersects(Shape shape, Rectangle rect) {
		return false;
	}

	public Graphics copyGraphics(Graphics g) {
		// The copy is a new context, which the caller owns and should dispose.
		return g.create();
	}

	public void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, Color color) {
		if (g == null) return;
		// With no colour, x2 is ignored and 3-pixel vertical dashes are drawn every 6 pixels at
		// x1. For y1=0 and y2=12 that gives 0–3 and 6–9. Nothing is drawn when y1 >= y2.
		if (color == null) {
			for (int y = y1; y < y2; y += 6) {
				g.drawLine(x1, y, x1, y + 3);
			}
		} else {
			// A given colour produces one solid line, after which the previous colour is restored.
			final Color oldColor = g.getColor();
			g.setColor(color);
			g.drawLine(x1, y1, x2, y2);
			g.setColor(oldColor);
		}
	}

	/**
	 * The base version returns a new empty Rectangle whatever the index.
	 */
	public Object getStroke(int i) {
		return new Rectangle();
	}

	public Object createGradientPaint(float y1, float x1, Color color1, float y2, float x2, Color color2) {
		return null;
	}

	public Object createDashStroke(Object stroke, float x, float[] array) {
		return null;
	}

	public void setPaint2(Graphics g, Object paint) {
	}

	public void setStroke2(Graphics g, Object stroke) {
	}

	public void setAntialiasing(Graphics g, int ivContentType, boolean antialias) {
	}

}
