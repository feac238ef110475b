/*
 * Exposes the inherited entry activity, unchanged, under this package's wxapi path.
 */
package com.velreren.papaqi.wxapi;

public class WXEntryActivity extends com.velreren.video.wxapi.WXEntryActivity{

}
