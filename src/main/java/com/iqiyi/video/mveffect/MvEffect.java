/*
 * Builds an MV effect that picks one of three RenderHelper strategies from the MV index and the HD
 * flag, then delegates output width, height and standard frame rate to it. The constructor also
 * derives the ending logo path from the helper and the yml material path from the index, where
 * index 0 means no material. getProfile calls super.getProfile and then sets mProfile's size and
 * frame rate from the helper. getPlayProducer uses the same index to choose between the default
 * producer and the MV producer.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.List;

import org.briteno.framework.Producer;
import org.briteno.framework.Profile;

public class MvEffect extends BaseEffect {
	
	/**
	 * Indices below 19 get the 480x480 square helper; 19 and above get a 16:9 helper, normal or HD
	 * by the flag.
	 */
	private final int mv16X9Index = 19;
	private final int mvWidth_1X1 = 480; 
	private final int mvHeight_1X1 = 480;
	private final int mvNormalResWidth_16X9 = 640; 
	private final int mvNormalResHeight_16X9 = 360; 
	private final int mvHighResWidth_16X9 = 1280; 
	private final int mvHighResHeight_16X9 = 720; 
	private final int mvStandardFrameRateNumerator25 = 25;
	private final int mvStandardFrameRateDenominator25 = 1;
	// Other Video use 30 fps
	private final int mvStandardFrameRateNumerator30 = 30;
	private final int mvStandardFrameRateDenominator30 = 1;
	
	protected RenderHelper mRenderHelper;

	/**
	 * Leaves mRenderHelper null, so getWidth, getHeight, getProfile and the frame rate getters
	 * fail until something sets it.
	 */
	protected MvEffect() {

	}

	public  MvEffect(Context context, String resoucePath, int mvIndex, boolean keepAudio, boolean isHD) {
		// This must run first, because the logo name and the HD choice of yml file below both read
		// the helper.
		mRenderHelper = getRenderHelper(mvIndex, isHD);
		mContext = context;
		mResoucePath = resoucePath;
		materialLogo = resoucePath + "/" + mRenderHelper.getEndingLogoName();
		mAudioOff = false;
		mEffectIndex = mvIndex;
		mSquare = true;
		
		if (keepAudio) {
			mOrigAudioVolume = 1.0;
		} else {
			mOrigAudioVolume = 0;
		}
		
		switch (mvIndex) {
		case 0:
			mAudioOff = false;
			materialYml = "";
			break;
		default:
			// Material folders are numbered from 0, so index 3 gives "/mv2/mv2.yml", or
			// "/mv2/mv2HD.yml" when the HD helper was chosen, which happens only from index 19
			// upward.
			materialYml = "/mv" + (mvIndex - 1) + "/mv" + (mvIndex - 1);
			materialYml += mRenderHelper.isHD() ? "HD.yml" : ".yml";
			break;
		}

		// For index 0, materialYml ends up as the resource path alone.
		materialYml = resoucePath + materialYml;
	}
	
	private RenderHelper getRenderHelper(int mvIndex, boolean isHD){
		if(mvIndex < mv16X9Index){
			return new RenderHelper1X1();
		}else{
			if(isHD){
				return new RenderHelper16X9_HD();
			}else{
				return new RenderHelper16X9_Normal();
			}
		}
	}
	
	public interface RenderHelper {
		int getWidth();
		int getHeight();
		boolean isHD();
		String getEndingLogoName();
		int getStandardFrameRateNumerator();
		int getStandardFrameRateDenominator();
	}
	
	/**
	 * Square output at 25/1 fps with the plain ending logo; the two 16:9 helpers use 30/1.
	 */
	public class RenderHelper1X1 implements RenderHelper{

		@Override
		public int getWidth() {
			return mvWidth_1X1;
		}

		@Override
		public int getHeight() {
			return mvHeight_1X1;
		}
		
		@Override
		public boolean isHD() {
			return false;
		}

		@Override
		public String getEndingLogoName() {
			return "ending.png";
		}

		@Override
		public int getStandardFrameRateNumerator() {
			return mvStandardFrameRateNumerator25;
		}

		@Override
		public int getStandardFrameRateDenominator() {
			return mvStandardFrameRateDenominator25;
		}
	}
	
	public class RenderHelper16X9_Normal implements RenderHelper{

		@Override
		public int getWidth() {
			return mvNormalResWidth_16X9;
		}

		@Override
		public int getHeight() {
			return mvNormalResHeight_16X9;
		}
		
		@Override
		public boolean isHD() {
			return false;
		}

		@Override
		public String getEndingLogoName() {
			return "ending16X9.png";
		}

		@Override
		public int getStandardFrameRateNumerator() {
			return mvStandardFrameRateNumerator30;
		}

		@Override
		public int getStandardFrameRateDenominator() {
			return mvStandardFrameRateDenominator30;
		}

		
	}
	
	public class RenderHelper16X9_HD implements RenderHelper{

		@Override
		public int getWidth() {
			return mvHighResWidth_16X9;
		}

		@Override
		public int getHeight() {
			return mvHighResHeight_16X9;
		}
		
		@Override
		public boolean isHD() {
			return true;
		}

		@Override
		public String getEndingLogoName() {
			return "ending16X9HD.png";
		}

		@Override
		public int getStandardFrameRateNumerator() {
			return mvStandardFrameRateNumerator30;
		}

		@Override
		public int getStandardFrameRateDenominator() {
			return mvStandardFrameRateDenominator30;
		}
	}
	
	@Override
	public Profile getProfile() {
		// Its return value is dropped; the lines below then set width, height and frame rate on
		// mProfile from the helper.
		super.getProfile();
		mProfile.setWidth(getWidth());
		mProfile.setHeight(getHeight());
		mProfile.setStandardFrameRate(getStandardFrameRateNumerator(), getStandardFrameRateDenominator());
		return mProfile;
	}

	@Override
	public int getWidth() {
		return mRenderHelper.getWidth();
	}

	@Override
	public int getHeight() {
		return mRenderHelper.getHeight();
	}

	@Override
	public int getStandardFrameRateNumerator() {
		return mRenderHelper.getStandardFrameRateNumerator();
	}

	@Override
	public int getStandardFrameRateDenominator() {
		return mRenderHelper.getStandardFrameRateDenominator();
	}

	@Override
	public Producer getProducer(List<MvModel> mvFrames) {
		return null;
	}

	@Override
	public Producer getPlayProducer(List<MvModel> mvFrames,List<MvModel> playMusics) {
		Producer producer = null;
		// Index 0, the no-material case, uses the default producer; any other index builds the MV
		// producer with the false flag.
		if (mEffectIndex == 0) {
			producer = getDefaultProducer(mvFrames,playMusics);
		} else {
			producer = getMvProducer(mvFrames,playMusics,false);
		}
		return producer;
	}

	
}
