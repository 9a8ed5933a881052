package unnamed;

import android.util.Log;

/**
 * Debug logging that can be switched off.
 */
public class DebugLog {

    private static boolean debug = true;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
