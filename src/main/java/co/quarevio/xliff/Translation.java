/*
 * Holds one translation unit's strings keyed by language code and returns the one for a requested
 * language, or null when that language is absent.
 */
package co.quarevio.xliff;

import android.util.Log;

import co.quarevio.xliff.xml.TranslationUnit;

import java.util.Map;

class Translation {
    Translation(Map<String, String> targets) {
        mTargets = targets;
    }

    public String getValueForLanguage(String language) {
        for (String k : mTargets.keySet()) {
            Log.d("qqq", "" + mTargets.get(k));
        }
        return mTargets.get(language);
    }

    Map<String, String> mTargets;

    static Translation fromTranslationUnit(TranslationUnit translationUnit) {
        Map<String, String> strings = translationUnit.getStrings();
        return new Translation(strings);
    }
}
