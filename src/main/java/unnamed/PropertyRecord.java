package unnamed;

import java.util.Properties;

public final class PropertyRecord
extends LocalizedEntity {

	/**
	* Restores a setting.
	*
	* @param props the persistent data.
	*/
	PropertyRecord(final Properties props) throws InstantiationException {
		super(props);
	}

	/**
	* Creates a newly built entity; both flags are passed on as <tt>false</tt>.
	*/
	public PropertyRecord(final int localeId,
							final String identifier,
							final String group,
							final String propName,
							final boolean html,
							final boolean withName) {
		// The html and withName arguments are ignored; the superclass always receives false for
		// both.
		super(localeId, identifier, group, propName, false, false);
	}

}
