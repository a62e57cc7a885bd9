/*
 * Shows a vertical menu of three listening-training modes, each tied to the activity that runs it.
 * On first entry, a notice about speech playback support is shown once and then marked as seen in
 * the "SchurterPrefsFile" preferences. Tapping a mode requires a network connection; the chosen
 * mode's id and name are passed as intent extras. bindViews must run before initData, which sets
 * the adapter on the RecyclerView, and initData before setListeners, which attaches the click
 * listener to that adapter. Leaving the menu shuts down the text-to-speech helper.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.ProjectAdapter;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.util.TextToSpeechUtil;
import com.rensavan.schurter.widget.CommonDialog;

import java.util.ArrayList;

import callback.DialogCallback;
import listener.OnItemClickListener;

public class HearingTrainActivity extends NewBaseActivity {
    private RecyclerView projectList;
    private ProjectAdapter adapter;
    private ArrayList<ProjectModel> projects;

    private void checkTipShown() {
        // The flag is written right after the dialog is shown, so the notice appears at most once
        // however it is closed.
        if (!SPUtils.getInstance("SchurterPrefsFile").getBoolean("hearing_tip_show")) {
            CommonDialog commonDialog = new CommonDialog(this, "温馨提示", "由于部分手机不支持语言播报，如果训练时没有声音，请检查下音量和语音播报设置～,如果手机默认不支持，可搜索下载安装\"谷歌文字转语音引擎\"（官方QQ群文件里也有）~", "知道了", true);
            commonDialog.setCallback(new DialogCallback() {
                @Override
                public void onConfirm(Object o) {
                    commonDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
            SPUtils.getInstance("SchurterPrefsFile").put("hearing_tip_show", true);
        }
    }

    /**
     * Must run before the adapter is created in initData, because the adapter receives this list.
     */
    private void loadProjects() {
        projects = new ArrayList<ProjectModel>();
        ProjectModel rp = new ProjectModel("", "听数报数", RepeatActivity.class, R.drawable.btn_blue_selector);
        projects.add(rp);
        ProjectModel br = new ProjectModel("", "听数倒背", BackRepeatActivity.class, R.drawable.btn_yellow_selector);
        projects.add(br);
        ProjectModel lp = new ProjectModel("", "听词做动作", ListenActionActivity.class, R.drawable.btn_green_selector);
        projects.add(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hearing_train;
    }

    @Override
    protected void initData() {
        checkTipShown();
        loadProjects();
        adapter = new ProjectAdapter(this, projects);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        projectList.setLayoutManager(manager);
        projectList.setAdapter(adapter);
    }

    @Override
    protected void bindViews() {
        setTitleText("听觉注意力训练");
        projectList = findViewById(R.id.rvProject);
        projectList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // A click is refused with a toast when there is no connection, and no activity is
                // started.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.make().show("网络连接失败，请重试～～");
                    return;
                }
                // pos indexes projects directly, since this list has no header row.
                ProjectModel p = projects.get(pos);
                Intent intent = new Intent(HearingTrainActivity.this, p.activityClass);
                intent.putExtra("modeId", p.id);
                intent.putExtra("modeName", p.name);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the text-to-speech helper used by the training modes when this menu is
        // destroyed.
        TextToSpeechUtil.getInstance().shutdown();
    }
}
