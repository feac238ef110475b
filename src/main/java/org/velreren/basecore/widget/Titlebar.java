/*
 * A title bar that inflates a fixed layout with a logo, a title, custom content slots and a row of
 * menu views. The views and the PopupMenu are built first; XML attributes are then applied, and
 * the menu attributes must be read before any tb_menu is inflated. inflateMenu loads items into
 * the PopupMenu's Menu and adds one icon or text view per item to the menu row, so child index i
 * matches menu item i. A click on a row view is mapped back by that index to the MenuItem and
 * passed to the menu item listener. The logo finishes the host Activity when homeAsUp applies.
 */
package org.velreren.basecore.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.widget.R;

/**
 * 包含了标题，按钮，菜单（按钮及option menu）等控件
 */
public class Titlebar extends RelativeLayout implements View.OnClickListener {

    /**
     * pouped menu container
     */
    protected PopupMenu popupMenu;
    /**
     * Fields shared with subclasses, all set in initAttrs before any attribute is applied.
     */
    protected TextView titleView;
    protected ImageView logoView;
    protected LinearLayout menuContainer;
    protected RelativeLayout titlebarLayout;

    private FrameLayout contentContainer;
    private FrameLayout rightContentContainer;

    private View dividerView;
    /**
     * Gets the MenuItem at the same index as the clicked row view.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    // menu attrs
    private int menuItemTextSize = -1;
    /**
     * Field initializers run after the superclass constructor, so dpToPx can already use
     * getContext here.
     */
    protected int menuItemTextColor = Color.parseColor("#cccccc");
    private int menuItemTextStyle = -1;
    private int menuSpace = dpToPx(6);
    // other attrs
    protected boolean logoSet = false;

