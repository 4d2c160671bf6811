package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

// Horizontal split pane with these additions:
// - F6 (VK_F6) in the left component hands the focus to the controller's editable context
// - setDividerLocation tells the controller whether the kept side is collapsed (location < 2)
// - the first layout keeps the width of the kept side (right if keepRight, else left)

public final class ToggleSplitPane extends JSplitPane {

	public ToggleSplitPane(final int orientation, final boolean continuousLayout,
		final Component left, final Component right, final boolean keepRight, final AppWindow controller) {
		// The orientation and continuousLayout arguments are not used: the pane is always
		// horizontal with continuous layout off.
		super(JSplitPane.HORIZONTAL_SPLIT, false, left, right);
		this.keepRight = keepRight;
		this.controller = controller;
	}

	@Override
	protected final boolean processKeyBinding(final KeyStroke ks,
		final KeyEvent e, final int condition, final boolean pressed) {
		// e may be null
		final boolean isShortcut;
		// F6 is taken over only when it comes from inside the left component. If there is no
		// editable context, or on key release, normal bindings run instead.
		if (isShortcut = e != null && e.getKeyCode() == KeyEvent.VK_F6
			&& SwingUtilities.isDescendingFrom(e.getComponent(),
				super.getLeftComponent())) {
			final DialogWindow diaw = controller == null? null : controller.getContext();
			if (diaw != null && diaw.canEdit() && pressed) {
				diaw.requestWindowFocus();
				e.consume();
			} else
				return super.processKeyBinding(ks, e, condition, pressed);
		} else
			return super.processKeyBinding(ks, e, condition, pressed);
		// This is reached only when F6 was handled, so it is always true here.
		return isShortcut;
	}

	private transient boolean firstLayout = true;
	@Override
	public final void setDividerLocation(final int newLoc) {
		// The collapsed flag is reported only when the kept side has a component. Locations 0 and
		// 1 count as collapsed.
		if (controller != null) {
			if (controller != null && (keepRight?
				super.getRightComponent() : super.getLeftComponent()) != null)
				controller.setVisibleFlag(newLoc < 2);
		}
		super.setDividerLocation(newLoc);
	}

	@Override
	public final void doLayout() {
		// This runs once, after the pane has a width and both sides are set. The kept side's old
		// width is restored after the normal layout. With width 800, keepRight and a 200-wide
		// right side, the divider goes to 600.
		if (firstLayout && super.getWidth() != 0 &&
			super.getLeftComponent() != null && super.getRightComponent() != null) {
			final Component c = keepRight? super.getRightComponent()
				: super.getLeftComponent();
			if (c != null) {
				final int w = c.getWidth();
				super.doLayout();
				c.setSize(w, c.getHeight());
				// This calls super directly, so the controller is not told about the initial
				// position.
				super.setDividerLocation(keepRight? super.getWidth() -w : w);
				firstLayout = false;
			}
		} else
			super.doLayout();
	}

	private final transient boolean keepRight;
	private final transient AppWindow controller;
}
