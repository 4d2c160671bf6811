/*
 * Shows a tree of process groups and processes and acts on them: creating, copying, pasting,
 * importing, exporting, deleting and releasing processes, and editing the process document in a
 * form beside the tree. Menu actions reach handleAction, which dispatches on the action name to
 * helpers that read the selected node, call the session in processContext and update the tree
 * through inherited DocumentEditPage methods. Four visibility flags loaded from Settings decide
 * how the tree is fetched (loadTree, searchWithOptions) and filtered (buildRoot, markChildren,
 * pruneTree). Copy and paste share copiedProcess and copiedInfo: copyProcess or copyNode fills
 * them, and insertProcess stores them as a new document and then clears them. Document data goes
 * into the form through applyDocument and comes back out through readDocument, and setForm saves
 * the result.
 */
package unnamed;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * a view with a tree on the left-hand side, offering functionalities for management of processes.
 */
public final class ProcessTreeView extends DocumentEditPage {
    /** indicates if archived nodes should be shown */
    private boolean archivedVisible;
    /** indicates if activity nodes should be shown */
    private boolean activityVisible;
    /** indicates if numbers should be shown in the tree */
    private boolean numberVisible;
    /** indicates if the reference-structure should be shown */
    private boolean referenceVisible;
    /** handle to the parent view, if existent */
    private DocumentEditPage parentView;
    /** document of the copied process, used for creation of new documents */
    private Document2 copiedInfo = null;
    /** the copied process */
    private Process copiedProcess = null;

    /**
     * The third super argument is true when bit 2 of status code 0 is set. getViewFlags reads the
     * same status code, and the rest of the view tests bit 2 of it as the modify right.
     * updateVisibility(false) only loads the four flags: with notifyChanges false the notify
     * variable stays false, so no refresh is triggered from inside the constructor.
     */
    public ProcessTreeView( final FieldEditor fe, final DocumentEditPage ownerPanel, final AppContext oisPanel ) {
        super( fe, oisPanel, ( oisPanel.getStrings().getStatusCode( 0 ) & 2 ) > 0 );
        this.parentView = ownerPanel;
        this.updateVisibility( false );
        // Cutting (M2Proce12) or dragging a process copies it; the copy is pasted (M2Proce13) or
        // dropped into a group or process.
        tree.setDropHandler( new TreeNodeAcceptor() {
            // Only a MenuTreeNode of a process kind is accepted, and only with the modify bit set.
            // For a cut, the process is also copied at once through copyNode with a null title, so
            // no confirmation is asked. If that copy fails, the node is refused.
            public boolean acceptNode( final javax.swing.tree.TreeNode node, final boolean cut ) {
                final MenuTreeNode process = ( node instanceof MenuTreeNode ) ? (MenuTreeNode)node : null;
                final boolean movable = ( process != null ) && isProcessKind( process.kind ) && ( ( getViewFlags() & 2 ) > 0 );
                return movable && ( !cut || copyNode( process, null ) );
            }

            // canDrop is given the dragged node's kind first and the parent's kind second. The
            // dragged kind is already known to be a process kind, so canDrop's second branch
            // applies and the move is accepted when the parent kind is 1, 0 or a process kind. For
            // example, a kind-2 node over a kind-1 group gives canDrop(2, 1), which is true.
            public boolean acceptMove( final javax.swing.tree.TreeNode node, final javax.swing.tree.TreeNode parent, final boolean staging ) {
                return ( node instanceof MenuTreeNode ) && ( parent instanceof MenuTreeNode ) && isProcessKind( ( (MenuTreeNode)node ).kind )
                        && canDrop( ( (MenuTreeNode)node ).kind, ( (MenuTreeNode)parent ).kind );
            }

            // The node's title is passed so copyProcess asks before copying. Because of the
            // short-circuit &&, a declined or failed copy inserts nothing; otherwise insertChildAt
            // pastes at the drop index with insert set to true. The casts throw ClassCastException
            // for nodes that are not MenuTreeNode.
            public boolean acceptDrop( final javax.swing.tree.TreeNode node, final int from, final javax.swing.tree.TreeNode parent, final int index,
                    final boolean staging ) {
                return copyNode( (MenuTreeNode)node, node.toString() ) && insertChildAt( (MenuTreeNode)parent, index );
            }
        } );
    }

    /** Copies the process of the node (its latest version); a title asks first. */
    private boolean copyNode( final MenuTreeNode process, final String title ) {
        try {
            // Version -1 is the value this class passes wherever the latest version is meant. A
            // ServiceException from this lookup rejects the node before any copy is tried.
            final Document2 doc = (Document2)processContext.search( process.id, -1, true, null ).data;
            final boolean copied = copyProcess( process.id, title );
            // the process read from the server does not carry its document
            if( copied && ( this.copiedInfo == null ) ) {
                // copyProcess sets copiedInfo from the loaded process's resource, so it is only
                // null here when that resource was null. In that case the document read above
                // takes its place, which insertProcess needs before it will paste.
                this.copiedInfo = doc;
            }
            return copied;
        } catch( final ServiceException ex ) {
            // The error is reported and the node refused. copyProcess reports its own load errors
            // and returns false itself, so only the lookup above ends up here.
            super.handleError( ex );
            return false;
        }
    }

    /**
     * create and fill a process-document, either using a popup-dialog or the given view
     * @return   the new process
     */
    public static Document2 createProcess( final MenuTreeNode parentNode, final String title, final ComponentNode registry,
            final LockRequest lock, final ProcessTreeView ownerPanel, final AppContext gui ) {
        Document2 ret;
        String lockingNumber;
        boolean create;
        ret = null;
        lockingNumber = null;
        // Without a parent node there is nothing to attach the new process to, so neither the lock
        // check nor the document build runs and null is returned.
        create = ( parentNode != null );
        final Session2 processContext = gui.getStrings();

        // Kind 0 (the root) skips the check. For any other parent, buildText with lock table 24
        // (the table getLockTable also returns) gives a non-null string when the group is held.
        // That string is shown in the DlLockN00 warning below and stops creation. A
        // ServiceException also stops it, after showing DtError08.
        if( create && ( parentNode.kind != 0 ) ) {
            try {
                lockingNumber = processContext.buildText( 24, parentNode.id, parentNode.toString(), lock );
            } catch( final ServiceException ex1 ) {
                XmlDialogs.showError( registry, "DtError08", StringUtils.joinWithBr( ex1.messages ) );
                create = false;
            }
        }
        if( ( create ) && ( lockingNumber == null ) ) {
            // A fresh document starts at docVersion 1 with status 2, stamped with the current time
            // and user. setKindFromCode maps status 2 to the default kind 2, which is also the
            // kind setForm gives the new tree node. parent and extraData tie it to the chosen
            // node's id and title.
            ret = new Document2( -1, title, processContext.getVersion() );
            ret.docVersion = 1;
            ret.status = 2;
            ret.statusText = processContext.formatName( "State02" );
            ret.created = System.currentTimeMillis();
            ret.creator = processContext.getUserName();
            ret.createUser = processContext.getLabel( false );
            ret.parent = parentNode.id;
            ret.extraData = parentNode.toString();
            // When the session supplies a TranslationSet, contentFirst takes that set itself and
            // each of the other five slots takes its own result of copy(). A null set leaves all
            // six slots as the constructor left them.
            final TranslationSet items = processContext.getConnection();
            if( items != null ) {
                ret.contentFirst = items;
                ret.contentSecond = items.copy();
                ret.contentThird = items.copy();
                ret.contentFourth = items.copy();
                ret.additional1Translation = items.copy();
                ret.additional2Translation = items.copy();
            }
            try {
                // get details?
                if( ownerPanel == null ) {
                    // With no owner view, a temporary ProcessTreeView builds a standalone form for
                    // the document and the dialog is titled with the M2Proce06 key. A handleEvent
                    // result of 1 is treated as acceptance, as everywhere in this class.
                    final ProcessTreeView entry = new ProcessTreeView( null, null, gui );
                    final ComponentNode dialog = entry.buildForm( ret, true, false, true, null, true );
                    dialog.setStringValue( "M2Proce06" );
                    if( dialog.handleEvent( registry, null ) == 1 ) {
                        try {
                            // On acceptance the document read back from the form is returned in
                            // place of ret. A ParseException shows DtError05 and falls through to
                            // destroying the dialog and returning null, the same as a cancel.
                            final Document2 accepted = (Document2)entry.readDocument( dialog, true );
                            dialog.destroy();
                            return accepted;
                        } catch( final ParseException pex ) {
                            XmlDialogs.showError( registry, "DtError05", pex.getMessage() );
                        }
                    }
                    dialog.destroy();
                    ret = null;
                } else {
                    // With an owner view, the unsaved document is shown in that view's form for
                    // editing and returned as it is. It is not stored here; id and documentId are
                    // assigned only later, when the form is saved.
                    ownerPanel.setDocument( ret, true, false, true, true, null, false );
                }
            } catch( final ServiceException ex1 ) {
                XmlDialogs.showError( registry, "DtError08", StringUtils.joinWithBr( ex1.messages ) );
                ret = null;
            }
        } else if( lockingNumber != null ) {
            XmlDialogs.showWarning( registry, "DtInfo00", Resources.getLocalizedString( "DlLockN00", lockingNumber, null ) );
        }
        return ret;
    }

    public final void updateVisibility( final boolean notifyChanges ) {
        boolean notify;
        String value;
        boolean visible;
        // activityvisible and referencevisible go straight through StringUtils.toBoolean.
        // archivedvisible and numbervisible count as true when the property is absent, so those
        // two default to shown.
        visible = StringUtils.toBoolean( Settings.getProperty( "activityvisible" ) );
        // notify collects changes with |=, so a change in any one of the four flags causes one
        // refresh. Each flag is stored whether or not it changed, and with notifyChanges false
        // nothing is refreshed at all.
        notify = notifyChanges && ( visible != activityVisible );
        activityVisible = visible;
        value = Settings.getProperty( "archivedvisible" );
        visible = ( value == null ) || StringUtils.toBoolean( value );
        notify |= notifyChanges && ( visible != archivedVisible );
        archivedVisible = visible;
        value = Settings.getProperty( "numbervisible" );
        visible = ( value == null ) || StringUtils.toBoolean( value );
        notify |= notifyChanges && ( visible != numberVisible );
        numberVisible = visible;
        visible = StringUtils.toBoolean( Settings.getProperty( "referencevisible" ) );
        notify |= notifyChanges && ( visible != referenceVisible );
        referenceVisible = visible;
        // After the refresh, an observer that is itself a ProcessTreeView reloads its flags
        // without notifying, which prevents it from refreshing back, and is attached to this view.
        if( notify ) {
            refresh();
            super.refreshForm();
            if( observer instanceof ProcessTreeView ) {
                ( (ProcessTreeView)observer ).updateVisibility( false );
                observer.attach( this );
            }
        }
    }

