package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
<p>A controller for the participant list "_UC020" of a dialog. Each row of the list is a
<code>List</code> whose first element is a <code>NodeItem</code>, followed by the name of
the access type and the start and end dates of its validity.</p>
<p>This class handles the ADD, DELETE, CHANGE and COPY commands of the dialog hosting this list.
Adding and changing show a dialog asking for the parameters of the access right, copying
shows a search dialog from which the users to be added are taken.</p>
**/
public final class ParticipantListController implements ListSelector, ActionListener, ListSelectionListener, ActionHandler2 {
  /**
   * All three references are dropped by release(); afterwards every handler here does nothing,
   * because each one first checks dialog or rows for null.
   */
  private AppContext app;
  private ComponentNode dialog;
  private ComponentNode rows;

  public ParticipantListController (ComponentNode dialog, AppContext app) {
    this.app = app;
    this.dialog = dialog;
    // If the dialog has no "_UC020" child, rows stays null: ADD and COPY are skipped, and DELETE
    // and CHANGE find no selected row.
    this.rows = dialog.findByKey ("_UC020");
  }

  /**
  <p>This handler accepts the ADD, DELETE, CHANGE and COPY commands.</p>
  **/
  public final void actionPerformed (ActionEvent event) {
    String command = null;
    if ((this.dialog != null) && (event != null)) {
      command = event.getActionCommand ();
    } //if
    if (command != null) {
      if ("DbAdd00".equals (command)) {
        ComponentNode form = XmlDialogs.loadFromPath ("kern/process/resources/diaAccessParticipant.xml");
        try {
          ComponentSet session = this.app.getSession ();
          form.setChildValue (
            "_TS000",
            session.gridView.getVecData ()
          );
        } catch (ServiceException ex) {
          XmlDialogs.showError (this.dialog, "DtError09", StringUtils.joinWithBr (ex.messages));
        } //catch
        // A new right starts with access type 0, neither locked nor hidden.
        form.setChildValue ("DlRefer00", ExceptionFactory.getInstance ().box (0));
        // Only a result of 1 from a form that is still enabled adds a row; any other result
        // discards the input.
        if ((form.handleEvent (this.dialog, this) == 1) && form.isChanged ()) {
          attach (form);
        } //if
        // The form is destroyed whether or not the input was confirmed.
        form.destroy ();
      } else if ("DbDelet00".equals (command)) {
        List row = getSelectedRow ();
        if (row != null) {
          List vector = (List) this.rows.getVecData ();
          // The index is taken before removal so that the previous row can be selected: removing
          // index 3 selects the row now at 2, and removing index 0 selects the new first row.
          int index = vector.indexOf (row);
          vector.remove (row);
          boolean empty = vector.isEmpty ();
          this.rows.setValueObject (
            empty
            ?null
            :vector.get (Math.max (0, index - 1))
          );
          this.rows.isEditable ();
          // Once the list is empty nothing can be selected, so the dependent buttons are disabled.
          setButtonsEnabled (!empty);
        } //if
      } else if ("M2Copy00".equals (command)) {
        if ((this.dialog != null) && (this.rows != null)) {
          ComponentNode form = XmlDialogs.loadFromPath ("kern/process/resources/diaListSearch.xml");
          form.setKey ("DtUser02");
          ComponentNode list = form.findByKey ("_LS001");
          try {
            // On failure the search dialog is still shown, with its list left unfilled.
            list.setValues (this.app.getStrings ().getItem (22, true).getChildren ());
          } catch (ServiceException ex) {
            XmlDialogs.showError (this.dialog, "DtError09", StringUtils.joinWithBr (ex.messages));
          } //catch
          Object value;
          // Only the first chosen entry is used; value is assigned inside the condition.
          if ((form.handleEvent (this.dialog, null) == 1) && ((value = list.getValue ()) instanceof List) && !((List) value).isEmpty ()) {
            TableDefinition person = (TableDefinition) ((List) value).get (0);
            List vector;
            // The row data is created on first use when the list has none yet.
            Object array = this.rows.getVecData ();
            if (array instanceof List) {
              vector = (List) array;
            } else {
              vector = new Vector ();
              this.rows.setValueOrArray (vector);
            } //else
            //add a row for each user of the chosen entry, replacing the row of a user already listed
            NodeItem user;
            List oid;
            int index;
            // A user that is already listed has its row replaced in place, keeping its position;
            // new users are appended at the end.
            for (int n = 0; n < person.getItemCount (); n++) {
              index = -1;
              user = person.getItem (n);
              for (int i = 0; i < vector.size (); i++) {
                oid = (List) vector.get (i);
                if (user.equals (oid.get (0))) {
                  index = i;
                  break;
                } //if
              } //for
              // Locked takes precedence over hidden, so a user that is both gets access type 1.
              List row = buildRow (
                user,
                this.dialog,
                user.locked
                ?1
                :user.hidden
                ?2
                :0
              );
              if (index > -1) {
                vector.set (index, row);
              } else {
                vector.add (row);
              } //else
            } //for
            this.rows.isEditable ();
          } //if
          form.destroy ();
        } //if
      } else if ("M2Chang00".equals (command)) {
        List row = getSelectedRow ();
        if (row != null) {
          // The first element of a row is the user; on confirmation its fields are changed in
          // place.
          NodeItem user = (NodeItem) row.get (0);
          ComponentNode form = XmlDialogs.loadFromPath ("kern/process/resources/diaAccessParticipant.xml");
          form.setButtonsText ("util/xml/resources/butOkCancel.xml");
          ComponentNode session = form.findByKey ("_TS000");
          ComponentNode refer = form.findByKey ("DlRefer00");
          ComponentNode valid = form.findByKey ("DlValid04");
          ComponentNode until = form.findByKey ("DlUntil01");
          try {
            MenuTreeNode select = this.app.getSession ().gridView.getVecData ();
            session.setValueObject (select);
            // The user's node is preselected by id and the tree is disabled, so a change edits the
            // access and dates but not the user.
            session.setAttributeByKey (AttributeKey.select, select.findById (user.id, null));
            session.updateEnabled (false);
          } catch (ServiceException ex) {
            XmlDialogs.showError (this.dialog, "DtError09", StringUtils.joinWithBr (ex.messages));
          } //catch
          refer.setValueObject (ExceptionFactory.getInstance ().box (
            user.locked
            ?1
            :user.hidden
            ?2
            :0
          ));
          // A time of zero means no date and is shown as an empty field.
          valid.setStringValue (
            (user.startTime == 0L)
            ?""
            :StringUtils.formatGermanDate (user.startTime)
          );
          until.setStringValue (
            (user.endTime == 0L)
            ?""
            :StringUtils.formatGermanDate (user.endTime)
          );
          if (form.handleEvent (this.dialog, null) == 1) {
            int access = StringUtils.toInt (refer.getValue ());
            // Access type 1 sets only locked and 2 sets only hidden, so the two flags are never
            // both set here.
            user.locked = (access == 1);
            user.hidden = (access == 2);
            user.startTime = StringUtils.toMillis (valid.getValue (), true);
            user.endTime = StringUtils.toMillis (until.getValue (), true);
            List vector = (List) this.rows.getVecData ();
            // The old row is replaced at its own position with a row rebuilt from the updated
            // user.
            vector.set (vector.indexOf (row), buildRow (user, this.dialog, access));
            this.rows.isEditable ();
          } //if
          form.destroy ();
        } //if
      } //else if
    } //if
  } //actionPerformed

