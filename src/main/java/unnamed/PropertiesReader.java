package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Reads key/value rows into ToolOptions.
 */
public class PropertiesReader implements RowObjectMapper {
	
  /**
   * Reads the current and all following rows.
   * Column 2 holds the key, column 3 the value and column 4 the active flag.
   * @return The options built from the rows.
   */
  public Object mapRow(DatabaseConnection con, ResultSet data, boolean readOnly, boolean loadFull, 
                       boolean filterElements) throws SQLException {
    Properties props = new Properties();
    String key, value;
    ToolOptions result;
    
    // first row
    key  = StringUtils.toStringOrEmpty((Object) data.getString(2));
    value = StringUtils.toTrimmedString((Object) data.getString(3));
    
    // Every key gets a "<key>active" entry of "true" or "false". A null or empty value leaves the
    // key itself unset.
    props.setProperty(key + "active", data.getInt(4) == 1 ? "true" : "false");
    if (value != null) {
      props.setProperty(key, value);
    }
    // The current row is consumed first, then the cursor runs to the end. Later rows with the same
    // key override earlier ones.
    while (data.next()) {
      key  = StringUtils.toStringOrEmpty((Object) data.getString(2));
      value = StringUtils.toTrimmedString((Object) data.getString(3));
      props.setProperty(key + "active", data.getInt(4) == 1 ? "true" : "false");
      if (value != null) {
        props.setProperty(key, value);
      }
    }
    // create options from properties
    (result = new ToolOptions()).fromProperties(props, false);
    return result;
  }
}
