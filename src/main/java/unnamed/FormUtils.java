/*
 * Two static helpers for a form's node tree. One collects the child records whose index equals a
 * requested kind. The other switches a fixed set of named child controls on or off together, and a
 * few of those also depend on the current values of other children.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

public final class FormUtils {
    public static List filterByKind(ChildList children, int kind) {
        final List matching = new Vector();
        // A null child list yields an empty list rather than an exception, and the loop bound
        // comes from childCount, not from the array's length.
        for (int i=0, n=(children == null ? 0 : children.childCount()); i < n; ++i) {
            final IndexedRecord child = (IndexedRecord)children.children[i];
            if (child.index == kind) {
                matching.add(child);
            }
        }
        return matching;
    }

    /**
     * Disables or enables specific components below the form node
     * @param node the form node
     * @param status the new status of components below the form node
     */
    public static void setControlsEnabled(ComponentNode node, boolean status) {
        if (node != null) {
            node.setChildActive("_R183", status);
            node.setChildActive("DlCertV00", status);
            node.setChildActive("_R013", status);
            node.setChildActive("DlCerPr00", status);
            node.setChildActive("DbChoos00", status);
            // Besides status, the delete control depends on the blank test of child _R104's value,
            // read through StringUtils.toBoolean.
            node.setChildActive("DbDelet00", status && !StringUtils.toBoolean(StringUtils.isBlank(node.getChildValue("_R104"))));
            node.setChildActive("DlRespo01", status);
            final ComponentNode combo = node.findByKey("_R230");
            // currentIndex is the position of the combo's value in its data list, or -1 when the
            // value is absent. Without a combo it stays 0, so _R226 then follows status and _R227
            // is off.
            int currentIndex = 0;
            if (combo != null) {
                combo.isValid();
                currentIndex = ((List)combo.getVecData()).indexOf(combo.getValue());
                combo.updateEnabled(status);
            }
            node.setChildActive("_R227", status && currentIndex != 0);
            node.setChildActive("_R226", status && currentIndex == 0);
            // These three sections are switched with setActiveRecursive rather than one child at a
            // time, and each is skipped when not found.
            final ComponentNode location = node.findByKey("_R011");
            if (location != null) {
                location.setActiveRecursive(status);
            }
            final ComponentNode priorHistory = node.findByKey("_R012");
            if (priorHistory != null) {
                priorHistory.setActiveRecursive(status);
            }
            final ComponentNode future = node.findByKey("_R014");
            if (future != null) {
                future.setActiveRecursive(status);
            }
        }
    }
}
