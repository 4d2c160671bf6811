/*
 * Menu item panel holding a horizontal split pane: the left side is a view chosen by priority, and
 * the right side is whatever component build is given. Lifecycle calls go to the view: start opens
 * it, stop closes it, a selection refreshes it, and closing asks it first. release removes the
 * view's menu, re-enables the view and drops the pane. After that, the methods that check for a
 * null view fall back to defaults.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JSplitPane;

public final class SplitViewPanel extends BaseMenuItem implements FieldEditor {
	
	private JSplitPane splitWnd;
	public EditorView view;
	public Priority viewType;
	
	public SplitViewPanel(Priority priority, AppContext context) throws InstantiationException, ServiceException {
		super("", context);
		// Priorities ONE to FOUR each pick their own view; any other value, including null, gets a
		// process tree view that wraps a document view.
		if (Priority.ONE.equals(priority))
			view = new DocumentView(this, context);
		else if (Priority.TWO.equals(priority))
			view = new ParticipantView(this, context);
		else if (Priority.THREE.equals(priority))
			view = new ResourceManagerView(this, context);
		else if (Priority.FOUR.equals(priority))
			view = new KeyFigureController(this, context);
		else
			view = new ProcessTreeView(this, new DocumentView(this, context), context);
		
		viewType = priority;
		view.setActive(false);
		view.selectIndex(0);
		// The right side starts empty until build fills it.
		splitWnd = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view.getComponent(), null);
		super.setComponentText(splitWnd, BorderLayout.CENTER);
		super.setTitle(Resources.getString(view.getTitle()));
	}
	
	/**
	 * Null empties the right side and hides the divider. Otherwise focus moves from the old to the
	 * new right component, and the divider leaves the new one its preferred width: a pane 800 wide
	 * with a preferred width of 200 and a divider of 10 gives location 589.
	 */
	public final void build(ComponentNode node, AppContext context) {
		if (splitWnd != null) {
			Component comp = node == null ? null : node.getComponent2();
			super.swapFocus(splitWnd.getRightComponent(), comp);
			splitWnd.setRightComponent(comp);
			if (comp == null)
				splitWnd.setDividerSize(0);
			else {
				splitWnd.setDividerSize(10);
				splitWnd.setDividerLocation(splitWnd.getWidth() - comp.getPreferredSize().width - splitWnd.getDividerSize() - 1);
			}
		}
	}
	
	public final void onSelect() {
		if (view != null)
			view.refresh();
	}
	
	public final boolean isEnabled3() {
		return false;
	}
	
	public final void onDataChanged(Object data) {
		super.onDataChanged(data);
		// The view is reset only while the panel is not active.
		if (!active && view != null)
			view.reset();
	}
	
	public final void recreateWindow() {
		super.recreateWindow();
		// The pane is put back into the recreated window before the window is packed.
		if (splitWnd != null)
			super.setComponentText(splitWnd, BorderLayout.CENTER);
		super.packWindow();
	}
	
	public final void onStart() {
		super.onStart();
		view.open();
	}
	
	public final void onStop() {
		super.onStop();
		if (view != null)
			view.close();
	}
	
	public final void build(ComponentNode node, AppContext context, Object arg) {}
	
	public final boolean tryClose() {
		// The view can refuse to close, and the parent is asked only after the view has agreed.
		if (view != null && !view.setEnabled(false))
			return false;
		if (!super.tryClose())
			return false;
		return true;
	}
	
	public final Component getComponent() {
		return splitWnd == null ? null : splitWnd.getRightComponent();
	}
	
	public final void release() {
		// The view's menu is removed and the view is re-enabled before the reference is dropped.
		if (view != null) {
			MainWindow.removeMenu(view.getContext());
			view.setEnabled(true);
			view = null;
		}
		splitWnd = null;
		viewType = null;
		super.release();
	}
	
	public final String getHelpId() {
		if (view == null)
			return null;
		return view.getText();
	}
	
	public final String getText() {
		if (view == null)
			return null;
		return view.getLabel();
	}
	
	protected final void onResize(int width, int height) {
		// keep the width of the right component, the left one takes the rest
		int w = splitWnd.getRightComponent() == null ? -1 : splitWnd.getRightComponent().getWidth();
		if (w == 0)
			w = splitWnd.getRightComponent().getPreferredSize().width;
		
		if (w > -1)
			splitWnd.setDividerLocation(Math.max(50, width - w - splitWnd.getDividerSize() - 1));
	}
	
	public final boolean isEnabled2() {
		if (view == null || !view.isReady())
			return false;
		return true;
	}
	
	public final int getState() {
		return view == null ? 0 : 1;
	}
	
	/**
	 * Commands prefixed with the hash code of <code>this.view</code> are passed to the view,
	 * all others to the parent.
	 * 
	 * @param name <code>String</code>
	 */
	public final void handleUnknownCommand(String name) {
		if (view == null || name == null) {
			super.handleUnknownCommand(name);
			return;
		}
		String param = String.valueOf(view.hashCode());
		
		// For example, with a view hash of 12345, the command "12345open" reaches checkName as
		// "open"; if the view does not accept it, the parent gets the full name.
		if (!name.startsWith(param) || !view.checkName(name.substring(param.length())))
			super.handleUnknownCommand(name);
	}
	
	public final ComponentNode getChild(int index) {
		ComponentNode obj = null;
		// Registers the view's node in a new ComponentRegistry and returns the view's context, or
		// null once the view has been released.
		if (this.view != null) {
			this.view.insertNode(new ComponentRegistry(), "M1Undo00", true);
			obj = this.view.getContext();
		}
		return obj;
	}
}
