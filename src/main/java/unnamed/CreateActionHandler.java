/*
 * Handles the create command of a dialog by adding a new item either to a flat list or below the
 * selected node of a tree. Without a tree node keyed _TS000, an entry is built for the list node
 * _LS001, then stored in its data vector, sorted and selected. With one, the tree node's type
 * decides which selected parents may take a child, which view builds the new object and what node
 * kind it gets. The tree branch holds a lock for the whole creation and releases it in a finally
 * block.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
<p>Represents the ActionListener for a "Create" command within some dialog,
adding either a new entry to a list or a new node to a tree.</p>
**/
public final class CreateActionHandler implements ActionListener, ActionHandler2 {
  private AppContext app;
  private ComponentNode dialog;

  /**
  <p>Creates a new create command handler.</p>
  @param dialog the dialog's component node hosting the list or tree.
  @param app the working context hosting the dialog.
  **/
  public CreateActionHandler (ComponentNode dialog, AppContext app) {
    this.app = app;
    this.dialog = dialog;
  } //CreateActionHandler

  /**
  Accepts calls for the CREATE command. If the dialog has a subnode of key _TS000,
  a new node is created below its selected tree node, otherwise a new entry is added
  to its subnode of key _LS001, if any.
  @param event an event object.
  **/
  public final void actionPerformed (ActionEvent event) {
    // Both the event and the dialog must be present; after release the dialog is null, so every
    // later event is dropped here.
    String command = (event != null) && (this.dialog != null)
    ?event.getActionCommand ()
    :null;
    if (command != null) {
      if ("DbCreat00".equals (command)) {
        LocalizedEntity entry = null;
        // Whether a tree node exists picks the branch: absent means the list branch, present means
        // the tree branch.
        ComponentNode session = this.dialog.findByKey ("_TS000");
        if (session == null) {
          ComponentNode list = this.dialog.findByKey ("_LS001");
          if (list != null) {
            // The list's type attribute picks the builder: type 60 goes through the entry editor,
            // and every other type goes through createEntry.
            int query = StringUtils.toInt (list.getAttribute (ContextKeys.type));
            String tree = StringUtils.toStringOrEmpty (this.dialog.getAttribute (ContextKeys.reference));
            if (query == 60) {
              try {
                entry = EntryListController.editImsEntry (
                  null, tree, new EntryListController (this.dialog, this.app)
                );
              } catch (ServiceException ex) {
                // On a service failure the messages are shown joined by line breaks and entry
                // stays null, so nothing is added.
                XmlDialogs.showError (this.dialog, "DtError08", StringUtils.joinWithBr (ex.messages));
              } //catch
            } else {
              entry = EntryListController.createEntry (
                query, tree, this.dialog, this.app
              );
            } //if
          } //if
          // entry can only be non-null when list was found, so list is never dereferenced here
          // while null.
          if (entry != null) {
            List vector;
            // A list with no data vector yet gets a fresh Vector set as its data before the first
            // entry is added.
            if ((vector = (List) list.getVecData ()) == null) {
              vector = new Vector ();
              list.setValueOrArray (vector);
            } //if
            vector.add (entry);
            // Sorting after each add keeps the list in the collator order of the current strings
            // version; the new entry is then selected by value, not by index.
            Collections.sort (vector, new CollatorComparator (this.app.getStrings ().getVersion ()));
            list.setValueObject (entry);
            list.isEditable ();
          } //if
        } else {
          session.isValid ();
          int query = StringUtils.toInt (session.getAttribute (ContextKeys.type));
          Object attribute = session.getAttributeByKey (AttributeKey.select);
          MenuTreeNode child, parent = (attribute instanceof MenuTreeNode)
          ?(MenuTreeNode) attribute
          :null;
          // Without a selected parent the kind is taken as 5, which the type-65 rule below
          // rejects.
          byte kind = (parent == null)
          ?5
          :parent.kind;
          boolean allowed = false;
          String message = "DlChGro01";
          // Allowed parent kinds per type are: 0 accepts any; 6 needs kind 0 or 6; 10 needs 0 or
          // 34; 30 needs 0 or 26; 65 accepts anything but 5. Any other type is refused with the
          // default message, and so is, for example, type 10 with a selected parent of kind 6.
          switch (query) {
            case 0:
              allowed = true;
              break;
            case 6:
              allowed = (kind == 0) || (kind == 6);
              break;
            case 10:
              allowed = (kind == 0) || (kind == 34);
              break;
            case 30:
              allowed = (kind == 0) || (kind == 26);
              break;
            case 65:
              allowed = kind != 5;
              // Only type 65 uses its own refusal text.
              message = "DlArcPr00";
              break;
          } //switch
          if (allowed) {
            byte node = 0;
            Observer tree = null;
            Persistable created = null;
            Object reference = this.dialog.getAttribute (ContextKeys.reference);
            // The finally block releases this lock unless it reports itself finished, whether the
            // try ends normally or by an exception.
            LockRequest lock = this.app.getStrings ().getSession ();
            try {
            switch (query) {
              case 0: {
                ComponentSet ps = this.app.getSession ();
                ParticipantView pv = ps.gridView;
                tree = pv;
                DocumentBlock block;
                if ((block = pv.buildRole (
                  parent,
                  reference,
                  this.dialog,
                  lock,
                  this.app.getStrings ()
                )) != null) {
                  // The node kind follows the built block: 33 when its end index is positive, else
                  // 16. If buildRole returns null, created stays null and no node is added.
                  node = (byte) ((block.endIndex > 0)
                  ?33
                  :16);
                } //if
                created = block;
              } break;
              case 6: {
                ComponentSet ps = this.app.getSession ();
                tree = ps.dataView;
                created = DocumentView.createDocument (
                  parent,
                  (ActivityDocument) reference,
                  this.dialog,
                  lock,
                  null,
                  this.app
                );
                node = (byte) 7;
              } break;
              case 10: {
                ComponentSet ps = this.app.getSession ();
                ResourceManagerView pv = ps.treeView;
                tree = pv;
                TableRow row;
                if ((row = pv.createResource (
                  parent,
                  (Attribute) reference,
                  this.dialog,
                  lock,
                  this.app.getStrings (),
                  null
                )) != null) {
                  // Locked rows get node kind 36, others 15.
                  node = (byte) (row.locked
                  ?36
                  :15);
                } //if
                created = row;
              } break;
              // Type 30 leaves tree null, so no view is sent a nodeAdded call for it.
              case 30:
                created = KeyFigureController.createKeyFigure (
                  parent,
                  (KeyFigureReference) reference,
                  this.dialog,
                  lock,
                  null,
                  this.app
                );
                node = (byte) 25;
                break;
              case 65: {
                ComponentSet ps = this.app.getSession ();
                tree = ps.tableView;
                created = ProcessTreeView.createProcess (
                  parent, StringUtils.toStringOrEmpty (reference), this.dialog, lock, null, this.app
                );
                node = (byte) 2;
              } break;
            } //switch
            if (created != null) {
              try {
                // The child's label is the created object's text, and its id is the first value of
                // the record that replaceRecord returns for this type and object.
                child = new MenuTreeNode (
                  created.toString (),
                  StringUtils.toInt (
                    this.app.getStrings ().replaceRecord (query, created).firstValue ()
                  ),
                  node,
                  false
                );
                parent.add (child);
                // The tree node's stored paths are cleared, the new child becomes its selection
                // and the parent is recorded as the changed node before the edit is flagged.
                session.setAttributeByKey (AttributeKey.paths, null);
                session.setAttributeByKey (AttributeKey.select, child);
                session.setAttributeByKey (AttributeKey.changedNode, parent);
                session.isEditable ();
                if (tree != null) {
                  tree.nodeAdded (child, parent);
                } //if
              } catch (ServiceException ex) {
                // If replacing the record fails, the error is shown and no child is attached.
                XmlDialogs.showError (this.dialog, "DtError08", StringUtils.joinWithBr (ex.messages));
              } //catch
            } //if
            } finally {
            if (!lock.finished) {
              lock.release ();
            } //if
            } //finally
          } else {
            // A refused type or parent only shows the chosen message as information; no lock is
            // taken in this case.
            XmlDialogs.showInformation (this.dialog, "DtInfo00", Resources.getString (message));
          } //if
        } //if
      } //if
    } //if
  } //actionPerformed

  /**
   * Drops both references; afterwards actionPerformed ignores every event because the dialog is
   * null.
   */
  public final void release () {
    this.app = null;
    this.dialog = null;
  } //release

} //CreateActionHandler
