package com.ellavia.freebroadcasters;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import apistub.RadioApiStub;

import com.google.android.gms.ads.AdActivity;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests and the start command: the API stand-in and the app's start from its launcher.
 */
public final class TestSupport {

    /** The API stand-in, on the port the build set the app's hosts to. */
    public static final RadioApiStub server = RadioApiStub.start(Integer.getInteger("apistub.port", 0));

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf((android.app.Application) context()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, letting background work go on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending work finish for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the launcher activity; returns its controller. */
    public static ActivityController<XRadioSplashActivity> startSplash() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(XRadioSplashActivity.class, launch).setup();
    }

    /**
     * Waits for the activity to start the given class, closing any full-screen ad on the way, and
     * returns the intent.
     */
    public static Intent nextStarted(Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf((android.app.Application) context()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(AdActivity.class.getName())) {
                ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, next).setup();
                ad.get().finish();
                ad.pause().stop().destroy();
                return false;
            }
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                found[0] = next;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /** Starts the app from its launcher through to the main screen. */
    public static XMultiRadioMainActivity startApp() {
        ActivityController<XRadioSplashActivity> splash = startSplash();
        Intent main = nextStarted(splash.get(), XMultiRadioMainActivity.class);
        XMultiRadioMainActivity activity = Robolectric.buildActivity(XMultiRadioMainActivity.class, main).setup().get();
        settle(300);
        return activity;
    }

    /** The texts of every shown view under the root, in order. */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view under the root, itself included, of the type that matches. */
    public static <V extends View> V find(View view, Class<V> type, Predicate<V> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
