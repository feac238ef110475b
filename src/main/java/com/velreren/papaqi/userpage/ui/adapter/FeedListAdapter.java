/*
 * Backs a user-page grid whose rows are, in order: an upload-status header, an optional
 * draft-thumbnail cell, cells for tasks still publishing, cells for feeds, and a load-more footer.
 * View type -2 marks the header, 0 the cells and -1 the footer. Each cell lookup subtracts the
 * header row, the optional draft cell and the publishing count to reach its list index. Draft and
 * publishing data come from TaskFeedManager unless pageType is 1 or isNotHomeNaviSource(userId)
 * holds. Feeds are appended by the caller, and clicks read the adapter position back from the
 * cell's tag.
 */
package com.velreren.papaqi.userpage.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.feedpublish.SimpleTaskEntity;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.ui.view.LoadMoreRecyclerView.LoadMoreFootViewHolder;
import com.velreren.papaqi.userpage.ui.UserPageModeHelper;
import com.velreren.papaqi.userpage.ui.view.FeedViewHolder;
import com.velreren.papaqi.userpage.ui.view.UploadStatusHeadViewHolder;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = FeedListAdapter.class.getSimpleName();

    private Context context;
    private String userId;
    /**
     * Value 1 is the liked-feeds page, which never loads draft or publishing rows.
     */
    private int pageType = 0;
    private String ownerId;
    /**
     * This flag is true while headerText is non-empty, so it tracks the draft thumbnail cell
     * rather than the publishing tasks. It is passed into shouldShowOnFirstPage.
     */
    private boolean hasPublishing = false;
    private String headerText = null;
    private ArrayList<SimpleTaskEntity> publishingEntities = new ArrayList<>();
    private ArrayList<FeedDetailEntity> feedEntities = new ArrayList<>();
    /**
     * The footer and status holders are captured when they are bound and stay null until then, so
     * the footer setters and updateUploadStatus do nothing before that.
     */
    private LoadMoreFootViewHolder loadMoreFoot;
    private UploadStatusHeadViewHolder uploadStatusHead;
    private boolean hasMore = true;
    private boolean isOwner = false;
    private int itemWidth, itemHeight;
    /**
     * Holders are held by weak reference, so this list does not by itself keep them in memory.
     */
    private List<WeakReference<FeedViewHolder>> feedHolders = new ArrayList<>();

    public FeedListAdapter(Context context, int screenWidth, String userId, int pageType, String ownerId, boolean isOwner) {
        this.context = context;
        this.userId = userId;
        this.ownerId = ownerId;
        this.pageType = pageType;
        this.isOwner = isOwner;
        itemWidth = (LayoutUtils.getScreenWidth() - LayoutUtils.dpToPxTyped(context, 42))/3;
        itemHeight = (int) (itemWidth * 1.3333334f);
        // The header text is read first because loadPublishingTasks uses hasPublishing to pick the
        // row where publishing cells start.
        updateHeaderText();
        loadPublishingTasks();
    }

    public void updateHeaderText() {
        if (UserPageModeHelper.isNotHomeNaviSource(userId) || pageType == 1) {
            return;
        }

            // The notify call is chosen from the old hasPublishing before the flag is updated. No
            // thumbnail while one was shown causes a full refresh; a thumbnail while one was shown
            // changes row 1; a new thumbnail inserts row 1.
            headerText = TaskFeedManager.getFirstThumbnailUrl();
            if (TextUtils.isEmpty(headerText) && hasPublishing) {
                notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(headerText) && hasPublishing) {
                notifyItemChanged(1);
            } else if (!TextUtils.isEmpty(headerText) && !hasPublishing) {
                notifyItemInserted(1);
            }
            hasPublishing = !TextUtils.isEmpty(headerText);

    }

    public void loadPublishingTasks() {

        if (UserPageModeHelper.isNotHomeNaviSource(userId) || pageType == 1) {
            return;
        }

        publishingEntities.clear();
        notifyDataSetChanged();
        List<SimpleTaskEntity> taskFeeds = TaskFeedManager.getTaskFeeds();
        publishingEntities.addAll(taskFeeds);
        for (SimpleTaskEntity entity : taskFeeds) {
            FileLogger.log(TAG, "loadPublishingTask entity = ", entity.toString());
        }
        // Publishing cells start after the status row, plus the draft row when a thumbnail is
        // shown, so the start is row 2 with a thumbnail and row 1 without.
        int startPos = hasPublishing ? 1 + 1 : 0 + 1;
        notifyItemRangeInserted(startPos, publishingEntities.size());
        updateUploadStatus();
    }

    private void updateUploadStatus() {

        if (uploadStatusHead != null) {
            // The retry control shows only while TaskFeedManager reports pending tasks, and row 0
            // is redrawn to reflect that.
            uploadStatusHead.setRetryVisible(TaskFeedManager.getPendingCount() != 0);
            notifyItemChanged(0);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than 0, -1 or -2 leaves the holder null.
        if (viewType == 0) {
            View feedItemView = LayoutInflater.from(context).inflate(R.layout.ppq_user_page_work_item, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) feedItemView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            feedItemView.setLayoutParams(layoutParams);
            holder = new FeedViewHolder(feedItemView, context);

            WeakReference<FeedViewHolder> feedViewHolderWeakReference = new WeakReference<>((FeedViewHolder) holder);
            feedHolders.add(feedViewHolderWeakReference);
        } else if (viewType == -1) {
            View feedItemView = LayoutInflater.from(context).inflate(R.layout.ppq_load_more_footer, parent, false);
            holder = new LoadMoreFootViewHolder(feedItemView);
        } else if (viewType == -2) {
            View feedItemView = LayoutInflater.from(context).inflate(R.layout.user_page_upload_status, parent, false);
            holder = new UploadStatusHeadViewHolder(feedItemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            FeedViewHolder cHolder = (FeedViewHolder) holder;
            // realPosition is the index among cells, counted after the status row.
            // isHeaderPosition takes this index, while isPublishingPosition takes the adapter
            // position.
            int realPosition = position - 1;
            if (isHeaderPosition(realPosition)) {
                cHolder.bindDraft(headerText);
            } else if (isPublishingPosition(position)) {
                int index = UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing) ? 1 : 0;
                realPosition = realPosition - index;
                cHolder.bindPubFeed(publishingEntities.get(realPosition), this);
            } else {
                int index = UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing) ? 1 : 0;
                // For example, with a draft cell, two publishing tasks and feeds, adapter position
                // 4 gives 3 - 1 - 2 = 0, which is the first feed.
                realPosition = realPosition - index - publishingEntities.size();
                cHolder.bindFeed(feedEntities.get(realPosition), this, isOwner);
            }
            cHolder.workItemView.setTag(position);
        } else if (getItemViewType(position) == -1) {
            // The footer and status holders are kept so that later calls can update them without
            // rebinding.
            loadMoreFoot = (LoadMoreFootViewHolder) holder;
        } else if (getItemViewType(position) == -2) {
            uploadStatusHead = (UploadStatusHeadViewHolder) holder;
            // The retry control can appear only on the published page under the same source
            // condition that loads publishing tasks.
            if (pageType == 0 && !UserPageModeHelper.isNotHomeNaviSource(userId)) {
                uploadStatusHead.setRetryVisible(TaskFeedManager.getPendingCount() != 0);
            } else {
                uploadStatusHead.setRetryVisible(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the cells plus the status row and the footer row.
        return getFeedCount() + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -2;//显示头部状态View
        }
        // When there are no cells, position 1 falls through to the footer type, so the list is
        // then just the status row and the footer.
        if (position - 1 < getFeedCount() && getFeedCount() > 0) {
            return 0;//草稿、发布中和作品
        } else {
            return -1;//底部加载更多
        }
    }

    public int getFeedCount() {
        // The last term adds the draft cell when shouldShowOnFirstPage allows it.
        return publishingEntities.size() + feedEntities.size() + (UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing) ? 1 : 0);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_page_work_item:
                // Subtracting the status row and the optional draft cell gives an index that
                // covers publishing tasks first and then feeds.
                int pos = (Integer) v.getTag() - 1 - (UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing) ? 1 : 0);
                if (pos >= 0 && pos < publishingEntities.size()) {
                    // Only tasks in REVIEWING status open the player; other publishing cells
                    // ignore the click.
                    if (publishingEntities.get((pos)).getStatus() == SimpleTaskEntity.PublishStatus.REVIEWING) {
                        if (CloudControlHolder.getEnabled() && !CloudControlHolder.entity.isEnabled()) {
                            // disabled by cloud control

                        } else {
                            ArrayList<FeedDetailEntity> pendingFeeds = new ArrayList<>();

                            for (SimpleTaskEntity entity : publishingEntities) {
                                if (entity.getStatus() == SimpleTaskEntity.PublishStatus.REVIEWING) {
                                    pendingFeeds.add(entity.getFeed());
                                }

                            }

                            FeedDetailEntity detailEntity = publishingEntities.get(pos).getFeed();
                            // The play index is the clicked task's place among the reviewing tasks
                            // only. For example, with tasks [uploading A, reviewing B, reviewing
                            // C], clicking C gives the list [B, C] and index 1, and the feeds are
                            // appended after them.
                            int realPos = pendingFeeds.indexOf(detailEntity);
                            pendingFeeds.addAll(feedEntities);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("key_feed_entities", pendingFeeds);
                            bundle.putString("key_page_type", "user_film_page");
                            bundle.putInt("key_play_index", realPos);
                            bundle.putString("key_user_id", ownerId);

                            PageNavigator.openFeedList(context, bundle);
                        }

                    }

                } else if (pos - publishingEntities.size() >= 0 && pos - publishingEntities.size() < feedEntities.size()) {

                    reportClickStat();

                    Bundle bundle = new Bundle();
                    // The liked page never loads publishing tasks, so pos is already the index
                    // into feedEntities.
                    if (pageType == 1) {
                        String pageType = "user_like_page";
                        bundle.putParcelableArrayList("key_feed_entities", feedEntities);
                        bundle.putString("key_page_type", pageType);
                    } else {
                        ArrayList<FeedDetailEntity> pendingFeeds = new ArrayList<>();

                        if (CloudControlHolder.getEnabled() && !CloudControlHolder.entity.isEnabled()) {
                            pendingFeeds.addAll(feedEntities);
                            // With reviewing playback switched off by cloud control, only feeds
                            // are passed, so the publishing count is removed from pos.
                            pos = pos - publishingEntities.size();
                        } else {
                            for (SimpleTaskEntity entity : publishingEntities) {
                                if (entity.getStatus() == SimpleTaskEntity.PublishStatus.REVIEWING) {
                                    pendingFeeds.add(entity.getFeed());
                                    continue;
                                }
                                // Each non-reviewing task is left out of the list, so pos drops by
                                // one for each of them. With [uploading A, reviewing B] and a
                                // click on the first feed, pos goes from 2 to 1, which is that
                                // feed's index in [B, feeds].
                                pos--;
                            }

                            pendingFeeds.addAll(feedEntities);
                        }

                        bundle.putParcelableArrayList("key_feed_entities", pendingFeeds);
                        bundle.putString("key_page_type", "user_film_page");
                    }
                    bundle.putInt("key_play_index", pos);
                    bundle.putString("key_user_id", ownerId);

                    PageNavigator.openFeedList(context, bundle);
                }
                break;
            default:
                break;
        }
    }

    private void reportClickStat() {
        // The statistic distinguishes the viewer's own page from another user's page, and liked
        // feeds from posted feeds.
        String rpage = UserPageModeHelper.isCurrentLoginUser(ownerId, userId) ? "home" : "uhome";
        String rseat = pageType == 1 ? "like_feed" : "post_feed";
        new PingbackBuilder().setBusiness("act").setType("20").setRseat(rseat).setRpage(rpage).report();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0 && UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing);
    }

    private boolean isPublishingPosition(int position) {
        // Adapter rows for publishing tasks start after the status row and the optional draft row,
        // and run for publishingEntities.size() rows.
        int startPosition = 1 + (UserPageModeHelper.shouldShowOnFirstPage(userId, pageType, hasPublishing) ? 1 : 0);
        int endPosition = startPosition + publishingEntities.size();
        return position >= startPosition && position < endPosition;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void appendFeeds(List<FeedDetailEntity> src) {
        // No notify call is made here, so the caller must refresh the list after appending.
        feedEntities.addAll(src);
    }

    /**
     * hasPublishing and headerText are left unchanged, so the draft cell can still be counted
     * after this call.
     */
    public void clearAll() {
        publishingEntities.clear();
        feedEntities.clear();
        hasMore = true;
        notifyDataSetChanged();
    }

    public void resetFooter() {
        if (loadMoreFoot != null) {
            loadMoreFoot.reset();
        }
    }

    public void setFooterState(boolean visible, @StringRes int textResId) {
        if (loadMoreFoot != null) {
            loadMoreFoot.setState(visible, textResId);
        }
    }

    public void setFooterVisible(boolean visible) {
        if (loadMoreFoot != null) {
            loadMoreFoot.setVisible(visible);
        }
    }

    public void setFooterText(@StringRes int textId) {
        if (loadMoreFoot != null) {
            loadMoreFoot.setText(textId);
        }
    }

    public boolean getHasPublishing() {
        return hasPublishing;
    }

    public List<WeakReference<FeedViewHolder>> getFeedHolders() {

        return feedHolders;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

}
