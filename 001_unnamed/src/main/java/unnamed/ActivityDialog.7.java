package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**************************************************************************************************
 * Table view for editing the activities of a process and their participants.
 *************************************************************************************************/


public final class ActivityDialog extends BaseDocumentView implements SelectionListener, MenuProvider, EditHandler, MouseMotionListener
{
  private static String baseResourcePath;
  private static String alternateResourcePath;

  private static final ComponentRegistry arrowBuffer   = new ComponentRegistry();

  private static final ComponentRegistry blankSettings = new ComponentRegistry();

  private static final LocaleLookTracker changeLog     = new LocaleLookTracker();

  private static CellEditor cachedMenu;

  private boolean dirty;
  private Document activeNode;
  private ComponentNode cachedDocument;
  private Process activityModel;
  private FormFiller dialogHelper;
  private ImageCache toolState;
  private boolean compactMode;


  /***********************************************************************************************
   * Check whether the given key event on an activity row is handled as an edit key.
   *
   * @param evt the input event
   * @return true if the event starts editing the addressed cell
   */
  @Override
  protected final boolean handleKeyEvent(InputEvent evt)
  {
    boolean isHandled = false;
    final KeyEvent jvmEvent = evt == null ? null : evt.keyEvent;

    if (jvmEvent != null && !jvmEvent.isConsumed())
    {
      if (evt.source instanceof TableContext)
      {
        if (evt.row > super.getTableContext().layout.getHeaderRowCount())
        {
          final int columnIndex = evt.column;
          final int nodeIndex   = super.toRow(evt.row);

          // The name column accepts an edit key on a row that maps to an activity, or on a row
          // whose next row has an entry. Other columns need a mapped row, a session at version
          // 2.6.0 or later, and a position after the name column. The last three columns are
          // excluded. With 10 columns and name column 1, only columns 2 to 6 qualify.
          isHandled = columnIndex == super.getTableContext().layout.getNameColumn() && (nodeIndex > -1 || activityModel.getEntry(super.toRow(evt.row + 1)) != null) ||
                      nodeIndex > -1 && super.getSession().isVersionAtLeast("2.6.0") && columnIndex > super.getTableContext().layout.getNameColumn() &&
                      columnIndex <= super.getTableContext().getColumnCount() - 4;

          if (isHandled)
          {
            // A cell that qualifies is still handled only for an edit key.
            isHandled = BaseDocumentView.isEditKey(jvmEvent);
          }
        }
      }
    }

    return isHandled;
  } // handleKeyEvent


  /***********************************************************************************************
   * Show the dialog listing the documents of the active node or of the selected activity.
   *
   * @param multiDoc true to list the documents of the active node
   * @return true if there were documents to show
   */
  private boolean showProcessDocuments(boolean multiDoc)
  {
    int rowIdx = -1;
    final boolean docAvailable;

    if (multiDoc)
    {
      docAvailable = activeNode != null;
    }
    else
    {
      final int selectedRow = super.getTableContext().getSelectedRow();

      // The selected row must lie below the header rows and map to a model row. rowIdx keeps that
      // index for the activity lookup below.
      docAvailable = (rowIdx = selectedRow > super.getTableContext().layout.getHeaderRowCount() ? super.toRow(selectedRow) : -1) > -1;
    }

    if (docAvailable)
    {
      final ComponentNode dlg = DialogUtil.load("kern/process/resources/diaDocuments.xml");
      final List          rsc = new Vector();
      DataBlockLoader     indexCards = null;

      if (multiDoc)
      {
        dlg.setText(AttributeKey2.caption, "DlProDo00");

        for (int i = 0, n = activeNode.getDocumentCount(); i < n; i++)
        {
          rsc.add(Formatter.describe(activeNode.documents[i].getKey(), super.getSession(), true));
        }
      }
      else
      {
        final Activity activity = activityModel.getActivity(rowIdx);

        // Only readOnly mode creates indexCards. That keeps items _PD100 to _PD102 and lets the
        // dialog result be loaded afterwards.
        if (readOnly)
        {
          indexCards = new DataBlockLoader();
        }

        for (int docIdx = 0; docIdx < activity.getDocumentCount(); docIdx++)
        {
          rsc.add(Formatter.describe(activity.getDocument(docIdx).getKey(), super.getSession(), true));
        }

        dlg.putContext(ContextKeys.activityKey, activity);
        dlg.putContext(ContextKeys.parentComponent, this);
      }

      dlg.find("_PD010").setItems(rsc);

      final ComponentNode item = dlg.find("_PD003");

      item.setText(AttributeKey2.serverDocument, null);
      item.setProperty(AttributeKey2.templateDocument, null);
      item.setProperty(AttributeKey2.oleInsert, null);
      item.setProperty(AttributeKey2.oleInsertAlt, null);

      if (indexCards == null)
      {
        item.remove("_PD100");
        item.remove("_PD101");
        item.remove("_PD102");
      }

      item.setChildProperty("_PD103", AttributeKey2.editable, null);

      super.getTableContext().editor.reset();

      // Results are loaded only when show returns 1, the dialog was applied, and indexCards exist.
      if (dlg.show(window.getFrame(), indexCards) == 1 && dlg.isApplied() && indexCards != null)
      {
        indexCards.load(dlg);
      }

      dlg.dispose();
    }

    return docAvailable;
  } // showProcessDocuments


