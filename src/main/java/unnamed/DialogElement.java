/*
 * Builds and drives the Swing user interface for one node of a tree of dialog definitions. Each
 * node looks up a ComponentFactory in a static registry keyed by its class name and creates its
 * component on first request. Containers then get a layout chosen from attributes, and each child
 * is built recursively and added. runDialog wraps the built tree in a JDialog, optionally with
 * option buttons taken from a target node. It blocks while the modal dialog is open, and setIndex
 * ends it by storing a result and disposing the window. The XML snapshot in savedState lets
 * isChanged and isAvailable detect unsaved edits before closing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

public final class DialogElement extends ComponentNode {


  /**
   * Registry shared by every node: each handler is stored under getComponentClassName and, when
   * present, getSuperClassName. A later registration under the same key replaces the earlier one.
   * buildComponent looks handlers up by the node's class name, and runDialog reads the
   * "javax.swing.AbstractButton" entry as a ButtonStyler.
   */
  private static final Map handlers =
      new HashMap();

  /**
   * Font and the two colours below are used only by relayout to paint the control-number badge
   * over a component.
   */
  static final Font labelFont = new Font("TimesRoman", Font.PLAIN, 10);

  static final Color highlightColor = new Color(0xD3, 0xAA, 0x0E);

  static final Color alertColor = new Color(0xE6, 0x3C, 0x00);

  /**
   * XML snapshot taken by setEnabled(false); while null, isChanged reports true.
   */
  private transient String savedState;
  /**
   * Selects whether setIndex disposes the nearest Frame or the nearest Dialog ancestor; runDialog
   * resets it to false.
   */
  private transient boolean useFrame = false;
  /**
   * Set by setIndex so that runDialog skips setVisible(true) when a close was requested before the
   * window appeared; runDialog clears it when it finishes.
   */
  private transient boolean suppressShow = false;
  /**
   * Lets relayout paint the badge once; revalidate sets it again after repainting the component,
   * which erases the badge.
   */
  private transient boolean needsRepaint = true;
  /**
   * Outermost component inserted into the parent container: the created component itself, or the
   * container returned by handler.configureComponent.
   */
  private transient Component rootComponent = null;
  private transient Component component = null;
  private transient ComponentFactory handler = null;
  /**
   * Value passed to the last accepted setIndex; runDialog returns it after the modal dialog
   * closes.
   */
  private transient int result = 0;

  DialogElement(final ComponentNode parent) {
    super(parent);
  }

  /**
   * The handler decides first. If it rejects, an ENABLED or VISIBLE attribute for which
   * StringUtils.toBoolean is false still makes the node valid.
   */
  public final boolean isValid() {
    // A node without a handler counts as valid.
    boolean valid = (handler == null || handler.canHandle(component, this));

    if (!valid) {
      final String s = super.getAttribute(PropertyKey.enabled);
      valid = (s != null && !StringUtils.toBoolean(s));
    }

    if (!valid) {
      final String s = super.getAttribute(PropertyKey.visible);
      valid = (s != null && !StringUtils.toBoolean(s));
    }

    return valid;
  }

  public final boolean isAvailable(final int data) {

    boolean done = true;
    final ComponentNode parent = getRoot();
    // Read before validation runs, so keepTarget is true only when INVALID_KEY was already set
    // before this call. A key that validateTree sets during the call is cleared again after the
    // error is shown.
    final boolean keepTarget = parent != null &&
        parent.getAttribute(PropertyKey.invalidKey) != null;

    // The unsaved-changes prompt is considered only for data 0, only when the root names a change
    // button, and only when the tree validates and isChanged reports an edit.
    if (data == 0 && parent != null &&
        parent.getAttribute(PropertyKey.changeButton) != null &&
        super.validateTree() && isChanged()) {

      final ComponentNode fault = super.findByKey(parent.
                                     getAttribute(PropertyKey.changeButton));
      final Component component2 = (fault == null) ? null : fault.
          getComponent2();

      // The prompt appears only if the named node's component is a visible AbstractButton;
      // otherwise closing goes ahead.
      if (component2 instanceof AbstractButton && component2.isVisible()) {

        // Answer 0 keeps the dialog open. Answer 2 clicks the change button and also keeps it
        // open. Any other answer leaves done true, so the dialog closes.
        switch (XmlDialogs.askYesNoCancel(
            parent, "DtInfo00",
            translate("DlChang03"), true)) {
          case 0:
            done = false;
            break;
          case 2:
            ( (AbstractButton) component2).doClick();
            done = false;
            break;
          default:
            break;
        }
      }
    }

    if (done) {
      // Validation runs only for data of 1 or more. For example, data 0 closes without
      // validateTree here, while data 1 closes only if the tree validates.
      done = data < 1 || super.validateTree();

      if (!done && parent != null) {
        final String target = parent.getAttribute(PropertyKey.invalidKey);

        // Finds the node reported as invalid and walks up until its parent is a TabbedPane node.
        // That tab is selected so the offending field becomes visible.
        ComponentNode child = parent.findByKey(target);
        ComponentNode tabs = (child == null) ? null : child.getParent2();

        // climb up to the node that sits directly inside a tabbed pane
        while (tabs != null && !"TabbedPane".equals(tabs.getClassName())) {
          child = tabs;
          tabs = child.getParent2();
        }

        // size is 0 when no TabbedPane ancestor exists, so the loop is skipped and only focus and
        // the error message remain.
        final int size = (tabs == null) ? 0 : tabs.childCount();

        for (int i = 0; i < size; i++) {
          if (child.equals(tabs.getChild(i))) {
            ( (JTabbedPane) tabs.getComponent2()).setSelectedIndex(i);
            break;
          }
        }

        // Records the invalid node's key as the root's FOCUS attribute, then shows the error
        // dialog.
        parent.setAttribute(PropertyKey.focus, target);

        XmlDialogs.showError(parent,
                             "DtError00", translate(
            "DlCheck00"));

        if (!keepTarget) {
          parent.setAttribute(PropertyKey.invalidKey, null);
        }
      }
    }

    return done;
  }

  public final void setIndex(final int data) {

    // Set before any checks so that a close requested early still prevents runDialog from showing
    // the window.
    suppressShow = true;
    // A rejected handler or a failed isAvailable check leaves the window open and result
    // unchanged.
    if (!super.runHandler(data) || !isAvailable(data)) {
      return;
    }

    result = data;
    Component comp = this.rootComponent;

    // Disposing the enclosing modal Dialog (or Frame when useFrame is set) makes the blocked
    // setVisible(true) in runDialog return, and runDialog then returns result.
    if (useFrame) {
      while (comp != null && !(comp instanceof Frame)) {
        comp = comp.getParent();
      }

      if (comp != null) {
        comp.setVisible(false);
        ( (Frame) comp).dispose();
      }
    } else {
      while (comp != null && !(comp instanceof Dialog)) {
        comp = comp.getParent();
      }

      if (comp != null) {
        comp.setVisible(false);
        ( (Dialog) comp).dispose();
      }
    }
  }

  public final void destroy() {
    rootComponent = null;

    // Listeners are removed while the handler is still referenced, because the handler is what
    // knows how to remove them.
    if (handler != null) {
      if (component != null) {
        handler.removeAllListeners(component);
      }
      handler = null;
    }

    component = null;
    // Dropping the snapshot makes isChanged report true afterwards.
    savedState = null;

    super.destroy();
  }

  public final boolean isClosed() {
    // True until getComponent2 or runDialog builds the component, and again after runDialog tears
    // it down.
    return component == null;
  }

  /**
   * Like destroy but keeps savedState and the node itself, and recurses into every child.
   * runDialog calls it on exit so the next getComponent2 builds fresh components. Every child must
   * be a DialogElement, or the cast fails.
   */
  private void clearComponents() {
    rootComponent = null;

    if (handler != null) {
      if (this.component != null) {
        handler.removeAllListeners(this.component);
      }
      handler = null;
    }

    this.component = null;

    for (int i = 0; i < super.childCount(); i++) {
      ( (DialogElement) super.getChild(i)).
          clearComponents();
    }
  }

  public final void doLayout() {
    if (rootComponent instanceof Container) {
      layoutTree( (Container) rootComponent);
    }
  }

  /**
   * Matches this node when the value is its component, its JTable model or its text component's
   * document; otherwise the search continues through the inherited lookup.
   */
  public final ComponentNode findByValue(final Object value) {
    ComponentNode component = null;

    if (this.component != null && this.component.equals(value)) {
      component = this;
    } else if (this.component instanceof JTable &&
               ( (JTable) this.component).getModel().equals(value)) {
      component = this;
    } else if (this.component instanceof JTextComponent &&
               ( (JTextComponent) this.component).getDocument().equals(
            value)) {
      component = this;
    } else {
      component = super.findByValue(value);
    }

    return component;
  }

  /**
   * Builds lazily without forcing a rebuild; the result stays null when no handler is registered
   * for the class name.
   */
  public final Component getComponent2() {
    if (component == null) {
      buildComponent(false);
    }

    return component;
  }

  /**
   * Prefers the nearest Dialog ancestor of the root component. Otherwise it falls back to
   * findFrame, which yields a Frame ancestor or JOptionPane's root frame.
   */
  public final Window getWindow() {
    Component component = this.rootComponent;

    while (component != null && !(component instanceof Dialog)) {
      component = component.getParent();
    }

    if (component == null) {
      return findFrame(rootComponent, false);
    } else {
      return (Window) component;
    }
  }

  public final boolean isChanged() {
    if (savedState != null) {
      // Serializes the current state and compares it with the snapshot; any difference in the XML
      // text counts as a change.
      return !appendXml(new StringBuffer(), 0)
          .toString().equals(savedState);
    }

    return true;
  }

  public final boolean isEditable() {
    // A node without a handler is treated as editable. Otherwise the handler applies its
    // appearance and supplies the answer, and the component is repainted to show it.
    final boolean edit = (handler == null) ? true :
        handler.applyAppearance(component, this);

    if (this.component != null) {
      this.component.repaint();
    }

    return edit;
  }

  public final void show2() {
    // Only a node that has already been built and inserted can be rebuilt in place.
    if (this.rootComponent == null) {
      return;
    }

    // The old root is captured before buildComponent(true) replaces rootComponent and rebuilds
    // every child. The new root is then inserted at the old root's index so sibling order is kept.
    Component parent = this.rootComponent;
    final Container container = parent.getParent();

    buildComponent(true);

    if (container != null) {
      int n = container.getComponentCount();

      for (int i = 0; i < container.getComponentCount(); i++) {
        if (parent == container.getComponent(i)) {
          n = i;
          break;
        }
      }

      container.remove(parent);
      container.add(this.rootComponent, n);

      container.validate();
    }
  }

  public final void hide() {
    if (component != null) {
      new FocusRequester(component, true);
    }
  }

  /**
   * false stores an XML snapshot of the current state for isChanged to compare against; true
   * discards it.
   */
  public final void setEnabled(final boolean bool) {
    savedState = (bool ?
                  null : appendXml(new StringBuffer(), 0).toString());
  }

  public final void setPosition(final int code) {
    // Code 1 sets the wait cursor on both the root component and the window. Code 2 sets the hand
    // cursor on the root component only. Any other code restores the default cursor on both.
    switch (code) {
      case 1:
        getRoot().getComponent2().setCursor(Cursor.
            getPredefinedCursor(Cursor.WAIT_CURSOR));
        getWindow().setCursor(Cursor.
                              getPredefinedCursor(Cursor.WAIT_CURSOR));
        break;
      case 2:
        getRoot().getComponent2().setCursor(Cursor.
            getPredefinedCursor(Cursor.HAND_CURSOR));
        break;
      default:
        getRoot().getComponent2().setCursor(Cursor.getDefaultCursor());
        getWindow().setCursor(Cursor.getDefaultCursor());
    }
  }

  public final boolean updateEnabled(final boolean b) {

    // The inherited logic decides the effective state; this method applies it to the Swing
    // component and its related pieces.
    final boolean state = super.updateEnabled(b);

    if (this.component != null) {
      this.component.setEnabled(state);

      // Propagates the state to the node named by ENABLE_LINK only when that node has no link of
      // its own. Two nodes linked to each other therefore do not recurse back and forth.
      ComponentNode parent = super.getRoot().
          findByKey(super.getAttribute(PropertyKey.enableLink));

      if (parent != null && parent.getAttribute(PropertyKey.enableLink) == null) {
        parent.updateEnabled(state);

      }

      // Without a linked node, when the component sits inside a JPanel root, the first JLabel
      // whose labelFor is this component is enabled or disabled with it.
      final JPanel panel = (parent == null &&
                            this.component != rootComponent &&
                            rootComponent instanceof JPanel) ?
          (JPanel) rootComponent : null;

      final int count = (panel == null) ? 0 : panel.getComponentCount();

      for (int i = 0; i < count; i++) {
        final Component c = panel.getComponent(i);

        if (c != this.component && c instanceof JLabel &&
            ( (JLabel) c).getLabelFor() == this.component) {
          c.setEnabled(state);
          break;
        }
      }
    }

    return state;
  }

  public final void setVisible(final boolean data) {
    if (this.component != null) {
      // When SET_PREFERRED_SIZE holds, the preferred size is recomputed and clamped to the
      // parent's inner area.
      if (StringUtils.toBoolean(super.
                                 getAttribute(PropertyKey.setPreferredSize))) {
        if (rootComponent instanceof JComponent) {
          final String height = super.getAttribute(PropertyKey.prefHeight);
          final String width = super.getAttribute(PropertyKey.prefWidth);
          int w = Integer.MAX_VALUE;
          int h = Integer.MAX_VALUE;

          final Container parent = rootComponent.getParent();

          if (parent != null) {
            final Insets inset = parent.getInsets();
            w = parent.getWidth() - inset.left - inset.right;
            h = parent.getHeight() - inset.top - inset.bottom;
          }

          ( (JComponent) rootComponent).setPreferredSize(null);
          ( (JComponent) rootComponent).setPreferredSize(
              new Dimension(Math.min(w, width == null ?
                                     rootComponent.getPreferredSize().width :
                                     StringUtils.toInt(width)),
                            Math.min(h, height == null ?
                                     rootComponent.getPreferredSize().
                                     height :
                                     StringUtils.toInt(height))));
        }
      }

      if (rootComponent != null) {
        final String s = super.getAttribute(PropertyKey.type);

        // The root itself is shown or hidden only for type "default.GridLayout.EMPTY" or when
        // TOGGLE_ROOT is set; otherwise only the component below is toggled.
        if ( (s != null && "default.GridLayout.EMPTY".equals(s)) ||
            super.getAttribute(PropertyKey.toggleRoot) != null) {
          rootComponent.setVisible(data);

        }

        // Inside a GridBagLayout panel, the JLabel attached to this component is hidden or shown
        // along with it, and the panel is laid out again.
        if (s != null && "default.GridBagLayout".equals(s)) {
          Component other = null;

          final JPanel panel = (this.component != rootComponent &&
                                rootComponent instanceof JPanel) ?
              (JPanel) rootComponent : null;

          final int count = (panel == null) ? 0 : panel.getComponentCount();

          for (int n = 0; n < count; n++) {
            other = panel.getComponent(n);
            if (other != this.component && other instanceof JLabel &&
                ( (JLabel) other).getLabelFor() == this.component) {
              other.setVisible(data);

              panel.doLayout();
              break;
            }
          }
        }
      }

      this.component.setVisible(data);

      final ComponentNode parent = super.getParent2();

      // A parent marked ADJUST_MAX_SIZE gets its maximum width raised by at least 1 and its
      // maximum height set to its preferred height. Example: max width 300 with preferred 200
      // becomes 301; preferred 400 gives 400.
      if (parent != null && parent.getAttribute(PropertyKey.adjustMaxSize) != null) {
        final Component c = parent.getComponent2();
        final Dimension dim = c.getMaximumSize();
        final Dimension pref = c.getPreferredSize();

        dim.width = Math.max(pref.width, dim.width + 1);
        dim.height = pref.height;

        if (c instanceof JComponent) {
          ( (JComponent) c).setMaximumSize(dim);
        }
      }
    }

    super.setVisible(data);
  }

  private int runDialog(final Component comp, final ListSelector list,
                        final boolean rt) {
    // The target node's children become the option buttons; with no target, the built tree is used
    // as the dialog content directly.
    final ComponentNode parent = super.getTarget();
    final String value = super.getAttribute(PropertyKey.background);
    // BACKGROUND holds a hexadecimal RGB value, parsed with radix 16.
    final Color good = (value == null) ? null :
        new Color(Integer.parseInt(value, 16));

    JButton[] choice = null;

    if (parent == null) {
      choice = null;
    } else {
      choice = new JButton[parent.childCount()];
      // Buttons without a CTRL_NR receive consecutive numbers from 10. Example: three such buttons
      // get 10, 11 and 12, and LAST_CTRL_NR becomes "13" on both roots.
      int ctrlNr = 10;
      HelpEventListener listener = null;
      final ButtonStyler bHandl = (good == null) ? null :
          (ButtonStyler) handlers.
          get("javax.swing.AbstractButton");

      for (int i = 0; i < parent.childCount(); i++) {
        final ComponentNode child = parent.getChild(i);
        String s = child.getLabel();
        Object dbc;
        final JButton button = new JButton(translate(s));

        if (ComponentNode.getDefaultFont() != null) {
          button.setFont(ComponentNode.getDefaultFont());
        }

        if (bHandl != null) {
          bHandl.applyBorder(button, good, this);
        }

        final char mnemonic = ComponentNode.getMnemonic(s);

        if (mnemonic > 0) {
          button.setMnemonic(mnemonic);
        }

        // Only the first button may become the dialog's default button.
        button.setDefaultCapable(i == 0);

        // Buttons without LISTENER_CLASS share one HelpEventListener. A resolved listener that is
        // not a HelpEventListener is added alongside the shared one, as action and/or key listener
        // according to the interfaces it implements.
        if (child.getAttribute(PropertyKey.listenerClass) == null) {
          if (listener == null) {
            listener = new HelpEventListener(this);
          }
          dbc = listener;
        } else {
          dbc = super.resolveShared(child);
        }

        if (dbc instanceof HelpEventListener) {
          button.addActionListener( (ActionListener) dbc);
          button.addKeyListener( (KeyListener) dbc);
        } else {
          if (listener == null) {
            listener = new HelpEventListener(this);
          }
          button.addActionListener(listener);
          button.addKeyListener(listener);

          if (dbc instanceof ActionListener) {
            button.addActionListener( (ActionListener) dbc);
          }

          if (dbc instanceof KeyListener) {
            button.addKeyListener( (KeyListener) dbc);
          }
        }

        button.setActionCommand(child.getCommand());

        s = child.getAttribute(PropertyKey.enabled);
        if (s != null) {
          button.setEnabled(StringUtils.
                            toBoolean(s));
        }

        if (child.getAttribute(PropertyKey.ctrlNr) == null) {
          child.setAttribute(PropertyKey.ctrlNr,
                                  String.valueOf(ctrlNr++));
        }

        ( (DialogElement) child).rootComponent =
            ( (DialogElement) child).component =
            button;

        choice[i] = button;
      }

      parent.getRoot().setAttribute(
          PropertyKey.lastCtrlNr, String.valueOf(ctrlNr));
      super.getRoot().setAttribute(PropertyKey.lastCtrlNr, String.valueOf(ctrlNr));
    }

    buildComponent(false);

    ButtonStyler.clearGroups();

    // DIALOG_PARENT, set by handleEvent, supplies the anchor node: this node's ANCHOR key, else
    // the owner's DEFAULT_ANCHOR. It is cleared right after use.
    final Object pane = super.getAttributeByKey(AttributeKey.dialogParent);

    ComponentNode xml2 = null;

    if (pane instanceof ComponentNode) {
      final ComponentNode owner = (ComponentNode) pane;

      xml2 = owner.findByKey(super.getAttribute(PropertyKey.anchor));

      if (xml2 == null) {
        final String link = owner.getAttribute(PropertyKey.defaultAnchor);
        xml2 = owner.findByKey(link);
      }

    }

    super.setAttributeByKey(AttributeKey.dialogParent, null);

    final String value2 = super.getAttribute(PropertyKey.checkTarget);

    // CHECK_TARGET names a node whose whole subtree is checked with allValid before the dialog
    // opens.
    if (value2 != null) {
      final ComponentNode target = super.getRoot().findByKey(value2);

      if (target != null) {
        target.allValid();
      }
    }

    final String track = super.getAttribute(PropertyKey.saveState);

    // When TRACK_CHANGES is absent or StringUtils.toBoolean holds for it, a snapshot is taken. This
    // lets isChanged, and through it the CHANGE_BUTTON prompt in isAvailable, detect edits.
    if (track == null || StringUtils.toBoolean(track)) {
      setEnabled(false);
    }

    // XML_PARENT is set only while the dialog runs and is cleared after it closes.
    if (list != null) {
      super.setAttributeByKey(AttributeKey.xmlParent, list);
    }

    if (comp != null) {
      comp.setCursor(Cursor.
                     getDefaultCursor());
    }

    final JDialog dialog;
    String text = super.getAttribute(PropertyKey.title);
    // Without TITLE the node key is translated. A TITLE with FORMAT "plain" is used verbatim; any
    // other TITLE is translated.
    final String title = (text == null) ?
        translate(super.getKey()) :
        ("plain".equals(super.getAttribute(PropertyKey.format))) ?
        text :
        translate(text);
    Component content;

    // With option buttons, the built tree is wrapped in a JOptionPane. The background colour is
    // applied to the pane's own parts but not to the wrapped tree.
    if (choice == null) {
      content = this.rootComponent;
    } else {
      final Component comp2 = this.rootComponent;
      content = new JOptionPane(this.rootComponent, JOptionPane.PLAIN_MESSAGE,
                                JOptionPane.OK_CANCEL_OPTION,
                                null, choice, null);

      setBackgroundTree(good, content, comp2);
    }

    JDialog ownerDialog;

    // The owner is the component itself when it is a JDialog, else its nearest JDialog ancestor,
    // else null.
    if (comp == null) {
      ownerDialog = null;
    } else if (comp instanceof JDialog) {
      ownerDialog = (JDialog) comp;
    } else {
      Component up = comp;

      while (up != null && !(up instanceof JDialog)) {
        up = up.getParent();
      }

      ownerDialog = (JDialog) up;
    }

    useFrame = false;

    Frame frame = null;

    // With an owner component the dialog is modal, owned by the enclosing JDialog or else by its
    // Frame. setVisible(true) below then blocks until setIndex disposes the window.
    if (comp == null) {
      dialog = new JDialog(JOptionPane.getRootFrame(), title);
    } else if (ownerDialog == null) {
      frame = findFrame(comp, true);
      new FocusGrabber(frame);
      dialog = new JDialog(frame, title, true);
    } else {
      new FocusGrabber(ownerDialog);
      dialog = new JDialog(ownerDialog, title, true);
    }

    final Window window = dialog;

    final Container cp = dialog.getContentPane();

    if (good != null) {
      cp.setBackground(good);
    }

    cp.add(content);
    // On Windows, pressing Alt anywhere in the dialog is bound to the action key "repaint".
    if (StringUtils.isWindows()) {
      final InputMap inputMap = dialog.getRootPane().
          getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      if (inputMap != null) {
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK,
                                            false),
                     "repaint");
      }
    }

    // Packing first gives the natural size, which MinimumSizeEnforcer keeps as a lower bound
    // unless NO_MINIMUM_SIZE is true.
    window.pack();

    final MinimumSizeEnforcer sizeEnforcer =
        (StringUtils.toBoolean(super.
                                  getAttribute(PropertyKey.noMinimumSize))) ?
        null :
        new MinimumSizeEnforcer(window.getSize());

    if (sizeEnforcer != null) {
      window.addComponentListener(sizeEnforcer);
    }

    text = super.getRoot().getAttribute(PropertyKey.maxSize);
    Dimension dim = window.getToolkit().getScreenSize();
    final String bounds = super.getRoot().getAttribute(
        PropertyKey.bounds);

    boolean restore = false;

    // stored bounds have the form "x,y,width,height"
    final int first = (bounds == null) ? -1 : bounds.indexOf(',');

    if (first > -1) {
      try {
        final int x = Integer.parseInt(bounds.substring(0, first));

        final int second = bounds.indexOf(',', first + 1);
        final int y = Integer.parseInt(bounds.substring(
            first + 1, Math.max(first + 1, second)));

        final int third = bounds.indexOf(',', second + 1);
        final int w = Integer.parseInt(bounds.substring(
            second + 1, Math.max(second + 1, third)));

        final int h = Integer.parseInt(bounds.substring(third + 1));

        if (w > 50 && h > 20) {
          restore = true;
          window.setBounds(x, y,
                           Math.max(window.getWidth(),
                                    Math.min(w, dim.width)),
                           Math.max(window.getHeight(),
                                    Math.min(h, dim.height)));
        }
      } catch (NumberFormatException exc) {
        Logger2.getInstance().logThrowable(exc, 3);
      }
    }

    // Without restored bounds, MAX_SIZE "width,height" limits the size, or else the screen minus
    // 20, capped at 1280x1024. Example: a 1366x768 screen gives 1280x748. The window is only ever
    // shrunk here.
    if (!restore) {
      final int sep = (text == null) ? -1 : text.indexOf(',');

      if (sep == -1) {
        dim.width = Math.min(dim.width - 20, 1280);
        dim.height = Math.min(dim.height - 20, 1024);
      } else {
        try {
          dim = new Dimension(Integer.parseInt(text.substring(0, sep)),
                              Integer.parseInt(text.substring(sep + 1)));
        } catch (NumberFormatException exc) {
          Logger2.getInstance().logThrowable(exc, 3);
          dim.width = Math.min(dim.width - 20, 1280);
          dim.height = Math.min(dim.height - 20, 1024);
        }
      }

      window.setSize(Math.min(window.getWidth(), dim.width),
                     Math.min(window.getHeight(), dim.height));
    }

    final DialogWindowListener listener = new DialogWindowListener(this);

    if (!restore) {
      dialog.setLocationRelativeTo(comp == null ?
                                   window.getOwner() : comp);
    }

    // Closing through the window control is disabled and the window listener registered only when
    // a close message or a change button is configured.
    if (super.getAttribute(PropertyKey.dialogCloseMessage) != null ||
        super.getAttribute(PropertyKey.changeButton) != null) {
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      window.addWindowListener(listener);
    }

    window.addComponentListener(listener);
    window.addFocusListener(listener);

    final Object shared = super.resolveShared(this);

    if (shared instanceof ComponentListener) {
      window.addComponentListener( (ComponentListener) shared);
    }

    // When the anchor is on screen, isInside moves the dialog so it does not cover the anchor.
    if (xml2 != null) {
      final Component anchor = xml2.getComponent2();
      final Point align = (anchor != null && anchor.isShowing()) ?
          anchor.getLocationOnScreen() : null;

      if (align != null) {
        isInside(align.x, align.y, anchor.getWidth(), anchor.getHeight());
      }
    }

    if (!suppressShow) {
      window.setVisible(true);
    }

    // Bounds are written back only when the root already carries a BOUNDS attribute, so storing
    // the position depends on that attribute being present.
    if (bounds != null) {
      super.getRoot().setAttribute(PropertyKey.
                                        bounds,
                                        new StringBuffer().append(window.getX()).
                                        append(',').append(window.getY()).append(
          ',').append(window.getWidth()).append(',').append(window.getHeight()).
                                        toString());
    }

    super.setAttributeByKey(AttributeKey.xmlParent, null);

    // The owner gets focus back unless it is a JDialog. NO_FOCUS_TRANSFER suppresses this only
    // when the result is 1. The frame's content is painted immediately first.
    if (comp != null && !(comp instanceof JDialog) &&
        (!StringUtils.toBoolean(super.getAttribute(PropertyKey.noFocusTransfer)) || result != 1)) {
      if (frame instanceof JFrame) {
        final Container cr = ( (JFrame) frame).getContentPane();
        final int pys = cr.getComponentCount();

        for (int j = 0; j < pys; j++) {
          final Component c = cr.getComponent(j);

          if (c instanceof JComponent) {
            ( (JComponent) c).paintImmediately(c.getBounds());
          }
        }
      }

      new FocusRequester(comp, true);
    }

    window.removeFocusListener(listener);
    window.removeComponentListener(listener);

    if (sizeEnforcer != null) {
      window.removeComponentListener(sizeEnforcer);
    }

    window.removeWindowListener(listener);
    listener.form = null;
    // Components are discarded after each run, so the next getComponent2 or runDialog builds them
    // anew.
    clearComponents();
    System.gc();

    suppressShow = false;

    return result;
  }

  public final int handleEvent(final ComponentNode owner,
                               final ListSelector pane) {
    // The owner is stored as DIALOG_PARENT so runDialog can find the anchor, and the owner's
    // component becomes the dialog's owner.
    super.setAttributeByKey(AttributeKey.dialogParent, owner);

    return runDialog( (owner == null) ? null : owner.getComponent2(),
                     pane, true);
  }

  public final void placeAt(final Component requester, final int x, final int y) {
    // Only a popup menu is shown, at x and y relative to the requester; a null requester does
    // nothing.
    Component comp = (requester == null) ? null : getComponent2();

    if (comp instanceof JPopupMenu) {
      ( (JPopupMenu) comp).show(requester, x, y);
    }
  }

  public final void placeChildAt(final ComponentNode parent, final int x,
                                 final int y) {
    final Component component = (parent == null) ? null : parent.
        getComponent2();

    // The popup needs a showing parent component; otherwise an error is reported and nothing is
    // shown.
    if (component == null || !component.isShowing()) {
      Logger2.getInstance().reportError(
          "parent xml-component is not able to show popup: "
          + parent + ", " + component, 4);
    } else {
      placeAt(component, x, y);
    }
  }

  protected final ComponentNode createTarget() {
    ComponentNode child;
    ComponentNode existing = null;

    // Option buttons come from the file named by the SOURCE of the child keyed "buttons", unless
    // the root sets NO_BUTTONS to true. buildComponent leaves that child out of its container.
    if (!StringUtils.
        toBoolean(super.getRoot().
                     getAttribute(PropertyKey.noButtons)) &&
        (child = super.findByKey("buttons")) != null) {
      final String url = child.getAttribute(PropertyKey.source);

      existing = (url == null) ? null : XmlDialogs.loadFromPath(url);
    }

    return existing;
  }

  public final void relayout() {
    String s;

    // The badge is painted once while the component is showing, enabled and numbered. For a
    // component inside a JViewport the viewport's graphics are used.
    if ( (s = super.getAttribute(PropertyKey.ctrlNr)) != null && s.length() > 0 &&
        component != null && component.isShowing() && component.isEnabled() &&
        needsRepaint) {
      final int number = StringUtils.toInt(s);

      final Graphics g = (!(component.getParent() instanceof JViewport)) ?
          component.getGraphics() :
          component.getParent().getGraphics();
      g.setFont(labelFont);
      g.setColor(highlightColor);
      // Box width and text offset depend on the digit count. Example: 7 gives a 10-pixel box with
      // text at x 4; 42 gives 10 pixels at x 1; 123 gives 15 pixels at x 1.
      g.fillRect(0, 0, (number < 100) ? 10 : 15, 10);
      g.setColor(alertColor);
      g.drawString(String.valueOf(number), (number < 10) ? 4 : 1, 8);
      g.dispose();

      needsRepaint = false;
    }

    super.relayout();
  }

  public final void revalidate() {
    super.revalidate();

    // Repainting erases the badge drawn directly on the graphics, so needsRepaint lets relayout
    // draw it again.
    if (super.getAttribute(PropertyKey.ctrlNr) != null && component != null &&
        component.isShowing()) {
      component.repaint();

      needsRepaint = true;
    }

  }

  private void invokeSetter(final Object bean, final String prop,
                            final Object val) {
    // prop "name(type)" names the setter and its parameter class. Example:
    // "setActionCommand(java.lang.String)" calls setActionCommand with a String. Without
    // parentheses, val's runtime class must match the parameter exactly, so val must be non-null.
    // Reflection failures are logged, not thrown.
    final int i = prop.indexOf('(');
    String name = prop;

    try {
      Class type = null;

      if (i > 0) {
        name = prop.substring(0, i);
        type = ComponentNode.resolveClass(
            prop.substring(i + 1, prop.indexOf(')')));
      } else {
        type = val.getClass();
      }

      final Method method = bean.getClass().getMethod(name, new Class[] {type});

      method.invoke(bean, new Object[] {val});
    } catch (final ClassNotFoundException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
    } catch (final NoSuchMethodException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
    } catch (final IllegalAccessException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
    } catch (final InvocationTargetException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
    } catch (final IllegalArgumentException exc) {
      Logger2.getInstance().logThrowable(exc, 4);
    }
  }

  private void buildComponent(final boolean brandnewnew) {
    final String res = super.getClassName();

    // Nothing is built without a class name; an existing build is kept unless brandnewnew forces a
    // rebuild.
    if (res == null || (rootComponent != null && !brandnewnew)) {
      return;
    }

    handler = (ComponentFactory) DialogElement.handlers.
        get(res);
    // An unregistered class name leaves both component and rootComponent null.
    if (handler == null) {
      Logger2.getInstance().logMessage(
          res + " has no registered handler.", 3);
      this.component = null;
    } else {
      this.component = handler.createComponent(this);

      if (ComponentNode.getDefaultFont() != null) {
        this.component.setFont(ComponentNode.getDefaultFont());
      }
    }

    Container container;

    if (this.component instanceof Container) {
      final HelpEventListener listener = new HelpEventListener(this);
      container = (Container) this.component;

      // Layout choice by priority: GRID_LAYOUT_ROWS gives a GridLayout, then GRID_BAG_LAYOUT, then
      // row and column weights for ComponentGrid, then LAYOUT_BORDER. Otherwise the handler's
      // layout stays. JDialogs are skipped.
      if (!(container instanceof JDialog)) {
        final String plaf = super.getAttribute(PropertyKey.gridLayoutRows);

        if (plaf == null) {
          if (super.getAttribute(PropertyKey.gridBagLayout) == null) {
            final String s2 = super.getAttribute(PropertyKey.rowGridLayoutRows);
            final String s3 = (s2 == null) ? null : super.getAttribute(PropertyKey.rowGridLayoutCols);

            if (s3 == null) {
              if (super.getAttribute(PropertyKey.layoutBorder) != null) {
                container.setLayout(new BorderLayout());
              }
            }
            else {
              final String[] rows = ComponentNode.splitPath(s2, false),
                  cols = ComponentNode.splitPath(s3, false);

              if (rows != null && cols != null) {
                double[] r = new double[rows.length];

                for (int i = 0; i < r.length; i++) {
                  r[i] = StringUtils.toDouble(rows[i]);
                }

                double[] c = new double[cols.length];

                for (int i = 0; i < c.length; i++) {
                  c[i] = StringUtils.toDouble(cols[i]);
                }

                final ComponentGrid layout = new ComponentGrid(r, c);

                final String s4 = super.getAttribute(PropertyKey.horizontalGaps);
                String[] gaps = null;

                if (s4 != null &&
                    (gaps = ComponentNode.splitPath(s4, false)) != null &&
                    gaps.length > 0) {
                  final int[] g = new int[gaps.length];

                  for (int i = 0; i < g.length; i++) {
                    g[i] = StringUtils.toInt(gaps[i]);
                  }

                  layout.setGaps(g);
                }

                container.setLayout(layout);
              }
            }
          } else {
            container.setLayout(new GridBagLayout());
          }
        } else {
          // Negative or unparsable counts and gaps are clamped to 0. In GridLayout, 0 rows or
          // columns means that dimension follows from the number of components.
          container.setLayout(new GridLayout(
              Math.max(0, StringUtils.toInt(plaf)),
              Math.max(0, StringUtils.toInt(super.getAttribute(PropertyKey.gridLayoutCols))),
              Math.max(0, StringUtils.toInt(super.getAttribute(PropertyKey.gridLayoutHgap))),
              Math.max(0, StringUtils.toInt(super.getAttribute(PropertyKey.gridLayoutVgap)))));
        }
      }

      String s = null;

      // LAYOUT "null" overrides whatever was chosen above and leaves components positioned
      // absolutely.
      if ( (s = super.getAttribute(PropertyKey.
                                   layout)) != null &&
          "null".equals(s)) {
        container.setLayout(null);
      }
      if (this.component != null && super.childCount() > 0) {
        Component comp = null;

        for (int i = 0; i < super.childCount(); i++) {
          final ComponentNode child = super.getChild(i);
          // Children are built with the same brandnewnew flag. A child's outer root is what gets
          // added, so wrapper containers are included.
          if (child instanceof DialogElement) {
            ( (DialogElement) child)
                .buildComponent(brandnewnew);
            comp = ( (DialogElement) child).rootComponent;
          }
          else {
            comp = child.getComponent2();
          }

          final String s5 = child.getAttribute(PropertyKey.scrollable);

          // The "buttons" child is never added, nor a child wrapped in a JScrollPane whose
          // SCROLLABLE is false.
          if ("buttons".equals(child.getKey()) ||
              ( (s5 != null) && (!StringUtils.toBoolean(s5)) &&
               comp instanceof JScrollPane)) {
            continue;
          }

          // A child flagged addToParent "false" is built but left out of its container (masks
          // switch fields between a choice and its read-only text so).
          if ("false".equals(child.getAttribute(PropertyKey.addToParent))) {
            continue;
          }

          // Each container kind adds children differently: menus directly, tabs with a plain or
          // translated title, split panes by TOP, BOTTOM or RIGHT with left as the default, and
          // scroll panes as their viewport view.
          if (this.component instanceof JMenu) {
            container.add(comp);
          } else if (container instanceof JTabbedPane) {
            if (s5 == null || StringUtils.toBoolean(s5)) {
              final String mode = child.getAttribute(PropertyKey.format);

              container.add( (mode != null && "plain".equals(mode)) ?
                            child.getLabel() :
                            translate(child.getLabel()), comp);
            }
          }
          else if (container instanceof JSplitPane &&
                   child.getAttribute(PropertyKey.constraint) != null) {
            final String pos = child.getAttribute(PropertyKey.
                constraint);

            if ("TOP".equals(pos)) {
              container.add(comp, "top");
            } else if ("BOTTOM".equals(pos)) {
              container.add(comp, "bottom");
            } else if ("RIGHT".equals(pos)) {
              container.add(comp, "right");
            } else {
              container.add(comp, "left");
            }
          } else if (this.component instanceof JScrollPane) {
            final JScrollPane pane = ( (JScrollPane) this.component);

            pane.getViewport().add(comp);
            pane.getViewport().setBackground(comp.getBackground());

            if (StringUtils.
                toBoolean(super.getAttribute(PropertyKey.
                    disableInternalWheelScrolling))) {
              PlatformHooks.getInstance().onContainerDetached(pane);
            }
          }
          else {
            // In the general case, children are added with their CONSTRAINT, but not here for
            // GRID_BAG_LAYOUT containers or for children whose VISIBLE is false.
            final String visible = child.getAttribute(PropertyKey.visible);

            if (super.getAttribute(PropertyKey.gridBagLayout) == null &&
                (visible == null || StringUtils.toBoolean(visible))) {
              container.add(comp, child.getAttribute(PropertyKey.constraint));
            }
          }
        }
      } else
      if ( (s = super.getAttribute(PropertyKey.
                                   ctrlNr)) == null &&
          !((this.component instanceof JPanel) ^
            "Color".equals(super.getAttribute(PropertyKey.
          type))) && !(this.component instanceof JLabel) &&
          !(this.component instanceof JMenuItem)) {
        // hand out the next free control number
        final ComponentNode root = super.getRoot();
        if (root.getAttribute(PropertyKey.lastCtrlNr) == null) {
          root.setAttribute(PropertyKey.lastCtrlNr, "1");
        }
        final String count = String.valueOf(StringUtils.toInt(root.
            getAttribute(PropertyKey.lastCtrlNr)) + 1);

        super.setAttribute(PropertyKey.ctrlNr, count);
        root.setAttribute(PropertyKey.lastCtrlNr, count);

      } else if (s != null && s.length() > 0) {
        // An existing number moves LAST_CTRL_NR past it. Example: CTRL_NR "5" sets "6", so the
        // next automatic number is 7.
        super.getRoot().setAttribute(PropertyKey.lastCtrlNr,
                                          String.valueOf(StringUtils.toInt(s) + 1));
      }

      // With LISTENER_METHODS, the shared object is not given to the handler but passed to each
      // "/"-separated setter. ACTION_COMMAND is applied after those setters.
      final Object list = super.resolveShared(this);

      String text = super.getAttribute(PropertyKey.listenerMethods);
      if (handler != null) {
        // The handler may return a different container, and that one becomes the root placed into
        // the parent.
        container = handler.configureComponent(this.component, this, container,
            listener, (text == null) ? list : null);
      }

      if (list != null && text != null) {
        for (final StringTokenizer stk2 = new StringTokenizer(text, "/");
             stk2.hasMoreTokens(); ) {
          invokeSetter(this.component, stk2.nextToken(), list);
        }

        if ( (text = super.getAttribute(PropertyKey.actionCommand)) != null) {
          invokeSetter(this.component, "setActionCommand(java.lang.String)",
                       text);
        }
      }

      this.rootComponent = container;
    } else {
      this.rootComponent = this.component;
    }
  }

  /**
   * Lays out each container before its children, depth first, so children are sized within their
   * parent's new bounds.
   */
  private void layoutTree(final Container container) {
    if (container == null) {
      return;
    }

    container.doLayout();

    for (int i = 0; i < container.getComponentCount(); i++) {
      final Component c = container.getComponent(i);

      if (c instanceof Container) {
        layoutTree( (Container) c);
      }
    }
  }

  /**
   * Falls back to JOptionPane's root frame when no Frame ancestor exists. bo decides whether that
   * case is logged.
   */
  private static Frame findFrame(final Component c, final boolean bo) {
    Frame frame = null;

    if (c == null) {
      Logger2.getInstance().reportError("parent is not a component!", 4);
      frame = JOptionPane.getRootFrame();
    } else {
      Component comp = c;

      while (comp != null && !(comp instanceof Frame)) {
        comp = comp.getParent();
      }

      if (bo && comp == null) {
        Logger2.getInstance().logThrowable(new IllegalComponentStateException(
            "no frame-parent available!"), 4);
      }

      frame = (comp == null) ? JOptionPane.getRootFrame() :
          (Frame) comp;
    }

    return frame;
  }

  /**
   * Recursion stops at comp2, so the wrapped dialog content keeps its own background.
   */
  private void setBackgroundTree(final Color good, final Component comp,
                                 final Component comp2) {
    if (good != null && comp instanceof Container) {
      comp.setBackground(good);

      for (int i = 0; i < ( (Container) comp).getComponentCount(); i++) {
        if (comp2 != ( (Container) comp).getComponent(i)) {
          setBackgroundTree(good, ( (Container) comp).getComponent(i), comp2);
        }
      }
    }
  }

  public final void reset() {
    Component comp = this.rootComponent;

    if (comp == null) {
      return;
    }

    // The search starts above the root and passes over plain frames. Only a Dialog or
    // JInternalFrame ancestor is packed to the new preferred size.
    comp = comp.getParent();

    while (comp != null &&
           !(comp instanceof Dialog) &&
           !(comp instanceof JInternalFrame)) {
      comp = comp.getParent();
    }

    if (comp instanceof Window) {
      ( (Window) comp).pack();
    } else if (comp instanceof JInternalFrame) {
      ( (JInternalFrame) comp).pack();
    }
  }

  public final boolean isInside(final int x, final int y, final int width,
                                final int height) {
    boolean inside = false;
    final Window w = getWindow();
    Rectangle bounds;

    // Acts only when the window overlaps the given rectangle; the result tells whether the window
    // was moved.
    if (w != null &&
        (inside = (bounds = w.getBounds()).intersects(x, y, width, height))) {
      int newX = bounds.x;
      int newY = bounds.y;
      Rectangle area = findFrame(w.getOwner(), true).getBounds();

      // move the window below, above, right or left of the given area;
      // the second pass tries again against the whole screen
      for (int pass = 0; pass < 2; pass++) {
        if (y + height + bounds.height <= area.height) {
          newY = Math.min(y + height + 20, area.height - bounds.height);
          break;
        }

        if (y - bounds.height >= area.y) {
          newY = Math.max(y - bounds.height - 20, area.y);
          break;
        }

        if (x + width + bounds.width <= area.width) {
          newX = Math.min(x + width + 20, area.width - bounds.width);
          break;
        }

        if (x - bounds.width >= area.x) {
          newX = Math.max(x - bounds.width - 20, area.x);
          break;
        }

        if (pass == 0) {
          area = new Rectangle(w.getToolkit().getScreenSize());
          area.height -= 20;
        }
      }

      inside = newX != bounds.x || newY != bounds.y;

      if (inside) {
        w.setLocation(newX, newY);
      }
    }

    return inside;
  }

  static {
    DialogElement.registerHandler(new ButtonFactory());

    DialogElement.registerHandler(new CheckBoxControlFactory());

    DialogElement.registerHandler(new CheckBoxMenuItemFactory());

    DialogElement.registerHandler(new ComboBoxFactory());

    DialogElement.registerHandler(new EditorPaneHandler());

    DialogElement.registerHandler(new LabelComponent());

    DialogElement.registerHandler(new ListComponentFactory());

    DialogElement.registerHandler(new MenuFactory());

    DialogElement.registerHandler(new MenuBarProvider());

    DialogElement.registerHandler(new MenuItemHandler());

    DialogElement.registerHandler(new PanelComponentFactory());

    DialogElement.registerHandler(new PasswordFieldFactory());

    DialogElement.registerHandler(new PicturePanelFactory());

    DialogElement.registerHandler(new KeyboardPopupMenuFactory());

    DialogElement.registerHandler(new ProgressBarFactory());

    DialogElement.registerHandler(new RadioButtonFactory());

    DialogElement.registerHandler(new RadioMenuItemFactory());

    DialogElement.registerHandler(new ScrollPaneComponent());

    DialogElement.registerHandler(new SeparatorComponent());

    DialogElement.registerHandler(new SplitPaneFactory());

    DialogElement.registerHandler(new TabbedPaneHandler());

    DialogElement.registerHandler(new TableBuilder());

    DialogElement.registerHandler(new TextAreaItem());

    DialogElement.registerHandler(new ComponentType());

    DialogElement.registerHandler(new TextPaneFactory());

    DialogElement.registerHandler(new ToggleButtonFactory());

    DialogElement.registerHandler(new ToolBarFactory());

    DialogElement.registerHandler(new JTreeBuilder());

    DialogElement.registerHandler(new ButtonStyler());

    DialogElement.registerHandler(new ComponentFactory());

    DialogElement.registerHandler(new SwingComponentBuilder());

    DialogElement.registerHandler(new TextComponentHandler());

    DialogElement.registerHandler(new TableComponentFactory());

    DialogElement.registerHandler(new TextAreaFactory());

    DialogElement.registerHandler(new SpinnerType());

    DialogElement.registerHandler(new ButtonScrollPaneType());

    DialogElement.registerHandler(new LogoPanelFactory());

    DialogElement.registerHandler(new RollOverButtonFactory());

    // Calendar support is optional: when its classes cannot be loaded, the failure is logged and
    // its class names get no handler.
    try {
      DialogElement.registerHandler(new CalendarComponentFactory());
    } catch (final ClassNotFoundException exc) {
      Logger2.getInstance().logThrowable(exc, 0);
    } catch (final NoClassDefFoundError exc) {
      Logger2.getInstance().logThrowable(exc, 0);
    }

    DialogElement.registerHandler(new FocusableCheckBoxFactory());
  }

  public static void registerHandler(final ComponentFactory handler) {
    // Registering under both class names lets nodes naming either one use this handler.
    DialogElement.handlers.put(handler.getComponentClassName(), handler);
    final String parent = handler.getSuperClassName();

    if (parent != null) {
      DialogElement.handlers.put(parent, handler);
    }
  }

  /**
   * A regular constructor, so field initializers apply and components are built lazily on the
   * first getComponent2.
   */
  public DialogElement(final ObjectInputStream s, final ObjectInputFactory factory) throws
      IOException, ClassNotFoundException {
    super(s, factory);

  }
}
