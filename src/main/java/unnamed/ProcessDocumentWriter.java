package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.tree.TreeNode;

/**
 * A BackgroundTask whose doWork returns null at once; the layout and export methods below carry
 * the work, and the protected constructor limits creation to subclasses and code in this package.
 */
public class ProcessDocumentWriter extends BackgroundTask
{

    /**
     * Ten icon slots shared by all instances and filled lazily by resolveLogo: slot type holds the
     * selected image of a function kind and slot type + 5 its unselected one, so kinds 0 to 4 fit.
     */
    private static final byte[][] iconCache = new byte[10][];
    /**
     * Root of the participant tree; null turns the tree off, and buildDocument then writes status
     * rows instead when the process has bit 256 set. Being static, one setting applies to every
     * instance.
     */
    private static MenuTreeNode treeRoot = null;
    /**
     * Decided once when the class loads and never changed; prepareExportOptions offers the Word
     * format and sets the DlWordA00 state from it.
     */
    public static final boolean jawinAvailable;
    /**
     * Source of the session strings and template settings; set by the constructor and cleared by
     * dispose, after which getCatalog returns null, styleCell does nothing and writeActivity
     * returns at once.
     */
    private AppContext context;

    /**
     * Hands out the session used for localized labels, or null once dispose has cleared the
     * context.
     */
    protected final Session2 getCatalog()
    {
        if (context == null)
            return null;
        else
            return context.getStrings();
    }

    static
    {
        // Only a Windows system whose OfficeExporter reports availability can start as true; every
        // later step can only turn the value off.
        boolean available = StringUtils.isWindows() && OfficeExporter.isAvailable(0);
        try
        {
            // Under Java Web Start the property is set and the file check is skipped, leaving the
            // value as decided above.
            if (available && StringUtils.isBlank(System.getProperty("javawebstart.version")))
            {
                // The base directory is joined directly with "lib", so it must already end with a
                // separator for the path to point inside it.
                String libraryPath = (new StringBuffer()).append(Settings.getBaseDir()).append("lib").append(File.separatorChar).append("jawin.dll").toString();
                available = StringUtils.fileExists(libraryPath);
                // The found path is published as the org.jawin.hardlib system property, and only
                // when the file exists.
                if (available)
                    System.setProperty("org.jawin.hardlib", libraryPath);
            }
        }
        catch (SecurityException securityexception)
        {
            // A security manager may refuse the property read or write; the exception is logged
            // and Word export is turned off instead of letting the static initializer fail.
            Logger2.getInstance().logThrowable(securityexception, 0);
            available = false;
        }
        // The blank final field is assigned exactly once, after every branch has settled the local
        // value.
        jawinAvailable = available;
    }

    protected ProcessDocumentWriter(AppContext viewcontext)
    {
        super(viewcontext);
        context = viewcontext;
    }

    /**
     * Drops the context and clears the listener kept by the superclass; methods that read settings
     * must not run afterwards.
     */
    public void dispose()
    {
        context = null;
        super.clearListener();
    }

    public String doWork()
    {
        return null;
    }

    /**
     * Static and shared: a non-null root makes buildDocument call writeRoleColumns for every later
     * document of every instance, while null restores the status-row path.
     */
    public static final void setTreeRoot(MenuTreeNode root)
    {
        treeRoot = root;
    }

    /**
     * Applies the shape kind and line style of a data item; returns the kind when it differs from the default, else -1.
     */
    public static byte applyElementStyle(ImageShape shape, DataItem item, byte kind, ProcessSettings settings)
    {
        byte result = -1;
        if (shape != null && item != null && settings != null)
        {
            byte defaultKind;
            byte defaultStyle;
            // A kind below -1, as writeProcessShapes passes with -2, asks for the item's own
            // shape: an item.align above -1 wins over the type defaults and forces display style
            // 1.
            if (kind < -1 && item.align > -1)
            {
                defaultKind = item.align;
                defaultStyle = 1;
            } else
            if (item.type == 3)
            {
                defaultKind = settings.processMapShapeFirst;
                defaultStyle = settings.processMapShapeSecond;
            } else
            if (item.type == 5)
            {
                defaultKind = settings.documentShapeTypeFirst;
                defaultStyle = settings.documentShapeTypeSecond;
            } else
            if (item.type == 4)
            {
                defaultKind = settings.manualShapeTypeFirst;
                defaultStyle = settings.manualShapeTypeSecond;
            } else
            if (item.type == 0)
            {
                defaultKind = settings.simpleShapeTypeFirst;
                defaultStyle = settings.simpleShapeTypeSecond;
            } else
            if (item.type == 2)
            {
                defaultKind = settings.processGroupShapeFirst;
                defaultStyle = settings.processGroupShapeSecond;
            } else
            {
                defaultKind = settings.processShapeFirst;
                defaultStyle = settings.processShapeSecond;
            }
            byte style;
            // A negative vAlign means the item has no style of its own: an explicit kind (-1 or
            // above) that differs from the default gets style 1, anything else the default style.
            // Example: kind 5 with default kind 3 gives style 1; kind -2 gives the default style.
            if (item.vAlign < 0)
                style = kind >= -1 && kind != defaultKind ? (byte)1 : defaultStyle;
            else
                style = item.vAlign;
            shape.setDisplayMode(style);
            // Shape type is the kind when it is 0 or more; -1 and -2 both fall back to the default
            // kind.
            shape.setShapeType(kind > -1 ? kind : defaultKind);
            // Example: kind -2 with a default of 3 returns -2, while kind 3 with a default of 3
            // returns -1.
            result = kind == defaultKind ? (byte)-1 : kind;
        }
        return result;
    }

    public static TreeNode[] findPath(int id)
    {
        // Null covers both a missing tree and an id absent from it; writeRoleColumns takes the
        // returned path's length as its tree depth and writes every entry after the first.
        MenuTreeNode node = treeRoot == null ? null : treeRoot.findById(id, null);
        if (node == null)
            return null;
        else
            return node.getPath();
    }

    public static boolean hasTreeRoot()
    {
        return treeRoot != null;
    }

    /**
     * With participantVisibility 1, shows every participant column when all section header rows
     * are resizable, and otherwise hides each participant column that has no shape and no arrow
     * end in any resizable body row.
     */
    public final void layoutRows(DocumentTabs documenttabs, Process process)
    {
        if (documenttabs != null && process != null && context != null)
        {
            ProcessSettings processsettings = context.focusTemplateBar();
            if (processsettings.participantVisibility == 1)
            {
                // A section's header row is the row just above its first activity, hence the minus
                // one; the scan stops at the first section row that is not resizable. With no
                // sections allVisible stays true and every column is shown.
                boolean allVisible = true;
                for (int i = 0; i < process.partCount(); i++)
                {
                    FlowLink section = process.parts[i];
                    int row = computeRowIndex(documenttabs, process.getRecordAt(section.start)) - 1;
                    FontSetList tableRow = documenttabs.getRow(row);
                    allVisible = tableRow.resizable;
                    if (!allVisible)
                        break;
                }

                // The responsible participant's column is skipped, so it keeps whatever visibility
                // it already had.
                for (int j = 0; j < process.participantCount(); j++)
                {
                    if (j == process.indexOfResponsible())
                        continue;
                    // Participant j sits right after the fixed columns: with 4 fixed columns,
                    // participant 0 is column 5.
                    int column = documenttabs.table.getFixedColumns() + 1 + j;
                    if (allVisible)
                    {
                        documenttabs.setColumnVisible(column, true);
                    } else
                    {
                        boolean used = false;
                        // Scans every body row; a row counts only when it is resizable and its
                        // cell holds a shape or an arrow starts or ends there, and the first such
                        // row ends the scan. With no body rows used stays false and the column is
                        // hidden.
                        for (int row = documenttabs.table.getFixedRows() + 1; row <= documenttabs.getRowCount(); row++)
                        {
                            FontSetList tableRow = documenttabs.getRow(row);
                            used = tableRow.resizable;
                            if (used)
                            {
                                TextCell cell = documenttabs.findCell(row, column);
                                used = cell != null && cell.getChildCount() > 0 || hasArrow(documenttabs, row, column);
                            }
                            if (!used)
                                continue;
                            break;
                        }

                        documenttabs.setColumnVisible(column, used);
                    }
                }

            }
        }
    }

