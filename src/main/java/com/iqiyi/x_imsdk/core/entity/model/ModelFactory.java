/*
 * Turns a message type code and its JSON body into a typed model: image, rich text or custom.
 * create picks a parser by type code, and each parser returns null if building its model throws.
 * Callers therefore get null for an empty body, an unknown type or malformed JSON, and need a null
 * check.
 */
package com.iqiyi.x_imsdk.core.entity.model;

import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.json.IMJsonParser;

import org.json.JSONObject;

public class ModelFactory {
    // 2 image, 7 rich text, 37 custom
    public static BaseModel create(int messageType, String body) {
        BaseModel model = null;

        // A null or empty body skips parsing, so create(2, "") returns null.
        if (!TextUtils.isEmpty(body)) {
            switch (messageType) {
                case 2:
                    model = parseImage(body);
                    break;
                case 7:
                    model = parseRichText(body);
                    break;
                case 37:
                    model = parseCustom(body);
                    break;
                // Any other type code, e.g. 1, yields null.
                default:
                    break;
            }
        }

        return model;
    }

    private static ImageModel parseImage(String body) {
        ImageModel model = null;

        try {
            // The image fields are not at the top level: IMJsonParser.parseParam yields the string
            // that is parsed here as the image's JSON object.
            String paramStr = IMJsonParser.parseParam(body);
            JSONObject param = new JSONObject(paramStr);
            model = new ImageModel();
            // opt getters fall back for missing keys, to an empty string for text and 0 for w, h
            // and size, so a partial object still yields a model.
            model.setUrl(param.optString("url"));
            model.setName(param.optString("name"));
            model.setMd5(param.optString("md5"));
            model.setExtension(param.optString("ext"));
            model.setWidth(param.optInt("w"));
            model.setHeight(param.optInt("h"));
            model.setSize(param.optLong("size"));
            model.setThumbPath(param.optString("thumbnail"));
            model.setFilePath(param.optString("filepath"));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    private static CustomModel parseCustom(String body) {
        CustomModel model = null;

        try {
            // Custom fields sit at the top level of the body: {"subtype":3,"param":"x"} gives
            // subType 3 and param "x".
            JSONObject param = new JSONObject(body);
            model = new CustomModel();
            model.setSubType(param.optInt("subtype"));
            model.setParam(param.optString("param"));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    private static RichTxtModel parseRichText(String body) {
        RichTxtModel model = null;

        try {
            model = new RichTxtModel();
            // If parseJumpList throws, the model already created is dropped and null is returned.
            model.setParamArray(IMJsonParser.parseJumpList(body));
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }
}
