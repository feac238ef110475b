/*
 * Wraps a native filter handle with the same lifecycle as the other wrappers. The handle is set at
 * construction. get_filter() guards every call by throwing when the handle is 0. destroy() deletes
 * the handle and zeroes it. connect attaches another service's native service handle at an input
 * index, and the in/out, length and track queries pass straight to native code.
 */
package org.briteno.framework;

public class Filter extends Service {

	/**
	 * 0 means no native filter: either destroyed or never created.
	 */
	protected long nativePtr;

	public Filter(Profile profile, String name, String id) {
		nativePtr = newFilter(profile.nativePtr, name, id);
	}

	public Filter(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	/**
	 * The validity check makes a second destroy() throw rather than delete twice. The handle is
	 * then zeroed so later calls fail in get_filter().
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

	public long get_filter() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public final long get_service() {
		return getservice(get_filter());
	}

	/**
	 * service.get_service() resolves the other object's native service handle at call time. A
	 * destroyed source therefore throws before the native connect runs.
	 */
	public int connect(Service service, int index) {
		return connect(get_filter(), service.get_service(), index);
	}

	/**
	 * Both bounds are forwarded together in one native call.
	 */
	public void setInAndOut(int _in, int _out) {
		setinandout(get_filter(), _in, _out);
	}

	public int getIn() {
		return getin(get_filter());
	}

	public int getOut() {
		return getout(get_filter());
	}

	public int getLength() {
		return getlength(get_filter());
	}

	public int getTrack() {
		return gettrack(get_filter());
	}

	private native long newFilter(long profilePtr, String name, String id);

	private native void delete(long nativePtr);

	private native long getservice(long nativePtr);

	private native int connect(long nativePtr, long sevicePtr, int index);

	private native void setinandout(long nativePtr, int _in, int _out);

	private native int getin(long nativePtr);

	private native int getout(long nativePtr);

	private native int gettrack(long nativePtr);

	private native int getlength(long nativePtr);

	private native int getlength2(long nativePtr, long servicePtr);

	private native int getposition(long nativePtr, long servicePtr);

	private native double getprogress(long nativePtr, long servicePtr);

}
