package com.velreren.qyreact.modules;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Supplies the app's own React packages, added after the built-in ones of every host.
 */
public interface IQYReactPackageProvider {
    List<ReactPackage> getPackages();
}
