package com.rensavan.schurter.activitys;

import android.app.Activity;

/**
 * 屏幕录制界面
 */
public class ScreenRecordActivity extends Activity {
}
