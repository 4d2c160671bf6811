package unnamed;

/**
 * Thrown by the table classes for an argument they cannot take (a null model, an index out of
 * range); the message is the localised text of a tabExc key.
 */
public class ArgumentException extends IllegalArgumentException {

	public ArgumentException(String message) {
		super(message);
	}
}
