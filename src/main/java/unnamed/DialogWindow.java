package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;

/**
 * {@link DialogWindow} is a document window with action text
 * 
 */
public abstract class DialogWindow {

  /**
   * Window
   */
  public InternalFrame  window;
  
  /**
   * Containing application window as link
   */
  public AppWindow host;
  
  /**
   * Constructor
   * @param title String
   * @param layer boolean
   * @param host AppWindow
   */
  public DialogWindow(final String title, final boolean layer, final AppWindow host) {
    // This object is handed to openDocument before host is assigned, so anything that calls back
    // into it during that call still sees host as null.
    window = host.getDocumentHandler().openDocument(title, layer, this);
    this.host = host;
  }

  /**
   * Recreates {@link DialogWindow} if possible
   */
  public void recreateWindow() {
    // After release() both fields are null, so recreation does nothing.
    if(window != null && host != null) {
      // The title is read before dispose so the new window gets the same title.
      String title = window.getTitle();
      window.dispose();
      window = host.getDocumentHandler().openDocument(title, allowsClose(), this);
    }
  }
  
  /**
   * Swap window focus
   * @param oldFocus {@link Component} currently holding the focus
   * @param newFocus {@link Component} receiving the focus
   */
  public final void swapFocus(final Component oldFocus, final Component newFocus) {
    // If required resource is valid
    if (host != null) {
      // Remove recent focus
      host.getDocumentHandler().removeComponent(oldFocus);
    }
    // If required resource is valid
    if (window != null) {
      // The old focus is unregistered from the host even when there is no window. The new focus is
      // registered only when a window exists.
      window.stackAbove(oldFocus, newFocus);
      // If required resource is valid
      if (host != null) {
        // Register 
        host.getDocumentHandler().addComponent(newFocus);
      }
    }
  }
  
  /**
   * Switches window focus nodes
   * @param node1 {@link ComponentNode} 
   * @param node2 {@link ComponentNode}
   */
  public final void swapFocusNodes(final ComponentNode node1, final ComponentNode node2) {
    // A null node is passed on as a null component.
    swapFocus(node1 == null ? null : node1.getComponent2(), node2 == null ? null : node2.getComponent2());
  }
  
  /**
   * @return Predefined type
   */
  public int getKind() {
    return 0;
  }

  /**
   * @param command String
   * @return True if preferred
   */
  protected boolean acceptsCommand(final String command) {
    return false;
  }

  /**
   * @return Color
   */
  public Color getBackgroundColor() {
    return null;
  }

  /**
   * @return String
   */
  public String getDisplayTitle() {
    return getTitle3();
  }

  /**
   * @return True if close is allowed
   */
  protected boolean allowsClose() {
    return true;
  }

  /**
   * Determines Component location
   * @param comp Component
   * @return Point
   */
  public final Point getLocationOf(final Component comp) {
    // Without a window the origin (0,0) is returned.
    if (window == null) {
      return new Point();
    }
    return window.locationOf(comp);
  }
  
  /**
   * Tries to close
   * @return Approved
   */
  public boolean tryClose() {
    // Closing is always approved. Afterwards window and host are null, and most window methods
    // here do nothing.
    release();
    return true;
  }

  /**
   * @return Type as byte
   */
  public abstract byte getTypeCode();

  /**
   * Dialog callback for unknown commands
   * @param command String
   */
  public void handleUnknownCommand(final String command) {
    // host must be non-null here, because host.getProject() is dereferenced for the popup.
    Logger2.getInstance().reportError("Unhandled ActionCommand: " + command,
        4);
    // Show popup to user
    XmlDialogs.showError(host.getProject(), "DtError03",
        Resources.getString("DlErrUn00"));
  }

  /**
   * Event callback for on show
   */
  public void onShow() {
  }

  /**
   * @return help id as String
   */
  public String getHelpId() {
    return null;
  }

