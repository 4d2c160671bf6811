/*
 * Mirrors the selected menu tree node's text into the component keyed DlEinh00 under a context
 * node. This happens once at construction, from the current selection of the _TS000 component, and
 * again on every tree selection change. A text starting with a tab is shown with foreground
 * FF0000, and an empty text is shown as a single space. release() clears the context and model,
 * after which valueChanged does nothing.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeSelectionHandler implements TreeSelectionListener, ActionHandler2 {

  private Session2 model;
  private ComponentNode context;

  /**
   * Constructor.
   * 
   * @param ctx context component
   * @param mod process context
   */
  public TreeSelectionHandler(ComponentNode ctx, Session2 mod) {
    Object obj = null;
    ComponentNode kllist = null;
    this.model = mod;
    this.context = ctx;

    if (ctx != null) {
      kllist = ctx.findByKey("_TS000");
      obj = kllist != null ? kllist.getAttributeByKey(AttributeKey.select) : null;

      if (obj instanceof MenuTreeNode) {
        try {
          ComponentNode lblBase = ctx.findByKey("DlEinh00");

          // A service failure here is only logged, while in valueChanged it is shown to the user
          // as an error dialog.
          showNode(lblBase, (MenuTreeNode)obj);
        }
        catch (ServiceException exc) {
          Logger2.getInstance().logThrowable(exc, 3);
        }

      }
    }
  }

  public void release() {
    this.model = null;
    this.context = null;
  }

  public void valueChanged(TreeSelectionEvent evt) {
    ComponentNode lbl = null;

    if ((this.context != null) && (evt != null) && (evt.getPath() != null) && (this.context.findByKey("_TS000") != null)) {
      lbl = this.context.findByKey("DlEinh00");
    }

    if (lbl != null) {
      try {
        showNode(lbl, evt.getPath().getLastPathComponent() instanceof MenuTreeNode
          ? (MenuTreeNode)evt.getPath().getLastPathComponent()
          : null);
      }
      catch (ServiceException exc) {
        XmlDialogs.showError(this.context, "DtError00", StringUtils.toStringOrEmpty(exc.messages));
      }

    }
  }

  /**
   * Show selected node in given widget.
   * 
   * @param label widget
   * @param node tree node
   */
  private void showNode(ComponentNode label, MenuTreeNode node) throws ServiceException {
    String label0 = "";
    // Starts true, so a missing node or model still shows a single space in FF0000.
    boolean wasModified = true;

    if ((label != null) && (node != null) && (this.model != null)) {
      label0 = StringUtils.toStringOrEmpty(node.data);
      // Data beginning with a tab character is shown unchanged, tab included, in FF0000; any other
      // non-empty text clears the foreground.
      wasModified = label0.length() > 0 ? label0.charAt(0) == '\t' : false;
    }

    if (label != null) {
      label.setAttribute(PropertyKey.foreground, wasModified ? "FF0000" : "");
      label.setStringValue(label0.length() == 0 ? " " : label0);
      label.isEditable();
    }
  }
}
