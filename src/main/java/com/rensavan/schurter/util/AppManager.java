/*
 * Tracks activities in a list in the order they are added and drives a press-twice-to-exit flow.
 * Callers add and remove activities, and the last entry counts as the top activity. exitApp opens
 * a two-second window on its first call; a second call inside that window finishes every tracked
 * activity and posts a delayed process exit through ExitHandler. The list is dropped after
 * finishing and rebuilt lazily by the next call that needs it.
 */
package com.rensavan.schurter.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rensavan.schurter.HomepageActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity管理
 *
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activityStack;

    private ExitHandler exitHandler;
	/**
	 * Set while the two-second window after a first exit request is open; cleared by message 0 in
	 * ExitHandler.
	 */
	public static boolean isExiting;

	/**
	 * 单例模式
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.remove(activity);
	}

    /**
     * If moving the task back throws, the home screen is launched instead, which also puts the app
     * in the background.
     */
    public void moveToBackground(Activity activity) {

        try {
            activity.moveTaskToBack(true);
        } catch (Exception e) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(startMain);

            e.printStackTrace();
        }
    }

	/**
	 * Returns null after finishAllActivities until an activity is added again.
	 */
	public List<Activity> getActivityStack() {
		return this.activityStack;
	}

	public void exitApp(Activity currentActivity, OnExitListener onExitListener) {

		// First call: sets the flag and schedules message 0 to clear it 2000 ms later. A call made
		// before then takes the exit path below.
		if (!isExiting) {
            isExiting = true; //暂时使用isExiting这个标志，不优雅
            if (exitHandler == null){
                exitHandler = new ExitHandler();
            }

            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            if (onExitListener != null) {
                onExitListener.onExit();
            }
			finishAllActivities();
            MobclickAgent.onKillProcess(currentActivity);
            // Message 1 ends the process 500 ms after the finish calls above have been issued.
            exitHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	public void finishAllActivities() {
		if (this.activityStack != null && this.activityStack.size() > 0) {
			for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext();) {
				Activity currentActivity = iterator.next();
				if (currentActivity != null && !currentActivity.isFinishing()) {
					currentActivity.finish();
				}
			}
		}
		// With the list dropped, the next add, remove or getTopActivity call starts a fresh one.
		this.activityStack = null;
	}

	public Activity getTopActivity() {
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		if (activityStack.size() > 0) {
			// The most recently added activity is treated as the top one.
			return activityStack.get(activityStack.size() - 1);
		}
		return null;
	}

	/**
	 * 是否顶层Activity是首页
	 */
	public boolean isTopActivityHome() {
		Activity topActivity = getTopActivity();
		if (topActivity == null) {
			return false;
		}

		if (topActivity.getClass().getName().equalsIgnoreCase(HomepageActivity.class.getName())) {
			return true;
		} else {
			return false;
		}
	}

	public interface OnExitListener {
		void onExit();
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that first called
	 * exitApp.
	 */
	private static class ExitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    isExiting = false;
                    break;
                case 1:
                    System.exit(0);
                    break;
                default:
            }
        }
    };
}
