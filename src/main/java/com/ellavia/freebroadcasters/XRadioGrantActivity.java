/*
 * Full-screen permission screen built on the splash base class, with an HTML notice that names the
 * app. Once permissions are reported granted, a background task checks them again, refreshes
 * favorites and then opens the main activity on the UI thread. Its clicks handle the allow button
 * and open the privacy policy or terms pages in a browser. The back key goes to handleBack.
 */
package com.ellavia.freebroadcasters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ellavia.freebroadcasters.ypylibs.activity.YPYSplashActivity;

import java.io.File;

import unnamed.ApiSource;
import unnamed.AppExecutors;
import unnamed.RadioManager;

public class XRadioGrantActivity extends YPYSplashActivity implements View.OnClickListener, ApiSource {

    @BindView(R.id.tv_info)
    TextView mTvInfo;


    private RadioManager appManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set before super.onCreate so the value is in place while the superclass initialises.
        this.keepSplash = false;
        super.onCreate(savedInstanceState);

        appManager = RadioManager.getInstance();

        String format = String.format(getString(R.string.format_request_permission), "Radio Pick");
        mTvInfo.setText(Html.fromHtml(format));

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_grant_permission;
    }


    @Override
    public void onSplashDone() {

    }


    @Override
    public void onPermissionsGranted() {
        checkPermissionsInBackground();
    }

    @Override
    public File getStorageDirectory() {
        return appManager.getAppDir();
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    private void checkPermissionsInBackground() {
        AppExecutors.getInstance().background().execute(this::checkPermissionsAndProceed);
    }

    /**
     * If any permission is still missing, nothing happens and the screen stays open.
     */
    private void checkPermissionsAndProceed() {
        if (hasPermissions(getPermissions())) {
            appManager.refreshFavorites(this);
            runOnUiThread(this::openMainActivity);
        }
    }


    public void openMainActivity() {
        try {
            Intent intent = new Intent(this, XMultiRadioMainActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so pressing back in the main activity does not return
            // here.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    @OnClick
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_allow: {
                onAllowClicked();
                break;
            }
            case R.id.tv_policy: {
                String privacyUrl = "https://www.publisher.example/privacy-policy/";
                openUrl(getString(R.string.title_privacy_policy), privacyUrl);
                break;
            }
            case R.id.tv_tos: {
                String tosUrl = "https://www.publisher.example/terms-of-use/";
                openUrl(getString(R.string.title_term_of_use), tosUrl);
                break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void openUrl(String title, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openUrlIntent);
    }

}