  /**
   * @param index Array length
   * @return {@link ComponentNode}
   */
  protected ComponentNode getChild(final int index) {
    return null;
  }

  /**
   * @return Integer
   */
  protected int getState() {
    return 0;
  }

  /**
   * @return Class hash
   */
  protected final int getClassHash() {
    // This hashes the runtime class, so every instance of the same subclass returns the same
    // value.
    return getClass().hashCode();
  }

  /**
   * Provides the focus component of the host
   * @param activate Activate
   * @return Focussed Component
   */
  public final Component getComponent3(final boolean activate) {
    if (host == null) {
      return null;
    }
    return host.getFocusComponent(activate);
  }

  /**
   * @return byte
   */
  public byte getSubtype() {
    return -1;
  }

  /**
   * @param index Vector size
   */
  public void setSubtype(final byte index) {
  }

  /**
   * @param index Vector size
   * @return Field
   */
  public FormControl getItem(final int index) {
    return null;
  }
  
  /**
   * @return Vector count
   */
  public int getCount() {
    return 0;
  }
  
  /**
   * @return Parent node
   */
  public ComponentNode getParentNode() {
    return null;
  }
  
  /**
   * @return Text flag
   */
  public boolean canEdit() {
    return false;
  }
  
  /**
   * Callback for component initializion
   */
  public void onLoad() {
  }
  
  /**
   * 
   * @return false
   */
  public boolean isEnabled2() {
    return false;
  }
  
  /**
   * @return Text behavior
   */
  public boolean isReadOnly() {
    return false;
  }
  
