package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.StringTokenizer;

/**
 * Implements a default factory for components.
 *
 */
public class ComponentFactory {

    /**
     * Called to create an component with an description by a control node object.
     *
     * @param description control node description
     * @return the component.
     * @throws IllegalAccessError always thrown by this default factory
     */
    public Component createComponent(final ComponentNode description)
    {
        // Always throws, even for a valid description, so subclasses that build components must
        // override this. A null description fails with NullPointerException before the message is
        // built.
        throw new IllegalAccessError("An component of type " + description.getClassName()
                + " cannot been created.");
    }

    /**
     * Remove all key, mouse, focus and component listeners of an component.
     *
     * @param target the component
     */
    public void removeAllListeners(final Component target)
    {
        // Removes every listener of these four kinds, including ones registered by other code.
        // Mouse motion and property change listeners added by configureComponent stay attached.
        if (target != null) {
            EventListener[] listeners;
            int max;

            // remove key listeners
            listeners = target.getListeners(keyListenerClass == null ? (keyListenerClass = this.loadClass("java.awt.event.KeyListener")) : keyListenerClass);
            max = listeners == null ? 0 : listeners.length;
            for (int i = 0; i < max; i++) {
                target.removeKeyListener((KeyListener) listeners[i]);
            }

            // remove mouse listeners
            listeners = target.getListeners(mouseListenerClass == null ? (mouseListenerClass = this.loadClass("java.awt.event.MouseListener")) : mouseListenerClass);
            max = listeners == null ? 0 : listeners.length;
            for (int i = 0; i < max; i++) {
                target.removeMouseListener((MouseListener) listeners[i]);
            }

            // remove focus listeners
            listeners = target.getListeners(focusListenerClass == null ? (focusListenerClass = this.loadClass("java.awt.event.FocusListener")) : focusListenerClass);
            max = listeners == null ? 0 : listeners.length;
            for (int i = 0; i < max; i++) {
                target.removeFocusListener((FocusListener) listeners[i]);
            }

            // remove component listeners
            listeners = target.getListeners(componentListenerClass == null ? (componentListenerClass = this.loadClass("java.awt.event.ComponentListener")) : componentListenerClass);
            max = listeners == null ? 0 : listeners.length;
            for (int i = 0; i < max; i++) {
                target.removeComponentListener((ComponentListener) listeners[i]);
            }
        }
    }

    /**
     * Gets the name of the component class
     *
     * @return get the name of this class
     */
    public String getComponentClassName()
    {
        return "java.awt.Component";
    }

    /**
     * Gets the classname of the super class of this component class.
     *
     * @return return the name of the super class or null if there is no super class
     */
    public String getSuperClassName()
    {
        // null marks this as the root factory, with no super class.
        return null;
    }

    /**
     * Configure and appearance of an component.
     * This method calls applyProperties and applyEnabled and adds the listeners.
     *
     * @param definition description of this object (xml scheme data)
     * @param target the target to configure
     * @param collector container to collect swing elements (i.e. renderers, editors etc.)
     * @param listener listener
     * @param application optional object with application specific data
     * @return the collector
     */
    public Container configureComponent(final Component target, final ComponentNode definition, Container collector, HelpEventListener listener, Object application)
    {
        // Order is properties first, then enabled and visible, then listeners. Listeners are
        // added, never replaced, so a second call on the same component registers each one twice.
        String value;
        Object temp;

        // apply properties.
        this.applyProperties(target, definition);

        // apply enabled flag.
        if ((value = definition.getAttribute(PropertyKey.enabled)) != null) {
            // Enabled and visible change only when their attribute is present; otherwise the
            // component keeps its current state.
            this.applyEnabled(target, definition, StringUtils.toBoolean(value));
        }

        // apply visibilty flag.
        if ((value = definition.getAttribute(PropertyKey.visible)) != null) {
            target.setVisible(StringUtils.toBoolean(value));
        }

        // add key listener
        target.addKeyListener(listener);

        // use key listener.
        if (StringUtils.toBoolean(definition.getRoot().getAttribute(PropertyKey.tabbedComponentListener))) {
            // The root flag adds a fresh TabbedPaneKeyListener on every call.
            target.addKeyListener(new TabbedPaneKeyListener());
        }

        // add mouse listener
        target.addMouseListener(listener);

        // add focus listener
        target.addFocusListener(listener);

        // apply focus listener
        if ((temp = definition.getRoot().getAttributeByKey(AttributeKey.focusListener)) instanceof FocusListener) {
            target.addFocusListener((FocusListener) temp);
        }

        // test for component listener
        if (application instanceof ComponentListener) {
            target.addComponentListener((ComponentListener) application);
        }

        // test for mouse listener
        if (application instanceof MouseListener) {
            target.addMouseListener((MouseListener) application);
        }

        // test for mouse motion listener
        if (application instanceof MouseMotionListener) {
            target.addMouseMotionListener((MouseMotionListener) application);
        }

        // test for property change listener
        if (application instanceof PropertyChangeListener) {
            target.addPropertyChangeListener((PropertyChangeListener) application);
        }

        // test for focus listener
        if (application instanceof FocusListener && !StringUtils.toBoolean(definition.getAttribute(PropertyKey.noFocusListener))) {
            // noFocusListener suppresses only the application focus listener; the shared listener
            // and the root focus listener are still added.
            target.addFocusListener((FocusListener) application);
        }

        // test for key listener
        if (application instanceof KeyListener) {
            target.addKeyListener((KeyListener) application);
        }

        // returns result
        return collector;
    }

