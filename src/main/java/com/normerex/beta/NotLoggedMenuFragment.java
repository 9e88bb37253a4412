/*
 * Gives a logged-out user three ways to get a login token. The login button sends email and
 * password through RestAPI.generateAuthToken, while register and forgot-password start screens for
 * a result. onCreateView binds the fields, and each click reads them again. A successful login, or
 * RESULT_OK from either screen, passes the token to the host activity. The fragment always casts
 * that activity to MapsActivity, so it only works hosted there.
 */
package com.normerex.beta;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu shown while nobody is logged in: log in, register or reset a forgotten password. Each way
 * ends with the token handed to MapsActivity.userLogged.
 */
public class NotLoggedMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * These are the request codes for startActivityForResult. onActivityResult handles both codes
     * alike, because both screens return the same token extra.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGOT_PASSWORD = 2;

    private EditText etEmail;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_logged, container, false);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        view.findViewById(R.id.btnLogin).setOnClickListener(this);
        view.findViewById(R.id.btnRegister).setOnClickListener(this);
        view.findViewById(R.id.btnForgotPassword).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The email is read before the switch because both login and forgot-password validate it;
        // register never uses it.
        String email = etEmail.getText().toString();
        switch (v.getId()) {
            case R.id.btnLogin:
                String password = etPassword.getText().toString();
                // The checks run email first. A blank or whitespace-only field shows its message
                // and stops, so one click gives at most one toast. The values are sent untrimmed.
                if (email.trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.message_enter_email, Toast.LENGTH_LONG).show();
                } else if (password.trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.message_enter_password, Toast.LENGTH_LONG).show();
                } else {
                    RestAPI.getInstance().generateAuthToken(getActivity(), email, password, new RestCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // The reply must be a JSON object with a string token. A parse error
                            // or a missing key goes to onFailure, so the user sees it as a toast.
                            try {
                                ((MapsActivity) getActivity()).userLogged(new JSONObject(json).getString("token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                this.onFailure(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            case R.id.btnRegister:
                // Registration needs no prefilled field, so it opens without any checks.
                startActivityForResult(new Intent(getActivity(), RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.btnForgotPassword:
                if (email.trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.message_enter_email, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                    // The typed email goes in the email extra, so the reset screen does not ask
                    // for it again.
                    intent.putExtra("email", email);
                    startActivityForResult(intent, REQUEST_FORGOT_PASSWORD);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both screens hand back a login token in the "token" extra with RESULT_OK.
        if (resultCode == Activity.RESULT_OK)
            ((MapsActivity) getActivity()).userLogged(data.getStringExtra("token"));
    }
}
