/*
 * Drives MapsActivity's prompts under Robolectric. The expiry prompt's Get button must start a
 * view intent on the market link and leave a cancelled result, which, returned to the map,
 * finishes it. Back must first collapse the sliding panel and then leave the map running without
 * starting anything, while the exit prompt's No and Yes results, fed to onActivityResult, keep or
 * finish the map.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PromptsTest extends AppTest {
    @Test
    public void expiryPromptOpensTheMarketAndItsCancelClosesTheMap() {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        ExpiryDateActivity prompt = open(map, ExpiryDateActivity.class);
        prompt.findViewById(R.id.btnGet).performClick();
        Intent market = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(prompt.getString(R.string.link_to_app_on_market), market.getDataString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
        returnResult(map, prompt);
        assertTrue(map.isFinishing());
    }

    @Test
    public void backCollapsesThePanelAndTheExitPromptDecides() {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        // Cleared so the null check after the second back sees only what that press starts, not
        // launches made during setup.
        shadowOf(map).clearNextStartedActivities();
        map.slidingMenu.expandPanel();
        settle(map);
        map.onBackPressed();
        settle(map);
        assertFalse(map.slidingMenu.isPanelExpanded());
        map.onBackPressed();
        assertNull(shadowOf(map).getNextStartedActivity());
        assertFalse(map.isFinishing());

        // The exit prompt is built apart and its result code handed to the map directly.
        OnExitActivity no = Robolectric.setupActivity(OnExitActivity.class);
        no.findViewById(R.id.btnNo).performClick();
        map.onActivityResult(0, shadowOf(no).getResultCode(), null);
        assertFalse(map.isFinishing());
        OnExitActivity yes = Robolectric.setupActivity(OnExitActivity.class);
        yes.findViewById(R.id.btnYes).performClick();
        map.onActivityResult(0, shadowOf(yes).getResultCode(), null);
        assertTrue(map.isFinishing());
    }
}
