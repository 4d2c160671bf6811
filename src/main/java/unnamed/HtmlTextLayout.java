/*
 * Parses a string holding a small set of HTML-like tags into plain paragraph lines plus
 * per-character attribute arrays (fonts, colors, images, underline, superscript) and link ranges,
 * then wraps and draws those lines on an AWT Graphics with alignment, underline styles and
 * overflow handling. setText is the hub: each setter that changes parsing input sets text to null
 * and calls setText again, so the equality check there cannot skip the rebuild. lineWidth and
 * lineHeight walk charFonts and advance the shared currentFont field, so every measuring pass
 * first resets currentFont to baseFont. All measuring needs a Graphics from measure, setGraphics
 * or paint, and yields zero without one. paint wraps the lines and records click rectangles into
 * the link objects that hrefAt, linkStartAt and buildImageMap read afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Displays text, applies HTML markup and text-wrapping.
 */
public final class HtmlTextLayout implements ImageObserver, Cloneable {

	/**
	 * Color given to anchor text with a non-blank href; the closing a tag switches back to black.
	 */
	private final static Color linkColor = new Color(15,28,171);

	/**
	 * Shared by all instances and keyed by the img src name as written in the tag, so each image
	 * is decoded once and reused by later parses.
	 */
	private final static Hashtable imageCache = new Hashtable();
	/**
	 * Looked up before hex parsing for font color values; keys are lowercase because the tag text
	 * is lowercased before its values are read.
	 */
	private final static Hashtable colorNames = new Hashtable();

	/**
	 * Source of every FontMetrics used for measuring; paint replaces it with the Graphics it is
	 * given, and dispose disposes whichever one is held.
	 */
	private Graphics graphics;


	// ---mainly graphics attributes---
	private Font baseFont, currentFont, charFonts[];
	/**
	 * Sized textLength and indexed by offset into the lines joined without separators, so the one
	 * extra slot per line is never reached by tag offsets.
	 */
	private boolean underlined[], superscripted[];
	/**
	 * An entry is non-null only at the offset where a color change takes effect; the color stays
	 * on the Graphics for the following characters. The array stays null when no color tag occurs.
	 */
	private Color charColors[];
	/**
	 * hasFontOverrides is set by any style, font, sup or u tag and is what makes lineHeight scan
	 * charFonts at all.
	 */
	private boolean linkMode, hasFontOverrides;
	/**
	 * alignMode runs 1 to 9: alignMode % 3 gives the default per-line alignment code (1 left, 2
	 * center, 0 right), 4 to 6 center the block vertically and 7 to 9 push it to the bottom.
	 * lineAlign holds one such code per paragraph.
	 */
	private byte alignMode, overflowMode, underlineStyle, lineAlign[];

	/**
	 * This could be different from the real text length if some/most of the string between
	 * br and p tags or between opening and closing angle brackets is removed.
	 */
	private int textLength = 0;

	/**
	 * Non-null at the offset of an img tag; paint draws the image there and lineWidth adds its
	 * width.
	 */
	private Image charImages[];

	// ---non-graphics attributes---
	private String text, lines[] = new String[] { "" };
	/**
	 * lineCharCounts is filled by wrapLines with the number of source characters each wrapped line
	 * consumes, which differs from the string length once an ellipsis was added. cachedWidth and
	 * measuredWidth use 0 to mean not computed yet.
	 */
	private int lineCharCounts[], tabSize, height, cachedWidth, measuredWidth;
	/**
	 * Kept in the order their closing a tags appear, which paint relies on when it steps through
	 * them.
	 */
	private ClickRegions links[] = null;


	public HtmlTextLayout(Font baseFont) {
		this("", baseFont);
	}

	/**
	 * Tab size defaults to 8, mode to centered.
	 */
	public HtmlTextLayout(String text, Font defaultFont) {

		// One center code for the single empty line that exists until setText builds one code per
		// paragraph.
		lineAlign = new byte[] { 2 };

		charColors = null;
		charFonts = null;
		underlined = null;
		superscripted = null;
		links = null;
		charImages = null;

		linkMode = false;
		overflowMode = 0;
		underlineStyle = 0;
		tabSize = 8;
		// 5 % 3 gives 2, horizontal centering, and 5 is at least 4, so the block is also centered
		// vertically.
		alignMode = 5;
		height = 0;
		this.measuredWidth = 0; // -->compute on first use
		this.text = (text == null ? "" : text);
		this.graphics = null;
		// setFont clears text and calls setText with it, so the constructor's text is parsed here;
		// with no Graphics yet all sizes come out as 0.
		setFont(defaultFont);
	}

	/**
	 * Returns the link at the specified position.
	 */
	public final String hrefAt(int x, int y) {
		// Negative x and y together select the first link whatever its rectangles; otherwise the
		// first link whose rectangles contain the point wins. Rectangles are only filled by paint,
		// so before any paint nothing matches and null is returned.
		String ret = null;
		if(x < 0 && y < 0 && links != null && links.length > 0)
			ret = links[0].label;
		else if(links != null)
			for(int i = 0; i < links.length; i++)
				if(links[i].containsPoint(x, y))
					return links[i].label;
		return ret;
	}

	/**
	 * Returns the id of the link at the specified position.
	 */
	public final int linkStartAt(int x, int y) {
		// Same lookup as hrefAt but yields the link's id, or -1 when nothing matches.
		int ret = -1;
		if(x < 0 && y < 0 && links != null && links.length > 0)
			ret = links[0].index;
		else if(links != null)
			for(int i = 0; i < links.length; i++)
				if(links[i].containsPoint(x, y))
					return links[i].index;
		return ret;
	}

	/**
	 * Returns the number of recognized links.
	 */
	public final int linkCount() {
		if(links == null) return 0;
		return links.length;
	}

	/**
	 * Creates the <area> elements for a designated image map.
	 */
	public final String[] buildImageMap(int imageX, int imageY, int windowX, int windowY) {
		// Each link with a non-blank label yields one string joining an area element per
		// rectangle. Rectangles are stored as flat groups of four ints (left, top, right, bottom)
		// in layout coordinates and are shifted by subtracting the window origin and adding the
		// image origin; left 10, windowX 5 and imageX 100 give 105.
		final int max = (links == null ? 0 : links.length);
		// With no links the loop does not run and current equals max, so null is returned rather
		// than an empty array.
		String s[] = max > 0 ? new String[max] : null;
		int current = 0;
		for(int i = 0; i < max; i++)
			if(!StringUtils.isBlank(links[i].label)) {
				final ClickRegions here = links[i];
				// The href is unescaped and turned into a local path; the href attribute gets
				// forward slashes while alt keeps the platform separators.
				String href = StringUtils.toLocalPath(StringUtils.unescapeHtml(links[i].label));
				String r = href.trim();
				final int max2 = (here.regions == null ? 0 : here.regions.length);
				StringBuffer sb = new StringBuffer(128);
				for(int n = 0; n < max2; n += 4) {
					sb.append("<area shape=\"rect\" coords=\"");
					sb.append(here.regions[n] - windowX + imageX);
					sb.append(',');
					sb.append(here.regions[n + 1] - windowY + imageY);
					sb.append(',');
					sb.append(here.regions[n + 2] - windowX + imageX);
					sb.append(',');
					sb.append(here.regions[n + 3] - windowY + imageY);
					sb.append("\" href=\"");
					sb.append(r.replace(File.separatorChar, '/'));
					sb.append("\" alt=\"");
					sb.append(r);
					// A positive windowY adds a target attribute and leaves the element unclosed;
					// otherwise it is self-closed.
					sb.append(
						windowY > 0 ? "\" target=\"_top\">" : "\"/>");
				}
				s[current++] = sb.toString();
			}
		// Blank-label links produce no entry, so the array is shortened; if every label is blank
		// an empty array is returned.
		if(current != max) {// need to trim the array
			String[] ret = new String[current];
			System.arraycopy(s, 0, ret, 0, current);
			s = ret;
		}
		return s;
	}

