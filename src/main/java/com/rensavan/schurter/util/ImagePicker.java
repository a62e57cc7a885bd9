/*
 * Opens the gallery picker and, once the caller forwards the activity result, decodes the chosen
 * image at reduced size and hands the bitmap and its URI to a callback. pickImage() and
 * onActivityResult() are linked through REQUEST_PICK_IMAGE, so the host activity must pass its own
 * result arguments through.
 */
package com.rensavan.schurter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

public class ImagePicker {
    /**
     * Results with any other request code are ignored, so this value must not clash with the host
     * activity's other request codes.
     */
    private static final int REQUEST_PICK_IMAGE = 100;

    public static void pickImage(Activity activity, ImagePickerCallback callback) {
        if (activity == null) return;

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ImagePickerCallback callback) {
        // A cancelled pick or missing data calls neither callback method.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // decodeBitmap returns null on failure, so onImagePicked can receive a null bitmap
                // together with a valid URI.
                Bitmap bitmap = decodeBitmap(activity, uri);
                callback.onImagePicked(bitmap, uri);
            } else {
                callback.onError("URI is null");
            }
        }
    }

    private static Bitmap decodeBitmap(Context context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);

            int width = options.outWidth;
            int height = options.outHeight;
            // 按 2 的倍数缩小，直到宽高都不超过该值
            final int MAX_SIZE = 1024;
            int inSampleSize = 1;
            // Example: 3000 x 2000 goes to 2, since 1500 is still above 1024, and then to 4,
            // giving 750 x 500. The image is therefore decoded at a quarter of each side.
            while (width / inSampleSize > MAX_SIZE || height / inSampleSize > MAX_SIZE) {
                inSampleSize *= 2;
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            // The bounds pass consumed the first stream, so the pixels are read from a freshly
            // opened one.
            try (InputStream input2 = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(input2, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface ImagePickerCallback {
        void onImagePicked(Bitmap bitmap, Uri uri);

        void onError(String message);
    }
}
