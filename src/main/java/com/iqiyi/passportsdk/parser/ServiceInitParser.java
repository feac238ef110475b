/*
 * Parses a captcha service-init reply into a CaptchaInitResult. It copies the code, then either
 * reads the token pair, content and service number from data.initData on success, or reads msg on
 * failure.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.bean.CaptchaInitResult;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class ServiceInitParser extends BaseJsonParser {

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseServiceInit(rootJSON) ;
    }

    public CaptchaInitResult parseServiceInit( JSONObject rootJSON) {
        CaptchaInitResult data=new CaptchaInitResult();
        data.code= optString(rootJSON,"code");
        if("A00000".equals(data.code)){
            JSONObject dataJSON= optJSONObject(rootJSON,"data");
            // A success reply without data returns a result holding only the code, with the token
            // and content fields unset and msg also unset.
            if(dataJSON!=null){
                JSONObject initData=optJSONObject(dataJSON,"initData");
                data.token= optString(initData,"token");
                data.secondToken= optString(initData,"secodToken");
                data.content= optString(initData,"content");
                data.serviceNum= optString(initData,"serviceNum");
            }
        }else{
            data.msg= optString(rootJSON,"msg");
        }
        return data;
    }
}
