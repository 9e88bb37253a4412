/*
 * Base class for the Robolectric tests, with shared helpers. Network replies reach their callbacks
 * through the main looper, so await idles that looper until a condition holds. The other helpers
 * register users, log in, feed GPS fixes, start screens that were requested and hand back their
 * results. All tests share one server, so newEmail keeps every registration distinct.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the API server stand-in and points RestAPI at it before any test touches RestAPI. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final ApiServer API;
    /**
     * This counter is shared by every test in the run, so each generated address is new to the
     * single server and registrations never collide.
     */
    private static final AtomicInteger users = new AtomicInteger();

    static {
        try {
            API = new ApiServer(0);
        } catch (IOException e) {
            // Rethrowing as ExceptionInInitializerError makes class loading fail, so no test runs
            // without a server.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("api.url", "http://127.0.0.1:" + API.getPort() + "/");
    }

    /** Runs the main looper until the condition holds, so AsyncTask replies reach their callbacks. */
    static void await(BooleanSupplier done) {
        // The budget is ten seconds from the first call. Each round idles the looper, checks the
        // condition, then sleeps 10 ms so background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String newEmail() {
        // Numbers start at 1 and never repeat within a run.
        return "driver" + users.incrementAndGet() + "@example.com";
    }

    /** Records the one answer a call gets: "ok: <body>" or "failed: <message>". */
    static class Answer extends RestCallback {
        /**
         * This stays null until one callback fires; await polls until it is non-null.
         */
        String text;

        @Override
        public void onSuccess(String result) {
            text = "ok: " + result;
        }

        @Override
        public void onFailure(String failureMessage) {
            text = "failed: " + failureMessage;
        }

        String await() {
            AppTest.await(() -> text != null);
            return text;
        }
    }

    /** Registers a user through RestAPI and gives back its token. */
    static String register(String email, String handle) throws Exception {
        Answer answer = new Answer();
        RestAPI.getInstance().registerUser(RuntimeEnvironment.getApplication(), email, "secret", handle, answer);
        // substring(4) strips the "ok: " prefix. On a failed call the rest of "failed: ..." cannot
        // be parsed as JSON, so the caller fails with an exception.
        return new JSONObject(answer.await().substring(4)).getString("token");
    }

    /** A started map screen with a newly registered user logged in through userLogged. */
    static MapsActivity logIn(String handle) throws Exception {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        map.userLogged(register(newEmail(), handle));
        assertLoggedIn(map, handle);
        return map;
    }

    /** Waits for the logged-in menu, then checks that it shows the handle. */
    static void assertLoggedIn(MapsActivity map, String handle) {
        await(() -> map.getFragmentManager().findFragmentById(R.id.menuContainer) instanceof LoggedMenuFragment);
        assertEquals(handle, ((TextView) map.findViewById(R.id.tvHandle)).getText().toString());
    }

    /** Drives the sliding panel's animation, which Robolectric doesn't, until it rests. */
    static void settle(MapsActivity map) {
        // The loop runs a hundred 16 ms frames, about 1.6 s of looper time. computeScroll is
        // called before each idle so the panel moves one step per frame.
        for (int i = 0; i < 100; i++) {
            map.slidingMenu.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Hands a GPS fix to Android's LocationManager, the source of the location stand-in. */
    static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both clocks are stamped so the fix is a complete Location carrying current times.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Ten seconds of looper time let the delivered fix, and anything it schedules, run before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    static List<Marker> markers(MapsActivity map) {
        return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the screen the map screen was asked to start, as Android would. */
    static <T extends Activity> T open(MapsActivity map, Class<T> type) {
        // This takes the oldest started intent that has not yet been read, so each call uses one
        // up. The class check fails if the map started a different screen.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the exact intent the map sent, so extras such as the email
        // reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the map screen. */
    static void returnResult(MapsActivity map, Activity screen) {
        assertTrue(screen.isFinishing());
        // The screen's own intent is passed as the request, so Robolectric matches it to the
        // original startActivityForResult call and delivers the result code and data there.
        shadowOf(map).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
