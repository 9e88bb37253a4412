/*
 * Shows a full-screen map that follows the device's location and, while a login token is held,
 * polls the server for nearby spot reports and draws them as markers. onStart connects the
 * location client, onConnected starts location updates, and onResume and onPause start and stop
 * both the updates and the loadMarkers polling Runnable. Each location fix moves the
 * current-location marker and the camera, and becomes the position the next poll sends. The token
 * is kept in a field and in shared preferences; login, logout and the circle menu toggles start,
 * stop or restart the polling chain. Each reply replaces every spot marker, filtered by the user's
 * hour window and the menu toggles.
 */
package com.normerex.beta;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.normerex.beta.api.RestAPI;
import com.normerex.beta.api.RestCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends Activity
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        CircleMenu.OnCircleMenuItemClickListener {

    public static final String LOG_TAG = "MapsActivity";
    public static final String PREFS_NAME = "PrefsFile";
    public static final String REPORT_HOURS_KEY = "reportHours";
    /**
     * Parses each spot's "reported" value; the pattern has no zone, so SimpleDateFormat reads the
     * time in the device's default zone.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Sentinel for a window that was never saved; redrawMarkers replaces it with DEFAULT_SEEKBAR,
     * which is a count of hours.
     */
    private static final int INVALID_REPORT_HOURS = -1;
    private static final int DEFAULT_SEEKBAR = 12;
    /**
     * Delay in milliseconds between spot polls once a location is known.
     */
    private static final int SPOTS_UPDATE_INTERVAL = 60000;
    /**
     * Request codes that onActivityResult uses to tell the expiry screen's result from the exit
     * confirmation's result.
     */
    private static final int EXPIRE_DATE_ACTIVITY = 1;
    private static final int REQUEST_LOGOUT_ACTIVITY = 0;
    /**
     * Side of the square marker bitmap in pixels; createMarkerBitmap derives its offsets from it,
     * for example a 64 pixel icon drawn at 32,32.
     */
    private static final int BMP_WIDTH = 128;
    private static final int BMP_HEIGH = 128;

    private RestAPI restAPI;
    private GoogleMap mMap;
    private LocationRequest locationRequest;
    private Location currentLocation;
    private GoogleApiClient googleApiClient;
    private Marker markerCurrentLocation;
    private Handler handler;
    private List<Marker> markers; //spot markers currently on the map
    /**
     * False until the first location fix, which jumps the camera to zoom 13; later fixes only pan.
     */
    private boolean zoomSet = false;
    /**
     * Empty means logged out; polling is started only while this is non-empty.
     */
    private String token = "";
    private SharedPreferences prefs;

    public SlidingUpPanelLayout slidingMenu;
    private CircleMenu mCircleMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_maps);
        // Must follow setContentView, because the map fragment comes from that layout.
        setUpMapIfNeeded();
        mCircleMenu = (CircleMenu) findViewById(R.id.circleMenu);
        mCircleMenu.setOnCircleMenuItemClickListener(this);
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        slidingMenu = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        restAPI = RestAPI.getInstance();
        markers = new ArrayList<>();
        // Every poll is posted to and removed from this handler, so removeCallbacks(loadMarkers)
        // cancels any pending run.
        handler = new Handler();

        //ensure first time initialization
        if (savedInstanceState == null)
            tryToLogIn();

        // Built in onCreate so the client exists before onStart calls connect on it.
        buildGoogleApiClient();
    }

    /**
     * Builds the google api client for location services
     */
    protected synchronized void buildGoogleApiClient() {
        // Only connection callbacks are registered; onConnected fetches the last fix and starts
        // updates.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Attempts to log user based on token stored prior.
     */
    private void tryToLogIn() {
        // The logged-out menu goes in first, so the container is filled even when no token is
        // stored or the lookup fails.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotLoggedMenuFragment fragment = new NotLoggedMenuFragment();
        fragmentTransaction.replace(R.id.menuContainer, fragment).commit();
        // The field is set here, before onResume, so the onResume that follows onCreate starts
        // polling whenever a token was stored.
        token = prefs.getString("token", "");
        if (!token.isEmpty()) { //has token from before
            // The reply swaps in the logged-in menu carrying the server's handle; on failure the
            // logged-out menu stays and a toast shows the message.
            restAPI.getUserInfo(this, token, new RestCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        String handle = jObject.getString("handle");
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        LoggedMenuFragment fragment = new LoggedMenuFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("handle", handle);
                        fragment.setArguments(bundle);

                        fragmentTransaction.replace(R.id.menuContainer, fragment).commitAllowingStateLoss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors reuse the failure path, so a reply without a handle shows
                        // the exception message as a toast.
                        this.onFailure(e.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(MapsActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Called when the user is validated.
     *
     * @param token Logged user token
     */
    public void userLogged(String token) {
        this.token = token;

        //store token
        prefs.edit()
                .putString("token", token)
                .commit();

        // Fetches the handle the same way tryToLogIn does, to show the logged-in menu.
        restAPI.getUserInfo(this, token, new RestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    String handle = jObject.getString("handle");
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    LoggedMenuFragment fragment = new LoggedMenuFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("handle", handle);
                    fragment.setArguments(bundle);

                    // As in tryToLogIn, the reply can arrive after the activity's state is saved.
                    fragmentTransaction.replace(R.id.menuContainer, fragment).commitAllowingStateLoss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(MapsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

        //close the menu
        slidingMenu.collapsePanel();

        //Request Map Markers
        handler.post(loadMarkers);
    }

    /**
     * Reverses userLogged: shows the logged-out menu, clears the stored token, drops the pending
     * poll and removes every spot marker.
     */
    public void logoutUser() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotLoggedMenuFragment fragment = new NotLoggedMenuFragment();
        fragmentTransaction.replace(R.id.menuContainer, fragment).commit();
        token = "";
        prefs.edit()
                .putString("token", token)
                .commit();
        handler.removeCallbacks(loadMarkers);
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
    }

    public void collapseMenu() {
        slidingMenu.collapsePanel();
    }

    /**
     * Back first collapses an open menu; otherwise it asks for confirmation through
     * OnExitActivity, whose answer onActivityResult handles. While checkIfExpired is true, nothing
     * happens here.
     */
    public void onBackPressed() {
        if (slidingMenu.isPanelExpanded())
            slidingMenu.collapsePanel();
        else if (!checkIfExpired()) {
            Intent intent = new Intent(getApplicationContext(), OnExitActivity.class);
            startActivityForResult(intent, REQUEST_LOGOUT_ACTIVITY);
        }
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // If getMap returns null, mMap stays null and the next onResume tries again.
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The built-in location button is off; onLocationChanged draws its own current-location
        // marker and moves the camera itself.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    protected void startLocationUpdates() {
        // Needs a connected client; callers either check isConnected first or run from
        // onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    protected void stopLocationUpdates() {
        if (googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 10 s and accepts them as often as every 5 s, at high
        // accuracy.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void onStart() {
        super.onStart();
        // A successful connection leads to onConnected, which starts location updates.
        googleApiClient.connect();
    }

    protected void onResume() {
        super.onResume();

        //check if expired
        if (checkIfExpired()) {
            // While expired, neither location updates nor polling start; if the expiry screen
            // returns RESULT_CANCELED, onActivityResult finishes this activity.
            Intent intent = new Intent(getApplicationContext(), ExpiryDateActivity.class);
            startActivityForResult(intent, EXPIRE_DATE_ACTIVITY);
        } else {
            setUpMapIfNeeded();

            // Before the first connection completes, onConnected starts the updates instead.
            if (googleApiClient.isConnected())
                startLocationUpdates();

            if (!token.isEmpty())
                handler.post(loadMarkers);
        }
    }

    protected void onPause() {
        super.onPause();
        // Both stop while paused so no fixes are taken and no server requests are made in the
        // background; onResume restarts them.
        stopLocationUpdates();
        handler.removeCallbacks(loadMarkers);
    }

    protected void onStop() {
        super.onStop();
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A fix already held is not replaced by the last-known one; if getLastLocation returns
        // null, loadMarkers keeps retrying until the first update arrives.
        if (currentLocation == null)
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored first so the next poll sends this position.
        currentLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The marker is created once and then moved; the 0.5,0.5 anchor centers the icon on the
        // point.
        if (markerCurrentLocation == null)
            markerCurrentLocation = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location))
                    .anchor(0.5f, 0.5f));
        else
            markerCurrentLocation.setPosition(latLng);
        if (zoomSet) {
            CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
            mMap.animateCamera(center);
        } else {
            zoomSet = true;
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 13);
            mMap.moveCamera(zoom);
        }
    }

    /**
     * Reconnects at once; onConnected then starts updates again.
     */
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    public Location getCurrentLocation() {
        return this.currentLocation;
    }

    /*
    Runs every minute, loads new spots from the server
     */
    Runnable loadMarkers = new Runnable() {
        // Each run schedules its own next run: 3 s later while no location is known, otherwise 60
        // s after sending the request, whether or not the reply has arrived or succeeded.
        @Override
        public void run() {
            if (currentLocation == null)
                handler.postDelayed(loadMarkers, 3000);
            else {
                restAPI.requestSpotReport(MapsActivity.this, token, currentLocation.getLatitude(), currentLocation.getLongitude(), new RestCallback() {
                    @Override
                    public void onSuccess(String spots) {
                        redrawMarkers(spots);

                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed poll is only logged; the markers already on the map stay.
                        Log.e(getPackageName(), message);
                    }
                });
                handler.postDelayed(loadMarkers, SPOTS_UPDATE_INTERVAL);
            }
        }
    };

    /**
     * Replaces every spot marker with those in the JSON array reply; each entry needs latitude,
     * longitude, reported, type and data.
     */
    public void redrawMarkers(String spots) {
        //clear old markers
        for (Marker m : markers)
            m.remove();
        markers.clear();

        //get time range from settings, default to Now-12hour
        int mReportHours = prefs.getInt(REPORT_HOURS_KEY, INVALID_REPORT_HOURS);
        // Window example: with 12 hours and the time now 15:00, only reports dated after 03:00 the
        // same day are drawn.
        if (mReportHours == INVALID_REPORT_HOURS)
            mReportHours = DEFAULT_SEEKBAR;
        try {
            JSONArray jArray = new JSONArray(spots);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                // A missing key in any entry throws JSONException, which ends the loop and shows a
                // toast, leaving only the markers added before that entry.
                JSONObject data = jObject.getJSONObject("data");
                LatLng latLng = new LatLng(jObject.getDouble("latitude"), jObject.getDouble("longitude"));

                //check report date
                String sDate = jObject.getString("reported");
                Date mPointDate = null;
                Date mNow = null;
                try {
                    mPointDate = sdf.parse(sDate);
                    mNow = getOffsetTime(mReportHours);
                } catch (ParseException pe) {
                    Log.e(LOG_TAG, pe.toString());
                }
                //skip points outside the user's time range or with an unreadable date
                if (mPointDate != null && mPointDate.after(mNow)) {
                    // bitmapId picks the drawable; mRecreateImage and mName are set only for named
                    // places, which get a composed bitmap with a label.
                    int bitmapId = 0;
                    boolean mRecreateImage = false;
                    String mName = "";
                    String type = jObject.getString("type");
                    switch (type) {
                        case "bear":
                            // isNull lets a bear entry without a subtype fall through to the plain
                            // bear marker.
                            if (!data.isNull("type") && data.getString("type").equals("checkpoint")) {
                                bitmapId = R.drawable.marker_checkpoint;
                            } else {
                                bitmapId = R.drawable.marker_bear;
                            }
                            break;
                        case "coop":
                            if (data.getString("status").equals("open")) {
                                bitmapId = R.drawable.marker_coop_open;
                            } else if (data.getString("status").equals("closed")) {
                                bitmapId = R.drawable.marker_coop_closed;
                            }
                            break;
                        case "road":
                            // Road reports show only while the middle circle menu item is enabled,
                            // and fuel only while the top one is; continue skips the entry without
                            // adding a marker.
                            if (mCircleMenu.isEnabled(CircleMenu.CircleMenuItem.MENU_ITEM_MIDDLE)) {
                                String typeRoad = data.getString("type");
                                switch (typeRoad) {
                                    case "traffic":
                                        bitmapId = R.drawable.marker_traffic;
                                        break;
                                    case "ice":
                                        bitmapId = R.drawable.marker_ice;
                                        break;
                                    case "snow":
                                        bitmapId = R.drawable.marker_snow;
                                        break;
                                    case "blizzard":
                                        bitmapId = R.drawable.marker_blizzard;
                                        break;
                                    case "wind":
                                        bitmapId = R.drawable.marker_wind;
                                        break;
                                    case "chains":
                                        bitmapId = R.drawable.marker_chains;
                                        break;
                                    case "closed":
                                        bitmapId = R.drawable.marker_road_closed;
                                        break;
                                    case "accident":
                                        bitmapId = R.drawable.marker_accident;
                                        break;
                                }
                            } else {
                                continue;
                            }
                            break;
                        case "fuel":
                            if (mCircleMenu.isEnabled(CircleMenu.CircleMenuItem.MENU_ITEM_TOP)) {
                                mRecreateImage = true;
                                bitmapId = R.drawable.fuel;
                                mName = data.getString("name");
                            } else {
                                //This marker id not enabled
                                continue;

                            }
                            break;
                        // Named places show regardless of the menu and need data.name.
                        case "scale":
                            mRecreateImage = true;
                            bitmapId = R.drawable.scale;
                            mName = data.getString("name");
                            break;
                        case "truck_stop":
                            mRecreateImage = true;
                            bitmapId = R.drawable.truck_stop;
                            mName = data.getString("name");
                            break;
                        case "truck_wash":
                            mRecreateImage = true;
                            bitmapId = R.drawable.truck_wash;
                            mName = data.getString("name");
                            break;
                        case "rest_area":
                            mRecreateImage = true;
                            bitmapId = R.drawable.rest_area;
                            mName = data.getString("name");
                            break;
                        case "walmart":
                            mRecreateImage = true;
                            bitmapId = R.drawable.walmart;
                            mName = data.getString("name");
                            break;

                    }

                    // Unknown kinds, statuses and road conditions have no marker image.
                    if (bitmapId == 0)
                        continue;

                    Marker m;
                    if (mRecreateImage) {
                        // The title shows the place name when the marker is tapped.
                        m = mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(bitmapId, mName)))
                                .title(mName)
                                .anchor(0.5f, 0.5f));
                    } else {
                        m = mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(bitmapId))
                                .anchor(0.5f, 0.5f));
                    }
                    markers.add(m);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exit confirmed: super.onBackPressed bypasses this class's override and finishes the
        // activity.
        if (requestCode == REQUEST_LOGOUT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK)
                super.onBackPressed();
        }
        else if (requestCode == EXPIRE_DATE_ACTIVITY) {
            // Cancelling the expiry screen finishes this activity as well.
            if (resultCode == Activity.RESULT_CANCELED)
                super.finish();
        }
    }

    /**
     * True once the current time is past a fixed cutoff; onResume and onBackPressed use it to gate
     * the map.
     */
    private boolean checkIfExpired(){
        GregorianCalendar expDate = new GregorianCalendar(2015, 10, 1); //November 1st, 2015
        GregorianCalendar now = new GregorianCalendar();
        return now.after(expDate);
    }

    /**
     * Returns the current time minus mOffset hours; for example 12 at 15:00 gives 03:00, and 0
     * leaves only reports dated after this moment.
     */
    public Date getOffsetTime(int mOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR, -mOffset);
        return cal.getTime();
    }

    /**
     * Builds a 128 pixel square icon: a white disc with the drawable at half size in its center,
     * overlapped at the bottom by a blue band with the name in white.
     */
    private Bitmap createMarkerBitmap(int mDrawableId, String mText) {

        Bitmap mRetBmp = Bitmap.createBitmap(BMP_HEIGH, BMP_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mRetBmp);
        // The drawable is scaled to 64 by 64 pixels without filtering.
        Bitmap mScaledBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), mDrawableId, null), BMP_WIDTH / 2, BMP_HEIGH / 2, false);

        /*
            Create Circle part of marker from image, draw rectangle with text
         */
        Bitmap mBackground = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGH, Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(mBackground);
        backgroundCanvas.drawColor(Color.WHITE);
        // Offset by a quarter of the side, 32 px, to center the 64 px icon.
        backgroundCanvas.drawBitmap(mScaledBmp, BMP_HEIGH / 4, BMP_WIDTH / 4, null);

        // The circle lies inside the background, so the shader simply masks the square to a disc
        // of radius 64; CLAMP would apply only outside it.
        BitmapShader mShader = new BitmapShader(mBackground, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint shaderPaint = new Paint();
        shaderPaint.setShader(mShader);
        mCanvas.drawCircle(BMP_WIDTH / 2, BMP_WIDTH / 2, BMP_WIDTH / 2, shaderPaint);


       /*
            Create rectangle part of marker
         */
        Paint pathPaint = new Paint();
        // CornerPathEffect rounds the band's corners with a radius of 10.
        pathPaint.setPathEffect(new CornerPathEffect(10));
        pathPaint.setColor(Color.argb(255, 0, 133, 194));
        Path mPath = new Path();
        // The band spans y 100 to 128 across the full width, covering the bottom of the disc.
        mPath.moveTo(0, 100);
        mPath.lineTo(0, BMP_HEIGH);
        mPath.lineTo(BMP_HEIGH, BMP_HEIGH);
        mPath.lineTo(BMP_HEIGH, 100);
        mPath.close();
        mCanvas.drawPath(mPath, pathPaint);

       /*
            Paint Text
         */
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        Rect textRect = new Rect();
        // Names over 9 characters become their first 7 plus "..", for example "Riverside Plaza"
        // becomes "Riversi..", so the label is at most 9 characters.
        if (mText.length() > 9) {
            mText = mText.substring(0, 7);
            mText += "..";
        }
        paint.getTextBounds(mText, 0, mText.length(), textRect);
        // x centers the measured text; the baseline at y 122 sits near the bottom of the band.
        mCanvas.drawText(mText, (BMP_HEIGH - textRect.width()) / 2, 122, paint);


        //bitmap used as the marker icon
        return mRetBmp;
    }

    /**
     * Toggling fuel or road items restarts polling so that the next reply is filtered by the new
     * state; the redraw waits for that server reply.
     */
    @Override
    public void onMenuItemClick(CircleMenu.CircleMenuItem item) {
        switch (item) {
            //voice control is not enabled for this version
            case MENU_ITEM_BACKGROUND:
                Toast.makeText(getApplicationContext(), "Voice controls coming soon!", Toast.LENGTH_LONG).show();
                break;
            //Fuel markers toggled, reload markers
            case MENU_ITEM_TOP:
            //Road condition markers toggled, reload markers
            case MENU_ITEM_MIDDLE:
                // Restarts the one polling chain, which needs a token.
                handler.removeCallbacks(loadMarkers);
                if (!token.isEmpty())
                    handler.post(loadMarkers);
                break;
            case MENU_ITEM_BOTTOM:
                Toast.makeText(getApplicationContext(), "Freight Matching coming soon!", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
