/*
 * Base for the app's Robolectric tests. Before each test it makes sure the public Download folder
 * exists, clears any Qt activity and gives Pax the application context. Its helpers start the
 * service, open the Qt activity, and read back what was started, written or logged.
 */
package eu.brivenex.brivenexAppManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Shared set-up of the app's tests: the device's Download folder, the app as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    File download;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Created up front because the file-writing helpers under test write into it.
        download.mkdirs();
        // Each test starts with no Qt activity, so helpers that need one see none until
        // openQtActivity runs.
        QtNative.setActivity(null);
        Pax.setContext(app);
    }

    /** Starts managerService as in a new process (its receiver registration is static). */
    ServiceController<managerService> startService() throws Exception {
        // Both static fields keep their values between tests in one JVM. Resetting them by
        // reflection lets the service register its receiver again instead of finding it already
        // set.
        for (String name : new String[]{"mReceiver", "intentFiltersSet"}) {
            Field field = NativeFunctionsReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mReceiver") ? null : false);
        }
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(managerService.class).create().startCommand(0, 1);
    }

    QtActivity openQtActivity() {
        return Robolectric.buildActivity(QtActivity.class).setup().get();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass(Intent intent) {
        // Throws NullPointerException for an implicit intent, which has no component.
        return intent.getComponent().getClassName();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        // Runs what is queued on the main looper, such as broadcasts from sendBroadcast, so their
        // receivers have run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Qt side's natives received, as the stand-in library logs it. */
    static List<String> nativeCalls() {
        // Collects, in call order, the message of each entry logged under the QtAppNatives tag.
        return ShadowLog.getLogsForTag("QtAppNatives").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
