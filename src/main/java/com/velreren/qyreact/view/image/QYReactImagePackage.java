package com.velreren.qyreact.view.image;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Collections;
import java.util.List;

/**
 * The image package of the host's list. Its view manager, QYReactImageManager (QYRNImageView),
 * stays out of the build: its view is written against a ReactImageView with protected fields and
 * a four-argument constructor, which React Native 0.44 does not have. So it registers none.
 */
public class QYReactImagePackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
