/*
 * Repeating timer on the creating thread's Looper. start calls the listener once immediately and
 * then re-posts itself every interval milliseconds until stop clears the running flag.
 */
package com.iqiyi.webcontainer.c;

import android.os.Handler;
import android.os.Looper;

/**
 * 本类提供一种底层的时钟服务。 
 * 内部使用了Handler对象，时钟事件发生在创建本对象的线程的Looper上。
 */
public class FrameTicker {

	/**
	 * 内部用的Handle对象
	 */
	private Handler handler = null;
	
	/**
	 * 内部用的Listener
	 */
	private TickListener listener = null;
	
	/**
	 * 时钟间隔
	 */
	private int interval = 100;
	
	/**
	 * 是否正在运行
	 */
	private boolean running = false;
	
	public FrameTicker(TickListener listener) {
		super();
		this.listener = listener;
		this.handler = new Handler(Looper.myLooper());
	}
	
	public boolean start(int interval) {
		boolean rs = false;
		// A non-positive interval or a missing listener leaves the ticker untouched and returns
		// false.
		if (interval > 0 && this.listener != null) {
			this.interval = interval;
			this.running = true;
			// Drops any tick still pending from an earlier start, so restarting does not leave two
			// self-rescheduling chains.
			handler.removeCallbacksAndMessages(null);
			this.tick();
			rs = true;
		}
		return rs;
	}
	
	public void stop() {
		// A tick that is already posted still runs, but it sees running as false and neither calls
		// the listener nor reschedules.
		this.running = false;
	}
	
	/**
	 * 触发一次时钟事件，并安排下一次
	 */
	private void tick() {
		if (this.running) {
			this.listener.onTick();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					tick();
				}
			}, this.interval);
		}
	}
	
	public interface TickListener {
		void onTick();
	}
}
