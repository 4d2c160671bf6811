package unnamed;

import java.util.List;

/**
 * Application services used by the views, such as records, sessions, strings, lists and the tree,
 * on top of desktop, cursor and message handling.
 */
public interface AppContext extends AppWindow, NodeCursor, MessageSink
{
 public abstract void addElement(String path, ChildList object, String[] names,
   ValueType titles, boolean renderer, String menuKey);
 public abstract void addEntry(int rights, Persistable entry, int viewId);
 public abstract DiagramBase findRecord(int viewId, boolean fragment);
 public abstract boolean canLink(int link, int startView);
 public abstract EditorView getModel();
 public abstract ComponentSet getSession();
 public abstract Session2 getStrings();
 public abstract EditorView findPart(Priority priority, int origin, int length);
 public abstract ProcessSettings focusTemplateBar();
 public abstract TransportExporter applyTextCursorSettings();
 public abstract void addListener(DialogWindow listener);
 public abstract void loadList(List result, String key, String vendor, ComponentNode path, boolean renderer);
 public abstract DiagramBase openRecord(int primaryId, boolean toolbar, int sessionId, Document2 questionId, DialogWindow service);
 public abstract int indexOfColumn(Document2 question, String key, boolean renderer);
 public abstract void reloadTree();
 public abstract void applyLookAndFeelKeys();
 public abstract DocumentPanel getCellAt(int rt, int type);
 public abstract DialogWindow addFrame(DialogWindow document);
 public abstract void showFrame(DialogWindow document, boolean select);
 public abstract DialogWindow getContext2();
 public abstract void setStatus(DialogWindow document, String text);
 public abstract void showWaitStatus(DialogWindow document, String text);
 /** Closes the window; force closes it without asking. Returns whether it was closed. */
 public abstract boolean closeFrame(DialogWindow document, boolean force);
 /** Whether the windows are shown as tabs instead of desktop frames. */
 public abstract boolean hasTabs();


 // Names the process chart (ActivityDialog) calls, answered by the members above.

 /** The views of the application, which also give the menu entries of the windows. */
 public default ComponentSet getMenuFactory() {
  return getSession();
 }

 /** The views of the application. */
 public default ComponentSet getEmbedPane() {
  return getSession();
 }

 /** The view that is active in the application. */
 public default EditorView getActiveView() {
  return getModel();
 }

 /** Shows the active window in front. */
 public default void bringToFront() {
  DialogWindow window = getContext2();
  if (window != null) {
   showFrame(window, true);
  }
 }

 /** Selects a process document in the process tree (folder: the name of its folder, if known). */
 public default void showDocument(Document2 document, String folder, boolean select) {
  ComponentSet views = getSession();
  if (document != null && views != null && views.tableView != null) {
   views.tableView.selectNodeById(document.id, 0, false);
  }
 }
}
