/*
 * Controls a table shown in a dialog. The constructor keeps the dialog node and the application
 * context, and reads the table kind from the tableId attribute. Action, Enter-key and double-click
 * events lead to processSelection. That method reads the selected rows from the "_TF001" child and
 * opens each row's record in a viewer chosen by the table kind. The static fillTable loads records
 * from the session, writes them as rows into a table node and sets its selection. "M2Aktua00"
 * reuses fillTable to reload the table.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

/**
 * <p/>
 * Controller fuer Tabellenanzeigen.<br>
 */
public final class SelectionHandler implements ActionListener, KeyListener, MouseListener, ActionHandler2
 {
  /**
   * Application context that provides the session, the project window and the viewers opened for a
   * record.
   */
  private AppContext owner;
  /**
   * Table kind read from the tableId attribute, or null if the attribute is not a ValueType. It
   * chooses the branch in processSelection and the edit-rights lookup.
   */
  private ValueType mode;
  /**
   * Dialog node holding the "_TF001" table and the optional "M2Aktua00" child. actionPerformed
   * ignores events once release() has set it to null.
   */
  private ComponentNode state;

  /**
   * Laedt die aktuellen Datensaetze und uebertraegt sie in die Tabelle.<br>
   * Bei fixedKey bleibt der bisher ausgewaehlte Eintrag (ueber seinen Code) ausgewaehlt, sonst wird der erste Eintrag ausgewaehlt.
   */
  public static void fillTable(final Session2 ctx, final ComponentNode table, final boolean fixedKey) throws ServiceException
   {
    // Initialisieren
    final ServerRecord data = ctx.getSelection();

    // Aktualisieren und Daten aufbereiten
    if (fixedKey)
     {
      // Record-list branch: builds a FileEntry request from the model's segment count, the version
      // and the build info. saveRecord(22, …) sends it, and fillFrom(true, …) loads the returned
      // data into the selection record.
      final PathModel model = ctx.getDialogModel();
      data.fillFrom(true, ctx.saveRecord(22, new FileEntry(model.segmentCount, -1, (byte) 4, ctx.getVersion(), ctx.getBuildInfo(), null, (short) 0, null, null, 0L, 0, null)).data);
      final int items = data.getItemCount();
      table.isValid(); final Object arg = table.getValue(); // aktuelle Auswahl
      final List path;
      final List population;
      // Unwraps up to two list levels, taking the first element each time. A value [[entryA, …],
      // …] gives selected = [entryA, …] and item = entryA. An empty list is kept as it is, so code
      // becomes -1.
      final Object selected = (path=arg instanceof List?(List)arg:null)==null||path.isEmpty()?arg:path.get(0), item = (population=selected instanceof List?(List)selected:null)==null||population.isEmpty()?selected:population.get(0);
      // Code of the previously selected entry, used to find the same record among the reloaded
      // rows.
      final int code = item instanceof FileEntry?((FileEntry)item).code:-1;
      Object preview=null, key = null; final Object [] array = new Object [items];
      // Optional int[] from the nodeTypes attribute, passed to getRowValues to pick the row
      // columns; null if the attribute is not an int[].
      final int[] ixRow = (key=table.getAttributeByKey(ParamKey.nodeTypes)) instanceof int[]?(int[])key:null;
      // There is no break, so if several items share the code, the last matching row becomes
      // preview.
      for (int i=0; i<items; i++) {array[i]=data.items[i].getRowValues(ixRow); if (data.items[i].code == code) preview = array[i];}

      // Uebertragen
      table.setValues(array);
      // If the old entry is not found, the first row is selected, or nothing when there are no
      // rows.
      table.setValueObject(preview == null?(items>0?array[0]:null):preview);
     }
    else
     {
      final PathModel model = ctx.getDialogModel();
      // Export branch: builds an ExportRecord request and loads the result with fillFrom(false,
      // …). Rows come from the children, not from the items.
      data.fillFrom(false, ctx.saveRecord(22, new ExportRecord((byte) 0, model.segmentCount, 0L, false, 0L, false, null, ctx.getBuildInfo(), null, ctx.getVersion(), null, null, 0, 0)).data);
      final int count = data.getChildCount();
      // The first export row is selected, or null when there are no children.
      final Object[] array = new Object[count]; for (int i=0; i<count; i++) array[i] = data.children[i].toExportRow();

      // Uebertragen
      table.setValues(array); table.setValueObject(count>0?array[0]:null);
     }
    table.isEditable();
   }

  /**
   * mode is null when tableId does not hold a ValueType. processSelection then drops edit mode,
   * because its rights check requires a non-null mode.
   */
  public SelectionHandler(final ComponentNode context, final AppContext control)
   {
    // Merken
    this.owner = control;
    this.state = context;
    final Object type = context.getAttributeByKey(ParamKey.tableId);
    this.mode = type instanceof ValueType?(ValueType)type:null;
   }

  /**
   * Ereignishandler.<br>
   * Verarbeitet "DbOpen00" (Auswahl oeffnen) und "M2Aktua00" (Tabelle neu laden).
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public final void actionPerformed(final ActionEvent evt) {final String key; if (evt != null && this.state != null && (key = evt.getActionCommand()) != null)
   {
    // Reload keeps the previous selection only for KIND_J tables. A ServiceException is shown as a
    // DtError09 dialog with the trimmed messages.
    if ("DbOpen00".equals(key)) processSelection(true);
    else if ("M2Aktua00".equals(key)) {try {fillTable(this.owner.getStrings(), this.state.findByKey("_TF001"), ValueType.KIND_J.equals(this.state.getAttributeByKey(ParamKey.tableId))); } catch(final ServiceException e) {XmlDialogs.showError(this.owner.getProject(), "DtError09", StringUtils.toTrimmedString(e.messages)); } }
   }}

  /**
   * @see unnamed.ActionHandler2#clear()
   */
  public final void release() {this.state = null; this.mode = null; this.owner = null;}

  /**
   * Schaltet Returnerkennung bereits hier ab.<br>
   * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   */
  public final void keyPressed(final KeyEvent evt) {if (evt != null && evt.getKeyCode() == KeyEvent.VK_ENTER) evt.consume();}

  /**
   * Verwertet Return im Auswahlfeld.<br>
   * Dabei Umschalttaste zur Umkehrung des Oeffnungsmodus' benutzen.
   * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   */
  public final void keyReleased(final KeyEvent evt) {if (evt != null && evt.getKeyCode() == KeyEvent.VK_ENTER && this.processSelection(!evt.isShiftDown())) evt.consume();}

  /**
   * Ignoriert ein Keytyped-Ereignis (Interface!).<br>
   * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   */
  public final void keyTyped(final KeyEvent evt) {}

  /**
   * Verwertet Doppelklick im Auswahlfenster.<br>
   * Dabei Umschalttaste zur Umkehrung des Oeffnungsmodus' benutzen.
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public final void mouseClicked(final MouseEvent evt) {if (evt != null && evt.getClickCount() == 2 && this.processSelection(!evt.isShiftDown())) evt.consume();}

  /**
   * Ignoriert MouseEvent (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public final void mouseEntered(final MouseEvent evt) {}

  /**
   * Ignoriert MouseEvent (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public final void mouseExited(final MouseEvent evt) {}

  /**
   * Ignoriert MouseEvent (Interface!).<br>
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  public final void mousePressed(final MouseEvent evt) {}

  /**
   * Ignoriert MouseEvent (Interface!).<br>
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public final void mouseReleased(final MouseEvent evt) {}

  /***************************************************** utilities ****************************************************/

  /**
   * Oeffnet die in der Tabelle ausgewaehlten Eintraege je nach Tabellenart.<br>
   * Liefert true, falls eine nichtleere Auswahl vorlag.
   */
  private boolean processSelection(boolean anchored)
   {
    // Initialisieren
    List table = null; ComponentNode factory;
    // The table node's value is expected to be the list of selected rows. Any other value leaves
    // table null, and nothing is opened.
    if ((factory = this.state.findByKey("_TF001")) != null) {factory.isValid(); final Object value = factory.getValue(); table = value instanceof List?(List)value:null; }

    // Auswerten
    final boolean result = table != null && !table.isEmpty();
    // Before dispatching, anchored (open for editing) stays true only if the mode's lookup result
    // has bit 2 set.
    if (result)
     {
      // Aenderungsmodus nur bei entsprechender Berechtigung
      anchored = anchored && this.mode != null && (this.mode.lookup(this.owner.getStrings()) & 2) != 0;

      // Auf Dispatcher verteilen
      final int size = table.size();
      // Each selected row is handled on its own, so a multiple selection opens one view per row.
      for (int i = 0; i < size; i++) {
      	// Initialisieren
        final Object row = table.get(i);
        // A row that is not a List leaves bookmark null. It fails the Persistable test and is
        // skipped.
        final List data = row instanceof List?(List)row:null;

        // Zuordnen
        Object bookmark = data == null?null:data.get(0), defaultOnly=null;
        // The row's first column holds the record. Its getKind() value is used as the record code
        // for every viewer.
        if (bookmark instanceof Persistable) {
        	// Initialisieren
          final int recordCode = ((Persistable)bookmark).getKind();

          // Auf Basis der Tabellenart verzweigen
          if (ValueType.KIND_A.equals(this.mode) || ValueType.KIND_C.equals(this.mode) || ValueType.KIND_D.equals(this.mode)) {
          	// Dokumentenansicht oeffnen
            final DiagramBase view = this.owner.openRecord(recordCode, ValueType.KIND_D.equals(this.mode), anchored&&(this.owner.getStrings().getStatusCode(0) & 2) != 0? 1: 2, null, this.owner.getContext2());
            // Column holding the index: 2 for KIND_C and 1 for KIND_D. KIND_A has none (-1), so no
            // index is set.
            final int ix = ValueType.KIND_C.equals(this.mode)?2:ValueType.KIND_D.equals(this.mode)?1:-1;
            // The bounds check makes a short row give null instead of throwing. For example, a
            // KIND_C row with two columns sets no index.
            defaultOnly = ix > -1 && ix < data.size()?data.get(ix):null;

            // Index aus der Tabellenzeile uebernehmen
            if (view != null && defaultOnly instanceof NamedKey) view.setIndex(StringUtils.toInt((Object)((NamedKey)defaultOnly).getKey()));
          }
          else if (ValueType.KIND_F.equals(this.mode)) {try {ManualFrame.create(StringUtils.toInt((Object)((NamedKey)data.get(1)).getKey()), anchored, true, this.owner).selectNode(recordCode, anchored); } catch(final ServiceException e) {XmlDialogs.showError(this.owner.getProject(), "DtError09", StringUtils.toTrimmedString(e.messages)); } }
          else if (ValueType.KIND_G.equals(this.mode)) {
            try
             {
              // Loads record type 55 by the row's code and casts it to ScheduledMail for the mail
              // form.
              final MailFormController controller = new MailFormController((ScheduledMail)this.owner.getStrings().getRecord(55, recordCode), null, this.state, this.owner.getStrings(), true);
              // Ohne Schreibrecht nur lesend anzeigen
              if (!anchored || (this.owner.getStrings().getStatusCode(15) & 2) == 0)
               {
              	// A row with fewer than 5 columns counts as planned, and its _MF004 field is then
              	// disabled.
              	final boolean planned = data.size() < 5;
              	// Without the addToParent attribute on _MF004, the send controls are disabled and
              	// the reject button is relabelled DlEnd00.
              	if (controller.mailForm.findByKey("_MF004").getAttribute(PropertyKey.addToParent) == null) {
                  controller.mailForm.setChildActive("_MF104", false); controller.mailForm.setChildActive("_MF105", false); controller.mailForm.setChildState("DbSend00", false);
                  controller.mailForm.setChildAttribute("DbRejec00", PropertyKey.label, "DlEnd00");
                  controller.mailForm.setChildActive("_MF107", false); controller.mailForm.setChildState("_MF108", false);
                 }
               if (planned) controller.mailForm.setChildState("_MF004", false);
              	controller.mailForm.setChildActive("DbAdd00", false); controller.mailForm.setChildActive("DbDelet00", false); controller.mailForm.setChildActive("_MF101", false); controller.mailForm.setChildActive("_MF021", false); controller.mailForm.setChildActive("_MF102", false);
               // Called after the individual controls are disabled, so the form is fully
               // read-only.
               controller.setEditable(false);
              	controller.mailForm.setChildActive("_MF011", false); controller.mailForm.setChildActive("_MF014", false);
               }
              // Reached both in read-only mode and with write rights; only the form setup before
              // it differs.
              controller.confirmSend(this.owner.getProject());
             }
            catch(final ServiceException ex) {XmlDialogs.showError(this.owner.getProject(), "DtError09", Resources.getString("DlMailE01") + StringUtils.toTrimmedString(ex.messages));  }
          }
          else if (ValueType.KIND_H.equals(this.mode)) {final AuditPanel ctl; if ((ctl = AuditPanel.obtain(this.owner, (byte) 2, true, true)) != null) ctl.selectRecord(recordCode, anchored); }
          else if (ValueType.KIND_J.equals(this.mode)) MaskForms.showTask(this.owner, recordCode, anchored, this.state.findByKey("M2Aktua00") != null);
          else if (ValueType.KIND_M.equals(this.mode)) {final MenuActionHandler ctl = new MenuActionHandler(this.owner); ctl.showUserPopup(StringUtils.toStringOrEmpty(bookmark)); ctl.owner = null; }
          else if (ValueType.KIND_O.equals(this.mode)) {final MenuActionHandler ctl = new MenuActionHandler(this.owner); ctl.showAuditDialog(bookmark); ctl.owner = null; }
          else
           {
            // Initialisieren
            final ProcessSettings opts = this.owner.focusTemplateBar();

            // When useTreeFrame is set, the input goes to the context's TreeViewPanel, and nothing
            // happens if the context is some other window. Otherwise it goes to the session. In
            // both cases the second column is passed as an int, or -1 for rows with a single
            // column.
            if (opts.useTreeFrame) {
              this.owner.applyLookAndFeelKeys();
              final DialogWindow view = this.owner.getContext2(); if (view instanceof TreeViewPanel) try {((TreeViewPanel)view).handleInput(this.mode, recordCode, data.size() > 1?StringUtils.toInt(data.get(1)):-1, anchored); } catch(final ServiceException e) {XmlDialogs.showError(this.owner.getProject(), "DtError09", StringUtils.toTrimmedString(e.messages)); }
            }
            else try {this.owner.getSession().handleInput(this.mode, recordCode, data.size() > 1?StringUtils.toInt(data.get(1)):-1, anchored); } catch(final ServiceException e) {XmlDialogs.showError(this.owner.getProject(), "DtError09", StringUtils.toTrimmedString(e.messages)); }
           }
         }
       }
     }

    // Ausliefern
    return result;
   }
 }
