package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

/** The same class as its parent aka DefaultTreeCellRenderer.
* Uses icons to display better the diferences between data models.
*/
public final class TreeIconRenderer extends DefaultTreeCellRenderer {

	/** The current border for the selected cell.*/
	private final transient Border border;

	/** the default constructor taking the borders.*/
	public TreeIconRenderer() {
		// Get the value of the current theme for the set borders
		Object uiBorder = super.getBorder() == null ? null : UIManager.get("Tree.selectionBorderColor");
		// Keep it if it is a border
		border = (uiBorder instanceof Border) ? (Border)uiBorder : null;
	}

	/** First check the value to see if there is an icon there.
	* @param tree JTree.
	* @param value Object.
	* @param sel boolean.
	* @param expanded boolean.
	* @param leaf boolean.
	* @param row int.
	* @param hasFocus boolean.
	* @return Component.
	*/
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
	    boolean expanded, boolean leaf, int row,
	    boolean hasFocus) {
		// Get the current border for the Selected one
		if(border != null) {
			// The theme border is shown only on the focused row and cleared on others; without
			// one, the border is left untouched.
			super.setBorder(hasFocus ? border : null);
		}
		// First set all values from the parent
		selected = sel;
		// These are set directly because renderLabel returns this renderer without calling the
		// parent method, which would set them.
		this.hasFocus = hasFocus;
		// value must not be null.
		String treeText = value.toString();
		Component returnComp = null;// No component found yet.

		// Now replace the icon depending on values
		if(treeText.equals(Resources.getString("KmTree04")) ||
		    treeText.equals(Resources.getString("KmTree03"))) {
			// Labels are matched against localized resource texts, so the match follows the
			// current language; only the "Kern" label is fixed.
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_paint",null);
		}
		else if(treeText.equals(Resources.getString("KmTree05"))) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_animation",null);
		}
		else if(treeText.equals(Resources.getString("KmTree01")) ||
		    treeText.equals(Resources.getString("KmTree00"))) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_design",null);
		}
		else if(treeText.equals(Resources.getString("KmTree02"))) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_transaction",null);
		}
		else if(treeText.equals(Resources.getString("KmTree07"))) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_process",null);
		}
		else if(treeText.equals(Resources.getString("KmTree06"))) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_pictures",null);
		}
		else if("Kern".equals(treeText)) {
			returnComp = renderLabel(treeText,sel,"kern/resources/icon_kern",null);
		}
		else if(leaf) {
			// Look up an icon by the file name
			Icon icon = IconAwareFileView.iconForFile(treeText.toLowerCase(StringUtils.getLocale()));
			if(icon != null) {
				returnComp = renderLabel(treeText,sel,null,icon);
			}
		}
		if(returnComp == null) {	// The same as always if not found
			// Default rendering sets text, icon, colors and the flags above itself.
			returnComp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
		return returnComp;
	}
	/**
	 * Set the text and the icon.
	 * @param treeText the text for the label.
	 * @param sel true if the label is selected
	 * @param iconPath the name of the icon.
	 * @param icon the icon to use instead of the named one.
	 * */
	private Component renderLabel(String treeText,boolean sel,String iconPath,Icon icon) {
		super.setText(treeText);
		super.setForeground(sel ? super.getTextSelectionColor() :
		    super.getTextNonSelectionColor());
		// An explicit icon wins over the path.
		super.setIcon(icon == null ? IconLoader.loadIcon(iconPath) : icon);
		return this;
	}
}
