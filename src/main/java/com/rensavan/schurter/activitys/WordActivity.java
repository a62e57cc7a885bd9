/*
 * Screen with a single play button. Tapping it passes a fixed remote audio URL to the
 * application-wide proxy's getProxyUrl. Layout, views and listeners are supplied through
 * NewBaseActivity's hooks.
 */
package com.rensavan.schurter.activitys;

import android.view.View;
import android.widget.Button;

import com.rensavan.schurter.MyApplication;
import com.rensavan.schurter.R;

public class WordActivity extends NewBaseActivity {
    private Button playButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindViews() {
        // Looked up here so setListeners can attach the click handler to it.
        playButton = (Button) findViewById(R.id.btnPlay);
    }

    @Override
    protected void setListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://dict.youdao.com/dictvoice?type=0&audio=dog";
                // The proxy is obtained from MyApplication using the application context rather
                // than the activity.
                MyApplication.getProxy(getApplicationContext()).getProxyUrl(url);
            }
        });

    }
}
