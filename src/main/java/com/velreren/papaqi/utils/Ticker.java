/*
 * Drives a repeating callback through a Handler that reposts message 0 every 30 ms while not
 * stopped, while message 1 clears the queue.
 */
package com.velreren.papaqi.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Calls the listener repeatedly at a fixed interval until stopped.
 */
public class Ticker {
	private int tickInterval = defaultTickingInterval; // millisecond
	private static final int defaultTickingInterval = 30;
	private TickHandler handler;
	private OnTickListener listener;
	private boolean stopped = false;

	public Ticker(OnTickListener listener) {
		this.listener = listener;
		// The handler binds to the constructing thread's Looper, so construction needs a thread
		// with one, and ticks are delivered there.
		handler = new TickHandler(this);
	}

	/**
	 * begin to ticking
	 */
	public void start() {
		AppLogger.logDebug("Ticker", "Ticker start");
		stopped = false;
		// A pending stop message would wipe the newly scheduled tick, so it is removed first.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(0, tickInterval);
	}

	/**
	 * stop ticking
	 */
	public void stop() {
		AppLogger.logDebug("tag_capture", "Ticker", "Ticker stop");
		// Clearing the queue and setting stopped covers a tick being handled right now; message 1
		// clears the queue again on the handler's turn.
		handler.removeCallbacksAndMessages(null);
		stopped = true;
		handler.sendEmptyMessage(1);
	}

	private static class TickHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the Ticker alive; once it is collected,
		 * messages are ignored.
		 */
		private volatile WeakReference<Ticker> tickerRef;

		public TickHandler(Ticker ticker) {
			tickerRef = new WeakReference<Ticker>(ticker);
		}

		@Override
		public void handleMessage(Message msg) {
			Ticker ticker = tickerRef.get();
			if (ticker != null) {
				switch (msg.what) {
				case 0:
					AppLogger.logDebug("Ticker", "ticking");
					if (!ticker.stopped) {
						if (null != ticker.listener) {
							ticker.listener.onTick(ticker.tickInterval);
						}
						// Each tick posts the next one, so the flag or a queue clear is enough to
						// end the chain.
						this.sendEmptyMessageDelayed(0, ticker.tickInterval);
					}
					break;
				case 1:
					this.removeCallbacksAndMessages(null);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
