package unnamed;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Grid editor for an activity model. Columns past the header columns hold functions, and rows past
 * the header rows map to the model's lanes.
 */
public final class ActivityDialog extends DiagramEditor implements EventListener, TreeContextMenu, PairPredicate,
    MouseMotionListener
  {
  private static final ShapeList      arrowBuffer = new ShapeList();
  private static final ShapeList      spareBuffer = new ShapeList();
  private static final LayoutState    sharedState = new LayoutState();
  private static       PopupMenuModel cachedMenu;
  private static       String baseResourcePath;
  private static       String alternateResourcePath;

  private Document2                            activeNode;
  private ComponentNode                        cachedDocument;
  private Process                              activityModel;
  private FormFiller                           dialogHelper;
  private ImageCache                           toolState;

  private boolean compactMode;
  private boolean dirty;

  private static Class cachedClass;

  private boolean confirmArrowEdit(ArrowConnector arrow, TranslationSet translations, boolean showDialog,
                                   boolean updateModel)
    {
    boolean confirmed = true;
    int[] coords = super.grid().positionOf(arrow);

    int index;
    if ((index = super.functionIndex(coords[0])) > -1)
      {
      if (showDialog)
        {
        ComponentNode arrowDialog = XmlDialogs.loadFromPath("kern/process/resources/diaFunctionArrow.xml");

        // Choose the buttons and layout of the dialog by the editor mode
        if (this.editable)
          {
          if (updateModel)
            {
            arrowDialog.addButtons("kern/resources/butOkCancelApply.xml");
            }
          }
        else
          {
          if (this.compactMode)
            {
            arrowDialog.setParameter(ParamKey.COMPACT, Boolean.TRUE);
            }
          else
            {
            arrowDialog.setStretchable(false);
            arrowDialog.bindProperty("MpCColo00", PropertyKey.COLOR_STYLE, null);
            arrowDialog.addButtons("kern/resources/butOk.xml");
            }
          }

        // Display the arrow edit dialog
        ArrowSettings settings = new ArrowSettings(this.activityModel, this.canvas, this.documentWriter, super.context(),
                                                   arrow, translations);
        settings.fillForm(arrowDialog);
        super.grid().editor.cancelEditing();

        // Save changes if confirmed
        confirmed = arrowDialog.showDialog(application.mainWindow(),
                                           ((updateModel && this.editable) ? settings : null)) == 1;
        if (confirmed)
          {
          settings.readForm(arrowDialog);
          }

        // Release the references held by the settings
        settings.process = null;
        settings.canvas = null;
        settings.writer = null;
        settings.context = null;
        settings.arrow = null;
        settings.translations = null;
        arrowDialog.dispose();
        }

      // Update the arrow's label from the participants at its ends
      Activity activity = this.activityModel.activity(index);
      // The lane index is the grid row minus the header rows minus one, so with two header rows
      // the row 3 maps to lanes[0]; a row inside the header would give a negative index.
      ActivityParticipant origin = activity.participant(this.activityModel.lanes[coords[1] - super.grid()
          .layout.headerRows()-1], true);
      ActivityParticipant dest = activity.participant(this.activityModel.lanes[coords[3] - super.grid()
          .layout.headerRows()-1], true);
      arrow.label = this.documentWriter.arrowLabel(null, origin.sendEvent, dest.receiveEvent);

      // Update the labels of the other arrows leaving the same column
      int arrowCount;
      // An arrow within a single row leaves the labels of the other arrows in its column
      // unchanged.
      ArrowConnector[] duplicateArrows
          = ((coords[1] == coords[3]) ? null : super.grid().arrowsInColumn(coords[0]));
      arrowCount = ((duplicateArrows == null) ? 0 : duplicateArrows.length);
      for (int x = 0; x < arrowCount; x++)
        {
        ArrowConnector dupArrow;
        // Null slots and the edited arrow itself are skipped, since the edited arrow was already
        // labelled above.
        if (((dupArrow = duplicateArrows[x]) != null) && (dupArrow != arrow))
          {
          coords = super.grid().positionOf(dupArrow);
          ActivityParticipant source = activity.participant(this.activityModel.lanes[coords[1] - super.grid()
              .layout.headerRows()-1], false);
          ActivityParticipant sink = activity.participant(this.activityModel.lanes[coords[3] - super.grid()
              .layout.headerRows()-1], false);

          // Avoid dangling references
          if ((source != null) && (sink != null))
            {
            dupArrow.label = this.documentWriter.arrowLabel(null, source.sendEvent, sink.receiveEvent);
            }
          }
        }

      // Pass the change to the writer only if confirmed
      if (confirmed)
        {
        // Labels are refreshed even when the dialog was cancelled, but the writer is updated only
        // on confirmation.
        this.documentWriter.update(this.canvas, this.activityModel, this.activityModel.activityKey(index));
        }
      }
    // Returns true when no dialog was shown or when the column holds no function.
    return confirmed;
    }

  private void commitChanges()
    {
    DocumentTabs tab;
    if ((tab = documentTabs()) != null)
      {
      // Request the lock first when editable, then save the document
      LockRequest request = (this.editable ? super.context().lockRequest() : null);
      try
        {
        if (request != null)
          {
          // Lock code 65 is also the code that resetEditState checks. A ServiceException from
          // either the lock request or the save is shown to the user and not rethrown.
          request.request(65, this.activeNode.resourceId, this.activeNode.revision);
          }
        tab.save(this.activeNode, this.editable, false, false, this.editable, request, false);
        }
      catch (ServiceException e)
        {
        XmlDialogs.showError(application.mainWindow(), "DtError09", StringUtils.describe(e.reason));
        }
      }
    }

  /**
   * Event codes 1, 3 and 4 select the input, error and output event. Any other code only changes
   * the label and updates the writer. A null translations argument keeps the existing
   * translations.
   */
  private void setArrowText(ImageShape arrow, int event, String eventName,
                                     TranslationSet translations)
    {
    int imageRow;
    Activity calledFunction = this.activityModel.activity((imageRow = super.functionIndex(super.grid().columnOf(arrow))));
    // The variable column holds the lane index derived from the arrow's row.
    int column = super.grid().rowOf(arrow) - super.grid().layout.headerRows() - 1;
    ActivityParticipant eventTracker = calledFunction.participant(this.activityModel.lanes[column], true);
    if (event == 1)
      {
      eventTracker.setInputEvent(eventName);
      if (translations != null)
        {
        eventTracker.setInputTranslations(translations);
        }
      }
    else if (event == 3)
      {
      eventTracker.setErrorEvent(eventName);
      if (translations != null)
        {
        eventTracker.setErrorTranslations(translations);
        }
      }
    else if (event == 4)
      {
      eventTracker.setOutputEvent(eventName);
      if (translations != null)
        {
        eventTracker.setOutputTranslations(translations);
        }
      }

    arrow.label = StringUtils.toLabel(eventName);
    this.documentWriter.update(this.canvas, this.activityModel, this.activityModel.activityKey(imageRow));
    }

  private void createArrowAt(int location, int startPad, int mode)
    {
    if ((location > super.grid().layout.headerColumns()) && (super.functionIndex(location) != -1))
      {
      int function = super.functionIndex(location);
      Activity calledFunction = this.activityModel.activity(function);
      TextCell textBox;
      boolean userOk;
      if (((textBox = super.grid().textCellAt(location, 1)) == null) ||
          (textBox.itemCount() == 0))
        {
        // Without a shape in the first row of the column, only draw the arrow
        calledFunction.setArrowType(mode);
        this.documentWriter.drawArrow(this.canvas, location, (byte) startPad, calledFunction);
        }
      else
        {
        ImageShape diamond = textBox.shape(0);

        // Ask before adding to a shape that already has relationships
        Relationship[] arrows;
        int arrowCount;
        // userOk is true at once when the shape has no relationships. Otherwise answer 2 keeps
        // them and answer 3 removes them, and any other answer cancels the arrow.
        if (!(userOk = (arrowCount = (((arrows = canvas.relationshipsOf((StyledComponent)diamond)) == null) ? 0 : arrows.length)) == 0))
          {
          switch (XmlDialogs.askYesNoCancel(application.mainWindow(), "DtOldCo00", Resources.getString("DlRuleF00"), true))
            {
            case 2:
              userOk = true;
              break;

            case 3:
              userOk = true;

              // Remove the existing relationships first
              for (int x = 0; x < arrowCount; x++)
                {
                // The flag is true only on the last removal.
                super.removeRelationship(arrows[x], (x == arrowCount - 1));
                }
              break;
            }
          }

        // If confirmed, add the arrow and restyle the shape
        if (userOk)
          {
          calledFunction.setArrowType(mode);
          super.drawActivity(location, calledFunction, null, startPad);

          // Shapes with symbol 18 are scaled larger than the others
          diamond.setCaption(calledFunction.caption());
          byte stateSymbol;
          diamond.setStyle((stateSymbol = this.documentWriter.symbolOf(calledFunction)));
          double imageScale = (stateSymbol == 18 ? 0.75 : 0.5);
          diamond.setScaleX(imageScale);
          diamond.setScaleY(imageScale);
          super.grid().refresh();
          }
        }
      }
    }

  /**
   * Checks the start and end of an arrow and shows an error message if they
   * are invalid. Returns whether they are valid.
   */
  private boolean validateArrow(int fromCell, int topRow, int toCell, int bottomRow,
                                ArrowConnector moveArrow)
    {
    String errorMsg;

    if (fromCell == toCell)
      {
      if (fromCell <= super.grid().layout.headerColumns())
        {
        errorMsg = Resources.getString("DlErrAr00");
        }
      else if (toCell <= super.grid().layout.headerColumns())
        {
        errorMsg = Resources.getString("DlErrAr01");
        }
      else if (topRow <= super.grid().layout.headerRows())
        {
        errorMsg = Resources.getString("DlErrAr02");
        }
      else if (bottomRow <= super.grid().layout.headerRows())
        {
        errorMsg = Resources.getString("DlErrAr03");
        }
      else if (topRow >= super.grid().rowCount() - 4)
        {
        errorMsg = Resources.getString("DlErrAr08");
        }
      else if (bottomRow >= super.grid().rowCount() - 4)
        {
        errorMsg = Resources.getString("DlErrAr09");
        }
      else if (super.grid().hasArrow(fromCell, toCell, topRow, bottomRow))
        {
        errorMsg = Resources.getString("DlErrAr07");
        }
      else if (super.functionIndex(fromCell) != -1)
        {
        // Compare the rows with those of the other arrows leaving this column
        ArrowConnector arrow = null;
        boolean invert = false;
        boolean column = true;
        boolean subcolumn = true;
        int[] positioning;
        ArrowConnector[] arrows;
        int lastEntry = ((arrows = super.grid().arrowsInColumn(fromCell)) == null) ? 0 : arrows.length;
        // For every other arrow in this column, column stays true only if each one starts at
        // topRow, and subcolumn only if each one ends at bottomRow.
        for (int x = 0; x < lastEntry; x++)
          {
          if (((arrow = arrows[x]) != null) && (arrow != moveArrow))
            {
            positioning = super.grid().positionOf(arrow);
            column &= (topRow == positioning[1]);
            subcolumn &= (bottomRow == positioning[3]);
            // The move is rejected as soon as another arrow shares neither the start nor the end
            // row, unless both it and the new arrow stay within a single row.
            if (((topRow != bottomRow) ||
                 (positioning[1] != positioning[3])) &&
                (topRow != positioning[1]) && (bottomRow != positioning[3]))
              {
              invert = true;
              break;
              }
            }
          }
        // After the loop, arrow holds the last array entry, which may be null or moveArrow. The
        // recheck runs only when that entry is some other arrow.
        if (!invert && (arrow != null) && (moveArrow != null) && (arrow != moveArrow))
          {
          positioning = super.grid().positionOf(arrow);
          invert = !((column && (topRow == positioning[1])) ||
                     (subcolumn && (bottomRow == positioning[3])) ||
                     (topRow == bottomRow));
          }
        // With no other arrows in the column, column and subcolumn both stay true, so the arrow is
        // accepted.
        if (invert || (!column && !subcolumn))
          {
          errorMsg = (Resources.getString("DlArrow00") + Resources.getString("DlArrow01"));
          }
        else
          {
          errorMsg = null;
          }
        }
      else
        {
        errorMsg = Resources.getString("DlErrAr10");
        }
      }
    else
      {
      errorMsg = Resources.getString("DlErrAr06");
      }

    // Alert the user if an (error) message exists
    boolean valid = (errorMsg == null);
    if (!valid)
      {
      XmlDialogs.showError(application.mainWindow(), "DtError00", errorMsg);
      }
    return valid;
    }

  public final void moveArrowEnds(Dimension2 cellData)
    {
    // Do nothing if no end of the arrow has moved
    if ((cellData.oldStartColumn != cellData.startColumn) || (cellData.oldStartRow != cellData.startRow) ||
        (cellData.oldEndColumn != cellData.endColumn) || (cellData.oldEndRow != cellData.endRow))
      {
      // Move the arrow if its new ends are valid
      if (this.validateArrow(cellData.startColumn, cellData.startRow, cellData.endColumn, cellData.endRow,
                             (ArrowConnector)cellData.shape))
        {
        // The grid is moved first so that arrowAt at the new ends finds the arrow for the dialog
        // below. Start and end column are passed as the same value because an arrow lies within
        // one column.
        super.grid().moveArrow(cellData.oldStartColumn, cellData.oldStartColumn, cellData.oldStartRow,
                               cellData.oldEndRow, cellData.startColumn, cellData.startColumn,
                               cellData.startRow, cellData.endRow, "", 0);

        // Activities of the old and the new column
        int previousRow = super.functionIndex(cellData.oldStartColumn);
        Activity callingFn = this.activityModel.activity(previousRow);
        int newRow = super.functionIndex(cellData.startColumn);
        Activity calledFn = this.activityModel.activity(newRow);

        // Carry the events over to the participants at the new ends
        ActivityParticipant origSource = null;
        ActivityParticipant newSource = null;
        ActivityParticipant origSink = null;
        ActivityParticipant newSink = null;
        String originIndex = null;
        String destIndex = null;
        // The previous send event is kept in originIndex so that a cancelled dialog can restore
        // it.
        if ((cellData.oldStartColumn != cellData.startColumn) || (cellData.oldStartRow != cellData.startRow))
          {
          origSource = callingFn.participant(this.activityModel.lanes[cellData.oldStartRow - super.grid()
              .layout.headerRows()-1], false);
          newSource = calledFn.participant(this.activityModel.lanes[cellData.startRow - super.grid()
              .layout.headerRows()-1], true);
          originIndex = newSource.sendEvent;
          newSource.setSendEvent(origSource.sendEvent);
          }
        if ((cellData.oldStartColumn != cellData.startColumn) || (cellData.oldEndRow != cellData.endRow))
          {
          origSink = callingFn.participant(this.activityModel.lanes[cellData.oldEndRow - super.grid()
              .layout.headerRows()-1], false);
          newSink = calledFn.participant(this.activityModel.lanes[cellData.endRow - super.grid()
              .layout.headerRows()-1], true);
          destIndex = newSink.receiveEvent;
          newSink.setReceiveEvent(origSink.receiveEvent);
          }

        // Let the user confirm the moved arrow
        if (!this.confirmArrowEdit(super.grid()
            .arrowAt(cellData.startColumn, cellData.startColumn, cellData.startRow, cellData.endRow), null,
            !super.settings().silent, true))
          {
          super.grid()
              .moveArrow(cellData.startColumn, cellData.startColumn, cellData.startRow, cellData.endRow,
              cellData.oldStartColumn, cellData.oldStartColumn, cellData.oldStartRow, cellData.oldEndRow, "", 0);

          // Reset event tracker object to the way it originally was
          if (newSource != null)
            {
            newSource.setSendEvent(originIndex);
            }
          if (newSink != null)
            {
            newSink.setReceiveEvent(destIndex);
            }
          }
        else
          {
          // Clear the old participants' events unless another arrow still uses them
          if ((origSource != null) && !super.grid()
              .hasArrow(cellData.oldStartColumn, -1, cellData.oldStartRow, -1))
            {
            origSource.setSendEvent((String)null);
            }
          if ((origSink != null) && !super.grid()
              .hasArrow(cellData.oldStartColumn, -1, cellData.oldEndRow, -1))
            {
            origSink.setReceiveEvent((String)null);
            }
          // Only the activity of the old column is passed to the writer here. On confirmation,
          // confirmArrowEdit has already updated the new column's activity.
          this.documentWriter.update(this.canvas, this.activityModel, this.activityModel.activityKey(previousRow));
          }

        // Set the anchors of the arrow now at the new position by its direction
        ArrowConnector rev = super.grid()
            .arrowAt(cellData.startColumn, cellData.startColumn, cellData.startRow, cellData.endRow);
        int[] coords;
        if ((coords = super.grid().positionOf(rev)) != null)
          {
          // Arrow within a single row
          if (coords[1] == coords[3])
            {
            // An arrow within one row is drawn as a curve. Downward arrows leave at anchor 75 and
            // enter at 25, and upward arrows use the reverse.
            rev.setStyle((byte) 25);
            rev.setCurve((byte) 75);
            rev.setSourceAnchor((byte) 50);
            rev.setTargetAnchor((byte) 50);
            }
          else if (coords[1] < coords[3])
            {
            rev.setSourceAnchor((byte) 75);
            rev.setTargetAnchor((byte) 25);
            }
          else
            {
            rev.setSourceAnchor((byte) 25);
            rev.setTargetAnchor((byte) 75);
            }
          }

        // Tidy both affected columns
        ProcessDocumentWriter.compactColumn(super.grid(), cellData.oldStartColumn);
        ProcessDocumentWriter.compactColumn(super.grid(), cellData.startColumn);
        super.setModified(true);
        }
      }
    }

  /**
   * Clears the grid's changed flag after the superclass reset, then refreshes the editor state.
   */
  public final void clearDirty(Dimension2 cellData)
    {
    super.clearDirty(cellData);
    super.grid().state().changed = false;
    updateState();
    }

  /**
   * Opens the edit dialog for the arrow of the event
   */
  public final void editArrow(Dimension2 cellData)
    {
    this.confirmArrowEdit((ArrowConnector)cellData.shape, null, true, true);
    }

  public final void handleClick(Dimension2 cellData)
    {
    // A null cellData maps to -1 and is passed to the superclass handler.
    int command = ((cellData == null) ? -1 : cellData.command);
    switch (command)
      {
      case 32:
      case 39:
      case 44:
      case 45:
      case 52:
      case 62:
      case 63:
      case 64:
      case 65:
      case 70:
      case 79:
      case 80:
        {
        // Commands are handled only by the active view. Otherwise they are ignored.
        if (this == application.activeView())
          {
          // Convert the command's event; the point is shifted by half a cell
          MouseEvent fakeEvent = super.toMouseEvent(cellData.source, null);
          super.setPendingEvent(null);
          if (fakeEvent.getX() >= 0)
            {
            if ((command == 32) || (command == 39) ||
                (command == 44) || (command == 45) ||
                ((command > 61) && (command < 66)))
              {
              fakeEvent.translatePoint((int)(cellSize.getWidth() / 2.0), (int)(cellSize.getHeight() / 2.0));

              // Draw an arrow from the single selected column to the clicked row
              int topRow = super.grid().rowAt(fakeEvent.getX(), fakeEvent.getY());
              int column = super.grid().selectedColumn();
              // Exactly one selected column past the header columns is required.
              if ((super.grid().selectionCount() == 1) && (column > super.grid().layout.headerColumns()))
                {
                int startPad;
                // Commands 44/64 give pad 1, 45/65 give pad 2, 32/62 give pad 3, and 39/63 give
                // pad 0.
                switch (command)
                  {
                  case 44:
                  case 64:
                    {
                    startPad = 1;
                    break;
                    }
                  case 45:
                  case 65:
                    {
                    startPad = 2;
                    break;
                    }
                  case 32:
                  case 62:
                    {
                    startPad = 3;
                    break;
                    }
                  default:
                    {
                    startPad = 0;
                    }
                  }
                this.createArrowAt(column, topRow, startPad);
                }
              }
            else if ((command == 52) || (command == 70))
              {
              fakeEvent.translatePoint((int)(cellSize.getWidth() / 2.0), (int)(cellSize.getHeight() / 2.0));
              ImageShape shape = this.canvas.shapeAt(fakeEvent.getX(), fakeEvent.getY(), null, false);
              // Commands 52 and 70 pass true, while 79 and 80 pass false.
              this.isDropAllowed(shape, true);
              }
            else if ((command == 79) || (command == 80))
              {
              fakeEvent.translatePoint((int)(cellSize.getWidth() / 2.0), (int)(cellSize.getHeight() / 2.0));
              ImageShape ctrlPoint = this.canvas.shapeAt(fakeEvent.getX(), fakeEvent.getY(), null, false);
              this.isDropAllowed(ctrlPoint, false);
              }
            }
          }
        break;
        }
      default:
        {
        super.handleClick(cellData);
        }
      }
    }

  /**
   * Shows the form of the function in the selected column
   */
  public final void updateSelection(Dimension2 cellData)
    {
    super.updateSelection(cellData);
    int column = super.grid().selectedColumn();
    int previousFunctionRow = super.functionIndex(column);

    if (cachedDocument != null)
      {
      // Reload the form only if it shows another function
      if (previousFunctionRow != StringUtils.toInt(
          cachedDocument.getParameter(ParamKey.FUNCTION_ID), -2))
        {
        cachedDocument.setParameter(ParamKey.FUNCTION_ID, PlatformHooks.getInstance().idFor(previousFunctionRow));
        this.loadForm(cachedDocument, true, column);
        this.dialogHelper.reset(cachedDocument);
        cachedDocument.rebuild();
        }
      else
        {
        this.dialogHelper.fill(this.activityModel.activity(previousFunctionRow), cachedDocument);
        }
      }
    }

  protected final void resetEditState()
    {
    // While edit code 65 is allowed on the active resource, the lock is replaced by a null request
    // instead of the superclass reset.
    if ((this.activeNode != null) && Editable.allows(65, this.activeNode.resourceId))
      {
      super.applyLock((LockRequest) null);
      }
    else
      {
      super.resetEditState();
      }
    }

  /**
   * Places the event of the shape at its cell; returns whether it was placed
   */
  protected final boolean isDropAllowed(ImageShape cell, boolean executeDrop)
    {
    int row = super.grid().rowOf(cell);
    int col = super.grid().columnOf(cell);

    // placeEvent runs only for cells past the header rows and columns, because of short-circuit
    // evaluation. The shape's tag is parsed as the event code.
    return ((row > super.grid().layout.headerRows()) &&
            (col > super.grid().layout.headerColumns()) &&
            placeEvent(StringUtils.parseInt(cell.tag), cell, null, col, row, true));
    }

  /**
   * Move the specified arrow from the old origin to the new origin, if valid
   */
  protected final void dragArrow(ImageShape arrow, int cellCol, int cellRow)
    {
    int row;

    // Accept only rows between the header and the last four rows, and columns after the header columns
    if (((row = super.grid().rowOf(arrow)) > 1) &&
        (cellRow > super.grid().layout.headerRows()) &&
        (cellRow < super.grid().rowCount() - 4) &&
        (cellCol > super.grid().layout.headerColumns()))
      {
      int event;
      // A tag that does not parse to a positive event leaves the method without a refresh.
      if ((event = StringUtils.parseInt(arrow.tag)) > 0)
        {
        // Move the event text from the old participant to the new one
        int column = super.grid().columnOf(arrow);
        int function = super.functionIndex(column);
        Activity callingFn = this.activityModel.activity(function);
        ActivityParticipant origin = callingFn.participant(this.activityModel.lanes[row-super.grid().layout.headerRows()-1], false);
        String activeEvent = origin.eventText(event);
        // The old arrow is removed before the new one is added. If adding fails, the target text,
        // the old arrow and the origin text are all put back.
        this.removeArrow(arrow);

        ImageShape newArrow;
        Activity calledFn = this.activityModel.activity(super.functionIndex(cellCol));
        ActivityParticipant dest = calledFn.participant(this.activityModel.lanes[cellRow-super.grid().layout.headerRows()-1], true);
        String previousEvent = dest.eventText(event);
        dest.setEventText(event, activeEvent);
        if ((newArrow = this.addArrow(cellCol, cellRow, event, false, null, super.context().userName())) == null)
          {
          // Restore the arrow at its old place
          dest.setEventText(event, previousEvent);
          this.addArrow(column, row, event, true, null, super.context().userName());
          origin.setEventText(event, activeEvent);
          return;
          }
        this.documentWriter.update(this.canvas, this.activityModel, this.activityModel.activityKey(function));
        }
      // A successful move returns here without the grid refresh below.
      return;
      }

    // Otherwise redraw the grid unchanged
    super.grid().refresh();
    }

  /**
   * Stores the field or function text of a cell in the participant of its row
   */
  protected final void updateArrowLabel(int cellCol, int cellRow, boolean isField)
    {
    // Only cells of a function column between the header and the last four rows
    int function;
    // Here row rowCount-4 itself is accepted, whereas validateArrow and dragArrow stop one row
    // earlier. Outside this range, function stays -1 and nothing changes.
    if ((function = ((cellCol > super.grid().layout.headerColumns()) &&
                     (cellRow > super.grid().layout.headerRows()) &&
                     (cellRow <= super.grid().rowCount() - 4)) ? super.functionIndex(cellCol) : -1) > -1)
      {
      Activity callingFn = this.activityModel.activity(function);
      ActivityParticipant mover = callingFn.participant(this.activityModel.lanes[cellRow-super.grid().layout.headerRows()-1], true);

      if (isField)
        {
        TextCell textLabel = super.grid().textCellAt(cellCol, cellRow);
        // An empty or missing cell stores "".
        String newEv = (textLabel == null) ? "" : textLabel.text;
        mover.setFieldText(newEv);
        // If non-empty text leaves the field null, the user name is stored instead.
        if (!StringUtils.isEmpty(newEv) && (mover.fieldText == null))
          {
          mover.setFieldText(super.context().userName());
          }
        }
      else
        {
        String newFn = super.grid().functionTextAt(cellCol, cellRow);
        mover.setFunctionText(newFn);
        // If non-empty text leaves the function text null, the user name is stored instead.
        if (!StringUtils.isEmpty(newFn) && (mover.functionText == null))
          {
          mover.setFunctionText(super.context().userName());
          }
        }
      this.activityModel.modified = true;
      }
    }
}
