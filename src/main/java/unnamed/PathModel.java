package unnamed;

import java.util.List;
import java.util.Properties;

public final class PathModel extends CloneableBase implements Persistable {
	
	private ColorItem[] items = null;
	
	/** The path with groups (directories) only. */
	public GroupRecord[] segments = null;
	
	public FlaggedItem[] children = null;
	
	public final Properties properties = new Properties();
	
	public int itemCount = 0;
	
	public int segmentCount = 0;
	
	/** An optional name tag for the path. */
	public String label = null;
	
	public String tooltip = null;
	
	public String description;
	
	public boolean enabled = false;

	public ServerRecord owner = null;
	

	/** Joins all path elements to a String. */
	public final String joinPath() {
		// Segment titles are joined with '/', e.g. "a" and "b" give "a/b". With no segments the
		// result is an empty string.
		final StringBuffer joined = new StringBuffer();
		final int subtrees = getSegmentCount();
		if (subtrees > 0) {
			joined.append(segments[0].title);
			for (int i = 1; i < subtrees; i++) {
				joined.append('/').append(segments[i].title);
				}
			}
		return joined.toString();
		}
	
	public final void putProperty(String key, String value) {
		// Null keys or values are ignored, because Properties rejects null.
		if (key != null && value != null) {
			properties.setProperty(key, value);
			}
		}
	

	public final ColorItem getItem(int i) {
		// With no items this returns null. Otherwise i must be a valid index.
		return items == null ? null : items[i];
	}
	
	public final int getItemCount() {
		return items == null ? 0 : items.length;
		}
	
	public final void setItems(List newItems) {
		// A null list keeps the current items.
		if (newItems != null) {
			items = (ColorItem[])newItems.toArray(new ColorItem[newItems.size()]);
			}
	}
	
	/** 
	 * Sets the segments from the given list.
	 */
	public final void setSegments(List newElements) {
		if (newElements != null) {
			segments = (GroupRecord[])newElements.toArray(new GroupRecord[newElements.size()]);
			}
		}

	/** 
	 * Returns a new sequence after removing the first path element.
	 */
	public final ChildList tail(boolean directory) {
		int stop = getItemCount();
		ColorItem[] tail;
		// Three items give a two-item sequence. With no items, the original array (null or empty)
		// is passed on.
		if (stop > 0) {
			tail = new ColorItem[--stop];
			System.arraycopy(items, 1, tail, 0, stop);
			} else {
			tail = items;
			}
		return new ChildList(tail);
	}
	
	/**
	 * Gets a filtered instance of the children. Unless noFile is set, the
	 * first child is removed; unless paths is set, the last child is removed.
	 * With at most one child, the children are returned unchanged.
	 */
	public final ChildList trimmedChildren(boolean noFile, boolean paths) {
		final int entries = children == null ? 0 : children.length;
		FlaggedItem[] children;
		// Four children with both flags false keep the middle two. Two children with both removed
		// give an empty array.
		if (entries > 1) {
			if (!noFile) {
				if (paths) { // Remove first
					children = new FlaggedItem[entries - 1];
					// this.children is the field; the unqualified children is the local result.
					System.arraycopy(this.children, 1, children, 0, entries - 1);
				} else { // Remove first and last
					children = new FlaggedItem[entries - 2];
					System.arraycopy(this.children, 1, children, 0, entries - 2);
					}
			} else if (!paths) { // Remove last
				children = new FlaggedItem[entries - 1];
				System.arraycopy(this.children, 0, children, 0, entries - 1);
			} else { // Keep all
				children = this.children;
				}
		} else { // No children
			children = this.children;
			}
		return new ChildList(children);
	}
	
	public PathModel() {
		}
	
	/** 
	 * Returns -1.
	 */
	public final int getKind() {
		return -1;
	}

	public int getSegmentCount() {
		return segments == null ? 0 : segments.length;
		}
	
	}
