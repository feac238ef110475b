/*
 * Backs one search result list whose rows depend on a fixed result type chosen at construction:
 * feed, user or material. Position 0 is always a no-data header row, and data rows follow at
 * position minus one, taken from the one list that matches the result type. Callers fill the lists
 * through the add methods and set keyword and page index through setSearchInfo. The holders read
 * those values when tapped, for reporting. updateNoDataView reconfigures the header, whose holder
 * is captured when position 0 is bound. Feed and material rows open other pages on tap, and
 * material rows first turn their entity into a ReactionMaterialEntity for the capture page.
 */
package com.velreren.papaqi.search.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.search.http.entity.SearchFeedItemEntity;
import com.velreren.papaqi.search.http.entity.SearchMaterialItemEntity;
import com.velreren.papaqi.search.http.entity.SearchUserItemEntity;
import com.velreren.papaqi.search.ui.view.SearchUserViewHolder;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends RecyclerView.Adapter {
	public static final String TAG = SearchResultListAdapter.class.getSimpleName();

	private Context context;
	/**
	 * Chooses which list backs the rows: 100 feed, 101 user, 102 material. Any other value gives a
	 * list that holds only the header row.
	 */
	private int resultType;

	private ArrayList<SearchFeedItemEntity> feedItems = new ArrayList<>();
	private ArrayList<SearchUserItemEntity> userItems = new ArrayList<>();
	private ArrayList<SearchMaterialItemEntity> materialItems = new ArrayList<>();
	/**
	 * Set only when position 0 is bound. updateNoDataView writes through it, so it must run after
	 * the header row has been bound once.
	 */
	private SearchNoDataViewHolder noDataHolder;
	/**
	 * pageIndex and keyword are set together by setSearchInfo. The inner holders read them when a
	 * row is tapped, and user rows also receive them at bind time.
	 */
	private int pageIndex;
	private String keyword;

	public SearchResultListAdapter(Context context, int resultType) {
		this.context = context;
		this.resultType = resultType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType; a value outside -1, 0, 1 and 2 returns a null
		// holder.
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == 0) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.ppq_search_feed_result_item, parent, false);
			viewHolder = new SearchFeedViewHolder(itemView, context);
		} else if (viewType == 1) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.ppq_search_user_result_item, parent, false);
			viewHolder = new SearchUserViewHolder(itemView, context);
		} else if (viewType == 2) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.ppq_search_material_result_item, parent, false);
			viewHolder = new SearchMaterialViewHolder(itemView, context);
		} else if (viewType == -1) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.ppq_search_no_data_item, parent, false);
			viewHolder = new SearchNoDataViewHolder(itemView);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Data rows are shifted by one because of the header row. For example, position 3 binds
		// the item at index 2 of the active list.
		if (getItemViewType(position) == 0) {
			SearchFeedViewHolder feedHolder = (SearchFeedViewHolder) holder;
			SearchFeedItemEntity feedEntity = feedItems.get(position - 1);
			// Feed and user thumbnails are loaded through Fresco into the SimpleDraweeView fields.
			FrescoLoader.loadImage((DraweeView) feedHolder.iconView, feedEntity.getThumbnail());
			feedHolder.titleView.setText(Html.fromHtml(feedEntity.getTitle()));
			feedHolder.descView.setText(Html.fromHtml(feedEntity.getDescription()));
			feedHolder.itemView.setTag(feedEntity.getFeedId());
		} else if (getItemViewType(position) == 1) {
			SearchUserViewHolder userHolder = (SearchUserViewHolder) holder;
			SearchUserItemEntity userItemEntity = userItems.get(position - 1);
			FrescoLoader.loadImage((DraweeView) userHolder.avatarView, userItemEntity.getIcon());
			userHolder.nicknameView.setText(Html.fromHtml(userItemEntity.getNickname()));
			userHolder.userIdView.setText(Html.fromHtml("ID:" + userItemEntity.getUidStr()));
			// A null introduction is bound as empty text. The next check then hides the view when
			// the introduction is empty and shows it with the introduction text otherwise.
			userHolder.introView.setText(Html.fromHtml(userItemEntity.getSelfIntroduction() == null ? "" : userItemEntity.getSelfIntroduction()));
			if (TextUtils.isEmpty(userItemEntity.getSelfIntroduction())) {
				userHolder.introView.setVisibility(View.GONE);
			} else {
				userHolder.introView.setVisibility(View.VISIBLE);
				userHolder.introView.setText(Html.fromHtml(userItemEntity.getSelfIntroduction()));
			}
			userHolder.setFollowStatus(userItemEntity.getFollow());
			// The user tag is the uid as a string.
			userHolder.itemView.setTag(String.valueOf(userItemEntity.getUid()));
			userHolder.context = context;
			// The holder stores the keyword and page index as they are at bind time, not at tap
			// time.
			userHolder.setUserInfo(keyword, pageIndex);
		} else if (getItemViewType(position) == 2) {
			SearchMaterialViewHolder materialHolder = (SearchMaterialViewHolder) holder;
			SearchMaterialItemEntity materialItemEntity = materialItems.get(position - 1);
			FrescoLoader.loadImage((DraweeView) materialHolder.coverView, materialItemEntity.getPicUrl());
			materialHolder.descView.setText(Html.fromHtml(materialItemEntity.getHlDescription()));
			// The whole entity is stored as the tag so the click handler can build the capture
			// request from it.
			materialHolder.itemView.setTag(materialItemEntity);
		} else if (getItemViewType(position) == -1) {
			// Rebinding the header replaces the stored holder, so updateNoDataView always targets
			// the most recent header view.
			noDataHolder = (SearchNoDataViewHolder) holder;
		}

	}

	@Override
	public int getItemCount() {
		// The count is one more than the data. For example, 3 feed items give 4 rows, and no data
		// still gives the single no-data row.
		return getDataCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 always yields -1. Other positions map result type 100 to 0, 101 to 1 and 102
		// to 2, and any other type stays -1.
		int type = -1;
		if (position != 0) {
			switch (resultType) {
				case 100:
					type = 0;
					break;
				case 101:
					type = 1;
					break;
				case 102:
					type = 2;
					break;
			}
		}
		return type;
	}

	/**
	 * Only the list that matches resultType is counted; the other two lists are ignored even if
	 * they hold items.
	 */
	public int getDataCount() {
		int count = 0;
		switch (resultType) {
			case 100:
				count = feedItems.size();
				break;
			case 101:
				count = userItems.size();
				break;
			case 102:
				count = materialItems.size();
				break;
		}
		return count;
	}

	/**
	 * All three lists are emptied and the view is notified, leaving only the header row.
	 */
	public void clearData() {
		feedItems.clear();
		userItems.clear();
		materialItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * These add methods append without notifying, so new rows appear only after the caller
	 * triggers a notify on the adapter.
	 */
	public void addFeedItems(List<SearchFeedItemEntity> entities) {
		feedItems.addAll(entities);
	}

	public void addUserItems(List<SearchUserItemEntity> entities) {
		userItems.addAll(entities);
	}

	public void addMaterialItems(List<SearchMaterialItemEntity> entities) {
		materialItems.addAll(entities);
	}

	public void setSearchInfo(String keyword, int pageIndex) {
		this.keyword = keyword;
		this.pageIndex = pageIndex;
	}

	/**
	 * 搜索没有结果或者错误显示的view
	 */
	public class SearchNoDataViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView messageView;
		TextView recommendView;

		public SearchNoDataViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.no_data_iv);
			messageView = (TextView) itemView.findViewById(R.id.no_data_tv);
			recommendView = (TextView) itemView.findViewById(R.id.recommend_tv);
		}
	}

	/**
	 * 支持素材跳转
	 */
	public class SearchMaterialViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView coverView;
		TextView descView;
		TextView selectedView;

		public SearchMaterialViewHolder(final View itemView, final Context context) {
			super(itemView);
			coverView = (SimpleDraweeView) itemView.findViewById(R.id.ppq_search_material_cover);
			descView = (TextView) itemView.findViewById(R.id.ppq_search_material_desc);
			selectedView = (TextView) itemView.findViewById(R.id.ppq_search_material_selected);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The entity is the one stored by onBindViewHolder. Its description becomes
					// the name, its picture URL the desc, its file size the count and its duration
					// the level.
					SearchMaterialItemEntity materialItemEntity = (SearchMaterialItemEntity) itemView.getTag();
					ReactionMaterialEntity reactionMaterialEntity = new ReactionMaterialEntity();
					reactionMaterialEntity.setName(materialItemEntity.getDescription());
					reactionMaterialEntity.setDesc(materialItemEntity.getPicUrl());
					reactionMaterialEntity.setCount(materialItemEntity.getVideoFileSize());
					reactionMaterialEntity.setLevel(materialItemEntity.getVideoDuration());
					// The id starts at -999. A positive qipu id changes it to -99 and becomes
					// tvId, and then a positive material id overwrites both the id and tvId. For
					// example, qipuId 5 with materialId 0 gives id -99 and tvId 5, while qipuId 5
					// with materialId 8 gives id 8 and tvId 8.
					reactionMaterialEntity.setId(-999L);
					long tvId = 0;
					AppLogger.logDebug(TAG, "tvId: ", materialItemEntity.getQipuId());
					if (materialItemEntity.getQipuId() > 0) {
						tvId = materialItemEntity.getQipuId();
						if (reactionMaterialEntity.getId() == -999L) {
							reactionMaterialEntity.setId(-99L);
						}
					}
					// The update time carries the qipu id, including zero or negative values.
					reactionMaterialEntity.setUpdateTime(materialItemEntity.getQipuId());

					boolean hasMaterialId = false;
					AppLogger.logDebug(TAG, "MaterialId: ", materialItemEntity.getMaterialId());
					if (materialItemEntity.getMaterialId() > 0) {
						reactionMaterialEntity.setId(materialItemEntity.getMaterialId());
						tvId = materialItemEntity.getMaterialId();
						hasMaterialId = true;
					}

					AppLogger.logDebug(TAG, "VideoUrl: ", materialItemEntity.getVideoUrl());
					if (!TextUtils.isEmpty(materialItemEntity.getVideoUrl())) {
						// The cover URL is set only for a non-empty video URL; otherwise it is
						// left unset.
						reactionMaterialEntity.setCoverUrl(materialItemEntity.getVideoUrl());
					}

					// The capture page opens only when the qipu id is positive or a video URL is
					// present. An item with only a material id gets the invalid-material toast
					// instead.
					if (reactionMaterialEntity != null && materialItemEntity.getQipuId() > 0
							|| reactionMaterialEntity != null && !TextUtils.isEmpty(materialItemEntity.getVideoUrl())) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("reactionMaterialEntityKey", reactionMaterialEntity);
						PageNavigator.openReactionCaptureWithBundle(context, bundle);

						// The report takes keyword and pageIndex from the adapter at tap time. The
						// mat type is 1 when a material id was found and 2 otherwise.
						new PingbackV5Sender().setBusiness("act").setType("20").setRseat("search_rslt")
								.setRpage("search_matlst").setQuery(keyword).setFltrNumber(String.valueOf(pageIndex))
								.setSearchType("mat").setVideoType(String.valueOf(tvId))
								.setMatType(String.valueOf(hasMaterialId ? 1 : 2)).report();
					} else {
						ToastUtils.showToast(context, context.getString(R.string.ppq_search_material_invalid), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	/**
	 * 支持视频Feed跳转
	 */
	public class SearchFeedViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView iconView;
		TextView titleView;
		TextView descView;

		public SearchFeedViewHolder(final View itemView, final Context context) {
			super(itemView);
			iconView = (SimpleDraweeView) itemView.findViewById(R.id.search_feed_icon);
			titleView = (TextView) itemView.findViewById(R.id.search_feed_title);
			descView = (TextView) itemView.findViewById(R.id.search_feed_desc);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is the feed id stored by onBindViewHolder. Ids of zero or below only
					// log and open nothing.
					long feedId = (long) itemView.getTag();
					if (feedId > 0) {
						Bundle bundle = new Bundle();
						// The bundle asks the feed list page for a single-feed page showing this
						// id.
						bundle.putString("key_page_type", "single_feed_page");
						bundle.putString("key_feed_id", String.valueOf(feedId));
						new PingbackV5Sender().setBusiness("act").setType("20").setRseat("search_rslt")
								.setRpage("search_all").setQuery(keyword).setFltrNumber(String.valueOf(pageIndex))
								.setSearchType("feed").setVideoType(String.valueOf(feedId)).report();
						PageNavigator.openFeedList(context, bundle);
					} else {
						AppLogger.logDebug(TAG, "feed Id invalid");
					}
				}
			});
		}
	}

	/**
	 * 搜索没有结果或者错误显示的view
	 */
	public void updateNoDataView(int errorType, View.OnClickListener listener) {
		// Error type 10 hides the icon, message and recommendation. Types 11, 12 and 13 show the
		// icon and message with the listener on both and hide the recommendation; they differ only
		// in background and text. Type 14 matches 13 but also shows the recommendation. Any other
		// value leaves the view unchanged.
		AppLogger.logDebug(TAG, "updateNoDataView");
		switch (errorType) {
			case 10:
				noDataHolder.iconView.setVisibility(View.GONE);
				noDataHolder.messageView.setVisibility(View.GONE);
				noDataHolder.recommendView.setVisibility(View.GONE);
				break;
			case 11:
				noDataHolder.iconView.setVisibility(View.VISIBLE);
				noDataHolder.iconView.setBackgroundResource(R.drawable.ppq_empty_network_bg);
				noDataHolder.iconView.setOnClickListener(listener);
				noDataHolder.messageView.setVisibility(View.VISIBLE);
				noDataHolder.messageView.setText(R.string.miho_no_network);
				noDataHolder.messageView.setOnClickListener(listener);
				noDataHolder.recommendView.setVisibility(View.GONE);
				break;
			case 12:
				noDataHolder.iconView.setVisibility(View.VISIBLE);
				noDataHolder.iconView.setBackgroundResource(R.drawable.ppq_empty_sensitive_word_bg);
				noDataHolder.iconView.setOnClickListener(listener);
				noDataHolder.messageView.setVisibility(View.VISIBLE);
				noDataHolder.messageView.setText(R.string.ppq_search_sensitive_words);
				noDataHolder.messageView.setOnClickListener(listener);
				noDataHolder.recommendView.setVisibility(View.GONE);
				break;
			case 13:
				noDataHolder.iconView.setVisibility(View.VISIBLE);
				noDataHolder.iconView.setBackgroundResource(R.drawable.ppq_empty_search_result_bg);
				noDataHolder.iconView.setOnClickListener(listener);
				noDataHolder.messageView.setVisibility(View.VISIBLE);
				noDataHolder.messageView.setText(R.string.ppq_search_no_result);
				noDataHolder.messageView.setOnClickListener(listener);
				noDataHolder.recommendView.setVisibility(View.GONE);
				break;
			case 14:
				noDataHolder.iconView.setVisibility(View.VISIBLE);
				noDataHolder.iconView.setBackgroundResource(R.drawable.ppq_empty_search_result_bg);
				noDataHolder.iconView.setOnClickListener(listener);
				noDataHolder.messageView.setVisibility(View.VISIBLE);
				noDataHolder.messageView.setText(R.string.ppq_search_no_result);
				noDataHolder.messageView.setOnClickListener(listener);
				noDataHolder.recommendView.setVisibility(View.VISIBLE);
				break;
		}
	}

}
