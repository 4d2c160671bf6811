/*
 * Wraps another connection to feed auto-logon values from the application properties into its
 * logon and its connection profile. logon puts a password from the AutoConnect properties into the
 * profile's database field when that field is empty, decrypting the password when possible, and
 * then passes the call to the wrapped connection. getSettings takes the wrapped connection's
 * profile and overwrites several of its fields from the constructor's user name and the
 * properties. The only state is the wrapped connection and the optional earlier user name, both
 * fixed at construction.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Connection decorator: every member forwards to the delegate except logon, getSettings and
 * getDialogPath. The delegate must not be null, since each forwarded call uses it directly.
 */
public final class AutoLoginConnection implements Session2 {

  /**
   * The decorated connection.
   */
  public final Session2 delegate;

  /**
   * User name used at a previous logon.
   */
  private final String userName;

  /**
   * Creates a connection decorator for auto logon support.
   *
   * @param delegate The service connection interface.
   * @param userName The previous auto logon user's name or <code>null</code>.
   */
  public AutoLoginConnection(Session2 delegate, String userName) {
    // The field is public and final, so callers can reach the wrapped connection directly, but it
    // cannot be swapped after construction.
    this.delegate = delegate;
    // May be null, in which case getSettings leaves the delegate's hostName untouched.
    this.userName = userName;
  }

  /**
   * This wrapper keeps no state for the forwarded calls: each one reaches the delegate when it is
   * made, so results follow any change in the delegate.
   */
  @Override
  public final String getTypeName() {
    return delegate.getTypeName();
  }

  /**
   * A ServiceException from the delegate propagates unchanged, as in every other throwing
   * forwarder here; nothing is caught or wrapped.
   */
  @Override
  public final Result saveRecord(int arg0, Persistable arg1) throws ServiceException {
    return delegate.saveRecord(arg0, arg1);
  }

  @Override
  public final int indexOf(int arg0, int arg1, int arg2) throws ServiceException {
    return delegate.indexOf(arg0, arg1, arg2);
  }

  @Override
  public final PermissionFlags getFilter() {
    return delegate.getFilter();
  }

  @Override
  public final String getDescription2() {
    return delegate.getDescription2();
  }

  @Override
  public final String getText(int arg0) throws ServiceException {
    return delegate.getText(arg0);
  }

  @Override
  public final String getNameAt(int arg0) {
    return delegate.getNameAt(arg0);
  }

  @Override
  public final boolean containsUser(String arg0) {
    return delegate.containsUser(arg0);
  }

  @Override
  public final void setValues(int arg0, ChildList arg1, boolean arg2) {
    delegate.setValues(arg0, arg1, arg2);
  }

  @Override
  public final String getLanguage2() {
    return delegate.getLanguage2();
  }

  /**
   * Reports the delegate's user name, not the userName field, which is read only by getSettings.
   */
  @Override
  public final String getUserName() {
    return delegate.getUserName();
  }

  @Override
  public final String getServerName() {
    return delegate.getServerName();
  }

  @Override
  public final String getDatabaseName() {
    return delegate.getDatabaseName();
  }

  @Override
  public final String getConnectTitle() {
    return delegate.getConnectTitle();
  }

  /**
   * Always answers null and never asks the delegate, so callers get no dialog path from this
   * connection.
   */
  @Override
  public final String getDialogPath() {
    return null;
  }

  @Override
  public final boolean isPasswordRequired() {
    return delegate.isPasswordRequired();
  }

  @Override
  public final boolean isEditable() {
    return delegate.isEditable();
  }

  @Override
  public final boolean isLogonRequired() {
    return delegate.isLogonRequired();
  }

  @Override
  public final String getHostName() {
    return delegate.getHostName();
  }

  @Override
  public final Result replaceRecord(int arg0, Persistable arg1) throws ServiceException {
    return delegate.replaceRecord(arg0, arg1);
  }

  @Override
  public final String describeDiff(ListEntry[] arg0, ListEntry[] arg1) {
    return delegate.describeDiff(arg0, arg1);
  }

  @Override
  public final String[] getNames(ScheduledMail arg0) throws ServiceException {
    return delegate.getNames(arg0);
  }