  /**
   * @return True
   */
  public boolean isEnabled() {
    return true;
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onResume() {
  }

  /**
   * @param component Component
   */
  public void onDataChanged(final Object component) {
  }

  /**
   * Disposes the window and drops the host
   */
  public void release() {
    // Resource is valid?
    if (window != null) {
      // The window is disposed before the reference is dropped. host is cleared even if there was
      // no window.
      window.dispose();
      window = null;
    }
    host = null;
  }

  /**
   * Provides content
   * @return object
   */
  protected Object getContent() {
    return null;
  }

  /**
   * Callback for visibility
   * @param option boolean
   */
  public void onVisibilityChanged(final boolean option) {
  }

  /**
   * Callback for dragged items
   * @param source {@link Component} 
   * @param variant Digits
   * @param screenEnabled boolean
   * @return True
   */
  public boolean acceptsDrop(final Component source, final int variant, final int screenEnabled) {
    return true;
  }

  /**
   * Passes the content to the window
   */
  protected final void refreshContent() {
    if (window != null) {
      window.setLayer(getContent());
    }
  }

  /**
   * Register {@link Component} with name
   * @param comp {@link Component} 
   * @param name String
   */
  public final void setComponentText(final Component comp, final String name) {
    // If required resource is valid
    if (window != null) {
      // Add
      window.addComponent(comp, name);
      // If required resource is valid
      if (host != null) {
        // Register focus component
        host.getDocumentHandler().addComponent(comp);
      }
    }
  }
  
  /**
   * Updates node text
   * @param node ComponentNode
   * @param key String
   */
  public final void setNodeText(final ComponentNode node, final String key) {
    if (node != null) {
      setComponentText(node.getComponent2(), key);
    }
  }

  /**
   * Requests the focus for the window
   */
  public final void requestWindowFocus() {
    if (window != null) {
      window.requestFocus();
    }
  }

  /**
   * Add {@link Component} to document window
   * @param component {@link Component} 
   */
  public final void attachComponent(final Component component) {
    // If required resource is valid
    if (host != null) {
      // The component is removed from the host's focus registry before it is added to the window,
      // and this removal happens even when it is not added.
      host.getDocumentHandler().removeComponent(component);
    }
    // If required resource is valid
    if (window != null && component != null) {
      // Add
      window.addItem(component);
    }
  }

  /**
   * Attach element of type {@link ComponentNode} 
   * @param xmlPane ComponentNode
   */
  public final void attachNode(final ComponentNode xmlPane) {
    if (xmlPane != null) {
      attachComponent(xmlPane.getComponent2());
    }
  }

  /**
   * Set cursor
   * @param src Cursor
   */
  public void applyCursor(final Cursor src) {
    // If required resource is valid
    if (window != null) {
      window.setCursor2(src);
    }
  }

  /**
   * Getter
   * @return String
   */
  public final String getTitle3() {
    if (window == null) {
      return "";
    }
    return window.getTitle();
  }

  /**
   * Setter method
   * @param newTitle String
   */
  public final void setTitle(final String newTitle) {
    // If required resource is valid
    if (window != null) {
      window.setTitle(newTitle);
    }
  }

  /**
   * Restores the window from an icon and selects it
   */
  public final void bringToFront() {
    // If the window is valid
    if (window != null) {
      // host must be non-null whenever a window exists, because it is dereferenced without a
      // check.
      host.renameNode(null, "");
      // An already iconified window is restored first; in every case it is then selected.
      if (window.isIcon()) {
        window.setIcon2(false);
      }
      window.setSelected2(true);
    }
  }

  /**
   * Setter method
   * @param posX int
   * @param posY int
   */
  public final void setLocation2(final int posX, final int posY) {
    // Its callers pass the content's width and height: a desktop frame takes them as its size;
    // a tab is sized by its tab pane.
    if (window instanceof DesktopFrame) {
      ((DesktopFrame) window).setContentSize(posX, posY);
    }
  }

  /**
   * Callback for window resizing
   * @param newWidth int
   * @param newHeight  int
   */
  protected void onResize(final int newWidth, final int newHeight) {
  }

  /**
   * Setter
   * @param option boolean
   */
  public final void setMovable(final boolean option) {
    if (window != null) {
      window.setMaximized(option);
    }
  }

  /**
   * Selects the window, the option is ignored
   * @param option boolean
   */
  public final void setVisible(final boolean option) {
    if (window != null) {
      window.setSelected2(true);
    }
  }

  /**
   * Closed getter
   * @return boolean
   */
  protected final boolean isClosed() {
    // Valid resource?
    if (window != null && window.isClosed()) {
      return true;
    }
    return false;
  }

  /**
   * Minimized getter
   * @return boolean
   */
  protected final boolean isMinimized() {
    // Valid resource?
    if (window != null && window.isIcon()) {
      return true;
    }
    return false;
  }

  /**
   * Maximized getter
   * @return boolean
   */
  protected final boolean isMaximized() {
    // Valid resource?
    if (window != null && window.isMaximum()) {
      return true;
    }
    return false;
  }

  /**
   * Selected getter
   * @return boolean
   */
  protected final boolean isWindowSelected() {
    // If required resource is valid
    if (window != null && window.isSelected()) {
      return true;
    }
    return false;
  }

  /**
   * Checks if is resizeable
   * @return True if resizeable
   */
  protected final boolean isWindowResizable() {
    if (window != null && window.isResizable()) {
      return true;
    }
    return false;
  }

  /**
   * Setter for resizable
   * @param option boolean
   */
  public final void setWindowResizable(final boolean option) {
    if (window != null) {
      window.setResizable(option);
    }
  }

  /**
   * Packs window
   */
  public final void packWindow() {
    if (window != null) {
      window.pack();
    }
  }

  /**
   * Sets the color of the document window
   * @param pageColor Color
   */
  public final void setBackgroundColor(final Color pageColor) {
    if (window != null) {
      window.setColor(pageColor);
    }
  }

  /**
   * Returns the {@link Container} of this DialogWindow
   * 
   * @return the {@link Container} currently assigned
   */
  public final Container getContentPane() {
    // Unlike the other accessors this has no null check, so window must be set.
    return window.getContentPane();
  }
}
