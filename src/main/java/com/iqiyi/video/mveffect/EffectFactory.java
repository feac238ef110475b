/*
 * A lazily created singleton whose methods each build a new BaseEffect subclass from their
 * arguments, store it in mBaseEffect and return it. The field only ever holds the most recently
 * built effect.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;

public class EffectFactory {

	private BaseEffect mBaseEffect =null;
	private static EffectFactory mInstance ;
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static EffectFactory getInstance(){
		if(mInstance == null){
			mInstance = new EffectFactory();
		}
		return mInstance;
	}
	
	/**
	 * Each call builds a fresh effect; nothing is cached or reused between calls.
	 */
	public BaseEffect getMvEffect(Context context, int mvIndex, String resoucePath,boolean keepAudio, boolean isHD) {
		mBaseEffect = new MvEffect(context, resoucePath, mvIndex, keepAudio, isHD);
		return mBaseEffect;
	}
	
	public BaseEffect getFilterEffect(Context context, int effectIndex, String resoucePath, boolean keepAudio) {
		mBaseEffect = new FilterEffect(context, resoucePath, effectIndex, keepAudio);
		return mBaseEffect;
	}
	
	public BaseEffect getTranscodeEffect(Context context, String resPath) {
		mBaseEffect = new TranscodeEffect(context, resPath);
		return mBaseEffect;
	}
	
	public BaseEffect getEditEffect(Context context, String resPath) {
		mBaseEffect = new EditEffect(context, resPath);
		return mBaseEffect;
	}
	
	public BaseEffect getPhotoMvEffect(Context context,int effectIndex,String resoucePath,boolean keepAudio,boolean isHD){
		mBaseEffect  = new PhotoMvEffect(context,resoucePath,effectIndex,keepAudio,isHD);
		return mBaseEffect;
	}
	
}
