/*
 * Turns the categories array of the response into a list of ReactionMaterialTypeEntity in array
 * order, wrapped in a ResponseListEntity whose list is empty, not null, when data is null or
 * categories is missing or empty.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.http.parser.BaseParser;
import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactionMaterialTypeParser extends BaseParser {

    @Override
    public Object parseBody(JSONObject data) {
        return parseReactionMaterialTypes(data);
    }

    public ResponseListEntity<ReactionMaterialTypeEntity> parseReactionMaterialTypes(JSONObject data) {
        ResponseListEntity<ReactionMaterialTypeEntity> response = new ResponseListEntity<>();

        List<ReactionMaterialTypeEntity> list = new ArrayList<>();

        if (data == null) {
            response.setDataList(list);
            return response;
        }
        JSONArray array = JsonUtils.getJSONArray(data, "categories");
        if (array == null || array.length() <= 0) {
            response.setDataList(list);
            return response;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(array, i);
            ReactionMaterialTypeEntity entity = new ReactionMaterialTypeEntity();
            // Only id, categoryName and categoryIcon are read; other category keys are ignored.
            entity.setId(JsonUtils.getLong(item, "id"));
            entity.setName(JsonUtils.getString(item, "categoryName"));
            // The code field receives categoryIcon, not a key named code.
            entity.setCode(JsonUtils.getString(item, "categoryIcon"));

            list.add(entity);
        }
        response.setDataList(list);
        return response;
    }
}
