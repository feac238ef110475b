/*
 * Wraps a native consumer object, held through the handle nativePtr, and forwards playback control
 * (start, stop, pause, resume, seek, EGL attach and detach) to private native methods. Every
 * instance operation goes through get_consumer(), which throws while the handle is 0. Calls after
 * destroy() or on an instance built with the no-argument constructor therefore fail in Java before
 * reaching native code. Output-finish notifications arrive through OnOutputFinish and are passed
 * on to the listener registered with setOnOutputFinishListener.
 */
package org.briteno.framework;

import com.iqiyi.video.mediaplayer.IOutputFinishListener;

public class Consumer extends Service implements IOutputFinishListener{
	/**
	 * Native handle. 0 means there is no native object: either none was created or destroy() has
	 * already deleted it.
	 */
	protected long nativePtr;

	private IOutputFinishListener onOutputFinishListener;

	public Consumer(Profile profile, String name, Object id) {
		nativePtr = newConsumer(profile.nativePtr, name, id);
	}

	public Consumer(long nativePtr) {
		this.nativePtr = nativePtr;
	}
	
	/**
	 * Leaves the handle at 0, so every call routed through get_consumer() throws until a subclass
	 * sets nativePtr.
	 */
	public Consumer()
	{
		this.nativePtr = 0;
	}

	/**
	 * The check runs first, so a second destroy() throws instead of deleting the same handle
	 * twice. Zeroing the handle afterwards makes all later calls fail in get_consumer().
	 */
	@Override
	public synchronized void destroy() {
		isValid();
		delete(nativePtr);
		nativePtr = 0;
	}

	private void isValid() {
		if (nativePtr == 0) {
			throw new RuntimeException("object already destroyed");
		}
	}

	public long get_consumer() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public final long get_service() {
		return getservice(get_consumer());
	}

	/**
	 * Delegates to ConnectProducer, passing the producer as a Service and 0 as the second
	 * argument.
	 */
	public int connect(Service producer) {
		return ConnectProducer(producer, 0);
	}

	public int start() {
		return start(get_consumer());
	}

	public int stop() {
		return stop(get_consumer());
	}

	public void purge() {
		purge(get_consumer());
	}

	public boolean isStopped() {
		return isstopped(get_consumer());
	}

	/**
	 * Returns the result of start(); the isStopped() value is not used.
	 */
	public int run() {
		int ret = start();
		isStopped();
		return ret;
	}

	public int position() {
		return position(get_consumer());
	}

	public void attachegl() {
		attachegl(get_consumer());
	}

	public void detachegl() {
		detachegl(get_consumer());
	}

	public void pause() {
		pause(get_consumer());
	}

	public void resume() {
		resume(get_consumer());
	}

	public void seek(int value) {
		seek(get_consumer(), value);
	}

	/**
	 * The field is assigned before setstopcallback runs, so OnOutputFinish already sees the new
	 * listener if registration leads to a callback.
	 */
	public void setOnOutputFinishListener(IOutputFinishListener listener){
		this.onOutputFinishListener = listener;
		setstopcallback(get_consumer());
	}
	
	/**
	 * With no listener registered the notification is dropped.
	 */
	@Override
	public void OnOutputFinish() { 
		if(this.onOutputFinishListener != null)
			this.onOutputFinishListener.OnOutputFinish();  
    }

	/**
	 * Static and needs no instance handle, so it works before any Consumer exists.
	 */
	public static void setGlFinishMode(int mode) {
		setglmode(mode);
	}

	private native long newConsumer(long profilePtr, String name, Object id);

	private native void delete(long nativePtr);

	private native long getservice(long nativePtr);

	private native int start(long nativePtr);

	private native int stop(long nativePtr);

	private native void purge(long nativePtr);

	private native boolean isstopped(long nativePtr);

	private native int position(long nativePtr);
	
	private native void attachegl(long nativePtr);

	private native void detachegl(long nativePtr);

	private native void pause(long nativePtr);

	private native void resume(long nativePtr);
	
	private native void seek(long nativePtr, int vlaue);
	
	private native void setstopcallback(long nativePtr);
	
	private static native void setglmode(int value);
}
