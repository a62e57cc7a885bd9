/*
 * Fetches one banner ad from a remote ad API, turns its JSON reply into an ad model, renders it as
 * HTML in a WebView and reports the outcome to the core listener. handle gathers the activity,
 * scheduler and config center from weak references, rejects any ad type other than 2, sizes the
 * banner in pixels and hands the request to the scheduler. parseAd, buildAdHtml and showAdWebView
 * turn a reply into a page. notifyAdResult delivers success or failure once and then drops the
 * listener, and the HTML builders return null until baiduAd is set.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Baidu;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduAdapter extends AdsMogoAdapter {
	Baidu baiduAd;
	Extra extra;
	WebView webView;
	Activity activity;
	AdsMogoConfigInterface configInterface;
	AdsMogoConfigCenter configCenter;
	private double bannerHeightPx, bannerWidthPx;
	private double density;
	/**
	 * Fourteen %s slots are filled in this order: q, appid, tp, brd, bdr, sw, sh, sn, nop, im, g,
	 * ip, swi and act.
	 */
	String adRequestUrlFormat = "http://mobads.baidu.com/cpro/ui/mads.php?u=default&ie=1&n=1&tm=512&cm=512&at=3&v=api_mongo&q=%s&appid=%s&w=48&h=320" +
			"&tp=%s&brd=%s&bdr=%s&sw=%s&sh=%s&sn=%s&nop=%s&im=%s&os=android&g=%s&ip=%s&swi=%s&act=%s";
	public BaiduAdapter(AdsMogoConfigInterface obj, Ration ration) {
		super(obj, ration);
		L.i("AdsMOGO SDK", "start baidu api");
	}
	/**
	 * Stops the timeout first. Only while the activity is alive and a listener is still attached
	 * does it report failure, or success with the pixel banner size. Clearing the listener
	 * afterwards turns any later call, such as a timeout arriving after success, into a no-op.
	 */
	final void notifyAdResult(boolean result, ViewGroup layout) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
		}else if (adsMogoCoreListener != null) {
			if (!result) {
				adsMogoCoreListener.requestAdFail(layout);
			}else {
				new r(this).start();
				adsMogoCoreListener.requestAdSuccess(layout,44, (int)bannerWidthPx, (int)bannerHeightPx);
			}
			adsMogoCoreListener = null;
		}
	}



	/**
	 * Counts a click against this adapter's ration, but only if the weakly held core has not been
	 * collected.
	 */
	final void reportClick() {
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
	}

	@Override
	public void handle() {
		// Each dependency comes from a weak reference or a getter. If any is missing the request
		// is dropped silently, without notifying the listener.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> actReference = configInterface.getActivityReference();
		if (actReference == null) {
			return;
		}
		activity = actReference.get();
		if (activity == null) {
			return;
		}
		com.adsmogo.util.e scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only ad type 2 is served here. Any other type fails at once through notifyAdResult,
		// before a timer is started.
		int aderialType = configCenter.getAdType();
		if (aderialType != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyAdResult(false, null);
			return;
		}
		// Started only after the type check, so an unsupported type never leaves a timer running;
		// notifyAdResult stops it.
		startTimer(50000);
		
		density = AdsMogoScreenCalc.getDensity(activity);
		// The 320x50 banner size is scaled by the screen density, and these pixel values are the
		// ones reported on success.
		bannerHeightPx = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		bannerWidthPx = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		// The current config entry's extra supplies the background and text colours that
		// buildAdHtml uses for text ads.
		extra = (Extra)configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		
		// A true result from the scheduling call is treated as failure and reported immediately.
		if (scheduler.a(new t(this), 0, TimeUnit.SECONDS)) {
			notifyAdResult(false, null);
		}
	}
	
	/**
	 * Encodes the text as UTF-8 form data, so "a b&c" becomes "a+b%26c". If the charset is
	 * unsupported, the input is returned unchanged.
	 */
	static String urlEncode(String text) {
		try {
			text = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return text;
	}



	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "Baidu Finished");
		// With the listener dropped, a reply or timeout arriving after finish reports nothing.
		adsMogoCoreListener = null;
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}

	}

	/**
	 * Reads only the first element of the "ad" array, and an empty array gives null. getString
	 * throws when a key is missing, so every listed key must be present. Any exception is logged
	 * and turned into null.
	 */
	static Baidu parseAd(String jsonAd) {
		
		try {
			JSONObject json = new JSONObject(jsonAd);
			JSONArray jsonArray = json.getJSONArray("ad");
			if (jsonArray.length() <= 0) {
				return null;
			}
			json = jsonArray.getJSONObject(0);
			Baidu baidu = new Baidu();
			baidu.setId(json.getString("id"));
			baidu.setSrc(json.getString("src"));
			baidu.setTit(json.getString("tit"));
			baidu.setDesc(json.getString("desc"));
			baidu.setPhone(json.getString("phone"));
			baidu.setSurl(json.getString("surl"));
			baidu.setCurl(json.getString("curl"));
			baidu.setClklogurl(json.getString("clklogurl"));
			baidu.setAd_charge(json.getString("ad_charge"));
			baidu.setType(json.getString("type"));
			baidu.setW_picurl(json.getString("w_picurl"));
			baidu.setActt(json.getString("actt"));
			baidu.setPict(json.getString("pict"));
			baidu.setStyt(json.getString("styt"));
			return baidu;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "baidu api analysisJson err:" + e);
		}
		return null;
	}

	/**
	 * Creates a fresh WebView with JavaScript enabled and exposes a bridge named
	 * javaScriptInterface; the image onload and onerror handlers in buildAdHtml call it. The page
	 * is loaded straight from the html string with no base URL, and nothing happens without an
	 * activity.
	 */
	void showAdWebView(String html) {
		if (activity == null) {
			return;
		}
		L.d("AdsMOGO SDK", "Serving LmMob type: banner");
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.addJavascriptInterface(new V(this), "javaScriptInterface");
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new u(this, (byte) 0));
	}

	/**
	 * Returns null when no ad has been parsed, or when the ad type ends with neither "text" nor
	 * "image".
	 */
	String buildAdHtml() {
		if (baiduAd == null) {
			L.e("AdsMOGO SDK", "getadHtml baidumidel is null");
			return null;
		}
		// phone ads dial directly, others go through the click redirect
		String link;
		if (!TextUtils.isEmpty(baiduAd.getPhone())) {
			link = "tel:" + baiduAd.getPhone();
		} else {
			link = String.format("http://mobads.baidu.com/ad.html?url=%s&sn=%s&clk=1",
					urlEncode(baiduAd.getCurl()), GetUserInfo.getImei(activity));
		}
		// The link is HTML-escaped so that quotes and ampersands inside it are escaped within the
		// single-quoted href.
		link = TextUtils.htmlEncode(link);
		String head = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
		// The colours from extra are written without '#', which the format prepends. The title and
		// description are joined into one text. With no image the text fills the full 320px cell;
		// with an image, a 44px icon sits on the left and the table narrows to 267px.
		if (baiduAd.getType().endsWith("text")) {
			String bgColor = TextUtils.htmlEncode(String.valueOf(extra.bgColor));
			String textColor = TextUtils.htmlEncode(String.valueOf(extra.textColor));
			String text = TextUtils.htmlEncode(baiduAd.getTit() + baiduAd.getDesc());
			if (TextUtils.isEmpty(baiduAd.getW_picurl())) {
				return head + String.format("<a href='%s'><div style='width:320px;height:50px;background-color:%s'> <table width=\"320\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div></a>",
						link, "#" + bgColor, "#" + textColor, text);
			}
			return head + String.format("<a href='%s'><div style='width:320px;height:50px;background-color:%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\"style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div></a>",
					link, "#" + bgColor, TextUtils.htmlEncode(baiduAd.getW_picurl()), "#" + textColor, text);
		} else if (baiduAd.getType().endsWith("image")) {
			// Image ads show only the picture, stretched to 320x50 and wrapped in the same link.
			return head + String.format("<a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='320' height='50' src='%s'></img></a>",
					link, TextUtils.htmlEncode(String.valueOf(baiduAd.getW_picurl())));
		}
		L.e("AdsMOGO SDK", "getadHtml nonsupport type");
		return null;
	}

	/**
	 * Appends a version tag and a fixed extra2 parameter to the ad's click-log URL. Returns null
	 * before any ad has been parsed.
	 */
	String buildClickLogUrl() {
		if (baiduAd == null) {
			return null;
		}
		return String.format("%s&v=%s&extra2=nj0snjDsnj0snj0snj0sniskrHTsnjDsnH0snj0sn0Cb", baiduAd.getClklogurl(),
				"api_mongo");
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "baidu API time out");
		// Reports failure together with the current WebView, which is still null if no page was
		// built.
		notifyAdResult(false, webView);
	}

	

	@Override
	public void onPageComplete() {
		reportClick();
	}
}
