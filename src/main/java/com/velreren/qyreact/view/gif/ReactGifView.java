/*
 * Plays a looping frame animation built from drawable resources named by string, at a configurable
 * total duration. Callers set the frame names and duration, then call maybeUpdateView to rebuild
 * the AnimationDrawable. startPlay, stopPlay and isRunning act only when the current drawable is
 * an AnimationDrawable.
 */
package com.velreren.qyreact.view.gif;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ReactGifView extends ImageView {

    /**
     * Total time for one loop in milliseconds, split evenly across the frames.
     */
    private int mAnimationDuration = 1000;
    private String[] mFrameNames;
    private Context mBase;

    public ReactGifView(Context context) {
        super(context);
        // The context is cast to ContextWrapper and its base context is kept for resolving
        // resource names; a context that is not a ContextWrapper throws ClassCastException.
        mBase = ((ContextWrapper)context).getBaseContext();
    }

    public ReactGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBase = ((ContextWrapper)context).getBaseContext();
    }

    public void setFrameNameArray(String[] array){
        mFrameNames = array;
    }

    /**
     * Duration is given in seconds, e.g. 1.5 becomes 1500 ms, and zero or negative values leave
     * the previous duration.
     */
    public void setAnimationDuration(float duration) {
        if (duration > 0) {
            mAnimationDuration = (int) (duration * 1000);
        }
    }

    public void maybeUpdateView() {
        AnimationDrawable drawable = generateAnimationDrawable();
        // With no resolvable frames, the current image is left untouched.
        if (drawable.getNumberOfFrames() > 0) {
            this.setImageDrawable(drawable);
        }
    }

    private AnimationDrawable generateAnimationDrawable() {
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(false);
        List<Drawable> frameDrawables = new ArrayList<>();
        if(mFrameNames != null && mFrameNames.length > 0){
            for(String frameName : mFrameNames){
                // Empty names and names with no matching drawable are skipped, so the divisor
                // below counts only frames actually loaded.
                if (!TextUtils.isEmpty(frameName)) {
                    Drawable frame = loadImageFromDrawable(frameName);
                    if (frame != null) {
                        frameDrawables.add(frame);
                    }
                }
            }
        }
        if (!frameDrawables.isEmpty()) {
            for (Drawable frame : frameDrawables) {
                // Integer division splits the time, so 1000 ms over 3 frames gives 333 ms each, a
                // 999 ms loop.
                drawable.addFrame(frame, mAnimationDuration / frameDrawables.size());
            }
        }
        return drawable;
    }

    public void startPlay() {
        if (this.getDrawable() != null && this.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) this.getDrawable();
            animationDrawable.start();
        }
    }

    public void stopPlay(){
        if (this.getDrawable() != null && this.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) this.getDrawable();
            animationDrawable.stop();
            // Clearing and rebuilding leaves a fresh, stopped animation at its first frame rather
            // than at the frame where it stopped.
            this.setImageDrawable(null);
            this.maybeUpdateView();
        }
    }

    public boolean isRunning() {
        if (this.getDrawable() != null
                && this.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) this.getDrawable();
            return animationDrawable.isRunning();
        }
        return false;
    }

    private Drawable loadImageFromDrawable(String imageName) {
        // The name is looked up as a drawable in the base context's package; getIdentifier returns
        // 0 when nothing is found, which gives null.
        int resId = mBase.getResources().getIdentifier(imageName, "drawable", mBase.getPackageName());
        return  resId > 0 ? getResources().getDrawable(resId) : null;
    }
}