    /**
     * With participantVisibility 2, summarizes the section's activities into its header row: per
     * participant one function shape for each data kind found, and arrows from every participant
     * with execution text to every participant with customer text.
     */
    public final void layoutTextRows(DocumentTabs documenttabs, Process process, FlowLink section)
    {
        if (documenttabs != null && process != null && section != null && context != null)
        {
            ProcessSettings processsettings = context.focusTemplateBar();
            if (processsettings.participantVisibility == 2)
            {
                StyledComponent focused = documenttabs.controller.selected;
                int first = process.getRecordAt(section.start);
                int last = process.getRecordAt(section.end);
                int participantCount = process.participantCount();
                // Indexed by participant and data kind 1 to 4; slot 0 is unused and kind 2 is
                // skipped, so only kinds 1, 3 and 4 collect text.
                StringBuffer texts[][] = new StringBuffer[participantCount][5];
                // The section header row, one above the section's first activity; every shape and
                // arrow of the summary goes into it.
                int row = computeRowIndex(documenttabs, first) - 1;
                for (int i2 = first; i2 <= last; i2++)
                {
                    Activity activity = process.getPart(i2);
                    for (int i3 = 0; i3 < participantCount; i3++)
                    {
                        // A null result skips this participant for this activity.
                        ActivityParticipant participant = activity.findOrAddParticipant(process.participants[i3], false);
                        if (participant != null)
                        {
                            for (int j3 = 1; j3 < 5; j3++)
                            {
                                String s = participant.getData(j3);
                                // Texts of the same kind from successive activities are joined
                                // with <br>, the first one starting a fresh 256-character buffer.
                                if (s == null || j3 == 2)
                                    continue;
                                if (texts[i3][j3] == null)
                                {
                                    texts[i3][j3] = new StringBuffer(256);
                                } else
                                {
                                    texts[i3][j3].append("<br>");
                                }
                                texts[i3][j3].append(s);
                            }

                            // Each execution text pairs with every customer text of the same
                            // activity, the participant's own included, which gives an arrow
                            // within one column.
                            String start = participant.execution;
                            if (start != null)
                            {
                                int fromColumn = documenttabs.table.getFixedColumns() + 1 + i3;
                                int k3 = 0;
                                while (k3 < participantCount) 
                                {
                                    ActivityParticipant other = activity.findOrAddParticipant(process.participants[k3], false);
                                    String end = other == null ? null : other.customer;
                                    if (end != null)
                                    {
                                        // An arrow already drawn between the same two columns of
                                        // this row is reused and its label extended, so repeated
                                        // pairs across activities share one arrow.
                                        StyledComponent arrow = documenttabs.table.findLink(row, fromColumn, row, documenttabs.table.getFixedColumns() + 1 + k3);
                                        StringBuffer text;
                                        if (arrow == null)
                                        {
                                            // createArrowLine gets no participants here, so a new
                                            // arrow takes the default width 20 and ratio 0.5.
                                            arrow = createArrowLine(documenttabs, row, fromColumn, documenttabs.table.getFixedColumns() + 1 + k3, null, null, false);
                                            text = null;
                                        } else
                                        {
                                            text = new StringBuffer(arrow.caption);
                                            text.append("<br>");
                                        }
                                        // For a reused arrow text holds its caption and a <br>,
                                        // and appendFunctionText adds the labelled pair to it when
                                        // both texts are present.
                                        String label = appendFunctionText(text, start, end);
                                        arrow.caption = label;
                                    }
                                    k3++;
                                }
                            }
                        }
                    }

                }

                for (int l2 = 0; l2 < participantCount; l2++)
                {
                    StringBuffer participantTexts[] = texts[l2];
                    int column = documenttabs.table.getFixedColumns() + 1 + l2;
                    // Counts which of kinds 1, 3 and 4 collected text; kind 2 never does.
                    int filled = (participantTexts[1] == null ? 0 : 1) + (participantTexts[3] == null ? 0 : 1) + (participantTexts[4] == null ? 0 : 1);
                    // The cell is cleared first, so running the summary again replaces the
                    // previous shapes instead of adding more.
                    documenttabs.removeCellAt(row, column);
                    if (filled > 0)
                    {
                        // Adding one spreads n shapes at position*100/(n+1): two kinds give filled
                        // 3 and x positions 33 and 66.
                        filled++;
                        int position = 1;
                        for (int l4 = 1; l4 < 5; l4++)
                        {
                            if (l4 == 2 || participantTexts[l4] == null)
                                continue;
                            StyledComponent shape = createFunctionShape(documenttabs, row, l2, (byte)(position * 100 / filled), l4);
                            String s3 = StringUtils.newlinesToBr(participantTexts[l4].toString());
                            shape.caption = s3;
                            position++;
                        }

                    }
                }

                // Once all arrows exist, their vertical offsets in this row are spread apart.
                spreadIntervals(documenttabs, row);
                // Restores focus: a component selected before the rebuild gets it back through its
                // peer; otherwise the current cell is selected again when both row and column are
                // positive.
                if (focused == null)
                {
                    if (documenttabs.getSelectedRow() > 0 && documenttabs.getSelectedColumn() > 0)
                    {
                        documenttabs.selectCell(documenttabs.getSelectedRow(), documenttabs.getSelectedColumn());
                        documenttabs.focusFirst();
                    }
                } else
                {
                    if (focused.peer != null)
                    {
                        focused.peer.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Draws the section's label shape in column 1 of its header row and connects it with every
     * flow entering or leaving the section; nothing happens for a GridSection, without context or
     * when popRuleShape is below 0.
     */
    public final void layoutConnections(DocumentTabs documenttabs, BaseRecord record, FlowLink section)
    {
        if (documenttabs != null && section != null && record != null && !(record instanceof GridSection))
        {
            if (context != null)
            {
                ProcessSettings processsettings = context.focusTemplateBar();
                if (processsettings.popRuleShape > -1)
                {
                    StyledComponent focused = documenttabs.controller.selected;
                    int first = record.getRecordAt(section.start);
                    int last = record.getRecordAt(section.end);
                    int row = computeRowIndex(documenttabs, first) - 1;
                    // The label sits in the section header row, one above the first activity, at
                    // the section's rulePosition.
                    ImageShape labelShape = writeLabelCell(documenttabs, row, section.rulePosition);
                    // Old connectors of the label are removed first, so each call rebuilds them
                    // instead of stacking duplicates.
                    Relationship relationships[] = documenttabs.getConnectors((StyledComponent) labelShape);
                    int count = relationships == null ? 0 : relationships.length;
                    for (int j1 = 0; j1 < count; j1++)
                        documenttabs.removeConnector(relationships[j1]);

                    try
                    {
                        for (int k1 = first; k1 <= last; k1++)
                        {
                            Transition incoming[] = getTransitions(record, k1, false);
                            for (int i3 = 0; i3 < incoming.length; i3++)
                            {
                                int sourceIndex = record.getRecordAt(incoming[i3].fromActivity);
                                // A start or end transition whose source is this same element
                                // becomes a step marker on the label shape; both branches make the
                                // same call.
                                if (sourceIndex == k1 && incoming[i3].end)
                                    createStepShape(documenttabs, labelShape, incoming[i3], context.focusTemplateBar().modernLayout, false);
                                else
                                if (sourceIndex == k1 && incoming[i3].start)
                                    createStepShape(documenttabs, labelShape, incoming[i3], context.focusTemplateBar().modernLayout, false);
                                else
                                if (sourceIndex < first || sourceIndex > last)
                                {
                                    // Assumes the source row holds a shape in column 1, as
                                    // writeItemRow places in every element row.
                                    TextCell cell = documenttabs.findCell(computeRowIndex(documenttabs, sourceIndex), 1);
                                    createFlowShape(documenttabs, cell.getChild(0), labelShape, incoming[i3], false);
                                    FlowLink sourceSection = record.getFlowLink(sourceIndex);
                                    if (sourceSection != null)
                                    {
                                        int sectionRow = computeRowIndex(documenttabs, record.getRecordAt(sourceSection.start)) - 1;
                                        createFlowShape(documenttabs, writeLabelCell(documenttabs, sectionRow, sourceSection.rulePosition), labelShape, incoming[i3], false);
                                    }
                                }
                            }

                            // Outgoing flows mirror the incoming ones: targets inside the section
                            // are skipped, others get connectors from the label to the target
                            // shape and to the target section's label.
                            Transition outgoing[] = getTransitions(record, k1, true);
                            int outgoingCount = outgoing == null ? 0 : outgoing.length;
                            for (int k4 = 0; k4 < outgoingCount; k4++)
                            {
                                int targetIndex = record.getRecordAt(outgoing[k4].toActivity);
                                if (targetIndex >= first && targetIndex <= last)
                                    continue;
                                TextCell cell = documenttabs.findCell(computeRowIndex(documenttabs, targetIndex), 1);
                                createFlowShape(documenttabs, labelShape, cell.getChild(0), outgoing[k4], false);
                                FlowLink targetSection = record.getFlowLink(targetIndex);
                                if (targetSection != null)
                                {
                                    int sectionRow = computeRowIndex(documenttabs, record.getRecordAt(targetSection.start)) - 1;
                                    createFlowShape(documenttabs, labelShape, writeLabelCell(documenttabs, sectionRow, targetSection.rulePosition), outgoing[k4], false);
                                }
                            }

                        }

                    }
                    catch (InstantiationException instantiationexception)
                    {
                        Logger2.getInstance().logThrowable(instantiationexception, 4);
                    }
                    if (focused == null)
                    {
                        if (documenttabs.getSelectedRow() > 0 && documenttabs.getSelectedColumn() > 0)
                        {
                            documenttabs.selectCell(documenttabs.getSelectedRow(), documenttabs.getSelectedColumn());
                            documenttabs.focusFirst();
                        }
                    } else
                    {
                        focused.peer.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Draws an arrow across one row, raised brown on ivory in the modern layout and flat
     * otherwise, then sets width, colour and anchor offsets from the participants and the
     * direction.
     */
    public final ArrowConnector createArrowLine(TableContext tablecontext, int row, int fromColumn, int toColumn, ActivityParticipant participant, ActivityParticipant participant1, boolean useFirst)
    {
        ProcessSettings processsettings = context.focusTemplateBar();
        ArrowConnector arrow = processsettings.modernLayout ? addArrow(tablecontext, row, fromColumn, toColumn, (byte)2, UiTheme.colorBrown, UiTheme.colorIvory) : addArrow(tablecontext, row, fromColumn, toColumn, (byte)0, null, null);
        if (participant != null && participant1 != null)
        {
            // useFirst picks the first participant's style, otherwise the second's; writeActivity
            // passes true when several participants start arrows. A width of 0 or less falls back
            // to width 20 with ratio 0.5, as when no participants are given.
            byte width = useFirst ? participant.width : participant1.width;
            if (width > 0)
            {
                arrow.setLineWidth(width);
            } else
            {
                arrow.setLineWidth((byte)20);
                arrow.setRatio(0.5D);
            }
            // Colour 0 means none, and the arrow keeps the colour addArrow gave it.
            int rgb = useFirst ? participant.color : participant1.color;
            if (rgb != 0)
                arrow.setForeground(new Color(rgb));
        } else
        {
            arrow.setLineWidth((byte)20);
            arrow.setRatio(0.5D);
        }
        // An arrow that starts and ends in one column runs down the cell centre from 25 to 75
        // percent of its height, and a single shape already in the cell moves to 25 percent
        // across, off that centre line.
        if (fromColumn == toColumn)
        {
            arrow.setStartOffsetY((byte)25);
            arrow.setEndOffsetY((byte)75);
            arrow.setStartOffsetX((byte)50);
            arrow.setEndOffsetX((byte)50);
            TextCell cell;
            if ((cell = tablecontext.findCell(row, fromColumn)) != null && cell.getChildCount() == 1)
            {
                cell.getChild(0).setXPercent((byte)25);
            }
        } else
        if (fromColumn > toColumn)
        {
            arrow.setStartOffsetX((byte)25);
            arrow.setEndOffsetX((byte)75);
        }
        return arrow;
    }

    /**
     * Joins two shapes with a connector for the transition; a connector already joining them on
     * the same sides is reused and the new criteria appended to its caption after <br>.
     */
    public final Relationship createFlowShape(DocumentTabs documenttabs, ImageShape source, ImageShape target, Transition transition, boolean flag)
        throws InstantiationException
    {
        Relationship relationship = null;
        if (documenttabs != null && transition != null)
        {
            // The lookup key is source, target and both side positions, so flows between the same
            // shapes on other sides get separate connectors.
            relationship = documenttabs.findConnector(source, target, (byte)transition.fromPosition, (byte)transition.toPosition);
            ProcessSettings processsettings = context.focusTemplateBar();
            boolean styled = processsettings.modernLayout;
            if (relationship == null)
            {
                // Only a new connector gets the modern styling, the criteria caption, the
                // arrowhead flag, line style 3, the small font and layer 0.
                relationship = documenttabs.addConnector(source, target, (byte)transition.fromPosition, (byte)transition.toPosition, transition.distance);
                if (styled)
                {
                    relationship.setSpacing((byte)12);
                    relationship.setLineGap((byte)2);
                    relationship.setForeground(UiTheme.colorDimGray);
                    relationship.setTextColor(UiTheme.colorDimGray);
                }
                // The caption always holds the criteria; it becomes visible text only when
                // showCriteria is set below.
                relationship.caption = StringUtils.toStringOrEmpty((Object) transition.criteria);
                relationship.setArrowHead(flag);
                relationship.setLineStyle((byte)3);
                relationship.setFont(UiTheme.fontSmall);
                relationship.setLayer((byte)0);
            } else
            {
                // A reused connector takes the latest positive distance as its line length.
                if (transition.distance > 0)
                    relationship.setLineLength(transition.distance);
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(StringUtils.toStringOrEmpty((Object) relationship.caption)).append("<br>").append(StringUtils.toStringOrEmpty((Object) transition.criteria));
                relationship.caption = stringbuffer.toString();
            }
            processsettings = context.focusTemplateBar();
            if (processsettings.showCriteria)
                relationship.setText(relationship.caption);
            // A transition width above 1 becomes the display mode; otherwise the modern layout
            // raises the mode to at least 2 and the classic one leaves it.
            if (transition.width > 1)
                relationship.setDisplayMode(transition.width);
            else
            if (styled)
                relationship.setDisplayMode((byte)Math.max(relationship.displayMode, 2));
            // RGB 0 stands for no colour. The text colour follows the line colour when one is set,
            // and only otherwise the transition's own textColor.
            Color color = transition.color != 0 ? new Color(transition.color) : null;
            if (color != null)
                relationship.setForeground(color);
            if (color != null || transition.textColor != 0)
                relationship.setTextColor(color != null ? color : new Color(transition.textColor));
            if (transition.font != null)
            {
                // parseFont may write into the one-element array; a positive value is applied as
                // text alignment, while -1 or any value not above 0 leaves the alignment alone.
                byte fontSize[] = {
                    -1
                };
                relationship.setFont(KernResources.parseFont(transition.font, fontSize));
                if (fontSize[0] > 0)
                    relationship.setTextAlign(fontSize[0]);
            }
        }
        return relationship;
    }

    /**
     * Draws a transition as a connector from a shape back to itself on one side, with the same
     * caption merging and colour rules as createFlowShape.
     */
    public final Relationship createStepShape(DocumentTabs documenttabs, ImageShape shape, Transition transition, boolean styled, boolean flag1)
        throws InstantiationException
    {
        Relationship relationship = null;
        if (documenttabs != null && shape != null && transition != null)
        {
            // With flag1 the side comes from the transition's fromPosition; without it start
            // transitions use side 2 and all others side 4.
            byte side = flag1 ? (byte)transition.fromPosition : (byte)(!transition.start ? 4 : 2);
            relationship = documenttabs.findConnector(shape, shape, side, side);
            if (relationship == null)
            {
                relationship = styled ? documenttabs.addStyledConnector(shape, shape, side, side, null, null, (byte)0, null, null, UiTheme.colorDimGray, (byte)10, (byte)2, (byte)2, !transition.start ? (byte)-1 : (byte)-2, (byte)9, (byte)9, (byte)0) : documenttabs.addConnector(shape, shape, side, side, (byte)0);
                // The plain connector gets secondary line style -2 for start transitions, -1
                // otherwise, and arrow size 9 through setters; the styled one receives its values
                // as arguments.
                if (!styled)
                {
                    relationship.setLineStyle2(!transition.start ? (byte)-1 : (byte)-2);
                    relationship.setArrowSize((byte)9);
                }
                relationship.caption = StringUtils.toStringOrEmpty((Object) transition.criteria);
                relationship.setLineStyle((byte)3);
                relationship.setFont(UiTheme.fontSmall);
                relationship.setLayer((byte)0);
                // Text is shown only when flag1 is set and showCriteria is on, while the caption
                // holds the criteria in every case.
                if (flag1 && context.focusTemplateBar().showCriteria)
                    relationship.setText(StringUtils.toStringOrEmpty((Object) transition.criteria));
                relationship.setArrowHead(flag1);
            } else
            {
                // Repeated step transitions on the same shape and side add their criteria to the
                // one connector after <br>.
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(relationship.caption).append("<br>").append(StringUtils.toStringOrEmpty((Object) transition.criteria));
                relationship.caption = stringbuffer.toString();
            }
            // Unlike createFlowShape, the line length is updated for new and reused connectors
            // alike.
            if (transition.distance > 0)
                relationship.setLineLength(transition.distance);
            Color color = transition.color != 0 ? new Color(transition.color) : null;
            if (color != null)
                relationship.setForeground(color);
            if (color != null || transition.textColor != 0)
                relationship.setTextColor(color != null ? color : new Color(transition.textColor));
            if (transition.width > 1)
                relationship.setDisplayMode(transition.width);
            if (transition.font != null)
            {
                byte fontSize[] = {
                    -1
                };
                relationship.setFont(KernResources.parseFont(transition.font, fontSize));
                if (fontSize[0] > 0)
                    relationship.setTextAlign(fontSize[0]);
            }
        }
        return relationship;
    }

    /**
     * Example: label "Start" and value "x" with the colon flag give "<b>Start</b>: x"; without it
     * the colon is left out. A null buffer is replaced by a new 256-character one, which is
     * returned.
     */
    private static StringBuffer appendLabel(StringBuffer stringbuffer, String label, String value, boolean withColon)
    {
        if (stringbuffer == null)
            stringbuffer = new StringBuffer(256);
        stringbuffer.append("<b>");
        stringbuffer.append(label);
        stringbuffer.append(withColon ? "</b>: " : "</b> ");
        stringbuffer.append(value);
        return stringbuffer;
    }

    /**
     * Applies only in the modern layout: sets the background and a shift of 8, then alignment 5
     * with auto size when flag is set, else alignment 8 without it; a null cell or missing context
     * changes nothing.
     */
    public final void styleCell(TextCell cell, boolean flag)
    {
        if (cell != null)
        {
            if (context == null)
                return;
            ProcessSettings processsettings = context.focusTemplateBar();
            if (processsettings.modernLayout)
            {
                cell.backgroundColor = UiTheme.colorText;
                cell.setHorizontalAlign(flag ? (byte)5 : (byte)8);
                cell.shiftX = 8;
                cell.autoSize = flag;
            }
        }
    }

    /**
     * Writes the activity's documents into the trailing columns, link entries into column count-3
     * and system names into count-2, one <br>-separated line per document.
     */
    public final String writeDescriptions(TableContext tablecontext, Activity activity, int row, boolean keepExisting, String targetDir, boolean copyLinks, boolean resolveLinks)
        throws IOException
    {
        int count;
        // getTransitionCount and getTransition yield ActivityDocument entries here.
        if ((count = activity.getTransitionCount()) > 0)
        {
            StringBuffer linkBuffer = null;
            StringBuffer nameBuffer = null;
            String baseDir = context.getStrings().getDescription2();
            String dir = StringUtils.ensureTrailingSeparator(targetDir);
            for (int j = 0; j < count; j++)
            {
                ActivityDocument document = activity.getTransition(j);
                String link;
                // A deleted document adds no system name and no link target, but still appears in
                // the link column, marked red by appendHtmlItem.
                if (document.deleted)
                {
                    link = null;
                } else
                {
                    if (nameBuffer == null)
                        nameBuffer = new StringBuffer(128);
                    else
                        nameBuffer.append("<br>");
                    // With resolveLinks, resolveLinkPath may copy the file into targetDir and
                    // records its export path; otherwise the path is resolved against the
                    // session's base directory.
                    link = resolveLinks ? resolveLinkPath(document, dir, copyLinks, baseDir) : document.getResolvedPath(baseDir, false);
                    String name = StringUtils.toStringOrEmpty((Object) document.system);
                    // A blank system name shows the localized Empty00 text; a deleted system shows
                    // its name in red.
                    if (name.length() == 0)
                        nameBuffer.append(context.getStrings().formatName("Empty00"));
                    else
                    if (document.systemDeleted)
                    {
                        nameBuffer.append("<font color=red>").append(name).append("</font>");
                    } else
                    {
                        nameBuffer.append(name);
                    }
                }
                // Every document adds an entry to the link column; one that is not deleted and has
                // an id above -1 becomes an anchor with the link as href and the document id as
                // its id.
                linkBuffer = appendHtmlItem(linkBuffer, document.output, document.title, link, document.deleted, true, document.documentId);
            }

            // writeNote writes the text with itself as tooltip, or for a null or blank text only
            // resets the border of an existing cell.
            writeNote(tablecontext, linkBuffer == null ? null : linkBuffer.toString(), row, tablecontext.getColumnCount() - 3);
            writeNote(tablecontext, nameBuffer == null ? null : nameBuffer.toString(), row, tablecontext.getColumnCount() - 2);
        } else
        if (!keepExisting)
        {
            // With no documents and keepExisting false both columns get empty, borderless cells;
            // writeActivity passes true, so an activity without documents writes nothing here.
            TextCell cell;
            (cell = tablecontext.addText(row, tablecontext.getColumnCount() - 3, "", null)).setPattern(null);
            cell.borderStyle = -1;
            cell.selectionColor = null;
            cell = tablecontext.addText(row, tablecontext.getColumnCount() - 2, "", null);
            cell.borderStyle = -1;
            cell.selectionColor = null;
        }
        return null;
    }

    /**
     * Lists the activity's key-figure references in the last column, without in/out marker or
     * link; deleted entries appear in red.
     */
    public final void writeOutputs(TableContext tablecontext, Activity activity, int row, boolean keepExisting)
    {
        int count;
        if ((count = activity.getNoteCount()) > 0)
        {
            StringBuffer stringbuffer = null;
            for (int j = 0; j < count; j++)
            {
                KeyFigureReference attribute = activity.getNote(j);
                stringbuffer = appendHtmlItem(stringbuffer, false, attribute.name, null, attribute.deleted, false, -1);
            }

            writeNote(tablecontext, stringbuffer == null ? null : stringbuffer.toString(), row, tablecontext.getColumnCount());
        } else
        if (!keepExisting)
        {
            TextCell cell;
            (cell = tablecontext.addText(row, tablecontext.getColumnCount(), "", null)).borderStyle = -1;
            cell.selectionColor = null;
        }
    }

    /**
     * Lists the activity's inputs in column count-1, each with the in/out marker chosen by
     * input.output, and in red when its resource is deleted.
     */
    public final void writeInputs(TableContext tablecontext, Activity activity, int row, boolean keepExisting)
    {
        int count;
        if ((count = activity.getParameterCount()) > 0)
        {
            StringBuffer stringbuffer = null;
            for (int j = 0; j < count; j++)
            {
                Attribute input = activity.getParameter(j);
                stringbuffer = appendHtmlItem(stringbuffer, input.output, input.toString(), null, input.resourceDeleted, true, -1);
            }

            writeNote(tablecontext, stringbuffer == null ? null : stringbuffer.toString(), row, tablecontext.getColumnCount() - 1);
        } else
        if (!keepExisting)
        {
            TextCell cell;
            (cell = tablecontext.addText(row, tablecontext.getColumnCount() - 1, "", null)).borderStyle = -1;
            cell.selectionColor = null;
        }
    }

    /**
     * Writes one marker per status label whose event level exceeds 1 into column count-4, in red
     * and bold, with a tooltip listing each shown label's initial and event text.
     */
    public final void writeStatusFlags(TableContext tablecontext, Activity activity, int row, boolean keepExisting, String labels[])
    {
        int count = labels == null ? 0 : labels.length;
        if (count > 0)
        {
            ProcessSettings processsettings = context.focusTemplateBar();
            boolean styled = processsettings.modernLayout;
            processsettings = context.focusTemplateBar();
            // imsCell chooses how a level becomes a marker, as traced in the cases below.
            int mode = processsettings.imsCell;
            StringBuffer flagBuffer = null;
            StringBuffer tooltipBuffer = null;
            for (int j = 0; j < count; j++)
            {
                // Label j pairs with event code Activity.codeAt(j); a level of 1 or less gives
                // neither marker nor tooltip line.
                byte level = activity.getMaxEventLevel(Activity.codeAt(j));
                if (level <= 1)
                    continue;
                if (flagBuffer == null)
                    flagBuffer = new StringBuffer(128);
                else
                    flagBuffer.append("<br>");
                byte sizeSign;
                switch (mode)
                {
                // Level minus 4 becomes a relative font size: level 3 gives "<font size=-1>",
                // level 6 gives "<font size=+2>".
                case 1: // '\001'
                    level -= 4;
                    sizeSign = level < 0 ? (byte)0 : 1;
                    break;

                // Plain text: the label's first letter followed by the level, e.g. "A3" for a
                // label starting with A at level 3, with no font tag.
                case 2: // '\002'
                    sizeSign = -1;
                    flagBuffer.append(labels[j].charAt(0));
                    flagBuffer.append(level);
                    break;

                // Two sizes only: levels 2 and 3 give "<font size=-2>", higher levels "<font
                // size=+1>".
                case 3: // '\003'
                    level = (byte)(level <= 3 ? -2 : 1);
                    sizeSign = level < 0 ? (byte)0 : 1;
                    break;

                // In the modern layout or with mode 4 just the first letter; otherwise level minus
                // 4 as a size, with a plus only from level 8: level 5 gives "<font size=1>", level
                // 9 "<font size=+5>".
                default:
                    if (styled || mode == 4)
                    {
                        sizeSign = -1;
                        flagBuffer.append(labels[j].charAt(0));
                    } else
                    {
                        level -= 4;
                        sizeSign = level < 4 ? (byte)0 : 1;
                    }
                    break;
                }
                // sizeSign -1 marks the plain-text cases, which have written their text already.
                if (sizeSign > -1)
                {
                    flagBuffer.append(sizeSign != 0 ? "<font size=+" : "<font size=");
                    flagBuffer.append(level);
                    flagBuffer.append('>');
                    flagBuffer.append(labels[j].charAt(0));
                    flagBuffer.append("</font>");
                }
                // The tooltip shows the first letter in bold, then the event text, one line per
                // marker.
                if (tooltipBuffer == null)
                    tooltipBuffer = new StringBuffer(256);
                else
                    tooltipBuffer.append("<br>");
                appendLabel(tooltipBuffer, String.valueOf(labels[j].charAt(0)), activity.getEventText(Activity.codeAt(j)), false);
            }

            // An existing cell is kept only when keepExisting is set and nothing was collected;
            // otherwise the cell is written, possibly with null text and tooltip.
            if (!keepExisting || flagBuffer != null || tooltipBuffer != null)
            {
                TextCell cell = tablecontext.addText(row, tablecontext.getColumnCount() - 4, flagBuffer == null ? null : flagBuffer.toString(), tooltipBuffer == null ? null : tooltipBuffer.toString());
                // The classic layout derives a bold variant (style 1) of the cell's current font.
                cell.setFont(styled ? UiTheme.fontBoldMedium : cell.font.deriveFont(1));
                cell.foregroundColor = styled ? UiTheme.colorRed : Color.red;
            }
        }
    }

    /**
     * Writes each participant's name into the last header row of its column, with a tooltip of the
     * name followed, when present, by two breaks and its long text wrapped at 80 columns.
     */
    public final void writeActivityNames(TableContext tablecontext, Process process)
    {
        int count = process == null ? 0 : process.participantCount();
        if (tablecontext != null && count > 0)
        {
            // Bit 16 of the process becomes styleCell's auto-size choice for these cells.
            boolean flag = process.hasFlag(16, -1);
            // countRows gives the last header row, skipping a separator row at the end.
            int row = countRows(tablecontext, process);
            for (int j = 0; j < count; j++)
            {
                DiagramItem processitem = process.participants[j];
                String name = processitem.name;
                int column = tablecontext.table.getFixedColumns() + 1 + j;
                TextCell cell = tablecontext.addText(row, column, name, (new StringBuffer()).append(name).append(StringUtils.isBlank(processitem.longText) ? "" : (new StringBuffer()).append("<br><br>").append(StringUtils.wrapLines(processitem.longText, 80, null)).toString()).toString());
                if (processitem.isDeleted)
                    cell.foregroundColor = Color.red;
                styleCell(cell, flag);
            }

        }
    }

    /**
     * Builds HTML image-map area tags from the table's pixel edges: mode 1 gives only participant
     * header areas, mode 2 only row areas shifted to the body's top, any other mode both.
     */
    public final String[] buildImageMap(TableContext tablecontext, KeyedLookup coordinates, Hashtable links, Process process, int mode, String target)
    {
        // Sums the heights of the document cells of all body rows for the array size; mode 1 sets
        // lastRow to 0, which skips this loop and the row areas.
        int noteLines = 0;
        int lastRow = mode == 1 ? 0 : tablecontext.getRowCount();
        int headerRows = tablecontext.table.getFixedRows();
        int processId = process.id;
        for (int row = headerRows + 1; row <= lastRow; row++)
        {
            TextCell cell = tablecontext.findCell(row, tablecontext.getColumnCount() - 3);
            noteLines += cell == null ? 0 : cell.getHeight();
        }

        // Mode 1 counts the participant columns (all minus the fixed minus five trailing), mode 2
        // four per body row plus the note heights, other modes both; entries that are not written
        // stay null.
        int areaCount;
        if (mode == 1)
            areaCount = tablecontext.getColumnCount() - tablecontext.table.getFixedColumns() - 5;
        else
        if (mode == 2)
            areaCount = 4 * (tablecontext.getRowCount() - headerRows) + noteLines;
        else
            areaCount = tablecontext.getColumnCount() - tablecontext.table.getFixedColumns() - 5 + 4 * (tablecontext.getRowCount() - headerRows) + noteLines;
        String areas[] = new String[areaCount];
        // Anchor of the whole process: for process id 42 it is "#b0420".
        String processAnchor = (new StringBuffer()).append("#b0").append(processId).append("0").toString();
        int index = 0;
        String areaEnd = "\"/>";
        String areaStart = "<area shape=\"rect\" coords=\"";
        String altStart = "\" alt=\"";
        String hrefStart = "\" href=\"";
        if (mode != 2)
        {
            // With a repeated header the last fixed row is the separator from writeSeparator, so
            // the participant header row is the one before it.
            int headerRow = headerRows - (tablecontext.getStyle().repeatHeader ? 1 : 0);
            // secondary holds row edges and primary column edges, so row r spans secondary[r] to
            // secondary[r+1] and column c spans primary[c] to primary[c+1].
            String top = String.valueOf(coordinates.secondary[headerRow]);
            String bottom = String.valueOf(coordinates.secondary[headerRow + 1]);
            for (int j = 0; j < process.participantCount(); j++)
            {
                int column = j + tablecontext.table.getFixedColumns() + 1;
                StringBuffer stringbuffer = new StringBuffer(256);
                stringbuffer.append(areaStart);
                stringbuffer.append(coordinates.primary[column]);
                stringbuffer.append(',');
                stringbuffer.append(top);
                stringbuffer.append(',');
                stringbuffer.append(coordinates.primary[column + 1]);
                stringbuffer.append(',');
                stringbuffer.append(bottom);
                stringbuffer.append(altStart);
                DiagramItem processitem = process.participants[j];
                // Alt text is the name with tags stripped and HTML escaped, followed by " | " and
                // the long text when there is one.
                stringbuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(processitem.name)));
                if (!StringUtils.isBlank(processitem.longText))
                {
                    stringbuffer.append(" | ");
                    stringbuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(processitem.longText)));
                }
                stringbuffer.append(hrefStart);
                if (processAnchor != null)
                    stringbuffer.append(processAnchor);
                stringbuffer.append(areaEnd);
                areas[index++] = stringbuffer.toString();
            }

        }
        // In mode 2 the first body row's top becomes 0, so the areas fit an image of the body
        // alone.
        int offset = mode == 2 ? coordinates.secondary[headerRows + 1] : 0;
        // The number area runs from the number column's left edge to the name column's left edge;
        // the name area spans the name column.
        String numberLeft = String.valueOf(coordinates.primary[tablecontext.table.getFixedColumns() - 1]);
        String nameLeft = String.valueOf(coordinates.primary[tablecontext.table.getFixedColumns()]);
        String nameRight = String.valueOf(coordinates.primary[tablecontext.table.getFixedColumns() + 1]);
        String flagLeft = String.valueOf(coordinates.primary[tablecontext.getColumnCount() - 4]);
        String flagRight = String.valueOf(coordinates.primary[tablecontext.getColumnCount() - 3]);
        for (int row = headerRows + 1; row <= lastRow; row++)
        {
            String top = String.valueOf(coordinates.secondary[row] - offset);
            String bottom = String.valueOf(coordinates.secondary[row + 1] - offset);
            TextCell nameCell = tablecontext.findCell(row, tablecontext.table.getFixedColumns());
            StringBuffer stringbuffer = new StringBuffer(256);
            stringbuffer.append(areaStart);
            stringbuffer.append(numberLeft);
            stringbuffer.append(',');
            stringbuffer.append(top);
            stringbuffer.append(',');
            stringbuffer.append(nameLeft);
            stringbuffer.append(',');
            stringbuffer.append(bottom);
            stringbuffer.append(hrefStart);
            if (target != null)
                stringbuffer.append(target);
            // Row anchor: "#a0", the process id, then the step index plus one, so the third step
            // row of process 42 gives "#a0423" and a non-step row uses 0.
            stringbuffer.append("#a0");
            stringbuffer.append(processId);
            stringbuffer.append(countSteps(tablecontext, row) + 1);
            // With a target page the link opens in the parent frame; the target was already
            // written before the anchor.
            if (target == null)
                stringbuffer.append(altStart);
            else
                stringbuffer.append("\" target=\"_parent\" alt=\"");
            stringbuffer.append(nameCell == null ? "" : StringUtils.escapeHtml(StringUtils.stripHtmlTags(nameCell.primaryText)));
            stringbuffer.append(areaEnd);
            areas[index++] = stringbuffer.toString();
            // The name area is added only when the row has a name cell, while the number area is
            // written for every row.
            if (nameCell != null)
            {
                StringBuffer linkBuffer = new StringBuffer(256);
                linkBuffer.append(areaStart);
                linkBuffer.append(nameLeft);
                linkBuffer.append(',');
                linkBuffer.append(top);
                linkBuffer.append(',');
                linkBuffer.append(nameRight);
                linkBuffer.append(',');
                linkBuffer.append(bottom);
                linkBuffer.append(hrefStart);
                String link = nameCell.pattern;
                Object linked = link != null && links != null ? links.get(link) : null;
                if (linked instanceof Process)
                {
                    link = StringUtils.escapeHtml(((Process)linked).exportPath);
                    linkBuffer.append(link.substring(link.lastIndexOf(File.separatorChar) + 1));
                } else
                if (link != null && StringUtils.toInt((Object) link) == -1)
                    linkBuffer.append(link.indexOf("://") == -1 ? (new StringBuffer()).append("file://").append(link).toString() : link);
                else
                    linkBuffer.append(StringUtils.toStringOrEmpty((Object) processAnchor));
                // Opens in the parent frame only when a target is given and the link leaves the
                // page, to a process export or a hyperlink.
                if (target != null && (linked instanceof Process || link != null && StringUtils.toInt((Object) link) <= -1))
                    linkBuffer.append("\" target=\"_parent\" alt=\"");
                else
                    linkBuffer.append(altStart);
                linkBuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(nameCell.primaryText)).trim());
                linkBuffer.append(areaEnd);
                areas[index++] = linkBuffer.toString();
            }
            // A flag area exists only for rows whose status cell has a tooltip, and uses that
            // tooltip as alt text.
            TextCell flagCell = tablecontext.findCell(row, tablecontext.getColumnCount() - 4);
            if (flagCell != null && flagCell.secondaryText != null)
            {
                StringBuffer flagBuffer = new StringBuffer(256);
                flagBuffer.append(areaStart);
                flagBuffer.append(flagLeft);
                flagBuffer.append(',');
                flagBuffer.append(top);
                flagBuffer.append(',');
                flagBuffer.append(flagRight);
                flagBuffer.append(',');
                flagBuffer.append(bottom);
                flagBuffer.append(hrefStart);
                if (processAnchor != null)
                    flagBuffer.append(processAnchor);
                flagBuffer.append(altStart);
                flagBuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(flagCell.secondaryText)));
                flagBuffer.append(areaEnd);
                areas[index++] = flagBuffer.toString();
            }
        }

        return areas;
    }

    /**
     * Computes the export path of every process document, then sets the tooltip of the document
     * icon to the single link, or to "#processdocuments" when no single link exists and that
     * export option is on.
     */
    public final void writeDocumentLinks(Document2 document2, DocumentTabs documenttabs, ExportConfig imageexportoptions)
        throws IOException
    {
        int count = document2 == null ? 0 : document2.countProcessSteps();
        if (count > 0)
        {
            String baseDir = context.getStrings().getDescription2();
            String link = null;
            // Runs from the last document down, so link ends as the first document's link, which
            // is what a single-document tooltip uses.
            for (int j = count - 1; j >= 0; j--)
            {
                ActivityDocument activitydocument = document2.processSteps[j];
                // link-absolute passes no target directory, so resolveLinkPath keeps resolved
                // paths; link-copy lets it copy the files into the output directory.
                link = resolveLinkPath(activitydocument, imageexportoptions.hasOption("link-absolute") ? null : imageexportoptions.getOutputDir(), imageexportoptions.hasOption("link-copy"), baseDir);
            }

            if (documenttabs != null)
            {
                ProcessSettings processsettings = context.focusTemplateBar();
                boolean flag = processsettings.modernLayout;
                // The same cell writeDocumentIcon uses: row 2, column count-3 in the modern
                // layout; row 1, column count-4 in the classic one.
                TextCell cell = documenttabs.findCell(!flag ? 1 : 2, documenttabs.getColumnCount() - (!flag ? 4 : 3));
                if (cell != null && cell.getChildCount() > 0)
                {
                    // A single document whose link came back null also falls to the option check.
                    String singleLink = count != 1 ? null : link;
                    cell.getChild(0).setTooltip(singleLink == null && imageexportoptions.hasOption("export-processdocuments") ? "#processdocuments" : singleLink);
                }
            }
        }
    }

    /**
     * Rewrites logo paths of an HTML export relative to the export directory, or as file URLs.
     */
    public static void resolveExportPaths(ComponentNode config)
        throws IOException
    {
        if (config != null)
        {
            // The DlExpoF00, DlLogoF00 and DlLogoH00 nodes must exist in config, as their lookups
            // are dereferenced directly.
            String exportFile = StringUtils.toStringOrEmpty(config.findByKey("DlExpoF00").getValue());
            String type = StringUtils.toStringOrEmpty(config.getChildValue("DlType00"));
            ComponentNode logoNode = config.findByKey("DlLogoF00");
            String logoPath = StringUtils.toStringOrEmpty(logoNode.getValue());
            // Only HTML types, with ".htm" anywhere in the type value, and an existing logo file
            // are rewritten.
            if (type.indexOf(".htm") >= 0 && StringUtils.fileExists(logoPath))
            {
                String exportDir;
                if ((exportDir = StringUtils.getParentDirectory(exportFile)) != null)
                {
                    // With the DlLogoF01 value true, the logo is copied into the export directory
                    // and referenced by its bare file name.
                    if (StringUtils.toBoolean(config.getChildValue("DlLogoF01")))
                    {
                        String fileName = logoPath.substring(logoPath.lastIndexOf(File.separatorChar) + 1);
                        StringUtils.copyFile(logoPath, (new StringBuffer()).append(exportDir).append(fileName).toString(), false);
                        logoNode.setStringValue(fileName);
                    } else
                    if (logoPath.startsWith(exportDir))
                        logoNode.setStringValue(logoPath.substring(exportDir.length()).replace(File.separatorChar, '/'));
                    else
                        exportDir = null;
                }
                if (exportDir == null)
                    logoNode.setStringValue((new StringBuffer()).append("file:///").append(logoPath.replace(File.separatorChar, '/')).toString());
            }
            // The header image follows the same rules except that it is never copied.
            ComponentNode headerNode = config.findByKey("DlLogoH00");
            String headerPath = StringUtils.toStringOrEmpty(headerNode.getValue());
            if (type.indexOf(".htm") >= 0 && StringUtils.fileExists(headerPath))
            {
                String exportDir;
                if ((exportDir = StringUtils.getParentDirectory(exportFile)) != null)
                {
                    if (headerPath.startsWith(exportDir))
                        headerNode.setStringValue(headerPath.substring(exportDir.length()).replace(File.separatorChar, '/'));
                    else
                        exportDir = null;
                }
                if (exportDir == null)
                    headerNode.setStringValue((new StringBuffer()).append("file:///").append(headerPath.replace(File.separatorChar, '/')).toString());
            }
        }
    }

    /**
     * Places one document icon with the document titles as caption and a link or label as tooltip,
     * or removes the icon when there are no documents.
     */
    public final void writeDocumentIcon(DocumentTabs documenttabs, Document2 document2)
    {
        ProcessSettings processsettings = context.focusTemplateBar();
        boolean flag = processsettings.modernLayout;
        int count = document2 == null ? 0 : document2.countProcessSteps();
        if (document2 != null && count > 0)
        {
            StringBuffer names = null;
            for (int j = 0; j < count; j++)
            {
                ActivityDocument activitydocument = document2.processSteps[j];
                if (names == null)
                    names = new StringBuffer(128);
                else
                    names.append("<br>");
                names.append(activitydocument.title);
            }

            byte selectedIcon[] = null;
            try
            {
                String iconPath;
                // The modern layout uses an on/off icon pair, singular or plural by document
                // count; the classic one uses a single icon and no selected image.
                if (flag)
                {
                    String selectedPath = count > 1 ? "kern/process/resources/documents_on.gif" : "kern/process/resources/document_on.gif";
                    selectedIcon = StringUtils.readResource(StringUtils.resourcePath(selectedPath), selectedPath, true);
                    iconPath = count > 1 ? "kern/process/resources/documents_off.gif" : "kern/process/resources/document_off.gif";
                } else
                {
                    iconPath = count > 1 ? "kern/process/resources/version.gif" : "kern/resources/new.gif";
                }
                // Modern icons sit in row 2, column count-3, 25 percent across; classic ones in
                // row 1, column count-4, centred.
                ImageShape shape = documenttabs.addShape(flag ? 2 : 1, documenttabs.getColumnCount() - (flag ? 3 : 4), flag ? (byte)25 : (byte)50, (byte)50, StringUtils.readResource(StringUtils.resourcePath(iconPath), iconPath, true), selectedIcon, false);
                shape.caption = names.toString();
                // Several documents give a blank link and so the localized ProDo00 text as
                // tooltip; one document gives its resolved path unless that is blank.
                String link = count > 1 ? "" : StringUtils.toStringOrEmpty((Object) document2.processSteps[0].getResolvedPath(context.getStrings().getDescription2(), true));
                shape.setTooltip(StringUtils.isBlank(link) ? getCatalog().formatName("ProDo00") : link);
            }
            catch (InstantiationException instantiationexception)
            {
                Logger2.getInstance().logThrowable(instantiationexception, 4);
            }
            catch (IOException ioexception)
            {
                Logger2.getInstance().logThrowable(ioexception, 4);
                // A failed icon read is logged and ends the method; a failed shape creation is
                // logged too and likewise leaves no icon.
                return;
            }
        } else
        {
            // Same position as the icon placed above, so an icon from an earlier run is removed.
            TextCell cell = documenttabs.findCell(flag ? 2 : 1, documenttabs.getColumnCount() - (flag ? 3 : 4));
            if (cell != null && cell.getChildCount() > 0)
                documenttabs.removeShape(cell.getChild(0), false);
        }
    }

    /**
     * Builds the full process document: grid and flows via createTable, activity contents, header
     * texts, column scales, section summaries, header rows from the participant tree or status
     * data, and column visibility.
     */
    public final DocumentTabs buildDocument(Process process, boolean withSections, String targetDir, boolean copyLinks, Thread thread, Document2 document2, MessageSink writer, boolean showLogo)
        throws IOException, InstantiationException
    {
        int participantCount = process.participantCount();
        DocumentTabs documenttabs = createTable(process, withSections, thread, participantCount, writer, true, showLogo);
        // When fixheader is overridden in the settings the template decides frozen headers;
        // otherwise process bit 1 does.
        documenttabs.freezeHeaders = Settings.isOverridden("fixheader") ? context.focusTemplateBar().fixHeader : process.hasFlag(1, -1);
        documenttabs.table.mergeCount = 5;
        // Bit 128 repeats the header and adds the separator row, which countRows and buildImageMap
        // then step over.
        if (process.hasFlag(128, -1))
        {
            documenttabs.getStyle().repeatHeader = true;
            writeSeparator(documenttabs);
        }
        boolean flag = context.focusTemplateBar().modernLayout;
        int columnCount = documenttabs.getColumnCount();
        int headerColumns = documenttabs.table.getFixedColumns();
        Session2 session = context.getStrings();
        // Child index j maps to its row through computeRowIndex, which skips the section rows
        // createTable inserted.
        for (int j = 0; j < process.childCount(); j++)
            writeActivity(documenttabs, process, j, copyLinks, targetDir, thread, writer);

        documenttabs.relayout();
        documenttabs.refresh();
        documenttabs.getColumn(headerColumns - 1).visible = true;
        // Four fixed columns exist only when the process has sections, the extra column 2 holding
        // section titles; it gets a header in the modern layout, scale 0.25 unless scalePop is
        // set, and hierarchical numbers.
        if (headerColumns == 4)
        {
            if (flag)
            {
                TextCell cell = documenttabs.addText(2, 2, session.formatName("Title05"), null);
                cell.borderStyle = 1;
                cell.selectionColor = UiTheme.colorRim;
                cell.setFont(UiTheme.fontBoldMedium);
                cell.wrapped = false;
                TextCell cell1 = documenttabs.addText(3, 2, " ", null);
                cell1.borderStyle = 1;
                cell1.selectionColor = UiTheme.colorRim;
                documenttabs.getColumn(headerColumns).background = UiTheme.colorFrame;
            }
            documenttabs.getColumn(2).enabled = true;
            documenttabs.setColumnScale(2, process.scalePop == 0.0D ? 0.25D : process.scalePop);
            writeNumbering(documenttabs, process, withSections);
        }
        // Modern headers label each participant column in row 2 with the localized Parti00 text;
        // classic ones repeat the process name in row 1, bold at 16 point.
        String participantTitle = session.formatName("Parti00");
        for (int j = 0; j < participantCount; j++)
        {
            DiagramItem processitem = process.participants[j];
            documenttabs.setColumnScale(j + headerColumns + 1, processitem.scaleFactor);
            if (flag)
            {
                TextCell cell = documenttabs.addText(2, j + headerColumns + 1, participantTitle, null);
                cell.setFont(UiTheme.fontBoldMedium);
                cell.backgroundColor = UiTheme.colorFrame;
                cell.borderStyle = 1;
                cell.selectionColor = UiTheme.colorRim;
            } else
            {
                TextCell cell = documenttabs.addText(1, j + headerColumns + 1, StringUtils.toStringOrEmpty((Object) process.name), null);
                cell.setFont(new Font(cell.font.getFamily(), 1, 16));
            }
        }

        // Bit 16 sets the participant-name row's height to the process percentage, e.g.
        // scaleParticipant 1.5 gives 150.
        if (process.hasFlag(16, -1))
            documenttabs.getRow(countRows(documenttabs, process)).row = computeRowIndex(process);
        writeActivityNames(documenttabs, process);
        // The responsible participant's column gets a pale (modern) or light blue (classic)
        // background.
        if (process.responsibleParticipant != null)
            documenttabs.getColumn(process.indexOfResponsible() + headerColumns + 1).background = flag ? UiTheme.colorPale : documenttabs.getStyle().lightBlueColor;
        writeDocumentIcon(documenttabs, document2);
        // Modern spacing of 1 on every column and default row scales 1, 0.5 and 1 for the three
        // header rows.
        if (flag)
        {
            for (int j = 1; j <= columnCount; j++)
            {
                documenttabs.getColumn(j).setSpacingBefore((byte)1);
                documenttabs.getColumn(j).setSpacingAfter((byte)1);
            }

            documenttabs.setRowScale(1, process.scaleTitle == 0.0D ? 1.0D : process.scaleTitle);
            documenttabs.setRowScale(2, process.scaleHeader == 0.0D ? 0.5D : process.scaleHeader);
            documenttabs.setRowScale(3, process.scaleParticipant == 0.0D ? 1.0D : process.scaleParticipant);
        }
        // A scale of 0 means unset and takes the default: flow column 2, number 0.25, name 2,
        // flags 0.25, documents 1.5 and the other three trailing columns 1.
        documenttabs.setColumnScale(1, process.scaleFlow == 0.0D ? 2.0D : process.scaleFlow);
        documenttabs.setColumnScale(headerColumns - 1, process.scaleNumber == 0.0D ? 0.25D : process.scaleNumber);
        documenttabs.setColumnScale(headerColumns, process.scaleActivity == 0.0D ? 2.0D : process.scaleActivity);
        documenttabs.setColumnScale(columnCount - 4, process.scaleRisc == 0.0D ? 0.25D : process.scaleRisc);
        documenttabs.setColumnScale(columnCount - 3, process.scaleDocument == 0.0D ? 1.5D : process.scaleDocument);
        documenttabs.setColumnScale(columnCount - 2, process.scaleSystem == 0.0D ? 1.0D : process.scaleSystem);
        documenttabs.setColumnScale(columnCount - 1, process.scaleResource == 0.0D ? 1.0D : process.scaleResource);
        documenttabs.setColumnScale(columnCount, process.scaleKeyFigure == 0.0D ? 1.0D : process.scaleKeyFigure);
        // Section summaries run only with sections shown, and each of the two passes checks its
        // own template setting.
        int sectionCount = withSections ? process.partCount() : 0;
        for (int j = 0; j < sectionCount; j++)
        {
            layoutTextRows(documenttabs, process, process.parts[j]);
            layoutConnections(documenttabs, process, process.parts[j]);
        }

        // A participant tree replaces status rows; without one, status rows appear only with
        // process bit 256.
        if (treeRoot == null)
        {
            if (process.hasFlag(256, -1))
                writeStatusColumns(documenttabs, process);
        } else
        {
            writeRoleColumns(documenttabs, process);
        }
        writeTimeColumns(documenttabs, process);
        // Empty participant columns are hidden only for sectioned processes and with popExpand
        // off.
        if (headerColumns == 4 && !context.focusTemplateBar().popExpand)
            layoutRows(documenttabs, process);
        documenttabs.getStyle().versionFlag = true;
        return documenttabs;
    }

    /**
     * Example: 4 fixed rows with the separator of bit 128 give 3, the row above the separator.
     */
    public static int countRows(TableContext tablecontext, Process process)
    {
        int rows = tablecontext.table.getFixedRows();
        if (process.hasFlag(128, -1))
            return rows - 1;
        return rows;
    }

    /**
     * Replaces the header rows below firstRow with one row per tree level, each participant's
     * column showing its path from the second entry down; nothing happens without a tree.
     */
    public final void writeRoleColumns(DocumentTabs documenttabs, Process process)
    {
        if (treeRoot == null)
            return;
        ProcessSettings processsettings = context.focusTemplateBar();
        boolean flag = processsettings.modernLayout;
        int count = process.participantCount();
        TreeNode paths[][] = new TreeNode[count][];
        int depth = 0;
        // depth is the longest path; participants outside the tree have null paths and do not
        // affect it.
        for (int j = 0; j < count; j++)
        {
            paths[j] = findPath(process.participants[j].id);
            if (paths[j] != null)
                depth = Math.max(depth, paths[j].length);
        }

        int firstRow = !flag ? 2 : 3;
        // Header rows below firstRow, from an earlier pass, are removed bottom-up with their
        // name-column shapes, so the indices of rows still to remove do not shift.
        for (int row = countRows(documenttabs, process); row > firstRow; row--)
        {
            ImageShape shape;
            if ((shape = documenttabs.getShape(row, documenttabs.table.getFixedColumns(), (byte)50, (byte)50)) != null)
                documenttabs.removeShape(shape, false);
            documenttabs.removeRow(row);
        }

        ImageShape shape;
        if ((shape = documenttabs.getShape(firstRow, documenttabs.table.getFixedColumns(), (byte)50, (byte)50)) != null)
            documenttabs.removeShape(shape, false);
        // firstRow stays, is enabled and gets the participant names again, with the height
        // percentage when bit 16 is set.
        FontSetList tableRow = documenttabs.getRow(firstRow);
        tableRow.enabled = true;
        writeActivityNames(documenttabs, process);
        int percent = computeRowIndex(process);
        boolean flag1 = process.hasFlag(16, -1);
        tableRow = documenttabs.getRow(firstRow);
        tableRow.row = flag1 ? percent : 0;
        // Adds the further header rows for deeper levels, labelled from the Title09 text in the
        // classic layout.
        writeHeaderRows(depth - firstRow + 1, documenttabs, process, "Title09", false);
        for (int k1 = 0; k1 < count; k1++)
            if (paths[k1] == null)
            {
                // Participants outside the tree get blank frame-coloured cells and a styled row-3
                // cell in the modern layout; in the classic one nothing is written for them.
                if (flag)
                {
                    for (int l1 = 2; l1 < depth; l1++)
                    {
                        TextCell cell = documenttabs.addText(l1 + 2, documenttabs.table.getFixedColumns() + 1 + k1, null, null);
                        cell.backgroundColor = UiTheme.colorFrame;
                    }

                    styleCell(documenttabs.findCell(3, documenttabs.table.getFixedColumns() + 1 + k1), flag1);
                }
            } else
            {
                // Path entry 1 goes into firstRow, entry 2 below it and so on: a path of root, A,
                // B with firstRow 2 puts A in row 2 and B in row 3.
                int length = paths[k1].length;
                for (int j2 = 1; j2 < length; j2++)
                {
                    TextCell cell = documenttabs.addText(j2 + firstRow - 1, documenttabs.table.getFixedColumns() + 1 + k1, paths[k1][j2].toString(), paths[k1][j2].toString());
                    styleCell(cell, flag1);
                }

                // Levels the path lacks are padded with blank cells down to depth, frame-coloured
                // in the modern layout.
                for (int k2 = length; k2 < depth; k2++)
                {
                    TextCell cell = documenttabs.addText(k2 + firstRow - 1, documenttabs.table.getFixedColumns() + 1 + k1, null, null);
                    if (flag)
                        cell.backgroundColor = UiTheme.colorFrame;
                }

            }

    }

    /**
     * Inserts header rows under the participant names: modern rows get blank bordered cells and
     * fixedRows is moved past them, classic rows get header labels built from the titleKey text
     * and a running number.
     */
    private void writeHeaderRows(int rowCount, TableContext tablecontext, Process process, String titleKey, boolean shifted)
    {
        ProcessSettings processsettings = context.focusTemplateBar();
        boolean flag = processsettings.modernLayout;
        boolean flag1 = process.hasFlag(16, -1);
        int percent = computeRowIndex(process);
        int firstRow = flag ? 3 : 2;
        int endRow = firstRow + rowCount;
        if (flag)
        {
            for (int j = firstRow; j < endRow; j++)
            {
                // shifted inserts starting at firstRow itself; otherwise each row goes one below
                // j, after the existing first header row.
                int row = shifted ? j : j + 1;
                FontSetList tableRow = tablecontext.insertRow(row);
                // A set scaleParticipant scales each row; an unset one changes the height only
                // when bit 16 applies the percentage.
                if (process.scaleParticipant == 0.0D)
                {
                    if (flag1)
                        tableRow.row = percent;
                } else
                {
                    tableRow.setScale(process.scaleParticipant);
                }
                if (tablecontext.table.getFixedColumns() == 4)
                {
                    TextCell cell;
                    (cell = tablecontext.addText(row, 2, " ", null)).setFont(UiTheme.fontBoldMedium);
                    cell.borderStyle = 1;
                }
                TextCell cell;
                (cell = tablecontext.addText(row, tablecontext.table.getFixedColumns() - 1, "  ", null)).setFont(UiTheme.fontBoldMedium);
                cell.borderStyle = 1;
                TextCell nameCell = tablecontext.addText(row, tablecontext.table.getFixedColumns(), "   ", null);
                nameCell.locked = true;
                nameCell.setFont(UiTheme.fontBoldMedium);
                nameCell.borderStyle = 1;
                tableRow.enabled = true;
                tableRow.setSpacingBefore((byte)0);
                tableRow.setSpacingAfter((byte)2);
                tablecontext.addText(row, 1, "", null);
            }

            // Every inserted row becomes part of the fixed area, plus one more for the separator
            // of bit 128.
            tablecontext.table.fixedRows = endRow + (process.hasFlag(128, -1) ? 1 : 0);
            return;
        }
        // A null titleKey gives an empty title, so the labels are just the numbers.
        String title = titleKey == null ? "" : context.getStrings().formatName(titleKey);
        // Without shifting, row 2 is labelled with number 1 and each added row r with r-1.
        // Example: firstRow 2 and rowCount 3 give endRow 5, so only row 3 is added, labelled 2.
        if (!shifted)
            setHeaderLabel(tablecontext, 2, (new StringBuffer()).append(title).append(" 1").toString());
        for (int j = 3; j < endRow - 1; j++)
        {
            int row = shifted ? j - 1 : j;
            String label = (new StringBuffer()).append(title).append(' ').append(row - 1).toString();
            FontSetList tableRow = tablecontext.table.addRow(row);
            insertHeaderLabel(tablecontext, row, label);
            tableRow.enabled = true;
            if (process.scaleParticipant == 0.0D)
            {
                if (flag1)
                    tableRow.row = percent;
            } else
            {
                tableRow.setScale(process.scaleParticipant);
            }
        }

    }

    /**
     * Sets visibility from record flag bits: column 1 bit 1024, columns 2 (and 3 with four fixed
     * columns) bit 2048, the name column 4096, every participant column 8192, and the five
     * trailing columns 16384 up to 262144 in order.
     */
    public final void writeTimeColumns(TableContext tablecontext, BaseRecord record)
    {
        // view stays -1 unless defaultview is overridden, in which case the template's view flags
        // go to every flag check.
        int view = Settings.isOverridden("defaultview") ? context.focusTemplateBar().viewFlags(getCatalog()) : -1;
        tablecontext.setColumnVisible(1, record.hasFlag(1024, view));
        boolean visible = record.hasFlag(2048, view);
        tablecontext.setColumnVisible(2, visible);
        int headerColumns;
        if ((headerColumns = tablecontext.table.getFixedColumns()) == 4)
            tablecontext.setColumnVisible(3, visible);
        tablecontext.setColumnVisible(headerColumns, record.hasFlag(4096, view));
        boolean participantsVisible = record.hasFlag(8192, view);
        int columnCount = tablecontext.getColumnCount();
        for (int j = headerColumns + 1; j < columnCount - 4; j++)
            tablecontext.setColumnVisible(j, participantsVisible);

        tablecontext.setColumnVisible(columnCount - 4, record.hasFlag(16384, view));
        tablecontext.setColumnVisible(columnCount - 3, record.hasFlag(32768, view));
        tablecontext.setColumnVisible(columnCount - 2, record.hasFlag(65536, view));
        tablecontext.setColumnVisible(columnCount - 1, record.hasFlag(131072, view));
        tablecontext.setColumnVisible(columnCount, record.hasFlag(262144, view));
    }

    /**
     * Shows for each participant its active resource attributes, up to five, one per header row,
     * red when its flag is set, and labels those rows with the attribute names.
     */
    public final void writeStatusColumns(DocumentTabs documenttabs, Process process)
    {
        ProcessSettings processsettings = context.focusTemplateBar();
        boolean flag = processsettings.modernLayout;
        int count = process.participantCount();
        int firstRow = !flag ? 2 : 3;
        Session2 session = getCatalog();
        ServerRecord style = session.getSelection();
        ReportSettings options = style.context;
        // countActiveRoles sets how many header rows are inserted; the loops below write one row
        // per active attribute among 1 to 5, checked through isActive2 indexes 15 to 19.
        int optionCount = options.countActiveRoles();
        FontSetList tableRow = documenttabs.getRow(firstRow);
        tableRow.enabled = true;
        int percent = computeRowIndex(process);
        boolean flag1 = process.hasFlag(16, -1);
        tableRow = documenttabs.getRow(firstRow);
        tableRow.row = flag1 ? percent : 0;
        writeHeaderRows(optionCount, documenttabs, process, null, true);
        for (int k1 = 0; k1 < count; k1++)
        {
            DocumentBlock resource;
            try
            {
                // A participant whose data cannot be read is logged and left blank, and the others
                // still get their rows.
                resource = session.getRange(process.participants[k1].id);
            }
            catch (ServiceException serviceexception)
            {
                Logger2.getInstance().logThrowable(serviceexception, 3);
                continue;
            }
            int offset = 0;
            // offset counts only active attributes, so they fill consecutive rows from firstRow.
            for (int i2 = 1; i2 < 6; i2++)
            {
                if (!options.isActive2(i2 + 14))
                    continue;
                TextCell cell = documenttabs.addText(firstRow + offset, documenttabs.table.getFixedColumns() + 1 + k1, resource.getTextValue(i2), resource.getTextValue(i2));
                if (resource.getFlagValue(i2))
                    cell.backgroundColor = Color.red;
                styleCell(cell, flag1);
                offset++;
            }

        }

        int offset = 0;
        for (int j1 = 1; j1 < 6; j1++)
        {
            if (!options.isActive2(j1 + 14))
                continue;
            // Classic rows get header labels; modern ones get a disabled text shape in the name
            // column on layer 6, 90 percent wide, with a single space when the name is empty.
            if (!flag)
            {
                setHeaderLabel(documenttabs, firstRow + offset, options.getText2(j1 + 14));
            } else
            {
                String s = options.getText2(j1 + 14);
                ImageShape shape = documenttabs.addStyledShape(firstRow + offset, documenttabs.table.getFixedColumns(), (byte)50, (byte)50, (byte)0, null, s != null && s.length() != 0 ? s : " ", false);
                shape.setLayer((byte)6);
                shape.setScaleX2(0.90000000000000002D);
                shape.setScaleY2(1.0D);
                shape.peer.setEnabled(false);
            }
            offset++;
        }

    }

    /**
     * Builds the document for a map of areas: one row per area, one column per grid column, shapes
     * from writeProcessShapes and connectors between them.
     */
    public final DocumentTabs buildSummaryDocument(GridSection grid, MessageSink writer, boolean showLogo)
        throws InstantiationException, IOException
    {
        boolean flag = context.focusTemplateBar().modernLayout;
        // The column count is the larger of the stored column sizes and the grid's column count.
        int count = grid.getColumnSizeCount();
        int max = Math.max(count, grid.columnCount);
        DocumentTabs documenttabs = createTable(grid, false, null, max, writer, false, showLogo);
        documenttabs.setMode((byte)0);
        documenttabs.imagePosition = (byte)0;
        documenttabs.setColumnScale(2, 0.5D);
        if (flag)
        {
            documenttabs.setRowScale(1, 0.5D);
            for (int j = 0; j < max; j++)
                documenttabs.addText(2, j + documenttabs.table.getFixedColumns() + 1, "", null);

        } else
        {
            for (int j = 0; j < max; j++)
                documenttabs.addText(1, j + documenttabs.table.getFixedColumns() + 1, StringUtils.toStringOrEmpty((Object) grid.name), null);

        }
        // Only columns with a stored size get a scale.
        for (int j = 0; j < grid.getColumnSizeCount(); j++)
            documenttabs.setColumnScale(j + documenttabs.table.getFixedColumns() + 1, grid.columnSizes[j]);

        int firstRow = documenttabs.table.getFixedRows() + 1;
        // Must run before the connector loop, because writeProcessShapes stores each item's shape
        // in item.extra, where that loop reads it.
        for (int j = 0; j < grid.childCount(); j++)
            writeProcessShapes(documenttabs, firstRow + j, grid, grid.itemAt(j));

        for (int j = 0; j < grid.getItemCount(); j++)
        {
            Transition transition = grid.items[j];
            ImageShape source = (ImageShape)((DataItem)transition.fromActivity).extra;
            createFlowShape(documenttabs, source, (ImageShape)((DataItem)transition.toActivity).extra, transition, true);
        }

        // Grid bits: 1024 shows column 1, 512 the title rows, 64 the grid lines.
        documenttabs.setColumnVisible(1, grid.hasFlag(1024, -1));
        documenttabs.setRowVisible(1, grid.hasFlag(512, -1));
        if (flag)
            documenttabs.setRowVisible(2, grid.hasFlag(512, -1));
        documenttabs.getStyle().gridVisible = grid.hasFlag(64, -1);
        // Selects the first body cell of the name column when any body row exists.
        if (documenttabs.getRowCount() > documenttabs.table.getFixedRows())
            documenttabs.selectCell(documenttabs.table.getFixedRows() + 1, documenttabs.table.getFixedColumns());
        documenttabs.getStyle().versionFlag = true;
        return documenttabs;
    }

    /**
     * Inserts a half-height row right after the fixed rows, with blank cells in the header columns
     * and "-" with tooltip "+" in each participant column, then makes it the last fixed row.
     */
    public static void writeSeparator(TableContext tablecontext)
    {
        if (tablecontext != null)
        {
            int row = tablecontext.table.getFixedRows() + 1;
            tablecontext.insertRow(row).setScale(0.5D);
            tablecontext.addText(row, 1, "", null);
            int headerColumns;
            if ((headerColumns = tablecontext.table.getFixedColumns()) == 4)
                tablecontext.addText(row, 2, " ", null);
            tablecontext.addText(row, headerColumns - 1, "  ", null);
            TextCell cell = tablecontext.addText(row, headerColumns, "   ", null);
            cell.locked = true;
            int end = tablecontext.getColumnCount() - 4;
            // Stops before the five trailing columns.
            for (int j = headerColumns + 1; j < end; j++)
                tablecontext.addText(row, j, "-", "+");

            // The new row joins the fixed area, which is why countRows and buildImageMap step back
            // one row when bit 128 is set.
            tablecontext.table.fixedRows = row;
        }
    }

    /**
     * Places each shape of an area in the given row and the item's column and stores the shape in
     * item.extra for later connectors.
     */
    public final void writeProcessShapes(DocumentTabs documenttabs, int row, GridSection grid, AreaElement area)
    {
        if (area == null)
            return;
        int count = area.getShapeCount();
        for (int k = 0; k < count; k++)
        {
            DataItem item = area.shapes[k];
            int column;
            // minWidth holds the item's column counted from the first participant column; values
            // at or below minus the fixed column count are logged and skipped.
            if ((column = item.minWidth) <= -documenttabs.table.getFixedColumns())
            {
                Logger2.getInstance().logMessage("Wrong column for a process-shape. May caused by an old error when a column is been deleted.", 4);
                continue;
            }
            // A column below 1 means unplaced; the chosen column is stored with setMinWidth, so
            // later items and later calls see it.
            if (column < 1)
            {
                // place the shape after the first gap in the used columns
                int used[] = new int[count];
                // Negative columns count as 0, so used[0] is 0 here, this item's own column being
                // below 1.
                for (int k1 = 0; k1 < count; k1++)
                    used[k1] = Math.max(0, area.shapes[k1].minWidth);

                Arrays.sort(used);
                if (used[0] == 0)
                {
                    column = used[0];
                    // Walks up the sorted columns while each step is at most 1. Example: used 0,
                    // 0, 1, 2, 4 stops with column 4 and gives 5; used 0, 1, 2 ends at 2 and gives
                    // 3.
                    for (int l2 = 1; l2 < count && (column = used[l2]) - used[l2 - 1] <= 1; l2++);
                }
                column++;
                item.setMinWidth(column);
            }
            int tableColumn = documenttabs.table.getFixedColumns() + column;
            // maxWidth is used as the fill RGB.
            ImageShape shape = documenttabs.addStyledShape(row, tableColumn, (byte)50, (byte)50, (byte)0, new Color(item.maxWidth), item.name, false);
            // Kind -2 lets the item's align or its type's template pair decide the shape.
            applyElementStyle(shape, item, (byte)-2, context.focusTemplateBar());
            // A null name with translations is computed: the text comes from the translation for
            // the grid's language.
            boolean computed = item.name == null && item.translations != null;
            if (computed)
                shape.setText(item.translations.translate(grid.language));
            shape.userData = item;
            byte fontSize[] = {
                -1
            };
            shape.setFont(KernResources.parseFont(item.label, fontSize));
            if (fontSize[0] > 0)
                shape.setTextAlign(fontSize[0]);
            // Spans of 0 or less mean one cell.
            shape.setXSpan(item.span <= 0 ? 1 : item.span);
            shape.setYSpan(item.step <= 0 ? 1 : item.step);
            shape.setScaleX2(item.ratio);
            shape.setScaleY2(item.offset);
            // Text colour: the item's own RGB in count when nonzero, else red for visible items,
            // blue for computed names, or none.
            Color color = item.count != 0 ? new Color(item.count) : (item.visible ? Color.red : !computed ? null : Color.blue);
            shape.setTextColor(color);
            shape.setTooltip(item.caption);
            item.extra = shape;
        }

    }

    /**
     * Writes one element row: a section header row when a new section starts, a bordered cell in
     * column 1, the section title in column 2 for sectioned records, the name cell with link
     * pattern and font, and the rule shape in column 1, stored in shapes under the element. The
     * returned section is the next call's previous.
     */
    public final FlowLink writeItemRow(DocumentTabs documenttabs, BaseRecord record, int index, boolean withSections, Hashtable shapes, FlowLink previous, boolean expanded) throws IOException
    {
        AbstractElement element = record == null ? null : record.getChild(index);
        FlowLink section = previous;
        if (documenttabs != null && element != null && shapes != null)
        {
            byte fontSize[] = {
                -1
            };
            // Records without sections skip both the header row and the title column.
            boolean hasSections = record.partCount() > 0;
            if (hasSections)
            {
                FlowLink current = record.getFlowLink(index);
                // A header row is inserted only with withSections set and a section different from
                // the previous row's, so each section gets exactly one.
                if (withSections && current != null && !current.equals(section))
                {
                    Color color = current.textColor == 0 ? null : new Color(current.textColor);
                    Font font = KernResources.parseFont(current.font, fontSize);
                    // Inserted at the first activity's row, which pushes that activity down;
                    // computeRowIndex afterwards skips this non-step row.
                    int sectionRow = computeRowIndex(documenttabs, record.getRecordAt(current.start));
                    String title = current.name;
                    boolean computed = title == null && current.attachment != null;
                    FontSetList tableRow;
                    (tableRow = documenttabs.insertRow(sectionRow)).setResizable(!context.focusTemplateBar().popExpand);
                    if (!StringUtils.isNearlyEqual(current.scaleFactor, 0.0D))
                        tableRow.setScale(current.scaleFactor);
                    TextCell cell = documenttabs.addText(sectionRow, 1, "", null);
                    cell.borderStyle = 1;
                    cell.selectionColor = UiTheme.colorRim;
                    // A computed title stays computed only when the translation exists, and then
                    // turns blue unless the section has a colour.
                    if (computed)
                        computed = (title = current.attachment.translate(record.language)) != null;
                    if (computed && color == null)
                        color = Color.blue;
                    TextCell titleCell = documenttabs.addText(sectionRow, 2, title, title);
                    if (font != null)
                        titleCell.setFont(font);
                    if (color != null)
                        titleCell.foregroundColor = color;
                    if (fontSize[0] > 0)
                        titleCell.setTextAlign(fontSize[0]);
                    TextCell nameCell = writeCell(documenttabs, sectionRow, title);
                    if (font != null)
                        nameCell.setFont(font);
                    if (color != null)
                        nameCell.foregroundColor = color;
                    if (fontSize[0] > 0)
                    {
                        nameCell.setTextAlign(fontSize[0]);
                        // Reset so a later parseFont call that writes nothing does not reapply
                        // this alignment.
                        fontSize[0] = -1;
                    }
                }
                section = current;
            }
            // Computed after any insertion above, so the element lands below its section header
            // row.
            int row = computeRowIndex(documenttabs, index);
            documenttabs.setRowScale(row, element.scaleFactor);
            TextCell cell = documenttabs.addText(row, 1, "", null);
            cell.borderStyle = 1;
            cell.selectionColor = UiTheme.colorRim;
            // In a sectioned record each activity row repeats its section's title in column 2;
            // with sections shown the row is visible only when expanded or with popExpand, and
            // createTable passes expanded false.
            if (hasSections)
            {
                String title;
                boolean computed;
                if (withSections && section != null)
                {
                    documenttabs.setRowVisible(row, expanded || context.focusTemplateBar().popExpand);
                    title = section.name;
                    computed = title == null;
                } else
                {
                    title = section == null ? null : section.name;
                    computed = section != null && title == null;
                }
                Font font = section == null ? null : KernResources.parseFont(section.font, fontSize);
                Color color = section != null && section.textColor != 0 ? new Color(section.textColor) : null;
                if (computed)
                {
                    TranslationSet expression = section == null ? element.nameTranslation : section.attachment;
                    if (expression != null)
                        title = StringUtils.toStringOrEmpty((Object) expression.translate(record.language));
                    if (color == null && !StringUtils.isBlank(title))
                        color = Color.blue;
                }
                TextCell titleCell = documenttabs.addText(row, 2, title, title);
                if (font != null)
                    titleCell.setFont(font);
                if (color != null)
                    titleCell.foregroundColor = color;
                if (fontSize[0] > 0)
                {
                    titleCell.setTextAlign(fontSize[0]);
                    fontSize[0] = -1;
                }
            }
            String name = element.name;
            boolean computed = name == null && element.nameTranslation != null;
            if (computed)
                computed = (name = element.nameTranslation.translate(record.language)) != null;
            TextCell nameCell = writeCell(documenttabs, row, name);
            // Name colour priority: red for a deleted subprocess, blue for a translated name, then
            // the element's own colour.
            if (isSubprocessDeleted(element))
                nameCell.foregroundColor = Color.red;
            else
            if (computed)
                nameCell.foregroundColor = Color.blue;
            else
            if (element.textColor != 0)
                nameCell.foregroundColor = new Color(element.textColor);
            // A subprocess id becomes the cell pattern, dropped when the subprocess is deleted;
            // otherwise the hyperlink. buildImageMap reads this pattern later.
            if (getSubprocess(element) > 0)
                nameCell.setPattern(isSubprocessDeleted(element) ? null : String.valueOf(getSubprocess(element)));
            else
                nameCell.setPattern(getHyperlink(element));
            nameCell.setFont(KernResources.parseFont(element.font, fontSize));
            // A deleted subprocess forces alignment 1 whatever the font gave.
            if (isSubprocessDeleted(element))
            {
                nameCell.setTextAlign((byte)1);
                fontSize[0] = -1;
            } else
            if (fontSize[0] > 0)
            {
                nameCell.setTextAlign(fontSize[0]);
                fontSize[0] = -1;
            }
            if (context.focusTemplateBar().modernLayout)
                nameCell.wrapped = false;
            // Positions below 4 count in quarters, so 2 gives 50 percent; 4 and above are taken as
            // percent.
            int position = element.rulePosition < 4 ? element.rulePosition * 25 : element.rulePosition;
            shapes.put(element, createItemShape(documenttabs, row, (byte)position, element));
        }
        return section;
    }

    /**
     * Writes an expanded element row and then its activity contents, without copying linked files.
     */
    public final FlowLink writeItemRowWithDetails(DocumentTabs documenttabs, Process process, int index, boolean withSections, Hashtable shapes, boolean flag1, String targetDir, 
            Thread thread, FlowLink previous, boolean flag2, MessageSink writer)
        throws IOException
    {
        FlowLink section = writeItemRow(documenttabs, process, index, withSections, shapes, previous, true);
        writeActivity(documenttabs, process, index, false, targetDir, null, writer);
        return section;
    }

    /**
     * Creates the shape for one participant function of kind 1, 3 or 4 in a participant cell at
     * the given x position; userData carries the kind.
     */
    public final ImageShape createFunctionShape(DocumentTabs documenttabs, int row, int participant, byte position, int type)
    {
        ImageShape shape;
        ProcessSettings processsettings = context.focusTemplateBar();
        if (processsettings.modernLayout)
            try
            {
                // Modern shapes use the cached off and on icons of the kind.
                shape = documenttabs.addShape(row, documenttabs.table.getFixedColumns() + 1 + participant, position, (byte)50, resolveLogo(type, false), resolveLogo(type, true), false);
                // The localized text key is "Funct1" plus the kind, e.g. Funct13 for kind 3; a
                // one-letter lowercase text gets the bold large font.
                String s = context.getStrings().formatName((new StringBuffer()).append("Funct1").append(type).toString());
                shape.userData = ExceptionFactory.getInstance().box(type);
                shape.setFont(s != null && s.length() == 1 && Character.isLowerCase(s.charAt(0)) ? UiTheme.fontBoldLarge : UiTheme.fontLarge);
                shape.setText(s);
            }
            catch (InstantiationException instantiationexception)
            {
                Logger2.getInstance().logThrowable(instantiationexception, 4);
                // After a failed creation the result is null.
                shape = null;
            }
        else
        {
            // Classic shapes are filled with RGB 255, 200, 80 and carry a short text per kind; any
            // other kind is logged and labelled "i".
            String label;
            switch (type)
            {
            case 1: // '\001'
                label = "AV";
                break;

            case 3: // '\003'
                label = "MW";
                break;

            case 4: // '\004'
                label = "I";
                break;

            default:
                label = "i";
                Logger2.getInstance().logMessage((new StringBuffer()).append("wrong type:").append(type).toString(), 4);
                break;
            }
            shape = documenttabs.addStyledShape(row, documenttabs.table.getFixedColumns() + 1 + participant, position, (byte)50, (byte)18, new Color(255, 200, 80), label, false);
            shape.userData = ExceptionFactory.getInstance().box(type);
        }
        return shape;
    }

    /**
     * With both texts present the result is the buffer's content followed by the two labelled
     * lines joined by <br>; otherwise the two texts are joined without labels.
     */
    public final String appendFunctionText(StringBuffer stringbuffer, String start, String end)
    {
        String text;
        if (!StringUtils.isBlank(start) && !StringUtils.isBlank(end))
        {
            StringBuffer stringbuffer1 = appendLabel(stringbuffer, getCatalog().formatName("Funct02"), StringUtils.newlinesToBr(start), true);
            stringbuffer1.append("<br>");
            text = appendLabel(stringbuffer1, getCatalog().formatName("Funct05"), StringUtils.newlinesToBr(end), true).toString();
        } else
        {
            text = (new StringBuffer()).append(StringUtils.newlinesToBr(start)).append(StringUtils.newlinesToBr(end)).toString();
        }
        return text;
    }

    /**
     * Returns the rule shape kind of an element: its own ruleShapeType, or when that is -1 the
     * template setting for its rule type, 1 to ruleShapeAnd, 2 to ruleShapeOr, 3 to ruleShapeXor
     * and any other to ruleShape; a null element takes ruleShape.
     */
    public final byte resolveTextColor(AbstractElement abstractelement)
    {
        byte kind = abstractelement == null ? context.focusTemplateBar().ruleShape : (byte)abstractelement.ruleShapeType;
        if (abstractelement != null && kind == -1)
            switch (abstractelement.ruleType)
            {
            case 1: // '\001'
                kind = context.focusTemplateBar().ruleShapeAnd;
                break;

            case 2: // '\002'
                kind = context.focusTemplateBar().ruleShapeOr;
                break;

            case 3: // '\003'
                kind = context.focusTemplateBar().ruleShapeXor;
                break;

            default:
                kind = context.focusTemplateBar().ruleShape;
                break;
            }
        return kind;
    }

    /**
     * Puts the element's rule shape into column 1 at the given position, with the element's text
     * as caption.
     */
    public final ImageShape createItemShape(DocumentTabs documenttabs, int row, byte position, AbstractElement abstractelement)
    {
        byte kind = resolveTextColor(abstractelement);
        boolean flag = context.focusTemplateBar().modernLayout;
        ImageShape shape = documenttabs.addStyledShape(row, 1, position, (byte)50, kind, flag ? UiTheme.colorSnow : new Color(42, 223, 120), "", false);
        if (abstractelement != null)
            shape.caption = abstractelement.getText();
        // Kind 18 keeps full size; every other kind is halved in both directions.
        if (kind != 18)
        {
            shape.setScaleX2(0.5D);
            shape.setScaleY2(0.5D);
        }
        if (flag)
        {
            shape.setFillStyle((byte)1);
            shape.setTextColor(UiTheme.colorNearBlack);
            shape.setShadow(UiTheme.colorSlate);
            shape.setOutline(UiTheme.colorIndigo);
        }
        return shape;
    }

    /**
     * Picks the exporter by extension: .doc, .html and .xml each have their own, and anything
     * else, null included, gets the FO exporter. For HTML the usefullwidth property is passed as a
     * boolean.
     */
    public static ImageMapExporter createExporter(String extension, MessageSink writer, Session2 session, ErrorReporter exportContext)
    {
        ImageMapExporter exporter;
        if (".doc".equals(extension))
            exporter = new AsyncRequestHandler(writer, session, exportContext);
        else
        if (".html".equals(extension))
            exporter = new HtmlPageExporter(writer, session, exportContext, StringUtils.toBoolean(Settings.getProperty("usefullwidth")));
        else
        if (".xml".equals(extension))
            exporter = new XmlExporter(writer, session, exportContext);
        else
            exporter = new FoProcessExporter(writer, session, exportContext);
        return exporter;
    }

    /**
     * Prepares the export dialog config and returns the session's export options: labels,
     * permitted detail entries, default file name, offered formats, layouts, logo and page size.
     */
    public final ExportConfig prepareExportOptions(ComponentNode config, PermissionFlags details, TableContext tablecontext, String name) throws ServiceException
    {
        Session2 session = context.getStrings();
        Persistable options = session.getRecord(66, 1);
        if (!(options instanceof ExportConfig))
            session.setValue(options);
        ExportConfig exportOptions = (ExportConfig)options;
        if (config != null)
        {
            // Property names label the children of the _O011 node in order, as plain text;
            // children beyond the names keep their labels.
            String labels[] = session.getPropertyNames();
            ComponentNode labelNode = config.findByKey("_O011");
            int count = labels == null ? 0 : labels.length;
            for (int j = 0; j < count; j++)
            {
                ComponentNode child;
                if ((child = labelNode.getChild(j)) != null)
                {
                    child.setAttribute(PropertyKey.label, labels[j]);
                    child.setAttribute(PropertyKey.format, "plain");
                }
            }

            // The DlKeyFi03 entry gets the addToParent flag only when the session has right 3.
            config.setChildAttributeFlag("DlKeyFi03", PropertyKey.addToParent, session.hasRight(3));
            ComponentNode detailNode = config.findByKey("DtDetai00");
            // Detail entries whose permission bit is not granted in details lose the addToParent
            // flag.
            for (int j = 0; j < PermissionFlags.count(); j++)
            {
                ComponentNode child;
                if ((child = detailNode.findByKey(PermissionFlags.keyAt(j))) != null && !details.get(j))
                    child.setFlag(PropertyKey.addToParent, false);
            }

            ComponentNode typeNode = config.findByKey("DlType00");
            // Default file: the last chosen directory plus the sanitized name, plus the export
            // extension when the type node has a type attribute.
            config.setChildValue("DlExpoF00", (Object) (new StringBuffer()).append(StringUtils.ensureTrailingSeparator(DirectoryChooser.getLastDirectory())).append(StringUtils.sanitizeFileName(name)).append(typeNode.getAttribute(PropertyKey.type) == null ? "" : exportOptions.getExtension()).toString());
            boolean jawin = jawinAvailable;
            config.setChildState("DlWordA00", jawin && ExportConfig.wordType.getKey().equals(exportOptions.getExtension()));
            NamedKey formats[] = new NamedKey[8];
            int formatCount = 0;
            // With logon required only HTML and, with Jawin, Word are offered; otherwise HTML
            // needs right 5, Word needs Jawin, XML and FO always come, and PDF and PostScript only
            // when ExportFormats is available. Eight slots cover the six possible formats.
            if (session.isLogonRequired())
            {
                formatCount++;
                formats[0] = ExportConfig.htmlType;
                if (jawin)
                {
                    formatCount++;
                    formats[1] = ExportConfig.wordType;
                }
            } else
            {
                if (session.hasRight(5))
                {
                    formatCount++;
                    formats[0] = ExportConfig.htmlType;
                }
                if (jawin)
                    formats[formatCount++] = ExportConfig.wordType;
                formats[formatCount++] = ExportConfig.xmlType;
                formats[formatCount++] = ExportConfig.foType;
                if (ExportFormats.isAvailable())
                {
                    formats[formatCount++] = ExportConfig.pdfType;
                    formats[formatCount++] = ExportConfig.psType;
                }
            }
            // Trimmed to the formats actually added.
            NamedKey available[] = new NamedKey[formatCount];
            System.arraycopy(formats, 0, available, 0, formatCount);
            typeNode.setValues(available);
            config.findByKey("DlLayou00").setValues(session.getItem(67, false).getChildren());
            exportOptions.writeSettings(config);
            // Global data disables the _E003 and _E004 entries and enables _EH05; without it the
            // states are reversed.
            boolean global = exportOptions.hasOption("use-globaldata");
            config.setChildState("_E003", !global);
            config.setChildState("_E004", !global);
            config.setChildState("_EH05", global);
            config.setChildValue("_E027", session.getSelection().getImageData());
            String logoName;
            if (!StringUtils.isBlank(logoName = session.getSelection().getUrl()))
                config.setChildValue("_E028", (Object) logoName);
            if (tablecontext != null)
            {
                // The table's page size fills the width and height entries as strings.
                Dimension dimension = tablecontext.getPageSize();
                config.setChildValue("M3Width01", (Object) String.valueOf(dimension.width));
                config.setChildValue("M3Heigh02", (Object) String.valueOf(dimension.height));
            }
        }
        return exportOptions;
    }

    /**
     * Row height percentage of the process: negative values are absolute, zero means 100.
     */
    public static int computeRowIndex(Process process)
    {
        // Examples: -120 gives 120, 0 gives 100, 1.5 gives 150.
        double scale = process == null ? 0.0D : process.scaleParticipant;
        return scale < 0.0D ? -(int)scale : scale == 0.0D ? 100 : (int)(scale * 100D);
    }

    /**
     * writeLabelCell turns the backdrop off on section label shapes, and section header rows
     * without a label have no shape, so neither counts as a step row.
     */
    private static boolean isStepCell(TextCell cell)
    {
        return cell != null && cell.getChildCount() > 0 && cell.getChild(0).peer.drawBackdrop;
    }

    /**
     * Zero-based position of a step row among the step rows up to it, or -1 for header and
     * non-step rows. Example: 3 fixed rows, steps in rows 4, 5 and 7 and a section row at 6: row 7
     * gives 2.
     */
    public final int countSteps(TableContext tablecontext, int row)
    {
        int steps = -1;
        if (row > tablecontext.table.getFixedRows() && isStepCell(tablecontext.findCell(row, 1)))
        {
            for (int j = tablecontext.table.getFixedRows() + 1; j <= row; j++)
                if (isStepCell(tablecontext.findCell(j, 1)))
                    steps++;

        }
        return steps;
    }

    /**
     * Maps an element index to its table row by skipping non-step rows above it. Example: 3 fixed
     * rows and a section row at 5: index 1 starts at 5, the section row pushes it to 6, and 6 is
     * returned.
     */
    public final int computeRowIndex(DocumentTabs documenttabs, int index)
    {
        int row = index + documenttabs.table.getFixedRows() + 1;
        TextCell cell;
        // The scan stops at the first row without a column-1 cell, so only rows already written
        // can push the result down.
        for (int j = documenttabs.table.getFixedRows() + 1; j <= documenttabs.getRowCount() && (cell = documenttabs.findCell(j, 1)) != null; j++)
        {
            if (!isStepCell(cell))
                row++;
            if (j == row)
                break;
        }

        return row;
    }

    /**
     * Writes row numbers into the number column: plain 1, 2, 3 without sections, otherwise
     * top-level numbers for non-step and unsectioned rows and "n.m" for steps inside a section.
     */
    public final void writeNumbering(TableContext tablecontext, BaseRecord record, boolean flag)
    {
        int headerRows = tablecontext.table.getFixedRows();
        if (record.partCount() == 0)
        {
            for (int j = headerRows + 1; j <= tablecontext.getRowCount(); j++)
                tablecontext.addText(j, tablecontext.table.getFixedColumns() - 1, String.valueOf(j - headerRows), null);

            return;
        }
        int number = 0;
        for (int row = headerRows + 1; row <= tablecontext.getRowCount(); row++)
        {
            int step;
            String label;
            if ((step = countSteps(tablecontext, row)) == -1)
            {
                number++;
                label = String.valueOf(number);
            } else
            {
                FlowLink section;
                if ((section = record.getFlowLink(step)) == null)
                {
                    number++;
                    label = String.valueOf(number);
                } else
                {
                    int first = record.getRecordAt(section.start);
                    StringBuffer stringbuffer = new StringBuffer();
                    // With sections hidden (flag false) a section's first step starts a new
                    // number, giving 1.1, 1.2, then 2.1; with sections shown the header row
                    // already took the number, so its steps continue it.
                    if (!flag && first == step)
                        number++;
                    label = stringbuffer.append(number).append(".").append((step - first) + 1).toString();
                }
            }
            tablecontext.addText(row, tablecontext.table.getFixedColumns() - 1, label, null);
        }

    }

    /**
     * Writes the name-column cell with the text as its tooltip; returns null for a row beyond the
     * table.
     */
    public final TextCell writeCell(TableContext tablecontext, int row, String text)
    {
        TextCell cell = null;
        if (tablecontext != null && row <= tablecontext.getRowCount())
        {
            if ((cell = tablecontext.addText(row, tablecontext.table.getFixedColumns(), text, text)) != null && context != null && context.focusTemplateBar().modernLayout)
            {
                cell.setHorizontalAlign((byte)4);
                cell.shiftX = 4;
            }
        }
        return cell;
    }

    /**
     * Gives the row's arrows between different columns evenly spaced vertical offsets: three such
     * arrows get 25, 50 and 75.
     */
    public static void spreadIntervals(TableContext tablecontext, int row)
    {
        ArrowConnector arrows[];
        int count = (arrows = tablecontext.table.getLinksFor(row, false)) != null ? arrows.length : 0;
        if (count > 0)
        {
            ArrowConnector spanning[] = new ArrowConnector[count];
            int spanCount = 0;
            boolean sameStart = false;
            int firstStart = -1;
            for (int i1 = 0; i1 < count; i1++)
            {
                if (arrows[i1] == null)
                    continue;
                spanning[spanCount] = arrows[i1];
                int bounds[];
                // getLinkCells gives start row, start column, end row, end column; arrows within
                // one column are left alone, and a skipped arrow's slot is overwritten by the next
                // one.
                if ((bounds = tablecontext.getLinkCells(spanning[spanCount]))[1] == bounds[3])
                    continue;
                // sameStart is set only when a later arrow starts in the first arrow's start
                // column.
                if (firstStart == -1)
                    firstStart = bounds[1];
                else
                if (firstStart == bounds[1])
                    sameStart = true;
                spanCount++;
            }

            if (spanCount > 0)
            {
                int position = 0;
                // Offsets are handed out in the order of start columns, or of end columns when two
                // arrows share a start, over the participant columns only.
                for (int column = tablecontext.table.getFixedColumns() + 1; column < tablecontext.getColumnCount() - 4; column++)
                {
                    for (int l1 = 0; l1 < spanCount; l1++)
                    {
                        if (column != tablecontext.getLinkCells(spanning[l1])[!sameStart ? 1 : 3])
                            continue;
                        position++;
                        byte offset = (byte)((position * 100) / (spanCount + 1));
                        spanning[l1].setStartOffsetY(offset);
                        spanning[l1].setEndOffsetY(offset);
                    }

                }

            }
        }
    }

    /**
     * Blank text only removes the border of an existing modern cell; other text fills the cell
     * with itself as tooltip, aligned 5 for documentSymbol 0 and 4 otherwise, bordered in the
     * modern layout.
     */
    private void writeNote(TableContext tablecontext, String text, int row, int column)
    {
        if (StringUtils.isBlank(text))
        {
            TextCell cell;
            if ((cell = tablecontext.findCell(row, column)) != null)
            {
                ProcessSettings processsettings = context.focusTemplateBar();
                if (processsettings.modernLayout)
                {
                    cell.borderStyle = -1;
                    cell.selectionColor = null;
                }
            }
        } else
        {
            TextCell cell;
            (cell = tablecontext.addText(row, column, text, text)).setHorizontalAlign(context.focusTemplateBar().documentSymbol == 0 ? (byte)5 : (byte)4);
            ProcessSettings processsettings = context.focusTemplateBar();
            if (processsettings.modernLayout)
            {
                cell.borderStyle = 1;
                cell.selectionColor = UiTheme.colorSteel;
            }
        }
    }

    /**
     * Appends one list entry: a <br> before all but the first, an optional in/out marker, then the
     * text, red when missing or wrapped in an anchor when id is above -1. Example: documentSymbol
     * 2, an input, id 7, link a/b.pdf and text Plan give "<sup><i>in </i></sup><a href="a/b.pdf"
     * id="7">Plan</a>".
     */
    private StringBuffer appendHtmlItem(StringBuffer stringbuffer, boolean output, String text, String link, boolean missing, boolean withMarker, 
            int id)
    {
        if (stringbuffer == null)
            stringbuffer = new StringBuffer(256);
        else
            stringbuffer.append("<br>");
        // documentSymbol 0, or any value outside 1 to 3, writes no marker; 3 refers to the
        // input.gif or output.gif image.
        if (withMarker)
            switch (context.focusTemplateBar().documentSymbol)
            {
            case 2: // '\002'
                stringbuffer.append("<sup><i>").append(!output ? "in" : "out").append(" </i></sup>");
                break;

            case 3: // '\003'
                stringbuffer.append("<img src=kern/process/resources/").append(!output ? "input" : "output").append(".gif>");
                break;

            case 1: // '\001'
                stringbuffer.append("<sup><font face=\"Times New Roman\"><b>").append(!output ? "I" : "O").append(" </b></font></sup>");
                break;
            }
        if (missing)
            stringbuffer.append("<font color=red>");
        else
        if (id > -1)
            stringbuffer.append("<a href=\"").append(StringUtils.toStringOrEmpty((Object) link)).append("\" id=\"").append(id).append("\">");
        stringbuffer.append(text);
        if (missing)
            stringbuffer.append("</font>");
        else
        if (id > -1)
            stringbuffer.append("</a>");
        return stringbuffer;
    }

    /**
     * Creates and fills the grid for a record: fixed rows and columns, title and column headers,
     * page and print settings, the optional logo, then one row per element through writeItemRow
     * and the flow connectors.
     */
    private DocumentTabs createTable(BaseRecord record, boolean withSections, Thread thread, int participantCount, MessageSink writer, boolean fullLayout, boolean showLogo)
        throws InstantiationException, IOException
    {
        DocumentTabs documenttabs = null;
        if (record != null)
        {
            int rowCount = record.childCount();
            // Four fixed columns only for the full layout of a record with sections, three
            // otherwise.
            int headerColumns = fullLayout && record.partCount() != 0 ? 4 : 3;
            Session2 session = context.getStrings();
            String firstTitle = session.formatName("Title01");
            String nameTitle = session.formatName(fullLayout ? "Title03" : "Title07");
            String numberTitle = session.formatName(fullLayout ? "Title02" : "Title06");
            boolean flag = context.focusTemplateBar().modernLayout;
            if (flag)
            {
                int headerRows = fullLayout ? 3 : 2;
                // Modern grid rows include the header rows, three in the full layout and two
                // otherwise; full layouts add five trailing columns.
                documenttabs = new DocumentTabs(rowCount + headerRows, participantCount + headerColumns + (fullLayout ? 5 : 0), new String[0], new String[0], (byte)2);
                documenttabs.getStyle().versionFlag = false;
                // documenttabs.h = context.A().K (flow columns): the engine's table has no setting for it
                documenttabs.getStyle().setFont(UiTheme.getProcessFont());
                Font font = UiTheme.getProcessFont();
                if (font != null)
                    documenttabs.getStyle().fontAlt = font;
                documenttabs.getStyle().colorYellow = UiTheme.colorGold;
                if (UiTheme.colorDarkShade != null)
                    documenttabs.getStyle().colorDark = UiTheme.colorDarkShade;
                if (UiTheme.colorCharcoal != null)
                    documenttabs.getStyle().colorBlack = UiTheme.colorCharcoal;
                documenttabs.table.fixedColumns = headerColumns;
                documenttabs.table.fixedRows = headerRows;
                FontSetList firstRow = documenttabs.getRow(1);
                firstRow.visible = true;
                firstRow.enabled = true;
                firstRow.background = UiTheme.colorLightGray;
                firstRow.setSpacingBefore((byte)0);
                firstRow.setSpacingAfter((byte)2);
                FontSetList secondRow = documenttabs.getRow(2);
                secondRow.enabled = true;
                secondRow.setSpacingBefore((byte)0);
                secondRow.setSpacingAfter((byte)2);
                for (int j = 3; j <= documenttabs.getRowCount(); j++)
                {
                    FontSetList tableRow;
                    (tableRow = documenttabs.getRow(j)).setSpacingBefore((byte)0);
                    tableRow.setSpacingAfter((byte)2);
                }

                documenttabs.getColumn(1).background = UiTheme.colorHighlightBlue;
                documenttabs.getColumn(2).background = UiTheme.colorFrame;
                documenttabs.getColumn(3).background = UiTheme.colorFrame;
                // Row 1 carries the record name in every column in heading style.
                for (int j = 1; j <= documenttabs.getColumnCount(); j++)
                {
                    TextCell cell;
                    (cell = documenttabs.addText(1, j, StringUtils.toStringOrEmpty((Object) record.name), null)).setFont(UiTheme.fontHeading);
                    cell.foregroundColor = UiTheme.colorTitleBlue;
                    cell.setHorizontalAlign((byte)4);
                    cell.shiftX = 15;
                }

                TextCell cell;
                (cell = documenttabs.addText(2, 1, firstTitle, null)).setFont(UiTheme.fontBoldMedium);
                cell.borderStyle = 1;
                cell.selectionColor = UiTheme.colorRim;
                TextCell numberCell;
                (numberCell = documenttabs.addText(2, headerColumns - 1, numberTitle, null)).setFont(UiTheme.fontBoldMedium);
                numberCell.borderStyle = 1;
                numberCell.selectionColor = UiTheme.colorRim;
                numberCell.wrapped = false;
                TextCell nameCell;
                (nameCell = documenttabs.addText(2, headerColumns, nameTitle, null)).setFont(UiTheme.fontBoldMedium);
                nameCell.borderStyle = 1;
                nameCell.selectionColor = UiTheme.colorRim;
                documenttabs.getColumn(headerColumns - 1).enabled = true;
                documenttabs.getColumn(headerColumns).enabled = true;
                documenttabs.getColumn(headerColumns).visible = true;
                Color headerColor = UiTheme.colorFrame;
                Color leftColor = UiTheme.colorFrame;
                Color rightColor = UiTheme.colorFrame;
                Color borderColor = UiTheme.colorLight;
                if (headerColor != null && leftColor != null && rightColor != null && borderColor != null)
                {
                    // recolor the header as one undoable edit
                    CommandNode group = documenttabs.history.newEntry(documenttabs.history.localize("tabUnd031"));
                    documenttabs.history.setPending(documenttabs.table.layout);
                    documenttabs.table.layout.color = headerColor;
                    documenttabs.history.writeUpdate(group, documenttabs.table.layout);
                    documenttabs.history.setPending(documenttabs.table.style);
                    documenttabs.table.style.setColors(rightColor, leftColor, borderColor);
                    documenttabs.history.writeUpdate(group, documenttabs.table.style);
                    documenttabs.history.flush(group);
                    documenttabs.refreshAll();
                }
                documenttabs.getStyle().setBackgroundColor(UiTheme.colorPaper);
                documenttabs.getStyle().lightGrayColor = UiTheme.colorGrayBorder;
            } else
            {
                // The classic grid gets its headers as label arrays: two header rows for the full
                // layout, one otherwise, and three or four column labels to match headerColumns.
                documenttabs = new DocumentTabs(rowCount, participantCount + (fullLayout ? 5 : 0), fullLayout ? new String[] {
                    session.formatName("Title00"), session.formatName("Title04")
                } : new String[] {
                    session.formatName("Title00")
                }, headerColumns == 3 ? new String[] {
                    firstTitle, numberTitle, nameTitle
                } : new String[] {
                    firstTitle, session.formatName("Title05"), numberTitle, nameTitle
                }, (byte)2);
                documenttabs.getStyle().versionFlag = false;
                Font font = documenttabs.getStyle().font.deriveFont(1);
                documenttabs.table.layout.setFont(font);
            }
            // The full layout turns on printed headers and page numbers and adds titles and
            // backgrounds for the five trailing columns.
            if (fullLayout)
            {
                documenttabs.getStyle().printHeader = true;
                documenttabs.getStyle().gridColor = UiTheme.colorSilver;
                if (UiTheme.colorPeriwinkle != null)
                    documenttabs.getStyle().colorBlue = UiTheme.colorPeriwinkle;
                documenttabs.getStyle().printPageNumbers = true;
                int columnCount = documenttabs.getColumnCount();
                int titleRow = flag ? 2 : 1;
                String columnTitle = session.formatName("Colum03");
                if (flag)
                {
                    TextCell cell = documenttabs.addText(3, 1, "", null);
                    cell.borderStyle = 1;
                    cell.selectionColor = UiTheme.colorRim;
                    TextCell numberCell = documenttabs.addText(3, headerColumns - 1, "  ", null);
                    numberCell.borderStyle = 1;
                    numberCell.selectionColor = UiTheme.colorRim;
                    TextCell nameCell = documenttabs.addText(3, headerColumns, "   ", null);
                    nameCell.borderStyle = 1;
                    nameCell.selectionColor = UiTheme.colorRim;
                    nameCell.locked = true;
                    TextCell flagCell;
                    (flagCell = documenttabs.addText(2, columnCount - 4, "!", null)).setFont(UiTheme.fontBoldMedium);
                    flagCell.borderStyle = 1;
                    flagCell.selectionColor = UiTheme.colorRim;
                    flagCell.setFont(UiTheme.fontBoldMedium);
                    TextCell flagCell1 = documenttabs.addText(3, columnCount - 4, " ", null);
                    flagCell1.borderStyle = 1;
                    flagCell1.selectionColor = UiTheme.colorRim;
                    // The last four columns, after the flags column, get the same localized
                    // Colum03 title in the title row.
                    for (int j = 0; j < 4; j++)
                    {
                        TextCell titleCell;
                        (titleCell = documenttabs.addText(titleRow, columnCount - j, columnTitle, null)).setFont(UiTheme.fontBoldMedium);
                        titleCell.borderStyle = 1;
                        titleCell.selectionColor = UiTheme.colorRim;
                    }

                } else
                {
                    documenttabs.addText(1, columnCount - 4, columnTitle, null);
                    TextCell flagCell;
                    (flagCell = documenttabs.addText(2, columnCount - 4, "!", null)).setFont(new Font("Times New Roman", 1, 40));
                    flagCell.foregroundColor = Color.red;
                    for (int j = 0; j < 4; j++)
                        documenttabs.addText(titleRow, columnCount - j, columnTitle, null);

                }
                // Second-level titles of the last four columns go in row 3 in the modern layout,
                // row 2 in the classic one.
                int labelRow = flag ? 3 : 2;
                documenttabs.addText(labelRow, columnCount - 3, session.formatName("Colum01"), null);
                documenttabs.addText(labelRow, columnCount - 2, session.formatName("Colum02"), null);
                documenttabs.addText(labelRow, columnCount - 1, session.formatName("Resou00"), null);
                documenttabs.addText(labelRow, columnCount, session.formatName("KeyFi00"), null);
                Color columnColor = flag ? UiTheme.colorSelection : new Color(255, 220, 100);
                documenttabs.getColumn(columnCount - 4).background = flag ? UiTheme.colorFrame : columnColor;
                documenttabs.getColumn(columnCount - 3).background = columnColor;
                documenttabs.getColumn(columnCount - 2).background = columnColor;
                documenttabs.getColumn(columnCount - 1).background = columnColor;
                documenttabs.getColumn(columnCount).background = columnColor;
            }
            documenttabs.getColumn(1).enabled = true;
            documenttabs.getColumn(1).visible = true;
            documenttabs.getRow(1).enabled = true;
            // apply the cell alignment to the header and all cells
            TableStyle model = documenttabs.table;
            model.style.alignment = (byte)3;
            LineStyle header = model.layout;
            byte headerAlign = model.style.alignment;
            for (int j = 0; header.rowCells != null && j < header.getRowCount(); j++)
                header.rowCells[j].setOverflowMode(headerAlign);

            for (int j = 0; header.columnCells != null && j < header.getColumnCount(); j++)
                header.columnCells[j].setOverflowMode(headerAlign);

            int rows = model.rows.length;
            int columns = model.columns.length;
            for (int j = 0; j < rows; j++)
            {
                FontSetList tableRow = model.rows[j];
                for (int k = 0; k < columns; k++)
                {
                    TextCell cell;
                    if ((cell = tableRow.findFont(model.columns[k].id)) != null)
                        cell.setWrapMode(model.style.alignment);
                }

            }

            documenttabs.refreshAll();
            documenttabs.setMode((byte)1);
            documenttabs.getStyle().scaleValue = 1.0D;
            documenttabs.getStyle().kindByte = 1;
            documenttabs.getStyle().landscape = false;
            documenttabs.controller.tooltip.textRenderer.setMode((byte)4);
            documenttabs.getStyle().printFooter = false;
            documenttabs.imagePosition = (byte)1;
            documenttabs.getStyle().repeatHeader = false;
            documenttabs.getStyle().columnHeaders = true;
            documenttabs.showTooltips = context.focusTemplateBar().showTooltip;
            // Record bits 8 and 4 turn the first and third size arguments from 50 to 1 and pin the
            // scale to 1.0 on the matching axis when a zoom is applied.
            documenttabs.getStyle().setTableSize(record.hasFlag(8, -1) ? 1 : 50, 1000, record.hasFlag(4, -1) ? 1 : 50, 1000);
            // A zoom of 150 gives a scale of 1.5 on each unpinned axis; 0 and 100 leave the scale
            // alone.
            if (record.zoom > 0 && record.zoom != 100)
                documenttabs.getStyle().setScale(record.hasFlag(8, -1) ? 1.0D : record.zoom / 100D, record.hasFlag(4, -1) ? 1.0D : record.zoom / 100D, true);
            ServerRecord style = session.getSelection();
            byte logo[];
            // The selected style's logo is added only when showLogo is set and it has image data,
            // with its URL as tooltip.
            if ((logo = showLogo && style != null ? style.getImageData() : null) != null && logo.length > 0)
            {
                ImageAnnotation logoShape;
                (logoShape = documenttabs.addPage(0.5D, 0.5D, logo)).setTooltip(style.getUrl());
                logoShape.caption = style.title;
                logoShape.setRightInset(-5);
                logoShape.fitMode = 1;
            }
            // Maps each element to its column-1 shape: filled by writeItemRow, read by the
            // connector loop, then cleared.
            Hashtable shapes = new Hashtable<>();
            FlowLink section = null;
            // section threads through the calls, so a header row is inserted only where the
            // section changes.
            for (int j = 0; j < record.childCount(); j++)
                section = writeItemRow(documenttabs, record, j, withSections, shapes, section, false);

            for (int j = 0; j < record.sequenceCount(); j++)
            {
                Transition transition = record.sequences[j];
                // Ordinary flows connect the two element shapes; start and end transitions become
                // step markers on the target row's shape, and a missing shape is logged.
                if (!transition.end && !transition.start)
                {
                    ImageShape source = (ImageShape)shapes.get(transition.fromActivity);
                    createFlowShape(documenttabs, source, (ImageShape)shapes.get(transition.toActivity), transition, true);
                    continue;
                }
                TextCell cell;
                if ((cell = documenttabs.findCell(computeRowIndex(documenttabs, record.getRecordAt(transition.toActivity)), 1)) != null && cell.getChildCount() != 0)
                    createStepShape(documenttabs, cell.getChild(0), transition, flag, true);
                else
                    Logger2.getInstance().logMessage("Something is wrong - no rule exist !!", 4);
            }

            shapes.clear();
        }
        return documenttabs;
    }

    /**
     * Fills an activity's row: its number, function shapes and notes in participant cells, arrows
     * from execution to customer participants, then status flags, documents, inputs and outputs.
     */
    private void writeActivity(DocumentTabs documenttabs, Process process, int index, boolean copyLinks, String targetDir, Thread thread, 
            MessageSink writer)
        throws IOException
    {
        Activity activity = process == null ? null : process.getPart(index);
        Session2 session2 = context != null ? context.getStrings() : null;
        if (documenttabs != null && activity != null && session2 != null)
        {
            int row = computeRowIndex(documenttabs, index);
            int headerColumns = documenttabs.table.getFixedColumns();
            TextCell numberCell = documenttabs.addText(row, headerColumns - 1, String.valueOf(index + 1), null);
            // The number cell is bordered when the activity has a description.
            numberCell.bordered = !StringUtils.isBlank(activity.getDescription());
            int startColumn = -1;
            int endColumn = -1;
            boolean singleStart = true;
            String labels[] = session2.getPropertyNames();
            int startCount = 0;
            int participantCount = process.participantCount();
            // The first pass places shapes for texts of kinds 1, 3 and 4 and records arrow ends:
            // startColumn is the last participant with execution text, endColumn the last with
            // customer text, and singleStart turns false once more than one participant starts.
            for (int k2 = 0; k2 < participantCount; k2++)
            {
                ActivityParticipant participant = activity.findOrAddParticipant(process.participants[k2], false);
                if (participant == null)
                    continue;
                for (int i3 = 1; i3 < 5; i3++)
                {
                    String text;
                    switch (i3)
                    {
                    case 1: // '\001'
                        text = participant.responsible;
                        break;

                    case 3: // '\003'
                        text = participant.assistance;
                        break;

                    case 4: // '\004'
                        text = participant.information;
                        break;

                    default:
                        continue;
                    }
                    if (text == null)
                        continue;
                    int position;
                    TextCell cell;
                    // Cell x positions: a second shape moves the first to 25 and sits at 75, a
                    // third is logged and dropped; a first shape sits at 25 when the participant
                    // has both execution and customer text, leaving the centre to its arrow, else
                    // at 50.
                    if ((cell = documenttabs.findCell(row, k2 + headerColumns + 1)) != null && cell.getChildCount() > 0)
                    {
                        if (cell.getChildCount() == 2)
                        {
                            Logger2.getInstance().logMessage("Already added another 2 shapes !", 4);
                            continue;
                        }
                        cell.getChild(0).setXPercent((byte)25);
                        position = 75;
                    } else
                    if (participant.execution != null)
                        position = participant.customer == null ? 50 : 25;
                    else
                        position = 50;
                    StyledComponent shape = createFunctionShape(documenttabs, row, k2, (byte)position, i3);
                    shape.caption = StringUtils.newlinesToBr(text);
                }

                // value and additionalvalue become the participant cell's text and tooltip.
                String note = participant.value;
                String noteTooltip = participant.additionalvalue;
                if (note != null || noteTooltip != null)
                    documenttabs.addText(row, k2 + headerColumns + 1, note, noteTooltip);
                // A participant with both texts is a start and an end at once, and its arrow stays
                // within its own column.
                if (participant.execution != null && participant.customer != null)
                {
                    if (startColumn != -1)
                        singleStart = false;
                    startColumn = k2 + headerColumns + 1;
                    endColumn = k2 + headerColumns + 1;
                    startCount++;
                    continue;
                }
                if (participant.execution != null)
                {
                    if (startColumn != -1)
                        singleStart = false;
                    startColumn = k2 + headerColumns + 1;
                    startCount++;
                }
                if (participant.customer != null)
                    endColumn = k2 + headerColumns + 1;
            }

            String sharedText;
            int sharedColumn;
            // Shared caption text: with one start that start's execution text, otherwise the
            // customer text of the end column, with newlines turned into <br>.
            if (startColumn != -1 && (sharedColumn = singleStart ? startColumn : endColumn) > -1)
            {
                ActivityParticipant shared = activity.findOrAddParticipant(process.participants[sharedColumn - headerColumns - 1], false);
                sharedText = StringUtils.newlinesToBr(singleStart ? shared.execution : shared.customer);
            } else
            {
                sharedText = null;
            }
            for (int i2 = 0; i2 < participantCount; i2++)
            {
                ActivityParticipant participant = activity.findOrAddParticipant(process.participants[i2], false);
                if (participant == null)
                    continue;
                // The second pass draws arrows. Example: A with execution and B and C with
                // customer give A to B and A to C; A and B with execution and C with customer give
                // A to C and B to C.
                if (participant.execution != null && participant.customer != null)
                {
                    StyledComponent arrow = createArrowLine(documenttabs, row, i2 + headerColumns + 1, i2 + headerColumns + 1, participant, participant, !singleStart);
                    arrow.caption = appendFunctionText(null, participant.execution, participant.customer);
                    continue;
                }
                // Several starts all point to the end column, styled from the starting participant
                // since startCount is above 1.
                if (participant.execution != null && !singleStart)
                {
                    // A start without any end is logged, reported to the writer when given, and
                    // its execution text is cleared in the model.
                    if (endColumn == -1)
                    {
                        StringBuffer stringbuffer = new StringBuffer();
                        stringbuffer.append("Found a wrong arrow with no end at activity ").append(index).append(". ");
                        stringbuffer.append(activity.name).append("; execution is: ");
                        String message = stringbuffer.append(participant.participant).toString();
                        participant.setExecution((String)null);
                        Logger2.getInstance().logMessage(message, 4);
                        if (writer != null)
                            writer.showErrorMessage("DtError00", message);
                        continue;
                    }
                    StyledComponent arrow = createArrowLine(documenttabs, row, i2 + headerColumns + 1, endColumn, participant, activity.findOrAddParticipant(process.participants[endColumn - headerColumns - 1], !singleStart), startCount > 1);
                    arrow.caption = appendFunctionText(null, participant.execution, sharedText);
                }
                // With one start, each customer participant gets an arrow from it, styled from the
                // end participant because startCount is 1.
                if (participant.customer == null || !singleStart)
                    continue;
                // A customer without any start is handled the same way: logged, reported and its
                // customer text cleared.
                if (startColumn == -1)
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("Found a wrong arrow with no start at activity ").append(index).append(". ");
                    stringbuffer.append(activity.name).append("; customer is: ");
                    String message = stringbuffer.append(participant.participant).toString();
                    participant.setCustomer((String)null);
                    Logger2.getInstance().logMessage(message, 4);
                    if (writer != null)
                        writer.showErrorMessage("DtError00", message);
                    continue;
                }
                StyledComponent arrow = createArrowLine(documenttabs, row, startColumn, i2 + headerColumns + 1, activity.findOrAddParticipant(process.participants[startColumn - headerColumns - 1], !singleStart), participant, startCount > 1);
                arrow.caption = appendFunctionText(null, sharedText, participant.customer);
            }

            // keepExisting true in the calls below leaves those cells alone when the activity has
            // nothing for them.
            spreadIntervals(documenttabs, row);
            writeStatusFlags(documenttabs, activity, row, true, labels);
            // Linked files are resolved through resolveLinkPath, and may be copied, only when a
            // thread is given.
            writeDescriptions(documenttabs, activity, row, true, targetDir, copyLinks, thread != null);
            writeInputs(documenttabs, activity, row, true);
            writeOutputs(documenttabs, activity, row, true);
        }
    }

    /**
     * Gets or creates the section label shape in column 1 of the header row, sets its kind from
     * popRuleShape and its x position from the argument, and marks it as non-step.
     */
    private ImageShape writeLabelCell(DocumentTabs documenttabs, int row, byte position)
    {
        ImageShape shape;
        ProcessSettings processsettings = context.focusTemplateBar();
        boolean flag = processsettings.modernLayout;
        byte kind = (processsettings = context.focusTemplateBar()).popRuleShape;
        TextCell cell;
        if ((cell = documenttabs.findCell(row, 1)) != null && cell.getChildCount() != 0)
        {
            shape = cell.getChild(0);
            Color color;
            // Kind 0 shows a blank text with no fill colour; other kinds an empty shape in the
            // rule colour.
            if (kind == 0)
            {
                shape.setText(" ");
                color = null;
            } else
            {
                shape.setText("");
                color = flag ? UiTheme.colorSnow : new Color(42, 223, 120);
            }
            shape.setForeground(color);
            shape.setShapeType(kind);
            shape.setXPercent(position);
        } else
        {
            shape = kind == 0 ? documenttabs.addStyledShape(row, 1, position, (byte)50, kind, null, " ", false) : documenttabs.addStyledShape(row, 1, position, (byte)50, kind, flag ? UiTheme.colorSnow : new Color(42, 223, 120), "", false);
        }
        // With the backdrop off, isStepCell no longer counts this row as a step row.
        shape.peer.drawBackdrop = false;
        if (flag)
        {
            shape.setFillStyle((byte)1);
            shape.setTextColor(UiTheme.colorNearBlack);
            shape.setShadow(UiTheme.colorSlate);
            shape.setOutline(UiTheme.colorIndigo);
            if (kind != 18)
            {
                shape.setScaleX2(0.5D);
                shape.setScaleY2(0.5D);
            }
        }
        return shape;
    }

    /**
     * Gives the link text for a document and stores it with '/' separators as the document's
     * export path; returns null when the document has no path.
     */
    private static String resolveLinkPath(ActivityDocument activitydocument, String targetDir, boolean copy, String baseDir)
        throws IOException
    {
        String path = activitydocument == null ? null : activitydocument.documentPath;
        String link = null;
        if (!StringUtils.isBlank(path))
        {
            // A document of system type 1, or a call without target directory, keeps its resolved
            // path as the link.
            if (activitydocument.systemType != 1 && targetDir != null)
            {
                if (baseDir != null && copy)
                {
                    boolean absolute = StringUtils.isAbsolutePath(path);
                    // A document already in the target directory, judged by File equality with its
                    // base or parent directory, is linked in place without copying.
                    if (new File(targetDir).equals(new File(!absolute ? baseDir : StringUtils.getParentDirectory(path))))
                    {
                        // Relative paths are kept as they are; absolute ones lose the target
                        // directory prefix.
                        link = !absolute ? path : path.substring(targetDir.length());
                    } else
                    if (absolute)
                    {
                        // Absolute files elsewhere are copied under their own file name with
                        // umlauts replaced.
                        String fileName = StringUtils.replaceUmlauts(path);
                        String source = path;
                        int counter = 1;
                        int dot = (fileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1)).lastIndexOf('.');
                        // find a free name, or an identical copy already in the target directory
                        String destination;
                        // Tries the name, then the counter before the extension: report.pdf,
                        // report(1).pdf, report(2).pdf. Files of equal length are compared by
                        // content before one counts as identical.
                        for (destination = (new StringBuffer()).append(targetDir).append(fileName).toString(); StringUtils.fileExists(destination); destination = (new StringBuffer()).append(targetDir).append(dot <= -1 ? (new StringBuffer()).append(fileName).append("(").append(counter++).append(")").toString() : (new StringBuffer()).append(fileName.substring(0, dot)).append("(").append(counter++).append(")").append(fileName.substring(dot)).toString()).toString())
                        {
                            boolean same;
                            if (same = new File(destination).length() == new File(source).length())
                                same = StringUtils.filesEqual(destination, source);
                            if (same)
                                break;
                        }

                        StringUtils.copyFile(source, destination, true);
                        link = destination.substring(targetDir.length());
                    } else
                    {
                        // Relative files are copied from the base directory to the same relative
                        // path under the target, with umlauts replaced in the target name.
                        link = StringUtils.replaceUmlauts(path);
                        StringUtils.copyFile((new StringBuffer()).append(baseDir).append(path).toString(), (new StringBuffer()).append(targetDir).append(link).toString(), true);
                    }
                } else
                {
                    // Without copying, relative paths are resolved first, and a file under the
                    // target directory gets the remainder as link.
                    if (!StringUtils.isAbsolutePath(path))
                        path = activitydocument.getResolvedPath(baseDir, false);
                    if (path.startsWith(targetDir))
                    {
                        link = path.substring(targetDir.length());
                    } else
                    {
                        // build a relative path from the longest common directory prefix
                        int common = -1;
                        int separator;
                        String prefix = targetDir.substring(0, (separator = targetDir.indexOf(File.separatorChar)) + 1);
                        for (; (separator != -1) && (separator < path.length() -
                                1) && (path.substring(0, separator + 1).equals(prefix)); prefix = targetDir.substring(0, separator + 1))
                        {
                            common = separator;
                            separator = targetDir.indexOf(File.separatorChar, separator + 1);
                        }

                        if (common == -1)
                        {
                            link = (new StringBuffer()).append("file://").append(path).toString();
                        } else
                        {
                            // Climbs with ".." for each target level below the shared prefix.
                            // Example: target C:\out\web\ and path C:\docs\a.pdf share C:\ and
                            // give ..\..\docs\a.pdf.
                            StringBuffer stringbuffer = new StringBuffer(path.substring(common + 1));
                            for (int j1 = targetDir.indexOf(File.separatorChar, common + 1); j1 != -1; j1 = targetDir.indexOf(File.separatorChar, j1 + 1))
                            {
                                stringbuffer.insert(0, File.separatorChar);
                                stringbuffer.insert(0, "..");
                            }

                            link = stringbuffer.toString();
                        }
                    }
                }
            } else
            {
                link = activitydocument.getResolvedPath(baseDir, true);
            }
            // The export path stored on the document uses '/' separators, while the returned link
            // keeps the platform's.
            activitydocument.exportPath = link.replace(File.separatorChar, '/');
        }
        return link;
    }

