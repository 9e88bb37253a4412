/*
 * Covers every way into the app from the logged-out menu: email and password login, registration,
 * password reset, and a login that arrives after the screen stopped. Users are created through
 * register with the password "secret". The UI is driven by typing into fields and clicking.
 * Results from the register and reset screens come back through returnResult, and assertLoggedIn
 * waits for the logged-in menu.
 */
package com.normerex.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoggedOutMenuTest extends AppTest {
    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        String email = newEmail();
        register(email, "loginDriver");
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        // The panel is opened first so the test can check afterwards that logging in collapses it.
        map.slidingMenu.expandPanel();
        settle(map);
        type(map, R.id.etEmail, email);
        type(map, R.id.etPassword, "secret");
        map.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(map, "loginDriver");
        settle(map);
        assertFalse(map.slidingMenu.isPanelExpanded());
        // A non-empty token under PREFS_NAME shows that the login was saved.
        assertFalse(map.getSharedPreferences(MapsActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("token", "").isEmpty());
    }

    @Test
    public void aLoginAfterTheScreenStopsStillShowsTheHandle() throws Exception {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        // After saveInstanceState a normal fragment commit is no longer allowed. This checks that
        // userLogged still swaps in the logged-in menu.
        controller.pause().stop().saveInstanceState(new Bundle());
        controller.get().userLogged(register(newEmail(), "lateDriver"));
        assertLoggedIn(controller.get(), "lateDriver");
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        View login = map.findViewById(R.id.btnLogin);
        login.performClick();
        // Forgot-password also checks the email first, so both buttons give the same toast on an
        // empty form.
        assertEquals(map.getString(R.string.message_enter_email), toast());
        map.findViewById(R.id.btnForgotPassword).performClick();
        assertEquals(map.getString(R.string.message_enter_email), toast());
        String email = newEmail();
        register(email, "wrongDriver");
        type(map, R.id.etEmail, email);
        login.performClick();
        assertEquals(map.getString(R.string.message_enter_password), toast());
        type(map, R.id.etPassword, "not the password");
        login.performClick();
        // The server answers a wrong password with 403, which is shown as its status message.
        await(() -> map.getString(R.string.status_403).equals(toast()));
    }

    @Test
    public void registersAndLogsTheNewUserIn() {
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        map.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = open(map, RegisterActivity.class);
        type(register, R.id.etEmail, newEmail());
        type(register, R.id.etHandle, "newDriver");
        type(register, R.id.etPassword, "secret");
        type(register, R.id.etPasswordConfirm, "secret");
        register.findViewById(R.id.btnRegister).performClick();
        await(register::isFinishing);
        returnResult(map, register);
        assertLoggedIn(map, "newDriver");
    }

    @Test
    public void registrationChecksFieldsInOrderAndRefusesATakenEmail() throws Exception {
        String taken = newEmail();
        register(taken, "firstDriver");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        View button = register.findViewById(R.id.btnRegister);
        int[] fields = {R.id.etEmail, R.id.etHandle, R.id.etPassword, R.id.etPasswordConfirm};
        int[] messages = {R.string.message_enter_email, R.string.message_enter_handle,
                R.string.message_enter_password, R.string.message_enter_password_confirm};
        for (int i = 0; i < fields.length; i++) {
            button.performClick();
            assertEquals(register.getString(messages[i]), toast());
            // Each round fills the field that was just reported missing: the taken email, then x1,
            // x2 and x3. The password (x2) and confirmation (x3) differ, so the mismatch message
            // comes next.
            type(register, fields[i], i == 0 ? taken : "x" + i);
        }
        button.performClick();
        assertEquals(register.getString(R.string.message_passwords_dont_match), toast());
        type(register, R.id.etPasswordConfirm, "x2");
        button.performClick();
        // The button stays disabled while the request is in flight. It is enabled again when the
        // 409 for the taken email arrives, and the screen stays open.
        assertFalse(button.isEnabled());
        await(() -> register.getString(R.string.status_409).equals(toast()));
        assertTrue(button.isEnabled());
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetsAForgottenPasswordAndLogsIn() throws Exception {
        String email = newEmail();
        register(email, "forgetfulDriver");
        MapsActivity map = Robolectric.setupActivity(MapsActivity.class);
        type(map, R.id.etEmail, email);
        map.findViewById(R.id.btnForgotPassword).performClick();
        ForgotPasswordActivity forgot = open(map, ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.email_sent_enter_pin, email),
                ((TextView) forgot.findViewById(R.id.tvEmailSent)).getText().toString());
        // The server keeps each issued PIN in its pins map, keyed by email. The test waits for the
        // entry and types it in.
        await(() -> API.pins.containsKey(email));
        type(forgot, R.id.etPin, API.pins.get(email));
        forgot.findViewById(R.id.btnCheckPin).performClick();
        // A correct PIN hides the PIN container and shows the reset container.
        await(() -> forgot.findViewById(R.id.containerResetPassword).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.containerPin).getVisibility());
        type(forgot, R.id.etPassword, "new secret");
        type(forgot, R.id.etPasswordConfirm, "new secret");
        forgot.findViewById(R.id.btnResetPassword).performClick();
        // The reset waits for the server, so the screen is still open right after the click.
        assertFalse(forgot.isFinishing());
        await(forgot::isFinishing);
        returnResult(map, forgot);
        assertLoggedIn(map, "forgetfulDriver");
        // The toast is awaited, not asserted at once, because it can arrive after the result is
        // returned.
        await(() -> forgot.getString(R.string.password_changed).equals(toast()));
    }
}
