package unnamed;

/**
 * Validator for the logon dialog. Checks if the username is given, the e-mail
 * address is accepted and the password set in a correct way.
 */
public final class LoginValidator implements InputHandler {

  private Session2 connection;

  /**
   * Creates a new validator for the given connection.
   * 
   * @param connection
   *          the service connection
   */
  public LoginValidator(Session2 connection) {
    this.connection = connection;
  } // LoginValidator

  /**
   * Resets the validator.
   */
  public final void reset() {
    this.connection = null;
  } // reset

  /**
   * Validates a data change in the dialog.
   * 
   * @param trueValidCallFalse
   *          the call type; the checks are only done for <code>1</code>
   * @param dialog
   *          the dialog being edited
   * @return if the dialog is valid
   */
  public final boolean dispatch(int trueValidCallFalse, ComponentNode dialog) {
    ComponentNode field, viewField;
    Object rows;
    TableDefinition row;
    String buffer;
    boolean check, valid;

    // Checks run only for call type 1 with a dialog. Any other call returns true.
    check = (dialog != null) && (trueValidCallFalse == 1);
    valid = !check || dialog.isAvailable(trueValidCallFalse);

    // username
    if (check && valid && ("DtUser00".equals(dialog.getKey()))) {
      field = dialog.findByKey("DlCon04");
      field.isValid();
      buffer = StringUtils.toStringOrEmpty(field.getValue());
      rows = dialog.getAttributeByKey(ParamKey.object);
      if (StringUtils.isBlank(buffer)) {
        dialog.setAttribute(PropertyKey.focus, "DlCon04");
        XmlDialogs.showError(dialog, "DtError00", Resources.getString("DlUserN00"));
        valid = false;
      } // if
      else if (rows instanceof TableDefinition) {
        row = (TableDefinition) rows;
        row.title = buffer;
        try {
          this.connection.saveRecord(22, row);
        } // try
        catch (ServiceException ex) {
          XmlDialogs.showError(dialog, "DtError00", StringUtils.joinWithBr(ex.messages));
          valid = false;
        } // catch
      } // if
    } // if

    // e-mail (new user)
    if (check && valid && ((field = dialog.findByKey("DlMail00")) != null)) {
      // An empty address is accepted. Otherwise the result of sending the mail decides.
      field.isValid();
      buffer = StringUtils.toStringOrEmpty(field.getValue());
      valid = StringUtils.isBlank(buffer) || MailSettingsChecker.sendMail(dialog, buffer, false, this.connection);
    } // if

    // password
    ComponentNode mainField;
    viewField = (dialog == null) ? null : dialog.findByKey("_UC100");
    String viewName = (viewField == null) ? null : viewField.getAttribute(PropertyKey.addToParent);
    // The password is checked when the view field is absent or its flag is set.
    if (check && valid && ((viewName == null) || StringUtils.toBoolean(viewName))) {
      field = dialog.findByKey("DlCon11");
      mainField = dialog.findByKey("DlCon12");
      buffer = null;
      if ((field != null) && (mainField != null)) {
        field.isValid();
        mainField.isValid();
        buffer = StringUtils.toStringOrEmpty(field.getValue());
        // Both password fields must be equal. If either field is missing, buffer stays null and
        // the empty-password question below is asked.
        valid = StringUtils.isSameOrEmpty(buffer, StringUtils.toStringOrEmpty(mainField.getValue()));
      } // if
      if (valid) {
        if ((buffer == null) || (buffer.length() == 0)) {
          // An empty password is accepted only if the user answers with 2.
          valid = (XmlDialogs.askYesNoCancel(dialog, "DtWarni01", Resources
              .getString("DlEmpPW00"), false) == 2);
        } // if
      } // if
      else {
        XmlDialogs.showError(dialog, "DtError00", Resources.getString("DlError12"));
      } // else
    } // if

    return valid;
  } // dispatch

} // LoginValidator
