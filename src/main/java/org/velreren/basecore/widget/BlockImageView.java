/*
 * An ImageView that ignores layout requests raised while a bitmap is being assigned, so swapping
 * bitmaps redraws the image without re-laying out the view tree.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlockImageView extends ImageView {
	
	private boolean bitmapUpdating = false;

	public BlockImageView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public BlockImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}

	public BlockImageView(Context context) {
		
		super(context);
	}

	// Skip layout passes triggered while a new bitmap is being set
	@Override
	public void requestLayout() {
		if (!bitmapUpdating) {
			super.requestLayout();
		}
	}
	

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The flag is true only for the duration of the super call, so layout requests from any
		// other source still propagate.
		bitmapUpdating = true;
		super.setImageBitmap(bm);
		bitmapUpdating = false;
	}
}
