package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A colour theme of the app: its name, background image and version.
 */
public class Theme extends BaseItem {

    @SerializedName("version")
    private int version;

    public Theme() {
        super(0, null, null);
    }

    public int getVersion() {
        return version;
    }
}
