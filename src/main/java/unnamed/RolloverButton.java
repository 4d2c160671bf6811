/*
 * A JButton that is also its own Border and listener. Each click toggles a selected state, shown
 * either by swapping borders or, in rollover mode, by a one-pixel two-colour frame that
 * paintBorder draws. The mouse and action callbacks adjust three flags: borderHidden decides
 * whether the frame is drawn, pressed swaps which sides are light or dark, and selected holds the
 * toggle. Visuals and the model's selected state follow the toggle only after enableCustomBorder;
 * without it, clicks flip selected internally and mouseExited clears it again in rollover mode.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Eine Textknopf mit Rollover-Effekt
 */

public final class RolloverButton extends JButton implements ActionListener, MouseListener, Border
{
  /**
   * One pixel on each side, matching the single line paintBorder draws.
   */
  private static final Insets INSETS = new Insets(1, 1, 1, 1);
  private final transient Border raisedBorder, plainBorder;
  private transient boolean borderHidden, pressed, borderEnabled;
  private transient boolean selected, rolloverEnabled;
  private transient Color background, rolloverBackground;
  private transient Color borderLight, borderDark;


  /**
   * Erzeugt einen Schaltknopf
   */
  public RolloverButton()
  {
    this(null, false);
  }


  private RolloverButton(Icon icon, boolean windows)
  {
    super((Icon)null);
    super.addActionListener(this);
    super.addMouseListener(this);
    super.setDefaultCapable(false);
    super.setMargin(new Insets(0, 0, 0, 0));
    // raisedBorder reuses this border's inner part, so the cast below needs it to be a
    // CompoundBorder.
    plainBorder = BasicBorders.getButtonBorder();

    UIDefaults table = UIManager.getLookAndFeelDefaults();

    // The raised outer frame uses the look-and-feel control colours, and the inner padding stays
    // the same as the plain border's.
    raisedBorder = new CompoundBorder(new BasicBorders.ButtonBorder(
      table.getColor("controlHighlight"),
      table.getColor("controlLtHighlight"),
      table.getColor("controlShadow"),
      table.getColor("controlDkShadow")),
      ((CompoundBorder)plainBorder).getInsideBorder());
    borderHidden = true;
    selected = pressed = borderEnabled = false;
    borderLight = borderDark = null;
    background = super.getBackground();
    // Each colour channel is raised by 40 and capped at 255, e.g. (200,220,250) gives
    // (240,255,255).
    rolloverBackground = new Color(Math.min(255, background.getRed() + 40),
      Math.min(255, background.getGreen() + 40),
      Math.min(255, background.getBlue() + 40));
    // The button starts in non-rollover mode, so its border is plainBorder.
    setRolloverEnabled(false);
  }


  /**
   * Eingabeverarbeitung bei Selektion des Knopfs
   */
  public final void updateSelection(boolean enabled)
  {
    if (selected != enabled)
    {
      selected = enabled;
      // Without enableCustomBorder only the field changes; the border, background and model stay
      // as they were.
      if (borderEnabled)
      {
        // The model keeps the toggle state, which the button's factory reads back.
        super.setSelected(selected);
        if (rolloverEnabled)
        {
          // In rollover mode the drawn frame marks selection; otherwise the border objects are
          // swapped.
          borderHidden = !selected;
        }
        else
        {
          super.setBorder(selected ? raisedBorder : plainBorder);
        }
        super.setBackground(selected ? rolloverBackground : background);
      }
    }
  }


  /**
   * Fragt ab, ob der Rollover-Effekt aktiviert ist
   */
  public final boolean isRolloverEnabled()
  {
    return rolloverEnabled;
  }


  /**
   * Meldet oder verstößt den Schaltknopf vom Rollover-Effekt
   */
  public final void setRolloverEnabled(boolean request)
  {
    rolloverEnabled = request;
    // In rollover mode the button is its own border, so paintBorder and getBorderInsets are used.
    super.setBorder(rolloverEnabled ? this : plainBorder);
  }


