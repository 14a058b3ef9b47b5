/*
 * Maps the login response: subscriber id and names, tokens, parental and rating settings, a
 * mobile-data flag with its read-only marker, per-service values, branding and DRM data. The id,
 * first_name, last_name and use_mobile_networks elements are required; the rest are optional.
 * MobileDataBlock turns its text and attribute into booleans at construction, and hidePrograms
 * derives a flag from parental_control_mode.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

    @Root(name = "response", strict=false)
    public class LoginResponse {



    @Element
    public long id;
    @Element(name = "session_token", required = false)
    public String sessionToken;
    @Element(name = "secure_streaming_token", required=false)
    public String streamingToken;
    @Element(name = "first_name")
    public String firstName;
    @Element(name = "last_name")
    public String lastName;

    @Element(required = false)
    public String pin;

    @Element(required = false)
    public String rating;

    @Element(required = false)
    public String email;

    @Element(name = "rating_type", required = false)
    public String ratingType;

    @Element(name = "parental_control_mode", required = false)
    public String parentalControl;

    /**
     * Holds an element whose text is the value and whose read-only attribute marks it locked. The
     * raw strings are taken through the constructor and converted once, so later changes to val or
     * readOnly do not update the booleans.
     */
    public static class MobileDataBlock {
        @Text
        String val;

        @Attribute(name = "read-only")
        String readOnly;

        public boolean value;
        public boolean isReadOnly;

        /**
         * Only the exact string "1" maps to true; "0", "true", an empty string and null all map to
         * false.
         */
        boolean booleanFromString(String str) {
            return "1".equals(str) ? true : false;
        }

        /**
         * Both constructor parameters are required, so parsing needs the element text and its
         * read-only attribute present; e.g. text 1 with read-only 0 gives value true and
         * isReadOnly false.
         */
        MobileDataBlock(@Text String val, @Attribute(name = "read-only") String readOnly) {
            this.value = booleanFromString(val);
            this.isReadOnly = booleanFromString(readOnly);
        }
    }

    @Element(name = "use_mobile_networks")
    public MobileDataBlock use3g;

    /**
     * Every service entry is an optional string, so a missing service leaves its field null.
     */
    @Root(strict=false)
    public static class LoginServices {

        @Element(required=false,name = "client_api")
        public String clientApi;

        @Element(required=false,name = "geo_lock")
        public String geoLock;

        @Element(required=false,name = "playlist")
        public String playlist;

        @Element(required=false,name = "webcast")
        public String webcast;

        @Element(required=false,name = "epg")
        public String epg;

        @Element(required=false,name = "catchup_tv")
        public String catchupTV;

        @Element(required=false,name = "vod")
        public String vod;

        @Element(required=false,name = "vod_catalog")
        public String vodCatalog;

        @Element(required=false,name = "self_care_portal")
        public String selfCarePortal;

        @Element(required=false,name = "localization")
        public String localization;

        @Element(required=false,name = "watch_folder")
        public String watchFolder;

        @Element(required=false,name = "notifications")
        public String notifications;

        @Element(required=false,name = "push_notifications")
        public String pushNotifications;

        @Element(required=false,name = "cms")
        public String cms;

        @Element(required=false,name = "dailymotion_sync")
        public String dailymotionSync;

        @Element(required=false,name = "youtube_sync")
        public String youtube_sync;

        @Element(required=false,name = "secure_streaming")
        public String secureStreaming;

        @Element(required=false,name = "statistics")
        public String statistics;

        @Element(required=false,name = "affiliates")
        public String affiliates;

        @Element(required=false,name = "subscribers")
        public String subscribers;

        @Element(required=false,name = "advertisement")
        public String adds;

        @Element(required=false,name = "parental_control")
        public String parentalControll;

        @Element(required=false,name = "linear_channel")
        public String linearChannel;

    };

    @Element(required=false,name = "services")
    public LoginServices services;

    @Element(required=false,name = "application_branding")
    public ApplicationBranding appBranding;

    @Element(required=false,name = "drm")
    public Drm drm;

    /**
     * True when parental_control_mode equals hide in any case, e.g. "Hide" or "HIDE"; the isEmpty
     * check runs first, so null or empty returns false before toLowerCase is called.
     */
    public boolean hidePrograms() {
        return !TextUtils.isEmpty(parentalControl) && "hide".equals(parentalControl.toLowerCase());
    }

    }
