package com.ellavia.freebroadcasters.ypylibs.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ellavia.freebroadcasters.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.Connectivity;
import unnamed.RadioManager;

/**
 * Base of the screens that hold fragments: window mode, loading view, banner ad, network check
 * and toasts. onStartup runs when the screen finishes for good.
 */
public abstract class YPYFragmentActivity extends AppCompatActivity {

    public interface CheckCallback {
        void onChecked(boolean success);
    }

    /** The fragments on screen, told when an item's selection changes. */
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    public abstract void initViews();

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showLoading() {
        View progress = findViewById(R.id.progress_bar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void onLoadFinished() {
        hideView(findViewById(R.id.progress_bar));
    }

    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Answers whether the network can be used.
     */
    public void checkNetwork(CheckCallback callback) {
        callback.onChecked(Connectivity.isOnline(this));
    }

    /**
     * Puts the session's banner in the container; with replace false an existing banner stays.
     * When show is false the container is emptied and hidden.
     */
    public void showAdView(ViewGroup container, boolean replace, boolean show) {
        if (container == null) {
            return;
        }
        if (!show) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        if (replace || container.getChildCount() == 0) {
            AppConfig config = RadioManager.getInstance().getSession();
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(config != null ? config.getBannerId() : null);
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        container.setVisibility(View.VISIBLE);
    }

    public void showAdLayout(int containerId, boolean show) {
        showAdView(findViewById(containerId), false, show);
    }

    /**
     * Hook run when the screen finishes for good.
     */
    public void onStartup() {
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            onStartup();
        }
        super.onDestroy();
    }
}
