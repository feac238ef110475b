/*
 * Single filter tile with a rounded thumbnail, a caption and a border view. The border is shown
 * only while the tile is selected. A default filter image is set at inflation and replaced by
 * setImage.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.view.roundview.RoundedImageView;
import com.velreren.papaqi.utils.LayoutUtils;

public class FilterItemView extends RelativeLayout {

    private RoundedImageView filterImage;
    private TextView filterDesc;
    @SuppressWarnings("unused")
    private int index;
    private float boardWidth;
    private int boardColor;
    private String name;
    /**
     * Starts true, but nothing here reads or changes it.
     */
    private boolean highlighted = true;
    private View border;

    public FilterItemView(Context context) {
        super(context);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the tile layout to this view, so the lookups below
        // search the inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.pub_self_made_video_base_activity_filter_item_rl, this);
        filterImage = (RoundedImageView) root.findViewById(R.id.iv_filter_img);
        border = root.findViewById(R.id.border);
        filterImage.setImageResource(R.drawable.ppq_normal_filter);
        filterDesc = (TextView) root.findViewById(R.id.tv_filter_des);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBoardWidth(float boardWidth) {
        this.boardWidth = boardWidth;
    }

    public void setBoardColor(int boardColor) {
        this.boardColor = boardColor;
    }

    /**
     * Both branches keep full opacity and re-apply the stored name; only the border's visibility
     * differs.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            filterImage.setAlpha(1.0f);
            LayoutUtils.dpToPx(getContext(), 3);
            border.setVisibility(VISIBLE);
            filterDesc.setText(name);
        } else {
            filterImage.setAlpha(1.0f);
            border.setVisibility(INVISIBLE);
            filterDesc.setText(name);
        }
    }


    public void setImage(Bitmap bitmap) {
        filterImage.setImageBitmap(bitmap);
    }

    /**
     * Stored so setSelected can show the caption again.
     */
    public void setName(String name) {
        this.name = name;
        filterDesc.setText(name);
    }
}
