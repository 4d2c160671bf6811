package unnamed;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/******************************************************************************
 * Helper that adjusts a scroll bar later on the event dispatch thread.
 *****************************************************************************/
public final class ScrollAdjuster implements Runnable
{
	/**
	 * Stores the scroll bar for the time between receipt and execution.
	 */
	private JScrollBar scrollBar;

	/**
	 * Stores the target value to set according to scroll wheel rotation.
	 */
	private final int delta;

	/**
	 * Constructs a helper class for scrolling the owner scroll pane by a small,
	 * fixed movement.
	 *
	 * @param scrollBarIn Scroll bar to adjust, if possible
	 * @param deltaIn Scroll pane movement amount
	 */
	public ScrollAdjuster(final JScrollBar scrollBarIn, final int deltaIn)
	{
		super();

		if (scrollBarIn == null)
		{
			Logger2.getInstance().reportError("need a valid scrollbar to adjust.", 4);
			this.scrollBar = null;
			this.delta = 0;
			return;
		}

		this.scrollBar = scrollBarIn;

		final BoundedRangeModel model = scrollBarIn.getModel();

		// Nothing to scroll if the extent covers the whole range
		if (model.getMinimum() + model.getExtent() == model.getMaximum())
		{
			this.delta = 0;
			return;
		}

		// Scroll against the sign of the movement
		final int multiplier = (deltaIn > 0 ? -1 : 1);
		// delta holds the absolute target value, not a step. Example: value 100, unit increment 2
		// and positive movement give 100 - 3 * max(2, 5) = 85.
		this.delta = (scrollBarIn.getValue() + (multiplier * 3 * Math.max(
			scrollBarIn.getUnitIncrement(multiplier), 5)));

		// This is posted only once a target exists; the early returns never schedule run.
		SwingUtilities.invokeLater(this);
	}

	/**
	 * Applies the target value to the scroll bar once.
	 */
	public final void run()
	{
		if (this.scrollBar != null)
		{
			this.scrollBar.setValue(this.delta);
		}

		// Cleared so that a second run does nothing.
		this.scrollBar = null;
	}
}
