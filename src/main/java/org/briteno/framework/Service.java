/*
 * Wraps a native service handle and bridges it to the inherited property API. It does this by
 * overriding get_properties() to ask native code for the property handle that belongs to the
 * service. Methods that navigate to a producer, consumer, profile or filter wrap the returned
 * handle in a new Java object without taking a reference. Subclasses override get_service() to
 * derive the service handle from their own, so every method here also works on them.
 */
package org.briteno.framework;

/**
 * Service manager.
 */
public class Service extends Properties {

	/**
	 * Hides the inherited field, which stays 0 because both constructors call super(false).
	 */
	protected long nativePtr;

	public Service(long nativePtr) {
		super(false);
		// No reference is taken on the adopted handle, unlike Properties(long).
		this.nativePtr = nativePtr;
	}

	public Service() {
		super(false);
		this.nativePtr = 0;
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

	public long get_service() {
		if (nativePtr == 0) {
			throw new RuntimeException("nativePtr null");
		}
		return nativePtr;
	}

	@Override
	public long get_properties() {
		// The result is not cached, so each inherited property call makes one extra native call to
		// look the handle up.
		return getproperties(get_service());
	}

	@Override
	public void lock() {
		// Locks through the service handle rather than the property handle that the inherited
		// version uses.
		lock(get_service());
	}

	@Override
	public void unlock() {
		unlock(get_service());
	}

	public long getProperties() {
		return getproperties(get_service());
	}

	public int ConnectProducer(Service producer, int track) {
		// producer.get_service() resolves through any subclass override, so a Transition passed
		// here is connected by the service handle behind it.
		return connectproducer(get_service(), producer.get_service(), track);
	}

	public Service producer() {
		return new Service(producer(get_service()));
	}

	public Service consumer() {
		return new Service(consumer(get_service()));
	}

	public Profile profile() {
		return new Profile(profile(get_service()));
	}

	public int type() {
		return type(get_service());
	}

	public int attach(Filter filter) {
		return attach(get_service(), filter.get_filter());
	}

	public int detach(Filter filter) {
		return detach(get_service(), filter.get_filter());
	}

	public int FilterCount() {
		return filtercount(get_service());
	}

	public int MoveFilter(int srcindex, int destindex) {
		return movefilter(get_service(), srcindex, destindex);
	}

	public Filter filter(int index) {
		return new Filter(filter(get_service(), index));
	}

	public void setProfile(Profile profile) {
		// Reads the profile's field directly, so no zero check is made on that handle.
		setprofile(get_service(), profile.nativePtr);
	}

	private native void delete(long nativePtr);

	private native void lock(long nativePtr);

	private native void unlock(long nativePtr);

	private native long getproperties(long nativePtr);

	private native int connectproducer(long nativePtr, long producer, int track);

	private native long producer(long nativePtr);

	private native long consumer(long nativePtr);

	private native long profile(long nativePtr);

	private native int type(long nativePtr);

	private native int attach(long nativePtr, long filter);

	private native int detach(long nativePtr, long filter);

	private native int filtercount(long nativePtr);

	private native int movefilter(long nativePtr, int srcindex, int destindex);

	private native long filter(long nativePtr, int index);

	private native void setprofile(long nativePtr, long profile);

}
