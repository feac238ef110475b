/*
 * Binds a list of Region objects into rows showing the region name and "+code". Tapping a row
 * returns the chosen Region to whoever started the host activity and closes it. The list arrives
 * after construction through setRegions.
 */
package org.velreren.android.video.ui.account.areacode;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

import org.velreren.android.video.ui.account.R;

public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.ViewHolder> {

    private Activity activity;
    private List<Region> regions;

    public AreaCodeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to that list appear on
     * the next bind. No change notification is sent here.
     */
    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = inflateViewHolder(parent, viewType);
        return viewHolder;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.psdk_area_code, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        bindRegion(holder, position);
    }


    @Override
    public int getItemCount() {
        // Reports no rows until setRegions has been given a list.
        return regions == null ? 0 : regions.size();
    }


    private void bindRegion(ViewHolder holder, int position) {
        // position indexes the stored list directly; a code of "44" is shown as "+44".
        final Region region = regions.get(position);
        holder.regionName.setText(region.name);
        holder.areaCodeText.setText("+" + region.code);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the intent that launched the activity as result data and adds the picked
                // Region under "region". finish() then closes the screen so the caller receives
                // RESULT_OK.
                Intent data = activity.getIntent();
                data.putExtra("region", region);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    /**
     * Looks up the row's container, name and code views once per inflated row, so binding does no
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout contentLayout;
        public TextView regionName;
        public TextView areaCodeText;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
            regionName = (TextView) itemView.findViewById(R.id.phone_register_region);
            areaCodeText = (TextView) itemView.findViewById(R.id.phone_register_area_code);
        }
    }
}
