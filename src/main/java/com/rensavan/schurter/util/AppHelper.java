/*
 * Collects static app helpers and one instance-backed preference store. Static methods show
 * toasts, convert between dp and px, size list views and apply theme colours, read package version
 * data and the manifest channel, and answer update questions from cached server JSON held by
 * SettingsManager. The instance, obtained through getInstance, reads and writes typed values in
 * one private SharedPreferences file and drives the update check and confirm dialog. Remaining
 * helpers copy raw resources to external storage, test fixed time windows, warn on rooted devices
 * and open a share chooser.
 */
package com.rensavan.schurter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.SettingController;
import com.rensavan.schurter.widget.CommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.util.AppUtils;
import com.garmetra.basebusiness.widget.update.AppUpdateInfo;
import com.garmetra.basebusiness.widget.update.UpdateDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

import callback.DialogCallback;

public class AppHelper {

	public static final String appKeyPrimary = "YOUR_APP_KEY_PRIMARY";
	public static final String appKeySecondary = "YOUR_APP_KEY_SECONDARY";
	private final String prefsName = "SchurterPrefsFile";
	public static int sessionCounter = 0;

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static AppHelper instance;
	private SharedPreferences prefs;
    private Context appContext;

    public AppHelper(Context context) {
        this.appContext = context;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call is kept for the life of the process and later arguments are
     * ignored, so an activity passed first stays referenced.
     */
    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }

