/*
 * Resolves localized UI strings through an XLIFF translation set that is loaded once, and switches
 * the active language at runtime. getTarget looks a string up by id. The two-argument form takes
 * the source text from the caller. The one-argument form picks its source from built-in label
 * arrays for the flavor's default language. selectLanguage changes the translation language and
 * then asks the current activity to re-localize its views on the UI thread.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.xliff.Xliff;
import co.quarevio.xliff.XliffUtils;

public class L10N {
    private static final boolean DEBUG = false;

    static private Xliff translations;
    public static String language;

    /**
     * Fallback labels are indexed by position, and getTarget(String) relies on that order, so
     * entries must stay aligned across bsLabels, hrLabels and mkLabels.
     */
    public static String[] bsLabels = new String[] {"Greška", "Upozorenje", "Pokušaj ponovo", "Odustani", "Nastavi",
            "Ne postoji aktivna veza prema internetu. Molimo provjerite internet postavke i pokušajte ponovno.",
            "Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja.",
            "Podsjetnik",
                "Споделете на Facebook",
                "За MaxTV GO", "Više informacija", "FAQ", "Roditelska zaštita"};

    public static String[] hrLabels = new String[] {"Greška", "Upozorenje", "Pokušaj ponovo", "Odustani", "Nastavi",
            "Ne postoji aktivna veza prema internetu. Molimo provjerite internet postavke i pokušajte ponovno.",
            "Došlo je do greške prilikom kontaktiranja udaljenog poslužitelja.",
            "Podsjetnik",
            "Podijeli na Facebook",
                "За MaxTV GO", "Više informacija", "FAQ", "Roditeljska zaštita"};

    public static String[] mkLabels = new String[] {
            "Напомена",
            "Напомена", "Пробај одново", "Откажи", "Продолжи",
            "Немате активна интернет конекција. Ве молиме проверете ја вашата конекција и обидете се повторно.",
            "Ве молиме проверете ја вашата интернет конекција.",
            "Потсетник",
            "Споделете на Facebook",
                "За MaxTV GO", "Повеќе информации", "ЧПП", "Родителска заштита"};

    static {
        // Runs once, when the class is first used, so every lookup shares one translation set and
        // the language read from the flavor setting "default_language".
        translations = XliffUtils.getTranslations();
        language = App.getFlavorSetting("default_language");
    }

    public static String getTarget(String id, String source) {
        return translations.getTarget(id, source, DEBUG);
    }

    // Falls back to a built-in label for the current language when no translation is found
    public static String getTarget(String id) {
        // An id with no matching case keeps this empty source.
        String source = "";
        // The key is the segment after the first slash; an id without a "/" makes els[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] els = id.split("/");
        String[] labels = L10N.hrLabels;
        // Any language other than "bs" or "mk" uses the Croatian labels; a null language makes the
        // string switch throw NullPointerException.
        switch (L10N.language) {
            case "bs":
                labels = L10N.bsLabels;
                break;
            case "mk":
                labels = L10N.mkLabels;
                break;
        }
        // For example, with language "mk" and an id whose second segment is "lbl_cancel", source
        // becomes mkLabels[3], "Откажи"; all three network-error keys share labels[5].
        switch (els[1]) {
            case "lbl_error":
                source = labels[0];
                break;
            case "lbl_warning":
                source = labels[1];
                break;
            case "lbl_try_again":
                source = labels[2];
                break;
            case "lbl_cancel":
                source = labels[3];
                break;
            case "lbl_ok":
                source = labels[4];
                break;
            case "lbl_error_no_internet_connection":
                source = labels[5];
                break;
            case "lbl_client_identify_network_error_content":
                source = labels[5];
                break;
            case "lbl_client_handshake_network_error_content":
                source = labels[5];
                break;
            case "lbl_push_notification_title":
                source = labels[7];
                break;
            case "lbl_share_on_facebook":
                source = labels[8];
                break;
            case "lbl_share_on_twitter":
                source = labels[9];
                break;
            case "lbl_about":
                source = labels[10];
                break;
            case "lbl_more_info":
                source = labels[11];
                break;
            case "lbl_faq":
                source = labels[12];
                break;
        }

        return translations.getTarget(id, source, DEBUG);
    }

    /**
     * Only the Xliff language changes here, while the language field keeps the flavor default, so
     * getTarget(String) fallbacks still follow that default. The view update is posted to the UI
     * thread because Android views may only be touched there; with no current activity, nothing is
     * re-localized.
     */
    public static void selectLanguage(String language) {
        Xliff.setLanguage(language);
        final BaseActivity activity = App.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.localizeAllViews();
                }
            });
        }
    }
}
