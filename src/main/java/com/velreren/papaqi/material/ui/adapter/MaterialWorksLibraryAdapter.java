/*
 * A RecyclerView adapter for a material's works page. Position 0 is a header built from the
 * MaterialDetailEntity: cover, author link, related-works text, a jump row to a video and a follow
 * control. Position 1 is a status row that DisplayState shows or hides, and each later position
 * shows the feed at index position-2 as a grid cell, with rank badges on the first three.
 * onCreateViewHolder works out cell and cover sizes from the screen width. The last header holder
 * is kept so that setFollowed can animate the follow control afterwards. Clicks go to the
 * registered listeners, and some clicks also send PingbackV5Sender reports.
 */
package com.velreren.papaqi.material.ui.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.material.http.entity.MaterialDetailEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.view.GuideUtils;
import com.velreren.papaqi.ui.view.NoDataView;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class MaterialWorksLibraryAdapter extends RecyclerView.Adapter {
    private static String TAG = MaterialWorksLibraryAdapter.class.getSimpleName();
    private Context context;
    /**
     * Height-to-width ratio of a grid cell, used as itemHeight = itemWidth * 4/3.
     */
    private float headRatio = 4.0f / 3.0f;
    /**
     * Height-to-width ratio of the header cover, used as coverHeight = screenWidth * 9/16.
     */
    private float coverRatio = 9.0f / 16.0f;

    /**
     * The most recently created header holder. setFollowed and showFollowGuide act on it, so both
     * depend on a header having been created.
     */
    private HeadVideoHolder headHolder;
    private ArrayList<FeedDetailEntity> feeds;
    private MaterialDetailEntity detail;
    /**
     * Recomputed every time a holder is created, from the current screen width.
     */
    private int itemWidth, itemHeight;
    private int coverHeight, screenWidth;
    private OnWorkClickListener workClickListener;
    private OnPlayClickListener playClickListener;
    private OnFollowClickListener followClickListener;
    /**
     * Stored so that a header created after setFollowed still starts in the right state.
     */
    private boolean followed = false;

    private String sourcePage;
    private DisplayState state = DisplayState.NORMAL;
    /**
     * Set to the feed id of the item bound last and read when the jump row click is reported, so the
     * reported id can belong to a different item than the one shown.
     */
    private long feedId;

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Only updates the visible button when the header has been created; the stored flag is
     * applied when the header is created later.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        if (headHolder != null) {
            if (followed) {
                headHolder.showFollowAnimation();
                headHolder.followText.setText(context.getResources().getString(R.string.ppq_user_page_already_followed));
            } else {
                headHolder.hideFollowAnimation();
                headHolder.followText.setText(context.getResources().getString(R.string.ppq_user_page_follow));
            }
        }

    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public enum DisplayState {
        NO_DATA,
        NORMAL
    }

    public void setState(DisplayState state) {
        this.state = state;
    }

    public interface OnPlayClickListener {
        void onPlayClick();
    }

    public interface OnWorkClickListener {
        void onWorkClick(ArrayList<FeedDetailEntity> feeds, int position);
    }

    public interface OnFollowClickListener {
        void onFollowClick();
    }

    public void setWorkClickListener(OnWorkClickListener listener) {
        this.workClickListener = listener;
    }

    public void setPlayClickListener(OnPlayClickListener listener) {
        this.playClickListener = listener;
    }

    public void setFollowClickListener(OnFollowClickListener listener) {
        this.followClickListener = listener;
    }

    /**
     * A null argument keeps the current feeds, and nothing here notifies the RecyclerView.
     */
    public void setFeeds(List<FeedDetailEntity> feeds) {
        if (feeds != null) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
        }
    }

    public void setDetail(MaterialDetailEntity detail) {
        this.detail = detail;
    }

    public MaterialWorksLibraryAdapter(Context context) {
        this.context = context;
        this.feeds = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;

        // Example: with a screen width of 1080 and dpToPxTyped returning 24 for 8 and 39 for 13,
        // itemWidth = (1080-48-78)/3 = 318, itemHeight = 424 and coverHeight = 607 after
        // truncation.
        screenWidth = LayoutUtils.getScreenWidth();
        coverHeight = (int) ((screenWidth * coverRatio));
        itemWidth = (LayoutUtils.getScreenWidth() - LayoutUtils.dpToPxTyped(context, 8) * 2 - LayoutUtils.dpToPxTyped(context, 13) * 2) / 3;
        itemHeight = (int) (itemWidth * headRatio);

        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.ppq_material_works_head_layout, parent, false);
            headHolder = new HeadVideoHolder(itemView);
            // Sets the animation straight to 0.5, the end point of expandAnimator, so a header
            // created while already followed shows the followed look without animating.
            if (followed) {
                headHolder.followAnimation.setProgress(0.5f);
                headHolder.followText.setText(context.getResources().getString(R.string.ppq_user_page_already_followed));
            }
            // Stretches the cover to the full screen width at a 9:16 height.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headHolder.cover.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = coverHeight;
            headHolder.cover.setLayoutParams(layoutParams);
            headHolder.selectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickListener.onPlayClick();
                }
            });

            headHolder.followAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followClickListener.onFollowClick();
                }
            });

            // Runs on each header creation, but the preference check inside shows the guide only
            // while it has not been recorded as shown.
            showFollowGuide();
            viewHolder = headHolder;
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(context).inflate(R.layout.ppq_material_work_item, parent, false);
            // Fixes each grid cell at the computed size, replacing the inflated width and height.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
            viewHolder = new RelatedVideoHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.ppq_material_works_no_data_layout, parent, false);
            viewHolder = new NoDataViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            final HeadVideoHolder headHolder = (HeadVideoHolder) holder;

            // The selection entry is hidden only when cloud control is enabled and its entity
            // turns material selection off.
            if (CloudControlHolder.getEnabled() && !CloudControlHolder.entity.isMaterialSelectEnabled()) {
                headHolder.selectedLayout.setVisibility(View.GONE);
            } else {
                headHolder.selectedLayout.setVisibility(View.VISIBLE);
            }

            if (detail != null) {
                FrescoLoader.loadImage((DraweeView) headHolder.cover, detail.getCoverUrl());
                // The category id is passed as the string's format argument, and the text is
                // hidden below when that id is 0.
                headHolder.relatedFeedText.setText(PPQApplication.getInstance().getString(R.string.ppq_material_relative_works, detail.getCategoryId()));

                if (detail.getAuthor() != null) {
                    headHolder.providerName.setVisibility(View.VISIBLE);

                    // An empty nickname is replaced with a fixed fallback name.
                    String name = "";
                    if (!TextUtils.isEmpty(detail.getAuthor().getNickName())) {
                        name = detail.getAuthor().getNickName();
                    } else {
                        name = "示例助理";
                    }
                    headHolder.providerName.setText("@" + PPQApplication.getInstance().getString(R.string.ppq_material_provider_name, name));
                    // The provider name stays visible only with an author whose uid is positive,
                    // and only then does it open that user's page.
                    if (detail.getAuthor().getUid() > 0) {
                        headHolder.providerName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PageNavigator.openUserPage(context, false, String.valueOf(detail.getAuthor().getUid()), "from_source_material_detail_page");
                            }
                        });
                    } else {
                        headHolder.providerName.setVisibility(View.GONE);
                    }
                } else {
                    headHolder.providerName.setVisibility(View.GONE);
                }

                // The jump row appears only when there is a video with a positive tvId.
                if (detail.getVideo() != null && detail.getVideo().getTvId() > 0) {
                    headHolder.jumpLayout.setVisibility(View.VISIBLE);
                    headHolder.jumpTitle.setText(detail.getVideo().getTitle());
                    headHolder.jumpLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageNavigator.goToBaseLinePlayPage(context, detail.getVideo());
                            new PingbackV5Sender()
                                    .setBusiness("act")
                                    .setType("20")
                                    .setRseat("mat_to_lvideo")
                                    .setMatId(String.valueOf(feedId))
                                    .setQipuId(String.valueOf(detail.getVideo().getTvId()))
                                    .report();
                        }
                    });
                } else {
                    headHolder.jumpLayout.setVisibility(View.GONE);
                }

                if (detail.getCategoryId() == 0) {
                    headHolder.relatedFeedText.setVisibility(View.GONE);
                } else {
                    headHolder.relatedFeedText.setVisibility(View.VISIBLE);
                }
            }

        } else if (getItemViewType(position) == 2) {
            RelatedVideoHolder relatedVideoHolder = (RelatedVideoHolder) holder;
            // The GIF cover is preferred, and the thumbnail is used only when the GIF cover is
            // empty.
            String cover = TextUtils.isEmpty(feeds.get(position - 2).getGifCover()) ? feeds.get(position - 2).getThumbnail() : feeds.get(position - 2).getGifCover();
            FrescoLoader.loadAnimatedImage(relatedVideoHolder.cover, cover);
            // The local copy keeps this item's id for its own click report, while the field is
            // overwritten by each bind.
            final long itemFeedId = feedId = feeds.get(position - 2).getFeedId();
            relatedVideoHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    workClickListener.onWorkClick(feeds, position - 2);
                    new PingbackV5Sender()
                            .setBusiness("act")
                            .setType("20")
                            .setRseat("mat_wks")
                            .setMatId(String.valueOf(itemFeedId))
                            .report();
                }
            });

            // The admin icon shows for recommendStyle 1, but the switch below hides it again for
            // the first three ranks.
            if (feeds.get(position-2).getRecommendStyle() ==1){
                relatedVideoHolder.adminIcon.setVisibility(View.VISIBLE);
            }else {
                relatedVideoHolder.adminIcon.setVisibility(View.GONE);
            }

            // the holder may be recycled from a position whose rank icon was hidden
            relatedVideoHolder.hotNumIcon.setVisibility(View.VISIBLE);
            // The rank is position - 2, so positions 2, 3 and 4 get the first, second and third
            // badges, and every later position hides the badge.
            switch (position - 2) {
                case 0:
                    relatedVideoHolder.hotNumIcon.setImageResource(R.drawable.ppq_material_works_hot_first);
                    relatedVideoHolder.adminIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    relatedVideoHolder.hotNumIcon.setImageResource(R.drawable.ppq_material_works_hot_second);
                    relatedVideoHolder.adminIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    relatedVideoHolder.hotNumIcon.setImageResource(R.drawable.ppq_material_works_hot_third);
                    relatedVideoHolder.adminIcon.setVisibility(View.GONE);
                    break;
                default:
                    relatedVideoHolder.hotNumIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            // Only the NoDataView's visibility changes, and its content was set when the holder
            // was created.
            switch (state) {
                case NORMAL:
                    noDataViewHolder.noDataView.setVisibility(View.GONE);
                    break;
                case NO_DATA:
                    noDataViewHolder.noDataView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and the status row, so empty feeds still yield 2.
        return feeds.size() + 2;
    }

    /**
     * Maps 0 to the header, 1 to the status row and 2 to a feed cell, and onCreateViewHolder
     * builds the status holder for any type other than 0 or 2.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 1;
        } else {
            viewType = 2;
        }

        return viewType;
    }


    public static class HeadVideoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView providerName;
        TextView relatedFeedText;
        RelativeLayout selectedLayout;
        LottieAnimationView followAnimation;
        ValueAnimator expandAnimator;
        ValueAnimator collapseAnimator;
        TextView followText;
        RelativeLayout followLayout;
        RelativeLayout jumpLayout;
        TextView jumpTitle;


        public HeadVideoHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.material_work_title_cover);
            providerName = (TextView) view.findViewById(R.id.material_work_title_provider_name);
            relatedFeedText = (TextView) view.findViewById(R.id.ppq_material_relative_feed);
            selectedLayout = (RelativeLayout) view.findViewById(R.id.ppq_material_works_selected_layout);
            followAnimation = (LottieAnimationView) view.findViewById(R.id.ppq_material_follow_animation);
            followText = (TextView) view.findViewById(R.id.ppq_works_follow_text);
            followLayout = (RelativeLayout) view.findViewById(R.id.ppq_material_works_follow_layout);
            jumpLayout = (RelativeLayout) view.findViewById(R.id.ppq_material_works_jump_baseline_layout);
            jumpTitle = (TextView) view.findViewById(R.id.ppq_material_works_jump_baseline_title);

            relatedFeedText.getPaint().setFakeBoldText(true);

            // The follow animation is split in half: progress 0 to 0.5 plays on follow and 0.5 to
            // 1 plays on unfollow.
            expandAnimator = ValueAnimator.ofFloat(0f, 0.5f);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    followAnimation.setProgress((float) (animation.getAnimatedValue()));
                }
            });

            collapseAnimator = ValueAnimator.ofFloat(0.5f, 1f);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    followAnimation.setProgress((float) (animation.getAnimatedValue()));
                }
            });
        }

        /**
         * Cancels the opposite animator first so the two do not both drive the progress.
         */
        public void showFollowAnimation() {
            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                collapseAnimator.cancel();
            }
            expandAnimator.start();
        }

        public void hideFollowAnimation() {
            if (expandAnimator != null && expandAnimator.isRunning()) {
                expandAnimator.cancel();
            }
            collapseAnimator.start();
        }
    }

    public static class RelatedVideoHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView cover;
        ImageView hotNumIcon;
        ImageView adminIcon;
        private ViewOutlineProvider outlineProvider;

        public RelatedVideoHolder(View view) {
            super(view);
            rootView = view;
            this.cover = (SimpleDraweeView) view.findViewById(R.id.material_work_cover_item);
            this.hotNumIcon = (ImageView) view.findViewById(R.id.ppq_material_works_library_hot_num);
            this.adminIcon = (ImageView) view.findViewById(R.id.ppq_material_works_library_admin_Im);

            int radius = LayoutUtils.dpToPxTyped(view.getContext(), 5);
            // Above API 21 the cover is clipped to a rounded outline. Otherwise Fresco draws the
            // rounded corners by painting the corner areas with the white overlay colour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = new ViewOutlineProvider() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
                cover.setOutlineProvider(outlineProvider);
                cover.setClipToOutline(true);
            } else {
                cover.getHierarchy()
                        .setRoundingParams(RoundingParams.fromCornersRadius(radius)
                                .setOverlayColor(view.getResources().getColor(R.color.ppq_white)));
            }
        }
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        NoDataView noDataView;

        public NoDataViewHolder(View view) {
            super(view);
            noDataView = (NoDataView) view.findViewById(R.id.ppq_material_no_data_layout);
            // The image and text are fixed here once, and binding only toggles visibility.
            noDataView.setContent(R.drawable.ppq_no_data_bg, R.string.ppq_material_works_no_data_text, null);
        }
    }

    /**
     * Casts context to Activity, so the adapter must be built with an Activity, and headHolder
     * must already be set because it is the anchor. The preference is saved right after building
     * the bubble, so later headers do not show it again.
     */
    public void showFollowGuide() {
        if(!AppPrefs.isShowedFollowMaterialGuide(context)) {
            new GuideUtils.GuideBubbleBuilder((Activity) context, 1)
                    .showDown()
                    .setTextRes(R.string.ppq_follow_material_text)
                    .setRightOffset(LayoutUtils.dpToPxTyped(context, 53))
                    .setOutsideTouchable(true)
                    .setAnchor(headHolder.followLayout)
                    .setAnimationStyle(3000)
                    .setOffset(LayoutUtils.dpToPxTyped(context, 8))
                    .build();
            AppPrefs.setFollowMaterialGuideShowed(context, true);
        }

    }
}
