package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Erzeugt und konfiguriert Swing-Listen (JList) aus Komponentenknoten.
 **/
public final class ListComponentFactory extends SwingComponentBuilder
 {
  /**
   * Uebernimmt die aktuelle Listenauswahl als Wert in den Knoten (null, falls nichts ausgewaehlt ist).<br>
   * @see unnamed.SwingComponentBuilder#canHandle(java.awt.Component, unnamed.ComponentNode)
   */
  public final boolean canHandle(final Component comp, final ComponentNode meta)
   {
    // Always returns true; for components other than JList the node stays untouched. A selected
    // index of -1 or beyond the model size stores null.
    if (comp instanceof JList) {
    	// Initialisieren
      final JList list = (JList)comp;

      // Bereitstellen
      meta.setValueObject(list.getSelectedIndex() < list.getModel().getSize() && list.getSelectedIndex()>=0?Arrays.asList(list.getSelectedValues()):null);
     }

    // Ausliefern
    return true;
   }

  public final Component createComponent(final ComponentNode meta) {return new JList();}

  /**
   * Ergaenzt die Bereinigung in der Oberklasse um die ListSelectionListener.<br>
   * @see unnamed.SwingComponentBuilder#removeAllListeners(java.awt.Component)
   */
  public final void removeAllListeners(final Component branch) { super.removeAllListeners(branch); final EventListener[] listeners; final int items = (listeners = branch==null?null:branch.getListeners(listenerClass==null?(listenerClass=loadClass("javax.swing.event.ListSelectionListener")):listenerClass))==null?0:listeners.length; if (items>0&&branch instanceof JList) {final JList list = (JList)branch; for (int i=0; i<items; i++) list.removeListSelectionListener((javax.swing.event.ListSelectionListener)listeners[i]); } }
  
  public final String getComponentClassName() {return "javax.swing.JList";}
  
  public final String getSuperClassName() {return "List";}

  /**
   * Setzt Renderer und Selektionsmodus, bettet die Liste in ein Scrollpanel ein und meldet den Listener an.<br>
   * @see unnamed.SwingComponentBuilder#configureComponent(java.awt.Component, unnamed.ComponentNode, java.awt.Container, unnamed.HelpEventListener, java.lang.Object)
   */
  public final Container configureComponent(final Component branch, final ComponentNode meta, final Container host, final HelpEventListener verb, final Object environment)
   {
    // Vorbereiten
    final Container result;

    if (branch instanceof JList) {
    	// Initialisieren
      final JList list = (JList)branch;

      // Renderer und Selektionsmodus
      Object renderer=null; String key = null;
      // A renderer object that is not a ListCellRenderer is ignored.
      if ((key=meta.getAttribute(PropertyKey.renderer)) != null && (renderer=meta.createObject(key)) instanceof javax.swing.ListCellRenderer) list.setCellRenderer((javax.swing.ListCellRenderer)renderer);
      // Unknown mode names are ignored and the current selection mode stays.
      if ((key=meta.getAttribute(PropertyKey.listSelectionModel)) != null) {if ("MULTIPLE_INTERVAL_SELECTION".equals(key)) list.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); else if ("SINGLE_INTERVAL_SELECTION".equals(key)) list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION); else if ("SINGLE_SELECTION".equals(key)) list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION); }

      // Daten und Auswahl uebernehmen
      this.applyAppearance(branch,meta);

      // Layout erzeugen
      final JScrollPane scroller = new JScrollPane(branch); scroller.setBorder(null);
      final JPanel compound = new JPanel();
      compound.setLayout(new BoxLayout(compound, BoxLayout.X_AXIS));
      // applyAppearance runs before the list is wrapped, while it has no parent yet, so the
      // panel's enabled state is copied here once.
      compound.setEnabled(list.isEnabled());
      compound.add(scroller);
      // The border sits on the panel, and the scroll pane's own border is removed, so only one
      // frame shows.
      compound.setBorder(UIManager.getBorder("TextField.border"));

      // Grundkonfiguration
      result = super.configureComponent(branch, meta, compound, verb, environment);

      // Listener anmelden und ueber eine bestehende Auswahl informieren
      if (environment instanceof ListSelectionListener)
       {
        // The listener is told of an existing selection once. The synthetic event spans the first
        // to last selected index and is flagged as adjusting.
        list.addListSelectionListener((ListSelectionListener)environment);
        final int[] indices = list.getSelectedIndices();
        if (indices != null && indices.length>0)
          ((ListSelectionListener)environment).valueChanged(
              new ListSelectionEvent(
                  list,
                  indices[0],
                  indices[indices.length-1],
                  true));
       }
     }
    else result = super.configureComponent(branch, meta, host, verb, environment);

    // Ausliefern
    return result;
   }

  /**
   * Fuellt die Liste mit den Daten des Knotens und stellt die Auswahl her.<br>
   * Die Daten koennen als Vector, List oder String vorliegen.
   * @see unnamed.SwingComponentBuilder#applyAppearance(java.awt.Component, unnamed.ComponentNode)
   */
  public final boolean applyAppearance(final Component comp, final ComponentNode meta)
   {
    // Vorbereiten
    final boolean result = super.applyAppearance(comp,meta);

    if (comp instanceof JList)
     {
      // Initialisieren
      final JList list = (JList)comp;

      // Vorbereiten
      int index=-1; final Vector listData; Object source, selection; source = meta.getVecData();
      // A Vector is used directly, a List is copied, and a String is split via splitPath. Anything
      // else yields an empty list.
      if (source instanceof Vector) listData = (Vector)source;
      else if (source instanceof List) listData = new Vector((List)source);
      else if (source instanceof String) listData = new ArrayVector(ComponentNode.splitPath(source.toString(), true));
      else listData = new Vector();
      selection = meta.getValue();

      list.clearSelection();

      // Entscheiden
      list.setListData(listData);
      // Values missing from the data are skipped. index keeps the result for the last element, so
      // scrolling happens only if that element was found.
      if (selection instanceof List) { final List collection = (List)selection; for (int i=0; i<collection.size(); i++) if ((index=listData.indexOf(collection.get(i))) >= 0) list.addSelectionInterval(index, index); }
      else if (selection != null && (index=listData.indexOf(selection)) != -1) list.setSelectedValue(selection, true);

      // Scrollposition korrigieren
      if (index != -1) applyLocation(list, meta, list.getCellBounds(index, index));

      // Umgebendes Panel mit der Liste aktivieren bzw. deaktivieren
      Container paranet=null;
      if ((paranet=comp.getParent()) != null) paranet=paranet.getParent();
      // Walks from the list to the wrapping panel. The list's parent is the JViewport, its parent
      // the JScrollPane, and that one's parent the panel.
      if (paranet instanceof JScrollPane) paranet=paranet.getParent(); if (paranet != null) paranet.setEnabled(comp.isEnabled());
     }

    // Ausliefern
    return result;
   }

  protected final void applyProperties(final Component comp, final ComponentNode meta) {}
  
  /**
   * Filled lazily by removeAllListeners.
   */
  private static Class listenerClass; // zwischengespeichertes javax.swing.event.ListSelectionListener.class

  /**
   * Laedt eine Klasse ueber ihren Namen.<br>
   * Bricht erfolglose Ladeversuche mit NoClassDefFoundError ab.
   */
  private static Class loadClass(final String scope)
   {
    // A missing class becomes NoClassDefFoundError.
    try {return Class.forName(scope);}
    catch (final ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
   }
 }
