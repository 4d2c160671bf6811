package unnamed;

import java.awt.Component;
import java.awt.Container;

/**
 * Static access to the running main window (the MainApplet that registered itself with
 * ComponentNode.setResolver) for views that have no owner at hand: the dialog parent, the wait
 * message in the status line and the removal of a view's own menus.
 */
public final class MainWindow {

    private MainWindow() {
    }

    /**
     * The root dialog node of the main window, the parent for messages; null without a main window.
     */
    public static ComponentNode getRootNode() {
        final MainApplet window = ComponentNode.getResolver();
        return (window == null ? null : window.getProject());
    }

    public static void showWaitMessage(DialogWindow view, String text) {
        final MainApplet window = ComponentNode.getResolver();
        if (window instanceof AppContext) {
            ((AppContext) window).showWaitStatus(view, text);
        }
    }

    public static void setWaitMessage(DialogWindow view, String text) {
        final MainApplet window = ComponentNode.getResolver();
        if (window instanceof AppContext) {
            ((AppContext) window).setStatus(view, text);
        }
    }

    /**
     * Takes a view's menu out of the menu bar it was put in, if any.
     */
    public static void removeMenu(ComponentNode menu) {
        final Component component = (menu == null ? null : menu.getComponent2());
        final Container parent = (component == null ? null : component.getParent());
        if (parent != null) {
            parent.remove(component);
            parent.validate();
            parent.repaint();
        }
    }
}
