package unnamed;

/**
 * A currency (a row of vCurrency): the localized texts of LocalizedEntity plus its exchange rate
 * and the currency that rate refers to.
 */
public final class NumericEntry extends LocalizedEntity {

	/** Exchange rate against the currency named by rank. */
	public double weight;

	/** Id of the exchange currency; 0 or less means none (stored as NULL). */
	public int rank;

	/** Label of the exchange currency, read only when rank is positive. */
	public String exchangeName;

	public NumericEntry(int id, String language, String shortText, String longText,
			boolean used, boolean deleted, double weight, int rank) {
		super(id, language, shortText, longText, used, deleted);
		this.weight = weight;
		this.rank = rank;
		this.exchangeName = null;
	}
}
