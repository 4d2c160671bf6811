package unnamed;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Fenster zur Multimediawiedergabe ueber das Java Media Framework.<br>
 * Die Bibliothek wird per Reflection angesprochen und ist daher optional.
 **/
public final class MediaPlayerPanel extends DialogWindow implements MouseListener
 {
  private Component visualComponent;
  private Component controlPanel;
  private Object player; // javax.media.Player
  
  private static Class stringClass; // zwischengespeichertes java.lang.String.class

  /**
   * Erzeugt, realisiert und startet den Player fuer die uebergebene Ressource.<br>
   * @throws IOException falls das Java Media Framework fehlt oder der Player nicht erzeugt werden kann
   */
  public MediaPlayerPanel(final String resourceIdentifier, final AppWindow owner) throws IOException
   {
    super(StringUtils.toStringOrEmpty((Object)resourceIdentifier),true, owner);
    super.setWindowResizable(false);

    // Reflectionmechanismus: Externe Bibliothek ist optional
    try
     {
      // Without the Java Media Framework this lookup throws ClassNotFoundException. It is rethrown
      // as IOException after the superclass constructor has already run.
      final Class playerClass = Class.forName("javax.media.Manager");
      final java.net.URL resource = MediaPlayerPanel.this.getClass().getResource(resourceIdentifier); // a file on disk is no class resource
      final String location = (resource != null ? resource : new java.io.File(resourceIdentifier).toURI().toURL()).toExternalForm();

      // MediaLocator erzeugen
      final Class clsURL;
      // The String class is looked up once and cached in stringClass. A failed lookup surfaces as
      // NoClassDefFoundError, which none of the catch clauses below intercept.
      final Object lcUrl = (clsURL = Class.forName("javax.media.MediaLocator")).getConstructor(stringClass==null?(stringClass=loadClass("java.lang.String")):stringClass).newInstance(location);
      // Player erzeugen
      final Object dataSource = playerClass.getMethod("createDataSource", clsURL).invoke(null, lcUrl);
      final Class clsDataSource = Class.forName("javax.media.protocol.DataSource");
      // createRealizedPlayer blocks until the player is realized. The component queries below
      // depend on a realized player.
      this.player = playerClass.getMethod("createRealizedPlayer", clsDataSource).invoke(null, dataSource);
      // GUI erzeugen
      final Class clsPlayer = Class.forName("javax.media.Player");
      // Both component getters can return null, for example when audio has no visual component.
      // recreateWindow and release tolerate null fields.
      this.controlPanel = (Component)clsPlayer.getMethod("getControlPanelComponent",null).invoke(this.player, null); // Bedienleiste
      super.setComponentText(this.controlPanel, "South");
      this.visualComponent = (Component)clsPlayer.getMethod("getVisualComponent",null).invoke(this.player, null); // Videofenster
      super.setComponentText(this.visualComponent, "Center");
      super.packWindow();

      // Playback starts only after both components are placed and the window is packed.
      clsPlayer.getMethod("start",null).invoke(this.player, null);
     }
    catch(final ClassNotFoundException e) {throw ExceptionFactory.getInstance().wrapIO(e);}
    catch (final NoSuchMethodException e) {throw ExceptionFactory.getInstance().wrapIO(e);}
    catch (final IllegalAccessException e) {throw ExceptionFactory.getInstance().wrapIO(e);}
    catch(final InstantiationException e) {throw ExceptionFactory.getInstance().wrapIO(e);}
    catch(final InvocationTargetException e) {throw ExceptionFactory.getInstance().wrapIO(e);}
   }

  /**
   * Verarbeitet das Kommando "M2FullS00"; alle anderen Kommandos gehen an die Oberklasse.<br>
   */
  public final void handleUnknownCommand(final String command) {if ("M2FullS00".equals(command)) super.refreshContent();else super.handleUnknownCommand(command);}

  /**
   * Stoppt den Player und gibt die Komponenten frei.<br>
   */
  public final void release() {super.release(); if (this.player != null)
   {
    // stop is looked up on the player's runtime class. Reflection failures are only logged, so the
    // references below are still cleared.
    try {this.player.getClass().getMethod("stop",null).invoke(this.player,null); this.player.getClass().getMethod("close",null).invoke(this.player,null); }
    catch(final NoSuchMethodException e) {Logger2.getInstance().logThrowable(e,3);}
    catch(final IllegalAccessException e) {Logger2.getInstance().logThrowable(e,3);}
    catch(final InvocationTargetException e) {Logger2.getInstance().logThrowable(e,3);}
    this.player = null;
   }
  this.visualComponent = null;
  this.controlPanel = null;
 }

  public final byte getTypeCode() {return 3;}

  /**
   * Liefert das Bildmenue ohne die Eintraege fuer Vor und Zurueck.<br>
   */
  public final ComponentNode getChild(final int token) {final ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml"); menu.removeChild("M2Back00"); menu.removeChild("M2Forwa00"); return menu;}

  public final int getState() {return 1;}

  /**
   * May be null when the media has no visual component, or after release.
   */
  protected final Object getContent() {return this.visualComponent;}

  /**
   * Baut das Fenster neu auf und fuegt Video- und Bedienkomponente wieder ein.<br>
   */
  public final void recreateWindow() {super.recreateWindow(); if (this.visualComponent != null) super.setComponentText(this.visualComponent,"Center"); if (this.controlPanel != null) super.setComponentText(this.controlPanel,"South"); super.packWindow();}

  /**
   * Leere Implementation (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public final void mouseClicked(final MouseEvent evt) {}

  /**
   * Leere Implementation (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public final void mouseEntered(final MouseEvent evt) {}

  /**
   * Leere Implementation (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public final void mouseExited(final MouseEvent evt) {}

  /**
   * Oeffnet bei Rechtsklick das Bildmenue an der Mausposition.<br>
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  public final void mousePressed(final MouseEvent evt)
   {
    // The modifier mask must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
    // opens no menu. After release, player is null and clicks are ignored.
    if (evt != null && this.player != null && evt.getModifiers()==InputEvent.BUTTON3_MASK)
     {
      // The menu is loaded anew on every click and trimmed the same way as in getChild.
      final ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml");
      menu.removeChild("M2Back00"); menu.removeChild("M2Forwa00");
      menu.placeAt(this.visualComponent, evt.getX(), evt.getY());
     }
   }

  /**
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public final void mouseReleased(final MouseEvent evt) {}
  
 /**
  * Turns a missing class into an Error instead of a checked exception.
  */
 private static Class loadClass(final String qualifiedName)
  {try {return Class.forName(qualifiedName);} catch(final ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
