/*
 * Feeds a list of news entries to a ListView and draws each one as an image story, a video story
 * or an in-feed ad. getItemViewType picks the kind from the model's ad flag and type, and getView
 * routes to the matching builder. Each builder reuses a recycled row through a holder kept in the
 * view's tag. Pictures load with Glide, and ad rows hand their container to myRenderAd. That
 * method renders the feed ad and, when the user dismisses it through the dislike dialog, removes
 * the entry from the shared list and refreshes.
 */
package com.rensavan.schurter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.rensavan.schurter.R;
import com.rensavan.schurter.model.NewsModel;
import com.rensavan.schurter.ttad.AdViewUtils;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.AppHelper;
import com.rensavan.schurter.util.BrowserUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private final static String TAG = "NewsAdapter";
    /**
     * View type ids; they must stay within 0 to getViewTypeCount() - 1 for ListView recycling to
     * work.
     */
    private final static int TYPE_NORMAL = 0;
    private final static int TYPE_VIDEO = 1;
    private final static int TYPE_AD = 2;

    private Activity activity;
    private List<NewsModel> newsList;
    private int itemWidth;
    private RoundedCorners roundedCorners;

    public NewsAdapter(Activity activity, List<NewsModel> newsList) {
        this.activity = activity;
        this.newsList = newsList;
        // The image width is the screen width less a 12dp margin; for example, a 1080-pixel screen
        // with a 36-pixel margin leaves 1044.
        this.itemWidth = BrowserUtils.getScreenWidth(activity.getApplicationContext()) - AppHelper.dpToPx(activity.getApplicationContext(), 12f);
        // Glide's RoundedCorners takes its radius in pixels, so the corners are 24 px at any
        // density.
        this.roundedCorners = new RoundedCorners(24);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the model.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so ListView hands each
        // builder only rows of its own kind and the holder cast in each builder matches what it
        // stored.
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        NewsModel news = newsList.get(i);
        AppUtils.logTagged(TAG, "getItemViewType:" + news.isAd);
        // The ad flag takes precedence over type, so an ad entry is drawn as an ad whatever its
        // type; type 1 means video, and every other value falls to the normal layout.
        if (news.isAd) {
            return TYPE_AD;
        }

        if (news.type == 1) {
            return TYPE_VIDEO;
        }

        return TYPE_NORMAL;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        AppUtils.logTagged(TAG, "getItemViewType:" + getItemViewType(pos));

        switch (getItemViewType(pos)) {
            case TYPE_AD: {
                return getAdView(pos, view, viewGroup);
            }
            case TYPE_VIDEO: {
                return getVideoView(pos, view, viewGroup);
            }
            default:
                return getNewsView(pos, view, viewGroup);
        }
    }

    class NewsViewHolder {
        RelativeLayout layout;
        TextView title;
        ImageView image;
        FrameLayout container;
    }

    class AdViewHolder {
        FrameLayout container;
    }

    public View getNewsView(final int pos, View convertView, ViewGroup var3) {
        NewsModel model = this.newsList.get(pos);
        NewsViewHolder newsViewHolder;
        View retView = convertView;
        if (convertView == null) {
            newsViewHolder = new NewsViewHolder();
            // Inflating against the parent without attaching keeps the XML layout params, which
            // the sizing below edits in place.
            retView = LayoutInflater.from(this.activity).inflate(R.layout.news_item, var3, false);
            newsViewHolder.layout = (RelativeLayout) retView.findViewById(R.id.rlNews);
            newsViewHolder.title = (TextView) retView.findViewById(R.id.tvTitle);
            newsViewHolder.image = (ImageView) retView.findViewById(R.id.ivImage);
            retView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // 手动重新测量图片的布局参数
        ViewGroup.LayoutParams params = newsViewHolder.image.getLayoutParams();
        params.width = this.itemWidth;
        // Height keeps the picture's aspect ratio at itemWidth: with itemWidth 1044 and a 600 by
        // 400 picture it is 1044 * 400 / 600 = 696. When either size is missing or zero it falls
        // back to half the width, 522, which also avoids dividing by zero.
        if (model.pic_height > 0 && model.pic_width > 0) {
            params.height = this.itemWidth * model.pic_height / model.pic_width;
        } else {
            params.height = this.itemWidth / 2;
        }

        // The params were changed in place, so a layout pass must be requested for the new size to
        // take effect.
        newsViewHolder.image.requestLayout();

        newsViewHolder.layout.setVisibility(View.VISIBLE);
        newsViewHolder.title.setText(model.title);

        // The image is requested at a fixed itemWidth by half-width size with rounded corners,
        // independent of the height set above. Loading into a recycled ImageView replaces any
        // earlier request on it, and the gray placeholder shows until the picture arrives.
        com.bumptech.glide.Glide.with(activity.getApplicationContext())
                .load(model.pic)
                .override(this.itemWidth, this.itemWidth / 2)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(roundedCorners))
                .placeholder(R.color.gray_bg)
                .into(newsViewHolder.image);


        return retView;
    }

    /**
     * Uses the same holder as normal stories but the video layout; the image keeps its XML size
     * and loads without resizing or rounded corners.
     */
    public View getVideoView(final int pos, View convertView, ViewGroup var3) {
        NewsModel model = this.newsList.get(pos);
        NewsViewHolder newsViewHolder;
        View retView = convertView;
        if (convertView == null) {
            newsViewHolder = new NewsViewHolder();
            retView = LayoutInflater.from(this.activity).inflate(R.layout.news_video_item, var3, false);
            newsViewHolder.layout = (RelativeLayout) retView.findViewById(R.id.rlNews);
            newsViewHolder.title = (TextView) retView.findViewById(R.id.tvTitle);
            newsViewHolder.image = (ImageView) retView.findViewById(R.id.ivImage);
            retView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        newsViewHolder.image.requestLayout();

        newsViewHolder.layout.setVisibility(View.VISIBLE);
        newsViewHolder.title.setText(model.title);

        com.bumptech.glide.Glide.with(activity.getApplicationContext())
                .load(model.pic)
                .placeholder(R.color.gray_bg)
                .into(newsViewHolder.image);

        return retView;
    }

    /**
     * Ad rows use their own holder holding only the container, and the ad is rendered again on
     * every bind of the row.
     */
    public View getAdView(final int pos, View convertView, ViewGroup var3) {
        NewsModel model = this.newsList.get(pos);
        AdViewHolder adViewHolder;
        View retView = convertView;
        if (convertView == null) {
            adViewHolder = new AdViewHolder();
            retView = LayoutInflater.from(this.activity).inflate(R.layout.item_express_ad, var3, false);
            adViewHolder.container = (FrameLayout) retView.findViewById(R.id.express_ad_container);
            retView.setTag(adViewHolder);
        } else {
            adViewHolder = (AdViewHolder) convertView.getTag();
        }

        myRenderAd(pos, model.ttFeedAd, adViewHolder.container);

        return retView;
    }

    /**
     * Render callbacks arrive later, by which time the container may have been reused by another
     * ad row. So the container is tagged with the ad it was bound to, and the callback fills it
     * only if that tag still matches.
     */
    private void myRenderAd(final int pos, final TTFeedAd ad, final FrameLayout expressAdContainer) {
        if (expressAdContainer != null) {
            expressAdContainer.setTag(R.id.express_ad_container, ad);
        }
        ad.setExpressRenderListener(new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                AppUtils.logTagged(TAG, "onAdClick");
            }

            @Override
            public void onAdShow() {
                AppUtils.logTagged(TAG, "onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

                AppUtils.logTagged(TAG, "onRenderFail" + "   code=" + code + ",msg=" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                AppUtils.logTagged(TAG, "onRenderSuccess");
                AppUtils.logTagged(TAG, "模板广告渲染成功" + ":width=" + width + ",height=" + height);

                if (ad == null || expressAdContainer == null
                        || expressAdContainer.getTag(R.id.express_ad_container) != ad) {
                    return;
                }
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(12f), ViewGroup.LayoutParams.WRAP_CONTENT);
                View view2 = ad.getAdView();
                // A view can have only one parent, so the ad view is detached from any earlier
                // container before being added here.
                AdViewUtils.removeFromParent(view2);

                // Clears whatever the reused container held, so only this ad is shown.
                expressAdContainer.removeAllViews();
                expressAdContainer.addView(view2);

                AppUtils.logTagged(TAG, "addView:sWidth=" + view2.getLayoutParams().width + ",sHeight=" + view2.getLayoutParams().height);

            }
        });
        //dislike设置
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                newsList.remove(pos);
                // pos is the position captured when this row was bound; notifying makes the list
                // rebuild its rows from the shortened list.
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                AppUtils.logTagged(TAG, "dislike onCancel");
            }

            @Override
            public void onShow() {
                AppUtils.logTagged(TAG, "dislike onShow");
            }
        });
        // Called after both callbacks are set, so rendering begins with the listeners in place.
        ad.render();
    }
}
