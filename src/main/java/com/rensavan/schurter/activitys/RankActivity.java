/*
 * Shows the weekly ranking in a fragment and gives five buttons, each of which opens
 * SubRankActivity for one game mode. Every open method sends the same "week" rankType together
 * with its own modeType and modeName.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.rensavan.schurter.R;
import com.rensavan.schurter.fragment.RankFragment;

public class RankActivity extends NewBaseActivity {

	private Button jdButton;
	private Button etButton;
	private Button tzButton;
	private Button fkButton;
	private Button otherButton;
	
	private void openChildrenRank() {
		Intent intent = new Intent(this, SubRankActivity.class);
		intent.putExtra("rankType", "week");
		intent.putExtra("modeType", "new");
		intent.putExtra("modeName", "儿童");
		startActivity(intent);
	}
	
	private void openCrazyRank() {
		Intent intent = new Intent(this, SubRankActivity.class);
		intent.putExtra("rankType", "week");
		intent.putExtra("modeType", "fk");
		intent.putExtra("modeName", "疯狂");
		startActivity(intent);
	}
	private void openClassicRank() {
		Intent intent = new Intent(this, SubRankActivity.class);
		intent.putExtra("rankType", "week");
		intent.putExtra("modeType", "jd");
		intent.putExtra("modeName", "经典");
		startActivity(intent);
	}
	private void openOtherRank() {
		Intent intent = new Intent(this, SubRankActivity.class);
		intent.putExtra("rankType", "week");
		intent.putExtra("modeType", "other");
		intent.putExtra("modeName", "其它");
		startActivity(intent);
	}
	
	private void openChallengeRank() {
		Intent intent = new Intent(this, SubRankActivity.class);
		intent.putExtra("rankType", "week");
		intent.putExtra("modeType", "tz");
		intent.putExtra("modeName", "挑战");
		startActivity(intent);
	}

	/**
	 * Builds a RankFragment with token "week_jd_5" and rank type 100 and puts it in flFmContainer,
	 * replacing any fragment already there.
	 */
	private void showWeekFragment() {
		RankFragment fragment = new RankFragment();
		fragment.setToken("week_jd_5");
		fragment.setRankType(100);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.flFmContainer, fragment);
		transaction.commit();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank;
	}

	@Override
	protected void initData() {
		// The weekly fragment is shown as part of setup, without any button press.
		showWeekFragment();
	}

	@Override
	protected void bindViews() {
		setTitleText("排行榜");
		jdButton = (Button) findViewById(R.id.btnRankJd);
		etButton = (Button) findViewById(R.id.btnRankEt);
		tzButton = (Button) findViewById(R.id.btnRankTz);
		fkButton = (Button) findViewById(R.id.btnRankFk);
		otherButton = (Button) findViewById(R.id.btnRankOther);
	}

	@Override
	protected void setListeners() {
		// jdButton opens modeType "jd", etButton "new", tzButton "tz", fkButton "fk" and
		// otherButton "other"; each click only launches SubRankActivity with those extras.
		jdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openClassicRank();
			}
		});
		etButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openChildrenRank();
			}
		});
		tzButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openChallengeRank();
			}
		});
		fkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				openCrazyRank();
			}
		});
		otherButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openOtherRank();
			}
		});
	}

}
