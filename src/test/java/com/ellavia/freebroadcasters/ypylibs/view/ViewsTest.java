/*
 * Robolectric tests for the custom views: the circular progress bar and its drawable, the icon
 * view's typeface, the pager that can switch paging on and off, and the app's Glide module. setUp
 * pauses the Choreographer, so animation frames run only when idle() advances the main looper in
 * 10 ms steps. arc() captures what the drawable draws by overriding Canvas.drawArc. profile()
 * samples that every 10 ms and reduces the spinner's motion to seven numbers, which assertProfile
 * compares with a tolerance for each field. The pager test feeds synthetic MotionEvents, and the
 * Glide test reads a non-public getter by reflection.
 */
package com.ellavia.freebroadcasters.ypylibs.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.ManifestParser;
import com.ellavia.freebroadcasters.R;
import com.ellavia.freebroadcasters.ypylibs.imageloader.model.GlideConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Robolectric's application context, used by every test to build views and drawables.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Draws once; returns {start, sweep, color, stroke width, arc rect left}, or null if nothing was drawn. */
    private static float[] arc(Drawable d) {
        // A one-element array lets the anonymous Canvas below write its result out, since a
        // captured local must be effectively final. If drawArc runs more than once in a draw, the
        // last call wins. If it never runs, out[0] stays null, which the stop checks rely on.
        float[][] out = new float[1][];
        // A Canvas with no bitmap behind it. Only drawArc is overridden, so any other draw call
        // goes to the plain Canvas.
        d.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                // The colour is stored as a float. The opaque colours used here are negative ints
                // with magnitude below 2^24 (0xff112233 is -15654349), so the float holds them
                // exactly and the (int) casts in the tests recover them.
                out[0] = new float[]{start, sweep, paint.getColor(), paint.getStrokeWidth(), oval.left};
            }
        });
        return out[0];
    }

    /** Advances the clock in small steps, as a frame runs at most once per step. */
    private static void idle(long ms) {
        // Rounds up to whole 10 ms steps. For example, idle(150) makes 15 calls, one each at t = 0
        // to 140.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the bar's spinner for 1.4 s: {color, stroke, rect left, start at 100 ms, peak sweep, its time, lowest sweep after}. */
    private static float[] profile(CircularProgressBar bar) {
        Drawable d = bar.getIndeterminateDrawable();
        // The rect's left edge shows the stroke inset: stroke 10 gives 5.5, stroke 4 gives 2.5,
        // that is stroke / 2 + 0.5.
        d.setBounds(0, 0, 100, 100);
        ((CircularProgressDrawable) d).start();
        // This sample is taken before the clock moves. It supplies the starting colour, the stroke
        // and the rect left.
        float[] first = arc(d);
        // The sentinels bracket any sweep: -1 is below every angle, and 999 is above the 360 the
        // builder allows.
        float startAt100 = 0, peak = -1, peakAt = 0, low = 999;
        // Sampling and the clock advance together, so the sample at t sees t ms of animation: 141
        // samples from 0 to 1400.
        for (int t = 0; t <= 1400; t += 10, idle(10)) {
            float[] a = arc(d);
            if (t == 100) startAt100 = a[0];
            // A strictly higher sweep moves peakAt, so ties keep the first time the peak was
            // reached. Resetting low makes it the minimum after the last peak, the floor the
            // shrink reaches.
            if (a[1] > peak) { peak = a[1]; peakAt = t; low = 999; }
            low = Math.min(low, a[1]);
        }
        return new float[]{first[2], first[3], first[4], startAt100, peak, peakAt, low};
    }

    private static void assertProfile(float[] expected, float[] actual) {
        // Tolerance per profile field: colour and stroke exact, rect left 0.01, start angle 8
        // degrees, sweeps 1 degree, peak time 30 ms (three samples).
        float[] tolerance = {0, 0, 0.01f, 8, 1, 30, 1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("profile[" + i + "]", expected[i], actual[i], tolerance[i]);
        }
    }

    @Test
    public void progressBarBuildsItsSpinnerFromAttributesOrDefaults() {
        // Robolectric parses these attribute strings, so "10px" is a raw pixel stroke. Expected
        // values: peak 200 at 320 ms, which is within 30 ms of the 300 ms grow; start 57.6 at 100
        // ms; floor 30.
        CircularProgressBar bar = new CircularProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpb_color, "#ff112233")
                .addAttribute(R.attr.cpb_stroke_width, "10px")
                .addAttribute(R.attr.cpb_sweep_speed, "2")
                .addAttribute(R.attr.cpb_rotation_speed, "4")
                .addAttribute(R.attr.cpb_min_sweep_angle, "30")
                .addAttribute(R.attr.cpb_max_sweep_angle, "200")
                .build());
        // Grow 300 ms to 200 degrees, shrink to 30; a turn takes 500 ms.
        assertProfile(new float[]{0xff112233, 10, 5.5f, 57.6f, 200, 320, 30}, profile(bar));

        // cpb_default_*: #FF6F00, 4dp, speeds 1 (grow 600 ms, a turn in 2 s), 20..300 degrees.
        assertProfile(new float[]{0xffff6f00, 4, 2.5f, 14.4f, 300, 620, 20}, profile(new CircularProgressBar(context)));
    }

    @Test
    public void spinnerGrowsShrinksChangesColourAndStops() {
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        // Sweep speed 2 gives the roughly 300 ms grow stated in the test above, across three solid
        // colours.
        CircularProgressDrawable d = new CircularProgressDrawable.Builder(context)
                .withColors(colors).withSweepSpeed(2).build();
        // Array counter so the anonymous callback can increment it.
        int[] invalidations = {0};
        // Scheduling requests are dropped. Only invalidations are counted, to show whether the
        // drawable still asks for redraws after stop.
        Drawable.Callback callback = new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { invalidations[0]++; }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        };
        // The callback is set before start so that every redraw request is counted.
        d.setCallback(callback);
        d.setBounds(0, 0, 100, 100);

        d.start();
        idle(150);
        // Mid-grow sample at 150 ms. The second start must not reset it, so the sweep 40 ms later
        // is larger.
        float sweep = arc(d)[1];
        d.start(); // already running: the grow goes on
        idle(40);
        assertTrue(arc(d)[1] > sweep);
        // Grow, shrink, next colour at the shrink's end, wrapping (blends in between are skipped).
        List<Integer> seen = new ArrayList<>();
        // 2200 ms is long enough to see the first colour plus three changes, including the wrap
        // back to the first.
        for (int t = 0; t < 2200; t += 10, idle(10)) {
            int color = (int) arc(d)[2];
            // Only exact palette colours count, so blended frames are ignored. A colour equal to
            // the last one seen is skipped, so each run counts once.
            if (Arrays.stream(colors).anyMatch(c -> c == color) && (seen.isEmpty() || seen.get(seen.size() - 1) != color)) {
                seen.add(color);
            }
        }
        assertEquals(Arrays.asList(colors[0], colors[1], colors[2], colors[0]), seen);

        // Stopped mid-grow, then mid-shrink: nothing runs on.
        d.stop();
        // 150 ms falls in the grow and 450 ms falls in the shrink.
        for (int stopAt : new int[]{150, 450}) {
            d.start();
            idle(stopAt);
            d.stop();
            assertFalse(d.isRunning());
            // Count snapshot taken right after stop. A further second of frames must add no
            // invalidation, and a draw must make no drawArc call, so arc returns null.
            int count = invalidations[0];
            idle(1000);
            assertEquals(count, invalidations[0]);
            assertNull(arc(d));
        }
    }

    @Test
    public void builderRefusesBadValues() {
        CircularProgressDrawable.Builder b = new CircularProgressDrawable.Builder(context);
        // One out-of-range value per call: zero sweep speed, negative rotation speed, negative min
        // angle, max angle above 360, empty or null colour array, zero stroke width.
        ThrowingRunnable[] bad = {
                () -> b.withSweepSpeed(0), () -> b.withRotationSpeed(-1),
                () -> b.withMinSweepAngle(-1), () -> b.withMaxSweepAngle(361),
                () -> b.withColors(new int[0]), () -> b.withColors(null),
                () -> b.withStrokeWidth(0)};
        for (ThrowingRunnable r : bad) {
            assertThrows(IllegalArgumentException.class, r);
        }
        // The boundary values 0 and 360 and small positive speed and stroke must be accepted. The
        // test fails only if this chain throws.
        b.withMinSweepAngle(0).withMaxSweepAngle(360).withSweepSpeed(0.1f).withStrokeWidth(0.5f);
    }

    @Test
    public void iconViewsShareTheIconFont() {
        Typeface font = new MaterialIconView(context).getTypeface();
        // assertSame requires both views to hold the same Typeface object. The Robolectric shadow
        // then shows it came from the MaterialIcons asset.
        assertSame(font, new MaterialIconView(context).getTypeface());
        assertEquals("fonts/MaterialIcons.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }

    /**
     * Sends one quick leftward drag of 280 px at y = 50 over 60 ms. All events share down time
     * 1000, and x steps through xs.
     */
    private static void swipe(View pager) {
        long t = 1000;
        float[] xs = {300, 240, 160, 80, 20};
        // The arguments are down time, event time, action, x, y and meta state.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
        for (int i = 1; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
    }

    @Test
    public void viewPagerSwipesOnlyWhenPagingIsEnabled() {
        YPYViewPager pager = new YPYViewPager(context);
        // Three pages of plain TextViews. The view itself serves as the page key, so
        // isViewFromObject is an identity check and destroyItem can cast the key back to a View.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Attaching to a started activity gets the pager measured and laid out, and idle(100) lets
        // those frames run before touches are sent.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        idle(100);

        // Paging starts disabled: the pager must not intercept or handle a 150 px drag, and a full
        // swipe leaves it on page 0.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 150, 50, 0)));
        assertFalse(pager.onTouchEvent(down));
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());

        // With paging enabled, the same swipe moves one page.
        pager.setPagingEnabled(true);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void glideAppliesTheAppModule() throws Exception {
        // ManifestParser reads the Glide modules declared in the manifest's meta-data. The app's
        // GlideConfiguration must be among them.
        assertTrue(new ManifestParser(context).parse().stream().anyMatch(m -> m instanceof GlideConfiguration));
        // Glide 3 defaults to RGB_565; the app's module asks for ARGB_8888.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(context)));
    }
}
