/*
 * Exercises the menu shown once a user is logged in: spot reporting from the image grid, sharing,
 * report hours, handle and password changes, and logout. Each test logs in a new user. Settings
 * items are reached by clicking the settings button and passing the newest popup's item to the
 * fragment's onMenuItemClick. open then starts the screen that click requested.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normerex.beta.api.RestAPI;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

public class LoggedMenuTest extends AppTest {
    private static LoggedMenuFragment menu(MapsActivity map) {
        return (LoggedMenuFragment) map.getFragmentManager().findFragmentById(R.id.menuContainer);
    }

    /** Opens the settings menu and picks an item, then starts the screen it asks for. */
    private static <T extends Activity> T pick(MapsActivity map, int item, Class<T> type) {
        // The fragment's listener is called directly with the popup's item instead of tapping the
        // item on screen.
        menu(map).onMenuItemClick(settings(map).findItem(item));
        return open(map, type);
    }

    private static android.view.Menu settings(MapsActivity map) {
        map.findViewById(R.id.btnSettings).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void reportsASpotOnlyOnceTheLocationIsKnown() throws Exception {
        MapsActivity map = logIn("spotter");
        GridView grid = (GridView) map.findViewById(R.id.gridViewID);
        // The grid must have nine cells. Position 3 reports snow, as the later report_snow message
        // confirms.
        assertEquals(9, grid.getAdapter().getCount());
        // Before any fix, the click must only toast location_error.
        grid.performItemClick(null, 3, 3);
        assertEquals(map.getString(R.string.location_error), toast());

        locate(44.0, -92.0);
        map.slidingMenu.expandPanel();
        settle(map);
        grid.performItemClick(null, 3, 3);
        String reported = map.getString(R.string.spot_reported, map.getString(R.string.report_snow));
        await(() -> reported.equals(toast()));
        // Two markers are expected: one more than the single marker a fix alone produces in
        // LocationTest.
        assertEquals(2, markers(map).size());
        settle(map);
        // Reporting must collapse the panel that was expanded before the tap.
        assertFalse(map.slidingMenu.isPanelExpanded());
    }

    @Test
    public void shareStartsOneChooserOnADoubleTap() throws Exception {
        MapsActivity map = logIn("sharer");
        // This clears the screens started during setup, so the next read is the share chooser.
        shadowOf(map).clearNextStartedActivities();
        map.findViewById(R.id.btnShare).performClick();
        map.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(map.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(map.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
        // A second queued launch would mean the double tap started two choosers.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void reportHoursAreSavedAndShownInTheSettingsMenu() throws Exception {
        MapsActivity map = logIn("timer");
        String title = map.getString(R.string.menu_report_time);
        // With nothing saved yet, the title shows the 12-hour default.
        assertEquals(title + " (12 hr)", settings(map).findItem(R.id.menuReportTime).getTitle().toString());

        SelectSpotsActivity select = pick(map, R.id.menuReportTime, SelectSpotsActivity.class);
        SeekBar seekBar = (SeekBar) select.findViewById(R.id.seekBarID);
        assertEquals(36, seekBar.getMax());
        // Progress 0 must still read as 1 hour, so the label never shows zero.
        seekBar.setProgress(0);
        assertEquals(select.getString(R.string.show_spots) + " 1 " + select.getString(R.string.hours),
                ((TextView) select.findViewById(R.id.hoursId)).getText().toString());
        seekBar.setProgress(30);
        select.findViewById(R.id.btnChange).performClick();
        assertTrue(select.isFinishing());
        // Progress 30 must be saved as 30 hours and read back into the title when the popup is
        // built again.
        assertEquals(title + " (30 hr)", settings(map).findItem(R.id.menuReportTime).getTitle().toString());
    }

    @Test
    public void changesTheHandle() throws Exception {
        // Another user takes this handle first, so changing to it later gets the 409 message.
        register(newEmail(), "takenHandle");
        MapsActivity map = logIn("oldHandle");
        ChangeHandleActivity change = pick(map, R.id.menuChangeHandle, ChangeHandleActivity.class);
        change.findViewById(R.id.btnChangeHandle).performClick();
        assertEquals(change.getString(R.string.message_enter_handle), toast());
        type(change, R.id.etHandle, "takenHandle");
        change.findViewById(R.id.btnChangeHandle).performClick();
        await(() -> change.getString(R.string.status_409).equals(toast()));
        // A non-ASCII handle checks that the text survives the request, the result intent, the
        // stored report and a new launch.
        type(change, R.id.etHandle, "Ваня");
        change.findViewById(R.id.btnChangeHandle).performClick();
        await(change::isFinishing);
        returnResult(map, change);
        assertEquals("Ваня", ((TextView) map.findViewById(R.id.tvHandle)).getText().toString());

        locate(10.0, 10.0);
        ((GridView) map.findViewById(R.id.gridViewID)).performItemClick(null, 0, 0);
        String reported = map.getString(R.string.spot_reported, map.getString(R.string.report_bear));
        await(() -> reported.equals(toast()));
        Answer spots = new Answer();
        // Queries spots near the report using the token saved in preferences, to read which handle
        // the server stored as reporter.
        RestAPI.getInstance().requestSpotReport(map, map.getSharedPreferences(MapsActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("token", ""), 10.0, 10.0, spots);
        assertEquals("Ваня", new JSONArray(spots.await().substring(4)).getJSONObject(0).getString("reporter"));
        // A new MapsActivity must restore both the login and the changed handle from saved state.
        assertLoggedIn(Robolectric.setupActivity(MapsActivity.class), "Ваня");
    }

    @Test
    public void changesThePasswordAfterItsChecks() throws Exception {
        MapsActivity map = logIn("changer");
        ChangePasswordActivity change = pick(map, R.id.menuChangePassword, ChangePasswordActivity.class);
        // Each pair of typed values goes with the message at the same index: empty password,
        // missing confirmation, then a mismatch.
        int[] messages = {R.string.message_enter_password, R.string.message_enter_password_confirm, R.string.message_passwords_dont_match};
        String[][] typed = {{"", ""}, {"fresh", ""}, {"fresh", "fresh!"}};
        for (int i = 0; i < messages.length; i++) {
            type(change, R.id.etPassword, typed[i][0]);
            type(change, R.id.etPasswordConfirm, typed[i][1]);
            change.findViewById(R.id.btnChangePassword).performClick();
            assertEquals(change.getString(messages[i]), toast());
        }
        // The password field still holds "fresh" from the last round, so only the confirmation
        // needs fixing.
        type(change, R.id.etPasswordConfirm, "fresh");
        change.findViewById(R.id.btnChangePassword).performClick();
        await(change::isFinishing);
        assertEquals(change.getString(R.string.password_changed), toast());
    }

    @Test
    public void logsOut() throws Exception {
        MapsActivity map = logIn("leaver");
        // The far-future time keeps the spot from being dropped as old, so exactly one marker
        // shows before logout.
        map.redrawMarkers("[{\"type\":\"bear\",\"reported\":\"2999-01-01T00:00:00\",\"latitude\":44,\"longitude\":-92,\"data\":{}}]");
        assertEquals(1, markers(map).size());
        menu(map).onMenuItemClick(settings(map).findItem(R.id.menuLogout));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(map.getFragmentManager().findFragmentById(R.id.menuContainer) instanceof NotLoggedMenuFragment);
        SharedPreferences prefs = map.getSharedPreferences(MapsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals("", prefs.getString("token", null));
        assertTrue(markers(map).isEmpty());
        // ZERO means the main looper has nothing left scheduled, so logout leaves no pending work.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