	/**
	 * Computes the size of the text when it is wrapped to the specified width, minus a
	 * border of 2 pixels. Returns {@link #getSize()} if the width is &lt; 1 or, unless
	 * forced, if the overflow mode is not 0.
	 * @param minimumWidth	width to wrap the text to
	 * @param maxLines		if this is &gt; 0, no more than these many lines are measured
	 * @param force			measure the wrapped lines even if the overflow mode is not 0
	 */
	public final Dimension getPreferredSize(int minimumWidth, int maxLines, boolean force) {
		Dimension ret;
		// A width below 1 or, unless forced, any overflow mode other than 0 falls back to the
		// unwrapped size.
		if(minimumWidth < 1 || (!force && overflowMode != 0)) ret = getSize();
		else {
			// Wrapping uses the width minus 2 as paint does, and each measured line is widened by
			// 4 for the border on both sides.
			final int insets = 2;
			int height = 0, maxWidth = 0, start = 0;
			final String s[] = wrapLines(minimumWidth - insets);
			// Reset because lineWidth and lineHeight advance currentFont through charFonts; start
			// is the offset of each wrapped line in the joined text.
			currentFont = baseFont;
			// maxLines of 0 or less measures every wrapped line.
			for(int i = 0, max = (maxLines > 0 ? Math.min(maxLines, s.length) : s.length); i < max; start += s[i].length(), i++) {
				height += lineHeight(s[i], start);
				maxWidth = Math.max(maxWidth, lineWidth(s[i], start) + insets * 2);
			}
			ret = new Dimension(maxWidth, height);
		}
		return ret;
	}

