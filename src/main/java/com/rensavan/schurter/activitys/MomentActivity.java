/*
 * Shows a paged, pull-to-refresh list of "news_2" items and opens a tapped non-ad item in the web
 * view. Pulling down reloads page 1 and pulling up appends pageIndex. Both go through loadNews,
 * which updates the shared newsList and tells the adapter. The submit button only shows an
 * instructions dialog.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.NewsAdapter;
import com.rensavan.schurter.controller.NewsRepository;
import com.rensavan.schurter.model.NewsModel;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.widget.CommonDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import callback.DialogCallback;
import callback.ResultCallback;

public class MomentActivity extends NewBaseActivity {

    private static final String TAG = "MomentActivity";
    private PullToRefreshListView listView;
    private List<NewsModel> newsList;
    private NewsAdapter adapter;

    private Button actionButton;

    /**
     * The next page to append. Starts at 1, and a successful refresh sets it past page 1.
     */
    private int pageIndex = 1;
    private boolean endReached = false;

    /**
     * refresh requests page 1 and resets paging only when the reply has items. The list is cleared
     * only then too, so an empty or failed reload keeps the old rows and their paging.
     */
    private void loadNews(final boolean refresh) {
        // Example: the first load asks for page 1 and a non-empty reply sets pageIndex to 2. A
        // pull-up then asks for page 2 and moves it to 3. An empty reply leaves pageIndex
        // unchanged, so the next pull-up repeats that page.
        final int page = refresh ? 1 : pageIndex;
        if (refresh) {
            listView.setRefreshing();
            endReached = false;
        }

        // Requests 20 items per page from the "news_2" source.
        NewsRepository.getInstance().loadNews(getApplicationContext(), "news_2", page, 20, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Runs on every reply, including null ones, so both the pull spinner and the
                // initial loading dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
                if (result != null) {
                    try {
                        AppUtils.logTagged(TAG, "moments:" + result.toString());
                        // Only the List part of this cast is checked. A non-list result throws,
                        // and the catch below leaves the rows and paging as they were.
                        List<NewsModel> list = (List<NewsModel>) result;
                        if (list.size() > 0) {
                            pageIndex = page + 1;
                            if (refresh) {
                                newsList.clear();
                            }
                            newsList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void initData() {
        // The adapter wraps this same list, so loadNews changes it in place and only has to notify
        // the adapter.
        newsList = new ArrayList<>();
        adapter = new NewsAdapter(this, newsList);
        listView.setAdapter(adapter);

        // Closed by dismissLoading in the loadNews callback.
        showLoadingDialog("加载中...");
        loadNews(true);
    }

    @Override
    protected void bindViews() {
        // The base class found the title view before calling bindViews, so the title can be set
        // here.
        setTitleText("时刻");
        actionButton = findViewById(R.id.btnAction);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("投稿");
        listView = findViewById(R.id.listView);
        // BOTH enables pull-down and pull-up; the listener below maps them to a reload and the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog dialog = new CommonDialog(MomentActivity.this,
                        "投稿说明", "发送您的训练视频到客服邮箱：\nservice@company.example\n优质视频将会在时刻里精彩呈现！", "知道了", true);
                dialog.setCallback(new DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(Object param) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                MobclickAgent.onEvent(getApplicationContext(), "news_video_click");
                // the first row of the list is the pull-to-refresh header
                NewsModel model = newsList.get(position - 1);
                // Ad rows and null entries ignore taps; other rows open their url with their
                // title.
                if (model != null && !model.isAd) {
                    Intent intent = new Intent(MomentActivity.this, WebViewActivity.class);
                    intent.putExtra("url", model.url);
                    intent.putExtra("title", model.title);
                    startActivity(intent);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                AppUtils.logTagged(TAG, "onPullUpToRefresh");
                loadNews(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                AppUtils.logTagged(TAG, "onPullDownToRefresh");
                loadNews(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
