/*
 * Shows the training records for one mode. The id and title come from the launching intent, and
 * the records load on an AsyncTask into a list adapter. The action button opens
 * AnalysisChartActivity with the loaded list, and a long press on the title captures the screen
 * and shares it. trainData is written by the background task and read by the click handler, so it
 * stays null until loading finishes. A one-time popup points to the long-press sharing, and share
 * SDK results and cleanup go through onActivityResult and onDestroy.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavan.schurter.adapter.TrainAnalysisAdapter;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import share.ShareCallback;

import java.util.ArrayList;
import java.util.List;

import callback.SaveCallback;

public class TrainAnalysisActivity extends BaseActivity {

    private ListView listView;
    private TextView titleView3;
    private Button actionButton;
    private Button backButton3;
    /**
     * Defaults to 1, the same fallback used when the intent has no id extra.
     */
    private int analysisId = 1;
    private String title;
    private TrainAnalysisAdapter trainAdapter;
    /**
     * Held as an ArrayList because it is passed whole to putExtra for the chart screen.
     */
    private ArrayList<TrainDataModel> trainData;

    private void readIntentExtras() {
        analysisId = getIntent().getIntExtra("id", 1);
        title = getIntent().getStringExtra("title");
    }

    private void loadTrainData() {
        new LoadTrainDataTask().execute();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        backButton3 = (Button) findViewById(R.id.btnBack);
        actionButton = (Button) findViewById(R.id.btnAction);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("图表");
        titleView3 = (TextView) findViewById(R.id.tvTitle);
        titleView3.setText(title);
        setListeners();
    }

    private void setListeners() {
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is null before the load task finishes and empty when there are no
                // records; in both cases a toast is shown instead of opening the chart.
                if (trainData != null && trainData.size() > 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "tbfx");
                    Intent i = new Intent(TrainAnalysisActivity.this, AnalysisChartActivity.class);
                    i.putExtra("title", title);
                    i.putExtra("list", trainData);
                    startActivity(i);
                } else {
                    AppUtils.showToastMessage(getApplicationContext(), "亲，你暂时没有" + title + " 训练数据哦~赶快训练吧~");
                }
            }
        });
        titleView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Takes a screenshot, saves it asynchronously, then shares it. A failed save stops
                // silently. The file is named "screenshot" plus the current milliseconds and is
                // resolved through ImageCache before sharing, and the share result is ignored.
                ScreenshotUtil.captureActivity(TrainAnalysisActivity.this, new ScreenshotUtil.ResultCallback() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        BitmapUtil.saveBitmapToFileAsync(TrainAnalysisActivity.this, bitmap, "screenshot" + System.currentTimeMillis(), new SaveCallback() {
                            @Override
                            public void onSaved(boolean success, String filePath) {
                                if (!success) {
                                    return;
                                }
                                ShareHelper.getInstance().shareImageFile(TrainAnalysisActivity.this, "#晒训练分析#",
                                        "我的" + title + "模式训练记录分析,大家加油哦~", ImageCache.getInstance(getApplicationContext()).getCacheFile(filePath),
                                        new ShareCallback() {
                                            @Override
                                            public void onShareResult(String platform, String bizTag, String status) {

                                            }
                                        });
                            }
                        });
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.train_analysis);
        readIntentExtras();
        initViews();
        // Loading starts after initViews so that listView exists when onPostExecute sets the
        // adapter. The tip likewise needs titleView3 as its anchor.
        loadTrainData();
        showAnalysisTip();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class LoadTrainDataTask extends AsyncTask<Void, Void, List<TrainDataModel>> {

        @Override
        protected List<TrainDataModel> doInBackground(Void... params) {
            // Runs on the worker thread. The cast throws ClassCastException if the controller
            // returns a List that is not an ArrayList.
            trainData = (ArrayList<TrainDataModel>) TrainDataController.getInstance().getTrainDataList(getApplicationContext(), analysisId);
            return trainData;
        }

        @Override
        protected void onPostExecute(List<TrainDataModel> list) {
            super.onPostExecute(list);
            // A null or empty result leaves the list without an adapter and shows the no-data
            // toast.
            if (list != null && list.size() > 0) {
                trainAdapter = new TrainAnalysisAdapter(TrainAnalysisActivity.this, list);
                listView.setAdapter(trainAdapter);
            } else {
                AppUtils.showToastMessage(getApplicationContext(), "亲，你暂时没有" + title + "训练数据哦~赶快训练吧~");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Shows the popup only once. The flag is read through the basebusiness AppUtils and saved as
     * true through AppHelper after the popup is shown.
     */
    private void showAnalysisTip() {
        boolean isShow = com.garmetra.basebusiness.util.AppUtils.getInstance(getApplicationContext()).getBoolean("isShowAnalysisTip");
        if (isShow) {
            return;
        }
        AppUtils.showPopup(this, "长按标题可截图分享哦～～", titleView3, Gravity.BOTTOM, 100);
        AppHelper.getInstance(getApplicationContext()).saveBoolean("isShowAnalysisTip", true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI, which onDestroy releases.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
