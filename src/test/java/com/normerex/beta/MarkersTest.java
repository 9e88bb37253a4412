/*
 * Checks which reported spots become map markers and how the CircleMenu switches categories on and
 * off. spot builds a report dated a given number of hours ago, formatted with MapsActivity.sdf.
 * Arrays of these reports are passed to redrawMarkers, and the marker titles are compared. The
 * menu is laid out at 800 by 600 and tapped at fixed points, whose expected items come from the
 * menu's own geometry.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.normerex.beta.api.RestAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MarkersTest extends AppTest {
    private static JSONObject spot(String type, double hoursAgo, String key, String value) throws Exception {
        // hoursAgo can be fractional; 13 becomes 46,800,000 ms before now.
        Date reported = new Date(System.currentTimeMillis() - (long) (hoursAgo * 3600000));
        return new JSONObject().put("type", type).put("reported", MapsActivity.sdf.format(reported))
                .put("latitude", 45.0).put("longitude", -93.0).put("data", new JSONObject().put(key, value));
    }

    private static List<String> titles(MapsActivity map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers(map))
            titles.add(marker.getTitle());
        return titles;
    }

    /** Presses and releases at a point of the view, as a finger would. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Gives the circle menu the size whose numbers CircleMenu's comments work out. */
    static CircleMenu sized(CircleMenu menu) {
        // Given an exact 800 by 600 spec, the menu measures itself 237 pixels wide, as the last
        // test asserts.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        return menu;
    }

    @Test
    public void pollsNearbySpotsAndTheCircleMenuTogglesThem() throws Exception {
        Answer stored = new Answer();
        RestAPI.getInstance().reportSpot(RuntimeEnvironment.getApplication(), register(newEmail(), "reporter"), 45.0, -93.0,
                "fuel", "reporter", new JSONObject().put("name", "Big Fuel"), stored);
        assertTrue(stored.await().startsWith("ok"));
        MapsActivity map = logIn("poller");
        locate(45.01, -93.0);
        await(() -> titles(map).contains("Big Fuel"));

        CircleMenu menu = sized((CircleMenu) map.findViewById(R.id.circleMenu));
        // The tap at (50, 37) hits the top item, which switches off the fuel category, so Big Fuel
        // disappears.
        tap(menu, 50, 37);
        await(() -> !titles(map).contains("Big Fuel"));
        tap(menu, 200, 187);
        // (200, 187) is the bottom item and (60, 150) the background; each answers with its own
        // coming-soon toast.
        assertEquals("Freight Matching coming soon!", toast());
        tap(menu, 60, 150);
        assertEquals("Voice controls coming soon!", toast());
    }

    @Test
    public void redrawSkipsOldUnreadableUnknownAndSwitchedOffSpots() throws Exception {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        CircleMenu menu = sized((CircleMenu) map.findViewById(R.id.circleMenu));
        tap(menu, 50, 37);
        // Two taps switch the top item off and back on. With nobody logged in, nothing may be left
        // scheduled afterwards.
        tap(menu, 50, 37);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        JSONArray spots = new JSONArray().put(spot("bear", 1, "type", "checkpoint")).put(spot("road", 11, "type", "ice"))
                .put(spot("road", 13, "type", "snow")).put(spot("fuel", 1, "name", "Truck Stop Plaza"))
                .put(spot("scale", 2, "name", "Scale").put("reported", "yesterday"))
                .put(spot("truck_wash", 2, "name", "Wash")).put(spot("coop", 1, "status", "full"))
                .put(spot("road", 1, "type", "fog")).put(spot("parking", 1, "name", "Lot"));
        map.redrawMarkers(spots.toString());
        // With the 12-hour default, four of the nine spots survive: the bear, the 11-hour ice
        // road, the fuel and the wash. Dropped are the 13-hour snow road, the scale with an
        // unreadable date, and the coop, fog road and parking reports.
        assertEquals(Arrays.asList(null, null, "Truck Stop Plaza", "Wash"), titles(map));

        menu.setItemState(CircleMenu.CircleMenuItem.MENU_ITEM_TOP, false);
        menu.setItemState(CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE, false);
        map.redrawMarkers(spots.toString());
        // With top and middle off, only one untitled marker and the wash remain. Top removes the
        // fuel, and middle removes one of the two untitled reports.
        assertEquals(Arrays.asList(null, "Wash"), titles(map));

        menu.setItemState(CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE, true);
        // Middle is on again and the window is 36 hours. The 13-hour snow road comes back while
        // the fuel stays off, which gives four markers.
        map.getSharedPreferences(MapsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(MapsActivity.REPORT_HOURS_KEY, 36).commit();
        map.redrawMarkers(spots.toString());
        assertEquals(4, markers(map).size());

        // A spot missing its fields clears the map and shows a toast naming the missing data key.
        map.redrawMarkers("[{\"type\": \"bear\"}]");
        assertTrue(markers(map).isEmpty());
        assertTrue(toast().contains("data"));
    }

    @Test
    public void circleMenuHitsButtonsBeforeTheDiscAndTogglesOnRelease() {
        List<CircleMenu.CircleMenuItem> pressed = new ArrayList<>();
        CircleMenu menu = sized(new CircleMenu(RuntimeEnvironment.getApplication()));
        menu.setOnCircleMenuItemClickListener(pressed::add);
        assertEquals(237, menu.getMeasuredWidth());
        tap(menu, 50, 37);
        tap(menu, 87, 37);
        tap(menu, 156, 81);
        tap(menu, 200, 187);
        tap(menu, 60, 150);
        // (236, 1) lies inside the box but outside both the disc and the buttons, so it reports
        // nothing: six taps give five items.
        tap(menu, 236, 1);
        // Both (50, 37) and (87, 37) count as the top button, which is checked before the disc.
        assertEquals(Arrays.asList(CircleMenu.CircleMenuItem.MENU_ITEM_TOP, CircleMenu.CircleMenuItem.MENU_ITEM_TOP,
                CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE, CircleMenu.CircleMenuItem.MENU_ITEM_BOTTOM,
                CircleMenu.CircleMenuItem.MENU_ITEM_BACKGROUND), pressed);
        assertTrue(menu.isEnabled(CircleMenu.CircleMenuItem.MENU_ITEM_TOP));
        // Middle was tapped once, so it ends up off; top was tapped twice, so it is on again.
        assertEquals(false, menu.isEnabled(CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE));
        menu.forceLayout();
        sized(menu);
        // A forced new layout must keep the toggled state.
        assertEquals(false, menu.isEnabled(CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE));
    }
}
