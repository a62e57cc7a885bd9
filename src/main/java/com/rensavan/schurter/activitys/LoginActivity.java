/*
 * Signs the user in through QQ or WeChat: tapping an avatar starts that platform's authorization
 * through ShareHelper, but only when the agreement box is ticked and the platform's app is
 * installed. On success the returned profile map is saved through UserController with a platform
 * code, the account is bound with the uid, name and icon URL, event 100 is dispatched on the app's
 * EventBus, and the screen closes. onActivityResult forwards results to UMShareAPI, the share SDK
 * that handles the authorization flow.
 */
package com.rensavan.schurter.activitys;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.util.BrowserUtils;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.widget.CircleImageView;
import com.rensavan.schurter.widget.CustomUrlTextView;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garmetra.basebusiness.ShareHelper;
import com.rensavan.schurter.util.AppUtils;
import com.garmetra.basebusiness.util.grantor.PermissionCallback;
import com.garmetra.basebusiness.util.grantor.PermissionGrantor;

import java.util.Map;

public class LoginActivity extends NewBaseActivity {

    private LinearLayout qqLoginLayout;
    private LinearLayout wxLoginLayout;

    private CircleImageView qqAvatar;
    private CircleImageView wxAvatar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        setTitleText("登录");
        // contractText is assigned in bindViews, so this relies on bindViews having run first;
        // agreementHtml is a field initializer and is already set here.
        contractText.setHtmlText(agreementHtml);
        // Marks permission as granted in the Tencent SDK before any QQ login can start.
        Tencent.setIsPermissionGranted(true);
    }
    private CustomUrlTextView contractText;
    private CheckBox agreeBox;
    @Override
    protected void bindViews() {
        qqLoginLayout = findViewById(R.id.llQQLogin);
        wxLoginLayout = findViewById(R.id.llWxLogin);
        contractText = (CustomUrlTextView) findViewById(R.id.ctvUserContract);
        contractText.setLinkColor(R.color.light_blue_old);
        agreeBox = (CheckBox) findViewById(R.id.cbAgree);
        // The box starts unticked on every visit, so the user must tick it each time before either
        // login works.
        agreeBox.setChecked(false);

        qqAvatar = (CircleImageView) findViewById(R.id.civQQ);
        qqAvatar.setBorderWidth(3);
        qqAvatar.setBorderColor(getResources().getColor(R.color.white));

        wxAvatar = findViewById(R.id.civWx);
        wxAvatar.setBorderWidth(3);
        wxAvatar.setBorderColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void setListeners() {

        qqAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the agreement ticked, a toast is shown and no login starts; the WeChat
                // avatar uses the same gate.
                if(agreeBox.isChecked()) {
                    loginWithQQ();
                }else{
                    AppUtils.showToastMessage(getApplicationContext(),"请阅读并同意《用户使用协议》和《隐私政策》");
                }
            }
        });
        wxAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreeBox.isChecked()) {
                    loginWithWeixin();
                }else{
                    AppUtils.showToastMessage(getApplicationContext(),"请阅读并同意《用户使用协议》和《隐私政策》");
                }
            }
        });
    }

    /**
     * Two links rendered in contractText with the color set in bindViews.
     */
    String agreementHtml ="已阅读并同意"+
            "<a href=\"http://www.vendor.example/agreement/userAgreement.htm?__type=2\">《用户服务协议》 </a>和"+
            "<a href=\"http://www.vendor.example/agreement/policy.htm?__type=2\">《隐私政策》</a>";

    private void requestInstallPermission(String transpodPath) {
        PermissionGrantor.requestPermission(this, new PermissionCallback() {
            @Override
            public void onGranted(@NonNull String[] grantedPermission) {
            }

            @Override
            public void onDenied(@NonNull String[] deniedPermission) {

            }
        }, transpodPath, Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    private void loginWithQQ() {
        // Checks for the QQ app by package name; when it is missing, a toast is shown and no
        // loading dialog appears.
        boolean hasQQ = BrowserUtils.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
        if (!hasQQ) {
            AppUtils.showToastMessage(getApplicationContext(), "手机未安装QQ客户端，无法进行QQ授权登录～");
            return;
        }
        // Every callback below except onStart dismisses this dialog.
        showLoadingDialog("登录中...");
        ShareHelper.getInstance().requestPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                AppUtils.logTagged("", "QQ onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                dismissLoading();
                AppUtils.logTagged("", "QQ onComplete:" + data.keySet());

                // Platform code 1 marks QQ; the WeChat path uses 2.
                UserController.getInstance().saveThirdPartyInfo(getApplicationContext(), data, 1);
                // Values come from the keys "uid", "name" and "iconurl"; a missing key passes null
                // on.
                bindUser(data.get("uid"), data.get("name"), data.get("iconurl"));
                // Dispatched with no payload before finish; bindUser's reply arrives
                // asynchronously, possibly after this screen is gone, which is why it uses the
                // application context.
                EventBus.getInstance().dispatch(100, null);
                AppUtils.showToastMessage(getApplicationContext(), "QQ授权登录成功");
                finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                dismissLoading();
                AppUtils.logTagged("", "QQ onError:" + t.getMessage());
                AppUtils.showToastMessage(getApplicationContext(), "QQ授权登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // Cancel only closes the dialog and logs; no toast is shown.
                dismissLoading();
                AppUtils.logTagged("", "QQ onCancel");
            }
        });
    }

    private void loginWithWeixin() {
        // Same flow as QQ but checks for the WeChat package.
        boolean hasWeixin = BrowserUtils.isAppInstalled(getApplicationContext(), "com.tencent.mm");
        if (!hasWeixin) {
            AppUtils.showToastMessage(getApplicationContext(), "手机未安装微信客户端，无法进行微信授权登录～");
            return;
        }
        showLoadingDialog("登录中...");
        ShareHelper.getInstance().requestPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                AppUtils.logTagged("", "Weixin onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                dismissLoading();
                AppUtils.logTagged("", "Weixin onComplete:" + data.keySet());

                // Platform code 2 marks WeChat.
                UserController.getInstance().saveThirdPartyInfo(getApplicationContext(), data, 2);
                bindUser(data.get("uid"), data.get("name"), data.get("iconurl"));
                EventBus.getInstance().dispatch(100, null);
                AppUtils.showToastMessage(getApplicationContext(), "微信授权登录成功");
                finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                dismissLoading();
                AppUtils.logTagged("", "Weixin  onError:" + t.getMessage());
                AppUtils.showToastMessage(getApplicationContext(), "微信授权登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                dismissLoading();
                AppUtils.logTagged("", "Weixin onCancel");
            }
        });
    }

    private void bindUser(String socialId, String nickName, String headUrl) {
        // On success the user info is refreshed; on failure the error is only logged, and the
        // login already counted as done.
        UserController.getInstance().bindAccount(getApplicationContext(), socialId, nickName, headUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logTagged("lion", "userBind" + response);
                UserController.getInstance().refreshUserInfo(getApplicationContext());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logTagged("lion", "userBind" + error.getMessage());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the share SDK so it can complete the platform authorization it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
