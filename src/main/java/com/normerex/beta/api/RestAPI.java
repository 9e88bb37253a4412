/*
 * Builds the server requests the app makes, one method per endpoint, and launches each as a new
 * background task whose RestCallback receives the outcome. Every URL is the base address plus a
 * path, with the auth token added as a query parameter where the endpoint needs one. Bodies are
 * built as a JSONObject and sent by PostTask, or by PatchTask for user updates, while reads use
 * GetTask. Methods return at once with no result, and a body that cannot be built shows a Toast
 * and sends nothing. One shared instance is reached through getInstance.
 */
package com.normerex.beta.api;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAPI {

	// The system property api.url points the app at another server.
	private static final String API_URL = System.getProperty("api.url", "http://api.service.example:80/");

	/**
	 * Created lazily by getInstance and kept for the life of the process. The class holds no other
	 * state, so every call is independent.
	 */
	private static RestAPI instance = null;

	/**
	 * Returns the same object on every call after the first.
	 */
	public static RestAPI getInstance() {
		if (instance == null) {
			instance = new RestAPI();
		}
		return instance;
	}

	/*******************
	 * GET SPOT REPORT *
	 *******************/

	public void requestSpotReport(Context context, String token,
			double latitude, double longitude, RestCallback callback) {
		// Create the API url
		// 60 miles is hard coded as the distance from a waypoint to include in
		// the report.
		String restUrl = API_URL + "report/" + latitude + "/" + longitude
				+ "?distance=60&units=miles&auth=" + token;

		// Send the request to the API using a separate thread in the background
		new GetTask(context, restUrl, callback).execute();
	}

	/************************
	 * POST NEW SPOT REPORT *
	 ************************/

	public void reportSpot(Context context, String token, double latitude,
			double longitude, String type, String reporter, JSONObject data,
			RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "report/" + latitude + "/" + longitude
				+ "?auth=" + token;

		// Create a timestamp for the current time
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
				Locale.US);
		// The Z pattern writes the zone as a numeric offset without a colon, such as -0800.
		// Locale.US keeps the digits ASCII whatever the device locale is.
		String reported = sdf.format(new Date());

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		// JSONObject.put rejects NaN or infinite doubles with JSONException. A bad latitude or
		// longitude therefore stops here: its message is shown as a Toast and no request is sent.
		try {
			jsonParams.put("type", type);
			jsonParams.put("reporter", reporter);
			jsonParams.put("reported", reported);
			jsonParams.put("longitude", longitude);
			jsonParams.put("latitude", latitude);
			// data is nested as an object under the data key. A null data removes the key instead
			// of sending a JSON null.
			jsonParams.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/********************************
	 * GENERATE AUTHENTICATION TOKEN*
	 ********************************/

	public void generateAuthToken(Context context, String email,
			String password, RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "auth/token";

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", email);
			jsonParams.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/********************
	 * GET USER DATA *
	 ********************/

	public void getUserInfo(Context context, String token, RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "user?auth=" + token;

		// Send the request to the API using a separate thread in the background
		new GetTask(context, restUrl, callback).execute();
	}

	/****************
	 * REGISTER USER*
	 ****************/

	public void registerUser(Context context, String email, String password,
			String handle, RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "user";

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		try {
			// A blank or whitespace-only handle is left out of the body, so the server gets only
			// email and password. handle must not be null, since trim is called on it.
			if (!(handle.trim().isEmpty())) {
				jsonParams.put("handle", handle);
			}
			jsonParams.put("email", email);
			jsonParams.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/***********************************
	 * REQUEST PIN FOR PASSWORD RESET *
	 ***********************************/

	public void requestPasswordResetEmail(Context context, String email,
			RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "auth/password-reset-email";

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/***********************
	 * VALIDATE RESET PIN *
	 ***********************/

	public void validateResetPin(Context context, String email, String pin,
			RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "auth/pin";

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", email);
			jsonParams.put("pin", pin);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/*******************************
	 * CHANGE USER PASSWORD *
	 *******************************/

	public void changeUserPassword(Context context, String token,
			String newPassword, RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "auth/password?auth=" + token;

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		// Unlike changeUser, this sends the password by POST to the auth path and does not skip a
		// blank value.
		try {
			jsonParams.put("password", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PostTask(context, restUrl, jsonParams, callback).execute();
	}

	/*************************
	 * UPDATE USER DATA *
	 *************************/

	public void changeUser(Context context, String token, String newEmail,
			String newHandle, String newPassword, RestCallback callback) {
		// Create the API url
		String restUrl = API_URL + "user?auth=" + token;

		// Create the JSON parameter set to send
		JSONObject jsonParams = new JSONObject();
		// Each field is sent only when it is not blank, so the PATCH carries just the supplied
		// fields. With all three blank the body is {} and the request still goes out. The values
		// are sent untrimmed; trimming only decides whether a field is included.
		try {
			if (!(newHandle.trim().isEmpty())) {
				jsonParams.put("handle", newHandle);
			}
			if (!(newEmail.trim().isEmpty())) {
				jsonParams.put("email", newEmail);
			}
			if (!(newPassword.trim().isEmpty())) {
				jsonParams.put("password", newPassword);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Send the request to the API using a separate thread in the background
		new PatchTask(context, restUrl, jsonParams, callback).execute();
	}
}
