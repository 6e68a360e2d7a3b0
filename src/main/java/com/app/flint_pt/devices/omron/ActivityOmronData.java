/*
 * Shows a patient's Omron blood-pressure readings taken since a chosen date, and recovers when the
 * access token has expired. onCreate fills the since field with the date 30 days back and fetches
 * at once. getOmronData posts that value with deviceBean's token, parses result.bloodPressure into
 * omronDataBeans and hands the list to LvOmronDataAdapter. When the server denies authorization,
 * refreahOmronToken trades the refresh token for new tokens, stores them and posts addUserDevice.
 * fetchDataCallback then reruns getOmronData once that call reports success. deviceBean must be
 * set before the activity starts, because both requests read it.
 */
package com.app.flint_pt.devices.omron;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.flint_pt.BaseActivity;
import com.app.flint_pt.R;
import com.app.flint_pt.api.Dialog_CustomProgress;
import com.app.flint_pt.devices.asynctasks.PostData;
import com.app.flint_pt.devices.beanclasses.DeviceBean;
import com.app.flint_pt.devices.customclasses.CommonConstants;
import com.app.flint_pt.devices.customclasses.LocalSharedPreferences;
import com.app.flint_pt.devices.interfaces.FetchDataCallbackInterface;
import com.app.flint_pt.util.DatePickerFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOmronData extends BaseActivity implements FetchDataCallbackInterface{

    ListView lvOmronData;
    LocalSharedPreferences lsp;
    EditText etBloodPresSince;
    TextView tvNoData;

    /**
     * Static, so the caller must assign it before this activity opens. getOmronData reads its
     * access token, and refreahOmronToken reads its refresh token from the oAuthSecret slot.
     */
    public static DeviceBean deviceBean;
    /**
     * Replaced as a whole by each successful fetch, and it is the same list object the adapter
     * shows.
     */
    public static ArrayList<OmronDataBean> omronDataBeans;
    Button btnOmronBPchart;
    Dialog_CustomProgress dialog_customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omron_data);

        dialog_customProgress = new Dialog_CustomProgress(activity);
        lvOmronData = findViewById(R.id.lvOmronData);
        tvNoData = findViewById(R.id.tvNoData);
        btnOmronBPchart = findViewById(R.id.btnOmronBPchart);
        etBloodPresSince = findViewById(R.id.etBloodPresSince);

        lsp = new LocalSharedPreferences(activity);

        // Subtracting 30 from DAY_OF_YEAR lets Calendar roll across month and year boundaries, so
        // a date early in January gives one in the previous December.
        java.util.Date date  = new java.util.Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR,-30);
        date = c.getTime();
        // This text is sent, trimmed, as the since parameter, so the server receives it in
        // month/day/year form.
        String sdate = new SimpleDateFormat("MM/dd/yyyy").format(date);
        etBloodPresSince.setTag(sdate);
        etBloodPresSince.setText(sdate);

        etBloodPresSince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field itself and getOmronData as a method reference, so the fragment
                // needs no other link back to this activity.
                new DatePickerFragment(etBloodPresSince, ActivityOmronData.this::getOmronData).show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnOmronBPchart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity.open(ActivityOmronBpChart.class,false);
            }
        });

        // Fetches right away with the default since value; a date picked later fetches again.
        getOmronData();
    }

    /**
     * Builds a fresh client on every call and posts the since field. The list is replaced only
     * when parsing succeeds; otherwise the previous adapter stays in place.
     */
    public void getOmronData(){

        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        // The token is read at call time, so after a refresh updates deviceBean the retried call
        // carries the new token.
        mHttpClient.addHeader("Authorization", "Bearer "+deviceBean.getoAuthToken());
        mHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");

        RequestParams params = new RequestParams();
        // Whatever the since field shows, whether the default or a picked date, is what the server
        // filters on.
        params.put("since",etBloodPresSince.getText().toString().trim());

        String POST_URL = CommonConstants.omronMeasurementUrl;
        System.out.println("-- getOmronData req URL: "+POST_URL);
        System.out.println("-- getOmronData req params: "+params.toString());
        mHttpClient.post(POST_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shown on start and dismissed at the top of both onSuccess and onFailure, so it
                // is hidden whichever way the request ends.
                dialog_customProgress.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog_customProgress.dismissProgressDialog();
                try {
                    String response = new String(responseBody);
                    System.out.println("-- responce success getOmronData: " + response);
                    JSONObject jo = new JSONObject(response);
                    // A missing result object or bloodPressure array throws JSONException into the
                    // catch below, which leaves the old list on screen and shows a toast.
                    JSONObject rObj = jo.getJSONObject("result");

                    JSONArray bpArray = rObj.getJSONArray("bloodPressure");
                    // An empty array shows the no-data text. The adapter is still replaced with
                    // the empty list, so the list view clears.
                    tvNoData.setVisibility(bpArray.length() > 0 ? View.GONE : View.VISIBLE);

                    // TypeToken keeps the generic element type that a plain ArrayList.class would
                    // lose, so Gson builds OmronDataBean objects by matching JSON keys to the
                    // bean's field names.
                    Type listType = new TypeToken<ArrayList<OmronDataBean>>(){}.getType();

                    omronDataBeans = new Gson().fromJson(bpArray.toString(),listType);
                    lvOmronData.setAdapter(new LvOmronDataAdapter(activity, omronDataBeans));

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("-- responce onsuccess: refreshToken, http status code: " + statusCode + " Byte responce: " + responseBody);
                    customToast.showToast("Unexpected error just occurred, please try again later", Toast.LENGTH_SHORT, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                dialog_customProgress.dismissProgressDialog();
                try {
                    // A failure with no body gives null here, which throws and lands in the catch
                    // with the generic toast.
                    String response = new String(responseBody);
                    System.out.println("-- onfailure getOmronData : " + response);

                    // Only this exact denial text starts a token refresh. Any other failure is
                    // only logged, with no message to the user.
                    if (response.contains("Authorization has been denied for this request")) {
                        refreahOmronToken();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    customToast.showToast("Unexpected error just occurred, please try again later", Toast.LENGTH_SHORT, 0);
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    //get accesstoken in case of omron
    public void refreahOmronToken() {

        // Performs an OAuth refresh_token grant as a form post. Its success path chains to
        // addUserDevice and then, through fetchDataCallback, back to getOmronData.
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        mHttpClient.addHeader("Cache-Control", "no-cache");

        RequestParams params = new RequestParams();

        params.add("client_id", "YOUR_OMRON_CLIENT_ID");
        params.add("client_secret", "YOUR_OMRON_CLIENT_SECRET");
        params.add("grant_type", "refresh_token");

        params.add("redirect_uri", "https://www.example-app.example/app/omronRedirect.php");
        // The refresh token lives in deviceBean's oAuthSecret, the same slot the success handler
        // overwrites with the new refresh token.
        params.add("refresh_token", deviceBean.getoAuthSecret());

        String POST_URL = CommonConstants.omronTokenUrl;
        System.out.println("-- URL in refreshToken OMRON: " + POST_URL);

        mHttpClient.post(POST_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                dialog_customProgress.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog_customProgress.dismissProgressDialog();
                try {
                    String response = new String(responseBody);
                    System.out.println("-- responce success refreshToken OMRON");
                    JSONObject rootObject = new JSONObject(response);
                    // All four keys are required. getString and getLong throw if any is absent,
                    // which sends the handler to the catch before anything is stored.
                    String accessToken = rootObject.getString("access_token");
                    String refreshToken = rootObject.getString("refresh_token");
                    long expiresIn = rootObject.getLong("expires_in");
                    String tokenType = rootObject.getString("token_type");
                    String deviceUserId = deviceBean.getDeviceUserId();

                    // The new token pair and the user id are stored through lsp, using the
                    // saveWithings methods as they are named, before the device is registered
                    // again.
                    lsp.saveWithingsBpOAuthToken(accessToken);
                    lsp.saveWithingsBpOAuthTokenSecret(refreshToken);
                    lsp.saveWithingsUserId(deviceUserId);
                    lsp.setSelectedDeviceIdForOauth(6);

                    //add user device for omron
                    new PostData(appCompatActivity, CommonConstants.onlineCareMainUrl + "addUserDevice", ActivityOmronData.this).execute();

                    // These setters make the next getOmronData send the new bearer token and a
                    // later refresh use the new refresh token.
                    if (deviceBean != null) {
                        deviceBean.setoAuthToken(accessToken);
                        deviceBean.setoAuthSecret(refreshToken);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("-- responce onsuccess: refreshToken, http status code: " + statusCode + " Byte responce: " + responseBody);
                    customToast.showToast("Unexpected error just occurred, please try again later", Toast.LENGTH_SHORT, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                dialog_customProgress.dismissProgressDialog();
                try {
                    String response = new String(responseBody);
                    System.out.println("-- onfailure refreshToken : " + response);
                    // The raw response body becomes the toast text, so the user sees the token
                    // server's error as it was sent.
                    customToast.showToast(response, Toast.LENGTH_SHORT, 0);
                } catch (Exception error) {
                    error.printStackTrace();
                    customToast.showToast("Unexpected error just occurred, please try again later", Toast.LENGTH_SHORT, 0);
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Receives PostData results and handles only strings carrying the addUserDevice marker. The
     * marker is stripped so that the rest parses as a JSON object.
     */
    @Override
    public void fetchDataCallback(String result) {

        if(result != null && result.contains("addUserDevice")){
            Log.e("tag", "--response addUserDevice = "+result);
            result = result.replace("addUserDevice", "");

            try {
                JSONObject jObj = new JSONObject(result);

                // Any status other than success, a missing status key or unparsable JSON ends the
                // chain silently, with no reload.
                if (jObj.getString("status").equals("success")) {
                   getOmronData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
