/*
 * Keeps tasks in one SQLite table in task.db. insertTask writes them, and both readers go through
 * the shared query helper, which turns each row into a TaskModel. Rows come back in ascending id
 * order, and a lookup by id returns the single match or null.
 */
package com.rensavan.schurter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensavan.schurter.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 小约定的本地存储
 */
public class TaskDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "task.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "task";

    public TaskDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the only constrained column; every other field is free text and may be null.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, content TEXT,"
                + " publisher TEXT, receiver TEXT, date TEXT, prize TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存任务，id 大于 0 时按该 id 保存；返回新行的 id，失败时为 -1
     */
    public long insertTask(TaskModel task) {
        ContentValues values = new ContentValues();
        // An id of 0 or below is left out, so SQLite assigns the next one. A positive id that
        // already exists makes the insert fail and return -1 instead of overwriting the row.
        if (task.id > 0) {
            values.put("id", task.id);
        }
        values.put("name", task.name);
        values.put("content", task.content);
        values.put("publisher", task.publisher);
        values.put("receiver", task.receiver);
        values.put("date", task.date);
        values.put("prize", task.prize);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public List<TaskModel> queryTasks() {
        return query(null, null);
    }

    public TaskModel queryTask(int id) {
        List<TaskModel> list = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so at most one row matches.
        return list.size() > 0 ? list.get(0) : null;
    }

    private List<TaskModel> query(String selection, String[] args) {
        List<TaskModel> list = new ArrayList<>();
        // A null selection with null args reads the whole table.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                TaskModel task = new TaskModel();
                task.id = c.getInt(c.getColumnIndexOrThrow("id"));
                task.name = c.getString(c.getColumnIndexOrThrow("name"));
                task.content = c.getString(c.getColumnIndexOrThrow("content"));
                task.publisher = c.getString(c.getColumnIndexOrThrow("publisher"));
                task.receiver = c.getString(c.getColumnIndexOrThrow("receiver"));
                task.date = c.getString(c.getColumnIndexOrThrow("date"));
                task.prize = c.getString(c.getColumnIndexOrThrow("prize"));
                list.add(task);
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            c.close();
        }
        return list;
    }
}
