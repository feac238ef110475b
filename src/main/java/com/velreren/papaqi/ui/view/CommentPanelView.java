/*
 * A comment panel that inflates its own layout and closes itself with a slide. A tap on the close
 * icon or on the area outside the panel runs the same path: the panel slides down by its own
 * height over 500 ms. When the slide ends, the whole view is set to GONE. Both clickable views
 * share this class as their click listener and are told apart by id.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velreren.papaqi.R;

public class CommentPanelView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = CommentPanelView.class.getSimpleName();
    private Context context;
    private RelativeLayout outsideLayout;
    private FrameLayout panelLayout;
    private ImageView closeButton;

    public CommentPanelView(@NonNull Context context) {
        this(context, null);
    }

    public CommentPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated layout directly inside this view.
        View v = LayoutInflater.from(context).inflate(R.layout.ppq_video_comment_layout, this);
        outsideLayout = (RelativeLayout) v.findViewById(R.id.outside_of_comment_rl);
        outsideLayout.setOnClickListener(this);

        panelLayout = (FrameLayout) v.findViewById(R.id.comment_panel_fl);

        closeButton = (ImageView) v.findViewById(R.id.close_comment_iv);
        closeButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Only the two registered ids start the close animation; any other id is ignored.
        switch (v.getId()){
            case R.id.close_comment_iv:
            case R.id.outside_of_comment_rl:
                // Moves the panel from its place down by exactly its current height, so a 600 px
                // panel travels 600 px and ends just off its lower edge. Before layout the height
                // is 0 and the panel does not move.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, panelLayout.getHeight());
                translateAnimation.setDuration(500);
                // Keeps the panel drawn at the end position until the view is hidden, so it does
                // not snap back during the last frame.
                translateAnimation.setFillAfter(true);

                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the enclosing CommentPanelView, including the outside area, not
                        // only the animated panel.
                        setVisibility(GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                panelLayout.startAnimation(translateAnimation);
                break;
        }
    }
}
