/*
 * Shows a download banner in three looks (progress, saved, failed), switched by showDownloading,
 * showSuccess and showFailed, each of which records the state and rearranges the text, icon, close
 * button and background. The stored state drives everything else. A delayed handler message hides
 * the view after success only if it is still in SUCCESS. A tap on the banner retries through
 * FeedDownloadManager only after a failure. hide() leaves a failure showing. The close button
 * hides the view and asks FeedDownloadManager to clear its saved feed.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.share.FeedDownloadManager;
import com.velreren.papaqi.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public class VideoDownloadStatusView extends RelativeLayout{

    private TextView progressText;
    private ImageView closeButton;
    private ImageView operateIcon;
    private RelativeLayout statusLayout;

    private static final String[] REQUIRED_PERMISSIONS = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Starts as UNKNOWN; only the show methods change it, and the handler, the banner click and
     * hide() all branch on it.
     */
    private DownloadState state = DownloadState.UNKNOWN;

    public VideoDownloadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoDownloadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoDownloadStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(final Context context){
        // Built with no Looper argument, so messages run on the thread that constructs the view,
        // normally the UI thread; it is assigned here before any show method can post to it.
        handler = new Handler(){
            final WeakReference<VideoDownloadStatusView> viewRef = new WeakReference<>(VideoDownloadStatusView.this);
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Checked when the message arrives, not when it is sent: if showDownloading or
                // showFailed ran during the two-second delay, the view stays up.
                if(state == DownloadState.SUCCESS && viewRef.get() != null) {
                    viewRef.get().setVisibility(GONE);
                }
            }
        };

        View layout = LayoutInflater.from(context).inflate(R.layout.download_progress_hint, this);
        progressText = (TextView)layout.findViewById(R.id.download_progress);
        closeButton = (ImageView)layout.findViewById(R.id.download_close);
        operateIcon = (ImageView)layout.findViewById(R.id.video_operate);
        statusLayout = (RelativeLayout)layout.findViewById(R.id.download_status);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
                FeedDownloadManager.getInstance().clearSavedFeed();
            }
        });
        statusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless the last shown state was a failure, and a new download
                // starts only if restoreSavedFeed returns true.
                if (state == DownloadState.FAILED) {
                    if (!FeedDownloadManager.getInstance().restoreSavedFeed()) {
                        return;
                    }

                    FeedDownloadManager.getInstance().startDownload();
                }
            }
        });
    }

    public void showSuccess() {
        state = DownloadState.SUCCESS;
        closeButton.setVisibility(GONE);
        progressText.setText(getContext().getString(R.string.ppq_share_save_to_local));
        operateIcon.setImageResource(R.drawable.video_ic_success);
        operateIcon.setVisibility(VISIBLE);
        // Success and failure put the text left of the icon with a 4dp gap; removing
        // ALIGN_PARENT_RIGHT drops the rule showDownloading adds, and re-setting the params
        // applies the change.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressText.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dpToPx(getContext(), 4);
        layoutParams.addRule(RelativeLayout.LEFT_OF, operateIcon.getId());
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressText.setLayoutParams(layoutParams);
        statusLayout.setBackgroundResource(R.drawable.video_bg_gray);
        // Fires after 2000 ms to hide the view if the state is still SUCCESS; the handler ignores
        // the what value 1.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    public void showDownloading(int progress) {
        state = DownloadState.DOWNLOADING;
        closeButton.setVisibility(GONE);
        // The integer progress fills the placeholder in the localized format string, e.g. 42 for a
        // pattern like "%d%%".
        progressText.setText(String.format(getResources().getString(R.string.video_download_progress), progress));
        statusLayout.setBackgroundResource(R.drawable.video_bg_gray);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressText.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dpToPx(getContext(), 8);
        // With the icon hidden, the text is pinned to the right edge with an 8dp margin, and the
        // LEFT_OF rule from success or failure is removed.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.LEFT_OF);
        progressText.setLayoutParams(layoutParams);
        operateIcon.setVisibility(GONE);
    }

    public void showFailed() {
        state = DownloadState.FAILED;
        // Only the failed look shows the close button, since hide() will not remove a failure and
        // the user needs a way to dismiss it.
        closeButton.setVisibility(VISIBLE);
        progressText.setText(getContext().getString(R.string.video_download_failed));
        operateIcon.setVisibility(VISIBLE);
        operateIcon.setImageResource(R.drawable.video_ic_refresh);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressText.getLayoutParams();
        layoutParams.rightMargin = ScreenUtils.dpToPx(getContext(), 4);
        layoutParams.addRule(RelativeLayout.LEFT_OF, operateIcon.getId());
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressText.setLayoutParams(layoutParams);
        statusLayout.setBackgroundResource(R.drawable.video_bg_red);
    }

    Handler handler;

    public void hide() {
        // A failure stays visible so the user can tap to retry or close it; every other state,
        // UNKNOWN included, hides the view.
        if (state != DownloadState.FAILED) {
            setVisibility(GONE);
        }
    }

    private enum DownloadState{
        UNKNOWN,DOWNLOADING,SUCCESS,FAILED
    }
}
