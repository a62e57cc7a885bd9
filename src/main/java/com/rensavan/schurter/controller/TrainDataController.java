/*
 * Holds the numeric mode codes used across the training code and wraps TrainDatabase queries for
 * results, counts and best times. One shared instance keeps a single database, created from the
 * application context by whichever method runs first, and every method checks and creates it the
 * same way. Most methods return the database result directly. getBestTime and getBestTimeByName
 * reduce a list to its first entry, and getTopTimes filters a list down to successive
 * improvements. TrainController calls getBestTime, getTrainData and saveTrainData inside
 * background tasks.
 */
package com.rensavan.schurter.controller;

import android.content.Context;

import com.rensavan.schurter.db.TrainDatabase;
import com.rensavan.schurter.model.AnalysisDataModel;
import com.rensavan.schurter.model.TrainDataModel;
import com.rensavan.schurter.util.DateUtil;
import com.rensavan.schurter.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class TrainDataController {


    /**
     * Passed as the second argument of the countRecords query.
     */
    public static final int TYPE_32 = 32;


    public final static int TYPE_10 = 10;
    public final static int TYPE_s10 = 1012;
    /**
     * Letters joined by semicolons with a trailing one; String.split(";") on it drops the trailing
     * empty piece and yields 26 entries.
     */
    public static final String UPPERCASE_LIST = "A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W;X;Y;Z;";

    public final static int TYPE_11 = 11;
    public static final String LOWERCASE_LIST = "a;b;c;d;e;f;g;h;i;j;k;l;m;n;o;p;q;r;s;t;u;v;w;x;y;z;";
    public final static int TYPE_101 = 101;

    public final static int TYPE_1 = 1;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    public final static int TYPE_2 = 2;


    public final static int TYPE_23 = 23;
    public final static int TYPE_24 = 24;
    public final static int TYPE_26 = 26;
    public final static int TYPE_27 = 27;
    public final static int TYPE_28 = 28;
    public final static int TYPE_29 = 29;
    public final static int TYPE_30 = 30;
    public final static int TYPE_31 = 31;

    public final static int TYPE_33 = 33;
    public final static int TYPE_34 = 34;
    public final static int TYPE_35 = 35;
    public final static int TYPE_36 = 36;
    public final static int TYPE_37 = 37;
    public final static int TYPE_38 = 38;
    public final static int TYPE_39 = 39;
    public final static int TYPE_40 = 40;
    public final static int TYPE_41 = 41;


    public final static int TYPE_43 = 43;
    public final static int TYPE_44 = 44;
    public final static int TYPE_45 = 45;
    public final static int TYPE_46 = 46;
    public final static int TYPE_47 = 47;
    public final static int TYPE_48 = 48;
    public final static int TYPE_49 = 49;
    public final static int TYPE_50 = 50;
    public final static int TYPE_51 = 51;

    /**
     * Shared by all methods and null until the first call needs it.
     */
    private TrainDatabase database;

    private TrainDataController() {
    }

    private static class Holder {
        private final static TrainDataController INSTANCE = new TrainDataController();
    }

    public static TrainDataController getInstance() {
        return Holder.INSTANCE;
    }

    public void saveTrainData(Context context, TrainDataModel model) {

        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }

        // A null model or a negative bestTime is not stored; a bestTime of exactly 0 is.
        if(model != null && model.bestTime >= 0){
            database.insertTrainData(model);
        }
    }


    public List<AnalysisDataModel> getAnalysisData(Context context) {
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }
        return database.queryAnalysisData();
    }


    public List<TrainDataModel> getTrainDataList(Context context, int type) {

        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }
        return database.queryTrainDataList(type);
    }

    public float getBestTime(Context context, int type) {
        try {
            if (database == null) {
                database = new TrainDatabase(context.getApplicationContext());
            }
            // Takes the first row returned, so the result depends on how queryBestTimes orders its
            // rows. 0 is returned both when there are no rows and when the query throws, so
            // callers cannot tell these cases apart.
            List<TrainDataModel> models = database.queryBestTimes(type);

            if (models != null && models.size() > 0) {
                return models.get(0).bestTime;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    public float getBestTimeByName(Context context,int type,String date){
        try {
            if (database == null) {
                database = new TrainDatabase(context.getApplicationContext());
            }
            // Same first-row rule and 0 fallback as getBestTime, narrowed by the date argument.
            List<TrainDataModel> models = database.queryBestTimesByName(type, date);

            if(models != null && models.size() > 0){
                return models.get(0).bestTime;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public void loadBestTimeAsync(final Context context,final int type,final ResultCallback callback){
        TaskExecutor executor = new TaskExecutor();

        executor.executeInBackground(context, new TaskExecutor.BackgroundTask() {
            @Override
            public Object compute() {

                return getBestTime(context,type);
            }

            @Override
            public void onResult(Object result) {

                // Requires a non-null callback, which receives the boxed Float from getBestTime.
                callback.onResult(result);
            }
        });

    }

    public int countRecords(Context context,int type){
        if(database == null){
            database = new TrainDatabase(context.getApplicationContext());
        }

        return database.countRecords(type, TYPE_32);
    }


    public TrainDataModel getTrainData(Context context, int type) {
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }
        // Only the row for the current date is looked up, so the same type can give another result
        // once the date changes.
        return database.queryTrainData(DateUtil.today(), type);
    }


    public int countByMode(Context context, int mode) {
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }

        return database.countByMode(mode);
    }

    public int countModeAndName(Context context, int mode,String date) {
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }

        // The date string fills the name argument of countByModeAndName; countModeAndNameAlt makes
        // the identical call.
        return database.countByModeAndName(mode,date);
    }

    public List<TrainDataModel> getTopTimes(Context context,int mode){
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }


        List<TrainDataModel> sourceList = database.queryByMode(mode);
        List<TrainDataModel> list = new ArrayList<>();

        // Rows are walked in the order queryByMode returns them, starting from a best of 10000. A
        // row is kept only if it beats every earlier kept time, and each kept row is inserted at
        // the front. Example: times 12, 9, 10, 7 keep 12, 9 and 7 and return [7, 9, 12]; a time of
        // 10000 or more is never kept.
        float best = 10000;

        for(TrainDataModel model : sourceList){
            if(model.bestTime < best) {
                list.add(0, model);
                best = model.bestTime;
            }
        }

        return list;

    }

    public int countByName(Context context,String name){

        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }

        return database.countByName(name);
    }

    public int countModeAndNameAlt(Context context,int mode,String name){
        if (database == null) {
            database = new TrainDatabase(context.getApplicationContext());
        }

        return database.countByModeAndName(mode,name);
    }



}
