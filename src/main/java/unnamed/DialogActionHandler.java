/*
 * Handles button commands of a dialog form. If the form carries an ActionListener attribute, every
 * command goes to it. Otherwise one command reads the form into an AuditData entry and adds it to
 * the context. Five others save a measure and either rebuild the mask or close the form. Two more
 * only set the form index. release nulls both references, after which every event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

public final class DialogActionHandler implements ActionListener, ActionHandler2 {

  private AppContext context;
  private ComponentNode form;

  public DialogActionHandler(ComponentNode form, AppContext context) {
    super();
    this.context = context;
    this.form = form;
  }

  /* event handling */

  public final void actionPerformed(ActionEvent ev) {
    final String cmd;
    // A null form, which is the case after release, or a null event gives a null command, so
    // nothing happens.
    cmd = form != null && ev != null ? ev.getActionCommand(): null;
    if (cmd != null) {
      if (form.getAttributeByKey(ParamKey.actionListener) instanceof ActionListener) {
        final ActionListener al;
        al = (ActionListener) form.getAttributeByKey(ParamKey.actionListener);
        al.actionPerformed(ev);
      }
      else if ("DbCreat00".equals(cmd)) {
        // reads the data shown in the form and registers it as a new entry
        form.setPosition(1);
        try {
          final AuditData info;
          info = MaskForms.readAuditData(form, true);
          MaskForms.applyAuditFlag(info, context.getStrings());
          context.addEntry(17, info, 2);
          form.setAttributeByKey(ParamKey.object, info);
          form.setPosition(0);
          form.setIndex(1);
        } catch (ParseException e) {
          form.setPosition(0);
          XmlDialogs.showError(form, "DtError05", e.getMessage());
        } catch (ServiceException e) {
          form.setPosition(0);
          XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(e.messages));
        }
      }
      else if ("DbAssig00".equals(cmd)
          || "M2Save00".equals(cmd) || "DbContr00".equals(cmd)
          || "DbConfi00".equals(cmd) || "DbRefus00".equals(cmd)) {
        try {
          final Record created;
          final boolean doClose;
          created = MaskForms.saveMeasure(form, form, cmd, context);
          // DbAssig00 always closes on a non-null result; the other save commands close only when
          // the saved record's category is non-zero. Otherwise the mask is rebuilt around the
          // saved record, with weight > 30 passed as a flag. A null result neither rebuilds nor
          // closes.
          doClose = "DbAssig00".equals(cmd)
                    || created != null && created.category != 0;
          if (created != null && !doClose) {
            try {
              MaskForms.buildMeasureMask(form, created, true,
                  null, created.weight > 30, context, false);
            } catch (ServiceException e) {
              // A failure while rebuilding only shows the error; layout still runs afterwards.
              XmlDialogs.showError(form, "DtError05", StringUtils.joinWithBr(e.messages));
            }
            form.doLayout();
          }
          if (created != null && doClose)
            form.setIndex(1);
        } catch (ParseException e) {
          XmlDialogs.showError(form, "DtError05", e.getMessage());
        } catch (ServiceException e) {
          XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(e.messages));
        }
      }
      else if ("DlEnd00".equals(cmd) || "DbOk00".equals(cmd)) {
        form.setIndex(0);
      }
      else
        Logger2.getInstance().logMessage("unhandled event: "+ev, 3);
    }
  }

  /* functionality */

  public final void release() {
    form = null;
    context = null;
  }

}
