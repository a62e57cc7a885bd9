/*
 * Runs a listen-and-repeat digit memory drill: pressing start (once the mode is unlocked) plays a
 * random sequence of digitCount digit clips, then the on-screen keypad collects one digit per
 * press until the answer is as long as the sequence, and the answer is then scored and shown in a
 * result dialog. In back mode, chosen by a mode id starting with "back_", the answer must be the
 * sequence reversed. The flags playing and awaitingInput gate the keypad, so typing is accepted
 * only between the end of playback and a complete answer. A saved boolean preference, also toggled
 * by the on-screen switch, decides whether the score is spoken aloud.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.QuizOptions;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.FormatUtils;
import com.rensavan.schurter.util.TextToSpeechUtil;
import com.rensavan.schurter.widget.GameResultDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.ShareHelper;

import java.text.DecimalFormat;

public class ListenNumbersActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent; besides picking back mode and the digit count, it is the key passed to
     * the lock check before playback.
     */
    private String modeId;
    private String modeTitle = "听数报数：3";
    /**
     * Stays 3 when the intent has no mode id; otherwise it is replaced by the id's last character,
     * so "back_repeat_5" gives 5.
     */
    private int digitCount = 3;
    private boolean backMode = false;

    /**
     * True from the start press until the callback after the last clip; while true the keypad only
     * shows a toast.
     */
    private boolean playing = false;
    /**
     * Set at the start press and cleared when the answer reaches full length, so a finished round
     * rejects input until the next start.
     */
    private boolean awaitingInput = false;
    private String input = "";
    private int playIndex = 0;
    /**
     * Set when playback ends, so the time shown covers only answering, not listening.
     */
    private long startTime = 0;

    private Handler handler;

    private AnimationDrawable waveAnimation;
    private GameResultDialog resultDialog;

    /* ===================== UI ===================== */
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton,
            fiveButton, sixButton, sevenButton, eightButton, nineButton,
            deleteButton, startButton;

    private TextView resultText;
    private TextView rulesText;
    private TextView tipsText;
    private ImageView waveImage;
    private SwitchButton resultSwitch;

    /**
     * Each entry names the clip played and is compared with one typed character, so an entry
     * counts as correct only if it is a one-character string equal to the key pressed.
     */
    String[] digits;

    /* ===================== 基础方法 ===================== */

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_numbers;
    }

    @Override
    protected void initData() {
        // Speech is initialized here so showResult can speak the score; onDestroy shuts it down.
        TextToSpeechUtil.getInstance().initialize(getApplicationContext());

        // Playback steps are posted here with delays, and onDestroy empties its queue so no queued
        // step runs later.
        handler = new Handler();
        // Reads waveImage, so this relies on bindViews having run first.
        waveAnimation = (AnimationDrawable) waveImage.getDrawable();
        resultDialog = new GameResultDialog(this);

        loadReportSetting();
    }

    private void loadReportSetting() {
        // Defaults to true when nothing has been saved yet.
        Boolean isReportResult = AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportResult", true);
        if(isReportResult){
            resultSwitch.setChecked(true);
        }else {
            resultSwitch.setChecked(false);
        }
    }

    @Override
    protected void bindViews() {
        // Must run before the title and rules text below, since both use modeTitle, digitCount and
        // backMode.
        readModeFromIntent();
        setTitleText(modeTitle);
        oneButton = findViewById(R.id.btnOne);
        twoButton = findViewById(R.id.btnTwo);
        threeButton = findViewById(R.id.btnThree);
        fourButton = findViewById(R.id.btnFour);
        fiveButton = findViewById(R.id.btnFive);
        sixButton = findViewById(R.id.btnSix);
        sevenButton = findViewById(R.id.btnSeven);
        eightButton = findViewById(R.id.btnEight);
        nineButton = findViewById(R.id.btnNight);
        zeroButton = findViewById(R.id.btnZero);
        deleteButton = findViewById(R.id.btnDel);
        startButton = findViewById(R.id.btnStart);
        resultText = findViewById(R.id.tvResult);
        rulesText = findViewById(R.id.tvRules);
        tipsText = findViewById(R.id.tvTips);
        waveImage = findViewById(R.id.ivVideoWave);
        resultSwitch = findViewById(R.id.sbResult);

        if (backMode) {
            rulesText.setText("目的：训练注意力集中度、反应速度和短时记忆能力。\n" +
                    "方法：听完" + digitCount + "个数字后，开始倒背并输入结果。");
        } else {
            rulesText.setText("目的：训练注意力集中度和短时记忆能力。\n" +
                    "方法：听完" + digitCount + "个数字后，开始报数并输入结果。");
        }
        tipsText.setText("提示：小朋友可以只报数，家长帮忙统计或输入结果");
    }

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });

        // Each toggle is saved at once; showResult reads the saved value again rather than the
        // switch.
        resultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppHelper.getInstance(getApplicationContext()).saveBoolean("isReportResult",isChecked);
            }
        });
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }



    /* ===================== 核心逻辑 ===================== */

    private void onStartClick() {
        // The two three-digit modes are always open; any other mode plays only if the lock check
        // passes, otherwise a reward-video unlock dialog is shown for that mode.
        if (modeId.contentEquals("repeat_3") || modeId.contentEquals("back_repeat_3") || AppLockManager.getInstance().checkLock(getApplicationContext(), modeId)) {
            startPlayback();
        } else {
            RewardVideoController.getInstance().showUnlockDialog(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), modeId, modeTitle);
        }
    }

    private void readModeFromIntent() {
        Intent intent = getIntent();
        modeId = intent.getStringExtra("modeId");
        modeTitle = intent.getStringExtra("modeName");
        if (!TextUtils.isEmpty(modeId)) {
            if (modeId.startsWith("back_")) {
                backMode = true;
            }
            // Only the final character is parsed, e.g. "repeat_4" gives 4; a non-digit last
            // character throws NumberFormatException.
            digitCount = Integer.valueOf(modeId.substring(modeId.length() - 1));
        }
        // E.g. mode id "repeat_4" appends "：4个数字" to the intent's mode name.
        modeTitle = modeTitle + "：" + digitCount + "个数字";
    }

    /**
     * Plays the clip at playIndex, then either schedules the next clip after 2000 ms or, for the
     * last one, ends playback after 500 ms. With three digits: clips at 0 s, 2 s and 4 s, end
     * sound and input opening at about 4.5 s.
     */
    private void playNextDigit() {
        SoundManager.getInstance(getApplicationContext()).playSoundByName(digits[playIndex]);

        if (playIndex == digits.length - 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundManager.getInstance(getApplicationContext()).pauseAndPlay(R.raw.sound_p_z);
                    playing = false;
                    startButton.setText("开始播放");
                    stopWaveAnimation();
                    resultText.setVisibility(View.VISIBLE);
                    // Timer starts only now that the keypad is open.
                    startTime = System.currentTimeMillis();
                }
            }, 500);
        } else {
            playIndex++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Lets onDestroy, which clears playing, break the chain of clips.
                    if (playing) {
                        playNextDigit();
                    }
                }
            }, 2000);
        }
    }

    private void startPlayback() {
        // A second press during playback only shows a toast; the sequence is not restarted.
        if (!playing) {
            playIndex = 0;
            playing = true;
            // Set now, but the keypad stays blocked by playing until the last clip's callback
            // clears it.
            awaitingInput = true;
            startButton.setText("播放中···");
            input = "";
            resultText.setText("      ");
            resultText.setVisibility(View.GONE);
            // A fresh random sequence is drawn for every round.
            digits = QuizOptions.getInstance().randomDigits(digitCount);
            // The first clip plays immediately; later ones follow through the handler.
            playNextDigit();
            startWaveAnimation();
        } else {
            ToastUtils.make().show("正在播放中···");
        }
    }

    private void startWaveAnimation() {
        if (waveAnimation != null) {
            waveImage.setVisibility(View.VISIBLE);
            waveAnimation.start();
        }
    }

    private void stopWaveAnimation() {
        if (waveAnimation != null) {
            waveImage.setVisibility(View.GONE);
            waveAnimation.stop();
        }
    }

    /* ===================== 点击 ===================== */

    @Override
    public void onClick(View v) {
        // The nine key's view id is btnNight, which maps to digit 9.
        switch (v.getId()) {
            case R.id.btnZero:
                inputDigit(0);
                break;
            case R.id.btnOne:
                inputDigit(1);
                break;
            case R.id.btnTwo:
                inputDigit(2);
                break;
            case R.id.btnThree:
                inputDigit(3);
                break;
            case R.id.btnFour:
                inputDigit(4);
                break;
            case R.id.btnFive:
                inputDigit(5);
                break;
            case R.id.btnSix:
                inputDigit(6);
                break;
            case R.id.btnSeven:
                inputDigit(7);
                break;
            case R.id.btnEight:
                inputDigit(8);
                break;
            case R.id.btnNight:
                inputDigit(9);
                break;
            case R.id.btnDel:
                deleteLastDigit();
                break;
        }
    }

    /* ===================== 输入 ===================== */

    private void inputDigit(int d) {
        // Blocks input during playback and after an answer is complete; both cases play the touch
        // sound with a toast.
        if (playing || !awaitingInput) {
            ToastUtils.make().show("播放结束后才可输入哦～");
            SoundManager.getInstance(getApplicationContext()).playTouch();
            return;
        }
        SoundManager.getInstance(getApplicationContext()).playNextCharacter();
        // Once the answer is full length, showResult runs exactly once for the round, because
        // awaitingInput is cleared before it.
        if (input.length() < digits.length) {
            input += d;
            resultText.setText(input);

            if (input.length() == digits.length) {
                awaitingInput = false;
                showResult();
            }
        }
    }

    private void deleteLastDigit() {
        if (playing || !awaitingInput) {
            ToastUtils.make().show("播放结束后才可操作哦～");
            SoundManager.getInstance(getApplicationContext()).playTouch();
            return;
        }
        SoundManager.getInstance(getApplicationContext()).playNextCharacter();
        // On an empty answer nothing is removed, though the key sound still plays.
        if (input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            resultText.setText(input);
        }
    }

    /**
     * Counts positions where the typed digit matches; in back mode typed position i is compared
     * with digits[length-1-i]. E.g. digits [3,8,1] and input "184" in back mode: "1" and "8"
     * match, "4" against "3" does not, so 2 are correct.
     */
    private void showResult() {
        int corrent = 0;
        for (int i = 0; i < digits.length; i++) {
            if (backMode) {
                if (digits[digits.length - 1 - i].equals(input.substring(i, i + 1))) {
                    corrent++;
                }
            } else {
                if (digits[i].equals(input.substring(i, i + 1))) {
                    corrent++;
                }
            }
        }
        // Milliseconds since the input opened at the end of playback.
        long waves = System.currentTimeMillis() - startTime;
        float score = 0;
        // With no correct digits the score stays 0 and computeScore is not called.
        if (corrent != 0) {
            score = QuizOptions.getInstance().computeScore(corrent, digits.length, waves, 2);
        }
        DecimalFormat decimalFormat = FormatUtils.createDecimalFormat("0.00");
        String scoreStr = decimalFormat.format(score) + "分";
        String message = "打败了全球" + QuizOptions.getInstance().scoreToLevel(score) + "%的玩家";
        resultDialog.setTitleText(scoreStr)
                .setMessage(message)
                .setAnswer("答案：" + buildAnswer())
                .setError("正确：" + corrent)
                .setWave("用时：" + FormatUtils.createDecimalFormat("0.00").format(waves / 1000f) + "s")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                        // Closing the dialog hides the typed answer and shows the wave image
                        // again, left still since the animation was stopped.
                        resultText.setVisibility(View.GONE);
                        waveImage.setVisibility(View.VISIBLE);
                    }
                })
                .setShareButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "share_listen_numbers");
                        ShareHelper.getInstance().shareWebWithBoard(ListenNumbersActivity.this,
                                v, "成绩：" + scoreStr,
                                "我「" + modeTitle + "」" + message,
                                "http://vendor.example/app/share.html?c=share_result");
                    }
                })
                .show();
        // Re-read from storage, so a switch change during the round takes effect here.
        Boolean isReportResult = AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportResult", true);
        if(isReportResult){
            TextToSpeechUtil.getInstance().speak(getApplicationContext(),"成绩：" + scoreStr+","+message);
        }
        // The analytics event name carries mode and length, e.g. "listen_back_repeat_4".
        if (backMode) {
            MobclickAgent.onEvent(getApplicationContext(), "listen_back_repeat_" + digitCount);
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "listen_repeat_" + digitCount);
        }
    }

    /**
     * Builds the expected answer; back mode prepends each digit, so [3,8,1] gives "183", while
     * forward mode gives "381".
     */
    private String buildAnswer() {
        String answer = "";
        for (int i = 0; i < digits.length; i++) {
            if (backMode) {
                answer = digits[i] + answer;
            } else {
                answer = answer + digits[i];
            }
        }
        return answer;
    }

    /* ===================== 生命周期 ===================== */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextToSpeechUtil.getInstance().shutdown();
        TextToSpeechUtil.getInstance().release();
        // Clearing playing makes any clip callback already running skip its next clip; the queue
        // is also emptied below.
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops current speech; the speech engine stays initialized until onDestroy.
        TextToSpeechUtil.getInstance().stop();
    }
}
