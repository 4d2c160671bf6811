/*
 * Opens a report view for the first selected record when an action fires. The constructor fixes a
 * context node. actionPerformed finds the "_L002" node under it and takes its first list element
 * as a Persistable. It then picks a node type and ValueType from the action command, fetches
 * records through Session2 using the root's table id, optionally filters them, and hands them to
 * AppContext.addElement. A null at any step ends the handler silently, and release clears both
 * references so later events do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class ReportActionListener implements ActionListener, ActionHandler2 {
    private AppContext panel;
    private ComponentNode context;

    public ReportActionListener(ComponentNode idRef, AppContext viewComp) {
        panel = viewComp;
        // idRef may be null, which leaves context null so every event is ignored.
        Object containerRef = idRef == null ? null
                : idRef.getAttributeByKey(AttributeKey.componentParent);
        // use the parent component when one is set
        context = containerRef instanceof ComponentNode ? (ComponentNode) containerRef
                : idRef;
    }

    // loads the report chosen by the action command and shows it in a new view
    public final void actionPerformed(ActionEvent evt) {
        if (context != null) {
            String ev = evt == null || panel == null ? null
                    : evt.getActionCommand();
            Session2 sp = ev == null ? null : panel.getStrings();
            ComponentNode cnt = sp == null ? null : context
                    .findByKey("_L002");
            ComponentNode root;
            if ((root = cnt == null ? null : context.getRoot()) != null) {
                Persistable uid = null;
                List instances = null;
                // isValid must hold and the value must be a non-empty List. Only its first element
                // is used, and it must be a Persistable or the cast fails.
                if (cnt != null && cnt.isValid()
                        && (instances = (List) cnt.getValue()) != null
                        && !instances.isEmpty())
                    uid = (Persistable) instances.get(0);
                if (uid != null) {
                    // The table id comes from the root's tableId attribute, not from the context
                    // node.
                    int id = StringUtils.toInt(root
                            .getAttributeByKey(ParamKey.tableId));
                    // determine report type and view type from the action command
                    int nodeType;
                    ValueType valueType;
                    // Any other command falls to node type 22 with KIND_N; for example,
                    // "M3Where04" selects type 30 with KIND_I.
                    if ("M3Where03".equals(ev)) {
                        nodeType = 65;
                        valueType = ValueType.KIND_B;
                    } else if ("M3Where04".equals(ev)) {
                        nodeType = 30;
                        valueType = ValueType.KIND_I;
                    } else if ("M3Where05".equals(ev)) {
                        nodeType = 6;
                        valueType = ValueType.KIND_E;
                    } else if ("M3Where09".equals(ev)) {
                        nodeType = 59;
                        valueType = ValueType.KIND_J;
                    } else if ("M3Where10".equals(ev)) {
                        nodeType = 46;
                        valueType = ValueType.KIND_O;
                    } else if ("M3Where11".equals(ev)) {
                        nodeType = 10;
                        valueType = ValueType.KIND_K;
                    } else if ("M3Where12".equals(ev)) {
                        nodeType = 44;
                        valueType = ValueType.KIND_M;
                    } else {
                        nodeType = 22;
                        valueType = ValueType.KIND_N;
                    }
                    ChildList data = null;
                    try {
                        data = sp.getRecordRange(id, uid.getKind(), nodeType);
                        int models = -1, i = 0;
                        // Types 65, 6 and 59 pass through Session2.applyFilter, type 22 drops
                        // prefixed entries below, and the rest are shown as fetched.
                        if (nodeType == 65
                                || nodeType == 6
                                || nodeType == 59) {
                            data = sp.applyFilter(data);
                        } else if (nodeType == 22) {
                            // keep only the entries without a prefix
                            Persistable buf[] = new Persistable[models = data == null ? 0
                                    : data.childCount()];
                            // Every child must be a TreeNodeDescriptor. For example, five children
                            // with two prefixed give models 3 and a new three-element ChildList,
                            // while no prefixed child keeps the original list. A null result gives
                            // length 0 and stays null.
                            for (i = 0, models = 0; i < buf.length; i++)
                                if (((TreeNodeDescriptor) data.children[i]).prefix == null)
                                    buf[models++] = data.children[i];
                            if (models < buf.length) {
                                Persistable clone[] = new Persistable[models];
                                System.arraycopy(buf, 0, clone, 0, clone.length);
                                data = new ChildList(clone);
                            }
                        }
                        // The view caption is the selected record's toString.
                        panel.addElement("KrUsage00",
                                data, null, valueType, false, uid.toString());
                    } catch (ServiceException ex) {
                        // On ServiceException its messages are shown joined in an error dialog,
                        // and no view is added.
                        XmlDialogs.showError(context, "DtError09",
                                StringUtils.joinWithBr(ex.messages));
                    }
                }
            }
        }
    }

    public final void release() {
        panel = null;
        context = null;
    }
}
