/*
 * Lists the user's saved custom training sets, stored as a JSON array under
 * "personalCustomContent", and the chosen mode, stored under "personal_mode". onCreate binds the
 * views, loads the sets, runs the one-time unlock step and installs the listeners. Tapping a row
 * starts CustomTrainActivity with that set's content and the current mode. Adding and editing both
 * go through resultLauncher and reload on success, and long-press actions come in through
 * deleteModel. Modes 2 to 4 are taken only when the lock check for id 202, 203 or 204 or the ad
 * policy allows; otherwise a reward-video unlock prompt is shown.
 */
package com.rensavan.schurter.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.PersonalCustomAdapter;
import com.rensavan.schurter.controller.AdPolicy;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.model.PersonalCustomModel;
import com.rensavan.schurter.ttad.GmIdManager;
import com.rensavan.schurter.ttad.RewardVideoController;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class PersonalCustomActivity extends BaseActivity {
    private Button backButton8;
    private Button addButton;
    private ListView listView;
    private TextView titleView10;
    private RadioButton classicRadio, newerRadio, challengeRadio, crazyRadio;
    private int mode = 1;
    private PersonalCustomAdapter adapter;
    List<PersonalCustomModel> models;

    private AppHelper appHelper;
    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the activity result API requires. A successful result rebuilds the list
     * and rereads the saved mode.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    loadModels();
                }
            });
            
    /**
     * This is where appHelper is created; deleteModel and onRadioButtonClicked use it, so
     * loadModels must run before them. An empty saved array shows a hint and seeds the example
     * set.
     */
    private void loadModels() {
        models = new ArrayList<>();
        appHelper = new AppHelper(this);
        mode = appHelper.getInt2("personal_mode", 1);
        String content = appHelper.getString2("personalCustomContent", "[]");
        AppUtils.logEvent("custom content:" + content);
        models = JSON.parseArray(content, PersonalCustomModel.class);
        if (null == models || models.size() < 1) {
            AppHelper.showLongToast(this, "亲，您还没有自定义训练内容哦，点击右上角+按钮添加");
            addExampleModel();
        }

        adapter = new PersonalCustomAdapter(this, models);
        listView.setAdapter(adapter);
        checkRadio(mode);
    }

    /**
     * Builds "1;2;...;100;". The trailing ';' makes the training screen split it into 100 tokens,
     * and round(sqrt(100)) = 10 columns gives the 10x10 grid named in the title. It is saved right
     * away so it persists.
     */
    private void addExampleModel() {
        int max = 100;
        String num = "";
        for (int i = 0; i < max; i++) {
            num = num + (i + 1) + ";";
        }
        PersonalCustomModel model = new PersonalCustomModel();
        model.setContent(num);
        model.setTitle("例子：10x10");
        models.add(model);

        appHelper.saveString("personalCustomContent", JSON.toJSONString(models));
    }

    /**
     * The position comes from the long-press row, and the shrunken list is written back in full.
     */
    final void deleteModel(int position) {
        models.remove(position);
        adapter.notifyDataSetChanged();
        appHelper.saveString("personalCustomContent", JSON.toJSONString(models));
    }

    // 初始化视图
    private void initViews() {
        backButton8 = (Button) findViewById(R.id.btn_pc_back);
        addButton = (Button) findViewById(R.id.btn_pc_add);
        listView = (ListView) findViewById(R.id.lv_pc_list);
        titleView10 = (TextView) findViewById(R.id.tv_pc_title);
        classicRadio = (RadioButton) findViewById(R.id.rbClassic);
        newerRadio = (RadioButton) findViewById(R.id.rbNewer);
        challengeRadio = (RadioButton) findViewById(R.id.rbChallange);
        crazyRadio = (RadioButton) findViewById(R.id.rbCrazy);
    }

    /**
     * Only ticks the button for modes 1 to 4; any other value leaves the radio group as it is.
     */
    private void checkRadio(int mode) {
        switch (mode) {
            case 1:
                classicRadio.setChecked(true);
                break;
            case 2:
                newerRadio.setChecked(true);
                break;
            case 3:
                challengeRadio.setChecked(true);
                break;
            case 4:
                crazyRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * On the first run only, while the "init_unlock_custom" flag is unset, setLock is called for
     * ids 202 to 204 when more than one set is saved. The flag is then saved unconditionally, so
     * this never runs again, even if it did nothing.
     */
    private void unlockCustom() {
        if (models.size() > 1 && !AppHelper.getInstance(getApplicationContext()).getBoolean3("init_unlock_custom")) {
            AppLockManager.getInstance().setLock(getApplicationContext(), 202);
            AppLockManager.getInstance().setLock(getApplicationContext(), 203);
            AppLockManager.getInstance().setLock(getApplicationContext(), 204);
        }
        AppHelper.getInstance(getApplicationContext()).saveBoolean("init_unlock_custom", true);
    }

    /**
     * Besides the click handlers, setup passes each of the four radio buttons to
     * onRadioButtonClicked once. Only the button ticked by loadModels runs its branch, and for
     * modes 2 to 4 that can bring up the unlock prompt.
     */
    private void setListeners() {
        backButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PersonalCustomActivity.this, AddPersonalCustomActivity.class);
                resultLauncher.launch(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                PersonalCustomModel model = models.get(position);
                Intent intent = new Intent(PersonalCustomActivity.this, CustomTrainActivity.class);
                intent.putExtra("content", model.getContent());
                intent.putExtra("mode", mode);
                PersonalCustomActivity.this.startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new ItemLongClickListener(PersonalCustomActivity.this));

        //经典自定义
        onRadioButtonClicked(classicRadio);
        //儿童自定义
        onRadioButtonClicked(newerRadio);
        //挑战自定义
        onRadioButtonClicked(challengeRadio);
        //疯狂自定义
        onRadioButtonClicked(crazyRadio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.personal_custom);
        initViews();
        loadModels();
        unlockCustom();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RewardVideoController.getInstance().doNothing();
    }

    /**
     * Called when the user taps the RadioButton
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Classic needs no unlock; it is saved so the next load ticks it again.
            case R.id.rbClassic:
                if (checked) {
                    mode = 1;
                    appHelper.saveInt("personal_mode", 1);
                }
                    break;
            case R.id.rbNewer:
                if (checked) {
                    // The reward callback only re-ticks the current mode and never sets mode
                    // itself, so the player has to tap the option again after unlocking.
                    if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 202)
                            || AdPolicy.shouldShowAd(getApplicationContext())) {
                        mode = 2;
                        appHelper.saveInt("personal_mode", 2);
                    } else {
                        RewardVideoController.getInstance().showRewardUnlockConfirm(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 202, "儿童自定义", new ResultCallback() {
                            @Override
                            public void onResult(Object extra) {
                                checkRadio(mode);
                            }
                        });
                        // Until the unlock, the tick stays on the mode in effect, also when the
                        // prompt is cancelled.
                        checkRadio(mode);
                    }
                }
                break;
            case R.id.rbChallange:
                if (checked) {
                    // Same gate as the children's mode, using lock id 203.
                    if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 203)
                            || AdPolicy.shouldShowAd(getApplicationContext())) {
                        mode = 3;
                        appHelper.saveInt("personal_mode", 3);
                    } else {
                        RewardVideoController.getInstance().showRewardUnlockConfirm(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 203, "挑战自定义", new ResultCallback() {
                            @Override
                            public void onResult(Object extra) {
                                checkRadio(mode);
                            }
                        });
                        checkRadio(mode);
                    }
                }
                break;
            case R.id.rbCrazy:
                if (checked) {
                    // Same gate as the children's mode, using lock id 204.
                    if (AppLockManager.getInstance().isLockedById(getApplicationContext(), 204)
                            || AdPolicy.shouldShowAd(getApplicationContext())) {
                        mode = 4;
                        appHelper.saveInt("personal_mode", 4);
                    } else {
                        RewardVideoController.getInstance().showRewardUnlockConfirm(this, GmIdManager.getInstance().getRewardVideoAdId(getApplicationContext()), 204, "疯狂自定义", new ResultCallback() {
                            @Override
                            public void onResult(Object extra) {
                                checkRadio(mode);
                            }
                        });
                        checkRadio(mode);
                    }
                }
                    break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
