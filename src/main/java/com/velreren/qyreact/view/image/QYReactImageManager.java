/*
 * Registers the image view variant under "QYRNImageView". It creates QYReactImageView with the
 * parent's controller builder and caller context, and adds rotate, nine-patch and blur-mode props.
 */
package com.velreren.qyreact.view.image;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;

import org.velreren.basecore.utils.StringUtils;

@ReactModule(name = "QYRNImageView")
public class QYReactImageManager extends ReactImageManager {

    @Override
    public String getName() {
        return "QYRNImageView";
    }

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        return new QYReactImageView(context, getDraweeControllerBuilder(), getCallerContext());
    }

    @ReactProp(name = "isDisableRotate")
    public void disbaleRotate(QYReactImageView view, boolean disable){
        view.disableRotate(disable);
    }

    @ReactProp(name = "ninePatchImage")
    public void ninePatchImage(QYReactImageView view, String image) {
        // An empty name is ignored, so a nine-patch background set earlier stays in place.
        if (!StringUtils.isEmpty(image)) {
            view.setNinePatchImage(image);
        }
    }

    @ReactProp(name = "blurMode")
    public void blurMode(QYReactImageView view, String mode) {
        // Any string is passed through, and only "cinema" changes how the view loads its image.
        view.setBlurMode(mode);
    }
}