    /**
     * Apply appearance properties of the object.
     *
     * @param target the target of the data
     * @param definition  control node description
     * @return always true
     */
    public boolean applyAppearance(final Component target, final ComponentNode definition)
    {
        String value;

        // Only a font attribute triggers applyFont here, so a fontSize without a font is not
        // applied by this method.
        if (definition.getAttribute(PropertyKey.font) != null) {
            this.applyFont(target, definition);
        }
        // get foreground
        if ((value = definition.getAttribute(PropertyKey.foreground)) != null) {
            // An unparsable colour yields null, and AWT then lets the component inherit its
            // parent's foreground.
            target.setForeground(parseColor(value));
        }

        return true;
    }

    /***
     * Reads an color property
     * 
     * @param attribute property object.
     * @return color
     */
    protected static Color parseColor(final Object attribute) {
        // color
        Color color = null;
        // test the attribute
        if (attribute instanceof String || attribute instanceof Color) {
            // Strings are read as hex RGB without a prefix, e.g. "FF8000" gives red 255, green
            // 128, blue 0, fully opaque. A bad string is logged and null is returned; types other
            // than String and Color also give null.
            try {
                // parse color
                color = (attribute instanceof Color ? (Color) attribute : new Color(Integer.parseInt(attribute.toString(),16)));
            } catch (NumberFormatException e) {
                Logger2.getInstance().logThrowable(
                    e, 3);
            }
        }
        // return obtained color
        return color;
    }

    /**
     * Apply the location on the an component. This procedure is used on any change of a component.
     * In this case this procedure realocate the element to an good place.
     *
     * @param target the target
     * @param description  control node description
     * @param descriptor the bounds that wanted to have.
     */
    protected static void applyLocation(final Component target, final ComponentNode description, final Rectangle descriptor)
    {
        // max comes from prefHeight when set, else from the preferred height.
        int max;
        String value;

        //  test input
        if (descriptor != null) {
            // read descriptor.
            max = (value = description.getAttribute(PropertyKey.prefHeight)) == null ? target.getPreferredSize().height : StringUtils.toInt(value);
            // center child if necesarry
            if ((descriptor.y + descriptor.height + target.getY()) > max || descriptor.y < -target.getY()) {
                // Centres the descriptor vertically within max and resets x to 0; min keeps y at
                // or below 0. Example: max 400, descriptor y 500, height 100 gives 200 - (50 +
                // 500) = -350.
                target.setLocation(0, Math.min(0, max / 2 - ((descriptor.height / 2) + descriptor.y)));
            }
        }
    }

    /**
     * Apply the font. Modificaton includes all font components of the font like e.g. style.
     *
     * @param target the target
     * @param description  control node description
     * @return true if font has changed , false otherwise
     */
    protected static boolean applyFont(final Component target, final ComponentNode description)
    {
        boolean changed;
        String value;
        int size;

        // init default values in variables
        changed = false;
        // The font attribute has the form name;style;size with style as an int, e.g. "Dialog;1;12"
        // gives a bold 12-point Dialog. A positive fontSize replaces the third token, which is
        // then not read. Missing tokens make StringTokenizer throw NoSuchElementException.
        value = description.getAttribute(PropertyKey.font);
        // create font
        size = StringUtils.toInt(description.getAttribute(PropertyKey.fontSize));

        // check input
        if (target != null) {
            // create font only on non default font
            if (value == null && size > 0) {
                // Without a font attribute, a positive size only rescales the current font.
                target.setFont(target.getFont().deriveFont((float) size));
                changed = true;
            } else if (value == null) {
                // When neither attribute is set, the shared default font is applied if there is
                // one; otherwise nothing changes and false is returned.
                if (ComponentNode.getDefaultFont() != null) {
                    target.setFont(ComponentNode.getDefaultFont());
                    changed = true;
                }
            } else {
                // parse font values
                StringTokenizer tokenizer = new StringTokenizer(value, ";");
                // set font
                target.setFont(new Font(tokenizer.nextToken(), StringUtils.toInt(tokenizer.nextToken()),
                        size > 0 ? size : StringUtils.toInt(tokenizer.nextToken())));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Apply the enabled properties. This mehtods any feature to an component that is needed to enable the
     * feature.
     *
     * @param target the target
     * @param description  control node description
     * @param enabled true if enables else false
     */
    protected void applyEnabled(final Component target, final ComponentNode description, final boolean enabled)
    {
        // Hook for subclasses that need more than setEnabled to enable a component.
        target.setEnabled(enabled);
    }

    /**
     * Apply common properties to all components.
     *
     * @param target the target
     * @param description  control node description
     */
    protected void applyProperties(final Component target, final ComponentNode description)
    {
        applyAppearance(target, description);
    }

    /**
     * Test if an component can be handled by this factory.
     *
     * @param target the component
     * @param description control node description
     * @return true allways by default
     */
    public boolean canHandle(final Component target, final ComponentNode
            description)
    {
        // The default factory accepts any component.
        return true;
    }

    /**
     * Load a class; a missing class is rethrown as NoClassDefFoundError.
     *
     * @param className class name.
     * @return the loaded class
     */
    private static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an error instead of a checked exception, so callers need no
            // try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class keyListenerClass;
    private static Class mouseListenerClass;
    private static Class focusListenerClass;
    private static Class componentListenerClass;
}
