package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Darstellungsobjekt für Html-Hilfe-Assistent
 */

public final class AssistantPane extends JEditorPane implements HyperlinkListener
{
  /**
   * While true, paint skips drawing; showHelpFor sets it only for the span of its setPage call.
   */
  private transient boolean loading;
  private final transient AppContext navigator;
  /**
   * Maps help keys to page file names below the assistant resource folder; if the resource fails
   * to load it stays empty, and showHelpFor then finds no page and changes nothing.
   */
  private final transient Properties assistantKeys;


  /**
   * Erzeugt eine Html-Ansicht für den Assistenten
   */
  public AssistantPane(AppContext viewer)
  {
    super();
    // The pane listens to its own link clicks, so navigation is handled in hyperlinkUpdate.
    super.addHyperlinkListener(this);
    super.setEditable(false);
    try
    { // Startseite
      super.setPage(super.getClass().getResource(
        StringUtils.resourcePath("kern/process/resources/assistant/01 Start-Prozessmanagement.htm")));
    }
    catch (IOException ex)
    {
      // A missing start page is only logged; the pane is still sized, the context stored and the
      // keys loaded.
      Logger2.getInstance().logThrowable(ex, 4);
    }
    super.setMinimumSize(new Dimension(150, 200));
    super.setPreferredSize(new Dimension(150, 200));
    loading = false;
    navigator = viewer;
    assistantKeys = new Properties();
    try
    {
      // try-with-resources closes the stream after load, also when load throws.
      try (InputStream keyStream = StringUtils.openResource("kern/process/resources/AssistantKeys.properties"))
      {
        assistantKeys.load(keyStream);
      }
    }
    catch (IOException ex)
    {
      Logger2.getInstance().logThrowable(ex, 4);
    }
  }


  /**
   * Stellt Seite nicht direkt nach Kallback dar, während sie geladen wird
   * @param paint Grafikobjekt von der Layout-Komponente
   */
  public final void paint(Graphics paint)
  {
    if (!loading)
    {
      super.paint(paint);
    }
  }


  /**
   * Zeigt die Hilfeseite zum Dialog oder zur aktiven Ansicht
   */
  public final void showHelpFor(DialogWindow owner)
  {
    String key, page;

    if (owner == null)
    { // Registerkarte
      EditorView register = (navigator == null ? null : navigator.getModel());

      // A null context or null model gives a null key, and no page is loaded.
      key = (register == null ? null : register.getText());
    }
    else
    { // Dialog
      key = owner.getHelpId();
    }
    // An unmapped or blank page name leaves the currently shown page in place.
    page = (key == null ? null : assistantKeys.getProperty(key));
    if (!StringUtils.isBlank(page))
    {
      loading = true;
      try
      {
        super.setPage(super.getClass().getResource(
          StringUtils.resourcePath("kern/process/resources/assistant/" + page)));
      }
      catch (IOException ex)
      {
        Logger2.getInstance().logThrowable(ex, 4);
        // The error dialog gets the context's project as owner when there is a context, otherwise
        // null.
        XmlDialogs.showError(navigator == null ? null : navigator.getProject(), "DtError00", ex.getMessage());
      }
      loading = false;
      super.repaint();
    }
  }


  /**
   * Navigates when a link has been clicked
   */
  public final void hyperlinkUpdate(HyperlinkEvent event)
  {
    // Only ACTIVATED events (clicks) are handled; ENTERED and EXITED hover events are ignored.
    if (navigator != null && event != null &&
      event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      // getDescription gives the link as written in the page, which also covers schemes that have
      // no URL handler.
      String link = StringUtils.toStringOrEmpty((Object)event.getDescription());

      if (navigator != null && link.startsWith("action://"))
      {
        navigator.handleText(link.substring(9));
      }
      else if (link.startsWith("tutorial://"))
      {
        try
        {
          navigator.addFrame(new DemoAppletPanel(link.substring(11),
            navigator, navigator));
        }
        catch (IOException ex)
        {
          Logger2.getInstance().logThrowable(ex, 2);
          XmlDialogs.showError(navigator.getProject(), "DtError02", ex.getMessage());
        }
        catch (NoClassDefFoundError errNCF)
        {
          // A missing class is only logged, with no dialog shown to the user.
          Logger2.getInstance().logThrowable(errNCF, 1);
        }
      }
      else
      {
        // Every other link text, including an empty description, goes to removeValue.
        navigator.removeValue(link);
      }
    }
  }
}
