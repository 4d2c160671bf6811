/*
 * Descriptor is a final LocalizedEntity that adds nothing, passing id, key, both texts and the
 * deleted and active flags straight to the superclass constructor.
 */
package unnamed;

public final class Descriptor extends LocalizedEntity {
    public Descriptor(int id, String key, String shortText, String description, boolean deleted, boolean active) {
        super(id, key, shortText, description, deleted, active);
    }
}
