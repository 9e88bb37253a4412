/*
 * Blocking screen whose only action opens the app's store link and then closes.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ExpiryDateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry_date);
        // Every exit, including the btnGet path, reports RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
        // A touch outside the window does not close the activity.
        setFinishOnTouchOutside(false);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGet:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link_to_app_on_market)));
                startActivity(intent);
                finish();
                break;
        }
    }
}
