/*
 * Checks how MapsActivity starts according to the token kept in its shared preferences. On a first
 * launch it shows the not-logged menu in full screen; with a token the server refuses it toasts
 * the 403 status and stays logged out; with a freshly registered token it comes up logged in under
 * that handle.
 */
package com.normerex.beta;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    @Test
    public void startsLoggedOutThenLogsInWithStoredToken() throws Exception {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        assertTrue(map.getFragmentManager().findFragmentById(R.id.menuContainer) instanceof NotLoggedMenuFragment);
        assertTrue((map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MapsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("token", "expired").commit();
        MapsActivity refused = Robolectric.setupActivity(MapsActivity.class);
        // The refusal arrives after setup returns, so the test waits for the toast instead of
        // checking at once.
        await(() -> refused.getString(R.string.status_403).equals(toast()));
        assertTrue(refused.getFragmentManager().findFragmentById(R.id.menuContainer) instanceof NotLoggedMenuFragment);

        prefs.edit().putString("token", register(newEmail(), "trucker")).commit();
        MapsActivity again = Robolectric.setupActivity(MapsActivity.class);
        assertLoggedIn(again, "trucker");
    }
}
