/*
 * Keeps a static list of package providers for the whole process, adding one on each setProvider
 * call with duplicates kept. getProvider returns null until the first registration.
 */
package com.velreren.qyreact.modules;

import java.util.ArrayList;
import java.util.List;

public class QYReactPackageManager {
    private static List<IQYReactPackageProvider> providers;
    public static void setProvider(IQYReactPackageProvider provider){
        if(providers == null){
            providers = new ArrayList<IQYReactPackageProvider>();
        }
        providers.add(provider);
    }
    public static List<IQYReactPackageProvider> getProvider(){
        return providers;
    }
}
