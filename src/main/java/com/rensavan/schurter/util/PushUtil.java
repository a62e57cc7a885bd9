/*
 * Turns a push extra, a JSON string, into a launch of HomepageActivity that carries the parsed
 * type and uri plus an isNofity flag as intent extras. Parsing or launch failures are caught and
 * printed, so a malformed payload opens nothing. A private helper reports whether the AppManager
 * activity stack holds activities, and optionally whether its top is something other than
 * HomepageActivity.
 */
package com.rensavan.schurter.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensavan.schurter.HomepageActivity;

import org.json.JSONObject;

public class PushUtil {

    private static final String TAG = "PushUtil";

    public static void openFromPush(Context context, String extra) {
        // A null or empty extra returns before any parsing.
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(extra);
            final int type = JsonUtil.optInt(object, "type");
            final String uri = JsonUtil.optString(object, "uri");

            AppUtils.logTagged(TAG, "type:" + type + "uri:" + uri);

            Intent newIntent = new Intent(context, HomepageActivity.class);
            newIntent.putExtra("isNofity", true);
            newIntent.putExtra("type", type);
            newIntent.putExtra("uri", uri);
            // The new-task flag lets startActivity work when the given context is not an Activity,
            // for example an application or service context.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * With isTop true, this needs a non-empty stack whose top activity's class name differs from
     * HomepageActivity's, compared ignoring case. With false, it needs only a non-empty stack. Any
     * exception yields false.
     */
    private static boolean isActivityStackActive(boolean isTop) {
        try {
            if (isTop) {
                return AppManager.getInstance().getActivityStack().size() > 0
                        && AppManager.getInstance().getTopActivity() != null
                        && !AppManager.getInstance().getTopActivity().getClass().getName()
                        .equalsIgnoreCase(HomepageActivity.class.getName());

            } else {
                return AppManager.getInstance().getActivityStack().size() > 0;
            }

        } catch (Exception e) {
        }
        return false;
    }

}
