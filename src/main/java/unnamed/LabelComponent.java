/*
 * Creates JLabel components and configures them from ComponentNode attributes. configureComponent
 * first calls applyAppearance, which resets an empty foreground and, when the node holds a value,
 * shows that value as an icon or as text. It then handles icon wrapping, icon loading, alignment,
 * text position and gap. For nodes without a value it builds the text from the display name, links
 * the label to a target component and adds a colon. Text is translated, kept plain or wrapped by
 * wrapAsHtml, which escapes stray '<' and can prepend a font style. The bold and enabled
 * attributes are applied last, before the superclass finishes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * SwingComponentBuilder für alle Labels.
 *
 * Ist labelFor gesetzt, wird das Label mit ':' versehen, sofern noColon nicht
 * gesetzt ist; ohne labelFor nur bei addColon.
 */

public final class LabelComponent extends SwingComponentBuilder {

  /** Verpackt den Text als HTML; einzelne '<' werden dabei maskiert. */
  static private String wrapAsHtml(String t, String fontName, int fontSize)
  {
    String text = t;
    if (t != null)
    {
      // Without an explicit font name, the default font of ComponentNode supplies both name and
      // size, replacing the size passed in. If there is no default font either, no style block is
      // written.
      if (fontName == null && ComponentNode.getDefaultFont() != null)
      {
        fontName = ComponentNode.getDefaultFont().getName();
        fontSize = ComponentNode.getDefaultFont().getSize();
      }
      int lessthanpos = text.indexOf('<');
      StringBuffer bufText = new StringBuffer(text);
      // A '<' is escaped only when it is the last character, when no '>' follows it or when another
      // '<' comes before the next '>', so a '<' that opens a complete tag stays. Example: "a<b<c>"
      // becomes "a&lt;b<c>".
      while (lessthanpos != -1)
      {
        // A '<' in the last position becomes '&lt;' by overwriting it with '&' and appending
        // 'lt;'. Nothing can follow it, so the loop ends.
        if (lessthanpos == bufText.length() - 1)
        {
          bufText.setCharAt(bufText.length() - 1, '&');
          bufText.append("lt;");
          break;
        }
        else
        {
          int gtpos = StringUtils.indexOfChar(bufText, '>', lessthanpos);
          int nextlesspos = StringUtils.indexOfChar(bufText, '<', lessthanpos + 1);
          if (gtpos == -1 || (nextlesspos != -1 && gtpos > nextlesspos))
          { /** einzelstehendes '<' gefunden: ersetzen */
            // The escape is written in place: the '<' becomes '&' and 'lt;' is inserted after it,
            // so the buffer grows by three characters.
            bufText.setCharAt(lessthanpos, '&');
            bufText.insert(lessthanpos + 1, "lt;");
          }
        }
        // Searching from lessthanpos + 1 skips the current position, which now holds either the
        // kept '<' or the '&' just written, so a '<' is never processed twice.
        lessthanpos = StringUtils.indexOfChar(bufText, '<', lessthanpos + 1);
      }
      // Runs only after the escaping loop, so anything it inserts is not touched by the escaping.
      StringUtils.newlinesToBr(bufText);
      if (fontName == null)
      {
        bufText.insert(0, "<html><body>");
      }
      else
      {
        // The header is built back to front with insert(0, ...). For size 12 and family Dialog the
        // text starts with "<html><head><style type='text/css'>body{font-size:12px;
        // font-family:Dialog}</style></head><body>".
        bufText.insert(0, "}</style></head><body>");
        bufText.insert(0, fontName);
        bufText.insert(0, "px; font-family:");
        bufText.insert(0, fontSize);
        bufText.insert(0, "<html><head><style type='text/css'>body{font-size:");
      }
      bufText.append("</body></html>");
      text = bufText.toString();
    }
    return text;
  }

  public Component createComponent(ComponentNode componentNode)
  {
    return new JLabel();
  }

  public String getComponentClassName()
  {
    return "javax.swing.JLabel";
  }

  public String getSuperClassName()
  {
    return "Label";
  }

  protected void applyProperties(Component component, ComponentNode node)
  {
  }

