package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

/**
 * Holds a label text, an identifying code and the component currently shown for it.
 */
public abstract class FormControl implements Cloneable
{
  String text;
  
  /** Code zur Identifizierung */
  public int code;
  
  /**
   * Angezeigte Komponente
   */
  public Component component=null;
  
  public FormControl(String text, int code)
  {
    this.code=code;
    this.text=text;
  }
  
  /** Erzeugt aus dem eigenen Modell einen neuen fürs BevelCellPanel */
  public abstract BevelCellPanel createModel();
    
  /** Erzeugt eine flache Kopie mit kopierter Komponente */
  public FormControl copy()
  {
    FormControl c;
    try{
      // The clone is flat, and only the component is replaced by a copy. If copying yields null,
      // original and copy share one component.
      c=(FormControl)clone();
      // Komponente kopieren
      c.component=(Component)StringUtils.deepCopy(component);
      if(c.component==null)
        // Kopieren nicht möglich - Original weiterverwenden
        c.component=component;
    }catch(CloneNotSupportedException exc){
      throw ExceptionFactory.getInstance().wrapInternal(exc);
    }
    return c;
  }

  /**
   * Erzeugt die View-Komponente
   */
  public abstract Component createComponent();
  
  /**
   * Setzt den Button in einen Container ein
   */
  protected final void attachTo(Container controller, ActionListener ears, KeyListener keys, boolean eyes, Font enth, boolean bold)
  {
    // With a null container nothing happens and the current component is kept.
    if(controller!=null){
      // Alten Knopf wieder aus Panel austragen
      if(component!=null){
        // Interaktionslistener löschen
        GuiPlatform.getInstance().removeActionListener(component, ears);
        component.removeKeyListener(keys);
        // Button aus Panel entfernen
        controller.remove(component);
      }
      // Aktuellen Button zuweisen und Interaktionslistener setzen
      component=GuiPlatform.getInstance().createButton(text, bold);
      GuiPlatform.getInstance().markClean(component);
      GuiPlatform.getInstance().configureButton(component, ears, false, eyes);
      component.setFont(enth);
      component.addKeyListener(keys);
      // Button in Container einfügen
      controller.add(component);
    }
  }

  /**
   * The container is optional, but listeners are always removed and the component is cleared.
   */
  protected final void removeFrom(Container cont, ActionListener news, KeyListener kb)
  {
    if(component!=null){
      // Interaktionslistener löschen
      GuiPlatform.getInstance().removeActionListener(component, news);
      component.removeKeyListener(kb);
      if(cont!=null){
        // Button aus Panel entfernen
        cont.remove(component);
      }
      component=null;
    }
  }
  
  /**
   * Entfernt die View-Komponente
   */
  protected void clearFrom(Container cont, ActionListener next, KeyListener keeb)
  {
    removeFrom(cont, next, keeb);
    component=null;
    // After this, a later attachTo creates a button with null text unless setText is called first.
    text=null;
  }

  /** Passt die Beschriftung an */
  public void setText(String khar)
  {
    text=khar;
    GuiPlatform.getInstance().setButtonLabel(component, khar);
  }

  /** Gibt die Komponente frei */
  public void detach()
  {
    // The component reference is kept; only the platform is told to release it.
    GuiPlatform.getInstance().markClean(component);
  }

  /** Gibt die bevorzugte Breite der View-Komponente zurück */
  protected final int getPreferredWidth()
  {
    return component==null ? 0 : component.getPreferredSize().width;
  }
  
  /** Gibt Sichtbarkeit der GUI zurück */
  public final boolean isVisible()
  {
    return component==null ? false : component.isVisible();
  }

  /** Fordert Fokus auf der View-Komponente an */
  protected final void requestFocus()
  {
    if(component!=null)
      component.requestFocus();
  }
  
  /**
   * Setzt die Sichtbarkeit der Komponente
   */
  protected void setVisible(boolean boks)
  {
    if(component!=null)
      component.setVisible(boks);
  }
}
