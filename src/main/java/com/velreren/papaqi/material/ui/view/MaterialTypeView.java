/*
 * Shows the material types of one channel as swipeable pages of up to eight cells, with a row of
 * dots marking the current page. The constructor inflates the layout and starts the request; when
 * a successful response arrives, the entity list is refilled and setupPages sizes the container,
 * builds the dots and creates one GridView per page, each backed by a MaterialTypeAdapter over the
 * same list. fromSource and sourceBundle are handed to the adapters only when the pages are built,
 * so setFromSource and setSourceBundle must run before the response arrives to take effect.
 */
package com.velreren.papaqi.material.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.material.http.request.MaterialRequest;
import com.velreren.papaqi.material.ui.adapter.MaterialTypeAdapter;
import com.velreren.papaqi.material.ui.adapter.MaterialViewPagerAdapter;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public class MaterialTypeView extends LinearLayout {
	private Context context;
	private ViewPager viewPager;
	private LinearLayout pointsLayout;
	private ImageView[] pointViews;
	private int pageCount;
	private List<View> pageViews;
	private MaterialViewPagerAdapter pagerAdapter;
	private List<ReactionMaterialTypeEntity> entities;
	private RelativeLayout layout;
	private List<GridView> gridViews;
	private List<MaterialTypeAdapter> pageAdapters;
	/**
	 * Cells per page; used both to count pages and as each adapter's page size.
	 */
	private int pageItemCount = 8;
	private String fromSource = "";
	private static final String TAG = MaterialTypeView.class.getSimpleName();
	private Bundle sourceBundle;
	private String channelId;

	public MaterialTypeView(Context context, String channelId) {
		super(context);
		this.channelId = channelId;
		init(context);
	}

	public void setFromSource(String fromSource) {
		this.fromSource = fromSource;
		AppLogger.logDebug(TAG, " mFromSource " + this.fromSource);
	}

	public void setSourceBundle(Bundle sourceBundle) {
		this.sourceBundle = sourceBundle;
	}

	private void init(Context context) {
		this.context = context;
		entities = new ArrayList<ReactionMaterialTypeEntity>();
		LayoutInflater.from(this.context).inflate(
				R.layout.ppq_material_type_layout, this);
		viewPager = (ViewPager) findViewById(R.id.ppq_viewpager);
		pointsLayout = (LinearLayout) findViewById(R.id.ppq_points);
		layout = (RelativeLayout) findViewById(R.id.ppq_material_type_layout);
		// The request is started from the constructor; pages appear only once its callback runs.
		fetchMaterialTypes();
	}

	public void fetchMaterialTypes() {

		MaterialRequest.requestReactionMaterialType(context, channelId,
				new ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>>>() {

					@Override
					public void onResponse(
							ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>> responseEntity) {
						handleMaterialTypes(responseEntity);
					}

					public void handleMaterialTypes(
							ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>> responseEntity) {
						// A null, unsuccessful or list-less response leaves the current pages
						// untouched; an empty list passes, clears the entities and collapses the
						// view to zero height.
						if (responseEntity != null
								&& responseEntity.getData() != null
								&& responseEntity.isSuccess()
								&& responseEntity.getData().getDataList() != null
								&& responseEntity.getData().getDataList()
										.size() >= 0) {
							entities.clear();
							entities.addAll(responseEntity.getData()
									.getDataList());
							AppLogger.logDebug(TAG, "mMaterialDataList.size: "
									+ entities.size());
							setupPages();
						}
						AppLogger.logDebug(TAG, "onResponseOfMaterialType");
					}

					@Override
					public void onErrorResponse(NetworkFailure networkFailure) {
						// Failures are only logged; no retry is made and the view keeps its
						// previous state.
						AppLogger.logDebug(TAG, "fetchMaterialType error");
					}
				});
	}

	private void setupPages() {

		// Rounds up: 19 entities give ceil(19 / 8.0) = 3 pages, 8 give 1, and 0 give 0, in which
		// case no grid is built.
		pageCount = (int) Math
				.ceil(entities.size() * 1.0 / pageItemCount);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		// Height tiers by item count: 0 collapses the view, 1 to 4 use 77dp, 5 to 8 make one page
		// with hidden dots at 150dp, and more than 8 show dots at 170dp.
		if (entities.size() == 0) {
			layoutParams.height = LayoutUtils.dpToPxTyped(context, 0.0F);
		} else if (entities.size() > 0 && entities.size() <= 4) {
			layoutParams.height = LayoutUtils.dpToPxTyped(context, 77.0F);
		} else if (entities.size() > 4) {
			// Dots and the page-change listener exist only when there are more than four entities;
			// with one page the array is allocated but never filled.
			pointViews = new ImageView[pageCount];
			if (pageCount == 1) {
				pointsLayout.setVisibility(INVISIBLE);
				layoutParams.height = LayoutUtils.dpToPxTyped(context, 150.0F);
			} else {
				pointsLayout.setVisibility(VISIBLE);
				layoutParams.height = LayoutUtils.dpToPxTyped(context, 170.0F);
				for (int i = 0; i < pageCount; i++) {
					pointViews[i] = new ImageView(context);
					if (i == 0) {
						pointViews[i]
								.setImageResource(R.drawable.ppq_material_page_focuese);
					} else {
						pointViews[i]
								.setImageResource(R.drawable.ppq_material_page_unfocused);
					}
					pointViews[i].setPadding(8, 8, 8, 8);
					pointsLayout.addView(pointViews[i]);
				}
			}
			viewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int currentItem) {
							// Highlights the dot of the selected page and resets all others, so
							// exactly one dot is focused.
							for (int i = 0; i < pageCount; i++) {
								if (i == currentItem) {
									pointViews[i]
											.setImageResource(R.drawable.ppq_material_page_focuese);
								} else {
									pointViews[i]
											.setImageResource(R.drawable.ppq_material_page_unfocused);
								}
							}
						}
					});
		}
		layout.setLayoutParams(layoutParams);
		pageViews = new ArrayList<View>();
		pageAdapters = new ArrayList<MaterialTypeAdapter>();
		gridViews = new ArrayList<GridView>();
		// Each page gets its own GridView and adapter; adapter i shows entities from index i * 8
		// up to the end of that page.
		for (int i = 0; i < pageCount; i++) {
			gridViews.add((GridView) View.inflate(context,
					R.layout.ppq_material_type_item, null));
			MaterialTypeAdapter adapter = new MaterialTypeAdapter(context,
					entities, i, pageItemCount, fromSource);
			// All adapters receive the same Bundle object, so keys written by a click on any page
			// stay in it.
			adapter.setExtras(sourceBundle);
			adapter.notifyDataSetChanged();
			pageAdapters.add(adapter);
			gridViews.get(i).setAdapter(pageAdapters.get(i));
			final GridView gridView = gridViews.get(i);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only logs the tapped entity; navigation is done by the click
							// listener the adapter sets on each cell.
							Object itemAtPosition = gridView.getItemAtPosition(position);
							if (itemAtPosition != null
									&& itemAtPosition instanceof ReactionMaterialTypeEntity) {
								AppLogger.logDebug(TAG, itemAtPosition);
							}
						}
					});
			pageViews.add(gridViews.get(i));
		}
		pagerAdapter = new MaterialViewPagerAdapter(context, pageViews);
		viewPager.setAdapter(pagerAdapter);
	}
}