    private static byte[] resolveLogo(int type, boolean selected)
    {
        byte icon[] = null;
        // Example: kind 3 uses slot 3 when selected and slot 8 otherwise; indexes outside 0 to 9
        // give null.
        int j = type + (selected ? 0 : 5);
        if (j >= 0 && j < iconCache.length)
        {
            // Kind 1 loads the av images, kind 3 the mw images and every other kind the i images,
            // with _on or _off by selection.
            if ((icon = iconCache[j]) == null)
            {
                String name;
                switch (type)
                {
                case 1: // '\001'
                    name = "av";
                    break;

                case 3: // '\003'
                    name = "mw";
                    break;

                default:
                    name = "i";
                    break;
                }
                String path = (new StringBuffer()).append("kern/process/resources/").append(name).append(selected ? "_on.png" : "_off.png").toString();
                try
                {
                    icon = StringUtils.readResource(StringUtils.resourcePath(path), path, true);
                    iconCache[j] = icon;
                }
                catch (IOException ioexception)
                {
                    // A failed read leaves the slot empty, so the next call tries again.
                    Logger2.getInstance().logThrowable(ioexception, 4);
                    icon = null;
                }
            }
        }
        return icon;
    }

    /**
     * Adds an arrow within one row, from one column to another, and shows it. A depth above 0
     * gives the arrow a 3D border with the fill and border colours.
     */
    private static ArrowConnector addArrow(TableContext tablecontext, int row, int fromColumn, int toColumn, byte depth, Color fill, Color border)
    {
        ArrowConnector arrow = tablecontext.table.addLink(row, fromColumn, row, toColumn);
        if (depth > 0)
        {
            arrow.setDepth(depth);
            arrow.setForeground(fill);
            arrow.setOutline(border);
        }
        tablecontext.attachElement(arrow.peer, true, null);
        tablecontext.selection.layoutArrow(arrow);
        return arrow;
    }

