/*
 * Gives a Swing file chooser icons and type descriptions chosen from a file's lower-cased
 * extension. Every file it does not recognise, every directory and a null file go to the wrapped
 * FileView instead. The static iconForFile does the icon matching for any caller, while
 * getTypeDescription keeps its own extension list, which leaves out .kpr, .tif and .tiff. When no
 * delegate was given, each unanswered case returns null, which FileView treats as letting the UI
 * decide.
 */
package unnamed;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * File view that provides icons.
 */
public final class IconAwareFileView extends FileView {

  /**
   * Provides icons for known file types.
   * 
   * @param name file name
   * @return icon or <code>null</code>
   */
  public static Icon iconForFile(String name) {
    // Matching is case-sensitive on the suffix, so callers pass a lower-cased name as getIcon
    // does; an unmatched name returns null and a null name throws NullPointerException.
    Icon result = null;

    if (name.endsWith(".kpt")) {
      result = IconLoader.loadIcon("kern/resources/icon_kpt");
    }
    else if (name.endsWith(".kan")) {
      result = IconLoader.loadIcon("kern/resources/icon_kan");
    }
    else if (name.endsWith(".ktr")) {
      result = IconLoader.loadIcon("kern/resources/icon_ktr");
    }
    else if (name.endsWith(".kei")) {
      result = IconLoader.loadIcon("kern/resources/icon_kei");
    }
    else if (name.endsWith(".kpr")) {
      result = IconLoader.loadIcon("kern/resources/icon_kpr");
    }
    else if (name.endsWith(".bmp") || name.endsWith(".tif") || name.endsWith(".tiff")) {
      result = IconLoader.loadIcon("kern/resources/icon_bmp");
    }
    else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".png")) {
      result = IconLoader.loadIcon("kern/resources/icon_jpg");
    }
    else if (name.endsWith(".html") || name.endsWith(".htm")) {
      result = IconLoader.loadIcon("kern/resources/icon_htm");
    }

    return result;
  }

  /**
   * Another file view that is used as backup.
   */
  private final FileView delegate;

  /**
   * Constructor.
   * 
   * @param backup backup file view
   */
  public IconAwareFileView(FileView backup) {
    this.delegate = backup;
  }

  /** {@inheritDoc} */
  public final Icon getIcon(File f) {
    Icon icon = null;

    if (f != null && !f.isDirectory()) {
      // Lower-casing with the application's locale lets a name such as Scan.TIFF match .tiff and
      // get the bmp icon.
      String name = f.getName().toLowerCase(StringUtils.getLocale());

      icon = iconForFile(name);
    }

    // The delegate is also asked for directories and for a null file.
    if (icon == null && delegate != null) {
      icon = delegate.getIcon(f);
    }

    return icon;
  }

  /** {@inheritDoc} */
  public final String getTypeDescription(File f) {
    String sdesc = null;

    if (f != null && !f.isDirectory()) {
      String sname = f.getName().toLowerCase(StringUtils.getLocale());

      if (sname.endsWith(".kan")) {
        sdesc = Resources.getString("KmFile09");
      }
      else if (sname.endsWith(".kei")) {
        sdesc = Resources.getString("KmFile07");
      }
      else if (sname.endsWith(".ktr")) {
        sdesc = Resources.getString("KmFile08");
      }
      else if (sname.endsWith(".kpt")) {
        sdesc = Resources.getString("KmFile10");
      }
      else if (sname.endsWith(".jpeg") || sname.endsWith(".jpg")) {
        sdesc = Resources.getString("KmFile11");
      }
      else if (sname.endsWith(".gif")) {
        sdesc = Resources.getString("KmFile12");
      }
      else if (sname.endsWith(".png")) {
        sdesc = Resources.getString("KmFile13");
      }
      else if (sname.endsWith(".bmp")) {
        sdesc = Resources.getString("KmFile04");
      }
      else if (sname.endsWith(".html") || sname.endsWith(".htm")) {
        sdesc = Resources.getString("KmFile14");
      }
    }

    // Unknown extensions, directories and null files get the delegate's description, or null
    // without a delegate.
    if (sdesc == null && delegate != null) {
      sdesc = delegate.getTypeDescription(f);
    }

    return sdesc;
  }

  /** {@inheritDoc} */
  public final String getDescription(File f) {
    if (delegate == null) {
      return null;
    }

    return delegate.getDescription(f);
  }

  /** {@inheritDoc} */
  public final String getName(File f) {
    // Always null and the delegate is not consulted, so the chooser's UI supplies the name.
    return null;
  }

  /** {@inheritDoc} */
  public final Boolean isTraversable(File f) {
    // Without a delegate a null return lets the file chooser's UI decide.
    if (delegate == null) {
      return null;
    }

    return delegate.isTraversable(f);
  }
}
