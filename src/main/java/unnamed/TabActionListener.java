/*
 * Handles one action command in a tree of component nodes, switching export settings between HTML
 * and other output. When the command's node exists, the handler fills a blank content file name
 * and sets a group of child controls to match the output type. It then updates the file extension,
 * adds or removes one tab, clears a panel's preferred size and resets the owner. After release,
 * the listener does nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public final class TabActionListener implements ActionListener, ActionHandler2 {

    public TabActionListener(ComponentNode node) {
        owner = node;
    }

    @Override
	public final void actionPerformed(ActionEvent actionevent) {
        // A null event or a released listener gives no command, so nothing happens.
        String command = actionevent == null || owner == null ? null : actionevent.getActionCommand();
        ComponentNode node = command == null ? null : owner.findByKey(command);
        if(node != null && "_ME104".equals(command))
        {
            node.isValid();
            ComponentNode contentNode = owner.findByKey("DlConte03");
            boolean html = ExportConfig.htmlType.equals(node.getValue());
            // This runs only for HTML output with a blank content field. The field gets the
            // sanitized KrConte00 resource text plus .html as a default name.
            if(html && contentNode != null && contentNode.isValid() && StringUtils.isBlank(StringUtils.toStringOrEmpty(contentNode.getValue())))
            {
                contentNode.setStringValue(new StringBuffer(StringUtils.sanitizeFileName(Resources.getString("KrConte00"))).append(".html").toString());
                contentNode.isEditable();
            }
            // Each of these children receives the html value, so they follow the chosen output
            // type whichever way it switches.
            owner.setChildFlags("DlConte03", html, html);
            owner.setChildFlags("DlExpoF01", html, html);
            owner.setChildState("DlConte00", html);
            owner.setChildState("_ME014", html);
            owner.setChildState("DlConte02", html);
            owner.setChildState("_ME015", html);
            owner.setChildState("DlFloat00", html);
            owner.setChildState("M3Heads00", html);
            ComponentNode exportNode = owner.findByKey("DlExpoF00");
            if(exportNode != null)
                ExportAction.updateExtension(exportNode, node, owner);
            ComponentNode tabsNode = owner.findByKey("_ME000");
            ComponentNode wordNode = tabsNode == null ? null : tabsNode.findByKey("DlWordA00");
            // The pane comes from tabsNode, not wordNode; wordNode only has to exist.
            Component component = wordNode == null ? null : tabsNode.getComponent2();
            // the DlWordA00 tab is kept in the pane only while the output is not HTML
            if((wordNode != null) && StringUtils.toBoolean(wordNode.getAttribute(PropertyKey.visible)) ^ !html && (component instanceof JTabbedPane))
            {
                // The XOR is true only when the stored visibility disagrees with !html, so the tab
                // moves only on a real change. Removal takes the pane's last tab.
                JTabbedPane jtabbedpane = (JTabbedPane)component;
                wordNode.setFlag(PropertyKey.visible, !html);
                if(html)
                    jtabbedpane.remove(jtabbedpane.getComponentCount() - 1);
                else
                    jtabbedpane.add(Resources.getString(wordNode.getKey()), wordNode.getComponent2());
            }
            ComponentNode panelNode = owner.findByKey("_ME011");
            Component component1 = panelNode == null ? null : panelNode.getComponent2();
            if(component1 instanceof JComponent)
            {
                JComponent jcomponent = (JComponent)component1;
                // A null preferred size makes Swing compute it again from the panel's current
                // contents.
                jcomponent.setPreferredSize(null);
            }
            owner.reset();
        }
    }

    @Override
	public final void release() {
        // With owner cleared, the null check in actionPerformed turns every later event into a
        // no-op.
        owner = null;
    }

    private ComponentNode owner;
}
