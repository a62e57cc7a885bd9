/*
 * Captures an activity or dialog window as a bitmap from its decor view's drawing cache and crops
 * off the status bar. A background thread then JPEG-compresses the crop and gives a decoded bitmap
 * to a ResultCallback. Dialog captures first get a footer caption with the user's QQ name when one
 * is logged in. Separate helpers scale a bitmap down and draw a header or footer caption onto a
 * new canvas. The callback runs on the worker thread, and exceptions are printed rather than
 * passed to the caller.
 */
package com.rensavan.schurter.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ScreenshotUtil {

    /**
     * Receives the compressed bitmap, or null when the input was null or recycled. It is not
     * called if an exception occurs during compression.
     */
    public interface ResultCallback {
        void onResult(Bitmap bitmap);
    }

    public static void compressAsync(final Bitmap bitmap, final ResultCallback callback) {
        // A new thread is started on every call, so onResult arrives off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int options = 100;

                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        AppUtils.logEvent("image compress before:" + baos.toByteArray().length);

                        // The loop re-encodes 10 quality points lower while the output exceeds 5 *
                        // 1024 * 1000 = 5,120,000 bytes. From 100 it can reach 0, so there are at
                        // most 10 re-encodes, and the last one at quality 0 is kept even if it is
                        // still large.
                        while (baos.toByteArray().length > 5 * 1024 * 1000 && options > 0) {
                            AppUtils.logEvent("image compress:" + baos.toByteArray().length);
                            options -= 10;//每次都减少10

                            baos.reset();//重置baos即清空baos

                            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        }

                        // The input bitmap is recycled here, so callers must not draw or reuse the
                        // bitmap they passed in.
                        bitmap.recycle();

                        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

                        // The result is decoded back from the JPEG bytes, so it is a new bitmap
                        // carrying the compression loss.
                        Bitmap compressedBitmap = BitmapFactory.decodeStream(bais, null, null);
                        bais.close();

                        if (callback != null) {
                            callback.onResult(compressedBitmap);
                        }

                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static Bitmap addHeaderText(Bitmap bm, String info, Activity activity) {
        try {
            // scaleBitmap never enlarges and scales each axis on its own; a 1080x1920 source
            // becomes 640x960, scaled by 0.593 horizontally and 0.5 vertically.
            Bitmap finalBitmap = scaleBitmap(bm, 640, 960);
            if (finalBitmap == null) {
                return null;
            }

            // The canvas adds a 50 px margin on the left and right and 180 px of height; a 640x960
            // image gives a 740x1140 canvas.
            int left = finalBitmap.getWidth() + 100;
            int top = finalBitmap.getHeight() + 180;
            // RGB_565 has no alpha channel, so the gray fill is the background under everything
            // drawn afterwards.
            Bitmap temp = Bitmap.createBitmap(left, top, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(temp);
            canvas.drawColor(activity.getResources().getColor(R.color.gray));

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(activity.getResources().getColor(R.color.red));

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(30);

            StaticLayout myStaticLayout = new StaticLayout(
                    info, textPaint, finalBitmap.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, false);

            // After this shift, the image is drawn at absolute (50, 130) and the caption starts at
            // (50, 30), leaving a 100 px band above the image for text that wraps at the image
            // width.
            canvas.translate(50, 30);
            canvas.drawBitmap(finalBitmap, 0, 100, null);
            myStaticLayout.draw(canvas);
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies bm onto a same-sized canvas and draws white, centered, shadowed text whose first line
     * starts 80 px above the bottom edge.
     */
    public static Bitmap addFooterText(Bitmap bm, String info, Activity activity) {
        if (bm == null) {
            return null;
        }

        try {
            int left = bm.getWidth();
            int top = bm.getHeight();
            Bitmap temp = Bitmap.createBitmap(left, top, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(temp);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(activity.getResources().getColor(R.color.white));

            textPaint.setAntiAlias(true);
            textPaint.setTextSize(36);
            textPaint.setShadowLayer(3, 0, 0, activity.getResources().getColor(R.color.color_text));

            StaticLayout myStaticLayout = new StaticLayout(
                    info, textPaint, bm.getWidth(),
                    Layout.Alignment.ALIGN_CENTER, 1, 0.0f, false);

            canvas.translate(0, 0);
            canvas.drawBitmap(bm, 0, 0, null);
            // Translations add up; on a 1080x1920 bitmap the text's top lands at y = 1840, and a
            // caption longer than about two lines runs off the bottom.
            canvas.translate(0, top - 80);
            myStaticLayout.draw(canvas);
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The targets are clamped to the source size, so the image is only ever shrunk. The two axes
     * use separate factors, so the aspect ratio can change. A null bm throws inside the try and
     * returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();

            newWidth = Math.min(newWidth, width);
            newHeight = Math.min(newHeight, height);

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void captureActivity(Activity activity, ResultCallback callback) {
        try {
            View view = activity.getWindow().getDecorView();
            //◎允许当前窗口保存缓存信息，两次GetDrawingCache()调用之间的capchaBitmap为同一个,
            // 如果不设置此项，则不一样。每次保存后，需要调用destroyDrawingCache()来进行重置，释放图
            view.setDrawingCacheEnabled(true);
            // The decor view's drawing cache becomes the full-window bitmap that is cropped below.
            view.buildDrawingCache();
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            //◎获取截图
            Bitmap bmp = view.getDrawingCache();

            //◎获取状态栏高度
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame serves as the status bar height and as the
            // crop's top offset.
            int statusBarHeight = frame.top;

            //测量屏幕宽和高
            int imgHeight = activity.getWindowManager().getDefaultDisplay().getWidth();
            int imgWidth = activity.getWindowManager().getDefaultDisplay().getHeight();

            int picHeight = bmp.getHeight() - statusBarHeight;
            AppHelper.debugLog("-->y:" + statusBarHeight + "------->picHeight:" + picHeight + "------>height:" + imgWidth + "--->bitmap height:" + bmp.getHeight());
            if ((picHeight + statusBarHeight) > bmp.getHeight()) {
                picHeight = bmp.getHeight() - statusBarHeight - 10;
            }

            int paddingTop = statusBarHeight;
            // A negative frame top is replaced by a fixed 50 px offset.
            if (paddingTop < 0) {
                paddingTop = 50;
            }
            int paddingLeft = 0;

            // The crop width is limited to the cached bitmap's width so createBitmap stays inside
            // it horizontally.
            if (imgHeight > bmp.getWidth()) {
                imgHeight = bmp.getWidth();
            }

            // For example, a 1080x2340 cache with a 72 px status bar yields a 1080x2268 crop
            // starting at y = 72.
            Bitmap bitmap = Bitmap.createBitmap(bmp, paddingLeft, paddingTop
                    , imgHeight, picHeight);

            //◎销毁缓存信息
            view.destroyDrawingCache();

            // This method returns before the callback fires, and compressAsync recycles this crop
            // when it is done.
            compressAsync(bitmap, callback);

        } catch (Exception e) {
            // Failures such as a null drawing cache land here, and then the callback is never
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Works like captureActivity but reads the dialog's decor view, while the status bar height
     * and crop width still come from the activity's window and display.
     */
    public static void captureDialog(Activity activity, Dialog dialog, ResultCallback callback) {
        try {
            View view = dialog.getWindow().getDecorView();
            //◎允许当前窗口保存缓存信息，两次GetDrawingCache()调用之间的capchaBitmap为同一个,
            // 如果不设置此项，则不一样。每次保存后，需要调用destroyDrawingCache()来进行重置，释放图
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            //◎获取截图
            Bitmap bmp = view.getDrawingCache();

            //◎获取状态栏高度
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;

            //测量屏幕宽和高
            int imgHeight = activity.getWindowManager().getDefaultDisplay().getWidth();
            int imgWidth = activity.getWindowManager().getDefaultDisplay().getHeight();

            int picHeight = bmp.getHeight() - statusBarHeight;
            AppHelper.debugLog("-->y:" + statusBarHeight + "------->picHeight:" + picHeight + "------>height:" + imgWidth + "--->bitmap height:" + bmp.getHeight());
            if ((picHeight + statusBarHeight) > bmp.getHeight()) {
                picHeight = bmp.getHeight() - statusBarHeight - 10;
            }

            int paddingTop = statusBarHeight;
            if (paddingTop < 0) {
                paddingTop = 50;
            }
            int paddingLeft = 0;

            if (imgHeight > bmp.getWidth()) {
                imgHeight = bmp.getWidth();
            }

            Bitmap bitmap = Bitmap.createBitmap(bmp, paddingLeft, paddingTop
                    , imgHeight, picHeight);

            //◎销毁缓存信息
            view.destroyDrawingCache();

            // The footer is added only when the user is logged in and has a non-empty QQ name.
            if (UserController.getInstance().isLoggedIn(activity.getApplicationContext()) && !TextUtils.isEmpty(UserController.getInstance().getQqName(activity.getApplicationContext()))) {
                // If addFooterText fails and returns null, compressAsync receives null and the
                // callback gets null.
                compressAsync(addFooterText(bitmap, "  @" + UserController.getInstance().getQqName(activity.getApplicationContext()), activity), callback);
            } else {
                compressAsync(bitmap, callback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
