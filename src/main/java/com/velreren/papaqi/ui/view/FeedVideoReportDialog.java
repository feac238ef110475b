/*
 * Lets the user report one video by tapping one of six reason views. The video id is fixed in the
 * constructor, and onCreate inflates the layout and wires the views. A tap maps its view to a
 * reason number, closes the dialog and sends the report through FeedReportApi, whose callback
 * shows a success, failure or network-problem toast through the stored context. Cancel only closes
 * the dialog and sends nothing.
 */
package com.velreren.papaqi.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.FeedReportApi;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.utils.ToastUtils;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * 举报视频dialog
 */

public class FeedVideoReportDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Set once in the constructor and sent with every report from this dialog.
     */
    private long videoId;
    private TextView abuseView;
    private TextView obsceneView;
    private TextView businessView;
    private TextView politicalView;
    private TextView cheatView;
    private TextView otherView;
    private TextView cancelView;
    /**
     * Kept for the toasts, which can arrive after the dialog is dismissed.
     */
    private Context context;

    public FeedVideoReportDialog(Context context, long videoId) {
        super(context);
        this.context = context;
        this.videoId = videoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View reportView = layoutInflater.inflate(R.layout.ppq_feed_video_report_dialog, null);
        abuseView = (TextView) reportView.findViewById(R.id.feed_video_report_abuse);
        abuseView.setOnClickListener(this);
        obsceneView = (TextView) reportView.findViewById(R.id.feed_video_report_obscene_info);
        obsceneView.setOnClickListener(this);
        businessView = (TextView) reportView.findViewById(R.id.feed_video_report_business_info);
        businessView.setOnClickListener(this);
        politicalView = (TextView) reportView.findViewById(R.id.feed_video_report_political_info);
        politicalView.setOnClickListener(this);
        cheatView = (TextView) reportView.findViewById(R.id.feed_video_report_cheat);
        cheatView.setOnClickListener(this);
        otherView = (TextView) reportView.findViewById(R.id.feed_video_report_other);
        otherView.setOnClickListener(this);
        cancelView = (TextView) reportView.findViewById(R.id.feed_video_report_cancel);
        // Cancel gets its own listener that only dismisses, so tapping it never reaches onClick
        // and never sends a report.
        super.setContentView(reportView);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The six reason views map to 1 through 6 in layout order. Only those six views use this
        // listener, so the default branch and the reason 0 left in it are not reached from them.
        int reason = 0;
        switch (view.getId()) {
            case R.id.feed_video_report_abuse:
                reason = 1;
                // The dialog closes before the request goes out, so the result is shown only as a
                // toast.
                dismiss();
                break;
            case R.id.feed_video_report_obscene_info:
                reason = 2;
                dismiss();
                break;
            case R.id.feed_video_report_business_info:
                reason = 3;
                dismiss();
                break;
            case R.id.feed_video_report_political_info:
                reason = 4;
                dismiss();
                break;
            case R.id.feed_video_report_cheat:
                reason = 5;
                dismiss();
                break;
            case R.id.feed_video_report_other:
                reason = 6;
                dismiss();
                break;
            default:
                break;
        }
        // Sent once per tap after the switch; the callback casts the response to ResponseEntity
        // without a check.
        FeedReportApi.reportFeed(videoId, reason, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleReportResult((ResponseEntity) response);
            }

            @Override
            public void onErrorResponse(NetworkFailure networkFailure) {
                // A transport failure reuses the comment-report network-problem string.
                ToastUtils.showToastById(context, R.string.ppq_comment_report_network_problem, Toast.LENGTH_SHORT);
            }

            // The server's success flag chooses between the success and the failure string, both
            // shared with comment reports.
            public void handleReportResult(ResponseEntity responseEntity) {
                if (responseEntity.isSuccess()) {
                    ToastUtils.showToastById(context, R.string.ppq_comment_report_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToastById(context, R.string.ppq_comment_report_fail, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
