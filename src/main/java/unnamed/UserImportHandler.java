package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Handles the "diaUserImport" dialog, which allows to register many users 
 * by reading an Excel sheet with the user registry.
 */
public final class UserImportHandler implements InputHandler, ActionListener, ActionHandler2
{
  /** The session context of the application. */
  private Session2 service;
  
  /** The dialog window. */
  private ComponentNode dialog;
  
  /**
   * Creates a new {@link UserImportHandler} instance with the
   * specified form and service object.
   * 
   * @param dialog  the form controlled by this handler.
   * @param service the session context of the application.
   * 
   * @throws ClassNotFoundException to indicate that check of POI failed.
   */  
  public UserImportHandler(ComponentNode dialog, Session2 service)
                           throws ClassNotFoundException 
  {
    // check if we have the Excel library in place
    Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
    
    // initialize the instance
    this.service = service;
    this.dialog  = dialog;
  }
  
  /**
   * Gets called if an action occurs on one of the buttons.
   *
   * @param event the event that occurred.
   */
  public final void actionPerformed(ActionEvent event)
  {
    // initialize local variables
    String action = ((this.dialog != null) && (event != null)) 
                  ? event.getActionCommand()
                  : null;

    // check if we can dispatch the action
    if (action != null)
    {
      // check which button has fired
      if ("DlSchem00".equals(action))
      {
        // initialize local variables
        ComponentNode format = this.dialog.findByKey(action);
        
        if (format != null)
        {
          format.isValid();
          setHeaderRow(this.dialog.findByKey("_UI001"), StringUtils.toInt(format.getValue()), true);
        }
      }
      else if ("DbImpor00".equals(action))
      {
        // load the importer dialog
        ComponentNode handle = XmlDialogs.loadFromPath("kern/process/resources/diaUserImport.xml");

        // assign the scheme
        ComponentNode choice = handle.findByKey("DlSchem00");
        if (choice != null)
        {
          // get a reference to the label
          String label = Resources.getString("DlSchem00");

          choice.setValues(new String[] {label + " 1", label + " 2"});
          choice.setValueObject(ExceptionFactory.getInstance().box(0));
        }
        
        // show the documentation
        setHeaderRow(handle.findByKey("_UI001"), 0, false);        

        if (this.dialog != null)
        {
          // initialize local variables
          boolean success = (handle.handleEvent(this.dialog, null) == 1);
          
          if (success)
          {
            // get access to the registry format
            int format = StringUtils.toInt(handle.getChildValue("DlSchem00"));

            // initialize local variables
            Map convert = null;

            try
            {
              // get the reference list for the mapped column
              ChildList values = this.service.getItem(26, false);

              // we need to open the Excel sheet first!
              FileInputStream stream = new FileInputStream(StringUtils.toStringOrEmpty(handle.getChildValue("DlImpoF00")));
              HSSFSheet sheet = new HSSFWorkbook(stream).getSheetAt(0);
              
              // the first row is skipped
              int position = 1; success = true;

              // check the mapping format
              if (format == 1)
              {
                // we need to specify how to map the user data to this application
                ArrayList list = new ArrayList();

                // over all rows
                for (HSSFRow current; ((current = sheet.getRow(position)) != null)
                   /* we get out on the first empty cell in our scope */
                   && !StringUtils.isBlank(readCell(current, (short)(3)));
                   position++)  // we need to update the index on every call
                {
                  // check if we have written the value already
                  if (!list.contains(readCell(current, (short)(3))))
                  {
                    // ensure that we keep track of the added elements
                    list.add(readCell(current, (short)(3)));
                  }
                }  // end processing the values

                // ask for the mapping
                ComponentNode container = XmlDialogs.loadFromPath("kern/process/resources/diaContainer.xml");
                ComponentNode children = container.findByKey("_C010");
                ComponentNode children2;
                
                // loop over all fields
                for (int i = 0; i < list.size(); i++)
                {
                  // get the value of the cell
                  String key = StringUtils.toStringOrEmpty(list.get(i));
                  int index  = 0;
                  
                  // create a single line of text
                  children2 = XmlDialogs.loadFromPath("kern/process/resources/comRow.xml");
                  
                  // correct the class name
                  children2.setClassName("Label");
                  
                  children2.setKey(key);
                  children.insertChild(children2, -1);
                  
                  // create the combo box
                  children2 = XmlDialogs.loadFromPath("kern/process/resources/comRow.xml");
                  children2.setKey(String.valueOf(i));
                  children2.setValues(values.getChildren());
                  
                  // try to find a value
                  for (int k = 0; k < values.childCount(); k++)
                  {
                    if (key.equals(values.children[k].toString())) 
                    {
                      index = k;
                      
                      // leave the loop once we have found a valid index
                      break;
                    }
                  }
                  
                  children2.setValueObject(values.children[index]);
                  
                  children.insertChild(children2, -1);
                }
                
                if (container.handleEvent(this.dialog, null) == 1)
                {
                  // create the map
                  convert = new HashMap();
                  
                  // loop over all items and enter the value to the map
                  for (int i = 0; i < children.childCount();)
                  {
                    // get a reference to the selected entry
                    ItemEntry item = (ItemEntry)children.getChild(i + 1).getValue();
                    
                    // add the value to the map
                    convert.put(children.getChild(i++).getKey(), 
                                ExceptionFactory.getInstance().box(item.id)); i++;
                  }
                  
                  // start again with the first row
                  position = 1;
                }
                else
                {
                  // do nothing, we skip parsing the Excel sheet
                  success = false;
                }
                
                // cleanup memory
                container.destroy();
              }

              // change the cursor to acknowledge the user
              this.dialog.setPosition(1);

              // initialize the registry
              List vector = new ArrayList();
              
              for (HSSFRow current; success && ((current = sheet.getRow(position)) != null);
                   position++)  // we need to update the index on every call
              {
                // check if we use the default mapping
                if (format == 0)
                {
                  // check if we got the user name
                  String value = readCell(current, (short)(0));

                  // check if we got a valid value
                  if (!StringUtils.isBlank(value))
                  {
                    // make the status
                    boolean status = false;

                    // check if we have a status
                    value = StringUtils.toStringOrEmpty((Object)readCell(current, (short)(1)));
                    if (value.equals(Resources.getString("DbYes00")) || (value.equals(Resources.getString("DlLock12"))))
                    {
                      status = true;
                    }

                    // fill the bean
                    vector.add(new TableDefinition(-1, readCell(current, (short)(0)), status, readCell(current, (short)(2)), readCell(current, (short)(3)), readCell(current, (short)(4)), readCell(current, (short)(5)), readCell(current, (short)(6)), readCell(current, (short)(7)), readCell(current, (short)(8)), findColumnIndex(readCell(current, (short)(9)), values, null), true));
                  }
                  else
                  {
                    // leave the loop
                    break;
                  }
                }
                else
                {
                  // use the second mapping
                  String value = readCell(current, (short)(0));

                  // check if we got a valid value
                  if (!StringUtils.isBlank(value))
                  {
                    // get the name parts
                    String name = StringUtils.toStringOrEmpty((Object)readCell(current, (short)(1)));
                    int split = name.lastIndexOf(' ');

                    // check if the language is in numeric format
                    String country = readCell(current, (short)(4));
                    int code = StringUtils.toInt((Object)country);
                    if (code == 1)
                    {
                      country = "DE";
                    }
                    else if (code == 2)
                    {
                      country = "EN";
                    }

                    // fill the bean
                    vector.add(new TableDefinition(-1, readCell(current, (short)(0)), false, null, (split > -1) ? name.substring(0, split) : null, name.substring(split + 1), readCell(current, (short)(6)), readCell(current, (short)(7)), readCell(current, (short)(11)), country, findColumnIndex(readCell(current, (short)(3)), values, convert), true));
                  }
                  else
                  {
                    // leave the loop
                    break;
                  }
                }
              }
              
              TableDefinition user = null, record = null;
              StringBuffer buffer = null;
              
              // recode the users
              TableDefinition[] users = new TableDefinition[vector.size()];
              int k = 0;
              for (int i = 0; i < users.length; i++)
              {
                // get the current user
                user = (TableDefinition)vector.get(i);
                
                // we need to generate the user password
                if (StringUtils.isBlank(user.footer))
                  user.footer = null;
                else
                  user.footer = Sha1Hex.sha1Hex((user.title + StringUtils.toStringOrEmpty((Object)user.footer)).getBytes());
                
                // check if we have the user already
                user = this.service.openDatabase(user.title, false);
                
                if (user == null)
                {
                  user = (TableDefinition)vector.get(i);
                  if (user.footer == null)
                    user.footer = Sha1Hex.sha1Hex((user.title + StringUtils.toStringOrEmpty((Object)user.footer)).getBytes());

                  // add the user to the data base without further adjustments
                  this.service.replaceRecord(22, user);
                }
                else
                {
                  // get a reference to the imported values
                  record = (TableDefinition)vector.get(i);
                  
                  if ((record != null) && !"admin".equals(StringUtils.toStringOrEmpty((Object)record.title).toLowerCase(StringUtils.getLocale())))
                  {
                    // copy the imported values to the existing user
                    if (record.kind > 0)
                      user.kind = record.kind;
                    user.enabled = record.enabled;
                    if (record.caption != null)
                      user.caption = record.caption;
                    if (record.description != null)
                      user.description = record.description;
                    if (record.format != null)
                      user.format = record.format;
                    if (record.pattern != null)
                      user.pattern = record.pattern;
                    if (record.header != null)
                      user.header = record.header;
                    if (record.footer != null)
                      user.footer = record.footer;
                    if (record.query != null)
                      user.query = record.query;
                    if (record.tooltip != null)
                      user.tooltip = record.tooltip;
                    user.alignment = record.alignment;
                  }
                  users[k++] = user;
                }
              }
              
              // check if we have to ask
              if (k > 0)
              {
                // make the question
                buffer = new StringBuffer(64);
                buffer.append(users[0].title);
                for (int i = 1; i < k; i++)
                {
                  buffer.append(", ");
                  buffer.append(users[i].title);
                }
                
                if (XmlDialogs.askYesNoCancel(this.dialog, "DtUser01", StringUtils.wrapText(Resources.getStringOrDefault("DlUserI00", buffer.toString())), false) == 2)
                {
                  for (int i = 0; i < k; i++)
                    this.service.replaceRecord(22, users[i]);
                }
              }
            }
            catch (NoSuchAlgorithmException exception)
            {
              // reset the cursor
              this.dialog.setPosition(0);
          
              // log the exception
              Logger2.getInstance().logThrowable(exception, 4);
              
              XmlDialogs.showError(this.dialog, "DtError00", exception.getMessage());
            }
            catch (ServiceException exception)
            {
              // reset the cursor
              this.dialog.setPosition(0);
              
              // show an error message
              XmlDialogs.showError(this.dialog, "DtError09", StringUtils.joinWithBr(exception.messages));
            }
            catch (IOException exception)
            {
              // reset the cursor
              this.dialog.setPosition(0);
          
              // log the exception
              Logger2.getInstance().logThrowable(exception, 3);
              
              XmlDialogs.showError(this.dialog, "DtError02", exception.getMessage());
            }
          
            // refresh the registry list 
            ComponentNode list = this.dialog.findByKey("_L002");
            
            try
            {
              // initialize local variables
              ChildList source = this.service.getItem(22, false); 
                
              list.setValues(source.getChildren());
              list.isEditable();
                                                                            
              // reset the cursor
              this.dialog.setPosition(0);
            }
            catch (ServiceException exception)
            {
              // reset the cursor
              this.dialog.setPosition(0);
              
              // show an error message
              XmlDialogs.showError(this.dialog, "DtError00", StringUtils.joinWithBr(exception.messages));
            }
          }
        }
   
        // cleanup memory
        handle.destroy();
      }
    }
  }

