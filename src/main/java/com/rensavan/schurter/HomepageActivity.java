/*
 * Home screen: onCreate inflates the layout, looks up the views, wires the click handlers (most
 * start another activity, some open a web page or share), then runs one-time prompts and ad SDK
 * setup. The one-time prompts are the update check, the rating dialog, the first-run helper and
 * the Plus promo. onResume refreshes the card tip from a background count and the news badge from
 * stored counters. The activity registers with EventBus in bindClickListeners and unregisters in
 * onDestroy; events reaching excuteExtendOperation reload the avatar or background. The back key
 * ends the whole process via onKeyDown, and the menu key opens the about page.
 */
package com.rensavan.schurter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.activitys.ChallengeModeActivity;
import com.rensavan.schurter.activitys.ClassicModeActivity;
import com.rensavan.schurter.activitys.ClassicTrainActivity;
import com.rensavan.schurter.activitys.CrazyModeActivity;
import com.rensavan.schurter.activitys.GameActivity;
import com.rensavan.schurter.activitys.HearingTrainActivity;
import com.rensavan.schurter.activitys.MineActivity;
import com.rensavan.schurter.activitys.NewerHelperActivity;
import com.rensavan.schurter.activitys.NewerModeActivity;
import com.rensavan.schurter.activitys.PkGameActivity;
import com.rensavan.schurter.activitys.RankActivity;
import com.rensavan.schurter.activitys.TangshiActivity;
import com.rensavan.schurter.activitys.TodayQuotesActivity;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppInfoController;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.find.CustomActivity;
import com.rensavan.schurter.gdt.GdtController;
import com.rensavan.schurter.ttad.TTAdManagerHolder;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.SignatureUtil;
import com.rensavan.schurter.util.TaskExecutor;
import com.rensavan.schurter.widget.CircleImageView;
import com.rensavan.schurter.widget.CommonDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;
import com.garmetra.basebusiness.util.AppUtils;

import callback.DialogCallback;

import java.io.File;

public class HomepageActivity extends BaseActivity implements EventBus.ExtendOperationListener {
	private static final String TAG = "HomepageActivity";
	private ImageView  trainIcon,classicIcon,newerIcon,challengeIcon,mineIcon,bookStoreIcon,newMsgIcon,cardTipIcon,rankGameIcon,pkGameIcon,circleIcon,discoverIcon;
	private TextView appNameText,appInfoText,trainText,circleText;
	private CircleImageView userAvatar,rankAvatar;
	private Button shareButton;
	private ImageView bgImage,plusIcon,todayQuotesIcon;
	long lastClickTime = 0;


