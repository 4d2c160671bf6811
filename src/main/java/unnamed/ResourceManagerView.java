/*
 * Manages a tree of resource records and resource groups, with one dialog that shows and edits a
 * single resource row. A new or selected resource comes from createResource or openSelected and
 * passes to runResourceDialog and buildResourceDialog, which fill the mask from a TableRow. In the
 * modal case the dialog runs at once, and readDialogResource writes the input back into that same
 * row. In the embedded case the mask is handed to the view, and accepts later reads it, asks
 * whether to save, stores the row in table 10 and updates the tree through onNodeChanged. Node
 * kinds 15 and 36 are treated as resources and kind 34 as a group, and showResourceInfo (set once
 * in the constructor) shapes node names and the tree query.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Tree view for resources that is also an ElementResolver. It uses processContext for all record
 * access and viewContext for windows, status and the project frame, so both must be ready before
 * any action runs.
 */
public final class ResourceManagerView extends Observer implements ElementResolver {

    /**
     * When true, buildNodeName appends caption and tag to each resource node title, and loadTree
     * passes the flag to the tree query; it is fixed after construction.
     */
    private boolean showResourceInfo;


    public ResourceManagerView(FieldEditor fieldEditor, AppContext context) {
        // The third superclass argument is true only when the value-2 bit of status code 1 is set;
        // e.g. a code of 6 (binary 110) gives true and 5 (binary 101) gives false.
        super(fieldEditor, context, (context.getStrings().getStatusCode(1) & 2) != 0);

        String showResInfoStr = Settings.getProperty("resourceinfo");
        // A missing "resourceinfo" property turns the info on; otherwise the property text is
        // parsed as a boolean.
        showResourceInfo = (showResInfoStr == null) || StringUtils.toBoolean(showResInfoStr);
    }
    
    
    /**
     * Creates a new resource under groupNode and runs the resource dialog on it. A null groupNode,
     * a failed lock request or a group held by another user all give null. With view null the
     * dialog runs modally, and the row comes back only after a confirmed and accepted edit. With a
     * view the mask is only handed over, runResourceDialog returns false and this method returns
     * null, so the row then lives only in the displayed mask.
     */
    public final TableRow createResource ( MenuTreeNode groupNode,
                                           Attribute buildInfo,
                                           ComponentNode parent,
                                           LockRequest intendedLock,
                                           Session2 recordStore,
                                           Observer view) {
        TableRow  resource = null;
                                               
        String           currentUser = null;
        
        if (groupNode!=null) {
            try {
                // Requests the lock on the group through table 76; a non-null result is a user
                // name and means the group cannot be used now.
                currentUser = recordStore.buildText(76,groupNode.id,groupNode.toString(),intendedLock);
            } catch (ServiceException exc) {
                // A service failure reports DtError08 and stops before any row is built.
                XmlDialogs.showError(parent,"DtError08",StringUtils.joinWithBr(exc.messages));
                return null;
            }
        }
        
        // Id -1 marks a row that is not yet stored; accepts treats id < 0 as an insert and
        // handleAction replaces the id with the one returned by replaceRecord.
        if (groupNode != null && currentUser == null) {
            if (buildInfo == null) {
                resource = new TableRow(-1, 
                                         recordStore.getVersion(),"",null,0,null,false,false,false,groupNode.id);
            } else {
                resource = new TableRow(-1, 
                                         recordStore.getVersion(),buildInfo.resource,null,0,buildInfo.unit,false,false,false,groupNode.id);
                resource.setColumnInfo(-1,buildInfo.category,false);
                resource.setRowInfo(-1,buildInfo.type,false);
            }

            TranslationSet conn;
            // When the store has a connection set, the short text takes it and the long text takes
            // conn.copy(). buildResourceDialog later passes these to applySelection to fill the
            // text selection controls.
            if ((conn = recordStore.getConnection()) != null) {
                resource.shortTextBinaryData = conn;
                resource.longTextBinaryData = conn.copy();
            }
            // runResourceDialog returns true only after a confirmed modal edit; a cancel, an error
            // or a hand-off to a view all give false, which discards the row.
            if ( !runResourceDialog(resource,true,null,parent,recordStore,view,intendedLock,null)) {
                resource = null;    
            }
        } else if (currentUser != null) {
            // Reached only when the lock request named a user; no row is created.
            XmlDialogs.showInformation(parent,"DtInfo00",Resources.getStringOrDefault("DlLockN00",currentUser));  
        }

        return resource;
    }
    
    
    /**
     * Copies the dialog's input back into the TableRow stored under ContextKeys.OBJECT, changing
     * that row in place, and returns it. A null dialog gives null. When chkOkBut is set, a row
     * whose checked, sorted or enabled flag is set after reading is reported with a matching
     * message and null is returned. buildResourceDialog uses that null to reopen the dialog, while
     * duplicate and accepts pass false and do their own checks.
     */
    public static TableRow readDialogResource ( ComponentNode dialog,
                                      ComponentNode parent,
                                      Session2      recordStore,
                                      boolean           chkOkBut) {
        TableRow resource = null;

        if (dialog != null) {
            
            // This is the same object buildResourceDialog stored on the dialog, so every write
            // below reaches the caller's row.
            resource = (TableRow)dialog.getAttributeByKey(ContextKeys.OBJECT);
            Descriptor  unit    = (Descriptor)MaskForms.getSelectedItem(dialog.findByKey("DlEinh00"));
            IndexedRecord       type    = (IndexedRecord)MaskForms.getSelectedItem(dialog.findByKey("DlArt00"));

            // A selected type is taken when its id is non-negative and either the row is new (row
            // -1) or the type is not deleted. Otherwise the previous row id and tag are written
            // back with the flag true; e.g. an existing row 5 whose selected type is deleted keeps
            // row 5.
            if (type != null && type.id >= 0 
                && (resource.row == -1 || ! type.deleted)) {
                resource.setRowInfo(type.id,type.toString(),false);
            } else {
                resource.setRowInfo(resource.row,resource.tag,true);
            }
                  
            CaptionItem       clas    = (CaptionItem)MaskForms.getSelectedItem(dialog.findByKey("DlClass01"));
            
            // For a row that already has a column (> -1), a deleted class selection keeps the old
            // column and caption with the flag true; otherwise the selected class is applied with
            // the flag false.
            if (resource.column > -1 && clas.deleted) {
                resource.setColumnInfo(resource.column,resource.caption,true);
            } else {
                resource.setColumnInfo(clas.id,clas.toString(),false);
            }
             
            // Same rule for the unit, keyed on index != -1 and flagged through setIdentity.
            if (resource.index != -1 && unit.deleted) {
                resource.setIdentity(resource.index,resource.label,true);
            } else {
                resource.setIdentity(unit.id,unit.toString(),false);
            }

            ComponentNode rml = dialog.findByKey("_R004");
            // Each text goes through renameEntry with its selection control (_R004 or _R008) and
            // its translation data; a null field value is turned into an empty string first.
            resource.shortText = SelectionUpdater.renameEntry(rml, resource.shortTextBinaryData, StringUtils.toStringOrEmpty(dialog.getChildValue("DlShort00")));
            rml = dialog.findByKey("_R008");
            resource.longText = SelectionUpdater.renameEntry(rml, resource.longTextBinaryData, StringUtils.toStringOrEmpty(dialog.getChildValue("DlLongT00")));
            resource.locked = StringUtils.toBoolean(dialog.getChildValue("DlSkill00"));
            resource.weight = StringUtils.toDouble(dialog.getChildValue("DlCertV00"));     
            // The priority comes from the FlaggedItem in _R013, whose id and short text are stored
            // together; buildResourceDialog preselects this control by matching the row's
            // priority.
            FlaggedItem cert = (FlaggedItem) dialog.getChildValue("_R013");
            resource.setPriority(cert.id,cert.shortText);

            List values;
            // A table with no data gives n = 0, so the allocate call still runs and the row ends
            // with an empty list. Each table row is itself a list whose first cell holds the
            // ColumnSpec.
            int n = (values = (List)dialog.findByKey("_R101").getVecData()) == null ? 0 : values.size();

            resource.allocatePrimaryItems(n);
            for (int i = 0; i < n;i++) {
                resource.setPrimaryItem(i,(ColumnSpec)((List)values.get(i)).get(0));
            }

            n = (values = (List)dialog.findByKey("_R102").getVecData()) == null ? 0 : values.size();
            resource.allocateSecondaryItems(n);
            for (int i = 0; i < n;i++) {
                resource.setSecondaryItem(i,(ColumnSpec)((List)values.get(i)).get(0));
            }

            n = (values = (List)dialog.findByKey("_R103").getVecData()) == null ? 0 : values.size();
            resource.allocateTertiaryItems(n);
            for (int i = 0; i < n;i++) {
                resource.setTertiaryItem(i,(ColumnSpec)((List)values.get(i)).get(0));
            }

            // Reads back the keyFigureId attribute that buildResourceDialog puts on _R104 when
            // depth > 0.
            resource.setDepth(StringUtils.toInt(dialog.findByKey("_R104").getAttributeByKey(ParamKey.keyFigureId)));
            JobFactory.readAttributes(dialog,resource,"_R226","_R230");

            n = (values = (List)dialog.findByKey("_PD010").getVecData()) == null ? 0 : values.size();
            // setLevel sizes the marker store before attachItem fills indexes 0 to n-1 from the
            // first cell of each _PD010 row.
            resource.setLevel(n);
            for (int i = 0; i < n;i++) {
                resource.attachItem(i,(ActivityDocument)((List)values.get(i)).get(0));
            }

            // Optional fields 10 to 14 are read only when active in the selection context,
            // mirroring buildResourceDialog. For 10 to 12 the choice list is read only when
            // getExtraText is null, because otherwise the dialog removed that list and showed the
            // text read-only.
            ReportSettings lt = recordStore.getSelection().context;

            if (lt.isActive2(10)) {
                resource.scale = StringUtils.toDouble(dialog.getChildValue("_R201"));

                if (lt.getExtraText(10) == null) {
                    resource.setValueFrom(MaskForms.getSelectedItem(dialog.findByKey("_R203")));
                }        
            }
            
            if (lt.isActive2(11)) {
                resource.offset = StringUtils.toDouble(dialog.getChildValue("_R206"));

                if (lt.getExtraText(11) == null) {
                    resource.setKindFrom(MaskForms.getSelectedItem(dialog.findByKey("_R208")));
                }     
            }
            
            if (lt.isActive2(12)) {
                resource.ratio = StringUtils.toDouble(dialog.getChildValue("_R211"));

                if (lt.getExtraText(12) == null) {
                    resource.setAltFrom(MaskForms.getSelectedItem(dialog.findByKey("_R213")));
                } 
            }
                    
            if (lt.isActive2(13)) {
                ComponentNode pml = dialog.findByKey("_R218");

                // The hint is resolved with leftBorder data and the footer below with rightBorder
                // data, the same sources applySelection used when the dialog was built.
                resource.hint = SelectionUpdater.renameEntry(pml,resource.leftBorder,StringUtils.toStringOrEmpty(dialog.getChildValue("_R219")));
            }
            
            if (lt.isActive2(14)) {
                ComponentNode pml = dialog.findByKey("_R223");

                resource.footer = SelectionUpdater.renameEntry(pml,resource.rightBorder,StringUtils.toStringOrEmpty(dialog.getChildValue("_R224")));
            }
            
            // The checks run in order checked, sorted, enabled, so only the first set flag is
            // reported.
            if (chkOkBut) {
                if (resource.checked) {
                    XmlDialogs.showInformation(parent,"DtInfo00",Resources.getString("DlTypeD00"));
                    resource = null;
                } else if (resource.sorted) {
                    XmlDialogs.showInformation(parent,"DtInfo00",Resources.getString("DlKateD00"));
                    resource = null;
                } else if (resource.enabled) {
                    XmlDialogs.showInformation(parent,"DtInfo00",Resources.getString("DlUnitD00"));
                    resource = null;
                }
            
            }
        }

        return resource;
    }

    
    /**
     * Builds the resource dialog and reports whether a modal edit was confirmed. With view null,
     * buildResourceDialog runs the dialog itself and returns null only after a confirmed, accepted
     * edit, so null means true; a non-null dialog is a cancel and is destroyed here. With a view
     * the mask is shown in it and false is returned. A ServiceException shows DtError09 and also
     * gives false.
     */
    private boolean runResourceDialog ( TableRow     resource,
                                boolean             isRootResource,
                                String              title,
                                ComponentNode    parent,
                                Session2          recordStore,        
                                Observer        view,
                                LockRequest                lock,
                                LockRequest                dbCacheLock) {
        
        ComponentNode   dialog = null;
        boolean             createNew = (view == null);

        try {
            dialog = buildResourceDialog(resource, isRootResource, title, parent,
                                    recordStore, view, lock, dbCacheLock);
            if (createNew) {
                createNew = (dialog == null);

                if ( !createNew) {
                    dialog.destroy();
                }
            } else {
                view.showMask(dialog);
                // In the view, root mode hides DlShort00 and other modes hide the DbOk00 button.
                dialog.findByKey(isRootResource ? "DlShort00" : "DbOk00").hide();
            }
        } catch (ServiceException exc) {
            XmlDialogs.showError(parent,"DtError09",StringUtils.joinWithBr(exc.messages));
            createNew = false;
        }
        return createNew;
    }
    

