/*
 * Draws a tree of units as a read-only chart of shapes and connectors on a table sheet.
 * createOrganigram reads layout options from a dialog, turns them into a spacing mode and a bit
 * mask of what to show per unit, and opens the view as a frame. The constructor sizes the sheet
 * with measureDepth and measureSubtree and places the root, then layoutNode places each unit
 * recursively and connects it to its parent. describeNode builds each unit's HTML label, and
 * appendEntries adds its members to it.
 */
package unnamed;

import java.awt.Color;

import javax.swing.tree.TreeNode;

public final class OrganigramView extends TableViewBase
{
 private static final ComponentRegistry cache = new ComponentRegistry();

 public static OrganigramView createOrganigram(MenuTreeNode root, AppContext navigator, Session2 strings)
 {
  OrganigramView result = null;
  ComponentNode node = XmlDialogs.loadFromPath("kern/process/resources/diaOrganigram.xml");
  // Nothing is built unless the dialog returns 1, and null is then returned; the dialog node is
  // destroyed either way.
  if (root != null && node.handleEvent(navigator.getProject(), null) == 1)
  {
   int mask = 0;
   int label = 0;
   if (StringUtils.toBoolean(node.getChildValue("DlOrgaL02")))
   {
    label = 1;
   }
   else if (StringUtils.toBoolean(node.getChildValue("DlOrgaL03")))
   {
    label = 2;
   }
   String[] key =
   {
    "DlShape18", "DlShort00",
    "DlEMail00", "DlLongT00",
    "DlVName00", "DlNName00",
    "_O100", "DlTele00",
    "DlDeput00", "DlInfo00"
   };
   // Key i sets bit 1 << i, so the first four keys give describeNode's bits 1 to 8 and the rest
   // give bits 16 to 512, which are read only when DlCon04 is set.
   int count = 4;
   if (StringUtils.toBoolean(node.getChildValue("DlCon04")))
   {
    count = key.length;
   }
   /* every checked option sets its bit in the description mask */
   for(int i = 0; i < count; i++)
   {
    if (StringUtils.toBoolean(node.getChildValue(key[i])))
    {
     mask += 1 << i;
    }
   }
   result = new OrganigramView(root, StringUtils.toBoolean(node.getChildValue("DlVerti00")), label, mask, StringUtils.toInt(node.getChildValue("DlDepth00")), navigator, strings);
   navigator.addFrame(result);
  }
  node.destroy();
  return result;
 }

