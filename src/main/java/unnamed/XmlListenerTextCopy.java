package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.JTextComponent;

//action-handler to copy the content of the target text-component to clipboard
public final class XmlListenerTextCopy implements ActionListener,
		ActionHandler2
{
	public ComponentNode node;

	public XmlListenerTextCopy()
	{
		this(null);
	}

	//creates a new instance
	public XmlListenerTextCopy(ComponentNode d)
	{
		//initialize super
		super();

		node = d;
	}

	//action-handler for contextual events
	public final void actionPerformed(ActionEvent event)
	{
		if (event == null || node == null)
			return;

		//obtain the source-component using the event, first locally, then from the target
		ComponentNode control = node.findByValue(event.getSource());
		if (control == null && node.getTarget() != null)
			control = node.getTarget().findByValue(event.getSource());

		//lookup the target component of the source and check that it is a text-component
		final ComponentNode target = (control == null ? null :
				node.findByKey(control.getAttribute(PropertyKey.target)));
		if (target == null || !(target.getComponent2() instanceof JTextComponent))
			return;

		//select all text and copy to the clipboard
		JTextComponent text = (JTextComponent) target.getComponent2();
		text.selectAll();
		PlatformHooks.getInstance().copySelection(text);
	}

	//optional destroy
	public final void release()
	{
		node = null;
	}
}
