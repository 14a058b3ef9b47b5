/*
 * Groups the translations of one XLIFF file, reachable by integer id or by resource name. The two
 * lookups use separate maps, so an entry added under one key type is never found under the other.
 * Each map is created on first use, including by a lookup.
 */
package co.quarevio.xliff;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

class TranslationBlock {
    private final String name;
    private SparseArray<Translation> indexedTranslations;
    private Map<String, Translation> namedTranslations;

    private Map<String, Translation> getNamedTranslations() {
        if (namedTranslations == null) {
            namedTranslations = new HashMap<>();
        }
        return namedTranslations;
    }

    private SparseArray<Translation> getIndexedTranslations() {
        if (indexedTranslations == null) {
            indexedTranslations = new SparseArray<>();
        }
        return indexedTranslations;
    }

    TranslationBlock(String name) {
        this.name = name;
    }

    void addTranslation(int index, Translation translation) {
        getIndexedTranslations().put(index, translation);
    }

    void addTranslation(String name, Translation translation) {
        getNamedTranslations().put(name, translation);
    }

    Translation getTranslation(int index) {
        // SparseArray returns null for an index that was never added.
        return getIndexedTranslations().get(index);
    }

    Translation getTranslation(String name) {
        return getNamedTranslations().get(name);
    }
}
