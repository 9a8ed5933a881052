/*
 * Runs the app's startup chain behind a fullscreen splash screen: it loads the config, loads the
 * data, verifies the API key, and then makes sure a country and state are stored in the
 * "locationPreferences" file. Each step's callback moves on to the next step whether that step
 * succeeded or failed. If no location is stored, a Volley request locates the device by IP. A
 * background task then verifies that location with the backend and saves it. After that,
 * proceedToNext may show an interstitial before openMainActivity starts the main screen, passing
 * mustSelectCountry when no location could be set. The paused and pendingLaunch fields let a
 * launch that arrives while the splash is in the background wait until onRestart or onResume.
 */
package com.ellavia.freebroadcasters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ellavia.freebroadcasters.ypylibs.activity.YPYSplashActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.ApiSource;
import unnamed.AppConfig;
import unnamed.LocationInfo;
import unnamed.DebugLog;
import unnamed.RadioApi;

public class XRadioSplashActivity extends YPYSplashActivity implements ApiSource {

    public static final String TAG = "XRadioSplashActivity";
    @BindView(R.id.progress_bar)
    AVLoadingIndicatorView mProgressBar;
    @BindView(R.id.layout_bg)
    RelativeLayout mLayoutBg;

    /**
     * Set just before the main screen starts, so that onStop reports the app as resumed rather
     * than paused during the handoff.
     */
    private boolean launchedMain = false;
    /**
     * Both static fields are written by the IP lookup and by LocationSaveTask, and both stay
     * readable after the splash finishes.
     */
    public static String stateName = "";
    public static long stateId;
    /**
     * True when the location lookup or save fails. The extra is added to the intent only when this
     * is true.
     */
    private boolean mustSelectCountry = false;
    /**
     * Set by onPause and onStop and cleared by onRestart and onResume. openMainActivity only
     * launches when this is false.
     */
    private boolean paused=false;
    /**
     * Records a launch that was asked for while paused, so that the next onRestart or onResume
     * carries it out.
     */
    private boolean pendingLaunch=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        DebugLog.setDebug(false);
        // Starts the startup chain. Every later step is triggered from the callbacks of the step
        // before it.
        loadAppConfig();
    }


    @Override
    protected void onPause(){
        super.onPause();
        XRadioApplication.activityPaused();
        paused=true;
        Log.v("Debug","MainActivity OnPause invoked");
    }
    @Override
    protected void onStop() {
        super.onStop();
        paused=true;
        // Once the main screen has been started, the app as a whole is still visible, so the
        // splash stopping is reported as resumed.
        if (launchedMain) {
            XRadioApplication.activityResumed();
        }
        else{
            XRadioApplication.activityPaused();
        }
    }

    @Override
    protected void onRestart()
    {
        paused=false;
        super.onRestart();
        XRadioApplication.activityResumed();
        // Clearing pendingLaunch before launching means the onResume that follows onRestart finds
        // it false and does not start the main screen a second time.
        if (pendingLaunch){
            pendingLaunch=false;
            //goto welcome screen
            Intent intent = new Intent(XRadioSplashActivity.this,XMultiRadioMainActivity.class);
            if (mustSelectCountry)
                intent.putExtra("mustSelectCountry",mustSelectCountry);
            launchedMain=true;
            XRadioSplashActivity.this.startActivity(intent);
            XRadioSplashActivity.this.finish();
            XRadioApplication.activityResumed();
        }
    }
    @Override
    protected void onResume(){
        // paused is cleared before the check, so a proceedToNext call made after this point
        // launches right away instead of deferring.
        paused=false;
        super.onResume();
        XRadioApplication.activityResumed();
        if(pendingLaunch){
            pendingLaunch=false;
            //goto welcome screen
            Intent intent = new Intent(XRadioSplashActivity.this,XMultiRadioMainActivity.class);
            if (mustSelectCountry)
                intent.putExtra("mustSelectCountry",mustSelectCountry);
            launchedMain=true;
            XRadioSplashActivity.this.startActivity(intent);
            XRadioSplashActivity.this.finish();
            XRadioApplication.activityResumed();
        }
    }


    private void loadAppConfig () {
        // Both outcomes go on to loadInitialData, so a failed config load does not stop startup.
        XRadioApplication.getInstance().loadConfig(new XRadioApplication.InitCallback() {
            @Override
            public void onComplete() {
                loadInitialData();
            }

            @Override
            public void onFailed() {
                loadInitialData();
            }
        });
    }


    private void loadInitialData () {
        XRadioApplication.getInstance().loadData(this, new XRadioApplication.InitCallback() {
            // The handled flag makes verifyApiKey run once per callback instance, even if both
            // methods fire or one fires more than once.
            private boolean handled = false;

            @Override
            public void onComplete() {
                if (!handled) {
                    handled = true;
                    verifyApiKey();
                }
            }

            @Override
            public void onFailed() {
                if (!handled) {
                    handled = true;
                    verifyApiKey();
                }
            }
        });
    }

    private void verifyApiKey () {
        String apiKey = XRadioApplication.dataManager.getSession().getApiKey();
        // A key that starts with "@" skips server verification. A null key goes through
        // verification.
        if(apiKey != null && apiKey.startsWith("@")){
            checkSavedLocation();
        }
        else{
            // Both outcomes go on to checkSavedLocation, so a failed verification still continues
            // startup.
            XRadioApplication.getInstance().verifyApiKey(this, new XRadioApplication.InitCallback() {
                @Override
                public void onComplete() {
                    checkSavedLocation();
                }

                @Override
                public void onFailed() {
                    checkSavedLocation();
                }
            });
        }
    }


    private void checkSavedLocation(){
        SharedPreferences sharedPreferences =getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
        long countryId=sharedPreferences.getLong("countryId",0);
        long stateId=sharedPreferences.getLong("stateId",0);
        // Zero is the default for a missing key, so either id being zero starts a lookup. For
        // example, countryId 12 with stateId 0, which LocationSaveTask stores when the server
        // finds no state, triggers a new lookup on every launch.
        if (countryId==0||stateId==0){
            lookupIpLocation();
        }
        else{
            proceedToNext();
        }
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.show();
    }
    private void lookupIpLocation() {

        // A new request queue is created for each lookup.
        RequestQueue rq = Volley.newRequestQueue(this);
        String ip = "check";
        String url = IP_LOCATOR_URL + "/engine/api2/locateip.php?api_key=YOUR_API_KEY&method=getIPLocation&ip=" + ip;
        JsonObjectRequest request = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Only the first entry of "datas" is used. A missing array, an empty
                            // array or a missing field throws JSONException and takes the catch
                            // path below.
                            JSONArray jarr=response.getJSONArray("datas");
                            JSONObject obj= jarr.getJSONObject(0);
                            String cityName=obj.getString("city");
                            String countryCode=obj.getString("country_code");
                            String stateName=obj.getString("region_name");
                            // LocationSaveTask replaces this with the state the server verifies.
                            XRadioSplashActivity.stateName=stateName;
                            // Stays null when there is no session, and is passed to the task as
                            // null.
                            String apiKeyString=null;
                            AppConfig config = XRadioApplication.dataManager.getSession();
                            if (config!=null)
                                apiKeyString = config.getApiKey();
                            SharedPreferences sharedPreferences = XRadioSplashActivity.this.getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);

                            // verify the detected location against the server and save it
                            LocationSaveTask saveTask=new LocationSaveTask(XRadioSplashActivity.this,XRadioSplashActivity.this,sharedPreferences);
                            // The order of these arguments must match the indexes 0 to 4 that
                            // doInBackground reads.
                            saveTask.execute(BACKEND_API_URL,apiKeyString,countryCode,stateName,cityName);
                        }
                        catch (JSONException en){
                            mustSelectCountry=true;
                            // the current location is unknown, so ask for it later
                            XRadioSplashActivity.this.proceedToNext();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error is handled the same way as an unreadable response.
                mustSelectCountry=true;
                XRadioSplashActivity.this.proceedToNext();
            }
        }
        );
        rq.add(request);
    }

    @Override
    public File getStorageDirectory() {
        return XRadioApplication.dataManager.getTempDir();
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    private void openMainActivity()
    {
        try {
            // Launches only while the splash is in the foreground. Otherwise the launch is
            // recorded for onRestart or onResume.
            if (!paused) {
                pendingLaunch=false;
                //goto welcome screen
                Intent intent = new Intent(XRadioSplashActivity.this,XMultiRadioMainActivity.class);
                if (mustSelectCountry)
                    intent.putExtra("mustSelectCountry",mustSelectCountry);
                launchedMain=true;
                XRadioSplashActivity.this.startActivity(intent);
                // Finishing the splash removes it from the back stack, so pressing back from the
                // main screen does not return here.
                XRadioSplashActivity.this.finish();
                XRadioApplication.activityResumed();
            }
            else {
                // launch once the activity is visible again
                pendingLaunch=true;
            }
        }
        catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onAttachedToWindow() {}

    public void proceedToNext() {
        // Callers may run on other threads, such as onPostExecute or the Volley listeners. Posting
        // to the UI thread keeps the interstitial and the activity launch on the main thread.
        runOnUiThread(this::showInterstitialThenProceed);
    }

    private void showInterstitialThenProceed() {
        // a check that throws opens the main screen without an interstitial
        try {
            // A null session throws here and is caught below, which opens the main screen.
            String apiKeyString = XRadioApplication.dataManager.getSession().getApiKey();

            // Open the main screen directly unless an interstitial can be shown
            if (apiKeyString.startsWith("@") ||
                    !XRadioApplication.isActivityVisible() || XRadioApplication.interstitialShown) {
                openMainActivity();
                return;
            }

            // Load and display interstitial
            XRadioApplication.interstitialShown = true;

            // The flag is set before the ad call, so a second proceedToNext call made while the ad
            // is pending goes straight to openMainActivity.
            XRadioApplication.getInstance().adManager.showInterstitialAd(
                    this::onInterstitialClosed,
                    this::onInterstitialFailed
            );
        } catch (Exception e) {
            e.printStackTrace();
            openMainActivity();
        }
    }

    private void onInterstitialClosed() {
        openMainActivity();
        // After a closed ad the flag stays true, so later calls skip the interstitial.
        XRadioApplication.interstitialShown = true;
    }

    private void onInterstitialFailed() {
        // Resetting the flag after a failure lets a later proceedToNext call try the interstitial
        // again.
        XRadioApplication.interstitialShown = false;
        logInterstitialFailure();
        openMainActivity();
    }

    private void logInterstitialFailure() {
        Log.e("SPLASH", "ADMOB INTERSTITIAL FAILED");
    }

    /**
     * Static, and it holds only weak references, so a task still running does not keep the
     * activity alive.
     */
    private static class LocationSaveTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<XRadioSplashActivity> activityRef;
        private WeakReference<Context> contextRef;
        private WeakReference<SharedPreferences> prefsRef;

        public LocationSaveTask(XRadioSplashActivity activity, Context context, SharedPreferences sharedPreferences) {
            activityRef = new WeakReference<>(activity);
            contextRef = new WeakReference<>(context);
            prefsRef = new WeakReference<>(sharedPreferences);
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The parameters are read by position: base URL, API key, country code, region
                // name, city name.
                String baseUrl=params[0];
                String apiKey=params[1];
                String countryCode=params[2];
                String regionName=params[3];
                String cityName=params[4];
                ApiResponse<LocationInfo> locationResponse = RadioApi.getLocation(baseUrl,
                        apiKey,
                        countryCode,
                        regionName,
                        cityName);
                // A null response, an unsuccessful response or an empty data list falls through to
                // return false.
                if (locationResponse!=null&&locationResponse.isSuccess()){
                    if (locationResponse.getData().size()>0){
                        long countryId = locationResponse.getData().get(0).getCountryId();
                        String countryName = locationResponse.getData().get(0).getCountryName();
                        // These static fields are written from the background thread, overwriting
                        // the region name that the IP lookup stored.
                        XRadioSplashActivity.stateId = locationResponse.getData().get(0).getStateId();
                        XRadioSplashActivity.stateName = locationResponse.getData().get(0).getStateName();
                        long cityId = locationResponse.getData().get(0).getCityId();
                        String verifiedCityName = locationResponse.getData().get(0).getCityName();
                        //save the new info.
                        SharedPreferences.Editor editor=prefsRef.get().edit();
                        editor.putLong("countryId",countryId);
                        // The state the server found is saved only when its id is nonzero. Otherwise
                        // 0 and the placeholder "STATE" are stored.
                        if (XRadioSplashActivity.stateId!=0L){
                            editor.putLong("stateId",XRadioSplashActivity.stateId);
                            editor.putString("stateName",XRadioSplashActivity.stateName);
                        }
                        else {
                            editor.putLong("stateId",0);
                            editor.putString("stateName","STATE");
                        }
                        editor.putLong("cityId",cityId);
                        editor.putString("countryName",countryName);
                        editor.putString("cityName",verifiedCityName);
                        // commit writes synchronously, which is acceptable here because
                        // doInBackground runs off the UI thread.
                        editor.commit();
                        return true;
                    }
                }
            }
            catch (Exception en){
                // Any failure while calling the API or saving results in false, which later sets
                // mustSelectCountry.
                return false;
            }
            return  false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLocationSaved(result);
        }

        protected void onLocationSaved(Boolean result) {
            XRadioSplashActivity activity = activityRef.get();
            // A failed save sets mustSelectCountry, which is then passed to the main screen as an
            // extra. A splash that is gone has nothing left to open.
            if (activity == null) return;
            // A successful save clears mustSelectCountry, and a failed one sets it, so the main
            // screen is asked to let the user pick a country.
            activity.mustSelectCountry=!result;
            activity.proceedToNext();
        }
    }
}
