package com.velreren.papaqi.material.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.material.http.request.MaterialRequest;
import com.velreren.papaqi.material.ui.adapter.HotMaterialAdapter;
import com.velreren.papaqi.material.ui.view.MaterialTypeView;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.PageNavigator;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * Picks the material to react to: the material categories on top, the hot materials below.
 * Choosing one opens the reaction capture with it (and with the topic of the extras
 * "hash_tag_id_key"/"hash_tag_name_key", when opened from a topic); its works library opens
 * from the item too. "key_from_page" says where the page was opened from.
 */
public class MaterialSelectActivity extends PPQBaseActivity
        implements HotMaterialAdapter.OnItemClickListener, HotMaterialAdapter.OnRefreshClickListener {

    private static final String TAG = "MaterialSelectActivity";

    protected HotMaterialAdapter adapter;
    protected Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        addHeader(page);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HotMaterialAdapter(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnRefreshClickListener(this);
        list.setAdapter(adapter);
        page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        loadMaterials();
    }

    protected void addHeader(LinearLayout page) {
        MaterialTypeView types = new MaterialTypeView(this, TAG);
        types.setFromSource(extras.getString("key_from_page"));
        types.setSourceBundle(extras);
        page.addView(types);
    }

    protected void loadMaterials() {
        MaterialRequest.requestHotReactionMaterial(TAG, 1, 20, materialsCallback);
    }

    protected final ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>> materialsCallback =
            new ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>>() {
                @Override
                public void onResponse(ResponseEntity<ResponseListEntity<ReactionMaterialEntity>> response) {
                    if (response != null && response.isSuccess() && response.getData() != null
                            && response.getData().getDataList() != null && !response.getData().getDataList().isEmpty()) {
                        adapter.setEntities(response.getData().getDataList());
                        adapter.setState(HotMaterialAdapter.DisplayState.NORMAL);
                    } else {
                        adapter.setState(HotMaterialAdapter.DisplayState.NO_DATA);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(NetworkFailure error) {
                    adapter.setState(HotMaterialAdapter.DisplayState.NO_DATA);
                    adapter.notifyDataSetChanged();
                }
            };

    @Override
    public void onMaterialSelect(ReactionMaterialEntity entity) {
        Bundle bundle = new Bundle(extras);
        bundle.putParcelable("reactionMaterialEntityKey", entity);
        PageNavigator.openReactionCaptureWithBundle(this, bundle);
    }

    @Override
    public void onGoWorksLibrary(ReactionMaterialEntity entity) {
        PageNavigator.openMaterialWorksLibraryFromPage(this, String.valueOf(entity.getId()),
                extras.getString("key_from_page"));
    }

    @Override
    public void onRefreshClick() {
        loadMaterials();
    }
}
