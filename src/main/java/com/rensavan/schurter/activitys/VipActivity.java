/*
 * Lets the user earn a day of VIP either by sharing once to a social share platform or by watching
 * a rewarded video, and shows the current VIP state and expiry date. Both paths end in requestVip,
 * which asks VipController to add VIP and then refreshes the display through loadVipInfo. Flags
 * kept in AppHelper, keyed by the QQ uid plus a suffix, record that the one-time share was used
 * and when the last video reward was granted; the latter drives a 30-minute countdown that
 * disables the video button. The share SDK receives activity results and is released in onDestroy
 * along with the timer.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.controller.VipController;
import com.rensavan.schurter.model.VipModel;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garmetra.basebusiness.ShareHelper;
import com.rensavan.schurter.util.AppUtils;

import callback.FailListener;
import callback.ResultCallback;

public class VipActivity extends NewBaseActivity {

    private Button shareButton;
    private Button getVipButton;
    private TextView expiryText;
    private CircleImageView vipAvatar;
    private VipModel vipModel;
    /**
     * Set only while a cooldown is running; onDestroy cancels it so no ticks reach the button
     * after the screen closes.
     */
    private CountDownTimer countDownTimer3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initData() {
        loadVipInfo();

        // Hides the share button once this user's "has_share_wxc" flag is set, since the share
        // reward is allowed once per QQ uid.
        if(AppHelper.getInstance(getApplicationContext()).getBoolean2(UserController.getInstance().getQqUid(getApplicationContext()) + "has_share_wxc", false)) {
            shareButton.setVisibility(View.GONE);
        }

        startVipCountDown();
    }

    @Override
    protected void bindViews() {
        setTitleText("免费领取VIP特权");

        vipAvatar = findViewById(R.id.civVip);
        expiryText = findViewById(R.id.tvExpiryTime);
        shareButton = findViewById(R.id.btnShareFriend);
        getVipButton = findViewById(R.id.btnGetVip);
    }

    @Override
    protected void setListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is checked again on click because a successful share in this session
                // sets it without hiding the button.
                if(AppHelper.getInstance(getApplicationContext()).getBoolean2(UserController.getInstance().getQqUid(getApplicationContext()) + "has_share_wxc", false)) {
                    AppUtils.showToastMessage(getApplicationContext(), "亲，只有1次分享机会哦～");
                } else {
                    shareToWeChatCircle();
                }
            }
        });

        getVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchAdForVip();
            }
        });
    }

    private void shareToWeChatCircle() {

        ClipboardManager cmb = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
        // The suggested share text is put on the clipboard before the share sheet opens.
        cmb.setText("很不错的注意力训练APP，大家可以试试哦～");

        ShareHelper.getInstance().shareWebToPlatform(this,
                "你注意力集中吗？",
                "航天员都在用的训练方法，每天只要10分钟，效果很好...",
                "http://share.example/app/index.html?c=share", SHARE_MEDIA.WEIXIN_CIRCLE, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("WXShare onStart:" + share_media);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("WXShare onResult:" + share_media);
                        AppUtils.showToastMessage(getApplicationContext(), "分享成功");
                        // Only a reported success grants VIP (type 1, source 1) and sets the
                        // one-time flag; error and cancel just show a toast, so the user may try
                        // again.
                        requestVip(1, 1);
                        AppHelper.getInstance(getApplicationContext()).saveBoolean(UserController.getInstance().getQqUid(getApplicationContext()) + "has_share_wxc", true);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        AppUtils.logInfo("WXShare onError:" + share_media);
                        AppUtils.showToastMessage(getApplicationContext(), "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("WXShare onCancel:" + share_media);
                        AppUtils.showToastMessage(getApplicationContext(), "分享取消");
                    }
                });
    }

    private void watchAdForVip() {
        // The callback runs when the controller reports the reward, and it asks for VIP with
        // source 2, which is what starts the cooldown in requestVip.
        RewardVideoController.getInstance().showVipTip(
                this,
                "亲，看一段30秒小视频即可获得1天VIP特权哦～～",
                new ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        MobclickAgent.onEvent(getApplicationContext(), "rv_ad_vip_success");
                        requestVip(1, 2);
                    }
                });
    }

    private void startVipCountDown() {
        // A missing timestamp reads as 0, so between equals the current time and no timer starts.
        // Example: a reward 10 minutes ago gives between 600000 ms and a timer of 1200000 ms, that
        // is 20 minutes, ticking each second.
        long lastVipTime = AppHelper.getInstance(getApplicationContext()).getLong(UserController.getInstance().getQqUid(getApplicationContext()) + "last_vip_t", 0);
        long between = System.currentTimeMillis() - lastVipTime;
        if(between > 0 && between < 30 * 60 * 1000) {
            countDownTimer3 = new CountDownTimer(30 * 60 * 1000 - between, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The button is disabled again on every tick and re-enabled only in onFinish.
                    getVipButton.setText(DateUtil.formatDuration(millisUntilFinished) + " 免费领取1天VIP特权");
                    getVipButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    getVipButton.setText("免费领取1天VIP特权");
                    getVipButton.setEnabled(true);
                }
            };
            countDownTimer3.start();
        }
    }

    /**
     * Source 2 marks a video reward; any other source is handled as the share reward and gets no
     * cooldown.
     */
    private void requestVip(final int vipType, final int source) {
        VipController.getInstance().addVip(getApplicationContext(), vipType, source, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object obj) {
                loadVipInfo();
                if(source == 2) {
                    // The reward time is saved only after the server accepts the grant;
                    // startVipCountDown then reads it back and starts a fresh 30-minute timer.
                    AppHelper.getInstance(getApplicationContext()).saveLong(UserController.getInstance().getQqUid(getApplicationContext()) + "last_vip_t", System.currentTimeMillis());
                    startVipCountDown();
                    AppUtils.showToastMessage(VipActivity.this.getApplicationContext(), "恭喜你成功领取1天VIP特权，30分钟后，可以继续领取哦～～");
                } else {
                    AppUtils.showToastMessage(VipActivity.this.getApplicationContext(), "恭喜你成功领取1天VIP特权～");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.showToastMessage(VipActivity.this.getApplicationContext(), "领取失败，请检查网络～");
            }
        });
    }

    private void loadVipInfo() {
        // The dialog is closed in both the result and the failure callback.
        showLoadingDialog("加载中...");
        VipController.getInstance().loadVipInfo(getApplicationContext(), new ResultCallback() {
            @Override
            public void onResult(Object o) {
                dismissLoading();
                vipModel = (VipModel) o;
                // A null model closes the dialog but leaves the badge and text as laid out.
                if(vipModel != null) {
                    // States 1 and 2 both show the coloured badge and any other state the grey
                    // one; an expiry time above 0 is shown as a date, while 0 or less means no
                    // VIP.
                    if(vipModel.getVipState()==2 || vipModel.getVipState()==1) {
                        vipAvatar.setBackgroundResource(R.drawable.vip);
                    } else {
                        vipAvatar.setBackgroundResource(R.drawable.vip_gray);
                    }
                    if(vipModel.getExpiryTime() > 0) {
                        expiryText.setText(DateUtil.format2(vipModel.getExpiryTime(), "yyyy-MM-dd") + " 到期");
                    } else {
                        expiryText.setText("您没有VIP特权哦～");
                    }
                }
            }
        }, new FailListener() {
            @Override
            public void onFail() {
                dismissLoading();
                AppUtils.showToastMessage(getApplicationContext(), "数据加载失败，请重试～");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can deliver results for shares that return through this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity and stops any running cooldown.
        UMShareAPI.get(this).release();
        if(countDownTimer3 != null) {
            countDownTimer3.cancel();
        }
    }
}
