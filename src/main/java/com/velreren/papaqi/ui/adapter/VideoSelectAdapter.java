/*
 * Shows local videos as a grid of square tiles and, on a tap, checks the chosen video and copies
 * it on a background thread before leaving the page. The checks run in a fixed order: another
 * video being composed, free space, decodability and frame rate, duration, then resolution. Every
 * failed check shows a toast and calls resetItemState. The uploadType decides what happens after
 * the copy: "upload_material" opens ReactionCaptureActivity with the copied file, and any other
 * value first saves a draft FilmEntity and then opens the publish page. The shared flags
 * clickLocked and cancelled tie the tap handler to the copy callbacks: the lock is taken on the
 * first tap and released when the copy finishes, and cancel() stops only the navigation that
 * follows the copy.
 */
package com.velreren.papaqi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.capture.reaction.ReactionCaptureActivity;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.ui.StatEvent;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.IdUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.TimeUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.thread.ThreadUtils;

public class VideoSelectAdapter extends RecyclerView.Adapter {
    private static final String TAG = "VideoSelectAdapter";

    /**
     * setVideoList replaces this reference as a whole. In the code below, each StatEvent's tag is
     * used as the file path, startTime as the size in bytes and endTime as the duration in
     * milliseconds.
     */
    private List<StatEvent> videoList = new ArrayList<>();
    private Context context;
    private volatile boolean clickLocked = false;//点击锁，防止拷贝耗时较多的过程中，重复点击的问题
    /**
     * cancel() sets this flag and each copy callback's onFinished reads it, so volatile keeps the
     * two sides in step.
     */
    private volatile boolean cancelled = false;//为 true 时，拷贝完成后不再跳转页面

    /**
     * Computed once in the constructor and applied to every inflated item, so the tiles never
     * resize on rotation or on a list change.
     */
    public int itemWidth;
    public int itemHeight;

    private String uploadType;

    public VideoSelectAdapter(Context context, String uploadType) {
        this.context = context;
        this.uploadType = uploadType;

        int itemGapPx = LayoutUtils.dpToPxTyped(context, 30.0F);
        int screenWidthPx = LayoutUtils.getScreenWidth();

        // Integer division truncates. For example, if the 30dp gap comes back as 90px on a
        // 1080px-wide screen, each tile is (1080 - 90) / 3 = 330px wide and, since the height
        // equals the width, also 330px high.
        itemWidth = ((screenWidthPx - itemGapPx) / 3);
        itemHeight = (int) (1.0F * itemWidth);
    }

    /**
     * Keeps the caller's list rather than a copy and redraws every item, so later changes the
     * caller makes to that list show up on the next bind.
     */
    public void setVideoList(List<StatEvent> videoList) {
        this.videoList = videoList;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);

        // Inflating with the parent but attachToRoot false gives the view
        // RecyclerView.LayoutParams, which this cast relies on.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.height = itemHeight;
        params.width = itemWidth;
        itemView.setLayoutParams(params);

        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final StatEvent stat = videoList.get(position);

        viewHolder.thumbnail.setImageURI(Uri.parse("file://" + stat.tag));
        viewHolder.lengthText.setText(TimeUtils.formatDuration(stat.endTime));//毫秒数
        // A new listener is set on every bind, so a recycled holder always acts on the video now
        // bound to it.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap takes the lock and any later tap returns at once. Only
                // resetItemState releases it: on every failed check, and when a copy callback
                // finishes.
                if (!clickLocked) {
                    clickLocked = true;
                } else {
                    return;
                }
                // Cleared on each new attempt so that a cancel() from an earlier attempt does not
                // suppress this one.
                cancelled = false;
                final FilmEntity filmEntity = new FilmEntity();

                // 上报上传素材事件
                PingbackBuilder pingbackBuilder = PingbackV5Sender.getInstance().setBusiness("sta")
                        .setType("11").setContentType("upload_mat");

