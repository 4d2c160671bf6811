/*
 * Switches a context menu between two alternative subtrees of a component tree. The constructor
 * reads the boolean child value "DlConte02" and, when it is true, deactivates the "_ME014" subtree
 * and activates "DlExpMa11" and "DlExpMa12". Each non-null action command then activates one of
 * "_ME014" and "_ME015" and deactivates the other. After release drops root, later events are
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ContextMenuListener implements ActionListener, ActionHandler2 
{
    private ComponentNode root;

    /**
     * Creates a new ContextMenuListener object.
     * 
     * @param root the root component node
     */
    public ContextMenuListener(ComponentNode root)
    {
        this.root = root;

        if (StringUtils.toBoolean(root.getChildValue("DlConte02")))
        {

            ComponentNode node002 = root.findByKey("_ME014");

            if (node002 != null)
            {
                node002.setActiveRecursive(false);
            }

            root.setChildActive("DlExpMa11", true);
            root.setChildActive("DlExpMa12", true);
        }
    }

    /**
     * Switches between the two menus for the chosen command.
     * 
     * @param e the event to handle
     */
    public final void actionPerformed(ActionEvent e)
    {
        String commandPrefix;

        Object o = root;
        if (o == null || e == null)
        {
            commandPrefix = null;
        }
        else
        {
            commandPrefix = e.getActionCommand();
        }
        if ((commandPrefix != null))
        {
            // Only the command "DlConte00" activates "_ME014"; any other command activates
            // "_ME015" instead. In both cases "DlExpMa13" under "_ME015" is then switched off.
            boolean toggleValue = "DlConte00".equals(commandPrefix);

            ComponentNode formattingNode;
            ComponentNode dataEditingNode;

            (formattingNode = root.findByKey("_ME014")).setActiveRecursive(toggleValue);
            (dataEditingNode = root.findByKey("_ME015")).setActiveRecursive(!toggleValue);
            dataEditingNode.setChildActive("DlExpMa13", false);
        }
    }

    public final void release()
    {
        root = null;
    }
}
