/*
 * Builds, fills and reads back Swing combo boxes for dialog nodes, with node attributes steering
 * each step. configureComponent fills the model from the node's data or the system font families,
 * fixes the size, selects the node's value and wires the listeners. applyAppearance rebuilds the
 * model when the node asks for it and reselects the value. canHandle writes the user's choice back
 * into the node and reports whether a required value is present. Components that are not a
 * JComboBox go straight to the base builder.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

public class ComboBoxFactory extends SwingComponentBuilder
{
 /**
  * For an editable box the typed text becomes an item: a matching entry is selected, otherwise the
  * text is inserted at index 0. The node gets the selected index when its value was an Integer,
  * and the selected item otherwise; a disabled box leaves the node untouched. The result is false
  * only for a combo whose node has no value and is not marked notNecessary.
  */
 public final boolean canHandle(Component comp, ComponentNode node)
 {
  boolean result = true;
  JComboBox combo = null;
  if (comp instanceof JComboBox)
  {
   combo = (JComboBox)comp;
  }
  if (combo != null && combo.isEditable() && combo.getEditor() != null)
  {
   boolean present = false;
   String form = StringUtils.toStringOrEmpty(combo.getEditor().getItem()).trim();
   if (StringUtils.toBoolean(node.getAttribute(PropertyKey.germanUpperCase)))
    form = StringUtils.uppercaseWithSharpS(form);
   for(int i = 0; i < combo.getItemCount(); i++)
   {
    if (form.equals(combo.getItemAt(i)))
    {
     combo.setSelectedIndex(i);
     combo.getEditor().setItem(form);
     present = true;
     break;
    }
   }
   if (!present)
   {
    combo.insertItemAt(form, 0);
    combo.setSelectedItem(form);
   }
   // With a positive maxCount one overflow item is dropped per call, counted back from the end
   // past fixCount entries: 6 items, maxCount 5 and fixCount 2 remove index 6-2-1 = 3. Without
   // fixCount the last item goes.
   int maxCount = StringUtils.toInt((Object)node.getAttribute(PropertyKey.maxCount));
   if (maxCount > 0 && maxCount < combo.getItemCount())
   {
    combo.removeItemAt(combo.getItemCount() - Math.min(maxCount, Math.max(0, StringUtils.toInt((Object)node.getAttribute(PropertyKey.fixCount)))) - 1);
   }
  }
  if (combo != null)
  {
   if (combo.isEnabled())
   {
    node.setValueObject(node.getValue() instanceof Integer ? ExceptionFactory.getInstance().box(combo.getSelectedIndex()) : combo.getSelectedItem());
   }
   result = StringUtils.toBoolean(node.getAttribute(PropertyKey.notNecessary)) || node.getValue() != null;
  }
  return result;
 }

 public Component createComponent(ComponentNode node)
 {
  return new JComboBox();
 }

 public String getComponentClassName()
 {
  return "javax.swing.JComboBox";
 }

 public String getSuperClassName()
 {
  return "ComboBox";
 }

 public final Container configureComponent(Component comp, ComponentNode node, Container container, HelpEventListener listener, Object adapter)
 {
  Container result;
  if (comp instanceof JComboBox)
  {
   JComboBox combo = (JComboBox)comp;
   combo.setActionCommand(node.getLabel());
   Object reference = null;
   // allFonts lists the font family names of the local graphics environment; otherwise the node's
   // data is used, either as a list or as text split into items.
   if (StringUtils.toBoolean(node.getAttribute(PropertyKey.allFonts)))
   {
    reference = new ArrayVector(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
   }
   else
   {
    reference = node.getVecData();
   }
   boolean upper = StringUtils.toBoolean(node.getAttribute(PropertyKey.germanUpperCase));
   if (reference instanceof List)
   {
    // With upper set, createModel rewrites the list it is given in place.
    combo.setModel(ComboBoxFactory.createModel((List)reference, null, upper));
   }
   else if (reference != null)
   {
    combo.setModel(ComboBoxFactory.createModel(null, ComponentNode.splitPath(reference.toString(), !upper), upper));
   }
   // Setting minimum, maximum and preferred size to the preferred size after the model is set
   // keeps layouts from stretching or shrinking the box.
   combo.setMaximumSize(combo.getPreferredSize());
   combo.setMinimumSize(combo.getPreferredSize());
   combo.setPreferredSize(combo.getPreferredSize());
   Object value = node.getValue();
   // An Integer value is an index and is applied only when it is below the item count; any other
   // value is selected as an item.
   if (value instanceof Integer)
   {
    int handle = ((Integer)value).intValue();
    if (handle < combo.getItemCount())
    {
     combo.setSelectedIndex(handle);
    }
   }
   else if (value != null)
   {
    combo.setSelectedItem(value);
   }
   String code = null;
   // setDisabled names another node, and only when the root holds that key does the box send the
   // setDisabled command to the listener.
   if ((code = node.getAttribute(PropertyKey.setDisabled)) != null && node.getRoot().findByKey(code) != null)
   {
    combo.setActionCommand("setDisabled");
    combo.addActionListener(listener);
   }
   // Editable boxes pass key events to the listener, and with maskClass the editor text field gets
   // a document of that class; an unknown class is only logged.
   if (StringUtils.toBoolean(node.getAttribute(PropertyKey.editable)))
   {
    combo.setEditable(true);
    ComboBoxEditor editor = combo.getEditor();
    Component content;
    if ((content = editor == null ? null : editor.getEditorComponent()) != null)
    {
     content.addKeyListener(listener);
     if ((code = node.getAttribute(PropertyKey.maskClass)) != null && content instanceof JTextComponent)
     {
      Class clazz = null;
      try
      {
       clazz = ComponentNode.resolveClass(code);
       TextComponentHandler.installDocument((JTextComponent)content, clazz, node);
      }
      catch(ClassNotFoundException cnfe)
      {
       Logger2.getInstance().logThrowable(cnfe, 4);
      }
     }
     if (node.getAttribute(PropertyKey.sameWidth) != null)
     {
      Dimension dim = combo.getPreferredSize();
      dim.width = content.getPreferredSize().width;
      combo.setPreferredSize(dim);
     }
    }
   }
   if ((code = node.getAttribute(PropertyKey.renderer)) != null)
   {
    Object object = null;
    if ((object = node.createObject(code)) instanceof ListCellRenderer)
    {
     combo.setRenderer((ListCellRenderer)object);
    }
   }
   // The adapter is attached after the base builder has run, as an ActionListener if it is one and
   // otherwise as an ItemListener.
   result = super.configureComponent(comp, node, combo, listener, adapter);
   Object listener2 = null;
   if (adapter instanceof ActionListener)
   {
    listener2 = adapter;
    combo.addActionListener((ActionListener)listener2);
   }
   else if (adapter instanceof ItemListener)
   {
    combo.addItemListener((ItemListener)adapter);
   }
  }
  else
  {
   result = super.configureComponent(comp, node, container, listener, adapter);
  }
  return result;
 }

 /**
  * The model is rebuilt only when changeType is set. A Vector is used as is, another List is
  * copied and no data gives an empty model; any other data leaves the model unchanged. The box is
  * enabled only when it has items and the enabled attribute is absent or true.
  */
 public final boolean applyAppearance(Component comp, ComponentNode node)
 {
  if (comp instanceof JComboBox)
  {
   JComboBox combo = (JComboBox)comp;
   if (node.getAttribute(PropertyKey.changeType) != null)
   {
    Vector data = null;
    Object reference = null;
    if (StringUtils.toBoolean(node.getAttribute(PropertyKey.allFonts)))
    {
     reference = new ArrayVector(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    }
    else
    {
     reference = node.getVecData();
    }
    if (reference instanceof Vector)
     data = (Vector)reference;
    else if (reference instanceof List)
     data = new Vector((List)reference);
    else if (reference == null)
     data = new Vector();
    if (data != null)
    {
     combo.setModel(new DefaultComboBoxModel(data));
     String buffer = node.getAttribute(PropertyKey.enabled);
     combo.setEnabled(!data.isEmpty() && (buffer == null || StringUtils.toBoolean(buffer)));
    }
   }
   // A null value selects the first item and stores it in the node, so the node never stays empty
   // while there are items; the editor text follows the selection.
   if (combo.getItemCount() > 0)
   {
    Object value = node.getValue();
    if (value instanceof Integer)
    {
     if (((Integer)value).intValue() < combo.getItemCount())
     {
      combo.setSelectedIndex(((Integer)value).intValue());
     }
    }
    else if (value == null && combo.getItemCount() > 0)
    {
     combo.setSelectedIndex(0);
     node.setValueObject(combo.getSelectedItem());
    }
    else if (value != null)
    {
     combo.setSelectedItem(value);
    }
    if (combo.isEditable())
    {
     combo.getEditor().setItem(combo.getSelectedItem());
    }
   }
  }
  return super.applyAppearance(comp, node);
 }

 protected final boolean hasLabelColon()
 {
  return true;
 }

 /**
  * Returns null when neither a list nor an array is given. Arrays are uppercased into a copy,
  * while a list is rewritten in place and then wrapped: a Vector directly, any other list as a
  * copy.
  */
 private static DefaultComboBoxModel createModel(List list, String[] data, boolean upper)
 {
  DefaultComboBoxModel model = null;
  if (list == null)
  {
   if (data == null)
    model = null;
   else if (upper)
   {
    String[] tmp = new String[data.length];
    for(int i = 0; i < tmp.length; i++)
     tmp[i] = StringUtils.uppercaseWithSharpS(data[i]);
    model = new DefaultComboBoxModel(tmp);
   }
   else
    model = new DefaultComboBoxModel(data);
  }
  else
  {
   if (upper)
   {
    for(int i = 0; i < list.size(); i++)
    {
     list.set(i, StringUtils.uppercaseWithSharpS(StringUtils.toStringOrEmpty(list.get(i))));
    }
   }
   model = new DefaultComboBoxModel(list instanceof Vector ? (Vector)list : new Vector(list));
  }
  return model;
 }
}
