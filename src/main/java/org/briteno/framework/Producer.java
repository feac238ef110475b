/*
 * Wraps a native producer handle with the shared lifecycle. The handle is created from a profile,
 * adopted as given, or left at 0. get_producer() guards every call, and destroy() deletes the
 * handle and then zeroes it. Playback queries and controls forward to native methods. parent() and
 * cut() wrap returned handles in new Producer objects, and runsInto combines sameClip with an
 * in/out check in Java. get_producer() is not final, and subclasses reroute all of these calls
 * through their override.
 */
package org.briteno.framework;

public class Producer extends Service {
	/**
	 * Native handle; 0 means absent or destroyed.
	 */
	protected long nativePtr;

	public Producer(Profile profile, String service_name, String file) {
		nativePtr = newProducer(profile.nativePtr, service_name, file);
	}

	public Producer(long nativePtr) {
		this.nativePtr = nativePtr;
	}
	
	/**
	 * Leaves the handle at 0, so every call through get_producer() throws unless a subclass
	 * supplies its own handle.
	 */
	public Producer() {
		this.nativePtr = 0;
	}

	/**
	 * The check first makes a double destroy() throw; zeroing afterwards makes later calls fail in
	 * get_producer().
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

	public long get_producer() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public final long get_service() {
		return getservice(get_producer());
	}

	/**
	 * Returns a new wrapper on each call, even when the parent is the same native object.
	 */
	public Producer parent() {
		return new Producer(getparent(get_producer()));
	}

	public int seek(int timecode) {
		return seek(get_producer(), timecode);
	}

	public int position() {
		return position(get_producer());
	}

	public int frame() {
		return frame(get_producer());
	}

	public int setSpeed(double value) {
		return setspeed(get_producer(), value);
	}

	public int pause() {
		return pause(get_producer());
	}

	public double getSpeed() {
		return getspeed(get_producer());
	}

	public double getFps() {
		return getfps(get_producer());
	}

	public int setInAndOut(int in, int out) {
		return setinandout(get_producer(), in, out);
	}

	public int getIn() {
		return getin(get_producer());
	}

	public int getOut() {
		return getout(get_producer());
	}

	public int getLength() {
		return getlength(get_producer());
	}

	public int getPlaytime() {
		return getplaytime(get_producer());
	}

	/**
	 * The cut comes back as a separate Producer wrapper around the new native handle.
	 */
	public Producer cut(int in, int out) {
		return new Producer(cut(get_producer(), in, out));
	}

	public boolean isCut() {
		return iscut(get_producer());
	}

	public boolean isBlank() {
		return isblank(get_producer());
	}

	/**
	 * Resolves both handles first, so it throws if either object has been destroyed.
	 */
	public boolean sameClip(Producer claim) {
		return sameclip(get_producer(), claim.get_producer());
	}

	/**
	 * True only when both wrap the same clip and this one ends exactly one frame before that one
	 * starts. Example: out 99 and that.in 100 gives 99 == 99, so true; that.in 101 gives false.
	 */
	public boolean runsInto(Producer that) {
		return sameClip(that) && getOut() == (that.getIn() - 1);
	}

	public void optimise() {
		optimise(get_producer());
	}
	
	public int clear(){
		return clear(get_producer());
	}
	
	/**
	 * The int value is forwarded unchanged; its meaning is decided by native code.
	 */
	public void setAudioOff(int value){
		setaudiooff(get_producer(), value);
	}

	private native long newProducer(long profilePtr, String name, String arg);

	private native void optimise(long nativePtr);

	private native void delete(long nativePtr);

	private native long getservice(long nativePtr);

	private native int setspeed(long nativePtr, double value);

	private native double getspeed(long nativePtr);

	private native double getfps(long nativePtr);

	private native int setinandout(long nativePtr, int in, int out);

	private native int getin(long nativePtr);

	private native int getout(long nativePtr);

	private native int getlength(long nativePtr);

	private native int getplaytime(long nativePtr);

	private native long cut(long nativePtr, int _in, int _out);

	private native boolean iscut(long nativePtr);

	private native boolean isblank(long nativePtr);

	private native boolean sameclip(long thisPtr, long thatPtr);

	private native int seek(long nativePtr, int timecode);

	private native int position(long nativePtr);

	private native int frame(long nativePtr);

	private native int pause(long nativePtr);

	private native long getparent(long nativePtr);
	
	private native int clear(long nativePtr);
	
	private native void setaudiooff(long nativePtr, int value);
}
