package unnamed;

import com.toedter.calendar.JCalendar;

import java.awt.Component;

/**
 * Komponentenverwaltungsobjekt für JCalendar
 */

public final class CalendarComponentFactory extends SwingComponentBuilder
{
  /**
   * Prüft, ob die JCalendar-Klasse verfügbar ist
   * @throws ClassNotFoundException wenn JCalendar fehlt
   */
  public CalendarComponentFactory() throws ClassNotFoundException
  {
    super();
    // Loading the class here makes a missing JCalendar library fail at construction with
    // ClassNotFoundException.
    Class.forName("com.toedter.calendar.JCalendar");
  }


  /**
   * Liefert Objektreferenz des verwalteten Komponententyps
   */
  public final Component createComponent(ComponentNode model)
  {
    // The model is not used. Each call returns a new calendar.
    return new JCalendar();
  }


  /**
   * Liefert Klassenname des verwalteten JCalendar-Objekts
   */
  public final String getComponentClassName()
  {
    return "com.toedter.calendar.JCalendar";
  }


  /**
   * Liefert Klassenname für die Eltern-Komponente
   */
  public final String getSuperClassName()
  {
    return "Calendar";
  }
}
