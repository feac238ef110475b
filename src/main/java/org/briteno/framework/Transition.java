/*
 * Wraps a native transition handle and plugs it into the Service chain. get_service() is final and
 * asks native code for the service handle behind the transition, so inherited service and property
 * methods act on it. Track connection, in and out points and track queries pass the handle from
 * get_transition(), which throws once that handle is 0.
 */
package org.briteno.framework;

/**
 * Transition Service manager
 */
public class Transition extends Service {

	/**
	 * Hides Service.nativePtr, which the implicit Service() constructor leaves at 0 before this
	 * field is set.
	 */
	protected long nativePtr;

	public Transition(Profile profile, String mlt_service, String arg) {
		this.nativePtr = newTransition(profile.nativePtr, mlt_service, arg);
	}

	public Transition(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	public Transition clone(Transition that) {
		// Wraps that object's handle in a new Transition without taking a reference, so both
		// objects share one native transition. The receiver itself is not used.
		return new Transition(that.nativePtr);
	}

	public synchronized void destroy() {
		isValid();
		// Deletes only the transition handle; the service handle is derived from it on demand and
		// never stored.
		delete(nativePtr);
		this.nativePtr = 0;
	}

	private void isValid() {
		if (nativePtr == 0)
			throw new RuntimeException("object already destroyed");
	}

	public long get_transition() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public final long get_service() {
		return getservice(get_transition());
	}

	public int connect(Service producer, int a_track, int b_track) {
		// The producer is passed by its service handle, with the two track indices forwarded as
		// given.
		return connect(get_transition(), producer.get_service(), a_track,
				b_track);
	}

	public void setInAndOut(int in, int out) {
		setinandout(get_transition(), in, out);
	}

	public int getIn() {
		return getin(get_transition());
	}

	public int getOut() {
		return getout(get_transition());
	}

	public int getLength() {
		return getlength(get_transition());
	}

	public int getTrackA() {
		return getatrack(get_transition());
	}

	public int getTrackB() {
		return getbtrack(get_transition());
	}

	private native long newTransition(long nativePtr, String mlt_service,
			String arg);

	private native void delete(long nativePtr);

	private native long getservice(long nativePtr);

	private native int connect(long nativePtr, long producer, int a_track,
			int b_track);

	private native void setinandout(long nativePtr, int in, int out);

	private native int getposition(long nativePtr, long frame);

	private native double getprogress(long nativePtr, long frame);

	private native int getin(long nativePtr);

	private native int getout(long nativePtr);

	private native int getlength(long nativePtr);

	private native int getatrack(long nativePtr);

	private native int getbtrack(long nativePtr);

}
