/*
 * Collects email, handle, password and confirmation, checks them locally, then registers the user
 * through RestAPI. On success it finishes with RESULT_OK and the returned token in the "token"
 * extra. The register button is disabled while a request is in flight and enabled again on
 * failure, so another tap cannot start a second request meanwhile.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    private RestAPI restAPI;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private EditText etHandle;
    private View btnRegister;

    /**
     * Copied from the fields on each tap, so isDataFilled checks exactly the values that are sent.
     */
    private String email;
    private String password;
    private String passwordConfirm;
    private String handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
        etHandle = (EditText) findViewById(R.id.etHandle);
        btnRegister = findViewById(R.id.btnRegister);

        restAPI = RestAPI.getInstance();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister) {
            email = etEmail.getText().toString();
            password = etPassword.getText().toString();
            passwordConfirm = etPasswordConfirm.getText().toString();
            handle = etHandle.getText().toString();

            if (isDataFilled()) {
                // Disabled before the call; only onFailure enables it again, since success
                // finishes the activity.
                btnRegister.setEnabled(false);
                restAPI.registerUser(this, email, password, handle, new RestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            // A reply without a token throws and goes through onFailure, which
                            // shows a toast and enables the button again.
                            String token = jObject.getString("token");
                            final Intent returnIntent = new Intent();
                            returnIntent.putExtra("token", token);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            this.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                        btnRegister.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Checks in the order email, handle, password, confirmation, then match, and shows a toast for
     * the first problem only. Emptiness ignores surrounding spaces, but the match compares
     * untrimmed text, so "abc " and "abc" count as different.
     */
    private boolean isDataFilled() {
        boolean filled = false;
        if (email.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_email, Toast.LENGTH_LONG).show();
        } else if (handle.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_handle, Toast.LENGTH_LONG).show();
        } else if (password.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_password, Toast.LENGTH_LONG).show();
        } else if (passwordConfirm.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_password_confirm, Toast.LENGTH_LONG).show();
        } else if (!passwordConfirm.equals(password)) {
            Toast.makeText(this, R.string.message_passwords_dont_match, Toast.LENGTH_LONG).show();
        } else {
            filled = true;
        }
        return filled;
    }
}
