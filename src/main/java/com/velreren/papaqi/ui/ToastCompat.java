/*
 * Toast subclass that, on API level 25, uses reflection to swap the toast's internal handler for a
 * wrapper that catches WindowManager.BadTokenException thrown while a message is handled.
 * makeStatusToast fills the platform's own transient_notification layout with the given text, so
 * callers get the stock look with this guard applied.
 */
package com.velreren.papaqi.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat extends Toast {

  public ToastCompat(Context context) {
    super(context);
    hookHandler();
  }

  public static Toast makeStatusToast(Context context, CharSequence text, int duration) {
    android.widget.Toast result = new ToastCompat(context);

    LayoutInflater inflate = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    Resources resources = context.getResources();
    View v = inflate.inflate(
        resources.getIdentifier("transient_notification", "layout", "android"), null);
    TextView tv = (TextView) v.findViewById(resources.getIdentifier("message", "id", "android"));

    tv.setText(text);

    result.setView(v);
    result.setDuration(duration);

    return result;
  }

  public static Toast makeStatusToast(Context context, @StringRes int resId, int duration) {
    return makeStatusToast(context, context.getResources().getText(resId), duration);
  }

  /**
   * Cached across all instances after the first lookup, so reflection on these declared fields
   * happens once per process.
   */
  private static Field mHandlerField;
  private static Field mTNField;

  // On API 25 the toast's internal handler can throw BadTokenException; wrap it to swallow that.
  private void hookHandler() {
    // Exact match: every other API level keeps the stock handler untouched.
    if (Build.VERSION.SDK_INT == 25) {
      try {
        if (mTNField == null) {
          mTNField = Toast.class.getDeclaredField("mTN");
          mTNField.setAccessible(true);
        }
        Object mTN = mTNField.get(this);

        if (mTN != null && mHandlerField == null) {
          mHandlerField = mTN.getClass().getDeclaredField("mHandler");
          mHandlerField.setAccessible(true);
        }

        if (mHandlerField != null) {
          Handler handler = (Handler) mHandlerField.get(mTN);
          // Wraps this instance's handler; the wrapper's no-argument Handler constructor binds it
          // to the looper of the thread that is creating the toast.
          mHandlerField.set(mTN, new SafeToastHandler(handler));
        }

      } catch (Exception e) {
        // A failure at any reflection step is printed, and this toast keeps its unwrapped handler.
        e.printStackTrace();
      }
    }
  }

  private static class SafeToastHandler extends Handler {

    private final Handler wrappedHandler;

    SafeToastHandler(Handler handler) {
      wrappedHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // Calls the wrapped handler's handleMessage directly; only BadTokenException is caught,
        // and any other exception still propagates.
        wrappedHandler.handleMessage(msg);
      } catch (WindowManager.BadTokenException e) {
        e.printStackTrace();
      }
    }
  }
}
