/*
 * Shows the stored tasks in a list, lets the user open a task's detail screen or go to the add
 * screen, and keeps the list current through the event bus. The tasks list is shared with the
 * adapter, so reloadTasks refills it in place and then notifies the adapter instead of replacing
 * it. The activity registers as a bus listener in setListeners and removes itself in onDestroy. An
 * event of type 3, which TaskAddActivity dispatches after a successful save, triggers a reload.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TaskAdapter;
import com.rensavan.schurter.controller.TaskController;
import com.rensavan.schurter.model.TaskModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends NewBaseActivity implements EventBus.ExtendOperationListener {

    private ListView listView;
    private List<TaskModel> tasks;
    private TaskAdapter adapter;
    private Button addButton;

    // Adds and saves a sample task when there are no tasks yet
    private void addSampleTask() {
        if(tasks.size()==0){
            TaskModel item=new TaskModel();
            item.id = 1;
            item.name = "每天10分钟，改变你一生";
            item.content = "坚持每天注意力训练10分钟";
            item.prize = "改变自己，改变人生";
            item.publisher = "阿杰";
            item.receiver = "小注子";
            item.date = "2017-10-1";
            tasks.add(item);
            // Storing the sample lets later reloads read it back from storage, so it is not
            // created again on the next load.
            TaskController.getInstance().saveTask(getApplicationContext(),item);
            AppHelper.showShortToastRes(getApplicationContext(), R.string.no_task_tip);
        }
    }


    private void reloadTasks() {
        // Clearing and refilling this same list keeps the adapter, which was built on it, in step
        // with the data. Assigning a new list would leave the adapter showing the old items.
        tasks.clear();
        tasks.addAll(TaskController.getInstance().getTasks(getApplicationContext()));
        AppUtils.logEvent("addTask:listsize:"+tasks.size());
        // Runs after loading, so the sample is considered only when storage returned no tasks.
        addSampleTask();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void excuteExtendOperation(int operateType, Object params) {
        switch (operateType) {
            // 3 is posted after a task has been added
            case 3:
                reloadTasks();
                break;
            default:
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initData() {
        setTitleText(getResources().getString(R.string.small_task));
        tasks = new ArrayList<TaskModel>();
        adapter = new TaskAdapter(this, tasks);
        // Relies on bindViews having already set listView; otherwise this call fails.
        listView.setAdapter(adapter);
        reloadTasks();
    }

    @Override
    protected void bindViews() {
        addButton = (Button) findViewById(R.id.btnAction);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(getResources().getString(R.string.add));
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListeners() {
        EventBus.getInstance().addListener(this);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TaskActivity.this, TaskAddActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into tasks because the adapter is built on this
                // list.
                TaskModel item = tasks.get(i);
                Intent intent = new Intent(TaskActivity.this, TaskDetailActivity.class);
                intent.putExtra("taskId", item.id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from calling reloadTasks on a destroyed activity.
        EventBus.getInstance().removeListener(this);
    }

}
