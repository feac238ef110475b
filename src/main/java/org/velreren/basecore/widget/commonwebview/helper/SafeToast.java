/*
 * On API 25 only, this toast replaces the message handler of its internal object with a wrapper,
 * so a WindowManager.BadTokenException thrown while handling a message is printed instead of
 * crashing. The constructor patches each instance through reflection and caches the Field objects
 * statically.
 */
package org.velreren.basecore.widget.commonwebview.helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

class SafeToast extends Toast {

	private static Field sTNField;
	private static Field sHandlerField;

	public SafeToast(Context context) {
		super(context);
		patchHandler();
	}

	private void patchHandler() {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion != 25) {
			return ;
		}

		try {

			if (sTNField == null) {
				sTNField = Toast.class.getDeclaredField("mTN");
				sTNField.setAccessible(true);
			}

			Object tn = sTNField.get(this);

			if (null != tn
					&& sHandlerField == null) {
				sHandlerField = tn.getClass().getDeclaredField("mHandler");
				sHandlerField.setAccessible(true);
			}

			// If the internal object was null when the field lookup was tried, the handler field
			// stays null and the toast is not patched.
			if (null != sHandlerField) {
				Handler handler = (Handler) sHandlerField.get(tn);
				sHandlerField.set(tn, new SafeHandler(handler));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static private class SafeHandler extends Handler {
		private final Handler target;

		SafeHandler(Handler target) {
			this.target = target;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Delegates straight to the original handler's handleMessage. Only
				// BadTokenException is caught; other exceptions still propagate.
				target.handleMessage(msg);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}
}
