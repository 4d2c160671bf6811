package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.tree.TreeNode;

public class ProcessDocumentWriter extends BackgroundTask
{

    /**
     * Ten slots, filled lazily by resolveLogo and shared by all instances.
     */
    private static final byte[][] iconCache = new byte[10][];
    /**
     * Shared by all instances. It is set through setTreeRoot and read by findPath, buildDocument
     * and writeRoleColumns.
     */
    private static MenuTreeNode treeRoot = null;
    public static final boolean jawinAvailable;
    private AppContext context;

    protected final Session2 getCatalog()
    {
        // Returns null once dispose has cleared the context.
        if (context == null)
            return null;
        else
            return context.x();
    }

    static
    {
        // jawinAvailable is fixed once, when the class loads. A SecurityException while reading
        // the property or setting org.jawin.hardlib turns it off. The library path goes into a
        // system property, which applies to the whole JVM.
        boolean available = StringUtils.isWindows() && OfficeExporter.isAvailable(0);
        try
        {
            if (available && StringUtils.isBlank(System.getProperty("javawebstart.version")))
            {
                String libraryPath = (new StringBuffer()).append(Settings.getBaseDir()).append("lib").append(File.separatorChar).append("jawin.dll").toString();
                available = StringUtils.fileExists(libraryPath);
                if (available)
                    System.setProperty("org.jawin.hardlib", libraryPath);
            }
        }
        catch (SecurityException securityexception)
        {
            Logger2.getInstance().logThrowable(securityexception, 0);
            available = false;
        }
        jawinAvailable = available;
    }

    protected ProcessDocumentWriter(AppContext viewcontext)
    {
        super(viewcontext);
        context = viewcontext;
    }

    public void dispose()
    {
        // Methods that test context for null do nothing after this.
        context = null;
        super.dispose();
    }

    public String doWork()
    {
        // Always returns null.
        return null;
    }

    public static final void setTreeRoot(MenuTreeNode root)
    {
        treeRoot = root;
    }

    /**
     * Applies the shape kind and line style of a data item; returns the kind when it differs from the default, else -1.
     */
    public static byte applyElementStyle(ImageShape shape, DataItem item, byte kind, ProcessSettings settings)
    {
        // item.e selects the default pair: 3 uses E/D, 5 r/q, 4 v/u, 0 t/s, 2 C/B, and anything
        // else G/F. A kind below -1 takes the item's own j instead when j is set, with style 1. A
        // non-negative item.k always wins as the style. The result is kind itself whenever it
        // differs from the chosen default, so kind -2 usually returns -2.
        byte result = -1;
        if (shape != null && item != null && settings != null)
        {
            byte defaultKind;
            byte defaultStyle;
            if (kind < -1 && item.j > -1)
            {
                defaultKind = item.j;
                defaultStyle = 1;
            } else
            if (item.e == 3)
            {
                defaultKind = settings.E;
                defaultStyle = settings.D;
            } else
            if (item.e == 5)
            {
                defaultKind = settings.r;
                defaultStyle = settings.q;
            } else
            if (item.e == 4)
            {
                defaultKind = settings.v;
                defaultStyle = settings.u;
            } else
            if (item.e == 0)
            {
                defaultKind = settings.t;
                defaultStyle = settings.s;
            } else
            if (item.e == 2)
            {
                defaultKind = settings.C;
                defaultStyle = settings.B;
            } else
            {
                defaultKind = settings.G;
                defaultStyle = settings.F;
            }
            byte style;
            if (item.k < 0)
                style = kind >= -1 && kind != defaultKind ? (byte)1 : defaultStyle;
            else
                style = item.k;
            shape.k(style);
            shape.b(kind > -1 ? kind : defaultKind);
            result = kind == defaultKind ? (byte)-1 : kind;
        }
        return result;
    }

