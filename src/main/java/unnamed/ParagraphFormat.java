/*
 * Holds one font and paragraph format and writes it onto COM range objects through jawin dispatch
 * pointers. applyFont sets size, bold, italic and font name, while applyParagraphFormat sets the
 * spacing and writes alignment and indents only when they hold a set value. The two apply methods
 * are independent, so a caller may use either one or both on the same range. Every field except
 * leftIndent is final. getDispatch is a helper that fetches a nested dispatch property.
 */
package unnamed;

import org.jawin.COMException;
import org.jawin.DispatchPtr;

//paragraph-encapsulation
public final class ParagraphFormat
{
	//font-fields
	private final boolean bold, italic;
	private final double size;

	//paragraph-fields
	double leftIndent;
	private final double rightIndent, spaceAfter, spaceBefore;
	/**
	 * A negative alignment is never written by applyParagraphFormat, so the range keeps whatever
	 * alignment it already has.
	 */
	private final int alignment;

	final String fontName, styleName;

	//creates a new instance
	public ParagraphFormat(final double spaceBefore,
		final double spaceAfter, final double size,
		final boolean bold, final double leftIndent,
		final double rightIndent, final boolean italic,
		final String fontName, final int alignment,
		final String styleName)
	{
		super();
		this.bold = bold;
		this.italic = italic;
		this.size = size;
		this.leftIndent = leftIndent;
		this.rightIndent = rightIndent;
		this.spaceAfter = spaceAfter;
		this.spaceBefore = spaceBefore;
		this.alignment = alignment;
		this.fontName = fontName;
		this.styleName = styleName;
	}

	//updates size, bold, italic and font-name
	public final void applyFont(DispatchPtr range)
	{
		//exclude null-arguments
		if (range != null)
		{
			range.put("Size", size);
			range.put("Bold", (bold ? Boolean.TRUE : Boolean.FALSE));
			range.put("Italic", (italic ? Boolean.TRUE : Boolean.FALSE));
			range.put("Name", fontName);
		}
	}

	//updates only the paragraph-properties to the specified range
	public final void applyParagraphFormat(DispatchPtr range)
	{
		//exclude null-arguments
		if (range != null)
		{
			range.put("SpaceAfter", new Double(spaceAfter));
			range.put("SpaceBefore", new Double(spaceBefore));
			if (alignment >= 0)
				range.put("Alignment", ExceptionFactory.getInstance().box(alignment));
			//-999 marks an unset indent
			if (!StringUtils.isNearlyEqual(leftIndent, -999))
				range.put("LeftIndent", new Double(leftIndent));
			if (!StringUtils.isNearlyEqual(rightIndent, -999))
				range.put("RightIndent", new Double(rightIndent));
		}
	}

	//returns the dispatch-pointer of the specified property, throws if there is none
	static DispatchPtr getDispatch(DispatchPtr ptr, String name)
	{
		Object o = (ptr == null ? null : ptr.get(name));
		// A null ptr gives a null value here, so it throws as well. A value that is present but
		// not a dispatch pointer is printed into the exception text.
		if (!(o instanceof DispatchPtr))
			throw new COMException(new StringBuffer().append("Invalid dispatch-pointer for ").append(name).append(": ")
				.append(o).toString());
		return (DispatchPtr) o;
	}
}
