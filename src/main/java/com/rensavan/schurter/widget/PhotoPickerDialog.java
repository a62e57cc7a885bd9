/*
 * Dialog for choosing the image whose name is stored through SettingsManager.setHomebg: take a
 * photo, pick one from the gallery, restore, or cancel. It plugs into PickerDialogBase by
 * supplying the layout id and root view, and initViews wires the four buttons to onClick. The
 * camera path saves a generated file name before starting the capture, so the name is recorded
 * even before any photo exists. Restore writes an empty name, dispatches an event through EventBus
 * and closes. The notify methods close the dialog first and then call the matching listener, if
 * one is set.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ImagePicker;
import com.rensavan.schurter.util.SettingsManager;

import java.io.File;

/**
 * Description:从相册/拍照选择图片</br>
 */

public class PhotoPickerDialog extends PickerDialogBase
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected DialogInterface.OnClickListener cancelListener;
    protected DialogInterface.OnClickListener photoListener;
    protected DialogInterface.OnClickListener recoverListener;

    public PhotoPickerDialog(Activity context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_base_getpic;
    }

    @Override
    public View getRootLayout() {
        return findViewById(R.id.rootView);
    }

    @Override
    public void initData(Object... args) {
    }

    @Override
    public void initViews(Object... param) {
        bindButtons();
    }

    /**
     * Exceptions from dismiss are printed and swallowed, so the notify methods and the restore
     * action still run to the end.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindButtons() {
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnPhoto).setOnClickListener(this);
        findViewById(R.id.btnRecover).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * Listeners receive this dialog and a which value: 0 for cancel, and the caller's id for the
     * recover and photo notifications.
     */
    protected void notifyCancel() {
        dismissSafely();
        if (cancelListener != null) {
            cancelListener.onClick(this, 0);
        }
    }

    protected void notifyRecover(int id) {
        dismissSafely();
        if (recoverListener != null) {
            recoverListener.onClick(this, id);
        }
    }

    protected void notifyPhoto(int id) {
        dismissSafely();
        if (photoListener != null) {
            photoListener.onClick(this, id);
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setRecoverListener(DialogInterface.OnClickListener recoverListener) {
        this.recoverListener = recoverListener;
    }

    /**
     * Example: with the clock at 123 ms, "homebg" becomes "homebg123", and a null prefix yields
     * just "123"; onClick then appends ".jpg" to form the camera file name.
     */
    private String appendTimestamp(String str){
        if (str == null){
            return String.valueOf(System.currentTimeMillis());
        }
        return  str + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        String filename = appendTimestamp("homebg") + ".jpg";
        switch (v.getId()) {
            case R.id.btnCamera:
                // The photo is written to a file under ImageCache's path, shared through the app's
                // FileProvider authority with write permission granted to the handling activity.
                // The result returns to the activity's onActivityResult with request code 1.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                SettingsManager.getInstance().setHomebg(activity,filename);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileprovider",new File(ImageCache.getImageCachePath(activity),filename)));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent,1);
                break;
            case R.id.btnPhoto:
                ImagePicker.pickImage(activity, new ImagePicker.ImagePickerCallback() {
                    @Override
                    public void onImagePicked(Bitmap bitmap, Uri imageFile) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
                break;
            case R.id.btnCancel:
                notifyCancel();
                break;
            case R.id.btnRecover:
                // Only this button and cancel close the dialog here; the camera and gallery
                // buttons leave it open.
                SettingsManager.getInstance().setHomebg(activity,"");
                EventBus.getInstance().dispatch(2,null);
                dismissSafely();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