                // The lock is released right away here because no loading UI has been shown yet.
                if (VideoFeedPublishManager.isComposing()) {//有正在合成的视频，就不让操作了。
                    ToastUtils.showShortToastById(context, R.string.video_process);
                    clickLocked = false;
                } else {
                    // 检查可用空间大小
                    long limitationValue = stat.startTime / 1024 / 1024;

                    // limitationValue starts as the file size in whole megabytes, using two
                    // integer divisions. For example, a 200 MB video needs 500 MB free as
                    // material, or 350 MB otherwise.
                    if ("upload_material".equals(uploadType)) {
                        limitationValue += 300; //上传素材判断剩余空间为用户所选视频大小+300M
                    } else {
                        limitationValue += 150; //上传视频判断剩余空间为用户所选视频大小+150M
                    }
                    // The overlay and spinner are shown before the remaining checks, so each early
                    // return below has to call resetItemState to hide them and release the lock.
                    startLoadingAnimation(viewHolder.uploadStatusAnim, context.getResources().getColor(R.color.ppq_color_FFD924));

                    viewHolder.uploadProgressLayout.setVisibility(View.VISIBLE);
                    if (FileUtils.getAvailableSpaceMb() < limitationValue) {
                        ToastUtils.showShortToastById(context, R.string.ppq_upload_material_size_small);

                        resetItemState(viewHolder);

                        // content error reason
                        pingbackBuilder.setResult("0");
                        // 1 表示达到存储条件限制
                        pingbackBuilder.setFailCause("1");
                        return;
                    }

                    // prepareVideoThumbnail writes the first frame to this path and also rejects
                    // videos it cannot decode or whose frame rate is too high. The material flow
                    // later hands this path on as the thumbnail.
                    final String thumbPath = FileUtils.newImagePath();
                    boolean bValidMedia = prepareVideoThumbnail(thumbPath, stat.tag);
                    if (!bValidMedia) {
                        ToastUtils.showShortToastById(context, R.string.upload_material_video_decode_fail);
                        resetItemState(viewHolder);

                        // content error reason
                        pingbackBuilder.setResult("0");
                        // 2 表示视频解码失败，如 flv 文件
                        pingbackBuilder.setFailCause("2");
                        return;
                    }

                    long durationMs = stat.endTime;
                    // Truncates to whole seconds, so 4999 ms becomes 4 and fails the five-second
                    // check below.
                    long durationSecond = durationMs / 1000;

                    // Duration in fractional minutes as a string, e.g. 90 s gives "1.5".
                    pingbackBuilder.setMins(durationSecond / 60f + "");

                    if (durationSecond < 5) {
                        ToastUtils.showShortToastById(context, R.string.upload_material_duration_short);
                        resetItemState(viewHolder);

                        // content error reason
                        pingbackBuilder.setResult("0");
                        // 3 表示视频少于 5 秒
                        pingbackBuilder.setFailCause("3");
                        return;
                    }

                    // The limits are 300 s for a video and 240 s for material. A duration exactly
                    // at the limit passes, because the test is strictly greater.
                    int allowMaxDuration = 300;

                    if ("upload_material".equals(uploadType)) {
                        allowMaxDuration = 240;
                    }
                    if (durationSecond > allowMaxDuration)  {
                        if ("upload_material".equals(uploadType))  {
                            ToastUtils.showShortToastById(context, R.string.upload_material_duration_long);
                        } else {
                            ToastUtils.showShortToastById(context, R.string.upload_video_duration_long);
                        }
                        resetItemState(viewHolder);

                        // content error reason
                        pingbackBuilder.setResult("0");
                        // 3 表示视频超时
                        pingbackBuilder.setFailCause("3");
                        return;
                    }

                    // As used here, index 0 is the width, 1 the height and 3 the rotation in
                    // degrees. A null result skips both the orientation choice and the resolution
                    // check.
                    int videoParams[] = CameraUtils.getVideoParameters(stat.tag);
                    if (videoParams != null) {
                        int videoWidth = videoParams[0];
                        int videoHeight = videoParams[1];
                        // 如果视频被旋转了，宽高要反过来
                        if (videoParams[3] == 90 || videoParams[3] == 270) {
                            // A 1920x1080 stream with 90° rotation is treated as 1080x1920, so it
                            // is taken as portrait and checked as such.
                            videoWidth = videoParams[1];
                            videoHeight = videoParams[0];
                        }

                        // Only a strictly wider frame counts as landscape; square videos fall
                        // through to PORTRAIT.
                        if (videoWidth > videoHeight) {
                            filmEntity.setGravityModel(FilmEntity.GravityModel.LANDSCAPE_LEFT);
                        } else {
                            filmEntity.setGravityModel(FilmEntity.GravityModel.PORTRAIT);
                        }
                        // Reports the size after rotation, e.g. "1080_1920".
                        pingbackBuilder.setResolution(videoWidth + "_" + videoHeight);

                        if (!isResolutionSupported(videoWidth, videoHeight)) {
                            ToastUtils.showShortToastById(context, R.string.upload_material_resoltion_not_support);
                            resetItemState(viewHolder);

                            // content error reason
                            pingbackBuilder.setResult("0");
                            // 4 表示视频分辨率不支持
                            pingbackBuilder.setFailCause("4");
                            return;
                        }
                    }

                    // The material flow reports the success pingback before the copy starts, so a
                    // later copy failure does not change this result.
                    if ("upload_material".equals(uploadType)) {
                        pingbackBuilder.setResult("1");
                        pingbackBuilder.report();

                        // getFileExtension returns the text after the last dot, without the dot,
                        // and it is appended directly to the prefix from newVideoPath.
                        String destMaterialFileExt = getFileExtension(stat.tag);
                        String destMaterialNamePrefix = FileUtils.newVideoPath();
                        final String destMaterialFullName = destMaterialNamePrefix + destMaterialFileExt;

                        // The thumbnail path goes in as sourcePath, the byte size as sizeMb and
                        // the duration in milliseconds as durationSeconds, each long cast to int.
                        final MaterialUploadCallback callback = new MaterialUploadCallback(thumbPath, destMaterialFullName, (int)stat.startTime, (int)stat.endTime, viewHolder);
                        // The copy runs off the UI thread, and its callback decides between
                        // resetting the item and navigating away.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.copyFile(stat.tag, destMaterialFullName, callback);
                            }
                        });
                    } else {
                        // The draft is saved before the copy because the destination path is
                        // derived from its film id.
                        filmEntity.setFilmId(IdUtils.generateId());
                        FileLogger.log("VideoSelectAdapter", " new filmEntity , filmId = ", filmEntity.getFilmId());
                        filmEntity.setUid(LoginManager.getUid());
                        filmEntity.setStatus(FilmEntity.FilmStatus.DRAFT);
                        filmEntity.setSubmittedTime(System.currentTimeMillis() + "");
                        filmEntity.setFilmType(FilmEntity.FilmType.LOCAL_VIDEO);
                        EditorEngines.DraftDao.saveFilm(filmEntity, false);

                        final String dest = VideoSectionManager.createVideoPath(filmEntity.getFilmId());

                        // The same FilmEntity instance is later given a cover path and saved again
                        // by the callback.
                        final FilmSubmitCallback callback = new FilmSubmitCallback(viewHolder, filmEntity, dest);
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.copyFile(stat.tag, dest, callback);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only stops the navigation after the copy. The copy itself keeps running, and the item is
     * still reset when it finishes.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Makes the view visible, applies one colour filter to every layer through the "**" key path,
     * here taken from R.color.loading_yellow, then plays the animation on a loop.
     */
    private void startLoadingAnimation(LottieAnimationView videoLoadingAnimationView, int color) {
        videoLoadingAnimationView.setVisibility(View.VISIBLE);
        videoLoadingAnimationView.addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), LottieProperty.COLOR_FILTER,
                new com.airbnb.lottie.value.LottieValueCallback<android.graphics.ColorFilter>(new com.airbnb.lottie.SimpleColorFilter(context.getResources().getColor(R.color.loading_yellow))));
        videoLoadingAnimationView.playAnimation();
        videoLoadingAnimationView.loop(true);
    }

    /**
     * Examples: "/v/a.mp4" gives "mp4". "/v/a." and "/v/a" have no usable extension and come back
     * unchanged, and null or "" is returned as passed.
     */
    public static String getFileExtension(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            int i = filePath.lastIndexOf('.');

            if (i >-1 && i < (filePath.length() - 1)) {
                return filePath.substring(i + 1);
            }
        }
        return filePath;
    }

    /**
     * Touches views, so it must run on the UI thread; the copy callbacks post it to the item for
     * that reason. Stopping the loop and cancelling the animation ends the spinner that
     * startLoadingAnimation set looping.
     */
    private void resetItemState(VideoViewHolder viewHolder) {
        clickLocked = false;
        viewHolder.uploadProgressLayout.setVisibility(View.GONE);
        viewHolder.uploadStatusAnim.setVisibility(View.GONE);
        viewHolder.uploadStatusAnim.cancelAnimation();
        viewHolder.uploadStatusAnim.loop(false);
    }

    /**
     * Opens the video three times: to write a first-frame JPEG, to read the declared frame rate,
     * and to count samples against the duration. Any failure in these returns false, except that
     * an unreadable declared rate is treated as 0.
     */
    private boolean prepareVideoThumbnail(String thumbPath, String videoPath) {
        if (null == thumbPath) {
            return false;
        }
        AppLogger.logDebug("", "prepareVideoThumbnail begin");

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        FileOutputStream fos = null;
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // Asks for the nearest sync frame at time 0. A null bitmap means the file cannot be
            // decoded, and it is rejected.
            Bitmap bmp = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (null != bmp) {
                fos = new FileOutputStream(thumbPath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return false;
        } finally {
            // Runs on every exit from the try, including the early false returns, so the stream is
            // closed and the retriever released each time.
            AppLogger.logDebug(TAG, "prepareVideoThumbnail done");

            try {
                if (null != fos) {
                    fos.close();
                }
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }

        // A file with no track whose MIME type starts with "video/" is rejected. The return inside
        // the try still runs the finally block and releases the extractor.
        MediaExtractor mediaExtractor = new MediaExtractor();
        int nFrameRate = 0;
        try {
            mediaExtractor.setDataSource(videoPath);
            int nVideoTrackIndex = findTrackIndex(mediaExtractor, "video/");
            if (nVideoTrackIndex >= 0) {
                mediaExtractor.selectTrack(nVideoTrackIndex);
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(nVideoTrackIndex);
                // getInteger throws when the format has no frame-rate key, and the catch below
                // turns that into 0.
                nFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            } else {
                return false;
            }
        } catch (Exception e) {
            // 读取帧率失败时按 0 处理，继续后面的检查
            nFrameRate = 0;
        } finally {
            try {
                mediaExtractor.release();
            } catch (Exception e) {
            }
        }

        // A declared rate of 0, meaning unknown or unreadable, passes here and is left to the
        // counted check below.
        if (nFrameRate != 0 && nFrameRate > 65) {
            // 帧率大于65的直接扔掉
            return false;
        }

        // Fresh instances, because the first ones were released above.
        mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaExtractor = new MediaExtractor();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseInt throw, and the catch returns false.
            float durationSecond = Integer.parseInt(duration) / 1000f;

            mediaExtractor.setDataSource(videoPath);
            int nVideoTrackIndex = findTrackIndex(mediaExtractor, "video/");
            if (nVideoTrackIndex >= 0) {
                mediaExtractor.selectTrack(nVideoTrackIndex);
            } else {
                return false;
            }

            int nFrameCount = 0;
            // getSampleTime returns -1 once no samples are left, so this counts every sample of
            // the selected video track.
            while (mediaExtractor.getSampleTime() >= 0) {
                nFrameCount++;
                mediaExtractor.advance();
            }

            // Average rate is samples per second. For example, 600 samples over 10 s is 60 and
            // passes, while 650 over 10 s is exactly 65 and is rejected here, though the
            // declared-rate check above lets 65 through.
            if (nFrameCount / durationSecond >= 65) {
                // 帧率大于65的直接扔掉
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                mediaMetadataRetriever.release();
                mediaExtractor.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, or -1 when none
     * does.
     */
    private int findTrackIndex(MediaExtractor mediaExtractor, String mimePrefix) {
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes sizes already swapped for rotation. It accepts only exact 4:3, 16:9 or square frames
     * at listed sizes, plus 480x848 in either orientation.
     */
    private boolean isResolutionSupported(int width, int height) {
        if (width == 0 || height == 0) {
            return false;
        }

        boolean supported = false;
        // Cross-multiplying keeps the test exact in integers. For example, 1280x720 fails 4:3
        // (3840 vs 2880) but matches 16:9 below (9*1280 = 16*720 = 11520).
        if (3 * width == 4 * height || 4 * width == 3 * height) {
            // Despite its name, minPixel holds the longer side, so 640x480 and 480x640 both give
            // 640.
            int minPixel = (width > height) ? width : height;
            if (minPixel == 480
                    || minPixel == 640
                    || minPixel == 720
                    || minPixel == 960
                    || minPixel == 1280
                    || minPixel == 1440) {

                supported = true;
            }
        } else if (9 * width == 16 * height || 16 * width == 9 * height) {
            int minPixel = (width > height) ? width : height;
            if (minPixel == 640
                    || minPixel == 848
                    || minPixel == 960
                    || minPixel == 1280
                    || minPixel == 1920) {

                supported = true;
            }
        } else if (width == height) {
            // Square frames are matched on their side length alone.
            if (width == 360
                    || width == 480
                    || width == 540
                    || width == 720
                    || width == 960
                    || width == 1080) {

                supported = true;
            }
        }

        // 480x848 is not exactly 16:9 (16*480 = 7680 but 9*848 = 7632), so it is accepted through
        // this separate rule.
        if ((width == 480 && height == 848) || (width == 848 && height == 480)) {
            supported = true;
        }
        return supported;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Caches the item's views once, so onBindViewHolder and the callbacks skip repeated
     * findViewById calls.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;
        TextView lengthText;
        ImageView thumbnailCover;
        View uploadProgressLayout;
        LottieAnimationView uploadStatusAnim;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.video_thubnail);
            lengthText = (TextView) itemView.findViewById(R.id.video_length);
            thumbnailCover = (ImageView) itemView.findViewById(R.id.video_thubnail_cover);
            uploadProgressLayout = itemView.findViewById(R.id.rl_upload_progress);
            uploadStatusAnim = (LottieAnimationView) itemView.findViewById(R.id.upload_status_anim);
        }
    }

    /**
     * Handles the end of a video copy into a draft film: resets the item, then, when the copy
     * succeeded and was not cancelled, adds the copied file as a section, saves the draft with
     * that section's thumbnail as its cover, opens the publish page and finishes the activity.
     */
    private class FilmSubmitCallback implements FileUtils.CopyProgressListener {
        VideoViewHolder holder;
        FilmEntity film;
        String filmPath;

        public FilmSubmitCallback(VideoViewHolder holder, FilmEntity filmEntity, String filmPath) {
            this.holder = holder;
            this.film = filmEntity;
            this.filmPath = filmPath;
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFinished(boolean result) {
            // Posting to the item view puts the reset on the UI thread whichever thread reports
            // the finish, and it runs for both outcomes.
            holder.uploadProgressLayout.post(new Runnable() {
                @Override
                public void run() {
                    resetItemState(holder);
                }
            });

            if (result && !cancelled) {
                // 创建视频片段
                VideoSection section = VideoSectionManager.createVideoSection(
                        film.getFilmId(), filmPath, 0L, 0, 0,
                        true, true, false);
                // 设置片段缩略图为封面
                film.setFilmCoverPath(section.getThumbnailPath());
                // Saved a second time so the cover path set just above is stored with the draft.
                EditorEngines.DraftDao.saveFilm(film, false);

                PageNavigator.openVideoFeedPublishWithSource(context, film.getFilmId(),
                        "film_local");

                // Finishing applies only when the adapter was built with an Activity as its
                // context.
                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        }
    }

    /**
     * Carries what the reaction capture page needs. As built in onClick, sourcePath holds the
     * thumbnail path, sizeMb the byte size and durationSeconds the duration in milliseconds.
     */
    private class MaterialUploadCallback implements FileUtils.CopyProgressListener {
        String sourcePath;
        String targetPath;
        int durationSeconds;
        int sizeMb;
        VideoViewHolder holder;

        public MaterialUploadCallback(String sourcePath, String targetPath, int sizeMb, int durationSeconds, VideoViewHolder holder) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.sizeMb = sizeMb;
            this.durationSeconds = durationSeconds;
            this.holder = holder;
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onFinished(boolean result) {
            // Same UI-thread reset as in FilmSubmitCallback, run on both success and failure.
            holder.uploadProgressLayout.post(new Runnable() {
                @Override
                public void run() {
                    resetItemState(holder);
                }
            });

            // Only a successful, uncancelled copy opens the page. In the createBasic call below,
            // durationSeconds / 1000 turns milliseconds into whole seconds, e.g. 95400 becomes 95.
            if (result && !cancelled) {
                // 打开反应拍摄页
                ReactionMaterialEntity reactionMaterialEntity =
                        ReactionMaterialEntity.createBasic(-9L,
                                sourcePath,
                                targetPath,
                                sizeMb,
                                durationSeconds / 1000,
                                1);
                // The entity travels as a Parcelable under "reactionMaterialEntityKey", so
                // ReactionCaptureActivity must read it with that same key.
                Intent intent = new Intent(context, ReactionCaptureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("reactionMaterialEntityKey", reactionMaterialEntity);
                intent.putExtras(bundle);
                context.startActivity(intent);

                if (context instanceof Activity) {
                    ((Activity)context).finish();
                }

            }
        }
    }
}
