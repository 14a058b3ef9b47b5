/*
 * Lists the map keys that the map-based IdentifyRequest constructor reads, so code building that
 * map can use these constants instead of repeating literal strings.
 */
package co.quarevio.hometv.rest.xml;

public class IdentifyRequestBodyElementsNames {
    public static final String APPLICATION_PUBLICATION_ID = "appPubId";
    public static final String TIMEZONE = "timezone";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String DEVICE_OS = "os";
    public static final String DEVICE_OS_VERSION = "osVer";
    public static final String API_VERSION = "apiVer";
    public static final String APPLICATION_VERSION = "appVer";
    /**
     * Upper case, unlike the neighbouring keys; the lookup is exact, so a map keyed "uuid" would
     * leave the uuid unset.
     */
    public static final String UUID = "UUID";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    public static final String SCREEN_DPI_X = "screenDpiX";
    public static final String SCREEN_DPI_Y = "screenDpiY";
    /**
     * Also mixed case; it must match exactly for hardware decoding to be copied.
     */
    public static final String HARDWARE_DECODING = "HWDecoding";
    public static final String DEVICE_STORAGE_CAPACITY = "deviceStorageCapacity";
    public static final String DEVICE_STORAGE_FREE = "deviceStorageFree";
    public static final String DEVICE_MEMORY_CAPACITY = "deviceMemoryCapacity";
    public static final String DEVICE_MEMORY_FREE = "deviceMemoryFree";
    public static final String PUSH_NOTIFICATIONS_TOKEN = "pushNotificationToken";

}
