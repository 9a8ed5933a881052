package unnamed;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;

/**
 * The data calls a screen or the data manager may answer. RadioManager answers them all; the
 * others use only the shared constants, so every call has a neutral default.
 */
public interface ApiSource {

    /** Permissions the permission screen asks for before the main screen opens. */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The radio API's base URL; the system property radio.api.url points it elsewhere. */
    String RADIO_API_URL = System.getProperty("radio.api.url", "https://radio.example/radioapp");
    /** The backend that verifies a detected location; property backend.api.url. */
    String BACKEND_API_URL = System.getProperty("backend.api.url", "https://backend.example/radioapp");
    /** The IP locator's host; property ip.locator.url. */
    String IP_LOCATOR_URL = System.getProperty("ip.locator.url", "https://ip-locator.example");

    default ArrayList<? extends Object> getCachedList(int listType) {
        return null;
    }

    default void checkRadioUrl(long radioId, boolean ok, RadioManager.UrlCheckCallback urlCheckCallback) {
    }

    default void updateRadioUrl(Radio radio, RadioManager.RadioUpdateListener listener) {
    }

    default ArrayList<? extends Object> loadFavorites(Context ctx, int listType) {
        return null;
    }

    default boolean isCacheValid(int listType) {
        return false;
    }

    default void refreshFavorites(Context ctx) {
    }

    default void release() {
    }

    default void invalidateCache(Context ctx, int listType) {
    }

    default void putList(int listType, ArrayList<? extends Object> data) {
    }

    default void clearList(int listType) {
    }

    default void refreshListAsync(int listType) {
    }

    default void putItem(int listType, Object item) {
    }

    default void putItemAt(int listType, int position, Object item) {
    }

    default boolean hasItem(int listType, Object item) {
        return false;
    }

    default int markSelected(ArrayList<? extends BaseItem> items, long id, boolean selected) {
        return -1;
    }

    default void applySelection(ArrayList<? extends BaseItem> items, int sourceType) {
    }

    default boolean listsEqual(ArrayList<? extends BaseItem> list1, ArrayList<? extends BaseItem> list2) {
        return false;
    }
}
