/*
 * A transcoding effect that stores only the context and resource path. It returns null from
 * getProducer, and for playback it passes the models to the inherited transcode producer.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.List;

import org.briteno.framework.Producer;

public class TranscodeEffect extends BaseEffect{
	
	public TranscodeEffect(Context context, String resourcePath){
		mContext = context;
		mResoucePath = resourcePath;
	}

	@Override
	public Producer getProducer(List<MvModel> mvModels) {
		return null;
	}
	
	@Override
	public Producer getPlayProducer(List<MvModel> mvModels, List<MvModel> origModels) {
		return getTranscodeProducer(mvModels);
	}

}
