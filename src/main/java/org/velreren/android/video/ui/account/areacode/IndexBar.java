package org.velreren.android.video.ui.account.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside the area-code list: touching a letter scrolls the list to the first
 * region of that letter and shows the letter in the hint view.
 */
public class IndexBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private List<Region> regions = new ArrayList<>();
    private int headerCount;
    private boolean showHint;
    private TextView hintView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public IndexBar setShowHint(boolean show) {
        showHint = show;
        return this;
    }

    public IndexBar setHintTextView(TextView view) {
        hintView = view;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        return this;
    }

    /** The regions shown (after the common ones at the top) and the index letters. */
    public void setData(List<Region> shown, List<Region> common, ArrayList<String> indexLetters) {
        regions = shown;
        headerCount = common == null ? 0 : common.size();
        letters.clear();
        letters.addAll(indexLetters);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        String letter = letters.get(index);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (hintView != null) {
                hintView.setVisibility(GONE);
            }
            return true;
        }
        if (showHint && hintView != null) {
            hintView.setText(letter);
            hintView.setVisibility(VISIBLE);
        }
        for (int i = headerCount; i < regions.size(); i++) {
            String pinyin = regions.get(i).pinyin;
            if (pinyin != null && pinyin.startsWith(letter)) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                }
                break;
            }
        }
        return true;
    }
}
