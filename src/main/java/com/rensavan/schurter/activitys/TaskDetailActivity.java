/*
 * Displays one saved task and lets the user share a screenshot of it. initData reads the task id
 * from the intent extra and loads the task from TaskController into the text views. Publisher and
 * receiver each appear twice, and the single task date is shown under both signatures. Sharing
 * chains three asynchronous steps: capture the activity as a bitmap, save it to a timestamped
 * file, then pass the cached file to ShareHelper. UMShareAPI receives activity results and is
 * released when the activity is destroyed.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.TaskController;
import com.rensavan.schurter.model.TaskModel;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import callback.SaveCallback;
import share.ShareCallback;

public class TaskDetailActivity extends NewBaseActivity {

    private TextView nameView;
    private TextView contentView;
    private TextView prizeView;
    private TextView publisherView;
    private TextView receiverView;

    private TextView publisherSignView;
    private TextView receiverSignView;

    private TextView publisherDateView;
    private TextView receiverDateView;

    private Button shareButton;

    private int taskId;
    private TaskModel task;

    private void readTaskId() {
        // Without the extra, the id falls back to 1, the id that TaskActivity gives its sample
        // task.
        taskId = getIntent().getIntExtra("taskId", 1);
    }

    private void showTask() {
        AppUtils.logEvent("addTask:" + taskId);
        task = TaskController.getInstance().getTask(getApplicationContext(), taskId);
        // When no task is found for the id, the views keep their layout text and task stays null.
        if (task != null) {
            publisherView.setText(task.publisher);
            receiverView.setText(task.receiver);
            nameView.setText(task.name);
            contentView.setText(task.content);
            prizeView.setText(task.prize);
            publisherSignView.setText(task.publisher);
            publisherDateView.setText(task.date);
            receiverSignView.setText(task.receiver);
            receiverDateView.setText(task.date);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_taskdetail;
    }

    @Override
    protected void initData() {
        readTaskId();
        // Runs after bindViews has set the views, because showTask writes into them.
        showTask();
    }

    @Override
    protected void bindViews() {
        publisherView = (TextView) findViewById(R.id.tvPubliser);
        receiverView = (TextView) findViewById(R.id.tvReceiver);
        nameView = (TextView) findViewById(R.id.tvName);
        contentView = (TextView) findViewById(R.id.tvContent);
        prizeView = (TextView) findViewById(R.id.tvPrize);
        publisherSignView = (TextView) findViewById(R.id.tvPubliserSign);
        receiverSignView = (TextView) findViewById(R.id.tvReceiverSign);
        publisherDateView = (TextView) findViewById(R.id.tvDatePubliser);
        receiverDateView = (TextView) findViewById(R.id.tvDateReceiver);
        shareButton = (Button) findViewById(R.id.btnShare);
        setTitleText(getResources().getString(R.string.small_task));
    }

    @Override
    protected void setListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getApplicationContext(),"share_task");
                ScreenshotUtil.captureActivity(TaskDetailActivity.this, new ScreenshotUtil.ResultCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        // The current time in the file name gives each capture a distinct name, so
                        // repeated shares do not overwrite one another.
                        BitmapUtil.saveBitmapToFileAsync(TaskDetailActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                            @Override
                            public void onSaved(boolean success, String filePath) {
                                // A failed save ends the chain silently: nothing is shared and no
                                // message is shown.
                                if (!success) {
                                    return;
                                }
                                // The share title is built from the loaded task's name. The file
                                // is looked up through ImageCache using the path the save
                                // reported.
                                ShareHelper.getInstance().shareImageFile(TaskDetailActivity.this, "#小约定#" + task.name, "#见证#大家一起见证我们的小约定~~", ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath), new ShareCallback() {
                                    @Override
                                    public void onShareResult(String first, String second, String third) {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the share SDK complete its callbacks when the user returns from
        // the app they shared to.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
