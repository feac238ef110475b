/*
 * Holds one tile of a user's work grid: a cover image plus an overlay that shows a draft,
 * uploading, reviewing, publish-failed or published state. Each bind method sets the visibility of
 * the overlay views it uses and replaces the tile's click listener, because a recycled holder
 * would otherwise keep the previous item's overlay and click behaviour. The rotating upload
 * spinner is kept in pubAnimator and stopped by cancelPubAnim whenever another state is bound.
 * loadImage loads the cover through Fresco and tags the view with the URL it expects. On failure
 * it evicts the cache and tries once more after 300 ms, but only if the view still carries that
 * URL. Any Animatable the image produces is kept so setAnimating can start or stop it, and the
 * rounded corners are set once in the constructor.
 */
package com.velreren.papaqi.userpage.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.feedpublish.SimpleTaskEntity;
import com.velreren.papaqi.feedpublish.TaskFeedManager;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ToastUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

import java.lang.ref.WeakReference;

public class FeedViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = FeedViewHolder.class.getSimpleName();
    /**
     * Public so callers can reach the tile root. Its click listener is replaced on every bind.
     */
    public View workItemView;
    private TextView appreciateText;
    private SimpleDraweeView coverImage;
    private ImageView retryIcon;
    private ImageView pubAnimView;
    private TextView statusText;
    private LinearLayout statusLayout;
    private View maskView;
    private ImageView adminFlagView;
    /**
     * The passed-in context, used for colours, drawables, toasts and navigation.
     */
    private Context context;
    /**
     * Set from the final image Fresco delivers, and null for static images or before any image has
     * loaded; setAnimating does nothing while it is null.
     */
    private Animatable animatable;
    /**
     * Non-null only while the upload spinner started by bindUploading is running.
     */
    private ObjectAnimator pubAnimator;

    /**
     * Created only on the outline branch of the constructor; null on older API levels.
     */
    private ViewOutlineProvider outlineProvider;

    public FeedViewHolder(View itemView, Context context) {
        super(itemView);
        workItemView = itemView.findViewById(R.id.rl_user_page_work_item);
        appreciateText = (TextView) itemView.findViewById(R.id.ppq_material_appreciate_tv);
        coverImage = (SimpleDraweeView) itemView.findViewById(R.id.material_work_cover_item);
        retryIcon = (ImageView) itemView.findViewById(R.id.upload_retry_icon);
        statusLayout = (LinearLayout) itemView.findViewById(R.id.pub_status_ly);
        statusText = (TextView) itemView.findViewById(R.id.pub_status_text);
        pubAnimView = (ImageView) itemView.findViewById(R.id.pubing_anim);
        maskView = itemView.findViewById(R.id.mask_white);
        adminFlagView = (ImageView) itemView.findViewById(R.id.admin_flag);
        this.context = context;
        // A 5 dp corner radius converted to pixels, shared by both rounding branches.
        final int radius = LayoutUtils.dpToPxTyped(itemView.getContext(), 5);
        // Above API 21 the view is clipped to a rounded outline. Otherwise Fresco's RoundingParams
        // paints the corners in an overlay colour rather than clipping them, so the white corners
        // blend only on a white background.
        if (Build.VERSION.SDK_INT > 21) {
            outlineProvider = new ViewOutlineProvider() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle is rebuilt from the view's current size each time the outline
                    // is queried, so it follows layout changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            };
            coverImage.setOutlineProvider(outlineProvider);
            coverImage.setClipToOutline(true);
        } else {
            coverImage.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius)
                    .setOverlayColor(itemView.getResources().getColor(R.color.ppq_white)));
        }
    }

    /**
     * Draft tile: the local draft image is shown without autoplay, under a "draft box" status
     * strip. Tapping it reports a pingback and opens the draft box.
     */
    public void bindDraft(final String draftImagePath) {
        AppLogger.logDebug(TAG, "updateDraftView");
        loadImage(draftImagePath, false);
        maskView.setVisibility(View.GONE);
        appreciateText.setVisibility(View.GONE);
        retryIcon.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.ppq_draft_box);
        // Stops any spinner left over from an earlier uploading binding before the spinner view is
        // hidden.
        cancelPubAnim();
        statusText.setTextColor(context.getResources().getColor(R.color.pp_color_222222));
        pubAnimView.setVisibility(View.GONE);
        statusLayout.setBackground(context.getResources().getDrawable(R.drawable.ppq_userpage_pub_bg));
        adminFlagView.setVisibility(View.GONE);
        workItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PingbackV5Sender().setBusiness("act")
                        .setType("20").setRseat("draft").report();
                PageNavigator.openDraftBox(context);
            }
        });
    }

    /**
     * Chooses the tile look from the publish status. A status outside these three branches leaves
     * the holder as it was last bound.
     */
    public void bindPubFeed(final SimpleTaskEntity entity, View.OnClickListener listener) {
        AppLogger.logDebug(TAG, "updatePubFeedView", entity.getStatus());

        if (entity.getStatus() == SimpleTaskEntity.PublishStatus.PUBLISHING) {
            bindUploading(entity.getImgFilePath());
        } else if (entity.getStatus() == SimpleTaskEntity.PublishStatus.REVIEWING) {
            // A reviewing feed looks like a normal published tile (style 0, no autoplay) unless
            // cloud control is enabled and its entity is disabled. Only in that case is the
            // reviewing overlay shown.
            if (!CloudControlHolder.getEnabled() || CloudControlHolder.entity.isEnabled()) {
                bindFeedCounts(entity.getFeed().getThumbnail(), entity.getFeed().getLikeCount(), 0, listener, false);
            } else {
                bindReviewing(entity.getFeed().getThumbnail());
            }
        } else if (entity.getStatus() == SimpleTaskEntity.PublishStatus.PUB_FAILED) {
            bindPublishFailed(entity.getImgFilePath(), entity);
        }
    }

    /**
     * Uses the GIF cover when it is non-empty and the thumbnail otherwise; for example, an empty
     * gifCover with thumbnail T loads T.
     */
    public void bindFeed(FeedDetailEntity entity, View.OnClickListener listener, boolean autoPlay) {
        AppLogger.logDebug(TAG, "updateFeedView");
        bindFeedCounts(TextUtils.isEmpty(entity.getGifCover()) ? entity.getThumbnail() : entity.getGifCover(), entity.getLikeCount(), entity.getRecommendStyle(), listener, autoPlay);
    }

    /**
     * Also called from the retry click in bindPublishFailed, so it must reset everything another
     * state may have shown.
     */
    public void bindUploading(String imgFilePath) {
        loadImage(imgFilePath, false);
        maskView.setVisibility(View.VISIBLE);
        appreciateText.setVisibility(View.GONE);
        retryIcon.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.ppq_uploading);
        statusText.setTextColor(context.getResources().getColor(R.color.pp_color_222222));
        pubAnimView.setVisibility(View.VISIBLE);
        // Spins the upload icon once every 500 ms until the holder is bound to another state.
        cancelPubAnim();
        ObjectAnimator animator = ObjectAnimator.ofFloat(pubAnimView, "rotation", 0, 360);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(500);
        animator.start();
        // Kept so the next bind of another state can stop it through cancelPubAnim.
        pubAnimator = animator;
        statusLayout.setBackground(context.getResources().getDrawable(R.drawable.ppq_userpage_pub_bg));
        adminFlagView.setVisibility(View.GONE);
        // An empty listener replaces the previous one, so tapping a tile that is uploading does
        // nothing instead of running an old item's action.
        workItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void bindPublishFailed(final String imgFilePath, final SimpleTaskEntity publishStatus) {
        loadImage(imgFilePath, false);
        maskView.setVisibility(View.GONE);
        appreciateText.setVisibility(View.GONE);
        retryIcon.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.ppq_upload_failed);
        cancelPubAnim();
        statusText.setTextColor(context.getResources().getColor(R.color.ppq_white));
        pubAnimView.setVisibility(View.GONE);
        statusLayout.setBackground(context.getResources().getDrawable(R.drawable.ppq_userpage_pub_fail_bg));
        adminFlagView.setVisibility(View.GONE);

        retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry cancels the existing task for this film and marks the same entity object
                // as PUBLISHING, so any list holding it sees the new status. It then redraws the
                // tile as uploading and posts "video_feed_publish_retry" for the retry to be
                // handled elsewhere.
                TaskFeedManager.cancelTaskById(publishStatus.getFilm().getFilmId());
                publishStatus.setStatus(SimpleTaskEntity.PublishStatus.PUBLISHING);
                bindUploading(imgFilePath);
                DataEventBus.post(new DataReactEvent("video_feed_publish_retry"));
                ToastUtils.showToastById(context, R.string.ppq_user_page_pub_tip, Toast.LENGTH_SHORT);
            }
        });
        workItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a failed tile logs the entity and opens the video preview for its film.
                FileLogger.log(TAG, "updateUploadFailedView onClick entity = ", publishStatus.toString());
                PageNavigator.openVideoPreview(context, publishStatus.getFilm());
            }
        });
    }

    /**
     * Published tile: the like count is shown as a plain decimal (1200 shows as "1200"). styleType
     * 1 shows the admin flag and any other value hides it, and the caller's listener handles taps.
     */
    public void bindFeedCounts(String imagePath, long likeCount, int styleType, View.OnClickListener listener, boolean autoPlay) {
        loadImage(imagePath, autoPlay);
        maskView.setVisibility(View.GONE);
        appreciateText.setVisibility(View.VISIBLE);
        appreciateText.setText(String.valueOf(likeCount));
        cancelPubAnim();
        retryIcon.setVisibility(View.GONE);
        // Hiding the whole status strip clears any status text left by an earlier binding.
        statusLayout.setVisibility(View.GONE);
        adminFlagView.setVisibility(styleType == 1 ? View.VISIBLE : View.GONE);
        workItemView.setOnClickListener(listener);
    }

    /**
     * Reviewing tile: masked cover with the reviewing text and no action on tap.
     */
    public void bindReviewing(String imgFilePath) {
        loadImage(imgFilePath, false);
        maskView.setVisibility(View.VISIBLE);
        appreciateText.setVisibility(View.GONE);
        retryIcon.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.ppq_upload_reviewing_text);
        cancelPubAnim();
        statusText.setTextColor(context.getResources().getColor(R.color.pp_color_222222));
        pubAnimView.setVisibility(View.GONE);
        statusLayout.setBackground(context.getResources().getDrawable(R.drawable.ppq_userpage_pub_bg));
        adminFlagView.setVisibility(View.GONE);
        workItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Starts the current animation only if it is not already running. Passing false always calls
     * stop, and there is no effect when no animation has loaded.
     */
    public void setAnimating(boolean animating) {
        if (animatable != null) {
            if (animating) {
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            } else {
                animatable.stop();
            }
        }
    }

    private void loadImage(String url, boolean autoPlay) {

        if (url == null || coverImage == null) {
            return;
        }
        // the tag marks which url the view currently expects, so stale callbacks are ignored
        coverImage.setTag(url);
        // The delayed retry below holds only this weak reference, so it does not keep the view
        // alive.
        final WeakReference<SimpleDraweeView> reference = new WeakReference<SimpleDraweeView>(coverImage);
        AppLogger.logDebug(TAG, "loadFrescoImg  url " + url);

        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            public void handleFinalImage(String id, @Nullable ImageInfo info, @Nullable Animatable anim) {
                // Overwritten by every final image, so it always reflects the most recent load,
                // including a null Animatable for a static image.
                animatable = anim;
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Acts only if the view still carries this url as its tag, meaning it has not been
                // rebound to another image meanwhile.
                if (url.equals(getReferenceTag(reference))) {
                    AppLogger.logDebug("onFailure " + throwable);
                    AppLogger.logDebug("onFailure reload url " + url);
                    // Evicting first makes the second attempt go back to the source instead of
                    // reusing the failed cache entry.
                    Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    // retry once after a short delay
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the 300 ms delay, because the holder may have
                            // been rebound during the wait.
                            if (url.equals(getReferenceTag(reference))) {
                                BaseControllerListener listener = new BaseControllerListener() {
                                    @Override
                                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                                        handleFinalImage(id, (ImageInfo) imageInfo, anim);
                                    }

                                    public void handleFinalImage(String id, @Nullable ImageInfo info, @Nullable Animatable anim) {
                                        animatable = anim;
                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        // The second listener has no retry of its own, so a second
                                        // failure ends the attempts after evicting the cache
                                        // again.
                                        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
                                        AppLogger.logDebug(" ninegrid onFailure second url " + url);
                                        if (url.equals(getReferenceTag(reference))) {
                                            // Clearing the tag makes any later check for this url
                                            // fail, so nothing further is chained for it.
                                            setReferenceTag(reference, null);
                                        }
                                    }
                                };
                                // Built the same way as the first request: the same file-or-http
                                // rule, size cap and preview-frame decode.
                                ImageRequest imageRequestSec = ImageRequestBuilder.newBuilderWithSource(url.startsWith("http") ? Uri.parse(url) : Uri.parse("file://" + url))
                                        .setResizeOptions(new ResizeOptions(4096, 4096))
                                        .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                                        .build();
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(imageRequestSec)
                                        .setAutoPlayAnimations(autoPlay)
                                        .setControllerListener(listener).build();
                                setController(reference, controller);
                            }
                        }
                    }, 300);
                }
            }
        };
        // First attempt. If it fails, the listener above drives the single delayed retry.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(url.startsWith("http") ? Uri.parse(url) : Uri.parse("file://" + url))
                .setResizeOptions(new ResizeOptions(4096, 4096))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener).build();
        setController(reference, controller);
    }

    /**
     * Safe to call repeatedly; it does nothing when no spinner is running.
     */
    private void cancelPubAnim() {
        if (pubAnimator != null) {
            pubAnimator.cancel();
            pubAnimator = null;
        }
    }

    /**
     * Static helper that does nothing if the view has already been collected.
     */
    private static void setReferenceTag(WeakReference<SimpleDraweeView> reference, String tag) {
        if (reference == null || reference.get() == null) {
            return;
        }
        reference.get().setTag(tag);
    }

    /**
     * Returns the view's tag as a string, or an empty string when the view is gone or has no tag.
     */
    private String getReferenceTag(WeakReference<SimpleDraweeView> reference) {
        if (reference == null || reference.get() == null || reference.get().getTag() == null) {
            return "";
        }
        return String.valueOf(reference.get().getTag());
    }

    /**
     * The controller is attached only if the view still exists.
     */
    private void setController(WeakReference<SimpleDraweeView> reference, DraweeController controller) {
        if (reference != null) {
            DraweeView draweeView = reference.get();
            if (draweeView != null) {
                draweeView.setController(controller);
            }
        }
    }
}
