package co.quarevio.hometv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app from its launcher against the stand-in server and
 * prints each screen that it reaches. -Dseconds=N sets how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Runs 20 seconds by default; -Dseconds=5 gives run(5000). Screens print as they change.
        new Host(true).launch().run(1000L * Integer.getInteger("seconds", 20));
    }
}
