/*
 * Lists games with each game's record holder and a button that opens RankGameActivity for that
 * game. Rows reuse a cached holder. Every bind resets the record fields, the button's target and
 * the alternating header image, so a recycled row shows only its current game.
 */
package com.rensavan.schurter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.activitys.RankGameActivity;
import com.rensavan.schurter.model.GameModel;
import com.rensavan.schurter.model.RankModel;
import com.rensavan.schurter.widget.CircleImageView;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

    private List<GameModel> games;
    private Context context;

    public GameListAdapter(Context context, List<GameModel> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameModel game = games.get(position);

        GameViewHolder holder;
        // The avatar border is styled only when the view is inflated, since it is the same for
        // every row and survives recycling.
        if (convertView == null) {
            holder = new GameViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.game_item, null);

            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            holder.headImage = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.userAvatar = (CircleImageView) convertView.findViewById(R.id.civUserHead);
            holder.userNameText = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tvScore);
            holder.enterButton = (Button) convertView.findViewById(R.id.btnEnterGame);

            holder.userAvatar.setBorderWidth(3);
            holder.userAvatar.setBorderColor(context.getResources().getColor(R.color.gold));

            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        holder.nameText.setText(game.getName());

        // Score, user name and avatar are set when a rank model exists. Otherwise they are cleared
        // so a recycled row does not show the previous game's record.
        RankModel rank = game.getRankModel();
        if (rank != null) {
            holder.scoreText.setText("赛会纪录：" + rank.getScore() + " s");
            holder.userNameText.setText(rank.getName());
            String iconUrl = rank.getIconUrl();
            // Glide shows the gray placeholder until the icon URL loads into the avatar.
            Glide.with(context.getApplicationContext()).load(iconUrl).placeholder(R.drawable.icon1_128_gray).into(holder.userAvatar);
        } else {
            holder.scoreText.setText("");
            holder.userNameText.setText("");
            // Clearing cancels any pending load on this recycled avatar, so a late result from the
            // previous game cannot overwrite the default icon set next.
            Glide.with(context.getApplicationContext()).clear(holder.userAvatar);
            holder.userAvatar.setImageResource(R.drawable.icon1_128_gray);
        }

        // A new listener is set on each bind and captures this row's game, so the extra "gameId"
        // always matches the row currently shown.
        holder.enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, RankGameActivity.class);
                i.putExtra("gameId", game.getId());
                context.startActivity(i);
            }
        });

        // Even positions get one header drawable and odd positions another, set on every bind
        // because recycled views keep the old image.
        if (position % 2 == 0) {
            holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_game_3));
        } else {
            holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rank_game_4));
        }

        return convertView;
    }

    class GameViewHolder {
        RelativeLayout container;
        ImageView headImage;
        TextView nameText;
        CircleImageView userAvatar;
        TextView userNameText;
        TextView scoreText;
        Button enterButton;

    }
}
