package com.velreren.papaqi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.papaqi.utils.OrientationHelper.OrientationListener;

/**
 * A confirm dialog: optional title, subtitle, message and description over a row of buttons. The
 * listener gets the index of the pressed button, in the order of the button texts.
 */
public class ConfirmDialog extends Dialog {

    public static abstract class DialogClickListener {
        public abstract void onClick(Context context, int position);
    }

    private final DialogBuilder builder;

    private ConfirmDialog(Context context, DialogBuilder builder) {
        super(context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setContentView(buildContent(context));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!builder.dimBackground) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (builder.fullWidth) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private View buildContent(final Context context) {
        int pad = DensityUtils.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        if (builder.showTitle) {
            addText(root, builder.title, 18, builder.bold);
        }
        addText(root, builder.subtitle, 14, false);
        if (builder.showMessage) {
            TextView message = addText(root, builder.message, 16, false);
            if (message != null && builder.messageCentered) {
                message.setGravity(Gravity.CENTER);
            }
        }
        addText(root, builder.description, 13, false);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; builder.buttonTexts != null && i < builder.buttonTexts.length; i++) {
            final int position = i;
            TextView button = new TextView(context);
            button.setText(builder.buttonTexts[i]);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad / 2, pad, pad / 2, pad / 2);
            button.setTextSize(16);
            if (builder.buttonColors != null && i < builder.buttonColors.length) {
                button.setTextColor(builder.buttonColors[i]);
            }
            if (builder.buttonBold != null && i < builder.buttonBold.length && builder.buttonBold[i]) {
                button.setTypeface(Typeface.DEFAULT_BOLD);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.dismissOnClick) {
                        dismiss();
                    }
                    if (builder.listener != null) {
                        builder.listener.onClick(context, position);
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        return root;
    }

    private static TextView addText(LinearLayout root, String text, int size, boolean bold) {
        if (text == null || text.length() == 0) {
            return null;
        }
        TextView view = new TextView(root.getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        root.addView(view);
        return view;
    }

    /** Shows the dialog turned to match the screen's direction (the capture page keeps portrait). */
    public void show(OrientationListener.Direction direction) {
        show();
        Window window = getWindow();
        if (window != null && direction != null) {
            View content = window.getDecorView();
            switch (direction) {
                case LEFT:
                    content.setRotation(90);
                    break;
                case RIGHT:
                    content.setRotation(-90);
                    break;
                default:
                    content.setRotation(0);
                    break;
            }
        }
    }

    public static class DialogBuilder {
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        private boolean showTitle = true;
        private boolean showMessage = true;
        private boolean messageCentered;
        private boolean bold;
        private boolean dismissOnClick = true;
        private boolean dimBackground = true;
        private boolean fullWidth;
        private String title;
        private String subtitle;
        private String message;
        private String description;
        private String[] buttonTexts;
        private int[] buttonColors;
        private boolean[] buttonBold;
        private DialogClickListener listener;
        private Activity activity;

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public DialogBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public DialogBuilder setTitleVisible(boolean visible) {
            return setShowTitle(visible);
        }

        public DialogBuilder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public DialogBuilder setMessageCentered(boolean centered) {
            this.messageCentered = centered;
            return this;
        }

        public DialogBuilder setCenteredMessage(boolean centered) {
            return setMessageCentered(centered);
        }

        /** Bold title. */
        public DialogBuilder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public DialogBuilder setButtonTexts(String[] texts) {
            this.buttonTexts = texts;
            return this;
        }

        public DialogBuilder setButtons(String[] texts) {
            return setButtonTexts(texts);
        }

        public DialogBuilder setButtonColors(int[] colors) {
            this.buttonColors = colors;
            return this;
        }

        /** Which buttons are drawn bold (the one that goes on). */
        public DialogBuilder setButtonBold(boolean[] bold) {
            this.buttonBold = bold;
            return this;
        }

        public DialogBuilder setButtonEnabled(boolean[] bold) {
            return setButtonBold(bold);
        }

        public DialogBuilder setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public DialogBuilder setShowCloseButton(boolean show) {
            return this;
        }

        public DialogBuilder setDimBackground(boolean dim) {
            this.dimBackground = dim;
            return this;
        }

        public DialogBuilder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public DialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ConfirmDialog build(Context context) {
            return new ConfirmDialog(context, this);
        }

        public ConfirmDialog show(Context context) {
            ConfirmDialog dialog = build(context);
            dialog.show();
            return dialog;
        }

        /** Needs setActivity first. */
        public ConfirmDialog show(OrientationListener.Direction direction) {
            ConfirmDialog dialog = build(activity);
            dialog.show(direction);
            return dialog;
        }
    }
}
