package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A multi-format image display panel.
 */
public final class SlideshowViewer extends ScaledImagePanel implements KeyListener, MouseListener,
    FilenameFilter, Runnable {

  /**
   * When non-null, advance picks the next image at random from this array and removes it. Empty
   * means every image has been shown. Null means sequential order.
   */
  private transient int[] shuffleOrder;

  /**
   * Parallel to paths, in milliseconds. Zero means the image is not advanced automatically.
   */
  private transient int[] delays;

  private transient int currentIndex;

  /**
   * Consulted by accept while a wildcard line is expanded, and set back to the empty form
   * afterwards.
   */
  private transient Condition fileFilter;

  private transient DocumentContext imageLoader;

  /**
   * Extensions reported by the image loader. A file is accepted only if its extension is in this
   * list.
   */
  private transient String[] excludedExtensions;

  /**
   * Acts as a token: a timer thread advances only if it is still the value here when it wakes up.
   * Setting it to null cancels a pending step.
   */
  private transient Thread timerThread;

  private transient boolean ignoreCase;

  private transient boolean stopped;

  /**
   * Extensions that mark a list file rather than a single image.
   */
  private transient String[] supportedExtensions;

  private transient String[] paths;

  /**
   * Creates a new image panel object. <p> The image loader object fetches the
   * image files and must return a valid image object. The background color is
   * white.
   * 
   * @param imageLoader
   *          the image loader object
   * @exception IllegalArgumentException
   *              if a parameter is illegal
   */
  public SlideshowViewer(DocumentContext imageLoader) {
    super(null, Color.white, (byte) 0, (byte) 0, (byte) 0);
    if (imageLoader == null) {
      throw new IllegalArgumentException("I need an imageloader !");
    }

    // Must be non-empty, otherwise neither loadImage nor accept could ever match a file.
    this.excludedExtensions = imageLoader.getKeys();
    if ((this.excludedExtensions == null) || (this.excludedExtensions.length == 0)) {
      throw new IllegalArgumentException("Imageloader could not load any image !");
    }

    this.stopped = false;
    this.ignoreCase = false;
    this.imageLoader = imageLoader;
    this.shuffleOrder = null;
    this.supportedExtensions = new String[] {
      "mpic", "mpi" };
    this.timerThread = null;
    this.currentIndex = 0;
    this.delays = new int[0];
    this.paths = new String[0];
    this.fileFilter = new Condition((byte) 9, "", false);
    this.timerThread = null;

    // listening to keys
    super.addKeyListener(this);
    super.addMouseListener(this);
  }

  /**
   * Start playing the slideshow.
   * 
   * @param play
   *          <code>true</code> for automatic play, <code>false</code> for
   *          stopping play
   */
  public final void setPlaying(boolean play) {
    if (play) {
      this.timerThread = new Thread(this);
      this.timerThread.start();
    } else {
      // Same lock run holds while comparing its token, so a timer that has already woken cannot
      // advance after this.
      synchronized (this.imageLoader) {
        this.timerThread = null;
      } // synchronized
    } // else
  } // setPlaying

  /**
   * Loads an image from the given path. <p> The path can be an 'mpic' or 'mpi'
   * file listing multiple images, one per line, each optionally followed by '|'
   * and a delay.
   * 
   * @param path
   *          the image file path
   * @exception IOException
   *              if the image could not be loaded
   */
  public final void loadImage(String path) throws IOException {
    String name;
    StringTokenizer tokens;
    File baseFile, directory;
    String extension, curPath, prevPath, baseDir, dirName;
    int slashIndex, oldCount, i;
    char separatorType;
    boolean slideshow, supported;
    InputStream ins;
    String[] list, newPath;
    int[] newdelays;
    byte[] data;

    if (path == null) {
      throw new IOException("Path should not be null !");
    }

    // check if file format is supported
    extension = ((path.lastIndexOf('.') > 0) ? path.substring(path.lastIndexOf('.') + 1)
        .toLowerCase(StringUtils.getLocale()) : "");
    // The extension is the text after the last dot, lowercased, e.g. "show/a.MPIC" gives "mpic". A
    // dot at position 0 yields "".
    for (i = 0, slideshow = false; i < this.supportedExtensions.length; i++) {
      if ((this.supportedExtensions[i] != null)
          && (extension.equals(this.supportedExtensions[i].toLowerCase(StringUtils.getLocale())))) {
        slideshow = true;
      } // for
    } // for
    supported = slideshow;
    // List files skip this check because supported is already true. Single images must carry a
    // loader extension.
    for (i = 0; !supported && (i < this.excludedExtensions.length); i++) {
      if ((this.excludedExtensions[i] != null) && (extension.equals(this.excludedExtensions[i]
          .toLowerCase(StringUtils.getLocale())))) {
        supported = true;
      }
    } // for
    if (!supported) {
      throw new IOException("Could not use this file : " + path);
    }

    // load slideshow
    if (slideshow) {

      // open the file
      baseDir = null;
      baseFile = null;
      curPath = path;
      // For URLs, baseDir keeps the trailing slash and baseFile stays null. For local files,
      // baseDir is the absolute parent directory without a trailing separator.
      if (curPath.startsWith("http://") || curPath.startsWith("file:/")) {
        ins = new URL(curPath).openStream();
        baseDir = curPath.substring(0, curPath.lastIndexOf('/') + 1);
      } // if
      else if (curPath.startsWith("res:")) {
        ins = super.getClass().getResourceAsStream(curPath.substring(4));
      } // else
      else {
        ins = new FileInputStream(curPath);
        baseFile = new File(new File(curPath).getParent());
        baseDir = baseFile.getAbsolutePath();
      } // else
      // An empty list file is rejected before any array is touched.
      data = StringUtils.readAllBytes(ins, curPath, true);
      if (data.length == 0) {
        throw new IOException("Could not read file : " + curPath);
      }

      // adjust the array
      tokens = new StringTokenizer(new String(data, "ISO-8859-1"), "\n");
      // Lines are split on '\n' only and StringTokenizer skips empty lines. New entries are
      // appended from index oldCount, keeping earlier ones.
      if ((oldCount = this.paths.length) > 0) {
        list = new String[oldCount + tokens.countTokens()];
        newdelays = new int[oldCount + tokens.countTokens()];
        System.arraycopy(this.paths, 0, list, 0, oldCount);
        System.arraycopy(this.delays, 0, newdelays, 0, oldCount);
        this.paths = list;
        this.delays = newdelays;
      } // if
      else {
        this.paths = new String[tokens.countTokens()];
        this.delays = new int[tokens.countTokens()];
      } // else

      // load file names
      while (tokens.hasMoreTokens()) {
        // trim also removes a '\r' left by CRLF line ends.
        curPath = tokens.nextToken().trim();
        slashIndex = curPath.lastIndexOf('|');
        if (slashIndex == -1) {
          this.delays[oldCount] = 0;
        } // if
        else {
          try {
            // The number after '|' is in tenths of a second, e.g. "a.gif|25" waits 2500 ms. A
            // non-numeric value gives 0, meaning no automatic advance.
            this.delays[oldCount] = 100 * Integer.parseInt(curPath.substring(slashIndex + 1));
          } // try
          catch (NumberFormatException ex) {
            this.delays[oldCount] = 0;
          } // catch
          curPath = curPath.substring(0, slashIndex);
        } // else
        // Tries the platform separator, then '/', then '\\'. The directory part is rewritten with
        // the platform separator and ends with one, e.g. "img\\x\\*.gif" gives name "*.gif".
        separatorType = File.separatorChar;
        slashIndex = curPath.lastIndexOf(File.separatorChar);
        if (slashIndex == -1) {
          separatorType = '/';
          slashIndex = curPath.lastIndexOf('/');
        }
        if (slashIndex == -1) {
          separatorType = '\\';
          slashIndex = curPath.lastIndexOf('\\');
        }
        // A line without any separator is taken as a name in the current directory.
        if (slashIndex == -1) {
          dirName = ".";
          name = curPath;
        } // if
        else {
          name = curPath.substring(slashIndex + 1);
          dirName = curPath.substring(0, slashIndex).replace(separatorType, File.separatorChar)
              + File.separator;
        } // else
        if ((name.indexOf('*') != -1) || (name.indexOf('?') != -1)) {
          curPath = curPath.substring(dirName.length());
          // A leading ".." resolves against the parent of the list file's directory, a leading "."
          // against that directory itself.
          if (dirName.startsWith("..") && (baseFile != null)) {
            dirName = baseFile.getParent() + dirName.substring(2);
          } // if
          else if ((dirName.length() > 0) && (dirName.charAt(0) == '.')) {
            dirName = baseDir + dirName.substring(1);
          } // else
          else {

            // make path absolute, if necessary
            try {
              // Relative directories are placed under the list file's directory. If the check is
              // refused, the directory is kept as written.
              if ((baseDir != null) && !new File(dirName).isAbsolute()) {
                dirName = baseDir + File.separator + dirName;
              } // if
            } // try
            catch (SecurityException ex) {
              Logger2.getInstance().logThrowable(ex, 0);
            } // catch
          } // else

          // set filter
          directory = new File(dirName);
          // directory.list(this) calls accept for each entry, which applies this pattern after the
          // extension check.
          this.fileFilter = new Condition((byte) 9, name, true);
          // A null or empty result leaves the wildcard line to be stored as an ordinary path
          // below. File.list returns names in no particular order.
          list = directory.list(this);
          if ((list != null) && (list.length > 0)) {
            try {
              prevPath = StringUtils.ensureTrailingSeparator(directory.getAbsolutePath());
            } // try
            catch (SecurityException ex) {
              prevPath = StringUtils.ensureTrailingSeparator(directory.toString());
            } // catch

            // insert the matching entries
            newPath = new String[this.paths.length + list.length - 1];
            System.arraycopy(this.paths, 0, newPath, 0, oldCount);
            this.paths = newPath;
            for (i = 0; i < (list.length - 1); i++) {
              this.paths[oldCount + i] = prevPath + list[i];
            } // for
            curPath = prevPath + list[list.length - 1];
            newdelays = new int[this.delays.length + list.length - 1];
            // Copies oldCount + 1 entries so the wildcard line's own delay is kept, then repeats
            // it for every match.
            System.arraycopy(this.delays, 0, newdelays, 0, oldCount + 1);
            this.delays = newdelays;
            for (i = 1; i < list.length; i++) {
              this.delays[oldCount + i] = this.delays[oldCount];
            } // for
            oldCount += list.length - 1; // the last file is directly
            // treated below
          } // if
        } // if

        // make path absolute, if necessary
        if (curPath.startsWith("..")) {
          if (baseFile != null) {
            curPath = baseFile.getParent() + curPath.substring(2);
          } else if (baseDir != null) {
            curPath = new URL(new URL(baseDir), curPath).toString();
          } // else if
        } // if
        else if ((baseDir != null) && (curPath.length() > 0) && (curPath.charAt(0) == '.')) {
          curPath = baseDir + curPath.substring(1);
        } // else if
        else if ((baseFile == null) && (baseDir != null)) {
          if (!curPath.startsWith("http://") && !curPath.startsWith("file:/")) {
            curPath = baseDir + curPath;
          } // if
        } // else if
        else {

          // make path absolute, if necessary
          try {
            if ((baseDir != null) && !new File(curPath).getAbsolutePath().equals(curPath)) {
              curPath = baseDir + File.separator + curPath;
            } // if
          } // try
          catch (SecurityException ex) {
            // keep the path as given
          } // catch
        } // else
        // oldCount serves as the write cursor into paths and delays.
        this.paths[oldCount++] = curPath;
      } // while

      // get the current image
      path = this.paths[this.currentIndex];
    } // if
    else {
      // A single image is appended with delay 0, so it never advances automatically.
      newPath = new String[this.paths.length + 1];
      newdelays = new int[this.delays.length + 1];
      System.arraycopy(this.paths, 0, newPath, 0, this.paths.length);
      System.arraycopy(this.delays, 0, newdelays, 0, this.delays.length);
      newPath[this.paths.length] = path;
      newdelays[this.delays.length] = 0;
      this.paths = newPath;
      this.delays = newdelays;
    } // else

    // load the image
    if (!super.hasImage()) {
      // Only the first loaded image is displayed. Later calls only extend the sequence.
      super.setImage(this.imageLoader.getImage(path));
    } // if

    // start the timer
    if ((this.paths.length > 1) && (this.delays[this.currentIndex] != 0)) {
      // Any thread started earlier is superseded, because only the thread stored last passes the
      // token check in run.
      this.timerThread = new Thread(this);
      this.timerThread.start();
    } // if
    // Resets the filter so later calls to accept use the empty pattern again.
    this.fileFilter = new Condition((byte) 9, "", false);
  } // loadImage

  /**
   * Checks whether the slide show contains a 'previous' image.
   * 
   * @return <code>true</code> if there is a 'previous' image
   * @see #hasNext
   */
  public final boolean hasPrevious() {
    // False after dispose, where paths is null, and for a single image.
    return ((this.paths != null) && (this.paths.length > 1) && (this.currentIndex != 0));
  } // hasPrevious

  /**
   * Checks whether the slide show contains a 'next' image.
   * 
   * @return <code>true</code> if there is a 'next' image
   */
  public final boolean hasNext() {
    return ((this.paths != null) && (this.paths.length > 1) && (this.currentIndex != this.paths.length - 1));
  } // hasNext

  /**
   * Called by the system to free all the resources held by this object.
   */
  public final void dispose() {
    // Listeners are removed first so no later event reaches the cleared fields.
    super.removeKeyListener(this);
    super.removeMouseListener(this);
    this.shuffleOrder = null;
    this.delays = null;
    this.fileFilter = null;
    this.imageLoader = null;
    this.excludedExtensions = null;
    this.supportedExtensions = null;
    this.paths = null;
    this.timerThread = null;
  } // dispose

  /**
   * Proceeds forward or backward in the image sequence.
   * 
   * @param forward
   *          <code>true</code> for going forward in the list of images
   */
  public final void advance(boolean forward) {
    boolean success;
    int index;
    int[] newOrder;

    // With zero or one image there is nowhere to go.
    synchronized (this.imageLoader) {
    if (this.paths.length > 1) {
      success = true;

      // check if all files are already shown
      if ((this.shuffleOrder != null) && (this.shuffleOrder.length == 0)) {
        this.imageLoader.reset();
        success = false;
      } // if

      // check if first or last image is to be shown
      if (success) {
        // No wrap-around: going back from the first image stops silently, and going forward from
        // the last reports the end.
        if ((this.currentIndex == 0) && !forward) {
          success = false;
        } // if
        else if ((this.currentIndex == this.paths.length - 1) && forward) {
          this.imageLoader.reset();
          success = false;
        } // else if
      } // if

      // proceed
      if (success) {
        try {
          if (this.shuffleOrder == null) {
            // Adding paths.length keeps the sum non-negative before the modulo when stepping back.
            this.currentIndex = (this.currentIndex + this.paths.length + ((forward) ? 1 : -1))
                % this.paths.length;
          } // if
          else {
            // Yields an index from 0 to length - 1. For length 3 the values fall in [0.5, 2.5), so
            // 0 and 2 each come up a quarter of the time and 1 half of it.
            index = (int) (Math.random() * (this.shuffleOrder.length - 1) + 0.5);
            this.currentIndex = this.shuffleOrder[index];
            // Removes the chosen entry so each image is shown once per shuffle.
            newOrder = new int[this.shuffleOrder.length - 1];
            System.arraycopy(this.shuffleOrder, 0, newOrder, 0, index);
            System.arraycopy(this.shuffleOrder, index + 1, newOrder, index,
                newOrder.length - index);
            this.shuffleOrder = newOrder;
          } // else
          super.setImage(this.imageLoader.getImage(this.paths[this.currentIndex]));
          super.invalidate();
          // A zero delay stops automatic play. Otherwise the timer is renewed only if play was
          // running, so manual steps while paused do not resume it.
          if (this.delays[this.currentIndex] == 0) {
            this.timerThread = null;
          } // if
          else if (this.timerThread != null) {
            this.timerThread = new Thread(this);
            this.timerThread.start();
          } // else if
        } // try
        catch (IOException ex) {
          // An unreadable image is skipped by stepping again in the same direction. This ends at
          // the first or last image, or when the shuffle order is used up.
          advance(forward);
        } // catch
      } // if
    } // if
    } // synchronized
  } // advance

  /**
   * Decides which files to show in this directory.
   * 
   * @param directory
   *          the parent directory
   * @param name
   *          the filename to check
   * @return <code>true</code> if the file should be shown, <code>false</code>
   *         otherwise
   * @see Condition
   */
  public final boolean accept(File directory, String name) {
    String extension;
    boolean found;
    int dot;

    // Null arguments are rejected.
    if (!(found = (directory != null) && (name != null))) {
    } // if
    else if (((dot = name.lastIndexOf('.')) == -1) || (dot >= (name.length() - 1))) {
      found = false;
    } // else if
    else {
      extension = name.substring(dot + 1).toLowerCase(StringUtils.getLocale());
      // A match sets extension to null, which ends the loop and hands the decision to the wildcard
      // pattern.
      for (dot = 0; (extension != null) && (dot < this.excludedExtensions.length); dot++) {
        if ((this.excludedExtensions[dot] != null)
            && (extension.equals(this.excludedExtensions[dot].toLowerCase(StringUtils.getLocale())))) {
          extension = null;
        } // if
      } // for
      if (extension == null) {
        return this.fileFilter.matches(name);
      } // if
      found = false;
    } // else

    return found;
  } // accept

  /**
   * Invoked when a key has been pressed.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void keyPressed(KeyEvent ev) {
    // Events already consumed by another listener are ignored.
    if (ev != null && !ev.isConsumed()) {
      if (ev.getKeyCode() == KeyEvent.VK_ENTER || ev.getKeyCode() == KeyEvent.VK_SPACE
          || ev.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
        advance(true);
        ev.consume();

        // restart the timer
        if ((ev.getKeyCode() == KeyEvent.VK_ENTER) && (this.currentIndex < this.delays.length)
            && (this.delays[this.currentIndex] != 0)) {
          this.timerThread = new Thread(this);
          this.timerThread.start();
        } // if
      } // if
      else if ((ev.getKeyCode() == KeyEvent.VK_BACK_SPACE)
          || (ev.getKeyCode() == KeyEvent.VK_PAGE_UP)) {
        advance(false);
        ev.consume();
      } // else if
      else if (ev.getKeyChar() == '+') {
        // Each step scales by 1.1. The parent is laid out again to follow the new size.
        super.setScale(super.scale * 1.1);
        if (super.getParent() != null) {
          super.getParent().doLayout();
        } // if
      } // else if
      else if (ev.getKeyChar() == '-') {
        super.setScale(super.scale / 1.1);
        if (super.getParent() != null) {
          super.getParent().doLayout();
        } // if
      } // else if
      else if ((this.timerThread != null) && (ev.getKeyCode() == KeyEvent.VK_PAUSE)) {
        this.timerThread = null;
        ev.consume();
      } // else if
    } // if
  } // keyPressed

  /**
   * Invoked when a key has been released. Implemented to satisfy the
   * <code>KeyListener</code> interface.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void keyReleased(KeyEvent ev) {
  } // keyReleased

  /**
   * Invoked when a key has been typed. Implemented to satisfy the
   * <code>KeyListener</code> interface.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void keyTyped(KeyEvent ev) {
  } // keyTyped

  /**
   * Invoked when the mouse button has been clicked (pressed and released).
   * Implemented to satisfy the <code>MouseListener</code> interface.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void mouseClicked(MouseEvent ev) {
  } // mouseClicked

  /**
   * Invoked when the mouse enters a component. Implemented to satisfy the
   * <code>MouseListener</code> interface.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void mouseEntered(MouseEvent ev) {
  } // mouseEntered

  /**
   * Invoked when the mouse exits a component. Implemented to satisfy the
   * <code>MouseListener</code> interface.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void mouseExited(MouseEvent ev) {
  } // mouseExited

  /**
   * Invoked when a mouse button has been pressed.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void mousePressed(MouseEvent ev) {
    // Presses whose modifiers are exactly the middle button are ignored.
    if (ev != null && ev.getModifiers() != MouseEvent.BUTTON2_MASK) {
      // While play is running, any press only stops it. A right-button press never steps.
      if ((this.timerThread != null) || (ev.getModifiers() == MouseEvent.BUTTON3_MASK)) {
        this.timerThread = null;
      } // if
      else if (ev.isControlDown()) {
        // Ctrl zooms in, Ctrl+Shift zooms out. Both stop automatic play.
        if (ev.isShiftDown()) {
          super.setScale(super.scale / 1.1);
        } // if
        else {
          super.setScale(super.scale * 1.1);
        } // else
        if (super.getParent() != null) {
          super.getParent().doLayout();
        } // if
        this.timerThread = null;
      } // else if
      else {
        // A plain press goes forward, Shift goes back. Only forward steps restart the timer.
        advance(!ev.isShiftDown());
        if (!ev.isShiftDown()) {

          // restart the timer
          if ((this.currentIndex < this.delays.length) && (this.delays[this.currentIndex] != 0)) {
            this.timerThread = new Thread(this);
            this.timerThread.start();
          } // if
        } // if
      } // else
    } // if
  } // mousePressed

  /**
   * Invoked when a mouse button has been released.
   * 
   * @param ev
   *          the event to be processed
   */
  public final void mouseReleased(MouseEvent ev) {
  } // mouseReleased

  /**
   * Automatically updates the page of the image.
   */
  public final void run() {
    final Thread currentThread;
    final DocumentContext loader;

    // Check if delay has been set
    if (this.delays == null) {
      this.timerThread = null;
      return;
    } // if
    // The token is captured before sleeping so a replacement or cancellation during the sleep can
    // be detected.
    currentThread = this.timerThread;
    loader = this.imageLoader;

    // waiting for the next display
    try {
      Thread.sleep(this.delays[this.currentIndex]);
    } // try
    catch (InterruptedException ex) {
      // An interrupt is logged and then treated like the end of the delay.
      Logger2.getInstance().logThrowable(ex, 4);
    } // catch

    // show the next image
    synchronized (loader) {
      // Each timer thread performs at most one step. advance starts the next thread when play
      // continues.
      if (currentThread == this.timerThread) {
        advance(true);
      } // if
    } // synchronized
  } // run

} // SlideshowViewer
