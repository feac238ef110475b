package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.velreren.android.video.ui.account.R;

/**
 * Second step of the profile editor: pick male or female and save it; a successful save ends the
 * editor. Gender codes are those of EditInfoUtils (1 male, 0 female).
 */
public class MultiEditInfoGenderUI extends MultiEditinfoFragment {
    private RadioButton femaleButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RadioGroup group = new RadioGroup(activity);
        RadioButton maleButton = new RadioButton(activity);
        maleButton.setText(EditInfoUtils.genderCodeToText("1"));
        femaleButton = new RadioButton(activity);
        femaleButton.setText(EditInfoUtils.genderCodeToText("0"));
        group.addView(maleButton);
        group.addView(femaleButton);
        final TextView saveView = new TextView(activity);
        saveView.setText(R.string.psdk_btn_OK);
        saveView.setEnabled(false);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                saveView.setEnabled(true);
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo("", femaleButton.isChecked() ? "0" : "1", "");
            }
        });
        root.addView(group);
        root.addView(saveView);
        return root;
    }

    @Override
    protected void onSaveSuccessNext() {
        activity.finish();
    }
}