  /***********************************************************************************************
   * Apply the input for a cell; a document link or an activity name may open the referenced
   * documents or subprocess instead.
   *
   * @param tableIn the edited box
   * @param content the entered text
   * @param odd     3rd parameter
   */
  @Override
  protected final void applyPendingInput(Box tableIn, String content, boolean odd)
  {
    final Arrow graphArrow = tableIn == null ? null : tableIn.item;

    // The document column is 2 in table mode and 1 otherwise. One document with a file name takes
    // the default handling. Any other count opens the document list.
    if (content != null && activeNode != null && activeNode.getDocumentCount() > 0 &&
        graphArrow instanceof ImageShape  &&
        super.getTableContext().getShapeColumn((ImageShape) graphArrow) == (super.isTableMode() ? 2 : 1))
    {
      if (activeNode.getDocumentCount() == 1 &&
          !StringUtils.isEmpty(activeNode.documents[0].fileName))
      {
        super.applyPendingInput(tableIn, content, odd);
      }
      else
      {
        showProcessDocuments(true);
      }
    }
    else if (content != null && graphArrow == null &&
        super.getTableContext().getSelectedColumn() == super.getTableContext().layout.getNameColumn())
    {
      final Activity activity = activityModel.getActivity(super.toRow(super.getTableContext().getSelectedRow()));

      // Only a row with no activity, an activity with children, or one without a definition treats
      // the entered text as a document number. Every other name edit goes to the base class.
      if (activity == null || activity.getChildCount() > 0 || activity.getDefinition() == null)
      {
        window.showBusy(this, Messages.get("S1SubPr00"));

        try
        {
          final int      version = StringUtils.toInt((Object) content);
          final Document doc;

          // The session options decide whether the document is loaded from the service or looked
          // up with findDocument.
          if ((super.getSession().getOption(0) & 2) == 0 && super.getSession().getOption(20) == 0)
          {
            final Object loaded = super.getSession().loadDocument(version, 0, true, null).content;

            doc = loaded instanceof Document ? (Document) loaded : null;
          }
          else
          {
            doc = super.getSession().findDocument(version, -1);
          }

          // The busy status is cleared before each message dialog, so the status line is empty
          // while the dialog is open.
          if (doc == null)
          {
            window.setStatus(this, "");
            DialogUtil.showMessage(window.getFrame(), "DtError00", Messages.get("DlErrPr02"));
          }
          else if (doc.openable)
          {
            // The third argument is 1 only when the view is readOnly and odd is false.
            super.showView(context.openDocument(doc.id, false, readOnly && !odd ? 1 : 0, doc, this));
          }
          else if (!odd && (super.getSession().getOption(0) & 2) != 0)
          {
            context.showDocument(doc, doc.folder, true);
          }
          else
          {
            window.setStatus(this, "");
            DialogUtil.showMessage(window.getFrame(), "DtInfo00", Messages.get("DlCreat01"));
          }

          window.setStatus(this, "");
        }
        catch (ServiceException exc)
        {
          window.setStatus(this, "");
          DialogUtil.showMessage(window.getFrame(), "DtError05", StringUtils.getErrorText(exc.code));
        }
      }
      else
      {
        super.applyPendingInput(tableIn, content, odd);
      }
    }
    else
    {
      super.applyPendingInput(tableIn, content, odd);
    }

    // The status is cleared on every path, including the ones that never showed the busy text.
    window.setStatus(this, "");
  } // applyPendingInput


