/*
 * Shows each task's name as the single text line of a recycled list row.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.TaskModel;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is used as is. Row count and row content follow it directly.
     */
    private List<TaskModel> tasks;

    public TaskAdapter(Context context, List<TaskModel> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to BaseAdapter, which reports type 0 for every position, so all rows share one
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder viewHolder = null;
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; otherwise the holder saved in
            // its tag is reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_view, null);
            viewHolder = new TaskViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.lrv_tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaskViewHolder) convertView.getTag();
        }
        // The model is read after the holder is ready, so new and recycled rows take the same
        // binding path.
        TaskModel task = tasks.get(position);
        viewHolder.titleView.setText(task.name);
        return convertView;
    }

    class TaskViewHolder {
        TextView titleView;
    }

}
