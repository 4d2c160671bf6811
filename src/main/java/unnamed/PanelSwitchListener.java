package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Checks the selection of the item sources and passes the label of the
 * selected source to the event handler.
 * <p>
 * Logs a problem message, if the event handler has no suitable panel.
 *
 */
public final class PanelSwitchListener implements ItemListener, ActionHandler2 {

  /**
   * The handler of the dialog displaying the panel.
   */
  private EventHandler panel;

  /**
   * The topmost node of the dialog.
   */
  private ComponentNode view;

  /**
   * Creates a panel switching listener.
   *
   * @param view The dialog's topmost node.
   * @param panel The handler receiving the selected label.
   */
  public PanelSwitchListener(ComponentNode view, EventHandler panel) {
    this.panel = panel;
    this.view = view;
  }

  /**
   * Handles changes of the selected item and passes the corresponding label to
   * the event handler.
   *
   * @param event {@inheritDoc}
   */
  @Override
  public final void itemStateChanged(ItemEvent event) {
    // Only SELECTED events are handled, so the deselection half of a switch does not send a second
    // label.
    if (view != null && panel != null && event != null && event.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
      // ensure that there's still a valid component
      ComponentNode source = view.findByValue(event.getSource());
      // get the current dialog's frame
      DialogWindow source1 = panel.getContext();
      // An event source not found under the view is ignored without logging.
      if (source != null) {
        // The label is passed only when the handler has a context that is not a HotspotImagePanel;
        // otherwise it is only logged.
        if (source1 != null && !(source1 instanceof HotspotImagePanel)) {
          // set reader panels to show the new source
          panel.handleText(source.getLabel());
        } else {
          // log error, if there's an inconsistency
          Logger2.getInstance().reportError("no selected panel for using actioncommand: " + source.getLabel(), 0x03);
        }
      }
    }
  }

  /**
   * Removes the references to heap data.
   */
  @Override
  public final void release() {
    view = null;
    panel = null;
  }
}
