/*
 * Shows an app update prompt as a dialog fragment built from an AppUpdateInfo passed to the
 * constructor. Android's lifecycle drives it in order: onCreate raises the static showing flag,
 * onViewCreated binds views, onActivityCreated fills the text and decides whether the skip option
 * appears, onStart sets the window size and back-key handling, and onDestroyView lowers the flag.
 * When the running version code is at or below minVersionCode the update is forced: the skip row
 * is hidden and back sends the user to the home screen instead of closing the dialog.
 */
package com.garmetra.basebusiness.widget.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garmetra.basebusiness.R;
import com.garmetra.basebusiness.util.AppUtils;
import com.rensavan.schurter.util.AppHelper;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private AppUpdateInfo updateInfo;
    private Activity activity;
    private Button confirmButton;
    /**
     * Because it is static, it reflects whether any instance is between onCreate and
     * onDestroyView. A show skipped by the state check never raises it.
     */
    public static boolean showing = false;
    private TextView updateInfoText;
    private TextView titleText;
    private ImageView closeButton;
    private LinearLayout ignoreContainer;
    private TextView ignoreButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpdateAppDialog);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_update_app_dialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

    @Override
    public void onDestroyView() {
        showing = false;
        super.onDestroyView();
    }

    private void bindViews(View fragmentView) {
        updateInfoText = fragmentView.findViewById(R.id.tv_update_info);
        titleText = fragmentView.findViewById(R.id.tv_title);
        confirmButton = fragmentView.findViewById(R.id.btn_ok);
        closeButton = fragmentView.findViewById(R.id.iv_close);
        ignoreContainer = fragmentView.findViewById(R.id.ll_close);
        ignoreButton = fragmentView.findViewById(R.id.tv_ignore);
    }

    /**
     * Only the AppUpdateInfo constructor sets updateInfo. Instances from newInstance or the no-arg
     * constructor keep it null, so nothing is filled and no click listeners are attached.
     */
    private void bindData() {
        if (updateInfo != null) {
            String version = updateInfo.getVersionName();
            String updateInfoString = updateInfo.getContent();
            // Starting from an empty string keeps null content from appearing as the text "null".
            String content = "";
            if (!TextUtils.isEmpty(updateInfoString)) {
                content = content + updateInfoString;
            }
            updateInfoText.setText(content);
            titleText.setText(String.format("是否升级到 %s 版本？", version));

            int currentVersion = AppHelper.getVersionCode(activity.getApplicationContext());
            // For example, running code 12 with minVersionCode 12 hides the skip row. Code 13 with
            // an ignorable update shows the ignore button; otherwise the layout's own visibility
            // stands.
            if (currentVersion <= updateInfo.getMinVersionCode()) {
                ignoreContainer.setVisibility(View.GONE);
            } else if (updateInfo.isIgnorable()) {
                ignoreButton.setVisibility(View.VISIBLE);
            }

            setClickListeners();
        }
    }

    private void setClickListeners() {
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            // Opens the app market without dismissing the dialog.
            com.rensavan.schurter.util.AppUtils.openAppMarket(activity);
        } else if (id == R.id.iv_close) {
            this.dismiss();
        } else if (id == R.id.tv_ignore) {
            // Stores this update's version code under the ignore key before closing.
            AppUtils.getInstance(activity.getApplicationContext()).putInt2("ignore_update_version_code", updateInfo.getVersionCode());
            dismiss();
        }
    }

    public static UpdateDialogFragment newInstance(Bundle args) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public UpdateDialogFragment(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public UpdateDialogFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back for a forced update, so the dialog stays up while
                // the home intent moves the app to the background. Returning false lets default
                // back handling cancel the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (updateInfo != null) {
                        int currentVersion = AppHelper.getVersionCode(getActivity().getApplicationContext());
                        if (currentVersion <= updateInfo.getMinVersionCode()) {
                            Intent intent = new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                            return true;
                        }

                    }
                }
                return false;
            }
        });

        Window window = this.getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The height is 80% of the screen height, e.g. 2000 px gives 1600 px.
        params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Returns silently without showing, so the caller gets no sign that the prompt was
        // skipped.
        if (manager.isStateSaved())
            return;    //防止Activity被回收时报 Can not perform this action after onSaveInstanceState的错
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
