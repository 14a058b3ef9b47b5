/*
 * Reports free and maximum JVM heap in whole megabytes, truncated by integer division; the total
 * uses maxMemory, the heap ceiling, rather than the current heap size.
 */
package co.quarevio.hometv.client;

public class Memory {
    
    private static final long MEGA_BYTE = 1024 * 1024;
    private static Runtime mRuntimeInfo = null;
    
    private static Runtime getInfo() {
        if(mRuntimeInfo != null) return mRuntimeInfo;
        mRuntimeInfo = Runtime.getRuntime();
        return mRuntimeInfo;
    }

    public static long getFreeSize() {
        return getInfo().freeMemory() / MEGA_BYTE;
    }
    
    public static long getTotalSize() {
        return getInfo().maxMemory() / MEGA_BYTE;
    }
}
