/*
 * Listens to the record table "_MT205" of a form whose rows are lists holding a Record at index 1,
 * a date at 2, a boxed mode at 3 and a text at 5. Enter, a double click or the "DbOpenT00" command
 * refreshes the selected record from the server. The record is then shown in an edit or view mask,
 * and the new values are written back to the row. A selection change fills the "_MM000" mask, and
 * "M2Save00" stores every row whose record kind is below 1. The save pass and each completed open
 * pass then enable Save only while unsaved rows remain.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class TableRowListener implements ActionListener, KeyListener, MouseListener, ListSelectionListener, ActionHandler2 {
    private ComponentNode form;
    private AppContext page;

    public TableRowListener(ComponentNode form, AppContext page) {
        this.page = page;
        this.form = form;
    }

    /**
     * Method implementation from ActionListener
     */
    public final void actionPerformed(ActionEvent ev) {
        // Both the event and the form must be present, so nothing happens after release.
        String act = (ev != null && form != null) ? ev.getActionCommand() : null;
        if (act != null) {
            if ("DbOpenT00".equals(act)) {
                updateSelectedRow();
            } else if ("M2Save00".equals(act)) {
                ComponentNode tcpTable = form == null ? null : form.findByKey("_MT205");
                if (tcpTable != null) {
                    // Position is 1 while the rows are stored and is set back to 0 on each error
                    // and at the end.
                    form.setPosition(1);

                    // Alle Einträge durchgehen
                    String tooltip;
                    java.util.List rows = (java.util.List) tcpTable.getVecData();
                    Record obj;
                    int it, count, rowCount = rows == null ? 0 : rows.size();
                    // A record kind below 1 marks an unsaved row.
                    for (it = 0, count = 0; it < rowCount; it++) {
                        obj = (Record) ((java.util.List) rows.get(it)).get(1);
                        if (obj.kind < 1) {
                            ++count;
                        }
                    }

                    if (count > 0) {
                        // Nur wenn was zu speichern ist
                        Session2 strings = page.getStrings();
                        // The text written into stored rows is fetched once, before the loop.
                        tooltip = strings.getText(30, true);
                        for (it = 0; it < rowCount; it++) {
                            java.util.List item = (java.util.List) rows.get(it);
                            obj = (Record) item.get(1);
                            if (obj.kind < 1) {
                                // Ist noch nicht gespeichert
                                try {
                                    // The value returned by the store becomes the record kind, so
                                    // a positive result marks the row as saved.
                                    obj.kind = StringUtils.toInt(strings.replaceRecord(46, obj).firstValue());

                                    // The stored record is registered with the page under two
                                    // entry codes.
                                    page.addEntry(17, obj, 2);
                                    page.addEntry(13, obj, 2);

                                    item.set(5, tooltip);
                                    if (obj.kind > 0) {
                                        --count;
                                    }
                                } catch (ServiceException se) {
                                    // Fehler
                                    form.setPosition(0);
                                    // A failed row keeps its kind and still counts, and the loop
                                    // goes on: with two unsaved rows and one failure, count ends
                                    // at 1 and Save stays active.
                                    XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(se.messages));
                                }
                            }
                        }
                    }
                    form.setChildActive("M2Save00", count > 0);
                    form.setPosition(0);
                }
            }
        }
    }

    /**
     * Method implementation from ActionHandler2
     */
    public final void release() {
        form = null;
        page = null;
    }

    /**
     * Method implementation from KeyListener
     */
    public final void keyPressed(KeyEvent ev) {
        // Enter is consumed on press, so only its release opens the row.
        if (ev != null && ev.getKeyCode() == KeyEvent.VK_ENTER) {
            // auf KeyUp Event warten
            ev.consume();
        }
    }

    /**
     * Method implementation from KeyListener
     */
    public final void keyReleased(KeyEvent ev) {
        if (ev != null && ev.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter gedruckt
            if (form != null && "_MT205".equals(form.findByValue(ev.getSource()).getKey())) {
                // The event is consumed only when a record row was selected.
                if (updateSelectedRow()) {
                    // Event erfolgreich bearbeitet
                    ev.consume();
                }
            }
        }
    }

    /**
     * Method implementation from KeyListener
     */
    public final void keyTyped(KeyEvent ev) {
    }

    /**
     * Method implementation from MouseListener
     */
    public final void mouseClicked(MouseEvent ev) {
        // Only a double click on the record table opens the row.
        if (ev != null && ev.getClickCount() == 2) {
            // Doppelklick
            if (form != null && "_MT205".equals(form.findByValue(ev.getSource()).getKey())) {
                if (updateSelectedRow()) {
                    // Event erfolgreich bearbeitet
                    ev.consume();
                }
            }
        }
    }

    /**
     * Method implementation from MouseListener
     */
    public final void mouseEntered(MouseEvent ev) {
    }

    /**
     * Method implementation from MouseListener
     */
    public final void mouseExited(MouseEvent ev) {
    }

    /**
     * Method implementation from MouseListener
     */
    public final void mousePressed(MouseEvent ev) {
    }

    /**
     * Method implementation from MouseListener
     */
    public final void mouseReleased(MouseEvent ev) {
    }

    /**
     * Method implementation from ListSelectionListener
     */
    public final void valueChanged(ListSelectionEvent ev) {
        // Es wurde in der Tabelle ein Eintrag markiert
        java.util.List row = null;
        // A selection without a Record leaves the mask as it is; mask errors are shown against the
        // project component.
        Record obj = (row = getSelectedRow()) != null &&
                row.size() > 1 ? (Record) row.get(1) : null;
        if (obj != null) {
            try {
                ComponentNode mask = form.findByKey("_MM000");
                MaskForms.buildMeasureMask(mask, obj, false, null, false, page, false);
            } catch (ServiceException se) {
                ComponentNode curCmp = page.getProject();
                XmlDialogs.showError(curCmp, "DtError09", StringUtils.joinWithBr(se.messages));
            }
        }

    }

    private java.util.List getSelectedRow() {
        ComponentNode tcpTable = form == null ? null : form.findByKey("_MT205");
        java.util.List row = null;
        if (tcpTable != null) {
            // The result of isValid is ignored.
            tcpTable.isValid();

            Object data = tcpTable.getValue();
            // The table value is a list of selected rows, and the first one is returned. A
            // non-list value gives null, and an empty list is returned as is, which callers reject
            // by its size.
            row = (data instanceof java.util.List) ? (java.util.List) data : null;
            if (row != null && !row.isEmpty()) {
                data = row.get(0);
                row = (data instanceof java.util.List) ? (java.util.List) data : null;
            }
        }
        return row;
    }

    private boolean updateSelectedRow() {
        boolean changed = false;
        java.util.List row;
        Record obj =
            (row = getSelectedRow()) != null &&
            row.size() > 1 ? (Record) row.get(1) : null;
        if (obj != null) {
            try {
                // Das Objekt durch Server aktualisieren und sperren
                boolean lock = true;
                // Only saved records (kind above 0) are fetched and locked on the server; unsaved
                // ones open from local data in edit mode.
                LockRequest session = obj.kind > 0 ? page.getStrings().getSession() : null;
                try {
                Result result = obj.kind > 0 ? page.getStrings().update(46, obj.kind, session) : null;
                Object data = result == null ? null : result.data;

                if (data instanceof Record) {
                    obj = (Record) data;
                    // A non-null user means another user holds the record. A warning names them,
                    // the mask opens read-only, and the session is cleared so the finally block
                    // does not release it.
                    if ((lock = result.user == null) == false) {
                        session = null;
                        ComponentNode curCmp = page.getProject();
                        XmlDialogs.showWarning(curCmp, "DtInfo00", Resources.getStringOrDefault("DlLockM00", result.user));
                    }
                }

                ComponentNode tcpMask = MaskForms.buildMeasureMask(null, obj, true, null, true, page, false);
                // The key chooses between the edit mask ("DtChTas00") and the view mask
                // ("DtShTas00").
                tcpMask.setKey(lock ? "DtChTas00" : "DtShTas00");
                tcpMask.handleEvent(page.getProject(), null);

                // Aktualisierte Werte in Tabelle anpassen
                row.set(2, obj.stamp == 0L ? null : new Date(obj.stamp));
                // Columns 2, 3 and 5 take the refreshed stamp (null when it is 0), mode and hint.
                row.set(3, ExceptionFactory.getInstance().box((int) obj.mode));
                row.set(5, obj.hint);

                tcpMask.destroy();
                } finally {
                if (session != null) {
                    // Runs even when building or showing the mask throws.
                    session.release();
                }
                }

                // Buttons prüfen
                boolean changes = false;
                Object data = form.findByKey("_MT205").getVecData();
                int rowCount = data == null ? 0 : ((java.util.List) data).size();
                for (int it = 0; it < rowCount; it++) {
                    java.util.List item = (java.util.List) ((java.util.List) data).get(it);
                    obj = (Record) item.get(1);
                    // Save is enabled when at least one row is still unsaved; the scan stops at
                    // the first one.
                    if ((changes = obj.kind < 1) == true) {
                        break;
                    }
                }

                form.setChildActive("M2Save00", changes);
            } catch (ServiceException se) {
                // Fehler
                ComponentNode curCmp = page.getProject();
                XmlDialogs.showError(curCmp, "DtError09", StringUtils.joinWithBr(se.messages));
            }

            // True is returned for any selected record, even after a server error, so the caller
            // consumes the event.
            changed = true;
        }
        return changed;
    }
}
