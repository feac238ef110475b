/*
 * Maps web view URLs through the passport module. mapUrl puts the URL under the key "url" in the
 * extras of a request bean, and returns the module's String reply as the mapped URL, which may be
 * null.
 */
package com.velreren.papaqi.login;

import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;
import org.velreren.basecore.widget.commonwebview.WebViewCallbacks;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleManager;

public class NetworkChangeListener implements WebViewCallbacks.UrlMapper {

    @Override
    public String mapUrl(String url) {
        Communication communication = ModuleManager.getInstance().getPassportModule();

        PassportExBean bean = PassportExBean.create(128);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bean.extras = bundle;

        return (String) communication.getMessage(bean);
    }
}
