/*
 * Entry screen for the PK match: its layout, title and button are wired through the
 * NewBaseActivity hooks. The button opens PkGameRunActivity with the name "PK赛". It can also show
 * a titleless prompt dialog built from a shared layout.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.rensavan.schurter.R;

/**
 * PK赛入口页面
 */
public class PkGameActivity extends NewBaseActivity {

    private Button startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pk_game;
    }

    @Override
    protected void bindViews() {
        startButton = findViewById(R.id.btnStartPk);
        // Sets the header text through the base activity's title helper.
        setTitleText("PK赛");
    }

    @Override
    protected void initData() {}

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PkGameActivity.this, PkGameRunActivity.class);
                intent.putExtra("name", "PK赛");
                startActivity(intent);
            }
        });
    }

    //显示提示性Dialog
    public void showPromptDialog(String title) {
        // The title is passed as the fragment tag, not shown as text.
        DialogFragment dialog = new PromptDialog();
        dialog.show(getSupportFragmentManager(), title);
    }

    public static class PromptDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Drops the dialog's title bar before the layout is inflated, so only the layout's own
            // content appears.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            return inflater.inflate(R.layout.dialog_common, container);
        }
    }

}
