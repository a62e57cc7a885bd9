/*
 * Collects app-wide constants: identifiers for third-party services, a login scope list, the
 * selectable backgrounds with their matching text colours, a preference key and a coloured HTML
 * title. themeResIds and themeTextColors are parallel arrays: one index, the colorType saved by
 * SettingsManager, picks both a background and its text colour. Both arrays must therefore keep
 * the same length and order. The background entries mix drawable and colour resource ids.
 */
package com.rensavan.schurter.util;

import com.rensavan.schurter.R;

public class ThemeConfig {
	
	public final static String umengAppKey = "YOUR_UMENG_APP_KEY" ;
	public final static String wechatAppId = "YOUR_WECHAT_APP_ID" ;
	public final static String qqAppId = "YOUR_QQ_APP_ID";
	public final static String tencentAppId = "YOUR_TENCENT_APP_ID";
	public static final String sinaHostUrl = "http://sns.whalecloud.com";
	/**
	 * One comma-separated scope string joined from several literals, with no spaces between
	 * entries.
	 */
	public static final String sinaAuthScopes =	"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	public static final String weiboAppId = "YOUR_WEIBO_APP_ID";
	public static final String gdtAppId = "YOUR_GDT_APP_ID";
	public static final String adAppIdI = "YOUR_AD_APP_ID_I";
	public static final String adAppIdJ = "YOUR_AD_APP_ID_J";
	public static final String adAppIdK = "YOUR_AD_APP_ID_K";
	public static final String adAppIdL = "YOUR_AD_APP_ID_L";
	public static final String adAppIdM = "YOUR_AD_APP_ID_M";
	public static final String adAppIdN = "YOUR_AD_APP_ID_N";
	public static final String huaweiAppId = "YOUR_HUAWEI_APP_ID";
	public static final String oppoAppId = "YOUR_OPPO_APP_ID";
	public static final String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
	public static final String shareSecretKey = "YOUR_SHARE_SECRET_KEY";
	public static final String baiduAppId = "YOUR_BAIDU_APP_ID";
	public static final String mmAdPlacementId = "YOUR_MM_AD_PLACEMENT_ID";
	public static final String mmAppId = "YOUR_MM_APP_ID";
	// 配置好的背景图片
	public static int[] themeResIds = new int[]{			
		R.drawable.bg_home,
		R.drawable.bg_result,
		R.color.light_blue,
		R.color.eye_protect,
		R.color.icon_green,
		R.color.darkslategray,
		R.color.weixin_bg,
		R.color.light_blue_old,
		R.drawable.bg_tangshi_train,
		R.drawable.bg_tangshi
	};
	
	// 配置好的背景对应的文字颜色
	public static int[] themeTextColors = new int[] {		
			R.color.white,
			R.color.white,
			R.color.color_text,
			R.color.color_text,
			R.color.white,
			R.color.white,
			R.color.white,
			R.color.color_text,
			R.color.white,
			R.color.white
	};
	/**
	 * SettingsManager.getCachedInfo reads under this key, so any writer must use the same
	 * constant.
	 */
	public static final String updateInfoKey = "app_update_info";
	/**
	 * Each of the five characters sits in its own font tag with its own colour, so the text must
	 * be rendered as HTML to show the colours.
	 */
	public static String colorfulTitleHtml = "<a><font color=\"#3C7FC3\">注</a>" +
			"<a><font color=\"#E33630\">意</a>" +
			"<a><font color=\"#FCD309\">力</a>" +
			"<a><font color=\"#4CB648\">训</a>" +
			"<a><font color=\"#E33630\">练</a>";
	
}
