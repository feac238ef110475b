/*
 * Placeholder page that inflates an image, a message and a button into this RelativeLayout, then
 * styles them from the EmptyView XML attributes. Each attribute is applied only when present, so
 * unset ones keep what the inflated layout defines. The button is the exception: when attributes
 * are supplied it is hidden unless showBtn is true, while with no AttributeSet nothing is styled
 * at all. The getters expose the three child views so callers can change content or attach
 * listeners after construction.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.widget.R;

public class EmptyView extends RelativeLayout {
    private Button button;
    private TextView textView;
    private ImageView imageView;

    public EmptyView(final Context context) {
        super(context);
        initAttributes(context, null);
    }

    public EmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EmptyView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(final Context context, final AttributeSet attr) {
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below search this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.empty_view_page, this, true);
        imageView = (ImageView) findViewById(R.id.empty_image);
        textView = (TextView) findViewById(R.id.empty_text);
        button = (Button) findViewById(R.id.empty_btn);

        if (null != attr) {
            final TypedArray array = context.obtainStyledAttributes(attr, R.styleable.EmptyView);

            if (array.hasValue(R.styleable.EmptyView_imgSrc)) {
                final Drawable imgSrc = array.getDrawable(R.styleable.EmptyView_imgSrc);
                imageView.setImageDrawable(imgSrc);
            }

            if (array.hasValue(R.styleable.EmptyView_imgMarginTop)) {
                // The 280 fallback is only returned when no value is present, which hasValue has
                // already ruled out. getDimensionPixelSize converts dp or sp values to whole
                // pixels.
                final int margin = array.getDimensionPixelSize(R.styleable.EmptyView_imgMarginTop, 280);
                // The cast to RelativeLayout.LayoutParams requires the image's direct parent in
                // the inflated layout to be a RelativeLayout. A null result leaves the margin
                // unapplied.
                LayoutParams params = (LayoutParams) imageView.getLayoutParams();
                if (null != params) {
                    params.topMargin = margin;
                    imageView.setLayoutParams(params);
                }
            }

            if (array.hasValue(R.styleable.EmptyView_text)) {
                final CharSequence text = array.getText(R.styleable.EmptyView_text);
                textView.setText(text);
            }

            if (array.hasValue(R.styleable.EmptyView_textColor)) {
                final int textColor = array.getColor(R.styleable.EmptyView_textColor,
                        Color.parseColor("#8b8b8b"));
                textView.setTextColor(textColor);
            }

            // A missing showBtn counts as false, so the button is gone by default whenever
            // attributes are given.
            final boolean showBtn = array.hasValue(R.styleable.EmptyView_showBtn) ?
                    array.getBoolean(R.styleable.EmptyView_showBtn, false) : false;
            button.setVisibility(showBtn ? VISIBLE : GONE);

            if (array.hasValue(R.styleable.EmptyView_btnBackground)) {
                final Drawable drawable = array.getDrawable(R.styleable.EmptyView_btnBackground);
                // View.setBackground exists only from API 16, so older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(drawable);
                } else {
                    button.setBackgroundDrawable(drawable);
                }
            }

            if (array.hasValue(R.styleable.EmptyView_btnText)) {
                final CharSequence text = array.getText(R.styleable.EmptyView_btnText);
                button.setText(text);
            }

            if (array.hasValue(R.styleable.EmptyView_btnTextColor)) {
                final int textColor = array.getColor(R.styleable.EmptyView_btnTextColor,
                        Color.parseColor("#0FD651"));
                button.setTextColor(textColor);
            }

            // The TypedArray comes from a shared pool and must be recycled after the last read.
            array.recycle();
        }
    }

    private void setOnButtonClickListener(final View.OnClickListener listener) {
        if (button == null) {
            throw new IllegalStateException("empty button is not initial");
        }
        button.setOnClickListener(listener);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public Button getButton() {
        return button;
    }
}
