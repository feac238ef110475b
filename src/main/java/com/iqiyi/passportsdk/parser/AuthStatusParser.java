/*
 * Turns an authentication-status JSON reply into an EnvCheckResult. The code is always copied;
 * then either the level, secure page, auth type and token come from the data object, or the
 * message comes from the top level.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class AuthStatusParser extends BaseJsonParser {

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseAuthStatus(rootJSON) ;
    }

    public EnvCheckResult parseAuthStatus( JSONObject rootJSON) {
        EnvCheckResult data =new EnvCheckResult();
        data.code= optString(rootJSON,"code");
        // On any code other than A00000 the data fields stay unset and only msg is filled; on
        // A00000 msg stays unset.
        if("A00000".equals(data.code)){
            JSONObject dataJSON= optJSONObject(rootJSON,"data");
            data.level= optInt(dataJSON,"level");
            data.securePage= optInt(dataJSON,"secure_page");
            data.authType= optInt(dataJSON,"auth_type");
            data.token= optString(dataJSON,"token");
        }else{
            data.msg= optString(rootJSON,"msg");
        }
        return data;
    }
}