    /**
     * With no attributes nothing below the view lookups runs, so the logo gets no finish handler
     * unless setHomeAsUp(true) is called.
     */
    public Titlebar(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        // Inflated with this view as the parent and attached, so the findViewById calls below
        // search its own children.
        LayoutInflater.from(context).inflate(R.layout.phone_title_bar, this, true);
        titlebarLayout = (RelativeLayout) findViewById(R.id.phone_title_bar);
        logoView = (ImageView) findViewById(R.id.phone_title_logo);
        titleView = (TextView) findViewById(R.id.phone_title_text);
        contentContainer = (FrameLayout) findViewById(R.id.phone_title_content_view);
        rightContentContainer = (FrameLayout) findViewById(R.id.phone_right_title_content_view);
        menuContainer = (LinearLayout) findViewById(R.id.phone_title_menu_container);
        dividerView = findViewById(R.id.phone_title_divider);
        // The PopupMenu serves as the Menu that holds the items; the row views mirror its items by
        // position.
        popupMenu = new PopupMenu(context, menuContainer);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
            if (a.hasValue(R.styleable.Titlebar_tb_logo)) {
                logoSet = true;
                Drawable drawable = a.getDrawable(R.styleable.Titlebar_tb_logo);
                logoView.setImageDrawable(drawable);
            }
            // homeAsUp defaults to true, so the logo finishes the Activity unless the attribute
            // sets it to false.
            boolean homeAsUp = a.hasValue(R.styleable.Titlebar_homeAsUp) ? a.getBoolean(R.styleable.Titlebar_homeAsUp, true) : true;
            setHomeAsUp(homeAsUp);

            boolean showTitle = a.hasValue(R.styleable.Titlebar_showTitle) ? a.getBoolean(R.styleable.Titlebar_showTitle, true) : true;
            titleView.setVisibility(showTitle ? VISIBLE : GONE);
            if (a.hasValue(R.styleable.Titlebar_tb_title)) {
                CharSequence title = a.getText(R.styleable.Titlebar_tb_title);
                titleView.setText(title);
            }
            if (a.hasValue(R.styleable.Titlebar_titleTextColor)) {
                int color = a.getColor(R.styleable.Titlebar_titleTextColor, Color.parseColor("#ffffff"));
                titleView.setTextColor(color);
            }
            if (a.hasValue(R.styleable.Titlebar_titleTextSize)) {
                // The default of 18 dp applies only if the value cannot be resolved, because the
                // attribute is known to be present.
                int size = a.getDimensionPixelSize(R.styleable.Titlebar_titleTextSize, dpToPx(18));
                // The pixel size is applied in px units.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (a.hasValue(R.styleable.Titlebar_dividerColor)) {
                int color = a.getColor(R.styleable.Titlebar_dividerColor, Color.parseColor("#e7e7e7"));
                dividerView.setBackgroundDrawable(new ColorDrawable(color));
            }
            if (a.hasValue(R.styleable.Titlebar_menuItemTextSize)) {
                // Read before tb_menu is inflated at the end of this block, so the text size,
                // color, style and spacing reach those menu views.
                menuItemTextSize = a.getDimensionPixelSize(R.styleable.Titlebar_menuItemTextSize, -1);
            }
            if (a.hasValue(R.styleable.Titlebar_menuItemTextColor)) {
                menuItemTextColor = a.getColor(R.styleable.Titlebar_menuItemTextColor, Color.parseColor("#cccccc"));
            }
            if (a.hasValue(R.styleable.Titlebar_menuItemTextStyle)) {
                menuItemTextStyle = a.getInt(R.styleable.Titlebar_menuItemTextStyle, -1);
            }
            if (a.hasValue(R.styleable.Titlebar_menuSpace)) {
                menuSpace = a.getDimensionPixelSize(R.styleable.Titlebar_menuSpace, dpToPx(6));
            }
            if (a.hasValue(R.styleable.Titlebar_tb_menu)) {
                int menuResId = a.getResourceId(R.styleable.Titlebar_tb_menu, 0);
                inflateMenu(menuResId);
            }
            // Recycled once, after all values are read, including the menu inflation that depends
            // on them.
            a.recycle();
        }
    }

    /**
     * 设置logo点击退出。此接口影响到{@link #setOnLogoClickListener(OnClickListener)}的的行为.<br/>
     * 默认是:获取包含此控件的Activity后将其finish
     *
     * @param finishActivity 为true时点击logo退出Activity
     */
    public void setHomeAsUp(boolean finishActivity) {
        // Passing false installs nothing and leaves any listener already on the logo in place.
        if (finishActivity) {
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    /**
     * Hides the logo and adds the view next to any content added before; earlier content is not
     * removed.
     */
    public void setContentView(View content) {
        logoView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.addView(content);
    }

    public void setRightContentView(View content) {
        rightContentContainer.setVisibility(View.VISIBLE);
        rightContentContainer.addView(content);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public void setLogo(Drawable drawable) {
        logoView.setImageDrawable(drawable);
    }

    /**
     * Replaces the finish handler installed by setHomeAsUp.
     */
    public void setOnLogoClickListener(OnClickListener listener) {
        logoView.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * Items are appended to the existing Menu, and only the new ones, from index start on, get row
     * views. That keeps child index i matched to menu item i across repeated calls.
     */
    public void inflateMenu(@MenuRes int menuRes) {
        final Menu menu = popupMenu.getMenu();
        final int start = menu.size();
        popupMenu.getMenuInflater().inflate(menuRes, menu);
        for (int i = start; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View menuContent;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 0;
            lp.topMargin = 0;
            lp.leftMargin = 0;
            // Items with an icon become 32 dp square images with 6 dp side margins. Items without
            // one become text views using the configured color, size and style.
            if (item.getIcon() != null) {
                menuContent = new ImageView(getContext());
                ImageView iv = (ImageView) menuContent;
                iv.setImageDrawable(item.getIcon());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                lp.width = lp.height = dpToPx(32);
                lp.rightMargin = dpToPx(6);
                lp.leftMargin = dpToPx(6);
                // The tag holds the item's position in the Menu.
                iv.setTag(i);
            } else {
                menuContent = new TextView(getContext());
                TextView tv = (TextView) menuContent;
                tv.setText(item.getTitle());
                tv.setTextColor(menuItemTextColor);
                // 15 dp is the default text size; a positive menuItemTextSize overrides it in
                // pixels.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // For example, a menuItemTextSize of 40 px replaces the 15 dp default, while the
                // initial value -1 keeps it.
                if (menuItemTextSize > 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuItemTextSize);
                }
                if (menuItemTextStyle >= 0) {
                    tv.setTypeface(tv.getTypeface(), menuItemTextStyle);
                }
                lp.rightMargin = dpToPx(12);
            }
            // The view gets the item's id, so it can be found by that id in the title bar.
            menuContent.setId(item.getItemId());
            menuContent.setOnClickListener(this);

            lp.weight = 1;
            menuContainer.addView(menuContent, lp);
            // Hidden items still get a GONE view, which keeps the row indices matched to the Menu.
            int vis = item.isVisible() ? View.VISIBLE : View.GONE;
            menuContent.setVisibility(vis);
        }
        updateMenuMargins();
    }

    /**
     * Walks the row from the right. The rightmost visible view gets 12 dp for text or 6 dp for an
     * icon, and the others get 12 dp for text or menuSpace for an icon. With the default menuSpace
     * of 6 dp, every icon gets 6 dp.
     */
    private void updateMenuMargins() {
        final int count = menuContainer.getChildCount();
        boolean isFirst = true;
        for (int i = count - 1; i >= 0; i -= 1) {
            View menuItem = menuContainer.getChildAt(i);
            if (menuItem.getVisibility() == VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuItem.getLayoutParams();
                if (isFirst) {
                    lp.rightMargin = menuItem instanceof TextView ? dpToPx(12) : dpToPx(6);
                    isFirst = false;
                } else {
                    lp.rightMargin = menuItem instanceof TextView ? dpToPx(12) : menuSpace;
                }
            }
        }
    }

    public void setTitleVisibility(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLogoVisibility(boolean visible) {
        if (logoView != null) {
            logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitlebarBackground(int bg) {
        titlebarLayout.setBackgroundColor(bg);
    }

    @Override
    public void onClick(View v) {
        final int count = menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View menuItem = menuContainer.getChildAt(i);
            // The index of the clicked view in the row is the index of its item in the Menu.
            if (menuItem == v) {
                final Menu menu = popupMenu.getMenu();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(menu.getItem(i));
                }
                break;
            }
        }
    }

    /**
     * Does nothing when the context is not an Activity, for example a wrapped context.
     */
    private void finishActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, a density of 2.75
     * and 6 dp give 16.5 + 0.5 = 17 px.
     */
    private int dpToPx(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }
}
