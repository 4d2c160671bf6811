package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The listener of buttons and menu items bound to the process map tree
 * (KXMLListenerProcessMapManager): their commands go to the map tree of the window, which runs
 * them (new group or map, group texts, open, delete, refresh).
 */
public final class ProcessMapManagerListener implements ActionListener, ActionHandler2 {

	private ComponentNode node;

	private AppContext context;

	public ProcessMapManagerListener(ComponentNode node, AppContext context) {
		this.node = node;
		this.context = context;
	}

	public final void actionPerformed(ActionEvent event) {
		ComponentSet views = this.context == null ? null : this.context.getSession();
		if (event != null && views != null && views.listView != null) {
			views.listView.checkName(event.getActionCommand());
		}
	}

	public final void release() {
		this.node = null;
		this.context = null;
	}
}
