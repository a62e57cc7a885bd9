/*
 * Full-screen dialog that shows the results of a training session, filled in by the caller through
 * chained setters. Each setter returns this and usually makes its view visible. The constructor
 * hides the system bars with ImmersionBar and binds every view in initViews. The overridden
 * dismiss releases that bar state before closing. The head image is loaded only from setTitleText.
 * No button gets a listener here; the caller attaches one through the button setters.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.FormatUtils;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.StringUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class ResultDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView, messageView, modeView, cardView, logoView;
    private TextView reactView, speedView, errorView, waveView, bestView;
    private TextView averageView;
    private Button positiveButton, negativeButton, neutralButton, revivalButton;
    private RelativeLayout container;
    private LayoutInflater inflater6;
    private CircleImageView headImage;

    private Activity activity;

    public ResultDialog(final Activity activity) {
        super(activity, R.style.Theme_NoTitle, R.layout.dialog_result);
        // Turns on full screen and hides the status and navigation bars while this dialog shows.
        // dismiss undoes this with ImmersionBar.destroy.
        ImmersionBar.with(activity, this).fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR).init();
        this.activity = activity;
        initViews();
        // A touch outside cancels the dialog. Dialog.cancel ends in dismiss, so the override below
        // still releases the bar state.
        setCanceledOnTouchOutside(true);
        bindListeners();
    }

    /**
     * Runs only when the user is logged in. Otherwise the image keeps the visibility it has in the
     * layout. The image is drawn with a 5-pixel gold border and loaded by Glide using the
     * application context.
     */
    private void loadHeadImage() {
        if (UserController.getInstance().isLoggedIn(activity.getApplicationContext())) {
            headImage.setVisibility(View.VISIBLE);
            headImage.setBorderColor(activity.getResources().getColor(R.color.gold));
            headImage.setBorderWidth(5);
            Glide.with(activity.getApplicationContext())
                    .load(UserController.getInstance().getQqIconUrl(activity.getApplicationContext()))
                    .into(headImage);
        }
    }

    @Override
    public void initViews() {
        logoView = findViewById(R.id.tvLogo);
        logoView.setText(Html.fromHtml("<a><font color=\"#3C7FC3\">注</a><a><font color=\"#E33630\">意</a><a><font color=\"#FCD309\">力</a><a><font color=\"#4CB648\">训</a><a><font color=\"#E33630\">练</a>"));
        modeView = findViewById(R.id.tvMode);
        cardView = findViewById(R.id.tvCard);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        // Lets a message longer than its view scroll inside the TextView.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        reactView = findViewById(R.id.tvReact);
        speedView = findViewById(R.id.tvSpeed);
        errorView = findViewById(R.id.tvError);
        waveView = findViewById(R.id.tvWave);
        bestView = findViewById(R.id.tvBest);
        averageView = findViewById(R.id.tvAverage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);
        neutralButton = findViewById(R.id.btnNeutral);
        revivalButton = findViewById(R.id.btnRevival);
        container = findViewById(R.id.rlContainer);
        headImage = findViewById(R.id.ivHead);

        // The instance returned here is not kept. It is only requested before the static theme
        // helpers are applied to the container and the message text.
        AppHelper.getInstance(activity);
        AppHelper.applyThemeBackground(activity, container);
        AppHelper.applyThemeTextColor(activity.getApplicationContext(), messageView);
    }

    @Override
    public void dismiss() {
        // Releases the ImmersionBar state tied to this dialog before the window closes, so the bar
        // changes made in the constructor are not left behind.
        ImmersionBar.destroy(activity, this);
        super.dismiss();
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void onClick(View v) { // do nothing
    }

    public View getTitleView() {
        return this.titleView;
    }

    public ResultDialog setAverageText(String average) {
        averageView.setText(average);
        averageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ResultDialog setBackgroundRes(int resid) {
        container.setBackgroundResource(resid);
        return this;
    }

    public ResultDialog setBestText(String best) {
        bestView.setText(best);
        bestView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * With 32 as the target, a count of 10 reads as 10 trainings with 22 still needed. A count of
     * exactly 32 reads as checked in successfully, and anything above reads as already checked in.
     * The last two cases also attach a drawable to the right side of the view.
     */
    public ResultDialog setTrainingCount(int cardCount) {
        // A negative count leaves the view's text and visibility exactly as they were.
        if (cardCount >= 0) {
            cardView.setVisibility(View.VISIBLE);
            String message;
            if (cardCount < 32) {
                message = "今天训练<a><font color=\"#E33630\">" + cardCount + "</a>次，打卡还需<a><font color=\"#E33630\">" + (32 - cardCount) + "</a>次";
            } else if (cardCount == 32) {
                message = "今天训练<a><font color=\"#E33630\">" + cardCount + "</a>次,打卡成功";
                StringUtils.setCompoundDrawablesWithBounds(cardView, null, null, activity.getResources().getDrawable(R.drawable.analysis_normal), null);
            } else {
                message = "今天训练<a><font color=\"#E33630\">" + cardCount + "</a>次,已打卡";
                StringUtils.setCompoundDrawablesWithBounds(cardView, null, null, activity.getResources().getDrawable(R.drawable.analysis_normal), null);
            }
            // The message embeds font tags around the numbers, so Html.fromHtml is needed to
            // render them in color.
            cardView.setText(Html.fromHtml(message));
        }
        return this;
    }

    public ResultDialog setErrorText(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        return this;
    }

    public ResultDialog setMessageText(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ResultDialog setModeText(String mode) {
        modeView.setVisibility(View.VISIBLE);
        modeView.setText(mode);
        return this;
    }

    public ResultDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeButton.setText(text);
        this.negativeButton.setOnClickListener(listener);
        return this;
    }

    public ResultDialog setNeutralButton(String text,
                                         View.OnClickListener listener) {
        this.neutralButton.setVisibility(View.VISIBLE);
        this.neutralButton.setText(text);
        this.neutralButton.setOnClickListener(listener);
        return this;
    }

    public ResultDialog setPositiveButton(String text,
                                          View.OnClickListener listener) {
        this.positiveButton.setText(text);
        this.positiveButton.setOnClickListener(listener);
        return this;
    }

    public ResultDialog setReactText(String react) {
        this.reactView.setText(react);
        this.reactView.setVisibility(View.VISIBLE);
        return this;
    }

    public ResultDialog setRevivalButton(String text,
                                         View.OnClickListener listener) {
        revivalButton.setVisibility(View.VISIBLE);
        revivalButton.setText(text);
        revivalButton.setOnClickListener(listener);
        return this;
    }

    /**
     * This has an effect only when the rating decoration setting is on. A rating from 2.5 to 4
     * gives a gold background and one above 4 up to 6 gives silver. For example, 3.0 gives gold,
     * 5.0 gives silver, and 2.0 or 7.0 leaves the background unchanged.
     */
    public ResultDialog setRatingBackground(float rating) {
        if (SettingsManager.getInstance().isRatingDecorationEnabled(activity)) {
            if (rating >= 2.5f) {
                if (rating <= 4) {
                    container.setBackgroundColor(activity.getResources().getColor(R.color.gold));
                } else if (rating <= 6) {
                    container.setBackgroundColor(activity.getResources().getColor(R.color.silver));
                }
            }
        }
        return this;
    }

    public ResultDialog setSpeedText(String speed) {
        speedView.setText(speed);
        speedView.setVisibility(View.VISIBLE);
        return this;
    }

    public ResultDialog setTitleText(String title) {
        // The title is passed through highlightDecimalPart before display. Calling this setter is
        // also the only thing that triggers loadHeadImage.
        titleView.setText(FormatUtils.highlightDecimalPart(title));
        loadHeadImage();
        return this;
    }

    public ResultDialog setWaveText(String wave) {
        waveView.setText(wave);
        waveView.setVisibility(View.VISIBLE);
        return this;
    }

}
