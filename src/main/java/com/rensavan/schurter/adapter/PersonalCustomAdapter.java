/*
 * Shows a list of title and content pairs, reusing recycled rows through a holder kept in each
 * row's tag.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensavan.schurter.R;
import com.rensavan.schurter.model.PersonalCustomModel;

import java.util.List;

public class PersonalCustomAdapter extends BaseAdapter {
    private final static String TAG = "PersonalCustomAdapter";
    private List<PersonalCustomModel> items;
    private Context context;

    public PersonalCustomAdapter(Context context, List<PersonalCustomModel> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the model.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class CustomViewHolder {
        TextView title;
        TextView content;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CustomViewHolder viewHolder;
        View retView = view;
        PersonalCustomModel model = this.items.get(i);
        // A new row is inflated without a parent only when none is passed back for reuse;
        // otherwise its stored holder is used. Both texts are set on every call, so reused rows
        // never keep old values.
        if (view == null) {
            viewHolder = new CustomViewHolder();
            retView = LayoutInflater.from(context).inflate(R.layout.personal_custom_item, null);
            viewHolder.title = retView.findViewById(R.id.tvTitle);
            viewHolder.content = retView.findViewById(R.id.tvContent);
            retView.setTag(viewHolder);
        } else {
            viewHolder = (CustomViewHolder) retView.getTag();
        }
        viewHolder.title.setText(model.getTitle());
        viewHolder.content.setText(model.getContent());

        return retView;
    }
}
