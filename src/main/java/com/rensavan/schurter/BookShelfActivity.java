/*
 * Shows a grid of books with a loading bar. On every resume it starts a BookLoadThread and makes
 * the bar visible. Item clicks, long clicks and the shelf button each go to a listener built with
 * this activity, and handler is a BookShelfHandler bound to it.
 */
package com.rensavan.schurter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.rensavan.schurter.adapter.BookAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookShelfActivity extends Activity {
	GridView bookGrid;
	BookAdapter bookAdapter;
	ArrayList books = new ArrayList();
	private Button shelfButton;
	ProgressBar loadingBar;

	Handler handler = new BookShelfHandler(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_shelf_layout);
		bookGrid = (GridView) findViewById(R.id.bookGrid);
		shelfButton = (Button) findViewById(R.id.shelfButton);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		shelfButton.setOnClickListener(new ShelfButtonListener(this));

		bookGrid.setOnItemClickListener(new BookItemClickListener(this));

		bookGrid.setOnItemLongClickListener(new BookItemLongClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are both passed to the analytics agent so that sessions are tracked.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Loading runs on every resume, not only on creation, so the shelf reloads whenever the
		// user returns to it.
		new BookLoadThread(this).start();
		loadingBar.setVisibility(View.VISIBLE);
	}

}
