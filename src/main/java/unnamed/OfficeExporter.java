/*
 * Exports a table model through the KExport library as a BackgroundTask, in one of four modes. The
 * constructor takes the table model and turns the selection's column and row boundaries into
 * offsets from the first boundary. The setters then pick the mode, margins, scales, colour
 * handling and output path. run dispatches by mode to a single exportWord call, a shape diagram
 * built with visio* calls, a slide built with power* calls, or a sheet filled with excel* calls.
 * Each drawing path maps offsets to page coordinates, draws its parts in a fixed order, records
 * failures as messages instead of stopping, and checks joinRequested between steps. Each path ends
 * in finishWithResult, and run then calls clearListener, which nulls the state those paths read.
 */
package unnamed;

import de.garrivik.kern.ktable.KExport;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * run is the entry point. The methods inherited from BackgroundTask carry the work: reportMessage
 * announces a step total with a title, reportStatus reports progress, finishWithResult delivers
 * the final text, and joinRequested, also read as isJoinRequested(), cancels the remaining
 * drawing.
 */
public final class OfficeExporter extends BackgroundTask {

	/**
	 * Shared instance used only by isAvailable for its availability checks; each export run
	 * creates its own KExport.
	 */
	private static final KExport exporter = new KExport();

	private boolean animate;
	private boolean keepOpen;
	/**
	 * Read only by the slide path at the end. 1 selects the connected cells together and animates
	 * them once, 2 animates each connected cell separately, and 0 leaves them alone.
	 */
	private byte connectMode;
	/**
	 * 0 makes toRgbInt return white for every colour and keeps the diagram path from setting any
	 * colours. setColorMode accepts only 0 or 1.
	 */
	private byte colorMode;
	/**
	 * Selects the path in run: 0 calls exportWord, 1 builds the visio* diagram, 2 calls
	 * exportPowerPoint and 3 calls exportExcel. setExportMode also accepts 4, for which run does
	 * nothing and doWork returns null.
	 */
	private byte exportMode;
	/**
	 * A negative margin means the default: 0.5 in the diagram path and 50 in the slide path. The
	 * constructor starts all four at -1.
	 */
	private double bottomMargin;
	/**
	 * A positive scale multiplies sumColumnWidths or sumRowHeights to give the drawn size.
	 * Otherwise the table fills the page between the margins.
	 */
	private double widthScale;
	private double leftMargin;
	private double rightMargin;
	private double heightScale;
	private double topMargin;
	/**
	 * Multiplies every font size through scaleFont. Starts at 1, and setFontScale keeps it
	 * positive.
	 */
	private double fontScale;
	/**
	 * Number of filled slots in messages. The array itself keeps spare capacity, so its length is
	 * not the message count.
	 */
	private int messageCount;
	/**
	 * One entry per column boundary, relative to the first, so entry 0 is always 0 and the last
	 * entry is the total span that positions are divided by.
	 */
	private int[] columnOffsets;
	private int[] rowOffsets;
	private TableStyle table;
	private String outputPath;
	private String[] messages;

	/**
	 * Codes 0 to 3 each require the native library to be loaded plus the matching availability
	 * check on the shared exporter. Any other code gives false.
	 */
	public static boolean isAvailable(int app) {
		switch (app) {
			case 0:	return KExport.isLibraryLoaded() && exporter.isWordAvailable();
			case 1: return KExport.isLibraryLoaded() && exporter.isVisioAvailable();
			case 2:	return KExport.isLibraryLoaded() && exporter.isPowerPointAvailable();
			case 3:	return KExport.isLibraryLoaded() && exporter.isExcelAvailable();
			default:return false;
		}
	}

	/**
	 * Fails with InstantiationException when context is null. Otherwise it casts the context
	 * table's model to TableStyle and reads its column and row counts along with the selection's
	 * boundary arrays.
	 */
	public OfficeExporter(TableContext context, ErrorReporter exportContext) throws InstantiationException {
		super(exportContext);
		if (context == null)
			throw new InstantiationException(KernResources.getProperty("tabExc017"));
		table = (TableStyle) context.table.getModel();
		animate = false;
		keepOpen = false;
		connectMode = 0;
		colorMode = 0;
		exportMode = 0;
		// -1 is the sentinel for the default margin or a fit-to-page size. The drawing paths test
		// it with < 0 or > 0.
		bottomMargin = -1;
		widthScale = -1;
		leftMargin = -1;
		rightMargin = -1;
		heightScale = -1;
		topMargin = -1;
		fontScale = 1;
		messageCount = 0;

		// Reads columns.length+1 boundaries, one more than the column count, because a boundary
		// exists on each side of every column. Example: columnEnds {40, 100, 180} gives
		// columnOffsets {0, 60, 140}.
		int columns = table.columns.length+1;
		TableSelection selection = context.selection;
		columnOffsets = new int[columns];
		for (int i=0; i<columns; i++)
			columnOffsets[i] = selection.columnEnds[i] - selection.columnEnds[0];
		// Rows are handled the same way as columns: rowEnds {10, 30, 50, 90} becomes rowOffsets
		// {0, 20, 40, 80}.
		int rows = table.rows.length+1;
		rowOffsets = new int[rows];
		for (int i=0; i<rows; i++)
			rowOffsets[i] = selection.rowEnds[i] - selection.rowEnds[0];

		outputPath = null;
		// An empty array rather than null, so addMessage can read its length before any growth.
		messages = new String[0];
	}

	/**
	 * Releases the offsets, path, messages and table model, and calls clear on the model. run
	 * calls this as its last step, so the drawing modes cannot run again on this instance.
	 */
	public final void clearListener() {
        columnOffsets = null;
        rowOffsets = null;
        outputPath = null;
        if (table!=null) {
	        table.clear();
        	table = null;
        }
        messages = null;
		super.clearListener();
	}

	/**
	 * The parameters come in left, top, right, bottom order. Values are stored unchecked, and a
	 * negative value brings back the default margin for that side.
	 */
	public final void setMargins(double leftInches, double topInches, double rightInches, double bottomInches) {
		bottomMargin = bottomInches;
		leftMargin = leftInches;
		rightMargin = rightInches;
		topMargin = topInches;
	}

	public final void setWidthScale(double scale) { widthScale = scale; }
	public final void setHeightScale(double scale) { heightScale = scale; }
	public final void markConnectedCells(byte mode) { connectMode = 1; }
	/**
	 * Values outside 0..1 leave the current mode unchanged.
	 */
	public final void setColorMode(byte mode) { if (mode>=0 && mode<=1) colorMode = mode; }
	public final void markAnimate(boolean tf) { animate = true; }

	public final byte getExportMode() { return exportMode; }
	/**
	 * Values outside 0..4 are ignored.
	 */
	public final void setExportMode(byte mode) { if (mode >= 0 && mode <= 4) exportMode = mode; }
	/**
	 * Zero or negative scales are ignored, so font sizes stay scaled by a positive factor.
	 */
	public final void setFontScale(double fontScale) { if (fontScale > 0) this.fontScale = fontScale; }
	/**
	 * setPath and setOutputPath both write the same field. The drawing paths pass it to the close
	 * call, which receives null instead when the run was cancelled.
	 */
	public final void setPath(String path) { outputPath = path; }
	public final void setOutputPath(String path) { outputPath = path; }

	public final void clearKeepOpen(boolean tf) { keepOpen = false; }

	/**
	 * Returns the resource title for modes 0 to 3, the same keys that run announces. Mode 4 gives
	 * null.
	 */
	public final String doWork() {
        final String title;
        switch(exportMode) {
            case 0: title = KernResources.getProperty("tabExp000");
            break;
            case 1: title = KernResources.getProperty("tabExp001");
            break;
            case 2: title = KernResources.getProperty("tabExp002");
            break;
            case 3: title = KernResources.getProperty("tabExp003");
            break;
            default: title = null;
            break;
        }
        return title;
	}