  /**
   * Logs on using the password stored in the application's property file, if
   * the settings have none.
   *
   * @param settings The connection settings.
   * @param frame {@inheritDoc}
   * @param autoLogon {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public final String logon(ConnectionProfile settings, HostContext frame, boolean autoLogon) {
    // Only a supplied profile whose database field is still null gets filled; a value already
    // present is kept, and a null settings argument goes to the delegate as it is.
    if (settings != null && settings.database == null) {
      // check for predefined password
      String password = null;
      // Both properties are looked up on every call rather than stored in this object.
      try {
        // get encrypted password and the pass phrase for password decryption
        String phrase = Settings.getProperty("AutoConnect_KeyPhrase");
        // The key phrase is read first and passed to the decoder together with the stored password
        // value; if decoding raises a GeneralSecurityException, the catch block reads the same
        // property again and uses it as it is.
        password = new CipherDecoder().decode(phrase, Settings.getProperty("AutoConnect_Password"));
      } catch (GeneralSecurityException gse) {
        // not encrypted, use plain password string - nothing to recover here
        password = Settings.getProperty("AutoConnect_Password");
      }
      // If neither path gives a value, database stays null and the delegate receives the settings
      // unchanged.
      if (password != null) {
        // set password as initialisation parameter
        settings.database = password;
      }
    }
    // The delegate performs the real logon with the same settings object, which may now carry the
    // property password; its result is returned as it is.
    return delegate.logon(settings, frame, autoLogon);
  }

  /**
   * Only the delegate is released; the final fields here keep their references.
   */
  @Override
  public final void release() {
    delegate.release();
  }

  /**
   * Gets the logon settings, updated with the values of the application's
   * property file.
   *
   * @return The connection settings.
   */
  @Override
  public final ConnectionProfile getSettings() {
    // get the connection settings from the undecorated connection
    ConnectionProfile session = delegate.getSettings();
    // A null profile from the delegate is returned as null with no overrides. Otherwise every
    // change below is written into the object the delegate returned, with no copy made here, and
    // the overrides are applied again on each call.
    if (session != null) {
      // set name of auto logon profile
      session.name = "AutoLogin";
      // The constructor's name goes into hostName; with a null name the delegate's value stays.
      if (userName != null) {
        // use previous user name in favor of auto logon user name
        session.hostName = userName;
      }
      // Each property below overrides its field only when it is set; a missing property leaves the
      // delegate's value in place.
      String value = Settings.getProperty("AutoConnect_Server");
      if (value != null) {
        // update service host
        session.description = value;
      }
      // The port text is converted with StringUtils.toInt and stored in timeout.
      value = Settings.getProperty("AutoConnect_Port");
      if (value != null) {
        // update default port
        session.timeout = StringUtils.toInt(value);
      }
      // The document root is passed through setProtocol rather than assigned to a field.
      value = Settings.getProperty("AutoConnect_DocumentRoot");
      if (value != null) {
        // update document root
        session.setProtocol(value);
      }
      // The SSL port is converted the same way and stored in retries.
      value = Settings.getProperty("AutoConnect_SSL_Port");
      if (value != null) {
        // update SSL port
        session.retries = StringUtils.toInt(value);
      }
      // update the logon language
      value = Settings.getProperty("logon_language");
      // Without a logon_language property, the language code of StringUtils.getLocale() is
      // upper-cased with that same locale; for example, a locale language of en gives EN.
      value = value == null ? StringUtils.toStringOrEmpty(StringUtils.getLocale().getLanguage()).toUpperCase(StringUtils.getLocale()) : value;
      // Unlike the fields above, schema is always overwritten, with either the property or the
      // locale fallback.
      session.schema = value;
    }
    // Returns the same object obtained from the delegate, now carrying the overrides.
    return session;
  }

  @Override
  public final boolean isChanged() {
    return delegate.isChanged();
  }

  @Override
  public final boolean hasRight(int arg0) {
    return delegate.hasRight(arg0);
  }

  @Override
  public final Persistable getRecord(int arg0, int arg1) throws ServiceException {
    return delegate.getRecord(arg0, arg1);
  }

