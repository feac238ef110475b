/*
 * Draws a divider under every visible row and gives the row at layout position 1 a header band
 * holding a caption string, with a divider at that row's top. getItemOffsets reserves the band and
 * onDraw paints into it, so both must use the same position and headerHeight.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import org.velreren.android.video.ui.account.R;

public class CustomItemDecoration extends RecyclerView.ItemDecoration{
    private Paint paint;
    private Context context;
    private Rect textBounds;
    private Drawable divider;

    private static int TEXT_COLOR = Color.parseColor("#999999");
    private int headerHeight;
    private float textX;

    public CustomItemDecoration(Context context, int resId) {
        this.context = context;
        paint = new Paint();
        textBounds = new Rect();
        divider = context.getResources().getDrawable(resId);
        // The caption sits at the list's left margin in a 20dp band plus its 14dp text, as the
        // section headers of SuspensionDecoration do.
        textX = context.getResources().getDimension(R.dimen.psdk_area_selected_margin_left);
        // Converts dp to pixels: at density 3 the 14 dp text is 42 px, and the band is 60 + 42 =
        // 102 px tall.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context
            .getResources().getDisplayMetrics());
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context
            .getResources().getDisplayMetrics()) + textSize;
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        float left = parent.getPaddingLeft();
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0, count = parent.getChildCount(); i < count; i ++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds((int)left, top, (int)right, bottom);
            divider.draw(c);
            int pos = params.getViewLayoutPosition();
            if (pos == 1) {
                // Position 1 also gets a divider starting at the top of its margin box, just below
                // the header band.
                top = child.getTop() - params.topMargin;
                bottom = top + divider.getIntrinsicHeight();
                divider.setBounds((int)left, top, (int)right, bottom);
                divider.draw(c);

                paint.setColor(TEXT_COLOR);
                String text = context.getResources().getString(R.string.psdk_phone_register_common_region);
                paint.getTextBounds(text, 0, text.length(), textBounds);
                // drawText takes a baseline. With a 102 px band and 30 px text bounds, the
                // baseline lands 51 - 15 = 36 px above the row.
                top = child.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2);
                //这里让文本处于Decoration的中间
                c.drawText(text, textX, top, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Uses layout positions, and every row other than position 1 keeps the offsets from the
        // super call.
        int pos = params.getViewLayoutPosition();
        //如果是1的话，就为其设置Offset
        if (pos == 1) {
            outRect.set(0, headerHeight, 0, 0);
        }
    }
}
