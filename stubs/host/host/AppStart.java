package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the app as a phone would, under Robolectric: the stub server on 127.0.0.1, the app's launcher
 * activity from the launcher intent; once the launch screen has settled it prints what shows.
 * README: mvn -q test-compile exec:java -Dexec.mainClass=host.AppStart -Dexec.classpathScope=test
 */
public class AppStart {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            StubServer server = Host.startServer();
            try {
                Activity activity = Host.launch();
                Host.waitFor(() -> server.logged("services.php/getLangueages").size() > 0, 10000);
                Host.waitFor(() -> false, 500);
                Activity next = Host.follow(activity);
                System.out.println(Host.screen(next != null ? next : activity));
            } finally {
                server.stop();
            }
        }
    }
}
