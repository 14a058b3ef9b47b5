/*
 * Carries the device identification request, each field written as an element under a request
 * root. Only application_publication_id and uuid are declared required; every other element is
 * optional. The class has no setters, so values arrive through one of two constructors: one sets
 * just the two required values, the other copies device details from a map keyed by the strings in
 * IdentifyRequestBodyElementsNames.
 */
package co.quarevio.hometv.rest.xml;

import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict=false)
public class IdentifyRequest {

    @Element(required = false, name = "session_id")
    private String sessionId;

    @Element(required = false, name = "application_branding")
    private String appBranding;

    @Element(required = false, name = "login_required")
    private String loginRequired;

    @Element(required = false, name = "services")
    private String services;

    @Element(required = false, name = "default_language")
    private String defaultLanguage;

    @Element(required = false, name = "currency")
    private String currency;

    @Element(required = false, name = "app_framework")
    private String appFrawemork;

    @Element(required = false, name = "app_framework_version")
    private String appFrawemorkVersion;

    @Element(required = false, name = "app_plaform")
    private String appPlatform;

    @Element(required = false, name = "app_plaform_version")
    private String appPlatformVersion;

    @Element(required = false, name = "jwt_connect_enabled")
    private String jwtConnectEnabled;

    @Element(required = false, name = "auto_login")
    private String autoLogin;

    @Element(required = false, name = "error_reporting_level")
    private String errorReportingLevel;

    @Element(required = false, name = "diagnostics")
    private String diagnostics;

    @Element(required = false, name = "facebook_app_id")
    private String facebookAppId;

    @Element(required = false, name = "facebook_connect_enabled")
    private String facebookConnectEnabled;

    @Element(required = false, name = "hide_login_subscriber_id")
    private String hideLoginSubscriberId;

    @Element(required = false, name = "fairplay_cert")
    private String fairplayCertificate;

    @Element(required = false, name = "application_id")
    private String appId;

    /**
     * One of the two required elements; both constructors assign it, but the map constructor
     * copies whatever the map holds, null included.
     */
    @Element(name = "application_publication_id")
    private String applicationPublicationId;

    @Element(name = "uuid")
    private String UUID;

    /**
     * From here down, every field is filled by the map constructor, as are the publication id and
     * uuid above.
     */
    @Element(name = "timezone", required = false)
    private String timezone;

    @Element(name = "device_model_string_id", required = false)
    private String deviceModelStringId;

    @Element(name = "os", required = false)
    private String deviceOs;

    @Element(name = "os_version", required = false)
    private String deviceOsVersion;

    @Element(name = "api_version", required = false)
    private String apiVersion;

    @Element(name = "application_version", required = false)
    private String appVersion;

    /**
     * Screen, storage and memory figures are kept as strings and copied unchanged, so units and
     * number format are whatever the map supplier used.
     */
    @Element(name = "screen_width", required = false)
    private String screenWidth;

    @Element(name = "screen_height", required = false)
    private String screenHeight;

    @Element(name = "screen_dpi_x", required = false)
    private String screenDpiX;

    @Element(name = "screen_dpi_y", required = false)
    private String screenDpiY;

    /**
     * Hardware decoding is a free string too; no flag conversion happens here.
     */
    @Element(name = "hardware_decoding", required = false)
    private String hardwareDecoding;

    @Element(name = "device_storage_capacity", required = false)
    private String deviceStorageCapacity;

    @Element(name = "device_storage_free", required = false)
    private String deviceStorageFree;

    @Element(name = "device_memory_capacity", required = false)
    private String deviceMemoryCapacity;

    @Element(name = "device_memory_free", required = false)
    private String deviceMemoryFree;

    /**
     * Copied from the pushNotificationToken key, which is singular, unlike the field name.
     */
    @Element(name = "push_notification_token", required = false)
    private String pushNotificationsToken;

    /**
     * Sets only the two required elements, leaving every other field null.
     */
    public IdentifyRequest(String appPublicationId, String uuid) {
        this.applicationPublicationId = appPublicationId;
        this.UUID = uuid;
    }

    /**
     * A null or empty map returns at once, so even the required publication id and uuid stay null;
     * otherwise each key absent from the map leaves its field null.
     */
    public IdentifyRequest(LinkedHashMap<String,String> map) {
        if (map == null || map.size() == 0) {
            return;
        }

        // Lookups are exact and case sensitive: the uuid comes from "UUID" and hardware decoding
        // from "HWDecoding", which differ from the element names written out.
        applicationPublicationId = map.get("appPubId");
        timezone = map.get("timezone");
        deviceModelStringId = map.get("deviceModel");
        deviceOs = map.get("os");
        deviceOsVersion = map.get("osVer");
        apiVersion = map.get("apiVer");
        appVersion = map.get("appVer");
        UUID = map.get("UUID");
        screenWidth = map.get("screenWidth");
        screenHeight = map.get("screenHeight");
        screenDpiX = map.get("screenDpiX");
        screenDpiY = map.get("screenDpiY");
        hardwareDecoding = map.get("HWDecoding");
        deviceStorageCapacity = map.get("deviceStorageCapacity");
        deviceStorageFree = map.get("deviceStorageFree");
        deviceMemoryCapacity = map.get("deviceMemoryCapacity");
        deviceMemoryFree = map.get("deviceMemoryFree");
        pushNotificationsToken = map.get("pushNotificationToken");
    }

}
