package unnamed;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The template bar at the left of the main window: one tab per navigator view (the headers of
 * the ComponentSet), each showing the view's component. Selecting a tab tells the main window
 * through handleCommandByte(title, index).
 */
public final class TemplateBar extends JTabbedPane implements ChangeListener {

    /**
     * The tabs in bar order; never null.
     */
    public ComponentItem[] tabs = new ComponentItem[0];

    private final transient MainApplet owner;

    /**
     * Set while tabs are added or removed, so the selection changes of that work reach nobody.
     */
    private transient boolean updating;

    public TemplateBar(MainApplet owner) {
        this.owner = owner;
        super.addChangeListener(this);
    }

    public final int getCount() {
        return tabs.length;
    }

    /**
     * Appends a tab for item.
     */
    public final void add(ComponentItem item) {
        if (item != null) {
            ComponentItem[] grown = new ComponentItem[tabs.length + 1];
            System.arraycopy(tabs, 0, grown, 0, tabs.length);
            grown[tabs.length] = item;
            tabs = grown;
            Component c = item.createComponent();
            updating = true;
            super.addTab(item.getTitle(), c == null ? new JPanel() : c);
            updating = false;
        }
    }

    /**
     * Removes the tabs from index from up to, not including, index to. With release set the items
     * let go of their components too.
     */
    public final void truncate(int from, int to, boolean release) {
        from = Math.max(0, from);
        to = Math.min(tabs.length, to);
        if (from < to) {
            updating = true;
            for (int i = to - 1; i >= from; i--) {
                if (i < super.getTabCount()) {
                    super.removeTabAt(i);
                }
                if (release) {
                    tabs[i].detach();
                }
            }
            ComponentItem[] kept = new ComponentItem[tabs.length - (to - from)];
            System.arraycopy(tabs, 0, kept, 0, from);
            System.arraycopy(tabs, to, kept, from, tabs.length - to);
            tabs = kept;
            updating = false;
        }
    }

    /**
     * Selects the tab at index. With notify set the main window is told as if the user had picked
     * it; with focus set the tab's component asks for the focus.
     */
    public final void select(byte index, boolean notify, boolean focus) {
        if (index >= 0 && index < super.getTabCount()) {
            updating = !notify;
            super.setSelectedIndex(index);
            updating = false;
            Component c;
            if (focus && (c = super.getComponentAt(index)) != null) {
                c.requestFocus();
            }
        }
    }

    /**
     * Compact bars scroll their tabs in one row instead of wrapping them.
     */
    public final void setCompact(boolean compact) {
        super.setTabLayoutPolicy(compact ? JTabbedPane.SCROLL_TAB_LAYOUT : JTabbedPane.WRAP_TAB_LAYOUT);
    }

    /**
     * Shows the titles of the tabs again, after a change of language or of the items.
     */
    public final void refreshTitles() {
        for (int i = 0, n = Math.min(tabs.length, super.getTabCount()); i < n; i++) {
            super.setTitleAt(i, tabs[i].getTitle());
        }
    }

    public final void stateChanged(ChangeEvent e) {
        int index;
        if (!updating && owner != null && (index = super.getSelectedIndex()) >= 0) {
            owner.handleCommandByte(super.getTitleAt(index), (byte) index);
        }
    }
}
