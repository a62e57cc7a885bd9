/*
 * Draws a line chart of per-day training records supplied by the caller and lets the user share a
 * screenshot of it. onCreate reads the title and record list from the intent, configures the
 * chart, plots the records through drawChart, wires the back and share buttons, and shows a
 * one-time pinch-zoom tip. Sharing chains three callbacks: the screen is captured to a bitmap, the
 * bitmap is saved to a cache file under a time-stamped key, and that cached file is passed to the
 * share helper with a caption built from the title. The share SDK receives activity results and is
 * released on destroy.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BitmapUtil;
import com.rensavan.schurter.util.ImageCache;
import com.rensavan.schurter.util.ScreenshotUtil;
import com.rensavan.schurter.widget.CommonDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.socialize.UMShareAPI;
import com.garmetra.basebusiness.ShareHelper;

import share.ShareCallback;

import java.util.ArrayList;

import callback.DialogCallback;
import callback.SaveCallback;

/**
 * 图表页
 */
public class AnalysisChartActivity extends BaseActivity {

	private TextView titleView2;
	private Button backButton2;
	private Button shareButton;
	private LineChart chart;
	private String title = "";
	private ArrayList<TrainDataModel> trainData;

	private void readIntentExtras() {
		Intent i = getIntent();
		title = i.getStringExtra("title");
		// The caller puts a serializable list of TrainDataModel under "list"; if the extra is
		// missing, trainData stays null, which drawChart treats as nothing to draw.
		trainData = (ArrayList<TrainDataModel>) i.getSerializableExtra("list");
	}

	private void initChartData() {
		drawChart();
	}

	private void initViews() {
		titleView2 = (TextView) findViewById(R.id.tvTitle);
		titleView2.setText(title);

		backButton2 = (Button) findViewById(R.id.btnBack);
		shareButton = (Button) findViewById(R.id.btnAction);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText("分享");

		chart = (LineChart) findViewById(R.id.lineChart);
		// Both axes have their lines and labels hidden, so only the curves, values and legend
		// appear; dragging and scaling are on, and with pinch zoom off the x and y axes scale
		// independently.
		chart.setDrawGridBackground(false);
		chart.setDescription(title);
		chart.setDrawBorders(false);
		chart.getAxisLeft().setEnabled(false);
		chart.getAxisRight().setDrawAxisLine(false);
		chart.getAxisRight().setDrawLabels(false);
		chart.getXAxis().setDrawAxisLine(false);
		chart.getXAxis().setDrawLabels(false);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(false);

		// The legend sits at the bottom right, laid out horizontally outside the drawing area.
		Legend legend = chart.getLegend();
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setHorizontalAlignment(
				Legend.LegendHorizontalAlignment.RIGHT);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setDrawInside(false);

	}

