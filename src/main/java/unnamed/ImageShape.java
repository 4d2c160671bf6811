package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.IOException;

/******************************************************************************
 * Deals with tab-indicator images and drawn shapes.
 *****************************************************************************/
public final class ImageShape extends StyledComponent
{
	/**
	 * Logical x position of the shape in relationship to the owner cell,
	 * as a percentage of the owner cell's width.
	 */
	public byte xPercent;

	/**
	 * Logical y position of the shape in relationship to the owner cell,
	 * as a percentage of the owner cell's height.
	 */
	byte yPercent;

	/**
	 * Logical size used instead of the view bounds' size, when set.
	 */
	Dimension size;

	/**
	 * Whether the images are scaled by the scaling factors instead of being
	 * fitted to the laid out bounds.
	 */
	boolean scaled;

	/**
	 * Encoded base image.
	 */
	private byte[] originalBytes;

	/**
	 * Encoded overlay image.
	 */
	private byte[] overlayBytes;

	/**
	 * Type of the drawn shape, or -1 for a shape represented by an image.
	 */
	public byte shapeType;

	/**
	 * Scaling factors applied to the logical size during layout. When scaled is set, they also
	 * scale the images. The image constructor starts them at 1.0 and the shape constructor at
	 * 0.75.
	 */
	public double scaleX;
	public double scaleY;

	/**
	 * Number of columns and rows covered. A value of 1 keeps the laid out size of the owner's own
	 * cell.
	 */
	public int xSpan;
	public int ySpan;

	/**
	 * Style of the drawn shape. When any bit above the lowest seven is set,
	 * the shape's box is one and a half times as high.
	 */
	byte style;

	/**
	 * Cell that owns this ImageShape.
	 */
	TextCell owner;

	/**
	 * When other than unanchored (0), the drawn image or shape is positioned
	 * at one of the nine positions (1-9) of the cell.
	 */
	private byte anchor;

	/**
	 * Decoded base image.
	 */
	private transient Image baseImage;

	/**
	 * Decoded overlay image, if any.
	 */
	private transient Image overlayImage;

	/**
	 * Optional scaled version of the overlay image to display.
	 */
	private transient Image scaledOverlay;

	/**
	 * Optional scaled version of the image to display.
	 */
	transient Image scaledImage;

	/**
	 * Rectangle covering both the drawn shape or image and its handles.
	 */
	private transient Rectangle handleBounds;

	/**
	 * View bounds of the most recent layout.
	 */
	public transient Rectangle bounds;

	/**
	 * Image indicator constructor.
	 *
	 * @throws InstantiationException Throws an exception for null cells or
	 * images that cannot be decoded.
	 */
	public ImageShape(final TextCell cell, final byte[] originalBytes,
		final byte[] overlayBytes, final Font font,
		final byte xPercent0, final byte yPercent0) throws InstantiationException
	{
		super(null, font);

		// The type must be set before initialize, because rescaleImages only builds scaled images
		// for type -1.
		this.shapeType = -1;
		this.xSpan = 1; // this is the default
		this.ySpan = 1; // this is the default

		this.style = 0;
		this.anchor = 0;

		this.initialize(cell, xPercent0, yPercent0, originalBytes, overlayBytes);
	}

	/**
	 * Shape indicator constructor.
	 *
	 * @throws InstantiationException Throws an exception for null cells.
	 */
	public ImageShape(final TextCell cell, final Font font, final byte xPercent0,
		final byte yPercent0) throws InstantiationException
	{
		super(null, font);

		this.shapeType = 0;
		// initialize keeps these values, because no image bytes are passed here.
		this.scaleX = 0.75;
		this.scaleY = 0.75;

		this.xSpan = 1; // this is the default
		this.ySpan = 1; // this is the default

		this.style = 0;
		this.anchor = 0;

		this.initialize(cell, xPercent0, yPercent0, null, null);
	}

	/**
	 * Reports the logical size of the indicator.
	 *
	 * @return Logical size, or <code>null</code> when the view bounds are used.
	 */
	public final Dimension getSize()
	{
		return this.size;
	}

	/**
	 * Reports the percentage of the owner cell's width where it resides in
	 * relation to its width.
	 */
	public final byte getXPercent()
	{
		return this.xPercent;
	}

