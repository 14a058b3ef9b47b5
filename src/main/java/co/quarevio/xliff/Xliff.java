/*
 * Process-wide store of parsed translations. setTranslations turns an XliffDocument into one
 * TranslationBlock per file, keyed by the file's original attribute, and getTarget resolves ids of
 * the form "block/key" for the current language. The single instance is created lazily and shared
 * through static state, so setLanguage and setDelimiter affect every caller and need the instance
 * to exist first, for example after XliffUtils has parsed a file.
 */
package co.quarevio.xliff;

import android.text.TextUtils;

import co.quarevio.xliff.xml.TranslationFile;
import co.quarevio.xliff.xml.TranslationUnit;
import co.quarevio.xliff.xml.XliffDocument;

import java.util.HashMap;
import java.util.Map;

public class Xliff {
    private static Xliff self = null;

    private String delimiter = "/";
    private Map<String, TranslationBlock> translations = new HashMap<>();
    private String mLanguage;

    Xliff() {
    }

    static boolean translationsCollected() {
        return self != null;
    }

    static Xliff getInstance() {
        if (self == null) {
            self = new Xliff();
        }
        return self;
    }

    /**
     * Adds to the existing instance instead of replacing it: a block whose file name is loaded
     * again is overwritten, and blocks from earlier loads remain.
     */
    static Xliff setTranslations(XliffDocument document) {
        self = Xliff.getInstance();
        for (TranslationFile file : document.getFiles()) {
            String name = file.getName();
            TranslationBlock translationBlock = new TranslationBlock(name);
            self.translations.put(name, translationBlock);
            for (TranslationUnit unit : file.getTranslationUnits()) {
                Translation translation = Translation.fromTranslationUnit(unit);
                String resourceName = unit.getResourceName();
                int index = unit.getId();
                // A resname takes precedence over the numeric id; only units without one are
                // stored by id.
                if (resourceName != null) {
                    translationBlock.addTranslation(resourceName, translation);
                } else {
                    translationBlock.addTranslation(index, translation);
                }
            }
        }

        return self;
    }

    public static void setLanguage(String language) {
        self.mLanguage = language;
    }

    public static void setDelimiter(String d) {
        self.delimiter = d;
    }

    /**
     * With the default "/", "menu/12" looks up index 12 in block "menu" and "menu/title" looks up
     * name "title"; an id without the delimiter, or with an unknown block, gives null. split
     * treats the delimiter as a regular expression, and parts after the second are ignored.
     */
    public Translation getTranslation(String id) {
        if (!id.contains(delimiter)) {
            return null;
        }
        String[] split = id.split(delimiter);

        String blockId = split[0];
        String key = split[1];
        TranslationBlock block = translations.get(blockId);
        if (block == null) {
            return null;
        }
        if (key.matches("\\d+")) {
            return block.getTranslation(Integer.valueOf(key));
        } else {
            return block.getTranslation(key);
        }
    }

    /**
     * Falls back to sourceName when the id is unresolved (prefixed with "!" if indicateMissing) or
     * when the current language has no non-empty value.
     */
    public String getTarget(String id, String sourceName, boolean indicateMissing) {
        Translation t = getTranslation(id);
        if (t == null) {
            if (indicateMissing) {
                return "!" + sourceName;
            }
            return sourceName;
        }
        String target = t.getValueForLanguage(mLanguage);
        if (TextUtils.isEmpty(target)) {
            return sourceName;
        }
        return target;
    }

    public String getTarget(String id, String sourceName) {
        return getTarget(id, sourceName, false);
    }
}
