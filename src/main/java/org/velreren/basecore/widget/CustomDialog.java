/*
 * Builds and shows a dialog from one inflated layout that holds a title, a content area and up to
 * three buttons. Callers set text, listeners and flags on Builder, then call create(). create()
 * picks a theme, hides or restyles each part that has nothing to show, and wires each button to
 * its listener plus an optional dismiss. It shows the dialog before returning it. Button listeners
 * read the Builder's fields when clicked, so a Builder changed after create() still affects the
 * dialogs it already built.
 */
package org.velreren.basecore.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.widget.R;

/**
 * 自定义弹窗
 *
 */
public class CustomDialog extends Dialog {
    /**
     * theme is a style resource id handed straight to Dialog, and the Activity serves as the
     * dialog's context.
     */
    public CustomDialog(Activity context , int theme){
        super(context , theme);
    }

    public CustomDialog(Activity context, int theme, int gravity) {
        this(context, theme);
        applyGravity(gravity);
    }

    /**
     * Only a positive gravity is applied, so zero or the builder's default of -1 keeps the gravity
     * that comes from the theme.
     */
    private void applyGravity(int gravity) {
        if (gravity > 0) {
            Window wl = getWindow();
            wl.setGravity(gravity);
        }
    }

    /**
     * Holds settings in mutable fields and builds nothing until create(); each setter returns this
     * so calls can be chained.
     */
    public static class Builder {
        /**
         * Default text color for all three buttons. create() treats a color equal to it as unset
         * and leaves the layout's own button color in place.
         */
        private static final int GREEN_COLOR = Color.parseColor("#0abe06");

        private Activity activity;
        private String title;
        private String message;
        private String negativeText;
        private boolean boldPositive = false;
        private boolean boldNegative = false;
        private boolean boldNeutral = false;
        private int customWidth;
        private int customHeight;
        private float dimAmount = 0.5f;
        private String positiveText;
        private String neutralText;

        /**
         * -1 means unset: gravity keeps the theme's value, and topMargin keeps the default style
         * with no downward shift.
         */
        private int gravity = -1;
        private int topMargin = -1;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private boolean greenButton = false;
        private boolean clearMargins = false;
        /**
         * Read by every button listener at click time, not when the dialog is created.
         */
        private boolean dismissOnClick = true;
        private boolean cancelOnTouchOutside = false;
        private boolean notCancelable = false;
        private int positiveTextColor = GREEN_COLOR;
        private int negativeTextColor = GREEN_COLOR;
        private int neutralTextColor = GREEN_COLOR;
        /**
         * Replaced by a new inflation on each create() call.
         */
        private View rootView; // 主view
        private View customView; // 自定义View

