package com.solbetor.finder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.solbetor.finder.application.GBApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in web service, started in-process on a free port
 * for each test on its own copy of the data, which a test may edit; the app finds it through the
 * finder.webUrl property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    protected File data;

    @Before
    public void startServer() throws IOException {
        Crashlytics.exceptions.clear();
        data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server = StubServer.start(0, data);
        System.setProperty("finder.webUrl", "http://127.0.0.1:" + server.getPort());
    }

    /** A new server on the same data: it has forgotten every token it gave. */
    protected void restartServer() throws IOException {
        server.stop();
        server = StubServer.start(0, data);
        System.setProperty("finder.webUrl", "http://127.0.0.1:" + server.getPort());
    }

    protected void edit(String file, String from, String to) throws IOException {
        File copy = new File(data, file);
        String text = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertTrue(from, text.contains(from));
        Files.write(copy.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No text was left unstyled: the app logs each such view to Crashlytics. The app's stale-data
     * timers end with its process, so that none fires into the next test's app.
     */
    @After
    public void stopServer() {
        server.stop();
        GBApplication.getInstance().getStaleDataController().stop();
        for (Throwable t : Crashlytics.exceptions) assertFalse(t.getMessage(), String.valueOf(t.getMessage()).startsWith("Unstyled text"));
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    protected static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher, waits until it opens the next screen and returns that screen's intent. */
    protected Intent startApp() {
        final ActivityController<com.solbetor.finder.screens.InitScreen> init =
                Robolectric.buildActivity(com.solbetor.finder.screens.InitScreen.class).setup();
        waitFor(() -> shadowOf(init.get()).peekNextStartedActivity() != null || init.get().isFinishing());
        Intent next = shadowOf(init.get()).getNextStartedActivity();
        assertNotNull("init opened no screen", next);
        return next;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The views of the type in the tree, in layout order. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        return find(root, type, new ArrayList<T>());
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    public interface Condition {
        boolean holds();
    }
}
