/*
 * Provides one process-wide PlatformHooks object through which UI code reaches platform-specific
 * behaviour. The static initializer tries three named subclasses in a fixed order by reflection
 * and keeps the first that loads, instantiates and is a PlatformHooks; if none does, the plain
 * base class is used. The base methods are no-ops or simple defaults that a subclass can override.
 * The exception is image export, which looks up JAI and Sun JPEG codec classes by name at run time
 * and caches a few core Class objects in static fields.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.text.JTextComponent;

public class PlatformHooks {

  private static final PlatformHooks instance;

  static {
    Object obj = null;
    try {
      // Failures to find or instantiate the class are logged; an Error, such as
      // NoClassDefFoundError from a missing dependency, is caught and dropped without logging.
      obj = Class.forName("unnamed.DesktopHelper").newInstance();
    }
    catch (ClassNotFoundException exc) {
      Logger2.getInstance().logThrowable(exc, 0);
      obj = null;
    }
    catch (InstantiationException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
      obj = null;
    }
    catch (IllegalAccessException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
      obj = null;
    }
    catch (Error err) {
      obj = null;
    }

    // The next candidate is tried only when the previous attempt failed or produced an object that
    // is not a PlatformHooks.
    if (!(obj instanceof PlatformHooks)) {
      try {
        obj = Class.forName("unnamed.AppUiBase").newInstance();
      }
      catch (ClassNotFoundException exc) {
        Logger2.getInstance().logThrowable(exc, 0);
        obj = null;
      }
      catch (InstantiationException exc) {
        Logger2.getInstance().logThrowable(exc, 4);
        obj = null;
      }
      catch (IllegalAccessException exc) {
        Logger2.getInstance().logThrowable(exc, 4);
        obj = null;
      }
      catch (Error err) {
        obj = null;
      }

    }

    if (!(obj instanceof PlatformHooks)) {
      try {
        obj = Class.forName("unnamed.SwingHelper").newInstance();
      }
      catch (ClassNotFoundException exc) {
        Logger2.getInstance().logThrowable(exc, 0);
        obj = null;
      }
      catch (InstantiationException exc) {
        Logger2.getInstance().logThrowable(exc, 4);
        obj = null;
      }
      catch (IllegalAccessException exc) {
        Logger2.getInstance().logThrowable(exc, 4);
        obj = null;
      }
      catch (Error err) {
        obj = null;
      }
    }

    // The instance is fixed once at class initialisation and never replaced.
    instance = obj instanceof PlatformHooks ? (PlatformHooks)obj : new PlatformHooks();
  }

  /**
   * Get the platform hooks instance.
   *
   * @return PlatformHooks
   */
  public static final PlatformHooks getInstance() {
    return instance;
  }

  /**
   * Constructor.
   */
  protected PlatformHooks() {
  }

  public void onContainerAttached(Container cont) {
  }

  public void onStartup() {
  }

  /**
   * Copy the selected text of the text component to the system clipboard.
   *
   * @param comp text component
   */
  public void copySelection(JTextComponent comp) {
    // A null component is ignored.
    if (comp != null) {
      comp.copy();
    }
  }

  public void onContainerDetached(Container cont) {
  }

  public DocumentOpener createCallbacks() {
    return null;
  }

  public String[] getEncoderNames() {
    Object obj = null;
    try {
      // Calls the static ImageCodec.getEncoderNames(RenderedImage, ImageEncodeParam) with two null
      // arguments; if JAI is absent or the call fails, the result is a one-element array holding
      // jpg.
      obj = Class.forName("com.sun.media.jai.codec.ImageCodec").getMethod("getEncoderNames", renderedImageClass == null
        ? renderedImageClass = loadClass("java.awt.image.RenderedImage")
        : renderedImageClass, Class.forName("com.sun.media.jai.codec.ImageEncodeParam")).invoke(null, null, null);
    }
    catch (ClassNotFoundException exc) {
      Logger2.getInstance().logThrowable(exc, 0);
      obj = null;
    }
    catch (NoSuchMethodException exc) {
      Logger2.getInstance().logThrowable(exc, 1);
      obj = null;
    }
    catch (IllegalAccessException exc) {
      Logger2.getInstance().logThrowable(exc, 1);
      obj = null;
    }
    catch (InvocationTargetException exc) {
      Logger2.getInstance().logThrowable(exc, 1);
      obj = null;
    }

    return obj == null ? new String[]{"jpg"} : (String[])obj;
  }

  /**
   * Check if the component is focusable or not.
   *
   * @param cmp Component
   * @return <code>true</code> if the component is focusable,
   * <code>false</code> otherwise
   */
  public boolean isFocusable(Component cmp) {
    // Relies on Component.isFocusTraversable; a null component counts as not focusable.
    if ((cmp != null) && cmp.isFocusTraversable()) {
      return true;
    }
    return false;
  }

  public boolean isMaximized(JFrame frame) {
    return false;
  }

  /**
   * Check if a key event has been caused by a numpad key.
   *
   * @param event the key event
   *
   * @return <code>true</code> if the event was caused by a numpad key
   */
  public boolean isNumpadKey(KeyEvent event) {
    // Key codes 96 to 105 are KeyEvent.VK_NUMPAD0 through VK_NUMPAD9, so only the numpad digits
    // count, not the numpad operators.
    if ((event != null) && (event.getKeyCode() >= 96) && (event.getKeyCode() <= 105)) {
      return true;
    }
    return false;
  }

  public boolean isAltCharKey(KeyEvent event) {
    // True for an event with an undefined key code and the KeyEvent.CHAR_UNDEFINED char while Alt
    // is not held, or for Shift+F10; a null event gives false.
    if ((event != null)
            && (((event.getKeyCode() == KeyEvent.VK_UNDEFINED) && (event.getKeyChar() == '\uffff') && !event.isAltDown())
            || ((event.getKeyCode() == KeyEvent.VK_F10) && event.isShiftDown()))) {
      return true;
    }
    return false;
  }

  /**
   * Save an image to an output stream.
   *
   * @param image the image
   * @param extension the image type extension
   * @param stream the output stream
   *
   * @exception IOException if an error occurs while writing the image
   */
  public void saveImage(BufferedImage image, String extension, OutputStream stream) throws IOException {
    // Both checks throw before anything is written to the stream.
    if (StringUtils.isBlank(extension)) {
      throw new IOException("Empty extension is not supported !");
    }

    if (image == null) {
      throw new IOException("Could not save an inexistent image !");
    }

    String ext = extension.toUpperCase(StringUtils.getLocale());
    // JPG and JPEG skip JAI and go straight to the Sun JPEG encoder.
    boolean fallback = "JPG".equals(ext) || "JPEG".equals(ext);

    if (!fallback) {
      try {
        // Equivalent to ImageCodec.createImageEncoder(name, stream, null).encode(image), where
        // name is the upper-cased extension except that TIF becomes TIFF; png, for example, is
        // passed as PNG.
        Class.forName("com.sun.media.jai.codec.ImageEncoder").getMethod("encode", renderedImageClass == null
          ? renderedImageClass = loadClass("java.awt.image.RenderedImage")
          : renderedImageClass).invoke(Class.forName("com.sun.media.jai.codec.ImageCodec").getMethod("createImageEncoder", stringClass == null
          ? stringClass = loadClass("java.lang.String")
          : stringClass, outputStreamClass == null
          ? outputStreamClass = loadClass("java.io.OutputStream")
          : outputStreamClass, Class.forName("com.sun.media.jai.codec.ImageEncodeParam")).invoke(null, new Object[]{
                  "TIF".equals(ext) ? "TIFF" : ext, stream, null
                }), image);
      }
      catch (ClassNotFoundException exc) {
        // Only a missing JAI class turns on the JPEG fallback, so the image is then written as
        // JPEG whatever extension was asked for; other reflection failures become IOExceptions.
        Logger2.getInstance().logThrowable(exc, 3);
        fallback = true;
      }
      catch (NoSuchMethodException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
      catch (IllegalAccessException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
      catch (InvocationTargetException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }

    }

    if (fallback) {
      try {
        // Equivalent to JPEGCodec.createJPEGEncoder(stream).encode(image); here every failure,
        // including a missing class, is rethrown as an IOException.
        Class.forName("com.sun.image.codec.jpeg.JPEGImageEncoder").getMethod("encode", bufferedImageClass == null
          ? bufferedImageClass = loadClass("java.awt.image.BufferedImage")
          : bufferedImageClass).invoke(Class.forName("com.sun.image.codec.jpeg.JPEGCodec").getMethod("createJPEGEncoder", outputStreamClass == null
          ? outputStreamClass = loadClass("java.io.OutputStream")
          : outputStreamClass).invoke(null, stream), image);
      }
      catch (ClassNotFoundException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
      catch (NoSuchMethodException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
      catch (IllegalAccessException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
      catch (InvocationTargetException exc) {
        throw ExceptionFactory.getInstance().wrapIO(exc);
      }
    }
  }

  public void onComponentChanged(JComponent comp, boolean state) {
  }

  public void onButtonChanged(AbstractButton button, int state) {
  }

  public void onProgressChanged(JProgressBar progress, boolean state) {
  }

  public void onContainerChanged(Container cont, boolean state) {
  }

  public void maximizeFrame(JFrame frame) {
    // Covers the whole screen by setting bounds at the origin to the screen size rather than
    // changing the frame's state, and isMaximized still returns false in this base class.
    if (frame != null) {
      Dimension dim = frame.getToolkit().getScreenSize();
      frame.setBounds(0, 0, dim.width, dim.height);
    }
  }

  public void onEvent(MainApplet applet) {
  }

  public void onComponentDetached(Component component) {
  }

  /**
   * Used only for core JDK classes; a ClassNotFoundException is turned into NoClassDefFoundError,
   * an unchecked Error, so the reflective expressions need no extra catch for it.
   */
  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

  /**
   * Filled by the conditional expressions in getEncoderNames and saveImage on first use and reused
   * afterwards.
   */
  private static Class renderedImageClass;
  private static Class stringClass;
  private static Class outputStreamClass;
  private static Class bufferedImageClass;
}