  /**
   * Setzt Objekt auf manuelle Rahmenkontrolle
   */
  public final void enableCustomBorder(boolean block)
  {
    // The argument is ignored; the call always turns custom borders on, and nothing turns them
    // off.
    borderEnabled = true;
  }


  /**
   * Verarbeitet Mausklicks auf dem Knopf
   */
  public final void actionPerformed(ActionEvent event)
  {
    // selected is flipped first, so pressed takes the negated new state.
    updateSelection(!selected);
    if (rolloverEnabled)
    {
      pressed = !selected;
      borderHidden = false;
    }
  }


  /**
   * Liefert Randanpassungen
   * @return Toleranz
   */
  public final Insets getBorderInsets(Component block)
  {
    return INSETS;
  }


  /**
   * Meldet, ob der Rand deckend ist
   */
  public final boolean isBorderOpaque()
  {
    // Opaque only while the frame is drawn.
    return (borderHidden ? false : true);
  }


  /**
   * Füllt den Rand des Komponentenrahmens
   */
  public final void paintBorder(Component block, Graphics paint, int offsetX, int offsetY, int width, int height)
  {
    if (!borderHidden && paint != null && block != null)
    {
      Color save = paint.getColor();

      // Both colours are taken from the component background on the first paint and kept, so later
      // background changes do not alter them.
      if (borderDark == null)
      {
        borderDark = block.getBackground().darker();
      }
      if (borderLight == null)
      {
        borderLight = block.getBackground().brighter();
      }
      paint.setColor(pressed ? borderLight : borderDark);
      paint.drawLine(offsetX, offsetY, offsetX, offsetY + height - 1);
      paint.drawLine(offsetX + 1, offsetY, width - 1, offsetY);
      paint.setColor(pressed ? borderDark : borderLight);
      paint.drawLine(offsetX + 1, offsetY + height - 1, offsetX + width - 1,
        offsetY + height - 1);
      paint.drawLine(offsetX + width - 1, offsetY + 1, offsetX + width - 1,
        offsetY + height - 2);
      paint.setColor(save);
    }
  }


  public final void mouseClicked(MouseEvent event)
  { // not used here
  }


  /**
   * Zeichnet Rahmen nach, wenn die Maus in den Knopf eintritt
   */
  public final void mouseEntered(MouseEvent event)
  {
    if (rolloverEnabled && super.isEnabled())
    {
      // On entry the frame is shown; a selected button switches back to its normal background
      // while hovered.
      pressed = !selected;
      borderHidden = false;
      if (selected)
      {
        super.setBackground(background);
      }
      super.repaint();
    }
  }


  /**
   * Setzt den Rollover-Effekt zurück, wenn die Maus den Knopf verlässt
   */
  public final void mouseExited(MouseEvent event)
  {
    if (rolloverEnabled)
    {
      pressed = false;
      if (selected)
      {
        // A selected button keeps its frame and light background only with custom borders; without
        // them, it is deselected when the mouse leaves.
        super.setBackground(borderEnabled ? rolloverBackground : background);
        borderHidden = !borderEnabled;
        if (!borderEnabled)
        {
          selected = false;
        }
      }
      else
      {
        borderHidden = true;
      }
      super.repaint();
    }
  }


  /**
   * Stellt Rollover-Effekt auf Tasten-Niedergang dar
   */
  public final void mousePressed(MouseEvent event)
  {
    if (rolloverEnabled && super.isEnabled())
    {
      // Pressing shows the frame with pressed false, which swaps the light and dark sides against
      // the hover state.
      pressed = false;
      borderHidden = false;
    }
  }


  /**
   * Überprüft den Tastenniedergang auf Mausknöpfe
   */
  public final void mouseReleased(MouseEvent event)
  {
    if (rolloverEnabled && super.isEnabled())
    {
      pressed = true;
      // After release the frame stays visible only if the release point lies inside the button.
      borderHidden = !(super.contains(event.getPoint()));
      super.repaint();
    }
  }
}
