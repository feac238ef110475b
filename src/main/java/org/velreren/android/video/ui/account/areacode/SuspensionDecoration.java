/*
 * Decorates a RecyclerView of Region rows with a divider under each visible row, a section title
 * above each row that starts a section, and a header pinned at the top for the first visible row.
 * getItemOffsets reserves headerHeight pixels above each section-starting row, onDraw paints the
 * title into that gap, and onDrawOver paints the pinned header over everything. Position 0 never
 * gets an offset, a title or a pinned header.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

import org.velreren.android.video.ui.account.R;

/**
 * Draws the section headers of a region list: one header at position 1, one where the list crosses
 * commonRegions.size(), and one wherever the first letter of Region.pinyin changes after that.
 * Positions below commonRegions.size() share a single header.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private Paint paint;
    /**
     * Only the size of this list is read; it is used as the index in regions where the first
     * lettered section starts.
     */
    private List<Region> commonRegions;
    /**
     * Indexed by layout position, so it has to line up row for row with the adapter; every pinyin
     * read through substring(0, 1) needs at least one character.
     */
    private List<Region> regions;
    private Drawable divider;
    private float leftMargin;
    /**
     * Static, so every instance shares it; the same holds for textSize, which each constructor
     * call overwrites with 14dp for its own context.
     */
    private static int textColor = Color.parseColor("#999999");
    private static int textSize; // 首字母的默认大小
    private Rect textBounds; // 用于存放测量文字Rect
    private int sectionBaseHeight; // 用于显示这里的字母A-Z
    /**
     * Height of the gap above a section's first row and of the pinned header, 20dp + 14dp; for
     * example 102 px at a display density of 3.
     */
    private int headerHeight;

    public SuspensionDecoration(Context context, List<Region> regions, List<Region> commonRegions, int resId) {
        this.context = context;
        this.regions = regions;
        this.commonRegions = commonRegions;
        this.leftMargin = context.getResources().getDimension(R.dimen.psdk_area_selected_margin_left);
        paint = new Paint();
        textBounds = new Rect();
        sectionBaseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context
            .getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context
            .getResources().getDisplayMetrics());
        headerHeight = sectionBaseHeight + textSize;
        divider = context.getResources().getDrawable(resId);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            android.support.v7.widget.RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
            // The divider runs under the child's bottom margin, spanning the width between the
            // parent's paddings.
            final int top_cursor = child.getBottom() + params.bottomMargin;
            final int bottom_cursor = top_cursor
                + divider.getIntrinsicHeight();
            divider.setBounds(left, top_cursor, right, bottom_cursor);
            divider.draw(c);
            final int position = params.getViewLayoutPosition();
            // Same branches as getItemOffsets, so a title is only painted where a gap was
            // reserved; rows 2 to commonRegions.size() - 1 get none.
            if (regions != null && !regions.isEmpty() && position <= regions.size() - 1 && position >= 1) {
                if (position > 0) {
                    if (position == 1) {
                        drawSectionTitle(c, left, right, child, params, position);
                    } else {
                        if (position >= commonRegions.size()) {
                            if (position == commonRegions.size()) {
                                drawSectionTitle(c, left, right, child, params, position);
                            } else {
                                // A null pinyin on this row suppresses the title; otherwise first
                                // letters are compared, so a row starting "b" under one starting
                                // "a" gets a title and two rows starting "b" do not.
                                if (regions.get(position).pinyin == null || regions.get(position).pinyin.substring(0, 1).equals(regions.get(position - 1).pinyin.substring(0, 1))) {
                                    continue;
                                }
                                drawSectionTitle(c, left, right, child, params, position);
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawSectionTitle(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        paint.setColor(textColor);
        String baseSection;
        // pinyin is read before the position check, so row 1 needs a non-empty pinyin even though
        // the common-region label replaces its letter.
        baseSection = regions.get(position).pinyin.substring(0, 1);
        if(position == 1) {
            baseSection = context.getResources().getString(R.string.psdk_phone_register_common_region);
        }
        // The baseline sits leftMargin/4 below the child's top edge, so the glyphs rise into the
        // gap reserved above the row.
        paint.getTextBounds(baseSection, 0, baseSection.length(), textBounds);
        // Canvas c, String text, float x, float y, Paint paint
        c.drawText(baseSection, leftMargin, child.getTop()
            - params.topMargin + leftMargin/4, paint);
    }

    /**
     * Can be used to draw appearing over all elements and outside the RecyclerView.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // 显示A-Z第一个字母
        String baseSection;
        // The cast requires a LinearLayoutManager; when nothing is visible,
        // findFirstVisibleItemPosition returns -1, which the range check rejects.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        final int firstItem = layoutManager.findFirstVisibleItemPosition();
        if (regions != null && !regions.isEmpty() && firstItem <= regions.size() - 1 && firstItem >= 1) {
            baseSection = regions.get(firstItem).pinyin.substring(0, 1);
            // findViewHolderForLayoutPosition can return null, for example during layout changes,
            // and then nothing is drawn in this pass.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstItem);
            if (holder == null) {
                return;
            }
            View view = holder.itemView;
            boolean isShowTitle = false;
            // The header only moves when the first visible row is the last of a lettered section,
            // meaning the next row starts with a different letter.
            if (firstItem + 1 < regions.size() && firstItem >= commonRegions.size()) {
                if (baseSection == null || baseSection.equals(regions.get(firstItem + 1).pinyin.substring(0, 1))) {
                } else {
                    // When that row's bottom edge is above headerHeight, the canvas shifts up by
                    // the shortfall; headerHeight 102 and a bottom at 40 shift it by -62, so the
                    // next title seems to push this header out.
                    if (view.getHeight() + view.getTop() < headerHeight) {
                        // 保存当前画布
                        c.save();
                        isShowTitle = true;
                        // 平移画布
                        c.translate(0, view.getHeight() + view.getTop() - headerHeight);
                    }
                }
            }

            // The bar covers the padded width from paddingTop down by headerHeight, hiding rows
            // that scroll beneath it.
            paint.setColor(Color.parseColor("#F2FFFFFF"));
            c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + headerHeight, paint);
            paint.setColor(textColor);
            String textShow = baseSection;
            // Any first row inside the common block shows the common-region label instead of its
            // own letter.
            if (firstItem < commonRegions.size()) {
                textShow = context.getResources().getString(R.string.psdk_phone_register_common_region);
            }
            paint.getTextBounds(textShow, 0, textShow.length(), textBounds);
            // With paddingTop 0, headerHeight 102, leftMargin 48 and a text height of 30, y = 0 +
            // 102 + 12 - (51 - 15) = 78; the two halvings use integer division, while leftMargin /
            // 4 is a float.
            c.drawText(textShow, leftMargin, parent.getPaddingTop() + headerHeight + leftMargin / 4 - (headerHeight / 2 - textBounds.height() / 2), paint);
            // Restores only after the matching save, keeping the canvas save stack balanced.
            if (isShowTitle) {
                c.restore();
            }
        }
    }

    /**
     * Rows that start no section, and position 0, keep the offset set by super; the branches below
     * match onDraw's, so each inline title has room.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        if (regions != null && !regions.isEmpty() && position <= regions.size() - 1 && position > 0) {
            if (position == 1) {
                outRect.set(0, headerHeight, 0, 0);
            } else {
                if (position >= commonRegions.size()) {
                    if (position == commonRegions.size()) {
                        outRect.set(0, headerHeight, 0, 0);
                    } else {
                        // A letter change from the previous row adds the header gap, for example
                        // "a" followed by "b"; equal letters leave the row flush.
                        String position_tag = regions.get(position).pinyin.substring(0, 1);
                        if (position_tag != null) {
                            String pre10_tag = regions.get(position - 1).pinyin.substring(0, 1);
                            if (position_tag.equals(pre10_tag)) {
                            } else {
                                outRect.set(0, headerHeight, 0, 0);
                            }
                        }
                    }
                }
            }
        }
    }

}
