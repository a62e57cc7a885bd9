/*
 * Shows the listen-and-act training modes in a vertical RecyclerView and opens the chosen mode's
 * training screen. loadProjects fills the projects list, initData wraps it in a ProjectAdapter,
 * and setListeners hands item taps to ListenActionItemClickListener, which reads projects and
 * adapter back from this activity. bindViews must run before initData, which uses projectList, and
 * initData must run before setListeners, which uses adapter.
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

public class ListenActionActivity extends NewBaseActivity{
    private Button hintButton;
    private RecyclerView projectList;
    /**
     * Package-private so ListenActionItemClickListener can look up the tapped mode by position and
     * refresh adapter after an unlock.
     */
    ArrayList<ProjectModel> projects;
    ProjectAdapter adapter;

    String[] digitSequence = {"7", "6", "3", "4", "0", "1", "2", "4","5","8","9"};
    int speakIndex = 0;

    /**
     * Builds nine modes, each opening ListenActionTrainActivity. The first argument becomes the
     * modeId extra and the second the modeName extra. ListenActionTrainActivity splits that name
     * on "vs" into two category labels, so each name needs one "vs" with a category on each side.
     */
    private void loadProjects() {
        projects = new ArrayList<>();
        ProjectModel project;
        project = new ProjectModel("listen_action_veg_fru", "蔬菜vs水果", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_ani_pla", "动物vs植物", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_veg_ani", "蔬菜vs动物", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_fru_ani", "水果vs动物", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_let_dig", "数字vs字母", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_aves_insect", "鸟类vs昆虫", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_fish_veg", "鱼类vs蔬菜", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_aves_fru", "鸟类vs水果", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);

        project = new ProjectModel("listen_action_insect_pla", "昆虫vs植物", ListenActionTrainActivity.class, R.drawable.btn_green_selector);
        projects.add(project);


    }


    private void speakNextDigit() {
        if (speakIndex >= digitSequence.length) return;

        TextToSpeechUtil.getInstance().speak(getApplicationContext(), digitSequence[speakIndex]);
        speakIndex++;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speakNextDigit();
            }
        }, 2000);
    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_hearing_train;
    }

    @Override
    protected void initData() {


        // Must come before the adapter is created, since the adapter receives the projects list
        // built here.
        loadProjects();
        adapter = new ProjectAdapter(this, projects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        projectList.setLayoutManager(layoutManager);
        projectList.setAdapter(adapter);

    }

    @Override
    protected void bindViews() {

        setTitleText("听词做动作");
        projectList = (RecyclerView) this.findViewById(R.id.rvProject);
        // Set here so that initData can attach the layout manager and adapter to projectList.
        projectList.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void setListeners() {
        adapter.setOnItemClickListener(new ListenActionItemClickListener(this));



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the shared TextToSpeechUtil instance when this list screen goes away.
        TextToSpeechUtil.getInstance().shutdown();
    }

}
