package unnamed;

/**
 * Holds a shared empty string array.
 */
public interface EmptyStrings {

    /**
     * A zero-length array holds no elements, so one instance can be shared by every caller.
     */
    public static final String[] EMPTY_ARRAY = new String[0];
}
