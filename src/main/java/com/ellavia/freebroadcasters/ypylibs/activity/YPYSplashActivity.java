package com.ellavia.freebroadcasters.ypylibs.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.ellavia.freebroadcasters.XMultiRadioMainActivity;
import com.ellavia.freebroadcasters.XRadioGrantActivity;

import java.io.File;

/**
 * Base of the splash and permission screens: the layout and its bindings, the progress shown while
 * the splash is kept, and the permission request. A splash that opens the main screen while a
 * permission is missing opens the permission screen instead, which opens the main screen itself.
 */
public abstract class YPYSplashActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 1001;

    /** Whether this screen is a splash that shows its progress while the app starts. */
    protected boolean keepSplash = true;

    public abstract int getLayoutId();

    public abstract String[] getPermissions();

    public abstract File getStorageDirectory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        if (keepSplash) {
            showProgress();
        }
    }

    public void showProgress() {
    }

    public void onSplashDone() {
    }

    /**
     * Called once every permission of getPermissions is held.
     */
    public void onPermissionsGranted() {
    }

    @Override
    public void startActivity(Intent intent) {
        if (keepSplash && intent.getComponent() != null
                && XMultiRadioMainActivity.class.getName().equals(intent.getComponent().getClassName())
                && !hasPermissions(getPermissions())) {
            intent.setClass(this, XRadioGrantActivity.class);
        }
        super.startActivity(intent);
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the missing permissions, or goes on at once when all are held.
     */
    public void onAllowClicked() {
        if (hasPermissions(getPermissions())) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this, getPermissions(), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && hasPermissions(getPermissions())) {
            onPermissionsGranted();
        }
    }

    /**
     * Back leaves the app from this screen.
     */
    public void handleBack() {
        finish();
    }
}
