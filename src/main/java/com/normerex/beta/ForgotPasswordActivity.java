/*
 * Two-step password reset for the address passed in the "email" extra. onCreate asks the server to
 * send a reset email and shows the address; the user then enters the PIN, which validateResetPin
 * exchanges for a token, and the PIN container is swapped for the new-password container. The new
 * password is sent through changeUser with that token, and on success the token goes back to the
 * caller in a RESULT_OK intent. The token field is the only state carried from the first step to
 * the second.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {
    private View btnCheckPin;
    private View btnResetPassword;
    private RestAPI restAPI;

    private String email;
    /**
     * Starts empty and is filled only by a successful PIN check; the password request sends
     * whatever value it holds.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        btnCheckPin = findViewById(R.id.btnCheckPin);
        btnResetPassword = findViewById(R.id.btnResetPassword);
        restAPI = RestAPI.getInstance();

        // get email from previous activity and send request for reset password
        email = getIntent().getStringExtra("email");
        // Sent as soon as the screen opens; success changes nothing on screen, while failure shows
        // the error and closes the activity.
        restAPI.requestPasswordResetEmail(this, email, new RestCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // set email in email sent textView of first screen (enter pin)
        TextView tvEmailSent = (TextView) findViewById(R.id.tvEmailSent);
        tvEmailSent.setText(getString(R.string.email_sent_enter_pin, email));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckPin:
                EditText etPin = (EditText) findViewById(R.id.etPin);
                String pin = etPin.getText().toString();
                if (pin.trim().isEmpty()) {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.message_enter_pin, Toast.LENGTH_LONG).show();
                } else {
                    // Disabled while the check is in flight so another tap cannot send a second
                    // one; it is re-enabled only on failure.
                    btnCheckPin.setEnabled(false);
                    restAPI.validateResetPin(this, email, pin, new RestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply that is not JSON or has no "token" key throws
                                // JSONException.
                                token = jsonObject.getString("token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Routed through onFailure so the message is shown and the button
                                // re-enabled; the return keeps the screen on the PIN step.
                                onFailure(e.getMessage());
                                return;
                            }

                            findViewById(R.id.containerPin).setVisibility(View.GONE);
                            findViewById(R.id.containerResetPassword).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                            btnCheckPin.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.btnResetPassword:
                EditText etPassword = (EditText) findViewById(R.id.etPassword);
                EditText etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
                String password = etPassword.getText().toString();
                String passwordConfirm = etPasswordConfirm.getText().toString();
                // Blank password, then blank confirmation, then an exact-text match; only the
                // first failing check shows a message.
                if (password.trim().isEmpty()) {
                    Toast.makeText(this, R.string.message_enter_password, Toast.LENGTH_LONG).show();
                } else if (passwordConfirm.trim().isEmpty()) {
                    Toast.makeText(this, R.string.message_enter_password_confirm, Toast.LENGTH_LONG).show();
                } else if (!passwordConfirm.equals(password)) {
                    Toast.makeText(this, R.string.message_passwords_dont_match, Toast.LENGTH_LONG).show();
                } else {
                    btnResetPassword.setEnabled(false);
                    // Uses the token from the PIN step; only the password argument carries a
                    // value, and the button stays disabled until the request fails.
                    restAPI.changeUser(ForgotPasswordActivity.this, token, "", "", password, new RestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Toast.makeText(ForgotPasswordActivity.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                            Intent returnIntent = new Intent();
                            // The caller receives the token under the "token" extra along with
                            // RESULT_OK.
                            returnIntent.putExtra("token", token);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                            btnResetPassword.setEnabled(true);
                        }
                    });
                }
                break;
        }
    }
}
