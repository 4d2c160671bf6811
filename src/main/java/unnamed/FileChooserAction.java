/*
 * Opens a Swing file chooser for the component node whose key matches the event's action command.
 * The chooser's title, extension filters and open or save mode come from that node's attributes.
 * The chosen absolute path is written back into the node. After release clears the node reference,
 * later events open nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

public final class FileChooserAction
    implements
      ActionListener,
      ActionHandler2 {
  private ComponentNode componentNode;
  public FileChooserAction(ComponentNode xComponentNode) {
    super();
    this.componentNode=xComponentNode;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A missing node reference, a null event or an unknown key leaves component null, and no
    // dialog opens.
    final ComponentNode component=(componentNode==null
        || e==null
        ? null
        : componentNode.findByKey(e.getActionCommand()));
    if (component!=null) {
      final JFileChooser chooser=new JFileChooser();
      String title=component.getAttribute(PropertyKey.title);
      if (title!=null) {
        chooser.setDialogTitle(ComponentNode.translate(title));
      }
      // Extensions come as comma separated pairs of pattern and description.
      final StringTokenizer parts=new StringTokenizer(
              StringUtils.toStringOrEmpty((Object) component.getAttribute(PropertyKey.extension)),
              ",");
      // Tokens are read in pairs of pattern and description, and a single token left over at the
      // end is ignored. For example, "*.txt,Text,*.csv,CSV" adds two filters. Because
      // setFileFilter runs each time, the last filter added becomes the selected one.
      while (parts.countTokens()>1) {
        final ExtensionFilter filter=new ExtensionFilter(
                parts.nextToken(),ComponentNode.translate(parts.nextToken()));
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
      }
      final boolean isSaveDialog=StringUtils.toBoolean(
              component.getAttribute(PropertyKey.save));
      chooser.setDialogType(
              isSaveDialog?
                  JFileChooser.SAVE_DIALOG
                  : JFileChooser.OPEN_DIALOG);
      // The node's current value, after trimming, is preselected when it is not null.
      final String fileName=StringUtils.toTrimmedString(component.getValue());
      if (fileName!=null) {
        chooser.setSelectedFile(new File(fileName));
      }
      final int result=(isSaveDialog
          ? chooser.showSaveDialog(component.getComponent2())
          : chooser.showOpenDialog(component.getComponent2()));
      // Cancelling or an error leaves the node's value unchanged.
      if (result==JFileChooser.APPROVE_OPTION) {
        component.setStringValue(
            chooser.getSelectedFile().getAbsolutePath());
        component.isEditable();
      }
    }
  }

  @Override
  public void release() {
    this.componentNode=null;
  }

}
