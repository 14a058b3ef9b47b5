/*
 * Reports total, free and used space in whole megabytes, for either external storage or the system
 * root partition, taking a fresh StatFs snapshot on each call.
 */
package co.quarevio.hometv.client;

import android.os.Environment;
import android.os.StatFs;

public class DeviceStorage {

    private static final long MEGA_BYTE = 1024 * 1024;
    
    public static int totalSpace(boolean external) {
        StatFs stats = getStats(external);
        // Block counts and sizes are widened to long before multiplying so that volumes over 2 GB
        // don't overflow int; for example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
        // which becomes 3906 MB.
        long total = (long) stats.getBlockCount() * (long) stats.getBlockSize();
        return (int) (total / MEGA_BYTE);
    }

    public static int freeSpace(boolean external) {
        StatFs stats = getStats(external);
        long total = (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
        return (int) (total / MEGA_BYTE);
    }
    
    public static int busySpace(boolean external) {
        StatFs stats = getStats(external);
        long total = ( (long) stats.getBlockCount() * (long) stats.getBlockSize() ) -
                ( (long) stats.getAvailableBlocks() * (long) stats.getBlockSize() );            
        return (int) (total / MEGA_BYTE);
    }
    
    private static StatFs getStats( boolean external ) {
        final String path = (external) ? Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();
        return new StatFs( path );
    }
}