        return instance;
    }

    //获取当前渠道号
    public static String getUmengChannel(Context context) {
        // Reads the UMENG_CHANNEL meta-data entry from the manifest. A string value is returned as
        // is; any other type, such as a number, is returned through toString. When the metadata or
        // the entry is missing, or the package lookup fails, the key name itself is returned
        // instead of null.
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                BaseBundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Object channelStr = bundle.get("UMENG_CHANNEL");

                    if (channelStr instanceof String) {
                        return (String) channelStr;
                    }

                    if (channelStr != null) {
                        return channelStr.toString();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "UMENG_CHANNEL";
    }



	public static void showShortToastRes(Context context, int resId) {
		String prompt = context.getResources().getString(resId);
		Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
	}

    public static void showShortToast(Context context, String prompt) {
        Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
    }

	public static void showLongToastRes(Context context, int resId) {
		String prompt = context.getResources().getString(resId);
		Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
	}

    public static void showLongToast(Context context, String prompt) {
        Toast.makeText(context, prompt, Toast.LENGTH_LONG).show();
    }

	/**
	 * Sets the list's height to the sum of every row's measured height plus the dividers between
	 * rows. Each row is built fresh from the adapter and measured without constraints through
	 * measure(0, 0). Example: three 100 px rows with 2 px dividers give 300 + 2 * 2 = 304 px.
	 */
	public static void fitListViewHeight(ListView listViewToFit) {

		Adapter listAdapter = listViewToFit.getAdapter();
		// A list without an adapter keeps its current height.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listViewToFit);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listViewToFit.getLayoutParams();
		params.height = totalHeight
				+ (listViewToFit.getDividerHeight() * (listAdapter.getCount() - 1));
		listViewToFit.setLayoutParams(params);
	}

	public static void applyThemeBackground(Context context, View view) {
		int index = SettingsManager.getInstance()
				.getColorType(context.getApplicationContext());
		// The colour index stored in settings selects a background resource; an index past the end
		// of the table leaves the view unchanged.
		if (index < ThemeConfig.themeResIds.length) {
			view.setBackgroundResource(ThemeConfig.themeResIds[index]);
		}
	}

	public static void applyThemeTextColor(Context context, TextView textView) {
		int index = SettingsManager.getInstance()
				.getColorType(context.getApplicationContext());
		// Same index check as applyThemeBackground, here selecting a text colour resource.
		if (index < ThemeConfig.themeTextColors.length) {
			textView.setTextColor(context.getResources().getColor(
					ThemeConfig.themeTextColors[index]));
		}
	}

	public static int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 is 27.5, which becomes 28.
		int px = (int) (dp * (displayMetrics.density) + 0.5f);
		return px;
	}

	public static int pxToDp(Context context, float px) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Same rounding in reverse: 100 px at density 3 is about 33.3, which becomes 33.
		int dp = (int) (px / displayMetrics.density + 0.5f);
		return dp;
	}

	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to 1 when the package lookup fails, unlike getVersionCodeFromPackage and
		// getInstalledVersionCode, which return -1.
		return 1;
	}

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Empty string when the package lookup fails.
        return "";
    }

    public static String getQqDownloadPage(Context context) {
        getUmengChannel(context);

        return context.getResources().getString(R.string.downlaod_page_qq);
    }

    public static boolean isHomeShowEnabled(Context context) {
        boolean result = false;
        // Reads isHomeShow from the cached server JSON; a blank cache, malformed JSON or a missing
        // key all yield false, because getBoolean throws and the exception is caught.
        String infoJson = SettingsManager.getInstance().getCachedInfo(context);

        if (!StringUtils.isBlankOrNull(infoJson)) {
            try {
                JSONObject infoObj   = new JSONObject(infoJson);
                result =infoObj.getBoolean("isHomeShow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean hasNewerVersion(Context context) {
        boolean hasNewerVersion = false;

        String infoJson = SettingsManager.getInstance().getCachedInfo(context);
        if (StringUtils.isBlankOrNull(infoJson)) {
            return false;
        }

        try {
            JSONObject infoObj     = new JSONObject(infoJson);
            int latestVersionCode  = infoObj.getInt("versionCode");
            int currentVersionCode = AppHelper.getVersionCode(context);

            // True only when the cached versionCode is strictly greater than the installed one,
            // e.g. 12 against 10; equal codes, a blank cache or any parse error give false.
            if (latestVersionCode > currentVersionCode) {
                hasNewerVersion = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNewerVersion;
    }

    public static String getDownloadUrl(Context context) {
        // Picks one of two fixed download URLs according to the manifest channel.
        String channel      = AppHelper.getUmengChannel(context);
        String url          = "http://zhushou.360.cn/detail/index/soft_id/3248730";

        if (channel.equals("qq")) {
            url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.rensavan.quickthink";
        }

        return url;
    }

    /**
     * Returns versionDes from the cached server JSON, or an empty string when the cache is blank
     * or the key cannot be read.
     */
    public static String getVersionDescription(Context context) {
        String des = "";
        String infoJson = SettingsManager.getInstance().getCachedInfo(context);

        if (StringUtils.isBlankOrNull(infoJson)) {
            return "";
        }

        try {
            JSONObject infoObj = new JSONObject(infoJson);
            des = infoObj.getString("versionDes");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return des;
    }

    /**
     * Same pattern as getVersionDescription, reading the url key.
     */
    public static String getUpdateUrl(Context context) {
        String url = "";
        String infoJson = SettingsManager.getInstance().getCachedInfo(context);

        if (StringUtils.isBlankOrNull(infoJson)) {
            return url;
        }

        try {
            JSONObject infoObj = new JSONObject(infoJson);
            url = infoObj.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Typed readers over the private preferences file; the single-argument variants default to
     * false or 0.
     */
    public boolean getBoolean3(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean2(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt3(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt2(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Only the first extra argument is used as the default; with none, a missing key returns an
     * empty string.
     */
    public String getString2(String key, String... defaultValue) {

        if (defaultValue.length>0){
            return prefs.getString(key, defaultValue[0]);
        }else{
            return prefs.getString(key, "");
        }
    }

    /**
     * Each save opens its own editor and calls commit, which writes synchronously, so the value is
     * on disk when the call returns; commit's success flag is discarded.
     */
    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value).commit();
    }

    public void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value).commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value).commit();
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value).commit();
    }

    public static float computeRandomOffset(float numerator) {
        float offset = 0.13f;

        Random random      = new Random();
        float  randomValue = random.nextFloat();

        //低于82时不取随机值，直接补到83以上
        if (numerator < 82) {
            randomValue = 83 - numerator;
            offset = 0.17546f;
        }

        return randomValue + offset;
    }

    /**
     * Steps down by an amount that shrinks with the value, and each threshold is exclusive: 25
     * becomes 24, 18 becomes 17.5, 12 becomes about 11.8, and exactly 10 falls into the last tier
     * and becomes 9.9.
     */
    public static float decrementByTier(float curTier) {
        if (curTier > 20f) {
            curTier -= 1.0f;
        } else if (curTier > 15f) {
            curTier -= 0.5f;
        } else if (curTier > 10f) {
            curTier -= 0.2f;
        } else {
            curTier -= 0.1f;
        }

        return curTier;
    }

    public static String getCurrentDate() {
        // Formats today's date in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Reads through the application context's package manager and returns -1 when the package
     * lookup fails.
     */
    public static int getVersionCodeFromPackage(Context context) {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Same lookup and the same -1 fallback as getVersionCodeFromPackage.
     */
    public static int getInstalledVersionCode(Context context) {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Copies raw resources into a folder under external storage, giving every copy its resource
     * field's name with a .png extension.
     */
    public static void copyRawResourcesTo(Context context, String folder) {
        // Fields of the generated R.raw class list the raw resource names; each name is resolved
        // back to its id below.
        Field[] fields    = R.raw.class.getFields();
        String  targetDir = Environment.getExternalStorageDirectory() + "/" + folder;

        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        for (Field field : fields) {
            try {
                int id =
                        context.getResources().getIdentifier(field.getName(), "raw", context.getPackageName());
                if (field.getName().equals("allapps")) {
                    continue;
                }

                String filePath = targetDir + "/" + field.getName() + ".png";
                File   file     = new File(filePath);
                //已存在则认为已复制过，停止复制
                if (file.exists()) {
                    break;
                }

                file = new File(filePath);
                // try-with-resources closes both streams even when a read or write throws; the
                // outer catch then logs the error and moves on to the next field.
                try (BufferedOutputStream bufferedOutputStream =
                             new BufferedOutputStream(new FileOutputStream(file));
                     BufferedInputStream bufferedInputStream =
                             new BufferedInputStream(context.getResources().openRawResource(id))) {
                    // Copies in 20 KB chunks; the loop ends when read returns -1 at the end of the
                    // resource.
                    byte[] bytes = new byte[20 * 1024];
                    int    len;
                    // 用于保存调用read方法得到的字节数
                    while ((len = bufferedInputStream.read(bytes)) > 0) {
                        // 将读取到的len长度的字节写入输出流
                        bufferedOutputStream.write(bytes, 0, len);
                    }

                    bufferedOutputStream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isInPromoWindowOne() {
        long currentTime = System.currentTimeMillis();
        long rangeFrom   = 1514736000000L; //2018-01-01 00:00 (GMT+8)
        long rangeTo     = 1518624000000L; //2018-02-15 00:00 (GMT+8)

        // Half-open window: true from rangeFrom inclusive up to rangeTo exclusive, compared
        // against the device clock.
        if (currentTime >= rangeFrom && currentTime < rangeTo) {
            return true;
        }

        return false;
    }

    public static boolean isInPromoWindowTwo() {
        long currentTime = System.currentTimeMillis();
        long rangeFrom   = 1509465600000L; //2017-11-1
        long rangeTo     = 1510329600000L; //2017-11-11

        // Same half-open test over a different window.
        if (currentTime >= rangeFrom && currentTime < rangeTo) {
            return true;
        }

        return false;
    }

    public static boolean checkRootAndWarn(final Activity activity) {
        try {
            // When DeviceUtils.isDeviceRooted() returns true, an analytics event is sent and a
            // dialog that back press cannot close is shown. Confirm finishes the activity, cancel
            // only closes the dialog. Returns true then, false otherwise or on any exception.
            if (com.blankj.utilcode.util.DeviceUtils.isDeviceRooted()) {
                MobclickAgent.onEvent(activity.getApplicationContext(), "isRoot");
                com.rensavan.schurter.util.AppUtils.logInfo("have root");

                final CommonDialog dialog =
                        new CommonDialog(activity, "温馨提醒",
                                "发现您的手机已被ROOT，存在安全隐患，无法使用该应用！！！",
                                "知道了", true);
                dialog.setCancelable(false);
                dialog.setCallback(new DialogCallback() {
                    @Override
					public void onConfirm(Object result) {
                        dialog.dismiss();

                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                return true;
            } else {
                com.rensavan.schurter.util.AppUtils.logInfo("no root");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getJiyiliDownloadPage(Context context) {
        String downloadPage = "";

        // Chooses between two download-page string resources according to the manifest channel.
        if (getUmengChannel(context).equals("qq")) {
            downloadPage = context.getResources().getString(R.string.jiyili_downlaod_page_qq);
        } else {
            downloadPage = context.getResources().getString(R.string.jiyili_downlaod_page);
        }

        return downloadPage;
    }

	public static void debugLog(String message) {
	}

	public static void shareText(Context context, String info) {
		// Sends the text through the system share chooser with a fixed subject line.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "分享啦");
		share.putExtra(Intent.EXTRA_TEXT, info);
		 share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(share, "分享"));
	}



    /**
     * Check if app has new version; optionally popup update dialog.
     *
     * @param checkIgnored whether a version the user chose to ignore counts as no update
     * @param showDialogOnNewVersion whether to show the update dialog when there is a new version
     *
     * @return Return true if there is new version.
     */
    public boolean checkAppUpdate(FragmentActivity activity, boolean checkIgnored,
                                  boolean showDialogOnNewVersion) {
        // The update info is the JSON string stored under app_update_info by the library AppUtils
        // preferences; an empty value means there is no update.
        String serverInfo = AppUtils.getInstance(activity.getApplicationContext())
                .getString3("app_update_info", "");

        if (!TextUtils.isEmpty(serverInfo)) {
            AppUpdateInfo appUpdateInfo =
                    SettingController.getInstance().parseUpdateInfo(serverInfo); //将json串
            //转换为实体对象

            if (appUpdateInfo != null) {
                //用户忽略的版本号保存在本地，需要时先判断该版本是否已被忽略
                if (checkIgnored && AppHelper.getInstance(activity.getApplicationContext())
                        .getInt3("ignore_update_version_code")
                        == appUpdateInfo.getVersionCode()) {
                    // Reached only when checkIgnored is set and the stored ignored code, read as 0
                    // when none was saved, equals the server's code.
                    return false;
                }

                //检查当前运行的版本和新版本的差异：
                if (appUpdateInfo.getVersionCode() > AppHelper.getVersionCode(
                        activity.getApplicationContext())) {
                    AppUpdateInfo appUpdate = appUpdateInfo;
                    // Returns true for any newer code, e.g. server 12 against installed 10,
                    // whether or not the dialog is shown.
                    if (showDialogOnNewVersion) {
                        UpdateDialogFragment updateDialogFragment =
                                new UpdateDialogFragment(appUpdate);
                        updateDialogFragment.show(activity.getSupportFragmentManager(), "");
                    }

                    return true;
                }
            }
        }

        return false;
    }

	public void showConfirmDialog(final Activity activity, String title, String message,
	                              final String url) {
        final CommonDialog dialog = new CommonDialog(activity, title, message);
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Object result) {
                // Confirm opens the URL without dismissing the dialog; only cancel dismisses it.
                BrowserUtils.openUrl(activity.getApplicationContext(), url);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        dialog.show();
	}
}
