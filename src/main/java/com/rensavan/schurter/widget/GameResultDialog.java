/*
 * Result screen shown after a game, built on BaseDialog with a translucent theme and a result
 * layout. The constructor sets up the status bar through ImmersionBar for this dialog, looks up
 * every view once and keeps outside taps from closing it. dismiss tears down that ImmersionBar
 * setup before closing. Callers fill the dialog with chained setters that each return this; each
 * sets a text or a click listener and makes the matching view visible. Any part a caller never
 * sets keeps the layout's own visibility. What happens on button taps is left to the listeners the
 * caller passes.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.FormatUtils;
import com.gyf.immersionbar.ImmersionBar;

public class GameResultDialog extends BaseDialog implements View.OnClickListener {
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private Button reviveButton;
    private Button shareButton;
    private TextView reactView;
    private TextView speedView;
    private TextView errorView ;
    private TextView waveView ;
    private TextView bestView ;
    private TextView averageView ;
    private TextView messageView ;
    private TextView titleView;
    private TextView answerView;
    private RelativeLayout container;
    private LayoutInflater inflater4;
    private Activity activity;


    public GameResultDialog(Activity context) {
        // The theme and layout go to BaseDialog, which inflates the layout before initViews runs.
        super(context, R.style.TranslucentDialog, R.layout.dialog_game_result);
        ImmersionBar.with(context,this).statusBarColor(R.color.light_blue)
                .fitsSystemWindows(true).init();
        this.activity = context;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        answerView = findViewById(R.id.tvAnswer);
        reactView = findViewById(R.id.tvReact);
        speedView = findViewById(R.id.tvSpeed);
        errorView = findViewById(R.id.tvError);
        waveView = findViewById(R.id.tvWave);
        bestView = findViewById(R.id.tvBest);
        averageView = findViewById(R.id.tvAverage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);
        neutralButton = findViewById(R.id.btnNeutral);
        reviveButton = findViewById(R.id.btnRevival);
        shareButton = findViewById(R.id.btnShare);
        container = findViewById(R.id.rlContainer);
    }

    @Override
    public void dismiss() {
        // Released before super.dismiss, so the status bar setup made in the constructor does not
        // outlive the dialog.
        ImmersionBar.destroy(activity,this);
        super.dismiss();
    }

    @Override
    public void bindListeners() {

    }

    /**
     * Returns the title view looked up in initViews, for callers that need more than setTitleText
     * offers.
     */
    public View getTitleView() {
        return titleView;
    }

    /**
     * These setters rely on initViews having run, which the constructor ensures; each call
     * overwrites any earlier text for its view.
     */
    public GameResultDialog setAnswer(String answer){
        answerView.setText(answer);
        answerView.setVisibility(View.VISIBLE);
        return this;
    }

    public GameResultDialog setAverage(String average){
        averageView.setText(average);
        averageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Takes a drawable resource id and swaps the container's background; nothing else changes.
     */
    public GameResultDialog setContainerBackground(int background){
        container.setBackgroundResource(background);
        return this;

    }

    public GameResultDialog setBest(String best){
        bestView.setText(best);
        bestView.setVisibility(View.VISIBLE);
        return this;
    }

    public GameResultDialog setError(String error){
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        return this;

    }

    public GameResultDialog setMessage(String message){
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;

    }
    @Override
    public void onClick(View v) {

    }

    /**
     * The button setters show the button and attach the caller's listener; this class adds no
     * dismissal of its own to those taps.
     */
    public  GameResultDialog setNegativeButton(String text,View.OnClickListener listener ){
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public GameResultDialog setNeutralButton(String text,View.OnClickListener listener){
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(listener);
        return this;
    }

    public GameResultDialog setPositiveButton(String text,View.OnClickListener listener){
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public GameResultDialog setReact(String react){
        reactView.setText(react);
        reactView.setVisibility(View.VISIBLE);
        return this;
    }

    public GameResultDialog setRevivalButton(String text,View.OnClickListener listener){
        reviveButton.setVisibility(View.VISIBLE);
        reviveButton.setText(text);
        reviveButton.setOnClickListener(listener);
        return this;

    }

    /**
     * Keeps the label defined in the layout; only the visibility and the listener change.
     */
    public GameResultDialog setShareButton(View.OnClickListener listener){
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(listener);
        return this;
    }

    public GameResultDialog setSpeed(String speed){
        speedView.setText(speed);
        speedView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Unlike the other text setters, this one leaves visibility alone and passes the text through
     * FormatUtils.highlightDecimalPart before showing it.
     */
    public GameResultDialog setTitleText(String text){
        titleView.setText(FormatUtils.highlightDecimalPart(text));
        return this;
    }
    public GameResultDialog setWave(String wave){
        waveView.setText(wave);
        waveView.setVisibility(View.VISIBLE);
        return this;
    }
 }
