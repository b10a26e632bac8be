/*
 * Runs the device's boot sequence once, then pumps the main looper every 100 ms so the service,
 * its status server and the activity keep handling work until the deadline.
 */
package eu.brivenex.brivenexAppManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/**
 * The start, run as `mvn -q test -Dtest=StartApp` (not named *Test, so `mvn test` leaves it out):
 * as the device does, delivers BOOT_COMPLETED, creates and starts the managerService that the boot
 * receiver asked for, opens the launcher QtActivity, and keeps the app running for
 * -Dstart.seconds (60 by default).
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(managerService.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
        startService();
        openQtActivity();
        System.out.println("TCP status server port: " + TcpServer.PORT);
        // Long.getLong reads the start.seconds system property, so -Dstart.seconds=5 makes end the
        // current time plus 5000 ms.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 60);
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(100);
        }
    }
}
