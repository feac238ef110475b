/*
 * Title bar made of left, title and right text views inflated from a layout, with an optional
 * divider and background view. Each constructor collects settings from XML attributes, a style
 * value or defaults, and then calls initView. initView inflates the layout, finds the parts by id,
 * applies the background, title text, typeface and divider settings, and registers the left and
 * right texts in clickItems. onClick passes a tap to the ViewActionListener together with the
 * IntHolder stored for the tapped view's id.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.listener.ViewActionListener;
import com.velreren.papaqi.utils.LayoutUtils;

import java.util.HashMap;

/**
 * Title bar with left, title and right texts. Clicks on the left and right texts go to one
 * listener, tagged by an IntHolder.
 */
public class CommonTitleBar extends FrameLayout implements View.OnClickListener {

    /**
     * Any of these can be null when the inflated layout lacks the id, which is why most methods
     * check for null first.
     */
    protected TextView leftText;
    protected TextView titleText;
    protected TextView rightText;

    protected Context context;
    private CharSequence titleValue;
    private boolean boldTitle = true;
    /**
     * A value of 1 inflates the layout from getLayoutId(); 0 and any other value inflate the
     * default title bar layout.
     */
    protected int layoutMode;
    private boolean dividerVisible;
    protected int styleValue;
    private View divider;

    /**
     * -1 means unset. initView skips a value unless it is 0 or more; the background color is
     * applied only when titleBgColorSet is true.
     */
    private int dividerGravity = -1;
    private int titleBgColor = -1;
    private boolean titleBgColorSet;
    private int underlineColor = -1;
    private int underlineHeight = -1;
    /**
     * Maps a view id to the IntHolder that onClick hands to the listener; initView builds a new
     * map each time it runs.
     */
    protected HashMap<Integer, IntHolder> clickItems;
    private ViewActionListener itemClickListener;
    private View rootContainer;
    private View titleBarBackground;

    public CommonTitleBar(@NonNull Context context) {
        super(context);
        if (context != null) {
            this.context = context;
            // layoutMode 1 lets an overriding getLayoutId choose the layout.
            this.layoutMode = 1;
            initView();
        }
    }

