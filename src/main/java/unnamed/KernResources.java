package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Class with static methods to fetch resources.
 */
public final class KernResources {

  // utils

  /**
   * The default visible font.
   */
  public static final Font defaultFont = new Font("Arial", Font.PLAIN, 12);

  /**
   * The image cache.
   */
  private static final Hashtable imageCache = new Hashtable(40);

  /**
   * The image monitor.
   */
  private static final MediaTracker tracker = new MediaTracker(new Panel());

  /**
   * The international properties.
   */
  private static final ResourceProperties kerningTable = new ResourceProperties(true);

  /**
   * The base path for locating icons.
   */
  private static String basePath = "";


  // static members

  static {
    // the default language
    try {
      // The German table is always loaded first. The default locale's language is loaded after it
      // into the same table, unless that language is German or empty. An IOException from the
      // German load skips the second load.
      loadKerningTable("de");

      // use default locale for getting the language
      final String language = StringUtils.toStringOrEmpty(StringUtils.getLocale().getLanguage()).toLowerCase(StringUtils.getLocale());
      if (language.length() > 0 && !"de".equals(language)) {
        loadKerningTable(language);
      }
    }
    catch (IOException exception) {
      Logger2.getInstance().logThrowable(exception, 4);
    }
  }


  // utils

  /**
   * Composes the icon path. The icon name is formed by the principle "icon&lt;name&gt;.gif".
   *
   * @param path The subpath below the resources folder (may be <b>null</b>).
   * @param name The icon name.
   * @return The resulting icon path (not <b>null</b>).
   */
  private static String iconPath(String path, String name) {
    // No separator is added, so a subpath must end with one: "small/" and "Open" give
    // "kern/ktable/resources/small/iconOpen.gif".
    return "kern/ktable/resources/" + StringUtils.toStringOrEmpty(path) + "icon" + name + ".gif";
  }

  /**
   * Returns an image for for given icon name.
   *
   * @param name The name of the image.
   * @param path The path to the image (<b>null</b> when loading by name)
   * @return The image or <b>null</b> if something went wrong.
   */
  public static Image loadImage(String name, String path) {
    Image result = null;
    // The cache is keyed by name alone, whatever path is given, so a cached image wins over a
    // different path for the same name.
    final Object data = imageCache.get(name);
    // check cache
    if (data instanceof Image) {
      result = (Image)data;
    }
    else {
      // fetch input stream
      InputStream istream;
      String location;
      if (path == null) {
        location = iconPath(basePath, name);
      }
      else {
        location = path;
      }
      // A missing stream, an empty one or an error while checking it all fall back to the
      // resources folder itself. The fallback stream is not checked for emptiness.
      istream = StringUtils.openResource(location);
      // if no stream available
      if (istream == null) {
        // fall back to the default icon path
        location = iconPath(null, name);
        istream = StringUtils.openResource(location);
      }
      else {
        try {
          if (istream.available() == 0) {
            closeQuietly(istream);
            // fall back to the default icon path
            location = iconPath(null, name);
            istream = StringUtils.openResource(location);
          }
        }
        catch (IOException exception) {
          Logger2.getInstance().logThrowable(exception, 4);
          closeQuietly(istream);
          // fall back to the default icon path
          location = iconPath(null, name);
          istream = StringUtils.openResource(location);
        }
      }
      // decode istream
      if (istream == null) {
        result = null;
      }
      else {
        try {
          result = KernResources.decodeImage(StringUtils.readAllBytes(istream, location, true));
          if (result == null) {
            Logger2.getInstance().logMessage("image " + location + " is not correctly loaded from stream " + istream,
              4);
          }
          else {
            // Only decoded images are cached, so a failing name is tried again on every call.
            imageCache.put(name, result);
          }
        }
        catch (IOException exception) {
          Logger2.getInstance().logThrowable(exception, 4);
        }
      }
    }
    return result;
  }

