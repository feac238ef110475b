package com.velreren.papaqi.material.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.material.http.entity.MaterialDetailEntity;
import com.velreren.papaqi.material.http.request.MaterialRequest;
import com.velreren.papaqi.material.ui.adapter.MaterialWorksLibraryAdapter;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.PageNavigator;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.ArrayList;

/**
 * A material's page (extra "material_id"): its detail, the long video it comes from, and the
 * works made with it. A work opens the player list of these works; the video opens in the main
 * video app (or its web page); follow adds the material to the user's favourites.
 */
public class MaterialWorksLibraryActivity extends PPQBaseActivity implements
        MaterialWorksLibraryAdapter.OnWorkClickListener, MaterialWorksLibraryAdapter.OnPlayClickListener,
        MaterialWorksLibraryAdapter.OnFollowClickListener {

    private static final String TAG = "MaterialWorksLibraryActivity";

    private MaterialWorksLibraryAdapter adapter;
    private MaterialDetailEntity detail;
    private long materialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        materialId = NumberUtils.parseLong(getIntent().getStringExtra("material_id"));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MaterialWorksLibraryAdapter(this);
        adapter.setSourcePage(getIntent().getStringExtra("key_from_page"));
        adapter.setWorkClickListener(this);
        adapter.setPlayClickListener(this);
        adapter.setFollowClickListener(this);
        list.setAdapter(adapter);
        setContentView(list);

        MaterialRequest.requestMaterialDetailInfo(this, TAG, materialId,
                new ResponseCallback<ResponseEntity<MaterialDetailEntity>>() {
                    @Override
                    public void onResponse(ResponseEntity<MaterialDetailEntity> response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            detail = response.getData();
                            adapter.setDetail(detail);
                            adapter.setFollowed(detail.isFavorited());
                            adapter.setState(MaterialWorksLibraryAdapter.DisplayState.NORMAL);
                        } else {
                            adapter.setState(MaterialWorksLibraryAdapter.DisplayState.NO_DATA);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure error) {
                        adapter.setState(MaterialWorksLibraryAdapter.DisplayState.NO_DATA);
                        adapter.notifyDataSetChanged();
                    }
                });
        MaterialRequest.requestMaterialFeeds(this, TAG, materialId, 1, 20,
                LoginManager.isLoggedIn() ? LoginManager.getUserUid() : null,
                new ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>() {
                    @Override
                    public void onResponse(ResponseEntity<ResponseListEntity<FeedDetailEntity>> response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            adapter.setFeeds(response.getData().getDataList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure error) {
                    }
                });
    }

    @Override
    public void onWorkClick(ArrayList<FeedDetailEntity> feeds, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_feed_entities", feeds);
        bundle.putInt("key_play_index", position);
        bundle.putString("key_page_type", "material_tag_page");
        bundle.putLong("key_tag_id", materialId);
        bundle.putBoolean("topic_or_material", false);
        PageNavigator.openFeedList(this, bundle);
    }

    @Override
    public void onPlayClick() {
        if (detail != null && detail.getVideo() != null) {
            PageNavigator.goToBaseLinePlayPage(this, detail.getVideo());
        }
    }

    @Override
    public void onFollowClick() {
        if (detail == null) {
            return;
        }
        final boolean follow = !adapter.isFollowed();
        ResponseCallback<ResponseEntity<Integer>> callback = new ResponseCallback<ResponseEntity<Integer>>() {
            @Override
            public void onResponse(ResponseEntity<Integer> response) {
                if (response != null && response.isSuccess()) {
                    adapter.setFollowed(follow);
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
            }
        };
        if (follow) {
            MaterialRequest.postMaterialTypeCode(TAG, materialId, detail.getType(), callback);
        } else {
            MaterialRequest.postMaterialStatus(TAG, materialId, detail.getType(), callback);
        }
    }
}
