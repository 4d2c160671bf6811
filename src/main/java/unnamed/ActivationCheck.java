/*
 * Validates, for event code 1, that the value of the child node keyed "DlAkti00" is one of the
 * children of session item 7, warning when it is not and showing the service messages as an error
 * when the fetch throws; the result tells the caller whether to proceed.
 */
package unnamed;

/**
 * Checks that the selected entry is contained in the list of active entries.
 */
public final class ActivationCheck implements InputHandler {

  private Session2 source;

  public ActivationCheck(Session2 model) {
    source = model;
  }

  public final void reset() {
    source = null;
  }

  public final boolean dispatch(int code, ComponentNode node) {
    final ComponentNode list = (node == null || code != 1) ? null : node.findByKey("DlAkti00");
    Object sel = null;
    if (list != null) {
      list.isEditable();
      sel = list.getValue();
    }
    // check selection
    boolean success = sel == null;
    if (!success) {
      // fetch active list
      try {
        final ChildList links = source.getItem(7, false);
        final int lc = (links == null) ? 0 : links.childCount();
        for (int i = 0; !success && i < lc; ++i) {
          success = links.children[i].equals(sel);
        }
        if (!success) {
          XmlDialogs.showWarning(node, "DtInfo00", Resources.getString("DlActiD00"));
        }
      }
      catch (ServiceException exception) {
        XmlDialogs.showError(node, "DtError00", StringUtils.joinWithBr(exception.messages));
      }
    }
    return success;
  }
}
