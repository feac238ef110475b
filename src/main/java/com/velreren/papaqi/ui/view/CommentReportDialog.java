/*
 * Lets the user report a comment by tapping one of five reason views. setComment must be called
 * before a reason is tapped, because onClick reads the comment to choose the reported id. Each tap
 * sends the matching reason code through CommentApi and closes the dialog straight away; the
 * network callback then shows a success, failure or network-problem toast through a context held
 * in a static field.
 */
package com.velreren.papaqi.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.utils.ToastUtils;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * comment report dialog
 */
public class CommentReportDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Static, so every constructor call overwrites it, and each pending callback shows its toast
     * through the context of the most recently built dialog.
     */
    private static Context context;
    /**
     * Needed by onClick; with isReply set, the quoted comment's id is reported instead of the
     * comment's own id.
     */
    private CommentEntity comment;
    private boolean isReply;

    private TextView reason1View;
    private TextView reason2View;
    private TextView reason3View;
    private TextView reason4View;
    private TextView reason5View;

    public CommentReportDialog(@NonNull Context context) {
        this(context, 0);
    }

    public CommentReportDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        CommentReportDialog.context = context;
    }

    public void setComment(CommentEntity comment, boolean isReply) {
        this.comment = comment;
        this.isReply = isReply;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    /**
     * All five reason views share this dialog as their listener, so every tap on them ends in
     * onClick.
     */
    private void initViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View reportView = layoutInflater.inflate(R.layout.comment_report_dialog, null);
        reason1View = (TextView) reportView.findViewById(R.id.comment_report_reason1);
        reason1View.setOnClickListener(this);
        reason2View = (TextView) reportView.findViewById(R.id.comment_report_reason2);
        reason2View.setOnClickListener(this);
        reason3View = (TextView) reportView.findViewById(R.id.comment_report_reason3);
        reason3View.setOnClickListener(this);
        reason4View = (TextView) reportView.findViewById(R.id.comment_report_reason4);
        reason4View.setOnClickListener(this);
        reason5View = (TextView) reportView.findViewById(R.id.comment_report_reason5);
        reason5View.setOnClickListener(this);

        super.setContentView(reportView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each view maps to a fixed code: reason1 to "0", reason2 to "1", reason3 to "2", reason4
        // to "3", reason5 to "5". Only these five views use this listener, so the empty default is
        // never sent from them.
        String reason = "";
        if (id == R.id.comment_report_reason1) {
            reason = "0";
        } else if (id == R.id.comment_report_reason2) {
            reason = "1";
        } else if (id == R.id.comment_report_reason3) {
            reason = "2";
        } else if (id == R.id.comment_report_reason4) {
            reason = "3";
        } else if (id == R.id.comment_report_reason5) {
            reason = "5";
        }
        // The third argument is passed as null. The response object is cast to ResponseEntity
        // without a check before its success flag is read.
        CommentApi.reportComment(isReply ? comment.getQuotedId() : comment.getCommentId(), reason, null, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleReportResult((ResponseEntity) response);
            }

            @Override
            public void onErrorResponse(NetworkFailure networkFailure) {
                ToastUtils.showToastById(context, R.string.ppq_comment_report_network_problem, Toast.LENGTH_SHORT);
            }

            // Chooses the toast from the server's success flag, so a request that arrives but is
            // rejected shows the failure message rather than the network one.
            public void handleReportResult(ResponseEntity responseEntity) {
                if (responseEntity.isSuccess()) {
                    ToastUtils.showToastById(context, R.string.ppq_comment_report_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToastById(context, R.string.ppq_comment_report_fail, Toast.LENGTH_SHORT);
                }
            }
        });
        // Dismisses as soon as the request is sent, without waiting for the result, which is why
        // the callbacks show toasts through the static context and not through this dialog.
        dismiss();
    }
}