  public final void release () {
    this.app = null;
    this.dialog = null;
    this.rows = null;
  }

  /**
  <p>Depending on whether something is selected on this list or not, enables or disables
  its dependent CHANGE, COPY and DELETE buttons.</p>
  **/
  public final void valueChanged (ListSelectionEvent event) {
    setButtonsEnabled (getSelectedRow () != null);
  } //valueChanged

  /**
   * Adds a row built from the confirmed form, unless the same user is already listed; in that case
   * a warning is shown and nothing is added.
   */
  public final void attach (ComponentNode form) {
    if ((form != null) && (this.rows != null)) {
      int access = StringUtils.toInt (form.getChildValue ("DlRefer00"));
      // The tree of the form must have a selected MenuTreeNode here.
      MenuTreeNode select = (MenuTreeNode) form.findByKey ("_TS000").getAttributeByKey (AttributeKey.select);
      NodeItem user = new NodeItem (
        select.id,
        select.toString (),
        false,
        (access == 1),
        (access == 2),
        StringUtils.toMillis (form.getChildValue ("DlValid04"), true),
        StringUtils.toMillis (form.getChildValue ("DlUntil01"), true),
        (select.getChildCount () > 0)
      );
      List vector = (List) this.rows.getVecData ();
      if (vector != null) {
        for (int i = 0; i < vector.size (); i++) {
          // Users are matched by NodeItem.equals against the first column. Unlike COPY, which
          // replaces the existing row, ADD refuses a duplicate.
          if (user.equals (((List) vector.get (i)).get (0))) {
            XmlDialogs.showWarning (this.dialog, "DtInfo00", Resources.getString ("DlParti11"));
            user = null;
            break;
          } //if
        } //for
      } //if
      if (user != null) {
        List list = buildRow (user, this.dialog, access);
        // The row data is created on first use, after the duplicate check.
        if (vector == null) {
          vector = new Vector ();
          this.rows.setValueOrArray (vector);
        } //if
        vector.add (list);
        this.rows.isEditable ();
      } //if
    } //if
  } //attach

