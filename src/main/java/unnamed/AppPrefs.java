package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Data-loading state kept in preferences: the time of the last full load and the saved theme.
 */
public class AppPrefs {

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
    }

    public static long getLastUpdate(Context ctx) {
        return prefs(ctx).getLong("lastUpdate", 0);
    }

    public static void setLastUpdate(Context ctx, long time) {
        prefs(ctx).edit().putLong("lastUpdate", time).apply();
    }

    public static int getThemeVersion(Context ctx) {
        return prefs(ctx).getInt("themeVersion", 0);
    }

    /**
     * Saves the theme's id, name, version and image URL resolved against baseUrl.
     */
    public static void saveTheme(Context ctx, Theme theme, String baseUrl) {
        prefs(ctx).edit()
                .putLong("themeId", theme.getId())
                .putString("themeName", theme.getName())
                .putInt("themeVersion", theme.getVersion())
                .putString("themeImage", theme.getImageUrl(baseUrl))
                .apply();
    }
}
