package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles the export file dialog
 * 
 */
public final class ExportAction implements InputHandler, ActionListener, ActionHandler2 {

  /**
   * Shared  dialog
   */
  private ComponentNode dialog;

  /**
   * Updates extensions if required
   * @param fileName ComponentNode
   * @param type ComponentNode
   * @param dialog ComponentNode
   */
  public static void updateExtension(final ComponentNode fileName, final ComponentNode type,
      final ComponentNode dialog) {
    // dialog is not checked, so it must be non-null whenever both fields are present.
    if (type != null && fileName != null && fileName.getValue() != null) {
      // Determine type
      String viewData = StringUtils.toStringOrEmpty(type.getValue());
      String str = StringUtils.toStringOrEmpty(fileName.getValue());
      // Extract the extension from the type text
      if (viewData.indexOf('.') >= 0) {
        // The text from after the last '.' up to, but not including, the final character is kept.
        // For example, "Text (*.txt)" gives "txt".
        viewData = viewData.substring(viewData
            .lastIndexOf('.') + 1, viewData.length() - 1);
      }
      // Disable size and form settings for doc, html, xls and xml export
      boolean disable = !"doc".equals(viewData) && !"html".equals(viewData)
        && !"xls".equals(viewData) && !"xml".equals(viewData);
      // setChildActive receives true for every type except doc, html, xls and xml.
      dialog.setChildActive("DlWidth10", disable);
      dialog.setChildActive("DlHeigh00", disable);
      dialog.setChildActive("DlForm03", disable);
      // Replace the file extension
      int dot = str.lastIndexOf('.');
      int sep = Math.max(str.lastIndexOf('/'), str.lastIndexOf(File.separatorChar));
      fileName.setStringValue((dot > sep ? str.substring(0, dot + 1) : str + ".")
          + viewData);
      fileName.isEditable();
    }
  }
  
  /**
   * Constructor
   * @param dialog ComponentNode
   */
  public ExportAction(final ComponentNode dialog) {
    this.dialog = dialog;
  }
  
  /**
   * {@inheritDoc}
   * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public final void actionPerformed(final ActionEvent event) {
    // dialog is null after reset(), and then nothing happens.
    ComponentNode fileName = dialog == null ? null : dialog.findByKey("DlExpoF00");
    if (fileName != null) {
      fileName.isValid();
      // Type selection
      ComponentNode type = null;
      // Valid
      if ((type = dialog.findByKey("DlType00")) != null) {
        type.isValid();
        // Update the file extension
        updateExtension(fileName, type, dialog);
      }
    }
  }
  
  /**
   * Releases the dialog
   */
  public final void reset() {
    dialog = null;
  }

  public final void release() {
    reset();
  }
  
  /**
   * {@inheritDoc}
   */
  public final boolean dispatch(final int oper, final ComponentNode dialog) {
    boolean result = true;
    ComponentNode fileName;
    // Only operation 1 validates the file name; any other operation returns true.
    fileName = oper == 1 && dialog != null ?
      dialog.findByKey("DlExpoF00") : null; 
    if (fileName != null) {
      fileName.isValid();
    }
        
    if (fileName != null && fileName.getValue() != null) {
      String audit3 = StringUtils.toStringOrEmpty(fileName.getValue());
      try {
        // File reference
        File auditPane = new File(audit3);
        // Save original state
        boolean fileExisted = auditPane.exists();
        // getCanonicalPath throws IOException for a path that cannot be resolved, and that is
        // handled by the catch below.
        auditPane.getCanonicalPath();
        // Parent folder
        String parent = StringUtils.toStringOrEmpty((Object)StringUtils.getParentDirectory(audit3));
        // Create intermediate paths for parent folder
        if (parent.length() > 0 && !StringUtils.fileExists(parent) && !new File(parent).mkdirs()) {
          // If path can't be created.
          XmlDialogs.showError(dialog, "DtError02", Resources.getStringOrDefault("DlDelDi00", parent));
          return false;
        }
        // Target file
        File writeAllowed = new File(parent + StringUtils.ensureLeadingSeparator(audit3.substring(parent.length())));
        // Opening in append mode creates a missing file but never truncates an existing one. The
        // existence flag was therefore recorded beforehand, so a file created here can be deleted
        // again.
        String dayNames = writeAllowed.getAbsolutePath();
        // Open for appending to test write access
        FileOutputStream p3 = new FileOutputStream(dayNames, true);
        p3.close();
        // Remove the file if it did not exist before
        if (!fileExisted && !new File(dayNames).delete()) {
          // Report
          XmlDialogs.showError(dialog, "DtError02", StringUtils.wrapText(Resources
              .getStringOrDefault("DlFileD01", dayNames)));
        }
        // Update field
        fileName.setStringValue(dayNames);
        fileName.isEditable();
        // Confirm overwriting
        boolean httpDir = writeAllowed.exists();
        // An existing file that cannot be written is reported and the dialog stays open.
        if (httpDir && !writeAllowed.canWrite()) {
          // Display error dialog
          XmlDialogs.showError(dialog, "DtError00", ComponentNode.translateFormat("DlErrFi00", dayNames));
          // For an existing writable file, any answer other than 2 cancels the overwrite.
          result = false;
        } else if (httpDir && XmlDialogs.askYesNoCancel(dialog, "DtInfo00", // dialog 
            StringUtils.wrapText(ComponentNode.translateFormat("DlSaveI00", 
                dayNames)), false) != 2) {
          // Cancel operation
          result = false;
        }
      } catch (IOException e) {
        // Log error
        Logger2.getInstance().logThrowable(e, 2);
        // Display error dialog
        XmlDialogs.showError(dialog, "DtInfo00", e.getMessage());
        // Return cancelation signal
        result = false;
      }
    }
    // Returns true when the operation is not 1, when there is no file name, or when every check
    // passed.
    return result;
  }
}