  /***********************************************************************************************
   * Link the participant cells of an activity row selected by dragging.
   *
   * @param row      the activity row
   * @param startCol the first column
   * @param endRow   the last row
   * @param endCol   the last column
   */
  public final void selectRange(int row, int startCol, int endRow, int endCol)
  {
    if (isDropAllowed(row, startCol, endRow, endCol, null))
    {
      // Repainting is held off across the link and cell updates. Line 312 restores the previous
      // flag rather than forcing it on.
      final boolean clipboardState = super.getTableContext().getPainter().repaintEnabled;

      super.getTableContext().getPainter().repaintEnabled = false;

      final int            rowIdx   = super.toRow(row);
      final Activity       activity = activityModel.getActivity(rowIdx);
      final ArrowConnector graph    = writer.createLink(super.getTableContext(), row, startCol, endCol, null, null, false);

      if (isLinkAllowed(graph, super.getSession().getLinkRules(), !super.getSettings().locked, false))
      {
        // Model columns start right after the name column. With name column 1, table column 3 maps
        // to columns[1].
        final ActivityParticipant inParticipant  = activity.getParticipant(activityModel.columns[startCol - super.getTableContext().layout.getNameColumn() - 1], true);

        // An empty entry is set only when none exists, so an existing entry text is kept. The exit
        // below follows the same rule.
        if (inParticipant.entry == null)
        {
          inParticipant.setEntry("");
        }

        final ActivityParticipant outParticipant = activity.getParticipant(activityModel.columns[endCol   - super.getTableContext().layout.getNameColumn() - 1], true);

        if (outParticipant.exit == null)
        {
          outParticipant.setExit("");
        }

        writer.writeActivity(tabs, activityModel, activityModel.getEntry(rowIdx));
        ProcessDocumentWriter.refreshRow(super.getTableContext(), row);
      }
      else
      {
        tabs.addLink(graph, true);

        // A refused link is still added to tabs. Only a drag within one column restyles the cell,
        // and only when the cell has exactly one part.
        if (startCol == endCol)
        {
          final TextCell cell = super.getTableContext().getCell(row, startCol);

          if (cell != null && cell.getPartCount() == 1)
          {
            cell.getPart(0).setStyle((byte) 50);
          }
        }
      }

      super.getTableContext().refresh();
      super.getTableContext().getPainter().repaintEnabled = clipboardState;
    }
  } // selectRange


