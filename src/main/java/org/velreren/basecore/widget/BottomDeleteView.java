/*
 * Bottom bar holding a delete button and a select-all toggle. It inflates them into this layout,
 * makes itself their click listener, and turns clicks into callbacks on one registered
 * OnDelClickListener. Each button's tag stores its state as the string "0" or "1". The select-all
 * button flips its own tag and label on each click, while the delete button's tag starts at "0"
 * and is only read here.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.widget.R;

public class BottomDeleteView extends LinearLayout implements View.OnClickListener {
	private Button deleteButton = null, selectAllButton = null;
	private OnDelClickListener delListener = null;

	public BottomDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		bindListeners();
	}

	public BottomDeleteView(Context context) {
		super(context);
		initView(context);
		bindListeners();
	}

	private void initView(Context context) {
		// If inflation returns null, both buttons stay null and bindListeners wires nothing.
		View view = DensityUtils.inflateView(context, R.layout.main_phone_del_menu, this);
		if (view != null) {
			deleteButton = (Button) view
					.findViewById(R.id.phone_menu_item_delete);
			selectAllButton = (Button) view
					.findViewById(R.id.phone_menu_item_select_all);
			selectAllButton.setTag("0");
			deleteButton.setTag("0");
		}
	}

	public void setOnDelClickListener(OnDelClickListener delListener) {
		this.delListener = delListener;
	}

	private void bindListeners() {
		if (deleteButton != null && selectAllButton != null) {
			deleteButton.setOnClickListener(this);
			selectAllButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_menu_item_delete) {
			if (this.delListener != null) {
				// A tag other than "1" or "0" triggers no callback.
				if ("1".equals(v.getTag()))
					this.delListener.onDeleteCancel(); // 取消删除
				else if ("0".equals(v.getTag()))
					this.delListener.onDeleteClick(); // 删除
			}
		} else if (v.getId() == R.id.phone_menu_item_select_all) {
			// Without a registered listener the select-all tag and label stay unchanged, so the
			// toggle state never drifts from what the listener was last told.
			if (this.delListener != null) {
				if ("1".equals(v.getTag())){
					v.setTag("0"); // 全不选
					this.selectAllButton.setText(R.string.phone_bottom_select_all_text);
					this.delListener.onUnselectAll();
				}else if ("0".equals(v.getTag())){
					v.setTag("1"); // 全选
					this.selectAllButton.setText(R.string.phone_bottom_unselect_all_text);
					this.delListener.onSelectAll();
				}
			}
		}
	}

	public interface OnDelClickListener {
		public void onDeleteClick();

		public void onDeleteCancel();

		/**
		 * 全选
		 */
		public void onSelectAll();

		/**
		 * 全不选
		 */
		public void onUnselectAll();
	}
}
