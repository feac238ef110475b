/*
 * Fills one plaza section's horizontal strip with feed thumbnails, and appends a "more" cell when
 * there are at least five feeds. setData stores the feeds together with the section's id, name and
 * mode. Mode is true for topic and false for material. Tapping a thumbnail sends the matching
 * pingback and opens the feed list with the whole list and the tapped index. Tapping the more cell
 * opens topic detail or the material works library for the same id.
 */
package com.velreren.papaqi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;

import java.util.ArrayList;

public class PlazaItemAdapter extends RecyclerView.Adapter {

    Context context;
    private int tagId;
    private String tagName;
    private boolean topicMode;

    /**
     * Replaced by reference in setData, so launchPlayer passes the very list it was given.
     */
    private ArrayList<FeedDetailEntity> entities = new ArrayList<>();

    PlazaItemAdapter(Context context){
        this.context = context;
    }

    /**
     * PlazaAdapter passes the section type as tagId and the section title as tagName.
     */
    public void setData(ArrayList<FeedDetailEntity> list, int tagId, boolean topicMode, String tagName){
        entities = list;
        this.tagId = tagId;
        this.tagName = tagName;
        this.topicMode = topicMode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Type 1 is a thumbnail cell and type 2 the trailing more cell, matching getItemViewType.
        if(viewType == 1){
            View view= LayoutInflater.from(context).inflate(R.layout.plaza_item_sub_item, parent, false);
            holder = new PlazaItemSubHolder(view);
        }else if(viewType == 2){
            View view= LayoutInflater.from(context).inflate(R.layout.plaza_item_more, parent, false);
            holder = new PlazaItemMoreHolder(view);
        }
        return holder ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PlazaItemSubHolder){
            PlazaItemSubHolder itemSubHolder = (PlazaItemSubHolder)holder;
            FeedDetailEntity entity = entities.get(position);
            if(entity != null){

                String resPath;
                // A non-empty GIF cover takes precedence over the static thumbnail.
                if (TextUtils.isEmpty(entity.getGifCover())) {
                    resPath = entity.getThumbnail();
                } else {
                    resPath = entity.getGifCover();
                }
                FrescoLoader.loadAnimatedImage(itemSubHolder.imageView, resPath);
            }

            // The listener reads topicMode, tagId and tagName at click time, so it reflects the
            // latest setData.
            itemSubHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(topicMode) {
                        PingbackV5Sender
                                .getInstance()
                                .setBusiness("act")
                                .setType("20")
                                .setRseat("disc_tagwks")
                                .setTagId(String.valueOf(tagId))
                                .setTagName(tagName)
                                .report();
                    }else{
                        PingbackV5Sender
                                .getInstance()
                                .setBusiness("act")
                                .setType("20")
                                .setRseat("disc_matwks")
                                .setMatId(String.valueOf(tagId))
                                .report();
                    }
                    launchPlayer(context, position, topicMode);
                }
            });

            if(entity.getRecommendStyle() == 0){
                itemSubHolder.bestChooseView.setVisibility(View.GONE);
            }else{
                itemSubHolder.bestChooseView.setVisibility(View.VISIBLE);
            }

        }else if(holder instanceof PlazaItemMoreHolder){
            PlazaItemMoreHolder itemMoreHolder = (PlazaItemMoreHolder)holder;
            itemMoreHolder.moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(topicMode) {
                        PageNavigator.openTopicDetail((Activity) context, String.valueOf(tagId), tagName);
                    }else{
                        PageNavigator.openMaterialWorksLibraryFromPage((Activity)context, String.valueOf(tagId) ,"from_plaza");
                    }
                }
            });
        }
    }

    /**
     * Always uses page type "material_tag_page", whatever the mode; the mode travels separately as
     * "topic_or_material". tagId is widened to long, and the page size is fixed at 5.
     */
    private void launchPlayer(Context context, int position , boolean topicMode) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_feed_entities", this.entities);
        bundle.putInt("key_play_index", position);
        bundle.putString("key_page_type", "material_tag_page");
        bundle.putLong("key_tag_id", tagId);
        bundle.putInt("key_page_size", 5);
        bundle.putBoolean("topic_or_material", topicMode);
        PageNavigator.openFeedList(this.context, bundle);
    }

    @Override
    public int getItemCount() {

        // For example, 5 feeds give 6 positions, the last being the more cell, while 4 feeds give
        // 4 positions and no more cell.
        if(entities.size() >= 5){
            return entities.size() + 1;
        }
        return entities.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the size returns type 2, and getItemCount only includes that position
        // when there are at least five feeds. Any later position returns -1.
        if(position < entities.size() ) {
            return 1;
        } else if(position == entities.size() ){
            return 2;
        }else{
            return -1;
        }
    }

    class PlazaItemMoreHolder extends RecyclerView.ViewHolder{

        View moreView;

        public PlazaItemMoreHolder(View itemView) {
            super(itemView);
            moreView = itemView;
        }
    }

    class PlazaItemSubHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView imageView;
        TextView bestChooseView;
        View itemView;

        private ViewOutlineProvider outlineProvider;

        public PlazaItemSubHolder(View view) {
            super(view);
            this.itemView = view;
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_image_plaza);
            bestChooseView = (TextView)view.findViewById(R.id.best_choose);
            // Corner radius of 5dp, shared by both rounding paths below.
            final int radius = LayoutUtils.dpToPxTyped(view.getContext(), 5.0F);

            // The test is strictly greater than LOLLIPOP, so API 21 itself takes the Fresco
            // rounding branch. Newer versions clip the view to a rounded outline instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = new ViewOutlineProvider() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void getOutline(View view, Outline outline) {
                        // The outline is computed from the view's current size each time it is
                        // requested, so it follows layout changes.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
                imageView.setOutlineProvider(outlineProvider);
                imageView.setClipToOutline(true);
            } else {
                // Fresco rounds the corners by painting them with the overlay color, here white,
                // instead of clipping.
                imageView.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius).setOverlayColor(view.getResources().getColor(R.color.ppq_white)));
            }
        }
    }

}
