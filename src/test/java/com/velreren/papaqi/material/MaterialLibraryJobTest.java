package com.velreren.papaqi.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velreren.papaqi.http.api.ContentApiJobsTest.Answer;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.material.http.entity.MaterialDetailEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.material.http.request.MaterialRequest;
import com.velreren.papaqi.ui.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The material library the material screens load through MaterialRequest, from the content-API
 * stand-in: hot materials, the categories, one category's materials and a material's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryJobTest {

    @Rule
    public final Screens.ContentApi api = new Screens.ContentApi();

    @Test
    public void libraryListsHotMaterialsCategoriesTheirMaterialsAndDetail() throws Exception {
        Answer<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>> hot = new Answer<>();
        MaterialRequest.requestHotReactionMaterial("test", 1, 20, hot);
        List<ReactionMaterialEntity> hottest = hot.await().getData().getDataList();
        assertEquals(4, hottest.size());
        assertEquals(301, hottest.get(0).getId());
        assertEquals("Rooftop chase scene", hottest.get(0).getName());

        Answer<ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>>> types = new Answer<>();
        MaterialRequest.requestReactionMaterialType(RuntimeEnvironment.getApplication(), "test", types);
        List<ReactionMaterialTypeEntity> categories = types.await().getData().getDataList();
        assertEquals(3, categories.size());
        ReactionMaterialTypeEntity music = categories.get(1);
        assertEquals("Music", music.getName());

        Answer<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>> byCategory = new Answer<>();
        MaterialRequest.requestReactionMaterialByCategoryId(RuntimeEnvironment.getApplication(), "test",
                music.getId(), 1, 20, byCategory);
        List<ReactionMaterialEntity> musicMaterials = byCategory.await().getData().getDataList();
        assertEquals(2, musicMaterials.size());
        assertEquals(302, musicMaterials.get(0).getId());
        assertEquals(304, musicMaterials.get(1).getId());

        Answer<ResponseEntity<MaterialDetailEntity>> detail = new Answer<>();
        MaterialRequest.requestMaterialDetailInfo(RuntimeEnvironment.getApplication(), "test", 302, detail);
        MaterialDetailEntity piano = detail.await().getData();
        assertEquals(302, piano.getId());
        assertEquals("Piano solo in the rain", piano.getCoverUrl());
        assertEquals("Mia Chen", piano.getAuthor().getNickName());
    }
}
