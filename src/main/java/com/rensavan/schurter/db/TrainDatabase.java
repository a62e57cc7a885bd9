/*
 * Stores daily training results in train.db, one row for each mode (type) and date. Writes go
 * through insertTrainData, which replaces the whole row for that pair, so callers must pass the
 * full day's totals, not an increment. Reads either map rows to TrainDataModel through queryList,
 * return one number through queryInt, or total each mode in queryAnalysisData. A best_time of 0
 * means no result, and the ranking queries leave those rows out.
 */
package com.rensavan.schurter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensavan.schurter.model.AnalysisDataModel;
import com.rensavan.schurter.model.TrainDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练记录：每种模式每天一行（type + date 唯一），训练界面读出当天的行，累加后再整行保存。
 */
public class TrainDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "train.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "train";

    public TrainDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(type, date) is what lets INSERT OR REPLACE overwrite the day's row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " date TEXT NOT NULL, times INTEGER DEFAULT 0, best_time REAL DEFAULT 0,"
                + " total_time REAL DEFAULT 0, avg_time REAL DEFAULT 0, UNIQUE(type, date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存当天记录：同一 type、date 的行被整行替换；平均时间由总时间和次数算出
     */
    public void insertTrainData(TrainDataModel model) {
        // avgTime is recomputed here, so any value the caller set is ignored. A totalTime of 90
        // over 3 times stores 30, and 0 times stores 0 instead of dividing by zero.
        model.avgTime = model.times > 0 ? model.totalTime / model.times : 0;
        // On a type/date conflict SQLite deletes the old row and inserts a new one, so the row
        // gets a new _id.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE
                        + " (type, date, times, best_time, total_time, avg_time) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{model.type, model.date, model.times, model.bestTime, model.totalTime, model.avgTime});
    }

    public TrainDataModel queryTrainData(String date, int type) {
        List<TrainDataModel> list = queryList("SELECT * FROM " + TABLE + " WHERE date = ? AND type = ?",
                date, String.valueOf(type));
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 某模式每天的记录，日期新的在前
     */
    public List<TrainDataModel> queryTrainDataList(int type) {
        return queryList("SELECT * FROM " + TABLE + " WHERE type = ? ORDER BY date DESC", String.valueOf(type));
    }

    /**
     * 有成绩的记录，用时最短的在前
     */
    public List<TrainDataModel> queryBestTimes(int type) {
        return queryList("SELECT * FROM " + TABLE + " WHERE type = ? AND best_time > 0 ORDER BY best_time ASC",
                String.valueOf(type));
    }

    /**
     * order 为 "desc" 时成绩高的在前（如专注一分钟），否则同 queryBestTimes
     */
    public List<TrainDataModel> queryBestTimesByName(int type, String order) {
        // Only these two fixed words can reach the SQL string. "desc" in any letter case sorts
        // highest first; anything else, null included, sorts lowest first.
        String sort = "desc".equalsIgnoreCase(order) ? "DESC" : "ASC";
        return queryList("SELECT * FROM " + TABLE + " WHERE type = ? AND best_time > 0 ORDER BY best_time " + sort,
                String.valueOf(type));
    }

    /**
     * 每种模式一条汇总：总次数、总时间、平均、最好成绩和打卡天数（当天训练 32 次及以上）
     */
    public List<AnalysisDataModel> queryAnalysisData() {
        List<AnalysisDataModel> list = new ArrayList<>();
        // The CASE inside MIN skips zero best times, so a mode with no result yields NULL, which
        // is read below as 0. The bound 32 arrives as text but is compared numerically with the
        // integer times column.
        Cursor c = getReadableDatabase().rawQuery("SELECT type, SUM(times), SUM(total_time),"
                + " MIN(CASE WHEN best_time > 0 THEN best_time END),"
                + " SUM(CASE WHEN times >= ? THEN 1 ELSE 0 END) FROM " + TABLE + " GROUP BY type", new String[]{"32"});
        try {
            while (c.moveToNext()) {
                AnalysisDataModel m = new AnalysisDataModel();
                m.type = c.getInt(0);
                m.times = c.getInt(1);
                m.totalTime = c.getFloat(2);
                // The average covers every day of the mode. Two days of 10 and 20 times with
                // totals 300 and 500 give 800 / 30, about 26.7.
                m.avgTime = m.times > 0 ? m.totalTime / m.times : 0;
                m.bestTime = c.isNull(3) ? 0 : c.getFloat(3);
                m.cardTimes = c.getInt(4);
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 打卡天数：当天训练次数达到 min 的天数
     */
    public int countRecords(int type, int min) {
        // Each row is one day, so counting rows whose times reach min counts days. With min 32
        // this matches cardTimes in queryAnalysisData.
        return queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE type = ? AND times >= ?",
                String.valueOf(type), String.valueOf(min));
    }

    public int countByMode(int type) {
        return queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE type = ?", String.valueOf(type));
    }

    /**
     * 某模式某天的训练次数
     */
    public int countByModeAndName(int type, String date) {
        // Type and date are unique together, so the sum covers at most one row, and no row gives 0
        // through queryInt.
        return queryInt("SELECT SUM(times) FROM " + TABLE + " WHERE type = ? AND date = ?",
                String.valueOf(type), date);
    }

    /**
     * 某天所有模式的训练次数
     */
    public int countByName(String date) {
        return queryInt("SELECT SUM(times) FROM " + TABLE + " WHERE date = ?", date);
    }

    /**
     * 某模式有成绩的记录，日期早的在前
     */
    public List<TrainDataModel> queryByMode(int type) {
        return queryList("SELECT * FROM " + TABLE + " WHERE type = ? AND best_time > 0 ORDER BY date ASC",
                String.valueOf(type));
    }

    private int queryInt(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // SUM over no rows returns a single NULL, so the empty cursor and the NULL value both
            // give 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private ArrayList<TrainDataModel> queryList(String sql, String... args) {
        ArrayList<TrainDataModel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // Columns are looked up by name, so this works only for SELECT * queries on this
            // table.
            while (c.moveToNext()) {
                TrainDataModel m = new TrainDataModel();
                m.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                m.type = c.getInt(c.getColumnIndexOrThrow("type"));
                m.date = c.getString(c.getColumnIndexOrThrow("date"));
                m.times = c.getInt(c.getColumnIndexOrThrow("times"));
                m.bestTime = c.getFloat(c.getColumnIndexOrThrow("best_time"));
                m.totalTime = c.getFloat(c.getColumnIndexOrThrow("total_time"));
                m.avgTime = c.getFloat(c.getColumnIndexOrThrow("avg_time"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
