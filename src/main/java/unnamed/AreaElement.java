/*
 * Represents an area element holding a list of DataItem shapes alongside the base element's own
 * data. Adding or removing a shape copies the array and sets the changed flag. hasChanges and
 * setChanged extend the base change tracking to each shape's dirty flag and its translations.
 * writeXml writes an Area element with one AreaShape child per shape, mapping DataItem fields onto
 * XML attribute names.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;


public final class AreaElement extends AbstractElement {

	/**
	 * null stands for no shapes; getShapeCount reports 0 for it.
	 */
	public DataItem shapes[] = null;

	public AreaElement(int fid, String name, int formType) {
		super(fid, name, formType);
	}


	public final int getShapeCount() {
		return shapes == null?0:shapes.length;
	}

	/**
	 * A null shape is ignored. Each add allocates an array one longer and copies the old entries,
	 * so the array always has exactly as many slots as shapes.
	 */
	public final void addShape(DataItem shape) {
		DataItem myShapes[];
		int count;

		if (shape != null) {
			if ((count = getShapeCount()) == 0) {
				myShapes = new DataItem[1];
				myShapes[0] = shape;
			} else {
				myShapes = new DataItem[count + 1];
				System.arraycopy(shapes, 0, myShapes, 0, count);
				myShapes[count] = shape;
			}
			shapes = myShapes;
			changed = true;
		}
	}

	/**
	 * Only the first shape that equals the argument is removed. equals is called on the stored
	 * shapes, so they must be non-null. Example: removing b from [a,b,c] copies a, then c into
	 * index 1, giving [a,c]. Removing the last shape leaves an empty array, not null.
	 */
	public final void removeShape(DataItem shape) {
		DataItem myShapes[];
		int foundIndex = -1, count = getShapeCount();
		
		for (int i = 0; i < count && foundIndex == -1; i++) {
			if (shapes[i].equals(shape)) {
				foundIndex = i;
			}
		}
		if (foundIndex != -1) {
			myShapes = new DataItem[count - 1];
			System.arraycopy(shapes, 0, myShapes, 0, foundIndex);
			System.arraycopy(shapes, foundIndex + 1, myShapes, foundIndex, count - foundIndex - 1);
			shapes = myShapes;
			changed = true;
		}
	}


	public final String getText() {
		return null;
	}

	public final int getFontSize() {
		return 0;
	}

	public final boolean isDeleted() {
		return false;
	}


	public final boolean hasChanges() {
		DataItem shape;
		boolean result = super.hasChanges();
		// When the base element already reports changes, the count is 0 and the shape loop is
		// skipped.
		final int areaCount = result?0:getShapeCount();
		for (int x = 0; x < areaCount; x++) {
			shape = shapes[x];
			// result is overwritten on each pass, and the loop stops at the first shape that is
			// dirty or has a checked translation.
			result = shape.dirty
				|| (shape.translations != null && shape.translations.anyChecked());
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Clears or sets the flag on the element, on every shape, and on every translation of those
	 * shapes.
	 */
	protected final void setChanged(boolean changed) {
		DataItem shape;
		super.setChanged(changed);
		final int areaCount = getShapeCount();
		for (int shapeId = 0; shapeId < areaCount; shapeId++) {
			shape = shapes[shapeId];
			shape.dirty = changed;
			if (shape.translations != null) {
				shape.translations.setAllChecked(changed);
			}
		}
	}


	final void writeXml(PrintWriter w, int level, boolean includeOnlyChanged, boolean reduced, String issn, Properties props) {
		DataItem shape;

		StringUtils.writeTabs(w,level);
		w.print('<');
		w.print("Area");
		super.writeAttributes(w,includeOnlyChanged,reduced);

		// This quote closes the last attribute value that writeAttributes left open. Every shape
		// attribute below likewise starts by closing the previous value.
		w.println("\">");
		super.writeContent(w,level,includeOnlyChanged);

		final int shapeCount = getShapeCount();
		for (int i = 0; i < shapeCount; i++) {
			shape = shapes[i];
			StringUtils.writeTabs(w,level + 1);
			w.print('<');
			w.print("AreaShape");
			w.print(" id=\"");
			w.print(shape.id);
			// With includeOnlyChanged, optional attributes are written only when they differ from
			// their defaults: false, -1, 0, 1 or null as each test shows. Otherwise all of them
			// are written.
			if (!includeOnlyChanged || shape.dirty) {
				w.print("\" changed=\"");
				w.print(shape.dirty);
			}
			w.print("\" text=\"");
			w.print(StringUtils.escapeHtml(shape.name));
			w.print("\" referenceid=\"");
			// Attribute names differ from field names: referenceid comes from width, referencetype
			// from type, column from minWidth, color from maxWidth, font from label. Further down,
			// shapetype comes from align and textcolor from count.
			w.print(shape.width);
			w.print("\" referencetype=\"");
			w.print(shape.type);
			if (!includeOnlyChanged || shape.visible) {
				w.print("\" referencedeleted=\"");
				w.print(shape.visible);
			}
			w.print("\" column=\"");
			w.print(shape.minWidth);
			w.print("\" color=\"");
			w.print(shape.maxWidth);
			w.print("\" font=\"");
			w.print(StringUtils.escapeHtml(shape.label));
			if (!includeOnlyChanged || shape.align > -1) {
				w.print("\" shapetype=\"");
				w.print(shape.align);
			}
			if (!includeOnlyChanged || shape.vAlign > -1) {
				w.print("\" shapelinewidth=\"");
				w.print(shape.vAlign);
			}
			if (!includeOnlyChanged || shape.count != 0) {
				w.print("\" textcolor=\"");
				w.print(shape.count);
			}
			if (!includeOnlyChanged || shape.mode > -1) {
				w.print("\" alignment=\"");
				w.print(shape.mode);
			}
			// The doubles are compared to zero with isNearlyEqual rather than ==, so values very
			// close to zero count as unset.
			if (!includeOnlyChanged || !StringUtils.isNearlyEqual(shape.ratio, (double) 0)) {
				w.print("\" shapescalex=\"");
				w.print(StringUtils.formatNumber(shape.ratio));
			}
			if (!includeOnlyChanged || !StringUtils.isNearlyEqual(shape.offset, (double) 0)) {
				w.print("\" shapescaley=\"");
				w.print(StringUtils.formatNumber(shape.offset));
			}
			if (!includeOnlyChanged || shape.style > -1) {
				w.print("\" boundtype=\"");
				w.print(shape.style);
			}
			if (!includeOnlyChanged || shape.span > 1) {
				w.print("\" columnspan=\"");
				w.print(shape.span);
			}
			if (!includeOnlyChanged || shape.step > 1) {
				w.print("\" rowspan=\"");
				w.print(shape.step);
			}
			if (!includeOnlyChanged || shape.caption != null) {
				w.print("\" hyperlink=\"");
				w.print(StringUtils.escapeHtml(shape.caption, true));
			}

			// A shape with no translations is self-closed. Otherwise its translations are nested
			// two levels below the Area.
			if (shape.translations == null) {
				w.println("\"/>");
			} else {
				w.println("\">");
				shape.translations.writeXml("TranslationObject", w, level + 2, includeOnlyChanged);
				StringUtils.writeTabs(w,level + 1);
				w.print("</");
				w.print("AreaShape");
				w.println('>');
			}
		}

		StringUtils.writeTabs(w,level);
		w.print("</");
		w.print("Area");
		w.println('>');
	}
}
