/*
 * Shows recent search terms as tappable tags in a flow layout, backed by one of two lists kept in
 * AppPrefs and chosen by mode 0 or 1. A host calls bind to pick the list and item listener,
 * saveHistory after each search, and refresh to redraw. The history field holds the list last
 * loaded, and saveHistory edits and persists that list in place. The collapsed view shows the
 * first five tags with a show-more link that expands to twenty, and the delete icon asks for
 * confirmation before wiping the current mode's list.
 */
package com.velreren.papaqi.search.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.view.FlowLayout;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.KeyboardUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.LinkedList;

public class SearchHistoryView extends RelativeLayout {
    public static final String TAG = SearchHistoryView.class.getSimpleName();

    private Context context;
    private TextView titleView;
    private ImageView deleteView;
    private FlowLayout tagContainer;
    private TextView showMoreView;
    /**
     * 0 selects the general search history and 1 the material history; this decides which AppPrefs
     * list is read, written and cleared.
     */
    private int mode;

    /**
     * The list last passed to showHistory; it is null until bind or refresh has loaded one.
     */
    private LinkedList<String> history;
    private HistoryItemListener itemListener;

    public SearchHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ppq_search_history_layout, this);
        titleView = (TextView) findViewById(R.id.tv_history_title);
        deleteView = (ImageView) findViewById(R.id.iv_history_delete);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key cannot dismiss the dialog, but a touch outside can; in the listener
                // below, only button flag 1 does anything.
                new ConfirmDialog.DialogBuilder().setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .setTitle(getResources().getString(R.string.ppq_search_clear_tag_confirm_title))
                        .setButtons(new String[]{getResources().getString(R.string.ppq_cancel),
                                getResources().getString(R.string.ppq_draft_box_clear)})
                        .setButtonColors(new int[]{
                                getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666),
                                getResources().getColor(R.color.ppq_color_FFD924)})
                        .setButtonBold(new boolean[]{false, true})
                        .setClickListener(new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Context context, int buttonFlag) {
                                switch (buttonFlag){
                                    case 1:
                                        if(mode == 0) {
                                            // A new empty list is persisted first, then the
                                            // in-memory list is emptied and the section hidden.
                                            AppPrefs.setSearchHistoryTextList(new LinkedList<String>());
                                        } else if(mode == 1) {
                                            AppPrefs.setSearchMaterialHistoryTextList(new LinkedList<String>());
                                        }
                                        history.clear();
                                        hideHistory();
                                        break;
                                }

                            }
                        }).show(context);
            }
        });
        tagContainer = (FlowLayout) findViewById(R.id.vg_history_container);
        showMoreView = (TextView) findViewById(R.id.tv_show_more);
        showMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandHistory();
            }
        });

    }

    /**
     * This also switches mode, so a later refresh reads this mode's list. The tags on screen are
     * not redrawn here.
     */
    public void saveHistory(int mode, String text) {
        this.mode = mode;
        if(this.mode == 0) {
            addToDefaultHistory(text);
        } else if(this.mode == 1) {
            addToAltHistory(text);
        }
    }

    // Keeps at most 20 entries, newest first.
    private void addToDefaultHistory(String text) {
        // A repeated term moves to the front instead of being duplicated. Example: with 20 entries
        // and the term at index 7, removal leaves 19, no trimming is needed, and insertion
        // restores 20 with the term first.
        if(history.contains(text)) {
            history.remove(text);
        }
        // Trims from the oldest end until there is room for one more. With 20 entries and a new
        // term, the last entry is dropped and the list ends at 20 again.
        while(history.size() >= 20) {
            history.removeLast();
        }
        history.add(0, text);
        AppPrefs.setSearchHistoryTextList(history);
    }



    /**
     * Same move-to-front and trimming as the general list, but persisted to the material list.
     */
    private void addToAltHistory(String text) {
        if(history.contains(text)) {
            history.remove(text);
        }
        while(history.size() >= 20) {
            history.removeLast();
        }
        history.add(0, text);
        AppPrefs.setSearchMaterialHistoryTextList(history);
    }



    /**
     * Other modes keep the previous mode and load nothing, though the listener is still replaced.
     */
    public void bind(int mode, HistoryItemListener historyItemListener) {
        this.itemListener = historyItemListener;
        if(mode == 0) {
            this.mode = 0;
            loadDefaultHistory();
        } else if(mode == 1) {
            this.mode = 1;
            loadAltHistory();
        }
    }

    /**
     * Reloads from AppPrefs, so entries saved since the last load appear, and redraws at most five
     * tags.
     */
    public void refresh() {
        if(mode == 0) {
            loadDefaultHistory();
        } else if (mode == 1) {
            loadAltHistory();
        }
    }

    private void loadDefaultHistory() {
        LinkedList<String> defaultHistory = AppPrefs.getSearchHistoryTextList();
        showHistory(defaultHistory);
    }

    private void loadAltHistory() {
        LinkedList<String> altHistory = AppPrefs.getSearchMaterialHistoryTextList();
        showHistory(altHistory);
    }

    private void showHistory(LinkedList<String> history) {
        this.history = history;
        if(history != null && history.size() > 0) {
            titleView.setVisibility(VISIBLE);
            deleteView.setVisibility(VISIBLE);
            // More than five entries means some tags are hidden, so the show-more link appears;
            // with exactly five it stays gone.
            if(history.size() > 5) {
                showMoreView.setVisibility(VISIBLE);
            } else {
                showMoreView.setVisibility(GONE);
            }
            // Clearing first stops tags from earlier loads from piling up.
            tagContainer.removeAllViews();
            addHistoryViews(5);
        } else {
            hideHistory();
        }
    }

    /**
     * Raises the container's row limit and redraws with up to twenty tags; that row limit stays
     * set for later redraws.
     */
    private void expandHistory() {
        if(history != null && history.size() > 0) {
            showMoreView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            deleteView.setVisibility(VISIBLE);
            tagContainer.setMaxRows(20);
            tagContainer.removeAllViews();
            addHistoryViews(20);
        }
    }

    private void addHistoryViews(int count) {
        // Clamps count to the list size, so seven entries with count 20 give seven tags.
        if(history.size()<count) {
            count = history.size();
        }
        for(int i=0;i<count;i++) {
            final String text = history.get(i);
            View root = LayoutInflater.from(context).inflate(R.layout.search_history_item_layout, null);
            final TextView tagView = (TextView) root.findViewById(R.id.tv_tag);
            tagView.setMaxWidth(LayoutUtils.getScreenWidth()-LayoutUtils.dpToPx(context, 24.0F));
            tagView.setText(text);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tag's displayed text, which is the stored term.
                    itemListener.onItemClick(tagView.getText().toString());
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutUtils.dpToPx(context, 34.0F));
            tagContainer.addView(tagView, layoutParams);
        }
    }

    /**
     * Also used after a clear. The in-memory list is not touched here, so callers empty it
     * themselves when needed.
     */
    private void hideHistory() {
        titleView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
        showMoreView.setVisibility(GONE);
        tagContainer.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a touch starts on the history, then dispatches normally so tag
        // clicks still arrive.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface HistoryItemListener {
        void onItemClick(String keyword);
    }
}