	/**
	 * Sets the percentage of the owner cell's width where it resides in
	 * relation to its width
	 */
	public final void setXPercent(final byte newXPercent)
	{
		if (this.xPercent != newXPercent)
		{
			this.xPercent = newXPercent;
			this.dirty = true;
		}
	}

	/**
	 * Reports the X scaling factor for this representation.
	 */
	public final double getScaleX()
	{
		return this.scaleX;
	}

	/**
	 * Sets the X scaling factor for this representation.
	 *
	 * @param scaleX New X scaling factor.
	 */
	public final void setScaleX2(final double scaleX)
	{
		// Non-positive factors are ignored. The images are rescaled at once, because layout uses
		// scaledImage directly when scaled is set.
		if ((scaleX > 0.) && (!StringUtils.isNearlyEqual(this.scaleX, scaleX)))
		{
			this.scaleX = scaleX;
			this.rescaleImages();
			this.dirty = true;
		}
	}

	/**
	 * Reports the Y scaling factor for this representation.
	 */
	public final double getScaleY()
	{
		return this.scaleY;
	}

	/**
	 * Sets the Y scaling factor for this representation.
	 *
	 * @param scaleY New Y scaling factor.
	 */
	public final void setScaleY2(final double scaleY)
	{
		if ((scaleY > 0.) && (!StringUtils.isNearlyEqual(this.scaleY, scaleY)))
		{
			this.scaleY = scaleY;
			this.rescaleImages();
			this.dirty = true;
		}
	}

	/**
	 * Reports whether or not images are scaled by the scaling factors.
	 */
	public final boolean isScaled()
	{
		return this.scaled;
	}

	/**
	 * Reports the image indicator's shape type, if it is a shape.
	 */
	public final byte getShapeType()
	{
		return this.shapeType;
	}

	/**
	 * Sets this shape's type. Some types are mapped to type 18 with a
	 * matching style. Type 0 clears the background, other types set the
	 * foreground color.
	 *
	 * @param shapeType New shape type.
	 */
	public final void setShapeType(final byte shapeType)
	{
		if ((shapeType >= 0) && (shapeType < 30) &&
			(this.shapeType != shapeType))
		{
			// The raw type is stored first so the switch sees it. Types 9, 10, 11, 20 and 27 are
			// then replaced by 18 with a matching style. The check above compares the raw
			// argument, so passing 9 again while 18 is stored re-applies style 1 instead of being
			// skipped.
			this.shapeType = shapeType;

			switch (shapeType)
			{
				case 9:
					this.style = 1;
					this.shapeType = 18;
					break;

				case 10:
					this.style = 2;
					this.shapeType = 18;
					break;

				case 11:
					this.style = 3;
					this.shapeType = 18;
					break;

				case 20:
					// 3 + 125 is 128, which as a byte is -128. Only the high bit is set, so the
					// type 18 box is drawn one and a half times as high.
					this.style = (byte)(3 + 125);
					this.shapeType = 18;
					break;

				case 27:
					this.style = 4;
					this.shapeType = 18;
					break;
			}

			// This runs after the remapping, so only a stored type of 0 clears the background.
			if (this.shapeType == 0)
			{
				this.peer.setBackground(null);
			}
			else
			{
				this.peer.setForeColor(this.background == null ? Color.black :
					this.background);
			}

			this.dirty = true;
		}
	}

	/**
	 * Reports the percentage of the owner cell's height where it resides in
	 * relation to its height.
	 */
	public final byte getYPercent()
	{
		return this.yPercent;
	}

	/**
	 * Sets the number of columns the shape spans.
	 */
	public final void setXSpan(final int xSpan0)
	{
		if (this.xSpan != xSpan0)
		{
			this.xSpan = xSpan0;
			this.dirty = true;
		}
	}

	/**
	 * Sets the number of rows the shape spans.
	 */
	public final void setYSpan(final int ySpan0)
	{
		if (this.ySpan != ySpan0)
		{
			this.ySpan = ySpan0;
			this.dirty = true;
		}
	}

	/**
	 * Returns the shape's style.
	 */
	public final byte getStyle()
	{
		return this.style;
	}

