/*
 * Holds the app's client configuration in public static fields: identity values, tokens, base
 * URLs, endpoint URL templates (the underscore-prefixed strings) and feature flags. The URL
 * getters pass a template through parseUrl, which first applies the server variables in _variables
 * and then fills in the standard placeholders. asMap, populateFrom, store, restore and
 * removeFromStorage use reflection to move the String-typed fields to and from the app's key-value
 * storage under the "AppData::" prefix, and keep _variables as separate "AppDataVariables::"
 * entries. The fields start out null in a new process, so restore is what brings stored values
 * back before the getters can use them.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ApplicationInstallations;
import co.quarevio.hometv.rest.xml.ApplicationBranding;
import co.quarevio.hometv.utilities.KeyValueStorage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App client side configuration data.
 *
 */
public class AppData {
    public static String test;
    public static String vscVariable;
    public static String allowAnySubscriberLogin;
    public static String defaultLanguage;
    public static String deliveryMethod;
    public static String localizationUrl;
    public static String appPubId; //application_id
    public static String subscriberID;
    public static String sessionId; //session_id
    public static String dbUrl;
    public static String dbTemplateUrl;
    public static String accessToken; //access_token
    public static String streamingToken;
    public static String UUID;
    public static String jwtToken;
    public static String widevineLicenceUrl;
    public static String sessionToken;
    public static String epgImagesBaseUrl;
    public static String categoryIconsBaseUrl;
    public static String genresIconsBaseUrl;
    public static String profileId;
    public static String currency;
    public static String userProfileService;
    public static String legalData;
    public static String helpData;
    /**
     * This field is not a String, so the reflective store and restore pass over it, as they do the
     * appBranding and autoLogin fields below.
     */
    public static ApplicationInstallations user_active_devices;

    public static boolean autoLogin;
    public static ApplicationBranding appBranding;

    /**
     * Endpoint URL templates copied in by DataLoginHelper.saveData. They are stored like the other
     * String fields, but restore never requires them because their names start with an underscore.
     */
    public static String _userLogin;
    public static String _userLogout;
    public static String _userPasswordRecovery;
    public static String _userProfile;
    public static String _userUpdate;
    public static String _imageTransform;
    public static String _vodCatalogStructure;
    public static String _vodCatalogSearch;
    public static String _vodChannel;

    public static String _vodList;
    public static String _vodRatingCreate;
    public static String _vodRatingList;

    public static String _epgGenre;
    public static String _epgLastUpdated;
    public static String _epgList;
    public static String _epgRecomended;
    public static String _epgProgramCategory;
    public static String _errorReporting;
    public static String _playReadyLicence;

    public static String _channelList;
    public static String _channelHome;
    public static String _favoriteCreate;
    public static String _favoriteDelete;
    public static String _favoriteList;

    public static String _reminderCreate;
    public static String _reminderDelete;
    public static String _reminderList;

    public static String _purchaseContentBuyOptions;
    public static String _purchaseCreate;
    public static String _purchaseList;
    public static String _purchaseTransactionLog;

    public static String _catchupList;

    /**
     * These feature flags are boolean, so asMap drops them and store and restore never persist
     * them.
     */
    public static boolean _linearChannel;
    public static boolean _vod;
    public static boolean _geoLock;
    public static boolean _watch_folder;
    public static boolean _secureStreaming;
    public static boolean _statistics;
    public static boolean _epg;
    public static boolean _catchupTV;
    public static boolean _vod_catalog;
    public static boolean _subscribers;


    public static boolean _dailymotion_sync;
    public static boolean _youtube_sync;
    public static boolean _playlist;
    public static boolean _webcast;
    public static boolean _clientApi;

    public static boolean _selfCarePortal;
    public static boolean _affiliates;
    public static boolean _adds;
    public static boolean _cms;
    public static boolean _notifications;


    public static boolean _localization;

    public static boolean _pushNotifications;

    public static boolean _parental_control;

