/*
 * Shows a fixed list of training modes, each with summary statistics read from local storage.
 * onCreate finds the views, then initModels builds one model per mode in display order, binds the
 * list to the adapter and starts loadData. loadData fetches the saved statistics in the
 * background, copies them into the matching models by type, and refreshes the adapter in the
 * result callback. The models list is shared by the adapter, the merge step and the click handler,
 * so a row position picks the mode whose type and name are passed to the per-day analysis screen.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavan.schurter.adapter.AnalysisRowAdapter;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.AnalysisDataModel;
import com.rensavan.schurter.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练分析列表
 */
public class AnalysisActivity extends BaseActivity {
	private ListView listView;
	private AnalysisRowAdapter adapter;
	private TaskExecutor taskRunner;
	/**
	 * Rows in display order; mergeRecords updates these same instances in place, so the adapter
	 * sees new values without being handed a new list.
	 */
	private ArrayList<AnalysisDataModel> models;
	private TextView tipsView;

	private void loadData() {
		// The query and merge run in compute, off the UI thread; onResult only asks the adapter to
		// redraw, because the rows were already changed in place.
		taskRunner.executeInBackground(this, new TaskExecutor.BackgroundTask() {

			@Override
			public Object compute() {
				List<AnalysisDataModel> logs = TrainDataController
						.getInstance().getAnalysisData(AnalysisActivity.this);
				// A null or empty result skips the merge, leaving each row with the values its
				// constructor set.
				if (logs != null && logs.size() > 0) {
					mergeRecords(logs);
				}
				return logs;
			}

			@Override
			public void onResult(Object result) {
				adapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Matches each display row with the loaded record of the same type by a nested scan of rows
	 * times records; if several records share a type the last one wins, and rows with no matching
	 * record keep their previous values.
	 */
	private void mergeRecords(final List<AnalysisDataModel> logs) {
		for (AnalysisDataModel m : models) {
			for (AnalysisDataModel c : logs) {
				if (m.type == c.type) {
					m.cardTimes = c.cardTimes;
					m.totalTime = c.totalTime;
					m.times = c.times;
					m.avgTime = c.avgTime;
					// 101：专注一分钟，最好成绩单独查询
					if (c.type == 101) {
						m.bestTime = TrainDataController.getInstance()
								.getBestTimeByName(getApplicationContext(),
										c.type, "desc");
					} else {
						m.bestTime = c.bestTime;
					}
				}
			}
		}
	}

	/**
	 * Must run after initViews because it sets the adapter on listView; the order of additions is
	 * the order of the rows and of the click positions.
	 */
	private void initModels() {
		taskRunner = new TaskExecutor();
		models = new ArrayList<AnalysisDataModel>();

		AnalysisDataModel model = new AnalysisDataModel(1,
				"标准训练");
		models.add(model);

		model = new AnalysisDataModel(3, "经典3x3");
		models.add(model);

		model = new AnalysisDataModel(4, "经典4x4");
		models.add(model);

		model = new AnalysisDataModel(6, "经典6x6");
		models.add(model);

		model = new AnalysisDataModel(7, "经典7x7");
		models.add(model);

		model = new AnalysisDataModel(8, "经典8x8");
		models.add(model);

		model = new AnalysisDataModel(9, "经典9x9");
		models.add(model);

		model = new AnalysisDataModel(10, "经典A-Z");
		models.add(model);

		model = new AnalysisDataModel(11, "经典a-z");
		models.add(model);

		model = new AnalysisDataModel(43, "儿童3x3");
		models.add(model);

		model = new AnalysisDataModel(44, "儿童4x4");
		models.add(model);

		model = new AnalysisDataModel(45, "儿童5x5");
		models.add(model);

		model = new AnalysisDataModel(46, "儿童6x6");
		models.add(model);

		model = new AnalysisDataModel(47, "儿童7x7");
		models.add(model);

		model = new AnalysisDataModel(48, "儿童8x8");
		models.add(model);

		model = new AnalysisDataModel(49, "儿童9x9");
		models.add(model);

		model = new AnalysisDataModel(50, "儿童A-Z");
		models.add(model);

		model = new AnalysisDataModel(51, "儿童a-z");
		models.add(model);

		model = new AnalysisDataModel(33,
				"挑战3x3");
		models.add(model);

		model = new AnalysisDataModel(34,
				"挑战4x4");
		models.add(model);

		model = new AnalysisDataModel(35,
				"挑战5x5");
		models.add(model);

		model = new AnalysisDataModel(36,
				"挑战6x6");
		models.add(model);

		model = new AnalysisDataModel(37,
				"挑战7x7");
		models.add(model);

		model = new AnalysisDataModel(38,
				"挑战8x8");
		models.add(model);

		model = new AnalysisDataModel(39,
				"挑战9x9");
		models.add(model);

		model = new AnalysisDataModel(40,
				"挑战A-Z");
		models.add(model);

		model = new AnalysisDataModel(41,
				"挑战a-z");
		models.add(model);

		model = new AnalysisDataModel(23, "疯狂3x3");
		models.add(model);

		model = new AnalysisDataModel(24, "疯狂4x4");
		models.add(model);

		model = new AnalysisDataModel(2, "疯狂5x5");
		models.add(model);

		model = new AnalysisDataModel(26, "疯狂6x6");
		models.add(model);

		model = new AnalysisDataModel(27, "疯狂7x7");
		models.add(model);

		model = new AnalysisDataModel(28, "疯狂8x8");
		models.add(model);

		model = new AnalysisDataModel(29, "疯狂9x9");
		models.add(model);

		model = new AnalysisDataModel(30, "疯狂A-Z");
		models.add(model);

		model = new AnalysisDataModel(31, "疯狂a-z");
		models.add(model);

		model = new AnalysisDataModel(101, "专注一分钟");
		models.add(model);

		model = new AnalysisDataModel(1012, "速算舒尔特");
		models.add(model);

		// The adapter gets the list before any data arrives, so rows first show empty statistics
		// and fill in after loadData's callback.
		adapter = new AnalysisRowAdapter(this, models);
		listView.setAdapter(adapter);

		// loadData is started only here, so the statistics are read once each time the screen is
		// created.
		loadData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_custom_list);
		setTitle2("训练分析");

		tipsView = (TextView) findViewById(R.id.tvTips);
		tipsView.setText("尊重隐私，训练数据只保存在手机本地，点击项目查看每天数据");
		tipsView.setVisibility(View.VISIBLE);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos is used directly as an index into models, so row positions must match the
				// list built in initModels.
				AnalysisDataModel m = models.get(pos);
				Intent i = new Intent(AnalysisActivity.this,
						TrainAnalysisActivity.class);
				// Passes the mode type under "id" and its display name under "title".
				i.putExtra("id", m.type);
				i.putExtra("title", m.modeName);
				startActivity(i);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_analysis);
		// initViews must come before initModels, which binds the adapter to listView.
		initViews();
		initModels();
		setListeners();
	}
}
