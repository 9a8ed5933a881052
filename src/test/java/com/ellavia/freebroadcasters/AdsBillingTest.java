/*
 * Robolectric tests of the ad, billing, share and rating paths of the main screen. They cover
 * banner and native ads in the city, country and state lists, the lack of ads for a session id
 * that starts with "@", and the app-open ad on a return to the foreground. They also check the
 * order of BillingManager callbacks, an ad-free subscription becoming the session token, the share
 * text, and the rate prompt. reset clears the process-wide singletons and the AppRate singleton
 * before each test, so no test sees another's lists, session or dialogs. The helpers drain the
 * main looper, drive the process lifecycle and search the view tree by text. nativeAds counts only
 * ad views whose headline reads "Test ad".
 */
package com.ellavia.freebroadcasters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.Prefs;
import unnamed.RadioApi;
import unnamed.RadioManager;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    /**
     * The store link is expected both at the end of the share text and as the data of the rating
     * prompt's view intent.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.ellavia.freebroadcasters";

    @Before
    public void reset() throws Exception {
        // RadioManager and the RadioApi cache live for the whole process. Releasing them keeps one
        // test's session and loaded lists out of the next test.
        RadioManager.getInstance().release();
        RadioApi.cache.clear();
        // Resetting this lets ads show again in a test that runs after one that already showed an
        // interstitial.
        XRadioApplication.interstitialShown = false;
        BillingClient.clearTestPurchases();
        // AppRate keeps the first application it saw; each test has its own.
        Field rate = AppRate.class.getDeclaredField("singleton");
        // The field is private and static, so it is made accessible and then set to null with a
        // null instance.
        rate.setAccessible(true);
        rate.set(null, null);
        TestSupport.grantPermissions();
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void bannerAndNativeAdsFillTheMainScreenAndItsLists() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        ViewGroup banner = main.findViewById(R.id.layout_ads);
        // The ad container must be visible for a session without the "@" prefix.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Walks from the banner container to its ad view and then to that view's first child,
        // which shows the headline.
        assertEquals("Test ad", ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString());

        // Radios by city: an ad after the 2nd, 5th and 8th station of a city (every 3).
        TestSupport.waitUntil(() -> row(main, "San Francisco") != null && nativeAds(row(main, "San Francisco")) == 2);
        // The indices count the ad views themselves. Stations take 0–1, an ad takes 2, stations
        // take 3–5, an ad takes 6, stations take 7–9 and an ad takes 10. San Francisco has too few
        // stations for the third ad.
        assertEquals(List.of(2, 6, 10), adSlots(row(main, "Los Angeles").findViewById(R.id.ll_radios)));
        assertEquals(List.of(2, 6), adSlots(row(main, "San Francisco").findViewById(R.id.ll_radios)));

        main.findViewById(R.id.btn_location).performClick();
        // In the country list only the Mexico row carries an ad, so the United States and Canada
        // rows must have none.
        TestSupport.waitUntil(() -> nativeAds(row(main, "Mexico")) == 1);
        assertEquals(0, nativeAds(row(main, "United States")) + nativeAds(row(main, "Canada")));

        row(main, "United States").findViewById(R.id.layout_root).performClick();
        TestSupport.waitUntil(() -> row(main, "California") != null && nativeAds(row(main, "California")) == 1);
        // Lets late bindings run, so that an ad which wrongly landed on Alabama or Arizona would
        // already be counted.
        TestSupport.settle(300);
        assertEquals(0, nativeAds(row(main, "Alabama")) + nativeAds(row(main, "Arizona")));
    }

    /** A country or state row that a scroll binds to a holder which had an ad still shows its own ad. */
    @Test
    public void countryAndStateAdRowsKeepTheirAdsWhileScrolling() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        main.findViewById(R.id.btn_location).performClick();
        TestSupport.waitUntil(() -> row(main, "Canada") != null);
        RecyclerView countries = (RecyclerView) row(main, "Canada").getParent();
        // Scrolls five steps down and two back up. That is 1500 px down and 600 px up, so recycled
        // holders that held ads are rebound to other rows.
        scroll(countries, 5, 2);
        TestSupport.waitUntil(() -> nativeAds(row(main, "Chile")) == 1);

        // Returns to the top so the United States row is laid out and can be tapped.
        countries.scrollBy(0, -2000);
        TestSupport.settle(200);
        row(main, "United States").findViewById(R.id.layout_root).performClick();
        TestSupport.waitUntil(() -> row(main, "Alabama") != null);
        RecyclerView states = (RecyclerView) row(main, "Alabama").getParent();
        // Six steps down and one up through the states, with the same check that California keeps
        // its ad after rebinding.
        scroll(states, 6, 1);
        TestSupport.waitUntil(() -> nativeAds(row(main, "California")) == 1);
    }

    @Test
    @Config(qualifiers = "h1500dp")
    public void aSessionStartingWithAtShowsNoAds() {
        // The saved session id is sent back to the server, which keeps it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putString("sessionID", "@paid").commit();
        XMultiRadioMainActivity main = TestSupport.startApp();
        assertEquals("@paid", RadioManager.getInstance().getSession().getSessionId());
        ViewGroup banner = main.findViewById(R.id.layout_ads);
        // Besides being hidden, the banner container has no children, so no banner ad was even
        // added.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // The list keeps its room without the banner.
        TestSupport.waitUntil(() -> row(main, "Los Angeles") != null);
        TestSupport.settle(300);
        // Counts across the whole window, so no native ad may appear anywhere in the city lists.
        assertEquals(0, nativeAds(main.getWindow().getDecorView()));
        main.findViewById(R.id.btn_location).performClick();
        TestSupport.waitUntil(() -> row(main, "Mexico") != null);
        TestSupport.settle(300);
        assertEquals(0, nativeAds(main.getWindow().getDecorView()));

        // Drains the intents started so far, so the check below sees only what the foreground
        // event starts.
        started();
        foreground();
        // A paid session also gets no app-open ad.
        assertTrue(started().isEmpty());
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsToTheForeground() {
        TestSupport.startApp();
        // Drains the launch intents first, so exactly the app-open ad is left to be counted.
        started();
        foreground();
        List<Intent> shown = started();
        assertEquals(1, shown.size());
        // The app-open ad is shown through the ads library's AdActivity.
        assertEquals(AdActivity.class.getName(), shown.get(0).getComponent().getClassName());

        // Not a second one while it is on screen.
        foreground();
        assertTrue(started().isEmpty());

        // Builds and finishes the ad activity through its whole lifecycle, so it is not left open
        // for later tests.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown.get(0)).setup();
        ad.get().finish();
        ad.pause().stop().destroy();
    }

    @Test
    public void billingConnectsListsTheAdFreeProductsAndDeliversOnlyARealPurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        List<SkuDetails> products = new ArrayList<>();
        // Records each callback as a string, so the test can check both which callbacks fired and
        // in what order.
        BillingManager billing = new BillingManager(activity, new BillingManager.BillingCallback() {
            public void onBillingSetupFinished() { events.add("setup"); }
            public void onBillingUnavailable() { events.add("unavailable"); }
            public void onPurchaseResult(int responseCode) { events.add("result " + responseCode); }
            public void onSkuDetailsError(int responseCode) { events.add("sku error " + responseCode); }
            public void onSkuDetailsLoaded(List<SkuDetails> list) { products.addAll(list); }
            public void onPurchaseCompleted(Purchase purchase) { events.add("completed " + purchase.getPurchaseToken()); }
            public void onPurchaseIncomplete(Purchase purchase) { events.add("incomplete"); }
            public void onPurchaseFlowFinished() { events.add("finished"); }
            public void onPurchaseAcknowledged(Purchase purchase) { events.add("acknowledged " + purchase.getPurchaseToken()); }
        });
        billing.connect();
        // The billing client posts its replies to the main looper, so nothing is delivered until
        // the looper is drained.
        idle();
        assertEquals(List.of("setup"), events);
        assertTrue(billing.isReady());

        AppConfig config = new AppConfig();
        config.setDefaults();
        // Three ids go in, with an empty one in the middle. The empty id yields no product, and
        // the two products come back in the order asked.
        billing.querySkuDetails(new String[] {config.getAdsFreeProduct(), "", config.getAdsFreeProduct2()}, true);
        idle();
        assertEquals(2, products.size());
        assertEquals(config.getAdsFreeProduct2(), products.get(1).getSku());
        assertEquals(BillingClient.SkuType.SUBS, products.get(0).getType());
        // Before any purchase, no purchases are found.
        assertTrue(billing.queryPurchases(true).isEmpty());

        events.clear();
        // Launching the flow itself reports OK. The cancel then arrives through the callbacks,
        // with "finished" before "result".
        assertEquals(BillingClient.BillingResponseCode.OK, billing.launchBillingFlow(activity, products.get(0)));
        idle();
        assertEquals(List.of("finished", "result " + BillingClient.BillingResponseCode.USER_CANCELED), events);

        events.clear();
        // A purchase that appears makes the callbacks report completed, then finished, then result
        // 0, which is the OK code.
        Purchase purchase = BillingClient.addTestPurchase(config.getAdsFreeProduct(), BillingClient.SkuType.SUBS, "token-1");
        idle();
        assertEquals(List.of("completed token-1", "finished", "result 0"), events);
        assertEquals(List.of(purchase), billing.queryPurchases(true));

        events.clear();
        billing.acknowledgePurchase(purchase);
        idle();
        // Acknowledging the same purchase a second time must not report it again, so only one
        // "acknowledged" event is expected.
        billing.acknowledgePurchase(purchase);
        idle();
        assertEquals(List.of("acknowledged token-1"), events);
    }

    @Test
    public void mainScreenTakesABoughtAdFreeSubscriptionAsTheSessionToken() {
        // The purchase exists before the app starts, so the main screen finds it in its purchase
        // query.
        Purchase purchase = BillingClient.addTestPurchase("ads.free", BillingClient.SkuType.SUBS, "token-2");
        XMultiRadioMainActivity main = TestSupport.startApp();
        TestSupport.waitUntil(() -> "token-2".equals(main.appManager.getSession().getSubscriptionToken()));
        // The main screen also acknowledges the purchase it picked up.
        assertTrue(purchase.isAcknowledged());
        // The splash's session request went out without it: the session is sent again with it.
        TestSupport.waitUntil(() -> TestSupport.server.log.contains("getSessionID subtoken=token-2"));
        // Removes the purchase so later tests start without a subscription.
        BillingClient.clearTestPurchases();
    }

    @Test
    public void shareSendsThePlayingStationWithTheStoreLink() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        // Drains the launch intents, so the empty check below sees only what the share attempts
        // start.
        started();
        main.findViewById(R.id.btn_share).performClick();
        // With no station playing, neither the share button nor an empty share text opens
        // anything.
        main.shareText("");
        assertTrue(started().isEmpty());

        TestSupport.waitUntil(() -> find(main.getWindow().getDecorView(), "Sunset Boulevard Rock") != null);
        ((View) find(main.getWindow().getDecorView(), "Sunset Boulevard Rock").getParent().getParent()).performClick();
        main.findViewById(R.id.btn_share).performClick();
        List<Intent> shared = started();
        assertEquals(1, shared.size());
        assertEquals(Intent.ACTION_CHOOSER, shared.get(0).getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT extra.
        Intent send = shared.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sunset Boulevard Rock\nI am listening to the radio with Radio Pick. Get it here: " + STORE,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratePromptShowsOnTheThirdLaunchAndNeverOnceRated() {
        XMultiRadioMainActivity main = TestSupport.startApp();
        // startApp was the first launch, and this activity is the second, which must not prompt.
        Robolectric.buildActivity(XMultiRadioMainActivity.class, main.getIntent()).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third launch is the one that shows the rating dialog.
        XMultiRadioMainActivity third = Robolectric.buildActivity(XMultiRadioMainActivity.class, main.getIntent()).setup().get();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Drains earlier intents, so only the ones started by the positive button are inspected.
        started();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button also stores the rated flag in Prefs.
        assertTrue(Prefs.isRated(third));
        List<Intent> opened = started();
        // The store page is opened with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(opened.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
                && STORE.equals(i.getDataString()) && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0));

        // Even when AppRate would ask again, a rated app is not prompted.
        AppRate.with(third).clearAgreeShowDialog();
        third.showRateDialog();
        idle();
        // The latest dialog is still the old one, so no new prompt was created.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Brings the app back to the foreground as the process lifecycle reports it. */
    private static void foreground() {
        // The process lifecycle is a LifecycleRegistry, and the cast lets the test feed it events
        // directly.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping and then starting again looks to the app like leaving and returning, which is
        // what triggers the app-open ad.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, which includes billing replies and
        // dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last call. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        // Each getNextStartedActivity call consumes one recorded intent, so a second call to
        // started() returns only newer ones.
        while ((next = shadowOf((Application) TestSupport.context()).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        return intents;
    }

    private static TextView find(View view, String text) {
        // contentEquals compares against the view's CharSequence without relying on its equals.
        return TestSupport.find(view, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs the parents until the view is a direct child of a RecyclerView, which is the list
        // row. The result is null when the text is missing or not inside a list.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Scrolls the list down, then up, a step of 300 px at a time. */
    private static void scroll(RecyclerView list, int down, int up) {
        for (int step = 0; step < down + up; step++) {
            // The first "down" steps scroll down 300 px each, and the rest scroll up. For example,
            // down 5 and up 2 gives +1500 and then −600.
            list.scrollBy(0, step < down ? 300 : -300);
            TestSupport.settle(200);
        }
    }

    /** The places in the station list that hold a native ad. */
    private static List<Integer> adSlots(ViewGroup stations) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < stations.getChildCount(); i++) {
            // A child counts as a slot only if it holds exactly one filled ad.
            if (nativeAds(stations.getChildAt(i)) == 1) {
                slots.add(i);
            }
        }
        return slots;
    }

    /** Native ads filled with the stand-in's headline under the view. */
    private static int nativeAds(View view) {
        // Does not search inside an ad view. An ad view counts as 1 only when its headline reads
        // "Test ad", so empty or unfilled ad views count 0.
        if (view instanceof UnifiedNativeAdView) {
            TextView headline = (TextView) ((UnifiedNativeAdView) view).getHeadlineView();
            return headline != null && "Test ad".contentEquals(headline.getText()) ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += nativeAds(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
