/*
 * Settings screen that shows twelve rows in a ListView: on/off toggles, cycling choices and
 * one-tap actions. Every change is written straight to storage through AppHelper, SettingsManager
 * or SPUtils. onCreate loads the stored flags into fields, then initSettingItems builds the rows
 * in a fixed order. The click listener's switch and the reminder callbacks (row 4) rely on those
 * positions, so reordering rows means changing their indices too. Each handler updates its field,
 * persists it, edits the matching SettingListItem and calls notifyDataSetChanged. The
 * home-background row opens a photo picker whose result returns through onActivityResult, and the
 * activity registers with EventBus when the listener is set and unregisters in onDestroy.
 */
package com.rensavan.schurter.activitys;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.SettingListAdapter2;
import com.rensavan.schurter.model.SettingListItem;
import com.rensavan.schurter.receiver.AlarmReceiver;
import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AlarmScheduler;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ImagePicker;
import com.rensavan.schurter.util.SettingsManager;
import com.rensavan.schurter.util.ThemeConfig;
import com.rensavan.schurter.widget.PhotoPickerDialog;
import com.rensavan.schurter.widget.RemindTimeDialog2;
import com.umeng.analytics.MobclickAgent;

import callback.DialogCallback;
import callback.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
*通用设置
*/
public class CommonSettingActivity extends BaseActivity implements EventBus.ExtendOperationListener {
	
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; scheduleReminder uses it as the
	 * repeat interval of the daily alarm.
	 */
	public static final long DAY = 24L * 60 * 60 * 1000;
	private ListView settingListView;
	/**
	 * Row models in display order; a row's index here equals its ListView position, which is how
	 * the click handler and the reminder callbacks find the row to update.
	 */
	private ArrayList<SettingListItem> settingItems;
	private SettingListAdapter2 adapter;
	/**
	 * These field defaults are all overwritten in onCreate from stored values before any row is
	 * built.
	 */
	private boolean vibrateEnabled = true;//是否震动
	private boolean fullScreenEnabled = false;//是否全屏
	private boolean landscapeEnabled = false;//是否横屏
	private boolean savedFlag = false;//是否保存
	private boolean remindEnabled = false;//是否提醒
	private boolean reviveEnabled = false;//复活
	private boolean showCountdownEnabled = true;//显示倒计时
	/**
	 * Stored sound type code, not a row position; cycleSoundEffect updates it and the worker
	 * thread there reads it to configure SoundManager.
	 */
	private int soundIndex = 0;//音效
	private AppHelper prefs;
	private MediaPlayer mediaPlayer;
	private PhotoPickerDialog homeBackgroundDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_common_setting);
		prefs = new AppHelper(this);
		// isSquare backs the full-screen row and defaults to true when nothing is stored; isRemind
		// also defaults to true here, unlike the field's false default.
		vibrateEnabled = prefs.getBoolean2("isVibrate", true);
		fullScreenEnabled = prefs.getBoolean2("isSquare", true);
		remindEnabled = prefs.getBoolean2("isRemind", true);
	
		landscapeEnabled = SettingsManager.getInstance().isLandScape(getApplicationContext());
		soundIndex = SettingsManager.getInstance().getSoundType(getApplicationContext());
		savedFlag = SettingsManager.getInstance().getSavedFlag(getApplicationContext());
		showCountdownEnabled = SettingsManager.getInstance().isShowTime(getApplicationContext());
		reviveEnabled = SettingsManager.getInstance().isRevival(getApplicationContext());
		// initListView must run first because initSettingItems attaches the adapter to
		// settingListView, which initListView looks up.
		initListView();
		initSettingItems();
	}
	/*
	 * Get background color for setting item
	 */
	private int getBackgroundColor() {
		int colorIndex = SettingsManager.getInstance().getColorType(getApplicationContext());
		// A stored index at or beyond the length of the theme table falls back to the first theme
		// color instead of indexing past the array.
		if (colorIndex < ThemeConfig.themeResIds.length) {
			return ThemeConfig.themeResIds[colorIndex];
		}
		return ThemeConfig.themeResIds[0];
	}
	
	private void initListView() {
		settingListView = (ListView) findViewById(R.id.lv_au_setting);
		setTitle2("通用");
	}

	private void initSettingItems() {
		settingItems = new ArrayList<SettingListItem>();

		// Each toggle row starts with the icon for one state and swaps it when the flag says
		// otherwise; the icon is the only visible sign of the setting's value.
		SettingListItem vibSettingItem = new SettingListItem("振动", R.drawable.switch_on);
		if (vibrateEnabled == false) {
			vibSettingItem.setIconId(R.drawable.switch_off);
		}
		settingItems.add(vibSettingItem);
		
		SettingListItem showingSettingItem1 = new SettingListItem("音效："+getSoundEffectName(), R.drawable.arrow_right);
		settingItems.add(showingSettingItem1);
		
		// The full-screen row's icon runs opposite to fullScreenEnabled: a stored isSquare of
		// false shows switch_on, and the click handler at position 2 keeps the same mapping.
		SettingListItem showingSettingItem2 = new SettingListItem("全屏模式", R.drawable.switch_off);
		if (fullScreenEnabled == false) {
			showingSettingItem2.setIconId(R.drawable.switch_on);
		}
		settingItems.add(showingSettingItem2);
		
		SettingListItem savingSettingItem = new SettingListItem("横屏模式", R.drawable.switch_off);
		if (landscapeEnabled) {
			savingSettingItem.setIconId(R.drawable.switch_on);
		}
		settingItems.add(savingSettingItem);
		
		SettingListItem remingSettingItem = new SettingListItem("定时训练提醒  "+getRemindTimeText(), R.drawable.switch_off);
		if (remindEnabled) {
			remingSettingItem.setIconId(R.drawable.switch_on);
		}
		settingItems.add(remingSettingItem);
		
		SettingListItem countdownSettingItem = new SettingListItem("显示训练倒计时", R.drawable.switch_off);
		if (showCountdownEnabled) {
			countdownSettingItem.setIconId(R.drawable.switch_on);
		}
		settingItems.add(countdownSettingItem);
		
		SettingListItem bgColorSettingItem = new SettingListItem("训练背景色", R.drawable.arrow_right);
		// Stores the current theme color on the row and marks it as a color row for
		// SettingListAdapter2 instead of a switch row.
		bgColorSettingItem.colorId = getBackgroundColor();
		bgColorSettingItem.isColorType = true;
		settingItems.add(bgColorSettingItem);

		
		// Font scale lives in the SchurterPrefsFile SPUtils store, not in AppHelper, with 1f as
		// the default; updateFontSize reads and writes the same key.
		SettingListItem fontSettingItem = new SettingListItem("训练字体："+getFontSizeName(SPUtils.getInstance("SchurterPrefsFile").getFloat("font_size_scale",1f)), R.drawable.arrow_right);
		settingItems.add(fontSettingItem);
		
		SettingListItem reviveSettingItem = new SettingListItem("复活", R.drawable.switch_off);
		if (reviveEnabled) {
			reviveSettingItem.setIconId(R.drawable.switch_on);
		}
		settingItems.add(reviveSettingItem);
		
		SettingListItem homeBackgroundSettingItem = new SettingListItem("设置首页背景", R.drawable.arrow_right);
		settingItems.add(homeBackgroundSettingItem);
		
		SettingListItem clearImageCacheSettingItem = new SettingListItem("清除图片缓存", R.drawable.arrow_right);
		settingItems.add(clearImageCacheSettingItem);
		
		SettingListItem voiceSettingItem = new SettingListItem("语音播报设置", R.drawable.arrow_right);
		settingItems.add(voiceSettingItem);
		
		adapter = new SettingListAdapter2(this, settingItems);
		settingListView.setAdapter(adapter);
		
		// Height is set only after the adapter is attached, since setListViewHeightBasedOnChildren
		// returns early when the list has no adapter.
		setListViewHeightBasedOnChildren(settingListView);
		setItemClickListener();
	}

	/**
	 * Advances the stored theme index by one and wraps to 0 after the last entry; with four colors
	 * the order is 0→1→2→3→0. The new index is saved before the row's color is updated.
	 */
	private void cycleBackgroundColor(int index) {
		SettingsManager settings = SettingsManager.getInstance();
		int colorIndex = settings.getColorType(getApplicationContext());
		
		if (colorIndex < ThemeConfig.themeResIds.length - 1) {
			colorIndex++;
		} else {
			colorIndex = 0;
		}
		
		settings.setColorType(getApplicationContext(), colorIndex);
		
		SettingListItem item = settingItems.get(index);
		item.colorId = ThemeConfig.themeResIds[colorIndex];
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Cycles the stored scale 0.5→0.75→1.0→1.25→1.5→0.5; any other stored value is written back
	 * unchanged. Exact float comparison works because all five values are exact binary fractions.
	 */
	private void updateFontSize(int index) {
		SPUtils prefs = SPUtils.getInstance("SchurterPrefsFile");
		float currentScale = prefs.getFloat("font_size_scale", 1.0f);
		
		float newScale = 1.0f;
		if (currentScale == 0.5f) {
			newScale = 0.75f;
		} else if (currentScale == 0.75f) {
			newScale = 1.0f;
		} else if (currentScale == 1.0f) {
			newScale = 1.25f;
		} else if (currentScale == 1.25f) {
			newScale = 1.5f;
		} else if (currentScale == 1.5f) {
			newScale = 0.5f;
		} else {
			newScale = currentScale;
		}
		
		SPUtils.getInstance("SchurterPrefsFile").put("font_size_scale", newScale);
		
		SettingListItem item = settingItems.get(index);
		item.setTitle("训练字体："+getFontSizeName(newScale));
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * Maps the five known scales to labels; any other value also yields 默认大小.
	 */
	private String getFontSizeName(float scale) {
		if (scale == 0.5f) return "超小";
		if (scale == 0.75f) return "小";
		if (scale == 1.0f) return "默认大小";
		if (scale == 1.25f) return "大";
		if (scale == 1.5f) return "超大";
		return "默认大小";
	}
	
	/**
	 * Steps the stored sound type 0→1→3→4→5→6→2→0, previewing the newly chosen sound on each step
	 * except 6→2, which plays nothing; a value outside 0–6 is kept and nothing plays.
	 */
	private void cycleSoundEffect(int index) {
		int newSoundIndex = SettingsManager.getInstance().getSoundType(getApplicationContext());
		if (newSoundIndex == 0) {
			newSoundIndex = 1;
			playSoundEffect(R.raw.sound_p_d);
		} else if (newSoundIndex == 1) {
			newSoundIndex = 3;
			playSoundEffect(R.raw.bubble);
		} else if (newSoundIndex == 2) {
			newSoundIndex = 0;
			playSoundEffect(R.raw.tick);
		} else if (newSoundIndex == 3) {
			newSoundIndex = 4;
			playSoundEffect(R.raw.drop_of_water);
		} else if (newSoundIndex == 4) {
			newSoundIndex = 5;
			playSoundEffect(R.raw.carton_tick);
		} else if (newSoundIndex == 5) {
			newSoundIndex = 6;
			playSoundEffect(R.raw.wooden_fish);
		} else if (newSoundIndex == 6) {
			newSoundIndex = 2;
		}
		
		soundIndex = newSoundIndex;
		// The new type is persisted before the title is rebuilt, because getSoundEffectName reads
		// the type back from SettingsManager rather than from soundIndex.
		SettingsManager.getInstance().setSoundType(getApplicationContext(),  newSoundIndex);
		
		SettingListItem item = settingItems.get(index);
		item.setTitle("音效："+getSoundEffectName());
		
		adapter.notifyDataSetChanged();
		
		// SoundManager is reconfigured off the UI thread; the thread reads the soundIndex field at
		// the moment it runs.
		new Thread(new Runnable() {
			public void run() {
				SoundManager.getInstance(getApplicationContext()).setSoundType(soundIndex);
			}
		}).start();
	}
	private String getSoundEffectName() {
		// Labels come from SoundManager's type constants; a stored type matching none of them
		// gives an empty label, so the row title is just 音效：.
		switch (SettingsManager.getInstance().getSoundType(getApplicationContext())) {
		case SoundManager.TYPE_DEFAULT:return "默认";
		case SoundManager.TYPE_ALPHABET:return "琴声";
		case SoundManager.TYPE_MUTE:return "关";
		case SoundManager.TYPE_BUBBLE:return "气泡";
		case SoundManager.TYPE_WATER:return "水滴";
		case SoundManager.TYPE_CARTON:return "卡通";
		case SoundManager.TYPE_WOODEN:return "木鱼";
		default:return "";
		}
	}

	/**
	 * 刷新推荐开关图标
	 */
	private void updateRecommendIcon(int index) {
		// Sets the switch icon of the row at index from the isRecommend flag, which counts as true
		// when unset, then refreshes the list.
		if (AppHelper.getInstance(getApplicationContext()).getBoolean2("isRecommend", true)) {
			settingItems.get(index).setIconId(R.drawable.switch_on);
		} else {
			settingItems.get(index).setIconId(R.drawable.switch_off);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppHelper.debugLog("onActivityResult"+resultCode+"+"+requestCode);
		// Request code 100 carries a picked image in data; code 1 only closes the picker dialog
		// and dispatches event 2 at once.
		if (requestCode == 100) {
			if (data != null) {
				//关闭相册选择器
				if(homeBackgroundDialog !=null && homeBackgroundDialog.isShowing()){
					homeBackgroundDialog.dismiss();
				}
				// ImagePicker decodes the result and reports either a Bitmap or an error; a null
				// bitmap without an error leaves everything unchanged.
				ImagePicker.onActivityResult(this, requestCode, resultCode, data, new ImagePicker.ImagePickerCallback() {
					@Override
					public void onImagePicked(Bitmap bitmap, Uri uri) {
						if (bitmap != null) {
							// The current millisecond time makes each saved file name distinct per
							// pick; only this file name, not the returned filePath, is stored
							// through setHomebg.
							final String fileName = "homebg" + System.currentTimeMillis() + ".jpg";
							BitmapUtil.saveBitmapToFileAsync(CommonSettingActivity.this, bitmap, fileName, new SaveCallback() {
								@Override
								public void onSaved(boolean success, String filePath) {
									if (success) {
										SettingsManager.getInstance().setHomebg(getApplicationContext(), fileName); // 保存文件名
										AppUtils.showToastMessage(getApplicationContext(), "设置成功");
									} else {
										AppUtils.showToastMessage(getApplicationContext(), "获取图片失败");
									}
								}
							});
						}
					}
					
					@Override
					public void onError(String error) {
						AppUtils.showToastMessage(getApplicationContext(), "获取图片失败");
					}
				});
				// Event 2 is posted 3000 ms later on this Handler's thread whether or not the
				// asynchronous save has finished by then.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						EventBus.getInstance().dispatch(2, null);
					}
				}, 3000);
			} else {
				// Without a data intent no image came back, so only an error toast is shown and no
				// event is dispatched.
				AppUtils.showToastMessage(getApplicationContext(), "获取图片失败～");
				return;
			}
		} else if (requestCode == 1) {
			//关闭相册选择器
			if(homeBackgroundDialog !=null && homeBackgroundDialog.isShowing()){
				homeBackgroundDialog.dismiss();
			}
			//显示
			EventBus.getInstance().dispatch(2, null);
		}
	}
	
	private void setItemClickListener() {
		// subscribe event
		EventBus.getInstance().addListener(this);
		// Case positions must follow the row order built in initSettingItems; inserting a row in
		// the middle shifts every case after it.
		settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0://振动
					// Toggle cases share one pattern: flip the field, persist it, then swap the
					// row icon and refresh the adapter.
					vibrateEnabled = !vibrateEnabled;
					prefs.saveBoolean("isVibrate", vibrateEnabled);

					if (vibrateEnabled) {
						settingItems.get(position).setIconId(R.drawable.switch_on);
					} else {
						settingItems.get(position).setIconId(R.drawable.switch_off);

					}
					adapter.notifyDataSetChanged();
					break;
				case 1://音效
					cycleSoundEffect(position);
					MobclickAgent.onEvent(getApplicationContext(), "szyx");
					break;
				case 2://全屏
					fullScreenEnabled = !fullScreenEnabled;
					prefs.saveBoolean("isSquare", fullScreenEnabled);
					// Mirrors the inverted mapping in initSettingItems: turning isSquare to false
					// shows switch_on and logs sz_zfg.
					if (!fullScreenEnabled) {
						settingItems.get(position).setIconId(R.drawable.switch_on);
						MobclickAgent.onEvent(getApplicationContext(), "sz_zfg");
					} else {
						settingItems.get(position).setIconId(R.drawable.switch_off);

					}
					adapter.notifyDataSetChanged();
					break;
				case 3://横屏
					landscapeEnabled = !landscapeEnabled;
					SettingsManager.getInstance().setLandScape(getApplicationContext(), landscapeEnabled);
					if (landscapeEnabled) {
						settingItems.get(position).setIconId(R.drawable.switch_on);
						MobclickAgent.onEvent(getApplicationContext(), "sz_hp");
					} else {
						settingItems.get(position).setIconId(R.drawable.switch_off);
					}
					adapter.notifyDataSetChanged();
					break;
				case 4://提醒
					// The reminder row is not flipped here; its state changes only through the
					// dialog's confirm or cancel callbacks.
					showRemindTimeDialog();
					break;
				case 5://显示训练倒计时
					showCountdownEnabled = !showCountdownEnabled;
					SettingsManager.getInstance().setShowTime(getApplicationContext(), showCountdownEnabled);
					if (showCountdownEnabled) {
						settingItems.get(position).setIconId(R.drawable.switch_on);
					} else {
						settingItems.get(position).setIconId(R.drawable.switch_off);
					}
					adapter.notifyDataSetChanged();
					break;
				case 6://背景色
					cycleBackgroundColor(position);
					MobclickAgent.onEvent(getApplicationContext(), "szbj");
					break;
				case 7://字体
					updateFontSize(position);
					break;
				case 8://复活
					reviveEnabled = !reviveEnabled;
					SettingsManager.getInstance().setRevival(getApplicationContext(), reviveEnabled);
					if (reviveEnabled) {
						settingItems.get(position).setIconId(R.drawable.switch_on);
						MobclickAgent.onEvent(getApplicationContext(), "sz_fhms");
					} else {
						settingItems.get(position).setIconId(R.drawable.switch_off);
					}
					adapter.notifyDataSetChanged();
					break;
				case 9://首页背景
					// A new dialog is created on each tap and kept in the field so
					// onActivityResult can dismiss it when the picker returns.
					homeBackgroundDialog = new PhotoPickerDialog(CommonSettingActivity.this);
					homeBackgroundDialog.show();
					
					break;
				case 10://清除图片缓存
					// The cache is cleared on a worker thread while the success toast shows
					// immediately, before clearing completes; the current home background name is
					// passed so clearExcept keeps that file.
					new Thread() {
						public void run() {
							super.run();
							ImageCache.getInstance(getApplicationContext()).clearExcept(SettingsManager.getInstance().getHomebg(getApplicationContext()));
						}
					}.start();
					AppHelper.showLongToast(getApplicationContext(), "清除成功");
					break;
				case 11://语音播报设置
					Intent intent = new Intent();
		            // Opens the system text-to-speech settings through its action string;
		            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		            intent.setAction("com.android.settings.TTS_SETTINGS");
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 设置历史记录弹窗
	 */
	private void showClearHistoryDialog() {
		// The positive 留着啦 button does nothing; the negative 清掉吧 button resets the counts,
		// durations and records to zero and the last challenge number to 25.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle("提示").setMessage("亲，确定清除历史数据么？")
				.setPositiveButton("留着啦", new DialogInterface.OnClickListener() {// 添加确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件

					}
				}).setNegativeButton("清掉吧", new DialogInterface.OnClickListener() {// 添加返回按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {// 响应事件

						prefs.saveInt("historyTrainTimes", 0);// 历史训练次数初始化
						prefs.saveFloat("historyTrainTotalTime", 0);// 历史训练时长初始化
						prefs.saveInt("children_historyTrainTimes", 0);// 儿童历史训练次数初始化
						prefs.saveFloat("children_historyTrainTotalTime", 0);// 儿童历史训练时长初始化
						prefs.saveFloat("children_record", 0);// 儿童历史训练记录初始化
						prefs.saveFloat("record", 0);// 历史训练记录初始化
						prefs.saveFloat("lastChallengeNum", 25);// 上次挑战数初始化
						Toast.makeText(CommonSettingActivity.this, "清除成功", Toast.LENGTH_LONG).show();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * 设置提醒时间事件
	 */
	private void showRemindTimeDialog() {
		RemindTimeDialog2 dlg = new RemindTimeDialog2(this);
		dlg.setCallback(new DialogCallback() {
			
			@Override
			public void onConfirm(Object data) {
				// data arrives as an int array of hour then minute; the same pair goes to
				// AlarmScheduler and is stored under remindHour and remindMinute, which
				// getRemindTimeText reads back.
				int[] remindTime = (int[]) data;
				AlarmScheduler.getInstance().scheduleDailyReminder(CommonSettingActivity.this, remindTime);
				prefs.saveInt("remindHour", remindTime[0]);
				prefs.saveInt("remindMinute", remindTime[1]);
				
				remindEnabled = true;
				prefs.saveBoolean("isRemind", remindEnabled);
				// Row 4 is addressed by fixed index, so it must stay the reminder row; the title
				// is rebuilt after saving so it shows the new time.
				settingItems.get(4).setTitle("定时训练提醒  " + CommonSettingActivity.this.getRemindTimeText());
				settingItems.get(4).setIconId(R.drawable.switch_on);
				settingItems.get(4).setNew(false);
				//刷新列表
				adapter.notifyDataSetChanged();
				MobclickAgent.onEvent(getApplicationContext(), "szdstx");
			}
			
			@Override
			public void onCancel() {
				// 设置成不提醒
				remindEnabled = false;
				// Cancelling the dialog turns the reminder off entirely: the flag is saved as
				// false, the icon switched off and the scheduled alarm cancelled.
				prefs.saveBoolean("isRemind", remindEnabled);
				settingItems.get(4).setIconId(R.drawable.switch_off);
				adapter.notifyDataSetChanged();
				
				// 取消提醒
				AlarmScheduler.getInstance().cancelReminder(CommonSettingActivity.this);
			}
		});

		dlg.show();
	}

	/*
	 * Get reminder time string
	 */
	private String getRemindTimeText() {
		// Defaults to 20:00 when nothing is stored. Each part is zero-padded below 10, so hour 8
		// and minute 5 give 08:05.
		int hour = AppHelper.getInstance(getApplicationContext()).getInt2("remindHour", 20);
		int minute = AppHelper.getInstance(getApplicationContext()).getInt2("remindMinute", 0);
		
		String whour = "";
		if (hour < 10) {
			whour = "0";
		}
		whour += hour;
		
		if (minute < 10) {
			whour += ":0";
		} else {
			whour += ":";
		}
		whour += minute;
		return whour;
	}
	
	/*
	 * Schedule reminder
	 */
	private void scheduleReminder(int[] reminderDefaultTime) {
		AppHelper.debugLog("remider:" + reminderDefaultTime[0] + ":" + reminderDefaultTime[1]);
		int hour = reminderDefaultTime[0];
		int minute = reminderDefaultTime[1];
		
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		// The alarm uses the elapsed-realtime clock, so the wall-clock delay until the chosen time
		// is added to the current elapsedRealtime value.
		long firstTime = SystemClock.elapsedRealtime();
		long systemTime = System.currentTimeMillis();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The zone is switched to GMT+8 before hour and minute are set, so the chosen time is
		// taken as a time in that zone.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.SECOND, 0);calendar.set(Calendar.MILLISECOND, 0);
		AppHelper.debugLog("remider calendar:" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
		long selectTime = calendar.getTimeInMillis();
		
		
		// A time already passed today moves to tomorrow: at 21:00 with a 20:00 target, the target
		// gains one day and diff becomes 23 hours.
		if (systemTime > selectTime) {
			Toast.makeText(getApplicationContext(), "设置的时间小于当前时间" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE), Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = calendar.getTimeInMillis();
		}
		
		long diff = selectTime - systemTime;

		firstTime += diff;

		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first alarm fires at firstTime, wakes the device and then repeats every DAY.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, DAY, sender);
	}

	
	/**
	 * 取消提醒
	 */
	private void cancelReminder() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		// The same AlarmReceiver intent and request code 0 as in scheduleReminder produce a
		// matching PendingIntent, which is what lets cancel find that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * 设置listview高度适应
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Measures each row with an unspecified spec, sums the heights and adds one divider per
		// gap; 12 rows of 50 px with 1 px dividers give 600 + 11 = 611.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void excuteExtendOperation(int eventType, Object data) {
		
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
		// unregister event
		EventBus.getInstance().removeListener(this);
		// Unregistering above pairs with addListener in setItemClickListener so the bus stops
		// holding this activity.
		super.onDestroy();

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	/*
	 * Play sound effect
	 */
	private void playSoundEffect(int id) {
		// Previews a raw sound resource through the shared SoundManager; pauseAndPlay receives the
		// resource id, not a sound type code.
		SoundManager.getInstance(getApplicationContext()).pauseAndPlay(id);
	}
}
