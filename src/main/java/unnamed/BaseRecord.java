package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * A record drawn as a chart: a process (its activities) or a process map (its areas). It holds
 * the elements in chart order, the sequences (transitions between elements), the parts (flow
 * links from a first to a last element), the texts common to both, the view flags and the zoom.
 * The element arrays are null when empty and are replaced on every add, never resized in place.
 * The elements are the ports that sequences and parts are read against.
 */
public abstract class BaseRecord extends CloneableBase implements Persistable, PortAccess {

	/** View flags of a record read without "viewflags": bits 10 to 16 (all columns) are set. */
	private static final int DEFAULT_VIEW_FLAGS = 0x0001FC00;

	public int id;
	public String name;
	public String language;
	public String defaultLanguage;
	public int viewFlags;
	public int zoom;
	public String exportPath;
	public TranslationSet translations;
	public boolean changed;

	/** Transitions between the elements; null when there are none. */
	public Transition[] sequences;

	/** Flow links (parts of the record); null when there are none. */
	public FlowLink[] parts;

	private AbstractElement[] children;

	protected BaseRecord(int id, String name) {
		this.id = id;
		this.name = name;
		this.language = null;
		this.defaultLanguage = null;
		this.viewFlags = DEFAULT_VIEW_FLAGS;
		this.zoom = 100;
		this.exportPath = null;
		this.translations = null;
		// A new record has not been stored yet.
		this.changed = true;
		this.sequences = null;
		this.parts = null;
		this.children = null;
	}

	/**
	 * Reads the attributes common to the record elements. A missing "viewflags" gives bits 10 to
	 * 16 set (the subclass may clear some from an older view code), a missing zoom 100.
	 */
	protected BaseRecord(Properties attr) {
		this.id = StringUtils.toInt((Object) attr.getProperty("id"));
		this.changed = StringUtils.toBoolean(attr.getProperty("changed"));
		this.name = attr.getProperty("name");
		this.language = attr.getProperty("language");
		this.defaultLanguage = attr.getProperty("defaultlanguage");
		String flags = attr.getProperty("viewflags");
		this.viewFlags = (flags == null) ? DEFAULT_VIEW_FLAGS : StringUtils.toInt((Object) flags, 0);
		this.zoom = StringUtils.toInt((Object) attr.getProperty("zoom"), 100);
		this.exportPath = attr.getProperty("exportpath");
		this.translations = null;
		this.sequences = null;
		this.parts = null;
		this.children = null;
	}

	public final int getKind() {
		return id;
	}

	// ---------------------------------------------------------------- view flags and zoom

	/**
	 * Sets or clears the given flag bits of the view flags.
	 */
	public final void setFlag(int mask, boolean on) {
		int flags = on ? (viewFlags | mask) : (viewFlags & ~mask);
		if (flags != viewFlags) {
			viewFlags = flags;
			changed = true;
		}
	}

	/**
	 * Tests the given flag bits in the view flags passed, or in this record's view flags when
	 * view is -1. For example hasFlag(16, -1) is true when this record shows vertical texts.
	 */
	public final boolean hasFlag(int mask, int view) {
		return ((view == -1 ? viewFlags : view) & mask) != 0;
	}

	public final void setView(int viewFlags) {
		if (this.viewFlags != viewFlags) {
			this.viewFlags = viewFlags;
			changed = true;
		}
	}

	public final void setZoom(int zoom) {
		if (this.zoom != zoom) {
			this.zoom = zoom;
			changed = true;
		}
	}

	// ---------------------------------------------------------------- elements

	public final int childCount() {
		return children == null ? 0 : children.length;
	}

	/** The number of elements (Indexable). */
	public final int size() {
		return childCount();
	}

	/**
	 * The element at the index; null for an index outside 0 and childCount() - 1 (a row of no
	 * activity, as FormFiller.detach reads it).
	 */
	public final AbstractElement getChild(int index) {
		return index < 0 || index >= childCount() ? null : children[index];
	}

	/**
	 * Makes room for the given number of elements; the slots are filled with setChild. A count
	 * of 0 or less leaves no elements.
	 */
	public final void setChildCount(int count) {
		children = count > 0 ? new AbstractElement[count] : null;
		changed = true;
	}

	public final void setChild(int index, AbstractElement element) {
		children[index] = element;
		changed = true;
	}

	/** Appends the element; null is ignored. */
	public final void addChild(AbstractElement element) {
		if (element != null) {
			int count = childCount();
			AbstractElement[] tmp = new AbstractElement[count + 1];
			if (count > 0) {
				System.arraycopy(children, 0, tmp, 0, count);
			}
			tmp[count] = element;
			children = tmp;
			changed = true;
		}
	}

	/** The first element with the given id, or null. */
	public final AbstractElement getChildById(int elementId) {
		for (int i = 0, n = childCount(); i < n; i++) {
			if (children[i].id == elementId) {
				return children[i];
			}
		}
		return null;
	}

