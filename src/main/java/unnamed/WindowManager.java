package unnamed;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JSplitPane;

/**
 * Defines an interface for a document and view component manager.
 */
public interface WindowManager {
  
  /**
   * Opens the specified document.
   * @param docPath document path and file name
   * @param modal whether the document is opened in a modal window
   * @param listener listener for window events
   */
  public InternalFrame openDocument (String docPath, boolean modal, DialogWindow listener);
  
  /**
   * Closes all documents.
   */
  public void closeAll ();
  
  /**
   * Moves the specified document into view.
   * @param listener document window to be shown whole
   */
  public void fitIntoView (DialogWindow listener);
  
  /**
   * Retrieves the component that belongs to the specified view.
   * @param view main view
   */
  public Component getViewComponent (MainMenuBase view);
  
  /**
   * Gets the open document windows.
   * @param view main view to be filtered
   * @param mode mode to be filtered
   */
  public DialogWindow[] getDocuments (MainMenuBase view, int mode);
  
  /**
   * Retrieves the active document window.
   */
  public DialogWindow getActiveDocument ();
  
  /**
   * Shows the document.
   * @param doc document to be shown
   * @param saveDocument whether the previous document shall be saved
   * @param splittedView whether the document is shown in splitted view mode
   * @param requestedFocus whether the focus is requested
   * @param lens split pane to be used
   * @param primaryListener listener for window events
   * @param view main view
   */
  public void showDocument (DialogWindow doc, boolean saveDocument, boolean splittedView, boolean requestedFocus,
          JSplitPane lens, DialogWindow primaryListener, MainMenuBase view);
  
  /**
   * Removes the given document window.
   * @param docNode document window to be removed
   */
  public void removeDocument (DialogWindow docNode);
  
  /**
   * Sets the view mode of the given main view.
   * @param mainView main view
   * @param mode view mode
   */
  public void setViewMode (MainMenuBase mainView, int mode);
  
  /**
   * Splits the view of the given panel.
   * @param panel panel to be updated
   * @param mode split mode
   * @param lens split pane to be used
   */
  public void splitView (DialogWindow panel, int mode, JSplitPane lens);
  
  /**
   * Sets the given cursor on the specified panel.
   * @param panel panel for which a new cursor shall be set
   * @param cursor new cursor to be used
   */
  public void setCursor3 (DialogWindow panel, Cursor cursor);
  
  /**
   * Refreshes the current view.
   */
  public void refresh ();
  
  /**
   * Retrieves the currently used component.
   */
  public Component getCurrentComponent ();

  /**
   * Gets whether the specified panel is open.
   * @param panel panel to be verified
   */
  public boolean isOpen (DialogWindow panel);
  
  /**
   * Gets whether the manager is visible.
   */
  public boolean isVisible ();

  /**
   * Adds the given component.
   * @param comp component to be added
   */
  public void addComponent (Component comp);

  /**
   * Removes the given component.
   * @param comp component to be removed
   */
  public void removeComponent (Component comp);
}
