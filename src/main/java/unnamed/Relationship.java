/*
 * Joins a start and an end component with a connector glued to numbered sides 1 to 12, where the
 * side modulo 4 gives the direction the line leaves in: 1 right, 2 up, 3 left, 0 down. updateRoute
 * reads both glue points and, when they moved or a setter set dirty, routeLine builds an
 * orthogonal polyline into points. It then places a caption area along the longest straight run,
 * shifts everything to local coordinates and hands shapes, polygons, glue points and bounds to
 * peer. Line styles -1 and -2 instead draw a short stub with a crossbar off the start side.
 * setLocation reroutes while one end is dragged.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

public final class Relationship extends StyledComponent {
	/**
	 * When true, the route stops at the end lead point and the end glue point itself is not
	 * appended.
	 */
	private boolean openEnd;
	/**
	 * Flips every detour the router makes around the rectangles: below or right of both instead of
	 * above or left.
	 */
	private boolean reversed;
	/**
	 * Kept in 1..20 by setArrowSize; scaled by dv before the polyline shapes are built, half the
	 * crossbar width in the stub, and three times it is the least length of the end lead.
	 */
	private byte arrowSize;
	/**
	 * Padding added around the route's bounding box, half of it on each side.
	 */
	private byte margin;
	private byte spacing;
	/**
	 * A positive gap pushes both end points outward along their side directions before routing; a
	 * negative gap is applied only by the stub branch.
	 */
	private byte lineGap;
	/**
	 * -1 and -2 select the stub branch of routeLine (-2 puts the crossbar and caption on the other
	 * side); 0 and 1 route a polyline and are passed on to createPolylineShapes.
	 */
	public byte lineStyle;
	private byte baseSize;
	/**
	 * Length of the straight lead leaving each glue point before the first bend, and the stub
	 * length in the stub styles.
	 */
	public byte lineLength;
	public byte fromSide;
	public byte toSide;
	private Color startColor, endColor;
	public StyledComponent endElement;
	public StyledComponent startElement;
	/**
	 * Only value 0 makes routeLine compute a caption area; nothing shown changes it from 0.
	 */
	private int mode;
	/**
	 * Glue positions used by the last route, in display coordinates; updateRoute compares against
	 * them to skip rerouting.
	 */
	private transient Point startPoint;
	private transient Point endPoint;
	/**
	 * Point buffer of 20 slots, cleared at the start of each route, so the points of a route are
	 * followed by nulls.
	 */
	private transient Point[] points;
	/**
	 * Null means the arrowheads built by createPolylineShapes are used; a non-null polygon is
	 * drawn in their place.
	 */
	public transient Polygon arrowHead;

	/**
	 * Rejects a null element and any side outside 1..12 with InstantiationException, then sets the
	 * defaults. The first route needs dirty set, since startPoint and endPoint start out null.
	 */
	public Relationship(final StyledComponent startFrom, final StyledComponent endTo, final byte startSide, final byte endSide, final Font font) throws InstantiationException {
		super(Color.black, font);
		if (startFrom == null || endTo == null) {
			throw new InstantiationException(KernResources.getProperty("tabExc022"));
		}
		if (startSide < 1 || startSide > 12 || endSide < 1 || endSide > 12) {
			throw new InstantiationException(KernResources.getPropertyOrDefault("tabExc006", KernResources.formatIntArray(new int[]{startSide, endSide})));
		}
		openEnd = false;
		reversed = false;
		arrowSize = 3;
		margin = 10;
		spacing = 1;
		baseSize = 3;
		lineStyle = 0;
		lineLength = 20;
		lineGap = 0;
		fromSide = startSide;
		toSide = endSide;
		startColor = null;
		endColor = null;
		mode = 0;
		endElement = endTo;
		startElement = startFrom;
		startPoint = endPoint = null;
		points = new Point[20];
		arrowHead = null;
		peer.drawBackdrop = false;
	}
	final public StyledComponent getEndElement() {
		return endElement;
	}
	final public StyledComponent getStartElement() {
		return startElement;
	}
	final public byte getLineStyle() {
		return lineStyle;
	}
	final public void setLineStyle2(final byte lStyle) {
		// Accepts only 0, 1, -1 and -2; other values and the current value leave the style and
		// dirty unchanged.
		if (((lStyle >= 0 && lStyle <= 1) || lStyle == -2 || lStyle == -1) && lStyle != lineStyle) {
			lineStyle = lStyle;
			dirty = true;
		}
	}
	final public void setArrowSize(final byte size) {
		// Sizes outside 1..20 are silently ignored.
		if (size > 0 && size <= 20 && size != arrowSize) {
			arrowSize = size;
			dirty = true;
		}
	}
	final public void setLineLength(final byte length) {
		// Any byte is accepted here, including zero and negative values.
		if (length != lineLength) {
			lineLength = length;
			dirty = true;
		}
	}
	final public byte getFromSide() {
		return fromSide;
	}
	final public void setFromSide(final byte side) {
		// Same 1..12 range the constructor enforces; out-of-range sides are ignored, not thrown.
		if (side > 0 && side < 13 && side != fromSide) {
			fromSide = side;
			dirty = true;
		}
	}
	final public byte getToSide() {
		return toSide;
	}
	final public void setToSide(final byte side) {
		if (side > 0 && side < 13 && side != toSide) {
			toSide = side;
			dirty = true;
		}
	}
	final public void setStartColor(final Color color) {
		startColor = color;
		// The start colour is also handed to peer as its selected colour.
		peer.selectedColor = startColor;
		dirty = true;
	}
	final public void setEndColor(final Color color) {
		endColor = color;
		// The end colour is also handed to peer as its hover colour.
		peer.hoverColor = endColor;
		dirty = true;
	}
	final public void setLineGap(final byte space) {
		if (lineGap != space) {
			lineGap = space;
			dirty = true;
		}
	}
	final public void setSpacing(final byte space) {
		if (spacing != space) {
			spacing = space;
			dirty = true;
		}
	}
	final public void setMargin(final byte space) {
		if (margin != space) {
			margin = space;
			dirty = true;
		}
	}
	final public void setArrowHead(final boolean arrow) {
		// The flag is inverted into the field: true stores null so the generated arrowheads are
		// used, false stores an empty polygon so none are drawn.
		arrowHead = (arrow) ? null : new Polygon(new int[0], new int[0], 0);
		dirty = true;
	}
	/**
	 * Copies the styling and both sides but not the two elements, mode or arrowHead, then lets the
	 * superclass share its own state. It does not set dirty itself.
	 */
	final public void copyFrom(final Relationship element) {
		if (element == null) {
			return;
		}
		openEnd = element.openEnd;
		reversed = element.reversed;
		arrowSize = element.arrowSize;
		margin = element.margin;
		lineGap = element.lineGap;
		baseSize = element.baseSize;
		lineStyle = element.lineStyle;
		spacing = element.spacing;
		lineLength = element.lineLength;
		fromSide = element.fromSide;
		toSide = element.toSide;
		startColor = element.startColor;
		endColor = element.endColor;
		shareFrom(element);
	}
	final public byte adjustLength() {
		// Sides of different parity mean one horizontal and one vertical side, so the route is an
		// L and its leads must fit inside the box spanned by the two glue points.
		if (fromSide % 2 != toSide % 2 && peer.isVisible()) {
			final Point startConnect = startElement.peer.getGluePoint(fromSide);
			final Point endConnect = endElement.peer.getGluePoint(toSide);
			final int length1 = Math.abs(endConnect.x - startConnect.x);
			final int length2 = Math.abs(endConnect.y - startConnect.y);
			Rectangle bounds = new Rectangle(Math.min(startConnect.x, endConnect.x), Math.min(startConnect.y, endConnect.y),
					length1, length2);
			if (!(startElement.peer.intersectsRect(bounds) && endElement.peer.intersectsRect(bounds))) {
				// Shrinks but never grows the lead. Example: a 50 by 10 box with lineGap 0 and
				// displayMode 1 gives min(20, 10 - 0 - 1) = 9.
				setLineLength((byte) Math.min(lineLength, Math.min(length1, length2) - lineGap - ((int) displayMode + 1) / 2));
			}
		}
		return lineLength;
	}
	final public void updateRoute() {
		final TableObject startTable = startElement.peer;
		final TableObject endTable = endElement.peer;
		// A hidden or missing end hides the connector without rerouting.
		if (startTable == null || !startTable.isVisible() || endTable == null || !endTable.isVisible()) {
			peer.setVisible(false);
			return;
		}
		final Point start = startTable.getGluePoint(fromSide);
		final Point end = endTable.getGluePoint(toSide);
		// Unchanged glue points and no pending change only re-show the existing shapes.
		if (!dirty && startPoint.x == start.x && startPoint.y == start.y && endPoint.x == end.x && endPoint.y == end.y) {
			peer.setVisible(true);
			return;
		}
		startPoint = start;
		endPoint = end;
		// Copies are passed because routeLine moves its start and end in place (line gap, shift to
		// local coordinates), while the cached points must stay in display coordinates for the
		// next comparison.
		routeLine(startElement.peer, endElement.peer, new Point(startPoint), new Point(endPoint));
	}
	/**
	 * Builds the route as start, start lead, the bends, end lead (reference1) and end. It then
	 * computes the caption area and bounds, and installs the shapes on peer. A null table, used
	 * while dragging, counts as a 1 by 1 rectangle at that point with zero glue length.
	 */
	private void routeLine(final TableObject startTable, final TableObject endTable, final Point start, final Point end) {
		for (int i = 0; i < points.length; i++) {
			points[i] = null;
		}
		byte startPos = fromSide;
		// Taken before the shape-type adjustment below, which only changes the side number passed
		// on for glue length and shapes, since 4 and 12 give the same direction modulo 4.
		int startSide = startPos % 4;
		// side 4 of a shape of type 20 is handled as side 12
		if (startPos == 4 && startElement instanceof ImageShape && ((ImageShape) startElement).shapeType == 20) {
			startPos = 12;
		}
		byte endPos = toSide;
		if (endPos == 4 && endElement instanceof ImageShape && ((ImageShape) endElement).shapeType == 20) {
			endPos = 12;
		}
		final int endSide = endPos % 4;
		if (lineGap > 0) {
			switch (startSide) {
			case 1:
				start.x += lineGap;
				break;
			case 2:
				start.y -= lineGap;
				break;
			case 3:
				start.x -= lineGap;
				break;
			default:
				start.y += lineGap;
				break;
			}
			switch (endSide) {
			case 1:
				end.x += lineGap;
				break;
			case 2:
				end.y -= lineGap;
				break;
			case 3:
				end.x -= lineGap;
				break;
			default:
				end.y += lineGap;
				break;
			}
		}
		if (lineStyle != -1 && lineStyle != -2) {
			boolean handled = false;
			Point end2 = null;
			Point reference1 = null;
			final Rectangle startRect = (startTable == null) ? new Rectangle(start.x, start.y, 1, 1) : startTable.getDisplayBounds();
			final Rectangle endRect = (endTable == null) ? new Rectangle(end.x, end.y, 1, 1) : endTable.getDisplayBounds();
			// The sides face each other, like a bottom side and a top side, and the end lies in
			// the direction the start faces. A Z route through the midpoint is then enough.
			if (startSide == (endPos + 2) % 4) {
				if ((startSide == 0 && end.y > start.y) || (startSide == 2 && end.y < start.y)) {
					final int side1 = startRect.y + ((endRect.y < startRect.y) ? 0 : startRect.height);
					final int side2 = endRect.y + ((endRect.y < startRect.y) ? endRect.height : 0);
					// Example: start facing down at (10,0) with its rectangle's bottom at 0, end
					// facing up at (50,100) with its top at 100. The edges are 100 apart, at least
					// lineLength 20, so the bends are (10,50) and (50,50).
					if (start.x == end.x || Math.min(side1, side2) + lineLength <= Math.max(side1, side2)) {
						end2 = new Point(start.x, (start.y + end.y) / 2);
						reference1 = new Point(end.x, end2.y);
						handled = true;
					}
				} else if ((startSide == 3 && end.x < start.x) || (startSide == 1 && end.x > start.x)) {
					final int side1 = startRect.x + ((endRect.x < startRect.x) ? 0 : startRect.width);
					final int side2 = endRect.x + ((endRect.x < startRect.x) ? endRect.width : 0);
					if (start.y == end.y || Math.min(side1, side2) + lineLength <= Math.max(side1, side2)) {
						end2 = new Point((start.x + end.x) / 2, start.y);
						reference1 = new Point(end2.x, end.y);
						handled = true;
					}
				}
			}
			int lineOffset = lineLength + ((startTable == null) ? 0 : startTable.getGlueLength(startPos));
			int startPointCount = 2;
			if (!handled) {
				switch (startSide) {
				case 1:
					end2 = new Point(start.x + lineOffset, start.y);
					break;
				case 2:
					end2 = new Point(start.x, start.y - lineOffset);
					break;
				case 3:
					end2 = new Point(start.x - lineOffset, start.y);
					break;
				default:
					end2 = new Point(start.x, start.y + lineOffset);
					break;
				}
				// The end lead is at least three arrow sizes long so the arrowhead fits on a
				// straight piece.
				lineOffset = Math.max(lineLength + ((endTable == null) ? 0 : endTable.getGlueLength(endPos)), 3 * arrowSize);
				switch (endSide) {
				case 1:
					reference1 = new Point(end.x + lineOffset, end.y);
					break;
				case 2:
					reference1 = new Point(end.x, end.y - lineOffset);
					break;
				case 3:
					reference1 = new Point(end.x - lineOffset, end.y);
					break;
				default:
					reference1 = new Point(end.x, end.y + lineOffset);
					break;
				}
				// Facing sides too close for the Z route get a middle detour. The two bends
				// halfway between the leads make a four-point start.
				if (startSide == (endPos + 2) % 4) {
					if ((startSide == 0 && end.y > start.y) || (startSide == 2 && end.y < start.y)) {
						points[2] = new Point((end2.x + reference1.x) / 2, end2.y);
						points[3] = new Point((end2.x + reference1.x) / 2, reference1.y);
						startPointCount = 4;
						handled = true;
					} else if ((startSide == 3 && end.x < start.x) || (startSide == 1 && end.x > start.x)) {
						points[2] = new Point(end2.x, (end2.y + reference1.y) / 2);
						points[3] = new Point(reference1.x, (end2.y + reference1.y) / 2);
						startPointCount = 4;
						handled = true;
					}
				}
			}
			points[0] = start;
			points[1] = end2;
			// Glue points 1 to 4 of the connector peer take the start, the start lead, the end
			// lead and the end, still in display coordinates.
			peer.setGluePoint(1, start.x, start.y, false);
			peer.setGluePoint(2, end2.x, end2.y, false);
			peer.setGluePoint(3, reference1.x, reference1.y, false);
			peer.setGluePoint(4, end.x, end.y, false);
			Point end3 = null;
			// Chooses one extra corner from the start lead. If the end lead lies level with the
			// start rectangle's upper half, the route turns around the rectangle, and startSide is
			// switched to the direction of that turn for the loop below.
			if (!handled) {
				if (startSide == 1) {
					if (startRect.y + startRect.height / 2 >= reference1.y && startRect.y <= reference1.y) {
						if (endSide == 3 && end2.x < reference1.x) {
							end3 = new Point(end2.x, reference1.y);
							handled = true;
						} else {
							startSide = 2;
							if ((reference1.y <= end2.y && !reversed) || reference1.y > end2.y && reversed) {
								end3 = new Point(end2.x, startRect.y + startRect.height + lineOffset);
							} else {
								end3 = new Point(end2.x, startRect.y - lineOffset);
							}
						}
					} else if (reference1.x > end2.x) {
						end3 = new Point(reference1.x, end2.y);
					}
				} else if (startSide == 2) {
					if (startRect.x + startRect.width / 2 >= reference1.x && startRect.x <= reference1.x) {
						if (endSide == 0 && end2.y > reference1.y) {
							end3 = new Point(reference1.x, end2.y);
							handled = true;
						} else {
							startSide = 1;
							if ((reference1.x > end2.x && reversed) || reference1.x <= end2.x && !reversed) {
								end3 = new Point(startRect.x + startRect.width + lineOffset, end2.y);
							} else {
								end3 = new Point(startRect.x - lineOffset, end2.y);
							}
						}
					} else if (reference1.y < end2.y) {
						end3 = new Point(end2.x, reference1.y);
					}
				} else if (startSide == 3) {
					if (startRect.y + startRect.height / 2 >= reference1.y && startRect.y <= reference1.y) {
						if (endSide == 1 && end2.x > reference1.x) {
							end3 = new Point(end2.x, reference1.y);
							handled = true;
						} else {
							startSide = 2;
							if ((reference1.y > end2.y && reversed) || reference1.y <= end2.y && !reversed) {
								end3 = new Point(end2.x, startRect.y + startRect.height + lineOffset);
							} else {
								end3 = new Point(end2.x, startRect.y - lineOffset);
							}
						}
					} else if (reference1.x < end2.x) {
						end3 = new Point(reference1.x, end2.y);
					}
				} else if (endSide == 2 && end2.y < reference1.y) {
					end3 = new Point(reference1.x, end2.y);
					handled = true;
				} else if ((endSide == 1 && end2.x > reference1.x) || (endSide == 3 && end2.x < reference1.x)) {
					end3 = new Point(end2.x, reference1.y);
				} else if ((endSide == 1 && end2.x <= reference1.x) || (endSide == 3 && end2.x >= reference1.x)) {
					startSide = (endSide + 2) % 4;
					end3 = new Point(reference1.x, end2.y);
				} else if (startRect.x + startRect.width / 2 < reference1.x && startRect.x <= reference1.x) {
					startSide = 1;
					if ((reference1.x > end2.x && reversed) || reference1.x <= end2.x && !reversed) {
						end3 = new Point(startRect.x + startRect.width + lineOffset, end2.y);
					} else {
						end3 = new Point(startRect.x - lineOffset, end2.y);
					}
				} else if (end2.y > reference1.y) {
					end3 = new Point(end2.x, reference1.y);
				}
			}
			if (end3 != null) {
				points[startPointCount++] = end3;
				end2 = end3;
			}
			// From here startSide means only the direction of the last segment: 1 horizontal,
			// anything else vertical.
			if (startSide > 2) {
				startSide -= 2;
			}
			// alternate vertical and horizontal segments until the end lead point is reached
			int t = points.length;
			// Each pass adds a segment at right angles to the previous one. If reference1 is
			// already level with it, the segment detours past both rectangles instead. If the new
			// segment would run along the end table, the previous horizontal or vertical segment
			// is stretched past the end rectangle instead of adding a point, and the direction
			// stays.
			while (!handled) {
				boolean reference3 = false;
				Point endPoint2;
				if (startSide == 1) {
					startSide = 0;
					if (reference1.y == end2.y) {
						endPoint2 = new Point(end2.x, (reversed) ? (Math.max(startRect.y + startRect.height, endRect.y + endRect.height) + lineOffset) : (Math.min(startRect.y, endRect.y) - lineOffset));
					} else {
						endPoint2 = new Point(end2.x, reference1.y);
						if ((endTable == null && endRect.x == endPoint2.x) || (endTable != null && endTable.isPointOnLine(endPoint2, end2.y - endPoint2.y, true))) {
							reference3 = true;
							startSide = 1;
							if (end2.x - points[startPointCount - 1].x > 0 && reversed || (!reversed && end2.x - points[startPointCount - 1].x <= 0)) {
								endPoint2 = new Point(endRect.x - lineOffset, end2.y);
							} else {
								endPoint2 = new Point(endRect.x + endRect.width + lineOffset, end2.y);
							}
						}
					}
				} else {
					startSide = 1;
					if (reference1.x == end2.x) {
						endPoint2 = new Point((reversed) ? (Math.max(startRect.x + startRect.width, endRect.x + endRect.width) + lineOffset) : (Math.min(startRect.x, endRect.x) - lineOffset), end2.y);
					} else {
						endPoint2 = new Point(reference1.x, end2.y);
						if ((endTable == null && endRect.y == endPoint2.y) || (endTable != null && endTable.isPointOnLine(endPoint2, end2.x - endPoint2.x, false))) {
							reference3 = true;
							startSide = 0;
							if (end2.y - points[startPointCount - 1].y > 0 && reversed || (!reversed && end2.y - points[startPointCount - 1].y <= 0)) {
								endPoint2 = new Point(end2.x, endRect.y - lineOffset);
							} else {
								endPoint2 = new Point(end2.x, endRect.y + endRect.height + lineOffset);
							}
						}
					}
				}
				// Stops after as many passes as the buffer has slots, logs the points so far and
				// finishes the route at reference1 anyway.
				if (--t == 0) {
					handled = true;
					Logger2.getInstance().logMessage("Unexpected reach of Maximum-Line-Point-Count\nFollowing Points are already in the Points-Array : ", 4);
					for (int i = 0; i < startPointCount; ++i) {
						Logger2.getInstance().logMessage(String.valueOf(points[i]), 4);
					}
					Logger2.getInstance().logMessage("Following point has to reached : " + reference1, 4);
				} else if (endPoint2.x == reference1.x && endPoint2.y == reference1.y) {
					handled = true;
				} else {
					end2 = endPoint2;
					if (reference3) {
						points[startPointCount - 1] = endPoint2;
					} else {
						points[startPointCount++] = endPoint2;
					}
				}
			}
			points[startPointCount++] = reference1;
			if (!openEnd) {
				points[startPointCount++] = end;
			}
			int maxX = 0;
			int maxY = 0;
			// maxX and maxY start at 0, so the box found here always reaches at least to 0.
			for (int i = 0; i < startPointCount; ++i) {
				final Point point = points[i];
				maxY = Math.max(maxY, point.y);
				maxX = Math.max(maxX, point.x);
			}
			int minY = maxY;
			int minX = maxX;
			for (int i = 0; i < startPointCount; ++i) {
				final Point point = points[i];
				minY = Math.min(minY, point.y);
				minX = Math.min(minX, point.x);
			}
			Rectangle clip = null;
			if (mode == 0) {
				// place the caption area along the longest straight run of the line
				int index = 0;
				int longest = 0;
				int last = 0;
				// Uses Manhattan length, which is the true length because all segments are
				// axis-aligned.
				for (int i = 1; i < points.length && points[i] != null; ++i) {
					final int temp;
					if ((temp = Math.abs(points[i - 1].x - points[i].x) + Math.abs(points[i - 1].y - points[i].y)) > longest) {
						longest = temp;
						index = i - 1;
					}
					last = i;
				}
				int x = points[index].x;
				int toX = points[index + 1].x;
				int y = points[index].y;
				int toY = points[index + 1].y;
				// Widens the longest segment to the whole straight run by merging neighbours on
				// the same x (vertical) or same y (horizontal).
				if (x == toX) {
					while (index > 0 && x == points[index - 1].x) {
						--index;
						y = points[index].y;
					}
					while (index + 1 < last && x == points[index + 1].x) {
						++index;
						toY = points[index + 1].y;
					}
				} else {
					while (index > 0 && y == points[index - 1].y) {
						--index;
						x = points[index].x;
					}
					while (index + 1 < last && y == points[index + 1].y) {
						++index;
						toX = points[index + 1].x;
					}
				}
				if (x == toX) {
					clip = new Rectangle(x, Math.min(y, toY), 0, Math.abs(y - toY));
					final Dimension size1 = peer.computeSize(clip.height, 2);
					// The caption goes on the outer side of the run, right of a vertical run in
					// the right half of the box and left otherwise, and the box grows to hold it.
					if (x > (minX + maxX) / 2) {
						clip.x += size1.height - 8;
						maxX = Math.max(maxX, clip.x + size1.height);
					} else {
						clip.x = Math.max(0, 5 + clip.x - size1.height);
						minX = Math.min(minX, clip.x);
					}
					clip.width = -size1.height;
				} else {
					clip = new Rectangle(Math.min(x, toX), y, Math.abs(x - toX), 0);
					final Dimension size2 = peer.computeSize(clip.width, 2);
					// A horizontal run in the lower half gets its caption below, otherwise above,
					// and the box grows the same way.
					if (y > (minY + maxY) / 2) {
						clip.y += size2.height - 8;
						maxY = Math.max(maxY, clip.y + size2.height);
					} else {
						clip.y = Math.max(0, 5 + clip.y - size2.height);
						minY = Math.min(minY, clip.y);
					}
					clip.height = size2.height;
				}
			}
			for (int i = 0; i < startPointCount; ++i) {
				final Point point = points[i];
				// Moves every point into peer-local coordinates, so the box's top-left corner
				// lands at (5,5).
				point.x -= minX - 5;
				point.y -= minY - 5;
			}
			if (clip != null) {
				clip.x -= minX;
				clip.y -= minY;
			}
			final double dv;
			// Arrow and base sizes scale with the square root of displayMode, so 4 doubles them;
			// the result is cast to byte.
			dv = ((displayMode == 1) ? 1.0 : Math.sqrt(displayMode));
			final Rectangle bounds = new Rectangle(minX - margin / 2, minY - margin / 2, maxX - minX + margin + 1, maxY - minY + margin + 1);
			final Shape[] shape2 = GuiPlatform.getInstance().createPolylineShapes(points, startPos, endPos, (byte) (dv * arrowSize), (byte) (dv * baseSize), lineStyle, spacing, margin, displayMode, layer);
			// Items 3 and 4 of the shape array are the generated arrowheads, 2 the highlight and 0
			// and 1 the line shapes.
			if (arrowHead == null) {
				peer.setPolygons((Polygon) shape2[3], (Polygon) shape2[4]);
			} else {
				peer.setPolygons(null, arrowHead);
			}
			peer.highlightShape = shape2[2];
			peer.setShapes(shape2[0], shape2[1], bounds);
			if (layer > 0) {
				// 3D state is set up only when the shape count is not already one, then refreshed
				// on each route.
				if (peer.getShapeCount() != 1) {
					peer.init3D(1, outline, shadow);
				}
				peer.setShape3D(shape2[1], 0);
			}
			peer.clipArea = clip;
		} else {
			// Stub branch: a straight stub of lineLength leaves the start side, with a crossbar
			// from reference1 to reference2 two arrow sizes wide around its tip.
			final Point stubEnd = new Point(start);
			final int sign = (lineStyle == -2) ? -lineLength : lineLength;
			// A positive gap has already moved start above, so only the rest is applied here.
			final int stubGap = (lineGap > 0) ? 0 : lineGap;
			final Point reference1;
			final Point reference2;
			int maxX;
			int maxY;
			int minX;
			int minY;
			// For horizontal sides the crossbar is moved off the stub by sign. Example: side 1,
			// start (100,50), lineLength 20, arrowSize 3, style -1: tip (120,50), crossbar
			// (117,70) to (123,70), box x 100..123, y 47..73.
			switch (startSide) {
			case 1:
				start.x += stubGap;
				stubEnd.x += lineLength + stubGap;
				reference1 = new Point(stubEnd.x - arrowSize, stubEnd.y + sign);
				reference2 = new Point(stubEnd.x + arrowSize, stubEnd.y + sign);
				maxX = stubEnd.x + arrowSize;
				maxY = stubEnd.y + arrowSize + ((lineStyle == -2) ? 0 : sign);
				minX = start.x;
				minY = stubEnd.y - arrowSize + ((lineStyle == -2) ? sign : 0);
				break;
			case 2:
				start.y -= stubGap;
				stubEnd.y -= lineLength + stubGap;
				reference1 = new Point(stubEnd.x - arrowSize, stubEnd.y);
				reference2 = new Point(stubEnd.x + arrowSize, stubEnd.y);
				maxX = stubEnd.x + arrowSize;
				maxY = start.y;
				minX = stubEnd.x - arrowSize;
				minY = stubEnd.y;
				break;
			case 3:
				start.x -= stubGap;
				stubEnd.x -= lineLength + stubGap;
				reference1 = new Point(stubEnd.x - arrowSize, stubEnd.y + sign);
				reference2 = new Point(stubEnd.x + arrowSize, stubEnd.y + sign);
				maxX = start.x;
				maxY = stubEnd.y + arrowSize + ((lineStyle == -2) ? 0 : sign);
				minX = stubEnd.x - arrowSize;
				minY = stubEnd.y - arrowSize + ((lineStyle == -2) ? sign : 0);
				break;
			default:
				start.y += stubGap;
				stubEnd.y += lineLength + stubGap;
				reference1 = new Point(stubEnd.x + arrowSize, stubEnd.y);
				reference2 = new Point(stubEnd.x - arrowSize, stubEnd.y);
				maxY = stubEnd.y;
				maxX = stubEnd.x + arrowSize;
				minX = stubEnd.x - arrowSize;
				minY = start.y;
				break;
			}
			Rectangle clip = null;
			int width = maxX - minX + margin + 1;
			if (mode == 0) {
				final Rectangle shapeBounds = (startElement instanceof ImageShape) ? ((ImageShape) startElement).bounds : null;
				// The caption is as wide as the larger of twice the crossbar width and half the
				// start shape's width, when that is an ImageShape.
				final Dimension size3 = peer.computeSize(Math.max(Math.abs(2 * (reference1.x - reference2.x)), (shapeBounds == null) ? 0 : (shapeBounds.width / 2)), 2);
				// Style -2 puts the caption at the top of the box, the others just below the
				// crossbar.
				if (lineStyle == -2) {
					clip = new Rectangle(0, 0, size3.width, size3.height);
					minY = Math.min(minY, reference1.y - size3.height - 5);
				} else {
					clip = new Rectangle(0, reference1.y + 5 - minY, size3.width, size3.height);
					maxY = Math.max(maxY, reference1.y + 5 + clip.height);
				}
				// A caption wider than the stub widens the box equally on both sides.
				if (size3.width > width) {
					minX -= (size3.width - width) / 2;
					width = size3.width + margin + 1;
				}
			}
			final Rectangle bounds2 = new Rectangle(minX - margin / 2, minY - margin / 2, width, maxY - minY + margin + 1);
			// Moves all four points into the coordinates of bounds2.
			start.x -= bounds2.x;
			start.y -= bounds2.y;
			stubEnd.x -= bounds2.x;
			stubEnd.y -= bounds2.y;
			reference1.x -= bounds2.x;
			reference1.y -= bounds2.y;
			reference2.x -= bounds2.x;
			reference2.y -= bounds2.y;
			// The tip is passed only for horizontal sides 1 and 3.
			final Shape[] shape4 = GuiPlatform.getInstance().createConnector(start, (startSide != 1 && startSide != 3) ? null : stubEnd, reference1, reference2, displayMode, layer);
			peer.setGluePoint(1, start.x, start.y, false);
			peer.setGluePoint(2, reference1.x, reference1.y, false);
			peer.setGluePoint(3, stubEnd.x, stubEnd.y, false);
			peer.setGluePoint(4, reference2.x, reference2.y, false);
			peer.setShapes(shape4[0], shape4[1], bounds2);
			peer.setPolygons((Polygon) shape4[2], new Polygon());
			if (layer > 0) {
				if (peer.getShapeCount() != 1) {
					peer.init3D(1, outline, shadow);
				}
				peer.setShape3D(shape4[1], 0);
			}
			peer.clipArea = clip;
		}
		// Cleared only after a full route, so the cached points in updateRoute are trusted again.
		dirty = false;
	}
	/**
	 * Drops every reference held. updateRoute and setLocation would afterwards dereference the
	 * nulled elements and buffer.
	 */
	final void release() {
		super.release();
		endElement = null;
		startElement = null;
		startPoint = null;
		endPoint = null;
		if (points != null) {
			for (int i = 0; i < points.length; ++i) {
				points[i] = null;
			}
			points = null;
		}
		startColor = null;
		endColor = null;
	}
	final void setEndElement(final StyledComponent element) {
		// A null element is ignored and leaves the current one in place.
		if (element != null) {
			endElement = element;
			dirty = true;
		}
	}
	final void setStartElement(final StyledComponent element) {
		if (element != null) {
			startElement = element;
			dirty = true;
		}
	}
	final public TableObject hitTest(final Point point, final boolean ignoreShapeType) {
		// The flag is not used; only the handles of peer are tested.
		return peer.hitTestHandle(point);
	}
	final public Point getLocation() {
		return endElement.peer.getGluePoint(toSide);
	}
	final public Point getOrigin() {
		return startElement.peer.getGluePoint(fromSide);
	}
	final public void setLocation(final Point location) {
		final Point v = peer.toLocal(location);
		// Mode 5 drags the start: it follows the anchor moved by the local offset and is routed
		// with no start table. Mode 2 drags the end from the saved centre with no end table. Other
		// modes only repaint.
		switch (peer.resizeMode) {
		case 5:
			startPoint = new Point(peer.anchor.x + v.x, peer.anchor.y + v.y);
			endPoint = endElement.peer.getGluePoint(toSide);
			routeLine(null, endElement.peer, startPoint, endPoint);
			break;
		case 2:
			final Point other = peer.savedCenter;
			startPoint = startElement.peer.getGluePoint(fromSide);
			endPoint = new Point(other.x + v.x, other.y + v.y);
			routeLine(startElement.peer, null, startPoint, endPoint);
			break;
		}
		peer.repaint();
	}
	final public boolean equals(final Object o) {
		if (o instanceof Relationship) {
			// Elements are compared by identity, so two connectors between the same objects and
			// sides are equal whatever their styling.
			return ((Relationship) o).startElement == startElement && ((Relationship) o).endElement == endElement && ((Relationship) o).fromSide == fromSide && ((Relationship) o).toSide == toSide;
		}
		return false;
	}
	final public int hashCode() {
		// Sides are at most 12, so fromSide times 256 never overlaps toSide. Example: sides 3 and
		// 5 add 773 to the element hashes.
		return startElement.hashCode() + endElement.hashCode() + fromSide * 256 + toSide;
	}
	final public void setForeground(final Color color) {
		Rectangle bounds;
		// A connector without display bounds, or with empty ones, has its arrowhead polygons
		// cleared before the colour is applied.
		if ((bounds = peer.getDisplayBounds()) == null || bounds.equals(new Rectangle())) {
			peer.setPolygons(null, new Polygon());
		}
		super.setForeground(color);
	}


	// Members the process chart (ActivityDialog) uses.

	/** The start of the relation: its figure follows the start element. */
	public final End source = new End(true);

	/** The end of the relation: its figure follows the end element. */
	public final End target = new End(false);

	/**
	 * An end of the relation.
	 */
	public final class End implements java.io.Serializable {
		/** The figure the relation is glued to at this end. */
		public final ShapeFigure figure;

		/**
		 * Built during construction, after the superclass constructor and before the constructor
		 * body sets the elements.
		 */
		End(boolean start) {
			figure = new ShapeFigure(Relationship.this, start);
		}
	}

	/**
	 * Routes the relation anew with the default line length, so that its bends are aligned.
	 */
	final public void normalize() {
		// Resets the lead to the constructor default; dirty is set as well because setLineLength
		// sets it only when the length changes.
		setLineLength((byte) 20);
		dirty = true;
	}
}