  /**
   * Clears the internal references.
   */
  public final void reset()
  {
    // cleanup memory
    this.service = null;
    this.dialog  = null;
  }  

  public final void release()
  {
    reset();
  }

  public final boolean dispatch(int event, ComponentNode content)
  {
    // initialize local variables
    boolean success = true;
    
    if ((event == 1) && (content != null))
    {
      // ensure that the operation is validated
      content.validateTree();
      
      // we need to make sure that the field is not empty
      success = !StringUtils.isBlank(StringUtils.toStringOrEmpty(content.getChildValue("DlImpoF00")));
      
      if (!success)
      {
        // show an error message
        XmlDialogs.showInformation(content, "DtInfo00", Resources.getString("DlImpoF01"));
      }
    }
    
    return success;
  }

  /**
   * Sets the description of the expected columns for the given format.
   * 
   * @param pane   a reference to the document pane.
   * @param format the format of the registry.
   * @param force  <code>true</code> to enforce a refresh of the view.
   */
  private static void setHeaderRow(ComponentNode pane, 
                                   int           format, 
                                   boolean       force)
  {
    String value = "";
    
    // check if we got a valid pane
    if (pane != null)
    {
      // we use two different models, depending on the input
      if (format == 0)
      {
        value = "DlCon04/DlState00/DlAnred00/DlVName00/DlNName00/DlTele00/DlMail00/DlCon11/M2Langu00/M2UserP00";
      }
      else
      {
        value = "DlCon04/DlUName00/KrTitle02/DlGroup01/DlDefau02/DlUName01/DlTele00/DlEMail00/DlZipCo00/DlPlace00/DlStree00/DlCon11";
      }
      pane.setValueOrArray((Object)value);

      // update the pane
      if (force)
        pane.isEditable();
    }
  }  

