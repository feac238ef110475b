package com.iqiyi.webview.provider;

public class WebViewProviderHolder {
    /**
     * Never assigned here, so getProvider returns null unless it is set elsewhere.
     */
    private static WebViewProvider provider;
    public static WebViewProvider getProvider(){
        return provider;
    }

}
