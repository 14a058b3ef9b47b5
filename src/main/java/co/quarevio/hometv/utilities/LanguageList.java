/*
 * A list of Language entries with lookup by code and saving to KeyValueStorage as one string.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

public class LanguageList extends ArrayList<Language> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the first entry with an equal code, or null; entries with a null code are skipped.
	 */
	public Language getByCode(String code) {
		for (Language language : this) {
			if (language.languageCode != null && language.languageCode.equals(code)) {
				return language;
			}
		}
		return null;
	}

	/**
	 * Stores the list under "languages" as "code:name,code:name".
	 */
	public void dumpToStorage(KeyValueStorage storage) {
		StringBuilder dump = new StringBuilder();
		for (Language language : this) {
			if (dump.length() > 0) {
				dump.append(',');
			}
			// Example: code "en" with no name gives "en:".
			dump.append(language.languageCode).append(':').append(language.name == null ? "" : language.name);
		}
		storage.storeString("languages", dump.toString());
	}
}