    /**
     * Whether login by any subscriber is allowed
     * @return true only when allowAnySubscriberLogin holds the number 1
     */
    public static boolean shouldAllowAnySubscriberLogin() {
        // For example, "1" or "01" gives true, while "0", " 1", "true" or null gives false.
        if (AppData.allowAnySubscriberLogin == null) {
            return false;
        } else {
            try {
                // Integer.valueOf throws NumberFormatException on text that is not a plain
                // integer, and the catch turns that into false.
                return Integer.valueOf(AppData.allowAnySubscriberLogin) == 1;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Set variables from _variables collection to url and translate standard parameters
     * @param url url template
     * @return url with variables and parameters filled in
     */
    public static String parseUrl(String url) {
        Log.d("URL_TEST", url);
        // Keys are matched as literal text, not as {name} patterns. They run before the standard
        // placeholders, so a variable value that itself contains {session_id} also gets filled in
        // below.
        if (AppData._variables != null) {
            for (String key : AppData._variables.keySet()) {
                url = url.replace(key, AppData._variables.get(key));
            }
        }

        // Unlike the placeholders below, {vsc} has no null check. A null vscVariable makes replace
        // throw NullPointerException, and the URL getters turn that into an empty string.
        url  = url.replace("{vsc}", AppData.vscVariable);

        // The language comes from the stored "app-lang" value, with defaultLanguage as the
        // fallback. The placeholder stays untouched while defaultLanguage is null.
        if (defaultLanguage != null)
            url = url.replace("{language}", App.getStorage().readString("app-lang",AppData.defaultLanguage));
        if (appPubId != null)
            url = url.replace("{application_id}", AppData.appPubId);
        if (sessionId != null)
            url = url.replace("{session_id}", AppData.sessionId);
        if (accessToken != null)
            url = url.replace("{access_token}", AppData.accessToken);

        Log.d("URL PARSED", url);
        return url;
    }

    /**
     * Login url with variables and standard parameters filled in
     */
    public static String getLoginUrl() {
        // Any exception from parseUrl, for example a null template before saveData or restore has
        // set _userLogin, gives an empty string instead.
        try  {
            return parseUrl(AppData._userLogin);
        } catch(Exception e) {
            return "";
        }
    }

    public static String getImagesBaseUrl() {
        try {
            return parseUrl(AppData._imageTransform);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same _imageTransform template as getImagesBaseUrl.
     */
    public static String getVodImagesBaseUrl() {
        return getImagesBaseUrl();
    }

    public static String getVodStructureBaseUrl() {
        try {
            return parseUrl(AppData._vodCatalogStructure);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVodSearchBaseUrl() {
        try {
            return parseUrl(AppData._vodCatalogSearch);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Literal search strings and their replacements that parseUrl applies. store and restore
     * persist them apart from the reflective field map.
     */
    public static HashMap<String, String> _variables;

    /**
     * Keys listed here may be missing from storage without making restore fail.
     */
    private static List<String> skip = Arrays.asList("deliveryMethod", "streamingToken", "_variables");

    private static String PREFIX = "AppData::";
    private static String PREFIX_VARIABLES = "AppDataVariables::";

    public static Map<String, String> asMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        // getFields returns only public fields. A value that is not a String fails the cast and is
        // skipped silently, while a null String is kept as a null entry.
        for (Field field: AppData.class.getFields()) {
            try {
                if (!"_variables".equals(field.getName())) {
                    map.put(field.getName(), (String) field.get(null));
                }
            } catch (Exception e) {

            }
        }
        return map;
    }

    public static void populateFrom(Map<String, String> data) {
        for (Map.Entry<String, String> entry: data.entrySet()) {
            try {
                // A key that names no public field, or a field of another type, throws and is
                // ignored, so unknown keys leave the fields unchanged.
                AppData.class.getField(entry.getKey()).set(null, entry.getValue());
            } catch(Exception e) {
            }
        }
    }

    public static void store() {
        Map<String, String> data = asMap();
        KeyValueStorage storage = App.getStorage();

        // The separate prefix lets restore find these entries by scanning every stored key.
        if (AppData._variables != null) {
            for(Map.Entry<String, String> entry: _variables.entrySet()) {
                storage.storeString(PREFIX_VARIABLES + entry.getKey(), entry.getValue());
            }
        }

        for(Map.Entry<String, String> entry: data.entrySet()) {
            storage.storeString(PREFIX + entry.getKey(), entry.getValue());
        }
    }

    public static boolean restore() {
        return restore(true);
    }

    public static boolean restore(boolean requireValues) {
        Map<String, String> data = asMap();
        KeyValueStorage storage = App.getStorage();

        // _variables is replaced before the required-value check, so even a restore that returns
        // false leaves it rebuilt from storage.
        _variables = new HashMap<String, String>();
        Map<String, ?> allPrefs = storage.getPrefs().getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            if (entry.getKey().startsWith(PREFIX_VARIABLES)) {
                // Strips the prefix, so "AppDataVariables::foo" becomes the key "foo".
                _variables.put(entry.getKey().substring(PREFIX_VARIABLES.length()), (String) entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry: data.entrySet()) {
            String key = entry.getKey();
            String value = storage.readString(PREFIX + key, null);

            // A missing value fails only when requireValues is true and the key is neither in skip
            // nor starts with an underscore. A missing "AppData::sessionId" returns false and
            // leaves every field as it was, while a missing "AppData::_epgList" is accepted as
            // null.
            if ((value == null) && (!skip.contains(key)) && requireValues && !key.startsWith("_")) {
                Log.d("AppData", "Value for key \"" + PREFIX + key + "\" is NULL!");
                return false;
            }

            // When requireValues is false, a missing value is written as null and clears the
            // field.
            data.put(key, value);
        }

        populateFrom(data);
        return true;
    }

    public static void removeFromStorage() {
        Map<String, String> data = asMap();
        KeyValueStorage storage = App.getStorage();

        for(Map.Entry<String, String> entry: data.entrySet()) {
            String key = entry.getKey();
            // Removes the prefixed copy of every String field, whether or not that field was ever
            // stored.
            storage.remove(PREFIX + key);
        }

        // Also drops unprefixed user and parental keys kept in the same storage, such as the
        // "userRatingInt" and "hidePrograms" values written by JustData.
        for(String key: Arrays.asList(
                "data3g",
                "data3g_readonly",
                "pin",
                "purchasePin",
                "name",
                "surname",
                "email",
                "userRating",
                "userRatingInt",
                "pinEntered",
                "date",
                "profileUpdatedAt",
                "maxAllowedDevices",
                "activeDevices",
                "rating",
                "ratingType",
                "username",
                "forceFullscreen",
                "hidePrograms")) {
            storage.remove(key);
        }
    }
}
