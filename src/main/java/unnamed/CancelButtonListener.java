/*
 * Cancels a running background task from the dialog's cancel button. On a press it takes the
 * button under "DbCance00" and the BackgroundTask stored under ProcessOption.thread. If both
 * exist, it disables and relabels the button, clears the dialog's close message and task entry,
 * and waits on the task with awaitCompletion(false). Because the entry is cleared, a second press
 * finds no task and does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class CancelButtonListener implements ActionListener, ActionHandler2
{
    private ComponentNode dialog;

    public CancelButtonListener(ComponentNode dialog)
    {
        this.dialog = dialog;
    }

    public void release()
    {
        dialog = null;
    }


    public void actionPerformed(ActionEvent e)
    {
        ComponentNode cancelButton = dialog == null ? null : dialog.getTarget().findByKey("DbCance00");
        // The task is read only if the button was found; any value that is not a BackgroundTask
        // leaves the dialog unchanged.
        Object thread = cancelButton == null ? null : dialog.findByValue(ProcessOption.thread);
        if(cancelButton != null && (thread instanceof BackgroundTask))
        {
            cancelButton.updateEnabled(false);
            ((JButton)cancelButton.getComponent2()).setText(Resources.getString("DbCance02"));
            dialog.setAttribute(PropertyKey.dialogCloseMessage, null);
            dialog.setAttributeByKey(ProcessOption.thread, null);
            ((BackgroundTask)thread).awaitCompletion(false);
        }
    }

}
