/*
 * Collects a user's feedback text and an optional contact, checks the text length, and sends it
 * through UserController with app and device details appended. A reply whose JSON "code" is 10000
 * counts as success and clears both fields; any other code or a network error shows a retry toast.
 */
package com.rensavan.schurter.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.DeviceUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONObject;

public class FeedbackActivity extends NewBaseActivity {
    private EditText contentEdit;
    private EditText contactEdit;
    private Button submitButton;

    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        // Checks run in order: empty text, then under 10 characters, then over 100. Each Chinese
        // character counts as one, so 9 characters is rejected and 10 is accepted.
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToastMessage(getApplicationContext(), "请输入您的意见或建议～");
        } else if (content.length() < 10) {
            AppUtils.showToastMessage(getApplicationContext(), "请输入10个字以上的意见或建议～");
        } else if (content.length() > 100) {
            AppUtils.showToastMessage(getApplicationContext(), "请输入100个字以内的意见或建议～");
        } else {
            // Feedback text followed by app and device details, separated by "|".
            String newContent = content + "|" + com.blankj.utilcode.util.AppUtils.getAppVersionName() + "|" + DeviceUtils.getManufacturer() + "|" + DeviceUtils.getModel() + "|" + DeviceUtils.getSDKVersionName();
            // A contact is appended only when non-empty and under 50 characters; a longer one is
            // dropped without a message, giving text|version|manufacturer|model|SDK|contact.
            if (!TextUtils.isEmpty(contact) && contact.length() < 50) {
                newContent = newContent + "|" + contact;
            }

            UserController.getInstance().submitFeedback(getApplicationContext(), newContent, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // The response is cast to a String and parsed as JSON; if that throws, the
                        // exception is only printed and no toast appears.
                        JSONObject jsonObject = new JSONObject((String) response);
                        // Only a code of 10000 is success; any other or missing code shows the
                        // failure toast.
                        if (JsonUtil.optInt(jsonObject, "code") == 10000) {
                            AppUtils.showToastMessage(FeedbackActivity.this.getApplicationContext(), "提交成功，谢谢您的反馈，我们将及时跟进处理～");
                            FeedbackActivity.this.contentEdit.setText("");
                            FeedbackActivity.this.contactEdit.setText("");
                            return;
                        }
                        AppUtils.showToastMessage(FeedbackActivity.this.getApplicationContext(), "提交失败，请检查网络后重试～");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley network and HTTP errors end here with the same retry message as a
                    // rejected submission.
                    AppUtils.showToastMessage(FeedbackActivity.this.getApplicationContext(), "提交失败，请检查网络后重试～");
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindViews() {
        // keyboardEnable lets ImmersionBar adjust the layout when the soft keyboard opens, so the
        // input fields are not covered.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
        setTitleText("意见反馈");
        this.contentEdit = (EditText) findViewById(R.id.etContent);
        this.contactEdit = (EditText) findViewById(R.id.etContract);
        this.submitButton = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    protected void setListeners() {
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.submitFeedback();
            }
        });
    }
}
