/*
 * Reacts to three audit commands from a tree dialog and writes a chosen audit's key and date back
 * into two fields of that dialog. The add command goes straight to a search: a condition read from
 * the dialog is sent to the string model, the matching version entries fill a table search mask,
 * and the picked row supplies the key and date. The other two commands first ask through a chooser
 * whether to search, or else to build a new audit mask, optionally seeded from the dialog's
 * current audit and optionally carrying over the records query 45 returns for its kind. The stored
 * dialog and parent window serve every call until release clears them, after which events are
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

/**
 * The ProcessTreeActionHandler handles the audit actions available from the
 * ProcessTree.
 * <p>
 * Note that the release method must be called when this action handler will not
 * be used again, so that the dialog and window references are dropped.
 * 
 */
public final class ProcessTreeActionHandler implements ActionListener, ActionHandler2 {

    /**
     * Dialog whose fields are read and written on each event; once it is null after release,
     * actionPerformed does nothing.
     */
    private ComponentNode dialog;
    /**
     * Supplies the string model and the frame height used to size the audit mask; cleared by
     * release.
     */
    private AppContext parentWindow;

    public ProcessTreeActionHandler( final ComponentNode xdialog, final AppContext xParent ) {
        
        super();
        
        parentWindow = xParent;
        dialog = xdialog;
        
    }
    