	private void setClickListeners() {
		backButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final AnalysisChartActivity ctx = AnalysisChartActivity.this;
				ScreenshotUtil.captureActivity(ctx,
						new ScreenshotUtil.ResultCallback() {

							@Override
							public void onResult(Bitmap bitmap) {
								// Appending the current time in milliseconds gives each capture
								// its own file name.
								BitmapUtil.saveBitmapToFileAsync(ctx, bitmap,
										"screenshot"
												+ System.currentTimeMillis(),
										new SaveCallback() {

											@Override
											public void onSaved(
													boolean success,
													String cacheKey) {
												// A failed save ends the chain without attempting a
												// share.
												if (!success) {
													return;
												}
												// The saved image is looked up again in the image
												// cache using the key the save callback returned.
												ShareHelper.getInstance()
														.shareImageFile(
																ctx,
																"#晒训练分析#",
																"我的 "
																		+ title
																		+ "模式 训练记录分析,大家加油哦~",
																ImageCache
																		.getInstance(
																				getApplicationContext())
																		.getCacheFile(
																				cacheKey),
																new ShareCallback() {

																	@Override
																	public void onShareResult(
																			String msg,
																			String data,
																			String cacheKey) {
																	}
																});
											}
										});
							}
						});
			}
		});
	}

	private void showChartTipIfNeeded() {
		// The stored flag stays false until the user confirms or cancels the dialog once; both
		// paths dismiss it and set the flag to true, so later visits skip the tip.
		boolean isShowed = AppHelper.getInstance(getApplicationContext())
				.getBoolean3("isShowChartTip");
		if (!isShowed) {// 如果从未提示过，则提示下
			final CommonDialog dialog = new CommonDialog(
					AnalysisChartActivity.this, "温馨提醒",
					"分析图表支持双手指缩放操作，动动手指试试呗~~~", "知道啦", true);
			dialog.setCallback(new DialogCallback() {
				@Override
				public void onConfirm(Object data) {
					dialog.dismiss();
					AppHelper.getInstance(getApplicationContext()).saveBoolean(
							"isShowChartTip", true);
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
					AppHelper.getInstance(getApplicationContext()).saveBoolean(
							"isShowChartTip", true);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Builds 99 synthetic records with dates "1" to "99"; for example i = 3 gives times 53
	 * (divisible by 3), avgTime (100 - 3) / 10 = 9.7 and bestTime 9.7.
	 */
	private ArrayList<TrainDataModel> createSampleData() {
		ArrayList<TrainDataModel> l = new ArrayList<TrainDataModel>();
		for (int i = 1; i < 100; i++) {
			TrainDataModel m = new TrainDataModel();
			m.date = i + "";
			m.times = i % 3 == 0 ? i + 50 : 100 - i;
			m.avgTime = (i % 2 == 0 ? i + 50 : 100 - i) / 10f;
			m.bestTime = (i % 4 == 0 ? i + 50 : 100 - i) / 10f;
			l.add(m);
		}
		return l;
	}

	private void drawChart() {
		// With missing or empty data the method returns before clearing, leaving the chart in its
		// initial empty state.
		if (trainData == null || trainData.size() == 0) {
			return;
		}

		chart.clear();
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

		// 创建图表用的x值
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> timesEntrys = new ArrayList<Entry>();
		ArrayList<Entry> avgEntrys = new ArrayList<Entry>();
		ArrayList<Entry> bestEntrys = new ArrayList<Entry>();
		// Records are read from the end backwards, so the last record gets x index 0; with records
		// [A, B, C] the x order becomes C, B, A, and each date label lines up with its values at
		// the same index.
		for (int i = 0; i < trainData.size(); i++) {
			TrainDataModel m = trainData.get(trainData.size() - 1 - i);
			xVals.add(m.date);
			// In this chart library's API an Entry takes the y value first and the x index second.
			timesEntrys.add(new Entry(m.times, i));
			avgEntrys.add(new Entry(m.avgTime, i));
			bestEntrys.add(new Entry(m.bestTime, i));
		}

		// 平均成绩曲线
		LineDataSet avgLineDataSet = new LineDataSet(avgEntrys, "平均成绩");
		// Both curves share the same styling except the colour, index 3 or 4 of the template: fill
		// at alpha 50 out of 255 and cubic Bezier smoothing. They are tied to the left axis, which
		// is hidden but still sets their scale.
		avgLineDataSet.setLineWidth(1.5f);
		avgLineDataSet.setCircleRadius(2f);
		avgLineDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[3]);
		avgLineDataSet.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[3]);
		avgLineDataSet.setDrawFilled(true);
		avgLineDataSet.setFillColor(ColorTemplate.VORDIPLOM_COLORS[3]);
		avgLineDataSet.setFillAlpha(50);
		avgLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		avgLineDataSet.setValueTextSize(10f);
		avgLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		dataSets.add(avgLineDataSet);

		LineDataSet bestLineDataSet = new LineDataSet(bestEntrys, "最好成绩");
		bestLineDataSet.setLineWidth(1.5f);
		bestLineDataSet.setCircleRadius(2f);
		bestLineDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[4]);
		bestLineDataSet.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[4]);
		bestLineDataSet.setDrawFilled(true);
		bestLineDataSet.setFillColor(ColorTemplate.VORDIPLOM_COLORS[4]);
		bestLineDataSet.setFillAlpha(50);
		bestLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		bestLineDataSet.setValueTextSize(10f);
		bestLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		dataSets.add(bestLineDataSet);

		// LineData pairs the date labels with the data sets by x index, so xVals needs one entry
		// for each index used above.
		LineData lineData = new LineData(xVals, dataSets);
		chart.setData(lineData);
		// Forces a redraw now that new data is set.
		chart.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so it can finish share flows that returned through
		// another activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setLayout(R.layout.activity_chart);
		readIntentExtras();
		initViews();
		initChartData();
		setClickListeners();
		showChartTipIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK's hold on this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
