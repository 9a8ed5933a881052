/*
 * Genre list item whose getImageUrl prefixes a bare image name with the genres upload path and
 * keeps the rewritten value.
 */
package unnamed;

import android.text.TextUtils;

public class Genre extends BaseItem {

	protected Genre() {
		super(0, null, null);
	}

	@Override
	public String getImageUrl(String baseUrl) {
		if (!TextUtils.isEmpty(image) && !image.startsWith("http")) {
			if (!TextUtils.isEmpty(baseUrl))
				image = baseUrl + "/uploads/genres/" + image;
		}
		return super.getImage();
	}
}
