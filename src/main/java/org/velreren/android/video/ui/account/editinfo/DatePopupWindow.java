/*
 * Shows a full-screen popup holding a date picker and hands the chosen date to a
 * DatePickerDialog.OnDateSetListener. The constructor inflates the popup layout, builds the picker
 * with a Holo Light themed inflater, sets it to the given year, month and day, and places it in
 * the ll_picker container. Only the OK button calls the listener; cancel and a tap on the root
 * layout just dismiss the popup.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.view.CustomDatePicker;

public class DatePopupWindow extends PopupWindow {
    public DatePopupWindow(final Activity activity, final DatePickerDialog.OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_date_modify_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llPicker = (LinearLayout) getContentView().findViewById(R.id.ll_picker);
        TextView tvCancel = (TextView) getContentView().findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) getContentView().findViewById(R.id.tv_sexy_ok);
        Calendar.getInstance();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        // The picker layout is inflated through a clone of the inflater bound to the Holo Light
        // theme, so the picker takes that theme rather than the activity's.
        View pickerView = LayoutInflater.from(activity).cloneInContext(contextThemeWrapper).inflate(R.layout.psdk_fragment_date, null, false);
        final CustomDatePicker datePicker = (CustomDatePicker) pickerView.findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's inner fields from taking focus, so they
        // cannot receive keyboard input.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // month goes straight to DatePicker.updateDate, which counts months from 0.
        datePicker.updateDate(year, month, dayOfMonth);
        llPicker.addView(pickerView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePopupWindow.this.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the picker's current values, not the ones passed to the constructor,
                // then closes the popup.
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                DatePopupWindow.this.dismiss();
            }
        });
        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePopupWindow.this.dismiss();
            }
        });

    }
}
