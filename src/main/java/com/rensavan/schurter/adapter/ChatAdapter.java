/*
 * Shows chat messages in two row layouts: one for the user's own messages and one for the other
 * side, which can also hold an ad view. The adapter reports two view types so ListView recycles
 * only rows of the same kind. Each row view stores both its holder and its type as keyed tags, and
 * getView checks the type tag before reusing a recycled view.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.ChatModel;
import com.rensavan.schurter.widget.CircleImageView;
import com.rensavan.schurter.widget.CustomUrlTextView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 聊天信息适配器。包含两种视图：机器人信息的左视图；自己信息的右视图
 */
public class ChatAdapter extends BaseAdapter {

    private List<ChatModel> messages;
    private Context context;

    /**
     * These values double as view type ids, which must fall between 0 and getViewTypeCount() - 1.
     */
    private static final int TYPE_MINE = 0;
    private static final int TYPE_OTHER = 1;

    class ChatViewHolder {
        CircleImageView avatar;
        CustomUrlTextView messageText;
        FrameLayout adContainer;
    }

    public ChatAdapter(Context context, List<ChatModel> messages) {
        this.context = context;
        this.messages = messages;

    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isMine ? TYPE_MINE : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChatModel data = messages.get(position);
        ChatViewHolder holder;
        // Tags are keyed by view ids, which setTag(int, Object) requires. The stored type is
        // compared with the wanted type, and a mismatch inflates a fresh layout instead of reusing
        // the wrong one.
        if (convertView != null && (int) convertView.getTag(R.id.civHead) == type) {
            holder = (ChatViewHolder) convertView.getTag(R.id.tvMsg);
        } else {
            holder = new ChatViewHolder();
            switch (type) {
                case TYPE_MINE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_right, null);
                    break;
                case TYPE_OTHER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_left, null);
                    // Only the left-hand layout has an ad container. In own-message holders
                    // adContainer stays null, so the ad handling below must remain after the early
                    // return for own messages.
                    holder.adContainer = (FrameLayout) convertView.findViewById(R.id.flAdContainer);
                    break;
            }
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.civHead);
            holder.messageText = (CustomUrlTextView) convertView.findViewById(R.id.tvMsg);
            convertView.setTag(R.id.tvMsg, holder); // item view holder
            convertView.setTag(R.id.civHead, type); // view type
        }
        holder.messageText.setHtmlText(data.message);
        // Own messages show the logged-in user's icon URL, with the gray icon as a placeholder, or
        // just the gray icon when logged out. Then the method returns without touching ad state.
        if (data.isMine) {
            if (UserController.getInstance().isLoggedIn(context.getApplicationContext())) {
                Glide.with(context.getApplicationContext()).load(UserController.getInstance().
                        getQqIconUrl(context.getApplicationContext())).placeholder(R.drawable.icon1_128_gray).into(holder.avatar);
            } else {
                Glide.with(context.getApplicationContext()).load(R.drawable.icon1_128_gray).into(holder.avatar);
            }
            return convertView;
        }
        Glide.with(context.getApplicationContext()).load(R.drawable.robot_line).into(holder.avatar);
        // An ad row hides the text and shows the container. The ad view is first detached from any
        // earlier parent, because a View can belong to only one parent and addView throws
        // otherwise. The container is cleared, the ad is added, and then it is rendered.
        if (data.isAd) {
            holder.messageText.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            NativeExpressADView ad = data.nativeExpressADView;
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            holder.adContainer.removeAllViews();
            holder.adContainer.addView(ad);
            ad.render();
        } else {
            // Plain rows hide the container again so that a recycled ad row does not keep showing
            // its ad.
            holder.messageText.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
        }
        return convertView;
    }
}
