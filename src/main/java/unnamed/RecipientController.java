/*
 * Drives a recipient-selection dialog made of a ComponentNode tree with alternative sub-panels
 * (_RC012 to _RC016). switchPanel keeps one of them visible and stored in panel. actionPerformed
 * dispatches on the action command: some commands only switch panels, others also fill the new
 * panel from the session, and "DbAdd00" reads the visible panel's inputs and sends each entry
 * through addRecipient. addRecipient can run a mail check and then offers a Participant to the
 * ItemFilter taken from the dialog. populateRecipients fills the address-book combo and entry list
 * from a ResourceSource. form.setPosition(1) and (0) bracket the longer steps, and after release
 * both listeners do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Managiert die Empfänger-Auswahl
 */

public final class RecipientController
  implements ActionListener, ListSelectionListener, ActionHandler2
{
  /**
   * Taken from the dialog's formular attribute; when it is absent, actionPerformed ignores every
   * command.
   */
  private ItemFilter controller;
  private AppContext session;
  /**
   * panel is the currently visible sub-panel and is replaced on each switchPanel call.
   */
  private ComponentNode form, panel;


  /**
   * Belegt Listen-Container mit Liste und Inhalt der Streuwertdateien
   */
  public static void populateRecipients(ResourceSource area,
    ComponentNode dialog, int index) throws IllegalAccessException
  {
    ComponentNode con, list;

    // con is the DlAddBo01 combo and list is the DlEntry00 entry list; with a null area or dialog,
    // or either node missing, the dialog is left untouched.
    con = (area == null || dialog == null ?
      null : dialog.findByKey("DlAddBo01"));
    list = (con == null ? null : dialog.findByKey("DlEntry00"));
    if (list != null)
    {
      // The dialog's object attribute holds the source from the previous call.
      Object curr = dialog.getAttributeByKey(ParamKey.object);

      // A different previous source gets close() called and is then treated as absent. Entries are
      // then shown only if the new area is already loaded.
      if (!area.equals(curr) && curr instanceof ResourceSource)
      {
        ((ResourceSource)curr).close();
        curr = null;
      }
      // The new area is stored so the next call can compare against it.
      dialog.setAttributeByKey(ParamKey.object, area);
      // The same source as before, or a loaded one, gets filled. When index is negative, the combo
      // is refilled with the area's names and the first one is picked, e.g. names {"A","B"} give
      // index 0, while null or no names give -1.
      if (curr != null || area.isLoaded())
      {
        if (index < 0)
        {
          String[] ids = area.listNames();

          con.setValues(ids);
          index = (ids == null || ids.length < 1 ? -1 : 0);
        }
      }
      else
      {
        index = -1;
      }
      // A valid index loads that entry set into the list and writes the boxed index back as the
      // combo value; otherwise the list is cleared.
      if (index > -1)
      {
        list.setValueOrArray(area.getEntries2(index));
        con.setValueObject(ExceptionFactory.getInstance().box(index));
        con.isEditable();
      }
      else
      {
        list.setValueOrArray(new ArrayList());
      }
      list.isEditable();
    }
  }


  /**
   * Speichert Eingabedialog, Controller und Editier-Panel für Empfänger
   */
  public RecipientController(ComponentNode dialog, AppContext owner)
  {
    super();
    this.session = owner;
    this.form = dialog;

    // Any non-ItemFilter value leaves controller null.
    Object param = dialog.getAttributeByKey(ParamKey.formular);

    this.controller = (param instanceof ItemFilter ? (ItemFilter)param : null);
    // The starting panel is _RC012 when present, else _RC013; only _RC012 gets its preferred width
    // cleared.
    this.panel = dialog.findByKey("_RC012");
    if (this.panel == null)
    {
      this.panel = dialog.findByKey("_RC013");
    }
    else
    {
      this.panel.setAttribute(PropertyKey.prefWidth, null);
    }
  }


  /**
   * Verarbeitet action-Nachricht von Button oder Menü
   */
  public final void actionPerformed(ActionEvent event)
  {
    // Any missing piece (event, form, panel or controller) makes ref null, so the event is
    // ignored.
    String ref = (event == null ||
      form == null || panel == null || controller == null ?
      null : event.getActionCommand());

    if (ref != null)
    {
      if ("DlVaria00".equals(ref))
      {
        // The second switchPanel argument sets DbSearc00 visibility; only "M2View02" shows it.
        switchPanel("_RC012", false);
      }
      else if ("DlCon04".equals(ref))
      {
        switchPanel("_RC013", false);
        // Position 1 is held during the fetch and reset to 0 on both the success and the
        // ServiceException path.
        form.setPosition(1);

        ComponentNode top = panel.findByKey("_L002");

        try
        {
          // The children of string item 22 fill the _L002 list of the newly visible panel.
          top.setValueOrArray(session.getStrings().getItem(22, false).getChildren());
          top.isEditable();
          form.setPosition(0);
        }
        catch (ServiceException se)
        {
          form.setPosition(0);
          XmlDialogs.showError(form, "DtError09",
            StringUtils.joinWithBr(se.messages));
        }
      }
      else if ("M2View02".equals(ref))
      {
        switchPanel("_RC014", true);
        form.setPosition(1);
        try
        {
          panel.setValueObject(session.getSession().
            gridView.getVecData());
          panel.isEditable();
          form.setPosition(0);
        }
        catch (ServiceException se)
        {
          form.setPosition(0);
          XmlDialogs.showError(form, "DtError09",
            StringUtils.joinWithBr(se.messages));
        }
      }
      else if ("DlRecip00".equals(ref))
      {
        switchPanel("_RC015", false);
      }
      else if ("DlAddBo00".equals(ref))
      {
        switchPanel("_RC016", false);
        form.setPosition(1);
        try
        {
          // After the switch, panel is _RC016; its DlType04 source and the form's current
          // DlAddBo01 index refill the list.
          populateRecipients((ResourceSource)panel.getChildValue("DlType04"),
            form, StringUtils.toInt(form.getChildValue("DlAddBo01")));
          form.setPosition(0);
        }
        catch (IllegalAccessException ex)
        {
          form.setPosition(0);
          Logger2.getInstance().logThrowable(ex, 3);
          XmlDialogs.showError(form, "DtError00", ex.getMessage());
        }
      }
      else if ("DlType04".equals(ref))
      {
        form.setPosition(1);

        // Choosing another source type calls populateRecipients with index -1, so the combo is
        // refilled and its first entry picked.
        ComponentNode combo = form.findByKey(ref);

        combo.isValid();
        try
        {
          populateRecipients((ResourceSource)combo.getValue(),
            form, -1);
          form.setPosition(0);
        }
        catch (IllegalAccessException ex)
        {
          form.setPosition(0);
          Logger2.getInstance().logThrowable(ex, 3);
          XmlDialogs.showError(form, "DtError00", ex.getMessage());
        }
      }
      else if ("DlAddBo01".equals(ref))
      {
        // Choosing another combo entry reloads the list for that index, except when the source's
        // size() is 4.
        if (((ResourceSource)panel.getChildValue("DlType04")).size() != 4)
        {
          form.setPosition(1);

          ComponentNode combo = form.findByKey(ref);

          combo.isValid();
          try
          {
            populateRecipients((ResourceSource)panel.getChildValue("DlType04"), form,
              StringUtils.toInt(combo.getValue()));
            form.setPosition(0);
          }
          catch (IllegalAccessException ex)
          {
            form.setPosition(0);
            Logger2.getInstance().logThrowable(ex, 3);
            XmlDialogs.showError(form, "DtError00", ex.getMessage());
          }
        }
      }
      else if ("DbAdd00".equals(ref))
      {
        // "DbAdd00" adds recipients from whichever sub-panel is visible, chosen by its key.
        if ("_RC012".equals(panel.getKey()))
        {
          panel.isValid();
          List list = (List)panel.getValue();
          // The loop skips entries that are not Setting and stops at the first Setting that
          // addRecipient returns false for.
          int ix, lim = (list == null ? 0 : list.size());

          // Einträge anderer Typen werden übersprungen
          for (ix = 0; ix < lim && (!(list.get(ix) instanceof Setting) ||
            addRecipient(null, ((Setting)list.get(ix)).shortText,
              0, null, ((Setting)list.get(ix)).id, -1, false)); ix++) ;
        }
        else if ("_RC013".equals(panel.getKey()))
        {
          // On the contact panel the same DlCon04 text is used as both label and short tag, with
          // the DlMail00 text as the mail reference.
          String entry = StringUtils.toStringOrEmpty(panel.getChildValue("DlCon04"));

          addRecipient(StringUtils.toStringOrEmpty(panel.getChildValue("DlMail00")),
            entry, 0, entry, -1, -1, false);
        }
        else if ("_RC014".equals(panel.getKey()))
        {
          form.setPosition(1);
          panel.isValid();

          // With no tree node selected, the position is reset and nothing is added.
          MenuTreeNode menu = (MenuTreeNode)panel.getAttributeByKey(AttributeKey.select);

          if (menu == null)
          {
            form.setPosition(0);
            return;
          }
          int index = menu.id;

          try
          {
            // The block's short text is used as the label, or, when it is null, its binary data
            // translated with the strings service label. The title goes in as the reference, and
            // each line is then added as an attachment even if the block itself was rejected.
            DocumentBlock rtf = session.getStrings().getRange(index);
            String value = rtf.shortText;

            if (value == null && rtf.shortTextBinaryData != null)
            {
              value = rtf.shortTextBinaryData.translate(session.getStrings().getLabel());
            }
            form.setPosition(0);
            addRecipient(rtf.title, value, index, null, -1, -1, false);

            int ix, lim = rtf.getLineCount();

            for (ix = 0; ix < lim; ix++)
            {
              ParticipantUser file = rtf.getLine(ix);

              addRecipient(file.path, file.name, 0, file.name, -1, -1, true);
            }
          }
          catch (ServiceException se)
          {
            form.setPosition(0);
            XmlDialogs.showError(form, "DtError09",
              StringUtils.joinWithBr(se.messages));
          }
        }
        else if ("_RC015".equals(panel.getKey()))
        {
          String entry, mail;

          panel.validateTree();
          // A manual entry needs a non-blank mail address; otherwise focus moves to the
          // focusOnError target and an error is shown.
          if (!StringUtils.isBlank(mail = StringUtils.toStringOrEmpty(panel.getChildValue("DlMail00"))))
          {
            entry = StringUtils.toStringOrEmpty(panel.getChildValue("DlShort00"));
            addRecipient(mail, entry, 0, null, -1, -1, false);
          }
          else
          {
            form.setAttribute(PropertyKey.focus,
              form.getAttribute(PropertyKey.focusOnError));
            XmlDialogs.showError(form, "DtError00", Resources.getString("DlCheck00"));
          }
        }
        else if ("_RC016".equals(panel.getKey()))
        {
          panel.validateTree();

          List<OptionGroup> groups = (List<OptionGroup>)panel.getChildValue("DlEntry00");
          int ix, iy, lim = (groups == null ? 0 : groups.size());
          // single is true when the dialog has no _RC012 panel. Then each group with entries adds
          // one recipient per row (column 1 as reference, column 0 as label); otherwise each group
          // adds one recipient. The source's size() is passed on as the address-book id.
          boolean single = this.form.findByKey("_RC012") == null;
          int index = ((ResourceSource)panel.getChildValue("DlType04")).size();

          for (ix = 0; ix < lim; ix++)
          {
            OptionGroup group = (OptionGroup)groups.get(ix);

            if (single && group.getCount() > 0)
            {
              for (iy = 0; iy < group.getCount(); iy++)
              {
                addRecipient(group.entries == null ? null : group.entries[iy][1],
                  group.entries == null ? null : group.entries[iy][0],
                  0, null, -1, index, false);
              }
            }
            else
            {
              addRecipient(single ? group.getLabelList() : null,
                group.toString(), 0, null, -1, index, false);
            }
          }
        }
        else
        {
          // An unknown panel key is only logged, and nothing is added.
          Logger2.getInstance().logMessage("invalid component to add a recipient", 4);
        }
      }
    }
  }


  /**
   * Entpackt interne Objekte
   */
  public final void release()
  {
    // After this, actionPerformed sees a null form and valueChanged a null panel, so both return
    // without action.
    session = null;
    controller = null;
    form = panel = null;
  }


  /**
   * Verarbeitet valueChanged-Nachricht von Dateiliste
   */
  public final void valueChanged(ListSelectionEvent event)
  {
    // Reacts only when the address-book panel is visible and the selection has settled.
    if (panel != null && event != null &&
      !event.getValueIsAdjusting() && "_RC016".equals(panel.getKey()))
    {
      ComponentNode entry = panel.findByKey("DlEntry00");
      Object value = null;

      if (entry != null)
      {
        entry.isValid();
        value = entry.getValue();
      }

      ComponentNode mail = panel.findByKey("DlMail00");

      if (mail != null)
      {
        List list = (value instanceof List ? (List)value : null);

        // The mail field shows the label list of the first selected group, or null when nothing is
        // selected.
        mail.setStringValue(list == null || list.isEmpty() ? null :
          ((OptionGroup)list.get(0)).getLabelList());
        mail.isEditable();
      }
    }
  }


  /**
   * Returns whether the recipient was accepted. A non-blank ref first goes through sendMail, and a
   * false result returns false without offering a Participant. A NoClassDefFoundError shows an
   * error but keeps ok true. Rejection by the controller shows an information dialog and returns
   * false, which ends the Setting loop in actionPerformed.
   */
  private boolean addRecipient(String ref, String label, int contentID, String shortTag,
    int customerId, int addressbookId, boolean attachment)
  {
    boolean ok = true;

    if (!StringUtils.isBlank(ref))
    {
      form.setPosition(1);
      try
      {
        ok = MailSettingsChecker.sendMail(panel, ref, false, session.getStrings());
        form.setPosition(0);
      }
      catch (NoClassDefFoundError ncfdef)
      {
        form.setPosition(0);
        XmlDialogs.showError(form, "DtError01", ncfdef.getMessage());
      }
    }
    if (ok && !(ok = controller.accepts(new Participant(label, ref, contentID,
      shortTag, customerId, addressbookId, attachment))))
    {
      XmlDialogs.showInformation(form, "DtInfo00", Resources.getString("DlAddRe02"));
    }
    return ok;
  }


  /**
   * The old panel is hidden and collapsed with prefHeight "0"; the new one gets its prefHeight
   * cleared and is shown.
   */
  private void switchPanel(String ref, boolean visible)
  {
    if (form != null)
    {
      form.findByKey("DbSearc00").setVisible(visible);
      if (panel != null)
      {
        panel.setAttribute(PropertyKey.prefHeight, "0");
        panel.setVisible(false);
      }
      panel = form.findByKey(ref);
      panel.setAttribute(PropertyKey.prefHeight, null);
      panel.setVisible(true);
    }
  }
}
