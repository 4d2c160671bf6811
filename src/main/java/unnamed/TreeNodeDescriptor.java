/*
 * Describes one node of a usage table, with a kind code that picks its layout. The constructor
 * merges prefix and suffix into the label for kind 11 and into the detail for kind 12, and keeps
 * them apart for other kinds. The three column methods return slash-separated lists of types,
 * title keys and flags that line up entry by entry, and getRowData builds the matching row cells;
 * the TemplateResolver methods only delegate to them. A non-empty grouped label array adds one
 * extra column for kinds 0, 1 and 3.
 */
package unnamed;

import java.util.Vector;

public final class TreeNodeDescriptor
extends CloneableBase
implements Persistable, TemplateResolver {

	/**
	 * Null for kind 12, where it is merged into the detail; for kinds 2 and 4 it fills the row
	 * cell paired with count.
	 */
	public String prefix;

	/**
	 * Null for kind 12; for the other kinds it is paired with position in row cells.
	 */
	private final String suffix;

	public final int position;

	public int count;

	/** Node identifier.*/
	public final int id;

	public final boolean expanded;

	/**
	 * Boxed into the second row cell for kinds 0, 1, 3 and 7.
	 */
	final int refId;

	/**
	 * For kind 11 with a non-blank prefix, holds the prefix and the label joined by a space;
	 * toString returns it.
	 */
	private final String label;

	private final byte kind;

	private final String detail;

	public TreeNodeDescriptor(final byte type, final int id,
	final String label, final String detail,
	final int count, final String prefix, final int elementPos,
	final String suffix, final int refId, final boolean expanded) {
		this.kind= type;
		this.id= id;
		// Example: kind 11 with prefix "X" and label "Y" gives the label "X Y"; a blank prefix
		// keeps the label alone.
		if ((type == 11) && !(StringUtils.isBlank(prefix))) {
			this.label= new StringBuffer().append(prefix)
			.append(' ').append(label).toString();
		} else {
			this.label= label;
		}
		// Kind 12 joins the parts with spaces into the detail: detail "D", prefix "P" and suffix
		// "S" give "D P S", and with detail and prefix both blank the detail is just the suffix.
		if (type == 12) {
			// process variant
			if (!StringUtils.isBlank(detail)) {
				if (StringUtils.isBlank(prefix)) {
					this.detail= new StringBuffer().append(detail)
					.append(' ').append(suffix).toString();
				} else {
					this.detail= new StringBuffer().append(detail)
					.append(' ').append(prefix).append(' ').append(suffix).toString();
				}
			} else if (StringUtils.isBlank(prefix)) {
				this.detail= suffix;
			} else {
				this.detail= new StringBuffer().append(prefix).append(' ').append(suffix).toString();
			}
			// The parts now live in the detail, which alone fills the kind 12 row.
			this.prefix= null; this.suffix= null;
		} else {
			// process normal one
			this.detail= detail;
			this.prefix= prefix;
			this.suffix= suffix;
		}
		this.count= count;
		this.position= elementPos;
		this.refId= refId;
		this.expanded= expanded;
	}

	public final String getColumnTypes(final String[] groupedLabels,
	final boolean bExtend) {
		String res= null;
		switch (this.kind) {
			case 0:
				res= (bExtend) ? "String/Integer/DataObject/DataObject/Boolean" : "String/Integer/DataObject/DataObject";
				break;
			case 1:
				res= (bExtend) ? "String/Integer/String/Boolean" : "String/Integer/String";
				break;
			case 7:
			case 11:
			case 12:
				res= "String/String";
				break;
			case 3:
				res= "String/Integer/String";
				break;
			case 4:
				res= "String/DataObject";
				break;
			case 2:
				res= "String/DataObject";
				break;
			case 5:
			case 6:
				res= "String";
				break;
			case 8:
				res= "String/String/String/String";
				break;
			case 9:
				res= "String/String/String";
				break;
		}
		// Non-empty grouped labels add a String column for kinds 0, 1 and 3; for kind 0 extended
		// this gives six types, matching the six cells getRowData builds: node, refId, two keys,
		// the expanded flag and detail.
		return new StringBuffer().append(res).append(((groupedLabels != null) && (groupedLabels.length > 0)
			&& ((this.kind == 0) || (this.kind == 3) || (this.kind == 1))) ? "/String" : "").toString();
	}

	public final String getColumnTitles(final String[] groupedLabels,
	final boolean bExtend) {
		String res= null;
		switch (this.kind) {
			case 0:
				res= (bExtend) ? "KrTitle04/KrTitle05/KrTitle03/DlState00/DtOut00" : "KrTitle04/KrTitle05/KrTitle03/DlState00";
				break;
			case 1:
				res= (bExtend) ? "KrTitle04/KrTitle05/DlState00/DtOut00" : "KrTitle04/KrTitle05/DlState00";
				break;
			case 3:
				res= "KrTitle08/KrTitle05/DlState00";
				break;
			case 11:
				res= "DlName00/DlOrga00";
				break;
			case 12:
				res= "DlName00/KtTitle11";
				break;
			case 4:
				res= "KrTitle07/M2Manua01";
				break;
			case 7:
				res= "KrTitle09/KrTitle05";
				break;
			case 2:
				res= "M2PrMap00/M2Area00";
				break;
			case 5:
				res= "DlRess00";
				break;
			case 6:
				res= "M2View02";
				break;
			case 8:
				res= "DlID01/KtTitle11/DlState05/DlState06";
				break;
			case 9:
				res= "DlMeasu02/KrTitle03/DlState00";
				break;
		}
		// The extra title is taken from the first grouped label.
		return new StringBuffer().append(res).append(((groupedLabels != null) && (groupedLabels.length > 0)
			&& ((this.kind == 0) || (this.kind == 3) || (this.kind == 1)))
			? new StringBuffer().append('/').append(groupedLabels[0]).toString() : "").toString();
	}

	public final String getColumnFlags(final String[] i18nGroupLabels,
	final boolean bExtended) {
		String res= null;
		switch (this.kind) {
			case 0:
				res= (bExtended) ? "false/false/false/true/false" : "false/false/false/true";
				break;
			case 1:
				res= (bExtended) ? "false/false/true/false" : "false/false/true";
				break;
			case 7:
			case 11:
			case 12:
			case 2:
			case 4:
				res= "false/false";
				break;
			case 3:
			case 9:
				res= "false/false/true";
				break;
			case 5:
			case 6:
				res= "false";
				break;
			case 8:
				res= "false/false/true/true";
				break;
		}
		// The flag of the extra grouped column is always false.
		return new StringBuffer().append(res).append(((i18nGroupLabels != null) && (i18nGroupLabels.length > 0)
			&& ((this.kind == 0) || (this.kind == 3) || (this.kind == 1))) ? "/false" : "").toString();
	}

	public final Object getRowData(final String[] groupedLabels,
	final boolean bExtended) {
		final Vector vec= new Vector();
		// Without grouped labels the row starts with the node itself, which shows as its label
		// through toString; kinds 5 and 6 get no further cell.
		if (groupedLabels == null) {
			vec.addElement(this);
			switch (this.kind) {
				case 0:
					vec.addElement(ExceptionFactory.getInstance().box(refId));
					vec.addElement(new NamedKey(StringUtils.stripHtmlTags(prefix), String.valueOf(count)));
					vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
					if (bExtended) {
						vec.addElement((this.expanded) ? Boolean.TRUE : Boolean.FALSE);
					}
					break;
				case 1:
					vec.addElement(ExceptionFactory.getInstance().box(refId));
					vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
					if (bExtended) {
						vec.addElement((this.expanded) ? Boolean.TRUE : Boolean.FALSE);
					}
					break;
				case 3:
					vec.addElement(ExceptionFactory.getInstance().box(refId));
					vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
					break;
				case 2:
					vec.addElement(new NamedKey(StringUtils.stripHtmlTags(this.prefix),
						String.valueOf(this.count)));
					break;
				case 4:
					vec.addElement(new NamedKey(this.prefix,
						String.valueOf(this.count)));
					break;
				case 8 : {
					vec.addElement(this.detail);
					String  sPos= String.valueOf(this.position);
					vec.addElement(new NamedKey(sPos, sPos, this.suffix));
					sPos= String.valueOf(this.count);
					vec.addElement(new NamedKey(sPos, sPos, this.prefix));
					break;
				}
				case 9: {
					vec.addElement(this.detail);
					String  sPos= String.valueOf(this.position);
					vec.addElement(new NamedKey(sPos, sPos, this.suffix));
					break;
				}
				case 13:
					// Kind 13 parses the detail as a number and turns count and position into
					// booleans that are true only for 1.
					vec.addElement(new Double(StringUtils.toDouble((Object) this.detail)));
					vec.addElement((this.count == 1) ? Boolean.TRUE : Boolean.FALSE);
					vec.addElement((this.position == 1) ? Boolean.TRUE : Boolean.FALSE);
					break;
				case 7:
					vec.addElement(ExceptionFactory.getInstance().box(refId));
					break;
				case 10:
					vec.addElement(new Double(StringUtils.toDouble((Object) this.detail)));
					vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
					break;
				case 11 :
				case 12:
					vec.addElement(this.detail);
					break;
			}
		} else {
			// With grouped labels, kinds 0, 1 and 3 give the same cells as above plus a last
			// detail cell, HTML-stripped for kind 3, matching the extra column of the builders.
			if (groupedLabels.length >= 1) {
				switch (this.kind) {
					case 0:
						vec.addElement(this);
						vec.addElement(ExceptionFactory.getInstance().box(refId));
						vec.addElement(new NamedKey(StringUtils.stripHtmlTags(this.prefix), String.valueOf(count)));
						vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
						if (bExtended) {
							vec.addElement((this.expanded) ? Boolean.TRUE : Boolean.FALSE);
						}
						vec.addElement(this.detail);
						return vec;
					case 1:
						vec.addElement(this);
						vec.addElement(ExceptionFactory.getInstance().box(refId));
						vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
						if (bExtended) {
							vec.addElement((this.expanded) ? Boolean.TRUE : Boolean.FALSE);
						}
						vec.addElement(this.detail);
						return vec;
					case 3:
						vec.addElement(this);
						vec.addElement(ExceptionFactory.getInstance().box(refId));
						vec.addElement(new NamedKey(this.suffix, String.valueOf(this.position)));
						vec.addElement(StringUtils.stripHtmlTags(detail));
						return vec;
				}
			}
			// Every other kind gets two cells, the grouped label at the index of its kind code and
			// then the node, so the array needs an entry at that index.
			vec.addElement(groupedLabels[this.kind]);
			vec.addElement(this);
		}
		return vec;
	}

	/**
	* Returns the label.
	*/
	public final String toString() {
		// Null labels and labels containing "<br>" go through stripHtmlTags; any other label is
		// returned unchanged.
		if ((this.label== null) || (this.label.indexOf("<br>") > -1)) {
			return StringUtils.stripHtmlTags(this.label);
		}
		return this.label;
	}

	/**
	 * Returns the node identifier, not the kind code.
	 */
	public final int getKind() {
		return this.id;
	}

	// TemplateResolver: the column types, titles and flags and the row of the usage tables

	public final String resolve(final String[] labels, final boolean extended) {
		// Each resolver passes its arguments on unchanged.
		return getColumnTypes(labels, extended);
	}

	public final String resolveText(final String[] labels, final boolean extended) {
		return getColumnTitles(labels, extended);
	}

	public final String resolveString(final String[] labels, final boolean extended) {
		return getColumnFlags(labels, extended);
	}

	public final Object resolveObject(final String[] labels, final boolean extended) {
		return getRowData(labels, extended);
	}
}
