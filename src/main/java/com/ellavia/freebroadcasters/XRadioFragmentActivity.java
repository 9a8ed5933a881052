/*
 * Abstract base for the app's screens. onCreate sets the window, inflates the subclass layout and
 * binds its views, then calls loadData. If RadioManager has no session yet, loadData fetches the
 * config on a background executor and hands back to the UI thread for loadContent. loadContent
 * sets up ads and runs a network check whose callbacks either refresh the ads or call the
 * onAccessDenied hook. Shared helpers cover the rate prompt, themed dialogs, toggling items in the
 * manager's lists with fragment updates, sharing, stream-service commands and a sleep-timer dialog
 * stored in Prefs.
 */
package com.ellavia.freebroadcasters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ellavia.freebroadcasters.fragment.XRadioListFragment;
import com.ellavia.freebroadcasters.stream.service.YPYStreamService;
import com.ellavia.freebroadcasters.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import unnamed.ApiSource;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.BaseItem;
import unnamed.IntentUtils;
import unnamed.Connectivity;
import unnamed.Prefs;
import unnamed.Radio;
import unnamed.RadioManager;
import unnamed.StreamManager;

public abstract class XRadioFragmentActivity extends YPYFragmentActivity implements ApiSource {

    public static final String TAG = "XRadioFragmentActivity";

    @BindView(R.id.layout_bg)
    RelativeLayout mLayoutBg;

    /**
     * Shared manager singleton, set in onCreate before initViews and loadData; loadData and the
     * later helpers dereference it.
     */
    public RadioManager appManager;
    /**
     * Set by onPause and cleared by onResume, so onResumeRefresh runs on every resume that follows
     * a pause, but not on the first resume after creation.
     */
    public boolean wasPaused;
    /**
     * Set by onRestart; nothing in this class clears it.
     */
    public boolean wasRestarted;
    private Unbinder unbinder;


    /**
     * The layout must contain a view with id layout_bg, because the generated binding requires it.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set.
        initWindow();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        appManager = RadioManager.getInstance();
        initViews();
        loadData();
    }

    protected void initWindow(){
        setFullScreen(true);
    }

    /**
     * With no session, the loading UI is shown and loadAll runs off the UI thread; onConfigLoaded
     * then finishes loading on the UI thread. If a session already exists, content loads at once
     * with no fetch.
     */
    public void loadData() {
        if (appManager.getSession() == null) {
            showLoading();
            AppExecutors.getInstance().background().execute(this::fetchConfig);
        } else {
            loadContent();
        }
    }

    private void fetchConfig() {
        appManager.loadAll(this);
        // Posts back to the UI thread because loadContent touches views and ads.
        runOnUiThread(this::onConfigLoaded);
    }

    private void onConfigLoaded() {
        onLoadFinished();
        loadContent();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to follow super.setContentView so the views exist; the returned unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
    }


    public void updateAds(boolean checkLoaded) {
        boolean isAppReady = true;
        boolean isNative = false;
        try {
            AppConfig config = appManager.getSession();
            if (config != null) {
                isAppReady = !config.getSessionId().startsWith("@");
                isNative = config.isBannerIsNative();
            }
        } catch (Exception ex) {
            // fall back to the regular banner layout
        }
        if (isNative || checkLoaded) {
            ViewGroup adView = findViewById(R.id.layout_ads);
            showAdView(adView, false, isAppReady);
        } else {
            showAdLayout(R.id.layout_ads, isAppReady);
        }
    }

