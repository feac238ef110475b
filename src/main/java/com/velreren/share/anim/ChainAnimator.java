/*
 * Plays an entry animation on a container's children: each child starts invisible and shifted by
 * an offset, then a Rebound spring chain pulls the children back one after another while each
 * fades in. start() hides the children and posts the runnable that builds the chain, and stop()
 * cancels it and detaches the listeners. The tuning values are static, shared by every instance,
 * and can be edited at run time through the settings dialog that bindCloseView opens.
 */
package com.velreren.share.anim;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.velreren.share.R;
import com.velreren.share.toast.ToastUtils;
import com.velreren.share.util.FloatUtils;

import java.util.List;

public class ChainAnimator {

    /**
     * Shared tuning. ratio scales the first child's height into the start offset, the next four go
     * to SpringChain.create, and duration is the fade length in ms. The spring values are read
     * when start() runs, so edits apply from the next start.
     */
    private static double ratio = 0.4;
    private static int tension = 120;
    private static int friction = 5;
    private static int stiffness = 100;
    private static int damping = 10;
    private static long duration = 200;

    private ViewGroup container;
    private SpringChain springChain;

    public ChainAnimator(ViewGroup container) {
        this.container = container;
    }

    /**
     * Every call creates a fresh chain, sets each child's alpha to 0 and schedules the build 400
     * ms later. The children stay hidden until the runnable's springs fade them in.
     */
    public void start() {
        springChain = SpringChain.create(tension, friction, stiffness, damping);
        int childCount = container.getChildCount();
        int j = 0;
        while (j < childCount) {
            container.getChildAt(j).setAlpha(0.0f);
            j++;
        }
        container.postDelayed(updateRunnable, 400);
    }

    /**
     * Does nothing when the container has no children. The offset comes from the first child's
     * measured height, which is 0 until that child has been measured; e.g. a 200 px child with
     * ratio 0.4 gives an offset of 80 px.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (container != null) {
                View view = container.getChildAt(0);
                if (view != null) {
                    final double offset = view.getMeasuredHeight() * ratio;
                    int count = container.getChildCount();
                    for (int i = 0; i < count; i++) {
                        final View child = container.getChildAt(i);
                        springChain.addSpring(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                double value = spring.getCurrentValue();
                                // The fade starts only the first time the spring drops more than 5
                                // px below the offset (below 75 px in the example). Setting alpha
                                // to 0.01 first makes this equality check fail on later updates,
                                // so the fade is not restarted.
                                if (FloatUtils.isEqual(child.getAlpha(), 0f)) {
                                    if (value < offset - 5) {
                                        child.setAlpha(0.01f);
                                        child.animate().setDuration(duration).setInterpolator(new DecelerateInterpolator()).alpha(1);
                                    }
                                }
                                child.setTranslationY((float) value);
                            }
                        });
                    }

                    // All springs start at the offset, and only the first gets an end value of 0.
                    // SpringChain makes each following spring chase the one before it, which
                    // staggers the motion down the children.
                    List<Spring> springs = springChain.getAllSprings();
                    for (int i = 0; i < springs.size(); i++) {
                        Spring spring = springs.get(i);
                        spring.setCurrentValue(offset);
                    }
                    springChain.setControlSpringIndex(0).
                            getControlSpring().setEndValue(0);
                }
            }
        }
    };


    /**
     * Cancels a pending build and removes the listeners, so springs still settling no longer move
     * or fade the children. The null check covers a call made before start().
     */
    public void stop() {
        container.removeCallbacks(updateRunnable);
        if (springChain != null) {
            for (Spring spring : springChain.getAllSprings()) {
                spring.removeAllListeners();
            }
        }
    }

    /**
     * Only acts on a TextView: it clears the text, colours it red and makes a click close the
     * given dialog and open the settings dialog.
     */
    public void bindCloseView(final Activity activity, final Dialog dialog, final View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText("");
            textView.setTextColor(Color.RED);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showSettingsDialog(activity);
                }
            });
        }
    }

    public static void showSettingsDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        View root = LayoutInflater.from(activity).inflate(R.layout.phone_chainanim_setting, null);
        final EditText ratioEdit = (EditText) root.findViewById(R.id.et__1);
        final EditText tensionEdit = (EditText) root.findViewById(R.id.et__2);
        final EditText frictionEdit = (EditText) root.findViewById(R.id.et__3);
        final EditText stiffnessEdit = (EditText) root.findViewById(R.id.et__4);
        final EditText dampingEdit = (EditText) root.findViewById(R.id.et__5);
        final EditText durationEdit = (EditText) root.findViewById(R.id.et__6);

        ratioEdit.setText(String.valueOf(ratio));
        tensionEdit.setText(String.valueOf(tension));
        frictionEdit.setText(String.valueOf(friction));
        stiffnessEdit.setText(String.valueOf(stiffness));
        dampingEdit.setText(String.valueOf(damping));
        durationEdit.setText(String.valueOf(duration));

        // Fields are parsed and assigned in order, so if a later field fails to parse, the earlier
        // ones keep their new values and the dialog stays open. For example, a valid ratio with
        // tension "abc" changes only ratio.
        root.findViewById(R.id.bt_chainanim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ratio = Double.parseDouble(ratioEdit.getText().toString());
                    tension = Integer.parseInt(tensionEdit.getText().toString());
                    friction = Integer.parseInt(frictionEdit.getText().toString());
                    stiffness = Integer.parseInt(stiffnessEdit.getText().toString());
                    damping = Integer.parseInt(dampingEdit.getText().toString());
                    duration = Long.parseLong(durationEdit.getText().toString());
                    ToastUtils.show("");
                    dialog.dismiss();
                } catch (Throwable ignored) {
                    ToastUtils.show("");
                }
            }
        });

        // Writes a fixed set of values to all six settings and refreshes the inputs without
        // closing the dialog.
        root.findViewById(R.id.bt_fuwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio = 1;
                tension = 55;
                friction = 6;
                stiffness = 85;
                damping = 9;
                duration = 250;

                ratioEdit.setText(String.valueOf(ratio));
                tensionEdit.setText(String.valueOf(tension));
                frictionEdit.setText(String.valueOf(friction));
                stiffnessEdit.setText(String.valueOf(stiffness));
                dampingEdit.setText(String.valueOf(damping));
                durationEdit.setText(String.valueOf(duration));
            }
        });

        dialog.setTitle(null);
        dialog.setContentView(root);
        dialog.show();
    }
}
