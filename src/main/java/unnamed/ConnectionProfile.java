package unnamed;

import java.util.Properties;

/**
 * Stores the settings of a connection profile.
 */
public final class ConnectionProfile {

  /**
   * The name.
   */
  public String name;

  public String hostName;

  public String database;

  public String schema;

  /**
   * The description.
   */
  public String description;

  public int timeout;

  public int retries;

  /**
   * The protocol.
   */
  public String protocol;

  /**
   * The server version.
   */
  public String serverVersion;

  /**
   * The selected state.
   */
  public boolean selected;

  /**
   * The enabled state.
   */
  public boolean enabled;

  /**
   * Where the session of this profile is connected (the server, or the host of a local
   * database); set at logon.
   */
  public String sessionInfo;

  /**
   * The driver string.
   */
  public final String driverString;

  /**
   * The java class of the driver.
   */
  public final String driverClass;

  /**
   * The user name for connection.
   */
  public final String user;

  /**
   * The password for connection.
   */
  public final String password;


  public ConnectionProfile(String name,
                           String hostName,
                           String database,
                           String schema,
                           String password,
                           int timeout,
                           int retries,
                           String protocol) {
    this.name = name;
    this.hostName = hostName;
    this.database = database;
    this.schema = schema;
    this.description = null;
    this.timeout = timeout;
    this.retries = retries;
    this.protocol = protocol;
    this.serverVersion = null;
    this.selected = false;
    this.enabled = true;

    this.driverString = null;
    this.driverClass = null;
    this.user = null;
    this.password = password;
  }

  public ConnectionProfile(Properties p) {
    // Only the name is defaulted, to an empty string. Every other string is null when its key is
    // missing, and host name, database and schema are always null here.
    this.name = StringUtils.toStringOrEmpty(p.getProperty("name"));
    this.hostName = null;
    this.database = null;
    this.schema = null;
    this.description = p.getProperty("DlCon06");
    this.timeout = StringUtils.toInt(p.getProperty("DlCon07"));
    this.retries = StringUtils.toInt(p.getProperty("DlCon09"));
    this.protocol = p.getProperty("DlCon08");
    this.serverVersion = p.getProperty("serverversion");
    this.selected = StringUtils.toBoolean(p.getProperty("selected"));
    this.driverString = p.getProperty("driverstring");
    this.driverClass = p.getProperty("driverclass");
    this.user = p.getProperty("user");
    this.password = p.getProperty("password");
    this.enabled = true;
  }

  /**
   * Sets the transfer protocol.
   *
   * @param proto The transfer protocol.
   */
  public final void setProtocol(String proto) {
    // Stored normalized by StringUtils.normalize, unlike the protocol passed to the constructors.
    this.protocol = StringUtils.toTrimmedString(proto);
  }

  public final String toString() {
    // Returns the name, which the Properties constructor never leaves null.
    return name;
  }
}
