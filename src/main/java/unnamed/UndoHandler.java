package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

//handles undo and redo actions in text-editor
public final class UndoHandler implements UndoableEditListener
{
	//undo-manager
	public UndoManager undoManager;

	//constructs a new instance
	public UndoHandler(final JTextComponent edit)
	{
		super();

		//add document-listener for undo
		undoManager = new UndoManager();
		if (edit != null)
		{
			edit.getDocument().addUndoableEditListener(this);
			Action action = new UndoRedoAction(undoManager, true);
			edit.getActionMap().put("Undo", action);
			edit.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, java.awt.Event.CTRL_MASK), "Undo");
			//create redo-action for textcomponent
			action = new UndoRedoAction(undoManager, false);
			edit.getActionMap().put("Redo", action);
			edit.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, java.awt.Event.CTRL_MASK), "Redo");
		}
	}

	//adds the undo to the undo-history
	public final void undoableEditHappened(UndoableEditEvent event)
	{
		if (undoManager != null)
			undoManager.addEdit(event.getEdit());
	}
}
