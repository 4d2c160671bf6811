/*
 * Reacts to action commands from the export dialog's controls by finding the control with that
 * command's key in the shared panel and toggling related children. The export type decides the
 * layout, float, heading and Word-tab state, the layout kind decides the heading input, and the
 * global flag swaps three option groups. release() clears the panel so later events do nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;

/**
 *  This class represents the <code>java.awt.event.ActionListener</code> for the export dialog,
 *  making dynamic updates of the dialog view possible.<br>
 *
 */
public final class ExportActionListener implements ActionListener, ActionHandler2 {
  
  private ComponentNode panel;
  
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public final void actionPerformed(ActionEvent e) {
    // A null event or a released listener gives no command, so no branch runs.
    String cmd = (e==null||panel==null)?null:e.getActionCommand();
    ComponentNode comp = cmd==null?null:panel.findByKey(cmd);
    if (comp!=null&&"DlType00".equals(cmd)) {
      comp.isValid();
      Object value = comp.getValue();
      NamedKey type = value instanceof NamedKey?(NamedKey)value:null;
      panel.setChildActive("DlLayou00",ExportConfig.htmlType.equals(type));
      ExportAction.updateExtension(panel.findByKey("DlExpoF00"),comp,panel);
      // Word export: toggles the float and heading options and the Word tab
      boolean isTextOut = ExportConfig.wordType.equals(type);
      panel.setChildState("DlFloat00", !isTextOut);
      panel.setChildState("M3Heads00", !isTextOut);
      ComponentNode m = panel.findByKey("M1Expor00");
      ComponentNode w = m==null?null:m.findByKey("DlWordA00");
      Component tabbedPane = w==null?null:m.getComponent2();
      // The XOR means the tab changes only when the stored visible flag differs from the wanted
      // state, so repeated events never add a second Word tab or remove another tab.
      if (w!=null && (StringUtils.toBoolean(w.getAttribute(PropertyKey.visible))^isTextOut)
          && tabbedPane instanceof JTabbedPane)
      {
    	  JTabbedPane tabs = (JTabbedPane)tabbedPane;
    	  w.setFlag(PropertyKey.visible, isTextOut);
    	  if (isTextOut) {
    		  tabs.add(Resources.getString(w.getKey()), w.getComponent2());
    		  panel.reset();
    	  }
    	  else {
    		  // Removes the last tab, which is where the add above appends the Word tab.
    		  tabs.remove(tabs.getComponentCount()-1);
    	  }
      }
    } else if (comp!=null&&"DlLayou00".equals(cmd)) {
      comp.isValid();
      Object value = comp.getValue();
      // A value that is not a LabeledEntry gives -1, which turns the heading input off.
      int sc = value instanceof LabeledEntry?((LabeledEntry)value).getKind():-1;
      panel.setChildActive("DlHeadI00",sc==2||sc==3||sc==4);
    } else if (comp!=null&&"DlUseGl00".equals(cmd)) {
      comp.isValid();
      boolean mg = StringUtils.toBoolean(comp.getValue());
      // A true value turns the two _E options off and _EH05 on; false does the reverse.
      panel.setChildState("_E003",!mg);
      panel.setChildState("_E004",!mg);
      panel.setChildState("_EH05",mg);
      panel.reset();
    }
  }
  
  
  public final void release() {
    this.panel = null;
  }


  public ExportActionListener(ComponentNode panel) {
    super();
    this.panel = panel;
  }

}
