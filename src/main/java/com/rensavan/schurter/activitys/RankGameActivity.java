/*
 * Shows one ranked game: its title, the avatars of its top three players, a ranking list, and an
 * enter button whose text and enabled state follow the game's state. On each onResume it shows a
 * loading dialog, puts a fresh RankFragment keyed by gameId into the container, and fetches the
 * game info. The fetch callback replaces gameModel and redraws the avatars and the button. The
 * button starts ClassicGameActivity only for state 1 on a device that is not rooted, and the
 * top-three row opens SingleRankActivity. gameModel is null until the first successful parse, so
 * both click handlers check it first.
 */
package com.rensavan.schurter.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.GameController;
import com.rensavan.schurter.fragment.RankFragment;
import com.rensavan.schurter.model.GameModel;
import com.rensavan.schurter.model.RankModel;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排位赛主界面
 */
public class RankGameActivity extends NewBaseActivity {

    private Button enterButton;
    /**
     * Null until a response parses; every later load replaces it as a whole object rather than
     * merging fields into it.
     */
    private GameModel gameModel;
    /**
     * Read once in initData from the "gameId" extra, and null if the starter did not set it. It
     * keys the fetch, the embedded RankFragment and, prefixed with "world_", the detail ranking.
     */
    private String gameId;
    private RelativeLayout maskLayout;

    private CircleImageView headView;
    private CircleImageView secondHeadView;
    private CircleImageView thirdHeadView;
    private LinearLayout firstThreeLayout;

    /**
     * Each call replaces gameModel with the server's "data" object. The loading dialog shown in
     * onResume is dismissed on both success and error, before parsing, so it also closes when
     * parsing throws. A JSONException shows the load-failure toast and leaves the views as they were.
     */
    private void loadGameInfo(){
        //加载数据
        GameController.getInstance().fetchGameInfoById(getApplicationContext(), gameId, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object obj) {
                dismissLoading();

                // A null response leaves gameModel and the views unchanged, although the loading
                // dialog has already been dismissed.
                if(obj != null){
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(obj));
                        JSONObject data = jsonObject.getJSONObject("data");
                        // fastjson maps the fields of the "data" object onto a new GameModel.
                        gameModel = JSON.parseObject(data.toString(),GameModel.class);

                        //设置页面数据
                        showFirstThreeAvatars();
                        updateEnterButton();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToastMessage(getApplicationContext(),"排位赛信息加载失败，请重试～～");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoading();
                AppUtils.showToastMessage(getApplicationContext(),"排位赛信息加载失败，请重试～～");
            }
        });
    }
    /**
     * Maps gameModel's state onto the button. State 0 shows a disabled not-started label, 1 an
     * enabled join label, 2 a disabled ended label and 3 an already-joined label. The mask is
     * visible for 0 and 1 and hidden for 2 and 3, and any other state changes nothing. There is no
     * null check, and the only caller is the success path after gameModel is set.
     */
    private void updateEnterButton(){
        int state = gameModel.getState();
        switch (state){
            case 0:
                enterButton.setText("未开赛");
                enterButton.setEnabled(false);
                maskLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                enterButton.setText("立即参赛");
                enterButton.setEnabled(true);
                maskLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                enterButton.setText("已结束");
                enterButton.setEnabled(false);
                maskLayout.setVisibility(View.GONE);
                break;
            case 3:
                enterButton.setText("已参赛");
                maskLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the title and loads up to three avatars, in list order, into the gold, silver and
     * copper views. Entries past the third are ignored, and with fewer than three the remaining
     * views keep whatever they showed. Glide uses the application context and shows a gray
     * placeholder while loading.
     */
    private void showFirstThreeAvatars(){
        if(gameModel == null){
            return;
        }
        setTitleText(gameModel.getName());

        ArrayList<RankModel> firstThree = gameModel.getFirstThree();
        if(firstThree != null){
            for (int i = 0;i<firstThree.size();i++){
                switch (i){
                    case 0:
                        Glide.with(getApplicationContext()).load(firstThree.get(i).getIconUrl()).placeholder(R.drawable.icon1_128_gray).into(headView);
                        break;
                    case 1:
                        Glide.with(getApplicationContext()).load(firstThree.get(i).getIconUrl()).placeholder(R.drawable.icon1_128_gray).into(secondHeadView);
                        break;
                    case 2:
                        Glide.with(getApplicationContext()).load(firstThree.get(i).getIconUrl()).placeholder(R.drawable.icon1_128_gray).into(thirdHeadView);
                        break;
                }
            }
        }
    }
    /**
     * replace swaps out whatever fragment is in flFmContainer for a new RankFragment keyed by
     * gameId, so repeated resumes do not stack fragments.
     */
    private void showRankFragment(){
        RankFragment rankFragment = new RankFragment();
        rankFragment.setToken(gameId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flFmContainer,rankFragment);
        transaction.commit();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_game;
    }
    @Override
    protected void initData() {
        gameId = getIntent().getStringExtra("gameId");
    }

    @Override
    protected void bindViews() {
        enterButton = findViewById(R.id.btnEnterGame);
        maskLayout = findViewById(R.id.rlMengban);
        headView = findViewById(R.id.civHead);
        secondHeadView = findViewById(R.id.civHeadSecond);
        thirdHeadView = findViewById(R.id.civHeadThird);
        firstThreeLayout = findViewById(R.id.llFirstThree);

        headView.setBorderColor(getResources().getColor(R.color.gold));
        headView.setBorderWidth(5);

        secondHeadView.setBorderColor(getResources().getColor(R.color.silver));
        secondHeadView.setBorderWidth(5);

        thirdHeadView.setBorderColor(getResources().getColor(R.color.copper));
        thirdHeadView.setBorderWidth(5);
    }

    @Override
    protected void setListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When DeviceUtils.isDeviceRooted() returns true, only the toast is shown, and the
                // game state is never looked at.
                if(DeviceUtils.isDeviceRooted()){
                    AppUtils.showToastMessage(getApplicationContext(),"已root设备无法参赛");
                    return;
                }
                // Only state 1 goes on; for any other state, or before the first load, the click
                // does nothing.
                if(gameModel != null && gameModel.getState() == 1){
                    //进入比赛界面
                    if(TextUtils.isEmpty(gameModel.getContent())){
                        return ;
                    }
                    Intent intent = new Intent(RankGameActivity.this,ClassicGameActivity.class);
                    intent.putExtra("content",gameModel.getContent());
                    intent.putExtra("id",gameModel.getId());
                    intent.putExtra("name",gameModel.getName());
                    // The previous score is passed as "record" only when the game carries a rank
                    // model; otherwise that extra is absent.
                    if(gameModel.getRankModel() != null){
                        intent.putExtra("record",gameModel.getRankModel().getScore());
                    }
                    startActivity(intent);
                }
            }
        });

        firstThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gameModel == null){
                    return;
                }
                //进入排名详情页面
                Intent intent = new Intent(RankGameActivity.this,SingleRankActivity.class);
                // Example: gameId "12" gives rankId "world_12", which SingleRankActivity hands to
                // its own RankFragment.
                intent.putExtra("rankId","world_" + gameId);
                intent.putExtra("name",gameModel.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtils.logEvent("game rank: onresume");
        // loadGameInfo's success or error callback closes this dialog, so the two calls must stay
        // paired.
        showLoadingDialog("加载中...");

        // Runs on every resume, so coming back from the game screen rebuilds the ranking and
        // refetches the game state.
        showRankFragment();
        loadGameInfo();
    }
}
