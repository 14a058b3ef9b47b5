package co.quarevio.hometv.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serves the view hierarchies of the registered activity windows on a local port, for the hierarchy viewer,
 * in debuggable builds.
 * Commands (one line a connection): LIST, GET_FOCUS and DUMP window-hash.
 */
public class ViewServer implements Runnable {
    private static final String TAG = "ViewServer";
    private static final int PORT = 4939;
    private static ViewServer sServer;

    private final Map<View, String> mWindows = new WeakHashMap<View, String>();
    private View mFocusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer();
            // release builds keep their windows to themselves
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Thread thread = new Thread(sServer, TAG);
                thread.setDaemon(true);
                thread.start();
            }
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        synchronized (mWindows) {
            mWindows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
        }
    }

    public void setFocusedWindow(Activity activity) {
        synchronized (mWindows) {
            mFocusedWindow = activity.getWindow().getDecorView();
        }
    }

    @Override
    public void run() {
        try {
            ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
            while (true) {
                Socket client = server.accept();
                try {
                    answer(client);
                } catch (IOException e) {
                    Log.w(TAG, "Request failed", e);
                } finally {
                    client.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "View server stopped", e);
        }
    }

    private void answer(Socket client) throws IOException {
        String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
        if (request == null)
            return;
        String[] command = request.trim().split(" ", 2);
        StringBuilder out = new StringBuilder();
        synchronized (mWindows) {
            if ("LIST".equalsIgnoreCase(command[0])) {
                for (Map.Entry<View, String> window : mWindows.entrySet())
                    out.append(hash(window.getKey())).append(' ').append(window.getValue()).append('\n');
                out.append("DONE.\n");
            } else if ("GET_FOCUS".equalsIgnoreCase(command[0])) {
                if (mFocusedWindow != null)
                    out.append(hash(mFocusedWindow)).append(' ').append(mWindows.get(mFocusedWindow)).append('\n');
            } else if ("DUMP".equalsIgnoreCase(command[0]) && command.length > 1) {
                for (View window : mWindows.keySet())
                    if (hash(window).equals(command[1].trim()))
                        dump(window, 0, out);
                out.append("DONE.\n");
            }
        }
        Writer writer = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
        writer.write(out.toString());
        writer.flush();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++)
            out.append(' ');
        out.append(view.getClass().getName()).append('@').append(hash(view));
        property(out, "mLeft", view.getLeft());
        property(out, "mTop", view.getTop());
        property(out, "getWidth()", view.getWidth());
        property(out, "getHeight()", view.getHeight());
        property(out, "getVisibility()", view.getVisibility());
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                dump(group.getChildAt(i), depth + 1, out);
        }
    }

    // name=length,value as the hierarchy viewer reads it
    private static void property(StringBuilder out, String name, int value) {
        String text = String.valueOf(value);
        out.append(' ').append(name).append('=').append(text.length()).append(',').append(text);
    }

    private static String hash(View view) {
        return Integer.toHexString(System.identityHashCode(view));
    }
}
