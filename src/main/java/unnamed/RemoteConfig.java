package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Layout settings sent by the server: the UI type (column count) of each list and whether the
 * remote UI is switched off.
 */
public class RemoteConfig {

    @SerializedName("country_ui")
    private int countryUiType = 2;
    @SerializedName("category_ui")
    private int categoryUiType = 2;
    @SerializedName("detail_ui")
    private int detailUiType = 1;
    @SerializedName("simple_ui")
    private int simpleUiType = 1;
    @SerializedName("city_columns")
    private int cityColumns = 1;
    @SerializedName("state_columns")
    private int stateColumns = 2;
    @SerializedName("disabled")
    private int disabled;

    public int getCountryUiType() {
        return countryUiType;
    }

    public int getCategoryUiType() {
        return categoryUiType;
    }

    public int getDetailUiType() {
        return detailUiType;
    }

    public int getSimpleUiType() {
        return simpleUiType;
    }

    public int getCityColumns() {
        return cityColumns;
    }

    public int getStateColumns() {
        return stateColumns;
    }

    public boolean isDisabled() {
        return disabled != 0;
    }
}
