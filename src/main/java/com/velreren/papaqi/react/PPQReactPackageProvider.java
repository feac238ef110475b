/*
 * Hands the React host a one-element list holding a new instance of this app's React package each
 * time packages are requested.
 */
package com.velreren.papaqi.react;

import com.facebook.react.ReactPackage;
import com.velreren.qyreact.modules.IQYReactPackageProvider;

import java.util.Arrays;
import java.util.List;

public class PPQReactPackageProvider implements IQYReactPackageProvider {
    @Override
    public List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new PPQReactPackage());
    }

}
