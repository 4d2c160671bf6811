package unnamed;

/**
 * This class represents a named selection item.
 * 
 */
public final class NamedItem extends CloneableBase implements Validatable {
	
	/**
	 * Is the item selectable?
	 */
	public boolean selectable;
	
	/**
	 * The item's code.
	 */
	public int code;
	
	/**
	 * The item's label.
	 */
	public String label;
	
	/**
	 * Creates a named item.
	 * 
	 * @param active is the item selectable?
	 * @param id the item ID
	 * @param text the item text
	 */
	public NamedItem(boolean active, int id, String text) {
		super();
		this.selectable = active;
		this.code = id;
		this.label = text;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.Validatable#isFlagged()
	 */
	public final boolean isFlagged() {return this.selectable;}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object obj) {
		// Equality uses code only; label and selectable are ignored. hashCode also depends only on
		// code, so the two agree.
		return obj instanceof NamedItem &&
		  ((NamedItem)obj).code == this.code ? true : false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode() {return 65536 + this.code;}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {return this.label;}
}