  public Container configureComponent(Component component, ComponentNode componentNode, Container retval, HelpEventListener hel, Object connectObject)
  {
    // Appearance comes first, so a label whose node holds a value already has its text or icon.
    // The text branch below runs only when there is no value.
    applyAppearance(component, componentNode);
    String type = componentNode.getAttribute(PropertyKey.type);
    // For type icon the label is wrapped in a borderless JScrollPane, which becomes the returned
    // container. No alignment, text or colon handling is done in that case.
    if (type != null && "icon".equals(type))
    {
      retval = new JScrollPane(component);
      ((JScrollPane)retval).setBorder(null);
    }
    else if (component instanceof JLabel)
    {
      JLabel label = (JLabel)component;
      String icon = componentNode.getAttribute(PropertyKey.icon);
      if (icon != null)
      {
        // Only when both iconWidth and iconHeight are present is the icon loaded through
        // IconLoader with that width and height. Otherwise the icon attribute is used as a
        // UIManager key.
        if (componentNode.getAttribute(PropertyKey.iconHeight) != null &&
            componentNode.getAttribute(PropertyKey.iconWidth) != null)
          label.setIcon(IconLoader.loadIcon(icon, StringUtils.toInt((Object)componentNode.getAttribute(PropertyKey.iconWidth)), StringUtils.toInt((Object)componentNode.getAttribute(PropertyKey.iconHeight))));
        else
          label.setIcon(UIManager.getIcon(icon));
      }

      String horizontalAlignment = componentNode.getAttribute(PropertyKey.horizontalAlignment);
      if (horizontalAlignment != null)
      {
        // Values are matched exactly and are case-sensitive; an unrecognized value leaves the
        // current alignment unchanged.
        if ("LEFT".equals(horizontalAlignment))
        {
          label.setHorizontalAlignment(SwingConstants.LEFT);
        }
        else if ("CENTER".equals(horizontalAlignment))
        {
          label.setHorizontalAlignment(SwingConstants.CENTER);
        }
        else if ("RIGHT".equals(horizontalAlignment))
        {
          label.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        else if ("LEADING".equals(horizontalAlignment))
        {
          label.setHorizontalAlignment(SwingConstants.LEADING);
        }
        else if ("TRAILING".equals(horizontalAlignment))
        {
          label.setHorizontalAlignment(SwingConstants.TRAILING);
        }
      }

      String verticalAlignment = componentNode.getAttribute(PropertyKey.verticalAlignment);
      if (verticalAlignment != null)
      {
        if ("TOP".equals(verticalAlignment))
        {
          label.setVerticalAlignment(SwingConstants.TOP);
        }
        else if ("CENTER".equals(verticalAlignment))
        {
          label.setVerticalAlignment(SwingConstants.CENTER);
        }
        else if ("BOTTOM".equals(verticalAlignment))
        {
          label.setVerticalAlignment(SwingConstants.BOTTOM);
        }
      }

      String textPosition = componentNode.getAttribute(PropertyKey.textPosition);
      if (textPosition != null)
      {
        /** Es wird nur horizontal ausgerichtet und nur LEFT und RIGHT */
        if ("LEFT".equals(textPosition))
        {
          label.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        else if ("RIGHT".equals(textPosition))
        {
          label.setHorizontalTextPosition(SwingConstants.RIGHT);
        }
      }

      String iconTextGap = componentNode.getAttribute(PropertyKey.iconTextGap);
      if (iconTextGap != null)
      {
        // The gap string is converted with StringUtils.toInt before it is applied.
        label.setIconTextGap(StringUtils.toInt((Object)iconTextGap));
      }

      if (componentNode.getValue() == null)
      {
        // The display name is the text source here. The html format translates it and then wraps
        // it, plain keeps it as it is, and any other or missing format translates it.
        String text = componentNode.getDisplayName();
        boolean addColon = StringUtils.toBoolean(componentNode.getAttribute(PropertyKey.addColon));

        String format = componentNode.getAttribute(PropertyKey.format);
        if (format != null)
        {
          if ("html".equals(format))
          {
            // The font family is passed only when the node has its own font attribute. Otherwise
            // null makes wrapAsHtml fall back to the default font of ComponentNode.
            label.setText(wrapAsHtml(ComponentNode.translate(text), componentNode.getAttribute(PropertyKey.font) == null ? null : component.getFont().getFamily(), component.getFont().getSize()));
          }
          else if ("plain".equals(format))
          {
            label.setText(text);
          }
          else
            label.setText(ComponentNode.translate(text));
        }
        else
          label.setText(ComponentNode.translate(text));

        { /** LABEL FOR */
          String labelFor = componentNode.getAttribute(PropertyKey.labelFor);
          if (labelFor != null)
          {
            // The target is looked up by key from the root node. If it is not found, the label
            // gets no colon, mnemonic, bold font or enabled state from it, but addColon still
            // applies.
            ComponentNode target = componentNode.getRoot().findByKey(labelFor);
            if (target != null)
            {
              Component jcomponent = target.getComponent2();
              // Adding the colon here clears addColon, so the later addColon step cannot append a
              // second one; "Name" becomes "Name:", not "Name::".
              if (!StringUtils.toBoolean(componentNode.getAttribute(PropertyKey.noColon)))
              { /** es kommt ein Doppelpunkt hin!! */
                label.setText(label.getText() + ':');
                addColon = false;
              }
              // A noMnemonic attribute forces '\0', which the check below treats as having no
              // mnemonic.
              char mnemonic = StringUtils.toBoolean(componentNode.getAttribute(PropertyKey.noMnemonic)) ? '\0' : ComponentNode.getMnemonic(text);
              if (mnemonic > '\0')
              {
                label.setDisplayedMnemonic(mnemonic);
              }
              label.setLabelFor(jcomponent);

              { // Change to bold unless the attribute "notNecessary" is true.
                ComponentNode childNode = target;
                if (!StringUtils.toBoolean(childNode.getAttribute(PropertyKey.notNecessary)))
                { // Current default font for labels + bold
                  // The label itself, not the target, is made bold when the target is not marked
                  // notNecessary.
                  component.setFont(component.getFont().deriveFont(Font.BOLD));
                }
              }

              // The enabled state of the target is copied once, at configuration time.
              label.setEnabled(jcomponent.isEnabled());
            }
          }
        }
        if (addColon)
          label.setText(label.getText() + ':');
      }
      retval = label;
    }
    // The bold attribute applies to any component here, including the icon case wrapped in a
    // scroll pane.
    if (StringUtils.toBoolean(componentNode.getAttribute(PropertyKey.bold)))
    { /** BOLD */
      component.setFont(component.getFont().deriveFont(Font.BOLD));
    }

    {
      String enabled = componentNode.getAttribute(PropertyKey.enabled);
      // Only a present value that StringUtils.toBoolean reads as false disables the component. An
      // absent attribute leaves its current state.
      if (enabled != null && !StringUtils.toBoolean(enabled))
      {
        component.setEnabled(false);
      }
    }
    // The superclass finishes with the same component and the container chosen above: the scroll
    // pane, the label, or the retval passed in when neither branch ran.
    return super.configureComponent(component, componentNode, retval, hel, connectObject);
  }

  protected void applyEnabled(Component component, ComponentNode componentNode, boolean enabled)
  {
    // While ComponentNode reports a lock, enable changes for labels are dropped.
    if (!ComponentNode.isLocked())
    {
      super.applyEnabled(component, componentNode, enabled);
    }
  }

  protected boolean hasLabelColon()
  {
    return true;
  }

  public boolean applyAppearance(Component component, ComponentNode componentNode)
  {
    String foreground = componentNode.getAttribute(PropertyKey.foreground);
    // An empty foreground attribute resets the label to the look-and-feel default color and sets
    // the attribute to null, so the superclass sees no foreground value.
    if (foreground != null && foreground.length() == 0)
    {
      component.setForeground((Color)UIManager.getLookAndFeelDefaults().get("Label.foreground"));
      componentNode.setAttribute(PropertyKey.foreground, null);
    }
    boolean retval = super.applyAppearance(component, componentNode);
    if (component instanceof JLabel)
    {
      JLabel label = (JLabel)component;
      String type = componentNode.getAttribute(PropertyKey.type);
      Object value = componentNode.getValue();
      // For type icon, an Image value is wrapped in an ImageIcon and an Icon value is used
      // directly. Any other value sets no icon.
      if (type != null && "icon".equals(type))
      {
        if (value instanceof Image)
          label.setIcon(new ImageIcon((Image)value));
        else if (value instanceof Icon)
          label.setIcon((Icon)value);
      }
      else if (value != null)
      {
        String format = componentNode.getAttribute(PropertyKey.format);
        String text = StringUtils.toStringOrEmpty(value);
        if (format != null)
        {
          if ("html".equals(format))
          {
            // A value equal to the node's key is treated as a translation key and translated
            // before wrapping. Any other value is wrapped as it is.
            text = wrapAsHtml(text.equals(componentNode.getKey()) ? ComponentNode.translate(text) : text, componentNode.getAttribute(PropertyKey.font) == null ? null : component.getFont().getFamily(), component.getFont().getSize());
          }
          else if ("plain".equals(format))
          {
          }
          else
            text = ComponentNode.translate(text);
        }
        else
          text = ComponentNode.translate(text);
        // The formats behave as in configureComponent: plain keeps the value text, html wraps it,
        // and any other or missing format translates it.
        label.setText(text);
      }
    }
    return retval;
  }
}
