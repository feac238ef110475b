/*
 * Posts a runnable to run after a delay on the calling thread's Looper, and ignores null tasks.
 */
package com.iqiyi.webcontainer.c;

import android.os.Handler;
import android.os.Looper;

public class DelayedRunner {

	public static void postDelayed(Runnable task, long ms) {
		if (task != null) {
			// 让回调在当前线程的Looper上执行
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(task, ms);
		}
	}
}
