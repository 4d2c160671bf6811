package unnamed;

import java.awt.Component;

/**
  * Binds component nodes to the document panels of a view context.
  */
public final class ViewBinder implements FieldEditor
{
  /**
    * Creates a clear view container.
    */
  public ViewBinder()
  {
    view = null;
  }

  /**
    * Shows a document panel for the specified node, reusing one with the same key if any.
    * @param obj the node being shown
    * @param con the context holding the panels
    */
  public final void build( ComponentNode obj, AppContext con )
  {
    // show the components for it
    if( obj != null )
    {
      // find a panel showing the same document
      DocumentPanel link = null;
      DialogWindow[] dks = con.getNodesAt( 21 );
      int dlen = ( dks == null ? 0 : dks.length );
      for( int n = 0; n < dlen; n++ )
        if( dks[ n ] instanceof DocumentPanel )
        {
          // The first panel whose document has an equal key is reused. Panels that do not match
          // are cleared again.
          link = (DocumentPanel)dks[ n ];
          // the panel that already shows this node is shown again
          if( link.document == obj )
          {
            // its content may have been built anew
            link.setNodeText( obj, DocumentPanel.VIEW_KEY );
            link.packWindow();
            break;
          }
          // a panel that shows another mask of the same view shows this one instead
          Object shownBy = obj.getAttributeByKey( ParamKey.processModule );
          if( ( shownBy != null ) && ( shownBy == link.document.getAttributeByKey( ParamKey.processModule ) ) )
          {
            link.attachNode( link.document );
            link.document.setAttributeByKey( ParamKey.usedInFrame, null );
            link.document = obj;
            obj.setAttributeByKey( ParamKey.usedInFrame, Boolean.TRUE );
            link.setNodeText( obj, DocumentPanel.VIEW_KEY );
            link.packWindow();
            break;
          }

          // show attached data that matches
          Object src = null;
          // A node without a ParamKey.object value never matches, so a new panel is always added for
          // it.
          if( ( src = obj.findByValue( ParamKey.object ) ) == null )
            link = null;
          else if( !src.equals( link.document.findByValue( ParamKey.object ) ) )
            link = null;
          else
            break;
        }

      // create new if needed
      if( link == null )
        con.addFrame( new DocumentPanel( obj, con, false ) );
      else
      {
        // refresh the existing panel
        link.bringToFront();
        link.updateTitle();
      }
    }

    // update the target
    view = obj;
  }

  /**
    * Gets the main component for this editor.
    * @return the top-level component to add to containers
    */
  public final Component getComponent()
  {
    return ( view == null ? null : view.getComponent2() );
  }

  /**
    * Checks whether the associated property is editable.
    * @return whether the property is editable
    */
  public final boolean isEditable()
  {
    return true;
  }

  /**
    * Closes the panel showing the document keyed by the specified value, if any.
    * @param obj the node being shown
    * @param con the context holding the panels
    * @param info the key of the document whose panel is to be closed, or <code>null</code> when none
    */
  public final void buildWithValue( ComponentNode obj, AppContext con, Object info )
  {
    // look for the panel
    DocumentPanel link = null;
    DialogWindow[] dks = con.getNodesAt( 21 );
    int dlen = ( dks == null ? 0 : dks.length );
    for( int n = 0; n < dlen; n++ )
    {
      if( dks[ n ] instanceof DocumentPanel )
      {
        link = (DocumentPanel)dks[ n ];
        // With a null info no panel is closed.
        if( info != null )
          if( info.equals( link.document.findByValue( ParamKey.object ) ) )
          {
            // close the matching panel
            link.tryClose();
            break;
          }

        // The search also stops at the panel showing obj itself, by identity, so panels after it
        // are not checked.
        if( link.document == obj )
          break;
      }
    }
  }

  // member fields
  /**
    * The node currently bound.
    */
  private ComponentNode view;
}
