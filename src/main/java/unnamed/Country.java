/*
 * Country list item whose getImageUrl turns a bare image name into a PNG path under the radios
 * upload folder. The result is stored, so later calls return it as is.
 */
package unnamed;

import android.text.TextUtils;

public class Country extends BaseItem {
	
	protected Country() {
		super(0, null,null);
	}

	public int sortOrder;

	public long getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}

	@Override
	public String getImageUrl(String baseUrl) {
		if (!TextUtils.isEmpty(image) && !image.startsWith("http")) {
			if (!TextUtils.isEmpty(baseUrl))
				image = baseUrl + "/uploads/radios/" +image+ ".png";
		}
		return super.getImage();
	}
}
