package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Event listener for all components in this package to support special behaviour like help activation, exit on
 * ESCAPE, a popup menu and other common features.
 */
public final class HelpEventListener
    implements ActionListener, ComponentListener, FocusListener, KeyListener, MouseListener, ChangeListener,
               DocumentListener {
    /**
     * Shared color chooser with localization support.
     */
    private static LocaleColorChooser colorPicker = null;

    /**
     * The locale used for color picker creation.
     */
    private static Locale pickerLocale = null;

    /**
     * The look 'n' feel property when the color picker was created.
     */
    private static LookAndFeel pickerLookAndFeel = null;

    /**
     * Flag: Combo box list is open.
     */
    private boolean comboPopupOpen = false;

    /**
     * Flag: a keyPressed event has been handled since the last keyReleased event.
     */
    private boolean keyPressPending = false;

    /**
     * Flag: A color has been selected.
     */
    private boolean colorSelected = false;

    /**
     * Flag: the color picker is being displayed.
     */
    private boolean pickerVisible = false;

    /**
     * Decimal digit buffer for quick component activation.
     */
    private int digitBuffer = 0;

    /**
     * The help context for this listener.
     */
    private ComponentNode helpContext;

    /**
     * Shows the shared color chooser as a modal dialog and returns the selected color. The chooser is recreated when
     * its locale changed and its UI is updated when the look and feel changed.
     * 
     * @param anchor
     *            node whose component owns the dialog, may be <code>null</code>
     * @param old
     *            initially selected color
     * @param key
     *            title translation key
     * @param listener
     *            listener to attach to the dialog, or <code>null</code> to create a new one for the anchor
     * @return the selected color, <code>old</code> if no anchor was given, or <code>null</code> if the selection was
     *         aborted
     */
    @SuppressWarnings("boxing")
    public static Color pickColor(ComponentNode anchor, Color old, String key, HelpEventListener listener) {
        // Without an anchor no dialog is shown and the old color is returned unchanged.
        Color color = old;

        if (anchor != null) {
            // create an event listener if none was given
            if (listener == null) {
                listener = new HelpEventListener(anchor);
            }

            // The chooser is shared by all listeners. It is rebuilt when its locale no longer
            // matches the one it was created with, so its texts follow a changed locale. A look
            // and feel change only needs updateUI. pickerLookAndFeel is refreshed in both cases;
            // otherwise updateUI would run on every call.
            if ((colorPicker == null) || !colorPicker.getLocale().equals(pickerLocale)) {
                pickerLocale = (colorPicker = new LocaleColorChooser()).getLocale();
                pickerLookAndFeel = UIManager.getLookAndFeel();
            } else
                if (!UIManager.getLookAndFeel().equals(pickerLookAndFeel)) {
                    colorPicker.updateUI();
                    pickerLookAndFeel = UIManager.getLookAndFeel();
                }

            // initialize picker properties
            colorPicker.setColor(old);

            // show JColorChooser
            JDialog dialog;
            (dialog =
                LocaleColorChooser.createDialog(anchor.getComponent2(), ComponentNode.translate(key), true,
                                                colorPicker, listener, null)).setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            // Registered so that componentHidden disposes the dialog once it is hidden. It is
            // removed again after the call.
            dialog.addComponentListener(listener);

            // Both flags are reset before the modal dialog opens. setVisible blocks until the
            // dialog is hidden, and colorSelected is set only by actionPerformed, when the
            // chooser's OK button fires while pickerVisible is true. Closing or cancelling the
            // dialog leaves it false, so null is returned.
            listener.colorSelected = false;
            listener.pickerVisible = true;

            dialog.setVisible(true);

            listener.pickerVisible = false;
            color = listener.colorSelected ? colorPicker.getColor() : null;
            dialog.removeComponentListener(listener);
        }
        return color;
    }


    /**
     * Default Constructor.
     * 
     * @param helpContext
     *            the help context for this listener.
     */
    public HelpEventListener(ComponentNode helpContext) {
        super();
        this.helpContext = helpContext;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        String cmd;

        if (((cmd = (e == null) ? null : e.getActionCommand()) != null) && (cmd.length() > 0)) {
            Component component = null;

            // A menu item ?
            boolean b;

            // By operator precedence, this branch is taken unless the command is the help or
            // color-reset command and comes from a menu item. b keeps whether it was the help
            // command, for the else branch below.
            if ((!(b = "M1Help00".equals(cmd))) && (!"MpDColo00".equals(cmd))
                || !(e.getSource() instanceof JMenuItem)) {
                // Commands that start with a digit or '-' and contain no '.' are treated as an
                // integer index, e.g. "2" or "-1". Commands like "1.5" or "setEnabled" stay in
                // this branch.
                if ((!Character.isDigit(cmd.charAt(0))) && ('-' != cmd.charAt(0)) || (cmd.indexOf('.') != -1)) {
                    if ("setDisabled".equals(cmd) || "setEnabled".equals(cmd)) {
                        ComponentNode node;
                        String key;

                        // Activate or deactivate the target node.
                        if (((key =
                            helpContext.getAttribute(PropertyKey.setEnabled)) != null)
                            && (e.getSource() instanceof AbstractButton)) {
                            node = helpContext.getRoot().findByKey(key);
                        } else {
                            node = null;
                        }

                        if (node != null) {
                            // Enables or disables the setEnabled target subtree to match the
                            // toggle button's selected state.
                            node.setActiveRecursive(((AbstractButton) e.getSource()).isSelected());
                        }

                        // Reset the checked state of the dependent node.
                        if (helpContext.getAttribute(PropertyKey.setDisabled) != null) {
                            resetCheckedState();
                        }

                    } else
                        if (pickerVisible && (e.getSource() instanceof Component)) {
                            // Accept the color and close the window of the color picker.
                            colorSelected = true;

                            // Walks up from the OK button to its enclosing window, because the
                            // chooser itself is only a panel. Hiding that window at the end of
                            // this method ends the blocking call in pickColor, and componentHidden
                            // then disposes it.
                            for (component = (Component) e.getSource(); (component != null)
                                && !(component instanceof Window);// (JColorChooser is not a window)
                            component = component.getParent());
                        }
                } else {
                    helpContext.getRoot().setIndex(StringUtils.toInt((Object) cmd));
                }

            } else
                if (b) {
                    showHelpPage();
                } else {
                    // The color-reset command clears the value of the context node stored on the
                    // menu root and refreshes it.
                    ComponentNode dialog = (ComponentNode) helpContext.getRoot().getAttributeByKey(AttributeKey.context);

                    // clear the value of the referenced node and refresh it
                    dialog.setStringValue(null);
                    dialog.isEditable();
                }

            if (component != null) {
                component.setVisible(false);
            }

        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        resetCheckedState();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentHidden(ComponentEvent e) {
        // Hiding any watched window disposes it; pickColor relies on this for the chooser dialog.
        if ((e != null) && (e.getSource() instanceof Window)) {
            ((Window) e.getSource()).dispose();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentMoved(ComponentEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentResized(ComponentEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentShown(ComponentEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public final void focusGained(FocusEvent e) {
        Object source;
        ComponentNode root, target;

        if (((source = (e == null) ? null : e.getSource()) instanceof JPanel)) {
            // The lowered border marks focus only for nodes of type Color; focusLost restores a
            // raised border.
            if ((helpContext != null) && isColorName(helpContext.getAttribute(PropertyKey.type))) {
                // render component lowered
                ((JPanel) source).setBorder(BorderFactory.createLoweredBevelBorder());
            }
        } else
            if (source instanceof JTree) {
                JTree tree;

                // With no selection the first row is selected; otherwise the current selection is
                // applied again.
                if ((tree = (JTree) source).getSelectionPaths() == null) {
                    tree.setSelectionPath(tree.getPathForRow(0));
                } else {
                    tree.setSelectionPaths(tree.getSelectionPaths());
                }
            } else
                if (source instanceof JTable) {
                    JTable table;
                    String cell;

                    if ((table = (JTable) source).getSelectedRows().length <= 0) {

                        // A negative y means the table is scrolled inside its parent. The row at
                        // the visible origin is found and the row after it is selected. E.g. y =
                        // -40 with 16-pixel rows finds row 2 and selects row 3. If no row is at
                        // that point, rowAtPoint gives -1 and row 0 is selected.
                        if (table.getY() < 0) {
                            int row;

                            row = table.rowAtPoint(new Point(-table.getX(), -table.getY()));
                            table.getSelectionModel().setSelectionInterval(row + 1, row + 1);
                        } else {
                            table.getSelectionModel().setSelectionInterval(0, 0);
                        }

                        // Columns follow the same rule for a negative x.
                        if (table.getX() < 0) {
                            int col;

                            col = table.columnAtPoint(new Point(-table.getX(), -table.getY()));
                            table.getColumnModel().getSelectionModel().setSelectionInterval(col + 1, col + 1);
                        } else {
                            table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
                        }
                    }

                    cell = (helpContext == null) ? null : helpContext.getAttribute(PropertyKey.editCell);

                    if ((cell != null)) {
                        int sep, row, col;

                        // editCell is either "col", used with the selected row, or "row/col". E.g.
                        // "3/1" edits row 3, column 1, and "2" edits column 2 of the selected row.
                        // Negative numbers are clamped to 0.
                        if ((sep = cell.indexOf('/')) == -1) {
                            row = table.getSelectedRow();
                            col = Math.max(0, StringUtils.toInt((Object) cell));
                        } else {
                            row = Math.max(0, StringUtils.toInt((Object) cell.substring(0, sep)));
                            col = Math.max(0, StringUtils.toInt((Object) cell.substring(sep + 1)));
                        }

                        // Out-of-range or read-only cells are skipped and the attribute is kept,
                        // so a later focus gain tries again.
                        if ((row < table.getRowCount()) && (col < table.getColumnCount())
                            && table.isCellEditable(row, col)) {

                            table.getSelectionModel().setSelectionInterval(row, row);
                            table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);

                            // open editor
                            table.editCellAt(row, col);

                            // Cleared so the editor opens only on the first focus gain after the
                            // attribute was set.
                            helpContext.setAttribute(PropertyKey.editCell, null);
                        }
                    }
                }

        // XML triggered focus request ?
        if ((helpContext != null) && ((root = helpContext.getRoot()) != null)
            && (root.getAttribute(PropertyKey.focus) != null)
            && (target = root.findByKey(root.getAttribute(PropertyKey.focus))) != null) {
            // Clear focus attribute
            root.setAttribute(PropertyKey.focus, null);

            // Focus assigned node
            target.hide();
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public final void focusLost(FocusEvent e) {
        if ((helpContext != null) && isColorName(helpContext.getAttribute(PropertyKey.type)) && (e != null)
            && (e.getSource() instanceof JPanel)) {
            // render component raised
            ((JPanel) e.getSource()).setBorder(BorderFactory.createRaisedBevelBorder());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        resetCheckedState();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyPressed(KeyEvent e) {
        if ((e != null) && (!e.isConsumed())) {
            // Remember whether ENTER or ESCAPE hit an open combo box popup.
            comboPopupOpen = ((e.getSource() instanceof JComboBox) && ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_ESCAPE)) && ((JComboBox) e.getSource()).isPopupVisible());

            // Check if ENTER triggers button or panel
            if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (!(e.getSource() instanceof JTextArea))
                && (!(e.getSource() instanceof JEditorPane))
                && ((!(e.getSource() instanceof JTable)) || (!StringUtils.toBoolean(helpContext.getAttribute(PropertyKey.hasKeyListener))))) {

                // On press, ENTER in the editor of a combo box only validates the context node and
                // is consumed.
                if ((e.getSource() instanceof JTextComponent)
                    && (((JTextComponent) e.getSource()).getParent() instanceof JComboBox)) {
                    // ENTER in combobox editor
                    if (helpContext != null) {
                        helpContext.isValid();
                    }

                    e.consume();

                } else
                    if ((e.getSource() instanceof JButton) && (!ComponentNode.isChecked())) {
                        // ENTER on button
                        e.consume();

                        ((JButton) e.getSource()).doClick();

                    } else
                        if ((e.getSource() instanceof JPanel) && (!ComponentNode.isChecked())) {

                            // Open color chooser on ENTER ?
                            if ((helpContext != null) && isColorName(helpContext.getAttribute(PropertyKey.type))) {

                                // consume the event
                                e.consume();

                                // choose a new background color
                                chooseBackground(e.getComponent());
                            }
                        } else
                            if (e.getSource() instanceof JTable) {
                                // Suppress navigation within table.
                                e.consume();

                            } else
                                if ((!(e.getSource() instanceof AbstractButton))
                                    || (e.getSource() instanceof JCheckBox)
                                    || (e.getSource() instanceof JRadioButton)) {
                                    // No button, no popup => ENTER button usage if available
                                    if ((!comboPopupOpen)
                                        && (!StringUtils.toBoolean(helpContext.getAttribute(PropertyKey.noDefaultButton)))
                                        && !ComponentNode.isChecked()) {
                                        if (clickDefaultButton()) {
                                            // consume the event
                                            e.consume();
                                        }
                                    }
                                }
            }

            // Check for Control+Alt+... component selection
            if (!e.isConsumed()) {

                if ((e.isControlDown()) && (e.isAltDown()) && (!e.isShiftDown()) && (!e.isAltGraphDown())
                    && ComponentNode.isStrictMode()) {
                    ComponentNode item, window;

                    (window = helpContext.getRoot()).relayout();

                    if (((e.getKeyCode() >= KeyEvent.VK_0) && (e.getKeyCode() <= KeyEvent.VK_9))
                        || ((e.getKeyCode() >= KeyEvent.VK_NUMPAD0) && (e.getKeyCode() <= KeyEvent.VK_NUMPAD9))) {
                        Component component;

                        // Accumulate key code.
                        digitBuffer =
                            (digitBuffer * 10) + e.getKeyCode()
                                            - (((e.getKeyCode() >= KeyEvent.VK_NUMPAD0)
                                                && (e.getKeyCode() <= KeyEvent.VK_NUMPAD9))
                                               ? KeyEvent.VK_NUMPAD0 : KeyEvent.VK_0);

                        // The window is searched first, then its target if nothing matched there.
                        if (((item =
                            findItemByName(window, String.valueOf(digitBuffer))) == null)
                            && (window.getTarget() != null)) {
                            item = findItemByName(window.getTarget(), String.valueOf(digitBuffer));
                        }

                        if ((item != null) && ((component = item.getComponent2()) != null) && component.isShowing()
                            && component.isEnabled()) {
                            JComboBox combo;

                            // An editable combo box is focused through its editor component; all
                            // other items are focused through their node.
                            if ((combo = (component instanceof JComboBox) ? (JComboBox) component : null) != null
                                && combo.isEditable()) {
                                combo.getEditor().getEditorComponent().requestFocus();

                            } else {
                                item.hide();
                            }
                        }

                        // Consumed even when no visible, enabled item matches, so the digit is not
                        // passed on to the focused component.
                        e.consume();
                    }

                } else {
                    (helpContext.getRoot()).revalidate();
                }
            }

            // Set after every unconsumed press seen here. keyReleased acts on ENTER in checked
            // mode only while this is true, so a release whose press went to another component or
            // window is ignored.
            keyPressPending = true;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyReleased(KeyEvent e) {
        if ((e != null) && (!e.isConsumed())) {
            // A key event has been handled ?
            boolean cut = false;

            // ENTER on combobox ?
            if (e.getSource() instanceof JComboBox) {

                if (comboPopupOpen) {
                    // The ENTER or ESCAPE key closed the popup; optionally activate the default button.
                    if (ComponentNode.isChecked() && keyPressPending
                        && StringUtils.toBoolean(helpContext.getAttribute(PropertyKey.alwaysCloseOnEnter))) {
                        // Pressing the default button may close the parent dialog.
                        clickDefaultButton(); // Button, Menu, ...
                    }

                    // consume this event
                    e.consume();

                    // reset flag
                    comboPopupOpen = false;
                    cut = true;

                } else
                    if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) && (!((JComboBox) e.getSource()).isPopupVisible())) {
                        // 'ESCAPE' key was pressed.
                        if (ComponentNode.isVerbose()) {
                            // ESCAPE sets root index 0 only in verbose mode, but the event is
                            // consumed either way.
                            helpContext.getRoot().setIndex(0);
                        }

                        // consume the event
                        e.consume();

                    } else
                        if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (!((JComboBox) e.getSource()).isPopupVisible())
                            && !StringUtils.toBoolean(helpContext.getAttribute(PropertyKey.noDefaultButton))) {
                            // Cleared so the checked-mode ENTER branch further down cannot click
                            // the default button a second time for the same release, since cut
                            // stays false here.
                            keyPressPending = false;

                            // Pressing the default button may close the parent dialog.
                            if (!clickDefaultButton()) {
                                helpContext.getRoot().setIndex(1);
                            }

                            // consume the event
                            e.consume();

                        } else// ENTER or ESCAPE on an open selection popup => handle as ACTION event
                        if ((e.getKeyCode() == KeyEvent.VK_ENTER)
                            || ((e.getKeyCode() == KeyEvent.VK_ESCAPE) && ((JComboBox) e.getSource()).isPopupVisible())) {
                            ActionEvent ae;

                            ae = new ActionEvent(e.getSource(), e.getKeyCode(), "");
                            this.actionPerformed(ae);

                            // consume the event
                            e.consume();
                        }
            } else
                if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) && ComponentNode.isVerbose()) {
                    // 'ESCAPE' key was pressed.
                    helpContext.getRoot().setIndex(0);

                    // consume the event
                    e.consume();
                    cut = true;
                }

            // cut skips the generic key handling below once a combo popup was closed or ESCAPE was
            // handled.
            if (!cut) {
                // Control+Alt+P prints the window

                if ((e.isControlDown()) && (e.isAltDown()) && (e.getKeyCode() == KeyEvent.VK_P)) {
                    Window shell;

                    shell = helpContext.getWindow();

                    helpContext.getRoot().revalidate();

                    // print...
                    (PrintHelper.getInstance()).printComponent((shell == null) ? helpContext.getComponent2() : shell,
                                                               false);

                    // consume this event
                    e.consume();

                } else
                    if (PlatformHooks.getInstance().isAltCharKey(e)) {
                        // activate popup menu
                        showPopupMenu(e.getComponent(), 0, 0);

                        // consume this event
                        e.consume();

                    } else
                        if (e.getKeyCode() == KeyEvent.VK_F1) {
                            showHelpPage();

                        } else
                            if ((e.getKeyCode() == KeyEvent.VK_DOWN) // Down arrow
                                || (e.getKeyCode() == KeyEvent.VK_RIGHT)) {
                                if (e.getSource() instanceof AbstractButton) {
                                    // Down and Right move focus forward from buttons.
                                    e.getComponent().transferFocus();
                                }

                            } else
                                if (((e.getKeyCode() == KeyEvent.VK_UP) // Up arrow
                                    || (e.getKeyCode() == KeyEvent.VK_LEFT))
                                    && (e.getSource() instanceof AbstractButton)) {
                                    PlatformHooks.getInstance().onComponentDetached(e.getComponent());

                                } else
                                    if (((e.isAltDown() && e.getKeyCode() == KeyEvent.VK_CONTROL)
                                        || ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_ALT)))
                                        && ComponentNode.isStrictMode()) {
                                        // Releasing Ctrl or Alt ends a Ctrl+Alt digit sequence, so
                                        // the next sequence starts again from 0.
                                        helpContext.getRoot().revalidate();

                                        // Reset the accumulated digits.
                                        digitBuffer = 0;

                                    } else
                                        if ((e.getKeyCode() == KeyEvent.VK_ENTER) && ComponentNode.isChecked()
                                            && keyPressPending) {
                                            keyPressPending = false;

                                            // ENTER on button
                                            if (e.getSource() instanceof JButton) {
                                                e.consume();

                                                ((JButton) e.getSource()).doClick();

                                                // ENTER on panel
                                            } else
                                                if (e.getSource() instanceof JPanel) {
                                                    e.consume();

                                                    if ((helpContext != null)
                                                        && isColorName(helpContext.getAttribute(PropertyKey.type))) {
                                                        chooseBackground(e.getComponent());

                                                    } else {
                                                        clickDefaultButton();
                                                    }
                                                } else
                                                    if ((!(e.getSource() instanceof JTextArea))
                                                        && (!(e.getSource() instanceof JEditorPane))) {
                                                        // Activate the default button if there is one.
                                                        if (clickDefaultButton()) {
                                                            // consume the event
                                                            e.consume();
                                                        }
                                                    }
                                        }
            }

            if (ComponentNode.getResolver() != null) {
                // Forward the event to the resolver.
                ComponentNode.getResolver().dispatchKeyEvent(e);
            }
        }

        // Cleared on every release, including consumed or null events, so one press enables at
        // most one release action.
        keyPressPending = false;
    }


    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public final void keyTyped(KeyEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Only double clicks are handled, and never on buttons. The checks run in order and the
        // first match returns: color panel, table without type, closeOnDoubleClick inside a
        // dialog, then a default button outside a dialog.
        if ((helpContext != null) && (e != null) && (!e.isConsumed()) && (e.getClickCount() == 2)
            && (!(e.getSource() instanceof JButton))) {
            Component cmp;
            String type, active;

            type = helpContext.getAttribute(PropertyKey.type);
            active = helpContext.getAttribute(PropertyKey.enabled);

            // Open color chooser on double click ?
            if ((e.getSource() instanceof JPanel) && isColorName(type)
                && ((active == null) || StringUtils.toBoolean(active))) {
                cmp = e.getComponent();
                chooseBackground(cmp);

                // focus must be here after input
                if ((cmp != null) && !cmp.hasFocus()) {
                    cmp.requestFocus();
                }

                // consume this event
                e.consume();

                return;
            }

            // Double click on a table without type accepts like the default button.
            if ((e.getSource() instanceof JTable) && (type == null)) {
                // Without a default button the root index is set to 1, the same as ENTER on a
                // closed combo box.
                if (!clickDefaultButton()) {
                    helpContext.getRoot().setIndex(1);
                }

                // consume this event
                e.consume();

                return;
            }

            // Double click in a dialog, on a tree only on the selected path.
            if (((active == null) || StringUtils.toBoolean(active))
                && StringUtils.toBoolean(helpContext.getAttribute(PropertyKey.closeOnDoubleClick))
                && (helpContext.getWindow() instanceof Dialog)
                && (!(e.getSource() instanceof JTree)
                    || Objects.equals(((JTree) e.getSource()).getPathForLocation(e.getX(), e.getY()), ((JTree) e.getSource()).getSelectionPath()))) {
                if (!clickDefaultButton()) {
                    helpContext.getRoot().setIndex(1);
                }

                // consume this event
                e.consume();

                return;
            }

            if ((helpContext.getRoot().getAttribute(PropertyKey.defaultButton) != null)
                && (!(helpContext.getWindow() instanceof Dialog))) {
                // Accept double click as default button action outside of a dialog.
                clickDefaultButton();

                // consume this event
                e.consume();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        // The modifiers must equal BUTTON3_MASK exactly, so a right press with Shift or Ctrl held
        // opens no popup.
        if ((e != null) && (!e.isConsumed()) && (e.getModifiers() == InputEvent.BUTTON3_MASK)) {
            // Activate popup menu.
            showPopupMenu(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        resetCheckedState();
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        if (helpContext != null) {
            // Check for tab panel
            if (e.getSource() instanceof JTabbedPane) {
                // Change icon, foreground or background in tab panel
                String icon, swbg, sfgb;

                icon = helpContext.getAttribute(PropertyKey.changeIcon);
                swbg = helpContext.getAttribute(PropertyKey.changeBackground);
                sfgb = helpContext.getAttribute(PropertyKey.changeForeground);

                if ((icon != null) || (swbg != null) || (sfgb != null)) {
                    JTabbedPane panel;

                    panel = (JTabbedPane) e.getSource();

                    // Only the selected tab gets the icon and colors. The other tabs are reset to
                    // null, but only for the attributes that are set.
                    for (int i = 0; i < panel.getTabCount(); i++) {
                        if (i == panel.getSelectedIndex()) {
                            if (icon != null) {
                                panel.setIconAt(i, IconLoader.loadIcon(icon));
                            }
                            if (swbg != null) {
                                // Colors are hexadecimal RGB strings, e.g. "FF0000" gives red; a
                                // string that is not valid hex throws NumberFormatException.
                                panel.setBackgroundAt(i, new Color(Integer.parseInt(swbg, 16)));
                            }
                            if (sfgb != null) {
                                panel.setForegroundAt(i, new Color(Integer.parseInt(sfgb, 16)));
                            }
                        } else {
                            if (icon != null) {
                                panel.setIconAt(i, null);
                            }
                            if (swbg != null) {
                                panel.setBackgroundAt(i, null);
                            }
                            if (sfgb != null) {
                                panel.setForegroundAt(i, null);
                            }
                        }
                    }

                }

            } else {
                ComponentNode bindTo;

                if ((bindTo = helpContext.getRoot().findByPath(helpContext.getAttribute(PropertyKey.bindPath))) != null) {
                    // The source node is validated before its value is copied into the node at
                    // bindPath, which is then refreshed.
                    helpContext.isValid();

                    // Transfer new value into bound node.
                    bindTo.setValueObject(helpContext.getValue());
                    bindTo.isEditable();
                }
            }
        }

    }

    /**
     * Verifies if the selected component is registered for color picker selection.
     * 
     * @param type
     *            Help item type
     * @return <code>true</code> if the component has been marked as color selection component, <code>false</code>
     *         otherwise.
     */
    private static boolean isColorName(String type) {
        // check if this component only should accept colors
        if ((type == null) || (!"Color".equals(type))) {
            // Only the exact, case-sensitive type "Color" marks a color component.
            return false;
        }

        return true;
    }


    /**
     * Resets the checked state of the node referenced by the setDisabled attribute.
     */
    private void resetCheckedState() {
        ComponentNode anchor;

        if ((helpContext != null)
            && (anchor = helpContext.getRoot().findByKey(helpContext.getAttribute(PropertyKey.setDisabled))) != null) {
            // clear check status of the referenced node
            anchor.setActiveRecursive(false);
        }
    }

    /**
     * Activates the default button of the current root if possible, otherwise the first child of the root's target.
     * 
     * @return flag to indicate if a default button was found and operated.
     */
    private boolean clickDefaultButton() {
        ComponentNode node, target, window;
        String btn;

        node = helpContext.getRoot();

        // evaluate default button id
        target = null;
        // Lookup order: the defaultButton key in the root, then the same key in the root's target,
        // then the target's first child. A click happens only if the component found is an
        // AbstractButton; otherwise false is returned.
        if (((btn = node.getAttribute(PropertyKey.defaultButton)) != null)
            && ((target = node.findByKey(btn)) == null)) {
            // ID was specified, but is not available in window context
            if ((target = node.getTarget()) != null) {
                target = target.findByKey(btn);
            }
        }

        // otherwise use the first child of the target
        if ((target == null) && ((window = node.getTarget()) != null) && (window.childCount() > 0)) {
            target = window.getChild(0);
        }

        // Ok button available ?
        if ((target != null) && (target.getComponent2() instanceof AbstractButton)) {
            ((AbstractButton) target.getComponent2()).doClick();
            return true;
        }

        return false;
    }

    /**
     * Find a help context item by a given name (e.g. a token for accelerator key activation), searching the given
     * context and then its children depth-first.
     */
    private ComponentNode findItemByName(ComponentNode context, String name) {
        ComponentNode target = null;

        // A matching node ends the search without looking at its children. Otherwise the children
        // are searched depth-first and the first match wins.
        if (StringUtils.toStringOrEmpty(context.getAttribute(PropertyKey.ctrlNr)).equals(name)) {
            // Return the matching context
            target = context;

            // do not search child levels
        } else {
            // Search child nodes
            int i = 0;

            while ((i < context.childCount()) && ((target = findItemByName(context.getChild(i), name)) == null)) {
                i++;
            }
        }

        return target;
    }

    /**
     * Choosing color for a colored component
     */
    private void chooseBackground(Component component) {
        Color orig, sel;

        if ((component != null) && (helpContext != null)) {

            orig = component.getBackground();

            sel = pickColor(helpContext.getRoot(), orig, helpContext.getKey(), this);

            // A cancelled chooser returns null and an unchanged color is ignored, so the value and
            // dependent nodes change only on a real change.
            if ((sel != null) && (!sel.equals(orig))) {
                // Save new value in help context item.
                helpContext.setValueObject(sel);

                // Assign the value to the component background for feedback.
                component.setBackground(sel);

                // Apply changes to other controls
                resetCheckedState();
            }

        }
    }

    /**
     * Shows the help text of the 'helpKey' attribute, or else the help page from the location given by the 'helpPath'
     * attribute using the resolver.
     */
    private void showHelpPage() {
        String key, tag;

        if ((key = helpContext.getAttribute(PropertyKey.helpKey)) == null) {
            // delegate the query to the assigned resolver
            if (((tag = helpContext.getAttribute(PropertyKey.helpPath)) != null) && (ComponentNode.getResolver() != null)) {

                // Allow language specific substitutions.
                int i;

                // Only the first %LANGUAGE% is replaced, using the default locale's language code.
                // E.g. "help/%LANGUAGE%/index.html" becomes "help/de/index.html" under a German
                // default locale.
                if ((i = tag.indexOf("%LANGUAGE%")) != -1) {
                    // Replace the token by the default language
                    tag =
                        new StringBuffer().append(tag.substring(0, i)).append(Locale.getDefault().getLanguage()).append(tag.substring(i
                                                                                                                                       + "%LANGUAGE%".length())).toString();
                }

                try {
                    ComponentNode.getResolver().openLocation(tag);
                } catch (IOException ioe) {
                    // A failure is logged, reported in an error dialog, and ends the method.
                    Logger2.getInstance().logThrowable(ioe, 3);
                    // Show error message
                    XmlDialogs.showError(helpContext, "DtError02", ioe.getMessage());
                    return;
                }
            }
        } else {

            // Show the help text in an information dialog
            XmlDialogs.showInformation(helpContext, "M1Help00", ComponentNode.translate(key));
        }
    }

    /**
     * Creates and shows a popup menu.
     */
    private void showPopupMenu(Component component, int x, int y) {
        String show;

        // Check if menu is suppressed
        show = (helpContext == null) ? null : helpContext.getAttribute(PropertyKey.popupMenuShow);

        if ((component != null) && (helpContext != null) && ((show == null) || StringUtils.toBoolean(show))) {

            // select tree row on click
            if ((component instanceof JTree) && (x > 0) && (y > 0)) {
                TreePath path;

                // A right click selects the row under the pointer unless that row is already
                // selected, so a multiple selection survives a right click on one of its rows.
                if (((path = ((JTree) component).getPathForLocation(x, y)) != null)
                    && (!((JTree) component).isPathSelected(path))) {
                    ((JTree) component).setSelectionPath(path);
                }
            }

            // Keyboard activation passes 0,0. For a component scrolled inside a viewport, its
            // negated position is the visible origin, so the menu opens in view. E.g. a component
            // at y = -120 gets y = 120.
            if ((x == 0) && (y == 0) && (component.getParent() instanceof JViewport)) {
                // use the visible origin of a scrolled component
                x = -component.getX();
                y = -component.getY();
            }

            ComponentNode menu = null;
            String menuPath;
            String helpPath = helpContext.getAttribute(PropertyKey.helpPath);
            String helpKey = helpContext.getAttribute(PropertyKey.helpKey);

            // load menu from a file ?
            if ((menuPath = helpContext.getAttribute(PropertyKey.popupMenu)) != null) {
                // The loaded menu gets the context node as its context attribute, which
                // actionPerformed reads back from the menu root for the color-reset command.
                menu = XmlDialogs.loadFromPath(menuPath);

                // Transfer reference into loaded menu
                menu.setAttributeByKey(AttributeKey.context, helpContext);

                if ((menu = loadPopupMenu(helpPath, helpKey, null, menu)) != null) {

                    // Place menu.
                    menu.placeAt(component, x, y);
                }
            } else {
                // load menu with help item from a resource
                String resource = (ComponentNode.getResolver() != null) ? "kern/resources/menus/popHelp.xml" : null;
                if ((menu = loadPopupMenu(helpPath, helpKey, resource, null)) != null) {

                    // Place menu.
                    menu.placeAt(component, x, y);
                }

            }
        }
    }

    /**
     * Loads a popup menu template from a resource and prepares its help item.
     * 
     * @param helpPath
     *            path to a help descriptor
     * @param helpKey
     *            a help key
     * @param resource
     *            contextual UI resource or <code>null</code> for the default popup menu template
     * @param parentMenu
     *            an already prepared context menu into which the help item will be inserted, or <code>null</code> for
     *            the menu loaded from the resource
     * @return a menu for the assigned Help context, or <code>null</code> if it has no valid items
     */
    private ComponentNode loadPopupMenu(String helpPath, String helpKey, String resource, ComponentNode parentMenu) {
        ComponentNode menu = null, helpItem;

        // Check if help item is available from specified path or key.
        if (((helpPath != null) || (helpKey != null))
            && ((helpItem =
                (menu = XmlDialogs.loadFromPath((resource == null) ? "util/xml/resources/popHelp.xml" : resource)).findByKey("M1Help00")) != null)) {
            // Set path and key of the help item.
            helpItem.setAttribute(PropertyKey.helpPath, helpPath);
            helpItem.setAttribute(PropertyKey.helpKey, helpKey);

            // extend supplied menu if necessary
            if (parentMenu != null) {
                parentMenu.insertChild(helpItem, -1);
            }
        }

        if (parentMenu != null) {
            // A supplied menu replaces the loaded template as the result.
            menu = parentMenu;
        }

        // Now apply valid statements.
        if ((menu != null) && !helpContext.applyWhereFlags(menu)) {
            // no valid items
            menu.destroy();
            // A menu without valid items is destroyed and null is returned, so callers place no
            // menu.
            menu = null;
        }

        return menu;
    }
}
