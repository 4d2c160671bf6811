package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Laedt GIF-Ressourcen in Icon-Objekte und haelt sie in einem Cache vor, um mehrmaliges Laden zu vermeiden.
 **/
public final class IconLoader
 {
  /**
   * Entries are never removed, so every loaded size variant stays for the lifetime of the class.
   */
  private static final Map cache = new HashMap();

  /**
   * Laedt ein Icon in Originalgroesse.<br>
   * @see #loadIcon(String,int,int)
   */
  public static Icon loadIcon(final String resourceId) {return loadIcon(resourceId, -1, -1);}

  /**
   * Laedt ein Icon aus der Ressource resourceId + ".gif", bei positiver Breite und Hoehe skaliert.<br>
   * Bei Ladefehlern wird protokolliert und null geliefert.
   * @see #loadImage(String, int, int) 
   */
  public static Icon loadIcon(final String resourceId, final int width, final int height)
   {
    // Referenz laden falls noch nicht beschafft
    Icon icon;
    // The size is part of the key only when both dimensions are positive. For example, "open" at
    // 16x16 gives "open_16_16", while 16x0 shares the unscaled "open" entry.
    final String key = width>0&&height>0?(resourceId+"_"+width+"_"+height):resourceId;
    if ((icon=(Icon)IconLoader.cache.get(key)) == null)
     {
      try
       {
        // Icon anlegen
        icon = new ImageIcon(loadImage(resourceId+".gif", width, height));
        // Only successful loads are cached. After an IOException, null is returned and the next
        // call tries again.
        IconLoader.cache.put(key, icon);
       }
      catch(final IOException e) {Logger2.getInstance().logThrowable(e,4);}
     }

    // Ausliefern
    return icon;
   }

  /**
   * Laedt ein Bild aus der angegebenen Ressource, bei positiver Breite und Hoehe skaliert.<br>
   * @return null, falls filename null ist; andernfalls das Bild
   * @throws IOException bei Lesefehlern
   */
  public static Image loadImage(final String filename, final int width, final int height) throws IOException
   {
    // Initialisieren
    Image image = null;

    if (filename != null)
   {
   	image = Toolkit.getDefaultToolkit().createImage(StringUtils.readResource(StringUtils.resourcePath(filename),filename,true));
    if (width > 0 && height > 0) image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
   }

    // Ausliefern
    return image;
   }

  /**
   * Unterdrueckt den Standard-Konstruktur.<br>
   */
  private IconLoader() {}
 }
