/*
 * Drives the app's start under Robolectric against the shared test server from TestSupport and
 * checks what each path leaves behind: request counts on the server, the location saved in the
 * "locationPreferences" store, the interstitial flag on XRadioApplication and the extras of the
 * intent that the splash or grant screen starts. Each test begins from reset, and some call it
 * again between cases. Server counters keep growing across tests, so they are read before a launch
 * and compared as deltas.
 */
package com.ellavia.freebroadcasters;

import static com.ellavia.freebroadcasters.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.RadioApi;
import unnamed.RadioManager;

/** The start (splash → location → interstitial → main screen) and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Class name compared against each started intent's component; started intents are only
     * inspected here, never run.
     */
    private static final String MAIN = XMultiRadioMainActivity.class.getName();

    @Before
    public void reset() {
        // Runs before each test and between cases within a test. The manager, the API cache and
        // the interstitial flag are static and outlive a test, and a leftover saved location would
        // make the splash skip the IP lookup.
        RadioManager.getInstance().release();
        RadioApi.cache.clear();
        XRadioApplication.interstitialShown = false;
        // commit writes synchronously, so the store is empty before the next launch reads it.
        location().edit().clear().commit();
    }

    private static SharedPreferences location() {
        // The store that the start writes the located country, state and city into; the tests read
        // it back to see what was saved.
        return TestSupport.context().getSharedPreferences("locationPreferences", Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher and returns the intent of the screen the splash opens. */
    private static Intent launch(Class<?> target) {
        // Blocks until the splash starts the target, closing any full-screen ad shown on the way.
        // The target screen itself is not built; only its intent is returned.
        return TestSupport.nextStarted(TestSupport.startSplash().get(), target);
    }

    /** Drains the started activities, counting the main screen's. */
    private static int mainStarts(Activity from) {
        // Each call reads the shadow's queue until it is empty, so a later call sees only starts
        // made since. Intents for other screens, or without a component, are consumed but not
        // counted.
        int n = 0;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && MAIN.equals(i.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void firstStartLocatesByIpVerifiesSavesAndShowsInterstitial() {
        TestSupport.grantPermissions();
        // Baselines: the assertions below require exactly one new IP lookup and one verification
        // call.
        int ipCalls = server.count("getIPLocation");
        int verifyCalls = server.count("getLocationData");
        Intent main = launch(XMultiRadioMainActivity.class);
        assertEquals(ipCalls + 1, server.count("getIPLocation"));
        assertEquals(verifyCalls + 1, server.count("getLocationData"));
        SharedPreferences saved = location();
        // The ids and names come from the server's data for the requesting host.
        assertEquals(1, saved.getLong("countryId", 0));
        assertEquals(3, saved.getLong("stateId", 0));
        assertEquals(101, saved.getLong("cityId", 0));
        assertEquals("California", saved.getString("stateName", null));
        assertEquals("United States", saved.getString("countryName", null));
        assertEquals("Los Angeles", saved.getString("cityName", null));
        // set when the interstitial is shown, cleared again only when it fails
        assertTrue(XRadioApplication.interstitialShown);
        assertFalse(main.hasExtra("mustSelectCountry"));
    }

    @Test
    public void savedLocationSkipsLookupUnlessItsStateIsZero() {
        TestSupport.grantPermissions();
        // A saved country with a nonzero state counts as a known location, so the main screen
        // opens without a new IP lookup.
        location().edit().putLong("countryId", 1).putLong("stateId", 3).commit();
        int ipCalls = server.count("getIPLocation");
        assertFalse(launch(XMultiRadioMainActivity.class).hasExtra("mustSelectCountry"));
        assertEquals(ipCalls, server.count("getIPLocation"));

        reset();
        // A saved state of 0 counts as unknown: the lookup runs again, and the state 3 the server
        // resolves overwrites it.
        location().edit().putLong("countryId", 1).putLong("stateId", 0).commit();
        launch(XMultiRadioMainActivity.class);
        assertEquals(ipCalls + 1, server.count("getIPLocation"));
        assertEquals(3, location().getLong("stateId", 0));
    }

    @Test
    public void unknownStateIsSavedAsPlaceholderWithoutAskingForCountry() {
        TestSupport.grantPermissions();
        // The server's record for the local host is edited in place; the finally block puts the
        // old region back because the data is shared by every test.
        JsonObject here = server.data().getAsJsonObject("ip_table").getAsJsonObject("127.0.0.1");
        String region = here.get("region_name").getAsString();
        try {
            here.addProperty("region_name", "Atlantis");
            assertFalse(launch(XMultiRadioMainActivity.class).hasExtra("mustSelectCountry"));
        } finally {
            here.addProperty("region_name", region);
        }
        // An unmatched region keeps the country and city but stores state 0 with the placeholder
        // name "STATE". As the previous test shows, such a state makes the next start look up
        // again.
        assertEquals(1, location().getLong("countryId", -1));
        assertEquals(0, location().getLong("stateId", -1));
        assertEquals("STATE", location().getString("stateName", null));
        assertEquals(101, location().getLong("cityId", 0));
    }

    @Test
    public void failedOrUnverifiableLookupAsksForCountryAndFailedAdStillOpensMain() {
        TestSupport.grantPermissions();
        // Three cases, each reaching the main screen with mustSelectCountry set: no record for the
        // host, an unaccepted country code, and a session without an API key.
        JsonObject table = server.data().getAsJsonObject("ip_table");
        JsonObject session = server.data().getAsJsonObject("session");
        JsonObject here = table.getAsJsonObject("127.0.0.1");
        String adId = session.get("interstitialid").getAsString();
        try {
            // Without the record the IP lookup fails. The "-" interstitial id makes the ad fail,
            // so the flag ends up cleared, yet the main screen still opens.
            table.remove("127.0.0.1");
            session.addProperty("interstitialid", "-");
            Intent main = launch(XMultiRadioMainActivity.class);
            assertTrue(main.getBooleanExtra("mustSelectCountry", false));
            assertFalse(XRadioApplication.interstitialShown);
            assertFalse(location().contains("countryId"));

            reset();
            session.addProperty("interstitialid", adId);
            // A copy with only the country code changed; the verification call is still made once,
            // but nothing is saved.
            JsonObject abroad = here.deepCopy();
            abroad.addProperty("country_code", "ZZ");
            table.add("127.0.0.1", abroad);
            int verifyCalls = server.count("getLocationData");
            main = launch(XMultiRadioMainActivity.class);
            assertEquals(verifyCalls + 1, server.count("getLocationData"));
            assertTrue(main.getBooleanExtra("mustSelectCountry", false));
            assertFalse(location().contains("countryId"));

            reset();
            RadioManager.getInstance().getSession().setApiKey(null);
            assertTrue(launch(XMultiRadioMainActivity.class).getBooleanExtra("mustSelectCountry", false));
        } finally {
            // Restores both edits even when an assertion above fails.
            table.add("127.0.0.1", here);
            session.addProperty("interstitialid", adId);
        }
    }

    @Test
    public void launchWhilePausedWaitsForResumeOrRestartAndHappensOnce() {
        TestSupport.grantPermissions();
        // The lookup finishes while the splash is paused. The 300 ms settle gives a wrongly early
        // start time to appear, and none may. Resuming then yields exactly one main-screen start.
        ActivityController<XRadioSplashActivity> splash = TestSupport.startSplash();
        splash.pause();
        TestSupport.waitUntil(() -> location().contains("countryId"));
        TestSupport.settle(300);
        assertEquals(0, mainStarts(splash.get()));
        splash.resume();
        assertEquals(1, mainStarts(splash.get()));

        reset();
        splash = TestSupport.startSplash();
        // Same check with the splash paused and stopped; the start waits for restart and resume,
        // and again happens once.
        splash.pause().stop();
        TestSupport.waitUntil(() -> location().contains("countryId"));
        TestSupport.settle(300);
        assertEquals(0, mainStarts(splash.get()));
        splash.restart().resume();
        assertEquals(1, mainStarts(splash.get()));
    }

    @Test
    public void withoutPermissionsStartGoesToGrantScreenWhichOpensMainOnceGranted() {
        // No permissions are granted here, so the splash goes to the grant screen, which is then
        // built from the intent it was given.
        Intent grantIntent = launch(XRadioGrantActivity.class);
        XRadioGrantActivity grant = Robolectric.buildActivity(XRadioGrantActivity.class, grantIntent).setup().get();
        assertTrue(grant.mTvInfo.getText().toString().contains("Radio Pick"));

        grant.findViewById(R.id.btn_allow).performClick();
        // Clicking allow requests both permissions in this order; its request code is reused for
        // the replies below.
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // Both denied: after 300 ms nothing has started and the screen stays open.
        grant.onRequestPermissionsResult(request.requestCode, asked, new int[] {denied, denied});
        TestSupport.settle(300);
        assertEquals(0, mainStarts(grant));
        assertFalse(grant.isFinishing());

        // Granted in the shadow and in the reply; the screen then starts the main screen and
        // finishes.
        TestSupport.grantPermissions();
        int granted = PackageManager.PERMISSION_GRANTED;
        grant.onRequestPermissionsResult(request.requestCode, asked, new int[] {granted, granted});
        TestSupport.nextStarted(grant, XMultiRadioMainActivity.class);
        assertTrue(grant.isFinishing());
    }

    @Test
    public void grantScreenLinksOpenBrowserAndBackLeaves() {
        // Built without the splash's intent. Each link click starts an ACTION_VIEW intent for its
        // page, and a single back key-down finishes the screen.
        XRadioGrantActivity grant = Robolectric.buildActivity(XRadioGrantActivity.class).setup().get();
        grant.findViewById(R.id.tv_policy).performClick();
        Intent policy = shadowOf(grant).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.publisher.example/privacy-policy/", policy.getDataString());
        grant.findViewById(R.id.tv_tos).performClick();
        Intent tos = shadowOf(grant).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tos.getAction());
        assertEquals("https://www.publisher.example/terms-of-use/", tos.getDataString());

        assertFalse(grant.isFinishing());
        grant.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(grant.isFinishing());
    }
}