	/**
	 * Sets the shape's style.
	 *
	 * @param style0 New style.
	 */
	public final void setStyle(final byte style0)
	{
		if (this.style != style0)
		{
			this.style = style0;
			this.dirty = true;
		}
	}

	/**
	 * Changes the anchor point of the drawn image or shape.
	 *
	 * @param anchor0 New anchor position.
	 */
	public final void setAnchor(final byte anchor0)
	{
		if (this.anchor != anchor0)
		{
			this.anchor = anchor0;
			this.dirty = true;
		}
	}

	/**
	 * Returns the scaled image, which may or may not be at default scale.
	 *
	 * @return Scaled version of the drawn image.
	 */
	public final Image getScaledImage()
	{
		return this.scaledImage;
	}

	/**
	 * Copies shape information from a source.
	 *
	 * @param source Source to which we want to resemble.
	 */
	public final void copyShapeFrom(final ImageShape source)
	{
		// Shape fields are copied before the inherited state. copyInto differs only in sharing
		// that state through shareFrom instead of copying it.
		this.copyFields(source);
		super.copyFrom(source);
	}

	/***************************************************************************
	 * Copies the shape fields from the source, sharing its image data.
	 *
	 * @param source Source object that is to be copied through this one.
	 * @see #release
	 */
	final void copyInto(final ImageShape source)
	{
		this.copyFields(source);
		super.shareFrom(source);
	}

	/**
	 * Reports the owner cell, for which this shape is a part of.
	 */
	public final TextCell getOwner()
	{
		return this.owner;
	}