    /**
     * Dispatches menu actions by name. Every name handled here returns true, even when the action
     * is refused for missing rights or an invalid node, so the caller never passes those names on.
     * Names not listed are handed to the inherited handler and its result is returned.
     */
    public final boolean handleAction( final String name ) {
        boolean used;
        used = true;
        if( "M2ProGr00".equals( name ) ) {
            // Groups use type 1, the value getGroupType returns. createGroup stores type 1 records
            // in table 63, the table getStoreTable uses for non-process kinds.
            super.addGroup( name, (byte)1 );
        } else if( "M2ProGr01".equals( name ) ) {
            // The item opens for editing only when the modify bit is set; otherwise it opens
            // read-only.
            openSelected( ( getViewFlags() & 2 ) > 0, false );
        } else if( "M2ProGr02".equals( name ) ) {
            super.deleteSelected();
        } else if( "M2Proce06".equals( name ) ) {
            final MenuTreeNode selection = super.getSelectedNode();
            if( ( getViewFlags() & 2 ) == 0 ) {
                Logger2.getInstance().logMessage( "wants to add a process, but don't have the right for", 4 );
            } else if( ( selection != null )
                    && ( isProcessKind( selection.kind ) || ( selection.kind == 1 ) || ( selection.kind == 0 ) ) ) {
                // canRelease returns true when the selected process no longer has a latest
                // document, or when the inherited check says so for a group. Either of these skips
                // creation. For the root (kind 0) it returns false, so creation goes ahead.
                if( !canRelease( selection ) ) {
                    // the view's lock still holds the group of its last creation or import; as
                    // its own lock it would refuse the check of the same group
                    Observer.releaseLock( lock );
                    // The new document opens in this view's form with this view's lock. The return
                    // value is not used here, because nothing is stored until the form is saved
                    // through setForm.
                    createProcess( selection, "", viewContext.getProject(), lock, this, viewContext );
                    focusTracker.ignoredComponent = tree;
                }
                // Returning here skips the invalid-node log in the else branch; a refused target
                // still reports true.
                return used;
            } else {
                Logger2.getInstance().logMessage( "not a valid node to create a process-cover", 4 );
            }
        } else if( "M2Proce07".equals( name ) ) {
            // Without the modify bit the process info opens read-only, and the focus tracker is
            // left unchanged.
            final boolean rights = ( getViewFlags() & 2 ) > 0;
            showProcessInfo( rights, false, false );
            if( rights ) {
                focusTracker.ignoredComponent = tree;
            }
        } else if( "M2Proce12".equals( name ) ) {
            // Only stages the cut on the tree. The drop handler's acceptNode then copies the
            // process, and a later paste or drop inserts it.
            tree.stageCut( true );
        } else if( "M2Proce13".equals( name ) ) {
            // The paste uses insert set to true, so the copy is renamed and its change, audit and
            // release stamps are cleared. The position passed is childCount - 1, for example 2
            // when the target has three children. insertProcess does nothing while the clipboard
            // fields are empty.
            final MenuTreeNode selection = super.getSelectedNode();
            if( ( selection != null ) && !canRelease( selection ) ) {
                insertProcess( selection, ( selection.getChildCount() - 1 ), true );
            }
        } else if( "M2Proce09".equals( name ) ) {
            // M2Proce09 only accepts kind-2 nodes and M2Proce10 only kind-3 nodes; any other kind
            // is logged and ignored. A null selection still reaches applyNode, which does nothing
            // for null.
            final MenuTreeNode selection = super.getSelectedNode();
            if( selection != null ) {
                if( selection.kind != 2 ) {
                    Logger2.getInstance().logMessage( "Invalid node to delete a procees: " + selection.kind, 4 );
                    return used;
                }
            }
            applyNode( selection );
        } else if( "M2Proce10".equals( name ) ) {
            final MenuTreeNode selection = super.getSelectedNode();
            if( selection != null ) {
                if( selection.kind != 3 ) {
                    Logger2.getInstance().logMessage( "Invalid node to delete a procees: " + selection.kind, 4 );
                    return used;
                }
            }
            applyNode( selection );
        } else if( "_P010".equals( name ) ) {
            // get the node to insert into
            MenuTreeNode process;
            // Kind 32 nodes are the per-activity children that onNodeChanged adds under a process,
            // so an activity selection imports into its owning process.
            process = super.getSelectedNode();
            if( process != null ) {
                if( process.kind == 32 ) {
                    process = (MenuTreeNode)process.getParent();
                }
            }
            // A process whose document has vanished, or a group the inherited check rejects,
            // clears the message line and ends the import.
            if( ( process != null ) && canRelease( process ) ) {
                super.setMessage( null );
                process = null;
            }
            if( process != null ) {
                // as for M2Proce06: the view's own lock is given up before the check
                Observer.releaseLock( lock );
                try {
                    // The root skips the lock check, as in createProcess. A non-null result names
                    // the holder of a lock on the target and shows the DlLockN00 warning instead
                    // of importing.
                    final String lockingNumber = ( process.kind == 0 ) ? null
                            : processContext.buildText( 24, process.id, process.toString(), lock );
                    if( lockingNumber == null ) {
                        // readTransportData returns an array, and at least two elements are
                        // needed. Element 1 is the Process. Element 0 is its Document2 when
                        // present; otherwise a new Document2 is built from the process's name and
                        // language.
                        final TransportExporter mailGroup = viewContext.applyTextCursorSettings();
                        final Object[] value = mailGroup.readTransportData( true, viewContext );
                        super.finishUpdate();
                        if( ( value != null ) && ( value.length > 1 ) ) {
                            // The clipboard pair is saved, replaced by the imported pair so that
                            // insertProcess stores it, and restored afterwards, so a pending copy
                            // survives an import. With insert false the imported title and stamps
                            // are kept, while version, status, creator, parent and ids are still
                            // reset.
                            final Process p = copiedProcess;
                            final Document2 ti = copiedInfo;
                            copiedProcess = (Process)value[ 1 ];
                            copiedInfo = ( value[ 0 ] instanceof Document2 ) ? (Document2)value[ 0 ] : new Document2( -1,
                                    copiedProcess.name, copiedProcess.language );
                            insertProcess( process, ( process.getChildCount() - 1 ), false );
                            copiedProcess = p;
                            copiedInfo = ti;
                            // The parent's last child is selected and its info opened as editable.
                            super.selectNode( (MenuTreeNode)process.getChildAt( process.getChildCount() - 1 ), false );
                            showProcessInfo( true, false, false );
                        }
                        // The wait status is cleared whether or not anything was imported.
                        viewContext.setStatus( null, "" );
                    } else {
                        XmlDialogs.showWarning( viewContext.getProject(), "DtInfo00",
                                Resources.getLocalizedString( "DlLockN00", lockingNumber, null ) );
                    }
                } catch( final ServiceException ex ) {
                    super.handleError( ex );
                }
            }
        } else if( "_P011".equals( name ) ) {
            // Export only applies to process kinds. The latest document is loaded, and its Process
            // is fetched by the document's documentId through getTitle. The transport thread then
            // gets the config dialog, the process and the document. The dialog is destroyed even
            // when loading fails.
            final MenuTreeNode cur = super.getSelectedNode();
            if( ( cur != null ) && isProcessKind( cur.kind ) ) {
                final TransportExporter exporter = viewContext.applyTextCursorSettings();
                final ComponentNode dialog = exporter.openTransportConfig( cur.toString(), true, viewContext.getProject() );
                if( dialog != null ) {
                    final Session2 processContext = this.processContext;
                    try {
                        final Document2 doc = (Document2)processContext.search( cur.id, -1, true, null ).data;
                        final Process process = processContext.getTitle( doc.documentId );
                        exporter.startTransportThread( dialog, process, doc, viewContext.getProject(), viewContext, processContext );
                    } catch( final ServiceException ex ) {
                        super.handleError( ex );
                    }
                    dialog.destroy();
                }
            }
        } else if( "M3Where00".equals( name ) ) {
            // The M3Where entries each pass a usage type and a list descriptor to recordUsage.
            // M3Where01 and M3Where08 also need rights 4 and 2.
            recordUsage( 38, ValueType.KIND_C );
        } else if( "M3Where01".equals( name ) ) {
            if( processContext.hasRight( 4 ) ) {
                recordUsage( 20, ValueType.KIND_F );
            }
        } else if( "M3Where02".equals( name ) ) {
            // Unlike recordUsage, which accepts only process kinds, this entry also accepts groups
            // (kind 1) and kind 27 nodes, and always queries usage type 13.
            final MenuTreeNode current = super.getSelectedNode();
            final byte kind = current == null ? -1 : current.kind;
            if( isProcessKind( kind ) || ( kind == 1 ) || ( kind == 27 ) ) {
                final MenuTreeNode selection = super.getSelectedNode();
                try {
                    viewContext.showWaitStatus( null, "" );
                    // locate existing references
                    final ChildList sets = processContext.getRecordRange( 65, selection.id, 13 );
                    // The usage list opens titled with the node's text. On a ServiceException the
                    // wait status is cleared first and the error then shown.
                    viewContext.addElement( "KrUsage04", sets, null, ValueType.KIND_D, false, selection.toString() );
                } catch( final ServiceException ex ) {
                    viewContext.setStatus( null, "" );
                    super.handleError( ex );
                }
            }
        } else if( "M3Where08".equals( name ) ) {
            if( processContext.hasRight( 2 ) ) {
                recordUsage( 39, ValueType.KIND_H );
            }
        } else if( "M3Where11".equals( name ) ) {
            recordUsage( 10, ValueType.KIND_K );
        } else if( "M2Acces04".equals( name ) ) {
            // Edits the access list of the selected node, kept as record 80 under the node's id.
            // The list entries are copied into the dialog's table and the first one is
            // preselected. When the dialog is accepted, the table rows and the own-ACL check box
            // are written back and the record replaced. finishUpdate runs after cancel as well.
            final MenuTreeNode selection = super.getSelectedNode();
            if( selection != null ) {
                try {
                    final Session2 processContext = this.processContext;
                    // Record 80 holds the access list of any selected node, group or process. A
                    // ServiceException here or while saving is handed to handleError, and the
                    // dialog stays closed.
                    final ProcessNodeAcl nodeRecord = (ProcessNodeAcl)processContext.getRecord( 80, selection.id );
                    ComponentNode dialog;
                    ComponentNode box;
                    ComponentNode checkbox;
                    dialog = XmlDialogs.loadFromPath( "kern/process/resources/diaAccessControl.xml" );
                    box = dialog.findByKey( "_AC008" );
                    checkbox = dialog.findByKey( "DlAcces01" );
                    final int count = nodeRecord.getChildCount();
                    // The list is sized to the entry count. An empty access list sets no
                    // preselected value.
                    final List entries = new Vector<>( count );

                    for( int loop = 0; loop < count; loop++ ) {
                        entries.add( nodeRecord.getChild( loop ) );
                    }
                    box.setValueOrArray( entries );
                    box.setValueObject( ( count > 0 ) ? entries.get( 0 ) : null );
                    final ComponentNode groups = dialog.findByKey( "_AC002" );
                    // The group rows come from AccessControlPanel.buildRows and are drawn in the
                    // theme's disabled colour.
                    groups.setValueOrArray( AccessControlPanel.buildRows( this.processContext ) );
                    groups.setAttribute( PropertyKey.foreground, UiTheme.getDisabledColor() );
                    checkbox.setBooleanValue( nodeRecord.hasOwnAcl );
                    // disable changing for the tree-root
                    if( selection.kind == 0 ) {
                        // The root's own-ACL check box is made inactive. For other nodes without
                        // their own list, _AC010 is cleared.
                        checkbox.setActiveRecursive( false );
                    } else {
                        if( !nodeRecord.hasOwnAcl ) {
                            dialog.findByKey( "_AC010" ).setBooleanValue( false );
                        }
                    }
                    if( dialog.handleEvent( viewContext.getProject(), null ) == 1 ) {
                        final List rows = (List)box.getVecData();
                        final int canWrite = ( rows == null ) ? 0 : rows.size();

                        // The child count is set first, and the loop then fills children at
                        // indexes 0 to count - 1 in table order. A null table value gives a count
                        // of 0, which empties the list.
                        nodeRecord.setChildCount( canWrite );
                        for( int loop = 0; loop < canWrite; loop++ ) {
                            final CacheKey entry = (CacheKey)rows.get( loop );
                            nodeRecord.children[ loop ] = entry;
                        }
                        // hasOwnAcl takes the check box state, and replaceRecord stores the whole
                        // record, list and flag together.
                        final boolean access = StringUtils.toBoolean( checkbox.getValue() );
                        nodeRecord.hasOwnAcl = access;
                        this.processContext.replaceRecord( 80, nodeRecord );
                    }
                    dialog.destroy();
                    super.finishUpdate();
                } catch( final ServiceException ex ) {
                    super.handleError( ex );
                }
            }
        } else if( "DbChoos00".equals( name ) ) {
            ComponentNode mask, g;
            // Offers one table row for each visibility option whose setting is not overridden,
            // with a check box in the last column. After OK, the row keys written by
            // addVisibilityOption pick the flag to update. Changed flags are saved to Settings and
            // cause one refresh at the end; the release flag is toggled on the template bar and
            // only repaints the tree.
            mask = XmlDialogs.loadFromPath( "util/xml/resources/diaTableSearch.xml" );
            mask.setStringValue( name );
            g = mask.findByKey( "search" );
            final Vector entries = new Vector();

            // The type numbers here are the row keys read back in the switch below: 0 activity, 1
            // archived, 2 number, 3 reference, 4 release.
            addVisibilityOption( entries, "activityvisible", "M2Activ06", 0, activityVisible );
            addVisibilityOption( entries, "archivedvisible", "M2Archi00", 1, archivedVisible );
            addVisibilityOption( entries, "numbervisible", "M2Numbe00", 2, numberVisible );
            addVisibilityOption( entries, "referencevisible", "M2Refer00", 3, referenceVisible );
            addVisibilityOption( entries, "releasevisible", "M2ShowR00", 4, viewContext.focusTemplateBar().releaseVisible );
            g.setAttribute( PropertyKey.colEditable, "last" );
            g.setAttribute( PropertyKey.columnClass, "String/Boolean" );
            g.setAttribute( PropertyKey.vecColumnNames, "M1View00/DbShow00" );
            // the column classes (check boxes) apply to tables with a filter model
            g.setAttribute( PropertyKey.filter, "true" );
            g.setAttribute( PropertyKey.visibleColumns, "true/true" );
            // set choices and values
            g.setValueOrArray( entries );
            g.setValueObject( entries );
            // add dialog buttons
            mask.setButtonsText( "util/xml/resources/butOkCancel.xml" );
            if( mask.handleEvent( viewContext.getProject(), null ) == 1 ) {
                boolean refresh;
                int count;
                final List rows = (List)g.getValue();
                count = ( rows == null ) ? 0 : rows.size();
                refresh = false;
                for( int loop = 0; loop < count; loop++ ) {
                    final List values = (List)rows.get( loop );
                    final boolean visible = StringUtils.toBoolean( values.get( 1 ) );
                    // Each row is [NamedKey, Boolean], and the key is the type number as a string.
                    // For example, the numbervisible row has key "2" and lands in case 2. Key "0",
                    // the activity row, goes to default.
                    switch( StringUtils.toInt( ( (NamedKey)values.get( 0 ) ).getKey() ) ) {
                        case 1:
                            if( archivedVisible != visible ) {
                                archivedVisible = visible;
                                Settings.setProperty( "archivedvisible", String.valueOf( archivedVisible ) );
                                refresh = true;
                            }
                            break;
                        case 2:
                            if( numberVisible != visible ) {
                                numberVisible = visible;
                                Settings.setProperty( "numbervisible", String.valueOf( numberVisible ) );
                                refresh = true;
                            }
                            break;
                        case 3:
                            if( referenceVisible != visible ) {
                                referenceVisible = visible;
                                Settings.setProperty( "referencevisible", String.valueOf( referenceVisible ) );
                                refresh = true;
                            }
                            break;
                        case 4:
                            if( viewContext.focusTemplateBar().releaseVisible != visible ) {
                                viewContext.focusTemplateBar().toggleReleaseVisible();
                                tree.repaint();
                            }
                            break;
                        default:
                            if( activityVisible != visible ) {
                                activityVisible = visible;
                                Settings.setProperty( "activityvisible", String.valueOf( activityVisible ) );
                                refresh = true;
                            }
                            break;
                    }
                }
                // A single refresh and form refresh covers any number of changed flags. A change
                // only to release visibility does not set refresh.
                if( refresh ) {
                    // notify about the new tree
                    refresh();
                    super.refreshForm();
                }
            }
            mask.destroy();
        } else if( "M2Activ06".equals( name ) ) {
            // Each single toggle flips its flag, saves it under the same key updateVisibility
            // reads, and reloads the tree. Unlike the DbChoos00 path, these toggles do not call
            // refreshForm.
            activityVisible = !activityVisible;
            Settings.setProperty( "activityvisible", String.valueOf( activityVisible ) );
            refresh();
        } else if( "M2Archi00".equals( name ) ) {
            archivedVisible = !archivedVisible;
            Settings.setProperty( "archivedvisible", String.valueOf( archivedVisible ) );
            refresh();
        } else if( "M2Numbe00".equals( name ) ) {
            numberVisible = !numberVisible;
            Settings.setProperty( "numbervisible", String.valueOf( numberVisible ) );
            refresh();
        } else if( "M2ShowR00".equals( name ) ) {
            // Release visibility is held on the template bar rather than in this view, so toggling
            // it only repaints the existing tree.
            viewContext.focusTemplateBar().toggleReleaseVisible();
            tree.repaint();
        } else if( "M2Refer00".equals( name ) ) {
            referenceVisible = !referenceVisible;
            Settings.setProperty( "referencevisible", String.valueOf( referenceVisible ) );
            refresh();
        } else {
            // Names not handled here go to the inherited handler, and its result becomes the
            // return value.
            used = super.handleAction( name );
        }
        return used;
    }

    /**
     * show the usages of the currently selected process in a separate dialog
     *
     * @param    type    the kind of usage to look up
     * @param    dia     the lister-descriptor to show the result-list with
     */
    private void recordUsage( final int type, final ValueType dia ) {
        // Does nothing unless the selected node is of a process kind. On a ServiceException the
        // wait status is cleared and the error shown.
        final MenuTreeNode selection = super.getSelectedNode();
        if( selection != null ) {
            if( isProcessKind( selection.kind ) ) {
                viewContext.showWaitStatus( null, "" );
                try {
                    final ChildList sets = processContext.getRecordRange( 65, selection.id, type );
                    // Only usage type 38 results pass through the session's applyFilter before
                    // being listed.
                    if( type == 38 ) {
                        this.processContext.applyFilter( sets );
                    }
                    viewContext.addElement( "KrUsage04", sets, null, dia, false, selection.toString() );
                    return;
                } catch( final ServiceException ex ) {
                    viewContext.setStatus( null, "" );
                    super.handleError( ex );
                    return;
                }
            }
        }
    }

    /**
     * add an entry to a list of options for choosing a mode of visibility, if the setting is not overridden
     *
     * @param    items    the options to be chosen
     * @param    entry    the settings-key of the option
     * @param    text     the resource-key describing the option
     * @param    type     the index of the option
     * @param    state    the current setting
     */
    private static void addVisibilityOption( final List items, final String entry, final String text, final int type, final boolean state ) {
        // An overridden setting gets no row, so the choice dialog only lists options the user can
        // change. Each row is a list of [NamedKey(label, type as string), Boolean state].
        if( !Settings.isOverridden( entry ) ) {
            final List p = new Vector<>();
            p.add( new NamedKey( Resources.getString( text ), String.valueOf( type ) ) );
            p.add( ( state ? Boolean.TRUE : Boolean.FALSE ) );
            items.add( p );
        }
    }

    /**
     * check if the user is allowed to close this instance
     *
     * @param    finalize	indicates if resources should be freed or not. may be false for a temporary check
     */
    @Override
    public final boolean tryClose( final boolean finalize ) {
        boolean ret;
        ret = super.tryClose( finalize );
        // The clipboard and the parent link are dropped only when the close is allowed and
        // resources are to be freed. A temporary check with finalize false keeps them.
        if( ret && finalize ) {
            copiedInfo = null;
            copiedProcess = null;
            parentView = null;
        }
        return ret;
    }

    public final ComponentRegistry fillMenu( final ComponentRegistry root, final String optionPath, final boolean isEdit ) {
        ComponentRegistry subMenu;
        subMenu = super.fillMenu( root, optionPath, isEdit );
        if( subMenu != null ) {
            int i;
            boolean restricted;
            // restricted is true when the setting is not overridden, which is when its toggle
            // entry is shown. i counts those entries.
            restricted = !Settings.isOverridden( "activityvisible" );
            i = restricted ? 1 : 0;
            // The same five settings are counted in updateMenuState. DbChoos00 is shown only when
            // at least two toggles remain: with one overridden setting i is 4 and it is shown,
            // with four overridden i is 1 and it is hidden.
            subMenu.setEnabledAndVisible( "M2Activ06", restricted );
            restricted = !Settings.isOverridden( "archivedvisible" );
            i += restricted ? 1 : 0;
            subMenu.setEnabledAndVisible( "M2Archi00", restricted );
            restricted = !Settings.isOverridden( "numbervisible" );
            i += restricted ? 1 : 0;
            subMenu.setEnabledAndVisible( "M2Numbe00", restricted );
            restricted = !Settings.isOverridden( "referencevisible" );
            i += restricted ? 1 : 0;
            subMenu.setEnabledAndVisible( "M2Refer00", restricted );
            restricted = !Settings.isOverridden( "releasevisible" );
            i += restricted ? 1 : 0;
            subMenu.setEnabledAndVisible( "M2ShowR00", restricted );
            // enable selection-menu
            subMenu.setEnabledAndVisible( "DbChoos00", i > 1 );
        }
        return subMenu;
    }

    public final String getViewId() {
        return "M2View11";
    }

    public final String getViewName() {
        return "ProcessManager";
    }

    public final byte getViewFlags() {
        // Status code 0 of the session. Every check in this view reads bit 2 of it as the modify
        // right.
        return this.processContext.getStatusCode( 0 );
    }

    public final byte[] getAllowedTypes() {
        // These are the four kinds isProcessKind accepts. They are used as the kind filter when
        // tree nodes are found by id.
        return new byte[] { 2, 4, 3, 5 };
    }

    public final MenuTreeNode buildTreeRoot( final boolean release ) throws ServiceException {
        if( !super.isReady() ) {
            // When the base view is not ready, getVecData is called first so that getRootNode has
            // a tree to clone.
            super.getVecData();
        }
        MenuTreeNode ret;
        // When archived visibility already matches the request, the current tree is reused. That
        // is a copy of it if neither activity nor reference entries are shown, otherwise
        // buildRoot(false). Asking for archived nodes while they are hidden needs a fresh server
        // search, without activities or references. Asking without them while they are shown
        // strips kind 5 from the current tree.
        if( this.archivedVisible == release ) {
            if( !this.activityVisible && !this.referenceVisible ) {
                ret = super.getRootNode().cloneDeep();
            } else {
                ret = buildRoot( false );
            }
        } else if( release ) {
            final Result r = searchWithOptions( null, ( getViewFlags() & 2 ) > 0, release, this.numberVisible, false, false );
            ret = (MenuTreeNode)r.data;
        } else {
            ret = buildRoot( true );
        }
        return ret;
    }

    public final boolean isSupported( final ValueType entry ) {
        // Only ValueType.KIND_B is supported here.
        return ValueType.KIND_B.equals( entry );
    }

    public final boolean isCompactMode() {
        return false;
    }

    public final boolean accepts( final byte kind ) {
        // The view accepts exactly the process kinds.
        return isProcessKind( kind );
    }

    public final void openSelected( final boolean edit, final boolean unlocked ) {
        boolean showDetails;
        // Picks an action by the selected node's kind. Process kinds open the process info. Kinds
        // 7, 8, 9 and 10 go to the parent view's openItem unless tree frames are used. Kind 25 is
        // passed to an editor part. Kinds 15, 36, 27 and 32 are taken as handled without any
        // action.
        final MenuTreeNode selection = super.getSelectedNode();
        showDetails = false;
        if( ( selection != null ) && !super.isReadOnly() ) {
            // Kinds 27 and 32 set showDetails before the chain below, so none of its branches run
            // for them and no group form opens.
            showDetails = ( selection.kind == 27 ) || ( selection.kind == 32 );
            if( !showDetails && isProcessKind( selection.kind ) ) {
                showProcessInfo( edit, unlocked, false );
                showDetails = true;
            } else if( ( selection.kind == 7 ) || ( selection.kind == 9 ) || ( selection.kind == 8 ) || ( selection.kind == 10 ) ) {
                // With no parent view, or with tree frames in use, these reference kinds still
                // count as handled, so no group form opens for them either.
                if( this.parentView != null ) {
                    if( !viewContext.focusTemplateBar().useTreeFrame ) {
                        this.parentView.openItem( selection.id, -1, edit, false, null, false );
                    }
                }
                showDetails = true;
            } else if( selection.kind == 25 ) {
                // The editor part is looked up through findPart; when none is found the node still
                // counts as handled.
                final EditorView entry = viewContext.findPart( Priority.THREE, 3, 14 );
                if( entry != null ) {
                    entry.matches( selection.id, -1, edit );
                }
                showDetails = true;
            } else if( ( selection.kind == 15 ) || ( selection.kind == 36 ) ) {
                showDetails = true;
            }
        }
        // Groups, the root, an empty selection and any read-only view fall through to the group
        // form, editable only when edit is true. An unlocked open skips the group form.
        if( !showDetails && !unlocked ) {
            super.openGroup( edit, edit ? "DtProGr01" : "DtProGr02", 63 );
        }
    }