  /***********************************************************************************************
   * Show the tree search dialog and apply the chosen node to the selected activity (mode 0),
   * to the selected participant column (mode 1) or as partition (mode 2).
   *
   * @param root      the tree to search in
   * @param selection the initially selected node
   * @param mode      0, 1 or 2 as described above
   * @param title     the dialog title
   */
  private void showTreeSearch(TreeItem root, TreeItem selection, int mode, String title)
  {
    final ComponentNode dlg = DialogUtil.load("kern/process/resources/diaTreeSearch.xml");

    dlg.setTitle(title);

    // Only partition mode gets the extra buttons, and only it passes this view to show.
    if (mode == 2)
    {
      dlg.addButtons("kern/process/resources/butOkCancelApplySearch.xml");
    }

    final ComponentNode tree = dlg.find("_TS000");

    if (tree != null)
    {
      tree.setTree(root);
      tree.putValue(TreeKeys.selection, selection);

      Activity      activity    = null;
      ComponentNode description = null;

      if (mode == 0)
      {
        activity = activityModel.getActivity(super.toRow(super.getTableContext().getSelectedRow()));

        // For an activity without a description, the box is preselected and disabled.
        if ((description = dlg.find("DlDescr00")) != null)
        {
          final boolean noDescription = StringUtils.isEmpty(activity.description);

          description.setSelected(noDescription);
          description.setEnabled(!noDescription);
        }
      }
      else
      {
        dlg.remove("DlDescr00");
      }

      if (dlg.show(window.getFrame(), mode == 2 ? this : null) == 1 && dlg.isApplied())
      {
        TreeItem  chosen = (TreeItem) tree.getValue(TreeKeys.selection);
        final int column = super.getTableContext().getSelectedColumn();

        if (mode == 0)
        {
          final boolean wasMarked = activity.isMarked();

          activity.setCategory(chosen.id, chosen.toString(), false);

          TextCell     cell = super.getTableContext().getCell(super.getTableContext().getSelectedRow(), super.getTableContext().layout.getNameColumn());
          final String text = cell == null ? null : cell.text;

          // The existing name stays unless the name cell is empty or the description box is
          // checked. In those cases the chosen node's name replaces it.
          if (text != null && text.length() != 0 && (description == null || !StringUtils.isTrue(description.getInput())))
          {
            if (wasMarked)
            {
              applyActivityStyle(activity, cell);
            }
          }
          else
          {
            final String name = chosen.toString();

            cell = super.getTableContext().setCell(super.getTableContext().getSelectedRow(), super.getTableContext().layout.getNameColumn(), name, name);
            activity.setName(chosen.toString());
          }

          // cell is never null here. A non-empty text implies a cell, and the other branch assigns
          // the cell returned by setCell.
          cell.setKey(String.valueOf(chosen.id));
          super.getTableContext().refresh();
          updateMenus();
        }
        else if (mode == 1)
        {
          // A participant may only be assigned to one column.
          //
          for (int i = 0; i < activityModel.getColumnCount(); i++)
          {
            // The check covers every column, including the selected one. Choosing the participant
            // that column already holds is refused too.
            if (activityModel.columns[i].id == chosen.id)
            {
              DialogUtil.showNotice(window.getFrame(), "DtInfo00", Messages.get("DlErrDo00"));
              chosen = null;
              break;
            }
          }

          if (chosen != null)
          {
            activityModel.columns[column - super.getTableContext().layout.getNameColumn() - 1].setId(chosen.id);

            final String name = chosen.toString();

            activityModel.columns[column - super.getTableContext().layout.getNameColumn() - 1].setName(name);
            activityModel.modified = true;

            // Table mode starts the header at row 3, otherwise at row 2.
            final int headerRow = super.isTableMode() ? 3 : 2;

            if (ProcessDocumentWriter.isTreeLayout())
            {
              final TreeNode[] path    = root.findNode(chosen.id, null).getPath();
              final int        depth   = path == null ? 0 : path.length;
              final int        lastRow = ProcessDocumentWriter.getTreeDepth(super.getTableContext(), activityModel);

              // A path at least as deep as the current header tree reloads the whole table instead
              // of writing single header cells.
              if (depth >= lastRow)
              {
                reloadTable();
              }
              else
              {
                super.getTableContext().getPainter().repaintEnabled = false;

                // Write the path of the chosen node into the header rows, clear the rest.
                //
                final int firstRow = headerRow - 1;

                // Level 0 is the tree root and is skipped, so path[level] goes to row firstRow +
                // level. In table mode with depth 3, path[1] lands in row 3 and path[2] in row 4.
                // The loop below then clears rows 5 to lastRow.
                for (int level = 1; level < depth; level++)
                {
                  final String label = path[level].toString();

                  super.getTableContext().setCell(firstRow + level, column, label, label);
                }

                for (int headerIdx = firstRow + depth; headerIdx <= lastRow; headerIdx++)
                {
                  super.getTableContext().setCell(headerIdx, column, null, null);
                }

                super.getTableContext().refresh();
                // Repainting is switched on unconditionally, not restored to an earlier state.
                super.getTableContext().getPainter().repaintEnabled = true;
              }
            }
            else
            {
              super.getTableContext().setCell(headerRow, column, name, name);
            }
          }
        }
        else
        {
          applyTreeSelection(column, chosen.id, chosen.toString(), null, true);
        }
      }
    }

    dlg.dispose();
  } // showTreeSearch


