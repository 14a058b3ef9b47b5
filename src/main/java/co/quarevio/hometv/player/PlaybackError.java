/*
 * Maps MediaPlayer error codes to fixed English descriptions.
 */
package co.quarevio.hometv.player;

import android.media.MediaPlayer;

public class PlaybackError {

    /**
     * @return the description of the code, or null when the code is not a known MediaPlayer error
     */
    public static ErrorDescription getDescription(int errorCode) {
        // Example: MEDIA_ERROR_TIMED_OUT gives "Operation timed out", while MEDIA_ERROR_UNKNOWN or
        // any other code gives null, so callers must check the result.
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return new ErrorDescription("File or network operation failed");
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return new ErrorDescription("Stream does not conform to its coding standard");
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return new ErrorDescription("Stream format is not supported");
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return new ErrorDescription("Operation timed out");
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                return new ErrorDescription("System error");
            default:
                return null;
        }
    }
}