    public CommonTitleBar(Context context, int styleValue) {
        super(context);
        if (context != null) {
            this.styleValue = styleValue;
            this.context = context;
            this.layoutMode = 1;
            initView();
        }
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;

        // Without attributes, initView is never called, so no layout is inflated and the part
        // getters return null. The two-argument constructor with null attrs ends up here as well.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
            // Attributes are read by position in the CommonTitleBar styleable. Defaults are a
            // visible bottom divider, an e6e6e6 underline color, a 0.5 dp underline height in
            // pixels, a white background and a bold title.
            layoutMode = typedArray.getInt(5, 0);
            dividerVisible = typedArray.getBoolean(6, true);
            dividerGravity = typedArray.getInt(1, Gravity.BOTTOM);
            underlineColor = typedArray.getColor(0, this.context.getResources().getColor(R.color.ppq_color_e6e6e6));
            underlineHeight = typedArray.getInt(2, LayoutUtils.dpToPxTyped(this.context, 0.5f));
            titleValue = typedArray.getString(3);
            titleBgColor = typedArray.getColor(4, this.context.getResources().getColor(android.R.color.white));
            // Set so that initView applies titleBgColor, which is white when the attribute is
            // absent.
            titleBgColorSet = true;
            boldTitle = typedArray.getBoolean(7, true);

            initView();
            typedArray.recycle();
        }
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle, int[] styleValues, int styleIndex) {
        super(context, attrs, defStyle);
        this.context = context;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, styleValues);
            // The style value is read from the caller's styleable array at styleIndex, defaulting
            // to 0. Only this value is taken from attrs; the other settings keep their field
            // defaults.
            styleValue = typedArray.getInt(styleIndex, 0);
            layoutMode = 1;
            initView();
            typedArray.recycle();

        }


    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initView() {
        switch (this.layoutMode) {
            case 0:
                LayoutInflater.from(this.context).inflate(R.layout.ppq_title_bar_default, this);
                break;
            case 1:
                LayoutInflater.from(this.context).inflate(this.getLayoutId(), this);
                break;
            default:
                LayoutInflater.from(this.context).inflate(R.layout.ppq_title_bar_default, this);
                break;
        }
        clickItems = new HashMap<>();
        rootContainer = findViewById(R.id.title_bar_container);
        leftText = (TextView) this.findViewById(R.id.title_bar_left);
        titleText = (TextView) this.findViewById(R.id.title_bar_title);
        rightText = (TextView) this.findViewById(R.id.title_bar_right);
        divider = findViewById(R.id.title_bar_divider_bottom);
        titleBarBackground = findViewById(R.id.title_bar_bg);
        // Opaque colors are negative ints, so a flag marks whether titleBgColor was read.
        if (titleBarBackground != null && titleBgColorSet) {
            setTitleBarBackgroundColor(titleBgColor);
        }
        if (leftText != null) {
            // The left text registers holder 1 and the right text holder 7; these are the objects
            // onClick passes to the listener.
            clickItems.put(new Integer(leftText.getId()), new IntHolder(1));
            leftText.setOnClickListener(this);
        }
        if (titleText != null) {
            if (!TextUtils.isEmpty(titleValue)) {
                titleText.setText(titleValue);
            }
            if (boldTitle) {
                setTitleTextStyle(Typeface.DEFAULT_BOLD);
            } else {
                setTitleTextStyle(Typeface.DEFAULT);
            }
        }
        if (rightText != null) {
            clickItems.put(new Integer(rightText.getId()), new IntHolder(7));
            rightText.setOnClickListener(this);
        }
        if (divider != null) {
            divider.setVisibility(dividerVisible ? VISIBLE : GONE);
            if (underlineColor >= 0) {
                divider.setBackgroundColor(titleBgColor);
            }
            // A negative value such as the default -1 keeps the height set in the layout.
            if (underlineHeight >= 0) {
                divider.getLayoutParams().height = underlineHeight;
            }
            // Gravity TOP pins the divider to the parent's top, and any other non-negative value
            // pins it to the bottom. The cast requires the divider to sit inside a RelativeLayout.
            if (dividerGravity >= 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                if (dividerGravity == Gravity.TOP) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                divider.requestLayout();
            }

        }
        // -1 is View.NO_ID, so a bar without an id takes title_bar_container as its own id.
        if (getId() == -1) {

            setId(R.id.title_bar_container);
        }
    }



    /**
     * Subclasses override this to supply their layout for layoutMode 1. Parts are found only when
     * the layout uses the same ids.
     */
    protected int getLayoutId() {

        return R.layout.ppq_title_bar_default;
    }

    public void setTransparent(boolean transparent) {
        // Opaque mode gives a white background, activated texts and a visible divider. Transparent
        // mode gives a transparent background, texts that are not activated and a hidden divider.
        // The activated state lets state-list colors or drawables in the layout switch along with
        // it.
        if (!transparent) {
            setTitleBarBackgroundColor(getContext().getResources().getColor(android.R.color.white));
            if (leftText != null) {
                leftText.setActivated(true);
            }
            if (titleText != null) {
                titleText.setActivated(true);
            }
            if (rightText != null) {
                rightText.setActivated(true);
            }

            if (divider != null) {
                divider.setVisibility(VISIBLE);
            }
        } else {
            setTitleBarBackgroundColor(getContext().getResources().getColor(R.color.ppq_transparent));

            if (leftText != null) {
                leftText.setActivated(false);
            }
            if (titleText != null) {
                titleText.setActivated(false);
            }
            if (rightText != null) {
                rightText.setActivated(false);
            }

            if (divider != null) {
                divider.setVisibility(GONE);
            }
        }
    }



    public void setItemClickListner(ViewActionListener clickListner) {
        this.itemClickListener = clickListner;
    }

    @Override
    public void onClick(View v) {
        if (this.itemClickListener != null) {
            // An id that is not in clickItems gives a null holder, and the listener is still
            // called with it.
            IntHolder clickItem = this.clickItems.get(new Integer(v.getId()));
            this.itemClickListener.onViewAction(v, clickItem);
        }
    }

    public void setLeftText(String leftMsg) {
        if (this.leftText != null) {
            this.leftText.setText(leftMsg);
        }
    }

    public TextView getLeftView() {
        return this.leftText;
    }

    public void setTitleText(String titleMsg) {
        if (this.titleText != null) {
            this.titleText.setText(titleMsg);
        }

    }

    public TextView getCenterView() {
        return titleText;
    }

    public void setRightText(String rightMsg) {
        if (this.rightText != null) {
            this.rightText.setText(rightMsg);
        }
    }

    public TextView getRightView() {
        return rightText;
    }

    public View getRoot() {
        return rootContainer;
    }

    public View getDivider() {
        return divider;
    }

    public View getTitleBarBackground() {
        return titleBarBackground;
    }

    public void setTitleBackgroundResource(int resid) {
        if (titleBarBackground != null) {
            titleBarBackground.setBackgroundResource(resid);
        }
    }

    public void setTitleBarBackgroundColor(@ColorInt int color) {
        if (titleBarBackground != null) {
            titleBarBackground.setBackgroundColor(color);
        }
    }


    public void setUnderlineHeight(int underlineHeight) {
        // Only stores the value. initView reads it, so a divider that has already been built does
        // not change unless initView runs again.
        this.underlineHeight = underlineHeight;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }


    public void setTitleTextStyle(Typeface typeface) {
        if (titleText != null) {
            titleText.setTypeface(typeface);
        }
    }

    public void setTitleTextColor(int colorID){
        if(titleText!=null){
            // Takes a color resource id, which is resolved through getResources().getColor.
            titleText.setTextColor(getResources().getColor(colorID));
        }
    }

    public void setRightMargins(int left, int top, int right, int bottom) {
        // Requires rightText to exist and its layout params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightText.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        rightText.setLayoutParams(layoutParams);



    }
}
