/*
 * Builds a list of Region entries from the key/value pairs of the data object in a successful
 * reply, one entry per name, each paired with its key. Any other code, or a missing data object,
 * gives null rather than an empty list.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RegionParser extends BaseJsonParser {

    @Override
    public Object parse( JSONObject rootJSON) {
        return this.parseRegions(rootJSON) ;
    }

    public List<Region> parseRegions( JSONObject rootJSON) {
        if(optString(rootJSON,"code").equals("A00000")){
            JSONObject dataJSON= optJSONObject(rootJSON,"data");
            if(dataJSON!=null){
                List<Region>list=new ArrayList<Region>();
                // The list follows whatever order the key iterator yields, which need not match
                // the order in the reply text.
                Iterator<String> keys=dataJSON.keys();
                while (keys.hasNext()){
                    String key=keys.next();
                    String name= optString(dataJSON,key);
                    // Because the test is indexOf > 0, a name starting with a slash is kept whole;
                    // otherwise "A/B" under key k adds two Regions sharing k.
                    if(name.indexOf("/")>0){//对于像“香港/澳门”这种一个key对应两个地名称的情况
                        String[] strs=name.split("/");
                        for (String str : strs) {
                            list.add(new Region(str,key));
                        }
                    }else {
                        list.add(new Region(name,key));
                    }
                }
                return list;
            }
        }
        return null;
    }
}
