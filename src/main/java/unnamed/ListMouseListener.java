/*
 * Handles mouse events on list components found under a node. A single click on an item whose
 * resolved path is not blank passes that path to the view as a command, and lastClickTime and
 * lastCommand stop the same command from running again within 5 seconds. Mouse movement sets the
 * list node's position to 2 over an item with a document path, and leaving the list resets it to
 * 0. After release, clicks and movement no longer find a list node, so nothing happens.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Mouse listener for list components, passes the command of the clicked list item to the view.
 */
public final class ListMouseListener implements MouseListener, MouseMotionListener, ActionHandler2 {

  /**
   * Time in milliseconds when the last command was passed on; together with lastCommand it
   * suppresses repeats.
   */
  private long lastClickTime;
  private String lastCommand;
  private AppContext itemView;
  private ComponentNode node;
  
  public ListMouseListener (ComponentNode node, AppContext itemView) {
    this.itemView = itemView;
    this.node = node;
    this.lastClickTime = 0l;
    this.lastCommand = null;
  }
  
  public final void release () {
    node = null;
    itemView = null;
    lastCommand = null;
  }
  
  public final void mouseClicked (MouseEvent event) {
    // handle the command of the list item under the mouse on a single click
    String command;
    ComponentNode listNode; java.awt.Component target;
    JList list;
    Object listItem;
    ListModel model;
    int elementIndex, mouseX, mouseY;
    // Only single clicks count. The list node is found through the event source, and the component
    // is then taken from that node.
    listNode = event != null && node != null && itemView != null && event.getClickCount() == 1
            ? node.findByValue(event.getSource()) : null;
    target = ((listNode == null) ? null: listNode.getComponent2());
    if (target instanceof JList) {
      list = (JList)target;
      model = list.getModel();
      mouseX = event.getX();
      mouseY = event.getY();
      listItem = null;
      // Hit test against each cell's bounds. A point below the last cell matches nothing, so
      // listItem stays null and no command runs.
      for (elementIndex = 0; elementIndex < model.getSize(); elementIndex++) {
        if (list.getCellBounds(elementIndex, elementIndex).contains(mouseX, mouseY)) {
          listItem = model.getElementAt(elementIndex);
          break;
        }
      }
      command = 
        listItem instanceof ActivityDocument ? ((ActivityDocument)listItem).getResolvedPath(itemView.getStrings().getDescription2(), false) : null;
      // A command runs when it is new or more than 5000 ms have passed since the last one. For
      // example, the same path clicked again after 3 s is ignored, while after 6 s it runs again.
      if (!StringUtils.isBlank(command) && (System.currentTimeMillis() - lastClickTime > 5000 || 
              lastCommand == null || !lastCommand.equals(command))) {
        // the same command is not repeated within 5 seconds
        lastClickTime = System.currentTimeMillis();
        lastCommand = command;
        itemView.handleCommand(command);
        // The event is consumed only when a command was actually passed on.
        event.consume();
      }
    }
  }

  public final void mouseDragged (MouseEvent event) {}
  public final void mouseEntered (MouseEvent event) {}

  public final void mouseExited (MouseEvent event) {
    ComponentNode listNode = event != null && node != null ? node.findByValue(event.getSource()) : null;
    if (listNode != null) {
      // Leaving the list puts the node's position back to 0.
      listNode.setPosition(0);
    }
  }

  public final void mouseMoved (MouseEvent event) {
    Object listItem, source = event == null ? null : event.getSource();
    ComponentNode listNode = node == null ? null: node.findByValue(source);
    JList list;
    ListModel model;
    ActivityDocument doc;
    int elementIndex, mouseX, mouseY;
    // Unlike mouseClicked, the event source itself must be the JList, and the view reference is
    // not needed.
    if (listNode != null && source instanceof JList) {
      list = (JList)source;
      model = list.getModel();
      mouseX = event.getX();
      mouseY = event.getY();
      listItem = null;
      for (elementIndex = 0; elementIndex < model.getSize(); elementIndex++) {
        if (list.getCellBounds(elementIndex, elementIndex).contains(mouseX, mouseY)) {
          listItem = model.getElementAt(elementIndex);
          break;
        }
      }
      // Position 2 is set only over an ActivityDocument with a non-blank document path; empty
      // space, other items and blank paths give 0.
      listNode.setPosition(listItem instanceof ActivityDocument && !StringUtils.isBlank((doc = (ActivityDocument)listItem).documentPath)  
              ? 2 : 0);
    }
  }

  public final void mousePressed (MouseEvent event) {}
  public final void mouseReleased (MouseEvent event) {}
}
