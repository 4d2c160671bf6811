package unnamed;

import javax.swing.Icon;

/**
 * Makes the icons of the participants shown in the activity dialog.
 */
public final class AbstractFactory {

    private static final AbstractFactory instance = new AbstractFactory();

    private AbstractFactory() {
    }

    public static AbstractFactory getInstance() {
        return instance;
    }

    /**
     * @param kind the kind of the participant's tree node: 33 a user, 35 an organization unit,
     *             any other a role
     * @return its icon, null when the icon cannot be read
     */
    public final Icon createIcon(int kind) {
        String name = kind == 33 ? "icon_user" : kind == 35 ? "icon_orgaunit" : "icon_role";
        return IconLoader.loadIcon("kern/process/resources/" + name + ".gif");
    }
}
