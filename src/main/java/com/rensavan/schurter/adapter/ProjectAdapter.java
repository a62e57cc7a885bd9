/*
 * Binds project entries to a RecyclerView, showing each project's name on its own background and a
 * lock icon when the project is locked. Taps are reported to a listener the caller sets.
 */
package com.rensavan.schurter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.AppLockManager;
import com.rensavan.schurter.model.ProjectModel;
import com.rensavan.schurter.util.StringUtils;
import com.rensavan.schurter.util.AppUtils;

import java.util.ArrayList;

import listener.OnItemClickListener;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

    private Activity activity;
    private ArrayList<ProjectModel> projects;
    private OnItemClickListener listener;

    public ProjectAdapter(Activity activity, ArrayList<ProjectModel> projects) {
        this.activity = activity;
        this.projects = projects;
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        // Reads the model at the holder's current adapter position instead of the position
        // argument.
        ProjectModel model = this.projects.get(holder.getAdapterPosition());
        AppUtils.logInfo("projectmodel:" + model.name);
        holder.nameView.setText(model.name);
        // model.background is a drawable resource id.
        holder.nameView.setBackground(activity.getResources().getDrawable(model.background));
        // The icon shows only when the project id is one of AppLockManager.ALL_KEYS and checkLock
        // returns false for it; ids outside that list never show it.
        if (StringUtils.arrayContains(model.id, AppLockManager.ALL_KEYS) && !AppLockManager.getInstance().checkLock(activity.getApplicationContext(), model.id)) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be unset. The position is read at tap time, so it reflects any
                // moves since the row was bound.
                if(listener != null) {
                    listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView lockIcon;

        public ProjectViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.lockIcon = (ImageView) view.findViewById(R.id.ivLock);
        }
    }

    @NonNull
    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        return new ProjectViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(this.projects == null) {
            return 0;
        }

        return this.projects.size();
    }
}
