/*
 * Configures Swing buttons from the attributes and value of a ComponentNode. configureComponent
 * sets up a button's action command, icons, alignment, text and mnemonic, group, margin, height
 * and listeners, and then passes it to the superclass. applyAppearance writes the node value into
 * the button, and canHandle copies the selected state back into the node. Buttons that name the
 * same group join one ButtonGroup kept in a static map, which lasts until clearGroups empties it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicBorders;

public class ButtonStyler extends SwingComponentBuilder {
   /**
    * Maps a group name to its ButtonGroup and is shared by all instances, so buttons with equal
    * buttonGroup attributes on different nodes end up mutually exclusive.
    */
   private static final Map buttonGroups = new HashMap();
   /**
    * Holds the ActionListener class once removeAllListeners has loaded it through loadClass, so
    * later calls reuse it.
    */
   private static Class listenerClass;

   /**
    * Groups already handed out keep their buttons; only buttons configured afterwards with the
    * same name get a fresh ButtonGroup.
    */
   public static final void clearGroups() {
      buttonGroups.clear();
   }

   /**
    * Takes the integer mean of each channel and returns null when either colour is null; for
    * example (200,100,0) and (100,50,255) give (150,75,127).
    */
   private static Color averageColor(Color first, Color second) {
      Color average = null;
      if (first != null && second != null) {
         average = new Color((first.getRed() + second.getRed()) / 2, (first.getGreen() + second.getGreen()) / 2, (first.getBlue() + second.getBlue()) / 2);
      }

      return average;
   }

   /**
    * Only buttons whose current border is a CompoundBorder or a BasicBorders.ButtonBorder are
    * changed. Without a buttonBorderDark2 attribute, the new border is built from look-and-feel
    * colours, each blended with color; when color is null, both blended colours are null.
    */
   public final void applyBorder(AbstractButton button, Color color, ComponentNode node) {
      if (button.getBorder() instanceof CompoundBorder || button.getBorder() instanceof BasicBorders.ButtonBorder) {
         String darkColor;
         BasicBorders.ButtonBorder border;
         if ((darkColor = node.getAttribute(PropertyKey.buttonBorderDark2)) == null) {
            UIDefaults defaults;
            // Looks up the Button.* keys first and falls back to the generic control keys when the
            // look and feel lacks them.
            Color highlight = (defaults = UIManager.getLookAndFeelDefaults()).getColor("Button.highlight");
            Color shadow = defaults.getColor("Button.darkShadow");
            if (highlight == null) {
               highlight = defaults.getColor("controlLtHighlight");
            }

            if (shadow == null) {
               shadow = defaults.getColor("controlDkShadow");
            }

            border = new BasicBorders.ButtonBorder(shadow, averageColor(shadow, color), highlight, averageColor(highlight, color));
         } else {
            // The four border colours come from attributes here; RadioButtonBorder is a subclass
            // of ButtonBorder, so the exact class comparisons below tell the two kinds apart.
            border = new BasicBorders.RadioButtonBorder(parseColor(darkColor), parseColor(node.getAttribute(PropertyKey.buttonBorderDark1)), parseColor(node.getAttribute(PropertyKey.buttonBorderBright2)), parseColor(node.getAttribute(PropertyKey.buttonBorderBright1)));
         }

         Border current;
         CompoundBorder compound = (current = button.getBorder()) instanceof CompoundBorder ? (CompoundBorder)current : null;
         Border outside;
         // replace only a border of the same kind, keeping the inner part of a compound border
         if ((outside = compound == null ? null : compound.getOutsideBorder()) != null && outside.getClass() == border.getClass()) {
            button.setBorder(new CompoundBorder(border, compound.getInsideBorder()));
         } else if (current == null || current.getClass() == border.getClass()) {
            button.setBorder(border);
         }
      }

   }

   /**
    * Always returns true. As a side effect it stores the button's selected state as the node
    * value, except when the value is a byte array, which applyAppearance treats as image data.
    */
   public final boolean canHandle(Component component, ComponentNode node) {
      if (component instanceof AbstractButton && !(node.getValue() instanceof byte[])) {
         node.setBooleanValue(((AbstractButton)component).isSelected());
      }

      return true;
   }

   /**
    * After the superclass has removed its listeners, every ActionListener is also taken off the
    * component if it is an AbstractButton; other components are left to the superclass.
    */
   public final void removeAllListeners(Component component) {
      super.removeAllListeners(component);
      EventListener[] listeners = component == null ? null : component.getListeners(listenerClass == null ? (listenerClass = loadClass("java.awt.event.ActionListener")) : listenerClass);
      int count = listeners == null ? 0 : listeners.length;
      if (count > 0 && component instanceof AbstractButton) {
         AbstractButton button = (AbstractButton)component;

         for(int index = 0; index < count; ++index) {
            button.removeActionListener((ActionListener)listeners[index]);
         }
      }

   }

   public String getComponentClassName() {
      return "javax.swing.AbstractButton";
   }

   /**
    * For a button, the order matters: the value is defaulted to false before applyAppearance and
    * the enable wiring read it, and the handler is added only after the superclass has configured
    * the button. Any other component is passed to the superclass with the given container.
    */
   public Container configureComponent(Component component, ComponentNode node, Container container, HelpEventListener listener, Object handler) {
      Container result;
      ComponentNode target;
      if (component instanceof AbstractButton) {
         AbstractButton button = (AbstractButton)component;
         String label;
         // The label becomes the action command, but the setEnabled and setDisabled branches below
         // may overwrite it.
         button.setActionCommand(label = node.getLabel());
         String iconName;
         // Icons are loaded only when both icon and selectedIcon are set; one width and height
         // apply to both, and the disabled variants reuse the same icons.
         if ((iconName = node.getAttribute(PropertyKey.icon)) != null && node.getAttribute(PropertyKey.selectedIcon) != null) {
            int iconHeight = StringUtils.toInt((Object)node.getAttribute(PropertyKey.iconHeight));
            int iconWidth = StringUtils.toInt((Object)node.getAttribute(PropertyKey.iconWidth));
            Icon normalIcon = IconLoader.loadIcon(iconName, iconWidth, iconHeight);
            button.setIcon(normalIcon);
            button.setDisabledIcon(normalIcon);
            Icon selectedIcon;
            button.setSelectedIcon(selectedIcon = IconLoader.loadIcon(iconName = node.getAttribute(PropertyKey.selectedIcon), iconWidth, iconHeight));
            button.setDisabledSelectedIcon(selectedIcon);
         }

         String alignment;
         // The numbers are the SwingConstants values LEFT 2, CENTER 0, RIGHT 4, LEADING 10 and
         // TRAILING 11; any other text leaves the alignment unchanged.
         if ((alignment = node.getAttribute(PropertyKey.horizontalAlignment)) != null) {
            if ("LEFT".equals(alignment)) {
               button.setHorizontalAlignment(2);
            } else if ("CENTER".equals(alignment)) {
               button.setHorizontalAlignment(0);
            } else if ("RIGHT".equals(alignment)) {
               button.setHorizontalAlignment(4);
            } else if ("LEADING".equals(alignment)) {
               button.setHorizontalAlignment(10);
            } else if ("TRAILING".equals(alignment)) {
               button.setHorizontalAlignment(11);
            }
         }

         // numeric action commands are forwarded to the listener
         if (label != null && label.length() > 0 && (Character.isDigit(label.charAt(0)) || '-' == label.charAt(0))) {
            // For example, the labels "12" and "-3" get the listener, and "Save" does not.
            button.addActionListener(listener);
         }

         String image;
         // With an img attribute, that image replaces the icon and the text is not set. A tooltip
         // is added only when the translated display name differs from the node key. Without img,
         // a node of type noPrimaryKey shows three spaces instead of its name.
         if ((image = node.getAttribute(PropertyKey.img)) == null) {
            String type;
            if ((type = node.getAttribute(PropertyKey.type)) != null && "noPrimaryKey".equals(type)) {
               button.setText("   ");
            } else {
               setButtonText(button, node);
            }
         } else {
            button.setIcon(IconLoader.loadIcon(image));
            String toolTip;
            if (!(toolTip = ComponentNode.translate(node.getDisplayName())).equals(node.getKey())) {
               button.setToolTipText(toolTip);
            }
         }

         String iconTextGap;
         if ((iconTextGap = node.getAttribute(PropertyKey.iconTextGap)) != null) {
            // The gap is handed to the PlatformHooks singleton together with the button, not set
            // on the button here.
            PlatformHooks.getInstance().onButtonChanged(button, StringUtils.toInt((Object)iconTextGap));
         }

         String groupName;
         if ((groupName = node.getAttribute(PropertyKey.buttonGroup)) != null) {
            ButtonGroup group;
            // The first button that names a group creates it; later ones with the same name are
            // added to that instance.
            if ((group = (ButtonGroup)buttonGroups.get(groupName)) == null) {
               buttonGroups.put(groupName, group = new ButtonGroup());
            }

            group.add(button);
         }

         // Gives the node a definite false value so that applyAppearance and the enable logic
         // below read a boolean.
         if (node.getValue() == null) {
            node.setBooleanValue(false);
         }

         String insets;
         // An empty insets attribute sets NO_INSETS. Otherwise the first four split parts are
         // passed as top, left, bottom and right. With fewer than four parts the margin stays
         // unchanged.
         if ((insets = node.getAttribute(PropertyKey.insets)) != null) {
            if (insets.length() == 0) {
               button.setMargin(NO_INSETS);
            } else {
               String[] insetParts;
               if ((insetParts = ComponentNode.splitPath(insets, false)) != null && insetParts.length > 3) {
                  button.setMargin(new Insets(StringUtils.toInt((Object)insetParts[0]), StringUtils.toInt((Object)insetParts[1]), StringUtils.toInt((Object)insetParts[2]), StringUtils.toInt((Object)insetParts[3])));
               }
            }
         }

         int minHeight;
         // Only raises the preferred height: with a preferred height of 22 and an attribute of 30
         // it becomes 30, and with 40 it stays 40. A value of zero or below does nothing.
         if ((minHeight = StringUtils.toInt((Object)node.getAttribute(PropertyKey.maxPreferredHeight))) > 0) {
            Dimension preferredSize;
            (preferredSize = button.getPreferredSize()).height = Math.max(preferredSize.height, minHeight);
            button.setPreferredSize(preferredSize);
         }

         String path;
         // The node found by changePath receives this button's value, and the listener is
         // registered to hear later changes.
         if ((path = node.getAttribute(PropertyKey.changePath)) != null && (target = node.getRoot().findByPath(path)) != null) {
            target.setValueObject(node.getValue());
            button.addChangeListener(listener);
         }

         this.applyAppearance(component, node);
         // setEnabled takes precedence, and only one of the two is wired. A setDisabled target is
         // enabled when the value is false. The action command is replaced so the listener can
         // tell which wiring fired.
         if ((path = node.getAttribute(PropertyKey.setEnabled)) == null) {
            String disabledKey = node.getAttribute(PropertyKey.setDisabled);
            if ((target = node.getRoot().findByKey(disabledKey)) != null) {
               target.updateEnabled(!StringUtils.toBoolean(node.getValue()));
               button.setActionCommand("setDisabled");
               button.addActionListener(listener);
            }
         } else {
            ComponentNode enabledTarget;
            if ((enabledTarget = node.getRoot().findByKey(path)) != null) {
               enabledTarget.setActiveRecursive(StringUtils.toBoolean(node.getValue()));
               button.setActionCommand("setEnabled");
               button.addActionListener(listener);
            }
         }

         result = super.configureComponent(component, node, button, listener, handler);
         if (handler instanceof ActionListener) {
            button.addActionListener((ActionListener)handler);
         }
      } else {
         result = super.configureComponent(component, node, container, listener, handler);
      }

      return result;
   }

   /**
    * A byte-array value becomes the normal and disabled icon, and an empty array clears both. Any
    * other value sets the selected state through toBoolean. The setEnabled target then follows the
    * selection, and the label is refreshed last.
    */
   public boolean applyAppearance(Component component, ComponentNode node) {
      boolean applied = super.applyAppearance(component, node);
      if (component instanceof AbstractButton) {
         AbstractButton button = (AbstractButton)component;
         Object value;
         if ((value = node.getValue()) instanceof byte[]) {
            byte[] imageData;
            int length = (imageData = (byte[])value).length;
            ImageIcon icon;
            if (length == 0) {
               icon = null;
            } else {
               icon = new ImageIcon(imageData);
            }

            ImageIcon disabledIcon = icon;
            button.setIcon(icon);
            button.setDisabledIcon(disabledIcon);
         } else {
            button.setSelected(StringUtils.toBoolean(value));
         }

         ComponentNode target;
         if ((target = node.getRoot().findByKey(node.getAttribute(PropertyKey.setEnabled))) != null) {
            target.setActiveRecursive(button.isSelected());
         }

         applyLabel(button, node);
      }

      return applied;
   }

   /**
    * With the changeable attribute, the action command and text are refreshed from the node. A
    * tooltip is refreshed only if the button already has one, and it is set only when its
    * translation differs from the raw display name.
    */
   protected final void applyLabel(AbstractButton button, ComponentNode node) {
      String text;
      if (StringUtils.toBoolean(node.getAttribute(PropertyKey.changeable))) {
         button.setActionCommand(text = node.getLabel());
         setButtonText(button, node);
      }

      text = node.getDisplayName();
      String toolTip = button.getToolTipText() == null ? null : ComponentNode.translate(text);
      if (toolTip != null && !toolTip.equals(text)) {
         button.setToolTipText(toolTip);
      }

   }

   /**
    * Does nothing, and because it is final, subclasses cannot add property handling here.
    */
   protected final void applyProperties(Component component, ComponentNode node) {
   }

   protected final boolean isPreserveSize() {
      return true;
   }

   /**
    * Blank text or the format plain shows the text untranslated and sets no mnemonic. Otherwise
    * the translated text is shown. The mnemonic is the first character of the mnemonic attribute;
    * an empty attribute gives '\0', which sets nothing. Without the attribute, the mnemonic is
    * derived from the untranslated text. A noMnemonic attribute of true suppresses the mnemonic.
    */
   private static void setButtonText(AbstractButton button, ComponentNode node) {
      String text = node.getDisplayName();
      String format = node.getAttribute(PropertyKey.format);
      if (StringUtils.isBlank(text) || format != null && "plain".equals(format)) {
         button.setText(text);
      } else {
         button.setText(ComponentNode.translate(text));
         String noMnemonic;
         String mnemonic;
         char mnemonicChar;
         if (((noMnemonic = node.getAttribute(PropertyKey.noMnemonic)) == null || !StringUtils.toBoolean(noMnemonic)) && (mnemonicChar = (mnemonic = node.getAttribute(PropertyKey.mnemonic)) == null ? ComponentNode.getMnemonic(text) : (mnemonic.length() > 0 ? mnemonic.charAt(0) : '\0')) > '\0') {
            button.setMnemonic(mnemonicChar);
         }
      }

   }

   /**
    * Turns ClassNotFoundException into the unchecked NoClassDefFoundError with the same message,
    * so callers need no catch.
    */
   private static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
