/*
 * Screen for changing the signed-in user's password: onCreate loads the saved token, onClick
 * checks the two fields, and a matching pair is sent through RestAPI.changeUser, after which the
 * screen closes.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

public class ChangePasswordActivity extends Activity {
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private RestAPI restAPI;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
        restAPI = RestAPI.getInstance();
        SharedPreferences pref = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        // Empty when no token has been saved.
        token = pref.getString("token", "");
    }

    public void onClick(View v) {
        String password = etPassword.getText().toString();
        String passwordConfirm = etPasswordConfirm.getText().toString();
        // Checks run in order and show one message each: blank password, then blank confirmation,
        // then mismatch. Whitespace-only counts as blank, but the match compares the untrimmed
        // text, so a trailing space makes two entries differ.
        if (password.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_password, Toast.LENGTH_LONG).show();
        } else if (passwordConfirm.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_password_confirm, Toast.LENGTH_LONG).show();
        } else if (!passwordConfirm.equals(password)) {
            Toast.makeText(this, R.string.message_passwords_dont_match, Toast.LENGTH_LONG).show();
        } else {
            // Only the password argument carries a value; the other two are empty strings.
            restAPI.changeUser(this, token, "", "", password, new RestCallback() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                    // No result is set, so a caller started for a result gets the default
                    // RESULT_CANCELED even after a successful change.
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(ChangePasswordActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
