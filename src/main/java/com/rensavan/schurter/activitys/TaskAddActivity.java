/*
 * Collects a new task from five text fields, saves it through TaskController and then hands off to
 * the detail screen. saveTask saves nothing unless every field is non-empty. When the save returns
 * a positive id, it records an analytics event and opens TaskDetailActivity for that id. It then
 * dispatches bus event 3 so TaskActivity reloads its list, and closes itself.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.TaskController;
import com.rensavan.schurter.model.TaskModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.EventBus;
import com.umeng.analytics.MobclickAgent;

public class TaskAddActivity extends NewBaseActivity {

    private EditText nameEdit;
    private EditText prizeEdit;
    private EditText publisherEdit;
    private EditText contentEdit;
    private EditText receiverEdit;

    private Button saveButton;

    private void saveTask() {
        TaskModel task = new TaskModel();
        task.name = nameEdit.getText().toString();
        task.content = contentEdit.getText().toString();
        task.prize = prizeEdit.getText().toString();
        task.publisher = publisherEdit.getText().toString();
        task.receiver = receiverEdit.getText().toString();
        // A single empty field, such as a blank receiver, blocks the save and only shows a toast;
        // nothing is written.
        if (TextUtils.isEmpty(task.name) ||
                TextUtils.isEmpty(task.content) ||
                TextUtils.isEmpty(task.prize) ||
                TextUtils.isEmpty(task.publisher) ||
                TextUtils.isEmpty(task.receiver)) {
            AppHelper.showShortToast(getApplicationContext(), getResources().getString(R.string.task_save_tip));
        } else {
            // The date is stamped at save time rather than typed by the user.
            task.date = AppHelper.getCurrentDate();
            long taskId = TaskController.getInstance().saveTask(getApplicationContext(), task);
            AppUtils.logEvent("addTask:" + taskId);
            // An id of zero or less is treated as a failed save: the screen stays open with the
            // typed values and shows no message.
            if (taskId > 0) {
                MobclickAgent.onEvent(getApplicationContext(),"add_task");
                Intent intent = new Intent(TaskAddActivity.this, TaskDetailActivity.class);
                // The detail screen reads this as an int extra under the same "taskId" key.
                intent.putExtra("taskId", (int) taskId);
                startActivity(intent);
                // Dispatched before finish, so the list screen reloads while this screen closes.
                EventBus.getInstance().dispatch(3,"");
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addtask;
    }

    @Override
    protected void initData() {
        setTitleText(getResources().getString(R.string.add_task));
    }

    @Override
    protected void bindViews() {
        nameEdit = (EditText) findViewById(R.id.etName);
        contentEdit = (EditText) findViewById(R.id.etContent);
        prizeEdit = (EditText) findViewById(R.id.etPrize);
        publisherEdit = (EditText) findViewById(R.id.etPubliser);
        receiverEdit = (EditText) findViewById(R.id.etReceiver);
        saveButton = (Button) findViewById(R.id.btnSave);
    }

    @Override
    protected void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTask();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
