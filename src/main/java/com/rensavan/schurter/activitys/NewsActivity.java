/*
 * Shows a paged news list with pull-down refresh and pull-up paging, and can mix feed ads into the
 * rows. initData starts the ad request and the first page load together. Ads are placed whenever
 * the ads or a refreshed first page arrive, whichever comes second. Taps on news rows open the
 * article in WebViewActivity, and the loaded ads are destroyed in onDestroy.
 */
package com.rensavan.schurter.activitys;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.blankj.utilcode.util.SizeUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.NewsAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.NewsRepository;
import com.rensavan.schurter.model.NewsModel;
import com.rensavan.schurter.ttad.FeedAdLoader;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BrowserUtils;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class NewsActivity extends NewBaseActivity {
	private static final String TAG = "NewsActivity";
	private PullToRefreshListView listView;
	private List<NewsModel> newsList;
	private List<TTFeedAd> adList;
	private NewsAdapter newsAdapter;
	/**
	 * Next page to ask for; it only advances after a non-empty response.
	 */
	private int page = 1;
	private boolean loading = false;
	private Button actionButton;
	private FeedAdLoader feedAdLoader;

	// Places one ad after every four news items, starting at index 2.
	private void insertAds(List<NewsModel> newsList, List<TTFeedAd> adList) {
		try {
			if (newsList == null || newsList.size() <= 0 || adList == null || adList.size() <= 0) {
				return;
			}
			int m = 2;
			int pos = 0;
			int listSize = newsList.size();
			AppUtils.logTagged(TAG, "listSize:" + listSize + ":" + adList.size());
			for (m = 0; m < adList.size(); m++) {
				pos = 2 + 4 * m;
				if (pos < newsList.size()) {
					NewsModel nm = new NewsModel();
					nm.isAd = true;
					nm.ttFeedAd = adList.get(m);
					newsList.add(pos, nm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feed ads are requested only when both the ad policy and the launch-window check return
	 * false. Three ads are asked for, sized to the screen width minus 12 dp.
	 */
	private void loadAds() {
		if (!AdPolicy.shouldShowAd(getApplicationContext())) {
			if (!AppInfoController.getInstance().isInLaunchWindow()) {
				feedAdLoader = new FeedAdLoader();
				feedAdLoader.loadFeedAdWithWidth(this, GmIdManager.getInstance().getInterstitialAdId(getApplicationContext()), new TTAdNative.FeedAdListener() {
					@Override
					public void onError(int code, String msg) {
						AppUtils.logTagged(TAG, "tt feed:onError:" + code + ";" + msg);
					}
	
					@Override
					public void onFeedAdLoad(List<TTFeedAd> ads) {
						if (ads != null && ads.size() > 0) {
							AppUtils.logTagged(TAG, "tt:onADLoaded:" + ads.size());
							adList = ads;
							// If the first page is already there, ads are inserted now. Otherwise
							// loadNews(true) inserts them when the page arrives.
							insertAds(newsList, adList);
							newsAdapter.notifyDataSetChanged();
						}
					}
				}, 3, BrowserUtils.getScreenWidth(getApplicationContext()) - SizeUtils.dp2px(12.0F));
			}
		}
	}

	private void loadNews(final boolean refresh) {
		// A refresh asks for page 1 and restarts paging only when that page arrives.
		final int requested = refresh ? 1 : page;
		if (refresh) {
			listView.setRefreshing();
			loading = false;
		}
		NewsRepository.getInstance().loadNews(getApplicationContext(), "news_1", requested, 20, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				listView.onRefreshComplete();
				dismissLoading();
				try {
					if (result != null) {
						List<NewsModel> data = (List<NewsModel>)result;
						// An empty or null page leaves page and the list unchanged. Only a refresh
						// clears the list and re-inserts ads, so pages added by pull-up stay free
						// of ads.
						if (data != null && data.size() > 0) {
							page = requested + 1;
							if (refresh) {
								newsList.clear();
							}
							newsList.addAll(data);
							if (refresh) {
								insertAds(newsList, adList);
							}
							newsAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void releaseAds() {
		if (adList != null) {
			for(TTFeedAd ad : adList) {
				if (ad != null) {
					ad.destroy();
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news;
	}
	
	@Override
	protected void initData() {
		newsList = new ArrayList<NewsModel>();
		newsAdapter = new NewsAdapter(this, newsList);
		listView.setAdapter(newsAdapter);
		showLoadingDialog("加载中...");
		loadAds();
		loadNews(true);
	}

	@Override
	protected void bindViews() {
		setTitleText("益智头条");
		actionButton = (Button) findViewById(R.id.btnAction);
		actionButton.setText("关注");
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	protected void setListeners() {
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button copies the account name to the clipboard first, so the confirm dialog
				// can offer to jump straight to the messaging app's search.
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText("示例科技");
				AppHelper.getInstance(getApplicationContext()).showConfirmDialog(NewsActivity.this,
					"关注示例科技", "关注\"示例科技：exampleaccount\"公众号，获取更多头条内容。已成功复制微信公众号，是否立即跳转到微信搜索该公众号？", "com.tencent.mm");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getApplicationContext(), "news_click");
				// The row positions are one ahead of newsList, hence the −1. Ad rows ignore taps.
				NewsModel newsModel = newsList.get(position - 1);
				if (newsModel != null && !newsModel.isAd) {
					AppUtils.logTagged(TAG, "newsId:" + newsModel.id);
					Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
					intent.putExtra("url", newsModel.url);
					intent.putExtra("title", newsModel.title);
					startActivity(intent);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				AppUtils.logTagged(TAG, "onPullUpToRefresh");
				loadNews(false);
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				AppUtils.logTagged(TAG, "onPullDownToRefresh");
				loadNews(true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAds();
	}

}
