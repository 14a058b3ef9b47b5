/*
 * Snapshots device identity and OS version at construction by reading named system properties
 * through Utilities, plus the kernel version. The values go into two inner holder objects,
 * ProductInfo and VersionInfo, which are exposed as public fields and offer read-only getters.
 */
package co.quarevio.hometv.client;

import co.quarevio.hometv.utilities.Utilities;

public class DeviceInfo {

    /**
     * These are keys of Android system properties read by the constructor; the ro. prefix marks
     * read-only build properties.
     */
    private final String PRODUCT_NAME         = "ro.product.name";
    private final String PRODUCT_MODEL        = "ro.product.model";
    private final String PRODUCT_MANUFACTURER = "ro.product.manufacturer";
    private final String PRODUCT_PLATFORM     = "ro.board.platform";
    private final String PRODUCT_BOARD        = "ro.product.board";
    
    private final String VERSION_SDK          = "ro.build.version.sdk";
    private final String VERSION_CODENAME     = "ro.build.version.codename";
    private final String VERSION_RELEASE      = "ro.build.version.release";
        
    public ProductInfo product;
    public VersionInfo version;
    
    
    /**
     * Each getSystemProperty call runs now, so a DeviceInfo reflects the properties at the moment
     * it was built; ClientProperties.getDeviceInfo creates a new one on every call.
     */
    public DeviceInfo() {
        product = new ProductInfo();
        product.board        = Utilities.getSystemProperty(PRODUCT_NAME);
        product.manufacturer = Utilities.getSystemProperty(PRODUCT_MANUFACTURER);
        product.model        = Utilities.getSystemProperty(PRODUCT_MODEL);
        product.board        = Utilities.getSystemProperty(PRODUCT_BOARD);
        product.name         = Utilities.getSystemProperty(PRODUCT_NAME);
        product.platform     = Utilities.getSystemProperty(PRODUCT_PLATFORM);
        
        version = new VersionInfo();
        version.SDK = Utilities.getSystemProperty(VERSION_SDK);
        version.codename = Utilities.getSystemProperty(VERSION_CODENAME);
        version.release = Utilities.getSystemProperty(VERSION_RELEASE);
        // The kernel version comes from a separate Utilities helper rather than from a system
        // property key.
        version.kernel = Utilities.getKernelVersion();
    }
    
    /**
     * This is an inner (non-static) class, so each instance is tied to its enclosing DeviceInfo.
     * The outer constructor sets its private fields directly, which Java permits between inner and
     * outer classes.
     */
    public class ProductInfo {
        private String model, name, manufacturer, platform, board;

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getPlatform() {
            return platform;
        }

        public String getBoard() {
            return board;
        }
    }
    
    public class VersionInfo {
        private String SDK, codename, release, kernel;

        public String getSDK() {
            return SDK;
        }

        public String getCodename() {
            return codename;
        }

        public String getRelease() {
            return release;
        }

        public String getKernel() {
            return kernel;
        }
    }
}
