package unnamed;

import java.awt.Component;

/**
 * Contract for editor views. Only the signatures are fixed here, so each implementation sets the
 * meaning of the flags, the ranges and the boolean results.
 */
public interface EditorView {

  boolean checkName(String name);

  void setValueAt(Persistable copy, int column);

  /**
   * Sets the enabled state.
   *
   * @param enabled The (new) enabled state.
   */
  boolean setEnabled(boolean enabled);

  void refresh();

  ComponentRegistry insertNode(ComponentRegistry node, String name, boolean traversable);

  void selectIndex(int ind);

  /**
   * Returns the display name.
   *
   * @return The display name.
   */
  String getTitle();

  /**
   * Returns the display text.
   *
   * @return The display text.
   */
  String getText();

  /**
   * Returns the view flags.
   *
   * @return The view flags.
   */
  byte getFlags();

  /**
   * Returns the component of this view.
   *
   * @return The component of this view.
   */
  Component getComponent();

  /**
   * Returns the context of the view.
   *
   * @return The context of the view.
   */
  ComponentNode getContext();

  /**
   * Returns the associated model.
   *
   * @return The associated model.
   */
  MenuTreeNode getModel();

  /**
   * Whether start and end are inclusive is left to the implementation.
   */
  boolean isInRange(int start, int end);

  boolean accepts(ValueType flags);

  boolean isReady();

  boolean isBusy();

  boolean matches(int select, int start, boolean end);

  void reset();

  void setActive(boolean flag) throws ServiceException;

  /**
   * Returns the view label.
   *
   * @return The view label.
   */
  String getLabel();

  /**
   * Returns if this view has changed.
   *
   * @return If this view has changed.
   */
  boolean isChanged();

  void commit();

  void rollback();

  // actions

  void open();

  void close();

  void save();

  AutoscrollTree getSelection();
}
