/*
 * A RecyclerView adapter for a list of materials whose first row, at position 0, is a status row
 * and whose later rows each show one entity from entities. setEntities replaces the list and
 * setState chooses how the status row looks. Neither setter notifies the RecyclerView, so the
 * caller must trigger a rebind before changes appear. Clicks on an entity row go to the
 * OnItemClickListener. Clicking the status row in its NO_DATA form calls the
 * OnRefreshClickListener and switches the row to its loading look.
 */
package com.velreren.papaqi.material.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;

import java.util.ArrayList;
import java.util.List;

public class HotMaterialAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Owned by the adapter: setEntities copies into it with clear and addAll, so the adapter never
     * keeps a reference to the caller's list.
     */
    private List<ReactionMaterialEntity> entities;
    private OnItemClickListener itemClickListener = null;
    private OnRefreshClickListener refreshClickListener = null;

    /**
     * Read only when the status row at position 0 is bound, so a later setState has no effect
     * until that row is rebound.
     */
    private DisplayState state = DisplayState.NORMAL;

    public HotMaterialAdapter(Context context) {
        this.context = context;
        entities = new ArrayList<>();
    }

    public void setState(DisplayState state) {
        this.state = state;
    }

    public interface OnItemClickListener {
        void onMaterialSelect(ReactionMaterialEntity entity);

        void onGoWorksLibrary(ReactionMaterialEntity entity);
    }

    public interface OnRefreshClickListener {
        void onRefreshClick();
    }

    public void setOnRefreshClickListener(OnRefreshClickListener listener) {
        this.refreshClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A null argument leaves the current contents untouched, while an empty list clears them.
     */
    public void setEntities(List<ReactionMaterialEntity> entities) {
        if (entities != null) {
            this.entities.clear();
            this.entities.addAll(entities);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        // getItemViewType returns 1 for every entity row and 0 only for position 0, so the else
        // branch builds the status row.
        if (viewType == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.ppq_hot_material_item, parent, false);
            viewHolder = new RelatedVideoHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.ppq_material_select_no_data_layout, parent, false);
            viewHolder = new NoDataViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            RelatedVideoHolder relatedVideoHolder = (RelatedVideoHolder) holder;
            // Row positions are shifted by one for the status row, so position 3 shows
            // entities.get(2).
            relatedVideoHolder.titleText.setText(entities.get(position - 1).getName());
            FrescoLoader.loadImage((DraweeView) relatedVideoHolder.coverImage, entities.get(position - 1).getCoverUrl());

            // Each click reads the entity at the position captured when this row was bound.
            relatedVideoHolder.libraryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onGoWorksLibrary(entities.get(position - 1));
                }
            });

            relatedVideoHolder.worksLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onMaterialSelect(entities.get(position - 1));
                }
            });

            // Both the type text and the works layout lead to onMaterialSelect, while only the
            // library button leads to onGoWorksLibrary.
            relatedVideoHolder.typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onMaterialSelect(entities.get(position - 1));
                }
            });
        } else {
            final NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            // NORMAL hides all four views, leaving an empty row, while NO_DATA shows the icon, the
            // text and the tappable container with the loading layout hidden.
            switch (state) {
                case NORMAL:
                    AppLogger.logDebug("HotMaterialAdapter", "noDataViewHolder GONE");
                    noDataViewHolder.icon.setVisibility(View.GONE);
                    noDataViewHolder.text.setVisibility(View.GONE);
                    noDataViewHolder.container.setVisibility(View.GONE);
                    noDataViewHolder.loadingLayout.setVisibility(View.GONE);
                    break;

                case NO_DATA:
                    AppLogger.logDebug("HotMaterialAdapter", "noDataViewHolder VISIBLE");
                    noDataViewHolder.icon.setVisibility(View.VISIBLE);
                    noDataViewHolder.text.setVisibility(View.VISIBLE);
                    noDataViewHolder.container.setVisibility(View.VISIBLE);
                    noDataViewHolder.loadingLayout.setVisibility(View.GONE);
                    // On tap the row asks for a refresh and then shows only the loading layout.
                    // The other views become INVISIBLE rather than GONE, so they keep their space,
                    // and the row keeps this look until it is bound again.
                    noDataViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshClickListener.onRefreshClick();
                            noDataViewHolder.loadingLayout.setVisibility(View.VISIBLE);
                            noDataViewHolder.icon.setVisibility(View.INVISIBLE);
                            noDataViewHolder.text.setVisibility(View.INVISIBLE);
                            noDataViewHolder.container.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        AppLogger.logDebug("HotMaterialAdapter", entities.size());
        // One extra row for the status row, so an empty list still yields a count of 1.
        return entities.size() + 1;
    }

    public static class RelatedVideoHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        SimpleDraweeView coverImage;
        TextView libraryButton;
        TextView typeText;
        RelativeLayout worksLayout;

        public RelatedVideoHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.ppq_brand_title);
            this.coverImage = (SimpleDraweeView) view.findViewById(R.id.ppq_video_cover);
            libraryButton = (TextView) view.findViewById(R.id.ppq_go_material_works_library);
            typeText = (TextView) view.findViewById(R.id.ppq_material_type_selected_text_view);
            worksLayout = (RelativeLayout) view.findViewById(R.id.ppq_hot_material_works_layout);
        }
    }

    /**
     * Declared as an inner class because its constructor reads the adapter's context for
     * resources.
     */
    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        RelativeLayout container;
        RelativeLayout loadingLayout;

        public NoDataViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ppq_no_data_iv);
            text = (TextView) view.findViewById(R.id.ppq_no_data_tv);
            container = (RelativeLayout) view.findViewById(R.id.ppq_material_select_no_data_layout);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
            // Dims the loading animation view inside the loading layout to 40% opacity.
            loadingLayout.findViewById(R.id.lav_loading).setAlpha(0.4f);

            // The icon and text are set once when the holder is created, and binding only changes
            // their visibility.
            icon.setBackground(context.getResources().getDrawable(R.drawable.ppq_empty_network_bg));
            text.setText(context.getResources().getString(R.string.add_topic_no_network));
        }
    }

    public enum DisplayState {
        NO_DATA,
        NORMAL
    }
}