	/** The index of the given element (by identity), or -1. */
	public final int getRecordAt(Labeled element) {
		for (int i = 0, n = childCount(); i < n; i++) {
			if (children[i] == element) {
				return i;
			}
		}
		return -1;
	}

	/** The element at the index, or null outside the elements. */
	public final Labeled getInPort(int index) {
		return index > -1 && index < childCount() ? children[index] : null;
	}

	/** The element with the given id, or null. */
	public final Labeled getOutPort(int elementId) {
		return getChildById(elementId);
	}

	// ---------------------------------------------------------------- sequences and parts

	public final int sequenceCount() {
		return sequences == null ? 0 : sequences.length;
	}

	/** Appends the transition; null is ignored. */
	public final void addTransition(Transition sequence) {
		if (sequence != null) {
			int count = sequenceCount();
			Transition[] tmp = new Transition[count + 1];
			if (count > 0) {
				System.arraycopy(sequences, 0, tmp, 0, count);
			}
			tmp[count] = sequence;
			sequences = tmp;
			changed = true;
		}
	}

	public final int partCount() {
		return parts == null ? 0 : parts.length;
	}

	/** Makes room for the given number of parts; a count of 0 or less leaves none. */
	public final void allocateParts(int count) {
		parts = count > 0 ? new FlowLink[count] : null;
	}

	/** Appends the flow link; null is ignored. */
	public final void addFlowLink(FlowLink part) {
		if (part != null) {
			int count = partCount();
			FlowLink[] tmp = new FlowLink[count + 1];
			if (count > 0) {
				System.arraycopy(parts, 0, tmp, 0, count);
			}
			tmp[count] = part;
			parts = tmp;
			changed = true;
		}
	}

