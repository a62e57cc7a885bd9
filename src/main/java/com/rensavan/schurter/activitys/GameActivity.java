/*
 * Shows a pull-to-refresh list of ranked games and opens RankGameActivity for the chosen one.
 * initData creates the backing list and adapter, shows a loading dialog and calls loadGames.
 * loadGames asks GameController for the data, reads its "data" array into GameModel objects and
 * replaces the list contents. bindViews must run before initData, which sets the adapter on
 * listView. Loading more is turned off, so every refresh reloads the whole list.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.GameListAdapter;
import com.rensavan.schurter.controller.GameController;
import com.rensavan.schurter.model.GameModel;
import com.rensavan.schurter.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends NewBaseActivity {
    private XListView listView;
    /**
     * Backs the adapter; loadGames changes it in place, so the adapter keeps seeing the same list
     * object.
     */
    private List<GameModel> games;
    private GameListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game;
    }

    @Override
    protected void initData() {
        games = new ArrayList<GameModel>();
        adapter = new GameListAdapter(this, games);
        listView.setAdapter(adapter);
        showLoadingDialog("加载中...");
        loadGames();
    }

    @Override
    protected void bindViews() {
        listView = (XListView) findViewById(R.id.xListView);
        setTitleText("排位赛");
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 1 is the first game, games.get(0).
                if (position > 0) { // list view 有个头部空白view
                    Intent intent = new Intent(GameActivity.this, RankGameActivity.class);
                    intent.putExtra("gameId", games.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadGames();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void loadGames() {
        GameController.getInstance().fetchGameInfo(getApplicationContext(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Both the loading dialog and the refresh header are closed first, on success as
                // well as on error, so neither stays on screen.
                dismissLoading();
                listView.stopRefresh();
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(response));
                        JSONArray value = json.getJSONArray("data");
                        if (value != null) {
                            List<GameModel> models = JSON.parseArray(value.toString(), GameModel.class);
                            // The list is replaced only when parsing yields at least one game. An
                            // empty result or a parse exception leaves the previously shown games
                            // in place.
                            if (models != null && models.size() > 0) {
                                games.clear();
                                games.addAll(models);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the current list stays as it is; only the loading indicators
                // are cleared.
                dismissLoading();
                listView.stopRefresh();
            }
        });
    }
}
