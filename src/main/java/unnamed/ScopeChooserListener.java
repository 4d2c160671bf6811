/*
 * Runs the buttons and the class combo box of a scope dialog. On "DbChoos00" it opens a tree
 * search dialog filled from the session's process tree and preselects the current scope. If the
 * user confirms with a tree node chosen, it writes that node's text and id into the scope field
 * and enables "DbDelet00". "DbDelet00" clears the field again. "DlSkill00" may force the
 * template-only checkbox and sets which controls are enabled. Changing the class re-filters the
 * type list. After release() both listeners do nothing, because every path first checks for a
 * non-null dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class ScopeChooserListener implements ActionListener,
        ItemListener, ActionHandler2 {

    private AppContext session;

    private ComponentNode dialog;

    public final void actionPerformed(ActionEvent event) {
        String actionCommand = null;
        if ((!((dialog == null) || (event == null))))
            actionCommand = event.getActionCommand();
        // actionCommand stays null when dialog or event is null, so each branch below is skipped
        // after release().
        if ((!((actionCommand == null))) && "DbChoos00".equals(actionCommand)) {
            ComponentNode activeScope = dialog.findByKey("");
            ComponentNode dlChooser = XmlDialogs.loadFromPath("kern/process/resources/diaTreeSearch.xml");
            dlChooser.setTitle("");
            dlChooser.removeChild("DlDescr00");
            ComponentNode treeScope = dlChooser.findByKey("");
            if (treeScope != null) {
                ProcessTreeView processTree = this.session.getSession().tableView;
                try {
                    MenuTreeNode tree = processTree.buildTreeRoot(false);
                    treeScope.setValueObject(tree);
                    // An id of 0 or less means no scope is set yet, so nothing is preselected; a
                    // stored "17" preselects the tree node with id 17.
                    int scopeId = StringUtils.toInt(activeScope
                            .getAttributeByKey(ParamKey.keyFigureId));
                    if ((scopeId > 0)) {
                        MenuTreeNode scopeNode = tree.findById(scopeId, processTree
                                .getAllowedTypes());
                        treeScope.setAttributeByKey(AttributeKey.select, scopeNode);
                    }
                } catch (ServiceException ex) {
                    // The chooser dialog still opens after this error, but its tree has no data.
                    XmlDialogs.showError(dialog, "DtError05", StringUtils
                            .joinWithBr(ex.messages));
                }
            }
            // Only a result of 1 from the modal chooser, with a MenuTreeNode as the tree
            // selection, is taken over; any other selection leaves the scope field unchanged.
            if (((dlChooser.handleEvent(dialog, null) == 1) && (((treeScope == null) ? null
                    : treeScope.getAttributeByKey(AttributeKey.select)) instanceof MenuTreeNode))) {
                MenuTreeNode scopeNode = (MenuTreeNode) ((treeScope == null) ? null
                        : treeScope.getAttributeByKey(AttributeKey.select));
                activeScope.setStringValue(scopeNode.toString());
                activeScope.setAttributeByKey(ParamKey.keyFigureId,
                        String.valueOf(scopeNode.id));
                // Resets the text colour to "000000" across the field as well as setting its
                // value.
                activeScope.setAttributeAll(PropertyKey.foreground,
                        "000000");
                activeScope.revalidate();
                // Clearing only makes sense once a scope is set, so the delete button becomes
                // active here and is turned off again when the field is cleared.
                dialog.setChildActive("DbDelet00", true);
            }
            dlChooser.destroy();
            return;
        }
        if ((!((actionCommand == null))) && "DbDelet00".equals(actionCommand)) {
            ComponentNode activeScope = dialog.findByKey("");
            if (activeScope != null) {
                activeScope.setStringValue("");
                // Removing the id attribute as well as the text makes a later chooser open with no
                // preselection.
                activeScope.setAttributeByKey(ParamKey.keyFigureId, null);
                activeScope.revalidate();
                dialog.setChildActive(actionCommand, false);
            }
        } else if ((!((actionCommand == null))) && "DlSkill00".equals(actionCommand)) {
            ComponentNode templateOnlyBox = dialog.findByKey(actionCommand);
            boolean templateOnly = false;
            Object template = null;
            if ((!((templateOnlyBox == null)))) {
                templateOnlyBox.destroy();
                // The template object is read from the dialog's keyFigureId attribute, not from
                // the checkbox.
                template = dialog.getAttributeByKey(ParamKey.keyFigureId);
                templateOnly = StringUtils.toBoolean(templateOnlyBox.getValue());
            }
            try {
                // Template-only mode is forced only when all of these hold: it is off, the
                // template is a TableRow with a positive primary-plus-secondary count, the string
                // lookup returns more than 0, and the yes/no/cancel question does not return 2.
                if ((((!templateOnly) && (template instanceof TableRow)) && (((((TableRow) template).getPrimaryCount() + ((TableRow) template).getSecondaryCount()) > 0))
                        && (this.session.getStrings().indexOf(10, ((TableRow) template).id, 46) > 0)
                        && (XmlDialogs
                                .askYesNoCancel(dialog, "DtWarni00",
                                        Resources
                                                .getString(""),
                                        false) != 2))) {
                    templateOnlyBox.setBooleanValue(true);
                    templateOnlyBox.revalidate();
                    templateOnly = true;
                }
            } catch (ServiceException ex) {
                // If the lookup fails, template-only mode is switched on rather than left as the
                // user set it.
                XmlDialogs.showError(dialog, "DtError09", StringUtils.joinWithBr(ex.messages));
                if ((templateOnlyBox != null)) {
                    templateOnlyBox.setBooleanValue(true);
                    templateOnlyBox.revalidate();
                }
                templateOnly = true;
            }
            // Controls are enabled only when the checkbox exists, using the final templateOnly
            // value.
            if ((!((templateOnlyBox == null))))
                FormUtils.setControlsEnabled(dialog, templateOnly);
        }
    }

    public final void itemStateChanged(ItemEvent event) {
        ComponentNode source = null;
        ComponentNode typeList = null;
        ComponentNode classChooser = null;
        // getStateChange() == 1 is ItemEvent.SELECTED, so the deselect event that comes with every
        // change is ignored.
        if (((!((this.dialog == null) || (event == null)))) && (event.getStateChange() == 1)) {
            source = this.dialog.findByValue(event.getSource());
        }
        if ((!((source == null)))) {
            typeList = this.dialog.findByKey("");
            classChooser = this.dialog.findByKey("DlClass01");
            classChooser.destroy();
            CaptionItem selectedClass = (CaptionItem) classChooser.getValue();

            ChildList resourceTypes = (ChildList) typeList
                    .getAttributeByKey(ParamKey.resourceTypes);

            // The full resource type list is kept as an attribute, and the visible values are
            // re-filtered from it by the selected class id each time. Narrowing does not build up
            // over repeated changes.
            typeList.setValueOrArray(FormUtils.filterByKind(resourceTypes, selectedClass.id));
            classChooser.setValueObject(event.getItem());
            classChooser.revalidate();
            typeList.revalidate();
        }

    }

    public ScopeChooserListener(ComponentNode dialog, AppContext session) {
        this.session = session;
        this.dialog = dialog;
    }

    /**
     * Drops the references to the dialog and session; later events become no-ops.
     */
    public final void release() {
        this.session = null;
        this.dialog = null;
    }
}
