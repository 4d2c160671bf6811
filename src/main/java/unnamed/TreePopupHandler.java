package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/******************************************************************************
 * Handles the popup menu of a tree: expanding, collapsing and searching, and
 * keeps the menu items' states in line with the tree's selection.
 *****************************************************************************/
public final class TreePopupHandler implements ActionListener, KeyListener,
	MouseListener, TreeExpansionListener, TreeSelectionListener, ActionHandler2
{
	/**
	 * Used to update menu items as needed.
	 */
	private ComponentNode context;

	/**
	 * Standard tree entity to be manipulated.
	 */
	private JTree tree;

	/**
	 * Used to block menu updates during manipulations.
	 */
	private boolean suppressed = false;

	/**
	 * Finds the tree through the given popup context and listens to it.
	 *
	 * @param context The popup context
	 */
	public TreePopupHandler(final ComponentNode context)
	{
		super();

		this.context = context;
		ComponentNode context0;
		Object grandparent;

		// Find the tree from the target attribute or the parent component attribute
		if (((context0 = (this.context == null ? null : this.context.findByKey(
			this.context.getAttribute(PropertyKey.target)))) != null) ||
			((context0 = ((grandparent = (this.context == null ? null :
			this.context.getAttributeByKey(AttributeKey.componentParent))) instanceof
			ComponentNode ? (ComponentNode)grandparent : null)) != null))
		{
			// The target attribute takes priority over the component parent. When neither yields a
			// ComponentNode, grandparent still holds the raw component parent. showPopup sets that
			// to the tree itself, so the tree is then found directly.
			grandparent = context0.getComponent2();
		}

		this.tree = (grandparent instanceof JTree ? (JTree)grandparent : null);

		if (this.tree != null)
		{
			this.tree.addTreeExpansionListener(this);
			this.tree.addTreeSelectionListener(this);

			// Sets the menu flags for the current selection right away.
			this.updateMenus();
		}
	}

	/**
	 * Respond to a given menu click.
	 *
	 * @param event Event source that is to be captured
	 * @see java.awt.event.ActionListener#
	 *  actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(final ActionEvent event)
	{
		// Null is used to disable most operations
		if ((this.context == null) || (event == null) || (this.tree == null))
		{
			return;
		}

		// Suppress menu updates from expansion events
		this.suppressed = true;
		// Expansions made by the helper would each rebuild the menu flags. They are suppressed
		// here, and the flags are updated once at the end.
		final String command = event.getActionCommand();

		if ("M2Expan00".equals(command))
		{
			TreeHelper.expandOrCollapse(this.tree, this.tree.getSelectionPaths(), false, true);
		}
		else if ("M2Expan03".equals(command))
		{
			TreeHelper.expandOrCollapse(this.tree, this.tree.getSelectionPaths(), true, true);
		}
		else if ("M2Colla00".equals(command))
		{
			TreeHelper.expandOrCollapse(this.tree, this.tree.getSelectionPaths(), false, false);
		}
		else if ("M2Colla01".equals(command))
		{
			TreeHelper.expandOrCollapse(this.tree, this.tree.getSelectionPaths(), true, false);
		}
		else if ("DbSearc00".equals(command) || "DbSearc01".equals(command))
		{
			// Walk up until we find a window or dialog
			Component component = this.tree;

			while ((component != null) && !(component instanceof Window))
			{
				component = component.getParent();
			}

			// Both search commands open the same dialog. It is owned by the enclosing window, or
			// by null when the tree is in none.
			TreeHelper.showSearchDialog(new UnsupportedDecoratorDialog(component),
				this.tree);
		}

		this.updateMenus();
		this.suppressed = false;
	}

	/**
	 * Releases handles to shared objects.
	 * Nullifies any references that may uphold memory.
	 */
	public final void release()
	{
		this.context = null;

		if (this.tree != null)
		{
			this.tree.removeTreeSelectionListener(this);
			this.tree.removeTreeExpansionListener(this);
			this.tree = null;
		}
	}

	/**
	 * Displays the popup menu at the selected tree path on the popup key.
	 *
	 * @param event Key event
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public final void keyPressed(final KeyEvent event)
	{
		final TreePath path;

		// Shows the popup at the top left corner of the selected path's bounds, and only when a
		// path is selected.
		if ((event != null) && !event.isConsumed() && (PlatformHooks.getInstance().isAltCharKey(event) &&
			(event.getSource() instanceof JTree)) && ((path = ((JTree)event.
			getSource()).getSelectionPath()) != null))
		{
			final Rectangle tree = ((JTree)event.getSource()).getPathBounds(path);
			showPopup(((JTree)event.getSource()), tree.x, tree.y);
			event.consume();
		}
	}

	public final void keyReleased(final KeyEvent event0)
	{
	}

	public final void keyTyped(final KeyEvent event0)
	{
	}

	public final void mouseClicked(final MouseEvent event)
	{
	}

	public final void mouseEntered(final MouseEvent event)
	{
	}

	public final void mouseExited(final MouseEvent event)
	{
	}

	/**
	 * Displays the tree's popup menu on right clicks.
	 *
	 * @param event - provides modifiers and locations to display the menu.
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public final void mousePressed(final MouseEvent event)
	{
		// Display popup on right click (right button only)
		if ((event != null) && !event.isConsumed() && (event.getModifiers() == 4))
		{
			// The modifiers must equal 4 exactly, so a right click with any modifier key held
			// shows no popup.
			showPopup(event.getComponent(), event.getX(), event.getY());
			event.consume();
		}
	}

	public final void mouseReleased(final MouseEvent event0)
	{
	}

	/**
	 * Update menu items to have the right enabled and checked state, based
	 * on any that are currently selected.
	 *
	 * @see javax.swing.event.TreeSelectionListener#
	 *  valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public final void valueChanged(final TreeSelectionEvent event)
	{
		this.updateMenus();
	}

	/**
	 * Update menu items to have the right enabled and checked state, based
	 * on any that are currently selected.
	 */
	private void updateMenus()
	{
		// Only the first selected path decides the flags. With no selection or no tree, the flags
		// keep their last state.
		final TreePath path = (this.context == null) || (this.tree == null) ? null :
			this.tree.getSelectionPath();

		final Object node = ((path != null) && (path.getPathCount() > 0)) ?
			path.getLastPathComponent() : null;

		if (node instanceof DefaultMutableTreeNode)
		{
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node;
			final boolean isLeaf = childNode.isLeaf();

			// Allow requested expansions?
			final boolean expasOk = ((!isLeaf) && (!this.isFullyExpanded(this.tree, childNode)));
			// Expansion is offered for a non-leaf node that is not yet fully expanded.
			this.context.setChildFlags("M2Expan00", expasOk, expasOk);

			// Allow requested collapses?
			final boolean collapOk;

			// A root node allows collapsing as soon as one direct child is expanded; the loop
			// stops at the first one.
			if ((!isLeaf) && (childNode.getParent() == null))
			{
				// For the root, any expanded child allows collapsing
				boolean isExpasOkUnified = false;

				for (int x = 0; x < childNode.getChildCount(); x++)
				{
					if (isExpasOkUnified |= this.tree.isExpanded(new TreePath(
						((DefaultMutableTreeNode)childNode.getChildAt(x)).getPath())))
					{
						break;
					}
				}

				collapOk = isExpasOkUnified;
			}
			else
			{
				collapOk = (!isLeaf) && this.tree.isExpanded(path);
			}

			this.context.setChildFlags("M2Colla00", collapOk, collapOk);
		}
	}

	/**
	 * Reports whether all of the innermost non-leaf nodes below the node are
	 * expanded.
	 *
	 * @return Whether the node is fully expanded
	 */
	private boolean isFullyExpanded(final JTree tree1, final TreeNode node)
	{
		// Returns false for a null node or tree.
		boolean result = (node != null) && (tree1 != null);

		if (result)
		{
			boolean isLeaf = true;

			for (int x = 0, length = node.getChildCount(); x < length; x++)
			{
				final TreeNode child = node.getChildAt(x);

				// Only non-leaf children recurse. The first one not fully expanded ends the
				// search.
				if (!child.isLeaf())
				{
					isLeaf = false;
					result = this.isFullyExpanded(tree1, child);
				}

				if (!result)
				{
					break;
				}
			}

			// Only nodes without non-leaf children test their own expansion. JTree.isExpanded is
			// false unless every ancestor is expanded too, so this also covers the nodes above.
			// Example: for root -> A -> leaves, the result is whether A is expanded.
			if (isLeaf && (node instanceof DefaultMutableTreeNode))
			{
				result = this.tree.isExpanded(new TreePath(((DefaultMutableTreeNode)node).getPath()));
			}
		}

		return result;
	}

	/**
	 * Displays the tree popup menu.
	 *
	 * @param component Where the popup should display
	 * @param x X coordinate within the component
	 * @param y Y coordinate within the component
	 */
	private static void showPopup(final Component component, final int x, final int y)
	{
		if (component != null)
		{
			// A new popup is loaded on every call. Its component parent is the clicked component,
			// and the handler built for that popup uses it to find the tree.
			final ComponentNode popup = XmlDialogs.loadFromPath("util/xml/resources/popTree.xml");
			popup.setAttributeByKey(AttributeKey.componentParent, component);
			popup.placeAt(component, x, y);
		}
	}

	public final void treeCollapsed(final TreeExpansionEvent event)
	{
		// Skipped during menu commands, which update the flags once when they finish.
		if (!this.suppressed && (event != null))
		{
			this.updateMenus();
		}
	}

	public final void treeExpanded(final TreeExpansionEvent event)
	{
		if (!this.suppressed && (event != null))
		{
			this.updateMenus();
		}
	}
}