  /**
   * Locates the searched value inside the given model or map and returns
   * its kind.
   * 
   * @param value the value to find in the model.
   * @param model a reference to the available entries.
   * @param data  the mapping to use instead of the model or <code>null</code>.
   * @return the found kind or <code>-1</code>.
   */
  private static int findColumnIndex(String value, ChildList model, Map data)
  {
    // we make no initializations
    int id = -1;
    
    if (data == null)
    {
      if ((model != null) && (value != null))
      {
        // loop over all entries and return the kind of the first match
        for (int i = 0; i < model.childCount(); i++)
          if (value.equals(model.children[i].toString()))
            return model.children[i].getKind();
      }
    }
    else
    {
      id = StringUtils.toInt(data.get(value));
    }
    
    // we did not find a value
    return id;
  }
  
  /**
   * Reads the contents of a cell as text.
   * 
   * @param row the row to read the cell from.
   * @param col the number of a column in the row.
   * @return the contents of the cell or <code>null</code> if the cell
   *         is not available.
   */
  private static String readCell(HSSFRow row, short col)
  {
    // initialize local variables
    HSSFCell cell = (row == null) ? null : row.getCell(col);

    // nothing found
    if (cell == null)
    {
      return null;
    }
    else
    {
      if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
      {
        return StringUtils.formatNumber(cell.getNumericCellValue());
      }
      else
      {
        return cell.getStringCellValue();
      }
    }
  }
}