  @Override
  public final ChildList getValues(int arg0, String[] arg1) throws ServiceException {
    return delegate.getValues(arg0, arg1);
  }

  @Override
  public final ChildList getRow(int arg0, int arg1) throws ServiceException {
    return delegate.getRow(arg0, arg1);
  }

  @Override
  public final String getDescription() {
    return delegate.getDescription();
  }

  @Override
  public final TableDefinition openDatabase(String arg0, boolean arg1) throws ServiceException {
    return delegate.openDatabase(arg0, arg1);
  }

  @Override
  public final byte getStatusCode(int arg0) {
    return delegate.getStatusCode(arg0);
  }

  @Override
  public final int getCount() {
    return delegate.getCount();
  }

  @Override
  public final String getLabelAt(int arg0, int arg1) throws ServiceException {
    return delegate.getLabelAt(arg0, arg1);
  }

  @Override
  public final String buildText(int arg0, int arg1, String arg2, LockRequest arg3) throws ServiceException {
    return delegate.buildText(arg0, arg1, arg2, arg3);
  }

  @Override
  public final Result updateStatus(int arg0, int arg1, int arg2, short arg3, int arg4, short arg5) throws ServiceException {
    return delegate.updateStatus(arg0, arg1, arg2, arg3, arg4, arg5);
  }

  @Override
  public final ChildList getRecordRange(int arg0, int arg1, int arg2) throws ServiceException {
    return delegate.getRecordRange(arg0, arg1, arg2);
  }

  @Override
  public final List loadList(Process arg0, boolean arg1) {
    return delegate.loadList(arg0, arg1);
  }

  @Override
  public final String lookupText(String arg0) {
    return delegate.lookupText(arg0);
  }

  @Override
  public final LockRequest getSession() {
    return delegate.getSession();
  }

  @Override
  public final TranslationSet getConnection() {
    return delegate.getConnection();
  }

  @Override
  public final Result deleteRange(int arg0, int arg1) throws ServiceException {
    return delegate.deleteRange(arg0, arg1);
  }

  @Override
  public final String getVersion() {
    return delegate.getVersion();
  }

  @Override
  public final ChildList getItem(int arg0, boolean arg1) throws ServiceException {
    return delegate.getItem(arg0, arg1);
  }

  @Override
  public final Result fetch(int arg0, boolean arg1) throws ServiceException {
    return delegate.fetch(arg0, arg1);
  }

  @Override
  public final ChildList getRecords() throws ServiceException {
    return delegate.getRecords();
  }

  @Override
  public final ContactEntry getName(int arg0) throws ServiceException {
    return delegate.getName(arg0);
  }

  @Override
  public final String getText(int arg0, boolean arg1) {
    return delegate.getText(arg0, arg1);
  }

  @Override
  public final String getLabel(boolean arg0) {
    return delegate.getLabel(arg0);
  }

  @Override
  public final String getBuildInfo() {
    return delegate.getBuildInfo();
  }

  @Override
  public final String getLabel() {
    return delegate.getLabel();
  }

  @Override
  public final DocumentLink getRange(int arg0, int arg1) throws ServiceException {
    return delegate.getRange(arg0, arg1);
  }

  @Override
  public final Document2 getCell(int arg0, int arg1) throws ServiceException {
    return delegate.getCell(arg0, arg1);
  }

  @Override
  public final Result search(int arg0, int arg1, boolean arg2, LockRequest arg3) throws ServiceException {
    return delegate.search(arg0, arg1, arg2, arg3);
  }

  @Override
  public final AuditTypeRecord getFormat(int arg0) throws ServiceException {
    return delegate.getFormat(arg0);
  }

  @Override
  public final Report getReport() throws ServiceException {
    return delegate.getReport();
  }

  @Override
  public final String[] getPropertyNames() {
    return delegate.getPropertyNames();
  }

  @Override
  public final ColorItem getGroup(int arg0) throws ServiceException {
    return delegate.getGroup(arg0);
  }

  @Override
  public final KeyFigureData getCell2(int arg0, int arg1) throws ServiceException {
    return delegate.getCell2(arg0, arg1);
  }

