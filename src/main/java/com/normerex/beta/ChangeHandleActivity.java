/*
 * Screen where a signed-in user sets a new handle: onCreate reads the saved token, onClick rejects
 * a blank entry, and the handle is sent through RestAPI.changeUser, which on success hands the
 * handle back to the caller and closes.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

public class ChangeHandleActivity extends Activity {
    private EditText etHandle;
    private RestAPI restAPI;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_handle);
        etHandle = (EditText) findViewById(R.id.etHandle);
        restAPI = RestAPI.getInstance();
        SharedPreferences pref = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        // Falls back to an empty string when no token has been saved, and the request is still
        // sent with that value.
        token = pref.getString("token", "");
    }

    public void onClick(View v) {
        // Final so the callback below can capture it; the trimmed copy is used only for the blank
        // check, and the untrimmed text is what gets sent.
        final String handle = etHandle.getText().toString();
        if (handle.trim().isEmpty()) {
            Toast.makeText(this, R.string.message_enter_handle, Toast.LENGTH_LONG).show();
        } else {
            // Only the handle argument carries a value; the other two fields are passed as empty
            // strings.
            restAPI.changeUser(this, token, "", handle, "", new RestCallback() {
                @Override
                public void onSuccess(String response) {
                    Toast.makeText(ChangeHandleActivity.this, R.string.handle_changed, Toast.LENGTH_LONG).show();
                    Intent returnIntent = new Intent();
                    // The caller reads the new handle from the "handle" extra of the RESULT_OK
                    // intent; on failure the screen stays open for another try.
                    returnIntent.putExtra("handle", handle);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(ChangeHandleActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