    /**
     * Whether an arrow of the table starts or ends in the cell.
     */
    private static boolean hasArrow(TableContext tablecontext, int row, int column)
    {
        for (int i = 0; i < tablecontext.table.getLinkCount(); i++)
        {
            int cells[] = tablecontext.getLinkCells(tablecontext.table.getLink(i));
            // A match at either end counts; a cell that an arrow only crosses does not.
            if (cells[0] == row && cells[1] == column || cells[2] == row && cells[3] == column)
                return true;
        }
        return false;
    }

    /**
     * Sets the label of a header row (1-based); an index outside the header rows does nothing.
     */
    private static void setHeaderLabel(TableContext tablecontext, int index, String label)
    {
        LineStyle header = tablecontext.table.layout;
        if (index > 0 && index <= header.rowLabels.length)
        {
            header.rowLabels[index - 1] = label;
            header.rowCells = null;
            header.dirty = true;
        }
    }

    /**
     * Makes the row just inserted at the index (1-based) a header row with the label.
     */
    private static void insertHeaderLabel(TableContext tablecontext, int index, String label)
    {
        LineStyle header = tablecontext.table.layout;
        int count = header.rowLabels.length;
        // Example: labels A and B with index 2 give A, label, B; an index beyond the end appends.
        int position = Math.max(0, Math.min(count, index - 1));
        String labels[] = new String[count + 1];
        System.arraycopy(header.rowLabels, 0, labels, 0, position);
        labels[position] = label;
        System.arraycopy(header.rowLabels, position, labels, position + 1, count - position);
        header.rowLabels = labels;
        header.rowCells = null;
        header.dirty = true;
        tablecontext.refresh();
    }

