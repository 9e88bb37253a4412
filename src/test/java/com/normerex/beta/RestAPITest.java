/*
 * Calls RestAPI and its GET, POST and PATCH tasks against the server named by the api.url system
 * property, each outcome caught by an Answer and read back as "ok: " plus the reply body or
 * "failed: " plus a message. One test checks that the server's 400 and 403 refusals come back as
 * the app's status strings and that a password change, a new token, a spot report and a nearby
 * lookup succeed. The other checks that a refused connection, an unknown route or an unparsable
 * query ends in a failure.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normerex.beta.api.GetTask;
import com.normerex.beta.api.PatchTask;
import com.normerex.beta.api.PostTask;
import com.normerex.beta.api.RestAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RestAPITest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RestAPI api = RestAPI.getInstance();

    /**
     * Builds the text an Answer must hold for a refusal, such as "failed: " followed by the
     * status_403 string.
     */
    private String status(int id) {
        return "failed: " + context.getString(id);
    }

    @Test
    public void callsReachTheServerAndItsRefusalsGiveTheirMessages() throws Exception {
        String email = newEmail();
        String token = register(email, "restDriver");
        Answer answer = new Answer();
        api.registerUser(context, newEmail(), "", "noPassword", answer);
        assertEquals(status(R.string.status_400), answer.await());
        // Each call gets a fresh Answer, so await reads only that call's outcome.
        answer = new Answer();
        api.getUserInfo(context, "nosuchtoken", answer);
        assertEquals(status(R.string.status_403), answer.await());
        answer = new Answer();
        api.changeUser(context, "nosuchtoken", "", "", "x", answer);
        assertEquals(status(R.string.status_403), answer.await());

        answer = new Answer();
        api.changeUserPassword(context, token, "changed", answer);
        assertEquals("ok: {}", answer.await());
        answer = new Answer();
        api.generateAuthToken(context, email, "changed", answer);
        assertTrue(answer.await().startsWith("ok: {\"token\""));

        answer = new Answer();
        api.reportSpot(context, token, 40.0, -100.0, "road", "restDriver", new JSONObject().put("type", "ice"), answer);
        // substring(4) drops the "ok: " prefix, leaving the JSON array of spots that the reply
        // carries.
        JSONObject spot = new JSONArray(answer.await().substring(4)).getJSONObject(0);
        assertEquals("ice", spot.getJSONObject("data").getString("type"));
        assertEquals("restDriver", spot.getString("reporter"));
        answer = new Answer();
        // A point 1.0 degree north, about 69 miles away, must find nothing, while 0.8 degrees,
        // about 55 miles, must find the one spot, so the lookup radius used by requestSpotReport
        // lies between the two.
        api.requestSpotReport(context, token, 41.0, -100.0, answer);
        assertEquals("ok: []", answer.await());
        answer = new Answer();
        api.requestSpotReport(context, token, 40.8, -100.0, answer);
        assertEquals(1, new JSONArray(answer.await().substring(4)).length());
    }

    @Test
    public void aFailedConnectionOrAnUnhandledStatusReachesOnFailure() throws Exception {
        // Port 1 on the loopback gives a refused connection and the "nosuch" path an unknown
        // route, so every message must contain "refused" or "no such call".
        for (String url : new String[]{"http://127.0.0.1:1/user", System.getProperty("api.url") + "nosuch"}) {
            Answer get = new Answer();
            new GetTask(context, url, get).execute();
            Answer post = new Answer();
            new PostTask(context, url, new JSONObject(), post).execute();
            Answer patch = new Answer();
            new PatchTask(context, url, new JSONObject(), patch).execute();
            // The answer's text is also the assertion message, so a mismatch shows what actually
            // arrived.
            for (Answer answer : new Answer[]{get, post, patch})
                assertTrue(answer.await(), answer.await().matches("failed: .*(refused|no such call).*"));
        }
        Answer badQuery = new Answer();
        // A valid token with non-numeric coordinates x and y must come back as the status_400
        // failure.
        new GetTask(context, System.getProperty("api.url") + "report/x/y?auth=" + register(newEmail(), "queryDriver"), badQuery).execute();
        assertEquals(status(R.string.status_400), badQuery.await());
    }
}
