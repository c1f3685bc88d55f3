package com.ny33333.xinhua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stub server (stubs/StubServer.java) for the whole JVM, the app
 * pointed at it through the xinhua.host setting, and a clean session before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetSession() throws Exception {
        startStubServer();
        // the host's default network has no type name, which a device's always has
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        Session.setUserInfo(null);
        Session.setSessionId(null);
        Session.setAdlist(null);
        Session.setIsRunning(false);
        Session.setAppUpdateState(1);
    }

    /** Starts the stub server once a JVM, on a free port, and points the app at it. */
    static synchronized void startStubServer() throws Exception {
        if (System.getProperty("xinhua.host") != null) {
            return;
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StubServer.java", "0", "stubs/data").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        System.setProperty("xinhua.host", "http://127.0.0.1:" + first.substring(first.lastIndexOf(' ') + 1) + "/");
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Logs in through MyActivity.login, which keeps the user in Session and stores uid/token. */
    static void loginAs(String tel, String password) {
        start(AboutActivity.class).login(tel, password, false);
    }

    /** Waits until the list shows the given number of rows below its header. */
    static ListView rows(View root, int id, int count) throws InterruptedException {
        ListView list = root.findViewById(id);
        idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
        return list;
    }

    static ListView rows(Activity activity, int count) throws InterruptedException {
        return rows(activity.getWindow().getDecorView(), R.id.mListView, count);
    }

    /** Taps the row at the list position (the header is position 0). */
    static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    /** The activity the given one started last, checking its class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
