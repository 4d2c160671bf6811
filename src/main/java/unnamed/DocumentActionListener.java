/*
 * Handles the command buttons of a document edit dialog and runs the release, version-selection,
 * new-version, reject or revoke, publish and archive workflows for a DocumentRecord.
 * actionPerformed takes the DocumentEditPage stored under ParamKey.processModule on the dialog and
 * branches on the command string. Most branches read the document from the form, show a
 * confirmation or data form, store it through prepareDocument and onNodeChanged, then reopen the
 * item and restore the saved index. releaseDocument, releaseVersion, archiveProcess and
 * saveProcess call each other in a chain, and sendToRecipients builds the notification mail on
 * most successful paths. All methods share the dialog and frame fields, which release clears;
 * after that actionPerformed ignores every command.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Also implements ActionHandler2 because releaseDocument passes this listener to canOpenDocument.
 */
public final class DocumentActionListener implements ActionListener, ActionHandler2
{
  /**
   * Supplies the Session2 through getStrings and the status line used by every workflow; set to
   * null by release.
   */
  private AppContext frame;
  /**
   * The edit dialog: its children and its changed, document, maskTimer and processModule
   * attributes are read here, and it is the parent of every message box and form shown.
   */
  private ComponentNode dialog;

  public DocumentActionListener(ComponentNode dialog, AppContext frame)
  {
    this.frame = frame;
    this.dialog = dialog;
  }
  
  //release the given document; documents with release entries are checked against the current safe state
  public final boolean releaseDocument(DocumentRecord document, LockRequest lock, DocumentEditPage editPage, ScheduledMail mail, boolean checkAgainstCurrentSafe)
  {
    // Returns true only when every step passes. It returns false for a null document, an expired
    // validity date, a refusal from canOpenDocument, a cancelled confirmation or form, a failed
    // releaseVersion, or a ServiceException, which is shown as an error after the status line is
    // cleared.
    Session2 session;
    ComponentNode changeNode, fileNode;
    // A null document skips every later block, so the method returns false without any dialog.
    boolean proceed = (document != null);
    
    // A validUntil of 0 means no expiry. A nonzero value earlier than the current time shows the
    // warning and stops the release.
    if ((proceed) && (document.validUntil != 0) && (document.validUntil < System.currentTimeMillis()))
    {
      XmlDialogs.showWarning(dialog, "DtInfo00", Resources.getString("DlRelea01"));
      ComponentNode dateNode = dialog.findByKey("_DM209");
      dateNode.hide();
      proceed = false;
    }
    
    // The edit page decides, using the lock and this handler, whether the document may be opened
    // for release.
    if ((proceed) && (!editPage.canOpenDocument(document, lock, this)))
    {
      //whatever the user have selected; continuing is not allowed at this time
      proceed = false;
    }
    
    if (proceed)
    {
      //ok, this document may be released: now check if to search the current safe file
      session = frame.getStrings();
      // The status text resource depends on compact mode, and the document title is its parameter.
      frame.setStatus(null, Resources.getStringOrDefault(editPage.isCompactMode() ? "S1Relea00" : "S1Relea01", document.title));
      
      try
      {
        // getLevel is the number of ReleaseEntry children. Only a document that has such entries
        // is released directly here; any other document goes through releaseVersion.
        boolean archive = (document.getLevel() > 0);
        // The stored record is looked up with version 0, and only for documents with release
        // entries.
        Object current = (archive ? session.search(document.id, 0, true, null).data : null);
        if (archive)
        {
          // The version question is asked only when checking against the stored record and that
          // record exists. It shows the stored docVersion and the document's docVersion, and any
          // answer other than 1 stops the release.
          if ((checkAgainstCurrentSafe) && (current instanceof DocumentRecord))
          {
            if (XmlDialogs.askOkCancel(dialog, "DtInfo00", Resources.getLocalizedString("DlVersi03", String.valueOf(((DocumentRecord)current).docVersion), String.valueOf(document.docVersion))) != 1)
            {
              proceed = false;
            }
          }
          
          if (proceed)
          {
            //load the form (even if we don't need it now)
            ComponentNode form = XmlDialogs.loadFromPath("kern/process/resources/diaRelease.xml");
            changeNode = form.findByKey("DlChang00");
            // The release form is adjusted before use: its label points at the change field, its
            // format is cleared and child _R001 is removed.
            form.setAttribute(PropertyKey.label, changeNode.getKey());
            form.setAttribute(PropertyKey.format, null);
            form.removeChild("_R001");
            
            //get some controls...
            fileNode = form.findByKey("_F012");
            
            //...and update the content
            TranslationSet checkables = document.contentThird;
            // The checkable set may be null. If present it is cleared first, so applySelection
            // starts with nothing checked.
            if (checkables != null)
            {
              checkables.setAllChecked(false);
            }
            changeNode.setStringValue(document.changes);
            // Fills the file node from the checkables and the document's change text, using the
            // document language and the session.
            SelectionUpdater.applySelection(fileNode, checkables, document.changes, document.language, session);
            
            //ask for the comment or read it from the form (true by default)
            boolean modified = proceed = (!checkAgainstCurrentSafe || (form.handleEvent(dialog, null) == 1));
            // When checkAgainstCurrentSafe is false the form is never shown and proceed stays
            // true. modified starts equal to proceed and is recomputed below from the edited text.
            if (proceed)
            {
              //apply the selection to the changes
              String oldValue = StringUtils.toStringOrEmpty(changeNode.getValue());
              // The new change text is built from the file node selection and the edited change
              // field. modified is true only if it differs from the old changes according to
              // isSameOrEmpty.
              String newValue = SelectionUpdater.renameEntry(fileNode, checkables, oldValue);
              modified = (!StringUtils.isSameOrEmpty(newValue, document.changes));
              document.changes = newValue;
            }

            // The last-change user, time and editor are stamped when the dialog is flagged as
            // changed, the text changed, or any checkable is checked. This block runs before the
            // proceed check below.
            if ((checkSaveState()) || (modified) || ((checkables != null) && (checkables.anyChecked())))
            {
              //this document must be saved before being release;
              document.lastChanged = System.currentTimeMillis();
              document.lastEditor = session.getBuildInfo();
              document.lastChangeUser = session.getUserName();
            }
            // The form is destroyed here because all of its values have already been copied into
            // the document.
            form.destroy();
            
            if (proceed)
            {
              //set release flag and save the changes
              document.setTimestamp(System.currentTimeMillis());
              document.releaseUser = session.getUserName();
              editPage.prepareDocument(document);
              // The mail uses action code 12 and the given mail; code 12 adds every release entry
              // as a recipient in sendToRecipients.
              editPage.onNodeChanged(document, 0);
              
              //send release e-mail (if mail plugin registered)
              sendToRecipients(document, 12, mail);
            }
          }
        }
        else
        {
          //release the current save state when this is not the current one
          if (!releaseVersion(document, editPage, true, mail, checkAgainstCurrentSafe))
          {
            // releaseVersion runs with confirmArchive true, so the user must confirm archiving the
            // stored version. A false result there covers both a cancel and a failed save.
            proceed = false;
          }
        }
        // The status line is cleared on the normal path here and on the error path in the catch,
        // so the release message never stays on screen.
        frame.setStatus(null, "");
      }
      catch (ServiceException se)
      {
        frame.setStatus(null, "");
        XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(se.messages));
        return false;
      }
    }
    
