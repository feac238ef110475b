package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.velreren.android.video.ui.account.R;

/**
 * Popup to pick the gender: male and female choices, cancel and OK. The page listens to the
 * buttons itself and tells cancel and OK apart by their ids (tv_cancel, tv_sexy_ok).
 */
public class SexModifyPopup extends PopupWindow {
    public final RadioButton maleButton;
    public final RadioButton femaleButton;
    public final TextView cancelButton;
    public final TextView okButton;

    public SexModifyPopup(Activity activity) {
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        RadioGroup group = new RadioGroup(activity);
        maleButton = new RadioButton(activity);
        maleButton.setText("男");
        femaleButton = new RadioButton(activity);
        femaleButton.setText("女");
        group.addView(maleButton);
        group.addView(femaleButton);
        cancelButton = new TextView(activity);
        cancelButton.setId(R.id.tv_cancel);
        cancelButton.setText(R.string.psdk_btn_cancel);
        okButton = new TextView(activity);
        okButton.setId(R.id.tv_sexy_ok);
        okButton.setText(R.string.psdk_btn_OK);
        root.addView(group);
        root.addView(cancelButton);
        root.addView(okButton);
        setFocusable(true);
    }
}
