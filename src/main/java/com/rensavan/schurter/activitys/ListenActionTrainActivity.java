/*
 * Runs one listen-and-act round: the chosen mode's words play three seconds apart, and the child
 * taps the right-hand or left-hand button for each word's category. readIntentExtras and
 * setupHandLabels fix the mode and the two labels. The start button goes through onStartClick and
 * speakPrompt to startPlayback, and playNextWord then reschedules itself on handler until the last
 * word. checkAnswer and playNextWord share currentIndex, answerCount, correctCount, totalTime and
 * lastStartTime to score the round, and showResult opens the dialog once the last word is
 * answered.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.QuizOptions;
import com.rensavan.schurter.controller.TrainController;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.FormatUtils;
import com.rensavan.schurter.util.TextToSpeechUtil;
import com.rensavan.schurter.widget.GameResultDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.ShareHelper;

import java.util.ArrayList;
import java.util.Map;

public class ListenActionTrainActivity extends NewBaseActivity {

    private static final String TAG = "ListenActionTrainActivity";
    private Handler handler;
    private Button rightHandButton;
    private Button startButton;
    private ImageView waveImage;
    private TextView rulesText;
    private Button leftHandButton;
    private boolean isPlaying = false;
    private AnimationDrawable waveAnimation;
    private String modeId;
    private String modeName = "";
    private SwitchButton resultSwitch;
    private TextView tipsText;
    private SwitchButton actionSwitch;
    private GameResultDialog resultDialog;

    ArrayList<Map.Entry<String, String>> questions;

    /**
     * Index of the word being played; -1 until the first playback starts, which checkAnswer treats
     * as not started.
     */
    private int currentIndex = -1;
    /**
     * Time the current word started playing; each accepted answer adds the gap since then to
     * totalTime.
     */
    private long lastStartTime = 0;
    private long totalTime = 0;
    /**
     * Index of the last word answered or counted as missed; -1 means none. checkAnswer accepts a
     * tap only while this is below currentIndex, so each word takes one answer.
     */
    private int answerCount = -1;
    private int correctCount = 0;
    private String lastText;

    /**
     * Scores one tap against the word now playing. Example: with currentIndex 0 and answerCount -1
     * the tap is taken and answerCount becomes 0. A second tap on that word is refused until
     * playNextWord moves currentIndex to 1. The round ends when answerCount reaches
     * questions.size() - 1, that is, once the last word is answered.
     */
    private void checkAnswer(String text) {
        if (currentIndex < 0) {
            ToastUtils.make().show("开始播放后才能做动作～");
            return;
        }
        if (answerCount >= currentIndex) {
            ToastUtils.make().show("听完才能做动作～");
            return;
        }
        // Reaction time for this word in milliseconds, added before the answer is judged.
        totalTime += System.currentTimeMillis() - lastStartTime;
        Map.Entry<String, String> wcard = questions.get(currentIndex);
        String action = wcard.getKey();
        // QuizOptions decides whether the word's key belongs to the category named on the tapped
        // button.
        boolean isCorrect = QuizOptions.getInstance().isInCategory(text, action);
        if (isCorrect) {
            ToastUtils.make().setTopIcon(R.drawable.correct_green).setGravity(Gravity.CENTER, 0, -100).show(action);
            SoundManager.getInstance(getApplicationContext()).playNextCharacter();
            correctCount++;
        } else {
            ToastUtils.make().setTopIcon(R.drawable.error_red).setGravity(Gravity.CENTER, 0, -100).show(action);
            SoundManager.getInstance(getApplicationContext()).playTouch();
        }
        answerCount++;
        if (answerCount == questions.size() - 1) {
            showResult();
        }
    }


    /**
     * The two category names in the order set by setupHandLabels; index 0 belongs to the right
     * hand and index 1 to the left.
     */
    private String[] categoryNames;


    /**
     * With action reporting on, the instructions are spoken first and playback begins on the TTS
     * done or error callback. With it off, playback starts at once.
     */
    private void speakPrompt() {

        if (AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportAction", true)) {

            TextToSpeechUtil.getInstance().speakWithListener(getApplicationContext(), "听到" + categoryNames[0] + "举右手，听到" + categoryNames[1] + "举左手：", "speeakTip" + System.currentTimeMillis(), new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // TextToSpeech calls these listener methods off the main thread, so each one
                    // posts its view work through runOnUiThread.
                    AppUtils.logTagged(TAG, "TextToSpeech onStart:" + utteranceId);

                    // Update UI on the main thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startButton.setText("播放中···");
                            startWaveAnimation();


                        }
                    });

                }

                @Override
                public void onDone(String utteranceId) {
                    AppUtils.logTagged(TAG, "TextToSpeech onDone:" + utteranceId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startPlayback();

                        }
                    });

                }

                @Override
                public void onError(String utteranceId) {
                    AppUtils.logTagged(TAG, "TextToSpeech onError:" + utteranceId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Playback still starts when speaking the instructions fails, so an
                            // error does not leave the round waiting.
                            startPlayback();
                        }
                    });

                }
            });
        } else {
            startPlayback();
        }
    }

    /**
     * Sets both switches from the stored preferences, passing true as the second argument just as
     * speakPrompt and showResult do. Each switch then shows the state those checks will act on.
     */
    private void restoreSwitches() {
        if (AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportResult", true)) {
            resultSwitch.setChecked(true);
        } else {
            resultSwitch.setChecked(false);
        }
        if (AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportAction", true)) {
            actionSwitch.setChecked(true);
        } else {
            actionSwitch.setChecked(false);
        }
    }


    private void onStartClick() {
        // The listen_action_veg_fru mode always starts. Any other mode starts only when checkLock
        // returns true; otherwise the reward-video unlock dialog is shown instead.
        if (modeId.contentEquals("listen_action_veg_fru") || AppLockManager.getInstance().checkLock(getApplicationContext(), modeId)) {
            speakPrompt();
        } else {
            RewardVideoController.getInstance().showUnlockDialog(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), modeId, modeName);
        }
    }


    /**
     * Splits modeName on "vs" and passes the names through TrainController.shuffleStrings. The
     * first returned name goes on the right-hand button and the second on the left, and
     * speakPrompt and the tips text use the same order. The tips line indexes both entries
     * directly, so modeName must hold two names around one "vs".
     */
    private void setupHandLabels() {
        categoryNames = modeName.split("vs");
        String[] shuffled = TrainController.getInstance().shuffleStrings(categoryNames);
        categoryNames = shuffled;
        if (shuffled != null && shuffled.length > 1) {
            rightHandButton.setText(shuffled[0]);
            leftHandButton.setText(shuffled[1]);
        }
        tipsText.setText("提示：小朋友可以只做动作，\"" + categoryNames[0] + "\"举右手，\"" + categoryNames[1] + "\"举左手，家长帮忙统计或输入结果");
    }

    /**
     * Reads the keys set by ListenActionItemClickListener. questions is loaded here and loaded
     * again by startPlayback for each round.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        modeId = intent.getStringExtra("modeId");
        modeName = intent.getStringExtra("modeName");
        questions = QuizOptions.getInstance().getPairsByAction(modeId);
    }

    /**
     * Computes the score only when at least one answer was right, so a round with no correct
     * answers shows 0.00 without calling computeScore. Time shows in seconds with two decimals;
     * for example, a totalTime of 12345 ms shows as 12.35s.
     */
    private void showResult() {
        float grade = 0;
        if (correctCount != 0) {
            grade = QuizOptions.getInstance().computeScore(correctCount, questions.size(), totalTime, 3);
        }
        String gradeStr = FormatUtils.createDecimalFormat("0.00").format(grade) + "分";
        String contentStr = "打败了全球" + QuizOptions.getInstance().scoreToLevel(grade + 10) + "%的玩家";
        resultDialog.setTitleText(gradeStr).setMessage(contentStr).setError("正确：" + correctCount).setWave("用时：" + (FormatUtils.createDecimalFormat("0.00")).format(totalTime / 1000f) + "s").setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                waveImage.setVisibility(View.VISIBLE);
            }
        }).setShareButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getApplicationContext(), "share_listen_action");
                ShareHelper.getInstance().shareWebWithBoard(ListenActionTrainActivity.this, v, "成绩：" + gradeStr, "我「" + modeName + "」" + contentStr, "http://share.example/app/schurter.html?c=share_result");
            }
        }).show();
        // Speaks the score only when the preference behind the result switch is on.
        if (AppHelper.getInstance(getApplicationContext()).getBoolean2("isReportResult", true)) {
            TextToSpeechUtil.getInstance().speak(getApplicationContext(), "成绩：" + gradeStr + "," + contentStr);
        }
        MobclickAgent.onEvent(getApplicationContext(), "listen_action_" + modeId);
    }

    private void playNextWord() {
        // Stops the chain if the activity is finishing, so a delayed call plays no sound after
        // leaving.
        if (isFinishing()) return;
        // A gap of two means the previous word got no answer. It is counted as answered but not
        // correct, and the full 3000 ms interval goes into totalTime. Example: currentIndex 3 with
        // answerCount 1 sets answerCount to 2. Because currentIndex rises by one per call, the gap
        // is never more than two here.
        if (currentIndex - answerCount > 1) {
            answerCount = currentIndex - 1;
            totalTime += 3000;
        }
        lastStartTime = System.currentTimeMillis();
        // The entry's value is passed to SoundManager as the name of the raw sound for this word.
        SoundManager.getInstance(getApplicationContext()).playRawByName(questions.get(currentIndex).getValue());

        // Check if the current word is the last one.
        if (currentIndex == questions.size() - 1) {
            // Post a runnable to run in 500ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Switch back to the pause state.
                    SoundManager.getInstance(getApplicationContext()).pauseAndPlay(R.raw.sound_p_z);
                    // Clearing isPlaying lets the start button begin a new round, which resets all
                    // counters in startPlayback.
                    isPlaying = false;

                    // Set the button text to "开始播放".
                    startButton.setText("开始播放");
                    stopWaveAnimation();
                }
            }, 500);
        } else {
            // Otherwise, increment the currentIndex and play the next word after 3 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index advances only when this delayed step fires, so taps during the
                    // three-second wait are still judged against the word just played.
                    currentIndex++;
                    playNextWord();
                }
            }, 3000);
        }
    }

    private void startPlayback() {
        // Ignores a second start while a round is running. Otherwise it resets the counters, so
        // checkAnswer and playNextWord begin from the first word with nothing answered.
        if (!isPlaying) {
            currentIndex = 0;
            answerCount = -1;
            correctCount = 0;
            totalTime = 0;
            isPlaying = true;
            questions = QuizOptions.getInstance().getPairsByAction(modeId);
            // Set the button text to "播放中···".
            startButton.setText("播放中···");

            // Play the first word and run the animation.
            playNextWord();
            startWaveAnimation();
        } else {
            // Display a message that the playback is already in progress.
            ToastUtils.make().show("正在播放中···");
        }
    }

    private void startWaveAnimation() {
        // Skips when initData found no drawable on waveImage.
        if (waveAnimation != null) {
            waveAnimation.start();
        }
    }

    private void stopWaveAnimation() {
        if (waveAnimation != null) {
            waveAnimation.stop();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_action_train;
    }

    @Override
    protected void initData() {

        // Initialises the shared TextToSpeechUtil instance that speakPrompt and showResult use;
        // onDestroy shuts it down.
        TextToSpeechUtil.getInstance().initialize(getApplicationContext());
        // Create a handler for the delayed playback steps.
        handler = new Handler();

        // Get the AnimationDrawable object for the wave animation.
        waveAnimation = (AnimationDrawable) waveImage.getDrawable();

        resultDialog = new GameResultDialog(this);
        restoreSwitches();
    }

    @Override
    protected void bindViews() {
        // Must run first, since setTitleText and setupHandLabels both use the modeName read here.
        readIntentExtras();
        setTitleText(modeName);
        rightHandButton = (Button) this.findViewById(R.id.btnRightHand);
        leftHandButton = (Button) this.findViewById(R.id.btnLeftHand);
        startButton = (Button) this.findViewById(R.id.btnStart);
        rulesText = (TextView) this.findViewById(R.id.tvRules);
        tipsText = (TextView) this.findViewById(R.id.tvTips);
        waveImage = (ImageView) this.findViewById(R.id.ivVideoWave);
        resultSwitch = (SwitchButton) this.findViewById(R.id.sbResult);
        actionSwitch = (SwitchButton) this.findViewById(R.id.sbAction);
        rulesText.setText("目的：训练注意力广度、注意力集中度、注意力分配能力和反应灵敏度。\n方法：听完每个词后，判断类别并点击正确选项或做动作。");

        // Needs the two hand buttons and tipsText found above.
        setupHandLabels();


    }

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });


        rightHandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button's label, one of the category names set in setupHandLabels, as
                // the answer.
                checkAnswer(((Button) v).getText().toString());
            }
        });

        leftHandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(((Button) v).getText().toString());
            }
        });
        resultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice under the key that showResult reads.
                AppHelper.getInstance(getApplicationContext()).saveBoolean("isReportResult", isChecked);
            }
        });
        actionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice under the key that speakPrompt reads.
                AppHelper.getInstance(getApplicationContext()).saveBoolean("isReportAction", isChecked);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending playNextWord and end-of-round steps so none run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        TextToSpeechUtil.getInstance().shutdown();
        TextToSpeechUtil.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any speech in progress when the screen is no longer visible.
        TextToSpeechUtil.getInstance().stop();
    }
}
