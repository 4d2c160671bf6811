/*
 * Toggles, hides or shows a target component when a source component fires an action or when
 * Enter, Up or Down is released on it, and then adapts the container around the target. The shared
 * ComponentNode context maps the source component to its node. That node's target attribute names
 * the component to show, and its optional toggle attribute names the container to adjust. Without
 * a toggle component, the nearest JViewport, Window or JSplitPane at or above the target is used.
 * A window is packed, a split pane's divider is moved to fit the target's branch, and a viewport
 * is scrolled so the range from the source to the end of the target becomes visible. Once
 * release() has cleared the context, events have no effect.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSplitPane;
import javax.swing.JViewport;

/**
 * Blendet eine Zielkomponente ein oder aus und bringt sie in einem ScrollPane,
 * Fenster oder SplitPane zur Anzeige, wenn eine andere Komponente (z.B. ein Button)
 * betätigt wird.
 */
public final class ComponentScrollListener implements ActionListener,KeyListener,ActionHandler2
{
   /** XML Component Handler */
   private ComponentNode context;
   
   /**
    * Konstruktor.   
    *
    * @param    node XML Component Handler.
    */
   public ComponentScrollListener(ComponentNode node)
   {
      // The node is the lookup root for every later findByValue/findByKey call, so a null node
      // makes the listener do nothing.
      context = node;
   }
   
   // (non-Javadoc)
   // @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   public final void actionPerformed(ActionEvent evt)
   {
      // A mouse or button action always uses mode 0 and flips the current visibility.
      if (evt != null)
         scrollToComponent(evt.getSource(),0);
   }

   // (non-Javadoc)
   // @see unnamed.ActionHandler2#clear()
   public final void release()
   {
      // After this, scrollToComponent finds no node and returns without touching any component.
      context = null;
   }
   
   // (non-Javadoc)
   // @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   public final void keyPressed(KeyEvent evt) {}

   // (non-Javadoc)
   // @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   public final void keyReleased(KeyEvent evt)
   {
      // Already consumed events are ignored, and each handled key consumes its event, so one key
      // release causes at most one toggle among listeners that check isConsumed.
      if (evt != null && !evt.isConsumed())
      {
         if (evt.getKeyCode() == KeyEvent.VK_ENTER)
         {
            scrollToComponent(evt.getSource(),0);
            evt.consume();
         }
         else if  (evt.getKeyCode() == KeyEvent.VK_UP)
         {
            // Up forces hiding (mode 1) and Down forces showing (mode 2), whatever the current
            // state.
            scrollToComponent(evt.getSource(),1);
            evt.consume();
         }
         else if (evt.getKeyCode() == KeyEvent.VK_DOWN) 
         {
            scrollToComponent(evt.getSource(),2);
            evt.consume();
         }
      }
   }

   // (non-Javadoc)
   // @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   public final void keyTyped(KeyEvent evt) {}

