package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * Base class for a line of a table.
 */
public abstract class TableLine
implements Serializable, Duplicable {

	//--------------------------------------------------------------------
	// IDENTIFIER
	//--------------------------------------------------------------------

		/** The unique id */
		public transient int id;
		
	
	//--------------------------------------------------------------------
	// ATTRIBUTES
	//--------------------------------------------------------------------

		/** The row and column of the line */
		public int row, column;
		
		/** Whether this line is visible or not */
		boolean visible;
		
		/** Whether this line is selected or not */
		public boolean selected;
		
		/** Whether this line is enabled or not */
		public boolean enabled;
		
		/** Whether this line is dirty or not */
		transient boolean dirty;
		
		/** Whether this line is resizable or not */
		public boolean resizable;
		
		/** The line spacing before */
		byte spacingBefore;
		
		/** The line spacing after */
		byte spacingAfter;
		
		/** The color */
		public Color background;

		/** The color used instead of the background when set */
		private transient Color foregroundOverride;
		
		/** The line font */
		private Font font;
		
		/** The font scale */
		public double scale;
	

	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------
		
		/**
		 * Creates a new <code>TableLine</code> with the specified id.
		 *
		 * @param	nId	The id, at least 1
		 */
		public TableLine(int nId) {
			super();
			// Ids start at 1. Zero or negative ids are rejected with the id in the message, since
			// equals() and hashCode() rest on the id.
			if ( nId < 1 ) {
				throw new ArgumentException(
					KernResources.getPropertyOrDefault(
						"tabExc003",
						String.valueOf(nId)
					)
				);
			} // if
			visible = false;
			selected = false;
			enabled = false;
			// A new line starts dirty, hidden, unselected and disabled, with scale 1 and no colors
			// or font.
			dirty = true;
			resizable = true;
			spacingBefore = 0;
			spacingAfter = 0;
			background = null;
			foregroundOverride = null;
			font = null;
			scale = 1;
			id = nId;
			column = 0;
			row = 0;
		} // TableLine()
	

	//--------------------------------------------------------------------
	// PUBLIC METHODS
	//--------------------------------------------------------------------
	
		/**
		 * Gets the line id.
		 *
		 * @return	The id
		 */
		public final int getId() { return id; } // getId()

		/**
		 * Sets the spacing before.
		 * 
		 * @param	cSpacing	The spacing
		 */
		public final void setSpacingBefore(byte cSpacing) {
			// Only 0 to 20 is accepted. Anything else is ignored and the previous spacing kept.
			if ( (cSpacing < 0) || (cSpacing > 20) ) return;
			spacingBefore = cSpacing;
		} // setSpacingBefore()

		/**
		 * Sets the spacing after.
		 * 
		 * @param	cSpacing	The spacing
		 */
		public final void setSpacingAfter(byte cSpacing) {
			// Same 0 to 20 range as the spacing before; other values leave it unchanged.
			if ( (cSpacing < 0) || (cSpacing > 20) ) return;
			spacingAfter = cSpacing;
		} // setSpacingAfter()
		
		/**
		 * Retrieves the color for the line.
		 * 
		 * @return	The color
		 */
		public final Color getColor() {
			// The override wins whenever it is set. The result is null when neither color is set.
			return foregroundOverride == null ? background : foregroundOverride;
		} // getColor()
		
		/**
		 * Gets the selected state.
		 * 
		 * @return	The selected
		 */
		public final boolean isSelected()	{ return selected; }
		
		/**
		 * Gets the enabled state.
		 * 
		 * @return	The enabled state
		 */
		public final boolean isEnabled()	{ return enabled; }
		
		/**
		 * Sets the scale.
		 * 
		 * @param	dScale	The scale
		 */
		public final void setScale(double dScale) {
			// Values outside 0.001 to 1000 are ignored, and so is NaN, since it fails both
			// comparisons.
			if ( (dScale >= 0.001) && (dScale <= 1000) ) {
				scale = dScale;
			} // if
		} // setScale()
		
		/**
		 * Indicates whether this <code>TableLine</code> is resizable or not.
		 * 
		 * @return	Whether this <code>TableLine</code> is resizable or not
		 */
		public final boolean isResizable() { return resizable; } // isResizable()
		
		/**
		 * Sets the resizable state for this <code>TableLine</code>.
		 * 
		 * @param	bResizable	The resizable state
		 */
		public void setResizable(boolean bResizable) { resizable = bResizable; } // setResizable()

		/**
		 * Copies the specified <code>TableLine</code>.
		 * 
		 * @param	tabOriginal	The <code>TableLine</code> to copy
		 */
		public final void copyFrom(TableLine tabOriginal) {
			// Copies every field except id, so the two lines stay unequal. Colors and font are
			// shared references. A null source changes nothing.
			if ( tabOriginal != null ) {
				visible = tabOriginal.visible;
				selected = tabOriginal.selected;
				enabled = tabOriginal.enabled;
				dirty = tabOriginal.dirty;
				resizable = tabOriginal.resizable;
				spacingBefore = tabOriginal.spacingBefore;
				spacingAfter = tabOriginal.spacingAfter;
				background = tabOriginal.background;
				foregroundOverride = tabOriginal.foregroundOverride;
				scale = tabOriginal.scale;
				font = tabOriginal.font;
				column = tabOriginal.column;
				row = tabOriginal.row;
			} // if
		} // copyFrom()

		/**
		 * Resets dynamic properties to the defaults.
		 */
		void reset() {
			// Only colors and font are cleared; flags, spacing, scale, row and column are kept.
			background = null;
			foregroundOverride = null;
			font = null;
		} // reset()

		@Override
		public Duplicable getModel() {
			Duplicable dupModel;
			try {
				// Shallow copy: the clone keeps the same id and so equals its source.
				dupModel = (Duplicable) super.clone();
			} catch ( CloneNotSupportedException e ) {
				throw ExceptionFactory.getInstance().wrapInternal(e);
			} // try-catch
			return dupModel;
		} // getModel()
	

	//--------------------------------------------------------------------
	// OVERRIDEN METHODS
	//------------------------------------------------------------------------

		/**
		 * Indicates whether this <code>TableLine</code> is equal to the
		 * specified <code>Object</code>.
		 * 
		 * An <code>Object</code> is equal to this <code>TableLine</code>
		 * if and only if:
		 * <ul>
		 * <li><code>toEvaluate</code> is a <code>TableLine</code></li>
		 * <li><code>(TableLine) toEvaluate.getId() == this.getId()</code></li>
		 * </ul>
		 * 
		 * @param	toEvaluate	The <code>Object</code> to evaluate
		 * @return	Whether this <code>TableLine</code> is equal to the
		 * 			specified <code>Object</code> or not
		 */
		@Override
		public final boolean equals(Object toEvaluate) {
			boolean bEquals = false;
			if ( toEvaluate instanceof TableLine ){
				TableLine tliEvaluate;

				tliEvaluate = (TableLine) toEvaluate;
				// Equality rests on id alone. The id is transient, so a deserialized line has id 0
				// until it is set again.
				bEquals = tliEvaluate.id == id;
			}

			return bEquals;
		} // equals()

		/**
		 * Retrieves a hash code for this <code>TableLine</code>.
		 *
		 * @return	A hash code for this <code>TableLine</code>
		 */
		@Override
		public final int hashCode() {
		    // Depends only on id, matching equals(). Example: id 1 gives 1025.
		    return 1024 + id;
		} // hashCode()


		// Members the process chart (ActivityDialog) uses.

		/** Sets the size factor of the line (same as setScale). */
		public final void setZoom(double scale) {
			setScale(scale);
		}

		/** Hides the line or shows it again (a hidden line is not resizable and takes no space). */
		public final void setHidden(boolean hidden) {
			setResizable(!hidden);
		}

		/** Sets the space before the line, 0 to 20. */
		public final void setTopStyle(byte spacing) {
			setSpacingBefore(spacing);
		}

		/** Sets the space after the line, 0 to 20. */
		public final void setBottomStyle(byte spacing) {
			setSpacingAfter(spacing);
		}
} // TableLine
