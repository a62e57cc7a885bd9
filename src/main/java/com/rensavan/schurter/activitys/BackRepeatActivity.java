/*
 * Lists seven backward digit-repeat levels, from 3 to 9 digits, in a vertical RecyclerView; each
 * row opens ListenNumbersActivity. Taps are handled by ItemClickListener, which reads this
 * activity's projects and adapter fields. The shared text-to-speech instance is shut down when the
 * activity is destroyed.
 */
package com.rensavan.schurter.activitys;

import android.os.Handler;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.ProjectAdapter;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.util.TextToSpeechUtil;

import java.util.ArrayList;

public class BackRepeatActivity extends NewBaseActivity {
    private RecyclerView recyclerView;

    /**
     * Read by ItemClickListener by position, so the list order must match the adapter order.
     */
    ArrayList<ProjectModel> projects;
    ProjectAdapter adapter;

    private Button titleButton;

    String[] digits = new String[] {
            "7", "6", "3", "4", "0", "1", "2", "4", "5", "8", "9"
    };

    int index = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hearing_train;
    }

    @Override
    protected void initData() {
        createProjects();

        // Needs recyclerView from bindViews and projects from createProjects; setListeners in turn
        // needs this adapter to exist.
        adapter = new ProjectAdapter(this, projects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindViews() {
        setTitleText("听数倒背");

        recyclerView = (RecyclerView) findViewById(R.id.rvProject);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setListeners() {
        adapter.setOnItemClickListener(new ItemClickListener(this));
    }

    private void createProjects() {
        projects = new ArrayList<>();
        // Each id, such as back_repeat_3, is passed on as the modeId extra and checked against the
        // AppLockManager keys when tapped.
        projects.add(new ProjectModel("back_repeat_3", "3个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_4", "4个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_5", "5个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_6", "6个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_7", "7个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_8", "8个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
        projects.add(new ProjectModel("back_repeat_9", "9个数字", ListenNumbersActivity.class, R.drawable.btn_yellow_selector));
    }

    private void playDigitsSequentially() {
        if (index >= digits.length) return;

        TextToSpeechUtil.getInstance().speak(getApplicationContext(), digits[index]);
        index++;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playDigitsSequentially();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared TextToSpeechUtil instance when this screen is destroyed.
        TextToSpeechUtil.getInstance().shutdown();
    }
}
