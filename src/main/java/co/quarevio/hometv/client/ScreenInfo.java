/*
 * Captures a display's metrics once at construction and derives from them the pixel size, the
 * density-independent size, the physical diagonal in inches and a density bucket. All values are
 * fixed after construction; the getters and the string forms only read them.
 */
package co.quarevio.hometv.client;

import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenInfo {
    
    private DisplayMetrics dm = new DisplayMetrics();
    private int width, height, widthDP, heightDP, dpi;
    private float densityFactor;
    private Density density;
    private double diag;
    
    public ScreenInfo(Display display) {
        // The fields below all derive from dm, and calculateDiagonal needs width, height and dpi
        // set first, so this order must hold.
        display.getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;
        dpi = dm.densityDpi;
        densityFactor = dm.density;
        
        diag    = calculateDiagonal();
        density = Density.fromInt(dpi);
        
        // Converts pixels to dp by dividing by the density factor; for example, 1920 px at factor
        // 1.5 gives 1280 dp.
        widthDP = Math.round(width / densityFactor);
        heightDP = Math.round(height / densityFactor);
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidthDP() {
        return widthDP;
    }
    
    public int getHeightDP() {
        return heightDP;
    }
    
    public int getDPI() {
        return dpi;
    }
    
    public float getDensityFactor() {
        return densityFactor;
    }
    
    public Density getDensity() {
        return density;
    }
    
    public double getDiagonalLength() {
        return diag;
    }
    
    public String getResolution() {
        return width + "x" + height;
    }
    
    public String getSize() {
        // Adds two apostrophes as an inch mark, giving, for example, "13.8''".
        return diag + "''";
    }
    
    @Override
    public String toString() {
        return getResolution() + ", " + getSize() + " [" + getDensity().asString() + "]";
    }
    
    private double calculateDiagonal() {
        // The diagonal in pixels divided by dots per inch gives inches, rounded to one decimal by
        // scaling by 10. For example, 1920x1080 at 160 dpi gives sqrt(4852800) ≈ 2202.9 px, or
        // 13.77 in, stored as 13.8.
        return Math.round(Math.sqrt(height * height + width * width) / dpi * 10) / 10d;
    }

    public static enum Density {
        DENSITY_LOW( 120 ),
        DENSITY_MEDIUM( 160 ),
        DENSITY_TV( 213 ),
        DENSITY_HIGH( 240 ),
        DENSITY_XHIGH( 320 ),
        DENSITY_XXHIGH( 480 );
            
        private final int val;
        
        public int toInt() {
            return this.val;
        }
        
        public String asString() {
            // Takes the text after the first underscore; for example, DENSITY_XHIGH gives "xhigh"
            // and DENSITY_TV gives "tv".
            return this.name().split("_")[1].toLowerCase();
        }
        
        /**
         * Only exact dpi matches pick a bucket; any other value, such as 280 or 400, falls back to
         * DENSITY_MEDIUM with no nearest-match rounding.
         */
        public static Density fromInt(int density) {
                        
            if(density == DENSITY_LOW.toInt()) 
                return DENSITY_LOW;
            
            if(density == DENSITY_MEDIUM.toInt())
                return DENSITY_MEDIUM;
            
            if(density == DENSITY_TV.toInt())
                return DENSITY_TV;
            
            if(density == DENSITY_HIGH.toInt())
                return DENSITY_HIGH;
            
            if(density == DENSITY_XHIGH.toInt())
                return DENSITY_XHIGH;
            
            if(density == DENSITY_XXHIGH.toInt())
                return DENSITY_XXHIGH;
            
            return DENSITY_MEDIUM; //fall-back
        }
        
        Density( int value ) {
            this.val = value;
        }
        
        
    }
    
}
