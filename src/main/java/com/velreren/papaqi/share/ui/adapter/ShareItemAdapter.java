package com.velreren.papaqi.share.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.share.ui.dialog.ShareItem;

import java.util.ArrayList;

/**
 * 分享面板各项的视图：图标在上、名称在下。
 * mode 0: the two-row share sheet, 1: the publish-done row (light text on the dark sheet), 2: the entry grid.
 */
public class ShareItemAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ShareItem> items;
    private final String shareType;
    private int mode;
    private boolean downloadEnabled = true;

    public ShareItemAdapter(Context context, ArrayList<ShareItem> items, String shareType) {
        this.context = context;
        this.items = items;
        this.shareType = shareType;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * The "download_video" item is drawn faded while downloading is not possible.
     */
    public void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (10 * density);
        itemView.setPadding(padding, padding, padding, padding);

        ShareItem item = items.get(position);
        ImageView icon = new ImageView(context);
        int size = (int) ((mode == 2 ? 52 : 48) * density);
        icon.setImageResource(item.icon);
        itemView.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(context);
        name.setText(item.name);
        name.setTextSize(12);
        name.setGravity(Gravity.CENTER);
        name.setTextColor(mode == 1 ? Color.WHITE : Color.rgb(51, 51, 51));
        itemView.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if ("download_video".equals(item.key)) {
            itemView.setAlpha(downloadEnabled ? 1f : 0.4f);
        }
        return itemView;
    }
}