  @Override
  public final ScheduledMail getGroup2(int arg0) throws ServiceException {
    return delegate.getGroup2(arg0);
  }

  @Override
  public final PathModel getDialogModel() {
    return delegate.getDialogModel();
  }

  @Override
  public final Result update(int arg0, int arg1, LockRequest arg2) throws ServiceException {
    return delegate.update(arg0, arg1, arg2);
  }

  @Override
  public final Result execute(int arg0, int arg1, LockRequest arg2, boolean arg3, boolean arg4, boolean arg5, boolean arg6) throws ServiceException {
    return delegate.execute(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
  }

  @Override
  public final TableDefinition getEntry(String arg0) throws ServiceException {
    return delegate.getEntry(arg0);
  }

  @Override
  public final Process getTitle(int arg0) throws ServiceException {
    return delegate.getTitle(arg0);
  }

  @Override
  public final Result insert(int arg0, LockRequest arg1, boolean arg2, int arg3) throws ServiceException {
    return delegate.insert(arg0, arg1, arg2, arg3);
  }

  @Override
  public final Result loadProcess(int arg0, LockRequest arg1, boolean arg2, int arg3) throws ServiceException {
    return delegate.loadProcess(arg0, arg1, arg2, arg3);
  }

  @Override
  public final Result store(int arg0, LockRequest arg1) throws ServiceException {
    return delegate.store(arg0, arg1);
  }

  @Override
  public final ServerRecord getSelection() {
    return delegate.getSelection();
  }

  @Override
  public final String formatName(String arg0) {
    return delegate.formatName(arg0);
  }

  @Override
  public final DocumentBlock getRange(int arg0) throws ServiceException {
    return delegate.getRange(arg0);
  }

  @Override
  public final ChildList getRecordsFor(int arg0) throws ServiceException {
    return delegate.getRecordsFor(arg0);
  }

  @Override
  public final String getCaption() {
    return delegate.getCaption();
  }

  @Override
  public final TableDefinition getIdentifier(String arg0) throws ServiceException {
    return delegate.getIdentifier(arg0);
  }

  @Override
  public final String format(Object arg0) {
    return delegate.format(arg0);
  }

  /**
   * Connection state comes only from the delegate; logon here does not record whether it
   * succeeded.
   */
  @Override
  public final boolean isConnected() {
    return delegate.isConnected();
  }

  @Override
  public final boolean isLicenseFree() {
    return delegate.isLicenseFree();
  }

  @Override
  public final boolean isAuthorized() {
    return delegate.isAuthorized();
  }

  @Override
  public final boolean confirm(boolean arg0, boolean arg1) {
    return delegate.confirm(arg0, arg1);
  }

  @Override
  public final void setReadOnly(boolean arg0) {
    delegate.setReadOnly(arg0);
  }

  @Override
  public final void setLanguage(String arg0) {
    delegate.setLanguage(arg0);
  }

  /**
   * setFilter and getFilter both go to the delegate, so this wrapper never holds a filter of its
   * own.
   */
  @Override
  public final void setFilter(PermissionFlags arg0) {
    delegate.setFilter(arg0);
  }

  @Override
  public final ChildList applyFilter(ChildList arg0) {
    return delegate.applyFilter(arg0);
  }

  @Override
  public final void setContainer(HostContext arg0) {
    delegate.setContainer(arg0);
  }

  @Override
  public final void setValue(Object arg0) {
    delegate.setValue(arg0);
  }

  @Override
  public final Result setFlag(int arg0, int arg1, short arg2) throws ServiceException {
    return delegate.setFlag(arg0, arg1, arg2);
  }

  @Override
  public final String getModeKey() {
    return delegate.getModeKey();
  }

  @Override
  public final String getAltModeKey() {
    return delegate.getAltModeKey();
  }

  @Override
  public final String[] getRiskNames() {
    return delegate.getRiskNames();
  }

  /**
   * Like the other forwarders, passes its argument on unchanged, including null.
   */
  @Override
  public final GroupRecord findLanguage(String code) throws ServiceException {
    return delegate.findLanguage(code);
  }
}
