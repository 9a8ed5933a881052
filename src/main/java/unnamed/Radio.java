/*
 * Holds a station as Gson reads it from the server's JSON, using the SerializedName keys, plus a
 * favourite flag that is transient and so never serialized. Frequencies are kept as strings, and
 * getFrequency prefers AM whenever it is non-empty. copy and getPair build a separate Radio with
 * every field carried over, including the inherited selected and position. toPrefSet flattens the
 * station into unordered "field=value" strings for storage in a string set.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

/**
 * A radio station with its stream link, band frequencies and location.
 */
public class Radio extends BaseItem {

    @SerializedName("link")
    public String link;
    @SerializedName("tags")
    private String tags;
    @SerializedName("genre")
    private String genre;
    @SerializedName("am")
    private String am;
    @SerializedName("fm")
    private String fm;
    @SerializedName("description")
    private String description;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("country")
    private String country;
    @SerializedName("state")
    private String state;
    @SerializedName("city")
    private String city;
    @SerializedName("city_id")
    private long cityId;

    /**
     * Because it is transient, Gson neither writes nor reads this flag, so a station rebuilt from
     * JSON always starts with it false until something sets it.
     */
    private transient boolean favorite;

    public Radio(long id, String name, String image) {
        super(id, name, image);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getAmFrequency() {
        return am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    /**
     * The frequency shown for the station: the AM one for an AM station, else the FM one.
     */
    public String getFrequency() {
        // An empty or null AM value falls through to FM, which may itself be null.
        return !TextUtils.isEmpty(am) ? am : fm;
    }

    public void setFrequency(Double fm) {
        // Stores the Double's string form, so 98.7 becomes "98.7". A null argument goes through
        // String.valueOf(Object) and becomes the text "null".
        this.fm = String.valueOf(fm);
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCountryName() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStateName() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCityName() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCityId() {
        return cityId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Radio copy() {
        // The constructor sets id, name and image, and every other field is copied one by one. A
        // field added later has to be added here too, or copies will lose it.
        Radio copy = new Radio(id, name, image);
        copy.link = link;
        copy.tags = tags;
        copy.genre = genre;
        copy.am = am;
        copy.fm = fm;
        copy.description = description;
        copy.subtitle = subtitle;
        copy.country = country;
        copy.state = state;
        copy.city = city;
        copy.cityId = cityId;
        copy.favorite = favorite;
        copy.selected = selected;
        copy.position = position;
        return copy;
    }

    @Override
    public BaseItem getPair() {
        return copy();
    }

    /**
     * The "field=value" entries that RadioManager.loadFavorites reads back.
     */
    public Set<String> toPrefSet() {
        // Because the set is a HashSet, the entries have no order and each must be found by its
        // prefix. id, description, subtitle and cityId are not written, and a null field becomes
        // an empty value, as in "city=".
        Set<String> set = new HashSet<>();
        set.add("name=" + valueOf(name));
        set.add("link=" + valueOf(link));
        set.add("tags=" + valueOf(tags));
        set.add("img=" + valueOf(image));
        set.add("genre=" + valueOf(genre));
        set.add("am=" + valueOf(am));
        set.add("fm=" + valueOf(fm));
        set.add("country=" + valueOf(country));
        set.add("state=" + valueOf(state));
        set.add("city=" + valueOf(city));
        return set;
    }

    /**
     * Keeps "null" text out of the stored entries.
     */
    private static String valueOf(String value) {
        return value != null ? value : "";
    }
}
