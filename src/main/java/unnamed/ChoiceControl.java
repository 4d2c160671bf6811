package unnamed;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * Kontrollobjekt für Kombinationsfelder
 */

public interface ChoiceControl
{
  /**
   * Liefert Komponentenreferenz
   */
  public Component getComponent();


  /**
   * Liefert Datenstruktur des Kombinationsfelds
   */
  public ComboField getComboField();


  /**
   * Fügt einen Zuhörer zum Kontrollobjekt hinzu
   * @param listener Zuhörer für ActionEvent-Nachricht
   */
  public void addActionListener(ActionListener listener);


  /**
   * Entfernt einen Zuhörer von einer Kombinationsfeld-Komponente
   * @param listener Zuhörerobjekt
   */
  public void removeActionListener(ActionListener listener);


  /**
   * Provoziert eine Aktualisierung der Inhalte durch Modell-Nachricht
   */
  public void refresh();


  /**
   * Setzt Kombinationsfeldobjekt manuell frei
   */
  public void setEnabledState(boolean state);


  /**
   * Fügt der Kombinationsfeld-Komponente einen Eintrag hinzu
   * @param item Hinzuzufügendes Objekt
   */
  public void addItem(Object item);


  /**
   * Liefert Anzahl von Einträgen in dem Kombinationsfeld
   * @return Anzahl der enthaltenen Elemente
   */
  public int getItemCount();


  /**
   * Liefert Index des selektierten Eintrags
   * @return Ausgewählter Eintrag
   */
  public int getSelectedIndex();


  /**
   * Wählt in der Liste einen Eintrag aus
   * @param index Zu selektierendes Element
   */
  public void setSelectedIndex(int index);


  /**
   * Entfernt alle Einträge in dem Kombinationsfeldobjekt
   */
  public void removeAllItems();


  /**
   * Gibt eingebettete Steuerungsobjekte frei
   */
  public void dispose();
}
