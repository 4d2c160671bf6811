package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * a swing-action-handler
 */
public final class ZoomActionListener implements ActionListener, ActionHandler2 {
  private ComponentNode context;
  /**
   * standard-constructor
   * @param     context           the optional component-context
   */
  public ZoomActionListener(ComponentNode context) {
    this.context = context;
  }
  /**
   * this is called when the zoom-unit has changed; the source component lists its target-components
   * in the attribute 'target' separated by '/', and every target-value is rescaled from the old unit to the new one
   * @param    event             a postedAction Event
   */
  public final void actionPerformed(ActionEvent event) {
    // Nothing happens without an event or without a context, which is the case after release().
    ComponentNode scrollbar = this.context != null && event != null ? this.context.findByValue(event.getSource()) : null;
    String targets = scrollbar == null ? null : scrollbar.getAttribute(PropertyKey.target);

    if (targets != null) {
      // The unit is read before and after isValid(); the first read gives the old unit and the
      // second the new one.
      int oldFactor = getUnitFactor(StringUtils.toInt(scrollbar.getValue()));
      scrollbar.isValid();
      int newFactor = getUnitFactor(StringUtils.toInt(scrollbar.getValue()));
      ComponentNode target;
      StringTokenizer parser = new StringTokenizer(targets, "/");

      while (parser.hasMoreTokens()) {
        if ((target = this.context.findByKey(parser.nextToken())) != null) {
          target.isValid();
          // The value is scaled by the old/new factor and rounded to two decimals: 10 going from
          // unit 1 to unit 2 -> 10*100/254 = 3.937 -> 3.94.
          target.setStringValue(String.valueOf((int) (100.0 * StringUtils.toDouble(target.getValue()) * oldFactor / newFactor + 0.5) / 100.0));
          target.isEditable();
        }
      }
    }
  }
  /**
   * release the action-handler by dropping its context
   */
  public final void release() {
    this.context = null;
  }
  /**
   * the factor belonging to a zoom-unit
   * @param    unit              the unit index
   * @return   254 for unit 2, 100 for unit 1, otherwise 10
   */
  private static int getUnitFactor(int unit) {
    int factor;

    if (unit == 2) {
      factor = 254;
    } else if (unit == 1) {
      factor = 100;
    } else {
      factor = 10;
    }
    return factor;
  }
}
