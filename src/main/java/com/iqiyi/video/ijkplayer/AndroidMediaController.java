/*
 * A MediaController that keeps an optional ActionBar's visibility in step with its own show and
 * hide. On hide it also sets each view in its views list to GONE and empties the list.
 */
package com.iqiyi.video.ijkplayer;

import android.app.ActionBar;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements MediaControl{

    private ActionBar mActionBar;
    private ArrayList<View> views = new ArrayList<>();

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AndroidMediaController(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    }

    /**
     * Null detaches the bar; a non-null bar is shown or hidden at once to match whether the
     * controller is showing.
     */
    public void setSupportActionBar(@Nullable ActionBar actionBar) {
        mActionBar = actionBar;

        if (actionBar == null) {
            return;
        }
        if (isShowing()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void show() {
        super.show();
        if (mActionBar != null)
            mActionBar.show();
    }

    @Override
    public void hide() {
        super.hide();
        if (mActionBar != null)
            mActionBar.hide();

        // The list is cleared after this loop, so no view is hidden by more than one hide call.
        for (View view : views)
            view.setVisibility(View.GONE);
        views.clear();
    }
}