	/**
	 * Returns the width of the widest line and the height of all lines. The width is
	 * computed on first use.
	 */
	public final Dimension getSize() {
		// A text whose real width is 0 is measured again on each call, since 0 also marks the
		// cache as empty.
		if(cachedWidth == 0) cachedWidth = computeMaxWidth();
		return new Dimension(cachedWidth, height);
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Returns the width of the widest line and the height of all lines, measured with the
	 * current Graphics object. The width is computed on first use.
	 */
	public final Dimension getNaturalSize() {
		// Same lazy rule as getSize but for measuredWidth, which setText and measure also refresh.
		if(measuredWidth == 0) measuredWidth = computeMaxWidthWithFont();
		return new Dimension(measuredWidth, height);
	}

	/**
	 * Measures the text and returns the resulting bounds.
	 */
	public final Dimension measure(Graphics g) {
		// The Graphics is stored first because both computations return 0 without it; only
		// measuredWidth and height are refreshed, not cachedWidth.
		graphics = g;
		height = computeTotalHeight();
		measuredWidth = computeMaxWidthWithFont();
		return new Dimension(measuredWidth, height);
	}

	/**
	 * Sets the Graphics object to use.
	 */
	public final void setGraphics(Graphics g) {
		// Null is ignored so the previous Graphics stays in use.
		if(g != null) graphics = g;
	}

	/**
	 * Draws the text, maybe translated to the coordinates of <b>drawingArea</b>.
	 * @param drawingArea	drawing rectangle
	 * @param translate		set to true if the Graphics context shall be translated
	 */
	public final void paint(Graphics g, Rectangle drawingArea, boolean translate) {
		// Nothing is drawn for empty text; the translation is undone at the end so the caller's
		// origin is restored.
		if(g != null && drawingArea != null && text != null && text.length() > 0) {
			if(translate) g.translate(drawingArea.x, drawingArea.y);
			g.setFont(baseFont);
			// A new Graphics also resets currentFont, which measuring may have left on some later
			// font.
			if(graphics != g) {// changed from last use?
				graphics = g;
				currentFont = baseFont;
			}

			// compute count of lines to be drawn
			final String s[] = wrapLines(drawingArea.width - 2);
			// currentHeight is the baseline of the next line: each line's height is added before
			// it is drawn, starting 2 pixels above the area. lastStyleIdx is the paragraph whose
			// alignment applies.
			int origin = 0, lastStyleIdx = 0, currentHeight = -2, lineCount = s.length;
			// Vertical alignment sums the wrapped line heights; with overflow mode 3 it stops at
			// the first line after the first that pushes the sum past the area height plus 5, and
			// draws only the lines before it.
			if(alignMode >= 4) {
				int gesame = 0;
				for(int i = 0; i < s.length; origin += s[i++].length()) {
					gesame += lineHeight(s[i], origin);
					if(i > 0 && overflowMode == 3 && gesame > drawingArea.height + 5) {
						gesame -= lineHeight(s[i], origin);
						lineCount = i;
						break;
					}
				}
				// Modes 4 to 6 take half the free space, 7 to 9 all of it; area height 100, text
				// height 40 and mode 5 give (100 - 40 - 1) / 2 - 2 = 27.
				currentHeight = (drawingArea.height - gesame - 1) / (alignMode < 7 ? 2 : 1) - 2;
			}

			// draw the label
			origin = lastStyleIdx = 0;
			// Offset where the current paragraph ends; when a drawn line reaches it the next
			// paragraph's alignment takes over.
			int styleEnd = lines[0].length();
			currentFont = baseFont;
			// When lines were dropped, the last shown line gets " ..." if that still fits in the
			// base font, else its last three characters become "...", or it becomes "..." alone
			// when shorter than three characters.
			if(overflowMode == 3 && lineCount < s.length) { // draw ellipsis?
				final String add = s[lineCount - 1] + " ...";
				if(g.getFontMetrics().stringWidth(add) < drawingArea.width - 2) s[lineCount - 1] = add;
				else if(s[lineCount - 1].length() < 3) s[lineCount - 1] = "...";
				else s[lineCount - 1] = s[lineCount - 1].substring(0, s[lineCount - 1].length() - 3) + "...";
			}

			// draw the lines, one by one
			int regionX;
			// Links are stepped through in order as drawing passes their ranges, and each one's
			// rectangles are cleared before being refilled, so every paint rebuilds the click
			// areas for the layout just drawn.
			ClickRegions currentLink = (links == null || links.length < 1 ? null : links[0]);
			if(currentLink != null) currentLink.regions = null;
			// origin advances by the source characters consumed, not by the shown string, so
			// attribute offsets stay aligned when an ellipsis changed the text.
			for(int i = 0, indexInLink = 0; i < lineCount; origin += lineCharCounts[i], i++) {
				String current = s[i];
				// True for a line that wrapLines ellipsized, whose shown text no longer matches
				// the characters it consumed.
				final boolean cropped = lineCharCounts[i] != s[i].length();
				int spaces;
				// leadingSpaces only counts in left-aligned modes, so centered and right-aligned
				// lines keep their spaces.
				if((spaces = leadingSpaces(current)) > 0) current = current.substring(spaces); // remove leading spaces
				if(lineAlign[lastStyleIdx] == 2) regionX = drawingArea.width / 2 - lineWidth(current, origin) / 2;
				else if(lineAlign[lastStyleIdx] == 1) regionX = 2;
				else regionX = drawingArea.width - lineWidth(current, origin) - 2;
				// Overflow mode 2 keeps a line wider than the area from starting left of the
				// inset.
				if(overflowMode == 2) regionX = Math.max(regionX, 2);
				final int lh = lineHeight(current, origin);
				currentHeight += lh;
				// From here spaces is the pixel advance already drawn on this line, not a count of
				// characters.
				spaces = 0;


				// draw the line, char or string segment one by one
				int prevIdx = 0, currentUnderlineStart = -1;
				boolean currentSuperscript = false;
				// The bound on current.length() lets the loop reach one past the shown text for
				// cropped lines.
				for(int j = 0; j < lineCharCounts[i] && j <= current.length(); j++) {
					final int winX = j + origin;

					// handle click-region starting/stopping
					while(currentLink != null && currentLink.currentCode < winX) {
						currentLink = (++indexInLink < links.length ? links[indexInLink] : null);
						if(currentLink != null) currentLink.regions = null;
					}

					// created by HTML-tag?
					if(winX < textLength && ((charFonts != null && charFonts[winX] != null) || (charColors != null && charColors[winX] != null) || (charImages != null && charImages[winX] != null) || underlined[winX] != (currentUnderlineStart != -1))) {
						if(prevIdx != j) {
							// On a cropped line the segment ending at the last counted character
							// runs to the string end so the appended "..." is drawn too.
							final String sub = current.substring(prevIdx, cropped && j == lineCharCounts[i] - 1 ? current.length() : j);
							prevIdx = j;
							// A superscript segment is raised by a third of the line height.
							g.drawString(sub, regionX + spaces, (currentSuperscript ? currentHeight - lh / 3 : currentHeight));
							int underlineWidth = -1;
							if(currentUnderlineStart != -1) {
								underlineWidth = this.graphics.getFontMetrics().stringWidth(sub); // underline precalc
								drawUnderline(g, regionX + spaces, underlineWidth, currentHeight + 1, sub);
								// The underline continues into the next segment, restarting at
								// this character.
								currentUnderlineStart = j;
							}
							// A rectangle is recorded only once the link's start offset lies
							// before this character, spanning the segment width vertically from 6
							// pixels below the line top to 5 below the baseline.
							if(currentLink != null && currentLink.code < winX) currentLink.addRegion(regionX + spaces, currentHeight + 6 - lh, regionX + spaces + (underlineWidth == -1 ? this.graphics.getFontMetrics().stringWidth(sub) : underlineWidth), currentHeight + 5);
							// The stored Graphics is g here, so its metrics use the font the
							// segment was just drawn with.
							spaces += this.graphics.getFontMetrics().stringWidth(sub);
						}

						// draw image?
						final Image image = (charImages == null ? null : charImages[winX]);
						if(image != null) {
							// The image sits with its bottom on the baseline and moves the x
							// advance by its width.
							final int iw = image.getWidth(this);
							final int ih = image.getHeight(this);
							g.drawImage(image, regionX + spaces, currentHeight - ih, iw, ih, this);
							spaces += iw;
						}

						// different font?
						final Font f = (charFonts == null ? null : charFonts[winX]);
						// Font and color set here stay on g for every following segment until the
						// next change.
						if(f != null) g.setFont(f);

						// different color?
						final Color c = (charColors == null ? null : charColors[winX]);
						if(c != null) g.setColor(c);

						// underline index computation?
						if(underlined[winX] && currentUnderlineStart == -1) currentUnderlineStart = j;
						else if(currentUnderlineStart != -1 && !underlined[winX]) currentUnderlineStart = -1;

						// superscript?
						currentSuperscript = superscripted[winX];
					}
				}
				// The tail of the line is drawn on the plain baseline, without the superscript
				// raise.
				final String sub2 = current.substring(prevIdx);
				g.drawString(sub2, regionX + spaces, currentHeight);
				int underlineWidth = -1;
				if(currentUnderlineStart != -1) {
					underlineWidth = this.graphics.getFontMetrics().stringWidth(sub2);
					drawUnderline(g, regionX + spaces, underlineWidth, currentHeight + 1, sub2);
				}
				// The tail gets a rectangle if the current link started before this line ends.
				if(currentLink != null && currentLink.code < origin + lineCharCounts[i]) currentLink.addRegion(regionX + spaces, currentHeight + 6 - lh, regionX + spaces + (underlineWidth == -1 ? this.graphics.getFontMetrics().stringWidth(sub2) : underlineWidth), currentHeight + 5);

				// update break layout after drawing of this line
				if(origin + lineCharCounts[i] >= styleEnd) {
					if(++lastStyleIdx == lineAlign.length) lastStyleIdx = lineAlign.length - 1;
					else if(lastStyleIdx < lines.length) styleEnd += lines[lastStyleIdx].length();
				}
			}

			// clean up
			if(translate) g.translate(-drawingArea.x, -drawingArea.y);
		}
	}

	private void drawUnderline(Graphics g, int x, int w, int y, String str) {
		if(g != null) {
			if(linkMode || underlineStyle <= 1) g.drawLine(x, y, x + w, y);
			else switch(underlineStyle) {
				case 2:
					// underline the words only
					if(str == null) break;
					// Each word's start is measured from the segment start with currentFont
					// metrics, and every run of non-whitespace gets its own line.
					final FontMetrics fm = g.getFontMetrics(currentFont);
					int last = 0;
					for(int i = 0; i < str.length(); i++) {
						if(Character.isWhitespace(str.charAt(i))) {
							if(last < i) {
								final int start = x + fm.stringWidth(str.substring(0, last));
								g.drawLine(start, y, start + fm.stringWidth(str.substring(last, i)), y);
							}
							// The next word starts just after this whitespace character.
							last = i + 1;
						}
					}
					// The last word has no following whitespace, so it is drawn after the loop.
					if(last < str.length()) {
						final int start = x + fm.stringWidth(str.substring(0, last));
						g.drawLine(start, y, start + fm.stringWidth(str.substring(last, str.length())), y);
					}
					break;
				case 3:
					g.drawLine(x, y, x + w, y);
					g.drawLine(x, y + 2, x + w, y + 2);
					break;
				case 4:
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(2));
					g.drawLine(x, y, x + w, y);
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(0));
					break;
				case 5:
					g.drawLine(x, y, x + w, y);
					g.drawLine(x, y + 1, x + w, y + 1);
					break;
				case 6:
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(1));
					g.drawLine(x, y, x + w, y);
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(0));
					break;
				case 7:
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(3));
					g.drawLine(x, y, x + w, y);
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(0));
					break;
				case 8:
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(4));
					g.drawLine(x, y, x + w, y);
					GuiPlatform.getInstance().setStroke2(g, GuiPlatform.getInstance().getStroke(0));
					break;
				case 9:
					g.drawLine(x, y, x + w, y);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sets the text alignment (1 to 9); other values are ignored.
	 */
	public final void setMode(byte mode) {
		// Values outside 1 to 9 and the current mode are ignored; otherwise the text is parsed
		// again because alignMode supplies the default per-line alignment.
		if(this.alignMode != mode && mode > 0 && mode <= 9) {
			this.alignMode = mode;
			String u = text;
			text = null;
			setText(u);
		}
	}

	/**
	 * Draws the whole text in the link color and underlined.
	 */
	public final void setLinkMode(boolean setting) {
		// The text is parsed again because link mode wraps it in a color tag and forces
		// underlining.
		if(linkMode != setting) {
			linkMode = setting;
			String s = text;
			text = null;
			setText(s);
		}
	}

	/**
	 * Sets the underline mode for drawing underlines.
	 */
	public final void setUnderlineStyle(byte mode) {
		// Reparsing is needed because the underline flags and the u tag handling depend on this
		// style; no range check is made here.
		if(underlineStyle != mode) {
			underlineStyle = mode;
			String u = text;
			text = null;
			setText(u);
		}
	}

	/**
	 * Sets the default font to use.
	 */
	public final void setFont(Font newFont) {
		// Null is ignored; otherwise the text is parsed again with the new base font.
		if(newFont != null) {
			baseFont = newFont;
			String s = text;
			text = null;
			setText(s);
		}
	}

	/**
	 * Sets the text to be drawn. The text may contain HTML tags for links, images, font
	 * color and size/style/face changes, alignment and line breaks. Null is ignored.
	 */
	public final void setText(String newText) {
		// Identical text is a no-op, which is why the setters clear text first. Blank text leaves
		// one empty line with no attributes.
		if(newText != null && !newText.equals(text)) {
			text = newText;
			hasFontOverrides = false;
			links = null;
			if(StringUtils.isBlank(newText)) {
				lines = new String[] { "" };
				underlined = null;
				superscripted = null;
				charColors = null;
				charFonts = null;
				charImages = null;
			} else {

				// split at p and br tags
				final String noTabs = (linkMode ? "<FONT COLOR=0F1CAB>" + newText.trim() + "</FONT>" : newText.trim());
				String[] materials = null;
				// Tags are scanned to split the text into paragraphs at br, br/, br /, p and /p;
				// charCount counts the entries made so far.
				int charCount = 0, lastCopy = 0, i = noTabs.indexOf('<', 0), end;
				while(i > -1 && (end = noTabs.indexOf('>', i)) != -1) {
					int pos = i + 1;
					// For a closing tag of more than one character the slash is skipped so its
					// name is checked.
					if(end - pos > 1 && noTabs.charAt(pos) == '/') pos++;
					final char first = noTabs.charAt(pos);
					// br is matched when the name is exactly "br" or followed by a slash: in
					// "<br>" pos is 1 and end 3, in "<br/>" the character after "br" is '/'. Tags
					// like "<b>" are left for the attribute pass.
					if(first != 'p' && first != 'P') {
						char second;
						if((first == 'b' || first == 'B') && pos < end - 1 && ((second = noTabs.charAt(pos + 1)) == 'r' || second == 'R') && (pos == end - 2 || noTabs.charAt(pos + 2) == '/')) { // <br/>, <br />
							(materials = ensureCapacity(materials, charCount))[charCount++] = noTabs.substring(lastCopy, i);
							// The br tag itself is dropped from the paragraph text.
							lastCopy = end + 1;
						}
					} else if(pos == end - 1 || noTabs.charAt(pos + 1) == '/') {
						(materials = ensureCapacity(materials, charCount + 1))[charCount++] = noTabs.substring(lastCopy, i);
						// A p or /p tag adds an empty entry, so "a<p>b" becomes "a", "" and "b";
						// ensureCapacity was asked for one extra slot for it. A p tag with
						// attributes does not split.
						materials[charCount++] = "";
						lastCopy = end + 1;
					}
					i = noTabs.indexOf('<', end + 1);
				}
				// Without break tags the whole trimmed text is one paragraph.
				if(materials == null) materials = new String[] { noTabs };
				else {
					(materials = ensureCapacity(materials, charCount))[charCount++] = noTabs.substring(lastCopy);
					// ensureCapacity grows by 5, so the array is trimmed to the entries used.
					if(charCount < materials.length) {
						final String[] tooMuch = new String[charCount];
						System.arraycopy(materials, 0, tooMuch, 0, charCount);
						materials = tooMuch;
					}
				}

				// body text from materials
				lines = new String[materials.length];
				hasFontOverrides = false;
				// Every matched <...> block is removed to get the plain line; materials keep their
				// tags for the attribute pass. A '<' with no later '>' stays as text.
				for(i = 0; i < lines.length; i++) {
					String current = materials[i];
					int a, b;
					while((a = current.indexOf('<')) != -1 && (b = current.indexOf('>', a + 1)) != -1) current = current.substring(0, a) + current.substring(b + 1);
					lines[i] = current;
				}

				// replace tabs by spaces
				for(i = 0; i < lines.length; i++) for(int tab = lines[i].indexOf('\t'); tab != -1; tab = lines[i].indexOf('\t')) {
					// The tab's column comes from the plain line, but its position in the tagged
					// text is found separately because tags shift it; both get the same number of
					// spaces so the two stay in step.
					final int tabReplacement = materials[i].indexOf('\t');
					// Spaces reach the next multiple of tabSize; a tab at column 3 with size 8
					// becomes 5 spaces.
					int toReplace = tabSize - tab % tabSize;
					StringBuffer sb = new StringBuffer(lines[i]);
					sb.setCharAt(tab, ' ');
					for(int a = 1; a < toReplace; a++) sb.insert(tab, ' ');
					lines[i] = sb.toString();
					sb = new StringBuffer(materials[i]);
					sb.setCharAt(tabReplacement, ' ');
					for(int a = 1; a < toReplace; a++) sb.insert(tabReplacement, ' ');
					materials[i] = sb.toString();
				}
				charFonts = null;
				charColors = null;
				charImages = null;

				// attribute arrays
				textLength = 0;
				// One extra slot per paragraph; lines "ab", "" and "c" give 3 + 1 + 2 = 6.
				for(i = 0; i < lines.length; i++)
					textLength += lines[i].length() + 1; // +1 is for the line break
				underlined = new boolean[textLength];
				superscripted = new boolean[textLength];
				// Link mode or any underline style underlines everything; with style 0 only u tags
				// and links set flags.
				for(i = 0; i < textLength; i++) {
					underlined[i] = linkMode || underlineStyle > 0;
					superscripted[i] = false;
				}

				// set character attributes: init
				int underlineStart = -1, superscriptStart = -1, totalIdx = 0;
				currentFont = baseFont;
				// The values to restore at closing tags: storedFont is only set when empty, so it
				// keeps the font from before the first change, and a close restores that one.
				Font storedFont = null;
				Color storedColor = null;
				// The anchor opened but not yet closed.
				ClickRegions incomeLink = null;
				lineAlign = new byte[lines.length];
				// -1 means no center or div alignment is open; while one is, each paragraph
				// inherits it.
				byte alignHere = -1;

				// set character attributes: build lines
				for(i = 0; i < lines.length; i++) {
					String subX = materials[i];
					// Without an open block alignment the paragraph gets alignMode % 3.
					lineAlign[i] = alignHere == -1 ? (byte) (alignMode % 3) : alignHere;

					// Only a tag at the very start of a paragraph sets alignment, e.g. "<div
					// align=right>" gives code 0.
					if(subX.length() > 1 && subX.charAt(0) == '<' && subX.charAt(1) != '/' && subX.indexOf('>') != -1) {
						String substring = subX.substring(1, subX.indexOf('>')).trim().toLowerCase(StringUtils.getLocale());
						if("center".equals(substring)) {
							lineAlign[i] = 2;
							alignHere = lineAlign[i];
						} else if(substring.startsWith("div align")) {
							substring = substring.substring(substring.indexOf('=') + 1).trim();
							if("left".equals(substring)) {
								lineAlign[i] = 1;
								alignHere = lineAlign[i];
							} else if("center".equals(substring)) {
								lineAlign[i] = 2;
								alignHere = lineAlign[i];
							} else if("right".equals(substring)) {
								lineAlign[i] = 0;
								alignHere = lineAlign[i];
							}
						}
					}

					int a, b;
					// Each tag is handled and then cut from subX, which keeps a a plain-text
					// offset.
					while((a = subX.indexOf('<')) != -1 && (b = subX.indexOf('>', a + 1)) != -1) {// -->will loop until no more <> blocks
						String tagContent = subX.substring(a + 1, b);
						String tag = tagContent.toLowerCase(StringUtils.getLocale());
						int newStyle = -1;

						// font style (bold/italic)
						if("b".equals(tag)) newStyle = currentFont.getStyle() | Font.BOLD;
						else if("/b".equals(tag)) newStyle = currentFont.getStyle() ^ Font.BOLD;
						else if("i".equals(tag)) newStyle = currentFont.getStyle() | Font.ITALIC;
						else if("/i".equals(tag)) newStyle = currentFont.getStyle() ^ Font.ITALIC;

						// underline and superscript
						else if("u".equals(tag) && !linkMode && underlineStyle == 0) {
							// Honored only with no forced underline; the range is marked when /u
							// arrives.
							hasFontOverrides = true;
							underlineStart = totalIdx + a;
						} else if("/u".equals(tag) && !linkMode && underlineStyle == 0) {
							hasFontOverrides = true;
							// Flags run from the opening offset up to but not including the
							// closing one.
							if(underlineStart != -1) for(int x = underlineStart; x < totalIdx + a; x++)
								underlined[x] = true;
							underlineStart = -1;
						} else if("sup".equals(tag)) {
							hasFontOverrides = true;
							// The sup font is three quarters of the current size, e.g. 12 becomes
							// 9.
							superscriptStart = totalIdx + a;
							if(storedFont == null) storedFont = currentFont;
							currentFont = new Font(currentFont.getFamily(), currentFont.getStyle(), currentFont.getSize() * 3 / 4);
							if(charFonts == null) charFonts = new Font[textLength];
							charFonts[totalIdx + a] = currentFont;
						} else if("/sup".equals(tag)) {
							hasFontOverrides = true;
							// The raised range ends at the closing tag; the saved font is restored
							// there.
							if(superscriptStart != -1) for(int x = superscriptStart; x < totalIdx + a; x++)
								superscripted[x] = true;
							superscriptStart = -1;
							if(charFonts != null && storedFont != null) {
								charFonts[totalIdx + a] = storedFont;
								currentFont = storedFont;
								storedFont = null;
							}
						}

						// extract attribute from open tag (color, face/font name and font size)
						else if(tag.startsWith("font ")) {
							// Attributes are read one at a time; color, size and face are handled
							// and any other name ends the parsing of this tag.
							hasFontOverrides = true;
							int valueEnd;
							// The loop runs while an '=' follows the attribute name, cutting past
							// each value's end.
							for(String attributes = tag.substring(5); attributes.length() > 0 && attributes.indexOf('=') > 0; attributes = (valueEnd == -1 ? "" : attributes.substring(valueEnd + 1).trim())) {

								// value, maybe in "
								int start = attributes.indexOf(attributes.substring(attributes.indexOf('=') + 1).trim());
								valueEnd = attributes.indexOf(' ', start);
								int quotes;
								if((quotes = attributes.indexOf('"', start)) != -1 && quotes < valueEnd) {
									valueEnd = attributes.indexOf('"', quotes + 1);
									start++;
								}

								String value = attributes.substring(start, valueEnd == -1 ? attributes.length() : valueEnd);
								// Quotes still around the value are stripped.
								if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') value = value.substring(1, value.length() - 1);
								// An empty value ends the loop after this attribute.
								if(value.length() == 0) {
									attributes = "";
									valueEnd = -1;
								}

								if(attributes.startsWith("color")) {

									// color
									if(charColors == null) charColors = new Color[textLength];
									storedColor = Color.black;
									Object predefined;
									if((predefined = colorNames.get(value)) instanceof Color) charColors[totalIdx + a] = (Color) predefined;
									else try {
										// else try if hex notation can be parsed into a color value
										charColors[totalIdx + a] = new Color(Integer.parseInt((value.charAt(0) == '#' ? value.substring(1) : value), 16));
									} catch(NumberFormatException nfex) {
										charColors[totalIdx + a] = null;
									}
								} else if(attributes.startsWith("size")) {
									final char firstChar = value.charAt(0);
									// A leading + or - counts relative to level 3, a '#' gives an
									// absolute point size: "+1" becomes 4, "-1" becomes 2, "#14"
									// becomes 14. Levels below -3 are clamped, and a result of 0
									// or less, like "-5", leaves the font alone.
									int size = (firstChar == '-' || firstChar == '+' ? 3 : 0);
									boolean absolute = firstChar == '#';
									if(firstChar == '#' || firstChar == '+') value = value.substring(1).trim();

									// font size
									try {
										// A parse failure sets size to 0, which leaves the font
										// unchanged.
										size += Math.max(Integer.parseInt(value), -3);
									} catch(NumberFormatException nfex) {
										size = 0;
									}
									if(size > 0) {
										// Relative levels scale the base font: 1 is 5/6, 2 the
										// base, 3 is 4/3, 4 is 5/3, 5 double, higher triple; base
										// 12 at level 3 gives 16.
										if(!absolute) switch(size) {
											case 0:
												size = baseFont.getSize() * 2 / 3;
												break;
											case 1:
												size = baseFont.getSize() * 5 / 6;
												break;
											case 2:
												size = baseFont.getSize();
												break;
											case 3:
												size = baseFont.getSize() * 4 / 3;
												break;
											case 4:
												size = baseFont.getSize() * 5 / 3;
												break;
											case 5:
												size = baseFont.getSize() * 2;
												break;
											default:
												size = baseFont.getSize() * 3;
										}
										if(storedFont == null) storedFont = currentFont;
										currentFont = new Font(currentFont.getFamily(), currentFont.getStyle(), size);
										if(charFonts == null) charFonts = new Font[textLength];
										charFonts[totalIdx + a] = currentFont;
									}
								} else if(attributes.startsWith("face")) {
									// font name
									if(storedFont == null) storedFont = currentFont;
									currentFont = new Font(value, currentFont.getStyle(), currentFont.getSize());
									if(charFonts == null) charFonts = new Font[textLength];
									charFonts[totalIdx + a] = currentFont;
								} else {
									// Unknown attribute names stop the parsing of this tag.
									break;
								}
							}
						} else if("/font".equals(tag) && (storedFont != null || storedColor != null)) {
							// Saved font and color are put back at the offset of the closing tag.
							if(charFonts != null && storedFont != null) {
								charFonts[totalIdx + a] = storedFont;
								currentFont = storedFont;
								storedFont = null;
							}
							if(charColors != null && storedColor != null) {// set at position of /font
								charColors[totalIdx + a] = storedColor;
								storedColor = null;
							}
						} else if(("/center".equals(tag) && alignHere == 2) || ("/div".equals(tag) && alignHere != -1)) {
							// Closes a center or div alignment so later paragraphs return to the
							// default.
							alignHere = -1;
						}

						// click regions and links
						else if(tag.startsWith("a href")) {
							// The href is read between the first pair of double quotes after "a
							// href", cut from tagContent to keep its case; an id attribute in
							// double quotes is converted with StringUtils.toInt, else -1.
							int quotes = tag.indexOf('"', 6), linkEnd = (quotes > -1 && quotes < tag.length() - 1 ? tag.indexOf('"', quotes + 1) : -1);
							if(linkEnd > quotes) {
								final String href = tagContent.substring(quotes + 1, linkEnd);
								quotes = tag.indexOf(" id=\"", linkEnd + 1);
								linkEnd = (quotes > -1 && quotes < tag.length() - 1 ? tag.indexOf('"', quotes + 5) : -1);
								// The link is created with the tag's text offset, the href as
								// typed and the id.
								incomeLink = new ClickRegions(totalIdx + a, href, linkEnd > quotes ? StringUtils.toInt((Object) tag.substring(quotes + 5, linkEnd)) : -1);
							}
							// Only a non-blank href colors the link; storedColor black is restored
							// at /a.
							if(incomeLink != null && !StringUtils.isBlank(incomeLink.label)) {
								if(charColors == null) charColors = new Color[textLength];
								charColors[totalIdx + a] = linkColor;
								storedColor = Color.black;
							}
						} else if("/a".equals(tag)) {
							if(incomeLink != null) {
								// The end offset is recorded and the link appended in text order;
								// blank-href anchors are still stored and counted but not
								// underlined.
								incomeLink.currentCode = totalIdx + a;
								if(links == null) links = new ClickRegions[] { incomeLink };
								else {
									ClickRegions[] additional = new ClickRegions[links.length + 1];
									System.arraycopy(links, 0, additional, 0, links.length);
									additional[links.length] = incomeLink;
									links = additional;
								}
								if(!StringUtils.isBlank(incomeLink.label)) for(int hyper = incomeLink.code; hyper < incomeLink.currentCode; hyper++)
									underlined[hyper] = true;
								if(charColors != null && storedColor != null) {
									charColors[totalIdx + a] = storedColor;
									storedColor = null;
								}
								incomeLink = null;
							}
						} else if(tag.startsWith("img src=")) {
							// The src after "img src=" is trimmed and unquoted, then looked up in
							// the shared cache; a failed read leaves no image and caches nothing,
							// so the next parse tries again.
							if(charImages == null) charImages = new Image[textLength];
							String name = tagContent.substring(8).trim();
							if(name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') name = name.substring(1, name.length() - 1);
							Object existarello;
							if((existarello = imageCache.get(name)) == null) {
								try {
									charImages[totalIdx + a] = KernResources.decodeImage(StringUtils.readResource(StringUtils.resourcePath(name), name, true));
									imageCache.put(name, charImages[totalIdx + a]);
								} catch(IOException ioex) {
									charImages[totalIdx + a] = null;
								}
							} else charImages[totalIdx + a] = (Image) existarello;
						}

						// set font?
						if(newStyle != -1) {
							// A bold or italic change creates a new font at the tag's offset.
							hasFontOverrides = true;
							currentFont = new Font(currentFont.getFamily(), newStyle, currentFont.getSize());
							if(charFonts == null) charFonts = new Font[textLength];
							charFonts[totalIdx + a] = currentFont;
						}

						// next attribute or cut
						subX = subX.substring(0, a) + subX.substring(b + 1);
					}
					// Advances by the plain length only, matching how offsets were computed above.
					totalIdx += lines[i].length();
				}

				// underline unclosed underlines
				if(underlineStart != -1) for(int x = underlineStart; x < underlined.length; x++)
					underlined[x] = true;
				// An unclosed sup, like an unclosed u, runs to the end of its flag array.
				if(superscriptStart != -1) for(int x = superscriptStart; x < superscripted.length; x++)
					superscripted[x] = true;
			}

			// run size computations
			this.cachedWidth = computeMaxWidth();
			height = computeTotalHeight();
			measuredWidth = computeMaxWidthWithFont();
		}
	}

	/**
	 * Sets the mode to use when the text is too wide (0 to 3); other values are ignored.
	 * Modes 0 and 1 split words that are too long, mode 3 cuts them with an ellipsis.
	 */
	public final void setOverflowMode(byte mode) {
		// No reparse is needed: the mode only matters when paint or getPreferredSize wraps the
		// lines.
		if(mode >= 0 && mode <= 3) overflowMode = mode;
	}

	/**
	 * Important: doesn't clone the Graphics context!
	 */
	public final HtmlTextLayout copy() {
		// clone is shallow; the arrays are copied so in-place changes such as paint clearing link
		// rectangles stay in one instance. Fonts, colors and images are shared, links are copied
		// via their copy method, and lineAlign stays shared until either instance parses again.
		HtmlTextLayout ret;
		try {
			ret = (HtmlTextLayout) clone();
		} catch(CloneNotSupportedException cnsex) {
			throw ExceptionFactory.getInstance().wrapInternal(cnsex);// shouldn't happen
		}
		if(lines != null) {
			ret.lines = new String[lines.length];
			System.arraycopy(lines, 0, ret.lines, 0, lines.length);
		}
		if(charFonts != null) {
			ret.charFonts = new Font[charFonts.length];
			System.arraycopy(charFonts, 0, ret.charFonts, 0, charFonts.length);
		}
		if(charColors != null) {
			ret.charColors = new Color[charColors.length];
			System.arraycopy(charColors, 0, ret.charColors, 0, charColors.length);
		}
		if(charImages != null) {
			ret.charImages = new Image[charImages.length];
			System.arraycopy(charImages, 0, ret.charImages, 0, charImages.length);
		}
		if(underlined != null) {
			ret.underlined = new boolean[underlined.length];
			System.arraycopy(underlined, 0, ret.underlined, 0, underlined.length);
		}
		if(superscripted != null) {
			ret.superscripted = new boolean[superscripted.length];
			System.arraycopy(superscripted, 0, ret.superscripted, 0, superscripted.length);
		}
		if(links != null) {
			ret.links = new ClickRegions[links.length];
			for(int i = 0; i < links.length; i++)
				ret.links[i] = links[i].copy();
		}
		if(lineCharCounts != null) {
			ret.lineCharCounts = new int[lineCharCounts.length];
			System.arraycopy(lineCharCounts, 0, ret.lineCharCounts, 0, lineCharCounts.length);
		}
		return ret;
	}

	/**
	 * The HtmlTextLayout will be unable to be re-used after disposal.
	 */
	public final void dispose() {
		// The Graphics disposed here is whatever paint, measure or setGraphics last stored, which
		// may be a caller's context.
		if(graphics != null) {
			graphics.dispose();
			graphics = null;
		}
		baseFont = null;
		currentFont = null;
		text = null;
		if(lines != null) {
			for(int i = 0; i < lines.length; i++)
				lines[i] = null;
			lines = null;
		}
		if(charFonts != null) {
			for(int i = 0; i < charFonts.length; i++)
				charFonts[i] = null;
			charFonts = null;
		}
		if(charColors != null) {
			for(int i = 0; i < charColors.length; i++)
				charColors[i] = null;
			charColors = null;
		}
		if(charImages != null) {
			for(int i = 0; i < charImages.length; i++)
				charImages[i] = null;
			charImages = null;
		}
		if(links != null) {
			for(int i = 0; i < links.length; i++) {
				if(links[i] != null) {
					links[i].regions = null;
					links[i].label = null;
				}
				links[i] = null;
			}
			links = null;
		}
		underlined = null;
		superscripted = null;
		lineAlign = null;
	}

	/**
	 * Returning true asks for further image updates; nothing is repainted here.
	 */
	public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return true;
	}

	/**
	 * The result always has length greater than index, growing by 5; a null array gives 5 slots.
	 */
	private static String[] ensureCapacity(String[] array, int index) {
		String[] ret;
		if(array == null) ret = new String[5];
		else if(array.length > index) ret = array;
		else {
			ret = new String[array.length + 5];
			System.arraycopy(array, 0, ret, 0, array.length);
		}
		return ret;
	}

	/**
	 * Splits each paragraph to fit maxWidth, breaking after spaces and dashes; words too long are
	 * cut per character in overflow modes 0 and 1 and ellipsized in 2 and 3. lineCharCounts is
	 * filled in parallel; a width of 0 or less returns the paragraphs unwrapped with counts left
	 * at zero.
	 */
	private String[] wrapLines(int maxWidth) {
		final int max = (lines == null ? 0 : lines.length);
		String[] ret;
		if(max == 0) ret = lines;
		else if(maxWidth <= 0) {
			ret = new String[max];
			System.arraycopy(lines, 0, ret, 0, max);
			lineCharCounts = new int[max];
		} else {
			// Every output line holds at least one character, so one slot per character, at least
			// one per paragraph, plus one bounds the count.
			int aout = 1;
			for(int l = 0; l < max; l++)
				aout += Math.max(1, lines[l].length());
			String s[] = new String[aout];
			int len[] = new int[aout], current = 0, thissu = 0;
			// thissu is the paragraph's start offset in the joined text.
			for(int i = 0; i < max; thissu += lines[i++].length()) {
				int a = -1, lastA = 0;
				String candidate = null, rest = lines[i];

				// break at spaces and dashes, handle words longer than the maximum width
				while(lineWidth(rest, thissu + lastA) > maxWidth) {
					// Moves a forward through break points while the text from lastA still fits,
					// giving up after 100 tries with a log message; a space inside a superscript
					// is skipped once.
					int attempt = 0;
					int last;
					do {
						attempt++;
						last = a;
						if((a = lines[i].indexOf(' ', last + 1)) > -1 && superscripted[thissu + a]) a = lines[i].indexOf(' ', a + 1); // avoid wrapping at superscripts

						// try dash
						int b = lines[i].indexOf('-', last + 1);
						// A dash breaks after itself, so "well-known" breaks at 5 and "well-"
						// keeps the dash.
						if(b > -1 && (a == -1 || b < a)) a = b + 1;
					} while(attempt <= 100 && a != -1 && lineWidth(lines[i].substring(lastA, a), thissu + lastA) <= maxWidth);
					if(attempt > 100) {
						Logger2.getInstance().logMessage("Endless loop while cutting " + lines[i] + " for width " + maxWidth, 6);
					} else if(attempt > 1) a = last;
					// No break point remains, so the rest is handled after the loop.
					if(a == -1) break;
					candidate = lines[i].substring(lastA, a);
					rest = lines[i].substring(a);
					// A piece still too wide on its own is cut per character or ellipsized, and
					// lastA moves past it.
					if(lineWidth(candidate, thissu + lastA) > maxWidth) {

						// word too long
						if(overflowMode > 1) {
							len[current] = (last == -1 ? a : last) - lastA;
							s[current] = ellipsize(lines[i].substring(lastA, lastA + len[current]), maxWidth, thissu + lastA);
							current++;
						} else {
							final String[] splitted = wrapText(lines[i].substring(lastA, (last == -1 ? a : last)), maxWidth, thissu + lastA);
							for(int b = 0; b < splitted.length; b++) {
								s[current] = splitted[b];
								len[current] = s[current].length();
								current++;
							}
						}
						lastA = (last == -1 ? a : last);
						candidate = (last == -1 ? null : lines[i].substring(last, a));
					}
				}
				if(candidate != null) {

					// draw remains of original candidate
					if(overflowMode > 1) {
						len[current] = candidate.length();
						s[current] = ellipsize(candidate, maxWidth, thissu + lastA);
						current++;
					} else {
						final String[] splitted = wrapText(candidate, maxWidth, thissu + lastA);
						for(int b = 0; b < splitted.length; b++) {
							s[current] = splitted[b];
							len[current] = s[current].length();
							current++;
						}
					}
				}

				// draw rest of the line, including '-' and ' '
				if(overflowMode > 1) {
					// The remainder, with its space or dash, is emitted last.
					len[current] = rest.length();
					s[current] = ellipsize(rest, maxWidth, thissu + (a == -1 ? 0 : a));
					current++;
				} else {
					final String[] nextLines = wrapText(rest, maxWidth, thissu + (a == -1 ? 0 : a));
					for(int b = 0; b < nextLines.length; b++) {
						s[current] = nextLines[b];
						len[current] = s[current].length();
						current++;
					}
				}
			}
			// Both results are trimmed to the lines actually produced so their lengths match.
			ret = new String[current];
			System.arraycopy(s, 0, ret, 0, current);// must return a trimmed array, like lineCharCounts
			lineCharCounts = new int[current];
			System.arraycopy(len, 0, lineCharCounts, 0, current);
		}
		return ret;
	}

	private String[] wrapText(String str, int maxWidth, int origin) {
		String[] ret;
		if(lineWidth(str, origin) > maxWidth) {

			// wrap first line
			String rest = str;
			// Each piece holds at least one character, so the character count bounds the number of
			// pieces.
			String[] split = new String[str.length()];
			int one = 0;
			for(int j = 0, rtlOff = origin, wrapped = origin; j < rest.length(); j++) {
				// Under 3 characters or already fitting, the rest is kept whole. With room for 4
				// characters, "abcdefghij" gives "abcd", "efgh" and "ij".
				if(rest.length() < 3 || lineWidth(rest, wrapped) <= maxWidth) {
					split[one++] = rest;
					break;
				}
				// The first prefix that is too wide is cut before its last character, keeping at
				// least one character; j restarts on the remainder.
				if(lineWidth(rest.substring(0, j + 1), wrapped) > maxWidth) {

					// draw cropped line when max width is reached for the first time
					split[one++] = rest.substring(0, (j == 0 ? 1 : j));
					rest = rest.substring(j == 0 ? 1 : j);
					wrapped = rtlOff + j + 1;
					j = -1;
				}
			}
			ret = new String[one];
			System.arraycopy(split, 0, ret, 0, one);
		} else ret = new String[] { str };
		return ret;
	}

	/**
	 * Widest unwrapped paragraph, measured in the fonts active across the text.
	 */
	private int computeMaxWidth() {
		int thissu = 0, origin = 0;
		currentFont = baseFont;
		for(int i = 0; i < lines.length; origin += lines[i].length(), i++)
			thissu = Math.max(thissu, lineWidth(lines[i], origin));
		return thissu;
	}

	/**
	 * Sum of the unwrapped paragraph heights; currentFont is reset before and after the walk.
	 */
	private int computeTotalHeight() {
		int acc = 0, origin = 0;
		currentFont = baseFont;
		for(int i = 0; i < lines.length; origin += lines[i].length(), i++)
			acc += lineHeight(lines[i], origin);
		currentFont = baseFont;
		return acc;
	}

	/**
	 * Same walk as computeMaxWidth, but leaves currentFont reset to baseFont afterwards.
	 */
	private int computeMaxWidthWithFont() {
		int newWidth = 0, origin = 0;
		currentFont = baseFont;
		for(int i = 0; i < lines.length; origin += lines[i].length(), i++)
			newWidth = Math.max(newWidth, lineWidth(lines[i], origin));
		currentFont = baseFont;
		return newWidth;
	}

	/**
	 * Takes the tallest font in effect across the line: it starts with currentFont carried from
	 * earlier lines, takes the height before each font change and ends with the last font, which
	 * stays in currentFont for the next line. charFonts is only scanned when font overrides were
	 * seen.
	 */
	private int lineHeight(String line, int origin) {
		int ret = 0;
		if(graphics != null) {
			int prevSearch = 0;
			int lineHeight = graphics.getFontMetrics(currentFont).getHeight();
			for(int f = (!hasFontOverrides || charFonts == null ? 0 : line.length()), r = 0; r < f; r++) {
				Font g;
				if(r + origin < charFonts.length && (g = charFonts[r + origin]) != null) {
					if(prevSearch != r) {
						prevSearch = r;
						lineHeight = Math.max(lineHeight, graphics.getFontMetrics(currentFont).getHeight());
					}
					currentFont = g;
				}
			}
			ret = Math.max(lineHeight, graphics.getFontMetrics(currentFont).getHeight());
		}
		return ret;
	}

	/**
	 * Adds the widths of any images in the range to the text width, measured segment by segment
	 * with the font active in each, and leaves currentFont on the line's last font.
	 */
	private int lineWidth(String line, int origin) {
		int accumulated = 0;
		if(graphics != null) {

			// image widths
			if(charImages != null) for(int rtl = origin; rtl < origin + line.length(); rtl++)
				if(rtl < charImages.length && charImages[rtl] != null) accumulated += charImages[rtl].getWidth(null);

			// text width, segment by segment
			int prevSearch = 0;
			for(int r = 0; r < line.length(); r++) {
				Font g;
				if(charFonts != null && r + origin < charFonts.length && (g = charFonts[r + origin]) != null) {
					if(prevSearch != r) {
						accumulated += graphics.getFontMetrics(currentFont).stringWidth(line.substring(prevSearch, r));
						prevSearch = r;
					}
					currentFont = g;
				}
			}

			if(line.length() == 1) accumulated += graphics.getFontMetrics(currentFont).stringWidth(line);
			else accumulated += graphics.getFontMetrics(currentFont).stringWidth(line.substring(prevSearch));
		}
		return accumulated;
	}

	/**
	 * Counts the leading spaces if the mode is left aligned.
	 */
	private int leadingSpaces(String str) {
		// Only left-aligned modes (1, 4, 7) count spaces; others return 0.
		int firstText = 0;
		if(alignMode % 3 == 1 && str != null) while(str.length() > firstText && str.charAt(firstText) == ' ')
			firstText++;
		return firstText;
	}

	/**
	 * Acts only in overflow mode 3, with a Graphics, more than three visible characters and too
	 * wide a line. With max 50, "..." 10 wide and characters 8 wide, the first failing prefix is 6
	 * characters (48 + 10), so 5 are kept plus "...".
	 */
	private String ellipsize(String line, int maxWidth, int origin) {
		final String original = line;
		final int firstText = leadingSpaces(line);
		// cut with "..." if too wide
		if(overflowMode == 3 && graphics != null && line.length() > 3 + firstText && lineWidth(line.substring(firstText), origin) > maxWidth) {
			currentFont = baseFont;
			final int lineEnd = graphics.getFontMetrics(currentFont).stringWidth("...");
			for(int a = 1 + firstText; a < line.length(); a++)
				if(lineWidth(line.substring(firstText, a), origin) + lineEnd > maxWidth) {
					return line.substring(0, a - 1) + "...";
				}
			return original;
		}
		return original;
	}


	static {
		// Keys are lowercase to match values read from lowercased tags.
		colorNames.put("black", Color.black);
		colorNames.put("blue", Color.blue);
		colorNames.put("green", Color.green);
		colorNames.put("red", Color.red);
		colorNames.put("yellow", Color.yellow);
		colorNames.put("white", Color.white);
	}
}
