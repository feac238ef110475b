/*
 * Shows a vertical list of plaza sections plus one trailing footer row. Each section row has a
 * title, a formatted time, and a horizontal nested list of its feeds driven by its own
 * PlazaItemAdapter. getItemCount reports one more than the section count, and that last position
 * is the footer type. Each section's cover string selects topic or material mode. The mode sets
 * the icon, the tap destination and which pingback is sent. Binding the last real section calls
 * fragment.refresh().
 */
package com.velreren.papaqi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.PlazaItemEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.fragment.PlazaFragment;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlazaAdapter extends RecyclerView.Adapter{

    Context context;
    PlazaFragment fragment;
    PlazaItemAdapter itemAdapter;

    /**
     * Starts empty. setItems keeps the caller's list object, so later appendItems calls add into
     * that same list.
     */
    private List<PlazaItemEntity> items = new ArrayList<>();

    public PlazaAdapter(Context context, PlazaFragment f){
        this.context = context;
        this.fragment = f;
    }

    public void setItems(List<PlazaItemEntity> list){
        this.items = list;
        notifyDataSetChanged();
    }

    public void appendItems(List<PlazaItemEntity> list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the sections, in practice only the single extra position from
        // getItemCount, get the footer type 2.
        if(position >= items.size()){
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder ;
        if(viewType == 1) {
            View view= LayoutInflater.from(context).inflate(R.layout.plaza_item_view, parent, false);
            holder = new ItemHolder(view);
        }else{
            View view= LayoutInflater.from(context).inflate(R.layout.plaza_item_no_more, parent, false);
            holder = new NoMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof NoMoreHolder){
            final NoMoreHolder holder = (NoMoreHolder)viewHolder;
            // With no sections the footer content is made INVISIBLE, which keeps its space but
            // shows nothing.
            if (items.size() == 0) {
                holder.noDataView.setVisibility(View.INVISIBLE);
            } else {
                holder.noDataView.setVisibility(View.VISIBLE);
            }
            return;
        }
        final ItemHolder holder = (ItemHolder)viewHolder;
        final PlazaItemEntity item = items.get(position);

        // Fires on every bind of the last section, including rebinds when the user scrolls back to
        // it.
        if (position == items.size() - 1) {
            fragment.refresh();
        }

        // A new layout manager and a new PlazaItemAdapter are created on every bind. The
        // itemAdapter field ends up pointing at the most recently bound row's adapter.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        View view = new View(context);
        view.setBackgroundResource(R.color.ppq_white);
        view.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.dpToPx(context, 18.0F), FrameLayout.LayoutParams.MATCH_PARENT));
        // Holders are recycled, so the 18dp white spacer header is added only the first time. On
        // later binds the newly created view is simply not used.
        if (holder.recyclerView.getHeaderViewsCount() < 1) {
            holder.recyclerView.addHeaderView(view);
        }

        holder.recyclerView.setLayoutManager(layoutManager);
        itemAdapter = new PlazaItemAdapter(context);

        final boolean topic;
        // "H" is checked first, so a cover containing both letters is a topic. "H" shows the topic
        // icon, "M" switches to material mode with its icon, and anything else, including null,
        // stays topic and leaves coverView's image unchanged.
        if(item.getCover() != null){
            if(item.getCover().contains("H")) {
                topic = true;
                holder.coverView.setImageResource(R.drawable.ic_topic);
            }else if(item.getCover().contains("M")){
                topic = false;
                holder.coverView.setImageResource(R.drawable.ic_reaction);
            }else{
                topic = true;
            }
        }else{
            topic = true;
        }

        // The section's type is passed as the tag or material id. The raw cast requires getFeeds
        // to return an ArrayList at runtime, or a ClassCastException is thrown.
        itemAdapter.setData((ArrayList) item.getFeeds(), item.getType(), topic, item.getTitle());
        holder.recyclerView.setAdapter(itemAdapter);
        holder.titleView.setText(item.getTitle());
        holder.countView.setText(StringUtils.formatTime(item.getTime()));

        // The section type serves as the tag id in topic mode and as the material id in material
        // mode, for both the pingback and the page opened.
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic){
                    PingbackV5Sender
                            .getInstance()
                            .setBusiness("act")
                            .setType("20")
                            .setRseat("disc_tag")
                            .setTagId(String.valueOf(item.getType()))
                            .setTagName(item.getTitle())
                            .report();
                    PageNavigator.openTopicDetail((Activity) context, String.valueOf(item.getType()),item.getTitle());
                }else{
                    PingbackV5Sender
                            .getInstance()
                            .setBusiness("act")
                            .setType("20")
                            .setRseat("disc_mat")
                            .setMatId(String.valueOf(item.getType()))
                            .report();
                    PageNavigator.openMaterialWorksLibraryFromPage((Activity) context, String.valueOf(item.getType()) , "from_plaza");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so even an empty list shows one row.
        return items.size() + 1;
    }

    class NoMoreHolder extends RecyclerView.ViewHolder{

        View noDataView;

        public NoMoreHolder(View itemView) {
            super(itemView);
            noDataView = itemView.findViewById(R.id.no_data_ll);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        View detailView;
        ImageView coverView;
        TextView titleView;
        TextView countView;
        CommonPtrRecyclerView recyclerView;

        public ItemHolder(View itemView) {
            super(itemView);

            detailView = itemView.findViewById(R.id.goto_detail);
            coverView = (ImageView) itemView.findViewById(R.id.item_image);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            countView = (TextView)itemView.findViewById(R.id.item_count);
            recyclerView = (CommonPtrRecyclerView) itemView.findViewById(R.id.item_recycleview);
        }
    }

}
