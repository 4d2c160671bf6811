/*
 * Adds a title to a LocalizedEntity, passing the language, value, command, control and two
 * contains flags to the superclass constructor.
 */
package unnamed;

public final class LabeledEntry extends LocalizedEntity {

    public final String title;

    public LabeledEntry(int language, String value, String command, String control, boolean containsBuild, boolean containsControl, boolean containsLegacy, String legacyKey, String title) {
        super(language, value, command, control, containsBuild, containsControl);
        this.title = title;
    }

}
