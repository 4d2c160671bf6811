/*
 * An AWT text area used as a ComponentCell. It stays hidden until paintText places it at the given
 * bounds and background, shows the text after StringUtils.brToNewline, and takes focus; reset and
 * setValue do nothing.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.TextArea;

public final class MessageTextArea extends TextArea implements ComponentCell {

    public MessageTextArea() {
        super.setVisible(false);
    }

    public final void paintText(byte flavor, String text, Rectangle pos, Color color) {
        super.setBounds(pos);
        super.setBackground(color);
        super.setText(StringUtils.brToNewline(text));
        super.setVisible(true);
        super.requestFocus();
    }

    public final Component getComponent() {
        return this;
    }

    public final void reset() {}
    public final void setValue(Object value) {}
}
