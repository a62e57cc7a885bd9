/*
 * Base for dialogs docked at the bottom of the screen. onCreate removes the title before
 * setContentView, inflates the subclass layout, makes the window full width and only as tall as
 * its content, and only then calls initData and initViews, so subclasses bind views that already
 * exist.
 */
package com.rensavan.schurter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;

/**
 * 从屏幕底部弹出的选择框基类：子类给出布局，并在 initViews 里绑定按钮
 */
public abstract class PickerDialogBase extends Dialog {

    protected Activity activity;

    public PickerDialogBase(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract int getLayoutId();

    public abstract View getRootLayout();

    public abstract void initData(Object... args);

    public abstract void initViews(Object... param);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both are called with no arguments, so their varargs arrays are empty here.
        initData();
        initViews();
    }
}