	/**
	 * Lays out the shape or image and its handles.
	 *
	 * @param viewBounds Bounds of the owner cell's view
	 * @param xOffsets Column offsets
	 * @param yOffsets Row offsets
	 * @param xIndex Column position
	 * @param yIndex Row position
	 */
	public final void layoutHandles(final Rectangle viewBounds, final int[]
		xOffsets, final int[] yOffsets, final int xIndex, final int yIndex)
	{
		if (viewBounds == null)
		{
			this.peer.setVisible(false);
			return;
		}

		// Layout runs only when marked dirty or when the view bounds differ from the last layout.
		if (this.dirty || !viewBounds.equals(this.bounds))
		{
			// The caller's rectangle is kept by reference, so changing it in place later makes the
			// equality test above see no change.
			this.bounds = viewBounds; // update to avoid redundant layouts

			int slimW = viewBounds.width; // store
			int slimH = viewBounds.height; // store

			if (this.size != null)
			{
				slimW = this.size.width;
				slimH = this.size.height;
			}

			// Scale view to allow for any shape transformations
			int scaledWidth = (int)(slimW * this.scaleX);
			int scaledHeight = (int)(slimH * this.scaleY);

			// Horizontal offset of the center within the view
			int offsetX;

			// Anchored to the first or third column
			if ((this.anchor != 0) && ((this.anchor % 3) != 2))
			{
				// Third column
				if ((this.anchor % 3) == 0)
				{
					// Anchors are numbered row by row: 1-3 top, 4-6 middle, 7-9 bottom. So anchor
					// % 3 is 1 for the left column, 2 for the middle and 0 for the right. Example:
					// view width 200, scaled width 60, anchor 3 gives 200 - 30 = 170, so the
					// shape's right edge meets the view's right edge.
					offsetX = (viewBounds.width - (scaledWidth / 2));
				}

				// First column
				else
				{
					offsetX = (scaledWidth / 2);
				}
			}

			// Otherwise, use the percentage of the width.
			else
			{
				// Unanchored or middle column. Example: width 200 at 25 percent gives 50. Integer
				// division truncates.
				offsetX = ((viewBounds.width * this.xPercent) / 100);
			}

			// Anchors 1-3 and 7-9 are edge anchored vertically. Anchors 4-6 and unanchored shapes
			// use yPercent.
			int offsetY;

			if ((this.anchor != 0) && ((this.anchor <= 3) || (this.anchor >= 7)))
			{
				// Third row?
				if (this.anchor > 6)
				{
					offsetY = (viewBounds.height - (scaledHeight / 2));
				}

				// It's the first row.
				else
				{
					offsetY = (scaledHeight / 2);
				}
			}
			else
			{
				offsetY = ((viewBounds.height * this.yPercent) / 100);
			}

			// Center of the shape
			int centerX = viewBounds.x + offsetX;
			int centerY = viewBounds.y + offsetY;

			// Top left corner of the shape
			int slimX = centerX - (scaledWidth / 2);
			int slimY = centerY - (scaledHeight / 2);

			// Widen across the spanned columns
			if (xOffsets != null && this.xSpan != 1)
			{
				// Spans are added after the corner is fixed, so the shape grows right and down
				// from its first cell. Example: offsets {0, 100, 200, 300}, index 0, span 3 widen
				// it by 300 - 100 = 200. The check keeps index + span inside the array; otherwise
				// the size is left unchanged.
				if (xIndex < xOffsets.length - Math.max(1, this.xSpan))
				{
					scaledWidth += xOffsets[xIndex + this.xSpan] - xOffsets[xIndex + 1];
				}
			}

			// Heighten across the spanned rows
			if (yOffsets != null && this.ySpan != 1)
			{
				if (yIndex < yOffsets.length - Math.max(1, this.ySpan))
				{
					scaledHeight += yOffsets[yIndex + this.ySpan] - yOffsets[yIndex + 1];
				}
			}

			Image outlineImage = null;
			Image overlayImage = null;

			if (this.shapeType == -1)
			{
				// When scaled, the prepared image is used as it is. Otherwise the image is
				// stretched to the box: a 100 pixel wide image in a 150 wide box gets a factor of
				// 1.5.
				outlineImage = (this.scaled ? this.scaledImage :
					KernResources.scaleImage(this.baseImage,
					(double)scaledWidth / this.baseImage.getWidth(null),
					(double)scaledHeight / this.baseImage.getHeight(null)));

				// Optional overlay
				if (this.overlayImage != null)
				{
					overlayImage = (this.scaled ? this.scaledOverlay :
						KernResources.scaleImage(this.overlayImage,
						(double)scaledWidth / this.overlayImage.getWidth(null),
						(double)scaledHeight / this.overlayImage.getHeight(null)));
				}
			}

			// Size passed on to the regular shapes
			final int arc = Math.min(scaledWidth, scaledHeight) / 2;
			// Example: a 60 x 40 box gives an arc of 20.
			int boxHeight = scaledHeight;

			// Shapes of type 18 get a small box around the center
			if (this.shapeType == 18)
			{
				// With an arc of 20 the box becomes 22 x 21, or 31 high when the high style bit is
				// set. It stays centered on the original center.
				scaledWidth = arc + 2;
				scaledHeight = arc + 1;

				// Taller box when the high style bit is set
				boxHeight = ((this.style & ~0x7f) == 0) ? scaledHeight : (scaledHeight * 3) / 2;

				slimX = centerX - (arc / 2) - 1;
				slimY = centerY - (boxHeight / 2);
			}

			// Room needed beyond the shape itself
			final Dimension extent = this.peer.computeSize(scaledWidth, -1);
			// Extra room the table needs beyond the box is split evenly on both sides. Example:
			// box height 20 and table height 30 give y = slimY - 5 and height 30. Without extra
			// room the bounds are one pixel larger than the box.
			final int extraHeight = extent.height - boxHeight;
			final int extraWidth = extent.width - scaledWidth;

			// Refer to the adjusted hit target
			this.handleBounds.y = ((extraHeight > 0) ? (slimY - (extraHeight / 2)) : slimY);
			this.handleBounds.height = ((extraHeight > 0) ? (boxHeight + extraHeight) : boxHeight + 1);
			this.handleBounds.x = (extraWidth > 0) ? (slimX - (extraWidth / 2)) : slimX;
			this.handleBounds.width = (extraWidth > 0) ? (scaledWidth + extraWidth) : scaledWidth + 1;

			// Glue points 1-4 are the midpoints of the right, top, left and bottom sides. Points
			// 5-12 are quarter points on those sides in the same side order. The image branch
			// places them the same way around the image center.
			this.peer.setGluePoint(1, slimX + scaledWidth, slimY + (scaledHeight / 2), false);
			this.peer.setGluePoint(2, slimX + (scaledWidth / 2), slimY, false);
			this.peer.setGluePoint(3, slimX, slimY + (scaledHeight / 2), false);
			this.peer.setGluePoint(4, slimX + (scaledWidth / 2), slimY + scaledHeight, false);
			this.peer.setGluePoint(5, slimX + scaledWidth, slimY + ((scaledHeight * 3) / 4), false);
			this.peer.setGluePoint(6, slimX + ((3 * scaledWidth) / 4), slimY, false);
			this.peer.setGluePoint(7, slimX, slimY + (scaledHeight / 4), false);
			this.peer.setGluePoint(8, slimX + (scaledWidth / 4), slimY + scaledHeight, false);
			this.peer.setGluePoint(9, slimX + scaledWidth, slimY + (scaledHeight / 4), false);
			this.peer.setGluePoint(10, slimX + (scaledWidth / 4), slimY, false);
			this.peer.setGluePoint(11, slimX, slimY + ((scaledHeight * 3) / 4), false);
			this.peer.setGluePoint(12, slimX + ((3 * scaledWidth) / 4), slimY + scaledHeight, false);

			if (outlineImage == null)
			{
				// Type 0 has no foreground color
				if (this.shapeType == 0)
				{
					this.peer.setForeColor((Color)null);
				}

				// Decide the shape type
				final Shape[] shapes = GuiPlatform.getInstance().createSymbolShapes(this.shapeType, slimX, slimY,
					scaledWidth, scaledHeight, this.peer, this.handleBounds, arc, this.style);

				this.peer.setShapes(shapes[0], shapes[1], this.handleBounds);
				this.peer.highlightShape = shapes[2];

				// 3D rendering
				if (this.fillStyle > 0)
				{
					// The 3D setup is redone only when the table does not already hold exactly one
					// shape.
					if (this.peer.getShapeCount() != 1)
					{
						this.peer.init3D(1, this.outline, this.shadow);
					}

					this.peer.setShape3D(shapes[0], 0);
				}
			}
			else
			{
				// When the prepared scaled image is used, its actual size can differ from the box,
				// so edge anchors are realigned against it. The middle column and row keep the
				// center computed above.
				final int newWidth = outlineImage.getWidth(null);
				final int newHeight = outlineImage.getHeight(null);

				// Align the image to its anchor
				if (this.anchor > 0)
				{
					if ((this.anchor % 3) == 0)
					{
						centerX = (viewBounds.x + (viewBounds.width) - (newWidth / 2));
					}
					else if ((this.anchor % 3) == 1)
					{
						centerX = (viewBounds.x + (newWidth / 2));
					}

					if (this.anchor > 6)
					{
						centerY = (viewBounds.y + (viewBounds.height) - (newHeight / 2));
					}
					else if (this.anchor < 4)
					{
						centerY = (viewBounds.y + (newHeight / 2));
					}
				}

				this.peer.setImage(outlineImage, overlayImage, centerX, centerY);

				this.peer.setGluePoint(1, centerX + (newWidth / 2), centerY, false);
				this.peer.setGluePoint(2, centerX, centerY - (newHeight / 2), false);
				this.peer.setGluePoint(3, centerX - (newWidth / 2), centerY, false);
				this.peer.setGluePoint(4, centerX, centerY + (newHeight / 2), false);
				this.peer.setGluePoint(5, centerX + (newWidth / 2), centerY + (newHeight / 4), false);
				this.peer.setGluePoint(6, centerX + (newWidth / 4), centerY - (newHeight / 2), false);
				this.peer.setGluePoint(7, centerX - (newWidth / 2), centerY - (newHeight / 4), false);
				this.peer.setGluePoint(8, centerX - (newWidth / 4), centerY + (newHeight / 2), false);
				this.peer.setGluePoint(9, centerX + (newWidth / 2), centerY - (newHeight / 4), false);
				this.peer.setGluePoint(10, centerX - (newWidth / 4), centerY - (newHeight / 2), false);
				this.peer.setGluePoint(11, centerX - (newWidth / 2), centerY + (newHeight / 4), false);
				this.peer.setGluePoint(12, centerX + (newWidth / 4), centerY + (newHeight / 2), false);
			}

			this.dirty = false;
		}
	}