    /**
     * checks the resource-assignments of a changed document and removes the ones no longer available
     */
    public final void onDocumentChanged( final DocumentRecord data ) {
        // Runs only when some process resource holds references. The server then returns the ids
        // still available, and any reference missing from them is dropped with a warning.
        if( data instanceof Document2 ) {
            final Document2 ti = (Document2)data;
            // assignments sums the reference counts of all resources, so the server call only
            // happens when at least one reference exists.
            final int count = ti.countProcessResources();
            int assignments = 0;
            // has the document any resources assigned?
            for( int i = 0; i < count; i++ ) {
                assignments += ti.processResources[ i ].getReferenceCount();
            }
            if( assignments > 0 ) {
                try {
                    // saveRecord for type 62 returns either an int[] of ids or null; both count as
                    // success. Any other result is formatted as an error message and shown as
                    // DtError09.
                    final Result r = this.processContext.saveRecord( 62, ti );
                    final Object res = r.data;
                    if( ( res == null ) || ( res instanceof int[] ) ) {
                        final int[] resources = (int[])res;
                        if( resources != null ) {
                            // The ids are sorted so binarySearch can test each reference. A null
                            // array means no id is available, which drops every reference.
                            Arrays.sort( resources );
                        }
                        final List warnings = new Vector<>();
                        for( int i = 0; i < count; i++ ) {
                            final Attribute m = ti.processResources[ i ];
                            int assigned = 0;
                            final int left = m.getReferenceCount();
                            if( left >= 1 ) {
                                // References whose abstractDocumentId is found are packed into
                                // entries in order, and each missing one adds a DlResDe01 warning.
                                // For example, references 5, 8 and 9 with returned ids [9, 5] sort
                                // to [5, 9]; 5 and 9 are kept, 8 is warned about, and the count
                                // becomes 2.
                                final ProcessParam[] entries = new ProcessParam[ left ];
                                for( int loop = 0; loop < left; loop++ ) {
                                    final ProcessParam rec = m.references[ loop ];
                                    if( ( resources != null ) && ( Arrays.binarySearch( resources, rec.abstractDocumentId ) > -1 ) ) {
                                        entries[ assigned++ ] = rec;
                                        continue;
                                    }
                                    warnings.add( Resources.getLocalizedString( "DlResDe01", m.toString(), rec.toString() ) );
                                }
                                // The array is only rewritten when something was dropped. The
                                // count is set first, then the kept references are copied back
                                // into its front.
                                if( assigned < left ) {
                                    m.setReferenceCount( assigned );
                                    for( int loop = 0; loop < assigned; loop++ ) {
                                        m.references[ loop ] = entries[ loop ];
                                    }
                                }
                            }
                        }
                        if( !warnings.isEmpty() ) {
                            viewContext.loadList( warnings, "DlResDe00", null, null, true );
                        }
                        return;
                    }
                    XmlDialogs.showError( viewContext.getProject(), "DtError09", processContext.format( res ) );
                } catch( final ServiceException ex ) {
                    super.showError( "DtError09", ex );
                }
            }
        }
    }

