package com.velreren.papaqi.material.ui.activity;

import android.widget.LinearLayout;

import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.material.http.request.MaterialRequest;

/**
 * The materials of one category (extra "material_type_entity_key"), picked like the hot ones.
 */
public class MaterialCategoryActivity extends MaterialSelectActivity {

    private static final String TAG = "MaterialCategoryActivity";

    @Override
    protected void addHeader(LinearLayout page) {
        ReactionMaterialTypeEntity type = extras.getParcelable("material_type_entity_key");
        if (type != null) {
            setTitle(type.getName());
        }
    }

    @Override
    protected void loadMaterials() {
        ReactionMaterialTypeEntity type = extras.getParcelable("material_type_entity_key");
        MaterialRequest.requestReactionMaterialByCategoryId(this, TAG, type == null ? 0 : type.getId(), 1, 20,
                materialsCallback);
    }
}
