/*
 * Holds a list header row that carries an upload-failure banner. Tapping the banner's retry text
 * calls TaskFeedManager.clearAllTasks, hides the banner and shows a short toast through the
 * application instance. setRetryVisible lets callers show or hide the same banner from outside.
 */
package com.velreren.papaqi.userpage.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.utils.ToastUtils;

public class UploadStatusHeadViewHolder extends RecyclerView.ViewHolder {

    private final static String TAG = UploadStatusHeadViewHolder.class.getSimpleName();
    private LinearLayout retryLayout;
    private TextView retryText;

    public UploadStatusHeadViewHolder(View itemView) {
        super(itemView);
        init(itemView);
    }

    private void init(View v) {
        this.retryLayout = ((LinearLayout) v.findViewById(R.id.upload_failed_ll));
        this.retryText = ((TextView) v.findViewById(R.id.upload_failed_retry));
        this.retryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tasks are cleared before the banner is hidden and the toast is shown.
                TaskFeedManager.clearAllTasks();
                setRetryVisible(false);
                ToastUtils.showToastById(PPQApplication.getInstance(), R.string.ppq_user_page_pub_tip, Toast.LENGTH_SHORT);
            }
        });
    }

    public void setRetryVisible(boolean visible) {
        if (visible) {
            this.retryLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE so that the hidden banner takes no space in the
            // header.
            this.retryLayout.setVisibility(View.GONE);
        }
    }
}
