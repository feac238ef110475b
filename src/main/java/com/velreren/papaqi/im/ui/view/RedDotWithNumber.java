package com.velreren.papaqi.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;

/**
 * Small badge showing a count: hidden below 1, a round dot for 1 to 9, and a stretched pill with
 * side padding for 10 and up.
 */
public class RedDotWithNumber extends RelativeLayout {

    private final static String TAG = RedDotWithNumber.class.getSimpleName();
    private RelativeLayout containerLayout;
    private TextView numberView;

    private Context context;


    private int number;

    /**
     * Calls the one-argument super constructor, so the XML attributes reach only the
     * styled-attribute read below, not the RelativeLayout itself.
     */
    public RedDotWithNumber(Context context, AttributeSet attrs) {
        super(context);
        if (getId() == NO_ID) {
            setId(R.id.red_dot_container);
        }
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RedDotWithNumber, 0, 0);
        // Reads the first styleable attribute as the starting count, default 0, which leaves the
        // badge hidden.
        number = ta.getInteger(0, 0);
        // initView() runs before recycle() but reads only the copied int field, not the
        // TypedArray.
        initView();
        ta.recycle();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.red_dot_with_number_layout, this);
        containerLayout = (RelativeLayout) findViewById(R.id.red_dot_rl);
        numberView = (TextView) findViewById(R.id.red_dot_number_tv);
        setNumber(number);
    }

    public void setNumber(int number) {
        // Zero and negative counts both hide the whole view.
        if (number < 1){
            setVisibility(GONE);
        }
        else if(number < 10){
            setVisibility(VISIBLE);
            numberView.setText(String.valueOf(number));
            RelativeLayout.LayoutParams params = (LayoutParams) containerLayout.getLayoutParams();
            // Width is set equal to the height from the layout, so a single digit sits in a
            // circle.
            params.width = params.height;
            containerLayout.setLayoutParams(params);
            containerLayout.setPadding(0, 0, 0, 0);
            containerLayout.setBackground(getResources().getDrawable(R.drawable.red_dot_big));
        }
        else{
            setVisibility(VISIBLE);
            // Only counts 10 to 99 are shown exactly; 100 to 999 show "99+" and 1000 and above
            // show "999+".
            if(number < 100){
                numberView.setText(String.valueOf(number));
            }
            else if(number < 1000){
                numberView.setText("99+");
            }
            else {
                //又不是渣土车，只能显示3位
                numberView.setText("999+");
            }
            RelativeLayout.LayoutParams params = (LayoutParams) containerLayout.getLayoutParams();
            // Width wraps the text so the pill grows with the label, e.g. "99+" is wider than
            // "12".
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            containerLayout.setLayoutParams(params);
            containerLayout.setPadding((int)getResources().getDimension(R.dimen.miho_red_dot_number_padding), 0, (int)getResources().getDimension(R.dimen.miho_red_dot_number_padding), 0);
            containerLayout.setBackground(getResources().getDrawable(R.drawable.red_dot_long));
        }
        // The container's layout params were changed in place above, so a new layout pass is
        // requested.
        requestLayout();
    }
}
