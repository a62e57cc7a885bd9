/*
 * Shows a title and a message together with two underlined links and OK and cancel buttons. Each
 * link opens WebViewActivity on a fixed page. Constructors store their texts first, because
 * initViews copies them into the views. bindListeners wires only the two links; the caller must
 * attach listeners to OK and cancel through setOkButton and setCancelButton, or those buttons do
 * nothing.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.util.StringUtils;
import com.rensavan.schurter.activitys.WebViewActivity;

public class UserPolicyDialog extends BaseDialog implements View.OnClickListener {

    private Button okButton, cancelButton;
    private LayoutInflater inflater8;

    private String title, content, cancelText, okText;
    private Context context;
    private TextView titleView, contentView4, userContractView, policyView;
    /**
     * Only the second constructor can set this. When set, the cancel button is hidden with GONE.
     */
    private boolean hideCancel;

    /**
     * Constructor.
     */
    public UserPolicyDialog(Context context, String title, String content) {
        super(context, R.layout.dialog_user_policy);
        this.context = context;
        this.title = title;
        this.content = content;
        initViews();
        // None of the constructors calls setCancelable(false), so the back key can still cancel
        // this dialog even though a touch outside cannot.
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    /**
     * Constructor.
     */
    public UserPolicyDialog(Context context, String title, String content, String okText, boolean hideCancel) {
        super(context, R.layout.dialog_user_policy);
        this.context = context;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.hideCancel = hideCancel;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    /**
     * Constructor.
     */
    public UserPolicyDialog(Context context, String title, String content, String cancelText, String okText) {
        super(context, R.layout.dialog_user_policy);
        this.context = context;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.okText = okText;
        initViews();
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        contentView4 = findViewById(R.id.tvContent);
        userContractView = findViewById(R.id.tvUserContract);
        // Underlines the link text through the view's Paint. The second link is underlined the
        // same way.
        userContractView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyView = findViewById(R.id.tvPolicy);
        policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        okButton = findViewById(R.id.dc_btn_ok);
        cancelButton = findViewById(R.id.dc_btn_cancel);
        titleView.setText(title);
        contentView4.setText(content);
        // A cancelText or okText that StringUtils reports as blank or null keeps the label defined
        // in the layout.
        if (!StringUtils.isBlankOrNull(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!StringUtils.isBlankOrNull(okText)) {
            okButton.setText(okText);
        }
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        // Only the two links use this class as their listener. The OK and cancel buttons get their
        // listeners from the setters below.
        userContractView.setOnClickListener(this);
        policyView.setOnClickListener(this);
    }

    /**
     * Replaces any label set in initViews and installs the caller's listener. setOkButton does the
     * same for the OK button.
     */
    public UserPolicyDialog setCancelButton(String text,
                                            View.OnClickListener listener) {
        this.cancelButton.setText(text);
        this.cancelButton.setOnClickListener(listener);
        return this;
    }

    public UserPolicyDialog setOkButton(String text,
                                        View.OnClickListener listener) {
        this.okButton.setText(text);
        this.okButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Each link opens WebViewActivity with its page passed in the "url" extra. Starting an
     * activity this way relies on the context passed to the constructor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserContract:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.appvendor.example/agreement/userAgreement.htm");
                context.startActivity(intent);
                break;
            case R.id.tvPolicy:
                Intent intent2 = new Intent(context, WebViewActivity.class);
                intent2.putExtra("url", "http://www.appvendor.example/agreement/policy.htm");
                context.startActivity(intent2);
                break;
        }
    }

}
