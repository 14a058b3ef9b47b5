/*
 * Maps a player class name to a configuration holding the class and a short signature string;
 * forType matches against the fully qualified name from getName and falls back to the first
 * constant.
 */
package co.quarevio.hometv.client;

import android.media.MediaPlayer;

public enum MediaPlayerConf {
    
    NATIVE_ANDROID( MediaPlayer.class, "native_android" );
    public final Class<?> proto;
    public final String className;
    public final String signature;
    
    public static MediaPlayerConf forType(String type) {
        for( MediaPlayerConf conf : values() ) {
            if(conf.className.equals(type)) {
                return conf;
            }
        }
        return values()[0];
    }
    
    MediaPlayerConf(Class<?> proto, String sign) {
        this.proto = proto;
        this.className = proto.getName();
        this.signature = sign;
    }
}
