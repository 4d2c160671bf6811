/*
 * Maintains the recipient list node _DM931 of a form. "+" opens an add-recipient dialog, registers
 * this handler on it and loads recipient sources into it. accepts appends a participant unless an
 * equal one is already listed. "-" removes the selected recipients. valueChanged enables the "-"
 * button only while a selection exists. Each change flags the form as changed. release nulls all
 * references, after which the handlers do nothing and accepts returns false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class RecipientDialogHandler implements ItemFilter, ActionListener,
     ListSelectionListener, ActionHandler2 {

  private AppContext context;
  private ComponentNode form, recipientList;

  public RecipientDialogHandler(ComponentNode form, AppContext context) {
    super();
    this.context = context;
    this.form = form;
    // form must not be null here; a missing list node leaves recipientList null, which disables
    // actionPerformed and accepts.
    this.recipientList = form.findByKey("_DM931");
  }

  /* event handling */

  public final void actionPerformed(ActionEvent ev) {
    final String cmd;
    cmd = ev != null && form != null && recipientList != null ? ev.getActionCommand(): null;
    if (cmd != null) {
      if ("+".equals(cmd)) {
        final ComponentNode dialog;
        dialog = XmlDialogs.loadFromPath("kern/process/resources/diaAddRecipient.xml");
        // This handler is stored on the dialog under formular and removed again before destroy.
        dialog.setAttributeByKey(ParamKey.formular, this);
        dialog.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(22));
        dialog.setAttribute(PropertyKey.target, "_DM931");
        EntryListController.makeReadOnly(dialog);
        dialog.setChildFlag("DlCon04", true);
        dialog.removeChild("DlVaria00");
        dialog.removeChild("_RC012");
        final ComponentNode child = dialog.findByKey("_RC013");
        if (child != null) {
          child.setVisible(true);
          child.setAttribute(PropertyKey.prefHeight, null);
        }
        {
          try {
            // A ServiceException only shows an error; the dialog still opens, without the
            // preloaded items.
            dialog.findByKey("_L002").setValueOrArray(context.getStrings().getItem(22, false).getChildren());
          } catch (ServiceException e) {
            XmlDialogs.showError(form, "DtError09", StringUtils.joinWithBr(e.messages));
          }
        }
        // select the recipient sources
        {
          final ComponentNode typeNode;
          typeNode = dialog.findByKey("DlType04");
          if (typeNode != null) {
            final ResourceSource[] sources;
            sources = ConnectorRegistry.getConnectors(context);
            // With at least one connector, the first one's recipients are loaded and it is
            // preselected. With none, the two source-related children are removed from the dialog.
            if (sources != null && sources.length >= 1) {
              form.setPosition(1);
              try {
                RecipientController.populateRecipients(sources[0], dialog, -1);
                typeNode.setValues(sources);
                typeNode.setValueObject(sources[0]);
                form.setPosition(0);
              } catch (IllegalAccessException e) {
                form.setPosition(0);
                Logger2.getInstance().logThrowable(e, 3);
                XmlDialogs.showError(form, "DtError00", e.getMessage());
              }
            } else {
              dialog.removeChild("DlAddBo00");
              dialog.removeChild("_RC016");
            }
          }
        }
        dialog.handleEvent(form, null);
        final Object key;
        // Once handleEvent returns, a ResourceSource left under object is closed; a close failure
        // is logged and shown, but cleanup still runs.
        key = dialog.getAttributeByKey(ParamKey.object);
        if (key instanceof ResourceSource) {
          try {
            ((ResourceSource) key).close();
          } catch (IllegalAccessException e) {
            Logger2.getInstance().logThrowable(e, 3);
            XmlDialogs.showError(form, "DtError00", e.getMessage());
          }
        }
        dialog.setAttributeByKey(ParamKey.formular, null);
        dialog.destroy();
      }
      else if ("-".equals(cmd)) {
        recipientList.isValid();
        final Object vector;
        final Object recipients;
        vector = recipientList.getVecData();
        recipients = recipientList.getValue();
        if (vector instanceof List && recipients instanceof List) {
          final List vec0, vec1;
          int i0ToRemove = 0;
          int x;
          vec0 = (List) vector;
          vec1 = (List) recipients;
          // indexOf is taken before each removal. E.g. list [A,B,C,D] with B and C selected: B is
          // at 1 and leaves [A,C,D]; C is at 1 and leaves [A,D]. i0ToRemove is 1, so D gets
          // selected, capped at the last index.
          for (int i=0, max=vec1.size(); i<max; i++) {
            x = vec0.indexOf(vec1.get(i));
            i0ToRemove = x;
            vec0.remove(vec1.get(i));
          }
          recipientList.setValueObject(vec0.isEmpty() ? null: vec0.get(Math.min(vec0.size()-1, i0ToRemove)));  // select closely above
          recipientList.isEditable();
          form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
          // The "-" button is disabled once the list is empty.
          form.findByKey("-").updateEnabled(!vec0.isEmpty());
        }
      }
    }
  }

  /* functionality */

  public final boolean accepts(Participant recipient) {
    final boolean ok;
    boolean isNew = false;
    if (form != null && recipientList != null) {
      final Object vector;
      final List vec;
      vector = recipientList.getVecData();

      // check if new recipient is already element of the recipient vector
      if (vector instanceof List) {
        vec = (List) vector;
        // isNew turns true at the first entry that isSameAs the recipient and ends the loop; ok is
        // then false, so duplicates are not added.
        for (int i=0; i<vec.size() && !isNew; i++) {
          final Object check;
          check = vec.get(i);
          isNew = check instanceof Participant && ((Participant) check).isSameAs(recipient);
        }
        ok = !isNew;
      } else {
        // With no list data yet, a new Vector is installed and the recipient becomes its first
        // element.
        vec = new Vector();
        recipientList.setValueOrArray(vec);
        ok = true;
      }
      
      // append new recipient
      if (ok) {
        vec.add(recipient);
        recipientList.setValueObject(recipient);
        recipientList.isEditable();
        form.setAttributeByKey(ParamKey.changed, Boolean.TRUE);
      }
    } else
      ok = false;
    return ok;
  }

  public final void release() {
    context = null;
    form = null;
    recipientList = null;
  }

  public final void valueChanged(ListSelectionEvent ev) {
    final ComponentNode button;
    if (form != null && recipientList != null
        && ev != null && !ev.getValueIsAdjusting()) {
      button = form.findByKey("-");
      if (button != null)
        button.updateEnabled(ev.getSource() instanceof JList ? !((JList) ev.getSource()).isSelectionEmpty()
            : ev.getSource() instanceof ListSelectionModel ? !((ListSelectionModel) ev.getSource()).isSelectionEmpty()
            : ev.getFirstIndex() != -1);
    }
  }

}
