/*
 * Builds the list of custom training entries in a fixed order: two built-in items, then one item
 * per class stored as a JSON array in preferences, then the personal item last. Each item carries
 * the activity class it opens. The add button and the row clicks go to listeners that receive this
 * activity.
 */
package com.rensavan.schurter;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.rensavan.schurter.adapter.ContentListAdapter;
import com.rensavan.schurter.model.CustomContentItem;
import com.rensavan.schurter.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends BaseActivity {
	private ListView listView;
	private Button addButton;
	private ContentListAdapter listAdapter;
	private PreferenceStore prefs;
	ArrayList items;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_content_list);
		addButton = (Button) findViewById(R.id.addButton);
		listView = (ListView) findViewById(R.id.listview);
		prefs = new PreferenceStore(this);
		items = new ArrayList<CustomContentItem>();

		CustomContentItem item1 = new CustomContentItem("数字自定义",
				CustomSchurterActivity.class);
		items.add(item1);
		CustomContentItem item2 = new CustomContentItem("英文26个字母",
				CustomTrainActivity.class);
		item2.setContent("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		items.add(item2);
		// When nothing is stored, the default from the string resource is used. It has to parse as
		// a JSON array of objects that each have a className.
		String jsonStr = prefs.getString("customContent",
				new String[] { getResources().getString(
						R.string.custom_default_content) });
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Each stored object becomes a row titled by its className that opens
				// CustomItemListActivity. The row's content is the object's whole JSON text, which
				// that activity parses again for className and items.
				CustomContentItem contentItem = new CustomContentItem(
						obj.getString("className"), CustomItemListActivity.class);
				contentItem.setContent(obj.toString());
				items.add(contentItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CustomContentItem item4 = new CustomContentItem("私人订制",
				PersonalCustomActivity.class);
		items.add(item4);

		listAdapter = new ContentListAdapter(this, items);
		listView.setAdapter(listAdapter);

		addButton.setOnClickListener(new CustomAddClickListener(this));

		listView.setOnItemClickListener(new CustomItemClickListener(this));

	}

}
