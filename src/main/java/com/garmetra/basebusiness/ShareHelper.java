/*
 * Wraps the Umeng social share SDK so screens can share image files, bitmaps, plain text and web
 * links, and can request a user's platform info. A single instance is reached through getInstance,
 * and it holds no mutable state, so the share methods are independent of each other. Most share
 * methods call ensurePermission first and then build the media (a UMImage or a UMWeb). They then
 * build a ShareAction with a list of platforms and open a share board styled by createBoardConfig.
 * The board methods that take an image start a second ShareAction for the platform the user
 * clicks, while the others attach a UMShareListener to the board's own action, and outcomes are
 * logged and toasted through AppUtils.
 */
package com.garmetra.basebusiness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.rensavan.schurter.util.AppUtils;
import share.ShareCallback;

import java.io.File;

/**
 * Each share call builds fresh media and a fresh ShareAction, so concurrent shares from different
 * screens do not interfere through this object.
 */
public class ShareHelper {
    public static final String TITLE = "免费的注意力训练";
    public static final String DESCRIPTION = "航天员都在用的训练方法，每天只要10分钟，效果很好...";
    public static final String defaultUrl = "";

    public static final String defaultText = "";


    //静态内部类持有单例，首次调用getInstance时才创建
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class only on the first getInstance call, and class
         * initialization runs once even across threads, so exactly one ShareHelper is ever created
         * without explicit locking.
         */
        public static final ShareHelper INSTANCE = new ShareHelper();
    }

    public static ShareHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance stays the only way to obtain the helper.
     */
    private ShareHelper() {

    }

    /**
     * Sets the Tencent SDK permission flag only when the SDK reports it as not granted, so calling
     * it repeatedly is harmless. Every share method except shareTextBySystem calls it before
     * touching the SDK, and requestPlatformInfo does not call it.
     */
    private void ensurePermission() {
        //Android QQ初始化
        if (Tencent.isPermissionNotGranted()) {
            Tencent.setIsPermissionGranted(true);
        }
    }

    /**
     * Installs a share config that requires authorization when fetching user info, then asks the
     * given platform for the user's info. The config is set before getPlatformInfo so that the
     * request runs under it. Results, including the openid, arrive asynchronously through the
     * caller's listener rather than being returned.
     */
    public void requestPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        //调用获取openid接口。
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(activity.getApplicationContext()).setShareConfig(config);
        UMShareAPI.get(activity.getApplicationContext()).getPlatformInfo(activity, platform, listener);
    }

    /**
     * Returns a new config on each call, so a caller that adjusts the returned object does not
     * change boards opened elsewhere. It hides the page indicator and overrides the board title
     * text.
     */
    public ShareBoardConfig createBoardConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        return config;
    }

    /**
     * Opens the share board anchored at the bottom of anchorView to share the image file with the
     * text destPic + interest. For example, "a" and "b" yield "ab", and a null argument
     * contributes the literal "null" through Java string concatenation. The actual share happens
     * only after the user picks a platform on the board.
     */
    public void shareImageFileWithBoard(final Activity activity, View anchorView, final String destPic, final String interest, final File file, final ShareCallback callback) {
        ensurePermission();
        //压缩
        final UMImage image = new UMImage(activity, file);
        UMImage.CompressStyle style = UMImage.CompressStyle.SCALE;
        image.compressStyle = style;
        UMImage thumb = new UMImage(activity, file);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        image.setThumb(thumb);
        // This outer ShareAction only drives the board. Its text and media are repeated on the
        // inner ShareAction because the target platform is known only once a board item is
        // clicked.
        new ShareAction(activity).withText(destPic + interest)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    // A null platform means a custom board button rather than a real SNS target.
                    @Override
                    public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA platform) {
                        //自定义按钮没有对应的平台
                        if (platform == null) {
                            // Only the custom keyword umeng_share_quanzi is acted on. It hands
                            // destPic, interest and the file's absolute path to the caller's
                            // ShareCallback, so the caller performs that share itself. Any other
                            // custom button just returns.
                            if (snsPlatform.mKeyword.equals("umeng_share_quanzi")) {
                                AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                callback.onShareResult(destPic, interest, file.getAbsolutePath());
                            }
                            return;
                        }

                        // share() sends straight to the clicked platform, bypassing any further
                        // board, and this listener receives that share's progress.
                        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onStart");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onResult" + share_media.getName());
                                // WeChat favorites gets its own toast branch, separate from every
                                // other platform.
                                if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");

                                } else {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                }
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                AppUtils.logInfo("share:onError" + throwable.getMessage());
                                // On error the throwable's message is toasted first, and then the
                                // platform-specific toast below follows, so the user sees two
                                // toasts for one failure.
                                AppUtils.showToastMessage(activity.getApplicationContext(), "" + throwable.getMessage());
                                if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");

                                } else {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onCancel");
                                // Cancelling also shows a toast here, whereas shareImageFile only
                                // logs a cancel.
                                AppUtils.showToastMessage(activity.getApplicationContext(), "");
                            }
                        }).withText(destPic + interest)
                                .withMedia(image).share();
                    }
                }).withShareBoardDirection(anchorView, ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM).open(createBoardConfig());
    }

    /**
     * Same flow as shareImageFileWithBoard, but the board opens in its default position because no
     * anchor view is given. Its error callback does not toast the exception message, and its
     * cancel callback only logs.
     */
    public void shareImageFile(final Activity activity, final String destPic, final String interest, final File file, final ShareCallback callback) {
        ensurePermission();
        //压缩
        final UMImage image = new UMImage(activity, file);
        UMImage.CompressStyle style = UMImage.CompressStyle.SCALE;
        image.compressStyle = style;
        UMImage thumb = new UMImage(activity, file);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        image.setThumb(thumb);
        new ShareAction(activity).withText(destPic + interest)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    // Inside the listener below, each callback's own share_media parameter shadows
                    // this click parameter, so those branches test the platform the SDK reports
                    // back rather than the clicked one.
                    @Override
                    public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
                        //自定义按钮没有对应的平台
                        if (share_media == null) {
                            if (snsPlatform.mKeyword.equals("umeng_share_quanzi")) {
                                AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                callback.onShareResult(destPic, interest, file.getAbsolutePath());
                            }
                            return;
                        }

                        new ShareAction(activity).setPlatform(share_media).setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onStart");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onResult" + share_media.getName());
                                if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");

                                } else {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                }
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                AppUtils.logInfo("share:onError" + throwable.getMessage());
                                if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");

                                } else {
                                    AppUtils.showToastMessage(activity.getApplicationContext(), "");
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onCancel");
                            }
                        }).withText(destPic + interest)
                                .withMedia(image).share();

                    }
                }).open(createBoardConfig());
    }

    /**
     * Shares a bitmap with the text destPic + interest. The main image uses QUALITY compression
     * while the thumbnail uses SCALE. Every callback here only logs, so the user gets no toast for
     * the outcome.
     */
    public void shareBitmapWithBoard(final Activity activity, View anchorView, final String destPic, final String interest, final Bitmap bitmap) {
        ensurePermission();
        //压缩
        final UMImage image = new UMImage(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        UMImage thumb = new UMImage(activity, bitmap);
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        image.setThumb(thumb);
        new ShareAction(activity).withText(destPic + interest)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The platform reported by the board is passed straight through, with no
                        // special handling for custom buttons.
                        new ShareAction(activity).setPlatform(share_media).setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onStart");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onResult" + share_media.getName());
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                AppUtils.logInfo("share:onError" + throwable.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                AppUtils.logInfo("share:onCancel");
                            }
                        }).withText(destPic + interest)
                                .withMedia(image).share();
                    }
                }).withShareBoardDirection(anchorView, ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM).open(createBoardConfig());
    }

    /**
     * Shares text only. Because the listener is attached to the board's own ShareAction, the SDK
     * shares as soon as the user picks a platform, with no click handler and no second action.
     * open() is called without a config, so the SDK's default board styling applies instead of
     * createBoardConfig.
     */
    public void shareTextToPlatforms(final Activity activity, String shareText) {
        ensurePermission();
        new ShareAction(activity).withText(shareText)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onResult" + share_media.getName());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        AppUtils.logInfo("share:onError" + throwable.getMessage());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onCancel");
                    }
                }).open();
    }

    /**
     * Text-only share limited to three platforms, opened with createBoardConfig styling. As in
     * shareTextToPlatforms, the callback on this action receives the result directly.
     */
    public void shareTextWithBoard(final Activity activity, String shareText) {
        ensurePermission();
        new ShareAction(activity).withText(shareText)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onResult" + share_media.getName());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        AppUtils.logInfo("share:onError" + throwable.getMessage());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onCancel");
                    }
                }).open(createBoardConfig());
    }

    //使用系统文本分享
    public void shareTextBySystem(final Activity activity, String shareText) {
        // Bypasses the Umeng SDK entirely and hands the text to Android's ACTION_SEND as
        // text/plain, which is why ensurePermission is not called. No chooser is wrapped around
        // the intent, so the system decides how to resolve the target app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    public void noop() {
    }

    /**
     * Shares a link card for h5Url, using bpTitle as the title, bpSummary as the description and a
     * bundled icon as the thumbnail. The board is anchored at the bottom of parentView, and the
     * listener on this action reports the share directly.
     */
    public void shareWebWithBoard(final Activity activity, View parentView, String bpTitle, String bpSummary, String h5Url) {
        ensurePermission();
        // The thumbnail is always this app drawable, not an image taken from the shared page.
        UMImage image = new UMImage(activity, R.drawable.bb_icon_256_base);//资源文件
        UMWeb web = new UMWeb(h5Url);
        web.setTitle(bpTitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(bpSummary);//描述
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onResult" + share_media.getName());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        AppUtils.logInfo("share:onError" + throwable.getMessage());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onCancel");
                    }
                }).withShareBoardDirection(parentView, ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM).open(createBoardConfig());
    }

    /**
     * Same link-card share as shareWebWithBoard, but the board opens in its default position
     * because no anchor view is given.
     */
    public void shareWeb(final Activity activity, String bpTitle, String bpSummary, String h5Url) {
        ensurePermission();
        UMImage image = new UMImage(activity, R.drawable.bb_icon_256_base);//资源文件
        UMWeb web = new UMWeb(h5Url);
        web.setTitle(bpTitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(bpSummary);//描述
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onStart");
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onResult" + share_media.getName());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        AppUtils.logInfo("share:onError" + throwable.getMessage());
                        if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");

                        } else {
                            AppUtils.showToastMessage(activity.getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        AppUtils.logInfo("share:onCancel");
                    }
                }).open(createBoardConfig());
    }

    /**
     * Skips the board entirely and shares the link card straight to the given platform. All
     * progress goes to the caller's listener, so nothing is logged or toasted here, unlike in the
     * other web share methods.
     */
    public void shareWebToPlatform(Activity activity, String bpTitle, String bpSummary, String h5Url, SHARE_MEDIA platform, UMShareListener listener) {
        ensurePermission();
        UMImage image = new UMImage(activity, R.drawable.bb_icon_256_base);//资源文件
        UMWeb web = new UMWeb(h5Url);
        web.setTitle(bpTitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(bpSummary);//描述
        new ShareAction(activity).withMedia(web)
                .setPlatform(platform)//传入平台
                .setCallback(listener).share();
    }
}
