/*
 * Asks the user to confirm leaving: btnYes finishes with RESULT_OK and btnNo with RESULT_CANCELED,
 * and MapsActivity's onActivityResult uses that result to decide whether to finish.
 */
package com.normerex.beta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class OnExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_exit);
    }

    //Handles clicks on the buttons of this activity
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                setResult(RESULT_OK, null);
                finish();
                break;
            case R.id.btnNo:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }
    }
}
