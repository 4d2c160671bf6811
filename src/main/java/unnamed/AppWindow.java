/*
 * Declares what a main application window offers to its frames and handlers, on top of the
 * EventHandler, ErrorReporter, WindowActivationListener and Closeable contracts it extends: the
 * open project and dialog windows, properties, file filters, status and error messages, node
 * selection and naming, key handling and focus traversal. DesktopFrame relies on isLocked,
 * handleKey and getFocusComponent to set up and drive its internal frames.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileFilter;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public interface AppWindow extends EventHandler, ErrorReporter, WindowActivationListener, Closeable {

	
	public abstract boolean isBusy();

	public abstract boolean isInitialized();

	public abstract DialogWindow getContext();

    public abstract DialogWindow[] getNodesAt(int pathIndex);

	public abstract ComponentNode getProject();

	public abstract ComponentNode getActiveProject();

	public abstract WindowManager getDocumentHandler();

	public abstract Properties getProperties();

	public abstract AcceleratorFocusTracker getFocusTracker();

	/**
	 * DesktopFrame reads this in its constructor: while it is true, new maximizable frames are
	 * built neither resizable nor maximizable.
	 */
	public abstract boolean isLocked();

	public abstract boolean isEditable();

	public abstract void renameNode(DialogWindow listener, String newName);

	public abstract void setNodeCursor(DialogWindow listener, java.awt.Cursor cursor, String name);

	public abstract void showNodeMessage(DialogWindow listener, String msg);

	public abstract void showMessage(String msg);
	
	public abstract void showError(String msg);

	public abstract boolean loadFile(DefaultMutableTreeNode root,
                                     File file, FileFilter filter);

	/**
	 * A true result makes DesktopFrame consume the key event; the last argument carries whether
	 * the event was already consumed.
	 */
	public abstract boolean handleKey(int keyCode, boolean isAlt, boolean shift, boolean ctrl, boolean consumed);

	public abstract String getPathLabel(TreePath path, boolean includeFirst);

	public abstract ImageFileFilter getFileFilter(int index);


	public abstract int getFileFilterCount();
	
	/**
	 * DesktopFrame passes its shift state as previous when Ctrl+Tab is released, and moves focus
	 * to the returned component unless it is null.
	 */
	public abstract Component getFocusComponent(boolean previous);

	public abstract SelectionTable getSelectionTable();

	public abstract void removeValue(String s);

	public abstract void selectNode(DialogWindow listener);

	public abstract String getTitle();

	public abstract DialogWindow findNode(DialogWindow listener);

	public abstract boolean openFile(String path);

	public void refreshAll();

	public abstract void updateView();

	public abstract boolean isOpen();

	public abstract boolean isModified();

	public abstract void printFile(String path);

	public abstract void requestClose(DialogWindow listener, boolean close);

	public abstract void setFlag(String flagName, boolean flag);

	public abstract void removeMenu(ComponentNode node);

    public abstract void setVisibleFlag(boolean visible);
    
    public NamedKey[] cacheLookAndFeels(NamedKey[] lookAndFeels);

	public abstract void closeWindow();

	public abstract void handleCommand(String command);

}
