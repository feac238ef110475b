package com.iqiyi.daemonservice.nativeprocess;

import android.content.Context;

/**
 * Common holder for the Context used by native daemon subclasses.
 */
public class NativeDaemonBase {
  protected Context context;
  public NativeDaemonBase(Context ctx) {
    context = ctx;
  }
}
