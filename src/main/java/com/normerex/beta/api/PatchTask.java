/*
 * Sends a JSON object as the body of an HTTP PATCH in the background and reports the outcome to a
 * RestCallback on the UI thread. The constructor captures the URL, body and callback.
 * doInBackground serializes the body as UTF-8 JSON, executes the request with 15-second timeouts
 * and wraps the status and response text in an HttpResult. onPostExecute turns that status into a
 * callback, recognizing 409 as well as 400, 403 and 500.
 */
package com.normerex.beta.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normerex.beta.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchTask extends AsyncTask<String, String, HttpResult> {
  private String               restUrl;
  private JSONObject           jsonParams;
  private RestCallback         callback;
  private Context              context;


  /**
   * jsonParams is only stored here; it is turned into text in doInBackground, so it must be
   * non-null by then.
   */
  public PatchTask(Context context, String restUrl, JSONObject jsonParams, RestCallback callback) {
    this.restUrl = restUrl;
    this.jsonParams = jsonParams;
    this.callback = callback;
    this.context = context;
  }

  @Override
  protected HttpResult doInBackground(String... params) {
    HttpParams httpParameters = new BasicHttpParams();
    int timeoutConnection = 15000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    int timeoutSocket = 15000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    HttpClient httpclient = new DefaultHttpClient(httpParameters);

    HttpResult httpResult = null;

    try {
      HttpPatch httpPatch = new HttpPatch(this.restUrl);
      httpPatch.setHeader("Content-type", "application/json");
      httpPatch.setHeader("Accept", "application/json");
      // Passing UTF-8 encodes the text in that charset instead of the library default, and the
      // Content-type header above declares the body as JSON.
      StringEntity se = new StringEntity(this.jsonParams.toString(), "UTF-8");
      httpPatch.setEntity(se);
      HttpResponse response = httpclient.execute(httpPatch);
      HttpEntity entity = response.getEntity();
      httpResult = new HttpResult(response.getStatusLine().getStatusCode(), EntityUtils.toString(entity));
    }
    catch (Exception e) {
      // Any failure, including a connect or read timeout, becomes status 0 with a JSON body
      // holding the exception message. A null message leaves the object empty, giving "{}".
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("exception", e.getMessage());
        httpResult = new HttpResult(0, jsonObject.toString());
      }
      catch (JSONException e2) {
        e2.printStackTrace();
      }
    }
    return httpResult;
  }

  @Override
  protected void onPostExecute(HttpResult result) {
    super.onPostExecute(result);
    switch (result.getStatusCode()) {
    case 200:
      this.callback.onSuccess(result.getResult());
      break;
    case 403:
      this.callback.onFailure(context.getString(R.string.status_403));
      Log.e(context.getPackageName(), result.getResult());
      break;
    case 409:
      this.callback.onFailure(context.getString(R.string.status_409));
      Log.e(context.getPackageName(), result.getResult());
      break;
    case 400:
      this.callback.onFailure(context.getString(R.string.status_400));
      Log.e(context.getPackageName(), result.getResult());
      break;
    case 500:
      this.callback.onFailure(context.getString(R.string.status_500));
      Log.e(context.getPackageName(), result.getResult());
      break;
    // Status 0 from the catch above and any unmapped code, such as 201 or 404, share this branch.
    // The raw body goes to onFailure, so the user may see the JSON exception text.
    case 0:
    default:
      this.callback.onFailure(result.getResult());
      Log.e(context.getPackageName(), result.getResult());
      break;
    }
  }
}
