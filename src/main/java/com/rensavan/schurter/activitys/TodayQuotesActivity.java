/*
 * Shows the daily quote, plays its audio and gradually reveals the content behind a blur as
 * playback progresses. loadTodayQuotes reuses the cached quote when its dateline equals today's
 * date and otherwise fetches it behind a loading dialog. Playback goes through a local proxy URL
 * into an AudioPlayer that drives the SeekBar. The SeekBar listener lowers the cover's blur radius
 * once progress passes 70, and the blurComplete flag stops further changes when progress reaches
 * the maximum. Sharing briefly swaps the controls for a QR code, captures the quote layout and
 * hands the bitmap to ShareHelper.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.rensavan.schurter.MyApplication;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.QuotesController;
import com.rensavan.schurter.model.QuotesModel;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.AudioPlayer;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.DateUtil;
import com.github.mmin18.widget.RealtimeBlurView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import callback.FailListener;
import callback.ResultCallback;

public class TodayQuotesActivity extends NewBaseActivity {
    public static final String TAG = "TodayQuotesActivity";

    private ImageView quotesImage;
    private ImageView qrCodeImage;
    private ImageView iconImage;
    private ImageView beeImage;
    private ImageView bee2Image;

    private Button playButton;
    private Button shareFriendButton;
    private LinearLayout operateLayout;
    private SeekBar progressBar;
    private RealtimeBlurView coverView;
    private RelativeLayout quotesLayout;

    private TextView contentEnView;

    private Animation beeAnimation;
    private Animation vibrateAnimation;

    private QuotesModel quotes;
    private Bitmap screenshot;
    private AudioPlayer player;
    /**
     * Set when progress first reaches the seek bar's maximum; from then on the blur radius is not
     * changed again for this activity.
     */
    private boolean blurComplete;

    private void showListenTip(View parent) {
        // The flag is stored as soon as the popup is shown, so the tip appears only until it has
        // been displayed once.
        if (!com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getBoolean("hasShowListenTip")) {
            AppUtils.showPopup(this, "听一听就会显示出来哦～～", parent, Gravity.TOP, 0);
            com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).putBoolean2("hasShowListenTip", true);
        }
    }

    private void loadTodayQuotes() {
        // Today's date in yyyy-MM-dd form, the same form the cached dateline is compared against.
        String todayDate = DateUtil.format2(System.currentTimeMillis(), "yyyy-MM-dd");
        quotes = QuotesController.getInstance().getCachedQuotes(getApplicationContext());
        // A cached quote is reused only for the same day. A missing quote, an empty dateline or
        // any other date forces a network fetch.
        if (quotes == null || TextUtils.isEmpty(quotes.getDateline()) || !quotes.getDateline().contentEquals(todayDate)) {
            showLoadingDialog("加载中...");
            QuotesController.getInstance().getTodayQuotes(getApplicationContext(), todayDate, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    dismissLoading();
                    // If the callback delivers null, the text view stays as it was and no failure
                    // message is shown.
                    quotes = (QuotesModel) data;
                    if (quotes != null) {
                        contentEnView.setText(quotes.getContent() + "\n\n" + quotes.getNote() + "\n\n\n");
                    }
                }
            }, new FailListener() {
                @Override
                public void onFail() {
                    dismissLoading();
                    AppUtils.showToastMessage(getApplicationContext(), "数据加载失败，请重试～");
                }
            });
        } else {
            // Same text layout as the fetched path, so cached and fresh quotes look alike.
            contentEnView.setText(quotes.getContent() + "\n\n" + quotes.getNote() + "\n\n\n");
        }
    }

    private void playTts(String url) {
        // The audio URL is rewritten to a local proxy address, so the player reads it through the
        // application's proxy and not directly.
        String localProxyURl = MyApplication.getProxy(getApplicationContext()).getProxyUrl(url);
        player.play(localProxyURl);
    }


    private void shareQuotesImage() {
        // Hiding the controls and showing the QR code before the capture puts only the quote and
        // the code in the image. The views are restored right after, so the change lasts only for
        // the capture.
        operateLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        qrCodeImage.setVisibility(View.VISIBLE);
        quotesImage.requestLayout();
        screenshot = ImageUtils.view2Bitmap(quotesLayout);
        operateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        qrCodeImage.setVisibility(View.INVISIBLE);
        ShareHelper.getInstance().shareBitmapWithBoard(TodayQuotesActivity.this, quotesLayout, "", "", screenshot);
    }

    private void blinkPlayButton() {
        // Fades the play button from invisible to visible over 800 ms, reverses, and repeats
        // without end until the delayed runnable clears it.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(800);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        playButton.startAnimation(animation);
        // Stops the blinking after 2000 ms, which is about two and a half 800 ms fades.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playButton != null) {
                    playButton.clearAnimation();
                }
            }
        }, 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quotes;
    }

    @Override
    protected void initData() {
        // Built here because it needs progressBar, which bindViews must already have set.
        player = new AudioPlayer(progressBar);
        loadTodayQuotes();
    }

    @Override
    protected void bindViews() {
        setTitleText("每天听一听");
        quotesLayout = (RelativeLayout) findViewById(R.id.rlQuotes);
        quotesImage = (ImageView) findViewById(R.id.ivQuotes);
        qrCodeImage = (ImageView) findViewById(R.id.ivQRCode);
        iconImage = (ImageView) findViewById(R.id.ivIcon);
        beeImage = (ImageView) findViewById(R.id.ivBee);
        bee2Image = (ImageView) findViewById(R.id.ivBee2);
        coverView = (RealtimeBlurView) findViewById(R.id.rbvCover);
        operateLayout = (LinearLayout) findViewById(R.id.llOperate);
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        shareFriendButton = (Button) findViewById(R.id.btnShareFriend);
        contentEnView = (TextView) findViewById(R.id.tvContentEn);
        playButton = (Button) findViewById(R.id.btnPlay);

        quotesImage.setAdjustViewBounds(true);

        beeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_bee);
        vibrateAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_vertical2);

        int width = BrowserUtils.getScreenWidth(getApplicationContext());
        // Keeps the quote image at a 1080:1412 aspect ratio across the screen width. For example,
        // width 720 gives 720*1412/1080 = 941 after integer division; multiplying first avoids
        // losing precision.
        int height = width * 1412 / 1080;
        ViewGroup.LayoutParams layoutParams = quotesImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        quotesImage.requestLayout();
        playButton.requestLayout();
        showListenTip(playButton);
        blinkPlayButton();
    }

    @Override
    protected void setListeners() {
        shareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getApplicationContext(), "today_quotes_share");
                shareQuotesImage();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getApplicationContext(), "today_quotes_play");
                // Without a loaded quote, a tap still animates the bees but plays nothing.
                if (quotes != null) {
                    playTts(quotes.getTts());
                }
                beeImage.startAnimation(beeAnimation);
                bee2Image.startAnimation(beeAnimation);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 70 is compared with raw progress, not a share of the maximum; below it the cover
                // keeps whatever blur it already has.
                if (progress > 70 && !blurComplete) {
                    // The radius falls linearly toward zero as progress nears the end. With max
                    // 100 and progress 80 it is (1 - 0.8) * 10 = 2, and at progress 100 it is 0.
                    float radius = 1 - progress / (float) seekBar.getMax();
                    radius = radius * 10;
                    AppUtils.logTagged(TAG, "progress:" + progress + ";blurRadius:" + radius + ";max:" + seekBar.getMax());
                    coverView.setBlurRadius(radius);
                    if (progress == seekBar.getMax()) {
                        blurComplete = true;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        contentEnView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardUtils.copyText(contentEnView.getText().toString());
                AppUtils.showToastMessage(getApplicationContext(), "听一听内容复制成功");
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // Dropping the bitmap and image references and releasing the player frees them once the
        // screen is gone.
        screenshot = null;
        quotesImage = null;
        player.release();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
