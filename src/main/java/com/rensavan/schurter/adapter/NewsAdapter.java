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

import com.blankj.utilcode.util.d2_2;
import com.blankj.utilcode.util.z1_2;
import com.bumptech.glide.load.resource.bitmap.m0_2;
import com.rensavan.schurter.R;
import com.rensavan.schurter.model.NewsModel;
import com.rensavan.schurter.ttad.AdViewUtils;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.garmetra.basebusiness.util.AppUtils2;
import com.garmetra.basebusiness.util.DeviceInfo;

import java.util.List;

/**
 * Feed list that mixes articles, video entries and express ads, each with its own layout and
 * holder.
 */
public class NewsAdapter extends BaseAdapter {
    private final static String TAG = "NewsAdapter";
    /**
     * These values must stay within 0..getViewTypeCount()-1, since the list recycles views per
     * type.
     */
    private final static int TYPE_NORMAL = 0;
    private final static int TYPE_VIDEO = 1;
    private final static int TYPE_AD = 2;

    private Activity activity;
    private List<NewsModel> newsList;
    private int itemWidth;
    private m0_2 roundedCorners;

    public NewsAdapter(Activity activity, List<NewsModel> newsList) {
        this.activity = activity;
        this.newsList = newsList;
        // Images span the screen width less 12dp.
        this.itemWidth = DeviceInfo.getScreenWidth(activity.getApplicationContext()) - DeviceInfo.dp2px(activity.getApplicationContext(), 12f);
        this.roundedCorners = new m0_2(24);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the NewsModel.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct TYPE_ values. A type outside that range from
        // getItemViewType would break view recycling.
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        NewsModel news = newsList.get(i);
        AppUtils2.logTagged(TAG, "getItemViewType:" + news.isAd);
        // The ad flag takes precedence over type, so an ad entry with type 1 still renders as an
        // ad.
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
        AppUtils2.logTagged(TAG, "getItemViewType:" + getItemViewType(pos));

        // Dispatch uses the same type as getItemViewType. A recycled convertView therefore comes
        // from the matching layout, and its tag holds the expected holder class.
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
        // Height keeps the picture's aspect ratio: itemWidth 1044 with a 600x400 picture gives
        // 1044*400/600 = 696. If either size is missing, the image falls back to 2:1.
        if (model.pic_height > 0 && model.pic_width > 0) {
            params.height = this.itemWidth * model.pic_height / model.pic_width;
        } else {
            params.height = this.itemWidth / 2;
        }

        newsViewHolder.image.requestLayout();

        newsViewHolder.layout.setVisibility(View.VISIBLE);
        newsViewHolder.title.setText(model.title);

        com.bumptech.glide.b_2.E(activity.getApplicationContext())
                .r(model.pic)
                .E0(this.itemWidth, this.itemWidth / 2)
                .a(com.bumptech.glide.request.i_2.b1(roundedCorners))
                .A(R.color.gray_bg)
                .t1(newsViewHolder.image);


        return retView;
    }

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

        // Unlike article rows, the video image keeps the size from its layout; no width or height
        // is set here.
        newsViewHolder.image.requestLayout();

        newsViewHolder.layout.setVisibility(View.VISIBLE);
        newsViewHolder.title.setText(model.title);

        com.bumptech.glide.b_2.E(activity.getApplicationContext())
                .r(model.pic)
                .A(R.color.gray_bg)
                .t1(newsViewHolder.image);

        return retView;
    }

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

        // model.ttFeedAd must be non-null, because myRenderAd dereferences it before any check.
        myRenderAd(pos, model.ttFeedAd, adViewHolder.container);

        return retView;
    }

    /**
     * Called on every bind of an ad row, so the listeners are set and render is called each time
     * the row is shown.
     */
    private void myRenderAd(final int pos, final TTFeedAd ad, final FrameLayout expressAdContainer) {
        ad.setExpressRenderListener(new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                AppUtils2.logTagged(TAG, "onAdClick");
            }

            @Override
            public void onAdShow() {
                AppUtils2.logTagged(TAG, "onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

                AppUtils2.logTagged(TAG, "onRenderFail" + "   code=" + code + ",msg=" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                AppUtils2.logTagged(TAG, "onRenderSuccess");
                AppUtils2.logTagged(TAG, "模板广告渲染成功" + ":width=" + width + ",height=" + height);

                if (ad == null || expressAdContainer == null) {
                    return;
                }
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(z1_2.i() - d2_2.b(12f), ViewGroup.LayoutParams.WRAP_CONTENT);
                View view2 = ad.getAdView();
                // A View can have only one parent, and addView throws if it still has one. The ad
                // view is therefore detached from any earlier container first.
                AdViewUtils.removeFromParent(view2);

                // A recycled container may still hold another ad's view.
                expressAdContainer.removeAllViews();
                expressAdContainer.addView(view2);

                AppUtils2.logTagged(TAG, "addView:sWidth=" + view2.getLayoutParams().width + ",sHeight=" + view2.getLayoutParams().height);

            }
        });
        //dislike设置
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                newsList.remove(pos);
                // pos is the index captured when the row was bound; the list is one entry shorter
                // before the redraw.
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                AppUtils2.logTagged(TAG, "dislike onCancel");
            }

            @Override
            public void onShow() {
                AppUtils2.logTagged(TAG, "dislike onShow");
            }
        });
        ad.render();
    }
}
