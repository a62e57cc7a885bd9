/*
 * Shows a paged ranking list with pull-to-refresh and load-more, plus a bar with the signed-in
 * user's own rank. onCreateView inflates and wires the view once, and setupList then starts both
 * the own-rank request and the first page request through RankController. Page responses go into
 * rankList, which the adapter displays, while pageIndex, loading and noMoreData carry paging state
 * between refresh, load-more and the callbacks. rankType changes behaviour: 100 hides the own-rank
 * bar and caps loading at five pages, and 50 skips the own-rank request. EventBus events 100 and
 * 101 reload the own rank.
 */
package com.rensavan.schurter.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.activitys.LoginActivity;
import com.rensavan.schurter.activitys.UserDetailActivity;
import com.rensavan.schurter.adapter.RankAdapter;
import com.rensavan.schurter.controller.RankController;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.RankModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.EventBus;
import com.rensavan.schurter.widget.CircleImageView;
import com.rensavan.schurter.widget.RevealLayout;
import com.rensavan.schurter.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RankFragment extends Fragment implements XListView.XListViewListener, EventBus.ExtendOperationListener {
    private View rootView;
    private Activity activity;
    private String token;
    private XListView listView;
    private List<RankModel> rankList;
    private RankAdapter rankAdapter;
    private TextView tipsText;
    private ProgressDialog progressDialog;

    private RevealLayout myRankLayout;
    private CircleImageView headImage;
    private TextView rankText;
    private TextView nameText;
    private TextView scoreText;

    /**
     * True from the start of a page request until its success or error callback runs; onRefresh
     * drops pulls while it is set.
     */
    private boolean loading;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives, so a
     * failed or empty request leaves it ready for a retry.
     */
    private int pageIndex = 1;
    /**
     * Set when a page after the first comes back empty, so onLoadMore stops requesting; any later
     * non-empty page clears it.
     */
    private boolean noMoreData;
    /**
     * Wall-clock milliseconds at the last page request, used only to log elapsed times.
     */
    private double loadStartTime;
    private static final int PAGE_SIZE = 20;
    /**
     * Read by updateMyRankView, loadMyRank and onLoadMore; it must be set through setRankType
     * before the view is first created to affect the first load.
     */
    private int rankType = 0;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Runs once per cached view. It creates the backing list and adapter, fills the own-rank bar
     * from stored login data, then fires the own-rank and first-page requests, showing the loading
     * tip until a response hides it.
     */
    private void setupList() {
        rankList = new ArrayList<RankModel>();
        rankAdapter = new RankAdapter(activity, rankList);
        listView.setAdapter(rankAdapter);
        listView.computeScroll();

        updateMyRankView();
        loadMyRank();

        loadRankPage();
        tipsText.setText("数据加载中...");
    }

    /**
     * Sets only visibility, name and avatar; the rank and score text are filled later by
     * showMyRank.
     */
    private void updateMyRankView() {
        if (rankType == 100) {
            myRankLayout.setVisibility(View.GONE);
        } else {
            myRankLayout.setVisibility(View.VISIBLE);
        }

        if (UserController.getInstance().isLoggedIn(activity.getApplicationContext())) {
            nameText.setText(UserController.getInstance().getQqName(activity.getApplicationContext()));
            Glide.with(activity.getApplicationContext())
                    .load(UserController.getInstance().getQqIconUrl(activity.getApplicationContext()))
                    .placeholder(R.drawable.icon1_128_gray)
                    .into(headImage);
        } else {
            nameText.setText("登录后查看排名");
        }
    }

    private void bindViews(View rootView) {
        listView = (XListView)rootView.findViewById(R.id.xListView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        tipsText = (TextView)rootView.findViewById(R.id.tvTips);

        myRankLayout = (RevealLayout)rootView.findViewById(R.id.rlMyRank);
        headImage = (CircleImageView)rootView.findViewById(R.id.civHead);
        rankText = (TextView)rootView.findViewById(R.id.tvRank);
        nameText = (TextView)rootView.findViewById(R.id.tvName);
        scoreText = (TextView)rootView.findViewById(R.id.tvScore);
    }

    private void setListeners() {
        EventBus.getInstance().addListener(this);
        myRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does something only when logged out, sending the user to log in; a
                // logged-in click does nothing.
                if (!UserController.getInstance().isLoggedIn(activity.getApplicationContext())) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's position runs one ahead of rankList's index, so position 1 opens
                // the first entry of rankList.
                RankModel model = rankList.get(position - 1);

                Intent userIntent = new Intent(activity, UserDetailActivity.class);
                userIntent.putExtra("uid", model.getUid());
                userIntent.putExtra("name", model.getName());
                userIntent.putExtra("iconUrl", model.getIconUrl());

                startActivity(userIntent);
            }
        });
    }

    /**
     * A rank above 0 shows the rank and the score, with a score of exactly 10000 shown as dashes.
     * Otherwise only the score text changes, to the not-ranked label, and rankText keeps its
     * previous value.
     */
    private void showMyRank(RankModel rankModel) {
        updateMyRankView();
        if (rankModel.getRank() > 0) {
            rankText.setText(String.valueOf(rankModel.getRank()));

            if (rankModel.getScore() == 10000) {
                scoreText.setText("— —");
            } else {
                scoreText.setText(String.valueOf(rankModel.getScore()));
            }
        } else {
            scoreText.setText("未上榜");
        }
    }

    /**
     * Requests the user's own rank only when logged in and rankType is not 50. Failures are
     * ignored, and a null response leaves the bar as it was.
     */
    private void loadMyRank() {
        if (UserController.getInstance().isLoggedIn(activity.getApplicationContext()) && rankType != 50) {
            RankController.getInstance().fetchUserRank(activity.getApplicationContext(), token, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (response != null) {
                        RankModel rankModel = RankController.getInstance().parseRank(response.toString());
                        showMyRank(rankModel);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Requests page pageIndex of PAGE_SIZE rows. Both callbacks clear loading and stop the header
     * or footer animation that matches the page, since page 1 means a refresh. A non-empty page
     * replaces the list when it is page 1 and is appended otherwise, then pageIndex advances. For
     * example, after pages 1 and 2 of 20 rows each, the list holds 40 rows and pageIndex is 3.
     */
    public void loadRankPage() {
        loading = true;
        loadStartTime = System.currentTimeMillis();

        AppUtils.logEvent("rank load time start:" + dateFormat.format(new Date(System.currentTimeMillis())));
        RankController.getInstance().fetchRankList(activity.getApplicationContext(), token, pageIndex, PAGE_SIZE, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                AppUtils.logEvent("rank onResponse:" + response.toString());
                tipsText.setVisibility(View.GONE);
                loading = false;
                if(pageIndex == 1) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }

                String text = (String) response;
                // An empty body returns once the animations have stopped, leaving the list and
                // pageIndex unchanged.
                if(TextUtils.isEmpty(text)) return;

                List<RankModel> list = RankController.getInstance().parseRankList(text);
                AppUtils.logEvent("rank load time parse:" + (System.currentTimeMillis() - loadStartTime));
                if(list != null && list.size() > 0) {
                    noMoreData = false;
                    if(pageIndex == 1) {
                        rankList.clear();
                    }
                    rankList.addAll(list);
                    pageIndex++;
                    rankAdapter.notifyDataSetChanged();
                    AppUtils.logEvent("rank load time parse show:" + (System.currentTimeMillis() - loadStartTime));
                } else {
                    // An empty first page shows the no-data tip; an empty later page marks the end
                    // so that load-more stops.
                    if(pageIndex == 1) {
                        tipsText.setText("暂时没有排行数据");
                        tipsText.setVisibility(View.VISIBLE);
                    } else {
                        noMoreData = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logEvent("rank onResponse:" + error.getMessage());
                loading = false;
                if(pageIndex == 1) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                // An error shows a retry tip; pageIndex is left untouched, so the next pull asks
                // for the same page.
                tipsText.setText("出错啦，请重试...");
                tipsText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The stored token is sent with both requests, and setupList uses it at once, so it must be
     * set before the view is created.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public void onRefresh() {
        AppHelper.debugLog("xListView onRefrsh");
        // A pull during a running request is dropped, so two responses cannot both advance
        // pageIndex.
        if(loading) {
            listView.stopRefresh();
            return;
        }
        loadMyRank();
        // Resetting to 1 makes the response clear rankList before adding rows, and makes the
        // callback use stopRefresh.
        pageIndex = 1;
        loadRankPage();
    }

    @Override
    public void onLoadMore() {
        // For type 100 the cap applies once five pages have loaded, because pageIndex is then 6;
        // with PAGE_SIZE 20 that is 100 rows.
        if (rankType == 100 && pageIndex > 5) {
            listView.stopLoadMore();
            return;
        }
        if(noMoreData) {
            listView.stopLoadMore();
        } else {
            loadRankPage();
        }
    }

    @Override
    public void excuteExtendOperation(int arg, Object data) {
        // Both event codes only refetch the own rank; all other codes are ignored.
        switch (arg) {
            case 100:
            case 101:
                loadMyRank();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppHelper.debugLog("onCreateView TrainRank");
        // The inflated view is kept across view destruction, so a later call reuses it with its
        // list and data instead of reloading.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.layout_train_rank, container, false);
            activity = this.getActivity();
            bindViews(rootView);
            // An exception during setup is only printed. If setupList throws, setListeners is
            // skipped and the view is still returned.
            try {
                setupList();
                setListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppHelper.debugLog("onCreateView:" + token);
        } else {
            // The listener is registered again because onDestroyView removed it. The cached view
            // is detached from its old parent, since a view can have only one parent.
            EventBus.getInstance().addListener(this);
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the event bus holds this fragment only
        // while it has a view.
        EventBus.getInstance().removeListener(this);
    }


}
