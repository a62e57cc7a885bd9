/*
 * Saves and reads task records through one TaskDatabase that the shared instance creates on first
 * use. Each method creates the database from its own context argument if none exists yet, so the
 * context passed on the very first call is the one the database keeps for all later calls.
 */
package com.rensavan.schurter.controller;

import android.content.Context;

import com.rensavan.schurter.db.TaskDatabase;
import com.rensavan.schurter.model.TaskModel;

import java.util.List;

public class TaskController {

    private TaskDatabase database;

    private TaskController() {
    }

    private static class Holder {
        public final static TaskController INSTANCE = new TaskController();
    }

    public static TaskController getInstance() {
        return Holder.INSTANCE;
    }



    /**
     * 保存任务数据
     */
    public long saveTask(Context context, TaskModel model) {
        if (database == null) {
            database = new TaskDatabase(context);
        }
        // Returns whatever TaskDatabase.insertTask reports for the new row.
        return database.insertTask(model);
    }

    /**
     * 获取任务列表
     */
    public List<TaskModel> getTasks(Context context) {
        if (database == null) {
            database = new TaskDatabase(context);
        }
        return database.queryTasks();
    }


    /**
     * 获取单个任务
     */
    public TaskModel getTask(Context context,int day) {
        if (database == null) {
            database = new TaskDatabase(context);
        }
        // Looks up a task by its day number; the result comes straight from
        // TaskDatabase.queryTask.
        return database.queryTask(day);
    }
}
