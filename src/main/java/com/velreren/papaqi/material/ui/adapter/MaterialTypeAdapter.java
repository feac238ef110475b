/*
 * Shows one page of a shared list of material types in a grid, each cell with the entity's name
 * and an image loaded from its code. Every position is shifted by pageIndex * pageSize, so several
 * adapters can read the same list, one adapter per page. A cell click, only when the context is a
 * MaterialSelectActivity, writes the entity and the source page into the extras bundle, opens the
 * category page with it and reports a click event. setExtras has to be given a bundle before any
 * click, since the click writes into it.
 */
package com.velreren.papaqi.material.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.material.ui.activity.MaterialSelectActivity;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;

import java.util.List;

public class MaterialTypeAdapter extends BaseAdapter {
	private Bundle extras;
	private Context context;
	private List<ReactionMaterialTypeEntity> entities;
	private int pageIndex;
	private int pageSize;
	private String fromPage;

	public MaterialTypeAdapter(Context context,
			List<ReactionMaterialTypeEntity> entities, int pageIndex,
			int pageSize, String fromPage) {
		super();
		this.context = context;
		this.entities = entities;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.fromPage = fromPage;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public int getCount() {
		AppLogger.logDebug("MaterialTypeAdapter", entities.size());
		// Full pages return pageSize and the last page returns the remainder: with 19 entities and
		// pageSize 8, pages 0 and 1 give 8 and page 2 gives 19 - 16 = 3; with 16 entities, page 1
		// gives 16 - 8 = 8.
		return entities.size() > (pageIndex + 1) * pageSize ? pageSize
				: entities.size() - pageIndex * pageSize;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(pageIndex * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return pageIndex * pageSize + position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ppq_item_view, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps the in-page position to the list index, e.g. position 2 on page 1 with pageSize 8
		// is index 10.
		final int index = position + pageIndex * pageSize;
		holder.nameView.setText(entities.get(index).getName());
		FrescoLoader.loadImage(holder.imageView, entities.get(index).getCode());
		AppLogger.logInfo("MaterialTypeAdapter", entities.get(index).getCode());
		// The listener is set on every bind so a recycled cell opens the entity it now shows, not
		// the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof MaterialSelectActivity) {

					extras.putParcelable("material_type_entity_key",
							entities.get(index));
					extras.putString("key_from_page", fromPage);
					PageNavigator.openMaterialCategory(
							(MaterialSelectActivity) context, extras);
					new PingbackBuilder()
							.setBusiness("act").setType("20").setRseat("mt_ctg").report();
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		private TextView nameView;
		private SimpleDraweeView imageView;
	}

}
