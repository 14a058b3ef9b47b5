/*
 * Keeps the app's XLIFF translations current. updateLocalization compares the id embedded in a
 * remote file URL with the id saved in app storage. If they match, it reparses the cached
 * translations.xlf; otherwise it downloads the remote file on a background AsyncTask. Both paths
 * go through XliffUtils, which fills the shared Xliff instance, and a successful download stores
 * its id so the next call with the same URL reuses the cache. Nothing here waits for the download,
 * so translations may not be loaded yet when updateLocalization returns.
 */
package co.quarevio.xliff;

import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Value;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class LocalizationManager {
    private static final String TAG = "LocalizationManager";
    /**
     * Cache file in the app's private files directory; it is resolved when the class loads, so
     * App.getContext() must already be usable by then.
     */
    private static File sTranslations = App.getContext().getFileStreamPath("translations.xlf");

    /**
     * Takes the text between the last '/' and the last ".xml", e.g. "…/lang/ab12.xml" gives
     * "ab12"; when ".xml" is missing or comes before the last '/', substring throws and the
     * fallback localId is returned.
     */
    private static String extractIdFromUrl(String urlString, String localId) {
        try {
            return urlString.substring(
                    urlString.lastIndexOf('/') + 1,
                    urlString.lastIndexOf(".xml")
            );
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Error while extracting id from url: " + e);
            return localId;
        }
    }

    public static void updateLocalization(String url) {
        // Id of the last successfully parsed download; null on first run.
        String localId = App.getStorage().readString("localization-id", null);
        String remoteId = extractIdFromUrl(url, localId);

        // A URL whose id cannot be extracted yields localId itself, so it also counts as a match
        // when a cache file exists.
        if (sTranslations.exists() && localId != null && localId.equals(remoteId))
            getLocalLocalization();
        else
            downloadLocalization(url);
    }

    private static void downloadLocalization(String url) {
        final String finalUrl = url;

        // The task sets this to false after runInBackground returns normally; it is not set if
        // runInBackground throws.
        Value<Boolean> working = new Value<>(true);
        new LocalizationDownloadTask(working) {
            @Override
            protected void runInBackground() {
                try {
                    InputStream streamUrl = new URL(finalUrl).openStream();
                    // Copies the stream over sTranslations and parses it; null means copying or
                    // parsing failed, so the stored id stays unchanged and a later call with a
                    // different id downloads again.
                    Xliff translations = XliffUtils.getTranslationsFrom(streamUrl, sTranslations);
                    if (translations != null) {
                        App.getStorage().storeString("localization-id", extractIdFromUrl(finalUrl, null));
                    }

                    // Runs whether or not parsing succeeded; it is skipped only when opening the
                    // URL throws.
                    L10N.selectLanguage(AppData.defaultLanguage);
                } catch (Exception e) {
                    Log.e(TAG, "Error obtaining localization file from remote host!");
                }
            }
        }.execute();
    }

    private static void getLocalLocalization() {
        // Parses on the calling thread; the result is only checked for failure because parsing
        // already fills the shared Xliff instance.
        Xliff translations = XliffUtils.getTranslationsFrom(sTranslations);
        if (translations == null)
            Log.e(TAG, "Error reading locally stored localization file!");
    }

    static abstract class LocalizationDownloadTask extends AsyncTask<Void, Void, Void> {
        LocalizationDownloadTask(Value<Boolean> working) {
            this.working = working;
        }

        protected Value<Boolean> working;

        @Override
        protected Void doInBackground(Void... voids) {
            runInBackground();
            working.set(false);
            return null;
        }

        abstract protected void runInBackground();
    }
}
