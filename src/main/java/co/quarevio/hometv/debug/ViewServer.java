/*
 * Keeps one instance for the process, which records each activity's window by its decor view with
 * the title, and which window has focus.
 */
package co.quarevio.hometv.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewServer {
    private static ViewServer sServer;

    /**
     * Weak keys let a decor view be collected once nothing else holds it, which drops its entry.
     */
    private final Map<View, String> mWindows = new WeakHashMap<View, String>();
    private View mFocusedWindow;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context is not
     * used.
     */
    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        mWindows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
    }

    public void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity.getWindow().getDecorView();
    }
}
