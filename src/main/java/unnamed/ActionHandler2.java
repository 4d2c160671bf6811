package unnamed;

/**
 * Implementers drop their held references in release(), and the object must not be used after
 * that.
 */
public abstract interface ActionHandler2 {
	/** Löscht alle nötigen Referenzen.
	 * Das entsprechende Objekt ist nach Aufruf dieser Methode nicht mehr zu benutzen. */
	public abstract void release();
}