	// Asks for a rating only at certain launch counts
	private void showRateDialog()
	{
		// Only the exact counts 10, 20, 50, 100, 300 and 1000 pass the check below. For example, a
		// count of 20 builds the dialog while 21 returns at once.
		int launchTime = AppInfoController.getInstance().getLaunchTimes(getApplicationContext());
		com.rensavan.schurter.util.AppUtils.logTagged(TAG, "launchTime:" + launchTime);
		if( launchTime != 10 && launchTime != 20 && launchTime != 50 && launchTime != 100 && launchTime != 300 && launchTime != 1000){
			return;
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("程序员求助~")
		.setMessage("亲，我是程序员，您觉得应用不错就赞一下，给个好评吧，您的支持就是对我们最大的鼓励。为了维持服务器的费用，在不影响体验的情况下，应用中会投放一点点广告，谢谢理解^_^!" )
		.setPositiveButton("绝情不赞", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Bumps the stored rate count by one. checkPermissionPrompt tests that
						// same count on later launches.
						SettingsManager.getInstance().setRateCount(getApplicationContext(), SettingsManager.getInstance().getRateCount(getApplicationContext())+1);
						AppInfoController.getInstance().refreshLaunchTimes();
						MobclickAgent.onEvent(getApplicationContext(), "sy_bz");
					}
				})
		.setNegativeButton("赞一下", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						try{
						SettingsManager.getInstance().setRateCount(getApplicationContext(), AppInfoController.getInstance().getLaunchTimes(getApplicationContext()) +1);
						AppInfoController.getInstance().refreshLaunchTimes();
						MobclickAgent.onEvent(getApplicationContext(), "sy_zyx");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("market://details?id=" + getPackageName());
						intent.setData(content_url);
						startActivity(intent);
						}catch(Exception e)
						{
							e.printStackTrace();
						}

					}
				}).setCancelable(false).create();
		builder.show();
	}







	/**
	 * SDK setup runs only when AdPolicy.shouldShowAd returns false. Inside the launch window the
	 * Gdt controller is initialized; otherwise the TT ad manager is.
	 */
	private void loadAds() {

		if (!AdPolicy.shouldShowAd(getApplicationContext())) {

			if (AppInfoController.getInstance().isInLaunchWindow()) {
				GdtController.getInstance().init(getApplicationContext());
			} else {
				TTAdManagerHolder.ensureInitialized(getApplicationContext(), false);
			}
		}
	}


	/**
	 * Must run after setLayout and before any method that touches a view field, since every field
	 * here is filled by findViewById on the homepage layout.
	 */
	private void initViews()
	{

		appNameText = (TextView)findViewById(R.id.tvAppName);
		appInfoText = (TextView)findViewById(R.id.tvAppInfo);

		trainIcon = (ImageView)findViewById(R.id.ivTrain);
		circleIcon = (ImageView) findViewById(R.id.ivCircle);
		discoverIcon = (ImageView) findViewById(R.id.ivDiscover);
		classicIcon = (ImageView)findViewById(R.id.ivClassic);
		newerIcon = (ImageView)findViewById(R.id.ivNewer);
		challengeIcon =(ImageView)findViewById(R.id.ivChallenge);
		mineIcon = (ImageView)findViewById(R.id.ivMine);
		bookStoreIcon = (ImageView)findViewById(R.id.ivBookStore);
		
		trainText = (TextView)findViewById(R.id.tvTrain);
		circleText = (TextView) findViewById(R.id.tvCircle);
		userAvatar = (CircleImageView)findViewById(R.id.ivUser);
		shareButton = (Button)findViewById(R.id.hp_btn_share);
		newMsgIcon = (ImageView)findViewById(R.id.ivNewMsg);
		cardTipIcon = (ImageView) findViewById(R.id.ivCardTip);
		bgImage  = (ImageView)findViewById(R.id.ivBg);
		rankAvatar = (CircleImageView)findViewById(R.id.ivRank);
		rankGameIcon = (ImageView)findViewById(R.id.ivRankGame);
		pkGameIcon = (ImageView)findViewById(R.id.ivPkGame);
		plusIcon  = (ImageView)findViewById(R.id.ivPlus);
		userAvatar.setBorderColor(getResources().getColor( R.color.white));
		userAvatar.setBorderWidth(5);

        todayQuotesIcon= (ImageView)findViewById(R.id.ivTodayQuotes);
	}

	private void refreshInfoText()
	{
		// The flag is set by the appNameText and appInfoText click handlers. This method only runs
		// from onCreate, so after visiting the intro the text disappears the next time the
		// activity is created.
		boolean isAppInfoHidden = SettingsManager.getInstance().hasEnterIntro(getApplicationContext());
		if (isAppInfoHidden)
		{
			appInfoText.setVisibility(View.GONE);
		}else{
			appInfoText.setVisibility(View.VISIBLE);
		}
		getResources().getDrawable(R.drawable.all_tran_selector);
	}

	/**
	 * Called from onCreate before setLayout and from onNewIntent, so it must not touch views. It
	 * only logs the notification type and uri, and any exception is printed rather than thrown.
	 */
	private void handleIntent() {
		try {
			Intent intent = getIntent();
			com.rensavan.schurter.util.AppUtils.logTagged(TAG, "handleIntent" + intent.getBooleanExtra("isNofity", false));
			if (intent.getBooleanExtra("isNofity", false)) {
				com.rensavan.schurter.util.AppUtils.logTagged(TAG, "handleIntent:type:" + intent.getIntExtra("type", 0) + "uri:" + intent.getStringExtra("uri"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showNewerHelperOnce() {
		// The flag is written before the delayed post, so the helper appears at most once even if
		// the activity is closed during the one-second wait. The Handler posts to the thread that
		// creates it, here the UI thread.
		if (!AppUtils.getInstance(getApplicationContext()).getBoolean("isShowNewerHelper")) {
			AppUtils.getInstance(getApplicationContext()).putBoolean2("isShowNewerHelper", true);
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Intent intent_1 = new Intent(HomepageActivity.this, NewerHelperActivity.class);
					startActivity(intent_1);
				}
			}, 1000);
		}
	}
	
	private void refreshCardTip() {
		// compute counts today's records for mode 1, the same modeId the train button passes.
		// onResult shows the tip at 32 or more. For example, 31 leaves it INVISIBLE, which keeps
		// its space in the layout, and 32 shows it.
		new TaskExecutor().executeInBackground(getApplicationContext(), new TaskExecutor.BackgroundTask() {
			@Override
			public Object compute() {
				int result = TrainDataController.getInstance().countModeAndNameAlt(getApplicationContext(), 1,DateUtil.today());
				com.rensavan.schurter.util.AppUtils.logTagged(TAG, "result:" + result);
				return result;
			}
			@Override
			public void onResult(Object result) {
				Integer retVal = (Integer)result;
				if (retVal >= 32) {
					cardTipIcon.setVisibility(View.VISIBLE);
				} else {
					cardTipIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	
	private void loadAvatar() {
		// Logged-out users get the bundled default picture with no network request. Logged-in
		// users get their stored icon URL loaded by Glide, with a gray placeholder shown
		// meanwhile.
		if (!UserController.getInstance().isLoggedIn(getApplicationContext())) {
			userAvatar.setImageResource(R.drawable.user0);
			return;
		}
		String url = UserController.getInstance().getQqIconUrl(getApplicationContext());

		Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.icon1_128_gray).into(userAvatar);
	}
	
	private void checkPermissionPrompt() {
		int rateCount = SettingsManager.getInstance().getRateCount(getApplicationContext());
		// Fires on 20, 30, 40 and so on. 10 fails the greater-than test and 25 fails the modulo
		// test.
		if (rateCount > 10 && (rateCount % 10 == 0) ) {
			TTAdManagerHolder.getAdManager().requestPermissionIfNecessary(this);
		}
		
	}

	private void updateNewsBadge() {
		// Both counters default to 0, so the badge shows only while the stored news count exceeds
		// the last seen one. For example, 5 against 3 shows it and 3 against 3 hides it.
		if (AppUtils.getInstance(getApplicationContext()).getInt("setting_news_count",0) > AppUtils.getInstance(getApplicationContext()).getInt("setting_news_count_old",0)) {
			newMsgIcon.setVisibility(View.VISIBLE);
		}else{
			newMsgIcon.setVisibility(View.GONE);
		}
	}

	private void placeholder() {

	}
	private void loadBackground() {
		try {
			// An empty setting hides the image. If the cached file is missing, the view keeps
			// whatever visibility it already had. Glide scales the file to the screen size with
			// center crop.
			String image = SettingsManager.getInstance().getHomebg(getApplicationContext());
			if (TextUtils.isEmpty(image)) {
				bgImage.setVisibility(View.INVISIBLE);
				return;
			}
			File file = ImageCache.getInstance(getApplicationContext()).getCacheFile(image);
			if (file.exists()) {
				bgImage.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext()).load(file).override(BrowserUtils.getScreenWidth(getApplicationContext()),BrowserUtils.getScreenHeight(getApplicationContext())).centerCrop().into(bgImage);

			}
		} catch (OutOfMemoryError oome) {
			// Clearing the setting after running out of memory makes the next call hide the
			// background instead of decoding the same large file again.
			SettingsManager.getInstance().setHomebg(getApplicationContext(), "");
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void bindClickListeners() {

		// Registration happens here and is paired with removeListener in onDestroy, so events stop
		// once the activity is destroyed.
		EventBus.getInstance().addListener(this);
		trainIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Training only starts when the app signature matches the expected one
				if(!SignatureUtil.getSignatureToken(getApplicationContext()).equals("7763a9e2a6ac879786d0eb864e90171e")){
					MobclickAgent.onEvent(getApplicationContext(), "daoban");
					return ;
				}
				// The rating dialog is checked again on this tap, not only at startup, before the
				// training screen opens on top.
				showRateDialog();
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, ClassicTrainActivity.class);
				i.putExtra("modeId", 1);
				startActivity(i);
			}
			
		});
		circleIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(HomepageActivity.this, TangshiActivity.class);
				startActivity(i);
			}
		});
		
		discoverIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, CustomActivity.class);
				startActivity(i);
			}
			
		});
		
		bookStoreIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(HomepageActivity.this, HearingTrainActivity.class);
				startActivity(i);
			}
			
		});
		classicIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, ClassicModeActivity.class);
				startActivity(i);
				
			}
			
		});
		
		newerIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, NewerModeActivity.class);
				startActivity(i);
			}
			
		});
		
		challengeIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, ChallengeModeActivity.class);
				startActivity(i);
			}
			
		});

		mineIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(HomepageActivity.this, CrazyModeActivity.class);
				startActivity(i);
			}
			
		});
		userAvatar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, MineActivity.class);
				startActivity(i);
			}
			
		});

		shareButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(HomepageActivity.this, "share");
				ShareHelper.getInstance().shareWeb(HomepageActivity.this, "免费的注意力训练", "航天员都在用的训练方法，每天只要10分钟，效果很好...","https://share.example/s/app");
			}

		});

		appNameText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Records that the intro was opened; refreshInfoText reads this on the next
				// onCreate to hide appInfoText.
				SettingsManager.getInstance().setHasEnterIntro(getApplicationContext(), true);
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, IntroActivity.class);
				startActivity(i);
			}

		});

		appInfoText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SettingsManager.getInstance().setHasEnterIntro(getApplicationContext(), true);
				Intent i = new Intent();
				i.setClass(HomepageActivity.this, IntroActivity.class);
				startActivity(i);
			}

		});

		rankAvatar.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i_game = new Intent(HomepageActivity.this, RankActivity.class);
				startActivity(i_game);
			}

		});

		rankGameIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// GameActivity starts only when requireLogin returns true; otherwise nothing else
				// happens in this handler.
				if(UserController.getInstance().requireLogin(HomepageActivity.this)) {
					Intent i_game = new Intent(HomepageActivity.this, GameActivity.class);
					startActivity(i_game);
				}
			}

		});

		pkGameIcon .setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(UserController.getInstance().requireLogin(HomepageActivity.this)) {
					Intent i_game = new Intent(HomepageActivity.this, PkGameActivity.class);
					startActivity(i_game);
				}
			}

		});

		todayQuotesIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Without a connection the user sees a toast and the quotes screen is not opened.
				if (!NetworkUtils.isConnected()) {
					ToastUtils.make().show("网络连接失败，请重试～～");
					return;
				}
				Intent i_quotes = new Intent(HomepageActivity.this, TodayQuotesActivity.class);
				startActivity(i_quotes);
			}

		});

		plusIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				BrowserUtils.openUrl(HomepageActivity.this, "http://app.example/app/schurter_plus.html");
				MobclickAgent.onEvent(getApplicationContext(), "schurter_plus");
			}

		});
	}
	

	
	
	/**
	 * finish alone would leave the process alive; System.exit(0) ends the whole process, including
	 * any other activities still in the stack.
	 */
	private void exitApp()
	{
		this.finish();
		System.exit(0);	
	}
	/**
	 * Left empty so the default finish does not run; the back key is handled in onKeyDown instead.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void showPlusPromo() {

		// During the launch window the Plus icon is hidden and no dialog is shown.
		if (AppInfoController.getInstance().isInLaunchWindow()) {
			plusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		plusIcon.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(this, "schurter_plus");
		final SPUtils sPref = SPUtils.getInstance("SchurterPrefsFile");
		// The stored flag is set by both dialog buttons, so the intro dialog appears only until
		// the user answers it once.
		boolean isShowed = sPref.getBoolean("schurter_plus_tip");//第一次进入的检查
		if (!isShowed) {
			final CommonDialog dialog = new CommonDialog(HomepageActivity.this, "注意力训练Plus", "1、专为小朋友研发；\n\n2、AI智能生成训练任务，量身定制；\n\n3、无广告，小朋友训练无干扰；\n", "放弃", "了解");
			dialog.setCallback(new DialogCallback() {
				@Override
				public void onConfirm(Object o) {
					sPref.put("schurter_plus_tip", true);
					BrowserUtils.openUrl(HomepageActivity.this, "http://app.example/app/schurter_plus.html");
					MobclickAgent.onEvent(HomepageActivity.this, "schurter_plus_show");
				}

				@Override
				public void onCancel() {
					sPref.put("schurter_plus_tip", true);
					dialog.dismiss();
					MobclickAgent.onEvent(HomepageActivity.this, "schurter_plus_dismiss");
				}
			});
			dialog.show();
		}
	}
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the process through exitApp and the menu key opens the about page. false is
		// returned for every key, including these two.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{

			exitApp();
		}
		
		if((KeyEvent.KEYCODE_MENU == keyCode))
		{
			Intent intent_about=new Intent();
			intent_about.setClass(HomepageActivity.this, AboutUsActivity.class);
			startActivity(intent_about);

		}
		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so that share flows started by shareWeb can
		// complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// Order matters: setLayout must precede initViews, and initViews must precede
		// bindClickListeners and every later call that reads a view field.
		handleIntent();
		setLayout(R.layout.homepage);
		ImmersionBar.with(this).statusBarColor(R.color.light_blue).fitsSystemWindows(true).init();
		initViews();
		bindClickListeners();
		loadBackground();
		AppHelper.getInstance(getApplicationContext()).checkAppUpdate(this,true, true);
		showRateDialog();
		refreshInfoText();
		loadAvatar();
		showNewerHelperOnce();
		AppHelper.getInstance(getApplicationContext());
		AppHelper.checkRootAndWarn(this);
		SettingController.getInstance().syncSettings(getApplicationContext());
		placeholder();
		showPlusPromo();
		checkPermissionPrompt();
		loadAds();


	}


	@Override
	protected void onDestroy() {
		// Unregistering first stops EventBus from calling loadAvatar or loadBackground on views of
		// a destroyed activity.
		EventBus.getInstance().removeListener(this);
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent inside handleIntent return the new intent instead of the one
		// the activity was first started with.
		setIntent(intent);
		handleIntent();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, so counts changed by training or reading news are
		// reflected without recreating the activity.
		refreshCardTip();
		updateNewsBadge();
	}


	@Override
	public void excuteExtendOperation(int event, Object data) {
		// Events 100 and 101 reload the avatar and event 2 reloads the background; any other event
		// is ignored.
		switch (event) {
		case 100:
		case 101:
			loadAvatar();
			break;
		case 2:
			loadBackground();
			break;
		default:
			break;
		}

	}

}
