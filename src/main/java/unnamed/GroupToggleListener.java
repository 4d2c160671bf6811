/*
 * Enables or disables form components from the boolean value of a toggle node. setGroupEnabled
 * reads the node's value and applies it to every node named in its target attribute, looking each
 * one up upward from the node. DbLocal00 sets a fixed list of group toggles to true and DbLocal01
 * sets them to false, then propagates each one. Any other event propagates the toggle whose value
 * is the event source.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class GroupToggleListener implements ActionListener, ActionHandler2 {

  private ComponentNode form;

  /* public service methods */

  public static void setGroupEnabled(ComponentNode node, boolean validateFirst) {
    boolean b2;
    if (node != null) {
      // isValid runs before the value is read; its return value is ignored.
      if (validateFirst)
        node.isValid();
      b2 = StringUtils.toBoolean(node.getValue());

      final String target;
      final String keys[];
      ComponentNode ref;
      target = node.getAttribute(PropertyKey.target);
      keys = ComponentNode.splitPath(target, false);
      // A null or unsplittable target yields no keys, so nothing is changed; names that are not
      // found are skipped.
      for (int i=0, max=keys == null ? 0: keys.length; i<max; i++) {
        ref = node.findUpward(keys[i]);
        if (ref != null)
          ref.updateEnabled(b2);
      }
    }
  }

  /* constructor */

  public GroupToggleListener(ComponentNode form) {
    super();
    this.form = form;
  }

  /* event handling */

  public final void actionPerformed(ActionEvent ev) {
    if (form != null && ev != null) {
      final boolean b0;
      // b0 is true only for DbLocal00, so that command switches every listed group on and
      // DbLocal01 switches them off.
      b0 = "DbLocal00".equals(ev.getActionCommand());
      if (b0 || "DbLocal01".equals(ev.getActionCommand())) {
        final String groups[] = new String[] {"_GP100", "_GP105", "_GP110", "_GP275", "_GP115", "_GP120", "_GP125",
            "_GP130", "_GP135", "_GP140", "_GP280", "_GP285", "_GP290", "DlFileL00", "_GP145", "_GP150",
            "_GP155", "_GP295", "_GP300", "_GP320", "_GP160", "_GP165", "_GP170", "_GP175", "_GP180",
            "_GP185", "_GP190", "_GP305", "_GP195", "_GP200", "_GP205", "_GP210", "_GP215", "_GP220",
            "_GP225", "_GP230", "_GP235", "_GP240", "_GP245", "_GP250", "_GP255", "_GP260", "_GP265",
            "_GP270", "_GP340", "_GP345", "_GP350", "_GP355", "_GP360", "_GP365", "_GP370", "_GP375",
            "_GP380", "_GP385", "_GP390", "_GP400", "_GP405", "_GP415", "_GP420", "_GP425", "_GP430"};
        ComponentNode node;
        for (int i=0, max=groups.length; i<max; i++) {
          node = form.findByKey(groups[i]);
          if (node != null) {
            node.setValueObject(b0 ? Boolean.TRUE: Boolean.FALSE);
            node.isEditable();
            final String target;
            target = node.getAttribute(PropertyKey.setEnabled);
            // A setEnabled attribute overrides the target list: that single node is toggled
            // directly with b0.
            if (target == null)
              setGroupEnabled(node, false);
            else {
              final ComponentNode ref;
              ref = form.findByKey(target);
              if (ref != null)
                ref.updateEnabled(b0);
            }
          }
        }
      } else
        setGroupEnabled(form.findByValue(ev.getSource()), true);
    }
  }

  /* finalization */

  public final void release() {
    form = null;
  }

}
