/*
 * Reads the membership state of three tiers into a fresh LoginResponse whose only filled parts are
 * vip, tennisVip and funVip. Each tier starts with code A00301. A successful reply then sets a
 * tier's code to the reply code when its block is present, or to null when it is absent. Any
 * exception is printed and swallowed, and the response is returned as far as it got, so the method
 * never returns null.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

public class VipInfoParser extends BaseJsonParser {

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseVipInfo(rootJSON) ;
    }

    public UserInfo.LoginResponse parseVipInfo( JSONObject rootJSON) {
        UserInfo.LoginResponse data=new UserInfo.LoginResponse();
        UserInfo.Vip vipData=new UserInfo.Vip();
        UserInfo.TennisVip tennisVipData=new UserInfo.TennisVip();
        UserInfo.FunVip funVipData=new UserInfo.FunVip();
        data.tennisVip=tennisVipData;
        data.vip=vipData;
        data.funVip=funVipData;
        // This preset code is what each tier keeps when the reply code is not A00000, or when an
        // exception occurs before that tier is reached.
        tennisVipData.code="A00301";
        vipData.code="A00301";
        funVipData.code="A00301";
        try {
            String code = optString(rootJSON, "code");
            // Unlike the login parser, no defaults are supplied, there is no pay_type fallback,
            // and name and channel are not read, so fields missing from the reply keep whatever
            // optString returns for them.
            if("A00000".equals(code)){
                JSONObject vipJson= optJSONObject(rootJSON,"data");
                JSONObject vipInfoJSON= optJSONObject(vipJson,"qiyi_vip_info");
                JSONObject tennisVipInfoJSON= optJSONObject(vipJson,"qiyi_tennis_vip");
                JSONObject funVipInfoJSON= optJSONObject(vipJson,"fun_vip");
                if(vipInfoJSON!=null){
                    // The code is set before the field reads, so an exception midway leaves this
                    // tier marked with the reply code but only partly filled.
                    vipData.code=code;
                    vipData.autoRenew= optString(vipInfoJSON,"autoRenew");
                    vipData.level= optString(vipInfoJSON,"level");
                    vipData.vipType= optString(vipInfoJSON,"vipType");
                    vipData.payType= optString(vipInfoJSON,"payType");
                    vipData.status= optString(vipInfoJSON,"status");
                    vipData.type= optString(vipInfoJSON,"type");
                    vipData.surplus= optString(vipInfoJSON,"surplus");
                    JSONObject deadLineJSON= optJSONObject(vipInfoJSON,"deadline");
                    if(deadLineJSON!=null){
                        vipData.deadline= optString(deadLineJSON,"date");
                    }
                }else{
                    // Null here, not A00301, marks a reply that succeeded but carried no block for
                    // this tier; for example, a reply whose data holds only qiyi_vip_info leaves
                    // the tennisVip and funVip codes null.
                    vipData.code=null;
                }
                if(tennisVipInfoJSON!=null){
                    tennisVipData.code=code;
                    tennisVipData.autoRenew= optString(tennisVipInfoJSON,"autoRenew");
                    tennisVipData.level= optString(tennisVipInfoJSON,"level");
                    tennisVipData.vipType= optString(tennisVipInfoJSON,"vipType");
                    tennisVipData.payType= optString(tennisVipInfoJSON,"payType");
                    tennisVipData.status= optString(tennisVipInfoJSON,"status");
                    tennisVipData.type= optString(tennisVipInfoJSON,"type");
                    tennisVipData.surplus= optString(tennisVipInfoJSON,"surplus");
                    JSONObject deadLineJSON= optJSONObject(tennisVipInfoJSON,"deadline");
                    if(deadLineJSON!=null){
                        tennisVipData.deadline= optString(deadLineJSON,"date");
                    }
                }else{
                    // Same rule for the tennis tier; the fun tier below follows it too.
                    tennisVipData.code=null;
                }
                if(funVipInfoJSON!=null){
                    funVipData.code=code;
                    funVipData.autoRenew= optString(funVipInfoJSON,"autoRenew");
                    funVipData.level= optString(funVipInfoJSON,"level");
                    funVipData.vipType= optString(funVipInfoJSON,"vipType");
                    funVipData.payType= optString(funVipInfoJSON,"payType");
                    funVipData.status= optString(funVipInfoJSON,"status");
                    funVipData.type= optString(funVipInfoJSON,"type");
                    funVipData.surplus= optString(funVipInfoJSON,"surplus");
                    JSONObject deadLineJSON= optJSONObject(funVipInfoJSON,"deadline");
                    if(deadLineJSON!=null){
                        funVipData.deadline= optString(deadLineJSON,"date");
                    }
                }else{
                    funVipData.code=null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