    /**
     * The transitions that end at the element at the index, or with outgoing those that start
     * there; never null.
     */
    public static Transition[] getTransitions(BaseRecord record, int index, boolean outgoing)
    {
        int count = record.sequenceCount();
        Transition found[] = new Transition[count];
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            Transition transition = record.sequences[i];
            // Outgoing matches on the transition's source element, incoming on its target, so a
            // transition from an element to itself appears in both lists.
            if (record.getRecordAt(outgoing ? transition.fromActivity : transition.toActivity) == index)
                found[n++] = transition;
        }
        Transition result[] = new Transition[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    /**
     * Whether the subprocess an activity calls is deleted; areas of a map call none.
     */
    private static boolean isSubprocessDeleted(AbstractElement element)
    {
        return element instanceof Activity && ((Activity)element).isSubprocessDeleted();
    }

    /**
     * The id of the subprocess an activity calls, 0 for none.
     */
    private static int getSubprocess(AbstractElement element)
    {
        return element instanceof Activity ? ((Activity)element).getSubprocess() : 0;
    }

    /**
     * The hyperlink of an activity, null for none.
     */
    private static String getHyperlink(AbstractElement element)
    {
        return element instanceof Activity ? ((Activity)element).getHyperlink() : null;
    }


    // Names the process chart (ActivityDialog) calls, answered by the members above.

    /**
     * @return whether the chart shows the participant tree (partitions) above its lanes
     */
    public static boolean isParticipantView()
    {
        return hasTreeRoot();
    }

    /**
     * @return the path of the participant in the participant tree, null when it is not in it
     */
    public static TreeNode[] getParticipantPath(int id)
    {
        return findPath(id);
    }

    /**
     * @return the last header row of the participant tree (see countRows)
     */
    public static int getParticipantDepth(TableContext tablecontext, Process process)
    {
        return countRows(tablecontext, process);
    }

    /**
     * Spreads the shapes and arrows of a row evenly again (see spreadIntervals).
     */
    public static void resizeRow(TableContext tablecontext, int row)
    {
        spreadIntervals(tablecontext, row);
    }
}