	/**
	 * Saves this shape's image to a file.
	 *
	 * @param createImage Whether to render the image with its text, or to
	 * save the original bytes directly
	 * @return Reference to the saved graphics file
	 * @throws IOException File failed to save within filesystem
	 */
	final File exportFile(final boolean createImage) throws IOException
	{
		if (createImage)
		{
			// The export has the base image's size, so this path needs a decoded base image.
			final int imgX = this.baseImage.getWidth(null);
			final int imgY = this.baseImage.getHeight(null);
			final Image image = GuiPlatform.getInstance().createImage((Component)null, imgX, imgY);

			if (image == null)
			{
				// Without an offscreen image, the original bytes are written and the text is left
				// out.
				return GuiPlatform.getInstance().saveImageBytes(this.originalBytes, "KExport", null, true);
			}
			else
			{
				final Graphics graphics = image.getGraphics();

				graphics.setColor(Color.white);
				// The white fill is inset by 3 pixels on each side, and the image is drawn over
				// it.
				graphics.fillRect(3, 3, imgX - 6, imgY - 6);
				graphics.drawImage(this.baseImage, 0, 0, null);

				// Create version with visible text
				if (!StringUtils.isBlank(this.text))
				{
					graphics.setColor(Color.black);

					final HtmlTextLayout layout = new HtmlTextLayout(this.text, this.font);
					// Two character text is shifted one pixel to the right.
					layout.paint(graphics, new Rectangle((this.text.length() == 2) ? 1 : 0, 0, imgX, imgY),
						true);
				}

				File file = GuiPlatform.getInstance().createTempFile("KExport",
					"." + GuiPlatform.getInstance().chooseImageFormat(image), null);

				GuiPlatform.getInstance().writeImage(file.getAbsolutePath(), image);

				// Clean up the mess
				graphics.dispose();
				image.flush();

				return file;
			}
		}

		// Just save the file directly.
		else
		{
			return GuiPlatform.getInstance().saveImageBytes(this.originalBytes, "KExport", null, true);
		}
	}

