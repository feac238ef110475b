/*
 * Declares a single no-argument callback that implementers receive when output finishes.
 */
package com.iqiyi.video.mediaplayer;

public interface IOutputFinishListener {

	public void OnOutputFinish();
}