        public Builder(Activity context) {
            this.activity = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBoldPositive(boolean boldPositive) {
            this.boldPositive = boldPositive;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * getText returns a CharSequence, so the cast to String holds only for string resources
         * without styling spans.
         */
        public Builder setPositiveButton(@StringRes int textId, OnClickListener listener) {
            this.positiveText = (String) activity.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog.Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog.Builder setNegativeButton(@StringRes int textId, OnClickListener listener) {
            this.negativeText = (String) activity.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog.Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Shows the dialog before returning, so the caller receives a dialog that is already
         * visible.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A positive topMargin switches to the second style and later moves the root view down
            // by that many pixels.
            int resId = this.topMargin <= 0 ? R.style.custom_dialog_style : R.style.age_select_dialog_style;
            final CustomDialog dialog = new CustomDialog(activity, resId, this.gravity);
            // Inflated with no parent, so the root has no layout params until setContentView
            // attaches it.
            rootView = inflater.inflate(R.layout.customdialog, null);
            dialog.getWindow().setDimAmount(dimAmount);
            TextView titleView = (TextView) rootView.findViewById(R.id.title);

            final Button confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);
            final Button cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
            final Button neutralButton = (Button) rootView.findViewById(R.id.neutral_btn);
            final LinearLayout ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
            final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
            // 设置标题
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.getPaint().setFakeBoldText(true);
            } else {
                titleView.setVisibility(View.GONE);
                // With no title and no fixed height, weight 1 lets the content area take the space
                // the title would have used.
                if (customHeight <= 0) {
                    params2.weight = 1;
                }
            }
            // A custom width goes to both the outer layout and the content area. The content also
            // gets customHeight, which stays 0 unless set, and its vertical margins are cleared.
            if (customWidth > 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                params.width = customWidth;
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                params3.width = customWidth;
                params3.height = customHeight;
                params3.bottomMargin = 0;
                params3.topMargin = 0;
            }
            // 设置是否加粗
            if (boldPositive) {
                confirmButton.getPaint().setFakeBoldText(true);
            }
            if (boldNegative) {
                cancelButton.getPaint().setFakeBoldText(true);
            }
            if (boldNeutral) {
                neutralButton.getPaint().setFakeBoldText(true);
            }
            // Only a color different from the default is applied, so the layout's color stays for
            // untouched buttons.
            if(positiveTextColor != GREEN_COLOR){
                confirmButton.setTextColor(positiveTextColor);
            }
            if(negativeTextColor != GREEN_COLOR){
                cancelButton.setTextColor(negativeTextColor);
            }
            if(neutralTextColor != GREEN_COLOR){
                neutralButton.setTextColor(neutralTextColor);
            }
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

            // The neutral button appears only when all three texts are set. With fewer texts the
            // button and its divider are hidden.
            if (neutralText != null && positiveText != null && negativeText != null) {
                neutralButton.setText(neutralText);
                if (neutralListener != null) {
                    neutralButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets the dialog and BUTTON_NEUTRAL so one
                                    // DialogInterface listener can tell the buttons apart. It runs
                                    // before any dismiss.
                                    CustomDialog.Builder.this.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // Without a listener the button still closes the dialog whenever
                    // dismissOnClick is true.
                    neutralButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                neutralButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.single_line).setVisibility(View.GONE);
            }

            if (positiveText != null) {
                confirmButton.setText(positiveText);
                if (positiveListener != null) {
                    confirmButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets BUTTON_POSITIVE and runs before the
                                    // optional dismiss.
                                    CustomDialog.Builder.this.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    confirmButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // With no positive text the cancel button stands alone, so the divider is hidden
                // and the cancel button takes the single-button background.
                confirmButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.second_line).setVisibility(View.GONE);
                cancelButton.setBackgroundResource(R.drawable.single_btn_select);
            }

            if (negativeText != null) { // 取消按钮
                cancelButton.setText(negativeText);
                if (negativeListener != null) {
                    cancelButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets BUTTON_NEGATIVE and runs before the
                                    // optional dismiss.
                                    CustomDialog.Builder.this.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    cancelButton
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    if (CustomDialog.Builder.this.dismissOnClick) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // With no negative text the confirm button stands alone. It gets either a green
                // fill with white text or the single-button background. If both texts are missing,
                // both buttons end up hidden.
                cancelButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.second_line).setVisibility(View.GONE);
                if (greenButton) {
                    confirmButton.setBackgroundResource(R.drawable.custom_dialog_middle_btn_green_select);
                    confirmButton.setTextColor(Color.WHITE);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.single_btn_select);
                }
            }
            TextView txtMessage = (TextView) rootView.findViewById(R.id.message);
            // The message takes priority over customView: when both are set, only the message text
            // is shown.
            if (!TextUtils.isEmpty(message)) {
                txtMessage.setText(message);
                // Posted so the check runs after the TextView has been laid out and getLineCount
                // reflects its real width. State 1 starts the size test.
                TextSizeFitter checker = new TextSizeFitter(txtMessage);
                checker.state = 1;
                txtMessage.post(checker);
            } else if (customView != null) {
                if (clearMargins) {
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                    params3.bottomMargin = 0;
                    params3.topMargin = 0;
                }
                // Clears the layout's default children so the custom view is the only thing in the
                // content area, sized to fill it.
                ll_content.removeAllViews();
                ll_content
                        .addView(customView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.FILL_PARENT,
                                        ViewGroup.LayoutParams.FILL_PARENT));
            } else {
                // With neither a message nor a custom view, the title takes the freed space and
                // its bottom margin matches its top margin.
                ll_content.setVisibility(View.GONE);
                params1.weight = 1;
                params1.bottomMargin = params1.topMargin;
            }
            if (notCancelable) {
                dialog.setCancelable(false);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            //信息和标题都不为空时调整内容区上边距
            adjustMessageMargin(title, message,ll_content);
            // show() comes before setContentView. The topMargin step below needs the FrameLayout
            // params that setContentView gives the root.
            dialog.show();
            dialog.setContentView(rootView);
            if(this.topMargin > 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                // In this style the confirm button also switches to a rectangular background.
                params.topMargin = topMargin;
                ((Button) rootView.findViewById(R.id.confirm_btn)).setBackgroundResource(R.drawable.custom_dialog_right_btn_select_rect);
            }

            return dialog;
        }

        /**
         * 调整message上下margin
         * @param title 弹窗标题
         * @param message 主内容
         * @param ll_content 内容区
         */
        private void adjustMessageMargin(String title, String message, LinearLayout ll_content) {
            // Does nothing unless both the message and the title are non-empty.
            if (TextUtils.isEmpty(message))
                return;
            if (TextUtils.isEmpty(title)){
                return;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_content
                    .getLayoutParams();
            // density is truncated before it is multiplied, so at density 2.75 the margin is 2 ×
            // 14 = 28 px.
            params.topMargin = (int) activity.getResources().getDisplayMetrics().density * 14;
            ll_content.setLayoutParams(params);
        }


        /**
         * Runs at most two passes, each posted to the TextView's queue so it reads the line count
         * after the previous change has been laid out.
         */
        private static class TextSizeFitter implements Runnable {

            TextView textView;
            // 0-初始状态, 1-进行字体测试, 2-进行多行测试
            int state = 0;

            TextSizeFitter(TextView view) {
                this.textView = view;
            }

            @Override
            public void run() {
                // One line at any pass ends the test with no change. Example: a message that wraps
                // to two lines first drops to 15dip. If it still wraps on the next pass, line
                // spacing rises to 1.2 times and state goes back to 0, so later runs change
                // nothing.
                int linesCount = textView.getLineCount();
                if (linesCount > 1) {
                    if (state == 1) {
                        //字体缩小后再尝试
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        state = 2;
                        // Reposted so the line count is read again once the smaller text has been
                        // measured.
                        textView.post(this);
                    } else if (state == 2) {
                        //字体缩小后仍有两行及以上，调整行间距
                        textView.setLineSpacing(0, 1.2f);
                        state = 0;
                    }
                }
            }

        }

    }

}
