package unnamed;

import java.awt.Font;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

/**
 * Kompositionskomponente in einem Bauplan, enthält beliebige andere
 * Komponenten in mehreren Karteireitern.
 *
 */
public final class TabbedPaneHandler extends SwingComponentBuilder
{
   /**
    * empty constructor, nothing to do. 
    */
   public TabbedPaneHandler() {}
     
   /**
    * Überträgt ausgewählten Index und Key eines JTabbedPane in den Knoten.
    *
    * @param  c    zu betrachtende Komponente
    * @param  node node aus dem xml-Baum 
    *
    * @return immer true
    */
   public final boolean canHandle(java.awt.Component c, ComponentNode node)
   {
      // Writes the current selection from the component back into the node. The result is true
      // even when c is not a JTabbedPane.
      if (node != null && c instanceof JTabbedPane)
      {
         JTabbedPane comp = (JTabbedPane)c;      
         
         // Index übertragen ...
         node.setAttribute(PropertyKey.selectedIndex,String.valueOf(comp.getSelectedIndex()));
         
         // Key übertragen ...
         ComponentNode sel = node.findByValue(comp.getSelectedComponent());
         if (sel != null)
            node.setAttribute(PropertyKey.selectedKey,sel.getKey());
      }
     
      return true;
   }

   /**
    * Create base component.
    *
    * @param node node for class-attribute
    * @return base component
    */
   public final java.awt.Component createComponent(ComponentNode node)
   {
      return new JTabbedPane();
   }
   
   /**
    * Return the classname of the management component in the
    * respective component-builder
    *
    * @return classname of the management component in the
    *         respective component-builder
    */
   public final String getComponentClassName()
   {
      return "javax.swing.JTabbedPane";
   }
   
   /**
    * Return "virtual" superclass-name for class-hierarchy or 
    * internal name
    * 
    * @return "virtual" superclass-name
    */
   public final String getSuperClassName()
   {
      return "TabbedPane";
   }
   
   /**
    * Konfiguriert die Karteireiter: Platzierung, Auswahl, Farben und Icon.
    *
    * @param  c Komponente aus dem Container
    * @param  node node aus dem Baum
    * @param  parent Parent-Container dieser Komponente
    * @param  listener Listener, der auf Änderungsereignisse reagiert
    * @param  handler zusätzlicher Handler, wird als ChangeListener angemeldet, falls möglich
    *
    * @return Container aus der Konfiguration der Basisklasse
    */
   public final java.awt.Container configureComponent(
                         java.awt.Component c, ComponentNode node, java.awt.Container parent,
                         HelpEventListener listener, Object handler)
   {
      if (c instanceof JTabbedPane)
      {
         JTabbedPane comp = (JTabbedPane)c;

         // Tab titles are always shown in the bold variant of the current font.
         c.setFont(c.getFont().deriveFont(Font.BOLD));
                  
         // Layout
         String   s = node.getAttribute(PropertyKey.tabPlacement);
         if (s != null)
         {
            // Without the attribute the placement is left as is; any value other than BOTTOM, LEFT
            // or RIGHT gives TOP.
            int   m = JTabbedPane.TOP;
            
            if  ("BOTTOM".equals(s))
               m = JTabbedPane.BOTTOM;
            else if ("LEFT".equals(s))
               m = JTabbedPane.LEFT;
            else if ("RIGHT".equals(s))
               m = JTabbedPane.RIGHT;
         
            comp.setTabPlacement(m);
         }
         
         // ausgewählten Index bestimmen ...
         int pos = Math.max(0,StringUtils.toInt((Object)node.getAttribute(PropertyKey.selectedIndex)));
         
         // ausgewählten Key bestimmen ...
         ComponentNode sel = node.findByKey(node.getAttribute(PropertyKey.selectedKey));

         // ein existierender Key hat Vorrang vor dem Index
         for (int idx = 0; idx < node.childCount(); idx++)
            if (sel != null && sel.equals(node.getChild(idx)))
               pos = idx;
         
         // pos is at least 0 from Math.max above. A key that matches a child replaces the index,
         // and that child's index is used as the tab index. An index beyond the tab count leaves
         // the selection, icon and colours unchanged.
         if (pos < comp.getTabCount())
         {
            comp.setSelectedIndex(pos);
         
            // Farben/Icon ...
            s = node.getAttribute(PropertyKey.changeIcon);
            // The icon and colours apply only to the tab at pos.
            if (s != null)
               comp.setIconAt(pos,IconLoader.loadIcon(s));
         
            s = node.getAttribute(PropertyKey.changeBackground);
            if (s != null)
               comp.setBackgroundAt(pos,parseColor(s));
         
            s = node.getAttribute(PropertyKey.changeForeground);
            if (s != null)
               comp.setForegroundAt(pos,parseColor(s)); 
         }
         
         // The listener is registered whenever any change attribute is set, even if pos was out of
         // range.
         if (node.getAttribute(PropertyKey.changeIcon) != null ||
             node.getAttribute(PropertyKey.changeBackground) != null ||
             node.getAttribute(PropertyKey.changeForeground) != null)
            comp.addChangeListener(listener);
            
         // The base class gets the tabbed pane itself as parent. The handler is added as
         // ChangeListener only after base configuration.
         parent = super.configureComponent(c,node,comp,listener,handler);
         
         // Beobachter anmelden
         if (handler instanceof ChangeListener)
            comp.addChangeListener((ChangeListener)handler);
      }
      else
         parent = super.configureComponent(c,node,parent,listener,handler);
      
      return parent;
   }
   
   /**
    * Setzt bei Bedarf die Tabtitel neu und selektiert den Tab zum ausgewählten Key,
    * falls kein Index gesetzt ist.
    *
    * @param   c Komponente
    * @param   node zugrundeliegender Baumknoten
    * @return  Ergebnis der Basisklasse
    */
   public final boolean applyAppearance(java.awt.Component c, ComponentNode node)
   {
      boolean   ret = super.applyAppearance(c,node);
      
      if (c instanceof JTabbedPane)
      {
         JTabbedPane       comp = ((JTabbedPane)c);
         
         // Each tab's component must be found in the node tree to get its display name for the
         // translated title.
         if (StringUtils.toBoolean(node.getAttribute(PropertyKey.changeable)))
            // Tabnamen übersetzen
            for (int idx = 0; idx < comp.getTabCount(); idx++)
            {
               ComponentNode tab = node.findByValue(comp.getComponentAt(idx));
               if (tab != null)
                  comp.setTitleAt(idx,ComponentNode.translate(tab.getDisplayName()));
            }   
         
         // ausgewählten Key bestimmen, falls kein Index gesetzt ist
         ComponentNode sel = (node.getAttribute(PropertyKey.selectedIndex) == null) ? 
                      node.findByKey(node.getAttribute(PropertyKey.selectedKey)) : null;

         // Selection by key happens only when no selectedIndex attribute exists; with no matching
         // key, count stays 0 and nothing changes. The child index is used as the tab index.
         int      count = (sel == null) ? 0 : node.childCount();
         for (int idx = 0; idx < count; idx++)
            if (sel.equals(node.getChild(idx)))
            {
               comp.setSelectedIndex(idx); // ausgewählten tab selektieren
               break;
            }
      }
            
      return ret;
   }

}
