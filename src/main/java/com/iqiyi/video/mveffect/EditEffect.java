/*
 * A BaseEffect that keeps only a context and a resource path and returns null from both producer
 * methods. It reports a fixed standard frame rate of 30/1.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.List;

import org.briteno.framework.Producer;

public class EditEffect extends BaseEffect {
	
	private final int editStandardFrameRateNumerator30 = 30;
	private final int editStandardFrameRateDenominator30 = 1;
	
	/**
	 * Unlike the other effects, this constructor sets no yml material, logo, effect index or audio
	 * volume.
	 */
	public EditEffect(Context context, String resPath) {
		mContext = context;
		mResoucePath = resPath;
	}

	@Override
	public Producer getProducer(List<MvModel> mvFrames) {
		return null;
	}

	@Override
	public Producer getPlayProducer(List<MvModel> mvFrames,List<MvModel> playMusics) {
		return null;
	}
	
	@Override
	public int getStandardFrameRateNumerator() {
		return editStandardFrameRateNumerator30;
	}

	@Override
	public int getStandardFrameRateDenominator() {
		return editStandardFrameRateDenominator30;
	}
	
}
