// Stand-in for the Umeng share SDK (not served by any registry): a plain share board; a share to a platform reports success.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private String text;
    private UMImage image;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private boolean boardAtBottom;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withShareBoardDirection(View anchor, int position) {
        this.boardAtBottom = position == ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        open(null);
    }

    /**
     * Shows the display list as a board. A tap goes to the board callback when one is set,
     * otherwise it shares to the tapped platform.
     */
    public void open(ShareBoardConfig config) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] labels = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            labels[i] = displayList[i].getLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (config != null && !TextUtils.isEmpty(config.getTitleText())) {
            builder.setTitle(config.getTitleText());
        }
        AlertDialog board = builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA chosen = displayList[which];
                if (boardListener != null) {
                    SnsPlatform snsPlatform = new SnsPlatform();
                    snsPlatform.mKeyword = chosen.getName();
                    boardListener.onclick(snsPlatform, chosen);
                } else {
                    setPlatform(chosen).share();
                }
            }
        }).create();
        if (boardAtBottom && board.getWindow() != null) {
            board.getWindow().setGravity(Gravity.BOTTOM);
        }
        board.show();
    }

    /**
     * Shares to the set platform: onStart, then onResult (success), posted to the main looper.
     */
    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                listener.onResult(target);
            }
        });
    }
}
