/*
 * News feed item with id, title, type, URL, picture and picture size from JSON; ttFeedAd and isAd
 * let a feed ad occupy an entry in the same list.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.bytedance.sdk.openadsdk.TTFeedAd;

public class NewsModel {
	@JSONField
	public int id;
	@JSONField
	public String title;
	@JSONField
	public int type;
	@JSONField
	public String url;
	@JSONField
	public String pic;
	@JSONField
	public int pic_width;
	@JSONField
	public int pic_height;
	
	public TTFeedAd ttFeedAd;
	public boolean isAd = false;
	
	public NewsModel() {
	}
}
