/*
 * Shows a list whose title and rows come from the JSON string in the "content" intent extra, and
 * opens CustomTrainActivity with a row's text when that row is tapped. onCreate binds the ListView
 * first, then loadItems parses the JSON and attaches the adapter, then the click listener is
 * installed. The order matters because loadItems calls setAdapter on the view found by initViews.
 */
package com.rensavan.schurter.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.SettingListAdapter;
import com.rensavan.schurter.model.SettingListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemListActivity extends BaseActivity {
    private ListView listView;
    private SettingListAdapter adapter;
    private ArrayList<SettingListItem> items;

    /**
     * Expects an object with a "className" string, used as the title, and an "items" array of
     * objects that each carry "itemContent". If a JSONException is thrown partway through, the
     * rows parsed so far are kept and the adapter is still attached, so the list can be partial or
     * empty.
     */
    private void loadItems() {
        items = new ArrayList<>();
        String content = getIntent().getStringExtra("content");

        try {
            JSONObject obj = new JSONObject(content);
            setTitle2(obj.getString("className"));
            JSONArray array = obj.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // The same "itemContent" text is both the row label and the content forwarded on
                // tap.
                SettingListItem item = new SettingListItem(json.getString("itemContent"),0, CustomTrainActivity.class);
                item.setContent(json.getString("itemContent"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new SettingListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    // 初始化视图
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_custom_list);
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SettingListItem item = new SettingListItem();
                item = items.get(position);
                // The target class is whatever the row holds, which loadItems always sets to
                // CustomTrainActivity.
                Class<? > cl = item.getActionActivityClass();

                Intent intent = new Intent(CustomItemListActivity.this, cl);
                // Only "content" is sent and no "mode", so the training screen falls back to its
                // default mode of 1.
                intent.putExtra("content", item.getContent());
                CustomItemListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.custom_list);

        initViews();
        loadItems();
        setItemClickListener();
    }
}
