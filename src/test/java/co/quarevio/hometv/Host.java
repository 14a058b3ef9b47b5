package co.quarevio.hometv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.standin.StandInServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the part of Android for the app under Robolectric: starts the stand-in server named by the
 * flavour settings, launches activities the way the launcher and the app ask for them, runs the main
 * looper in step with real time, and reads the visible screen.
 */
public class Host {
    static {
        // on a phone Retrofit and OkHttp see the Dalvik VM and deliver callbacks on the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Started while the host is built, before the constructor body runs, on the port that port()
     * reads.
     */
    public final StandInServer server = StandInServer.start(port());
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public final List<String> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final boolean print;

    public Host(boolean print) {
        this.print = print;
        // each run is a new process of the app: no service of an earlier run is running, no database open,
        // and nothing kept in memory from it
        Application app = RuntimeEnvironment.getApplication();
        setStatic(App.class, "sStorage", null);
        setStatic(App.class, "sFlavorSettings", null);
        setStatic(App.class, "sTracker", null);
        setStatic(co.quarevio.hometv.service.ServiceManager.class, "sContext", app);
        setStatic(co.quarevio.hometv.service.ServiceManager.class, "sServices", new HashMap<>());
        setStatic(co.quarevio.hometv.epg.EPGDatabaseHelper.class, "instance", null);
        setStatic(co.quarevio.xliff.LocalizationManager.class, "sTranslations", app.getFileStreamPath("translations.xlf"));
        setStatic(co.quarevio.notifications.PushNotifications.class, "self", null);
        setStatic(co.quarevio.notifications.PushNotifications.class, "retryCounter", 0);
        App.browsableIntent = null;
        AppData.sessionId = null;
        AppData.user_active_devices = null;
        VODData.categories = new ArrayList<>();
        VODData.purchasedContents = null;
        VODData.ratedContents = null;
        co.quarevio.hometv.epg.FiltersHelper.searchTerm = "";
        String base = App.getFlavorSetting("client_api_base_url");
        // Skipped when the base URL already names the port. With -Dstandin.port=9090, a setting
        // containing ":8080/api/" becomes ":9090/api/". The scheme's "://" never matches ":\d+/".
        if (!base.contains(":" + port() + "/")) {
            // -Dstandin.port moves the whole run to another port, so that runs can go side by side
            for (String key : new String[] {"client_api_base_url", "jwtLoginBaseUrl", "cgtLoginBaseUrl",
                    "weather_feed_url"}) {
                setFlavor(key, App.getFlavorSetting(key).replaceFirst(":\\d+/", ":" + port() + "/"));
            }
        }
    }

    /**
     * Throws rather than skipping when a field is renamed, so a reset cannot silently stop
     * happening.
     */
    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The path is relative, so tests must run from the module directory. -Dstandin.port wins when
     * it is set and is an integer. Otherwise the port of client_api_base_url is used, which is -1
     * when that URL names none.
     */
    static int port() {
        try (FileInputStream in = new FileInputStream("src/main/assets/flavor.properties")) {
            Properties settings = new Properties();
            settings.load(in);
            return Integer.getInteger("standin.port",
                    new URL(settings.getProperty("client_api_base_url")).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes a setting of the build flavour for this run, as editing flavor.properties would. */
    public static void setFlavor(String key, String value) {
        // The result is unused. The call comes first because the constructor sets sFlavorSettings
        // to null and the lines below dereference it.
        App.getFlavorSetting(key);
        try {
            Field field = App.class.getDeclaredField("sFlavorSettings");
            field.setAccessible(true);
            ((Properties) field.get(null)).setProperty(key, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from the launcher, with the activity that the manifest names for it. */
    public Host launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The intent with the activity that the manifest's intent filters choose for it, as Android resolves it. */
    public static Intent resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The first matching activity wins; with no match, get(0) throws.
        ActivityInfo activity = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        return intent.setClassName(activity.packageName, activity.name);
    }

    /** Hands a broadcast to the receivers that the manifest declares for it, as Android does. */
    public static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Each delivery builds a new receiver instance; with no matching receiver nothing happens.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app unless this host did, and logs in on its login screen as a user would; returns home. */
    public Activity login(String user, String password, String subscriberId) {
        // A host that already started an activity, for instance from a link, is not launched
        // again.
        if (controllers.isEmpty()) {
            launch();
        }
        // This is null after 20 s without the login screen, and the lookups below then throw.
        LoginActivity login = runUntil(LoginActivity.class, 20000);
        // Waits up to 200 × 50 ms for a session id; after that the form is filled regardless.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            run(50);
        }
        ((android.widget.EditText) login.findViewById(R.id.username)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
        ((android.widget.EditText) login.findViewById(R.id.subscriber_id)).setText(subscriberId);
        login.findViewById(R.id.btn_login).performClick();
        // Null when home is not in front within 20 s.
        return runUntil(App.getHomeActivityClass(), 20000);
    }

    /** Starts an activity from an intent, pausing the one in front. */
    public Host start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity front = current();
        // Only the last controller is paused, and not when it is already destroyed, for instance
        // after finishing in onCreate.
        if (front != null && !front.isFinishing() && !controllers.get(controllers.size() - 1).get().isDestroyed()) {
            controllers.get(controllers.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        // an activity that finishes in onCreate goes straight to onDestroy, without being shown, as on Android
        if (controller.create().get().isFinishing()) {
            controller.destroy();
        } else {
            // visible() attaches the window; screen() skips views that are not shown.
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        return this;
    }

    /** Starts a service the app asked for, as Android would: created unless it runs, then handed the intent. */
    private void startService(Intent intent) {
        // One controller per service class, kept until a stop for it is taken.
        ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(intent.getComponent().getClassName(), service);
        }
        // Every start command gets flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * The topmost activity that is neither finishing nor destroyed; null when there is none.
     */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the app for up to millis, or until an activity of the given class is in front. */
    public <T extends Activity> T runUntil(Class<T> front, long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // the looper's clock keeps up with real time: what falls due meanwhile runs one task at a time, and after
            // each one the host does what the app asked for in it, so that starts and stops go in the order asked
            long due = SystemClock.uptimeMillis() + Math.max(1, now - last);
            last = now;
            // Asks are drained before the first task and after each one, until no task is due. For
            // example, 30 ms of real time since the last pass runs everything due by uptime + 30.
            // With no real time passed, the clock still moves 1 ms.
            do {
                while (takeAsked()) {
                }
            } while (runDueTask(looper, due));
            // Every task due by then has run, so this mostly brings the clock up to due.
            if (due > SystemClock.uptimeMillis()) {
                looper.idleFor(Duration.ofMillis(due - SystemClock.uptimeMillis()));
            }
            // finish() alone leaves a controller-driven activity alive; here it is taken through
            // to onDestroy.
            for (ActivityController<? extends Activity> c : controllers) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            // Recorded before the checks below, so the last screen is kept even on timeout.
            record();
            Activity activity = current();
            // With front null nothing matches, so run() always takes the full time.
            if (front != null && front.isInstance(activity)) {
                return front.cast(activity);
            }
            if (now >= end) {
                return null;
            }
            try {
                // Lets real time pass, which the looper's clock then follows.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the run as a timeout would, returning null.
                return null;
            }
        }
    }

    /** Runs the next task of the main looper if it is due by the given time. */
    private static boolean runDueTask(ShadowLooper looper, long due) {
        // Robolectric reports zero when nothing is scheduled, so zero counts as nothing to run.
        long next = looper.getNextScheduledTaskTime().toMillis();
        // A task runs when one is due now or falls due by the given time.
        if (looper.isIdle() && (next == 0 || next > due)) {
            return false;
        }
        looper.runOneTask();
        return true;
    }

    /**
     * Does what the app asked for in the last task, as Android would: the services it stopped, then those it
     * started (a stop that a service's end asks for comes after them), then the activities it started, oldest first.
     */
    private boolean takeAsked() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> stopped = new ArrayList<>();
        for (Intent next = app.getNextStoppedService(); next != null; next = app.getNextStoppedService()) {
            stopped.add(next);
        }
        List<Intent> started = new ArrayList<>();
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) {
            // Starts without a component are dropped, as are such activity starts below.
            if (next.getComponent() != null) {
                started.add(next);
            }
        }
        for (Intent intent : stopped) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            // A stop for a service this host never started is ignored.
            if (service != null) {
                service.destroy();
            }
        }
        started.forEach(this::startService);
        // Robolectric hands the latest start first
        List<Intent> asked = new ArrayList<>();
        for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
            if (next.getComponent() != null) {
                asked.add(0, next);
            }
        }
        asked.forEach(this::start);
        // True while anything was taken, so runUntil calls again until the app asks for nothing
        // more.
        return !stopped.isEmpty() || !started.isEmpty() || !asked.isEmpty();
    }

    public Host run(long millis) {
        runUntil(null, millis);
        return this;
    }

    /** The activity in front and the texts that it shows. */
    public String screen() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Adds only when the screen differs from the last one, so screens lists changes. A screen may
     * still come back later.
     */
    private void record() {
        String screen = screen();
        if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(screen)) {
            screens.add(screen);
            if (print) {
                System.out.println("SCREEN " + screen);
            }
        }
    }
}
