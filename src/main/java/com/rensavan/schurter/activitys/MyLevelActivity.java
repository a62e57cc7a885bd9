/*
 * Shows the stored user's avatar and current level, plus the experience still needed for the next
 * level while the level is below 10. If there is no stored user model, the views keep their layout
 * contents.
 */
package com.rensavan.schurter.activitys;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensavan.schurter.R;
import com.rensavan.schurter.controller.UserController;
import com.rensavan.schurter.model.UserModel;
import com.rensavan.schurter.widget.CircleImageView;

public class MyLevelActivity extends NewBaseActivity {
    private CircleImageView headImage;
    private TextView levelView;
    private TextView nextLevelView;
    private UserModel user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mylevel;
    }

    @Override
    protected void initData() {
        setTitleText("我的等级");
        user = UserController.getInstance().getUserModel(getApplicationContext());
        if (user != null) {
            Glide.with(getApplicationContext())
                    .load(user.getIconUrl())
                    .placeholder(R.drawable.icon1_128_gray).into(headImage);
            levelView.setText("当前等级：Lv." + user.getLevel());

            // Example: level 3, next-level point 500 and experience 320 shows "Lv.4" with 180
            // still needed. From level 10 up the line is blank.
            if (user.getLevel() < 10) {
                nextLevelView.setText("距离下一等级：Lv." + (user.getLevel() + 1) + "  还需 " + (user.getNextLevelPoint() - user.getExperiencePoint()) + " 经验值");
            } else {
                nextLevelView.setText("");
            }
        }
    }

    @Override
    protected void bindViews() {
        headImage = findViewById(R.id.civHead);
        levelView = findViewById(R.id.tvLevel);
        nextLevelView = findViewById(R.id.tvNextLevel);
    }

    @Override
    protected void setListeners() {
    }
}
