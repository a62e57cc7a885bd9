/*
 * Drives the profile screen: once the layout is bound, it fills in the daily health quote, the
 * customer text, the check-in count and the user header, then wires each row to its destination
 * screen. User details come from UserController's stored login. refreshUserInfo rebuilds the
 * header at start, and again whenever the event bus delivers operation 100 or 101 to
 * excuteExtendOperation. The activity registers on that bus when listeners are set and unregisters
 * in onDestroy. It also configures UMShareAPI at start, forwards activity results to it and
 * releases it on destroy.
 */
package com.rensavan.schurter.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.AboutUsActivity;
import com.rensavan.schurter.AnalysisActivity;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.IntroActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.UserModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.TaskExecutor;
import com.rensavan.schurter.widget.ActionDialog;
import com.rensavan.schurter.widget.CircleImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.garmetra.basebusiness.ShareHelper;

public class MineActivity extends BaseActivity implements EventBus.ExtendOperationListener {

    private Button backButton5;
    private TextView titleView5;
    private CircleImageView headImage;
    /**
     * Last user model read by refreshUserInfo; updateVipIcon reads it. It stays null until a
     * logged-in refresh returns a model, and logging out does not clear it.
     */
    private UserModel user;
    private LinearLayout leaderboardsLayout;
    private LinearLayout analysisLayout;
    private LinearLayout recordLayout;
    private LinearLayout garmetraLayout;
    private LinearLayout momentLayout;
    private LinearLayout settingLayout;
    private LinearLayout libraryLayout;
    private LinearLayout trainInfoLayout;
    private LinearLayout newerHelperLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout customerLayout;
    private TextView nameView;
    private TextView scoreView;
    private TextView levelView;
    private TextView vipView;
    private View divider;
    private TextView healthTipsView;
    private TextView cardView;
    private ImageView vipImage;
    private TextView customerDescView;

