package com.velreren.papaqi.login.webview;

import com.iqiyi.webcontainer.interactive.QYWebContainer;

/**
 * 应用内通用网页页面：由 PageNavigator.openCommonWebView 以 "_$$_navigation" 传入 QYWebContainerConf 打开。
 */
public class CommonWebViewActivity extends QYWebContainer {
}