  /**
   * Always reports no modification.
   */
  public final boolean isModified () {
    return false;
  } //isModified

  public final void detach (ComponentNode form) {
    //ignored.
  } //detach

  public final void beginEdit () {
  } //beginEdit

  private void setButtonsEnabled (boolean enabled) {
    if (this.dialog != null) {
      ComponentNode button = this.dialog.findByKey ("M2Chang00");
      if (button != null) {
        button.updateEnabled (enabled);
      } //if
      button = this.dialog.findByKey ("M2Copy00");
      if (button != null) {
        button.updateEnabled (enabled);
      } //if
      button = this.dialog.findByKey ("DbDelet00");
      if (button != null) {
        button.updateEnabled (enabled);
      } //if
    } //if
  } //setButtonsEnabled

  private List getSelectedRow () {
    List row = null;
    if (this.rows != null) {
      this.rows.isValid ();
      // The list value holds the selected rows; only the first one is used, so with several rows
      // selected only the first is acted upon.
      Object array = this.rows.getValue ();
      List vector = (array instanceof List)
      ?(List) array
      :null;
      array = ((vector != null) && !vector.isEmpty ())
      ?vector.get (0)
      :null;
      row = (array instanceof List)
      ?(List) array
      :null;
    } //if
    return row;
  } //getSelectedRow

  /**
  Builds a list row for the given user: the user itself, the name of the access type,
  and the start and end dates of the validity, each <code>null</code> if its time is zero.
  @param user the user object.
  @param dialog the (dialog) component node of which the list is a child.
  @param access the index of the access type, <code>1</code> for a locked user,
  <code>2</code> for a hidden one, <code>0</code> otherwise.
  @return the row, or <code>null</code> if <code>user</code> is <code>null</code>.
  **/
  public static List buildRow (NodeItem user, ComponentNode dialog, int access) {
    List list = null;
    if (user != null) {
      list = new Vector ();
      list.add (user);
      // access indexes the three keys of the path: 0 gives "DlPrima00", 1 gives "DlDeput00" and 2
      // gives "DlInfo00".
      list.add (ComponentNode.splitPath ("DlPrima00/DlDeput00/DlInfo00", true)[access]);
      // Dates are stored as Date objects, with a time of zero stored as null.
      list.add (
        (user.startTime == 0L)
        ?null
        :new Date (user.startTime)
      );
      list.add (
        (user.endTime == 0L)
        ?null
        :new Date (user.endTime)
      );
    } //if
    return list;
  } //buildRow

} //ParticipantListController