    @Override
    public void onStartup() {
        super.onStartup();
        appManager.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        Log.v("Debug", "MainActivity OnPause invoked");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("Debug", "MainActivity onStop invoked");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("Debug", "MainActivity onRestart invoked");
        wasRestarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            wasPaused = false;
            onResumeRefresh();
            Log.v("Debug", "MainActivity onResume invoked");
        }
    }

    /**
     * Empty hook for subclasses, called from onResume after a pause.
     */
    public void onResumeRefresh() {
    }

    /**
     * Both branches run checkNetwork with callbacks of the same behaviour. Only the online branch
     * starts the interstitial load before the check.
     */
    public void loadContent() {
        hideBackground();
        updateAds(false);
        if (!Connectivity.isOnline(this)) {
            checkNetwork(this::onNetworkCheckedOffline);
        } else {
            loadInterstitial();
            checkNetwork(this::onNetworkCheckedOnline);
        }
    }

    /**
     * On success, ads and the interstitial are refreshed; on failure, the onAccessDenied hook
     * runs.
     */
    private void onNetworkCheckedOffline(boolean success) {
        if (success) {
            updateAds(false);
            loadInterstitial();
        } else {
            onAccessDenied();
        }
    }

    private void onNetworkCheckedOnline(boolean success) {
        if(success){
            updateAds(false);
            loadInterstitial();
        }else{
            onAccessDenied();
        }
    }


    /**
     * Loads only when an ad manager exists and has nothing loaded, so repeated calls do not reload
     * an interstitial that is ready.
     */
    public void loadInterstitial() {
        if (XRadioApplication.getInstance().adManager != null) {
            if (!XRadioApplication.getInstance().adManager.isLoaded()) {
                XRadioApplication.getInstance().adManager.load(null, null);
            }
        }
    }



    /**
     * Empty hook for subclasses, reached when a network check reports failure.
     */
    public void onAccessDenied() {
    }

    // ==================================== RATE DIALOG ====================================================
    // AppRate keeps its listener only weakly, so the activity holds it.
    private final OnClickButtonListener rateListener = this::onRateResult;

    /**
     * AppRate is configured and monitored on every call until Prefs records a rating. The "never"
     * button is hidden, so the user can only rate or postpone. The dialog appears only once the
     * library's conditions are met: at least three launches and no install-day wait.
     */
    public void showRateDialog(){
        if(!Prefs.isRated(this)){
            AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(3)
                    .setRemindInterval(1)
                    .setShowLaterButton(true)
                    .setShowNeverButton(false)
                    .setShowTitle(false)
                    .setOnClickButtonListener(rateListener)
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    private void onRateResult(int which){
        // Only the positive button marks the app as rated, which stops showRateDialog from
        // prompting again.
        if(which == DialogInterface.BUTTON_POSITIVE){
            Prefs.setRated(this, true);
            // The store listing URL is built from this app's package name.
            String rateUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName());
            IntentUtils.openBrowser(this, rateUrl);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when setContentView never ran, for example if onCreate failed before it.
        if(unbinder != null){
            unbinder.unbind();
        }
    }



    public void hideBackground() {
        hideView(mLayoutBg);
    }


    public void openUrl(String title, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openUrlIntent);
    }







    /**
     * A zero resource id for positive or negative leaves that button out. The builder comes back
     * unbuilt, so callers can add content and callbacks first.
     */
    public MaterialDialog.Builder createDialog(int title, int positive, int negative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(title);
        builder.titleColor(getResources().getColor(R.color.dialog_color_text));
        builder.contentColor(getResources().getColor(R.color.dialog_color_text));
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        if (positive != 0) {
            builder.positiveText(positive);
        }
        if (negative != 0) {
            builder.negativeText(negative);
        }
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.cancelable(true);
        return builder;
    }


    /**
     * A null item is ignored. The catch covers only the execute call; applyToggle runs later on
     * the background executor.
     */
    public void toggleItem(BaseItem item, int type, boolean isChecked) {
        if (item != null) {
            try {
                AppExecutors.getInstance().background().execute(() -> applyToggle(isChecked, type, item));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void applyToggle(boolean isChecked, int type, BaseItem item) {
        // Unchecking acts only if the manager holds the item, and takes it out. Checking stores the
        // pair rather than the item, and does nothing when there is no pair. Fragments are told
        // the item's own id in both cases.
        if (!isChecked) {
            if (appManager.hasItem(type, item)) {
                // The cached list is taken out by equality and written back through putList, so
                // the stored list no longer has the item.
                ArrayList<? extends Object> list = appManager.getCachedList(type);
                list.remove(item);
                appManager.putList(type, list);
                item.setSelected(false);
                updateFragments(type, item.getId(), false);
            }
        } else {
            BaseItem itemPair = item.getPair();
            if (itemPair != null) {
                itemPair.setSelected(true);
                appManager.putItem(type, itemPair);
                item.setSelected(true);
                updateFragments(type, item.getId(), true);
            }
        }
    }

    /**
     * Does nothing when the inherited fragments list is null or empty. Only XRadioListFragment
     * instances receive the new selection state.
     */
    public void updateFragments(int type, long itemId, boolean isSelected) {
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof XRadioListFragment) {
                ((XRadioListFragment) fragment).setItemSelected(itemId, isSelected);
            }
        }
    }

    public void shareItem(Radio radio) {
        if (radio != null) {
            shareText(radio.getName());
        }
    }

    /**
     * Null or empty text is ignored. Otherwise a newline and a formatted line with the app name
     * and store link are appended before the share intent is sent.
     */
    public void shareText(String body) {
        if (!TextUtils.isEmpty(body)) {
            body += "\n";
            body += String.format(getString(R.string.info_content_share), "Radio Pick",
                    String.format("https://play.google.com/store/apps/details?id=%1$s", this.getPackageName()));
            IntentUtils.shareText(this, body);
        }
    }


    /**
     * The service action is the package name plus the given suffix, e.g.
     * ".action.ACTION_UPDATE_SLEEP_MODE". The service is started first, and the in-call toast is
     * only a warning. Errors from the audio lookup are ignored.
     */
    public void startStream(String action) {
        Intent intent = new Intent(this, YPYStreamService.class);
        intent.setAction(getPackageName() + action);
        this.startService(intent);

        try {
            AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (manager.getMode() == AudioManager.MODE_IN_CALL || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                showToast(R.string.info_play_error_incall);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The seek bar's 25 positions map to 0 to 120 minutes in steps of 5, and position 0 means off.
     * Changes are saved to Prefs right away; the Done button only closes the dialog.
     */
    public void showSleepTimerDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View layout = inflater.inflate(R.layout.dialog_sleep_time, null);
            final TextView tv_info = layout.findViewById(R.id.tv_info);
            if (Prefs.getSleepMinutes(this) > 0) {
                tv_info.setText(String.format(getString(R.string.format_minutes), String.valueOf(Prefs.getSleepMinutes(this))));
            } else {
                tv_info.setText(R.string.title_off);
            }
            SeekBar sb = layout.findViewById(R.id.seekBar);
            sb.setMax(24);
            // Integer division rounds down: 37 stored minutes puts the bar at 7. This runs before
            // the listener is attached, so it does not overwrite the stored value.
            sb.setProgress(Prefs.getSleepMinutes(this) / 5);
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Every change is saved at once, and if audio is playing the service is
                        // told to apply the new sleep time.
                        Prefs.setSleepMinutes(XRadioFragmentActivity.this, progress * 5);
                        if (progress == 0) {
                            tv_info.setText(R.string.title_off);
                        } else {
                            tv_info.setText(String.format(getString(R.string.format_minutes),
                                    String.valueOf(Prefs.getSleepMinutes(XRadioFragmentActivity.this))));
                        }
                        if (StreamManager.getInstance().isPlaying()) {
                            startStream(".action.ACTION_UPDATE_SLEEP_MODE");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            MaterialDialog.Builder builder = createDialog(R.string.title_sleep_mode, R.string.title_done, 0);
            builder.customView(layout, false);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            });
            MaterialDialog dialog = builder.build();
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Hours wrap at 24, so whole days are dropped. For example, 3,725,000 ms gives 1 h, 2 min, 5
     * s, shown as "01:02:05". 65,000 ms shows as "01:05", and exactly 24 hours shows as "00:00".
     */
    public String formatTime(long milliseconds) {
        try {
            long sec = (milliseconds / 1000) % 60;
            long min = (milliseconds / 60000) % 60;
            long hour = (milliseconds / 3600000) % 24;
            if (hour > 0) {
                return String.format("%02d:%02d:%02d", hour, min, sec);
            }
            return String.format("%02d:%02d", min, sec);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Zero is the same off value that the sleep dialog stores for position 0.
     */
    public void clearSleepTimer() {
        try {
            Prefs.setSleepMinutes(this, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