    return proceed;
  }
  
  /**
   * The command is null when the dialog or the event is null, and a null command matches no
   * branch. editPage is null when processModule holds no DocumentEditPage, and every branch that
   * runs uses it.
   */
  public final void actionPerformed(ActionEvent e)
  {
    String action = ((dialog != null) && (e != null) ? e.getActionCommand() : null);
    Object temp = (dialog == null ? null : dialog.getAttributeByKey(ParamKey.processModule));
    DocumentEditPage editPage = (temp instanceof DocumentEditPage ? (DocumentEditPage)temp : null);
    int current;
    
    // Reads the form content strictly and sends a mail with action code 15. No mail is passed, so
    // the mailing list comes from the session and the review dialog is shown.
    if ("DbComme00".equals(action))
    {
      //send comment e-mail
      try
      {
        DocumentRecord document = editPage.readDocument(dialog, true);
        sendToRecipients(document, 15, null);
      }
      catch (ParseException pe)
      {
        XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
      }
    }
    else if ("DlEnd00".equals(action) || "DbOk00".equals(action))
    {
      // Only DlEnd00 clears the changed attribute before finishing; DbOk00 finishes with the flag
      // left as it is.
      if ("DlEnd00".equals(action))
      {
        //reset the pending management of the document (if any)
        dialog.setAttributeByKey(ParamKey.changed, null);
      }
      // The order matters: the index is saved first, then the pending node is cleared, editing is
      // finished and the stored document is applied, and at the end restoreIndex puts the
      // selection back.
      current = editPage.getSavedIndex(); //remember the current index
      editPage.pendingNode = null;
      editPage.finishEdit(dialog);
      editPage.applyDocument(dialog, dialog.getAttributeByKey(ParamKey.document));
      editPage.restoreIndex(current);
    }
    else if ("M2Save00".equals(action))
    {
      editPage.setForm(dialog);
    }
    else if ("DbCreat00".equals(action))
    {
      editPage.setForm(dialog);
    }
    else if ("DbVersi01".equals(action))
    {
      //select a previous document version to be loaded into the form
      Object temp1 = dialog.getAttributeByKey(ParamKey.document);

      // The branch runs only when the dialog holds a DocumentRecord. backup and current1 start as
      // the same record; backup is replaced once a version is loaded.
      if (temp1 instanceof DocumentRecord)
      {
        DocumentRecord backup = (DocumentRecord)temp1, current1 = backup;
        Session2 session = frame.getStrings();
        ChildList available;
        int versions;
        
        try
        {
          // The value list id depends on the mode, 6 in compact mode and 65 otherwise. Both take
          // the session version and the document id as parameters.
          if (editPage.isCompactMode())
          {
            available = session.getValues(6, new String[] {session.getVersion(), String.valueOf(current1.id)});
          }
          else
          {
            available = session.getValues(65, new String[] {session.getVersion(), String.valueOf(current1.id)});
          }
          // A null list counts as zero versions. With zero versions only a log message is written
          // and no dialog appears.
          versions = (available == null ? 0 : available.childCount());
          
          if (versions != 0)
          {
            //we have at least one entry to show
            ComponentNode selectionNode = XmlDialogs.loadFromPath("util/xml/resources/diaTableSearch.xml");
            selectionNode.setKey("DtVersi00");
            ComponentNode searchNode = selectionNode.findByKey("search");
            // Column names and column classes are taken from the first entry only, so the table
            // layout follows that entry.
            CatalogEntry ref = ((CatalogEntry)available.children[0]);
            searchNode.setAttribute(PropertyKey.vecColumnNames, ref.resolveText(null, false));
            searchNode.setAttribute(PropertyKey.columnClass, ref.resolve(null, false));
            List preValues = new Vector();
            Object temp2;
            CatalogEntry entry;
            boolean preSelected;
            
            //add some nice values to choose from ...
            for (int i = 0; i < versions; i++)
            {
              entry = (CatalogEntry)available.children[i];
              temp2 = entry.resolveObject(null, false);
              // The row whose category equals the current docVersion is preselected. For example,
              // with docVersion 3 and entries of categories 1, 2 and 3, the third row becomes the
              // selected value.
              preSelected = (current1.docVersion == entry.category);
              if (preSelected)
              {
                searchNode.setValueObject(temp2);
              }
              preValues.add(temp2);
            }
            
            searchNode.setValueOrArray(preValues);
            
            //... and show the selection
            selectionNode.setButtonsText("kern/process/resources/butVersion.xml");
            // A result of 1 means the user confirmed a choice; any other result just closes the
            // selection.
            if (selectionNode.handleEvent(dialog, null) == 1)
            {
              //get the selected version
              List value = (List)searchNode.getValue();
              // The version is the first cell of the first selected row. An empty selection gives
              // -1.
              int version = (value.isEmpty() ? -1 : StringUtils.toInt(((List)value.get(0)).get(0)));
              // extraData is kept so it can be copied onto the version that is loaded, which would
              // not carry it otherwise.
              String name = current1.extraData;
              
              //hand over the mask timer
              temp2 = dialog.getAttributeByKey(ParamKey.maskTimer);
              // The maskTimer lock, or null, is handed to handleLock before the form content is
              // replaced.
              editPage.handleLock(temp2 instanceof LockRequest ? (LockRequest)temp2 : null, dialog);
              
              //now find the requested version
              try
              {
                // In compact mode the version comes from getRange; otherwise the search result
                // data is cast to DocumentRecord.
                backup = (editPage.isCompactMode() ? session.getRange(current1.id, version) : (DocumentRecord) session.search(current1.id, version, true, null).data);
                backup.extraData = name;
                editPage.setDocument(backup, false, false, false, true, null, false);
              }
              catch (ServiceException se)
              {
                XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(se.messages));
              }
            }
            
            // The selection form is destroyed whether or not a version was loaded.
            selectionNode.destroy();
          }
          else
          {
            Logger2.getInstance().logMessage("Nothing there", 3);
          }
        }
        catch (ServiceException se)
        {
          XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(se.messages));
        }
      }
    }
    else if ("DbVersi00".equals(action))
    {
      // Creates a new version from the current form content. The document stays null if the form
      // cannot be parsed.
      Session2 session = frame.getStrings();
      // The index is saved before reading, because handling the new entry can change it. It is
      // restored at the end of this branch on every path.
      current = editPage.getSavedIndex(); //remember the current value (if changed after reading the new entry)
      //parse the current content
      DocumentRecord document;
      try
      {
        document = editPage.readDocument(dialog, true);
      }
      catch (ParseException pe)
      {
        XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
        document = null;
      }
      
      //check if the requested table entry is deleted
      LocalizedEntity tableEntry;
      // The deleted-entry check applies only to a DocumentLink; for other records fileNode is null
      // and the check is skipped.
      ComponentNode fileNode = (document instanceof DocumentLink ? dialog.findByKey("_DM302") : null);
      if (fileNode != null)
      {
        Object tempValue = fileNode.getValue();
        if (tempValue == null)
        {
          // When _DM302 has no value, the child value of _DM303 is used instead.
          tempValue = dialog.getChildValue("_DM303");
        }
        // If the value is not an AuditTypeRecord, the type entry derived from the document through
        // toTypeEntry is used.
        tableEntry = (tempValue instanceof AuditTypeRecord ? (AuditTypeRecord)tempValue : (AuditTypeRecord)((DocumentLink)document).toTypeEntry());
        // For a deleted entry only answer 2 goes on to restore it. Every other answer sets
        // document to null, so nothing is created.
        if (tableEntry.deleted)
        {
          //ask the user for a reset if he wants to assign the document
          if (XmlDialogs.askYesNoCancel(dialog, "DtUnDel00", Resources.getString("DlUnDel00"), false) != 2)
          {
            //the user don't want to change the value (very strange, he have chosen it befor...)
            document = null;
          }
          else
          {
            //the user want to assign the entry; remove the delete flag and allow assignment
            try
            {
              // The flag is reset on the server first, and the local entry and document flags are
              // cleared only after that call succeeds. On a ServiceException the document is
              // dropped.
              session.setFlag(5, tableEntry.id, (short) -1);
              tableEntry.deleted = false;
              ((DocumentLink)document).typeDeleted = false;
            }
            catch (ServiceException se)
            {
              XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
              document = null;
            }
          }
        }
      }
      
      if (document != null)
      {
        // The creating user is always set; the creation time and creator are set only outside
        // compact mode.
        document.createUser = session.getUserName();
        if (!editPage.isCompactMode())
        {
          document.created = System.currentTimeMillis();
          document.creator = session.getBuildInfo();
        }
        
        editPage.onDocumentChanged(document);
        
        temp = dialog.getAttributeByKey(ParamKey.maskTimer);
        try
        {
          // markDeleted receives the matching index plus one; for example an index of 2 gives 3,
          // and -1 gives 0. The maskTimer lock is passed to setDocument when one is present.
          document.markDeleted(editPage.findMatchingIndex(document.id) + 1, session.formatName("State03"));
          //transfer the current document in the form
          editPage.setDocument(document, true, true, true, true, (temp instanceof LockRequest ? (LockRequest)temp : null), false);
        }
        catch (ServiceException se)
        {
          XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(se.messages));
        }
      }
      
      editPage.restoreIndex(current);
    }
    else if ("DbRelea00".equals(action))
    {
      //release the current save state
      current = editPage.getSavedIndex();
      // The maskTimer lock is kept so it can be released if the release fails.
      temp = dialog.getAttributeByKey(ParamKey.maskTimer);
      LockRequest lock = (temp instanceof LockRequest ? (LockRequest)temp : null);
      DocumentRecord document;
      
      //release uses its own authorization
      int statusCode = frame.getStrings().getStatusCode(editPage.isCompactMode() ? 19 : 18);
      
      // Bit 2 of the status code is required; the code is 19 in compact mode and 18 otherwise.
      // Without it the attempt is only logged, the document stays null, and releaseDocument
      // returns false.
      if ((statusCode & 2) == 0)
      {
        Logger2.getInstance().logMessage("Try to release a process/document, but haven't the right for.", 4);
        document = null;
      }
      else
      {
        //a changed document is only read after confirmation
        if ((!checkSaveState()) || (XmlDialogs.askOkCancel(dialog, "DtInfo00", Resources.getString("DlSaveC03")) == 1))
        {
          try
          {
            // This is reached when the dialog is not flagged as changed, or when the user
            // confirmed with 1.
            document = editPage.readDocument(dialog, true);
          }
          catch (ParseException pe)
          {
            XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
            document = null;
          }
        }
        else
        {
          document = null;
        }
      }

      //the title must not be empty
      if ((document != null) && (StringUtils.isBlank(document.title)))
      {
        // A blank title shows an error whose text depends on the mode, and stops the release.
        XmlDialogs.showError(dialog, "DtError05", Resources.getString(editPage.isCompactMode() ? "DlTreeE00" : "DlTreeE01"));
        ComponentNode keyField = dialog.findByKey("_DM200");
        keyField.hide(); 
        document = null;
      }
      
      // releaseDocument returns false for a null document, so every refused or failed path reaches
      // the else branch and frees the lock if there is one.
      if (releaseDocument(document, lock, editPage, null, true))
      {
        //release was successful, undo all changes by reloading this document
        dialog.setAttributeByKey(ParamKey.changed, null); //do NOT remember, and do NOT save this document before another document is selected
        // Reloading with the changed flag cleared throws away the form edits, so the stored,
        // released state is shown.
        editPage.openItem(document.id, -1, true, false, null, true);
      }
      else if (lock != null)
      {
        //try to release the mask timer
        lock.release();
      }
      // The saved index is restored whether the release succeeded or not.
      editPage.restoreIndex(current);      
    }
    else if ("DbRelea04".equals(action))
    {
      //reject or revoke a release
      DocumentRecord document;
      try
      {
        document = editPage.readDocument(dialog, true);
      }
      catch (ParseException pe)
      {
        XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
        document = null;
      }
      
      if (document != null)
      {
        //ask within an information dialog about the release state
        String user = StringUtils.toStringOrEmpty(frame.getStrings().getUserName());
        int found = 0;
        int pendingIndex = 0;
        boolean selected = false;
        List values = new Vector();
        ReleaseEntry special = null;
        ReleaseEntry entry;
        List children, row;
        String text;
        
        // The first row summarises the release itself: the releasing user, the release timestamp
        // and a fixed text.
        row = new Vector();
        row.add(document.releaseUser);
        row.add(new Date(document.getTimestamp()));
        text = Resources.getString("KrExtRe00");
        row.add(new NamedKey(text, "", text));
        values.add(row);
        
        // One row is added for each release entry. An entry with date 0 shows no date.
        for (int i = 0; i < document.getLevel(); i++)
        {
          entry = document.getChild(i);
          children = new Vector();
          children.add(entry.toString());
          children.add(entry.date == 0 ? null : new Date(entry.date));
          children.add(new NamedKey(entry.comment, "", entry.comment));
          values.add(children);
          
          //save the entry which is required by the current user
          selected = user.equals(entry.toString());
          if (selected)
          {
            special = entry;
            found = (entry.date == 0 ? 1 : 0); //allow cancel or ok dialog button
          }
          // pendingIndex counts entries with a nonzero date. For example, 2 dated entries out of 3
          // give 2, and both numbers appear in the refusal question.
          if (entry.date != 0)
          {
            pendingIndex++;
          }
        }
        
        //show the selection dialog
        ComponentNode dialog2 = XmlDialogs.loadFromPath("kern/process/resources/diaProcessRelease.xml");
        ComponentNode keyField = dialog2.findByKey("DlRelUs00");
        keyField.setValueOrArray(values);
        // Without a pending entry for this user, the dialog shows only an OK button and drops the
        // comment field.
        if (found == 0)
        {
          //no pending release entry by the current user: just show release overview
          dialog2.setButtonsText("kern/resources/butOk.xml");
          dialog2.removeChild("DlComme00");
        }
        
        try
        {
          // Result 2 stores the user's release entry, result 3 removes all entries, and any other
          // result leaves without changes.
          switch (dialog2.handleEvent(dialog, null))
          {
            case 2:
            {
              //store the release entry of the current user
              long timestamp = System.currentTimeMillis();
              text = StringUtils.toStringOrEmpty(dialog2.getChildValue("DlComme00"));
              // A new ReleaseEntry with the document id, the user, the current time and the
              // comment is stored under record type 83. The first value of the reply is read as an
              // int, and only 0 counts as success.
              int returnInt = StringUtils.toInt(frame.getStrings().replaceRecord(83, new ReleaseEntry(document.documentId, user, null, timestamp, false, text)).firstValue());
              // The in-memory entry gets the new date and comment before the return code is
              // checked.
              if (special != null)
              {
                //save the comment with special entry, to show the comment as soon as the table entries are shown
                special.date = timestamp;
                special.comment = text;
              }
              if (returnInt == 0)
              {
                sendToRecipients(document, 14, null);
                
                //reload this document
                dialog.setAttributeByKey(ParamKey.changed, null); //do NOT remember, and do NOT save this document before another document is selected
                // Whether the item is reopened with its third argument set depends on bit 2 of the
                // view flags.
                editPage.openItem(document.id, -1, (editPage.getViewFlags() & 2) > 0, false, null, true);
              }
              else
              {
                // A nonzero return code leaves without sending mail or reloading.
                return;
              }
              break;
            }

            // The question includes the counts when some entries are dated, for example 2 of 3;
            // otherwise a plain text is used.
            case 3:
            {
              //remove all entries (if existing) without removing the table entry
              if (XmlDialogs.askOkCancel(dialog, "DbRelea03", (pendingIndex > 0 ? Resources.getLocalizedString("DlRefus01", String.valueOf(pendingIndex), String.valueOf(document.getLevel())) : Resources.getString("DlRefus00"))) == 1)
              {
                // The entries are deleted on the server first. The mail with code 13 still finds
                // the recipients in the in-memory document, whose entries were read before the
                // deletion.
                frame.getStrings().deleteRange(83, document.documentId);
                sendToRecipients(document, 13, null);
                
                //reload the document
                editPage.openItem(document.id, -1, true, false, null, true);
              }
              return;
            }

            default:
              return;
          }
        }
        catch (ServiceException se)
        {
          XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
        }
      }
    }
    else if ("DbPubli00".equals(action))
    {
      //release the save state
      current = editPage.getSavedIndex();
      DocumentRecord document;
      try
      {
        document = editPage.readDocument(dialog, true);
        // releaseVersion runs with confirmArchive false and without a mail. Its ServiceException
        // reaches the catch below.
        if ((document != null) && (releaseVersion(document, editPage, false, null, true)))
        {
          dialog.setAttributeByKey(ParamKey.changed, null); //do NOT remember, and do NOT save this document before another document is selected
          editPage.openItem(document.id, -1, true, false, null, true);
          // The index is restored only when the release succeeded.
          editPage.restoreIndex(current);
        }
      }
      catch (ServiceException se)
      {
        XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
      }
      catch (ParseException pe)
      {
        XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
      }
    }
    else if ("DbArchi00".equals(action))
    {
      current = editPage.getSavedIndex();
      DocumentRecord document;
      try
      {
        document = editPage.readDocument(dialog, true);
        if (document != null)
        {
          // In compact mode, a version index above 0 means the version is in use: an information
          // box is shown and nothing is archived.
          if ((editPage.isCompactMode()) && (frame.getStrings().indexOf(6, document.id, -1) > 0))
          {
            //the document version is in use
            XmlDialogs.showInformation(dialog, "DtInfo00", Resources.getString("DlDocUs05"));
            return;
          }
          // Only a record with status 1 is archived. The mail code is 10 in compact mode and 2
          // otherwise.
          if ((document.status == 1) && (archiveProcess(document, null, editPage, false)))
          {
            sendToRecipients(document, (editPage.isCompactMode() ? 10 : 2), null);
            editPage.openItem(document.id, -1, true, false, null, true);
            editPage.restoreIndex(current);
          }
        }
      }
      catch (ServiceException se)
      {
        XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
      }
      catch (ParseException pe)
      {
        XmlDialogs.showError(dialog, "DtError05", pe.getMessage());
      }
    }
  }
  
  public final void release()
  {
    // Drops both references. After this, actionPerformed gets a null command and does nothing.
    dialog = null;
    frame = null;
  }

  /**
   * Returns false when there is no dialog. isValid on _KF010 is called only for its side effect
   * before the changed attribute is read.
   */
  private boolean checkSaveState()
  {
    //get the modified flag
    boolean changed = false;
    if (dialog != null)
    {
      ComponentNode keyField = dialog.findByKey("_KF010");
      if (keyField != null)
      {
        keyField.isValid();
      }
      changed = StringUtils.toBoolean(dialog.getAttributeByKey(ParamKey.changed));
    }
    return changed;
  }

  //save changed data (if any)
  private boolean saveProcess(DocumentRecord document, String comment, long timestamp, String changes, DocumentEditPage editPage)
  {
    // Returns false without changes when the document or the edit page is null, and also on a
    // ServiceException. Otherwise it fills the release fields, sets status 1 and stores the
    // document.
    boolean proceed = (document != null) && (editPage != null);
    if (proceed)
    {
      frame.setStatus(null, Resources.getStringOrDefault("S1SaveC00", document.title));
      document.releaser = comment;
      document.released = timestamp;
      document.releaseUser = frame.getStrings().getUserName();
      document.status = 1;

      TranslationSet checkables = document.contentThird;
      // The old changes are compared with the new text before the assignment below overwrites
      // them; swapping these steps would make the comparison always match.
      if ((checkSaveState()) || (!StringUtils.isSameOrEmpty(document.changes, changes)) || ((checkables != null) && (checkables.anyChecked())))
      {
        // The last-change user is always set; the time and editor are set only outside compact
        // mode.
        document.lastChangeUser = frame.getStrings().getUserName();
        if (!editPage.isCompactMode())
        {
          document.lastChanged = System.currentTimeMillis();
          document.lastEditor = frame.getStrings().getBuildInfo();
        }
      }
      document.changes = changes;
      try
      {
        //throws ServiceException
        editPage.prepareDocument(document);
        editPage.onNodeChanged(document, 0);
        frame.setStatus(null, "");
      }
      catch (ServiceException se)
      {
        frame.setStatus(null, "");
        XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
        return false;
      }
    }
    return proceed;
  }
  
  private void sendToRecipients(DocumentRecord document, int action, ScheduledMail mail)
  {
    Session2 session = frame.getStrings();
    try
    {
      //select the mailing list
      ScheduledMail senderMail = (mail == null ? ((session.confirm(true, true)) && (session.getStatusCode(15) > 0) ? session.getGroup2(action) : null) : mail.copy());
      // Nothing is sent when no mail was found or the mail is inactive.
      if ((senderMail != null) && (senderMail.active))
      {
        //fill the mail container, then add the recipients
        senderMail.setOwner(document);
        senderMail.expandAll(session, frame, null);
        String temp;
        TableDefinition entry;
        String user, name;
        int i, elements;
        ReleaseEntry subItem;
        
        // Only codes 12 and 13 add a participant for each release entry; every other code adds
        // none.
        switch (action)
        {
          case 12:
          case 13:
          {
            elements = document.getLevel();
            break;
          }
          
          default:
          {
            elements = 0;
            break;
          }
        }
        
        for (i = 0; i < elements; i++)
        {
          subItem = document.getChild(i);
          temp = subItem.toString();
          senderMail.addParameter(new Participant(temp, subItem.email, -1, subItem.toString(), -1, -1, false));
        }
        // Code 14 adds the releasing user as a participant. The name comes from the session entry
        // header, or is empty when there is no entry.
        if (action == 14)
        {
          if (document.releaseUser != null)
          {
            user = document.releaseUser;
            entry = session.getEntry(user);
            name = (entry == null ? "" : StringUtils.toStringOrEmpty(entry.header));
            senderMail.addParameter(new Participant(user, name, 0, user, -1, -1, false));
          }
        }
        
        // Without a caller mail the review dialog is shown. With one, no dialog is shown when
        // actionType is -1 or lower; otherwise only the unmatched names are reported.
        if (mail == null)
        {
          //now show the dialog to review the mail
          new MailFormController(senderMail, null, dialog, session, false).confirmSend(dialog);
        }
        else if (senderMail.actionType > -1)
        {
          //don't show the dialog; report the names which could not be matched
          String[] unmatched = session.getNames(senderMail);
          if ((unmatched == null) || (unmatched.length == 0))
          {
            XmlDialogs.showInformation(dialog, "DtMail00", Resources.getString("DlMail01"));
          }
          else
          {
            XmlDialogs.showWarning(dialog, "DtMail01", StringUtils.joinWithBr(unmatched));
          }
        }
      }
    }
    catch (ServiceException se)
    {
      XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(se.messages));
    }
  }
  
  private boolean archiveProcess(DocumentRecord document, DocumentRecord release, DocumentEditPage editPage, boolean release2)
  {
    //load the form
    ComponentNode form = XmlDialogs.loadFromPath(release == null ? "kern/process/resources/diaArchive.xml" : "kern/process/resources/diaArchiveRelease.xml");
    ComponentNode whoNode = form.findByKey("DlRelea00"), whenNode = form.findByKey("DlWhen00"), changeNode = form.findByKey("DlChang00"), fileNode = form.findByKey("_F012");
    ComponentNode archiveNode1, archiveNode2, archiveNode3 = form.findByKey("DlArchi00");
    // The archive-until field starts with the current date.
    archiveNode3.setStringValue(StringUtils.formatGermanDate(System.currentTimeMillis()));
    boolean proceed;
    
    if (release == null)
    {
      form.setAttribute(PropertyKey.format, "plain");
      form.setAttribute(PropertyKey.title, Resources.getStringOrDefault("DtArchi00", document.title));
    }
    else
    {
      if ((archiveNode1 = form.findByKey("_AR001")) != null)
      {
        archiveNode1.setAttribute(PropertyKey.format, "plain");
        archiveNode1.setAttribute(PropertyKey.border, Resources.getStringOrDefault("KrVersi00", String.valueOf(document.docVersion)));
      }
      if ((archiveNode2 = form.findByKey("_AR002")) != null)
      {
        archiveNode2.setAttribute(PropertyKey.format, "plain");
        archiveNode2.setAttribute(PropertyKey.border, Resources.getStringOrDefault("KrVersi00", String.valueOf(release.docVersion)));
      }
      
      whenNode.setStringValue(StringUtils.formatGermanDate(System.currentTimeMillis()));
      whoNode.setStringValue(frame.getStrings().getBuildInfo());
      // release2 sets the addToParent flag on both the change field and _R002, and it alone moves
      // focus to the change field.
      changeNode.setFlag(PropertyKey.addToParent, release2);
      TranslationSet checkables = release.contentThird;
      if (checkables != null)
      {
        checkables.setAllChecked(false);
      }
      changeNode.setStringValue(release.changes);
      SelectionUpdater.applySelection(fileNode, checkables, release.changes, release.language, frame.getStrings());
      form.setChildAttributeFlag("_R002", PropertyKey.addToParent, release2);
      if (release2)
      {
        form.setAttribute(PropertyKey.focus, changeNode.getKey());
      }
    }
    
    // proceed is assigned inside the condition: only result 1 archives.
    if (proceed = (form.handleEvent(dialog, null) == 1))
    {
      frame.setStatus(null, Resources.getStringOrDefault("S1SaveC00", document.title));
      // Status 4, textChange false and the archiving user and time are set before prepareDocument
      // stores them.
      document.archived = 0;
      document.archiveUser = frame.getStrings().getUserName();
      document.archivedUntil = StringUtils.toMillis(archiveNode3.getValue(), true);
      document.status = 4;
      document.textChange = false;
      document.archivator = frame.getStrings().getBuildInfo();

      try
      {
        //throws ServiceException
        editPage.prepareDocument(document);
        editPage.onNodeChanged(document, 0);
        frame.setStatus(null, "");
        // The release values are read from the form while it is still open, because it is
        // destroyed after this block. The result of saveProcess does not change proceed.
        if (release != null)
        {
          //perform saving of the NEW document using the data from the also changed OLD one
          String revision = StringUtils.toStringOrEmpty(whoNode.getValue());
          long timestamp = StringUtils.toMillis(whenNode.getValue(), true);
          String changes = StringUtils.toStringOrEmpty(changeNode.getValue());
          String newValue = SelectionUpdater.renameEntry(fileNode, release.contentThird, changes);
          saveProcess(release, revision, timestamp, newValue, editPage);
        }
      }
      catch (ServiceException se)
      {
        frame.setStatus(null, "");
        XmlDialogs.showError(dialog, "DtError08", StringUtils.joinWithBr(se.messages));
      }
    }
    form.destroy();
    
    return proceed;
  }
  
  private boolean releaseVersion(DocumentRecord document, DocumentEditPage editPage, boolean confirmArchive, ScheduledMail mail, boolean checkAgainstCurrentSafe) throws ServiceException
  {
    // The result is false for a null document. A ServiceException from search propagates to the
    // caller.
    boolean success = false;
    boolean mode = editPage.isCompactMode();
    if (document != null)
    {
      Session2 session = frame.getStrings();
      // The third search argument is the inverse of compact mode.
      Result result = session.search(document.id, 0, !mode, null);
      Object result2 = result.data;
      // When a stored record exists, it is archived and the document is saved through
      // archiveProcess. Otherwise this is a first release and only the release form is shown.
      if (result2 instanceof DocumentRecord)
      {
        DocumentRecord current = (DocumentRecord)result2;
        frame.setStatus(null, "");
        // With confirmArchive, a question shows the stored and new versions, and cancelling
        // returns false before anything is changed.
        if (confirmArchive)
        {
          //ask before archiving the current version
          if (XmlDialogs.askOkCancel(dialog, "DtInfo00", Resources.getLocalizedString(mode ? "DlVersi01" : "DlVersi02", String.valueOf(current.docVersion), String.valueOf(document.docVersion))) != 1)
          {
            return false;
          }
        }
        
        // Mail code 11 is sent in compact mode and 3 otherwise, only when archiving succeeded.
        if (success = archiveProcess(current, document, editPage, confirmArchive))
        {
          sendToRecipients(document, (mode ? 11 : 3), mail);
        }
      }
      else
      {
        //load the service form
        ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaRelease.xml");
        // The local dialog shadows the field, so the field is reached through this.dialog, which
        // is the parent when the form is shown.
        ComponentNode whoNode = dialog.findByKey("DlRelea00"), whenNode, changeNode, fileNode;
        whoNode.setStringValue(frame.getStrings().getBuildInfo());
        dialog.setAttribute(PropertyKey.format, "plain");
        dialog.setAttribute(PropertyKey.title, Resources.getStringOrDefault(mode ? "DtRelea00" : "DtRelea01", String.valueOf(document.docVersion)));
        whenNode = dialog.findByKey("DlWhen00");
        whenNode.setStringValue(StringUtils.formatGermanDate(System.currentTimeMillis()));
        changeNode = dialog.findByKey("DlChang00");
        fileNode = dialog.findByKey("_F012");
        // confirmArchive sets the addToParent flags; without it the focus attribute is cleared.
        changeNode.setFlag(PropertyKey.addToParent, confirmArchive);
        TranslationSet checkables = document.contentThird;
        if (checkables != null)
        {
          checkables.setAllChecked(false);
        }
        changeNode.setStringValue(document.changes);
        SelectionUpdater.applySelection(fileNode, checkables, document.changes, document.language, frame.getStrings());
        dialog.setChildAttributeFlag("_R002", PropertyKey.addToParent, confirmArchive);
        if (!confirmArchive)
        {
          dialog.setAttribute(PropertyKey.focus, null);
        }
        
        frame.setStatus(null, "");
        // When checkAgainstCurrentSafe is false the form is not shown, and the prefilled values
        // are saved as they are.
        success = ((!checkAgainstCurrentSafe) || (dialog.handleEvent(this.dialog, null) == 1));
        if (success)
        {
          // The text of the who field, the parsed date and the renamed change text become the
          // release data passed to saveProcess.
          success = saveProcess(document, StringUtils.toStringOrEmpty(whoNode.getValue()), StringUtils.toMillis(whenNode.getValue(), true), SelectionUpdater.renameEntry(fileNode, checkables, StringUtils.toStringOrEmpty(changeNode.getValue())), editPage);
        }
        if (success)
        {
          // Mail code 9 is sent in compact mode and 1 otherwise, only after a successful save.
          sendToRecipients(document, (mode ? 9 : 1), mail);
        }
        // The form is destroyed on every path through this block, whether the save succeeded or
        // not.
        dialog.destroy();
      }
    }
    return success;
  }
}