    public static TreeNode[] findPath(int id)
    {
        // Null when there is no tree root or no node with this id.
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

    public final void layoutRows(DocumentTabs documenttabs, Process process)
    {
        // Runs only when settings N is 1. Every participant column except process.c() is shown
        // when all section label rows have e set. Otherwise a column is shown only if some row
        // with e set has a shape in it, or documenttabs.c(row, -1, column, -1) returns true for
        // it. With no sections every column is shown. The method reads finished cells, so it must
        // run after all rows are written.
        if (documenttabs != null && process != null && context != null)
        {
            ProcessSettings processsettings = context.A();
            if (processsettings.N == 1)
            {
                boolean allVisible = true;
                for (int i = 0; i < process.h(); i++)
                {
                    Section section = process.q[i];
                    int row = computeRowIndex(documenttabs, process.a(section.d));
                    TableRow tableRow = documenttabs.p(row);
                    allVisible = tableRow.e;
                    if (!allVisible)
                        break;
                }

                for (int j = 0; j < process.d(); j++)
                {
                    if (j == process.c())
                        continue;
                    int column = documenttabs.d.d() + 1 + j;
                    if (allVisible)
                    {
                        documenttabs.a(column, true);
                    } else
                    {
                        boolean used = false;
                        for (int row = documenttabs.d.e() + 1; row <= documenttabs.l(); row++)
                        {
                            TableRow tableRow = documenttabs.p(row);
                            used = tableRow.e;
                            if (used)
                            {
                                TextCell cell = documenttabs.d(row, column);
                                used = cell != null && cell.k() > 0 || documenttabs.c(row, -1, column, -1);
                            }
                            if (!used)
                                continue;
                            break;
                        }

                        documenttabs.a(column, used);
                    }
                }

            }
        }
    }

    public final void layoutTextRows(DocumentTabs documenttabs, Process process, Section section)
    {
        // Runs only when settings N is 2. It redraws a section's label row, the row above its
        // first step. Texts of types 1, 3 and 4 from every step of the section are merged per
        // participant with <br>; type 2 is skipped. Each start/end pair becomes an arrow on that
        // row.
        if (documenttabs != null && process != null && section != null && context != null)
        {
            ProcessSettings processsettings = context.A();
            if (processsettings.N == 2)
            {
                StyledComponent focused = documenttabs.g();
                int first = process.a(section.d);
                int last = process.a(section.e);
                int participantCount = process.d();
                // Indexed by participant and by text type 1..4; slots 0 and 2 stay empty.
                StringBuffer texts[][] = new StringBuffer[participantCount][5];
                int row = computeRowIndex(documenttabs, first) - 1;
                for (int i2 = first; i2 <= last; i2++)
                {
                    Activity activity = process.r(i2);
                    for (int i3 = 0; i3 < participantCount; i3++)
                    {
                        ActivityParticipant participant = activity.a(process.H[i3], false);
                        if (participant != null)
                        {
                            for (int j3 = 1; j3 < 5; j3++)
                            {
                                String s = participant.a(j3);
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

                            String start = participant.f;
                            if (start != null)
                            {
                                int fromColumn = documenttabs.d.d() + 1 + i3;
                                int k3 = 0;
                                while (k3 < participantCount) 
                                {
                                    ActivityParticipant other = activity.a(process.H[k3], false);
                                    String end = other == null ? null : other.e;
                                    if (end != null)
                                    {
                                        // If an arrow already joins the same columns on this row,
                                        // the new label is appended after <br> rather than drawing
                                        // a second arrow.
                                        StyledComponent arrow = documenttabs.b(row, row, fromColumn, documenttabs.d.d() + 1 + k3);
                                        StringBuffer text;
                                        if (arrow == null)
                                        {
                                            arrow = createArrowLine(documenttabs, row, fromColumn, documenttabs.d.d() + 1 + k3, null, null, false);
                                            text = null;
                                        } else
                                        {
                                            text = new StringBuffer(arrow.y);
                                            text.append("<br>");
                                        }
                                        String label = appendFunctionText(text, start, end);
                                        arrow.y = label;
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
                    int column = documenttabs.d.d() + 1 + l2;
                    int filled = (participantTexts[1] == null ? 0 : 1) + (participantTexts[3] == null ? 0 : 1) + (participantTexts[4] == null ? 0 : 1);
                    documenttabs.a(row, column);
                    if (filled > 0)
                    {
                        // Dividing by one more than the shape count spreads the shapes evenly: two
                        // land at 33 and 66, three at 25, 50 and 75.
                        filled++;
                        int position = 1;
                        for (int l4 = 1; l4 < 5; l4++)
                        {
                            if (l4 == 2 || participantTexts[l4] == null)
                                continue;
                            StyledComponent shape = createFunctionShape(documenttabs, row, l2, (byte)(position * 100 / filled), l4);
                            String s3 = StringUtils.newlinesToBr(participantTexts[l4].toString());
                            shape.y = s3;
                            position++;
                        }

                    }
                }

                spreadIntervals(documenttabs, row);
                if (focused == null)
                {
                    if (documenttabs.i() > 0 && documenttabs.h() > 0)
                    {
                        documenttabs.c(documenttabs.i(), documenttabs.h());
                        documenttabs.s();
                    }
                } else
                {
                    if (focused.E != null)
                    {
                        focused.E.requestFocus();
                    }
                }
            }
        }
    }

    public final void layoutConnections(DocumentTabs documenttabs, BaseRecord record, Section section)
    {
        // Draws on a section's label row the transitions that cross the section boundary. Grid
        // sections are skipped, and settings w below 0 turns this off. Transitions with both ends
        // inside the section are left to their step rows.
        if (documenttabs != null && section != null && record != null && !(record instanceof GridSection))
        {
            if (context != null)
            {
                ProcessSettings processsettings = context.A();
                if (processsettings.w > -1)
                {
                    StyledComponent focused = documenttabs.g();
                    int first = record.a(section.d);
                    int last = record.a(section.e);
                    int row = computeRowIndex(documenttabs, first) - 1;
                    ImageShape labelShape = writeLabelCell(documenttabs, row, section.h);
                    Relationship relationships[] = documenttabs.a((StyledComponent) labelShape);
                    // Existing connections of the label shape are removed first, so repeated calls
                    // do not stack duplicates.
                    int count = relationships == null ? 0 : relationships.length;
                    for (int j1 = 0; j1 < count; j1++)
                        documenttabs.a(relationships[j1]);

                    try
                    {
                        for (int k1 = first; k1 <= last; k1++)
                        {
                            Transition incoming[] = record.n(k1);
                            for (int i3 = 0; i3 < incoming.length; i3++)
                            {
                                int sourceIndex = record.a(incoming[i3].c);
                                // Self-transitions of a step are drawn as loops on the label
                                // shape.
                                if (sourceIndex == k1 && incoming[i3].m)
                                    createStepShape(documenttabs, labelShape, incoming[i3], context.A().f, false);
                                else
                                if (sourceIndex == k1 && incoming[i3].n)
                                    createStepShape(documenttabs, labelShape, incoming[i3], context.A().f, false);
                                else
                                if (sourceIndex < first || sourceIndex > last)
                                {
                                    // An incoming transition from outside gets two connections.
                                    // One comes from the source step's column-1 shape, the other
                                    // from the label of the source step's section when it has one.
                                    TextCell cell = documenttabs.d(computeRowIndex(documenttabs, sourceIndex), 1);
                                    createFlowShape(documenttabs, cell.a(0), labelShape, incoming[i3], false);
                                    Section sourceSection = record.p(sourceIndex);
                                    if (sourceSection != null)
                                    {
                                        int sectionRow = computeRowIndex(documenttabs, record.a(sourceSection.d)) - 1;
                                        createFlowShape(documenttabs, writeLabelCell(documenttabs, sectionRow, section.h), labelShape, incoming[i3], false);
                                    }
                                }
                            }

                            Transition outgoing[] = record.m(k1);
                            int outgoingCount = outgoing == null ? 0 : outgoing.length;
                            for (int k4 = 0; k4 < outgoingCount; k4++)
                            {
                                // Outgoing transitions mirror the incoming ones; targets inside
                                // the section are skipped.
                                int targetIndex = record.a(outgoing[k4].d);
                                if (targetIndex >= first && targetIndex <= last)
                                    continue;
                                TextCell cell = documenttabs.d(computeRowIndex(documenttabs, targetIndex), 1);
                                createFlowShape(documenttabs, labelShape, cell.a(0), outgoing[k4], false);
                                Section targetSection = record.p(targetIndex);
                                if (targetSection != null)
                                {
                                    int sectionRow = computeRowIndex(documenttabs, record.a(targetSection.d)) - 1;
                                    createFlowShape(documenttabs, labelShape, writeLabelCell(documenttabs, sectionRow, section.h), outgoing[k4], false);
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
                        if (documenttabs.i() > 0 && documenttabs.h() > 0)
                        {
                            documenttabs.c(documenttabs.i(), documenttabs.h());
                            documenttabs.s();
                        }
                    } else
                    {
                        focused.E.requestFocus();
                    }
                }
            }
        }
    }

    public final ArrowConnector createArrowLine(TableContext tablecontext, int row, int fromColumn, int toColumn, ActivityParticipant participant, ActivityParticipant participant1, boolean useFirst)
    {
        ProcessSettings processsettings = context.A();
        ArrowConnector arrow = processsettings.f ? tablecontext.a(row, row, fromColumn, toColumn, (byte)2, UiTheme.O, UiTheme.N) : tablecontext.a(row, row, fromColumn, toColumn);
        if (participant != null && participant1 != null)
        {
            // Width comes from the chosen participant's l when it is positive; otherwise the width
            // is 20 with a(0.5). A color value of 0 keeps the default color.
            byte width = useFirst ? participant.l : participant1.l;
            if (width > 0)
            {
                arrow.c(width);
            } else
            {
                arrow.c((byte)20);
                arrow.a(0.5D);
            }
            int rgb = useFirst ? participant.k : participant1.k;
            if (rgb != 0)
                arrow.c(new Color(rgb));
        } else
        {
            arrow.c((byte)20);
            arrow.a(0.5D);
        }
        // A self-arrow starts and ends in the same column, so it gets fixed 25/75 and 50/50
        // values. If the cell holds exactly one shape, that shape moves to 25.
        if (fromColumn == toColumn)
        {
            arrow.b((byte)25);
            arrow.e((byte)75);
            arrow.a((byte)50);
            arrow.d((byte)50);
            TextCell cell;
            if ((cell = tablecontext.d(row, fromColumn)) != null && cell.k() == 1)
            {
                cell.a(0).a((byte)25);
            }
        } else
        if (fromColumn > toColumn)
        {
            // Arrows pointing leftwards swap the 25 and 75 values used for self-arrows.
            arrow.a((byte)25);
            arrow.d((byte)75);
        }
        return arrow;
    }

    public final Relationship createFlowShape(DocumentTabs documenttabs, ImageShape source, ImageShape target, Transition transition, boolean flag)
        throws InstantiationException
    {
        // Reuses an existing connection between the same shapes and sides, appending the
        // transition text after <br>, so parallel transitions share one line. Width, color and
        // font are applied in both cases.
        Relationship relationship = null;
        if (documenttabs != null && transition != null)
        {
            relationship = documenttabs.a(source, target, (byte)transition.e, (byte)transition.f);
            ProcessSettings processsettings = context.A();
            boolean styled = processsettings.f;
            if (relationship == null)
            {
                relationship = documenttabs.a(source, target, (byte)transition.e, (byte)transition.f, transition.g);
                if (styled)
                {
                    relationship.g((byte)12);
                    relationship.f((byte)2);
                    relationship.c(UiTheme.P);
                    relationship.e(UiTheme.P);
                }
                relationship.y = StringUtils.toStringOrEmpty((Object) transition.o);
                relationship.a(flag);
                relationship.l((byte)3);
                relationship.a(UiTheme.a);
                relationship.i((byte)0);
            } else
            {
                if (transition.g > 0)
                    relationship.c(transition.g);
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(StringUtils.toStringOrEmpty((Object) relationship.y)).append("<br>").append(StringUtils.toStringOrEmpty((Object) transition.o));
                relationship.y = stringbuffer.toString();
            }
            processsettings = context.A();
            if (processsettings.R)
                relationship.b(relationship.y);
            // A width i above 1 wins; otherwise settings f enforces at least 2.
            if (transition.i > 1)
                relationship.k(transition.i);
            else
            if (styled)
                relationship.k((byte)Math.max(relationship.p, 2));
            Color color = transition.h != 0 ? new Color(transition.h) : null;
            if (color != null)
                relationship.c(color);
            // Color h sets both c and e, while k alone sets only e.
            if (color != null || transition.k != 0)
                relationship.e(color != null ? color : new Color(transition.k));
            if (transition.j != null)
            {
                byte fontSize[] = {
                    -1
                };
                // The size is applied only when the one-slot array holds a positive value after
                // parsing.
                relationship.a(KernResources.parseFont(transition.j, fontSize));
                if (fontSize[0] > 0)
                    relationship.j(fontSize[0]);
            }
        }
        return relationship;
    }

    public final Relationship createStepShape(DocumentTabs documenttabs, ImageShape shape, Transition transition, boolean styled, boolean flag1)
        throws InstantiationException
    {
        Relationship relationship = null;
        if (documenttabs != null && shape != null && transition != null)
        {
            // With flag1 the side is transition e; otherwise it is 2 for n loops and 4 for the
            // rest. Repeated loops on the same shape and side are merged like flow connections.
            byte side = flag1 ? (byte)transition.e : (byte)(!transition.n ? 4 : 2);
            relationship = documenttabs.a(shape, shape, side, side);
            if (relationship == null)
            {
                relationship = styled ? documenttabs.a(shape, shape, side, side, null, null, (byte)0, null, null, UiTheme.P, (byte)10, (byte)2, (byte)2, !transition.n ? (byte)-1 : (byte)-2, (byte)9, (byte)9, (byte)0) : documenttabs.a(shape, shape, side, side, (byte)0);
                if (!styled)
                {
                    relationship.a(!transition.n ? (byte)-1 : (byte)-2);
                    relationship.b((byte)9);
                }
                relationship.y = StringUtils.toStringOrEmpty((Object) transition.o);
                relationship.l((byte)3);
                relationship.a(UiTheme.a);
                relationship.i((byte)0);
                if (flag1 && context.A().R)
                    relationship.b(StringUtils.toStringOrEmpty((Object) transition.o));
                relationship.a(flag1);
            } else
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(relationship.y).append("<br>").append(StringUtils.toStringOrEmpty((Object) transition.o));
                relationship.y = stringbuffer.toString();
            }
            if (transition.g > 0)
                relationship.c(transition.g);
            Color color = transition.h != 0 ? new Color(transition.h) : null;
            if (color != null)
                relationship.c(color);
            if (color != null || transition.k != 0)
                relationship.e(color != null ? color : new Color(transition.k));
            if (transition.i > 1)
                relationship.k(transition.i);
            if (transition.j != null)
            {
                byte fontSize[] = {
                    -1
                };
                relationship.a(KernResources.parseFont(transition.j, fontSize));
                if (fontSize[0] > 0)
                    relationship.j(fontSize[0]);
            }
        }
        return relationship;
    }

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

    public final void styleCell(TextCell cell, boolean flag)
    {
        // Changes the cell only when settings f is set; flag chooses a(5) or a(8).
        if (cell != null)
        {
            if (context == null)
                return;
            ProcessSettings processsettings = context.A();
            if (processsettings.f)
            {
                cell.i = UiTheme.w;
                cell.a(flag ? (byte)5 : (byte)8);
                cell.l = 8;
                cell.c = flag;
            }
        }
    }

    public final String writeDescriptions(TableContext tablecontext, Activity activity, int row, boolean keepExisting, String targetDir, boolean copyLinks, boolean resolveLinks)
        throws IOException
    {
        int count;
        // Writes document links into column k()-3 and document names into k()-2. Documents with g
        // set appear in red in the link column and are left out of the names column. The method
        // always returns null.
        if ((count = activity.j()) > 0)
        {
            StringBuffer linkBuffer = null;
            StringBuffer nameBuffer = null;
            String baseDir = context.x().c();
            String dir = StringUtils.ensureTrailingSeparator(targetDir);
            for (int j = 0; j < count; j++)
            {
                ActivityDocument document = activity.h(j);
                String link;
                if (document.g)
                {
                    link = null;
                } else
                {
                    if (nameBuffer == null)
                        nameBuffer = new StringBuffer(128);
                    else
                        nameBuffer.append("<br>");
                    link = resolveLinks ? resolveLinkPath(document, dir, copyLinks, baseDir) : document.a(baseDir, false);
                    String name = StringUtils.toStringOrEmpty((Object) document.p);
                    // An empty name shows the catalog text Empty00; q marks the name red.
                    if (name.length() == 0)
                        nameBuffer.append(context.x().d("Empty00"));
                    else
                    if (document.q)
                    {
                        nameBuffer.append("<font color=red>").append(name).append("</font>");
                    } else
                    {
                        nameBuffer.append(name);
                    }
                }
                linkBuffer = appendHtmlItem(linkBuffer, document.d, document.e, link, document.g, true, document.c);
            }

            writeNote(tablecontext, linkBuffer == null ? null : linkBuffer.toString(), row, tablecontext.k() - 3);
            writeNote(tablecontext, nameBuffer == null ? null : nameBuffer.toString(), row, tablecontext.k() - 2);
        } else
        if (!keepExisting)
        {
            TextCell cell;
            (cell = tablecontext.a(row, tablecontext.k() - 3, "", null)).c(null);
            cell.f = -1;
            cell.k = null;
            cell = tablecontext.a(row, tablecontext.k() - 2, "", null);
            cell.f = -1;
            cell.k = null;
        }
        return null;
    }

    public final void writeOutputs(TableContext tablecontext, Activity activity, int row, boolean keepExisting)
    {
        int count;
        if ((count = activity.t()) > 0)
        {
            StringBuffer stringbuffer = null;
            for (int j = 0; j < count; j++)
            {
                Attribute attribute = activity.w(j);
                stringbuffer = appendHtmlItem(stringbuffer, false, attribute.b, null, attribute.f, false, -1);
            }

            // Outputs go into the last column, k().
            writeNote(tablecontext, stringbuffer == null ? null : stringbuffer.toString(), row, tablecontext.k());
        } else
        if (!keepExisting)
        {
            TextCell cell;
            (cell = tablecontext.a(row, tablecontext.k(), "", null)).f = -1;
            cell.k = null;
        }
    }

    public final void writeInputs(TableContext tablecontext, Activity activity, int row, boolean keepExisting)
    {
        int count;
        if ((count = activity.k()) > 0)
        {
            StringBuffer stringbuffer = null;
            for (int j = 0; j < count; j++)
            {
                ActivityInput input = activity.k(j);
                stringbuffer = appendHtmlItem(stringbuffer, input.f, input.toString(), null, input.e, true, -1);
            }

            // Inputs go into column k()-1.
            writeNote(tablecontext, stringbuffer == null ? null : stringbuffer.toString(), row, tablecontext.k() - 1);
        } else
        if (!keepExisting)
        {
            TextCell cell;
            (cell = tablecontext.a(row, tablecontext.k() - 1, "", null)).f = -1;
            cell.k = null;
        }
    }

    public final void writeStatusFlags(TableContext tablecontext, Activity activity, int row, boolean keepExisting, String labels[])
    {
        int count = labels == null ? 0 : labels.length;
        if (count > 0)
        {
            ProcessSettings processsettings = context.A();
            boolean styled = processsettings.f;
            processsettings = context.A();
            int mode = processsettings.L;
            StringBuffer flagBuffer = null;
            StringBuffer tooltipBuffer = null;
            for (int j = 0; j < count; j++)
            {
                byte level = activity.s(Activity.f(j));
                // Levels 0 and 1 produce neither a flag nor a tooltip entry.
                if (level <= 1)
                    continue;
                if (flagBuffer == null)
                    flagBuffer = new StringBuffer(128);
                else
                    flagBuffer.append("<br>");
                byte sizeSign;
                // Examples: mode 1 turns level 6 into "<font size=+2>" and level 3 into "<font
                // size=-1>". Mode 3 gives size -2 for levels up to 3 and +1 above. The default
                // branch without flag f uses "+" only from level 8 on, so level 5 becomes "<font
                // size=1>". Mode 2, mode 4 and flag f write plain letters.
                switch (mode)
                {
                case 1: // '\001'
                    level -= 4;
                    sizeSign = level < 0 ? (byte)0 : 1;
                    break;

                case 2: // '\002'
                    sizeSign = -1;
                    flagBuffer.append(labels[j].charAt(0));
                    flagBuffer.append(level);
                    break;

                case 3: // '\003'
                    level = (byte)(level <= 3 ? -2 : 1);
                    sizeSign = level < 0 ? (byte)0 : 1;
                    break;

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
                if (sizeSign > -1)
                {
                    flagBuffer.append(sizeSign != 0 ? "<font size=+" : "<font size=");
                    flagBuffer.append(level);
                    flagBuffer.append('>');
                    flagBuffer.append(labels[j].charAt(0));
                    flagBuffer.append("</font>");
                }
                if (tooltipBuffer == null)
                    tooltipBuffer = new StringBuffer(256);
                else
                    tooltipBuffer.append("<br>");
                appendLabel(tooltipBuffer, String.valueOf(labels[j].charAt(0)), activity.u(Activity.f(j)), false);
            }

            // With keepExisting false the cell is rewritten even when nothing is flagged, which
            // clears an earlier flag.
            if (!keepExisting || flagBuffer != null || tooltipBuffer != null)
            {
                TextCell cell = tablecontext.a(row, tablecontext.k() - 4, flagBuffer == null ? null : flagBuffer.toString(), tooltipBuffer == null ? null : tooltipBuffer.toString());
                cell.a(styled ? UiTheme.e : cell.n.deriveFont(1));
                cell.j = styled ? UiTheme.H : Color.red;
            }
        }
    }

    public final void writeActivityNames(TableContext tablecontext, Process process)
    {
        int count = process == null ? 0 : process.d();
        if (tablecontext != null && count > 0)
        {
            boolean flag = process.hasFlag(16, -1);
            int row = countRows(tablecontext, process);
            for (int j = 0; j < count; j++)
            {
                ProcessItem processitem = process.H[j];
                String name = processitem.d;
                int column = tablecontext.d.d() + 1 + j;
                // The tooltip is the name, followed after two breaks by i passed through
                // StringUtils.a with 80, when i is present.
                TextCell cell = tablecontext.a(row, column, name, (new StringBuffer()).append(name).append(StringUtils.isBlank(processitem.i) ? "" : (new StringBuffer()).append("<br><br>").append(StringUtils.wrapLines(processitem.i, 80, null)).toString()).toString());
                if (processitem.f)
                    cell.j = Color.red;
                styleCell(cell, flag);
            }

        }
    }

    public final String[] buildImageMap(TableContext tablecontext, GridCoordinates coordinates, Hashtable links, Process process, int mode, String target)
    {
        // Builds HTML area tags for an image map of the table. Mode 1 gives only the participant
        // header areas. Mode 2 gives only body rows, with y shifted so the first body row starts
        // at 0. Any other mode gives both. The array is sized for the most areas possible, and
        // unused trailing slots stay null.
        int noteLines = 0;
        int lastRow = mode == 1 ? 0 : tablecontext.l();
        int headerRows = tablecontext.d.e();
        int processId = process.f;
        for (int row = headerRows + 1; row <= lastRow; row++)
        {
            TextCell cell = tablecontext.d(row, tablecontext.k() - 3);
            noteLines += cell == null ? 0 : cell.j();
        }

        int areaCount;
        // In mode 1 the count equals the participants: 3 header columns, 4 participants and 5
        // trailing columns make 12 columns, and 12 - 3 - 5 = 4. Body rows reserve four slots each,
        // plus the sum of j() over the column k()-3 cells.
        if (mode == 1)
            areaCount = tablecontext.k() - tablecontext.d.d() - 5;
        else
        if (mode == 2)
            areaCount = 4 * (tablecontext.l() - headerRows) + noteLines;
        else
            areaCount = tablecontext.k() - tablecontext.d.d() - 5 + 4 * (tablecontext.l() - headerRows) + noteLines;
        String areas[] = new String[areaCount];
        String processAnchor = (new StringBuffer()).append("#b0").append(processId).append("0").toString();
        int index = 0;
        String areaEnd = "\"/>";
        String areaStart = "<area shape=\"rect\" coords=\"";
        String altStart = "\" alt=\"";
        String hrefStart = "\" href=\"";
        if (mode != 2)
        {
            // With the separator row present, the participant header sits one row higher.
            int headerRow = headerRows - (tablecontext.m().i ? 1 : 0);
            String top = String.valueOf(coordinates.b[headerRow]);
            String bottom = String.valueOf(coordinates.b[headerRow + 1]);
            for (int j = 0; j < process.d(); j++)
            {
                int column = j + tablecontext.d.d() + 1;
                StringBuffer stringbuffer = new StringBuffer(256);
                stringbuffer.append(areaStart);
                stringbuffer.append(coordinates.a[column]);
                stringbuffer.append(',');
                stringbuffer.append(top);
                stringbuffer.append(',');
                stringbuffer.append(coordinates.a[column + 1]);
                stringbuffer.append(',');
                stringbuffer.append(bottom);
                stringbuffer.append(altStart);
                ProcessItem processitem = process.H[j];
                stringbuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(processitem.d)));
                if (!StringUtils.isBlank(processitem.i))
                {
                    stringbuffer.append(" | ");
                    stringbuffer.append(processitem.i);
                }
                stringbuffer.append(hrefStart);
                if (processAnchor != null)
                    stringbuffer.append(processAnchor);
                stringbuffer.append(areaEnd);
                areas[index++] = stringbuffer.toString();
            }

        }
        int offset = mode == 2 ? coordinates.b[headerRows + 1] : 0;
        String numberLeft = String.valueOf(coordinates.a[tablecontext.d.d() - 1]);
        String nameLeft = String.valueOf(coordinates.a[tablecontext.d.d()]);
        String nameRight = String.valueOf(coordinates.a[tablecontext.d.d() + 1]);
        String flagLeft = String.valueOf(coordinates.a[tablecontext.k() - 4]);
        String flagRight = String.valueOf(coordinates.a[tablecontext.k() - 3]);
        for (int row = headerRows + 1; row <= lastRow; row++)
        {
            String top = String.valueOf(coordinates.b[row] - offset);
            String bottom = String.valueOf(coordinates.b[row + 1] - offset);
            TextCell nameCell = tablecontext.d(row, tablecontext.d.d());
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
            stringbuffer.append("#a0");
            stringbuffer.append(processId);
            // Row anchors are "#a0", the process id and the 1-based step number, so process 7,
            // third step gives "#a073". Rows that are not steps get 0, from -1 + 1.
            stringbuffer.append(countSteps(tablecontext, row) + 1);
            if (target == null)
                stringbuffer.append(altStart);
            else
                stringbuffer.append("\" target=\"_parent\" alt=\"");
            stringbuffer.append(nameCell == null ? "" : StringUtils.escapeHtml(StringUtils.stripHtmlTags(nameCell.r)));
            stringbuffer.append(areaEnd);
            areas[index++] = stringbuffer.toString();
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
                String link = nameCell.t;
                Object linked = link != null && links != null ? links.get(link) : null;
                if (linked instanceof Process)
                {
                    link = StringUtils.escapeHtml(((Process)linked).n);
                    linkBuffer.append(link.substring(link.lastIndexOf(File.separatorChar) + 1));
                } else
                if (link != null && StringUtils.toInt((Object) link) == -1)
                    linkBuffer.append(link.indexOf("://") == -1 ? (new StringBuffer()).append("file://").append(link).toString() : link);
                else
                    linkBuffer.append(StringUtils.toStringOrEmpty((Object) processAnchor));
                // target="_parent" is added only in the same cases that received an external link
                // above.
                if (target != null && (linked instanceof Process || link != null && StringUtils.toInt((Object) link) <= -1))
                    linkBuffer.append("\" target=\"_parent\" alt=\"");
                else
                    linkBuffer.append(altStart);
                linkBuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(nameCell.r)).trim());
                linkBuffer.append(areaEnd);
                areas[index++] = linkBuffer.toString();
            }
            TextCell flagCell = tablecontext.d(row, tablecontext.k() - 4);
            if (flagCell != null && flagCell.q != null)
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
                flagBuffer.append(StringUtils.escapeHtml(StringUtils.stripHtmlTags(flagCell.q)));
                flagBuffer.append(areaEnd);
                areas[index++] = flagBuffer.toString();
            }
        }

        return areas;
    }

    public final void writeDocumentLinks(Document2 document2, DocumentTabs documenttabs, ImageExportOptions imageexportoptions)
        throws IOException
    {
        int count = document2 == null ? 0 : document2.h();
        if (count > 0)
        {
            String baseDir = context.x().c();
            String link = null;
            // Every document is resolved so that copies are made and u is set. The loop runs
            // backwards, so link ends as the first document's link; it is used only when there is
            // exactly one document.
            for (int j = count - 1; j >= 0; j--)
            {
                ActivityDocument activitydocument = document2.E[j];
                link = resolveLinkPath(activitydocument, imageexportoptions.n("link-absolute") ? null : imageexportoptions.A(), imageexportoptions.n("link-copy"), baseDir);
            }

            if (documenttabs != null)
            {
                ProcessSettings processsettings = context.A();
                boolean flag = processsettings.f;
                TextCell cell = documenttabs.d(!flag ? 1 : 2, documenttabs.k() - (!flag ? 4 : 3));
                if (cell != null && cell.k() > 0)
                {
                    String singleLink = count != 1 ? null : link;
                    // With several documents, the icon points at "#processdocuments" when
                    // export-processdocuments is set.
                    cell.a(0).a(singleLink == null && imageexportoptions.n("export-processdocuments") ? "#processdocuments" : singleLink);
                }
            }
        }
    }

    /**
     * Rewrites logo paths of an HTML export relative to the export directory, or as file URLs.
     */
    public static void resolveExportPaths(ConfigNode config)
        throws IOException
    {
        if (config != null)
        {
            String exportFile = StringUtils.toStringOrEmpty(config.i("DlExpoF00").D());
            String type = StringUtils.toStringOrEmpty(config.k("DlType00"));
            ConfigNode logoNode = config.i("DlLogoF00");
            String logoPath = StringUtils.toStringOrEmpty(logoNode.D());
            // Only export types containing ".htm" are rewritten, and only when StringUtils.y
            // accepts the logo path.
            if (type.indexOf(".htm") >= 0 && StringUtils.fileExists(logoPath))
            {
                String exportDir;
                if ((exportDir = StringUtils.getParentDirectory(exportFile)) != null)
                {
                    if (StringUtils.toBoolean(config.k("DlLogoF01")))
                    {
                        String fileName = logoPath.substring(logoPath.lastIndexOf(File.separatorChar) + 1);
                        StringUtils.copyFile(logoPath, (new StringBuffer()).append(exportDir).append(fileName).toString(), false);
                        logoNode.n(fileName);
                    } else
                    if (logoPath.startsWith(exportDir))
                        logoNode.n(logoPath.substring(exportDir.length()).replace(File.separatorChar, '/'));
                    else
                        exportDir = null;
                }
                if (exportDir == null)
                    logoNode.n((new StringBuffer()).append("file:///").append(logoPath.replace(File.separatorChar, '/')).toString());
            }
            // The header logo follows the same rules, without the copy option.
            ConfigNode headerNode = config.i("DlLogoH00");
            String headerPath = StringUtils.toStringOrEmpty(headerNode.D());
            if (type.indexOf(".htm") >= 0 && StringUtils.fileExists(headerPath))
            {
                String exportDir;
                if ((exportDir = StringUtils.getParentDirectory(exportFile)) != null)
                {
                    if (headerPath.startsWith(exportDir))
                        headerNode.n(headerPath.substring(exportDir.length()).replace(File.separatorChar, '/'));
                    else
                        exportDir = null;
                }
                if (exportDir == null)
                    headerNode.n((new StringBuffer()).append("file:///").append(headerPath.replace(File.separatorChar, '/')).toString());
            }
        }
    }

    public final void writeDocumentIcon(DocumentTabs documenttabs, Document2 document2)
    {
        ProcessSettings processsettings = context.A();
        boolean flag = processsettings.f;
        int count = document2 == null ? 0 : document2.h();
        if (document2 != null && count > 0)
        {
            StringBuffer names = null;
            for (int j = 0; j < count; j++)
            {
                ActivityDocument activitydocument = document2.E[j];
                if (names == null)
                    names = new StringBuffer(128);
                else
                    names.append("<br>");
                names.append(activitydocument.e);
            }

            byte selectedIcon[] = null;
            try
            {
                String iconPath;
                if (flag)
                {
                    String selectedPath = count > 1 ? "kern/process/resources/documents_on.gif" : "kern/process/resources/document_on.gif";
                    selectedIcon = StringUtils.readResource(StringUtils.resourcePath(selectedPath), selectedPath, true);
                    iconPath = count > 1 ? "kern/process/resources/documents_off.gif" : "kern/process/resources/document_off.gif";
                } else
                {
                    iconPath = count > 1 ? "kern/process/resources/version.gif" : "kern/resources/new.gif";
                }
                ImageShape shape = documenttabs.a(flag ? 2 : 1, documenttabs.k() - (flag ? 3 : 4), flag ? (byte)25 : (byte)50, (byte)50, StringUtils.readResource(StringUtils.resourcePath(iconPath), iconPath, true), selectedIcon, false);
                shape.y = names.toString();
                // A single document links to its path. Several documents get an empty link, which
                // is replaced by the catalog text ProDo00.
                String link = count > 1 ? "" : StringUtils.toStringOrEmpty((Object) document2.E[0].a(context.x().c(), true));
                shape.a(StringUtils.isBlank(link) ? getCatalog().d("ProDo00") : link);
            }
            catch (InstantiationException instantiationexception)
            {
                Logger2.getInstance().logThrowable(instantiationexception, 4);
            }
            catch (IOException ioexception)
            {
                // An unreadable icon ends the method; a creation failure above is only logged.
                Logger2.getInstance().logThrowable(ioexception, 4);
                return;
            }
        } else
        {
            // With no documents, any existing icon shape is removed.
            TextCell cell = documenttabs.d(flag ? 2 : 1, documenttabs.k() - (flag ? 3 : 4));
            if (cell != null && cell.k() > 0)
                documenttabs.a(cell.a(0), false);
        }
    }

    public final DocumentTabs buildDocument(Process process, boolean withSections, String targetDir, boolean copyLinks, Thread thread, Document2 document2, MessageSink writer, boolean showLogo)
        throws IOException, InstantiationException
    {
        // Order matters: the skeleton comes first, then the optional separator, activities,
        // widths, section rows and side columns, with layoutRows last.
        int participantCount = process.d();
        DocumentTabs documenttabs = createTable(process, withSections, thread, participantCount, writer, true, showLogo);
        documenttabs.b(Settings.a("fixheader") ? context.A().n : process.hasFlag(1, -1));
        documenttabs.d.k = 5;
        // Bit 128 adds a separator row after the header; countRows and writeHeaderRows adjust for
        // it.
        if (process.hasFlag(128, -1))
        {
            documenttabs.m().i = true;
            writeSeparator(documenttabs);
        }
        boolean flag = context.A().f;
        int columnCount = documenttabs.k();
        int headerColumns = documenttabs.d.d();
        Session2 session = context.x();
        for (int j = 0; j < process.a(); j++)
            writeActivity(documenttabs, process, j, copyLinks, targetDir, thread, writer);

        documenttabs.q();
        documenttabs.d();
        documenttabs.k(headerColumns - 1).a = true;
        // headerColumns is 4 only when the process has sections, so section numbering and column 2
        // exist only then.
        if (headerColumns == 4)
        {
            if (flag)
            {
                TextCell cell = documenttabs.a(2, 2, session.d("Title05"), null);
                cell.f = 1;
                cell.k = UiTheme.D;
                cell.a(UiTheme.e);
                cell.b = false;
                TextCell cell1 = documenttabs.a(3, 2, " ", null);
                cell1.f = 1;
                cell1.k = UiTheme.D;
                documenttabs.k(headerColumns).h = UiTheme.w;
            }
            documenttabs.k(2).c = true;
            documenttabs.a(2, process.s == 0.0D ? 0.25D : process.s);
            writeNumbering(documenttabs, process, withSections);
        }
        String participantTitle = session.d("Parti00");
        for (int j = 0; j < participantCount; j++)
        {
            ProcessItem processitem = process.H[j];
            documenttabs.a(j + headerColumns + 1, processitem.e);
            if (flag)
            {
                TextCell cell = documenttabs.a(2, j + headerColumns + 1, participantTitle, null);
                cell.a(UiTheme.e);
                cell.i = UiTheme.w;
                cell.f = 1;
                cell.k = UiTheme.D;
            } else
            {
                TextCell cell = documenttabs.a(1, j + headerColumns + 1, StringUtils.toStringOrEmpty((Object) process.h), null);
                cell.a(new Font(cell.n.getFamily(), 1, 16));
            }
        }

        if (process.hasFlag(16, -1))
            documenttabs.p(countRows(documenttabs, process)).k = computeRowIndex(process);
        writeActivityNames(documenttabs, process);
        if (process.J != null)
            documenttabs.k(process.c() + headerColumns + 1).h = flag ? UiTheme.G : documenttabs.m().C;
        writeDocumentIcon(documenttabs, document2);
        if (flag)
        {
            for (int j = 1; j <= columnCount; j++)
            {
                documenttabs.k(j).a((byte)1);
                documenttabs.k(j).b((byte)1);
            }

            documenttabs.b(1, process.B == 0.0D ? 1.0D : process.B);
            documenttabs.b(2, process.A == 0.0D ? 0.5D : process.A);
            documenttabs.b(3, process.z == 0.0D ? 1.0D : process.z);
        }
        // A width of 0 in the process means the default given here.
        documenttabs.a(1, process.r == 0.0D ? 2.0D : process.r);
        documenttabs.a(headerColumns - 1, process.t == 0.0D ? 0.25D : process.t);
        documenttabs.a(headerColumns, process.u == 0.0D ? 2.0D : process.u);
        documenttabs.a(columnCount - 4, process.v == 0.0D ? 0.25D : process.v);
        documenttabs.a(columnCount - 3, process.w == 0.0D ? 1.5D : process.w);
        documenttabs.a(columnCount - 2, process.x == 0.0D ? 1.0D : process.x);
        documenttabs.a(columnCount - 1, process.y == 0.0D ? 1.0D : process.y);
        documenttabs.a(columnCount, process.E == 0.0D ? 1.0D : process.E);
        int sectionCount = withSections ? process.h() : 0;
        for (int j = 0; j < sectionCount; j++)
        {
            layoutTextRows(documenttabs, process, process.q[j]);
            layoutConnections(documenttabs, process, process.q[j]);
        }

        // With a tree root set, role columns are written even without bit 256, and status columns
        // are not.
        if (treeRoot == null)
        {
            if (process.hasFlag(256, -1))
                writeStatusColumns(documenttabs, process);
        } else
        {
            writeRoleColumns(documenttabs, process);
        }
        writeTimeColumns(documenttabs, process);
        // Runs last because it inspects the finished cells; skipped when settings d is set.
        if (headerColumns == 4 && !context.A().d)
            layoutRows(documenttabs, process);
        documenttabs.m().k = true;
        return documenttabs;
    }

    public static int countRows(TableContext tablecontext, Process process)
    {
        // With bit 128 set, the result is one less than d.e().
        int rows = tablecontext.d.e();
        if (process.hasFlag(128, -1))
            return rows - 1;
        return rows;
    }

    public final void writeRoleColumns(DocumentTabs documenttabs, Process process)
    {
        if (treeRoot == null)
            return;
        // Each participant is matched to its tree path and depth is the longest path. Element 0 of
        // each path is skipped, so element 1 lands on firstRow, and shorter paths are padded with
        // empty cells down to depth.
        ProcessSettings processsettings = context.A();
        boolean flag = processsettings.f;
        int count = process.d();
        TreeNode paths[][] = new TreeNode[count][];
        int depth = 0;
        for (int j = 0; j < count; j++)
        {
            paths[j] = findPath(process.H[j].a);
            if (paths[j] != null)
                depth = Math.max(depth, paths[j].length);
        }

        int firstRow = !flag ? 2 : 3;
        // From countRows down to firstRow + 1, the name-column shape of each row is removed and
        // o(row) is called.
        for (int row = countRows(documenttabs, process); row > firstRow; row--)
        {
            ImageShape shape;
            if ((shape = documenttabs.a(row, documenttabs.d.d(), (byte)50, (byte)50)) != null)
                documenttabs.a(shape, false);
            documenttabs.o(row);
        }

        ImageShape shape;
        if ((shape = documenttabs.a(firstRow, documenttabs.d.d(), (byte)50, (byte)50)) != null)
            documenttabs.a(shape, false);
        TableRow tableRow = documenttabs.p(firstRow);
        tableRow.c = true;
        writeActivityNames(documenttabs, process);
        int percent = computeRowIndex(process);
        boolean flag1 = process.hasFlag(16, -1);
        tableRow = documenttabs.p(firstRow);
        tableRow.k = flag1 ? percent : 0;
        writeHeaderRows(depth - firstRow + 1, documenttabs, process, "Title09", false);
        for (int k1 = 0; k1 < count; k1++)
            if (paths[k1] == null)
            {
                if (flag)
                {
                    for (int l1 = 2; l1 < depth; l1++)
                    {
                        TextCell cell = documenttabs.a(l1 + 2, documenttabs.d.d() + 1 + k1, null, null);
                        cell.i = UiTheme.w;
                    }

                    styleCell(documenttabs.d(3, documenttabs.d.d() + 1 + k1), flag1);
                }
            } else
            {
                int length = paths[k1].length;
                for (int j2 = 1; j2 < length; j2++)
                {
                    TextCell cell = documenttabs.a(j2 + firstRow - 1, documenttabs.d.d() + 1 + k1, paths[k1][j2].toString(), paths[k1][j2].toString());
                    styleCell(cell, flag1);
                }

                for (int k2 = length; k2 < depth; k2++)
                {
                    TextCell cell = documenttabs.a(k2 + firstRow - 1, documenttabs.d.d() + 1 + k1, null, null);
                    if (flag)
                        cell.i = UiTheme.w;
                }

            }

    }

    private void writeHeaderRows(int rowCount, TableContext tablecontext, Process process, String titleKey, boolean shifted)
    {
        // With settings f, rows firstRow..firstRow+rowCount-1 get placeholder header cells, each
        // moved down one unless shifted; g(...) is then called with the end row, plus one with the
        // separator. Without f, rows get labels "<title> n".
        ProcessSettings processsettings = context.A();
        boolean flag = processsettings.f;
        boolean flag1 = process.hasFlag(16, -1);
        int percent = computeRowIndex(process);
        int firstRow = flag ? 3 : 2;
        int endRow = firstRow + rowCount;
        if (flag)
        {
            for (int j = firstRow; j < endRow; j++)
            {
                int row = shifted ? j : j + 1;
                TableRow tableRow = tablecontext.m(row);
                if (process.z == 0.0D)
                {
                    if (flag1)
                        tableRow.k = percent;
                } else
                {
                    tableRow.a(process.z);
                }
                if (tablecontext.d.d() == 4)
                {
                    TextCell cell;
                    (cell = tablecontext.a(row, 2, " ", null)).a(UiTheme.e);
                    cell.f = 1;
                }
                TextCell cell;
                (cell = tablecontext.a(row, tablecontext.d.d() - 1, "  ", null)).a(UiTheme.e);
                cell.f = 1;
                TextCell nameCell = tablecontext.a(row, tablecontext.d.d(), "   ", null);
                nameCell.d = true;
                nameCell.a(UiTheme.e);
                nameCell.f = 1;
                tableRow.c = true;
                tableRow.a((byte)0);
                tableRow.b((byte)2);
                tablecontext.a(row, 1, "", null);
            }

            tablecontext.g(endRow + (process.hasFlag(128, -1) ? 1 : 0));
            return;
        }
        String title = titleKey == null ? "" : context.x().d(titleKey);
        if (!shifted)
            tablecontext.a(false, 2, (new StringBuffer()).append(title).append(" 1").toString());
        for (int j = 3; j < endRow - 1; j++)
        {
            int row = shifted ? j - 1 : j;
            String label = (new StringBuffer()).append(title).append(' ').append(row - 1).toString();
            TableRow tableRow = tablecontext.d.h(row);
            tablecontext.a(tableRow, row, label, true);
            tableRow.c = true;
            if (process.z == 0.0D)
            {
                if (flag1)
                    tableRow.k = percent;
            } else
            {
                tableRow.a(process.z);
            }
        }

    }

    public final void writeTimeColumns(TableContext tablecontext, BaseRecord record)
    {
        // Visibility bits: 1024 is column 1, and 2048 is column 2 plus column 3 when there are
        // four header columns. 4096 is the name column, 8192 every participant column, and 16384
        // to 262144 the five trailing columns from k()-4 to k(). view is -1 unless the defaultview
        // setting is on.
        int view = Settings.a("defaultview") ? context.A().a(getCatalog()) : -1;
        tablecontext.a(1, record.hasFlag(1024, view));
        boolean visible = record.hasFlag(2048, view);
        tablecontext.a(2, visible);
        int headerColumns;
        if ((headerColumns = tablecontext.d.d()) == 4)
            tablecontext.a(3, visible);
        tablecontext.a(headerColumns, record.hasFlag(4096, view));
        boolean participantsVisible = record.hasFlag(8192, view);
        int columnCount = tablecontext.k();
        for (int j = headerColumns + 1; j < columnCount - 4; j++)
            tablecontext.a(j, participantsVisible);

        tablecontext.a(columnCount - 4, record.hasFlag(16384, view));
        tablecontext.a(columnCount - 3, record.hasFlag(32768, view));
        tablecontext.a(columnCount - 2, record.hasFlag(65536, view));
        tablecontext.a(columnCount - 1, record.hasFlag(131072, view));
        tablecontext.a(columnCount, record.hasFlag(262144, view));
    }

    public final void writeStatusColumns(DocumentTabs documenttabs, Process process)
    {
        ProcessSettings processsettings = context.A();
        boolean flag = processsettings.f;
        int count = process.d();
        int firstRow = !flag ? 2 : 3;
        Session2 session = getCatalog();
        ReportStyle style = session.B();
        ColumnOptions options = style.n;
        int optionCount = options.c();
        TableRow tableRow = documenttabs.p(firstRow);
        tableRow.c = true;
        int percent = computeRowIndex(process);
        boolean flag1 = process.hasFlag(16, -1);
        tableRow = documenttabs.p(firstRow);
        tableRow.k = flag1 ? percent : 0;
        writeHeaderRows(optionCount, documenttabs, process, null, true);
        for (int k1 = 0; k1 < count; k1++)
        {
            Resource resource;
            try
            {
                resource = session.j(process.H[k1].a);
            }
            catch (ServiceException serviceexception)
            {
                Logger2.getInstance().logThrowable(serviceexception, 3);
                continue;
            }
            int offset = 0;
            // Only options 15 to 19 that are enabled get a row, in that order from firstRow, so
            // participant cells and option labels stay aligned. If a participant's resource lookup
            // fails, it is logged and its cells stay empty.
            for (int i2 = 1; i2 < 6; i2++)
            {
                if (!options.b(i2 + 14))
                    continue;
                TextCell cell = documenttabs.a(firstRow + offset, documenttabs.d.d() + 1 + k1, resource.g(i2), resource.g(i2));
                if (resource.h(i2))
                    cell.i = Color.red;
                styleCell(cell, flag1);
                offset++;
            }

        }

        int offset = 0;
        for (int j1 = 1; j1 < 6; j1++)
        {
            if (!options.b(j1 + 14))
                continue;
            if (!flag)
            {
                documenttabs.a(false, firstRow + offset, options.c(j1 + 14));
            } else
            {
                String s = options.c(j1 + 14);
                ImageShape shape = documenttabs.a(firstRow + offset, documenttabs.d.d(), (byte)50, (byte)50, (byte)0, null, s != null && s.length() != 0 ? s : " ", false);
                shape.i((byte)6);
                shape.a(0.90000000000000002D);
                shape.b(1.0D);
                shape.E.setEnabled(false);
            }
            offset++;
        }

    }

    public final DocumentTabs buildSummaryDocument(GridSection grid, MessageSink writer, boolean showLogo)
        throws InstantiationException
    {
        boolean flag = context.A().f;
        int count = grid.d();
        // The column count covers the larger of the grid's d() and its c value.
        int max = Math.max(count, grid.c);
        DocumentTabs documenttabs = createTable(grid, false, null, max, writer, false, showLogo);
        documenttabs.b((byte)0);
        documenttabs.a((byte)0);
        documenttabs.a(2, 0.5D);
        if (flag)
        {
            documenttabs.b(1, 0.5D);
            for (int j = 0; j < max; j++)
                documenttabs.a(2, j + documenttabs.d.d() + 1, "", null);

        } else
        {
            for (int j = 0; j < max; j++)
                documenttabs.a(1, j + documenttabs.d.d() + 1, StringUtils.toStringOrEmpty((Object) grid.h), null);

        }
        for (int j = 0; j < grid.d(); j++)
            documenttabs.a(j + documenttabs.d.d() + 1, grid.d[j]);

        int firstRow = documenttabs.d.e() + 1;
        for (int j = 0; j < grid.a(); j++)
            writeProcessShapes(documenttabs, firstRow + j, grid, grid.c(j));

        // Runs after every row is written, because each transition reads its endpoints' t shapes.
        for (int j = 0; j < grid.c(); j++)
        {
            Transition transition = grid.e[j];
            ImageShape source = (ImageShape)((DataItem)transition.c).t;
            createFlowShape(documenttabs, source, (ImageShape)((DataItem)transition.d).t, transition, true);
        }

        documenttabs.a(1, grid.hasFlag(1024, -1));
        documenttabs.b(1, grid.hasFlag(512, -1));
        if (flag)
            documenttabs.b(2, grid.hasFlag(512, -1));
        documenttabs.m().ad = grid.hasFlag(64, -1);
        if (documenttabs.l() > documenttabs.d.e())
            documenttabs.c(documenttabs.d.e() + 1, documenttabs.d.d());
        documenttabs.m().k = true;
        return documenttabs;
    }

    public static void writeSeparator(TableContext tablecontext)
    {
        if (tablecontext != null)
        {
            // Adds a row just after the header, with "-" cells in the participant columns, then
            // hands that row to g(...).
            int row = tablecontext.d.e() + 1;
            tablecontext.m(row).a(0.5D);
            tablecontext.a(row, 1, "", null);
            int headerColumns;
            if ((headerColumns = tablecontext.d.d()) == 4)
                tablecontext.a(row, 2, " ", null);
            tablecontext.a(row, headerColumns - 1, "  ", null);
            TextCell cell = tablecontext.a(row, headerColumns, "   ", null);
            cell.d = true;
            int end = tablecontext.k() - 4;
            for (int j = headerColumns + 1; j < end; j++)
                tablecontext.a(row, j, "-", "+", null);

            tablecontext.g(row);
        }
    }

    public final void writeProcessShapes(DocumentTabs documenttabs, int row, GridSection grid, AreaElement area)
    {
        if (area == null)
            return;
        int count = area.i();
        for (int k = 0; k < count; k++)
        {
            DataItem item = area.l[k];
            int column;
            // A column at or below minus the header column count cannot be placed; it is logged
            // and skipped.
            if ((column = item.g) <= -documenttabs.d.d())
            {
                Logger2.getInstance().logMessage("Wrong column for a process-shape. May caused by an old error when a column is been deleted.", 4);
                continue;
            }
            if (column < 1)
            {
                // place the shape after the first gap in the used columns
                int used[] = new int[count];
                for (int k1 = 0; k1 < count; k1++)
                    used[k1] = Math.max(0, area.l[k1].g);

                Arrays.sort(used);
                // This item's own column is below 1 and is clamped to 0, so used always holds a 0
                // here. The walk stops at the first value more than one above its predecessor, or
                // at the end. The column becomes one past the value reached: {0, 1, 2} gives 3,
                // {0, 0, 1, 2, 5} gives 6, and a lone item with column 0 gets 1.
                if (used[0] == 0)
                {
                    for (int l2 = 1; l2 < count && (column = used[l2]) - used[l2 - 1] <= 1; l2++);
                }
                column++;
                // Storing the column on the item lets later items in this loop, and later calls,
                // count it as used.
                item.b(column);
            }
            int tableColumn = documenttabs.d.d() + column;
            ImageShape shape = documenttabs.a(row, tableColumn, (byte)50, (byte)50, (byte)0, new Color(item.h), item.c, false);
            applyElementStyle(shape, item, (byte)-2, context.A());
            // Items without text but with an expression s show its value for grid.k.
            boolean computed = item.c == null && item.s != null;
            if (computed)
                shape.b(item.s.a(grid.k));
            shape.F = item;
            byte fontSize[] = {
                -1
            };
            shape.a(KernResources.parseFont(item.i, fontSize));
            if (fontSize[0] > 0)
                shape.j(fontSize[0]);
            shape.a(item.q <= 0 ? 1 : item.q);
            shape.b(item.r <= 0 ? 1 : item.r);
            shape.a(item.n);
            shape.b(item.o);
            // Color precedence: explicit l first, then red when f is set, then blue for computed
            // text; otherwise none.
            Color color = item.l != 0 ? new Color(item.l) : (item.f ? Color.red : !computed ? null : Color.blue);
            shape.e(color);
            shape.a(item.u);
            // The shape is stored on the item so buildSummaryDocument can connect its transitions.
            item.t = shape;
        }

    }

    public final Section writeItemRow(DocumentTabs documenttabs, BaseRecord record, int index, boolean withSections, Hashtable shapes, Section previous, boolean expanded)
    {
        // Writes one element's row. When withSections is set and the element belongs to a section
        // other than previous, it also writes that section's label row. It returns the current
        // section, which the caller passes back for the next element.
        AbstractElement element = record == null ? null : record.h(index);
        Section section = previous;
        if (documenttabs != null && element != null && shapes != null)
        {
            // One size slot is shared by every font parse in this call and reset to -1 after use,
            // so a size from a section font does not carry over to the element name.
            byte fontSize[] = {
                -1
            };
            boolean hasSections = record.h() > 0;
            if (hasSections)
            {
                Section current = record.p(index);
                if (withSections && current != null && !current.equals(section))
                {
                    Color color = current.f == 0 ? null : new Color(current.f);
                    Font font = KernResources.parseFont(current.g, fontSize);
                    int sectionRow = computeRowIndex(documenttabs, record.a(current.d));
                    String title = current.c;
                    boolean computed = title == null && current.j != null;
                    TableRow tableRow;
                    (tableRow = documenttabs.m(sectionRow)).a(!context.A().d);
                    if (!StringUtils.isNearlyEqual(current.i, 0.0D))
                        tableRow.a(current.i);
                    TextCell cell = documenttabs.a(sectionRow, 1, "", null);
                    cell.f = 1;
                    cell.k = UiTheme.D;
                    if (computed)
                        computed = (title = current.j.a(record.k)) != null;
                    if (computed && color == null)
                        color = Color.blue;
                    TextCell titleCell = documenttabs.a(sectionRow, 2, title, title);
                    if (font != null)
                        titleCell.a(font);
                    if (color != null)
                        titleCell.j = color;
                    if (fontSize[0] > 0)
                        titleCell.b(fontSize[0]);
                    TextCell nameCell = writeCell(documenttabs, sectionRow, title);
                    if (font != null)
                        nameCell.a(font);
                    if (color != null)
                        nameCell.j = color;
                    if (fontSize[0] > 0)
                    {
                        nameCell.b(fontSize[0]);
                        fontSize[0] = -1;
                    }
                }
                section = current;
            }
            int row = computeRowIndex(documenttabs, index);
            documenttabs.b(row, element.e);
            TextCell cell = documenttabs.a(row, 1, "", null);
            cell.f = 1;
            cell.k = UiTheme.D;
            if (hasSections)
            {
                String title;
                boolean computed;
                if (withSections && section != null)
                {
                    documenttabs.b(row, expanded || context.A().d);
                    title = section.c;
                    computed = title == null;
                } else
                {
                    title = section == null ? null : section.c;
                    computed = section != null && title == null;
                }
                Font font = section == null ? null : KernResources.parseFont(section.g, fontSize);
                Color color = section != null && section.f != 0 ? new Color(section.f) : null;
                if (computed)
                {
                    ValueExpression expression = section == null ? element.j : section.j;
                    if (expression != null)
                        title = StringUtils.toStringOrEmpty((Object) expression.a(record.k));
                    if (color == null && !StringUtils.isBlank(title))
                        color = Color.blue;
                }
                TextCell titleCell = documenttabs.a(row, 2, title, title);
                if (font != null)
                    titleCell.a(font);
                if (color != null)
                    titleCell.j = color;
                if (fontSize[0] > 0)
                {
                    titleCell.b(fontSize[0]);
                    fontSize[0] = -1;
                }
            }
            String name = element.c;
            boolean computed = name == null && element.j != null;
            if (computed)
                computed = (name = element.j.a(record.k)) != null;
            TextCell nameCell = writeCell(documenttabs, row, name);
            // Name color precedence: red when d() is true, blue for a computed name, then the
            // element's own h color.
            if (element.d())
                nameCell.j = Color.red;
            else
            if (computed)
                nameCell.j = Color.blue;
            else
            if (element.h != 0)
                nameCell.j = new Color(element.h);
            if (element.c() > 0)
                nameCell.c(element.d() ? null : String.valueOf(element.c()));
            else
                nameCell.c(element.e());
            nameCell.a(KernResources.parseFont(element.i, fontSize));
            if (element.d())
            {
                nameCell.b((byte)1);
                fontSize[0] = -1;
            } else
            if (fontSize[0] > 0)
            {
                nameCell.b(fontSize[0]);
                fontSize[0] = -1;
            }
            if (context.A().f)
                nameCell.b = false;
            // Values below 4 are quarter steps, so 0..3 become 0, 25, 50 and 75; e.g. g of 2 gives
            // 50. Larger values are used as given.
            int position = element.g < 4 ? element.g * 25 : element.g;
            shapes.put(element, createItemShape(documenttabs, row, (byte)position, element));
        }
        return section;
    }

    public final Section writeItemRowWithDetails(DocumentTabs documenttabs, Process process, int index, boolean withSections, Hashtable shapes, boolean flag1, String targetDir, 
            Thread thread, Section previous, boolean flag2, MessageSink writer)
        throws IOException
    {
        Section section = writeItemRow(documenttabs, process, index, withSections, shapes, previous, true);
        writeActivity(documenttabs, process, index, false, targetDir, null, writer);
        return section;
    }

    public final ImageShape createFunctionShape(DocumentTabs documenttabs, int row, int participant, byte position, int type)
    {
        ImageShape shape;
        // Types 1, 3 and 4 get their own icon or label. Without settings f, any other type falls
        // back to "i" and is logged. With f on, a creation failure returns null.
        ProcessSettings processsettings = context.A();
        if (processsettings.f)
            try
            {
                shape = documenttabs.a(row, documenttabs.d.d() + 1 + participant, position, (byte)50, resolveLogo(type, false), resolveLogo(type, true), false);
                String s = context.x().d((new StringBuffer()).append("Funct1").append(type).toString());
                shape.F = ExceptionFactory.getInstance().box(type);
                // A catalog label of one lowercase letter uses font d; anything else uses font c.
                shape.a(s != null && s.length() == 1 && Character.isLowerCase(s.charAt(0)) ? UiTheme.d : UiTheme.c);
                shape.b(s);
            }
            catch (InstantiationException instantiationexception)
            {
                Logger2.getInstance().logThrowable(instantiationexception, 4);
                shape = null;
            }
        else
        {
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
                Logger2.getInstance().log((new StringBuffer()).append("wrong type:").append(type).toString(), 4);
                break;
            }
            shape = documenttabs.a(row, documenttabs.d.d() + 1 + participant, position, (byte)50, (byte)18, new Color(255, 200, 80), label, false);
            shape.F = ExceptionFactory.getInstance().box(type);
        }
        return shape;
    }

    public final String appendFunctionText(StringBuffer stringbuffer, String start, String end)
    {
        String text;
        // With both texts, the result is two labelled lines, Funct02 and Funct05. Otherwise the
        // texts are joined without labels.
        if (!StringUtils.isBlank(start) && !StringUtils.isBlank(end))
        {
            StringBuffer stringbuffer1 = appendLabel(stringbuffer, getCatalog().d("Funct02"), StringUtils.newlinesToBr(start), true);
            stringbuffer1.append("<br>");
            text = appendLabel(stringbuffer1, getCatalog().d("Funct05"), StringUtils.newlinesToBr(end), true).toString();
        } else
        {
            text = (new StringBuffer()).append(StringUtils.newlinesToBr(start)).append(StringUtils.newlinesToBr(end)).toString();
        }
        return text;
    }

    public final byte resolveTextColor(AbstractElement abstractelement)
    {
        // A null element uses settings x. An element kind of -1 takes settings y, z or A for f
        // values 1, 2 and 3, else x.
        byte kind = abstractelement == null ? context.A().x : abstractelement.k;
        if (abstractelement != null && kind == -1)
            switch (abstractelement.f)
            {
            case 1: // '\001'
                kind = context.A().y;
                break;

            case 2: // '\002'
                kind = context.A().z;
                break;

            case 3: // '\003'
                kind = context.A().A;
                break;

            default:
                kind = context.A().x;
                break;
            }
        return kind;
    }

    public final ImageShape createItemShape(DocumentTabs documenttabs, int row, byte position, AbstractElement abstractelement)
    {
        byte kind = resolveTextColor(abstractelement);
        boolean flag = context.A().f;
        ImageShape shape = documenttabs.a(row, 1, position, (byte)50, kind, flag ? UiTheme.I : new Color(42, 223, 120), "", false);
        if (abstractelement != null)
            shape.c(abstractelement.g());
        // Kind 18 keeps the shape's default factors, matching writeLabelCell.
        if (kind != 18)
        {
            shape.a(0.5D);
            shape.b(0.5D);
        }
        if (flag)
        {
            shape.h((byte)1);
            shape.e(UiTheme.J);
            shape.f(UiTheme.K);
            shape.g(UiTheme.L);
        }
        return shape;
    }

    public static DocumentExporter createExporter(String extension, MessageSink writer, Session2 session, ExportContext exportContext)
    {
        DocumentExporter exporter;
        // Matching is exact and case-sensitive; any other extension, null included, gets
        // DefaultExporter.
        if (".doc".equals(extension))
            exporter = new WordExporter(writer, session, exportContext);
        else
        if (".html".equals(extension))
            exporter = new HtmlExporter(writer, session, exportContext, StringUtils.toBoolean(Settings.b("usefullwidth")));
        else
        if (".xml".equals(extension))
            exporter = new XmlExporter(writer, session, exportContext);
        else
            exporter = new DefaultExporter(writer, session, exportContext);
        return exporter;
    }

    public final ImageExportOptions prepareExportOptions(ConfigNode config, DetailColumns details, TableContext tablecontext, String name)
    {
        Session2 session = context.x();
        DialogOptions options = session.a(66, 1);
        if (!(options instanceof ImageExportOptions))
            session.b(options);
        ImageExportOptions exportOptions = (ImageExportOptions)options;
        if (config != null)
        {
            String labels[] = session.z();
            ConfigNode labelNode = config.i("_O011");
            int count = labels == null ? 0 : labels.length;
            for (int j = 0; j < count; j++)
            {
                ConfigNode child;
                if ((child = labelNode.d(j)) != null)
                {
                    child.b(PropertyKeys.bf, labels[j]);
                    child.b(PropertyKeys.aC, "plain");
                }
            }

            config.a("DlKeyFi03", PropertyKeys.e, session.c(3));
            ConfigNode detailNode = config.i("DtDetai00");
            for (int j = 0; j < DetailColumns.a(); j++)
            {
                ConfigNode child;
                if ((child = detailNode.i(DetailColumns.a(j))) != null && !details.b(j))
                    child.a(PropertyKeys.e, false);
            }

            ConfigNode typeNode = config.i("DlType00");
            config.a("DlExpoF00", (Object) (new StringBuffer()).append(StringUtils.ensureTrailingSeparator(UserDirectory.b())).append(StringUtils.sanitizeFileName(name)).append(typeNode.a(PropertyKeys.cZ) == null ? "" : exportOptions.i()).toString());
            boolean jawin = jawinAvailable;
            // Word automation is set only when Jawin is available and format b is the selected
            // one.
            config.c("DlWordA00", jawin && ImageExportOptions.b.a().equals(exportOptions.i()));
            // At most six formats are added, so eight slots suffice; the list is trimmed to the
            // exact count before use.
            ExportFormat formats[] = new ExportFormat[8];
            int formatCount = 0;
            if (session.l())
            {
                formatCount++;
                formats[0] = ImageExportOptions.a;
                if (jawin)
                {
                    formatCount++;
                    formats[1] = ImageExportOptions.b;
                }
            } else
            {
                if (session.c(5))
                {
                    formatCount++;
                    formats[0] = ImageExportOptions.a;
                }
                if (jawin)
                    formats[formatCount++] = ImageExportOptions.b;
                formats[formatCount++] = ImageExportOptions.c;
                formats[formatCount++] = ImageExportOptions.d;
                if (ExportSupport.a())
                {
                    formats[formatCount++] = ImageExportOptions.e;
                    formats[formatCount++] = ImageExportOptions.f;
                }
            }
            ExportFormat available[] = new ExportFormat[formatCount];
            System.arraycopy(formats, 0, available, 0, formatCount);
            typeNode.a(available);
            config.i("DlLayou00").a(session.a(67, false).d());
            exportOptions.b(config);
            boolean global = exportOptions.n("use-globaldata");
            // Global data turns _E003 and _E004 off and _EH05 on; otherwise the reverse.
            config.c("_E003", !global);
            config.c("_E004", !global);
            config.c("_EH05", global);
            config.a("_E027", session.B().d());
            String logoName;
            if (!StringUtils.isBlank(logoName = session.B().c()))
                config.a("_E028", (Object) logoName);
            if (tablecontext != null)
            {
                Dimension dimension = tablecontext.o();
                config.a("M3Width01", (Object) String.valueOf(dimension.width));
                config.a("M3Heigh02", (Object) String.valueOf(dimension.height));
            }
        }
        return exportOptions;
    }

    /**
     * Row height percentage of the process: negative values are absolute, zero means 100.
     */
    public static int computeRowIndex(Process process)
    {
        // Examples: z of 1.5 gives 150, z of -120 gives 120, z of 0 gives 100.
        double scale = process == null ? 0.0D : process.z;
        return scale < 0.0D ? -(int)scale : scale == 0.0D ? 100 : (int)(scale * 100D);
    }

    private static boolean isStepCell(TextCell cell)
    {
        // A row is a step when its column-1 cell holds at least one shape and the first shape has
        // E.E set; writeLabelCell clears that flag on section labels.
        return cell != null && cell.k() > 0 && cell.a(0).E.E;
    }

    public final int countSteps(TableContext tablecontext, int row)
    {
        // Returns -1 when row lies in the header or its column-1 cell is not a step. Otherwise it
        // returns the zero-based position of that step among the step rows from the first body row
        // down to row. With steps on rows 4, 6 and 7 and a label on row 5, row 7 gives 2.
        int steps = -1;
        if (row > tablecontext.d.e() && isStepCell(tablecontext.d(row, 1)))
        {
            for (int j = tablecontext.d.e() + 1; j <= row; j++)
                if (isStepCell(tablecontext.d(j, 1)))
                    steps++;

        }
        return steps;
    }

    public final int computeRowIndex(DocumentTabs documenttabs, int index)
    {
        // Maps a zero-based item index to a table row. It starts at index + header rows + 1 and
        // adds one for every non-step row met before that row is reached. With 3 header rows,
        // index 2 gives row 6; if row 4 holds a section label it gives 7. The scan stops at the
        // first row without a column-1 cell, so rows beyond it are counted as steps.
        int row = index + documenttabs.d.e() + 1;
        TextCell cell;
        for (int j = documenttabs.d.e() + 1; j <= documenttabs.l() && (cell = documenttabs.d(j, 1)) != null; j++)
        {
            if (!isStepCell(cell))
                row++;
            if (j == row)
                break;
        }

        return row;
    }

    public final void writeNumbering(TableContext tablecontext, BaseRecord record, boolean flag)
    {
        // Without sections every body row gets its running number. With sections, step rows get
        // "n.m", where m counts from 1 at the section's first step. n goes up once per section: at
        // the label row when flag is set, otherwise at the section's first step. Example with flag
        // set: the label row gets "3" and its steps get "3.1" and "3.2". Non-step rows, and steps
        // without a section, take the next plain number.
        int headerRows = tablecontext.d.e();
        if (record.h() == 0)
        {
            for (int j = headerRows + 1; j <= tablecontext.l(); j++)
                tablecontext.a(j, tablecontext.d.d() - 1, String.valueOf(j - headerRows), null);

            return;
        }
        int number = 0;
        for (int row = headerRows + 1; row <= tablecontext.l(); row++)
        {
            int step;
            String label;
            if ((step = countSteps(tablecontext, row)) == -1)
            {
                number++;
                label = String.valueOf(number);
            } else
            {
                Section section;
                if ((section = record.p(step)) == null)
                {
                    number++;
                    label = String.valueOf(number);
                } else
                {
                    int first = record.a(section.d);
                    StringBuffer stringbuffer = new StringBuffer();
                    if (!flag && first == step)
                        number++;
                    label = stringbuffer.append(number).append(".").append((step - first) + 1).toString();
                }
            }
            tablecontext.a(row, tablecontext.d.d() - 1, label, null);
        }

    }

    public final TextCell writeCell(TableContext tablecontext, int row, String text)
    {
        // Returns null for a row past l(). Otherwise it writes the text, with the same text as
        // tooltip, into the name column.
        TextCell cell = null;
        if (tablecontext != null && row <= tablecontext.l())
        {
            if ((cell = tablecontext.a(row, tablecontext.d.d(), text, text)) != null && context != null && context.A().f)
            {
                cell.a((byte)4);
                cell.l = 4;
            }
        }
        return cell;
    }

    public static void spreadIntervals(TableContext tablecontext, int row)
    {
        ArrowConnector arrows[];
        // Arrows whose bounds entries 1 and 3 are equal are left alone. The rest are spaced across
        // the row.
        int count = (arrows = tablecontext.d(row)) != null ? arrows.length : 0;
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
                // The slot is filled before the skip test; because spanCount does not advance, a
                // skipped arrow is overwritten by the next one.
                spanning[spanCount] = arrows[i1];
                int bounds[];
                if ((bounds = tablecontext.b(spanning[spanCount]))[1] == bounds[3])
                    continue;
                if (firstStart == -1)
                    firstStart = bounds[1];
                else
                if (firstStart == bounds[1])
                    sameStart = true;
                spanCount++;
            }

            if (spanCount > 0)
            {
                // Columns are walked left to right. Each spanning arrow whose key column matches
                // gets offset position*100/(spanCount+1), so three arrows get 25, 50 and 75. The
                // key is bounds[1], or bounds[3] once a later arrow shares the first arrow's
                // bounds[1].
                int position = 0;
                for (int column = tablecontext.d.d() + 1; column < tablecontext.k() - 4; column++)
                {
                    for (int l1 = 0; l1 < spanCount; l1++)
                    {
                        if (column != tablecontext.b(spanning[l1])[!sameStart ? 1 : 3])
                            continue;
                        position++;
                        byte offset = (byte)((position * 100) / (spanCount + 1));
                        spanning[l1].b(offset);
                        spanning[l1].e(offset);
                    }

                }

            }
        }
    }

    private void writeNote(TableContext tablecontext, String text, int row, int column)
    {
        // Empty text leaves an existing cell's content as it is and only resets f and k when
        // settings f is set. Non-empty text rewrites the cell with a(5) when settings J is 0, else
        // a(4).
        if (StringUtils.isBlank(text))
        {
            TextCell cell;
            if ((cell = tablecontext.d(row, column)) != null)
            {
                ProcessSettings processsettings = context.A();
                if (processsettings.f)
                {
                    cell.f = -1;
                    cell.k = null;
                }
            }
        } else
        {
            TextCell cell;
            (cell = tablecontext.a(row, column, text, text)).a(context.A().J == 0 ? (byte)5 : (byte)4);
            ProcessSettings processsettings = context.A();
            if (processsettings.f)
            {
                cell.f = 1;
                cell.k = UiTheme.A;
            }
        }
    }

    private StringBuffer appendHtmlItem(StringBuffer stringbuffer, boolean output, String text, String link, boolean missing, boolean withMarker, 
            int id)
    {
        if (stringbuffer == null)
            stringbuffer = new StringBuffer(256);
        else
            stringbuffer.append("<br>");
        if (withMarker)
            switch (context.A().J)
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

    private DocumentTabs createTable(BaseRecord record, boolean withSections, Thread thread, int participantCount, MessageSink writer, boolean fullLayout, boolean showLogo)
        throws InstantiationException
    {
        DocumentTabs documenttabs = null;
        // Builds the table skeleton and draws every item row and transition. The full layout adds
        // five trailing columns: k()-4 flags, k()-3 document links, k()-2 document names, k()-1
        // inputs and k() outputs, as the write methods use them.
        if (record != null)
        {
            int rowCount = record.a();
            // Four header columns exist only for the full layout of a record with sections;
            // otherwise there are three.
            int headerColumns = fullLayout && record.h() != 0 ? 4 : 3;
            Session2 session = context.x();
            String firstTitle = session.d("Title01");
            String nameTitle = session.d(fullLayout ? "Title03" : "Title07");
            String numberTitle = session.d(fullLayout ? "Title02" : "Title06");
            boolean flag = context.A().f;
            if (flag)
            {
                // With settings f, the header takes 3 rows in the full layout and 2 in the
                // summary.
                int headerRows = fullLayout ? 3 : 2;
                documenttabs = new DocumentTabs(rowCount + headerRows, participantCount + headerColumns + (fullLayout ? 5 : 0), new String[0], new String[0], (byte)2);
                documenttabs.m().k = false;
                documenttabs.h = context.A().K;
                documenttabs.m().a(UiTheme.b());
                Font font = UiTheme.b();
                if (font != null)
                    documenttabs.m().S = font;
                documenttabs.m().T = UiTheme.M;
                if (UiTheme.C != null)
                    documenttabs.m().E = UiTheme.C;
                if (UiTheme.E != null)
                    documenttabs.m().ag = UiTheme.E;
                documenttabs.f(headerColumns);
                documenttabs.g(headerRows);
                TableRow firstRow = documenttabs.p(1);
                firstRow.d = true;
                firstRow.c = true;
                firstRow.h = UiTheme.t;
                firstRow.a((byte)0);
                firstRow.b((byte)2);
                TableRow secondRow = documenttabs.p(2);
                secondRow.c = true;
                secondRow.a((byte)0);
                secondRow.b((byte)2);
                for (int j = 3; j <= documenttabs.l(); j++)
                {
                    TableRow tableRow;
                    (tableRow = documenttabs.p(j)).a((byte)0);
                    tableRow.b((byte)2);
                }

                documenttabs.k(1).h = UiTheme.u;
                documenttabs.k(2).h = UiTheme.w;
                documenttabs.k(3).h = UiTheme.w;
                for (int j = 1; j <= documenttabs.k(); j++)
                {
                    TextCell cell;
                    (cell = documenttabs.a(1, j, StringUtils.toStringOrEmpty((Object) record.h), null)).a(UiTheme.f);
                    cell.j = UiTheme.s;
                    cell.a((byte)4);
                    cell.l = 15;
                }

                TextCell cell;
                (cell = documenttabs.a(2, 1, firstTitle, null)).a(UiTheme.e);
                cell.f = 1;
                cell.k = UiTheme.D;
                TextCell numberCell;
                (numberCell = documenttabs.a(2, headerColumns - 1, numberTitle, null)).a(UiTheme.e);
                numberCell.f = 1;
                numberCell.k = UiTheme.D;
                numberCell.b = false;
                TextCell nameCell;
                (nameCell = documenttabs.a(2, headerColumns, nameTitle, null)).a(UiTheme.e);
                nameCell.f = 1;
                nameCell.k = UiTheme.D;
                documenttabs.k(headerColumns - 1).c = true;
                documenttabs.k(headerColumns).c = true;
                documenttabs.k(headerColumns).a = true;
                Color headerColor = UiTheme.w;
                Color leftColor = UiTheme.w;
                Color rightColor = UiTheme.w;
                Color borderColor = UiTheme.x;
                if (headerColor != null && leftColor != null && rightColor != null && borderColor != null)
                {
                    // recolor the header as one undoable edit
                    EditGroup group = documenttabs.e.a(documenttabs.e.b("tabUnd031"));
                    documenttabs.e.a(documenttabs.d.b);
                    documenttabs.d.b.b = headerColor;
                    documenttabs.e.a(group, documenttabs.d.b);
                    documenttabs.e.a(documenttabs.d.c);
                    documenttabs.d.c.a(rightColor, leftColor, borderColor);
                    documenttabs.e.a(group, documenttabs.d.c);
                    documenttabs.e.a(group);
                    documenttabs.r();
                }
                documenttabs.m().a(UiTheme.B);
                documenttabs.m().ai = UiTheme.y;
            } else
            {
                documenttabs = new DocumentTabs(rowCount, participantCount + (fullLayout ? 5 : 0), fullLayout ? new String[] {
                    session.d("Title00"), session.d("Title04")
                } : new String[] {
                    session.d("Title00")
                }, headerColumns == 3 ? new String[] {
                    firstTitle, numberTitle, nameTitle
                } : new String[] {
                    firstTitle, session.d("Title05"), numberTitle, nameTitle
                }, (byte)2);
                documenttabs.m().k = false;
                Font font = documenttabs.m().R.deriveFont(1);
                documenttabs.d.b.a(font);
            }
            if (fullLayout)
            {
                documenttabs.m().e = true;
                documenttabs.m().D = UiTheme.z;
                if (UiTheme.F != null)
                    documenttabs.m().K = UiTheme.F;
                documenttabs.m().j = true;
                int columnCount = documenttabs.k();
                int titleRow = flag ? 2 : 1;
                String columnTitle = session.d("Colum03");
                if (flag)
                {
                    TextCell cell = documenttabs.a(3, 1, "", null);
                    cell.f = 1;
                    cell.k = UiTheme.D;
                    TextCell numberCell = documenttabs.a(3, headerColumns - 1, "  ", null);
                    numberCell.f = 1;
                    numberCell.k = UiTheme.D;
                    TextCell nameCell = documenttabs.a(3, headerColumns, "   ", null);
                    nameCell.f = 1;
                    nameCell.k = UiTheme.D;
                    nameCell.d = true;
                    TextCell flagCell;
                    (flagCell = documenttabs.a(2, columnCount - 4, "!", null)).a(UiTheme.e);
                    flagCell.f = 1;
                    flagCell.k = UiTheme.D;
                    flagCell.a(UiTheme.e);
                    TextCell flagCell1 = documenttabs.a(3, columnCount - 4, " ", null);
                    flagCell1.f = 1;
                    flagCell1.k = UiTheme.D;
                    for (int j = 0; j < 4; j++)
                    {
                        TextCell titleCell;
                        (titleCell = documenttabs.a(titleRow, columnCount - j, columnTitle, null)).a(UiTheme.e);
                        titleCell.f = 1;
                        titleCell.k = UiTheme.D;
                    }

                } else
                {
                    documenttabs.a(1, columnCount - 4, columnTitle, null);
                    TextCell flagCell;
                    (flagCell = documenttabs.a(2, columnCount - 4, "!", null)).a(new Font("Times New Roman", 1, 40));
                    flagCell.j = Color.red;
                    for (int j = 0; j < 4; j++)
                        documenttabs.a(titleRow, columnCount - j, columnTitle, null);

                }
                int labelRow = flag ? 3 : 2;
                documenttabs.a(labelRow, columnCount - 3, session.d("Colum01"), null);
                documenttabs.a(labelRow, columnCount - 2, session.d("Colum02"), null);
                documenttabs.a(labelRow, columnCount - 1, session.d("Resou00"), null);
                documenttabs.a(labelRow, columnCount, session.d("KeyFi00"), null);
                Color columnColor = flag ? UiTheme.v : new Color(255, 220, 100);
                documenttabs.k(columnCount - 4).h = flag ? UiTheme.w : columnColor;
                documenttabs.k(columnCount - 3).h = columnColor;
                documenttabs.k(columnCount - 2).h = columnColor;
                documenttabs.k(columnCount - 1).h = columnColor;
                documenttabs.k(columnCount).h = columnColor;
            }
            documenttabs.k(1).c = true;
            documenttabs.k(1).a = true;
            documenttabs.p(1).c = true;
            // apply the cell alignment to the header and all cells
            TableModel model = documenttabs.d;
            model.c.aa = (byte)3;
            HeaderCells header = model.b;
            header.j = model.c.aa;
            for (int j = 0; j < header.d(); j++)
                header.h[j].c(header.j);

            for (int j = 0; j < header.e(); j++)
                header.i[j].c(header.j);

            int rows = model.h.length;
            int columns = model.g.length;
            for (int j = 0; j < rows; j++)
            {
                TableRow tableRow = model.h[j];
                for (int k = 0; k < columns; k++)
                {
                    TextCell cell;
                    if ((cell = tableRow.b(model.g[k].m)) != null)
                        cell.c(model.c.aa);
                }

            }

            documenttabs.r();
            documenttabs.b((byte)1);
            documenttabs.m().af = 1.0D;
            documenttabs.m().aj = 1;
            documenttabs.m().f = false;
            documenttabs.a.g.c.a((byte)4);
            documenttabs.m().c = false;
            documenttabs.a((byte)1);
            documenttabs.m().i = false;
            documenttabs.m().m = true;
            documenttabs.m().s = context.A().S;
            documenttabs.m().a(record.hasFlag(8, -1) ? 1 : 50, 1000, record.hasFlag(4, -1) ? 1 : 50, 1000);
            // record.m is a percentage, so 150 gives 1.5. Bits 8 and 4 force 1.0 for the first and
            // second factor, and 0 or 100 skips the call.
            if (record.m > 0 && record.m != 100)
                documenttabs.a(record.hasFlag(8, -1) ? 1.0D : record.m / 100D, record.hasFlag(4, -1) ? 1.0D : record.m / 100D, true);
            ReportStyle style = session.B();
            byte logo[];
            if ((logo = showLogo && style != null ? style.d() : null) != null && logo.length > 0)
            {
                LogoShape logoShape;
                (logoShape = documenttabs.a(0.5D, 0.5D, logo)).a(style.c());
                logoShape.y = style.o;
                logoShape.a(-5);
                logoShape.a = 1;
            }
            // Shapes are collected per element first so transitions can find both ends; the map is
            // only needed within this call.
            Hashtable shapes = new Hashtable<>();
            Section section = null;
            for (int j = 0; j < record.a(); j++)
                section = writeItemRow(documenttabs, record, j, withSections, shapes, section, false);

            for (int j = 0; j < record.g(); j++)
            {
                Transition transition = record.p[j];
                // Plain transitions connect the two element shapes. Those with m or n become loops
                // on the column-1 shape of the target's row; if that shape is missing, the
                // transition is only logged.
                if (!transition.m && !transition.n)
                {
                    ImageShape source = (ImageShape)shapes.get(transition.c);
                    createFlowShape(documenttabs, source, (ImageShape)shapes.get(transition.d), transition, true);
                    continue;
                }
                TextCell cell;
                if ((cell = documenttabs.d(computeRowIndex(documenttabs, record.a(transition.d)), 1)) != null && cell.k() != 0)
                    createStepShape(documenttabs, cell.a(0), transition, flag, true);
                else
                    Logger2.getInstance().logMessage("Something is wrong - no rule exist !!", 4);
            }

            shapes.clear();
        }
        return documenttabs;
    }

    private void writeActivity(DocumentTabs documenttabs, Process process, int index, boolean copyLinks, String targetDir, Thread thread, 
            MessageSink writer)
        throws IOException
    {
        Activity activity = process == null ? null : process.r(index);
        Session2 session2 = context != null ? context.x() : null;
        if (documenttabs != null && activity != null && session2 != null)
        {
            int row = computeRowIndex(documenttabs, index);
            int headerColumns = documenttabs.d.d();
            TextCell numberCell = documenttabs.a(row, headerColumns - 1, String.valueOf(index + 1), null);
            numberCell.e = !StringUtils.isBlank(activity.m());
            int startColumn = -1;
            int endColumn = -1;
            boolean singleStart = true;
            String labels[] = session2.z();
            int startCount = 0;
            int participantCount = process.d();
            for (int k2 = 0; k2 < participantCount; k2++)
            {
                ActivityParticipant participant = activity.a(process.H[k2], false);
                if (participant == null)
                    continue;
                for (int i3 = 1; i3 < 5; i3++)
                {
                    String text;
                    switch (i3)
                    {
                    case 1: // '\001'
                        text = participant.c;
                        break;

                    case 3: // '\003'
                        text = participant.d;
                        break;

                    case 4: // '\004'
                        text = participant.g;
                        break;

                    default:
                        continue;
                    }
                    if (text == null)
                        continue;
                    int position;
                    TextCell cell;
                    // A cell holds at most two function shapes: the first moves to 25 and the new
                    // one goes to 75, while a third is logged and dropped. A lone shape sits at
                    // 50, or at 25 when the participant has both a start and an end.
                    if ((cell = documenttabs.d(row, k2 + headerColumns + 1)) != null && cell.k() > 0)
                    {
                        if (cell.k() == 2)
                        {
                            Logger2.getInstance().logMessage("Already added another 2 shapes !", 4);
                            continue;
                        }
                        cell.a(0).a((byte)25);
                        position = 75;
                    } else
                    if (participant.f != null)
                        position = participant.e == null ? 50 : 25;
                    else
                        position = 50;
                    StyledComponent shape = createFunctionShape(documenttabs, row, k2, (byte)position, i3);
                    shape.y = StringUtils.newlinesToBr(text);
                }

                String note = participant.h;
                String noteTooltip = participant.i;
                if (note != null || noteTooltip != null)
                    documenttabs.a(row, k2 + headerColumns + 1, note, noteTooltip, null);
                // A participant with both a start and an end gets a self-arrow in its own column.
                // It still counts as a start and as an end for the other arrows.
                if (participant.f != null && participant.e != null)
                {
                    if (startColumn != -1)
                        singleStart = false;
                    startColumn = k2 + headerColumns + 1;
                    endColumn = k2 + headerColumns + 1;
                    startCount++;
                    continue;
                }
                if (participant.f != null)
                {
                    if (startColumn != -1)
                        singleStart = false;
                    startColumn = k2 + headerColumns + 1;
                    startCount++;
                }
                if (participant.e != null)
                    endColumn = k2 + headerColumns + 1;
            }

            String sharedText;
            int sharedColumn;
            // With a single starter, every arrow runs from startColumn to each participant with an
            // end, and all share the starter's text. With several starters, each runs to
            // endColumn, the last participant with an end, and all share that participant's end
            // text. Without an end column the shared text is null.
            if (startColumn != -1 && (sharedColumn = singleStart ? startColumn : endColumn) > -1)
            {
                ActivityParticipant shared = activity.a(process.H[sharedColumn - headerColumns - 1], false);
                sharedText = StringUtils.newlinesToBr(singleStart ? shared.f : shared.e);
            } else
            {
                sharedText = null;
            }
            for (int i2 = 0; i2 < participantCount; i2++)
            {
                ActivityParticipant participant = activity.a(process.H[i2], false);
                if (participant == null)
                    continue;
                if (participant.f != null && participant.e != null)
                {
                    StyledComponent arrow = createArrowLine(documenttabs, row, i2 + headerColumns + 1, i2 + headerColumns + 1, participant, participant, !singleStart);
                    arrow.y = appendFunctionText(null, participant.f, participant.e);
                    continue;
                }
                if (participant.f != null && !singleStart)
                {
                    // Several starters need an end column. Without one, d(null) is called on the
                    // participant, the message is logged and stored under DtError00 on the writer,
                    // and no arrow is drawn.
                    if (endColumn == -1)
                    {
                        StringBuffer stringbuffer = new StringBuffer();
                        stringbuffer.append("Found a wrong arrow with no end at activity ").append(index).append(". ");
                        stringbuffer.append(activity.c).append("; execution is: ");
                        String message = stringbuffer.append(participant.t).toString();
                        participant.d((String)null);
                        Logger2.getInstance().logMessage(message, 4);
                        if (writer != null)
                            writer.showErrorMessage("DtError00", message);
                        continue;
                    }
                    // startCount is above 1 here, so createArrowLine takes width and color from
                    // the starting participant.
                    StyledComponent arrow = createArrowLine(documenttabs, row, i2 + headerColumns + 1, endColumn, participant, activity.a(process.H[endColumn - headerColumns - 1], !singleStart), startCount > 1);
                    arrow.y = appendFunctionText(null, participant.f, sharedText);
                }
                if (participant.e == null || !singleStart)
                    continue;
                // An end with no start anywhere in the activity is handled the same way, with
                // c(null) on the participant.
                if (startColumn == -1)
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("Found a wrong arrow with no start at activity ").append(index).append(". ");
                    stringbuffer.append(activity.c).append("; customer is: ");
                    String message = stringbuffer.append(participant.t).toString();
                    participant.c((String)null);
                    Logger2.getInstance().logMessage(message, 4);
                    if (writer != null)
                        writer.showErrorMessage("DtError00", message);
                    continue;
                }
                // startCount is at most 1 here, so width and color come from the ending
                // participant.
                StyledComponent arrow = createArrowLine(documenttabs, row, startColumn, i2 + headerColumns + 1, activity.a(process.H[startColumn - headerColumns - 1], !singleStart), participant, startCount > 1);
                arrow.y = appendFunctionText(null, sharedText, participant.e);
            }

            // Runs after every arrow of the row exists, so the offsets account for all of them.
            // The side columns then use keepExisting true, so entries that are absent leave their
            // cells untouched.
            spreadIntervals(documenttabs, row);
            writeStatusFlags(documenttabs, activity, row, true, labels);
            writeDescriptions(documenttabs, activity, row, true, targetDir, copyLinks, thread != null);
            writeInputs(documenttabs, activity, row, true);
            writeOutputs(documenttabs, activity, row, true);
        }
    }

    private ImageShape writeLabelCell(DocumentTabs documenttabs, int row, byte position)
    {
        ImageShape shape;
        // Reuses the first shape of the row's column-1 cell when there is one, otherwise creates
        // one. Kind 0 gets blank text and no color.
        ProcessSettings processsettings = context.A();
        boolean flag = processsettings.f;
        byte kind = (processsettings = context.A()).w;
        TextCell cell;
        if ((cell = documenttabs.d(row, 1)) != null && cell.k() != 0)
        {
            shape = cell.a(0);
            Color color;
            if (kind == 0)
            {
                shape.b(" ");
                color = null;
            } else
            {
                shape.b("");
                color = flag ? UiTheme.I : new Color(42, 223, 120);
            }
            shape.c(color);
            shape.b(kind);
            shape.a(position);
        } else
        {
            shape = kind == 0 ? documenttabs.a(row, 1, position, (byte)50, kind, null, " ", false) : documenttabs.a(row, 1, position, (byte)50, kind, flag ? UiTheme.I : new Color(42, 223, 120), "", false);
        }
        // Clearing E.E on the label shape makes isStepCell reject this row. computeRowIndex,
        // countSteps and writeNumbering then treat it as a section label, not a step; without this
        // every step row below it would be counted one off.
        shape.E.E = false;
        if (flag)
        {
            shape.h((byte)1);
            shape.e(UiTheme.J);
            shape.f(UiTheme.K);
            shape.g(UiTheme.L);
            if (kind != 18)
            {
                shape.a(0.5D);
                shape.b(0.5D);
            }
        }
        return shape;
    }

    private static String resolveLinkPath(ActivityDocument activitydocument, String targetDir, boolean copy, String baseDir)
        throws IOException
    {
        // Computes the link written for a document and stores it in u with '/' separators; the
        // returned value keeps platform separators. Documents with o equal to 1, or calls with no
        // targetDir, use a(baseDir, true) directly. With copy set, the file is copied into
        // targetDir unless it already lives there; without copy, the link is made relative to
        // targetDir.
        String path = activitydocument == null ? null : activitydocument.f;
        String link = null;
        if (!StringUtils.isBlank(path))
        {
            if (activitydocument.o != 1 && targetDir != null)
            {
                if (baseDir != null && copy)
                {
                    boolean absolute = StringUtils.isAbsolutePath(path);
                    if (new File(targetDir).equals(new File(!absolute ? baseDir : StringUtils.getParentDirectory(path))))
                    {
                        link = !absolute ? path : path.substring(targetDir.length());
                    } else
                    if (absolute)
                    {
                        String fileName = StringUtils.replaceUmlauts(path);
                        String source = path;
                        int counter = 1;
                        int dot = (fileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1)).lastIndexOf('.');
                        // find a free name, or an identical copy already in the target directory
                        String destination;
                        // Tries name, then name(1).ext, name(2).ext and so on until a name is
                        // free. It stops earlier at an existing file of equal length whose content
                        // StringUtils.b reports equal, and reuses that name. If "plan.doc" exists
                        // with other content, the result is "plan(1).doc".
                        for (destination = (new StringBuffer()).append(targetDir).append(fileName).toString(); StringUtils.fileExists(destination); destination = (new StringBuffer()).append(targetDir).append(dot <= -1 ? (new StringBuffer()).append(fileName).append("(").append(counter++).append(")").toString() : (new StringBuffer()).append(fileName.substring(0, dot)).append("(").append(counter++).append(")").append(fileName.substring(dot)).toString()).toString())
                        {
                            boolean same;
                            if (same = new File(destination).length() == new File(source).length())
                                same = StringUtils.filesEqual(destination, source);
                            if (same)
                                break;
                        }

                        // The copy is made in both cases, also onto an identical file found above.
                        StringUtils.copyFile(source, destination, true);
                        link = destination.substring(targetDir.length());
                    } else
                    {
                        link = StringUtils.replaceUmlauts(path);
                        StringUtils.copyFile((new StringBuffer()).append(baseDir).append(path).toString(), (new StringBuffer()).append(targetDir).append(link).toString(), true);
                    }
                } else
                {
                    if (!StringUtils.isAbsolutePath(path))
                        path = activitydocument.a(baseDir, false);
                    // A path already inside targetDir just drops that prefix.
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
                link = activitydocument.a(baseDir, true);
            }
            activitydocument.u = link.replace(File.separatorChar, '/');
        }
        return link;
    }

    private static byte[] resolveLogo(int type, boolean selected)
    {
        byte icon[] = null;
        // For types 1, 3 and 4, selected icons use slots 1, 3 and 4 and unselected ones use slots
        // 6, 8 and 9. An index outside 0..9 returns null without loading. A failed load leaves its
        // slot empty, so the next call tries again.
        int j = type + (selected ? 0 : 5);
        if (j >= 0 && j < iconCache.length)
        {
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
                    Logger2.getInstance().logThrowable(ioexception, 4);
                    icon = null;
                }
            }
        }
        return icon;
    }

}
