/*
 * Shows one user's profile, looked up by the "uid" intent extra, as a header above a vertical list
 * of that user's records, with a feed ad rendered into a container inside the same header.
 * initData builds the list and inflates the header first, so the header views exist before the
 * network callback in loadUser fills them through refreshContent and bindUserInfo. Ad loading runs
 * alongside it and is skipped while the app reports it is in its launch window. onDestroy releases
 * any loaded ads through the same FeedAdLoader.
 */
package com.rensavan.schurter.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.RecodeAdapter;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.RecodeModel;
import com.rensavan.schurter.model.UserModel;
import com.rensavan.schurter.ttad.AdViewUtils;
import com.rensavan.schurter.ttad.FeedAdLoader;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.widget.CircleImageView;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends NewBaseActivity {

    private static final String TAG = "UserDetailActivity";

    /**
     * Id of the user to show; it is read from the "uid" extra and passed unchanged to
     * fetchUserDetail, so a missing extra passes null.
     */
    String uid;

    TextView nameText;
    CircleImageView headImage;
    ImageView headBgImage;
    ImageView levelImage;
    RecyclerView recodeList;
    RecodeAdapter adapter;
    /**
     * Backing list handed to the adapter; refreshContent changes its contents in place so the
     * adapter, which holds this same list, sees the new rows.
     */
    ArrayList<RecodeModel> recodes;

    /**
     * Stays null until a response carrying a "data" object arrives; refreshContent checks it
     * before anything is bound.
     */
    UserModel user;

    FrameLayout adContainer;

    /**
     * Created on each initData even when the ad request is skipped, so onDestroy normally finds a
     * loader to call destroyAds on.
     */
    FeedAdLoader feedAdLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initData() {
        uid = getIntent().getStringExtra("uid");

        // The adapter and header must exist before loadUser, whose callback writes into the header
        // views, and before loadFeedAd, whose render callback adds into adContainer from that
        // header.
        initRecyclerView();
        loadUser();

        loadFeedAd();
    }

    /**
     * Shows a loading dialog and requests the user; both callbacks close the dialog.
     */
    private void loadUser() {
        // 加载用户信息
        showLoadingDialog("加载中。。。");
        UserController.getInstance().fetchUserDetail(getApplicationContext(), uid, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                dismissLoading();
                AppUtils.logTagged(TAG, o.toString());
                // The response is a JSON string whose "data" object is mapped to UserModel; a
                // response without it leaves user null and nothing is bound.
                UserDetailActivity.this.user = JSON.parseObject((String) o).getObject("data", UserModel.class);
                if (user != null) {
                    refreshContent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the dialog is closed and the message logged; the header stays as
                // inflated.
                dismissLoading();
                AppUtils.logTagged(TAG, volleyError.getMessage());
            }
        });
    }

    // 绑定uesr信息
    private void bindUserInfo() {
        // Reached only from refreshContent with a non-null user, and writes into views found in
        // initHeaderView.
        nameText.setText(user.getUserName());
        // Level 0 hides the badge; any other level is looked up as a drawable named "lv" plus the
        // number, so level 3 loads lv3.
        if (user.getLevel() == 0) {
            levelImage.setVisibility(View.GONE);
        } else {
            levelImage.setImageResource(getResources().getIdentifier("lv" + user.getLevel(), "drawable", getPackageName()));
            levelImage.setVisibility(View.VISIBLE);
        }

        String headUrl = user.getIconUrl();
        // The round avatar and the banner behind it load the same icon URL, each with its own
        // placeholder; a null URL requests neither image.
        if (headUrl != null) {
            Glide.with(getApplicationContext())
                    .load(headUrl)
                    .placeholder(R.drawable.icon1_128_gray)
                    .into(headImage);
            // 背景图占位为渐变图
            Glide.with(getApplicationContext())
                    .load(headUrl)
                    .placeholder(R.drawable.bg_jianbian_h)
                    .into(headBgImage);
        }

        // A payload rebinds the attached header holder in place instead of creating a second one.
        adapter.notifyItemChanged(0, "header");
    }

    private void initHeaderView() {
        // header view
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_user_detail_header, recodeList, false);
        nameText = headView.findViewById(R.id.tvName);
        headImage = headView.findViewById(R.id.ivHead);
        headBgImage = headView.findViewById(R.id.ivHeadBg);
        levelImage = headView.findViewById(R.id.ivLevel);
        adContainer = headView.findViewById(R.id.expressAdContainer);

        // The banner is sized from the screen width at a 2:1 ratio, so a 1080 px wide screen gives
        // 1080 by 540.
        ViewGroup.LayoutParams backVLP = headBgImage.getLayoutParams();
        // 设置成2:1
        backVLP.height = ScreenUtils.getScreenWidth() / 2;
        backVLP.width = ScreenUtils.getScreenWidth();
        headBgImage.requestLayout();

        headImage.setBorderColor(Color.WHITE);
        headImage.setBorderWidth(5);
        // Keeps the avatar drawn above its sibling views, such as the banner.
        headImage.bringToFront();

        // The header becomes the adapter's first item, which is why bindUserInfo notifies position
        // 0.
        adapter.setHeaderView(headView);
    }

    // recyclerview
    private void initRecyclerView() {
        recodes = new ArrayList<>();
        adapter = new RecodeAdapter(this, recodes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recodeList.setLayoutManager(layoutManager);
        recodeList.setAdapter(adapter);

        initHeaderView();
    }

    private void loadFeedAd() {
        feedAdLoader = new FeedAdLoader();

        // The loader is created before this check so that onDestroy can call destroyAds even when
        // no ad was requested.
        if (AppInfoController.getInstance().isInLaunchWindow()) {
            return;
        }

        // Requests a single express feed ad (the last argument); load errors are ignored, leaving
        // the ad container empty.
        feedAdLoader.loadFeedAds(this, GmIdManager.getInstance().getNativeExpressAdId(getApplicationContext()), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // Only the first ad is rendered; the whole list is handed to the loader so
                // destroyAds can release it later.
                if (ads != null && ads.size() > 0) {
                    AppUtils.logTagged(TAG, "tt:onADLoaded:" + ads.size());
                    renderFeedAd(ads.get(0), adContainer);
                    feedAdLoader.setFeedAds(ads);
                }
            }
        }, 1);
    }

    private void renderFeedAd(TTFeedAd ad, FrameLayout adContainer) {
        ad.setExpressRenderListener(new MediationExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean b) {
                AppUtils.logTagged(TAG, "onRenderSuccess");
                AppUtils.logTagged(TAG, "模板广告渲染成功:width="+width+",height="+height);
                // The ad view is detached from any former parent and replaces whatever the
                // container held, so a repeated render success still shows a single ad.
                if(ad != null && adContainer != null) {
                    View adView = ad.getAdView();
                    AdViewUtils.removeFromParent(adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                    AppUtils.logTagged(TAG, "addView:sWidth=" + adView.getLayoutParams().width + ",sHeight="
                            + adView.getLayoutParams().height);
                }
            }
            @Override
            public void onRenderFail(View view, String s, int i) {
                AppUtils.logTagged(TAG, "onRenderFail   code=" + i + ",msg=" + s);
            }

            @Override
            public void onAdClick() {
                AppUtils.logTagged(TAG, "onAdClick");
            }

            @Override
            public void onAdShow() {
                AppUtils.logTagged(TAG, "onAdShow");
            }
        });

        ad.setDislikeCallback(UserDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                AppUtils.logTagged(TAG, "dislike onShow");
            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // Choosing a dislike reason only empties the container; the ad object stays with
                // the loader until onDestroy.
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                AppUtils.logTagged(TAG, "dislike onCancel");
            }
        });
        // Rendering starts only after both callbacks are set, so onRenderSuccess is there to place
        // the view.
        ad.render();
    }

    @Override
    protected void bindViews() {
        recodeList = findViewById(R.id.rvRecodes);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting first clears earlier bar settings on this activity, then the status bar is
        // made transparent and full screen so content is laid out beneath it.
        ImmersionBar.with(this).reset();
        ImmersionBar.with(this).transparentStatusBar()//透明状态栏
                .fullScreen(true)
                .init();
    }

    private void refreshContent() {
        if (user != null) {
            bindUserInfo();
            // Records are replaced only when the response has at least one; an empty or missing
            // list leaves the current rows in place.
            if (user.getRecodeModels() != null && user.getRecodeModels().size() > 0) {
                recodes.clear();
                recodes.addAll(user.getRecodeModels());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        headImage = null;
        headBgImage = null;

        // 释放广告
        if (feedAdLoader != null) {
            feedAdLoader.destroyAds();
        }
    }
}
