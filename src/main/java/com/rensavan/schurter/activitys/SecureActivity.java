/*
 * Account and security screen: it shows the logged-in account name, copies the account uid on a
 * long press, toggles a stored recommendation flag, and deletes the account after a confirmation
 * dialog. bindViews must run before initData, which writes into userNameView and the switch image.
 * Deletion sends the uid to the server. On a success code it clears local user info, dispatches
 * event 101 and closes the screen.
 */
package com.rensavan.schurter.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.util.JsonUtil;
import com.rensavan.schurter.widget.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import callback.DialogCallback;

/**
 * 帐号与安全界面
 */
public class SecureActivity extends NewBaseActivity {

    private TextView userNameView;
    private LinearLayout userLayout;
    private LinearLayout unregisterLayout;
    private LinearLayout recommendLayout;
    private ImageView recommendSwitch;

    /**
     * The flag defaults to true when no value is stored, so the switch then shows as on.
     */
    private void updateRecommendSwitch(){
        if(AppHelper.getInstance(getApplicationContext()).getBoolean2("isRecommend",true)){
            recommendSwitch.setImageResource(R.drawable.switch_on);
        }else{
            recommendSwitch.setImageResource(R.drawable.switch_off);
        }
    }
    /**
     * Returns at once if no user is logged in, so confirming the dialog while logged out has no
     * effect.
     */
    private void unregisterAccount(){
        if (!UserController.getInstance().isLoggedIn(getApplicationContext())) {
            return;
        }
        String qq = UserController.getInstance().getQqUid(getApplicationContext());
        UserController.getInstance().unregister(getApplicationContext(), qq,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object obj) {

                        if(obj != null){
                            try {
                                // The response is treated as a string body, and an empty body ends
                                // the callback without a toast.
                                String content = (String) obj;
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject json = new JSONObject(content);
                                    // Only code 10000 counts as success; any other code shows the
                                    // failure toast and keeps the user data.
                                    if (JsonUtil.optInt(json, "code") == 10000) {

                                        AppUtils.showToastMessage(getApplicationContext(),"帐号注销成功");
                                        //清理用户数据
                                        UserController.getInstance().clearUserInfo(getApplicationContext());

                                        EventBus.getInstance().dispatch(101, null);
                                        finish();
                                    }else{
                                        AppUtils.showToastMessage(getApplicationContext(),"帐号注销失败");
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AppUtils.showToastMessage(getApplicationContext(),"帐号注销失败");

                    }
                });

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_secure;
    }

    @Override
    protected void initData() {
        setTitleText("帐号与安全");
        // A logged-out user sees the layout's default text.
        if(UserController.getInstance().isLoggedIn(getApplicationContext())){
            userNameView.setText("帐号：" + UserController.getInstance().getQqName(getApplicationContext()));
        }

        updateRecommendSwitch();
    }

    @Override
    protected void bindViews() {
        userNameView = findViewById(R.id.tvUserName);
        userLayout = findViewById(R.id.llUser);
        unregisterLayout = findViewById(R.id.llUnRegister);
        recommendLayout = findViewById(R.id.llRecommend);
        recommendSwitch = findViewById(R.id.ivOpenRecommend);
    }

    @Override
    protected void setListeners() {
        unregisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //注销帐号
                CommonDialog dialog = new CommonDialog(SecureActivity.this,"郑重提醒","注销帐号将会永久删除所有用户信息数据（不含本地数据）","取消","确认注销");
                dialog.setCallback(new DialogCallback() {
                    @Override
                    public void onConfirm(Object data) {
                        unregisterAccount();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        userLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the raw uid, not the displayed name. Returning false leaves the
                // long-press event unconsumed.
                com.blankj.utilcode.util.ClipboardUtils.copyText(UserController.getInstance().getQqUid(getApplicationContext()));
                return false;
            }
        });
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads with the same true default as updateRecommendSwitch, writes the inverse,
                // then redraws from the saved value.
                boolean isOpen = AppHelper.getInstance(getApplicationContext()).getBoolean2("isRecommend", true);
                AppHelper.getInstance(getApplicationContext()).saveBoolean("isRecommend", !isOpen);
                updateRecommendSwitch();
            }
        });
    }
}
