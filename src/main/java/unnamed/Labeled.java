package unnamed;

/**
 * An object with a numeric id and a text.
 */
public interface Labeled {

    int getId();

    String getText();

}