	/**
	 * Sets the owner cell; null is ignored.
	 *
	 * @param source New owner
	 */
	final void setOwner(final TextCell source)
	{
		if (source != null)
		{
			this.owner = source;
		}
	}

	/**
	 * Releases objects that could be taking up space.
	 *
	 * @see #setOwner
	 */
	final void release()
	{
		super.release();

		this.size = null;
		this.originalBytes = null;
		this.overlayBytes = null;
		this.owner = null;

		if (this.baseImage != null)
		{
			this.baseImage.flush();
			this.baseImage = null;
		}

		if (this.scaledImage != null)
		{
			this.scaledImage.flush();
			this.scaledImage = null;
		}

		if (this.overlayImage != null)
		{
			this.overlayImage.flush();
			this.overlayImage = null;
		}

		if (this.scaledOverlay != null)
		{
			this.scaledOverlay.flush();
			this.scaledOverlay = null;
		}

		this.handleBounds = null;
		this.bounds = null;
	}

	/**
	 * Scales the images by the scaling factors and zoom, or uses the
	 * original images when they are not to be scaled.
	 */
	final void rescaleImages()
	{
		// Only image shapes are scaled. When not scaled, the scaled fields hold the very same
		// objects as the originals. The factor includes zoom: scaleX 0.5 at zoomX 2 leaves the
		// width unchanged.
		if ((this.shapeType == -1) && (this.baseImage != null))
		{
			this.scaledImage = (this.scaled ? KernResources.scaleImage(this.baseImage,
				this.scaleX * zoomX, this.scaleY * zoomY) : this.baseImage);
		}

		if ((this.shapeType == -1) && (this.overlayImage != null))
		{
			this.scaledOverlay = (this.scaled ? KernResources.scaleImage(this.overlayImage,
				this.scaleX * zoomX, this.scaleY * zoomY) : this.overlayImage);
		}
	}