	/**
	 * The first part whose elements, from its first to its last, include the element at the
	 * index; null when none does or the index is -1.
	 */
	public final FlowLink getFlowLink(int index) {
		if (index > -1) {
			for (int i = 0, n = partCount(); i < n; i++) {
				int first = getRecordAt(parts[i].start);
				int last = getRecordAt(parts[i].end);
				if (first > -1 && last > -1 && Math.min(first, last) <= index
						&& index <= Math.max(first, last)) {
					return parts[i];
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- changes

	/**
	 * True when the record, an element, a sequence or a part is marked changed, or a translation
	 * of the record's name is. Stops at the first change found.
	 */
	public boolean hasChanges() {
		boolean result = changed || (translations != null && translations.anyChecked());
		for (int i = 0, n = childCount(); !result && i < n; i++) {
			result = children[i].hasChanges();
		}
		for (int i = 0, n = sequenceCount(); !result && i < n; i++) {
			result = sequences[i].isModified();
		}
		for (int i = 0, n = partCount(); !result && i < n; i++) {
			result = parts[i].changed || (parts[i].attachment != null && parts[i].attachment.anyChecked());
		}
		return result;
	}

	/**
	 * Clears what hasChanges inspects.
	 */
	public void resetChanged() {
		changed = false;
		if (translations != null) {
			translations.setAllChecked(false);
		}
		for (int i = 0, n = childCount(); i < n; i++) {
			children[i].setChanged(false);
		}
		for (int i = 0, n = sequenceCount(); i < n; i++) {
			sequences[i].resetChanged(false);
		}
		for (int i = 0, n = partCount(); i < n; i++) {
			parts[i].changed = false;
			if (parts[i].attachment != null) {
				parts[i].attachment.setAllChecked(false);
			}
		}
	}

	/**
	 * Finds a part of the record by id: kind 1 an element, kind 2 a sequence (by its sequence
	 * id, as the process map does for its own sequences), kind 3 a part (flow link). Any other
	 * kind, or no match, gives null.
	 */
	public Object findElement(int elementId, int kind) {
		switch (kind) {
			case 1:
				return getChildById(elementId);
			case 2:
				for (int i = 0, n = sequenceCount(); i < n; i++) {
					if (sequences[i].sequenceId == elementId) {
						return sequences[i];
					}
				}
				return null;
			case 3:
				for (int i = 0, n = partCount(); i < n; i++) {
					if (parts[i].id == elementId) {
						return parts[i];
					}
				}
				return null;
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- copies

	/**
	 * A copy with its own elements, sequences, parts and translations. Sequences and parts of the
	 * copy point at the copied elements.
	 */
	public Object copy() {
		BaseRecord result = (BaseRecord) super.duplicate();
		result.translations = (translations == null) ? null : translations.copy();
		int count = childCount();
		result.children = count > 0 ? new AbstractElement[count] : null;
		for (int i = 0; i < count; i++) {
			result.children[i] = (AbstractElement) children[i].duplicate();
		}
		count = sequenceCount();
		result.sequences = count > 0 ? new Transition[count] : null;
		for (int i = 0; i < count; i++) {
			Transition t = (Transition) sequences[i].duplicate();
			t.fromActivity = result.mapPort(this, t.fromActivity);
			t.toActivity = result.mapPort(this, t.toActivity);
			result.sequences[i] = t;
		}
		count = partCount();
		result.parts = count > 0 ? new FlowLink[count] : null;
		for (int i = 0; i < count; i++) {
			FlowLink f = (FlowLink) parts[i].duplicate();
			f.start = result.mapPort(this, f.start);
			f.end = result.mapPort(this, f.end);
			result.parts[i] = f;
		}
		return result;
	}

	/** The element of this copy that stands where the given element stands in the original. */
	private Labeled mapPort(BaseRecord original, Labeled port) {
		int index = original.getRecordAt(port);
		return index > -1 ? children[index] : port;
	}

	public final Object duplicate() {
		return copy();
	}

	// ---------------------------------------------------------------- XML

	/**
	 * Writes the elements, then the sequences ("ActivitySequence") and the parts
	 * ("PartOfProcess"), one level below the given one, as the XML reader reads them back. With
	 * writeAll, attributes at their defaults are left out.
	 */
	public final void writeChildren(PrintWriter pw, int level, boolean writeAll, boolean escapeText,
			Properties notes) {
		for (int i = 0, n = childCount(); i < n; i++) {
			children[i].writeXml(pw, level + 1, writeAll, escapeText, null, notes);
		}
		for (int i = 0, n = sequenceCount(); i < n; i++) {
			Transition t = sequences[i];
			StringUtils.writeTabs(pw, level + 1);
			pw.print("<ActivitySequence id=\"");
			pw.print(t.sequenceId);
			if (!writeAll || t.changed) {
				pw.print("\" changed=\"");
				pw.print(t.changed);
			}
			pw.print("\" fromactivity=\"");
			pw.print(t.fromActivity == null ? -1 : t.fromActivity.getId());
			pw.print("\" toactivity=\"");
			pw.print(t.toActivity == null ? -1 : t.toActivity.getId());
			pw.print("\" fromposition=\"");
			pw.print(t.fromPosition);
			pw.print("\" toposition=\"");
			pw.print(t.toPosition);
			if (!writeAll || t.distance != 0) {
				pw.print("\" distance=\"");
				pw.print(t.distance);
			}
			if (!writeAll || t.color != 0) {
				pw.print("\" color=\"");
				pw.print(t.color);
			}
			if (!writeAll || t.width != 1) {
				pw.print("\" width=\"");
				pw.print(t.width);
			}
			if (!writeAll || t.font != null) {
				pw.print("\" font=\"");
				pw.print(StringUtils.escapeHtml(t.font, escapeText));
			}
			if (!writeAll || t.textColor != 0) {
				pw.print("\" textcolor=\"");
				pw.print(t.textColor);
			}
			if (!writeAll || t.probability != 0.0) {
				pw.print("\" probability=\"");
				pw.print(t.probability);
			}
			if (!writeAll || t.end) {
				pw.print("\" end=\"");
				pw.print(t.end);
			}
			if (!writeAll || t.start) {
				pw.print("\" start=\"");
				pw.print(t.start);
			}
			if (!writeAll || t.criteria != null) {
				pw.print("\" criteria=\"");
				pw.print(StringUtils.escapeHtml(t.criteria, escapeText));
			}
			writeClose(pw, "ActivitySequence", t.condition, level + 1, writeAll);
		}
		for (int i = 0, n = partCount(); i < n; i++) {
			FlowLink f = parts[i];
			StringUtils.writeTabs(pw, level + 1);
			pw.print("<PartOfProcess id=\"");
			pw.print(f.id);
			if (!writeAll || f.changed) {
				pw.print("\" changed=\"");
				pw.print(f.changed);
			}
			pw.print("\" name=\"");
			pw.print(StringUtils.escapeHtml(f.name, escapeText));
			pw.print("\" firstactivity=\"");
			pw.print(f.start == null ? -1 : f.start.getId());
			pw.print("\" lastactivity=\"");
			pw.print(f.end == null ? -1 : f.end.getId());
			if (!writeAll || f.textColor != 0) {
				pw.print("\" textcolor=\"");
				pw.print(f.textColor);
			}
			if (!writeAll || f.font != null) {
				pw.print("\" font=\"");
				pw.print(StringUtils.escapeHtml(f.font, escapeText));
			}
			pw.print("\" ruleposition=\"");
			pw.print(f.rulePosition);
			if (!writeAll || f.scaleFactor != 1.0) {
				pw.print("\" scalefactor=\"");
				pw.print(f.scaleFactor);
			}
			writeClose(pw, "PartOfProcess", f.attachment, level + 1, writeAll);
		}
	}

	/**
	 * Closes the open attribute; an element with translations holds them and gets a closing
	 * tag, one without is self-closed.
	 */
	private static void writeClose(PrintWriter pw, String tag, TranslationSet texts, int level,
			boolean writeAll) {
		if (texts == null) {
			pw.println("\"/>");
		} else {
			pw.println("\">");
			texts.writeXml("TranslationObject", pw, level + 1, writeAll);
			StringUtils.writeTabs(pw, level);
			pw.print("</");
			pw.print(tag);
			pw.println('>');
		}
	}
}
