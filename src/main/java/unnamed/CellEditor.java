/*
 * Form control backed by a bevel cell panel: it sets cell texts and reads up to two
 * single-character bold marks from them, drops the panel's cached canvas and size when the control
 * text changes, and releases the panel when the control is cleared.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public final class CellEditor extends FormControl {

    public BevelCellPanel model;

    public CellEditor(
            final String name, final int code, final BevelCellPanel lab) {

        super(name, code);
        model = lab;
    }

    public final Component createComponent() {
        return null;
    }

    public final BevelCellPanel createModel() {
        return model;
    }

    public final void setCellText(final int index, final String txt) {

        final BevelCellPanel lab = model;
        if ((index >= 0) && (index < lab.cells.length)) {
            final ItemCell cd = lab.cells[index];

            cd.text = txt;
            // Both marks are reset first, so a text without tags never keeps marks from an earlier
            // text.
            cd.firstMark = cd.secondMark = 0;

            if (cd.text != null) {
                // Marks are read from a lowercased copy, so they are always lowercase, while the
                // stored text keeps its case.
                final String ctxt = cd.text.toLowerCase(StringUtils.getLocale());

                // Markierungen der Form "<b>x</b>" suchen
                int n1 = ctxt.indexOf("<b>"),
                        n2 = ctxt.indexOf("</b>");

                // Exactly one character must sit between the tags. For "<b>f</b>ile <b>o</b>pen"
                // n1 is 0 and n2 is 4, giving 'f'; the rest after index 8 yields 'o'. Without a
                // second pair the first mark is cleared again.
                if (((n1 >= 0) && (n2 >= 0)) && (n2 == (n1 + 4))) {

                    cd.firstMark = ctxt.substring(n1 + 3, n1 + 4)
                            .charAt(0);
                    final String ctxt1 = ctxt.substring(n1 + 8);
                    n1 = ctxt1.indexOf("<b>");
                    n2 = ctxt1.indexOf("</b>");
                    if ((n1 >= 0) && (n2 >= 0) && (n2 == (n1 + 4)))
                        cd.secondMark = ctxt1.substring(n1 + 3, n1 + 4).charAt(0);
                    else
                        cd.firstMark = 0;
                }

            }

        }
    }

    public final void setText(final String txt) {

        super.setText(txt);

        model.canvas = null; // neu erzeugen
        model.cachedSize = null;
    }

    protected final void clearFrom(final Container target,
                                 final ActionListener al,
                                 final KeyListener kl) {

        // After this, createModel returns null.
        model = null;
        super.clearFrom(target, al, kl);
    }

}
