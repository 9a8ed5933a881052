/*
 * Reads and writes two settings in the private "userPreferences" file, defaulting to 0 minutes and
 * not rated when unset. The setters use apply, so a following read sees the new value at once
 * while the disk write happens later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User settings: the sleep timer's minutes and whether the app was rated.
 */
public class Prefs {

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
    }

    public static int getSleepMinutes(Context ctx) {
        return prefs(ctx).getInt("sleepMinutes", 0);
    }

    public static void setSleepMinutes(Context ctx, int minutes) {
        prefs(ctx).edit().putInt("sleepMinutes", minutes).apply();
    }

    public static boolean isRated(Context ctx) {
        return prefs(ctx).getBoolean("rated", false);
    }

    public static void setRated(Context ctx, boolean rated) {
        prefs(ctx).edit().putBoolean("rated", rated).apply();
    }
}
