package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a list: its id, name and image, its place in the list and whether it is selected.
 * Two items are equal when they are of the same class and have the same id.
 */
public class BaseItem {

    @SerializedName("id")
    public long id;
    @SerializedName("name")
    protected String name;
    @SerializedName("image")
    protected String image;

    public transient int position;
    protected transient boolean selected;

    public BaseItem(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A relative image is served under baseUrl + "/uploads/"; an absolute one is kept.
     */
    public String getImageUrl(String baseUrl) {
        if (!TextUtils.isEmpty(image) && !image.startsWith("http") && !TextUtils.isEmpty(baseUrl)) {
            return baseUrl + "/uploads/" + image;
        }
        return image;
    }

    /**
     * The copy of this item that another list stores, or null when the item has none.
     */
    public BaseItem getPair() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((BaseItem) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
