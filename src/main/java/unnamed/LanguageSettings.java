/*
 * Holds display options, the list of language codes and a translation table. loadLanguages and
 * loadOptions fill the list and the flags from query results, and indexOfLanguage searches the
 * list. setTranslation keeps the translations and their status values in two parallel Properties
 * keyed alike.
 */
package unnamed;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public final class LanguageSettings {

    final Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    boolean showTimestamps, showHeaders, showFooters, useCache, showBorders, showGrid, showToolbar;

    int selectedIndex;

    String defaultLanguage;

    String[] languages;

    final Properties translations;

    final Properties translationIndexes;
    private final Properties messages;

    public LanguageSettings(Properties messages) {
        this.messages = messages;
        showTimestamps = false;
        showHeaders = false;
        showFooters = false;
        useCache = true;
        showBorders = false;
        showGrid = false;
        showToolbar = false;
        selectedIndex = 0;
        defaultLanguage = "DE";
        languages = new String[]{defaultLanguage};

        translations = new Properties();
        translationIndexes = new Properties();
    }

    /**
     * The match is exact and case-sensitive; since loadLanguages upper-cases codes, "de" is not
     * found where "DE" is. When nothing is found, or the language is null, the result is -1 or 0
     * depending on the flag.
     */
    public final int indexOfLanguage(String language, boolean returnNegativeIfNotFound) {
        int found = returnNegativeIfNotFound ? -1 : 0;
        if (language != null) {
            for (int index = 0; index < languages.length; index++) {
                if (language.equals(languages[index])) {
                    found = index;
                    break;
                }
            }
        }
        return found;
    }

    public final String translate(String text) {
        // With messages present, an unknown key returns null rather than the text.
        return messages == null ? text : messages.getProperty(text);
    }

    public final void loadLanguages(Result languages) {
        Vector rows = languages == null ? null : languages.getRows();
        if (rows != null) {
            int max = 0;
            int count = rows.size();
            // each row holds the language code and its index
            for (int index = 0; index < count; index++) {
                max = Math.max(max, StringUtils.toInt(((Vector) rows.elementAt(index)).elementAt(1)));
            }
            // The array is sized by the largest index, e.g. rows (en, 0) and (de, 2) give length 3
            // with slot 1 null. Negative indexes go to slot 0, and a later row with the same index
            // overwrites an earlier one. An empty result leaves a single null slot.
            this.languages = new String[max + 1];
            for (int index = 0; index < count; index++) {
                Vector row = (Vector) rows.elementAt(index);
                this.languages[Math.max(0, StringUtils.toInt(row.elementAt(1)))] = StringUtils.toStringOrEmpty(row.elementAt(0)).toUpperCase(StringUtils.getLocale());
            }
        }
    }

    public final void loadOptions(Result options) {
        Vector rows = options == null ? null : options.getRows();
        if (rows != null) {
            int count = rows.size();
            // Each row position maps to one flag, and missing trailing rows set their flags false,
            // so a three-row result clears showBorders.
            showFooters = count > 0 && StringUtils.toBoolean(rows.elementAt(0));
            showHeaders = count > 1 && StringUtils.toBoolean(rows.elementAt(1));
            showTimestamps = count > 2 && StringUtils.toBoolean(rows.elementAt(2));
            // options 3, 4 and 6 are read but not kept
            if (count > 3) {
                StringUtils.toBoolean(rows.elementAt(3));
            }
            if (count > 4) {
                StringUtils.toBoolean(rows.elementAt(4));
            }
            showBorders = count > 5 && StringUtils.toBoolean(rows.elementAt(5));
            if (count > 6) {
                StringUtils.toBoolean(rows.elementAt(6));
            }
        }
    }

    public final void setDefaultLanguage(int index, String code) {
        // A negative index leaves both the index and the code unchanged.
        if (index > -1) {
            selectedIndex = index;
            defaultLanguage = StringUtils.toStringOrEmpty((Object) code);
        }
    }

    public final void setTranslation(String key, String translation, int status) {
        // A null translation removes the key from both tables, so they stay keyed alike.
        if (translation == null) {
            translations.remove(key);
            translationIndexes.remove(key);
        } else {
            translations.setProperty(key, translation);
            translationIndexes.setProperty(key, String.valueOf(status));
        }
    }
}
