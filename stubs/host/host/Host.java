package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.galrinia.driverapp.R;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.OkHttp3Connection;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android does it: starts the stub server and
 * points the app's one server setting at it, launches the manifest's launcher activity, runs the main
 * looper while the app waits for answers, starts the activity that the app asked for, and reads a screen.
 */
public class Host {
    public static final String SERVER_PROPERTY = "driverapp.server";

    /**
     * A fresh stub server on stubs/data.json, with the app's server setting pointing at it; and the
     * manifest's content providers created and the app's PubNub connection new, as when the app's process starts.
     */
    @SuppressWarnings("unchecked")
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(0, StubServer.DEFAULT_DATA);
        System.setProperty(SERVER_PROPERTY, server.origin());
        try {
            String name = RuntimeEnvironment.getApplication().getPackageName();
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(name, PackageManager.GET_PROVIDERS);
            // Each run is a new process on a phone: FileProvider's cached folders are this run's.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
            // Each run is a new process on a phone: the PubNub connection of an earlier run is gone.
            Field instance = MyPubnub.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((MyPubnub) instance.get(null)).getPubnubInstance().forceDestroy();
                instance.set(null, null);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The phone plays the app's res/raw sounds; Robolectric's player is told how long they are.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        return server;
    }

    /**
     * Lets the app's requests in flight get their answers on the main thread, then stops the server: an answer
     * that came after the run would otherwise be handled in the next run, as a phone's ended process never does.
     */
    public static void stopServer(StubServer server) {
        try {
            Field field = OkHttp3Connection.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            waitFor(() -> client.dispatcher().runningCallsCount() == 0, 10000);
            idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the launcher intent resolves to, as the phone's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        return start(intent);
    }

    /** Launches the app, waits for the launch screen's Sign In and taps it; returns the sign-in screen. */
    public static Activity openSignIn() throws ClassNotFoundException {
        Activity splash = launch();
        if (!waitFor(() -> splash.findViewById(R.id.tvSignIn) != null, 10000)) {
            throw new AssertionError("the launch screen never offered Sign In");
        }
        splash.findViewById(R.id.tvSignIn).performClick();
        return follow(splash);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next of the app's own activities that the given one asked for; null when it asked for none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return start(next);
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (true) or the time is up (false). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for the next of the app's activities of this type that the app asked for (others are passed over). */
    public static Intent nextStarted(Class<?> type) {
        Intent[] found = new Intent[1];
        if (!waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
            }
            return found[0] != null;
        }, 10000)) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return found[0];
    }

    /** True while one of the app's progress dialogs shows: a request of the app waits for its answer. */
    public static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The phone's GPS reports this position to the app's location listeners. */
    public static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** The activity's name and the texts that show on it, then those of a dialog that shows over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