	/**
	 * Dispatches on exportMode. IOException and IllegalAccessException thrown out of any path
	 * become one message plus an error result. clearListener runs after the switch completes or
	 * after either catch.
	 */
	public final void run() {
		// Resets the message buffer so that each run reports only its own failures.
		messageCount = 0;
		messages = new String[0];
		try {
			switch (exportMode) {
				// Document mode is a single call that writes outputPath, passing keepOpen, and
				// then reports success with a fixed resource text.
				case 0:
					super.reportMessage(1, KernResources.getProperty("tabExp000"));
					KExport exp = new KExport();
					exp.exportWord(outputPath, keepOpen);
					super.finishWithResult(KernResources.getProperty("tabExp900"), false);
				break;

				case 1:
					// Step total: 4 fixed steps plus one per row, link, cell, coupling and label.
					// The step counter below advances through these with reportStatus.
					super.reportMessage(4+table.rows.length+table.linkCount+table.countCells()+table.couplings.length+table.labels.length, KernResources.getProperty("tabExp001"));

					KExport visio = new KExport();
					visio.initVisio(outputPath);

					int step = 0;
					int shapeIndex = 0;

					// columns of glueShapes: the exported element and the name of its Visio shape
					final int KONNSAFONT = 0;
					final int GLUESHAPE1 = 1;

					String connectString = null;
					// Base font for the header labels, scaled once. Cell, link and shape texts
					// scale their own fonts.
					Font exceFont = scaleFont(table.style.font, fontScale);
					// Pairs each dropped element (a link or a child shape) with the name given to
					// its shape, "GlueShape" plus its index. Couplings later search it by identity
					// to find the shape to glue to. Only the first shapeIndex rows are filled.
					Object[][] glueShapes = new Object[table.linkCount + table.countCells()][2];

					int columns = columnOffsets.length;
					int rows = rowOffsets.length;
					double[] posX = new double[columns];
					double[] posY = new double[rows];

					// The left edge defaults to 0.5 when no margin was set.
					double baseX = (leftMargin < 0) ? 0.5 : leftMargin;
					// A positive widthScale gives a fixed width. Otherwise the page width minus
					// both margins is used; with default margins on a page width of 8.5, that is
					// 8.5 - 0.5 - 0.5 = 7.5.
					double width = (widthScale > 0) ? widthScale * table.sumColumnWidths()
						: visio.visioGetProperty("PageWidth") - baseX - ((rightMargin < 0) ? 0.5 : rightMargin);
					// mult is the total column span in offset units, so the last boundary lands
					// exactly at baseX + width.
					int mult = columnOffsets[table.columns.length];
					// Linear mapping from offsets to page x. Example: offsets {0, 60, 140}, width
					// 7 and baseX 0.5 give posX {0.5, 3.5, 7.5}.
					for (int i=0; i<columns; i++)
						posX[i] = baseX + (columnOffsets[i] * width / mult);

					// Here y counts from the page bottom, so the top edge is the page height minus
					// the top margin. Example: a height of 11 and the default margin give baseY
					// 10.5.
					double baseY = visio.visioGetProperty("PageHeight") - ((topMargin < 0) ? 0.5 : topMargin);
					// Without a heightScale, the table reaches down to the bottom margin. baseY
					// 10.5 with the default bottom margin gives a height of 10.
					double height = (heightScale > 0) ? heightScale * table.sumRowHeights()
						: baseY - ((bottomMargin < 0) ? 0.5 : bottomMargin);
					mult = rowOffsets[table.rows.length];
					// Rows step downward from baseY. Example: rowOffsets {0, 20, 40, 80} and
					// height 10 give posY {10.5, 8, 5.5, 0.5}.
					for (int i=0; i<rows; i++) {
						posY[i] = baseY - (rowOffsets[i] * height / mult);
					}

					// Step 1 covers the header corner, which is drawn only when the layout's
					// header block has a nonzero width and height on the page.
					step++;
					reportStatus(1, KernResources.getProperty("tabExp101"), false);

					if (!joinRequested && !StringUtils.isNearlyEqual(posX[table.layout.getColumnCount()], posX[0]) && !StringUtils.isNearlyEqual(posY[table.layout.getRowCount()], posY[0])) {
						try {
							// Two "Dreieck" shapes fill the header block between boundary 0 and
							// the layout's column and row counts. They share the same centre and
							// size, and the second is turned by PI. Each is coloured light gray
							// when the layout is visible, otherwise with its effective colour.
							visio.visioDropShape("Dreieck", (posX[0]+posX[table.layout.getColumnCount()]) / 2, (posY[0]+posY[table.layout.getRowCount()]) / 2, posX[table.layout.getColumnCount()]-posX[0], posY[0]-posY[table.layout.getRowCount()], -1);
							if (colorMode > 0)
								visio.visioSetShapeColor(null, 0, toRgbFormula(table.layout.visible ? table.style.lightGrayColor : table.layout.effectiveColor()));
							visio.visioDropShape("Dreieck", (posX[0]+posX[table.layout.getColumnCount()]) / 2, (posY[0]+posY[table.layout.getRowCount()]) / 2, posX[table.layout.getColumnCount()]-posX[0], posY[0]-posY[table.layout.getRowCount()], Math.PI);
							if (colorMode > 0)
								visio.visioSetShapeColor(null, 0, toRgbFormula(table.layout.visible ? table.style.lightGrayColor : table.layout.effectiveColor()));
							// Black lines along the right and bottom edges of the header block,
							// which separate it from the column and row areas.
							visio.visioDropLine(posX[table.layout.getColumnCount()], posY[0], posX[table.layout.getColumnCount()], posY[table.layout.getRowCount()]);
							visio.visioSetLineStyle(null, 0, toRgbFormula(Color.black), (byte)0, 3);
							visio.visioDropLine(posX[0], posY[table.layout.getRowCount()], posX[table.layout.getColumnCount()], posY[table.layout.getRowCount()]);
							visio.visioSetLineStyle(null, 0, toRgbFormula(Color.black), (byte) 0, 3);

						} catch (IllegalAccessException e) {
							addMessage(KernResources.getProperty("expExc003"), e, true);
						}
						// Each exported header row gets a rectangle spanning the full header
						// width, with no fill or line, carrying the row label in alignment 6.
						for (int r=1; r<=table.layout.getRowCount(); r++) {
							if (table.getRow(r).resizable) {
								try {
									visio.visioDropRectangle(posX[0], posY[r-1], posX[table.layout.getColumnCount()], posY[r]);
									visio.visioSetProperty("FillPattern", 0);
									visio.visioSetProperty("LinePattern", 0);
									visio.setVisioShapeText(null, 0, table.layout.getRowLabel(r), (byte) 6, exceFont);
								} catch (IllegalAccessException except) {
									addMessage(KernResources.getPropertyOrDefault("expExc004", String.valueOf(r)), except, true);
								}
							}
						}
						// Each exported header column gets a rectangle spanning the full header
						// height, with no fill or line, carrying the column label in alignment 8.
						for (int c=1; c<=table.layout.getColumnCount(); c++) {
							if (table.getColumn(c).resizable) {
								try {
									visio.visioDropRectangle(posX[c-1], posY[0], posX[c], posY[table.layout.getRowCount()]);
									visio.visioSetProperty("FillPattern", 0);
									visio.visioSetProperty("LinePattern", 0);
									visio.setVisioShapeText(null, 0, table.layout.getColumnLabel(c), (byte) 8, exceFont);
								} catch (IllegalAccessException except) {
									addMessage(KernResources.getPropertyOrDefault("expExc005", String.valueOf(c)), except, true);
								}
							}
						}

						// Groups what has been dropped for the header, so it moves as one unit.
						try {
							visio.visioGroup();
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getProperty("expExc007"), e, true);
						}
					}

					// Indexed by arr below: 0 is the plain cell, and 1 to 4 are the variants used
					// at or beyond the header corner when the style's radius is positive.
					String[] cellShapes = {"Rechteck", "BEKNZ", "Recht r 3", "Recht u 3", "Zelle normal"};

					// Row loop: one progress step per row, and rows without the resizable flag are
					// skipped entirely.
					for (int ri=1; ri<=table.rows.length; ri++) {
						if (joinRequested) break;
						step++;
						reportStatus(step, KernResources.getPropertyOrDefault("tabExp103", String.valueOf(ri)), false);
						if (table.getRow(ri).resizable) {
							for (int rj=1; rj<=table.columns.length; rj++) {
								if (joinRequested) break;
								// Cells inside the header block are skipped, since the header
								// section drew them. A cell is kept when its column or its row
								// lies past the layout's counts and its column is resizable.
								if ((rj > table.layout.getColumnCount() || ri > table.layout.getRowCount()) && table.getColumn(rj).resizable) {

									int arr;
									// Example with layout column count 2, row count 1 and a
									// positive radius: cell (1,3) gives 1, cell (2,2) gives 2,
									// cell (2,3) gives 4, and cell (2,1) fails the first test and
									// gives 0.
									if (rj >= table.layout.getColumnCount() && ri >= table.layout.getRowCount() && table.style.radiusByte > 0) {
										if (ri == table.layout.getRowCount()) arr = 1;
										else if (rj == table.layout.getColumnCount()) arr = 2;
										else arr = 4;
									} else arr = 0;
									// The cell may be null. Its colour is still resolved, and its
									// text then stays null.
									TextCell contentCell = table.getCell(ri, rj);
									Color cellColor = table.resolveColor(contentCell, ri, rj);
									String cellContent = (contentCell==null) ? null : contentCell.primaryText;
									int[] splitCoordinates;

									// A dirty row joins cells horizontally. Only the first column
									// of a span draws one shape reaching to the span's last
									// boundary; the other cells get arr -1, which suppresses their
									// name, text and colour. Variants 1 and 4 never join.
									if (table.getRow(ri).dirty && arr != 1 && arr != 4) {
										splitCoordinates = table.getSpanRange(false, ri, rj);
										if (splitCoordinates[0] == rj) try {
											visio.visioDropShape(cellShapes[arr], (posX[rj-1] + posX[splitCoordinates[1]])/2, (posY[ri]+posY[ri-1])/2, posX[splitCoordinates[1]]-posX[rj-1], posY[ri-1]-posY[ri], -1);
										} catch(IllegalAccessException except) {
											addMessage(KernResources.getFormattedProperty("expExc019", String.valueOf(ri), String.valueOf(rj)), except, true);
										} else arr = -1;
									} else if (table.getColumn(rj).dirty && arr != 1 && arr != 4) {
										// Vertical spans in a dirty column behave the same way,
										// with the shape running from row ri down to the span's
										// last row.
										splitCoordinates = table.getSpanRange(true, ri, rj);
										if (splitCoordinates[0] == ri) {
											// A visible cell in a disabled column is drawn turned
											// by PI/2 with width and height swapped, and variant 2
											// switches to 3 for this case.
											if (!table.getColumn(rj).enabled && table.getCell(ri, rj) != null && table.getCell(ri, rj).visible) {
												if (arr == 2) arr = 3;
												try {
													visio.visioDropShape(cellShapes[arr], (posX[rj]+posX[rj-1])/2, (posY[splitCoordinates[1]]+posY[ri-1])/2, posY[ri-1]-posY[splitCoordinates[1]], posX[rj]-posX[rj-1], Math.PI / 2);
												} catch (IllegalAccessException e) {
													addMessage(KernResources.getFormattedProperty("expExc034", String.valueOf(ri), String.valueOf(rj)), e, true);
												}
											} else {
												try {
													visio.visioDropShape(cellShapes[arr], (posX[rj]+posX[rj-1])/2, (posY[splitCoordinates[1]]+posY[ri-1])/2, posX[rj]-posX[rj-1], posY[ri-1]-posY[splitCoordinates[1]], -1);
												} catch(IllegalAccessException except) {
													addMessage(KernResources.getFormattedProperty("expExc020", String.valueOf(ri), String.valueOf(rj)), except, true);
												}
											}
										} else arr = -1;
									} else {
										// An unjoined cell fills exactly its own boundaries.
										// Without the grid it loses its line and fill, so only its
										// text shows.
										try {
											visio.visioDropShape(cellShapes[arr], (posX[rj]+posX[rj-1])/2, (posY[ri]+posY[ri -1])/2, posX[rj]-posX[rj-1], posY[ri-1]-posY[ri], -1);
										} catch(IllegalAccessException except) {
											addMessage(KernResources.getFormattedProperty("expExc015", String.valueOf(ri), String.valueOf(rj)), except, true);
										}
										if (!table.style.gridVisible) try {
											visio.visioSetProperty("LinePattern", 0);
											visio.visioSetProperty("FillPattern", 0);
										} catch (IllegalAccessException e) {
											addMessage(KernResources.getFormattedProperty("expExc028", String.valueOf(ri), String.valueOf(rj)), e, true);
										}
									}

									// Names the shape "Zelle_Z<row>S<col>" so that texts, colours
									// and the link glue below can address it by name.
									if (arr > -1) {
			                            try {
		                                    visio.visioSetShapeName(cellShapeName(ri, rj));
			                            } catch(IllegalAccessException except) {
			                                addMessage(KernResources.getFormattedProperty("expExc035", String.valueOf(ri), String.valueOf(rj)), except, true);
			                            }
									}
									Font scaledFont = (contentCell == null) ? null : scaleFont(contentCell.font, fontScale);
									if (contentCell != null && arr > -1) {
										// Variants 1 and 4 take the primary text in part 2 and the
										// secondary text in part 1. Variants 0, 2 and 3 take only
										// the primary text, in part 0 for variant 0 and in part 1
										// for the others.
										if (arr != 0 && arr != 2 && arr != 3) try {
											visio.setVisioShapeText(cellShapeName(ri, rj), 2, cellContent, contentCell.horizontalAlign, scaledFont);
											visio.setVisioShapeText(cellShapeName(ri, rj), 1, contentCell.secondaryText, contentCell.verticalAlign, scaledFont);
										} catch (IllegalAccessException except) {
											addMessage(KernResources.getFormattedProperty("expExc012", String.valueOf(ri), String.valueOf(rj)), except, true);
										} else {
											try {
												visio.setVisioShapeText(null, (arr == 0) ? 0 : 1, cellContent, contentCell.horizontalAlign, scaledFont);
											} catch (IllegalAccessException except) {
												addMessage(KernResources.getFormattedProperty("expExc013", String.valueOf(ri), String.valueOf(rj)), except, true);
											}
										}
									}
									// Variant 0 colours the whole shape. Variants 1 and 4 colour
									// parts 1 and 2, and variants 2 and 3 colour part 1 only.
									if (colorMode > 0 && arr > -1) {
										try {
											if (arr == 0) visio.visioSetShapeColor(null, 0, toRgbFormula(cellColor));
											else if (arr == 1)
											{
												visio.visioSetShapeColor(cellShapeName(ri, rj), 1, toRgbFormula(cellColor));
												visio.visioSetShapeColor(cellShapeName(ri, rj), 2, toRgbFormula(cellColor));
											} else if (arr == 2)
												visio.visioSetShapeColor(cellShapeName(ri, rj), 1, toRgbFormula(cellColor));
											else if (arr == 3)
												visio.visioSetShapeColor(cellShapeName(ri, rj), 1, toRgbFormula(cellColor));
											else if (arr == 4) {
												visio.visioSetShapeColor(cellShapeName(ri, rj), 1, toRgbFormula(cellColor));
												visio.visioSetShapeColor(cellShapeName(ri, rj), 2, toRgbFormula(cellColor));
											}
										} catch(IllegalAccessException except) {
											addMessage(KernResources.getFormattedProperty("expExc011", String.valueOf(ri), String.valueOf(rj)), except, true);
										}
									}
								}
							}
						}
					}

					// Without a grid, the cells have no lines, so one unfilled rectangle outlines
					// the data area.
					if (!joinRequested && !table.style.gridVisible) {
						// frame around the data area, starting at the first exported row and column that are not split
						int i = 1;
						// i becomes the first row before the last one that is both resizable and
						// not dirty. Example: rows 1 and 2 dirty and row 3 clean give i = 3, so
						// the frame starts at posY[2]. b is found the same way for columns.
						for (int a = 1; a < table.rows.length && (!table.getRow(a).resizable || table.getRow(a).dirty); a++)
							i++;

						int b = 1;
						for (int a = 1; a < table.columns.length && (!table.getColumn(a).resizable || table.getColumn(a).dirty); a++)
							b++;

						try {
							visio.visioDropShape(cellShapes[0], (posX[b-1] + posX[table.columns.length])/2, (posY[table.rows.length] + posY[i-1])/2, posX[table.columns.length]-posX[b-1], posY[i-1]-posY[table.rows.length], -1);
							visio.visioSetProperty("FillPattern", 0);
						} catch(IllegalAccessException except) {
							addMessage(KernResources.getProperty("expExc036"), except, true);
						}
					}

					// One vertical guide per column boundary and one horizontal guide per row
					// boundary, at the exact positions the cells use.
					if (!joinRequested){
						step++;
						reportStatus(step, KernResources.getProperty("tabExp113"), false);
						for (int i=0; i<=table.columns.length; i++)
							try {
								visio.visioAddGuide(true, posX[i]);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc037", String.valueOf(i + 1)), e, true);
							}
						for (int i=0; i<=table.rows.length; i++)
							try {
								visio.visioAddGuide(false, posY[i]);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc038", String.valueOf(i + 1)), e, true);
							}
					}
					// No links are fetched once a join was requested, so the loop body never runs.
					ArrowConnector[] arrows = joinRequested ? null : table.getLinksFor(0, true);
					int arrowCount = (arrows == null) ? 0 : arrows.length;
					for (int m=0; m < arrowCount; m++) {
						if (joinRequested) break;
						step++;
						reportStatus(step, KernResources.getPropertyOrDefault("tabExp107", String.valueOf(m)), false);
						ArrowConnector link = arrows[m];

						double dbw0, dbhw0;
						int rw1, cl1, rw2, cl2;
						// The row index comes from startColumnId and the column index from
						// startRowId. The end cell is found the same way, and these pairs name the
						// cells the link glues to.
						rw1 = table.rowIndexOf(link.startColumnId);
						cl1 = table.getColumnIndex(link.startRowId);
						rw2 = table.rowIndexOf(link.endColumnId);
						cl2 = table.getColumnIndex(link.endRowId);

						if (table.isConnectable(link)) {
							// The length in offset units is segmentCount, or when ratio is nonzero
							// the smaller of segmentCount and ratio times a span. The span is the
							// row's height for a link within one row, otherwise the start column's
							// width. Example: same row, row span 20, ratio 0.5, segmentCount 15
							// gives min(10, 15) = 10.
							dbw0 = link.ratio == 0.0d ? link.segmentCount : Math.min(((rw1 == rw2 ? rowOffsets[rw1]-rowOffsets[rw1-1] : columnOffsets[cl1]-columnOffsets[cl1-1]) * link.ratio), link.segmentCount);
							// Converts offset units to page units with the vertical scale. With
							// height 10 over 80 offset units, 10 becomes 1.25.
							dbhw0 = dbw0 * (height / rowOffsets[table.rows.length]);
							try {
								// The "Pfeil" shape is dropped at the origin with only a height.
								// Gluing its two ends below places and stretches it. The glue
								// entry and shapeIndex advance only when the drop and naming
								// succeed.
								visio.visioDropShape("Pfeil", 0, 0, 0, dbhw0, 0);
								glueShapes[shapeIndex][KONNSAFONT] = link;
								glueShapes[shapeIndex][GLUESHAPE1] = "GlueShape" + shapeIndex;
								visio.visioSetShapeName((String)glueShapes[shapeIndex][GLUESHAPE1]);
								shapeIndex++;
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc039", KernResources.formatIntArray(new int[]{rw1, cl1, rw2, cl2})), e, true);
							}
							if (colorMode > 0) try {
								visio.visioSetShapeColor(null, 0, toRgbFormula(link.foreground));
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc040", KernResources.formatIntArray(new int[]{rw1, cl1, rw2, cl2})), e, true);
							}

							try {
								// Glue positions are fractions of the cell shape, with y measured
								// from the bottom, so it is inverted. firstPercent 25 and
								// secondPercent 40 glue the begin at x 0.25 and y 0.6.
								visio.visioGlueToPos("BeginX", cellShapeName(rw1, cl1), link.firstPercent / 100d, 1 - link.secondPercent / 100d);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc041", KernResources.formatIntArray(new int[]{rw1, cl1, rw2, cl2})), e, true);
							}

							try {
								visio.visioGlueToPos("EndX", cellShapeName(rw2, cl2), link.thirdPercent / 100d, 1 -link.fourthPercent / 100d);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc041", KernResources.formatIntArray(new int[]{rw1, cl1, rw2, cl2})), e, true);
							}
							// Text is set only for links whose start column lies left of the end
							// column.
							if (cl1 < cl2) {
								try {
									visio.setVisioShapeText(null, 0, link.text, link.textAlign, scaleFont(link.font, fontScale));
								} catch (IllegalAccessException e) {
									addMessage(KernResources.getPropertyOrDefault("expExc042", KernResources.formatIntArray(new int[]{rw1, cl1, rw2, cl2})), e, true);
								}
							}
						}
					}

					// Page units per offset unit, used to convert a shape's own size into page
					// units. Width 7 over 140 units gives 0.05.
					double invertedScaleX = width / (columnOffsets[table.columns.length]-columnOffsets[0]);
					double invertedScaleY = height / (rowOffsets[table.rows.length]-rowOffsets[0]);
					// Shape names indexed directly by a child shape's shapeType. Type 18 with
					// style 3 takes a separate name below.
					final String[] SHAPENAMES ={"Rechteck", "Raute", "Rechteck", "Schriftst\u00fcck", "Ereignis", "Funktion", "Proze\u00dfwegweiser", "Organisationseinheit", "Oval", null, null, null, "2Ecken", "rechts_Offen", "links_Offen", "1Ecke", "Anwendungssystem", "Objektklasse", "Leerer-Verkn\u00fcpfer", "Tonne", "Ende-Anzeiger", "Proze\u00dfverweis_rechts", "Proze\u00dfverweis_links", "Verbindungsstelle_rechts", "Verbindungsstelle_links", "Verbindungsstelle_oben", "Verbindungsstelle_unten", null, "Daten", "Raute" };

					// Places every child shape of every exported cell, outside the header-skipping
					// rule used for cells, and registers each one in glueShapes for the couplings.
					for (int i = 1; i <= table.rows.length; i++) {
						if (joinRequested) break;
						if (table.getRow(i).resizable) {
							double h = posY[i-1] - posY[i];
							for (int j = 1; j <= table.columns.length; j++) {
								if (joinRequested) break;
								TextCell cell;
								if (table.getColumn(j).resizable && (cell = table.getCell(i, j)) != null && cell.getChildCount() != 0) {
									double w = posX[j] - posX[j-1];
									for (int a=0; a<cell.getChildCount(); a++) {
										if (joinRequested) break;
										ImageShape shape = cell.getChild(a);
										if (shape == null) continue;

										double pixelHeight, pixelWidth;
										// Without its own size, a shape is scaled relative to its
										// cell's page size. Otherwise its size goes through the
										// inverted scales. Example: size 40 wide, scaleX 1 and
										// invertedScaleX 0.05 give 2.
										if (shape.size == null) {
											pixelHeight = shape.scaleY*h;
											pixelWidth = shape.scaleX*w;
										} else {
											pixelHeight = shape.scaleY*shape.size.height * invertedScaleY;
											pixelWidth = shape.scaleX*shape.size.width * invertedScaleX;
										}
										step++;
										reportStatus(step, KernResources.getPropertyOrDefault("tabExp108", i + "," + j), false);

										double x, y;
										// Type -1 is a picture. A scaled picture takes its size
										// from the scaled image, except along an axis whose scale
										// is 1, where 0 is passed.
										if (shape.shapeType == -1) {
											if (shape.scaled) {
												pixelWidth = StringUtils.isNearlyEqual(shape.scaleX, 1) ? 0 : shape.getScaledImage().getWidth(null);
												pixelHeight = StringUtils.isNearlyEqual(shape.scaleY, 1) ? 0 : shape.getScaledImage().getHeight(null);
											}
											// The pictures of one cell sit in consecutive
											// cell-width slots at mid-height. Child a = 0 is
											// centred in the cell, and a = 1 sits one cell width
											// further right.
											x = posX[j-1] + (a + 0.5) * w;
											y = (posY[i-1] + posY[i]) / 2;
											try {
												// The image is written to a file and dropped from
												// that file's path. The file is deleted only after a
												// successful drop, and a failed delete is logged.
												File file = shape.exportFile(true);
												try {
													visio.visioDropPicture(file.getAbsolutePath(), x, y, pixelWidth, pixelHeight);

													if (!(file.delete()))
														Logger2.getInstance().reportError("Could not delete " + file, 3);
												} catch (IllegalAccessException except) {
													addMessage(KernResources.getFormattedProperty("expExc024", String.valueOf(i), String.valueOf(j)), except, true);
												}
											} catch (IOException e) {
												addMessage(KernResources.getFormattedProperty("expExc025", String.valueOf(i), String.valueOf(j)), e, false);
											}
										} else {
											// Types 7 and 8 cap their height at half the scaled
											// cell width. Types 18 and 20 become squares of half
											// the smaller side, and type 20 is then made 1.5 times
											// as tall. Example for 18: 4 by 2 gives 1 by 1.
											if (shape.shapeType == 7 || shape.shapeType == 8) {
												pixelHeight = Math.min(w*shape.scaleX/2, pixelHeight);
											} else if (shape.shapeType == 18 || shape.shapeType == 20) {
												pixelWidth = pixelHeight = Math.min(pixelWidth, pixelHeight) / 2;
												if (shape.shapeType == 20) pixelHeight *= 1.5;
											}
											// Position within the cell in percent. y is subtracted
											// because y grows upward here: yPercent 25 in a cell 2
											// tall puts the shape 0.5 below the cell's top edge.
											x = posX[j-1] + w * shape.xPercent / 100;
											y = posY[i-1] - h * shape.yPercent / 100;
											try {
												String shapeName;
												if (shape.shapeType == 18 && shape.style == 3) shapeName = "XODER-Verkn\u00fcpfer";
												else shapeName = SHAPENAMES[shape.shapeType];
												visio.visioDropShape(shapeName, x, y, pixelWidth, pixelHeight, -1);
											} catch (IllegalAccessException e){
												addMessage(KernResources.getFormattedProperty("expExc026", String.valueOf(i), String.valueOf(j)), e, true);
											}
										}

										// Registered even if the drop failed, so couplings look up
										// this name regardless. shapeIndex advances only at the
										// end of the iteration.
										glueShapes[shapeIndex][KONNSAFONT] = shape;
										glueShapes[shapeIndex][GLUESHAPE1] = "GlueShape" + shapeIndex;
										try {
											visio.visioSetShapeName((String)glueShapes[shapeIndex][GLUESHAPE1]);
										} catch (IllegalAccessException e) {
											addMessage(KernResources.getFormattedProperty("expExc035", String.valueOf(i), String.valueOf(j)), e, true);
										}

										// Pictures are never coloured. Types 0, 1, 2, 3, 8, 12, 28
										// and 29 colour part 0, types 6 and 19 colour part 1 and
										// then part 2, and all other types colour part 1.
										if (colorMode > 0 && shape.shapeType != -1) {
											int part = 1;
											switch (shape.shapeType) {
												case 0:
												case 1:
												case 2:
												case 3:
												case 8:
												case 12:
												case 28:
												case 29:
													part = 0;
													break;
												case 6:
												case 19:
													part = 2;
													break;
												default:
													break;
											}
											try {
												if (shape.shapeType == 19 || shape.shapeType == 6)
													visio.visioSetShapeColor((String)glueShapes[shapeIndex][GLUESHAPE1], 1, toRgbFormula(shape.foreground));
												visio.visioSetShapeColor((String)glueShapes[shapeIndex][GLUESHAPE1], part, toRgbFormula(shape.foreground));
											} catch (IllegalAccessException e) {
												addMessage(KernResources.getFormattedProperty("expExc027", String.valueOf(i), String.valueOf(j)), e, true);
											}
										}

										// Type 0 loses both its line and its fill.
										if (shape.shapeType == 0) {
											try {
												visio.visioSetProperty("LinePattern", 0);
												visio.visioSetProperty("FillPattern", 0);
											} catch (IllegalAccessException e) {
												addMessage(KernResources.getFormattedProperty("expExc028", String.valueOf(i), String.valueOf(j)), e, true);
											}
										}
										String text = shape.text;
										// Text goes to part 1 for the listed types, to part 2 for
										// type 6 and to part 0 otherwise. Pictures never get text.
										if ((text != null) && (text.length() > 0) && shape.shapeType != -1) {
											int part = 0;
											switch (shape.shapeType) {
												case 4:
												case 5:
												case 7:
												case 13:
												case 14:
												case 15:
												case 16:
												case 17:
												case 18:
												case 19:
												case 21:
												case 22:
												case 23:
												case 24:
												case 25:
												case 26:
													part = 1;
													break;
												case 6:
													part = 2;
													break;
												default:
													break;
											}
											try {
												visio.setVisioShapeText((String)glueShapes[shapeIndex][GLUESHAPE1], part, text, shape.textAlign, scaleFont(shape.font, fontScale));
											} catch (IllegalAccessException e) {
												addMessage(KernResources.getFormattedProperty("expExc029", String.valueOf(i), String.valueOf(j)), e, true);
											}
										}

										if (joinRequested) break;
										try {
											// Styles 1, 2 and 4 drop a half-size operator sign at
											// the shape's own position; other styles add nothing.
											switch (shape.style) {
												case 1: visio.visioDropShape("UND-Zeichen", x, y, pixelWidth/2, pixelHeight/2, -1);
												break;
												case 2: visio.visioDropShape("ODER-Zeichen", x, y, pixelWidth/2, pixelHeight/2, -1);
												break;
												case 4: visio.visioDropShape("XODER-Zeichen", x, y, pixelWidth/2, pixelHeight/2, -1);
												break;
												default: break;
											}

										} catch (IllegalAccessException e) {
											addMessage(KernResources.getFormattedProperty("expExc046", String.valueOf(i), String.valueOf(j)), e, true);
										}

										if (joinRequested) break;
										// a coupling without line style marks the end of the process
										for (Relationship coupling : table.getCouplingsOf(shape)) {
											if (coupling.lineStyle == -1) {
												try {
													visio.visioDropShape("Proze\u00dfende", x, y - pixelHeight*3/4, pixelWidth, pixelHeight/2, -1);
												} catch (IllegalAccessException e) {
													addMessage(KernResources.getFormattedProperty("expExc047", String.valueOf(i), String.valueOf(j)), e, true);
												}
												break;
											}
										}
										shapeIndex++;
									}
								}
							}
						}
					}

					// Couplings with line style -1 are skipped, since they appear only as the end
					// markers above. Both ends must be on exported rows and columns or be
					// connectable links.
					for (int i=0; i<table.couplings.length; i++) {
						if (joinRequested) break;
						step++;
						reportStatus(step, KernResources.getPropertyOrDefault("tabExp109", String.valueOf(i)), false);
						Relationship coupling = table.getCoupling(i);
						if (bothConnectable(coupling.startElement, coupling.endElement) && coupling.lineStyle != -1) {
							try {
								visio.visioDropShape("universeller Verbinder", 0,0,-1,-1,-1);
								// The coupling's sourceIndex plus one becomes the connector's line
								// pattern.
								visio.visioSetProperty("LinePattern", coupling.sourceIndex + 1);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc030", String.valueOf(i + 1)), e, true);
								continue;
							}
							if (colorMode > 0) try {
								visio.visioSetLineStyle(null, 0, toRgbFormula(coupling.foreground), (byte)0, coupling.displayMode);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc043", String.valueOf(i + 1)), e, true);
							}

							byte startType = (coupling.startElement instanceof ImageShape) ? ((ImageShape) coupling.startElement).shapeType : 0;
							// fromSide is 1-based: its level picks the offset along the edge (0.5,
							// then 0.25, then 0.75), and fromSide % 4 picks the edge. Example:
							// fromSide 6 gives level 1, so offset 0.25, and 6 % 4 = 2, so the glue
							// point is x 0.75, y 1.0.
							int level = (coupling.fromSide - 1) / 4;
							double offset = level == 0 ? 0.5d : level == 1 ? 0.25d : 0.75d;
							double dbPercentX, dbPercentY;
							// Remainder 1 is the right edge, 2 the top edge (y 1), 3 the left
							// edge, and 0 the bottom edge. Type 20 shapes stretch the y offset by
							// 1.32 on the side edges, since they were made 1.5 times taller.
							switch (coupling.fromSide % 4) {
								case 1: dbPercentX = 1.0d;
									dbPercentY = startType == 20 ? offset * 1.32d : offset;
									break;
								case 2: dbPercentX = 1.0d - offset;
									dbPercentY = 1.0d;
									break;
								case 3: dbPercentX = 0.0d;
									dbPercentY = 1.0d - (startType == 20 ? offset * 1.32d : offset);
									break;
								default: dbPercentX = offset;
									dbPercentY = 0.0d;
									break;
							}

							// Linear search by identity among the shapes registered so far. With
							// no match, that end is left unglued.
							connectString = null;
							for (int m=0; m<shapeIndex; m++) {
								if (glueShapes[m][KONNSAFONT] == coupling.startElement) {
									connectString = (String)glueShapes[m][GLUESHAPE1];
									break;
								}
							}

							if (connectString != null) try {
								visio.visioGlueToPos("BeginX", connectString, dbPercentX, dbPercentY);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc044", String.valueOf(i + 1)), e, true);
							}

							// The end side is mapped exactly like the start side.
							byte endType = (coupling.endElement instanceof ImageShape) ? ((ImageShape) coupling.endElement).shapeType : 0;
							level = (coupling.toSide - 1) / 4;
							offset = level == 0 ? 0.5d : level == 1 ? 0.25d : 0.75d;
							switch (coupling.toSide % 4) {
								case 1: dbPercentX = 1.0d;
									dbPercentY = endType == 20 ? offset * 1.32d : offset;
									break;
								case 2: dbPercentX = 1.0d - offset;
									dbPercentY = 1.0d;
									break;
								case 3: dbPercentX = 0.0d;
									dbPercentY = 1.0d - (endType == 20 ? offset * 1.32d : offset);
									break;
								default: dbPercentX = offset;
									dbPercentY = 0.0d;
									break;
							}

							connectString = null;
							for (int m=0; m<shapeIndex; m++) {
								if (glueShapes[m][KONNSAFONT] == coupling.endElement) {
									connectString = (String)glueShapes[m][GLUESHAPE1];
									break;
								}
							}

							if (connectString != null) try {
								visio.visioGlueToPos("EndX", connectString, dbPercentX, dbPercentY);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getPropertyOrDefault("expExc044", String.valueOf(i + 1)), e, true);
							}
						}

					}

					// Closes the drawing; with a join requested it receives null in place of the
					// output path. The result is the joined messages, flagged as an error, when
					// any message was recorded.
					step++;
					reportStatus(step, KernResources.getProperty("tabExp114"), false);
					try { visio.visioClose(joinRequested ? null : outputPath); }
					catch (IllegalAccessException e) { addMessage(KernResources.getProperty("expExc045"), e, true); }

					finishWithResult((messageCount > 0) ? joinMessages() : KernResources.getProperty("tabExp901"), messageCount > 0);

				break;

				case 2:
					exportPowerPoint();
				break;

				case 3:
					exportExcel();
				break;

				// Mode 4 reaches here and finishes without drawing anything or calling
				// finishWithResult.
				default:
				break;
			}
		} catch (IOException e) {
			Logger2.getInstance().logThrowable(e, 3);
			addMessage(KernResources.getPropertyOrDefault("expExc001", e.getMessage()), null, false);
			super.finishWithResult(joinMessages(), true);
		} catch (IllegalAccessException e) {
			Logger2.getInstance().logThrowable(e, 3);
			addMessage(KernResources.getPropertyOrDefault("expExc001", e.getMessage()), null, false);
			super.finishWithResult(joinMessages(), true);
		}
		// Reached after the switch or after one of the two catches. Any other exception bypasses
		// it.
		clearListener();
	}

	/**
	 * Stores base, then the exception's message in the next slot when bonus is not null. With trim
	 * set, the first two characters of a non-empty message are dropped. A null message becomes the
	 * empty string through toStringOrEmpty.
	 */
	private void addMessage(String base, Exception bonus, boolean trim) {
		int len = messages.length;
		// Grows by 10 when fewer than two slots are free, so both entries fit. Example: length 10
		// with count 9 grows to 20, while count 8 stores both entries in slots 8 and 9 with no
		// growth.
		if (len < messageCount+2) {
			String[] temp = new String[len+10];
			System.arraycopy(messages, 0, temp, 0, len);
			messages = temp;
		}
		messages[messageCount] = base;
		messageCount++;
		if (bonus != null) {
			String temp = StringUtils.toStringOrEmpty(bonus.getMessage());
			messages[messageCount] = (trim && temp.length() > 0) ? temp.substring(2) : temp;
			messageCount++;
		}
	}

	/**
	 * Builds a cell as a group named baseName: a bounds rectangle filled light gray, or the
	 * background colour without operator fields, then two transparent half-width text fields and a
	 * dividing line. With operator fields, the halves read "+" and "-" and a line is added along
	 * the bottom.
	 */
	private void addBoundsGroup(KExport exp, String baseName, double left, double top, double width, double height, boolean addOperatorFields, Font font) throws IllegalAccessException {
		exp.powerAddShape("Bounds", 1, left, top, width, height);
		exp.powerSetColor(toRgbInt(addOperatorFields ? table.style.lightGrayColor : table.style.backgroundColor), -1);
		exp.powerAddShape("TextField-1", 1, left, top, width/2, height);
		if (addOperatorFields) exp.setPowerText("+", (byte) 5, font, -1, -1, false, false);
		exp.powerSetFullTransparency();
		exp.powerAddShape("TextField-2", 1, left+width/2, top, width/2, height);
		if (addOperatorFields) exp.setPowerText("-", (byte) 5, font, -1, -1, false, false);
		exp.powerSetFullTransparency();
		exp.powerAddLine("Line-1", left+width/2, top, left+width/2, top+height, (byte)4, -1);
		if (addOperatorFields) exp.powerAddLine("Line-2", left, top+height, left + width, top+height, (byte)-1, 2);
		// With operator fields, the bounds does not start a new selection but joins the current
		// one, then the text fields and the divider are added and everything is grouped under
		// baseName.
		exp.powerSelect("Bounds", !addOperatorFields);
		exp.powerSelect("TextField-1", false);
		exp.powerSelect("TextField-2", false);
		exp.powerSelect("Line-1", false);
		exp.powerGroupSelectedItems(baseName);
	}

	/**
	 * The size is truncated to a whole point: 11 at zoom 1.5 gives 16. Family and style are kept.
	 */
	private static Font scaleFont(Font in, double zoom) { return new Font(in.getFamily(), in.getStyle(), (int)(in.getSize() * zoom)); }

	/**
	 * Joins the used message slots with "<br>" between them. No messages gives an empty string.
	 */
	private String joinMessages() {
		StringBuffer buffer = new StringBuffer();
		if (messageCount > 0) {
			buffer.append(messages[0]);
			for (int i=1; i<messageCount; i++) {
				buffer.append("<br>");
				buffer.append(messages[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * Spreadsheet column letters for 1-based indexes, up to two letters. 1 gives "A", 26 gives
	 * "Z", 27 gives "AA" and 28 gives "AB".
	 */
	private static String columnLetters(int i) {
		i--;
		int svar = i / 26;
		return new String(svar > 0 ? new byte[] {(byte)(svar + 64), (byte)(i + 65 - svar * 26)} : new byte[] {(byte)(i + 65)});
	}

	/**
	 * Replaces the first occurrence of each placeholder, working from "%4" down to "%1". Indexes
	 * come from the unchanged template, so replacing the later, higher-numbered placeholders first
	 * keeps the earlier indexes valid. Example: "Cell-%1_%2" with 3 and 5 gives "Cell-3_5".
	 */
	private static String fillPlaceholders(String template, int a1, int a2, int a3, int a4) {
		StringBuffer buffer = new StringBuffer(template);
		int index;
		if ((index = template.indexOf("%4")) > -1)
			buffer.replace(index, index+2, String.valueOf(a4));
		if ((index = template.indexOf("%3")) > -1)
			buffer.replace(index, index+2, String.valueOf(a3));
		if ((index = template.indexOf("%2")) > -1)
			buffer.replace(index, index+2, String.valueOf(a2));
		if ((index = template.indexOf("%1")) > -1)
			buffer.replace(index, index+2, String.valueOf(a1));
		return buffer.toString();
	}

	/**
	 * Packs the colour with blue in the high byte and red in the low byte: pure red gives
	 * 0x0000ff. A null colour or colorMode 0 gives white, 0xffffff.
	 */
	private int toRgbInt(java.awt.Color col) {
		return (col==null || colorMode == 0) ? 0xffffff : (col.getBlue() << 16) + (col.getGreen() << 8) + col.getRed();
	}

	/**
	 * Row 3, column 5 gives "Zelle_Z3S5". The cell loop and the link glue must build the same name
	 * for the same cell.
	 */
	private static String cellShapeName(int row, int col) {
		return "Zelle_Z" + row + "S" + col;
	}

	/**
	 * Builds a formula string with semicolon separators, for example "=RGB(10;20;30)"; null gives
	 * white. Unlike toRgbInt, it ignores colorMode, so callers check colorMode themselves.
	 */
	private static String toRgbFormula(java.awt.Color col) {
		if (col == null) return "=RGB(255;255;255)";
		return "=RGB(" + col.getRed() + ";" + col.getGreen() + ";" + col.getBlue() +")";
	}

	/**
	 * An image shape qualifies when its owner's row and column are resizable, looked up through
	 * owner.column and owner.row. A link qualifies through isConnectable, and anything else fails.
	 * Both ends must qualify, and the non-short-circuit & evaluates every lookup.
	 */
	private boolean bothConnectable(StyledComponent source, StyledComponent target) {
		boolean block1;

		if (source instanceof ImageShape) {
			ImageShape shape = (ImageShape) source;
			block1 = table.getRow(table.rowIndexOf(shape.owner.column)).resizable & table.getColumn(table.getColumnIndex(shape.owner.row)).resizable;
		} else if (source instanceof ArrowConnector) {
			block1 = table.isConnectable((ArrowConnector)source);
		} else block1 = false;

		if (target instanceof ImageShape) {
			ImageShape shape = (ImageShape) target;
			return block1 & table.getRow(table.rowIndexOf(shape.owner.column)).resizable & table.getColumn(table.getColumnIndex(shape.owner.row)).resizable;
		} else if (target instanceof ArrowConnector)
			return block1 & table.isConnectable((ArrowConnector)target);
		else return false;
	}

	/**
	 * Writes header labels and then cell texts into named cells, skipping non-resizable rows and
	 * columns. The sheet is closed with outputPath, or with null after a join request.
	 */
	private void exportExcel() throws IllegalAccessException {
		super.reportMessage(2+table.columns.length*table.rows.length, KernResources.getProperty("tabExp003"));

		Font exceFont = scaleFont(table.style.font, fontScale);

		String firstColumnName = null, firstRowName = null;
		// Scans the header columns from the last one back and takes the first resizable one, so
		// the row labels go into the header column nearest the data. The header row for the column
		// labels is found the same way.
		for (int column = table.layout.getColumnCount(); column>0; column--) {
			if (table.getColumn(column).resizable) {
				firstColumnName = columnLetters(column);
				break;
			}
		}
		for (int row = table.layout.getRowCount(); row>0; row--) {
			if (table.getRow(row).resizable) {
				firstRowName = String.valueOf(row);
				break;
			}
		}

		KExport excel = new KExport();
		excel.initExcel(false);
		// Labels are written only when both a header column and a header row are exported.
		if (!joinRequested && firstColumnName != null && firstRowName != null) {
			String text;
			// Row labels start at row 1 and stop before the layout's last row. Each goes into the
			// chosen header column at its own row number.
			for (int row=1; row<table.layout.getRowCount(); row++)
				if (table.getRow(row).resizable && (text = table.layout.getRowLabel(row)) != null && text.length() > 0) {
					String cellName = firstColumnName + row;
					table.layout.effectiveColor().getRGB();
					excel.setExcelText(cellName, text, (byte) 6, exceFont);
				}
			for (int column=1; column<=table.layout.getColumnCount(); column++)
				if (table.getColumn(column).resizable && (text = table.layout.getColumnLabel(column)) != null && text.length() > 0) {
					// Column labels use a single letter built from the index: column 3 gives "C".
					String cellName = new String(new byte[] {(byte) (column + 64)}) + firstRowName;
					table.layout.effectiveColor().getRGB();
					excel.setExcelText(cellName, text, (byte) 8, exceFont);
				}
		}

		// After a join request the row count is 0, so no cells are written and the sheet is closed
		// straight away.
		int rowCount = joinRequested ? 0 : table.rows.length;
		int columnCount = table.columns.length;
		for (int row=1; row<=rowCount; row++) {
			if (table.getRow(row).resizable) {
				for (int column=1; column<=columnCount; column++) {
					TextCell runningCell;
					if (table.getColumn(column).resizable && (runningCell = table.getCell(row, column)) != null) {
						String text = runningCell.primaryText;
						// Each data column takes two sheet columns, one for the primary text and
						// one for the secondary. With 2 header columns, column 3 maps to 3 (C and
						// D) and column 4 maps to 5 (E and F); header columns keep their own
						// index.
						int adjColumn = (column <= table.layout.getColumnCount()) ? column : column*2-table.layout.getColumnCount()-1;
						if (text != null && text.length() > 0) {
							String cellName = columnLetters(adjColumn) + row;
							table.resolveColor(runningCell, row, column).getRGB();
							excel.setExcelText(cellName, text, runningCell.horizontalAlign, exceFont);
						}
						// The secondary text goes one sheet column to the right of the primary.
						adjColumn++;
						if ((text = runningCell.secondaryText) != null && text.length() > 0) {
							String cellName = columnLetters(adjColumn) + row;
							table.resolveColor(runningCell, row, column).getRGB();
							excel.setExcelText(cellName, text, runningCell.verticalAlign, exceFont);
						}
					}
					if (joinRequested) {
						break;
					}
				}
			}
			if (joinRequested) {
				break;
			}
		}
		try {
			excel.excelClose(joinRequested ? null : outputPath);
		} catch (IllegalAccessException ex) {
			this.addMessage(KernResources.getProperty("expExc002"), ex, false);
		}

		// The result is flagged as an error when any message was recorded, including a failed
		// close.
		super.finishWithResult((messageCount > 0) ? joinMessages() : KernResources.getProperty("tabExp903"), messageCount > 0);
	}

	/**
	 * Builds the slide in stages: header corner, column headers, data rows, connected cells,
	 * links, child shapes, connectors, grouping of shapes with their bounds, optional animation
	 * and connected-cell handling, then close. Later stages find earlier shapes only by the names
	 * built with fillPlaceholders, so these names must stay in step across stages.
	 */
	private void exportPowerPoint() throws IllegalAccessException {
		// Step total: 8 fixed steps plus the data columns, the data rows, links, cells, couplings,
		// labels and overlays, where data means beyond the layout's header counts.
		super.reportMessage(8 + table.countColumns() - table.getLayout().getColumnCount() + table.countRows() - table.getLayout().getRowCount() + table.getLinkCount() + table.countCells() + table.getCouplingCount() + table.getLabelCount() + ((table.getOverlays() == null) ? 0 : table.getOverlays().size()), KernResources.getProperty("tabExp002"));

		KExport expo = new KExport();
		expo.initPowerPoint(keepOpen, false);
		Font exceFont = scaleFont(table.getStyle().getFont(), fontScale);

		// Maps each drawn coupling to its connector name, so the animation stage can select it.
		Hashtable connectorNames = new Hashtable();

		boolean headerCopied = false;
		// Next number for a "Connected-Cell-" shape. It starts at 1, so countConnect - 1 shapes
		// exist afterwards.
		int countConnect = 1;

		int columns = columnOffsets.length;
		int rows = rowOffsets.length;
		double[] posX = new double[columns];
		double[] posY = new double[rows];
		// Slide coordinates default to margins of 50 and grow downward from the top, unlike the
		// diagram path.
		double baseX = (leftMargin < 0) ? 50d : leftMargin;
		double width = (widthScale > 0) ? widthScale * table.sumColumnWidths()
			: expo.powerGetValue(true) - baseX - ((rightMargin < 0) ? 50d : rightMargin);
		int mult = columnOffsets[table.countColumns()];
		for (int i=0; i<columns; i++)
			posX[i] = baseX + (columnOffsets[i] * width / mult);

		// Example: rowOffsets {0, 20, 40, 80}, baseY 50 and height 400 give posY {50, 150, 250,
		// 450}.
		double baseY = (topMargin < 0) ? 50d : topMargin;
		double height = (heightScale > 0) ? heightScale * table.sumRowHeights()
			: expo.powerGetValue(false) - baseY - ((bottomMargin < 0) ? 50d : bottomMargin);
		mult = rowOffsets[table.countRows()];
		for (int i=0; i<rows; i++) {
			posY[i] = baseY + (rowOffsets[i] * height / mult);
		}

		super.reportStatus(1, KernResources.getProperty("tabExp101"), false);
		if (!super.isJoinRequested() && !StringUtils.isNearlyEqual(posX[table.getLayout().getColumnCount()], posX[0]) && !StringUtils.isNearlyEqual(posY[table.getLayout().getRowCount()], posY[0])) {
			try {
				// Two freeform triangles share the header block's diagonal. "Head 1" has corners
				// at top-left, bottom-left and bottom-right; "Head 2" has corners at top-left,
				// top-right and bottom-right.
				expo.powerAddShapeFirstCorner(posX[0], posY[0]);
				expo.powerAddShapeCorner(posX[0], posY[table.getLayout().getRowCount()]);
				expo.powerAddShapeCorner(posX[table.getLayout().getColumnCount()], posY[table.getLayout().getRowCount()]);
				expo.powerAddShapeLastCorner("Head 1", posX[0], posY[0], toRgbInt(table.getLayout().visible ? table.getStyle().getLightGrayColor() : table.getLayout().effectiveColor()));
				expo.powerAddShapeFirstCorner(posX[0], posY[0]);
				expo.powerAddShapeCorner(posX[table.getLayout().getColumnCount()], posY[0]);
				expo.powerAddShapeCorner(posX[table.getLayout().getColumnCount()], posY[table.getLayout().getRowCount()]);
				expo.powerAddShapeLastCorner("Head 2", posX[0], posY[0], toRgbInt(table.getLayout().visible ? table.getStyle().getLightGrayColor() : table.getLayout().effectiveColor()));
			} catch (IllegalAccessException e) {
				addMessage(KernResources.getProperty("expExc003"), e, false);
			}

			for (int row=1; row<=table.getLayout().getRowCount() && !super.isJoinRequested(); row++)
				if (table.getRow(row).isResizable()) {
					try {
						// Row labels are anchored 10 units left of the header block's right edge,
						// at each row's vertical middle. Column labels are anchored 10 units above
						// its bottom edge, at each column's middle.
						expo.addPowerLabel("Head-Row-Text " + row, posX[table.getLayout().getColumnCount()] - 10, (posY[row] + posY[row - 1]) / 2, table.getLayout().getRowLabel(row), (byte) 6, exceFont);
					} catch (IllegalAccessException e) {
						addMessage(KernResources.getPropertyOrDefault("expExc004", String.valueOf(row)), e, false);
					}
				}
			for (int col=1; col<=table.getLayout().getColumnCount() && !super.isJoinRequested(); col++)
				if (table.getColumn(col).isResizable()) {
					try {
						expo.addPowerLabel("Head-Column-Text " + col, (posX[col] + posX[col - 1]) / 2, posY[table.getLayout().getRowCount()] - 10, table.getLayout().getColumnLabel(col), (byte) 8, exceFont);
					} catch (IllegalAccessException e) {
						addMessage(KernResources.getPropertyOrDefault("expExc005", String.valueOf(col)), e, false);
					}
				}

			if (!super.isJoinRequested()) {
				try {
					// Lines along the header block's right and bottom edges.
					expo.powerAddLine("Line-1", posX[table.getLayout().getColumnCount()], posY[0], posX[table.getLayout().getColumnCount()], posY[table.getLayout().getRowCount()], (byte)-1, 2);
					expo.powerAddLine("Line-2", posX[0], posY[table.getLayout().getRowCount()], posX[table.getLayout().getColumnCount()], posY[table.getLayout().getRowCount()], (byte)-1, 2);
					expo.powerSelect("Line-1", false);
				} catch (IllegalAccessException e) {
					addMessage(KernResources.getProperty("expExc006"), e, false);
				}
				// Adds both triangles and every label to the selection and groups them as
				// "Header", the name the z-order and animation stages select.
				try {
					expo.powerSelect("Head 1", false);
					expo.powerSelect("Head 2", false);

					for (int row=1; row <= table.getLayout().getRowCount(); row++)
						if (table.getRow(row).isResizable())
							expo.powerSelect("Head-Row-Text " + row, false);
					for (int col=1; col <= table.getLayout().getColumnCount(); col++)
						if (table.getColumn(col).isResizable())
							expo.powerSelect("Head-Column-Text " + col, false);
					expo.powerGroupSelectedItems("Header");
				} catch (IllegalAccessException e) {
					addMessage(KernResources.getProperty("expExc007"), e, false);
				}
			}
		}

		// The first header shape formatted sets the default values for the shapes that follow, and
		// this flag records that the default was set.
		boolean canFormatAll = false;
		int columnStep = 2;
		if (!super.isJoinRequested() && !StringUtils.isNearlyEqual(posY[table.getLayout().getRowCount()], posY[0])) {
			// true when exactly one header row is exported
			boolean singleHeaderRow = false;
			// Flips once per resizable header row and stops at the second, so it ends true only
			// when exactly one header row is exported. With two such rows it goes true, then
			// false, and the loop breaks.
			for (int row=1; row<=table.getLayout().getRowCount(); row++) {
				if (table.getRow(row).isResizable()) {
					singleHeaderRow = !singleHeaderRow;
					if (!singleHeaderRow) break;
				}
			}
			// Each data column gets a header column. The first one is built cell by cell, copied,
			// and pasted under a new name for every later column.
			for (int col=table.getLayout().getColumnCount()+1; col<=table.countColumns() && !super.isJoinRequested(); col++) {
				columnStep++;
	            super.reportStatus(columnStep, KernResources.getPropertyOrDefault("tabExp102", String.valueOf(col)), false);
				TableColumn2 column = table.getColumn(col);
				if (column.isResizable()) {
					// Pastes the copied header as "Column-Header-<col>" across the column's x span
					// starting at the top.
					if (headerCopied) {
						try {
							expo.powerPaste(fillPlaceholders("Column-Header-%1", col, 0, 0, 0), true, posX[col-1], posY[0], posX[col]);
						} catch (IllegalAccessException ex) {
							addMessage(KernResources.getPropertyOrDefault("expExc008", String.valueOf(col)), ex, false);
						}
					} else {
						for (int row=1; row <= table.getLayout().getRowCount() && !super.isJoinRequested(); row++)
							if (table.getRow(row).isResizable()) {
								// With one header row, its cell already carries the column group's
								// name; with several, each cell is named "Cell-<row>_<col>" and
								// grouped below.
								String currentRowName = singleHeaderRow ? fillPlaceholders("Column-Header-%1", col, 0, 0, 0) : fillPlaceholders("Cell-%1_%2", row, col, 0, 0);
								try {
									// The last header row becomes a bounds group with "+" and "-"
									// fields when the style's radius is positive.
									if (row == table.getLayout().getRowCount() && table.getStyle().radiusByte > 0)
										addBoundsGroup(expo, currentRowName, posX[col-1], posY[row-1], posX[col]-posX[col-1], posY[row]-posY[row-1], true, exceFont);
									else {
										expo.powerAddShape(currentRowName, 1, posX[col-1], posY[row-1], posX[col]-posX[col-1], posY[row]-posY[row-1]);
										// Only the first plain header cell is coloured and
										// formatted; that shape's values then become the defaults
										// for the shapes after it.
										if (!canFormatAll) {
											expo.powerSetColor(toRgbInt(table.getStyle().getLightGrayColor()), -1);
											expo.setPowerText("", (byte) 5, exceFont, -1, -1, false, true);
											expo.powerUseActiveShapeValuesAsDefault();
											canFormatAll = true;
										}
									}
								} catch (IllegalAccessException e) {
									addMessage(KernResources.getFormattedProperty("expExc009", String.valueOf(row), String.valueOf(col)), e, false);
								}
							}
						if (super.isJoinRequested()) break;

						// Reused here as a first-pick flag: the first header cell starts a new
						// selection and the rest are added, before grouping.
						canFormatAll = false;
						try {
							if (!singleHeaderRow) {
								for (int row=1; row<=table.getLayout().getRowCount(); row++)
									if (table.getRow(row).isResizable()) {
										expo.powerSelect(fillPlaceholders("Cell-%1_%2", row, col, 0, 0), !canFormatAll);
										canFormatAll = true;
									}
								expo.powerGroupSelectedItems(fillPlaceholders("Column-Header-%1", col, 0, 0, 0));
							}
							// Copies the group or single cell just built, so later columns can be
							// pasted from it.
							expo.powerCopy();
							headerCopied = true;
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getPropertyOrDefault("expExc010", String.valueOf(col)), e, false);
						}
					}

					// Position of each header row within the column's group, used to address parts
					// of a group. With a single header row, -1 addresses the shape itself.
					int shapeCounter = 0;
					for (int row=1; row <= table.getLayout().getRowCount() && !super.isJoinRequested(); row++) {
						FontSetList tableRow = table.getRow(row);
						if (tableRow.isResizable()) {
							shapeCounter++;
							TextCell runningCell = tableRow.findFont(column.getId());
							Color fcolor = table.resolveColor(runningCell, row, col);
							Font cellFont = runningCell == null ? exceFont : scaleFont(runningCell.getFont(), fontScale);
							// Pasted headers already carry light gray, so only other colours are
							// set.
							if (!fcolor.equals(table.getStyle().getLightGrayColor())) {
								try {
									expo.powerSetColor(toRgbInt(fcolor), singleHeaderRow ? -1 : shapeCounter);
								} catch (IllegalAccessException ex) {
									addMessage(KernResources.getFormattedProperty("expExc011", String.valueOf(row), String.valueOf(col)), ex, false);
								}
							}
							String prime = runningCell == null ? null : runningCell.getPrimaryText();
							// In bounds groups the primary text goes to field 2 and the secondary
							// text to field 3. A primary of "+" or a secondary of "-" is not
							// written, since addBoundsGroup already put those signs there.
							if (row == table.getLayout().getRowCount() && table.getStyle().radiusByte > 0) {
								String second = runningCell == null ? null : runningCell.getSecondaryText();
								try {
									if (!"+".equals(prime))
										expo.setPowerText(prime == null ? "" : prime, prime == null ? (byte) 5 : runningCell.getHorizontalAlign(), cellFont, singleHeaderRow ? 2 : shapeCounter, singleHeaderRow ? -1 : 2, false, true);
									if (!"-".equals(second))
										expo.setPowerText(second == null ? "" : second, second == null ? (byte) 5 : runningCell.getVerticalAlign(), cellFont, singleHeaderRow ? 3 : shapeCounter, singleHeaderRow ? -1 : 3, false, true);
								} catch (IllegalAccessException ex) {
									addMessage(KernResources.getFormattedProperty("expExc012", String.valueOf(row), String.valueOf(col)), ex, false);
								}
							} else if (prime != null && prime.length() > 0) {
								try {
									expo.setPowerText(prime, runningCell.getHorizontalAlign(), cellFont, singleHeaderRow ? -1 : shapeCounter, -1, false, true);
								} catch (IllegalAccessException ex) {
									addMessage(KernResources.getFormattedProperty("expExc013", String.valueOf(row), String.valueOf(col)), ex, false);
								}
							}
						}
					}
				}
			}
		}

		boolean defaultsSet = false;
		boolean rowCopied = false;
		// Continues the status numbering after the header column steps.
		int step = 3 + table.countColumns() - table.getLayout().getColumnCount();
		for (int row=table.getLayout().getRowCount()+1; row<=table.countRows(); row++) {
			// The first data row after the fixed rows never pastes, so a copy of a fixed row is
			// not reused for data rows.
			if (row == table.getFixedRows() + 1) rowCopied = false;
			if (super.isJoinRequested()) break;
			step++;
            super.reportStatus(step, KernResources.getPropertyOrDefault("tabExp103", String.valueOf(row)), false);
			FontSetList tableRow = table.getRow(row);
			if (tableRow.isResizable()) {
				Color bgColor = null;
				// Reuses the previous row's copied group, pasting it as "Row<row>" at this row's
				// vertical span from the left edge.
				if (rowCopied) {
					try {
						expo.powerPaste("Row" + row, false, posX[0], posY[row-1], posY[row]);
					} catch (IllegalAccessException ex) {
						addMessage(KernResources.getPropertyOrDefault("expExc014", String.valueOf(row)), ex, false);
					}
				} else {
					boolean boundsCopied = false;
					for (int col=1; col<=table.countColumns() && !super.isJoinRequested(); col++) {
						TableColumn2 column = table.getColumn(col);
						if (column.isResizable()) {
							try {
								// Data columns with a positive radius are bounds groups: the first
								// is built and copied, and the rest of the row pastes it.
								if (col > table.getFixedColumns() && table.getStyle().radiusByte > 0) {
									if (boundsCopied) {
										expo.powerPaste(fillPlaceholders("Cell-%1_%2", row, col, 0, 0), true, posX[col-1], posY[row-1], posX[col]);
									} else {
										addBoundsGroup(expo, fillPlaceholders("Cell-%1_%2", row, col, 0, 0), posX[col-1], posY[row-1], posX[col]-posX[col-1], posY[row]-posY[row-1], false, exceFont);
										expo.powerCopy();
										boundsCopied = true;
									}
								} else {
									expo.powerAddShape(fillPlaceholders("Cell-%1_%2", row, col, 0, 0), 1, posX[col-1], posY[row-1], posX[col]-posX[col-1], posY[row]-posY[row-1]);
									Color fcolor = table.resolveColor(tableRow.findFont(column.getId()), row, col);
									// Transparent cells are data cells with no grid whose row and
									// column are both not dirty. They are never taken as the
									// default, so the next cell re-applies its own format.
									boolean bRemove = !table.getStyle().isGridVisible() && col >= table.getFixedColumns() && row >= table.getFixedRows() && !tableRow.dirty && !column.dirty;
									// Reformats when no default exists yet, when the cell will be
									// transparent, or when its colour differs from the previous
									// cell's. Example: three cells of one colour format only the
									// first.
									if (!defaultsSet || bRemove || bgColor == null && fcolor != null || bgColor != null && (fcolor == null || !bgColor.equals(fcolor))) {
										expo.powerSetColor(toRgbInt(fcolor), -1);
										expo.setPowerText("", (byte) 5, exceFont, -1, -1, false, true);
										if (bRemove) expo.powerSetFullTransparency();
										else {
											expo.powerUseActiveShapeValuesAsDefault();
											defaultsSet = true;
										}
									}
									// A dirty, disabled column writes a single space with a
									// different flag set.
									if (column.dirty && !column.enabled)
										expo.setPowerText(" ", (byte) 5, exceFont, -1, -1, true, false);
									bgColor = fcolor;
								}
							} catch (IllegalAccessException ex) {
								addMessage(KernResources.getFormattedProperty("expExc015", String.valueOf(row), String.valueOf(col)), ex, false);
							}
						}
					}

					if (!super.isJoinRequested())
						try {
							// With fixed columns, lines mark the fixed columns' right edge and the
							// table's right edge for this row, and join the row group.
							if (table.getFixedColumns() > 0) {
								expo.powerAddLine("Line-1", posX[table.getFixedColumns()], posY[row-1], posX[table.getFixedColumns()], posY[row], (byte)-1, 2);
								expo.powerAddLine("Line-2", posX[table.countColumns()], posY[row-1], posX[table.countColumns()], posY[row], (byte)-1, -1);
							}

							boolean selected = false;
							for (int col=1; col<=table.countColumns(); col++) if (table.getColumn(col).isResizable()) {
								expo.powerSelect(fillPlaceholders("Cell-%1_%2", row, col, 0, 0), !selected);
								selected = true;
							}
							if (table.getFixedColumns() > 0) {
								expo.powerSelect("Line-1", false);
								expo.powerSelect("Line-2", false);
							}
							expo.powerGroupSelectedItems("Row" + row);
							expo.powerCopy();

							// The next row may paste this row only when this row is disabled and
							// either not dirty or drawn with the grid.
							rowCopied = !tableRow.enabled && (!tableRow.dirty || table.getStyle().isGridVisible());
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getPropertyOrDefault("expExc016", String.valueOf(row)), e, false);
						}
				}

				// Colours and text are set per part of the row group, addressed by the position
				// among exported columns.
				int columnCounter= 0;
				for (int col=1; col<=table.countColumns() && !super.isJoinRequested(); col++) {
					TableColumn2 column = table.getColumn(col);
					if (column.isResizable()) {
						columnCounter++;
						TextCell activeCell = tableRow.findFont(column.getId());
	                    Color nActiveCell = table.resolveColor(activeCell, row, col);
						try {
							// Only colours that differ from the default are written: the
							// background colour for data columns and light gray for fixed columns.
							if (col > table.getLayout().getColumnCount() && !nActiveCell.equals(table.getStyle().backgroundColor) || col <= table.getFixedColumns() && !nActiveCell.equals(table.getStyle().getLightGrayColor()))
								expo.powerSetColor(toRgbInt(nActiveCell), columnCounter);
						} catch (IllegalAccessException ex) {
							addMessage(KernResources.getFormattedProperty("expExc011", String.valueOf(row), String.valueOf(col)), ex, false);
						}
						// In bounds cells the primary text goes to field 2 and the secondary text
						// to field 3; otherwise only the primary text is set.
						boolean bRemove = col>table.getFixedColumns() && activeCell != null && table.getStyle().radiusByte > 0;

						try {
							String prime;
							if (bRemove) {
								if ((prime = activeCell.getPrimaryText()) != null && prime.length() > 0)
									expo.setPowerText(prime, activeCell.getHorizontalAlign(), scaleFont(activeCell.getFont(), fontScale), columnCounter, 2, false, true);
								if ((prime = activeCell.getSecondaryText()) != null && prime.length() > 0)
									expo.setPowerText(prime, activeCell.getVerticalAlign(), scaleFont(activeCell.getFont(), fontScale), columnCounter, 3, false, true);
							} else if (activeCell != null) {
								if ((prime = activeCell.getPrimaryText()) != null && prime.length() > 0)
									expo.setPowerText(prime, activeCell.getHorizontalAlign(), scaleFont(activeCell.getFont(), fontScale), columnCounter, -1, false, true);
								if (!activeCell.isVisible() && !column.enabled)
									expo.powerRotateTextBack(columnCounter);
							}
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getFormattedProperty(bRemove ? "expExc012" : "expExc013", String.valueOf(col), String.valueOf(row)), e, false);
						}
					}
				}
			}
		}
		// Without the grid, a closing line runs along the bottom of the data area, from the fixed
		// columns' edge to the right edge.
		if (!super.isJoinRequested() && table.getFixedColumns() > 0 && !table.getStyle().isGridVisible())
			try {
				expo.powerAddLine("EndLine", posX[table.getFixedColumns()], posY[table.countRows()], posX[table.countColumns()], posY[table.countRows()], (byte)-1, -1);
			} catch (IllegalAccessException ex) {
				addMessage(KernResources.getProperty("expExc017"), ex, false);
			}

		step++;
        super.reportStatus(step, KernResources.getProperty("tabExp104"), false);
		// Reorders the column header groups from last to first, then the header group when it has
		// a width.
		if (!super.isJoinRequested() && !StringUtils.isNearlyEqual(posY[table.getLayout().getRowCount()], posY[0])) try {
			for (int col=table.countColumns(); col>table.getLayout().getColumnCount(); col--) {
				if (table.getColumn(col).isResizable()) expo.powerZOrder(fillPlaceholders("Column-Header-%1", col, 0, 0, 0));
			}
			if (!StringUtils.isNearlyEqual(posX[table.getLayout().getColumnCount()], posX[0])) {
				expo.powerZOrder("Header");
			}
		} catch (IllegalAccessException e) {
			addMessage(KernResources.getProperty("expExc018"), e, false);
		}

		step++;
        super.reportStatus(step, KernResources.getProperty("tabExp105"), false);
		// Dirty fixed rows join cells horizontally. One shape covers each span of more than one
		// column, drawn only at the span's first column and numbered by countConnect.
		for (int col=table.getLayout().getColumnCount()+1; col<=table.countColumns() && !super.isJoinRequested(); col++) {
			TableColumn2 column = table.getColumn(col);
			if (column.isResizable()) for (int row=1; row<=table.getFixedRows() && !super.isJoinRequested(); row++) {
				FontSetList tableRow = table.getRow(row);
				if (tableRow.isResizable() && tableRow.dirty && tableRow.findFont(column.getId()) != null) {
					TextCell cell = tableRow.findFont(column.getId());
					Color columnColor = table.resolveColor(cell, row, col);
					int[] span;
					if ((span = table.getSpanRange(false, row, col))[0] == col && span[0] != span[1]) {
						try {
	                        expo.powerAddShape(fillPlaceholders("Connected-Cell-%1", countConnect, 0, 0, 0), 1, posX[span[0]-1], posY[row-1], posX[span[1]]-posX[span[0]-1], posY[row]-posY[row-1]);
							expo.powerSetColor(toRgbInt(columnColor), -1);
							expo.setPowerText(cell.getPrimaryText(), cell.getHorizontalAlign(), scaleFont(cell.getFont(), fontScale), -1, -1, false, true);
							countConnect++;
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getFormattedProperty("expExc019", String.valueOf(col), String.valueOf(row)), e, false);
						}
					}
				}
			}
		}
		step++;
        super.reportStatus(step, KernResources.getProperty("tabExp106"), false);
		// Dirty fixed columns join cells vertically in the same way. The text flag follows whether
		// the column is disabled.
		for (int row=table.getLayout().getRowCount()+1; row<=table.countRows() && !super.isJoinRequested(); row++) {
			FontSetList tableRow = table.getRow(row);
			if (tableRow.isResizable()) for (int col=1; col<=table.getFixedColumns() && !super.isJoinRequested(); col++) {
				TableColumn2 column = table.getColumn(col);
				if (column.isResizable() && column.dirty && tableRow.findFont(column.getId()) != null) {
					TextCell cell = tableRow.findFont(column.getId());
					Color columnColor = table.resolveColor(cell, row, col);
					int[] span;
					if ((span = table.getSpanRange(true, row, col))[0] == row && span[0] != span[1]) {
						try {
							expo.powerAddShape(fillPlaceholders("Connected-Cell-%1", countConnect, 0, 0, 0), 1, posX[col-1], posY[span[0]-1], posX[col]-posX[col-1], posY[span[1]]-posY[span[0]-1]);
							expo.powerSetColor(toRgbInt(columnColor), -1);
							expo.setPowerText(cell.getPrimaryText(), cell.getHorizontalAlign(), scaleFont(cell.getFont(), fontScale), -1, -1, !table.getColumn(col).enabled, true);
							countConnect++;
						} catch (IllegalAccessException e) {
							addMessage(KernResources.getFormattedProperty("expExc020", String.valueOf(row), String.valueOf(col)), e, false);
						}
					}
				}
			}
		}

		Font arrowFont = scaleFont(table.getStyle().getFontAlt(), fontScale);
		if (!super.isJoinRequested() && table.getLinkCount() > 0) {
			ArrowConnector[] arrows = table.getLinksFor(0, true);
			for (int x=0; x<arrows.length && !super.isJoinRequested(); x++) {
	            step++;
	            super.reportStatus(step, KernResources.getPropertyOrDefault("tabExp107", String.valueOf(x)), false);
	            ArrowConnector internalArrow = arrows[x];
				if (table.isConnectable(internalArrow)) {
	                int row1, col1, row2, col2;
	                row1 = table.rowIndexOf(internalArrow.startColumnId);
	                col1 = table.getColumnIndex(internalArrow.startRowId);
	                row2 = table.rowIndexOf(internalArrow.endColumnId);
	                col2 = table.getColumnIndex(internalArrow.endRowId);

	                // The segment count in page units, using the start row's page height per
	                // offset unit. Example: a row 40 units tall over 20 offset units, with
	                // segmentCount 5, gives 10.
	                int arrowLengthBase = (int)(internalArrow.segmentCount*(posY[row1]-posY[row1-1])/(rowOffsets[row1]-rowOffsets[row1-1]));
					// As in the diagram path, a nonzero ratio caps the value at ratio times the
					// row height (same-row links) or the start column's width, both in page units
					// here.
					int arrowHeight = (internalArrow.ratio == 0.0d) ? arrowLengthBase : Math.min((int)(((row1 == row2) ? posY[row1]-posY[row1-1] : posX[col1]-posX[col1-1]) * internalArrow.ratio), arrowLengthBase);
	                // Each end interpolates between its cell's edges by percent. posX 100 and 200
	                // with firstPercent 25 give 125.
	                int startX = (int)((1-internalArrow.firstPercent/100d)*posX[col1-1] + internalArrow.firstPercent/100d*posX[col1]);
	                int startY = (int)((1-internalArrow.secondPercent/100d)*posY[row1-1] + internalArrow.secondPercent/100d*posY[row1]);
	                int endX = (int)((1-internalArrow.thirdPercent/100d)*posX[col2-1] + internalArrow.thirdPercent/100d*posX[col2]);
	                int endY = (int)((1-internalArrow.fourthPercent/100d)*posY[row2-1] + internalArrow.fourthPercent/100d*posY[row2]);
	                // Identical end points are moved 1 unit apart, so the arrow has a length.
	                if (startX == endX && startY == endY) endX += (internalArrow.firstPercent > 50) ? -1 : 1;
	                int lineLength = (int)Math.sqrt((double)(endY-startY)*(endY-startY) + (endX-startX)*(endX-startX));
	                // The angle comes out in degrees between -90 and 90. Adding 180 for leftward
	                // arrows gives the full direction: (0,0) to (-10,0) gives 180.
	                double tangentGradient = Math.atan(((double)endY-startY) / (endX - startX)) * 180 / Math.PI;
	              	if (startX > endX) tangentGradient += 180;
					// The name holds the four ids, so connectors and the animation stage can
					// rebuild it from the link alone.
					String shapeName = fillPlaceholders("Arrow-%1_%2_%3_%4", internalArrow.startColumnId, internalArrow.startRowId, internalArrow.endColumnId, internalArrow.endRowId);
					try {
	            		// Centred at the midpoint with the arrow's length as width and arrowHeight
	            		// as height, then turned to the angle.
	            		expo.powerAddShape(shapeName, 33, (endX+startX)/2 - lineLength/2, (endY+startY)/2 - arrowHeight/2, lineLength, arrowHeight);
	            		expo.powerSetColor(toRgbInt(internalArrow.getColor()), -1);
	                    expo.powerRotateShape(tangentGradient);
					} catch (IllegalAccessException except) {
						addMessage(KernResources.getPropertyOrDefault("expExc039", KernResources.formatIntArray(new int[] {row1, col1, row2, col2})), except, false);
					}
	                String text = internalArrow.getLabel();
	                try {
	                	// Only an unturned arrow holds its text itself. A turned arrow gets a
	                	// separate label, grouped with the arrow under the arrow's name.
	                	if (tangentGradient == 0.0d) expo.setPowerText(text, internalArrow.textAlign, scaleFont(internalArrow.getFont(), fontScale), -1, -1, false, false);
						else if (text != null && text.length() > 0) {
		                	byte mode = internalArrow.textAlign;
	                		// textAlign % 3 chooses x: 1 keeps the start, 0 takes the end and 2
	                		// the midpoint. Above 3, y moves to the midpoint (4 to 6) or to the
	                		// end (7 and up). Example: 5 gives the midpoint on both axes.
	                		if (mode%3 != 1) startX = (mode%3 == 0) ? endX : (startX+endX) / 2;
	                		if (mode>3) {
	                			if (mode<7) startY = (startY+endY) / 2;
	                			else startY = endY;
	                		}
	                    	expo.addPowerLabel("Arrow-Text", startX, startY, text, mode, scaleFont(internalArrow.getFont(), fontScale));
	                    	expo.powerSelect(shapeName, false);
							expo.powerGroupSelectedItems(shapeName);
						}
	                } catch (IllegalAccessException except) {
	                	addMessage(KernResources.getPropertyOrDefault("expExc042", KernResources.formatIntArray(new int[] {row1, col1, row2, col2})), except, false);
					}
				}
			}
		}

		// Page units per offset unit, used to size shapes that have their own size.
		double sW = width/(columnOffsets[table.countColumns()]-columnOffsets[0]);
		double sH = height/(rowOffsets[table.countRows()]-rowOffsets[0]);
		if (!super.isJoinRequested() && table.countCells() > 0) for (int x=1; x<=table.countRows() && !super.isJoinRequested(); x++) {
			FontSetList tableRow = table.getRow(x);
			if (tableRow.isResizable()) {
				double h = posY[x] - posY[x-1];
				for (int y=1; y<=table.countColumns() && !super.isJoinRequested(); y++) {
					TableColumn2 column = table.getColumn(y);
					TextCell cell;
					if (column.isResizable() && (cell = tableRow.findFont(column.getId())) != null && cell.getChildCount() != 0) {
						double w = posX[y] - posX[y-1];
						for (int a=0; a<cell.getChildCount() && !super.isJoinRequested(); a++) {
							ImageShape shape = cell.getChild(a);
							double factorX, factorY;
							if (shape.getSize() == null) {
								factorY = shape.getScaleY()*h;
								factorX = shape.getScaleX()*w;
							} else {
								factorY = shape.getScaleY()*shape.getSize().height * sH;
								factorX = shape.getScaleX()*shape.getSize().width * sW;
							}
							// Converts the shape's centre, given as a percentage position in its
							// cell, into a top-left corner by subtracting half the size.
							double powerX = posX[y-1] + w*shape.getXPercent()/100 - factorX/2;
							double powerY = posY[x-1] + h*shape.getYPercent()/100 - factorY/2;

							// Named from the row id, the column id and the child index. The
							// connector stage rebuilds this name from the owner's getColumn and
							// getRow and the child index.
							String mapName = fillPlaceholders("Shape-%1_%2_%3", tableRow.getId(), column.getId(), a, 0);
							int powerZ = 1;
							step++;
							super.reportStatus(step, KernResources.getPropertyOrDefault("tabExp108", x + "," + y), false);
							// Sets the shape code passed to powerAddShape; 1 is kept for types 0,
							// 2 and 17. Types without a case are skipped entirely, so they get no
							// shape, text or bounds.
							switch (shape.getShapeType()) {
								case -1:
									// A scaled picture uses the scaled image's pixel size and is
									// re-centred on its percentage position.
									if (shape.isScaled()) {
										factorX = shape.getScaledImage().getWidth(null);
										factorY = shape.getScaledImage().getHeight(null);
										powerX = posX[y-1] - factorX/2 + w*shape.getXPercent()/100;
										powerY = posY[x-1] - factorY/2 + h*shape.getYPercent()/100;
									}
						        	try {
										// The temporary file is deleted whether or not the picture
										// was added.
										File file = shape.exportFile(false);
										try {
											expo.powerAddPicture(mapName, file.getAbsolutePath(), powerX, powerY, factorX, factorY);
										} catch (IllegalAccessException except) {
											addMessage(KernResources.getFormattedProperty("expExc024", String.valueOf(x), String.valueOf(y)), except, false);
										}
										if (!(file.delete()))
											Logger2.getInstance().reportError("Could not delete " + file, 3);
									} catch (IOException e) {
										addMessage(KernResources.getFormattedProperty("expExc025", String.valueOf(x), String.valueOf(y)), e, false);
									}
								break;
								case 0:
								case 2:
								case 17:
									break;
								case 1:
									powerZ = 63;
									break;
								case 3:
									powerZ = 67;
									break;
								case 4:
									powerZ = 70;
									break;
								case 5:
									powerZ = 62;
									break;
								case 6:
									// Type 6 is drawn at 85% here and restored later, when a
									// full-size outline is drawn around it. Example: 100 becomes
									// 85, then 100 again.
									factorX *= 0.85;
									factorY *= 0.85;
									powerZ = 62;
									break;
								case 7:
								case 8:
									// Types 7 and 8 cap their height at half the scaled cell width
									// and centre vertically in the cell.
									factorY = Math.min(w*shape.getScaleX()/2, factorY);
									powerY = posY[x-1] + (h - factorY)/2;
									powerZ = 9;
									break;
								case 12:
									// Type 12 is a freeform outline traced through eight corners
									// with white fill, instead of a shape code.
									try {
										expo.powerAddShapeFirstCorner(powerX + factorX/2, powerY);
										expo.powerAddShapeCorner(powerX + factorX/5, powerY);
										expo.powerAddShapeCorner(powerX, powerY+factorY/2);
										expo.powerAddShapeCorner(powerX, powerY+factorY);
										expo.powerAddShapeCorner(powerX + factorX/2, powerY+factorY);
										expo.powerAddShapeCorner(powerX + factorX, powerY+factorY);
										expo.powerAddShapeCorner(powerX + factorX, powerY+factorY/2);
										expo.powerAddShapeCorner(powerX + factorX*4/5, powerY);
										expo.powerAddShapeLastCorner(mapName, powerX + factorX/2, powerY, toRgbInt(Color.white));
									} catch (IllegalAccessException e) {
										addMessage(KernResources.getFormattedProperty("expExc023", String.valueOf(x), String.valueOf(y)), e, false);
									}
									break;
								case 13:
								case 14:
									powerZ = 83;
									break;
								case 15:
									powerZ = 75;
									break;
								case 16:
									powerZ = 65;
									break;
								case 18:
								case 20:
									// Types 18 and 20 become squares of half the smaller side,
									// re-centred. Example: 60 by 40 becomes 20 by 20.
									factorX = factorY = Math.min(factorX, factorY) / 2;
									powerX = posX[y-1] - factorX/2 + w*shape.getXPercent()/100;
									powerY = posY[x-1] - factorY/2 + h*shape.getYPercent()/100;
									powerZ = 73;
									break;
								case 19:
									powerZ = 86;
									break;
								case 21:
								case 22:
									powerZ = 52;
									break;
								case 23:
								case 24:
									powerZ = 51;
									break;
								case 25:
								case 26:
									powerZ = 74;
									break;
								case 28:
									powerZ = 2;
									break;
								case 29:
									powerZ = 4;
									break;
								default:
									continue;
							}
							// Pictures and type 12 were already added above.
							if (shape.getShapeType() != 12 && shape.getShapeType() != -1) try {
								expo.powerAddShape(mapName, powerZ, powerX, powerY, factorX, factorY);
								if (shape.getShapeType() == 22 || shape.getShapeType() == 24 || shape.getShapeType() == 25)
									expo.powerRotateShape(180);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getFormattedProperty("expExc026", String.valueOf(x), String.valueOf(y)), e, false);
							}

							if (shape.getColor() != null) try {
								expo.powerSetColor(toRgbInt(shape.getColor()), -1);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getFormattedProperty("expExc027", String.valueOf(x), String.valueOf(y)), e, false);
							}
							try {
								switch (shape.getShapeType()) {
									case 0:
										expo.powerSetFullTransparency();
									break;
									case 14:
										expo.powerRotateShape(-180);
									break;
									default:
									break;
								}
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getFormattedProperty("expExc028", String.valueOf(x), String.valueOf(y)), e, false);
							}

							String text = shape.getText();
							try {
								if (text != null && text.length() > 0) {
									// Pictures and type 12 cannot hold text themselves, so a
									// transparent "Shape-Text" box on top carries it and is
									// grouped under the shape's name.
									if (shape.getShapeType() != 12 && shape.getShapeType() != -1) {
										expo.setPowerText(text, shape.getAlignment(), scaleFont(shape.getFont(), fontScale), -1, -1, false, false);
									} else {
										expo.powerAddShape("Shape-Text", 1, powerX, powerY, factorX, factorY);
										expo.powerSetFullTransparency();
										expo.setPowerText(text, shape.getAlignment(), scaleFont(shape.getFont(), fontScale), -1, -1, false, false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									}
								} else if (shape.getStyle() == 3) expo.setPowerText("XOR", (byte) 5, arrowFont, -1, -1, false, false);
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getFormattedProperty("expExc029", String.valueOf(x), String.valueOf(y)), e, false);
							}

							try {
								switch (shape.getShapeType()) {
									case 6:
										// Restores type 6 to full size and adds an outline with
										// shape code 70 in black. It then reorders the inner shape
										// and groups both under the shape's name.
										factorX /= 0.85;
										factorY /= 0.85;
										expo.powerAddShape(mapName + "_1", 70, powerX, powerY, factorX, factorY);
										expo.powerSetColor(toRgbInt(Color.black), -1);
										expo.powerZOrder(mapName);
										expo.powerSelect(mapName + "_1", false);
										expo.powerGroupSelectedItems(mapName);
									break;
									case 7:
										expo.powerAddLine("ShapeLine-1", powerX + factorX/6, powerY + factorY*2/15, powerX + factorX/6, powerY + factorY*13/15, (byte)-1, -1);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									break;
									case 17:
										expo.powerAddLine("ShapeLine-1", powerX, powerY + factorY/6, powerX + factorX, powerY + factorY/6, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX, powerY + factorY*5/6, powerX + factorX, powerY + factorY*5/6, (byte)-1, -1);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									break;
									case 20:
										expo.powerAddLine("ShapeLine-1", powerX + factorX/2, powerY + factorY, powerX + factorX/2, powerY + factorY*3/2, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX, powerY + factorY*3/2, powerX + factorX, powerY + factorY*3/2, (byte)-1, -1);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									break;
									case 27:
										expo.powerAddLine("ShapeLine-1", powerX + factorX/6, powerY + factorY/4, powerX + factorX/2, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX + factorX/2, powerY + factorY*3/4, powerX + factorX*5/6, powerY + factorY/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-3", powerX + factorX/6, powerY + factorY*3/4, powerX + factorX*5/6, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerSelect("ShapeLine-2", false);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									break;
									default:
									break;
								}

								// Styles 1, 2 and 4 draw line signs inside the shape and group
								// them with it.
								switch (shape.getStyle()) {
									case 1:
										expo.powerAddLine("ShapeLine-1", powerX + factorX*5/6, powerY + factorY*3/4, powerX + factorX/2, powerY + factorY/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX + factorX/2, powerY + factorY/4, powerX + factorX/6, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
										break;
									case 2:
										expo.powerAddLine("ShapeLine-1", powerX + factorX/6, powerY + factorY/4, powerX + factorX/2, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX + factorX/2, powerY + factorY*3/4, powerX + factorX*5/6, powerY + factorY/4, (byte)-1, -1);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
										break;
									case 4:
										expo.powerAddLine("ShapeLine-1", powerX + factorX/6, powerY + factorY/4, powerX + factorX/2, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX + factorX/2, powerY + factorY*3/4, powerX + factorX*5/6, powerY + factorY/4, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-3", powerX + factorX/6, powerY + factorY*3/4, powerX + factorX*5/6, powerY + factorY*3/4, (byte)-1, -1);
										expo.powerSelect("ShapeLine-2", false);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);
									break;
									default:
									break;
								}

								// Type 20, or any shape with a coupling of line style -1, gets the
								// pair of end lines below it and counts as clustered.
								boolean clusterDropped = (shape.getShapeType() == 20);
								for (Relationship coupling : table.getCouplingsOf(shape)) {
									if (coupling.getLineStyle() == -1) {
										expo.powerAddLine("ShapeLine-1", powerX + factorX/2, powerY + factorY, powerX + factorX/2, powerY + factorY*3/2, (byte)-1, -1);
										expo.powerAddLine("ShapeLine-2", powerX, powerY + factorY*3/2, powerX + factorX, powerY + factorY*3/2, (byte)-1, -1);
										expo.powerSelect("ShapeLine-1", false);
										expo.powerSelect(mapName, false);
										expo.powerGroupSelectedItems(mapName);

										clusterDropped = true;
										break;
									}
								}
								// These shapes get a transparent "_Bounds" rectangle of the same
								// box, which connectors attach to. This condition must match the
								// suffix test in the connector stage and the grouping test that
								// follows it.
								if (shape.getShapeType() == 6 || shape.getShapeType() == 7 || shape.getShapeType() == 12 || shape.getShapeType() == 17 || shape.getShapeType() == 27 || shape.getShapeType() == -1 || clusterDropped || shape.getStyle() != 0) {
									expo.powerAddShape(mapName + "_Bounds", 1, powerX, powerY, factorX, factorY);
									expo.powerSetFullTransparency();
								}
							} catch (IllegalAccessException e) {
								addMessage(KernResources.getFormattedProperty("expExc028", String.valueOf(x), String.valueOf(y)), e, false);
							}
						}
					}
				}
			}
		}

		// Connectors join shapes or arrows by name. Couplings with line style -1 are skipped,
		// because they are shown only as end lines.
		if (!super.isJoinRequested() && table.getCouplingCount() > 0) for (int x=0; x<table.getCouplingCount() && !super.isJoinRequested(); x++) {
			step++;
			super.reportStatus(step, KernResources.getPropertyOrDefault("tabExp109", String.valueOf(x)), false);
			Relationship line = table.getCoupling(x);
			if (line.getLineStyle() != -1)
			{
				StyledComponent source = line.getStartElement();
				StyledComponent target = line.getEndElement();

				if (bothConnectable(source, target)) {
					// Maps the side remainder to a connection point: 0 gives 3, 1 gives 4, 2 gives
					// 1 and 3 gives 2. Example: fromSide 6 has remainder 2 and gives 1.
					int orientationStart = line.getFromSide()%4;
					if (orientationStart < 2) orientationStart += 3;
					else orientationStart--;
					int orientationEnd = line.getToSide()%4;
					if (orientationEnd < 2) orientationEnd += 3;
					else orientationEnd--;

					String sourceName;
					if (source instanceof ImageShape) {
						ImageShape shape = (ImageShape)source;
						boolean clusterDropped = (shape.getShapeType() == 20);
						for (Relationship coupling : table.getCouplingsOf(shape)) if (coupling.getLineStyle() == -1) {
							clusterDropped = true;
							break;
						}
						// Types 14, 18 and 19 renumber the point when not clustered. Type 18 maps
						// 1, 2, 3, 4 to 1, 3, 5, 7, and type 14 maps 1, 2, 3, 4 to 3, 4, 1, 2. A
						// clustered shape moves point 3 to 2.
						if (!clusterDropped) switch(shape.getShapeType()) {
							case 14: orientationStart = (orientationStart+1)%4+1; break;
							case 18: orientationStart = ((orientationStart-1) << 1)+1; break;
							case 19: orientationStart++; break;
							default: break;
						}
						if (clusterDropped && orientationStart == 3) orientationStart = 2;
						// "_Bounds" is appended exactly for the shapes that received a bounds
						// rectangle above, so the connector attaches to that rectangle.
						String suffix = shape.getShapeType() != 6 && shape.getShapeType() != 7 && shape.getStyle() == 0 && shape.getShapeType() != 12 && shape.getShapeType() != 17
								&& shape.getShapeType() != 27 && !clusterDropped && shape.getShapeType() != -1 ? "" : "_Bounds";
						TextCell owner = shape.getOwner();
						sourceName = fillPlaceholders("Shape-%1_%2_%3", owner.getColumn(), owner.getRow(), owner.indexOfChild(shape), 0) + suffix;
					} else {
						ArrowConnector arrow = (ArrowConnector)source;
						sourceName = fillPlaceholders("Arrow-%1_%2_%3_%4", arrow.startColumnId, arrow.startRowId, arrow.endColumnId, arrow.endRowId);
					}

					String targetName;
					if (target instanceof ImageShape) {
						ImageShape shape = (ImageShape)target;
						boolean clusterDropped = (shape.getShapeType() == 20);
						for (Relationship coupling : table.getCouplingsOf(shape)) if (coupling.getLineStyle() == -1) {
							clusterDropped = true;
							break;
						}
						if (!clusterDropped) switch(shape.getShapeType()) {
							case 14: orientationEnd = (orientationEnd+1)%4+1; break;
							case 18: orientationEnd = ((orientationEnd-1) << 1)+1; break;
							case 19: orientationEnd++; break;
							default: break;
						}
						if (clusterDropped && orientationEnd == 3) orientationEnd = 2;
						String suffix = shape.getShapeType() != 6 && shape.getShapeType() != 7 && shape.getStyle() == 0 && shape.getShapeType() != 12 && shape.getShapeType() != 17
								&& shape.getShapeType() != 27 && !clusterDropped && shape.getShapeType() != -1 ? "" : "_Bounds";
						TextCell owner = shape.getOwner();
						targetName = fillPlaceholders("Shape-%1_%2_%3", owner.getColumn(), owner.getRow(), owner.indexOfChild(shape), 0) + suffix;
					} else {
						ArrowConnector arrow = (ArrowConnector)target;
						targetName = fillPlaceholders("Arrow-%1_%2_%3_%4", arrow.startColumnId, arrow.startRowId, arrow.endColumnId, arrow.endRowId);
					}

					// Connector names use the coupling's index and are stored for the animation
					// stage.
					String idA = "Kern-Connector-" + x;
					try {
						expo.powerAddConnector(idA, (byte) 2, sourceName, targetName, orientationStart, orientationEnd);
						connectorNames.put(line, idA);
					} catch (IllegalAccessException e) {
						addMessage(KernResources.getPropertyOrDefault("expExc030", String.valueOf(x+1)), e, false);
					}
				}
			}

		}
        step++;
        super.reportStatus(step, KernResources.getProperty("tabExp110"), false);
		// Groups each shape that has a bounds rectangle with it, under the shape's own name. The
		// test must match the one that created the rectangles.
		for (int x=1; x<=table.countRows() && !super.isJoinRequested(); x++) {
			FontSetList tableRow = table.getRow(x);
			if (tableRow.isResizable()) {
				for (int y=1; y<=table.countColumns() && !super.isJoinRequested(); y++) {
					TableColumn2 column = table.getColumn(y);
					TextCell cell;
					if (column.isResizable() && (cell = tableRow.findFont(column.getId())) != null && cell.getChildCount() != 0) {
						for (int a=0; a<cell.getChildCount() && !super.isJoinRequested(); a++) {
							ImageShape shape = cell.getChild(a);
							if (shape != null) {
								boolean clusterDropped = (shape.getShapeType() == 20);
								for (Relationship coupling : table.getCouplingsOf(shape)) if (coupling.getLineStyle() == -1) {
									clusterDropped = true;
									break;
								}
								// group the shape with its invisible bounds
								if (shape.getShapeType() == 6 || shape.getShapeType() == 7 || shape.getStyle() != 0 || shape.getShapeType() == 12 || shape.getShapeType() == 17 || shape.getShapeType() == 27
										|| shape.getShapeType() == -1 || clusterDropped) {
									String mapName = fillPlaceholders("Shape-%1_%2_%3", cell.getColumn(), cell.getRow(), a, 0);
									try {
										expo.powerSelect(mapName, true);
										expo.powerSelect(mapName + "_Bounds", false);
										expo.powerGroupSelectedItems(mapName);
									} catch (IllegalAccessException e) {
										addMessage(KernResources.getFormattedProperty("expExc028", String.valueOf(x), String.valueOf(y)), e, false);
									}
								}
							}
						}
					}
				}
			}
		}

		// Only when animation was requested: each overlay, in order, selects the named group
		// matching its type and animates it. Unknown types are reported and skipped.
		if (!super.isJoinRequested() && animate && table.getOverlays() != null) for (int p=0; p<table.getOverlays().size() && !super.isJoinRequested(); p++) {
			step++;
            super.reportStatus(step, KernResources.getPropertyOrDefault("tabExp111", String.valueOf(p)), false);
			Object temp = table.getOverlays().getItem(p).getValue();
			try {
				if (temp instanceof LabelHeader) expo.powerSelect("Header", true);
				else if (temp instanceof TableColumn2) expo.powerSelect(fillPlaceholders("Column-Header-%1", table.getColumnIndex(((TableLine)temp).getId()), 0, 0, 0), true);
				else if (temp instanceof FontSetList) expo.powerSelect("Row" + table.rowIndexOf(((TableLine)temp).getId()), true);
				else if (temp instanceof ArrowConnector) {
					ArrowConnector arrow = (ArrowConnector)temp;
					expo.powerSelect(fillPlaceholders("Arrow-%1_%2_%3_%4", arrow.startColumnId, arrow.startRowId, arrow.endColumnId, arrow.endRowId), true);
				} else if (temp instanceof ImageShape) {
					TextCell cell = ((ImageShape)temp).getOwner();
					expo.powerSelect(fillPlaceholders("Shape-%1_%2_%3", cell.getColumn(), cell.getRow(), cell.indexOfChild((ImageShape)temp), 0), true);
				} else if (temp instanceof Relationship) {
					expo.powerSelect((String)connectorNames.get(temp), true);
				} else {
					addMessage(KernResources.getPropertyOrDefault("expExc031", String.valueOf(temp)), null, false);
					continue;
				}
                expo.powerAnimate(257);
			} catch (IllegalAccessException e) {
				addMessage(KernResources.getPropertyOrDefault("expExc031", String.valueOf(temp)), e, false);
			}
		}

		step++;
		super.reportStatus(step, KernResources.getProperty("tabExp112"), false);
		try {
			// Mode 1 selects every connected cell, groups them when there are at least two, and
			// animates once when there is at least one. Mode 2 animates each connected cell on its
			// own.
			if (!super.isJoinRequested() && connectMode == 1) {
				boolean swapSelection = true;
				for (int x=1; x<countConnect; x++) {
					expo.powerSelect(fillPlaceholders("Connected-Cell-%1", x, 0, 0, 0), swapSelection);
					swapSelection = false;
				}
				if (countConnect > 2) expo.powerGroupSelectedItems("Connected Cells");
				if (countConnect > 1) expo.powerAnimate(257);
			} else if (!super.isJoinRequested() && connectMode == 2) {
				for(int x=1; x<countConnect; x++) {
					expo.powerSelect(fillPlaceholders("Connected-Cell-%1", x, 0, 0, 0), true);
					expo.powerAnimate(257);
				}
			}
		} catch (IllegalAccessException ex) {
			addMessage(KernResources.getProperty("expExc032"), ex, false);
		}

		step++;
		super.reportStatus(step, KernResources.getProperty("tabExp115"), false);
		// Closes with outputPath, or with null when a join was requested, then reports the joined
		// messages or the success text.
		try { expo.powerClose(super.isJoinRequested() ? null : outputPath); }
		catch (IllegalAccessException e) { addMessage(KernResources.getProperty("expExc033"), e, false); }
		super.finishWithResult((messageCount > 0) ? joinMessages() : KernResources.getProperty("tabExp902"), messageCount > 0);
	}
}
