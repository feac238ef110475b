/*
 * Wraps a native tractor handle, either created from a profile's handle and a top-track count or
 * adopted from a caller, and exposes it as a Producer. get_producer() is final and derives the
 * producer handle from the tractor handle through a native call, so inherited producer methods act
 * on the tractor. Tracks, transitions and filters are placed by passing the handles their own
 * wrappers report.
 */
package org.briteno.framework;

/**
 * Tractor Producer manager
 */
public class Tractor extends Producer {

	/**
	 * The tractor's own handle; it is 0 after destroy, after which get_tractor throws.
	 */
	protected long nativePtr;

	public Tractor(Profile profile) {
		// Passes 0 as the top-track count when none is given.
		this.nativePtr = newTractor(profile.nativePtr, 0);
	}

	public Tractor(Profile profile, int top_tracks) {
		this.nativePtr = newTractor(profile.nativePtr, top_tracks);
	}

	public Tractor(long nativePtr) {
		this.nativePtr = nativePtr;
	}

	public synchronized void destroy() {
		isValid();
		delete(nativePtr);
		this.nativePtr = 0;
	}

	private void isValid() {
		if (nativePtr == 0)
			throw new RuntimeException("object already destroyed");
	}

	public long get_tractor() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public final long get_producer() {
		// Final, so subclasses cannot redirect which producer handle the inherited methods use.
		return getproducer(get_tractor());
	}

	@Override
	public int count() {
		return count(get_tractor());
	}

	public void refresh() {
		refresh(get_tractor());
	}

	public Producer track(int i) {
		// Wraps the returned handle in a new Producer on each call, so two calls for one index
		// give two separate wrapper objects.
		return new Producer(track(get_tractor(), i));
	}

	public int set_track(Producer producer, int i) {
		// Uses the producer's own get_producer(), so a nested Tractor is set by its derived
		// producer handle.
		return settrack(get_tractor(), producer.get_producer(), i);
	}

	public void plant_transition(Transition t, int a_track, int b_track) {
		planttransition(get_tractor(), t.get_transition(), a_track, b_track);
	}

	public void plant_filter(Filter f, int a_track) {
		plantfilter(get_tractor(), f.get_filter(), a_track);
	}

	public int connect(Producer input) {
		return connect(get_tractor(), input.get_service());
	}

	private native long newTractor(long nativePtr, int top_tracks);

	private native void delete(long nativePtr);

	private native long getproducer(long nativePtr);

	private native int count(long nativePtr);

	private native void refresh(long nativePtr);

	private native long track(long nativePtr, int i);

	private native int settrack(long nativePtr, long producer, int i);

	private native void planttransition(long nativePtr, long t, int a_track,
			int b_track);

	private native void plantfilter(long nativePtr, long f, int a_track);

	private native int connect(long nativePtr, long input);

}