  /***********************************************************************************************
   * Paint marked activities red and activities with a reference but no description blue.
   *
   * @param index 1st parameter
   * @param font  the font
   * @param color the default color
   * @param style the default style
   * @param item  the painted item
   */
  @Override
  protected final void paintLabel(int index, Font font, Color color, byte style, ModelItem item)
  {
    Color textColor = color;
    byte  textStyle = style;

    if (item instanceof Activity)
    {
      final Activity activity = (Activity) item;

      // Marking takes precedence: a marked activity is red and style 1 even if it also has a
      // reference.
      if (activity.isMarked())
      {
        textColor = Color.red;
        textStyle = 1;
      }
      else if (item.description == null && item.reference != null)
      {
        textColor = Color.blue;
      }
    }

    super.paintLabel(index, font, textColor, textStyle, item);
  } // paintLabel


  /***********************************************************************************************
   * Copy font style and color of an activity to its name cell.
   *
   * @param activity the activity
   * @param cell     the name cell
   */
  private static void applyActivityStyle(Activity activity, TextCell cell)
  {
    if (activity != null && cell != null)
    {
      final byte[] style = new byte[1];

      StyleCodec.decode(activity.styleCode, style);
      // A decoded style of zero or below becomes 0.
      cell.setFontStyle(style[0] > 0 ? style[0] : (byte) 0);
      // An rgb of 0 falls back to the theme text color, so a stored 0 never shows as pure black.
      cell.color = activity.rgb == 0 ? Theme.textColor : new Color(activity.rgb);
    }
  } // applyActivityStyle


  /***********************************************************************************************
   * Open the dialog for choosing the appropriate partition.
   *
   * @param tableType 1st parameter
   */
  @Override
  protected final void showPartitionDialog(int tableType)
  {
    try
    {
      final TreeItem root = context.getPanes().treePane.getTreeRoot();

      // The tree is prepared only for the tree layout, before the search dialog opens.
      if (ProcessDocumentWriter.isTreeLayout())
      {
        ProcessDocumentWriter.prepareTree(root);
      }

      showTreeSearch(root, null, 2, "DtParti01");
    }
    catch (ServiceException exc)
    {
      final ComponentNode dlg = window.getFrame();
      DialogUtil.showMessage(dlg, "DtError05", StringUtils.getErrorText(exc.code));
    }
  } // showPartitionDialog


  /***********************************************************************************************
   * Check whether the user wants to save or discard any changes.
   *
   * @return true if the view may be closed
   */
  @Override
  public final boolean confirmSaveAndClose()
  {
    boolean isApproved = true;

    if (super.getTableContext() != null && activityModel != null)
    {
      // Editing is stopped only when the table view has lost focus.
      if (!super.getTableContext().view.hasFocus())
      {
        super.getTableContext().stopEditing();
      }

      // The save question is asked only in readOnly or compact mode with a modified model. Pending
      // edits are committed first, so the model holds them.
      if ((readOnly || compactMode) && activityModel.isModified())
      {
        super.commitEdits();

        switch (DialogUtil.ask(window.getFrame(), "DtInfo00",
                    StringUtils.toHtml(Messages.format("DlInfSa03", activityModel.name)), true))
        {
          // Closing is approved only if no modification remains afterwards.
          case 2:
          {
            isApproved = !isModifiedState();
            break;
          }
          // Closing is approved with the changes left unsaved.
          case 3:
          {
            break;
          }
          // Any other answer cancels closing.
          default:
          {
            isApproved = false;
          }
        }
      }

      // The modified flag is cleared before the base class check runs.
      if (isApproved)
      {
        super.setModified(false);
      }
    }

    // The base class check is reached only when closing was approved.
    return isApproved && super.confirmSaveAndClose();
  } // confirmSaveAndClose

