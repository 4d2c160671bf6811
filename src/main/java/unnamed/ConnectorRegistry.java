package unnamed;

import de.garrivik.util.mail.MailConnector;

import java.io.IOException;

/**
 * This registry can be used to lookup connectors providing external data to the application.
 */
public final class ConnectorRegistry {

	/** Indicates whether the local mail program client is used. */
	private static boolean mailEnabled;

	/**
	 * Per-type switches for types 0 to 4; types 2 and 3 start disabled.
	 */
	private static final boolean[] connectorEnabled;

	/**
	 * Connectors are created lazily per type and dropped when their type is toggled or configure
	 * runs.
	 */
	private static final ResourceSource[] connectors;

	static {
		mailEnabled = false;
		connectorEnabled = new boolean[5];
		connectorEnabled[0] = true;
		connectorEnabled[1] = true;
		connectorEnabled[2] = false;
		connectorEnabled[3] = false;
		connectorEnabled[4] = true;
		connectors = new ResourceSource[5];
		connectors[0] = null;
		connectors[1] = null;
		connectors[2] = null;
		connectors[3] = null;
		connectors[4] = null;
	}

	/**
	 * Returns a connector of the given type or `null` if the type is invalid or disabled.
	 * @param type   The type of the connector.
	 * @param parent The object handed to the connector of type 4.
	 */
	public static ResourceSource getConnector(int type, NodeCursor parent) {
		ResourceSource connector = null;
		// Out-of-range or disabled types return null. With mail enabled, a MailProgramClient is
		// tried first and a start failure is only logged. Type 4 then falls back to an LDAP source
		// built with parent, the other types to a MailConnector. A cached connector ignores later
		// parent values.
		if ((type > -1) && (type < connectorEnabled.length) && connectorEnabled[type]) {
			if (((connector = connectors[type]) == null) && mailEnabled) {
				try {
					connector = new MailProgramClient(type);
					connectors[type] = connector;
				} catch (IOException handledException) {
					Logger2.getInstance().logThrowable(handledException, 2);
				}
			}
			if (connector == null) {
				if (type == 4)
					connector = new LdapExchangeSource(parent);
				else
					connector = new MailConnector(type);
				connectors[type] = connector;
			}
		}
		return connector;
	}

	/**
	 * Activates or disables a connector of the given type.
	 * @param type    The type of the connector.
	 * @param enabled Whether the connector is enabled.
	 */
	public static void setConnectorEnabled(int type, boolean enabled) {
		if ((type > -1) && (type < connectorEnabled.length)) {
			connectorEnabled[type] = enabled;
			// Dropping the cached connector makes the next lookup build a fresh one under the new
			// setting.
			closeConnector(type);
		}
	}

	/**
	 * Collects all usable connectors and returns them in an array.
	 * @param parent The object handed to the connector of type 4.
	 */
	public static ResourceSource[] getConnectors(NodeCursor parent) {
		ResourceSource connector;
		// The buffer has room for every type and is filled from the front with available
		// connectors, then trimmed. When none is available, null is returned instead of an empty
		// array.
		ResourceSource[] result, resources = new ResourceSource[connectorEnabled.length];
		int resultCount = 0;
		for (int i = 0; i < resources.length; i++) {
			connector = getConnector(i, parent);
			if (connector != null) {
				try {
					if (connector.isAvailable())
						resources[resultCount++] = connector;
				} catch (IllegalAccessException handledException) {
					Logger2.getInstance().logThrowable(handledException, 0);
				}
			}
		}
		if (resultCount == 0)
			result = null;
		else if (resultCount == resources.length)
			result = resources;
		else {
			result = new ResourceSource[resultCount];
			System.arraycopy(resources, 0, result, 0, resultCount);
		}
		return result;
	}

	/**
	 * Closes all connectors and enables the local mail program if requested and its JAR archive can be found.
	 * @param enabled Enables the local mail integration.
	 */
	public static void configure(boolean enabled) {
		// Mail integration needs the JAR either as a file or as a loadable resource. All cached
		// connectors are then closed, so the next lookups use the new mode.
		mailEnabled = enabled && (StringUtils.fileExists("MailConnector.jar") ||
				(StringUtils.extractResourceToCache("MailConnector.jar", true) != null));
		closeConnector(0);
		closeConnector(1);
		closeConnector(2);
		closeConnector(3);
		closeConnector(4);
	}

	/**
	 * Performs the closure of the connector with the given type (if necessary) and clears its reference.
	 * @param type The type of the connector to close.
	 */
	private static void closeConnector(int type) {
		final ResourceSource connector = connectors[type];
		if (connector instanceof MailProgramClient) {
			final MailProgramClient client = (MailProgramClient) connector;
			// Tells the external mail program to exit, then drops the writer so the command is
			// sent at most once.
			if (client.commandWriter != null) {
				client.commandWriter.print("exit\n");
				client.commandWriter.flush();
				client.commandWriter = null;
			}
		}
		connectors[type] = null;
	}

	private ConnectorRegistry() {
		super();
	}

}
