/*
 * Shows saved training records for one training mode at a time, with the mode picked from a
 * drop-down popup anchored to the title. onCreate sets the layout, then initTitleBar finds the
 * title and list views that initRecordList needs. initRecordList builds the popup, attaches the
 * adapter to the shared records list, loads mode id 1, wires the title toggle and shows a
 * first-run tip. Picking a mode renames the title and reloads through loadRecords, which refills
 * records in place so the adapter keeps the same list.
 */
package com.rensavan.schurter.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensavan.schurter.BaseActivity;
import com.rensavan.schurter.R;
import com.rensavan.schurter.adapter.TrainRecordAdapter;
import com.rensavan.schurter.controller.TrainDataController;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.StringUtils;
import com.rensavan.schurter.util.TaskExecutor;
import com.garmetra.basebusiness.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;
import popup.SpinnerPopupWindow;

/**
 * 历史记录界面
 */
public class RecordProcessActivity extends BaseActivity {

    private ListView listView;
    private TextView titleView6;
    private SpinnerPopupWindow modePopup;
    /**
     * Backing list owned by the adapter; after initRecordList it is only cleared and refilled,
     * never reassigned.
     */
    private List<TrainDataModel> records;
    private TrainRecordAdapter adapter;

    private void loadRecords(int model){

        // getTopTimes is called inside compute with the chosen mode id, and its result reaches
        // onResult as a plain Object that is cast back to a list of TrainDataModel.
        new TaskExecutor().executeWithLoading(this, "", new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {
                return TrainDataController.getInstance().getTopTimes(getApplicationContext(),model);
            }

            @Override
            public void onResult(Object result) {
                // The list is cleared and redrawn first. A null result therefore leaves it empty
                // with no message, while an empty non-null list also shows the no-records toast.
                records.clear();
                adapter.notifyDataSetChanged();
                if (result != null) {
                    List<TrainDataModel> list = (List<TrainDataModel>) result;
                    if(list != null && list.size() > 0){
                        records.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        AppHelper.showShortToast(getApplicationContext(),"该模式没有记录数据哦~");
                    }
                }
            }
        });
    }
    //将下拉列表的位置转换为训练模式id
    private int mapModeToId(int index){
        // Positions follow the order of the train_modes array shown in the popup, and the ids are
        // not ascending: position 9 gives 43 and position 29 gives 2. Any position outside 0 to 35
        // falls through to 1, the same id as position 0.
        switch (index){
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 6;
            case 4:
                return 7;
            case 5:
                return 8;
            case 6:
                return 9;
            case 7:
                return 10;
            case 8:
                return 11;
            case 9:
                return 43;
            case 10:
                return 44;
            case 11:
                return 45;
            case 12:
                return 46;
            case 13:
                return 47;
            case 14:
                return 48;
            case 15:
                return 49;
            case 16:
                return 50;
            case 17:
                return 51;
            case 18:
                return 33;
            case 19:
                return 34;
            case 20:
                return 35;
            case 21:
                return 36;
            case 22:
                return 37;
            case 23:
                return 38;
            case 24:
                return 39;
            case 25:
                return 40;
            case 26:
                return 41;
            case 27:
                return 23;
            case 28:
                return 24;
            case 29:
                return 2;
            case 30:
                return 26;
            case 31:
                return 27;
            case 32:
                return 28;
            case 33:
                return 29;
            case 34:
                return 30;
            case 35:
                return 31;
        }
        return 1;
    }

    /**
     * Must run after initTitleBar, since it uses listView and titleView6. The first load uses id
     * 1, which is also what position 0 maps to.
     */
    private void initRecordList(){
        initModePopup();
        records = new ArrayList<>();
        adapter = new TrainRecordAdapter(this,records);
        listView.setAdapter(adapter);
        loadRecords(1);
        initTitleClick();
        showProcessTip();
    }

    private void initModePopup(){
        String[] modes = getResources().getStringArray(R.array.train_modes);
        ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, R.id.tvTitle,modes);
        modePopup = new SpinnerPopupWindow(getApplicationContext());
        modePopup.setAdapter(spinneradapter);
        modePopup.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title becomes the chosen mode name plus a records suffix, so it always names
                // the mode whose list is loading.
                titleView6.setText(modes[position] + "纪录");
                loadRecords(mapModeToId(position));
            }
        });
        // Resets the arrow whenever the popup closes, not only when the title toggle below closes
        // it.
        modePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StringUtils.setCompoundDrawablesWithBounds(titleView6, null,
                        null, getResources().
                                getDrawable(R.drawable.ic_arrow_drop_down), null);
            }
        });
    }


    private void initTitleBar(){
        setTitle2("标准训练纪录");
        titleView6 = (TextView)getTitleView();
        StringUtils.setCompoundDrawablesWithBounds(titleView6, null,
                null, getResources().getDrawable(R.drawable.ic_arrow_drop_down), null);

        listView = findViewById(R.id.lvList);
    }
    private void initTitleClick(){
        titleView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the popup with an up arrow when it is hidden, and closes it with a down
                // arrow when it is showing.
                if(modePopup == null || !modePopup.isShowing()){
                    modePopup.showAsDropDown(titleView6);
                    StringUtils.setCompoundDrawablesWithBounds(titleView6, null,
                            null, getResources().getDrawable(R.drawable.ic_arrow_drop_up), null);
                }else{
                    modePopup.dismiss();
                    StringUtils.setCompoundDrawablesWithBounds(titleView6, null,
                            null, getResources().getDrawable(R.drawable.ic_arrow_drop_down), null);
                }
            }
        });

    }

    private void showProcessTip(){
        // The flag is saved before the popup appears, so the tip shows once, on the first open
        // where the stored flag is not yet true.
        if(!AppUtils.getInstance(getApplicationContext()).getBoolean("isShowProcessTip")){
            AppUtils.getInstance(getApplicationContext()).putBoolean2("isShowProcessTip",true);
            com.rensavan.schurter.util.AppUtils.showPopup(this,"点击标题查看更多历程哦～",titleView6, Gravity.BOTTOM,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_record_process);
        initTitleBar();
        initRecordList();
    }
}
