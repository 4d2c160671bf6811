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
}
