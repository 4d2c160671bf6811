package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public final class UndoRedoAction extends AbstractAction
{
    private final boolean undo;
    private final UndoManager undoManager;

    /**
     * Creates a new UndoRedoAction object.
     * 
     * @param manager the undo manager
     * @param isUndo the undo flag
     */
    public UndoRedoAction(UndoManager manager, boolean isUndo)
    {
        super(isUndo ? "Undo" : "Redo");
        undo = isUndo;
        undoManager = manager;
    }

    /**
     * Invoked when an action occurs.
     * 
     * @param e the event to handle
     */
    public final void actionPerformed(ActionEvent e)
    {
        try 
        {
            // The canRedo and canUndo checks make the action do nothing when there is no edit to
            // redo or undo.
            if (!undo)
            {
                if (undoManager.canRedo())
                {
                    undoManager.redo();
                }
                
                return;
            }
            
            if (!undoManager.canUndo()) return;
            
            undoManager.undo();
        }
        catch(CannotUndoException ex)
        {
            // An undo failure is logged and swallowed, so it never reaches the caller of the
            // action.
            Logger2.getInstance().logThrowable(ex, 4);
        }
    }
}
