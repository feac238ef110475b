/*
 * Horizontal, scrollbar-free strip that builds one FilterItemView per filter name in a single
 * LinearLayout row and tracks which one is selected. A tile tap clears every tile's selection,
 * selects the tapped tile and reports its position to an IndexListener. selectItem and
 * highlightItem change the selection from code without notifying the listener, and setFilterIcons
 * fills in thumbnails. Each of these reads the row as child 0, so setItems, or the three-argument
 * constructor, must have built it first.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.videocapture.thumb.IndexListener;
import com.velreren.papaqi.videocapture.util.DisplayUtils;

import java.util.List;

public class FilterScrollView extends HorizontalScrollView {

    private List<String> names;
    private IndexListener indexListener;
    /**
     * Replaced by the name count in setItems before the row is rebuilt.
     */
    private int itemCount = 6;
    private int selectedIndex = 0;

    public FilterScrollView(Context context) {
        super(context);
    }

    public FilterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor builds items at once; the others wait for setItems.
        buildItems(context);
    }

    public FilterScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * names supplies both the tile count and the captions, so the row always has one tile per
     * name.
     */
    public void setItems(Context context, List<String> names, IndexListener indexListener) {
        this.names = names;
        this.indexListener = indexListener;
        itemCount = names.size();
        buildItems(context);
    }

    private void buildItems(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // One params object is shared by every tile after the first, each getting an 8dp left
        // margin.
        layoutParams.leftMargin = LayoutUtils.dpToPx(context, 8);

        LinearLayout.LayoutParams firstItmeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstItmeLayoutParams.gravity = Gravity.CENTER;
        // The first tile gets a wider 24dp left margin, which pads the start of the row.
        firstItmeLayoutParams.leftMargin = LayoutUtils.dpToPx(context, 24);

        for (int i = 0; i < itemCount; i++) {
            FilterItemView item = new FilterItemView(context);
            item.setIndex(i);
            item.setOnClickListener(itemClickListener);
            // The tag holds the tile's position, which the click listener reads back as the
            // selected index.
            item.setTag(i);
            item.setBoardWidth(DisplayUtils.dpToPx(context, 3));
            item.setBoardColor(Color.parseColor("#23d41e"));
            item.setName(names.get(i));
            item.setLayoutParams(i == 0 ? firstItmeLayoutParams : layoutParams);
            root.addView(item);
        }
        // The scroll view holds one row only, so a new row replaces the old one; the methods
        // below read child 0.
        removeAllViews();
        addView(root);
    }

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Child 0 is the LinearLayout row built in buildItems.
            ViewGroup root = (ViewGroup) getChildAt(0);
            for (int i = 0; i < root.getChildCount(); i++)
                ((FilterItemView) root.getChildAt(i)).setSelected(false);
            ((FilterItemView) view).setSelected(true);
            // Called after the tapped tile is selected; it selects that same tile again and clears
            // the rest.
            highlightItem((int) view.getTag());
            if (indexListener != null)
                indexListener.onIndexSelected((int) view.getTag());
        }
    };

    /**
     * An index below 0 or past the last tile returns at once and leaves the selection unchanged;
     * unlike a tap, this never calls the listener.
     */
    public void selectItem(int index) {
        ViewGroup root = (ViewGroup) getChildAt(0);
        if (index < 0 || index >= root.getChildCount())
            return;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (i == index) {
                ((FilterItemView) root.getChildAt(i)).setSelected(true);
            } else
                ((FilterItemView) root.getChildAt(i)).setSelected(false);
        }
        highlightItem(index);
    }

    /**
     * filterIcons must hold at least one bitmap per tile, matched by position, or get throws.
     */
    public void setFilterIcons(List<Bitmap> filterIcons) {
        ViewGroup root = (ViewGroup) getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            ((FilterItemView) root.getChildAt(i)).setImage(filterIcons.get(i));
        }
    }

    /**
     * Selects only the tile at index and clears every other tile; an index outside the row clears
     * them all.
     */
    public void highlightItem(int index) {
        ViewGroup root = (ViewGroup) getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            FilterItemView child = (FilterItemView) root.getChildAt(i);
            if (i == index) {
                int width = child.getLayoutParams().width;
                int scrollOffset = (int) (width * (index - 2.5f));
                child.setSelected(true);

            } else
                child.setSelected(false);
        }
    }
}
