package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ActionDispatcher implements ActionListener, ActionHandler2 {
	private ComponentNode target;

	public ActionDispatcher(ComponentNode target) {
		super();
		this.target = target;
	}

	/**
	 * Acts only when the target's xmlParent attribute is a ListSelector: the dialog's values are
	 * read (validateTree), the selector fills the dialog again from its data (detach), and the
	 * fields show the new values (allValid).
	 */
	public final void actionPerformed(ActionEvent event) {
		if(target != null) {
			if(target.getAttributeByKey(AttributeKey.xmlParent) instanceof ListSelector) {
				target.validateTree();
				((ListSelector)target.getAttributeByKey(AttributeKey.xmlParent)).detach(target);
				target.allValid();
			}
		}
	}
	
	/**
	 * After clear, further actions are ignored.
	 */
	public final void release() {
		target = null;
	}
}
