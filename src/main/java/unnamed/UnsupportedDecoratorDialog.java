/*
 * Wraps one AWT component in a ComponentNode so it can stand where a node is expected, exposing it
 * only through getComponent2. Every override below the divider throws
 * UnsupportedOperationException. Code holding this node may read the component but must not call
 * node operations such as validation, layout, showing, enabling or placement.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

public final class UnsupportedDecoratorDialog extends ComponentNode {

  // component
  public transient Component component;

  /**
   * Creates the decorator with a new empty frame as component.
   */
  public UnsupportedDecoratorDialog() {
    // The no-argument form wraps a fresh, unshown AWT Frame; creating it throws HeadlessException
    // when no display is available.
    this(new Frame());
  }

  /**
   * Construct the decorator for the given component.
   *
   * @param component the decorated component
   */
  public UnsupportedDecoratorDialog(final Component component) {
    // The superclass receives null, and the wrapped component is held only in the public field,
    // which callers may reassign.
    super(null);
    this.component = component;
  }

  public Component getComponent2() {
    // Returns the field as it stands, which is null when the decorator was built with null.
    return component;
  }

  //********************************************* Unsupported methods ************************************************

  public boolean isValid() {
    // Throws unconditionally; no state is read or changed before the exception.
    throw new UnsupportedOperationException("actualizeValue is not allowed for decorator!");
  }

  public void setIndex(final int code) {
    throw new UnsupportedOperationException("closeDialog is not allowed for decorator!");
  }

  protected ComponentNode createTarget() {
    throw new UnsupportedOperationException("createButtonsArray is not allowed for decorator!");
  }

  public void doLayout() {
    throw new UnsupportedOperationException("doLayout is not allowed for decorator!");
  }

  /**
   * Throws before looking at its arguments, so null arguments still produce
   * UnsupportedOperationException rather than a null pointer error.
   */
  public int handleEvent(final ComponentNode node, final ListSelector eh) {
    throw new UnsupportedOperationException("show is not allowed for decorator!");
  }

  public Window getWindow() {
    throw new UnsupportedOperationException("getParentWindow is not allowed for decorator!");
  }

  public boolean isChanged() {
    throw new UnsupportedOperationException("isChanged is not allowed for decorator!");
  }

  public boolean isAvailable(final int code) {
    throw new UnsupportedOperationException("checkDialog is not allowed for decorator!");
  }

  public boolean isClosed() {
    throw new UnsupportedOperationException("isClosed is not allowed for decorator!");
  }

  public boolean isInside(final int x, final int y, final int w, final int h) {
    throw new UnsupportedOperationException("pack is not allowed for decorator!");
  }

  public boolean isEditable() {
    throw new UnsupportedOperationException("redrawValue is not allowed for decorator!");
  }

  public void show2() {
    throw new UnsupportedOperationException("recreateComponent is not allowed for decorator!");
  }

  public void hide() {
    throw new UnsupportedOperationException("requestFocus is not allowed for decorator!");
  }

  public void setEnabled(final boolean flag) {
    throw new UnsupportedOperationException("setChanged is not allowed for decorator!");
  }

  public void setPosition(final int mode) {
    throw new UnsupportedOperationException("setCursor is not allowed for decorator!");
  }

  public void placeAt(final Component x, final int offX, final int offY) {
    throw new UnsupportedOperationException("showPopup is not allowed for decorator!");
  }

  public void placeChildAt(final ComponentNode node, final int offX, final int offY) {
    throw new UnsupportedOperationException("showPopup is not allowed for decorator!");
  }

  public void reset() {
    // Like the other overrides, this leaves the wrapped component untouched and throws.
    throw new UnsupportedOperationException("pack is not allowed for decorator!");
  }
}