 /**
  * The sheet is built only when the root has children. Mode 0 gives every unit on a level the same
  * span, mode 2 splits the extent evenly among the units of a level, and other modes give each
  * unit as many cells as its subtree has leaves. tmp ends as the breadth of the sheet and
  * size.length as the number of levels.
  */
 private OrganigramView(MenuTreeNode root, boolean vertical, int mode, int metaMode, int depth, AppContext navigator, Session2 strings)
 {
  super(navigator);
  super.setTitle(Resources.getString("KpOrgan00"));
  if (root != null && root.getChildCount() > 0)
  {
   DocumentTabs tw;
   // Two units under the root, each with three leaves, give 3 levels, and in mode 0 measureSubtree
   // fills size with [2, 3, 1] and returns 6.
   int[] size = new int[measureDepth(root, depth)];
   int tmp = measureSubtree(root, mode, size, 0, depth);
   if (mode == 2)
   {
    for(int i = 0; i < size.length; i++)
    {
     tmp = Math.max(tmp, size[i]);
    }
   }
   // Mode 0: size holds the widest fan-out per level; a level's span is that times the span of
   // the level below, so the subtrees of a level never overlap.
   for(int i = size.length - 2; mode == 0 && i >= 0; i--)
   {
    // In that example [2, 3, 1] becomes [6, 3, 1], so the root level spans 6 cells and each unit
    // on level two spans 3.
    size[i] *= size[i + 1];
   }
   if (mode == 0 && size.length > 0)
   {
    tmp = Math.max(tmp, size[0]);
   }
   try
   {
    tw = new DocumentTabs(vertical ? size.length : tmp, vertical ? tmp : size.length, new String[]{ "" }, new String[0], (byte)2);
    TableLine line = tw.getRow(1);
    line.enabled = true;
    line.selected = true;
    line.background = UiTheme.colorLightGray;
    line.column = line.row = 50;
    String modeTemplate = strings.formatName("Organ01");
    for(int k = 1; k <= tw.getColumnCount(); k++)
    {
     TextCell cell = tw.addText(1, k, modeTemplate, null);
     cell.setFont(UiTheme.fontHeading);
     cell.backgroundColor = UiTheme.colorHeader;
     cell.setHorizontalAlign((byte)4);
     cell.shiftX = 15;
    }
    tw.getStyle().setTableSize(100, 1000, 100, 1000);
    tw.getStyle().antialiasing = true;
    tw.getStyle().setVersion((byte)0, true);
    tw.getStyle().setBackgroundColor(Color.lightGray);
    tw.getStyle().gridVisible = false;
    tw.getStyle().setColors(Color.white, Color.white, Color.white);
    tw.getStyle().setDisplayMode((byte)1);
    /* root shape position */
    int level = vertical ? 2 : 1;
    // The root sits mid-width, e.g. tmp 5 gives cell 3 (row 4 below the header row when horizontal).
    int selx = vertical ? level : (tmp + 1) / 2 + 1;
    int sely = vertical ? (tmp + 1) / 2 : level;
    ImageShape lastNode = tw.addStyledShape(selx, sely, (byte)50, (byte)50, (byte)2, Color.white, root.kind == 0 ? root.toString() : describeNode(metaMode, root, strings), false);
    /* children */
    int count = 1;
    if (vertical)
    {
     count = 0;
    }
    double[] childCounter = new double[size.length];
    for(int i = 0; i < root.getChildCount(); i++)
    {
     count = layoutNode(tw, root.getChildAt(i), level + 1, count, lastNode, vertical, mode, metaMode, size, childCounter, depth < 1 ? -1 : depth + level, strings);
    }
    super.setSheet(tw);
    return;
   }
   catch(InstantiationException ex)
   {
    Logger2.getInstance().logThrowable(ex, 4);
    XmlDialogs.showError(navigator.getProject(), "DtError00", ex.getMessage());
   }
  }
 }

 public final byte getTypeCode()
 {
  return 2;
 }

 /**
  * The registry is static and shared by all organigram views; each call clears it and registers
  * one fresh node, which getToolMenu then returns.
  */
 public final ComponentNode getChild(int i)
 {
  OrganigramView.cache.clear();
  ComponentNode result = TableViewBase.createNode(this.context);
  OrganigramView.cache.register(result);
  return result;
 }

 public final int getState()
 {
  return 1;
 }

 public final boolean isEnabled2()
 {
  return false;
 }

 protected final ComponentRegistry getToolMenu()
 {
  return OrganigramView.cache;
 }

 protected final ComponentRegistry getEditMenu()
 {
  return null;
 }

 /**
  * Export 5 is always allowed, export 1 never, and any other kind only when the base view allows
  * it.
  */
 protected final boolean isExportEnabled(int export)
 {
  if (export != 5)
  {
   if (export == 1 || !super.isExportEnabled(export))
   {
    return false;
   }
  }
  return true;
 }

 protected final void onCellClicked(int rowIndex, int colIndex)
 {
  return;
 }

 private static void appendBreak(StringBuffer buffer)
 {
  if (buffer != null && buffer.length() > 0)
  {
   buffer.append("<br>");
  }
 }

