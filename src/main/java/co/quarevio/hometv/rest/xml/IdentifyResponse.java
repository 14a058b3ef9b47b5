/*
 * Maps the identify response root into public fields: session and application ids, branding,
 * service and module descriptions, languages, bitrates, variables and assorted URLs and keys. All
 * field annotations mark their elements optional. Parsing can go through the annotated
 * constructor, which strips client_api.php/ from the sqlite URL. The modules and services fields
 * are static, so whatever value they hold is shared by every instance.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.LanguageList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict=false)
public class IdentifyResponse {

    @Element(required = false, name = "session_id")
    public String sessionId;

    @Element(required = false, name = "application_id")
    public String applicationID;

    @Element(required = false, name = "uuid")
    public String UUID;

    @Element(required = false, name = "subscriber_id")
    public String subscriberID;

    @Element(required = false, name = "logo")
    public String logo;

    @Element(required = false, name = "logo_small")
    public String logo_small;

    /**
     * Missing int elements leave the Java default 0, so for autoLogin, loginRequired and
     * errorReportingLevel a 0 cannot be told apart from absence.
     */
    @Element(required = false, name = "auto_login")
    public int autoLogin;

    @Element(required = false, name = "login_required")
    public int loginRequired;

    @Element(required = false, name = "legal")
    public String legalData;

    @Element(required = false, name = "help")
    public String helpData;

    @Element(required = false, name = "currency")
    public String currency;

    @Element(required = false, name = "allow_any_subscriber_login")
    public String allowAnySubscriberLogin;

    @Element(required = false, name = "delivery_method")
    public String deliveryMethod;

    @Element(required = false, name = "default_language")
    public String defaultLanguage;

    @Element(required = false, name = "epg_icon_base_url")
    public String epgImgBaseUrl;

    @Element(required = false, name = "epg_icon_template_url")
    public String epg_icon_template_url;

    @Element(required = false, name = "error_reporting_level")
    public int errorReportingLevel;

    @Element(required = false, name = "application_update_url")
    public String appUpdateUrl;

    @Element(required = false, name = "application_new_version")
    public String appLatestVersion;

    @Element(required = false, name = "application_force_update")
    public boolean appForceUpdate;

    @Element(required = false, name = "facebook_app_id")
    public String facebookAppId;

    @Element(required = false, name = "twitter_customer_key")
    public String twitterCustomerKey;

    @Element(required = false, name = "twitter_shortener_key")
    public String twitterShortenerKey;

    @Element(required = false, name = "twitter_customer_secret_key")
    public String twitterCustomerSecretKey;

    @Element(required = false, name = "epg_program_category_icon_base_url")
    public String categoryIconBaseUrl;

    @Element(required = false, name = "genre_icon_base_url")
    public String genreIconBaseUrl;

    @Element(required = false, name = "lock_thumbnail_url")
    public String lock_thumbnail_url;

    @Element(required = false, name = "hide_login_subscriber_id")
    public String hideSubscriberId;

    @Element(required = false, name = "rating_icon_template_url")
    public String rating_icon_template_url;

    @Element(required = false, name = "epg_sqlite_url")
    public String dbUrl;

    @Element(required = false, name = "language_source")
    public String localizationUrl;

    /**
     * True only for the exact string "1"; null, "0", "true" or "1 " with a space all give false.
     */
    public boolean hideSubscriberId() {
        return "1".equals(hideSubscriberId);
    }

    /**
     * Languages and bitrates arrive as list elements whose entries are the Language and Bitrate
     * classes.
     */
    @ElementList(name = "languages", required = false, type = Language.class)
    public LanguageList languages;

    @ElementList(name = "bitrates", required = false, type = Bitrate.class)
    public BitrateList bitrates;

    @Element(name = "application_branding", required = false)
    public ApplicationBranding appBranding;



    /**
     * Static, so every parse that sets it replaces the value seen through all IdentifyResponse
     * instances and through the class itself.
     */
    @Element(name = "modules", required = false)
    public static Modules modules;

    /**
     * Entries are parsed as the variable class into a VariablesList.
     */
    @ElementList(name = "variables", required = false, type = variable.class)
    public VariablesList variables;



    /**
     * Static as well; the same sharing applies to services.
     */
    @Element(name = "services", required = false)
    public static Services services;

    /**
     * Package-private no-argument constructor, leaving every field at its default.
     */
    IdentifyResponse() {}

    /**
     * Removes every occurrence of client_api.php/ from the URL with String.replace, e.g.
     * a/client_api.php/epg.db becomes a/epg.db; a URL without that text is kept unchanged.
     */
    IdentifyResponse(@Element(name = "epg_sqlite_url")String dbUrl) {
        String fixup = "client_api.php/";
        this.dbUrl = dbUrl.replace(fixup, "");
    }
}