  /**
   * Decodes the given image data to an image.
   * <p>
   * This method is thread save.
   *
   * @param data The image data (usually a GIF or JPEG data).
   * @return The image or <b>null</b>.
   */
  public static Image decodeImage(byte[] data) {
    Image result = null;
    if (data != null) {
      result = Toolkit.getDefaultToolkit().createImage(data);
      // make sure all data are loaded
      synchronized (tracker) {
        // All images share tracker ID 0, and the lock keeps concurrent callers from waiting on
        // each other's images. Removing the image afterwards leaves the ID free for the next call.
        tracker.addImage(result, 0);
        try {
          tracker.waitForID(0, 0);
        }
        catch (InterruptedException exception) {
          // An interrupt is only logged; the width check below then decides whether the image is
          // usable.
          Logger2.getInstance().logThrowable(exception, 4);
        }
        tracker.removeImage(result, 0);
      }
      // A width of zero or less marks data that could not be decoded, reported as null.
      if (result.getWidth(null) <= 0) {
        result = null;
      }
    }
    return result;
  }

  /**
   * Formats an array of int values for debugging output.
   *
   * @param vals The array of values to format.
   * @return The formatted array of values.
   */
  public static String formatIntArray(int[] vals) {
    // {5} gives " 5" and {1, 2, 3} gives " [1,2,3]"; null or empty gives an empty string.
    final StringBuffer buffy = new StringBuffer(32);
    final int len = (vals == null) ? 0 : vals.length;
    if (len > 0) {
      buffy.append(' ');
      if (len > 1) {
        buffy.append('[');
      }
      buffy.append(vals[0]);
      for (int i = 1; i < len; ++i) {
        buffy.append(',');
        buffy.append(vals[i]);
      }
      if (len > 1) {
        buffy.append(']');
      }
    }
    return buffy.toString();
  }

  /**
   * Returns a (hex) color for the given name.
   *
   * @param value A color or string with hexadecimal color definition.
   * @return The color or <b>null</b> if the name is not a hex color.
   */
  public static Color parseColor(Object value) {
    Color result = null;
    if (value instanceof String) {
      String name = ((String)value).trim();
      if (name.length() > 0) {
        try {
          // Plain hex without a prefix: "FF0000" is opaque red, while "#FF0000" fails and yields
          // null. Values above 7FFFFFFF, such as "FFFFFFFF", overflow the int parse and also yield
          // null.
          result = new Color(Integer.parseInt(name, 16));
        }
        catch (NumberFormatException exception) {
          Logger2.getInstance().logThrowable(exception, 3);
        }
      }
    }
    else if (value instanceof Color) {
      result = (Color)value;
    }
    return result;
  }

  /**
   * Returns a font for the given font description ("name,size,style[,kerning]"). If the string is invalid then <b>null</b>
   * is returned. As fourth token the kerning value can be given.
   *
   * @param value A font or string with font data.
   * @param data Receives the kerning value in its first element.
   * @return The font or <b>null</b>.
   */
  public static Font parseFont(Object value, byte[] data) {
    Font result = null;
    if (value instanceof String) {
      final StringTokenizer tok = new StringTokenizer(((String)value).trim(), ",");
      // Tokens come as name, size, style, unlike the Font constructor's order. "Arial,12,1,3"
      // gives a bold 12 point font and stores 3 in data[0]. Fewer than three tokens, or a
      // non-numeric size or style, give null.
      if (tok.countTokens() > 2) {
        final String name = tok.nextToken();
        try {
          final int size = Integer.parseInt(tok.nextToken());
          final int style = Integer.parseInt(tok.nextToken());
          result = new Font(name, style, size);
          if (data != null && data.length > 0 && tok.hasMoreTokens()) {
            data[0] = StringUtils.toByte(tok.nextToken());
          }
        }
        catch (NumberFormatException exception) {
          Logger2.getInstance().logThrowable(exception, 3);
        }
      }
    }
    else if (value instanceof Font) {
      result = (Font)value;
    }
    return result;
  }