    /**
     * Loads diaResource.xml, fills every control from the row, adds optional fields 10 to 14 as
     * the selection context allows, then either runs the dialog modally (view null) or prepares it
     * for the view. It returns null for a null row or after a confirmed modal edit, and otherwise
     * the live dialog. The row is stored under ContextKeys.OBJECT, where readDialogResource,
     * duplicate and accepts look for it.
     */
    private ComponentNode buildResourceDialog ( TableRow    resource,
                                          boolean              isRootResource,
                                          String               title,
                                          ComponentNode     parent,
                                          Session2           recordStore,        
                                          Observer         view,
                                          LockRequest                 lock,
                                          LockRequest                 dbCacheLock) throws ServiceException {
        ComponentNode           dialog = null;

        if (resource != null) {
            
            // Lookup lists are loaded once: units (11) also feed fields 11 and 12, classes (8) are
            // filtered below, and categories (9) fill the type list.
            ChildList units = recordStore.getItem(11,false);
            ChildList clas = recordStore.getItem(8,false);
            ChildList cats = recordStore.getItem(9,false);
            PathModel      calendarBasic;
            // dcs stays null when the store has no dialog model, which skips the priority
            // preselection.
            ChildList  dcs = (calendarBasic = recordStore.getDialogModel()) == null ? null : calendarBasic.trimmedChildren(true,false);
            
            dialog = XmlDialogs.loadFromPath("kern/process/resources/diaResource.xml");//$NON-NLS-1$
            if (title != null) {
                dialog.setTitle(title);
            }
                
            ComponentNode    unitIndex = dialog.findByKey("DlEinh00");
            ComponentNode    classIndex = dialog.findByKey("DlClass01");
            ComponentNode    typeIndex = dialog.findByKey("DlArt00");
            ComponentNode    certIndex = dialog.findByKey("_R013");
            
            dialog.setChildFlag("DlSkill00",resource.locked);//$NON-NLS-1$
            
            // DlCerti00 mirrors the locked flag only with right 2; without it the control is made
            // inactive.
            if (recordStore.hasRight(2)) {
                dialog.setChildFlag("DlCerti00",resource.locked);//$NON-NLS-1$
            } else {
                dialog.setChildActive("DlCerti00", false);//$NON-NLS-1$
            }
            
            // _R120 is active only for locked rows, and a locked row also puts READ_ONLY on the
            // whole dialog.
            dialog.setChildActive("_R120", resource.locked);    //$NON-NLS-1$
            if (resource.locked) {
                dialog.setAttributeByKey(ContextKeys.READ_ONLY,null);
            }
            
            // A weight that is nearly zero leaves the field at its default instead of showing a
            // formatted 0.
            if (!StringUtils.isNearlyEqual(0.0,resource.weight)) {
                dialog.setChildValue("DlCertV00",(Object)StringUtils.formatNumber(resource.weight));//$NON-NLS-1$
            }

            if (dcs != null && certIndex != null) {
                certIndex.setValues(dcs.getChildren());

                int length = dcs.childCount();

                for (int i = 0; i < length;i++) {
                    // The first priority entry whose kind equals resource.priority is preselected;
                    // with no match the control keeps its default.
                    if (resource.priority == dcs.children[i].getKind()) {
                        certIndex.setValueObject(dcs.children[i]);
                        break;
                    }
                }
            }
            
            // The three item lists become table rows through three different helpers;
            // readDialogResource reads the first cell of each row back as a ColumnSpec.
            int n = resource.getPrimaryCount();
            List res = new Vector (n);

            for (int i = 0; i < n;i++) {
                res.add(UserListHandler.toListEntry(resource.getPrimaryItem(i)));
            }
            
            dialog.findByKey("_R101").setValueOrArray(res);//$NON-NLS-1$

            n = resource.getSecondaryCount();

            res = new Vector (n);

            for (int i = 0; i < n;i++) {
                res.add(ValueListFactory.toList(resource.getSecondaryItem(i)));
            }
            
            dialog.findByKey("_R102").setValueOrArray(res);//$NON-NLS-1$

            n = resource.getTertiaryCount();
            res = new Vector (n);

            for (int i = 0; i < n;i++) {
                res.add(UserListController.toRowList(resource.getTertiaryItem(i)));
            }
            
            dialog.findByKey("_R103").setValueOrArray(res);//$NON-NLS-1$

            dialog.setChildValue("DlShort00",(Object)resource.shortText);//$NON-NLS-1$
            dialog.setChildValue("DlLongT00",(Object)resource.longText);//$NON-NLS-1$
            ComponentNode parameters = dialog.findByKey("_R004");//$NON-NLS-1$
            // applySelection fills each text's selection control from the translation data, the
            // stored text and the row's language.
            SelectionUpdater.applySelection(parameters,resource.shortTextBinaryData,resource.shortText,resource.language,recordStore);            
            parameters = dialog.findByKey("_R008");//$NON-NLS-1$
            SelectionUpdater.applySelection(parameters,resource.longTextBinaryData,resource.longText,resource.language,recordStore);            
   
            MaskForms.fillSelection(recordStore,11,false,resource.createLabelItem(),unitIndex,dialog.findByKey("_R180"),//$NON-NLS-1$
                                                   isRootResource,"DlUnit03",units);//$NON-NLS-1$
              
            // only usable classifications are offered
            n = clas == null ? 0 : clas.childCount();
            // With clas null n is 0, so an empty ChildList is passed and no class is offered.
            List list = new ArrayList(n);
            for (int i = 0; i < n;i++) {
                if (!((CaptionItem)clas.children[i]).deleted) {
                    list.add(clas.children[i]);
                }
            }
            
            MaskForms.fillSelection(recordStore,8,false,resource.createCaptionItem(),classIndex,
                        dialog.findByKey("_R181"),isRootResource,"",new ChildList(list.toArray(new Object[list.size()])));//$NON-NLS-1$
           
            MaskForms.fillSelection(recordStore,9,false,resource.createRowItem(),typeIndex,
                                                dialog.findByKey("_R182"),isRootResource,"",cats);//$NON-NLS-1$
            // The type control also keeps the unfiltered categories under ITEMS.
            typeIndex.setAttributeByKey(ContextKeys.ITEMS,cats);
            
            if (isRootResource) {
                // In root mode the type control is preselected by position max(0, column), and the
                // column info is rewritten with that index while keeping caption and sorted flag;
                // a column of -1 becomes 0.
                int idx = Math.max(0,resource.column);
                
                typeIndex.setValueObject(JobFactory.findItem(cats,idx));
                resource.setColumnInfo(idx,resource.caption,resource.sorted);
            }

            // Fields 10, 11 and 12 follow one pattern: show label, number field and _R2x2 control,
            // then either fill the choice list or, when getExtraText returns text, remove the list
            // and show that text read-only in the companion field.
            ReportSettings labels = recordStore.getSelection().context;
            String     lockedBy;
            
            if (labels.isActive2(10)) {
                
                ComponentNode defc;
                (defc = dialog.findByKey("_R200")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setAttribute(PropertyKey.label,StringUtils.toStringOrEmpty((Object)labels.getText2(10)));
                (defc = dialog.findByKey("_R201")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setStringValue(StringUtils.formatNumber(resource.scale));
                dialog.setChildAttributeFlag("_R202",PropertyKey.visible, true);//$NON-NLS-1$
        
                defc = dialog.findByKey("_R204");//$NON-NLS-1$
            
                // lockedBy holds getExtraText(10); null means the choice list is used.
                if ((lockedBy = labels.getExtraText(10)) == null) {
                    try {
                        defc = dialog.findByKey("_R203");//$NON-NLS-1$
                        MaskForms.fillSelection(recordStore,70,true,resource.createValueItem(),defc,
                                                            dialog.findByKey("_R204"),isRootResource,"DlCurre01",null);//$NON-NLS-1$

                        // An index below 1 means no value is chosen yet, so the row adopts
                        // whatever fillSelection preselected.
                        if (resource.valueIndex < 1) {
                            resource.setValueFrom(MaskForms.getSelectedItem(defc));
                        }
                    } catch (ServiceException exc) {
                        XmlDialogs.showError(parent,"DtError09",StringUtils.joinWithBr(exc.messages));
                    }    
                } else {
                    dialog.removeChild("_R203");//$NON-NLS-1$
                    defc.setStringValue(lockedBy);
                    defc.setAttributeByKey(ContextKeys.READ_ONLY,null);
                    // The read-only companion field gets its notNecessary flag cleared.
                    defc.setFlag(PropertyKey.notNecessary, false);
                }
            }
                
            if (labels.isActive2(11)) {
                ComponentNode defc;
                (defc = dialog.findByKey("_R205")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setAttribute(PropertyKey.label,StringUtils.toStringOrEmpty((Object)labels.getText2(11)));
                (defc = dialog.findByKey("_R206")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setStringValue(StringUtils.formatNumber(resource.offset));
                dialog.setChildAttributeFlag("_R207",PropertyKey.visible, true);//$NON-NLS-1$
        
                defc = dialog.findByKey("_R209");//$NON-NLS-1$
            
                if ((lockedBy = labels.getExtraText(11)) == null) {
                    try {
                        defc = dialog.findByKey("_R208");//$NON-NLS-1$
                        // Field 11 fills its list from the units loaded at the top (table 11),
                        // seeding kind the same way value is seeded for field 10.
                        MaskForms.fillSelection(recordStore,11,true,resource.createKindItem(),defc,
                                                                    dialog.findByKey("_R209"),isRootResource,"DlUnit03",units);//$NON-NLS-1$

                        if (resource.kindIndex < 1) {
                            resource.setKindFrom(MaskForms.getSelectedItem(defc));
                        }
                    } catch (ServiceException exc) {
                        XmlDialogs.showError(parent,"DtError09",StringUtils.joinWithBr(exc.messages));
                    }    
                } else {
                    dialog.removeChild("_R208");//$NON-NLS-1$
                    defc.setStringValue(lockedBy);
                    defc.setAttributeByKey(ContextKeys.READ_ONLY,null);
                    defc.setFlag(PropertyKey.notNecessary, false);
                }
            }
                
            if (labels.isActive2(12)) {
                ComponentNode defc;
                (defc = dialog.findByKey("_R210")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setAttribute(PropertyKey.label,StringUtils.toStringOrEmpty((Object)labels.getText2(12)));
                (defc = dialog.findByKey("_R211")).setFlag(PropertyKey.visible, true);//$NON-NLS-1$
                defc.setStringValue(StringUtils.formatNumber(resource.ratio));
                dialog.setChildAttributeFlag("_R212",PropertyKey.visible, true);//$NON-NLS-1$
        
                defc = dialog.findByKey("_R214");//$NON-NLS-1$
            
                if ((lockedBy = labels.getExtraText(12)) == null) {
                    try {
                        defc = dialog.findByKey("_R213");//$NON-NLS-1$
                        // Field 12 also uses the unit list, seeding the alt value when altIndex <
                        // 1.
                        MaskForms.fillSelection(recordStore,11,true,resource.createAltItem(),defc,
                                                            dialog.findByKey("_R214"),isRootResource,"DlUnit03",units);//$NON-NLS-1$

                        if (resource.altIndex < 1) {
                            resource.setAltFrom(MaskForms.getSelectedItem(defc));
                        }
                    } catch (ServiceException exc) {
                        XmlDialogs.showError(parent,"DtError09",StringUtils.joinWithBr(exc.messages));
                    }    
                } else {
                    dialog.removeChild("_R213");//$NON-NLS-1$
                    defc.setStringValue(lockedBy);
                    defc.setAttributeByKey(ContextKeys.READ_ONLY,null);
                    defc.setFlag(PropertyKey.notNecessary, false);
                }
            }
                
            // Fields 13 and 14 are text fields with their own selection controls, backed by
            // leftBorder and rightBorder translation data.
            if (labels.isActive2(13)) {
                String           lck = resource.hint;
                
                dialog.setChildAttributeFlag("_R215",PropertyKey.visible, true);//$NON-NLS-1$
                dialog.setChildAttributeFlag("_R219",PropertyKey.visible, true);//$NON-NLS-1$
                dialog.setChildAttribute("_R216",PropertyKey.label,StringUtils.toStringOrEmpty((Object)labels.getText2(13)));//$NON-NLS-1$
                dialog.setChildValue("_R219",(Object)lck);//$NON-NLS-1$
                parameters = dialog.findByKey("_R218");//$NON-NLS-1$
                SelectionUpdater.applySelection(parameters,resource.leftBorder,lck,resource.language,recordStore);            
            }
                
            if (labels.isActive2(14)) {
                String           lck = resource.footer;
                
                dialog.setChildAttributeFlag("_R220",PropertyKey.visible, true);//$NON-NLS-1$
                dialog.setChildAttributeFlag("_R224",PropertyKey.visible, true);//$NON-NLS-1$
                dialog.setChildAttribute("_R221",PropertyKey.label,StringUtils.toStringOrEmpty((Object)labels.getText2(14)));//$NON-NLS-1$
                dialog.setChildValue("_R224",(Object)lck);//$NON-NLS-1$
                parameters = dialog.findByKey("_R223");//$NON-NLS-1$
                SelectionUpdater.applySelection(parameters,resource.rightBorder,lck,resource.language,recordStore);            
            }
                        
            // When depth > 0, _R104 shows the tooltip and carries the depth as keyFigureId;
            // focusable rows get background and foreground "FF0000", other rows an empty
            // background.
            if (resource.depth > 0) {
                ComponentNode icon = dialog.findByKey("_R104");//$NON-NLS-1$
                
                icon.setStringValue(resource.tooltip);
                icon.setAttributeByKey(ParamKey.keyFigureId,ExceptionFactory.getInstance().box(resource.depth));
                icon.setAttribute(PropertyKey.background,resource.focusable ? "FF0000" : ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (resource.focusable) {
                    icon.setAttribute(PropertyKey.foreground,"FF0000"); //$NON-NLS-1$
                }
            }
            
            JobFactory.clearTable(dialog.findByKey("_R230"));
            // The attribute table is cleared and then written from the row between _R226 and
            // _R230; readDialogResource reads back the same key range.
            JobFactory.writeAttributes(dialog,resource,"_R226",null,"_R227","_R230",isRootResource);  //$NON-NLS-1$

            int al;
            // Each marker becomes a table row built by RowBuilder. COLUMN_VALUES holds three
            // lists: list 0 the document ids, lists 1 and 2 cells 1 and 2 of each built row. E.g.
            // two markers give three lists of two entries each, so each built row needs at least
            // three cells.
            if ((al = resource.getMarkerCount()) > 0) {
                ComponentNode col = dialog.findByKey("_PD010");//$NON-NLS-1$
                List rows = new Vector ();
                for (int j = 0; j < al;j++) {
                    ActivityDocument binding = resource.getMarker(j);
                    rows.add(RowBuilder.buildRow(binding,recordStore,false));
                }
                col.setValueOrArray(rows);
                List[] cols = { new ArrayList(),new ArrayList(),new ArrayList()};

                for (int j = 0; j < al;j++) {
                    cols[0].add(resource.getMarker(j).documentId);
                }

                for (int i = 1; i < cols.length;i++) {
                    for (int j = 0; j < al;j++) {
                        cols[i].add(((List)rows.get(j)).get(i));
                    }
                }

                col.setAttributeByKey(TableKey.COLUMN_VALUES, cols);
            }
                
            // The full layout is kept only in root mode with the value-1 bit of status code 1
            // clear; e.g. status 2 keeps it and status 3 strips sections and uses the buttons from
            // butOk.xml.
            if (isRootResource && (recordStore.getStatusCode(1) & 1) == 0) {
                JobFactory.adaptDialog(dialog,resource.locked);
            } else {
                dialog.findByKey("_R000").setVisible(false);
                dialog.setChildState("DlSkill00", false);
                dialog.findByKey("_R010").setVisible(false);
                dialog.removeChild("_R011");
                dialog.removeChild("_R012");
                dialog.removeChild("_R014");
                dialog.removeChild("_DL001");
                dialog.setButtonsText("kern/resources/butOk.xml");       //$NON-NLS-1$
            }
            
            // This must happen before handleEvent, because readDialogResource takes the row from
            // this attribute.
            dialog.setAttributeByKey(ContextKeys.OBJECT,resource);

            if (view == null ) {
                // a confirmed dialog is disposed; rejected input opens the dialog again
                boolean ok;

                // handleEvent returning 1 counts as confirmation. If readDialogResource then
                // rejects the input, a fresh dialog is opened on the same row and its outcome
                // decides ok. A true ok destroys this dialog and returns null, which
                // runResourceDialog reads as success; a false ok returns the dialog for
                // runResourceDialog to destroy.
                if ((ok = dialog.handleEvent(parent,null) == 1)
                    && readDialogResource(dialog,parent,recordStore,true) == null) {    
                    ok = runResourceDialog(resource,isRootResource,title,parent,
                                           recordStore,null,lock,dbCacheLock);
                }
                if (ok) {
                    dialog.destroy();
                    dialog = null;
                }
            } else {
                // In the embedded case, ROOT_MODE, LOCK, CACHE_LOCK and VIEW are stored so that
                // duplicate can rebuild the mask with the same settings. DbCreat00 is active only
                // with a lock and M2Save00 only without one.
                ComponentNode mainDialog;
            
                if ((mainDialog = dialog.findByKey("_R000")) != null) {
                    mainDialog.setAttribute(PropertyKey.foreground,"333333"); //$NON-NLS-1$
                    mainDialog.setAttribute(PropertyKey.font,"Arial;0;12"); //$NON-NLS-1$
                }
                
                if ((mainDialog = dialog.findByKey("_R010")) != null) {
                    mainDialog.setAttribute(PropertyKey.foreground,"333333"); //$NON-NLS-1$
                    mainDialog.setAttribute(PropertyKey.font,"Arial;0;12"); //$NON-NLS-1$
                }
                
                dialog.setChildAttribute("_R121",PropertyKey.layout,"Y_AXIS");
                
                if ((mainDialog = dialog.findByKey("_DL001")) != null) {
                    mainDialog.setAttribute(PropertyKey.border,null);
                    mainDialog.setAttribute(PropertyKey.emptyBorderInsets,null);
                    
                }
                dialog.setAttributeByKey(ContextKeys.ROOT_MODE,isRootResource);
                dialog.setAttributeByKey(ContextKeys.LOCK,lock);
                dialog.setAttributeByKey(ContextKeys.CACHE_LOCK,dbCacheLock);
                dialog.setAttributeByKey(ContextKeys.VIEW,view);
                dialog.setAttribute(PropertyKey.title,"DtResso00");//$NON-NLS-1$
                dialog.setAttribute(PropertyKey.label,resource.shortText);
                dialog.setChildAttribute("_R300",PropertyKey.visible,null);//$NON-NLS-1$
                dialog.setChildFlags("DbOk00", !isRootResource,  !isRootResource);//$NON-NLS-1$
                dialog.setChildActive("DlEnd00",isRootResource);
                dialog.setChildActive("DbCreat00",isRootResource && lock != null); //$NON-NLS-1$
                dialog.setChildActive("M2Save00",isRootResource && lock == null); //$NON-NLS-1$
                
                // After relayout in root mode, unit, class and type lose their notNecessary flag,
                // and each optional choice list that was kept is activated.
                if (isRootResource) {
                    dialog.relayout();
                    unitIndex.setFlag(PropertyKey.notNecessary, false);
                    classIndex.setFlag(PropertyKey.notNecessary, false);
                    typeIndex.setFlag(PropertyKey.notNecessary, false);
                    if (labels.isActive2(10)) {
                        if (labels.getExtraText(10) == null) {
                            dialog.setChildActive("_R203", true);
                        }
                    }
                    if (labels.isActive2(11)) {
                        if (labels.getExtraText(11) == null) {
                            dialog.setChildActive("_R208", true);
                        }
                    }
                    if (labels.isActive2(12)) {
                        if (labels.getExtraText(12) == null) {
                            dialog.setChildActive("_R213", true);
                        }
                    } 
                }
            }
        }

        return dialog;
    }
    

    /**
     * Returns true for a null mask. Otherwise validateTree runs first, and only a valid tree goes
     * on to ResourceValidator.dispatch(1, mask), whose session is cleared after the call. On
     * failure, the control named by the invalidKey attribute has hide called on it and DtError00
     * is shown.
     */
    public final boolean validateResource(ComponentNode mask) {
        boolean   result = true;

        if (mask != null) {
            result = mask.validateTree();
                
            if (result) {
                ResourceValidator validator = new ResourceValidator(processContext);

                result = validator.dispatch(1,mask);
                validator.session = null;
            } else {
                ComponentNode index;
                     
                if ((index = mask.findByKey(mask.getAttribute(PropertyKey.invalidKey))) != null) {
                    index.hide();
                }
                    
                XmlDialogs.showError(mask,"DtError00",Resources.getString("DlCheck00"));
            }
        }

        return result;
    }

    
    /**
     * Only column 0 with a ReportSettings object and a non-null replacement rebuilds the mask
     * through duplicate; every other case returns replacement unchanged.
     */
    public final ComponentNode resolve(Persistable object,int column,ComponentNode replacement) {
        ComponentNode value = replacement;
    
        if (column == 0 && replacement != null) {
            if (object instanceof ReportSettings) {
                value = duplicate(replacement);
            }                            
        }
        
        return value;
    }

    
    /**
     * Rebuilds an embedded resource mask that keeps the user's unsaved input. A copy of the row is
     * taken before reading; readDialogResource then writes the input into the row without checks,
     * and a new dialog is built from it with the old root mode, the old key as title, the old
     * locks and this view. The pre-read copy goes onto the new dialog as OBJECT, so accepts later
     * finds the carried-over input different from the stored state.
     */
    public final ComponentNode duplicate(ComponentNode orgDialog) {
        ComponentNode value = orgDialog;
        
        if (orgDialog != null) {
            TableRow     srcLabel = ((TableRow)orgDialog.getAttributeByKey(ContextKeys.OBJECT)).copy();

            orgDialog.validateTree();
            TableRow dupLabel = readDialogResource(orgDialog,orgDialog,processContext,false);
    
            try {
                boolean root  = StringUtils.toBoolean(orgDialog.getAttributeByKey(ContextKeys.ROOT_MODE));
                String         title = orgDialog.getKey();
                value = buildResourceDialog ( dupLabel,root, title,
                                        viewContext.getProject(), processContext,this,
                                        (LockRequest)orgDialog.getAttributeByKey(ContextKeys.LOCK),
                                        (LockRequest)orgDialog.getAttributeByKey(ContextKeys.CACHE_LOCK));
            } catch (ServiceException exc) {
                super.showError("DtError09",exc);
            }

            value.setAttributeByKey(ContextKeys.OBJECT,srcLabel);
         }
         
         return value;
    }


    public final boolean accepts(ComponentNode mask) {
        // Only root-mode masks whose OBJECT is a TableRow are checked; every other mask is
        // accepted at once.
        boolean     result = true,
                    changed = false;

        Object               orgLabel = (mask == null || ( ! StringUtils.toBoolean(mask.getAttributeByKey(ContextKeys.ROOT_MODE)))) ? null : mask.getAttributeByKey(ContextKeys.OBJECT);
        TableRow    newLabel  = null;
        ComponentNode         shortText = (orgLabel instanceof TableRow) ? mask.findByKey("DlShort00") : null;//$NON-NLS-1$

        if (shortText != null) {
            // The short text skips validation here, so a blank name does not fail
            // validateResource; it is checked after the save prompt instead, which switches to
            // page 1.
            shortText.setFlag(PropertyKey.skipValidation, true);
        }
        if (orgLabel instanceof TableRow && validateResource(mask)) {
            // readDialogResource changes the OBJECT row in place, so the copy taken first is the
            // baseline for isSameAs and is put back on the mask. The mask thus keeps the last
            // saved state until a save succeeds.
            TableRow oldLabel = ((TableRow)orgLabel).copy();
            
            newLabel = readDialogResource(mask,viewContext.getProject(),processContext,false);

            if (newLabel == null) {
                result = false;
            } else {
                changed = ! newLabel.isSameAs(oldLabel);
            }
            mask.setAttributeByKey(ContextKeys.OBJECT,oldLabel);

            if (shortText != null) {
                shortText.setAttribute(PropertyKey.skipValidation,null);
            }
        }

        if (changed) {
            // Answer 2 leads to the save path with its checks, answer 3 accepts without saving,
            // and any other answer refuses.
            switch (XmlDialogs.askYesNoCancel(mask,"DtInfo00",Resources.getString("DlSaveC04"),true)) {//$NON-NLS-1$
                case 2: if (shortText != null && StringUtils.isBlank(StringUtils.toStringOrEmpty(shortText.getValue()))) { 
                            mask.setIndex(1);
                            result = false;
                        } else if (newLabel.checked) {
                            XmlDialogs.showInformation(mask,"DtInfo00",Resources.getString("DlTypeD00"));
                            result = false;
                    } else if (newLabel.sorted) {
                            XmlDialogs.showInformation(mask,"DtInfo00",Resources.getString("DlKateD00"));
                            result = false;
                    } else if (newLabel.enabled) {
                        XmlDialogs.showInformation(mask,"DtInfo00",Resources.getString("DlUnitD00"));
                        result = false;
                    } else {
                            boolean insert = newLabel.id < 0;

                            try {
                                // replaceRecord returns the stored id, and onNodeChanged gets 2
                                // for an insert (id < 0) and 0 for an update, which either adds a
                                // tree node or retitles the existing one.
                                newLabel.id = StringUtils.toInt(processContext.replaceRecord(10,newLabel).firstValue());
                                onNodeChanged(newLabel,insert ? 2 : 0);
                            } catch (ServiceException exc) {
                                super.handleError(exc);
                                result = false;
                        }
                    }
                    break;
                case 3:
                    break;
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    
    /**
     * Runs menu commands for groups and resources; unknown commands go to the superclass, whose
     * result is returned. Opening is editable only with the value-2 bit of the view flags, and
     * delete commands for groups and resources both use deleteSelected.
     */
    public final boolean handleAction ( String command ) {
        boolean     result = true;

        if ("M2ResGr00".equals(command)) {    
            super.addGroup(command, (byte)34);            
        } else if ("M2ResGr01".equals(command)) { //$NON-NLS-1$    
            openSelected((getViewFlags() & 2) != 0,false);
        } else if ("M2ResGr02".equals(command)) { //$NON-NLS-1$    
            super.deleteSelected();
        } else if ("M2Resou00".equals(command)) { //$NON-NLS-1$
            MenuTreeNode          node = super.getSelectedNode();

            // Creating needs the change right, a selected node of kind 0 or 34, and a node that is
            // not busy; failed conditions are only logged.
            if ((getViewFlags() & 2) == 0) {
                Logger2.getInstance().logMessage("wants to add a resource, but don't have the right for",4);//$NON-NLS-1$
            } else if (node == null || (node.kind !=0 && node.kind != 34)) {
                Logger2.getInstance().logMessage("not a valid node to create a resource",4);//$NON-NLS-1$
            } else if ( ! super.isNodeBusy(node)) {        
                ProcessSettings     settings;
                // Without a tree frame the dialog is modal: createResource gets no view and
                // returns the confirmed row, which is saved and inserted here. With a tree frame
                // the mask goes to the view and nothing is saved in this branch.
                boolean           beforeSave = !(settings = viewContext.focusTemplateBar()).useTreeFrame;
                TableRow resource   = createResource(node,null,viewContext.getProject(),lock,processContext,beforeSave ? null : this);
    
                // The busy check is repeated after the dialog closes, before the row is stored and
                // a node of kind 36 (locked) or 15 is inserted.
                if (resource != null && ! super.isNodeBusy(node)) {
                    try {
                        resource.id = StringUtils.toInt(processContext.replaceRecord(10,resource).firstValue());
                        String nameInRootNode = buildNodeName(resource);
                        MenuTreeNode newNode = super.insertNode(node,nameInRootNode,null,resource.id,resource.locked ? (byte)36 : (byte)15);
                        newNode.data = resource.label;
                    } catch (ServiceException exc) {
                        super.handleError(exc);
                    }
                }
                if (beforeSave) {
                    super.finishEdit();
                    super.finishUpdate();
                }
            }
        } else if ("M2Resou01".equals(command)) { //$NON-NLS-1$ 
            openSelected((getViewFlags() & 2) != 0,false);
        } else if ("M2Resou02".equals(command)) { //$NON-NLS-1$    
            super.deleteSelected();
        } else if ("M3Where00".equals(command)) { //$NON-NLS-1$
            // Both where-used commands call showUsage with a different dependency table and
            // element kind.
            showUsage(38, ValueType.KIND_A);
        } else if ("M3Where03".equals(command)) { //$NON-NLS-1$
            showUsage(65, ValueType.KIND_B);
        } else if ("DlProRe00".equals(command)) { //$NON-NLS-1$
            MenuTreeNode    locNode;

            if ((locNode = super.getSelectedNode()) != null) {
                try {
                    ChildList usage;
                    // Usage rows come from table 62, keyed by the tree key and the node id; a null
                    // result counts as zero and leads to the DlResou02 message.
                    int     al = (usage = processContext.getValues(62,new String[] {super.getTreeKey(),String.valueOf(locNode.id)})) == null
                               ? 0 : usage.childCount();

                    if (al > 0) {
                        TableRow   res;
                        String                   orgName = (res = (TableRow)processContext.getRecord(10,locNode.id)).label;
                        ComponentNode             mask = XmlDialogs.loadFromPath("kern/process/resources/diaResourceUsage.xml");//$NON-NLS-1$

                        mask.setChildValue("_RU010",(Object)locNode.toString());//$NON-NLS-1$
                        mask.setChildValue("_RU011",(Object)orgName);//$NON-NLS-1$

                        List inList  = new Vector(),
                                  outList = new Vector();

                        // Only TreeNodeDescriptor entries are listed: expanded ones go to the
                        // output table and the others to the input table.
                        for (int i = 0; i < al;i++) {
                            if (usage.children[i] instanceof TreeNodeDescriptor) {
                                if (((TreeNodeDescriptor)usage.children[i]).expanded) {
                                    outList.add(((TreeNodeDescriptor)usage.children[i]).getRowData(null,true));
                                } else {
                                    inList.add(((TreeNodeDescriptor)usage.children[i]).getRowData(null,false));
                                }
                            }
                        }

                        mask.findByKey("DlInput06").setValueOrArray(inList);//$NON-NLS-1$
                        mask.findByKey("DlOutpu00").setValueOrArray(outList);//$NON-NLS-1$
                        mask.handleEvent(viewContext.getProject(),null);
                        mask.destroy();
                        super.finishUpdate();
                    } else {
                        XmlDialogs.showInformation(viewContext.getProject(),"DtInfo00",Resources.getString("DlResou02"));//$NON-NLS-1$
                    }
                } catch (ServiceException exc) {
                    XmlDialogs.showError(viewContext.getProject(),"DtError09",StringUtils.joinWithBr(exc.messages));//$NON-NLS-1$
                }
            }
        } else if ("M2MaHis00".equals(command)) { //$NON-NLS-1$    
            // Mail history needs a non-zero status code 15; it opens an element built from the
            // selected node's table 10 row.
            if (processContext.getStatusCode(15) == 0) {
                Logger2.getInstance().logMessage("no rights for viewing the mail-history" , 4);//$NON-NLS-1$
            } else {
                try {
                    MenuTreeNode          rm;

                    viewContext.addElement(command,processContext.getRow((rm = super.getSelectedNode()).id,10),
                                                                            null,ValueType.KIND_G,false,null);
                } catch (ServiceException exc) {
                    super.reportError(exc);
                }
            } 
        } else {
            result = super.handleAction(command);
        } 

        return result;
    }

    
    /**
     * Updates the tree after a resource row is stored; it does nothing unless object is a TableRow
     * and a root exists. Step 2 inserts a new node under the group whose id equals resource.width,
     * or under the root when they match. Step 0 finds the node by object.getKind() among kinds 15
     * and 36 and refreshes its kind and title; other steps are ignored.
     */
    public final void onNodeChanged ( Persistable object, int workStepIdx ) {
        MenuTreeNode   root,
                    node;
        
        if ((root = ((object instanceof TableRow) ? super.getRootNode() : null)) != null) {
            if (workStepIdx == 2) {
                TableRow resource = (TableRow)object;
                node = resource.width == root.id ? root : root.findById(resource.width,new byte[]{34});
                String nameInRootNode = buildNodeName(resource);
                node = super.insertNode(node,nameInRootNode,null,resource.id,resource.locked ? (byte)36 : (byte)15);
                node.data = resource.label;
            } else if (workStepIdx == 0) {
                TableRow resource = (TableRow)object;
                if ((node = root.findById(object.getKind(),new byte[]{15, 36})) != null) {
                    node.kind = (byte)(resource.locked ? 36 : 15);
                    super.setNodeTitle(node,buildNodeName(resource),true);
                }
            }
        }
    }
    
    
    public final String getViewId() {
        return "M2View15";
    }


    public final String getViewName() {
        return "ResourceManager";
    }

    
    public final byte getViewFlags() {
        // The view flags are status code 1 itself; the value-2 bit is the change right tested
        // throughout this class.
        return processContext.getStatusCode(1);
    }


    public final byte[] getAllowedTypes() {
        return new byte[]{15, 36};
    }


    public final boolean isSupported(ValueType table) {
        return ValueType.KIND_K.equals(table);
    }


    /**
     * Looks up a resource node by jd among kinds 15 and 36, selects it and opens it, editable only
     * when setSelected is true and the change right is present. Returns whether the node was
     * found.
     */
    public final boolean selectNodeById(int jd, int nodeDBId, boolean setSelected) {
        MenuTreeNode   node;

        if ((node = super.getRootNode().findById(jd,new byte[]{15, 36})) != null) {
            super.selectNode(node,true);
            openSelected(setSelected && (getViewFlags() & 2) != 0,false);
        }

        
        return (node != null);
    }


    /**
     * Opens the selected resource, or the selected group through openGroup with table 72. An open
     * panel with the same root mode only gets focus, while a different mode brings its frame
     * forward and still opens a new mask. The record is fetched with the session lock only in edit
     * mode; a returned user means it is locked elsewhere, and the dialog then opens read-only. A
     * confirmed modal edit is saved and the node kind and title refreshed. In modal mode the lock
     * is released afterwards.
     */
    public final void openSelected(boolean showLnR,boolean showMask) {
        MenuTreeNode node;

        if ((node = super.getSelectedNode()) != null && isResource(node.kind)) {
            boolean maskIsVisible = ! super.isNodeBusy(node);
            ProcessSettings settings;
            boolean modal = !(settings = viewContext.focusTemplateBar()).useTreeFrame;

            // an already open mask is reused instead of opening a second one
            if (maskIsVisible && ! modal) {
                DocumentPanel         view;

                // The open panel is found by table 10 and the node id, and its ROOT_MODE is
                // compared with the requested mode.
                if ((view = viewContext.getCellAt(10,node.id)) != null) {
                    if (StringUtils.toBoolean(view.document.getAttributeByKey(ContextKeys.ROOT_MODE)) == showLnR) {
                        view.requestWindowFocus();
                        maskIsVisible = false;
                    } else {
                        viewContext.showFrame(view,true);
                    }
                }
            }
            if (maskIsVisible) { 
                TableRow   resource = null;
                LockRequest            selectedLock = showLnR? processContext.getSession() : null;

                try {
                    Result stream = processContext.update(10,node.id,selectedLock);

                    if (stream.user!=null) {
                        XmlDialogs.showInformation(viewContext.getProject(),"DtInfo00",Resources.getStringOrDefault("DlLockR00",stream.user));
                        // After the lock message the dialog opens read-only, but selectedLock
                        // stays as requested and is still passed on and released in modal mode.
                        showLnR = false;
                    }
                    
                    resource = (TableRow)stream.data;
                } catch (ServiceException exc) {
                    super.reportError(exc);
                }

                if (resource!=null && runResourceDialog(resource,showLnR,showLnR ? "DtResou00" : "DtResou01",
                                                  viewContext.getProject(), processContext, modal? null : this, null, selectedLock)) {
                    try {
                        processContext.replaceRecord(10,resource);
                        node.kind = (byte)(resource.locked ? 36 : 15);
                        super.setNodeTitle(node,buildNodeName(resource),true);
                    } catch (ServiceException exc) {
                        super.handleError(exc);
                    }
                }

                if (modal) {
                    if (selectedLock != null) {
                        selectedLock.release();
                    }
                    super.finishUpdate();
                }
            }
        } else {
           super.openGroup(showLnR, showLnR ? "DtResGr00" : "DtResGr01", 72);
        }

    }


    public final void onRefresh() {
        
    } 


    /**
     * Only for a group of kind 34 with children, the count of leading kind-34 children is
     * returned, so new groups go after existing groups; e.g. kinds 34, 34, 15, 34 give 2. Every
     * other case gives -1.
     */
    protected final int getInsertIndex(MenuTreeNode category, byte type ) {
        int index=-1;

        if (category != null && category.getChildCount() > 0 && type == 34) {
            // counts the leading children of the same type
            index = 0;
            for (int i = 0; i < category.getChildCount();i++) {
                MenuTreeNode child = (MenuTreeNode)category.getChildAt(i);

                if (child.kind == type) {
                    index++;
                } else {
                    break;
                }
            }
        }

        return index;
    }


    /**
     * Resource rows are stored in table 10 and groups in table 72, the same table used by
     * createGroup and openGroup.
     */
    protected final int getStoreTable(byte type) {
        int childType;

        if (isResource(type)) {
            childType = 10;
        } else {
            childType = 72;
        }

        return childType;
    }


    /**
     * A null node gives an empty message. For a resource, indexOf on table 10 above 0 chooses
     * DlDelRe02, otherwise DlDelRe01; groups use DlDelGr02. Each message is filled with the node's
     * text.
     */
    protected final String getDeleteMessage(MenuTreeNode selectedNode) throws ServiceException {
        String          message = "";

        if (selectedNode == null ) {
            
        } else if (isResource(selectedNode.kind)) {
            boolean result = processContext.indexOf(10,selectedNode.id,-1) > 0;

            message = Resources.getStringOrDefault(result ? "DlDelRe02" : "DlDelRe01",selectedNode.toString());//$NON-NLS-1$
        } else {
            message = Resources.getStringOrDefault("DlDelGr02",selectedNode.toString());//$NON-NLS-1$
        }

        return message;
    }


    /**
     * Resources lock in table 10 and groups in table 76, the same table createResource uses to
     * lock a group.
     */
    protected final int getLockTable(byte type) {
        int childType;

        if (isResource(type)) {
            childType = 10;
        } else {
            childType = 76;
        }

        return childType;
    }


    protected final byte getGroupType() {
        return 34;
    }


    protected final int getTreeTable() {
        return 69;
    }


    protected final String getMenuPath() {
        return "kern/process/resources/menus/mnuResource.xml";
    }


    /**
     * A group of kind 34 is stored directly as an IndexedEntry in table 72 with the tree key,
     * name, types, position and both translation sets, and its id is parsed from the first
     * returned value. Other types go to the superclass.
     */
    protected final int createGroup(byte type,String name,String types,TranslationSet shortName,
                                            TranslationSet longName,int position) throws ServiceException {

        int newId;
        if (type == 34) {
            LocalizedEntity     jd = new IndexedEntry(-1,super.getTreeKey(),name,
                                            types,false,false,position);

            jd.shortTextBinaryData = shortName;
            jd.longTextBinaryData = longName;
            newId = StringUtils.toInt(processContext.replaceRecord(72,jd).firstValue());
        } else {
            newId = super.createGroup(type,name,types,shortName,longName,position);
        }

        return newId;
    }


    protected final boolean canModify(byte type,boolean createNew) {
        // Resources can always be modified; a group of kind 34 only when not being created, and
        // other kinds never. E.g. (34, true) gives false and (15, true) gives true.
        if ( ! isResource(type) && (createNew ||  type != 34)) {
            return false;
        }
        return true;
    }


    protected final boolean canDrop(byte parent,byte child) {
        boolean result;

        // Under a group or a resource, only groups (34) and kind-0 nodes may be dropped; under any
        // other parent nothing may be dropped.
        if (parent == 34 || isResource(parent)) {
            result = (child == 34) || (child == 0);
        } else {
            result = false;
        }

        return result;
    }


    protected final Result loadTree(LockRequest intendedLock) throws ServiceException {
        // Tree query 69 gets showResourceInfo; a TypedLabel result is turned into a MenuTreeNode
        // by KeyFigureDialog, and any other result passes through unchanged.
        Result stream = processContext.execute(69,1,intendedLock,showResourceInfo,false,false,false);

        if (stream.data instanceof TypedLabel) {
            MenuTreeNode treeModel = new KeyFigureDialog().buildNode(null,(TypedLabel)stream.data);

            stream.data = treeModel;
        }

        return stream;
    }


    /**
     * Returns false for a null registry and otherwise sets each menu entry from the selected
     * node's kind and the change right. The separators _R000, _R001 and _R002 are shown only when
     * some section before them and the section after them are visible, and the running flag then
     * becomes "anything shown so far". E.g. nothing selected with the change right: undo hidden,
     * so _R000 is hidden, but the group entries count as shown and the resource entries show, so
     * _R001 is shown.
     */
    protected final boolean updateMenuState(ComponentRegistry resourceLabel) {
        boolean   result = (resourceLabel != null);

        if (result) {
            MenuTreeNode  root = super.getSelectedNode();
            byte    type = root == null ? (byte)-1 : root.kind;
            boolean canChange = (getViewFlags() & 2) != 0;
            boolean rootSelected = isResource(type);
            boolean rgSelected = (type == 34);
            boolean nullSelected = (type == 0);
            boolean showHist = rootSelected && processContext.getStatusCode(0) > 0;
            boolean showUndo = resourceLabel.isShown("M2Undo00");
            boolean showResGr = canChange && (nullSelected || rgSelected);

            resourceLabel.setEnabledAndVisible("M2ResGr00",showResGr);
            resourceLabel.setEnabledAndVisible("M2ResGr01",rgSelected);
            resourceLabel.setEnabledVisible("M2ResGr02",canChange && rgSelected && super.canDeleteGroup(root),canChange && rgSelected);

            boolean showGroup = showResGr || rgSelected;
            boolean showCut = showUndo && showGroup;

            resourceLabel.setEnabledAndVisible("_R000",showCut);

            boolean showSep = showCut ? showGroup : (showUndo || showGroup);

            resourceLabel.setEnabledAndVisible("M2Resou00",showResGr);
            resourceLabel.setEnabledAndVisible("M2Resou01",rootSelected);
            resourceLabel.setEnabledAndVisible("M2Resou02",canChange && rootSelected);

            boolean showResou = showResGr || rootSelected;
            boolean showPaste = showSep && showResou;

            resourceLabel.setEnabledAndVisible("_R001",showPaste);

            showPaste = showPaste ? showResou : (showSep || showResou);

            boolean showDel =  super.applyMenuState(resourceLabel);
            boolean showGrDel = showPaste && showDel;
            
            resourceLabel.setEnabledAndVisible("_R002",showGrDel);

            showDel = showGrDel ? showDel : (showPaste || showDel);
            resourceLabel.setEnabledAndVisible("M2Used01",showHist);//$NON-NLS-1$
            resourceLabel.setEnabledAndVisible("M3Where00",showHist);//$NON-NLS-1$
            resourceLabel.setEnabledAndVisible("M3Where03",showHist);//$NON-NLS-1$
            // Mail history is offered only for locked resources (kind 36), when confirm(false,
            // false) succeeds and status code 15 is above 0.
            resourceLabel.setEnabledAndVisible("M2MaHis00",rootSelected && type == 36
                                        && processContext.confirm(false,false) && processContext.getStatusCode(15) > 0);
            resourceLabel.setEnabledAndVisible("DlProRe00",rootSelected);
            resourceLabel.setEnabledAndVisible("_R003",showDel);
            resourceLabel.setEnabledAndVisible("_R004",true);
        }

        return result;
    }

    
    /**
     * Returns null for a missing row or a blank short text. Otherwise it returns the short text,
     * followed by " (caption, tag)" when showResourceInfo is on and the tag is not blank; e.g.
     * short text "Crane", caption "Heavy" and tag "T1" give "Crane (Heavy, T1)".
     */
    private String buildNodeName(TableRow resource) {
        String dispName = resource==null?null:resource.shortText;
        
        if (StringUtils.isBlank(dispName)) {
            dispName = null;
        } else {
            StringBuffer nameInRootNodeBuf = new StringBuffer().append(dispName);
            
            if (showResourceInfo && ! StringUtils.isBlank(resource.tag)) {
                nameInRootNodeBuf.append(" (").append(StringUtils.toStringOrEmpty((Object)resource.caption)).append(", ").append(resource.tag).append(')');
            }
            dispName = nameInRootNodeBuf.toString();
        }
        
        return dispName;
    }
    
    
    /**
     * Kinds 15 and 36 are resources; nodes get 36 when the row is locked and 15 otherwise.
     */
    static private boolean isResource(byte nodeType) {
        return (nodeType == 15 || nodeType == 36); 
    }
    
    /**
     * Runs only for a selected resource node. It shows a wait status, loads the record range of
     * table 10 for the node through the given dependency table, filters it, and opens it as a
     * KrUsage01 element titled with the node text. On failure the status is reset before the error
     * is reported.
     */
    private void showUsage(int dependencies, ValueType whereUsed) {
        MenuTreeNode node;

        if ((node = super.getSelectedNode()) != null && isResource(node.kind)) {
            viewContext.showWaitStatus((DialogWindow)null,""); //$NON-NLS-1$

            try {
                viewContext.addElement("KrUsage01",processContext.applyFilter(processContext.getRecordRange(10,node.id,dependencies)),
                                 null,whereUsed,true,node.toString());
            } catch (ServiceException exc) {
                viewContext.setStatus((DialogWindow)null,"");//$NON-NLS-1$
                super.reportError(exc);
            }
        }
    }
}
