package com.velreren.qyreact.view.textinput;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the text input view.
 */
public class QYReactTextInputPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new QYReactTextInputManager());
    }
}
