/*
 * Imports a layout from the first sheet of an Excel workbook, read with Apache POI HSSF, when a
 * menu action fires. The constructor fails at once if POI cannot be loaded, and keeps the
 * application context and a component node whose attributes give the current tree selection.
 * actionPerformed takes the selected tree node and shows an import dialog. It then reads rows into
 * TypedNode items and nests each item under the earlier row whose column B text equals its column
 * A text. Finally it stores the layout through the strings session and opens it in a ManualFrame.
 * release drops both references.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class SpreadsheetImportListener implements ActionListener, ActionHandler2 {

    public SpreadsheetImportListener(ComponentNode attr, AppContext context)
        throws ClassNotFoundException {
        // Loading the class here makes a missing POI library throw ClassNotFoundException while
        // the listener is being built, not when the action runs.
        Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");

        this.host = context;
        Object obj = attr.getAttributeByKey(AttributeKey.componentParent);
        // Uses the component's parent when that is a ComponentNode; otherwise it uses the given
        // node itself.
        this.bundle = obj instanceof ComponentNode ? (ComponentNode) obj : attr;
    }

    public final void actionPerformed(ActionEvent e) {
        int layoutID = -1;
        MenuTreeNode node;
        Object obj;
        {
            obj =  bundle == null ? null :
                bundle.getAttributeByKey(AttributeKey.select);
            node = obj instanceof MenuTreeNode ? (MenuTreeNode) obj : null;
        }
        // With no selected node attribute, falls back to the last component of the first selected
        // tree path.
        if (node == null) {
            obj = bundle.getAttributeByKey(AttributeKey.paths);
            TreePath[] paths = obj instanceof TreePath[] ? (TreePath[]) obj : null;
            if (paths != null && paths.length != 0 && paths[0].getPathCount() != 0) {
                node = (MenuTreeNode) paths[0].getLastPathComponent();
            }
        }

        if (node != null && (node.kind == 40 || node.kind == 0)) {
            layoutID = node.id;
        }

        // layoutID stays -1 unless the node's kind is 40 or 0, and then nothing happens.
        if (layoutID > -1) {
            ComponentNode dialog = XmlDialogs.loadFromPath(
                "kern/process/resources/diaManualCreate.xml");
            dialog.setAttribute(PropertyKey.dialogVerifierClass, "KXMLListenerUserImport");
            dialog.setAttribute(PropertyKey.focus, "DlImpoF00");
            dialog.setChildAttribute("_MC10", PropertyKey.addToParent, null);
            dialog.setChildAttribute("_MC11", PropertyKey.addToParent, null);
            Session2 psstrings = host.getStrings();
            String tongue = psstrings.getVersion();
            TranslationSet typekey = psstrings.getConnection();
            TranslationSet typevalue = null;

            String freetext = "";
            if (typekey != null) {
                typevalue = typekey.copy();
            }
            ComponentNode shortNode = dialog.findByKey("_MC04");
            SelectionUpdater.applySelection(shortNode, typekey, freetext, tongue, psstrings);
            ComponentNode longNode = dialog.findByKey("_MC08");
            SelectionUpdater.applySelection(longNode, typevalue, freetext, tongue, psstrings);

            // Continues only when the dialog returns 1.
            if (dialog.handleEvent(host.getProject(), null) == 1) {
                String layoutFile = StringUtils.toStringOrEmpty(dialog.getChildValue("DlImpoF00"));
                if (StringUtils.fileExists(layoutFile)) {
                    host.showWaitStatus(null, "");

                    try {
                        HSSFWorkbook wb;
                        // An IllegalArgumentException from reading the workbook is converted
                        // through wrapIO and thrown in its place.
                        try {
                            wb = new HSSFWorkbook(new FileInputStream(layoutFile));
                        } catch (IllegalArgumentException ex) {
                            throw ExceptionFactory.getInstance().wrapIO(ex);
                        }
                        HSSFSheet sheet = wb.getSheetAt(0);
                        List l = new ArrayList();
                        // Reading starts at row 1, so row 0 is never read; ml is the four columns
                        // A to D kept per row. It stops at the first missing row or at the first
                        // row whose column B is blank.
                        for (int k = 1, ml = 4; ; k++) {
                            HSSFRow row = sheet.getRow(k);
                            if (row == null) {
                                break;
                            }
                            String s = readCellText(row, (short) 1);
                            if (StringUtils.isBlank(s)) {
                                // empty column is end of content
                                break;
                            }
                            String[] nodeValues = new String[ml];
                            // Column A gets its spaces collapsed so it matches the collapsed
                            // titles used as keys below; columns C and D stay raw and may be null.
                            nodeValues[0] = collapseSpaces(readCellText(row, (short) 0));
                            nodeValues[1] = s.replace('\t', ' ');
                            nodeValues[2] = readCellText(row, (short) 2);
                            nodeValues[3] = readCellText(row, (short) 3);
                            l.add(nodeValues);
                        }
                        // Despite its name, maxLevel holds the number of rows read.
                        int maxLevel = l.size();
                        Map length = new HashMap();
                        boolean descendantOnly = false;
                        Set cloned = new HashSet();
                        // Maps each collapsed column B title to the 1-based row where it first
                        // appears, and records repeated titles in cloned. For example, titles
                        // "A","B","A" give {A→1, B→2} and cloned {A}.
                        for (int k = 0; k < maxLevel; k++) {
                            String[] nodeValues = (String[]) l.get(k);
                            String s = collapseSpaces(nodeValues[1]);
                            if (length.containsKey(s)) {
                                cloned.add(s);
                            } else {
                                length.put(s, ExceptionFactory.getInstance().box(k + 1));
                            }
                        }
                        TypedNode[] found = new TypedNode[maxLevel];
                        String ancestorKey = psstrings.getDescription2();
                        for (int k = 0; k < maxLevel; k++) {
                            String[] nodeValues = (String[]) l.get(k);
                            // Once any row's column A names a repeated title, the parent link is
                            // ambiguous, and the user is asked before the import goes on.
                            if (!descendantOnly) {
                                descendantOnly = cloned.contains(nodeValues[0]);
                            }
                            byte kind;
                            // A blank column C gives kind 0; C without D gives 43; C and D
                            // together give 18.
                            String code = nodeValues[2];
                            if (StringUtils.isBlank(code)) {
                                kind = 0;
                            } else if (StringUtils.isBlank(nodeValues[3])) {
                                kind = 43;
                            } else {
                                kind = 18;
                            }
                            // For kind 18, the code loses the leading getDescription2 prefix; on
                            // Windows the prefix also matches case-insensitively in the
                            // StringUtils locale.
                            if (kind == 18) {
                                if (code.startsWith(ancestorKey)
                                    || (StringUtils.isWindows() && code.toLowerCase(StringUtils.getLocale()).startsWith(ancestorKey.toLowerCase(StringUtils.getLocale())))) {
                                    code = code.substring(ancestorKey.length());
                                }
                            }
                            // The position is the row number of the title that equals this row's
                            // column A. For example, a row with A = "B" after the example above
                            // gets 2 and later becomes a child of found[1].
                            found[k] = new TypedNode(k + 1, nodeValues[1], StringUtils.toInt(length.get(nodeValues[0])), kind, -1, code, false, null);
                        }

                        host.setStatus(null, "");

                        // Builds the layout when no ambiguity was found, or when the user's answer
                        // is 2.
                        if (!descendantOnly || XmlDialogs.askYesNoCancel(host.getProject(), "DtInfo00", Resources.getString("DlManuI00"), false) == 2) {
                            NamedLayout layout = new NamedLayout(-1, tongue,
                                SelectionUpdater.renameEntry(shortNode, typekey, StringUtils.toStringOrEmpty(dialog.getChildValue("DlShort00"))),
                                SelectionUpdater.renameEntry(longNode, typevalue, StringUtils.toStringOrEmpty(dialog.getChildValue("DlLongT00"))),
                                false, false, false,
                                StringUtils.toBoolean(dialog.getChildValue("DlHTMLE00")) ?
                                    (byte) 1 : (byte) 0,
                                layoutID, null);
                            layout.shortTextBinaryData = typekey;
                            layout.longTextBinaryData = typevalue;

                            // Linking starts only after every row has its node, so a parent may
                            // come before or after its child in the sheet. A position below 1
                            // makes the node a top-level item of the layout.
                            for (int k = 0; k < maxLevel; k++) {
                                TypedNode node2 = found[k];
                                int lhint = node2.position;
                                if (lhint < 1) {
                                    layout.addItem(found[k]);
                                } else {
                                    found[lhint - 1].insertChild(found[k], -1);
                                }
                            }

                            // The layout is stored with replaceRecord(21, ...), and the first
                            // value returned becomes its id before the frame is opened with that
                            // id.
                            layout.id = StringUtils.toInt(psstrings.replaceRecord(21, layout).firstValue());
                            ComponentSet session = host.getSession();
                            session.linkView.setValueAt(layout, 2);
                            ManualFrame.create(layout.id, true, true, host);
                        }

                    } catch (ServiceException ex) {
                        host.setStatus(null, "");
                        XmlDialogs.showError(host.getProject(), "DtError00", StringUtils.joinWithBr(ex.messages));
                    } catch (IOException ex) {
                        host.setStatus(null, "");
                        Logger2.getInstance().logThrowable(ex, 3);
                        XmlDialogs.showError(host.getProject(), "DtError02", ex.getMessage());
                    }
                    // The status is cleared after every outcome of the import, including the
                    // caught failures.
                    host.setStatus(null, "");
                } else {
                    XmlDialogs.showError(
                        host.getProject(),
                        "DtError02",
                        Resources.getStringOrDefault("DlErrFi01", layoutFile));
                }
            }
        }
    }

    /**
     * Clears both references so the listener holds neither the context nor the component.
     */
    public final void release() {
        this.host = null;
        this.bundle = null;
    }

    /**
     * Turns null into text via toStringOrEmpty, makes tabs spaces, then replaces "  " with " "
     * until none is left; i stays 0. For example, "a\t\t b" becomes "a   b", then "a  b", then "a
     * b".
     */
    private static String collapseSpaces(String s) {
        s = StringUtils.toStringOrEmpty((Object) s).replace('\t', ' ');
        for (int k, i = 0; (k = s.indexOf("  ")) > -1;) {
            s = new StringBuffer().append(s.substring(i, k)).
                append(' ').append(s.substring(k + 2)).toString();
        }
        return s;
    }

    /**
     * Returns null for a missing row or cell. Numbers are formatted through StringUtils, booleans
     * become "true" or "false", error cells become "", and any other type is read as a string.
     */
    private static String readCellText(HSSFRow row, short col) {
        HSSFCell cell = row == null ? null : row.getCell(col);
        if (cell == null) {
            return null;
        }
        if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            return StringUtils.formatNumber(cell.getNumericCellValue());
        }
        // A formula cell is read by the type of its cached result.
        int type = cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        if (type == HSSFCell.CELL_TYPE_NUMERIC) {
            return StringUtils.formatNumber(cell.getNumericCellValue());
        }
        if (type == HSSFCell.CELL_TYPE_BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
        }
        if (type == HSSFCell.CELL_TYPE_ERROR) {
            return "";
        }
        return cell.getStringCellValue();
    }


    /**
     * The context supplies strings, project, session and status; both fields become null after
     * release.
     */
    private AppContext host;
    private ComponentNode bundle;

}
