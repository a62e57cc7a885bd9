/*
 * Shows a screen titled "探索" with one button that opens QuestionnaireActivity, through the layout,
 * binding and listener hooks it overrides from NewBaseActivity.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.NetworkUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.util.AppUtils;

public class ExploreActivity extends NewBaseActivity {


    private Button btnADHDTest;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_explore;
    }

    @Override
    protected void initData() {


    }


    /**
     * 按钮绑定
     */
    @Override
    protected void bindViews() {
        setTitleText("探索");
        btnADHDTest = (Button) findViewById(R.id.btnADHDTest);

    }

    @Override
    protected void setListeners() {

        btnADHDTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network connection, the user gets a toast and the questionnaire is not
                // opened.
                if (!NetworkUtils.isConnected()) {
                    AppUtils.showToastMessage(getApplicationContext(),"网络连接失败，请检查网络～");
                    return;
                }
                Intent intent = new Intent(ExploreActivity.this, QuestionnaireActivity.class);
                startActivity(intent);
            }
        });
    }

}
