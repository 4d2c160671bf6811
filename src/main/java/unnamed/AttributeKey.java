/*
 * Wraps a string as a typed key for component attributes and offers a fixed set of shared keys as
 * constants. toString gives back the wrapped string. No equals or hashCode is defined, so two keys
 * built from the same string are distinct objects and compare unequal, and matching on a key
 * relies on using the same constant instance.
 */
package unnamed;

public class AttributeKey {

    /**
     * A null string is accepted and is then what toString returns.
     */
    public AttributeKey(String s) {
        key = s;
    }

    public final String toString() {
        return key;
    }

    /**
     * Set once in the constructor and final, so each constant keeps its string for the life of the
     * program.
     */
    private final String key;
    public static final AttributeKey searchManager =
            new AttributeKey("SearchManager");
    public static final AttributeKey sizeData =
            new AttributeKey("sizedata");
    public static final AttributeKey tableToSearch =
            new AttributeKey("tableToSearch");
    public static final AttributeKey actionHandler =
            new AttributeKey("actionhandler");
    public static final AttributeKey changedNode =
            new AttributeKey("changednode");
    public static final AttributeKey defaultCellEditor =
            new AttributeKey("DefaultCellEditor");
    public static final AttributeKey filterObjects =
            new AttributeKey("filterobjects");
    public static final AttributeKey focusListener =
            new AttributeKey("focuslistener");
    public static final AttributeKey componentParent =
            new AttributeKey("KXMLComponent.parent");
    public static final AttributeKey path =
            new AttributeKey("path");
    public static final AttributeKey paths =
            new AttributeKey("paths");
    public static final AttributeKey select =
            new AttributeKey("select");
    public static final AttributeKey xmlParent =
            new AttributeKey("xmlparent");
    public static final AttributeKey dialogParent =
            new AttributeKey("dialogparent");
    public static final AttributeKey allPaths =
            new AttributeKey("allpaths");
    public static final AttributeKey location =
            new AttributeKey("location");
    public static final AttributeKey context =
            new AttributeKey("context");
}
