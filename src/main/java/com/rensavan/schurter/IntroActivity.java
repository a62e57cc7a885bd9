/*
 * Shows the training instructions as a two-tab TabHost. onCreate sets the layout and title, then
 * setupTabs builds one tab per title, each with an inflated indicator and a content view from the
 * layout.
 */
package com.rensavan.schurter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensavan.schurter.util.AppHelper;

public class IntroActivity extends BaseActivity {
	private static final String TAG = "IntroActivity";
	private TabHost tabHost;
	private AppHelper helper;
	View tab1View,tab2View;
	String[] tabTitles = {"舒尔特方格","关于注意力"};
	View[] tabViews ={tab1View,tab2View};
	int[] tabContentIds = {R.id.tab1,R.id.tab2};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout(R.layout.intro);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		helper = new AppHelper(this);
		setTitle2("训练说明");
		setupTabs();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void setupTabs()
	{
	     // setup() is required before addTab when the TabHost is obtained through findViewById.
	     // The loop uses the length of tabViews, so tabTitles and tabContentIds must have at least
	     // as many entries; each index pairs a title with its content id.
	     tabHost.setup();
	     for (int i=0;i<tabViews.length;i++)
	     {
		     tabViews[i] = LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
		     TextView tv = (TextView)tabViews[i].findViewById(R.id.tv_title);
		     tv.setText(tabTitles[i]);
		     tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(tabViews[i]).setContent(tabContentIds[i]));
	     }

	}

}
