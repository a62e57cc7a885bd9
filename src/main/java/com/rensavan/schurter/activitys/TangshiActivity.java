/*
 * Lists poems in a pull-to-refresh list that pages through TangshiController.loadPoems 20 at a
 * time. A pull-down reloads from page 1 and replaces the rows, while a pull-up appends the next
 * page. The poems list is shared with TangshiAdapter, so each change to it is followed by
 * notifyDataSetChanged. Tapping a row opens TangshiTrainActivity with the poem as JSON, but a
 * locked row at index 3 or later may first get a reward-video unlock dialog.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TangshiAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.controller.TangshiController;
import com.rensavan.schurter.model.TangshiModel;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garmetra.basebusiness.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class TangshiActivity extends NewBaseActivity {
    private PullToRefreshListView listView;
    private TangshiAdapter adapter;
    /**
     * This starts at 0, but initData's first load is a refresh, which sets it to 1 before the
     * request.
     */
    private int pageIndex = 0;
    private List<TangshiModel> poems;

    private void loadPoems(final boolean isRefresh) {
        if (isRefresh) {
            listView.setRefreshing();
            // Example: a refresh asks for page 1, and after a non-empty reply pageIndex is 2, so
            // the next pull-up asks for page 2.
            pageIndex = 1;
        }

        TangshiController.getInstance()
                .loadPoems(getApplicationContext(), pageIndex, 20,
                        new ResultCallback() {

                            @Override
                            public void onResult(Object resultObject) {
                                // The spinner and loading dialog are closed on each reply,
                                // including null or empty ones.
                                listView.onRefreshComplete();
                                dismissLoading();
                                if (resultObject != null) {
                                    try {
                                        // The cast checks only that the result is a List; anything
                                        // else throws and is caught below, leaving the list
                                        // unchanged.
                                        List<TangshiModel> poemList = (List<TangshiModel>) resultObject;
                                        if (poemList != null && poemList.size() > 0) {
                                            // Only a non-empty page advances the counter, so after
                                            // an empty reply the next pull-up asks for the same
                                            // page again.
                                            pageIndex += 1;
                                            if (isRefresh) // 刷新
                                            {
                                                // The list is cleared only once new rows arrive, so
                                                // an empty refresh keeps the old rows on screen.
                                                poems.clear();
                                            }
                                            poems.addAll(poemList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
    }

    /**
     * 将本地唐诗列表信息同步到服务器
     */
    private void syncLocalPoems(List<TangshiModel> poems) {
        // Each poem in the cached "tangshi" string is sent with addPoem under type id "poem_1";
        // both listeners are empty, so replies and errors are ignored.
        List<TangshiModel> localPoems = TangshiController.getInstance().parseTangshi(
                AppUtils.getInstance(getApplicationContext())
                        .getString3("tangshi", ""));
        String typeId = "poem_" + 1;

        for (int i = 0; i < localPoems.size(); i++) {
            TangshiModel tm = localPoems.get(i);
            TangshiController.getInstance().addPoem(getApplicationContext(),
                    typeId, tm.title, tm.author, tm.content, tm.trainContent,
                    tm.note,
                    new Response.Listener() {

                        @Override
                        public void onResponse(Object response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * 打开唐诗详情
     */
    private void openPoem(TangshiModel info, int position) {
        // A true checkLock counts as unlocked. Rows 0 to 2 always open; for a later locked row the
        // dialog shows only when AdPolicy.shouldShowAd is false, and otherwise the code falls
        // through and opens the poem.
        if (!AppLockManager.getInstance().checkLock(getApplicationContext(), info.id)
                && position >= 3) // 未解锁
        {
            if (!AdPolicy.shouldShowAd(getApplicationContext())) {
                // After the unlock flow reports back, the adapter redraws so the row shows its new
                // state; the poem itself is not opened on this path.
                RewardVideoController.getInstance().showUnlockDialogWithCallback(this,
                        GmIdManager.getInstance().getSplashAdId(getApplicationContext()), info.id, info.title,
                        result -> adapter.notifyDataSetChanged());
                return;
            }

        }

        Intent intent = new Intent(this, TangshiTrainActivity.class);
        intent.putExtra("tangshi", JSON.toJSONString(info));
        startActivity(intent);
    }

    private void unlockDefaultPoems() {
        // A lock record is stored for each of the three ids only if it is missing, so repeat calls
        // change nothing.
        if (!AppLockManager.getInstance().checkLock(getApplicationContext(), "ts001")) {
            AppLockManager.getInstance().storeLock(getApplicationContext(), "ts001");
        }
        if (!AppLockManager.getInstance().checkLock(getApplicationContext(), "ts002")) {
            AppLockManager.getInstance().storeLock(getApplicationContext(), "ts002");
        }
        if (!AppLockManager.getInstance().checkLock(getApplicationContext(), "ts003")) {
            AppLockManager.getInstance().storeLock(getApplicationContext(), "ts003");
        }
    }

    private void refreshAdapterIfLoaded() {
        // The redraw is skipped until initData has built the list and adapter and at least one
        // poem is loaded.
        if (poems != null && poems.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadFromCache() {
        // Replaces the rows with the cached poems, so poems and adapter must already exist from
        // initData.
        poems.clear();
        poems.addAll(TangshiController.getInstance().parseTangshi(
                AppUtils.getInstance(getApplicationContext()).getString3(
                        "tangshi", "")));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tangshi;
    }

    @Override
    protected void initData() {
        poems = new ArrayList<TangshiModel>();
        adapter = new TangshiAdapter(this, poems);
        listView.setAdapter(adapter);
        showLoadingDialog("加载中...");
        loadPoems(true);

    }

    @Override
    protected void bindViews() {
        setTitleText("古诗");
        listView = findViewById(R.id.listView);
        // BOTH enables pull-down and pull-up, which drive the two callbacks set in setListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getApplicationContext(),
                        "tangshi_click");
                // List positions are one ahead of the indices in poems, so position 1 maps to
                // poems.get(0), and openPoem gets the zero-based index.
                TangshiModel info = poems.get(position - 1);
                openPoem(info, position - 1);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPoems(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPoems(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a training the rows show the new best time and any unlock
        refreshAdapterIfLoaded();
    }

}
