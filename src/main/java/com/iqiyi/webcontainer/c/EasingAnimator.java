/*
 * Animates a float from a start value to an end value with a quintic ease-out, driven by a
 * FrameTicker that ticks every 16 ms on the calling thread's Looper. start resets the frame
 * counter, creates a new ticker and notifies the listener; each tick computes the next value, and
 * after the last frame the ticker is stopped and onEnd fires. stop halts a running ticker and
 * reports onCancel, so calling start while an animation runs yields onCancel before the new
 * onStart.
 */
package com.iqiyi.webcontainer.c;

public class EasingAnimator implements FrameTicker.TickListener {

	private Listener listener = null;
	private FrameTicker ticker = null;
	private float beginValue = 0;
	private float endValue = 0;
	private int frameCount = 0;
	private int currentFrame = 0;
	
	public EasingAnimator(Listener listener) {
		super();
		this.listener = listener;
	}
	
	public void start(float beginValue, float endValue, int duration) {
		// Halts the previous ticker before the field is replaced, so two tickers never drive this
		// listener at once.
		stop();
		this.currentFrame = 0;
		// Example: duration 300 gives ceil(15.0) = 15 frames. Duration 0 gives 0 frames, so the
		// first tick lands directly on endValue.
		this.frameCount = (int)Math.ceil(duration / 20.0);
		this.beginValue = beginValue;
		this.endValue = endValue;
		this.ticker = new FrameTicker(this);
		// FrameTicker.start runs the first tick synchronously, so the frame-0 onUpdate (equal to
		// beginValue) reaches the listener before the onStart below.
		this.ticker.start(16);
		if (this.listener != null) {
			this.listener.onStart();
			this.listener.onUpdate(this.beginValue);
		}
	}
	
	public void stop() {
		if (ticker != null) {
			ticker.stop();
			ticker = null;
			if (this.listener != null) {
				this.listener.onCancel();
			}
		}
	}
	
	@Override
	public void onTick() {
		float deltaValue = endValue - beginValue;
		// factor runs from -1 at frame 0 to 0 at the last frame. For 15 frames, frame 5 gives 5/15
		// - 1 = -0.667, so the change is delta * (1 - 0.132), which is about 0.868 of the
		// distance.
		float factor = frameCount > 0 ? currentFrame / (float)(frameCount) - 1 : 0f;
		currentFrame++;
		// 五次方缓出曲线
		float deltaChange = deltaValue * (factor * factor * factor * factor * factor + 1);
		float curValue = beginValue + deltaChange;
		if (this.listener != null) {
			this.listener.onUpdate(curValue);
		}
		// With frameCount 15 the listener gets 16 updates, for frames 0 through 15, and the last
		// one lands exactly on endValue. The ticker is nulled here, so a later stop() does not
		// report onCancel.
		if (currentFrame > frameCount) {
			if (ticker != null) {
				ticker.stop();
				ticker = null;
			}
			if (this.listener != null) {
				this.listener.onEnd();
			}
		}
	}
	
	public interface Listener {
		void onStart();
		void onUpdate(float value);
		void onEnd();
		void onCancel();
	}
}
