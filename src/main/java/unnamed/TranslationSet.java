package unnamed;

import java.io.PrintWriter;

/**
 * A list of `Translation` instances.
 */
public final class TranslationSet extends CloneableBase {

	/**
	 * This array can contain references to `Translation` objects. After allocation its entries are set to `null`.
	 */
	public TranslationEntry[] entries;

	public TranslationSet(int size) {
		super();
		allocate(size);
	}

	/**
	 * Attains a case sensitive translation for the given language.
	 * @param language The language-code to look up the translation.
	 * @return The translation for the given language or `null`.
	 */
	public final String translate(String language) {
		String result = null;
		// A null language matches nothing. Matching is exact and the first hit wins. Every slot
		// below getSize must hold an entry.
		int count = (language == null) ? 0 : getSize();
		for (int i = 0; i < count; i++) {
			if (language.equals(entries[i].language)) {
				result = entries[i].text;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the length of the entry array.
	 */
	public final int getSize() {
		return (entries == null) ? 0 : entries.length;
	}

	/**
	 * Allocates a new array for entries, replacing the current array. If a new array is reserved, all stored elements will be removed.
	 * @param length The length of the new array to allocate.
	 */
	public final void allocate(int length) {
		// A zero or negative length leaves no array, so getSize returns 0.
		entries = (length > 0) ? new TranslationEntry[length] : null;
	}

	/**
	 * Indicates whether some elements in this list are flagged as being modified.
	 */
	public final boolean anyChecked() {
		boolean result = false;
		int count = getSize();
		// Stops at the first modified entry.
		for (int i = 0; i < count; i++) {
			result |= entries[i].modified;
			if (result)
				break;
		}
		return result;
	}

	public final void setAllChecked(boolean enabled) {
		int count = getSize();
		for (int i = 0; i < count; i++)
			entries[i].modified = enabled;
	}

	public final TranslationSet copy() {
		TranslationSet result = (TranslationSet) super.duplicate();
		int count = getSize();
		// Each entry is replaced by its own copy, so changes to the copy do not reach this set.
		// Null slots stay null, and an empty set copies to no array.
		result.entries = (count > 0) ? new TranslationEntry[count] : null;
		for (int i = 0; i < count; i++)
			result.entries[i] = (entries[i] == null) ? null : entries[i].copy();
		return result;
	}

	public final Object duplicate() {
		return copy();
	}

	/**
	 * Only this set's languages are checked against the other set, so extra languages there do not
	 * count. A null argument gives false.
	 */
	public final boolean equalsTranslations(TranslationSet set) {
		boolean result = (set != null);
		int count = (result) ? getSize() : 0;
		for (int i = 0; (i < count) && result; i++)
			result = StringUtils.isSameOrEmpty(entries[i].text, set.translate(entries[i].language));
		return result;
	}

	/**
	 * This method adds the translations in XML format to the given writer using the specified tag and base indent.
	 * @param tag    The name of the tag to set around the translations.
	 * @param writer The writer to write the data to.
	 * @param base   The current indent for the elements.
	 * @param nullOK Flag indicating whether `null` attributes are supported and get omitted.
	 */
	final void writeXml(String tag, PrintWriter writer, int base, boolean nullOK) {
		StringUtils.writeTabs(writer, base);
		writer.print('<');
		writer.print(tag);
		writer.println('>');
		int count = getSize();
		for (int i = 0; i < count; i++) {
			StringUtils.writeTabs(writer, base + 1);
			writer.print('<');
			writer.print("TranslationText");
			writer.print(" language=\"");
			writer.print(StringUtils.escapeHtml(entries[i].language));
			// With nullOK, a null text omits the text attribute. The closing quote printed
			// afterwards then closes the language attribute.
			if (!nullOK || (entries[i].text != null)) {
				writer.print("\" text=\"");
				writer.print(StringUtils.escapeHtml(entries[i].text));
			}
			writer.println("\"/>");
		}
		StringUtils.writeTabs(writer, base);
		writer.print("</");
		writer.print(tag);
		writer.println('>');
	}

}
