/*
 * Builds the drag-enabled tree for a component description. The tree starts with an empty root
 * node, and its changeable flag comes from the changeable property. Its drop handler is taken from
 * the tableToSearch attribute when that value is a TreeNodeAcceptor.
 */
package unnamed;

import java.awt.Component;

import javax.swing.tree.DefaultMutableTreeNode;

public final class DndTreeFactory extends JTreeBuilder
{
	/** @see ComponentFactory2#createComponent */
	public Component createComponent(ComponentNode attributes)
	{
		final DraggableTree component=new DraggableTree(new DefaultMutableTreeNode(),
			StringUtils.toBoolean(attributes.getAttribute(PropertyKey.changeable)));
		component.setDropHandler(null);
		component.setDragEnabled(true);

		// Any other value, including null, leaves the handler cleared by the earlier
		// setDropHandler(null).
		Object handler=attributes.getAttributeByKey(AttributeKey.tableToSearch);
		if(handler instanceof TreeNodeAcceptor)
		{
			component.setDropHandler((TreeNodeAcceptor)handler);
		}

		return component;
	}

	/** @see ComponentFactory2#getComponentClassName */
	public String getComponentClassName()
	{
		return "DNDTree";
	}

	/** @see ComponentFactory2#getSuperClassName */
	public String getSuperClassName()
	{
		// Both name methods return the same string, so the component class and its super class are
		// reported as one name.
		return "DNDTree";
	}
}