  /***********************************************************************************************
   * Remove the listeners and release the model, dialogs and caches of the view.
   */
  @Override
  public final void releaseResources()
  {
    // Listeners are removed from all five panes before the base class releases the view.
    removeListeners(context.getPanes().treePane);
    removeListeners(context.getPanes().leftPane);
    removeListeners(context.getPanes().topPane);
    removeListeners(context.getPanes().rightPane);
    removeListeners(context.getPanes().bottomPane);

    super.releaseResources();

    // The helper is detached before the document is disposed. This step expects dialogHelper to be
    // set whenever cachedDocument is.
    if (cachedDocument != null)
    {
      dialogHelper.setSource(null);
      cachedDocument.dispose();
      cachedDocument = null;
    }

    activityModel = null;
    activeNode = null;

    if (dialogHelper != null)
    {
      dialogHelper.dispose();
      dialogHelper = null;
    }

    if (toolState != null)
    {
      if (toolState.entries != null)
      {
        toolState.entries.clear();
        toolState.entries = null;
      }

      toolState.current  = null;
      toolState.previous = null;
      toolState.target   = null;
      toolState   = null;
    }
  } // releaseResources


  /***********************************************************************************************
   * Register the receiver as mouse motion and selection listener at the tree of a pane.
   *
   * @param pane  the pane
   * @param reset true to remove the listeners first
   */
  private void updateListeners(ViewPane pane, boolean reset)
  {
    final DraggableTree tree = pane == null ? null : pane.tree;

    // Removing first keeps a repeated call from registering this view twice.
    if (tree != null && reset)
    {
      tree.removeMouseMotionListener((MouseMotionListener) this);
      tree.removeSelectionListener((SelectionListener)   this);
    }

    if (tree != null)
    {
      // Listeners are added only in readOnly mode. Mouse motion is tracked only on trees that are
      // not locked.
      if (readOnly)
      {
        tree.addSelectionListener((SelectionListener)   this);

        if (!tree.isLocked())
        {
          tree.addMouseMotionListener((MouseMotionListener) this);
        }
      }
    }
  } // updateListeners


  /***********************************************************************************************
   * Update the listeners of the receiver at all panes.
   *
   * @param reset true to remove the listeners first
   */
  private void setAllListeners(boolean reset)
  {
    updateListeners(context.getPanes().treePane, reset);
    updateListeners(context.getPanes().leftPane, reset);
    updateListeners(context.getPanes().topPane, reset);
    updateListeners(context.getPanes().rightPane, reset);
    updateListeners(context.getPanes().bottomPane, reset);
  } // setAllListeners


  /***********************************************************************************************
   * Select the success or failure transition of the selected shape.
   *
   * @param successTrans true for the success transition
   */
  private void selectByState(boolean successTrans)
  {
    final StyledComponent graphItem = super.getTableContext().getSelectedItem();

    // Only shapes of type 1 have their links searched.
    if (graphItem instanceof ImageShape &&
        super.getTableContext().getShapeType((ImageShape) graphItem) == 1)
    {
      final GraphLink[] links = tabs.getLinks(graphItem);

      for (int j = 0, m = links == null ? 0 : links.length; j < m; j++)
      {
        final GraphLink link = links[j];

        if (link != null)
        {
          // Type 255 is matched for the success transition and 254 for the failure transition.
          // Only the first match is selected.
          if (link.type == (byte) (successTrans ? 255 : 254))
          {
            super.selectLink(link, true);
            break;
          }
        }
      }
    }

    // Menus are updated even when nothing was selected.
    updateMenus();
  } // selectByState


  /***********************************************************************************************
   * Remove the mouse motion and selection listeners of the receiver from the tree of a pane.
   *
   * @param pane the pane
   */
  private void removeListeners(ViewPane pane)
  {
    final DraggableTree tree = pane == null ? null : pane.tree;

    if (tree != null)
    {
      tree.removeMouseMotionListener((MouseMotionListener) this);
      tree.removeSelectionListener((SelectionListener)   this);
    }
  } // removeListeners

} // ActivityDialog
