/*
 * Sets up a photo MV effect whose effect index picks both the material file and the producer. The
 * constructor chooses an HD or normal 16:9 render helper, then derives the ending-logo path and
 * the material YAML path from the resource root. getPlayProducer sends index 0 to the default
 * producer and any other index to the MV producer.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.List;

import org.briteno.framework.Producer;

public class PhotoMvEffect extends MvEffect {

	public PhotoMvEffect(Context context, String resourcePath, int effectIndex,
			boolean keepOrigAudio, boolean is16X9HD) {

		// The helper must be set first, because the logo name and the HD suffix on the material
		// name both come from it.
		if (is16X9HD) {
			mRenderHelper = new RenderHelper16X9_HD();
		} else {
			mRenderHelper = new RenderHelper16X9_Normal();
		}

		mContext = context;
		mResoucePath = resourcePath;
		materialLogo = mResoucePath + "/" + mRenderHelper.getEndingLogoName();

		mAudioOff = false;
		mEffectIndex = effectIndex;
		mSquare = true;

		// Keeping the original audio gives volume 1.0; otherwise it is muted to 0.0.
		if (keepOrigAudio) {
			mOrigAudioVolume = 1.0;
		} else {
			mOrigAudioVolume = 0.0;
		}

		switch (mEffectIndex) {
		case 0:
			mAudioOff = false;
			materialYml = "";
			break;
		default:
			// effect index N uses the material in folder mv(N-1)
			materialYml = "/mv" + (mEffectIndex - 1) + "/mv" + (mEffectIndex - 1);
			// Example: index 3 with an HD helper gives /mv2/mv2HD.yml, and without HD it gives
			// /mv2/mv2.yml.
			materialYml += mRenderHelper.isHD() ? "HD" : "";
			materialYml += ".yml";
			break;
		}

		// For index 0 this leaves only resourcePath + "/PhotoMv", and getPlayProducer uses the
		// default producer for that index.
		materialYml = mResoucePath + "/PhotoMv" + materialYml;
	}

	@Override
	public Producer getPlayProducer(List<MvModel> mvModels,
			List<MvModel> origModels) {
		if (mEffectIndex == 0) {
			return getDefaultProducer(mvModels, origModels);
		}
		return getMvProducer(mvModels, origModels, true);
	}
}