 /**
  * markfile 0 lists the plain members and skips directory and hidden ones, 256 lists only
  * directory members and 512 only hidden ones. The first entry of a group gets an extra break,
  * which leaves a blank line before it, since appendBreak adds nothing to an empty buffer. The
  * fields come from bits 16 to 128 of mode, and bit 32 writes the format even when it is blank.
  */
 private void appendEntries(StringBuffer buffer, DocumentBlock block, int markfile, int mode, Session2 strings)
 throws ServiceException
 {
  if (block != null && block.getLineCount() > 0)
  {
   boolean first = true;
   for(int i = 0; i < block.getLineCount(); i++)
   {
    ParticipantUser entry = block.getLine(i);
    if (markfile == 0 && (entry.directory || entry.hidden))
    {
     continue;
    }
    if (markfile == 256 && !entry.directory)
    {
     continue;
    }
    else if (markfile == 512 && !entry.hidden)
    {
     continue;
    }
    if (first)
    {
     appendBreak(buffer);
     first = false;
    }
    appendBreak(buffer);
    int count = 0;
    TableDefinition person = strings.openDatabase(entry.name, true);
    if ((mode & 16) != 0 && !StringUtils.isBlank(person.description))
    {
     buffer.append(person.description);
     count++;
    }
    if ((mode & 32) != 0)
    {
     if (count > 0)
     {
      buffer.append(' ');
     }
     buffer.append(person.format);
     count++;
    }
    if ((mode & 64) != 0 && !StringUtils.isBlank(person.header))
    {
     if (count > 0)
     {
      buffer.append(' ');
     }
     buffer.append('(');
     buffer.append(person.header);
     buffer.append(')');
     count++;
    }
    if ((mode & 128) != 0 && !StringUtils.isBlank(person.pattern))
    {
     if (count > 0)
     {
      buffer.append(", ");
     }
     buffer.append(person.pattern);
    }
   }
  }
 }

 /**
  * Places one unit at level z, starting at position y, and returns where the next sibling starts.
  * Past the depth limit nothing is drawn and 1 is returned.
  */
 private int layoutNode(DocumentTabs tw, TreeNode node, int z, int y, ImageShape lastNode, boolean vertical, int mode, int metaMode, int[] size, double[] childCounter, int depth, Session2 strings)
 throws InstantiationException
 {
  int result;
  if (depth > 0 && z >= depth)
  {
   result = 1;
  }
  else
  {
   int count;
   int win = y;
   if (mode == 0)
   {
    count = size[z - (vertical ? 2 : 1)];
   }
   else if (mode == 2)
   {
    win = (int)(childCounter[z - (vertical ? 2 : 1)]);
    // With 6 cells of extent and 4 units on the level, r is 1.5: each unit spans 1 cell, but the
    // starts advance by 1.5, so the units still spread over the whole extent.
    double r = (double)(vertical ? tw.getColumnCount() : tw.getRowCount()) / size[z - (vertical ? 2 : 1)];
    count = Math.max(1, (int)(r));
    childCounter[z - (vertical ? 2 : 1)] += r;
   }
   else
   {
    count = measureSubtree(node, mode, null, 0, depth - z);
   }
   // The unit is centred on its span: y 1 with count 3 gives position 3, and its next sibling
   // starts at 4.
   int py = win + (count + 1) / 2;
   ImageShape shape;
   if (vertical)
   {
    shape = tw.addStyledShape(z, py, count % 2 == 0 ? (byte)100 : (byte)50, (byte)50, (byte)2, Color.white, describeNode(metaMode, (MenuTreeNode)node, strings), false);
    tw.addConnector(lastNode, shape, (byte)4, (byte)2, (byte)10);
   }
   else
   {
    shape = tw.addStyledShape(py, z, (byte)50, count % 2 == 0 ? (byte)100 : (byte)50, (byte)2, Color.white, describeNode(metaMode, (MenuTreeNode)node, strings), false);
    tw.addConnector(lastNode, shape, (byte)1, (byte)3, (byte)10);
   }
   for(int i = 0; i < node.getChildCount(); i++)
   {
    win = layoutNode(tw, node.getChildAt(i), z + 1, win, shape, vertical, mode, metaMode, size, childCounter, depth, strings);
   }
   result = mode == 2 ? (int)(childCounter[z - (vertical ? 2 : 1)]) : y + count;
  }
  return result;
 }

