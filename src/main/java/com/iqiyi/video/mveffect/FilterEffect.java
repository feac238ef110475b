package com.iqiyi.video.mveffect;

import android.content.Context;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.List;

import org.briteno.framework.Producer;

/**
 * Filter effect that always uses the shared insta.yml material and a non-square output.
 */
public class FilterEffect extends BaseEffect {

	public FilterEffect(Context context, String resoucePath, int effectIndex, boolean keepAudio) {
		mContext = context;
		mResoucePath = resoucePath;
		materialYml = resoucePath + "/filters/insta/insta.yml";
		materialLogo = resoucePath + "/ending.png";
		mAudioOff = false;
		mEffectIndex = effectIndex;
		mSquare = false;

		// Original audio is either played at full volume or muted; nothing in between.
		if (keepAudio) {
			mOrigAudioVolume = 1.0;
		} else {
			mOrigAudioVolume = 0;
		}
	}

	@Override
	public Producer getProducer(List<MvModel> mvFrames) {
		return null;
	}

	/**
	 * Index 0 means no filter. Any other index is lowered by one while the filter producer is
	 * built and then restored, so every further call applies the same filter.
	 */
	@Override
	public Producer getPlayProducer(List<MvModel> mvFrames,List<MvModel> playMusics) {
		Producer producer = null;
		if (mEffectIndex == 0) {
			producer = getDefaultProducer(mvFrames,playMusics);
		} else {
			mEffectIndex--;
			producer = getFilterProducer(mvFrames,playMusics);
			mEffectIndex++;
		}

		return producer;
	}

}
