/*
 * Builds JProgressBar components from a ComponentNode's attributes. configureComponent applies the
 * orientation and the maximum, then clears the maximum attribute before the superclass configures
 * the rest. applyAppearance reapplies a maximum if one is present and sets the current value.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public final class ProgressBarFactory extends SwingComponentBuilder {

    public final Component createComponent(ComponentNode node) {
        return new JProgressBar();
    }

    public final String getComponentClassName() {
        return "ProgressBar";
    }

    public final String getSuperClassName() {
        return "ProgressBar";
    }

    public final Container configureComponent(Component c, ComponentNode node, Container parentContainer, HelpEventListener listener, Object exceptionForwarder) {
        final JProgressBar b;
        int maxVal;
        if (c instanceof JProgressBar) {
            b = (JProgressBar) c;
            String att;
            // Any orientation other than VERTICAL gives a horizontal bar.
            if ((att = node.getAttribute(PropertyKey.orientation)) != null) {
                b.setOrientation("VERTICAL".equals(att) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
            }
            // When the attribute is present, the hook is told whether it parsed to zero or less.
            // For example, "0" passes true, while "100" passes false and also sets the maximum to
            // 100.
            maxVal = StringUtils.toInt((Object) (att = node.getAttribute(PropertyKey.maximum)));
            if (att != null) {
                PlatformHooks.getInstance().onProgressChanged(b, maxVal <= 0);
            }
            if (maxVal > 0) {
                b.setMaximum(maxVal);
            }
            // Cleared so that a later applyAppearance on this node does not set the maximum or
            // call the hook again unless the attribute is set anew.
            node.setAttribute(PropertyKey.maximum, null);
        }
        return super.configureComponent(c, node, parentContainer, listener, exceptionForwarder);
    }

    public final boolean applyAppearance(Component c, ComponentNode node) {
        boolean result;
        final Object value;
        final int maxVal;
        String att;
        result = super.applyAppearance(c, node);
        if (c instanceof JProgressBar) {
            if ((maxVal = StringUtils.toInt((Object) (att = node.getAttribute(PropertyKey.maximum)))) > 0) {
                ((JProgressBar) c).setMaximum(maxVal);
            }
            if (att != null) {
                PlatformHooks.getInstance().onProgressChanged((JProgressBar) c, maxVal <= 0);
            }
            // Negative node values are clamped to 0 before being set.
            if ((value = (node).getValue()) != null) {
                ((JProgressBar) c).setValue(Math.max(0, StringUtils.toInt(value)));
            }
        }
        return result;
    }

}