  /**
   * Returns this font as comma separated string data.
   *
   * @param font The font.
   * @param kern The kerning value (appended if positive).
   * @return This font.
   */
  public static String fontToString(Font font, byte kern) {
    String result = null;
    if (font != null) {
      final StringBuffer buffy = new StringBuffer(64);
      buffy.append(font.getFamily());
      buffy.append(',');
      buffy.append(font.getSize());
      buffy.append(',');
      buffy.append(font.getStyle());
      // Only a positive kerning value is written, so the output parses back through parseFont.
      if (kern > 0) {
        // append the kerning value
        buffy.append(',');
        buffy.append(kern);
      }
      result = buffy.toString();
    }
    return result;
  }

  /**
   * Returns a scaled version of the given image.
   *
   * @param img The image to scale.
   * @param sw The scale-width factor in relation to the current with.
   * @param sh The scale-height factor in relation to the current height.
   * @return A scaled version of the given image.
   */
  public static Image scaleImage(Image img, double sw, double sh) {
    // Scaled sizes are truncated: 101 by 50 pixels at 0.5 gives 50 by 25.
    img = img.getScaledInstance((int)(img.getWidth(null) * sw), (int)(img.getHeight(null) * sh), Image.SCALE_SMOOTH);
    // make sure all data are loaded
    synchronized (tracker) {
      tracker.addImage(img, 0);
      try {
        tracker.waitForID(0, 0);
      }
      catch (InterruptedException exception) {
        Logger2.getInstance().logThrowable(exception, 4);
      }
      tracker.removeImage(img, 0);
    }
    return img;
  }


  // extras

  /**
   * Sets the base path for application icons.
   *
   * @param path   The icon path.
   */
  public static void setBasePath(String path) {
    // set new base path and reset image cache
    basePath = StringUtils.toStringOrEmpty(path);
    // Cached images are keyed by name only, so they would otherwise still come from the old path.
    imageCache.clear();
  }

  /**
   * Returns the value bound to the given key.
   * <p>This method is thread save.
   *
   * @param key The key.
   * @return The bound value.
   */
  static String getProperty(String key) {
    // A null or empty key returns an empty string without a lookup.
    return ((key == null || key.length() == 0) ? "" : kerningTable.getProperty(key));
  }

  /**
   * Returns the value bound to the given key.
   * <p>This method is thread save.
   *
   * @param key The key.
   * @param def The default value of the key.
   * @return The bound or default value.
   */
  public static String getPropertyOrDefault(String key, String def) {
    // A null or empty key returns an empty string, not def.
    return ((key == null || key.length() == 0) ? "" : kerningTable.getProperty(key, def));
  }

  /**
   * Returns the formatted value bound to the given key.
   *
   * @param key   The key.
   * @param alt   The first replacement.
   * @param arg   The second replacement.
   * @return The formatted value.
   */
  static String getFormattedProperty(String key, String alt, String arg) {
    return ((key == null || key.length() == 0) ? "" : kerningTable.formatProperty(key, alt, arg));
  }

  /**
   * Loads the resource table with given language.
   *
   * @param lang The language code.
   * @throws IOException if an I/O error occurs.
   */
  public static void loadKerningTable(String lang) throws IOException {
    final String tableName = "kern/ktable/resources/" + "Table_";
    // The upper-case name is tried first, "Table_DE.properties" before "Table_de.properties". When
    // neither exists nothing is loaded and no error is raised.
    InputStream istream = StringUtils.openResource(tableName + lang.toUpperCase(StringUtils.getLocale()) + ".properties");
    // if no stream available
    if (istream == null) {
      istream = StringUtils.openResource(tableName + lang.toLowerCase(StringUtils.getLocale()) + ".properties");
    }
    if (istream != null) {
      try {
        kerningTable.load(istream);
      }
      finally {
        istream.close();
      }
    }
  }

  private static void closeQuietly(InputStream stream) {
    try {
      stream.close();
    }
    catch (IOException exception) {
      Logger2.getInstance().logThrowable(exception, 4);
    }
  }

  private KernResources() {
    // this method should not be called
  }
}
