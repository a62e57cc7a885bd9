/*
 * Shows the items of one custom class from the JSON passed as the "content" extra. Its className
 * becomes the title, and each entry of its items array becomes a row that opens
 * CustomTrainActivity with the item text as its content. It reuses the custom list layout, so the
 * layout's add button serves as actionButton.
 */
package com.rensavan.schurter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavan.schurter.adapter.ContentListAdapter;
import com.rensavan.schurter.model.CustomContentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemListActivity extends BaseActivity {

	private ListView listView;
	private Button actionButton;
	private TextView titleText;
	private ContentListAdapter itemAdapter;
	ArrayList items;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_content_list);
		actionButton = (Button) findViewById(R.id.addButton);
		listView = (ListView) findViewById(R.id.listview);
		titleText = (TextView) findViewById(R.id.titleText);
		items = new ArrayList<CustomContentItem>();

		Intent intent = getIntent();
		// Expects text such as {"className":"Colors","items":[{"itemContent":"RED"}]}, which gives
		// the title Colors and a single row RED.
		String jsonStr = intent.getStringExtra("content");
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			titleText.setText(jsonObject.getString("className"));
			JSONArray array = jsonObject.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CustomContentItem contentItem = new CustomContentItem(
						obj.getString("itemContent"), CustomTrainActivity.class);
				contentItem.setContent(obj.getString("itemContent"));
				items.add(contentItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemAdapter = new ContentListAdapter(this, items);
		listView.setAdapter(itemAdapter);

		actionButton.setOnClickListener(new ItemListButtonListener(this));

		listView.setOnItemClickListener(new ItemListItemClickListener(this));

	}

}
