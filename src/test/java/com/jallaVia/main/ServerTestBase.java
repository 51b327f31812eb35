package com.jallaVia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/** Tests that run the app against the local replacement of the broadcaster's server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps one step database helper per process; each test has an app of its own.
        java.lang.reflect.Field db = com.jallaVia.util.MySQLiteOpenHelper.class.getDeclaredField("sSingleton");
        db.setAccessible(true);
        db.set(null, null);
        server = new LocalServer(new File("stubs/server/data"), 0);
        LocalServer.redirectAllHttpTo(server.getPort());
    }

    @After
    public void stopServer() {
        finishBackgroundWork();
        server.stop();
    }

    /**
     * Lets the app's background tasks (all AsyncTasks run on its pool) end against the running server
     * and runs what they post to the main looper, until both are quiet twice in a row, so that
     * nothing of this test reaches the next one. Delayed posts are left to the looper's reset.
     */
    protected static void finishBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 2; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("background work did not end in time");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Restarts the local server on a copy of its data in which one published file reads as given. */
    protected void publish(String rel, String json) throws Exception {
        Path copy = tmp.newFolder().toPath();
        FileUtils.copyDirectory(new File("stubs/server/data"), copy.toFile());
        Files.writeString(copy.resolve(rel), json);
        server.stop();
        server = new LocalServer(copy.toFile(), 0);
        LocalServer.redirectAllHttpTo(server.getPort());
    }

    /** Takes the device off the network, as RnbModel.checkNetwork sees it. */
    protected static void offline() {
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static android.content.SharedPreferences pref() {
        return SpAppPref.getPref(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (delayed posts included) until the condition holds, for 15 s at most. */
    protected static void settle(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 15000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity from) {
        Intent[] got = new Intent[1];
        settle(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }
}
