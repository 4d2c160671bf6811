package unnamed;

/**
 * Set of flags, one per key
 */
public final class PermissionFlags {
	/**
	 * The order of this list fixes the bit positions: key i is bit i. Reordering the keys changes
	 * the meaning of stored ints. The 12 keys use bits 0 to 11.
	 */
	private static final String[] permissionKeys = {
		"KrTitle01","DlInvol00","DlInput00","M3Conne09","DtOut00",
		"M2Risk00","DlQuali00","DlEnvir00","DlSafet00",
		"DlRisk00","DlProfi00","M2KeyFi00"
	};
	private boolean[] flags;

	public static int count() {
		return(permissionKeys.length);
	}
	/**
	 * Obtain the key of a flag
	 * @param position 	The position in the list
	 * @return		The key
	 */
	public static String keyAt(int position) {
		return(permissionKeys[position]);
	}
	/**
	 * Create from int
	 * @param bits	The initialization parameters
	 */
	public PermissionFlags(int bits) {
		int count = permissionKeys.length;
		flags = new boolean[count];
		for (int i=0;i<count;i++){
			// Bits above bit 11 are ignored. For example, 5 sets flags 0 and 2.
			flags[i] = (bits&(1<<i))!=0;
		}
	}
	/**
	 * A null or unknown key gives false.
	 */
	public final boolean isSet(String key) {
		boolean result = false;
		if(key!=null){
			for (int i=0;i<permissionKeys.length;i++)if(permissionKeys[i].equals(key)){
				result = flags[i];
				break;
			}
		}
		return(result);
	}
	/**
	 * Is a certain flag set ?
	 * @param dialogIndex	The index for which to query 
	 * @return		The flag
	 */
	public final boolean get(int dialogIndex) {
		// The index must lie between 0 and count()-1, or an ArrayIndexOutOfBoundsException is
		// thrown.
		return(flags[dialogIndex]);
	}
	/**
	 * Set a flag
	 * @param dialogIndex	The index for which to set 
	 * @param allow		The new value of the flag
	 */
	public final void set(int dialogIndex, boolean allow) {
		flags[dialogIndex] = allow;
	}
	/**
	 * Obtain the flag set in compressed form
	 * @return 	The compressed form
	 */
	public final int toBits() {
		// This is the inverse of the constructor: new PermissionFlags(5).toBits() returns 5 for
		// any value below 1<<12.
		int result = 0;
		int bit = 0;
		int count = flags==null ? 0 : flags.length;
		for (int i=0;i<count;i++){
			if(flags[i])result += (1<<bit);
			bit++;
		}
		return(result);
	}
}