    /**
     * Reads the best time on a background task behind a loading indicator, then writes it to tv on
     * the result callback. A null result leaves the text unchanged. A non-null result must be a
     * Float, or the unboxing cast throws.
     */
    private void loadTrainRecord(final int secretKey, final TextView tv) {
        new TaskExecutor().executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {
                return TrainDataController.getInstance().getBestTime(getApplicationContext(), secretKey);
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    float time = (float) object;
                    tv.setText("标准训练：纪录 " + time + " s");
                }
            }
        });
    }

    /**
     * Same background-then-callback flow as loadTrainRecord, but it counts stored records for the
     * key and shows them as days. The result must be an Integer for the cast to succeed, and null
     * leaves tv as it was.
     */
    private void loadCheckInDays(final int secretKey, final TextView tv) {
        new TaskExecutor().executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {
                return TrainDataController.getInstance().countRecords(getApplicationContext(), secretKey);
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    int days = (int) object;
                    tv.setText("标准打卡 " + days + " 天");
                }
            }
        });
    }

    /**
     * Pops a two-action menu anchored to the tapped view. Both actions re-read the daily word from
     * QuotesController at tap time, so the copied or shared text matches what the controller holds
     * now, not what was shown at start.
     */
    private void showShareMenu(View anchorView) {
        ActionDialog dialog = new ActionDialog(this, anchorView, "复制", "分享", new ActionDialog.ActionListener() {
            @Override
            public void onActionSelected(int position) {
                switch (position) {
                    case ActionDialog.ACTION_1:
                        // Copies through the text clipboard service, then confirms with a toast.
                        ClipboardManager cmb = (ClipboardManager) MineActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(QuotesController.getInstance().getDailyWord());
                        AppUtils.showToastMessage(getApplicationContext(), "复制成功");
                        break;
                    // Hands the same daily word to the shared share board.
                    case ActionDialog.ACTION_2:
                        ShareHelper.getInstance().shareTextWithBoard(MineActivity.this, QuotesController.getInstance().getDailyWord());
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * One-time hint. The popup appears only while the stored flag is unset, and setting the flag
     * right after means later calls, even in new activity instances, skip it.
     */
    private void showQuotesTip(final View anchorView) {
        if (!com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getBoolean("hasShowQuotesTip")) {
            AppUtils.showPopup(this, "点击可分享格言哦～～", anchorView,
                    Gravity.TOP, 100);
            com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).putBoolean2("hasShowQuotesTip", true);
        }
    }

    /**
     * Maps vip state 0 to a hidden icon and 1 to 5 to a visible coloured badge. Any other value,
     * or a null user, leaves the icon as it is. For example, state 3 sets the blue drawable and
     * makes it visible.
     */
    private void updateVipIcon() {
        if (user != null) {
            int vipState = user.getVipState();
            switch (vipState) {
                case 0:
                    vipImage.setImageResource(R.drawable.vip_normal);
                    vipImage.setVisibility(View.GONE);
                    break;
                case 1:
                    vipImage.setImageResource(R.drawable.vip_yellow);
                    vipImage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    vipImage.setImageResource(R.drawable.vip_green);
                    vipImage.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    vipImage.setImageResource(R.drawable.vip_blue);
                    vipImage.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    vipImage.setImageResource(R.drawable.vip_red);
                    vipImage.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    vipImage.setImageResource(R.drawable.vip_light_blue);
                    vipImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Runs after bindViews, so every view field it writes is already set. The quote block has its
     * own try so that a failing quote lookup still lets the customer text, user refresh and
     * settings sync run.
     */
    private void initData() {
        try {
            healthTipsView.setText("健康贴士：" + QuotesController.getInstance().getDailyQuote());
            showQuotesTip(healthTipsView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty string is the default when no customer description is stored.
        customerDescView.setText(AppHelper.getInstance(getApplicationContext()).getString2("customer_desc", ""));

        //获取用户信息
        UserController.getInstance().refreshUserInfo(getApplicationContext());
        loadCheckInDays(1, cardView);

        // Asks the share SDK to require authorisation when fetching user info; set before any
        // share or login flow from this screen uses it.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);

        // bindUser only sends the stored login to the server, while refreshUserInfo repaints the
        // header from local data. The VIP icon is updated again afterwards, using whatever user
        // the refresh stored.
        bindUser();
        refreshUserInfo();
        SettingController.getInstance().syncSettings(getApplicationContext());
        updateVipIcon();
    }

    /**
     * Caches every view this screen uses; it must run before initData and setClickListeners, which
     * both dereference these fields.
     */
    private void bindViews() {
        backButton5 = findViewById(R.id.btnBack);
        titleView5 = findViewById(R.id.tvTitle);
        titleView5.setText("我的");

        nameView = findViewById(R.id.tvName);
        scoreView = findViewById(R.id.tvScore);
        vipView = findViewById(R.id.tvVip);
        levelView = findViewById(R.id.tvLevel);
        cardView = findViewById(R.id.tvCard);
        healthTipsView = findViewById(R.id.tvHealthTips);
        headImage = findViewById(R.id.ivHead);

        leaderboardsLayout = findViewById(R.id.llLeaderboards);
        garmetraLayout = findViewById(R.id.llGarmetra);
        momentLayout = findViewById(R.id.llMoment);
        divider = findViewById(R.id.divider);

        recordLayout = findViewById(R.id.llRecord);
        analysisLayout = findViewById(R.id.llAnalysis);
        settingLayout = findViewById(R.id.llSetting);
        trainInfoLayout = findViewById(R.id.llTrainInfo);
        newerHelperLayout = findViewById(R.id.llNewerHelper);
        feedbackLayout = findViewById(R.id.llFeedback);
        customerLayout = findViewById(R.id.llCustomer);
        // The customer row starts hidden, so its click listener only matters if the row is shown
        // again.
        customerLayout.setVisibility(View.GONE);
        libraryLayout = findViewById(R.id.llLibrary);
        vipImage = findViewById(R.id.ivVip);
        customerDescView = findViewById(R.id.tvCustomerDesc);
    }

    /**
     * requireLogin gates the jump; when it returns false nothing opens. The detail screen receives
     * the stored uid under the key "uid".
     */
    private void openUserDetail() {
        if (UserController.getInstance().requireLogin(this)) {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("uid", UserController.getInstance().getQqUid(getApplicationContext()));
            startActivity(intent);
        }
    }

    /**
     * Opens the login screen only when no one is logged in; otherwise it returns at once.
     */
    private void openLogin() {
        if (UserController.getInstance().isLoggedIn(getApplicationContext())) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    private void setClickListeners() {
        // Registers for bus events here. onDestroy removes the same listener, so the two calls
        // must stay paired.
        EventBus.getInstance().addListener(this);

        backButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        analysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, AnalysisActivity.class);
                startActivity(intent);
            }
        });

        leaderboardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, RankActivity.class);
                startActivity(intent);
            }
        });

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, RecordProcessActivity.class);
                startActivity(intent);
            }
        });

        garmetraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://m.weibo.cn/u/1000000000");
                startActivity(intent);
            }
        });

        momentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, MomentActivity.class);
                startActivity(intent);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, TaskActivity.class);
                startActivity(intent);
            }
        });

        trainInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, IntroActivity.class);
                startActivity(intent);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingController.getInstance().openCustomerService(MineActivity.this);
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetail();
            }
        });

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetail();
            }
        });

        healthTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu(v);
            }
        });

        newerHelperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, NewerHelperActivity.class);
                startActivity(intent);
            }
        });

        // The VIP, level and score labels each check login first. Level and score both lead to the
        // same level screen.
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserController.getInstance().requireLogin(MineActivity.this)) {
                    Intent intent = new Intent(MineActivity.this, VipActivity.class);
                    startActivity(intent);
                }
            }
        });

        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserController.getInstance().requireLogin(MineActivity.this)) {
                    Intent intent = new Intent(MineActivity.this, MyLevelActivity.class);
                    startActivity(intent);
                }
            }
        });

        scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserController.getInstance().requireLogin(MineActivity.this)) {
                    Intent intent = new Intent(MineActivity.this, MyLevelActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Logged in: loads the stored icon URL with the gray placeholder, sets the name and, when a
     * user model exists, the level, experience and VIP badge. Logged out: shows the gray icon, the
     * login prompt, zero level and experience, and hides the badge. If a logged-in user has no
     * model, the level and score texts keep their previous values.
     */
    private void refreshUserInfo() {
        if (UserController.getInstance().isLoggedIn(getApplicationContext())) {
            Glide.with(getApplicationContext())
                    .load(UserController.getInstance().getQqIconUrl(getApplicationContext()))
                    .placeholder(R.drawable.icon1_128_gray).into(headImage);
            nameView.setText(UserController.getInstance().getQqName(getApplicationContext()));
            user = UserController.getInstance().getUserModel(getApplicationContext());
            if (user != null) {
                levelView.setText("Lv." + user.getLevel());
                scoreView.setText("经验值：" + user.getExperiencePoint() + " >");
                scoreView.setVisibility(View.VISIBLE);
                updateVipIcon();
            }
        } else {
            // The logged-out branch loads the placeholder through Glide as well, so the same
            // loader replaces any avatar still pending for headImage.
            Glide.with(getApplicationContext())
                    .load(R.drawable.icon1_128_gray)
                    .into(headImage);
            nameView.setText("点击登录");
            scoreView.setText("经验值：0 >");
            levelView.setText("Lv.0");
            vipImage.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a login. Otherwise it sends the stored uid, name and icon URL to the
     * server.
     */
    private void bindUser() {
        if (UserController.getInstance().isLoggedIn(getApplicationContext())) {
            String uid = UserController.getInstance().getQqUid(getApplicationContext());
            String name = UserController.getInstance().getQqName(getApplicationContext());
            String url = UserController.getInstance().getQqIconUrl(getApplicationContext());

            bindUserAccount(uid, name, url);
        }
    }

    /**
     * The server reply and any error are only logged; neither changes the screen or the stored
     * user.
     */
    private void bindUserAccount(String uid, String name, String url) {
        UserController.getInstance().bindAccount(getApplicationContext(), uid, name, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logTagged("lion", "userBind" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logTagged("lion", "userBind" + error.getMessage());
            }
        });
    }

    /**
     * Bus callback. Operations 100 and 101 both repaint the header from stored data; every other
     * code is ignored.
     */
    @Override
    public void excuteExtendOperation(int operation, Object param) {
        switch (operation) {
            case 101:
            case 100:
                refreshUserInfo();
                break;
        }
    }

    /**
     * Passes results on to the share SDK so its login or share flows started from here can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, responseCode, data);
    }

    /**
     * The order is fixed: the layout must be set before bindViews can find views, data fill needs
     * those views, and listeners come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_mine);
        bindViews();
        initData();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share SDK's hold on this activity before the bus listener is dropped.
        UMShareAPI.get(this).release();

        EventBus.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