    /**
     * Handles the audit actions fired from the Tree module of this Window.
     * Uses the internally stored reference to the Dialog.
     * 
     */
	public final void actionPerformed( final ActionEvent aEvt ) {

        // A missing event or a released handler yields a null command, which skips all work, as
        // does any command other than the three audit ones.
        final String actionCmd = dialog == null || aEvt == null? null: aEvt.getActionCommand();
		
		if ( actionCmd != null && (
				"DlAudit09".equals( actionCmd ) ||
				"DlAudit10".equals( actionCmd ) ||
				"DlAudit11".equals( actionCmd ) ) ) {

	        // Retrieve the string context to build the mask

		    final Session2 model = parentWindow.getStrings();

		    // The source node's target and date attributes name the dialog fields that receive the
		    // result in both branches.
		    final ComponentNode source = dialog.findByValue( aEvt.getSource() );

			ComponentNode book;
			
			// Only DlAudit09 searches unconditionally; for the other two commands the chooser
			// below decides doSearch, reuseAttributes and copySearch.
			final boolean isAdding = "DlAudit09".equals( actionCmd );
            boolean doSearch = isAdding;
			boolean reuseAttributes = false;
			boolean copySearch = false;
			boolean cancelled = false;
			
			if ( ! doSearch ) {
				// Ask how the audit is to be created
				book = XmlDialogs.loadFromPath( "kern/process/resources/diaChooseAudit.xml" );
				book.setKey( actionCmd.substring( 0, 9 ) );
                // A result of 1 means the user confirmed; any other result cancels the action, so
                // neither branch below runs.
                if ( book.handleEvent( dialog, null ) == 1 ) {
                    doSearch = StringUtils.toBoolean( book.getChildValue( "DlChoos05" ) );
                    reuseAttributes = StringUtils.toBoolean( book.getChildValue(
                            "M2CopyA00" ) );
                    copySearch = StringUtils.toBoolean( book.getChildValue( "M2CopyA01" ) );
                } else
					cancelled = true;
				// Destroyed only after the three checkbox values have been read from it.
				book.destroy();
			}
			
			if ( !cancelled && doSearch ) {

				ChildList vData = null;
                
                // Search for the condition
                ComponentNode condition = dialog.findByKey( "_AM206" );
                condition.isValid();
                    
                final String condString = StringUtils.convertDateFormat( StringUtils.toStringOrEmpty( condition.getValue() ), false );
    			try {
                    // When adding, the number slot of query 39 stays null and only the condition
                    // filters; otherwise the converted condition fills both slots.
                    final String asNumber = isAdding? null: condString; 
				    vData = model.getValues( 39, new String[] { model.getVersion(), asNumber, condString, "" } );
    				// An empty or missing result shows a warning with the condition text and
    				// leaves vData null, as does a failed query, so the search mask below is never
    				// shown.
    				if ( vData == null || vData.childCount() < 1 ) {
    					XmlDialogs.showWarning( dialog,
                                "DtInfo00", Resources.getStringOrDefault
    							( isAdding ? "DlNoAud01" : "DlNoAud00", StringUtils.toStringOrEmpty( condition.getValue() ) ) );
    					vData = null;
    				}
    			} catch ( final ServiceException exSql ) {
    				XmlDialogs.showError( dialog, "DtError00",
                        StringUtils.joinWithBr( exSql.messages ) );
    			}

				// Show the search mask
				book = XmlDialogs.loadFromPath( "util/xml/resources/diaTableSearch.xml" );
                book.setKey( actionCmd );
                
                // Copy the get strokes into the search mask
                selektMask: {
	    			ComponentNode cmSearch = book.findByKey( "search" );
	    			// Breaking out still reaches book.destroy after the block, so the loaded mask
	    			// is released on every path.
	    			if ( vData == null || cmSearch == null ) break selektMask;

	    			// Set the title line
                    cmSearch.setAttribute( PropertyKey.vecColumnNames, "KrTitle02/KtTitle11/DlID01/DlAudit06/DlIMSTy00/DlCateg02/DlArt00/DlPlanD00/DlActua05/DlState05/DlState06" );
    				List vLastResult = new Vector();
                    VersionEntry entry;

    				// Children that are not VersionEntry are skipped, so the table may hold fewer
    				// rows than childCount.
    				for ( int i=0; i<vData.childCount(); i++ ) {
                        if ( vData.children[i] instanceof VersionEntry ) {
                            entry = (VersionEntry) vData.children[i];
                            vLastResult.add( entry.toVector( null ) );
                        }
    				}

    				cmSearch.setValueOrArray( vLastResult );
    				// Any result other than 1 leaves the dialog fields unchanged.
    				if ( book.handleEvent( dialog, null ) != 1 ) break selektMask;

    				// Kopiere die Parent-Daten
    				final List selected = (List) ( (List) cmSearch.getValue() ).get( 0 );

    				// Columns 1 and 0 of the first selected row build the key, and column 7,
    				// converted to milliseconds, fills the date field.
    				ComponentNode cmKrit = dialog.findByKey( source.getAttribute( PropertyKey.target ) );
                    final NamedKey parentObject = new NamedKey(
                            StringUtils.toStringOrEmpty( selected.get( 1 ) ), StringUtils.toStringOrEmpty( selected.get( 0 ) ) );
    				cmKrit.setAttributeByKey( ParamKey.object, parentObject );
    				cmKrit.setValueObject( parentObject );
    				cmKrit.isEditable();

    				cmKrit = dialog.findByKey( source.getAttribute( PropertyKey.date ) );
    				cmKrit.setStringValue( StringUtils.formatGermanDate( StringUtils.toMillis( selected.get( 7 ) ) ) );
    				cmKrit.isEditable();
    				// Set only after both fields were written from the selected row.
    				dialog.setAttributeByKey( ParamKey.changed, Boolean.TRUE );
    			}
    			book.destroy();
            }
			
			if ( !cancelled && !doSearch ) {

				AuditData myObject, srcObject;

                ComponentNode cmKrit;

			    // Read even when reuseAttributes is false, because the copy step below queries
			    // records by this object's kind.
			    myObject = (AuditData) dialog.getAttributeByKey( ParamKey.object );

			    // Add this object
                srcObject = reuseAttributes? myObject.copy(): new AuditData(-1, null, null, null );
                srcObject.kind = -1;
                // Copy mode sets both sizes to 15, otherwise both are 10.
                srcObject.maxSize = copySearch? 15: 10;
                srcObject.minSize = copySearch? 15: 10;

				ComponentNode wAudi = null;
				try {
					
					wAudi = MaskForms.buildAuditMask( null, srcObject,
							true, true, null, false, parentWindow );
                    wAudi.setAttribute( PropertyKey.label, "M2AudiN00" );
                    // The size string joins Integer.MAX_VALUE and the frame height, for example
                    // "2147483647,800" for an 800-pixel frame.
                    wAudi.setAttribute( PropertyKey.maxSize, Integer.MAX_VALUE + "," + parentWindow.getFrame().getHeight() );
                    if ( wAudi.handleEvent( dialog, null ) == 1 )
                        srcObject = (AuditData) wAudi.getAttributeByKey( ParamKey.object );
                    else srcObject = null;
                    
                    // Runs only after the mask was confirmed: each record query 45 returns for the
                    // old kind gets the new object's kind as slot, kind -1 and weight 0x000F, and
                    // the list is written back through replaceRecord.
                    if ( copySearch && srcObject != null ) {
                    
                        final ChildList rv = model.getValues( 45, new String[] { model.getVersion(), String.valueOf( myObject.kind ) } );
                        final int count = rv == null? 0: rv.childCount();

                        if ( count > 0 ) {
                            NamedNode n;
                        
                            for ( int x=0; x<count; x++ ) {

                                n = (NamedNode) rv.children[x];
                                n.slot = srcObject.kind;
                                n.kind = -1;
                                n.weight = 0x000F;

                            }

                            model.replaceRecord( 45, rv );
                        }
                        
                    }

                    // A cancelled mask leaves srcObject null, so the dialog is not touched.
                    if ( srcObject != null ) {
    				
    					cmKrit = dialog.findByKey( source.getAttribute( PropertyKey.target ) );
                        final NamedKey parentObject = new NamedKey(
                                srcObject.code, String.valueOf( srcObject.kind ) );
    					cmKrit.setAttributeByKey( ParamKey.object, parentObject );
    					cmKrit.setValueObject( parentObject );
    					cmKrit.isEditable();

    					cmKrit = dialog.findByKey( source.getAttribute( PropertyKey.date ) );
    					cmKrit.setStringValue( StringUtils.formatGermanDate( srcObject
                                .modifiedAt ) );
    					cmKrit.isEditable();

    					dialog.setAttributeByKey( ParamKey.changed, Boolean.TRUE );

    				}
					wAudi.destroy();
					
				} catch ( final ServiceException exSql ) {
					// The destroy call above is skipped when the service fails, so the mask, if
					// already built, is destroyed here before the error is shown.
					if ( wAudi != null ) wAudi.destroy();
					XmlDialogs.showError( dialog, "DtError09",
                        StringUtils.joinWithBr( exSql.messages ) );
				}
				
			}
		}
	}

	/**
	 * Call once the handler will not be used again; afterwards actionPerformed ignores every
	 * event.
	 */
	public final void release() {
		this.dialog = null;
		this.parentWindow = null;
	}
}
