/*
 * Text caret whose selection highlight stays visible, ignoring hide requests.
 */
package unnamed;

import javax.swing.text.DefaultCaret;

public final class AlwaysVisibleCaret extends DefaultCaret {

    public final void setSelectionVisible(boolean b) {
        super.setSelectionVisible(true);
    }

}
