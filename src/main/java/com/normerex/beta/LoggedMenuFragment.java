/*
 * Runs the screen a logged-in user sees: it shows the user's handle, a grid of nine report icons,
 * a share button and a settings popup. Tapping a grid cell reads the current location from the
 * host MapsActivity. It then sends a spot report through RestAPI, using the saved token and the
 * handle. A SpotReportedCallback either has the activity redraw its markers and collapse the menu,
 * or shows the error. The settings popup opens the handle, password and report-time screens or
 * logs out, and a changed handle comes back through onActivityResult to update the label.
 */
package com.normerex.beta;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggedMenuFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Name of the private SharedPreferences file that both the login token and the report-hours
     * setting are read from.
     */
    private static final String PREFS_NAME = "PrefsFile";
    /**
     * Key for the stored report-hours number; it is read only to build the title of the settings
     * menu item.
     */
    public static final String REPORT_HOURS_KEY = "reportHours";
    /**
     * Request code that lets onActivityResult tell the change-handle screen's result apart from
     * any other result.
     */
    private static final int REQUEST_CHANGE_HANDLE = 1;
    /**
     * Sentinel that getInt returns when no report hours are stored; it is then replaced by
     * DEFAULT_SEEKBAR.
     */
    private static final int INVALID_REPORT_HOURS = -1;
    /**
     * Hours shown in the menu title when nothing is stored, so the title reads "(12 hr)".
     */
    private static final int DEFAULT_SEEKBAR = 12;

    /**
     * Stops the share chooser from being started twice. The first tap clears it and onResume sets
     * it again, so a second tap before the fragment resumes does nothing.
     */
    private boolean mShareEnabled;

    private PopupMenu popupMenu;
    private TextView tvHandle;
    private GridView menu;
    private GridViewAdapter mGridViewAdapter;
    /**
     * Icons for the grid cells. Their order must match the positions in the onItemClick switch:
     * position 0 is bear, 1 and 2 are coop close and open, and 3 to 8 are the road reports.
     * Reordering this array changes which report a given icon sends.
     */
    private static Integer[] mItems = {
            R.drawable.bear,
            R.drawable.coop_close,
            R.drawable.coop_open,
            R.drawable.snow,
            R.drawable.blizzard,
            R.drawable.ice_on_the_roads,
            R.drawable.high_winds,
            R.drawable.road_closed,
            R.drawable.traffic_accident
    };
    /**
     * Handle shown in tvHandle and sent with every report; it starts from the fragment arguments
     * and is replaced by setHandle.
     */
    private String handle;
    /**
     * Token read once when the view is created, or an empty string if none is stored; a token
     * saved later is not seen until the view is created again.
     */
    private String token;
    private MapsActivity mapsActivity;
    private RestAPI restAPI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_logged, container, false);
        // This cast throws ClassCastException if the host activity is not a MapsActivity.
        mapsActivity = (MapsActivity) getActivity();
        tvHandle = (TextView) view.findViewById(R.id.tvHandle);
        menu = (GridView) view.findViewById(R.id.gridViewID);
        mGridViewAdapter = new GridViewAdapter(getActivity(), mItems);
        // The arguments must be set and contain "handle", or this line throws
        // NullPointerException.
        handle = getArguments().getString("handle");
        tvHandle.setText(handle);
        token = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("token","");
        LinearLayout containerReports = (LinearLayout) view.findViewById(R.id.containerReports);
        // Only children whose resource entry name starts with "report" get the click listener.
        // getResourceEntryName throws Resources.NotFoundException for an id that does not exist,
        // so every child here needs an id.
        for (int i = 0; i < containerReports.getChildCount(); i++) {
            View child = containerReports.getChildAt(i);
            if (getResources().getResourceEntryName(child.getId()).startsWith("report"))
                child.setOnClickListener(this);
        }
        View btnSettings = view.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        View shareBtn = view.findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(this);
        // The popup is inflated once and anchored to the settings button; only the report-time
        // title is refreshed each time it is shown.
        popupMenu = new PopupMenu(getActivity(), btnSettings);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.settings_menu);
        restAPI = RestAPI.getInstance();

        menu.setAdapter(mGridViewAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                JSONObject data;
                // Without a location fix, a toast is shown and no request is sent, whichever cell
                // was tapped.
                if (mapsActivity.getCurrentLocation() == null) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.location_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // Position maps to category and data: 0 sends "bear" with an empty object, 1 and 2
                // send "coop" with status closed or open, and 3 to 8 send "road" with type snow,
                // blizzard, ice, wind, closed or accident. Each passes the string naming its
                // report to the callback.
                switch (position) {
                    case 0:
                        RestAPI.getInstance().reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "bear", handle, new JSONObject(), new SpotReportedCallback(R.string.report_bear));
                        break;
                    case 1:
                        data = new JSONObject();
                        // If put throws, break leaves the switch so the request for that cell is
                        // never sent, and the exception message is shown instead.
                        try {
                            data.put("status", "closed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        RestAPI.getInstance().reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "coop", handle, data, new SpotReportedCallback(R.string.report_coop_close));
                        break;
                    case 2:
                        data = new JSONObject();
                        try {
                            data.put("status", "open");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "coop", handle, data, new SpotReportedCallback(R.string.report_coop_open));
                        break;
                    case 3:
                        data = new JSONObject();
                        try {
                            data.put("type", "snow");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_snow));
                        break;
                    case 4:
                        data = new JSONObject();
                        try {
                            data.put("type", "blizzard");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_blizzard));
                        break;
                    case 5:
                        data = new JSONObject();
                        try {
                            data.put("type", "ice");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_icy_roads));
                        break;
                    case 6:
                        data = new JSONObject();
                        try {
                            data.put("type", "wind");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_high_winds));
                        break;
                    case 7:
                        data = new JSONObject();
                        try {
                            data.put("type", "closed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_road_closed));
                        break;
                    case 8:
                        data = new JSONObject();
                        try {
                            data.put("type", "accident");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        restAPI.reportSpot(getActivity(), token, mapsActivity.getCurrentLocation().getLatitude(), mapsActivity.getCurrentLocation().getLongitude(), "road", handle, data, new SpotReportedCallback(R.string.report_accident));
                        break;
                }
            }

        });
        return view;
    }

    /**
     * Runs on every resume, for example on coming back from the share chooser, so sharing is
     * possible again.
     */
    public void onResume() {
        super.onResume();
        mShareEnabled = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // For two quick taps, the first clears the flag and starts the chooser, and the
                // second finds the flag false and is ignored.
                if (mShareEnabled) {
                    mShareEnabled = false;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_body));
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.chooser_title)));
                }
                break;
            case R.id.btnSettings:
                // The title is rebuilt before each show so it reflects the current stored value. A
                // stored 6 gives "… (6 hr)", and no stored value gives "… (12 hr)".
                MenuItem mReportTime = popupMenu.getMenu().findItem(R.id.menuReportTime);
                int mReportHours = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(REPORT_HOURS_KEY, INVALID_REPORT_HOURS);
                if (mReportHours == INVALID_REPORT_HOURS) mReportHours = DEFAULT_SEEKBAR;
                mReportTime.setTitle(getResources().getString(R.string.menu_report_time) + " (" + mReportHours + " hr)");
                popupMenu.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuChangeHandle:
                Intent intent = new Intent(getActivity(), ChangeHandleActivity.class);
                // Only this item waits for a result, because the new handle must come back to
                // update the label.
                startActivityForResult(intent, REQUEST_CHANGE_HANDLE);
                return true;
            case R.id.menuChangePassword:
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuReportTime:
                intent = new Intent(getActivity(), SelectSpotsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menuLogout:
                // Logging out is handed to the host activity; this fragment keeps no state of its
                // own for it.
                mapsActivity.logoutUser();
                return true;
            default:
                // Returning false for unknown items leaves them unhandled here.
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is used only when the request code matches and the screen returned RESULT_OK;
        // a cancelled change leaves the handle as it was.
        if (requestCode == REQUEST_CHANGE_HANDLE && resultCode == Activity.RESULT_OK)
            setHandle(data.getStringExtra("handle"));
    }

    /**
     * Updates the field sent with later reports and the label. tvHandle is set only in
     * onCreateView, so calling this before the view exists throws NullPointerException.
     */
    public void setHandle(String handle){
        this.handle = handle;
        tvHandle.setText(handle);
    }

    /**
     * A new callback is made for each request; it keeps the string resource that names the report
     * so the success message can name it.
     */
    private class SpotReportedCallback extends RestCallback{
        int stringId;

        public SpotReportedCallback(int stringId)
        {
            this.stringId = stringId;
        }
        @Override
        public void onSuccess(String result) {
            // The server's result text is passed unchanged to the activity to redraw markers. The
            // menu is then collapsed, and spot_reported is formatted with the report's name.
            mapsActivity.redrawMarkers(result);
            mapsActivity.collapseMenu();
            Toast.makeText(getActivity(), getString(R.string.spot_reported, getString(stringId)),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(String message) {
            // On failure only the message is shown; markers are not redrawn and the menu stays
            // open.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
