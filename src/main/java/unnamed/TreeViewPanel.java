package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JSplitPane;

/**
 * The navigator in a window of its own (setting UseTreeFrame): the bar of the navigator's views on
 * the left, the edit form of the selected node on the right.
 */
public final class TreeViewPanel extends BaseMenuItem implements FieldEditor, ResolverHook {

    /**
     * The view selected in the bar.
     */
    public EditorView view;

    private ComponentSet navigator;

    private final JSplitPane split;

    public TreeViewPanel(AppContext context) throws InstantiationException, ServiceException {
        super(Resources.getString("KmTree07"), context);
        navigator = new ComponentSet(this, context);
        navigator.refreshSelection();
        view = navigator.active;
        SelectionTable bar = new SelectionTable();
        for (int i = 0, n = navigator.getCount(); i < n; i++) {
            bar.addRow(navigator.headers[i]);
        }
        bar.filters = new ResolverHook[] { this };
        bar.refresh(false);
        bar.selectRow((byte) navigator.getActiveIndex(), false, false);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, bar, null);
        split.setDividerSize(0);
        super.setComponentText(split, BorderLayout.CENTER);
    }

    /**
     * Shows the form of the selected node at the right; null clears it.
     */
    public final void build(ComponentNode node, AppContext context) {
        Component comp = node == null ? null : node.getComponent2();
        split.setRightComponent(comp);
        split.setDividerSize(comp == null ? 0 : 10);
    }

    /**
     * A row of a table window was opened: the view that takes its kind shows the object.
     */
    public final boolean handleInput(ValueType kind, int code, int alter, boolean edit) throws ServiceException {
        return navigator != null && navigator.handleInput(kind, code, alter, edit);
    }

    public final Component getComponent() {
        return split;
    }

    /**
     * A view of the bar was picked: it becomes the selected one.
     */
    public final boolean handleCommandByte(String title, byte index) {
        if (navigator != null) {
            try {
                navigator.select(title);
            } catch (ServiceException e) {
                XmlDialogs.showError(owner.getProject(), "DtError09", StringUtils.joinWithBr(e.messages));
            }
            view = navigator.active;
            if (view != null) {
                view.refresh();
            }
        }
        return true;
    }

    public final void handleKeyEvent(KeyEvent event) {
    }

    public final void onSelect() {
        if (view != null) {
            view.refresh();
        }
    }

    public final void release() {
        if (navigator != null) {
            navigator.release();
            navigator = null;
        }
        view = null;
        super.release();
    }
}