   /**
    * Schaltet die Zielkomponente zur auslösenden Komponente um und passt
    * den umgebenden Container an.
    * 
    * @param   obj auslösende Komponente
    * @param   mode 0: Sichtbarkeit umschalten,
    *          1: ausblenden,
    *          2: einblenden
    */
   private void scrollToComponent(Object obj,int mode)
   {
      // Komponenten bestimmen
      ComponentNode node = (context == null || obj == null) ? null : context.findByValue(obj);
      
      // dsp stays null unless the source node names an existing toggle node; that node's component
      // then replaces the ancestor search below.
      java.awt.Component dsp = null;
      
      if (node != null)
      {
         ComponentNode toggle = context.findByKey(node.getAttribute(PropertyKey.toggle));

         dsp = (toggle == null) ? null : toggle.getComponent2();
         // From here on, node holds the target node rather than the source node, and setVisible is
         // called on it.
         node = context.findByKey(node.getAttribute(PropertyKey.target));
      }
     
      // trg is null when the source is unknown, has no target attribute, or the target node has no
      // component; in that case nothing changes.
      java.awt.Component trg = (node == null) ? null : node.getComponent2();   
      if (trg != null)
      {
         // umschalten oder setzen
         if (mode == 0)
            node.setVisible(!trg.isVisible());
         else
            node.setVisible(mode == 2);

         // finde closest parent is a viewport, window or splitpane
         if (dsp == null)
         {
            // The walk starts at the target itself. If no viewport, window or split pane is found,
            // dsp ends as null, and only the visibility changes.
            dsp = trg;
            
            while (dsp != null && !(dsp instanceof JViewport) && !(dsp instanceof Window) && !(dsp instanceof JSplitPane))
               dsp = dsp.getParent();
         }
         
         // Fenster anpassen
         if (dsp instanceof Window)
         {
            // A visible target, or a root with noMinimumSize set, just packs. Otherwise the window
            // may need to shrink, so every MinimumSizeEnforcer listener has its minimum cleared
            // before pack and set to the packed size afterwards.
            if (trg.isVisible() || StringUtils.toBoolean(node.getRoot().getAttribute(PropertyKey.noMinimumSize)))
               ((Window)dsp).pack();
            else
            {
               // Minimalgröße während des Packens aufheben und danach neu setzen
               java.util.EventListener[] beobachter = dsp.getListeners(componentListenerClass != null ? componentListenerClass : (componentListenerClass = loadClass("java.awt.event.ComponentListener")));

               // A null listener array is treated as empty, so both loops are skipped.
               int count = (beobachter == null) ? 0 : beobachter.length;
               for (int idx = 0; idx < count; idx++)
                  if (beobachter[idx] instanceof MinimumSizeEnforcer)
                  {
                     MinimumSizeEnforcer enforcer = (MinimumSizeEnforcer)beobachter[idx];
                     
                     enforcer.minimumSize = null;
                  }
               
               ((Window)dsp).pack();
               
               for (int idx = 0; idx < count; idx++)
                  if (beobachter[idx] instanceof MinimumSizeEnforcer)
                  {
                     MinimumSizeEnforcer enforcer = (MinimumSizeEnforcer)beobachter[idx];
                     
                     // The freshly packed size becomes the new minimum, which keeps the window
                     // from being dragged back smaller than its hidden-target layout.
                     enforcer.minimumSize = dsp.getSize();
                  }
            }
         }
         else if (dsp instanceof JSplitPane)
         {
            JSplitPane  comp = (JSplitPane)dsp;
            // The split pane's own node lets the loop find which direct child branch contains the
            // target.
            ComponentNode sptree = context.findByValue(dsp); // Knoten der Splitpane
            // The top component is the fallback when no child branch contains the target.
            java.awt.Component m  = comp.getTopComponent();
      
            if (sptree != null)
            {
               for (int idx = 0; idx < sptree.childCount(); idx++)
               {
                  ComponentNode  child = sptree.getChild(idx);
                  
                  if (child.findByValue(trg) != null)
                  {
                     m = child.getComponent2();
                     break;
                  }
               }
            }
            
            // Preferred width for a horizontal split and preferred height for a vertical one.
            int size = (m == null) ? comp.getDividerLocation() : ((comp.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? 
                        m.getPreferredSize().width : m.getPreferredSize().height);

            // For the top side, the divider sits at the branch's preferred size. For the other
            // side, it leaves that size at the far end. Example: pane height 400, preferred height
            // 100, divider size 5 gives a location of 400 - 100 - 5 = 295.
            size = (m == null) ? comp.getDividerLocation() : ((m == comp.getTopComponent()) ?  size :
                                   ((comp.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? dsp.getWidth() : dsp.getHeight()) - size - comp.getDividerSize());
            comp.setDividerLocation(size);
         }
         else if (trg.isVisible() && dsp instanceof JViewport)
         {
            JViewport   comp = (JViewport)dsp;
            
            // Position der Zielkomponente relativ zur View bestimmen
            java.awt.Component pt = trg;
            // Offsets are summed up to the direct child of the viewport's view, so pos ends in
            // view coordinates.
            java.awt.Point   pos = trg.getLocation();
            
            while  (pt.getParent() != null && pt.getParent() != comp.getView())
            {
               pt = pt.getParent();
               pos.translate(pt.getX(),pt.getY());
            }

            java.awt.Point     p;
            if (obj instanceof java.awt.Component)
            {
               // Position der auslösenden Komponente relativ zur View bestimmen
               java.awt.Component c = (java.awt.Component)obj;
               // The source position is translated the same way. A non-component source falls back
               // to pos, so the range then starts at the target.
               p = c.getLocation();
               
               while (c.getParent() != null && c.getParent() != comp.getView())
               {
                  c = c.getParent();                  
                  p.translate(c.getX(),c.getY());
               }            
            }
            else
               p = pos;
            
            // View vergrößern
            comp.getView().setSize(comp.getView().getWidth(),comp.getView().getHeight()+
                           trg.getPreferredSize().height-trg.getHeight());
            
            // Bereich von der auslösenden Komponente bis zum Ende der Zielkomponente
            java.awt.Rectangle val = new java.awt.Rectangle(p.x,p.y,
                                 pos.x+trg.getWidth()-p.x,pos.y+trg.getPreferredSize().height-p.y);

            // The range uses the target's preferred height because the target's actual height may
            // still be the hidden size before layout.
            boolean visible = comp.getViewRect().contains(val);
            
            // When the range fits in the viewport, the view is shifted so the range's bottom meets
            // the viewport's bottom. Example: val.y 50, height 100, view height 120 gives p.y 30.
            // A taller range keeps the source at the top.
            if (!visible && comp.getViewRect().height > val.height)
               p.y = val.y+val.height-comp.getViewRect().height;
            
            if (!visible)
            {
               // Scrolling happens only when part of the range is out of view.
               comp.setViewPosition(p);
            }
         }
      }
   }
   
   /** cached class */
   private static Class componentListenerClass = null;
   
   /**
    * Loads the class with the given name
    *
    * @param classname to be resolved
    * @return loaded class
    */
   private static Class loadClass(String classname)
   {
      // Resolves a class by name for the cached lookup above.
      Class clazz = null;
   
      try
      {
         clazz = Class.forName(classname);
      }
      catch (ClassNotFoundException ex)
      {
         // A missing class is turned into an Error, so callers need no checked exception.
         throw new NoClassDefFoundError(ex.getMessage());
      }
      
      return clazz;
   }
}