    public final boolean canOpenDocument( final DocumentRecord data, final LockRequest transport, final DocumentActionListener releaseWrapper ) {
        boolean valid;
        if( data instanceof Document2 ) {
            final Document2 ti = (Document2)data;
            // Checks whether the process document can be released and, when it can, releases it
            // along with what it depends on. It collects warnings, missing transitions and
            // documents, and optionally sub-processes, and shows them in a confirmation dialog.
            // Each listed id is then passed to releaseNode. A document without a process table
            // gives DlErrPr03 and false.
            if( ti.withProcessTable ) {
                final Session2 processContext = this.processContext;
                viewContext.showWaitStatus( null, Resources.getString( "S1Relea02" ) );
                try {
                    // A null Process sets valid false and skips every check; the read-only
                    // release-user step below is then skipped too.
                    final Result r = processContext.loadProcess( ti.documentId, transport, false, -1 );
                    final Process p = (Process)r.data;
                    if( valid = ( p != null ) ) {
                        // Merges the session's list and buildWarnings. If both are null the result
                        // is an empty list, if one is null it is the other, and if both are
                        // present the errors are appended to the session's list.
                        List warnings = processContext.loadList( p, viewContext.focusTemplateBar().allowsOldDims( this.processContext ) );
                        final List errors = buildWarnings( ti );
                        if( warnings == null ) {
                            if( errors == null ) {
                                warnings = new Vector<>();
                            } else {
                                warnings = errors;
                            }
                        } else if( errors != null ) {
                            warnings.addAll( errors );
                        }
                        if( warnings.isEmpty() ) {
                            // arcs gathers NamedKey items whose key is a document id string. Those
                            // keys are parsed back to ids later for releasing.
                            final Vector arcs = new Vector<>();
                            // the map serves as a hashset aswell as a list
                            final Map subprocs = new HashMap<>();
                            collectDeleteWarnings( arcs, p, ti, processContext );
                            // When bit 2 of status code 19 is clear, any missing transition or
                            // document stops the release: the list is shown and false returned.
                            // When it is set, the items go into the confirmation dialog and are
                            // released.
                            final boolean resourcesReleased = ( processContext.getStatusCode( 19 ) & 2 ) > 0;
                            if( !arcs.isEmpty() && !resourcesReleased ) {
                                viewContext.loadList( arcs, "DlRelea15", "DlProRe09", null, true );
                                valid = false;
                            } else {
                                // warnings restarts as a clone of arcs, so sub-process items from
                                // collectReleaseChildren are appended after them while arcs keeps
                                // only the main process's items.
                                warnings = (List)arcs.clone();
                                // with rights for cascading release, collect the sub-processes
                                if( viewContext.focusTemplateBar().releaseSubprocess && collectReleaseChildren( p, subprocs, warnings, processContext ) ) {
                                    // Collects the names of excluded sub-processes for each pass;
                                    // it is cleared after each list is shown so the next pass
                                    // starts empty.
                                    final List things = new Vector<>();

                                    // the main-process is not to be released as a sub-process
                                    subprocs.remove( String.valueOf( ti.id ) );
                                    // The three passes must run in this order because the later
                                    // ones read id.resource. Sub-processes whose document was set
                                    // to null by collectReleaseChildren are excluded from the
                                    // release. They have to leave the map first, or the second
                                    // pass would dereference a null document.
                                    for( final Iterator it = subprocs.entrySet().iterator(); it.hasNext(); ) {
                                        final Map.Entry entry = (Map.Entry)it.next();
                                        final Process id = (Process)entry.getValue();
                                        if( id.resource == null ) {
                                            it.remove();
                                            things.add( id.name );
                                        }
                                    }
                                    // The first pass lists sub-processes that
                                    // collectReleaseChildren excluded by nulling their resource,
                                    // under DlUnRel00.
                                    if( !things.isEmpty() ) {
                                        viewContext.loadList( things, "DlUnRel00", null, null, true );
                                        things.clear();
                                    }
                                    for( final Iterator it = subprocs.entrySet().iterator(); it.hasNext(); ) {
                                        final Map.Entry entry = (Map.Entry)it.next();
                                        final Process id = (Process)entry.getValue();
                                        // The second pass removes sub-processes whose document has
                                        // no process table (DlUnRel01), and the third those
                                        // without access bit 2 (DlUnRel02). Each removal uses the
                                        // iterator, so the map is changed safely during the walk.
                                        if( !id.resource.withProcessTable ) {
                                            it.remove();
                                            things.add( id.name );
                                        }
                                    }
                                    if( !things.isEmpty() ) {
                                        viewContext.loadList( things, "DlUnRel01", null, null, true );
                                        things.clear();
                                    }
                                    for( final Iterator it = subprocs.entrySet().iterator(); it.hasNext(); ) {
                                        final Map.Entry entry = (Map.Entry)it.next();
                                        final Process id = (Process)entry.getValue();
                                        if( ( id.resource.access & 2 ) == 0 ) {
                                            it.remove();
                                            things.add( id.name );
                                        }
                                    }
                                    if( !things.isEmpty() ) {
                                        viewContext.loadList( things, "DlUnRel02", null, null, true );
                                        things.clear();
                                    }
                                }
                            }
                            // Non-empty warnings without the status-19 bit are shown and the
                            // release refused. When there are no warnings and no sub-processes, no
                            // dialog appears and valid stays true.
                            final boolean empty = warnings.isEmpty();
                            if( !empty && !resourcesReleased ) {
                                viewContext.loadList( warnings, "DlRelea15", "DlProRe09", null, true );
                                valid = false;
                            } else if( !empty || !subprocs.isEmpty() ) {
                                // Sections are removed when empty. Sub-processes are sorted with a
                                // CollatorComparator for the session's version. The mail option is
                                // removed unless confirm(true, false) allows it.
                                final ComponentNode dialog = XmlDialogs.loadFromPath( "kern/process/resources/diaSubRelease.xml" );
                                // set title
                                dialog.setStringValue( "DtInfo00" );
                                // show warnings
                                if( empty ) {
                                    dialog.removeChild( "DlRelea15" );
                                } else {
                                    dialog.findByKey( "DlRelea15" ).setValueOrArray( warnings );
                                }
                                if( subprocs.isEmpty() ) {
                                    dialog.removeChild( "DlRelea16" );
                                } else {
                                    // The map's values are Process objects, and they are what the
                                    // DlRelea16 list shows after sorting.
                                    final Object[] sp = subprocs.values().toArray( new Object[ subprocs.size() ] );
                                    Arrays.sort( sp, new CollatorComparator( processContext.getVersion() ) );
                                    dialog.findByKey( "DlRelea16" ).setValues( sp );
                                }
                                if( !processContext.confirm( true, false ) ) {
                                    dialog.removeChild( "DlMailT00" );
                                }
                                viewContext.setStatus( null, "" );
                                // valid takes the dialog's result, so a cancel returns false with
                                // nothing released.
                                if( valid = ( dialog.handleEvent( viewContext.getProject(), null ) == 1 ) ) {
                                    // allowSilentRelease is the inverse of the DlNoDia00 box. If
                                    // mail creation throws, it is forced to true.
                                    boolean allowSilentRelease = !StringUtils.toBoolean( dialog.getChildValue( "DlNoDia00" ) );
                                    final boolean createMail = StringUtils.toBoolean( dialog.getChildValue( "DlMailT00" ) );
                                    ScheduledMail mailer1 = null;
                                    ScheduledMail mailer2 = null;
                                    // create the mails, if desired
                                    if( createMail ) {
                                        // The mail template is shared by both mailings. mailer1
                                        // covers the item warnings (createMail with true) and
                                        // mailer2 the sub-processes (with false); each is only
                                        // created when its list is non-empty.
                                        final ComponentNode mails = MailListController.loadMailTemplate();
                                        mails.setStringValue( "DtMailI00" );
                                        mails.removeChild( "_MT001" );
                                        try {
                                            if( !empty ) {
                                                mailer1 = createMail( mails, true );
                                            }
                                            if( !subprocs.isEmpty() ) {
                                                mailer2 = createMail( mails, false );
                                            }
                                        } catch( final ServiceException ex ) {
                                            super.handleError( ex );
                                            allowSilentRelease = true;
                                        }
                                        mails.destroy();
                                    }
                                    // processedIds stops a document from being released twice.
                                    // arcs ids go first, then warnings, which begin with the same
                                    // items. For example, arcs [17] and warnings [17, 23] release
                                    // 17 once and then 23.
                                    final List processedIds = new Vector<>();
                                    for( int i = 0; i < arcs.size(); i++ ) {
                                        final String docId = ( (NamedKey)arcs.get( i ) ).getKey();
                                        if( !processedIds.contains( docId ) ) {
                                            if( !( valid = this.releaseNode( releaseWrapper, StringUtils.toInt( docId ), false, mailer1, allowSilentRelease ) ) ) {
                                                break;
                                            }
                                            processedIds.add( docId );
                                        }
                                    }
                                    // A failure in arcs sets valid false and skips the rest. A
                                    // failure in warnings leaves valid true but clears proceed,
                                    // which skips the sub-processes.
                                    boolean proceed = valid;
                                    if( valid ) {
                                        for( int i = 0; i < warnings.size(); i++ ) {
                                            final String docId = ( (NamedKey)warnings.get( i ) ).getKey();
                                            if( !processedIds.contains( docId ) ) {
                                                if( !( proceed = this.releaseNode( releaseWrapper, StringUtils.toInt( docId ), false, mailer1, allowSilentRelease ) ) ) {
                                                    break;
                                                }
                                                processedIds.add( docId );
                                            }
                                        }
                                    }
                                    if( proceed ) {
                                        // Sub-processes are released by record id (recordId true)
                                        // with the second mailing, and their results are ignored.
                                        for( Object key : subprocs.keySet() ) {
                                            this.releaseNode( releaseWrapper, StringUtils.toInt( key ), true, mailer2, allowSilentRelease );
                                        }
                                    }
                                }
                                dialog.destroy();
                            }
                        } else {
                            viewContext.loadList( warnings, "DlDelEl02", "DlProRe10", null, true );
                            valid = false;
                        }
                    }
                    final ServerRecord settings;
                    // Only on success, and only when the session's selection is read-only: the
                    // current user's release entries for this document come from table 83, looked
                    // up by [documentId, user name]. Each entry is tagged with the process id and
                    // stored on the document. A null result stores zero entries.
                    if( valid && ( settings = processContext.getSelection() ).readonly ) {
                        final String[] selector = new String[ 2 ];
                        selector[ 0 ] = String.valueOf( ti.documentId );
                        selector[ 1 ] = processContext.getUserName();
                        final ChildList o = processContext.getValues( 83, selector );
                        final int i = ( o == null ) ? 0 : o.childCount();
                        ti.setReleaseUserCount( i );
                        for( int loop = 0; loop < i; loop++ ) {
                            final ReleaseEntry rel = (ReleaseEntry)o.children[ loop ];
                            rel.processId = ti.documentId;
                            ti.releaseUsers[ loop ] = rel;
                        }
                    }
                    // On a ServiceException the status is cleared and DtError09 shown instead,
                    // with false returned.
                    viewContext.setStatus( null, "" );
                } catch( final ServiceException ex ) {
                    viewContext.setStatus( null, "" );
                    super.showError( "DtError09", ex );
                    valid = false;
                }
            } else {
                XmlDialogs.showError( viewContext.getProject(), "DtError00", Resources.getString( "DlErrPr03" ) );
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    private ScheduledMail createMail( final ComponentNode mails, final boolean forWarnings ) throws ServiceException {
        final Session2 processContext = this.processContext;
        // Warning mails use group 9 and recipient set 2; sub-process mails use group 1 and
        // recipient set 1. The recipients fill the _MT014 list of the template.
        final ScheduledMail mailing = processContext.getGroup2( forWarnings ? 9 : 1 );
        final ChildList users = processContext.getRecordsFor( forWarnings ? 2 : 1 );
        mails.findByKey( "_MT014" ).setValues( users.getChildren() );
        final MailFormController controller = new MailFormController( mailing, mails, viewContext.getProject(), processContext, false );

        // On OK the form is read into the mailing and its markers restored against the same
        // recipient list. A cancel sets action type -1. The mailing is returned in both cases.
        if( mails.handleEvent( viewContext.getProject(), null ) == 1 ) {
            controller.readForm();
            mailing.restoreMarkers( processContext, users );
        } else {
            mailing.setActionType( -1, null );
        }
        return mailing;
    }

    private boolean releaseNode( final DocumentActionListener releaseWrapper, final int id, final boolean recordId, final ScheduledMail mail,
            final boolean silent ) throws ServiceException {
        // A new lock request from the session is used for this one search and release.
        final LockRequest transport = this.processContext.getSession();
        final Result r = this.processContext.search( id, -1, recordId, transport );
        boolean valid;
        // A non-null user on the result means someone else holds the record. The DlLockP00
        // (process) or DlLockD00 (document) warning names them and false is returned.
        if( valid = ( r.user == null ) ) {
            try {
                // Process records pass this view as the listener target and documents pass the
                // parent view. The finally block releases the lock even if releaseDocument throws.
                valid = releaseWrapper.releaseDocument( (DocumentRecord)r.data, transport, recordId ? this : this.parentView, mail, silent );
            } finally {
                transport.release();
            }
        } else {
            XmlDialogs.showWarning( viewContext.getProject(), "DtInfo00",
                    Resources.getLocalizedString( recordId ? "DlLockP00" : "DlLockD00", r.user, null ) );
        }
        return valid;
    }

    private static void collectDeleteWarnings( final List warnings, final Process process, final Document2 doc,
            final Session2 processContext ) throws ServiceException {
        // add all transitions, that do not exist any more
        for( int loop = 0; loop < process.childCount(); loop++ ) {
            // Every transition of every activity whose target document cannot be found with a
            // version-0 search adds a DlDelAc00 item, naming the transition and the activity's
            // formatted position.
            final Activity activity = process.getPart( loop );
            for( int loop2 = 0; loop2 < activity.getTransitionCount(); loop2++ ) {
                final ActivityDocument transition = activity.getTransition( loop2 );
                if( processContext.search( transition.documentId, 0, false, null ).data == null ) {
                    warnings.add( new NamedKey( Resources.getLocalizedString( "DlDelAc00", transition.title,
                            StringUtils.formatNumber( activity.position ) ), String.valueOf( transition.documentId ) ) );
                }
            }
        }
        // add all documents, that do not exist any more
        for( int loop = 0; loop < doc.countProcessSteps(); loop++ ) {
            // Each process step of the document is checked the same way and adds a DlProDo02 item.
            // In both loops the item's key is the missing documentId as a string.
            final ActivityDocument transition = doc.processSteps[ loop ];
            if( processContext.search( transition.documentId, 0, false, null ).data == null ) {
                warnings.add( new NamedKey( Resources.getLocalizedString( "DlProDo02", transition.title, null ),
                        String.valueOf( transition.documentId ) ) );
            }
        }
    }

    private boolean collectReleaseChildren( final Process process, final Map processes, final List warnings, final Session2 processContext ) throws ServiceException {
        // Walks the activities that name a sub-process and records each one once in processes,
        // keyed by its id string. A sub-process is excluded by nulling its resource, and
        // canOpenDocument's first pass then drops it. Releasable ones with a table and access are
        // searched in turn.
        boolean valid = false;
        final boolean allowsOldDims = viewContext.focusTemplateBar().allowsOldDims( processContext );
        for( int loop = 0; loop < process.childCount(); loop++ ) {
            final Activity activity = process.getPart( loop );
            // sub-processes?
            if( activity.getSubprocess() != 0 ) {
                // A sub-process id of 0 means the activity has none. The containsKey test also
                // stops endless recursion when processes refer to each other.
                final String procId = String.valueOf( activity.getSubprocess() );
                if( !processes.containsKey( procId ) ) {
                    // A null load adds nothing to the map and leaves valid unchanged.
                    final Process child = (Process)this.processContext.loadProcess( activity.getSubprocess(), null, true, 1 ).data;
                    if( child != null ) {
                        processes.put( procId, child );
                        final Document2 childDoc = child.resource;
                        // Sub-processes with status 1 or a level above 0 stay in the map with
                        // their resource intact, and valid is not changed for them.
                        if( ( childDoc.status != 1 ) && ( childDoc.getLevel() <= 0 ) ) {
                            final List subs = processContext.loadList( child, allowsOldDims );
                            // Any item from the session's check or from buildWarnings sends the
                            // sub-process to the exclusion at the end of the block, which sets
                            // valid to true.
                            if( ( subs == null ) || subs.isEmpty() ) {
                                if( buildWarnings( child.resource ) == null ) {
                                    boolean hasLink = false;
                                    for( int loop2 = 0; loop2 < childDoc.countProcessSteps(); loop2++ ) {
                                        // The first deleted process step excludes the sub-process
                                        // at once.
                                        if( hasLink = childDoc.processSteps[ loop2 ].deleted ) {
                                            break;
                                        }
                                    }
                                    // hasLink is true when some step is deleted: the sub-process
                                    // is excluded and valid set.
                                    if( hasLink ) {
                                        valid = true;
                                        child.resource = null;
                                        continue;
                                    }
                                    // With a process table and access bit 2, its missing items
                                    // join the warnings and its own sub-processes are walked. Here
                                    // valid only becomes true through what that walk returns.
                                    if( childDoc.withProcessTable && ( ( childDoc.access & 2 ) != 0 ) ) {
                                        collectDeleteWarnings( warnings, child, childDoc, processContext );
                                        valid |= this.collectReleaseChildren( child, processes, warnings, processContext );
                                        continue;
                                    }
                                    // Without a table or access the sub-process stays in the map,
                                    // valid is set, and canOpenDocument's later passes remove it
                                    // with DlUnRel01 or DlUnRel02.
                                    valid = true;
                                    continue;
                                }
                            }
                            // the process is excluded from the release
                            valid = true;
                            // A null resource is how exclusion is passed to canOpenDocument.
                            child.resource = null;
                        }
                    }
                }
            }
        }
        return valid;
    }

    private static List buildWarnings( final Document2 doc ) {
        // Returns null, not an empty list, when nothing is wrong; callers test for null. A null
        // document also gives null.
        final List errors = new Vector<>();
        if( doc != null ) {
            ActivityDocument btd;
            for( int loop = 0; loop < doc.countProcessSteps(); loop++ ) {
                if( ( btd = doc.processSteps[ loop ] ).deleted ) {
                    errors.add( Resources.getLocalizedString( "DlProDo02", btd.title, null ) );
                }
            }
            // referenced by something?
            if( doc.responsibleDeleted ) {
                // For the responsible, the owner and the customer, a participant id above 0 picks
                // the participant message, otherwise the user message.
                errors.add( Resources.getString( doc.responsibleParticipantId > 0 ? "DlPartC00" : "DlUserC00" ) );
            }
            if( doc.processOwnerDeleted ) {
                errors.add( Resources.getString( doc.processOwnerParticipantId > 0 ? "DlPartC01" : "DlUserC01" ) );
            }
            if( doc.processCustomerDeleted ) {
                errors.add( Resources.getString( doc.processCustomerParticipantId > 0 ? "DlPartC02" : "DlUserC02" ) );
            }
            // units not existing?
            if( doc.currencyDeleted ) {
                errors.add( Resources.getLocalizedString( "DlDelCo02", doc.currency, null ) );
            }
            if( doc.unit1Deleted ) {
                errors.add( Resources.getLocalizedString( "DlDelCo01", doc.unit1, null ) );
            }
            if( doc.unit2Deleted ) {
                errors.add( Resources.getLocalizedString( "DlDelCo01", doc.unit2, null ) );
            }
        }
        // Deleted currency and units add messages naming the stored value; both unit slots use
        // DlDelCo01.
        return errors.isEmpty() ? null : errors;
    }

    public final DocumentRecord readDocument( final ComponentNode dialog, final boolean create ) throws ParseException {
        // Extends the inherited read with the owner and customer references, key figures,
        // products, requests and the optional value fields. It returns the inherited result as is
        // when there is no dialog or the result is not a Document2.
        final DocumentRecord ret = super.readDocument( dialog, create );
        if( ( dialog != null ) && ( ret instanceof Document2 ) ) {
            ComponentNode g;
            final Document2 entry = (Document2)ret;
            String value;
            int format;
            Object val;
            // comment-ref
            format = MaskForms.getSelectedKey( dialog.findByKey( "_DM245" ) );
            // The selector index decides which of three fields holds the owner: 0 free text, 1 a
            // participant, 2 a user name.
            g = dialog.findByKey( "_DM241" );
            value = StringUtils.toStringOrEmpty( g.getValue() );
            // The text, participant id and user fields are cleared first, so only the field
            // matching the selector is left set. Any other index leaves all three cleared.
            entry.processOwner = null;
            entry.processOwnerParticipantId = 0;
            entry.processOwnerUser = null;
            if( format == 0 ) {
                entry.processOwner = value;
            } else if( format == 1 ) {
                // For example, an OBJECT of NamedKey("Quality", "12") gives participant id 12, and
                // the participant name is the field's shown text.
                val = g.getAttributeByKey( ContextKeys.OBJECT );
                // DATA holds either a NamedKey, whose value is the id, or the raw id
                // itself.
                entry.processOwnerParticipantId = StringUtils.toInt( ( val instanceof NamedKey ) ? ( (NamedKey)val ).getKey() : val );
                entry.processOwnerParticipant = value;
            } else if( format == 2 ) {
                entry.processOwnerUser = value;
            }
            // status-ref
            format = MaskForms.getSelectedKey( dialog.findByKey( "_DM250" ) );
            g = dialog.findByKey( "_DM246" );
            value = StringUtils.toStringOrEmpty( g.getValue() );
            entry.processCustomer = null;
            entry.processCustomerParticipantId = 0;
            entry.processCustomerUser = null;
            if( format == 0 ) {
                entry.processCustomer = value;
            } else if( format == 1 ) {
                val = g.getAttributeByKey( ContextKeys.OBJECT );
                entry.processCustomerParticipantId = StringUtils.toInt( ( val instanceof NamedKey ) ? ( (NamedKey)val ).getKey() : val );
                entry.processCustomerParticipant = value;
            } else if( format == 2 ) {
                entry.processCustomerUser = value;
            }
            // keyfigures
            if( ( g = dialog.findByKey( "_KF010" ) ) != null ) {
                // A missing table skips the key figures entirely and leaves the document's
                // participants untouched; an empty table sets the count to 0.
                final Object o = g.getVecData();
                final List l = o instanceof List ? (List)o : null;
                final int count = ( l == null ) ? 0 : l.size();

                if( count == 0 ) {
                    entry.setProcessParticipantCount( 0 );
                } else {
                    final KeyFigureReference[] nr = new KeyFigureReference[ count ];
                    int dest = 0;
                    List keyLine;
                    // A row is kept when its first cell is a KeyFigureReference. Its relevance and
                    // target value are written onto that object even when it is a deleted
                    // reference.
                    for( int loop = 0; loop < count; loop++ ) {
                        // Rows whose first cell is not a KeyFigureReference are ignored. Column 3 holds the
                        // relevance choice and column 4 the value, the same columns that get
                        // editors in createForm.
                        if( ( l.get( loop ) instanceof List ) && ( ( keyLine = (List)l.get( loop ) ).get( 0 ) instanceof KeyFigureReference ) ) {
                            nr[ dest ] = (KeyFigureReference)keyLine.get( 0 );
                            nr[ dest ].relevance = StringUtils.toInt( ( (NamedKey)keyLine.get( 3 ) ).getKey() );
                            nr[ dest ].targetValue = StringUtils.toDouble( keyLine.get( 4 ) );
                            // A deleted reference does not advance dest, so the next row
                            // overwrites its slot. For example, rows A, B (deleted), C give [A, C]
                            // and a count of 2.
                            if( !nr[ dest ].deletedReference ) {
                                dest++;
                            }
                        }
                    }
                    // The count is set before the copy, and the loop fills indexes 0 to dest - 1.
                    entry.setProcessParticipantCount( dest );
                    for( int loop = 0; loop < dest; loop++ ) {
                        entry.processParticipants[ loop ] = nr[ loop ];
                    }
                }
            }
            // products
            if( ( g = dialog.findByKey( "_PD010" ) ) != null ) {
                // Products keep every row whose first cell is an ActivityDocument, in table order.
                // setLevel receives the kept count before processSteps is filled.
                Object o = g.getVecData();
                final List l = o instanceof List ? (List)o : null;
                final int count = ( l == null ) ? 0 : l.size();
                final ActivityDocument[] nd = new ActivityDocument[ count ];
                int dest = 0;
                for( int loop = 0; loop < count; loop++ ) {
                    if( ( l.get( loop ) instanceof List ) && ( ( o = ( (List)l.get( loop ) ).get( 0 ) ) instanceof ActivityDocument ) ) {
                        nd[ dest++ ] = (ActivityDocument)o;
                    }
                }
                entry.setLevel( dest );
                for( int loop = 0; loop < dest; loop++ ) {
                    entry.processSteps[ loop ] = nd[ loop ];
                }
            }
            // requests
            if( ( g = dialog.findByKey( "_DM115" ) ) != null ) {
                // Requests skip rows whose Attribute is marked deleted, so a deleted request is
                // dropped when the document is read back.
                Object o = g.getVecData();
                final List l1 = o instanceof List ? (List)o : null;
                int dest = 0;
                final int count = ( l1 == null ) ? 0 : l1.size();
                final Attribute[] nm = new Attribute[ count ];
                for( int loop = 0; loop < count; loop++ ) {
                    if( ( l1.get( loop ) instanceof List ) && ( ( o = ( (List)l1.get( loop ) ).get( 0 ) ) instanceof Attribute )
                            && !( (Attribute)o ).deleted ) {
                        nm[ dest++ ] = (Attribute)o;
                    }
                }
                // A missing request table leaves the document's resources untouched.
                entry.setProcessResourceCount( dest );
                for( int loop = 0; loop < dest; loop++ ) {
                    entry.processResources[ loop ] = nm[ loop ];
                }
            }
            // selected process-options
            final ReportSettings attributes = this.processContext.getSelection().context;
            if( attributes.isActive2( 0 ) ) {
                entry.currencyValue = StringUtils.toDouble( dialog.getChildValue( "_DM901" ) );
                final Persistable unit = MaskForms.getSelectedItem( dialog.findByKey( "_DM903" ) );
                if( unit instanceof NumericEntry ) {
                    entry.currencyId = unit.getKind();
                    entry.currency = unit.toString();
                    entry.currencyDeleted = ( (NumericEntry)unit ).deleted;
                }
            }
            if( attributes.isActive2( 1 ) ) {
                entry.value1 = StringUtils.toDouble( dialog.getChildValue( "_DM906" ) );
                final Persistable unit = MaskForms.getSelectedItem( dialog.findByKey( "_DM908" ) );
                if( unit instanceof Descriptor ) {
                    entry.unit1Id = unit.getKind();
                    entry.unit1 = unit.toString();
                    entry.unit1Deleted = ( (Descriptor)unit ).deleted;
                }
            }
            if( attributes.isActive2( 2 ) ) {
                entry.value2 = StringUtils.toDouble( dialog.getChildValue( "_DM911" ) );
                final Persistable unit = MaskForms.getSelectedItem( dialog.findByKey( "_DM913" ) );
                if( unit instanceof Descriptor ) {
                    entry.unit2Id = unit.getKind();
                    entry.unit2 = unit.toString();
                    entry.unit2Deleted = ( (Descriptor)unit ).deleted;
                }
            }
            if( attributes.isActive2( 3 ) ) {
                // origins
                entry.additional1 = SelectionUpdater.renameEntry( dialog.findByKey( "_DM917" ), entry.additional1Translation,
                        StringUtils.toStringOrEmpty( dialog.getChildValue( "_DM918" ) ) );
            }
            if( attributes.isActive2( 4 ) ) {
                // questions
                entry.additional2 = SelectionUpdater.renameEntry( dialog.findByKey( "_DM922" ), entry.additional2Translation,
                        StringUtils.toStringOrEmpty( dialog.getChildValue( "_DM923" ) ) );
            }
        }
        return ret;
    }

    public final void setForm( final ComponentNode dialog ) {
        DocumentRecord rec;
        if( dialog == null ) {
            Logger2.getInstance().logMessage( "no document from mask available!", 4 );
            rec = null;
        } else {
            // prepare a temp. document
            try {
                // The form is read as a new document, which makes a temporary copy for saving. A
                // ParseException shows DtError05 and leaves rec null, so nothing is saved.
                rec = (Document2)this.readDocument( dialog, true );
            } catch( final ParseException e ) {
                XmlDialogs.showError( viewContext.getProject(), "DtError05", e.getMessage() );
                rec = null;
            }
        }

        if( rec != null ) {
            // A blank title is refused with DlTreeE01 before anything is stored.
            if( StringUtils.isBlank( ( (Document2)rec ).title ) ) {
                XmlDialogs.showError( viewContext.getProject(), "DtError05", Resources.getString( "DlTreeE01" ) );
                dialog.findByKey( "_DM200" ).hide();
                return;
            }
        }
        if( rec != null ) {
            final Document2 doc = (Document2)rec;
            viewContext.showWaitStatus( null, "" );
            super.beginEdit();
            this.pendingNode = null;
            boolean doFinally = false;
            final int id = doc.id;
            // documentId -1 marks a document not yet stored. Such a document is sent to table 65,
            // which returns its id; an existing one is stamped and prepared instead.
            final boolean doCreate = ( doc.documentId == -1 );
            boolean newNode = doCreate;
            try {
                if( newNode ) {
                    final int t = StringUtils.toInt( processContext.replaceRecord( 65, rec ).data );
                    // Ids below -1 are treated as a server refusal: X6ErrID00 is shown and
                    // doFinally set, which skips the tree update.
                    if( t < -1 ) {
                        viewContext.setStatus( null, "" );
                        XmlDialogs.showError( viewContext.getProject(), "DtError08", Resources.getString( "X6ErrID00" ) );
                        doFinally = true;
                    } else {
                        doc.id = t;
                        DocumentEditPage.setDirty( dialog, false );
                        // newNode is true when the returned id differs from the id the document
                        // had. For example, a document created with id -1 that comes back as 512
                        // gets a new tree node.
                        newNode = ( t != id );
                        // When the id is unchanged, the existing process node is found and set to
                        // kind 3.
                        final MenuTreeNode selection = newNode ? null : findNodeById( super.getRootNode(), t );
                        if( selection != null ) {
                            selection.kind = (byte)3;
                            super.refreshForm();
                        }
                        super.setFormDocument( dialog, rec );
                        viewContext.setStatus( null, "" );
                    }
                } else {
                    // Existing documents get a fresh change stamp and dirty flag through
                    // refreshIsDirty before prepareDocument.
                    this.refreshIsDirty( dialog );
                    super.prepareDocument( rec );
                    viewContext.setStatus( null, "" );
                }
            } catch( final ServiceException ex ) {
                viewContext.setStatus( null, "" );
                super.reportError( ex );
                doFinally = true;
            }

            // has it been canceled?
            if( !doFinally ) {
                DocumentEditPage.setDirty( dialog, false );
                this.loadingDocument = true;
                MenuTreeNode selection = null;
                MenuTreeNode orderNode = null;
                if( newNode ) {
                    // The parent is looked up first among process nodes, then among groups and the
                    // root (kinds 1 and 0). If neither holds it, DlFound02 is shown and no node is
                    // added.
                    if( ( orderNode = findNodeById( super.getRootNode(), doc.parent ) ) == null ) {
                        orderNode = super.getRootNode().findById( doc.parent, new byte[] { 1, 0 } );
                    }
                    if( orderNode == null ) {
                        XmlDialogs.showError( viewContext.getProject(), "DtError00", Resources.getString( "DlFound02" ) );
                    } else {
                        // The new node is kind 2 and carries the number only when numbers are
                        // shown.
                        selection = super.insertNode( orderNode, doc.title, numberVisible ? doc.number : null, doc.id, (byte)2 );
                    }
                } else {
                    // Without a new node, the existing node gets the new title. If it was saved as
                    // a new version, the node is also moved with that version and status.
                    selection = findNodeById( super.getRootNode(), doc.id );
                    if( selection == null ) {
                        XmlDialogs.showError( viewContext.getProject(), "DtError00", Resources.getString( "DlFound03" ) );
                    } else {
                        super.setNodeTitle( selection, rec );
                        orderNode = (MenuTreeNode)selection.getParent();
                        if( doCreate ) {
                            super.moveNode( selection, null, orderNode, null, doc.docVersion, doc.status );
                        }
                    }
                }
                super.endEdit();
                if( selection != null ) {
                    // The parent is selected before the node, so the parent is selected first and
                    // then the node.
                    super.selectNode( orderNode, true );
                    super.selectNode( selection, false );
                }
                // loadingDocument stays true while the tree is updated and is cleared before the
                // info reopens as editable.
                this.loadingDocument = false;
                // force editable
                showProcessInfo( true, false, true );
            }
        }
    }

    public final void openItem( final int id, final int dataId, final boolean edit, final boolean unlocked, final MenuTreeNode node,
            final boolean grabFocus ) {
        // Editing needs the modify bit; without it the request is only logged.
        if( edit && ( ( getViewFlags() & 2 ) == 0 ) ) {
            Logger2.getInstance().logMessage( "wants to change a process-info, but don't have the right for", 4 );
            return;
        }
        viewContext.showWaitStatus( null, "" );
        // Without a given node, the node is found among the process kinds by id.
        final MenuTreeNode groupNode = ( node == null ) ? super.getRootNode().findById( id, getAllowedTypes() ) : node;
        LockRequest t;
        Document2 focus;
        boolean abort, eventualCancel;

        t = null;
        abort = false;

        final Session2 processContext = this.processContext;
        try {
            if( edit ) {
                // The editing path takes the view's lock and releases the current document. When
                // canLink(2, id) allows it, the document is fetched without the lock and the lock
                // acquired afterwards under table 65; otherwise the lock is passed into the
                // search.
                t = super.findLock( true );
                super.tryRelease( false, false );
                final boolean fetch = viewContext.canLink( 2, id );
                final Result checkout = processContext.search( id, dataId, true, fetch ? null : t );
                focus = (Document2)checkout.data;
                if( fetch ) {
                    t.acquire( 65, id, focus.title );
                }
                // Each load resets the node's kind from the loaded status, so a stale tree is
                // corrected before the form opens.
                setKindFromCode( groupNode, focus.status );
                // locked?
                if( abort = ( checkout.user != null ) ) {
                    viewContext.setStatus( null, "" );
                    XmlDialogs.showWarning( viewContext.getProject(), "DtInfo00",
                            Resources.getLocalizedString( "DlLockP00", checkout.user, null ) );
                }
            } else if( groupNode == null ) {
                focus = null;
                super.tryRelease( false, false );
            } else {
                final int version;
                // Without the modify bit, and with status code 20 at 0, a node whose flag 0x10 is
                // clear loads version 0; every other case loads -1. onNodeChanged sets that flag.
                if( ( ( getViewFlags() & 2 ) == 0 ) && ( processContext.getStatusCode( 20 ) == 0 ) ) {
                    version = ( ( groupNode.flags & 0x10 ) == 0 ) ? 0 : -1;
                } else {
                    version = -1;
                }
                focus = (Document2)processContext.search( id, version, true, null ).data;
                setKindFromCode( groupNode, focus.status );
                super.tryRelease( false, false );
            }
            // An unknown node shows DlOpenP00 after the loads. A ServiceException ends up in the
            // catch below.
            if( groupNode == null ) {
                viewContext.setStatus( null, "" );
                XmlDialogs.showError( viewContext.getProject(), "DtError09", Resources.getString( "DlOpenP00" ) );
                return;
            }
            // extraData carries the parent node's text, as createProcess sets it to the parent's
            // title.
            focus.extraData = StringUtils.toStringOrEmpty( groupNode.getParent() );

            // Without access bit 2 on the document, eventualCancel makes the form read-only even
            // for an edit, and after display the lock's cancel is requested with the S1Acces00
            // message.
            eventualCancel = ( focus.access & 2 ) == 0;
            final boolean editable = edit && !abort && !eventualCancel;
            // The document shows in this view when grabFocus is set or the modify bit is set.
            // Otherwise, with tree frames in use, it opens as a separate record, and any edit lock
            // is released first.
            if( grabFocus || ( ( getViewFlags() & 2 ) != 0 ) ) {
                super.setDocument( focus, editable, false, false, edit, t, unlocked );
            } else {
                if( viewContext.focusTemplateBar().useTreeFrame ) {
                    if( editable ) {
                        t.release();
                    }
                    viewContext.openRecord( focus.documentId, false, editable ? 1 : 0, focus, viewContext.getContext2() );
                } else {
                    super.setDocument( focus, editable, false, false, edit, t, unlocked );
                }
            }

            // When the session reports that user level, an entry for the process is stored in
            // table 88. The returned sort order is kept, and the entry is added to the selection
            // and to list 13.
            if( processContext.containsUser( "2.6.0" ) ) {
                // update recent lists
                final PathModel entry = processContext.getDialogModel();
                final ListEntry selector = new ListEntry( (byte)11, id, -1, entry.segmentCount, focus.title );
                selector.setState( groupNode.kind );
                selector.sortOrder = StringUtils.toInt( processContext.replaceRecord( 88, selector ).data );
                processContext.getSelection().putEntry( selector );
                viewContext.addEntry( 13, selector, 2 );
            }
            viewContext.setStatus( null, "" );

            if( edit && eventualCancel ) {
                t.requestCancel();
                viewContext.showMessage( Resources.getString( "S1Acces00" ) );
            }
        } catch( final ServiceException ex1 ) {
            viewContext.setStatus( null, "" );
            super.handleError( ex1 );
        }
    }

    public final void performUndo( final GroupUndoEdit undo ) {
        if( undo != null ) {
            // Undo of a process document change. With depth above 0, the newest version is removed
            // when it is not older than undo.level and its status is not 1. With depth 0, a
            // process with a single version is deleted entirely. Other cases show a message and
            // kill the undo.
            if( ( undo.groupId < 0 ) && ( undo.kind >= 0 ) && ( undo.flags != 1 ) ) {
                // reset a modified document
                viewContext.showWaitStatus( null, "" );
                final MenuTreeNode groupNode = findNodeById( super.getRootNode(), undo.oldPosition );
                final int id = undo.oldPosition;
                try {
                    final int max = super.countVersions( id );
                    // For example, with three versions, undo.level 3, depth 1 and a newest status
                    // of 2, version 3 is deleted and the node shows version 2.
                    if( undo.depth > 0 ) {
                        // The view holding the process is closed before deleting, because it holds
                        // the lock.
                        if( ( undo.level >= max ) && ( ( (Document2)this.processContext.search( id, max, true, null ).data ).status != 1 ) ) {
                            // an open view of the process holds its lock, as for removeProcess
                            final DocumentPanel openView = viewContext.getCellAt( 65, id );
                            if( openView != null ) {
                                viewContext.closeFrame( openView, true );
                            }
                            super.beginEdit();
                            // remove the active version from the server
                            this.processContext.deleteRange( 65, id );
                            final DocumentRecord rec = ( (Document2)this.processContext.search( id, max - 1, true, null ).data );
                            setKindFromCode( groupNode, ( (Document2)rec ).status );
                            super.setNodeTitle( groupNode, rec );
                            super.selectNode( groupNode, false );
                            super.endEdit();
                            viewContext.setStatus( null, "" );
                            super.refreshForm();
                            return;
                        }
                        super.setMessage( Resources.getLocalizedString( "DlUndoC00", groupNode.toString(), null ) );
                        undo.die();
                    } else {
                        // With more than one version the process cannot be removed this way, so
                        // DlRelea17 is shown instead.
                        if( max <= 1 ) {
                            final MenuTreeNode ds = super.getSelectedNode();
                            super.beginEdit();
                            // remove the active version from the server
                            this.processContext.deleteRange( 65, id );
                            super.removeNode( groupNode );
                            // Entry type 11 reports the deleted process by id, and the parent node
                            // is selected after removal.
                            viewContext.addEntry( 11, new Document2( id, "", "" ), 1 );
                            // update tree-selection
                            if( ( ds != null ) && !ds.equals( groupNode ) ) {
                                super.selectNode( (MenuTreeNode)groupNode.getParent(), false );
                            } else {
                                super.selectNode( (MenuTreeNode)groupNode.getParent(), false );
                            }
                            super.endEdit();
                            viewContext.setStatus( null, "" );
                            super.refreshForm();
                            return;
                        }
                        viewContext.setStatus( null, "" );
                        XmlDialogs.showInformation( viewContext.getProject(), "DtInfo00",
                                Resources.getLocalizedString( "DlRelea17", groupNode.toString(), null ) );
                        undo.die();
                    }
                } catch( final ServiceException ex ) {
                    viewContext.setStatus( null, "" );
                    super.reportError( ex );
                    undo.die();
                }
            } else if( ( undo.level > 0 ) && ( undo.groupId >= 0 ) && ( undo.kind < 0 ) ) {
                // Undo of a deletion. When undo.level is greater than the version count,
                // setFlag(-1) in table 65 restores the process, the node becomes kind 3 and shows
                // version max + 1. Otherwise DlUndoC00 is shown and the undo killed.
                viewContext.showWaitStatus( null, "" );
                final MenuTreeNode groupNode = findNodeById( super.getRootNode(), undo.oldPosition );
                final int id = undo.oldPosition;
                try {
                    final int max = super.countVersions( id );
                    if( undo.level > max ) {
                        // a deleted document, to be restored
                        super.beginEdit();
                        this.processContext.setFlag( 65, id, (short)-1 );
                        groupNode.kind = (byte)3;
                        super.setNodeTitle( groupNode, ( (Document2)this.processContext.search( id, max + 1, true, null ).data ) );
                        super.endEdit();
                        super.refreshForm();
                        viewContext.setStatus( null, "" );
                        return;
                    }
                    viewContext.setStatus( null, "" );
                    super.setMessage( Resources.getLocalizedString( "DlUndoC00", groupNode.toString(), null ) );
                    undo.die();
                } catch( final ServiceException ex ) {
                    viewContext.setStatus( null, "" );
                    super.reportError( ex );
                    undo.die();
                }
            } else {
                // Any other undo goes to the inherited handler.
                super.undoLast();
            }
        }
    }

    public final void onNodeChanged( final Persistable data, final int updateMode ) {
        // For a document, the matching process node takes the kind from its status, and flag 0x10
        // is kept in step.
        if( data instanceof Document2 ) {
            final Document2 doc = (Document2)data;
            final MenuTreeNode node = this.findNodeById( super.getRootNode(), doc.id );
            if( node != null ) {
                final int state = doc.status;
                setKindFromCode( node, state );
                // The bit is set first and 16 is subtracted when it has to be cleared, so only
                // that bit changes. For example, flags 0x04 becomes 0x14 for a status other than 1
                // or 4 with a level above 0, and stays 0x04 otherwise.
                node.flags = (byte)( ( node.flags | 0x10 ) - ( ( state != 1 ) && ( state != 4 ) && ( doc.getLevel() > 0 ) ? 0 : 16 ) );
                super.setNodeTitle( node, doc );
            }
            return;
        }
        // For a process, activity nodes are rebuilt only while activities are shown and the
        // process has a document.
        if( data instanceof Process ) {
            final Process process = (Process)data;
            final Document2 doc = process.resource;
            MenuTreeNode node = null;
            if( activityVisible && ( doc != null ) ) {
                node = super.getRootNode().findById( doc.id, this.getAllowedTypes() );
            }
            if( node != null ) {
                // Existing kind-32 children are removed and one new child is added per activity,
                // in the process's order.
                node.removeByKind( (byte)32, false );
                for( int loop = 0; loop < process.childCount(); loop++ ) {
                    final Activity p = process.getPart( loop );
                    node.add( new MenuTreeNode( p.name, p.id, (byte)32, false ) );
                }
                super.selectNode( node, false );
            }
            // An open form also gets the change through resolve. A Process never reaches the
            // inherited onNodeChanged.
            if( super.getEditedNode() != null ) {
                this.resolve( data, updateMode, this.form );
            }
            return;
        }
        // Other data goes to the inherited handler when no node is being edited, and to resolve
        // when one is.
        if( super.getEditedNode() == null ) {
            super.onNodeChanged( data, updateMode );
            return;
        }
        this.resolve( data, updateMode, this.form );
    }

    public final ComponentNode resolve( final Persistable data, final int updateMode, final ComponentNode child ) {
        ComponentNode changedField;
        changedField = child;
        // Updates the open form for changed linked data. Units refresh the two unit selector
        // pairs, currency the currency pair, a Process its matching form document, and a
        // DocumentLink its product rows. Any other data goes to the inherited resolve.
        if( ( data != null ) && ( child != null ) ) {
            if( data instanceof Descriptor ) {
                super.syncLink( data, 11, child.findByKey( "_DM908" ), child.findByKey( "_DM909" ), child );
                super.syncLink( data, 11, child.findByKey( "_DM913" ), child.findByKey( "_DM914" ), child );
            } else if( data instanceof NumericEntry ) {
                // Tables 11 and 70 are the same tables applyDocument fills these selectors from.
                super.syncLink( data, 70, child.findByKey( "_DM903" ), child.findByKey( "_DM904" ), child );
            } else if( data instanceof Process ) {
                final Object value = child.getAttributeByKey( ParamKey.document );
                // Only the form showing the process's document reacts; data.getKind() is compared
                // with that document's documentId.
                if( ( value instanceof Document2 ) && ( ( (Document2)value ).documentId == data.getKind() ) ) {
                    // Mode 0 stamps the modification. Mode 2 tells that the process has a chart
                    // now: DbCreat01 is disabled if enabled (the form leaves the enabled attribute
                    // of an enabled button empty), and DbChPro00 is enabled only in that case.
                    if( updateMode == 0 ) {
                        this.refreshIsDirty( child );
                    } else if( updateMode == 2 ) {
                        ComponentNode g;
                        ComponentNode next;
                        // adjust rights
                        if( ( ( g = child.findByKey( "DbCreat01" ) ) != null ) && !"0".equals( g.getAttribute( PropertyKey.enabled ) ) && !"false".equals( g.getAttribute( PropertyKey.enabled ) ) ) {
                            g.setAttribute( PropertyKey.enabled, "0" );
                            g.setEnabled( false );
                            g.isEditable();
                            // the form is shown: its button takes the state at once
                            g.updateEnabled( false );
                            next = child.findByKey( "DbChPro00" );
                        } else {
                            next = null;
                        }
                        if( next != null ) {
                            next.setAttribute( PropertyKey.enabled, null );
                            next.setEnabled( true );
                            next.isEditable();
                            next.updateEnabled( true );
                        }
                        ( (Document2)value ).withProcessTable = true;
                    }
                }
            } else if( data instanceof DocumentLink ) {
                // The product table is only updated when its isClosed reports true.
                final ComponentNode texts = child.findByKey( "_PD010" );
                if( ( texts != null ) && texts.isClosed() ) {
                    final Object tabValues = texts.getValue();
                    final List h = tabValues instanceof List ? (List)tabValues : null;
                    final int count = ( h == null ) ? 0 : h.size();
                    final DocumentLink temp = (DocumentLink)data;
                    Object tempRows;
                    List tempRow;
                    Object first;
                    for( int loop = 0; loop < count; loop++ ) {
                        // The first row whose ActivityDocument matches the link id is updated, and
                        // no other rows are checked. Rows need at least four cells because cells
                        // 1, 2 and the last are written.
                        if( ( ( tempRows = h.get( loop ) ) instanceof List ) && ( ( tempRow = (List)tempRows ).size() >= 4 )
                                && ( ( first = tempRow.get( 0 ) ) instanceof ActivityDocument ) ) {
                            final ActivityDocument blank = (ActivityDocument)first;
                            if( blank.documentId == temp.id ) {
                                // Mode 0 copies the link's current data into the step and the
                                // shown cells, and clears the deleted mark in the last cell. Mode
                                // 1 only marks the step deleted.
                                if( updateMode == 0 ) {
                                    blank.setDocumentId( temp.id, temp.title );
                                    blank.setPathAndSystem( temp.path, temp.systemText, temp.systemType, temp.systemDeleted );
                                    blank.setIms( temp.imsCode, temp.imsText );
                                    tempRow.set( 1, temp.imsText );
                                    blank.setType( temp.typeCode, temp.typeText, temp.typeDeleted );
                                    tempRow.set( 2, temp.typeText );
                                    blank.deleted = false;
                                    tempRow.set( tempRow.size() - 1, Boolean.FALSE );
                                    break;
                                }
                                if( updateMode == 1 ) {
                                    blank.deleted = true;
                                    tempRow.set( tempRow.size() - 1, Boolean.TRUE );
                                }
                                break;
                            }
                        }
                    }
                    texts.isEditable();
                }
            } else {
                changedField = super.resolve( data, updateMode, child );
            }
        }
        return changedField;
    }

    protected final boolean insertChildAt( final MenuTreeNode parentNode, final int index ) {
        boolean doNest;
        // A null parent refuses the drop. Otherwise the clipboard is pasted at the given index
        // with insert true.
        if( doNest = ( parentNode != null ) ) {
            this.insertProcess( parentNode, index, true );
        }
        return doNest;
    }

    protected final ComponentNode createForm() {
        ComponentNode j;
        final Session2 psc = this.processContext;

        // Builds the process form from the shared document mask and removes the fields that belong
        // to plain documents. The layout branch only styles the tables and buttons. The optional
        // slots 0 to 4 follow the session's ReportSettings, as readDocument and applyDocument do.
        final ComponentNode mask = XmlDialogs.loadFromPath( "kern/process/resources/diaDocumentMask.xml" );
        // the window of the mask is titled as the menu entry that opens it
        mask.setAttribute( PropertyKey.title, "M2Proce07" );
        mask.removeChild( "DbOpen00" );
        mask.removeChild( "DlIMSTy01" );
        mask.removeChild( "_DM204" );
        mask.removeChild( "DlDocuT00" );
        mask.removeChild( "_DM205" );
        mask.removeChild( "DbSearc01" );
        mask.removeChild( "DlSyste01" );
        mask.removeChild( "_DM216" );
        mask.setChildAttribute( "_DM217", PropertyKey.border, null );
        mask.setChildAttribute( "_DM220", PropertyKey.border, null );
        mask.removeChild( "_DM221" );
        mask.setChildAttribute( "_DM222", PropertyKey.border, null );
        mask.setChildAttribute( "_DM225", PropertyKey.border, null );
        mask.removeChild( "_DM226" );
        mask.setChildAttribute( "DlProID00", PropertyKey.font, null );
        // Without right 3, _DM012 and _DM013 are removed.
        if( !psc.hasRight( 3 ) ) {
            mask.removeChild( "_DM012" );
            mask.removeChild( "_DM013" );
        }
        final ComponentNode keyFigures = mask.findByKey( "_KF010" );
        // Key figure editors are set only when bit 2 of status code 14 is set. Column 3 gets the
        // relevance choices with keys "0" to "3" and column 4 the second editor, the columns
        // readDocument reads as relevance and target value.
        if( ( keyFigures != null ) && ( ( psc.getStatusCode( 14 ) & 2 ) != 0 ) ) {
            final ComponentNode i = XmlDialogs.loadFromPath( "kern/process/resources/comKeyFigureEditor1.xml" );
            // set checkbox-list values
            i.setValues( new NamedKey[] { //
                    new NamedKey( "", "0" ), //
                    new NamedKey( psc.formatName( "Relev00" ), "1" ), //
                    new NamedKey( psc.formatName( "Relev01" ), "2" ), //
                    new NamedKey( psc.formatName( "Relev02" ), "3" ) } );
            keyFigures.setAttributeByKey( AttributeKey.defaultCellEditor, new ComponentNode[] { null, null, null, i,
                    XmlDialogs.loadFromPath( "kern/process/resources/comKeyFigureEditor2.xml" ) } );
        }
        // The modern layout only restyles tables; the classic layout also recolours buttons and
        // removes several panels.
        if( viewContext.focusTemplateBar().modernLayout ) {
            if( keyFigures != null ) {
                keyFigures.setAttribute( PropertyKey.font, "Arial;0;12" );
                keyFigures.setAttribute( PropertyKey.foreground, "333333" );
                keyFigures.setAttribute( PropertyKey.rowHeight, String.valueOf( 17 ) );
                keyFigures.setAttribute( PropertyKey.maxHeaderHeight, String.valueOf( 21 ) );

                j = mask.findByKey( "_KF013" );
                j.setAttributeAll( PropertyKey.foreground, "333333" );
                j.setAttributeAll( PropertyKey.font, "Arial;0;12" );
            }
            j = mask.findByKey( "_PD003" );
            j.setAttributeAll( PropertyKey.foreground, "333333" );
            j.setAttributeAll( PropertyKey.font, "Arial;0;12" );
            j = mask.findByKey( "_PD010" );
            j.setAttribute( PropertyKey.font, "Arial;0;12" );
            j.setAttribute( PropertyKey.foreground, "333333" );
            j.setAttribute( PropertyKey.rowHeight, String.valueOf( 17 ) );
            j.setAttribute( PropertyKey.maxHeaderHeight, String.valueOf( 21 ) );
            j = mask.findByKey( "_DM115" );
            if( j != null ) {
                j.setAttribute( PropertyKey.font, "Arial;0;12" );
                j.setAttribute( PropertyKey.foreground, "333333" );
                j.setAttribute( PropertyKey.rowHeight, String.valueOf( 17 ) );
                j.setAttribute( PropertyKey.maxHeaderHeight, String.valueOf( 21 ) );
            }
        } else {
            mask.setChildAttribute( "_PD002", PropertyKey.lineBorder, "808080" );
            final String[] labels = new String[] { "DbCreat01", "DlCreat01", "DbShow00", "DbChPro00" };
            for( int i = 0; i < labels.length; i++ ) {
                mask.setChildAttribute( labels[ i ], PropertyKey.background, "FFC800" );
            }
            // style fields/labels
            MaskForms.styleLabels( mask, new String[] { "_DM217", "_DM220", "_DM222", "_DM225" } );
            MaskForms.styleGridFields( mask, new String[] { "_DM900", "_DM905", "_DM910", "_DM916", "_DM921", "DlMaili00", "DlOwner01", "_DM244",
                    "DlCusto00", "_DM249" } );
            if( psc.hasRight( 3 ) ) {
                mask.setChildAttributeFlag( "_DM103", PropertyKey.visible, true );
                mask.setChildAttribute( "_KF002", PropertyKey.lineBorder, "808080" );
                mask.setChildAttributeFlag( "DlKeyFi03", PropertyKey.visible, false );
                mask.setChildAttribute( "_DM013", PropertyKey.actionCommand, null );
                mask.removeChild( "_KF001" );
                mask.setChildAttribute( "_KF011", PropertyKey.layout, null );
                mask.setChildAttribute( "_KF010", PropertyKey.emptyBorder, null );
                final String[] ks = new String[] { "DbHisto00", "_KF100", "_KF101", "DbActua00" };
                for( int i = 0; i < ks.length; i++ ) {
                    j = mask.findByKey( ks[ i ] );
                    j.setAttribute( PropertyKey.icon, null );
                    j.setAttribute( PropertyKey.enabled, null );
                    j.setAttribute( PropertyKey.background, "99CC00" );
                }
                mask.removeChild( "_KF004" );
            }
            mask.setChildAttributeFlag( "_DM109", PropertyKey.visible, true );
            mask.setChildAttributeFlag( "DlProDo00", PropertyKey.visible, false );
            mask.setChildAttribute( "_DM017", PropertyKey.actionCommand, null );
            mask.removeChild( "_PD001" );
            mask.setChildAttribute( "_PD003", PropertyKey.layout, null );
            j = mask.findByKey( "_PD010" );
            j.setAttribute( PropertyKey.emptyBorder, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            mask.removeChild( "_PD004" );
            final String[] buttons = new String[] { "_PD100", "_PD101", "_PD102", "DbInput00", "DbOutpu00", "M1Undo00", "M1Dele00", "DlShow00" };
            for( int i = 0; i < buttons.length; i++ ) {
                j = mask.findByKey( buttons[ i ] );
                j.setAttribute( PropertyKey.icon, null );
                j.setAttribute( PropertyKey.enabled, null );
                j.setAttribute( PropertyKey.background, "FFDC64" );
            }
            mask.setChildAttributeFlag( "_DM500", PropertyKey.visible, true );
            mask.setChildAttributeFlag( "DlProRe00", PropertyKey.visible, false );
            mask.setChildAttribute( "_DM019", PropertyKey.actionCommand, null );
            mask.removeChild( "_DM501" );
            mask.setChildAttribute( "_DM116", PropertyKey.layout, null );
            j = mask.findByKey( "_DM115" );
            j.setAttribute( PropertyKey.emptyBorder, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            j.setAttribute( PropertyKey.emptyBorderInsets, null );
            mask.removeChild( "_DM503" );
        }
        // The owner and customer reference fields are made visible in every layout.
        final String[] references = new String[] { "DlOwner01", "_DM241", "_DM242", "_DM244", "_DM245", "DlCusto00", "_DM246", "_DM247",
                "_DM249", "_DM250" };
        for( int i = 0; i < references.length; i++ ) {
            mask.setChildAttributeFlag( references[ i ], PropertyKey.visible, true );
        }
        // manage existing group-selectors
        final ReportSettings density = psc.getSelection().context;
        ComponentNode group, box;
        if( density.isActive2( 0 ) ) {
            group = mask.findByKey( "_DM900" );
            group.setFlag( PropertyKey.visible, true );
            group.setAttribute( PropertyKey.label, StringUtils.toStringOrEmpty( density.getText2( 0 ) ) );
            mask.setChildAttributeFlag( "_DM901", PropertyKey.visible, true );
            mask.setChildAttributeFlag( "_DM902", PropertyKey.visible, true );
            final String selected = density.getExtraText( 0 );
            // When the slot has fixed extra text, the fixed box is shown with it and the selector
            // is removed. applyDocument then skips fillSelection for that slot.
            if( ( box = ( selected == null ) ? null : mask.findByKey( "_DM904" ) ) != null ) {
                mask.removeChild( "_DM903" );
                box.setStringValue( selected );
                box.setAttribute( PropertyKey.enabled, null );
                box.setEnabled( true );
            }
        }
        if( density.isActive2( 1 ) ) {
            group = mask.findByKey( "_DM905" );
            group.setFlag( PropertyKey.visible, true );
            group.setAttribute( PropertyKey.label, StringUtils.toStringOrEmpty( density.getText2( 1 ) ) );
            mask.setChildAttributeFlag( "_DM906", PropertyKey.visible, true );
            mask.setChildAttributeFlag( "_DM907", PropertyKey.visible, true );
            final String selected = density.getExtraText( 1 );
            if( ( box = ( selected == null ) ? null : mask.findByKey( "_DM909" ) ) != null ) {
                mask.removeChild( "_DM908" );
                box.setStringValue( selected );
                box.setAttribute( PropertyKey.enabled, null );
                box.setEnabled( true );
            }
        }
        if( density.isActive2( 2 ) ) {
            group = mask.findByKey( "_DM910" );
            group.setFlag( PropertyKey.visible, true );
            group.setAttribute( PropertyKey.label, StringUtils.toStringOrEmpty( density.getText2( 2 ) ) );
            mask.setChildAttributeFlag( "_DM911", PropertyKey.visible, true );
            mask.setChildAttributeFlag( "_DM912", PropertyKey.visible, true );
            final String selected = density.getExtraText( 2 );
            if( ( box = ( selected == null ) ? null : mask.findByKey( "_DM914" ) ) != null ) {
                mask.removeChild( "_DM913" );
                box.setStringValue( selected );
                box.setAttribute( PropertyKey.enabled, null );
                box.setEnabled( true );
            }
        }
        // origins?
        if( density.isActive2( 3 ) ) {
            mask.setChildAttributeFlag( "_DM915", PropertyKey.visible, true );
            mask.setChildAttribute( "_DM916", PropertyKey.label, StringUtils.toStringOrEmpty( density.getText2( 3 ) ) );
            mask.setChildAttributeFlag( "_DM918", PropertyKey.visible, true );
        }
        // questions?
        if( density.isActive2( 4 ) ) {
            mask.setChildAttributeFlag( "_DM920", PropertyKey.visible, true );
            mask.setChildAttribute( "_DM921", PropertyKey.label, StringUtils.toStringOrEmpty( density.getText2( 4 ) ) );
            mask.setChildAttributeFlag( "_DM923", PropertyKey.visible, true );
        }
        super.populateFields( mask );
        // both reference-selectors share the types of _DM238
        final ComponentNode types = mask.findByKey( "_DM238" );
        // Both selectors take the type list of _DM238, so indexes 0, 1 and 2 mean text,
        // participant and user, as readDocument and applyDocument expect.
        mask.findByKey( "_DM245" ).setValueOrArray( types.getVecData() );
        mask.findByKey( "_DM250" ).setValueOrArray( types.getVecData() );
        return mask;
    }

    protected final void applyNode( final MenuTreeNode process ) {
        DocumentRecord sp;
        final Session2 processContext = this.processContext;
        sp = null;

        if( process != null ) {
            try {
                // The latest document is loaded again first. If its status changes the node's
                // kind, the tree was stale: DlRelea17 is shown and nothing is deleted.
                sp = (Document2)processContext.search( process.id, -1, true, null ).data;
                // update kind by state
                if( setKindFromCode( process, ( (Document2)sp ).status ) ) {
                    XmlDialogs.showInformation( viewContext.getProject(), "DtInfo00", Resources.getString( "DlRelea17" ) );
                    sp = null;
                }
            } catch( final ServiceException ex ) {
                super.handleError( ex );
            }
        }

        if( sp != null ) {
            // Kind 3 is the only kind handled as a sub-process here.
            final boolean isSubProcess = ( process.kind == 3 );
            viewContext.showWaitStatus( null, "" );
            try {
                String observeTitle;
                // The confirmation text depends on what table 65 reports. For a sub-process,
                // indexOf with 1 at or below 0 picks DlDelPr04. Otherwise, a positive indexOf with
                // 20 blocks the delete with DlDelPr03, a positive one with -1 picks DlDelPr02, and
                // the rest get DlDelPr01.
                if( isSubProcess ) {
                    observeTitle = processContext.indexOf( 65, process.id, 1 ) <= 0 ? "DlDelPr04" : "DlDelPr01";
                } else {
                    if( processContext.indexOf( 65, process.id, 20 ) > 0 ) {
                        XmlDialogs.showInformation( viewContext.getProject(), "DtInfo00", Resources.getString( "DlDelPr03" ) );
                        observeTitle = null;
                    } else if( processContext.indexOf( 65, process.id, -1 ) > 0 ) {
                        observeTitle = "DlDelPr02";
                    } else {
                        observeTitle = "DlDelPr01";
                    }
                }
                if( observeTitle != null ) {
                    viewContext.setStatus( null, "" );
                    final Document2 si = (Document2)sp;
                    // An answer of 2 is treated as yes. Both kinds of open view are closed before
                    // the delete so they do not hold the process.
                    if( XmlDialogs.askYesNoCancel( viewContext.getProject(), isSubProcess ? "M2Proce10" : "M2Proce09",
                            Resources.getLocalizedString( observeTitle, si.title, String.valueOf( si.docVersion ) ), false ) == 2 ) {
                        // close open views of the process
                        final DiagramBase view = viewContext.findRecord( si.documentId, false );
                        if( view != null ) {
                            viewContext.closeFrame( view, true );
                        }
                        final DocumentPanel openView = viewContext.getCellAt( 65, process.id );
                        if( openView != null ) {
                            viewContext.closeFrame( openView, true );
                        }
                        super.reloadForm( false );
                        viewContext.showWaitStatus( null, "" );
                        // The version count is taken before the delete. The node is first moved
                        // with -99 values (a non-sub-process only when its search still returns a
                        // result), then the newest version is deleted.
                        final int state = super.countVersions( process.id );
                        if( !isSubProcess ) {
                            if( processContext.search( process.id, -1, true, null ) != null ) {
                                super.moveNode( process, (MenuTreeNode)process.getParent(), null, null, -99, -99 );
                            }
                        }
                        if( isSubProcess ) {
                            super.moveNode( process, (MenuTreeNode)process.getParent(), null, null, state, -99 );
                        }
                        processContext.deleteRange( 65, process.id );
                        // With more than one version, the node shows the previous version's state
                        // and title. With one version, it is removed and entry type 10 is
                        // recorded. For example, 3 versions leave version 2 shown.
                        if( state > 1 ) {
                            final DocumentRecord previous = (Document2)processContext.search( process.id, state - 1, true, null ).data;
                            setKindFromCode( process, ( (Document2)previous ).status );
                            super.setNodeTitle( process, previous );
                        }
                        if( state < 2 ) {
                            super.removeNode( process );
                            viewContext.addEntry( 10, sp, 1 );
                        }
                        // The lock is released and the deleted document announced only after the
                        // yes answer; a no or cancel only clears the status.
                        super.tryRelease( true, false );
                        super.notifyDocument( sp );
                    }
                }
                viewContext.setStatus( null, "" );
            } catch( final ServiceException ex ) {
                viewContext.setStatus( null, "" );
                super.reportError( ex );
            }
        }
    }

    protected final void applyDocument( final ComponentNode dialog, final DocumentRecord data, final boolean forceReadOnly, final boolean update_deps,
            final boolean edit, final boolean animate ) throws ServiceException {
        // Fills the form from a process document. Buttons are enabled or disabled, reference
        // selectors and tables are filled, and the optional slots follow ReportSettings. The
        // view's lock is stored on the dialog last.
        if( ( dialog != null ) && ( data instanceof Document2 ) ) {
            final Session2 processContext = this.processContext;
            final Document2 entry = (Document2)data;
            int refType;
            Object ref;
            List formatList;
            ComponentNode c;

            // Button states are set only when the form is not forced read-only. An enabled
            // attribute of null means enabled and "0" disabled, which is what resolve checks.
            dialog.setChildActive( "_DM201", !forceReadOnly );
            dialog.setChildValue( "_DM203", entry.extraData );
            if( !forceReadOnly ) {
                // A chart can only be created when the document has no process table yet; the
                // button for that requires update_deps and the label its absence.
                final boolean canCreate = update_deps && !entry.withProcessTable;
                c = dialog.findByKey( "DbCreat01" );
                c.setAttribute( PropertyKey.enabled, canCreate ? null : "0" );
                c.setEnabled( canCreate );
                final boolean canCreateLabel = !update_deps && !entry.withProcessTable;
                c = dialog.findByKey( "DlCreat01" );
                c.setAttribute( PropertyKey.enabled, canCreateLabel ? null : "0" );
                c.setEnabled( canCreateLabel );
                // DbShow00 needs a process table, and either status 4 or a read-only view without
                // text change. DbChPro00 needs a table, a status other than 4, and edit or text
                // change; it is labelled DbTexts00 when only text change allows it.
                final boolean canShow = entry.withProcessTable && ( ( entry.status == 4 ) || ( !edit && !entry.textChange ) );
                c = dialog.findByKey( "DbShow00" );
                c.setAttribute( PropertyKey.enabled, canShow ? null : "0" );
                c.setEnabled( canShow );
                final boolean canChange = entry.withProcessTable && ( entry.status != 4 ) && ( edit || entry.textChange );
                c = dialog.findByKey( "DbChPro00" );
                c.setAttribute( PropertyKey.label, ( !edit && entry.textChange ) ? "DbTexts00" : "DbChPro00" );
                c.setAttribute( PropertyKey.enabled, canChange ? null : "0" );
                c.setEnabled( canChange );
            }
            c = dialog.findByKey( "_DM214" );
            // A forced read-only form with a documentId below 1 shows the KrAutom00 text instead
            // of the number.
            final String value = forceReadOnly ? ( ( entry.documentId < 1 ) ? Resources.getString( "KrAutom00" ) : String.valueOf( entry.documentId ) )
                    : String.valueOf( entry.documentId );
            c.setStringValue( value );
            c.isEditable();
            // comment-reference
            if( entry.processOwnerParticipantId > 0 ) {
                // The same reference scheme as readDocument: a participant id above 0 gives 1, no
                // user gives 0 (free text), and otherwise 2. The text field is editable only for
                // type 0, and a deleted reference is drawn in red.
                refType = 1;
                ref = new NamedKey( entry.processOwnerParticipant, String.valueOf( entry.processOwnerParticipantId ) );
            } else if( entry.processOwnerUser == null ) {
                refType = 0;
                ref = StringUtils.toStringOrEmpty( entry.processOwner );
            } else {
                refType = 2;
                ref = new NamedKey( entry.processOwnerUser, entry.processOwnerUser );
            }
            c = dialog.findByKey( "_DM241" );
            c.setAttribute( PropertyKey.prefWidth, refType == 0 ? "40" : "100" );
            c.setActiveRecursive( edit && ( refType == 0 ) );
            c.setStringValue( ref.toString() );
            c.setAttributeByKey( ContextKeys.OBJECT, ref );
            c.setAttribute( PropertyKey.foreground, entry.processOwnerDeleted ? "FF0000" : null );
            dialog.setChildActive( "_DM242", edit );
            dialog.setChildState( "_DM243", edit && ( refType != 0 ) );
            c = dialog.findByKey( "_DM245" );
            formatList = (List)c.getVecData();
            c.setActiveRecursive( edit );
            // The selector list comes from _DM238 in createForm and must hold at least three
            // entries for refType 2.
            c.setValueObject( formatList.get( refType ) );
            // status-reference
            if( entry.processCustomerParticipantId > 0 ) {
                refType = 1;
                ref = new NamedKey( entry.processCustomerParticipant, String.valueOf( entry.processCustomerParticipantId ) );
            } else if( entry.processCustomerUser == null ) {
                refType = 0;
                ref = StringUtils.toStringOrEmpty( entry.processCustomer );
            } else {
                refType = 2;
                ref = new NamedKey( entry.processCustomerUser, entry.processCustomerUser );
            }
            c = dialog.findByKey( "_DM246" );
            c.setAttribute( PropertyKey.prefWidth, refType == 0 ? "40" : "100" );
            c.setActiveRecursive( edit && ( refType == 0 ) );
            c.setStringValue( ref.toString() );
            c.setAttributeByKey( ContextKeys.OBJECT, ref );
            c.setAttribute( PropertyKey.foreground, entry.processCustomerDeleted ? "FF0000" : null );
            dialog.setChildActive( "_DM247", edit );
            dialog.setChildState( "_DM248", edit && ( refType != 0 ) );
            c = dialog.findByKey( "_DM250" );
            formatList = (List)c.getVecData();
            c.setActiveRecursive( edit );
            c.setValueObject( formatList.get( refType ) );
            // apply keyfigures
            final List figures = new Vector<>();
            if( entry.countProcessParticipants() > 0 ) {
                for( int loop = 0; loop < entry.countProcessParticipants(); loop++ ) {
                    figures.add( KeyFigureListener.toRowValues( entry.getProcessParticipant( loop ), processContext ) );
                }
            }
            c = dialog.findByKey( "_KF010" );
            final String color;
            if( edit ) {
                color = viewContext.focusTemplateBar().modernLayout ? "333333" : "000000";
            } else {
                color = UiTheme.getDisabledColor();
            }
            if( c != null ) {
                c.setValueOrArray( figures );
                KeyFigureListener.updateSelectionCode( c, edit );
                // Eleven empty conditions and a twelfth that filters on column 5 unless DlShowR00
                // is checked, so references are hidden by default.
                final Object[] conditions = new Object[ 12 ];
                for( int loop = 0; loop < 11; loop++ ) {
                    conditions[ loop ] = null;
                }
                // hide/show ref-column
                conditions[ 11 ] = StringUtils.toBoolean( dialog.getChildValue( "DlShowR00" ) ) ? null : new Condition( (byte)5, Boolean.TRUE, true );
                c.setAttributeByKey( AttributeKey.filterObjects, conditions );
                c.setAttribute( PropertyKey.foreground, color );
                c.setAttribute( PropertyKey.foreground, color );
                dialog.setChildActive( "_KF100", edit );
                dialog.setChildActive( "_KF101", edit );
                // DbActua00 follows update_deps, not edit.
                dialog.setChildActive( "DbActua00", update_deps );
            }
            // get the items
            c = dialog.findByKey( "_PD010" );
            final List rows = new Vector<>();
            for( int loop = 0; loop < entry.countProcessSteps(); loop++ ) {
                rows.add( RowBuilder.buildRow( entry.processSteps[ loop ], processContext, true ) );
            }
            c.setValueOrArray( rows );
            c.setAttribute( PropertyKey.foreground, color );
            c.setAttribute( PropertyKey.foreground, color );
            dialog.setChildActive( "_PD003", edit );
            final ComponentNode list = dialog.findByKey( "_DM115" );
            if( list != null ) {
                final List requests = new Vector<>();
                for( int loop = 0; loop < entry.countProcessResources(); loop++ ) {
                    requests.add( ResourceRows.createRow( entry.processResources[ loop ] ) );
                }
                list.setValueOrArray( requests );
                list.setAttribute( PropertyKey.foreground, color );
                list.setAttribute( PropertyKey.foreground, color );
                // The request table hides rows through a condition in column 6, the same kind of
                // condition as the key figure filter.
                list.setAttributeByKey( AttributeKey.filterObjects, new Object[] { null, null, null, null, null, null, new Condition( (byte)5, Boolean.TRUE, true ) } );
                dialog.setChildActive( "DbInput00", edit );
                dialog.setChildActive( "DbOutpu00", edit );
                dialog.setChildActive( "M1Undo00", edit );
                dialog.setChildActive( "M1Dele00", edit );
                dialog.setChildActive( "DlShow00", !edit );
            }
            final ReportSettings resources = processContext.getSelection().context;
            if( resources.isActive2( 0 ) ) {
                c = dialog.findByKey( "_DM901" );
                c.setStringValue( StringUtils.formatNumber( entry.currencyValue ) );
                c.setActiveRecursive( edit );
                // fillSelection runs only when no fixed extra text is set; createForm removed this
                // selector in that case.
                if( resources.getExtraText( 0 ) == null ) {
                    MaskForms.fillSelection( processContext, 70, true, entry.toCurrency(), dialog.findByKey( "_DM903" ),
                            dialog.findByKey( "_DM904" ), edit, "DlCurre01", null );
                }
            }
            if( resources.isActive2( 1 ) ) {
                c = dialog.findByKey( "_DM906" );
                c.setStringValue( StringUtils.formatNumber( entry.value1 ) );
                c.setActiveRecursive( edit );
                if( resources.getExtraText( 1 ) == null ) {
                    MaskForms.fillSelection( processContext, 11, true, entry.toUnit1(), dialog.findByKey( "_DM908" ),
                            dialog.findByKey( "_DM909" ), edit, "DlUnit03", null );
                }
            }
            if( resources.isActive2( 2 ) ) {
                c = dialog.findByKey( "_DM911" );
                c.setStringValue( StringUtils.formatNumber( entry.value2 ) );
                c.setActiveRecursive( edit );
                if( resources.getExtraText( 2 ) == null ) {
                    MaskForms.fillSelection( processContext, 11, true, entry.toUnit2(), dialog.findByKey( "_DM913" ),
                            dialog.findByKey( "_DM914" ), edit, "DlUnit03", null );
                }
            }
            if( resources.isActive2( 3 ) ) {
                // origins
                final String origin = entry.additional1;
                c = dialog.findByKey( "_DM918" );
                c.setStringValue( origin );
                c.setFlag( PropertyKey.editable, edit || entry.textChange );
                SelectionUpdater.applySelection( dialog.findByKey( "_DM917" ), entry.additional1Translation, origin, entry.language, processContext );
            }
            if( resources.isActive2( 4 ) ) {
                // questions
                final String question = entry.additional2;
                c = dialog.findByKey( "_DM923" );
                c.setStringValue( question );
                c.setFlag( PropertyKey.editable, edit || entry.textChange );
                SelectionUpdater.applySelection( dialog.findByKey( "_DM922" ), entry.additional2Translation, question, entry.language, processContext );
            }
            // The dialog keeps the view's lock under ContextKeys.LOCK.
            dialog.setAttributeByKey( ContextKeys.LOCK, this.lock );
        }
    }

    protected final int getInsertIndex( final MenuTreeNode parent, final byte type ) {
        int index;
        index = -1;
        // Returns -1 without a parent or without children.
        if( ( parent != null ) && ( parent.getChildCount() > 0 ) ) {
            index = 0;
            // A non-group node goes after the last child that is not a sub-entry. For example,
            // children [activity 32, process, reference 7] with type 2 give 2. If every child is a
            // sub-entry, the result is 0.
            if( type != 1 ) {
                byte kind;
                MenuTreeNode node;

                // insert behind the last node not being a sub-entry
                for( int loop = parent.getChildCount() - 1; loop >= 0; loop-- ) {
                    node = (MenuTreeNode)parent.getChildAt( loop );
                    kind = node.kind;
                    if( ( kind != 32 ) && ( kind != 7 ) && ( kind != 8 ) && ( kind != 9 ) && ( kind != 10 ) && ( kind != 25 ) && ( kind != 15 )
                            && ( kind != 36 ) ) {
                        return loop + 1;
                    }
                }
                return index;
            }
            // count only leading nodes of the same kind
            for( int loop = 0; loop < parent.getChildCount(); loop++ ) {
                // A group goes after the leading run of groups. For example, [group, group,
                // process] with type 1 gives 2, and a first child that is not a group gives 0.
                if( ( (MenuTreeNode)parent.getChildAt( loop ) ).kind == type ) {
                    index++;
                } else {
                    break;
                }
            }
        }
        return index;
    }

    protected final int getStoreTable( final byte kind ) {
        int ret;
        // Process kinds are stored in table 65; groups and everything else in table 63, the table
        // createGroup writes.
        if( isProcessKind( kind ) ) {
            ret = 65;
        } else {
            ret = 63;
        }
        return ret;
    }

    protected final String getDeleteMessage( final MenuTreeNode process ) throws ServiceException {
        String ret;
        if( process == null ) {
            ret = "";
        } else {
            // DlDelPG01 is used when indexOf with 13 reports something in table 63 for the node,
            // otherwise DlDelPG00. A null node gives an empty string.
            ret = Resources.getLocalizedString( this.processContext.indexOf( 63, process.id, 13 ) > 0 ? "DlDelPG01" : "DlDelPG00",
                    process.toString(), null );
        }
        return ret;
    }

    protected final int getLockTable( final byte kind ) {
        // Every kind uses lock table 24, the same table createProcess and the import use for their
        // lock checks.
        return 24;
    }

    protected final String buildTitle( final boolean includeGui, final DocumentRecord data ) {
        String ret;
        // With includeGui the key is _DM200. Otherwise a document with a process table gives
        // DbShow00, and anything else null.
        if( includeGui ) {
            ret = "_DM200";
        } else if( ( data instanceof Document2 ) && ( (Document2)data ).withProcessTable ) {
            ret = "DbShow00";
        } else {
            ret = null;
        }
        return ret;
    }

    protected final byte getGroupType() {
        return 1;
    }

    /**
     * adds the leading non-process children of a process to the count, if references are shown
     */
    protected final int countNodes( final MenuTreeNode selectedNode ) {
        // For example, with references shown, a process whose children are [reference, activity,
        // sub-process] adds 2, stopping at the sub-process.
        int count = super.countNodes( selectedNode );

        if( this.referenceVisible && ( selectedNode != null ) && isProcessKind( selectedNode.kind ) ) {
            final int max = selectedNode.getChildCount();
            MenuTreeNode current;
            for( int i = 0; i < max; i++ ) {
                current = (MenuTreeNode)selectedNode.getChildAt( i );
                if( !isProcessKind( current.kind ) ) {
                    count++;
                } else {
                    break;
                }
            }
        }
        return count;
    }

    protected final int getTreeTable() {
        return 3;
    }

    protected final String getMenuPath() {
        return "kern/process/resources/menus/mnuProcess.xml";
    }

    protected final boolean isPrintable() {
        return false;
    }

    protected final int createGroup( final byte type, final String title, final String description, final TranslationSet cText,
            final TranslationSet cIntern, final int ideaId ) throws ServiceException {
        final LocalizedEntity newDoc;

        // The group record is built for every type, but only type 1 is stored here, in table 63,
        // and the new id parsed from the result. Other types go to the inherited createGroup.
        newDoc = new ProcessNodeRecord( -1, this.processContext.getLanguage2(), title, description, false, false, ideaId );
        ( (ProcessNodeRecord)newDoc ).shortTextBinaryData = cText;
        ( (ProcessNodeRecord)newDoc ).longTextBinaryData = cIntern;

        if( type == 1 ) {
            return StringUtils.toInt( this.processContext.replaceRecord( 63, newDoc ).data );
        }
        return super.createGroup( type, title, description, cText, cIntern, ideaId );
    }

    protected final boolean isLeafGroup( final MenuTreeNode parent ) {
        boolean isEmpty;
        byte t;

        // A leaf of kind 2, 3 or 1 counts as empty at once. Other nodes count as empty only when
        // every child is a sub-entry kind; a leaf of any other kind, such as the root, gives
        // false.
        isEmpty = ( parent != null ) && parent.isLeaf() && ( ( parent.kind == 2 ) || ( parent.kind == 3 ) || ( parent.kind == 1 ) );
        if( ( parent != null ) && !isEmpty ) {
            // only sub-entries as children?
            for( int loop = 0; loop < parent.getChildCount(); loop++ ) {
                // The loop stops at the first child that is not a sub-entry. For example, a group
                // with only an activity child is empty, while one with a process child is not.
                t = ( (MenuTreeNode)parent.getChildAt( loop ) ).kind;
                isEmpty = ( t == 32 ) || ( t == 25 ) || ( t == 15 ) || ( t == 36 ) || ( t == 7 ) || ( t == 9 ) || ( t == 8 ) || ( t == 10 );
                if( !isEmpty ) {
                    break;
                }
            }
        }
        return isEmpty;
    }

    protected final boolean canModify( final byte child, final boolean insert ) {
        // Kinds 2, 3 and 4 can always be changed. Kinds 5 and 1 can be changed only when not
        // inserting.
        return ( ( child == 2 ) || ( child == 3 ) || ( child == 4 ) || ( !insert && ( ( child == 5 ) || ( child == 1 ) ) ) );
    }

    protected final boolean canRelease( final MenuTreeNode parent ) {
        boolean hasActualId;

        // Callers treat true as a reason not to go on. A null node gives true.
        hasActualId = ( parent == null );
        if( !hasActualId ) {
            // For a process kind, true means its latest document search returned no data, or the
            // search failed after its error was shown. Groups defer to the inherited check, and
            // any other kind gives false.
            if( isProcessKind( parent.kind ) ) {
                try {
                    hasActualId = this.processContext.search( parent.id, -1, true, null ).data == null;
                } catch( final ServiceException ex1 ) {
                    super.handleError( ex1 );
                    hasActualId = true;
                }
            } else if( parent.kind == 1 ) {
                hasActualId = super.canRelease( parent );
            }
        }
        return hasActualId;
    }

    protected final boolean canDrop( final byte parentKind, final byte childKind ) {
        boolean child_possible;
        // groups
        if( parentKind == 1 ) {
            // For example, canDrop(1, 0) and canDrop(2, 2) are true, while canDrop(27, 1) is
            // false.
            child_possible = ( childKind == 1 ) || ( childKind == 0 );
        } else if( isProcessKind( parentKind ) ) {
            child_possible = ( childKind == 1 ) || ( childKind == 0 ) || isProcessKind( childKind );
        } else {
            child_possible = false;
        }

        return child_possible;
    }

    protected final boolean isTreeLinked() {
        // The tree counts as linked exactly when numbers are shown.
        return numberVisible;
    }

    protected final Result loadTree( final LockRequest lock ) throws ServiceException {
        // The tree is loaded with the modify bit and all four visibility flags.
        return searchWithOptions( lock, ( this.getViewFlags() & 2 ) > 0, this.archivedVisible, this.numberVisible, this.activityVisible,
                this.referenceVisible );
    }

    protected final boolean copyProcess( final int id, final String title ) {
        boolean ok;
        boolean ret;
        // A non-null title asks DlCopy00 first, and an answer of 2 counts as yes. A null title
        // copies without asking, which is how cuts use it.
        if( title != null ) {
            ok = XmlDialogs.askYesNoCancel( viewContext.getProject(), "DtInfo00", Resources.getLocalizedString( "DlCopy00", title, null ),
                    false ) == 2;
        } else {
            ok = true;
        }
        ret = ok;
        if( ok ) {
            viewContext.showWaitStatus( null, "" );
            try {
                // The process is loaded with mode 2. copiedProcess is assigned only when the load
                // succeeds, and copiedInfo takes its resource after the form refresh.
                this.copiedProcess = (Process)this.processContext.loadProcess( id, null, true, 2 ).data;
                super.refreshForm();
                this.copiedInfo = this.copiedProcess.resource;
                viewContext.setStatus( null, "" );
            } catch( final ServiceException ex1 ) {
                viewContext.setStatus( null, "" );
                super.handleError( ex1 );
                // After a failure copiedInfo is left as it was, and false is returned.
                ret = false;
            }
        }
        return ret;
    }

    protected final boolean updateMenuState( final ComponentRegistry menu ) {
        final boolean used = ( menu != null );
        if( used ) {
            final MenuTreeNode selection = super.getSelectedNode();
            final byte kind = ( selection == null ) ? -1 : selection.kind;
            final Session2 ps = this.processContext;
            final boolean edit;
            // Access control (M2Acces04) needs a connection, and then either bit 2 of status code
            // 22 or flag 4 on the selected node.
            if( ps.isConnected() ) {
                if( ( ps.getStatusCode( 22 ) & 2 ) <= 0 ) {
                    edit = ( selection != null ) && ( ( selection.flags & 4 ) != 0 );
                } else {
                    edit = true;
                }
            } else {
                edit = false;
            }
            // The menu is grouped into sections. Each separator is shown only when something above
            // it and its own section are visible; the beforeN flags record whether anything above
            // is visible.
            final boolean modifyData = ( getViewFlags() & 2 ) > 0;
            final boolean isProcess = ( kind == 2 ) || ( kind == 4 ) || ( kind == 3 );
            final boolean isLeaf = this.isLeafGroup( selection );
            final boolean processLike = isProcess || ( kind == 5 );
            final boolean isGroup = ( kind == 1 );
            final boolean isRoot = ( kind == 0 );
            final boolean templateCreate = modifyData && ( isProcess || isGroup || isRoot );
            // Export needs a process-like node, bit 2 of status code 5, an editable context and
            // right 5.
            final boolean canExport = processLike && ( ( ps.getStatusCode( 5 ) & 2 ) != 0 ) && viewContext.isEditable() && ps.hasRight( 5 );
            final boolean canUse = processLike || isGroup || ( kind == 27 );
            final boolean undoVisible = menu.isShown( "M2Undo00" );
            final boolean groupCreate = modifyData && ( isRoot || isGroup );
            menu.setEnabledAndVisible( "M2ProGr00", groupCreate );
            menu.setEnabledAndVisible( "M2ProGr01", isGroup );
            // Group deletion is visible to holders of the modify right on any group, but only
            // enabled for an empty group.
            menu.setEnabledVisible( "M2ProGr02", modifyData && isGroup && isLeaf, modifyData && isGroup );
            // separators are shown only between visible sections
            final boolean groupSection = groupCreate || isGroup;
            // For example, with undo shown and a group selected under the modify right, _P000 is
            // shown and before1 becomes true.
            final boolean separator0 = undoVisible && groupSection;
            menu.setEnabledAndVisible( "_P000", separator0 );
            final boolean before1 = separator0 ? groupSection : ( undoVisible || groupSection );
            menu.setEnabledAndVisible( "M2Proce06", templateCreate );
            final boolean separator1 = before1 && templateCreate;
            menu.setEnabledAndVisible( "_P001", separator1 );
            final boolean before2 = separator1 ? templateCreate : ( before1 || templateCreate );
            menu.setEnabledAndVisible( "M2Proce12", modifyData && isProcess );
            // Paste is visible wherever a process could be created, but only enabled while a
            // copied process is held.
            menu.setEnabledVisible( "M2Proce13", this.copiedProcess != null, templateCreate );
            menu.setEnabledAndVisible( "M2Proce07", processLike );
            // Deleting a kind-2 process also needs isLeafGroup, which allows only sub-entry
            // children.
            menu.setEnabledAndVisible( "M2Proce09", isLeaf && modifyData && ( kind == 2 ) );
            menu.setEnabledAndVisible( "M2Proce10", modifyData && ( kind == 3 ) );
            final boolean processSection = templateCreate || processLike;
            final boolean separator2 = before2 && processSection;
            menu.setEnabledAndVisible( "_P002", separator2 );
            final boolean before3 = separator2 ? processSection : ( before2 || processSection );
            menu.setEnabledAndVisible( "_P010", templateCreate );
            menu.setEnabledAndVisible( "_P011", canExport );
            // The inherited menu state counts toward the clipboard section.
            final boolean clipSection = super.applyMenuState( menu ) || templateCreate;
            final boolean separator3 = before3 && clipSection;
            menu.setEnabledAndVisible( "_P003", separator3 );
            final boolean before4 = separator3 ? clipSection : ( before3 || clipSection );
            menu.setEnabledAndVisible( "M2Searc00", true );
            menu.setEnabledAndVisible( "M2Used01", canUse || processLike );
            menu.setEnabledAndVisible( "M3Where00", processLike );
            menu.setEnabledAndVisible( "M3Where01", processLike && ps.hasRight( 4 ) && ( ps.getStatusCode( 13 ) > 0 ) );
            menu.setEnabledAndVisible( "M3Where02", canUse );
            menu.setEnabledAndVisible( "M3Where08", processLike && ps.hasRight( 2 ) && ( ps.getStatusCode( 4 ) > 0 ) );
            menu.setEnabledAndVisible( "M3Where11", processLike && ( ps.getStatusCode( 1 ) > 0 ) );
            menu.setEnabledAndVisible( "M2MaHis00", processLike && ps.confirm( false, false ) && ( ps.getStatusCode( 15 ) > 0 ) );
            menu.setEnabledAndVisible( "M2Favor00", processLike && ps.containsUser( "2.6.0" ) );
            menu.setEnabledAndVisible( "_P004", before4 );
            menu.setEnabledAndVisible( "M2Acces04", edit );
            menu.setEnabledAndVisible( "_P005", edit );
            final boolean before5 = edit ? edit : true;
            int s;
            // s counts the toggles whose settings are not overridden, with the same five settings
            // as fillMenu.
            s = setMenuVisibility( menu, "M2Activ06", "activityvisible", this.activityVisible ) ? 1 : 0;
            s += setMenuVisibility( menu, "M2Archi00", "archivedvisible", this.archivedVisible ) ? 1 : 0;
            s += setMenuVisibility( menu, "M2Numbe00", "numbervisible", this.numberVisible ) ? 1 : 0;
            s += setMenuVisibility( menu, "M2Refer00", "referencevisible", this.referenceVisible ) ? 1 : 0;
            s += setMenuVisibility( menu, "M2ShowR00", "releasevisible", viewContext.focusTemplateBar().releaseVisible ) ? 1 : 0;
            // selection needed?
            menu.setEnabledAndVisible( "DbChoos00", s > 1 );
            // DbChoos00 needs at least two toggles, and MpShow00 at least one.
            menu.setEnabledAndVisible( "MpShow00", s > 0 );
            menu.setEnabledAndVisible( "_P006", before5 );
        }
        return used;
    }

    private static boolean setMenuVisibility( final ComponentRegistry root, final String key, final String property, final boolean checked ) {
        // The entry is shown only when the setting is not overridden, and its check mark follows
        // the current flag.
        final boolean visible = !Settings.isOverridden( property );
        root.setEnabledAndVisible( key, visible );
        root.setSelected4( key, checked );
        return visible;
    }

    /**
     * build a copy of the tree, filtered by the current visibility-settings
     *
     * @param    archived indicates if archived nodes should be removed
     * @return    the filtered tree
     */
    private MenuTreeNode buildRoot( final boolean archived ) {
        MenuTreeNode root;
        // Works on a deep clone, so the view's own tree is not changed.
        root = super.getRootNode().cloneDeep();
        if( archived ) {
            // Archived nodes (kind 5) are removed first, then pruneTree reshapes what remains.
            root.removeByKind( (byte)5, false );
            pruneTree( root );
        }
        // Kind 32 is removed when activityVisible is set, and the seven reference kinds when
        // referenceVisible is set.
        if( this.activityVisible ) {
            root.removeByKind( (byte)32, false );
        }
        if( this.referenceVisible ) {
            root.removeByKind( (byte)7, false );
            root.removeByKind( (byte)9, false );
            root.removeByKind( (byte)8, false );
            root.removeByKind( (byte)10, false );
            root.removeByKind( (byte)25, false );
            root.removeByKind( (byte)15, false );
            root.removeByKind( (byte)36, false );
        }
        return root;
    }

    /**
     * find a process-node via its id
     *
     * @param    node    the node to search within
     * @param    id      the id to search for
     * @return    the found node, if any
     */
    private MenuTreeNode findNodeById( final MenuTreeNode node, final int id ) {
        MenuTreeNode result;
        result = null;
        // Searches depth-first in pre-order and returns the first match. Only process kinds match,
        // so a group with the same id is passed over.
        if( ( node != null ) && ( node.id == id ) && isProcessKind( node.kind ) ) {
            return node;
        }
        if( node != null ) {
            for( int loop = 0; loop < node.getChildCount(); loop++ ) {
                if( ( result = findNodeById( (MenuTreeNode)node.getChildAt( loop ), id ) ) != null ) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * paste the copied process to a selected node
     *
     * @param    parentNode    the node to insert the process to
     * @param    position      the index where to insert the node to
     * @param    insert        indicates if the copied document is to be reset to a new copy
     */
    private void insertProcess( final MenuTreeNode parentNode, final int position, final boolean insert ) {
        // Needs both clipboard fields; if either is null nothing happens.
        if( ( this.copiedProcess != null ) && ( this.copiedInfo != null ) ) {
            viewContext.showWaitStatus( null, "" );
            final Session2 processContext = this.processContext;
            if( insert ) {
                // The title is the Copy00 text, a space and the process name, cut to 255
                // characters. For example, a 300-character result keeps its first 255.
                final String title = new StringBuffer().append( processContext.formatName( "Copy00" ) ).append( ' ' )
                        .append( this.copiedProcess.name ).toString();
                // reset all version-related data to gain a new document
                this.copiedInfo.title = ( title.length() < 255 ) ? title : title.substring( 0, 255 );
                // The copy's change, audit and release history is cleared so it starts as a new
                // document.
                this.copiedInfo.changes = "";
                this.copiedInfo.lastChanged = 0L;
                this.copiedInfo.lastEditor = "";
                this.copiedInfo.lastChangeUser = "";
                this.copiedInfo.releaseStartDate = 0L;
                this.copiedInfo.audited = 0L;
                this.copiedInfo.auditor = "";
                this.copiedInfo.auditUser = "";
                this.copiedInfo.setReleaseUserCount( 0 );
                this.copiedInfo.released = 0L;
                this.copiedInfo.releaser = "";
                this.copiedInfo.releaseUser = "";
                this.copiedInfo.validUntil = 0L;
            }
            // Pastes and imports both start at version 1 with status 2 and a fresh creator stamp
            // under the target parent.
            this.copiedInfo.docVersion = 1;
            this.copiedInfo.status = 2;
            this.copiedInfo.statusText = processContext.formatName( "State02" );
            this.copiedInfo.created = System.currentTimeMillis();
            this.copiedInfo.creator = processContext.getUserName();
            this.copiedInfo.createUser = processContext.getLabel( false );
            this.copiedInfo.parent = parentNode.id;
            this.copiedInfo.extraData = parentNode.toString();
            this.copiedInfo.position = position;
            // Both ids are set to -1 so replaceRecord stores a new document rather than
            // overwriting the copied one.
            this.copiedInfo.id = -1;
            this.copiedInfo.documentId = -1;

            try {
                // The returned value is the new record id. The stored document is looked up again
                // to get its documentId, which becomes the process id before the process is saved
                // in table 2.
                final int groupId = StringUtils.toInt( processContext.replaceRecord( 65, this.copiedInfo ).data );
                this.copiedProcess.id = ( (Document2)processContext.search( groupId, -1, true, null ).data ).documentId;
                this.copiedProcess.language = this.processContext.getLanguage2();
                // The process is saved with the session's current language rather than the source
                // language.
                processContext.replaceRecord( 2, this.copiedProcess );
                super.insertNode( parentNode, this.copiedInfo.title, this.numberVisible ? this.copiedInfo.number : null, groupId, (byte)2 );
                // Mode 2 builds the activity nodes of the new process and updates any open form
                // showing it.
                this.onNodeChanged( this.copiedProcess, 2 );

                // remove the copy data
                this.copiedProcess = null;
                this.copiedInfo = null;

                super.refreshForm();
                viewContext.setStatus( null, "" );
            } catch( final ServiceException ex ) {
                // On failure the clipboard is kept, so the paste can be tried again.
                viewContext.setStatus( null, "" );
                super.reportError( ex );
            }
        }
    }

    /**
     * checks if a given kind is representing a process or not
     * @param    kind    a node-kind to check for
     * @return    <code>true</code> if the kind is representing a process, <code>false</code> if not
     */
    private static boolean isProcessKind( final byte kind ) {
        return ( kind == 2 || kind == 4 || kind == 3 || kind == 5 );
    }

    private void refreshIsDirty( final ComponentNode tab ) {
        // Stamps the document attached to the form with the current time and user, and shows the
        // new values in _DM222 and _DM225. The form is marked dirty only when the view is not
        // read-only. A form without a Document2 is left alone.
        final Object groupNode = ( tab == null ) ? null : tab.getAttributeByKey( ParamKey.document );
        if( groupNode instanceof Document2 ) {
            final boolean isNodeInstance = !super.isReadOnly();
            final Document2 entry = (Document2)groupNode;
            entry.lastChanged = System.currentTimeMillis();
            entry.lastEditor = this.processContext.getUserName();
            entry.lastChangeUser = this.processContext.getLabel( false );
            final ComponentNode v = tab.findByKey( "_DM222" );
            if( v != null ) {
                v.setStringValue( entry.lastChangeUser );
                v.isEditable();
            }
            final ComponentNode d = tab.findByKey( "_DM225" );
            if( d != null ) {
                d.setStringValue( StringUtils.formatGermanDate( entry.lastChanged ) );
                d.isEditable();
            }
            if( isNodeInstance ) {
                DocumentEditPage.setDirty( tab, true );
            }
        }
    }

    /**
     * update the kind of the given node from a document-state
     * @param canonical    the node to update
     * @param state        the state of the document
     * @return    true if the kind was changed, else false
     */
    private boolean setKindFromCode( final MenuTreeNode canonical, final int state ) {
        // A null node returns false.
        boolean changed = canonical != null;
        if( changed ) {
            int kind;
            // For example, status 4 gives kind 5 and an unknown status such as 7 gives kind 2.
            // refreshForm runs only when the kind changes, and callers such as applyNode treat
            // true as a stale tree.
            switch( state ) {
                case 1:
                    kind = 4;
                    break;
                case 3:
                    kind = 3;
                    break;
                case 4:
                    kind = 5;
                    break;
                default:
                    kind = 2;
                    break;
            }
            if( changed = kind != canonical.kind ) {
                canonical.kind = (byte)kind;
                super.refreshForm();
            }
        }
        return changed;
    }

    private void showProcessInfo( final boolean edit, final boolean isNew, final boolean isPending ) {
        // An activity node (kind 32) redirects to its owning process.
        MenuTreeNode node = super.getSelectedNode();
        if( ( node != null ) && ( node.kind == 32 ) ) {
            node = (MenuTreeNode)node.getParent();
        }
        if( ( node != null ) && isProcessKind( node.kind ) ) {
            // isPending is passed on as grabFocus and isNew as unlocked. Any other node is only
            // logged.
            this.openItem( node.id, -1, edit, isNew, node, isPending );
            return;
        }
        Logger2.getInstance().logMessage( "not a valid process-node to show or create info.", 4 );
    }

    /**
     * get a result-container with the process-tree
     * @param lock          the lock-request to work with
     * @param locked        indicates if the user owns the modify-right
     * @param archived      indicates if archived nodes should be kept
     * @param numbered      indicates if numbers should be fetched
     * @param activity      indicates if activities should be fetched
     * @param references    indicates if references should be fetched
     * @return    the result containing either the tree or an error-description
     */
    public final Result searchWithOptions( final LockRequest lock, final boolean locked, final boolean archived, final boolean numbered,
            final boolean activity, final boolean references ) throws ServiceException {
        Result r;
        // A positive status code 20 means kind-3 processes are kept.
        final boolean running = this.processContext.getStatusCode( 20 ) > 0;
        // The full tree is requested when the user has the modify right or while status code 20 is
        // positive. With the right, archived nodes are removed unless asked for. Without it,
        // markChildren filters the tree and archived is not used. A result whose data is not
        // TreeNode4 ends with null data.
        r = this.processContext.execute( 3, 0, lock, locked || running, numbered, activity, references );
        if( r != null ) {
            // A TreeNode4 result is converted to MenuTreeNode by a KeyFigureDialog; anything else
            // leaves null data. A null result is returned as it is.
            final MenuTreeNode searchRoot = ( r.data instanceof TreeNode4 ) ? new KeyFigureDialog().buildNode( null, (TreeNode4)r.data ) : null;
            if( searchRoot != null ) {
                if( locked ) {
                    if( !archived ) {
                        searchRoot.removeByKind( (byte)5, false );
                        pruneTree( searchRoot );
                    }
                } else {
                    markChildren( searchRoot, running );
                }
            }
            r.data = searchRoot;
        }
        return r;
    }

    /**
     * mark the nodes of a tree for users without modify-right and remove the ones not to be shown
     *
     * @param searchRoot     the node to mark
     * @param showRunning    indicates if the processes of kind 3 are to be kept
     *
     * @return    <code>true</code> if the given tree should be removed
     */
    private boolean markChildren( final MenuTreeNode searchRoot, final boolean showRunning ) {
        MenuTreeNode child;
        boolean remove_category;
        boolean allowStepSearch;

        remove_category = true;
        // allowStepSearch keeps sub-entry children under a kind-4 node, and under a kind-3 node
        // while running processes are shown.
        allowStepSearch = ( searchRoot.kind == 4 ) || ( showRunning && ( searchRoot.kind == 3 ) );
        // Children are visited from last to first, so removing one by index does not shift those
        // not yet visited.
        for( int loop = searchRoot.getChildCount() - 1; loop >= 0; loop-- ) {
            child = (MenuTreeNode)searchRoot.getChildAt( loop );
            // Without running processes, kind 3 children are shown as kind 4.
            if( !showRunning && ( child.kind == 3 ) ) {
                child.kind = (byte)4;
            }
            if( showRunning && ( ( child.kind == 2 ) || ( child.kind == 4 ) || ( child.kind == 3 ) || ( child.kind == 1 ) ) ) {
                markChildren( child, showRunning );
                remove_category = false;
                continue;
            }
            // Kind 10 is not in this list, so under a step-search parent it falls through to the
            // checks below.
            if( allowStepSearch && ( ( child.kind == 32 ) || ( child.kind == 25 ) || ( child.kind == 15 ) || ( child.kind == 36 )
                    || ( child.kind == 7 ) || ( child.kind == 9 ) || ( child.kind == 8 ) ) ) {
                remove_category = false;
                continue;
            }
            // A node that is not kind 4 or 1 and has flag 0x10 clear is removed when nothing in
            // its subtree is kept. Otherwise it becomes kind 27. For example, a childless kind-2
            // node with the flag clear is removed.
            if( ( child.kind != 4 ) && ( child.kind != 1 ) && ( ( child.flags & 0x10 ) <= 0 ) ) {
                // remove the child?
                if( markChildren( child, showRunning ) ) {
                    // Index-based removal is safe here because of the reverse walk.
                    searchRoot.remove( loop );
                    continue;
                }
                // Nodes that stay only for their children become kind 27, the kind openSelected
                // treats as handled without opening anything.
                child.kind = (byte)27;
                remove_category = false;
                continue;
            }
            markChildren( child, showRunning );
            remove_category = false;
        }
        // Groups and kind-4 nodes are kept even when their subtree is empty; their recursive
        // result is not used.
        return remove_category;
    }

    /**
     * prune a tree down to a tree that contains no empty archived leafs
     *
     * @param    parentNode    the tree to prune
     */
    private void pruneTree( final MenuTreeNode parentNode ) {
        MenuTreeNode n;
        if( parentNode != null ) {
            // pref is read before children are visited; the parent's own kind is only changed
            // later by its caller.
            final boolean pref = parentNode.kind == 5;
            // Children are pruned first, so a kind-5 node is judged with its subtree already
            // reduced.
            for( int i = parentNode.getChildCount() - 1; i >= 0; i-- ) {
                n = (MenuTreeNode)parentNode.getChildAt( i );
                pruneTree( n );
                // An empty kind-5 node is removed; one with remaining children becomes kind 27.
                if( n.kind == 5 ) {
                    if( n.isLeaf() ) {
                        parentNode.remove( i );
                    } else {
                        n.kind = (byte)27;
                    }
                } else if( pref ) {
                    // Under a kind-5 parent only kinds 2, 4 and 3 survive. For example, [activity
                    // 32, process 2] under it keeps only the process, and the parent then becomes
                    // 27.
                    if( ( n.kind != 2 ) && ( n.kind != 4 ) && ( n.kind != 3 ) ) {
                        parentNode.remove( i );
                    }
                }
            }
        }
    }
}
