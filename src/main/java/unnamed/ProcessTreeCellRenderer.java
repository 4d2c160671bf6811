/*
 * Renders the cells of a Swing tree. For MenuTreeNode values it picks an icon from the node's kind
 * and chooses text and background colours from node flags, tree selection and a selection-mark
 * setting; any other value falls through to the standard renderer. Kind 33 icons are decoded from
 * binary records fetched through the resolver, scaled to 16x16 and kept in a lazily created map
 * keyed by the node's data. The settings object is read on every paint, so changes to
 * releaseVisible or selectionMark show on the next repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public final class ProcessTreeCellRenderer extends DefaultTreeCellRenderer {
	private transient final Icon kernProcessIcon;

	private transient final Border selectionBorder;

	private transient final ProcessSettings context;

	private transient final Session2 resolver;

	/**
	 * Created on the first successful kind 33 decode and filled only with successes, so a failed
	 * lookup is retried on every paint of that cell; the shown code never clears it.
	 */
	private transient Map iconCache;

	public ProcessTreeCellRenderer(Icon kernIcon, ProcessSettings context, Session2 resolver) {
		super();
		// When no icon is passed in, a fixed default icon for kind 0 nodes is loaded here.
		kernProcessIcon = (kernIcon != null) ? kernIcon : IconLoader.loadIcon("kern/process/resources/icon_kernprocess16");
		// The selection border is looked up only when the default renderer has no border of its
		// own. The colour found becomes a line border; any other value leaves it null, and focus
		// border handling is then skipped.
		Object current = (super.getBorder() == null) ? UIManager.get("Tree.selectionBorderColor") : null;
		selectionBorder = (current instanceof Color) ? javax.swing.BorderFactory.createLineBorder((Color) current) : null;
		this.context = context;
		this.resolver = resolver;
		iconCache = null;
	}

	/**
	 * This is the only method required to implement a cell renderer. Code in here will be executed frequently!
	 * @return The component to render the tree cell.
	 */
	public final Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// When the border is null, the renderer's border is left as it is and hasFocus has no
		// visual effect on it.
		if (selectionBorder != null) {
			super.setBorder(hasFocus ? selectionBorder : null);
		}
		// These are the protected state fields of DefaultTreeCellRenderer; they are set directly
		// because the MenuTreeNode path configures the label itself instead of calling the
		// superclass method.
		this.selected = selected;
		this.hasFocus = hasFocus;
		Component component = null;
		if (node instanceof MenuTreeNode) {
			final MenuTreeNode treeNode = (MenuTreeNode) node;
			Icon icon;
			// Order matters. Kind 0 always gets the kern icon while one exists, even if it is
			// marked as releasing. Only other kinds get the releasing icon, which needs both
			// releaseVisible and bit 0x10 of sortMode (e.g. sortMode 0x11 qualifies, 0x01 does
			// not).
			if ((treeNode.kind == 0) && (kernProcessIcon != null))
				icon = kernProcessIcon;
			else if (context.releaseVisible && ((treeNode.sortMode & 0x10) != 0)) {
				icon = IconLoader.loadIcon("kern/process/resources/icon_process_releasing");
			} else {
				// Load the icon depending on the node type.
				switch (treeNode.kind) {
					case 1:
					case 27:
						if (expanded)
							icon = IconLoader.loadIcon("kern/process/resources/icon_processgroup_open");
						else
							icon = IconLoader.loadIcon("kern/process/resources/icon_processgroup_closed");
						break;

					case 2:
						icon = IconLoader.loadIcon("kern/process/resources/icon_process_created");
						break;

					case 3:
						icon = IconLoader.loadIcon("kern/process/resources/icon_process_changed");
						break;

					case 4:
						icon = IconLoader.loadIcon("kern/process/resources/icon_process_released");
						break;

					case 5:
						icon = IconLoader.loadIcon("kern/process/resources/icon_process_archived");
						break;

					case 6:
						icon = IconLoader.loadIcon("kern/process/resources/icon_documentgroup");
						break;

					case 7:
						icon = IconLoader.loadIcon("kern/process/resources/icon_document_created");
						break;

					case 8:
						icon = IconLoader.loadIcon("kern/process/resources/icon_document_changed");
						break;

					case 9:
						icon = IconLoader.loadIcon("kern/process/resources/icon_document_released");
						break;

					case 10:
						icon = IconLoader.loadIcon("kern/process/resources/icon_document_archived");
						break;

					case 15:
						icon = IconLoader.loadIcon("kern/process/resources/icon_resource");
						break;

					case 16:
					case 35:
						icon = IconLoader.loadIcon("kern/process/resources/icon_role");
						break;

					case 17:
						icon = IconLoader.loadIcon("kern/process/resources/icon_chapter_heading");
						break;

					case 18:
						icon = IconLoader.loadIcon("kern/process/resources/icon_chapter_document");
						break;

					case 21:
						icon = IconLoader.loadIcon("kern/process/resources/icon_report");
						break;

					// These kinds reuse the look-and-feel folder icons; a leaf gets the closed
					// icon even when reported as expanded.
					case 23:
					case 39:
					case 40:
						if (expanded && !leaf)
							icon = super.getOpenIcon();
						else
							icon = super.getClosedIcon();
						break;

					case 24:
						icon = IconLoader.loadIcon("kern/resources/new");
						break;

					case 25:
						icon = IconLoader.loadIcon("kern/process/resources/icon_keyfigure");
						break;

					case 26:
						if (expanded)
							icon = IconLoader.loadIcon("kern/process/resources/icon_keyfiguregroup_open");
						else
							icon = IconLoader.loadIcon("kern/process/resources/icon_keyfiguregroup_closed");
						break;

					case 28:
						icon = IconLoader.loadIcon("kern/process/resources/icon_processmap");
						break;

					case 30:
						icon = IconLoader.loadIcon("kern/process/resources/icon_area");
						break;

					case 31:
						icon = IconLoader.loadIcon("kern/process/resources/version");
						break;

					case 32:
						icon = IconLoader.loadIcon("kern/process/resources/icon_activity");
						break;

					case 33:
						final Object valueObj = treeNode.data;
						if ((valueObj == null) || (resolver == null))
							icon = null;
						else if ((iconCache != null) && iconCache.containsKey(valueObj))
							icon = (Icon) iconCache.get(valueObj);
						else {
							try {
								// Record type 90 is fetched with the integer parsed from the
								// node's data, and the decoded image is scaled smoothly to 16x16.
								final BinaryData data = (BinaryData) resolver.getRecord(90,
										StringUtils.toInt(valueObj));
								// Create the icon in the size of 16x16 pixel from the returned bytes.
								icon = new ImageIcon(KernResources.decodeImage(data.getBytes()).getScaledInstance(16, 16,
										Image.SCALE_SMOOTH));
								if (iconCache == null)
									iconCache = new HashMap();
								iconCache.put(valueObj, icon);
							} catch (ServiceException serviceException) {
								// The failure is logged but not cached, and the org-unit fallback
								// below replaces the null icon.
								icon = null;
								Logger2.getInstance().logThrowable(serviceException, 3);
							}
						}
						// If no icon is defined, use default icon.
						if (icon == null)
							icon = IconLoader.loadIcon("kern/process/resources/icon_orgaunit");
						break;

					case 34:
						if (expanded)
							icon = IconLoader.loadIcon("kern/process/resources/icon_resourcegroup_open");
						else
							icon = IconLoader.loadIcon("kern/process/resources/icon_resourcegroup_closed");
						break;

					case 36:
						icon = IconLoader.loadIcon("kern/process/resources/icon_skill");
						break;

					case 37:
						icon = IconLoader.loadIcon("kern/resources/webcompo");
						break;

					case 38:
						icon = IconLoader.loadIcon("kern/process/resources/icon_subreport");
						break;

					case 41:
						icon = IconLoader.loadIcon("kern/process/resources/icon_field");
						break;

					// Condition nodes: a node with no previous sibling gets the "and" icon, later
					// siblings get "or", and a first child of the root (its parent has no parent)
					// gets no icon.
					case 42:
						TreeNode parentNode;
						boolean realFirst = treeNode.getPreviousSibling() == null;
						if (realFirst)
							parentNode = treeNode.getParent();
						else
							parentNode = null;
						if ((parentNode != null) && (parentNode.getParent() == null))
							icon = null;
						else if (realFirst)
							icon = IconLoader.loadIcon("kern/process/resources/icon_condition_and");
						else
							icon = IconLoader.loadIcon("kern/process/resources/icon_condition_or");
						break;

					case 43:
						icon = IconLoader.loadIcon("kern/resources/new");
						break;

					// The superclass call sets up the label first, but the code after the switch
					// still overrides text, colours and opacity and clears the icon.
					case 44:
						component = super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row,
								hasFocus);
						icon = null;
						break;

					default:
						if (leaf)
							icon = super.getLeafIcon();
						else if (expanded)
							icon = super.getOpenIcon();
						else
							icon = getClosedIcon();
						break;
				}
			}
			// Bit 2 of flags wins over expansion: a flagged, expanded node is red, not blue. Null
			// means the default selected or non-selected text colour is used.
			final Color foreground = ((treeNode.flags & 2) != 0) ? Color.red :
					treeNode.isExpanded() ? Color.blue : null;
			super.setText(node.toString());
			// Highlight the selection differently while the tree has no focus.
			final int markCode = context.selectionMark;
			// With selectionMark 1 or 2, a selected row in an unfocused tree is painted opaque, in
			// light grey (230,230,230) for 1 or in the plain non-selection background for 2.
			if (((markCode == 1) || (markCode == 2)) &&
					selected && (tree != null) && !tree.hasFocus()) {
				super.setOpaque(true);
				super.setBackground((markCode == 1) ? new Color(230, 230, 230) : super.
						getBackgroundNonSelectionColor());
				super.setForeground((foreground == null) ? super.getTextNonSelectionColor() : foreground);
			} else {
				// Otherwise opacity follows the node's own selected state, and a node-selected row
				// is light grey whatever the tree selection is.
				super.setOpaque(treeNode.isSelected());
				super.setBackground(treeNode.isSelected() ? Color.lightGray :
						selected ? super.getBackgroundSelectionColor() : super.getBackgroundNonSelectionColor());
				super.setForeground((foreground == null) ? (selected ? super.getTextSelectionColor() : super.
						getTextNonSelectionColor()) : foreground);
			}
			super.setIcon(icon);
			component = this;
		}
		// Values that are not MenuTreeNode are drawn entirely by DefaultTreeCellRenderer.
		return (component == null) ? super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row,
				hasFocus) : component;
	}

}