	/**
	 * Initialization shared by both constructors.
	 */
	private void initialize(final TextCell cell, final byte xPercent0, final byte
		yPercent0, byte[] originalBytes, byte[] overlayBytes) throws InstantiationException
	{
		if (cell == null)
		{
			throw new InstantiationException(KernResources.getProperty("tabExc002"));
		}

		// Without image bytes the shape keeps the scale factors its constructor set.
		if (originalBytes == null)
		{
			this.scaled = false;
			this.baseImage = null;

			if (this.shapeType == 0)
			{
				this.peer.setBackground(null);
			}
		}
		else
		{
			// Decode the image bytes
			this.baseImage = KernResources.decodeImage(originalBytes);

			if (this.baseImage == null)
			{
				throw new InstantiationException(KernResources.getProperty("tabExc024"));
			}

			// A decoded image starts at its natural size, scaled by zoom only.
			this.scaled = true;
			this.scaleX = this.scaleY = 1.0D;
		}

		// Optional.
		this.overlayImage = (overlayBytes == null ? null : KernResources.decodeImage(overlayBytes));
		// A null overlay from the decode above is not treated as an error; the shape then has no
		// overlay.
		this.xPercent = xPercent0;
		this.yPercent = yPercent0;
		this.originalBytes = originalBytes;
		this.overlayBytes = overlayBytes;
		this.owner = cell;
		this.handleBounds = new Rectangle();
		this.bounds = null;
		// This runs last because it reads the scale factors, the scaled flag and both images set
		// above.
		this.rescaleImages();
	}

	/**
	 * Copies all of the source's shape fields.
	 *
	 * @param source - source object to copy the values from
	 */
	private void copyFields(final ImageShape source)
	{
		if (source != null)
		{
			this.scaled = source.scaled;
			this.xPercent = source.xPercent;
			this.yPercent = source.yPercent;
			// This is called before style is copied, so the source's style overwrites the one set
			// by the type mapping. setShapeType ignores -1, so copying from an image shape leaves
			// this type unchanged.
			this.setShapeType(source.shapeType);
			this.scaleX = source.scaleX;
			this.scaleY = source.scaleY;

			this.xSpan = source.xSpan;
			this.ySpan = source.ySpan;

			this.style = source.style;
			this.anchor = source.anchor;

			boolean scale = false;

			if (source.baseImage == null)
			{
				this.originalBytes = null;
				this.baseImage = null;
				this.scaledImage = null;
			}
			else
			{
				// Bytes and decoded images are shared with the source, not copied. Releasing
				// either shape flushes images the other still holds.
				this.originalBytes = source.originalBytes;
				this.baseImage = source.baseImage;
				scale = true;
			}

			if (source.overlayImage == null)
			{
				this.overlayBytes = null;
				this.overlayImage = null;
				this.scaledOverlay = null;
			}
			else
			{
				this.overlayBytes = source.overlayBytes;
				this.overlayImage = source.overlayImage;
				scale = true;
			}

			if (scale)
			{
				this.rescaleImages();
			}
		}
	}

	/**
	 * Inapplicable function for this specialized shape object.
	 *
	 * @return Always null.
	 */
	public final TableObject hitTest(final Point composeCoord,
		final boolean isPriorityCheck)
	{
		return null;
	}

	/**
	 * Inapplicable function for this specialized shape object.
	 */
	public final Point getLocation()
	{
		return null;
	}

	/**
	 * Inapplicable function for this specialized shape object.
	 */
	public final Point getOrigin()
	{
		return null;
	}

	/**
	 * Sets a new ImageShape position.
	 *
	 * @param location New location of the image.
	 */
	@Override
	public final void setLocation(final Point location)
	{
		this.peer.setOffset(location);
	}

	/**
	 * Returns a clone of the current image shape with a copy of the current
	 * properties and image resources.
	 *
	 * @return Clone cast to a Duplicable.
	 */
	@Override
	public final Duplicable getModel()
	{
		final ImageShape imageShape = (ImageShape)super.getModel();

		if (this.shapeType == -1)
		{
			// The clone gets its own copy of the base bytes and a freshly decoded base image, so
			// releasing it does not flush this shape's base image.
			imageShape.originalBytes = this.originalBytes.clone();
			imageShape.baseImage = KernResources.decodeImage(imageShape.originalBytes);
			imageShape.rescaleImages();
		}

		return imageShape;
	}
}
