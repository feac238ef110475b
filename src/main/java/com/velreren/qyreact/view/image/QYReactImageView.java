/*
 * Extends React Native's image view with an optional non-rotating loading indicator, a nine-patch
 * background loaded by resource name, and a "cinema" blur mode. Props set fields and mark the view
 * dirty, and maybeUpdateView then takes one of three paths. A nine-patch image suppresses loading,
 * cinema mode builds its own blurred Fresco request from the single source URI, and anything else
 * defers to the parent. CardBlurProcess produces the blur: it downsamples, box-blurs and darkens
 * the decoded bitmap.
 */
package com.velreren.qyreact.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;
import com.facebook.react.views.image.ReactImageView;
import com.facebook.react.views.imagehelper.ImageSource;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.ColorUtils;
import org.velreren.basecore.utils.StringUtils;

public class QYReactImageView extends ReactImageView {

    /**
     * This builder is shared with the manager, so maybeUpdateView resets it before and after use
     * to keep its settings out of other views.
     */
    private AbstractDraweeControllerBuilder mDraweeControllerBuilder;
    private String mLoadingIndicatorSource;
    private boolean mDisableRotate;
    private String mNinePatchImage;
    private String mBlurMode;
    private ImageSource mBlurSource;
    private Object mCallerContext;

    public QYReactImageView(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder, @Nullable Object callerContext) {
        super(context, draweeControllerBuilder, null, callerContext);
        mDraweeControllerBuilder = draweeControllerBuilder;
        mCallerContext = callerContext;
    }

    @Override
    public void setLoadingIndicatorSource(@Nullable String name) {
        mLoadingIndicatorSource = name;
        // The drawable is rebuilt now, and mIsDirty makes the next maybeUpdateView apply it.
        updateLoadingImageDrawable();
        mIsDirty = true;
    }

    public void disableRotate(boolean disabled) {
        mDisableRotate = disabled;
        // Unlike the loading-source setter, this does not mark the view dirty, so the change shows
        // only after another prop triggers an update.
        updateLoadingImageDrawable();
    }

    private void updateLoadingImageDrawable() {
        // A null source leaves any previous loading drawable in place.
        if (mLoadingIndicatorSource != null) {
            Drawable drawable = ResourceDrawableIdHelper.getInstance()
                    .getResourceDrawable(getContext(), mLoadingIndicatorSource);
            if(mDisableRotate) {
                mLoadingImageDrawable = drawable;
            } else {
                // Unless rotation is disabled, the drawable is wrapped to spin with a 1000 ms
                // interval.
                mLoadingImageDrawable = drawable != null ?
                        new AutoRotateDrawable(drawable, 1000) : null;
            }
        }
    }

    // Looks up a drawable resource id by name; 0 for an empty name.
    private Integer getResourceDrawableId(String mName) {
        if (mName == null || mName.isEmpty()) {
            return 0;
        }
        // Names are normalized to resource form, e.g. "Card-Bg" becomes "card_bg".
        String name = mName.toLowerCase().replace("-", "_");
        return getResources().getIdentifier(
                name,
                "drawable",
                getContext().getPackageName());
    }

    public void setNinePatchImage(String image) {
        mNinePatchImage = image;
        // An id of 0, from an empty or unknown name, clears the background.
        setBackgroundResource(getResourceDrawableId(mNinePatchImage));
    }

    @Override
    public void setSource(@Nullable ReadableArray sources) {
        super.setSource(sources);
        // The blur URI comes from the first map's "uri" and is captured only when exactly one
        // source is given; otherwise mBlurSource keeps its earlier value.
        if (sources != null && sources.size() != 0) {
            if (sources.size() == 1) {
                ReadableMap source = sources.getMap(0);
                String uri = source.getString("uri");
                mBlurSource = new ImageSource(getContext(), uri);
            }
        }
    }

    public void setBlurMode(String mode) {
        mBlurMode = mode;
        mIsDirty = true;
    }

    @Override
    public void maybeUpdateView() {
        // A nine-patch image takes precedence: the view clears its dirty flag and loads nothing.
        if (!StringUtils.isEmpty(mNinePatchImage)) {
            mIsDirty = false;
            return;
        } else if ("cinema".equals(mBlurMode)) {
            if (mIsDirty) {
                // Until the view has a nonzero size, the dirty flag stays set, so a later call
                // retries.
                if (getWidth() > 0 && getHeight() > 0 && mBlurSource != null) {
                    GenericDraweeHierarchy hierarchy = getHierarchy();
                    // FIT_XY stretches the blurred bitmap over the view's bounds, and a zero fade
                    // shows it at once.
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    hierarchy.setFadeDuration(0);

                    // mBlurSource was set by a single-source setSource; until then the request
                    // stays deferred.
                    ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(mBlurSource.getUri())
                            .setCallerViewContext(getContext())
                            .setPostprocessor(new CardBlurProcess(this));

                    ReactNetworkImageRequest imageRequest = ReactNetworkImageRequest.fromBuilderWithHeaders(
                            requestBuilder, null);

                    // The builder is reset before configuring so earlier settings do not carry
                    // into this request, and it is reset again after build.
                    mDraweeControllerBuilder.reset();
                    mDraweeControllerBuilder.setCallerContext(mCallerContext)
                            .setOldController(getController())
                            .setImageRequest(imageRequest);
                    setController(mDraweeControllerBuilder.build());

                    mIsDirty = false;
                    mDraweeControllerBuilder.reset();
                }
            }
            return;
        } else {
            super.maybeUpdateView();
        }
    }

    static class CardBlurProcess extends BasePostprocessor {
        /**
         * The output is 1/10 of the source on each side, e.g. 400x300 becomes 40x30 by integer
         * division, which makes the blur cheaper.
         */
        private static final int SCALE_RATIO = 10;
        private static final int BLUR_RADIUS = 20;
        private WeakReference<QYReactImageView> viewRef;
        int blackAlpha15;

        public CardBlurProcess(QYReactImageView view) {
            this.viewRef = new WeakReference<>(view);
            blackAlpha15 = ColorUtils.colorWithAlpha(0.15f, Color.BLACK);
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap source,
                PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(
                    source.getWidth() / SCALE_RATIO,
                    source.getHeight() / SCALE_RATIO);
            try {
                Bitmap bitmap = bitmapRef.get();
                Canvas canvas = new Canvas(bitmap);
                // A null source rect scales the whole source image into the smaller bitmap.
                canvas.drawBitmap(source, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                // Runs two box-blur iterations with radius 20 on the downscaled bitmap.
                NativeBlurFilter.iterativeBoxBlur(bitmap, 2, BLUR_RADIUS);
                BitmapUtils.applyColorFilter(bitmap, blackAlpha15);
                // cloneOrNull gives the caller its own reference while the finally block closes
                // this one, so the bitmap lives as long as the returned reference.
                return CloseableReference.cloneOrNull(bitmapRef);
            } finally {
                CloseableReference.closeSafely(bitmapRef);
            }
        }

        CacheKey mCacheKey;

        @Override
        public CacheKey getPostprocessorCacheKey() {
            if (mCacheKey == null) {
                // The key depends only on the fixed iteration count and radius, giving "i2r20".
                // Every instance therefore shares one key, so cached blurred results for the same
                // image can be reused whichever view requested them.
                String key = String.format((Locale) null, "i%dr%d",
                        2, BLUR_RADIUS);
                mCacheKey = new SimpleCacheKey(key);
            }
            return mCacheKey;
        }
    }
}
