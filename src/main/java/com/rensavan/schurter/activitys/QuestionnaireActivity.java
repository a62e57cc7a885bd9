/*
 * Takes the user through a questionnaire one question at a time, storing a score from 0 to 3 for
 * each question, then totals three groups of answers, submits all answers and shows a banded
 * result. The start button either opens the questions or, when isLockedById reports false for id
 * 205, offers an unlock dialog with a reward video. showResult clears that lock afterwards.
 */
package com.rensavan.schurter.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.MotivationalQuotes;

public class QuestionnaireActivity extends NewBaseActivity {
	private final static String TAG = "QuestionnaireActivity";

	private TextView questionText;
	private RadioButton optionOne, optionTwo, optionThree, optionFour;
	private RadioGroup answerGroup;
	private Button nextButton;
	private String[] questions;
	
	private TextView resultText;
	
	private int questionIndex = 0;
	private int[] answers;
	private RelativeLayout resultLayout;
	
	private RelativeLayout introLayout;
	private Button startButton;
	
	/**
	 * Shows the question at questionIndex with a 1-based number and clears the previous choice;
	 * from the last question on, the next button reads as submit.
	 */
	private void showQuestion() {
		if (questionIndex < questions.length) {
			questionText.setText(((questionIndex + 1) + "、" + questions[questionIndex]));
			answerGroup.clearCheck();
		}
		if (questionIndex >= questions.length - 1) {
			nextButton.setText("提交");
		}
	}
	
	/**
	 * Joins the answers into a comma string such as "0,2,1" and sums groups by index: 0–8 into
	 * att1, 9–17 into att2, and 18–25 into att3. In the third group, answers of 2 or 3 also count
	 * into wrongNum. Indexes from 26 on are only sent in the string.
	 */
	private void showResult() {
		String answerStr = "";
		int att1 = 0, att2 = 0, att3 = 0;
		int wrongNum = 0;
		for (int i = 0; i < answers.length; i++) {
			AppUtils.logTagged(TAG, i + ":"+answers[i]);
			if (i == 0) {
				answerStr += answers[i];
			} else {
				answerStr += ("," + answers[i]);
			}
			if (i < 9) {
				att1 += answers[i];
			} else if (i < 18) {
				att2 += answers[i];
			} else if (i < 26) {
				att3 += answers[i];
				if (answers[i] >= 2) {
					wrongNum++;
				}
			}
		}
		SettingController.getInstance().submitQuestionnaire(getApplicationContext(), answerStr, "snap4", null, null);
		
		String str1 = "注意力不集中型：" + att1 + "分";
		String str2 = "多动、冲动型：" + att2 + "分";
		String str3 = "对立违抗型：" + att3 + "分";
		// The first two groups share these bands: 23 and up, 18–22, 14–17, and below 14. Nine
		// answers of 2 give 18, which falls in the second band.
		if (att1 >= 23) {
			str1 += "，重度";
		} else if (att1 >= 18) {
			str1 += "，中度";
		} else if (att1 >= 14) {
			str1 += "，轻度";
		} else {
			str1 += "，正常";
		}
		if (att2 >= 23) {
			str2 += "，重度";
		} else if (att2 >= 18) {
			str2 += "，中度";
		} else if (att2 >= 14) {
			str2 += "，轻度";
		} else {
			str2 += "，正常";
		}
		// The third group is judged by count, not by sum: two or more answers of 2 or 3 mark it as
		// a problem.
		if (wrongNum >= 2) {
			str3 += "，存在问题";
		} else {
			str3 += "，正常";
		}
		String textRes = str1 + "\n" + str2 + "\n" + str3;
		resultText.setText(textRes);
		resultLayout.setVisibility(View.VISIBLE);
		AppLockManager.getInstance().clearLock(getApplicationContext(), 205);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_questionnaire;
	}

	@Override
	protected void initData() {
		questions = MotivationalQuotes.firstTable;
		answers = new int[questions.length];
		showQuestion();
	}

	@Override
	protected void bindViews() {
		setTitleText("注意力缺陷多动障碍测评");
		questionText = (TextView) findViewById(R.id.tvQuestion);
		nextButton = (Button) findViewById(R.id.btnNext);
		optionOne = (RadioButton) findViewById(R.id.rbOne);
		optionTwo = (RadioButton) findViewById(R.id.rbTwo);
		optionThree = (RadioButton) findViewById(R.id.rbThree);
		optionFour = (RadioButton) findViewById(R.id.rbFour);
		answerGroup = (RadioGroup) findViewById(R.id.rgAnswer);
		resultText = (TextView) findViewById(R.id.tvResult);
		resultLayout = (RelativeLayout) findViewById(R.id.rlResult);
		resultLayout.setVisibility(View.GONE);
		introLayout = (RelativeLayout) findViewById(R.id.rlIntro);
		startButton = (Button) findViewById(R.id.btnStart);
	}

	@Override
	protected void setListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An answer must be chosen before moving on; on the last question the click calls
				// showResult instead of advancing.
				boolean checked = optionOne.isChecked() || optionTwo.isChecked() 
						|| optionThree.isChecked() || optionFour.isChecked();
				if (!checked) {
					AppUtils.showToastMessage(getApplicationContext(), "请选择一个答案");
				} else {
					if (questionIndex < questions.length - 1) {
						questionIndex++;
						showQuestion();
					} else {
						// 结算
						showResult();
					}
				}
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 205)) {
					introLayout.setVisibility(View.GONE);
					startButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				} else {
					RewardVideoController.getInstance().showUnlockConfirmDialog(QuestionnaireActivity.this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 205, "注意缺陷障碍测评", "亲，观看视频或完成任务即可免费解锁1次测评服务哦～", null);
				}
			}
		});
		// Records the score of any option already checked; an unchecked button changes nothing.
		onRadioButtonClicked(optionOne);
		onRadioButtonClicked(optionTwo);
		onRadioButtonClicked(optionThree);
		onRadioButtonClicked(optionFour);
	}
	
	/**
	 * Maps the checked option to a score from 0 to 3 for the current questionIndex; a later check
	 * on the same question overwrites the earlier score.
	 */
	public void onRadioButtonClicked(View view) {
	    boolean checked = ((RadioButton) view).isChecked();
	    if (checked) {
			switch (view.getId()) {
			case R.id.rbOne:
				answers[questionIndex] = 0;
				break;
			case R.id.rbTwo:
				answers[questionIndex] = 1;
				break;
			case R.id.rbThree:
				answers[questionIndex] = 2;
				break;
			case R.id.rbFour:
				answers[questionIndex] = 3;
				break;
			}
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RewardVideoController.getInstance().doNothing();
	}
}
