/*
 * Turns a JSON array into serializable banner objects; their two fields are set only by parse and
 * read through the getters.
 */
package com.prideza.doulaizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A home banner from setting.aspx "banner": [{"image_url":"http://...","link_url":"http://..."}].
 * image_url is an absolute image address, link_url the page opened on a tap.
 */
public class BannerItem implements Serializable {

	private static final long serialVersionUID = 3127482113562091538L;
	private String imageUrl;
	private String linkUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * A null array gives an empty list; elements that are not objects are skipped. Absent keys
	 * give "".
	 */
	public static List<BannerItem> parse(JSONArray jsonArr) {
		// Always a new list, so callers can add to it even when the input is null.
		List<BannerItem> ret = new ArrayList<BannerItem>();
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject item = jsonArr.optJSONObject(i);
				if (item == null)
					continue;
				BannerItem b = new BannerItem();
				// After parse neither field is ever null, though either may be empty.
				b.imageUrl = item.optString("image_url");
				b.linkUrl = item.optString("link_url");
				ret.add(b);
			}
		}
		return ret;
	}
}
