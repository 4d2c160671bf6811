package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * Display attributes that are mirrored into a TableObject peer. Most setters call the peer, so it
 * must exist: the constructor creates it through rebuild() and release() removes it.
 */
public abstract class StyledComponent
implements DiagramElement, Serializable, Duplicable {

	/** Primary color. */
	public Color foreground;

	Color background;

	/** Secondary color, used together with the outline for the 3D effect. */
	Color shadow;

	Color outline;

	/**
	* Foreground color. Used to define caption/text color. If <tt>null</tt>,
	* <tt>Color.black</tt> is used.
	*/
	public Color textColor;

	public Font font;

	/** Scale used to compute the font size. */
	transient double zoomY;

	transient double zoomX;

	/** The label, or the caption. */
	public String caption;

	public String text;

	/** The description text. */
	transient String tooltip;

	public transient TableObject peer;

	/** The user data placeholder. */
	public transient Object userData;

	byte fillStyle= 0;

	byte layer= 5;

	byte sourceIndex= 0;

	/** Flag that the component has to be redrawn. */
	transient boolean dirty;

	public byte displayMode= 1;

	private byte lineStyle= 0;

	public byte textAlign= 0;

	private float[] values= null;

	public StyledComponent(final Color fg, final Font fontRef) {
		super();
		// Both zooms start at 1.0, so setFont keeps the font's own size.
		this.zoomX= this.zoomY= 1.0D;
		if (fontRef == null) {
			this.font= KernResources.defaultFont;
			Logger2.getInstance().reportError("NULL-font while creating a component. Using default font.", 4);
		} else {
			this.font= fontRef;
		}
		this.text= "";
		this.caption= (String)(this.tooltip= (String)(this.userData= null));
		this.foreground= fg;
		this.background=  (this.textColor= (this.shadow= (this.outline= null)));
		// rebuild() comes last because it reads every field set above.
		rebuild();
	}

	/**
	 * The zooms are transient: a component read from a table file starts at 1.0 as a new one,
	 * so its font keeps its size.
	 */
	private void readObject(final java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.zoomX= this.zoomY= 1.0D;
	}

	public final void setFillStyle(final byte id) {
		if (this.fillStyle != id) {
			this.fillStyle= id;
			if ((this.fillStyle > 0) && (this.outline != null)) {
				// The 3D effect is set up only with a positive fill style and an outline; shadow
				// may still be null.
				peer.init3D(this.fillStyle, this.outline, this.shadow);
			}
			this.dirty= true;
		}
	}

	public final byte getAlignment() {
		return this.layer;
	}

	/**
	* Sets the layer; a layer of 0 is drawn as layer 5.
	* @param layer the new layer, between 0 and 9.
	*/
	public final void setLayer(final byte layer) {
		// Layers that are unchanged or outside 0..9 are ignored. The peer receives layer 0 as 5.
		if ((this.layer != layer) && (layer >= 0) && (layer <= 9)) {
			this.layer= layer;
			peer.setAlignment((this.layer == 0) ? (byte)5 : this.layer);
			this.dirty= true;
		}
	}

	public final Color getColor() {
		return this.foreground;
	}

	/**
	* Sets the main color.
	*/
	public void setForeground(final Color main) {
		this.foreground= main;
		peer.updateColors(false, this.foreground);
		this.dirty= true;
	}

	public final Font getFont() {
		return this.font;
	}

	public final void setFont(final Font font) {
		if (font != null) {
			this.font= font;
			peer.setFont(new Font(this.font.getFamily(),
				this.font.getStyle(), (int)(this.zoomY* this.font.getSize())));
			peer.setText(this.text);
			this.dirty= true;
		}
	}

	public final String getLabel() {
		return this.caption;
	}

	/**
	* Sets a new background color.
	*/
	public final void setBackground(final Color bgColor) {
		this.background= bgColor;
		// A null background leaves the peer's previous color in place.
		if (this.background != null) {
			peer.setForeColor(this.background);
		}
		this.dirty= true;
	}

	/**
	* Sets the color used to paint the caption.
	*/
	public final void setTextColor(final Color caption) {
		this.textColor= caption;
		peer.setTextColor((caption== null) ? Color.black : caption);
		this.dirty= true;
	}

	public final String getTooltip() {
		return this.tooltip;
	}

	public final void setTooltip(final String s) {
		this.tooltip= s;
		TableObject bp = peer;
				boolean bl = (s != null) && (s.length() > 0);
		bp.textLayout.setLinkMode(bl);
	}

	public final void setTextAlign(final byte align) {
		if (this.textAlign != align) {
			this.textAlign= align;
			peer.setVAlignment(this.textAlign);
			this.dirty= true;
		}
	}

	public final void setShadow(final Color col) {
		this.shadow= col;
		if ((this.fillStyle > 0) && (this.outline != null)) {
			peer.init3D(this.fillStyle, this.outline, this.shadow);
		}
		this.dirty= true;
	}

	public final void setDisplayMode(final byte mode) {
		// Modes outside 1..20 are ignored. A sourceIndex of -1 derives the pattern from values
		// alone.
		if ((mode > 0) && (mode <= 20)) {
			this.displayMode= mode;
			TableObject bp = peer;
						Object o = GuiPlatform.getInstance().createDashStroke(((this.sourceIndex== -1) ? (Object) null : GuiPlatform.getInstance().getStroke(this.sourceIndex)), mode, this.values);
			bp.overlay = o;
			this.dirty= true;
		}
	}

	public final void setOutline(final Color outlineCol) {
		this.outline= outlineCol;
		if ((this.fillStyle > 0) && (this.outline != null)) {
			peer.init3D(this.fillStyle, this.outline, this.shadow);
		}
		this.dirty= true;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(final String s) {
		if (!StringUtils.isSameOrEmpty(this.text, s)) {
			this.text= s;
			peer.setText(this.text);
			this.dirty= true;
		}
	}

	/**
	 * A source index of -1 with values gets its own cloned array. Indices 0..6 take a platform
	 * pattern, derived unless the display mode is 1. Any other index leaves this component's
	 * pattern as it was.
	 */
	protected final void copyFrom(final StyledComponent src) {
		if (src != null) {
			this.fillStyle= src.fillStyle;
			setLayer(src.layer);
			this.displayMode= src.displayMode;
			final StyledComponent dest= this;
			byte sourceID= src.sourceIndex;
					if (sourceID == -1) {
						float[] data= src.values;
						if (data != null) {
							dest.sourceIndex= -1;
							dest.values= (float[])data.clone();

							TableObject bp = dest.peer;
										Object o = GuiPlatform.getInstance().createDashStroke(null, dest.displayMode, dest.values);
							bp.overlay = o;
							dest.dirty= true;
						}
					} else {
						 if ((sourceID >= 0) && (sourceID < 7)) {
							dest.sourceIndex= sourceID;
							dest.values= null;

							Object o = GuiPlatform.getInstance().getStroke(dest.sourceIndex);
									if (dest.displayMode != 1) {
										o = GuiPlatform.getInstance().createDashStroke(o, dest.displayMode, null);
									}

									TableObject bp = dest.peer;
													Object o2 = o;
							bp.overlay = o2;
							dest.dirty= true;
						}
					}

					setForeground(src.foreground);
					setBackground(src.background);
					setTextColor(src.textColor);
					this.shadow= src.shadow;
					this.outline= src.outline;
					// Both zooms take src.zoomY; setFont runs afterwards so the copied zoom sizes
					// the font.
					this.zoomY= this.zoomX= src.zoomY;
					setFont(src.font);
					setText(src.text);
					setTooltip(src.tooltip);
					this.caption= src.caption;
					this.userData= src.userData;
					this.dirty= true;
				}
	}

	/**
	 * After this call both components use one peer, which points back at this one, so equals
	 * reports them as equal.
	 */
	protected final void shareFrom(final StyledComponent src) {
		if (src != null) {
			this.peer= src.peer;
			peer.setTable(this);
			copyFrom(src);
		}
	}

	public final void setLineStyle(final byte horAlign) {
		if (this.lineStyle != horAlign) {
			this.lineStyle= horAlign;
			peer.setHAlignment(horAlign);
		}
	}

	public final void setScaleX(final double p) {
		// Non-positive values, and values close to the current one, are ignored. Only zoomY
		// affects the font.
		if ((p > 0) && (!StringUtils.isNearlyEqual(this.zoomX, p))) {
			this.zoomX= p;
			this.dirty= true;
		}
	}

	/**
	* Sets the scale used to compute the font size.
	*/
	public final void setScaleY(final double scale) {
		if (scale > 0) {
			this.zoomY= scale;
			// Applying the font again makes the peer's font size follow the new scale.
			setFont(this.font);
		}
	}

	/**
	 * Afterwards any setter that reaches the peer throws NullPointerException until rebuild()
	 * runs.
	 */
	void release() {
		this.text= (this.caption= this.tooltip= null);
		this.userData= (this.values= null);
		this.foreground= (this.background= (this.shadow= (this.outline= (this.textColor= null))));
		this.font= null;
		this.peer= null;
	}

	/**
	 * Creates a new peer and replays every stored attribute into it. A null background or text
	 * color keeps the peer's own default.
	 */
	public final void rebuild() {
		this.dirty= true;

		this.peer= new TableObject(this, this.font);
		peer.setAlignment((this.layer == 0) ? (byte)5 : this.layer);
		peer.updateColors(false, this.foreground);

		Object o = null;
		if (this.values == null) {
			o = GuiPlatform.getInstance().getStroke(this.sourceIndex);
					if (this.displayMode != 1) {
						o = GuiPlatform.getInstance().createDashStroke(o, this.displayMode, null);
					}
		} else {
			o = GuiPlatform.getInstance().createDashStroke(null, this.displayMode, this.values);
		}

		TableObject bp = peer;
				Object o2 = o;
		bp.overlay = o2;

		peer.setVAlignment(this.textAlign);

		peer.setFont(this.font);
		peer.setText(this.text);
		peer.setHAlignment(this.lineStyle);

		if (this.background != null) {
			peer.setForeColor(this.background);
		}

		if (this.textColor != null) {
			peer.setTextColor(this.textColor);
		}
	}

	/**
	* 
	* @return the clone of this component.
	*/
	public Duplicable getModel() {
		try {
			return (Duplicable)super.clone();
		} catch (final CloneNotSupportedException  ce) {
			throw ExceptionFactory.getInstance().wrapInternal(ce);
		}
	}

	/**
	* Compares the current component with the component referred to
	* by the passed reference.
	* Two components are equal if both share the same peer; the peers
	* are compared using the <tt>==</tt>-operator.
	*
	* @param secondOne the other component.
	* @return whether both components share the same peer.
	*/
	public boolean equals(final Object secondOne) {
		// Equality is peer identity, so two released components (both peers null) are equal;
		// hashCode returns 0 for them, which keeps it consistent.
		if (secondOne instanceof StyledComponent) {
			if (((StyledComponent)secondOne).peer== this.peer) {
				return true;
			}
		}
		return false;
	}

	/**
	* @return the peer's hash code, or 0 without a peer.
	*/
	public int hashCode() {
		if (this.peer== null) {
			return 0;
		}
		return this.peer.hashCode();
	}

}