 /**
  * Mode 2 counts the units of each level into size and returns 0. Otherwise a leaf counts 1. In
  * mode 0 a unit counts its widest child times its child count and records the widest fan-out of
  * each level; other modes add up the leaves. With a positive maxDepth, nodes at or below it count
  * 0.
  */
 private int measureSubtree(TreeNode node, int mode, int[] size, int depth, int maxDepth)
 {
  int result = 0;
  if (node != null && (maxDepth <= 0 || depth < maxDepth))
  {
   if (mode == 2 && size != null)
   {
    size[depth]++;
    for(int i = 0; i < node.getChildCount(); i++)
    {
     this.measureSubtree(node.getChildAt(i), mode, size, depth + 1, maxDepth);
    }
   }
   else
   {
    if (node.getChildCount() == 0)
    {
     result = 1;
     if (mode == 0)
     {
      size[depth] = Math.max(size[depth], 1);
     }
    }
    else
    {
     if (mode == 0)
     {
      for(int i = 0; i < node.getChildCount(); i++)
      {
       result = Math.max(result, measureSubtree(node.getChildAt(i), mode, size, depth + 1, maxDepth));
      }
      result *= node.getChildCount();
      size[depth] = Math.max(node.getChildCount(), size[depth]);
     }
     else
     {
      for(int i = 0; i < node.getChildCount(); i++)
      {
       result += measureSubtree(node.getChildAt(i), mode, null, depth + 1, maxDepth);
      }
     }
     result = Math.max(1, result);
    }
   }
  }
  return result;
 }

 /**
  * Counts the levels from node downward, node included; a positive depth caps the count at depth.
  */
 private int measureDepth(TreeNode node, int depth)
 {
  int result = 0;
  if (node != null && node.getChildCount() > 0)
  {
   for(int i = 0; i < node.getChildCount(); i++)
   {
    result = Math.max(result, this.measureDepth(node.getChildAt(i), depth));
   }
  }
  if (depth < 1)
  {
   result++;
  }
  else
  {
   result = Math.min(depth, result + 1);
  }
  return result;
 }

 /**
  * A mask of 0 gives an empty label and a mask of exactly 2 gives the node's own text. Other masks
  * build HTML: bit 1 a bold caption, 2 the short text (falling back to blue translated binary
  * text), 4 the title in parentheses (on the short text's line when bit 2 is set), 8 the long
  * text, and then the plain members plus, by bits 256 and 512, the other member groups.
  */
 private String describeNode(int metaMode, MenuTreeNode node, Session2 strings)
 {
  String result;
  if (metaMode == 0)
  {
   result = "";
  }
  else if (metaMode == 2)
  {
   result = node.toString();
  }
  else
  {
   try
   {
    DocumentBlock block = strings.getRange(((MenuTreeNode)node).id);
    StringBuffer buffer = new StringBuffer(128);
    if ((metaMode & 1) != 0 && !StringUtils.isBlank(block.caption))
    {
     buffer.append("<b>");
     buffer.append(block.caption);
     buffer.append("</b>");
    }
    boolean summary = false;
    if ((metaMode & 2) != 0)
    {
     summary = true;
     appendBreak(buffer);
     String description = block.shortText;
     if (StringUtils.isBlank(description) && block.shortTextBinaryData != null)
     {
      description = "<font color=blue>" + block.shortTextBinaryData.translate(strings.getLabel()) + "</font>";
     }
     buffer.append(StringUtils.toStringOrEmpty((Object)description));
    }
    if ((metaMode & 4) != 0 && !StringUtils.isBlank(block.title))
    {
     if (summary)
     {
      if (buffer.length() > 0)
      {
       buffer.append(' ');
      }
     }
     else
     {
      appendBreak(buffer);
     }
     buffer.append('(');
     buffer.append(block.title);
     buffer.append(')');
    }
    if ((metaMode & 8) != 0 && !StringUtils.isBlank(block.longText))
    {
     appendBreak(buffer);
     buffer.append(block.longText);
    }
    this.appendEntries(buffer, block, 0, metaMode, strings);
    if ((metaMode & 256) != 0)
    {
     this.appendEntries(buffer, block, 256, metaMode, strings);
    }
    if ((metaMode & 512) != 0)
    {
     this.appendEntries(buffer, block, 512, metaMode, strings);
    }
    result = buffer.toString();
   }
   catch(ServiceException be)
   {
    // A failed lookup is shown in an error dialog, and the exception message becomes the label.
    XmlDialogs.showError(this.context.getProject(), "DtError09", StringUtils.joinWithBr(be.messages));
    result = be.getMessage();
   }
  }
  return result;
 }
}
