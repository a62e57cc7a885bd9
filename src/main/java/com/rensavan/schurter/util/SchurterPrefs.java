/*
 * Gives lazily created singleton access to a named SPUtils preference file and defines the key
 * names stored in it. The holder class builds the instance on the first getInstance call, and JVM
 * class initialization ensures only one instance is created.
 */
package com.rensavan.schurter.util;

import com.blankj.utilcode.util.SPUtils;

public class SchurterPrefs {

    public final static String PREFS_NAME = "SchurterPrefsFile";

    private static final String KEY_PREFIX = "sp_";

    public final static String KEY_LAUNCH_TIME = "launchTime";
    public final static String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";


    public static final String KEY_REWARD_VIDEO_TIMES = "reward_video_times";     //观看激励视频次数
    public static final String KEY_LAST_TT_SPLASH_SHOW_TIME = "last_tt_splash_showtime";     //头条上一次展示开屏的时间
    public static final String KEY_AD_ASSIGN_COUNT = "ad_assign_count";

    //指法记录
    public static final String KEY_FINGER_SPEED_RECORD_PREFIX = "finger_speed_record_2_";


    public static SchurterPrefs getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SchurterPrefs() {
    }

    /**
     * Each call looks the file up again through SPUtils by PREFS_NAME instead of keeping a
     * reference.
     */
    public SPUtils getPrefs() {
        SPUtils prefs = SPUtils.getInstance(PREFS_NAME);
        return prefs;
    }

    private static class SingletonHolder {
        private static final SchurterPrefs INSTANCE = new SchurterPrefs();
    }

}
