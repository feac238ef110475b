/*
 * Supplies one video page per FeedDetailEntity to a ViewPager. Each page's root view carries its
 * VideoPlayerHolder as its tag. instantiateItem takes a view from a recycle pool of at most two,
 * or inflates a new one, and records it in viewCache under its position. It then stops the host
 * activity's current player and binds the entity's layout, texts, tags, thumbnail and player
 * source. destroyItem detaches the view, drops it from viewCache and may pool it. getHolder gives
 * callers the holder of a live page, and getItemPosition compares each page's bound entity with
 * the current list, so a data-change notification rebuilds only the pages whose entity changed.
 */
package com.velreren.papaqi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.ui.fragment.BaseViewPagerFragment;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPagerAdapter extends PagerAdapter {
    private static final String TAG = MyPagerAdapter.class.getSimpleName();
    private final int pageLimit = 3;
    /**
     * Filled by instantiateItem and cleared entry by entry in destroyItem, so it holds only
     * attached pages; setData with clear=true empties it. getHolder and getItemPosition both look
     * pages up here.
     */
    private Map<Integer, View> viewCache = new HashMap<>(); // 按位置缓存的页面View

    protected List<FeedDetailEntity> entities;
    protected Activity activity;
    private String feedSource;
    private String sourceTag;
    private BaseViewPagerFragment.PageStateProvider pageListener;

    /**
     * Detached page views kept for reuse, capped at two by destroyItem; instantiateItem takes from
     * index 0, and their tags still hold the VideoPlayerHolder from the previous binding.
     */
    private List<View> recycledViews = new ArrayList<>();

    public MyPagerAdapter(Activity activity,
                          List<FeedDetailEntity> entities,
                          String feedSource,
                          String sourceTag) {
        this.entities = entities;
        this.activity = activity;
        this.feedSource = feedSource;
        this.sourceTag = sourceTag;
    }

    /**
     * Does not notify the pager itself. With clear=true the emptied viewCache makes
     * getItemPosition return POSITION_NONE for every page on the next notification, so all pages
     * are rebuilt.
     */
    public void setData(List<FeedDetailEntity> entities, boolean clear) {
        this.entities = entities;
        if (clear) viewCache.clear();
    }

    /**
     * Returns null for a negative position, for a position that is not currently instantiated, or
     * when the view's tag is not a VideoPlayerHolder.
     */
    public VideoPlayerHolder getHolder(int position) {
        if (position >= 0) {
            View view = viewCache.get(position);
            if (view != null) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof VideoPlayerHolder) {
                    return (VideoPlayerHolder) tag;
                }
            }
        }
        return null;
    }

    public void setPageListener(BaseViewPagerFragment.PageStateProvider pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity normally decides. When both sides carry
        // tags, the tags are compared by identity instead, so a view and an object sharing one
        // holder match.
        if (view != null && object != null) {
            Object viewTag = view.getTag();
            Object objectTag = ((View) object).getTag();
            if (viewTag != null && objectTag != null) {
                return viewTag == objectTag;
            }
        }
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int showPosition = POSITION_UNCHANGED;

        // An empty cache, for example right after setData(..., true), marks every page as gone so
        // the pager destroys and re-creates it.
        if (viewCache.size() == 0) {
            return POSITION_NONE;
        }
        if (object != null) {
            View dataView = (View) object;
            Object tag = dataView.getTag();
            FeedDetailEntity currentDetailInfo = null;
            if (tag != null && tag instanceof VideoPlayerHolder) {
                VideoPlayerHolder holder = (VideoPlayerHolder) tag;
                currentDetailInfo = holder.getFeedDetail();
            }
            int position = -1;
            // Reverse lookup of the view's position by scanning the cache; position stays -1 if
            // the view is not cached.
            for (Map.Entry entry : viewCache.entrySet()) {
                if (entry.getValue().equals(dataView)) {
                    position = (int) entry.getKey();
                }
            }
            // The list shrank under the page. For example, a view cached at 7 while entities now
            // holds 5 elements is removed.
            if (position >= entities.size()) {
                return POSITION_NONE;
            }
            if (position != -1) {
                FeedDetailEntity detailInfo = entities.get(position);
                System.currentTimeMillis();
                // Reference equality: the page stays only if the same position still holds the
                // very same entity object. A new object with equal content counts as changed and
                // is rebuilt.
                if (detailInfo != null && currentDetailInfo != null && detailInfo == currentDetailInfo) {
                    showPosition = POSITION_UNCHANGED;
                } else {
                    showPosition = POSITION_NONE;
                }
            } else {
                showPosition = POSITION_NONE;
            }
        }
        return showPosition;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        boolean reused;
        View inflate;
        // Reuse a pooled view when one exists; otherwise inflate a fresh page without attaching
        // it, since it is added to the container just below.
        if (recycledViews.size() == 0) {
            inflate = LayoutInflater.from(activity).inflate(R.layout.video_feed_view_holder_layout, container, false);
            reused = false;
        } else {
            inflate = recycledViews.remove(0);
            reused = true;
        }

        // Registered in viewCache before binding, so getHolder can find the page as soon as this
        // method returns.
        container.addView(inflate);
        this.viewCache.put(position, inflate);

        final FeedDetailEntity data = this.entities.get(position);

        final VideoPlayerHolder holder;
        // A reused view still carries its old holder in its tag. Position, transforms, pending
        // messages and play info are reset so nothing from the previous entity carries over.
        if (reused) {
            holder = (VideoPlayerHolder) inflate.getTag();
            holder.setPosition(position);
            holder.resetViewTransforms();
            holder.cancelPendingMessages();
            holder.playInfoView.hideAll();
            AppLogger.logDebug(TAG, "resued position is " + position);
        } else {
            holder = new VideoPlayerHolder(inflate, this.activity, feedSource, pageListener, sourceTag, position);
        }

        //关闭目前activity的播放器
        if (feedSource.equals("indx_fllw") || feedSource.equals("indx_rec")) {
            // The home feed sources "indx_fllw" and "indx_rec" reset through the home activity;
            // every other feedSource stops the feed list activity's player.
            PPQHomeActivity.resetPlayInfo();
        } else {
            FeedListActivity.stopPlayInfo();
        }

        holder.resetOrientation();//还原为竖屏
        holder.setFeedDetail(data);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.videoTextureView.getLayoutParams();
        // When compareSign returns 1, the video gets a 16:9 box across the screen width, 190dp
        // from the top, and the horizontal-mode button is shown. For example, a 1080px wide screen
        // gives a height of 9*1080/16+1 = 607+1 = 608px. Any other result fills the parent and
        // hides the button.
        int videoSize = LayoutUtils.compareSign(data.getVideoWidth(), data.getVideoHeight());
        if (videoSize == 1) {
            params.width = ScreenUtils.getScreenWidth((Context) activity);
            params.height = ((9 * params.width) / 16) + 1;
            params.topMargin = ScreenUtils.dpToPx(activity, 190.0F);
            holder.horizontalModeButton.setVisibility(View.VISIBLE);
            holder.horizontalModeButton.setImageResource(R.drawable.horizonta_mode);

        } else {
            // A new params object is built here rather than editing the existing one. The chosen
            // instance is then set on both the texture view and the thumbnail view.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.horizontalModeButton.setVisibility(View.GONE);
        }

        // Cleared on every bind because a reused view may still have the button selected.
        holder.horizontalModeButton.setSelected(false);
        holder.videoTextureView.setLayoutParams(params);
        holder.thumbnailView.setLayoutParams(params);

        if (!TextUtils.isEmpty(data.getDescription())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(data.getDescription());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getRecommendDescription())) {
            holder.recommendReasonView.setVisibility(View.VISIBLE);
            holder.recommendReasonView.setText(data.getRecommendDescription());
        } else {
            holder.recommendReasonView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getUserName())) {
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.userNameView.setText("@" + data.getUserName());
        } else {
            holder.userNameView.setVisibility(View.GONE);
        }

        // style 0 正常显示
        // style 1 优选视频
        int style = data.getRecommendStyle();
        // Style 1 clears the container and puts a single best-choose label first; any hashtags
        // below are appended after it.
        if (style == 1) {
            holder.tagsContainer.setVisibility(View.VISIBLE);
            holder.tagsContainer.removeAllViews();
            TextView textView = new TextView(activity);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTextColor(activity.getResources().getColor(android.R.color.white));
            textView.setText(activity.getResources().getString(R.string.best_choose));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.home_best_choose));
            holder.tagsContainer.addView(textView);
        }else{
            holder.tagsContainer.setVisibility(View.GONE);
        }

        final List<HashTag> hashTags = data.getHashTags();
        if (hashTags != null && hashTags.size() > 0) {
            // The container is cleared only when it was hidden, that is when style is not 1. With
            // style 1 the best-choose label is kept and the hashtags follow it.
            if (holder.tagsContainer.getVisibility() == View.GONE) {
                holder.tagsContainer.setVisibility(View.VISIBLE);
                holder.tagsContainer.removeAllViews();
            }

            int index = 0;
            // index counts only the tags actually added, so at most three hashtag views are
            // created, and empty names neither show nor count. For example, names "", a, b, c, d
            // give a, b, c.
            for (int i = 0; i < hashTags.size() && index <= 2; i++) {
                final HashTag hashTag = hashTags.get(i);
                final String tagName = hashTag.getName();

                if(TextUtils.isEmpty(tagName)){
                    continue;
                }

                TextView textView = new TextView(activity);

                textView.setMaxEms(15);
                textView.setText(tagName);
                textView.setTextColor(activity.getResources().getColor(android.R.color.white));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setBackground(activity.getResources().getDrawable(R.drawable.home_topic_bg));
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(1);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                Drawable dra = activity.getResources().getDrawable(R.drawable.tag_icon);
                dra.setBounds(0, 0, ScreenUtils.dpToPx(activity, 22.0F), ScreenUtils.dpToPx(activity, 22.0F));
                textView.setCompoundDrawables(dra, null, null, null);
                textView.setCompoundDrawablePadding(ScreenUtils.dpToPx(activity, 0.0F));

                LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams0.rightMargin = DensityUtils.dpToPx(activity, 8.0F);
                textView.setPadding(DensityUtils.dpToPx(activity, 2.0F), 0, DensityUtils.dpToPx(activity, 6.0F), 0);
                textView.setLayoutParams(layoutParams0);
                // The click reports a pingback, then opens topic detail with the id and name
                // captured for this tag view.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackV5Sender
                                .getInstance()
                                .setBusiness("act")
                                .setType("20")
                                .setRseat("vcard_tag")
                                .setTagName(tagName)
                                .setTagId(hashTag.getId())
                                .report();
                        PageNavigator.openTopicDetail(activity, hashTag.getId(), tagName);
                    }
                });
                holder.tagsContainer.addView(textView);
                index++;
            }
        }else if(style == 0){
            holder.tagsContainer.setVisibility(View.GONE);
        }


        FrescoLoader.loadImage((DraweeView) holder.thumbnailView, data.getFirstFrameThumbnail());

        holder.interactView.bind(data);
        holder.interactView.setTag(sourceTag);
        // Source priority: a non-zero tvId uses tvId plus vid, otherwise a non-empty video URL,
        // otherwise a non-empty local path. If none is present, setPlayerParams is not called for
        // this bind.
        if (data.getTvId() != 0) {
            holder.setPlayerParams(true, String.valueOf(data.getTvId()), data.getVid(), null, null);
        } else if (!TextUtils.isEmpty(data.getVideoUrl())) {
            holder.setPlayerParams(false, null, null, data.getVideoUrl(), null);
        } else if (!TextUtils.isEmpty(data.getLocalFilmPath())) {
            holder.setPlayerParams(false, null, null, null, data.getLocalFilmPath());
        }

        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.dataSizeText.setText(activity.getString(R.string.video_data_size, data.getDataSizeFluency()));
        // This tag is what getHolder, isViewFromObject, getItemPosition and later reuse from the
        // pool rely on. For a reused view it is the same holder object again.
        inflate.setTag(holder);

        holder.syncOrientation();

        if (data.getMaterialRes() != null && !TextUtils.isEmpty(data.getMaterialRes().getName())) {
            holder.materialTitleLayout.setVisibility(View.VISIBLE);
            holder.materialTitleView.setContent(data.getMaterialRes().getName());
        } else {
            holder.materialTitleLayout.setVisibility(View.GONE);
        }
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The holder is read only for the log line below.
        VideoPlayerHolder holder = (VideoPlayerHolder) ((View) object).getTag();
        AppLogger.logDebug(TAG, "destroyItem position is " + position);
        FileLogger.logPlay("tag_play", "destroyItem position is " + position);

        // At most two views are pooled; extra detached views are not kept and are left for garbage
        // collection.
        if (recycledViews.size() < 2) {
            AppLogger.logDebug(TAG, "destroyItem add position is " + holder.getPosition());
            recycledViews.add((View) object);
        }

        container.removeView((View) object);
        // Removed by position, matching how instantiateItem stored it.
        viewCache.remove(position);
    }
}
