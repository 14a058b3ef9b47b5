// Stands in for this app's modified koush UrlImageViewHelper: loads an image from a URL off the main
// thread, sets it on an ImageView on the main thread, keeps a memory cache, returns a PictureTask.
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public final class UrlImageViewHelper {
    private static final long DEFAULT_CACHE_DURATION = 3 * 24 * 60 * 60 * 1000L;

    // url -> the download in progress; a download whose entry is removed delivers to nobody
    private static Hashtable<String, Loader> mPendingDownloads = new Hashtable<String, Loader>();
    private static boolean mUseExpiration = true;

    private static final LruCache<String, Cached> mCache =
            new LruCache<String, Cached>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
        @Override
        protected int sizeOf(String url, Cached cached) {
            return cached.bitmap.getByteCount() / 1024 + 1;
        }
    };

    private UrlImageViewHelper() {
    }

    public static void useHTTPExpirationHeader(boolean use) {
        mUseExpiration = use;
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url) {
        return setUrlDrawable(imageView, url, null, DEFAULT_CACHE_DURATION, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, UrlImageViewCallback callback) {
        return setUrlDrawable(imageView, url, null, DEFAULT_CACHE_DURATION, callback);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, int defaultResource, long cacheDurationMs) {
        Drawable d = defaultResource == 0 ? null : imageView.getResources().getDrawable(defaultResource);
        return setUrlDrawable(imageView, url, d, cacheDurationMs, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable, long cacheDurationMs) {
        return setUrlDrawable(imageView, url, defaultDrawable, cacheDurationMs, null);
    }

    public static PictureTask setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable,
                                             long cacheDurationMs, UrlImageViewCallback callback) {
        PictureTask task = new PictureTask();
        task.targetUrl = url;
        forget(imageView, url);
        Bitmap cached = fromCache(url, cacheDurationMs);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (callback != null) {
                callback.onLoaded(imageView, cached, url, true);
            }
            return task;
        }
        imageView.setImageDrawable(defaultDrawable);
        if (url != null) {
            task.asyncOperation = load(url, imageView, callback);
        }
        return task;
    }

    public static void loadUrlDrawable(Context context, String url) {
        loadUrlDrawable(context, url, DEFAULT_CACHE_DURATION);
    }

    public static void loadUrlDrawable(Context context, String url, long cacheDurationMs) {
        if (url != null && fromCache(url, cacheDurationMs) == null) {
            load(url, null, null);
        }
    }

    public static void loadUrlDrawable(Context context, String url, UrlImageViewCallback callback) {
        Bitmap cached = fromCache(url, DEFAULT_CACHE_DURATION);
        if (cached != null) {
            callback.onLoaded(null, cached, url, true);
        } else if (url != null) {
            load(url, null, callback);
        }
    }

    // a view shows the last url set on it: downloads of other urls no longer deliver to it
    private static void forget(ImageView imageView, String url) {
        for (Loader loader : mPendingDownloads.values()) {
            if (!loader.url.equals(url)) {
                for (int i = loader.views.size() - 1; i >= 0; i--) {
                    if (loader.views.get(i) == imageView) {
                        loader.views.remove(i);
                        loader.callbacks.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Only this in-memory cache is checked, unlike the library, which also keeps each download as
     * a file in the app's cache directory and judges cacheDurationMs by that file's age, so a
     * bitmap there survives a restart.
     */
    private static Bitmap fromCache(String url, long cacheDurationMs) {
        Cached cached = url == null ? null : mCache.get(url);
        if (cached == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        boolean fresh = mUseExpiration && cached.expires > 0 ? now < cached.expires : now - cached.loaded < cacheDurationMs;
        return fresh ? cached.bitmap : null;
    }

    private static Loader load(String url, ImageView imageView, UrlImageViewCallback callback) {
        Loader loader = mPendingDownloads.get(url);
        if (loader == null) {
            loader = new Loader(url);
            mPendingDownloads.put(url, loader);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        loader.views.add(imageView);
        loader.callbacks.add(callback);
        return loader;
    }

    private static final class Cached {
        final Bitmap bitmap;
        final long loaded = System.currentTimeMillis();
        final long expires;

        Cached(Bitmap bitmap, long expires) {
            this.bitmap = bitmap;
            this.expires = expires;
        }
    }

    private static final class Loader extends AsyncTask<Void, Void, Bitmap> {
        final String url;
        final ArrayList<ImageView> views = new ArrayList<ImageView>();
        final ArrayList<UrlImageViewCallback> callbacks = new ArrayList<UrlImageViewCallback>();
        long expires;

        Loader(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    expires = connection.getExpiration();
                    // Decodes the image at full size, whereas the library samples large images
                    // down toward the screen's size before decoding them.
                    return BitmapFactory.decodeStream(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w("UrlImageViewHelper", "cannot load " + url + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mCache.put(url, new Cached(bitmap, expires));
            }
            if (mPendingDownloads.get(url) != this) {
                return;
            }
            mPendingDownloads.remove(url);
            for (int i = 0; i < views.size(); i++) {
                ImageView view = views.get(i);
                if (view != null && bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                if (callbacks.get(i) != null) {
                    callbacks.get(i).onLoaded(view, bitmap, url, false);
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (mPendingDownloads.get(url) == this) {
                mPendingDownloads.remove(url);
            }
        }
    }
}
