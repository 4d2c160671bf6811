package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public final class ViewHandler implements ActionListener,
		ComponentListener, ActionHandler2
{
	private ComponentNode node;

	//creates a new instance
	public ViewHandler(ComponentNode node)
	{
		super();

		this.node = node;
	}

	//action-handler for contextual events
	public final void actionPerformed(ActionEvent event)
	{
		String key = (event == null || node == null ? null : event.getActionCommand());
		if (key == null)
			return;

		//handle export
		if ("M1Expor00".equals(key))
		{
			//obtain the parent handler and pass the view to it
			Object ov = node.getAttributeByKey(AttributeKey.xmlParent);
			if (ov instanceof ComponentHandler)
			{
				//export the document
				final ComponentHandler parent = (ComponentHandler) ov;
				final DocumentTabs view = (DocumentTabs) node.getChildValue("_EV001");
				parent.handle(view, node);
				node.setIndex(1);
			}
		}
		else if ("M2EView00".equals(key))
			node.reset();
		//fix page-panel-view
		else if ("M2FixPF00".equals(key))
		{
			final DocumentTabs view = (DocumentTabs) node.getChildValue("_EV001");
			for (int n = 0; n < view.getConnectorCount(); n++)
				view.getConnector(n).updateRoute();
			//refresh the view
			view.refresh();
		}
	}

	//component-listeners dummy
	public final void componentHidden(ComponentEvent event)
	{
	}

	public final void componentMoved(ComponentEvent event)
	{
	}

	//activates the view-reset when the size differs from 800x600
	public final void componentResized(ComponentEvent event)
	{
		Component view = (node == null || event == null ? null : event.getComponent());
		ComponentNode root = (view == null ? null : node.getTarget());
		if (root != null)
			root.setChildActive("M2EView00", (view.getWidth() != 800 || view.getHeight() != 600));
	}

	public final void componentShown(ComponentEvent event)
	{
	}

	//optional destroy
	public final void release()
	{
		node = null;
	}
}
