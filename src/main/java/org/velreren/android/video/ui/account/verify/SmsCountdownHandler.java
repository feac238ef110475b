/*
 * Runs a one-second countdown on the thread this handler is bound to, reporting to a listener held
 * only weakly so the handler does not keep it alive. Message 1 lowers the counter, reports the new
 * value and schedules itself again one second later; at zero it reports finish and resets to 60.
 * Message 2 cancels any pending tick, resets the counter and reports finish at once.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.utils.PassportLog;

import java.lang.ref.WeakReference;

public class SmsCountdownHandler extends Handler {
	private int secondsLeft = 60;
	private WeakReference<CountdownListener> listenerRef;

	public SmsCountdownHandler(CountdownListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	public interface CountdownListener {
		void onTick(int secondsLeft);

		void onFinish();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (secondsLeft > 0) {
					// When the listener has been collected, no new tick is scheduled, so the
					// countdown stops silently.
					if (listenerRef.get() != null) {
						try {
							// The pre-decrement makes the first tick report 59 when counting
							// starts from 60.
							listenerRef.get().onTick(--secondsLeft);
						} catch (Exception e) {
							PassportLog.debug("ReceiveSmsHandler",e.getMessage());
						}
						this.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					if (listenerRef.get() != null) {
						try {
							listenerRef.get().onFinish();
						} catch (Exception e) {
							PassportLog.debug("ReceiveSmsHandler",e.getMessage());
						}
					}
					secondsLeft = 60;
				}
				break;
			case 2:
				secondsLeft = 60;
				this.removeMessages(1);
				if(listenerRef.get() != null){
					listenerRef.get().onFinish();
				}
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
