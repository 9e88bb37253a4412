/*
 * Lets the user pick a number of hours from 1 to 36 with a slider and stores it in private shared
 * preferences under reportHours. onCreate loads the stored value, falling back to 12 when none
 * exists, and shows it in the label and on the slider. Moving the slider only updates the
 * in-memory value and the label. Nothing is written until the change button's onClick commits the
 * value and closes the screen.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SelectSpotsActivity extends Activity {

	private static final int MIN_SEEKBAR = 1;
	private static final int DEFAULT_SEEKBAR = 12;
	private static final int MAX_SEEKBAR = 36;
	private static final int INVALID_REPORT_HOURS = -1;
	private static final String PREFS_NAME = "PrefsFile";
	public static final String REPORT_HOURS_KEY = "reportHours";

	private SeekBar mSeekBar;
	private TextView mHours;
	private SharedPreferences mPrefs;
	private int mReportHours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_spots);
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		mReportHours = mPrefs.getInt(REPORT_HOURS_KEY, INVALID_REPORT_HOURS);

		mSeekBar = (SeekBar) findViewById(R.id.seekBarID);
		mSeekBar.setMax(MAX_SEEKBAR);

		mHours = (TextView) findViewById(R.id.hoursId);

		if (mReportHours == INVALID_REPORT_HOURS) {
			mReportHours = DEFAULT_SEEKBAR;
		}

		mHours.setText(getResources().getString(R.string.show_spots) + " "
				+ mReportHours + " "
				+ getResources().getString(R.string.hours));
		// setMax runs first, so the stored value is placed on a 0 to 36 range. The listener is
		// attached only after this call, so this initial setProgress does not run
		// onProgressChanged.
		mSeekBar.setProgress(mReportHours);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The slider starts at 0, so dragging to 0 is stored and shown as 1 hour.
				if (progress < MIN_SEEKBAR) {
					mReportHours = MIN_SEEKBAR;
				} else {
					mReportHours = progress;
				}
				mHours.setText(getResources().getString(R.string.show_spots) + " "
						+ mReportHours + " "
						+ getResources().getString(R.string.hours));
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnChange:
			// commit writes synchronously, so the value is already in the preferences before
			// finish closes the screen.
			mPrefs.edit().putInt(REPORT_HOURS_KEY, mReportHours).commit();
			finish();
			break;
		}
	}

}
