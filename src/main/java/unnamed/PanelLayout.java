package unnamed;

import java.awt.Component;

/**
 * Layout interface.
 * Internal interface for managing the position and size of the components of a panel.
 */
public interface PanelLayout {
  
  /**
   * The alignment of the form components.
   * 
   * @return the alignment.
   */
  byte getAlignment();
  
  /**
   * @return whether this layout is used.
   */
  boolean isEnabled2();
  
  /**
   * Assigns panel state.
   * 
   * @param enabled whether controls have to be enabled
   * @param editable whether controls have to be editable.
   */
  void setState(boolean enabled, boolean editable);
  
  /**
   * Layouts the components in the given panel.
   * 
   * @param panel the panel component.
   * @param breadcrumbs the first layout value.
   * @param animate the second layout value.
   */
  void layout(Component panel, int breadcrumbs, int animate);
}
