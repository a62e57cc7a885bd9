/*
 * Lists seven number-repeat modes, for 3 through 9 digits, in a vertical RecyclerView; each one
 * opens ListenNumbersActivity. bindViews finds the RecyclerView, initData builds the list and the
 * adapter into it, and setListeners attaches a RepeatItemClickListener, so each step depends on
 * the one before. The listener reads projects and adapter directly. onDestroy shuts down the
 * shared text-to-speech helper when the screen closes.
 */
package com.rensavan.schurter.activitys;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.ProjectAdapter;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.util.TextToSpeechUtil;

import java.util.ArrayList;

/**
 * 听数报数界面
 * 包含3到9个数字的报数模式
 */
public class RepeatActivity extends NewBaseActivity {

    /**
     * Package-private so RepeatItemClickListener can reach the adapter and the projects list,
     * where a list position equals the tapped item's position.
     */
    ProjectAdapter adapter;
    private RecyclerView recyclerView;
    ArrayList<ProjectModel> projects;

    /**
     * Ids run from repeat_3 to repeat_9 in list order. The listener passes each id as the modeId
     * extra and checks it against the lock keys.
     */
    private void buildProjects(){
        projects = new ArrayList<>();

        ProjectModel projectModel = new ProjectModel("repeat_3","3个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel);
        ProjectModel projectModel4 = new ProjectModel("repeat_4","4个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel4);

        ProjectModel projectModel5 = new ProjectModel("repeat_5","5个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel5);

        ProjectModel projectModel6 = new ProjectModel("repeat_6","6个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel6);

        ProjectModel projectModel7 = new ProjectModel("repeat_7","7个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel7);

        ProjectModel projectModel8 = new ProjectModel("repeat_8","8个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel8);

        ProjectModel projectModel9 = new ProjectModel("repeat_9","9个数字", ListenNumbersActivity.class, R.drawable.btn_blue_selector);
        projects.add(projectModel9);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hearing_train;
    }

    @Override
    protected void initData() {
        buildProjects();

        adapter = new ProjectAdapter(this,projects);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindViews() {
        setTitleText("听数报数");
        recyclerView = findViewById(R.id.rvProject);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void setListeners() {
        adapter.setOnItemClickListener(new RepeatItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy on the TextToSpeechUtil singleton, not on an instance owned
        // by this screen.
        TextToSpeechUtil.getInstance().shutdown();
    }
}
