/*
 * Answers DRM provisioning and license key requests by posting them over HTTP with ExoPlayer's
 * Util.executePost and handing the response bytes back to the DRM session. The constructor fixes a
 * fallback license URL: the caller's URL when it is non-empty, otherwise the built-in default. Key
 * requests go to the URL the request supplies and fall back to the stored one when that is empty.
 * Provisioning uses the request's own default URL, appends the signed data as a query parameter
 * and posts no body.
 */
package co.quarevio.hometv.activity;

import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

import java.util.UUID;

/**
 * Executes provisioning and key requests for Mediadrm.
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

    private static final String TAG = "WidevinMediaDrmCallback";
    private static final String WIDEVINE_GTS_DEFAULT_BASE_URI = "https://drm-proxy.example/client_api.php/drm/widevine";
    private String defaultUri;

    public WidevineMediaDrmCallback(final String defaultUrl) {
        if (defaultUrl != null && !defaultUrl.isEmpty()) {
            defaultUri = defaultUrl;
        } else {
            defaultUri = WIDEVINE_GTS_DEFAULT_BASE_URI;
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        Log.e(TAG, "executeProvisionRequest uuid:" + uuid + " ProvisionRequest:" + request);
        String url = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return Util.executePost(url, null, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        Log.e(TAG, "executeKeyRequest uuid:" + uuid + " KeyRequest:" + request);
        Log.e(TAG, "SDK VERSION CODE:" + Build.VERSION.SDK_INT );
        String url = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            url = defaultUri;
        }
        Log.e(TAG, "executeKeyRequest url:" + url);

        // The request accessors are read only on API 18 and later. On older versions the method
        // returns null without posting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return Util.executePost(url, request.getData(), null);
        }

        return null;
    }
}
